package com.ms.engage.widget.piechart;

import android.graphics.Color;

/** What a PieChart draws: one data set and how its values are written. */
public class PieData {

    final PieDataSet dataSet;
    PercentFormatter formatter = new PercentFormatter();
    float valueTextSize = Utils.convertDpToPixel(13f);
    int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSize = Utils.convertDpToPixel(sizeDp);
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** Removes the entry at the index; false if there is none. */
    public boolean remove(int index) {
        if (index < 0 || index >= dataSet.entries.size())
            return false;
        dataSet.entries.remove(index);
        return true;
    }
}
