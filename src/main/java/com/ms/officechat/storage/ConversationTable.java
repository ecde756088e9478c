/*
 * Persists chat conversations to conversation_table and restores them into ConversationCache.
 * addRecord first rewrites the conversation's member rows in ConversationMembersTable, then
 * inserts one row whose flags are stored as the strings "true" or "false". updateConverstaionName
 * and updateLastMessage patch the row matched by conv_id. loadToCache replaces the cache's
 * collections, reads every row together with its member rows, rebuilds each MConversation through
 * addConversation or addChat, and sorts the result. Both deleteRecord overloads remove member rows
 * before conversation rows.
 */
package com.ms.officechat.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.officechat.cache.ConversationCache;

import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

public class ConversationTable implements BaseColumns {
    public static final String TAG                     = "ConversationTable";
    public static final String TABLE_CONVERSATION 		= "conversation_table";
    public static final String COLUMN_NAME             = "name";
    /**
     * Boolean columns here hold the text "true" or "false", not integers; loadToCache compares
     * them case-insensitively.
     */
    public static final String COLUMN_IS_GROUP         = "is_grp";
    public static final String COLUMN_CONV_ID          = "conv_id";
    public static final String COLUMN_IS_OPEN          = "is_open";
    public static final String COLUMN_LAST_MSG         = "last_msg";
    public static final String COLUMN_LAST_MSG_STATUS  = "last_msg_status";
    public static final String COLUMN_LAST_MSG_TIME    = "last_msg_time";
    /**
     * Filled from getTimeOfLastActivity on insert and restored with setLastActiveAt on load.
     */
    public static final String COLUMN_UPDATED_AT       = "updated_at";
    public static final String COLUMN_IS_UNREAD        = "is_unread";
    public static final String COLUMN_CONV_IMAGE_URL   = "conv_img_url";

    public static long addRecord(SQLiteDatabase db, MConversation conv) {

        String conversationId = conv.id;
        Vector<MMember> firstMembersInfo = conv.members;
        // Old member rows for this id are cleared first, so re-adding a conversation replaces its
        // membership instead of appending to it. For example, members A and B followed by A and C
        // leaves exactly A and C.
        ConversationMembersTable.deleteRecord(db, conversationId);
        for (int i = 0, size = firstMembersInfo.size(); i < size; i++) {
            MMember item = firstMembersInfo.get(i);
            ConversationMembersTable.addRecord(db, conversationId, item.user.id);
        }

        // A conversation with no members still gets one member row holding the current user's id,
        // so a later load finds that user as its member.
        if (firstMembersInfo.size() == 0) {
            ConversationMembersTable.addRecord(db, conversationId, Engage.myUser.id);
        }

        ContentValues values = new ContentValues();

        String isOpen = "false";
        if (conv.isOpen) {
            isOpen = "true";
        }
        String isGroup = "false";
        if (conv.isGroup) {
            isGroup = "true";
        }

        values.put(ConversationTable.COLUMN_CONV_IMAGE_URL, conv.profileImageUrl);
        values.put(ConversationTable.COLUMN_CONV_ID, conv.id);
        values.put(ConversationTable.COLUMN_NAME, conv.name);
        values.put(ConversationTable.COLUMN_IS_GROUP, isGroup);
        values.put(ConversationTable.COLUMN_IS_OPEN, isOpen);
        values.put(ConversationTable.COLUMN_UPDATED_AT, conv.getTimeOfLastActivity());

        if (conv.lastMessage != null){
            // Only the message text from toString, its ackStatus and its time are saved, because
            // loadToCache rebuilds the message from just those three values.
            values.put(ConversationTable.COLUMN_LAST_MSG, conv.lastMessage.toString());
            // The cast requires the last message to be an EngageMMessage; ackStatus is saved so it
            // can be put back on the rebuilt message.
            values.put(ConversationTable.COLUMN_LAST_MSG_STATUS, ((EngageMMessage)conv.lastMessage).ackStatus);
            values.put(ConversationTable.COLUMN_LAST_MSG_TIME, conv.lastMessage.dateTime);
        } else {
            // With no last message the row gets empty text, status 0 and the current clock time.
            // loadToCache treats empty text as no message.
            values.put(ConversationTable.COLUMN_LAST_MSG, "");
            values.put(ConversationTable.COLUMN_LAST_MSG_STATUS, 0);
            values.put(ConversationTable.COLUMN_LAST_MSG_TIME, System.currentTimeMillis());
        }

        String isUnread = "false";
        if(conv.isUnread){
            isUnread = "true";
        }
        values.put(ConversationTable.COLUMN_IS_UNREAD, isUnread);

        // Inserts without checking for an existing row with this conv_id. Returns the new row id,
        // or -1 on failure.
        return db.insert(ConversationTable.TABLE_CONVERSATION, COLUMN_NAME, values);

    }

    /**
     * Changes only the name on rows whose conv_id equals conv.id and returns the number of rows
     * changed, which is 0 if the conversation was never stored.
     */
    public static int updateConverstaionName(SQLiteDatabase db, MConversation conv) {

        ContentValues value = new ContentValues();
        value.put(COLUMN_NAME, conv.name);

        return db.update(TABLE_CONVERSATION, value, COLUMN_CONV_ID+"=?", new String[] { conv.id });

    }

    /**
     * Rewrites the last-message text, status, time and unread flag with the same rules as
     * addRecord, but leaves the name, members, other flags and updated_at untouched.
     */
    public static int updateLastMessage(SQLiteDatabase db, MConversation conv) {

        ContentValues values = new ContentValues();

        if (conv.lastMessage != null) {
            Log.d("", "storing lastmsg " + conv.lastMessage);
            values.put(ConversationTable.COLUMN_LAST_MSG, conv.lastMessage.toString());
            values.put(ConversationTable.COLUMN_LAST_MSG_STATUS, ((EngageMMessage)conv.lastMessage).ackStatus);
            values.put(ConversationTable.COLUMN_LAST_MSG_TIME, conv.lastMessage.dateTime);
        } else {
            values.put(ConversationTable.COLUMN_LAST_MSG, "");
            values.put(ConversationTable.COLUMN_LAST_MSG_STATUS, 0);
            values.put(ConversationTable.COLUMN_LAST_MSG_TIME, System.currentTimeMillis());
        }

        if(conv.isUnread){
            values.put(ConversationTable.COLUMN_IS_UNREAD, "true");
        }else{
            values.put(ConversationTable.COLUMN_IS_UNREAD,  "false");
        }

        Log.d("", "values " + values);
        Log.d("", "conv " + conv);
        return db.update(TABLE_CONVERSATION, values, COLUMN_CONV_ID+"=?", new String[] { conv.id });

    }


    /**
     * Returns all rows unfiltered and unordered; ordering happens later in the cache. The caller
     * must close the cursor.
     */
    public static Cursor getRecord(SQLiteDatabase db) {
        return db.query(	TABLE_CONVERSATION,
                new String[] { COLUMN_NAME, COLUMN_IS_GROUP, COLUMN_CONV_ID, COLUMN_IS_OPEN, COLUMN_CONV_ID,
                        COLUMN_LAST_MSG, COLUMN_LAST_MSG_STATUS, COLUMN_LAST_MSG_TIME,
                        COLUMN_UPDATED_AT, COLUMN_IS_UNREAD, COLUMN_CONV_IMAGE_URL },
                null, null, null, null, null, null);
    }

    /**
     * Member rows with the same id go first, so a conversation's membership is removed together
     * with it.
     */
    public static void deleteRecord(SQLiteDatabase db, String convID) {
        ConversationMembersTable.deleteRecord(db, convID);
        db.execSQL("DELETE FROM " + TABLE_CONVERSATION + " WHERE " + COLUMN_CONV_ID + "=?", new Object[] { convID });
    }

    /**
     * Clears every member row and every conversation row.
     */
    public static void deleteRecord(SQLiteDatabase db) {
        ConversationMembersTable.deleteRecord(db);
        db.execSQL("DELETE FROM " + TABLE_CONVERSATION);
    }

    public static void loadToCache(SQLiteDatabase db, Context context) {
        Log.d(TAG, "loadToCache() : BEGIN ");
        // The cache's list, map and unread list are replaced with empty ones before loading.
        // Anything cached earlier is therefore dropped, even when the table is empty.
        ConversationCache.getInstance().convList = new MModelVector();
        ConversationCache.getInstance().master = new Hashtable<String, MConversation>();
        ConversationCache.getInstance().unreadConvList = new MModelVector();
        Cursor c = getRecord(db);
        Cursor cMem = null;

        if(c != null) {
            Log.d(TAG, "loadToCache() : c.getCount() :: " + c.getCount());

            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    // Member ids are kept across rows; a conversation without member rows reuses the last list read
                    Vector<String> ids = null;
                    do {
                        String convID = c.getString(c.getColumnIndex(ConversationTable.COLUMN_CONV_ID));
                        String convName = c.getString(c.getColumnIndex(ConversationTable.COLUMN_NAME));

                        // Only the text "true", in any letter case, counts as true; "false" or any
                        // other value counts as false.
                        boolean isOpen = c.getString(c.getColumnIndex(ConversationTable.COLUMN_IS_OPEN)).compareToIgnoreCase("true") == 0;
                        boolean isGroup = c.getString(c.getColumnIndex(ConversationTable.COLUMN_IS_GROUP)).compareToIgnoreCase("true") == 0;
                        boolean isUnread = c.getString(c.getColumnIndex(ConversationTable.COLUMN_IS_UNREAD)).compareToIgnoreCase("true") == 0;

                        String membersIDs[] = null;
                        // A separate member cursor is opened for each conversation and closed
                        // before moving on to the next one.
                        cMem = ConversationMembersTable.getRecord(db, convID);

                        if(cMem != null) {
                            Log.d(TAG, "loadToCache() : cMem.getCount() :: " + cMem.getCount());
                            if (cMem.getCount() > 0) {
                                if (cMem.moveToFirst()) {
                                    // A new vector is created for each conversation that has
                                    // member rows, so ids from an earlier conversation are never
                                    // mixed into a later one's list.
                                    ids = new Vector<>();
                                    do {
                                        ids.add(cMem.getString(cMem.getColumnIndex(ConversationMembersTable.COLUMN_USER_ID)));
                                    } while (cMem.moveToNext());
                                }
                            }
                            cMem.close();
                        }

                        // The current user's id is the fallback member list, used only while no
                        // member ids have been read yet. For example, a first conversation with no
                        // member rows gets just the current user.
                        membersIDs = new String[]{Engage.myUser.id};
                        if (ids != null && ids.size() > 0) {
                            membersIDs = new String[ids.size()];
                            for (int i = 0; i < ids.size(); i++) {
                                membersIDs[i] = ids.get(i);
                            }
                        }
                        EngageMMessage msg = null;
                        String lastMsg = c.getString(c.getColumnIndex(ConversationTable.COLUMN_LAST_MSG));
                        long lastMessageTimeStamp = c.getLong(c.getColumnIndex(ConversationTable.COLUMN_LAST_MSG_TIME));
                        int lastMsgStatus = c.getInt(c.getColumnIndex(ConversationTable.COLUMN_LAST_MSG_STATUS));
                        // Blank text means no message was saved, so conv.lastMessage is set to
                        // null. Otherwise a message is rebuilt from the stored text bytes with the
                        // saved time and status and empty values for the other fields.
                        if (lastMsg != null && lastMsg.trim().length() > 0) {
                            msg = new EngageMMessage("", "", lastMsg.getBytes(), (byte) 0, (byte) 1, lastMessageTimeStamp, "");
                            msg.ackStatus = lastMsgStatus;
                        }

                        MConversation conv = null;
                        // Groups are built from a Project holding only the id and name, so the
                        // member ids read above are used only for one-to-one chats through
                        // addChat.
                        if (isGroup) {
                            Project project = new Project(convID, convName);
                            project.isGroup = true;
                            conv = ConversationCache.getInstance().addConversation(project, context, false);
                        } else {
                            conv = ConversationCache.getInstance().addChat(convID, membersIDs, context, false, false, convName);
                        }

                        // The values stored in the row overwrite what addConversation or addChat
                        // set, and every restored conversation is marked with isDataStale.
                        conv.profileImageUrl = c.getString(c.getColumnIndex(ConversationTable.COLUMN_CONV_IMAGE_URL));
                        conv.name = convName;
                        conv.isOpen = isOpen;
                        conv.isGroup = isGroup;
                        conv.lastMessage = msg;
                        conv.isDataStale = true;
                        conv.isUnread = isUnread;
                        conv.setLastActiveAt(c.getLong(c.getColumnIndex(ConversationTable.COLUMN_UPDATED_AT)));

                    } while (c.moveToNext());
                }

                // Sorting runs once, after all rows are added, and only when at least one row
                // exists.
                ConversationCache.getInstance().sortConversationsByUpdatedTime();

            }
            // The main cursor is closed whether or not it held rows.
            c.close();
        }
        Log.d(TAG, "loadToCache() : Cache.chatList.size() " + ConversationCache.getInstance().convList);
        Log.d(TAG, "loadToCache() : END ");
    }

}
