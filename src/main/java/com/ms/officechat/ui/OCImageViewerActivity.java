/*
 * An Android activity that adapts the shared paged image viewer to this app. It supplies the
 * app-wide HTTP response handler and the login, logout, login-screen and service steps, and
 * colours the status bar on creation. Its lifecycle and click overrides only forward to the base
 * class. This class never assigns _instance itself; sendLogoutRequest reads its Context from the
 * inherited reference.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ImagePageViewerActivity;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class OCImageViewerActivity extends ImagePageViewerActivity {
    
    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Returns the static OCCache handler, so responses go to the app-wide handler.
        return OCCache.responseHandler;
    }

    @Override
    protected void login() {
        Log.d("OCImageViewerActivity", "login() : BEGIN ");
        // Casts the activity held in BaseActivity.baseIntsance to both listener and fragment host;
        // a wrong type throws ClassCastException and a cleared reference passes null.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d("OCImageViewerActivity", "login() : END ");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the base class has set up the window.
        OCUtility.setStatusBarColor(this);
    }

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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void sendLogoutRequest(){
        // Logout uses null as the first argument and whatever activity the inherited _instance
        // holds as Context.
        OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
    }

    @Override
    protected void showLoginScreen(int resultCode){
        Log.d("OCImageViewerActivity", "showLoginScreen() BEGIN");
        Intent loginIntent = new Intent(getApplicationContext(),LoginScreen.class);
        // The int parameter replaces the intent's flags, so callers pass Intent flag bits.
        loginIntent.setFlags(resultCode);
        startActivity(loginIntent);
        Log.d("OCImageViewerActivity", "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI(){
        isActivityPerformed = true;
        // Marks that a transition was triggered before OCUtility gets this screen's tag and the
        // shared baseIntsance.
        Log.d("OCImageViewerActivity", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCImageViewerActivity",BaseActivity.baseIntsance);
        Log.d("OCImageViewerActivity", "showLoginScreenUI() : END");
    }

    @Override
    public   void startService(){
        Log.d("OCImageViewerActivity", "startService() - BEGIN");
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), OCService.class);
            // Uses the inherited startService(Intent) overload; any Throwable is printed and
            // ignored.
            startService(serviceIntent);
        }catch (Throwable th){
            th.printStackTrace();
        }
        Log.d("OCImageViewerActivity", "startService() - END");
    }
}
