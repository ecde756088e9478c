/*
 * Stores widget reminders as rows of text columns named in COLUMNS. The order of COLUMNS ties the
 * three methods together: createTableSql builds the schema from it, addRecord pairs each name with
 * the Reminder field at the same index, and loadToCache reads columns by position and passes them
 * to the Reminder constructor in that order. Adding or moving a column needs all three changed
 * together.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Reminder;

/**
 * The reminders shown by the reminder widget (Cache.reminderArrayList).
 */
public class ReminderWidgetTable implements BaseColumns {
	public static final String TABLE_REMINDER = "reminder_widget_table";
	static final String[] COLUMNS = { "reminder_id", "reminder_color", "reminder_source", "reminder_link", "source_text", "short_note",
			"source_id", "reminder_icon", "reminder_date", "start_time", "end_time", "day_of_month", "source_feed_id",
			"reminder_actual_source" };

	public static String createTableSql() {
		// Every column is TEXT, including dates and times.
		StringBuilder sb = new StringBuilder("CREATE TABLE " + TABLE_REMINDER + " (" + _ID + " INTEGER PRIMARY KEY");
		for (String column : COLUMNS)
			sb.append(", ").append(column).append(" TEXT");
		return sb.append(");").toString();
	}

	public static long addRecord(SQLiteDatabase db, Reminder r) {
		String[] values = { r.reminder_id, r.reminder_color, r.reminder_source, r.reminder_link, r.source_text, r.short_note, r.source_id,
				r.reminder_icon, r.reminder_date, r.start_time, r.end_time, r.day_of_month, r.source_feed_id, r.reminder_actual_source };
		ContentValues cv = new ContentValues();
		// values must match COLUMNS in length and order; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < COLUMNS.length; i++)
			cv.put(COLUMNS[i], values[i]);
		return db.insert(TABLE_REMINDER, null, cv);
	}

	public static void deleteReminderNotifications(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + TABLE_REMINDER);
	}

	public static void loadToCache(SQLiteDatabase db) {
		// The projection is COLUMNS, so index 0 is reminder_id and index 13 is
		// reminder_actual_source; rows come in insertion order.
		Cursor c = db.query(TABLE_REMINDER, COLUMNS, null, null, null, null, _ID);
		if (c == null)
			return;
		try {
			while (c.moveToNext()) {
				// Appends to whatever the list already holds; it is not cleared here, so a second
				// load adds every reminder again.
				Cache.reminderArrayList.add(new Reminder(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11),
						c.getString(12), c.getString(13)));
			}
		} finally {
			c.close();
		}
	}
}
