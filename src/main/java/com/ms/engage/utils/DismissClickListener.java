/*
 * Shared, stateless dialog button listener that dismisses whichever dialog fired the click; the
 * private constructor leaves INSTANCE as the only copy.
 */
package com.ms.engage.utils;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final static DismissClickListener INSTANCE = new DismissClickListener();
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private DismissClickListener() {
        // empty
    }
}
