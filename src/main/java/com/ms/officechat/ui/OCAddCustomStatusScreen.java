/*
 * Adapts the shared custom-status screen to this app. It routes HTTP responses to
 * OCCache.responseHandler, starts OCService, sends login, logout and login-screen navigation to
 * the OC helpers and LoginScreen, and colours the status bar. Lifecycle overrides mostly log
 * around the superclass call. onCreate stores this activity in the inherited _instance soft
 * reference after super.onCreate, and both the status bar colour and the logout request read it.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.AddCustomStatusScreen;
import com.ms.engage.ui.BaseActivity;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.SoftReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class OCAddCustomStatusScreen extends AddCustomStatusScreen
{
	/**
	 * Log tag shared by every override here.
	 */
	private String tag = "OCAddCustomStatusScreen"; 
	@Override
	protected IHttpTransactionListener getIHttpTransactionListener()
	{
		return OCCache.responseHandler;
	}
	
	@Override
	public void onClick(View v) 
	{
		Log.d(tag, "onClick() BEGIN");
		super.onClick(v);		
		Log.d(tag, "onClick() BEGIN");
	}	

	@Override
	protected void onResume() 
	{
		Log.d(tag, "onResume() BEGIN");
		super.onResume();				
		Log.d(tag, "onResume() BEGIN");
	}

	@Override
	protected void onStart() 
	{
		Log.d(tag, "onStart() BEGIN");
		super.onStart();		
		Log.d(tag, "onStart() BEGIN");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d(tag, "onCreate() BEGIN");
		super.onCreate(savedInstanceState);	
		// Replaces the inherited reference with this screen, so later reads of _instance point
		// here.
		_instance  = new SoftReference<Activity>(this);
		// Casts the reference back to AppCompatActivity; it was set on the previous line, so it is
		// not yet cleared.
		OCUtility.setStatusBarColor((AppCompatActivity)_instance.get());
		Log.d(tag, "onCreate() END");
	}

	@Override
	protected void onDestroy() 
	{
		Log.d(tag, "onDestroy() BEGIN");
		super.onDestroy();
		Log.d(tag, "onDestroy() BEGIN");
	}

	@Override
	protected void onStop() 
	{
		Log.d(tag, "onStop() BEGIN");
		super.onStop();
		Log.d(tag, "onStop() BEGIN");
	}

	@Override
	public void startService() 
	{	    
		Log.d(tag, "startService() - BEGIN");
		try
		{
			// Context.startService with an intent, not a recursive call; any Throwable is printed
			// and the screen carries on.
			Intent mIntentService = new Intent(getApplicationContext(),OCService.class);
	        startService(mIntentService);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		Log.d(tag, "startService() - END");
	}
	
	@Override
	public void onServiceStartCompleted()
	{
		Log.d(tag, "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		Log.d(tag, "onServiceStartCompleted() : END ");
	}

	@Override
	public void showLoginScreenUI() 
	{
		// The flag is set before the shared helper navigates away via the base instance.
		isActivityPerformed = true;
		Log.d(tag,"showLoginScreenUI() : BEGIN");
		OCUtility.showLoginScreen(tag, baseIntsance);
		Log.d(tag,"showLoginScreenUI() : END");
	}
	
	@Override
	protected void showLoginScreen(int anim) 
	{
		Log.d(tag, "showLoginScreen() BEGIN");
		Intent intent = new Intent(getApplicationContext(),LoginScreen.class);
		// The caller's value is applied as the intent flags as given.
		intent.setFlags(anim);
		startActivity(intent);
		Log.d(tag, "showLoginScreen() END");
	}

	@Override
	protected void login() 
	{
		Log.d(tag, "login() : BEGIN ");
		// The shared base instance must be both a cache listener and a FragmentActivity for these
		// casts.
		OCUtility.login(getApplicationContext(), (ICacheModifiedListener) baseIntsance.get(), (FragmentActivity)baseIntsance.get());
		Log.d(tag, "login() : END ");
	}

	@Override
	public void sendLogoutRequest() 
	{
		// Uses _instance as the context, so it must run after onCreate has set it.
		OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
	}
	
}
