/*
 * Writes a debug log line made of the header followed by the int value.
 */
package com.ms.engage.communication;

import android.util.Log;

public final class LogUtils 
{
	public static void logMessage(String header, int value, String Tag)
	{
		Log.d(Tag, header+value);
	}
}
