/*
 * Turns a click on a single view in the comments list into a call to the adapter's item-click
 * listener.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;

class AdapterItemClickListener implements View.OnClickListener {

    final CommentsListAdapter adapter;
    final int position;

    AdapterItemClickListener(CommentsListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AdapterView.OnItemClickListener listener = adapter.itemClickListener;
        // The parent argument is null, so the listener must rely only on the view, the position
        // and the id it is given.
        listener.onItemClick(null, v, position, adapter.getItemId(position));
    }
}
