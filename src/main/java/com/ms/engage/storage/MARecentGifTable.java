/*
 * Keeps a recent list of GIF urls, each row holding an original and a small image url. The table
 * is capped at 48 rows by dropping the oldest row before an insert. Rows are read back newest
 * first by _ID and turned into GifUrl objects, which loadToCache returns to its caller.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.model.GifUrl;

import java.util.ArrayList;

public class MARecentGifTable implements BaseColumns {
    public static final String TAG = "MARecentGifTable";
    public static final String TABLE_RECENT_GIF = "recent_gif_table";
    public static final String COLUMN_IMAGE_SMALL_URL = "small_img_url";
    public static final String COLUMN_IMAGE_ORIGINAL_URL = "img_url";

    /**
     * Deletes the oldest row when 48 or more rows are stored, then inserts. For example, at 48
     * rows one is deleted and the insert brings the table back to 48. Returns the new row id, or 0
     * if the insert throws, because that exception is swallowed.
     */
    public static long addRecord(SQLiteDatabase db, String originalImgUrl, String smallImgUrl){
        long l = 0;
        Log.d(TAG,"addRecord() : BEGIN");
        Cursor cursor = null;
        int count = 0;
        try{
            cursor = db.query(TABLE_RECENT_GIF, new String[]{"count(*)"}, null, null, null, null, null, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            if(count >= 48){
                Log.d(TAG,"addRecord() size is more than 16: BEGIN");
                MARecentGifTable.deleteFirstRecord(db);
            }
        }finally {
            cursor.close();
        }


        ContentValues values = new ContentValues();
        values.put(COLUMN_IMAGE_ORIGINAL_URL,originalImgUrl);
        values.put(COLUMN_IMAGE_SMALL_URL, smallImgUrl);
        try
        {
            l = db.insertOrThrow(TABLE_RECENT_GIF, null, values);
            Log.d("row id inserted",""+l);
        } catch (Exception e)
        {
        }
        Log.d(TAG,"addRecord() : END");
        return l;
    }

    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_RECENT_GIF);
    }

    /**
     * The oldest entry is the one with the smallest rowid, which the subquery picks.
     */
    public static void deleteFirstRecord(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE");
        sql.append(" FROM ");
        sql.append(TABLE_RECENT_GIF);
        sql.append(" WHERE rowid =");
        sql.append("(SELECT rowid FROM " +TABLE_RECENT_GIF+ " ORDER BY ROWID ASC LIMIT 1 )");

        db.execSQL(sql.toString());
    }

    public static Cursor getRecord(SQLiteDatabase db) {
        return db.query(TABLE_RECENT_GIF, new String[]{COLUMN_IMAGE_ORIGINAL_URL,COLUMN_IMAGE_SMALL_URL}, null,
                null, null, null,
                _ID + " DESC", null);
    }

    /**
     * Builds GifUrl objects in newest-first order and returns them. Nothing is stored in
     * MATeamsCache; it is only read for a log line.
     */
    public static ArrayList loadToCache(SQLiteDatabase db) {
        ArrayList entries;
        entries = new ArrayList();
        Log.d(TAG, "loadToCache() : BEGIN ");
        Cursor c = getRecord(db);
        if (c != null) {
            Log.d(TAG, "loadToCache() : c.getCount() :: " + c.getCount());
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        String originalUrl = c.getString(c.getColumnIndex(COLUMN_IMAGE_ORIGINAL_URL));
                        String smallUrl = c.getString(c.getColumnIndex(COLUMN_IMAGE_SMALL_URL));
                        GifUrl teams = new GifUrl();
                        teams.smallUrl = smallUrl;
                        teams.originalUrl = originalUrl;
                        entries.add(teams);
                    } while (c.moveToNext());
                }
            }
            c.close();
        }
        MATeamsCache cache = MATeamsCache.getInstance();
        Log.d(TAG, "loadToCache() : " + TAG + cache.teamsList);
        Log.d(TAG, "loadToCache() : END ");
        return entries;
    }
}
