package com.ms.engage.ui;

import android.content.DialogInterface;

class DismissClickListener4 implements DialogInterface.OnClickListener {
    final AttachmentsDialogFragment fragment;

    DismissClickListener4(AttachmentsDialogFragment attachmentsDialogFragment) {
        this.fragment = attachmentsDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.alertDialog.dismiss();
    }
}
