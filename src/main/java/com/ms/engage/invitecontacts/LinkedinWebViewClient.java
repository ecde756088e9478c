/*
 * Runs the in-app authorization web page for the contacts import. Every page start shows the host
 * activity's progress dialog. When a loading URL starts with the redirect prefix, it reads the
 * "code" query parameter, exchanges it through AccessTokenWebService for a token, stores the token
 * and starts RetreiveLinkedInContactsTask. An "error" parameter or an empty token instead clears
 * the stored credentials and finishes the activity with RESULT_CANCELED. onPageFinished dismisses
 * the dialog only for pages that were not the redirect. Both page callbacks first check network
 * availability, using the activity held in LinkedinWebView._instance as the context.
 */
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

class LinkedinWebViewClient extends WebViewClient {
    /**
     * Gives access to the hosting LinkedinWebView activity, whose progress dialog, handler,
     * preferences, result and finish are all used here.
     */
    final LinkedinWebView.LinkedInLoadTask loadTask;
    // 0 until the redirect URL has been handled, then 1
    private int redirectHandled;

    LinkedinWebViewClient(LinkedinWebView.LinkedInLoadTask linkedInLoadTask) {
        this.loadTask = linkedInLoadTask;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // With no network, nothing is dismissed here; onPageStarted handles that case by stopping
        // the load.
        if (!Utility.isNetworkAvailable((Context) LinkedinWebView._instance.get())) {
            return;
        }
        // Only a page that was not the redirect dismisses the dialog. After a redirect is handled,
        // the dialog is left for the token and contacts step or for the finishing activity.
        if (this.redirectHandled == 0) {
            try {
                if (this.loadTask.linkedinWebView.progressDialog != null) {
                    this.loadTask.linkedinWebView.progressDialog.dismiss();
                    // Nulling the field lets the null check in onPageStarted show a fresh dialog
                    // for the next page.
                    this.loadTask.linkedinWebView.progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (Utility.isNetworkAvailable((Context) LinkedinWebView._instance.get())) {
            super.onPageStarted(view, url, favicon);
            // Each new page resets the flag, so only a load that hit the redirect skips the
            // dismissal in onPageFinished.
            this.redirectHandled = 0;
            if (this.loadTask.linkedinWebView.progressDialog == null || !this.loadTask.linkedinWebView.progressDialog.isShowing()) {
                // Posted through the activity's handler, and re-checked on run, because the
                // activity may no longer be alive when the runnable executes.
                this.loadTask.linkedinWebView.mHandler.post(new Runnable() {
                    public void run() {
                        WeakReference reference = LinkedinWebView._instance;
                        if (reference != null && UiUtility.isActivityAlive((Activity) reference.get())) {
                            LinkedinWebView.showProgressDialog(LinkedinWebViewClient.this.loadTask.linkedinWebView);
                        }
                    }
                });
            }

            // Only the redirect target is intercepted; the provider appends its result as query
            // parameters, such as "code" or "error".
            if (url.startsWith("http://redirect.example/")) {
                LinkedinWebView.LinkedInLoadTask linkedInLoadTask = this.loadTask;
                try {
                    if (url.indexOf("code=") != -1) {
                        String response = Uri.parse(url).getQueryParameter("code");

                        AccessTokenWebService accessTokenWebService = new AccessTokenWebService((Context) LinkedinWebView._instance.get(), linkedInLoadTask.linkedinWebView.getAccessUrl(response));
                        // The redirect page is replaced by a plain wait message while the token
                        // request runs.
                        view.setVisibility(View.VISIBLE);
                        view.loadData("Please Wait...", "text/html", "utf-8");
                        String accessTokenStr = accessTokenWebService.execute();

                        // A null or whitespace-only token counts as a failed exchange.
                        if (accessTokenStr != null && accessTokenStr.trim().length() != 0) {
                            linkedInLoadTask.linkedinWebView.storeAccessToken(accessTokenStr);
                            RetreiveLinkedInContactsTask retreiveLinkedInContactsTask = new RetreiveLinkedInContactsTask((Activity) LinkedinWebView._instance.get(), true, true);
                            retreiveLinkedInContactsTask.execute();
                        } else {
                            // Stored credentials are cleared so that a later attempt starts a new
                            // authorization instead of reusing stale values.
                            SharedPreferencesCredentialStore mSharedPreferencesCredentialStore = SharedPreferencesCredentialStore.getInstance(linkedInLoadTask.linkedinWebView.preferences);
                            mSharedPreferencesCredentialStore.clearLinkedInCredentials();
                            linkedInLoadTask.linkedinWebView.setResult(Activity.RESULT_CANCELED);
                            linkedInLoadTask.linkedinWebView.isActivityPerformed = true;
                            linkedInLoadTask.linkedinWebView.finish();
                        }
                    } else if (url.indexOf("error=") != -1) {
                        SharedPreferencesCredentialStore mSharedPreferencesCredentialStore = SharedPreferencesCredentialStore.getInstance(linkedInLoadTask.linkedinWebView.preferences);
                        mSharedPreferencesCredentialStore.clearLinkedInCredentials();
                        linkedInLoadTask.linkedinWebView.setResult(Activity.RESULT_CANCELED);
                        linkedInLoadTask.linkedinWebView.isActivityPerformed = true;
                        linkedInLoadTask.linkedinWebView.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    linkedInLoadTask.linkedinWebView.setResult(Activity.RESULT_CANCELED);
                    linkedInLoadTask.linkedinWebView.isActivityPerformed = true;
                    linkedInLoadTask.linkedinWebView.finish();
                }
                // Set for every redirect URL, whichever branch ran, so the matching onPageFinished
                // leaves the dialog alone.
                this.redirectHandled = 1;
            }
        } else {
            // Without network the load is stopped before it can reach the redirect, and the user
            // is told why.
            view.stopLoading();
            this.loadTask.linkedinWebView.handleNoNetworkMessage("");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Logs only; the progress dialog is not dismissed on errors.
        Log.e(this.loadTask.linkedinWebView.logTag, "ERR" + errorCode + ":" + description);
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView itself load every URL, so the redirect is detected in
        // onPageStarted rather than here.
        return false;
    }
}
