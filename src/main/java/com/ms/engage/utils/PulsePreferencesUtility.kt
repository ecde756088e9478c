package com.ms.engage.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences manager for the main (pulse) preferences file, Constants.PULSE_PREF.
 * Same pattern as SettingPreferencesUtility.
 */
object PulsePreferencesUtility {
    var sharedPreferences: SharedPreferences? = null

    /**
     * Initializes the pulse SharedPreferences.
     */
    fun create(context: Context) {
        sharedPreferences =
            context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE)
    }

    /**
     * The first call creates the preferences itself, so create() is optional.
     */
    fun get(context: Context): SharedPreferences = sharedPreferences ?: run {
        create(context)
        sharedPreferences!!
    }
}
