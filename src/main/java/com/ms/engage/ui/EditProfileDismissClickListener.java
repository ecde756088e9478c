/*
 * Dialog button listener that only closes the dialog its button belongs to.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class EditProfileDismissClickListener implements DialogInterface.OnClickListener {
    /**
     * It holds no state, so this one instance serves every dialog; the private constructor keeps
     * it the only one.
     */
    public static final EditProfileDismissClickListener INSTANCE = new EditProfileDismissClickListener();

    private EditProfileDismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String editProfileTag = EditProfileFragment.TAG;
        dialogInterface.dismiss();
    }
}
