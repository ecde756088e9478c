/*
 * Stores links between a document key and a colleague id in one SQLite table, and turns them back
 * into colleague objects from MAColleaguesCache. Rows are added one at a time, read back per
 * document by getRecord, or dropped all at once. When
 * DownloadedAdvancedDocumentsTable.addFollowers writes them, the document key is the
 * downloaded-document row id written as text.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.MAColleaguesCache;

import java.util.Vector;

public class DocFollowingTable implements BaseColumns {

    public static final String TABLE_DOC_FLW_COLLEAGUES = "doc_follow_colleagues_table";
    public static final String COLUMN_DOC_ID = "doc_id";
    public static final String COLUMN_FELIX_ID = "felix_id";
    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails. Duplicate pairs are not
     * checked, so the same link can be stored twice.
     */
    public static long addRecord(SQLiteDatabase db, String docID, String felixID) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DOC_ID, docID);
        cv.put(COLUMN_FELIX_ID, felixID);
        return db.insert(TABLE_DOC_FLW_COLLEAGUES, null, cv);
    }

    public static void deleteColleagues(SQLiteDatabase db) {
        Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
        db.execSQL("DELETE FROM " + TABLE_DOC_FLW_COLLEAGUES);
    }

    public static Cursor getAllRecords(SQLiteDatabase db) {
        Cursor c = db.query(TABLE_DOC_FLW_COLLEAGUES, new String[] { DocFollowingTable._ID, COLUMN_FELIX_ID, COLUMN_DOC_ID }, null, null, null, null, null);
        return c;
    }

    public static Vector getRecord(SQLiteDatabase db, String doc_id) {

        // The key is quoted with sqlEscapeString, so a value such as 7 becomes the literal '7',
        // which matches the text that addRecord stored.
        Cursor c = db.query(TABLE_DOC_FLW_COLLEAGUES, new String[] { DocFollowingTable._ID, COLUMN_FELIX_ID, COLUMN_DOC_ID }, COLUMN_DOC_ID + "=" + DatabaseUtils.sqlEscapeString(doc_id), null, null, null, null);

        Vector vec_docs = new Vector();

        if (c != null) {
            if (c.getCount() > 0) {
                for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()){

                    String felix_id = c.getString(c.getColumnIndex(COLUMN_FELIX_ID));
                    // Each stored colleague id is resolved through MAColleaguesCache, so the
                    // Vector holds whatever that cache returns for the id. With no matching rows
                    // the Vector is empty, never null.
                    MAColleaguesCache.getInstance();
                    vec_docs.add(MAColleaguesCache.getColleague(felix_id));
                }
            }
            c.close();
        }
        return vec_docs;
    }
}
