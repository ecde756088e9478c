/*
 * Listener handed to a CustomWebView, holding the spinner and web view it toggles. onPageLoaded
 * ignores its WebView and url arguments and acts only on the two stored views.
 */
package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ms.engage.widget.CustomWebView;

public final class FeedWebLoadListener implements CustomWebView.FeedWebListener {
    public final ProgressBar progressBar;
    public final CustomWebView webView;

    public FeedWebLoadListener(ProgressBar progressBar, CustomWebView webView) {
        this.progressBar = progressBar;
        this.webView = webView;
    }

    public final void onPageLoaded(WebView webView, String url) {
        ProgressBar progressBar = this.progressBar;
        CustomWebView customWebView = this.webView;
        // The spinner hides and the page shows once loading ends.
        progressBar.setVisibility(View.GONE);
        customWebView.setVisibility(View.VISIBLE);
    }
}
