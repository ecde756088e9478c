/*
 * Lists Project items with a name and a profile photo, and filters them by word prefix. projects
 * is the list on screen; filteredProjects is a copy of the full list that the filter searches. A
 * filter run replaces projects with its matches. setContactList reads contactFilter, so getFilter
 * must be called before it.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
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

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.model.MConversation;

public class ProjectPickerAdapter extends ArrayAdapter {
    private final int layoutResId;
    /**
     * The list currently shown; getCount, getItem and getView read it, and publishResults replaces
     * it.
     */
    private ArrayList projects;
    /**
     * A shallow copy of the full list and the source every filter run searches, despite its name.
     */
    private ArrayList filteredProjects;
    private final LayoutInflater inflater;
    private final Context context;
    public MyFilter contactFilter;
    
    /**
     * The superclass gets layoutResId with no items, but the layoutResId field is set from type,
     * so getView inflates the type layout.
     */
    public ProjectPickerAdapter(Context context, int layoutResId,
    		ArrayList contacts, final int type) {
        
    	super(context, layoutResId);
        this.projects = contacts;
        this.context = context;
        // ArrayList.clone is shallow: the list is separate but its items are shared, so later
        // changes to the caller's list do not reach the filter source.
        this.filteredProjects = (ArrayList) contacts.clone();
        this.layoutResId = type;
        
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        return projects.size();
    }
    
    @Override
    public Project getItem(final int index) {
        return (Project) projects.get(index);
    }
    
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        
        Holder holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new Holder();
            holder.email = convertView.findViewById(R.id.checkbox_btn);
            holder.email.setVisibility(View.GONE);
            holder.name = convertView.findViewById(R.id.contact_name);
            holder.profileImgView = convertView.findViewById(R.id.contact_item_image);
            holder.userTypeImgView   = convertView.findViewById(R.id.bottom_imageview);
            holder.userTypeImgView.setVisibility(View.VISIBLE);
            holder.defaultTextView = convertView.findViewById(R.id.default_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // getItem returns a Project, used here as an MConversation.
        MConversation contact = getItem(position);
        holder.email.setVisibility(View.GONE);
        holder.name.setText(contact.name);

        holder.profileImgView.setVisibility(View.VISIBLE);
        // Photo shape 2 makes the image circular, but only when the hierarchy already has rounding
        // params.
        if(Utility.getPhotoShape(context) == 2) {
        	RoundingParams roundingParams = holder.profileImgView.getHierarchy().getRoundingParams();
    		if(roundingParams != null) {
    			roundingParams.setRoundAsCircle(true);
    			holder.profileImgView.getHierarchy().setRoundingParams(roundingParams);		
    		}
    	}
           
        holder.profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context, contact));
        // The remote photo loads only when the item has no default photo and a non-null URL, with
        // spaces encoded, e.g. "my pic.png" becomes "my%20pic.png". Otherwise Uri.EMPTY clears any
        // image left in a recycled row, so the placeholder shows.
        if(!contact.hasDefaultPhoto && contact.profileImageUrl != null) {
        	String url = contact.profileImageUrl.replaceAll(" ", "%20");
        	holder.profileImgView.setImageURI(Uri.parse(url));
        } else {
        	holder.profileImgView.setImageURI(Uri.EMPTY);
        }
        
        holder.userTypeImgView.setVisibility(View.GONE);
        return convertView;
    }


    
    /**
     * While filtering is on, the new list is ignored and only a refresh is triggered. A null
     * contactFilter throws here.
     */
    public void setContactList(ArrayList contactsValue) {        
        
    	if(!contactFilter.ifFilteringON()) {
            this.projects = contactsValue;
            this.filteredProjects = (ArrayList)contactsValue.clone();
        } 
        notifyDataSetChanged();
    }
    
    @Override
    public MyFilter getFilter() {
    	// Each call makes a new filter. The field keeps the latest one, whose flag setContactList
    	// reads.
    	final MyFilter contactFilter = new MyFilter();
    	this.contactFilter = contactFilter;
        return contactFilter;
    }
    
    public static class Holder {
    	public TextView name;
    	public TextView email;
    	public SimpleDraweeView profileImgView;
    	public ImageView userTypeImgView;
    	public TextView defaultTextView;    	
    }
    
    public class MyFilter extends Filter {
    	
    	public boolean isFilteringON = false;
    	
    	public boolean ifFilteringON(){
    		return isFilteringON;
    	}
    	
    	@Override
    	public CharSequence convertResultToString(final Object resultValue) {
    		return ((Project) resultValue).name;
    	}
    	
    	@SuppressLint("DefaultLocale")
		@Override
    	protected FilterResults performFiltering(final CharSequence constraint) {
    		final String searchValue;
    		
    		// A null constraint counts as an empty search, which returns the full list.
    		if (constraint == null) {
    			searchValue = "";
    		} else {
    			searchValue = constraint.toString().toLowerCase().trim();
    		}
    		
    		FilterResults results = new FilterResults();
    		if (!TextUtils.isEmpty(searchValue)) {
    			final ArrayList filterUsers = new ArrayList();
    			for (final Object item : filteredProjects) {
    				final MConversation contact = (Project) item;
    				String conName = contact.name.toLowerCase();
    				// Splits the lowercased name on single spaces and keeps the item if any word
    				// starts with the query. For example, "Blue Sky Plan" matches "sk" through
    				// "sky". A query with an inner space never matches, because no word contains a
    				// space.
    				final String convNameSplit[] =  conName.split(" ");
    				for(String name : convNameSplit) {
    					if(name.startsWith(searchValue) || name.equalsIgnoreCase(searchValue)) {
							filterUsers.add(contact);
	    					break;
	    				}
    				}
    			}
    			results.values = filterUsers;
    			results.count = filterUsers.size();
    		} else {
    			results.values = filteredProjects;
    			results.count = filteredProjects.size();
    		}
    		return results;
    	}
    	
    	@Override
    	protected void publishResults(final CharSequence constraint, final FilterResults results) {
    		// performFiltering always supplies a list, so every publish sets isFilteringON true,
    		// even one for an empty query.
    		if (results.values != null) {
    			isFilteringON = true;
    			projects = (ArrayList) results.values;
                notifyDataSetChanged();
    		} else {
    			isFilteringON = false;
    		}
    	}
    	
    }

}
