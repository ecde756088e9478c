package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.engage.utils.Constants;

/**
 * Remembers when each kind of refresh request was last sent, so that a screen shown again soon
 * after does not ask the server again.
 */
public class RequestPreferencesManager {
	/** Minimum gap between two requests of one kind. */
	public static final long REQUEST_INTERVAL = 5 * 60 * 1000L;

	private static RequestPreferencesManager instance;
	private final SharedPreferences prefs;

	private RequestPreferencesManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void initializeInstance(Context context) {
		if (instance == null && context != null)
			instance = new RequestPreferencesManager(context);
	}

	public static synchronized RequestPreferencesManager getInstance() {
		if (instance == null)
			throw new IllegalStateException(RequestPreferencesManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		return instance;
	}

	public static synchronized RequestPreferencesManager getInstance(Context context) {
		initializeInstance(context);
		return instance;
	}

	/**
	 * True when no request of this kind went out within REQUEST_INTERVAL; then records now.
	 */
	private synchronized boolean canSend(String key) {
		long now = System.currentTimeMillis();
		long last = prefs.getLong(key, 0L);
		if (now - last < REQUEST_INTERVAL && now >= last)
			return false;
		prefs.edit().putLong(key, now).apply();
		return true;
	}

	public boolean canSendConfigurationReq() {
		return canSend("configuration_req_time");
	}

	public boolean canSendColleaguesPresenceReq() {
		return canSend("colleagues_presence_req_time");
	}

	public boolean canSendMentionFeedReq() {
		return canSend("mention_feed_req_time");
	}

	public boolean canSendPrimaryFeedReq() {
		return canSend("primary_feed_req_time");
	}

	public boolean canSendSecondaryFeedReq() {
		return canSend("secondary_feed_req_time");
	}
}
