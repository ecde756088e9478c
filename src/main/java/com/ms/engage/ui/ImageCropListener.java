/*
 * Receives the crop result for ImageCropActivity. On failure it shows a short toast. On success it
 * writes the bitmap as a JPEG to the activity's temp file and finishes with the file's path, name
 * and size. Both save outcomes finish with RESULT_OK, and only the result intent differs.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.ms.engage.widget.MAToast;
import com.takusemba.cropme.OnCropListener;

import java.io.File;
import java.io.FileOutputStream;

import org.jetbrains.annotations.NotNull;

class ImageCropListener implements OnCropListener {

    final ImageCropActivity this_;

    ImageCropListener(ImageCropActivity activity) {
        this.this_ = activity;
    }

    @Override
    public void onFailure(@NotNull Exception e) {
        String crashMessage = "Failed to crop image";
        MAToast.makeText((Context) this_._instance.get(), crashMessage, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(@NotNull Bitmap bitmap) {
        Log.d("ImageCropActivity", "saveImage() Begin");
        File cropedImage = this_.createTempFile();
        // Any earlier file at the temp path is deleted before the new crop is written.
        if (cropedImage.exists()) {
            cropedImage.delete();
        }
        try {
            FileOutputStream stream = new FileOutputStream(cropedImage);
            // Quality 90 on JPEG's 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
            try {
                // The bitmap is recycled once written, so it can't be drawn or read after this
                // point.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("ImageCropActivity", "saveImage() End");
        } catch (Exception e) {
            e.printStackTrace();
            // A null file marks the save as failed for the check below.
            cropedImage = null;
        }

        if (cropedImage == null) {
            // Could not save cropped image
            this_.finishWithResult(Activity.RESULT_OK, this_.buildResultIntent());
        } else {
            Intent intent = new Intent();
            intent.putExtra("imagePath", cropedImage.getAbsolutePath());
            intent.putExtra("imageName", cropedImage.getName());
            // The size is sent as a decimal string of the byte length, so 20480 bytes becomes
            // "20480".
            intent.putExtra("imageSize", cropedImage.length() + "");
            this_.finishWithResult(Activity.RESULT_OK, intent);


        }
    }


}
