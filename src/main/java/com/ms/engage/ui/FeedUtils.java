package com.ms.engage.ui;

import android.content.Intent;
import android.widget.TextView;

import com.ms.engage.utils.TimeUtility;

import java.util.ArrayList;

/**
 * Static helpers for feed screens.
 */
public final class FeedUtils {

    /**
     * Returns the formatted time-string for a mute duration.
     * Equivalent to: formatTimeForMute(System.currentTimeMillis() + muteDurationMs)
     *
     * @param muteDurationMs the duration in milliseconds to add to the current time
     * @return formatted end-time string for the mute period
     */
    public static String formatMuteTime(long muteDurationMs) {
        // A duration of 3600000 ms formats the time one hour from now. A negative duration gives a
        // time in the past.
        return TimeUtility.formatTimeForMute(System.currentTimeMillis() + muteDurationMs);
    }

    /**
     * Adds {@code count} in its decimal string form to {@code siRSnIds} and stores
     * {@code list} in {@code out} under {@code key}.
     *
     * @param count    the number to add
     * @param siRSnIds list that receives the number
     * @param out      destination intent
     * @param key      extra key under which the list is stored
     * @param list     list to put into the intent
     */
    public static void addReactionExtra(int count, ArrayList siRSnIds, Intent out, String key, ArrayList list) {
        siRSnIds.add(String.valueOf(count));
        out.putStringArrayListExtra(key, list);
    }

    /**
     * Appends to the caller's builder, so repeated calls pile up. "Count: " plus 5 shows "Count:
     * 5".
     */
    public static void appendAndShow(StringBuilder sb, int value, TextView textView) {
        sb.append(value);
        textView.setText(sb.toString());
    }

    /**
     * Maps a media type constant to its name.
     */
    public static String getMediaTypeName(int mediaType) {
        // Any value outside 1 to 4 returns the four-letter string "null", not a null reference.
        if (mediaType == 1) return "STREAMING";
        if (mediaType == 2)       return "M3U8";
        if (mediaType == 3)        return "MP4";
        if (mediaType == 4) return "STATUS_LAST";
        return "null";
    }
}
