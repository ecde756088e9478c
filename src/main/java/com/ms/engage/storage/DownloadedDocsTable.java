/*
 * Persists the user's downloaded documents in a SQLite table and rebuilds Cache.downloadedDocs
 * from it. addRecord deletes any row with the same name and doc id before inserting, so saving a
 * document again replaces its row rather than adding a second one. loadToCache reads every row
 * through getAllDownloadedDocs and turns each into a Document carrying its local path. Cursors
 * returned by getRecord and getAllDownloadedDocs are left open for the caller to close.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Document;

public class DownloadedDocsTable implements BaseColumns {
	public static final String TABLE_DOWNLOADED_DOCUMENT = "downloaded_document_table";
	public static final String COLUMN_DOC_ID = "doc_id";
	public static final String COLUMN_NAME = "doc_name";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_DOWNLOADED_PATH = "downloaded_path";
	public static final String COLUMN_URL = "url";

	public static long addRecord(SQLiteDatabase db, String docId,
								 String docName, String downloadUrl, String downloadPath, String url) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DOC_ID, docId);
		values.put(COLUMN_NAME, docName);
		values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
		values.put(COLUMN_DOWNLOADED_PATH, downloadPath);
		values.put(COLUMN_URL, url);

		// sqlEscapeString wraps each value in quotes and doubles any quote inside it, so a name
		// such as O'Brien.pdf still forms a valid WHERE clause.
		db.execSQL("DELETE FROM "+TABLE_DOWNLOADED_DOCUMENT+ " WHERE "+COLUMN_NAME+"="+ DatabaseUtils.sqlEscapeString(docName) + " AND "+COLUMN_DOC_ID+"="+DatabaseUtils.sqlEscapeString(docId));

		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert(TABLE_DOWNLOADED_DOCUMENT, null, values);
	}

	public static Cursor getRecord(SQLiteDatabase db, long mId) {
		// Looks up by the table's own _ID row id, not by doc id; mId is a long, so concatenating
		// it adds only digits to the clause.
		return db.query(TABLE_DOWNLOADED_DOCUMENT, new String[] { _ID, COLUMN_DOC_ID, COLUMN_NAME,
				COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOADED_PATH }, _ID + "=" + mId, null, null, null, null, null);
	}

	public static Cursor getAllDownloadedDocs(SQLiteDatabase db) {
		return db.query(TABLE_DOWNLOADED_DOCUMENT, new String[] { COLUMN_DOC_ID, COLUMN_NAME, COLUMN_DOWNLOAD_URL,
				COLUMN_DOWNLOADED_PATH, COLUMN_URL }, null, null, null, null, null);
	}
	
	public static void deleteDownloadedDocs(SQLiteDatabase db) {
		Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
		db.execSQL("DELETE FROM " + TABLE_DOWNLOADED_DOCUMENT);
	}

	public static void loadToCache(SQLiteDatabase db) {
		Cursor cursor = getAllDownloadedDocs(db);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				// The cache is cleared only when at least one row exists, so an empty table leaves
				// any existing Cache.downloadedDocs entries in place.
				Cache.downloadedDocs.clear();

				do {
					// Only doc id, name, download url and url come from the row; every other
					// constructor argument is a fixed null, empty or "0" value.
					Document document = new Document(cursor.getString(cursor.getColumnIndex(COLUMN_DOC_ID)), cursor.getString(cursor.getColumnIndex(COLUMN_NAME)), null,
							cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_URL)),
							null, "", "0", "0", null, "", "", cursor.getString(cursor.getColumnIndex(COLUMN_URL)));

					// The local path is not a constructor argument, so it is set on the object
					// after construction.
					document.localStoragePath=cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOADED_PATH));
					Cache.addDownloadedDocument(document);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}
}
