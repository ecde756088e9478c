/*
 * Closes the old streaming screen as soon as the media player reaches the end, setting
 * isActivityPerformed to true before calling finish.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;

class StreamingCompletionListener implements MediaPlayer.OnCompletionListener {
    final StreamingViewOld streamingView;

    StreamingCompletionListener(StreamingViewOld streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        streamingView.isActivityPerformed = true;
        streamingView.finish();
    }
}
