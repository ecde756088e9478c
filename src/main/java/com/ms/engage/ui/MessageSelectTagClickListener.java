/*
 * Toggles the message stored in the clicked view's tag in the adapter's selectedMessages, then
 * redraws through MessageListAdapter.postRefresh. The tag must hold an EngageMMessage for the cast
 * to succeed.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageSelectTagClickListener implements View.OnClickListener {
	final MessageListAdapter adapter;

	MessageSelectTagClickListener(MessageListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		EngageMMessage tagMessage = (EngageMMessage) v.getTag();
		if (adapter.selectedMessages.contains(tagMessage)) {
			adapter.selectedMessages.remove(tagMessage);
		} else {
			adapter.selectedMessages.add(tagMessage);
		}
		MessageListAdapter.postRefresh(adapter);
	}
}
