package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageItemClickListener5 implements View.OnClickListener {
	final MessageListAdapter adapter;
	final EngageMMessage message;

	MessageItemClickListener5(
			MessageListAdapter adapter,
			EngageMMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	/**
	 * Clicks act only in selection mode; otherwise the row ignores them. The whole list is redrawn
	 * after each toggle.
	 */
	public void onClick(View v) {
		if (adapter.selectionMode) {
			MessageListAdapter.toggleMessageSelection(adapter, message);
			adapter.notifyDataSetChanged();
		}
	}
}
