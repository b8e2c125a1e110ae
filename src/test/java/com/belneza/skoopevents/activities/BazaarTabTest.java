/*
 * Exercises the bazaar tab of HeartBeatActivity against the backend. It covers the filter buttons
 * that switch lists, paging by last id and retrying a page that failed or was asked for offline.
 * It also covers an adapter row reused for another item, a refresh whose answer arrives after the
 * user switched filter, and a view rebuilt for a fragment that was kept. The grid shows 8 items a
 * page here, and items come newest first. Every check on loaded data waits, since answers arrive
 * on another thread.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.BazaarAdapter;
import com.belneza.skoopevents.pojo.BazaarItems;
import com.belneza.skoopevents.fragments.BazaarFragment;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Arrays;

import backend.Store;

/** The bazaar tab of HeartBeatActivity against the backend replacement. */
public class BazaarTabTest extends HomeTestBase {

    @Test
    public void theTabsSwitchListsAndAnItemIsLikedOpenedAndContacted() throws Exception {
        Store.User me = logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        // Three items of different sub types; Sale below lists only the "1" item, Free only the
        // "4" item, and Trade lists none of them.
        String lamp = bazaar(ann, "Desk lamp", "1", "12");
        bazaar(ann, "Bike", "2", "5");
        bazaar(ann, "Old books", "4", "");

        HeartBeatActivity home = startHome();
        View tab = tab(home, BazaarFragment.class).getView();
        GridView grid = tab.findViewById(R.id.gv_bazaar);
        // Before any filter is picked, the grid lists all three items.
        waitFor(() -> gridItems(grid) == 3);

        tab.findViewById(R.id.rSale).performClick();
        assertEquals(1, gridItems(grid));
        assertEquals("Desk lamp", text(row(grid, 0), R.id.tv_itemName));
        assertEquals("FOR SALE", text(row(grid, 0), R.id.tv_cat));
        assertEquals("$12", text(row(grid, 0), R.id.tv_itemPrice));
        tab.findViewById(R.id.rFree).performClick();
        assertEquals(1, gridItems(grid));
        assertEquals("Old books", text(row(grid, 0), R.id.tv_itemName));
        tab.findViewById(R.id.rTrade).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_noBazaar).getVisibility());
        assertEquals("Not a single Bazaar item for trade is available yet.", text(tab, R.id.tv_noBazaar));
        // Switching back to Sale makes row 0 the lamp again for the like, open and contact checks.
        tab.findViewById(R.id.rSale).performClick();

        row(grid, 0).findViewById(R.id.iv_like).performClick();
        // The like count text is refreshed from the answer and must begin "1 likes".
        waitFor(() -> text(row(grid, 0), R.id.tv_likeCommentItem).startsWith("1 likes"));
        synchronized (backend.store) {
            assertTrue(backend.store.posts.get(lamp).likes.contains(me.id));
        }

        grid.performItemClick(row(grid, 0), 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BazaarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(lamp, detail.getStringExtra("post_id"));
        // The contact area of the row opens a chat with the seller, apart from the item click that
        // opens the detail.
        row(grid, 0).findViewById(R.id.ll_contactLayout).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ann.id, chat.getStringExtra("friend_id"));
    }

    @Test
    public void aTabPagesByTheLastId() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        // Ten sale items plus one bike, so the unfiltered first page and the Sale first page both
        // fill with 8.
        for (int i = 1; i <= 10; i++) bazaar(ann, "Item " + i, "1", String.valueOf(i));
        bazaar(ann, "Bike", "2", "5");

        HeartBeatActivity home = startHome();
        View tab = tab(home, BazaarFragment.class).getView();
        GridView grid = tab.findViewById(R.id.gv_bazaar);
        // The unfiltered first page holds 8 of the 11 items, and Sale then shows 8 of its 10.
        waitFor(() -> gridItems(grid) == 8);
        tab.findViewById(R.id.rSale).performClick();
        assertEquals(8, gridItems(grid));
        scrollToEnd(grid);
        waitFor(() -> gridItems(grid) == 10);
        // Newest first: Item 10 is row 0, and the second page ends with Item 1 at index 9.
        assertEquals("Item 1", text(row(grid, 9), R.id.tv_itemName));
    }

    @Test
    public void aRowReboundToAnItemWithoutPicturesActsOnThatItem() {
        logIn("me@college.example", "me");
        Gson gson = new Gson();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BazaarAdapter adapter = new BazaarAdapter(screen, Arrays.asList(
                gson.fromJson("{\"user_id\":\"7\",\"title\":\"Lamp\",\"images\":[\"http://127.0.0.1:1/a.png?\"]}", BazaarItems.class),
                gson.fromJson("{\"user_id\":\"8\",\"title\":\"Desk\",\"images\":[]}", BazaarItems.class)));
        // Row 0's view, which showed a picture, is passed in as the convertView for item 1, which
        // has none, as a scrolling grid would reuse it.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        row.findViewById(R.id.iv_userPicItem).performClick();
        // The click must use the item the row now shows, user 8, not user 7 from its first
        // binding.
        assertEquals("8", shadowOf(screen).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void aLoadForTheTabLeftIsNotShownUnderTheNewTab() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        bazaar(ann, "Desk lamp", "1", "12");
        bazaar(ann, "Bike", "2", "5");

        HeartBeatActivity home = startHome();
        View tab = tab(home, BazaarFragment.class).getView();
        GridView grid = tab.findViewById(R.id.gv_bazaar);
        waitFor(() -> gridItems(grid) == 2);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_container);
        // A refresh of the unfiltered list is started, and Sale is picked before its answer
        // arrives.
        swipe.setRefreshing(true);
        tab(home, BazaarFragment.class).onRefresh();
        tab.findViewById(R.id.rSale).performClick();
        waitFor(() -> !swipe.isRefreshing());
        // Once refreshing stops, only the sale item is listed, so the answer for the list left
        // behind did not replace the Sale list.
        assertEquals(1, gridItems(grid));
        assertEquals("Desk lamp", text(row(grid, 0), R.id.tv_itemName));
    }

    @Test
    public void aPageNotLoadedOfflineOrOnFailureIsAskedForAgainAtTheEnd() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        // Twenty sale items give pages of 8, 8 and 4: 8, then 16, then 20.
        for (int i = 1; i <= 20; i++) bazaar(ann, "Item " + i, "1", String.valueOf(i));

        HeartBeatActivity home = startHome();
        GridView grid = tab(home, BazaarFragment.class).getView().findViewById(R.id.gv_bazaar);
        waitFor(() -> gridItems(grid) == 8);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, the scroll to the end asks for a page that is not loaded.
        network.setActiveNetworkInfo(null);
        scrollToEnd(grid);
        network.setActiveNetworkInfo(online);
        row(grid, 0);
        scrollToEnd(grid);
        // Back online, the next scroll to the end asks for that page again, taking the grid from 8
        // to 16.
        waitFor(() -> gridItems(grid) == 16);

        // Pointing skoop.api.url at another address makes the next page request fail.
        System.setProperty("skoop.api.url", "http://127.0.0.1:1/app");
        scrollToEnd(grid);
        // A failed page shows no toast here; its loading footer goes.
        java.util.ArrayList<View> footer = new java.util.ArrayList<>();
        grid.findViewsWithText(footer, "Loading...", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one loading footer is in the grid while the failed page is pending.
        assertEquals(1, footer.size());
        waitFor(() -> !footer.get(0).isShown());
        // With the real address back, the failed page is asked for again at the end, taking the
        // grid from 16 to 20.
        System.setProperty("skoop.api.url", backend.baseUrl());
        row(grid, 0);
        scrollToEnd(grid);
        waitFor(() -> gridItems(grid) == 20);
    }

    @Test
    public void aViewMadeAgainForTheKeptTabShowsItsItemsOnce() throws Exception {
        logIn("me@college.example", "me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "ann");
        for (int i = 1; i <= 10; i++) bazaar(ann, "Item " + i, "1", String.valueOf(i));

        HeartBeatActivity home = startHome();
        BazaarFragment tab = tab(home, BazaarFragment.class);
        GridView grid = tab.getView().findViewById(R.id.gv_bazaar);
        waitFor(() -> gridItems(grid) == 8);
        scrollToEnd(grid);
        waitFor(() -> gridItems(grid) == 10);
        // As a pager does with a page it lets go: the view is dropped, the fragment kept.
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        idle();
        // The new grid must show the 10 kept items once, not 20.
        assertEquals(10, gridItems((GridView) tab.getView().findViewById(R.id.gv_bazaar)));
    }
}
