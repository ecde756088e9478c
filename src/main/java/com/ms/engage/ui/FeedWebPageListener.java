package com.ms.engage.ui;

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
        // 8 is View.GONE, so the spinner frees its space; 0 is View.VISIBLE. The page is shown
        // only once loaded.
        progressBar.setVisibility(8);
        webView.setVisibility(0);
    }
}
