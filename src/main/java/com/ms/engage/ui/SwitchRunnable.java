/*
 * A Runnable whose action is picked by kind. Kind 0 refreshes the adapter held by an
 * AttachmentRecyclerAdapter.RefreshTask target; any other kind shows the header bar of a
 * MAComposeScreen target.
 */
package com.ms.engage.ui;

public final class SwitchRunnable implements java.lang.Runnable {
    public final int kind;
    public final Object target;

    public SwitchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {

        switch (this.kind) {
            case 0:
                ((AttachmentRecyclerAdapter.RefreshTask) this.target).adapter.notifyDataSetChanged();
                return;
            default:
                MAComposeScreen.showHeaderBar((MAComposeScreen) this.target);
                return;
        }
    }
}
