/*
 * Receives decoded bitmaps for an image pager: with useHeader it passes the bitmap to
 * ImagePagerAdapter.shareImage, otherwise it stores a copy as the adapter's loadedBitmap. Failures
 * are ignored and a null bitmap is only logged.
 */
package com.ms.engage.ui;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

class PagerBitmapSubscriber extends BaseBitmapDataSubscriber {
    final ImagePagerAdapter adapter;
    final boolean useHeader;

    PagerBitmapSubscriber(ImagePagerAdapter imagePagerAdapter, boolean useHeader) {
        this.adapter = imagePagerAdapter;
        this.useHeader = useHeader;
    }

    @Override
    public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
    }

    @Override
    public void onNewResultImpl(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            Log.d("ImagePagerAdapter", "Bitmap data source returned success, but bitmap null.");
        } else if (this.useHeader) {
            ImagePagerAdapter.shareImage(this.adapter, bitmap);
        } else {
            // Copies because the pipeline may release the delivered bitmap after this callback
            // returns; a missing config falls back to ARGB_8888, and the copy is immutable.
            this.adapter.loadedBitmap = bitmap.copy(
                    bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
    }
}
