/*
 * On a long press, sets the adapter's longPressed flag and returns false, so the event is not
 * consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener7 implements View.OnLongClickListener {
	final MessageListAdapter adapter;

	MessageLongClickListener7(MessageListAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean onLongClick(View v) {
		adapter.longPressed = true;
		return false;
	}
}
