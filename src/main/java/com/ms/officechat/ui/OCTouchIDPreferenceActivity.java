/*
 * Touch-ID preference screen that plugs app-specific pieces into the hooks of TouchIDPreferences.
 * Those pieces are the shared OCCache response handler, the colleague-invite intent, login and
 * logout requests, the login screen, an analytics event and the start of OCService. The lifecycle,
 * click and result overrides only add debug logging around the parent calls. Several hooks take
 * their context from the inherited _instance weak reference or from BaseActivity.baseIntsance
 * rather than from this, so those references must point at a live activity when the hooks run.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.TouchIDPreferences;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.invitecontacts.OCSelectColleaguesScreen;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class OCTouchIDPreferenceActivity extends TouchIDPreferences {

    @Override
    public MResponse cacheModified(MTransaction reqTrans) {
        Log.d("OCTouchIDPreferenceActivity","cacheModified() : BEGIN");
        // The parent's response is returned unchanged; this override adds only logging.
        MResponse cacheModified = super.cacheModified(reqTrans);
        Log.d("OCTouchIDPreferenceActivity","cacheModified() : END");
        return cacheModified;
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {

        return OCCache.responseHandler;
    }

    protected Intent getSelectColleaguesScreenIntent() {
        // The context comes from the inherited _instance weak reference, so the intent depends on
        // that reference still holding an activity.
        Intent inviteContactsIntent = new Intent((Context) _instance.get(), OCSelectColleaguesScreen.class);
        return inviteContactsIntent;
    }

    @Override
    protected void login() {
        Log.d("OCTouchIDPreferenceActivity","login() : BEGIN ");
        // The shared BaseActivity.baseIntsance serves as both the cache-modified listener and the
        // fragment activity. Whichever activity that reference currently holds receives the login
        // result, which is not necessarily this one.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d("OCTouchIDPreferenceActivity","login() : END ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("OCTouchIDPreferenceActivity","onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OCTouchIDPreferenceActivity","onActivityResult() END");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Log.d("OCTouchIDPreferenceActivity","onClick() END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("OCTouchIDPreferenceActivity","onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the status bar colour overrides anything the parent set.
        OCUtility.setStatusBarColor(this);

        Log.d("OCTouchIDPreferenceActivity","onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d("OCTouchIDPreferenceActivity","onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("OCTouchIDPreferenceActivity","onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("OCTouchIDPreferenceActivity","onResume() - BEGIN");
        super.onResume();
        Log.d("OCTouchIDPreferenceActivity","onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("OCTouchIDPreferenceActivity","onStart() - BEGIN");
        super.onStart();
        Log.d("OCTouchIDPreferenceActivity","onStart() - END");
    }

    protected void sendFBInviteEvent() {
        // Sends the named invite event using the context held by _instance.
        AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers", (Context) _instance.get());
    }

    @Override
    public void sendLogoutRequest() {
        // Passes null as the first argument and takes the context from _instance rather than this.
        OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
    }

    @Override
    protected void showLoginScreen(int flags) {
        Log.d("OCTouchIDPreferenceActivity","showLoginScreen() BEGIN");
        // Built from the application context. setFlags replaces any flags on the intent with the
        // caller's value, so the caller decides the task and back-stack behaviour.
        Intent i = new Intent(getApplicationContext(), LoginScreen.class);
        i.setFlags(flags);
        startActivity(i);
        Log.d("OCTouchIDPreferenceActivity","showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI() {
        // Sets the inherited flag before navigating. OCUtility receives the weak reference itself,
        // so the target activity is resolved at call time.
        isActivityPerformed = true;
        Log.d("OCTouchIDPreferenceActivity","showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCTouchIDPreferenceActivity", BaseActivity.baseIntsance);
        Log.d("OCTouchIDPreferenceActivity","showLoginScreenUI() : END");
    }

    @Override
    public void startService() {
        Log.d("OCTouchIDPreferenceActivity","startService() - BEGIN");
        try {
            // Any failure to start OCService, errors included, is printed and swallowed. The
            // screen carries on without the service running.
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("OCTouchIDPreferenceActivity","startService() - END");
    }

}
