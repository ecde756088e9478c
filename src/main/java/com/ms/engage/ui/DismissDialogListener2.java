package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * A stateless shared instance: any dialog button using it only closes the dialog.
 */
public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    public static final DismissDialogListener2 INSTANCE = new DismissDialogListener2();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private DismissDialogListener2() {
    }
}
