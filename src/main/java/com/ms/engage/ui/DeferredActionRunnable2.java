package com.ms.engage.ui;

import com.ms.engage.widget.NotificationToast;

/**
 * Runs one deferred action on target, chosen by kind; the target type must match that kind.
 * 1: MediaGalleryScrollListener (pull-to-refresh back on at the top of the list),
 * 2: NotificationToast (the last in-app toast shown again on the resumed screen),
 * 4: MAAddInviteColleagueScreen (contacts loaded off the main thread),
 * any other kind: MAComposeScreen (a newly arrived message added to the list).
 */
public final class DeferredActionRunnable2 implements Runnable {

    public final Object target;
    public final int kind;

    public DeferredActionRunnable2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                ((MediaGalleryScrollListener) target).fragment.swipeRefreshLayout.setEnabled(true);
                return;
            case 2:
                ((NotificationToast) target).showLastSeenToaster();
                return;
            case 4:
                MAAddInviteColleagueScreen.prepareContactsAndRequests((MAAddInviteColleagueScreen) target);
                return;
            default:
                MAComposeScreen.addMessageToList((MAComposeScreen) target);
        }
    }
}
