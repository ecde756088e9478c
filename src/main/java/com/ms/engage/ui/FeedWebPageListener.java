package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ms.engage.widget.CustomWebView;

public final class FeedWebPageListener implements CustomWebView.FeedWebListener {

    public final ProgressBar progressBar;
    public final CustomWebView webView;

    public FeedWebPageListener(ProgressBar progressBar, CustomWebView customWebView) {
        this.progressBar = progressBar;
        this.webView = customWebView;
    }

    @Override // com.ms.engage.widget.CustomWebView.FeedWebListener
    public final void onPageLoaded(WebView view, String url) {
        ProgressBar progressBar = this.progressBar;
        WebView webView = this.webView;
        // The spinner is GONE, so it frees its space. The page is shown only once loaded.
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }
}
