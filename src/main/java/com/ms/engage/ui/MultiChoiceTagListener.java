/*
 * Keeps a multi-choice dialog's checked state in a boolean array stored as the tag of a
 * TextInputLayout, writing each item's new state at its index. The tag must already hold a
 * boolean[] at least as long as the dialog's item list.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

public final class MultiChoiceTagListener implements DialogInterface.OnMultiChoiceClickListener {

    public final TextInputLayout layout;

    public MultiChoiceTagListener(TextInputLayout layout) {
        this.layout = layout;
    }

    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        LinearLayout linearLayout = layout;
        boolean[] checkedItemPositions = (boolean[]) linearLayout.getTag();

        if (isChecked) {
            checkedItemPositions[which] = true;
        }else {
            checkedItemPositions[which] = false;
        }
        // The array was already changed in place, so this stores the same object again.
        linearLayout.setTag(checkedItemPositions);
    }
}
