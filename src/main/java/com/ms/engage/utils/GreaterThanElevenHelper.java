package com.ms.engage.utils;

import android.app.Activity;

/**
 * Calls that need API 11 or later.
 */
public class GreaterThanElevenHelper {

	public static void invalidateOptionsMenu(Object activity) {
		if (activity instanceof Activity)
			((Activity) activity).invalidateOptionsMenu();
	}
}
