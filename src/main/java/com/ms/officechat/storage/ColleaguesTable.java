/*
 * Moves colleague records between the colleagues_table SQLite table and the in-memory colleague
 * cache. addRecord writes one EngageUser per row, and updateConverstaionID patches the
 * conversation id on rows matching a user id. loadToCache reads every row back through
 * getAllRecords, rebuilds each EngageUser, hands it to MAColleaguesCache, and sets the shared
 * Cache flag when the cache ends up non-empty. deleteColleagues empties the whole table.
 */
package com.ms.officechat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;

/**
 * Implements BaseColumns so the inherited _ID column name can be used in the query projection.
 */
public class ColleaguesTable implements BaseColumns {
    public static final String TAG                 = "ColleaguesTable";
    public static final String TABLE_COLLEAGUES    = "colleagues_table";
    public static final String COLUMN_NAME         = "name";
    public static final String COLUMN_IMAGE        = "image";
    public static final String COLUMN_IMG_URL      = "img_url";
    public static final String COLUMN_FELIX_ID     = "felix_id";
    public static final String COLUMN_EMAIL_ID     = "email_id";
    public static final String COLUMN_CONV_ID      = "conv_id";
    /**
     * Written from a Java boolean, which ContentValues stores in SQLite as 1 or 0; loadToCache
     * reads it back as an int.
     */
    public static final String COLUMN_IS_OON       = "out_of_network";

    /**
	 * Add the record into Colleagues table.
     */

    public static long addRecord(SQLiteDatabase db, EngageUser user) {
        ContentValues values = new ContentValues();
        values.put(ColleaguesTable.COLUMN_NAME, user.name);
        values.put(ColleaguesTable.COLUMN_IMG_URL, user.imageUrl);
        values.put(ColleaguesTable.COLUMN_FELIX_ID, user.id);
        values.put(ColleaguesTable.COLUMN_EMAIL_ID, user.emailId);
        values.put(ColleaguesTable.COLUMN_CONV_ID, user.conversationId);
        // ContentValues stores the boolean as 1 for true and 0 for false, which is why loadToCache
        // compares this column with 0.
        values.put(ColleaguesTable.COLUMN_IS_OON, user.isOutOfNetwork);

        // Returns the new row id, or -1 if the insert fails. All six keys are always put, even
        // with null values, so values is never empty.
        return db.insert(TABLE_COLLEAGUES, null, values);
    }

    /**
     * Sets conv_id on every row whose felix_id equals felixID and returns the number of rows
     * changed. The result is 0 when no colleague row has that id, and more than one if the same id
     * was inserted twice.
     */
    public static int updateConverstaionID(SQLiteDatabase db, String felixID, String convID) {

        ContentValues value = new ContentValues();
        value.put(COLUMN_CONV_ID, convID);

        String whereClause = COLUMN_FELIX_ID + "=?";

        return db.update(TABLE_COLLEAGUES, value, whereClause, new String[] { felixID });

    }

    /**
     * Returns every row with no filter or ordering; the caller owns the cursor and must close it,
     * as loadToCache does.
     */
    public static Cursor getAllRecords(SQLiteDatabase db) {
        return db.query(TABLE_COLLEAGUES, new String[] { _ID, COLUMN_FELIX_ID, COLUMN_NAME, COLUMN_IMG_URL, COLUMN_EMAIL_ID, COLUMN_CONV_ID, COLUMN_IS_OON },
                null, null, null, null, null);
    }

    /**
     * Removes every row with a raw statement, so unlike update the caller gets no count back.
     */
    public static void deleteColleagues(SQLiteDatabase db) {
        Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
        db.execSQL("DELETE FROM " + TABLE_COLLEAGUES);
    }

    /**
     * Does not reset MAColleaguesCache before adding, so anything it already holds stays there.
     */
    public static void loadToCache(SQLiteDatabase db)
    {
        Log.d(TAG, "loadToCache() : BEGIN ");
        Cursor cursor = getAllRecords(db);

        // The count check guards the do-while, which reads the first row before testing for more;
        // an empty table skips straight to closing the cursor.
        if(cursor != null && cursor.getCount()>0)
        {
            cursor.moveToFirst();
            do {
                EngageUser chatColleague = new EngageUser(cursor.getString(cursor.getColumnIndex(ColleaguesTable.COLUMN_FELIX_ID)), cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                chatColleague.imageUrl = cursor.getString(cursor.getColumnIndex(ColleaguesTable.COLUMN_IMG_URL));
                chatColleague.emailId = cursor.getString(cursor.getColumnIndex(ColleaguesTable.COLUMN_EMAIL_ID));
                chatColleague.conversationId = cursor.getString(cursor.getColumnIndex(ColleaguesTable.COLUMN_CONV_ID));
                // A stored 1 becomes true; 0 or a NULL value, which getInt returns as 0, becomes
                // false.
                chatColleague.isOutOfNetwork = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_OON)) != 0;
                // userType is not stored in the table, so each restored colleague gets an empty
                // string.
                chatColleague.userType = "";
                MAColleaguesCache.addColleague(chatColleague);
            } while (cursor.moveToNext());
        }

        if(cursor != null && !cursor.isClosed())
            cursor.close();

        // The flag is only ever set here, never cleared. An empty cache leaves
        // Cache.colleaguesCached at whatever value it already had.
        if(MAColleaguesCache.colleaguesList.size() > 0)
            Cache.colleaguesCached = true;

        Log.d(TAG, "loadToCache() : ColleaguesCache.colleaguesList.size() "+MAColleaguesCache.colleaguesList.size());
        Log.d(TAG, "loadToCache() : END ");
    }
}
