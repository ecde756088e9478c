/*
 * Runs one of two deferred actions on an activity, chosen by the kind code. Kind 0 scrolls an
 * event filter chooser's list to the adapter's selected row and refreshes it, and any other kind
 * disables swiping on a tracker web view. The activity passed must match the cast used for its
 * kind.
 */
package com.ms.engage.reactactivity;

import android.widget.ListView;

import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;

public final class DeferredActionRunnable implements Runnable {
	public final int kind;
	public final Object target;

	public DeferredActionRunnable(EngageBaseActivity engageBaseActivity, int kind) {
		this.kind = kind;
		this.target = engageBaseActivity;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				EventFilterChooserView eventFilterChooserView = (EventFilterChooserView) target;
				EventChooserViewItemCheckboxBaseAdapter eventChooserViewItemCheckboxBaseAdapter = eventFilterChooserView.adapter;
				// Does nothing if the adapter or list view is not yet set; a selected position of
				// -1 means nothing is selected, so no scroll happens.
				if (eventChooserViewItemCheckboxBaseAdapter == null) {
					return;
				}
				ListView listView = eventFilterChooserView.listView;
				if (listView == null) {
					return;
				}
				int position = eventChooserViewItemCheckboxBaseAdapter.selectedPosition;
				if (position != -1) {
					listView.setSelection(position);
					eventFilterChooserView.adapter.notifyDataSetChanged();
					return;
				}
				return;
			default:
				TrackerDetailsWebView.disableSwipeView((TrackerDetailsWebView) target);
				return;
		}
	}
}
