/*
 * Removes the color filter from an image view and then asks the listener's compose screen to reset
 * its recording views, so both steps run together on whichever thread runs this.
 */
package com.ms.engage.ui;

import android.widget.ImageView;

public final class ClearImageFilterRunnable implements Runnable {
    public final MAComposeScreen.ComposeScreenAnimationListener listener;
    public final ImageView view;

    public ClearImageFilterRunnable(MAComposeScreen.ComposeScreenAnimationListener listener, ImageView view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void run() {
        MAComposeScreen.ComposeScreenAnimationListener listener = this.listener;
        ImageView view = this.view;
        view.clearColorFilter();
        listener.composeScreen.resetRecordingViews();
    }
}
