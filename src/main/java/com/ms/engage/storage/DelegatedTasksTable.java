package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Tasks the user delegated; only emptied here (at logout / when the cache is cleared).
 */
public class DelegatedTasksTable implements BaseColumns {
	public static final String TABLE_NAME = "delegated_tasks_table";
	public static final String COLUMN_ID = "item_id";
	public static final String COLUMN_DATA = "data";

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY, " + COLUMN_ID + " TEXT,"
			+ COLUMN_DATA + " TEXT);";

	public static void deleteRecord(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + TABLE_NAME);
	}
}
