/*
 * Adapts the shared audio-recording attachment screen to this app. Previews open
 * OCAttachmentPreviewActivity, invites open OCSelectColleaguesScreen, and responses go to the
 * shared OCCache handler. Login, logout, the login screen and OCService are reached through the OC
 * utilities. callOnCreate stores a weak self-reference in _instance before the superclass runs.
 * onCreate and every intent, analytics and logout helper read their activity from that reference.
 * The cacheModified, activity-result, click and lifecycle overrides only add log lines around the
 * superclass calls.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.AudioRecordingForAttachment;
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

public class OCAudioRecordingActivity extends AudioRecordingForAttachment {

    @Override
    public MResponse cacheModified(MTransaction tx) {
        Log.d("OCAudioRecordingActivity", "cacheModified() : BEGIN");
        // The superclass response is returned as is; the override adds only logging.
        MResponse result = super.cacheModified(tx);
        Log.d("OCAudioRecordingActivity", "cacheModified() : END");
        return result;
    }

    @Override
    protected Intent attachmentPreviewIntent() {
        // Explicit preview intent whose Context comes from _instance, so callOnCreate must have
        // run first.
        return (new Intent((Context) _instance.get(),OCAttachmentPreviewActivity.class));
    }

    @Override
    protected void callOnCreate() {
        // Assigned before super.callOnCreate so that anything the superclass triggers from there
        // finds this activity in the reference.
        _instance = new WeakReference<>(this);
        super.callOnCreate();
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    protected Intent getSelectColleaguesScreenIntent() {
        // Colleague-picker intent, again built from the weakly held activity.
        return (new Intent((Context) _instance.get(),OCSelectColleaguesScreen.class));
    }

    @Override
    protected void login() {
        Log.d("OCAudioRecordingActivity", "login() : BEGIN ");
        // The object in baseIntsance must be both an ICacheModifiedListener and a
        // FragmentActivity, or one of the casts throws ClassCastException.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) baseIntsance.get(), (FragmentActivity) baseIntsance.get());
        Log.d("OCAudioRecordingActivity", "login() : END ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("OCAudioRecordingActivity", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode,resultCode,data);
        Log.d("OCAudioRecordingActivity", "onActivityResult() END");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Log.d("OCAudioRecordingActivity", "onClick() END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("OCAudioRecordingActivity", "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        // Unlike a direct this, this call needs callOnCreate to have set _instance before
        // super.onCreate returned; the cast also requires the referenced object to be an
        // AppCompatActivity.
        OCUtility.setStatusBarColor((AppCompatActivity) _instance.get());
        Log.d("OCAudioRecordingActivity", "onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d("OCAudioRecordingActivity", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("OCAudioRecordingActivity", "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("OCAudioRecordingActivity", "onResume() - BEGIN");
        super.onResume();
        Log.d("OCAudioRecordingActivity", "onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("OCAudioRecordingActivity", "onStart() - BEGIN");
        super.onStart();
        Log.d("OCAudioRecordingActivity", "onStart() - END");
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
        Log.d("OCAudioRecordingActivity", "showLoginScreen() BEGIN");
        // The intent is built with the application context but started through this activity;
        // setFlags replaces all flags with the caller's value.
        Intent loginIntent = new Intent(getApplicationContext(), LoginScreen.class);
        loginIntent.setFlags(flags);
        startActivity(loginIntent);
        Log.d("OCAudioRecordingActivity", "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI() {
        // The flag is raised before the login-screen handoff, which receives the inherited weak
        // reference.
        isActivityPerformed = true;
        Log.d("OCAudioRecordingActivity", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCAudioRecordingActivity", baseIntsance);
        Log.d("OCAudioRecordingActivity", "showLoginScreenUI() : END");
    }

    @Override
    public void startService() {
        Log.d("OCAudioRecordingActivity", "startService() - BEGIN");
        try {
            // Calls the Context.startService(Intent) overload, so this no-argument method does not
            // recurse; any Throwable is printed and swallowed, and logging continues.
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("OCAudioRecordingActivity", "startService() - END");
    }
}
