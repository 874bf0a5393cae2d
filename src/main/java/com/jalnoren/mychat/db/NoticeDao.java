/*
 * Reads and writes the latest title and time shown for each notice type, kept in one row per type
 * that DbOpenHelper seeds when it creates the table. The setters only update existing rows, so a
 * type without a seeded row is never stored. The getters return an empty string when no row
 * matches.
 */
package com.jalnoren.mychat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NoticeDao {
    public static final String  TABLE_NAME = "notice_info";
    public static final String  COLUMN_NAME_ID = "_id";
    public static final String  COLUMN_NAME_TYPE = "notice_type";
    public static final String  COLUMN_NAME_TITLE = "notice_title";
    public static final String  COLUMN_NAME_TIME = "notice_time";

    public static final String  TYPE_MSG = "item_msg";
    public static final String  TYPE_COUPON = "item_coupon";
    public static final String  TYPE_ACTIVITY = "item_activity";
    public static final String  TYPE_GROUP = "item_groups";


    /**
     * Shared helper from DbOpenHelper.getInstance; every instance of this class uses the same
     * database file while that helper lives.
     */
    private DbOpenHelper dbHelper;

    public NoticeDao(Context mContext) {
        dbHelper = DbOpenHelper.getInstance(mContext);
    }

    public void setLastMsgTime(String type, String time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TIME, time);
        // Updates every row whose type matches; an unknown type changes zero rows without error.
        db.update(TABLE_NAME, values, COLUMN_NAME_TYPE + "=?", new String[]{type});
    }

    public String getLastMsgTime(String type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String time = "";
        // If the database is not open the query is skipped and the empty default is returned.
        if (db.isOpen()) {
            // String.valueOf turns a null type into the text "null", which matches none of the
            // four seeded types.
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=?", new String[]{String.valueOf(type)});
            // Only the first matching row is read; a freshly seeded row yields an empty string.
            if (cursor.moveToFirst()) {
                time = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME));
            }
            cursor.close();
        }
        return time;
    }

    public void setLastMsgTitle(String type, String title) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TITLE, title);
        // Same row lookup as setLastMsgTime; only the title column changes, so the stored time is
        // kept.
        db.update(TABLE_NAME, values, COLUMN_NAME_TYPE + "=?", new String[]{type});
    }

    public String getLastMsgTitle(String type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String title = "";
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=?", new String[]{String.valueOf(type)});
            // Same lookup as getLastMsgTime, reading the title column; a missing row or closed
            // database gives "".
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
            }
            cursor.close();
        }
        return title;
    }

}
