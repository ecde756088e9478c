/*
 * Writes and reads a user's postal addresses in user_address_table, keyed by the felix_id column.
 * A Vector of Address objects is stored as one inserted row per entry. Reading builds a new Vector
 * in cursor order with each row's address text and type. The only delete clears the table for all
 * users at once.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Address;

import java.util.Vector;

public class UserAddressTable implements BaseColumns {
	public static final String TABLE_ADDRESS= "user_address_table";
	public static final String COLUMN_FELIX_ID= "felix_id";
	public static final String COLUMN_ADDRESS= "address";
	public static final String COLUMN_ADDRESS_TYPE= "address_type";

	public static void addAddressList(SQLiteDatabase db,String felixId,Vector<Address> addresses){
		// Each entry is inserted on its own, so the rows keep the vector's order. The row ids
		// returned by addRecord are discarded, and an empty vector writes nothing.
		for(int index=0;index<addresses.size();index++){
			addRecord(db, felixId,addresses.get(index).address,addresses.get(index).addressType);
		}
	}
	
	public static long addRecord(SQLiteDatabase db, String felixId,String address,String addressType) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FELIX_ID, felixId);
		values.put(COLUMN_ADDRESS, address);
		values.put(COLUMN_ADDRESS_TYPE, addressType);
		// SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the row.
		return db.insert(TABLE_ADDRESS, null, values);
	}
	
	public static void deleteAllAddresses(SQLiteDatabase db) {
		Log.d("AddressTable", "deleteAllLikes() - begin");
		db.execSQL("DELETE FROM " + TABLE_ADDRESS);
	}
	
	public static Vector<Address> loadUserAddress(SQLiteDatabase database, String felixId) {
		Vector<Address> addressesVector = new Vector<Address>();
		// sqlEscapeString quotes the id and doubles any inner single quote, so ab'c becomes
		// 'ab''c' and is matched as a literal value.
		String strFilter = "felix_id=" + DatabaseUtils.sqlEscapeString(felixId);			
		Cursor addressCursor = database.query(TABLE_ADDRESS, new String[] {COLUMN_ADDRESS, COLUMN_ADDRESS_TYPE, COLUMN_FELIX_ID}, strFilter, null, null, null, null, null);
		if(addressCursor != null) {
			// A query with no matching rows skips the loop, so the caller gets an empty vector,
			// not null.
			if( addressCursor.getCount() > 0){
				addressCursor.moveToFirst();
				do{
					addressesVector.add(new Address(addressCursor.getString(addressCursor.getColumnIndex(COLUMN_ADDRESS)),
							                   addressCursor.getString(addressCursor.getColumnIndex(COLUMN_ADDRESS_TYPE)))); 
				}while(addressCursor.moveToNext());
			}
			addressCursor.close();
		}
		return addressesVector;
	}
	
}
