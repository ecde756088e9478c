package com.ms.engage.ui;

import android.content.DialogInterface;

class DocsDismissListener2 implements DialogInterface.OnDismissListener {
    DocsDismissListener2(DocsBaseActivity docsBaseActivity) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
