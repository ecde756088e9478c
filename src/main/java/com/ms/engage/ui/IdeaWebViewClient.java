package com.ms.engage.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the idea screen's spinner while its page loads, and the page once it has finished.
 */
class IdeaWebViewClient extends WebViewClient {
    final IdeaDetailView ideaView;

    IdeaWebViewClient(IdeaDetailView ideaView) {
        this.ideaView = ideaView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ideaView.showLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ideaView.showLoading(false);
    }
}
