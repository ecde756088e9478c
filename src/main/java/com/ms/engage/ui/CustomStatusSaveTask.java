/*
 * A background thread that rebuilds the stored custom status rows from the current contents of
 * Cache.customStatusOptions. It holds Cache.lock for the whole delete-and-insert, so code that
 * synchronizes on the same lock waits until the copy is done.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;

class CustomStatusSaveTask extends Thread {
	final CustomStatusListScreen screen;

	CustomStatusSaveTask(CustomStatusListScreen screen) {

		this.screen = screen;
	}

	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		synchronized (Cache.lock) {
			SQLiteDatabase myWritableDb = null;
			try {
				DBManager dBManager = new DBManager((Context) this.screen._instance.get());
				myWritableDb = dBManager.getWritableDatabase();
				// Deleting every row before re-inserting makes the table mirror the list in list
				// order; an empty list leaves the table empty.
				CustomStatusTable.deleteAllStatusEntries(myWritableDb);
				int messageCount = Cache.customStatusOptions.size();
				for (int i = 0; i < messageCount; i++)
					CustomStatusTable.addRecord(myWritableDb, (CustomStatusModel) Cache.customStatusOptions.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the database whenever it was obtained, even if a
				// delete or insert threw.
				if (myWritableDb != null)
					myWritableDb.close();
			}
		}
	}
}
