package com.ms.engage.ui;

/**
 * {@link Runnable} that refreshes the adapter of the given target selected by {@link #kind}.
 */
public final class NotifyRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public NotifyRunnable(Object target, int convertedFrom) {
        kind = convertedFrom;
        this.target = target;
    }

    /**
     * kind 0 adds the compose header row, 1 restarts attachment playback, 2 and 3 refresh their
     * adapters, and any other kind refreshes the notifications adapter.
     */
    @Override public final void run() {
        switch (kind) {
            case 0:
                MAComposeScreen.HeaderUpdateTask t = (MAComposeScreen.HeaderUpdateTask) target;
                // Only touch the adapter while the list is not computing a layout
                if(!t.screen.messageRecyclerView.isComputingLayout()){
                    // The header flag is set before notifyItemInserted(0), so the adapter already
                    // counts the new row. If layout is being computed, nothing is added on this
                    // run.
                    t.screen.adapter.setHeaderbar(true);
                    t.screen.adapter.notifyItemInserted(0);
                    t.screen.adapter.notifyItemChanged(0);
                }
                break;
            case 1: AttachmentRecyclerAdapter.restartPlayback((AttachmentRecyclerAdapter) target); break;
            case 2: ((CompanyPostAdapterNew) target).notifyDataSetChanged(); break;
            case 3: ((FeedsListRecyclerAdapter) target).notifyDataSetChanged(); break;
            default: ((NotificationsRecyclerAdapter) target).notifyDataSetChanged(); break;
        }

    }
}
