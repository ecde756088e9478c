/*
 * Adapts the shared attachment preview screen to this app by supplying its targets. These are the
 * OCSelectColleaguesScreen picker, the OCCache response handler, the OC login, logout and
 * login-screen flows, a coworker-invite analytics event, and OCService as the background service.
 * callOnCreate fills the weak self-reference _instance before the superclass version runs. The
 * intent, analytics and logout helpers take their Context from that reference. cacheModified,
 * onActivityResult and the lifecycle methods add only log lines around the superclass behaviour.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.AttachmentPreviewActivity;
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

public class OCAttachmentPreviewActivity extends AttachmentPreviewActivity {

    @Override
    public MResponse cacheModified(MTransaction tx) {
        Log.d("OCAttachmentPreviewActivity", "cacheModified() : BEGIN");
        // The superclass response is returned unchanged; only log lines surround it.
        MResponse result = super.cacheModified(tx);
        Log.d("OCAttachmentPreviewActivity", "cacheModified() : END");
        return result;
    }

    @Override
    protected void callOnCreate() {
        // Setting _instance before super.callOnCreate means any code the superclass runs from
        // there already finds this activity in the reference.
        _instance = new WeakReference<>(this);
        super.callOnCreate();
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    protected Intent getSelectColleaguesScreenIntent() {
        // Explicit intent for the colleague picker, built from the weakly held activity, so
        // _instance must already be set.
        return (new Intent((Context) _instance.get(),OCSelectColleaguesScreen.class));
    }

    @Override
    protected void login() {
        Log.d("OCAttachmentPreviewActivity", "login() : BEGIN ");
        // The object in baseIntsance must be both an ICacheModifiedListener and a
        // FragmentActivity, or one of the casts throws ClassCastException.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) baseIntsance.get(), (FragmentActivity) baseIntsance.get());
        Log.d("OCAttachmentPreviewActivity", "login() : END ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("OCAttachmentPreviewActivity", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode,resultCode,data);
        Log.d("OCAttachmentPreviewActivity", "onActivityResult() END");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Log.d("OCAttachmentPreviewActivity", "onClick() END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("OCAttachmentPreviewActivity", "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        // Passes this directly instead of reading _instance, so the call does not depend on the
        // weak reference.
        OCUtility.setStatusBarColor(this);
        Log.d("OCAttachmentPreviewActivity", "onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d("OCAttachmentPreviewActivity", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("OCAttachmentPreviewActivity", "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("OCAttachmentPreviewActivity", "onResume() - BEGIN");
        super.onResume();
        Log.d("OCAttachmentPreviewActivity", "onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("OCAttachmentPreviewActivity", "onStart() - BEGIN");
        super.onStart();
        Log.d("OCAttachmentPreviewActivity", "onStart() - END");
    }

    protected void sendFBInviteEvent() {
        // Sends the fixed event name CustomAppEventInviteCoworkers with the weakly held activity
        // as Context.
        AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers",(Context) _instance.get());
    }

    @Override
    public void sendLogoutRequest() {
        OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
    }

    @Override
    protected void showLoginScreen(int flags) {
        Log.d("OCAttachmentPreviewActivity", "showLoginScreen() BEGIN");
        // The intent is built with the application context but started through this activity;
        // setFlags replaces all flags with the caller's value.
        Intent loginIntent = new Intent(getApplicationContext(), LoginScreen.class);
        loginIntent.setFlags(flags);
        startActivity(loginIntent);
        Log.d("OCAttachmentPreviewActivity", "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI() {
        // The flag is raised before OCUtility gets the inherited weak reference rather than this
        // activity.
        isActivityPerformed = true;
        Log.d("OCAttachmentPreviewActivity", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCAttachmentPreviewActivity", baseIntsance);
        Log.d("OCAttachmentPreviewActivity", "showLoginScreenUI() : END");
    }


    @Override
    public void startService() {
        Log.d("OCAttachmentPreviewActivity", "startService() - BEGIN");
        try {
            // Uses the Context.startService(Intent) overload, so this method does not call itself;
            // any Throwable is printed and swallowed.
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("OCAttachmentPreviewActivity", "startService() - END");
    }
}
