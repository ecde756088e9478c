/*
 * Tracks page loading for the SSO web view. It copies load progress into the view's progress bar
 * and hides the bar at 100. When a received title looks like a not-found page, it launches the
 * Google Apps login.
 */
package com.ms.engage.ui;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SSOAppsChromeClient extends WebChromeClient {
	final SSOAppsWebView.SsoSetupTask holder;

	SSOAppsChromeClient(SSOAppsWebView.SsoSetupTask holder) {
		this.holder = holder;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		SSOAppsWebView outer = holder.ssoView;
		outer.progressBar.setProgress(newProgress);
		if (newProgress == 100) {
			// INVISIBLE hides the bar but keeps its space in the layout.
			outer.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void onReceivedTitle(WebView view, String title) {
		Log.d(holder.ssoView.logTag, " title " + title);
		// Both phrases are matched case-sensitively anywhere in the title.
		boolean is404Error = title.contains("404 error") || title.contains("Page doesn't exist");
		if (is404Error) {
			SSOAppsWebView.launchGoogleAppsLogin(holder.ssoView);
		}
	}
}
