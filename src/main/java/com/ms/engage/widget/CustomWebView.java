/*
 * A WebView that sets itself up for app pages: JavaScript, DOM storage, zoom without on-screen
 * controls, session cookies and its own web, chrome and download clients. loadUrl records the
 * target URL, refreshes cookies for it and picks a cache mode from network availability.
 * FeedWebViewClient toggles overview layout by content height, shows and hides an optional
 * progress view, and notifies an optional FeedWebListener. Navigation to other URLs is
 * intercepted: tel and mailto links open system intents through the activity given by setActivity,
 * and everything else goes to LinkifyWithMangoApps. Scroll position from over-scroll events
 * decides whether parents may intercept touches.
 */
package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ms.engage.Engage;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;

import java.util.HashMap;

public class CustomWebView extends WebView{
    protected static final int FILECHOOSER_REQUESTCODE = 2223;
    public static String TAG = "CustomWebView";
    private FeedWebListener feedWebListener;
    /**
     * Content height above which pages load in overview mode with a wide viewport; at or below it
     * both are turned off.
     */
    private int contentHeightThreshold = 200;
    Activity activity;
    /**
     * Latest vertical scroll from onOverScrolled; zero means the page is at its top.
     */
    int scrollY = 0;
    private View progressView;
    private String currentUrl;

    public CustomWebView(Context context) {
        super(context);
        setupWebView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }
    
    private void setupWebView() {

    	// Runs before any URL is loaded, so currentUrl is still null and only the accept-cookie
    	// settings take effect here.
    	setWebViewCookies();
        final WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Enable local storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        setWebViewClient(new FeedWebViewClient());
        setWebChromeClient(new ChromeClient(this));
        setDownloadListener(new DownloadHandler(this));
    }
    
    @Override
    public void loadUrl(String url) {
        // currentUrl must be set before setWebViewCookies, which uses it both to decide whether
        // cookies are set and to pick the host they go to.
        currentUrl =  url;
    	setWebViewCookies();
        Log.d("CustomWebView", "loadUrl url - " + url);
        // Online, pages load normally; offline, cached copies are used even if stale, falling back
        // to the network.
        if (Utility.isNetworkAvailable(getContext())) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        super.loadUrl(url);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);


        Log.d(TAG, "onOverScrolled: Y " + scrollY);
        Log.d(TAG, "onOverScrolled: Clamped Y" + clampedY);
        Log.d(TAG, "onOverScrolled: Clamped height"+getContentHeight());

        this.scrollY = scrollY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

            // Once the page is scrolled away from its top, parents are asked not to steal the
            // gesture; at the top they may intercept, for example to scroll an outer container.
            if (scrollY != 0 ) {
                requestDisallowInterceptTouchEvent(true);
            } else {
                requestDisallowInterceptTouchEvent(false);
            }

        return super.onTouchEvent(ev);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public class FeedWebViewClient extends WebViewClient {
        public String TAG = "CustomWebView";
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("CustomWebView", "onPageStarted url - " + url);
            if (feedWebListener != null) {
                feedWebListener.onPageLoaded(view, url);
            }
            // Content height is read as the new page starts, so it may still describe the previous
            // page.
            if (view.getContentHeight() > contentHeightThreshold) {
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setUseWideViewPort(true);
            } else {
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
            }
            if (progressView != null)
                progressView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("CustomWebView", "onPageFinished url - " + url);
            super.onPageFinished(view, url);
            if (feedWebListener != null) {
                // Layout is only rechecked here when a listener is set; without one the page
                // instead runs a script that removes autoplay from its first video element, and a
                // page without videos makes that script fail.
                if (view.getContentHeight() > contentHeightThreshold) {
                    view.getSettings().setLoadWithOverviewMode(true);
                    view.getSettings().setUseWideViewPort(true);
                } else {
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                }
                Log.d(TAG, "custom web view height: " + view.getContentHeight());
                feedWebListener.onPageLoaded(view, url);
            } else {
                try {
                    view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].removeAttribute(\"autoplay\"); })()");
                } catch (Exception e) {
                }
            }
            if (progressView != null)
                progressView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("CustomWebView", "shouldOverrideUrlLoading url - " + url);
            // The URL passed to loadUrl, compared ignoring case, is left to the WebView; any other
            // URL is consumed by returning true below.
            if (url.equalsIgnoreCase(currentUrl)) {
                return false;
            }
            if (url.startsWith("tel:")) {
                view.stopLoading();
                // tel and mailto handling both need setActivity to have been called with a
                // BaseActivity, since the activity is dereferenced and cast without checks.
                TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    ((BaseActivity) activity).isActivityPerformed = true;
                    activity.startActivity(callIntent);
                }
            } else if (url.startsWith("mailto:")) {
                view.stopLoading();

                // The address runs from after the first colon to the first question mark, or to
                // the end if there is none; for mailto:a%40b.com?subject=Hi, n is 6 and m is 16,
                // giving a%40b.com before UrlUtils.urlDecode.
                int n = url.indexOf(":");
                int m = url.indexOf("?");
                int i = m != -1 ? m : url.length();
                String email = url.substring(n + 1, i);

                Intent email_intent = new Intent(Intent.ACTION_SEND);
                email_intent.setType("message/rfc822");

                email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(email)});

                // Subject and body are read from the query map only when either word appears
                // anywhere in the URL; a missing key becomes an empty string.
                if (url.contains("subject") || url.contains("body")) {
                    HashMap<String, String> urlmap = Utility.getURLQueryMap(url);
                    email_intent.putExtra(Intent.EXTRA_SUBJECT, urlmap.get("subject") != null ? UrlUtils.urlDecode(urlmap.get("subject")) : "");
                    email_intent.putExtra(Intent.EXTRA_TEXT, urlmap.get("body") != null ? UrlUtils.urlDecode(urlmap.get("body")) : "");
                }

                ((BaseActivity) activity).isActivityPerformed = true;
                activity.startActivity(email_intent);
            } else {
                // All other links become an ACTION_VIEW intent handed to LinkifyWithMangoApps.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(getContext(), intent);
                linkifyWithMangoApps.handleLinkifyText();
            }
            return true;
        }

    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    public void setFeedWebListener(FeedWebListener feedWebListener) {
        this.feedWebListener = feedWebListener;
    }

    public interface FeedWebListener {
        void onPageLoaded(WebView view, String url);
    }

    public void setWebViewCookies() {
        CookieSyncManager.createInstance(getContext()).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String mCookieForWebView = Utility.getCookie();
        // Cookies are written only when both a stored cookie and a current URL exist; currentUrl
        // itself receives them only if isEngageHost accepts its host, while Engage.url and the
        // https domain form always do.
        if(mCookieForWebView!=null && currentUrl != null){
            if (isEngageHost(currentUrl)) {
                cookieManager.setCookie(currentUrl, mCookieForWebView);
            }
            cookieManager.setCookie(Engage.url, mCookieForWebView +"  Domain=" + Engage.url);
            cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", mCookieForWebView);
            // Older versions push cookies to storage through CookieSyncManager; newer ones use
            // CookieManager.flush.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
        // Third-party cookies are accepted for this view on Lollipop and later, whether or not any
        // cookie was set above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
    }

    /**
     * Matches the base from Engage.url or any subdomain of it, ignoring case; the leading dot in
     * the suffix test means a host that merely ends with the same letters does not match. A URL
     * without a host, or a null Engage.url, is rejected.
     */
    private static boolean isEngageHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || Engage.url == null) {
            return false;
        }
        String base = String.valueOf(Engage.url).toLowerCase();
        host = host.toLowerCase();
        return host.equals(base) || host.endsWith("." + base);
    }
}
