/*
 * When run, shows a long MAToast with the given text, using the context held in
 * EngageApp.baseAppIntsance.
 */
package com.ms.engage.communication;

import android.widget.Toast;

import com.ms.engage.EngageApp;
import com.ms.engage.widget.MAToast;

public final class ToastStringRunnable implements Runnable
{
	public final String message;
	public ToastStringRunnable(String message)
	{
		this.message = message;
	}
	
	@Override
	public final void run() 
	{
		MAToast.makeText(EngageApp.baseAppIntsance.get(), message, Toast.LENGTH_LONG);
	}

}
