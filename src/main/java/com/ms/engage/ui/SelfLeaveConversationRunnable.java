/*
 * Wraps a call to MAComposeScreen.handleLeaveConversation with a fixed message, so the leave step
 * can be handed to anything that runs a Runnable later.
 */
package com.ms.engage.ui;

import com.ms.engage.Cache.EngageMMessage;

public final class SelfLeaveConversationRunnable implements Runnable {
    public final MAComposeScreen activity;
    public final EngageMMessage message;

    @Override
    public final void run() {
        MAComposeScreen activity = this.activity;
        EngageMMessage message = this.message;
        activity.handleLeaveConversation(message);
    }

    public SelfLeaveConversationRunnable(MAComposeScreen activity, EngageMMessage message) {
        this.activity = activity;
        this.message = message;
    }
}
