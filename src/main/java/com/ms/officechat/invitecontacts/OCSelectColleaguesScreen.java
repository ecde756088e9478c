/*
 * Reuses the engage invite-colleagues picker but sends request answers to OCCache.responseHandler.
 * Login, logout, the login screen and the background service go to their OfficeChat versions, and
 * the status bar is tinted after the base onCreate.
 */
package com.ms.officechat.invitecontacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.ui.BaseActivity;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.ui.LoginScreen;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * The invite-colleagues picker of the engage library, with responses, login, logout, service
 * start and the login screen going to the OfficeChat versions.
 */
public class OCSelectColleaguesScreen extends SelectColleaguesScreen {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OCUtility.setStatusBarColor(this);
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    @Override
    protected void login() {
        // Passes the activity held in BaseActivity.baseIntsance, not this screen, as both cache
        // listener and fragment activity; the casts throw unless it is both.
        OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
                (FragmentActivity) BaseActivity.baseIntsance.get());
    }

    @Override
    public void sendLogoutRequest() {
        OCRequestUtility.sendOCLogoutRequest(null, this);
    }

    @Override
    protected void showLoginScreen(int flags) {
        Intent i = new Intent(getApplicationContext(), LoginScreen.class);
        i.setFlags(flags);
        startActivity(i);
    }

    @Override
    public void showLoginScreenUI() {
        isActivityPerformed = true;
        OCUtility.showLoginScreen("OCSelectColleaguesScreen", BaseActivity.baseIntsance);
    }

    @Override
    public void startService() {
        // Any Throwable from starting OCService is only logged, and the screen carries on.
        try {
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
