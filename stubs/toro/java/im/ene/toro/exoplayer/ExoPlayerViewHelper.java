// A small stand-in for toro's ExoPlayer extension (im.ene.toro.exoplayer, not served here), written from
// this project's calls: plays one media Uri in a ToroPlayer's PlayerView with an ExoPlayer (the library
// in the build), starting from the saved PlaybackInfo, and reports where it stopped.
package im.ene.toro.exoplayer;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayerViewHelper {
    private final Uri uri;
    private final PlayerView playerView;
    private final List<Playable.EventListener> listeners = new ArrayList<>();
    private SimpleExoPlayer exoPlayer;
    private PlaybackInfo playbackInfo = new PlaybackInfo();

    public ExoPlayerViewHelper(@NonNull ToroPlayer player, @NonNull Uri uri) {
        View view = player.getPlayerView();
        if (!(view instanceof PlayerView)) throw new IllegalArgumentException("player view must be a PlayerView");
        this.uri = uri;
        this.playerView = (PlayerView) view;
    }

    public void addEventListener(@NonNull Playable.EventListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        if (exoPlayer != null) exoPlayer.addListener(listener);
    }

    /** Creates the ExoPlayer, shows it in the player view and prepares the Uri from the saved state. */
    public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
        if (playbackInfo != null) this.playbackInfo = playbackInfo;
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(playerView.getContext()).build();
            for (Playable.EventListener listener : listeners) exoPlayer.addListener(listener);
            exoPlayer.setMediaItem(MediaItem.fromUri(uri));
            boolean hasWindow = this.playbackInfo.getResumeWindow() != PlaybackInfo.INDEX_UNSET;
            if (hasWindow && this.playbackInfo.getResumePosition() != PlaybackInfo.TIME_UNSET) {
                exoPlayer.seekTo(this.playbackInfo.getResumePosition());
            }
            exoPlayer.prepare();
        }
        playerView.setPlayer(exoPlayer);
    }

    public void play() {
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    /** Where the playback is now, or where it stopped when the player is released. */
    @NonNull
    public PlaybackInfo getLatestPlaybackInfo() {
        if (exoPlayer != null) {
            long position = exoPlayer.isCurrentWindowSeekable() ? Math.max(0, exoPlayer.getCurrentPosition()) : C.TIME_UNSET;
            playbackInfo = new PlaybackInfo(exoPlayer.getCurrentWindowIndex(), position);
        }
        return playbackInfo;
    }

    public void release() {
        if (exoPlayer == null) return;
        getLatestPlaybackInfo();
        playerView.setPlayer(null);
        for (Playable.EventListener listener : listeners) exoPlayer.removeListener(listener);
        exoPlayer.release();
        exoPlayer = null;
    }
}
