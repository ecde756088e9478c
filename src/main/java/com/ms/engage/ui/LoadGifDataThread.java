/*
 * Loads the recently used GIF list from the local database on its own thread and then signals the
 * activity's handler. The load runs only when the activity was opened from a share or has a
 * conversation id, and it holds Cache.lock throughout. The loaded list replaces
 * activity.recentGifUrl from this thread; if anything throws, the error is printed and no message
 * is sent.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MARecentGifTable;

class LoadGifDataThread extends Thread {
    final GifListActivity activity;

    LoadGifDataThread(GifListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs at THREAD_PRIORITY_URGENT_DISPLAY, well above the background priority used by the
        // conversation database threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

        synchronized (Cache.lock) {
            if (activity.fromShare || activity.convId !=null) {
                int defaultMode = GifListActivity.DEFAULT_MODE;
                Log.d("GifListActivity", "loadDataFromDB---BEGIN");

                SQLiteDatabase dataBase = null;

                try {
                    DBManager dbManger = new DBManager(activity.getApplicationContext());
                    dataBase = dbManger.getWritableDatabase();
                    activity.recentGifUrl = MARecentGifTable.loadToCache(dataBase);

                    // The message goes out only after recentGifUrl has been assigned, so the
                    // handler sees the loaded list when it runs.
                    Message msg = activity.mHandler.obtainMessage(2, -212, -10000);
                    activity.mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finally closes the database on success and on failure; dataBase stays null
                    // if opening it threw.
                    if (dataBase != null) {
                        dataBase.close();
                    }
                }

                defaultMode = GifListActivity.DEFAULT_MODE;
                Log.d("GifListActivity", "loadDataFromDB---END");
            }
        }
    }
}
