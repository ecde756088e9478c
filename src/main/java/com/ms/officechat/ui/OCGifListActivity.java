/*
 * An Android activity that adapts the shared GIF list screen to this app. It supplies the app-wide
 * HTTP response handler, the colleague selection screen, an invite analytics event, and the login,
 * logout, login-screen and service steps. It logs around the cache callback and several lifecycle
 * calls. callOnCreate stores this activity in the inherited _instance as a weak reference before
 * the base callOnCreate runs. Later intent, analytics and logout calls read their Context from
 * that reference.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.GifListActivity;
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

public class OCGifListActivity extends GifListActivity {

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("OCGifListActivity", "cacheModified() : BEGIN");
        // The base response is passed back unchanged; only the logging around it is added here.
        MResponse mResponse = super.cacheModified(transaction);
        Log.d("OCGifListActivity", "cacheModified() : END");
        return mResponse;
    }

    @Override
    protected void callOnCreate() {
        // A weak reference does not keep the activity from being collected, so reads of _instance
        // after the activity is gone may yield null; setting it before super.callOnCreate lets the
        // base method see this activity.
        _instance = new WeakReference<>(this);
        super.callOnCreate();
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Returns the static handler shared through OCCache, so responses are handled app-wide
        // rather than by this activity.
        return OCCache.responseHandler;
    }

    protected Intent getSelectColleaguesScreenIntent(){
        // Builds the colleague selection intent using the activity held in _instance as Context.
        return new Intent((Context) _instance.get(), OCSelectColleaguesScreen.class);
    }

    @Override
    protected void login() {
        Log.d("OCGifListActivity", "login() : BEGIN ");
        // Casts the activity held in BaseActivity.baseIntsance to both interfaces; a wrong type
        // throws ClassCastException and a cleared reference passes null.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d("OCGifListActivity", "login() : END ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("OCGifListActivity", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("OCGifListActivity", "onActivityResult() END");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Log.d("OCGifListActivity", "onClick() END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("OCGifListActivity", "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        OCUtility.setStatusBarColor(this);
        Log.d("OCGifListActivity", "onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d("OCGifListActivity", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("OCGifListActivity", "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("OCGifListActivity", "onResume() - BEGIN");
        super.onResume();
        Log.d("OCGifListActivity", "onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("OCGifListActivity", "onStart() - BEGIN");
        super.onStart();
        Log.d("OCGifListActivity", "onStart() - END");
    }

    protected void sendFBInviteEvent(){
        // Reports the invite-coworkers analytics event with the activity from _instance as
        // Context.
        AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers", (Context) _instance.get());
    }

    @Override
    public void sendLogoutRequest(){
        // Logout is sent with null as the first argument and the activity from _instance as
        // Context.
        OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
    }

    @Override
    protected void showLoginScreen(int resultCode){
        Log.d("OCGifListActivity", "showLoginScreen() BEGIN");
        Intent loginIntent = new Intent(getApplicationContext(),LoginScreen.class);
        // The int parameter replaces the intent's flags, so callers pass Intent flag bits.
        loginIntent.setFlags(resultCode);
        startActivity(loginIntent);
        Log.d("OCGifListActivity", "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI(){
        // Marks that a transition was triggered before OCUtility receives this screen's tag and
        // the shared baseIntsance.
        isActivityPerformed = true;
        Log.d("OCGifListActivity", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCGifListActivity",BaseActivity.baseIntsance);
        Log.d("OCGifListActivity", "showLoginScreenUI() : END");
    }

    @Override
    public   void startService(){
        Log.d("OCGifListActivity", "startService() - BEGIN");
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), OCService.class);
            // Calls the inherited startService(Intent) overload, not this method; any Throwable is
            // printed and swallowed.
            startService(serviceIntent);
        }catch (Throwable th){
            th.printStackTrace();
        }
        Log.d("OCGifListActivity", "startService() - END");
    }
}
