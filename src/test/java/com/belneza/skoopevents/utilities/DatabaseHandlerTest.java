/*
 * Robolectric tests for DatabaseHandler on the test application: each test builds a new handler in
 * setUp and closes it in tearDown. They check three behaviours. Group chats are paged thirty rows
 * at a time. Unsent rows can be listed and counted per chat and per message type. A server reply
 * marks the matching local row sent, and a message that is already stored is not inserted again.
 */
package com.belneza.skoopevents.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belneza.skoopevents.pojo.UserMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the chat screens and the upload services rely on: paging, unsent messages by type,
 * and marking messages sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * The signed-in user's id in these fixtures: group messages are always sent from it, and
     * personal messages use it as either sender or recipient.
     */
    private static final String ME = "7";

    private DatabaseHandler handler;

    @Before
    public void setUp() {
        handler = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        handler.close();
    }

    /** A group message; who "2", the group in friend_id. */
    private static UserMessage group(String id, String groupId, String type, String text, String isSent) {
        // Arguments follow the UserMessage constructor order: server id, group id as friend_id,
        // sender ME, type, text, who "2", and isSent last.
        return new UserMessage(id, groupId, ME, type, text, "2", "", "y", "", "me", "", "", "0",
                "10:00 AM", "01-Jan-2024", isSent);
    }

    /** A personal message; who "1", from userId to friendId. */
    private static UserMessage personal(String friendId, String userId, String type, String text, String isSent) {
        // The server id is null here, so only the local row id identifies these messages.
        return new UserMessage(null, friendId, userId, type, text, "1", "", "y", "", "me", "", "", "0",
                "10:00 AM", "01-Jan-2024", isSent);
    }

    @Test
    public void groupMessagesArePagedThirtyAtATimeInChatOrder() {
        // 65 rows split into the latest 30 (m36 to m65), one older full page of 30 (m6 to m35) and
        // a last page of 5 (m1 to m5).
        for (int i = 1; i <= 65; i++) {
            handler.addMessage(group(String.valueOf(i), "g1", "1", "m" + i, "1"));
        }
        // A row in another group shows that counts and pages are limited to g1.
        handler.addMessage(group("500", "g2", "1", "elsewhere", "1"));
        assertEquals(65, handler.getCountOfMessagesOfGroup("g1"));

        // Opening the chat shows the latest 30, oldest first.
        List<UserMessage> shown = new ArrayList<UserMessage>(handler.getAllMessagesOfGroup("g1"));
        assertEquals(30, shown.size());
        assertEquals("m36", shown.get(0).getMessage());
        assertEquals("m65", shown.get(29).getMessage());

        // "Load earlier" adds each older message at the top, as GroupChatActivity does.
        int[] pageSizes = {30, 5, 0};
        for (int size : pageSizes) {
            // The offset is the number of rows already shown: 30, then 60, then 65. The last call
            // is past every row and must return an empty page.
            List<UserMessage> page = handler.getPreviousMessagesOfGroup("g1", shown.size());
            assertEquals(size, page.size());
            for (UserMessage message : page) {
                // Each message is inserted at index 0, so the final check only passes if every
                // page comes newest first. For example, the first older page must run m35 down to
                // m6.
                shown.add(0, message);
            }
        }
        assertEquals(65, shown.size());
        for (int i = 0; i < 65; i++) {
            assertEquals("m" + (i + 1), shown.get(i).getMessage());
        }
    }

    @Test
    public void unsentMessagesAreListedByChatAndTypeOldestFirst() {
        // The fixture mixes rows that must be excluded: a sent row (isSent "1"), another group,
        // and an incoming personal row. Types 1, 2 and 3 carry text, an image name and a video
        // name.
        handler.addMessage(group(null, "g1", "1", "first", "0"));
        handler.addMessage(group(null, "g1", "2", "photo.jpg", "0"));
        handler.addMessage(group(null, "g1", "1", "second", "0"));
        handler.addMessage(group("40", "g1", "1", "already sent", "1"));
        handler.addMessage(group(null, "g2", "1", "other group", "0"));
        handler.addMessage(personal("f1", ME, "1", "to friend", "0"));
        handler.addMessage(personal("f1", ME, "3", "clip.mp4", "0"));
        handler.addMessage(personal(ME, "f1", "1", "from friend", ""));

        List<UserMessage> texts = handler.getUnsentMessagesOfGroupOfSpecificType("g1", "1");
        assertEquals(2, texts.size());
        assertEquals("first", texts.get(0).getMessage());
        assertEquals("second", texts.get(1).getMessage());
        // The listed rows carry their local autoincrement id, which the upload code later uses to
        // mark them sent.
        assertTrue(texts.get(0).getMine_databse_msg_id() > 0);
        assertEquals(2, handler.getCountOfUnsentMsgsOfGroupOfSpecificType("g1", "1"));
        assertEquals(1, handler.getCountOfUnsentMsgsOfGroupOfSpecificType("g1", "2"));
        assertEquals(0, handler.getCountOfUnsentMsgsOfGroupOfSpecificType("g1", "3"));

        // Only "to friend" counts for f1 with type 1. The incoming row from f1 has isSent "" and
        // is not queued, and the clip has type 3.
        assertEquals(1, handler.getCountOfUnsentMsgsOfSpecificType("f1", "1"));
        assertEquals("to friend", handler.getUnsentMessagesOfSpecificType("f1", "1").get(0).getMessage());
        assertEquals("clip.mp4", handler.getUnsentMessagesOfSpecificType("f1", "3").get(0).getMessage());
        assertEquals(0, handler.getCountOfUnsentMsgsOfSpecificType("f2", "1"));
    }

    @Test
    public void statusUpdatesMarkRowsSentWithTheServerIds() {
        // addMessage returns the new local row id. It is cast because setMine_databse_msg_id takes
        // an int.
        int hi = (int) handler.addMessage(group(null, "g1", "1", "hi", "0"));
        handler.addMessage(group(null, "g1", "1", "there", "0"));

        // The server's reply carries its id; the caller sets the local id of the row it answers.
        UserMessage reply = group("901", "g1", "1", "hi", "1");
        reply.setCreatedOn("2024-01-01 10:00:00");
        // The local id, not the text, ties the reply to the "hi" row, so "there" stays unsent.
        reply.setMine_databse_msg_id(hi);
        handler.updateStatusWithIdsGroup(Arrays.asList(reply));

        List<UserMessage> unsent = handler.getUnsentMessagesOfGroupOfSpecificType("g1", "1");
        assertEquals(1, unsent.size());
        assertEquals("there", unsent.get(0).getMessage());
        UserMessage stored = handler.getAllMessagesOfGroup("g1").get(0);
        assertEquals("901", stored.getId());
        assertEquals("1", stored.getIsSent());
        assertEquals("2024-01-01 10:00:00", stored.getCreatedOn());
        // The same message polled back from the server is not stored twice.
        assertEquals(-1, handler.addMessage(group("901", "g1", "1", "hi", "")));
        assertEquals(2, handler.getCountOfMessagesOfGroup("g1"));

        int toFriend = (int) handler.addMessage(personal("f1", ME, "1", "yo", "0"));
        handler.addMessage(personal("f1", ME, "1", "still queued", "0"));
        // Personal updates take bare local ids plus a timestamp string, unlike the group variant,
        // which takes whole reply messages.
        handler.updateStatusWithIdsUser(Arrays.asList(toFriend), "1704103200");
        unsent = handler.getUnsentMessagesOfSpecificType("f1", "1");
        assertEquals(1, unsent.size());
        assertEquals("still queued", unsent.get(0).getMessage());
    }
}
