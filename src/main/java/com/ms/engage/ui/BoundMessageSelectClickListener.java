/*
 * Toggles the message fixed at construction in the adapter's selection and redraws the whole list
 * with notifyDataSetChanged. This happens only while the adapter is in selection mode; otherwise a
 * click does nothing.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class BoundMessageSelectClickListener implements View.OnClickListener {
	final MessageListAdapter adapter;
	final EngageMMessage message;

	BoundMessageSelectClickListener(
			MessageListAdapter adapter,
			EngageMMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	public void onClick(View v) {
		if (adapter.selectionMode) {
			MessageListAdapter.toggleMessageSelection(adapter, message);
			adapter.notifyDataSetChanged();
		}
	}
}
