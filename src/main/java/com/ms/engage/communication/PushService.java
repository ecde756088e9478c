package com.ms.engage.communication;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.LogHelper;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IGotTaskListener;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.handler.INetworkStateChangeNotifier;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.processor.EngageHeartbeatProcessor;
import com.ms.engage.processor.MessageAckPollProcessor;
import com.ms.engage.processor.MessageAckProcessor;
import com.ms.engage.processor.PushQProcessor;
import com.ms.engage.processor.TypingTimeoutProcessor;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.CompanyNewsFeedTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.storage.DownloadedDocsTable;
import com.ms.engage.storage.FeedNotificationTable;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.IntegrationUserTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.MentionFeedTable;
import com.ms.engage.storage.MyFeedTable;
import com.ms.engage.storage.PrimaryFeedTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.storage.SecondaryFeedTable;
import com.ms.engage.storage.UnreadFeedTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.storage.WatchedFeedTable;
import com.ms.engage.tasks.RefreshInboxTask;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.ServiceUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NotificationToast;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

/**
 * Implements IPushListener so PushListener and queued Transactions can call back into it, and
 * ICacheModifiedListener so HTTP requests sent with this service as listener report their results
 * through cacheModified.
 */
public class PushService extends Service implements IPushListener, ICacheModifiedListener {
	/**
	 * Holds "PS" until onCreate replaces it with the value from Utility.getTag.
	 */
	private static String logTag = "PS";
	/**
	 * Copied from the start intent's deviceReboot extra, written to the deviceReboot preference so
	 * the loader thread can read it, and set back to false, in the field and in preferences, at
	 * the end of the same onStartCommand call.
	 */
	public boolean deviceReboot;
	/**
	 * Set true at the start of every onStartCommand call and false in onDestroy.
	 */
	public static boolean isRunning = false;
	/**
	 * Filled in onCreate; many call sites cast _instance.get() straight to Context or a listener,
	 * so they must not run before onCreate has stored the reference.
	 */
	protected static SoftReference<PushService> _instance;
	/**
	 * Static, so one MessageAckProcessor is shared across service instances; created lazily by
	 * startMessageStatusChecking and stopped and nulled by stopMessageStatusChecking.
	 */
	public static MessageAckProcessor msgProcessor;
	/**
	 * Created at most once by startMessagePollStatusChecking and stopped and nulled by
	 * stopMessagePollStatusChecking.
	 */
	MessageAckPollProcessor messageAckPollProcessor;
	/**
	 * Non-null together with backgroundJobTimer while a background inbox refresh is scheduled;
	 * startBackgroundJob schedules only when both are null and stopBackgroundJob clears both.
	 */
	RefreshInboxTask refreshInboxTask;
	Timer backgroundJobTimer;
	/**
	 * Single slot set by registerNetworkChangeNotifier; onNetworkStateChanged calls it only when
	 * last_logged_in is false and the NetworkInfo passed in is non-null.
	 */
	private INetworkStateChangeNotifier networkChangeNotifier;

	protected String errString = "";

	/**
	 * Action put on the alarm intent built by scheduleReconnect; onStartCommand treats an intent
	 * with this action as a reconnect only and skips URL setup, processor start and the
	 * start-completed callback.
	 */
	public static final String ACTION_RECONNECT = "com.ms.pulse.RECONNECT";

	/**
	 * Static single slot, so a second registration replaces the first; it is notified once per
	 * non-reconnect start, after the startup branch has run.
	 */
	private static IServiceStartedCallback serviceStartedCallback;
	/**
	 * Set by registerPushNotifier and cleared by unRegisterPushNotifier only when the same object
	 * is passed; forwarded pushes and the pushType 7 and 12 maps are sent to it.
	 */
	public IPushNotifier pushNotfyListener;
	/**
	 * Set by subPush and checkSocketAndConnect; passed into PushHandler with every push and told
	 * loggedInSuccessfully by cacheModified for request types 2, 1 and 251.
	 */
	public IRefreshListener refreshListener;
	/**
	 * Told gotTask when a request type 107 response carries a non-null task entry in its data map.
	 */
	public IGotTaskListener gotAdTaskListener;
	/**
	 * Passed into every ChatRenderModel built by gotRawIM, and checked by showChatNotif before
	 * posting the delivery runnable.
	 */
	public IGotIMPushCallback gotImListener;
	/**
	 * Static copy of the last push URL handed to a startPushListener overload;
	 * reconnectIfNecessary reuses it. The one-argument overload stores it only when a network is
	 * available.
	 */
	protected static String pushUrl;
	/**
	 * Created in initializeProcessors and handed to PushQHandler and to PushListener.getInstance;
	 * it stays null on a start that takes the reconnect-only path before any full start.
	 */
	public PushQProcessor pushQProcessor;

	/**
	 * Single slot notified after a colleague office card is merged into the cache and after a
	 * request type 121 response with data arrives.
	 */
	public IGotColleagueDetailsNotifier colleagueDataNotfyListener;
	/**
	 * Paired with typingTimer; startTypingTimeoutProcessor replaces both and onDestroy cancels
	 * both.
	 */
	public TypingTimeoutProcessor typingTimeoutProcessor;
	private Timer typingTimer;

	/**
	 * Loader that copies the database tables into the in-memory caches off the UI thread;
	 * startDBThread never starts this object itself but wraps it in a fresh Thread, so the same
	 * run body can execute once per call.
	 */
	public Thread dbThread = new Thread() {

		@Override
		public void run() {
			// Creates the shared monitor on first use so the synchronized block below always has
			// an object to lock on.
			if (Cache.lock == null) {
				Cache.lock = new Object();
			}

			// Serializes loader runs started by repeated startDBThread calls, and any other code
			// that locks Cache.lock waits while tables are being loaded.
			synchronized (Cache.lock) {
				Log.w(logTag, "dbThread:run() : BEGIN");
				// Cache loading runs on this thread so it does not block the UI thread.
				try {
					// The root-folder lookup further down reads masterDocsList under key "0" and
					// casts it to MFolder, so the docs cache must be initialized before that
					// lookup runs.
					if (DocsCache.masterDocsList.isEmpty()) {
						DocsCache.getInstance().init();
					}

					// Credentials are reloaded before the user lookup; Engage.myUser falls back
					// first to the colleague-cache entry for Engage.felixId and then to a new
					// EngageUser built from that id and Engage.myFullName, so after these steps it
					// is never null.
					SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
					loadCredentials(prefs, (Context) _instance.get());

					if (Engage.myUser == null) {
						Engage.myUser = MAColleaguesCache.getInstance().getColleague(Engage.felixId);
					}
					if (Engage.myUser == null) {
						Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
					}
					Engage.isDemo = false;
					// Guest status is checked only while Engage.isGuestUser is false: a stored
					// my_user_type of "G" sets it true, any other value or a missing key leaves it
					// false, and once true it is not reset here.
					if (Engage.isGuestUser == false) {
						String isGuest = prefs.getString("my_user_type", "");
						if (isGuest.equals("G")) {
							Engage.isGuestUser = true;
						} else {
							Engage.isGuestUser = false;
						}
					}

					Log.d(logTag, "dbThread:run() : FeedsCache.masterFeedsList " + FeedsCache.getMasterFeedsList());
					// When feeds are already in memory the run marks data available and returns at
					// once, skipping the database reads and the 1.5 second sleep; the synchronized
					// block still releases the lock on return.
					if (FeedsCache.getMasterFeedsList().size() > 0) {
						Log.d(logTag, "dbThread:run() : Already have data in Cache");
						Cache.getInstance().setDataAvailable(true);
						return;
					}

					// The loading branch runs only when this is false; a missing key reads as
					// true, which keeps the database tables unloaded.
					boolean lastLoggedIn = prefs.getBoolean("last_logged_in", true);
					SQLiteDatabase sqlDb = null;
					try {
						// Reads the flag onStartCommand stored from the start intent; loading
						// happens only when this is false and lastLoggedIn is false.
						boolean newbd = prefs.getBoolean("deviceReboot", false);
						DBManager dbHelper = new DBManager((Context) _instance.get());
						sqlDb = dbHelper.getReadableDatabase();
						// A missing dummy feed record makes the run write last_logged_in as true,
						// stop the push socket and clear the caches; the local lastLoggedIn was
						// read before that write, so the loading condition below still sees the
						// earlier value.
						boolean isDummyRecAvailable = FeedTable.isDummyRecordAvailable(sqlDb, "dummy");
						// Closed here because each load block below opens its own database handle.
						sqlDb.close();
						Log.d(logTag, "dbThread:run():isDummyRecAvailable " + isDummyRecAvailable);

						if (!isDummyRecAvailable) {
							SharedPreferences.Editor edit = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).edit();
							edit.putBoolean("last_logged_in", true);
							edit.commit();
							if (getPushService() != null) {
								getPushService().stopPushListener();
							}
							Utility.clearCache();
							Cache.chatList.clear();
						}

						Log.d(logTag, "dbThread:run() : 1---deviceReboot logout " + newbd + " " + lastLoggedIn);
						if (!newbd && !lastLoggedIn) {
							Log.d(logTag, "dbThread:run() : 2---deviceReboot logout " + newbd + " " + lastLoggedIn);
							// Users are loaded only when no colleagues are cached; if loading
							// throws, the users table is dropped and created again, so the next
							// load starts from an empty table, and the handle is closed in finally
							// either way.
							if (MAColleaguesCache.getInstance().allColleagues.size() == 0) {
								sqlDb = dbHelper.getWritableDatabase();
								try {
									UsersTable.loadToCache(sqlDb);
								} catch (Exception e) {
									try {
										sqlDb.execSQL("DROP TABLE IF EXISTS users_table");
										new DBManager((Context) _instance.get()).createUsersTable(sqlDb);
									} catch (Exception e2) {
									}
									e.printStackTrace();
								} finally {
									sqlDb.close();
								}
							}
							// FeedsCache and Cache are initialized first, then each feed table is
							// loaded into memory and only afterwards has deleteFeeds called on it
							// with true, so the rows reach the cache before the delete call runs;
							// notifications and attachments follow the same load-then-delete
							// order.
							if (FeedsCache.primaryFeedsList.size() == 0) {
								FeedsCache.getInstance().init();
								Cache.getInstance().init();
								sqlDb = new DBManager((Context) _instance.get()).getWritableDatabase();
								FeedTable.loadToCache(sqlDb);
								FeedTable.deleteFeeds(sqlDb, true);
								UnreadFeedTable.loadToCache(sqlDb);
								UnreadFeedTable.deleteFeeds(sqlDb, true);
								MyFeedTable.loadToCache(sqlDb);
								MyFeedTable.deleteFeeds(sqlDb, true);
								PrimaryFeedTable.loadToCache(sqlDb);
								PrimaryFeedTable.deleteFeeds(sqlDb, true);
								SecondaryFeedTable.loadToCache(sqlDb);
								SecondaryFeedTable.deleteFeeds(sqlDb, true);
								WatchedFeedTable.loadToCache(sqlDb);
								WatchedFeedTable.deleteFeeds(sqlDb, true);
								MentionFeedTable.loadToCache(sqlDb);
								MentionFeedTable.deleteFeeds(sqlDb, true);
								FeedNotificationTable.loadToCache(sqlDb);
								FeedNotificationTable.deleteNotifications(sqlDb);
								CompanyNewsFeedTable.loadToCache(sqlDb);
								CompanyNewsFeedTable.deleteFeeds(sqlDb, true);
								sqlDb.close();
							}
							// Each block from here on loads one table only when its in-memory
							// collection is empty, so a cache already filled elsewhere is not
							// loaded again.
							if (MATeamsCache.getInstance().projects.size() == 0) {
								sqlDb = new DBManager((Context) _instance.get()).getReadableDatabase();
								Log.d(logTag, "dbThread:run() - ProjectsTable.loadToCache");
								ProjectsTable.loadToCache(sqlDb);
								sqlDb.close();
							}
							if (Cache.donwLoadAttachments.size() == 0) {
								sqlDb = new DBManager((Context) _instance.get()).getWritableDatabase();
								DownloadedAttachmentTable.loadToCache(sqlDb);
								DownloadedAttachmentTable.deleteAttachments(sqlDb);
								sqlDb.close();
							}

							// Conversations are reloaded when either the full list or the
							// important list is empty.
							if (MAConversationCache.getInstance().convList.size() == 0 || MAConversationCache.getInstance().importnatConvList.size() == 0) {
								sqlDb = new DBManager((Context) _instance.get()).getReadableDatabase();
								MAConversationTable.loadToCache(sqlDb, getApplicationContext());
								sqlDb.close();
							}

							if (Cache.integrationsUserList.size() == 0) {
								sqlDb = new DBManager((Context) _instance.get()).getReadableDatabase();
								IntegrationUserTable.loadUserToCache(sqlDb);
								sqlDb.close();
							}

							if (MATeamsCache.getInstance().teamsList.size() == 0) {
								sqlDb = new DBManager((Context) _instance.get()).getReadableDatabase();
								MATeamsTable.loadToCache(sqlDb);
								sqlDb.close();
							}

							// The folder under key "0" is treated as the root; its documents are
							// loaded only when it has no subfolders.
							if (((MFolder) DocsCache.masterDocsList.get("0")).folders.size() == 0) {
								sqlDb = new DBManager((Context) _instance.get()).getReadableDatabase();
								AdvancedDocumentsTable.loadToCache(sqlDb);
								sqlDb.close();
							}
							if (Cache.downloadedDocs.size() == 0) {
								sqlDb = new DBManager((Context) _instance.get()).getReadableDatabase();
								DownloadedDocsTable.loadToCache(sqlDb);
								sqlDb.close();
							}
							if (DocsCache.downloadDocuments.size() == 0) {
								sqlDb = new DBManager((Context) _instance.get()).getReadableDatabase();
								SavedDocsTables.loadToCache(sqlDb);
								sqlDb.close();
							}

							//Request for getting presence status after starting service.
							if (MAColleaguesCache.getInstance().allColleagues.size() == 0 && Cache.isDataAvailable()) {
								String presenceStatus = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("last_known_presence_status", "Offline");
								if (presenceStatus.equals("Online") || presenceStatus.equals("Busy")) {
									Log.d("PushService::", "Sending colleague presence request-----51");
									RequestUtility.sendColleaguesPresenceRequest((ICacheModifiedListener) _instance.get(), getIHttpTransactionListener());
								}
							}

							// A stored count of 0 leaves Cache.feedUnreadCount unchanged; any
							// other value, such as 7, becomes the unread count and sets
							// isWhatsNewRequestSent to true.
							int whatsNewsCount = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getInt("whats_new_count", 0);
							if (whatsNewsCount != 0) {
								Cache.feedUnreadCount = whatsNewsCount;
								Cache.isWhatsNewRequestSent = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Only the handle assigned last can still be open here, because every
						// block closes its own handle after use.
						if (sqlDb != null && sqlDb.isOpen()) {
							sqlDb.close();
						}
					}

					// The sleep happens while Cache.lock is still held, so a second loader run or
					// other code locking Cache.lock waits at least 1.5 seconds after the loading
					// ends.
					Thread.sleep(1500L);
				} catch (InterruptedException e) {
				}
				Log.w(logTag, "dbThread:run() : END");
			}
		}
	};

	/**
	 * Keeps the original anonymous thread as a Runnable, because a Thread can be started only
	 * once; startDBThread wraps it in a new Thread each time.
	 */
	private final Thread dbLoader = dbThread;

	public PushService() {
		// Created but never started.
		new Thread() {
			@Override
			public void run() {
				RequestUtility.sendColleaguesRequest((ICacheModifiedListener) _instance.get(), getApplicationContext());
			}
		};
	}

	private void reconnectIfNecessary(String pushurl) {
		Log.d(logTag, "reconnectIfNecessary");
		// App type 6 subscribes through Utility.handleSuscribeOverHTTP: the socket first, HTTP
		// while in the fallback. The fallback flag is cleared first, so the socket is tried again.
		if (EngageApp.getAppType() == 6) {
			Cache.isHTTPFallback = false;
			Utility.handleSuscribeOverHTTP();
		} else {
			startPushListener(pushurl);
		}
		// After subscribing, the last known presence, defaulting to "Online" when none is stored,
		// is written back through Cache.storeMyLastKnownPresence and committed.
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
		SharedPreferences.Editor editor = prefs.edit();
		Cache.getInstance().storeMyLastKnownPresence(editor, prefs.getString("last_known_presence_status", "Online"));

		editor.commit();
	}

	/**
	 * Accessible from other classes within the same name space.
	 */
	public static PushService getPushService() {
		// Returns null before onCreate has stored the reference or after the SoftReference has
		// been cleared, so callers must check the result.
		PushService mService = null;
		if (_instance != null) {
			mService = _instance.get();
		}
		return mService;
	}

	/**
	 * Replaces any callback registered earlier; there is only one slot.
	 */
	public static void registerServiceStateCallback(IServiceStartedCallback callback) {
		serviceStartedCallback = callback;
	}

	public static void setRunning(boolean running) {
		isRunning = running;
	}

	public static void unregisterServiceStateCallback() {
		serviceStartedCallback = null;
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(logTag, " cacheModified transaction " + transaction);
		MResponse mResponse = transaction.mResponse;
		HashMap map = mResponse.response;
		int requestType = transaction.requestType;

		StringBuilder sb = new StringBuilder("");
		// Collects the CO values of the response into sb and returns one code; it is used only
		// when errorString matches neither device-state value.
		String oneErrorCode = CacheIntentUtils.appendMapValue(transaction.mResponse.response, "CO", sb);
		if (mResponse.isError) {
			if (mResponse.errorString.equals("DEVICE_DISABLED")) {
				try {
					// When no activity is alive the call throws inside the try and is only logged,
					// so no logout UI is shown from here.
					BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mResponse.errorString.equals("WIPEOUT_DEVICE")) {
				try {
					BaseActivity.baseIntsance.get().clearDataOnDeviceWipeOutPending();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (oneErrorCode.equals("DEVICE_DISABLED") || oneErrorCode.equals("WIPEOUT_DEVICE")) {
				try {
					BaseActivity.baseIntsance.get().showLoginScreenUI();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (requestType == 1 || requestType == 251) {
				final String errorText = mResponse.errorString;
				if (errorText != null && errorText.trim().length() > 0) {
					// A Handler created without arguments uses the Looper of the calling thread,
					// so the toast is posted to whichever thread delivered this response, and that
					// thread must have a Looper.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							Utility.showHeaderToast((Context) _instance.get(), errorText, Toast.LENGTH_LONG);
						}
					});
				}
				// The device is logged out from the service side with an empty extra argument, and
				// then the current activity is asked to show the login screen.
				Utility.logoutOnDeviceDisabledForService((Context) _instance.get(), getIHttpTransactionListener(), "");
				showLoginUI();
			}
		}

		if (map != null && map.size() > 0) {
			// A data map with Service_Down equal to "15" is forwarded to the current activity's
			// handler as a message with what 2 and both args 15; nothing is sent when no activity
			// is alive, and other Service_Down values are ignored.
			if (map.get("data") != null && ((HashMap) map.get("data")).containsKey("Service_Down")) {
				String serviceDown = (String) ((HashMap) map.get("data")).get("Service_Down");
				if (serviceDown.equals("15")) {
					if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
						Message msg1 = BaseActivity.baseIntsance.get().mHandler.obtainMessage(2, 15, 15);
						BaseActivity.baseIntsance.get().mHandler.sendMessage(msg1);
					}
				}
			} else if (requestType == 14) {
				PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getBoolean("last_logged_in", true);
			} else if (requestType == 24) {
				PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getBoolean("last_logged_in", true);
			} else if (requestType != 31 && requestType != 142) {
				if (transaction.requestType == 107) {
					HashMap data = (HashMap) transaction.mResponse.response.get("data");
					if (data != null && data.containsKey("task") && data.get("task") != null) {
						if (gotAdTaskListener != null) {
							gotAdTaskListener.gotTask();
						}
					}
				} else if (requestType == 51) {
					handleColleaguesPresence(transaction);
				} else if (requestType == 111) {
					Log.d(logTag, " cacheModified  _instance.get() " + _instance.get());
					handleColleagueOfficeCardResponse(transaction);
				} else if (requestType == 121 && transaction.mResponse.response.get("data") != null) {
					if (colleagueDataNotfyListener != null) {
						colleagueDataNotfyListener.gotColleagueDetails();
					}
					if (Cache.gotConvDetailsListener != null) {
						// extraInfo is cast to HashMap, so requests of type 121 must be sent with
						// a map as extraInfo; the listener is told the conversation id only when a
						// non-null conv entry is present.
						HashMap extraInfo = (HashMap) transaction.extraInfo;
						if (extraInfo.containsKey("conv")) {
							MModel conv = (MConversation) extraInfo.get("conv");
							if (conv != null) {
								Cache.gotConvDetailsListener.gotConversationDetails(conv.id);
							}
						}
					}
				}
			}
		}

		if (requestType == 2 || requestType == 1 || requestType == 251) {
			if (refreshListener != null) {
				refreshListener.loggedInSuccessfully();
			}
		}
		return mResponse;
	}

	/**
	 * Stores the refresh listener, then returns true at once if a PushListener instance exists,
	 * without checking that its connection is on; otherwise it starts a listener from the Engage
	 * push settings. It always returns true.
	 */
	public boolean checkSocketAndConnect(IRefreshListener refreshListenerObj) {
		Log.d(logTag, "subPush(): BEGIN");
		refreshListener = refreshListenerObj;
		Log.d(logTag, "subPush(): PushListener.getInstance() " + PushListener.getInstance());
		if (PushListener.getInstance() != null) {
			return true;
		}
		startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);
		Log.d(logTag, "subPush(): END");
		return true;
	}

	/**
	 * Called from onNetworkStateChanged after a network change; in this class it only logs.
	 */
	protected void cleanUpCacheIfRequired() {
		Log.d(logTag, "cleanUpCacheIfRequired() ");
	}

	/**
	 * Closes the socket on a new thread with closeConnection(false), so the caller does not block
	 * on network shutdown; nothing happens when no listener exists or its connection is off.
	 */
	public void cleanupPush() {
		Log.w(logTag, "cleanupPush:BEGIN");
		new Thread() {
			@Override
			public void run() {

				if (PushListener.getInstance() != null) {
					if (PushListener.getInstance().isConnectionON()) {
						PushListener.getInstance().closeConnection(false);
					}
				}
			}
		}.start();
	}

	/**
	 * The heartbeat processor is looked up with the same SoftReference the rest of the service
	 * uses.
	 */
	protected EngageHeartbeatProcessor getHeartbeatProcessor() {
		return EngageHeartbeatProcessor.getInstance(_instance);
	}

	/**
	 * Every HTTP request sent from this class reports through the shared Cache.responseHandler.
	 */
	public IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	@Override
	public void gotPush(HashMap map) {
		Log.d(logTag, "gotPush() - begin - " + map);
		PushHandler.getInstance().gotPush(map, this.getApplicationContext(), refreshListener, pushNotfyListener);
		Log.d(logTag, "gotPush() - end");
	}

	@Override
	public void gotRawIM(String imData) {
		ChatRenderModel model = new ChatRenderModel("-1", imData, gotImListener);
		TransactionQManager.getInstance().addChatRenderToQueue(model);
	}

	/**
	 * Looks up the colleague named by the felixId entry of extraInfo and merges the response data
	 * into it using the stored self presence; a missing key becomes the text "null", so no
	 * colleague is found and nothing changes. After a merge, the colleague's conversation, if
	 * cached, takes the colleague's name so its title stays in step.
	 */
	protected void handleColleagueOfficeCardResponse(MTransaction transaction) {
		Log.d(logTag, "handleColleagueOfficeCardResponse()----");
		String mypresence = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("self_presence", "Offline");
		HashMap data = (HashMap) transaction.mResponse.response.get("data");
		if (data != null) {
			HashMap extraInfo = (HashMap) (transaction.extraInfo);
			String felixId = "" + extraInfo.get("felixId");
			MAColleaguesCache.getInstance();
			EngageUser colleague = MAColleaguesCache.getColleague(felixId);
			if (colleague != null) {
				Log.d(logTag, "handleColleagueOfficeCardResponse()----" + colleague);
				MAColleaguesCache.getInstance();
				colleague = MAColleaguesCache.mergeColleagueModel(data, mypresence, colleague, getApplicationContext());
				if (colleague.conversationId != null) {
					MConversation conv = Cache.getConversation(colleague.conversationId);
					if (conv != null) {
						conv.name = colleague.name;
						Log.d(logTag, "handleColleagueOfficeCardResponse()----" + conv.name);
					}
				}
				if (colleagueDataNotfyListener != null) {
					colleagueDataNotfyListener.gotColleagueDetails();
				}
			}
		}
	}

	/**
	 * Called for request type 51 responses; in this class it does nothing.
	 */
	protected void handleColleaguesPresence(MTransaction transaction) {

	}

	/**
	 * The PushQProcessor must exist before PushQHandler.init receives it, and each call restarts
	 * the typing timeout timer, so a second full start replaces the earlier timer instead of
	 * adding one.
	 */
	protected void initializeProcessors() {
		Log.w(logTag, "initializeProcessors:BEGIN");
		pushQProcessor = new PushQProcessor(this.getApplicationContext());
		PushQHandler.init(pushQProcessor);
		TransactionQManager.getInstance().init(getApplicationContext());
		ServiceUtility.getInstance().init(getApplicationContext());
		startTypingTimeoutProcessor();
		Log.w(logTag, "initializeProcessors:END");
	}

	/**
	 * True when the custom status is marked DND or when the user's presence value is 4;
	 * notification paths use it to suppress alerts.
	 */
	public boolean isMeInDNDMode() {

		if ((Engage.customStatusModel != null && Engage.customStatusModel.isDND()) || (Engage.myUser != null && Engage.myUser.presence == 4)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the isMinimized preference, which defaults to false.
	 */
	public boolean isMinimaized() {
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
		boolean isMin = prefs.getBoolean("isMinimized", false);
		return isMin;
	}

	/**
	 * Besides loading credentials and checking fingerprint hardware, this sets
	 * BaseActivity.isBottomNavigationOn from a boolean resource.
	 */
	protected void loadCredentials(SharedPreferences sharedPref, Context cntx) {
		Log.d(logTag, "loadCredentials() BEGIN ");
		Utility.hasFingerPrintHardwareSupport(cntx);
		Utility.loadCredentials(sharedPref, cntx);
		BaseActivity.isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);
		Log.d(logTag, "loadCredentials() END ");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(logTag, "onBind() - begin");
		LogHelper.logMessage("onBind() - deviceReboot :: ", intent.getBooleanExtra("deviceReboot", false), logTag);

		return null;
	}

	@Override
	public void onCreate() {
		Log.d(logTag, "onCreate() BEGIN ");
		super.onCreate();
		_instance = new SoftReference<>(this);
		logTag = Utility.getTag((Context) _instance.get(), "PushService", "PS");
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(this);
		loadCredentials(prefs, (Context) _instance.get());
		Log.d(logTag, "onCreate() END ");
	}

	@Override
	public void onDestroy() {
		Log.w(logTag, "onDestroy:BEGIN");
		super.onDestroy();
		setRunning(false);
		TransactionQManager.getInstance().clearAllTransactions();

		if (typingTimeoutProcessor != null) {
			typingTimeoutProcessor.cancel();
		}
		if (typingTimer != null) {
			typingTimer.cancel();
		}
		Log.w(logTag, "onDestroy:END:running:" + isRunning);
	}

	/**
	 * Acts in two phases. While the session is active and the stored presence is not "Offline": a
	 * null info with no network stops the socket and clears the HTTP fallback; a connected info
	 * with no background job triggered reconnects with the stored pushUrl; any other info with no
	 * network also marks the conversation cache stale before stopping. Then, while the session is
	 * active, the network notifier hears connected or disconnected for any non-null info. For
	 * example, presence "Busy", a connected info and isBGJobTriggered false lead straight to
	 * reconnectIfNecessary.
	 */
	public void onNetworkStateChanged(NetworkInfo info) {
		Log.w(logTag, "onNetworkStateChanged:BEGIN:" + info);
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
		String presence = prefs.getString("last_known_presence_status", "Offline");
		boolean isAppMinimized = prefs.getBoolean("isMinimized", false);
		boolean isBgJobTriggered = prefs.getBoolean("isBGJobTriggered", false);
		Log.w(logTag, "onNetworkStateChanged:presence:" + presence);
		Log.w(logTag, "onNetworkStateChanged:isAppMinimized:" + isAppMinimized);
		Log.w(logTag, "onNetworkStateChanged:isBgJobTriggered:" + isBgJobTriggered);

		boolean lastLoggedIn = prefs.getBoolean("last_logged_in", true);
		if (!lastLoggedIn && !presence.equals("Offline")) {
			if (info == null) {
				if (!Utility.isNetworkAvailable(getApplicationContext())) {
					Log.w(logTag, "onNetworkStateChanged:No network available:Unsubscribe");

					stopPushListener();

					Cache.isHTTPFallback = false;

					String deviceModel = Build.MODEL;
					// For two specific device models the isReconnect preference is also set true
					// after the socket is stopped.
					if (deviceModel.equalsIgnoreCase("MB865") || deviceModel.equalsIgnoreCase("Galaxy Nexus")) {
						Log.d(logTag, "NetworkBroadcastHandler() : disconnect socket now for " + deviceModel);
						SharedPreferences.Editor edit = prefs.edit();
						Log.d("", "isReconnect TRUE");
						edit.putBoolean("isReconnect", true);
						edit.commit();
					}
				}
				cleanUpCacheIfRequired();
			} else if (info.isConnected() && !isBgJobTriggered) {
				reconnectIfNecessary(pushUrl);
			} else {
				if (!Utility.isNetworkAvailable(getApplicationContext())) {
					setConvCacheStale(true);
					Log.w(logTag, "onNetworkStateChanged:No network available:Unsubscribe");

					stopPushListener();

					Cache.isHTTPFallback = false;

					String deviceModel = Build.MODEL;
					if (deviceModel.equalsIgnoreCase("MB865") || deviceModel.equalsIgnoreCase("Galaxy Nexus")) {
						Log.d(logTag, "NetworkBroadcastHandler() : disconnect socket now for " + deviceModel);
						SharedPreferences.Editor edit = prefs.edit();
						Log.d("", "isReconnect TRUE");
						edit.putBoolean("isReconnect", true);
						edit.commit();
					}
				}
				cleanUpCacheIfRequired();
			}
		}
		if (!lastLoggedIn) {
			// Callback for listeners interested in network connection changes
			if (info != null) {
				if (info.isConnected()) {
					Log.d(logTag, "onNetworkStateChanged() Connected :: " + "networkChangeNotifier " + networkChangeNotifier);
					if (networkChangeNotifier != null) {
						networkChangeNotifier.onNetworkConnected();
					}
				} else {
					Log.d(logTag, "onNetworkStateChanged() Disconnected :: " + "networkChangeNotifier " + networkChangeNotifier);
					PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("self_presence", "Offline").equals("Offline");
					if (networkChangeNotifier != null) {
						networkChangeNotifier.onNetworkDisconnected();
					}
				}
			}
		}
		Log.w(logTag, "onNetworkStateChanged:END");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w(logTag, "onStartCommand:BEGIN ");
		setRunning(true);
		Log.d(logTag, "onStartCommand() intent " + intent);
		LogUtils.logMessage("onStartCommand() BEGIN flags ", flags, logTag);
		// Nonzero only when the start flags include START_FLAG_REDELIVERY; the crash-recovery
		// paths below run only when it is zero.
		int redeliveryFlag = flags & START_FLAG_REDELIVERY;
		Log.d(logTag, "onStartCommand() BEGIN flags val " + redeliveryFlag);
		Log.d(logTag, "onStartCommand() Cache.isHTTPFallback " + Cache.isHTTPFallback);

		// Called for its side effect of creating the Cache singleton before the transaction
		// executor starts.
		Cache.getInstance();
		startThreadExecutor();

		if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_RECONNECT)) {
			reconnectIfNecessary(pushUrl);
		} else {
			setUrls();
			initializeProcessors();
			SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
			boolean isAppMinimized = prefs.getBoolean("isMinimized", false);
			String presence = prefs.getString("last_known_presence_status", "Offline");
			// Guards against a stored null so the equals checks below cannot throw.
			if (presence == null)
				presence = "Offline";

			boolean lastLoggedIn = prefs.getBoolean("last_logged_in", true);
			if (intent != null) {
				deviceReboot = intent.getBooleanExtra("deviceReboot", false);
				Log.d(logTag, "from intent " + deviceReboot);
				// Persisted before any loader thread is started, because the loader reads this
				// preference rather than the field.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("deviceReboot", deviceReboot);
				editor.commit();
				Log.d(logTag, "from intent " + deviceReboot + "loggedout---" + lastLoggedIn);
				// A reboot start with an active session and Offline presence loads the tables
				// directly; with any other presence it starts the background job only when the app
				// is minimized, and otherwise starts nothing.
				if (deviceReboot && !lastLoggedIn) {
					if (!presence.equals("Offline")) {
						Log.d(logTag, "onStartCommand() --------- calling refresh ");
						if (isAppMinimized) {
							Utility.registerC2DM(getApplicationContext());
							startBackgroundJob();
						}
					} else {
						Log.d(logTag, "dbThread.start()--------------");
						startDBThread();
					}
				} else {
					// A reboot start without an active session only logs; no loader or background
					// job is started.
					if (deviceReboot) {
						Log.d(logTag, "onStartCommand() deviceReboot :: " + deviceReboot);
					} else if (redeliveryFlag == 0) {
						if (!lastLoggedIn && !presence.equals("Offline")) {
							LogHelper.logMessage("isAppMinimized ", isAppMinimized, logTag);
							if (isAppMinimized) {
								Utility.registerC2DM(getApplicationContext());
								startBackgroundJob();
							}
						}
						recoverAfterCrash();
					}
				}
			} else {
				if (redeliveryFlag == 0) {
					if (!lastLoggedIn && !presence.equals("Offline")) {
						LogHelper.logMessage("isAppMinimized ", isAppMinimized, logTag);
						if (isAppMinimized) {
							Utility.registerC2DM(getApplicationContext());
							startBackgroundJob();
						}
					}
					recoverAfterCrash();
				}
			}
			Log.d(logTag, "onStartCommand() deviceReboot ---2 :: " + deviceReboot);
			super.onStartCommand(intent, flags, startId);
			// The callback runs after the startup branch above has chosen its path, so a
			// registered caller learns the service is set up.
			if (serviceStartedCallback != null) {
				serviceStartedCallback.onServiceStartCompleted();
			}
			// The reboot flag is cleared in the field and in preferences, so a later start without
			// the extra is not treated as a reboot.
			SharedPreferences.Editor editor = prefs.edit();
			deviceReboot = false;
			editor.putBoolean("deviceReboot", deviceReboot);
			editor.commit();

			// Attachment and system image placeholders are cached on every non-reconnect start.
			Cache.cacheAttachementPlaceHolder((Context) _instance.get());
			Cache.cacheSystemImagePlaceHolder((Context) _instance.get());
			// The non-short-circuit & evaluates both operands, which makes no difference for two
			// booleans; setAlarm, which does nothing in this class, runs only for an active,
			// minimized session.
			if (!lastLoggedIn & isAppMinimized) {
				setAlarm();
			}
			Log.w(logTag, "onStartCommand:END ");
		}
		return START_STICKY;
	}

	/**
	 * Reloads the in-memory caches from the database by starting a new loader thread.
	 */
	protected void recoverAfterCrash() {
		Log.w(logTag, "recoverAfterCrash:BEGIN");
		startDBThread();
		Log.w(logTag, "recoverAfterCrash:END");
	}

	/**
	 * Refreshes the cache and the UI.
	 */
	protected void refresh() {
		// Delegates to Utility.refresh with this service as Context and no listeners.
		Utility.refresh((Context) _instance.get(), null, null, null);
	}

	/**
	 * Replaces any earlier colleague-details notifier; only one is kept.
	 */
	public void registerGotColleagueDataNotifier(IGotColleagueDetailsNotifier notifier) {
		colleagueDataNotfyListener = notifier;
	}

	/**
	 * Replaces any earlier notifier; only one is kept.
	 */
	public void registerNetworkChangeNotifier(INetworkStateChangeNotifier notifier) {
		networkChangeNotifier = notifier;
		Log.d(logTag, "registerNetworkChangeNotifier() :: " + networkChangeNotifier);
	}

	/**
	 * Registers the notifier interface to notify if the same has been registered
	 * for push notifications.
	 *
	 * @param notifier
	 */
	public void registerPushNotifier(IPushNotifier notifier) {
		// Replaces any earlier push notifier; only one is kept.
		pushNotfyListener = notifier;
	}

	/**
	 * Requires an existing PushListener instance, since getInstance() is dereferenced without a
	 * check.
	 */
	public void resetConnectionFlags() {
		PushListener.getInstance().cleanupFlags();
	}

	/**
	 * Schedules to set a timer for reconnection.
	 */
	public void scheduleReconnect(long startTime) {
		Log.d(logTag, "scheduleReconnect() - begin");
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
		SharedPreferences.Editor edit = prefs.edit();
		prefs.getLong("retry_interval", 1000L * 60 * 2);
		long currentTime = System.currentTimeMillis();
		long retryInterval;

		if (currentTime - startTime < 1000L * 60 * 2) {
			retryInterval = Math.min(1000L * 60 * 8, 1000L * 60 * 2);
		} else {
			retryInterval = 1000L * 60 * 2;
		}

		Log.d("", "Rescheduling connection in " + retryInterval + "ms.");
		edit.putLong("retry_interval", 1000L * 60 * 2).commit();
		edit.commit();
		Intent i = new Intent();
		i.setClass((Context) _instance.get(), PushService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService((Context) _instance.get(), 0, i, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
		AlarmManager alarmMgr = (AlarmManager) _instance.get().getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, currentTime + retryInterval, retryInterval, pi);
		Log.d(logTag, "scheduleReconnect() - end");
	}

	/**
	 * Queues an ack as a request type 66 Transaction with this service as listener and no message
	 * attached.
	 */
	public void sendAck(String[] params) {
		PushQHandler.add(new Transaction(-1, "", "", "", 66, params, (IPushListener) _instance.get(), null));
	}

	/**
	 * Queues the custom status parameters as a request type 214 Transaction with no message
	 * attached.
	 */
	public void sendCustomStatus(String params[]) {
		Log.d(logTag, "<message sendCustomStatus()");
		PushQHandler.add(new Transaction(-1, "", "", "", 214, params, (IPushListener) _instance.get(), null));
	}

	/**
	 * Returns false for a null request; when a PushListener exists it returns that listener's send
	 * result. With no listener, a request type 12 gets IM_ACK set to 1 in its response map and the
	 * call still returns false.
	 */
	public boolean sendIM(Transaction request) {
		Log.d(logTag, "Send IM : " + request);
		if (request == null) {
			return false;
		}

		if (PushListener.getInstance() != null) {
			return PushListener.getInstance().sendRequest(request);
		} else if (request.requestType == 12) {
			request.mResponse.response.put("IM_ACK", 1);
		}
		return false;
	}

	/**
	 * Queues a request type 264 Transaction carrying the message, so the queue processor can
	 * relate the status to it.
	 */
	public void sendTypingStatus(String[] params, EngageMMessage msg) {
		Log.d(logTag, "<message sendTypingStatus()");
		PushQHandler.add(new Transaction(-1, "", "", "", 264, params, (IPushListener) _instance.get(), msg));
	}

	/**
	 * Queues a request type 274 Transaction carrying the message and the typed-text parameters.
	 */
	public void sendTypingText(String[] params, EngageMMessage msg) {
		Log.d(logTag, "<message sendTypingText()");
		PushQHandler.add(new Transaction(-1, "", "", "", 274, params, (IPushListener) _instance.get(), msg));
	}

	/**
	 * Replaces any earlier IM callback; chat renders queued after this call receive the new one.
	 */
	public void setGotIMListener(IGotIMPushCallback imCallback) {
		Log.d(logTag, "setGotIMListener()" + "gotImListener " + imCallback);
		gotImListener = imCallback;
		Log.d(logTag, "setGotIMListener()" + "this.gotImListener " + this.gotImListener);
	}

	/**
	 * Update the URLs to be used by the service
	 */
	protected void setUrls() {
		Utility.setURLs();
	}

	/**
	 * Shows a chat notification for a message with non-empty data unless first_login is set. The
	 * tap intent follows domain_landing_page: "I" opens company info, "O" the dashboard web view
	 * with the HOME_URL shortcut or the built dashboard URL, "D" the feed list, and any other
	 * value the utility landing intent. Afterwards pushType 7 goes to the push notifier, and only
	 * when that notifier exists is the delivery runnable posted on the main thread for the IM
	 * listener.
	 */
	public void showChatNotif(EngageMMessage msg) {
		if (msg.data != null && msg.data.length != 0) {
			Log.d(logTag, "showChatNotif :: BEGIN ");
			// Reads the preference file named Constants.PULSE_PREF directly with MODE_PRIVATE
			// instead of going through PulsePreferencesUtility.
			SharedPreferences prefs = this.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			Engage.isFirstTimeLogin = prefs.getBoolean("first_login", false);
			if (!Engage.isFirstTimeLogin) {
				Intent notificationIntent = null;
				String domainLanding = prefs.getString("domain_landing_page", "D");
				if (domainLanding.equalsIgnoreCase("I")) {
					notificationIntent = new Intent((Context) _instance.get(), CompanyInfoActivity.class);
					notificationIntent.putExtra("from_side_navigation", true);
				} else if (domainLanding.equalsIgnoreCase("O")) {
					notificationIntent = new Intent((Context) _instance.get(), DashboardWebView.class);
					notificationIntent.putExtra("from_side_navigation", true);
					String url = "https://" + Utility.getDomainUrl((Context) _instance.get()) + "/mobile/pages/dashboard";
					String shortcutUrl = Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL") : url;
					notificationIntent.putExtra("url", shortcutUrl);
					notificationIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
				} else if (domainLanding.equalsIgnoreCase("D")) {
					notificationIntent = new Intent((Context) _instance.get(), BaseFeedListActivity.class);
				} else {
					notificationIntent = Utility.getLandingPageIntent((Context) _instance.get());
				}

				try {
					// A failure while applying the app locale is swallowed so the notification is
					// still built.
					Utility.setApplicationLocale((Context) EngageApp.baseAppIntsance.get());
				} catch (Exception e) {
				}
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				notificationIntent.putExtra("FROM_NOTIFICATION", true);
				notificationIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);
				// Stays "-1" when the message has no conversation, and that value is put on the
				// intent and passed to the notification builder.
				String conv_id = "-1";
				if (msg.conv != null) {
					conv_id = msg.conv.id;
				}
				notificationIntent.putExtra("conv_id", conv_id);
				Utility.addPostNotificationIntent(null, notificationIntent, null);
				String felixid = null;
				// 2 for a team conversation, 1 for a colleague conversation
				int tag;
				MATeamsCache.getInstance();
				if (MATeamsCache.getProject(conv_id) != null) {
					tag = 2;
				} else {
					if (msg.conv != null) {
						// The loop keeps the last member whose id differs from Engage.felixId; for
						// members [self, A] the result is A, and for [A, self, B] it is B.
						for (int i = 0; i < msg.conv.members.size(); i++) {
							if (!((MModel) ((MMember) msg.conv.members.get(i)).user).id.equals(Engage.felixId)) {
								felixid = ((MModel) ((MMember) msg.conv.members.get(i)).user).id;
							}
						}
					}
					tag = 1;
				}
				// The raw message bytes are turned into a String with the platform default charset
				// and used for the log line below.
				String notifTitle = "" + new String(msg.data);
				notificationIntent.putExtra("colleague_felix_id", felixid);
				notificationIntent.setAction("dummy1");
				PendingIntent.getActivity((Context) _instance.get(), (int) System.currentTimeMillis(), notificationIntent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
				Log.d(logTag, "showChatNotif :: message :: " + Utility.decodeTags(notifTitle));

				// A notification is considered unless the message's conversation is the one open
				// in a non-minimized MAComposeScreen; a missing conversation, no activity, another
				// screen, a compose screen without a conversation, a different id or a minimized
				// app all pass.
				if (msg.conv == null || BaseActivity.getBaseInstance() == null || BaseActivity.getBaseInstance().get() == null || !(BaseActivity.getBaseInstance().get() instanceof MAComposeScreen) || ((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv == null || !((MModel) msg.conv).id.equals(((MModel) ((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv).id) || BaseActivity.getBaseInstance().get().isMinimaized()) {
					// DND suppresses the notification except for messages with ack type 5 or 1,
					// which are shown anyway.
					if (!isMeInDNDMode() || msg.messageAckType == 5 || msg.messageAckType == 1) {
						SharedPreferences settings = SettingPreferencesUtility.INSTANCE.get(this);
						// Team conversations use the team_sound setting and colleague
						// conversations use colleague_sound, stored in Cache.notifSoundPath for
						// the notification builder.
						if (tag == 1) {
							Cache.notifSoundPath = settings.getString("colleague_sound", null);
						} else if (tag == 2) {
							Cache.notifSoundPath = settings.getString("team_sound", null);
						}
						// Messages of sub type 13 get no notification.
						if (msg.subType != 13) {
							Utility.createCustomNotification(msg, (Context) _instance.get(), true, conv_id, true);
						}
					}
				}
				if (pushNotfyListener != null) {
					HashMap map = new HashMap();
					map.put("pushType", 7);
					pushNotfyListener.gotPush(map);
					if (gotImListener != null) {
						new Handler(Looper.getMainLooper()).post(new ImDeliveryRunnable(this, msg));
					}
				}
			}
			Log.d(logTag, "showChatNotif :: END ");
		}
	}

	/**
	 * Any failure, including a missing activity, is caught and logged so the caller continues.
	 */
	protected void showLoginUI() {
		try {
			BaseActivity.baseIntsance.get().showLoginScreenUI();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles displaying the notification to user on their device.
	 *
	 * @param tickerText - Specify the message display on the statusbar
	 * @param feedId     - The feed ID that will opened when clicked on.
	 * @param from       - The source from which notification triggered
	 */
	public void showNotif(final String tickerText, String feedId, String from, String eventId, String noteId, String senderId, String userName, String senderImageUrl, String extraKey, String extraValue) {
		// Builds the same landing-page intent as the chat path, adds the feed, event, note and
		// source extras, and then either shows an in-app toast or posts a high-priority system
		// notification.
		Log.d(logTag, "showNotif() - BEGIN");
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Cache.notifSoundPath = null;
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
		String domainLanding = prefs.getString("domain_landing_page", "D");
		Intent notificationIntent = null;
		if (domainLanding.equalsIgnoreCase("I")) {
			notificationIntent = new Intent((Context) _instance.get(), CompanyInfoActivity.class);
			notificationIntent.putExtra("from_side_navigation", true);
		} else if (domainLanding.equalsIgnoreCase("O")) {
			notificationIntent = new Intent((Context) _instance.get(), DashboardWebView.class);
			notificationIntent.putExtra("from_side_navigation", true);
			String url = "https://" + Utility.getDomainUrl((Context) _instance.get()) + "/mobile/pages/dashboard";
			String shortcutUrl = Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL") : url;
			notificationIntent.putExtra("url", shortcutUrl);
			notificationIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
		} else if (domainLanding.equalsIgnoreCase("D")) {
			notificationIntent = new Intent((Context) _instance.get(), BaseFeedListActivity.class);
		} else {
			notificationIntent = Utility.getLandingPageIntent((Context) _instance.get());
		}

		Utility.addPostNotificationIntent(extraKey, notificationIntent, extraValue);
		// CLEAR_TOP is used here, unlike the chat paths, which set CLEAR_TASK.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("FROM_NOTIFICATION", true);
		notificationIntent.putExtra("feedId", feedId);
		if (eventId != null) {
			notificationIntent.putExtra("eventIDFromNotification", eventId);
		}
		if (noteId != null) {
			notificationIntent.putExtra("noteIDFromNotification", noteId);
		}
		notificationIntent.putExtra("from", from);
		notificationIntent.setAction("dummy2");
		Log.d("PUSH SERVICE", "PUSH SERVICE FEED ID :" + feedId);
		Log.d("PUSH SERVICE", "PUSH SERVICE FROM :" + from);
		if (feedId != null) {
			FeedsCache.getInstance().updateIsUpdatingFlag(feedId, FeedsCache.getInstance().isUpdating(feedId));
		}
		// The request code is the current time cast to int, so each call gets a distinct
		// PendingIntent instead of updating an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity((Context) _instance.get(), (int) System.currentTimeMillis(), notificationIntent, KUtility.INSTANCE.getPendingIntentFlag());
		String nTickerText = Utility.decodeTags(tickerText);
		// Channels are built before the builder below refers to channel 0, since on Android O and
		// later a notification needs an existing channel.
		if (Utility.isAndroidO((Context) _instance.get())) {
			Utility.buildNotificationChannels((Context) _instance.get(), mNotificationManager);
		}
		// When Utility.isServerVersion13_2 is true and the app is in the foreground, no system
		// notification is posted: a ten-second NotificationToast is shown only if both the sender
		// image URL and the user name are non-null, and the method returns either way.
		if (Utility.isServerVersion13_2(this) && !isMinimaized()) {
			if (senderImageUrl != null && userName != null) {
				NotificationToast.INSTANCE.makeText(nTickerText, notificationIntent, senderImageUrl, userName, false, 10 * 1000L, false);
			}
			return;
		}
		//Create Notification using NotificationCompat.Builder
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, Utility.getNotificationChannel(0))
						.setContentText(KUtility.INSTANCE.fromHtml(nTickerText))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(KUtility.INSTANCE.fromHtml(nTickerText)))
						.setSmallIcon(Utility.getNotificationIcon())
						.setContentIntent(contentIntent)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setColor(ContextCompat.getColor(this, R.color.theme_color));
		// Below Android N the app name is set as the title; newer versions show it in the header.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
		}

		// Lights and the vibrate-or-sound step apply only before Android O, where the channel does
		// not control them.
		if (!Utility.isAndroidO(this)) {
			notificationBuilder.setLights(0xff00ff00, 300, 1000);
		}
		Notification notif = notificationBuilder.build();
		if (!Utility.isAndroidO(this)) {
			Utility.vibrateOrPlaySound(this, notif);
			notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		int id = 0;
		if (mNotificationManager != null) {
			// A non-empty feedId must be numeric text, because Long.parseLong throws otherwise;
			// "12345" gives id 12345, while a null or empty feedId uses the current time in
			// milliseconds truncated to int.
			id = (int) (feedId != null && !feedId.isEmpty() ? Long.parseLong(feedId) : System.currentTimeMillis());
			mNotificationManager.notify(id, notif);
		}

		if (feedId != null) {
			// The notification id is stored against the feed so the feed's notification can be
			// found later.
			Cache.addNotificationIDToCache(feedId, id);
		}
		Log.d(logTag, "showNotif() -END");
	}

	/**
	 * Acts only when last_logged_in is false, the push_notification_pref setting is on and
	 * first_login is false. Push types 1, 3 and 15 hand visible results to showNotif, type 7
	 * builds a chat notification, and type 5 returns early when the feed is not cached. Any case
	 * that leaves isVisible true falls through to the generic notification at the end; any
	 * exception inside the switch is caught and logged.
	 */
	public void showNotification(HashMap message) {
		Log.d(logTag, "showNotification() - start");
		SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
		boolean lastLoggedIn = preferences.getBoolean("last_logged_in", true);
		boolean isMinimized = preferences.getBoolean("isMinimized", false);

		SharedPreferences settings = SettingPreferencesUtility.INSTANCE.get(this);
		boolean isPushNotificationEnabled = settings.getBoolean("push_notification_pref", true);
		Log.d(logTag, "showNotification() - isMinimized: " + isMinimized + " , isPushNotificationEnabled: " + isPushNotificationEnabled);

		Engage.isFirstTimeLogin = preferences.getBoolean("first_login", false);

		if (!lastLoggedIn && isPushNotificationEnabled && !Engage.isFirstTimeLogin) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			boolean isVisible = false;
			PendingIntent contentIntent = null;
			String greetingMsg = "";
			String tickerText = "";
			String notifId = null;
			int type = -1;
			if (message != null && message.size() > 0 && message.containsKey("pushType")) {
				type = (Integer) message.get("pushType");
				// Type 7 keeps Cache.notifSoundPath so it can set the chat sound below; every
				// other type clears it first.
				if (type != 7) {
					Cache.notifSoundPath = null;
				}
				// Only the first attachment is checked; if its action is anything other than
				// "add", the message text is dropped from the notification.
				ArrayList attachmentsList = (ArrayList) message.get("attachmentsList");
				HashMap attachment = null;
				if (attachmentsList != null && attachmentsList.size() > 0) {
					attachment = (HashMap) attachmentsList.get(0);
				}
				try {
					switch (type) {
					case 1: {
						String postId = (String) message.get("feedId");
						notifId = postId;
						String lobId = (String) message.get("fromUser");
						greetingMsg = (String) message.get("notification");
						tickerText = (String) message.get("message");
						// Posts by the signed-in user are hidden; a missing fromUser counts as
						// someone else.
						if (lobId != null) {
							isVisible = !lobId.equals(Engage.felixId);
						} else {
							isVisible = true;
						}
						if (attachment != null && !"add".equalsIgnoreCase((String) attachment.get("action"))) {
							tickerText = "";
						} else {
							tickerText = (String) message.get("message");
						}
						if (isVisible) {
							isVisible = !isMeInDNDMode();
						}
						// A popup alert id fills Cache.currentAlertPostDetails and opens the alert
						// dialog when an activity is alive, and the system notification is
						// suppressed whether or not the dialog opened. The description is
						// URL-decoded as UTF-8 when description_formatted is present, otherwise it
						// is description as text; the title color defaults to "#FF0000".
						if (message.get("mobile_popup_alert_id") != null) {
							if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
								Cache.currentAlertPostDetails = new HashMap<>();
								String title;
								if (message.get("msgText") != null && ((String) message.get("msgText")).trim().length() > 0) {
									title = Utility.decodeArrowTags((String) message.get("msgText"));
								} else {
									title = "";
								}
								Cache.currentAlertPostDetails.put("title", title);
								Cache.currentAlertPostDetails.put("icon_properties", message.get("iconProperties") != null ? "" + message.get("iconProperties") : "");
								Cache.currentAlertPostDetails.put("image_url", message.get("imageUrl") != null ? "" + message.get("imageUrl") : "");
								Cache.currentAlertPostDetails.put("description", message.get("description_formatted") != null ? URLDecoder.decode("" + message.get("description_formatted"), "UTF-8") : "" + message.get("description"));
								Cache.currentAlertPostDetails.put("alert_title_color", message.get("alert_bg_color") != null ? "" + message.get("alert_bg_color") : "#FF0000");
								BaseActivity.getBaseInstance().get().showAlertPostDialog("" + message.get("mobile_popup_alert_id"));
							}
							isVisible = false;
						}
						if (isVisible) {
							// The text is always "greeting - ticker", so greeting "X commented"
							// with a blanked ticker gives "X commented - " before the mention and
							// tag decoding.
							String postedMsg = Utility.decodeArrowTags(Utility.decodeTags(UiUtility.processMentionString(greetingMsg + " - " + tickerText)));
							String userName;
							// from_user_name wins over user_name; concatenating with "" turns a
							// missing value into the text "null". The photo follows the same rule
							// with from_user_photo_medium and image_url.
							if (message.get("from_user_name") == null) {
								userName = "" + message.get("user_name");
							} else {
								userName = "" + message.get("from_user_name");
							}
							String userPic;
							if (message.get("from_user_photo_medium") == null) {
								userPic = "" + message.get("image_url");
							} else {
								userPic = "" + message.get("from_user_photo_medium");
							}
							showNotif(postedMsg, (String) message.get("feedId"), "push", (String) message.get("event_id"), (String) message.get("note_id"), lobId, userName, userPic, null, null);
							isVisible = false;
						}
						break;
					}
					case 3: {
						String postId = (String) message.get("feedId");
						notifId = postId;
						String lobId = (String) message.get("fromUser");
						greetingMsg = (String) message.get("notification");
						tickerText = (String) message.get("message");
						if (attachment != null && !"add".equalsIgnoreCase((String) attachment.get("action"))) {
							tickerText = "";
						} else {
							tickerText = (String) message.get("message");
						}
						if (lobId != null) {
							isVisible = !lobId.equals(Engage.felixId);
						} else {
							isVisible = true;
						}
						// A push for the feed currently open in a non-minimized FeedDetailsView is
						// not shown.
						if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && BaseActivity.getBaseInstance().get() instanceof FeedDetailsView && ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed != null && postId.equals(((MModel) ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed).id) && !BaseActivity.getBaseInstance().get().isMinimaized()) {
							isVisible = false;
						}
						if (isVisible) {
							isVisible = !isMeInDNDMode();
						}
						if (message.get("mobile_popup_alert_id") != null) {
							if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
								Cache.currentAlertPostDetails = new HashMap<>();
								String title;
								if (message.get("feed_message") != null && !((String) message.get("feed_message")).isEmpty()) {
									title = Utility.decodeArrowTags((String) message.get("feed_message"));
								} else {
									title = "";
								}
								Cache.currentAlertPostDetails.put("title", title);
								Cache.currentAlertPostDetails.put("icon_properties", message.get("iconProperties") != null ? "" + message.get("iconProperties") : "");
								Cache.currentAlertPostDetails.put("image_url", message.get("imageUrl") != null ? "" + message.get("imageUrl") : "");
								Cache.currentAlertPostDetails.put("description", message.get("description_formatted") != null ? URLDecoder.decode("" + message.get("description_formatted"), "UTF-8") : "" + message.get("description"));
								Cache.currentAlertPostDetails.put("alert_title_color", message.get("alert_bg_color") != null ? "" + message.get("alert_bg_color") : "#FF0000");
								BaseActivity.getBaseInstance().get().showAlertPostDialog("" + message.get("mobile_popup_alert_id"));
							}
							isVisible = false;
						}
						if (isVisible) {
							// Unlike type 1, " - " and the ticker are added only when the ticker
							// is non-empty, so greeting "X commented" with an empty ticker gives
							// just "X commented".
							String postedMsg = Utility.decodeArrowTags(Utility.decodeTags(UiUtility.processMentionString(greetingMsg + (tickerText != null && !tickerText.isEmpty() ? " - " + tickerText : ""))));
							String userName;
							if (message.get("from_user_name") == null) {
								userName = "" + message.get("user_name");
							} else {
								userName = "" + message.get("from_user_name");
							}
							String userPic;
							if (message.get("from_user_photo_medium") == null) {
								userPic = "" + message.get("image_url");
							} else {
								userPic = "" + message.get("from_user_photo_medium");
							}
							showNotif(postedMsg, postId, "push", null, null, lobId, userName, userPic, null, null);
							isVisible = false;
						}
						break;
					}
					case 5: {
						// Returns without any notification when the feed is not in the cache;
						// otherwise only the greeting is set and isVisible stays false.
						if (FeedsCache.getInstance().getFeed((String) message.get("feedId")) == null) {
							return;
						}
						greetingMsg = (String) message.get("from_user_name");
						if (greetingMsg == null || greetingMsg.trim().length() == 0) {
							greetingMsg = getString(R.string.unknown);
						}
						break;
					}
					// Chat push. The sender id comes from "from", or from "userId" when that is
					// missing. A message from the signed-in user is hidden and its id is replaced
					// by the other user of the conversation; subtypes UUP, DCM and VCC are hidden;
					// and the conversation open in MAComposeScreen is hidden only while a push
					// notifier is registered.
					case 7: {
						String senderName = Utility.decodeTags((String) message.get("userName"));
						greetingMsg = senderName + " " + getString(R.string.str_says) + ": ";
						String threadId = (String) message.get("to");
						MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(threadId);
						String lobId = (String) message.get("from");
						if (lobId == null) {
							lobId = (String) message.get("userId");
						}
						if (lobId != null && lobId.equalsIgnoreCase(Engage.felixId)) {
							MAColleaguesCache.getInstance();
							MModel user = MAColleaguesCache.getUserFromConvID(threadId);
							if (user != null) {
								lobId = user.id;
							}
							isVisible = false;
						} else {
							isVisible = true;
						}
						if (message.containsKey("msgSubType") && (((String) message.get("msgSubType")).equalsIgnoreCase("UUP") || ((String) message.get("msgSubType")).equalsIgnoreCase("DCM") || ((String) message.get("msgSubType")).equalsIgnoreCase("VCC"))) {
							isVisible = false;
						}
						boolean isConversationOnScreen = false;
						if (conv != null && pushNotfyListener != null && BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && BaseActivity.getBaseInstance().get() instanceof MAComposeScreen && ((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv != null && conv.id.equals(((MModel) ((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv).id)) {
							Log.d(logTag, "showNotification() - currently showing this conversation");
							isConversationOnScreen = true;
							isVisible = false;
						}
						// "chat" pushes obey the one_o_one_val_pref toggle and use
						// colleague_sound, "groupchat" pushes obey team_chats_val_pref and use
						// team_sound; other types keep the sound path unchanged.
						String chatCase = (String) message.get("type");
						if (chatCase != null) {
							if (chatCase.equalsIgnoreCase("chat")) {
								if (!settings.getBoolean("one_o_one_val_pref", true)) {
									isVisible = false;
								}
								Cache.notifSoundPath = settings.getString("colleague_sound", null);
							} else if (chatCase.equalsIgnoreCase("groupchat")) {
								if (!settings.getBoolean("team_chats_val_pref", true)) {
									isVisible = false;
								}
								Cache.notifSoundPath = settings.getString("team_sound", null);
							}
						}
						if (isVisible) {
							isVisible = !isMeInDNDMode();
						}
						String ack = (String) message.get("ack_type");
						// Ack type "T" forces the notification back on even after the self,
						// subtype, toggle and DND checks, unless the conversation is open on
						// screen; for example, an own "T" message in a closed conversation is
						// shown.
						if (ack != null && ack.equalsIgnoreCase("T") && !isConversationOnScreen) {
							isVisible = true;
						}
						if (isVisible) {
							Intent notificationIntent;
							String domainLanding = preferences.getString("domain_landing_page", "D");
							if (domainLanding.equalsIgnoreCase("I")) {
								notificationIntent = new Intent((Context) _instance.get(), CompanyInfoActivity.class);
								notificationIntent.putExtra("from_side_navigation", true);
							} else if (domainLanding.equalsIgnoreCase("O")) {
								notificationIntent = new Intent((Context) _instance.get(), DashboardWebView.class);
								notificationIntent.putExtra("from_side_navigation", true);
								String url = "https://" + Utility.getDomainUrl((Context) _instance.get()) + "/mobile/pages/dashboard";
								String shortcutUrl = Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL") : url;
								notificationIntent.putExtra("url", shortcutUrl);
								notificationIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
							} else if (domainLanding.equalsIgnoreCase("D")) {
								notificationIntent = new Intent((Context) _instance.get(), BaseFeedListActivity.class);
							} else {
								notificationIntent = Utility.getLandingPageIntent((Context) _instance.get());
							}
							Utility.addPostNotificationIntent(null, notificationIntent, null);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							notificationIntent.putExtra("FROM_NOTIFICATION", true);
							notificationIntent.putExtra("conv_id", threadId);
							notificationIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);
							MATeamsCache.getInstance();
							// For a team conversation the greeting names the team and the
							// colleague id is cleared; otherwise the last member who is not the
							// signed-in user becomes the colleague id.
							MConversation mConversation1 = MATeamsCache.getProject(threadId);
							if (mConversation1 != null) {
								greetingMsg = senderName + " " + getString(R.string.str_in) + " " + mConversation1.name + " " + getString(R.string.str_says) + ": ";
								lobId = null;
							} else if (conv != null) {
								for (int i = 0; i < conv.members.size(); i++) {
									if (!((MModel) ((MMember) conv.members.get(i)).user).id.equals(Engage.felixId)) {
										lobId = ((MModel) ((MMember) conv.members.get(i)).user).id;
									}
								}
							}
							// Attachments show greeting plus body only when is_ack_required is
							// "TRUE", otherwise just the body; EIM bodies are cut at the first "<a
							// href" when they also contain "target"; GIF messages drop the
							// trailing "says:" and add the has-sent text; any other body follows
							// the greeting, with screen-share or video-call links on the user's
							// domain turned into a join button.
							if (message.containsKey("attachmentName")) {
								if (message.containsKey("is_ack_required") && message.get("is_ack_required").toString().equalsIgnoreCase("TRUE")) {
									tickerText = greetingMsg + " ";
									tickerText += (String) message.get("body");
								} else {
									tickerText = "" + (String) message.get("body");
								}
							} else if (message.containsKey("msgSubType") && ((String) message.get("msgSubType")).equalsIgnoreCase("EIM")) {
								tickerText = greetingMsg + " ";
								String eimNotifCtxt = (String) message.get("body");
								if (eimNotifCtxt.contains("<a href") && eimNotifCtxt.contains("target")) {
									eimNotifCtxt = eimNotifCtxt.substring(0, eimNotifCtxt.indexOf("<a href"));
								}
								tickerText += eimNotifCtxt;
							} else if (message.containsKey("msgSubType") && ((String) message.get("msgSubType")).equalsIgnoreCase("GIF")) {
								tickerText = greetingMsg.replace(getString(R.string.str_says) + ":", "") + getString(R.string.str_has_sent);
							} else {
								tickerText = greetingMsg + " ";
								tickerText += (String) message.get("body");
								if (tickerText.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/ss/") || tickerText.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/vc/")) {
									tickerText = UiUtility.changeScreenShareUrlToJoinButton((Context) _instance.get(), tickerText, true);
								}
							}
							notificationIntent.putExtra("colleague_felix_id", lobId);
							tickerText = Utility.decodeTags(tickerText);
							notificationIntent.setAction("dummy1");
							contentIntent = PendingIntent.getActivity((Context) _instance.get(), (int) System.currentTimeMillis(), notificationIntent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
						}
						Log.d(logTag, "showNotification() - contentText" + greetingMsg + ": " + tickerText);
						if (isVisible) {
							try {
								// The rich notification needs the conversation and the message
								// with that msgID in it; if either is missing the exception leaves
								// isVisible true and the generic path below runs with
								// contentIntent.
								if (message.size() > 0 && message.containsKey("msgID")) {
									EngageMMessage status1 = (EngageMMessage) conv.getMessageById((String) message.get("msgID"));
									status1.senderImageUrl = (String) message.get("userImage");
									Utility.createCustomNotification(status1, (Context) _instance.get(), true, threadId, tickerText, false);
								} else {
									Utility.createNotification((Context) _instance.get(), tickerText, contentIntent);
								}
								isVisible = false;
							} catch (Exception e) {
								// Falls back to the plain notification below.
								e.printStackTrace();
							}
						}
						break;
					}
					case 15: {
						// Poll pushes key the notification by poll_id; concatenating with "" makes
						// a missing id the text "null".
						notifId = "" + (String) message.get("poll_id");
						String noteId = message.get("note_id") != null ? (String) message.get("note_id") : null;
						String senderId = (String) message.get("sender_user_id");
						tickerText = (String) message.get("body");
						if (senderId != null) {
							isVisible = !senderId.equals(Engage.felixId);
						} else {
							isVisible = true;
						}
						// A poll push for the feed open in a non-minimized FeedDetailsView is not
						// shown.
						if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && BaseActivity.getBaseInstance().get() instanceof FeedDetailsView && ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed != null && notifId.equals(((MModel) ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed).id) && !BaseActivity.getBaseInstance().get().isMinimaized()) {
							isVisible = false;
						}
						if (isVisible) {
							isVisible = !isMeInDNDMode();
						}
						if (isVisible) {
							String postedMsg = Utility.decodeArrowTags(Utility.decodeTags(tickerText));
							String userName;
							if (message.get("from_user_name") == null) {
								userName = "" + message.get("user_name");
							} else {
								userName = "" + message.get("from_user_name");
							}
							String userPic;
							if (message.get("from_user_photo_medium") == null) {
								userPic = "" + message.get("image_url");
							} else {
								userPic = "" + message.get("from_user_photo_medium");
							}
							// fromHtml followed by toString strips the markup, so showNotif
							// receives plain text.
							showNotif(KUtility.INSTANCE.fromHtml(postedMsg).toString(), notifId, "push", null, noteId, senderId, userName, userPic, null, null);
							greetingMsg = "";
							isVisible = false;
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (greetingMsg != null) {
				greetingMsg.trim().length();
			}

			// Generic notification for any case that left isVisible true; it uses channel 0 and
			// the content intent built earlier, which is null unless case 7 built one.
			if (isVisible) {
				try {
					if (Utility.isAndroidO((Context) _instance.get())) {
						Utility.buildNotificationChannels((Context) _instance.get(), mNotificationManager);
					}
					NotificationCompat.Builder notificationBuilder2 =
							new NotificationCompat.Builder(this, Utility.getNotificationChannel(0))
									.setContentText(Utility.decodeTags(tickerText))
									.setSmallIcon(Utility.getNotificationIcon())
									.setContentIntent(contentIntent)
									.setPriority(NotificationCompat.PRIORITY_HIGH)
									.setColor(ContextCompat.getColor(this, R.color.theme_color));
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						notificationBuilder2.setContentTitle(getResources().getString(R.string.app_name));
					}
					// Notifications for push types 1 and 3 stay in the tray after being tapped;
					// every other type is cancelled on tap.
					if (type != 1 && type != 3) {
						notificationBuilder2.setAutoCancel(true);
					}
					Notification notification2 = notificationBuilder2.build();
					if (!Utility.isAndroidO(this)) {
						Utility.vibrateOrPlaySound(this, notification2);
						notificationBuilder2.setLights(0xff00ff00, 300, 1000);
						notification2.flags |= Notification.FLAG_SHOW_LIGHTS;
					}
					int id = 0;
					if (mNotificationManager != null) {
						// The id is the current time truncated to int, so successive notifications
						// do not replace each other; notifId, when set, is mapped to that id.
						id = (int) System.currentTimeMillis();
						mNotificationManager.notify(id, notification2);
					}
					if (notifId != null) {
						Cache.addNotificationIDToCache(notifId, id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Leaves HTTP fallback first, stopping unread polling and sending an unsubscribe over HTTP
	 * with "N", then clears the fallback flag. A single RefreshInboxTask runs 2000 ms later, and
	 * only when the session is active and no task or timer is already present.
	 */
	public void startBackgroundJob() {
		Log.w(logTag, "startBackgroundJob:BEGIN");

		final boolean lastLoggedIn = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getBoolean("last_logged_in", true);

		if (Cache.isHTTPFallback) {
			Log.w(logTag, "UNSUB over HTTP channel");
			if (getPushService() != null) {
				getPushService().stopUnreadConvPollStatusChecking();
			}
			RequestUtility.sendUnSubscribeOverHttp(getPushService(), "N");
			Cache.isHTTPFallback = false;
		}

		if (!lastLoggedIn && backgroundJobTimer == null && refreshInboxTask == null) {
			backgroundJobTimer = new Timer();
			refreshInboxTask = new RefreshInboxTask();
			backgroundJobTimer.schedule(refreshInboxTask, 2000L);
		}
		Log.w(logTag, "startBackgroundJob:END");
	}

	/**
	 * Each call starts a new Thread around the saved loader; if an earlier run still holds
	 * Cache.lock, the new run waits for it.
	 */
	protected void startDBThread() {
		dbThread = new Thread(dbLoader);
		dbThread.start();
	}

	/**
	 * Only the first call creates the processor; later calls with another interval or notifier are
	 * ignored until stopMessagePollStatusChecking clears it.
	 */
	public void startMessagePollStatusChecking(long timeInterval, final IMsgDeliveryStatusPollNotifier msgDeliveryNotifier) {
		Log.w(logTag, "startMessagePollStatusChecking() : BEGIN");
		if (messageAckPollProcessor == null) {
			messageAckPollProcessor = new MessageAckPollProcessor(timeInterval, msgDeliveryNotifier);
		}
		Log.w(logTag, "startMessagePollStatusChecking() : END");
	}

	/**
	 * The processor is static, so it is created once even when several service instances call
	 * this.
	 */
	public void startMessageStatusChecking() {
		Log.w(logTag, "startMessageStatusChecking:BEGIN");
		if (msgProcessor == null) {
			msgProcessor = new MessageAckProcessor();
		}
		Log.w(logTag, "startMessageStatusChecking:END");
	}

	/**
	 * Starts the push listener to receive notification
	 *
	 * @param pushUrl
	 */
	public void startPushListener(String pushUrl) {
		Log.w(logTag, "startPushListener:BEGIN:" + _instance.get() + ":" + PushListener.getInstance() + ":" + Utility.isNetworkAvailable(getApplicationContext()));
		if (Utility.isNetworkAvailable(getApplicationContext())) {
			if (PushListener.getInstance() == null) {
				Log.d(logTag, "startPushListener() - begin socket with url :: " + PushListener.getInstance() + PushQProcessor.getSocketConnectStatus());
				PushListener.getInstance((IPushListener) _instance.get(), Engage.myFullName, Engage.sessionId, Engage.felixId, pushUrl, Engage.pushPort, _instance, pushQProcessor);
			}
			PushService.pushUrl = pushUrl;
		}
		Log.w(logTag, "startPushListener:END");
	}

	/**
	 * Unlike the one-argument overload, this one does no network check and always calls
	 * PushListener.getInstance with the given credentials and the queue processor.
	 */
	public void startPushListener(String pushUrl, int port, String myName, String sessionId, String userId) {
		Log.w(logTag, "startPushListener:BEGIN:" + _instance.get() + ":" + PushListener.getInstance() + ":" + Utility.isNetworkAvailable(getApplicationContext()));
		PushListener.getInstance((IPushListener) _instance.get(), myName, sessionId, userId, pushUrl, port, _instance, pushQProcessor);
		PushService.pushUrl = pushUrl;
		Log.w(logTag, "startPushListener:END");
	}

	/**
	 * Passes the socket state callback to PushListener instead of the queue processor.
	 */
	public void startPushListener(String pushUrl, int port, String myName, String sessionId, String userId, ISocketStateChanged socketStateChanged) {
		Log.w(logTag, "startPushListener:BEGIN:" + _instance.get() + ":" + PushListener.getInstance() + ":" + Utility.isNetworkAvailable(getApplicationContext()));
		PushListener.getInstance((IPushListener) _instance.get(), myName, sessionId, userId, pushUrl, port, _instance, socketStateChanged);
		PushService.pushUrl = pushUrl;
		Log.w(logTag, "startPushListener:END");
	}

	/**
	 * Starts the TransactionQManager executor; onStartCommand calls this on every start, including
	 * reconnect starts.
	 */
	protected void startThreadExecutor() {
		Log.d(logTag, "startThreadExecutor() ");
		TransactionQManager.getInstance().startThreadExecutor();
	}

	/**
	 * Cancels any earlier task and timer before creating new ones, so only one typing timeout task
	 * runs at a time.
	 */
	public void startTypingTimeoutProcessor() {
		Log.d(logTag, "startTypingTimeoutProcessor() : BEGIN");
		if (typingTimeoutProcessor != null) {
			typingTimeoutProcessor.cancel();
		}
		if (typingTimer != null) {
			typingTimer.cancel();
		}
		typingTimeoutProcessor = new TypingTimeoutProcessor();
		Timer t = new Timer();
		typingTimer = t;
		try {
			// Runs immediately and then every 1000 ms. The task and its timer are kept, so a
			// restart or onDestroy cancels both.
			t.schedule(typingTimeoutProcessor, 0, 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(logTag, "startTypingTimeoutProcessor() : END");
	}

	/**
	 * Clears isBGJobTriggered first, so onNetworkStateChanged reconnects again on the next
	 * connected event, then cancels and nulls the task and timer so startBackgroundJob can
	 * schedule a new pair.
	 */
	public void stopBackgroundJob() {
		Log.w(logTag, "stopBackgroundJob:BEGIN");

		PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).edit().putBoolean("isBGJobTriggered", false).commit();

		if (refreshInboxTask != null) {
			refreshInboxTask.cancel();
			refreshInboxTask = null;
		}
		if (backgroundJobTimer != null) {
			backgroundJobTimer.purge();
			backgroundJobTimer.cancel();
			backgroundJobTimer = null;
		}
		Log.w(logTag, "stopBackgroundJob:END");
	}

	/**
	 * Stops the poll processor and drops it, so the next start call creates a fresh one with its
	 * own interval.
	 */
	public void stopMessagePollStatusChecking() {
		Log.w(logTag, "stopMessagePollStatusChecking() : BEGIN");
		if (messageAckPollProcessor != null) {
			messageAckPollProcessor.stopCheckingStatus();
			messageAckPollProcessor = null;
		}
		Log.w(logTag, "stopMessagePollStatusChecking() : END");
	}

	/**
	 * Stops the shared static processor and clears it, which affects every holder of the static
	 * field.
	 */
	public void stopMessageStatusChecking() {
		Log.w(logTag, "stopMessageStatusChecking:BEGIN");
		if (msgProcessor != null) {
			msgProcessor.stopCheckingStatus();
			msgProcessor = null;
		}
		Log.w(logTag, "stopMessageStatusChecking:END");
	}

	/**
	 * With an open connection the socket is closed on a new thread with closeConnection(false);
	 * otherwise the push subscription flag is set false immediately.
	 */
	public void stopNotificationListener() {
		Log.d(logTag, "stopNotificationListener:BEGIN");
		if (PushListener.getInstance() != null && PushListener.getInstance().isConnectionON()) {
			new Thread() {
				@Override
				public void run() {
					if (PushListener.getInstance() != null) {
						if (PushListener.getInstance().isConnectionON()) {
							PushListener.getInstance().closeConnection(false);
						}
					}
				}
			}.start();
		} else {
			Cache.isPushSubscribedSuccessfully = false;
		}
		Log.d(logTag, "stopNotificationListener:END");
	}


	/**
	 * Stops the push listener if it has been started and disconnects the device.
	 */
	public void stopPushListener() {
		Log.w(logTag, "stopPushListener:BEGIN");
		new Thread() {
			@Override
			public void run() {
				if (PushListener.getInstance() != null && PushListener.getInstance().isConnectionON()) {
					PushListener.getInstance().closeConnection(true);
				} else if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
					BaseActivity.getBaseInstance().get().dismissProgressDialog();
				}
			}
		}.start();
		Log.d(logTag, "stopPushListener:END");
	}

	/**
	 * Subscribes for all the push notifications
	 */
	public boolean subPush(IRefreshListener refreshListenerObj) {
		Log.d(logTag, "subPush(): BEGIN");
		refreshListener = refreshListenerObj;
		Log.d(logTag, "subPush(): PushListener.getInstance() " + PushListener.getInstance());
		Log.w(logTag, "subPush() Device ID:" + Utility.getDeviceId(getPushService()));
		Log.w(logTag, "subPush() Device token:" + Utility.getDeviceToken(getPushService()));
		Thread subscribeThread = new Thread() {
			@Override
			public void run() {
				Log.w(logTag, "subPush() PUSH_SUBSCRIPTION:" + Cache.isPushSubscribedSuccessfully);
				RequestEncoder encoder = RequestEncoder.getInstance();
				final String params[] = {Engage.felixId, Engage.sessionId, Engage.myFullName, Utility.getDeviceId(getPushService()), Utility.getDeviceToken(getPushService()), Utility.getAppID(), (EngageApp.supportTypingIndicator ? "true" : "false"), (EngageApp.supportHyperRealTimeIndicator ? "true" : "false"), Utility.getAppVersion(getPushService()), Cache.isPushSubscribedSuccessfully ? "false" : "true"};
				String request = encoder.encode(4, params);
				if (PushListener.getInstance() != null) {
					PushListener.getInstance().sendRequest(request.getBytes());
				} else {
					startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);
				}
			}
		};
		subscribeThread.start();
		Log.d(logTag, "subPush(): END");
		return true;
	}

	/**
	 * Changes only the Engage push URL and port; the switch takes effect the next time a listener
	 * is started from those fields, as in subPush or checkSocketAndConnect.
	 */
	public void switchToUnsecure() {
		Engage.pushUrl = Engage.unsecurePushUrl;
		Engage.pushPort = Engage.unsecurePushPort;
	}

	/**
	 * Unregister the notifier event for colleague data changes
	 *
	 * @param l
	 */
	public void unRegisterGotColleagueDataNotifier(IGotColleagueDetailsNotifier l) {
		// Clears the slot only when the same notifier is passed, so a stale caller cannot remove a
		// newer registration.
		if (l != null) {
			if (l.equals(colleagueDataNotfyListener)) {
				colleagueDataNotfyListener = null;
			}
		}
	}

	/**
	 * Unregisters the push listener for notification.
	 */
	public void unRegisterPushNotifier(IPushNotifier l) {
		// Clears the slot only when the same notifier is passed, so a stale caller cannot remove a
		// newer registration.
		if (l != null) {
			if (l.equals(pushNotfyListener)) {
				pushNotfyListener = null;
			}
		}
	}

	/**
	 * Clears the slot unconditionally, whoever registered it.
	 */
	public void unregisterNetworkChangeNotifier() {
		networkChangeNotifier = null;
		Log.d(logTag, "unregisterNetworkChangeNotifier() :: " + networkChangeNotifier);
	}

	public void updateAckCountListener(String fileId) {
		// Tells the push notifier, if any, to refresh the ack count by sending pushType 12 with
		// the file id under "to".
		if (pushNotfyListener != null) {
			HashMap map = new HashMap();
			map.put("pushType", 12);
			map.put("to", fileId);
			pushNotfyListener.gotPush(map);
		}
	}

	/**
	 * Sends the given presence status over the push connection.
	 */
	public boolean updatePresenceStatus(String presence[]) {
		// Returns false when there is no PushListener; otherwise returns the listener's result for
		// the presence update.
		Log.d(logTag, "updatePresenceStatus() - begin");
		boolean status = false;
		if (PushListener.getInstance() != null) {
			status = PushListener.getInstance().updatePresence(presence);
		}
		Log.d(logTag, "updatePresenceStatus() - end");
		return status;
	}

	/* Forwards the response of a push transaction to the registered notifier */
	@Override
	public void gotPush(Transaction transaction) {
		Log.d(logTag, " gotPush(Transaction) : BEGIN");
		if (pushNotfyListener != null) {
			pushNotfyListener.gotPush(transaction.mResponse.response);
		}
		Log.d(logTag, " gotPush(Transaction) : END");
	}

	public void sendIM(String[] params, EngageMMessage msg) {
		// Queues a request type 12 Transaction carrying the message, the same type that
		// sendIM(Transaction) treats specially when no socket exists.
		PushQHandler.add(new Transaction(-1, "", "", "", 12, params, (IPushListener) _instance.get(), msg));
	}

	public void startUnreadConvPollStatusChecking() {}

	/**
	 * Called by startBackgroundJob before the HTTP unsubscribe; does nothing in this class.
	 */
	public void stopUnreadConvPollStatusChecking() {}

	public void callSetpasscodescreen() {}

	/**
	 * Called with true by onNetworkStateChanged when the network is lost; does nothing in this
	 * class.
	 */
	public void setConvCacheStale(boolean cStale) {}

	/**
	 * Called by onStartCommand for an active, minimized session; does nothing in this class.
	 */
	protected void setAlarm() {}

}
