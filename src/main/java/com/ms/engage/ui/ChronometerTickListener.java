package com.ms.engage.ui;

import android.os.SystemClock;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * Shows the time recorded so far on the camera's chronometer as mm:ss, counted from startTime
 * (an elapsedRealtime value taken when the recording started).
 */
public final class ChronometerTickListener implements Chronometer.OnChronometerTickListener {
	public final CameraActivity activity;
	public final long startTime;

	public ChronometerTickListener(CameraActivity activity, long startTime) {
		this.activity = activity;
		this.startTime = startTime;
	}

	@Override
	public void onChronometerTick(Chronometer chronometer) {
		long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
		chronometer.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
	}
}
