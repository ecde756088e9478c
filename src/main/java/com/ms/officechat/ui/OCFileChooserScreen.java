/*
 * An Android activity that adapts the shared file chooser to this app. It supplies the attachment
 * preview and colleague selection screens, the app-wide HTTP response handler, and the login,
 * logout, login-screen and service steps. It also logs around several lifecycle calls.
 * callOnCreate stores this activity in the inherited _instance before the base callOnCreate runs.
 * The intent builders, the analytics event and the logout request all take their Context from
 * _instance.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.FileChooserView;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.invitecontacts.OCSelectColleaguesScreen;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.SoftReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class OCFileChooserScreen extends FileChooserView {

    @Override
    protected void callOnCreate(){
        // Assigned before super.callOnCreate, so whatever the base method runs already finds this
        // activity in _instance.
        _instance = new SoftReference<>(this);
        super.callOnCreate();
    }

    @Override
    protected Intent getAttachmentPreviewIntent() {
        return new Intent((Context) _instance.get(), OCAttachmentPreviewActivity.class);
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    protected Intent getSelectColleaguesScreenIntent(){
        // Builds the colleague selection intent using the activity held in _instance as Context.
        return new Intent((Context) _instance.get(), OCSelectColleaguesScreen.class);
    }

    @Override
    protected void login() {
        Log.d("OCFileChooserScreen", "login() : BEGIN ");
        // The activity from BaseActivity.baseIntsance is cast to both listener and fragment host;
        // a wrong type throws ClassCastException and a cleared reference passes null.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
        Log.d("OCFileChooserScreen", "login() : END ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("OCFileChooserScreen", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("OCFileChooserScreen", "onActivityResult() END");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Log.d("OCFileChooserScreen", "onClick() END");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("OCFileChooserScreen", "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        OCUtility.setStatusBarColor(this);
        Log.d("OCFileChooserScreen", "onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d("OCFileChooserScreen", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("OCFileChooserScreen", "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("OCFileChooserScreen", "onResume() - BEGIN");
        super.onResume();
        Log.d("OCFileChooserScreen", "onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("OCFileChooserScreen", "onStart() - BEGIN");
        super.onStart();
        Log.d("OCFileChooserScreen", "onStart() - END");
    }

    protected void sendFBInviteEvent(){
        // Sends the invite-coworkers analytics event with the activity from _instance as its
        // Context.
        AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers", (Context) _instance.get());
    }

    @Override
    public void sendLogoutRequest(){
        // Sends the app's logout request with null as the first argument and the activity from
        // _instance as Context.
        OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
    }

    @Override
    protected void showLoginScreen(int resultCode){
        Log.d("OCFileChooserScreen", "showLoginScreen() BEGIN");
        Intent loginIntent = new Intent(getApplicationContext(),LoginScreen.class);
        // The int parameter replaces the intent's flags, so it must hold Intent flag bits.
        loginIntent.setFlags(resultCode);
        startActivity(loginIntent);
        Log.d("OCFileChooserScreen", "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI(){
        // Marks that a transition was triggered before OCUtility receives this screen's tag and
        // the shared baseIntsance reference.
        isActivityPerformed = true;
        Log.d("OCFileChooserScreen", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCFileChooserScreen",BaseActivity.baseIntsance);
        Log.d("OCFileChooserScreen", "showLoginScreenUI() : END");
    }

    @Override
    public   void startService(){
        Log.d("OCFileChooserScreen", "startService() - BEGIN");
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), OCService.class);
            // Uses the inherited startService(Intent) overload, so there is no recursion into this
            // method; any Throwable is printed and ignored.
            startService(serviceIntent);
        }catch (Throwable th){
            th.printStackTrace();
        }
        Log.d("OCFileChooserScreen", "startService() - END");
    }
}
