/*
 * Adapter for one section of a sectioned contact list. Each row shows the name and email from a
 * HashMap in arrayList, plus a check box. The box's state comes from SectionedAdapter.hashMap,
 * which holds the selected row positions for each section key. getView reads that shared, static
 * map, and a row click toggles the position in it and then refreshes the SectionedAdapter that
 * owns the ListView. So selections survive view recycling, and all sections share one map.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.widget.SectionedAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SubListAdapter extends BaseAdapter implements View.OnClickListener{

    static class ViewHolder {
        CheckedTextView checkBox;
        TextView emailText;
    }

    protected Context context = null;
    protected ArrayList arrayList;
    /**
     * Picks this section's selection collection in SectionedAdapter.hashMap. The map must already
     * hold an entry for it before any row is drawn or clicked.
     */
    protected int key=0;

    public SubListAdapter(Context context, ArrayList arrayList, int key) {
        this.context = context;
        this.arrayList = arrayList;
        this.key=key;
    }

    public int getCount() {
        return arrayList.size();
    }

    /**
     * Returns the position itself, not the row's contact map.
     */
    public Object getItem(int startIndex) {
        return startIndex;
    }

    public long getItemId(int startIndex) {
        return startIndex;
    }

    public View getView(int startIndex, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder data;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.invite_contact_list_item, parent, false);
            data = new ViewHolder();
            data.checkBox = (CheckedTextView) row.findViewById(R.id.checkbox_btn);
            data.emailText = (TextView) row.findViewById(R.id.contact_name);
            // Stored under a resource-id key so the holder doesn't take the view's plain tag.
            row.setTag(R.string.tags_title,data);
        } else {
            data = (ViewHolder) row.getTag(R.string.tags_title);
        }

        // The position stored on the check box is what onClick reads back to toggle the selection.
        data.checkBox.setTag(startIndex);
        row.setOnClickListener(this);

        // The checked state is set both ways on every bind, because a recycled row would otherwise
        // keep the previous row's state.
        if (SectionedAdapter.hashMap.get(key).contains(startIndex)) {
            data.checkBox.setChecked(true);
        } else {
            data.checkBox.setChecked(false);
        }

        data.checkBox.setText((CharSequence) ((HashMap) arrayList.get(startIndex)).get("name"));
        data.emailText.setText((CharSequence) ((HashMap) arrayList.get(startIndex)).get("email"));

        return row;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Always false, even when arrayList has no rows.
        return false;
    }

    /**
     * Observers are dropped, so notifyDataSetChanged on this adapter reaches no list. Changes
     * appear only by notifying the SectionedAdapter, as onClick does.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void onClick(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v.findViewById(R.id.checkbox_btn);
        // Toggles the clicked position. If position 2 is in the set, it is removed; if not, it is
        // added. The Integer cast selects remove(Object), so a list-type collection drops the
        // value 2, not the element at index 2.
        if (!SectionedAdapter.hashMap.get(key).contains(checkedTextView.getTag()))
            SectionedAdapter.hashMap.get(key).add((Integer)checkedTextView.getTag());
        else
            SectionedAdapter.hashMap.get(key).remove((Integer)checkedTextView.getTag());
        ((SectionedAdapter)((ListView)v.getParent()).getAdapter()).notifyDataSetChanged();
    }

}
