/*
 * Persists document metadata in a flat SQLite table and rebuilds Cache.docs and Cache.docHashMap
 * from it. addRecord writes one row per document. getAllRecords feeds loadToCache, which turns
 * each row into a Document, and deleteDocuments empties the table.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Document;

public class DocumentsTable implements BaseColumns {

    public static final String TABLE_DOCUMENTS = "documents_table";
    public static final String COLUMN_NAME = "name";
    /**
     * Named for size but mapped to the upload_access column. addRecord fills it from its
     * upload_access parameter, and loadToCache passes it on as a Document argument.
     */
    public static final String COLUMN_SIZE = "upload_access";
    public static final String COLUMN_UPLOADED_BY = "uploaded_by";

    public static final String COLUMN_DATE = "submission_date";

    public static final String COLUMN_DOCUMENT_ID = "document_id";

    public static final String COLUMN_CREATOR_ID = "creator_id";

    public static final String COLUMN_DOWNLOAD_URL = "download_url";
    public static final String COLUMN_PREVIEW_IMG_URL = "preview_img_url";
    public static final String COLUMN_FOLLOWERS = "followers";
    public static final String COLUMN_CONVERSATION_ID = "conversation_id";
    public static final String COLUMN_URL = "url";

    /**
     * Inserts exactly one row with every parameter stored as text. No existing row for the same
     * document_id is removed, so repeated calls store duplicates. Returns the new row id, or -1 on
     * failure.
     */
    public static long addRecord(SQLiteDatabase db, String name, String preview_img_url, String downloadUrl, String uploadedby, String upload_access, String followers, String creator_id, String submissionDate, String conversation_id, String document_id, String url) {

        ContentValues cv = new ContentValues();

        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_PREVIEW_IMG_URL, preview_img_url);
        cv.put(COLUMN_DOWNLOAD_URL, downloadUrl);

        cv.put(COLUMN_UPLOADED_BY, uploadedby);
        cv.put(COLUMN_FOLLOWERS, followers);
        cv.put(COLUMN_SIZE, upload_access);
        cv.put(COLUMN_CREATOR_ID, creator_id);
        cv.put(COLUMN_DATE, submissionDate);
        cv.put(COLUMN_DOCUMENT_ID, document_id);
        cv.put(COLUMN_CONVERSATION_ID, conversation_id);
        cv.put(COLUMN_URL, url);

        return db.insert(TABLE_DOCUMENTS, null, cv);
    }

    /**
     * Removes every row but leaves Cache.docs and Cache.docHashMap as they are.
     */
    public static void deleteDocuments(SQLiteDatabase db) {
        Log.d("DocumentsTable", "deleteColleagues() - begin");
        db.execSQL("DELETE FROM " + TABLE_DOCUMENTS);
    }

    public static Cursor getAllRecords(SQLiteDatabase db) {
        Cursor c = db.query(TABLE_DOCUMENTS, new String[] { COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_URL, COLUMN_UPLOADED_BY, COLUMN_FOLLOWERS, COLUMN_SIZE, COLUMN_CONVERSATION_ID, COLUMN_DATE, COLUMN_DOCUMENT_ID, COLUMN_CREATOR_ID, COLUMN_URL }, null, null, null, null, null, null);
        return c;
    }

    public static Cursor getRecord(SQLiteDatabase db, long id) {
        // The long id is concatenated into the selection, so only the row with that _ID is
        // returned. The caller owns the cursor and must close it.
        Cursor c = db.query(TABLE_DOCUMENTS, new String[] { COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL, COLUMN_DOCUMENT_ID, COLUMN_URL }, DocumentsTable._ID + "=" + id, null, null, null, null, null);
        return c;
    }

    public static void loadToCache(SQLiteDatabase db) {

        Cursor c = getAllRecords(db);
        if (c != null) {
            // Cache.docs is cleared only when the table has at least one row, so an empty table
            // leaves the previous in-memory list untouched.
            if (c.getCount() > 0 && c.moveToFirst()) {
                Cache.docs.clear();
                do {
                    Document docObj = new Document(c.getString(c.getColumnIndex(COLUMN_DOCUMENT_ID)), c.getString(c.getColumnIndex(COLUMN_NAME)), null, c.getString(c.getColumnIndex(COLUMN_DOWNLOAD_URL)), c.getString(c.getColumnIndex(COLUMN_PREVIEW_IMG_URL)), c.getString(c.getColumnIndex(COLUMN_DATE)), c.getString(c.getColumnIndex(COLUMN_SIZE)), c.getString(c.getColumnIndex(COLUMN_FOLLOWERS)), c.getString(c.getColumnIndex(COLUMN_CONVERSATION_ID)), c.getString(c.getColumnIndex(COLUMN_UPLOADED_BY)), c.getString(c.getColumnIndex(COLUMN_CREATOR_ID)), c.getString(c.getColumnIndex(COLUMN_URL)));

                    Cache.docs.add(docObj);
                    // docHashMap is not cleared here. A row whose id is already present replaces
                    // that entry, and keys with no matching row remain.
                    Cache.docHashMap.put(docObj.id, docObj);

                } while (c.moveToNext());
            }
            c.close();
        }
    }
}
