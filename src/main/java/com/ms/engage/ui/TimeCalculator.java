package com.ms.engage.ui;

/**
 * Mute end times: the moment a given duration from now, as the "yyyy-MM-dd HH:mm:ss" text the
 * mute request and the mute summary use.
 */
public final class TimeCalculator {

    private TimeCalculator() {
    }

    /** End time of a mute lasting durationMs from now; same text as FeedUtils.formatMuteTime. */
    public static String getDurationText(long durationMs) {
        return FeedUtils.formatMuteTime(durationMs);
    }

    /** The time durationMs after now. */
    public static String timeAfter(long durationMs) {
        return FeedUtils.formatMuteTime(durationMs);
    }
}
