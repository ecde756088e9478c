/*
 * Stateless dialog button listener, shared through INSTANCE, that dismisses its dialog on any
 * button press whatever the index.
 */
package com.ms.engage.ui.feed;

import android.content.DialogInterface;

public final class DismissDialogAltListener implements DialogInterface.OnClickListener {
    public static final DismissDialogAltListener INSTANCE = new DismissDialogAltListener();

    private DismissDialogAltListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
