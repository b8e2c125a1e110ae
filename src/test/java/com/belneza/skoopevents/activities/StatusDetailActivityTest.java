/*
 * Robolectric tests of StatusDetailActivity, opened with a post_id extra after the post and its
 * comments are created through the server endpoints. The comment list's first row is the status
 * itself, with its like and comment controls, and later rows are comments in posting order. The
 * tests cover likes, comments, reporting, the back button with and without fromNotif, and the
 * screen closing when there is no network.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The status post's screen: view, like, comment, report, back. */
public class StatusDetailActivityTest extends ScreenTestBase {

    @Test
    public void showsTheStatusWithItsCommentsAndLikesAndComments() throws Exception {
        // The viewer is Me, while the status and its first comment belong to Ann.
        Store.User me = logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        String id = post("/post_status.php", "user_id", ann.id, "title", "Exams are over");
        call("/comment.php", "user_id", ann.id, "post_id", id, "comment", "Finally");

        StatusDetailActivity screen = open(StatusDetailActivity.class, new Intent().putExtra("post_id", id));
        ListView list = screen.findViewById(R.id.lv_comments);
        View header = row(list, 0);
        assertEquals("Ann", ((TextView) header.findViewById(R.id.tv_usernameStatus)).getText().toString());
        assertEquals("Exams are over", ((TextView) header.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("Finally", ((TextView) row(list, 1).findViewById(R.id.tv_comment)).getText().toString());
        // The report button shows because Ann, not Me, owns the post.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_right).getVisibility());

        header.findViewById(R.id.iv_like1).performClick();
        // Waiting for the like button to be enabled again keeps later taps from landing while the
        // like request is still pending.
        waitFor(() -> likes(id) == 1 && header.findViewById(R.id.iv_like1).isEnabled());

        comment(screen, header, "Party tonight");
        // There are three rows: the status, Ann's comment and the new comment.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Party tonight", ((TextView) row(list, 2).findViewById(R.id.tv_comment)).getText().toString());
        synchronized (backend.store) {
            // The new comment is stored under the viewer, not under the post's owner.
            assertEquals(me.id, backend.store.comments.get(1).userId);
        }
        // The like is still shown after the redraw the comment brought, so the next tap takes it back.
        assertEquals(R.drawable.btn_like_pressed, row(list, 0).findViewById(R.id.iv_like1).getTag());
        row(list, 0).findViewById(R.id.iv_like1).performClick();
        waitFor(() -> likes(id) == 0);
    }

    @Test
    public void reportsAnotherUsersStatusButNotOnesOwn() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        String hers = post("/post_status.php", "user_id", ann.id, "title", "Lost keys");
        String mine = post("/post_status.php", "user_id", me.id, "title", "Found keys");

        StatusDetailActivity screen = open(StatusDetailActivity.class, new Intent().putExtra("post_id", hers));
        row(screen.findViewById(R.id.lv_comments), 0);
        screen.findViewById(R.id.iv_right).performClick();
        // This answers the confirmation shown before the report is sent.
        confirm();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thanks, the post has been reported", ShadowToast.getTextOfLatestToast());
        synchronized (backend.store) {
            assertEquals(new Store.Report(me.id, hers), backend.store.reports.get(0));
        }

        StatusDetailActivity own = open(StatusDetailActivity.class, new Intent().putExtra("post_id", mine));
        row(own.findViewById(R.id.lv_comments), 0);
        // On one's own post the report button is hidden.
        assertEquals(View.GONE, own.findViewById(R.id.iv_right).getVisibility());
    }

    @Test
    public void backGoesHomeOnlyWhenOpenedFromANotification() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        String id = post("/post_status.php", "user_id", me.id, "title", "Hi");

        StatusDetailActivity fromNotif = open(StatusDetailActivity.class,
                new Intent().putExtra("post_id", id).putExtra("fromNotif", true));
        fromNotif.findViewById(R.id.iv_back).performClick();
        Intent home = shadowOf(fromNotif).getNextStartedActivity();
        assertEquals(HeartBeatActivity.class.getName(), home.getComponent().getClassName());
        // When opened from a notification, back starts the feed as a fresh task.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        StatusDetailActivity fromFeed = open(StatusDetailActivity.class, new Intent().putExtra("post_id", id));
        fromFeed.findViewById(R.id.iv_back).performClick();
        // When opened from the feed, back only finishes the screen.
        assertNull(shadowOf(fromFeed).getNextStartedActivity());
        assertTrue(fromFeed.isFinishing());
    }

    @Test
    public void withoutAConnectionTheScreenSaysSoAndCloses() {
        logIn("me@college.example", "Me");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The id is never fetched, because the screen shows the toast and finishes during setup.
        StatusDetailActivity screen = open(StatusDetailActivity.class, new Intent().putExtra("post_id", "1"));
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
