/*
 * Copies the web view's load progress (0 to 100) onto the sign-on screen's progress bar. It hides
 * the bar when a load reaches 100 and never shows it again itself.
 */
package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SingleSignOnChromeClient extends WebChromeClient {
    final SingleSignOnWebView.WebViewSetupTask holder;

    SingleSignOnChromeClient(SingleSignOnWebView.WebViewSetupTask holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        holder.singleSignOnWebView.progressBar.setProgress(newProgress);
        if (newProgress == 100)
            holder.singleSignOnWebView.progressBar.setVisibility(View.INVISIBLE);
    }
}
