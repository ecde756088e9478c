/*
 * Static helpers for two view tasks: fading a child of a RelativeLayout to a given alpha, and
 * giving a Fresco controller builder a low-resolution image taken from an app resource.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.utils.UiUtility;

public final class ViewAnimationHelper {
    public static ViewPropertyAnimator animateAlpha(RelativeLayout relativeLayout, int component, float alpha, long duration) {
        // Finds the child by id and returns its ViewPropertyAnimator, which starts on its own, so
        // callers may still chain settings. An id not found gives null here and a
        // NullPointerException.
        return relativeLayout.findViewById(component).animate().alpha(alpha).setDuration(duration);
    }

    public static AbstractDraweeControllerBuilder setLowResResource(Context context, int component, PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder) {
        // UiUtility.resourceToUri turns the resource id into a Uri, which is wrapped in an
        // ImageRequest; the same builder is returned for chaining.
        return pipelineDraweeControllerBuilder.setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(context, component)));
    }
}
