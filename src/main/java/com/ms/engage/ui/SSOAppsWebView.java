/*
 * Runs single sign-on login in a WebView. onCreate wipes WebView data and cookies, reads the
 * domain and mode flags from the launching intent, and starts SsoSetupTask, which configures the
 * WebView and loads either the given URL, an SSO path on the domain, or the provider flow in
 * loadSsoPage. Server responses reach cacheModified as request types 1, 135 and 458, which post
 * Messages to mHandler; handleUI then runs the dialogs, toasts and page reloads on the UI thread.
 * handleSessionIntent turns a returned session string into Engage's static session fields, clears
 * local tables and starts the login request. Static helpers reach the live screen through the
 * shared weak activityRef.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Engage;
import com.ms.engage.LogHelper;
import com.ms.engage.R;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.SubstringUtils;
import com.ms.engage.model.SsoProvider;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DelegatedTasksTable;
import com.ms.engage.storage.DownloadedAdvancedDocumentsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.TasksTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomErrorDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SSOAppsWebView extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Static weak handle to the current screen, set in onCreate and cleared by closeActivity;
     * static helpers and the toolbar and cookie code read it, so it must be set before they run.
     */
    private static WeakReference<SSOAppsWebView> activityRef;
    WebView webView;
    ProgressBar progressBar;
    /**
     * From the launching intent; when true, back and home return to the provider picker or close
     * with a result instead of ending silently.
     */
    boolean landOnSsoView = false;
    /**
     * Set once an access error is shown, so back no longer walks the WebView history.
     */
    boolean errorShown = false;
    String logTag = "SSOAppsWebView";
    /**
     * When true, the DomainURL extra is loaded as a complete URL rather than treated as a domain.
     */
    private boolean fromProviderUrl = false;
    ProgressDialog progressDialog;
    String domainUrl = "";
    SharedPreferences prefs;
    private MAToolBar toolBar;
    private String lastError = "";
    /**
     * True while a provider's page is open in the WebView and false while the picker fragment is
     * shown; back and home check it to decide between reopening the picker and closing.
     */
    boolean providerPageShown;
    private boolean loginSuccess = true;

    private void sendProgressMessage(int alertParam) {
        // Posts what=2 with arg1 and arg2 both -149 and the int as payload; handleUI acts on
        // what=2 only for arg1 -148, -149 or -200, and -149 dismisses the progress dialog.
        Message msgObj = mHandler.obtainMessage(2, -149, -149, alertParam);
        mHandler.sendMessage(msgObj);
    }

    /**
     * Commits synchronously, even after state was saved, so the picker is in place before the
     * caller returns; hides the WebView and progress bar so only the picker shows.
     */
    final void showLoginProviderFragment() {
        int fragmentContainerId = R.id.loginProvider;
        findViewById(fragmentContainerId).setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        providerPageShown = false;
        getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, new LoginProvider(), LoginProvider.TAG).commitNowAllowingStateLoss();
    }

    /**
     * Picks the SSO entry point from Cache.providerList: one provider loads its URL directly,
     * several blank the WebView and show the picker, and an empty list requests the domain's
     * provider JSON; the reply returns as request type 458 and comes back here through handleUI.
     */
    private void loadSsoPage() {
        if (!Cache.providerList.isEmpty()) {
            if (Cache.providerList.size() == 1) {
                webView.loadUrl(((SsoProvider) Cache.providerList.get(0)).getUrl());
            } else {
                webView.loadUrl("");
                showLoginProviderFragment();
            }
        } else {
            String providerUrl = "https://" + domainUrl + "/mangosso.json";
            RequestUtility.sendProviderUrl(activityRef.get(), providerUrl, domainUrl);
            toolBar.showProgressLoaderInUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int activityId = R.layout.ssologin_webview_layout;
        // Set before MAToolBar, the preferences lookup and clearCookies, since each of them reads
        // activityRef.
        activityRef = new WeakReference<>(this);
        setContentView(activityId);
        Utility.setApplicationLocale(getBaseContext());
        webView = (WebView) findViewById(R.id.sso_webview);
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // Starts each session with no history, form data, cache or cookies from an earlier login.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        clearCookies();
        errorShown = false;
        progressBar = (ProgressBar) findViewById(R.id.horizontal_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            domainUrl = intent.getExtras().getString("DomainURL", "");
            landOnSsoView = intent.getExtras().getBoolean("landOnSSOView", false);
            fromProviderUrl = intent.getExtras().getBoolean("fromProviderUrl", false);
        }
        if (landOnSsoView) {
            updateHeaderBar(null);
        } else {
            toolBar.setActivityName(getString(R.string.sign_in_sso), (AppCompatActivity) activityRef.get(), true);
        }
        isActivityPerformed = true;
        // The WebView is configured and loaded only when this task finishes, after its one-second
        // background wait.
        new SsoSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.header_back_btn) {
            if (webView.canGoBack() && !errorShown) {
                webView.goBack();
                isActivityPerformed = true;
            } else if (landOnSsoView) {
                isActivityPerformed = true;
                // Every build except the one with this flag set reports result 1111 to the caller
                // before closing.
                if (!getResources().getBoolean(R.bool.isYMCAApp)) {
                    setResult(1111);
                }
                finish();
            }
        }
    }

    /**
     * Handles the result of an SSO round trip. An Access_Error extra shows a closing error dialog;
     * otherwise User_Session must be present and non-null, and its parts set the Engage session,
     * wipe cached user data and lead to a login request, either directly or after push
     * registration.
     */
    static void handleSessionIntent(SSOAppsWebView activity, Intent data) {
        final String sessStr = data.getStringExtra("User_Session");

        if (data.hasExtra("Access_Error")) {
            String error = data.getStringExtra("Access_Error");
            if (error != null && error.length() > 0) {
                // The dialog is posted with arg1 0, so handleUI takes its generic branch; the
                // closeScreen key makes dismissing the dialog rerun SsoSetupTask through
                // onDismiss.
                if (activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive((Activity) activityRef.get())) {
                    HashMap alertMap = new HashMap();
                    alertMap.put("errorString", error);
                    alertMap.put("isDomainShow", false);
                    alertMap.put("closeScreen", true);
                    Message alertMessg = activity.mHandler.obtainMessage(1, alertMap);
                    activity.mHandler.sendMessage(alertMessg);
                    activity.setResult(1111);
                    activity.errorShown = true;
                }
            }
        } else {
            String alert = activity.getString(R.string.login_progress_txt);
            // what 2 with arg1 -148 opens or updates the indeterminate progress dialog with this
            // text.
            Message message = activity.mHandler.obtainMessage(2, -148, 1, alert);
            activity.mHandler.sendMessage(message);

            //Getting the value of push notification preference
            boolean isPushNotificationEnabled = SettingPreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("push_notification_pref", true);

            LogHelper.logMessage("subscribePush() - isPushNotificationEnabled ", isPushNotificationEnabled, activity.logTag);
            Log.d(activity.logTag, "subscribePush() - mPrefs.getString(Constants.C2DM_SENDER_ID) " + activity.prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID"));

            // Runs whenever the stored sender id is non-blank after trim, including when it is
            // absent and the default is returned.
            if (activity.prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID").trim().length() > 0) {

                activity.prefs.edit()
                        .putBoolean("login_clicked", false)
                        .apply();

                Utility.registerForDeviceToken(activityRef.get(), "YOUR_GCM_SENDER_ID");
                Log.d(activity.logTag, "subscribePush() :: Email Id ::YOUR_GCM_SENDER_ID");
            }
            // Encoded commas become colons and the string splits on colons, so
            // "u1%2Cs9%2Chost.example.com%2CT" gives ["u1", "s9", "host.example.com", "T"]; fewer
            // than four parts makes the indexing below throw.
            String[] eid = sessStr.replaceAll("%2C", ":").split(":");
            Engage.felixId = eid[0];
            Engage.sessionId = eid[1];
            Engage.url = Utility.sanitaizDomain(eid[2]);

            // The fourth part is decoded only after the split, "+" to a space and "%3A" to ":", so
            // encoded colons in the expiry never split it.
            long expireTime = TimeUtility.formatDateWithZone(eid[3].replaceAll("\\+", " ").replaceAll("\\%3A", ":"));

            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putLong("expire_time", expireTime);
            editor.putBoolean("is_google_login", true);
            // commit writes synchronously, so the expiry and login flag are stored before the
            // login request below reads preferences.
            editor.commit();
            Engage.isDemo = false;
            Engage.domain = "";

            // A blank URL skips the data wipe and sends no login request.
            if (Engage.url != null && Engage.url.trim().length() > 0) {
                int i = Engage.url.indexOf(".");
                // Domain is the text before the first dot, "acme" for "acme.example.com"; a URL
                // with no dot becomes the domain as a whole.
                if (i > -1) {
                    Engage.domain = Engage.url.substring(0, i);
                    Engage.url = SubstringUtils.substringAfter(Engage.url, ".", 1);
                } else
                    Engage.domain = Engage.url;

                SQLiteDatabase db = null;
                try {
                    // Users, projects, tasks, delegated tasks and downloaded documents are cleared
                    // under Cache.lock; any failure is ignored and the database is closed in
                    // finally.
                    synchronized (Cache.lock) {
                        DBManager dbManager = new DBManager(activityRef.get());
                        db = dbManager.getWritableDatabase();
                        UsersTable.deleteRecord(db);
                        ProjectsTable.deleteProjects(db);
                        TasksTable.deleteRecord(db);
                        DelegatedTasksTable.deleteRecord(db);
                        DownloadedAdvancedDocumentsTable.deleteDownloadedDocuments(db);
                        DocsCache.getInstance().clearAll();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (db != null)
                        db.close();
                }
                // With no device token, Android versions before P register through the REGISTER
                // service intent; newer ones call registerForDeviceToken and log in at once.
                if (Utility.getDeviceToken(activityRef.get()).trim().isEmpty()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        Intent broadIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                        broadIntent.setPackage("com.google.android.gsf");
                        broadIntent.putExtra("app", PendingIntent.getBroadcast(activity.getApplicationContext(), 0, new Intent(), KUtility.INSTANCE.getPendingIntentFlag()));
                        if (activity.prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID").trim().length() > 0) {

                            // A stored sender id other than the fixed value, ignoring case,
                            // unregisters any current token before registering again with the
                            // fixed sender.
                            if (!"YOUR_GCM_SENDER_ID".equalsIgnoreCase(activity.prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID"))) {
                                String deviceId = Engage.deviceToken;
                                if (deviceId != null && deviceId.trim().length() > 0) {
                                    Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
                                    unregIntent.setPackage("com.google.android.gsf");
                                    unregIntent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                                    activity.startService(unregIntent);
                                }

                                broadIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
                                editor.putString("c2dm_id", "YOUR_GCM_SENDER_ID");
                                editor.putBoolean("login_clicked", true);
                                editor.putString("login_id", "");
                                editor.putString("pwd", "");
                                editor.commit();
                                // This branch and the blank-id branch below send no login request
                                // here; they store login_clicked true and clear the saved login id
                                // and password first.
                                activity.startService(broadIntent);
                                Log.d("C2DMReceiver", "--------------------------------YOUR_GCM_SENDER_ID");
                            } else {
                                RequestUtility.sendLoginRequest(activityRef.get(), activity.getApplicationContext(), "", "");
                            }
                        } else {
                            broadIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
                            editor.putString("c2dm_id", "YOUR_GCM_SENDER_ID");
                            editor.putBoolean("login_clicked", true);
                            editor.putString("login_id", "");
                            editor.putString("pwd", "");
                            editor.commit();
                            activity.startService(broadIntent);
                        }
                    } else {
                        Utility.registerForDeviceToken(activityRef.get(), "YOUR_GCM_SENDER_ID");
                        RequestUtility.sendLoginRequest(activityRef.get(), activity.getApplicationContext(), "", "");
                    }
                } else {
                    RequestUtility.sendLoginRequest(activityRef.get(), activity.getApplicationContext(), "", "");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack() && !errorShown) {
                webView.goBack();
                isActivityPerformed = true;
                return true;
            }
            if (landOnSsoView) {
                if (!providerPageShown) {
                    isActivityPerformed = true;
                    setResult(1111);
                    finish();
                    return true;
                }
                // The key is consumed once the picker is reloaded, so the screen stays open.
                loadSsoPage();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    final void updateHeaderBar(String url) {
        toolBar.removeAllActionViews();
        boolean hasBackButton = Utility.isNetworkAvailable(activityRef.get())
                && ((getResources().getBoolean(R.bool.isLeapApp) && webView != null && !webView.canGoBack())
                || !(url != null
                && (url.endsWith("/mangosso")
                ? getResources().getBoolean(R.bool.isSuburbanPropaneApp)
                : !url.endsWith("/mangosso?skip_ma_btn=true")
                || !getResources().getBoolean(R.bool.isSafeliteApp))));
        if (hasBackButton) {
            toolBar.setActivityName(getString(R.string.sign_in_sso), (AppCompatActivity) activityRef.get(), false);
        } else {
            toolBar.setActivityName(getString(R.string.sign_in_sso), (AppCompatActivity) activityRef.get(), true);
        }

    }

    @Override
    public void handleUI(Message messg) {
        if (messg.what == 1) {
            if (messg.arg1 == 1) {
                if (messg.arg2 == 4) {
                    HashMap data = (HashMap) messg.obj;
                    String errorString = (String) data.get("errorString");
                    String status = "";
                    if (data.containsKey("status")) {
                        status = (String) data.get("status");
                    }
                    if (errorString != null && errorString.trim().length() > 0) {
                        if (activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive((Activity) activityRef.get())) {
                            CustomErrorDialog dialog = new CustomErrorDialog(activityRef.get());
                            // Status "D" or "DP" replaces the message with the disabled-app text,
                            // and "WO" or "WP" with the wiped-out text, each formatted with the
                            // application name.
                            if (status.equalsIgnoreCase("D") || status.equalsIgnoreCase("DP")) {
                                errorString = String.format(getString(R.string.disabled_app_messages), Utility.getApplicationName(activityRef.get()));
                            } else if (status.equalsIgnoreCase("WO") || status.equalsIgnoreCase("WP")) {
                                errorString = String.format(getString(R.string.wipedout_message), Utility.getApplicationName(activityRef.get()));
                            }
                            dialog.showDialog(activityRef.get(), errorString);
                        }
                    }
                }
                // Shows the message kept by the generic branch, not this one's data, then
                // dismisses the progress dialog through sendProgressMessage.
                if (messg.arg2 == 3) {
                    if (lastError != null && lastError.trim().length() > 0)
                        MAToast.makeText(activityRef.get(), lastError, Toast.LENGTH_SHORT);
                    sendProgressMessage(1);
                }
            } else if (messg.arg1 == 458) {
                // arg2 2 comes from a successful type-458 reply and arg2 3 from a failed one; a
                // failure, or a success that left the provider list empty, falls back to the
                // domain's SSO page.
                if (messg.arg2 == 2 && !Cache.providerList.isEmpty()) {
                    loadSsoPage();
                } else {
                    webView.loadUrl("https://" + domainUrl + "/mangosso");
                }
            } else {
                HashMap data = (HashMap) messg.obj;

                // Also sets lastError, which the arg2 3 branch later toasts.
                String errorString = CacheIntentUtils.appendMapValue(data, "errorString", new StringBuilder(""));
                lastError = errorString;
                if (errorString != null && errorString.length() > 0) {
                    if (activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive((Activity) activityRef.get())) {
                        CustomErrorDialog dialog = new CustomErrorDialog(activityRef.get());
                        dialog.showDialog(activityRef.get(), lastError);
                        // Only the access-error map from handleSessionIntent carries closeScreen,
                        // so only that dialog restarts the setup when dismissed.
                        if (data.containsKey("closeScreen")) {
                            dialog.getDialog().setOnDismissListener((DialogInterface.OnDismissListener) activityRef.get());
                        }
                    }
                }
            }
        } else if (messg.what == 2) {
            if (messg.arg1 == -148) {
                if (activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive((Activity) activityRef.get())) {
                    try {
                        // Reuses an open dialog so repeated -148 messages only change its text;
                        // show errors are ignored.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(this, R.style.customMaterialDialogNoTiitle);
                            progressDialog.setMessage(messg.obj + "");
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } else {
                            progressDialog.setMessage(messg.obj + "");
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else if (messg.arg1 == -149) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Cleared even if the dialog was not showing, so the next -148 message builds a
                // new one.
                progressDialog = null;
            } else if (messg.arg1 == -200) {
                if (activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive((Activity) activityRef.get())) {
                    Log.d("Utility", "login() : activity -------------- " + activityRef.get());
                    // Uses baseIntsance from the base class as the cache listener and fragment
                    // activity for the login.
                    Utility.login(getApplicationContext(), (ICacheModifiedListener) baseIntsance.get(), (FragmentActivity) baseIntsance.get());
                }
            }
        } else {
            super.handleUI(messg);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        clearCookies();
        new SsoSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void clearCookies() {
        // API 22 and later remove cookies without a callback and flush them to storage; older
        // versions use CookieSyncManager, which needs activityRef to be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activityRef.get());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {

        Log.d(logTag, "cacheModified(): BEGIN");

        HashMap stateInfoResponse = transaction.mResponse.response;

        MResponse result = super.cacheModified(transaction);

        int reqType = transaction.requestType;

        toolBar.hideProgressLoaderInUI();

        if (result.isError) {

            sendProgressMessage(1);

            String err_msg = result.errorString;

            // A CO of DOMAIN_NOT_FOUND replaces the error with the wrong-domain text; the
            // unknown-host message is used only when a CO key is also present.
            if (stateInfoResponse.containsKey("CO")) {
                if (stateInfoResponse.get("CO").equals("DOMAIN_NOT_FOUND")) {

                    err_msg = "Entered domain URL is incorrect. Please try again. "
                            + "If you are unsure what to enter here please read our login help section.";
                } else if (stateInfoResponse.containsKey("gotResponse") && stateInfoResponse.get("gotResponse").equals(CommunicationManager.UNKNOWNHOSTEXCEPTION)) {
                    err_msg = (String) stateInfoResponse.get("errorMessage");
                }
            }
            // Used only by the last branch below; types 1 and 458 post their own messages.
            HashMap stateInfo = new HashMap();
            stateInfo.put("errorString", err_msg);
            if (stateInfoResponse.containsKey("CO")) {
                stateInfo.put("code", stateInfoResponse.get("CO"));
            } else if (result.code != null && !result.code.isEmpty()) {
                stateInfo.put("code", result.code);
            }
            if (reqType == 1) {
                HashMap alertData = new HashMap();
                alertData.put("errorString", err_msg);
                if (stateInfoResponse.containsKey("CO")) {
                    alertData.put("code", stateInfoResponse.get("CO"));
                } else if (result.code != null && !result.code.isEmpty()) {
                    alertData.put("code", result.code);
                }
                // The access map's status is passed on so handleUI can swap in the disabled or
                // wiped-out text.
                if (stateInfoResponse.containsKey("access") && ((HashMap) stateInfoResponse.get("access")).containsKey("status"))
                    alertData.put("status", ((HashMap) stateInfoResponse.get("access")).get("status"));
                Message alertMsg = mHandler.obtainMessage(1, reqType, 4, alertData);
                mHandler.sendMessage(alertMsg);
            } else if (reqType == 458) {
                // Sends no data; handleUI sees arg1 458 with arg2 3 and loads the domain's SSO
                // page instead.
                Message alertMsg = mHandler.obtainMessage(1, reqType, 3);
                mHandler.sendMessage(alertMsg);
            } else {
                Message errMsg = mHandler.obtainMessage(1, stateInfo);
                mHandler.sendMessage(errMsg);
            }
            Log.d(logTag, "cacheModified() - end");
            return result;
        }

        switch (reqType) {
            case 1:
                String selfPresence = prefs.getString("self_presence", "Online");
                if (selfPresence.equalsIgnoreCase("Offline")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("self_presence", "Online");
                    editor.commit();
                }
                if (stateInfoResponse.containsKey("isLoginSuccess")) {
                    // A false isLoginSuccess is checked again by handleLoginResponse, so the
                    // response handler can still turn it into success.
                    loginSuccess = (boolean) stateInfoResponse.get("isLoginSuccess");
                    if (!loginSuccess) {
                        loginSuccess = Utility.handleLoginResponse(getApplicationContext(), stateInfoResponse, activityRef.get());
                    }
                } else {
                    loginSuccess = Utility.handleLoginResponse(getApplicationContext(), stateInfoResponse, activityRef.get());
                }
                if (!loginSuccess) {
                    // arg1 1 with arg2 3 makes handleUI toast lastError and dismiss the progress
                    // dialog.
                    Message errMsg = mHandler.obtainMessage(1, 1, 3, stateInfoResponse);
                    mHandler.sendMessage(errMsg);
                }
                break;
            case 135:
                // A type-135 reply ends the flow: settings are applied, the landing page is
                // selected, and the screen finishes with result 2222.
                Utility.handleConfigurationSettings(getApplicationContext(), stateInfoResponse, activityRef.get(), transaction.extraInfo);
                int lpIndex = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(lpIndex);
                Utility.setActiveScreenPosition(getApplicationContext(), lpIndex);
                isActivityPerformed = true;
                setResult(2222);
                finish();
                sendProgressMessage(1);
                break;
            case 458:
                // handleUI then calls loadSsoPage if the provider list is now non-empty.
                Message msgObj = mHandler.obtainMessage(1, reqType, 2);
                mHandler.sendMessage(msgObj);
                break;
        }
        Log.d(logTag, "cacheModified() - end");

        return result;
    }

    /**
     * Prepares the WebView off the first frame. onPreExecute clears cookies on the UI thread,
     * doInBackground only waits one second and its return value is unused, and onPostExecute sets
     * up the WebView and loads the first page.
     */
    class SsoSetupTask extends AsyncTask {
        final SSOAppsWebView ssoView = SSOAppsWebView.this;
        CookieManager cookieManager;

        @Override
        protected Object doInBackground(Object[] params) {
            SystemClock.sleep(1000);
            return false;
        }

        @Override
        protected void onPreExecute() {
            CookieSyncManager.createInstance(SSOAppsWebView.this).startSync();
            this.cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            this.cookieManager.removeAllCookie();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(true);

            String systemagent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")"
                    + " AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";

            webSettings.setUserAgentString(systemagent);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSaveFormData(false);
            webSettings.setDomStorageEnabled(true);
            // Both clients get this task, which gives them the outer screen through ssoView.
            webView.setWebChromeClient(new SSOAppsChromeClient(this));
            webView.setWebViewClient(new SSOWebViewClient(this));
            // fromProviderUrl loads the extra as it is; otherwise the domain is sanitized and a
            // build-flag check picks a fixed path or, for the listed flags and package, the
            // provider flow in loadSsoPage.
            if (!fromProviderUrl) {
                domainUrl = Utility.sanitaizDomain(domainUrl);
                Log.d(logTag, "sanitizeDomain url is :" + domainUrl);
                if (!getResources().getBoolean(R.bool.isYMCAApp) && !getResources().getBoolean(R.bool.isSafeliteApp) && !getPackageName().equalsIgnoreCase("com.ms.engage") && !getResources().getBoolean(R.bool.isLeapApp)
                        && !getResources().getBoolean(R.bool.isGaylorApp) && !getResources().getBoolean(R.bool.isHendrickApp) && !getResources().getBoolean(R.bool.isGlenGeryApp) &&!getResources().getBoolean(R.bool.isUSICSpotApp)) {
                    if (getPackageName().equalsIgnoreCase("com.ms.attune")) {
                        webView.loadUrl("https://" + domainUrl + "/oauth2/init?provider=G");
                        // Returns before the header update, so this package gets the OAuth start
                        // page with provider G and keeps the title set in onCreate.
                        return;
                    }
                    if (getResources().getBoolean(R.bool.isAlteon) || getResources().getBoolean(R.bool.isSuburbanPropaneApp) || getResources().getBoolean(R.bool.isSafeliteApp)) {
                        webView.loadUrl("https://" + domainUrl + "/mangosso?skip_ma_btn=true");
                    } else {
                        webView.loadUrl("https://" + domainUrl + "/mangosso");
                    }
                } else {
                    loadSsoPage();
                    updateHeaderBar("");
                }
            } else {
                webView.loadUrl(domainUrl);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home walks WebView history even after an error, unlike the back key; on an SSO landing
        // view it reopens the picker while a provider page is open, and every other case closes
        // without setting a result. Every item is reported as handled.
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (webView.canGoBack()) {
                webView.goBack();
                isActivityPerformed = true;
            } else if (landOnSsoView) {
                if (providerPageShown) {
                    loadSsoPage();
                } else {
                    isActivityPerformed = true;
                    finish();
                }
            } else {
                isActivityPerformed = true;
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(logTag, "onActivityResult() :: START");

        switch (requestCode) {
            // Request 10 comes from launchGoogleAppsLogin; its result and data are passed to this
            // screen's caller only when data is non-null, and the screen always finishes.
            case 10:
                if (data != null)
                    setResult(resultCode, data);
                isActivityPerformed = true;
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the current page and starts GAppsLoginView with the domain and a "from" byte of 2; the
     * reply arrives in onActivityResult as request 10.
     */
    static void launchGoogleAppsLogin(SSOAppsWebView wvActivity) {
        wvActivity.webView.stopLoading();
        Intent intent = new Intent(activityRef.get(), GAppsLoginView.class);
        intent.putExtra("DomainURL", wvActivity.domainUrl);
        intent.putExtra("from", (byte) 2);
        wvActivity.isActivityPerformed = true;
        wvActivity.startActivityForResult(intent, 10);
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy ");
        super.onDestroy();
    }

    /**
     * Clearing the static reference makes the activityRef null checks in handleUI and
     * handleSessionIntent skip their dialogs from then on.
     */
    public void closeActivity() {
        isActivityPerformed = true;
        activityRef = null;
        finish();
    }

    /**
     * Leaves the picker for the chosen provider's page; setting providerPageShown lets back and
     * home return to the picker.
     */
    public void openProviderUrl(String providerUrl) {
        Log.d(logTag, "openProviderUrl: " + providerUrl);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(providerUrl);
        providerPageShown = true;
        findViewById(R.id.loginProvider).setVisibility(View.GONE);
    }

    /**
     * Reports RESULT_OK with the given data to the caller.
     */
    public void setResult(Intent data) {
        setResult(RESULT_OK, data);
    }
}
