/*
 * Drives OCPremiumScreen's upgrade web view by inspecting URLs as pages start and finish. Each
 * page start checks the network and resets a one-shot flag, and the first finish after that
 * dismisses the progress dialog. A URL containing exit ends the flow, calling finishUpgrade(true)
 * only when the query has success=true and a domain_plan, while a contactus URL opens an email
 * instead. A finished URL containing success but not exit is stored as the screen's resultUrl.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.utils.Utility;
import com.ms.officechat.R;

import java.util.HashMap;

class PremiumWebViewClient extends WebViewClient {

		/**
		 * Set to 0 by a page start and to 1 once the dialog has been dismissed, so later finishes
		 * in the same load skip the dismissal.
		 */
		private int progressDismissed;
		final OCPremiumScreen.PremiumPageLoadTask premiumScreenRef;

		PremiumWebViewClient(OCPremiumScreen.PremiumPageLoadTask pager) {
			premiumScreenRef = pager;
		}

		@Override
        public void onPageFinished(WebView view, String url) {
			Log.e("OCPremiumScreen", "onPageFinished() url: " + url);
			if(Utility.isNetworkAvailable((Context) premiumScreenRef.premiumScreen.activityRef.get())) {
				// The header switches to the upgrade title only on domain/upgrade pages when the
				// launch intent gave no headerVal. The intent's extras must be non-null here.
				if(url.contains("domain/upgrade") && premiumScreenRef.premiumScreen.launchIntent != null && premiumScreenRef.premiumScreen.launchIntent.getExtras().getString("headerVal") == null) {
					premiumScreenRef.premiumScreen.updateHeaderBar(premiumScreenRef.premiumScreen.getString(R.string.str_upgrade_header));
				}
				if(progressDismissed == 0) {
					try  {
						if(premiumScreenRef.premiumScreen.progressDialog != null) {
							premiumScreenRef.premiumScreen.progressDialog.dismiss();
							premiumScreenRef.premiumScreen.progressDialog = null;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					progressDismissed = 1;
				}
			} else {
				// When offline, loading stops and the screen shows its no-network message.
				view.stopLoading();
				premiumScreenRef.premiumScreen.handleNoNetworkMessage("");
			}
			
			if(url.contains("success") && !url.contains("exit")){
				premiumScreenRef.premiumScreen.resultUrl = url;
			}
			
        }
        
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("OCPremiumScreen", "onPageStarted() url: " + url);
			// This is false only for a URL containing both exit and contactus, so nearly every
			// start runs the network check. For example, .../exit?success=true still resets the
			// flag before it is stopped below.
			if(!url.contains("exit") || !url.contains("contactus")) {
				if(Utility.isNetworkAvailable((Context) premiumScreenRef.premiumScreen.activityRef.get())) {
					super.onPageStarted(view, url, favicon);
					progressDismissed = 0;
				} else {
					view.stopLoading();
					premiumScreenRef.premiumScreen.handleNoNetworkMessage("");
				}
			}
			
			if(url.contains("exit")) {
				view.stopLoading();
				if(url.contains("success")) {
					// For example, exit?success=true&domain_plan=X tracks the plan and finishes
					// with true. success=true without domain_plan, or any other success value,
					// finishes with false. A missing success key calls nothing.
					HashMap<String, String> map = Utility.getURLQueryMap(url);
					if(map.get("success")!=null) {
						if(map.get("success").equals("true")) {
							if(map.get("domain_plan")!=null) {
								premiumScreenRef.premiumScreen.trackPlanChange(map.get("domain_plan"));
								premiumScreenRef.premiumScreen.finishUpgrade(true);
							} else {
								premiumScreenRef.premiumScreen.finishUpgrade(false);
							}
						} else {
							premiumScreenRef.premiumScreen.finishUpgrade(false);
						}
					}
				} else {
					premiumScreenRef.premiumScreen.finishUpgrade(false);
				}
			} else if(url.contains("contactus")) {
				view.stopLoading();
				OCPremiumScreen.sendPremiumEmail(premiumScreenRef.premiumScreen);
			}
        }

		@Override
        public void onReceivedError(
				WebView view,
                int errCode,
                String description,
                String failingUrl) {
			super.onReceivedError(view, errCode, description, failingUrl);
			Log.e("OCPremiumScreen", "errorCode - " + errCode + " description " + description);
			// The WebView's error description is shown to the user as a short toast.
			Toast.makeText(premiumScreenRef.premiumScreen.getApplicationContext(), description, Toast.LENGTH_SHORT).show();
		}

		 @Override
		public boolean shouldOverrideUrlLoading(WebView webview, final String url) 
		{
			Log.e("OCPremiumScreen", "shouldOverrideUrlLoading() url: " + url);
			// Returning false lets the WebView load every URL itself; this method only logs.
			return false;
		}
	}
