/*
 * Single shared dialog listener, reached through INSTANCE, whose only action is dismissing the
 * dialog, ignoring the button pressed.
 */
package com.ms.engage.ui.feed;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
