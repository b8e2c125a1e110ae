/*
 * Drives the app's push handling end to end: each push is broadcast as GCM delivers it, the
 * service the receiver starts is picked out from the started services and run, and the test waits
 * for the wake lock to be released before checking notifications, stored messages and counters.
 * The single test walks through a personal message, the same message with its chat open, a group
 * message, a profile update and a post alert in that order. All steps share one database and one
 * preferences file, so later checks rely on what earlier steps left; the profile update, for
 * example, renames the message from friend 7 stored in the first step.
 */
package com.belneza.skoopevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belneza.skoopevents.activities.ChatActivity;
import com.belneza.skoopevents.activities.EventDetailActivity;
import com.belneza.skoopevents.activities.GroupChatActivity;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.belneza.skoopevents.utilities.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

public class GcmPushTest extends AppTestBase {

    /** A push as GCM delivers it: broadcast to the receiver, which starts the service. */
    private void deliver(Intent push) {
        // setAction changes the given intent and returns it, so the push's own extras travel in
        // the broadcast; idling the main looper then runs the receiver, which starts the service.
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The loop takes started services one at a time and stops at the first one whose component
        // is GCMNotificationIntentService.
        Intent started;
        do {
            // The application also starts the photo editor's service.
            started = shadowOf(app).getNextStartedService();
        } while (!GCMNotificationIntentService.class.getName().equals(started.getComponent().getClassName()));
        // The service is built with the receiver's own intent, so it sees the push extras, and is
        // given a single start command with flags 0 and start id 1.
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
        // The service releases the receiver's wake lock when it is done with the push.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * The group name travels in the like_counts field; the group step below reads it back as the
     * notification title and as the groupName extra.
     */
    private static String chatJson(String who, String from, String to, String text, String groupName) {
        return "{\"id\":\"5\",\"who\":\"" + who + "\",\"user_id\":\"" + from + "\",\"friend_id\":\"" + to
                + "\",\"type\":\"1\",\"message\":\"" + text + "\",\"username\":\"Other\",\"image\":\"old.png\""
                + ",\"like_counts\":\"" + groupName + "\"}";
    }

    /**
     * The notification's content PendingIntent is unwrapped to the Intent it would fire, which
     * shows the screen it opens and the extras it carries.
     */
    private static Intent target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushPostsTheNotificationThatOpensTheRightScreenOrOnlyBroadcastsToTheOpenChat() {
        // Logging in first saves the ids, profile and log-in status that the service checks before
        // it posts anything.
        logIn("me@college.example", "Me");
        PrefsManager prefs = new PrefsManager(app);
        DatabaseHandler db = new DatabaseHandler(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A personal message: stored, counted, and a notification that opens the chat.
        deliver(new Intent().putExtra("t", "4").putExtra("who", "1")
                .putExtra("message", chatJson("1", "7", "1", "Hi there", "")));
        // The personal notification is found under id 7, the sender's user_id from the message
        // JSON.
        Notification chat = shadowOf(nm).getNotification(7);
        assertEquals("Message from Other", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi there", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ChatActivity.class.getName(), target(chat).getComponent().getClassName());
        assertEquals("7", target(chat).getStringExtra("friend_id"));
        assertEquals(1, db.getAllMessagesOfFriend("7").size());
        assertEquals(1, prefs.getMessagesCount());

        // The same chat is open: only a broadcast to it, no notification, nothing stored here.
        nm.cancelAll();
        // These two preferences together mark friend 7's chat as the open one, which changes how
        // the next push from 7 is handled.
        prefs.saveInPersonalChat(true);
        prefs.saveInPersonalChatFriendId("7");
        deliver(new Intent().putExtra("t", "4").putExtra("who", "1")
                .putExtra("message", chatJson("1", "7", "1", "Still there?", "")));
        assertEquals(0, shadowOf(nm).size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The broadcast to the chat screen is the last one sent, since the push broadcast itself
        // went out before the service ran.
        Intent toChat = sent.get(sent.size() - 1);
        assertEquals("BroadcastUserMsg", toChat.getAction());
        assertEquals("Still there?", ((UserMessage) toChat.getSerializableExtra("userMsg")).getMessage());
        // The count is still 1, so the second message reached the open chat only through the
        // broadcast and was not stored.
        assertEquals(1, db.getAllMessagesOfFriend("7").size());

        // A group message opens the group chat, named by the message.
        deliver(new Intent().putExtra("t", "4").putExtra("who", "2")
                .putExtra("message", chatJson("2", "7", "3", "Meet at 5", "Study group")));
        // The group notification is found under id 3, the friend_id of the message, which is also
        // the group id its intent carries.
        Notification group = shadowOf(nm).getNotification(3);
        assertEquals("Study group", group.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(GroupChatActivity.class.getName(), target(group).getComponent().getClassName());
        assertEquals("3", target(group).getStringExtra("group_id"));
        assertEquals("Study group", target(group).getStringExtra("groupName"));

        // A profile update renames the sender in the stored messages.
        deliver(new Intent().putExtra("t", "10").putExtra("id", "7").putExtra("username", "Renamed")
                .putExtra("image", "new.png"));
        // Row 0 is the "Hi there" message stored in the first step; its sender name now comes from
        // the profile update.
        assertEquals("Renamed", db.getAllMessagesOfFriend("7").get(0).getUsername());

        // Any other type is an alert about a post: counted, and opens the post's screen.
        prefs.setAlertsCount(2);
        // Type "1" is neither a message nor a profile update, so it is handled as an alert;
        // starting from the count of 2 set just above, the one alert raises it to the 3 checked at
        // the end.
        deliver(new Intent().putExtra("t", "1").putExtra("pid", "12").putExtra("pt", "3")
                .putExtra("message", "Other likes your event"));
        Notification alert = shadowOf(nm).getNotification(12);
        assertEquals("Other likes your event", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(EventDetailActivity.class.getName(), target(alert).getComponent().getClassName());
        assertEquals("12", target(alert).getStringExtra("post_id"));
        assertTrue(target(alert).getBooleanExtra("fromNotif", false));
        assertEquals(3, prefs.getAlertsCount());
    }
}
