/*
 * Pairs a slice index with a value; PieChart creates one for each selecting tap, exposing the
 * index as getX and the value as getY.
 */
package com.ms.engage.widget.piechart;

/** Which slice of a chart is selected. */
public class Highlight {

    private final int index;
    private final float value;

    public Highlight(int index, float value) {
        this.index = index;
        this.value = value;
    }

    public int getX() {
        return index;
    }

    public float getY() {
        return value;
    }
}
