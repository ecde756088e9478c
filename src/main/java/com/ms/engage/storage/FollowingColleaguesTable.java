/*
 * Keeps the colleagues the user follows in a SQLite table, matched by felix id, and loads them
 * into MAColleaguesCache as EngageUser objects. All three addRecord overloads end in the one that
 * takes separate strings: one maps a short-keyed HashMap and one flattens an EngageUser.
 * hasDefaultPhoto is stored as the text "Y" or "N" and read back by comparing with "Y". Every
 * update method matches rows by felix id and changes either one column or, in
 * updateColleagueRecord, every stored field.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.HashMap;

public class FollowingColleaguesTable implements BaseColumns {
	public static final String TABLE_FLW_COLLEAGUES = "follow_colleagues_table";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_IMG_URL = "img_url";
	public static final String COLUMN_IMAGE = "image";

	public static final String COLUMN_EMAIL_ID = "email_id";

	public static final String COLUMN_SERVER_EMAIL_ID = "server_email_id";
	public static final String COLUMN_CONV_ID = "conv_id";
	public static final String COLUMN_HAS_DEFAULT_PHOTO = "has_default_photo";
	public static final String COLUMN_ACTIVE_AT = "active_at";
	public static final String COLUMN_CUSTOM_STATUS = "custom_status";

	/**
	 * Plain insert with no delete beforehand, so adding the same felix id twice leaves two rows;
	 * returns the row id, or -1 on failure.
	 */
	public static long addRecord(SQLiteDatabase db, String colleagueName, String imageUrl,
			String felixId, String conv_id, String emailId,String has_default_photo,String custom_status,long active_at, String server_email_id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, colleagueName);
		values.put(COLUMN_IMG_URL, imageUrl);
		values.put(COLUMN_FELIX_ID, felixId);
		values.put(COLUMN_CONV_ID, conv_id);
		values.put(COLUMN_EMAIL_ID, emailId);
		values.put(COLUMN_SERVER_EMAIL_ID, server_email_id);
		values.put(COLUMN_HAS_DEFAULT_PHOTO, has_default_photo);
		values.put(COLUMN_CUSTOM_STATUS, custom_status);
		values.put(COLUMN_ACTIVE_AT, active_at);
		return db.insert(TABLE_FLW_COLLEAGUES, null, values);
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has that felix id.
	 */
	public static int updateCustomStatus(SQLiteDatabase db, String felix_id, String custom_status) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CUSTOM_STATUS, custom_status);
		return db.update(TABLE_FLW_COLLEAGUES, values,
				COLUMN_FELIX_ID + "=?", new String[] { String.valueOf(felix_id) });
	}

	/**
	 * Map keys are used as they stand: ME gives the name, UU the image url, FD the felix id, OI
	 * the conversation id, and EI fills both email columns; the photo flag is fixed at "N", the
	 * custom status at "" and active_at at 0.
	 */
	public static long addRecord(SQLiteDatabase db, HashMap<String,String> hashMap) {
		return addRecord(db, hashMap.get("ME"), hashMap.get("UU"), hashMap.get("FD"),
				hashMap.get("OI"), hashMap.get("EI"), "N","",0,hashMap.get("EI"));
	}

	public static long addRecord(SQLiteDatabase db, EngageUser colleague) {
		String imge;
		// The column holds text, so the boolean is written as "Y" or "N" to match the "Y"
		// comparison in loadToCache.
		if(colleague.hasDefaultPhoto){
			imge="Y";
		}else{
			imge="N";
		}
		return addRecord(db, colleague.name, colleague.imageUrl, colleague.id,
				colleague.conversationId, colleague.emailId, imge,colleague.customStatus,colleague.activeAt, colleague.serverEmailId);
	}

	/**
	 * Leaves out conv_id and server_email_id, which loadToCache needs and so requests in its own
	 * query; the caller must close the cursor.
	 */
	public static Cursor getAllRecords(SQLiteDatabase db) {
		return db.query(TABLE_FLW_COLLEAGUES, new String[] { _ID, COLUMN_FELIX_ID, COLUMN_NAME,
				COLUMN_IMG_URL, COLUMN_IMAGE, COLUMN_EMAIL_ID, COLUMN_HAS_DEFAULT_PHOTO, COLUMN_CUSTOM_STATUS, COLUMN_ACTIVE_AT }, null, null, null, null, null);
	}

	public static void deleteColleagues(SQLiteDatabase db) {
		Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
		db.execSQL("DELETE FROM " + TABLE_FLW_COLLEAGUES);
	}
	
	public static void deleteRecord(SQLiteDatabase db, String felixId) {
		// The id is bound as an argument rather than concatenated, so its characters never alter
		// the statement.
		db.execSQL("DELETE FROM "+TABLE_FLW_COLLEAGUES+" WHERE "+COLUMN_FELIX_ID+"=?", new Object[] { felixId });
	}

	public static void loadToCache(SQLiteDatabase db) {
		Log.d("FollowingColleaguesTable", "loadToCache() - begin");

		Cursor cursor = db.query(TABLE_FLW_COLLEAGUES, new String[] { _ID, COLUMN_FELIX_ID,
				COLUMN_NAME, COLUMN_IMG_URL, COLUMN_IMAGE, COLUMN_CONV_ID, COLUMN_EMAIL_ID, COLUMN_HAS_DEFAULT_PHOTO, COLUMN_CUSTOM_STATUS, COLUMN_ACTIVE_AT, COLUMN_SERVER_EMAIL_ID}, null,
				null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				do {
					EngageUser callerFollowInfo = new EngageUser(cursor.getString(cursor.getColumnIndex(COLUMN_FELIX_ID)), cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
					callerFollowInfo.imageUrl = cursor.getString(cursor.getColumnIndex(COLUMN_IMG_URL));
					callerFollowInfo.conversationId  = cursor.getString(cursor.getColumnIndex(COLUMN_CONV_ID));
					callerFollowInfo.emailId = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL_ID));
					// Any stored value other than exactly "Y", including null or "N", gives false.
					callerFollowInfo.hasDefaultPhoto = "Y".equals(cursor.getString(cursor.getColumnIndex(COLUMN_HAS_DEFAULT_PHOTO)));
					// The color is not stored; each load takes the next value from
					// UiUtility.getNextColor, so a colleague's color can differ between loads.
					callerFollowInfo.bgColor = UiUtility.getNextColor();
					callerFollowInfo.serverEmailId = (cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_EMAIL_ID)));
					callerFollowInfo.customStatus =(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOM_STATUS)));
					// For a non-empty image url the flag is worked out again from the url,
					// replacing the stored value; the stored flag is used only when the url is
					// null or empty.
					if (callerFollowInfo.imageUrl != null && callerFollowInfo.imageUrl.length()>0){
						callerFollowInfo.hasDefaultPhoto = Utility.isDefaultPhoto(callerFollowInfo.imageUrl);

					}
					callerFollowInfo.activeAt = cursor.getLong(cursor.getColumnIndex(COLUMN_ACTIVE_AT));

					MAColleaguesCache.getInstance();
					// This method never clears the cache first; how a colleague already present is
					// handled depends on addColleague.
					MAColleaguesCache.addColleague(callerFollowInfo);

				} while (cursor.moveToNext());

			}
			cursor.close();
		}
	}
	
	/**
	 * Rewrites every stored column of the rows whose felix id equals colleague.id and returns how
	 * many changed; a result of 0 means no row exists, and nothing is inserted in that case.
	 */
	public static int updateColleagueRecord(SQLiteDatabase db, EngageUser colleague) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, colleague.name);
		values.put(COLUMN_IMG_URL, colleague.imageUrl);
		values.put(COLUMN_FELIX_ID, colleague.id);
		values.put(COLUMN_CONV_ID, colleague.conversationId);
		values.put(COLUMN_EMAIL_ID, colleague.emailId);
		values.put(COLUMN_SERVER_EMAIL_ID, colleague.serverEmailId);
		values.put(COLUMN_HAS_DEFAULT_PHOTO, colleague.hasDefaultPhoto ? "Y" : "N");
		values.put(COLUMN_CUSTOM_STATUS, colleague.customStatus);
		values.put(COLUMN_ACTIVE_AT, colleague.activeAt);
		return db.update(TABLE_FLW_COLLEAGUES, values, COLUMN_FELIX_ID + "=?", new String[] { String.valueOf(colleague.id) });
	}

	/**
	 * Always writes "N"; loadToCache may still set the flag from the image url when one is stored.
	 */
	public static int updateConverstaionHasDefaultPhotoFlag(SQLiteDatabase db,String felix_id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_HAS_DEFAULT_PHOTO, "N");
		return db.update(TABLE_FLW_COLLEAGUES, values,
				COLUMN_FELIX_ID+"=?", new String[] { String.valueOf(felix_id) });
	}
	
	/**
	 * Changes only conv_id, leaving the other columns as they are.
	 */
	public static int updateConverstaionID(SQLiteDatabase db,String felix_id,String conv_id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CONV_ID, conv_id);
		return db.update(TABLE_FLW_COLLEAGUES, values,
				COLUMN_FELIX_ID+"=?", new String[] { String.valueOf(felix_id) });
	}
	
}
