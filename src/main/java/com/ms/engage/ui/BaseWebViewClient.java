/*
 * Routes page starts and link taps in a hosting web-view activity (reached through host.webView)
 * either to the embedded WebView or to another handler. The custom URL scheme goes to
 * MAIntentChooserActivity, tel: and mailto: go to dialer and mail apps, tracker links are
 * rewritten or passed to handleTrackerUrl, and app links go to the linkify handler. Other URLs may
 * open in a custom tab or external app before the activity finishes. onPageStarted and
 * shouldOverrideUrlLoading both read and write host.webView flags such as isDrawerBusy,
 * forceOpenUrl and isActivityPerformed, so each one's checks depend on the other's earlier writes.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

class BaseWebViewClient extends WebViewClient {
  /**
   * 0 while a load the client let through is in progress, 1 once onPageFinished has handled it;
   * the int default of 0 means a finish arriving before any start still runs the finish work once.
   */
  private int pageState;
  final BaseWebView.PageLoadTask host;
  final WebSettings settings;

  BaseWebViewClient(BaseWebView.PageLoadTask pageLoadTask, WebSettings webSettings) {
    host = pageLoadTask;
    settings = webSettings;
  }
  /**
   * Runs its work only while pageState is 0, so repeated finish callbacks for one load do nothing
   * after the first: it fills the progress bar, marks the dashboard when the activity came from
   * the left-side menu, and writes the page's cookies to storage.
   */
  public void onPageFinished(WebView webView, String str)
  {
    if (pageState == 0)
    {
      host.webView.progressBar.setProgress(100);
      pageState = 1;
      if (host.webView.isLHSMenu)
        BaseWebView.isdashboard = true;
      // Before Lollipop cookies are persisted through CookieSyncManager; from Lollipop on
      // CookieManager.flush does the same job.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      {
        CookieSyncManager.getInstance().sync();
      }
      else
      {
        CookieManager.getInstance().flush();

      }

    }
  }

  /**
   * Decides on each page start whether the WebView keeps loading; only the paths that call super,
   * reset pageState to 0 and show the progress bar let the load continue, and the others stop
   * loading and usually finish the activity.
   */
  public void onPageStarted(WebView webView, String url, Bitmap bitmap)
  {
    Log.d("BaseWebView", "onPageStarted url - " + url);
    // With forceOpenUrl set, the drawer is released only when the starting URL equals the base URL
    // (ignoring case); without it, any page start releases it.
    if (host.webView.forceOpenUrl)
    {
      if ((host.webView.baseURL != null) && (host.webView.baseURL.equalsIgnoreCase(url)))
        host.webView.isDrawerBusy = false;
    }
    else
      host.webView.isDrawerBusy = false;
    // Custom-scheme URLs go to MAIntentChooserActivity with the key; the WebView is destroyed and
    // the activity finished, so nothing below runs for them.
    if (url.startsWith("mangoapps://"))
    {
      host.webView.mWebView.stopLoading();
      Intent mainIntent = new Intent((Context) host.webView.activityRef.get(), MAIntentChooserActivity.class);
      mainIntent.setData(Uri.parse(url));
      mainIntent.putExtra("key", host.webView.key);
      // The last path segment of the base URL becomes Cache.tempProjectName; a base URL ending in
      // "/projects/42" gives "42".
      if (host.webView.baseURL.lastIndexOf('/') != -1)
        Cache.tempProjectName = host.webView.baseURL.substring(1 + host.webView.baseURL.lastIndexOf('/') , host.webView.baseURL.length());
      host.webView.startActivity(mainIntent);
      host.webView.mWebView.destroy();
      host.webView.isActivityPerformed = true;
      host.webView.finish();
      return;
    }
    else if ((host.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) && (((url.equalsIgnoreCase("https://schedule.example/Web/default.aspx"))||(url.equalsIgnoreCase("https://schedule.example/Web/provider/ProvCalendar.aspx"))|| (url.equalsIgnoreCase("https://schedule.example/Web/admin/AdminCalendar.aspx")) )))
    {
      // Only the three fixed schedule pages in the isTeamHealthApp build are zoomed out to fit a
      // wide viewport; every other URL turns both settings off, so the setting never carries over
      // from an earlier page.
      settings.setLoadWithOverviewMode(true);
      settings.setUseWideViewPort(true);
    }
    else
    {
      settings.setLoadWithOverviewMode(false);
      settings.setUseWideViewPort(false);
    }
    // The routing below runs only when the drawer is not busy, or always in the isTeamHealthApp
    // build; otherwise the page just loads (final else).
    if ((!host.webView.isDrawerBusy) || (host.webView.getResources().getBoolean(R.bool.isTeamHealthApp))) {
      // The query parameters describe an attachment, and the load is stopped; the file then gets
      // an alert when images can't be shown, the Box viewer in MAWebView when Box storage is on,
      // the in-app download view when the URL has no "&path=", or else an ACTION_VIEW of the
      // attachment URL.
      if (url.contains("document_received"))
      {
        host.webView.mWebView.stopLoading();
        Attachment item = Utility.createAttachmentFromURLMap(Utility.getURLQueryMap(url), host.webView.feedID);
        if (!Utility.canShowImage((Context) host.webView.activityRef.get()))
        {
          UiUtility.showAlertDialog((Activity) host.webView.activityRef.get(), host.webView.getString(R.string.str_not_logged_into_box), host.webView.getString(R.string.str_not_configured));
        }
        else if (Utility.isBoxStorageEnabled((Context) host.webView.activityRef.get()))
        {
          Log.d(" ", " URL to Download " + item.url);
          Intent localIntent = new Intent((Context) host.webView.activityRef.get(),
                  MAWebView.class);
          localIntent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + item.id);
          localIntent.putExtra("title", item.name);
          host.webView.isActivityPerformed = true;
          host.webView.startActivity(localIntent);
        }
        else if (!item.url.contains("&path="))
        {
          Feed feed = FeedsCache.getInstance().getFeed(host.webView.feedID);
          Utility.createDownloadView(feed, item, (Context) host.webView.activityRef.get(), host.webView.mHandler, host.webView.feedID);
        }
        else
        {
          Log.d(" BaseWebView ", " URL to Download " + item.url);
          Intent webpageIntent = new Intent("android.intent.action.VIEW", Uri.parse(item.url));
          host.webView.isActivityPerformed = true;
          host.webView.startActivity(webpageIntent);
        }
      }
      else if (!Utility.isManngoAppsURL(url, false)	&& (url.contains("/mobile/pages/dashboard") || !host.webView.baseURL.contains("/mobile/pages/dashboard")))
      {
        if ((url.endsWith("?exit=true")) || (url.endsWith("&exit=true")))
        {
          host.webView.mWebView.stopLoading();
          if (url.contains("?exit=true"))
            url = url.substring(0, url.lastIndexOf("?exit=true"));
          else
            url = url.substring(0, url.lastIndexOf("&exit=true"));
          host.webView.isActivityPerformed = true;
          host.webView.finish();
          try
          {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            host.webView.startActivity(intent);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        else
        {
          // Stored "open_in_app_browser" preference, defaulting to the openInAppBrowser boolean
          // resource.
          boolean openInAppBrowser = SettingPreferencesUtility.INSTANCE.get((Context) host.webView.activityRef.get())
                  .getBoolean("open_in_app_browser",host.webView.getResources().getBoolean(R.bool.openInAppBrowser));
          // isExternalUrl turns false when the URL carries otp, email_id and domain_key together
          // or the intent has FROM_EXT_LINK; isExternalLaunch marks URLs containing both
          // "external/" and "/launch".
          boolean isExternalUrl = true;
          boolean isExternalLaunch = false;
          if (url.contains("external/") && url.contains("/launch")){
            isExternalLaunch = true;
          } else if(((url.contains("otp") && url.contains("email_id")) && url.contains("domain_key"))
                  || host.webView.getIntent().getExtras().getBoolean("FROM_EXT_LINK")){
            isExternalUrl = false;

          }
          // Loading continues for a DashboardWebView host, the isTeamHealthApp or isAlteon build,
          // an external-launch URL, or a URL on the tenant host (domain + "." + url) that is still
          // external; any other URL is off the tenant host or flagged not external and leaves the
          // WebView unless fromFallBack is set.
          if ((host.webView.activityRef.get() instanceof DashboardWebView)
                  || (host.webView.getResources().getBoolean(R.bool.isTeamHealthApp))
                  || !((!url.contains(Engage.domain + "." + Engage.url)
                  || !isExternalUrl) && !isExternalLaunch) ||
                  host.webView.getResources().getBoolean(R.bool.isAlteon)){
            super.onPageStarted(webView, url, bitmap);
            pageState = 0;
            host.webView.progressBar.setVisibility(View.VISIBLE);
          }else{
            if(host.webView.fromFallBack){
              super.onPageStarted(webView, url, bitmap);
              pageState = 0;
              host.webView.progressBar.setVisibility(View.VISIBLE);
            }else{
              // Custom tab when the preference is on and the URL is external; otherwise external
              // Facebook URLs go to Utility.getFacebookIntent and the rest open through
              // ACTION_VIEW.
              if (openInAppBrowser && isExternalUrl)
              {
                UiUtility.openCustomTab((BaseActivity) host.webView.activityRef.get(), url);
              }
              else
              {
                try {
                  if (isExternalUrl && Utility.isFacebookURL(url)) {
                    Utility.getFacebookIntent(url, (Context) host.webView.activityRef.get());
                  } else {
                    String webUrl = url.trim();
                    if (!URLUtil.isValidUrl(url.trim())) {
                      webUrl = URLUtil.guessUrl(url.trim());
                    }
                    Log.d("showCustomTab: ", webUrl);
                    Intent webpageIntent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
                    ((BaseWebView) host.webView.activityRef.get()).isActivityPerformed = true;
                    host.webView.startActivity(webpageIntent);
                    host.webView.mWebView.stopLoading();
                    host.webView.finish();
                    return;
                  }
                }catch (Exception e){
                  super.onPageStarted(webView, url, bitmap);
                  pageState = 0;
                  host.webView.progressBar.setVisibility(View.VISIBLE);
                  return;
                }
              }
              // Reached after the custom tab or Facebook path; the direct ACTION_VIEW path already
              // stopped, finished and returned.
              host.webView.mWebView.stopLoading();
              host.webView.isActivityPerformed = true;
              host.webView.finish();
            }

          }
        }
      }
      else
      {
        // App URLs, or leaving the dashboard when the base URL is a dashboard: the screen closes
        // if opened from the menu drawer, the URL is stored in Cache.shourtcutUrlMap under the
        // base URL, and the linkify handler opens it with the key.
        host.webView.mWebView.stopLoading();
        if ((host.webView.getIntent() != null) && (host.webView.getIntent().hasExtra("from_menu_drawer")))
        {
          host.webView.isActivityPerformed = true;
          host.webView.finish();
        }
        Cache.shourtcutUrlMap.put(host.webView.baseURL, url);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.putExtra("key", host.webView.key);
        LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps((Context) host.webView.activityRef.get(), intent);
        linkifyWithMangoApps.handleLinkifyText();
      }
    }
    else
    {
      // Drawer busy outside the isTeamHealthApp build: the page loads without routing.
      super.onPageStarted(webView, url, bitmap);
      pageState = 0;
      host.webView.progressBar.setVisibility(View.VISIBLE);
    }
  }

  public void onReceivedError(WebView webView, int i, String s, String url)
  {
    super.onReceivedError(webView, i,  s, url);
    // The description is shown as a toast except in the isTeamHealthApp build.
    Log.w("BaseWebView", "errorCode - " + i + " description " + s);
     if (!host.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) {
       MAToast.makeText(host.webView.getApplicationContext(),s,Toast.LENGTH_SHORT);
     }
  }


  /**
   * Returning true means this client handled the URL and the WebView does not load it; false lets
   * the WebView load it. Checks run in order: custom scheme, tel:, mailto:, forced or busy drawer,
   * tracker links, app or dashboard links, then the default.
   */
  public boolean shouldOverrideUrlLoading(WebView webView, String url)
  {
    Log.d("BaseWebView", "shouldOverrideUrlLoading url - " + url);
    // Same as the custom-scheme handling in onPageStarted, except the URL is also recorded in
    // Cache.shourtcutUrlMap.
    if (url.startsWith("mangoapps://"))
    {
      host.webView.mWebView.stopLoading();
      Intent mainIntent = new Intent((Context) host.webView.activityRef.get(), MAIntentChooserActivity.class);
      mainIntent.setData(Uri.parse(url));
      mainIntent.putExtra("key", host.webView.key);
      Cache.shourtcutUrlMap.put(host.webView.baseURL, url);
      if (host.webView.baseURL.lastIndexOf('/') != -1)
        Cache.tempProjectName = host.webView.baseURL.substring(1 + host.webView.baseURL.lastIndexOf('/'), host.webView.baseURL.length());
      host.webView.startActivity(mainIntent);
      host.webView.mWebView.destroy();
      host.webView.isActivityPerformed = true;
      host.webView.finish();
      return true;
    }
    if (url.startsWith("tel:"))
    {
      host.webView.mWebView.stopLoading();
      // The dialer opens only when a TelephonyManager exists; otherwise false hands the tel: URL
      // back to the WebView.
      TelephonyManager telephonyManager = (TelephonyManager)host.webView.getSystemService("phone");
      if (telephonyManager != null)
      {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        host.webView.isActivityPerformed = true;
        host.webView.startActivity(intent);
        return true;
      }
      return false;
    }
    else
    {
      if (url.startsWith("mailto:"))
      {
        host.webView.mWebView.stopLoading();
        String to = url.substring(url.indexOf(":") + 1, url.indexOf("?") != -1 ? url.indexOf("?") : url.length());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {UrlUtils.urlDecode(to)});

        // Subject and body come from the query map and are URL-decoded; a missing one becomes an
        // empty string.
        if (url.contains("subject") || url.contains("body")) {
          HashMap urlMap = Utility.getURLQueryMap(url);
          intent.putExtra(Intent.EXTRA_SUBJECT, urlMap.get("subject") != null ? UrlUtils.urlDecode((String) urlMap.get("subject")): "");
          intent.putExtra(Intent.EXTRA_TEXT, urlMap.get("body") != null ? UrlUtils.urlDecode((String) urlMap.get("body")): "");
        }
        host.webView.isActivityPerformed = true;
        host.webView.startActivity(intent);
        return true;

      }
    }
    // Under forceOpenUrl, a tenant "/mobile/pages/" URL clears the flag, sets
    // Cache.forceRefreshWebView and closes the screen; any other URL here, including the
    // busy-drawer case, is loaded directly and the drawer marked busy.
    if ((host.webView.forceOpenUrl) || ((!host.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) && (host.webView.isDrawerBusy)))
    {
      host.webView.mWebView.stopLoading();
      if ((host.webView.forceOpenUrl) && (url.contains(Engage.domain + "." + Engage.url + "/mobile/pages/")))
      {
        Cache.forceRefreshWebView = true;
        host.webView.forceOpenUrl = false;
        host.webView.isActivityPerformed = true;
        host.webView.finish();
      }
      else
      {
        webView.loadUrl(url);
        host.webView.isDrawerBusy = true;
      }
      return true;
    }
    // When the URL equals the base URL and it lacks "?row_id=", the host is not a
    // TrackerDetailsWebView, or the original URL is not a share link and the tracker ID is
    // invalid, share and data paths are rewritten and loaded here, e.g. ".../tracker/share/x"
    // becomes ".../mobile/v2/trackers/share/x"; otherwise handleTrackerUrl takes over.
    if (Utility.isTrackerLink(url))
    {
      host.webView.mWebView.stopLoading();
      if ((url.equalsIgnoreCase(host.webView.baseURL)) && ((!url.contains("?row_id=")) || (!(host.webView.activityRef.get() instanceof TrackerDetailsWebView)) || (((!host.webView.originalUrl.contains("/tracker/share/")) && (!((TrackerDetailsWebView)host.webView.activityRef.get()).isValidTrackerID())))))
      {
        if(url.contains("/tracker/share/"))
          url=url.replace("/tracker/share/","/mobile/v2/trackers/share/");
        else if(url.contains("/user/v2/tracker/data"))
          url=url.replace("/user/v2/tracker/data","/mobile/v2/tracker/data");
        host.webView.mWebView.loadUrl(url);
      }
      else
      {
        host.webView.handleTrackerUrl(url);
      }
      return true;
    }


    // Same routing as the app-link branch of onPageStarted.
    if ((Utility.isManngoAppsURL(url, false)) || ((!url.contains("/mobile/pages/dashboard")) && host.webView.baseURL.contains("/mobile/pages/dashboard")))
    {
      host.webView.mWebView.stopLoading();
      if ((host.webView.getIntent() != null) && (host.webView.getIntent().hasExtra("from_menu_drawer")))
      {
        host.webView.isActivityPerformed = true;
        host.webView.finish();
      }
      Cache.shourtcutUrlMap.put(host.webView.baseURL, url);
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      intent.putExtra("key", host.webView.key);
      LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps((Context) host.webView.activityRef.get(), intent);
      linkifyWithMangoApps.handleLinkifyText();
      return true;
    }
    // Any other URL loads in the WebView and releases the drawer.
    host.webView.isDrawerBusy = false;
    return false;
  }

}
