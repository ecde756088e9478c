/*
 * One shared click listener for dialog buttons: the private constructor leaves INSTANCE as the
 * only object, and each click closes whichever dialog reported it.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Shared listener that dismisses the dialog, whichever button was pressed.
 */
public final class DateRangeCancelClickListener implements DialogInterface.OnClickListener {
    public static final DateRangeCancelClickListener INSTANCE = new DateRangeCancelClickListener();

    private DateRangeCancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String felixId = ColleagueProfileView.felixId;
        dialogInterface.dismiss();
    }
}
