/*
 * Rebuilds session state on its own thread. It reloads credentials and makes sure a current-user
 * record with its saved presence exists. It then fills any empty in-memory cache of colleagues,
 * integration users, conversations and teams from the local SQLite database, and sends presence
 * and conversation-list requests. Every step goes through static caches and
 * BaseActivity.baseIntsance. Any exception marks cache data as unavailable, and the database is
 * closed in finally.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.IntegrationUserTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

class RestoreOCStateThread extends Thread {
    final BaseActivity activity;

    RestoreOCStateThread(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void run() {
        SQLiteDatabase db = null;
        try {
            SharedPreferences appPreferences = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
            // last_logged_in defaults to true, so without a saved value the device-token
            // registration and the notification-settings check below are skipped.
            boolean isLastLoggedIn = appPreferences.getBoolean("last_logged_in", true);
            boolean isFromMinimized = appPreferences.getBoolean("isMinimized", false);
            Log.w(BaseActivity.TAG, "restoreOCState:" + isFromMinimized + "::" + activity.isActivityPerformed + BaseActivity.baseIntsance.get());

            activity.loadCredentials(appPreferences, BaseActivity.baseIntsance.get());

            if (Utility.getDeviceToken(BaseActivity.baseIntsance.get()).length() == 0 && !isLastLoggedIn)
                Utility.registerForDeviceToken(BaseActivity.baseIntsance.get(), "YOUR_GCM_SENDER_ID");

            // The current user is taken from the colleague cache first. Failing that, one is built
            // from the stored id and full name and added to the master list, so later lookups find
            // it.
            if (Engage.myUser == null) Engage.myUser = MAColleaguesCache.getColleague(Engage.felixId);
            if (Engage.myUser == null) {
                Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                MAColleaguesCache.addColleaguetoMaster(Engage.myUser);
            }
            // Presence falls back to "Offline", and the user gets both the string and its numeric
            // form.
            String presence = appPreferences.getString("self_presence", "Offline");
            Engage.myUser.presenceStr = presence;
            Engage.myUser.presence = Utility.getMyPresenceValueFromString(presence);
            Engage.isDemo = false;
            DBManager dbManager = new DBManager(BaseActivity.baseIntsance.get());
            db = dbManager.getReadableDatabase();

            // Each cache is filled from the database only when it is empty, so lists already in
            // memory are not reloaded.
            if (MAColleaguesCache.colleaguesList.size() == 0) {
                FollowingColleaguesTable.loadToCache(db);
                Cache.sortColleaguesByName(MAColleaguesCache.colleaguesList);
            }
            if (Cache.integrationsUserList.size() == 0)
                IntegrationUserTable.loadUserToCache(db);

            // Presence is requested only when colleagues exist and neither notification flag is
            // set.
            if (!activity.isFromNotification() && MAColleaguesCache.colleaguesList.size() != 0 && !Cache.isFromPostNotification)
                RequestUtility.sendColleaguesPresenceRequest(BaseActivity.baseIntsance.get(), activity.getIHttpTransactionListener());

            // Reloading conversations resets both response flags to -1, so the request step below
            // will send.
            if ((MAConversationCache.convList.size() == 0) || (MAConversationCache.importnatConvList.size() == 0)) {
                MAConversationTable.loadToCache(db, activity.getApplicationContext());
                Cache.inboxRequestResponse = -1;
                Cache.unreadInboxRequestResponse = -1;
            }
            String currentFilter = appPreferences.getString("messenger_filter", activity.getResources().getString(R.string.all));
            // At most one conversation request is sent. The unread request goes out when the saved
            // filter is unread-only and its flag is not 1; otherwise the full-list request goes
            // out when its own flag is not 1. Each flag becomes 1 once sent. initialCount sums the
            // two matching lists, so 3 unread plus 2 important unread gives 5.
            if (UiUtility.isActivityAlive(BaseActivity.baseIntsance.get()) && !Cache.isFromPostNotification) {
                if (currentFilter.equalsIgnoreCase(activity.getResources().getString(R.string.str_unread_only))
                        && Cache.unreadInboxRequestResponse != 1) {
                    int initialCount = MAConversationCache.unreadConvList.size() + MAConversationCache.unreadImportnatConvList.size();

                    RequestUtility.sendOCGetUnreadConversationsRequest(BaseActivity.baseIntsance.get(), initialCount, activity.getApplicationContext(), "0", false, activity.getIHttpTransactionListener());
                    Cache.unreadInboxRequestResponse = 1;
                } else if (Cache.inboxRequestResponse != 1) {
                    int initialCount = MAConversationCache.convList.size() + MAConversationCache.importnatConvList.size();

                    RequestUtility.sendOCGetConversationsRequest(BaseActivity.baseIntsance.get(), initialCount, activity.getApplicationContext(), "0", activity.getIHttpTransactionListener());
                    Cache.inboxRequestResponse = 1;
                }
            }

            if (MATeamsCache.teamsList.size() == 0)
                MATeamsTable.loadToCache(db);

            // Data is marked available only when colleagues are non-empty and the team list and at
            // least one conversation list exist.
            if ((MAColleaguesCache.colleaguesList != null && MAColleaguesCache.colleaguesList.size() > 0) && (MAConversationCache.convList != null || MAConversationCache.importnatConvList != null) && MATeamsCache.teamsList != null)
                Cache.setDataAvailable(true);

            // Device contacts are read only into an empty address-book list.
            if (MAColleaguesCache.addressBookcolleaguesList.isEmpty())
                MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(activity.getApplicationContext());

            if (!isLastLoggedIn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                Utility.checkForNotificationSettings(BaseActivity.baseIntsance.get(), BaseActivity.baseIntsance.get(), activity.getIHttpTransactionListener());

        } catch (Exception e) {
            e.printStackTrace();
            Cache.setDataAvailable(false);
        } finally {
            if (db != null)
                db.close();
        }
    }
}
