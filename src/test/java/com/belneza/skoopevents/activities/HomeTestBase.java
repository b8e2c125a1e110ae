package com.belneza.skoopevents.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.belneza.skoopevents.AppTestBase;

import org.robolectric.Robolectric;

import java.time.LocalDate;

import backend.Store;

/**
 * Helpers of the home screen tests: other users post through the backend replacement's HTTP
 * paths, as the app's own post screens do, and the home screen is started as log-in leaves it.
 */
abstract class HomeTestBase extends AppTestBase {

    protected String status(Store.User by, String title) throws Exception {
        return post("/post_status.php", "user_id", by.id, "title", title);
    }

    protected String bazaar(Store.User by, String title, String subType, String price) throws Exception {
        return post("/post_bazaar.php", "user_id", by.id, "title", title, "sub_type", subType, "price", price);
    }

    protected String event(Store.User by, String title, LocalDate date, String price) throws Exception {
        return post("/create_event2.php", "user_id", by.id, "title", title, "date", date.toString(),
                "time", "18:00", "location", "Main Hall", "price", price);
    }

    protected String poll(Store.User by, String question, String optionsJson) throws Exception {
        return post("/create_poll.php", "user_id", by.id, "title", question, "options", optionsJson);
    }

    /** As on a device the user touches: no list row is selected, so no list starts at its end. */
    @org.junit.Before
    public void touchMode() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    protected HeartBeatActivity startHome() {
        return Robolectric.buildActivity(HeartBeatActivity.class).setup().get();
    }

    /** The tab fragment of the given class on the home screen. */
    protected static <T extends Fragment> T tab(HeartBeatActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Items the list's own adapter holds (header and footer views left out). */
    protected static int items(AbsListView list) {
        android.widget.Adapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    /** Items a grid with header and footer rows shows (its filler and footer cells left out). */
    protected static int gridItems(android.widget.GridView grid) {
        int n = 0;
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            if (grid.getAdapter().getItem(i) != null) n++;
        return n;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** Scrolls the row of the position on screen, as a finger would, and returns its view. */
    protected static View row(AbsListView list, int position) {
        settle(list);
        int step = Math.max(1, list.getHeight() / 3);
        for (int i = 0; i < 300 && position > list.getLastVisiblePosition(); i++) {
            list.scrollListBy(step);
            settle(list);
        }
        for (int i = 0; i < 300 && position < list.getFirstVisiblePosition(); i++) {
            list.scrollListBy(-step);
            settle(list);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls to the list's last row (its loading footer), where the tabs ask for the next page. */
    protected static void scrollToEnd(AbsListView list) {
        row(list, list.getAdapter().getCount() - 1);
    }

    private static void settle(AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }
}
