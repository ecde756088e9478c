/*
 * Holds the entries of a pie with their slice colours, spacing and selection shift, and offers
 * colorAt and total as package-private helpers. The constructor keeps the caller's list itself, so
 * later changes to that list show up here.
 */
package com.ms.engage.widget.piechart;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie with their colours and spacing. */
public class PieDataSet {

    final List<PieEntry> entries;
    final String label;
    int[] colors = {Color.BLUE, Color.RED, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.YELLOW};
    float sliceSpace;
    float selectionShift = 12f;

    public PieDataSet(List<PieEntry> entries, String label) {
        // A null list becomes an empty one, so entries is never null.
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    /** The slice colours, given as colour resources. */
    public void setColors(int[] colorResIds, Context context) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++)
            colors[i] = ContextCompat.getColor(context, colorResIds[i]);
    }

    public void setSliceSpace(float space) {
        // Clamps to 0..20: 25 gives 20, -3 gives 0.
        sliceSpace = Math.max(0f, Math.min(20f, space));
    }

    public void setSelectionShift(float shift) {
        selectionShift = Utils.convertDpToPixel(shift);
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    int colorAt(int index) {
        // Colours repeat when there are more entries than colours: with the six defaults, index 7
        // gives 7 % 6 = 1, which is Color.RED.
        return colors[index % colors.length];
    }

    float total() {
        float sum = 0;
        // Adds absolute values, so an entry of -5 counts as 5.
        for (PieEntry e : entries)
            sum += Math.abs(e.getValue());
        return sum;
    }
}
