/*
 * Persists chat messages in message_table and links each message to at most one attachment row
 * through att_id. addRecord writes the message and, when a file is given, writes the attachment
 * row through OCAttachmentTable first. loadMessages reads a conversation's attachments into a map,
 * then rebuilds each EngageMMessage and attaches its MFile by id. Both delete methods clear
 * messages and attachments together, for all conversations or for one.
 */
package com.ms.officechat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class OCMessagesTable implements BaseColumns {

	public static final String TAG="MessageTable";
	public static final String TABLE_MESSAGE = "message_table";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CONV_ID = "conv_id";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_PLATFORM = "platform";
	public static final String COLUMN_SENDER = "sender";
	public static final String COLUMN_ATTACHMENT_ID = "att_id";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_FROM_USER_NAME = "from_user_name";
	public static final String COLUMN_ACK = "ack";
	public static final String COLUMN_MESSAGE_ACK_TYPE = "msg_ack_type";
	/**
	 * Stored as INTEGER 1 or 0; loadMessages treats only 1 as true.
	 */
	public static final String COLUMN_HAVE_I_ACKED = "have_i_acked";
	
	/**
	 * Insert a record in message table
	 * @param conversationId
	 */

	public static long addRecord(SQLiteDatabase db, String conversationId,
			String data, String id, String sender, String type, String platform, long time,
			String from_user_name, MFile file, int ack, int msgAckType, boolean haveIAcked) {

		ContentValues cv = new ContentValues();
		cv.put(COLUMN_SENDER, sender);
		cv.put(COLUMN_ID, id);
		cv.put(COLUMN_CONV_ID, conversationId);
		cv.put(COLUMN_DATA, data);
		cv.put(COLUMN_TYPE, type);
		cv.put(COLUMN_PLATFORM, platform);
		// The same time value is also passed as text to the attachment row's message_time column.
		cv.put(COLUMN_TIME, time);
		cv.put(COLUMN_FROM_USER_NAME, from_user_name);
		cv.put(COLUMN_ACK, ack);
		cv.put(COLUMN_MESSAGE_ACK_TYPE, msgAckType);
		cv.put(COLUMN_HAVE_I_ACKED, haveIAcked == true ? 1 : 0);
		if (file != null) {
			// A file with a null or empty id gets a generated one: a random int in [0, 99999999)
			// followed by "D", e.g. 4821 becomes "4821D". The id is written back into the MFile,
			// so the message row and the attachment row share it.
			if (file.id == null || file.id.equals(""))
				file.id =  (new Random().nextInt(99999999)) + "D";
			cv.put(COLUMN_ATTACHMENT_ID, file.id);
			// The attachment row is inserted before the message row; only the message insert's row
			// id is returned.
			OCAttachmentTable.addRecord(db, conversationId, file, time+"", sender, from_user_name);
		} else
			cv.put(COLUMN_ATTACHMENT_ID, "");

		// Returns the new message row id, or -1 if the insert failed.
		return db.insert(TABLE_MESSAGE, null, cv);
	}

	/**
	 * Delete all records from message table and attachment table
	 */

	public static void deleteRecord(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + TABLE_MESSAGE);
		OCAttachmentTable.deleteAttachments(db);
	}

	/**
	 * Return the message record for 1 conversation
	 * 
	 * @param conversationId
	 */

	public static Cursor getRecord(SQLiteDatabase db, String conversationId) {
		return db.query(TABLE_MESSAGE, new String[] { COLUMN_SENDER,
				COLUMN_ID, COLUMN_CONV_ID, COLUMN_DATA, COLUMN_TYPE,
				COLUMN_PLATFORM, COLUMN_TIME, COLUMN_FROM_USER_NAME,
				COLUMN_ATTACHMENT_ID, COLUMN_ACK,  COLUMN_MESSAGE_ACK_TYPE, COLUMN_HAVE_I_ACKED},
				COLUMN_CONV_ID + "=?", new String[] { String.valueOf(conversationId) }, null, null,
				null, null);
	}

	/**
	 * Load the all the messages for the particular conversation into cache
	 * 
	 * @param conversationId
	 */
	public static ArrayList loadMessages(SQLiteDatabase db,
			String conversationId) {
		// Attachments are loaded first so each message can find its file in the map without a
		// query per row.
		HashMap attachments = OCAttachmentTable.loadAttachments(db,
				conversationId);

		ArrayList messages = new ArrayList();
		Cursor cursor = getRecord(db, conversationId);
		if (cursor == null)
			return messages;

		if (cursor != null) {
			MFile file;
			String attachId = null;
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String sender = cursor.getString(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_SENDER));

					String data = cursor.getString(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_DATA));

					String messageId = cursor.getString(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_ID));

					String type = cursor.getString(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_TYPE));

					String platform = cursor.getString(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_PLATFORM));

					long time = cursor.getLong(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_TIME));

					String from_user_name = cursor.getString(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_FROM_USER_NAME));
					
					attachId = cursor.getString(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_ATTACHMENT_ID));
					
					int ack = cursor.getInt(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_ACK));
					
					int msgActType = cursor.getInt(cursor
										.getColumnIndex(OCMessagesTable.COLUMN_MESSAGE_ACK_TYPE));
					
					int haveIAcked = cursor.getInt(cursor
							.getColumnIndex(OCMessagesTable.COLUMN_HAVE_I_ACKED));

					// Type and platform are stored as text and parsed back with Byte.parseByte; a
					// non-numeric value or one outside -128..127 throws NumberFormatException.
					// Data becomes bytes in the platform default charset.
					EngageMMessage message = new EngageMMessage(sender,
							messageId, data.getBytes(),
							Byte.parseByte(type), Byte.parseByte(platform), time,
							from_user_name);
					
					message.messageAckType = msgActType;
					message.haveIAcked = (haveIAcked==1)?true:false;
					
					message.ackStatus = ack;
					
					// When the sender equals Engage.felixId, the message is marked acknowledged
					// whatever the stored have_i_acked value says.
					if(sender.equals(Engage.felixId))
						message.haveIAcked = true;


					// An empty att_id means no file; an id that is missing from the map also
					// leaves file null, so the message loads without an attachment.
					if (!attachId.equals(""))
						file = (MFile) attachments.get(attachId);
					else
						file = null;

					if (file != null) {
						message.mfile = file;
						// Content types starting with "image" or "video" give bubbleUIFileType 1,
						// others give 2. For example, "image/png" gives 1 and "application/pdf"
						// gives 2. Messages without a file keep the default value.
						if (message.mfile.contentType.startsWith("image")
								|| message.mfile.contentType.startsWith("video"))
							message.bubbleUIFileType = 1;
						else
							message.bubbleUIFileType = 2;
					}

					// Message order follows the cursor, which has no ORDER BY.
					messages.add(message);

				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return messages;
	}

	/**
	 * Delete all records for one particular conversation from message table and
	 * attachment table
	 */

	public static void deleteRecord(SQLiteDatabase db, String conversationId) {
		db.execSQL("DELETE FROM " + TABLE_MESSAGE + " WHERE " + COLUMN_CONV_ID
				+ "=?", new Object[] { conversationId });
		OCAttachmentTable.deleteAttachments(db, conversationId);
	}

}
