/*
 * Adapts the shared camera screen to this app by supplying its pieces: the response handler held
 * in OCCache, the attachment preview screen, logout, login and login-screen routing, and the
 * background service. The lifecycle and click overrides only wrap the superclass calls in debug
 * logs. callOnCreate stores this activity in the weak _instance reference before the superclass
 * runs, and the intent-building methods later read that reference as their context.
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
import com.ms.engage.ui.CameraActivity;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class OCCameraActivity extends CameraActivity {

    @Override
    protected void onPause() {

	  Log.d("OCCameraActivity", "onPause() - START ");
	  super.onPause();
	  Log.d("OCCameraActivity", "onPause() - END ");
    }
    
    @Override
    protected void onStop() {
	  Log.d("OCCameraActivity", "onPause() - START ");
	  super.onStop();
	  Log.d("OCCameraActivity", "onPause() - END ");
    }
    
    @Override
    protected void onResume() {
	  Log.d("OCCameraActivity", "onResume() - START ");
	  super.onResume();
	  Log.d("OCCameraActivity", "onResume() - END ");
    }
    
    @Override
    protected void onStart() {
	  Log.d("OCCameraActivity", "onStart() - START ");
	  super.onStart();
	  Log.d("OCCameraActivity", "onStart() - END ");
    }
    
    @Override
    protected void onDestroy() {
	  Log.d("OCCameraActivity", "onDestroy() - START ");
	  super.onDestroy();
	  Log.d("OCCameraActivity", "onDestroy() - END ");
    }
    
    @Override
    protected void callOnCreate(){
	  // Assigned before super.callOnCreate, so anything the superclass does through _instance
	  // during creation already refers to this activity; the weak reference does not keep a
	  // finished activity alive.
	  _instance  = new WeakReference<Activity> (this);
	  super.callOnCreate();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  Log.d("OCCameraActivity", "onCreate() - START ");
	  Log.d("OCCameraActivity", "onCreate() - END ");
    }
    
 
    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
	  // Gives the superclass the shared handler from OCCache, so HTTP responses started here reach
	  // the same listener as the other screens that return it.
	  return OCCache.responseHandler;
    }
    
    @Override
    public void onClick(View view) {
	  Log.d("OCCameraActivity", "onClick() - START ");
	  super.onClick(view);
	  Log.d("OCCameraActivity", "onClick() - END ");
    }
    
    @Override
    protected Intent attachmentPreviewIntent() {
	  return new Intent((Context) _instance.get(), OCAttachmentPreviewActivity.class);
    }


    @Override
    public void sendLogoutRequest() {
	  // Logout is delegated to the app's request utility, with null as the first argument and the
	  // weakly held activity as context.
	  OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
    }

    @Override
    public void onServiceStartCompleted() {
	  Log.d("OCCameraActivity", "onServiceStartCompleted() : BEGIN ");
	  super.onServiceStartCompleted();
	  Log.d("OCCameraActivity", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void login() {
	  
	  Log.d("OCCameraActivity", "login() : BEGIN ");
	  // Uses the activity held by BaseActivity.baseIntsance, which need not be this one, as both
	  // the cache listener and the FragmentActivity; both casts require that activity to be of
	  // those types.
	  OCUtility.login(getApplicationContext(),(ICacheModifiedListener) BaseActivity.baseIntsance.get(),(FragmentActivity)BaseActivity.baseIntsance.get());
	  Log.d("OCCameraActivity", "login() : END ");
	}
    
    @Override
    public void showLoginScreenUI() {
        isActivityPerformed = true;

	  Log.d("OCCameraActivity",	"showLoginScreenUI() : BEGIN");

	  // How the login screen is reached is left to OCUtility, given this class's log tag and the
	  // shared weak reference from BaseActivity.
	  OCUtility.showLoginScreen("OCCameraActivity",BaseActivity.baseIntsance);

	  Log.d("OCCameraActivity", "showLoginScreenUI() : END");
    }


	@Override
	protected void showLoginScreen(int flags) {
        Log.d("OCCameraActivity", "showLoginScreen() BEGIN");
		Intent intent;
		intent = new Intent(getApplicationContext(),
		    LoginScreen.class);
		// setFlags replaces any flags on the intent, so the caller's value alone decides how
		// LoginScreen joins the task stack.
		intent.setFlags(flags);
	      startActivity(intent);
        Log.d("OCCameraActivity", "showLoginScreen() END");

	}

	@Override
	public void startService() {

        Log.d("OCCameraActivity", "startService() - BEGIN");
        // Any Throwable from starting OCService is printed and swallowed, so a failed service
        // start does not end the screen.
        try {
			startService(new Intent(getApplicationContext(), OCService.class));
		} catch (Throwable e) {
			e.printStackTrace();
		}
        Log.d("OCCameraActivity", "startService() - END");
    }
}
