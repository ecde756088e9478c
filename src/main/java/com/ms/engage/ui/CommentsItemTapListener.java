/*
 * Routes a tap on a comment row to the adapter's itemClickListener, passing the row's stored
 * position and its item id.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;

class CommentsItemTapListener implements View.OnClickListener {
   final CommentsListAdapter adapter;
   final int position;

   CommentsItemTapListener(CommentsListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public void onClick(View view) {
      // The parent argument is null because the click does not come from an AdapterView.
      this.adapter.itemClickListener.onItemClick((AdapterView)null, view, this.position, this.adapter.getItemId(this.position));
   }
}
