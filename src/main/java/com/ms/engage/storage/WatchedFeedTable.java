/*
 * Points the FeedTable helpers at watched_feed_table through the TABLE_FEED field. It also adds
 * the step that places a watched feed into FeedsCache: always into the full watched list, and also
 * into a per-category filtered list when the feed has a sub-category.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class WatchedFeedTable extends FeedTable {
	/**
	 * A static field rather than a literal, so every forwarding method reads its current value
	 * when called.
	 */
	protected static String TABLE_FEED = "watched_feed_table";

	/**
	 * Passes the feed and TABLE_FEED to the FeedTable insert and returns its result unchanged.
	 */
	public static long addRecord(SQLiteDatabase database, com.ms.engage.Cache.Feed feed) {
		return addRecord(database, feed, TABLE_FEED);
	}

	public static void deleteFeeds(SQLiteDatabase database) {
		database.execSQL("DELETE FROM " + TABLE_FEED);
	}

	public static void deleteFeeds(SQLiteDatabase database, boolean isMemoryClear) {
		deleteFeeds(database,  TABLE_FEED, isMemoryClear);
    }
	
	protected static Cursor getRecord(SQLiteDatabase database, long id) {
		return getRecord(database, id, TABLE_FEED);
	}

	public static void updateAllUnreadFlag(SQLiteDatabase database, String status) {
		updateAllUnreadFlag(database, status, TABLE_FEED);
	}

	public static void updateUnreadFlag(SQLiteDatabase database, String feedId, String status) {
		updateUnreadFlag(database, feedId, status, TABLE_FEED);
	}

	public static void loadToCache(SQLiteDatabase database) {
		loadToCache(database, TABLE_FEED);
	}

	protected static void addFeedToFeedsCache(com.ms.engage.Cache.Feed feed) {
		// Every feed reaches the full watched list first, whether or not it has a sub-category.
		FeedsCache.getInstance().addWatchedFeed(feed);
		if (feed.watchedSubCategory != null ) {
			// Looks up the sub-category's position among the bookmark categories. Positions 0 to 3
			// add the feed to the filtered list, while any other value, for example -1, leaves it
			// only in the full watched list.
			int watchedSubCategoryPosition = Utility.getBookmarkedCategoryIndex(feed.watchedSubCategory);
			ArrayList<com.ms.engage.Cache.Feed> list = (ArrayList<com.ms.engage.Cache.Feed>) FeedsCache.filterWatchedFeedsList.get(feed.watchedSubCategory);
			// With no list yet for this category, a new empty list is passed to
			// addFilteredWatchedFeed.
			if (list == null) {
				list = new ArrayList<Feed>();
			}
			switch (watchedSubCategoryPosition) {
			case 0:
				FeedsCache.getInstance().addFilteredWatchedFeed(feed, list);
				break;
			case 1:
			FeedsCache.getInstance().addFilteredWatchedFeed(feed, list);
				break;
			case 2:
			FeedsCache.getInstance().addFilteredWatchedFeed(feed, list);
				break;
			case 3:
			FeedsCache.getInstance().addFilteredWatchedFeed(feed, list);
				break;
			default:
				break;
			}
		}
	}
}
