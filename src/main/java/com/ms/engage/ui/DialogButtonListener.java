package com.ms.engage.ui;

/**
 * Shared dialog button listener; every kind simply dismisses the dialog.
 */
public final class DialogButtonListener implements android.content.DialogInterface.OnClickListener {
    /**
     * Three shared instances, so callers reuse them instead of creating new listeners.
     */
    public static final DialogButtonListener experienceDismisser;
    public static final DialogButtonListener pieColorDismisser;
    public static final DialogButtonListener shareDismisser;
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    static {
        experienceDismisser = new DialogButtonListener(0);
        pieColorDismisser = new DialogButtonListener(1);
        shareDismisser = new DialogButtonListener(2);
    }

    @Override
    public final void onClick(android.content.DialogInterface param1, int param2) {
        switch (kind) {
            case 0: {
                String tag = EditExperienceFragment.TAG;
                param1.dismiss();
                break;
            }
            case 1: {
                int[] pieColors = FeedDetailsView.pieColors;
                param1.dismiss();
                break;
            }
            default: {
                int mode = ShareScreen.MODE_DEFAULT;
                param1.dismiss();
            }
        }
    }
}
