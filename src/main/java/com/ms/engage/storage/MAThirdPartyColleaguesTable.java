/*
 * Stores imported third-party contacts, one row per EngageUser, with its source in the type
 * column. addRecord only appends and checks for no existing row, and deleteColleaguesByType
 * removes every row of one type. Refreshing a source therefore needs its type deleted before its
 * contacts are added again, otherwise the same contact is stored twice.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.EngageUser;

/**
 * Contacts imported from Google or LinkedIn; COLUMN_USER_TYPE tells the two apart.
 */
public class MAThirdPartyColleaguesTable implements BaseColumns {
	public static final String THIRD_PARTY_TABLE_COLLEAGUES = "thirdparty_colleagues_table";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IMG_URL = "img_url";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_EMAIL_ID = "email_id";
	public static final String COLUMN_ABOUT_ME = "about_me";
	public static final String COLUMN_USER_TYPE = "type";

	public static final String CREATE_TABLE = "CREATE TABLE " + THIRD_PARTY_TABLE_COLLEAGUES + " (" + _ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_NAME + " TEXT," + COLUMN_IMG_URL + " TEXT," + COLUMN_FELIX_ID + " TEXT," + COLUMN_EMAIL_ID + " TEXT,"
			+ COLUMN_ABOUT_ME + " TEXT," + COLUMN_USER_TYPE + " TEXT);";

	public static long addRecord(SQLiteDatabase db, EngageUser user) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME, user.name);
		cv.put(COLUMN_IMG_URL, user.imageUrl);
		cv.put(COLUMN_FELIX_ID, user.id);
		cv.put(COLUMN_EMAIL_ID, user.emailId);
		cv.put(COLUMN_USER_TYPE, user.userType);
		cv.put(COLUMN_ABOUT_ME, user.aboutMe);
		// A null nullColumnHack is fine here because cv always holds six keys, even when their
		// values are null.
		return db.insert(THIRD_PARTY_TABLE_COLLEAGUES, null, cv);
	}

	public static void deleteColleaguesByType(SQLiteDatabase db, String type) {
		db.execSQL("DELETE FROM " + THIRD_PARTY_TABLE_COLLEAGUES + " WHERE " + COLUMN_USER_TYPE + "=?", new Object[] { type });
	}
}
