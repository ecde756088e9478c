/*
 * Replaces how an AlertDialog's positive button handles clicks once the dialog is shown. Each
 * press goes to ColleagueProfileView.applyDateRange with the profile view, the dialog's content
 * view, the dialog and the clicked button.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ColleagueProfileShowListener implements DialogInterface.OnShowListener {
    public final ColleagueProfileView colleagueProfileView;
    public final View dialogView;

    public ColleagueProfileShowListener(ColleagueProfileView colleagueProfileView, View view) {
        this.colleagueProfileView = colleagueProfileView;
        this.dialogView = view;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // This has to run in onShow because AlertDialog buttons exist only after show. A listener
        // set directly on the button also stops it from dismissing the dialog by itself, which
        // leaves dismissal to applyDateRange.
        ColleagueProfileView colleagueProfileView = this.colleagueProfileView;
        View view = this.dialogView;
        String str = ColleagueProfileView.felixId;
        colleagueProfileView.getClass();
        ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clicked -> ColleagueProfileView.applyDateRange(colleagueProfileView, view, dialogInterface, clicked));
    }
}
