/*
 * Writes the last message of every cached conversation to the conversation table on a
 * background-priority thread. It covers the normal list and then the important list. Cache.lock is
 * held for the whole write, so other code that locks on it cannot change the cache lists
 * meanwhile. All updates run in one transaction, so they are committed together or not at all.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;

import ms.imfusion.model.MConversation;

class ConversationDbThread extends Thread {
    final BaseActivity activity;

    ConversationDbThread(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 10 is Android's background thread priority, so this write yields to the UI thread.
        android.os.Process.setThreadPriority(10);
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                DBManager manager = new DBManager(activity.getApplicationContext());
                db = manager.getWritableDatabase();
                db.beginTransaction();
                Log.d("BaseActivity", "---------- addDataToDB START");
                // Both sizes are read once before the loops. A conversation present in both lists
                // is written twice, and the second write uses the important-list object.
                int convCount = MAConversationCache.convList.size();
                int importantconvCount = MAConversationCache.importnatConvList.size();
                for (int i = 0; i < convCount; i++) {
                    MConversation msg = (MConversation) MAConversationCache.convList.get(i);
                    MAConversationTable.updateLastMessage(db, msg);
                }
                for (int i = 0; i < importantconvCount; i++) {
                    MConversation msg = (MConversation) MAConversationCache.importnatConvList.get(i);
                    MAConversationTable.updateLastMessage(db, msg);
                }
                // Reached only if every update succeeded. After an exception, endTransaction in
                // the finally block rolls back all the updates.
                db.setTransactionSuccessful();
                Log.d("BaseActivity", "---------- addDataToDB END");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // db stays null if opening the database failed, and then there is no transaction
                // to end.
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }
}
