/*
 * A ListView adapter for the path of wiki pages. Row 0 is the root, shown with the wikis icon and
 * a title chosen from mode and project, and every later row shows a post's name behind a hierarchy
 * arrow. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

public  class WikiHierarchyAdapter extends BaseAdapter{
	private final Context appContext;
	private final ArrayList items;
	LayoutInflater inflater;
	Project project;
	/**
	 * Decides the root title: 1 uses the first post's name, and any value except 3 lets a named
	 * project override it.
	 */
	int mode;
	
	class ViewHolder
	{
		TextView 				titleView;
        TextAwesome             iconView;
        ImageView               logoView;
	}
	
	public WikiHierarchyAdapter(ArrayList items, Project project, int mode)
	{
		// The inflater, strings and colors come from the application context held by EngageApp,
		// not from a hosting activity.
		appContext = EngageApp.baseAppIntsance.get().getApplicationContext();
		
		// Stored without copying, so changes the caller makes to the list show up the next time
		// rows are drawn.
		this.items = items;
		inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.project = project;
		this.mode = mode;
	}
	
	public int getCount() {
		return items.size();
	}

	public Post getItem(int position) {
		return (Post)items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder h;
		View view;
		
		// New rows inflate the layout and cache their three views in a ViewHolder tag; recycled
		// rows reuse it, which relies on every row using this one layout.
		if (convertView == null) 
		{
			h = new ViewHolder();

			view = inflater.inflate(R.layout.intranet_subpages_list_item, parent, false);
            h.titleView = (TextView)view.findViewById(R.id.title);
            h.iconView = (TextAwesome) view.findViewById(R.id.icon);
            h.logoView = (ImageView) view.findViewById(R.id.logo);
            view.setTag(h);
			
		} 
		else 
		{
			view = convertView;

			h = (ViewHolder)view.getTag();
		}
		
		PostPageBaseModel map = (Post) items.get(position);
		
		// Visibility and text color are reset on each bind so a recycled view looks the same
		// whichever row it held before.
		h.iconView.setVisibility(View.GONE);
        h.logoView.setVisibility(View.VISIBLE);
		h.titleView.setTextColor(ContextCompat.getColorStateList(appContext, R.color.event_text_color_selector));
	    
		// E.g. mode 1 with a project named "Team" shows "Team"; mode 3 with that project keeps the
		// wikis string; mode 1 with no project, or an empty project name, shows the first post's
		// name.
		if(position == 0)
		{
			String mTitle =  appContext.getString(R.string.str_wikis);

			if(mode == 1){
                mTitle = map.name;
            }
			if(mode != 3 ){
				if(project != null && (project.name != null && !project.name.isEmpty())){
                    mTitle = project.name;
                }
			}

            h.titleView.setText(mTitle);
            h.logoView.setImageResource(R.drawable.wikis_icon);
		}
		else
        {
            h.titleView.setText(map.name);
            h.logoView.setImageResource(R.drawable.hierarchy_arrow);
        }

        return view;
	}
}
