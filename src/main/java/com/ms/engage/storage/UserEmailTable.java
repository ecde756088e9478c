/*
 * Keeps each user's email addresses in user_email_table, one row per address keyed by felix_id. A
 * list is saved through repeated single-row inserts and read back as EmailAddress objects built
 * from the id and type columns. One call wipes the rows for every user.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EmailAddress;

import java.util.Vector;

public class UserEmailTable implements BaseColumns {
	public static final String TABLE_PHONE= "user_email_table";
	public static final String COLUMN_FELIX_ID= "felix_id";
	public static final String COLUMN_EMAIL_ID= "email_id";
	public static final String COLUMN_EMAIL_TYPE= "email_type";

	public static void addEmailList(SQLiteDatabase db,String felixId,Vector<EmailAddress> email){
		// Loops in index order and inserts one row per EmailAddress. The per-row insert results
		// are not collected.
		for(int index=0;index<email.size();index++){
			addRecord(db, felixId,email.get(index).emailId,email.get(index).emailType);
		}
	}
	
	public static long addRecord(SQLiteDatabase database,String felixId,String emailId,String emailType) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FELIX_ID, felixId);
		values.put(COLUMN_EMAIL_ID, emailId);
		values.put(COLUMN_EMAIL_TYPE,emailType);
		// Gives back the inserted row id, or -1 if the insert fails.
		return database.insert(TABLE_PHONE, null, values);
	}
	
	public static void deleteAllEmailEntries(SQLiteDatabase db) {
		Log.d("UserEmailTable", "deleteAllEmailEntries() - begin");
		db.execSQL("DELETE FROM " + TABLE_PHONE);
	} 
	
	public static Vector<EmailAddress> loadUserEmailList(SQLiteDatabase database, String felixId) {
		Vector<EmailAddress> emailVector = new Vector<EmailAddress>();
		// The escaped, quoted id is joined into the WHERE text. For example, o'neil is matched as
		// 'o''neil'.
		String strFilter = "felix_id=" + DatabaseUtils.sqlEscapeString(felixId);			
		Cursor emailCursor = database.query(TABLE_PHONE, new String[] {COLUMN_EMAIL_ID, COLUMN_EMAIL_TYPE, COLUMN_FELIX_ID}, strFilter, null, null, null, null, null);	
		if(emailCursor != null) {
			// moveToFirst is only reached when rows exist, and the do-while then reads every row
			// exactly once.
			if( emailCursor.getCount() > 0){
				emailCursor.moveToFirst();
				do{
					emailVector.add(new EmailAddress(emailCursor.getString(emailCursor.getColumnIndex(COLUMN_EMAIL_ID)),
									                 emailCursor.getString(emailCursor.getColumnIndex(COLUMN_EMAIL_TYPE)))); 
				}while(emailCursor.moveToNext());
			}
			// The cursor is closed whether or not any rows were read.
			emailCursor.close();
		}
		return emailVector;
	}
	
}
