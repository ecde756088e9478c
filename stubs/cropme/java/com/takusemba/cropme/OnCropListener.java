// A small stand-in for the crop library com.takusemba.cropme (not served here), written from this
// project's calls: the callback a CropLayout hands its cropped bitmap (or the failure) to.
package com.takusemba.cropme;

import android.graphics.Bitmap;

public interface OnCropListener {

    void onSuccess(Bitmap bitmap);

    void onFailure(Exception e);
}
