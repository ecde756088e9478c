package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OkHttpHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Single sign-on (SAML / ADFS / OKTA) sign-in. The identity provider's page runs in a web view
 * and SingleSignOnWebViewClient watches its cookies for user_session, which ends the flow. With
 * the "OKTA" extra the screen first shows its own user name / password form: the credentials go
 * to the OKTA authn API (OkHttpHandler), and the session cookie it gets back lets the web view
 * finish the SAML flow without a second login.
 * Extras: url (domain), isSAML, OKTA, ShowMFAPage, from (byte: 2 pre-login, 3 re-login).
 */
public class SingleSignOnWebView extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    public static final int DEFAULT_STATE = 0;

    public String logTag = "SingleSignOnWebView";
    public WeakReference _instance;
    public WebView webView;
    public ProgressBar progressBar;
    public SharedPreferences preferences;
    /** https://host of the OKTA org the SSO url redirects to; found once, then kept in preferences. */
    public String oktaUrl = "";

    private String url = "";
    private boolean isSAML;
    private boolean isOkta;
    private byte from;
    private ProgressDialog progressDialog;

    /** Clears the password field (the clear icon beside it). */
    public static void clearPasswordField(SingleSignOnWebView screen, View view) {
        ((EditText) screen.findViewById(R.id.sso_password)).setText("");
    }

    /**
     * Clears the old cookies, then sets the web view up and loads the sign-in page.
     */
    public class WebViewSetupTask extends AsyncTask<Void, Void, Object> {
        public final SingleSignOnWebView outer = SingleSignOnWebView.this;
        public final SingleSignOnWebView singleSignOnWebView = SingleSignOnWebView.this;
        CookieManager cookieManager;
        final boolean keepCookies;

        WebViewSetupTask(boolean keepCookies) {
            this.keepCookies = keepCookies;
        }

        @Override
        protected void onPreExecute() {
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // after an OKTA sign-in the session cookie must stay for the web flow
            if (!keepCookies)
                cookieManager.removeAllCookies(null);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            SystemClock.sleep(1000);
            return false;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onPostExecute(Object result) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSaveFormData(false);
            settings.setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19 MAWebView=true");
            webView.setWebChromeClient(new SingleSignOnChromeClient(this));
            webView.setWebViewClient(new SingleSignOnWebViewClient(this));
            String loadUrl = getSignInUrl();
            Log.d(logTag, "load sign-in page: " + loadUrl);
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<Activity>(this);
        setContentView(R.layout.single_sign_on_web_view);
        preferences = PulsePreferencesUtility.INSTANCE.get(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = Utility.sanitaizDomain(extras.getString("url", ""));
            isSAML = extras.getBoolean("isSAML", false);
            isOkta = extras.getBoolean("OKTA", false);
            from = extras.getByte("from", (byte) 0);
        }
        webView = findViewById(R.id.sso_web_view);
        progressBar = findViewById(R.id.sso_progress);
        oktaUrl = preferences.getString("OKTA_URL", "");
        isActivityPerformed = true;

        if (isOkta) {
            // own form first; the web view stays hidden until the session is known
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            findViewById(R.id.sso_login_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.sso_password_clear).setOnClickListener(new ClickDispatcher(this, 3));
            findViewById(R.id.sso_sign_in_btn).setOnClickListener(v -> onSignInClicked());
        } else {
            findViewById(R.id.sso_login_layout).setVisibility(View.GONE);
            new WebViewSetupTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** SAML and ADFS use different entry paths on the domain. */
    String getSignInUrl() {
        return "https://" + url + (isSAML ? "/saml/init?is_mobile=true" : "/adfs?is_mobile=true");
    }

    private void onSignInClicked() {
        String userName = ((EditText) findViewById(R.id.sso_username)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.sso_password)).getText().toString();
        if (userName.isEmpty() || password.isEmpty())
            return;
        if (!Utility.isNetworkAvailable(this)) {
            MAToast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
            return;
        }
        presentProgressDialog(1);
        String baseUrl = "https://" + url;
        String pathUrl = isSAML ? "/saml/init?is_mobile=true" : "/adfs?is_mobile=true";
        if (!oktaUrl.isEmpty()) {
            signInWithOkta(baseUrl, pathUrl);
            return;
        }
        // The sign-in url redirects to the OKTA org; OktaRedirectCallback reads its host.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(true).build();
        Request request = new Request.Builder().url(baseUrl + pathUrl).get().build();
        client.newCall(request).enqueue(new OktaRedirectCallback(this, baseUrl, pathUrl));
    }

    /** Posts the form's credentials to the OKTA authn API; the result comes to gotOKTAResponse / mfaParsing. */
    public void signInWithOkta(String baseUrl, String pathUrl) {
        String userName = ((EditText) findViewById(R.id.sso_username)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.sso_password)).getText().toString();
        String json = "{\"username\":" + JSONObject.quote(userName) + ",\"password\":" + JSONObject.quote(password) + "}";
        presentProgressDialog(1);
        new OkHttpHandler(this, this).execute(oktaUrl + Constants.OKTA_AUTH_API, Constants.REQUEST_TYPE_POST, json, 0);
    }

    @Override
    public void gotOKTAResponse(String status, String result) {
        if (status.contains("Error")) {
            MAToast.makeText(this, getString(R.string.authentication_error), Toast.LENGTH_SHORT);
            return;
        }
        // The session cookie is now in the cookie store: the web flow ends on user_session.
        findViewById(R.id.sso_login_layout).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new WebViewSetupTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void mfaParsing(boolean isMFAConfigured, String result) {
        if (!UiUtility.isActivityAlive(this))
            return;
        if (isMFAConfigured) {
            // second factor is asked for by the identity provider's own page
            gotOKTAResponse("", result);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.authentication_error);
        builder.setMessage(R.string.str_not_configured_factor);
        builder.setNegativeButton(getString(R.string.text_configure), new SingleSignOnMfaLinkClickListener(this));
        builder.setPositiveButton(getString(R.string.cancel_txt), DialogDismissClickListener.SECOND);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new AlertButtonsShowListener(dialog));
        dialog.show();
    }

    @Override
    public void presentProgressDialog(int position) {
        if (!UiUtility.isActivityAlive(this) || (progressDialog != null && progressDialog.isShowing()))
            return;
        progressDialog = new ProgressDialog(this, R.style.customMaterialDialogNoTiitle);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.please_wait_txt));
        progressDialog.show();
    }

    @Override
    public void hideProgressDialog(int position) {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (position == 2 && progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
        });
    }

    /** Posts "hide the progress" (what 2, arg1 position) to the UI handler. */
    public void sendHideProgressMessage(int position) {
        if (mHandler != null)
            mHandler.sendMessage(mHandler.obtainMessage(2, position, position));
        else
            hideProgressDialog(position);
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1 && msg.obj instanceof HashMap) {
            // sign-in refused: the reason is shown and, when asked, the screen closes
            HashMap map = (HashMap) msg.obj;
            hideProgressDialog(2);
            Object error = map.get("errorString");
            if (error != null)
                MAToast.makeText(this, error.toString(), Toast.LENGTH_LONG);
            if (Boolean.TRUE.equals(map.get("closeScreen"))) {
                isActivityPerformed = true;
                finish();
            }
        } else if (msg.what == 2) {
            hideProgressDialog(msg.arg1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and leaves the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            isActivityPerformed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
