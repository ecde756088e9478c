// A small stand-in for the video autoplay library toro (im.ene.toro, not served here), written from this
// project's calls: a list item that a Container can initialize, play, pause and release.
package im.ene.toro;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {

    /** The view that shows the playback; the Container measures its visible area. */
    @NonNull
    View getPlayerView();

    @NonNull
    PlaybackInfo getCurrentPlaybackInfo();

    /** Prepares the playback, from the given saved state, before the first play(). */
    void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    /** True when the item is placed so that it may play (e.g. enough of it is on screen). */
    boolean wantsToPlay();

    /** The item's place in the Container (its adapter position). */
    int getPlayerOrder();
}
