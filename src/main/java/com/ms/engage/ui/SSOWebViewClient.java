/*
 * WebView client for the SSO login screen, reaching that screen through owner.ssoView. At each
 * page start it shows the progress bar and looks for a user_session cookie on the URL. When the
 * cookie is found, it stops loading and puts either the session token or a decoded login access
 * error into a result intent, then hands that intent to the activity or closes it. Reaching a URL
 * on the domain that ends in "/u" also finishes the activity. tel: and mailto: links are sent to
 * other apps, and HTTP auth requests open a login dialog.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.net.URLDecoder;
import java.util.HashMap;

class SSOWebViewClient extends WebViewClient {

    /**
     * Set to 0 at each page start and to 1 at the first finish after it, so only that first finish
     * hides the progress bar.
     */
    private int firstPageFinished;
    final SSOAppsWebView.SsoSetupTask owner;

    SSOWebViewClient(SSOAppsWebView.SsoSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(owner.ssoView.logTag, "onPageFinished url is :" + url);
        if (firstPageFinished == 0) {
            firstPageFinished = 1;
            owner.ssoView.progressBar.setVisibility(View.INVISIBLE);
        }
        // A blank page while the provider page is marked as shown brings back the login provider
        // fragment.
        if (url.equals("about:blank") && owner.ssoView.providerPageShown)
            owner.ssoView.showLoginProviderFragment();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(owner.ssoView.logTag, "onPageStarted url is :" + url);

        firstPageFinished = 0;
        owner.ssoView.progressBar.setVisibility(View.VISIBLE);
        // The header bar follows the URL only when the screen was opened to stay on the SSO view.
        if (owner.ssoView.landOnSsoView)
            owner.ssoView.updateHeaderBar(url);

        String cookies = owner.cookieManager.getCookie(url);
        Log.d(owner.ssoView.logTag, "onPageStarted cookies present:" + (cookies != null));
        if (cookies != null && cookies.contains("user_session")) {
            // Skips the 12 characters of "user_session" plus "=", so the token runs from its value
            // to the next ";" after it, or to the end of the cookie string when there is none.
            int i = cookies.indexOf("user_session")+1+12;
            // Example: for cookies "a=1; user_session=abc; b=2", indexOf gives 5 and i is 18; the
            // next ";" is at 21, so the token is "abc".
            int tokenEnd = cookies.indexOf(";", i);
            String token = tokenEnd == -1 ? cookies.substring(i) : cookies.substring(i, tokenEnd);
            // Loading stops once a session cookie is seen, so the page that set the cookie is not
            // shown.
            owner.ssoView.webView.stopLoading();
            Intent intent = new Intent();
            if (cookies.contains("login_access_error")) {
                // Skips the 18 characters of "login_access_error" plus "="; the value ends at the
                // next ";" after it, or at the string's end when there is none.
                int startToken = cookies.indexOf("login_access_error") + 1 + 18;
                String value = "";
                try {
                    int end = cookies.indexOf(";", startToken);
                    // A missing ";" means the value runs to the end of the string. If decoding
                    // throws, the extra is sent as an empty string.
                    end = end == -1 ? cookies.length() : end;
                    value = URLDecoder.decode(cookies.substring(startToken, end), "UTF-8");
                } catch (Exception exception) {
                }
                intent.putExtra("Access_Error", value);
            } else {
                intent.putExtra("User_Session", token);
            }
            // The result is set before either branch, so it is in place whether the intent is
            // handed on or the activity closes.
            owner.ssoView.setResult(intent);
            if (owner.ssoView.landOnSsoView)
                SSOAppsWebView.handleSessionIntent(owner.ssoView, intent);
            else {
                owner.ssoView.progressBar.setVisibility(View.INVISIBLE);
                owner.ssoView.closeActivity();
            }
        }

        // The isFinishing check keeps finish from being called again on an activity that is
        // already closing.
        if (url.endsWith("/u") && url.contains(owner.ssoView.domainUrl) && !owner.ssoView.isFinishing()) {
            Log.d(owner.ssoView.logTag, "onPageStarted MA url is :" + url);
            owner.ssoView.isActivityPerformed = true;
            owner.ssoView.finish();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This overload reports the error code, its description and the failing URL.
        Log.d(owner.ssoView.logTag, "errorCode - " + errorCode + " description " + description);
        owner.ssoView.progressBar.setVisibility(View.INVISIBLE);
        MAToast.makeText(owner.ssoView.getApplicationContext(), description, Toast.LENGTH_LONG);
        // Only a failing URL ending in that exact suffix starts launchGoogleAppsLogin; other
        // errors just show the toast.
        if (failingUrl != null && failingUrl.endsWith("mangosso"))
            SSOAppsWebView.launchGoogleAppsLogin(owner.ssoView);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        LoginDialog dialog = LoginDialog.Companion.newInstance(host);
        if (dialog != null) {
            // Credentials entered in the dialog go to handler.proceed. If newInstance returns
            // null, no dialog is shown.
            dialog.setListener(handler::proceed);
            dialog.show(owner.ssoView.getSupportFragmentManager(), "LoginDialog");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from loading the URL itself. A tel: link on a device
        // with no telephony service falls through to false.
        if (url.startsWith("tel:")) {
            owner.ssoView.webView.stopLoading();
            TelephonyManager tm = (TelephonyManager) owner.ssoView.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                owner.ssoView.isActivityPerformed = true;
                owner.ssoView.startActivity(callIntent);
                return true;
            }
        } else if (url.startsWith("mailto:")) {
            owner.ssoView.webView.stopLoading();
            String email;
            if(url.indexOf("?")!=-1)
                email=url.substring(url.indexOf(":")+1, url.indexOf("?"));
            else
                email=url.substring(url.indexOf(":")+1, url.length());
            Intent emailIntent = CacheIntentUtils.createIntentWithType(Intent.ACTION_SEND, "message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(email)});
            // The check looks for the words anywhere in the URL, and a key missing from the parsed
            // query gives an empty extra.
            if(url.contains("subject") || url.contains("body")) {
                HashMap<String, String> map = Utility.getURLQueryMap(url);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, (map.get("subject") != null) ? UrlUtils.urlDecode(map.get("subject")) : "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, (map.get("body") != null) ? UrlUtils.urlDecode(map.get("body")) : "");
            }
            owner.ssoView.isActivityPerformed = true;
            owner.ssoView.startActivity(emailIntent);
            return true;
        }
        return false;
    }
}
