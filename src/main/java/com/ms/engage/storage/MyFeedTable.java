package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;

/**
 * The first feeds of the people and teams the user follows, kept on "my_feed_table" through the shared FeedTable helpers.
 */
public class MyFeedTable extends FeedTable {
	protected static String TABLE_FEED = "my_feed_table";

	public static long addRecord(SQLiteDatabase database, Feed feed) {
		return addRecord(database, feed, TABLE_FEED);
	}

	public static void deleteFeeds(SQLiteDatabase database, boolean clearAll) {
		deleteFeeds(database, TABLE_FEED, clearAll);
	}

	public static void loadToCache(SQLiteDatabase database) {
		loadToCache(database, TABLE_FEED);
	}
}
