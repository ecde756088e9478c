/*
 * Handles a tap on a message row in MessageListAdapter, and what it does depends on whether the
 * adapter is in selection mode.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageListItemTapListener implements View.OnClickListener {
   final MessageListAdapter adapter;
   final EngageMMessage message;
   final View view;

   MessageListItemTapListener(MessageListAdapter adapter, EngageMMessage message, View view) {
      this.adapter = adapter;
      this.message = message;
      this.view = view;
   }

   @Override
   public void onClick(View clickedView) {
      if (this.adapter.selectionMode) {
         // In selection mode the message is flipped in or out of the selection, and
         // notifyDataSetChanged redraws every row so the checked state shows.
         MessageListAdapter.toggleMessageSelection(this.adapter, this.message);
         this.adapter.notifyDataSetChanged();
      } else {
         // Outside selection mode the initials dialog opens for the row view saved when the
         // listener was built.
         this.adapter.showEnterInitailsDialog(this.view, this.message);
      }

   }
}
