/*
 * Wraps one private preferences file as a process-wide singleton. initializeInstance (or
 * getInstance(Context)) has to run before the no-argument getInstance. The setValue overloads
 * write single keys. restoreSetting copies the saved unread counters back into the static fields
 * of Cache and MAConversationCache.
 */
package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;

/**
 * The user's configuration settings and the last known unread counts, kept in their own
 * preferences file so they survive a restart.
 */
public class ConfigurationPreferencesManager {
	public static final String PREF_NAME = "configuration_preferences";

	private static ConfigurationPreferencesManager instance;
	private final SharedPreferences prefs;

	private ConfigurationPreferencesManager(Context context) {
		// The application context is used so the singleton does not keep a screen alive.
		prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void initializeInstance(Context context) {
		// A null context leaves the instance unset, and later calls keep the first instance.
		if (instance == null && context != null)
			instance = new ConfigurationPreferencesManager(context);
	}

	/**
	 * Only after initializeInstance; throws otherwise.
	 */
	public static synchronized ConfigurationPreferencesManager getInstance() {
		if (instance == null)
			throw new IllegalStateException(ConfigurationPreferencesManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		return instance;
	}

	/**
	 * With a null context and no earlier initialization, this returns null instead of throwing.
	 */
	public static synchronized ConfigurationPreferencesManager getInstance(Context context) {
		initializeInstance(context);
		return instance;
	}

	public void setValue(String key, int value) {
		// apply writes to disk in the background; later reads through these preferences see the
		// new value at once.
		prefs.edit().putInt(key, value).apply();
	}

	public void setValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void setValue(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/**
	 * Puts the saved unread counts back into the caches.
	 */
	public void restoreSetting() {
		// Each key falls back to the field's current value, so a count never saved leaves the
		// cache as it is.
		Cache.feedUnreadCount = prefs.getInt("unread_feeds_count", Cache.feedUnreadCount);
		Cache.primaryUnreadFeedCount = prefs.getInt("primary_unread_count", Cache.primaryUnreadFeedCount);
		Cache.secondaryUnreadFeedCount = prefs.getInt("secondary_unread_count", Cache.secondaryUnreadFeedCount);
		Cache.mentionFeedCount = prefs.getInt("mention_count", Cache.mentionFeedCount);
		Cache.allUnreadNotifyCount = prefs.getInt("unread_notification_count", Cache.allUnreadNotifyCount);
		Cache.dirMsgFeedCount = prefs.getInt("dirMsgFeedCount", Cache.dirMsgFeedCount);
		MAConversationCache.convUnreadCount = prefs.getInt("convUnreadCount", MAConversationCache.convUnreadCount);
	}
}
