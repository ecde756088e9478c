/*
 * When run, shows a long MAToast with the given string resource id, using the context held in
 * EngageApp.baseAppIntsance.
 */
package com.ms.engage.communication;

import android.widget.Toast;

import com.ms.engage.EngageApp;
import com.ms.engage.widget.MAToast;

public final class ToastIntRunnable implements Runnable
{
	public final int messageResId;
	public ToastIntRunnable(int messageResId)
	{
		this.messageResId = messageResId;
	}
	
	@Override
	public final void run() 
	{
		MAToast.makeText(EngageApp.baseAppIntsance.get(), messageResId, Toast.LENGTH_LONG);
	}

}
