/*
 * Runnable that calls handleLeaveConversation on the stored MAComposeScreen with the stored
 * message, so that call can be posted to run later.
 */
package com.ms.engage.ui;

import com.ms.engage.Cache.EngageMMessage;

public final class LeaveConversationRunnable implements Runnable {
    public final MAComposeScreen activity;
    public final EngageMMessage message;

    @Override
    public final void run() {
        this.activity.handleLeaveConversation(this.message);
    }

    public LeaveConversationRunnable(MAComposeScreen mAComposeScreen, EngageMMessage engageMMessage) {
        this.activity = mAComposeScreen;
        this.message = engageMMessage;
    }
}
