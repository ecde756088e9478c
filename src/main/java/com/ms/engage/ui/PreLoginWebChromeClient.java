package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PreLoginWebChromeClient extends WebChromeClient {
    final PreLoginView.WebLoadTask host;

    PreLoginWebChromeClient(PreLoginView.WebLoadTask task) {
        this.host = task;
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int newProgress) {
        this.host.preLoginView.progressBar.setProgress(newProgress);
        // Progress runs 0 to 100. At 100 the bar becomes INVISIBLE, so it still takes up its
        // space in the layout.
        if (newProgress == 100) {
            this.host.preLoginView.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override // android.webkit.WebChromeClient
    public void onReceivedTitle(WebView webView, String str) {
    }
}
