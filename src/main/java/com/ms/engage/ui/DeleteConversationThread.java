/*
 * Background thread that deletes the compose screen's conversation record from the local SQLite
 * database through MAConversationTable.deleteRecord. It holds Cache.lock for the whole delete, so
 * it waits for and excludes other code synchronized on that lock. It opens a new writable database
 * through DBManager and closes it whether the delete succeeds or throws; exceptions are printed,
 * not passed on.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;

class DeleteConversationThread extends Thread {
    final MAComposeScreen screen;

    DeleteConversationThread(MAComposeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        synchronized (Cache.lock) {
            try {
                DBManager dbManger = new DBManager(screen.getApplicationContext());
                SQLiteDatabase dataBase = dbManger.getWritableDatabase();
                try {
                    // screen.convId is read when the thread runs, not when it was created.
                    MAConversationTable.deleteRecord(dataBase, screen.convId);
                } catch (Throwable e) {
                    // Closes the database, ignoring any error from close, and rethrows the
                    // original so the outer catch prints it.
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
