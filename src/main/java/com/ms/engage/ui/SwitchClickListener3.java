/*
 * One click listener shared by several screens: kind picks the action and target must be of the
 * matching type, or the cast throws ClassCastException.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;

public final class SwitchClickListener3 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SwitchClickListener3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0: {
                // Kind 0 expects an EditEucationFragment and shows its parentField.infoText in a
                // dialog with one OK button.
                EditEucationFragment fragment = (EditEucationFragment) obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(),
                        R.style.customMaterialDialogNoTiitle);
                builder.setMessage(fragment.parentField.infoText);
                builder.setPositiveButton(fragment.getString(R.string.ok), EducationInfoDismissListener.INSTANCE);
                builder.create().show();
                return;
            }
            case 1:
                FeedDetailsView.onDetailsViewClick((FeedDetailsView) obj, view);
                return;
            case 2:
                LoginView.clearPasswordField((LoginView) obj, view);
                return;
            case 3:
                MAComposeScreen.dismissDeleteDialog((MAComposeScreen) obj, view);
                return;
            // Any kind other than 0–3 expects a ShareScreen target.
            default:
                ShareScreen.focusMessageInput((ShareScreen) obj, view);
                return;
        }
    }
}
