/*
 * Forwards a dialog's dismissal to a hashtag-dialog handler on the activity it was built with.
 * Kind 0 goes to AdvancedTaskDetails and any other kind goes to ShareScreen.
 */
package com.ms.engage.ui;

public final class DismissDispatcher implements android.content.DialogInterface.OnDismissListener {
    public final int kind;
    /**
     * Stored as an EngageBaseActivity but cast in onDismiss, so it must be an AdvancedTaskDetails
     * for kind 0 and a ShareScreen otherwise.
     */
    public final java.lang.Object target;

    public DismissDispatcher(com.ms.engage.ui.EngageBaseActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        switch (kind) {
            case 0: {
                AdvancedTaskDetails.onHashTagDialogDismissed(((AdvancedTaskDetails) this.target), dialog);
                break;
            }
            default: {
                ShareScreen.onHashTagDialogDismiss(((ShareScreen) this.target), dialog);
            }
        }
    }
}
