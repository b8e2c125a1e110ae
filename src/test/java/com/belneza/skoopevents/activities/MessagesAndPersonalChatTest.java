/*
 * Drives the chat screens (recent chats, personal chat, chat details and group creation) under
 * Robolectric against an in-process backend whose Store the tests both seed and inspect. Each test
 * logs in a user and seeds other users, messages or groups through the backend and, where a screen
 * reads local data, through DatabaseHandler. It then builds the activity, acts on its views or
 * dialogs, and waits until both the screen and the Store show the result. Reads of the Store's
 * collections and changes to its users' fields are made while holding the Store's monitor. The
 * grid helpers build row views straight from the adapter and pick a chat by its shown name, so an
 * option is chosen by name rather than by position.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.utilities.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;

/**
 * Recent chats, the personal chat, its details and creating a group.
 */
public class MessagesAndPersonalChatTest extends AppTestBase {

    /** The name a row of the recent chats shows. */
    private static String rowName(GridView grid, int position) {
        // Asks the adapter for the row's view with no view to reuse, so the text comes from the
        // adapter's current data even if the grid has not laid that row out.
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Whether the row at that position shows the muted icon. */
    private static boolean rowMuted(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        // INVISIBLE and GONE both count as not muted; only VISIBLE counts as muted.
        return row.findViewById(R.id.iv_notification).getVisibility() == View.VISIBLE;
    }

    /** Long-presses the row with that name and picks the option at that index. */
    private static void chatOption(GridView grid, String name, int option) {
        // The name is looked up on every call, so a reordering of the list between calls cannot
        // send the option to another chat.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (rowName(grid, i).equals(name)) {
                AdapterView.OnItemLongClickListener l = grid.getOnItemLongClickListener();
                // Calls the listener directly with a null view and the position as both position
                // and id, so the listener must work without the row view.
                l.onItemLongClick(grid, null, i, i);
                // The long press is expected to open an alert dialog of options. In the tests
                // below, 0 deletes a personal chat or leaves a group, and 1 toggles a group's
                // mute.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
                return;
            }
        }
        // Reached only when no row shows the name.
        throw new AssertionError("no row " + name);
    }

    /**
     * Counts the Store's messages from one user to the other with exactly that text, taking only
     * those whose who field is "1".
     */
    private int messagesBetween(Store.User from, Store.User to, String text) {
        // The walk over messages holds the same lock the tests use for every other read of the
        // Store.
        synchronized (backend.store) {
            int n = 0;
            for (Store.Message m : backend.store.messages) {
                if (m.who.equals("1") && m.fromId.equals(from.id) && m.toId.equals(to.id) && m.message.equals(text)) n++;
            }
            return n;
        }
    }

    @Test
    public void personalChat_sendsText_receivesReplyOnNextPoll_andKeepsMessagesInDatabase() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        // Bob's message is in the backend before the screen opens, so the chat's first load shows
        // one message.
        call("/sendMessageUserV2_android.php", "user_id", bob.id, "friend_id", ann.id, "type", "1", "message", "hello");
        // Shortens the backend's poll wait to 300 ms, so a message sent later reaches the open
        // chat soon after.
        backend.pollWaitMillis = 300;

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("friend_id", bob.id).putExtra("username", "bob")).setup().get();
        ListView list = chat.findViewById(R.id.lv_chatlist);
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("hi bob");
        chat.findViewById(R.id.iv_sendMsg).performClick();
        // Exactly one match shows that the send reached the backend once and was not repeated.
        waitFor(() -> messagesBetween(ann, bob, "hi bob") == 1);

        call("/sendMessageUserV2_android.php", "user_id", bob.id, "friend_id", ann.id, "type", "1", "message", "how are you");
        // Three rows: "hello", the sent "hi bob", and this reply, which arrives on a later poll.
        waitFor(() -> list.getAdapter().getCount() == 3);

        // Local order follows the chat. Index 1 is Ann's own message, marked isSent "1", and index
        // 2 is Bob's reply, carrying his id as user_id.
        List<UserMessage> stored = new DatabaseHandler(app).getAllMessagesOfFriend(bob.id);
        assertEquals(3, stored.size());
        assertEquals("hi bob", stored.get(1).getMessage());
        assertEquals("1", stored.get(1).getIsSent());
        assertEquals("how are you", stored.get(2).getMessage());
        assertEquals(bob.id, stored.get(2).getUser_id());
    }

    @Test
    public void recentChats_deleteChat_muteAndUnmuteGroup_leaveGroup() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        String groupId = groupOf(carl, "Study", ann);
        call("/sendMessageUserV2_android.php", "user_id", bob.id, "friend_id", ann.id, "type", "1", "message", "hello");
        // Bob's message is also written to the local database, so the delete below can be checked
        // against it.
        new DatabaseHandler(app).addMessage(new UserMessage("1", ann.id, bob.id, "1", "hello", "1", "", "y", "",
                "bob", "", "", "0", "", "", "1"));

        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        GridView grid = messages.findViewById(R.id.gv_recentMsgsList);
        // Two rows: Bob's personal chat and the Study group.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // Deleting a personal chat removes its row and its local messages, and the backend records
        // that Ann cleared the chat with Bob.
        chatOption(grid, "bob", 0);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Study", rowName(grid, 0));
        assertEquals(0, new DatabaseHandler(app).getCountOfMessagesOfFriend(bob.id));
        synchronized (backend.store) {
            assertTrue(ann.chatClearedAt.containsKey(bob.id));
        }

        Store.Group group;
        synchronized (backend.store) {
            group = backend.store.groups.get(groupId);
        }
        // After the delete, Study is the only row, so row 0 is checked. The same option mutes it
        // here and unmutes it below.
        chatOption(grid, "Study", 1);
        waitFor(() -> rowMuted(grid, 0));
        synchronized (backend.store) {
            assertTrue(group.muted.contains(ann.id));
        }
        chatOption(grid, "Study", 1);
        waitFor(() -> !rowMuted(grid, 0));
        synchronized (backend.store) {
            assertTrue(!group.muted.contains(ann.id));
        }

        // Option 0 on a group leaves it. With no rows left, the empty-chats view is shown.
        chatOption(grid, "Study", 0);
        waitFor(() -> messages.findViewById(R.id.ll_noChats).getVisibility() == View.VISIBLE);
        synchronized (backend.store) {
            assertTrue(!group.members.contains(ann.id));
        }
    }

    @Test
    public void chatDetails_showAttachments_muteThenDeleteChat() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        call("/sendMessageUserV2_android.php", "user_id", bob.id, "friend_id", ann.id, "type", "1", "message", "hello");
        DatabaseHandler db = new DatabaseHandler(app);
        db.addMessage(new UserMessage("1", ann.id, bob.id, "1", "hello", "1", "", "y", "", "bob", "", "", "0", "", "", "1"));
        // Two messages whose text names an image file and a video file (the second with a
        // thumbnail) give the attachments grid its items.
        db.addMessage(new UserMessage(null, bob.id, ann.id, "2", "IMG_1.jpg", "1", "", "y", "", "ann", "", "", "0", "", "", "1"));
        db.addMessage(new UserMessage(null, bob.id, ann.id, "3", "VID_1.mp4", "1", "", "y", "Thumb_1.jpg", "ann", "", "", "0", "", "", "1"));

        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class,
                new Intent(app, ChatDetailActivity.class).putExtra("friend_id", bob.id).putExtra("mute", "0")).setup().get();
        GridView grid = detail.findViewById(R.id.gv_attachments);
        int attachments = 0;
        // The grid can hold null items. Only non-null ones count, and the two expected are the
        // image and the video.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (grid.getAdapter().getItem(i) != null) attachments++;
        assertEquals(2, attachments);

        detail.findViewById(R.id.tv_chatOptions).performClick();
        // Item 1 of the chat options mutes. The toast is awaited because the mute completes
        // asynchronously.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "chat muted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store) {
            assertTrue(ann.mutedUsers.contains(bob.id));
        }

        detail.findViewById(R.id.tv_chatOptions).performClick();
        // Item 0 deletes the chat. Afterwards the local messages are gone and the screen has
        // started MessagesActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> db.getCountOfMessagesOfFriend(bob.id) == 0);
        assertEquals(MessagesActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        synchronized (backend.store) {
            assertTrue(ann.chatClearedAt.containsKey(bob.id));
        }
    }

    @Test
    public void addPeople_listsCollegeUsersAndContacts_createsGroupAndOpensItsChat() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        backend.store.addUser("carl@college.example", "secret", "carl");
        Store.User dave = backend.store.addUser("dave@harbor.example", "secret", "dave");
        synchronized (backend.store) {
            // The contact's number "555-0100" is expected to match this phone even with its dash,
            // so Dave is listed as a contact using the app.
            dave.phone = "5550100";
        }
        // Eve's number matches no user, so she is listed to invite.
        EmBazaarApplicationGlobal.setPhoneContactsJsonArray(
                "[{\"name\":\"Dave Harbor\",\"number\":[\"555-0100\"]},{\"name\":\"Eve\",\"number\":[\"5550199\"]}]");

        AddPeopleActivity add = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();
        ListView list = add.findViewById(R.id.lv_peopleList);
        // The done button becomes visible once the people list has loaded.
        waitFor(() -> add.findViewById(R.id.tv_done).getVisibility() == View.VISIBLE);
        // header + bob, carl (the college), Dave Harbor (a contact using the app), Eve (to invite)
        assertEquals(5, list.getAdapter().getCount());

        // Position 0 is the header, so positions 1 and 3 pick Bob and Dave Harbor. The id argument
        // equals the position.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 3, 3);
        ((EditText) add.findViewById(R.id.et_groupName)).setText("Trip");
        add.findViewById(R.id.tv_done).performClick();

        waitFor(() -> add.isFinishing());
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Trip", opened.getStringExtra("groupName"));
        synchronized (backend.store) {
            Store.Group g = backend.store.groups.get(opened.getStringExtra("group_id"));
            assertEquals("Trip", g.name);
            // List.copyOf keeps the members' iteration order, so the check also fixes the order:
            // the creator first, then the people picked.
            assertEquals(List.of(ann.id, bob.id, dave.id), List.copyOf(g.members));
        }
    }

    @Test
    public void addPeople_asksForTwoPeopleThenAName_beforeCreating() throws Exception {
        logIn("ann@college.example", "ann");
        backend.store.addUser("bob@college.example", "secret", "bob");
        backend.store.addUser("carl@college.example", "secret", "carl");
        EmBazaarApplicationGlobal.setPhoneContactsJsonArray("[]");

        AddPeopleActivity add = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();
        ListView list = add.findViewById(R.id.lv_peopleList);
        waitFor(() -> add.findViewById(R.id.tv_done).getVisibility() == View.VISIBLE);
        ((EditText) add.findViewById(R.id.et_groupName)).setText("Trip");

        // The name is already set, so only the count of one person can make the refusal.
        list.performItemClick(null, 1, 1);
        add.findViewById(R.id.tv_done).performClick();
        assertEquals("Please select at least two people", ShadowToast.getTextOfLatestToast());

        // A second person makes two. The name is then only a space, and the name check refuses it.
        list.performItemClick(null, 2, 2);
        ((EditText) add.findViewById(R.id.et_groupName)).setText(" ");
        add.findViewById(R.id.tv_done).performClick();
        assertEquals("Please provide a suitable group name.", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt created a group in the backend.
        synchronized (backend.store) {
            assertTrue(backend.store.groups.isEmpty());
        }
    }

    @Test
    public void recentChats_deleteChat_deletesTheChosenChat_whenARefreshReorderedTheList() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        Store.User carl = backend.store.addUser("carl@college.example", "secret", "carl");
        call("/sendMessageUserV2_android.php", "user_id", bob.id, "friend_id", ann.id, "type", "1", "message", "hello");
        call("/sendMessageUserV2_android.php", "user_id", carl.id, "friend_id", ann.id, "type", "1", "message", "hi");
        DatabaseHandler db = new DatabaseHandler(app);
        db.addMessage(new UserMessage("1", ann.id, bob.id, "1", "hello", "1", "", "y", "", "bob", "", "", "0", "", "", "1"));
        db.addMessage(new UserMessage("2", ann.id, carl.id, "1", "hi", "1", "", "y", "", "carl", "", "", "0", "", "", "1"));
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        GridView grid = messages.findViewById(R.id.gv_recentMsgsList);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Carl's row starts at the top.
        assertEquals("carl", rowName(grid, 0));

        // bob writes again; the refresh that moves him to the top is answered before the delete is.
        call("/sendMessageUserV2_android.php", "user_id", bob.id, "friend_id", ann.id, "type", "1", "message", "still there?");
        // The refresh is given a second to return its reordered list before the long press.
        // chatOption finds Carl by name, and the delete must still remove Carl's chat and not the
        // one now at his old position.
        messages.onRefresh();
        Thread.sleep(1000);
        chatOption(grid, "carl", 0);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Carl's local messages are gone while Bob's single local message stays.
        assertEquals(0, db.getCountOfMessagesOfFriend(carl.id));
        assertEquals(1, db.getCountOfMessagesOfFriend(bob.id));
    }

    @Test
    public void personalChat_sendsAgain_afterASendFailedOnTheNetwork() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        backend.pollWaitMillis = 300;
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("friend_id", bob.id).putExtra("username", "bob")).setup().get();
        EditText box = chat.findViewById(R.id.et_msg);

        // Nothing listens on port 1, so this one send fails on the network.
        System.setProperty("skoop.api.url", "http://127.0.0.1:1/app");
        box.setText("lost");
        chat.findViewById(R.id.iv_sendMsg).performClick();
        // The address is restored straight after the click. The test relies on that first send
        // having already taken the unreachable address.
        System.setProperty("skoop.api.url", backend.baseUrl());
        waitFor(() -> "There is a problem sending message, please try again later".equals(ShadowToast.getTextOfLatestToast()));

        box.setText("again");
        chat.findViewById(R.id.iv_sendMsg).performClick();
        // The send after the failure reaches the backend exactly once.
        waitFor(() -> messagesBetween(ann, bob, "again") == 1);
    }
}
