package com.ms.engage.invitecontacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the LinkedIn sign-in web page. This build has no LinkedIn sign-in service, so no
 * page is loaded and nothing is signed in: the screen clears any stored LinkedIn credentials and
 * answers RESULT_CANCELED to its caller (request code 101), as the real page does on a sign-in
 * error. The members that LinkedinWebViewClient reads stay, so that client compiles unchanged.
 */
public class LinkedinWebView extends BaseActivity {

    static final String ACCESS_TOKEN_KEY = "linkedin_access_token";

    public static WeakReference _instance;
    public final String logTag = "LinkedinWebView";
    public ProgressDialog progressDialog;
    public SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference(this);
        preferences = getSharedPreferences(Constants.LINKEDIN_AUTH_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferencesCredentialStore.getInstance(preferences).clearLinkedInCredentials();
        setResult(RESULT_CANCELED);
        isActivityPerformed = true;
        finish();
    }

    /** No token service is known to this build, so there is no URL to trade the code at. */
    public String getAccessUrl(String code) {
        return null;
    }

    public void storeAccessToken(String accessToken) {
        preferences.edit().putString(ACCESS_TOKEN_KEY, accessToken).apply();
    }

    public static void showProgressDialog(LinkedinWebView screen) {
        screen.progressDialog = ProgressDialog.show(screen, null, screen.getString(R.string.processing_str), true);
    }

    /** The page load that LinkedinWebViewClient watches. */
    public class LinkedInLoadTask {
        public final LinkedinWebView linkedinWebView = LinkedinWebView.this;
    }
}
