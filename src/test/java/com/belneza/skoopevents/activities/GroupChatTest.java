/*
 * Covers the group chat, group details and group editing against the test backend and the app's
 * local message database. Server-side messages are put in through the group send endpoint and read
 * back from the store under its lock. stored finds the local copy of a message by its text, so
 * comparing the two checks that local rows carry the server's ids. Tests that wait on the chat's
 * polling set backend.pollWaitMillis to 300 first. A send failure comes from pointing
 * skoop.api.url at an unreachable address and then restoring it.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.utilities.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import backend.Store;

/**
 * The group chat, the group's details and editing a group.
 */
public class GroupChatTest extends AppTestBase {

    private void sendToGroup(Store.User from, String groupId, String text) throws Exception {
        // Sends text as another user through the same group endpoint the app uses, with type "1".
        call("/sendMessageGroupV2_android.php", "user_id", from.id, "friend_id", groupId, "type", "1", "message", text);
    }

    private List<Store.Message> groupMessages(String groupId) {
        synchronized (backend.store) {
            // toList returns a new unmodifiable list built while the lock is held, so callers can
            // index it after the lock is released.
            return backend.store.messages.stream().filter(m -> m.who.equals("2") && m.toId.equals(groupId)).toList();
        }
    }

    private static UserMessage stored(String groupId, String text) {
        // Scans every local message of the group and returns the first one whose text matches
        // exactly, or null if none does.
        for (UserMessage m : new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication()).getAllMessagesOfGroup(groupId)) {
            if (m.getMessage().equals(text)) return m;
        }
        return null;
    }

    private static Intent openGroup(String groupId, String name) {
        // The chat reads the group's id and shown name from these two extras.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("group_id", groupId).putExtra("groupName", name);
    }

    @Test
    public void groupChat_sendsTextAndPicture_withServerIds_andReceivesOthersOnNextPoll() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(carl, "Study", ann);
        sendToGroup(carl, groupId, "welcome");
        // Set before the chat opens, so its polling uses this wait from the start.
        backend.pollWaitMillis = 300;
        // A picture taken in the chat before, still unsent: the chat sends it when it opens.
        File media = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA);
        // The media folder and the file must exist for the chat to upload the picture; a few bytes
        // under a .jpg name are enough here.
        media.mkdirs();
        Files.write(new File(media, "IMG_test.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // A local row with a null id stands for a message the server has not yet given an id.
        new DatabaseHandler(app).addMessage(new UserMessage(null, groupId, ann.id, "2", "IMG_test.jpg", "2", "", "y", "",
                "ann", "", "", "0", "", "", "0"));

        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, openGroup(groupId, "Study")).setup().get();
        ListView list = chat.findViewById(R.id.lv_chatlist);
        // The wait ends once the picture's local row has a server id and the list shows two
        // entries, the earlier message and the picture.
        waitFor(() -> stored(groupId, "IMG_test.jpg").getId() != null && list.getAdapter().getCount() == 2);
        // Index 1 is the picture, because the message from the other user was stored first.
        Store.Message picture = groupMessages(groupId).get(1);
        assertEquals("2", picture.type);
        // The local row must take the server's numeric id, as a string.
        assertEquals(String.valueOf(picture.id), stored(groupId, "IMG_test.jpg").getId());

        ((EditText) chat.findViewById(R.id.et_msg)).setText("hello all");
        chat.findViewById(R.id.iv_sendMsg).performClick();
        waitFor(() -> stored(groupId, "hello all").getId() != null);
        // The send flag turns to "1" once the server accepts the message.
        assertEquals("1", stored(groupId, "hello all").getIsSent());
        assertEquals("hello all", groupMessages(groupId).get(2).message);
        // The new message is third on the server, and the local row carries its id.
        assertEquals(String.valueOf(groupMessages(groupId).get(2).id), stored(groupId, "hello all").getId());

        sendToGroup(carl, groupId, "hi ann");
        // Four entries: the first message, the picture, "hello all" and "hi ann", the last
        // arriving on the next poll.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertNotNull(stored(groupId, "hi ann"));
    }

    /** The text a chat row shows for a text message from someone else. */
    private static String receivedText(ListView list, int position) {
        // A fresh row is built from the adapter, so positions that are not laid out on screen can
        // be read.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_receiverMsg)).getText().toString();
    }

    @Test
    public void groupChat_showsLatestThirty_andLoadsEarlierMessages() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(carl, "Study", ann);
        StringBuilder batch = new StringBuilder("[");
        // Builds one JSON array of 35 objects with ids 1 to 35 and texts m1 to m35, sent as a
        // single request.
        for (int i = 1; i <= 35; i++) batch.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"message\":\"m").append(i).append("\"}");
        call("/sendMessageGroupV2_android.php", "user_id", carl.id, "friend_id", groupId, "type", "1", "message", batch + "]");
        DatabaseHandler db = new DatabaseHandler(app);
        // Every message the store ends up with is copied into the local database under its server
        // id, so the chat opens with 35 stored messages.
        for (Store.Message m : groupMessages(groupId)) {
            db.addMessage(new UserMessage(String.valueOf(m.id), groupId, carl.id, "1", m.message, "2", m.createdOn, "y", "",
                    "carl", "", "0", "0", "", "", "1"));
        }

        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, openGroup(groupId, "Study")).setup().get();
        ListView list = chat.findViewById(R.id.lv_chatlist);
        assertEquals(1, list.getHeaderViewsCount());
        // 31 entries are the load-earlier header plus the latest 30 messages, m6 to m35, so
        // position 1 is m6.
        assertEquals(31, list.getAdapter().getCount());
        assertEquals("m6", receivedText(list, 1));

        // Clicking the header loads the 5 older messages and removes the header, so m1 moves to
        // position 0 and m35 to position 34.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(35, list.getAdapter().getCount());
        assertEquals("m1", receivedText(list, 0));
        assertEquals("m35", receivedText(list, 34));
    }

    @Test
    public void groupChat_likeMessage_savesHeart_andListsWhoLiked() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(carl, "Study", ann);
        sendToGroup(carl, groupId, "like me");
        backend.pollWaitMillis = 300;

        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, openGroup(groupId, "Study")).setup().get();
        ListView list = chat.findViewById(R.id.lv_chatlist);
        // The message from the other user arrives on the first poll.
        waitFor(() -> list.getAdapter().getCount() == 1);
        Store.Message liked = groupMessages(groupId).get(0);

        // Tapping the heart on a received message likes it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_heartReceiver).performClick();
        // The local row's liked flag becomes "1" once the server accepts the like.
        waitFor(() -> "1".equals(stored(groupId, "like me").getI_liked()));
        synchronized (backend.store) {
            // The server's like set holds exactly the logged-in user.
            assertEquals(Set.of(ann.id), liked.likes);
        }

        // A long press on the same heart opens the list of users who liked the message.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_heartReceiver).performLongClick();
        Intent who = shadowOf(chat).getNextStartedActivity();
        assertEquals(LikedMessageUsersActivity.class.getName(), who.getComponent().getClassName());
        LikedMessageUsersActivity users = Robolectric.buildActivity(LikedMessageUsersActivity.class, who).setup().get();
        ListView usersList = users.findViewById(R.id.lv_users);
        waitFor(() -> usersList.getAdapter().getCount() == 1);
    }

    @Test
    public void groupChat_afterComingBackFromDetails_storesPushedMessageOnce() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(carl, "Study", ann);

        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class, openGroup(groupId, "Study")).setup();
        GroupChatActivity chat = controller.get();
        // In this chat, tv_done opens the group details with the group's id.
        chat.findViewById(R.id.tv_done).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(groupId, details.getStringExtra("groupId"));
        // Takes the chat through the lifecycle of returning from details; the push below must then
        // be stored and shown once.
        controller.pause().stop().restart().resume();

        // What the push service hands to the open chat.
        UserMessage pushed = new UserMessage("77", groupId, carl.id, "1", "pushed", "2", "", "n", "", "carl", "", "Study", "0", "", "", "1");
        // The broadcast action and the userMsg extra are what the chat listens for.
        app.sendBroadcast(new Intent("BroadcastGroupMsg").putExtra("userMsg", pushed));
        // Runs the queued receiver on the main thread before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = chat.findViewById(R.id.lv_chatlist);
        // One entry means the pushed message was not added twice.
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(stored(groupId, "pushed"));
    }

    @Test
    public void groupChat_closesWithServersMessage_whenTheAdminRemovedTheUser() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(carl, "Study", ann, bob);
        backend.pollWaitMillis = 300;

        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, openGroup(groupId, "Study")).setup().get();
        // The admin sets the members to only bob, which removes the logged-in user; the chat finds
        // out on its next poll.
        call("/update_group.php", "user_id", carl.id, "group_id", groupId, "users", "[\"" + bob.id + "\"]");

        waitFor(chat::isFinishing);
        assertEquals("You are no longer a member of this group", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupDetails_showMembersAndAttachments_muteThenLeave() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(carl, "Study", ann, bob);
        DatabaseHandler db = new DatabaseHandler(app);
        db.addMessage(new UserMessage("9", groupId, carl.id, "2", "IMG_9.jpg", "2", "", "y", "", "carl", "", "0", "0", "", "", "1"));
        db.addMessage(new UserMessage("10", groupId, carl.id, "1", "look", "2", "", "y", "", "carl", "", "0", "0", "", "", "1"));

        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(app, GroupDetailActivity.class).putExtra("groupId", groupId).putExtra("mute", "0")).setup().get();
        ListView members = detail.findViewById(R.id.lv_groupDetail);
        // The details list fills once the group's details arrive.
        waitFor(() -> members.getAdapter().getCount() == 5);
        assertEquals("Study", ((TextView) detail.findViewById(R.id.tv_groupName)).getText().toString());
        // Only the picture message counts as an attachment; the text message does not.
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_attachments)).getAdapter().getCount());

        detail.findViewById(R.id.tv_chatOptions).performClick();
        // Item 1 of the chat options mutes the group for this user.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "chat muted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store) {
            assertTrue(backend.store.groups.get(groupId).muted.contains(ann.id));
        }

        detail.findViewById(R.id.tv_chatOptions).performClick();
        // Item 0 leaves the group: the local messages are deleted, MessagesActivity is started and
        // the server drops the user.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> db.getCountOfMessagesOfGroup(groupId) == 0);
        assertEquals(MessagesActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        synchronized (backend.store) {
            assertEquals(Set.of(carl.id, bob.id), backend.store.groups.get(groupId).members);
        }
    }

    @Test
    public void editGroup_adminRenamesAndChangesMembers_matchedAgainstContacts() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        Store.User dave = backend.store.addUser("dave@harbor.example", "secret", "dave");
        synchronized (backend.store) {
            // The stored phone has digits only while the contact's number has a dash, so matching
            // must ignore the dash for dave to be found.
            dave.phone = "5550100";
        }
        String groupId = groupOf(ann, "Study", bob, carl);
        // The phone contacts are set globally before the screen opens, so it can match them
        // against app users.
        EmBazaarApplicationGlobal.setPhoneContactsJsonArray("[{\"name\":\"Dave Harbor\",\"number\":[\"555-0100\"]}]");

        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                new Intent(app, EditGroupActivity.class).putExtra("group_id", groupId)).setup().get();
        ListView people = edit.findViewById(R.id.lv_peopleList);
        // The done button appears only after the group's details have loaded.
        waitFor(() -> edit.findViewById(R.id.tv_done).getVisibility() == View.VISIBLE);
        // header + bob and carl (selected members) + Dave Harbor (a contact using the app)
        assertEquals(4, people.getAdapter().getCount());
        assertEquals("Study", ((EditText) edit.findViewById(R.id.et_groupName)).getText().toString());

        View track = edit.findViewById(R.id.quickscroll);
        // A touch on the bottom pixel of the quick-scroll track picks its last section, which is D
        // for Dave Harbor.
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, track.getHeight() - 1, 0));
        assertTrue(showsText((ViewGroup) track.getParent(), "D"));

        // Position 2 is carl, and the click deselects him; position 3 is Dave Harbor, and the
        // click selects him.
        people.performItemClick(null, 2, 2);
        people.performItemClick(null, 3, 3);
        ((EditText) edit.findViewById(R.id.et_groupName)).setText("Study Group");
        edit.findViewById(R.id.tv_done).performClick();
        waitFor(edit::isFinishing);
        assertEquals("successfully updated", ShadowToast.getTextOfLatestToast());
        synchronized (backend.store) {
            Store.Group g = backend.store.groups.get(groupId);
            assertEquals("Study Group", g.name);
            // The admin stays a member, so the new set is the admin, bob and dave.
            assertEquals(Set.of(ann.id, bob.id, dave.id), g.members);
        }
    }

    private static boolean showsText(ViewGroup parent, String text) {
        // Only direct children are checked, and each must be a visible TextView showing exactly
        // the text.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                    && text.equals(((TextView) child).getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void groupChat_sendsAgain_afterASendFailedOnTheNetwork() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(carl, "Study", ann);
        backend.pollWaitMillis = 300;
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, openGroup(groupId, "Study")).setup().get();
        EditText box = chat.findViewById(R.id.et_msg);

        // Nothing listens on port 1, so this one send fails on the network.
        System.setProperty("skoop.api.url", "http://127.0.0.1:1/app");
        box.setText("lost");
        chat.findViewById(R.id.iv_sendMsg).performClick();
        System.setProperty("skoop.api.url", backend.baseUrl());
        // The failed send ends with this toast once the network error comes back.
        waitFor(() -> "There is a problem sending message, please try again later".equals(ShadowToast.getTextOfLatestToast()));

        box.setText("again");
        chat.findViewById(R.id.iv_sendMsg).performClick();
        // The store ends with two messages, and the message sent second is the newer one.
        waitFor(() -> groupMessages(groupId).size() == 2);
        assertEquals("again", groupMessages(groupId).get(1).message);
    }

    @Test
    public void editGroup_asksForTheDetailsAgain_whenTheyCameWhilePaused() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(ann, "Study", bob, carl);
        EmBazaarApplicationGlobal.setPhoneContactsJsonArray("[]");
        ActivityController<EditGroupActivity> controller = Robolectric.buildActivity(EditGroupActivity.class,
                new Intent(app, EditGroupActivity.class).putExtra("group_id", groupId));
        // Setup and pause run while the test holds the store's lock, so a backend reply that needs
        // that lock can be produced only after the pause.
        synchronized (backend.store) {
            controller.setup().pause();
        }
        // The pause of one second and the idle let the details reply arrive while the activity is
        // paused.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // After resuming, the screen must ask for the details again, since the reply that came
        // while paused was not shown; the name field then fills.
        EditGroupActivity edit = controller.resume().get();
        waitFor(() -> edit.findViewById(R.id.tv_done).getVisibility() == View.VISIBLE);
        assertEquals("Study", ((EditText) edit.findViewById(R.id.et_groupName)).getText().toString());
    }
}
