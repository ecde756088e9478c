package com.ms.engage.ui;

import android.content.SharedPreferences;

public final class PreferenceAppender {
    /**
     * Appends the stored boolean, or z when the key is absent, to sb. It changes sb and returns
     * the whole buffer.
     */
    public static String appendPreference(SharedPreferences sharedPreferences, String str, boolean z, StringBuilder sb) {
        sb.append(sharedPreferences.getBoolean(str, z));
        return sb.toString();
    }
}
