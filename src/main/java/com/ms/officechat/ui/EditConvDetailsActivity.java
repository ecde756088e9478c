/*
 * Adapts the shared MAEditConvDetailsActivity screen to this app by answering its overridden
 * hooks. It supplies intents for cropping, gallery and colleague selection, starts OCService, and
 * routes login and logout to OCUtility and OCRequestUtility. Most lifecycle and callback overrides
 * only call the base method between begin and end log lines. A weak reference to the activity
 * itself is the context for most of the intents it builds.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAEditConvDetailsActivity;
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

public class EditConvDetailsActivity extends MAEditConvDetailsActivity{
	/**
	 * Assigned in onCreate right after super.onCreate; the intent builders and sendLogoutRequest
	 * read their context from it.
	 */
	private WeakReference<Context> contextRef;

	@Override
	protected void onCreate(Bundle aSavedInstanceBundle) {
        Log.d("EditConvDetailsActivity", "onCreate() - BEGIN");
        
        // Runs before super.onCreate, so the status bar color is applied ahead of the base class
        // setup.
        OCUtility.setStatusBarColor(this);

        super.onCreate(aSavedInstanceBundle);
        contextRef = new WeakReference<>(this);

        Log.d("EditConvDetailsActivity", "onCreate() - END");

    }
	
	@Override
	protected void onDestroy(){
		Log.d("EditConvDetailsActivity", "onDestroy() - BEGIN");
		super.onDestroy();
		
		Log.d("EditConvDetailsActivity", "onDestroy() - END");
	}
	
	@Override
	protected void onStart() {
		Log.d("EditConvDetailsActivity", "onStart() - BEGIN");
		super.onStart();
		 
		Log.d("EditConvDetailsActivity", "onStart() - END");
	}
	
	@Override
    protected void onResume() {
        Log.d("EditConvDetailsActivity", "onResume() - BEGIN");
        
        super.onResume();        
        Log.d("EditConvDetailsActivity", "onResume() - END");
    }
	
    /**
     * Empty body: when this hook is called on this screen, nothing is sent.
     */
    protected void sendFBInviteEvent() {
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Log.d("EditConvDetailsActivity", "onClick() END");
    }
    

    @Override
    public void sendLogoutRequest() {
        // The first argument is passed as null; only the context comes from this screen.
        OCRequestUtility.sendOCLogoutRequest(null, contextRef.get()); 
    }

    @Override
    protected Intent getCropImageIntent() {
        // An explicit intent to this app's crop screen, with no extras added here.
        return new Intent(contextRef.get(),OCImageCropActivity.class);
    }

    @Override
    protected Intent getGalleryIntent() {
        return new Intent(contextRef.get(),OCCustomGalleryActivity.class);
    }

    @Override
    protected void showLoginScreen(int flags) {

        Log.d("EditConvDetailsActivity", "showLoginScreen() BEGIN");
        // The caller chooses the flags; the intent targets this app's login screen.
        Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
        intent.setFlags(flags);
        startActivity(intent);
        Log.d("EditConvDetailsActivity", "showLoginScreen() END");
    
        
    }
    
    @Override
    public void onServiceStartCompleted() {

        Log.d("EditConvDetailsActivity", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Log.d("EditConvDetailsActivity", "onServiceStartCompleted() : END ");
    }
    
    @Override
    public MResponse cacheModified(MTransaction aTransaction){
        Log.d("EditConvDetailsActivity", "cacheModified() : BEGIN");
        MResponse response = super.cacheModified(aTransaction);        
        Log.d("EditConvDetailsActivity", "cacheModified() : END");
        return response;
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("EditConvDetailsActivity", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("EditConvDetailsActivity", "onActivityResult() END");
    }

    @Override
    public void showLoginScreenUI() {

        // Sets the inherited isActivityPerformed flag before handing off. OCUtility gets the
        // shared BaseActivity.baseIntsance reference rather than this instance.
        isActivityPerformed=true;
        Log.d("EditConvDetailsActivity", "showLoginScreenUI() : BEGIN");

        OCUtility.showLoginScreen("EditConvDetailsActivity", BaseActivity.baseIntsance);
        Log.d("EditConvDetailsActivity", "showLoginScreenUI() : END");
    }
    
    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // The app-wide handler held in OCCache serves as this screen's HTTP transaction listener.
        return OCCache.responseHandler;
    }
    
    @Override
    public void startService() {
        
        Log.d("EditConvDetailsActivity", "startService() - BEGIN");
        
        
        // Any Throwable from starting the service is printed and swallowed, so this method returns
        // normally even if the service cannot start.
        try {
            
            Intent intent = new Intent(getApplicationContext(),OCService.class);                        
            startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("EditConvDetailsActivity", "startService() - END");
    }
    
    @Override
    protected void login() {
        
        Log.d("EditConvDetailsActivity", "login() : BEGIN ");
        
        // The current base activity is cast both to ICacheModifiedListener and to
        // FragmentActivity. It must be both, or a ClassCastException is thrown.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener)(BaseActivity.baseIntsance.get()),  (FragmentActivity)(BaseActivity.baseIntsance.get()));
        Log.d("EditConvDetailsActivity", "login() : END ");
       
    }

    @Override
    protected  Intent getSelectColleaguesScreenIntent()
    {
        // An explicit intent to this app's colleague picker, with no extras added here.
        return new Intent(contextRef.get(),OCSelectColleaguesScreen.class);
    }
}
