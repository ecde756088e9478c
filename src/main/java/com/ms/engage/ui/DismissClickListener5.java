/*
 * One dialog button listener class whose mode picks a switch branch; both branches end by
 * dismissing the dialog, so either shared constant serves as a plain close action.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DismissClickListener5 implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * Mode 0 takes the first case; 1 and any other value take the default branch.
     */
    public static final DismissClickListener5 PIE_COLORS_DISMISS = new DismissClickListener5(0);
    public static final DismissClickListener5 TAG_DISMISS = new DismissClickListener5(1);
    public DismissClickListener5(int mode) {
        this.mode = mode;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                int[] pieColors = FeedDetailsView.pieColors;
                dialog.dismiss();
                return;
            }
            default: {
                String tag = PreferencesFragment.TAG;
                dialog.dismiss();
                return;
            }
        }
    }
}
