/*
 * Resets Cache.isChatNotificationVisible to false on any broadcast. OCAlarmReceiver passes this
 * receiver along with its unread-count notification.
 */
package com.ms.officechat.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ms.engage.Cache.Cache;

public class NotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Cache.isChatNotificationVisible = false;
	}
}
