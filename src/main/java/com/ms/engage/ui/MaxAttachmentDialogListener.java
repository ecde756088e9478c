package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import com.ms.engage.R;

/**
 * OK of the camera's attachment limit dialog: no recording starts, so the screen goes back to
 * its idle video state, as after a recording is stopped.
 */
public final class MaxAttachmentDialogListener implements DialogInterface.OnClickListener {
	public final CameraActivity activity;

	public MaxAttachmentDialogListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.isRecording = false;
		activity.findViewById(R.id.text_2).setOnClickListener((View.OnClickListener) activity);
		activity.findViewById(R.id.touch_outside).setOnTouchListener(activity.swipeTouchListener);
	}
}
