/*
 * Sets up a bazaar post by another user and opens its detail screen through the ScreenTestBase
 * helpers. The post is shown as row 0 of the comments list, and comments follow from row 1. One
 * test then likes and unlikes, comments, reports, contacts the seller, and checks that a like
 * survives the redraw a new comment causes. Each action's result is awaited on the backend store
 * or on the list, since answers arrive on another thread.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** A bazaar item's screen: view, like, comment, report, contact the seller. */
public class BazaarDetailActivityTest extends ScreenTestBase {

    @Test
    public void showsTheItemAndLikesCommentsReportsAndContactsTheSeller() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        // Sub type "1" with price "20" is what the header shows below as "FOR SALE" and "Sale For
        // $20".
        String id = post("/post_bazaar.php", "user_id", ann.id, "title", "Desk lamp", "sub_type", "1",
                "price", "20", "description", "Barely used");

        BazaarDetailActivity screen = open(BazaarDetailActivity.class, new Intent().putExtra("post_id", id));
        ListView list = screen.findViewById(R.id.lv_comments);
        View header = row(list, 0);
        assertEquals("Desk lamp", ((TextView) screen.findViewById(R.id.tv_heading)).getText().toString());
        assertEquals("FOR SALE", ((TextView) header.findViewById(R.id.tv_cat)).getText().toString());
        assertEquals("Sale For $20", ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("by Ann", ((TextView) header.findViewById(R.id.tv_usernameItem)).getText().toString());

        header.findViewById(R.id.iv_like1).performClick();
        // The test also waits for the like button to be enabled again, so the second click is not
        // made while the first is still being handled.
        waitFor(() -> likes(id) == 1 && header.findViewById(R.id.iv_like1).isEnabled());
        header.findViewById(R.id.iv_like1).performClick();
        waitFor(() -> likes(id) == 0 && header.findViewById(R.id.iv_like1).isEnabled());

        comment(screen, header, "Still for sale?");
        // A count of 2 means the header row plus the one new comment.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Still for sale?", ((TextView) row(list, 1).findViewById(R.id.tv_comment)).getText().toString());

        screen.findViewById(R.id.iv_right).performClick();
        confirm();
        waitFor(() -> "Thanks, the post has been reported".equals(ShadowToast.getTextOfLatestToast()));
        // The store is read under its own lock because the backend handles requests on other
        // threads.
        synchronized (backend.store) {
            assertTrue(backend.store.reports.contains(new Store.Report(me.id, id)));
        }

        // The chat opens with the seller, headed by the seller's name.
        row(list, 0).findViewById(R.id.iv_contact).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ann.id, chat.getStringExtra("friend_id"));
        assertEquals("Ann", chat.getStringExtra("username"));

        // A like is still shown after the redraw a comment brings.
        row(list, 0).findViewById(R.id.iv_like1).performClick();
        waitFor(() -> likes(id) == 1 && row(list, 0).findViewById(R.id.iv_like1).isEnabled());
        comment(screen, row(list, 0), "Can I see it today?");
        waitFor(() -> list.getAdapter().getCount() == 3);
        row(list, 2);
        // The like button's tag holds the drawable it shows, so this checks the liked image stayed
        // after the list grew to three rows.
        assertEquals(R.drawable.btn_like_pressed, row(list, 0).findViewById(R.id.iv_like1).getTag());
    }
}
