/*
 * Stateless dismiss listener shared through the single INSTANCE, with a private constructor so
 * callers use that instance; on dismiss it calls dismiss on the dialog it was given.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    private DialogDismissListener() {
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
