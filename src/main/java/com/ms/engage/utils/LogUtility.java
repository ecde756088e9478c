package com.ms.engage.utils;

import android.util.Log;

/**
 * Logging that can be switched off as a whole.
 */
public class LogUtility {

	public static boolean isLogEnabled = true;

	public static void log(String tag, String msg) {
		if (isLogEnabled)
			Log.d(tag, "" + msg);
	}

	public static void v(String tag, String msg) {
		if (isLogEnabled)
			Log.v(tag, "" + msg);
	}
}
