/*
 * Records downloaded attachments, one row per attachment name and id, and loads them into
 * Cache.donwLoadAttachments. addRecord replaces any earlier row for the same attachment before
 * inserting, loadToCache rebuilds Attachment objects from every row, and deleteAttachments empties
 * the table.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;

public class DownloadedAttachmentTable implements BaseColumns  {

    public static final String TABLE_DOWNLOADED_ATTACHMENT = "downloaded_attachment_table";
    public static final String COLUMN_ATTACHMENT_ID = "attachment_id";
    public static final String COLUMN_FEED_ID = "feedID";
    public static final String COLUMN_COMMENT_ID = "commentID";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_SHORT_URL = "short_url";
    public static final String COLUMN_DOWNLOADED_AT = "downloaded_at";

    /**
     * Deletes any row with the same name and attachment id before inserting, so re-downloading
     * replaces the earlier entry. For example, saving a.pdf with id 5 twice leaves one row holding
     * the newer size and time. Both values are quoted with sqlEscapeString, and the method returns
     * the new row id or -1.
     */
    public static long addRecord(SQLiteDatabase db, String attachmentId, String feedId, String commentId, String attachmentName, int size, String shortUrl, long downloaded_at) {

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ATTACHMENT_ID, attachmentId);
        cv.put(COLUMN_FEED_ID, feedId);
        cv.put(COLUMN_COMMENT_ID, commentId);
        cv.put(COLUMN_NAME, attachmentName);
        cv.put(COLUMN_SIZE, size);
        cv.put(COLUMN_SHORT_URL, shortUrl);
        cv.put(COLUMN_DOWNLOADED_AT, downloaded_at);

        db.execSQL("DELETE FROM " + TABLE_DOWNLOADED_ATTACHMENT + " WHERE "+COLUMN_NAME+"="+ DatabaseUtils.sqlEscapeString(attachmentName)+" AND "+COLUMN_ATTACHMENT_ID+"="+DatabaseUtils.sqlEscapeString(attachmentId));
        return db.insert(TABLE_DOWNLOADED_ATTACHMENT, null, cv);
    }

    public static void deleteAttachments(SQLiteDatabase db) {
        Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
        db.execSQL("DELETE FROM " + TABLE_DOWNLOADED_ATTACHMENT);
    }

    public static Cursor getAllFeedAttachment(SQLiteDatabase db) {
        // Includes the feed and comment ids because loadToCache needs them. The caller closes the
        // cursor.
        Cursor c = db.query(TABLE_DOWNLOADED_ATTACHMENT, new String[]{BaseColumns._ID, COLUMN_ATTACHMENT_ID, COLUMN_NAME, COLUMN_SIZE, COLUMN_SHORT_URL, COLUMN_DOWNLOADED_AT, COLUMN_FEED_ID, COLUMN_COMMENT_ID}, null, null, null, null, null);
        return c;
    }

    public static Cursor getRecord(SQLiteDatabase db, long id) {
        // Unlike getAllFeedAttachment, this projection leaves out the feed and comment id columns.
        Cursor c = db.query(TABLE_DOWNLOADED_ATTACHMENT, new String[]{BaseColumns._ID, COLUMN_ATTACHMENT_ID, COLUMN_NAME, COLUMN_SIZE, COLUMN_SHORT_URL, COLUMN_DOWNLOADED_AT}, BaseColumns._ID+"="+id, null, null, null, null, null);
        return c;
    }

    public static void loadToCache(SQLiteDatabase db) {

        Cursor c = getAllFeedAttachment(db);
        if (c != null) {
            // Rows are appended to the cache list, which is not cleared here, so calling this
            // twice adds each attachment twice.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // size is read as an int and downloaded_at as a long, matching how addRecord
                    // stored them.
                    Attachment att = new Attachment(c.getString(c.getColumnIndex(COLUMN_ATTACHMENT_ID)), c.getString(c.getColumnIndex(COLUMN_FEED_ID)), c.getString(c.getColumnIndex(COLUMN_COMMENT_ID)), c.getString(c.getColumnIndex(COLUMN_NAME)), c.getInt(c.getColumnIndex(COLUMN_SIZE)), c.getString(c.getColumnIndex(COLUMN_SHORT_URL)), c.getLong(c.getColumnIndex(COLUMN_DOWNLOADED_AT)));
                    Cache.donwLoadAttachments.add(att);
                } while (c.moveToNext());
            }
            c.close();
        }
    }
}
