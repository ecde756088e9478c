package com.ms.engage.widget;

import android.content.Context;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;

/** Fresco helpers. */
public final class DraweeHelper {

    private DraweeHelper() {
    }

    /** Makes the builder show the drawable resource while the real image loads (as its low-res image). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static AbstractDraweeControllerBuilder setPlaceholder(Context context, int drawableResId, AbstractDraweeControllerBuilder builder) {
        return builder.setLowResImageRequest(ImageRequest.fromUri("res://" + context.getPackageName() + "/" + drawableResId));
    }
}
