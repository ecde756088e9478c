/*
 * Supplies the drop-down rows of an AutoCompleteTextView from a list of dot-separated strings. Two
 * lists are kept: items is the visible list that getCount and getItem read, and allItems is the
 * full set that DomainFilter searches. DomainFilter keeps an entry when the typed text is a prefix
 * of any of its dot-separated segments. publishResults then swaps the result into items, sets the
 * drop-down height from the result size, and redraws. setData appends new entries, after which
 * items and allItems are the same list object.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    /**
     * The visible rows. The constructor sets this to the caller's list itself, and publishResults
     * later replaces it with each filter result.
     */
    ArrayList<String> items=new ArrayList<>();
    /**
     * The full set that filtering searches. It starts as a copy of the constructor list, so
     * filtering never shrinks it.
     */
    ArrayList<String> allItems=null;
    private DomainFilter filter;

    private Context	context;
    private AutoCompleteTextView dropDownView=null;

    public CustomArrayAdapter(Context context, int textViewResourceId,ArrayList<String> objects, AutoCompleteTextView dropDownView) {
        super(context, textViewResourceId, objects);
        this.context=context;
        items = objects;
        allItems=new ArrayList<String>(items);
        this.dropDownView=dropDownView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    /**
     * insert data
     *
     **/
    public void setData(ArrayList<String> domains) {
        // A null argument does nothing. Entries are appended, not replaced, and duplicates are
        // kept.
        if (domains != null) {
            if (items==null) {
                items = new ArrayList<String>();
            }
            items.addAll(domains);
            // From here on allItems is the same list as items, so filtering searches everything
            // shown at this point.
            allItems=items;
            notifyDataSetChanged();

        }
    }


    @Override
    public DomainFilter getFilter() {
        if (filter == null) {
            filter = new DomainFilter();
        }
        return filter;
    }

    public class DomainFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The single-space default makes a null constraint trim to empty, so it takes the
            // show-all branch below.
            String filterString =" ";
            if (constraint!=null) {
                filterString = constraint.toString().toLowerCase();
            }

            FilterResults results = new FilterResults();

            // Blank or whitespace-only input returns the whole of allItems.
            if (!TextUtils.isEmpty(filterString.trim()))
            {
                final ArrayList<String> list = new ArrayList<String>();
                if (!allItems.isEmpty())
                {
                    for (int i = 0; i < allItems.size(); i++)
                    {
                        String item = allItems.get(i);

                        // Example: "mail.Example.com" gives three segments. The text and each
                        // segment are lowercased before comparing, so "ex" matches "Example".
                        // Typing the whole segment "example" also matches through equalsIgnoreCase.
                        String[] temparr = item.split("\\.");

                        // An entry with no dot is one segment and is matched by prefix directly.
                        if(temparr!=null && temparr.length==1 && temparr[0].toLowerCase().startsWith(filterString) ) {

                            list.add(item);
                        }else
                        {
                            for (int m = 0; m < temparr.length; m++) {
                                if(temparr[m].toLowerCase().startsWith(filterString) || temparr[m].equalsIgnoreCase(filterString) ) {
                                    list.add(item);
                                    break;
                                }
                            }
                        }

                    }
                }

                // With no match, values stays null, so publishResults leaves the previous rows on
                // screen.
                if (list.size() == 0) {
                    results.values = null;
                    results.count = 0;
                }
                else
                {
                    results.values = list;
                    results.count = list.size();
                }
            }
            else
            {
                results.values = allItems;
                results.count = allItems.size();

            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null result changes nothing, not even the drop-down height.
            if (results.values!=null)
            {
                items=(ArrayList<String>) results.values ;
                if (items.size()>0)
                {
                    // Three or fewer rows use a wrap-content drop-down. Four or more rows get a
                    // fixed height computed by Utility.convertPixelToDP(context, 150).
                    if (items.size()<=3)
                    {
                        if (dropDownView!=null)
                            dropDownView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }else
                    {
                        if (dropDownView!=null)
                            dropDownView.setDropDownHeight(Utility.convertPixelToDP(context,150));
                    }

                }

                notifyDataSetChanged();
            }

        }

    }
}
