/*
 * Forwards a click on one comment row to the adapter's itemClickListener as an item click, for the
 * position fixed when this listener was made.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;

class CommentsItemClickListener implements View.OnClickListener {
   final CommentsListAdapter adapter;
   final int position;

   CommentsItemClickListener(CommentsListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public void onClick(View view) {
      // No AdapterView exists here, so the parent is passed as null and the receiving listener
      // must not use it.
      this.adapter.itemClickListener.onItemClick((AdapterView)null, view, this.position, this.adapter.getItemId(this.position));
   }
}
