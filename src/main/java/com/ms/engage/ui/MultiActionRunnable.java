/*
 * Runnable whose kind picks what to refresh: 0 notifies a BottomMenuAdapter of changed data, 1
 * refreshes a compose screen's adapter header, and any other value refreshes a project summary's
 * award list. target must be of the class that branch casts to.
 */
package com.ms.engage.ui;

public final class MultiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MultiActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((BottomMenuAdapter) this.target).notifyDataSetChanged();
                return;
            case 1:
                MAComposeScreen.refreshAdapterHeader((MAComposeScreen) this.target);
                return;
            default:
                ProjectSummaryScreen.refreshAwardList((ProjectSummaryScreen) this.target);
                return;
        }
    }
}
