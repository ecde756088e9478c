package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Shared helpers of the feed tables. Every feed table has the same columns: the feed id, its
 * unread flag, its update time and the whole Feed serialized. "feed_table" itself also holds the
 * "dummy" row that marks a stored app state (see addDumyRecord).
 */
public class FeedTable implements BaseColumns {
	protected static String TABLE_FEED = "feed_table";
	public static final String COLUMN_FEED_ID = "feed_id";
	public static final String COLUMN_IS_UNREAD = "is_unread";
	public static final String COLUMN_UPDATED_AT = "updated_at";
	public static final String COLUMN_FEED_DATA = "feed_data";

	public static final String[] FEED_TABLES = { "feed_table", "primary_feed_table", "secondary_feed_table", "my_feed_table",
			"unread_feed_table", "watched_feed_table", "mention_feed_table", "company_news_feed_table", "feed_notification_table" };

	public static String createTableSql(String table) {
		return "CREATE TABLE " + table + " (" + _ID + " INTEGER PRIMARY KEY, " + COLUMN_FEED_ID + " TEXT," + COLUMN_IS_UNREAD + " TEXT,"
				+ COLUMN_UPDATED_AT + " TEXT," + COLUMN_FEED_DATA + " BLOB);";
	}

	/**
	 * Returns the row id, or -1 when the feed could not be serialized.
	 */
	protected static long addRecord(SQLiteDatabase database, Feed feed, String table) {
		byte[] data;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(feed);
			oos.close();
			data = bos.toByteArray();
		} catch (Exception e) {
			Log.d("FeedTable", "addRecord() : feed not stored " + e);
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_FEED_ID, feed.feedId != null ? feed.feedId : feed.id);
		values.put(COLUMN_IS_UNREAD, "false");
		values.put(COLUMN_UPDATED_AT, feed.updatedAt);
		values.put(COLUMN_FEED_DATA, data);
		return database.insert(table, null, values);
	}

	/**
	 * Empties the table; with clearAll the shared "feed_table" (and with it the dummy row) too.
	 */
	protected static void deleteFeeds(SQLiteDatabase database, String table, boolean clearAll) {
		database.execSQL("DELETE FROM " + table);
		if (clearAll && !TABLE_FEED.equals(table))
			database.execSQL("DELETE FROM " + TABLE_FEED);
	}

	public static void deleteFeeds(SQLiteDatabase database, boolean clearAll) {
		deleteFeeds(database, TABLE_FEED, clearAll);
	}

	protected static Cursor getRecord(SQLiteDatabase database, long id, String table) {
		return database.query(table, null, _ID + "=?", new String[] { String.valueOf(id) }, null, null, null);
	}

	protected static void updateAllUnreadFlag(SQLiteDatabase database, String status, String table) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_UNREAD, status);
		database.update(table, values, null, null);
	}

	protected static void updateUnreadFlag(SQLiteDatabase database, String feedId, String status, String table) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_UNREAD, status);
		database.update(table, values, COLUMN_FEED_ID + "=?", new String[] { feedId });
	}

	/**
	 * Reads the feeds of the table, oldest row first, into the FeedsCache list that the table
	 * stands for.
	 */
	protected static void loadToCache(SQLiteDatabase database, String table) {
		Cursor c = database.query(table, null, COLUMN_FEED_DATA + " IS NOT NULL", null, null, null, _ID);
		if (c == null)
			return;
		try {
			while (c.moveToNext()) {
				Feed feed;
				try {
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(c.getColumnIndex(COLUMN_FEED_DATA))));
					feed = (Feed) ois.readObject();
					ois.close();
				} catch (Exception e) {
					Log.d("FeedTable", "loadToCache() : feed not read " + e);
					continue;
				}
				addToCache(feed, table);
			}
		} finally {
			c.close();
		}
	}

	private static void addToCache(Feed feed, String table) {
		FeedsCache cache = FeedsCache.getInstance();
		switch (table) {
			case "unread_feed_table":
				cache.addwhatsNewFeed(feed);
				break;
			case "watched_feed_table":
				WatchedFeedTable.addFeedToFeedsCache(feed);
				break;
			case "mention_feed_table":
				cache.addMentionFeed(feed);
				break;
			case "company_news_feed_table":
				cache.addCompanyNewsFeed(feed);
				break;
			case "feed_notification_table":
				cache.addNotificationFeed(feed);
				break;
			default:
				cache.addFeed(feed);
				break;
		}
	}

	public static void loadToCache(SQLiteDatabase database) {
		loadToCache(database, TABLE_FEED);
	}

	/**
	 * Marks that the app state was stored: PushService finds this row after a restart.
	 */
	public static long addDumyRecord(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FEED_ID, "dummy");
		return database.insert(TABLE_FEED, null, values);
	}

	public static boolean isDummyRecordAvailable(SQLiteDatabase database, String feedId) {
		Cursor c = database.query(TABLE_FEED, new String[] { COLUMN_FEED_ID }, COLUMN_FEED_ID + "=?", new String[] { feedId }, null, null, null);
		if (c == null)
			return false;
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}
}
