package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Shared listener that dismisses the dialog, whichever button was pressed.
 */
public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    public static final DismissClickListener2 INSTANCE = new DismissClickListener2();

    private DismissClickListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = ColleagueProfileView.felixId;
        dialogInterface.dismiss();
    }
}
