/*
 * Fresco controller listener that keeps a feed item's tile image sized to the picture it shows.
 * The intermediate and the final image callbacks both pass the decoded ImageInfo to
 * CompanyPostAdapterNew.applyImageAspectRatio for the holder's tileImage. The ratio is therefore
 * applied as soon as any version of the image arrives and again when the final one loads.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class CompanyPostImageListener extends BaseControllerListener {
    final CompanyPostAdapterNew adapter;
    final CompanyPostAdapterNew.FeedViewHolder holder;

    CompanyPostImageListener(CompanyPostAdapterNew adapter, CompanyPostAdapterNew.FeedViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        CompanyPostAdapterNew.applyImageAspectRatio(adapter, holder.tileImage, (ImageInfo) imageInfo);
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        CompanyPostAdapterNew.applyImageAspectRatio(adapter, holder.tileImage, (ImageInfo) imageInfo);
    }
}
