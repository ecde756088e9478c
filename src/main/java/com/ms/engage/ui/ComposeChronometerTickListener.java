package com.ms.engage.ui;

import android.widget.Chronometer;

/**
 * Runs on every chronometer tick. When actionId is 0 it shows the release hint; any other value
 * updates the recording UI of screen.
 */
public final class ComposeChronometerTickListener implements Chronometer.OnChronometerTickListener {
    public final int actionId;
    public final MAComposeScreen screen;

    public ComposeChronometerTickListener(MAComposeScreen mAComposeScreen, int actionId) {
        this.actionId = actionId;
        this.screen = mAComposeScreen;
    }

    @Override // android.widget.Chronometer.OnChronometerTickListener
    public final void onChronometerTick(Chronometer chronometer) {
        switch (this.actionId) {
            case 0:
                MAComposeScreen.showReleaseHint(this.screen, chronometer);
                return;
            default:
                MAComposeScreen.updateRecordingUi(this.screen, chronometer);
                return;
        }
    }
}
