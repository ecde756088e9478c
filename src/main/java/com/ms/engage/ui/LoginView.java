/*
 * handleLogin checks the fields, stores encrypted credentials and the server address in Engage's
 * static fields, saves the domain and sends the login request (request type 1). cacheModified
 * answers a successful login with the configuration request (135) and turns each outcome into a
 * handler message; handleUI then closes the progress dialog and shows the error toast or the
 * landing page. The activityRef and the Engage and Constants URL fields are static state, and the
 * address is set before the login request goes out.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.SubstringUtils;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The library's sign-in screen: email, password and domain (or single sign-on through
 * SSOAppsWebView). Started for request 1 by Engage (extra "isAutoLogin") and by screens that find
 * the session gone. Answers RESULT_OK once signed in and configured; back answers RESULT_CANCELED.
 */
public class LoginView extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginView";

    /**
     * Raw weak reference to the newest instance, set on each onCreate; handleLogin hides the
     * keyboard through it. Being weak, it does not keep a closed screen alive.
     */
    public static WeakReference activityRef;

    EditText userIdEdit;
    EditText passwordEdit;
    AutoCompleteTextView domainEdit;
    CustomArrayAdapter domainAdapter;
    Dialog ssoDialog;
    /**
     * Holds at most the last used domain; the adapter is built over this same list.
     */
    private final ArrayList<String> domainList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        setContentView(R.layout.login_view_layout);
        userIdEdit = (EditText) findViewById(R.id.userid_edit);
        passwordEdit = (EditText) findViewById(R.id.pwd_edit);
        domainEdit = (AutoCompleteTextView) findViewById(R.id.domain_edit);

        // The last used domain is offered in the dropdown.
        SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(this);
        // handleLogin writes this key with the sanitized domain on each sent attempt; a blank
        // value prefills nothing.
        String lastDomain = pref.getString("login_domain_url", "");
        if (lastDomain != null && !lastDomain.trim().isEmpty()) {
            domainList.add(lastDomain);
            domainEdit.setText(lastDomain);
        }
        domainAdapter = new CustomArrayAdapter(this, R.layout.dropdown_item, domainList, domainEdit);
        domainEdit.setAdapter(domainAdapter);
        domainEdit.setOnTouchListener(new LoginDropdownTouchListener(this));

        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.sso_login_btn).setOnClickListener(this);
        findViewById(R.id.clear_userid_btn).setOnClickListener(new FeedDetailsClickListener3(this, 2));
        findViewById(R.id.clear_pwd_btn).setOnClickListener(new SwitchClickListener3(this, 2));
        findViewById(R.id.clear_domain_btn).setOnClickListener(new ActionClickListener3(this, 1));

        // Profile pictures stored earlier are loaded into memory while the user signs in.
        new Thread(new ImageCacheLoader(this)).start();
    }

    @Override
    public void onClick(View view) {
        // Only the two login buttons are routed here; any other id is ignored.
        int id = view.getId();
        if (id == R.id.login_btn) {
            handleLogin();
        } else if (id == R.id.sso_login_btn) {
            showSSODialog();
        }
    }

    /**
     * Static, with an unused view argument; it empties the field and moves focus to it.
     */
    public static void clearUserIdField(LoginView loginView, View view) {
        loginView.userIdEdit.setText("");
        loginView.userIdEdit.requestFocus();
    }

    public static void clearPasswordField(LoginView loginView, View view) {
        loginView.passwordEdit.setText("");
        loginView.passwordEdit.requestFocus();
    }

    public static void clearDomainField(LoginView loginView, View view) {
        loginView.domainEdit.setText("");
        // The field is made focusable first, since requestFocus has no effect on a view that
        // cannot take focus.
        loginView.domainEdit.setFocusableInTouchMode(true);
        loginView.domainEdit.setFocusable(true);
        loginView.domainEdit.requestFocus();
    }

    /** Asks for the company domain and signs in through that domain's single sign-on page. */
    private void showSSODialog() {
        // A new dialog is built on each call, and the field keeps only the latest.
        ssoDialog = new Dialog(this);
        ssoDialog.setContentView(R.layout.sso_domain_dialog);
        EditText domainInput = (EditText) ssoDialog.findViewById(R.id.sso_domain_edit);
        ssoDialog.findViewById(R.id.sso_continue_btn).setOnClickListener(new LoginDomainClickListener(this, domainInput));
        ssoDialog.findViewById(R.id.sso_cancel_btn).setOnClickListener(new LoginDismissClickListener(this, domainInput));
        ssoDialog.show();
    }

    /** Opens a single sign-on provider picked from the provider list. */
    public void openProviderUrl(String providerUrl) {
        Log.d(TAG, "openProviderUrl: " + providerUrl);
        Intent browser = new Intent(this, SSOAppsWebView.class);
        browser.putExtra("DomainURL", providerUrl);
        browser.putExtra("fromProviderUrl", true);
        isActivityPerformed = true;
        // Request code 10 is the one onActivityResult checks for the 2222 answer.
        startActivityForResult(browser, 10);
    }

    /** Checks the fields and sends the login request; false when nothing was sent. */
    boolean handleLogin() {
        String loginId = userIdEdit.getText().toString().trim();
        // The password is not trimmed, unlike the other two fields, so surrounding spaces stay
        // part of it.
        String pwd = passwordEdit.getText().toString();
        String domainUrl = domainEdit.getText().toString().trim();
        // Checks run in order and stop at the first failure, which shows a toast and returns false
        // before any Engage field or preference is changed.
        if (loginId.isEmpty()) {
            MAToast.makeText(this, getString(R.string.str_enter_email), Toast.LENGTH_SHORT);
            userIdEdit.requestFocus();
            return false;
        }
        if (pwd.isEmpty()) {
            MAToast.makeText(this, getString(R.string.pwd_validation_msg), Toast.LENGTH_SHORT);
            passwordEdit.requestFocus();
            return false;
        }
        // The sanitized form is the one validated, stored and split below.
        String dom = Utility.sanitaizDomain(domainUrl);
        if (!Utility.isValidServerUrl(dom)) {
            MAToast.makeText(this, getString(R.string.domain_incorrect), Toast.LENGTH_SHORT);
            domainEdit.requestFocus();
            return false;
        }
        if (!Utility.isNetworkAvailable(getApplicationContext())) {
            MAToast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
            return false;
        }
        // Engage keeps encrypted copies, while the request below is sent the plain values.
        Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", pwd, getApplicationContext());
        Engage.loginId = EncryptDecryptUtility.getEncryptedValue("login_key", loginId, getApplicationContext());
        Utility.hideKeyboard((Activity) activityRef.get());
        showProgressDialog();

        // "company.example.com" is split into the domain "company" and the server "example.com".
        Engage.url = dom;
        Engage.domain = "";
        int start = Engage.url.indexOf(".");
        if (start > -1) {
            Engage.domain = Engage.url.substring(0, start);
            Engage.url = SubstringUtils.substringAfter(Engage.url, ".", 1);
        } else {
            Engage.domain = Engage.url;
        }
        Engage.completeUrl = "https://" + Engage.domain + "." + Engage.url;
        Constants.JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url + "/api/";
        // Runs only after the new base URL is in place.
        Constants.setApiUrls();
        // The domain is saved before the answer arrives, so a failed attempt still becomes the
        // next prefill; the Google flag is cleared.
        PulsePreferencesUtility.INSTANCE.get(this).edit().putString("login_domain_url", dom)
                .putBoolean("is_google_login", false).apply();

        // The answer comes back through cacheModified with request type 1.
        RequestUtility.sendLoginRequest(this, getApplicationContext(), loginId, pwd);
        return true;
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class handles the transaction first; its result supplies isError and
        // errorString.
        MResponse result = super.cacheModified(transaction);
        int reqType = transaction.requestType;
        HashMap response = transaction.mResponse.response;
        if (reqType == 1) {
            // Short-circuits: handleLoginResponse runs only when there is no error and a response
            // map exists.
            boolean loginSuccess = !result.isError && response != null
                    && Utility.handleLoginResponse(getApplicationContext(), response, this);
            if (loginSuccess) {
                // Signed in: the company configuration comes next (request 135).
                RequestUtility.sendConfigurationRequest(this, getApplicationContext(), true);
            } else {
                // A null or empty error text falls back to the generic failure message.
                String error = result.errorString != null && !result.errorString.isEmpty()
                        ? result.errorString : getString(R.string.str_login_failed);
                // what 1, arg1 the request type, arg2 4 for failure with the text in obj; handleUI
                // reads these fields.
                mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 4, error));
            }
        } else if (reqType == 135 && !result.isError) {
            Utility.handleConfigurationSettings(getApplicationContext(), response, this, transaction.extraInfo);
            // arg2 3 marks success and leads handleUI to the landing page.
            mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3));
        }
        return result;
    }

    @Override
    public void handleUI(Message msg) {
        // Only what 1 for request 1 or 135 is handled here; any other message goes to the base
        // class.
        if (msg.what == 1 && (msg.arg1 == 1 || msg.arg1 == 135)) {
            dismissProgressDialog();
            if (msg.arg2 == 4) {
                MAToast.makeText(this, (String) msg.obj, Toast.LENGTH_LONG);
            } else if (msg.arg2 == 3) {
                showLandingPage();
            }
            return;
        }
        super.handleUI(msg);
    }

    private void showLandingPage() {
        // A null intent starts nothing, yet the screen still answers RESULT_OK and closes.
        Intent intent = Utility.getLandingPageIntent(getApplicationContext());
        isActivityPerformed = true;
        if (intent != null)
            startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSOAppsWebView answers 2222 once it has signed in and loaded the configuration.
        if (requestCode == 10 && resultCode == 2222) {
            // Any other result code leaves the sign-in screen open.
            showLandingPage();
        }
    }

    @Override
    public void onBackPressed() {
        isActivityPerformed = true;
        setResult(RESULT_CANCELED);
        finish();
    }
}
