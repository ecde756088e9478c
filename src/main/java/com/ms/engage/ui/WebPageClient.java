/*
 * A WebViewClient for the page loaded by an MAWebView.LoadPageTask. It shows the owning activity's
 * progress layout when a page starts and hides it once loading finishes. It shows load errors as
 * toasts and hands tel: and mailto: links to other apps instead of loading them.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

class WebPageClient extends WebViewClient {
    final MAWebView.LoadPageTask owner;
    /**
     * Set to 0 when a page starts and to 1 once the progress layout has been hidden. Repeated
     * finish callbacks for the same start therefore touch the layout only once.
     */
    private int pageState;

    WebPageClient(MAWebView.LoadPageTask task) {
        super();
        this.owner = task;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("MAWebView", "onPageStarted url - " + url);
        super.onPageStarted(view, url, favicon);
        this.pageState = 0;
        this.owner.activity.progressLayout.setVisibility(View.VISIBLE);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d("MAWebView", "errorCode - " + errorCode + " description " + description);
        // The WebView's own error description is shown to the user, not the numeric code.
        MAToast.makeText(this.owner.activity.getApplicationContext(), description, Toast.LENGTH_SHORT);
    }

    public void onPageFinished(WebView view, String url) {
        if (this.pageState == 0) {
            this.owner.activity.progressLayout.setVisibility(View.GONE);
            this.pageState = 1;
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            this.owner.activity.webView.stopLoading();
            // A dial intent is sent only when the phone service exists. Otherwise control falls
            // through to return false, after loading was already stopped.
            if (((TelephonyManager) this.owner.activity.getSystemService("phone")) != null) {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                // The flag is set before the external app is launched, so the activity records
                // that it started another activity.
                this.owner.activity.isActivityPerformed = true;
                this.owner.activity.startActivity(intent);
                return true;
            }
        } else if (url.startsWith("mailto:")) {
            this.owner.activity.webView.stopLoading();
            int posQ = url.indexOf("?");
            String tmp = url.substring(url.indexOf(":") + 1, posQ != -1 ? url.indexOf("?") : url.length());
            // The message/rfc822 type targets email apps, and the address goes in as a one-element
            // array, as EXTRA_EMAIL expects.
            Intent i = CacheIntentUtils.createIntentWithType("android.intent.action.SEND", "message/rfc822");
            String[] tos = new String[]{UrlUtils.urlDecode(tmp)};
            i.putExtra("android.intent.extra.EMAIL", tos);
            // This is a substring test on the whole URL, so the words can match anywhere,
            // including in the address. A missing parameter becomes an empty subject or body.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> data = Utility.getURLQueryMap(url);
                String subject = data.get("subject") != null ? UrlUtils.urlDecode(data.get("subject")) : "";
                i.putExtra("android.intent.extra.SUBJECT", subject);
                String body = data.get("body") != null ? UrlUtils.urlDecode(data.get("body")) : "";
                i.putExtra("android.intent.extra.TEXT", body);
            }
            this.owner.activity.isActivityPerformed = true;
            this.owner.activity.startActivity(i);
            return true;
        }
        // Any other scheme, such as http or https, returns false so the WebView loads the link in
        // place.
        return false;
    }
}
