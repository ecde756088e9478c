/*
 * Handles a dialog button click by a kind code set at construction. Kind 0 treats the target as a
 * SharedPreferences editor and records the app version. Any other kind forwards the click to a
 * FeedDetailsView target.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ms.engage.Cache.ConfigurationCache;

public final class ActionClickListener implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                // The target's type must match the kind, or this cast throws ClassCastException.
                // The dialog is dismissed first, then ConfigurationCache.app_version is written
                // under "View" and committed synchronously.
                SharedPreferences.Editor editor = (SharedPreferences.Editor) this.target;
                dialogInterface.dismiss();
                editor.putString("View", ConfigurationCache.app_version);
                editor.commit();
                return;
            // Any other kind hands the click to FeedDetailsView.onFeedDialogClick.
            default:
                FeedDetailsView.onFeedDialogClick((FeedDetailsView) this.target, dialogInterface, which);
                return;
        }
    }
}
