// A small stand-in for toro's ExoPlayer extension (im.ene.toro.exoplayer, not served here), written from
// this project's calls: only the listener type that a player item registers with ExoPlayerViewHelper.
package im.ene.toro.exoplayer;

import com.google.android.exoplayer2.Player;

public interface Playable {

    /** Everything an ExoPlayer reports: state, errors, video size, cues and metadata. */
    interface EventListener extends Player.Listener {
    }
}
