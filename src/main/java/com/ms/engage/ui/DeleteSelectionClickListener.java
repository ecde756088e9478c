/*
 * Only in delete mode does a click act: it toggles the action selection of the message held in the
 * clicked view's tag, then refreshes that message's row.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class DeleteSelectionClickListener implements View.OnClickListener {
    final MessageListRecyclerView view;

    DeleteSelectionClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public void onClick(View clickedView) {
        if (view.deleteMode) {
            EngageMMessage engageMMessage = (EngageMMessage) clickedView.getTag();
            MessageListRecyclerView.toggleActionItemSelection(view, engageMMessage);
            view.notifyListItemChanged(engageMMessage);
        }
    }
}
