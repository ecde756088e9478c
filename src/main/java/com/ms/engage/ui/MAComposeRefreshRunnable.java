/*
 * Runnable over an MAComposeScreen: kind 0 refreshes the screen's adapter, and any other kind
 * starts the prepared video recorder.
 */
package com.ms.engage.ui;

public final class MAComposeRefreshRunnable implements Runnable {
	public final int kind;
	public final MAComposeScreen screen;
	public MAComposeRefreshRunnable(MAComposeScreen mAComposeScreen, int kind) {
		this.kind = kind;
		this.screen = mAComposeScreen;
	}

    @Override
    public final void run() {
		int i = this.kind;
		switch (i) {
			case 0:
				// A screen with no adapter makes kind 0 a no-op.
				if (this.screen.adapter != null) {
					this.screen.adapter.notifyDataSetChanged();
					return;
				}
				return;
			default:
				MAComposeScreen.startPreparedVideoRecorder(this.screen);
				return;
		}
    }
}
