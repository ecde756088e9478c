/*
 * Fresco controller listener that onBind attaches in preview mode. After each base callback it
 * calls SimpleExoPlayerViewHolder.applyImageAspectRatio, so the preview image takes the loaded
 * image's width-to-height ratio; for example, 1280 by 720 gives about 1.78. Null image info leaves
 * the ratio unchanged.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class PlayerImageListener extends BaseControllerListener<ImageInfo> {

    private final SimpleExoPlayerViewHolder holder;

    PlayerImageListener(SimpleExoPlayerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
            SimpleExoPlayerViewHolder.applyImageAspectRatio(holder, holder.imageView,imageInfo);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
            SimpleExoPlayerViewHolder.applyImageAspectRatio(holder,holder.imageView,imageInfo);
    }
}
