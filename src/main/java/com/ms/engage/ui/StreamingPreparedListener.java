/*
 * Starts the video once the MediaPlayer is prepared, unless StreamingViewOld's videoView already
 * reports playing, and then installs an info listener on the player. That listener dismisses the
 * shared static progress dialog on every info event while the dialog is set, logs the what and
 * extra codes, and returns false so the event counts as unhandled.
 */
package com.ms.engage.ui;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.util.Log;

class StreamingPreparedListener implements MediaPlayer.OnPreparedListener {
    final StreamingViewOld streamingView;

    StreamingPreparedListener(StreamingViewOld streamingViewOld) {
        super();
        streamingView = streamingViewOld;
    }

    public void onPrepared(MediaPlayer mediaplayer) {

        if(!streamingView.videoView.isPlaying()) {
            streamingView.videoView.start();
            ProgressDialog dialog = StreamingViewOld.progressDialog;
        }

        mediaplayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            public boolean onInfo(MediaPlayer mediaplayer, int i, int j)
            {
                // what and extra are joined with no separator, so 12 and 5 are logged as 125.
                Log.d("Streaming View", "setOnInfoListener---::" + i + j);
                if(StreamingViewOld.progressDialog != null)
                    StreamingViewOld.progressDialog.dismiss();
                if(Integer.valueOf(i) == 701)
                    Log.d("Streaming View", "setOnInfoListener---::" + i);
                else
                    if(Integer.valueOf(i) == 702)
                        Log.d("Streaming View", "setOnInfoListener---::" + i);
                return false;
            }
        });
    }
}
