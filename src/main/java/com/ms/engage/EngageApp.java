/*
 * Sets up process-wide services when the app starts: Firebase and Crashlytics, a lifecycle
 * observer, the Fresco image pipeline over OkHttp with a cookie interceptor, and emoji support. It
 * also runs one-time preference migrations and builds the user agent used for ExoPlayer HTTP
 * sources. It keeps a soft reference to itself in baseAppIntsance, which getTracker,
 * registerUncaughtExceptionHandler and onConfigurationChanged read back, so those calls need
 * onCreate to have run. Analytics trackers are created lazily and cached per TrackerName in the
 * static mTrackers map.
 */
package com.ms.engage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AppLifecycleObserver;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EngageApp extends Application {

    /**
     * App type codes; getAppType reads the current one from the "domain_app_type" preference.
     */
    public static final int SUITE = 0;

    public static final int TASKS = 1;

    public static final int TALK = 2;

    public static final int DOCUMENT = 3;

    public static final int PROJECTS = 4;

    public static final int ENTERPRISE = 5;

    public static final int OFFICE_CHAT = 6;

    public static final int INTRANET_APP = 7;

    public static final int COLLABORATION_APP = 8;

    public static final int ALL_IN_ONE_APP = 9;

    public static final int FULL_APP = 10;

    /**
     * Last value read by getAppType; it starts as ALL_IN_ONE_APP.
     */
    protected static int appType = ALL_IN_ONE_APP;

    public static String appId = "MangoMobile";

    public static int hasFingerPrintHardwareSupport = -1;

    /**
     * Set in onCreate. registerUncaughtExceptionHandler checks it for null, but the other readers
     * here do not.
     */
    public static SoftReference<EngageApp> baseAppIntsance;

    public static boolean supportHyperRealTimeIndicator = true;

    public static boolean supportTypingIndicator = true;

    /**
     * Holds the installed handler so that registerUncaughtExceptionHandler installs only once.
     */
    public static Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    protected String userAgent;

    /**
     * When true, Crashlytics collection is turned on in onCreate whatever the build tag is.
     */
    public boolean enableFirebase = true;

    public synchronized Tracker getTracker(TrackerName trackerId, String objectID) {
        // Returns null without creating a tracker while the "last_logged_in" preference is true,
        // which is also its default when the preference is unset.
        if(PulsePreferencesUtility.INSTANCE.get((Context) baseAppIntsance.get()).getBoolean("last_logged_in", true)) return null;

        // Each TrackerName gets one Tracker, made on first request and reused afterwards; because
        // the method is synchronized, two threads cannot both create it.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Log.d("EngageApp", "analytics: trackerId: "+analytics+" : "+trackerId);
            Log.d("EngageApp", "Engage.url: "+Engage.url);
            Tracker t;
            // The app tracker uses the production property id only when Engage.url matches the
            // production host, ignoring case, and the QA id otherwise; the other two trackers come
            // from XML configs.
            if(trackerId == TrackerName.APP_TRACKER)
                t = analytics.newTracker(Engage.url.equalsIgnoreCase("prod-server.example") ? PROPERTY_ID_PROD : PROPERTY_ID_QA);
            else if(trackerId == TrackerName.GLOBAL_TRACKER)
                t = analytics.newTracker(R.xml.global_tracker);
            else
                t = analytics.newTracker(R.xml.ecommerce_tracker);

            mTrackers.put(trackerId, t);

        }
        return (Tracker) mTrackers.get(trackerId);
    }

    /**
     * Wraps the existing default handler in an analytics ExceptionReporter, so crashes are
     * reported and then passed on. Does nothing once a handler is installed or before onCreate.
     * Any exception during setup is swallowed and the field stays null, so a later call retries.
     */
    public static void registerUncaughtExceptionHandler(){
        if(uncaughtExceptionHandler == null) {
            if(baseAppIntsance != null && baseAppIntsance.get() != null) {
                try{
                    uncaughtExceptionHandler = new ExceptionReporter(
                            baseAppIntsance.get().getTracker(EngageApp.TrackerName.APP_TRACKER,null),
                            Thread.getDefaultUncaughtExceptionHandler(),
                            baseAppIntsance.get().getApplicationContext());

                    Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
                }catch (Exception e){}
            }
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app's chosen locale after a configuration change; failures are ignored.
        try{
            Utility.setApplicationLocale((Context) baseAppIntsance.get());
        }catch (Exception ignored){ }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("EngageApp", "onCreate() : BEGIN");
        Log.d("EngageApp", "onCreate() : appType " + appType);
        // Must come first, because the calls below read the context back through this reference.
        baseAppIntsance = new SoftReference(this);

        String tag = Utility.getTag((Context) baseAppIntsance.get(),"","prod");

        FirebaseApp.initializeApp(this);
        Log.d("EngageApp", "onCreate() : tag::" + tag + "::" + enableFirebase);

        // Collection is set to enableFirebase when the tag is "prod" or enableFirebase is true.
        // With a "prod" tag and enableFirebase false, collection is switched off; with any other
        // tag and enableFirebase false, the Firebase instances are cleared.
        if ((tag != null && tag.length() > 0 && tag.equals("prod")) || enableFirebase) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enableFirebase);
        } else {
            FirebaseApp.clearInstancesForTest();
        }

        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver((Context) baseAppIntsance.get());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Fresco image requests to the app's own server carry the current session cookie, read
        // per request by AddCookiesInterceptor.
        builder.addInterceptor(new AddCookiesInterceptor());



        // Downsampling and network resize/rotate let Fresco decode images near display size, and
        // progressive JPEGs render while they load.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(getApplicationContext(), builder.build())
                .setDownsampleEnabled(true)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .build();

        // Skips initialization if Fresco has already been set up in this process.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getApplicationContext(), config);
        }

        //Init EmojiManager.
        EmojiManager.install(new GoogleEmojiProvider());

        SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(this);
        // reset notification prefs once
        if (Utility.isServerVersion13_2(getApplicationContext()) && prefs.getBoolean("reset_sound_pref", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("notify_in_app_toaster", true);
            editor.putBoolean("notify_vibrate", false);
            editor.putBoolean("notify_play_sound", false);
            editor.putBoolean("reset_sound_pref", false);
            editor.apply();

        }



        // Converts the old media_gallery_filters string into the JSON MediaFilter format by
        // mapping each digit present to a media type code, so "0,3" gives
        // {"media_types":["4","2,8"]}. The old value is cleared only if the new one committed, so
        // a failed write is retried on the next launch.
        if(Utility.getAppVersionCode(getApplicationContext()) >= 147 && Utility.isServerVersion14_4(getApplicationContext())){
            String selectedFilters = prefs.getString("media_gallery_filters","");
            if(!selectedFilters.isEmpty()){
                ArrayList<String> selectedList = new ArrayList<>();
                if(selectedFilters.contains("0")){
                    selectedList.add("4");
                }
                if(selectedFilters.contains("1")){
                    selectedList.add("6");
                }
                if(selectedFilters.contains("2")){
                    selectedList.add("5");
                }
                if(selectedFilters.contains("3")){
                    selectedList.add("2,8");
                }
                HashMap<String,ArrayList> h = new HashMap<>();
                h.put("media_types",selectedList);
                Gson gson = new Gson();
                String json = gson.toJson(h);
                boolean isSuccess = prefs.edit().putString("MediaFilter",json).commit();
                if(isSuccess){
                    prefs.edit().putString("media_gallery_filters","").commit();
                }
                LogHelper.logMessage("restoreMediaFilter() : isSuccees : ",isSuccess, "EngageApp");
            }
        }

        // Stores the fixed value only when none has been saved yet.
        if (prefs.getString("USED_STR", "").isEmpty())
            prefs.edit().putString("USED_STR", "a60086645f2cbbb1758027cd40f209d0").commit();

        // Built once here and used by buildHttpDataSourceFactory.
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));

        Log.d("EngageApp", "onCreate() : END");

        if(Utility.isAndroidO(getApplicationContext())) Utility.deleteNotificationChannel(getApplicationContext());
    }


    @Override
    protected void attachBaseContext(@NonNull Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex is loaded.
        MultiDex.install(this);
    }

    @NonNull
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Local and asset URIs are handled by DefaultDataSourceFactory itself, and HTTP goes to
        // the cookie-carrying factory below.
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    @NonNull
    public HttpDataSource.Factory buildHttpDataSourceFactory(@NonNull DefaultBandwidthMeter bandwidthMeter) {
        HttpDataSource.BaseFactory factory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
        // Unlike AddCookiesInterceptor, the cookie is read once when the factory is built and is
        // sent to every host, so a later session change needs a new factory.
        factory.getDefaultRequestProperties().set("Cookie", Utility.getCookie() != null ? Utility.getCookie() : "");
        return factory;
    }


    /**
     * Reads the cookie on every request to the app's own host (Engage.completeUrl), so a new session
     * applies at once. Requests to other hosts get no Cookie header. With no cookie an empty
     * Cookie header is still added.
     */
    public class AddCookiesInterceptor implements Interceptor {
        @Override
        @NonNull
        public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // A null or unparsable completeUrl gives no own host, and the request passes through
            // unchanged.
            HttpUrl ownUrl = Engage.completeUrl != null ? HttpUrl.parse(Engage.completeUrl) : null;
            if (ownUrl == null || !request.url().host().equalsIgnoreCase(ownUrl.host())) {
                return chain.proceed(request);
            }
            Request.Builder builder = request.newBuilder();
            builder.addHeader("Cookie", Utility.getCookie() != null ? Utility.getCookie() : "");
            return chain.proceed(builder.build());
        }
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public static HashMap mTrackers = new HashMap();

    /**
     * Prefers the current base activity's context and falls back to PushService. With neither
     * available it returns ALL_IN_ONE_APP and leaves the cached appType untouched.
     */
    public static int getAppType() {
        Context activity = null;
        if(BaseActivity.getBaseInstance() != null) activity = (Context) BaseActivity.getBaseInstance().get();
        if(activity == null)  activity = PushService.getPushService();
        if(activity != null) appType = PulsePreferencesUtility.INSTANCE.get(activity).getInt("domain_app_type", ALL_IN_ONE_APP);
        return activity != null ? appType : ALL_IN_ONE_APP;
    }


    protected String PROPERTY_ID_PROD = "UA-XXXXXXXX-1";
    protected String PROPERTY_ID_QA = "UA-XXXXXXXX-2";

}
