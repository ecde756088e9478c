/*
 * Holds a delay and colours that MaterialShowcaseView.setConfig copies onto each view; the context
 * passed in is not used.
 */
package com.ms.engage.tour;

import android.content.Context;
import android.graphics.Color;

/** Settings shared by the showcases of a sequence. */
public class ShowcaseConfig {

    public static final int DEFAULT_MASK_COLOUR = Color.parseColor("#dd335075");

    private long delay = 0;
    private int maskColour = DEFAULT_MASK_COLOUR;
    /**
     * The text colours have no setters here, so they stay white.
     */
    private int contentTextColor = Color.WHITE;
    private int dismissTextColor = Color.WHITE;

    public ShowcaseConfig(Context context) {
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public int getMaskColor() {
        return maskColour;
    }

    public void setMaskColor(int maskColor) {
        maskColour = maskColor;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    public int getDismissTextColor() {
        return dismissTextColor;
    }
}
