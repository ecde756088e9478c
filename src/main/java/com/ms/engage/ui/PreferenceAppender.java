package com.ms.engage.ui;

import android.content.SharedPreferences;

public final class PreferenceAppender {
    /**
     * Appends the stored boolean, or defaultValue when the key is absent, to sb. It changes sb and returns
     * the whole buffer.
     */
    public static String appendPreference(SharedPreferences sharedPreferences, String key, boolean defaultValue, StringBuilder sb) {
        sb.append(sharedPreferences.getBoolean(key, defaultValue));
        return sb.toString();
    }
}
