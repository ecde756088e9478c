/*
 * Toggles the message fixed at construction in the adapter's selectedMessages on each click, then
 * redraws through postRefresh. Unlike BoundMessageSelectClickListener, it makes no selection-mode
 * check.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class SelectionCheckBoxClickListener implements View.OnClickListener {
	final MessageListAdapter adapter;
	final EngageMMessage message;

	SelectionCheckBoxClickListener(
			MessageListAdapter adapter,
			EngageMMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	public void onClick(View v) {
		// The view's tag must be a String or null for this cast to succeed, even though the toggle
		// uses the bound message.
		String messageId = (String) v.getTag();
		if (adapter.selectedMessages.contains(message)) {
			adapter.selectedMessages.remove(message);
		} else {
			adapter.selectedMessages.add(message);
		}
		MessageListAdapter.postRefresh(adapter);
	}
}
