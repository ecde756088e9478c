/*
 * Background thread that fills the documents cache from the local database and then notifies the
 * owning activity's handler. Cache.lock is held for the whole load, so other code synchronizing on
 * that lock waits until the cache is filled.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;

class DocsLoadThread extends Thread { 

	final DocsBaseActivity docsBaseActivity;

    DocsLoadThread(DocsBaseActivity activity) {
        docsBaseActivity = activity;
    }

    public void run() {

        Log.d(docsBaseActivity.logTag, "loadDocsFromDB() : BEGIN");

        synchronized (Cache.lock) {
            DBManager dbManager;
            SQLiteDatabase db = null;
            try {

                dbManager = new DBManager((Context) docsBaseActivity._instance.get());
                db = dbManager.getReadableDatabase();

                // The full document list is loaded only when the master list is empty; saved
                // documents below are reloaded on every run.
                if (DocsCache.masterDocsList.isEmpty()) {
                    DocsCache.getInstance().init();

                    // Load all documents into the cache
                    AdvancedDocumentsTable.loadToCache(db);
                }

                // Load saved documents into the cache
                SavedDocsTables.loadToCache(db);

                // Sent only when both loads succeed; an exception skips the message and is only
                // printed.
                Message message = docsBaseActivity.mHandler.obtainMessage(2, -187, -187);
                docsBaseActivity.mHandler.sendMessage(message);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }
}
