package com.ms.engage.ui;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog callback that joins the items whose checked state is stored as the hosting
 * {@link TextInputLayout}'s tag, each preceded by a space and separated by commas, and assigns
 * the result as the {@link TextInputLayout}'s error text before dismissing the dialog.
 */
public final class CheckedItemsDialogListener implements DialogInterface.OnClickListener {

    public final TextInputLayout layout;
    public final String[] items;

    public CheckedItemsDialogListener(TextInputLayout layout, String[] items) {
        this.layout = layout;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        // The layout's tag must be a boolean[] no longer than items. Example: flags
        // {true,false,true} with items {A,B,C} build " A, C,", and dropping the last character
        // gives " A, C". No checked items give an empty string.
        String temp = "";
        boolean[] flags = (boolean[]) layout.getTag();
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                temp = temp + " " + items[i] + ",";
            }
        }
        if(temp.length()  > 0) {
            temp = temp.substring(0,temp.length() - 1);
        }
        layout.setError(temp);
        di.dismiss();
    }
}
