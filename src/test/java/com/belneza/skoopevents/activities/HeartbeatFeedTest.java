/*
 * Drives the home screen's feed tab against the backend replacement. Other users' posts are seeded
 * over HTTP, and each test waits on the list adapter's count before it reads rows, since the feed
 * loads asynchronously. The tests check row content and order, likes and poll votes, detail screen
 * intents, paging, the saved first page, badges and the tab bar. Store fields are read while
 * holding the store's monitor. Two tests set the API URL property to an address where nothing
 * answers, to make requests fail; only the last test sets it back.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.fragments.HeartbeatFragment;
import com.belneza.skoopevents.utilities.PrefsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Store;

/** The heartbeat tab of HeartBeatActivity against the backend replacement. */
public class HeartbeatFeedTest extends HomeTestBase {

    @Test
    public void feedListsEveryTypeAndALikeReplacesTheRow() throws Exception {
        Store.User me = logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        bazaar(ann, "Desk lamp", "1", "12");
        event(ann, "Open mic", LocalDate.now(), "");
        poll(ann, "Pizza or tacos?", "[\"Pizza\",\"Tacos\"]");
        // The status is posted last and shows in row 0, while the bazaar item, posted first, is in
        // row 3, so the feed lists newest first.
        String post = status(ann, "Library open late");

        HeartBeatActivity home = startHome();
        ListView feed = home.findViewById(R.id.lv_feeds);
        // Rows are read only once all four posts are in the adapter; before that, row positions
        // could shift.
        waitFor(() -> items(feed) == 4);
        assertEquals("Library open late", text(row(feed, 0), R.id.tv_status));
        assertEquals("Pizza or tacos?", text(row(feed, 1), R.id.tv_pollQuestion));
        assertEquals("Open mic", text(row(feed, 2), R.id.tv_eventtitle));
        assertEquals("Desk lamp", text(row(feed, 3), R.id.tv_itemName));

        // A like replaces the row, so the row is looked up again on each wait rather than kept as
        // a view.
        row(feed, 0).findViewById(R.id.iv_like).performClick();
        waitFor(() -> text(row(feed, 0), R.id.tv_statusLikes).equals("1 Likes"));
        // The likes set is read under the store's monitor, as every store read in these tests is.
        synchronized (backend.store) {
            assertTrue(backend.store.posts.get(post).likes.contains(me.id));
        }
        // A second tap on the same icon undoes the like, and the count drops back to 0.
        row(feed, 0).findViewById(R.id.iv_like).performClick();
        waitFor(() -> text(row(feed, 0), R.id.tv_statusLikes).equals("0 Likes"));
    }

    @Test
    public void aVoteReplacesThePollRowAndEachRowOpensItsDetailScreen() throws Exception {
        Store.User me = logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        String item = bazaar(ann, "Desk lamp", "1", "12");
        String event = event(ann, "Open mic", LocalDate.now(), "");
        String poll = poll(ann, "Pizza or tacos?", "[\"Pizza\",\"Tacos\"]");
        String status = status(ann, "Library open late");

        HeartBeatActivity home = startHome();
        ListView feed = home.findViewById(R.id.lv_feeds);
        waitFor(() -> items(feed) == 4);
        ((ViewGroup) row(feed, 1).findViewById(R.id.ll_addPollOptions)).getChildAt(1).performClick();
        // Child 1 of the options container is the second option. With only this vote cast, its
        // share reaches 100%.
        waitFor(() -> text(((ViewGroup) row(feed, 1).findViewById(R.id.ll_addPollOptions)).getChildAt(1), R.id.tv_progress).equals("100%"));
        synchronized (backend.store) {
            // The second option, at child index 1, is stored as vote 2 against the user's id.
            assertEquals(Integer.valueOf(2), backend.store.posts.get(poll).votes.get(me.id));
        }

        // Each entry pairs a row in feed order with the detail screen it should open and the post
        // id it should pass.
        Object[][] screens = {{StatusDetailActivity.class, status}, {PollDetailActivity.class, poll},
                {EventDetailActivity.class, event}, {BazaarDetailActivity.class, item}};
        for (int i = 0; i < screens.length; i++) {
            row(feed, i).performClick();
            // Started intents are taken off a queue, so each click's intent is checked before the
            // next row is clicked.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) screens[i][0]).getName(), started.getComponent().getClassName());
            assertEquals(screens[i][1], started.getStringExtra("post_id"));
        }
    }

    @Test
    public void theFeedPagesByTheLastCreatedOnKeepsItsFeedsForANewViewAndCachesTheFirstPage() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        for (int i = 1; i <= 12; i++) status(ann, "Post " + i);

        HeartBeatActivity home = startHome();
        ListView feed = home.findViewById(R.id.lv_feeds);
        // Of the 12 posts, the first page holds 10. Scrolling to the loading footer asks for the
        // remaining 2.
        waitFor(() -> items(feed) == 10);
        scrollToEnd(feed);
        waitFor(() -> items(feed) == 12);
        // Row 11 is the oldest post, as the newest-first order puts it last.
        assertEquals("Post 1", text(row(feed, 11), R.id.tv_status));
        // Only the first page is cached, so the saved list stays at 10 even after 12 are shown.
        assertEquals(10, new PrefsManager(app).getSavedFeeds().size());
        // As a pager does with a page it lets go: the view is dropped, the fragment kept.
        HeartbeatFragment tab = tab(home, HeartbeatFragment.class);
        // Detaching drops the fragment's view and attaching builds a new one. The 12 items that
        // follow show the fragment kept its feeds.
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        idle();
        assertEquals(12, items((ListView) tab.getView().findViewById(R.id.lv_feeds)));

        // With the server out of reach, the cached first page is what the tab shows.
        System.setProperty("skoop.api.url", "http://127.0.0.1:1/app");
        // A new activity's request fails and shows the error toast. Its list then holds the 10
        // cached posts, newest first.
        HeartBeatActivity again = startHome();
        ListView cached = again.findViewById(R.id.lv_feeds);
        waitFor(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, items(cached));
        assertEquals("Post 12", text(row(cached, 0), R.id.tv_status));
    }

    @Test
    public void badgesTabsScrollingBroadcastAndBottomBar() throws Exception {
        logIn("me@college.example", "me");
        PrefsManager prefs = new PrefsManager(app);
        // Three alerts should show a visible badge reading 3, and zero messages should hide the
        // messages badge.
        prefs.setAlertsCount(3);
        prefs.setMessagesCount(0);
        // Robolectric's TabHost adds no indicator views, so the bar measures 0 here: the test
        // stores the height that the first collapse on a device measures.
        prefs.setTabWidgetHeight(60);

        HeartBeatActivity home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_alertsCount).getVisibility());
        assertEquals("3", text(home.getWindow().getDecorView(), R.id.tv_alertsCount));
        assertEquals(View.GONE, home.findViewById(R.id.tv_msgsCount).getVisibility());

        View tabs = home.findViewById(android.R.id.tabs);
        // A scroll down broadcast hides the tab bar, and a scroll up broadcast shows it again at
        // the stored height of 60.
        LocalBroadcastManager.getInstance(home)
                .sendBroadcast(new Intent("scrolling").putExtra("isScrollingUp", false));
        idle();
        // The hide runs as an animation, so it is driven to its end before the visibility is
        // checked.
        finishAnimation(tabs);
        assertEquals(View.GONE, tabs.getVisibility());
        LocalBroadcastManager.getInstance(home)
                .sendBroadcast(new Intent("scrolling").putExtra("isScrollingUp", true));
        idle();
        finishAnimation(tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(60, tabs.getLayoutParams().height);

        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab index 2 moves the pager to the same page, and the search hint changes to fit it.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.tabviewpager)).getCurrentItem());
        assertEquals("Search Event", ((EditText) home.findViewById(R.id.et_search)).getHint().toString());

        // The messages button starts the messages screen and finishes the home screen.
        home.findViewById(R.id.ll_msgsLayout).performClick();
        assertEquals(MessagesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRefreshAnsweredAfterPagingBeganStillReplacesTheListAndTheCache() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        for (int i = 1; i <= 12; i++) status(ann, "Post " + i);

        HeartBeatActivity home = startHome();
        HeartbeatFragment tab = tab(home, HeartbeatFragment.class);
        ListView feed = tab.getView().findViewById(R.id.lv_feeds);
        waitFor(() -> items(feed) == 10);
        // This post is added after the first page loaded, so only the refresh can bring it in.
        status(ann, "Post 13");
        ((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipe_container)).setRefreshing(true);
        // The refresh starts with the spinner already showing, and the next page is asked for
        // before its answer comes. The refresh must still replace both the list and the cache.
        tab.onRefresh();
        scrollToEnd(feed);
        waitFor(() -> "Post 13".equals(new PrefsManager(app).getSavedFeeds().get(0).getTitle()));
        assertEquals("Post 13", text(row(feed, 0), R.id.tv_status));
    }

    @Test
    public void aPageNotLoadedOfflineOrOnFailureIsAskedForAgainAtTheEnd() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        // With 25 posts, pages load 10, then 20, then all 25.
        for (int i = 1; i <= 25; i++) status(ann, "Post " + i);

        HeartBeatActivity home = startHome();
        ListView feed = home.findViewById(R.id.lv_feeds);
        waitFor(() -> items(feed) == 10);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the footer's page request is not made, and the network is
        // restored right after.
        network.setActiveNetworkInfo(null);
        scrollToEnd(feed);
        network.setActiveNetworkInfo(online);
        // Scrolling back to the top lets the next scroll reach the footer again, which asks for
        // the page once more.
        row(feed, 0);
        scrollToEnd(feed);
        waitFor(() -> items(feed) == 20);

        System.setProperty("skoop.api.url", "http://127.0.0.1:1/app");
        // This page request fails and shows the error toast. Once the base URL is restored,
        // returning to the end loads the last 5.
        scrollToEnd(feed);
        waitFor(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("skoop.api.url", backend.baseUrl());
        row(feed, 0);
        scrollToEnd(feed);
        waitFor(() -> items(feed) == 25);
    }

    /**
     * Runs a view's running animation to its end at once, since Robolectric does not advance it by
     * itself.
     */
    private static void finishAnimation(View v) {
        Animation a = v.getAnimation();
        // If no animation was started, there is nothing to finish.
        if (a == null) return;
        Transformation t = new Transformation();
        // The first call at time 0 sets the animation's start. The call at 10000 ms then lies past
        // its end, so the end state is applied.
        a.getTransformation(0, t);
        a.getTransformation(10000, t);
    }
}
