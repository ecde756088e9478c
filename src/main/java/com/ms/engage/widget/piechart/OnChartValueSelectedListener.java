package com.ms.engage.widget.piechart;

/** Told when a slice of a chart is tapped, and when a tap leaves no slice selected. */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
