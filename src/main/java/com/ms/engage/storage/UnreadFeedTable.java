/*
 * Binds the feed-table helpers inherited from FeedTable to unread_feed_table, so callers can load,
 * insert, read, clear and flag unread feeds without passing a table name. Each method forwards its
 * own arguments plus that fixed name.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;

public class UnreadFeedTable extends FeedTable {

	public static void loadToCache(SQLiteDatabase database) {
		loadToCache(database, "unread_feed_table");
	}

	public static long addRecord(SQLiteDatabase database, Feed feed) {
		return addRecord(database, feed, "unread_feed_table");
	}

	/**
	 * Removes every row with one direct SQL statement. The two-argument overload instead goes
	 * through the FeedTable helper along with the memory-clear flag.
	 */
	public static void deleteFeeds(SQLiteDatabase database) {
		database.execSQL("DELETE FROM unread_feed_table");
	}

	public static void deleteFeeds(SQLiteDatabase database, boolean isMemoryClear) {
		deleteFeeds(database,  "unread_feed_table", isMemoryClear);
    }
	
	protected static Cursor getRecord(SQLiteDatabase database, long id) {
		return getRecord(database, id, "unread_feed_table");
	}

	public static void updateAllUnreadFlag(SQLiteDatabase database, String status) {
		updateAllUnreadFlag(database, status, "unread_feed_table");
	}

	public static void updateUnreadFlag(SQLiteDatabase database, String feedId, String status) {
		updateUnreadFlag(database, feedId, status, "unread_feed_table");
	}

}
