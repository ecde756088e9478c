/*
 * Closes the clicked dialog and does nothing else; the constructor ignores its screen argument.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class ChangePhotoErrorDismissListener implements DialogInterface.OnClickListener {
    ChangePhotoErrorDismissListener(MAChangePhotoScreen screen) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
