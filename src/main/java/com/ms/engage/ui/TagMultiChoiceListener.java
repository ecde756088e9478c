/*
 * Keeps a multi-choice dialog's checked states in a boolean array stored as the TextInputLayout's
 * tag, updating the entry at the clicked index on each toggle.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

public final class TagMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final TextInputLayout layout;

    public TagMultiChoiceListener(TextInputLayout textInputLayout) {
        layout = textInputLayout;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        // The tag must already hold a boolean[] with one entry per dialog item; otherwise the cast
        // or the index write throws.
        boolean[] checkedItems = (boolean[]) (layout).getTag();
        if (isChecked) {
            checkedItems[which] = true;
        } else {
            checkedItems[which] = false;
        }
        (layout).setTag(checkedItems);
    }
}
