/*
 * Dialog button listener with three shared instances that differ only in their type code. Whatever
 * the type or the button pressed, onClick dismisses the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DialogDismissClickListener2 implements DialogInterface.OnClickListener {
    public static final DialogDismissClickListener2 colleagueWallListener = new DialogDismissClickListener2(0);
    public static final DialogDismissClickListener2 editAddressListener = new DialogDismissClickListener2(1);
    public static final DialogDismissClickListener2 mediaGalleryListener = new DialogDismissClickListener2(2);
    /**
     * Selects the switch branch in onClick: 0 and 1 have their own cases, and any other value,
     * such as the media gallery's 2, falls to default.
     */
    public final int type;

    public DialogDismissClickListener2(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                String editAddressTag = EditAddressFragment.TAG;
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
        }
    }
}
