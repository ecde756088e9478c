/*
 * Checks and requests Android runtime permissions through static methods that accept any object.
 * Every check goes through granted, which answers true only when every listed permission is held.
 * Every request goes through ask, which does nothing when it is not given an Activity. The
 * storage, notification and audio-read choices depend on whether the device runs below API 33, so
 * a check and its matching request test the same permission set. showPermissionDialogSetting
 * covers permissions the user refused for good by sending them to the app's system settings page.
 */
package com.ms.engage.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * Runtime permission checks and requests. Callers hand in whatever reference they hold (an
 * activity, a context, or the object a weak reference gives back); anything that is not a
 * Context counts as not granted, and requests need an Activity. Requests without a code use
 * {@link #REQUEST_CODE}, which the screens' onRequestPermissionsResult handle.
 */
public class PermissionUtil {

	public static final int REQUEST_CODE = 1000;

	public static boolean isSDKVersionLessThanAPI33() {
		// TIRAMISU is API 33. The storage, notification and audio-read methods all branch on this
		// one test.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
	}

	private static String[] storagePermissions() {
		// Below API 33 this gives read and write external storage; from API 33 it gives the image
		// and video media permissions. The storage check and the storage request both call this,
		// so they always agree.
		if (isSDKVersionLessThanAPI33())
			return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
	}

	private static boolean granted(Object context, String... permissions) {
		// A null reference, or a weak-reference target that has gone, fails this test and counts
		// as not granted without calling the platform.
		if (!(context instanceof Context))
			return false;
		// Every permission must be granted: the first refusal returns false. An empty list would
		// return true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission((Context) context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	private static void ask(Object activity, int requestCode, String... permissions) {
		// Any other object, null included, drops the request silently, so no
		// onRequestPermissionsResult callback follows.
		if (activity instanceof Activity)
			ActivityCompat.requestPermissions((Activity) activity, permissions, requestCode);
	}

	// ---------------------------------------------------------------- checks

	public static boolean checkStoragePermission(Object context) {
		return granted(context, storagePermissions());
	}

	public static boolean checkCameraPermission(Object context) {
		return granted(context, Manifest.permission.CAMERA);
	}

	public static boolean checkAudioPermission(Object context) {
		return granted(context, Manifest.permission.RECORD_AUDIO);
	}

	/** Video capture needs both the camera and the microphone. */
	public static boolean checkVideoPermission(Object context) {
		return granted(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	public static boolean checkContactPermission(Object context) {
		return granted(context, Manifest.permission.READ_CONTACTS);
	}

	/** Below API 33 notifications need no runtime permission. */
	public static boolean checkNotificationPermission(Object context) {
		if (isSDKVersionLessThanAPI33())
			return context instanceof Context;
		return granted(context, Manifest.permission.POST_NOTIFICATIONS);
	}

	/** Reading shared audio files: READ_MEDIA_AUDIO from API 33, storage before. */
	public static boolean checkReadAudioPermission(Object context) {
		if (isSDKVersionLessThanAPI33())
			return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
		return granted(context, Manifest.permission.READ_MEDIA_AUDIO);
	}

	// ---------------------------------------------------------------- requests

	public static void askStorageStatePermission(Object activity) {
		askStorageStatePermission(activity, REQUEST_CODE);
	}

	public static void askStorageStatePermission(Object activity, int requestCode) {
		ask(activity, requestCode, storagePermissions());
	}

	public static void askStoragePermissionAPI33(Object activity, int requestCode) {
		// This request also asks for READ_MEDIA_AUDIO and, unlike askStorageStatePermission, does
		// no API-level check of its own.
		ask(activity, requestCode, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
				Manifest.permission.READ_MEDIA_AUDIO);
	}

	public static void askCameraStatePermission(Object activity) {
		askCameraStatePermission(activity, REQUEST_CODE);
	}

	public static void askCameraStatePermission(Object activity, int requestCode) {
		ask(activity, requestCode, Manifest.permission.CAMERA);
	}

	public static void askAudioPermission(Object activity) {
		ask(activity, REQUEST_CODE, Manifest.permission.RECORD_AUDIO);
	}

	public static void askVideoPermission(Object activity) {
		ask(activity, REQUEST_CODE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	public static void askContactPermission(Object activity) {
		ask(activity, REQUEST_CODE, Manifest.permission.READ_CONTACTS);
	}

	public static void askNotificationPermission(Object activity, int requestCode) {
		// Below API 33 nothing is requested, so the caller gets no result callback for this
		// request code.
		if (!isSDKVersionLessThanAPI33())
			ask(activity, requestCode, Manifest.permission.POST_NOTIFICATIONS);
	}

	/**
	 * For a permission refused for good: a dialog that sends the user to the app's system
	 * settings. With finishOnCancel, cancelling also closes the activity.
	 */
	public static void showPermissionDialogSetting(Object activity, String permission, final boolean finishOnCancel) {
		if (!(activity instanceof Activity))
			return;
		final Activity host = (Activity) activity;
		// No dialog is built for an activity that is already finishing.
		if (host.isFinishing())
			return;
		// The display name is the text after the last dot, with underscores turned to spaces and
		// lower-cased: "android.permission.RECORD_AUDIO" gives "record audio". A string without a
		// dot is used as it is.
		String name = permission != null && permission.lastIndexOf('.') >= 0
				? permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' ').toLowerCase()
				: "" + permission;
		new AlertDialog.Builder(host)
				.setTitle(R.string.permission_dialog_title)
				.setMessage(host.getString(R.string.permission_dialog_message, name))
				.setCancelable(false)
				.setPositiveButton(R.string.permission_dialog_settings, (dialog, which) -> {
					// This opens the app's own details page in system settings, addressed by a
					// "package:" URI.
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", host.getPackageName(), null));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					host.startActivity(intent);
				})
				.setNegativeButton(R.string.permission_dialog_cancel, (dialog, which) -> {
					dialog.dismiss();
					// When finishOnCancel is false, cancelling only closes the dialog and the
					// screen stays.
					if (finishOnCancel)
						host.finish();
				})
				.show();
	}
}
