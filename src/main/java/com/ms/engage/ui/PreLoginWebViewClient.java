/*
 * Web view client for the page shown before login. It shows the screen's progress bar around page
 * loads, shows load errors as a long toast, and answers HTTP auth challenges with credentials from
 * a login dialog. It also takes some links out of the web view: tel: opens the dialer, mailto:
 * opens an email composer with the address, subject and body decoded, and links under a fixed
 * portal address open the native login screen for a result. Each of these sets the screen's
 * isActivityPerformed flag before starting the activity.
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

import java.util.HashMap;

class PreLoginWebViewClient extends WebViewClient{

    /**
     * 0 after a page starts and 1 once it finishes. The bar is hidden only on the first finish
     * after a start, so a repeated finish callback for the same load does nothing.
     */
    private int pageLoadState;
    final PreLoginView.WebLoadTask holder;

    PreLoginWebViewClient(PreLoginView.WebLoadTask holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.e("TAG", "onPageFinished url is :" +url);

        if (pageLoadState == 0 /*STARTED*/) {
            pageLoadState = 1 /*FINISHED*/;
            holder.preLoginView.progressBar.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.e("TAG", "onPageStarted url is :" +url);

        pageLoadState = 0 /*STARTED*/;
        holder.preLoginView.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        holder.preLoginView.progressBar.setVisibility(View.INVISIBLE);
        // The failing request's description text is what the user sees.
        MAToast.makeText(holder.preLoginView.getApplicationContext(), description,  Toast.LENGTH_LONG);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        LoginDialog loginDialog = LoginDialog.Companion.newInstance(host);
        // Credentials entered in the dialog go straight to the handler, so the web view retries
        // the request with them.
        if (loginDialog != null) {
            loginDialog.setListener((userName, password) -> {
                handler.proceed(userName, password);
            });
            loginDialog.show(holder.preLoginView.getSupportFragmentManager(), "LoginDialog");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A dial link opens the dialer only when a telephony service exists. Otherwise control
        // falls through to return false and the web view handles the tel: URL itself.
        if(url.startsWith("tel:")){
            holder.preLoginView.webView.stopLoading();
            TelephonyManager tManager = (TelephonyManager) holder.preLoginView.getSystemService(Context.TELEPHONY_SERVICE);
            if(tManager != null){
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                holder.preLoginView.isActivityPerformed=true;
                holder.preLoginView.startActivity(callIntent);
                return true;
            }
        }else if(url.startsWith("mailto:")){
            holder.preLoginView.webView.stopLoading();
            String email = url.substring(url.indexOf(":") + 1,
                    url.indexOf("?") != -1 ? url.indexOf("?") : url
                            .length());
            Intent intent = CacheIntentUtils.createIntentWithType(
                    android.content.Intent.ACTION_SEND, "message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{UrlUtils.urlDecode(email)});
            // The words may appear anywhere in the URL. A key missing from the query map gives an
            // empty subject or body rather than null.
            if (url.contains("subject") || url.contains("body")) {
                HashMap map = Utility.getURLQueryMap(url);
                String subject = map.get("subject") != null ? UrlUtils
                        .urlDecode((String) map.get("subject")) : "";
                String body = map.get("body") != null ? UrlUtils
                        .urlDecode((String) map.get("body")) : "";
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            }
            holder.preLoginView.isActivityPerformed=true;
            holder.preLoginView.startActivity(intent);
            return true;
        }else if(url.startsWith("https://portal.customer.example")){
            Intent i = new Intent((Context) holder.preLoginView._instance.get(), LoginView.class);
            i.putExtra("isPreLogin", true);
            holder.preLoginView.isActivityPerformed=true;
            holder.preLoginView.startActivityForResult(i, 1);
            return true;
        }
        // Any other URL is left for the web view to load.
        return false;
    }
}
