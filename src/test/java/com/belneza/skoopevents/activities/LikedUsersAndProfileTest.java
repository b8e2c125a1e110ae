/*
 * Tests the screens that list who liked a status or a group message, where each row opens that
 * user's profile, and another user's profile screen with its chat and dial actions. Likes, groups
 * and messages are made through the backend replacement's HTTP paths. A helper opens a screen that
 * is paused before its request can be answered, so the tests can check that a paused screen still
 * gets its list.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

import backend.Store;

/** Who liked a post or a group message, each opening a profile; another user's profile. */
public class LikedUsersAndProfileTest extends ScreenTestBase {

    /**
     * Returns the user name shown in the given row, after scrolling that row into view.
     */
    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_username)).getText().toString();
    }

    /**
     * Clicks an item the way the list would, with position and id both set to the position.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void theUsersWhoLikedAPostOpenTheirProfiles() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        String id = post("/post_status.php", "user_id", me.id, "title", "Road trip");
        call("/like.php", "user_id", ann.id, "post_id", id);
        // Ann likes first, then the user; the liked users list shows Ann in row 0 and the user in
        // row 1.
        call("/like.php", "user_id", me.id, "post_id", id);

        StatusDetailActivity status = open(StatusDetailActivity.class, new Intent().putExtra("post_id", id));
        View header = row(status.findViewById(R.id.lv_comments), 0);
        assertEquals("You and Ann like this", ((TextView) header.findViewById(R.id.tv_likeText)).getText().toString());
        header.findViewById(R.id.tv_likeText).performClick();
        Intent likedBy = shadowOf(status).getNextStartedActivity();
        assertEquals(LikedUserActivity.class.getName(), likedBy.getComponent().getClassName());

        LikedUserActivity screen = open(LikedUserActivity.class, likedBy);
        ListView list = screen.findViewById(R.id.lv_users);
        assertEquals("Ann", name(list, 0));
        assertEquals("Me", name(list, 1));
        // Tapping one's own row starts no activity; only other users' rows open a profile.
        tap(list, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(list, 0);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann.id, profile.getStringExtra("user_id"));
        // A list answered while the screen was paused is asked for again when it resumes.
        assertEquals("Ann", name(answeredWhilePaused(LikedUserActivity.class, likedBy).findViewById(R.id.lv_users), 0));
    }

    @Test
    public void theUsersWhoLikedAGroupMessageOpenTheirProfiles() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        // Ann creates the group with the logged-in user as a member. Both messages are then sent
        // to its id as friend_id.
        String group = call("/create_group.php", "user_id", ann.id, "name", "Hikers", "users", me.id).get("group_id").getAsString();
        String liked = call("/sendMessageGroupV2_android.php", "user_id", me.id, "friend_id", group, "message", "Sunday?")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        String unliked = call("/sendMessageGroupV2_android.php", "user_id", me.id, "friend_id", group, "message", "9 am")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        call("/like_group_message.php", "user_id", ann.id, "message_id", liked);

        LikedMessageUsersActivity screen = open(LikedMessageUsersActivity.class, new Intent().putExtra("messageId", liked));
        ListView list = screen.findViewById(R.id.lv_users);
        assertEquals("Ann", name(list, 0));
        tap(list, 0);
        assertEquals(ann.id, shadowOf(screen).getNextStartedActivity().getStringExtra("user_id"));
        assertEquals("Ann", name(answeredWhilePaused(LikedMessageUsersActivity.class,
                new Intent().putExtra("messageId", liked)).findViewById(R.id.lv_users), 0));

        // Nobody liked this message, so once the progress bar goes away, the empty text shows and
        // the list is hidden.
        LikedMessageUsersActivity none = open(LikedMessageUsersActivity.class, new Intent().putExtra("messageId", unliked));
        waitFor(() -> none.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_noUserText).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.lv_users).getVisibility());
    }

    @Test
    public void aProfileShowsTheUserAndOpensTheChatAndTheDialler() throws Exception {
        logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        // A birth date 21 years back plus one day is one day short of the 21st birthday, so the
        // age shown is 20.
        String dob = LocalDate.now().minusYears(21).plusDays(1).toString();
        synchronized (backend.store) {
            ann.gender = "Female";
            ann.dob = dob;
            ann.phone = "5550100";
            ann.bio = "Climber";
        }

        UserProfileActivity screen = open(UserProfileActivity.class, new Intent().putExtra("user_id", ann.id));
        TextView name = screen.findViewById(R.id.tv_userName);
        // The profile loads asynchronously, so the test waits until a name is filled in.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Ann", name.getText().toString());
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.tv_heading)).getText().toString());
        // A day short of the 21st birthday.
        assertEquals("Female | 20 years old", ((TextView) screen.findViewById(R.id.tv_user_GenderandAge)).getText().toString());
        assertEquals("ann@college.example", ((TextView) screen.findViewById(R.id.tv_userProfile_univEmail)).getText().toString());
        assertEquals("City College", ((TextView) screen.findViewById(R.id.tv_userProfile_univName)).getText().toString());
        assertEquals("Climber", ((TextView) screen.findViewById(R.id.tv_userProfile_description)).getText().toString());

        // The right icon opens a chat with this user, passing their id and name.
        screen.findViewById(R.id.iv_right).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ann.id, chat.getStringExtra("friend_id"));
        assertEquals("Ann", chat.getStringExtra("username"));

        // Tapping the phone number opens the dialler with it as a tel: URI rather than placing the
        // call.
        screen.findViewById(R.id.tv_userProfile_phoneNumber).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }

    /** Opens the screen, paused before its list is answered; the answer lands while paused, then it resumes. */
    private <T extends Activity> T answeredWhilePaused(Class<T> screen, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // Holding the store's monitor through create and pause keeps the request made on create
        // from being answered until the screen is paused.
        synchronized (backend.store) {
            controller.setup().pause();
        }
        // Once the lock is released, the second gives the backend time to answer while the screen
        // stays paused.
        Thread.sleep(1000);
        // Running the main looper delivers the answer to the paused screen before it resumes.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.resume().get();
    }
}
