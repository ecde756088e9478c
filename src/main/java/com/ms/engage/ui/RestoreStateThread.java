/*
 * Rebuilds the app's in-memory state on a background thread while holding Cache.lock. It first
 * initializes the caches, loads credentials and session flags from preferences, and makes sure
 * Engage.myUser exists. It then branches on whether the feeds cache already holds data. If it
 * does, it marks data as available and may send a colleague presence request. If not, it
 * reinitializes feeds, reads the database and may restore the UI. Both branches end by calling the
 * activity's background-DB notifier once and unregistering it, and any exception is printed before
 * END is logged.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IBackgroundDBProcess;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import ms.imfusion.comm.ICacheModifiedListener;

class RestoreStateThread extends Thread {
    final BaseActivity activity;

    RestoreStateThread(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            synchronized (Cache.lock) {
                Log.d(BaseActivity.TAG, "restoreMAState() : BEGIN");
                // The docs cache is initialized only when empty, so docs already loaded are not
                // reset.
                if (DocsCache.masterDocsList.isEmpty()) {
                    DocsCache.getInstance().init();
                }
                Cache.getInstance().init();
                // Preferences and every Context below come from BaseActivity.baseIntsance rather
                // than this.activity, so that reference must be set before the thread runs.
                SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.baseIntsance.get());
                this.activity.loadCredentials(prefs, (Context) BaseActivity.baseIntsance.get());
                // A missing key defaults to true, which is treated as logged out. That skips token
                // registration, the notification-settings check and the UI restore below.
                boolean isLastLoggedOut = prefs.getBoolean("last_logged_in", true);
                // A device token is requested only when none is stored and the last session did
                // not end in logout.
                if (Utility.getDeviceToken((Context) BaseActivity.baseIntsance.get()).length() == 0 && !isLastLoggedOut) {
                    Utility.registerForDeviceToken((Context) BaseActivity.baseIntsance.get(), "YOUR_SENDER_ID");
                }
                // The user is first looked up in the colleague cache. If it is still missing, it
                // is created from felixId and myFullName and added to the master list, so myUser
                // is non-null after this.
                if (Engage.myUser == null) {
                    Engage.myUser = MAColleaguesCache.getColleague(Engage.felixId);
                }
                if (Engage.myUser == null) {
                    Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                    MAColleaguesCache.addColleaguetoMaster(Engage.myUser);
                }
                Engage.isDemo = false;
                // Preferences can only turn guest mode on. An earlier true is never cleared here.
                // A stored user type "G" means guest, and a missing key reads as "" and means not
                // guest.
                if (!Engage.isGuestUser) {
                    if (prefs.getString("my_user_type", "").equals("G")) {
                        Engage.isGuestUser = true;
                    } else {
                        Engage.isGuestUser = false;
                    }
                }
                Engage.isFeedTeamFilterEnable = prefs.getBoolean("recentSelectedTeam_enable", false);
                // Malformed JSON is swallowed and leaves the previous priority map in place. An
                // empty string skips parsing.
                try {
                    String priority = prefs.getString("todoPriority", "");
                    if (!priority.isEmpty()) {
                        ToDosCache.toDoPriorityMaster = (LinkedHashMap) Utility.gson.fromJson(priority,
                                new TypeToken<LinkedHashMap<String, KeyValue>>() {
                                }.getType());
                    }
                } catch (Exception ex) {
                }
                // Same handling for mention tags: a parse failure keeps the existing
                // Cache.userMentionTags.
                try {
                    String tagMap = prefs.getString("mentionMap", "");
                    if (!tagMap.isEmpty()) {
                        Cache.userMentionTags = (Hashtable) Utility.gson.fromJson(tagMap, new TypeToken<Hashtable<String, ArrayList<String[]>>>() {
                        }.getType());
                    }
                } catch (Exception ex) {
                }
                // This runs on KitKat (API 19) and newer, and only for a session that was not
                // logged out.
                if (!isLastLoggedOut && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Utility.checkForNotificationSettings((Context) BaseActivity.baseIntsance.get(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(), this.activity.getIHttpTransactionListener());
                }
                Log.d(BaseActivity.TAG, "restoreAppState() : FeedsCache.masterFeedsList " + FeedsCache.getMasterFeedsList().size());
                // A non-empty feeds cache means the process kept its data, so the database restore
                // in the else branch is skipped.
                if (FeedsCache.getMasterFeedsList().size() > 0) {
                    Log.d(BaseActivity.TAG, "restoreAppState() : Already have data in Cache");
                    Cache.setDataAvailable(true);
                    Log.d(BaseActivity.TAG, "Sending colleague presence request");
                    // Presence is requested only while the push service runs and the app type is
                    // not 7. In that case the inbox counters are reset to -1 even if the request
                    // itself is skipped.
                    if (PushService.isRunning && EngageApp.getAppType() != 7) {
                        RequestPreferencesManager.initializeInstance((Context) BaseActivity.baseIntsance.get());
                        // The request is skipped when the activity was opened from a notification
                        // or a post notification, or when the preferences manager refuses it.
                        if (!this.activity.isFromNotification() && RequestPreferencesManager.getInstance().canSendColleaguesPresenceReq() && !Cache.isFromPostNotification) {
                            RequestUtility.sendColleaguesPresenceRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(), this.activity.getIHttpTransactionListener());
                        }
                        Cache.inboxRequestResponse = -1;
                        Cache.unreadInboxRequestResponse = -1;
                    }
                    Log.d(BaseActivity.TAG, "restoreAppState()  backgroundDBProcessNotifier1  " + this.activity.backgroundDBProcessNotifier);
                    // The wait lasts 1.5 s. The notifier is read again after the sleep because
                    // unRegisterBackgroundDBProcess may have cleared it meanwhile, hence the
                    // second null check.
                    if (this.activity.backgroundDBProcessNotifier != null) {
                        Thread.sleep(1500);
                        IBackgroundDBProcess iBackgroundDBProcess = this.activity.backgroundDBProcessNotifier;
                        if (iBackgroundDBProcess != null) {
                            iBackgroundDBProcess.onBackgroundDBProcessCompleted();
                            this.activity.unRegisterBackgroundDBProcess();
                        }
                    }
                } else {
                    FeedsCache.getInstance().init();
                    if (Utility.isServerVersion13_2((Context) BaseActivity.baseIntsance.get())) {
                        BaseActivity.restoreCacheFromDatabase(this.activity);
                    }
                    // The flag defaults to false when the device did not reboot.
                    boolean isFromBoot = prefs.getBoolean("deviceReboot", false);
                    SQLiteDatabase db = null;
                    // This stays false if opening or querying the database throws, and then the UI
                    // is not restored unless the app type is 7.
                    boolean isDummyRecAvailable = false;
                    try {
                        db = new DBManager((Context) BaseActivity.baseIntsance.get()).getReadableDatabase();
                        isDummyRecAvailable = FeedTable.isDummyRecordAvailable(db, "dummy");
                        // Custom statuses are read from the database only when none are cached,
                        // which avoids reloading them.
                        if (Cache.customStatusOptions.size() == 0) {
                            CustomStatusTable.loadStatusdbtoCache(db);
                        }
                        db.close();
                        Log.d(BaseActivity.TAG, "restoreAppState():isDummyRecAvailable " + isDummyRecAvailable);
                        if (!isDummyRecAvailable) {
                            Log.d(BaseActivity.TAG, "restoreAppState() : setting logout " + isLastLoggedOut);
                        }
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                    } catch (Throwable th) {
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                        throw th;
                    }
                    // On a normal restart, not after a boot and not logged out, the UI is restored
                    // when the dummy feed record exists or the app type is 7. Otherwise the thread
                    // only waits 1.5 s.
                    if (!isFromBoot && !isLastLoggedOut) {
                        Log.d(BaseActivity.TAG, "restoreAppState() : 2---deviceReboot logout " + isFromBoot + " " + isLastLoggedOut);
                        if (isDummyRecAvailable || EngageApp.getAppType() == 7) {
                            this.activity.restoreAppStateUI();
                        }
                    } else {
                        Thread.sleep(1500);
                    }
                    // The calendar notification service is started on every pass through this
                    // branch, whatever the outcome above.
                    Utility.startCalendarNotificationsService(this.activity.getApplicationContext());
                    Log.d(BaseActivity.TAG, "restoreAppState()  backgroundDBProcessNotifier2  " + this.activity.backgroundDBProcessNotifier);
                    IBackgroundDBProcess iBackgroundDBProcess2 = this.activity.backgroundDBProcessNotifier;
                    if (iBackgroundDBProcess2 != null) {
                        iBackgroundDBProcess2.onBackgroundDBProcessCompleted();
                        this.activity.unRegisterBackgroundDBProcess();
                    }
                }
            }
        } catch (Exception ex12) {
            ex12.printStackTrace();
        }
        Log.d(BaseActivity.TAG, "restoreMAState() : END");
    }
}
