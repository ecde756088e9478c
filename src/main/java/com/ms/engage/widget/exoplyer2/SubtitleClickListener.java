/*
 * Toggles the subtitle view of the StreamingView's player between visible and gone, and dims the
 * button to half opacity while subtitles are hidden.
 */
package com.ms.engage.widget.exoplyer2;

import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.ms.engage.R;

/** The subtitles button of the player: shows or hides the subtitles. */
class SubtitleClickListener implements View.OnClickListener {

    private final StreamingView streamingView;

    SubtitleClickListener(StreamingView streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public void onClick(View v) {
        PlayerView playerView = streamingView.findViewById(R.id.player_view);
        SubtitleView subtitles = playerView != null ? playerView.getSubtitleView() : null;
        // Does nothing when the player view or its subtitle view cannot be found.
        if (subtitles == null)
            return;
        boolean show = subtitles.getVisibility() != View.VISIBLE;
        subtitles.setVisibility(show ? View.VISIBLE : View.GONE);
        v.setAlpha(show ? 1f : 0.5f);
    }
}
