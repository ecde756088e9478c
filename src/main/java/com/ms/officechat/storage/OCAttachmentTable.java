/*
 * Stores one row per message attachment in attachment_table, keyed by conversation id and
 * attachment id, with every value kept as text. Rows are written through the wide addRecord or
 * through the MFile overload that flattens a file into it. Cursors are read back over the same
 * thirteen columns, by conversation or by attachment id. loadAttachments turns one conversation's
 * rows into MFile objects and shares them through DocsCache.masterDocsList, reusing an MFile
 * already cached for an id instead of building a new one. Deletion clears either the whole table
 * or one conversation's rows.
 */
package com.ms.officechat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;

import java.util.HashMap;

/**
 * BaseColumns supplies only the _ID constant; the _id primary key column itself is created by
 * OCDBManager.onCreate.
 */
public class OCAttachmentTable implements BaseColumns {
	/**
	 * Each name below must match the attachment_table CREATE statement in OCDBManager.onCreate;
	 * renaming one here without changing the schema breaks inserts and queries.
	 */
	public static final String TABLE_ATTACHMENT = "attachment_table";
	public static final String COLUMN_CONVERSATION_ID = "conv_id";
	public static final String COLUMN_ATTACHMENT_ID = "att_id";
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
	
	/**
	 * Insert a record in attachment table
	 * @param conversationId
	 */

	public static void addRecord(SQLiteDatabase db, String conversationId,
			String attachmentId, String name, String downloadUrl,
			String previewUrl, String messageTime, String attachmentSize,
			String messageSender, String attachmentType, String from_user_name,
			String isfolder, String isfav, String iscom_enabled) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_CONVERSATION_ID, conversationId);
		contentValues.put(COLUMN_ATTACHMENT_ID, attachmentId);
		contentValues.put(COLUMN_ATTACHMENT_NAME, name);
		contentValues.put(COLUMN_DOWNLOAD_URL, downloadUrl);
		contentValues.put(COLUMN_PREVIEW_URL, previewUrl);
		contentValues.put(COLUMN_MESSAGE_TIME, messageTime);
		contentValues.put(COLUMN_ATTACHMENT_SIZE, attachmentSize);
		contentValues.put(COLUMN_MESSAGE_SENDER, messageSender);
		contentValues.put(COLUMN_ATTACHMENT_TYPE, attachmentType);
		contentValues.put(COLUMN_FROM_USER_NAME, from_user_name);
		// The folder, favourite and comment flags arrive already as strings and are stored as
		// TEXT, so readers get them back as strings, not booleans.
		contentValues.put(COLUMN_ISFOLDER, isfolder);
		contentValues.put(COLUMN_ISFAV_STRING, isfav);
		contentValues.put(COLUMN_ISCOMMENT_ENABLED, iscom_enabled);
		
		// attachment_table has no unique constraint, so adding the same attachment id twice stores
		// two rows. SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
		db.insert(TABLE_ATTACHMENT, null, contentValues);
	}

	/**
	 * Delete all records from attachment table
	 */

	public static void deleteAttachments(SQLiteDatabase db) {
		// Removes attachments of every conversation; OCMessagesTable.deleteRecord(db) calls this
		// right after wiping all messages so the two tables stay in step.
		db.execSQL("DELETE FROM " + TABLE_ATTACHMENT);
	}

	/**
	 * Return the attachment record for particular conversation
	 * 
	 * @param conversationId
	 */

	public static Cursor getRecord(SQLiteDatabase db, String conversationId) {
		// The id is bound as a selection argument rather than concatenated. String.valueOf turns a
		// null id into the text "null". No ORDER BY is given, so row order is whatever SQLite
		// returns.
		return db.query(TABLE_ATTACHMENT, new String[] {
				COLUMN_CONVERSATION_ID, COLUMN_ATTACHMENT_ID,
				COLUMN_ATTACHMENT_NAME, COLUMN_DOWNLOAD_URL,
				COLUMN_PREVIEW_URL, COLUMN_MESSAGE_TIME, COLUMN_ATTACHMENT_SIZE,
				COLUMN_MESSAGE_SENDER, COLUMN_ATTACHMENT_TYPE, COLUMN_FROM_USER_NAME,
				COLUMN_ISFOLDER, COLUMN_ISFAV_STRING, COLUMN_ISCOMMENT_ENABLED},
				COLUMN_CONVERSATION_ID + "=?", new String[] { String.valueOf(conversationId) },
				null, null, null, null);
	}

	/**
	 * Return the attachment record with the given attachment id
	 * 
	 * @param attachmentId
	 */

	public static Cursor getAttachmentWithID(SQLiteDatabase db,
			String attachmentId) {
		// Can yield more than one row when the same attachment id was inserted more than once,
		// since nothing enforces uniqueness.
		return db.query(TABLE_ATTACHMENT, new String[] {
				COLUMN_CONVERSATION_ID, COLUMN_ATTACHMENT_ID,
				COLUMN_ATTACHMENT_NAME, COLUMN_DOWNLOAD_URL,
				COLUMN_PREVIEW_URL, COLUMN_MESSAGE_TIME, COLUMN_ATTACHMENT_SIZE,
				COLUMN_MESSAGE_SENDER, COLUMN_ATTACHMENT_TYPE, COLUMN_FROM_USER_NAME,
				COLUMN_ISFOLDER, COLUMN_ISFAV_STRING, COLUMN_ISCOMMENT_ENABLED},
				COLUMN_ATTACHMENT_ID + "=?", new String[] { String.valueOf(attachmentId) }, null,
				null, null, null);
	}
	
	/**
	 * Load the attachments of a particular conversation, keyed by attachment id
	 * 
	 * @param conversationId
	 */

	public static HashMap loadAttachments(SQLiteDatabase db,
			String conversationId) {
		MFile file = null;
		// Keys are attachment ids and values are MFile objects; OCMessagesTable.loadMessages looks
		// messages' att_id values up in this map.
		HashMap attachments = new HashMap();
		Cursor cursor = getRecord(db, conversationId);
		if (cursor == null)
			return attachments;

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// A cursor starts before the first row, so it must be moved there before the
				// do-while reads it; the getCount check keeps an empty result from entering the
				// loop.
				cursor.moveToFirst();
				do {
				
					// An MFile already in the shared cache wins: for that id the stored row's
					// values are ignored and the cached object is reused.
					file = (MFile) DocsCache.masterDocsList.get(cursor.getString(cursor
											.getColumnIndex(OCAttachmentTable.COLUMN_ATTACHMENT_ID)));
					if (file == null) {
						// Empty strings fill the constructor positions that have no column in this
						// table.
						file = new MFile(
								cursor.getString(cursor
										.getColumnIndex(OCAttachmentTable.COLUMN_ATTACHMENT_ID)),
								cursor.getString(cursor
										.getColumnIndex(OCAttachmentTable.COLUMN_ATTACHMENT_NAME)),
								"",
								cursor.getString(cursor
										.getColumnIndex(OCAttachmentTable.COLUMN_DOWNLOAD_URL)),
								cursor.getString(cursor
										.getColumnIndex(OCAttachmentTable.COLUMN_PREVIEW_URL)),
								cursor.getString(cursor
										.getColumnIndex(OCAttachmentTable.COLUMN_MESSAGE_TIME)),
								cursor.getString(cursor
										.getColumnIndex(OCAttachmentTable.COLUMN_ATTACHMENT_SIZE)),
								"",
								cursor.getString(cursor
										.getColumnIndex(OCAttachmentTable.COLUMN_MESSAGE_SENDER)),
								"", "", cursor.getString(cursor
										.getColumnIndex(OCAttachmentTable.COLUMN_ATTACHMENT_TYPE)), cursor.getString(cursor
												.getColumnIndex(OCAttachmentTable.COLUMN_FROM_USER_NAME)), "", "", "", "", cursor.getString(cursor
														.getColumnIndex(OCAttachmentTable.COLUMN_ISFOLDER)), cursor.getString(cursor
																.getColumnIndex(OCAttachmentTable.COLUMN_ISFAV_STRING)), cursor.getString(cursor
																		.getColumnIndex(OCAttachmentTable.COLUMN_ISCOMMENT_ENABLED)), "", "");
						// A newly built MFile is published to the shared cache, so later loads of
						// any conversation reuse this same object for the id.
						DocsCache.masterDocsList.put(file.id, file);
					}
					// If a conversation holds two rows with the same attachment id, the later row
					// overwrites the earlier entry under that key.
					attachments.put(
							cursor.getString(cursor
									.getColumnIndex(OCAttachmentTable.COLUMN_ATTACHMENT_ID)),
							file);
					
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return attachments;
	}
	
	/**
	 * Delete all records of one particular conversation from attachment table
	 */

	public static void deleteAttachments(SQLiteDatabase db, String conversationId) {
		db.execSQL("DELETE FROM " + TABLE_ATTACHMENT + " WHERE "
				+ COLUMN_CONVERSATION_ID + "=?", new Object[] { conversationId });
	}

	/**
	 * Flattens an MFile into the wide addRecord. The time and sender come from the caller, not
	 * from the file. The flags are turned into their string form by concatenation to match the
	 * TEXT columns.
	 */
	public static void addRecord(SQLiteDatabase db, String conversationId,
			MFile file, String messageTime, String messageSender, String fromUserName) {
		
		addRecord(db, conversationId, file.id,
				file.name, file.documentUrl,
				file.docPreviewUrl, messageTime,
				file.size, messageSender,
				file.contentType, fromUserName, file.isFolder+"", file.isFavourite+"", file.isCommentEnabled+"");
		
	}

}
