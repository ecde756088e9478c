/*
 * Gives a list of office locations the same letter headers as the colleague list by reusing its
 * letter rule, so both lists group and label alike.
 */
package com.ms.engage.widget.recycler;

import com.ms.engage.model.OfficeLocationModelLite;

import java.util.List;

/** Headers of a location list: the first letter of each location's name. */
public class BigramHeaderAdapterLocation implements StickyHeadersAdapter {

    private final List<OfficeLocationModelLite> items;

    public BigramHeaderAdapterLocation(List<OfficeLocationModelLite> items) {
        this.items = items;
    }

    private String name(int position) {
        // A null list or an out-of-range position gives a null name, which letter turns into '#'.
        return items == null || position < 0 || position >= items.size() ? null : items.get(position).getName();
    }

    @Override
    public long getHeaderId(int position) {
        return items == null || position >= items.size() ? -1 : BigramHeaderAdapterColleague.letter(name(position));
    }

    @Override
    public String getHeaderText(int position) {
        return String.valueOf(BigramHeaderAdapterColleague.letter(name(position)));
    }
}
