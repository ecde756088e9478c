/*
 * Shared stateless dialog button listener whose only action is dismissing the dialog that was
 * clicked, whatever button index arrives.
 */
package com.ms.engage.ui.feed.questions;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener instance = new DismissDialogClickListener();

    private DismissDialogClickListener() {}

    @Override
    public final void onClick(DialogInterface di, int i) {
        di.dismiss();
    }
}
