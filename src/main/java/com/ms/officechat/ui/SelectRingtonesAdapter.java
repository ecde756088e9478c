/*
 * Lists ringtone names, each with a radio button that is checked when its name matches
 * selectedRingtone case-insensitively. Tapping a radio button forwards the tap to the ListView as
 * an item click, so the list's item-click handling does the selection work.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ms.officechat.R;

import java.util.ArrayList;

public class SelectRingtonesAdapter extends ArrayAdapter{
	private Context context;
	private ArrayList<String> ringtones;
    private ListView listView;
    private String selectedRingtone = "";

	public SelectRingtonesAdapter(Context context, ArrayList ringtones,ListView listView) {
		super(context,0,ringtones); 
		this.context = context;
		this.ringtones= ringtones;
		this.listView = listView;
	}

	public static class Holder { 
		public RadioButton mCheckbox;
		public TextView ringtoneName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ringtone_listitem, parent, false);
			holder = new Holder();
			holder.mCheckbox = (RadioButton) convertView.findViewById(R.id.checkBox);
			holder.ringtoneName = (TextView) convertView.findViewById(R.id.ringtone_name);
			convertView.setTag(holder); 
			
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.ringtoneName.setText(ringtones.get(position));
		// The checked state is set explicitly in both branches, so a recycled row never keeps a
		// stale check.
		if(selectedRingtone.equalsIgnoreCase(ringtones.get(position))){
			holder.mCheckbox.setChecked(true);
		}else {
			holder.mCheckbox.setChecked(false);
		}
		// The position is stored on the button because recycled rows change position. The listener
		// is rebound on every bind to read it.
		holder.mCheckbox.setTag(position);
		holder.mCheckbox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				int viewPosition=Integer.parseInt(view.getTag().toString());
				// The child index is the adapter position minus the first visible position. For
				// example, position 12 with the first visible row at 10 targets child 2.
				listView.performItemClick(listView.getChildAt(viewPosition - listView.getFirstVisiblePosition()), viewPosition, listView.getItemIdAtPosition(viewPosition));

			}
		});
		return convertView;
	}

	/**
	 * Only changes what later binds compare against; no refresh is triggered here.
	 */
	public void setSelectedRington(String string) {
		selectedRingtone = string;
	} 
}
