package com.ms.engage.ui;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

public final class TagMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final TextInputLayout layout;

    public TagMultiChoiceListener(TextInputLayout textInputLayout) {
        layout = textInputLayout;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        // The layout's tag must already be a boolean[] covering every dialog item. It is updated
        // in place and set back.
        boolean[] zArr = (boolean[]) (layout).getTag();
        if (z) {
            zArr[i] = true;
        } else {
            zArr[i] = false;
        }
        (layout).setTag(zArr);
    }
}
