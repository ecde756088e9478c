/*
 * Keeps conversation membership in one SQLite table, one row per conversation and user pair,
 * through static helpers that insert a pair, read one conversation's members, or delete rows;
 * callers pass in an open database.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MAConversationMembersTable implements BaseColumns {
    /** The table name. */
    public static final String TABLE_MEMBERS = "members_table";

    /** The column name. */
    public static final String COLUMN_USER_ID = "user_id";

    public static final String COLUMN_CONVERSATION_ID = "conversation_id";

    public static long addRecord(SQLiteDatabase db, String strConversationId, String strMemberId) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_CONVERSATION_ID, strConversationId);
        values.put(COLUMN_USER_ID, strMemberId);

        // The row id of the new row is returned, or -1 if the insert fails.
        return db.insert(TABLE_MEMBERS, COLUMN_USER_ID, values);
    }

    /**
     * Clears the whole table, with no filter.
     */
    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_MEMBERS);
    }

    public static Cursor getRecord(SQLiteDatabase db, String strConversationId) {
        // A null id becomes the text "null" through String.valueOf.
        return db.query(TABLE_MEMBERS, new String[]{COLUMN_USER_ID, COLUMN_CONVERSATION_ID}, COLUMN_CONVERSATION_ID + "=?", new String[]{String.valueOf(strConversationId)}, null, null, null, null);
    }

    /**
     * Removes only the rows for the given conversation.
     */
    public static void deleteRecord(SQLiteDatabase db, String id) {
        db.execSQL("DELETE FROM " + TABLE_MEMBERS  +" WHERE "+COLUMN_CONVERSATION_ID+"=?", new Object[]{String.valueOf(id)});
    }
}
