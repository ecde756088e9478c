/*
 * Runs a full-screen camera screen that takes photos or records MP4 clips with the legacy Camera
 * and MediaRecorder APIs, collects each capture as a CustomGalleryItem in capturedList, and hands
 * that list to AttachmentPreviewActivity. Setup runs in two steps: callOnCreate binds the views,
 * and callOnStart opens the camera, picks a video size and restores the flash mode. Both run only
 * once PushService is running, either from onCreate/onStart or later from onServiceStartCompleted.
 * A tap on capture_layout goes to autofocus and pictureCallback in photo mode, or to MediaRecorder
 * setup in video mode. A second tap, or a recorder limit, ends the clip in stopVideoRecording. The
 * preview screen's result then either closes this screen or returns here with an edited list.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.OnSwipeTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends EngageBaseActivity implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

	/**
	 * The two mode values are also stored as view tags and passed in the "mode" extra; currentMode
	 * holds one of them.
	 */
	private static final int PHOTO_MODE = 1;
	public static final int VIDEO_MODE = 2;
	/**
	 * Static, so the last camera index that findBackCamera or findFrontCamera found outlives this
	 * activity instance and is what they return when no camera of the wanted facing is present.
	 */
	private static int cameraId = -1;
	/**
	 * Static, so a new instance starts in the mode the last one ended in until onCreate overrides
	 * it from the intent or saved state.
	 */
	private static int currentMode = PHOTO_MODE;
	private boolean fromCompose, fromMediaUpload, tooltipVisible, isCamera;
	AppCompatDialog recordingDialog;
	private boolean useFrontCamera = false;
	boolean isRecording = false;
	/**
	 * captureCount is restored as the size of capturedList; stopRecording compares it to 10 to
	 * stop further capture and go straight to the preview.
	 */
	private int captureCount = 0, initialOrientation;
	private String videoPath = "", mimeType = "", uri = "", convId = null;
	/**
	 * Captures of this session, passed to and returned from the preview screen as "captured_list";
	 * order depends on fromCompose, which puts new items first.
	 */
	private ArrayList capturedList = new ArrayList();
	/**
	 * Copy of the list returned with result 2012, reopened by Cancel or Back while fromAttachment
	 * is set.
	 */
	private ArrayList tempList = new ArrayList();
	private int displayOrientation = 0;
	private boolean fromAttachment = false;
	/**
	 * Size of the list last sent to the preview screen; saved and restored with the instance
	 * state.
	 */
	private int preCount = 0;
	long recordStartTime;
	private String defaultMessage = "";
	int videoWidth = 0, videoHeight = 0;
	private CameraPreview cameraPreview;
	Camera camera;
	MediaRecorder mediaRecorder;
	Chronometer recordingTime;
	LinearLayout recordingLayout;
	ImageView flashImage;
	private RelativeLayout captureLayout;
	private TextView photoModeText, videoModeText, captureModeText;
	TextView cancelText;
	private HorizontalScrollView attachmentScrollView;
	ImageView captureButton, recordingImage, switchCameraButton;
	OnSwipeTouchListener swipeTouchListener;
	/**
	 * Weak reference to this activity, used wherever a Context, listener or BaseActivity is
	 * needed; it is set in onCreate and restored in onServiceStartCompleted if cleared.
	 */
	protected WeakReference _instance;
	/**
	 * Set when a recording tap had to ask for audio permission, so that a grant resumes recording
	 * instead of rebuilding the screen.
	 */
	private boolean audioPermissionPending;
	/**
	 * 0 = auto, 1 = on, 2 = off; mirrored in flashImage's tag and saved across recreation.
	 */
	private int flashMode = 0;

	/**
	 * Builds a preview thumbnail for a captured file and appends it to Cache.attachmentDrawable,
	 * which onCreate empties. Params are the position count, the absolute path and the mime type.
	 * Video frames come from ThumbnailUtils; images are decoded straight from the file. Both are
	 * bounded by chat_image_max_width on each side. Any exception is printed and no drawable is
	 * added, and the task returns null.
	 */
	private class ThumbnailLoadTask extends AsyncTask implements Serializable
	{
		@Override
		protected Object doInBackground(Object... params) 
		{
			int count=(Integer) params[0];
			String absPath=(String) params[1];
			String mime=(String) params[2];
			try
			{
				Bitmap bitmap =null;
				Bitmap scaledBitmap;
				if(mime.startsWith("video"))
				{
					bitmap = ThumbnailUtils.createVideoThumbnail(absPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					scaledBitmap=FileUtility.createScaledBitmap(bitmap, (int)getResources().getDimension(R.dimen.chat_image_max_width), (int)getResources().getDimension(R.dimen.chat_image_max_width));
					// The full-size frame is recycled once the scaled copy exists; the image
					// branch does the same only after a null check.
					bitmap.recycle();
					BitmapDrawable bmpDrawable=new BitmapDrawable( ((CameraActivity)_instance.get()).getResources(), scaledBitmap);
					CustomDrawable custom=new CustomDrawable(count, bmpDrawable, absPath);
					Cache.attachmentDrawable.add(custom);
				}
				else
				{
					bitmap=FileUtility.decodeFile(absPath,(int) ((CameraActivity)_instance.get()).getResources().getDimension(R.dimen.chat_image_max_width), (int) ((CameraActivity)_instance.get()).getResources().getDimension(R.dimen.chat_image_max_width) );
					scaledBitmap=FileUtility.createScaledBitmap(bitmap, (int)((CameraActivity)_instance.get()).getResources().getDimension(R.dimen.chat_image_max_width), (int)((CameraActivity)_instance.get()).getResources().getDimension(R.dimen.chat_image_max_width));
					BitmapDrawable bitmapDrawable = new BitmapDrawable(((CameraActivity)_instance.get()).getResources(),scaledBitmap);    
					if(bitmap!=null)
						bitmap.recycle();
					CustomDrawable custom=new CustomDrawable(count, bitmapDrawable, absPath);
					Cache.attachmentDrawable.add(custom);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Shows the chronometer and gives a ChronometerTickListener the elapsed-realtime start stamp,
	 * so ticks can be measured from the moment recording began rather than from boot.
	 */
	static void startRecordingTimer(CameraActivity activity) {
		activity.recordingTime.setVisibility(View.VISIBLE);
		long stime = SystemClock.elapsedRealtime();
		activity.recordingTime.setOnChronometerTickListener(new ChronometerTickListener(activity, stime));
		activity.recordingTime.start();
	}

	/**
	 * Ends a recording that is to be discarded, used by onPause, onError and the discard button of
	 * the back dialog. The recorder is released in finally even when stop throws, which
	 * MediaRecorder does when stopped with no data. The output file at videoPath is then deleted,
	 * so nothing from this clip reaches capturedList.
	 */
	private void stopRecording() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				recordingTime.stop();
				// Recording locks the orientation, so it is handed back to the sensor here.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} catch (Throwable th) {
				th.printStackTrace();
			}
			finally{
				releaseMediaRecorder();
			}
		}
		isRecording = false;
		switchCameraButton.setVisibility(View.VISIBLE);
		cancelText.setVisibility(View.VISIBLE);
		recordingLayout.setVisibility(View.GONE);
		if (hasFlash((Context)_instance.get()) ) {
			flashImage.setVisibility(View.VISIBLE);
		} else {
			flashImage.setVisibility(View.GONE);
		}
		setCaptureIcon();
		// At 10 captures, switching and flash are disabled, the capture touch listener is removed
		// and the preview opens; otherwise capture controls are re-enabled.
		if(captureCount==10)
		{
			switchCameraButton.setClickable(false);
			flashImage.setClickable(false);
			captureLayout.setOnTouchListener(null);
			findViewById(R.id.lyt_capture_outside).setVisibility(View.GONE);
			openAttachmentPreview();
		}
		else
		{
			switchCameraButton.setClickable(true);
			flashImage.setClickable(true);
			findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);
		}
		File f=new File(videoPath);
		if(f.exists())
		{
			f.delete();
		}
		findViewById(R.id.transparent_view).setVisibility(View.GONE);
	}

	/**
	 * Switches cameras: when useFrontCamera is set it opens the back camera, otherwise the front
	 * one, and the find call flips useFrontCamera to match. The caller must release the old camera
	 * first, as onClick does. Nothing opens if no camera of the other facing exists.
	 */
	private void openCamera() {

		if (useFrontCamera) {
			int backCameraId = findBackCamera();
			if (backCameraId >= 0) {
				camera = Camera.open(backCameraId);
				// Utility.setCameraDisplayOrientation returns the rotation it applied; it is kept
				// in displayOrientation so the recorder later gets the same value as its
				// orientation hint.
				int orientation = Utility.setCameraDisplayOrientation((Activity)_instance.get(), backCameraId, camera);
				displayOrientation = orientation;
				cameraPreview.refreshCamera(camera, (Activity)_instance.get(), orientation);
				if (hasFlash((Context)_instance.get()) ) {
					flashImage.setVisibility(View.VISIBLE);
				} else {
					flashImage.setVisibility(View.GONE);
				}
				cameraPreview.setKeepScreenOn(true);
			}
		} else {
			int frontCameraId = findFrontCamera();
			if (frontCameraId >= 0) {
				camera = Camera.open(frontCameraId);
				int orientation = Utility.setCameraDisplayOrientation((Activity)_instance.get(), frontCameraId, camera);
				displayOrientation = orientation;
				cameraPreview.refreshCamera(camera, (Activity)_instance.get(), orientation);
				if (hasFlash((Context)_instance.get()) ) {
					flashImage.setVisibility(View.VISIBLE);
				} else {
					flashImage.setVisibility(View.GONE);
				}
				cameraPreview.setKeepScreenOn(true);
			}
		}
	}

	/**
	 * Removes the preview's surface callback before stopping the preview, and does nothing at all
	 * when cameraPreview was never created. Called from onStop so that onStart can open the camera
	 * again.
	 */
	private void releaseCamera() {
		if (cameraPreview != null) {
			cameraPreview.removeCallback();
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
				Log.d("Camera", "release");
			}
		}
	}

	/**
	 * Scans camera indexes from 0 and stops at the first back-facing one, storing it in the static
	 * cameraId and clearing useFrontCamera. For example, with cameras [front, back] it returns 1.
	 */
	private int findBackCamera() {
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				useFrontCamera = false;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Second setup step: sets the mode UI, attaches the swipe listener, and if camera permission
	 * is held, creates the preview and opens the camera chosen by useFrontCamera. It reuses an
	 * already open camera. Without permission it asks for it, and onRequestPermissionsResult
	 * repeats the setup on a grant. A failure while opening shows a toast and leaves through
	 * handleBackKey.
	 */
	private void callOnStart() 
	{
		if(!Utility.hasCamera((Context)_instance.get()))
		{
			MAToast.makeText((Context)_instance.get(), R.string.str_no_camera_device, Toast.LENGTH_LONG);
			finish();
		}

		tooltipVisible = Utility.isToolTipVisible((Context)_instance.get());
		if (currentMode == VIDEO_MODE) 
		{
			showVideoMode();
		}
		else 
		{
			showPhotoMode();
		}
		swipeTouchListener = new CameraSwipeListener(this,(Context)_instance.get());
		View vv = findViewById(R.id.touch_outside);
		vv.setOnTouchListener(swipeTouchListener);
		if (PermissionUtil.checkCameraPermission((BaseActivity) _instance.get())) 
		{
			cameraPreview = new CameraPreview((Context)_instance.get(), (SurfaceView) findViewById(R.id.camera_view));
			FrameLayout preview = (FrameLayout) findViewById(R.id.camera_frame);
			preview.addView(cameraPreview);
			cameraPreview.setKeepScreenOn(true);
			cameraPreview.addCallback();
			try
			{
				int backCameraId ;
				if (useFrontCamera) 
				{
					backCameraId=findFrontCamera();
				}
				else 
				{
					backCameraId=findBackCamera();
				}
				if(camera==null)
				{
					// The error callback is attached only when the camera is opened here, not when
					// an existing camera is reused.
					camera = Camera.open(backCameraId);
					camera.setErrorCallback(new CameraErrorCallback(this, backCameraId));
				}
				if (camera != null) {
					int orientation = Utility.setCameraDisplayOrientation((Activity)_instance.get(), backCameraId, camera);
					displayOrientation = orientation;
					cameraPreview.setCamera(camera, (Activity)_instance.get(), orientation);
					List<Camera.Size> videoSizeList = null;
					// Devices that report no separate video sizes return null here, so the preview
					// sizes are used as the candidate list instead.
					if (camera.getParameters().getSupportedVideoSizes() != null) {
						videoSizeList = camera.getParameters().getSupportedVideoSizes();
					} else {
						videoSizeList = camera.getParameters().getSupportedPreviewSizes();
					}
					// The target of 1920 by 720 is only a request; getOptimalPreviewSize picks one
					// supported size from the list, and its dimensions replace the target before
					// the recorder uses them.
					videoWidth=1920;
					videoHeight=720;
					Camera.Size size = Utility.getOptimalPreviewSize(videoSizeList, videoWidth, videoHeight);
					videoWidth = size.width;
					videoHeight = size.height;
				}
				if (hasFlash((Context)_instance.get()) ) 
				{
					flashImage.setVisibility(View.VISIBLE);
					// Reapplies the saved flashMode to both the icon and the camera, so a
					// recreated or restarted screen keeps the chosen flash setting.
					if (flashMode==0) 
					{
						flashImage.setImageResource(R.drawable.flash_auto);
						cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_AUTO);
					}
					else if (flashMode==1) 
					{
						flashImage.setImageResource(R.drawable.flash_on);
						cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_ON);
					}
					else if (flashMode==2) 
					{
						flashImage.setImageResource(R.drawable.flash_off);
						cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_OFF);
					}
					if (isRecording) 
					{
						findViewById(R.id.flash_image).setVisibility(View.GONE);
					}
				}
				else 
				{
					flashImage.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MAToast.makeText((Context)_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_SHORT);
				handleBackKey();
			}
		}
		else
		{
			PermissionUtil.askCameraStatePermission((BaseActivity) _instance.get());
		}
	}

	/**
	 * Same scan as findBackCamera for the first front-facing index; it sets useFrontCamera to true
	 * when one is found.
	 */
	private int findFrontCamera() {
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				useFrontCamera = true;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Flash counts as present only when the device reports the feature, a camera is open, the
	 * preview exists and the preview says the camera supports flash. It is false before the camera
	 * opens even on devices with flash.
	 */
	private boolean hasFlash(Context context) 
	{
		
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) || camera==null || cameraPreview ==null || !cameraPreview.hasFlash()) 
		{
			return false;
		}
		return true;
	}
	/**
	 * Runs after autofocus and takes the picture whatever the focus result was; the scale
	 * animation plays on the capture button meanwhile. pictureCallback then receives the image.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() 
	{

		@Override
		public void onAutoFocus(boolean success, Camera camera) 
		{
			try
			{
				captureButton.setImageResource(R.drawable.capture_selected);
				Animation anim = AnimationUtils.loadAnimation((Context)_instance.get(), R.anim.anim_scale);
				captureLayout.startAnimation(anim);
				captureButton.startAnimation(anim);
				camera.takePicture(shutterCallback, null, pictureCallback);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() 
	{
		@Override
		public void onShutter() {
		}

		
	};

	/**
	 * Writes the captured bytes to a new file in the photo folder and records it as an "image"
	 * item in capturedList. With fromCompose the item goes to the front; otherwise it goes to the
	 * end and the scroll view is hidden. It then restores the touch listeners that the capture tap
	 * removed and opens the preview. A failed write is only printed, and the item is still added.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() 
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			if (data != null) 
			{
				CustomGalleryItem attachments=null;
				FileOutputStream fos=null;
				// VIDEO_MODE-1 is 1, the PHOTO_MODE value, so the photo folder and photo file name
				// are used.
				File filePrivate = FileUtility.getCameraDocsFolder((Activity)_instance.get(),VIDEO_MODE-1);
				if (!filePrivate.exists()) {
					filePrivate.mkdirs();
				}
				String fileName=FileUtility.getAttachmentFileName(VIDEO_MODE-1);
				String docPath = filePrivate.getAbsolutePath() + "/" + fileName;
				int fileSize=data.length;
				
				try 
				{
					fos = new FileOutputStream(docPath);

					fos.write(data);
					fos.flush();
					fos.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				attachments=new CustomGalleryItem();
				attachments.id=(String.valueOf(System.currentTimeMillis()));
				attachments.sdcardPath = docPath;
				attachments.mimeType="image";
				attachments.updatedAt = System.currentTimeMillis();
				attachments.fileName = fileName;
				attachments.type = FileUtility.getExtentionOfFile(fileName);
				attachments.fileSize=String.valueOf(fileSize);
				uri = attachments.sdcardPath;
				mimeType = attachments.mimeType;
				
				if(fromCompose)
				{
					capturedList.add(0, attachments);
				}
				else
				{
					capturedList.add(attachments);
					attachmentScrollView.setVisibility(View.GONE);
				}
								
				captureLayout.setClickable(true);
				captureLayout.setOnTouchListener((View.OnTouchListener)_instance.get());
				captureButton.setImageResource(R.drawable.capture_selected);
				findViewById(R.id.touch_outside).setOnTouchListener(swipeTouchListener);
				switchCameraButton.setClickable(true);

				recordingLayout.setVisibility(View.GONE);
				if (hasFlash((Context)_instance.get()) ) {
					flashImage.setVisibility(View.VISIBLE);
				} else {
					flashImage.setVisibility(View.GONE);
				}
				
				switchCameraButton.setClickable(true);
				flashImage.setClickable(true);
				findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);
				openAttachmentPreview();
			}
		}
	};

	/**
	 * Sends capturedList to the preview screen with request code 1, after clearing each item's
	 * isSeleted flag and recording its size in preCount. The launching intent's upload extras are
	 * copied through when present. fromChat is true whenever a convId was given. defaultMessage is
	 * cleared after being sent, so it goes out only once per screen.
	 */
	private void openAttachmentPreview()
	{
		for (int i = 0; i < capturedList.size(); i++) {
			((CustomGalleryItem) capturedList.get(i)).isSeleted = false;
		}
		preCount = capturedList.size();
		Intent intent = attachmentPreviewIntent();
		if(this.defaultMessage != null) {
			intent.putExtra("defaultMessage", this.defaultMessage);
		}

		captureLayout.setOnClickListener((View.OnClickListener)_instance.get());		
		intent.putExtra("convId", convId);
		intent.putExtra("fromCamera", true);
		intent.putExtra("fromCompose",fromCompose);
		intent.putExtra("fromMediaUpload",fromMediaUpload);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			intent.putExtra("fromUploadFile",bundle.getBoolean("fromUploadFile", false));
			intent.putExtra("folderId",bundle.getString("folderId", ""));
			intent.putExtra("currentSelDocID",bundle.getString("currentSelDocID", ""));
			intent.putExtra("fromUploadNewVersion",bundle.getBoolean("fromUploadNewVersion", false));
		}
		intent.putExtra("fromChat", convId!=null);
		intent.putExtra("headerName", "");
		intent.putExtra("captured_list", capturedList);
		defaultMessage = null;
		startActivityForResult(intent, 1);
		defaultMessage = null;
		isActivityPerformed=true;

		UiUtility.startActivityTransition(this);
	}
	/**
	 * Reopens the preview with the list kept from the last 2012 result. Clearing fromAttachment
	 * first means the next Cancel or Back closes the screen instead of reopening it again.
	 */
	private void openTempAttachmentPreview()
	{
		fromAttachment = false;
		for (int i = 0; i < tempList.size(); i++) {
			((CustomGalleryItem) tempList.get(i)).isSeleted = false;
		}
		preCount = tempList.size();
		Intent intent = attachmentPreviewIntent();
		intent.putExtra("convId", convId);
		intent.putExtra("headerName", "");
		intent.putExtra("captured_list", tempList);
		isActivityPerformed=true;
		startActivityForResult(intent, 1);
		defaultMessage = null;
		UiUtility.startActivityTransition(this);
	}
	/**
	 * The order matters: reset and release free the recorder, and lock hands the camera back to
	 * this process after the unlock done before recording. Without it, further capture or preview
	 * calls on the camera would fail.
	 */
	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			// clear recorder configuration
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			camera.lock();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Every value other than ORIENTATION_PORTRAIT, including undefined, is treated as
		// landscape.
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			newConfig.orientation=Configuration.ORIENTATION_PORTRAIT;
		}else{
			newConfig.orientation=Configuration.ORIENTATION_LANDSCAPE;
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * When not recording, this closes the screen and releases the camera. While recording it shows
	 * a dialog whose yes and no buttons come back to onClick as signout_yes_btn_id and
	 * signout_no_btn_id.
	 */
	private void handleBackKey() 
	{
		if (!isRecording) {
			isActivityPerformed=true;
			finish();
			if (camera != null) {
				camera.release();
				camera = null;
				Log.d("Camera", "release");
			}
			UiUtility.endActivityTransitionToBottom((Activity)_instance.get());
			fromAttachment=false;
		} else {
			recordingDialog = UiUtility.getDialogBox((Activity)_instance.get(),(View.OnClickListener) _instance.get(), getString(R.string.discard), getString(R.string.stop_recording));
			recordingDialog.show();
		}
	}
	private void setCaptureIcon()
	{
		captureButton.setImageResource(R.drawable.capture);
	}
	protected Intent attachmentPreviewIntent()
	{
		return new Intent((Context)_instance.get(), AttachmentPreviewActivity.class);
	}
	
	/**
	 * Switches the UI to photo mode. The portrait check uses initialOrientation from creation, not
	 * the current orientation. In portrait the mode strip slides back to translation 0. Afterwards
	 * only text_3 stays clickable, and a tap on it calls showVideoMode.
	 */
	final void showPhotoMode() 
	{
		setCaptureIcon();
		currentMode = PHOTO_MODE;


		if (initialOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (tooltipVisible) 
			{
				findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_image)));
				findViewById(R.id.img_left).setVisibility(View.VISIBLE);
				findViewById(R.id.img_right).setVisibility(View.GONE);
			} 
			else 
			{
				findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
				findViewById(R.id.img_right).setVisibility(View.GONE);
				findViewById(R.id.img_left).setVisibility(View.GONE);
			}
			final View cameraStateLayout = findViewById(R.id.camera_state_layout);
			cameraStateLayout.animate().translationX(0).alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Pins the final position to the layout's left edge once the slide ends.
					cameraStateLayout.setTranslationX(cameraStateLayout.getLeft());
				}

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}
			}).start();
		} else {
			if (tooltipVisible) {
				findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_image)));
				findViewById(R.id.img_left).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
				findViewById(R.id.img_left).setVisibility(View.GONE);
			}
		}

		videoModeText.setTag(PHOTO_MODE);

		videoModeText.setOnClickListener(null);
		captureModeText.setOnClickListener((View.OnClickListener)_instance.get());

		captureModeText.setTextColor(ContextCompat.getColor((Context)_instance.get(), R.color.white));
		videoModeText.setTextColor(ContextCompat.getColor((Context)_instance.get(), R.color.blue_capture));
	}

	/**
	 * Switches the UI to video mode. The portrait check reads the current configuration, unlike
	 * showPhotoMode. The mode strip slides 53dp to the left, and afterwards only text_2 is
	 * clickable, which returns to photo mode.
	 */
	final void showVideoMode() 
	{
		setCaptureIcon();
		currentMode = VIDEO_MODE;
		final View cameraStateLayout = findViewById(R.id.camera_state_layout);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			if (tooltipVisible) 
			{
				findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_video)));
				findViewById(R.id.img_right).setVisibility(View.VISIBLE);
				findViewById(R.id.img_left).setVisibility(View.GONE);
			} 
			else 
			{
				findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
				findViewById(R.id.img_right).setVisibility(View.VISIBLE);
				findViewById(R.id.img_left).setVisibility(View.GONE);
			}

			cameraStateLayout
			.animate()
			.translationX(-UiUtility.dpToPx(((Context)_instance.get()), 53.0F))
			.alpha(1).setDuration(300)
			.setListener(new Animator.AnimatorListener() 
			{
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					cameraStateLayout.setTranslationX(cameraStateLayout
							.getTranslationX());
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			}).start();
		}
		else
		{
			if (tooltipVisible) 
			{
				findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_video)));
				findViewById(R.id.img_left).setVisibility(View.VISIBLE);
			}
			else 
			{
				findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
				findViewById(R.id.img_left).setVisibility(View.GONE);
			}
		}


		videoModeText.setTextColor(ContextCompat.getColor((Context)_instance.get(), R.color.white));
		captureModeText.setTextColor(ContextCompat.getColor((Context)_instance.get(), R.color.blue_capture));

		captureModeText.setTag(VIDEO_MODE);
		captureModeText.setOnClickListener(null);
		videoModeText.setOnClickListener((View.OnClickListener)_instance.get());
	}

	/**
	 * Dispatches every click of this screen by view id. This includes the capture control, mode
	 * labels, flash, switch camera, cancel, done, attachment thumbnails and the buttons of the
	 * recording dialog.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.switch_camera) 
		{
			if (!isRecording ) 
			{
				switchCameraButton.setClickable(false);
				// Switching needs a second camera; the button is disabled during the switch so
				// that repeated taps cannot open a camera twice.
				if (Camera.getNumberOfCameras() > 1) {
					try 
					{
						if (camera != null) {
							camera.release();
							camera = null;
							Log.d("Camera", "release");
						}
						openCamera();

					} catch (Exception e) {
						e.printStackTrace();
					}
					switchCameraButton.setClickable(true);
				} else {
					MAToast.makeText((Context)_instance.get(), R.string.str_one_camera_only, Toast.LENGTH_LONG);
					switchCameraButton.setClickable(true);
				}
			}
		} else if (v.getId() == R.id.tv_cancel) 
		{
			if(fromAttachment && tempList.size()>0)
			{
				openTempAttachmentPreview();
			}
			else
			{
				handleBackKey();
			}
		} else if (v.getId() == R.id.tv_done) {
			openAttachmentPreview();
		} else if (v.getId()==R.id.flash_image) {
			// The tag cycles 0 to 1 to 2 and back to 0 (auto, on, off), and flashMode follows it.
			// For example, tag 2 becomes 0 and the flash is set to auto.
			int mode=(Integer) flashImage.getTag();
			if (mode==0) {
				flashImage.setTag(1);
				flashMode=1;
				flashImage.setImageResource(R.drawable.flash_on);
				cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_ON);
			}else if (mode==1){
				flashImage.setTag(2);
				flashMode=2;
				flashImage.setImageResource(R.drawable.flash_off);
				cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_OFF);
			}else if (mode==2) {
				flashImage.setTag(0);
				flashMode=0;
				flashImage.setImageResource(R.drawable.flash_auto);
				cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_AUTO);
			}
		} else if(v.getId()==R.id.imgDelete){
			int down=(Integer) v.getTag();
			CustomGalleryItem gallery=(CustomGalleryItem) capturedList.get(down);
		} else if (v.getId()==R.id.preview_img) {
			// Opens the tapped thumbnail's file only while external storage is mounted; the view's
			// tag is its index in capturedList.
			int down=(Integer) v.getTag();
			CustomGalleryItem gallery=(CustomGalleryItem) capturedList.get(down);
			if (Environment.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED)) 
			{
				
				String fileExtension=FileUtility.getExtentionOfFile(gallery.sdcardPath);
				FileUtility.openAttachmentWithFileFormat(gallery.sdcardPath, fileExtension, (Context)_instance.get(), 0, mHandler,null);
			} else {
				MAToast.makeText((Context)_instance.get(),
						getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
			}
		} else if (v.getId() == R.id.text_2) {
			if (v.getVisibility() == View.VISIBLE) {
				showPhotoMode();
			}
		} else if (v.getId() == R.id.text_3) {
			if (v.getVisibility() == View.VISIBLE) {
				showVideoMode();
			}
		} else if (v.getId() == R.id.capture_layout) {
			// Any capture tap hides the tooltip for good via updateToolTipVisibility and detaches
			// the swipe listener so modes cannot change mid-capture.
			Utility.updateToolTipVisibility((Context)_instance.get());
			findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				findViewById(R.id.img_right).setVisibility(View.GONE);
			}
			findViewById(R.id.img_left).setVisibility(View.GONE);
			findViewById(R.id.touch_outside).setOnTouchListener(null);
			if (currentMode == PHOTO_MODE) 
			{
				videoModeText.setTag(1);
				captureModeText.setTag(2);
				isRecording = false;
				if (camera != null && autoFocusCallback!=null) 
				{
					camera.autoFocus(autoFocusCallback);
				}
			} 
			else if (currentMode == VIDEO_MODE) 
			{
				photoModeText.setTag(1);
				videoModeText.setTag(2);

				//If recording is not started, start it.
				if (!isRecording) 
				{
					isRecording = true;
					videoModeText.setOnClickListener(null);
					photoModeText.setOnClickListener(null);
					try
					{
						// Flash "on" cannot fire during video, so the torch is lit instead; a
						// missing or non-numeric tag is ignored.
						if (Integer.parseInt(flashImage.getTag().toString())==1) 
						{
							cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_TORCH);	
						}
					}catch(Exception e)
					{

					}
					boolean success;
					if(PermissionUtil.checkAudioPermission((Context)_instance.get())){
						audioPermissionPending = false;

						// Outside app type 6, a compose flow counts already selected attachments
						// plus captures. For example, 7 selected and 3 captured give 10, which
						// meets the limit, so a dialog is shown and recording does not start.
						// isRecording stays true for the dialog's listener to handle.
						if(EngageApp.getAppType() != 6 && fromCompose)
						{
							// This local shadows the captureCount field and is used only for the
							// limit check.
							int captureCount = Cache.SELECTED_ATTACHMENT_COUNT+(capturedList != null ? capturedList.size() : 0);
							if(captureCount >= 10)
							{
								AlertDialog.Builder attachmentReachedLimitDialog =new AlertDialog.Builder((Context)_instance.get(),R.style.customMaterialDialogNoTiitle);
								attachmentReachedLimitDialog.setMessage(R.string.str_max_attachment_reached);
								attachmentReachedLimitDialog.setPositiveButton(getString(R.string.ok), new MaxAttachmentDialogListener(this));
								isRecording=true;
								attachmentReachedLimitDialog.create().show();
								return;
							}
						}
						
						// MediaRecorder accepts calls only in its required order: camera and
						// sources, then output format, then encoders and sizes, then output file,
						// then prepare. The camera must be unlocked before setCamera.
						if(camera!=null)
						{
							mediaRecorder = new MediaRecorder();				
							camera.unlock();				    
							mediaRecorder.setCamera(camera);
							mediaRecorder.setOnInfoListener((MediaRecorder.OnInfoListener)_instance.get());
							mediaRecorder.setOnErrorListener((MediaRecorder.OnErrorListener)_instance.get());
							mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
							mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
							mediaRecorder.setOrientationHint(displayOrientation);
							mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
							mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
							mediaRecorder.setVideoEncodingBitRate(1500000);
							mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
							mediaRecorder.setVideoSize(videoWidth, videoHeight);
							mediaRecorder.setVideoFrameRate(30);
							// The duration cap is three times Constants.MAX_DURATION_RECORD;
							// either cap ends the clip through onInfo.
							mediaRecorder.setMaxDuration(Constants.MAX_DURATION_RECORD*3); 
							mediaRecorder.setMaxFileSize(Constants.MAX_FILE_SIZE_RECORD);
							File filePrivate = FileUtility.getCameraDocsFolder((Activity)_instance.get(),VIDEO_MODE);
							if (!filePrivate.exists()) {
								filePrivate.mkdirs();
							}
							videoPath = filePrivate.getAbsolutePath() + "/" + FileUtility.getAttachmentFileName(VIDEO_MODE);
							mediaRecorder.setOutputFile(videoPath);		

							// Prepare configured MediaRecorder
							success = true;
							try
							{
								mediaRecorder.prepare();
							}
							catch (IllegalStateException e) 
							{
								success = false;
								releaseMediaRecorder();
							} 
							catch (IOException e) 
							{
								success = false;
								releaseMediaRecorder();
							}
						}
						else
						{
							success = false;
						}

						if (!success) {
							MAToast.makeText((Context)_instance.get(), "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG);
							finish();
						}
						// Posts a CameraOrientationRunnable built from this activity and the
						// tapped view to the UI thread.
						runOnUiThread(new CameraOrientationRunnable(this,v));

					}
					else {
						// Recording resumes from onRequestPermissionsResult once audio permission
						// is granted.
						audioPermissionPending = true;

						PermissionUtil.askAudioPermission((BaseActivity)_instance.get());
					}
				}
				//If recording is started, stop it (& also set button to start)
				else if (isRecording) {
					// A second tap while recording stops the clip; the tapped view's own listener
					// is removed, and text_2 becomes the mode switch again.
					v.setOnClickListener(null);
					stopVideoRecording();
					captureModeText.setOnClickListener(null);
					videoModeText.setOnClickListener((View.OnClickListener)_instance.get());
					findViewById(R.id.touch_outside).setOnTouchListener(swipeTouchListener);
				}
			}
		} else if (v.getId() == R.id.signout_yes_btn_id) 
		{
			if (recordingDialog != null)
				recordingDialog.dismiss();
			stopRecording();
			handleBackKey();
		} else if (v.getId() == R.id.signout_no_btn_id) 
		{
			if (recordingDialog != null)
				recordingDialog.dismiss();
		}
	}

	/**
	 * Ends a recording that is to be kept. bRet is true only if stop succeeded. On success, a
	 * "video" item for videoPath is added to capturedList: at the front for compose, otherwise at
	 * the end with a thumbnail task. On failure the file is deleted. In every case the controls
	 * are restored and the preview screen opens.
	 */
	final void stopVideoRecording() 
	{
		boolean bRet = false;
		if (mediaRecorder != null) 
		{
			try 
			{
				mediaRecorder.stop();
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				recordingTime.stop();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				bRet = true;
			} catch (Exception e) {
				bRet = false;
			} finally {
				releaseMediaRecorder();
			}

			if (bRet) {
				if (videoPath!=null && videoPath.length() > 0) 
				{
					CustomGalleryItem attachments = null;
					attachments = new CustomGalleryItem();
					attachments.id=(String.valueOf(System.currentTimeMillis()));
					attachments.sdcardPath = videoPath;
					attachments.mimeType = "video";
					attachments.updatedAt = System.currentTimeMillis();
					// Takes the text after the last slash, for example "/dir/clip.mp4" gives
					// "clip.mp4".
					attachments.fileName = videoPath
							.substring(videoPath.lastIndexOf('/') + 1);
					attachments.type=FileUtility.getExtentionOfFile(attachments.fileName);
					File f=new File(videoPath);
					// The prefix is added after sdcardPath was copied, so the stored item keeps
					// the plain path.
					if(!videoPath.startsWith("file://"))
						videoPath = "file://" + videoPath;
					if(f.exists())
						attachments.fileSize=""+f.length();
					uri = attachments.sdcardPath;
					mimeType = attachments.mimeType;

					if(fromCompose)
					{
						capturedList.add(0, attachments);
					}
					else
					{
						capturedList.add(attachments);
						String sdcardPath = attachments.sdcardPath;
						String itemMimeType = attachments.mimeType;
						if(!fromCompose)
						{
							// The current size of Cache.attachmentDrawable is passed as the new
							// drawable's position.
							new ThumbnailLoadTask().execute(Cache.attachmentDrawable.size(),sdcardPath, itemMimeType);
						}
					}
				}
			} else {
				File f=new File(videoPath);
				if(f.exists())
				{
					f.delete();
				}
			}
		}
		isRecording = false;
		switchCameraButton.setVisibility(View.VISIBLE);
		switchCameraButton.setClickable(true);
		cancelText.setVisibility(View.VISIBLE);
		recordingLayout.setVisibility(View.GONE);
		if (hasFlash((Context)_instance.get()))
		{
			flashImage.setVisibility(View.VISIBLE);
		} 
		else
		{
			flashImage.setVisibility(View.GONE);
		}
		setCaptureIcon();
		findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
		openAttachmentPreview();
	}

	/**
	 * Reads the launch extras only while PushService is running; otherwise setup waits for
	 * onServiceStartCompleted. Saved instance state overrides the extras for camera facing, mode,
	 * flash and both lists, and captureCount is recomputed from the restored list. Launch without
	 * extras leaves through handleBackKey.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this._instance = new WeakReference(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Thumbnails from any earlier camera session are dropped so positions start at zero.
		Cache.attachmentDrawable.clear();

		if(PushService.isRunning)
		{
			Bundle dataBundle=getIntent().getExtras();
			if(dataBundle!=null)
			{
				convId = dataBundle.getString("convId", null);
				defaultMessage = dataBundle.getString("defaultMessage", "");
				fromCompose=dataBundle.getBoolean("fromCompose", false);
				fromMediaUpload=dataBundle.getBoolean("fromMediaUpload");
				isCamera=dataBundle.getBoolean("isCamera");
				useFrontCamera = dataBundle.getBoolean("cameraFront", false);
				if(dataBundle.containsKey("mode") && dataBundle.getInt("mode") == CameraActivity.VIDEO_MODE )
				{
					currentMode = VIDEO_MODE;
				}
				else
				{
					currentMode = PHOTO_MODE;
				}

				if (savedInstanceState != null) 
				{
					captureCount=savedInstanceState.getInt("count");
					preCount = savedInstanceState.getInt("preCount");
					uri = savedInstanceState.getString("uri");
					mimeType=savedInstanceState.getString("mimeType");
					fromAttachment = savedInstanceState.getBoolean("fromAttachment");
					useFrontCamera = savedInstanceState.getBoolean("cameraFront");
					currentMode = savedInstanceState.getInt("current_mode");
					flashMode=savedInstanceState.getInt("flash_mode");
					capturedList.clear();
					capturedList.addAll((ArrayList)savedInstanceState.getSerializable("captured_list"));
					tempList.clear();
					tempList.addAll((ArrayList)savedInstanceState.getSerializable("temp_list"));
					captureCount=capturedList.size();
				}
				callOnCreate();
			}
			else
			{
				handleBackKey();
			}
		}
	}

	/**
	 * First setup step: inflates the layout and binds views and click listeners.
	 * initialOrientation is recorded here for showPhotoMode and onSaveInstanceState. Seeding
	 * flashImage's tag with flashMode makes the flash cycle continue from the restored mode.
	 */
	protected void callOnCreate() 
	{
		initialOrientation = getResources().getConfiguration().orientation;
		setContentView(R.layout.activity_camera);

		captureButton = (ImageView) findViewById(R.id.capture_btn);
		setCaptureIcon();
		captureLayout = ((RelativeLayout) findViewById(R.id.capture_layout));
		captureLayout.setOnClickListener((View.OnClickListener)_instance.get());

		switchCameraButton = (ImageView) findViewById(R.id.switch_camera);
		final LinearLayout attachListLayout = (LinearLayout) findViewById(R.id.progress_layout);
		
		flashImage = (ImageView) findViewById(R.id.flash_image);
		flashImage.setTag(flashMode);
		flashImage.setOnClickListener((View.OnClickListener)_instance.get());
		recordingLayout = (LinearLayout) findViewById(R.id.recording_layout);
		recordingImage = (ImageView) findViewById(R.id.recording_img);
		recordingTime = (Chronometer) findViewById(R.id.recording_time);
		recordingLayout.setVisibility(View.GONE);
		attachmentScrollView=(HorizontalScrollView)findViewById(R.id.horizontal_scrollview);	

		cancelText = ((TextView)findViewById(R.id.tv_cancel));
		cancelText.setOnClickListener((View.OnClickListener)_instance.get());
		cancelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow,0,0, 0);
		cameraPreview=new CameraPreview((Context)_instance.get(),(SurfaceView) findViewById(R.id.camera_view));
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_frame);
		preview.addView(cameraPreview);
		cameraPreview.setKeepScreenOn(true);
		switchCameraButton.setOnClickListener(this);
		switchCameraButton.setClickable(true);
		flashImage.setClickable(true);
		findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);
		photoModeText = (TextView) findViewById(R.id.text_1);
		videoModeText = (TextView) findViewById(R.id.text_2);
		captureModeText = (TextView) findViewById(R.id.text_3);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(PushService.isRunning)
		{
			callOnStart();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reaching either limit keeps the clip. Any other info code is only a notice and the
	 * recording goes on.
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
				MAToast.makeText((Context)_instance.get(), getString(R.string.reached_file_size), Toast.LENGTH_LONG);
			} else {
				MAToast.makeText((Context)_instance.get(), getString(R.string.reached_time_limit), Toast.LENGTH_LONG);
			}
			stopVideoRecording();
		}
	}

	/**
	 * The two limit codes keep the clip via stopVideoRecording; any other code discards it via
	 * stopRecording.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			MAToast.makeText((Context)_instance.get(), getString(R.string.reached_file_size), Toast.LENGTH_LONG);
			stopVideoRecording();
		}else {
			stopRecording();
		}

	}

	/**
	 * RESULT_CANCELED and RESULT_OK both close this screen and pass the result on.
	 * 2012 means the user went back to capture more: the camera is restarted and the returned list
	 * replaces capturedList, with a copy kept in tempList for Cancel and Back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("CameraActivity","onActivityResult() BEGIN");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) 
		{
			isActivityPerformed=true;
			fromAttachment = false;	
			setResult(resultCode);
			finish();
		}
		else if(resultCode == 2012)
		{
			if(PushService.isRunning)
			{
				callOnStart();
			}
			if(data!=null)
			{
				// The returned list replaces the current one completely, so deletions made on the
				// preview screen carry over.
				attachmentScrollView.setVisibility(View.GONE);
				capturedList.clear();
				fromAttachment = data.getBooleanExtra("isFromAttachment", false);
				capturedList.addAll((ArrayList)data.getSerializableExtra("captured_list"));		
				tempList.clear();
				tempList.addAll(capturedList);
				captureLayout.setOnClickListener((View.OnClickListener)_instance.get());
			}
			else
			{
				// A 2012 result without data starts the session over with no captures.
				capturedList.clear();
				uri=null;
				mimeType=null;
			}
		}
		else if ( resultCode==RESULT_OK) 
		{
			fromAttachment = false;	
			isActivityPerformed=true;
			Log.d("CameraActivity","onActivityResult() data - "+data);
			setResult(resultCode, data);
			finish();
		}
		Log.d("CameraActivity","onActivityResult() END");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean permissionGranted = false, showPermissionRationale = false;
		if (requestCode == 1000) {
			for (int i = 0; i < permissions.length; i++) {

				if (permissions.length > 0) {

					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						showPermissionRationale = true;
						permissionGranted = false;
						break;
					}
					if (ContextCompat.checkSelfPermission(CameraActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {

						PermissionUtil.showPermissionDialogSetting(((BaseActivity)_instance.get()), permissions[i], true);
						// one denied permission stops the check
						permissionGranted = false;
						break;
					} else {
						permissionGranted = true;

					}
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionGranted) {
			if(audioPermissionPending){
				showVideoMode();
				onClick(findViewById(R.id.capture_layout));

			} else {
				callOnCreate();
				callOnStart();
			}

		} else if (showPermissionRationale)
		{
			isActivityPerformed=true;
			finish();
		}

	}
	/**
	 * A recording that is interrupted by leaving the screen is discarded. The camera is released
	 * in onStop, so that onStart opens it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(isRecording)
		{
			if(recordingDialog!=null)
				recordingDialog.dismiss();
			stopRecording();
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		// The weak reference may have been cleared or never set if onCreate skipped setup, so it
		// is recreated before setup uses it.
		if (_instance == null || _instance.get() == null) {
			_instance = new WeakReference(this);
		}
		callOnCreate();
		callOnStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseCamera();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back is always consumed. It reopens the kept preview list when returning from the
		// preview screen, and otherwise behaves like Cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fromAttachment && tempList.size()>0)
			{
				openTempAttachmentPreview();
			}
			else
			{
				handleBackKey();
			}
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A media upload launch that is not camera-only switches straight to video mode by
		// simulating a tap on text_3.
		if (fromMediaUpload && !isCamera) {
			onClick(findViewById(R.id.text_3));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		int orientation = getResources().getConfiguration().orientation;
		// When the orientation differs from the one at creation, both preference flags are
		// inverted before the state is saved.
		if(initialOrientation != orientation){
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context)_instance.get());
			boolean isMinimized = preferences.getBoolean("isMinimized", false);
			boolean isPasscodeScreenShown = preferences.getBoolean("isPasscodeScreenShown", false);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isMinimized", !isMinimized);
			editor.putBoolean("isPasscodeScreenShown", !isPasscodeScreenShown);
			editor.commit();
		}
		// These keys match the ones onCreate reads back, so the two lists, mode, flash and camera
		// facing survive recreation.
		outState.putInt("count", captureCount);
		outState.putInt("preCount", preCount);
		outState.putString("uri", uri);
		outState.putString("mimeType", mimeType);
		outState.putSerializable("captured_list", capturedList);
		outState.putBoolean("fromAttachment", fromAttachment);
		outState.putSerializable("temp_list", tempList);
		outState.putBoolean("cameraFront", useFrontCamera);
		outState.putInt("current_mode", currentMode);
		outState.putInt("flash_mode", flashMode);
		super.onSaveInstanceState(outState);
	}
}
