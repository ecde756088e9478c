/*
 * Maps each row of a mixed list to a header letter taken from an EngageUser's name. The letter's
 * char code is also the header id, so rows with the same letter share one header.
 */
package com.ms.engage.widget.recycler;

import com.ms.engage.Cache.EngageUser;

import java.util.List;

/** Headers of a colleague list: the first letter of each name ("#" for other characters). */
public class BigramHeaderAdapterColleague implements StickyHeadersAdapter {

    private final List<?> items;

    public BigramHeaderAdapterColleague(List<?> items) {
        this.items = items;
    }

    /**
     * Trims and upper-cases the first character: " ab" gives 'A', while "9x" or a null or blank
     * name gives '#'.
     */
    static char letter(String name) {
        if (name == null || name.trim().isEmpty())
            return '#';
        char c = Character.toUpperCase(name.trim().charAt(0));
        return Character.isLetter(c) ? c : '#';
    }

    private String name(int position) {
        if (items == null || position < 0 || position >= items.size())
            return null;
        Object item = items.get(position);
        // Rows that are not EngageUser objects get a null name and so fall under '#'.
        return item instanceof EngageUser ? ((EngageUser) item).name : null;
    }

    @Override
    public long getHeaderId(int position) {
        // Past the end the id is -1, which the header decoration treats as no header; otherwise it
        // is the char code, e.g. 'A' gives 65.
        return items == null || position >= items.size() ? -1 : letter(name(position));
    }

    @Override
    public String getHeaderText(int position) {
        return String.valueOf(letter(name(position)));
    }
}
