/*
 * Runnable that calls one of two static MAComposeScreen actions on the held screen: kind 0 runs
 * runQueuedAction, and every other kind runs runQueuedUpdate.
 */
package com.ms.engage.ui;

public final class MAComposeActionRunnable implements Runnable {
	public final int kind;
	public final MAComposeScreen screen;
	public MAComposeActionRunnable(MAComposeScreen mAComposeScreen, int kind) {
		this.kind = kind;
		this.screen = mAComposeScreen;
	}

    @Override
    public final void run() {
		int i = this.kind;
		switch (i) {
			case 0:
				MAComposeScreen.runQueuedAction(this.screen);
				return;
			default:
				MAComposeScreen.runQueuedUpdate(this.screen);
				return;
		}
    }
}
