/*
 * Animates visible message rows from their earlier vertical offsets to their new ones. It uses a
 * map from item id to the old top offset, and runs just before the next frame is drawn.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import java.util.HashMap;

class MessageListPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final MessageListAdapter adapter;
	final ViewTreeObserver observer;
	final ListView listView;
	final HashMap positions;

	MessageListPreDrawListener(MessageListAdapter adapter,
									ViewTreeObserver observer,
									ListView listView,
									HashMap positions) {
		this.adapter = adapter;
		this.observer = observer;
		this.listView = listView;
		this.positions = positions;
	}

	public boolean onPreDraw() {
		// The listener removes itself at once, so the animation setup runs for a single frame.
		observer.removeOnPreDrawListener(this);
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			int position = firstVisiblePosition + i;
			long itemId = adapter.getItemId(position);
			Integer startTop = (Integer) positions.get(itemId);
			int top = child.getTop();
			// Rows with no stored top, or rows that did not move, are left alone. For example, a
			// stored top of 200 and a new top of 120 shift the row down 80 px, and it then slides
			// back to 0 over 300 ms.
			if (startTop != null && startTop != top) {
				int startTop2 = startTop - top;
				child.setTranslationY(startTop2);
				child.animate().setDuration(300L).translationY(0.0f);
			}
		}
		// Clearing the map keeps these offsets from applying to a later pass.
		positions.clear();
		return true;
	}
}
