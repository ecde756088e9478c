/*
 * Background thread that rewrites the stored copy of the current conversation: in one transaction
 * it deletes every stored row for the conversation, then inserts up to the 10 newest messages that
 * pass a filter and flags each successful insert. It runs at background priority and holds
 * Cache.lock throughout, the same lock LoadMessagesThread uses, so a save and a load never
 * overlap.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.storage.Crypto;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;

import ms.imfusion.model.MModel;

class SaveMessagesThread extends Thread {
    final MAComposeScreen screen;

    SaveMessagesThread(
            MAComposeScreen macomposescreen) {
        screen = macomposescreen;
    }

    @Override
    public void run() {

        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        synchronized (Cache.lock) {
            // With no conversation nothing is opened or deleted, so rows stored earlier stay in
            // place.
            if (screen.conv == null) {
                return;
            } else {
                SQLiteDatabase db = null;
                try {

                    db = new DBManager(screen.getApplicationContext()).getWritableDatabase();
                    // The delete and the inserts share one transaction: if any step throws,
                    // setTransactionSuccessful is skipped and endTransaction rolls everything
                    // back, so the old rows are kept.
                    db.beginTransaction();
                    MAMessagesTable.deleteRecord(db, ((MModel) screen.conv).id);
                    int OEM_EFFECT_CODE = MAComposeScreen.RESULT_SPECIAL_EFFECT_PREVIEW;
                    Log.d("MAComposeScreen", "---------- addDataToDB START");

                    // store at most the 10 newest eligible messages
                    int counter = 1;
                    long rowId = 0;
                    // Walking from the last index keeps the messages at the end of convers, and
                    // counter grows only for messages actually written, so skipped ones use no
                    // slot; with 15 messages whose last 3 are deleted, indices 14 to 12 are
                    // skipped and 11 down to 2 are stored.
                    for (int i = screen.conv.convers.size() - 1; i >= 0 && counter <= 10 ; i--) {

                        EngageMMessage msg = (EngageMMessage) screen.conv.convers.elementAt(i);
                        // Messages caught by these checks are not written and keep their
                        // isDataStoredInDB value.
                        if (msg.isDeleted || msg.ackStatus == 1 || msg.ackStatus == 4 || msg.ackStatus == 0 ||
                                msg.subType == 10 || msg.subType == 12 ||
                                msg.subType == 15 || msg.subType == 16) {
                            continue;
                        }

                        // Integration messages also store the external user name and integration
                        // URL; all others store empty strings in those two columns.
                        if (msg.integrationMessage != null) {
                            rowId = MAMessagesTable.addRecord(db, ((MModel) screen.conv).id, msg.data,
                                    msg.id, msg.sender, msg.type + "",
                                    msg.platform + "", msg.dateTime, msg.fromUserName, msg.mfile,
                                    msg.ackStatus, msg.messageAckType, msg.haveIAcked, new Crypto((Context) screen._instance.get()),
                                    msg.integrationMessage.externalUserName, msg.integrationMessage.integrationUrl, msg.subType + "",
                                    msg.messageAckCount);
                        } else {
                            rowId = MAMessagesTable.addRecord(db, ((MModel) screen.conv).id, msg.data,
                                    msg.id, msg.sender, msg.type + "", msg.platform
                                            + "", msg.dateTime, msg.fromUserName, msg.mfile,
                                    msg.ackStatus, msg.messageAckType, msg.haveIAcked, new Crypto((Context) screen._instance.get()),
                                    "", "", msg.subType + "", msg.messageAckCount);
                        }

                        // A rowId of -1 leaves isDataStoredInDB unchanged, yet counter still
                        // grows, so that message still takes one of the 10 slots.
                        if (rowId != -1) {
                            msg.isDataStoredInDB = 1;
                        }
                        ++counter;
                    }
                    OEM_EFFECT_CODE = MAComposeScreen.RESULT_SPECIAL_EFFECT_PREVIEW;
                    Log.d("MAComposeScreen", "---------- addDataToDB END");

                    db.setTransactionSuccessful();
                }
                catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction commits only when setTransactionSuccessful was reached, and
                    // the database is closed after it.
                    if(db!=null) {
                        db.endTransaction();
                        db.close();
                    }
                }
            }
        }
    }
}
