/*
 * Builds alerts for the signed-in user through the backend as another user would make them,
 * presets both badge counters, and opens AlertsActivity. It checks that opening clears only the
 * alerts badge, that the server's list arrives newest first with one row per alert, and which
 * screen each row opens. The first screen is then taken through to destroy and the backend
 * stopped, so a second opening can only show the list kept from the first load. A new backend is
 * started at the end because the base class stops it after each test.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Store;

public class AlertsActivityTest extends AppTestBase {

    /** Another user's action, made through the backend, which must take it. */
    @Override
    protected JsonObject call(String path, String... keyValues) throws Exception {
        // Every call in this test, including the ones made through the base class helpers, must
        // report success "1" or the test fails here.
        JsonObject reply = super.call(path, keyValues);
        assertEquals(reply.toString(), "1", reply.get("success").getAsString());
        return reply;
    }

    @Test
    public void listsOtherUsersAlertsCachesThemOpensPostOrGroupAndClearsBadge() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        Store.User other = backend.store.addUser("other@college.example", "secret", "Other");
        String postId = call("/post_status.php", "user_id", me.id, "title", "Hello campus")
                .get("post_id").getAsString();
        call("/like.php", "user_id", other.id, "post_id", postId, "post_type", "1");
        call("/comment.php", "user_id", other.id, "post_id", postId, "post_type", "1", "comment", "Nice");
        // My own like on my own post is made so the test can check it yields no alert, leaving
        // three rows.
        call("/like.php", "user_id", me.id, "post_id", postId, "post_type", "1");
        // Creating a group with me as a member makes the third alert, the newest one.
        String groupId = call("/create_group.php", "user_id", other.id, "name", "Study group",
                "users", "[\"" + me.id + "\"]").get("group_id").getAsString();
        PrefsManager prefs = new PrefsManager(app);
        // Both counters are set beforehand so the test can tell that opening the screen clears the
        // alerts count and keeps the messages count.
        prefs.setAlertsCount(3);
        prefs.setMessagesCount(2);

        // setup takes the activity through create, start and resume, so the badge is cleared
        // before the assertions below.
        ActivityController<AlertsActivity> controller = Robolectric.buildActivity(AlertsActivity.class).setup();
        AlertsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_alerts);
        // The badge is cleared on opening; the messages count stays.
        assertEquals(0, prefs.getAlertsCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_alertsCount).getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_msgsCount)).getText().toString());

        // The list is filled from the server's answer on another thread, so the test waits until
        // all three rows are there.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Newest first: the group, the comment, the like; my own like makes none.
        assertEquals("Other added you to the group Study group", rowTitle(list, 0));
        assertEquals("Other commented on your status", rowTitle(list, 1));
        assertEquals("Other likes your status", rowTitle(list, 2));

        // Row 0 is the group alert, so the click opens the group chat with the group's id and
        // name.
        shadowOf(list).performItemClick(0);
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(groupId, group.getStringExtra("group_id"));
        assertEquals("Study group", group.getStringExtra("groupName"));
        shadowOf(list).performItemClick(1);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(postId, post.getStringExtra("post_id"));
        // The first screen's lifecycle is ended before a second instance is opened.
        controller.pause().stop().destroy();

        // The saved list shows at once on the next opening, before the server answers.
        backend.stop();
        AlertsActivity again = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        ListView cached = again.findViewById(R.id.lv_alerts);
        // This is checked straight after setup, with no wait, so the rows must come from the kept
        // list and not from a server answer.
        assertEquals(3, cached.getAdapter().getCount());
        assertEquals(View.VISIBLE, cached.getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.tv_noalerts).getVisibility());
        // A new backend is started so the base class has a running server to stop after the test.
        backend = BackendServer.start(0);
    }

    /**
     * A row uses either the unread or the read layout, so the unread title id is tried first and
     * the read title id second.
     */
    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView title = row.findViewById(R.id.tv_unreadAlertTitle);
        if (title == null) title = row.findViewById(R.id.tv_readAlertTitle);
        return title.getText().toString();
    }
}
