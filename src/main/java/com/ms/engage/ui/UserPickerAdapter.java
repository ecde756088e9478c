/*
 * Lists EngageUser contacts in a picker with name, email, avatar and a source badge, and filters
 * them by name. Two lists work together: items is what the adapter counts and binds, while
 * filteredItems is a master copy that every filter pass reads, so narrowing never loses entries.
 * publishResults swaps items for the matches. setContactList replaces both lists only while no
 * filter is on, and it needs getFilter to have been called first, because getFilter creates
 * contactFilter.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;

public class UserPickerAdapter extends ArrayAdapter{

    /**
     * The rows currently shown; getCount and getItem read this list, and publishResults replaces
     * it with each filter result.
     */
    private ArrayList items;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Chooses the matching rule: true matches the query anywhere in the name, and false matches
     * only at the start of a space-separated word.
     */
    boolean searchWithSpace = false;
    private final int resourceId;
    public MyFilter contactFilter;
    /**
     * Holds the full list, not a filtered one. It is a shallow clone, so later adds or removals on
     * the caller's list do not change it.
     */
    private ArrayList filteredItems;

    /**
     * alertdialog goes to ArrayAdapter as its resource, and R is the layout each row inflates.
     * ArrayAdapter's own item list stays empty, which is why getCount and getItem are overridden
     * to read items.
     */
    public UserPickerAdapter(Context context, int alertdialog,
                         ArrayList<EngageUser> contactList, int R) {

        super(context, alertdialog);
        this.items = contactList;
        this.context = context;
        this.filteredItems = (ArrayList)contactList.clone();
        this.resourceId = R;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    public static class Holder {

        public TextView name;
        public TextView email;
        public SimpleDraweeView profileImgView;
        public TextView defaultTextView;
        public ImageView userTypeImgView;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null)
        {
            // Inflating with a null parent means the row layout's own root layout params are not
            // applied.
            convertView = inflater.inflate(resourceId, null);
            holder = new Holder();
            convertView.findViewById(R.id.checkbox_btn).setVisibility(View.GONE);
            holder.email = (TextView) convertView.findViewById(R.id.checkbox_btn);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.profileImgView = (SimpleDraweeView) convertView.findViewById(R.id.contact_item_image);
            // The badge is made visible once at inflation; each bind below then sets its final
            // visibility from the user type.
            convertView.findViewById(R.id.bottom_imageview).setVisibility(View.VISIBLE);
            holder.userTypeImgView = (ImageView)convertView.findViewById(R.id.bottom_imageview);
            holder.defaultTextView = (TextView) convertView.findViewById(R.id.default_img);
            convertView.setTag(holder);
        }
        else
            holder = (Holder) convertView.getTag();

        // position indexes items, the current filtered list, not filteredItems.
        final EngageUser contactItem = getItem(position);

        holder.email.setText(contactItem.emailId);
        holder.name.setText(contactItem.name);

        holder.profileImgView.setVisibility(View.VISIBLE);

        // When getPhotoShape returns 2, the avatar is rounded to a circle, but only if the
        // hierarchy already has rounding params.
        if(Utility.getPhotoShape(context) == 2) {
            RoundingParams roundingParams = holder.profileImgView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                holder.profileImgView.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        GenericDraweeHierarchy imageViewHierarchy = holder.profileImgView.getHierarchy();
        // The placeholder is set on every bind, so a recycled row does not keep the previous
        // user's default image.
        imageViewHierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, contactItem));

        // Spaces in the URL become %20 before parsing. Users with a default photo or no URL get
        // Uri.EMPTY and keep only the placeholder.
        if (!contactItem.hasDefaultPhoto) {
            if(contactItem.imageUrl != null) {
                String imgUrl = contactItem.imageUrl.replaceAll(" ", "%20");
                holder.profileImgView.setImageURI(Uri.parse(imgUrl));
            }else holder.profileImgView.setImageURI(Uri.EMPTY);
        } else {
            holder.profileImgView.setImageURI(Uri.EMPTY);
        }

        // Types are compared case-sensitively: Google and linkedin show their icons, while
        // Addressbook, any other type, or null hide the badge.
        if(contactItem.userType != null) {
            if (contactItem.userType.equals("Google")) {
                holder.userTypeImgView.setVisibility(View.VISIBLE);
                holder.userTypeImgView.setImageResource(R.drawable.google_contact_icon);
            } else if (contactItem.userType.equals("Addressbook")) {
                holder.userTypeImgView.setVisibility(View.GONE);
            } else if (contactItem.userType.equals("linkedin")) {
                holder.userTypeImgView.setVisibility(View.VISIBLE);
                holder.userTypeImgView.setImageResource(R.drawable.linkedin_contact_icon);
            }else{
                holder.userTypeImgView.setVisibility(View.GONE);
            }
        }else{
            holder.userTypeImgView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * While a filter is on, the new list is ignored, though notifyDataSetChanged still runs.
     * contactFilter must already exist, or this throws NullPointerException.
     */
    public void setContactList(ArrayList list){
        if(!contactFilter.ifFilteringON()){
            this.items = list;
            this.filteredItems = (ArrayList)list.clone();
        }
        notifyDataSetChanged();
    }

    public void setSearchWithSpace(boolean searchWithSpace) {
        this.searchWithSpace = searchWithSpace;
    }

    /**
     * Each call builds a new MyFilter and replaces contactFilter, so the filtering flag of any
     * earlier filter is lost.
     */
    @Override
    public MyFilter getFilter() {
        contactFilter =  new MyFilter();
        return contactFilter;
    }

    @Override
    public EngageUser getItem(int index) {
        return (EngageUser) (this.items.get(index));
    }

    /**
     * Following Filter's threading, performFiltering runs on a worker thread and only reads
     * filteredItems, while publishResults runs on the UI thread and is where the filter changes
     * items.
     */
    public class MyFilter extends Filter {
        public boolean isFilteringON = false;

        /**
         * A picked user turns into text as its name.
         */
        public CharSequence convertResultToString(Object resultValue)
        {
            return ((EngageUser) resultValue).name;
        }

        public boolean ifFilteringON(){
            return isFilteringON;
        }

        protected FilterResults performFiltering(CharSequence constraint)
        {
            // A null query counts as empty, and the query is lowercased and trimmed; for example,
            // "  Jo " becomes "jo".
            String filterString = constraint == null ? "" :constraint.toString().toLowerCase().trim();

            FilterResults results = new FilterResults();

            if(!TextUtils.isEmpty(filterString)) {
                // Substring match on the lowercased name, so "an" matches both "Dan Lee" and
                // "Anne".
                if (searchWithSpace) {

                    ArrayList<EngageUser> filterList = new ArrayList<>();

                    Iterator<EngageUser> cIterator = filteredItems.iterator();
                    EngageUser contactItem;
                    while ((cIterator.hasNext())) {
                        contactItem = cIterator.next();
                        if    (contactItem.name.toLowerCase().contains(filterString)) {
                            filterList.add(contactItem);
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
                else{
                    // The lowercased name is split on single spaces, and a user is added once when
                    // any part starts with the query. For example, "le" keeps "Dan Lee" but "an"
                    // does not, and a query with a space such as "dan l" matches nothing, because
                    // no part holds a space.
                    ArrayList<EngageUser> filteredList = new ArrayList<>();
                    Iterator<EngageUser> cIterator = filteredItems.iterator();
                    EngageUser contactItem;
                    while ((cIterator.hasNext())) {
                        contactItem = cIterator.next();
                        String name [] = contactItem.name.toLowerCase().split(" ");
                        for(int i=0;i<name.length;i++){
                            String namePart = name[i];
                            if(namePart.startsWith(filterString) || namePart.equalsIgnoreCase(filterString)) {
                                filteredList.add(contactItem);
                                break;
                            }
                        }

                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }


            }
            else {

                // An empty query returns the master list object itself, not a copy, so items then
                // refers to the same list as filteredItems.
                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;


        }

        protected void publishResults(CharSequence constraint,FilterResults results)
        {
            // performFiltering always sets values, but isFilteringON is true only for a non-blank
            // query.
            if(results.values != null) {
                isFilteringON = constraint != null && !TextUtils.isEmpty(constraint.toString().trim());
                // getCount and getView follow this new list from the next refresh, which
                // notifyDataSetChanged triggers.
                items = (ArrayList<EngageUser>) results.values;
                notifyDataSetChanged();
            }else{
                isFilteringON = false;
            }
        }
    }
}
