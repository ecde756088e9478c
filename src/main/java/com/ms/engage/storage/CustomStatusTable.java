/*
 * Stores custom status options as single-name rows. Rows are added one at a time, deleted by name
 * or all at once, and read back into Cache.customStatusOptions in _ID order.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;

/**
 * The user's list of custom status options, in the order they were saved.
 */
public class CustomStatusTable implements BaseColumns {
	public static final String TABLE_CUSTOM_STATUS = "custom_status_table";
	public static final String COLUMN_STATUS = "status";

	/**
	 * _ID is an INTEGER PRIMARY KEY, so new rows get rising ids, and sorting on it gives the order
	 * the rows were saved in.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_CUSTOM_STATUS + " (" + _ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_STATUS + " TEXT);";

	public static long addRecord(SQLiteDatabase db, CustomStatusModel status) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, status.name);
		return db.insert(TABLE_CUSTOM_STATUS, null, values);
	}

	public static void deleteRecord(SQLiteDatabase db, CustomStatusModel status) {
		// Removes every row with this name, so duplicate rows go together.
		db.delete(TABLE_CUSTOM_STATUS, COLUMN_STATUS + "=?", new String[] { status.name });
	}

	public static void deleteAllStatusEntries(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + TABLE_CUSTOM_STATUS);
	}

	/**
	 * Appends the stored options that are not listed yet to Cache.customStatusOptions.
	 */
	public static void loadStatusdbtoCache(SQLiteDatabase db) {
		Cursor c = db.query(TABLE_CUSTOM_STATUS, new String[] { COLUMN_STATUS }, null, null, null, null, _ID);
		if (c == null)
			return;
		try {
			while (c.moveToNext()) {
				CustomStatusModel model = new CustomStatusModel(c.getString(0));
				// A name already in the list, or repeated in the table, is added only once.
				if (!Cache.customStatusOptions.contains(model))
					Cache.customStatusOptions.add(model);
			}
		} finally {
			// The cursor is closed even when building a model throws.
			c.close();
		}
	}
}
