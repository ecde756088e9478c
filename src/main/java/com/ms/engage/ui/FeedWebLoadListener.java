package com.ms.engage.ui;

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
        // 8 is View.GONE and 0 is View.VISIBLE. The spinner hides and the page shows once loading
        // ends.
        progressBar.setVisibility(8);
        customWebView.setVisibility(0);
    }
}
