package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageSelectClickListener3 implements View.OnClickListener {
	final MessageListAdapter adapter;
	final EngageMMessage message;

	MessageSelectClickListener3(
			MessageListAdapter adapter,
			EngageMMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	public void onClick(View v) {
		String reaction = (String) v.getTag();
		// Each click toggles the message in or out of the selection, so repeated clicks alternate.
		if (adapter.selectedMessages.contains(message)) {
			adapter.selectedMessages.remove(message);
		} else {
			adapter.selectedMessages.add(message);
		}
		MessageListAdapter.postRefresh(adapter);
	}
}
