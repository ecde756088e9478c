/*
 * Writes debug log lines tagged with the given screen's runtime class name.
 */
package com.ms.officechat.ui;

import android.util.Log;

public final class OCStatusLog {

    public static void logDebug(OCCustomStatusListScreen context, String message) {
        Log.d(context.getClass().getName(), message);
    }
}
