/*
 * Holds one float, read with getValue and replaced with setValue.
 */
package com.ms.engage.widget.piechart;

/** One value of a chart. */
public class Entry {

    private float value;

    public Entry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
