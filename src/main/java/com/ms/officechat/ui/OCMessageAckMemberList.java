/*
 * Activity for the shared list of members who acknowledged a message, filling in this app's own
 * parts. It uses the cache's response handler, the compose, colleague-selection and login screens,
 * and the background service. Most lifecycle and callback overrides only log around the superclass
 * call. activityRef is set in onCreate and read by getSelectColleaguesScreenIntent,
 * sendFBInviteEvent and sendLogoutRequest, so these expect onCreate to have run first.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MessageAckMembersList;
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

public class OCMessageAckMemberList extends MessageAckMembersList {
    /**
     * Weak reference to this activity, used wherever a Context is needed; get() returns null once
     * the activity has been collected.
     */
    private WeakReference activityRef;

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        Log.d("OCMessageAckMemberList", "cacheModified() : BEGIN");
        // The superclass does all the work; its response is returned unchanged.
        MResponse mResponse = super.cacheModified(mTransaction);
        Log.d("OCMessageAckMemberList", "cacheModified() : END");
        return mResponse;
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Every screen using this getter shares the one static handler held by OCCache, not a
        // handler of its own.
        return OCCache.responseHandler;
    }

    @Override
    protected Intent getIntent(Context applicationContext) {
        return new Intent(applicationContext, ComposeScreen.class);
    }

    protected Intent getSelectColleaguesScreenIntent() {
        return new Intent((Context) this.activityRef.get(), OCSelectColleaguesScreen.class);
    }

    @Override
    protected void login() {
        Log.d("OCMessageAckMemberList", "login() : BEGIN ");
        // The same BaseActivity.baseIntsance object is cast twice, so it must implement
        // ICacheModifiedListener and be a FragmentActivity, or a ClassCastException is thrown.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(), (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d("OCMessageAckMemberList", "login() : END ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("OCMessageAckMemberList", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("OCMessageAckMemberList", "onActivityResult() END");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Log.d("OCMessageAckMemberList", "onClick() END");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d("OCMessageAckMemberList", "onCreate() - BEGIN");
        super.onCreate(bundle);
        // Assigned only after super.onCreate returns, so activityRef is still null while
        // super.onCreate runs.
        this.activityRef = new WeakReference<>(this);
        OCUtility.setStatusBarColor(this);
        Log.d("OCMessageAckMemberList", "onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d("OCMessageAckMemberList", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("OCMessageAckMemberList", "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("OCMessageAckMemberList", "onResume() - BEGIN");
        super.onResume();
        Log.d("OCMessageAckMemberList", "onResume() - END");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("OCMessageAckMemberList", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Log.d("OCMessageAckMemberList", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        Log.d("OCMessageAckMemberList", "onStart() - BEGIN");
        super.onStart();
        Log.d("OCMessageAckMemberList", "onStart() - END");
    }

    protected void sendFBInviteEvent() {
        AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers", (Context) this.activityRef.get());
    }

    @Override
    public void sendLogoutRequest() {
        // A null listener means no cache callback is routed back to this screen for the logout.
        OCRequestUtility.sendOCLogoutRequest((ICacheModifiedListener) null, (Context) this.activityRef.get());
    }

    @Override
    protected void showLoginScreen(int i) {
        Log.d("OCMessageAckMemberList", "showLoginScreen() BEGIN");
        Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
        // setFlags replaces any flags already on the intent with exactly the caller's value.
        intent.setFlags(i);
        startActivity(intent);
        Log.d("OCMessageAckMemberList", "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI() {
        // The inherited isActivityPerformed flag is set before control passes to OCUtility to show
        // the login screen.
        isActivityPerformed = true;
        Log.d("OCMessageAckMemberList", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCMessageAckMemberList", BaseActivity.baseIntsance);
        Log.d("OCMessageAckMemberList", "showLoginScreenUI() : END");
    }

    @Override
    public void startService() {
        Log.d("OCMessageAckMemberList", "startService() - BEGIN");
        try {
            // This calls Context.startService, not this override. Any Throwable is caught and
            // printed so the screen keeps running, such as the IllegalStateException Android can
            // raise for a service start from the background.
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        Log.d("OCMessageAckMemberList", "startService() - END");
    }
}
