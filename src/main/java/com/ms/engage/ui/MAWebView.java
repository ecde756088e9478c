/*
 * Shows either a web page or stored terms-of-service HTML in a WebView, picking the source from
 * the launching intent's extras. An attachment or file extra supplies a box URL; when that URL is
 * still empty, a spinner is shown and the URL is requested, and cacheModified picks up the reply.
 * Any usable URL is loaded through LoadPageTask, which installs the session cookie, waits one
 * second off the UI thread, then sets up the WebView and loads pageUrl. The back key walks the
 * WebView history before closing the screen.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MAWebView extends BaseActivity implements View.OnClickListener {
	/**
	 * Weak reference to the most recently created instance, reset in every onCreate and used as
	 * the Context, AppCompatActivity and ICacheModifiedListener handed to helpers.
	 */
	public static WeakReference _instance;

	MAToolBar toolBar;
	String pageUrl,pageTitle;
	/**
	 * Consulted only when no page URL is available; it then selects the stored terms-of-service
	 * HTML.
	 */
	boolean fromTermsOfService = false;
	RelativeLayout progressLayout;
	WebView webView;

	@Override
    public void onClick(View v) {
        // Either header logo closes the screen; all other views are ignored.
        switch (v.getId()) {
	        case R.id.app_header_logo:
	        case R.id.activity_title_logo:
	        	isActivityPerformed = true;
            	finish();
				break;
	         default:
	         	break;
        }			
	}
	
	@SuppressWarnings("UnnecessaryLocalVariable")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the toolbar and request helpers below call _instance.get().
        _instance = new WeakReference(this);

		setContentView(R.layout.basewebview_layout);
		webView = ((WebView) findViewById(R.id.webview));
		Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity)_instance.get(), headerBar);

		this.progressLayout = ((RelativeLayout) findViewById(R.id.progress_large));
		Bundle extras = getIntent().getExtras();
		Attachment attachment = null;
		MFile mFile = null;
		if(extras != null) {
			pageUrl = extras.getString("url");
			pageTitle = extras.getString("title");
			fromTermsOfService = extras.getBoolean("fromTOS");
			SwipeRefreshLayout swipeLayout = findViewById(R.id.mSwipeView);
			// Swipe refresh stays off unless an "isRefresh" extra is present and true; with no
			// extras at all the layout is left untouched.
			if (extras.containsKey("isRefresh")) {
				swipeLayout.setEnabled(extras.getBoolean("isRefresh"));
			} else {
				swipeLayout.setEnabled(false);
			}
			// The extra may be an Attachment or an MFile; its name replaces the "title" extra, and
			// any other type is ignored.
			if (extras.getSerializable("attachment") != null){
				if(extras.getSerializable("attachment") instanceof Attachment) {
					attachment = (Attachment) extras.getSerializable("attachment");
					pageTitle = attachment.name;
				} else if(extras.getSerializable("attachment") instanceof MFile){
					mFile = (MFile) extras.getSerializable("attachment");
					pageTitle = mFile.name;
				}
			}
		}
		toolBar.setActivityName(pageTitle, (AppCompatActivity)_instance.get(),true);
		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		// A non-empty box URL replaces the "url" extra; otherwise pageUrl keeps that extra's value
		// and the box URL is fetched asynchronously, its reply arriving in cacheModified.
		if(attachment != null){
			if(null != attachment.boxURL && !attachment.boxURL.isEmpty()){
				pageUrl = attachment.boxURL;
			} else {
				progressLayout.setVisibility(View.VISIBLE);
				RequestUtility.getAttachmentBoxUrlRequest(attachment,(ICacheModifiedListener)_instance.get());
			}
		} else if(mFile != null){
			if(null != mFile.boxURL && !mFile.boxURL.isEmpty()){
				pageUrl = mFile.boxURL;
			} else {
				progressLayout.setVisibility(View.VISIBLE);
				RequestUtility.getAttachmentBoxUrlRequest(mFile,(ICacheModifiedListener)_instance.get());
			}
		}

		// With a box URL request pending and fromTOS set, the terms content is shown until the
		// reply loads the page.
		if(null != pageUrl && !pageUrl.isEmpty()) {
			new LoadPageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if(fromTermsOfService) {
			String termsOfUse = ConfigurationCache.tosContent;
			// The stored preference copy is read only when the cached content is null or
			// empty. The cached value is also the preference default.
			if(null == termsOfUse || termsOfUse.isEmpty()){
				SharedPreferences msf = PulsePreferencesUtility.INSTANCE.get((Context)_instance.get());
				termsOfUse = msf.getString("terms_of_service_content", ConfigurationCache.tosContent);
			}
			webView.loadData(termsOfUse,"text/html", "utf-8");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches child views before destroying the WebView, after the superclass teardown.
		this.webView.removeAllViews();
		this.webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through web history and finishes only when there is no history
		// left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				isActivityPerformed = true;
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.webView != null) {
			this.webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.webView != null) {
			this.webView.onResume();
		}
	}

	@Override
	public MResponse cacheModified(MTransaction mtransaction) {
		int requestType = mtransaction.requestType;
		Attachment attachment = null;
		MFile mFile = null;
		HashMap mtransactionResponse = mtransaction.mResponse.response;
		MResponse mResponse = super.cacheModified(mtransaction);
		String errStr = null;
		if(!mResponse.isHandled){
			if (mResponse.isError){
				if ((errStr = mResponse.errorString) != null && errStr.trim().length() > 0){
					if (errStr.equalsIgnoreCase("null")){
						errStr = getString(R.string.EXP_MALFORMED_URL);
					}
					Message msg = mHandler.obtainMessage(-1, 0, 0, errStr);
					mHandler.sendMessage(msg);
				}
				isActivityPerformed = true;
				finish();
			} else {
				// 350: attachment box URL request
				if(requestType == 350){
					Object obj = mtransaction.extraInfo;
					if(obj instanceof Attachment){
						attachment = (Attachment)obj;
						if(null != attachment && null != attachment.boxURL && !attachment.boxURL.isEmpty()){
							pageUrl = attachment.boxURL;
						}
					} else if(obj instanceof MFile){
						mFile = (MFile)obj;
						if(null != mFile && null != mFile.boxURL && !mFile.boxURL.isEmpty()){
							pageUrl = mFile.boxURL;
						}
					}
					if(null != pageUrl && !pageUrl.isEmpty()) {
						new LoadPageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						Message msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.EXP_MALFORMED_URL));
						mHandler.sendMessage(msg);
						isActivityPerformed = true;
						finish();
					}
				}
			}
		}
		return mResponse;
	}

	/**
	 * Compares only the host part, case-insensitively, against Engage.url taken as a bare host
	 * name. The host matches when it equals the base or ends with a dot plus the base, so a
	 * subdomain matches but a host that merely ends with the base text without the dot does not. A
	 * null url, a missing base or an unparsable host gives false.
	 */
	static boolean isEngageHost(String url) {
		if (url == null || Engage.url == null || Engage.url.isEmpty()) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		String base = Engage.url.toLowerCase(Locale.ROOT);
		return host.equals(base) || host.endsWith("." + base);
	}

	/**
	 * Runs on each load: cookies are set on the UI thread in onPreExecute, the background step
	 * only sleeps, and onPostExecute configures and loads the WebView.
	 */
	class LoadPageTask extends AsyncTask<Void, Void, Boolean> {
		final MAWebView activity = MAWebView.this;
		CookieManager cookieManager;
		String cookieAsString;

		@Override
		protected void onPreExecute() {
			CookieSyncManager.createInstance(MAWebView.this).startSync();
			this.cookieManager = CookieManager.getInstance();
			this.cookieManager.setAcceptCookie(true);
			this.cookieAsString = Utility.getCookie();
			// With no stored cookie nothing is set. Otherwise the cookie goes to the page URL only
			// when its host belongs to Engage, and is always set for Engage.url and the
			// domain-prefixed Engage URL.
			if (this.cookieAsString != null){
				if (isEngageHost(MAWebView.this.pageUrl)) {
					this.cookieManager.setCookie(MAWebView.this.pageUrl, this.cookieAsString);
				}
				this.cookieManager.setCookie(Engage.url, this.cookieAsString + " ; Domain=" + Engage.url);
				this.cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", this.cookieAsString);
				CookieSyncManager.getInstance().sync();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Delays the load by one second after the cookie sync; the returned value is not read
			// in onPostExecute.
			SystemClock.sleep(1000);
			return Boolean.valueOf(false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			WebSettings settings = MAWebView.this.webView.getSettings();
			if (settings != null) {
				settings.setJavaScriptEnabled(true);
				settings.setBuiltInZoomControls(true);
				settings.setDisplayZoomControls(false);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
			}
			MAWebView.this.webView.setWebChromeClient(new WebChromeClient());
			// The client receives this task so it can reach the activity through the task's
			// activity field.
			MAWebView.this.webView.setWebViewClient(new WebPageClient(this));
			// Reads pageUrl when the task finishes, so it loads the value current at that moment.
			MAWebView.this.webView.loadUrl(MAWebView.this.pageUrl);
		}
	}
}
