package com.ms.engage.ui;

import android.content.DialogInterface;

class DialogDismissListener4 implements DialogInterface.OnClickListener {
    /**
     * The screen is not kept; a click only dismisses the dialog.
     */
    DialogDismissListener4(MAChangePhotoScreen screen) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
