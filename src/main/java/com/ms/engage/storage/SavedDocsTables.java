/*
 * Keeps offline documents as Java-serialized MFile blobs beside their id and downloaded version.
 * addFile serializes and inserts; getFileVersionNumber and updateFileVersionNumber read and patch
 * the version by document id, letting callers compare the stored version with a newer one.
 * loadToCache deserializes each row into DocsCache.downloadDocuments, skipping ids already there
 * and rows that fail to read.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Files saved for offline use (DocsCache.downloadDocuments): one row per document id, with the
 * version that was downloaded and the whole MFile serialized.
 */
public class SavedDocsTables implements BaseColumns {
	public static final String TABLE_SAVED_DOCS = "saved_docs_table";
	public static final String COLUMN_DOC_ID = "doc_id";
	public static final String COLUMN_VERSION_NUMBER = "version_number";
	public static final String COLUMN_DATA = "doc_data";

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_SAVED_DOCS + " (" + _ID + " INTEGER PRIMARY KEY, " + COLUMN_DOC_ID
			+ " TEXT," + COLUMN_VERSION_NUMBER + " TEXT," + COLUMN_DATA + " BLOB);";

	/**
	 * Returns the row id, or -1 when the file could not be stored.
	 */
	public static long addFile(MFile file, SQLiteDatabase db) {
		byte[] data;
		// A serialization failure, such as a non-serializable field, returns -1 before the
		// database is touched, the same value insert returns on error.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(file);
			// Closing flushes the stream's buffer; taking the bytes before it could leave data
			// out.
			oos.close();
			data = bos.toByteArray();
		} catch (Exception e) {
			Log.d("SavedDocsTables", "addFile() : not stored " + e);
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_DOC_ID, file.id);
		values.put(COLUMN_VERSION_NUMBER, file.versionNumber);
		values.put(COLUMN_DATA, data);
		// No delete first: adding one id twice stores two rows, and getFileVersionNumber then
		// reads whichever the query returns first.
		return db.insert(TABLE_SAVED_DOCS, null, values);
	}

	public static void deleteDownloadedDocument(SQLiteDatabase db, String docId) {
		db.delete(TABLE_SAVED_DOCS, COLUMN_DOC_ID + "=?", new String[] { docId });
	}

	/**
	 * The version stored for the document, or "" when it is not saved.
	 */
	public static String getFileVersionNumber(SQLiteDatabase db, String docId) {
		Cursor c = db.query(TABLE_SAVED_DOCS, new String[] { COLUMN_VERSION_NUMBER }, COLUMN_DOC_ID + "=?", new String[] { docId }, null, null, null);
		String version = "";
		if (c != null) {
			// A null version column also gives "".
			if (c.moveToFirst() && c.getString(0) != null)
				version = c.getString(0);
			c.close();
		}
		return version;
	}

	public static int updateFileVersionNumber(SQLiteDatabase db, String docId, String versionNumber) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_VERSION_NUMBER, versionNumber);
		return db.update(TABLE_SAVED_DOCS, values, COLUMN_DOC_ID + "=?", new String[] { docId });
	}

	public static void loadToCache(SQLiteDatabase db) {
		// Only the blob column is read, in insertion order.
		Cursor c = db.query(TABLE_SAVED_DOCS, new String[] { COLUMN_DATA }, null, null, null, null, _ID);
		if (c == null)
			return;
		try {
			while (c.moveToNext()) {
				// Each row has its own try, so one unreadable blob, for example after MFile
				// changes shape, is logged and skipped while the rest still load.
				try {
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
					MFile file = (MFile) ois.readObject();
					ois.close();
					// For duplicate ids the first one read, or one already in the cache, is kept.
					if (DocsCache.downloadDocuments.getElement(file.id) == null)
						DocsCache.downloadDocuments.add(file);
				} catch (Exception e) {
					Log.d("SavedDocsTables", "loadToCache() : not read " + e);
				}
			}
		} finally {
			c.close();
		}
	}
}
