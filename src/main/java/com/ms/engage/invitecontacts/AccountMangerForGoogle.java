package com.ms.engage.invitecontacts;

import android.os.Bundle;

import com.ms.engage.ui.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the Google account sign-in screen. This build has no Google sign-in service, so no
 * account is picked and nothing is signed in: the screen answers RESULT_CANCELED to its caller
 * (request code 100) and closes itself through ProgressDismissRunnable.
 */
public class AccountMangerForGoogle extends BaseActivity {

    public WeakReference instanceReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceReference = new WeakReference(this);
        setResult(RESULT_CANCELED);
        mHandler.post(new ProgressDismissRunnable(this));
    }
}
