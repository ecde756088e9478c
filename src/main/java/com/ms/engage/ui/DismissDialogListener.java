package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Dialog callback that dismisses the showing dialog and performs no further action.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so one shared instance serves every dialog. The private constructor keeps
     * INSTANCE the only one.
     */
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
    }
}
