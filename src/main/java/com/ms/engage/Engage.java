/*
 * Acts as a splash-screen entry activity that keeps session and domain settings in static fields,
 * waits for a background database step, then sends the user to login, first-time setup or a
 * landing screen. onCreate registers this instance for the database callback, and
 * onBackgroundDBProcessCompleted posts message 2 to mHandler with arg1 -198 (logged in) or -199
 * (logged out), the codes handleUI branches on. The logged-in path may chain set-password or
 * profile-photo setup, then an optional app tour, and then showLandingPage, each linked by request
 * codes in onActivityResult. The static soft reference _instance is shared by every step that
 * needs a Context.
 */
package com.ms.engage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.breceiver.NetworkStateReceiver;
import com.ms.engage.callback.IBackgroundDBProcess;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAChangePhotoScreen;
import com.ms.engage.ui.SetPasswordScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class Engage extends BaseActivity implements IBackgroundDBProcess {

    private static final String TAG = "Engage";
    public static int autoLoginCounter;

    public static int pushPort;
    public static int unsecurePushPort;
    public static int securePushPort;
    public static String pushUrl;
    public static String unsecurePushUrl;
    public static String securePushUrl;

    public static String url;
    public static String domain;
    public static String completeUrl;
    public static String loginUrl;

    public static EngageUser myUser;

    public static boolean userChanged = true;
    public static boolean isDemo;
    public static String sessionId = "";
    public static String myFullName;
    public static String myName;
    public static String myMentionName;
    public static String felixId;
    public static String loginId;
    public static String password;
    /**
     * Holds the intent most recently built by showLandingPage; each call replaces it.
     */
    public static Intent i = null;
    public static ArrayList myWallFeeds = new ArrayList();
    public static boolean isGuestUser = false;
    public static String deviceToken = "";
    public static String app_id = "com.ms.engage";
    /**
     * Soft reference to the live Engage activity: set in onCreate, rebuilt by
     * checkActivityInstance when empty, and set to null in onDestroy.
     */
    public static SoftReference _instance;
    public static boolean isAdmin = false;
    public static boolean isDomainLDAPDisabled = false;
    public static String inviteOtherEmployeesAccess = "";
    public static boolean isInviteAllowedToOtherContacts = false;
    public static boolean isAckSettingsEnable = false;
    public static boolean isDomainUpgrade = false;
    public static boolean isGIFEnabled = true;
    public static boolean isOfficeLocation = false;
    public static boolean canExternalShare = false;
    public static boolean canSendImportantMessage = true;
    public static String dateFormat = "EEE MMM dd, yyyy";
    public static String timeFormat = "h:mm a";
    public static String pollTimeFormat = "h:mm a";
    public static String storageLocation="";
    public static String commentsOrder = "NTO";
    public static String timeZone = "NA";
    public static boolean isFirstTimeLogin = false;
    public static boolean isAlreadyLoggedin = false;
    public static boolean isIntranetAdmin = false;
    public static String teamChatSettings = "U";
    public static boolean autoDestruct = false;
    public static String privateChatSettings = "U";
    public static int alreadyLoggedInWithBox = -1;
    public static boolean canSendSpecialMessage = true;
    public static String teamCreationSettings = Constants.ANY_DOMAIN_USER;
    public static String orignalDateFormat = "YYYY/MM/DD";
    public static String orignalTimeFormat = "hh:mm A";
    public static CustomStatusModel customStatusModel;
    public static boolean isFeedTeamFilterEnable = false;
    public static boolean canCreateSecretProject = true;
    public static boolean canCreateSecretGroup = true;
    public static boolean canCreatePublicEvent = true;
    public static boolean canCreatePrivateEvent = true;
    public static String myCustomStatus;
    public static boolean emailProfileSubfieldEnabled = true;
    public static boolean canInviteOONUsersToEvent = false;
    public static boolean canCreateHashTags = false;
    public static boolean canApplySuperHashTags = false;
    public static boolean canCreateHashTagFromCompose = false;
    public static String conversationCommentOrder = "NTO";
    public static String currentFeedTab = "";
    public static String quizReportType = "";
    public static String defaultReportType = "";
    public static String subDomain = "";
    public static String hostDomain = "";
    public static boolean isRestrictedUser = false;
    public static boolean profilesDisabled = false;
    public static boolean tasksEnabled = false;
    public static int errorCount;
    public static int unreadPushCount;
    public static com.ms.engage.Cache.Feed pendingFeed;
    public static int accountType;

    public static int getAccountType() {
        return accountType;
    }

    /**
     * Registered at most once, in onStart while null, and unregistered in onDestroy.
     */
    NetworkStateReceiver networkStateReceiver;

    /**
     * Request code for the profile-photo screen, matched in onActivityResult; the other request
     * codes used here are the literals 1 and 6.
     */
    public final int SET_UP_PROFILE = 7;

    /**
     * Returns null before onCreate, after onDestroy, or once the referent has been cleared.
     */
    public static Engage getInstance() {
        if (_instance != null)
            return (Engage) _instance.get();
        return null;
    }

    /**
     * Picks the landing screen from the case-insensitive "domain_landing_page" preference, default
     * "D": "I" opens company info, "O" a dashboard web view, "D" the last selected screen, and any
     * other value uses Utility.getLandingPageIntent. For example "o" gives the web view. It is
     * started under request code 1, so a cancelled or 1020 result later finishes this activity.
     */
    private void showLandingPage() {
        SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get());
        int nPos = settings.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
        String strlandingPage = settings.getString("domain_landing_page", "D");

        if(strlandingPage.equalsIgnoreCase("I")) {
            i = new Intent((Context) _instance.get(), CompanyInfoActivity.class);
            i.putExtra("from_side_navigation",true);
        } else if (strlandingPage.equalsIgnoreCase("O")) {
            i = new Intent((Context) _instance.get(), DashboardWebView.class);
            i.putExtra("from_side_navigation",true);
            // Default dashboard address built from the domain; a "HOME_URL" entry in the shortcut
            // map replaces it.
            String homeurl = "https://" + Utility.getDomainUrl((Context) _instance.get()) + "/mobile/pages/dashboard";
            if (Cache.shourtcutUrlMap.containsKey("HOME_URL"))
                homeurl = Cache.shourtcutUrlMap.get("HOME_URL");

            i.putExtra("url", homeurl);
            i.putExtra("headertitle", ConfigurationCache.DashboardLabel);
        } else if (strlandingPage.equalsIgnoreCase("D")) {
            Class<?> intentClass = Utility.getLastSelectedClass();
            i = new Intent((Context) _instance.get(),intentClass);
            i.putExtra("FromLogin", true);
            i.putExtra("fromFilter",true);
            i.putExtra("showAppListDialog",false);
        } else {
            i = Utility.getLandingPageIntent((Context) _instance.get());
        }
        // The same stored index drives both the drawer selection and the saved active screen, so
        // the two stay in step.
        MenuDrawer.setSelectedIndex(nPos);

        Utility.setActiveScreenPosition(getApplicationContext(), nPos);

        // If the target activity is already in the task, the activities above it are cleared
        // instead of a second copy being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, 1);
    }

    /**
     * Registers this instance for the database callback before the base class finishes its own
     * start work. An existing image processor is cleared and replaced with a new one; if none
     * exists, it stays null.
     */
    public void onServiceStartCompleted() {

        Log.d(TAG, "onServiceStartCompleted() - begin ");

        registerBackgroundDBProcess((IBackgroundDBProcess) _instance.get());
        super.onServiceStartCompleted();

        if (Cache.imageProcessor != null) {
            Cache.imageProcessor.clear();
            Cache.imageProcessor = new ImageProcessor();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Firebase is initialised here, before onStart reads Crashlytics.
        FirebaseApp.initializeApp(this);
        Log.d(TAG, "onCreate() - BEGIN");
        // The reference is set before the exit check so later callers find this instance.
        _instance = new SoftReference(this);
        // The exit flag is one-shot: it is reset and the activity closes without loading a layout.
        if (Cache.exitFromApp) {
            Cache.exitFromApp = false;
            finish();
            return;
        }

        setContentView(R.layout.splash_screen_view);

        app_id = Utility.getAppID();
        // Without this registration onBackgroundDBProcessCompleted would not be reached for this
        // activity, and no routing would happen.
        registerBackgroundDBProcess((IBackgroundDBProcess) _instance.get());

        showSplash();
        Log.d(TAG, "PushService.isRunning " + PushService.isRunning);
        // Records the free heap of the current runtime at creation time.
        Cache.memAvailable = Runtime.getRuntime().freeMemory();

        isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);

        Utility.setApplicationLocale(getBaseContext());

        Log.d(TAG, "onCreate() - END");

    }

    /**
     * Empty here; a protected hook that subclasses may override.
     */
    protected void showSplash() {
    }

    /**
     * Stops or clears the background job, then opens the login screen under request code 1,
     * passing whether auto-login should be attempted.
     */
    protected void showLoginScreen(boolean isAutoLogin) {
        updateBackgroundJobFlag();
        isActivityPerformed = true;
        Log.d(TAG, "showLoginScreen() : isAutoLogin" + isAutoLogin);
        Intent intent = new Intent((Context) _instance.get(), LoginView.class);
        intent.putExtra("isAutoLogin", isAutoLogin);
        startActivityForResult(intent, 1);
    }

    /**
     * Stops the job through the running push service; when no service exists, it only resets the
     * "isBGJobTriggered" preference, written synchronously with commit.
     */
    protected void updateBackgroundJobFlag() {
        if (PushService.getPushService() != null) {
            PushService.getPushService().stopBackgroundJob();
        } else {
            SharedPreferences.Editor setting = PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get()).edit();
            setting.putBoolean("isBGJobTriggered", false);
            setting.commit();
        }
    }

    /**
     * Request 1 finishes only on a cancel or 1020 result, and other results take no action here.
     * SET_UP_PROFILE leads on to the tour or the landing page. Request 6, the tour, leads to the
     * landing page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult resultCode :: " + resultCode + "  requestCode :: " + requestCode);

        switch (requestCode) {

            case 1: {
                // RESULT_CANCELED and 1020 end the app flow here: the DB callback is unregistered
                // and the feeds listener dropped before finishing.
                if (resultCode == RESULT_CANCELED || resultCode == 1020) {
                    unRegisterBackgroundDBProcess();
                    Cache.feedsListner = null;
                    Cache.exitFromApp = false;
                    finish();
                }
                break;
            }

            case SET_UP_PROFILE:
                if (resultCode == RESULT_OK) {

                    // A tour sequence that is in any state other than never started counts as
                    // already shown.
                    boolean isAppTourShown= new PrefsManager((Context) _instance.get(), "app_tour").getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED;

                    // The tour is offered only when the package id is exactly "com.ms.engage";
                    // under any other package the flow goes straight to the landing page.
                    if (!isAppTourShown && getPackageName().equals("com.ms.engage")) {
                        final Intent tourIntent = new Intent((Context) _instance.get(), AppIntroAnimation.class);
                        tourIntent.putExtra("from_login", true);
                        isActivityPerformed = true;
                        startActivityForResult(tourIntent, 6);
                        // Returning here leaves the landing page to the tour's result under
                        // request code 6.
                        return;
                    }
                    showLandingPage();
                } else if (resultCode == 0 || resultCode == 1020) {
                    unRegisterBackgroundDBProcess();
                    Cache.feedsListner = null;
                    Cache.exitFromApp = false;
                    finish();
                }
                break;

            case 6:
                // The tour leads to the landing page whether it was cancelled or completed.
                if (resultCode == RESULT_CANCELED || resultCode == RESULT_OK) {
                    showLandingPage();
                }
                break;
        }
    }

    /**
     * Rebuilds the soft reference when it is null or its referent has been cleared, so the
     * following _instance.get() calls return this activity.
     */
    protected void checkActivityInstance() {
        if (_instance == null || _instance.get() == null)
            _instance = new SoftReference(this);
    }

    /**
     * Only message code 2 is handled: arg1 -198 runs the logged-in flow, -199 the login screen,
     * and -206 is passed to the base class; any other arg1 is ignored.
     */
    public void handleUI(Message msg) {

        switch (msg.what) {
            case 2:

                switch (msg.arg1) {

                    case -198:
                        checkActivityInstance();

                        Log.d(TAG, "showDashboard() begin");

                        updateBackgroundJobFlag();

                        Intent intent = getIntent();

                        if (intent != null && intent.getExtras() != null) {
                            // The "isMinimized" extra is inverted, so true gives false; the
                            // passcode checks below overwrite this value.
                            isActivityPerformed = !intent.getExtras().getBoolean("isMinimized");
                        }
                        SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get());
                        SharedPreferences sharedPreferences = SettingPreferencesUtility.INSTANCE.get((Context) baseIntsance.get());

                        boolean isPassCodeEnabled = settings.getBoolean("pin_required", false);
                        String lockPasscode = sharedPreferences.getString("passcode_lock_string", "");

                        // The net result is false only when a PIN is required and no passcode
                        // string is stored. A PIN with a passcode, or no PIN at all, gives true.
                        if (isPassCodeEnabled) {
                            if (lockPasscode.isEmpty()) {
                                isActivityPerformed = false;
                            } else {
                                isActivityPerformed = true;
                            }

                        } else {
                            isActivityPerformed = true;
                        }

                        // Any stored passcode forces true and marks the passcode screen as not yet
                        // shown.
                        if (!lockPasscode.isEmpty()) {
                            isActivityPerformed = true;
                            Utility.setIsPasscodeScreenShown(false, getApplicationContext());
                        }

                        startAutoRefresh();

                        // A first login opens the set-password screen under request code 1. A user
                        // not yet marked as logged in opens profile-photo setup. Otherwise the
                        // landing page opens directly, and only on that branch can the passcode
                        // result above remain false.
                        isFirstTimeLogin = settings.getBoolean("first_login", false);

                        isAlreadyLoggedin = settings.getBoolean("user_already_logged_in", false);
                        if (isFirstTimeLogin) {
                            Intent setPasswordIntent = new Intent((Context) _instance.get(), SetPasswordScreen.class);
                            isActivityPerformed = true;
                            startActivityForResult(setPasswordIntent, 1);
                        } else if (!isAlreadyLoggedin) {

                            Intent changePhotoIntent = new Intent((Context) _instance.get(), MAChangePhotoScreen.class);

                            isActivityPerformed = true;
                            startActivityForResult(changePhotoIntent, SET_UP_PROFILE);
                        } else {
                            showLandingPage();
                        }
                        Log.d(TAG, "showDashboard() end");
                        break;

                    case -199:
                        checkActivityInstance();
                        // logout and show login screen
                        showLoginScreen(true);
                        break;

                    case -206:
                        super.handleUI(msg);
                        break;

                }
                break;
        }
    }

    /**
     * A missing "last_logged_in" key counts as logged out, since its default is true. When false,
     * message 2 with -198 starts the dashboard flow; otherwise -199 shows the login screen. Both
     * arg values carry the same code.
     */
    public void onBackgroundDBProcessCompleted() {
        Log.d(TAG, "onBackgroundDBProcessCompleted() - begin ");

        SharedPreferences setting = PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get());

        boolean hasLoggedOut = setting.getBoolean("last_logged_in", true);
        LogHelper.logMessage("onBackgroundDBProcessCompleted() - begin logout ", hasLoggedOut, TAG);
        if (!hasLoggedOut) {
            Message msg = mHandler.obtainMessage(2, -198, -198);
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage(2, -199, -199);
            mHandler.sendMessage(msg);
        }

        Log.d(TAG, "onBackgroundDBProcessCompleted() - end ");

    }


    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart() - begin" + "Cache.isDataAvailable()" + Cache.isDataAvailable());

        // Only while the push service runs: an empty cache is restored from preferences and
        // refreshed, and a filled cache leads to cleanDB.
        if (PushService.isRunning) {
            if (!Cache.isDataAvailable()) {
                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get());
                restoreAndRefresh(preferences);
            } else {
                cleanDB();
            }
        }

        // The receiver listens for the platform's connectivity-change broadcast; the null check
        // keeps repeated onStart calls from registering it twice.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
            this.registerReceiver(networkStateReceiver, filter);
        }

        FirebaseCrashlytics crashlytics =  FirebaseCrashlytics.getInstance();
        if (crashlytics != null) {
            crashlytics.setUserId(Utility.getFelixID((Context) _instance.get()));
            // The custom key joins domain and url with a dot; for example, "d" and "u" give "d.u".
            crashlytics.setCustomKey("domain", domain + "." + url);
        }
        Log.d(TAG, "onStart() - end");
    }


    protected void onStop() {
        Log.d(TAG, "onStop() - begin");
        super.onStop();
        Log.d(TAG, "onStop() - end");
    }


    protected void onDestroy() {
        Log.d(TAG, "Engage :: onDestroy() : START");
        super.onDestroy();
        // The callback is unregistered so no further database completion reaches this destroyed
        // activity.
        unRegisterBackgroundDBProcess();
        Cache.imageProcessor.clear();
        if (networkStateReceiver != null)
            unregisterReceiver(networkStateReceiver);
        // Clearing the reference makes getInstance return null from this point.
        _instance = null;
        Log.d(TAG, "Engage :: onDestroy() : END");

    }

    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "*********************MEMORY IS LOW*********************** ");
    }

    protected void onPause() {
        Log.d(TAG, "onPause() - begin");
        super.onPause();
        Log.d(TAG, "onPause() - end");
    }

    protected void onResume() {
        Log.d(TAG, "onResume() - begin");
        super.onResume();
        Log.d(TAG, "onResume() - end");
    }

    /**
     * Setting "last_logged_in" to true makes the next onBackgroundDBProcessCompleted show the
     * login screen. The session id, felix id and name are emptied, "skip_dialog" is reset, and
     * commit writes all of it synchronously.
     */
    public void appStateCleanUp() {
        Log.d(TAG, "appStateCleanUp() ");
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get()).edit();
        editor.putBoolean("last_logged_in", true);
        editor.putString("session_id", "");
        editor.putString("felix_id", "");
        editor.putString("my_name", "");
        editor.putBoolean("skip_dialog", false);
        editor.commit();
    }


}
