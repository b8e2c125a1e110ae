package com.belneza.skoopevents.utilities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * This app's row in the launcher badge provider that Samsung launchers read: the launcher
 * activity (mPackage, mClass) and the number drawn on its icon (mBadgeCount).
 */
public class Badge implements BadgeColumns {

    private static final String AUTHORITY = "com.sec.badge";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/apps");

    /**
     * Row id in the provider; -1 until the badge is read by getBadge or written by save.
     */
    private long mId = -1;
    public String mPackage;
    public String mClass;
    public int mBadgeCount;

    /**
     * True when the launcher badge provider is installed on this device.
     */
    public static boolean isBadgingSupported(Context context) {
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }

    /**
     * Reads the row for this app's package, or returns null when there is none or the provider
     * answers nothing.
     */
    public static Badge getBadge(Context context) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[]{ID, PACKAGE, CLASS, BADGE_COUNT}, PACKAGE + " = ?",
                new String[]{context.getPackageName()}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Badge badge = new Badge();
            badge.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            badge.mPackage = cursor.getString(cursor.getColumnIndexOrThrow(PACKAGE));
            badge.mClass = cursor.getString(cursor.getColumnIndexOrThrow(CLASS));
            badge.mBadgeCount = cursor.getInt(cursor.getColumnIndexOrThrow(BADGE_COUNT));
            return badge;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the fields to the row this badge was read from or saved as.
     */
    public void update(Context context) {
        context.getContentResolver().update(CONTENT_URI, toValues(), ID + " = ?",
                new String[]{String.valueOf(mId)});
    }

    /**
     * Inserts the fields as a new row and keeps its id, so a later update writes to it.
     */
    public void save(Context context) {
        Uri row = context.getContentResolver().insert(CONTENT_URI, toValues());
        if (row != null) {
            mId = ContentUris.parseId(row);
        }
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put(PACKAGE, mPackage);
        values.put(CLASS, mClass);
        values.put(BADGE_COUNT, mBadgeCount);
        return values;
    }
}
