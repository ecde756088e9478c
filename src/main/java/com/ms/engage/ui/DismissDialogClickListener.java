/*
 * Stateless click listener shared through INSTANCE that closes whichever dialog fired the click,
 * whatever button was pressed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import java.lang.ref.SoftReference;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener INSTANCE = new DismissDialogClickListener();

    
    private DismissDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SoftReference baseIntsance = BaseActivity.baseIntsance;
        dialogInterface.dismiss();
    }
}
