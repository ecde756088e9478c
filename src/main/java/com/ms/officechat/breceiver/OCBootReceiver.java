/*
 * Adapts the inherited boot handling: the service intent it supplies starts OCService, and
 * setAlarm only logs, scheduling nothing.
 */
package com.ms.officechat.breceiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ms.engage.breceiver.BootReceiver;
import com.ms.officechat.service.OCService;

public class OCBootReceiver extends BootReceiver {

	@Override
	protected void setAlarm(Context context){
		Log.d("BootReceiver", "getServiceIntent() - OCBootReceiver -- set notification alarm");

	}
	
	/**
	 * The base receiver gets its service from this hook, so OCService is what runs.
	 */
	@Override
	protected Intent getServiceIntent(Context context) {
		Log.d("BootReceiver", "getServiceIntent() - OCBootReceiver -- oc service");
		return new Intent(context, OCService.class);
		
	}

}
