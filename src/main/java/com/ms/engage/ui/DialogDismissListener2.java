package com.ms.engage.ui;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnDismissListener {

    /**
     * The PostView argument is not kept. Dismissing only calls dismiss again.
     */
    DialogDismissListener2(PostView postView) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
