/*
 * When a GIF in the grid is tapped, sets the host activity's isItemClick flag and opens a preview
 * of the adapter item at that position.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.recycler.RecyclerItemClickListener;

class GifItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
   final GifGridfragment fragment;

   GifItemClickListener(GifGridfragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(View view, int position) {
      this.fragment.getHostActivity().isItemClick = true;
      GifGridfragment gridFragment = this.fragment;
      GifGridfragment.showGifPreview(gridFragment, gridFragment.adapter.getItem(position));
   }
}
