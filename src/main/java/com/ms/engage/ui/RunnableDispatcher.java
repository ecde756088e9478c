/*
 * The int passed in with the target picks the action, and the target must be of the type that case
 * casts it to, or run throws ClassCastException.
 */
package com.ms.engage.ui;

import android.graphics.drawable.AnimationDrawable;

// Runs one of several deferred UI actions, chosen by type, on the given target.
public final class RunnableDispatcher implements Runnable {

    public final int type;

    public final Object target;

    public RunnableDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // 0 updates the compose screen's header row, 1 refreshes its message data, 2 starts an
        // animation, 3 shows the gallery's opening-file toast, and any other value attaches the
        // share screen's dismiss listener.
        switch (this.type) {
            case 0:
                MAComposeScreen.HeaderUpdateTask headerUpdateTask = (MAComposeScreen.HeaderUpdateTask) this.target;
                // The header insert is skipped while the RecyclerView is computing layout, when
                // adapter notifications are not allowed; nothing retries it here.
                if (!headerUpdateTask.screen.messageRecyclerView.isComputingLayout()) {
                    headerUpdateTask.screen.adapter.setHeaderbar(true);
                    headerUpdateTask.screen.adapter.notifyItemInserted(0);
                    headerUpdateTask.screen.adapter.notifyItemChanged(0);
                    return;
                }
                return;
            case 1:
                MAComposeScreen.refreshMessageData((MAComposeScreen) this.target);
                return;
            case 2:
                ((AnimationDrawable) this.target).start();
                return;
            case 3:
                MediaGalleryListFragment.showOpeningFileToast((MediaGalleryListFragment) this.target);
                return;
            default:
                ShareScreen.attachDismissListener((ShareScreen) this.target);
                return;
        }
    }
}
