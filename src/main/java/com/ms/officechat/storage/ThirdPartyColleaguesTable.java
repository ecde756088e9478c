/*
 * Stores contacts from outside sources in thirdparty_colleagues_table, each tagged with a type
 * string, and loads them by type into MAColleaguesCache. loadToCache puts users of type "Google"
 * into googleContactsColleagueList and every other user into linkedinContactsColleagueList. It
 * also adds each user to the master colleague list. Deletion works per type, so one source's
 * contacts can be replaced without touching another's.
 */
package com.ms.officechat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.officechat.cache.ColleaguesCache;

public class ThirdPartyColleaguesTable implements BaseColumns {

	public static final String TAG = "ThirdPartyColleaguesTable";
	
	public static final String THIRD_PARTY_TABLE_COLLEAGUES = "thirdparty_colleagues_table";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IMG_URL = "img_url";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_EMAIL_ID = "email_id";
	public static final String COLUMN_ABOUT_ME = "about_me";
	public static final String COLUMN_USER_TYPE = "type";

	public static long addRecord(SQLiteDatabase db, EngageUser user) {

		ContentValues cv = new ContentValues();

		cv.put(COLUMN_NAME, user.name);
		cv.put(COLUMN_IMG_URL, user.imageUrl);
		// The user id is stored in felix_id and read back as the EngageUser id in loadToCache.
		cv.put(COLUMN_FELIX_ID, user.id);
		cv.put(COLUMN_EMAIL_ID, user.emailId);
		cv.put(COLUMN_USER_TYPE, user.userType);
		cv.put(COLUMN_ABOUT_ME, user.aboutMe);

		long insertedRow = db.insert(THIRD_PARTY_TABLE_COLLEAGUES, null, cv);
		return insertedRow;
	}
	
	public static void deleteColleaguesByType(SQLiteDatabase db, String type) {
		Log.d(TAG, "deleteColleaguesByType() - BEGIN");
		// Only rows whose type matches exactly are removed; other sources' contacts stay.
		db.execSQL("DELETE FROM " + THIRD_PARTY_TABLE_COLLEAGUES + " WHERE " + COLUMN_USER_TYPE
				+ "=?", new Object[] { type });
		Log.d(TAG, "deleteColleaguesByType() - END");
	}

	public static Cursor getAllRecords(SQLiteDatabase db, String type) {
		// _ID is selected but loadToCache never reads it. Rows come back in no defined order.
		return db.query(THIRD_PARTY_TABLE_COLLEAGUES, new String[] { _ID,
				COLUMN_FELIX_ID, COLUMN_NAME, COLUMN_IMG_URL, COLUMN_EMAIL_ID,
				COLUMN_USER_TYPE, COLUMN_ABOUT_ME }, COLUMN_USER_TYPE + "=?",
				new String[] { String.valueOf(type) }, null, null, null);
	}

	public static void loadToCache(SQLiteDatabase db, String type) {

		Log.d(TAG, "loadToCache() : BEGIN ");

		// load users to cache

		Cursor c = getAllRecords(db, type);
		// A null or empty cursor skips the loop; moveToFirst is needed because a cursor starts
		// before the first row.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				EngageUser user = new EngageUser(c.getString(c
						.getColumnIndex(COLUMN_FELIX_ID)), c.getString(c
						.getColumnIndex(COLUMN_NAME)));

				user.imageUrl = c.getString(c
						.getColumnIndex(COLUMN_IMG_URL));
				user.emailId = c.getString(c
						.getColumnIndex(COLUMN_EMAIL_ID));
				user.userType = c.getString(c
						.getColumnIndex(COLUMN_USER_TYPE));
				user.aboutMe = c.getString(c
						.getColumnIndex(COLUMN_ABOUT_ME));

				// The query returns only rows whose type equals the argument, so all users in one
				// call land in the same list, e.g. loadToCache(db, "Google") fills only the Google
				// list.
				if (user.userType.equals("Google")) {
					ColleaguesCache.getInstance();
					MAColleaguesCache.googleContactsColleagueList.add(user);
				} else {
					ColleaguesCache.getInstance();
					MAColleaguesCache.linkedinContactsColleagueList.add(user);
				}
				// Nothing here clears the lists first, so loading the same type twice appends each
				// user again to the type list.
				MAColleaguesCache.addColleaguetoMaster(user);
			} while (c.moveToNext());
		}
		// Closes the cursor whenever one was returned, including when it was empty.
		if (null != c && !c.isClosed()) {
			c.close();
		}

		Log.d(TAG,
				"loadToCache() : ColleaguesCache.googleContactsColleagueList.size() "
						+ MAColleaguesCache.googleContactsColleagueList.size());
		Log.d(TAG,
				"loadToCache() : ColleaguesCache.linkedinContactsColleagueList.size() "
						+ MAColleaguesCache.linkedinContactsColleagueList.size());
		Log.d(TAG, "loadToCache() : END ");
	}

}
