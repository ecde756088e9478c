package com.ms.engage.ui;

import android.widget.Chronometer;

/**
 * Runs on every chronometer tick. When $r8$classId is 0 it shows the release hint; any other value
 * updates the recording UI of f$0.
 */
public final class ComposeChronometerTickListener implements Chronometer.OnChronometerTickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ MAComposeScreen f$0;

    public ComposeChronometerTickListener(MAComposeScreen mAComposeScreen, int i) {
        this.$r8$classId = i;
        this.f$0 = mAComposeScreen;
    }

    @Override // android.widget.Chronometer.OnChronometerTickListener
    public final void onChronometerTick(Chronometer chronometer) {
        switch (this.$r8$classId) {
            case 0:
                MAComposeScreen.showReleaseHint(this.f$0, chronometer);
                return;
            default:
                MAComposeScreen.updateRecordingUi(this.f$0, chronometer);
                return;
        }
    }
}
