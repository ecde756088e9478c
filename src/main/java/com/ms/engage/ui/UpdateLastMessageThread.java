/*
 * Background thread that saves the compose screen conversation's last message to the local
 * database through MAConversationTable.updateLastMessage. It holds Cache.lock for the whole write
 * and does nothing when screen.conv is null. It opens a new writable database through DBManager
 * and closes it on success and on failure; exceptions are printed, not passed on.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;

class UpdateLastMessageThread extends Thread {
    final MAComposeScreen screen;

    UpdateLastMessageThread(MAComposeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        synchronized (Cache.lock) {
            if (screen.conv != null) {
                try {
                    DBManager dbManger = new DBManager(screen.getApplicationContext());
                    SQLiteDatabase dataBase = dbManger.getWritableDatabase();
                    try {
                        MAConversationTable.updateLastMessage(dataBase, screen.conv);
                    } catch (Throwable e) {
                        if (dataBase != null) {
                            try {
                                dataBase.close();
                            } catch (Throwable ignored) {

                            }
                        }
                        throw e;
                    }
                    if (dataBase != null) {
                        dataBase.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
