/*
 * Stores the phone numbers of a user in user_phone_table, each row holding felix_id, the number
 * and its type. addPhoneList saves a whole list through addRecord. loadUserPhoneList rebuilds
 * Phone objects for one felix_id. deleteAllPhoneEntries empties the table for every user.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Phone;

import java.util.Vector;

public class UserPhoneTable implements BaseColumns {
	public static final String TABLE_PHONE = "user_phone_table";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_PHONE_NUMBER = "phone_number";
	public static final String COLUMN_PHONE_TYPE = "phone_type";

	public static void addPhoneList(SQLiteDatabase db, String felixId, Vector<Phone> phones) {
		// One insert runs per Phone, in index order. Results are dropped, so a rejected row does
		// not stop the rest.
		for (int index = 0; index < phones.size(); index++) {
			addRecord(db, felixId, phones.get(index).phoneNumber, phones.get(index).phoneType);
		}
	}

	public static long addRecord(SQLiteDatabase database, String felixId, String phoneNumber, String phoneType) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FELIX_ID, felixId);
		values.put(COLUMN_PHONE_NUMBER, phoneNumber);
		values.put(COLUMN_PHONE_TYPE, phoneType);
		// Returns the new row id, or -1 if SQLite refuses the insert.
		return database.insert(TABLE_PHONE, null, values);
	}

	public static void deleteAllPhoneEntries(SQLiteDatabase db) {
		Log.d("UserPhoneTable", "deleteAllPhoneEntries() - begin");
		db.execSQL("DELETE FROM " + TABLE_PHONE);
	}

	public static Vector<Phone> loadUserPhoneList(SQLiteDatabase database, String felixId) {
		Vector<Phone> phoneVector = new Vector<Phone>();

		// sqlEscapeString yields a single-quoted literal with inner quotes doubled, for example
		// 12'3 becomes '12''3'.
		String strFilter = "felix_id=" + DatabaseUtils.sqlEscapeString(felixId);
		Cursor phoneCursor = database.query(TABLE_PHONE, new String[] { COLUMN_PHONE_NUMBER, COLUMN_PHONE_TYPE, COLUMN_FELIX_ID }, strFilter, null, null, null, null, null);
		if (phoneCursor != null) {
			// Only a non-empty cursor is walked. Otherwise the fresh empty vector is returned.
			if (phoneCursor.getCount() > 0) {
				phoneCursor.moveToFirst();
				do {
					phoneVector.add(new Phone(phoneCursor.getString(phoneCursor.getColumnIndex(COLUMN_PHONE_NUMBER)),
					                          phoneCursor.getString(phoneCursor.getColumnIndex(COLUMN_PHONE_TYPE))));
				} while (phoneCursor.moveToNext());
			}
			// The cursor is closed here, even when it had no rows.
			phoneCursor.close();
		}
		return phoneVector;
	}
}
