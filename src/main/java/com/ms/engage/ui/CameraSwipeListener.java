package com.ms.engage.ui;

import android.content.Context;

import com.ms.engage.R;
import com.ms.engage.widget.OnSwipeTouchListener;

/**
 * Swipes over the camera preview switch the mode as a tap on the mode strip would: left to the
 * video label (text_3), right to the photo label (text_2).
 */
public class CameraSwipeListener extends OnSwipeTouchListener {
	final CameraActivity activity;

	public CameraSwipeListener(CameraActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSwipeLeft() {
		activity.onClick(activity.findViewById(R.id.text_3));
	}

	@Override
	public void onSwipeRight() {
		activity.onClick(activity.findViewById(R.id.text_2));
	}
}
