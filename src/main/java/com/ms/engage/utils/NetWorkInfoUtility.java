package com.ms.engage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state. isNetWorkAvailableNow also remembers whether the active network is Wi-Fi, which
 * isWifiEnable then reports.
 */
public class NetWorkInfoUtility {

	private static boolean isWifi = false;

	public static boolean isNetWorkAvailableNow(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		isWifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
		return connected;
	}

	/** Whether the network seen by the last isNetWorkAvailableNow call was Wi-Fi. */
	public static boolean isWifiEnable() {
		return isWifi;
	}
}
