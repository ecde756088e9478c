package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;

/**
 * Fired by the notification polling alarm (TimeUtility.setAlarmForNotificationPolling): while a
 * user is signed in it asks the server for the notification flags.
 */
public class MangoAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MangoAlarmReceiver", "onReceive()");
		if (context == null)
			return;
		SharedPreferences prefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		if (!prefs.getBoolean("last_logged_in", true))
			RequestUtility.sendNotificationsFlagsRequest(null);
	}
}
