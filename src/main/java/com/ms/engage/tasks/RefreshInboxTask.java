package com.ms.engage.tasks;

import android.content.Context;
import android.util.Log;

import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import java.util.TimerTask;

/**
 * The background job PushService schedules once the app is minimized: it marks the job as run
 * ("isBGJobTriggered", which keeps the socket from reconnecting on network changes until the app
 * comes back) and refreshes the inbox once.
 */
public class RefreshInboxTask extends TimerTask {

	@Override
	public void run() {
		Log.d("RefreshInboxTask", "run() BEGIN");
		Context context = PushService.getPushService();
		if (context == null)
			return;
		PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("isBGJobTriggered", true).commit();
		Utility.refresh(context.getApplicationContext(), null, null, null);
		Log.d("RefreshInboxTask", "run() END");
	}
}
