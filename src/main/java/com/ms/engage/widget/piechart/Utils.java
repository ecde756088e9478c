/*
 * Converts dp to pixels with the system display density: 13dp at density 2 gives 26 px.
 */
package com.ms.engage.widget.piechart;

import android.content.res.Resources;

/** Chart sizes. */
public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
