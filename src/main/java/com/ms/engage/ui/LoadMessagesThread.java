/*
 * Background thread that reads a conversation's stored messages from the local database into the
 * compose screen's in-memory list, sorts that list by update time, and posts handler message 2
 * when any rows were found. It runs at urgent display priority and holds Cache.lock the whole
 * time, the same lock SaveMessagesThread takes, so a load and a save never run at once.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.storage.Crypto;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;

import java.util.ArrayList;

class LoadMessagesThread extends Thread {
    final MAComposeScreen screen;

    LoadMessagesThread(
            MAComposeScreen macomposescreen) {
        screen = macomposescreen;
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        // convId is checked inside the lock, and without one nothing is read and no handler
        // message is sent.
        synchronized (Cache.lock) {
            if (screen.convId == null) {
                return;
            } else {
                int OEM_EFFECT_CODE = MAComposeScreen.RESULT_SPECIAL_EFFECT_PREVIEW;
                Log.d("MAComposeScreen", "loadDataFromDB---BEGIN");

                try {
                    SQLiteDatabase db = new DBManager(screen.getApplicationContext()).getWritableDatabase();
                    try {
                        if (screen.conv != null) {
                            ArrayList mMessagesVector = MAMessagesTable.loadMessages(db, screen.convId, new Crypto((Context) screen._instance.get()), 0L, (Context) screen._instance.get());
                            // Stored rows are added only when the in-memory list is empty, so a
                            // list that already holds messages is left as is; it is still sorted.
                            if (screen.conv.convers.size() == 0) {
                                screen.conv.convers.addAll(0, mMessagesVector);
                            }
                            MAConversationCache.sortChatMessagesByUpdatedTime(screen.conv.convers);
                            if (mMessagesVector.size() == 0) {
                                // nothing stored: finish without the END log
                                return;
                            }
                            // The handler gets what=2 with arg1 and arg2 both -212, and only after
                            // the list is filled and sorted.
                            Message msg = screen.mHandler.obtainMessage(2, -212, -212);
                            screen.mHandler.sendMessage(msg);
                        }
                    } finally {
                        if(db!=null) {
                            db.close();
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception is only printed; the finally block has already closed the
                    // database and the END log still runs.
                    e.printStackTrace();
                }
                OEM_EFFECT_CODE = MAComposeScreen.RESULT_SPECIAL_EFFECT_PREVIEW;
                Log.d("MAComposeScreen", "loadDataFromDB---END");
            }
        }
    }
}
