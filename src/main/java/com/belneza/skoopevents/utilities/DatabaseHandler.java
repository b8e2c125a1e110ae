package com.belneza.skoopevents.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.Attachments;
import com.belneza.skoopevents.pojo.UserMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat messages kept on the device, one row per UserMessage in a single table. Rows are
 * ordered by their local id (mine_databse_msg_id), which grows in the order messages were
 * written or arrived. A personal chat with a friend is every personal row ("who" 1) the friend
 * sent or was sent; a group chat is every group row ("who" 2) whose friend_id is the group.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "skoop_chat.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_MESSAGES = "messages";

    /**
     * The local id; the server's id is KEY_MSG_ID.
     */
    private static final String KEY_ID = EmBazaarConstants.MINE_DATABASE_MSG_ID;
    private static final String KEY_MSG_ID = "msg_id";
    private static final String KEY_FRIEND_ID = "friend_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_WHO = "who";
    private static final String KEY_CREATED_ON = "created_on";
    private static final String KEY_READ = "read";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_LIKE_COUNTS = "like_counts";
    private static final String KEY_I_LIKED = "i_liked";
    private static final String KEY_TIME = "time";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_IS_SENT = "is_sent";

    private static final String NOT_SENT = "0";
    private static final String SENT = "1";

    private static final String OF_FRIEND = KEY_WHO + " = '" + EmBazaarConstants.TYPE_USER_MSG
            + "' AND (" + KEY_FRIEND_ID + " = ? OR " + KEY_USER_ID + " = ?)";
    private static final String OF_GROUP = KEY_WHO + " = '" + EmBazaarConstants.TYPE_GROUP_MSG
            + "' AND " + KEY_FRIEND_ID + " = ?";
    private static final String UNSENT_OF_TYPE = " AND " + KEY_IS_SENT + " = '" + NOT_SENT
            + "' AND " + KEY_TYPE + " = ?";
    private static final String ATTACHMENT = " AND " + KEY_TYPE + " IN ('"
            + EmBazaarConstants.CHAT_TYPE_IMAGE + "', '" + EmBazaarConstants.CHAT_TYPE_VIDEO + "')";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_MSG_ID + " TEXT, " + KEY_FRIEND_ID + " TEXT, " + KEY_USER_ID + " TEXT, "
                + KEY_TYPE + " TEXT, " + KEY_MESSAGE + " TEXT, " + KEY_WHO + " TEXT, "
                + KEY_CREATED_ON + " TEXT, " + KEY_READ + " TEXT, " + KEY_ADDRESS + " TEXT, "
                + KEY_USERNAME + " TEXT, " + KEY_IMAGE + " TEXT, " + KEY_LIKE_COUNTS + " TEXT, "
                + KEY_I_LIKED + " TEXT, " + KEY_TIME + " TEXT, " + KEY_LOCAL + " TEXT, "
                + KEY_IS_SENT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    /**
     * Stores the message and returns its local id, or -1 when it was not stored: a message with a
     * server id that is already stored for the same kind of chat is skipped, so a message that
     * arrives both by push and by polling is kept once.
     */
    public long addMessage(UserMessage message) {
        SQLiteDatabase db = getWritableDatabase();
        if (message.getId() != null && message.getWho() != null && DatabaseUtils.queryNumEntries(db, TABLE_MESSAGES,
                KEY_MSG_ID + " = ? AND " + KEY_WHO + " = ?",
                new String[]{message.getId(), message.getWho()}) > 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, message.getId());
        values.put(KEY_FRIEND_ID, message.getFriend_id());
        values.put(KEY_USER_ID, message.getUser_id());
        values.put(KEY_TYPE, message.getType());
        values.put(KEY_MESSAGE, message.getMessage());
        values.put(KEY_WHO, message.getWho());
        values.put(KEY_CREATED_ON, message.getCreatedOn());
        values.put(KEY_READ, message.getRead());
        values.put(KEY_ADDRESS, message.getAddress());
        values.put(KEY_USERNAME, message.getUsername());
        values.put(KEY_IMAGE, message.getImage());
        values.put(KEY_LIKE_COUNTS, message.getLike_counts());
        values.put(KEY_I_LIKED, message.getI_liked());
        values.put(KEY_TIME, message.getTime());
        values.put(KEY_LOCAL, message.getLocal());
        values.put(KEY_IS_SENT, message.getIsSent());
        return db.insert(TABLE_MESSAGES, null, values);
    }

    public int getCountOfMessagesOfGroup(String groupId) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_MESSAGES, OF_GROUP,
                new String[]{groupId});
    }

    /**
     * The group's latest MESSAGES_LIMIT_FOR_LOCAL_DATABASE messages, oldest first.
     */
    public List<UserMessage> getAllMessagesOfGroup(String groupId) {
        List<UserMessage> messages = getPreviousMessagesOfGroup(groupId, 0);
        Collections.reverse(messages);
        return messages;
    }

    /**
     * The next MESSAGES_LIMIT_FOR_LOCAL_DATABASE older messages of the group, skipping the
     * shownCount latest ones, newest first: adding each at the top of the shown list in turn
     * keeps the list in time order.
     */
    public ArrayList<UserMessage> getPreviousMessagesOfGroup(String groupId, int shownCount) {
        return getMessages(OF_GROUP, new String[]{groupId}, KEY_ID + " DESC",
                shownCount + ", " + EmBazaarConstants.MESSAGES_LIMIT_FOR_LOCAL_DATABASE);
    }

    public int getCountOfMessagesOfFriend(String friendId) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_MESSAGES, OF_FRIEND,
                new String[]{friendId, friendId});
    }

    /**
     * As getAllMessagesOfGroup, for the personal chat with the friend.
     */
    public List<UserMessage> getAllMessagesOfFriend(String friendId) {
        List<UserMessage> messages = getPreviousMessagesOfFriend(friendId, 0);
        Collections.reverse(messages);
        return messages;
    }

    /**
     * As getPreviousMessagesOfGroup, for the personal chat with the friend.
     */
    public ArrayList<UserMessage> getPreviousMessagesOfFriend(String friendId, int shownCount) {
        return getMessages(OF_FRIEND, new String[]{friendId, friendId}, KEY_ID + " DESC",
                shownCount + ", " + EmBazaarConstants.MESSAGES_LIMIT_FOR_LOCAL_DATABASE);
    }

    /**
     * Messages of the type ("1" text ... "5" location) written to the group on this device and not
     * yet sent, oldest first.
     */
    public List<UserMessage> getUnsentMessagesOfGroupOfSpecificType(String groupId, String type) {
        return getMessages(OF_GROUP + UNSENT_OF_TYPE, new String[]{groupId, type}, KEY_ID, null);
    }

    public int getCountOfUnsentMsgsOfGroupOfSpecificType(String groupId, String type) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_MESSAGES,
                OF_GROUP + UNSENT_OF_TYPE, new String[]{groupId, type});
    }

    /**
     * As getUnsentMessagesOfGroupOfSpecificType, for the personal chat with the friend.
     */
    public List<UserMessage> getUnsentMessagesOfSpecificType(String friendId, String type) {
        return getMessages(OF_FRIEND + UNSENT_OF_TYPE, new String[]{friendId, friendId, type},
                KEY_ID, null);
    }

    public int getCountOfUnsentMsgsOfSpecificType(String friendId, String type) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_MESSAGES,
                OF_FRIEND + UNSENT_OF_TYPE, new String[]{friendId, friendId, type});
    }

    /**
     * Marks group messages as sent from the server's replies: each reply carries the local id of
     * the row it answers (rows are matched on it) and gives that row its server id and time.
     */
    public void updateStatusWithIdsGroup(List<UserMessage> sentMessages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (UserMessage sent : sentMessages) {
                ContentValues values = new ContentValues();
                values.put(KEY_MSG_ID, sent.getId());
                values.put(KEY_CREATED_ON, sent.getCreatedOn());
                values.put(KEY_IS_SENT, SENT);
                db.update(TABLE_MESSAGES, values, KEY_ID + " = ?",
                        new String[]{String.valueOf(sent.getMine_databse_msg_id())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks the personal messages with these local ids as sent, at the server's timestamp. The
     * server answers a personal send with no message ids, so their server ids stay unset.
     */
    public void updateStatusWithIdsUser(List<Integer> localIds, String timestamp) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CREATED_ON, timestamp);
            values.put(KEY_IS_SENT, SENT);
            for (Integer localId : localIds) {
                db.update(TABLE_MESSAGES, values, KEY_ID + " = ?",
                        new String[]{String.valueOf(localId)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets i_liked ("1" liked) of the group message with this server id.
     */
    public void updateIlikedStatus(String messageId, String iLiked) {
        ContentValues values = new ContentValues();
        values.put(KEY_I_LIKED, iLiked);
        getWritableDatabase().update(TABLE_MESSAGES, values, KEY_MSG_ID + " = ? AND " + KEY_WHO
                + " = ?", new String[]{messageId, EmBazaarConstants.TYPE_GROUP_MSG});
    }

    public void deleteMessagesOfFriend(String friendId) {
        getWritableDatabase().delete(TABLE_MESSAGES, OF_FRIEND, new String[]{friendId, friendId});
    }

    public void deleteMessagesOfGroup(String groupId) {
        getWritableDatabase().delete(TABLE_MESSAGES, OF_GROUP, new String[]{groupId});
    }

    /**
     * The pictures and videos of the personal chat with the friend, in chat order.
     */
    public List<Attachments> getAttachmentsOfPersonalChat(String friendId) {
        return getAttachments(OF_FRIEND + ATTACHMENT, new String[]{friendId, friendId});
    }

    /**
     * The pictures and videos of the group chat, in chat order.
     */
    public List<Attachments> getAttachmentsOfGroup(String groupId) {
        return getAttachments(OF_GROUP + ATTACHMENT, new String[]{groupId});
    }

    /**
     * Gives the stored messages of this sender their new name and picture; a null value leaves
     * that column as it is.
     */
    public void updateUserProfile(String userId, String username, String image) {
        ContentValues values = new ContentValues();
        if (username != null) {
            values.put(KEY_USERNAME, username);
        }
        if (image != null) {
            values.put(KEY_IMAGE, image);
        }
        if (userId != null && values.size() > 0) {
            getWritableDatabase().update(TABLE_MESSAGES, values, KEY_USER_ID + " = ?",
                    new String[]{userId});
        }
    }

    private ArrayList<UserMessage> getMessages(String selection, String[] args, String orderBy,
                                               String limit) {
        ArrayList<UserMessage> messages = new ArrayList<UserMessage>();
        Cursor cursor = getReadableDatabase().query(TABLE_MESSAGES, null, selection, args, null,
                null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                UserMessage message = new UserMessage(text(cursor, KEY_MSG_ID),
                        text(cursor, KEY_FRIEND_ID), text(cursor, KEY_USER_ID),
                        text(cursor, KEY_TYPE), text(cursor, KEY_MESSAGE), text(cursor, KEY_WHO),
                        text(cursor, KEY_CREATED_ON), text(cursor, KEY_READ),
                        text(cursor, KEY_ADDRESS), text(cursor, KEY_USERNAME),
                        text(cursor, KEY_IMAGE), text(cursor, KEY_LIKE_COUNTS),
                        text(cursor, KEY_I_LIKED), text(cursor, KEY_TIME), text(cursor, KEY_LOCAL),
                        text(cursor, KEY_IS_SENT));
                message.setMine_databse_msg_id(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)));
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    private List<Attachments> getAttachments(String selection, String[] args) {
        List<Attachments> attachments = new ArrayList<Attachments>();
        for (UserMessage message : getMessages(selection, args, KEY_ID, null)) {
            Attachments attachment = new Attachments();
            attachment.setType(message.getType());
            attachment.setFilename(message.getMessage());
            attachment.setThumbnailFileName(message.getAddress());
            attachment.setUser_id(message.getUser_id());
            attachments.add(attachment);
        }
        return attachments;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
