/*
 * Handles a dialog button by closing the dialog, then opening BaseWebView with the stored URL as
 * its "url" extra and sliding the new screen in from the top.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ms.engage.R;

class BaseActivityUrlDialogListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final String url;

    BaseActivityUrlDialogListener(BaseActivity baseactivity, String s) {
        super();
        activity = baseactivity;
        url = s;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        // The intent takes its context from BaseActivity's static baseIntsance rather than from
        // the stored activity, so that reference must return a usable context here.
        Intent intent = new Intent((Context) BaseActivity.baseIntsance.get(), BaseWebView.class);
        intent.putExtra("url",url);
        activity.isActivityPerformed = true;
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_to_top_fast,0);
    }
}
