/*
 * Any button closes the dialog stored in the fragment's alertDialog field; the dialog passed to
 * onClick and the button index are not used.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class FileNotAvailableDismissListener implements DialogInterface.OnClickListener {
    final AttachmentsDialogFragment fragment;

    FileNotAvailableDismissListener(AttachmentsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        fragment.alertDialog.dismiss();
    }
}
