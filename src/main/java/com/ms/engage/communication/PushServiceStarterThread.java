/*
 * Starts PushService with the given context on a separate thread, and prints any Throwable it
 * raises. The MAFirebaseService argument is not stored.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.content.Intent;

class PushServiceStarterThread extends Thread 
{
	final Context context;
	PushServiceStarterThread(MAFirebaseService maFirebaseService, Context context)
	{
		this.context = context;
	}
	@Override
	public void run() 
	{
		try
		{
			context.startService(new Intent(context, PushService.class));
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
	}
}
