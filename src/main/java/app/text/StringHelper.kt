/*
 * Static helpers that each fold a few string steps into one call: a shifted, scaled hash, a
 * null-checked length difference, appending a screen's string resource plus a suffix, and logging
 * a map through a builder.
 */
package app.text

import android.util.Log

import com.ms.engage.ui.ShareScreen

import java.util.HashMap

import kotlin.jvm.internal.Intrinsics

object StringHelper {
    @JvmStatic
    fun hashMix(value: String, offset: Int, multiplier: Int): Int {
        // Int arithmetic wraps on overflow; a hash of 10 with offset 2 and multiplier 3 gives 36.
        return (value.hashCode() + offset) * multiplier
    }

    // Throws with the given description when value is null.
    @JvmStatic
    fun lengthDifference(value: String?, description: String, offset: Int): Int {
        Intrinsics.checkExpressionValueIsNotNull(value, description)
        return value!!.length - offset
    }

    @JvmStatic
    fun appendStringResource(screen: ShareScreen, resId: Int, builder: StringBuilder, suffix: String) {
        builder.append(screen.getString(resId))
        builder.append(suffix)
    }

    @JvmStatic
    fun logMap(builder: StringBuilder, map: HashMap<*, *>, tag: String) {
        builder.append(map)
        Log.d(tag, builder.toString())
    }
}
