/*
 * Persists the chat list in SQLite and rebuilds MAConversationCache from it. addRecord deletes a
 * conversation's row and member rows, then inserts fresh ones, so saving again replaces rather
 * than duplicates; updateLastMessage and updateConverstaionName patch columns of an existing row.
 * loadToCache and loadToCacheConversation both go through rowToCache, which reuses a conversation
 * already in MAConversationCache.master or creates one, then copies the stored fields onto it.
 * Booleans are stored as the strings "true" and "false" and read back case-insensitively, so a
 * null column reads as false.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;

import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

/**
 * One row per conversation of the chat list, with its last message; the member ids stand in
 * MAConversationMembersTable.
 */
public class MAConversationTable implements BaseColumns {
	public static final String TAG = "MAConversationTable";
	public static final String TABLE_CONVERSATION = "conversation_table";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IS_GROUP = "is_grp";
	public static final String COLUMN_CONV_ID = "conv_id";
	public static final String COLUMN_IS_OPEN = "is_open";
	public static final String COLUMN_LAST_MSG = "last_msg";
	public static final String COLUMN_LAST_MSG_STATUS = "last_msg_status";
	public static final String COLUMN_LAST_MSG_TIME = "last_msg_time";
	public static final String COLUMN_UPDATED_AT = "updated_at";
	public static final String COLUMN_IS_UNREAD = "is_unread";
	public static final String COLUMN_CONV_IMAGE_URL = "conv_img_url";
	public static final String COLUMN_IS_MUTE = "is_mute";
	public static final String COLUMN_IMPORTANT_MSG_COUNT = "important_msg_count";

	/**
	 * _ID aliases the rowid; conv_id has no unique constraint, so one row per conversation holds
	 * only because addRecord deletes before it inserts.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_CONVERSATION + " (" + _ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_NAME + " TEXT," + COLUMN_IS_GROUP + " TEXT," + COLUMN_IS_OPEN + " TEXT," + COLUMN_LAST_MSG + " TEXT,"
			+ COLUMN_CONV_IMAGE_URL + " TEXT," + COLUMN_LAST_MSG_STATUS + " INTEGER," + COLUMN_LAST_MSG_TIME + " INTEGER,"
			+ COLUMN_UPDATED_AT + " INTEGER," + COLUMN_IS_UNREAD + " TEXT," + COLUMN_CONV_ID + " TEXT,"
			+ COLUMN_IS_MUTE + " TEXT," + COLUMN_IMPORTANT_MSG_COUNT + " INTEGER);";

	/**
	 * Replaces the conversation's row and member rows. With no members, the signed-in user is
	 * stored as the only member.
	 */
	public static long addRecord(SQLiteDatabase db, MConversation conv) {
		String conversationId = conv.id;
		// Deleting first makes addRecord act as an upsert: two calls for one id leave one row.
		// Member rows are cleared too, so members no longer in conv.members are not kept.
		db.delete(TABLE_CONVERSATION, COLUMN_CONV_ID + "=?", new String[] { conversationId });
		MAConversationMembersTable.deleteRecord(db, conversationId);
		Vector members = conv.members;
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				MMember item = (MMember) members.get(i);
				// Null entries and members without a user are skipped, so a list holding only
				// nulls gets no member rows, and, since its size is not 0, no fallback member
				// either.
				if (item != null && item.user != null)
					MAConversationMembersTable.addRecord(db, conversationId, item.user.id);
			}
		}
		// The fallback runs only for a null or empty list; when felixId is also null, no member
		// row is written and rowToCache substitutes felixId again when reading.
		if ((members == null || members.size() == 0) && Engage.felixId != null)
			MAConversationMembersTable.addRecord(db, conversationId, Engage.felixId);

		ContentValues values = new ContentValues();
		values.put(COLUMN_CONV_IMAGE_URL, conv.profileImageUrl);
		values.put(COLUMN_CONV_ID, conv.id);
		values.put(COLUMN_NAME, conv.name);
		values.put(COLUMN_IS_GROUP, conv.isGroup ? "true" : "false");
		values.put(COLUMN_IS_OPEN, conv.isOpen ? "true" : "false");
		values.put(COLUMN_IS_MUTE, conv.isMute ? "true" : "false");
		values.put(COLUMN_IMPORTANT_MSG_COUNT, conv.importantMessageCount);
		// Read back through setLastActiveAt in rowToCache.
		values.put(COLUMN_UPDATED_AT, conv.getTimeOfLastActivity());
		putLastMessage(values, conv);
		// The nullColumnHack only matters for empty ContentValues, which cannot happen here; the
		// result is the new row id, or -1 when the insert fails.
		return db.insert(TABLE_CONVERSATION, COLUMN_NAME, values);
	}

	/**
	 * Shared by addRecord and updateLastMessage so both write the same four columns the same way.
	 */
	private static void putLastMessage(ContentValues values, MConversation conv) {
		if (conv.lastMessage != null) {
			// Only the text form is stored; rowToCache rebuilds a message from these bytes,
			// restoring just time and ack status.
			values.put(COLUMN_LAST_MSG, conv.lastMessage.toString());
			values.put(COLUMN_LAST_MSG_STATUS, conv.lastMessage.ackStatus);
			values.put(COLUMN_LAST_MSG_TIME, conv.lastMessage.dateTime);
		} else {
			// Blank text is what rowToCache treats as no last message, so this placeholder is
			// never loaded as a message.
			values.put(COLUMN_LAST_MSG, "");
			values.put(COLUMN_LAST_MSG_STATUS, 0);
			// Keeps the column filled; it is read back only when the text is non-blank, so this
			// value never reaches the cache.
			values.put(COLUMN_LAST_MSG_TIME, System.currentTimeMillis());
		}
		values.put(COLUMN_IS_UNREAD, conv.isUnread ? "true" : "false");
	}

	public static int updateConverstaionName(SQLiteDatabase db, MConversation conv) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, conv.name);
		// Returns the number of rows changed; 0 when no row has this id, and nothing is inserted
		// then.
		return db.update(TABLE_CONVERSATION, values, COLUMN_CONV_ID + "=?", new String[] { conv.id });
	}

	public static int updateLastMessage(SQLiteDatabase db, MConversation conv) {
		ContentValues values = new ContentValues();
		putLastMessage(values, conv);
		// Writes the last message columns and is_unread but leaves updated_at unchanged.
		return db.update(TABLE_CONVERSATION, values, COLUMN_CONV_ID + "=?", new String[] { conv.id });
	}

	public static Cursor getRecord(SQLiteDatabase db) {
		// No ORDER BY, so rows come in the database's own order; loadToCache sorts the cache
		// afterwards.
		return db.query(TABLE_CONVERSATION, null, null, null, null, null, null, null);
	}

	public static Cursor getRecord(SQLiteDatabase db, String convId) {
		return db.query(TABLE_CONVERSATION, null, COLUMN_CONV_ID + "=?", new String[] { convId }, null, null, null, null);
	}

	public static void deleteRecord(SQLiteDatabase db, String convID) {
		// Member rows go first, the same order addRecord uses when clearing.
		MAConversationMembersTable.deleteRecord(db, convID);
		db.execSQL("DELETE FROM " + TABLE_CONVERSATION + " WHERE " + COLUMN_CONV_ID + "=?", new Object[] { convID });
	}

	public static void deleteRecord(SQLiteDatabase db) {
		MAConversationMembersTable.deleteRecord(db);
		db.execSQL("DELETE FROM " + TABLE_CONVERSATION);
	}

	/**
	 * Rebuilds the conversation lists of MAConversationCache from the table. Conversations come
	 * back stale, so the screens ask the server for their messages again.
	 */
	public static void loadToCache(SQLiteDatabase db, Context context) {
		Log.d(TAG, "loadToCache() : BEGIN ");
		Cursor c = getRecord(db);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						rowToCache(db, c, context);
					} while (c.moveToNext());
					// Sorted only when at least one row was read.
					MAConversationCache.getInstance().sortConversationsByUpdatedTime();
				}
			} finally {
				// Closed in finally so the cursor is released even when rowToCache throws.
				c.close();
			}
		}
		Log.d(TAG, "loadToCache() : END ");
	}

	/**
	 * Loads the one conversation convId into the cache and returns it; null when it is not stored.
	 */
	public static MConversation loadToCacheConversation(SQLiteDatabase db, Context context, String convId) {
		MConversation conv = null;
		Cursor c = getRecord(db, convId);
		if (c != null) {
			try {
				// Only the first matching row is used; addRecord keeps at most one per id.
				if (c.moveToFirst())
					conv = rowToCache(db, c, context);
			} finally {
				c.close();
			}
		}
		return conv;
	}

	/**
	 * Builds or refreshes the cached conversation for the cursor's current row without moving the
	 * cursor; returns null when the cache creates none.
	 */
	private static MConversation rowToCache(SQLiteDatabase db, Cursor c, Context context) {
		String convID = c.getString(c.getColumnIndex(COLUMN_CONV_ID));
		String convName = c.getString(c.getColumnIndex(COLUMN_NAME));
		boolean isOpen = "true".equalsIgnoreCase(c.getString(c.getColumnIndex(COLUMN_IS_OPEN)));
		boolean isGroup = "true".equalsIgnoreCase(c.getString(c.getColumnIndex(COLUMN_IS_GROUP)));
		boolean isUnread = "true".equalsIgnoreCase(c.getString(c.getColumnIndex(COLUMN_IS_UNREAD)));
		boolean isMute = "true".equalsIgnoreCase(c.getString(c.getColumnIndex(COLUMN_IS_MUTE)));

		Vector<String> ids = new Vector<>();
		// Each conversation costs one more query on the members table.
		Cursor cMem = MAConversationMembersTable.getRecord(db, convID);
		if (cMem != null) {
			if (cMem.moveToFirst()) {
				do {
					ids.add(cMem.getString(cMem.getColumnIndex(MAConversationMembersTable.COLUMN_USER_ID)));
				} while (cMem.moveToNext());
			}
			cMem.close();
		}
		// With no member rows the signed-in user is the only member, mirroring addRecord's
		// fallback; stored ids {a, b} give the array {a, b}.
		String[] membersIDs = ids.isEmpty() ? new String[] { Engage.felixId } : ids.toArray(new String[0]);

		EngageMMessage msg = null;
		String lastMsg = c.getString(c.getColumnIndex(COLUMN_LAST_MSG));
		// When the text is blank, msg stays null and a reused conversation keeps whatever
		// lastMessage it already had.
		if (lastMsg != null && lastMsg.trim().length() > 0) {
			msg = new EngageMMessage("", "", lastMsg.getBytes(), (byte) 0, (byte) 1, c.getLong(c.getColumnIndex(COLUMN_LAST_MSG_TIME)), "");
			msg.ackStatus = c.getInt(c.getColumnIndex(COLUMN_LAST_MSG_STATUS));
		}

		// An existing cached conversation is updated in place; otherwise groups are created from a
		// Project with isGroup set and direct chats through addChat with the member ids.
		MConversation conv = MAConversationCache.master.get(convID);
		if (conv == null) {
			if (isGroup) {
				Project project = new Project(convID, convName);
				project.isGroup = true;
				conv = MAConversationCache.getInstance().addConversation(project, context, false);
			} else {
				conv = MAConversationCache.getInstance().addChat(convID, membersIDs, context, false, false, convName);
			}
		}
		// The cache may decline to create the conversation; the row is then skipped.
		if (conv == null)
			return null;
		conv.profileImageUrl = c.getString(c.getColumnIndex(COLUMN_CONV_IMAGE_URL));
		conv.name = convName;
		conv.isOpen = isOpen;
		conv.isGroup = isGroup;
		conv.isMute = isMute;
		conv.importantMessageCount = c.getInt(c.getColumnIndex(COLUMN_IMPORTANT_MSG_COUNT));
		if (msg != null) {
			msg.conv = conv;
			conv.lastMessage = msg;
		}
		conv.isDataStale = true;
		conv.isUnread = isUnread;
		// updated_at is what addRecord wrote from getTimeOfLastActivity.
		conv.setLastActiveAt(c.getLong(c.getColumnIndex(COLUMN_UPDATED_AT)));
		return conv;
	}
}
