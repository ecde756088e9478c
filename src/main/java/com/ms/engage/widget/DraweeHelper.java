package com.ms.engage.widget;

import android.content.Context;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;

/** Fresco helpers. */
public final class DraweeHelper {

    private DraweeHelper() {
    }

    /** Shows the view's image (a profile picture) as a circle. */
    public static void setup(com.facebook.drawee.view.SimpleDraweeView view) {
        view.getHierarchy().setRoundingParams(com.facebook.drawee.generic.RoundingParams.asCircle());
    }

    /** Makes the builder show the drawable resource while the real image loads (as its low-res image). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static AbstractDraweeControllerBuilder setPlaceholder(Context context, int drawableResId, AbstractDraweeControllerBuilder builder) {
        return builder.setLowResImageRequest(ImageRequest.fromUri("res://" + context.getPackageName() + "/" + drawableResId));
    }
}
