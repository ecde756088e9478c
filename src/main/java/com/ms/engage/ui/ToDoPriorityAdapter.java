package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ToDoPriorityAdapter extends BaseAdapter {
    private final ArrayList priorities;
    private final int layoutResId;
    private final SoftReference contextRef;
    /**
     * -1, or any index outside the list, leaves every row unchecked.
     */
    private final int selectedIndex;

    static class PriorityViewHolder {
        View icon;
        TextView label;
        View labelLayout;
        RadioButton selectionButton;
    }

    public ToDoPriorityAdapter(Context context, int aLyoutResId, ArrayList priorities, int selectedIndex) {
        layoutResId = aLyoutResId;
        contextRef = new SoftReference(context);
        this.priorities = priorities;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return priorities.size();
    }

    @Override
    public ToDoItem.Priority getItem(int position) {
        return (ToDoItem.Priority) priorities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PriorityViewHolder h;
        View v;
        // A holder is built only for a new view; a recycled view reuses the one in its plain tag,
        // which the keyed tag set below does not replace.
        if (convertView == null) {
            v = LayoutInflater.from((Context) contextRef.get()).inflate(layoutResId, parent, false);
            h = new PriorityViewHolder();
            h.icon = v.findViewById(R.id.category_icon);
            h.label = v.findViewById(R.id.category_txt);
            h.labelLayout = v.findViewById(R.id.category_txt_layout);
            h.selectionButton = v.findViewById(R.id.category_selection_btn);
            v.setTag(h);
        } else {
            v = convertView;
            h = (PriorityViewHolder) v.getTag();
        }

        // Visibility is set on every bind, so a recycled row looks the same as a new one.
        h.icon.setVisibility(View.GONE);
        h.label.setVisibility(View.VISIBLE);
        h.labelLayout.setVisibility(View.GONE);
        h.label.setText(((ToDoItem.Priority) priorities.get(position)).name);
        h.selectionButton.setVisibility(View.VISIBLE);
        v.setTag(R.id.about_list, priorities.get(position));

        // Both branches set the checked state, so a recycled row does not keep an earlier check.
        if(position == selectedIndex){
            h.selectionButton.setChecked(true);
        }else
            h.selectionButton.setChecked(false);

        return v;

    }
}
