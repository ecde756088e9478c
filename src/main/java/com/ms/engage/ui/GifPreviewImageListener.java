/*
 * Fresco listener that hides the GIF preview's progress indicator once the final image is set in
 * the fragment's root view. Intermediate images and failures use BaseControllerListener's empty
 * handling, so the indicator stays visible for them.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.R;

class GifPreviewImageListener extends BaseControllerListener {
    final GifPreviewFragment fragment;

    GifPreviewImageListener(GifPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        ImageInfo info = (ImageInfo)imageInfo;
        fragment.rootView.findViewById(R.id.gif__preview_progress).setVisibility(View.GONE);
    }
}
