/*
 * Persists the fax numbers of a user in user_fax_table, one row per number tagged with felix_id
 * and a fax type. Saving a list inserts each Fax separately. Loading rebuilds Fax objects from the
 * number and type columns in cursor order. Clearing removes all users' fax rows together.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Fax;

import java.util.Vector;

public class UserFaxTable implements BaseColumns {
	public static final String TABLE_FAX= "user_fax_table";
	public static final String COLUMN_FELIX_ID= "felix_id";
	public static final String COLUMN_FAX_NUMBER= "fax_number";
	public static final String COLUMN_FAX_TYPE= "fax_type";

	public static void addFaxList(SQLiteDatabase db,String felixId,Vector<Fax> fax){
		// Writes one row per Fax, in the vector's order. An empty vector leaves the table
		// untouched.
		for(int index=0;index<fax.size();index++){
			addRecord(db, felixId,fax.get(index).faxNumber,fax.get(index).faxType);
		}
	}
	
	/**
	 * The phoneNumber argument is stored in the fax_number column. The method returns the row id,
	 * or -1 on a failed insert.
	 */
	public static long addRecord(SQLiteDatabase database,String felixId,String phoneNumber, String faxType) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FELIX_ID, felixId);
		values.put(COLUMN_FAX_NUMBER, phoneNumber);
		values.put(COLUMN_FAX_TYPE,faxType);
		return database.insert(TABLE_FAX, null, values);
	}
	
	public static void deleteAllFaxEntries(SQLiteDatabase db) {
		Log.d("UserFaxTable", "deleteAllFaxEntries() - begin");
		db.execSQL("DELETE FROM " + TABLE_FAX);
	} 
	
	public static Vector<Fax> loadUserFax(SQLiteDatabase database, String felixId){
		Vector<Fax> faxVector = new Vector<Fax>();
		
		// Escaping turns the id into a quoted SQL literal, so a quote inside it cannot end the
		// string early.
		String strFilter = "felix_id=" + DatabaseUtils.sqlEscapeString(felixId);			
		Cursor faxVectorCursor = database.query(TABLE_FAX, new String[] {COLUMN_FAX_NUMBER, COLUMN_FAX_TYPE, COLUMN_FELIX_ID}, strFilter, null, null, null, null, null);	
		if(faxVectorCursor != null) {
			// Zero rows means nothing is added and the returned vector stays empty.
			if( faxVectorCursor.getCount() > 0){
				faxVectorCursor.moveToFirst();
				do{
					faxVector.add(new Fax(faxVectorCursor.getString(faxVectorCursor.getColumnIndex(COLUMN_FAX_NUMBER)),
							                              faxVectorCursor.getString(faxVectorCursor.getColumnIndex(COLUMN_FAX_TYPE)) )); 
				}while(faxVectorCursor.moveToNext());
			}
			// Closing releases the cursor before the list is returned.
			faxVectorCursor.close();
		}
		return faxVector;
	}

}
