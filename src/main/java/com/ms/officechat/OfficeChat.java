/*
 * Specializes the shared Engage launcher activity for this app. restoreAppState rebuilds the
 * in-memory caches from the local database on a worker thread that holds Cache.lock, then fires
 * backgroundDBProcessNotifier. onBackgroundDBProcessCompleted turns that completion into an
 * mHandler message with what 2 and arg1 -198 or -199, which handleUI routes to the dashboard or
 * the login screen. Login, credential loading, response handling and the background service go
 * through OCUtility, OCCache and OCService. Most Context and listener arguments come from the
 * static BaseActivity.baseIntsance and Engage._instance references.
 */
package com.ms.officechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.IntegrationUserTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.cache.TeamsCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.ui.LoginScreen;
import com.ms.officechat.ui.OCNewHomeScreen;
import com.ms.officechat.ui.SetPasswordScreen;
import com.ms.officechat.util.OCUtility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class OfficeChat extends Engage {
	private String logTag = "OfficeChat";

	/**
	 * Does no database work of its own. The worker thread only waits for Cache.lock, so it cannot
	 * run while a restore holds the lock. It then fires the notifier once, if one is registered,
	 * and unregisters it.
	 */
	@Override
	protected void cleanDB() {
		Log.d(logTag, "cleanDB() : BEGIN");
		Thread t = new Thread() {
			@Override
			public void run() {
				synchronized (Cache.lock) {
					if (backgroundDBProcessNotifier != null) {
						backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
						unRegisterBackgroundDBProcess();
					}
					Log.d(logTag, "cleanDB() : END");
				}
			}
		};
		t.start();
	}

	/**
	 * Requests started by the base class report to the shared OCCache handler, the same one
	 * restoreAppState passes explicitly.
	 */
	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return OCCache.responseHandler;
	}

	@Override
	public void handleUI(Message msg) {
		// Only what 2 is acted on, and only for arg1 -199 or -198; any other value is ignored. On
		// -198 isActivityPerformed is set before finish() closes this launcher.
		switch (msg.what) {
			// background DB process completed
			case 2:
				switch (msg.arg1) {
					case -199:
						checkActivityInstance();
						showLoginScreen(true);
						break;
					case -198:
						checkActivityInstance();
						showDashboard();
						isActivityPerformed = true;
						finish();
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void loadCredentials(SharedPreferences preferences, Context context){
		Log.d(logTag, "loadCredentials() START");
		OCUtility.loadCredentials(preferences,context);
		Log.d(logTag, "loadCredentials() END");
	}

	/**
	 * The current base activity is cast both to ICacheModifiedListener and to FragmentActivity, so
	 * it must be both.
	 */
	@Override
	protected void login() {
		Log.d(logTag, "login() : BEGIN ");
		OCUtility.login(getApplicationContext(),(ICacheModifiedListener)BaseActivity.baseIntsance.get(), (FragmentActivity) BaseActivity.baseIntsance.get());
		Log.d(logTag, "login() : END ");
	}

	/**
	 * With PushService not running, the dashboard is always chosen (-198). Otherwise
	 * last_logged_in decides: false gives the dashboard, and true or a missing key gives login
	 * (-199). Posting to mHandler moves the screen change off the restore worker thread that calls
	 * this.
	 */
	@Override
	public void onBackgroundDBProcessCompleted() {
		Log.d(logTag, "onBackgroundDBProcessCompleted() - begin ");
		if (!PushService.isRunning) {
			final Message msg = mHandler.obtainMessage(2, -198, -198);
			mHandler.sendMessage(msg);
		} else {
			SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			boolean lastLoggedIn = preferences.getBoolean("last_logged_in", true);
			Log.d(logTag, "onBackgroundDBProcessCompleted() - begin logout " + lastLoggedIn);

			if (!lastLoggedIn) {
				final Message msg = mHandler.obtainMessage(2, -198, -198);
				mHandler.sendMessage(msg);
			} else {
				final Message msg = mHandler.obtainMessage(2, -199, -199);
				mHandler.sendMessage(msg);
			}
		}
		Log.d(logTag, "onBackgroundDBProcessCompleted() - end ");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The date pattern is a short month name, an unpadded day and a four-digit year.
		dateFormat = "MMM d, yyyy";
		app_id = Engage.getInstance().getPackageName();
	}

	/**
	 * Returns at once; all loading happens on the worker thread below.
	 */
	public void restoreAppState() {
		Log.d(logTag, "restoreAppState() BEGIN");
		// Reset hyper-realtime pref
		SharedPreferences preferences_settings = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// Writes the preference only when it is currently true, so each restore leaves
		// hyper-realtime off.
		if (preferences_settings.getBoolean("hyper_real_time", false)) {
			SharedPreferences.Editor editor = preferences_settings.edit();
			editor.putBoolean("hyper_real_time", false);
			editor.apply();
		}

		Thread t = new Thread() {
			@Override
			public void run() {
				// The whole restore runs under Cache.lock, so cleanDB's thread and other lock
				// holders wait until it ends.
				synchronized (Cache.lock) {

					SQLiteDatabase db = null;
					try {
						SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
						// The defaults treat a missing key as logged out (true) and as no reboot
						// (false).
						boolean lastLoggedIn = preferences.getBoolean("last_logged_in", true);
						boolean isDeviceReboot = preferences.getBoolean("deviceReboot", false);
						loadCredentials(preferences, (Context) BaseActivity.baseIntsance.get());
						// Registers for a push token only when none is stored and last_logged_in
						// is false.
						if (Utility.getDeviceToken((Context) BaseActivity.baseIntsance.get()).length() == 0) {
							if (!lastLoggedIn)
								Utility.registerForDeviceToken((Context) BaseActivity.baseIntsance.get(), "YOUR_SENDER_ID");
						}

						Log.d(logTag, "restoreAppState() Engage.myUser : " + myUser);
						// After these two fallbacks myUser is never null: it comes from the
						// colleague cache by felixId or is created and added there.
						if (myUser == null) {
							myUser = MAColleaguesCache.getInstance().getColleague(felixId);
						}

						if (myUser == null) {
							myUser = new EngageUser(felixId, myFullName);
							MAColleaguesCache.getInstance().addColleaguetoMaster(myUser);
						}
						// A missing stored presence becomes "Offline".
						String presenceStr = preferences.getString("self_presence", "Offline");
						myUser.presenceStr = presenceStr;
						myUser.presence = Utility.getMyPresenceValueFromString(presenceStr);
						isDemo = false;

						if ((DocsCache.masterDocsList).isEmpty()) {
							DocsCache.getInstance().init();
						}
						// Tables are read only when both flags are false. Otherwise the caches are
						// left as they are, and only the notifier and notification steps below
						// run.
						if (!isDeviceReboot && !lastLoggedIn) {
							DBManager dbManager = new DBManager((Context) BaseActivity.baseIntsance.get());
							db = dbManager.getReadableDatabase();

							// Each table is loaded only when its cache is empty, so a repeated
							// restore does not add duplicates.
							if (MAColleaguesCache.colleaguesList.size() == 0) {
								FollowingColleaguesTable.loadToCache(db);
								Cache.sortColleaguesByName(MAColleaguesCache.colleaguesList);
							}
							if (MAColleaguesCache.colleaguesList.size() != 0) {
								RequestUtility.sendColleaguesPresenceRequest((ICacheModifiedListener)BaseActivity.baseIntsance.get(),
										OCCache.responseHandler);
							}

							if ((MATeamsCache.getInstance()).teamsList.size() == 0) {
								MATeamsTable.loadToCache(db);
							}
							// Conversations are reloaded when ConversationCache.convList is empty,
							// or when it has items but MAConversationCache's importnatConvList is
							// empty. Either way inboxRequestResponse is set to -1.
							if ((ConversationCache.getInstance()).convList.size() != 0) {
								if ((MAConversationCache.getInstance()).importnatConvList.size() == 0) {
									MAConversationTable.loadToCache(db, getApplicationContext());
									Cache.inboxRequestResponse = -1;
								}
							} else {
								MAConversationTable.loadToCache(db, getApplicationContext());
								Cache.inboxRequestResponse = -1;
							}
							if(Cache.customStatusOptions.isEmpty()){
								CustomStatusTable.loadStatusdbtoCache(db);
							}
							if(Cache.integrationsUserList.isEmpty()){
								IntegrationUserTable.loadUserToCache(db);
							}

							String messenger_filter = preferences.getString("messenger_filter",
									getResources().getString(R.string.str_show_all));

							// Setting inboxRequestResponse to 1 after sending stops a later
							// restore from sending again. The requested count is the cached total,
							// so 12 unread plus 3 unread important conversations under the
							// unread-only filter asks for 15, starting at "0".
							if(UiUtility.isActivityAlive((Activity) BaseActivity.baseIntsance.get()) && Cache.inboxRequestResponse != 1){
								int max=0;
								if(messenger_filter.equalsIgnoreCase(getResources().getString(R.string.str_unread_only))){
									max = (MAConversationCache.getInstance()).unreadConvList.size()+(MAConversationCache.getInstance()).unreadImportnatConvList.size();
									RequestUtility.sendOCGetUnreadConversationsRequest((ICacheModifiedListener)BaseActivity.baseIntsance.get(),max,getApplicationContext(),"0",false,OCCache.responseHandler);
								}else{
									max = (MAConversationCache.getInstance()).convList.size()+(MAConversationCache.getInstance()).importnatConvList.size();
									RequestUtility.sendOCGetConversationsRequest((ICacheModifiedListener)BaseActivity.baseIntsance.get(), max,getApplicationContext(),"0",OCCache.responseHandler);
								}
								Cache.inboxRequestResponse = 1;
							}
							Log.d(logTag,
									"restoreAppState() ColleaguesCache.colleaguesList " + MAColleaguesCache.colleaguesList);
							Log.d(logTag,
									"restoreAppState() ConversationCache.getInstance().convList " + (ConversationCache.getInstance()).convList);
							Log.d(logTag,
									"restoreAppState() TeamsCache.getInstance().teamsList " + (TeamsCache.getInstance()).teamsList);
							// Data is marked available only with at least one colleague and
							// non-null conversation and team lists.
							if (MAColleaguesCache.colleaguesList != null
									&& MAColleaguesCache.colleaguesList.size() > 0) {
								if ((ConversationCache.getInstance()).convList != null
										&& (TeamsCache.getInstance()).teamsList != null) {
									Cache.setDataAvailable(true);
								}
							}
							// Load address book contacts
							if ((MAColleaguesCache.getInstance()).addressBookcolleaguesList.isEmpty()) {
								(MAColleaguesCache.getInstance()).addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(getApplicationContext());
							}
						}

						// The notifier is checked again after the 1500 ms pause because it may
						// have been cleared meanwhile.
						if (backgroundDBProcessNotifier != null) {
							Thread.sleep(1500);
							if (backgroundDBProcessNotifier != null) {
								backgroundDBProcessNotifier
										.onBackgroundDBProcessCompleted();
								unRegisterBackgroundDBProcess();
							}
						}

						// Runs only on KitKat and later.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
							checkActivityInstance();
							Utility.checkForNotificationSettings((Context) Engage._instance.get(), (ICacheModifiedListener) Engage._instance.get(), getIHttpTransactionListener());
						}

					} catch (Exception e) {
						e.printStackTrace();
						Cache.setDataAvailable(false);
						if (backgroundDBProcessNotifier != null) {
							backgroundDBProcessNotifier
									.onBackgroundDBProcessCompleted();
							unRegisterBackgroundDBProcess();
						}
					}finally {
						// db is opened only in the table-loading branch, so it may still be null
						// here.
						if(db != null){
							db.close();
						}
					}
				}
			}
		};
		t.start();

		Log.d(logTag, "restoreAppState() END");
	}

	/**
	 * The first_login flag in officechat_preferences, default false, selects SetPasswordScreen
	 * over OCNewHomeScreen. Both are started with request code 1.
	 */
	protected void showDashboard() {
		Log.d(logTag, "showDashboard() - BEGIN");
		updateBackgroundJobFlag();

		isFirstTimeLogin = getSharedPreferences("officechat_preferences", Context.MODE_PRIVATE)
				.getBoolean("first_login", false);

		if (isFirstTimeLogin) {
			Intent intent = new Intent((Context) Engage._instance.get(),
					SetPasswordScreen.class);
			isActivityPerformed = true;

			startActivityForResult(intent, 1);
			UiUtility.startActivityTransition((Activity) Engage._instance.get());
		} else {
			Intent intent = new Intent((Context) Engage._instance.get(),
					OCNewHomeScreen.class);
			isActivityPerformed = true;

			startActivityForResult(intent, 1);
			UiUtility.startActivityTransition((Activity) Engage._instance.get());
		}
		Log.d(logTag, "showDashboard() - END");
	}

	/**
	 * firstTime is not used. Data from the launching intent is passed on as the "URI" extra so the
	 * login screen can receive it.
	 */
	@Override
	protected void showLoginScreen(boolean firstTime) {
		Log.d(logTag, "showlogin() - BEGIN");
		updateBackgroundJobFlag();
		isActivityPerformed = true;
		checkActivityInstance();
		Intent intent = new Intent((Context) Engage._instance.get(), LoginScreen.class);
		if(getIntent()!=null && getIntent().getData()!=null) {
			intent.putExtra("URI", getIntent().getData().toString());
		}
		startActivityForResult(intent, 1);
		Log.d(logTag, "showlogin()- END");
	}
	/**
	 * The current base activity is finished with result 1020 first. The login screen is then
	 * opened only if that activity is not minimized, with flags that clear the task so login
	 * becomes its only activity.
	 */
	@Override
	public void showLoginScreenUI() {
		isActivityPerformed = true;
		Log.d(logTag, "showLoginScreenUI() : BEGIN");
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
			BaseActivity.baseIntsance.get().setResult(1020);
			BaseActivity.baseIntsance.get().finish();
		}
		if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null
				&& !BaseActivity.baseIntsance.get().isMinimaized()) {
			Log.d(logTag, "showLoginScreenUI() : baseIntsance.get()");
			Intent intent = new Intent((Context) BaseActivity.baseIntsance.get(),
					LoginScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			Log.d(logTag, "showLoginScreenUI() : app is minimized / in background");
		}
		Log.d(logTag, "showLoginScreenUI() : END");
	}

	/**
	 * Any Throwable from starting OCService is printed and swallowed.
	 */
	@Override
	public void startService() {
		Log.d(logTag, "startService() - BEGIN");
		try {
			startService(new Intent(getApplicationContext(), OCService.class));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.d(logTag, "startService() - END");
	}
}
