/*
 * Exercises search from the home screen's search field into SearchActivity, using posts another
 * user makes in the backend's store. search types a keyword, fires the keyboard's search action,
 * waits until home starts an activity, and returns that intent, from which the results screen is
 * built. Results arrive in pages of ten, and scrolling to the end loads the next page. The last
 * test holds the store's lock to make a page answer land while the screen is paused.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belneza.skoopevents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Search from HeartBeatActivity into SearchActivity against the backend replacement. */
public class SearchTest extends HomeTestBase {

    @Test
    public void aKeywordOpensTheResultsWhichPage() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        status(ann, "Concert tonight");
        for (int i = 1; i <= 12; i++) status(ann, "Lost keys " + i);

        HeartBeatActivity home = startHome();
        // The keyword is trimmed before it is sent, so "  Keys " arrives as "Keys".
        Intent results = search(home, "  Keys ");
        assertEquals(SearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("Keys", results.getStringExtra("keyword"));

        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, results).setup().get();
        ListView list = screen.findViewById(R.id.lv_feeds);
        // Twelve statuses match, and "Concert tonight" does not; the first page holds ten, newest
        // first, so row 0 is "Lost keys 12" even though the keyword differs in case.
        assertEquals(10, items(list));
        assertEquals("Lost keys 12", text(row(list, 0), R.id.tv_status));
        scrollToEnd(list);
        // Scrolling to the end asks for the second page, which brings the total to twelve with the
        // oldest, "Lost keys 1", last.
        waitFor(() -> items(list) == 12);
        assertEquals("Lost keys 1", text(row(list, 11), R.id.tv_status));
    }

    @Test
    public void anEmptyKeywordIsRefusedNoMatchSaysSoAndTheTabSetsTheType() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        status(ann, "Need a lamp for my desk");
        bazaar(ann, "Desk lamp", "1", "12");

        HeartBeatActivity home = startHome();
        EditText field = home.findViewById(R.id.et_search);
        field.setText("   ");
        // A keyword of only spaces is refused with a toast, and no results screen is started.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please provide keyword for search", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        field.setText("zebra");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match shows "No results" once the backend answers, so the test waits
        // for it.
        waitFor(() -> "No results".equals(ShadowToast.getTextOfLatestToast()));

        ((ViewPager) home.findViewById(R.id.tabviewpager)).setCurrentItem(1);
        // The second tab switches the field's hint, and searches from it are sent with searchType
        // "2".
        assertEquals("Search Bazaar", field.getHint().toString());
        Intent results = search(home, "lamp");
        assertEquals("2", results.getStringExtra("searchType"));
        ListView list = Robolectric.buildActivity(SearchActivity.class, results).setup().get().findViewById(R.id.lv_feeds);
        assertEquals(1, items(list));
        // Only the bazaar item matches on this tab, although ann's status also contains "lamp".
        assertEquals("Desk lamp", text(row(list, 0), R.id.tv_itemName));
    }

    private static Intent search(HeartBeatActivity home, String keyword) {
        EditText field = home.findViewById(R.id.et_search);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aPageAnsweredWhilePausedIsAskedForAgainOnResume() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        for (int i = 1; i <= 12; i++) status(ann, "Lost keys " + i);

        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search(startHome(), "keys")).setup();
        ListView list = controller.get().findViewById(R.id.lv_feeds);
        // Holding the store's lock while scrolling and pausing keeps the next page's answer from
        // arriving before the pause.
        synchronized (backend.store) {
            scrollToEnd(list);
            controller.pause();
        }
        // The sleep and idle let that answer arrive while the screen is paused; the wait after
        // resume passes only if the screen asks for the page again.
        Thread.sleep(1000);
        idle();
        controller.resume();
        waitFor(() -> items(list) == 12);
    }
}
