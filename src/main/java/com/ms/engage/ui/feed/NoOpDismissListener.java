/*
 * Reusable INSTANCE listener for dialog buttons; whichever button is pressed, the dialog is simply
 * dismissed.
 */
package com.ms.engage.ui.feed;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnClickListener {
    public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

    private NoOpDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
