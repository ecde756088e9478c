/*
 * Fresco controller listener for an ImageViewHolder: on each intermediate and final image result
 * it runs the base callback, then passes the holder, its imageView and the possibly null image
 * info to ImageViewHolder.applyImageSizeScale. Unlike the focus-crop listener, the view comes
 * before the info in that call.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageViewHolderUpdateListener extends BaseControllerListener<ImageInfo> {

    private final ImageViewHolder holder;

    ImageViewHolderUpdateListener(ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        ImageViewHolder.applyImageSizeScale(holder, holder.imageView, imageInfo);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        ImageViewHolder.applyImageSizeScale(holder, holder.imageView, imageInfo);
    }
}
