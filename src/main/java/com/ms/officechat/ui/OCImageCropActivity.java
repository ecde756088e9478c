/*
 * An Android activity that adapts the shared image crop screen to this app. It supplies the
 * app-wide HTTP response handler and the login, logout, login-screen and service steps. It stores
 * this activity in the inherited _instance as a weak reference once onCreate finishes and again
 * after the service-start callback. sendLogoutRequest takes its Context from that reference. The
 * remaining lifecycle overrides only forward to the base class.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ImageCropActivity;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class OCImageCropActivity extends ImageCropActivity {

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Returns the static OCCache handler, so responses go to the app-wide handler.
        return OCCache.responseHandler;
    }

    @Override
    protected void login() {
        Log.d("OCImageCropActivity", "login() : BEGIN ");
        // Casts the activity held in BaseActivity.baseIntsance to both listener and fragment host;
        // a wrong type throws ClassCastException and a cleared reference passes null.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d("OCImageCropActivity", "login() : END ");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OCUtility.setStatusBarColor(this);
        // Assigned after super.onCreate and the status bar colour step, so _instance refers to
        // this activity once creation completes.
        _instance = new WeakReference<>(this);
    }

    /**
     * This and the plain lifecycle overrides below add nothing beyond calling the base method.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("OCImageCropActivity", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // Reassigned after the base service-start callback, so _instance refers to this activity
        // again at that point.
        _instance = new WeakReference<>(this);
        Log.d("OCImageCropActivity", "onServiceStartCompleted() : END ");

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void sendLogoutRequest(){
        // Sends logout with null as the first argument and the activity from _instance as Context.
        OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
    }

    @Override
    protected void showLoginScreen(int resultCode){
        Log.d("OCImageCropActivity", "showLoginScreen() BEGIN");
        Intent loginIntent = new Intent(getApplicationContext(),LoginScreen.class);
        // The int parameter replaces the intent's flags, so it must hold Intent flag bits.
        loginIntent.setFlags(resultCode);
        startActivity(loginIntent);
        Log.d("OCImageCropActivity", "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI(){
        // Marks that a transition was triggered before OCUtility gets this screen's tag and the
        // shared baseIntsance.
        isActivityPerformed = true;
        Log.d("OCImageCropActivity", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCImageCropActivity",BaseActivity.baseIntsance);
        Log.d("OCImageCropActivity", "showLoginScreenUI() : END");
    }

    @Override
    public   void startService(){
        Log.d("OCImageCropActivity", "startService() - BEGIN");
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), OCService.class);
            // Uses the inherited startService(Intent) overload; any Throwable is printed and
            // swallowed so cropping continues.
            startService(serviceIntent);
        }catch (Throwable th){
            th.printStackTrace();
        }
        Log.d("OCImageCropActivity", "startService() - END");
    }
}
