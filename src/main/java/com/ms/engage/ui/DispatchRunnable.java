/*
 * Runs one of four screen actions chosen by dispatchId, casting target to the type that action
 * expects. A target of the wrong type for its id throws ClassCastException.
 */
package com.ms.engage.ui;

public final class DispatchRunnable implements Runnable {
    public final int dispatchId;
    public final Object target;

    public DispatchRunnable(Object target, int id) {
        this.dispatchId = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (dispatchId) {
            case 0 -> ((MAComposeScreen.ReplayButtonHandler) target).composeScreen.adapter.activeReplayBtn();
            case 1 -> AdvancedTaskDetails.setDialogDismissListener((AdvancedTaskDetails) target);
            case 2 -> ListMemberReactionListView.reselectPage((ListMemberReactionListView) target);
            // Every id above 2 falls through to this case.
            default -> MAComposeScreen.scrollToBottomUnlessComputingLayout((MAComposeScreen) target);
        }
    }
}
