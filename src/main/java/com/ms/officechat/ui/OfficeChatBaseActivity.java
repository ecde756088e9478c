/*
 * Base activity for the app's screens, layered on EngageBaseActivity. It supplies the app-specific
 * hooks: the shared OCCache response handler, login, logout, refresh, URLs, credential loading and
 * the start of OCService. It also runs a progress dialog driven by handler messages, shows or
 * hides the no-network banner, registers feed-count and network-change listeners, and performs
 * sign-out cleanup. Many hooks act through BaseActivity.baseIntsance rather than this, while
 * others use activityRef, which onCreate sets, so those methods expect onCreate to have run.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.INetworkStateChangeNotifier;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.handler.OCTransactionQManager;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.logger.MSLogHandler;

public class OfficeChatBaseActivity extends EngageBaseActivity implements IUpdateFeedCountListener {

    public static String TAG = "OfficeChatBaseActivity";
    /**
     * Weak reference to this activity, set in onCreate and used as the context and listener in
     * several methods below.
     */
    WeakReference activityRef;

    @Override
    public MResponse cacheModified(MTransaction reqTrans) {

        // Clears both the dialog tagged "1005" on the shared base activity and this activity's own
        // progress dialog before the parent handles the transaction, so every cache update removes
        // any spinner.
        ProgressDialogHandler.dismiss((FragmentActivity) BaseActivity.baseIntsance.get(), "1005");
        dismissProgressDialog();
        return super.cacheModified(reqTrans);
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    @Override
    public void gotIM(EngageMMessage message) {
        // Subtypes 5 and 12 both lead to the leave-conversation flow; every other subtype is
        // ignored.
        byte subType = message.subType;
        switch (subType) {
            case 5:
            case 12:

                handleLeaveConversationFlow(message);

                break;

            default:
                break;
        }
    }

    public void handleNoNetworkToast() {
        handleNoNetworkMessage("");
    }

    @Override
    public void handleSignOutBackEnd() {
        Log.d(TAG, "handleSingOutBackEnd() - begin");

        SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Both flags are committed with commit(), which writes synchronously, so they are stored
        // before the cleanup below continues.
        editor.putBoolean("last_logged_in", true);

        editor.putBoolean("isMinimized", false);
        editor.commit();

        // 1st unregister Gcm then un subscribe
        OCUtility.unregisterGCM(getApplicationContext());

        // Each push-service call is guarded because getPushService() may return null.
        if (PushService.getPushService() != null) {
            PushService.getPushService().stopMessageStatusChecking();
        }

        // The HTTP unsubscribe must run before isHTTPFallback is cleared below, or this branch
        // would never fire.
        if (Cache.isHTTPFallback) {
            RequestUtility.sendUnSubscribeOverHttp((Context) activityRef.get(),OCCache.responseHandler);
        }

        if (PushService.getPushService() != null) {
            PushService.getPushService().stopPushListener();
        }
        FileUtility.deleteTempFiles((Context) activityRef.get());
        // Clearing the session id makes logoutOnDeviceDisabled skip any later call, because it
        // acts only while sessionId is non-null.
        Engage.sessionId = null;
        Cache.isHTTPFallback = false;
        Cache.isPushSubscribedSuccessfully = false;

        showLoginScreenUI();
        Log.d(TAG, "handleSingOutBackEnd() - end");
    }

    @Override
    public void handleUI(Message msg) {
        // Only what == 2 is handled; other message codes are dropped without reaching the parent.
        // For example, loggingIn posts (2, -190, -190), which shows the dialog, and -191 dismisses
        // it.
        if (msg.what == 2) {
            switch (msg.arg1) {
                case -190:
                    if (UiUtility.isActivityAlive((Activity) activityRef.get())) {
                        Log.d(TAG, "loggingIn() ");
                        OfficeChatBaseActivity.this.showProgressDialog();
                    }
                    break;

                case -191:
                    // Dismisses only when a dialog exists and the activity is still alive.
                    if (progressDialog_new != null && UiUtility.isActivityAlive((Activity) activityRef.get())) {
                        progressDialog_new.dismiss();
                    }
                    break;
                default:
                    super.handleUI(msg);
                    break;
            }
        }
    }

    @Override
    protected void loadCredentials(SharedPreferences preferences23, Context context) {

        Log.d(TAG, "loadCredentials() : BEGIN ");
        OCUtility.loadCredentials(preferences23, context);
        Log.d(TAG, "loadCredentials() : END ");

    }

    @Override
    public void loggingIn() {
        Log.d(TAG, "loggingIn() : BEGIN");
        // Posts what = 2 and arg1 = -190 through mHandler; handleUI turns that message into
        // showProgressDialog.
        Message obtainMessage = mHandler.obtainMessage(2, -190, -190);
        mHandler.sendMessage(obtainMessage);
        Log.d(TAG, "loggingIn() : END");
    }

    @Override
    protected void login() {

        Log.d(TAG, "login() : BEGIN ");
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d(TAG, "login() : END ");

    }

    @Override
    public void logoutOnDeviceDisabled() {
        Log.d(TAG, "logoutOnDeviceDisabled() :: Start");
        MSLogHandler.userAction("BaseActivity", "logoutOnDeviceDisabled() :: Start");

        // A null session means the user is already signed out, so nothing is done. Otherwise
        // queued transactions and the cache are cleared before the sign-out cleanup runs.
        if (Engage.sessionId != null) {
            OCTransactionQManager.getInstance().clearAllTransactions();
            OCUtility.clearCache();
            handleSignOutBackEnd();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OCUtility.setStatusBarColor(this);
        activityRef = new WeakReference(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Undoes the registration made in onResume, so feed-count updates stop while the activity
        // is paused.
        unRegisterFeedCountListener();

        hideNoNetworkMsgView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the network-change notifier, which requires it to be an
        // INetworkStateChangeNotifier for the cast to succeed.
        if (PushService.getPushService() != null && activityRef != null) {
            PushService.getPushService().registerNetworkChangeNotifier((INetworkStateChangeNotifier) activityRef.get());
        }
        registerFeedCountListener((IUpdateFeedCountListener) activityRef.get());
        // Recomputed on each resume: with no network the banner shows an empty message, otherwise
        // it is hidden.
        if (!Utility.isNetworkAvailable(getApplicationContext())) {
            handleNoNetworkMessage("");
        } else {
            hideNoNetworkMsgView();
        }

    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() BEGIN ");
        super.onServiceStartCompleted();
        Log.d(TAG, "onServiceStartCompleted() END ");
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
    public void refresh() {
        Log.d(TAG, "refresh() BEGIN");
        // The shared base activity serves as both the target and the refresh listener, not
        // necessarily this one.
        OCUtility.refresh(getApplicationContext(), BaseActivity.baseIntsance.get(), mHandler,
                (IRefreshListener) BaseActivity.baseIntsance.get());
        Log.d(TAG, "refresh() END");
    }

    @Override
    public void sendLogoutRequest() {
        // Passes null as the first argument and uses this activity, through activityRef, as the
        // context.
        OCRequestUtility.sendOCLogoutRequest(null, (Context) activityRef.get());
    }

    @Override
    protected void setUrls() {
        Log.d(TAG, "setUrls() BEGIN ");
        OCUtility.setURLs();
        Log.d(TAG, "setUrls() END ");

    }

    @Override
    protected void showLoginScreen(int flags) {
        Log.d(TAG, "showLoginScreen() BEGIN");
        Intent i = new Intent(getApplicationContext(), LoginScreen.class);
        i.setFlags(flags);
        startActivity(i);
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
    public void showProgressDialog() {
        // The dialog is created once with the base activity's context and reused. It is shown only
        // while this activity is alive.
        if (progressDialog_new == null) {
            progressDialog_new = new CustomProgressDialog((Context) BaseActivity.baseIntsance.get(), R.layout.progress_component_layout);
        }

        if (UiUtility.isActivityAlive((Activity) activityRef.get())) {
            progressDialog_new.show();
        }
    }

    @Override
    public void startService() {
        Log.d(TAG, "startService() - BEGIN");
        try {
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d(TAG, "startService() - END");
    }

    /**
     * This and the three overrides below do nothing in this class, so airplane-mode messages, view
     * refreshes and count updates have no effect unless a subclass overrides them.
     */
    @Override
    protected void handleAirplaneModeMessage(String string) {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void updateCounts() {

    }

    @Override
    public void updateWhatsNewChats() {

    }
}
