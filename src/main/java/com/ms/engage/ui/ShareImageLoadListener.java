/*
 * Listens for Fresco image loads on the share screen. Both intermediate and final images are
 * passed to ShareScreen.setImageAspectRatio, so the view's shape follows each image as it arrives.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;
import android.util.Log;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

class ShareImageLoadListener extends BaseControllerListener {

    final ShareScreen screen;
    final SimpleDraweeView imageView;

    ShareImageLoadListener(ShareScreen screen, SimpleDraweeView imageView) {
        super();
        this.screen = screen;
        this.imageView = imageView;
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
        // The controller reports its image info as an Object, so it is cast to ImageInfo before it
        // is used.
        final ImageInfo imageInfo1 = (ImageInfo) imageInfo;
        Log.i("AwardDraweeUpdate", "Image is fully loaded!");
        ShareScreen.setImageAspectRatio(screen, imageView, imageInfo1);
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        final ImageInfo imageInfo1 = (ImageInfo) imageInfo;

        // The superclass is called before the aspect ratio is applied.
        super.onIntermediateImageSet(id, imageInfo1);
        ShareScreen.setImageAspectRatio(screen, imageView, imageInfo1);
    }

}
