/*
 * Opens a poll's screen for a poll Ann posted and voted on, then votes, likes, comments and
 * reports as the logged-in user through the ScreenTestBase helpers. Row 0 of the comments list is
 * the header with the question, options and like button, and each step waits until both the Store
 * and a freshly fetched header agree.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** A poll's screen: view, vote, like, comment, report. */
public class PollDetailActivityTest extends ScreenTestBase {

    private static String percent(View header, int option) {
        // The option index is the child index in the options layout, counting from 0.
        LinearLayout options = header.findViewById(R.id.ll_addPollOptions);
        return ((TextView) options.getChildAt(option).findViewById(R.id.tv_progress)).getText().toString();
    }

    @Test
    public void showsThePollAndVotesLikesCommentsAndReports() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        String id = post("/create_poll.php", "user_id", ann.id, "title", "Tea or coffee?", "options", "[\"Tea\",\"Coffee\"]");
        // Ann's vote for option "1", Tea, makes it 100% before the screen opens.
        call("/vote_a_poll.php", "user_id", ann.id, "post_id", id, "option", "1");

        PollDetailActivity screen = open(PollDetailActivity.class, new Intent().putExtra("post_id", id));
        ListView list = screen.findViewById(R.id.lv_comments);
        View header = row(list, 0);
        assertEquals("Tea or coffee?", ((TextView) header.findViewById(R.id.tv_pollQuestion)).getText().toString());
        LinearLayout options = header.findViewById(R.id.ll_addPollOptions);
        assertEquals("Coffee", ((TextView) options.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("100%", percent(header, 0));

        // A vote for Coffee splits the poll evenly, and the screen shows the new split.
        options.getChildAt(1).performClick();
        // The header is fetched again on each check, because the screen redraws it after the vote.
        waitFor(() -> "50%".equals(percent(row(list, 0), 1)));
        assertEquals("50%", percent(row(list, 0), 0));
        synchronized (backend.store) {
            // Votes are stored 1-based: Coffee, shown at child 1, is stored as 2.
            assertEquals(Integer.valueOf(2), backend.store.posts.get(id).votes.get(me.id));
        }

        row(list, 0).findViewById(R.id.iv_like1).performClick();
        // Waits until the like button is enabled again, so the next click is not dropped.
        waitFor(() -> likes(id) == 1 && row(list, 0).findViewById(R.id.iv_like1).isEnabled());
        row(list, 0).findViewById(R.id.iv_like1).performClick();
        waitFor(() -> likes(id) == 0 && row(list, 0).findViewById(R.id.iv_like1).isEnabled());

        comment(screen, row(list, 0), "Coffee, always");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Coffee, always", ((TextView) row(list, 1).findViewById(R.id.tv_comment)).getText().toString());

        screen.findViewById(R.id.iv_right).performClick();
        confirm();
        waitFor(() -> "Thanks, the post has been reported".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store) {
            assertTrue(backend.store.reports.contains(new Store.Report(me.id, id)));
        }

        // A like is still shown after the redraw a comment brings.
        row(list, 0).findViewById(R.id.iv_like1).performClick();
        waitFor(() -> likes(id) == 1 && row(list, 0).findViewById(R.id.iv_like1).isEnabled());
        comment(screen, row(list, 0), "Tea on Sundays");
        waitFor(() -> list.getAdapter().getCount() == 3);
        row(list, 2);
        // The button's tag holds the drawable resource id, which shows that the like survived the
        // redraw.
        assertEquals(R.drawable.btn_like_pressed, row(list, 0).findViewById(R.id.iv_like1).getTag());
    }
}
