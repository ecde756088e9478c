package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class AttachmentPreviewTouchListener implements View.OnTouchListener{
     final AttachmentPreviewActivity _this;

     AttachmentPreviewTouchListener(AttachmentPreviewActivity activity){
        this._this=activity;
     }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
        if (_this.videoView != null && _this.mediaController != null && !_this.videoError) {
            if (!_this.videoView.isPlaying()) {
                _this.videoView.setBackgroundResource(0);
                _this.videoView.start();
                _this.mainPlayImage.setVisibility(8);
            }
        }
        // Returning false leaves the touch unconsumed, so other handlers still receive it.
        return false;
    }
}
