/*
 * An Android activity that adapts the shared important-message list to this app. It supplies the
 * attachment preview screen, the app-wide HTTP response handler, and the login, logout,
 * login-screen and service steps. It logs start and end lines around the click, lifecycle and
 * service-start callbacks, and otherwise defers to the base class. The attachment intent and the
 * logout request take their Context from the inherited _instance, which this class does not
 * assign.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ImportantMessageListScreen;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class OCImportantMessageListActivity extends ImportantMessageListScreen {

	protected Intent attachmentPreviewIntent() {
		// Builds the attachment preview intent using the activity held in the inherited _instance
		// as Context.
		return new Intent((Context) _instance.get(), OCAttachmentPreviewActivity.class);
	}

	@Override
	protected IHttpTransactionListener getIHttpTransactionListener(){
		// Returns the static OCCache handler, so responses are handled app-wide.
		return OCCache.responseHandler;
	}
	
	@Override
	protected void login() {
		Log.d("OCImportantMessageListActivity", "login() : BEGIN ");
		// Casts the activity held in BaseActivity.baseIntsance to both interfaces; a wrong type
		// throws ClassCastException and a cleared reference passes null.
		OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
				(FragmentActivity) BaseActivity.baseIntsance.get());
		Log.d("OCImportantMessageListActivity", "login() : END ");
	}
	
	@Override
	public void onClick(View v) {
		Log.d("OCImportantMessageListActivity", "onClick() - START ");
		super.onClick(v);
		Log.d("OCImportantMessageListActivity", "onClick() - END ");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar colour is applied only after super.onCreate has run.
		OCUtility.setStatusBarColor(this);
		Log.d("OCImportantMessageListActivity", "onCreate() - START ");
		Log.d("OCImportantMessageListActivity", "onCreate() - END ");
	}
	
	@Override
	protected void onDestroy() {
		Log.d("OCImportantMessageListActivity", "onDestroy() - START ");
		super.onDestroy();
		Log.d("OCImportantMessageListActivity", "onDestroy() - END ");
	}
	
	@Override
	protected void onPause() {
		Log.d("OCImportantMessageListActivity", "onPause() - START ");
		super.onPause();
		Log.d("OCImportantMessageListActivity", "onPause() - END ");
	}
	
	@Override
	protected void onResume() {
		Log.d("OCImportantMessageListActivity", "onResume() - START ");
		super.onResume();
		Log.d("OCImportantMessageListActivity", "onResume() - END ");
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d("OCImportantMessageListActivity", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		Log.d("OCImportantMessageListActivity", "onServiceStartCompleted() : END ");
	}

	@Override
	protected void onStart() {
		Log.d("OCImportantMessageListActivity", "onStart() - START ");
		super.onStart();
		Log.d("OCImportantMessageListActivity", "onStart() - END ");
	}
	
	@Override
	protected void onStop() {
		Log.d("OCImportantMessageListActivity", "onPause() - START ");
		super.onStop();
		Log.d("OCImportantMessageListActivity", "onPause() - END ");
	}
	
	@Override
	public void sendLogoutRequest(){
		// Sends logout with null as the first argument and the activity from _instance as Context.
		OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
	}

	@Override
	protected void showLoginScreen(int resultCode){
		Log.d("OCImportantMessageListActivity", "showLoginScreen() BEGIN");
		Intent loginIntent = new Intent(getApplicationContext(),LoginScreen.class);
		// The int parameter replaces the intent's flags, so it must hold Intent flag bits.
		loginIntent.setFlags(resultCode);
		startActivity(loginIntent);
		Log.d("OCImportantMessageListActivity", "showLoginScreen() END");
	}

	@Override
	public void showLoginScreenUI(){
		// Marks that a transition was triggered before OCUtility receives this screen's tag and
		// the shared baseIntsance reference.
		isActivityPerformed = true;
		Log.d("OCImportantMessageListActivity", "showLoginScreenUI() : BEGIN");
		OCUtility.showLoginScreen("OCImportantMessageListActivity",BaseActivity.baseIntsance);
		Log.d("OCImportantMessageListActivity", "showLoginScreenUI() : END");
	}

	@Override
	public   void startService(){
		Log.d("OCImportantMessageListActivity", "startService() - BEGIN");
		try {
			Intent serviceIntent = new Intent(getApplicationContext(), OCService.class);
			// Calls the inherited startService(Intent) overload, so there is no recursion; any
			// Throwable is printed and swallowed so the screen stays up.
			startService(serviceIntent);
		}catch (Throwable th){
			th.printStackTrace();
		}
		Log.d("OCImportantMessageListActivity", "startService() - END");
	}
}
