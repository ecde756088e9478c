/*
 * Binds the presence legend into rows of the caller's layout. Each row's presence_img,
 * presence_name and presence_info views are filled from the resource ids at that row's index.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;

/**
 * Rows of the presence legend: for each presence an icon, its name and what it means. The three
 * arrays are parallel, one entry per row.
 */
public class PresenceInfoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final int layoutId;
    private final int[] imageResIds;
    private final int[] nameResIds;
    private final int[] infoResIds;

    public PresenceInfoAdapter(Context context, int layoutId, int[] imageResIds, int[] nameResIds, int[] infoResIds) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.imageResIds = imageResIds;
        this.nameResIds = nameResIds;
        this.infoResIds = infoResIds;
    }

    @Override
    public int getCount() {
        // The row count follows the name array. The image and info arrays must be at least as
        // long, or getView throws ArrayIndexOutOfBoundsException for the extra rows.
        return nameResIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the resolved name text, not its resource id.
        return context.getString(nameResIds[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place, and all three views are set each time, so no value
        // from an earlier position remains.
        View row = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        ((ImageView) row.findViewById(R.id.presence_img)).setImageResource(imageResIds[position]);
        ((TextView) row.findViewById(R.id.presence_name)).setText(nameResIds[position]);
        ((TextView) row.findViewById(R.id.presence_info)).setText(infoResIds[position]);
        return row;
    }
}
