/*
 * An Android activity that adapts the shared custom-status list screen to this app. It supplies
 * the app's add-status screen, its HTTP response handler, its login flow, its login screen and its
 * background service. Most lifecycle and callback overrides add begin and end debug logging and
 * otherwise defer to the base class. onCreate stores this activity in the inherited _instance
 * reference after the base onCreate returns, and getAddCustomStatusIntent builds its intent from
 * that reference. Login goes through OCUtility using the activity held in
 * BaseActivity.baseIntsance.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CustomStatusListScreen;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class OCCustomStatusListScreen extends CustomStatusListScreen {

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        OCStatusLog.logDebug(this, "cacheModified() :BEGIN ");
        // The base result is returned unchanged; only the logging around it is added here.
        MResponse result = super.cacheModified(transaction);
        OCStatusLog.logDebug(this, "cacheModified() :END ");
        return result;
    }

    @Override
    protected Intent getAddCustomStatusIntent() {
        // Takes its Context from _instance, so it depends on onCreate having already stored this
        // activity there.
        return new Intent((Context) _instance.get(), OCAddCustomStatusScreen.class);
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Returns the single static handler from OCCache, so responses to requests made through
        // the base screen go to the app-wide handler.
        return OCCache.responseHandler;
    }

    @Override
    public void gotPush(HashMap payload) {
        OCStatusLog.logDebug(this, "gotPush() :BEGIN ");
        super.gotPush(payload);
        OCStatusLog.logDebug(this, "gotPush() :BEGIN ");
    }

    @Override
    protected void login() {
        Log.d(this.getClass().getName(), "login() : BEGIN ");
        // Passes the activity currently held by BaseActivity.baseIntsance twice, cast as cache
        // listener and as fragment host; a holder that is not both types throws
        // ClassCastException, and a cleared reference passes null.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d(this.getClass().getName(), "login() : END ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        OCStatusLog.logDebug(this, "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, intent);
        OCStatusLog.logDebug(this, "onActivityResult() END");
    }

    @Override
    public void onClick(View view) {
        OCStatusLog.logDebug(this, "onClick() BEGIN");
        super.onClick(view);
        OCStatusLog.logDebug(this, "onClick() END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        OCStatusLog.logDebug(this, "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate returns; the soft reference does not keep the
        // activity alive by itself and may be cleared under memory pressure.
        _instance = new SoftReference<>(this);
        OCUtility.setStatusBarColor(this);
        Log.d(this.getClass().getName(), "onCreate() END");
    }

    @Override
    protected void onDestroy() {
        OCStatusLog.logDebug(this, "onDestroy() BEGIN");
        super.onDestroy();
        OCStatusLog.logDebug(this, "onDestroy() BEGIN");

    }

    @Override
    protected void onResume() {
        OCStatusLog.logDebug(this, "onResume() BEGIN");
        super.onResume();
        OCStatusLog.logDebug(this, "onResume() END");
    }

    @Override
    public void onServiceStartCompleted() {
        OCStatusLog.logDebug(this, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        OCStatusLog.logDebug(this, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        OCStatusLog.logDebug(this, "onStart() BEGIN");
        super.onStart();
        OCStatusLog.logDebug(this, "onStart() END");
    }

    @Override
    protected void onStop() {
        OCStatusLog.logDebug(this, "onStop() BEGIN");
        super.onStop();
        OCStatusLog.logDebug(this, "onStop() END");
    }

    @Override
    protected void showLoginScreen(int resultCode){
        Log.d(this.getClass().getName(), "showLoginScreen() BEGIN");
        Intent loginIntent = new Intent(getApplicationContext(),LoginScreen.class);
        // The int parameter becomes the intent's flags, replacing any set before, so callers must
        // pass Intent flag bits, not a result code.
        loginIntent.setFlags(resultCode);
        startActivity(loginIntent);
        Log.d(this.getClass().getName(), "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI(){
        // Marks that an activity transition was triggered before OCUtility receives this class
        // name and the shared baseIntsance reference.
        isActivityPerformed = true;
        Log.d(this.getClass().getName(), "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen(this.getClass().getName(),BaseActivity.baseIntsance);
        Log.d(this.getClass().getName(), "showLoginScreenUI() : END");
    }

    @Override
    public   void startService(){
        OCStatusLog.logDebug(this, "startService() - BEGIN");
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), OCService.class);
            // Calls the inherited Context.startService(Intent) overload, not this no-argument
            // method, so it does not recurse; any Throwable is printed and swallowed so the screen
            // keeps running.
            startService(serviceIntent);
        }catch (Throwable th){
            th.printStackTrace();
        }
        OCStatusLog.logDebug(this, "startService() - END");
    }
}
