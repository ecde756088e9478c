/*
 * Drives the camera screen as it is reached from a chat. cameraFromTheChat fakes a phone with a
 * back camera and the camera permission, opens Ann's chat through annsChat, taps the camera entry
 * and returns the intent it started for a result. Each test builds OCCameraActivity from that
 * intent. One checks that the screen comes up; one grants the microphone while the screen is
 * paused and checks that it stays open; one starts a video and feeds the recorder the
 * near-size-limit notice, then checks that recording goes on. The server started by the helper is
 * stopped in @After.
 */
package com.ms.engage.ui;

import static com.ms.engage.ui.BaseScreensTest.annsChat;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.assertUp;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import backend.stub.BackendServer;
import com.ms.officechat.R;
import com.ms.officechat.ui.ComposeScreen;
import com.ms.officechat.ui.OCCameraActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Taking a photo for a chat: the chat's camera entry opens the camera screen on its preview. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    // Null when a test failed before the helper created the server.
    if (server != null) server.stop();
  }

  /** On a phone with a back camera and the camera permission granted, Ann taps her chat's camera entry: the intent it starts. */
  private Intent cameraFromTheChat() throws Exception {
    server = standIn();
    // The camera feature and permission are set before the chat opens, so the camera entry finds a
    // device that can take photos.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    // Registers camera 0 as back-facing in Robolectric's camera shadow, so the camera screen finds
    // a back camera.
    ShadowCamera.addCameraInfo(0, back);
    ComposeScreen chat = annsChat(server);
    chat.findViewById(R.id.add_camera_layout).performClick();
    // getNextStartedActivityForResult returns null when the tap started nothing for a result, so
    // this line then fails with a NullPointerException.
    return shadowOf(chat).getNextStartedActivityForResult().intent;
  }

  @Test
  public void theChatsCameraEntryOpensTheCamera() throws Exception {
    Intent toCamera = cameraFromTheChat();
    assertEquals(OCCameraActivity.class.getName(), toCamera.getComponent().getClassName());
    OCCameraActivity camera = Robolectric.buildActivity(OCCameraActivity.class, toCamera).setup().get();
    assertUp(camera, R.id.camera_frame);
  }

  @Test
  public void aVideoStartsOnceTheMicrophoneIsAllowed() throws Exception {
    // Keeps the ActivityController, unlike the other tests, so this test can pause and resume the
    // screen itself.
    ActivityController<OCCameraActivity> screen = Robolectric.buildActivity(OCCameraActivity.class, cameraFromTheChat()).setup();
    OCCameraActivity camera = screen.get();
    camera.findViewById(R.id.text_3).performClick(); // Video
    camera.findViewById(R.id.capture_layout).performClick(); // asks for the microphone, whose dialog pauses the screen
    // The screen is paused before the result arrives, as it would be while the permission dialog
    // covers it.
    screen.pause();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // The result is delivered directly with request code 1000 and a single granted RECORD_AUDIO,
    // after the permission itself has been granted on the shadow application.
    camera.onRequestPermissionsResult(1000, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
    // Resuming after the result follows the order in which a device returns from the dialog; the
    // screen must still not be finishing after this.
    screen.resume();
    assertFalse("the camera screen closed", camera.isFinishing());
  }

  /** A video records on when the recorder notices that its file nears the size limit. */
  @Test
  public void aVideoRecordsOnPastTheSizeNotice() throws Exception {
    Intent toCamera = cameraFromTheChat();
    // The microphone is granted before the screen is built, so the capture tap starts recording
    // without asking.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    OCCameraActivity camera = Robolectric.buildActivity(OCCameraActivity.class, toCamera).setup().get();
    camera.findViewById(R.id.text_3).performClick(); // Video
    camera.findViewById(R.id.capture_layout).performClick(); // starts recording
    // mediaRecorder is a field of CameraActivity, so the screen is cast to that superclass to
    // reach the recorder it started.
    MediaRecorder recorder = ((CameraActivity) camera).mediaRecorder;
    // The notice is fed straight to the screen's onInfo with an extra of 0, as the recorder would
    // report it.
    camera.onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING, 0);
    // ShadowMediaRecorder still reporting STATE_RECORDING shows the notice did not stop the
    // recorder.
    assertEquals("the recording ended", ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
  }
}
