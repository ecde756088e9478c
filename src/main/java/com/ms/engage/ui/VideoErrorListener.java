package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.util.Log;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final StreamingViewOld streamingView;

    VideoErrorListener(StreamingViewOld streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("Streaming View", "onError---::" + what + " " + extra);
        // The loading dialog is dropped; returning false lets the VideoView show its own error
        // and then call the completion listener, which closes the screen.
        if (StreamingViewOld.progressDialog != null) {
            StreamingViewOld.progressDialog.dismiss();
            StreamingViewOld.progressDialog = null;
        }
        return false;
    }
}
