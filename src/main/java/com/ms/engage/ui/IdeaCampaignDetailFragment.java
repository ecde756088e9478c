/*
 * Shows an idea campaign as a web page in a WebView, with the campaign's attachments listed
 * natively below it. The campaign id and object come from the host IdeaCampaignDetailActivity in
 * onCreate; if the campaign is already there the page loads in onCreateView, otherwise a spinner
 * shows until handleUI gets message 1 with arg1 3, which takes the refreshed campaign and loads
 * the page. Before loading, the app's session cookie is copied into the WebView's CookieManager,
 * and when the page finishes the attachments are drawn. Pull-to-refresh asks the server for the
 * campaign again, and CustomViewChromeClient hands full-screen web content the whole screen by
 * hiding the activity's bars.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;

public class IdeaCampaignDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private WebView webView;
	private MultiSwipeRefreshLayout swipeRefreshLayout;
	private String ideaCampaignId;
	private RelativeLayout rootLayout;
	private IdeaCampaignDetailActivity activity;
	private IdeaCampaign ideaCampaign;
	private LinearLayout attachmentsLayout;
	private ScrollView scrollView;
	FrameLayout customViewContainer;

	/**
	 * Scrolls so the attachments block's middle meets the scroll view's middle: top 800, bottom
	 * 1000 and height 600 give (800 + 1000 - 600) / 2 = 600, so the visible span 600 to 1200 is
	 * centred on 900; attachmentsLayout must already have been set by showAttachments.
	 */
	public static void centerAttachmentView(IdeaCampaignDetailFragment fragment) {
		int viewTop = fragment.attachmentsLayout.getTop();
		int viewBottom = fragment.attachmentsLayout.getBottom();
		int windowHeight = fragment.scrollView.getHeight();

		// to center the view withing the window
		fragment.scrollView.smoothScrollTo(0, (viewTop + viewBottom - windowHeight) / 2);
	}

	/**
	 * Caches the host activity; the cast throws ClassCastException if the fragment sits in any
	 * other activity.
	 */
	private IdeaCampaignDetailActivity getHostActivity() {
		if (activity == null) {
			activity = (IdeaCampaignDetailActivity) getActivity();
		}

		return activity;
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void loadWebView() {

		StringBuilder webPageUrl = new StringBuilder();
		webPageUrl.append("https").append("://").append(Engage.domain).append(".").append(Engage.url).append("/mobile/idea_campaign/").append(ideaCampaignId);

		Log.e("IdeaCampaignDetails","loadWebView: "+webPageUrl.toString());

		// Enable Javascript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		CookieSyncManager.createInstance(activity).startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String cookie = Utility.getCookie();

		// With a session cookie, it is set for the page URL, the site root and the bare host, then
		// written out with sync before Lollipop or flush from Lollipop on.
		if (cookie != null) {
			cookieManager.setCookie(webPageUrl.toString(), cookie);
			cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie);
			cookieManager.setCookie(Engage.url, cookie + "  Domain=" + Engage.url);

			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.getInstance().sync();
			} else {
				CookieManager.getInstance().flush();
			}
		}
		// Third-party cookie control for a single WebView exists only from Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			cookieManager.setAcceptThirdPartyCookies(webView, true);

		if (Utility.isAppDebuggable(activity) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				rootLayout.findViewById(R.id.progress_loading_web).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);
				showAttachments(ideaCampaign.attachments);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				rootLayout.findViewById(R.id.progress_loading_web).setVisibility(View.VISIBLE);
				rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.attachments_layout).setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webView, errorCode, description, failingUrl);
				setLoadingState(false);
				MAToast.makeText(getHostActivity(), description, Toast.LENGTH_SHORT);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(activity.getIntent() != null && activity.getIntent().hasExtra("from_menu_drawer")) {
					activity.isActivityPerformed = true;
					activity.finish();
				}

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				return (new LinkifyWithMangoApps(activity,browserIntent).handleLinkifyText());
			}
		});


		webView.setWebChromeClient(new CustomViewChromeClient());

		// Load the URL
		webView.loadUrl(webPageUrl.toString());
	}

	/**
	 * Ignores a null list and hides the block for an empty one; otherwise Cache.tempProjectID is
	 * set to the campaign id before rendering is handed to Utility.filterReaderAttachments with
	 * the host's handler.
	 */
	private void showAttachments(ArrayList attachments) {
		if (attachments != null) {
			attachmentsLayout = (LinearLayout) rootLayout.findViewById(R.id.attachments_layout);

			int size = attachments.size();
			if (size <= 0) {
				attachmentsLayout.setVisibility(View.GONE);
			} else {
				attachmentsLayout.setVisibility(View.VISIBLE);
				Cache.tempProjectID = ideaCampaignId;
				Utility.filterReaderAttachments(attachmentsLayout, attachments, getHostActivity(), getHostActivity().mHandler, ideaCampaignId, null);
			}
		}
	}

	private void setLoadingState(boolean show) {
		if (show) {
			rootLayout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.GONE);
		} else {
			rootLayout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
			rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Message 1 with arg1 3 ends the refresh and reloads the page with the activity's current
	 * campaign; message 2 redraws the attachments when there are any; all other messages are
	 * ignored.
	 */
	public void handleUI(Message message) {
		switch (message.what) {
		case 1:
			switch (message.arg1) {
			case 3:
				swipeRefreshLayout.setRefreshing(false);
				setLoadingState(false);
				ideaCampaign = getHostActivity().campaign;
				loadWebView();
				break;

			default:
				break;
			}
			break;
		case 2:
			if (ideaCampaign != null && ideaCampaign.attachments != null && ideaCampaign.attachments.size() > 0) {
				showAttachments(ideaCampaign.attachments);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the id and campaign from the host here, so the host must set them before this
		// fragment is created.
		activity = getHostActivity();
		ideaCampaignId = getHostActivity().campaignId;
		ideaCampaign = getHostActivity().campaign;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.idea_campaign_fragment, container, false);
		swipeRefreshLayout = (MultiSwipeRefreshLayout) rootLayout.findViewById(R.id.mSwipeView);
		swipeRefreshLayout.setOnRefreshListener(this);
		scrollView = (ScrollView) rootLayout.findViewById(R.id.idea_scroll_view);
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getHostActivity());
		customViewContainer = (FrameLayout)rootLayout.findViewById(R.id.layout_custom_view_container);
		webView = (WebView) rootLayout.findViewById(R.id.idea_web_view);
		// Only the scroll view child decides when the swipe-to-refresh gesture can start.
		swipeRefreshLayout.setSwipeableChildren(R.id.idea_scroll_view);

		if (ideaCampaign != null)
			loadWebView();
		else
			setLoadingState(true);
		return rootLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null)
			webView.onPause();
	}

	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(true);
		// The last argument is true when no campaign is loaded yet or the loaded one is not in
		// Cache.ideaCampaignList; the reply comes back through handleUI.
		RequestUtility.sendRequestToGetIdeaCampaignDetails(getHostActivity(), ideaCampaignId, ideaCampaign == null || !Cache.ideaCampaignList.contains(ideaCampaign));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();
	}

	public void scrollToAttachmentView() {
		// Does nothing until showAttachments has found the layout and made it visible; the
		// centring is posted to the host's handler so it runs after work already queued there.
		if (scrollView != null && attachmentsLayout != null && attachmentsLayout.getVisibility() == View.VISIBLE) {
			getHostActivity().mHandler.post(new Runnable() {
				public void run() {
					IdeaCampaignDetailFragment.centerAttachmentView(IdeaCampaignDetailFragment.this);
				}
			});
		}
	}

	/**
	 * onShowCustomView puts the page's full-screen view in customViewContainer and hides the swipe
	 * layout and the activity's header, tabs, title and bottom bars; onHideCustomView shows those
	 * views again and calls updateFooterUI.
	 */
	class CustomViewChromeClient extends  WebChromeClient{

		CustomViewChromeClient() {}

		@Override
		public void onHideCustomView() {
			customViewContainer.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			activity.headerBar.show();
			activity.tabLayout.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.idea_campaign_title).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
			activity.updateFooterUI();
			super.onHideCustomView();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			customViewContainer.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
			customViewContainer.addView(view);

			activity.headerBar.hide();
			activity.findViewById(R.id.bottom_opt).setVisibility(View.GONE);
			activity.findViewById(R.id.idea_campaign_title).setVisibility(View.GONE);
			activity.tabLayout.setVisibility(View.GONE);
			activity.findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
			super.onShowCustomView(view, callback);
		}
	}
}
