package com.ms.engage.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences manager for app settings.
 *
 * ## Usage:
 * ```kotlin
 * SettingPreferencesUtility.create(this)
 *
 * // Access:
 * val prefs = SettingPreferencesUtility.get(context).edit()
 * ```
 */
object SettingPreferencesUtility {
    var sharedPreferences: SharedPreferences? = null


    /**
     * Initializes the settings SharedPreferences.
     */
    fun create(context: Context) {
        sharedPreferences =
            context.getSharedPreferences(
                Constants.SETTINGS_SHARED_PREF_NAME,
                Context.MODE_PRIVATE
            )
    }

    /**
     * The first call creates the preferences itself, so create() is optional. The first context
     * passed is used, and later ones are ignored.
     */
    fun get(context: Context): SharedPreferences = sharedPreferences ?: run {
          create(context)
          sharedPreferences!!
      }
}
