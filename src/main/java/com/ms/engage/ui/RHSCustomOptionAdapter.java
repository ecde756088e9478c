/*
 * List adapter for a right-side option drawer. Each row shows the text from items and an icon
 * glyph from icons at the same position. Text equal to selectedItem, ignoring case, is tinted with
 * the theme colour. The row at selectedPosition then gets a highlight that depends on three
 * resource flags, checked in the order CBHA Pulse, Yard4, Leap, then default. Rows are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class RHSCustomOptionAdapter extends BaseAdapter
{
	/**
	 * Holds Strings and icons holds Integers, per the casts in getView. Both lists need an entry
	 * for every position below items.size().
	 */
	private final ArrayList items;
	private final ArrayList icons;
	private Context context;
	/**
	 * Shared across calls and reassigned on every getView, so it is only meaningful during one
	 * call.
	 */
	private ViewHolder holder;

	int selectedPosition = 0;
	/**
	 * Starts as "", so before it is set, no non-empty row text matches it.
	 */
	String selectedItem = "";
	boolean isYard4App;
	boolean isCbhaPulse;
	boolean isLeapApp;

	public RHSCustomOptionAdapter(ArrayList items, ArrayList icons, int position, Context context)
	{
		this.items = items;
		this.icons = icons;
		this.selectedPosition = position;
		this.context = context;
		// The three flags are read once here and fix the highlight style for the adapter's
		// lifetime.
		isCbhaPulse = context.getResources().getBoolean(R.bool.isCBHAPulse);
		isYard4App = context.getResources().getBoolean(R.bool.isYard4App);
		isLeapApp = context.getResources().getBoolean(R.bool.isLeapApp);
	}

	public void setLandingPage(@NotNull String landingPage) {
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// The row id is simply the position.
		return position;
	}

	public class ViewHolder
	{
		public TextView			title;
		public TextAwesome 		img;
		public ImageView        arrView;
		public ImageView        spaceView;

		@Override
		public String toString()
		{
			return (title != null) ? title.getText().toString() : "";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated and its holder stored as the tag. A recycled row reuses the holder
		// from its tag.
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView  = vi.inflate(R.layout.team_modules_right_drawer_item, parent, false);

			holder.title = (TextView) 	convertView.findViewById(R.id.option_text_id);
			holder.img 	 = (TextAwesome) convertView.findViewById(R.id.option_icon_id);

			holder.arrView = (ImageView) convertView.findViewById(R.id.arrow);
			holder.spaceView = (ImageView) convertView.findViewById(R.id.space_view_id);

            convertView.setTag(holder);
            holder = (ViewHolder) convertView.getTag();
		}

		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		String text = (String) items.get(position);
		holder.title.setText(text);
		// The Integer unboxes to int, so setText(int) treats it as a string resource id, the glyph
		// shown by the TextAwesome view.
		holder.img.setText((Integer) icons.get(position));


		if(selectedItem.equalsIgnoreCase(text))
			holder.title.setTextColor(context.getResources().getColor(R.color.theme_color));
		else
			holder.title.setTextColor(context.getResources().getColor(R.color.rhs_team_list_default_color));

		if(selectedItem.equalsIgnoreCase(text))
			holder.img.setTextColor(context.getResources().getColor(R.color.theme_color));
		else
			holder.img.setTextColor(context.getResources().getColor(R.color.rhs_team_list_default_color));

		// Visibility is reset on every bind because a recycled row keeps whatever state it last
		// had.
		holder.img.setVisibility(View.VISIBLE);
		holder.spaceView.setVisibility(View.GONE);
		holder.arrView.setVisibility(View.VISIBLE);


		// This block runs after the selectedItem tint, so in every branch except Leap it
		// overwrites the title and icon colours. The default branch even resets a matching title
		// to the plain colour.
		if(selectedPosition == position)
        {
            if(isCbhaPulse)
            {
                convertView.setBackgroundResource(R.color.white);
                holder.title.setTextColor(context.getResources().getColor(R.color.slide_unread_count_bg_color));
                holder.img.setTextColor(context.getResources().getColor(R.color.slide_unread_count_bg_color));
            }
            else if(isYard4App)
            {
                convertView.setBackgroundResource(R.color.sliding_menu_list_item_bg_selected);
                holder.title.setTextColor(context.getResources().getColor(R.color.white));
                holder.img.setTextColor(context.getResources().getColor(R.color.white));
            }
			else if(isLeapApp)
			{
				convertView.setBackgroundResource(R.color.home_text_color);
				holder.title.setTextColor(context.getResources().getColor(R.color.white));
				holder.img.setTextColor(context.getResources().getColor(R.color.white));
				// Only the Leap style tints the arrow, and unselected rows clear that filter so a
				// recycled row does not stay white.
				holder.arrView.setColorFilter(context.getResources().getColor(R.color.white));
			}
            else
            {
                convertView.setBackgroundResource(R.color.menu_list_item_end_color);
                holder.title.setTextColor(context.getResources().getColor(R.color.rhs_team_list_default_color));
                holder.img.setTextColor(context.getResources().getColor(R.color.rhs_team_list_default_color));
            }
        }
		else
        {
            holder.arrView.clearColorFilter();
            if(isCbhaPulse)
                convertView.setBackgroundResource(R.color.poll_background);
            else if(isYard4App)
                convertView.setBackgroundResource(R.color.sliding_menu_list_item_bg_default);
            else
                convertView.setBackgroundResource(0);
        }
		return convertView;
	}
}
