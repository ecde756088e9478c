/*
 * Checks that the crop screen, given a saved picture path, crops on Done and returns a square
 * image file. A 400x300 blue PNG is written to the cache dir and passed as imagePath. The
 * activity's window is then measured and laid out by hand at 480x800, because views get no size
 * otherwise. Finally the returned imagePath is decoded, and its width must equal its height.
 */
package com.ms.officechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import java.io.File;
import java.io.FileOutputStream;
import static com.ms.officechat.StartTest.launch;
import static com.ms.officechat.StartTest.stopRunning;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.ms.officechat.R;

/** The image crop screen (J40): Done crops the picture it was given and hands back the new file. */
@RunWith(RobolectricTestRunner.class)
public class OCImageCropActivityTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void doneCropsThePictureAndReturnsTheFile() throws Exception {
    // launch starts the app and its service first; stopRunning in @After ends them.
    launch(); // the app and its service run; the screens that crop are opened from there
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
    Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    source.eraseColor(Color.BLUE);
    try (FileOutputStream out = new FileOutputStream(picture)) {
      source.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCImageCropActivity.class);
    intent.putExtra("imagePath", picture.getAbsolutePath());
    intent.putExtra("reqCode", 9);
    // setup runs create, start and resume, so the screen has taken the picture path before the
    // manual layout below.
    ActivityController<OCImageCropActivity> controller = Robolectric.buildActivity(OCImageCropActivity.class, intent).setup();
    OCImageCropActivity crop = controller.get();
    android.view.View screen = crop.getWindow().getDecorView(); // the host lays the screen out
    screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
    screen.layout(0, 0, 480, 800);
    // isOffFrame false means the image covers the crop frame. Without the manual layout the view
    // would have zero size.
    assertFalse("the picture is not shown", ((com.takusemba.cropme.CropLayout) crop.findViewById(R.id.CropImageView)).isOffFrame());
    crop.findViewById(R.id.btnDone).performClick();
    // Done must finish the screen during the click. The result code and intent are then read from
    // the shadow.
    assertTrue("screen still open", crop.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    Intent result = shadowOf(crop).getResultIntent();
    assertNotNull(result);
    File cropped = new File(result.getStringExtra("imagePath"));
    assertTrue(cropped.exists());
    Bitmap back = BitmapFactory.decodeFile(cropped.getAbsolutePath());
    assertEquals(back.getWidth(), back.getHeight()); // the square frame
  }
}
