/*
 * A singleton ServiceUtility subclass that loads credentials through OCUtility.loadCredentials and
 * wraps the inherited run() in debug log lines.
 */
package com.ms.officechat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.utils.ServiceUtility;

public class OCServiceUtility extends ServiceUtility{
	public static final String TAG = "OCServiceUtility";
	
	/**
	 * Returns the inherited _instance, creating an OCServiceUtility only while it is null.
	 */
	public static ServiceUtility getInstance() {
		if(_instance == null)
			_instance = new OCServiceUtility();
		
		return _instance;
	}
	
	@Override
	protected void loadCredentials(SharedPreferences settings,Context context) {
		
		Log.d(TAG, "OCServiceUtility() : BEGIN");
		OCUtility.loadCredentials(settings, context);
		Log.d(TAG, "OCServiceUtility() : END");
	}
	
	@Override
	public void run() {
		Log.d(TAG, "run() : BEGIN");
		super.run();
		Log.d(TAG, "run() : END");
	}
}
