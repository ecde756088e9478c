/*
 * Dialog button listener that dismisses the dialog it is attached to. The two shared instances
 * cover types 0 and 1.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DialogDismissClickListener implements android.content.DialogInterface.OnClickListener {
    public static final DialogDismissClickListener FIRST = new DialogDismissClickListener(0);
    public static final DialogDismissClickListener SECOND = new DialogDismissClickListener(1);
    public final int type;

    public DialogDismissClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both branches end in dismiss and the which argument is ignored, so any button closes the
        // dialog.
        switch (type) {
            case 0: {
                String tag = MediaGalleryListFragment.TAG;
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
            }
        }
    }
}
