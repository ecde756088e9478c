/*
 * Binds media gallery entries to a two-column RecyclerView grid, with an optional trailing footer
 * row whose appearance on screen asks the listener for more items. Each item row shows one of two
 * image views, chosen by the static ConfigurationCache.mediaThumbnailStyle. Style 1 uses a
 * variable-height image whose aspect ratio is learned from the loaded image and written back into
 * the item. Any other value uses a square cell sized from the screen width and cropped around a
 * top-center focus point. Both paths load a low-res preview and then a large preview through
 * processView, with rotating placeholders from a static counter. Cards and overflow menus share
 * one click listener and carry their target in view tags set while binding.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * Uses two numeric view types: 1 for media items and 2 for the footer row after the last item.
 * getItemViewType, onCreateViewHolder, onBindViewHolder and onViewAttachedToWindow all rely on
 * these codes.
 */
public class MediaGalleryAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList items = new ArrayList();
    /**
     * When true, getItemCount reports one extra row at index items.size(), which becomes the
     * footer.
     */
    private boolean hasFooter = false;
    private OnLoadMoreListener loadMoreListener;
    public boolean loading;
    View.OnClickListener clickListener;

    int itemSize;

    /**
     * Fresco focus point in relative coordinates: x 0.5 centers horizontally and y 0 keeps the top
     * edge in view when FOCUS_CROP trims the image.
     */
    PointF focusPoint;

    public MediaGalleryAdapter(Context context, ArrayList data, OnLoadMoreListener onLoadMoreListener,
                               RecyclerView gridView, View.OnClickListener onClickListener, MediaGalleryListFragment fragment) {
        // Copies the passed elements into the adapter's own list, so later adds or removes on data
        // itself do not affect the adapter.
        this.items.addAll(data);
        this.context = context;
        this.loadMoreListener = onLoadMoreListener;
        this.clickListener = onClickListener;
        this.loading = false;

        // The footer starts enabled only when there is initial data; setNoFooter can change it
        // later.
        if (data.size() > 0) {
            hasFooter = true;
        }
        // Half the screen width after subtracting 24dp of margins. For example, a 1080px screen
        // where 24dp is 72px gives (1080 - 72) / 2 = 504px per cell.
        itemSize = (UiUtility.getDisplayPixelWidth(context) - UiUtility.dpToPx(context, 24.0F)) / 2;

        focusPoint = new PointF(0.5f, 0);
        // Resets the shared placeholder rotation so each new adapter starts from the first
        // placeholder.
        drawableIndex = 0;
    }

    /**
     * Static, so the rotation position is shared by every adapter instance until a constructor
     * resets it.
     */
    static int drawableIndex;

    static int[] placeholderDrawables = {R.drawable.placeholder_1, R.drawable.placeholder_2, R.drawable.placeholder_3, R.drawable.placeholder_4, R.drawable.placeholder_5};

    /**
     * Returns placeholder resources in turn, wrapping after the last. With five entries,
     * successive calls return the entries at index 0, 1, 2, 3, 4 and then 0 again, because an
     * index of 5 is reset to 0 before use.
     */
    public static int getNextDrawable() {
        int index;
        try {
            if (drawableIndex > placeholderDrawables.length - 1 || drawableIndex >= placeholderDrawables.length) {
                drawableIndex = 0;
            }

            index = placeholderDrawables[drawableIndex];
            drawableIndex = drawableIndex + 1;
        } catch (Exception ex) {
            drawableIndex = 0;
            index = placeholderDrawables[drawableIndex];
            drawableIndex = drawableIndex + 1;
        }
        return index;
    }


    public MediaGalleryItem getItem(int position) {
        return (MediaGalleryItem) items.get(position);
    }

    @Override
    public int getItemCount() {
        return hasFooter ? items.size() + 1 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last item exists only when hasFooter adds the extra row, so it
        // is the footer.
        if (position == items.size()) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows need no binding; their text is set once in FooterViewHolder.
        if (viewHolder.getItemViewType() == 1) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            MediaGalleryItem item = getItem(position);

            // Each branch shows one image view and hides the other, because holders are recycled
            // between rows and may arrive with either view visible.
            if(ConfigurationCache.mediaThumbnailStyle == 1){
                holder.variableImage.setVisibility(View.VISIBLE);
                holder.fixedImage.setVisibility(View.GONE);
                GenericDraweeHierarchy hierarchy = holder.variableImage.getHierarchy();

                hierarchy.setPlaceholderImage(getNextDrawable());
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                // item.aspectRatio is a string that must parse as a float. After a load,
                // processView's listener writes the measured ratio back so later rebinds start at
                // that height.
                holder.variableImage.setAspectRatio(Float.valueOf(item.aspectRatio));
                processView(holder.variableImage, position);
            }else{
                holder.fixedImage.setVisibility(View.VISIBLE);
                holder.variableImage.setVisibility(View.GONE);

                holder.fixedImage.getLayoutParams().width = itemSize;
                holder.fixedImage.getLayoutParams().height = itemSize;
                holder.fixedImage.setMaxHeight(itemSize);
                holder.fixedImage.setMaxWidth(itemSize);

                GenericDraweeHierarchy hierarchy = holder.fixedImage.getHierarchy();

                hierarchy.setPlaceholderImage(getNextDrawable());

                processView(holder.fixedImage, position);

                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                hierarchy.setActualImageFocusPoint(focusPoint);
            }

            // Type matching is case-insensitive. Video gets the play icon, presentations and PDFs
            // get a colored label, and every other type hides both.
            if (item.type.equalsIgnoreCase("Video")) {
                holder.playImage.setVisibility(View.VISIBLE);
                holder.fileTypeView.setVisibility(View.GONE);
            } else if ((item.type.equalsIgnoreCase("Presentation"))
                    || (item.type.equalsIgnoreCase("PDF"))) {
                holder.playImage.setVisibility(View.GONE);
                holder.fileTypeView.setVisibility(View.VISIBLE);
                if (item.type.equalsIgnoreCase("Presentation")) {
                    holder.fileTypeView.setBackgroundColor(ContextCompat.getColor(context, R.color.wave_orange_color));
                    holder.fileTypeView.setText("PPT");
                } else {
                    holder.fileTypeView.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                    holder.fileTypeView.setText("PDF");
                }

            } else {
                holder.playImage.setVisibility(View.GONE);
                holder.fileTypeView.setVisibility(View.GONE);
            }

            // A null or empty view count hides the counter instead of showing blank text.
            if (item.viewCount == null || item.viewCount.isEmpty()) {
                holder.viewsCountView.setVisibility(View.GONE);
            } else {
                holder.viewsCountView.setVisibility(View.VISIBLE);
                holder.viewsCountView.setText(item.viewCount);
            }

            if (item.isPinned) {
                holder.pinnedView.setVisibility(View.VISIBLE);
            } else {
                holder.pinnedView.setVisibility(View.GONE);
            }

            // Stores the bind-time position and the item on the menu view under two tag keys, so
            // the shared click listener can tell which row was tapped.
            holder.moreActionMenu.setTag(R.id.pin_it, position);
            holder.moreActionMenu.setTag(R.id.copy_link, item);
            holder.moreActionMenu.setOnClickListener(clickListener);

            holder.itemContainer.setTag(item);
            holder.itemContainer.setOnClickListener(clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.media_gallery_item, parent, false);
            vh = new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false);
            vh = new FooterViewHolder(v);
        }
        return vh;
    }

    /**
     * The load-more listener is called each time the footer row is attached, including when it
     * scrolls back into view.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 2) {
            loadMoreListener.onLoadMore();
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView oldFeedsTxt = itemView.findViewById(R.id.old_feeds_id);
            oldFeedsTxt.setText(R.string.fetching_older);
        }
    }

    /**
     * Builds a Fresco controller that shows item.previewUrl as the low-res image while
     * item.largePreviewUrl loads. Passing the view's old controller lets Fresco reuse it, and
     * retaining the image on failure keeps the last picture shown. With no large URL, the view is
     * given an empty URI instead.
     */
    public void processView(SimpleDraweeView view, int position) {

        if (view != null) {
            final MediaGalleryItem item = getItem(position);

            if (item != null) {
                if (item.largePreviewUrl != null && !item.largePreviewUrl.isEmpty()) {
                    // Both callbacks resize the view to the real image's ratio and store that
                    // ratio on the item as a string, so the next bind starts with it.
                    BaseControllerListener listener = new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            updateAspectRatio(MediaGalleryAdapter.this, view, (ImageInfo) imageInfo);
                            item.aspectRatio = "" + view.getAspectRatio();
                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            updateAspectRatio(MediaGalleryAdapter.this, view, (ImageInfo) imageInfo);
                            item.aspectRatio = "" + view.getAspectRatio();
                        }
                    };

                    PipelineDraweeControllerBuilder controller =
                            Fresco.newDraweeControllerBuilder()
                                    .setLowResImageRequest(ImageRequest.fromUri(item.previewUrl))
                                    .setImageRequest(ImageRequest.fromUri(item.largePreviewUrl))
                                    .setOldController(view.getController())
                                    .setAutoPlayAnimations(true)
                                    .setRetainImageOnFailure(true);
                    // Only the variable-height style lets the loaded image change the view's
                    // aspect ratio; square cells keep itemSize.
                    if(ConfigurationCache.mediaThumbnailStyle == 1){
                        controller.setControllerListener(listener);
                    }

                    AbstractDraweeController draweeController = controller.build();
                    if (draweeController != null) {
                        view.setController(draweeController);
                    }
                } else {
                    view.setImageURI(Uri.EMPTY);
                }
            }
        }
    }

    /**
     * Sets the view's aspect ratio to width divided by height as a float; for example, 1200 by 800
     * gives 1.5. A null ImageInfo leaves the view unchanged.
     */
    static void updateAspectRatio(MediaGalleryAdapter adapter, SimpleDraweeView view, ImageInfo imageInfo) {
        if (imageInfo != null) {
            int width = imageInfo.getWidth();
            int height = imageInfo.getHeight();
            float aspectRatio = (float) width / height;
            view.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Removes the item from the adapter list and tells the RecyclerView to animate its removal,
     * then drops it from the shared cache as well.
     */
    public void removeAndNotify(int position) {
        MediaGalleryItem mediaGalleryItem = (MediaGalleryItem) items.remove(position);
        notifyItemRemoved(position);
        // Also remove from cache.
        Cache.removeMediaGallaryItem(mediaGalleryItem);
    }

    /**
     * Replaces the contents of the existing list in place, and a null argument is ignored. No
     * notify call is made here, so the RecyclerView is refreshed only by a separate notify.
     */
    public void setData(ArrayList data) {
        if (data != null) {
            if (items == null) {
                items = new ArrayList();
            }
            items.clear();
            items.addAll(data);
        }
    }

    public void setIsFromProject(boolean b) {
    }

    public void setLoading(boolean b) {
        loading = b;
    }

    /**
     * Passing true turns the footer on and false turns it off, since the value is stored directly
     * in hasFooter.
     */
    public void setNoFooter(boolean b) {
        hasFooter = b;
    }

    /**
     * Holds both image views; onBindViewHolder shows exactly one of them depending on the
     * thumbnail style.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView fixedImage;
        SimpleDraweeView variableImage;
        TextView moreActionMenu, viewsCountView, pinnedView, playImage, fileTypeView;
        CardView itemContainer;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            fixedImage = itemView.findViewById(R.id.media_image_fixed);
            variableImage = itemView.findViewById(R.id.media_image_variable);
            moreActionMenu = itemView.findViewById(R.id.more_action_menu);
            viewsCountView = itemView.findViewById(R.id.views_count_view);
            pinnedView = itemView.findViewById(R.id.pinned_view);
            playImage = itemView.findViewById(R.id.play_image);
            fileTypeView = itemView.findViewById(R.id.fileType);
            itemContainer = itemView.findViewById(R.id.media_item_container);
        }
    }
}
