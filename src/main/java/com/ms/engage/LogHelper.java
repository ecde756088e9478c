/*
 * Logs a message with a boolean appended at debug level, so "done: " and true give "done: true".
 */
package com.ms.engage;

import android.util.Log;

public final class LogHelper {

    public static void logMessage(String message,boolean result, String tag){
        Log.d(tag,message+result);
    }
}
