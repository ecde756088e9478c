/*
 * Records which users liked which feed item, one row per felix id and feed id pair, and reads back
 * the likers of one feed as a list of FeedLike objects.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.FeedLike;

import java.util.ArrayList;

public class LikeTable implements BaseColumns {
	public static final String TABLE_LIKE = "like_table";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_FEED_ID = "feed_id";

	public static long addRecord(SQLiteDatabase db, FeedLike feedLike, long feedId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FELIX_ID, feedLike.felixId);
		values.put(COLUMN_FEED_ID, feedId);
		// There is no check for an existing like, so adding the same pair twice stores two rows
		// and loadFeedLikeList returns that user twice.
		return db.insert(TABLE_LIKE, null, values);
	}

	public static void deleteAllLikes(SQLiteDatabase db) {
		Log.d("LikeTable", "deleteAllLikes() - begin");
		db.execSQL("DELETE FROM " + TABLE_LIKE);
	}
	
	public static ArrayList<FeedLike> loadFeedLikeList(SQLiteDatabase db, long feedId) {
		ArrayList<FeedLike> likedBy = new ArrayList<FeedLike>();
		Cursor cursor = db.query(TABLE_LIKE, new String[] { COLUMN_FEED_ID, COLUMN_FELIX_ID },
				COLUMN_FEED_ID + "=" + feedId, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					FeedLike like = new FeedLike(cursor.getString(cursor.getColumnIndex(COLUMN_FELIX_ID)));
					likedBy.add(like);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		// Returns an empty list, never null, when the feed has no likes or the query returns no
		// cursor.
		return likedBy;
	}
}
