/*
 * Adapts the shared colleague-picking screen that handles content shared into the app. It supplies
 * OCCache's response handler, the select-colleagues and attachment-preview screens, the invite
 * analytics event, logout, login and the service. Most lifecycle and callback overrides only log
 * around the superclass call. The real logic is in the two login-screen paths. They copy the
 * incoming share intent's action, type and text or stream extras onto a LoginScreen intent marked
 * with "fromShare", so LoginScreen receives the shared content. callOnCreate sets the weak
 * _instance before the superclass runs.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAColleagueListForShare;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.invitecontacts.OCSelectColleaguesScreen;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class OCColleagueListForShare extends MAColleagueListForShare {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	  Log.d("OCColleagueListForShare", "onCreate() - BEGIN");
	  super.onCreate(savedInstanceState);
	  // Runs after super.onCreate, so the status bar colour is applied to the activity the
	  // superclass has already set up.
	  OCUtility.setStatusBarColor(this);
	  Log.d("OCColleagueListForShare", "onCreate() - END");
    }
 	
    @Override
    protected void onDestroy() {
	  Log.d("OCColleagueListForShare", "onDestroy() - BEGIN");
	  super.onDestroy();
	  Log.d("OCColleagueListForShare", "onDestroy() - END");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  Log.d("OCColleagueListForShare", "onActivityResult() BEGIN");
	  super.onActivityResult(requestCode, resultCode, data);
	  Log.d("OCColleagueListForShare", "onActivityResult() END");
    }

    @Override
    protected void onStart() {
	  Log.d("OCColleagueListForShare", "onStart() - BEGIN");
	  super.onStart();
	  Log.d("OCColleagueListForShare", "onStart() - END");
    }

    @Override
    protected void onResume() {
	  Log.d("OCColleagueListForShare", "onResume() - BEGIN");
	  super.onResume();
	  Log.d("OCColleagueListForShare", "onResume() - END");
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
	  // Routes this screen's HTTP responses to the same shared OCCache handler used by the other
	  // screens.
	  return OCCache.responseHandler;
    }

    protected Intent getSelectColleaguesScreenIntent(){
	  return new Intent(_instance.get(), OCSelectColleaguesScreen.class);
    }
    
    protected void sendFBInviteEvent() {
	  // Sends the analytics event with a fixed name, using the weakly held activity as context.
	  AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers",_instance.get());
    }
    
    @Override
    public void onClick(View view) {
	  super.onClick(view);
	  Log.d("OCColleagueListForShare", "onClick() END");
    }

    @Override
    protected void callOnCreate(){
	  // Set before super.callOnCreate, so superclass creation code that reads _instance sees this
	  // activity.
	  _instance  = new WeakReference<Activity> (this);
	  super.callOnCreate();
    }

    @Override
    protected Intent attachmentPreviewIntent() {
	  return new Intent(_instance.get(), OCAttachmentPreviewActivity.class);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        
        Log.d("OCColleagueListForShare", "cacheModified() : BEGIN");

        // The superclass result is returned unchanged; this override only adds logging.
        MResponse response = super.cacheModified(transaction);

        Log.d("OCColleagueListForShare", "cacheModified() : END");

	  return response;
    }


    @Override
    public void sendLogoutRequest() {
	  OCRequestUtility.sendOCLogoutRequest(null, _instance.get());
    }

    @Override
    public void onServiceStartCompleted() {
	  Log.d("OCColleagueListForShare", "onServiceStartCompleted() : BEGIN ");

	  super.onServiceStartCompleted();

	  Log.d("OCColleagueListForShare", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void login() {
	  Log.d("OCColleagueListForShare", "login() : BEGIN ");
	  // Login uses the activity in BaseActivity.baseIntsance, cast both to the cache listener and
	  // to FragmentActivity, rather than this screen.
	  OCUtility.login(getApplicationContext(),(ICacheModifiedListener) BaseActivity.baseIntsance.get(),(FragmentActivity)BaseActivity.baseIntsance.get());
	  Log.d("OCColleagueListForShare", "login() : END ");
	}
    @Override
    public void showLoginScreenUI() {
        isActivityPerformed=true;

        Log.d("OCColleagueListForShare",	"showLoginScreenUI() : BEGIN");
        // If the base activity is still reachable, it is finished first with result code 1020,
        // which the log labels RESULT_FORCE_LOGOUT.
        if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null){
	    	    Log.d("OCColleagueListForShare","showLoginScreenUI() : RESULT_FORCE_LOGOUT" + BaseActivity.baseIntsance.get().isMinimaized());
	    	    BaseActivity.baseIntsance.get().setResult(1020);
	    	    BaseActivity.baseIntsance.get().finish();
	         }
     	 // Checked again because finish() does not clear the weak reference. The same, now
     	 // finishing, activity is asked whether it is minimized, and nothing is launched if it is.
     	 if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null){
  	   if(BaseActivity.baseIntsance.get().isMinimaized()){
 		 Log.d("OCColleagueListForShare",	"showLoginScreenUI() : app is minimized / in background");
 	   }else{
 		 Log.d("OCColleagueListForShare",	"showLoginScreenUI() : launch LoginScreen");

 		 Intent intent = new Intent(BaseActivity.baseIntsance.get(),
 		    LoginScreen.class);
 		 // NEW_TASK together with CLEAR_TASK starts LoginScreen in a fresh task with the existing
 		 // activities removed; CLEAR_TOP is added on top of that.
 		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
 		 Intent receivedIntent = getIntent();
 		 // For ACTION_SEND, only a text/plain share has its EXTRA_TEXT copied; other SEND types
 		 // pass on just their type and action.
 		 if (Intent.ACTION_SEND.equals(receivedIntent.getAction())){
 		     if (Intent.ACTION_SEND.equals(receivedIntent.getAction()) && receivedIntent.getType().equalsIgnoreCase("text/plain")) {

 		          String sharedText = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);
 		          intent.putExtra(Intent.EXTRA_TEXT, sharedText);
 		      }
 		     }else{
 		         
 		         // For every other action, such as a multiple-file share, the EXTRA_STREAM list is
 		         // copied across as received.
 		         ArrayList<Parcelable> fileUrl = receivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
 		         intent.putExtra(Intent.EXTRA_STREAM, fileUrl);
 		     }
 		     
 		     // Mirrors the original share's type and action and adds fromShare=true, so
 		     // LoginScreen sees the same share request.
 		     intent.setType(receivedIntent.getType());
 		     intent.putExtra("fromShare", true);
 		     intent.setAction(receivedIntent.getAction());
 		     startActivity(intent);
 	   }
     }else{
        // Reached when baseIntsance or its activity is null; no login screen is started in that
        // case.
        Log.d("OCColleagueListForShare",	"showLoginScreenUI() : app is minimized / in background");
     }
        Log.d("OCColleagueListForShare", "showLoginScreenUI() : END");
    }
	@Override
	protected void showLoginScreen(int flags) {
        Log.d("OCColleagueListForShare", "showLoginScreen() BEGIN");
		Intent intent;
		intent = new Intent(getApplicationContext(),
		    LoginScreen.class);
		Intent receivedIntent = getIntent();
		// In this path only non-SEND shares carry their stream list; unlike showLoginScreenUI, the
		// text of a SEND share is not copied.
		if (!Intent.ACTION_SEND.equals(receivedIntent.getAction())){
		    
		    ArrayList<Parcelable> fileUrl = receivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		    intent.putExtra(Intent.EXTRA_STREAM, fileUrl);
		}
		
		intent.setType(receivedIntent.getType());
		intent.putExtra("fromShare", true);
		intent.setAction(receivedIntent.getAction());
		// setFlags replaces the flags outright, so the caller's value alone decides the task
		// behaviour of LoginScreen.
		intent.setFlags(flags);
	      startActivity(intent);
        Log.d("OCColleagueListForShare", "showLoginScreen() END");

	}
	
	@Override
	public void startService() {
        Log.d("OCColleagueListForShare", "startService() - BEGIN");
        try {
			// Any Throwable from starting OCService is printed and ignored, so the screen keeps
			// running.
			startService(new Intent(getApplicationContext(), OCService.class));
		} catch (Throwable e) {
			e.printStackTrace();
		}
        Log.d("OCColleagueListForShare", "startService() - END");
    }
}
