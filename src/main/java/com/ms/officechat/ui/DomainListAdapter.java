/*
 * Shows a list of domain maps in a RecyclerView as single-choice rows, each with a radio button
 * and a background that marks the chosen row. The selection lives in lastCheckedPosition: tapping
 * a row or its radio stores that row's adapter position and redraws the list, and binding reads
 * the value back. Every row uses view type 1. With only one domain, the radio is hidden and that
 * row is selected automatically. setAlreadyPartScreenFlag switches each label from the bare
 * domain_url to one that also shows active_users and domain_bill_status.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.officechat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DomainListAdapter extends RecyclerView.Adapter {
	// Domain list details

	ArrayList domains = new ArrayList();
	/**
	 * -1 means no row has been chosen yet; it stays -1 until a tap, or until a single-domain list
	 * is bound.
	 */
	public int lastCheckedPosition = -1;

	// Layout inflater
	private LayoutInflater inflater;

	private Activity activity;
	/**
	 * Set only by setAlreadyPartScreenFlag; it picks the longer row label in onBindViewHolder.
	 */
	private boolean partScreenFlag = false;

	public DomainListAdapter(Activity activity, ArrayList domains) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		this.domains = domains;
	}

	@Override
	public int getItemCount() {
		if(domains!=null) {
            return domains.size();
        }
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Positions past the end of the list, or a null list, give id 0 instead of throwing.
		if (domains != null && position < domains.size()) {
			return position;
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	// Holds the views of one domain row
	public class ItemHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView domainText;
		RadioButton selectRadio;

		public ItemHolder(View row) {
			super(row);
			this.rootView = row;
			this.domainText = row.findViewById(R.id.txt_domain_nam);
			this.selectRadio = row.findViewById(R.id.radioButton);
			LinearLayout mainLayout = row.findViewById(R.id.lyt_main);
			this.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Rebinding every row, not just this one, is what clears the highlight and the
					// radio check on the previously chosen row.
					DomainListAdapter.this.lastCheckedPosition = ItemHolder.this.getAdapterPosition();
					notifyDataSetChanged();

				}
			});
			this.selectRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					DomainListAdapter.this.lastCheckedPosition = ItemHolder.this.getAdapterPosition();
					notifyDataSetChanged();

				}
			});
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int itemPosition = position;
		if (holder.getItemViewType() == 1)
		{
			ItemHolder viewHolder = (ItemHolder) holder;

			// The radio and its checked state only matter when there is a real choice between two
			// or more domains.
			if (domains.size() > 1) {
				viewHolder.selectRadio.setVisibility(View.VISIBLE);
				viewHolder.selectRadio.setChecked(itemPosition == lastCheckedPosition );
			}
			else
			{
				viewHolder.selectRadio.setVisibility(View.GONE);
				// With exactly one domain, binding itself selects it, so lastCheckedPosition
				// becomes 0 without any tap.
				lastCheckedPosition = position;
			}

			HashMap eachDomainHashMap = (HashMap) domains.get(itemPosition);

			if (itemPosition == lastCheckedPosition) {
				viewHolder.rootView.setBackgroundResource(R.drawable.signup_selected_item_bg);
			}
			else
			{
				viewHolder.rootView.setBackgroundResource(R.drawable.signup_item_bg);
			}

			if(partScreenFlag)
			{
				// Example: domain_url "x", active_users 5 and domain_bill_status "paid" give "x"
				// on one line and "(5, paid)" on the next. Each key needs a non-null value, or
				// toString throws a NullPointerException.
				String domainNameStr = eachDomainHashMap.get("domain_url").toString() +"\n(" + eachDomainHashMap.get("active_users").toString() + ", " + eachDomainHashMap.get("domain_bill_status").toString() +")";
				viewHolder.domainText.setText(domainNameStr);
			}
			else
			{
				String domainNameStr = eachDomainHashMap.get("domain_url").toString();
				viewHolder.domainText.setText(domainNameStr);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder rowViewHolder = null;

		// Only type 1 gets a holder, which matches getItemViewType always returning 1.
		if (viewType == 1) {
			XmlResourceParser layout = activity.getResources().getLayout(R.layout.domain_list_item);
			View rootView = inflater.inflate(layout, parent, false);
			rowViewHolder = new ItemHolder(rootView);
		}

		return rowViewHolder;
	}

	public void setAlreadyPartScreenFlag()
	{
		partScreenFlag = true;
	}
}
