/*
 * Runs one of three actions on the activity given at construction, chosen by actionId. Id 0
 * scrolls an MAComposeScreen to the bottom and id 1 hides its header bar. Any other id scrolls a
 * CategoryChooserView's list to the adapter's selected row and refreshes it. The activity's type
 * must match the id, or the cast throws.
 */
package com.ms.engage.ui;

import android.widget.ListView;

public final class ScreenActionRunnable implements Runnable {
    // Selects which action this shared runnable performs
    public final int actionId;
    public final Object target;

    public ScreenActionRunnable(EngageBaseActivity engageBaseActivity, int actionId) {
        this.actionId = actionId;
        this.target = engageBaseActivity;
    }

    @Override 
    public final void run() {
        switch (this.actionId) {
            case 0:
                MAComposeScreen.scrollToBottomUnlessComputingLayout((MAComposeScreen) this.target);
                return;
            case 1:
                MAComposeScreen.hideHeaderBar((MAComposeScreen) this.target);
                return;
            default:
                CategoryChooserView categoryChooserView = (CategoryChooserView) this.target;
                CategoryListViewItemCheckboxBaseAdapter categoryListViewItemCheckboxBaseAdapter = categoryChooserView.adapter;
                // Stops when the adapter does not exist yet.
                if (categoryListViewItemCheckboxBaseAdapter == null) {
                    return;
                }
                ListView listView = categoryChooserView.listView;
                // Stops when the list does not exist, or when selectedPosition is -1, which means
                // no selected row.
                if (listView == null || categoryListViewItemCheckboxBaseAdapter.selectedPosition == -1) {
                    return;
                }
                // With selectedPosition 3, the list scrolls so row 3 is shown, and the adapter
                // then redraws its rows.
                listView.setSelection(categoryListViewItemCheckboxBaseAdapter.selectedPosition);
                categoryChooserView.adapter.notifyDataSetChanged();
                return;
        }
    }
}
