/*
 * Tests the events tab of the home screen: primary and secondary filters, paging, the featured
 * pager, and recovery after offline or failing requests. Each test creates events owned by another
 * user, starts the home activity and finds the list in the events fragment's view. waitFor polls
 * until rows loaded in the background appear. Going offline means clearing the active network
 * info, and a failing request means pointing the system property skoop.api.url at an unreachable
 * address, which is restored afterwards.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.fragments.EventsFragment;
import com.belneza.skoopevents.utilities.PrefsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Store;

/** The events tab of HeartBeatActivity against the backend replacement. */
public class EventsTabTest extends HomeTestBase {

    @Test
    public void theSecondaryFilterWaitsForAPrimaryOneAndTheFiltersNarrowTheList() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        LocalDate today = LocalDate.now();
        // Two events today, one with "20" as its last argument, which the Paid filter keeps, and
        // one two months out, so Today leaves 2 rows and Paid then leaves 1.
        event(ann, "Open mic", today, "");
        event(ann, "Gala", today, "20");
        event(ann, "Jazz night", today.plusMonths(2), "");

        HeartBeatActivity home = startHome();
        View tab = tab(home, EventsFragment.class).getView();
        ListView events = tab.findViewById(R.id.lv_events);
        waitFor(() -> items(events) == 3);

        tab.findViewById(R.id.tv_secondaryFilters).performClick();
        assertEquals("Please choose primary filter fist.", ShadowToast.getTextOfLatestToast());
        // Before a primary filter is chosen, the secondary one shows the toast and opens no
        // dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        choose(tab, R.id.tv_primaryFilters, "Today");
        waitFor(() -> items(events) == 2);
        choose(tab, R.id.tv_secondaryFilters, "Paid");
        waitFor(() -> items(events) == 1);
        assertEquals("Gala", text(row(events, 0), R.id.tv_simple_event_title));
        // Filtered lists are shown, not cached.
        assertEquals(3, new PrefsManager(app).getSavedEvents().getEventsData().getAll().size());

        // A tap on the row's layout starts the detail screen.
        row(events, 0).findViewById(R.id.ll_eventLayout).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void theListPagesWithGetNextEvents() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        // Twelve events on the twelve days after today, which is more than one page.
        for (int i = 1; i <= 12; i++) event(ann, "Event " + i, LocalDate.now().plusDays(i), "");

        HeartBeatActivity home = startHome();
        ListView events = tab(home, EventsFragment.class).getView().findViewById(R.id.lv_events);
        // The first page holds 10 rows; reaching the end asks for the next page, which brings the
        // last 2.
        waitFor(() -> items(events) == 10);
        scrollToEnd(events);
        waitFor(() -> items(events) == 12);
        assertEquals("Event 12", text(row(events, 11), R.id.tv_simple_event_title));
    }

    @Test
    public void featuredEventsShowInThePagerAboveTheList() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        event(ann, "Open mic", LocalDate.now(), "");
        String gala = event(ann, "Gala", LocalDate.now().plusDays(3), "20");
        synchronized (backend.store) {
            // The featured flag is set directly in the store.
            backend.store.posts.get(gala).featured = true;
        }

        HeartBeatActivity home = startHome();
        ViewPager featured = tab(home, EventsFragment.class).getView().findViewById(R.id.vp_featured);
        // The pager has one child page once its adapter is set.
        waitFor(() -> featured.getAdapter() != null && featured.getChildCount() == 1);
        assertEquals(View.VISIBLE, featured.getVisibility());
        assertEquals(1, featured.getAdapter().getCount());
        assertEquals("Gala", text(featured.getChildAt(0), R.id.tv_featured_event_title));
        featured.getChildAt(0).findViewById(R.id.iv_eventPic).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The pager hands the featured post's id to the detail screen.
        assertEquals(gala, detail.getStringExtra("post_id"));
    }

    @Test
    public void aFilterPickedOfflineLeavesNoProgressDialogShowing() throws Exception {
        logIn("me@college.example", "me");
        event(backend.store.addUser("ann@college.example", "pw", "ann"), "Open mic", LocalDate.now(), "");

        HeartBeatActivity home = startHome();
        View tab = tab(home, EventsFragment.class).getView();
        waitFor(() -> items((ListView) tab.findViewById(R.id.lv_events)) == 1);
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(tab, R.id.tv_primaryFilters, "Today");
        // Whichever dialog was shown last must be closed once the offline filter pick returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedFilteredLoadStillEndsTheProgressDialog() throws Exception {
        Store.User me = logIn("me@college.example", "me");
        event(backend.store.addUser("ann@college.example", "pw", "ann"), "Open mic", LocalDate.now(), "");

        HeartBeatActivity home = startHome();
        View tab = tab(home, EventsFragment.class).getView();
        waitFor(() -> items((ListView) tab.findViewById(R.id.lv_events)) == 1);
        synchronized (backend.store) {
            // Removing the logged-in user from the store makes the backend refuse the filtered
            // request.
            backend.store.users.remove(me.id);
        }
        choose(tab, R.id.tv_primaryFilters, "Today");
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog opens at once and must close after the refusal arrives.
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void aPageNotLoadedOfflineOrOnFailureIsAskedForAgainAtTheEnd() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        // Twenty-five events come back as pages of 10, 10 and 5.
        for (int i = 1; i <= 25; i++) event(ann, "Event " + i, LocalDate.now().plusDays(i), "");

        HeartBeatActivity home = startHome();
        ListView events = tab(home, EventsFragment.class).getView().findViewById(R.id.lv_events);
        waitFor(() -> items(events) == 10);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be put back after the offline scroll.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // This scroll happens offline, so the second page is not loaded.
        scrollToEnd(events);
        network.setActiveNetworkInfo(online);
        row(events, 0);
        // Back online, reaching the end again must ask for the page that was missed, giving 20
        // rows.
        scrollToEnd(events);
        waitFor(() -> items(events) == 20);

        System.setProperty("skoop.api.url", "http://127.0.0.1:1/app");
        // The third page now fails and shows the error toast.
        scrollToEnd(events);
        waitFor(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("skoop.api.url", backend.baseUrl());
        row(events, 0);
        scrollToEnd(events);
        // After the failure, the same page is asked for again and brings the list to 25.
        waitFor(() -> items(events) == 25);
    }

    /** Taps the filter and picks the entry from the list dialog it opens. */
    private static void choose(View tab, int filter, String entry) {
        tab.findViewById(filter).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // Entries are matched by their shown text; the first match is clicked, and with no match
        // an AssertionError names the missing entry.
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(entry)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no filter " + entry);
    }
}
