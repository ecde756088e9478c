package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * "No" of the custom status delete confirmation: the dialog closes and the status stays.
 */
class CustomStatusDialogListener implements DialogInterface.OnClickListener {

    //reference to custom status list adapter
    final CustomStatusListAdapter adapter;

    CustomStatusDialogListener(CustomStatusListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
