/*
 * Backs an AutoCompleteTextView with a list of domain strings and narrows it as the user types.
 * DomainFilter matches the query against the dot-separated parts of each entry in allItems and
 * publishes the matches into displayedItems. getCount and getItem read displayedItems rather than
 * the base ArrayAdapter's list. After each non-empty result, the filter also resizes the drop-down
 * of the supplied view.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class CustomArrayAdapter extends ArrayAdapter{

    private DomainFilter domainFilter;
    ArrayList<String> displayedItems = new ArrayList<String>();
    /**
     * Unfiltered source. It starts as a copy of the constructor list and only grows through
     * setData.
     */
    ArrayList<String> allItems = null;
    private Context context;
    private AutoCompleteTextView dropDownView=null;

    public CustomArrayAdapter(Context context, int resource, ArrayList<String> domains, AutoCompleteTextView dropDownView) {
        super(context, resource,domains);
        this.context=context;
        displayedItems=domains;
        allItems=new ArrayList<String>(displayedItems);
        this.dropDownView=dropDownView;
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    /**
     * Appends rather than replaces: the new entries are added to allItems, which then becomes the
     * displayed list, and duplicates are kept.
     */
    public void setData(ArrayList<String> users) {
        if(users!=null){
            if(displayedItems==null){
                displayedItems=new ArrayList<String>();
            }
            allItems.addAll(users);
            displayedItems=allItems;
            notifyDataSetChanged();
        }
    }

    @Override
    public DomainFilter getFilter() {
        if (domainFilter == null) {
            domainFilter = new DomainFilter();
        }
        return domainFilter;
    }

    @Override
    public String getItem(int position) {
        return displayedItems.get(position);
    }
    public class DomainFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            String filterValue;
            if (constraint == null) {
                // A null query becomes one space, which trims to empty and so returns all items.
                filterValue=" ";
            } else {
                filterValue=constraint.toString().toLowerCase();
            }
            FilterResults filterResults = new FilterResults();
            if (!TextUtils.isEmpty(filterValue.trim())) {
                ArrayList<String> allMatchedDomains = new ArrayList<>();
                if (!allItems.isEmpty()) {
                    for (int i = 0; i < allItems.size(); i++) {
                        String domain=allItems.get(i);
                        // For "alpha.beta" and the query "be", the parts are alpha and beta, and
                        // beta matches. Parts are not lowercased, so "Beta" matches only the whole
                        // query, through equalsIgnoreCase.
                        String [] keys=domain.split("\\.");
                        if(keys!=null && keys.length==1 && keys[0].startsWith(filterValue)){
                            allMatchedDomains.add(domain);
                            continue;
                        }
                        for(int j=0;j<keys.length;j++){
                            if(keys[j].startsWith(filterValue) || keys[j].equalsIgnoreCase(filterValue)){
                                allMatchedDomains.add(domain);
                                break;
                            }
                        }
                    }
                }
                if(allMatchedDomains.size()==0){
                    // A null value is skipped by publishResults, so when nothing matches the
                    // drop-down keeps its previous list.
                    filterResults.values = null;
                    filterResults.count = 0;
                }else{
                    filterResults.values = allMatchedDomains;
                    filterResults.count = allMatchedDomains.size();
                }
            } else {
                filterResults.values = allItems;
                filterResults.count = allItems.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                displayedItems = (ArrayList<String>) results.values;
                if(displayedItems!=null && displayedItems.size()>0){
                    // Up to three matches let the drop-down wrap its content. More matches fix its
                    // height at Utility.convertPixelToDP(context, 150).
                    if(displayedItems.size()<=3){
                        if(dropDownView!=null){
                            dropDownView.setDropDownHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    }else{
                        if(dropDownView!=null){
                            dropDownView.setDropDownHeight(Utility.convertPixelToDP(context,150));
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

}
