package com.ms.engage.ui;

import android.util.Log;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class OktaRedirectCallback implements Callback {
    final String baseUrl;
    final String pathUrl;
    final SingleSignOnWebView webView;

    OktaRedirectCallback(SingleSignOnWebView webView, String baseUrl, String pathUrl) {
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.pathUrl = pathUrl;
    }

    public void onFailure(Call call, IOException e) {
        call.cancel();
        this.webView.hideProgressDialog(2);
    }

    public void onResponse(Call call, Response response) {
        // Only the prior response's headers are read, so the body is closed at once.
        response.close();
        if (!this.webView.oktaUrl.isEmpty() || response.priorResponse() == null || !response.priorResponse().isRedirect()) {
            this.webView.hideProgressDialog(2);
            return;
        }
        this.webView.oktaUrl = response.priorResponse().header("Location", "");
        if (this.webView.oktaUrl != null) {
            int indexOf = this.webView.oktaUrl.indexOf("//") + 2;
            int endIndex = this.webView.oktaUrl.indexOf("/", indexOf);
            this.webView.oktaUrl = this.webView.oktaUrl.substring(indexOf, endIndex < 0 ? this.webView.oktaUrl.length() : endIndex);
            SingleSignOnWebView singleSignOnWebView = this.webView;
            singleSignOnWebView.oktaUrl = "https://" + this.webView.oktaUrl;
            String tag = this.webView.logTag;
            Log.d(tag, "connectedOktaurl is :: " + this.webView.oktaUrl);
            // commit() writes the preference synchronously before sign-in starts.
            this.webView.preferences.edit().putString("OKTA_URL", this.webView.oktaUrl).commit();
            ((SingleSignOnWebView) this.webView._instance.get()).runOnUiThread(new Runnable() {
                public void run() {
                    OktaRedirectCallback.this.webView.hideProgressDialog(1);
                    OktaRedirectCallback.this.webView.signInWithOkta(OktaRedirectCallback.this.baseUrl, OktaRedirectCallback.this.pathUrl);
                }
            });
        }
    }
}
