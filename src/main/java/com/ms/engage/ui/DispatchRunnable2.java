/*
 * Posts one of three deferred UI actions as a Runnable, choosing both the action and the cast of
 * the stored target from an integer code.
 */
package com.ms.engage.ui;

public final class DispatchRunnable2 implements Runnable {

    public final int type;

    public final Object target;

    public DispatchRunnable2(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target must match the code: 0 takes an attachment adapter, 1 an idea view, and any
        // other value a compose screen. A mismatch throws ClassCastException.
        switch (this.type) {
            case 0:
                ((AttachmentRecyclerAdapter) this.target).notifyDataSetChanged();
                return;
            case 1:
               IdeaDetailView.scrollToAttachments((IdeaDetailView) this.target);
                return;
            default:
                MAComposeScreen.scrollToBottomUnchecked((MAComposeScreen) this.target);
                return;
        }
    }
}
