/*
 * Static helpers over a table that maps an image url to its saved file path. addRecord replaces
 * the row for a url, deleteProfileImageDB empties the table, and loadToCache reads every row into
 * a url-to-path Hashtable.
 */
package com.ms.engage.profileImageDownloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class ProfileImageDB implements BaseColumns {
	public final static String TABLE_PROFILE_IMAGE_PATH="profile_image_path_table";
	
	public final static String COLUMN_URL="image_url";
	public final static String COLUMN_PATH="image_path";
		
	public static long addRecord(SQLiteDatabase db,String url,String path){
		
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_URL , url);
		values.put(COLUMN_PATH , path);
		
		// Deleting first keeps one row per url for records written here. sqlEscapeString quotes
		// the url before it goes into the statement.
		db.execSQL("DELETE FROM "+TABLE_PROFILE_IMAGE_PATH+ " WHERE "+COLUMN_URL+"="+DatabaseUtils.sqlEscapeString(url));
		
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		long id = db.insert(TABLE_PROFILE_IMAGE_PATH, null, values);
		return id;
	}
	
	public static void deleteProfileImageDB(SQLiteDatabase db)
	{
		db.execSQL("DELETE FROM "+TABLE_PROFILE_IMAGE_PATH);
	}
	
	public static Hashtable loadToCache(SQLiteDatabase db,Context mContext){
		
		Cursor c =db.query(TABLE_PROFILE_IMAGE_PATH, new String[] {COLUMN_URL,COLUMN_PATH},
				null, null, null, null, null);
		Hashtable map=new Hashtable();
		
		if(c!=null){
			if(c.getCount()>0)
			{
				c.moveToFirst();
				do{
					int urlIndex=c.getColumnIndex(COLUMN_URL);
					int pathIndex=c.getColumnIndex(COLUMN_PATH);
					
					String url=c.getString(urlIndex);
					String path=c.getString(pathIndex);
					
					// Later rows for the same url overwrite earlier ones, and a null url or path
					// makes Hashtable.put throw NullPointerException.
					map.put(url, path);

				}while(c.moveToNext());
				
				
			}
		c.close();
		}
		
		return map;
	}

}
