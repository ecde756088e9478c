package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.engage.widget.SectionedAdapter;

/**
 * A sectioned list whose section headers are plain caption rows. The row adapters it wraps
 * refresh it through notifyDataSetChanged when their selection changes.
 */
public class SimpleSectionAdapter extends SectionedAdapter {

    @Override
    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer sectionNo) {
        TextView header = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        header.setText(caption);
        return header;
    }
}
