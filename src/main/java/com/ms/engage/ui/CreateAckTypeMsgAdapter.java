/*
 * Draws the AckType rows for CreateAckMsgScreen: the title, the summary and a checkmark shown only
 * when the item's selected flag is set. It reads the Vector owned by the screen and never changes
 * it, so the screen updates the flags and then calls notifyDataSetChanged to refresh the rows.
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

import java.util.Vector;

public class CreateAckTypeMsgAdapter extends BaseAdapter {

	private final int layoutResId;
	private final LayoutInflater inflater;
	private final Vector ackTypes;

	public CreateAckTypeMsgAdapter(Context context, int textViewResourceId, Vector types) {

		super();
		layoutResId = textViewResourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ackTypes = types;
	}

	@Override
	public int getCount() {
		return ackTypes.size();
	}

	@Override
	public String getItem(int position) {
		return ((CreateAckMsgScreen.AckType)ackTypes.get(position)).title;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			// Inflated with no parent, so the layout root's XML layout params are not applied.
			convertView = inflater.inflate(layoutResId, null);
			holder = new Holder();
			// Visibility is forced on once, when the row is first created.
			convertView.findViewById(R.id.ack_type_view).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.ack_summary_view).setVisibility(View.VISIBLE);
			holder.name = convertView.findViewById(R.id.ack_type_view);
			convertView.findViewById(R.id.custom_status_checked_view).setVisibility(View.VISIBLE);
			holder.checkView = convertView.findViewById(R.id.custom_status_checked_view);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		String tempString = getItem(position);
		holder.name.setText(tempString);
		
		// The summary view is looked up on every bind instead of being cached in the holder.
		TextView summry = convertView.findViewById(R.id.ack_summary_view);
		summry.setText(((CreateAckMsgScreen.AckType)ackTypes.get(position)).summary);

		// Both branches set visibility, so a recycled row never keeps a stale checkmark from its
		// previous item.
		if (((CreateAckMsgScreen.AckType)ackTypes.get(position)).selected) {
			holder.checkView.setVisibility(View.VISIBLE);
			holder.isSelected = true;
		} else {
			holder.checkView.setVisibility(View.GONE);
			holder.isSelected = false;
		}

		return convertView;
	}

	public class Holder {
		public TextView name;
		public ImageView checkView;
		/**
		 * Mirrors the item's selected flag on each bind; nothing in this adapter reads it.
		 */
		public boolean isSelected;
	}
}
