/*
 * Specialises the shared album screen for this app. Attachment previews go to
 * OCAttachmentPreviewActivity, HTTP transactions go to the shared OCCache.responseHandler, and
 * login, logout, the login screen and the background service go through OCUtility,
 * OCRequestUtility and OCService. Most lifecycle overrides only wrap the superclass call in log
 * lines. onCreate stores a weak self-reference in the inherited _instance, and the intent and
 * logout helpers take their Context from it.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.AlbumActivity;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class OCAlbumActivity extends AlbumActivity {

    @Override
    public void onClick(View v) {
        Log.d("OCAlbumActivity", "onClick() - START ");
        super.onClick(v);
        Log.d("OCAlbumActivity", "onClick() - END ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // _instance is assigned only after super.onCreate returns, so code the superclass runs
        // during its own onCreate still sees the field's earlier value.
        _instance = new WeakReference<>(this);
        OCUtility.setStatusBarColor((AppCompatActivity) _instance.get());
        Log.d("OCAlbumActivity", "onCreate() - START ");
        Log.d("OCAlbumActivity", "onCreate() - END ");
    }

    @Override
    protected void onDestroy() {
        Log.d("OCAlbumActivity", "onDestroy() - START ");
        super.onDestroy();
        Log.d("OCAlbumActivity", "onDestroy() - END ");
    }

    @Override
    protected void onPause() {
        Log.d("OCAlbumActivity", "onPause() - START ");
        super.onPause();
        Log.d("OCAlbumActivity", "onPause() - END ");
    }

    @Override
    protected void onResume() {
        Log.d("OCAlbumActivity", "onResume() - START ");
        super.onResume();
        Log.d("OCAlbumActivity", "onResume() - END ");
    }

    @Override
    protected void onStart() {
        Log.d("OCAlbumActivity", "onStart() - START ");
        super.onStart();
        Log.d("OCAlbumActivity", "onStart() - END ");
    }

    @Override
    protected void onStop() {
        Log.d("OCAlbumActivity", "onStop() - START ");
        super.onStop();
        Log.d("OCAlbumActivity", "onStop() - END ");
    }

    protected Intent attachmentPreviewIntent() {
        // Builds the explicit preview intent from the weakly held activity rather than from this,
        // so it depends on onCreate having set _instance.
        return (new Intent((Context) _instance.get(), OCAttachmentPreviewActivity.class));
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Returns one static handler, so this screen's responses reach the same object as every
        // other screen in this package.
        return OCCache.responseHandler;
    }

    @Override
    protected void login() {
        Log.d("OCAlbumActivity", "login() : BEGIN ");
        // The object in baseIntsance must be both an ICacheModifiedListener and a
        // FragmentActivity, or one of the casts throws ClassCastException.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) baseIntsance.get(), (FragmentActivity) baseIntsance.get());
        Log.d("OCAlbumActivity", "login() : END ");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("OCAlbumActivity", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Log.d("OCAlbumActivity", "onServiceStartCompleted() : END ");
    }

    @Override
    public void sendLogoutRequest() {
        OCRequestUtility.sendOCLogoutRequest(null, (Context) _instance.get());
    }

    @Override
    protected void showLoginScreen(int flags) {
        Log.d("OCAlbumActivity", "showLoginScreen() BEGIN");
        // The intent is built with the application context but started through this activity;
        // setFlags replaces all flags with the caller's value.
        Intent loginIntent = new Intent(getApplicationContext(), LoginScreen.class);
        loginIntent.setFlags(flags);
        startActivity(loginIntent);
        Log.d("OCAlbumActivity", "showLoginScreen() END");
    }

    @Override
    public void showLoginScreenUI() {
        isActivityPerformed = true;
        Log.d("OCAlbumActivity", "showLoginScreenUI() : BEGIN");
        OCUtility.showLoginScreen("OCAlbumActivity", baseIntsance);
        Log.d("OCAlbumActivity", "showLoginScreenUI() : END");
    }

    @Override
    public void startService() {
        Log.d("OCAlbumActivity", "startService() - BEGIN");
        try {
            // Calls the Context.startService(Intent) overload, not this no-argument method, so
            // there is no recursion; any Throwable is printed and swallowed, and the caller
            // carries on.
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("OCAlbumActivity", "startService() - END");
    }
}
