/*
 * Runs the gapps web login for the domain passed in the url extra inside a WebView that becomes
 * the whole screen. onCreate builds the view and starts CookieSetupTask. That task clears all
 * cookies on the UI thread, waits one second in the background, then configures the view and posts
 * the login request. handleUI can show a progress dialog while loading, and the back key walks the
 * web history before leaving.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class GAppsWebView extends BaseActivity {

	static WeakReference activityRef;
	WebView webView;
	ProgressDialog progressDialog;

	private String url = "";

	public static final int defaultFlags = 0;

	/**
	 * Shows a progress dialog when a loading message with code -148 arrives.
	 */
	@Override
	public void handleUI(Message msg) {
		// Only message type 2 with arg1 -148 shows the dialog, and only while the activity is
		// alive; every other message is ignored.
		if (msg.what == 2) {
			if (msg.arg1 == -148) {
				if (activityRef != null
						&& UiUtility.isActivityAlive((Activity)activityRef.get())) {
					// Before KitKat the dialog gets the progress drawable directly; later versions
					// take their look from the dialog style.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						progressDialog = new ProgressDialog((Context)activityRef.get());
						Drawable drawable = ContextCompat.getDrawable((Context)activityRef.get(), R.drawable.progress);
						progressDialog.setIndeterminateDrawable(drawable);
					}else {
						progressDialog = new ProgressDialog((Context)activityRef.get(),R.style.customMaterialDialogNoTiitle);
					}
					// Cancelable, so the user can dismiss the wait with back.
					progressDialog.setCancelable(true);
					progressDialog.setTitle("");
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage(getString(R.string.please_wait_txt));
					progressDialog.show();
				}
			} 
		}
	}

	/**
	 * Clears cookies, waits briefly, then configures the web view and posts the G Suite login request.
	 */
	class CookieSetupTask extends	AsyncTask<Void, Void, Object> {

		final GAppsWebView owner = GAppsWebView.this;

		CookieManager cookieManager;

		@Override
		protected Object doInBackground(Void... params) {
			// Waits one second off the UI thread between clearing cookies in onPreExecute and
			// loading in onPostExecute.
			SystemClock.sleep(1000);
			return false;
		}

		@Override
		protected void onPostExecute(Object result) { 
			// Runs on the UI thread after the wait, so touching the web view here is allowed.
			// JavaScript and automatic window opening are enabled for the login pages.
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "+ Build.MODEL + " Build/" + Build.ID + ") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setSaveFormData(false);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new GAppsWebViewClient(this));
			// The web view becomes the content only now, so the screen shows nothing during the
			// one-second wait.
			setContentView(webView);

			url = Utility.sanitaizDomain(url);

			Log.d("GAppsWebView", "sanitizeDomain url is :" + url);

			// The request goes out with this agent, which adds a MAWebView=true marker to the one
			// set above.
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "+ Build.MODEL + " Build/" + Build.ID + ") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19 MAWebView=true");
			webView.postUrl("https://" + url + "/gapps?is_mobile=true", Base64.encode("product=MangoSuite".getBytes(), Base64.DEFAULT)); 
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the background wait. It starts cookie syncing, enables
			// cookies and deletes any stored ones, so each login starts without an earlier
			// session.
			CookieSyncManager.createInstance(GAppsWebView.this).startSync();
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			super.onPreExecute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<Context>(this);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created here but shown only after CookieSetupTask finishes.
		webView = new WebView(this);
		Intent intent = getIntent();
		// Without extras, url stays empty.
		if (intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			url = extras.getString("url", "");
		}
		isActivityPerformed = true;
		// THREAD_POOL_EXECUTOR lets the one-second wait run alongside other AsyncTasks instead of
		// queuing behind them on the serial executor.
		new CookieSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * On back press, navigates to the previous page of the web view when it has one.
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the page history first; with no history left, the default handling
		// closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
		    webView.goBack();
		    isActivityPerformed = true;
		    return true;
		}
	    return super.onKeyDown(keyCode, event);
	}
}
