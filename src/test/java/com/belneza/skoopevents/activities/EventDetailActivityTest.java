/*
 * Exercises the event detail screen against the test backend. An event owned by another user is
 * created through the backend's create endpoint, and the screen is opened with its post id. Its
 * list holds the event as row 0 with comments below, so an adapter count of 2 means one comment.
 * One test attends and checks the store and the calendar insert intent, then stops attending,
 * comments and reports. The other checks that redrawing the list after a failed unattend sends
 * nothing and starts no calendar intent.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;

import backend.Store;

/** An event's screen: view, attend and stop attending, comment, report. */
public class EventDetailActivityTest extends ScreenTestBase {

    @Test
    public void showsTheEventAndAttendsCommentsAndReports() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        LocalDate day = LocalDate.now().plusDays(3);
        // Explicit start and end times three days ahead let the calendar intent's begin and end
        // extras be checked exactly.
        String id = post("/create_event2.php", "user_id", ann.id, "title", "Jazz night",
                "date", day.toString(), "time", "12:30", "event_end_time", "13:30", "location", "Main Hall");

        EventDetailActivity screen = open(EventDetailActivity.class, new Intent().putExtra("post_id", id));
        ListView list = screen.findViewById(R.id.lv_comments);
        // Row 0 of the comments list is the event itself.
        View header = row(list, 0);
        assertEquals("Jazz night", ((TextView) header.findViewById(R.id.tv_eventName)).getText().toString());
        assertEquals("Main Hall", ((TextView) header.findViewById(R.id.tv_place)).getText().toString());
        assertEquals("0 attending", ((TextView) header.findViewById(R.id.tv_attending)).getText().toString());

        header.findViewById(R.id.cb_attending).performClick();
        // The row is fetched again on each poll because the list redraws after the reply and the
        // old row view may be replaced.
        waitFor(() -> "1 attending".equals(((TextView) row(list, 0).findViewById(R.id.tv_attending)).getText().toString()));
        synchronized (backend.store) {
            assertTrue(backend.store.posts.get(id).attending.contains(me.id));
        }
        // Attending offers to put the event in the calendar, at its own times.
        Intent calendar = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        // Expected times read the event's date and time as UTC; for 12:30 on that day the extra
        // must equal the epoch milliseconds of that UTC instant, and likewise 13:30 for the end.
        assertEquals(day.atTime(12, 30).toInstant(ZoneOffset.UTC).toEpochMilli(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(day.atTime(13, 30).toInstant(ZoneOffset.UTC).toEpochMilli(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // A second tap on the same box stops attending.
        row(list, 0).findViewById(R.id.cb_attending).performClick();
        waitFor(() -> "0 attending".equals(((TextView) row(list, 0).findViewById(R.id.tv_attending)).getText().toString()));
        synchronized (backend.store) {
            assertTrue(backend.store.posts.get(id).attending.isEmpty());
        }

        comment(screen, row(list, 0), "See you there");
        // Two entries means the event row plus the new comment.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("See you there", ((TextView) row(list, 1).findViewById(R.id.tv_comment)).getText().toString());

        screen.findViewById(R.id.iv_right).performClick();
        // Reporting asks for confirmation before anything is sent.
        confirm();
        waitFor(() -> "Thanks, the post has been reported".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store) {
            // contains with a freshly built Report passes only if Store.Report compares by user id
            // and post id.
            assertTrue(backend.store.reports.contains(new Store.Report(me.id, id)));
        }
    }

    @Test
    public void aRedrawAfterAFailedAttendSendsNoRequest() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        Store.User ann = backend.store.addUser("ann@college.example", "pw", "Ann");
        String id = post("/create_event2.php", "user_id", ann.id, "title", "Jazz night",
                "date", LocalDate.now().plusDays(3).toString(), "time", "19:00", "location", "Main Hall");
        // Marks the user as attending straight through the backend, so the box starts checked and
        // the count at 1.
        call("/attend_event.php", "user_id", me.id, "post_id", id, "unmark", "0");

        EventDetailActivity screen = open(EventDetailActivity.class, new Intent().putExtra("post_id", id));
        ListView list = screen.findViewById(R.id.lv_comments);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_attending)).isChecked());
        // Stopping attending fails while the backend can't be reached.
        System.setProperty("skoop.api.url", "http://127.0.0.1:1/app");
        // With the address unreachable, this uncheck fails and shows a toast.
        row(list, 0).findViewById(R.id.cb_attending).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Restores the address as soon as the toast appears, so the comment below reaches the
        // backend.
        System.setProperty("skoop.api.url", backend.baseUrl());

        // The comment redraws the list; that sends no attend request.
        comment(screen, row(list, 0), "Maybe");
        // The wait also requires no pending layout and a closed dialog, so the redraw has fully
        // finished before the row is read.
        waitFor(() -> list.getAdapter().getCount() == 2 && !list.isLayoutRequested() && !ShadowDialog.getLatestDialog().isShowing());
        // The count is still 1: the failed unattend changed nothing, and the redraw did not send
        // the box state again.
        assertEquals("1 attending", ((TextView) row(list, 0).findViewById(R.id.tv_attending)).getText().toString());
        // No calendar intent means the redraw did not act as a fresh attend.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
