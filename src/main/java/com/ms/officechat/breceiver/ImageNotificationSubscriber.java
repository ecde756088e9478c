/*
 * Receives the result of an animated image fetch and turns it into a "GIF" notification through
 * the owning ImageDownloadingService. It acts only while the app is in the background and only
 * once the fetch has finished. The preview frame becomes the notification picture when there is
 * one; otherwise a notification without a picture is created. The message, title and the bundle
 * flags "shouldVibrate" and "addAction" given at construction pass straight to the service.
 */
package com.ms.officechat.breceiver;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class ImageNotificationSubscriber extends BaseDataSubscriber {

    final ImageDownloadingService service;
    final EngageMMessage message;
    final Bundle bundle;
    final String title;

    ImageNotificationSubscriber(ImageDownloadingService service, EngageMMessage message, Bundle bundle, String title) {
        this.service = service;
        this.message = message;
        this.bundle = bundle;
        this.title = title;
    }


    @Override
    public void onFailureImpl(DataSource dataSource) {
        // The failure cause is read and discarded, so no notification is posted when the fetch
        // fails.
        dataSource.getFailureCause();
    }

    @Override
    public void onNewResultImpl(DataSource dataSource) {
        if (Utility.isAppInBG(service.context)) {
            // Intermediate results return early, so a notification is built only from the final
            // result.
            if (!dataSource.isFinished()) {
                return;
            }
            CloseableReference<CloseableAnimatedImage> imageReference = (CloseableReference<CloseableAnimatedImage>) dataSource.getResult();
            if (imageReference != null) {
                // The finally block closes the preview, the original result reference and this
                // clone, whether the notification call returns or throws.
                CloseableReference<CloseableAnimatedImage> closeableReference = imageReference.clone();
                CloseableReference<Bitmap> previewReference = null;
                try {
                    final CloseableAnimatedImage animatedImage = closeableReference.get();
                    previewReference = animatedImage.getImageResult().getPreviewBitmap();
                    Bitmap bitmap = previewReference != null ? previewReference.get() : null;
                    // With no decodable preview frame, the service is asked for the same
                    // notification without a picture.
                    if (bitmap != null)
                        service.CreateCustomNotification(message, bundle.getBoolean("shouldVibrate"), title, bundle.getBoolean("addAction"),"GIF", bitmap);
                    else {
                        service.CreateCustomNotification(message, bundle.getBoolean("shouldVibrate"), title, bundle.getBoolean("addAction"),"GIF");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseableReference.closeSafely(previewReference);
                    imageReference.close();
                    closeableReference.close();
                }
            }
        }
    }
}
