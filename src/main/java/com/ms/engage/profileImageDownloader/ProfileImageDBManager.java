/*
 * Creates the SQLite database that keeps, for each downloaded profile image, its url and local
 * file path in one table named by ProfileImageDB. SQLiteOpenHelper calls onCreate on the first
 * open and onUpgrade when DATABASE_VERSION rises.
 */
package com.ms.engage.profileImageDownloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of downloaded profile images (url to local file path, ProfileImageDB).
 */
public class ProfileImageDBManager extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "profile_image_database";
	public static final int DATABASE_VERSION = 1;

	public ProfileImageDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + ProfileImageDB.TABLE_PROFILE_IMAGE_PATH + " (_id INTEGER PRIMARY KEY, "
				+ ProfileImageDB.COLUMN_URL + " TEXT, " + ProfileImageDB.COLUMN_PATH + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table with all its stored url-to-path rows, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + ProfileImageDB.TABLE_PROFILE_IMAGE_PATH);
		onCreate(db);
	}
}
