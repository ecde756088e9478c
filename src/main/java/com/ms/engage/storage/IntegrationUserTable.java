/*
 * Keeps integration users in a SQLite table and rebuilds Cache.integrationsUserList from it as a
 * map from user id to IntegrationUser. The user id is stored in the column named "label" and the
 * image url in "icon". Rows are added one at a time and removed either all at once or by user id.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.IntegrationUser;

import java.util.HashMap;

public class IntegrationUserTable implements BaseColumns {
	public static final String TABLE_INTEGRATION_USER = "integration_user_table";
	public static final String COLUMN_USER_NAME = "name";
	public static final String COLUMN_USER_ID = "label";
	public static final String COLUMN_USER_IMAGE_URL = "icon";

	public static final String TAG = "IntegrationTable";

	public static long addRecord(SQLiteDatabase db, String user_id, String user_name,
								 String image_url) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_NAME, user_name);
		values.put(COLUMN_USER_IMAGE_URL, image_url);
		values.put(COLUMN_USER_ID, user_id);

		// Passing COLUMN_USER_NAME as the null-column hack lets the insert go ahead even if values
		// were empty; returns the row id, or -1 on failure.
		return db.insert(TABLE_INTEGRATION_USER, COLUMN_USER_NAME, values);
	}
	
	public static void deleteRecord(SQLiteDatabase db) {
		db.execSQL("DELETE FROM "+ TABLE_INTEGRATION_USER);
	}
	
	public static void deleteRecord(SQLiteDatabase db, String userId) {
		db.execSQL("DELETE FROM "+TABLE_INTEGRATION_USER+" WHERE "+COLUMN_USER_ID+"=?", new Object[] { userId });
	}

	public static Cursor getRecord(SQLiteDatabase db) {
		return db.query(TABLE_INTEGRATION_USER, new String[] { COLUMN_USER_NAME, COLUMN_USER_ID, COLUMN_USER_IMAGE_URL}, null, null, null, null, null, null);
	}

	public static void loadUserToCache(SQLiteDatabase db) {
		IntegrationUser user;
		// Filling a new map and assigning it at the end swaps the shared list in one step instead
		// of changing it entry by entry.
		HashMap<String, IntegrationUser> tempIntegrationList = new HashMap<>();
		Cursor cursor = IntegrationUserTable.getRecord(db);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String name = cursor.getString(cursor.getColumnIndex(COLUMN_USER_NAME));
					String user_id = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
					String image_url = cursor.getString(
							cursor.getColumnIndex(COLUMN_USER_IMAGE_URL));
					user = new IntegrationUser();
					user.imageUrl = image_url;
					user.name = name;
					user.id = user_id;
					// When two rows share a user id, the later row replaces the earlier one in the
					// map.
					tempIntegrationList.put(user_id, user);
				} while (cursor.moveToNext());
			}
			// Assigned even when the cursor has no rows, so an empty table leaves an empty map in
			// Cache; only a null cursor keeps the old list.
			Cache.integrationsUserList = tempIntegrationList;
			cursor.close();
		}
	}
}
