/*
 * Stores attachment metadata in the SQLite table attachment_table, keyed by the feed id and
 * comment id it belongs to, with a per-row flag recording whether the file has been downloaded.
 * Rows are written by addRecord, read back into Attachment objects by loadAttachments, and looked
 * up or updated by their row _id. deleteAllCommentAttachments uses getRecordFromCommentId to find
 * a comment's rows and removes only those whose download flag is 0.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CacheIntentUtils;

import java.util.ArrayList;

/**
 * Attachment Table
 *
 */

public class AttachmentTable implements BaseColumns {

    public static final String TABLE_ATTACHMENT = "attachment_table";
    public static final String COLUMN_ID = "col_id";
    public static final String COLUMN_REPOSITORY_TYPE = "repositoryType";
    public static final String COLUMN_FEED_ID = "feed_id";
    public static final String COLUMN_COMMENT_ID = "comment_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_SHORT_URL = "short_url";
    public static final String COLUMN_IS_ATT_DOWNLOADED = "att_download_flag";

    /**
     * The name/size and short_url/download-flag column pairs are written through
     * CacheIntentUtils.putStringAndInt. Rows are only ever inserted, so adding the same attachment
     * twice stores two rows. Returns the new row id, or -1 if the insert fails.
     */
    public static long addRecord(SQLiteDatabase sqLiteDatabase, String feedID, long commentId, String id, String name, int size, String shortUrl, int isDownloaded,String repositoryType) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FEED_ID, feedID);
        contentValues.put(COLUMN_COMMENT_ID, commentId);
        contentValues.put(COLUMN_ID, id);
        CacheIntentUtils.putStringAndInt(contentValues,COLUMN_NAME, name, size, COLUMN_SIZE);
        CacheIntentUtils.putStringAndInt(contentValues,COLUMN_SHORT_URL, shortUrl, isDownloaded, COLUMN_IS_ATT_DOWNLOADED);
        contentValues.put(COLUMN_REPOSITORY_TYPE,repositoryType);

        return sqLiteDatabase.insert(TABLE_ATTACHMENT, null, contentValues);
    }

    /**
     * Copies the attachment's url into short_url and always starts the row as not downloaded (0).
     */
    public static long addRecord(SQLiteDatabase sqLiteDatabase, Attachment att, String feedId, long commentId) {

        return addRecord(sqLiteDatabase, feedId, commentId, att.id, att.name, att.size, att.url, 0 ,att.repositoryType);
    }

    /**
     * Looks up by the SQLite row _id, not by the attachment's own id held in col_id.
     */
    public static Cursor getRecord(SQLiteDatabase mDB, long uId) {
        String sqlTables = TABLE_ATTACHMENT;

        String[] sqlSelect = {"_id", COLUMN_FEED_ID, COLUMN_COMMENT_ID, COLUMN_ID, COLUMN_NAME, COLUMN_SIZE, COLUMN_SHORT_URL, COLUMN_REPOSITORY_TYPE};
        String WHERE = "_id=" + uId;
        return mDB.query(sqlTables, sqlSelect, WHERE, null, null, null, null, null);
    }

    /**
     * The feed id is bound as a parameter, while the numeric comment id is written into the clause
     * directly. Each matching row becomes an Attachment stamped with the current time, and an
     * empty list is returned when nothing matches.
     */
    public static ArrayList loadAttachments(SQLiteDatabase mDB, String feedId, long commentId) {

        ArrayList attachments = new ArrayList();

        String sqlTables = TABLE_ATTACHMENT;

        String[] sqlSelect = {"_id", COLUMN_FEED_ID, COLUMN_COMMENT_ID, COLUMN_ID, COLUMN_NAME, COLUMN_SIZE, COLUMN_SHORT_URL, COLUMN_REPOSITORY_TYPE};
        String WHERE = COLUMN_FEED_ID + "=? AND " + COLUMN_COMMENT_ID + "=" + commentId;
        String[] whereArgs = new String[]{feedId};
        Cursor c = mDB.query(sqlTables, sqlSelect, WHERE, whereArgs, null, null, null, null);
        if (c != null) {
            if(c.getCount() > 0)
            {
                c.moveToFirst();
                do {
                    Attachment att = new Attachment(
                            c.getString(c.getColumnIndex(COLUMN_ID)),
                            c.getString(c.getColumnIndex(COLUMN_FEED_ID)),
                            c.getString(c.getColumnIndex(COLUMN_COMMENT_ID)),
                            c.getString(c.getColumnIndex(COLUMN_NAME)),
                            c.getInt(c.getColumnIndex(COLUMN_SIZE)),
                            c.getString(c.getColumnIndex(COLUMN_SHORT_URL)), System.currentTimeMillis());
                    // The video and streaming URLs are not stored in this table, so they are set
                    // to empty strings instead of being left unset.
                    att.repositoryType = c.getString(c.getColumnIndex(COLUMN_REPOSITORY_TYPE));
                    att.videoURL = "";
                    att.mobileStreamingUrl = "";
                    attachments.add(att);
                }
                while (c.moveToNext());
            }
            c.close();
        }

        return attachments;
    }

    /**
     * Selects by row _id and leaves out comment_id and the download flag.
     */
    public static Cursor getFeedAttachmentDetails(SQLiteDatabase mDB, long attachment_Id)
    {
        String[] sqlSelect = {"_id", COLUMN_FEED_ID, COLUMN_NAME, COLUMN_SIZE, COLUMN_SHORT_URL, COLUMN_ID, COLUMN_REPOSITORY_TYPE};

        String whereClause = "_id=" +  attachment_Id;
        return mDB.query(TABLE_ATTACHMENT, sqlSelect, whereClause, null, null, null, null);
    }

    /**
     * Changes only the download flag of the row with this _id. It returns the number of rows
     * updated, which is 0 when the id is unknown.
     */
    public static int updateDownloadedAttFlag(SQLiteDatabase mDB, long attachmentID, int isDownloaded, String feed_id)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_IS_ATT_DOWNLOADED, isDownloaded);

        String whereClause = "_id" + "=" + attachmentID;
        return mDB.update(TABLE_ATTACHMENT, contentValues, whereClause, null);
    }

    /**
     * This is the only read that selects att_download_flag, and deleteAllCommentAttachments relies
     * on it to choose which rows to drop.
     */
    public static Cursor getRecordFromCommentId(SQLiteDatabase mDB, String commentID)
    {
        String sqlTables = TABLE_ATTACHMENT;

        String[] sqlSelect = {"_id", COLUMN_FEED_ID, COLUMN_COMMENT_ID, COLUMN_ID, COLUMN_NAME, COLUMN_SIZE, COLUMN_SHORT_URL, COLUMN_IS_ATT_DOWNLOADED, COLUMN_REPOSITORY_TYPE};
        String WHERE = COLUMN_COMMENT_ID + "=?";
        String[] whereArgs = new String[]{commentID};
        return mDB.query(sqlTables, sqlSelect, WHERE, whereArgs, null, null, null, null);
    }

    /**
     * Deletes one row at a time by _id while walking the comment's rows. Rows with a download flag
     * other than 0 are kept, so downloaded files keep their metadata.
     */
    public static void deleteAllCommentAttachments(SQLiteDatabase mDB,long feed_ID, String commentID)
    {
        Cursor c = getRecordFromCommentId(mDB , commentID);
        if(c != null && c.getCount() > 0)
        {
            if(c.moveToFirst())
            {
                do {
                    int isDownloaded = c.getInt(c.getColumnIndex(COLUMN_IS_ATT_DOWNLOADED));
                    if(isDownloaded == 0)
                    {
                        long id = c.getLong(c.getColumnIndex(_ID));
                        mDB.execSQL("DELETE FROM " + TABLE_ATTACHMENT + " WHERE " + _ID + " = " + id);
                    }
                }while(c.moveToNext());
            }
        }
        c.close();
    }
}
