/*
 * Supplies rows for a single-choice list of strings: each row shows one entry's text and a radio
 * button that is checked only for the row whose position equals the index given to the
 * constructor. Rows are inflated from the caller's layout once and then recycled through a view
 * holder kept in the row's tag, so getView must reset every widget on each call.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ms.engage.R;

import java.lang.ref.SoftReference;

public class FeedVisibilityAdapter extends BaseAdapter
{
	private final int layoutResId;
	private final String[] items;
	private final SoftReference contextRef;
	/**
	 * Fixed at construction; a value outside 0..items.length-1, such as -1, leaves every radio
	 * button unchecked.
	 */
	private final int selectedPosition;
	
	public FeedVisibilityAdapter(final Context context, final int layoutId, final String[] items, final int selected)
	{
		this.layoutResId = layoutId;
		this.contextRef = new SoftReference(context);
		this.items = items;
		this.selectedPosition= selected;
	}

	@Override
	public int getCount()
	{
		return this.items.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FeedVisibilityViewHolder holder;
		if (convertView == null)
		{
			// Inflating with attachToRoot false gives the row the list's layout params without
			// adding it to the parent, which the list does itself.
			convertView = LayoutInflater.from((Context) this.contextRef.get()).inflate(this.layoutResId, parent, false);
			holder = new FeedVisibilityViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.category_txt);
			holder.layout = convertView.findViewById(R.id.category_txt_layout);
			holder.selectionButton = (RadioButton)convertView.findViewById(R.id.category_selection_btn);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FeedVisibilityViewHolder) convertView.getTag();
		}
		holder.title.setVisibility(View.VISIBLE);
		holder.layout.setVisibility(View.GONE);
		holder.title.setText(this.items[position]);
		holder.selectionButton.setVisibility(View.VISIBLE);
		
		// Both branches set the checked state because a recycled row may still carry the check
		// from another position.
		if (position == this.selectedPosition)
		{
			holder.selectionButton.setChecked(true);
		}
		else {
			
			holder.selectionButton.setChecked(false);
		}
		return convertView;
	}

	@Override
	public String getItem(int position)
	{
			return this.items[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	static class FeedVisibilityViewHolder
	{
		TextView title;
		View layout;
		RadioButton selectionButton;
	}

}
