/*
 * Builds the rows of a header list from parallel arrays of titles and optional icon resources. A
 * check image is shown on the row at index selected. The first row's title gets a count suffix
 * when count is positive. When the app type is 6, each row gets a touch listener that fades the
 * row while it is pressed and reports the release to the given item-click listener.
 * updateSelecPosition moves the check mark and redraws.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.EngageApp;
import com.ms.engage.R;

public class CustomHeaderAdapter extends ArrayAdapter<String>
{
	Context context; 
	int layoutResourceId;    
	String[] titles = null;
	int[] icons = null;
	/**
	 * A value of -1 matches no row, so no check image is shown.
	 */
	public  int selected = -1;
	int count = -1;

	AdapterView.OnItemClickListener itemClickListener;

	public CustomHeaderAdapter(Context context, int layoutResourceId, String[] titles,
							   int[] icons, int selected, int count, AdapterView.OnItemClickListener itemClickListener) {
		super(context, layoutResourceId, titles);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.titles = titles;
		this.icons = icons;
		this.selected = selected;
		this.count = count;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a new view is inflated on every call, each row starts from the layout's default
		// visibility, and only the selected row makes its check image visible.
		convertView = inflater.inflate(layoutResourceId, parent, false);

		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtHeader);
		// For example, title "Inbox" with count 5 shows "Inbox (5)". A count of 0 or -1 shows the
		// title alone.
		if (position==0 && count>0) {
			txtTitle.setText(titles[position] + " (" + count + ")");
		}else
			txtTitle.setText(titles[position]);

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.msgHeader);
		// When icons is not null, it must have an entry for every title position.
		if (icons != null) {
			imgIcon.setVisibility( View.VISIBLE);
			imgIcon.setImageResource(icons[position]);
		} else
			imgIcon.setVisibility( View.GONE);

		ImageView imgChk = (ImageView) convertView.findViewById(R.id.imgHeader);

		if(selected == position) {
			imgChk.setVisibility(View.VISIBLE);
		}

		// The position is stored so the touch listener can report it back to itemClickListener.
		convertView.setTag(position);

		if (EngageApp.getAppType() == 6){
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int action = event.getAction();

					// Returning true on ACTION_DOWN keeps the later events of the gesture coming
					// to this listener. The row fades to 0.3 alpha over 40 ms.
					if (action == MotionEvent.ACTION_DOWN) {
						v.animate().setDuration(40).alpha(0.3f);
						return true;
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						v.animate().setDuration(40).alpha(1);
						// Only a release, not a cancel, fires the click. The listener receives the
						// parent AdapterView, the row, the tagged position and -1 as the id.
						if (event.getAction() == MotionEvent.ACTION_UP) {

							if (itemClickListener != null)
								itemClickListener.onItemClick((AdapterView)v.getParent(), v, (int)v.getTag(), -1);
						}
					}
					return false;
				}
			});
		}

		return convertView;
	}

	/**
	 * Sets the row that shows the check mark, then redraws so every row is re-inflated with the
	 * new choice.
	 */
	public void updateSelecPosition(int selectedPos)
	{
		this.selected = selectedPos;
		this.notifyDataSetChanged();
	}

}
