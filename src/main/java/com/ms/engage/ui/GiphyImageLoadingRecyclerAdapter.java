/*
 * RecyclerView adapter for GIF thumbnails. It holds a copy of a GifUrl list, gives every row view
 * type 1, and binds each cell by loading its small URL through Fresco with autoplay. Cells are
 * forced square, a quarter of the screen width minus 2 pixels. setData swaps in new data without
 * notifying, so the caller must call notifyDataSetChanged.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.GifUrl;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GiphyImageLoadingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GifUrl> data = new ArrayList<GifUrl>();
    private Activity activity;
    private LayoutInflater inflater;
    private int itemSize;

    public GiphyImageLoadingRecyclerAdapter(Activity activity, EmptyRecyclerView giphyGifRecyclerView) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1080-pixel-wide display gives 1080 / 4 - 2 = 268-pixel cells, leaving 8
        // pixels for gaps across four columns.
        itemSize = (size.x / 4) - 2;
    }

    public GifUrl getItem(int index) {
        // Positions at or past the end return null, which callers use to ignore stray taps.
        if (data == null || index >= data.size()) {
            return null;
        }
        return data.get(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Only type 1 inflates a layout, and any other type returns null. getItemViewType must
        // keep returning 1.
        int layoutId = -1;
        switch (type) {
            case 1:
                layoutId = R.layout.gif_item_layout;
                return new ItemHolder(inflater.inflate(layoutId, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == 1) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // As written, this holds whenever itemView is non-null. Every bind retags the cell and
            // builds a new controller for its small URL.
            if (itemHolder.itemView != null ||
                    (itemHolder.itemView != null && (!itemHolder.itemView.getTag().toString().equalsIgnoreCase(data.get(position).smallUrl)))) {
                // The tag records which URL the cell was last bound to.
                itemHolder.itemView.setTag(data.get(position).smallUrl);

                GenericDraweeHierarchy hierarchy = itemHolder.image.getHierarchy();
                // The loading drawable shows as the progress image until the GIF arrives.
                hierarchy.setProgressBarImage(R.drawable.gif_loading_small);

                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                AbstractDraweeController controller = controllerBuilder
                        .setUri(data.get(position).smallUrl)
                        .setAutoPlayAnimations(true)
                        .build();

                itemHolder.image.setHierarchy(hierarchy);
                itemHolder.image.setController(controller);
            }

            // The size is set on every bind, so recycled cells always get the computed square.
            itemHolder.image.getLayoutParams().height = itemSize;
            itemHolder.image.getLayoutParams().width = itemSize;

        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        /**
         * Points to the same view as the base class's itemView.
         */
        View itemView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.image = ((SimpleDraweeView) itemView.findViewById(R.id.albumImage));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int getListSize() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions. Out-of-range positions return 0.
        if (data == null || position >= data.size()) {
            return 0;
        }
        return position;
    }

    public void setData(List<GifUrl> giphyGifs) {
        // Copying means later changes to the caller's list, such as a subList view of a source
        // list, do not reach the adapter.
        data = new ArrayList<> (giphyGifs);
    }

}
