package com.ms.engage.ui;

/**
 * Posted 100 ms after a send, so the list has taken the new message before it scrolls to the end.
 */
public final class DelayedSendRunnable implements Runnable {
    public final int kind;
    public final MAComposeScreen screen;

    public DelayedSendRunnable(MAComposeScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void run() {
        MAComposeScreen.scrollToLastPosition(screen);
    }
}
