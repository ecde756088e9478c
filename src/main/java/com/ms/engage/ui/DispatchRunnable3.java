/*
 * Runs one of four UI actions on a stored target, chosen by the action code. Codes 0, 1 and 2 cast
 * the target to a specific screen or listener type, and any other code casts it to
 * ProjectPostAdapterNew.
 */
package com.ms.engage.ui;

public final class DispatchRunnable3 implements Runnable {

    public final Object target;

    public final int action;

    public DispatchRunnable3(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // Because default sits first, every code other than 0, 1 and 2 reaches it, for example 3
        // or -1.
        switch (action) {
            default: {
                ((ProjectPostAdapterNew) target).notifyDataSetChanged();
                return;
            }

            case 0:
                MediaGalleryScrollListener
                        scrollListener = (MediaGalleryScrollListener) this.target;
                // Reaches through the listener's fragment, so that fragment and its
                // swipeRefreshLayout must be set when this runs.
                scrollListener.fragment.swipeRefreshLayout.setEnabled(false);
                return;
            case 1:
                MAAddInviteColleagueScreen.refreshUserPickerList((MAAddInviteColleagueScreen) target);
                return;
            case 2:
                MAComposeScreen.scrollToBottom((MAComposeScreen) target);
        }
    }
}
