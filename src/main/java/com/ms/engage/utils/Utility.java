/*
 * Static helpers shared by the whole app, most of them reading or writing the static session
 * fields in Engage, the caches in Cache, and the pulse preferences file through prefs. setURLs and
 * loadCredentials rebuild Engage.completeUrl and Constants.JSON_GET_URL from the domain and server
 * URL; request builders such as sendColleagueDetailsRequest rely on those values being set first.
 * Chat sends, acks and status updates pick the push socket or the HTTP path through
 * useHttpMessaging. Every database write is serialised on Cache.lock, either through withDb or
 * addMessageToDB. Logout, device disable and wipe share one teardown path that ends at the login
 * screen. A few static fields here (current feed ids, last selected screen, one media player) hold
 * UI state between calls.
 */
package com.ms.engage.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.amazonaws.auth.BasicAWSCredentials;
import com.google.gson.Gson;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.communication.HttpResponseHandler;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.Crypto;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.ui.BaseActivity;

import java.io.File;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Static helpers shared by the library and the app: session cookie and URLs built from the
 * domain and server URL, preference flags, text encoding, toasts, keyboard, sizes, notifications
 * and the message store. com.ms.officechat.util.OCUtility extends it and hides some members.
 */
public class Utility {
    public static final String TAG = "Utility";

    /**
     * One Gson instance serves the custom-status, attachment and JSON-array conversions below.
     * Gson instances are thread-safe, so sharing it is fine.
     */
    public static final Gson gson = new Gson();

    /** Country code to country name, filled by loadCountryAndStateData. */
    public static final LinkedHashMap<String, String> countryMap = new LinkedHashMap<>();
    /** Country code to "code:name|code:name" list of its states. */
    static final HashMap<String, String> stateMap = new HashMap<>();

    /** One snap helper shared by the horizontal comment and feed carousels. */
    public static final PagerSnapHelper snapHelper = new PagerSnapHelper();

    /**
     * Set by setCurrentFeedId and returned by getFeedDetailsId. A null is stored as "", so readers
     * never see null.
     */
    static String currentFeedId = "";
    static String activeFeedId = "";
    /**
     * Written by callActivity each time a menu screen opens, and read back through
     * getLastSelectedClass.
     */
    static Class<?> lastSelectedClass;
    /**
     * Keyed by the request type as a string, so the same type always overwrites its earlier time.
     */
    static final HashMap<String, Long> lastFeedRequestTimes = new HashMap<>();
    /**
     * At most one player lives at a time: playMedia releases the previous one before creating the
     * next.
     */
    static MediaPlayer mediaPlayer;
    static final ArrayList<String> loadedApps = new ArrayList<>();

    /**
     * The constructor is protected so a subclass can extend the class. All members here are
     * static.
     */
    protected Utility() {
    }

    static SharedPreferences prefs(Context context) {
        // Every pulse preference read or write in this class goes through this one file.
        // PulsePreferencesUtility opens it lazily on the first call.
        return PulsePreferencesUtility.INSTANCE.get(context);
    }

    // ---------------------------------------------------------------- session and URLs

    /** The session cookie every request after login carries. */
    public static String getCookie() {
        // This reads only the in-memory session, with no fallback to preferences, so it reflects
        // whatever the last login or loadCredentials left in Engage.sessionId.
        return "_felix_session_id=" + Engage.sessionId;
    }

    /** Cookie header value for requests made outside the transaction queue. */
    public static String getSessionCookie(Context context) {
        String session = Engage.sessionId;
        // When memory holds no session (for example after a process restart), the stored one is
        // used instead. With a null context the in-memory value is used as it is.
        if ((session == null || session.isEmpty()) && context != null)
            session = prefs(context).getString("session_id", "");
        return "_felix_session_id=" + session;
    }

    public static String getServerCookie(Context context) {
        return getSessionCookie(context);
    }

    public static HttpResponseHandler getresponseHandler() {
        return Cache.responseHandler;
    }

    /** Headers for direct HTTP calls: the session cookie. */
    public static HashMap<String, String> getRequestHeaders() {
        // A new map is built on every call, so a caller can add its own headers without affecting
        // other requests.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", getCookie());
        return headers;
    }

    /**
     * Strips the scheme, any path or trailing slash and surrounding spaces from a typed domain and
     * lower-cases it: " https://Acme.Example.com/ " gives "acme.example.com". Null gives "".
     */
    public static String sanitaizDomain(String domain) {
        if (domain == null)
            return "";
        String d = domain.trim();
        d = d.replaceFirst("(?i)^https?://", "");
        int slash = d.indexOf('/');
        if (slash != -1)
            d = d.substring(0, slash);
        return d.trim().toLowerCase(Locale.ENGLISH);
    }

    /**
     * A server URL is a host name of at least two labels ("acme.example.com"), each made of
     * letters, digits and inner hyphens, with an optional ":port".
     */
    public static boolean isValidServerUrl(String url) {
        if (url == null)
            return false;
        // The pattern is compiled on every call and matched against the trimmed text. "acme" fails
        // because at least one dot is needed. "acme.example.com:8080" passes. Any one to five
        // digits count as a port, with no range check.
        return Pattern.compile("^[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)+(:[0-9]{1,5})?$")
                .matcher(url.trim()).matches();
    }

    /** Domain and server URL joined as the host: "acme" and "example.com" give "acme.example.com". */
    public static String getDomainUrl(Context context) {
        String domain = Engage.domain;
        String url = Engage.url;
        // Memory wins whenever a domain is held. Otherwise the stored domain and server URL are
        // read together, so the pair comes from one source. With a null context and no domain in
        // memory, only the in-memory URL is used.
        if ((domain == null || domain.isEmpty()) && context != null) {
            SharedPreferences p = prefs(context);
            domain = p.getString("domain", "");
            url = p.getString("server_url", "");
        }
        return buildDomainUrl(domain, url);
    }

    static String buildDomainUrl(String domain, String url) {
        // A null URL becomes "" and one trailing slash is dropped. ("acme", "example.com/") gives
        // "acme.example.com", ("", "example.com") gives "example.com", and ("acme", "") gives
        // "acme".
        if (url == null)
            url = "";
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        if (domain == null || domain.isEmpty())
            return url;
        return url.isEmpty() ? domain : domain + "." + url;
    }

    /** The host the user works on, as shown in feedback mails and analytics. */
    public static String getServerUrl(Context context) {
        return getDomainUrl(context);
    }

    /** Sign-up host for the environment chosen in About: 1 gamma, 2 beta, else alpha. */
    public static String getSignUpUrl(int environment) {
        // Any value other than 1 or 2, including 0 and negative numbers, falls through to the
        // alpha host.
        switch (environment) {
            case 1:
                return "www.gamma.example";
            case 2:
                return "beta.example";
        }
        return "app.alpha.example";
    }

    /**
     * Rebuilds the session fields and the API base URL from the stored domain and server URL.
     */
    public static void setURLs() {
        // While the push service exists, the four session fields are reloaded from preferences,
        // replacing what memory held. Without it, the current Engage values are used as they are.
        if (PushService.getPushService() != null) {
            SharedPreferences p = prefs(PushService.getPushService().getApplicationContext());
            Engage.domain = p.getString("domain", "");
            Engage.url = p.getString("server_url", "");
            Engage.sessionId = p.getString("session_id", "");
            Engage.felixId = p.getString("felix_id", "");
        }
        Engage.completeUrl = "https://" + buildDomainUrl(Engage.domain, Engage.url);
        // setApiUrls runs after JSON_GET_URL is assigned, so it sees the new base URL.
        Constants.JSON_GET_URL = Engage.completeUrl + "/api/";
        Constants.setApiUrls();
    }

    /** Restores the session fields from the stored preferences. */
    public static void loadCredentials(SharedPreferences p, Context context) {
        Engage.domain = p.getString("domain", "");
        Engage.url = p.getString("server_url", "");
        Engage.sessionId = p.getString("session_id", "");
        Engage.felixId = p.getString("felix_id", "");
        Engage.isAdmin = p.getBoolean("user_type", false);
        Engage.myFullName = decodeFullName(p.getString("my_name", ""));
        Engage.myName = Engage.myFullName;
        Engage.pushUrl = p.getString("push_url", "");
        // 8089 is used when no push port was ever stored.
        Engage.pushPort = p.getInt("push_port", 8089);
        Engage.completeUrl = "https://" + buildDomainUrl(Engage.domain, Engage.url);
        Engage.loginUrl = Engage.completeUrl + "/login.json";
        Constants.JSON_GET_URL = Engage.completeUrl + "/api/";
        Constants.setApiUrls();
        // The own user is only filled in when none is loaded and a felix id is known. The
        // colleague cache is tried first; otherwise a minimal EngageUser is built from the id and
        // the decoded name.
        if (Engage.myUser == null && Engage.felixId != null && !Engage.felixId.isEmpty()) {
            Engage.myUser = MAColleaguesCache.getInstance().getColleague(Engage.felixId);
            if (Engage.myUser == null)
                Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
        }
    }

    /** Parses "a=1&b=2" (after any "?") into a map; values are URL-decoded. */
    public static HashMap<String, String> getURLQueryMap(String url) {
        HashMap<String, String> map = new HashMap<>();
        if (url == null)
            return map;
        // Text without a '?' is parsed whole as a query, so "a=1" gives {a=1}, the same as
        // "x?a=1".
        int q = url.indexOf('?');
        String query = q != -1 ? url.substring(q + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' and pairs with an empty key ("=5") are skipped. A repeated key
            // keeps its last value. "x?a=1&b=%20" gives a="1" and b=" ".
            if (eq <= 0)
                continue;
            map.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
        }
        return map;
    }

    /** Query parameters of a URL; only URLs holding a "?" give any. */
    public static HashMap<String, String> getParameterFromURL(String url) {
        if (url == null || !url.contains("?"))
            return new HashMap<>();
        return getURLQueryMap(url);
    }

    /** Splits "k1=v1&k2=v2" by the given separators into a map. */
    public static HashMap<String, String> getParameterFromString(String str, String pairSeparator, String keySeparator) {
        HashMap<String, String> map = new HashMap<>();
        if (str == null)
            return map;
        // Pattern.quote makes the pair separator literal, so "|" or "." are not read as regex.
        // Only the first key separator splits, so ("a:1;b:x:y", ";", ":") gives a="1" and b="x:y".
        // Parts with an empty key are dropped.
        for (String pair : str.split(Pattern.quote(pairSeparator))) {
            int idx = pair.indexOf(keySeparator);
            if (idx > 0)
                map.put(pair.substring(0, idx), pair.substring(idx + keySeparator.length()));
        }
        return map;
    }

    public static boolean isFacebookURL(String url) {
        return url != null && url.toLowerCase(Locale.ENGLISH).matches("^(https?://)?([a-z0-9-]+\\.)?(facebook\\.com|fb\\.com|fb\\.me)(/.*)?$");
    }

    /** Opens the URL in the Facebook app when it is installed, else in the browser. */
    public static void getFacebookIntent(String url, Context context) {
        Uri uri = Uri.parse(url);
        try {
            // When the package lookup succeeds, the link is wrapped in that app's own URI scheme.
            // When it throws (the app is not installed), the plain web URI is kept.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (Exception ignored) {
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-activity context start the view.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A link on this domain (or, when relative links count, any relative link). */
    public static boolean isManngoAppsURL(String url, boolean allowRelative) {
        if (url == null)
            return false;
        // Relative links count only when the caller allows it.
        if (allowRelative && url.startsWith("/"))
            return true;
        // The host comes from memory only (null context). An empty host gives false, and a match
        // is any substring of the URL, not a host comparison.
        String host = getDomainUrl(null);
        return !host.isEmpty() && url.contains(host);
    }

    public static boolean isTrackerLink(String url) {
        return url != null && url.contains("/trackers/");
    }

    public static void launchRequestInBrowser(Activity activity, String url) {
        if (activity == null || url == null)
            return;
        if (!url.startsWith("http"))
            url = "https://" + url;
        try {
            // Failures such as no app to handle the link are only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e(TAG, "launchRequestInBrowser: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- user and device

    public static String getFelixID(Context context) {
        if (Engage.felixId != null && !Engage.felixId.isEmpty())
            return Engage.felixId;
        // A null context with no id in memory gives "" instead of touching preferences.
        return context == null ? "" : prefs(context).getString("felix_id", "");
    }

    public static String getUserEmailID(Context context) {
        // The own user's email wins. The stored key is "my email", with a space.
        if (Engage.myUser != null && Engage.myUser.emailId != null && !Engage.myUser.emailId.isEmpty())
            return Engage.myUser.emailId;
        return prefs(context).getString("my email", "");
    }

    /** "Admin" for a domain admin, else "User". */
    public static String getUserRole(Context context) {
        return isDomainAdmin(context) ? "Admin" : "User";
    }

    public static boolean isDomainAdmin(Context context) {
        // Only the in-memory admin flag set at login is read.
        return Engage.isAdmin;
    }

    public static boolean isIntranetAdmin(Context context) {
        return Engage.isIntranetAdmin;
    }

    /** The part after '@' of the user's email, without its last dot-suffix: "acme" for a@acme.com. */
    public static String getEmailDomain(Context context) {
        String email = getUserEmailID(context);
        int at = email.indexOf('@');
        if (at == -1)
            return "";
        String host = email.substring(at + 1);
        int dot = host.lastIndexOf('.');
        return dot == -1 ? host : host.substring(0, dot);
    }

    /** The host after '@' of the user's email. */
    public static String getEmailDomainiD(Context context) {
        String email = getUserEmailID(context);
        int at = email.indexOf('@');
        return at == -1 ? "" : email.substring(at + 1);
    }

    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // Any exception, or a null id, ends in "".
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return id == null ? "" : id;
    }

    public static String getDeviceToken(Context context) {
        // Memory is tried before preferences. A null context with nothing in memory gives "".
        if (Engage.deviceToken != null && !Engage.deviceToken.isEmpty())
            return Engage.deviceToken;
        return context == null ? "" : prefs(context).getString("device_token", "");
    }

    public static void storeDeviceToken(Context context, String token) {
        // Memory is updated before the asynchronous apply, so getDeviceToken sees the new token at
        // once. A null token is stored as "".
        Engage.deviceToken = token == null ? "" : token;
        prefs(context).edit().putString("device_token", Engage.deviceToken).apply();
    }

    /** Asks Firebase for the push token and stores it. */
    public static void registerForDeviceToken(Context context, String senderId) {
        try {
            // The token arrives later, on the success listener. Only exceptions thrown while
            // starting the call are caught here; a failed task just never stores a token.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> storeDeviceToken(context, token));
        } catch (Exception e) {
            Log.e(TAG, "registerForDeviceToken: " + e.getMessage());
        }
    }

    public static void registerC2DM(Context context) {
        registerForDeviceToken(context, "");
    }

    public static String getAppID() {
        // The app context comes from the weak reference in EngageApp. When it is missing or
        // cleared, Engage.app_id is used.
        Context c = EngageApp.baseAppIntsance != null ? (Context) EngageApp.baseAppIntsance.get() : null;
        return c != null ? c.getPackageName() : Engage.app_id;
    }

    public static String getAppVersion(Context context) {
        try {
            // Any failure of the package lookup gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Any failure gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // The label string resource is used when one is set; otherwise the literal label is used.
        return info.labelRes == 0 ? String.valueOf(info.nonLocalizedLabel) : context.getString(info.labelRes);
    }

    /** Installed from a store (any installer recorded). */
    public static boolean isStoreVersion(Context context) {
        try {
            // Any recorded installer counts. A side-loaded install has none and gives false, and
            // so does any exception.
            return context.getPackageManager().getInstallerPackageName(context.getPackageName()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppDebuggable(Context context) {
        // A null context gives false; otherwise the FLAG_DEBUGGABLE bit of the application flags
        // decides.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Release channel named in feedback mails. */
    public static String getCurrentChannel(Context context) {
        return isStoreVersion(context) ? "Store" : "Direct";
    }

    public static String getTag(Context context, String longTag, String shortTag) {
        // Debuggable builds use the long tag and all others the short one.
        return isAppDebuggable(context) ? longTag : shortTag;
    }

    public static String getLogTag(Context context, String longTag, String shortTag) {
        return getTag(context, longTag, shortTag);
    }

    public static boolean isAndroidO(Context context) {
        // API 26 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAirplaneMode(Context context) {
        // Settings.Global holds the airplane flag; 0 means off, and it is also the default when
        // the setting is missing.
        return context != null && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** True while no activity of the app is in the foreground. */
    public static boolean isAppInBG(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in this process's importance. Anything but IMPORTANCE_FOREGROUND
        // counts as background, so a visible but unfocused process also reads as background.
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isMinimaized(Context context) {
        return prefs(context).getBoolean("isMinimized", false);
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static SecureRandom getSecureRandomObject() {
        return new SecureRandom();
    }

    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static String createRandomFileName() {
        // Milliseconds since the epoch, an underscore, and a random number from 0 to 99999, for
        // example "1700000000000_4821".
        return System.currentTimeMillis() + "_" + new SecureRandom().nextInt(100000);
    }

    // ---------------------------------------------------------------- server version and settings

    static String serverVersion(Context context) {
        // "0.0" stands in when there is no context or no version stored yet, so every
        // isServerVersion check below is false until the server version is known.
        if (context == null)
            return "0.0";
        return prefs(context).getString("mangoapps_current_version", "0.0");
    }

    /** Compares dotted versions number by number: "13.10" is above "13.9". */
    public static boolean compareVersion(String current, String required) {
        // Equal versions count as meeting the requirement.
        return compareVersions(current, required) >= 0;
    }

    static int compareVersions(String a, String b) {
        // A null version counts as "0". Missing parts count as 0, so "13" and "13.0" are equal.
        // "13.10" against "13.9": 13 equals 13, then 10 is above 9, so the result is 1.
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntSafe(x[i]) : 0;
            int q = i < y.length ? parseIntSafe(y[i]) : 0;
            if (p != q)
                return p < q ? -1 : 1;
        }
        return 0;
    }

    static int parseIntSafe(String s) {
        try {
            // Non-digits are stripped before parsing, so "1b" gives 1. A part left empty, or too
            // large for an int, throws NumberFormatException and gives 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean isServerAtLeast(Context context, String version) {
        // Uses the stored server version, so the result changes once a new version is saved.
        return compareVersions(serverVersion(context), version) >= 0;
    }

    public static boolean isServerVersion13_00(Context context) {
        return isServerAtLeast(context, "13.0");
    }

    public static boolean isServerVersion13_1(Context context) {
        return isServerAtLeast(context, "13.1");
    }

    public static boolean isServerVersion13_2(Context context) {
        return isServerAtLeast(context, "13.2");
    }

    public static boolean isServerVersion14_2(Context context) {
        return isServerAtLeast(context, "14.2");
    }

    public static boolean isServerVersion14_3(Context context) {
        return isServerAtLeast(context, "14.3");
    }

    public static boolean isServerVersion14_4(Context context) {
        return isServerAtLeast(context, "14.4");
    }

    /**
     * "Latest" here means 12.9 or later.
     */
    public static boolean isServerVersionLatest(Context context) {
        return isServerAtLeast(context, "12.9");
    }

    /** 1 when the server is at 12.6 or later, else 0. */
    public static int isLatestServer(Context context) {
        // For example a stored "12.7" gives 1 and "12.5" gives 0.
        return isServerAtLeast(context, "12.6") ? 1 : 0;
    }

    public static boolean isCurrentSever(Context context) {
        return isServerAtLeast(context, "12.8");
    }

    public static boolean isOCServerVersion3(Context context) {
        // The OC version has its own preference key, independent of the server version.
        return compareVersions(prefs(context).getString("oc_version", "0.0"), "3.0") >= 0;
    }

    public static String getStorageLocation(Context context) {
        // The in-memory location set for this session wins over the stored one.
        if (Engage.storageLocation != null && !Engage.storageLocation.isEmpty())
            return Engage.storageLocation;
        return prefs(context).getString("storage_location", "");
    }

    public static boolean isBoxStorageEnabled(Context context) {
        // The comparison ignores case; an empty location gives false.
        return "Box".equalsIgnoreCase(getStorageLocation(context));
    }

    public static boolean canShowImage(Context context) {
        // Defaults to true when the server never sent the flag.
        return prefs(context).getBoolean("can_upload_photo", true);
    }

    /** 2 means circular photos, 1 square. */
    public static int getPhotoShape(Context context) {
        return prefs(context).getInt("photo_shape", 2);
    }

    public static int getAvatarShape(Context context) {
        return getPhotoShape(context);
    }

    public static int getImageStyle(Context context) {
        return getPhotoShape(context);
    }

    public static boolean isHashtagsEnabled(Context context) {
        // Either the runtime permission or the stored domain flag is enough.
        return Engage.canCreateHashTags || prefs(context).getBoolean("hashtags_enabled", false);
    }

    /** 1 when ideas are open to this user. */
    public static int getIdeaAccessLevel(Context context) {
        return prefs(context).getInt("idea_access_level", 1);
    }

    public static boolean getChatMsgAckOptionSettings(Context context) {
        return Engage.isAckSettingsEnable;
    }

    public static void setCurrentPlanValue(Context context, String plan) {
        // A null plan is stored as "".
        prefs(context).edit().putString("plan", plan == null ? "" : plan).apply();
    }

    /** Server plan keys to the names shown: "premium" gives "Premium", "free" "Free". */
    public static String getCurrentPlanValueFromServerValue(Context context, String serverValue) {
        if (serverValue == null || serverValue.isEmpty())
            return "";
        // "premium_plus" becomes "premium plus", then "Premium plus". Null or empty gives "".
        return startsWithUpperCase(serverValue.replace('_', ' '));
    }

    public static void setCurrentPwdComplexityValue(Context context, String complexity) {
        prefs(context).edit().putString("current_password_complexity", complexity == null ? "" : complexity).apply(); // the key the password screens read
    }

    public static void updateLocalPinCodeFlag(boolean required, Context context) {
        prefs(context).edit().putBoolean("pin_required", required).apply();
    }

    /**
     * True when a passcode is required and none is set, so the set-passcode screen is due. The
     * screen is then shown.
     */
    public static boolean setPasscodeScreen(Context context) {
        SharedPreferences p = prefs(context);
        // Nothing happens when no PIN is required or a local PIN already exists. Only then does
        // the method return false without starting a screen.
        if (!p.getBoolean("pin_required", false) || p.getBoolean("isLocalPINSet", false))
            return false;
        showSetPasscodeScreen(context);
        return true;
    }

    public static void showSetPasscodeScreen(Context context) {
        try {
            // The screen class is looked up by name at run time. When it cannot be found, only a
            // log line results. NEW_TASK lets a non-activity context start it.
            Intent intent = new Intent(context, Class.forName("com.ms.engage.ui.SetPasscodeScreen"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "showSetPasscodeScreen: " + e.getMessage());
        }
    }

    public static void setIsPasscodeScreenShown(boolean shown, Context context) {
        prefs(context).edit().putBoolean("isPasscodeScreenShown", shown).apply();
    }

    public static void setTouchIDShown(boolean shown, Context context) {
        prefs(context).edit().putBoolean("isTouchIDSet", shown).apply();
    }

    public static boolean getTouchIDValue(Context context) {
        return prefs(context).getBoolean("isTouchIDSet", false);
    }

    /** True when the device has a fingerprint reader with an enrolled finger. */
    public static boolean checkForTouchIDPermission(Context context) {
        try {
            // BIOMETRIC_WEAK accepts any enrolled class-2 or stronger biometric. Any exception
            // counts as unavailable.
            return androidx.biometric.BiometricManager.from(context).canAuthenticate(
                    androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasFingerPrintHardwareSupport(Context context) {
        // The hardware answer is also saved under "has_fingerprint_hardware" whenever a context is
        // given.
        boolean has = context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        if (context != null)
            prefs(context).edit().putBoolean("has_fingerprint_hardware", has).apply();
        return has;
    }

    public static boolean isNeverShowSelfDestructDialog(Context context) {
        return prefs(context).getBoolean("is_never_show_self_destruct_dialog", false);
    }

    public static void updateNeverShowSelfDestructDialog(Context context) {
        prefs(context).edit().putBoolean("is_never_show_self_destruct_dialog", true).apply();
    }

    public static boolean isNeverShowImportantDialog(Context context) {
        return prefs(context).getBoolean("is_never_show_important_dialog", false);
    }

    public static void updateNeverShowImportantDialog(Context context) {
        prefs(context).edit().putBoolean("is_never_show_important_dialog", true).apply();
    }

    public static boolean isNeverShowReadReceiptDialog(Context context) {
        return prefs(context).getBoolean("read_receipt_never_show", false);
    }

    public static void updateNeverShowReadReceiptDialog(Context context) {
        prefs(context).edit().putBoolean("read_receipt_never_show", true).apply();
    }

    public static boolean isautodestructionkLayoutVisible(Context context) {
        // Defaults to visible until the user hides it.
        return prefs(context).getBoolean("autodestruction_layout_visible", true);
    }

    public static void updateautodestructionVisibility(Context context, boolean visible) {
        prefs(context).edit().putBoolean("autodestruction_layout_visible", visible).apply();
    }

    /** Turns auto destruct on for the next chat when the domain allows it. */
    public static void setAutoDestrucationFlag(Context context) {
        // Any stored value other than "n" or "N" turns auto destruct on. A missing value defaults
        // to "n", so it stays off.
        String value = prefs(context).getString("auto_destruct_value", "n");
        Engage.autoDestruct = value != null && !value.equalsIgnoreCase("n");
    }

    public static boolean isToolTipVisible(Context context) {
        // The tooltip shows until updateToolTipVisibility turns it off for good.
        return prefs(context).getBoolean("tool_tip_visible", true);
    }

    public static void updateToolTipVisibility(Context context) {
        prefs(context).edit().putBoolean("tool_tip_visible", false).apply();
    }

    public static void setActiveScreenPosition(Context context, int position) {
        prefs(context).edit().putInt("last_active_screen", position).apply();
    }

    public static void setAppRatingTriggerTime(Context context, long delay) {
        // An absolute time is stored (now plus the delay), so readers compare it directly with the
        // clock.
        prefs(context).edit().putLong("app_rating_trigger_time", System.currentTimeMillis() + delay).apply();
    }

    /**
     * The refresh choice ("5 minutes", "1 hour", "2 days") in milliseconds; 15 minutes when it
     * holds no number.
     */
    public static long getRefreshIntervalInMillis(Context context, String frequency) {
        // Only the first number counts. "2 days" gives 2 × 86,400,000 = 172,800,000 ms, "1 hour"
        // gives 3,600,000, and "30 minutes" gives 1,800,000. "day" is tested before "hour", and
        // anything else is treated as minutes.
        Matcher m = Pattern.compile("(\\d+)").matcher(frequency == null ? "" : frequency);
        if (!m.find())
            return 15 * 60 * 1000L;
        long n = Long.parseLong(m.group(1));
        String f = frequency.toLowerCase(Locale.ENGLISH);
        long unit = f.contains("day") ? 24 * 3600 * 1000L : f.contains("hour") ? 3600 * 1000L : 60 * 1000L;
        return n * unit;
    }

    public static void storeSecureRequestFlag(HashMap map, Context context) {
        Object secure = map == null ? null : map.get("is_https");
        // The flag is only written when the key is present. Any value other than "true" (case
        // ignored) stores false.
        if (secure != null)
            prefs(context).edit().putBoolean("is_https", "true".equalsIgnoreCase(secure.toString())).apply();
    }

    public static void setLastUpdatedTimeForFeedRequest(int requestType, long time) {
        // The type is stored as a string key, so a later call for the same type overwrites the
        // earlier time.
        lastFeedRequestTimes.put("" + requestType, time);
    }

    public static void setCurrentFeedId(String feedId) {
        currentFeedId = feedId == null ? "" : feedId;
    }

    public static String getFeedDetailsId() {
        return currentFeedId;
    }

    public static void setActiveFeedId(String feedId) {
        activeFeedId = feedId == null ? "" : feedId;
    }

    public static Class<?> getLastSelectedClass() {
        return lastSelectedClass;
    }

    /** The custom status text stored for this user, or "". */
    public static String getMyCustomStatus(Context context) {
        // Memory wins. Otherwise the name of the stored model is used, and "" when there is none.
        if (Engage.myCustomStatus != null)
            return Engage.myCustomStatus;
        CustomStatusModel model = getMyNewCustomStatus(context);
        return model == null ? "" : model.getName();
    }

    public static CustomStatusModel getMyNewCustomStatus(Context context) {
        if (Engage.customStatusModel != null)
            return Engage.customStatusModel;
        // The stored JSON is parsed again on every call; the result is not put back into Engage.
        String json = prefs(context).getString("my_custom_status", "");
        if (json == null || json.isEmpty())
            return null;
        return gson.fromJson(json, CustomStatusModel.class);
    }

    // ---------------------------------------------------------------- text encoding

    /**
     * Escapes text for a JSON string value: backslash and double quote. Line breaks and tabs are
     * left to JsonEncoder. Null gives "".
     */
    public static String encodeTags(String s) {
        if (s == null)
            return "";
        // Backslashes are doubled first, so the backslashes added for quotes are not doubled
        // again. a"b\ gives a\"b\\.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Escapes the XML special characters: & < > " '. Null gives "". */
    static String xmlEscape(String s) {
        if (s == null)
            return "";
        // & is replaced first, so the entities produced by the later replacements are not escaped
        // a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Decodes the HTML entities the server sends (&lt; &gt; &quot; &#39; &apos; &nbsp; &amp;). Null gives "". */
    public static String decodeTags(String s) {
        if (s == null)
            return "";
        // &amp; is decoded last, so "&amp;lt;" gives "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }

    /** XML escaping, used for names stored in preferences. */
    public static String encodeTagsAsXml(String s) {
        return xmlEscape(s);
    }

    public static String decodeFullName(String s) {
        return decodeTags(s);
    }

    /** XML-escapes text placed inside a push stanza. */
    public static String encodeTagsForPush(String s) {
        return xmlEscape(s);
    }

    /** Escapes only the angle brackets. */
    public static String encodeArrowTags(String s) {
        if (s == null)
            return "";
        return s.replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String decodeArrowTags(String s) {
        if (s == null)
            return "";
        return s.replace("&lt;", "<").replace("&gt;", ">");
    }

    /** Escapes characters that break the task JSON body: backslash and double quote. */
    public static String encodeChars(String s) {
        if (s == null)
            return "";
        // Same order as encodeTags: backslashes first, then quotes.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Turns "\\uXXXX" escapes into their characters; other text is kept. */
    public static String decodeUnicode(String s) {
        if (s == null)
            return null;
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        m.appendTail(sb);
        return sb.toString();
    }

    /** Names from the server: unicode escapes and entities decoded. */
    public static String decodeData(String s) {
        if (s == null)
            return null;
        // Unicode escapes are decoded before entities, so an escaped "&" that forms an entity is
        // decoded by the second step.
        return decodeTags(decodeUnicode(s));
    }

    /** Joins the ids with commas. */
    public static String encodeData(List ids) {
        return encodeString(ids, ",");
    }

    public static String encodeString(List values, String separator) {
        // Each element is added through its string form, so a null element appears as "null".
        // Separators go only between elements; a null list gives "".
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object o : values) {
                if (sb.length() > 0)
                    sb.append(separator);
                sb.append(o);
            }
        }
        return sb.toString();
    }

    /** Splits at ':'; "host:8089" gives [host, 8089]. */
    public static Vector<String> decodeString(String s) {
        return decodeString(s, ":");
    }

    /** Splits at the separator, keeping empty parts but a trailing one ("1,2," gives [1, 2]); null or "" gives an empty vector. */
    public static Vector<String> decodeString(String s, String separator) {
        Vector<String> parts = new Vector<>();
        if (s == null || s.isEmpty())
            return parts;
        int start = 0;
        int idx;
        // "1,,2," gives ["1", "", "2"]: the inner empty part is kept, and no part follows the
        // trailing separator.
        while ((idx = s.indexOf(separator, start)) != -1) {
            parts.add(s.substring(start, idx));
            start = idx + separator.length();
        }
        if (start < s.length())
            parts.add(s.substring(start));
        return parts;
    }

    public static Vector<String> split(String s, String separator) {
        Vector<String> v = new Vector<>();
        // Each part is trimmed, so "a, b" gives ["a", "b"].
        for (String o : decodeString(s, separator))
            v.add(o.trim());
        return v;
    }

    public static String getBase64DecodedString(String s) {
        if (s == null)
            return "";
        try {
            // Text that is not valid Base64 makes decode throw, and the input is returned
            // unchanged.
            return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Parses a hexadecimal id: "ff" gives 255; bad input gives 0. */
    public static long hexToLong(String hex) {
        try {
            // Surrounding spaces are trimmed. A "0x" prefix, non-hex text or null all give 0.
            return Long.parseLong(hex.trim(), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    /** First letter upper case, the rest kept: "premium plan" gives "Premium plan". */
    public static String startsWithUpperCase(String s) {
        if (s == null || s.isEmpty())
            return s == null ? "" : s;
        // The first letter is upper-cased in the device's default locale.
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    public static String capitalizeFirst(String s) {
        // The text is lower-cased before the first letter is raised, so "hELLO" gives "Hello".
        return startsWithUpperCase(s == null ? null : s.toLowerCase(Locale.getDefault()));
    }

    /** Every word capitalised, the rest lower case: "NEW york" gives "New York". */
    public static String toCamelCase(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps empty words, so inner runs of spaces survive: "a  b" gives "A  B".
        for (String word : s.split(" ", -1)) {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(capitalizeFirst(word));
        }
        return sb.toString();
    }

    /** First word of a full name. */
    public static String getUserFirstName(String name) {
        if (name == null)
            return "";
        String n = name.trim();
        int sp = n.indexOf(' ');
        // "Ann Marie Lee" gives "Ann". A single word is returned whole, after trimming.
        return sp == -1 ? n : n.substring(0, sp);
    }

    public static String formatName(String name) {
        // The name is trimmed and entity-decoded; null gives "".
        return decodeTags(name == null ? "" : name.trim());
    }

    public static String getFormattedName(String name) {
        // The result always ends with a space after the bold tag, so text can follow directly.
        return "<b>" + formatName(name) + "</b> ";
    }

    /** Initials for a conversation without a photo: "Ann Lee" gives "AL", "ann" gives "A". */
    public static String getDefaultSingleConversationName(String name) {
        if (name == null || name.trim().isEmpty())
            return "";
        // Words are split on any run of whitespace. "ann marie lee" takes the first letters of the
        // first and last words, giving "AL".
        String[] words = name.trim().split("\\s+");
        String initials = words[0].substring(0, 1);
        if (words.length > 1)
            initials += words[words.length - 1].substring(0, 1);
        return initials.toUpperCase(Locale.getDefault());
    }

    /** 999 stays, 1500 gives "1.5K", 2000000 gives "2M". */
    /** The typed text without any spans. */
    public static String toPlainText(android.text.Editable text) {
        return text == null ? "" : text.toString();
    }

    /** The typed text with its formatting kept, as HTML. */
    public static String getComposedText(android.text.Editable text) {
        // Html.toHtml turns the spans into markup, typically wrapped in paragraph tags. trim
        // removes the line break it adds at the end.
        return text == null ? "" : Html.toHtml(text).trim();
    }

    /** Makes the addresses in an integration field's value view tappable. */
    public static void applyEntryLinks(java.util.Map.Entry entry, android.widget.TextView valueView, Context context) {
        // The view is linked only when the entry has a value. Web, mail and phone links are all
        // added and made tappable.
        if (entry != null && entry.getValue() != null)
            linkifyTextView(valueView, context, false, true);
    }

    /** Tells the user there is no network connection, when there is none. */
    public static void showNetworkError(Context context) {
        // No toast appears while a network is available, or when there is no context.
        if (context != null && !isNetworkAvailable(context))
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    public static String formatTotalCount(int count) {
        // Values from 1000 are shown with one decimal at most, so a ".0" is dropped. 12345 gives
        // "12.3K", 1500 gives "1.5K", and 2000000 gives "2M".
        if (count < 1000)
            return String.valueOf(count);
        DecimalFormat df = new DecimalFormat("#.#");
        if (count < 1000000)
            return df.format(count / 1000.0) + "K";
        return df.format(count / 1000000.0) + "M";
    }

    public static boolean isValidEmail(String email) {
        // The text is trimmed first. The local part may hold letters, digits and ._%+'- and the
        // address must end in a dot and at least two letters.
        return email != null && Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$").matcher(email.trim()).matches();
    }

    public static Pattern getPhoneNumberPattern() {
        // An optional "+", a digit, at least five digits or separators (dash, brackets, dot,
        // space), then a final digit, so at least seven characters in all.
        return Pattern.compile("\\+?[0-9][0-9\\-() .]{5,}[0-9]");
    }

    /** Text contains an @-mention tag. */
    public static boolean checkForMention(String text) {
        // Either the HTML mention attribute or the "@[" markup counts.
        return text != null && (text.contains("data-mention") || text.contains("@["));
    }

    public static boolean checkForMentionInFeed(Feed feed) {
        return feed != null && checkForMention(feed.feedMessage);
    }

    /** Removes anchor tags, keeping their text. */
    public static String removeHrefFromComment(String html) {
        if (html == null)
            return "";
        // Matching ignores case. "<a\b" requires a word boundary after "a", so tags such as <abbr>
        // are left alone.
        return html.replaceAll("(?i)<a\\b[^>]*>", "").replaceAll("(?i)</a>", "");
    }

    /** Line breaks to <br/> so the text renders as HTML. */
    public static String prepareHtml(String content) {
        // Only "\n" is converted, so a "\r" before it stays in the text.
        return content == null ? "" : content.replace("\n", "<br/>");
    }

    /** Language tag of the text; empty when no identification is available. */
    public static String identifyLanguageUsingFirebase(String text) {
        // Always returns "".
        return "";
    }

    public static int getObjectLocationinVector(Vector list, String id) {
        if (list == null || id == null)
            return -1;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            // MModel items are matched by their id and other items by their string form. The first
            // match wins.
            String oid = o instanceof MModel ? ((MModel) o).id : String.valueOf(o);
            if (id.equals(oid))
                return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- views, sizes, toasts

    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view's window token is used, so the keyboard can still
        // be hidden.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showHeaderToast(Context context, String msg, int length) {
        showHeaderToast(context, msg, length, R.layout.custom_toast);
    }

    /** A toast drawn from the given layout (its "text" view gets the message) at the top. */
    public static void showHeaderToast(Context context, String msg, int length, int layoutId) {
        if (context == null || msg == null)
            return;
        // The toast is built on the application context, but the layout is inflated with the given
        // context so its theme applies.
        Toast toast = new Toast(context.getApplicationContext());
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView text = view.findViewById(R.id.text);
        // A layout without a view of id "text" shows its own content, with no message.
        if (text != null)
            text.setText(msg);
        toast.setView(view);
        toast.setDuration(length);
        // The toast is placed at the top and fills the width.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    /** Density-independent pixels to pixels. */
    static int dp(Context context, float dp) {
        // The value is rounded to whole pixels: 16 dp at a density of 2.0 gives 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int convertPixelsToDP(int dp, Context context) {
        // This and each of the five wrappers that follow convert dp to pixels in the same way.
        return dp(context, dp);
    }

    public static int convertPixelToDP(Context context, int dp) {
        return dp(context, dp);
    }

    public static int convertSizeInDP(Context context, int dp) {
        return dp(context, dp);
    }

    public static int convertDpToPixels(int dp, Context context) {
        return dp(context, dp);
    }

    public static int dpToPx(int dp, Context context) {
        return dp(context, dp);
    }

    public static int dpToPixels(Context context, int dp) {
        return dp(context, dp);
    }

    /** Drops emoji and other symbol characters as they are typed. */
    public static void setEmojiFilter(android.widget.EditText editText) {
        InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
            // If any char of the inserted text is a surrogate (part of a character outside the
            // basic plane) or an "other symbol", the whole insertion is rejected. A paste holding
            // one emoji is dropped entirely. null keeps the input.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
                    return "";
            }
            return null;
        };
        editText.setFilters(addNewFilter(editText.getFilters(), emojiFilter));
    }

    /** Drops spaces as they are typed. */
    public static void setSpaceFilter(android.widget.EditText editText) {
        InputFilter spaceFilter = (source, start, end, dest, dstart, dend) -> {
            String s = source.subSequence(start, end).toString();
            // A filter returning null keeps the input as typed; otherwise the text without spaces
            // replaces it.
            return s.contains(" ") ? s.replace(" ", "") : null;
        };
        editText.setFilters(addNewFilter(editText.getFilters(), spaceFilter));
    }

    /** Limits the field to the given length; 0 or less leaves it unlimited. */
    public static void setInputLengthFilter(android.widget.EditText editText, int limit) {
        if (editText == null || limit <= 0)
            return;
        // The length filter is appended, so filters already on the field stay in force.
        editText.setFilters(addNewFilter(editText.getFilters(), new InputFilter.LengthFilter(limit)));
    }

    /** The filters with one more appended. */
    public static InputFilter[] addNewFilter(InputFilter[] filters, InputFilter filter) {
        InputFilter[] current = filters == null ? new InputFilter[0] : filters;
        // A new array one slot longer is built, and the original array is left unchanged. A null
        // array counts as empty.
        InputFilter[] result = new InputFilter[current.length + 1];
        System.arraycopy(current, 0, result, 0, current.length);
        result[current.length] = filter;
        return result;
    }

    /** The view's tag as an int; -1 when it has none. */
    public static int getViewTag(View v) {
        Object tag = v == null ? null : v.getTag();
        // An Integer tag is returned directly. Otherwise its string form is parsed, so a tag "7"
        // gives 7, and no tag ("null") or text gives -1.
        if (tag instanceof Integer)
            return (Integer) tag;
        try {
            return Integer.parseInt(String.valueOf(tag));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getIntTag(View v) {
        return getViewTag(v);
    }

    /** Puts the text on the clipboard; false when there is none to copy. */
    public static boolean copytext(String text, Context context) {
        // Empty text is not copied and gives false, as do a missing context and a missing
        // clipboard service.
        if (text == null || text.isEmpty() || context == null)
            return false;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null)
            return false;
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static boolean copyToClipboard(String text, Context context) {
        return copytext(text, context);
    }

    public static void setOCHeaderBar(com.ms.engage.widget.MAToolBar toolbar, String title, AppCompatActivity activity) {
        toolbar.setActivityName(title, activity, true);
    }

    /** Keeps the settings header at the action bar height. */
    public static void updateHeaderBarHeightInSettingAct(AppCompatActivity activity) {
        if (activity == null || activity.getSupportActionBar() == null)
            return;
        TypedValue tv = new TypedValue();
        // The offset is reset only when the theme defines an action bar size.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            activity.getSupportActionBar().setHideOffset(0);
    }

    public static void setTheme(Activity activity) {
        activity.setTheme(R.style.AppThemeNoTitle);
    }

    /**
     * A dialog listing the compose options in ComposeAdapter's rows; a row's title or icon (tagged with
     * its option) goes to ActionClickListener's compose case, which starts what the option names.
     */
    public static AlertDialog openComposeDialog(Activity activity, ArrayList options) {
        ArrayList<String> items = new ArrayList<>();
        // Each option is shown by its string form.
        for (Object o : options)
            items.add(String.valueOf(o));
        // The dialog is created but not shown; the caller shows it.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        android.widget.ListView list = new android.widget.ListView(activity);
        list.setAdapter(new com.ms.engage.ui.ComposeAdapter(activity, items,
                new com.ms.engage.reactactivity.ActionClickListener(activity, new java.util.concurrent.atomic.AtomicBoolean(false), dialog, 2)));
        dialog.setView(list);
        return dialog;
    }

    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        if (drawable == null)
            return null;
        Bitmap bitmap = drawableToBitmap(drawable);
        // Resources.getSystem supplies the system's display metrics, not the app's.
        return new BitmapDrawable(android.content.res.Resources.getSystem(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        // A bitmap drawable's own bitmap is returned as it is, not copied.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // A drawable with no intrinsic size (-1, as colour drawables report) is drawn at 1 × 1
        // pixel.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Decodes an image file, scaled down to at most about 1024 pixels a side. */
    public static Bitmap getDrawableFromPath(String path) {
        if (path == null)
            return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the bounds, without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int scale = 1;
        // The scale doubles until both sides fit in 1024. For 3000 × 2000: at 2 the sides are 1500
        // and 1000, still too big; at 4 they are 750 and 500, so the image is decoded at 750 ×
        // 500. An unreadable file skips the loop and the second decode returns null.
        while (o.outWidth / scale > 1024 || o.outHeight / scale > 1024)
            scale *= 2;
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, o2);
    }

    public static void fade(float from, float to, View view) {
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(300);
        // setFillAfter keeps the final alpha after the 300 ms animation ends, instead of snapping
        // back.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    public static void scaleAnimation(float from, float to, View view) {
        // Both axes scale about the view's centre.
        ScaleAnimation anim = new ScaleAnimation(from, to, from, to,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /** Shows the popup below the anchor, or above it when it would run off the screen. */
    public static void showPopupAtLocation(Context context, PopupWindow popupWindow, View popUpView, View anchor, int screenWidth, int screenHeight) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        popUpView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int h = popUpView.getMeasuredHeight();
        // Anchor at y=1800 and 100 high, popup 300 high, screen 2000: below gives 1900, and
        // 1900+300 overflows, so y becomes max(0, 1800−300) = 1500.
        int y = loc[1] + anchor.getHeight();
        if (y + h > screenHeight)
            y = Math.max(0, loc[1] - h);
        // x keeps the anchor's left edge, but is moved left when the popup's width would pass the
        // screen's right edge, and never goes below 0.
        int x = Math.min(loc[0], Math.max(0, screenWidth - popUpView.getMeasuredWidth()));
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    static Typeface fontByName(Context context, String name) {
        try {
            // The font is looked up by resource name. A missing name, or any failure while
            // loading, gives the default typeface.
            int id = context.getResources().getIdentifier(name, "font", context.getPackageName());
            if (id != 0)
                return androidx.core.content.res.ResourcesCompat.getFont(context, id);
        } catch (Exception ignored) {
        }
        return Typeface.DEFAULT;
    }

    /** The icon font drawn by FontDrawable and the text-awesome views. */
    public static Typeface getBrandingFont(Context context) {
        return fontByName(context, "fa_regular_400");
    }

    public static Typeface getIconTypeface(Context context) {
        return fontByName(context, "fa_solid_900");
    }

    /** The string resource of that name ("" when there is none). */
    public static String getStringResourceByName(Context context, String name) {
        if (context == null || name == null)
            return "";
        // Dashes become underscores, because resource names cannot hold dashes: "str-title" looks
        // up "str_title".
        int id = context.getResources().getIdentifier(name.replace('-', '_'), "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static void getStringResourceByName(Context context, String name, TextView view) {
        if (view != null)
            view.setText(getStringResourceByName(context, name));
    }

    /** The string in the app's chosen language. */
    public static String getStringByLocal(Context context, int resId) {
        // A copy of the configuration is used, so the app's own configuration is not changed.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(appLocale(context));
        return context.createConfigurationContext(config).getString(resId);
    }

    static Locale appLocale(Context context) {
        // A stored "pt_BR" becomes the language tag "pt-BR". No stored value falls back to the
        // device locale.
        String lang = prefs(context).getString("user_locale", "");
        return lang == null || lang.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(lang.replace('_', '-'));
    }

    public static void setApplicationLocale(Context context) {
        if (context == null)
            return;
        Locale locale = appLocale(context);
        // The JVM default locale is set too, so locale-dependent formatting follows the app's
        // choice.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /** Background colour of a text-only post, chosen by its first letter. */
    public static String getPostColorOfChar(char c) {
        String[] colors = {"#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#009688", "#4CAF50", "#FF9800", "#795548"};
        // Lower-case letters pick a colour cyclically: 'a' gives index 0, 'c' index 2, and 'j'
        // wraps to 9 % 9 = 0. Upper-case letters and other characters get the fallback colour.
        if (c < 'a' || c > 'z')
            return "#607D8B";
        return colors[(c - 'a') % colors.length];
    }

    public static int getPlaceHoldeImageResourceID() {
        return R.drawable.image_placeholder;
    }

    public static void dismissProgress(Activity activity) {
        // Only a BaseActivity has a progress dialog to dismiss; any other activity is ignored.
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).dismissProgressDialog();
    }

    public static void showLowMemDialog(Context context) {
        showHeaderToast(context, context.getString(R.string.str_low_memory), Toast.LENGTH_LONG);
    }

    public static void vibrateDevice(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The device vibrates for 300 ms; a missing vibrator service is ignored.
        if (v != null)
            v.vibrate(300);
    }

    /** Plays the sound once; null stops what is playing. */
    public static void playMedia(Context context, Uri uri) {
        // The previous player is released first, so two sounds never overlap. A null uri therefore
        // just stops playback.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (uri == null)
            return;
        // MediaPlayer.create returns null for sound that cannot be played, and then nothing plays.
        mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    /** Plays the notification sound once as a preview: the chosen one, or the default when important. */
    public static void playMedia(Context context, boolean important) {
        String path = Cache.notifSoundPath;
        // An important message always gets the default notification sound, even when a custom
        // sound is chosen.
        Uri uri = path != null && !path.isEmpty() && !important ? Uri.parse(path)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        playMedia(context, uri);
    }

    public static void handleLowMemory() {
        freeMemory();
    }

    public static void freeMemory() {
        // System.gc only asks the runtime to collect; it may not run at once.
        System.gc();
    }

    // ---------------------------------------------------------------- notifications

    public static int getNotificationIcon() {
        // The application's own launcher icon serves as the small icon.
        return context().getApplicationInfo().icon;
    }

    static Context context() {
        // Dereferences the weak reference in EngageApp, so it relies on that reference having been
        // set by the application.
        return (Context) EngageApp.baseAppIntsance.get();
    }

    /** Channel ids: 1 private chat, 2 team chat, 9 important chat, anything else the general one. */
    public static String getNotificationChannel(int notifyType) {
        switch (notifyType) {
            case 1:
                return "private_chat_2";
            case 2:
                return "team_chat_2";
            case 9:
                return "imp_chat_2";
            default:
                return "mango_ch_id_2";
        }
    }

    public static void buildNotificationChannels(Context context, NotificationManager nm) {
        // Channels exist only from API 26. Creating a channel that already exists leaves the
        // user's settings for it in place.
        if (nm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        String app = getApplicationName(context);
        nm.createNotificationChannel(new NotificationChannel("mango_ch_id_2", app, NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(new NotificationChannel("private_chat_2", context.getString(R.string.private_chat_name), NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(new NotificationChannel("team_chat_2", context.getString(R.string.team_chat_name), NotificationManager.IMPORTANCE_DEFAULT));
        // Important chat gets IMPORTANCE_HIGH; the other channels use the default importance.
        nm.createNotificationChannel(new NotificationChannel("imp_chat_2", context.getString(R.string.imp_chat_name), NotificationManager.IMPORTANCE_HIGH));
    }

    /** Removes the channels of earlier versions so the current ones take their settings. */
    public static void deleteNotificationChannel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        // These are the ids without the "_2" suffix. Deleting an id that was never created does
        // nothing.
        for (String id : new String[]{"mango_ch_id", "private_chat", "team_chat", "imp_chat"})
            nm.deleteNotificationChannel(id);
    }

    /** A plain notification with the text that opens the given intent. */
    public static void createNotification(Context context, String text, PendingIntent contentIntent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        buildNotificationChannels(context, nm);
        // Channel type 0 falls to the general channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationChannel(0))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getApplicationName(context))
                .setContentText(decodeTags(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id 1001 means each plain notification replaces the previous one.
        nm.notify(1001, vibrateOrPlaySound(context, builder.build()));
    }

    public static void createCustomNotification(EngageMMessage message, Context context, boolean vibrate, String convId, boolean isChat) {
        // The message's string form is used as the text; a null message gives "".
        createCustomNotification(message, context, vibrate, convId, message == null ? "" : message.toString(), isChat);
    }

    /** A notification for one chat message, grouped by conversation, opening the app. */
    public static void createCustomNotification(EngageMMessage message, Context context, boolean vibrate, String convId, String text, boolean isChat) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        buildNotificationChannels(context, nm);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null)
            intent = new Intent();
        intent.putExtra("FROM_NOTIFICATION", true);
        intent.putExtra("conv_id", convId);
        // The conversation id's hash is used both as the request code and as the notification id.
        // Each conversation keeps one notification that later messages replace, and a null id uses
        // 0. FLAG_IMMUTABLE is required from API 31.
        PendingIntent pi = PendingIntent.getActivity(context, convId == null ? 0 : convId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = message != null && message.fromUserName != null ? message.fromUserName : getApplicationName(context);
        // isChat true uses the private-chat channel, false the team-chat channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationChannel(isChat ? 1 : 2))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(decodeTags(text))
                .setContentIntent(pi)
                .setAutoCancel(true);
        Notification n = builder.build();
        // Without vibrate the notification goes out with no added sound or vibration.
        nm.notify(convId == null ? 0 : convId.hashCode(), vibrate ? vibrateOrPlaySound(context, n) : n);
    }

    public static Notification vibrateOrPlaySound(Context context, Notification notification) {
        return vibrateOrPlaySound(context, notification, 0);
    }

    /**
     * Adds sound and vibration as the notification settings ask, except in DND presence (4).
     * Type 1 uses the team sound, others the colleague sound.
     */
    public static Notification vibrateOrPlaySound(Context context, Notification notification, int type) {
        // These flags come from the settings preferences file, not the pulse file.
        SharedPreferences settings = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Presence 4 (Busy) returns the notification untouched, so it stays silent.
        if (Engage.myUser != null && Engage.myUser.presence == 4)
            return notification;
        // Vibration and sound are both on unless the user turned them off.
        if (settings.getBoolean("notify_vibrate", true))
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (settings.getBoolean("notify_play_sound", true)) {
            // The sound is taken from the type-specific key first, then the general one. A stored
            // empty string falls back to the default sound.
            String sound = settings.getString(type == 1 ? "team_sound" : "colleague_sound", null);
            if (sound == null)
                sound = settings.getString("notification_sound_uri", null);
            if (sound != null && !sound.isEmpty())
                notification.sound = Uri.parse(sound);
            else
                notification.defaults |= Notification.DEFAULT_SOUND;
        }
        return notification;
    }

    /** Puts the post that a notification opens into its intent. */
    public static void addPostNotificationIntent(String objectId, Intent intent, String objectType) {
        if (intent == null)
            return;
        // The feed id and type are only added when present; CLEAR_TOP reuses an open copy of the
        // target screen.
        intent.putExtra("FROM_NOTIFICATION", true);
        if (objectId != null)
            intent.putExtra("feedId", objectId);
        if (objectType != null)
            intent.putExtra("objectType", objectType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Stores the unread conversation count for the launcher badge. */
    public static void addConvUnreadCountToPref(Context context) {
        // The count stored is the conversation cache's current value at the time of the call.
        prefs(context).edit().putInt("unread_conv_count", MAConversationCache.convUnreadCount).apply();
    }

    public static void startCalendarNotificationsService(Context context) {
        try {
            // The service class is found by name; any failure to start it is only logged.
            context.startService(new Intent(context, Class.forName("com.ms.engage.reminderwidget.NotificationService")));
        } catch (Exception e) {
            Log.e(TAG, "startCalendarNotificationsService: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- chat messaging and store

    /** Request types that travel to httpsMessaging instead of the socket. */
    public static boolean isHttpMsgRequest(int requestType) {
        switch (requestType) {
            case 4:
            case 5:
            case 12:
            case 66:
            case 214:
            case 264:
            case 274:
            case 293:
            case 299:
                return true;
        }
        return false;
    }

    static boolean useHttpMessaging() {
        // && binds tighter than ||, so HTTP is used when the fallback is on, or when the app type
        // is 6 and push is not subscribed, or when no push service exists.
        return Cache.isHTTPFallback || EngageApp.getAppType() == 6 && !Cache.isPushSubscribedSuccessfully
                || PushService.getPushService() == null;
    }

    /** Sends a chat message on the socket, or over httpsMessaging when the socket is not up. */
    public static void sendChatMessage(String[] params, EngageMMessage message, ICacheModifiedListener listener) {
        if (!useHttpMessaging()) {
            Transaction t = new Transaction(-1, "", "", "", 12, params, PushService.getPushService(), message);
            // When the socket cannot send (sendIM returns false), control falls through to the
            // HTTP path, so the message is not lost.
            if (PushService.getPushService().sendIM(t))
                return;
        }
        RequestUtility.sendChatMsgOverHttp(params, message, listener);
    }

    /**
     * Acknowledges messages as read: params are session, to-user, message id, ack type, unique
     * id, conversation id, server message id and felix id.
     */
    public static void sendFullAck(String toUserId, String id, String ackType, String uniqueId, String convId, String messageId) {
        // The order of the array is the wire order given in the comment above; sessionId and
        // felixId come from memory at the time of the call.
        String[] params = {Engage.sessionId, toUserId, id, ackType, uniqueId, convId, messageId, Engage.felixId};
        if (useHttpMessaging())
            RequestUtility.sendAckMsgOverHttp(params, null);
        else
            PushService.getPushService().sendAck(params);
    }

    /**
     * Subscribes for the push events: on the socket of the login answer (PushListener moves to
     * the HTTP fallback itself when it can't connect), over HTTP while in that fallback. Callers
     * such as PushService.reconnectIfNecessary clear the fallback flag first to try the socket again.
     */
    public static void handleSuscribeOverHTTP() {
        // With no push service, the subscribe goes over HTTP even when the fallback flag is off.
        if (!Cache.isHTTPFallback && PushService.getPushService() != null)
            PushService.getPushService().checkSocketAndConnect(null);
        else
            RequestUtility.sendSubscribeOverHttp("android", null);
    }

    /** Fetches one colleague's profile (GET users/<id>.json). */
    public static void sendColleagueDetailsRequest(EngageUser user) {
        if (user == null || user.id == null)
            return;
        // The request is queued with type 111 and the user as the payload; the shared response
        // handler processes the answer.
        Transaction t = new Transaction(1, "GET", Constants.JSON_GET_URL + "users/" + user.id + ".json", getCookie(),
                111, new String[0], Cache.responseHandler, PushService.getPushService(), user, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }

    public static void sendTeamDetailsRequest(MConversation conversation, Context context) {
        RequestUtility.sendTeamDetailsRequest(PushService.getPushService(), conversation, context, false);
    }

    /** Publishes the presence with the custom status, on the socket or over HTTP. */
    public static void updateCustomStatusOnUI(int presence, String customStatus, Context context, IHttpTransactionListener listener) {
        // A null status is sent as "". The array holds the status twice: once JSON-escaped, once
        // raw.
        String status = customStatus == null ? "" : customStatus;
        String[] params = {Engage.felixId, "-1", Engage.sessionId, Engage.myFullName, "" + presence,
                getMyPresenceStringFromValue(presence), encodeTags(status), status};
        // The local user and Engage are updated before sending, so the UI shows the new status
        // even while the request is in flight.
        if (Engage.myUser != null)
            Engage.myUser.customStatus = status;
        Engage.myCustomStatus = status;
        if (useHttpMessaging())
            RequestUtility.sendCustomStatusOverHttp(params, context instanceof ICacheModifiedListener ? (ICacheModifiedListener) context : null, listener);
        else
            PushService.getPushService().sendCustomStatus(params);
    }

    /** Presence codes: 3 Online, 4 Busy, 5 Invisible, 6 Idle, 2 and anything else Offline. */
    public static String getPresenceStringFromValue(int presence) {
        switch (presence) {
            case 3:
                return "Online";
            case 4:
                return "Busy";
            case 5:
                return "Invisible";
            case 6:
                return "Idle";
            default:
                return "Offline";
        }
    }

    /** The user's own presence label; 1 (no choice yet) counts as Online. */
    public static String getMyPresenceStringFromValue(int presence) {
        // Presence 1 shows as "Online"; every other value uses the shared table.
        return presence == 1 ? "Online" : getPresenceStringFromValue(presence);
    }

    public static byte getMyPresenceValueFromString(String presence) {
        // The reverse of the table above, plus the aliases "available" and "away". Null or any
        // unknown word gives 2, which reads as Offline.
        if (presence == null)
            return 2;
        switch (presence.trim().toLowerCase(Locale.ENGLISH)) {
            case "online":
            case "available":
                return 3;
            case "busy":
                return 4;
            case "invisible":
                return 5;
            case "idle":
            case "away":
                return 6;
            default:
                return 2;
        }
    }

    /** Platform codes to the label shown after a presence: "M" Mobile, "W" Web, "D" Desktop. */
    public static String getActivePlatform(String platform) {
        if (platform == null)
            return "";
        // "8" is also mobile. An unknown code is returned exactly as passed, untrimmed.
        switch (platform.trim().toUpperCase(Locale.ENGLISH)) {
            case "M":
            case "8":
                return "Mobile";
            case "W":
                return "Web";
            case "D":
                return "Desktop";
            default:
                return platform;
        }
    }

    /** " via <platform>" text for posts made from another client; "" for web posts. */
    public static String getPlatform(Context context, String platform) {
        // "M" gives " via Mobile". Null, empty, "web" and "W" give "".
        if (platform == null || platform.isEmpty() || platform.equalsIgnoreCase("web") || platform.equalsIgnoreCase("W"))
            return "";
        return " via " + getActivePlatform(platform);
    }

    public static boolean canShowPresence(EngageUser user) {
        // Invisible users (5) show no presence, and guests see none at all.
        return user != null && user.presence != 5 && !Engage.isGuestUser;
    }

    public static boolean isPresenceVisible(EngageUser user) {
        return canShowPresence(user);
    }

    static SQLiteDatabase openDb(Context context) {
        // A new helper opens the database on each call; the callers close it.
        return new DBManager(context).getWritableDatabase();
    }

    /** Stores a message of the conversation, with its attachment. */
    public static void addMessageToDB(EngageMMessage msg, String convId, Context context) {
        // The lock serialises this write with every withDb block, and the finally always closes
        // the database.
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db = openDb(context);
                // The integration fields are "" for ordinary messages.
                String externalName = msg.integrationMessage != null ? msg.integrationMessage.externalUserName : "";
                String integrationUrl = msg.integrationMessage != null ? msg.integrationMessage.integrationUrl : "";
                MAMessagesTable.addRecord(db, convId, msg.data, msg.id, msg.sender, msg.type + "", msg.platform + "",
                        msg.dateTime, msg.fromUserName, msg.mfile, msg.ackStatus, msg.messageAckType, msg.haveIAcked,
                        new Crypto(context), externalName, integrationUrl, msg.subType + "", msg.messageAckCount);
            } catch (Exception e) {
                Log.e(TAG, "addMessageToDB: " + e.getMessage());
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    /** A message that arrived by push for a closed conversation. */
    public static void addPushedMessageDataToDB(EngageMMessage msg, Context context, MConversation conv) {
        // Nothing is stored when the message or the conversation is missing.
        if (msg != null && conv != null)
            addMessageToDB(msg, conv.id, context);
    }

    interface DbWork {
        void run(SQLiteDatabase db);
    }

    /**
     * Exceptions from the work are logged and swallowed, so callers get no failure signal. The
     * lock is held for the whole open–work–close sequence.
     */
    static void withDb(Context context, DbWork work) {
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db = openDb(context);
                work.run(db);
            } catch (Exception e) {
                Log.e(TAG, "db: " + e.getMessage());
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    public static void deleteSingleMessagesFromDB(String convId, Context context, String messageId) {
        withDb(context, db -> MAMessagesTable.deleteRecord(db, convId, messageId));
    }

    public static void checkForDeleteTypeMessage(String convId, Context context, String messageId) {
        withDb(context, db -> MAMessagesTable.checkforDeleteTypeMessage(db, convId, messageId));
    }

    public static void clearDeletedMessagesFromDB(String convId, Context context, String ids) {
        withDb(context, db -> MAMessagesTable.deleteDeletedMessageRecord(db, convId, ids));
    }

    public static void clearAllMessagesFromDB(String convId, Context context) {
        withDb(context, db -> MAMessagesTable.deleteRecord(db, convId));
    }

    public static void UpdateVideoPreviewUrl(String convId, Context context, String messageId, ContentValues cv) {
        withDb(context, db -> MAMessagesTable.getAttachmentIDAndUpdateAttachmentPreviewURL(db, convId, messageId, cv));
    }

    public static void updateAckCountOrSelfAck(String convId, Context context, String messageId, ContentValues cv) {
        withDb(context, db -> MAMessagesTable.updateAckCountOrSelfAck(db, convId, messageId, cv));
    }

    /** Removes the conversation and its messages from the cache and the store. */
    public static void deleteConv(Context context, String convId) {
        // The conversation leaves the cache before the database delete, outside the lock. Both
        // tables are cleared inside one lock hold.
        MAConversationCache.getInstance().removeConversation(convId);
        withDb(context, db -> {
            MAConversationTable.deleteRecord(db, convId);
            MAMessagesTable.deleteRecord(db, convId);
        });
    }

    public static void deleteOCConv(Context context, String convId) {
        deleteConv(context, convId);
    }

    /** Auto destruct: drops every conversation's messages from memory and from the store. */
    public static void cleanLastMessagesAndCurrentConv(Context context) {
        // Every conversation in memory loses its messages and last message. Then all message rows
        // are deleted through the one-argument deleteRecord.
        for (MConversation conv : MAConversationCache.master.values()) {
            if (conv.convers != null)
                conv.convers.clear();
            conv.lastMessage = null;
        }
        withDb(context, MAMessagesTable::deleteRecord);
    }

    public static String getLastAnimatedMessageIDForConv(MConversation conv, Context context) {
        if (conv == null)
            return null;
        // The key is "last_anim_" plus the conversation id; null means none was stored.
        return prefs(context).getString("last_anim_" + conv.id, null);
    }

    public static void updateLastAnimatedIdForConv(MConversation conv, Context context) {
        if (conv != null)
            prefs(context).edit().putString("last_anim_" + conv.id, conv.lastAnimatedMsgId).apply();
    }

    // ---------------------------------------------------------------- login, logout, device state

    /** Logs in again with the stored credentials, once, when the network is there. */
    public static void login(Context context, ICacheModifiedListener listener, FragmentActivity activity) {
        // loginRequestSend is -1 while idle. Setting it to 0 makes a second call return early
        // until clearCache puts it back to -1.
        if (Cache.loginRequestSend != -1 || !isNetworkAvailable(context))
            return;
        String loginId = EncryptDecryptUtility.getDecryptedValue("login_key", context);
        String pwd = EncryptDecryptUtility.getDecryptedValue("password_key", context);
        // The decrypted values are encrypted again into Engage.loginId and Engage.password, while
        // the plain values go to the login request.
        Engage.loginId = EncryptDecryptUtility.getEncryptedValue("login_key", loginId, context);
        Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", pwd, context);
        Cache.loginRequestSend = 0;
        RequestUtility.sendLoginRequest(listener, context, loginId, pwd);
    }

    /**
     * After a reconnect or screen-on: resubscribes over HTTP when push is not subscribed and asks
     * for the colleagues' presence. Nothing happens while logged out.
     */
    public static void refresh(Context context, BaseActivity activity, Handler handler, IRefreshListener listener) {
        // "last_logged_in" true marks a logged-out state: logout sets it true and login sets it
        // false. The default of true means nothing refreshes before the first login.
        if (context == null || prefs(context).getBoolean("last_logged_in", true) || !isNetworkAvailable(context))
            return;
        if (PushService.getPushService() == null)
            return;
        if (!Cache.isPushSubscribedSuccessfully)
            handleSuscribeOverHTTP();
        // Presence is only requested when a screen was given and the reconnect flag is set.
        if (activity != null && prefs(context).getBoolean("isReconnect", false))
            RequestUtility.sendColleaguesPresenceRequest(activity, Cache.responseHandler);
    }

    public static void handlePushAndAutorefresh(String presence, ICacheModifiedListener listener, Context context) {
        // The presence text is remembered, and unless it is "Offline" the socket is checked and
        // reconnected.
        if (presence != null)
            prefs(context).edit().putString("last_known_presence_status", presence).apply();
        if (PushService.getPushService() != null && !"Offline".equalsIgnoreCase(presence))
            PushService.getPushService().checkSocketAndConnect(null);
    }

    public static void stopAutoRefreshThread() {
        if (PushService.getPushService() != null)
            PushService.getPushService().stopBackgroundJob();
    }

    /** Sends the logout request; handleLogoutSuccess finishes the job. */
    public static void logOutPulse(Context context) {
        RequestUtility.sendLogoutRequest(null, context);
    }

    /** Local teardown after logout: caches, session and queued requests go, login is shown. */
    public static void handleLogoutSuccess(Context context) {
        // The session is marked gone in preferences before the in-memory state is cleared.
        prefs(context).edit().putBoolean("last_logged_in", true).putString("session_id", "").apply();
        // Queued transactions are dropped before the session id is nulled, so no queued request
        // goes out later.
        TransactionQManager.getInstance().clearAllTransactions();
        Cache.isHTTPFallback = false;
        Cache.isPushSubscribedSuccessfully = false;
        // clearCache also resets loginRequestSend to -1, so login can run again.
        clearCache();
        Engage.sessionId = null;
        clearGContacts(context);
        clearLinkedinContacts(context);
        // The login screen comes last, after all state is cleared.
        showLoginScreen(context);
    }

    public static void handleLogoutFailure(Context context) {
        showHeaderToast(context, context.getString(R.string.str_logout_failed), Toast.LENGTH_SHORT);
    }

    static void showLoginScreen(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null)
            return;
        // CLEAR_TASK together with NEW_TASK removes the app's existing screens, so back does not
        // return into the old session. No launch intent means nothing opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Stores the session of a login answer and loads the own user; false without user data. */
    public static boolean handleLoginResponse(Context context, HashMap response, Activity activity) {
        // Without a "data" map nothing is stored and false is returned.
        HashMap data = response == null ? null : (HashMap) response.get("data");
        if (data == null)
            return false;
        Engage.sessionId = "" + data.get("session_id");
        Engage.felixId = "" + data.get("id");
        Engage.myFullName = decodeFullName(String.valueOf(data.get("name")));
        Engage.myName = Engage.myFullName;
        // The domain and server URL are stored from memory, and last_logged_in false marks the
        // user as logged in for refresh.
        prefs(context).edit().putString("session_id", Engage.sessionId).putString("felix_id", Engage.felixId)
                .putString("my_name", Engage.myFullName).putString("domain", Engage.domain)
                .putString("server_url", Engage.url).putBoolean("last_logged_in", false).apply();
        // The own user is merged with the answer and its presence option, reusing the existing
        // EngageUser when there is one.
        Engage.myUser = MAColleaguesCache.mergeColleagueModel(data, "" + data.get("presence_option_id"), Engage.myUser, context);
        return true;
    }

    /** Applies the domain configuration that came with the login answer. */
    public static void handleConfigurationSettings(Context context, HashMap response, Activity activity, Object extraInfo) {
        HashMap config = response == null ? null : (HashMap) response.get("configData");
        if (config == null)
            return;
        // Only keys present in the configuration are applied; missing ones leave the stored values
        // as they are.
        if (config.get("domain_plan") != null)
            setCurrentPlanValue(context, "" + config.get("domain_plan"));
        if (config.get("password_complexity") != null)
            setCurrentPwdComplexityValue(context, "" + config.get("password_complexity"));
        if (config.get("enable_mobile_pin") != null)
            updateLocalPinCodeFlag("true".equals("" + config.get("enable_mobile_pin")), context);
    }

    /** The error text for a failed transaction, or "" when there is none. */
    public static String handleGotTransactionResposne(Context context, ms.imfusion.comm.MTransaction trans) {
        if (trans == null || trans.mResponse == null)
            return "";
        // Offline, the network error text replaces the server's message.
        if (!isNetworkAvailable(context))
            return context.getString(R.string.network_error);
        return trans.mResponse.errorString == null ? "" : trans.mResponse.errorString;
    }

    static String accessStatus(HashMap map) {
        // null when "access" is missing or is not a map.
        Object access = map == null ? null : map.get("access");
        if (!(access instanceof HashMap))
            return null;
        Object status = ((HashMap) access).get("status");
        return status == null ? null : status.toString();
    }

    static String accessMessage(HashMap map) {
        // Called only after accessStatus found a status, so the "access" map exists.
        return String.valueOf(((HashMap) map.get("access")).get("message"));
    }

    /** "DP" in access.status: the device was disabled, so the user is logged out. */
    public static void logoutOnDeviceDisabledJSONResponse(HashMap map, ms.imfusion.comm.MTransaction transaction, Activity activity, IHttpTransactionListener listener) {
        String status = accessStatus(map);
        // Any non-blank status marks the response as a handled error carrying the server message.
        // Only "DP" and "WP" act further: "DP" logs out and "WP" wipes; any other status is only
        // marked.
        if (status == null || status.trim().isEmpty())
            return;
        transaction.mResponse.isError = true;
        transaction.mResponse.isHandled = true;
        transaction.mResponse.errorString = accessMessage(map);
        if (status.equalsIgnoreCase("DP"))
            logoutOnDeviceDisabled(activity, listener, status);
        else if (status.equalsIgnoreCase("WP"))
            clearDataOnDeviceWipeoutWithApi(activity, listener, status);
    }

    public static void logoutOnDeviceDisabledJSONResponseService(HashMap map, ms.imfusion.comm.MTransaction transaction, Context context, IHttpTransactionListener listener) {
        String status = accessStatus(map);
        // Same handling as the activity version, with a context for the service.
        if (status == null || status.trim().isEmpty())
            return;
        transaction.mResponse.isError = true;
        transaction.mResponse.isHandled = true;
        transaction.mResponse.errorString = accessMessage(map);
        if (status.equalsIgnoreCase("DP"))
            logoutOnDeviceDisabledForService(context, listener, status);
        else if (status.equalsIgnoreCase("WP"))
            clearDataOnDeviceWipeoutWithApi(context, listener, status);
    }

    /** A suspended device ("S" in access.status) gets the server message and nothing else. */
    public static void handleDeviceSuspension(HashMap map, Activity activity, IHttpTransactionListener listener) {
        String status = accessStatus(map);
        // Only "S" shows a toast, and only with an activity to show it on.
        if ("S".equalsIgnoreCase(status) && activity != null)
            showHeaderToast(activity, accessMessage(map), Toast.LENGTH_LONG);
    }

    /** error.error_code DOMAIN_SUSPENDED marks the response as a handled error. */
    public static void checkForDomainSuspension(HashMap map, ms.imfusion.comm.MTransaction t, Activity activity, IHttpTransactionListener listener) {
        Object error = map == null ? null : map.get("error");
        // Only the exact code DOMAIN_SUSPENDED under "error" counts.
        if (!(error instanceof HashMap) || !"DOMAIN_SUSPENDED".equals(((HashMap) error).get("error_code")))
            return;
        t.mResponse.isError = true;
        // Request type 251 is left unhandled, so its own caller still deals with the error.
        t.mResponse.isHandled = t.requestType != 251;
    }

    public static void logoutOnDeviceDisabled(Activity activity, IHttpTransactionListener listener, String status) {
        // The activity serves as the context, so the activity path is the same as the service
        // path.
        logoutOnDeviceDisabledForService(activity, listener, status);
    }

    /** Marks the device disabled, unsubscribes and tears the session down. */
    public static void logoutOnDeviceDisabledForService(Context context, IHttpTransactionListener listener, String status) {
        // The disabled flag is written before the logout clears the session.
        prefs(context).edit().putBoolean("device_disabled", true).apply();
        logoutOnDeviceDisabledWithApi(context, listener, status);
    }

    public static void logoutOnDeviceDisabledWithApi(Context context, IHttpTransactionListener listener, String status) {
        // The unsubscribe request is queued and the local logout follows at once, without waiting
        // for its answer.
        RequestUtility.sendUnSubscribeOverHttp(context, listener);
        handleLogoutSuccess(context);
    }

    /** Wipe requested ("WP"): local data, files and preferences are removed, then logout. */
    public static void clearDataOnDeviceWipeoutWithApi(Context context, IHttpTransactionListener listener, String status) {
        // The wipe flag is written at the start and again at the very end, because
        // deleteAllPreferences clears it along with everything else.
        prefs(context).edit().putBoolean("device_wiped_out", true).apply();
        // The database and files go first. The logout then clears memory and shows the login
        // screen, and after that the lock settings and all preferences are reset.
        deleteDB(context);
        clearFiles(context);
        logoutOnDeviceDisabledWithApi(context, listener, status);
        resetUserPreferences(context);
        deleteAllPreferences(context);
        prefs(context).edit().putBoolean("device_wiped_out", true).apply();
    }

    public static void clearCache() {
        // loginRequestSend returns to -1 (idle) last.
        Cache.clear();
        clearSettingsCache();
        MAColleaguesCache.clearColleaguesCacheData();
        MATeamsCache.clearCacheData();
        Cache.loginRequestSend = -1;
    }

    public static void clearSettingsCache() {
        Engage.myUser = null;
        Engage.customStatusModel = null;
        Engage.myCustomStatus = null;
    }

    public static void clearSettingsPreference(Context context) {
        // Only the settings file is emptied; the pulse file is not touched.
        context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** Deletes the temporary and downloaded files. */
    public static void clearFiles(Context context) {
        // The cache folder and the app's external files folder are deleted with all their
        // contents; a missing external folder is skipped.
        deleteFolder(context.getCacheDir());
        File ext = context.getExternalFilesDir(null);
        if (ext != null)
            deleteFolder(ext);
    }

    /** Forgets the previous user's lock: PIN, passcode and touch ID. The session keys stay. */
    public static void resetUserPreferences(Context context) {
        // The PIN is no longer required and its value is set to Constants.NEVER.
        prefs(context).edit().putBoolean("pin_required", false).putString("pin_value", Constants.NEVER).apply();
        context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putString("passcode_lock_string", "")
                .putBoolean("passcode_lock", false).putBoolean("isTouchIDSet", false).putBoolean("isLocalPINSet", false).apply();
    }

    public static void deleteAllPreferences(Context context) {
        // Both preference files are emptied, pulse first and then settings.
        prefs(context).edit().clear().apply();
        clearSettingsPreference(context);
    }

    public static void deleteDB(Context context) {
        // The database name comes from DBManager, so this deletes exactly the file the helpers
        // open.
        context.deleteDatabase(new DBManager(context).getDatabaseName());
    }

    /** Keeps the encrypted login and password under the aliases that getDecryptedValue("login_key"/"password_key") reads. */
    public static void storeEncryptedValuesInDB(String loginId, String password, Context context) {
        prefs(context).edit().putString("login_id", loginId).putString("pwd", password).apply();
        EncryptDecryptUtility.storeEncryptedValue("login_key", loginId, null, context);
        EncryptDecryptUtility.storeEncryptedValue("password_key", password, null, context);
    }

    public static void clearGContacts(Context context) {
        MAColleaguesCache.googleContactsColleagueList.clear();
        prefs(context).edit().putBoolean("gmail_contacts_pref_key", false).apply();
    }

    public static void clearLinkedinContacts(Context context) {
        MAColleaguesCache.linkedinContactsColleagueList.clear();
        prefs(context).edit().putBoolean("linkedin_contacts_pref_key", false).apply();
    }

    /** Google contacts are kept in memory only; nothing more is stored for them. */
    public static void loadGContactsFromDB(Context context) {
        // The in-memory list is only cleared when the stored flag says Google contacts are off.
        if (!prefs(context).getBoolean("gmail_contacts_pref_key", false))
            MAColleaguesCache.googleContactsColleagueList.clear();
    }

    /** The phone's contacts that have an email address, one user per address. */
    public static ms.imfusion.collection.MModelVector fetchContactsFromAddressBook(Context context) {
        ms.imfusion.collection.MModelVector list = new ms.imfusion.collection.MModelVector();
        ArrayList<String> seen = new ArrayList<>();
        // Try-with-resources closes the cursor. Failures such as a missing contacts permission are
        // logged, and whatever was collected is returned.
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                String name = c.getString(0);
                String email = c.getString(1);
                if (email == null || email.trim().isEmpty() || seen.contains(email.toLowerCase(Locale.ENGLISH)))
                    continue;
                seen.add(email.toLowerCase(Locale.ENGLISH));
                // The email serves as the user id, and as the name when the contact has none.
                EngageUser user = new EngageUser(email, name == null ? email : name);
                user.emailId = email;
                list.add(user);
            }
        } catch (Exception e) {
            Log.e(TAG, "fetchContactsFromAddressBook: " + e.getMessage());
        }
        return list;
    }


    // ---------------------------------------------------------------- attachments

    static ArrayList attachmentsOf(Object holder) {
        // Any other holder gives a new empty list, so callers simply iterate nothing.
        if (holder instanceof Feed)
            return ((Feed) holder).attachments;
        if (holder instanceof Comment)
            return ((Comment) holder).attachments;
        if (holder instanceof com.ms.engage.Cache.AdvancedTask)
            return ((com.ms.engage.Cache.AdvancedTask) holder).attachments;
        if (holder instanceof ArrayList)
            return (ArrayList) holder;
        return new ArrayList();
    }

    /**
     * Uploaded attachment ids as the JSON array the requests put after "attachments" (["5","9"];
     * null when none succeeded) and the names of those that failed.
     */
    public static Object[] getAttachmentIds(Object holder) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> failed = new ArrayList<>();
        for (Object o : attachmentsOf(holder)) {
            Attachment a = (Attachment) o;
            // Failed uploads are reported by name. Other attachments count only when they have an
            // id, so ones still uploading are left out.
            if (a.status == Attachment.UPLOAD_FAILURE)
                failed.add(a.name);
            else if (a.id != null && !a.id.isEmpty())
                ids.add(a.id);
        }
        // Ids 5 and 9 with one failed "a.png" give ["[\"5\",\"9\"]", [a.png]]. When no ids remain,
        // the first element is null.
        return new Object[]{ids.isEmpty() ? null : gson.toJson(ids), failed};
    }

    /**
     * For uploaded files (status 2 done, 3 failed): the joined ids (null when none), the failed
     * names and the successful ids.
     */
    public static Object[] getFileAttachmentsIds(ArrayList<MFile> files) {
        StringBuilder ids = new StringBuilder();
        ArrayList<String> failed = new ArrayList<>();
        ArrayList<String> success = new ArrayList<>();
        for (MFile f : files) {
            // Statuses other than 2 and 3 (still uploading) are skipped.
            if (f.fileUploadStatus == 3) {
                failed.add(f.name);
            } else if (f.fileUploadStatus == 2) {
                ids.append(ids.length() > 0 ? "," : "").append(f.id);
                success.add(f.id);
            }
        }
        // Files 4 and 7 done and "b.doc" failed give ["4,7", [b.doc], [4, 7]].
        return new Object[]{ids.length() > 0 ? ids.toString() : null, failed, success};
    }

    /** Sorts a feed's or comment's attachments into the image and document lists. */
    public static void filterAttachments(Object holder) {
        // Only a Feed or a Comment is expected here; any other holder fails the Comment cast.
        ArrayList images = holder instanceof Feed ? ((Feed) holder).feedImageAttachments : ((Comment) holder).feedImageAttachments;
        ArrayList docs = holder instanceof Feed ? ((Feed) holder).feedDocAttachments : ((Comment) holder).feedDocAttachments;
        // Both lists are cleared first, so repeated calls do not duplicate entries.
        images.clear();
        docs.clear();
        for (Object o : attachmentsOf(holder)) {
            Attachment a = (Attachment) o;
            // The file extension of the name decides; an attachment without a name goes to the
            // document list.
            if (a.name != null && FileUtility.isImageExtension(a.name))
                images.add(a.id);
            else
                docs.add(a.id);
        }
    }

    /** One row per attachment in the layout; a tap opens the attachment. */
    public static void filterAttachments(android.view.ViewGroup layout, Object holder, Activity activity, Handler handler, String feedId, View scrollView) {
        addAttachmentRows(layout, holder, attachmentsOf(holder), activity, handler, feedId);
    }

    public static void filterReaderAttachments(android.view.ViewGroup layout, ArrayList attachments, Activity activity, Handler handler, String ownerId, View scrollView) {
        addAttachmentRows(layout, null, attachments, activity, handler, ownerId);
    }

    public static void addAttachmentViews(android.view.ViewGroup layout, Object holder, Activity activity, Handler handler, String feedId, View scrollView) {
        filterAttachments(layout, holder, activity, handler, feedId, scrollView);
    }

    static void addAttachmentRows(android.view.ViewGroup layout, Object parent, ArrayList attachments, Context context, Handler handler, String feedId) {
        if (layout == null || attachments == null)
            return;
        // Existing rows are removed first, so calling again rebuilds the list and does not
        // duplicate it.
        layout.removeAllViews();
        for (Object o : attachments) {
            Attachment a = (Attachment) o;
            TextView row = new TextView(context);
            row.setText(a.name);
            // Each row gets 8 dp of side padding and 6 dp top and bottom.
            row.setPadding(dp(context, 8), dp(context, 6), dp(context, 8), dp(context, 6));
            row.setOnClickListener(v -> createDownloadView(parent, a, context, handler, feedId));
            layout.addView(row);
        }
    }

    /** Opens the attachment's download screen. */
    public static void createDownloadView(Object parent, Attachment attachment, Context context, Handler handler, String feedId) {
        try {
            Intent intent = new Intent(context, Class.forName("com.ms.engage.ui.AttachmentDownloadView"));
            intent.putExtra("attachmentId", attachment.id);
            intent.putExtra("filename", attachment.name);
            intent.putExtra("downloadUrl", attachment.url);
            intent.putExtra("fileSize", "" + attachment.size);
            intent.putExtra("feedID", feedId);
            intent.putExtra("isNewVersion", attachment.isNewVersion);
            // NEW_TASK is added only when the context is not an activity, as starting from a
            // non-activity context requires.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "createDownloadView: " + e.getMessage());
        }
    }

    /** An attachment from its JSON map (keys id, name, size, url, preview_url, content_type). */
    public static Attachment createAttachment(HashMap map, String ownerId) {
        // A numeric size is truncated to int; a text size is read by its digits ("1.2 MB" gives
        // 12); a missing size gives 0. The name is entity-decoded.
        Attachment a = new Attachment("" + map.get("id"), ownerId, null, decodeTags("" + map.get("name")),
                map.get("size") instanceof Number ? ((Number) map.get("size")).intValue()
                        : map.get("size") == null ? 0 : parseIntSafe("" + map.get("size")), (String) map.get("url"), System.currentTimeMillis());
        if (map.get("preview_url") != null)
            a.previewURL = "" + map.get("preview_url");
        if (map.get("content_type") != null)
            a.contentType = "" + map.get("content_type");
        return a;
    }

    /** Attachment from the query of an attachment link (id, name, size, url). */
    public static Attachment createAttachmentFromURLMap(HashMap<String, String> map, String feedId) {
        // The string map is copied into an object map so it can use createAttachment.
        HashMap<String, Object> m = new HashMap<>(map);
        return createAttachment(m, feedId);
    }

    /** Attachment from the JSON text of an attachment message. */
    public static MModel formAttachment(String json) {
        try {
            // Bad JSON, or a map that fails during construction, gives null.
            HashMap map = gson.fromJson(json, HashMap.class);
            return createAttachment(map, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Adds the referenced attachments of a post or task that are not already there. */
    public static void processReferencedAttachments(ArrayList references, ArrayList attachments, String ownerId, boolean replace) {
        if (references == null || attachments == null)
            return;
        // With replace, the list is emptied first, so only the references remain.
        if (replace)
            attachments.clear();
        for (Object o : references) {
            if (!(o instanceof HashMap))
                continue;
            Attachment a = createAttachment((HashMap) o, ownerId);
            // contains uses Attachment.equals, so a reference equal to one already held is not
            // added again.
            if (!attachments.contains(a))
                attachments.add(a);
        }
    }

    /**
     * Keeps the attachment objects already held (and their download state) when a refreshed copy
     * of the same attachments arrives.
     */
    public static void optimizeAttachments(ArrayList current, ArrayList incoming) {
        if (current == null || incoming == null)
            return;
        for (int i = 0; i < incoming.size(); i++) {
            // Each incoming entry equal to a held one is replaced in place by the held object. The
            // list order stays that of the incoming copy.
            int idx = current.indexOf(incoming.get(i));
            if (idx != -1)
                incoming.set(i, current.get(idx));
        }
    }

    /** A video attachment that has a streaming URL. */
    public static boolean canStreamVideo(Attachment attachment) {
        // A video with a non-empty mobile streaming URL can stream.
        return attachment != null && FileUtility.isVideoAttachment(attachment)
                && attachment.mobileStreamingUrl != null && !attachment.mobileStreamingUrl.isEmpty();
    }

    public static boolean canStream(MFile file) {
        return file != null && file.mobileStreamingUrl != null && !file.mobileStreamingUrl.isEmpty();
    }

    /** Marks the upload failed-row for a retry and shows it as waiting again. */
    public static void retryUploadFailedAttachment(Object item, LinearLayout layout) {
        // Only an Attachment is reset to WAITING; the layout is shown in any case.
        if (item instanceof Attachment)
            ((Attachment) item).status = Attachment.WAITING;
        if (layout != null)
            layout.setVisibility(View.VISIBLE);
    }

    public static void setAttachmentUploadProgressUI(Object item, LinearLayout layout, View.OnClickListener listener) {
        if (layout == null || !(item instanceof Attachment))
            return;
        TextView row = new TextView(layout.getContext());
        // The row is tagged with the attachment id. handleAttachmentUploadProgressUI finds it by
        // that tag, so the transaction id passed there must equal this id.
        row.setTag(((Attachment) item).id);
        row.setText(((Attachment) item).name);
        row.setOnClickListener(listener);
        layout.addView(row);
        layout.setVisibility(View.VISIBLE);
    }

    /** Shows "<name> nn%" on the upload row of that transaction. */
    public static void handleAttachmentUploadProgressUI(String transactionId, int progress, LinearLayout layout, View.OnClickListener listener) {
        if (layout == null)
            return;
        View row = layout.findViewWithTag(transactionId);
        if (row instanceof TextView)
            ((TextView) row).setText(((TextView) row).getText().toString().replaceAll(" \\d+%$", "") + " " + progress + "%");
    }

    /** Re-keys the uploaded document from its temporary id to the server id. */
    public static void updateDocInDB(MFile uploadedFile, String tempDocId) {
        if (uploadedFile == null || tempDocId == null)
            return;
        // The entry under the temporary id is removed, then the file is stored under its server
        // id.
        com.ms.engage.Cache.DocsCache.masterDocsList.remove(tempDocId);
        com.ms.engage.Cache.DocsCache.masterDocsList.put(uploadedFile.id, uploadedFile);
    }

    public static void addGifUrlToRecent(Context context, String path, String smallUrl) {
        withDb(context, db -> com.ms.engage.storage.MARecentGifTable.addRecord(db, path, smallUrl));
    }

    public static void openGIFView(Context context, String url) {
        try {
            Intent intent = new Intent(context, Class.forName("com.ms.engage.ui.GifListActivity"));
            intent.putExtra("url", url);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "openGIFView: " + e.getMessage());
        }
    }

    public static void openImage(Context context, String url) {
        // No NEW_TASK flag is added, so the context must be able to start activities directly.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static Uri getFileProvider(Context context, File file) {
        // The authority is the package name plus ".provider"; it must match the FileProvider
        // declared in the manifest.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public static Intent getImageCaptureIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileProvider(context, file));
        // The camera app is granted read and write access to the content URI it writes the photo
        // to.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void openIntentCamerainFrontMode(Intent intent) {
        // Three front-camera hint extras are set; whether any is honoured depends on the camera
        // app that receives the intent.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
    }

    public static int findFrontFacingCamera() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // The first front-facing camera's index is returned, or -1 when there is none.
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
                return i;
        }
        return -1;
    }

    /** Turns the camera preview to the display rotation; returns the degrees used. */
    public static int setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // Each display rotation step counts 90 degrees.
        int degrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
        // A front camera is mirrored, so its angle is taken the other way. Back camera at 90 with
        // rotation 1 (90): (90−90+360)%360 = 0. Front camera at 270 with 90: (360 − 0) % 360 = 0.
        int result = info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        if (camera != null)
            camera.setDisplayOrientation(result);
        return result;
    }

    /** The supported size closest to the wanted aspect ratio and height. */
    public static android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> sizes, int w, int h) {
        if (sizes == null)
            return null;
        double target = (double) w / h;
        android.hardware.Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (android.hardware.Camera.Size s : sizes) {
            // An aspect-ratio difference weighs 1000 times more than a height difference. For 1920
            // × 1080: 1280 × 720 costs 0+360 = 360, and 1440 × 1080 costs about 444+0 = 444, so
            // 1280 × 720 wins. An empty list gives null.
            double diff = Math.abs((double) s.width / s.height - target) * 1000 + Math.abs(s.height - h);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }

    /** Voice-note recorder settings: AAC in an MPEG-4 file. */
    public static void setAudioRecording(File file, MediaRecorder recorder) {
        // MediaRecorder needs this order: the source before the format, and the encoder after the
        // format.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // true when the folder exists already or was created.
        return dir.exists() || dir.mkdirs();
    }

    /** Deletes the folder and everything in it. */
    public static void deleteFolder(File folder) {
        // Children are deleted before their folder, depth first, because a non-empty folder cannot
        // be deleted.
        if (folder == null || !folder.exists())
            return;
        File[] children = folder.listFiles();
        if (children != null)
            for (File child : children)
                deleteFolder(child);
        folder.delete();
    }

    // ---------------------------------------------------------------- feeds, teams, docs rules

    static boolean isMine(String userId) {
        // A null user id, or no own id in memory, is never "mine".
        return userId != null && userId.equals(Engage.felixId);
    }

    /** The author, a domain admin or a feed the server marks deletable. */
    public static boolean canDeleteFeed(Feed feed) {
        // Any one of the three is enough.
        return feed != null && (feed.canDelete || isMine(feed.fromUserId) || Engage.isAdmin);
    }

    public static boolean canDelete(Feed feed) {
        return canDeleteFeed(feed);
    }

    /** Others' feeds can be flagged; system feeds cannot. */
    public static boolean canAddAsFlagFeed(Feed feed, Context context) {
        // The context is not used in the decision.
        return feed != null && !isMine(feed.fromUserId) && !feed.isSystem;
    }

    public static boolean canFlag(Feed feed, Context context) {
        return canAddAsFlagFeed(feed, context);
    }

    /** Only feeds of others can be hidden from one's own stream. */
    public static boolean canHideFeed(Feed feed) {
        return feed != null && !isMine(feed.fromUserId);
    }

    public static boolean canHide(Feed feed) {
        return canHideFeed(feed);
    }

    /** Author or server permission. */
    public static boolean canEdit(Feed feed, Context context) {
        return feed != null && (feed.canEdit || isMine(feed.fromUserId));
    }

    /** Comments may be edited on servers that support it (13.0 and later). */
    public static boolean canEdit(Context context) {
        return isServerVersion13_00(context);
    }

    /** A plain update or post can become a task; tasks, events and polls cannot. */
    public static boolean shouldAddAsTask(Feed feed) {
        // A null category, a system feed, or one of the listed categories gives false.
        return feed != null && feed.category != null && !feed.isSystem
                && !(feed.category.equals("T") || feed.category.equals("E") || feed.category.equals("Z")
                || feed.category.equals("QZ") || feed.category.equals("SU"));
    }

    /** Categories whose comments are shown in a list: everything but announcements of the system. */
    /** Takes the feed out of its old category's list once it moved to another ("N": none). */
    public static void onCategoryChanged(String oldCategory, String category, Feed feed, ICacheModifiedListener listener) {
        // Nothing happens when the old category is unknown ("N") or unchanged.
        if (oldCategory == null || oldCategory.equals("N") || oldCategory.equals(category))
            return;
        // The feed is removed only from the old category's list. Adding it to the new list is left
        // to the caller.
        ArrayList<Feed> oldFeeds = com.ms.engage.Cache.FeedsCache.categoryFeeds.get(oldCategory);
        if (oldFeeds != null)
            oldFeeds.remove(feed);
    }

    /** A label shown after the sender's post time: "(Guest)" for a guest user, else empty. */
    public static String getUserLabel(Context context, String userId) {
        EngageUser user = userId == null ? null : MAColleaguesCache.getColleague(userId);
        // Any user type starting with "g" (case ignored) gets the guest label.
        if (user != null && user.userType != null && user.userType.toLowerCase().startsWith("g"))
            return "(" + context.getString(R.string.str_guest_user) + ")";
        return "";
    }

    public static boolean canShowCommentListView(String category) {
        // The category must not be null here; canShowComments checks that first.
        return !(category.equals("V") || category.equals("GM"));
    }

    public static boolean canShowComments(Feed feed) {
        return feed != null && feed.category != null && canShowCommentListView(feed.category);
    }

    public static boolean canManageQuiz(Feed feed) {
        // The author or a domain admin.
        return feed != null && (isMine(feed.fromUserId) || Engage.isAdmin);
    }

    public static boolean isTaskOwner(Feed feed) {
        return feed != null && isMine(feed.fromUserId);
    }

    /** A quiz (not a survey) whose results are scored. */
    public static boolean isTestQuiz(Feed feed) {
        return feed != null && feed.quiz != null && feed.intCategory == 19;
    }

    public static boolean isTileImageAvailable(Feed feed) {
        // A tile URL that is one of the server defaults does not count.
        return feed != null && feed.tileUrl != null && !feed.tileUrl.isEmpty() && !isDefaultPostUrl(feed.tileUrl);
    }

    public static boolean hasPreviewImage(Feed feed) {
        return feed != null && ((feed.imgUrl != null && !feed.imgUrl.isEmpty()) || isTileImageAvailable(feed));
    }

    /** Reward points show when gamification is on and the feed carries some. */
    public static boolean shouldShowRewardPoints(Context context, Feed feed) {
        // Gamification must be on, and a points value of "0" is hidden.
        return com.ms.engage.Cache.AppManager.isGamification && feed != null && feed.rewardPoints != null
                && !feed.rewardPoints.isEmpty() && !feed.rewardPoints.equals("0");
    }

    public static boolean canShowRewardPoints(Context context, Feed feed) {
        return shouldShowRewardPoints(context, feed);
    }

    /** Ideas whose status closes them for voting. */
    public static boolean checkIdeaStatus(String status) {
        if (status == null)
            return false;
        // Each word is matched as a substring, case ignored.
        String s = status.toLowerCase(Locale.ENGLISH);
        return s.contains("closed") || s.contains("implemented") || s.contains("rejected") || s.contains("declined");
    }

    /**
     * The array order defines the filter positions.
     */
    static final String[] BOOKMARK_CATEGORIES = {"U", "Q", "I", "P", "E", "T", "W"};

    /** Index of a bookmark category in the filter list; -1 when unknown. */
    public static int getBookmarkedCategoryIndex(String category) {
        // This index starts at 0 for "U", while getBookmarkedCategoryFromIndex reserves 0 for
        // "All", so "U" there is at index 1.
        for (int i = 0; i < BOOKMARK_CATEGORIES.length; i++)
            if (BOOKMARK_CATEGORIES[i].equalsIgnoreCase(category))
                return i;
        return -1;
    }

    /** Index 0 is "All" (""); the others are the categories after it. */
    public static String getBookmarkedCategoryFromIndex(int index) {
        return index <= 0 || index > BOOKMARK_CATEGORIES.length ? "" : BOOKMARK_CATEGORIES[index - 1];
    }

    public static int getCategoryIndex(String category) {
        return getBookmarkedCategoryIndex(category);
    }

    /** RSVP values: Y going, N not going, M maybe; blank asks to RSVP. */
    public static String getMessageFromValue(String value, Context context) {
        // Blank or null asks the user to RSVP; an unknown code is returned as given.
        if (value == null || value.trim().isEmpty())
            return context.getString(R.string.str_rsvp_now);
        switch (value.trim().toUpperCase(Locale.ENGLISH)) {
            case "Y":
                return context.getString(R.string.str_rsvp_going);
            case "N":
                return context.getString(R.string.str_rsvp_not_going);
            case "M":
                return context.getString(R.string.str_rsvp_maybe);
            default:
                return value;
        }
    }

    public static String getRsvpStatusText(String status, Context context) {
        return getMessageFromValue(status, context);
    }

    public static String getRsvpLabel(String status, Context context) {
        return getMessageFromValue(status, context);
    }

    /** "Yes"/"No"/"Maybe" words to the Y/N/M codes; codes stay. */
    public static String toEventStatus(String status) {
        if (status == null)
            return "";
        String s = status.trim().toLowerCase(Locale.ENGLISH);
        // "yes" and "going" give Y; "no" and "not going" give N; "maybe" gives M. A code such as
        // "Y" maps to itself, and anything else comes back unchanged.
        if (s.startsWith("y") || s.equals("going"))
            return "Y";
        if (s.startsWith("n"))
            return "N";
        if (s.startsWith("m"))
            return "M";
        return status;
    }

    /** Server default tile and photo images live under images/default. */
    public static boolean isDefaultPostUrl(String url) {
        return url != null && (url.contains("images/default") || url.contains("default_post"));
    }

    public static boolean isDefaultPhoto(String url) {
        // A missing or empty URL counts as a default photo.
        return url == null || url.isEmpty() || url.contains("images/default") || url.contains("default_user")
                || url.contains("default_photo");
    }

    public static boolean isDefaultImage(String url) {
        // true for a real photo: a non-empty URL that is not one of the defaults.
        return !isDefaultPhoto(url);
    }

    /** The large version of a profile image: the "thumb"/"small" size part becomes "original". */
    public static String convertToHDImage(String url) {
        if (url == null)
            return "";
        // ".../thumb/abc_thumb.png" gives ".../original/abc.png".
        return url.replace("/thumb/", "/original/").replace("/small/", "/original/").replace("_thumb.", ".");
    }

    /** Adhoc teams (type 4) are chat groups made on the fly, not real teams. */
    public static boolean isAdhocGroup(MConversation conv) {
        return conv != null && conv.teamType == 4;
    }

    /** Team search type for the "TEAM", "GROUP" and "DEPARTMENT" lists. */
    public static String getTeamType(String whichTeam) {
        if (whichTeam == null)
            return "";
        // Other names give "".
        switch (whichTeam.toUpperCase(Locale.ENGLISH)) {
            case "GROUP":
                return "G";
            case "DEPARTMENT":
                return "D";
            case "TEAM":
                return "P";
            default:
                return "";
        }
    }

    /** Members may upload team media unless uploads are limited to admins (access 1). */
    public static boolean canUploadTeamMedia(Project project) {
        // An archived team never allows uploads.
        return project != null && !project.isArchived && (project.uploadAccess != 1 || project.isTeamAdmin);
    }

    /** Drops the team's loaded feeds and posts so they are fetched fresh next time. */
    public static void cleanProjectData(Project project) {
        if (project == null)
            return;
        // Every cached feed list of the team is emptied, and the flag is reset so the next open
        // sends a new request.
        project.primaryTeamfeeds.clear();
        project.secondaryTeamfeeds.clear();
        project.mentionTeamfeeds.clear();
        project.pinnedTeamFeeds.clear();
        project.myFeedsTeamfeeds.clear();
        project.unreadTeamFeeds.clear();
        project.isFeedsRequestSent = false;
        if (project.posts != null)
            project.posts.clear();
    }

    public static boolean checkEventCategoryIsNull() {
        // No custom event settings are loaded.
        return Cache.customEventSettings.isEmpty();
    }

    /** Some event setting is a team event category ("T"). */
    public static boolean checkTeamEventCategoryIsEnabled() {
        // Each entry is cast to CustomEventSettingItem.
        for (Object o : Cache.customEventSettings)
            if ("T".equalsIgnoreCase(((com.ms.engage.model.CustomEventSettingItem) o).getEventCategory()))
                return true;
        return false;
    }

    // document roles: owner > editor > viewer > viewer_no_download

    static boolean isRole(String role, String... roles) {
        // Roles compare case-insensitively; a null role matches nothing.
        if (role == null)
            return false;
        for (String r : roles)
            if (r.equalsIgnoreCase(role))
                return true;
        return false;
    }

    public static boolean canCreateFolder(String role) {
        return isRole(role, Constants.OWNER, Constants.EDITOR);
    }

    public static boolean canDownloadFolderFile(String role) {
        // A null role may download; only viewer_no_download is refused.
        return role == null || !isRole(role, Constants.VIEWER_NO_DOWNLOAD);
    }

    public static boolean canShareFileFolder(String role) {
        return isRole(role, Constants.OWNER, Constants.EDITOR);
    }

    public static boolean canShowAccessTrakingFolderFile(String role) {
        return isRole(role, Constants.OWNER);
    }

    public static boolean canUploadNewVersionOfFile(String role) {
        return isRole(role, Constants.OWNER, Constants.EDITOR);
    }

    /** Items at the top level ("0" parent) can be renamed only by their owner. */
    public static boolean canRenameFolderFile(String role, String parentId) {
        // && binds tighter than ||: an owner may rename anywhere, and an editor only below the top
        // level. (editor, "0") is false and (editor, "12") is true.
        return isRole(role, Constants.OWNER) || isRole(role, Constants.EDITOR) && !"0".equals(parentId);
    }

    public static boolean canMoveDeleteFolderFile(String role, String parentId) {
        return canRenameFolderFile(role, parentId);
    }

    // ---------------------------------------------------------------- apps, landing page, wikis

    /** The app of that name in the menu, from the loaded app list or the grid. */
    public static ms.imfusion.model.BaseGridModel getBaseGridModelByName(String name) {
        // The loaded app list is searched first, then the grid. Names must match exactly, case
        // included.
        ms.imfusion.model.BaseGridModel model = Cache.getAppModel(name);
        if (model != null)
            return model;
        for (Object o : com.ms.engage.Cache.GridData.gridItems)
            if (o instanceof ms.imfusion.model.BaseGridModel && ((ms.imfusion.model.BaseGridModel) o).name.equals(name))
                return (ms.imfusion.model.BaseGridModel) o;
        return null;
    }

    /** Adds the app of that name from the grid to the app list. */
    public static void setApp(String name) {
        // An app already in the list is not added again. When the grid lacks the name, a model
        // holding only the name is added.
        if (Cache.getAppModel(name) != null)
            return;
        ms.imfusion.model.BaseGridModel model = getBaseGridModelByName(name);
        Cache.appList.add(model != null ? model : new ms.imfusion.model.BaseGridModel(name));
    }

    /** Position of the app in the app list, -1 when it is not there. */
    public static int getAppIndexByAppName(String name) {
        // Names must match exactly; -1 when absent.
        for (int i = 0; i < Cache.appList.size(); i++)
            if (((ms.imfusion.model.BaseGridModel) Cache.appList.get(i)).name.equals(name))
                return i;
        return -1;
    }

    public static void loadAppsFromDB(Context context) {
        withDb(context, com.ms.engage.storage.AppsTable::loadToCache);
    }

    /** Replaces the stored apps with the given grid models. */
    public static void storeAppsInDB(Vector apps, Context context) {
        // The old rows are deleted and the new ones added within one lock hold.
        withDb(context, db -> {
            com.ms.engage.storage.AppsTable.deleteApps(db);
            for (Object o : apps) {
                ms.imfusion.model.BaseGridModel m = (ms.imfusion.model.BaseGridModel) o;
                StringBuilder keys = new StringBuilder();
                StringBuilder values = new StringBuilder();
                if (m.intentData != null) {
                    for (String k : m.intentData.keySet()) {
                        // Keys and values are joined in the same iteration order, so the i-th key
                        // belongs to the i-th value.
                        keys.append(keys.length() > 0 ? "," : "").append(k);
                        values.append(values.length() > 0 ? "," : "").append(m.intentData.get(k));
                    }
                }
                com.ms.engage.storage.AppsTable.addRecord(db, m.name, m.iconResourceId, m.updateIconResourceId,
                        m.actionClass == null ? "" : m.actionClass.getName(), m.screenNumber, m.type, m.level,
                        m.displayName, m.index, m.isShortcut, "", m.menuIcon, keys.toString(), values.toString(),
                        m.modelID, m.modelParentID, m.hasChild);
            }
        });
    }

    /** Opens the screen of a menu item, with its extras. */
    public static void callActivity(ms.imfusion.model.BaseGridModel model, Activity activity) {
        if (model == null || model.actionClass == null || activity == null)
            return;
        // The class is remembered before starting, so getLastSelectedClass reports it.
        lastSelectedClass = model.actionClass;
        Intent intent = new Intent(activity, model.actionClass);
        if (model.intentData != null)
            intent.putExtras(model.intentData);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /** Landing codes the app can open: company info, dashboard, default, or a loaded app. */
    public static boolean checkIfLandingPageIsSupported(String landingPage) {
        if (landingPage == null || landingPage.isEmpty())
            return false;
        // "I", "O" and "D" are always accepted; any other code must be a loaded app.
        return landingPage.equalsIgnoreCase("I") || landingPage.equalsIgnoreCase("O") || landingPage.equalsIgnoreCase("D")
                || Cache.getAppModel(landingPage) != null;
    }

    /** The screen of the domain's landing page app, else the app's start screen. */
    public static Intent getLandingPageIntent(Context context) {
        // "D" is assumed when no landing page is stored.
        String landing = prefs(context).getString("domain_landing_page", "D");
        ms.imfusion.model.BaseGridModel model = Cache.getAppModel(landing);
        Intent intent;
        if (model != null && model.actionClass != null) {
            intent = new Intent(context, model.actionClass);
            if (model.intentData != null)
                intent.putExtras(model.intentData);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // A null launch intent is returned as null, without the extra.
        if (intent != null)
            intent.putExtra("FromLogin", true);
        return intent;
    }

    /** Makes sure the wiki containers (all, mine, recent, pinned, drafts) exist. */
    public static void restoreRootWiki(Context context) {
        for (String id : new String[]{Constants.ALL_WIKIS_ID, Constants.MY_WIKIS_ID, Constants.RECENT_WIKI_ID,
                Constants.PINNED_WIKI_ID, Constants.DRAFT_WIKIS_ID}) {
            // Only missing containers are created; existing ones and their contents stay.
            if (Cache.masterPostList.get(id) == null)
                Cache.masterPostList.put(id, new com.ms.engage.Cache.Post(id));
        }
    }

    /** The same containers for the team wikis. */
    public static void restoreProjectDefaultWiki(Context context) {
        for (String id : new String[]{Constants.ALL_WIKIS_ID, Constants.MY_WIKIS_ID, Constants.RECENT_WIKI_ID}) {
            if (Cache.masterPostListProject.get(id) == null)
                Cache.masterPostListProject.put(id, new com.ms.engage.Cache.Post(id));
        }
    }

    /** Restored wikis are stale: each container is fetched again when opened. */
    public static void markWikiAsDarty() {
        // Only the root wiki list is marked; the team wiki containers are left as they are.
        for (Object o : Cache.masterPostList.values())
            ((com.ms.engage.Cache.Post) o).isExplored = false;
    }

    static com.ms.engage.Cache.Post pinnedWikis() {
        // The pinned container is created first if missing, so the result is never null.
        restoreRootWiki(null);
        return Cache.masterPostList.get(Constants.PINNED_WIKI_ID);
    }

    public static void addWikiToPinnedList(com.ms.engage.Cache.Post post) {
        com.ms.engage.Cache.Post pinned = pinnedWikis();
        if (pinned.posts == null)
            pinned.posts = new ArrayList();
        // The newest pin goes to the front, and a post already pinned is not added twice.
        if (post != null && !pinned.posts.contains(post))
            pinned.posts.add(0, post);
    }

    public static void removeWikiFromPinnedList(com.ms.engage.Cache.Post post) {
        com.ms.engage.Cache.Post pinned = pinnedWikis();
        if (pinned.posts != null && post != null)
            pinned.posts.remove(post);
    }

    /** Team lists of the user, to refresh the cached teams. */
    public static void getMyGroups(Context context, Object listener) {
        // The listener must be an ICacheModifiedListener; any other object fails the cast.
        RequestUtility.sendGroupsRequest((ICacheModifiedListener) listener, context, "", false);
    }

    /**
     * True, after finishing the activity and opening the start screen, when no BaseActivity is
     * alive (the process was restarted); callers then stop.
     */
    public static boolean checkBaseActivityInstanceLife(Activity activity) {
        // A live BaseActivity means the process was not restarted, so nothing is done.
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            return false;
        if (activity != null) {
            activity.finish();
            showLoginScreen(activity);
        }
        return true;
    }

    // ---------------------------------------------------------------- notification settings

    /** Asks the server for this device's notification settings (type 133). */
    public static void checkForNotificationSettings(Context context, ICacheModifiedListener listener, IHttpTransactionListener httpListener) {
        if (!isNetworkAvailable(context))
            return;
        // The token, package name and device id identify this install to the server.
        String[] params = {getDeviceToken(context), context.getPackageName(), getDeviceId(context)};
        Transaction t = new Transaction(1, "POST", Constants.JSON_GET_NOTIFICATION_SETTINGS, getCookie(), 133, params,
                httpListener, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }

    /** Stores the settings answer: is_active as the push preference, the rest as they come. */
    public static void saveNotificationSettingsPrefsFromResponse(HashMap map, SharedPreferences prefs, SharedPreferences.Editor editor, Context context) {
        // is_active is stored as the push preference, and updateNotificationResponse then stores
        // it again under its own key.
        if (map.get("is_active") != null)
            editor.putBoolean("push_notification_pref", Boolean.parseBoolean("" + map.get("is_active")));
        updateNotificationResponse(map, editor);
    }

    /**
     * "true"/"false" values become booleans, other values strings, each under its key, except the
     * chat kinds: send_private_chats and send_team_chats are kept under the names the app reads
     * them by, one_o_one_val_pref and team_chats_val_pref.
     */
    public static void updateNotificationResponse(HashMap map, SharedPreferences.Editor editor) {
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            // Nested maps, lists and nulls are skipped, so only flat values are stored.
            if (value == null || value instanceof HashMap || value instanceof List)
                continue;
            String v = value.toString();
            String name = key.equals("send_private_chats") ? "one_o_one_val_pref" : key.equals("send_team_chats") ? "team_chats_val_pref" : key.toString();
            if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
                editor.putBoolean(name, Boolean.parseBoolean(v));
            else
                editor.putString(name, v);
        }
        // commit writes synchronously, so the values are readable as soon as this returns.
        editor.commit();
    }

    // ---------------------------------------------------------------- countries and addresses

    /** Country codes and names from the platform's ISO list, by name. */
    public static void loadCountryAndStateData() {
        ArrayList<String[]> list = new ArrayList<>();
        for (String code : Locale.getISOCountries())
            list.add(new String[]{code, new Locale("", code).getDisplayCountry(Locale.ENGLISH)});
        // Sorting by name before filling the LinkedHashMap keeps the map in name order, which the
        // position lookups rely on.
        Collections.sort(list, (a, b) -> a[1].compareToIgnoreCase(b[1]));
        countryMap.clear();
        for (String[] c : list)
            countryMap.put(c[0], c[1]);
    }

    static void ensureCountries() {
        // The list is filled lazily on the first lookup.
        if (countryMap.isEmpty())
            loadCountryAndStateData();
    }

    /** Name of a country code; an unknown code is returned as it is. */
    public static String getCountryName(String code) {
        ensureCountries();
        // The code is upper-cased, so "us" finds "US".
        String name = code == null ? null : countryMap.get(code.toUpperCase(Locale.ENGLISH));
        return name == null ? (code == null ? "" : code) : name;
    }

    /** Code of a country name; an unknown name is returned as it is. */
    public static String getCountryKey(String name) {
        ensureCountries();
        // A country matches by either its name or its code, case ignored.
        for (java.util.Map.Entry<String, String> e : countryMap.entrySet())
            if (e.getValue().equalsIgnoreCase(name) || e.getKey().equalsIgnoreCase(name))
                return e.getKey();
        return name == null ? "" : name;
    }

    /** Code of the country at that position of the name-ordered list. */
    public static String getCountryKey(int position) {
        ensureCountries();
        ArrayList<String> keys = new ArrayList<>(countryMap.keySet());
        // Positions follow the name order; an index out of range gives "".
        return position >= 0 && position < keys.size() ? keys.get(position) : "";
    }

    /** "name:code|name:code" of the country's states; "" when none are known. */
    public static String getStatesByCountryName(String countryKey) {
        String states = countryKey == null ? null : stateMap.get(countryKey.toUpperCase(Locale.ENGLISH));
        return states == null ? "" : states;
    }

    /** Name of a state code of the country; the code itself when unknown. */
    public static String getStateName(String stateCode, String countryKey) {
        // Entries are "name:code": with "Texas:TX|Ohio:OH", "tx" gives "Texas". An unknown country
        // gives an empty string to split, so the code itself comes back.
        for (String entry : getStatesByCountryName(countryKey).split("\\|")) {
            String[] parts = entry.split(":");
            if (parts.length == 2 && parts[1].trim().equalsIgnoreCase(stateCode))
                return parts[0].trim();
        }
        return stateCode == null ? "" : stateCode;
    }

    /** Address type codes "1", "2"... to picker positions 0, 1...; -1 when not a code. */
    public static int getAddressTypeIndex(String code) {
        try {
            // "1" gives 0 and "3" gives 2; text or null gives -1.
            return Integer.parseInt(code.trim()) - 1;
        } catch (Exception e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- unread feeds and feed titles

    /** Marks the stored feed read ("N") or unread ("Y"). */
    public static void updateUnreadFeedInDB(String feedId, boolean isPrimary, boolean isSecondary, boolean isAll, boolean isSeen) {
        // "N" marks the feed read and "Y" unread. The application context from EngageApp is used.
        withDb(context(), db -> com.ms.engage.storage.UnreadFeedTable.updateUnreadFlag(db, feedId, isSeen ? "N" : "Y"));
    }

    /** All stored feeds become read. */
    public static void updateAllUnreadFeedInDB(boolean isPrimary, boolean isSecondary, boolean isMention) {
        withDb(context(), db -> com.ms.engage.storage.UnreadFeedTable.updateAllUnreadFlag(db, "N"));
    }

    /** Decodes the title ("TI") and message ("MX") of a decoded feed. */
    public static HashMap<String, Object> processFeedTitle(HashMap<String, Object> map) {
        // The title gets the full decode. The message gets only unicode decoding, so entities in
        // it stay encoded.
        if (map.get("TI") instanceof String)
            map.put("TI", decodeData((String) map.get("TI")));
        if (map.get("MX") instanceof String)
            map.put("MX", decodeUnicode((String) map.get("MX")));
        return map;
    }

    /**
     * Title of a pushed feed: the poster, then " > " and the recipient or team when the feed was
     * addressed to one other than the poster.
     */
    public static String processFeedTitleJSON(String toName, String toUserId, String userFullName, String fromUserId, String category,
                                              String type, String platform, String floodName, String feedTitle, String msgText, String conversationId) {
        String from = userFullName == null ? "" : userFullName;
        // The recipient name wins over the flood name. A self-addressed feed, or one with no
        // target, shows only the poster: ("Team", "9", "Ann", "4") gives "Ann > Team".
        String to = toName != null && !toName.isEmpty() ? toName : floodName;
        if (to == null || to.isEmpty() || (toUserId != null && toUserId.equals(fromUserId)))
            return from;
        return from + " > " + to;
    }

    /** Same for posts; the group sub type does not change the title. */
    public static String processPostFeedTitleJSON(String toName, String toUserId, String userFullName, String fromUserId, String category,
                                                  String type, String platform, String floodName, String feedTitle, String msgText,
                                                  String conversationId, String groupSubType) {
        return processFeedTitleJSON(toName, toUserId, userFullName, fromUserId, category, type, platform, floodName, feedTitle, msgText, conversationId);
    }

    /** "A, B and 3 others" for the audience of a quiz or survey. */
    public static String getUsersText(String feedId, String remaining, ArrayList<String> names, ArrayList<String> ids, Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; names != null && i < names.size(); i++) {
            // The last name is joined with " and " only when no others remain. Names [A, B, C]
            // with "0" give "A, B and C"; with "3" they give "A, B, C and 3 others".
            if (i > 0)
                sb.append(i == names.size() - 1 && parseIntSafe(remaining) == 0 ? " and " : ", ");
            sb.append(names.get(i));
        }
        int more = parseIntSafe(remaining);
        if (more > 0)
            sb.append(" and ").append(more).append(more == 1 ? " other" : " others");
        return sb.toString();
    }

    // ---------------------------------------------------------------- links

    static final int LINK_MASK = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS;

    /** Links web addresses, mails and phone numbers; true when the text holds any. */
    public static boolean linkifyTextView(TextView view, Context context, boolean phoneOnly, boolean clickable) {
        if (view == null)
            return false;
        // phoneOnly limits linking to phone numbers.
        boolean found = Linkify.addLinks(view, phoneOnly ? Linkify.PHONE_NUMBERS : LINK_MASK);
        // The movement method is set only when a link was found, so plain text keeps its normal
        // touch handling.
        if (clickable && found)
            view.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        return found;
    }

    /** As above; with addSpace a space ends the text so a trailing link does not swallow taps. */
    public static boolean linkifyTextView(TextView view, Context context, boolean phoneOnly, boolean clickable, boolean addSpace) {
        boolean found = linkifyTextView(view, context, phoneOnly, clickable);
        // The space is added even when no link was found.
        if (addSpace && view != null)
            view.append(" ");
        return found;
    }

    public static boolean linkifyTextView(TextView view, Context context, boolean phoneOnly, boolean clickable, boolean addSpace, boolean keepHtml) {
        return linkifyTextView(view, context, phoneOnly, clickable, addSpace);
    }

    public static boolean linkify(TextView view, Context context, boolean phoneOnly, boolean clickable, boolean hashtags) {
        return linkifyTextView(view, context, phoneOnly, clickable);
    }

    public static boolean setupLinks(TextView view, Context context, boolean phoneOnly, boolean clickable, boolean hashtags) {
        return linkifyTextView(view, context, phoneOnly, clickable);
    }

    public static void applyLinkStyle(TextView view, Context context, boolean phoneOnly, boolean clickable) {
        linkifyTextView(view, context, phoneOnly, clickable);
    }

    /** The text with links added for the Linkify mask. */
    public static Spannable linkifyHtml(CharSequence text, int mask) {
        // A null text gives an empty spannable.
        SpannableString s = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(s, mask);
        return s;
    }

    public static Spannable addLinks(CharSequence text, int mask) {
        return linkifyHtml(text, mask);
    }

    // ---------------------------------------------------------------- sharing and contact

    /**
     * Compose actions the enabled apps offer, the landing page's own first (its screen handles it: a team's through
     * ProjectBaseActivity / ProjectDetailsView.onClick, the others through ActionClickListener). forFilter leaves out
     * the chat.
     */
    public static String[] getAppsRelatedShareActions(Context context, String landingPageName, boolean forFilter) {
        ArrayList<String> actions = new ArrayList<>();
        // Actions follow the order of these checks, each only when its app is enabled.
        if (com.ms.engage.Cache.AppManager.isMangoTalk)
            actions.add(context.getString(R.string.share_an_update));
        if (com.ms.engage.Cache.AppManager.isMangoQuestions)
            actions.add(context.getString(R.string.str_ask_a_question));
        if (com.ms.engage.Cache.AppManager.isMangoIdeas)
            actions.add(context.getString(R.string.post_an_idea));
        if (com.ms.engage.Cache.AppManager.isMangoPoll)
            actions.add(context.getString(R.string.str_create_a_poll));
        if (com.ms.engage.Cache.AppManager.isMangoEvents)
            actions.add(context.getString(R.string.str_plan_an_event));
        if (com.ms.engage.Cache.AppManager.isPostEnable)
            actions.add(context.getString(R.string.str_write_a_post));
        if (com.ms.engage.Cache.AppManager.isMangoWikis)
            actions.add(context.getString(R.string.create_a_wiki));
        if (com.ms.engage.Cache.AppManager.isMangoNotes)
            actions.add(context.getString(R.string.create_a_note));
        if (com.ms.engage.Cache.AppManager.isMangoTasks)
            actions.add(context.getString(R.string.str_create_a) + " " + com.ms.engage.Cache.TaskCache.taskNameSingular);
        if (com.ms.engage.Cache.AppManager.isMangoTODO)
            actions.add(context.getString(R.string.add_a_todo));
        if (com.ms.engage.Cache.AppManager.isMangoMediaGallery)
            actions.add(context.getString(R.string.add_to_media_lib));
        if (com.ms.engage.Cache.AppManager.isMangoMessages)
            actions.add(context.getString(R.string.start_chat));
        String own = null;
        if ("To-Dos".equalsIgnoreCase(landingPageName))
            own = context.getString(R.string.add_a_todo);
        else if ("Notes".equalsIgnoreCase(landingPageName))
            own = context.getString(R.string.create_a_note);
        else if ("Wikis".equalsIgnoreCase(landingPageName))
            own = context.getString(R.string.create_a_wiki);
        else if ("Posts".equalsIgnoreCase(landingPageName))
            own = context.getString(R.string.str_write_a_post);
        else if ("Media Gallery".equalsIgnoreCase(landingPageName))
            own = context.getString(R.string.add_to_media_lib);
        else if ("MangoTasks".equalsIgnoreCase(landingPageName))
            own = context.getString(R.string.str_create_a) + " " + com.ms.engage.Cache.TaskCache.taskNameSingular;
        else if ("Ideas".equalsIgnoreCase(landingPageName))
            own = context.getString(R.string.post_an_idea);
        else if ("Calendar".equalsIgnoreCase(landingPageName))
            own = context.getString(R.string.str_plan_an_event);
        // The landing page's own action is moved to the front, and it is placed there even when
        // its app is not enabled.
        if (own != null) {
            actions.remove(own);
            actions.add(0, own);
        }
        // Removing the chat action happens last, so it applies even when chat was the first entry.
        if (forFilter)
            actions.remove(context.getString(R.string.start_chat));
        return actions.toArray(new String[0]);
    }

    public static String[] getAppsRelatedShareActions(Context context) {
        return getAppsRelatedShareActions(context, "", false);
    }

    /** Ways to send an imported document. */
    public static String[] getSendDocActions(Context context) {
        return new String[]{context.getString(R.string.send_direct_messages), context.getString(R.string.start_chat)};
    }

    public static String getDirectMessageName(Context context) {
        return context.getString(R.string.send_direct_messages);
    }

    /** The line added after shared links: "Sent from <app>". */
    public static String getAppSmsBodyName(Context context) {
        return context.getString(R.string.str_sent_from, getApplicationName(context));
    }

    public static void sendSMS(String number, Activity activity, String body) {
        // A null number opens the composer with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", body);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "sendSMS: " + e.getMessage());
        }
    }

    public static void call(String number, Context context) {
        try {
            // ACTION_DIAL only opens the dialer; no call starts without the user.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (Exception e) {
            Log.e(TAG, "call: " + e.getMessage());
        }
    }

    public static void launchEmailComposer(Context context, String body) {
        // "mailto:" with no address leaves the recipient for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "launchEmailComposer: " + e.getMessage());
        }
    }

    static void sendSupportMail(Context context, String subject, String body) {
        // The support address comes from a string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.str_support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "sendSupportMail: " + e.getMessage());
        }
    }

    /** A feedback mail to support, with user, domain, role and device details. */
    public static void sendFeedback(Context context, String email, String domain, String role, String channel) {
        // The details follow two line breaks, leaving room at the top for the user's own text.
        String body = "\n\n--\nUser: " + email + "\nDomain: " + domain + "\nRole: " + role + "\nChannel: " + channel
                + "\nApp: " + getApplicationName(context) + " " + getAppVersion(context)
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        sendSupportMail(context, getApplicationName(context) + " feedback", body);
    }

    /** A help request to support from the sign-up screens. */
    public static void sendContactUs(Context context, String email, String name, String phone, String domain, String subject) {
        // The sign-up details follow two line breaks, so the user can type above them.
        String body = "\n\n--\nEmail: " + email + "\nName: " + name + "\nPhone: " + phone + "\nDomain: " + domain
                + "\nApp: " + getApplicationName(context) + " " + getAppVersion(context);
        sendSupportMail(context, subject, body);
    }

    /** Asks before deleting a feed; the confirm button carries the feed as its tag. */
    public static Dialog showDeleteFeedDialog(Feed feed, Activity activity, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 16);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(activity);
        message.setText(R.string.str_delete_feed_confirm);
        layout.addView(message);
        android.widget.Button yes = new android.widget.Button(activity);
        // The confirm button gets the sign-out button's id and carries the feed as its tag, so the
        // shared click listener can tell it apart and find the feed.
        yes.setId(R.id.signout_yes_btn_id);
        yes.setText(android.R.string.ok);
        yes.setTag(feed);
        yes.setOnClickListener(listener);
        android.widget.Button no = new android.widget.Button(activity);
        no.setText(android.R.string.cancel);
        // Cancel only dismisses the dialog. Confirm goes to the caller's listener, which must
        // close the dialog itself.
        no.setOnClickListener(v -> dialog.dismiss());
        layout.addView(yes);
        layout.addView(no);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /** Marks the notification read and opens its feed, or its link when it has no feed. */
    public static void handleItemClick(com.ms.engage.Cache.EngageNotification item, Activity activity) {
        if (item == null || activity == null)
            return;
        // The item is marked read before anything opens.
        item.isRead = true;
        Object url = item.extra == null ? null : item.extra.get("url");
        // A feed id wins. The link is used only without one, only when it starts with "http", and
        // only from a BaseActivity.
        if (item.feedID != null && !item.feedID.isEmpty()) {
            try {
                Intent intent = new Intent(activity, Class.forName("com.ms.engage.ui.FeedDetailsView"));
                intent.putExtra("feedId", item.feedID);
                activity.startActivity(intent);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "handleItemClick: " + e.getMessage());
            }
        } else if (url != null && url.toString().startsWith("http") && activity instanceof BaseActivity) {
            UiUtility.openWebView(url.toString(), (BaseActivity) activity);
        }
    }

    /** Credentials of the translation service, as the server handed them out. */
    public static com.amazonaws.auth.AWSCredentials getTranslationInfo(Context context) {
        SharedPreferences p = prefs(context);
        // Both keys default to "" when never stored.
        return new BasicAWSCredentials(p.getString("aws_access_key", ""), p.getString("aws_secret_key", ""));
    }

    public static com.amazonaws.auth.AWSCredentials getTranslateCredentials(Context context) {
        return getTranslationInfo(context);
    }

    // ---------------------------------------------------------------- nested types

    /** Playback states of every video in a row, kept as one PlaybackInfo. */
    public static class ExtraPlaybackInfo extends im.ene.toro.media.PlaybackInfo {
        public final SparseArray<im.ene.toro.media.PlaybackInfo> actualInfo;

        public ExtraPlaybackInfo(SparseArray<im.ene.toro.media.PlaybackInfo> actualInfo) {
            // The states are held in an int-keyed SparseArray.
            this.actualInfo = actualInfo;
        }
    }

    /** Draws the spanned text inside a bordered box of the given padding and text colour. */
    public static class BorderSpan extends ReplacementSpan {
        final Drawable border;
        final int padding;
        final int color;

        public BorderSpan(Drawable border, int padding, int color) {
            this.border = border;
            this.padding = padding;
            this.color = color;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The span's width is the measured text plus the padding on both sides.
            return Math.round(paint.measureText(text, start, end)) + 2 * padding;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The border fills the whole line height, from top to bottom.
            int width = getSize(paint, text, start, end, null);
            if (border != null) {
                border.setBounds((int) x, top, (int) x + width, bottom);
                border.draw(canvas);
            }
            // The paint's colour is restored after drawing, so the text following the span keeps
            // its own colour.
            int old = paint.getColor();
            paint.setColor(color);
            canvas.drawText(text, start, end, x + padding, y, paint);
            paint.setColor(old);
        }
    }
}
