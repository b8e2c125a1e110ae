/*
 * Tests the My profile screen under Robolectric against the in-process backend: posts are created
 * through backend endpoints, MyProfileActivity is built, and the adapter's postsList is read by
 * reflection to see what the screen holds. popup finds a post's row, taps the edit icon that
 * matches the post's type and fires a popup item. edit carries an edit through the screen that
 * item starts: it makes the change, presses done, delivers RESULT_OK back to My profile and waits
 * for a fresh activity to reload the list. Assertions then read either the redrawn rows or the
 * backend Store, the latter while holding the Store's lock.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import backend.Store;

/** My profile: the user's own posts, their edit screens and delete (MyProfileActivity, MyProfileListAdapter). */
public class MyProfileTest extends AppTestBase {

    /** The posts the list holds (the adapter's postsList, behind the header row). */
    @SuppressWarnings("unchecked")
    private static List<HeartBeatData> posts(ListView lv) {
        try {
            // Row 0 of the list is a header, so the adapter is a HeaderViewListAdapter. The posts
            // live in the adapter it wraps.
            Object adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
            // Reads the private field by name, so renaming it in the adapter fails the test here
            // as an AssertionError. The list returned is the one the adapter holds.
            Field f = adapter.getClass().getDeclaredField("postsList");
            f.setAccessible(true);
            return (List<HeartBeatData>) f.get(adapter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The list row of the post, scrolled into view. */
    private static View row(ListView lv, String postId) {
        List<HeartBeatData> posts = posts(lv);
        for (int i = 0; i < posts.size(); i++) {
            if (!posts.get(i).getId().equals(postId)) continue;
            // List position is the post index plus one because of the header. Idling the main
            // looper lets the scroll and layout finish before the children are read.
            lv.setSelection(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            // Only visible rows are children, so the child index is the position minus the first
            // visible one. For example, post 4 sits at position 5; if position 3 is first visible,
            // it is child 2.
            return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
        }
        throw new AssertionError("no row for post " + postId);
    }

    /** Taps the row's edit icon and picks the popup item. */
    private static void popup(ListView lv, String postId, int itemId) {
        String type = "";
        // The edit icon depends on the post's type: "1", "2" and "3" each have their own icon. Any
        // other type, including a post not found (type stays ""), uses the poll icon.
        for (HeartBeatData d : posts(lv)) if (d.getId().equals(postId)) type = d.getType();
        int icon = type.equals("1") ? R.id.iv_editstatus : type.equals("2") ? R.id.iv_contact
                : type.equals("3") ? R.id.iv_edit_event : R.id.iv_editPoll;
        row(lv, postId).findViewById(icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item found by id, so that item must exist
        // in the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private static ListView list(ActivityController<MyProfileActivity> c) {
        return c.get().findViewById(R.id.lv_myPosts);
    }

    private ActivityController<MyProfileActivity> openMyProfile(int posts) {
        ActivityController<MyProfileActivity> c = Robolectric.buildActivity(MyProfileActivity.class).setup();
        // Waits for an exact count, so openMyProfile(0) waits for an empty list.
        waitFor(() -> posts(list(c)).size() == posts);
        return c;
    }

    /**
     * Edits the post through the screen the popup starts: the change is made on that screen, and
     * its RESULT_OK reloads My profile.
     */
    private void edit(ActivityController<MyProfileActivity> c, String postId, java.util.function.Consumer<Activity> change) {
        popup(list(c), postId, R.id.edit);
        IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
        // The edit screen is expected to be started for a result with request code 0.
        assertEquals(0, started.requestCode);
        Activity screen = start(started.intent);
        change.accept(screen);
        screen.findViewById(R.id.tv_done).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Records the count so the reload can be awaited: it must bring back as many posts as the
        // list held.
        int before = posts(list(c)).size();
        MyProfileActivity old = c.get();
        shadowOf(old).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The RESULT_OK is expected to replace the activity, so the wait is for a different
        // instance that has loaded the same number of posts.
        waitFor(() -> c.get() != old && posts(list(c)).size() == before);
    }

    /** Starts the screen the intent names, as the system would. */
    private static Activity start(android.content.Intent intent) {
        try {
            // A component class that is not an Activity makes asSubclass throw ClassCastException,
            // which is not caught here.
            Class<? extends Activity> k = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(k, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOwnPostsPageByPage() throws Exception {
        Store.User me = logIn("ann@college.example", "Ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "Bob");
        // Twelve posts of Ann's and one of Bob's. Only Ann's may appear.
        for (int i = 1; i <= 12; i++) post("/post_status.php", "user_id", me.id, "title", "mine " + i);
        post("/post_status.php", "user_id", bob.id, "title", "not mine");

        // The first page is expected to hold 10 posts.
        ActivityController<MyProfileActivity> c = openMyProfile(10);
        ListView lv = list(c);
        assertEquals("Ann", text(lv.getChildAt(0), R.id.tv_userName));
        // Newest first: the last post made, "mine 12", is at index 0.
        assertEquals("mine 12", text(row(lv, posts(lv).get(0).getId()), R.id.tv_status));

        // Scrolling to the end loads the next page behind the last post held.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        waitFor(() -> posts(lv).size() == 12);
        assertEquals("mine 1", posts(lv).get(11).getTitle());
        for (HeartBeatData d : posts(lv)) assertEquals(me.id, d.getUser_id());
    }

    @Test
    public void headerShowsGenderAndAgeOrGenderAlone() {
        logIn("ann@college.example", "Ann");
        PrefsManager prefs = new PrefsManager(app);
        // With a birthday of 1 January, the age is 20 on any day of the current year, including 1
        // January itself.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
        // "0000-00-00" and an empty dob both show the gender alone; a real date adds the age.
        String[][] cases = {{"0000-00-00", "Female"}, {"", "Female"}, {year + "-01-01", "Female | 20 years old"}};
        for (String[] k : cases) {
            UserProfile p = new Gson().fromJson("{\"id\":\"1\",\"username\":\"Ann\",\"gender\":\"Female\",\"admin_push\":\"1\",\"dob\":\""
                    + k[0] + "\"}", UserProfile.class);
            // The profile is saved before each screen opens, so each case's screen reads its own
            // dob.
            prefs.saveUserProfile(p);
            ActivityController<MyProfileActivity> c = openMyProfile(0);
            // The dob is the assertion message, so a failure names its case.
            assertEquals(k[0], k[1], text(list(c).getChildAt(0), R.id.tv_user_GenderandAge));
        }
    }

    @Test
    public void editsEachTypeOfPost() throws Exception {
        Store.User me = logIn("ann@college.example", "Ann");
        String status = post("/post_status.php", "user_id", me.id, "title", "old status");
        String rental = post("/post_bazaar.php", "user_id", me.id, "title", "Bike", "sub_type", "2", "category", "Sports",
                "description", "red bike", "price", "$20", "rent_type", "Per Day");
        String rupees = post("/post_bazaar.php", "user_id", me.id, "title", "Tent", "sub_type", "2", "category", "Sports",
                "description", "two men", "price", "₹300", "rent_type", "Per Week");
        String trade = post("/post_bazaar.php", "user_id", me.id, "title", "Lamp", "sub_type", "3", "category", "Home",
                "description", "desk lamp", "trade_for", "a book");
        String event = post("/create_event2.php", "user_id", me.id, "title", "Gig", "date", "2030-5-6", "time", "18:00:00",
                "location", "Hall", "description", "music", "price", "Free");
        String poll = post("/create_poll.php", "user_id", me.id, "title", "Tea?", "options", "[\"Yes\",\"No\"]");
        ActivityController<MyProfileActivity> c = openMyProfile(6);

        edit(c, status, s -> ((EditText) s.findViewById(R.id.et_status)).setText("new status"));
        assertEquals("new status", text(row(list(c), status), R.id.tv_status));

        // A rental keeps one currency sign, whichever it has.
        edit(c, rental, s -> ((EditText) s.findViewById(R.id.et_titleBaz)).setText("Red bike"));
        assertEquals("Red bike", text(row(list(c), rental), R.id.tv_itemName));
        assertEquals("$20", text(row(list(c), rental), R.id.tv_itemPrice));
        // Opening and saving without a change must leave "₹300" with its one sign, not add a
        // second.
        edit(c, rupees, s -> { });
        assertEquals("₹300", text(row(list(c), rupees), R.id.tv_itemPrice));

        // A trade item opens with its own field shown, not the price of a sale.
        edit(c, trade, s -> {
            assertEquals(View.VISIBLE, s.findViewById(R.id.et_tradeFor).getVisibility());
            assertEquals(View.GONE, s.findViewById(R.id.et_price).getVisibility());
            ((EditText) s.findViewById(R.id.et_tradeFor)).setText("two books");
        });
        // The row shows the traded item after the "Trade For " prefix.
        assertEquals("Trade For two books", text(row(list(c), trade), R.id.tv_itemTradeFor));

        edit(c, event, s -> ((EditText) s.findViewById(R.id.et_titleEvent)).setText("Big gig"));
        assertEquals("Big gig", text(row(list(c), event), R.id.tv_eventtitle));

        // The poll screen sends only the options added; the earlier ones stay.
        edit(c, poll, s -> {
            s.findViewById(R.id.tv_addOption).performClick();
            LinearLayout options = s.findViewById(R.id.ll_options);
            ((EditText) options.getChildAt(options.getChildCount() - 1)).setText("Maybe");
        });
        LinearLayout shown = row(list(c), poll).findViewById(R.id.ll_addPollOptions);
        // Three options: the earlier Yes and No plus the added Maybe.
        assertEquals(3, shown.getChildCount());
        assertEquals("Maybe", text(shown.getChildAt(2), R.id.tv_name));

        // A refused update (the poll is gone meanwhile) leaves the user on the screen, no longer waiting.
        popup(list(c), poll, R.id.edit);
        Activity again = start(shadowOf(c.get()).getNextStartedActivityForResult().intent);
        synchronized (backend.store) {
            // The poll is removed after its edit screen opened, so pressing done gets a refused
            // update.
            backend.store.posts.remove(poll);
        }
        again.findViewById(R.id.tv_done).performClick();
        // Waits for the latest dialog to close; the screen must then still be open.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void deleteRemovesThePostAndItsRow() throws Exception {
        Store.User me = logIn("ann@college.example", "Ann");
        String keep = post("/post_status.php", "user_id", me.id, "title", "keep");
        String gone = post("/post_status.php", "user_id", me.id, "title", "delete me");
        ActivityController<MyProfileActivity> c = openMyProfile(2);

        popup(list(c), gone, R.id.delete);
        // The deleted post leaves the list, the kept one remains, and the Store no longer holds
        // the deleted one.
        waitFor(() -> posts(list(c)).size() == 1);
        assertEquals(keep, posts(list(c)).get(0).getId());
        assertEquals("successfully removed", ShadowToast.getTextOfLatestToast());
        synchronized (backend.store) {
            assertFalse(backend.store.posts.containsKey(gone));
        }
    }

    @Test
    @Config(shadows = PostingTest.ShadowGallery.class)
    public void anEventAtNoonKeepsItsTimeAndAChangedPictureItsPlace() throws Exception {
        Store.User me = logIn("ann@college.example", "Ann");
        String event = post("/create_event2.php", "user_id", me.id, "title", "Lunch talk", "date", "2030-5-6",
                "time", "12:30:00", "location", "Hall", "description", "talk", "price", "Free");
        ActivityController<MyProfileActivity> c = openMyProfile(1);
        File png = PostingTest.pngFile();
        edit(c, event, s -> {
            // The stored "12:30:00" is shown as 12:30 PM, and the check below shows that saving
            // writes "12:30:00" back.
            assertEquals("12:30 PM", ((TextView) s.findViewById(R.id.tv_startTime)).getText().toString());
            // The first tap goes to the camera, which is refused without storage; the second adds
            // a gallery photo.
            s.findViewById(R.id.tv_pic).performClick();
            PostingTest.cameraWithoutStorage(s);
            // The post shows the picture the server holds for it; one more is added.
            s.findViewById(R.id.tv_pic).performClick();
            PostingTest.pickPhotoFromGallery(s, png);
            PostingTest.removeFirstThenChangeSecond(s, png);
        });
        synchronized (backend.store) {
            assertEquals("12:30:00", backend.store.posts.get(event).eventTime);
            // After one picture is removed and the other changed, the event keeps a single image.
            assertEquals(1, backend.store.posts.get(event).images.size());
        }
    }

    @Test
    @Config(shadows = PostingTest.ShadowGallery.class)
    public void aCheckInEditedAwayIsAddedAgainAndABazaarPictureChangedKeepsItsPlace() throws Exception {
        Store.User me = logIn("ann@college.example", "Ann");
        String status = post("/post_status.php", "user_id", me.id, "title", "Lunch - Central Library.",
                "location_name", "Central Library", "fsid", "p1");
        String sale = post("/post_bazaar.php", "user_id", me.id, "title", "Lamp", "sub_type", "1", "category", "Home",
                "description", "desk lamp", "price", "$5");
        Location here = new Location("test");
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        // A location is set so the check-in can offer places. It is cleared after the edit so
        // later tests don't see it.
        EmBazaarApplicationGlobal.setLocation(here);
        ActivityController<MyProfileActivity> c = openMyProfile(2);
        edit(c, status, s -> {
            s.findViewById(R.id.iv_image).performClick();
            PostingTest.cameraWithoutStorage(s);
            ((TextView) s.findViewById(R.id.et_status)).setText("Lunch");
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            s.findViewById(R.id.iv_checkIn).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            // The status text becomes "Lunch", and choosing place 1 makes the saved title "Lunch -
            // Student Union Cafe.".
            PostingTest.choose(1);
        });
        EmBazaarApplicationGlobal.setLocation(null);
        EmBazaarApplicationGlobal.setLocationName(null);
        synchronized (backend.store) {
            assertEquals("Lunch - Student Union Cafe.", backend.store.posts.get(status).title);
        }

        File png = PostingTest.pngFile();
        edit(c, sale, s -> {
            // The post shows the picture the server holds for it; one more is added.
            s.findViewById(R.id.tv_picText).performClick();
            PostingTest.pickPhotoFromGallery(s, png);
            PostingTest.removeFirstThenChangeSecond(s, png);
        });
        synchronized (backend.store) {
            // After one picture is removed and the other changed, the sale keeps a single image.
            assertEquals(1, backend.store.posts.get(sale).images.size());
        }
    }
}
