/*
 * Sends Google Analytics screen views, events and non-fatal exceptions through the app tracker,
 * and Facebook events through the logger of the current BaseActivity. Each Google method reaches
 * the EngageApp tracker and the settings through the running PushService. It does nothing while
 * PushService is null or can_send_google_event is false, and that flag defaults to true. Facebook
 * events stay off unless can_send_fb_event is true, since that flag defaults to false. The
 * ForSignUp variants pass a web URL to getTracker where the others pass null.
 */
package com.ms.engage.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;

public class AnalyticsUtility {

	/**
	 * Writes e.toString() and then one stack frame per line, each followed by a newline, and
	 * returns an empty buffer for null. Example: an exception with two frames gives three lines.
	 */
	private static StringBuffer stackTraceToString(Throwable e) {
		StringBuffer result = new StringBuffer();

		if(e != null){
			result.append(e.toString());
			result.append("\n");

			StackTraceElement[] trace = e.getStackTrace();
			if(trace != null){
				for(int i = 0; i< trace.length ; i++){
					result.append(trace[i].toString());
					result.append("\n");
				}
			}
		}		
		return result;
	}

	/**
	 * Common parameters for every Facebook event: server domain, user email and app version, all
	 * read through Utility.
	 */
	public static Bundle getDefaultFBParams(Context context){
		Bundle params = new Bundle();
		params.putString("domain", Utility.getServerUrl(context));
		params.putString("email_id", Utility.getUserEmailID(context));
		params.putString("app_version", Utility.getAppVersion(context));
		return params;
	}

	public static void sendEventOnScreen(String screenName, String category, String action, String label) {
		if(PushService.getPushService() != null && PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true)) {
			Application application = PushService.getPushService().getApplication();
			EngageApp engageApp = (EngageApp)application;
			Tracker googleTracker = engageApp.getTracker(EngageApp.TrackerName.APP_TRACKER, null);
			// The screen name is set on the tracker before sending, so the event hit carries it.
			// No hit is sent when getTracker returns null.
			if(googleTracker != null)
			{
				googleTracker.setScreenName(screenName);
				googleTracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(action)
						.setLabel(label)
						.build());
			}
		}
	}
	public static void sendEventOnScreenForSignUp(String screenName, String category, String action, String label, String webUrl) {
		if(PushService.getPushService() != null && PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true)) {
			Application application = PushService.getPushService().getApplication();
			EngageApp engageApp = (EngageApp)application;
			Tracker googleTracker = engageApp.getTracker(EngageApp.TrackerName.APP_TRACKER, webUrl);
			googleTracker.setScreenName(screenName);
			googleTracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.build());
		}
	}
	/**
	 * Reads its switch from SettingPreferencesUtility, not from the PushService preferences, so it
	 * does not depend on PushService. event must not be null, because equals is called on it.
	 */
	public static void sendFBEvent(String event, Context context) {
		SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get(context);
		boolean canSend = preferences.getBoolean("can_send_fb_event", false);
		if(canSend){
			Bundle params = getDefaultFBParams(context);
			// Only the registration event gets the extra fb_registration_method parameter, fixed
			// to Email.
			if(event.equals("fb_mobile_complete_registration")){
				params.putString("fb_registration_method", "Email");
			}
			Log.d("AnalyticsUtility", "sending FB Event::" + event);
			BaseActivity activity = BaseActivity.baseIntsance.get();
			activity.getLogger(context).logEvent(event, params);
		}
	}
	
	public static void sendScreenName(String screenName) {
		// A null screenName sends nothing here, unlike the event methods. AppViewBuilder produces
		// a screen-view hit.
		if(PushService.getPushService() != null && screenName != null && PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true)) {			
			Application application = PushService.getPushService().getApplication();
			EngageApp engageApp = (EngageApp)application;
			Tracker googleTracker = engageApp.getTracker(EngageApp.TrackerName.APP_TRACKER, null);
			if(googleTracker != null)
			{
				googleTracker.setScreenName(screenName);
				googleTracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}
	}
	public static void sendScreenNameForSignUp(String screenName, String webUrl) {
		if(PushService.getPushService() != null && PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true)) {
			Application application = PushService.getPushService().getApplication();
			EngageApp engageApp = (EngageApp)application;
			Tracker googleTracker = engageApp.getTracker(EngageApp.TrackerName.APP_TRACKER, webUrl);
			googleTracker.setScreenName(screenName);
			googleTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	/**
	 * Reports the throwable as a non-fatal exception, with the full text from stackTraceToString
	 * as its description.
	 */
	public static void sendGAException(Throwable e) {
		if(PushService.getPushService() != null &&  PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true)) {
			Application application = PushService.getPushService().getApplication();
			EngageApp engageApp = (EngageApp)application;
			Tracker googleTracker = engageApp.getTracker(EngageApp.TrackerName.APP_TRACKER, null);
			googleTracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(stackTraceToString(e).toString())
					.setFatal(false)
					.build()
					);
		}
	}
	public static void sendGAExceptionForSignUp(Throwable e, String webUrl) {
		// Unlike the other Google methods, this one reads can_send_google_event through
		// SettingPreferencesUtility, with the PushService as the Context, instead of opening
		// Constants.SETTINGS_SHARED_PREF_NAME directly.
		if(PushService.getPushService() != null &&  SettingPreferencesUtility.INSTANCE.get(PushService.getPushService()).getBoolean("can_send_google_event", true)) {
			Application application = PushService.getPushService().getApplication();
			EngageApp engageApp = (EngageApp)application;
			Tracker googleTracker = engageApp.getTracker(EngageApp.TrackerName.APP_TRACKER, webUrl);
			googleTracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(stackTraceToString(e).toString())
					.setFatal(false)
					.build()
					);
		}
	}

}
