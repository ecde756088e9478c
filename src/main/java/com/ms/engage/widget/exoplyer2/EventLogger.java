package com.ms.engage.widget.exoplyer2;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/** Logs a player's events and analytics (ExoPlayer's EventLogger), and listens as a player listener too. */
public class EventLogger extends com.google.android.exoplayer2.util.EventLogger implements Player.EventListener {

    public EventLogger(MappingTrackSelector trackSelector) {
        super(trackSelector);
    }
}
