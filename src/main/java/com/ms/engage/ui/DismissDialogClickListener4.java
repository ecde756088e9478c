package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DismissDialogClickListener4 implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so the shared INSTANCE is used. It dismisses the dialog whichever button was
     * pressed.
     */
    public static final DismissDialogClickListener4 INSTANCE = new DismissDialogClickListener4();

    private DismissDialogClickListener4() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = EditProfileFragment.TAG;
        dialogInterface.dismiss();
    }
}
