package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PieEntry;

import java.util.List;

/**
 * The legend of a poll's pie chart as a list: one row per entry, showing its label; a tap on a
 * row selects that entry as a tap on its slice would.
 */
class PieEntryAdapter extends BaseAdapter {

    final List<PieEntry> entries;
    final OnChartValueSelectedListener listener;

    PieEntryAdapter(List<PieEntry> entries, OnChartValueSelectedListener listener) {
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        PieEntry entry = entries.get(position);
        row.setText(entry.getLabel());
        row.setOnClickListener(new PieEntryClickListener(this, entry));
        return row;
    }
}
