/*
 * Flattens several adapters into one list, where each section is a header row followed by that
 * section's rows. Every position lookup (getItem, getItemViewType, getView) walks the sections in
 * order. It subtracts each section's size, its row count plus one for the header, until the
 * position falls inside a section. Changes in any section adapter reach the list through one
 * shared observer, registered in addSection and removed in removeAllSections. The static hashMap
 * of checked rows is shared by all instances and is not cleared by removeAllSections.
 */
package com.ms.engage.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list adapter made of sections: each shows a header (from getHeaderView) and then the rows of its own
 * adapter. hashMap holds, per section number, the rows checked in that section.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;

    /** The checked rows of each section, by the section number given to addSection. */
    public static final HashMap<Integer, ArrayList<Integer>> hashMap = new HashMap<>();

    public final List<Section> sections = new ArrayList<>();

    /**
     * Relays a section adapter's change or invalidation to this adapter's own observers, so the
     * list refreshes.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer sectionNo);

    public void addSection(String caption, Adapter adapter, Integer sectionNo) {
        sections.add(new Section(caption, adapter, sectionNo));
        // An existing entry is kept, so re-adding a section number keeps its checked rows. A null
        // number gets no entry.
        if (sectionNo != null && !hashMap.containsKey(sectionNo))
            hashMap.put(sectionNo, new ArrayList<>());
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void removeAllSections() {
        for (Section section : sections)
            section.adapter.unregisterDataSetObserver(observer);
        sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position == 0)
                return section;
            // With sections of 2 and 3 rows, position 3 is the second header. Position 5 is the
            // second section's row 1: 5 minus 3 leaves 2, and minus the header leaves 1.
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return section.adapter.getItem(position - 1);
            position -= size;
        }
        // A position past the last row, or any position when there are no sections, has no item.
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections)
            total += section.adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type covers every header, plus each type that each section adapter declares.
        int total = 1;
        for (Section section : sections)
            total += section.adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Section types are shifted past the header type and past the types of earlier sections,
        // so two sections' types never collide. With sections declaring 2 and 1 types, the second
        // section's type 0 becomes 3.
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Section section : sections) {
            if (position == 0)
                return TYPE_SECTION_HEADER;
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return typeOffset + section.adapter.getItemViewType(position - 1);
            position -= size;
            typeOffset += section.adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked; any position whose type is not the header type counts as
        // enabled.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Section section : sections) {
            if (position == 0)
                return getHeaderView(section.caption, sectionIndex, convertView, parent, section.sectionNo);
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return section.adapter.getView(position - 1, convertView, parent);
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not follow its row when sections change.
        return position;
    }

    /** One section: its caption, its rows' adapter and its number. */
    public static class Section {
        String caption;
        public final Adapter adapter;
        public final Integer sectionNo;

        Section(String caption, Adapter adapter, Integer sectionNo) {
            this.caption = caption;
            this.adapter = adapter;
            this.sectionNo = sectionNo;
        }

        public String getCaption() {
            return caption;
        }

        public Adapter getAdapter() {
            return adapter;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }
}
