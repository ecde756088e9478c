/*
 * Dialog button listener that always dismisses the dialog whose button was pressed. Its three
 * shared static instances, one for each kind, are built once in the static block.
 */
package com.ms.engage.ui;

public final class DialogButtonListener implements android.content.DialogInterface.OnClickListener {
    public static final DialogButtonListener experienceDismisser;
    public static final DialogButtonListener pieColorDismisser;
    public static final DialogButtonListener shareDismisser;
    /**
     * 0, 1 and 2 are the kinds used by the static instances. Every branch of onClick ends by
     * dismissing the dialog.
     */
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
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // The branches differ only in which static field they read first; each one then dismisses
        // the dialog.
        switch (kind) {
            case 0: {
                String tag = EditExperienceFragment.TAG;
                dialog.dismiss();
                break;
            }
            case 1: {
                int[] pieColors = FeedDetailsView.pieColors;
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
            }
        }
    }
}
