/*
 * Replaces the cached and stored integration users with a new list on a background thread. The
 * list of maps given at construction is written out in run(), which holds Cache.lock while it
 * empties IntegrationUserTable and Cache.integrationsUserList and then adds each map as an
 * IntegrationUser to both. Nothing happens unless PushService.getPushService() is non-null,
 * because its application context is used to open the DBManager.
 */
package com.ms.officechat.util;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.IntegrationUser;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.IntegrationUserTable;

import java.util.ArrayList;
import java.util.HashMap;

class IntegrationUserSyncThread extends Thread {

    /**
     * Each element is cast to HashMap and read by the keys "label", "name" and "icon"; the list is
     * held by reference, not copied.
     */
    final ArrayList integrations;

    IntegrationUserSyncThread(ArrayList arraylist) {
        integrations = arraylist;
    }

    @Override
    public void run() {
        int i;
        // Priority 10 is Android's background thread priority.
        Process.setThreadPriority(10);
        // Holding Cache.lock means code that also locks on it cannot run between the clear and the
        // refill.
        synchronized (Cache.lock) {
            DBManager dbmanager;
            SQLiteDatabase sqlitedatabase;
            sqlitedatabase = null;
            dbmanager = null;
            try {
                // Without a running push service, nothing is cleared or written.
                if (PushService.getPushService() != null) {
                    dbmanager = new DBManager(PushService.getPushService().getApplicationContext());
                    sqlitedatabase = dbmanager.getWritableDatabase();
                    // Both the table and the in-memory list are cleared before the new list is written.
                    IntegrationUserTable.deleteRecord(sqlitedatabase);
                    Cache.integrationsUserList.clear();
                    for (i = 0; i < integrations.size(); i++) {
                        HashMap hashmap = (HashMap) integrations.get(i);
                        IntegrationUser integrationuser = new IntegrationUser();
                        // Each key is null-checked before toString, so an absent key leaves that
                        // field unset instead of throwing.
                        if (hashmap.get("label") != null)
                            integrationuser.id = hashmap.get("label").toString();
                        if (hashmap.get("name") != null)
                            integrationuser.name = hashmap.get("name").toString();
                        if (hashmap.get("icon") != null)
                            integrationuser.imageUrl = hashmap.get("icon").toString();
                        Cache.integrationsUserList.put(integrationuser.id, integrationuser);
                        IntegrationUserTable.addRecord(sqlitedatabase, integrationuser.id, integrationuser.name, integrationuser.imageUrl);
                    }

                }

            } catch (Exception exception) {
                // An exception ends the loop with only the entries written so far; the finally
                // block still closes the database.
                exception.printStackTrace();

            } finally {
                if (sqlitedatabase != null)
                    sqlitedatabase.close();
            }
        }
    }
}
