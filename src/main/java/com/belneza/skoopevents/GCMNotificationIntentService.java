/*
 * Handles incoming push intents on a worker thread and acts on the "t" extra: "4" carries a chat
 * message, "10" refreshes a stored user profile, and any other value is treated as a post alert.
 * PrefsManager holds two counters. A "4" intent increments the messages counter, and an alert
 * increments the alerts counter. updateBadge adds the two together and shows the sum on the
 * launcher icon. Chat messages arrive as JSON. When the matching chat screen is open, the message
 * is broadcast to that screen. Otherwise it is stored and shown as a notification. Exceptions in
 * any branch are caught and printed, so the intent always reaches the wake-lock release.
 */
package com.belneza.skoopevents;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belneza.skoopevents.activities.BazaarDetailActivity;
import com.belneza.skoopevents.activities.ChatActivity;
import com.belneza.skoopevents.activities.EventDetailActivity;
import com.belneza.skoopevents.activities.GroupChatActivity;
import com.belneza.skoopevents.activities.PollDetailActivity;
import com.belneza.skoopevents.activities.StatusDetailActivity;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.utilities.Badge;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GCMNotificationIntentService extends IntentService {
    /**
     * Set only on the "4" path, before sendMsgNotification runs. sendMsgNotification uses it to
     * store messages, and the other paths never assign it.
     */
    private DatabaseHandler handler;

    private PrefsManager mPrefsManager;
    /**
     * Preview text for message notifications. It is an instance field, so a message type outside
     * "1" to "5" keeps whatever text an earlier message left here, or "" if none has.
     */
    private String msg = "";

    public GCMNotificationIntentService() {
        // The string names the worker thread that IntentService creates. onHandleIntent runs on
        // that thread, one queued intent at a time.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Rebuilt for each intent. Both branches and updateBadge read the counters through
            // this field, so it must be set before any of them run.
            mPrefsManager = new PrefsManager(this);
            // An intent without a "t" extra does nothing here; only the wake lock is released.
            if (intent.getStringExtra("t") != null) {
                if (intent.getStringExtra("t").equals("4")) {
                    handler = new DatabaseHandler(this);
                    // The counter is incremented before the message is parsed or routed. It
                    // therefore grows even when the message only goes to an open chat screen and
                    // no badge update follows.
                    mPrefsManager.setMessagesCount(mPrefsManager.getMessagesCount() + 1);
                    sendMsgNotification(intent.getStringExtra("who"), intent.getStringExtra("message"));
                } else if (intent.getStringExtra("t").equals("10")) {
                    // This is a local instance that shadows the field, so the field stays unset on
                    // this path.
                    DatabaseHandler handler = new DatabaseHandler(this);
                    handler.updateUserProfile(intent.getStringExtra("id"), intent.getStringExtra("username"), intent.getStringExtra("image"));
                } else {
                    // The counter is incremented before updateBadge reads it, so the badge
                    // includes this alert. For example, with 2 alerts and 3 messages already
                    // counted, the badge shows 6.
                    mPrefsManager.setAlertsCount(mPrefsManager.getAlertsCount() + 1);
                    sendNotification(intent.getStringExtra("pid"), intent.getStringExtra("pt"), intent.getStringExtra("message"));
                    updateBadge();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the wake lock GcmBroadcastReceiver took when it handed this intent on.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Pushes alerts plus messages to the launcher badge. When the manufacturer matches the checked
     * string, it uses the Badge helper; on every other device it sends a broadcast. Any failure is
     * printed and ignored.
     */
    private void updateBadge() {
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                try {
                    if (Badge.isBadgingSupported(this)) {
                        Badge badge = Badge.getBadge(this);
                        // If Badge finds no stored badge, a new one is built for the splash
                        // activity and saved, instead of updating an existing one.
                        if (badge != null) {
                            badge.mBadgeCount = mPrefsManager.getAlertsCount() + mPrefsManager.getMessagesCount();
                            badge.update(this);
                        } else {
                            badge = new Badge();
                            badge.mPackage = getPackageName();
                            badge.mClass = "com.belneza.skoopevents.activities.SplashActivity";
                            badge.mBadgeCount = mPrefsManager.getAlertsCount() + mPrefsManager.getMessagesCount();
                            badge.save(this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The count travels as a string, and the package and activity names are fixed
                // literals, so launchers that listen for this action know which icon to mark.
                Intent i = new Intent();
                i.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
                i.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", "com.belneza.skoopevents.activities.SplashActivity");
                i.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
                i.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(mPrefsManager.getAlertsCount() + mPrefsManager.getMessagesCount()));
                i.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", "com.belneza.skoopevents");
                sendBroadcast(i);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    // Put the message into a notification and post it.
    private void sendNotification(String post_id, String post_type, String msg) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        // post_type picks the detail screen: "1" status, "2" bazaar, "3" event, "4" poll.
        if (post_type.equals("1")) {
            intent = new Intent(this, StatusDetailActivity.class);
        } else if (post_type.equals("2")) {
            intent = new Intent(this, BazaarDetailActivity.class);
        } else if (post_type.equals("3")) {
            intent = new Intent(this, EventDetailActivity.class);
        } else if (post_type.equals("4")) {
            intent = new Intent(this, PollDetailActivity.class);
        }
        intent.putExtra("post_id", post_id);
        intent.putExtra("fromNotif",true);
        // post_id must parse as an int, because it serves as both the request code and the
        // notification id. A later alert for the same post replaces the earlier one, while alerts
        // for different posts stack. With flags 0, a PendingIntent that still exists and matches
        // this request code and intent is returned as it is.
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(post_id), intent, 0);
        // The sound comes from a raw resource in this package. Vibration and lights use system
        // defaults, and auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setSmallIcon(getNotificationIcon())
                        .setTicker(msg)
                        .setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" +R.raw.store_cow))
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
        Notification notification=null;
        // build() is available only from API 16; older releases fall back to getNotification().
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
             notification=mBuilder.build();
        else
            notification=mBuilder.getNotification();

        notificationManager.notify(Integer.parseInt(post_id), notification);
    }

    /**
     * who "1" handles a personal message keyed by the sender's user id. who "2" handles a group
     * message, using the message's friend id as the group id. Any other value does nothing. Parse
     * and number failures are caught and printed here.
     */
    private void sendMsgNotification(String who, String message) {
        try {

            Calendar c = Calendar.getInstance();
            // Gson maps the JSON payload onto UserMessage. The device's current clock and default
            // locale then overwrite its time ("hh:mm a", 12-hour) and its local date.
            UserMessage userMessage = new Gson().fromJson(message, UserMessage.class);
            userMessage.setTime(new SimpleDateFormat("hh:mm a").format(c.getTime()));
            userMessage.setLocal(new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()));
            if (who.equals("1")) {
                // The open personal chat is matched on friend id. On a match, the message is only
                // broadcast: it is not stored, not notified, and the badge is left unchanged.
                if (mPrefsManager.getInPersonalChat() && !mPrefsManager.getInPersonalChatFriendId().isEmpty() && mPrefsManager.getInPersonalChatFriendId().equals(userMessage.getUser_id())) {
                    Intent intent = new Intent("BroadcastUserMsg");
                    intent.putExtra("userMsg", userMessage);
                    sendBroadcast(intent);
                } else {
                    // Otherwise the message is stored first. The next check repeats the id match
                    // without the in-chat flag and ignores case, so a screen whose friend id is
                    // still recorded also receives the broadcast.
                    handler.addMessage(userMessage);
                    if (!mPrefsManager.getInPersonalChatFriendId().isEmpty() && mPrefsManager.getInPersonalChatFriendId().equalsIgnoreCase(userMessage.getUser_id())) {
                        Intent intent = new Intent("BroadcastUserMsg");
                        intent.putExtra("userMsg", userMessage);
                        sendBroadcast(intent);
                    }
                    // Chooses the preview text from the type: "1" shows the text itself, "2"
                    // Image, "3" Video, "4" Audio, "5" Location.
                    if (userMessage.getType().equals("1")) {
                        msg = userMessage.getMessage();
                    } else if (userMessage.getType().equals("2"))
                        msg = "Image";
                    else if (userMessage.getType().equals("4"))
                        msg = "Audio";
                    else if (userMessage.getType().equals("3")) {
                        msg = "Video";
                    } else if (userMessage.getType().equals("5")) {
                        msg = "Location";
                    }
                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("friend_id", userMessage.getUser_id());
                    intent.putExtra("username", userMessage.getUsername());
                    intent.putExtra("fromMsgNotification",true);
                    // The sender's user id must parse as an int. Because it is both the request
                    // code and the notification id, messages from one sender replace each other in
                    // a single notification.
                    PendingIntent contentIntent = PendingIntent.getActivity(this,
                            Integer.parseInt(userMessage.getUser_id()), intent, 0);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setContentTitle("Message from " + userMessage.getUsername())
                                    .setContentText(msg)
                                    .setSmallIcon(getNotificationIcon())
                                    .setTicker("Message from " + userMessage.getUsername())
                                    .setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.store_cow))
                                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentIntent(contentIntent)
                                    .setAutoCancel(true);
                    Notification notification = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        notification = mBuilder.build();
                    else
                        notification = mBuilder.getNotification();
                    notificationManager.notify(Integer.parseInt(userMessage.getUser_id()), notification);
                    updateBadge();
                }
            } else if (who.equals("2")) {
                // Mirrors the personal path, but uses the group-chat flags and the
                // "BroadcastGroupMsg" action, with the message's friend id as the group id.
                if (mPrefsManager.getInGroupChat() && !mPrefsManager.getInGroupChatGroupId().isEmpty() && mPrefsManager.getInGroupChatGroupId().equals(userMessage.getFriend_id())) {
                    Intent intent = new Intent("BroadcastGroupMsg");
                    intent.putExtra("userMsg", userMessage);
                    sendBroadcast(intent);
                } else {
                    handler.addMessage(userMessage);
                    if (!mPrefsManager.getInGroupChatGroupId().isEmpty() && mPrefsManager.getInGroupChatGroupId().equalsIgnoreCase(userMessage.getFriend_id())) {
                        Intent intent = new Intent("BroadcastGroupMsg");
                        intent.putExtra("userMsg", userMessage);
                        sendBroadcast(intent);
                    }
                    if (userMessage.getType().equals("1")) {
                        msg = userMessage.getMessage();
                    } else if (userMessage.getType().equals("2"))
                        msg = "Image";
                    else if (userMessage.getType().equals("4"))
                        msg = "Audio";
                    else if (userMessage.getType().equals("3")) {
                        msg = "Video";
                    } else if (userMessage.getType().equals("5")) {
                        msg = "Location";
                    }
                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(this, GroupChatActivity.class);
                    intent.putExtra("group_id", userMessage.getFriend_id());
                    // The group name passed to the screen and used as the title and ticker is read
                    // from getLike_counts.
                    intent.putExtra("groupName",userMessage.getLike_counts());
                    intent.putExtra("fromMsgNotification",true);
                    PendingIntent contentIntent = PendingIntent.getActivity(this,
                            Integer.parseInt(userMessage.getFriend_id()), intent, 0);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setContentTitle(userMessage.getLike_counts())
                                    .setContentText(msg)
                                    .setSmallIcon(getNotificationIcon())
                                    .setTicker(userMessage.getLike_counts())
                                    .setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.store_cow))
                                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentIntent(contentIntent)
                                    .setAutoCancel(true);
                    Notification notification = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        notification = mBuilder.build();
                    else
                        notification = mBuilder.getNotification();

                    // The group id is the notification id, so each group keeps a single
                    // notification that newer messages replace.
                    notificationManager.notify(Integer.parseInt(userMessage.getFriend_id()), notification);
                    updateBadge();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Lollipop onward, small icons are drawn as single-colour silhouettes, so those releases
     * get a separate drawable and older ones get the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification : R.drawable.ic_launcher;
    }

}
