/*
 * Stores message attachments per conversation in a SQLite table and turns them into MFile objects
 * shared through DocsCache.masterDocsList. Writes come in pairs: a method taking every column as a
 * parameter, and an MFile overload that flattens the file, turning isFolder, isFavourite and
 * isCommentEnabled into text by string concatenation. loadAttachments reads one conversation's
 * rows, reuses any MFile already in the master list and otherwise builds one, checks the downloads
 * folder for a complete local copy, and registers it. The delete methods narrow by conversation,
 * message time, attachment id or ack value.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.communication.LogUtils;

import java.io.File;
import java.util.HashMap;

public class MAAttachmentTable implements BaseColumns {
	public static final String TABLE_ATTACHMENT = "ma_attachment_table";
	public static final String COLUMN_CONVERSATION_ID = "conv_id";
	public static final String COLUMN_ATTACHMENT_ID= "att_id";
	public static final String COLUMN_ATTACHMENT_NAME = "att_name";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_PREVIEW_URL = "preview_url";
	public static final String COLUMN_MESSAGE_TIME = "message_time";
	public static final String COLUMN_ATTACHMENT_SIZE = "att_size";
	public static final String COLUMN_MESSAGE_SENDER = "message_sender";
	public static final String COLUMN_ATTACHMENT_TYPE = "att_type";
	public static final String COLUMN_FROM_USER_NAME = "from_user_name";
	public static final String COLUMN_ISFOLDER = "isfolder";
	public static final String COLUMN_ISFAV_STRING = "isfav_string";
	public static final String COLUMN_ISCOMMENT_ENABLED = "iscomment_enabled";
	public static final String COLUMN_ACK = "ack";

	public static final String TAG = "MAAttachmentTable";

	/**
	 * The row id from insert is not returned, so callers cannot tell whether a row was added.
	 */
	public static void addRecord(SQLiteDatabase db, String convId, String att_id,
								 String att_name, String downloadUrl, String previewUrl, String msgTime, String attSize,
								 String messageSender, String attType, String fromUserName, String isFolder, String ISFavString, String iscomment_enabled, int ack) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CONVERSATION_ID, convId);
		values.put(COLUMN_ATTACHMENT_ID, att_id);
		values.put(COLUMN_ATTACHMENT_NAME, att_name);
		values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
		values.put(COLUMN_PREVIEW_URL, previewUrl);
		values.put(COLUMN_MESSAGE_TIME, msgTime);
		values.put(COLUMN_ATTACHMENT_SIZE, attSize);
		values.put(COLUMN_MESSAGE_SENDER, messageSender);
		values.put(COLUMN_ATTACHMENT_TYPE, attType);
		values.put(COLUMN_FROM_USER_NAME, fromUserName);
		values.put(COLUMN_ISFOLDER, isFolder);
		values.put(COLUMN_ISFAV_STRING, ISFavString);
		values.put(COLUMN_ISCOMMENT_ENABLED, iscomment_enabled);
		values.put(COLUMN_ACK, ack);


		db.insert(TABLE_ATTACHMENT, null, values);
	}

	/**
	 * convId fills the conv_id column, while the parameter named conversationId is written to
	 * from_user_name.
	 */
	public static void addRecord(SQLiteDatabase db, String convId,
			MFile document, String msgTime, String messageSender, String conversationId, int ack) {
		// Concatenating with "" stores the booleans as the text "true" or "false", which
		// loadAttachments hands back to MFile as strings.
		addRecord(db, convId, document.id, document.name,
				document.documentUrl, document.docPreviewUrl, msgTime, document.size, messageSender, document.contentType, conversationId, document.isFolder + "", document.isFavourite + "", document.isCommentEnabled + "", ack);
	}
	
	/**
	 * Returns every attachment row of one conversation; the caller must close the cursor.
	 */
	public static Cursor getRecord(SQLiteDatabase db, String convId) {
		return db.query(TABLE_ATTACHMENT,
				new String[] { COLUMN_CONVERSATION_ID, COLUMN_ATTACHMENT_ID, COLUMN_ATTACHMENT_NAME, COLUMN_DOWNLOAD_URL, COLUMN_PREVIEW_URL,
								COLUMN_MESSAGE_TIME, COLUMN_ATTACHMENT_SIZE, COLUMN_MESSAGE_SENDER, COLUMN_ATTACHMENT_TYPE, COLUMN_FROM_USER_NAME, COLUMN_ISFOLDER
								, COLUMN_ISFAV_STRING, COLUMN_ISCOMMENT_ENABLED, COLUMN_ACK},
				COLUMN_CONVERSATION_ID + "=?", new String[] { String.valueOf(convId) }, null, null, null, null);
	}
	
	/**
	 * Matches by attachment id across all conversations, so the cursor can hold rows from more
	 * than one conversation.
	 */
	public static Cursor getAttachmentWithID(SQLiteDatabase db, String attachmentId) {
		return db.query(TABLE_ATTACHMENT, new String[] { COLUMN_CONVERSATION_ID, COLUMN_ATTACHMENT_ID,
				COLUMN_ATTACHMENT_NAME, COLUMN_DOWNLOAD_URL, COLUMN_PREVIEW_URL,
				COLUMN_MESSAGE_TIME, COLUMN_ATTACHMENT_SIZE, COLUMN_MESSAGE_SENDER, COLUMN_ATTACHMENT_TYPE, COLUMN_FROM_USER_NAME, COLUMN_ISFOLDER, COLUMN_ISFAV_STRING, COLUMN_ISCOMMENT_ENABLED, COLUMN_ACK},
				COLUMN_ATTACHMENT_ID + "=?", new String[] { String.valueOf(attachmentId) }, null, null, null, null);
	}
	
	public static HashMap<String, MFile> loadAttachments(SQLiteDatabase db, String convId, Context context) {
		MFile attachment;
		HashMap<String, MFile> tempAttachmentList = new HashMap<String, MFile>();
		Cursor cursor = getRecord(db, convId);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// The shared master list is checked first; when the id is already there, that
					// object is reused as it is, none of this row's columns are applied to it and
					// the local-file check is skipped.
					attachment = (MFile) DocsCache.masterDocsList.get(cursor.getString(cursor
                            .getColumnIndex(COLUMN_ATTACHMENT_ID)));
					if (attachment == null) {
						attachment = new MFile(cursor.getString(cursor
                                .getColumnIndex(COLUMN_ATTACHMENT_ID)),
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_ATTACHMENT_NAME)),
                                    "",
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_DOWNLOAD_URL)),
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_PREVIEW_URL)),
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_MESSAGE_TIME)),
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_ATTACHMENT_SIZE)),
                                    "",
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_MESSAGE_SENDER)),
                                    "","",
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_ATTACHMENT_TYPE)),
                                cursor.getString(cursor
                                        .getColumnIndex(COLUMN_FROM_USER_NAME)),
                                    "",
                                    "",
                                    "",
                                    "",
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_ISFOLDER)),
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_ISFAV_STRING)),
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_ISCOMMENT_ENABLED)),
									"","");
                        // A downloaded copy is looked for under the attachment's name in the
                        // directory given by the sdcard_docs_downloaded_path string resource.
                        File localFile = new File(context.getResources().getString(R.string.sdcard_docs_downloaded_path),
								attachment.name);
						try {
							// The size check runs only when the file exists and a size is stored;
							// a non-numeric size such as "1.2 MB" makes parseLong throw, which the
							// catch below absorbs, leaving the attachment not marked as
							// downloaded.
							if (!attachment.isFileDownloadingFromNotification && localFile.exists() && attachment.size != null) {
								long filesize = Long.parseLong(attachment.size);
								// With a stored size of "2048", a local file of 2048 bytes or more
								// is taken as complete and its path recorded, while a 1500-byte
								// file is treated as partial and deleted.
								if (localFile.length() >= filesize) {
									attachment.localStorageViewPath = localFile.getAbsolutePath();
									attachment.localStorageDownloadedPath = localFile.getAbsolutePath();
									attachment.isDownloaded = true;
								} else {
									localFile.delete();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Once registered, later loads from any conversation reuse this same
						// object through the lookup above.
						DocsCache.masterDocsList.put(attachment.id, attachment);
					}
					// Keyed by attachment id; the value is the same instance held in the master
					// list, so changes to it show in both.
					tempAttachmentList.put(cursor.getString(cursor
							.getColumnIndex(COLUMN_ATTACHMENT_ID)), attachment);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// Empty map when the conversation has no rows or the query returns no cursor.
		return tempAttachmentList;
	}
	
	/**
	 * The caller supplies the columns to change; only rows matching both the conversation and the
	 * attachment id are updated.
	 */
	public static void updateAttachmentVideoPreviewUrl(SQLiteDatabase db, String convId, String attId, ContentValues values) {
		db.update(TABLE_ATTACHMENT, values, COLUMN_CONVERSATION_ID + "=? AND " + COLUMN_ATTACHMENT_ID + "=?",
				new String[] { String.valueOf(convId), String.valueOf(attId) });
	}
	
	/**
	 * Matches rows by attachment id alone, so every row with that id in any conversation gets
	 * these values, conv_id included; att_id itself is not rewritten.
	 */
	public static void updateRecord(SQLiteDatabase db, String convId,
									String att_id, String att_name, String downloadUrl, String previewUrl, String msgTime, String attSize,
									String messageSender, String attType, String fromUserName, String isFolder, String ISFavString, String iscomment_enabled, int ack) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CONVERSATION_ID, convId);
		values.put(COLUMN_ATTACHMENT_NAME, att_name);
		values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
		values.put(COLUMN_PREVIEW_URL, previewUrl);
		values.put(COLUMN_MESSAGE_TIME, msgTime);
		values.put(COLUMN_ATTACHMENT_SIZE, attSize);
		values.put(COLUMN_MESSAGE_SENDER, messageSender);
		values.put(COLUMN_MESSAGE_SENDER, messageSender);
		values.put(COLUMN_ATTACHMENT_TYPE, attType);
		values.put(COLUMN_FROM_USER_NAME, fromUserName);
		values.put(COLUMN_ISFOLDER, isFolder);
		values.put(COLUMN_ISFAV_STRING, ISFavString);
		values.put(COLUMN_ISCOMMENT_ENABLED, iscomment_enabled);
		values.put(COLUMN_ACK, ack);
		db.update(TABLE_ATTACHMENT, values,
				COLUMN_ATTACHMENT_ID + "=?", new String[] { String.valueOf(att_id) });

	}

	public static void updateRecord(SQLiteDatabase db, String convId,
			MFile document, String msgTime, String messageSender,
			String conversationId, int ack) {
		updateRecord(db, convId, document.id, document.name,
				document.documentUrl, document.docPreviewUrl, msgTime, document.size, messageSender, document.contentType, conversationId, document.isFolder + "", document.isFavourite + "", document.isCommentEnabled + "", ack);
	}
	
	/**
	 * Deletes rows whose message_time equals the messageId argument within the conversation and
	 * logs how many rows were removed.
	 */
	public static void deleteAttachments(SQLiteDatabase db, String convId, String messageId) {
		int val = db.delete(TABLE_ATTACHMENT, COLUMN_CONVERSATION_ID + "=? AND " + COLUMN_MESSAGE_TIME + "=?",
				new String[] { String.valueOf(convId), String.valueOf(messageId) });
		LogUtils.logMessage("Attachment delete",val, "MAAttachmentTable");
	}
	
	public static void deleteAttachmentsBasedOnId(SQLiteDatabase db, String convId, String id) {
		String sql = "DELETE FROM "+TABLE_ATTACHMENT+" WHERE "+COLUMN_CONVERSATION_ID+"=?" + " AND "+COLUMN_ATTACHMENT_ID+"=?";
		db.execSQL(sql, new Object[] { convId, id });
	}
	
	public static void deleteAttachments(SQLiteDatabase db, String convId) {
		String sql = "DELETE FROM "+TABLE_ATTACHMENT+" WHERE "+COLUMN_CONVERSATION_ID+"=?";
		db.execSQL(sql, new Object[] { convId });
	}
	
	/**
	 * Within the conversation, rows whose ack is 4, 0 or 1 are kept and the rest deleted; a row
	 * with a null ack is also kept, because NULL NOT IN (...) is not true in SQL.
	 */
	public static void deleteAttachmentsWithoutFailedMessages(SQLiteDatabase db, String convId) {
		String sql = "DELETE FROM "+TABLE_ATTACHMENT+" WHERE "+COLUMN_CONVERSATION_ID+"=?" + " AND "+COLUMN_ACK+" NOT IN (4, 0, 1)";
		db.execSQL(sql, new Object[] { convId });
	}
	
	/**
	 * Removes the attachments of every conversation.
	 */
	public static void deleteAttachments(SQLiteDatabase db) {
		String sql = "DELETE FROM "+TABLE_ATTACHMENT;
		db.execSQL(sql);
	}
}
