/*
 * Watches the sign-on pages loaded in SingleSignOnWebView and ends the login once the cookie for a
 * starting page's URL contains user_session. Each navigation resets a flag, so its first
 * onPageFinished reveals the web view and hides the progress bar. The session value, plus any
 * URL-decoded login_access_error, go into the screen's result intent. In the team health build the
 * screen then either passes the access error to its handler, or splits the session into Engage's
 * static fields, wipes cached user data and restarts device registration or login. In other builds
 * the screen just finishes.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DelegatedTasksTable;
import com.ms.engage.storage.DownloadedAdvancedDocumentsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.TasksTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;

class SingleSignOnWebViewClient extends WebViewClient {
    /**
     * Set to 0 by each page start and to 1 after the first onPageFinished that follows, so the
     * reveal runs once per navigation even when onPageFinished fires several times.
     */
    private int pageFinished;
    final SingleSignOnWebView.WebViewSetupTask owner;

    SingleSignOnWebViewClient(SingleSignOnWebView.WebViewSetupTask task) {

        super();
        owner = task;
    }

    /**
     * Returning false lets the WebView load every link itself, so each redirect of the sign-on
     * flow passes through onPageStarted, where the cookie is checked.
     */
    public boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        return false;
    }

    public void onPageFinished(WebView wv, String url)
    {
        Log.v("SingleSignOnWebView", "onPageFinished url is :" + url);
        if(pageFinished == 0){
            // Any exception here is printed and ignored, and the flag is still set, so the reveal
            // is not tried again for this navigation.
            try {
                this.owner.outer.webView.setVisibility(View.VISIBLE);
                this.owner.outer.progressBar.setVisibility(View.INVISIBLE);
            }
            catch (Exception exception){
                exception.printStackTrace();
            }
            pageFinished = 1;
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.w("SingleSignOnWebView", "errorCode - " + errorCode + " description " + description);
        MAToast.makeText(owner.outer.getApplicationContext(), description, Toast.LENGTH_SHORT);
        // Errors do not stop loading or change pageFinished; they only pass the description to
        // MAToast and ask the screen to hide its progress with code 1.
        owner.outer.sendHideProgressMessage(1);
    }

    public void onPageStarted(WebView webview, String url, Bitmap favicon) {

        super.onPageStarted(webview, url, favicon);

        // In the team health build, a URL containing /policy/second-factor? hides the progress,
        // shows the web view and hides sso_login_layout as soon as that page starts.
        if(owner.outer.getResources().getBoolean(R.bool.isTeamHealthApp) &&
                url.contains("/policy/second-factor?")){
            owner.outer.sendHideProgressMessage(1);
            owner.outer.webView.setVisibility(View.VISIBLE);
            owner.outer.findViewById(R.id.sso_login_layout).setVisibility(View.GONE);
        }
        Log.v("SingleSignOnWebView", "onPageStarted url is :" +url);
        // Resetting here lets the next onPageFinished reveal the page again.
        pageFinished = 0;
        this.owner.outer.progressBar.setVisibility(View.VISIBLE);

        CookieManager cookiemanager = owner.cookieManager;

        // getCookie returns null when the URL has no cookies, and that case goes straight to the
        // final else, which keeps the progress bar visible.
        String cookieStr = cookiemanager.getCookie(url);
        Log.v("SingleSignOnWebView", "onPageStarted cookies present: " + (cookieStr != null));
        if (cookieStr != null && cookieStr.contains("user_session")) {
            // Loading stops before the cookie is parsed, so the WebView does not go on with the
            // page that set the session.
            this.owner.outer.webView.stopLoading();
            int userSessionIndex = cookieStr.indexOf("user_session");
            // Skips the name and the '='. For "a=1; user_session=XYZ" the index moves 12 + 1 past
            // the name to 'X'. outerDelim then runs to the next ';' or the end of the cookie string.
            userSessionIndex = userSessionIndex + 1 + "user_session".length();
            int sessionEndIndex = cookieStr.indexOf(";", userSessionIndex);
            String outerDelim = cookieStr.substring(userSessionIndex,
                    sessionEndIndex == -1 ? cookieStr.length() : sessionEndIndex);
            Intent data = new Intent();
            if(cookieStr.contains("login_access_error")){
                int indexOfAccessError = cookieStr.indexOf("login_access_error");
                // Skips the error cookie's name and its '=' in the same way as for user_session.
                int lastIndex = indexOfAccessError + 1 + "login_access_error".length();
                String errorSessionErrorString = "";
                // If decoding throws, the raw substring is kept. If the cookie string ends right
                // at the name, lastIndex passes the end, substring throws and the extra stays an
                // empty string.
                try {
                    // The error value ends at the next ';' after it, or at the string's end if
                    // there is none.
                    int lastIndexOfNextSemicolon = cookieStr.indexOf(";", lastIndex);
                    if(lastIndexOfNextSemicolon == -1){
                        lastIndexOfNextSemicolon = cookieStr.length();
                    }
                    errorSessionErrorString = cookieStr.substring(lastIndex, lastIndexOfNextSemicolon);
                    errorSessionErrorString = URLDecoder.decode(errorSessionErrorString, "UTF-8");
                }
                catch (Exception ignored){

                }
                // The extra is added even when empty. The check below treats an empty value as an
                // access error, so that case neither reports anything nor logs in.
                data.putExtra("Access_Error", errorSessionErrorString);
            }
            data.putExtra("User_Session", outerDelim);
            // The result is set in both builds, but only the non team-health branch finishes the
            // screen here.
            this.owner.outer.setResult(Activity.RESULT_OK, data);

            if(owner.outer.getResources().getBoolean(R.bool.isTeamHealthApp)) {
                SingleSignOnWebView screen = owner.outer;
                // Read back from the intent, so it equals outerDelim.
                String userSession = data.getStringExtra("User_Session");
                Log.d("SingleSignOnWebView", "handleLogin session received: " + (userSession != null));
                if (data.hasExtra("Access_Error")) {
                    String accessError = data.getStringExtra("Access_Error");
                    Log.w("SingleSignOnWebView", "handleLogin access error :" + accessError);
                    if (accessError != null && accessError.length() > 0) {
                        WeakReference reference = screen._instance;
                        // The message goes to the handler only while the screen's weak reference
                        // is set and the activity is alive. It is sent with code 1 and a map with
                        // errorString, isDomainShow false and closeScreen true.
                        if (reference != null && reference.get() != null
                                && UiUtility.isActivityAlive((Activity) screen._instance.get())) {
                            HashMap map = new HashMap();
                            map.put("errorString", accessError);
                            map.put("isDomainShow", Boolean.FALSE);
                            map.put("closeScreen", Boolean.TRUE);
                            Message message = screen.mHandler.obtainMessage(1, map);
                            screen.mHandler.sendMessage(message);
                        }
                    }
                } else {
                    Log.d(screen.logTag, "subscribePush() - isPushNotificationEnabled "
                            + SettingPreferencesUtility.INSTANCE.get((Context) screen._instance.get())
                            .getBoolean("push_notification_pref", true));
                    Log.d(screen.logTag, "subscribePush() - mPrefs.getString(Constants.C2DM_SENDER_ID) "
                            + screen.preferences.getString("c2dm_id", "SENDER_ID_PLACEHOLDER"));
                    // login_clicked is cleared now. It is set again below only when the stored
                    // c2dm_id is blank or differs from the placeholder.
                    screen.preferences.edit().putBoolean("login_clicked", false).commit();
                    Utility.registerForDeviceToken((Context) screen._instance.get(), "SENDER_ID_PLACEHOLDER");
                    // session cookie format: felixId:sessionId:domain:expiry
                    String[] sessionParts = userSession.replaceAll("%2C", ":").split(":");
                    // If the session has fewer than four parts, indexing throws
                    // ArrayIndexOutOfBoundsException, and nothing here catches it.
                    Engage.felixId = sessionParts[0];
                    Engage.sessionId = sessionParts[1];
                    Engage.url = Utility.sanitaizDomain(sessionParts[2]);
                    // The expiry has '+' turned into spaces and %3A into ':' before TimeUtility
                    // parses it with its zone.
                    long expireTime = TimeUtility.formatDateWithZone(sessionParts[3].replaceAll("\\+", " ")
                            .replaceAll("\\%3A", ":"));
                    SharedPreferences.Editor editor = screen.preferences.edit();
                    editor.putLong("expire_time", expireTime);
                    editor.putBoolean("is_google_login", true);
                    editor.commit();
                    Engage.isDemo = false;
                    Engage.domain = "";
                    // When the sanitized URL is blank, domain stays empty and the wipe,
                    // registration and login steps below are all skipped.
                    String engageUrl = Engage.url;
                    if (engageUrl != null && engageUrl.trim().length() > 0) {
                        // The first label becomes the domain and the rest becomes the URL. For
                        // example, a.b.c gives domain a and URL b.c, while a URL with no dot
                        // becomes the domain and is also kept as the URL.
                        int dotIndex = Engage.url.indexOf(".");
                        if (dotIndex > -1) {
                            Engage.domain = Engage.url.substring(0, dotIndex);
                            Engage.url = Engage.url.substring(Engage.url.indexOf(".") + 1);
                        } else {
                            Engage.domain = Engage.url;
                        }
                        SQLiteDatabase database = null;
                        try {
                            // Users, projects, tasks, delegated tasks and downloaded documents are
                            // wiped under Cache.lock, so the wipe cannot interleave with other
                            // code synchronized on that lock. Failures are ignored, and the
                            // database is still closed in finally.
                            synchronized (Cache.lock) {
                                database = new DBManager((Context) screen._instance.get()).getWritableDatabase();
                                UsersTable.deleteRecord(database);
                                ProjectsTable.deleteProjects(database);
                                TasksTable.deleteRecord(database);
                                DelegatedTasksTable.deleteRecord(database);
                                DownloadedAdvancedDocumentsTable.deleteDownloadedDocuments(database);
                                DocsCache.getInstance().clearAll();
                            }
                        } catch (Exception ignored) {
                        } finally {
                            if (database != null) {
                                database.close();
                            }
                        }
                        // There are three outcomes for the stored c2dm_id: blank, different from
                        // the placeholder, or equal to it ignoring case. The first two reset the
                        // stored login and register again. Only the last sends a login request,
                        // with empty credentials.
                        if (screen.preferences.getString("c2dm_id", "SENDER_ID_PLACEHOLDER").trim().length() <= 0) {
                            editor.putString("c2dm_id", "SENDER_ID_PLACEHOLDER");
                            editor.putBoolean("login_clicked", true);
                            editor.putString("login_id", "");
                            editor.putString("pwd", "");
                            editor.commit();
                            Utility.registerForDeviceToken((Context) screen._instance.get(), "SENDER_ID_PLACEHOLDER");
                        } else if (!"SENDER_ID_PLACEHOLDER".equalsIgnoreCase(
                                screen.preferences.getString("c2dm_id", "SENDER_ID_PLACEHOLDER"))) {
                            String deviceToken = Engage.deviceToken;
                            if (deviceToken != null && deviceToken.trim().length() > 0) {
                                // Sent only when a device token is known; it carries a broadcast
                                // PendingIntent as the "app" extra and is started as a service.
                                Intent unregisterIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
                                unregisterIntent.putExtra("app",
                                        PendingIntent.getBroadcast(screen, 0, new Intent(),
                                        KUtility.INSTANCE.getPendingIntentFlag()));
                                screen.startService(unregisterIntent);
                            }
                            editor.putString("c2dm_id", "SENDER_ID_PLACEHOLDER");
                            editor.putBoolean("login_clicked", true);
                            editor.putString("login_id", "");
                            editor.putString("pwd", "");
                            editor.commit();
                            Utility.registerForDeviceToken((Context) screen._instance.get(), "SENDER_ID_PLACEHOLDER");
                            Log.d("C2DMReceiver", "--------------------------------SENDER_ID_PLACEHOLDER");
                        } else {
                            RequestUtility.sendLoginRequest((ICacheModifiedListener) screen._instance.get(),
                                    screen.getApplicationContext(), "", "");
                        }
                    }
                }
            }
            else {
                // Outside the team health build, the screen clears its _instance, hides progress
                // and finishes, leaving the result intent set above as its output.
                this.owner.outer._instance = null;
                this.owner.outer.progressBar.setVisibility(View.INVISIBLE);
                owner.outer.isActivityPerformed = true;
                this.owner.outer.finish();
            }
        } else {
            // With no session cookie yet, the progress bar stays on until onPageFinished hides it.
            this.owner.outer.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
