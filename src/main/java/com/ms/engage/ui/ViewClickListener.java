/*
 * A click handler that dispatches on kind, with the target's type fixed by the kind. Kind 0
 * dismisses an AlertDialog, and kind 1 forwards the click to MAComposeScreen.onViewClick. Kind 2
 * asks the QuizActivity hosting a QuizResultFragment to handle back, and any other kind shows the
 * CC field of a ShareScreen. A target of the wrong type throws ClassCastException.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public final class ViewClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AppCompatDialog dialog = (AlertDialog) this.target;
                WeakReference reference = InviteGuestUserActivity._instance;
                dialog.dismiss();
                return;
            case 1:
                MAComposeScreen.onViewClick((MAComposeScreen) this.target, view);
                return;
            case 2:
                // The fragment's host activity must be a QuizActivity and must still be attached,
                // or this call fails.
                Fragment fragment = (QuizResultFragment) this.target;
                ((QuizActivity) fragment.getActivity()).handleBackKey();
                return;
            default:
                ShareScreen.showCcField((ShareScreen) this.target, view);
                return;
        }
    }
}
