/*
 * Hooks the shared CustomGalleryActivity into this app: it supplies the app's own preview, album
 * and colleague-picker screens, the shared OCCache response handler, login, logout and the service
 * to start. callOnCreate stores this activity in _instance before the base setup runs, and the
 * intent builders and analytics calls read the context from that weak reference. The remaining
 * lifecycle methods add logging around the base behaviour, and onCreate also applies the app's
 * status bar colour.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.utils.AnalyticsUtility;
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

public class OCCustomGalleryActivity extends CustomGalleryActivity {

    @Override
    protected Intent attachmentPreviewIntent(){
        // Builds the intent from the context held in _instance rather than from this.
        return new Intent((Context) _instance.get(), OCAttachmentPreviewActivity.class);
    }

    public MResponse cacheModified(MTransaction transaction) {
        Log.d("OCCustomGalleryActivity", "cacheModified() : BEGIN");
        MResponse rspObj = super.cacheModified(transaction);
        Log.d("OCCustomGalleryActivity", "cacheModified() : END");
        return rspObj;
    }

    protected void callOnCreate(){
        // _instance must be set before super.callOnCreate, so that anything the base setup runs,
        // such as these intent builders, finds this activity.
        _instance = new WeakReference<>(this);
        super.callOnCreate();
    }

    protected Intent getAlbumIntent(){
        return new Intent((Context) _instance.get(), OCAlbumActivity.class);
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    protected Intent getSelectColleaguesScreenIntent() {
        return new Intent((Context) _instance.get(), OCSelectColleaguesScreen.class);
    }

    @Override
    protected void login() {
        Log.d("OCCustomGalleryActivity", "login() : BEGIN ");
        // Uses the activity held in BaseActivity.baseIntsance, cast both to ICacheModifiedListener
        // and to FragmentActivity, so that activity must be both.
        OCUtility.login(getApplicationContext(),(ICacheModifiedListener) BaseActivity.baseIntsance.get(),(FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d("OCCustomGalleryActivity", "login() : END ");
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("OCCustomGalleryActivity", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OCCustomGalleryActivity", "onActivityResult() END");
    }

    // This method will handle onClick events.
    public void onClick(View view) {
        super.onClick(view);
        Log.d("OCCustomGalleryActivity", "onClick() END");
    }

    // This method will initialize all the required variables and UI.
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("OCCustomGalleryActivity", "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        OCUtility.setStatusBarColor(this);
        Log.d("OCCustomGalleryActivity", "onCreate() - END");
    }

    protected void onDestroy() {
        Log.d("OCCustomGalleryActivity", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("OCCustomGalleryActivity", "onDestroy() - END");
    }

    protected void onResume() {
        Log.d("OCCustomGalleryActivity", "onResume() - BEGIN");
        super.onResume();
        Log.d("OCCustomGalleryActivity", "onResume() - END");
    }

    protected void onStart() {
        Log.d("OCCustomGalleryActivity", "onStart() - BEGIN");
        super.onStart();
        Log.d("OCCustomGalleryActivity", "onStart() - END");
    }

    protected void sendFBInviteEvent() {
        // Sends the invite-coworkers analytics event with the context held in _instance.
        AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers",(Context) _instance.get());
    }

    public void sendLogoutRequest(){
        // Sends the logout request with a null first argument and the context held in _instance.
        OCRequestUtility.sendOCLogoutRequest(null,(Context) _instance.get());
    }

    protected void showLoginScreen(int flags){
        Log.d("OCCustomGalleryActivity", "showLoginScreen() BEGIN");

        Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
        // setFlags replaces all flags on the new intent with the caller's value.
        intent.setFlags(flags);
        startActivity(intent);

        Log.d("OCCustomGalleryActivity", "showLoginScreen() END");
    }

    public void showLoginScreenUI() {
        // The flag is set before the login screen is shown.
        isActivityPerformed =true;
        Log.d("OCCustomGalleryActivity", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCCustomGalleryActivity",BaseActivity.baseIntsance);
        Log.d("OCCustomGalleryActivity", "showLoginScreenUI() : END");
    }

    public void startService() {
        Log.d("OCCustomGalleryActivity", "startService() - BEGIN");
        // Any Throwable from starting OCService is caught and its stack trace printed, so a failed
        // start does not stop the activity.
        try {
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        Log.d("OCCustomGalleryActivity", "startService() - END");
    }
}
