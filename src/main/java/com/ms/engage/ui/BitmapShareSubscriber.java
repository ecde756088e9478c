/*
 * Receives a decoded bitmap from a Fresco image data source and either shares it or keeps a copy
 * of it on the ImagePageViewerActivity. When shareImage is true, the bitmap is inserted into the
 * device media store and the returned content URI is sent through a system chooser as an
 * ACTION_SEND intent. Otherwise an immutable copy is stored in the activity's loadedBitmap field.
 * A null bitmap is logged and ignored, and a failed fetch does nothing.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.ms.engage.R;

class BitmapShareSubscriber  extends BaseBitmapDataSubscriber {

    final ImagePageViewerActivity activity;
    final boolean shareImage;

    BitmapShareSubscriber(ImagePageViewerActivity imagePageViewerActivity, boolean shareImage) {
        this.activity = imagePageViewerActivity;
        this.shareImage = shareImage;
    }

    public void onNewResultImpl(@Nullable Bitmap bitmap)  {
        if (bitmap == null) {
            Log.d("ImagePageViewerActivity", "Bitmap data source returned success, but bitmap null.");
            return;
        }
        if(shareImage) {

            ImagePageViewerActivity activity = this.activity;
            String path =
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Image Description", null);
            // insertImage returns null when the media store insert fails, and in that case no
            // chooser is shown.
            if (path != null) {
                Uri uri = Uri.parse(path);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // put uri as extra
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // set your required file type
                intent.setType("image/*");
                activity.isActivityPerformed = true;
                activity.startActivity(Intent.createChooser(intent,activity.getString(R.string.str_share)));
            }
        } else {
            // Fresco's subscriber only guarantees the bitmap during this callback, so a copy is
            // kept. The copy keeps the source's config, or uses ARGB_8888 when getConfig() returns
            // null.
            this.activity.loadedBitmap = bitmap.copy(
                    bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
    }

    @Override
    public void onFailureImpl(DataSource dataSource) {
    }
}
