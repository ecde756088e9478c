/*
 * Runs one of two deferred actions chosen by kind. Kind 0 expects a HeaderUpdateTask and removes
 * the compose screen's header bar from its message adapter. Any other kind expects an
 * MAComposeScreen and calls its refreshMessages.
 */
package com.ms.engage.ui;

public final class DeferredActionRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DeferredActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void run() {
        MAComposeScreen.HeaderUpdateTask headerUpdateTask;
        switch (this.kind) {
            case 0:
                headerUpdateTask = (MAComposeScreen.HeaderUpdateTask) this.target;
                // RecyclerView throws if the adapter is notified during layout, so in that case
                // nothing happens and the task is not retried.
                if (headerUpdateTask.composeScreen.messageRecyclerView.isComputingLayout() == false) {
                    headerUpdateTask.composeScreen.adapter.setHeaderbar(false);
                    // Removing row 0 and then changing row 0 rebinds the row that moves into the
                    // first position.
                    headerUpdateTask.composeScreen.adapter.notifyItemRemoved(0);
                    headerUpdateTask.composeScreen.adapter.notifyItemChanged(0);
                    return;
                }
                return;
            default:
                MAComposeScreen.refreshMessages((MAComposeScreen) this.target);
                return;
        }
    }
}
