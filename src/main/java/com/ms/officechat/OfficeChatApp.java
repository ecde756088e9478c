/*
 * Configures the Engage application for this product: onCreate sets the app type and feature flags
 * and stores the type in preferences. getTracker lazily builds one Google Analytics tracker per
 * TrackerName and caches it in the shared mTrackers map.
 */
package com.ms.officechat;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.SoftReference;

public class OfficeChatApp extends EngageApp {
	public static String TAG="OfficeChatApp";

	protected String PROPERTY_ID_PROD = "UA-XXXXXXXX-1";
	protected String PROPERTY_ID_QA = "UA-XXXXXXXX-2";


	/**
	 * MultiDex.install follows super.attachBaseContext so that classes in secondary dex files can
	 * load on platforms without native multidex.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Synchronized so that two callers cannot build separate trackers for the same key.
	 * APP_TRACKER picks the production or QA property. Without a URL, a stored domain setting of 2
	 * (also the default) means production; with a URL, its suffix decides. Other tracker names
	 * load their XML configurations.
	 */
	@Override
	synchronized public Tracker getTracker(TrackerName trackerId, String url) {
		if (!EngageApp.mTrackers.containsKey(trackerId)) {

			if (url == null || url.length() <= 0) url=Engage.url;

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t=null;
			if (trackerId == TrackerName.APP_TRACKER) {
				String TRACKING_ID;

				if (url == null || url.length() == 0) {

					if (getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, MODE_PRIVATE).getInt(Constants.DOMAIN_URL_PREF, 2) == 2) {
						TRACKING_ID = PROPERTY_ID_PROD;
					} else {
						TRACKING_ID = PROPERTY_ID_QA;
					}
				} else {
					TRACKING_ID = url.endsWith("corp-messenger.example") ? PROPERTY_ID_PROD : PROPERTY_ID_QA;
				}
				t = analytics.newTracker(TRACKING_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, t);

		}
		return (Tracker) mTrackers.get(trackerId);
	}

	/**
	 * appType is assigned before super.onCreate, so it is already 6 while the base class's
	 * onCreate runs. commit() writes domain_app_type synchronously.
	 */
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate() : BEGIN");
		appType = 6;
		super.onCreate();

		baseAppIntsance = new SoftReference<>(this);
		appId = "OfficeChat";

		baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE).edit().putInt("domain_app_type", 6).commit();
		supportHyperRealTimeIndicator = true;
		supportTypingIndicator = true;
		Log.d(TAG, "onCreate() : END");
		// Enable vector drawables from resources
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// Deletes the notification channel only when the Android O check passes.
		if(Utility.isAndroidO(getApplicationContext())){
			OCUtility.deleteNotificationChannel(getApplicationContext());
		}
	}
}
