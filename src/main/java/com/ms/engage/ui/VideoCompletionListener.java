/*
 * Closes the streaming screen once the media player reports completion, setting its
 * isActivityPerformed flag before calling finish().
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final StreamingViewOld streamingView;

    VideoCompletionListener(StreamingViewOld streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        streamingView.isActivityPerformed = true;
        streamingView.finish();
    }
}
