/*
 * Fresco controller listener that hands each intermediate and final image result for an
 * ImageViewHolder to ImageViewHolder.applyFocusCropScale, together with the holder and its
 * imageView. The base class's callback always runs first, and the image info passed on may be
 * null.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageViewHolderInfoListener extends BaseControllerListener<ImageInfo> {

    private final ImageViewHolder holder;

    ImageViewHolderInfoListener(ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        ImageViewHolder.applyFocusCropScale(holder,imageInfo,holder.imageView);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        ImageViewHolder.applyFocusCropScale(holder,imageInfo, holder.imageView);
    }
}
