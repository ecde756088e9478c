package com.ms.engage.ui;

import android.content.DialogInterface;

class DialogDismissListener5 implements DialogInterface.OnClickListener {
    /**
     * The activity is not kept. Any button only dismisses the dialog.
     */
    DialogDismissListener5(ProjectDetailsView activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
