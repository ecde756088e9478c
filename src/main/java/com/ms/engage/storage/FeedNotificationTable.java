/*
 * Keeps notification feeds in their own table. It passes its table name to the shared FeedTable
 * helpers for storing a feed and for loading rows back into the notification list of FeedsCache.
 */
package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;

/**
 * Feeds that arrived as notifications, kept on "feed_notification_table".
 */
public class FeedNotificationTable extends FeedTable {
	protected static String TABLE_FEED = "feed_notification_table";

	public static long addRecord(SQLiteDatabase database, Feed feed) {
		return addRecord(database, feed, TABLE_FEED);
	}

	public static void deleteNotifications(SQLiteDatabase database) {
		// Clears only this table; feed_table and its dummy row are left alone.
		database.execSQL("DELETE FROM " + TABLE_FEED);
	}

	public static void loadToCache(SQLiteDatabase database) {
		loadToCache(database, TABLE_FEED);
	}
}
