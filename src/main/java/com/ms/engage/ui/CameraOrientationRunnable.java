/*
 * Starts video recording on a CameraActivity and switches its screen into the recording state. It
 * starts the recording timer, stops any audio playing through AudioExoService and locks the screen
 * orientation to the current one. It then starts the activity's mediaRecorder, hides the
 * camera-switch, flash and cancel controls, and shows the recording layout. Any exception is
 * printed and swallowed, so a failure partway leaves the earlier UI changes in place.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.ms.engage.R;
import com.ms.engage.service.AudioExoService;

class CameraOrientationRunnable implements Runnable{

    final CameraActivity activity;
    final View view;

    CameraOrientationRunnable(CameraActivity cameraActivity, View view) {
        this.activity = cameraActivity;
        this.view = view;
    }

    public void run() {
        try {
            CameraActivity.startRecordingTimer(activity);
            AudioExoService.Companion.stopPlaying((Activity) activity._instance.get());
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                activity.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
            } else {
                // SCREEN_ORIENTATION_USER_LANDSCAPE exists only from API 18 on, so API 17 and
                // older fall back to fixed landscape.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                }
                // The top layout is shown in portrait and hidden in landscape.
                activity.findViewById(R.id.top_layout).setVisibility(View.GONE);
            }
            activity.mediaRecorder.start();
            // isRecording is set only after start() returns, so if start() throws, the flag stays
            // false and the controls below keep their idle state.
            activity.isRecording = true;
            activity.switchCameraButton.setClickable(false);
            activity.switchCameraButton.setVisibility(View.GONE);
            activity.recordingLayout.setVisibility(View.VISIBLE);
            activity.flashImage.setVisibility(View.GONE);
            activity.captureButton.setImageResource(R.drawable.start_record);
            activity.cancelText.setVisibility(View.GONE);
            new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
