/*
 * Fresco calls this listener each time it sets an image on a post tile. Both intermediate and
 * final images are passed to the adapter's applyImageAspectRatio together with the holder's
 * tileImage and the image's ImageInfo.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageLoadListener extends BaseControllerListener<ImageInfo> {
	final ProjectPostAdapterNew adapter;
	final ProjectPostAdapterNew.PostViewHolder holder;

	ImageLoadListener(
			ProjectPostAdapterNew adapter,
			ProjectPostAdapterNew.PostViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
		super.onFinalImageSet(id, info, anim);
		ProjectPostAdapterNew.applyImageAspectRatio(adapter, holder.tileImage, info);
	}

	/**
	 * The intermediate case lets the tile update from the first image shown, rather than waiting
	 * for the final one.
	 */
	public void onIntermediateImageSet(String id, ImageInfo info) {
		super.onIntermediateImageSet(id, info);
		ProjectPostAdapterNew.applyImageAspectRatio(adapter, holder.tileImage, info);
	}
}
