/*
 * Records which user ids belong to each conversation in members_table, one row per conversation
 * and user pair. ConversationTable drives it: it deletes a conversation's rows before re-adding
 * them, reads them back one conversation at a time while filling the cache, and deletes them along
 * with conversation rows.
 */
package com.ms.officechat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ConversationMembersTable implements BaseColumns {
    public static final String TABLE_MEMBERS 		    = "members_table";
    public static final String COLUMN_CONVERSATION_ID	= "conversation_id";
    public static final String COLUMN_USER_ID			= "user_id";

    public static long addRecord(SQLiteDatabase db, String conversationId, String userID) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_CONVERSATION_ID, conversationId);
        values.put(COLUMN_USER_ID, userID);

        return db.insert(TABLE_MEMBERS, COLUMN_USER_ID, values);
    }

    /**
     * Returns one row per member of the conversation; the caller must close the cursor.
     */
    public static Cursor getRecord(SQLiteDatabase db, String conversationId) {
        return db.query(
                TABLE_MEMBERS,
                new String[] { COLUMN_USER_ID, COLUMN_CONVERSATION_ID },
                COLUMN_CONVERSATION_ID + "=?", new String[] { String.valueOf(conversationId) }, null, null, null, null);
    }

    public static void deleteRecord(SQLiteDatabase db, String conversationId) {
        // The id is bound as a parameter rather than joined into the SQL, so quotes in an id
        // cannot break the statement.
        db.execSQL("DELETE FROM " + TABLE_MEMBERS + " WHERE " + COLUMN_CONVERSATION_ID + "=?", new Object[] { conversationId });
    }

    /**
     * Empties the whole table regardless of conversation.
     */
    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_MEMBERS);
    }
}
