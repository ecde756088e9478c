package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.TimeUtility;

/**
 * Starts the push service after the device has booted (with the "deviceReboot" extra) and, when a
 * user is signed in ("last_logged_in" false), sets the notification polling alarm. Subclasses
 * name their own service and alarm.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BootReceiver", "onReceive() " + intent);
		if (context == null)
			return;
		// PushService reads "deviceReboot" and decides from the stored login and presence whether
		// to reconnect or only to load its caches.
		Intent serviceIntent = getServiceIntent(context);
		serviceIntent.putExtra("deviceReboot", true);
		try {
			context.startService(serviceIntent);
		} catch (IllegalStateException e) {
			// background start not allowed; the service starts with the app
			Log.d("BootReceiver", "onReceive() service not started " + e);
		}
		SharedPreferences prefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		if (!prefs.getBoolean("last_logged_in", true))
			setAlarm(context);
	}

	/**
	 * With push notifications off, unread notifications are polled through the alarm.
	 */
	protected void setAlarm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if (!settings.getBoolean("push_notification_pref", true))
			TimeUtility.setAlarmForNotificationPolling(context, System.currentTimeMillis() + 60 * 1000);
	}

	protected Intent getServiceIntent(Context context) {
		return new Intent(context, PushService.class);
	}
}
