/*
 * Hosts a WebView that loads the plan or upgrade URL passed in the launching intent. onCreate
 * picks the header title and analytics event from the stored plan and the URL. PremiumPageLoadTask
 * then asks the base handler for a progress dialog, waits a second off the UI thread, restores the
 * session cookie and loads the page. When resultUrl contains "success", back navigation runs
 * processSuccessUrl, which records the plan, saves the subscribe flag and finishes with result
 * 1021. A static helper builds an upgrade email intent.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Engage;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class OCPremiumScreen extends OfficeChatBaseActivity {
    String url;
    WebView webView;
    /**
     * Soft reference to this activity, passed to helpers that need a Context, Activity or
     * AppCompatActivity.
     */
    SoftReference activityRef22;
    CustomProgressDialog progressDialog;
    SharedPreferences.Editor prefsEditor;
    /**
     * The body is HTML joined with break tags and converted by Html.fromHtml. If
     * UiUtility.isGmailClientExists accepts the intent, the activity starts directly with a
     * transition; otherwise a system chooser titled with the subject plus " via" opens.
     */
    static void sendPremiumEmail(OCPremiumScreen wContext){
        PackageManager packageManager = wContext.getPackageManager();

        String mailBody = " "+wContext.getString(R.string.str_premium_body1) + "<br/><br/>" + wContext.getString(R.string.str_premium_body2) +
                "<br/><br/>" +wContext.getString(R.string.str_premium_body3);

        String mailSubject = wContext.getString(R.string.str_premium_subject);
        String[] mailsTo = new String[]{wContext.getString(R.string.str_premium_email_to)};
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, mailsTo);
        mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBody));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        if(UiUtility.isGmailClientExists(mailIntent, packageManager)){
            wContext.startActivity(mailIntent);
            UiUtility.startActivityTransition((Activity) wContext.activityRef22.get());
        }
        else {// otherwise show the default chooser
            wContext.startActivity(Intent.createChooser(mailIntent, mailSubject + " via"));
        }
    }
    MAToolBar titleBar;
    Intent launchIntent;
    private SharedPreferences prefs;
    String resultUrl;

    /**
     * Does nothing unless resultUrl contains "success". A domain_plan query value is recorded
     * through trackPlanChange and finishes with true; a missing value finishes with false.
     */
    private void processSuccessUrl() {
        if(resultUrl != null && resultUrl.contains("success")) {
            HashMap queryMap = Utility.getURLQueryMap(resultUrl);
            if(queryMap.get("domain_plan") != null) {
                trackPlanChange((String) queryMap.get("domain_plan"));
                finishUpgrade(true);
            } else {
                finishUpgrade(false);
            }

        }
    }

    /**
     * Uses the settings preferences file, not the PULSE_PREF file held in prefs. The analytics
     * bundle is built only when can_send_fb_event allows it and the mapped plan is non-empty and
     * differs from the stored one. The raw server value is passed to setCurrentPlanValue in every
     * case.
     */
    final void trackPlanChange(String tmpValue) {
        SharedPreferences prefs = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);

        if(prefs.getBoolean("can_send_fb_event", true)) {
            String previousPlan = prefs.getString("current_plan", "");
            String newPlan = Utility.getCurrentPlanValueFromServerValue((Context) activityRef22.get(), tmpValue);

            if (!newPlan.isEmpty() && !previousPlan.equalsIgnoreCase(newPlan)) {
                Bundle b = AnalyticsUtility.getDefaultFBParams((android.content.Context) activityRef22.get());
                b.putString("plan", Utility.startsWithUpperCase(newPlan));
                if (newPlan.equals("business")) {
                    b.putString("price", "$3.00");
                }else if (newPlan.equals("enterprise")){
                    b.putString("price", "$5.00");
                }
                Log.d("OCPremiumScreen", "sending FB purchase Event");
            }
        }


        Utility.setCurrentPlanValue((Context) activityRef22.get(), tmpValue);

    }

    /**
     * Commits synchronously before finishing. It clears the suspended-dialog flag first, so the
     * call to handleBackKey is not blocked by it.
     */
    final void finishUpgrade(boolean val) {

        AnalyticsUtility.sendEventOnScreen("a_billing_success_screen", "admin",
                "billing_stats", "upgrade_success");

        prefsEditor.putBoolean("premium_subscribe_pref", val);
        prefsEditor.commit();
        Constants.isSuspendedDialogOpen = false;
        Engage.isDomainUpgrade = false;
        handleBackKey(true);
    }
    /**
     * Does nothing while the suspended dialog flag is set, so back, logo and home clicks cannot
     * leave the screen. Result 1021 is set only on success.
     */
    private void handleBackKey(boolean isSuccess) {
        if(!Constants.isSuspendedDialogOpen) {
            isActivityPerformed = true;
            if(isSuccess) {
                setResult(1021);
            }
            finish();
            UiUtility.endActivityTransition((Activity)activityRef22.get());
        }
    }
    /**
     * While the suspended dialog is open, the home button is hidden so it cannot be used to leave.
     */
    final void updateHeaderBar(String header) {
        Utility.setOCHeaderBar(titleBar, header, (AppCompatActivity) activityRef22.get());
        if (Constants.isSuspendedDialogOpen) {
            if (((OCPremiumScreen)activityRef22.get()).findViewById(android.R.id.home) != null)
                ((OCPremiumScreen)activityRef22.get()).findViewById(android.R.id.home).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleUI(Message msg) {
        switch(msg.what) {
            case 2:
                int variable_percent = msg.arg1;
                int aConstant = -148;
                if(variable_percent == aConstant) {
                    if(activityRef22 != null && UiUtility.isActivityAlive((Activity)activityRef22.get())) {
                        progressDialog = new CustomProgressDialog((Context) activityRef22.get(), R.layout.progress_component_layout);
                        progressDialog.setCancelable(true);
                        if(UiUtility.isActivityAlive((Activity) activityRef22.get()))
                            progressDialog.show();
                    } else {
                        return;
                    }
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
         if(id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            if(resultUrl != null && resultUrl.contains("success")) {
                processSuccessUrl();
            } else {
                 if(webView != null && webView.canGoBack()) {
                     updateHeaderBar(getString(R.string.str_premium_header));
                     webView.goBack();
                 } else {
                     handleBackKey(false);
                 }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef22  = new SoftReference(this);
        setContentView(R.layout.oc_premium_layout);
        webView = (WebView) findViewById(R.id.premium_webview);
        webView.clearCache(true);

        launchIntent = getIntent();
        // A null intent finishes at once. The extras are then read without a null check, so they
        // must carry the "url" string.
        if(launchIntent == null) {
            finish();
            return;
        }
        url = launchIntent.getExtras().getString("url");
        // prefsEditor below is created from this file, so premium_subscribe_pref is written here.
        prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        Toolbar headerbar = (Toolbar) findViewById(R.id.premium_headerbar);
        titleBar = new MAToolBar((AppCompatActivity) activityRef22.get(), headerbar);

        // Header choice: an enterprise plan with headerVal uses that value; a URL with
        // upgrade/initiate uses the upgrade header; otherwise the premium header is used, and the
        // security-item event is sent only for non-enterprise plans.
        final String currentPlan = prefs.getString("current_plan", "");
        if(currentPlan.equals("enterprise") && launchIntent.getExtras().getString("headerVal") != null) {
            updateHeaderBar(launchIntent.getExtras().getString("headerVal"));
            AnalyticsUtility.sendEventOnScreen("a_more_tab_plan_item", "admin",
                    "billing_stats", "upgrade_initiated");
        } else if(url.contains("upgrade/initiate")){
            updateHeaderBar(getString(R.string.str_upgrade_header));
            AnalyticsUtility.sendEventOnScreen("a_more_tab_plan_item", "admin",
                    "billing_stats", "upgrade_initiated");
        } else {
            if (!currentPlan.equals("enterprise"))
                AnalyticsUtility.sendEventOnScreen("a_more_tab_security_item", "admin",
                        "billing_stats", "upgrade_initiated");
            updateHeaderBar(getString(R.string.str_premium_header));
        }

        // Must be ready before the page can load, since finishUpgrade writes through it.
        prefsEditor = prefs.edit();
        new PremiumPageLoadTask().execute();

    }
    /**
     * onPreExecute runs on the UI thread to prepare cookies and the dialog, doInBackground only
     * sleeps 1000 ms, and onPostExecute configures the WebView and loads the url field.
     */
    class PremiumPageLoadTask extends AsyncTask {
        final OCPremiumScreen premiumScreen = OCPremiumScreen.this;
        CookieManager cookieManager;
        String cookieValue;

        @Override
        protected Object doInBackground(Object[] params) {
            SystemClock.sleep(1000);
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Object result) {
            if(cookieValue != null) {
                // Puts back the cookie whose session copy onPreExecute removed, with Engage.url as
                // the Domain attribute.
                cookieManager.setCookie(Engage.url, cookieValue + " ; Domain=" + Engage.url);
                CookieSyncManager.getInstance().sync();
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLightTouchEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // setSavePassword is called only on API 18 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.getSettings().setSavePassword(false);
            }

            webView.setWebChromeClient(new WebChromeClient());
            // The client receives this task instance, not the activity.
            webView.setWebViewClient(new PremiumWebViewClient(this));

            webView.loadUrl(url);
        }

        @Override
        protected void onPreExecute() {
            CookieSyncManager.createInstance(OCPremiumScreen.this).startSync();
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieValue = Utility.getCookie();
            // Session cookies are removed only when there is a stored cookie to restore
            // afterwards.
            if (cookieValue != null)
                cookieManager.removeSessionCookie();


            webView.clearCache(true);
            webView.requestFocusFromTouch();

            // A dialog is requested only when none is showing, so repeated loads do not stack
            // dialogs.
            if(progressDialog == null || !progressDialog.isShowing()) {
                int showProgressArg = -148;
                Message msg = OCPremiumScreen.this.mHandler.obtainMessage(2, showProgressArg, showProgressArg);
                OCPremiumScreen.this.mHandler.sendMessage(msg);
            }
            super.onPreExecute();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and follows the same rules as the logo click in onClick.
        if(keyCode == KeyEvent.KEYCODE_BACK)  {
            if(resultUrl != null  && resultUrl.contains("success")) {
                processSuccessUrl();
            } else {
                if(webView != null && webView.canGoBack()) {
                    updateHeaderBar(getString(R.string.str_premium_header));
                    webView.goBack();
                } else {
                    handleBackKey(false);
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Home closes without a success result, and the item is still passed to the superclass.
        if (id == android.R.id.home) {
            handleBackKey(false);
        }
        return super.onOptionsItemSelected(item);
    }
}
