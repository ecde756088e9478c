/*
 * Starts the preview activity's video on a touch when a video view and media controller exist, no
 * video error was recorded and playback isn't already running, then hides the large play image.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class AttachmentPreviewTouchListener implements View.OnTouchListener{
     final AttachmentPreviewActivity activity;

     AttachmentPreviewTouchListener(AttachmentPreviewActivity activity){
        this.activity=activity;
     }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
        if (activity.videoView != null && activity.mediaController != null && !activity.videoError) {
            if (!activity.videoView.isPlaying()) {
                // Removing the background resource stops a background drawable from covering the
                // video once it starts.
                activity.videoView.setBackgroundResource(0);
                activity.videoView.start();
                activity.mainPlayImage.setVisibility(View.GONE);
            }
        }
        // Returning false leaves the event unconsumed, so the view and any other handlers still
        // receive it.
        return false;
    }
}
