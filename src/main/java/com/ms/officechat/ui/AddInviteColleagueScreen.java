/*
 * Office-chat version of the shared add/invite colleague screen. It supplies the app-specific
 * parts of the parent's flow: the HTTP response handler, the colleague list iterator, the
 * select-colleagues and home-screen intents, and the login, logout and service-start actions. Most
 * lifecycle overrides only log and defer to the parent. onCreate stores this activity in the
 * static weak reference _instance, which the intent builders, keyboard hiding and transitions read
 * back, so those helpers need onCreate to have run first. Each navigation away sets
 * isActivityPerformed before starting the next activity.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAAddInviteColleagueScreen;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.invitecontacts.OCSelectColleaguesScreen;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class AddInviteColleagueScreen extends MAAddInviteColleagueScreen {

    private String TAG = "AddInviteColleagueScreen";

    @Override
    public MResponse cacheModified(final MTransaction transaction) {
        Log.d(TAG, "cacheModified() : BEGIN");
        final MResponse response = super.cacheModified(transaction);
        Log.d(TAG, "cacheModified() : END");
        return response;
    }

    @Override
    protected void callOnCreate() {
        super.callOnCreate();
        // When the launching intent carries is_add_coll, its boolean sets the invite flag on the
        // recipient field. Otherwise the flag is forced to true only for a non-admin whose
        // inviteOtherEmployeesAccess is "D" (case ignored), and everyone else keeps the parent's
        // default. getExtras() is dereferenced without a check, so the intent must carry extras.
        if(toEditText != null) {
            if(getIntent().getExtras().containsKey("is_add_coll")) {
                toEditText.updateFromInviteFlag(getIntent().getExtras().getBoolean("is_add_coll"));
            } else {
                if(!Engage.isAdmin) {
                    if(Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D")) {
                        toEditText.updateFromInviteFlag(true);
                    }
                }
            }
        }
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Requests issued by the parent flow report their responses through the shared OCCache
        // handler.
        return OCCache.responseHandler;
    }

    @Override
    protected Intent getSelectColleaguesScreenIntent() {
        return new Intent((Context) MAAddInviteColleagueScreen._instance.get(), OCSelectColleaguesScreen.class);
    }

    @Override
    protected Iterator getUserListIterator() {
        // getInstance() is called only so the cache singleton exists before its static
        // colleaguesList is read. The returned iterator walks that list itself.
        MAColleaguesCache.getInstance();
        return MAColleaguesCache.colleaguesList.iterator();
    }

    @Override
    protected void handleSkipBtn() {
        // Hides the keyboard, finishes, then opens the home screen with a plain startActivity and
        // no result, unlike startHomeScreen, which uses request code 1.
        Utility.hideKeyboard((Activity) MAAddInviteColleagueScreen._instance.get());
        this.finish();
        final Intent regScreen = new Intent((Context) MAAddInviteColleagueScreen._instance.get(), OCNewHomeScreen.class);
        isActivityPerformed = true;
        startActivity(regScreen);
        UiUtility.startActivityTransition((Activity) MAAddInviteColleagueScreen._instance.get());
    }

    @Override
    protected void login() {
        Log.d(TAG, "login() : BEGIN ");
        // The object held by BaseActivity.baseIntsance is cast both to ICacheModifiedListener and
        // to FragmentActivity, so it must be both.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d(TAG, "login() : END ");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult() BEGIN");

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() - BEGIN");

        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate returns. Every cast of _instance.get() to Context or
        // Activity in this class depends on this line.
        MAAddInviteColleagueScreen._instance = new WeakReference<>(this);

        Log.d(TAG, "onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() - BEGIN");

        super.onDestroy();

        Log.d(TAG, "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() - BEGIN");

        super.onResume();

        Log.d(TAG, "onResume() - END");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Log.d(TAG, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() - BEGIN");
        super.onStart();

        Log.d(TAG, "onStart() - END");
    }

    @Override
    protected void sendFBInviteEvent() {
        AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers",
                (Context) MAAddInviteColleagueScreen._instance.get());
    }

    @Override
    public void sendLogoutRequest() {
        OCRequestUtility.sendOCLogoutRequest(null, (Context) MAAddInviteColleagueScreen._instance.get());

    }

    @Override
    protected void showLoginScreen(final int nFlags) {
        Log.d(TAG, "showLoginScreen() BEGIN");
        // setFlags replaces any existing intent flags with the caller's value rather than adding
        // to them.
        final Intent loginScreen = new Intent(getApplicationContext(), LoginScreen.class);
        loginScreen.setFlags(nFlags);
        startActivity(loginScreen);
        Log.d(TAG, "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI() {
        isActivityPerformed = true;
        Log.d(TAG, "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen(TAG, BaseActivity.baseIntsance);
        Log.d(TAG, "showLoginScreenUI() : END");
    }

    @Override
    protected void startHomeScreen() {
        final Intent homeScreen = new Intent((Context) MAAddInviteColleagueScreen._instance.get(), OCNewHomeScreen.class);
        isActivityPerformed = true;
        // Started for result with request code 1. onActivityResult here only logs and forwards to
        // the parent.
        startActivityForResult(homeScreen, 1);
        UiUtility.startActivityTransition((Activity) MAAddInviteColleagueScreen._instance.get());
    }

    @Override
    public void startService() {
        Log.d(TAG, "startService() - BEGIN");

        // Start the Service.
        try {
            // Any Throwable, including errors, is caught and only printed, so the screen carries
            // on even if OCService did not start.
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (final Throwable e) {
            e.printStackTrace();
        }

        Log.d(TAG, "startService() - END");
    }
}
