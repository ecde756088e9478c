/*
 * Dismisses the dialog and opens the MFA configuration link, taken from a string resource, in a
 * viewing activity, using the BaseActivity given at construction.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ms.engage.R;

public final class MfaLinkClickListener implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialogInterface1, int index)
    {
        dialogInterface1.dismiss();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.mfa_configration_link)));
        // The flag is set on the instance held by BaseActivity.baseIntsance, not on the activity
        // field used to start the intent.
        BaseActivity.baseIntsance.get().isActivityPerformed = true;
        activity.startActivity(intent);
    }

    public final BaseActivity activity;
    public MfaLinkClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }
}
