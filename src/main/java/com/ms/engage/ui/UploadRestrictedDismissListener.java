/*
 * A dialog button handler that only dismisses the dialog, and it does not keep the activity passed
 * to its constructor.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class UploadRestrictedDismissListener implements DialogInterface.OnClickListener {
    UploadRestrictedDismissListener(ProjectDetailsView activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
