package com.ms.engage.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Follows the whole app going to the foreground and the background (registered on the process
 * lifecycle by EngageApp).
 */
public class AppLifecycleObserver implements DefaultLifecycleObserver {

	private static final String TAG = "AppLifecycleObserver";

	/** Whether some screen of the app is started. */
	public static boolean isAppInForeground = false;

	private final Context context;

	public AppLifecycleObserver(Context context) {
		this.context = context;
	}

	@Override
	public void onStart(@NonNull LifecycleOwner owner) {
		isAppInForeground = true;
		Log.d(TAG, "onStart() : app in foreground");
	}

	@Override
	public void onStop(@NonNull LifecycleOwner owner) {
		isAppInForeground = false;
		Log.d(TAG, "onStop() : app in background");
	}
}
