package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Engage;

/**
 * Restores the signed-in user's credentials for the push service, off the main thread, when the
 * service starts without a screen having done so. Apps swap in their own loading by overriding
 * loadCredentials (see OCServiceUtility).
 */
public class ServiceUtility implements Runnable {

	private static final String TAG = "ServiceUtility";

	protected static ServiceUtility _instance;
	protected Context context;

	protected ServiceUtility() {
	}

	public static ServiceUtility getInstance() {
		if (_instance == null)
			_instance = new ServiceUtility();
		return _instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Thread(this, TAG).start();
	}

	@Override
	public void run() {
		if (context == null)
			return;
		SharedPreferences settings = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		loadCredentials(settings, context);
	}

	/** Reads the session values the requests need back into Engage. */
	protected void loadCredentials(SharedPreferences settings, Context context) {
		Log.d(TAG, "loadCredentials() : BEGIN");
		Engage.domain = settings.getString("domain", "");
		Engage.url = settings.getString("server_url", "");
		Engage.sessionId = settings.getString("session_id", "");
		Engage.felixId = settings.getString("felix_id", "");
		Engage.completeUrl = "https://" + Engage.domain + "." + Engage.url;
		Engage.pushUrl = settings.getString("push_url", "");
		Engage.pushPort = settings.getInt("push_port", 8089);
		Utility.setURLs();
		Log.d(TAG, "loadCredentials() : END");
	}
}
