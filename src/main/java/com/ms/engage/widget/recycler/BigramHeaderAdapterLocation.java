package com.ms.engage.widget.recycler;

import com.ms.engage.model.OfficeLocationModel;

import java.lang.reflect.Method;
import java.util.List;

/** Headers of a location list: the first letter of each location's name. */
public class BigramHeaderAdapterLocation implements StickyHeadersAdapter {

    private final List<OfficeLocationModel> items;

    public BigramHeaderAdapterLocation(List<OfficeLocationModel> items) {
        this.items = items;
    }

    /** The value of the location's "name" field (its fields are key/value pairs). */
    private String name(int position) {
        if (items == null || position < 0 || position >= items.size())
            return null;
        for (Object field : items.get(position).getDataList()) {
            try {
                Method key = field.getClass().getMethod("getKey");
                if ("name".equals(key.invoke(field)))
                    return String.valueOf(field.getClass().getMethod("getValue").invoke(field));
            } catch (ReflectiveOperationException e) {
                // not a key/value field
            }
        }
        return null;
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
