/*
 * Fits the shared conversation-naming screen to this app by overriding its hooks. HTTP responses
 * go to OCCache.responseHandler, the background service is OCService, login and logout go through
 * OCUtility and OCRequestUtility, and the colleague picker, login and compose screens are this
 * app's classes. Most lifecycle overrides only log around the superclass call. activityRef is set
 * only after super.onCreate returns, so any hook that reads it must run after onCreate.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.UiUtility;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.invitecontacts.OCSelectColleaguesScreen;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NameConvScreen extends com.ms.engage.ui.NameConvScreen
{
	/**
	 * Weak reference to this screen, used as the context for intents, the logout request and the
	 * transition animation.
	 */
	private WeakReference activityRef;


	@Override
	protected IHttpTransactionListener getIHttpTransactionListener()
	{
		return OCCache.responseHandler;
	}

	/**
	 * Opens this app's colleague picker instead of the shared one; it relies on activityRef
	 * already being set.
	 */
	protected Intent getSelectColleaguesScreenIntent()
	{
		return new Intent((Context) activityRef.get(), OCSelectColleaguesScreen.class);
	}


	@Override
	protected void login()
	{
		Log.d("NameConvScreen", "login() : BEGIN ");
		// Casts the shared BaseActivity.baseIntsance to both a cache listener and a
		// FragmentActivity, so the current base instance must be both.
		OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),(FragmentActivity)BaseActivity.baseIntsance.get());
		Log.d("NameConvScreen", "login() : END ");
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
	}

	@Override
	protected void onResume() 
	{
		Log.d("NameConvScreen", "onResume() - BEGIN");
		super.onResume();				
		Log.d("NameConvScreen", "onResume() - END");
	}

	/**
	 * Overridden with an empty body, so this screen sends no such event.
	 */
	protected void sendFBInviteEvent() {
		
	}

	@Override
	protected void onStart() 
	{
		Log.d("NameConvScreen", "onStart() - BEGIN");
		super.onStart();		
		Log.d("NameConvScreen", "onStart() - END");	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d("NameConvScreen", "onCreate() BEGIN");
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference(this);
		Log.d("NameConvScreen", "onCreate() END");
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("NameConvScreen","onActivityResult() BEGIN");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() 
	{
		Log.d("NameConvScreen", "onDestroy() - BEGIN");
		super.onDestroy();
		Log.d("NameConvScreen", "onDestroy() - END");
	}

	@Override
	public void startService() 
	{	    
		Log.d("NameConvScreen", "startService() - BEGIN");
		try
		{
			// Calls Context.startService with an intent, not this method again; any Throwable is
			// printed and swallowed, so a failed start only logs.
			Intent mIntentService = new Intent(getApplicationContext(),OCService.class);
	        startService(mIntentService);        
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		Log.d("NameConvScreen", "startService() - END");
	}

	@Override
	public void onServiceStartCompleted()
	{
		Log.d("NameConvScreen", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		Log.d("NameConvScreen", "onServiceStartCompleted() : END ");
	}

	@Override
	public void showLoginScreenUI() 
	{
		// The flag is set before the shared helper navigates away, using the base instance rather
		// than this screen.
		isActivityPerformed = true;
		Log.d("NameConvScreen","showLoginScreenUI() : BEGIN");
		OCUtility.showLoginScreen("NameConvScreen", baseIntsance);
		Log.d("NameConvScreen","showLoginScreenUI() : END");
	}
	
	@Override
	protected void showLoginScreen(int anim) 
	{		
		Log.d("NameConvScreen", "showLoginScreen() BEGIN");
		Intent intent = new Intent(getApplicationContext(),LoginScreen.class);
		// The caller's value is applied as the intent flags as given.
		intent.setFlags(anim);
		startActivity(intent);
		Log.d("NameConvScreen", "showLoginScreen() END");
	}

	@Override
	public void sendLogoutRequest() 
	{
		// Passes null as the first argument and this screen as the context.
		OCRequestUtility.sendOCLogoutRequest(null, (Context) activityRef.get());
	}

	@Override
	public MResponse cacheModified(MTransaction resp) 
	{
		Log.d("NameConvScreen", "cacheModified() : BEGIN");
		MResponse response = super.cacheModified(resp);
		Log.d("NameConvScreen", "cacheModified() : END");
		return response;
	}

	@Override
	protected void showComposeScreen(final String conversationId) 
	{
		// Opens an existing conversation (isNewConversation false) from the info path with
		// renaming hidden, keyed by conv_id.
		final Intent conversationScreen = new Intent((Context) activityRef.get(), ComposeScreen.class);
		conversationScreen.putExtra("isNewConversation",false);
		conversationScreen.putExtra("fromInfo",true);
		conversationScreen.putExtra("conv_id",conversationId);
		conversationScreen.putExtra("show_rename", false);
		isActivityPerformed = true;
		startActivity(conversationScreen);
		// Plays the start transition on this screen before handling the back key, after the
		// compose screen has already been started.
		UiUtility.startActivityTransition((Activity) activityRef.get());
		handleBackKey(true);
	}
	
}
