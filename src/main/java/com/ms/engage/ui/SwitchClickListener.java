/*
 * One click listener class serves several screens. The type number fixed at construction selects
 * which static handler runs, and target is cast to the class that handler expects, so a mismatched
 * pair fails with a ClassCastException on click. Types 0 to 6 each map to one case, and any other
 * value runs the special effect handler.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;

public final class SwitchClickListener implements View.OnClickListener {
    public final int type;

    public final Object target;

    /**
     * The target comes first and the type second, the reverse of the field order.
     */
    public SwitchClickListener(Object obj, int i) {
        type = i;
        target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                AttachmentRecyclerAdapter.toggleMute((AttachmentRecyclerAdapter.AttachmentViewHolder) target, view);
                return;
            case 1:
                ColleagueProfileView.showToDatePicker((ColleagueProfileView) target, view);
                return;
            case 2:
                EditExperienceFragment editExperienceFragment = (EditExperienceFragment) target;
                String str = EditExperienceFragment.TAG;
                // Shows the section's info text in a dialog with no title and a single OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(editExperienceFragment.getContext(), R.style.customMaterialDialogNoTiitle);
                builder.setMessage(editExperienceFragment.sectionKeyValue.infoText);
                builder.setPositiveButton(editExperienceFragment.getString(R.string.ok), DialogButtonListener.experienceDismisser);
                builder.create().show();
                return;
            case 3:
                MAComposeScreen.onAttachClick((MAComposeScreen) target, view);
                return;
            case 4:
                ((Dialog) target).dismiss();
                return;
            case 5:
                PostAlertDialog.acknowledgeAlert((PostAlertDialog) target, view);
                return;
            case 6:
                ShareScreen.showPermissionDialog((ShareScreen) target, view);
                return;
            default:
                // Reached for every type outside 0 to 6.
                SpecialEffectPreviewActivity.sendSelectedEffect((SpecialEffectPreviewActivity) target, view);
        }
    }
}
