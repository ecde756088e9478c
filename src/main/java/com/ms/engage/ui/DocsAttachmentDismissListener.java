/*
 * On dismissal it calls dismiss on the reporting dialog once more; the activity passed in is not
 * kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class DocsAttachmentDismissListener implements DialogInterface.OnDismissListener {
    DocsAttachmentDismissListener(DocsBaseActivity activity) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
