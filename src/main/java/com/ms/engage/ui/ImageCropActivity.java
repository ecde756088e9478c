/*
 * Crops a picture whose path comes in the "imagePath" extra. Setup runs in onCreate when the push
 * service is already running, or else in onServiceStartCompleted. The image is decoded at reduced
 * size to fit the screen, rotated by its EXIF orientation and loaded into a CropLayout. Done crops
 * through ImageCropListener, and Cancel returns a canceled result. If decoding fails, the activity
 * finishes with RESULT_OK and an intent describing the original, uncropped file.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.takusemba.cropme.CropLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageCropActivity extends EngageBaseActivity {

    private static final String TAG = "ImageCropActivity";

    /**
     * Weak reference to this activity, set in onCreate before callOnCreate runs; it serves as the
     * click listener and the context for transitions and temp files.
     */
    protected WeakReference _instance;

    private CropLayout cropLayout;
    public final static int CANCELED_RESULT = RESULT_CANCELED;
    /**
     * Source image path from the extras; an empty or missing value cancels the activity.
     */
    private String imagePath2;

    /*
     * Decodes the selected image scaled to fit the screen
     * and rotated according to its EXIF orientation
     */
    private Bitmap decodeScaledBitmap() {
        Log.d(TAG, "compressImage() Begin");
        BitmapFactory.Options optionsModal = new BitmapFactory.Options();
        // by setting this field as true, the actual bitmap pixels are not loaded in the memory
        optionsModal.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath2, optionsModal);

        int actualHeight = optionsModal.outHeight;
        int actualWidth = optionsModal.outWidth;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float maxHeight = metrics.heightPixels;
        float maxWidth = metrics.widthPixels;
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;
        //this portion works if the original image is greater than view port size
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // The subsample factor is computed from the original bounds still held in optionsModal and
        // from the target size just derived.
        optionsModal.inSampleSize = FileUtility.calculateInSampleSize(optionsModal, actualWidth, actualHeight);
        // inJustDecodeBounds set to false to load the actual bitmap
        optionsModal.inJustDecodeBounds = false;
        // this options allow android to claim the bitmap memory if it runs low on memory
        optionsModal.inPurgeable = true;
        optionsModal.inInputShareable = true;
        optionsModal.inTempStorage = new byte[16 * 1024];

        Bitmap decodedBitmap;
        try {
            // Running out of memory here or below returns null, and the caller then finishes with
            // the uncropped file.
            decodedBitmap = BitmapFactory.decodeFile(imagePath2, optionsModal);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }

        // creating a bitmap with desired height and width value
        Bitmap scaledBitmap;
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }

        //creating configuration matrix over bitmap
        float widthRatio = actualWidth / (float) optionsModal.outWidth;
        float heightRatio = actualHeight / (float) optionsModal.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(widthRatio, heightRatio, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(decodedBitmap, middleX - decodedBitmap.getWidth() / 2, middleY - decodedBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // rotating the bitmap by its EXIF orientation
        try {
            ExifInterface mExifInterface = new ExifInterface(imagePath2);
            int mExif = mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF","Exif: " + mExif);
            Matrix mMatrix = new Matrix();
            // Orientation 6 rotates 90 degrees, 3 rotates 180 and 8 rotates 270; any other value,
            // including the default 0, uses an identity matrix.
            if (mExif == 6) {
                mMatrix.postRotate(90);
                Log.d("EXIF","Exif: " + mExif);
            }
            else if (mExif == 3) {
                mMatrix.postRotate(180);
                Log.d("EXIF","Exif: " + mExif);
            }

            else if (mExif == 8) {
                mMatrix.postRotate(270);
                Log.d("EXIF", "Exif: " + mExif);
            }
            try {
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        mMatrix, true);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
                return null;
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        Log.d(TAG, "compressImage() End");

        return scaledBitmap;
    }


    final Intent buildResultIntent() {

        // With no path there is no result data, and finishWithResult then sets the code alone.
        if (imagePath2 == null || imagePath2.isEmpty())
            return null;

        File image = new File(imagePath2);
        Intent intent = new Intent();
        intent.putExtra("imagePath", image.getAbsolutePath());
        intent.putExtra("imageName", image.getName());
        // The size is the file length in bytes as a decimal string.
        intent.putExtra("imageSize", image.length() + "");

        return intent;
    }


    final void finishWithResult(int i, Intent intent) {
        // Marks the close as deliberate, sets the result with or without data, finishes, and plays
        // the slide-to-bottom exit transition.
        isActivityPerformed = true;
        if (intent != null) {
            setResult(i, intent);
        } else {
            setResult(i);
        }
        finish();
        UiUtility.endActivityTransitionToBottom((Activity) _instance.get());
    }

    /*
     * Reads the image path from the intent and finishes the activity when it is missing,
     * otherwise loads the decoded image into the crop view
     */
    private void callOnCreate() {

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A present key holding null also yields "", which the next check treats as missing and
        // cancels.
        if (extras != null && extras.containsKey("imagePath"))
            imagePath2 = extras.getString("imagePath", "");

        if (imagePath2 == null || imagePath2.length() == 0) {
            finishWithResult(CANCELED_RESULT, null);
            return;
        }
        cropLayout = (CropLayout) findViewById(R.id.CropImageView);

        findViewById(R.id.btnCancel).setOnClickListener((View.OnClickListener) _instance.get());
        findViewById(R.id.btnDone).setOnClickListener((View.OnClickListener) _instance.get());

        // A null bitmap and any exception are treated alike: the activity finishes with RESULT_OK
        // and the original file's details.
        try {
            Bitmap bitmap = decodeScaledBitmap();
            if (bitmap != null)
                cropLayout.setBitmap(bitmap);
            else {
                finishWithResult(RESULT_OK, buildResultIntent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishWithResult(RESULT_OK, buildResultIntent());
        }


        // Crop results are delivered through ImageCropListener after the user taps Done.
        cropLayout.addOnCropListener(new ImageCropListener(this));
    }

    /*
     * Creating temp file in the temp docs folder with a generated attachment file name.
     */
    protected File createTempFile() {
        return new File(FileUtility.getTempDocsFolder((Activity) _instance.get()), FileUtility.getAttachmentFileName(1));
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone) {
            // Done is ignored while the crop frame extends outside the image.
            if (!cropLayout.isOffFrame()) {
                cropLayout.crop();
            }
        } else if (view.getId() == R.id.btnCancel) {
            finishWithResult(CANCELED_RESULT, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_crop);
        _instance = new WeakReference(this);
        // If the service is not yet running, setup waits for onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d(TAG, "onCreate() End");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        Log.d(TAG, "onServiceStartCompleted() : END ");
    }
}
