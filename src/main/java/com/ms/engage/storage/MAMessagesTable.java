/*
 * Persists chat messages in the message_table SQLite table and rebuilds EngageMMessage objects
 * from it, keeping MAAttachmentTable in step on inserts, updates and deletes. Message bodies pass
 * through the Crypto helper on the way in and out, and fall back to plain text when encryption or
 * decryption throws. addRecord inserts and falls back to updateRecord when the insert hits a
 * constraint failure. loadMessages reads a conversation newest first and deletes rows with ack 0,
 * 1 or 4, and fully acknowledged type-3 rows, as it goes. Other helpers delete by conversation, by
 * message, by a quoted id list or by acknowledgement type.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.IntegrationMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.utils.UiUtility;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import ms.imfusion.model.MConversation;

public class MAMessagesTable implements BaseColumns {
    public static final String TAG = "MessageTable";
    public static final int maxMessageStorageCount = 10;
    public static final int fetchRefreshDataCount = 11;
    public static final int fetchOldMessagecont = 10;
    public static final String TABLE_MESSAGE = "message_table";

    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CONV_ID = "conv_id";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_PLATFORM = "platform";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_FROM_USER_NAME = "from_user_name";
    public static final String COLUMN_ATTACHMENT_ID = "att_id";
    public static final String COLUMN_ACK = "ack";
    public static final String COLUMN_INTEGRATION_URL = "integration_url";
    public static final String COLUMN_EXTERNAL_NAME = "external_title";
    public static final String COLUMN_MESSAGE_ACK_TYPE = "msg_ack_type";
    public static final String COLUMN_HAVE_I_ACKED = "have_i_acked";
    public static final String COLUMN_ACK_COUNT = "workflow_participants_count";
    public static final String COLUMN_SUB_TYPE = "message_sub_type";

    /**
     * Stores one message row and, when mFile is given, its attachment row. The id parameter goes
     * into conv_id and msgTime into the id column, which is also the key updateRecord matches on.
     * Returns the new row id, the update count when a constraint failure routes the call to
     * updateRecord, or 0 when the insert throws any other exception, which is swallowed.
     */
    public static long addRecord(SQLiteDatabase db, String id, byte[] data, String msgTime,
                                 String sender, String messageType, String platform, long time,
                                 String fromUserName, MFile mFile, int ack, int msgAckType, boolean haveIAcked, Crypto c,
                                 String externalUserName, String integrationUrl, String subType, int acknowledged) {
        long l = 0;
        ContentValues values = new ContentValues();

        values.put(COLUMN_SENDER, sender);
        values.put(COLUMN_ID, msgTime);
        values.put(COLUMN_CONV_ID, id);
        values.put(COLUMN_TYPE, messageType);
        values.put(COLUMN_PLATFORM, platform);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_FROM_USER_NAME, fromUserName);
        values.put(COLUMN_MESSAGE_ACK_TYPE, msgAckType);
        values.put(COLUMN_EXTERNAL_NAME, externalUserName);
        values.put(COLUMN_SUB_TYPE, subType);
        values.put(COLUMN_INTEGRATION_URL, integrationUrl);
        values.put(COLUMN_HAVE_I_ACKED, haveIAcked ? 1 : 0);
        values.put(COLUMN_ACK_COUNT, acknowledged);
        values.put(COLUMN_ACK, ack);

        if (mFile != null) {
            // An attachment without an id gets a random UUID. The id is written back into the
            // caller's MFile, so the message row's att_id and the attachment row share it.
            if (mFile.id == null || mFile.id.equals("")) {
                StringBuilder linkUrl = new StringBuilder();
                linkUrl.append("");
                String fileId = linkUrl.toString() + UUID.randomUUID().toString();
                mFile.id = fileId;
            }
            values.put(COLUMN_ATTACHMENT_ID, mFile.id);
        } else {
            values.put(COLUMN_ATTACHMENT_ID, "");
        }

        boolean isDataEncrypted = false;
        try {
            // If dbEncrypt throws one of these checked exceptions, the flag stays false and the
            // raw bytes are stored as a string in the platform default charset. loadMessages
            // likewise uses the raw column value whenever decryption throws.
            values.put(COLUMN_DATA, c.dbEncrypt(data));
            isDataEncrypted = true;
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        if (!isDataEncrypted) {
            values.put(COLUMN_DATA, new String(data));
        }

        try {
            // The attachment row is added only after the message insert succeeds. A
            // SQLiteConstraintException, such as one raised for an already stored row, sends the
            // same arguments to updateRecord instead.
            l = db.insertOrThrow(TABLE_MESSAGE, null, values);
            if (mFile != null) {
                MAAttachmentTable.addRecord(db, id, mFile, "" + time, sender, fromUserName, ack);
            }
        } catch (SQLiteConstraintException ex) {
            Log.d(TAG, "Error in Message adding");
            l = updateRecord(db, id, data, msgTime, sender, messageType, platform, time, fromUserName, mFile,
                    ack, msgAckType, haveIAcked, c, externalUserName, integrationUrl, subType, acknowledged);
            Log.d(TAG, "Message updated " + l);
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * Rewrites every column except id on rows whose id equals msgTime, in any conversation.
     * Returns the number of rows changed, which is 0 when none match. Unlike addRecord, it updates
     * the attachment row before the message row and lets database exceptions propagate.
     */
    public static long updateRecord(SQLiteDatabase db, String id, byte[] data, String msgTime, String sender,
                                    String messageType, String platform, long time, String fromUserName, MFile mFile,
                                    int ack, int msgAckType, boolean haveIAcked, Crypto c,
                                    String externalUserName, String integrationUrl, String subType, int acknowledged) {
        long l = 0;
        ContentValues values = new ContentValues();

        values.put(COLUMN_SENDER, sender);
        values.put(COLUMN_CONV_ID, id);
        values.put(COLUMN_TYPE, messageType);
        values.put(COLUMN_PLATFORM, platform);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_FROM_USER_NAME, fromUserName);
        values.put(COLUMN_MESSAGE_ACK_TYPE, msgAckType);
        values.put(COLUMN_EXTERNAL_NAME, externalUserName);
        values.put(COLUMN_SUB_TYPE, subType);
        values.put(COLUMN_INTEGRATION_URL, integrationUrl);
        values.put(COLUMN_HAVE_I_ACKED, haveIAcked ? 1 : 0);
        values.put(COLUMN_ACK_COUNT, acknowledged);
        values.put(COLUMN_ACK, ack);

        if (mFile != null) {
            if (mFile.id == null || mFile.id.equals("")) {
                StringBuilder linkUrl = new StringBuilder();
                linkUrl.append("");
                String fileId = linkUrl.toString() + UUID.randomUUID().toString();
                mFile.id = fileId;
            }
            values.put(COLUMN_ATTACHMENT_ID, mFile.id);
            MAAttachmentTable.updateRecord(db, id, mFile, "" + time, sender, fromUserName, ack);
        } else {
            values.put(COLUMN_ATTACHMENT_ID, "");
        }

        boolean isDataEncrypted = false;
        try {
            values.put(COLUMN_DATA, c.dbEncrypt(data));
            isDataEncrypted = true;
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        if (!isDataEncrypted) {
            values.put(COLUMN_DATA, new String(data));
        }

        l = db.update(TABLE_MESSAGE, values, COLUMN_ID + "=?", new String[]{msgTime});
        return l;
    }

    public static void deleteRecord(SQLiteDatabase db, String convId) {
        // Removes every message of the conversation using a bound argument, then that
        // conversation's attachments.
        db.execSQL("DELETE FROM " + TABLE_MESSAGE + " WHERE " + COLUMN_CONV_ID + "=?", new Object[]{convId});
        MAAttachmentTable.deleteAttachments(db, convId);
    }

    public static void deleteRecordWithoutFailedMessages(SQLiteDatabase db, String convId) {
        StringBuilder sb = new StringBuilder();
        sb.append(COLUMN_CONV_ID + "=?");
        sb.append(" AND ");
        // Builds conv_id=? AND (ack NOT IN (4, 0, 1)), so rows with those three ack values survive
        // while the rest of the conversation is removed.
        sb.append("(" + COLUMN_ACK + " NOT IN (" + 4 + ", " + 0 + ", " + 1 + ")");
        sb.append(")");
        db.delete(TABLE_MESSAGE, sb.toString(), new String[]{convId});
        MAAttachmentTable.deleteAttachmentsWithoutFailedMessages(db, convId);
    }

    public static void deleteRecord(SQLiteDatabase db, String convId, String messageId) {
        db.delete(TABLE_MESSAGE, COLUMN_CONV_ID + "=?" + " AND " + COLUMN_ID + "=?", new String[]{convId, messageId});
        MAAttachmentTable.deleteAttachments(db, convId, messageId);
    }

    /**
     * Clears the whole message table and all attachments, whatever their conversation.
     */
    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_MESSAGE);
        MAAttachmentTable.deleteAttachments(db);
    }

    /**
     * Returns EngageMMessage objects for one conversation, newest first. With time 0 every stored
     * row is read; otherwise at most 10 rows older than time are read. A caller can therefore page
     * backwards by passing the time of the oldest message it already holds. Rows may be deleted
     * from the database while being read, so the list can be shorter than the page.
     */
    public static ArrayList loadMessages(SQLiteDatabase db, String convId, Crypto c, long time, Context context) {
        Cursor attachmentCursor;
        Cursor messageCursor;
        String decryptString = "";

        // Attachments are loaded once into a map keyed by attachment id and joined to messages
        // below through att_id.
        HashMap attachmentMap = MAAttachmentTable.loadAttachments(db, convId, context);
        ArrayList messages = new ArrayList();

        attachmentCursor = db.query(TABLE_MESSAGE, new String[]{"count(*)"},
                null, null, null, null,
                null);

        attachmentCursor.moveToFirst();
        attachmentCursor.getInt(0);
        attachmentCursor.close();
        if (time != 0) {
            String limit = "10";
            messageCursor = db.query(TABLE_MESSAGE,
                    new String[]{"sender", "id", "conv_id", "data", "type", "platform", "time", "from_user_name", "att_id", "ack","msg_ack_type","have_i_acked", "external_title", "integration_url","message_sub_type","workflow_participants_count"},
                    "conv_id" + "=?" + " AND " + "time" + " < ?", new String[]{convId, String.valueOf(time)}, null,
                    null, "time" + " DESC", limit);
        } else {
            messageCursor = db.query(TABLE_MESSAGE,
                    new String[]{"sender", "id", "conv_id", "data", "type", "platform", "time", "from_user_name", "att_id","ack","msg_ack_type","have_i_acked", "external_title", "integration_url","message_sub_type","workflow_participants_count"},
                    "conv_id" + "=?", new String[]{convId}, null,
                    null, "time DESC");
        }

        MAConversationCache.getInstance();
        // The cached conversation drives the acknowledgement check and is attached to each
        // message. When it is absent, the ack-type-3 purge is skipped and msg.conv stays unset.
        MConversation conversation = MAConversationCache.master.get(convId);

        if (messageCursor != null) {
            if (messageCursor.getCount() > 0) {
                messageCursor.moveToFirst();
                EngageMMessage msg = null;
                do {
                    String sender = messageCursor.getString(messageCursor.getColumnIndex("sender"));
                    String messageId = messageCursor.getString(messageCursor.getColumnIndex("id"));
                    String msgType = messageCursor.getString(messageCursor.getColumnIndex("type"));
                    String platform = messageCursor.getString(messageCursor.getColumnIndex("platform"));
                    long time1 = messageCursor.getLong(messageCursor.getColumnIndex("time"));
                    String fullName = messageCursor.getString(messageCursor.getColumnIndex("from_user_name"));
                    String attachmentID = messageCursor.getString(messageCursor.getColumnIndex("att_id"));
                    String integrationUrl = messageCursor.getString(messageCursor.getColumnIndex("integration_url"));
                    String externalUserName = messageCursor.getString(messageCursor.getColumnIndex("external_title"));
                    String subType = messageCursor.getString(messageCursor.getColumnIndex("message_sub_type"));
                    int messageAcOrDetailsCount = messageCursor.getInt(messageCursor.getColumnIndex("workflow_participants_count"));
                    int ackStatus = messageCursor.getInt(messageCursor.getColumnIndex("ack"));
                    int messageAckType = messageCursor.getInt(messageCursor.getColumnIndex("msg_ack_type"));
                    int haveIAcked = messageCursor.getInt(messageCursor.getColumnIndex("have_i_acked"));
                    // Rows with ack 0, 1 or 4 are never returned; they are deleted on sight. These
                    // are the same values that deleteRecordWithoutFailedMessages keeps.
                    if(ackStatus == 0 || ackStatus == 4 || ackStatus == 1){
                        MAMessagesTable.deleteRecord(db, convId, messageId);
                        continue;
                    }
                    // Skip a message whose acknowledgement is complete for every participant
                    // and remove it from the database
                    if (conversation != null && messageAckType == 3)
                        if (conversation.isGroup && messageAcOrDetailsCount == conversation.memberTotalCount
                                || !conversation.isGroup && messageAcOrDetailsCount == 1) {
                            // Example: in a group with memberTotalCount 5, a stored count of 5
                            // deletes the row while 4 keeps it. In a one-to-one conversation only
                            // a count of 1 deletes it.
                            MAMessagesTable.deleteRecord(db, convId, messageId);
                            continue;
                        }
                    boolean isDecrypted = false;
                    try {
                        // A decryption failure of any kind leaves isDecrypted false, so the stored
                        // text is used as is. This pairs with addRecord writing plain text when
                        // encryption fails.
                        decryptString = c.dbDecrypt(messageCursor.getString(messageCursor.getColumnIndex("data")));
                        isDecrypted = true;
                    } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                            | BadPaddingException | InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!isDecrypted) {
                        decryptString = messageCursor.getString(messageCursor.getColumnIndex("data"));
                    }

                    byte[] msgData = decryptString.getBytes();


                    // The type and platform columns must hold decimal byte values; otherwise
                    // Byte.parseByte throws NumberFormatException, which is not caught here.
                    msg = new EngageMMessage(sender, messageId, msgData, Byte.parseByte(msgType),
                            Byte.parseByte(platform), time1, fullName);
                    msg.ackStatus = ackStatus;
                    msg.messageAckType = messageAckType;
                    // An integration card is built only when both external_title and
                    // integration_url are non-empty. For example, a title with an empty url yields
                    // a plain message.
                    if (externalUserName.length() != 0 && integrationUrl.length() != 0) {
                        IntegrationMessage integrationCard = new IntegrationMessage();
                        integrationCard.externalUserName = externalUserName;
                        integrationCard.integrationUrl = integrationUrl;
                        msg.integrationMessage = integrationCard;
                    }
                    try {
                        // A sub type that does not parse as a byte is logged and leaves
                        // msg.subType unchanged.
                        msg.subType = Byte.valueOf(subType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    msg.haveIAcked = haveIAcked == 1;
                    msg.messageAckCount = messageAcOrDetailsCount;
                    // A message whose sender equals Engage.felixId and whose ack type is non-zero
                    // is marked as acked whatever have_i_acked holds.
                    if(msg.messageAckType!=0 && sender.equals(Engage.felixId)){
                        msg.haveIAcked = true;
                    }
                    MFile mFile = null;
                    // An empty att_id means no attachment. An id that is missing from the map also
                    // falls back to the normal bubble type.
                    if (!attachmentID.equals("")) {
                        mFile = (MFile) attachmentMap.get(attachmentID);
                    }

                    if (mFile != null) {
                        msg.mfile = mFile;
                        UiUtility.setAttachmentBubbleType(msg);
                    } else {
                        UiUtility.setNormalMessageBubbleType(msg);
                    }

                    if (conversation != null) {
                        msg.conv = conversation;
                    }
                    msg.isDataStoredInDB = 1;
                    messages.add(msg);
                }
                while (messageCursor.moveToNext());
            }
            messageCursor.close();
        }
        return messages;
    }

    /**
     * Looks up the att_id of the given message and passes each id found, together with the
     * caller's ContentValues, to MAAttachmentTable.updateAttachmentVideoPreviewUrl. If no row
     * matches, nothing is updated. Exceptions are logged and swallowed.
     */
    public static void getAttachmentIDAndUpdateAttachmentPreviewURL(SQLiteDatabase db,
                                                                    String convID, String messageID,
                                                                    ContentValues attachmentContentValues) {
        Log.d(TAG,"Update Attachment Preview Url BEGIN");
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_MESSAGE,
                    new String[]{COLUMN_ATTACHMENT_ID},
                    COLUMN_CONV_ID + "=?" + " AND " + COLUMN_ID + "=?", new String[]{convID, messageID}, null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do{
                    String attachmentID =cursor.getString(cursor.getColumnIndex(COLUMN_ATTACHMENT_ID));
                    Log.d(TAG,"attachmentID"+ attachmentID);
                    MAAttachmentTable.updateAttachmentVideoPreviewUrl(db,convID,attachmentID,attachmentContentValues);
                }while (cursor.moveToNext());

            }
            Log.d(TAG,"Update Attachment Preview Url END");
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            cursor.close();
        }
    }

    /**
     * Applies whatever columns the caller put in cv to the message matched by both conversation
     * and id.
     */
    public static void updateAckCountOrSelfAck(SQLiteDatabase db,String convID,String messageID,ContentValues cv){
        db.update(TABLE_MESSAGE, cv, "conv_id" + "=?" +" AND "+ "id"+"=?", new String[]{convID, messageID});
    }

    /**
     * Deletes a comma-separated list of message ids in one statement, with one placeholder per id.
     * Example: convId c1 and deletedIDs 'm1', 'm2' build DELETE FROM message_table WHERE conv_id=?
     * AND id in ( ?, ? ) with args c1, m1, m2. Each id's attachments are then removed in a
     * separate call.
     */
    public static void deleteDeletedMessageRecord(SQLiteDatabase db, String convId, String deletedIDs) {
        String[] ids = splitIdList(deletedIDs);
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE");
        sb.append(" FROM ");
        sb.append(TABLE_MESSAGE);
        sb.append(" WHERE ");
        sb.append(COLUMN_CONV_ID);
        sb.append("=?");
        sb.append(" AND ");
        sb.append(COLUMN_ID);
        sb.append(" in ( ");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        sb.append(" )");

        // The argument order must mirror the placeholders: the conversation id first, then the ids
        // in list order.
        Object[] args = new Object[ids.length + 1];
        args[0] = convId;
        System.arraycopy(ids, 0, args, 1, ids.length);
        db.execSQL(sb.toString(), args);
        for (String id : ids) {
            MAAttachmentTable.deleteAttachments(db, convId, id);
        }
    }

    /**
     * Splits on commas, trims each part and strips one level of matching single or double quotes,
     * undoubling escaped quotes inside them. Example: the input 'it''s', "x", y gives it's, x and
     * y. Null input gives an empty array, and empty parts are dropped.
     */
    private static String[] splitIdList(String ids) {
        ArrayList<String> list = new ArrayList<>();
        if (ids != null) {
            for (String part : ids.split(",")) {
                String value = part.trim();
                if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                    value = value.substring(1, value.length() - 1).replace("''", "'");
                } else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1).replace("\"\"", "\"");
                }
                if (value.length() > 0) {
                    list.add(value);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Deletes the message and its attachments when the message is stored with the
     * deleted message ack type.
     */
    public static void checkforDeleteTypeMessage(SQLiteDatabase db, String convID, String messageID){
        Cursor cursor = null;
        int count = 0;
        // The ack type is compared with the text literal '3' inside the SQL, while the
        // conversation and message ids are bound as arguments.
        cursor = db.query(MAMessagesTable.TABLE_MESSAGE,
                new String[] { "count(*)" }, MAMessagesTable.COLUMN_CONV_ID
                        + "=? AND " + MAMessagesTable.COLUMN_ID + "=?"
                        + " AND " + COLUMN_MESSAGE_ACK_TYPE + "='" + 3 + "'", new String[]{convID, messageID}, null, null, null, null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        if(count!= 0) {
            deleteRecord(db,convID, messageID);
            MAAttachmentTable.deleteAttachments(db,convID,messageID);
        }
    }

}
