/*
 * Dialog button handler that dismisses the dialog, marks the held web view's instance as having
 * performed an activity, and opens the MFA configuration link from string resources in a viewing
 * app.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ms.engage.R;

public final class SingleSignOnMfaLinkClickListener implements DialogInterface.OnClickListener{
    public final SingleSignOnWebView webView;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SingleSignOnWebView webView = this.webView;
        // Throws NullPointerException when webView is null, before the dialog is dismissed.
        webView.getClass();
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getString(R.string.mfa_configration_link)));
        ((SingleSignOnWebView) webView._instance.get()).isActivityPerformed = true;
        webView.startActivity(intent);
    }
    public SingleSignOnMfaLinkClickListener(SingleSignOnWebView webView) {
        this.webView = webView;
    }
}
