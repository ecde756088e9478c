/*
 * Base screen behaviour shared by the app's activities. Request results and local events arrive as
 * Handler messages: `what` 1 carries a request type in `arg1` with 3 for success or 4 for failure
 * in `arg2`, and `what` 2 carries a negative local code in `arg1`. A profile photo moves through
 * menu, dialog, permission, camera or gallery, crop, upload queue and `onUploadFileHandled`.
 * `imagePath`, `imageName`, `imageSize` and `capturedImageFile` carry the photo between those
 * steps. `onStart` and `onServiceStartCompleted` send the user to login when the cache holds no
 * data, and `onStart` also shows terms, privacy, alert-post, upgrade and notification-permission
 * prompts.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.util.ArrayUtils;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.AppUpgradeDownloadReceiver;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.tour.AppIntro;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.status.CustomStatusScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class EngageBaseActivity extends BaseActivity implements View.OnClickListener, IFileUploadListener {

	protected int                       notificationsItemPos;
	/**
	 * Set by `showChangeProfilePhotoDialog` and dismissed by `onClick` before any photo option
	 * acts, so the dialog never stays over the camera or gallery.
	 */
	private AppCompatDialog             photoDialog;
	/**
	 * Created in `showProfileMenu`; `ProfileMenuClickListener` dismisses it after handling an
	 * item, so the menu must be shown before that listener can run.
	 */
	private PopupWindow                 profileMenuWindow;
	/**
	 * Path of the current photo, overwritten at each step: gallery pick, camera capture, crop
	 * result, then compression. The upload reply handler reads it again to delete a temporary
	 * copy.
	 */
	private String                      imagePath;
	/**
	 * Camera output target created in `openCamera` before the capture intent starts; read back
	 * when result 205 arrives.
	 */
	private File                        capturedImageFile;
	private String                      imageName;
	/**
	 * Size in bytes as a decimal string, for example "204800". When it is null, the upload step
	 * skips the compression check.
	 */
	private String                      imageSize;
	/**
	 * These three flags are cleared when responses 138, 275 and 318 arrive in `cacheModified`.
	 */
	protected boolean                   isOlderNotificationsRequested;
	protected boolean                   isOlderChatNotificationsRequested;
	protected boolean                   isOlderDirectMsgNotificationsRequested;
	public static final int DEFAULT_FLAGS;

	static {
		DEFAULT_FLAGS = 0;
	}


	/**
	 * Copied from the `FROM_NOTIFICATION` extra in `openScreenFromPendingIntent`.
	 */
	protected boolean         fromNotification;
	protected boolean         mNaviFirstHit = true;
	/**
	 * Records which option asked for permission 12000: true for take photo, false for choose
	 * photo. `onRequestPermissionsResult` reads it to open the matching picker once access is
	 * granted.
	 */
	private boolean                     pendingCameraRequest;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int screenOrientation = getResources().getConfiguration().orientation;
	
	}

	/**
	 * The superclass handles the transaction first, and its `MResponse` is what gets returned.
	 * Only a non-empty response map leads to extra work here, keyed on the request type.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {

		Log.d("EngageBaseActivity", "cacheModified() :BEGIN ");
		// Read before the super call. A null or empty map skips every branch below.
		HashMap hashMap = transaction.mResponse.response;

		MResponse mResponse = super.cacheModified(transaction);
		SharedPreferences sharePrefrence = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		boolean isLoggedIn = sharePrefrence.getBoolean("last_logged_in", true);

		if (hashMap != null && hashMap.size() > 0) {

			int requestType = transaction.requestType;
			Log.d("EngageBaseActivity", "cacheModified() :requestType " + requestType);
			if (requestType == 10) {
				return mResponse;
			} else if (mResponse.isError || requestType == 137
					|| requestType == 346
					|| requestType == 457) {
				// nothing to handle here
			} else if (requestType == 538) {

				// `isHandled` is set before posting, so a later pass over the same response posts
				// no second message and opens no second note screen.
				if (!mResponse.isHandled) {
					// The response must hold a `data` map. The note inside may be null, and
					// `handleUI` then opens nothing.
					HashMap data = (HashMap) transaction.mResponse.response.get("data");
					NoteModel mNoteModel = (NoteModel) data.get("note");
					mResponse.isHandled = true;
					// Sent as `what` 1, `arg1` 538, `arg2` 3, which routes to the note-opening
					// case of `handleUI`.
					Message msg = mHandler.obtainMessage(1, requestType, 3, mNoteModel);
					mHandler.sendMessage(msg);
				}
			} else if (requestType == 138) {
				// Clearing the flag records that the request for older notifications has been
				// answered.
				isOlderNotificationsRequested = false;
				HashMap dataMap = (HashMap) hashMap.get("data");
				ArrayList notificationList = null;
				if (dataMap != null) {
					notificationList = (ArrayList) dataMap.get("notifications");
				}
			} else if (requestType == 275) {
				isOlderChatNotificationsRequested = false;

			} else if (requestType == 318) {
				isOlderDirectMsgNotificationsRequested = false;
				HashMap dataMap = (HashMap) hashMap.get("data");
				ArrayList chatList = null;
				if (dataMap != null) {
					chatList = (ArrayList) dataMap.get("notifications");
				}

			}
		}
		Log.d("EngageBaseActivity", "cacheModified() :END ");
		return mResponse;
	}

	/**
	 * Subtypes 5 and 12 get the superclass handling. Every other subtype only refreshes the chat
	 * unread badge through `updateChatNotifUI`.
	 */
	@Override
	public void gotIM(EngageMMessage message) {
		byte subType = message.subType;
		if (subType != 5 && subType != 12) {
			updateChatNotifUI();
		} else {
			super.gotIM(message);
		}
	}


	@Override
	public void handleUI(Message msg) {

		// Request results: `arg1` is the request type, and `arg2` is 4 for failure or 3 for
		// success. Types not listed fall through to the superclass.
		if (msg.what == 1) {
			int requestType = msg.arg1;

			switch (requestType) {
				case 137:
				case 138:
				case 346:
				case 457:
					if (msg.arg2 == 4) {
						// For these types a failure carries a plain String (or null) in `obj`, and
						// a blank string shows no toast.
						if ((String) msg.obj != null && ((String) msg.obj).trim().length() > 0) {
							MAToast.makeText(baseIntsance.get(), (String) msg.obj, Toast.LENGTH_SHORT);
						}
					} else if (msg.arg2 == 3) {
						// A reply for 138 with a null or empty list means no older page exists.
						// The toast is skipped when the current screen is `NotificationListView`.
						if (requestType == 138) {
							if (!(baseIntsance.get() instanceof NotificationListView)) {
								ArrayList<EngageNotification> list = (ArrayList<EngageNotification>) msg.obj;
								if (list == null || list.size() == 0) {
									MAToast.makeText(baseIntsance.get(), getString(R.string.no_more_notifications_available), Toast.LENGTH_SHORT);
								}
							}
						} else if (null != bottomMenuAdapter) {
							bottomMenuAdapter.notifyDataSetChanged();
						}
					}

					break;
				case 275:
					if (msg.arg2 == 4) {
						if (msg.obj != null) {
							// For 275 a failure carries a map whose "err" entry holds the text to
							// show.
							HashMap<String, Object> hashMap = (HashMap) msg.obj;

							if (hashMap != null && !hashMap.isEmpty()) {
								String err = (String) hashMap.get("err");
								if (err != null && err.trim().length() > 0) {
									MAToast.makeText(baseIntsance.get(), err, Toast.LENGTH_SHORT);
								}
							}
						}
					} else if (msg.arg2 == 3) {
						if (null != bottomMenuAdapter) {
							bottomMenuAdapter.notifyDataSetChanged();
						}
						// `initializeInstance` must come before `getInstance`. The current unread
						// conversation count is then saved so the value persists.
						ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
						ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount",
								MAConversationCache.convUnreadCount);
					}
					break;
				case 538:
					if (msg.arg2 == 3) {
						// Posted by `cacheModified` for a 538 reply. It opens the note screen in
						// edit mode under request code 1000.
						final NoteModel mNoteModel = (NoteModel) msg.obj;
						if (mNoteModel != null) {
							Intent noteIntent = new Intent(getApplicationContext(), NotesDetailsViewKt.class);
							noteIntent.putExtra("noteId", mNoteModel.getId());
							noteIntent.putExtra("EDIT_MODE", true);
							isActivityPerformed = true;
							startActivityForResult(noteIntent, 1000);
						}
					}
					break;
				default:
					super.handleUI(msg);
					break;
			}

		} else if (msg.what == 2) {
			switch (msg.arg1) {
				case -169:
					// upload the picked profile photo
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decoding with `inJustDecodeBounds` reads only the width and height, with
						// no bitmap allocated. A file that can't be decoded leaves both values at
						// -1.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, options);
						int width = options.outWidth;
						int height = options.outHeight;
						// Compression runs only when the size is known and the size check passes,
						// and `imagePath` then points at the compressed copy.
						if (imageSize != null && FileUtility.checkForProfileFileUploadSize(imageSize, width, height)) {
							imagePath = FileUtility.compressImage(baseIntsance.get(), imagePath);
						}
						String uploadUrl = FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/") + 1)
								+ "fileupload?felix_id=" + Utility.getFelixID(baseIntsance.get())
								+ "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8")
								+ "&get_response=true&upload_type=UUP";
						// The array holds, in order, the upload URL, the local file path, a fixed
						// third value and the file name. This activity goes in as the
						// `IFileUploadListener`, whose `onUploadFileHandled` handles the reply.
						String[] uploadParams = {uploadUrl, imagePath, "DEADBEEF", imageName};
						UploadTransaction uploadTransaction = new UploadTransaction(32, uploadParams, this, null);
						TransactionQManager.getInstance().addUploadProfileToQueue(uploadTransaction);
						// This flag shows a loading state in the slide menu until
						// `onUploadFileHandled` sets it back to false.
						if (slideMenuAdapter != null) {
							slideMenuAdapter.profilePhotoLoading = true;
							notifyMenuAdapter();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case -202:
					if (null != bottomMenuAdapter) {
						bottomMenuAdapter.notifyDataSetChanged();
					}

					ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
					ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount",
							MAConversationCache.convUnreadCount);
					break;
				case -133:
					if (null != bottomMenuAdapter) {
						bottomMenuAdapter.notifyDataSetChanged();
					}
					break;
				default:
					super.handleUI(msg);
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled here. The superclass always sees every result
		// afterwards.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Result of `openGallery`. Each pass of the loop overwrites the fields, so only
				// the last selected item's path, size and name survive.
				case 3:
					if (data != null && data.getSerializableExtra("updated_list") != null) {

						ArrayList<CustomGalleryItem> selectedList =
								(ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
						for (CustomGalleryItem galleryItem : selectedList) {
							imagePath = galleryItem.sdcardPath;

							imageSize = galleryItem.fileSize;
							imageName = galleryItem.fileName;
						}
						if(imagePath!=null)
						{
							// Cropping is requested with code 9, which is also passed as the
							// `reqCode` extra.
							Intent intent = getCropImageIntent();
							intent.putExtra("imagePath",imagePath);
							intent.putExtra("reqCode",9);
							startActivityForResult(intent, 9);
							isActivityPerformed = true;
						}
						else
						{
							Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
						}
					}else {
						Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
					}
					break;
				// Result of the crop screen. The path, size and name it returns replace the picked
				// ones, and a -169 message starts the upload in `handleUI`.
				case 9:
					if (data != null) {
						imagePath = data.getStringExtra("imagePath");
						imageSize = data.getStringExtra("imageSize");
						imageName = data.getStringExtra("imageName");
						if (imagePath != null) {
							Message msg = mHandler.obtainMessage(2, -169, -169, imagePath);
							mHandler.sendMessage(msg);
						} else {
							Utility.showHeaderToast(baseIntsance.get(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);

						}

					} else if (imagePath != null) {
						Message msg = mHandler.obtainMessage(2, -169, -169, imagePath);
						mHandler.sendMessage(msg);
					}
					// After either upload path, the menu drawer is toggled.
					if (mMenuDrawer != null) {
						mMenuDrawer.toggleMenu();
					}
					break;
				// Result of `openCamera`. The photo is read from `capturedImageFile`; failures
				// from `deleteLastCapturedImage` are only logged, so the crop still starts.
				case 205:
					 {

						if (capturedImageFile != null) {
							try {
								FileUtility.deleteLastCapturedImage(baseIntsance.get());
							} catch (Exception e) {
								e.printStackTrace();
							}

							imagePath = capturedImageFile.getPath();
							// The name is the text after the last slash, for example
							// ".../IMG_ab12.jpg" gives "IMG_ab12.jpg". The size is the file length
							// as a string.
							imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
							imageSize=""+capturedImageFile.length();
							if(imagePath!=null) {
								Intent cropIntent = getCropImageIntent();
								cropIntent.putExtra("imagePath",imagePath);
								cropIntent.putExtra("reqCode",9);
								startActivityForResult(cropIntent, 9);
								isActivityPerformed = true;
							}
							else
							{
								Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
							}
						}
					}
					break;

				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Photo options carry the string resource of their label as the view tag. The dialog is
	 * dismissed first, and an option acts only when its tag matches the expected label.
	 */
	@Override
	public void onClick(View v) {

		if (R.id.whats_new_action == v.getId()) {
			openNotificationCombination();
		} else if (R.id.take_photo_layout == v.getId()) {
			int resId = -1;
			if (v.getTag() != null) {
				resId = (int) v.getTag();
			}
			dismissPhotoDialog();
			if (resId == R.string.take_photo_txt) {
				// The flag is set before any permission request, so the 12000 result knows to open
				// the camera.
				pendingCameraRequest = true;
				if (PermissionUtil.checkCameraPermission(baseIntsance.get())) {
					openCamera();
				} else {
					PermissionUtil.askCameraStatePermission(baseIntsance.get(), 12000);
				}
			}
		} else if (R.id.choose_file_layout == v.getId()) {
			int resId = -1;
			if (v.getTag() != null) {
				resId = (int) v.getTag();
			}
			dismissPhotoDialog();
			if (resId == R.string.choose_photo_txt) {
				pendingCameraRequest = false;
				if (PermissionUtil.checkStoragePermission(baseIntsance.get())) {
					openGallery();
				} else {
					// Below API 33 the older storage permission is requested; from API 33 on, a
					// separate request is used. Both use code 12000.
					if (PermissionUtil.isSDKVersionLessThanAPI33()) {
						PermissionUtil.askStorageStatePermission(baseIntsance.get(), 12000);
					} else {
						PermissionUtil.askStoragePermissionAPI33(baseIntsance.get(), 12000);
					}
				}
			}
		}else if (v.getId() == R.id.option_cancel) {
			dismissPhotoDialog();
		} else if (R.id.accept_team_join == v.getId()) {
			// The join-request buttons carry their `EngageNotification` as the tag. The first
			// argument selects accept (true) or reject (false).
			RequestUtility.acceptRejectTeamJoinRequest(baseIntsance.get(), true, (EngageNotification) v.getTag());
		} else if (R.id.reject_team_join == v.getId()) {
			RequestUtility.acceptRejectTeamJoinRequest(baseIntsance.get(), false, (EngageNotification) v.getTag());
		}
	}

	/**
	 * Both the gallery path and the camera path start cropping through this method, so an override
	 * changes the crop screen for both.
	 */
	protected Intent getCropImageIntent() {
		return new Intent(baseIntsance.get(), ImageCropActivity.class);
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d("EngageBaseActivity", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();

		// Runs only for intents with extras. When the cache has no data, the push listener stops
		// and the user is sent to log in.
		if (getIntent().getExtras() != null) {
			boolean isLoggedIn;
			SharedPreferences sharePrefrence = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
			boolean min = sharePrefrence.getBoolean("isMinimized", false);
			Log.d("EngageBaseActivity", "onServiceStartCompleted() : min ---------------------------- " + min);
			Log.d("EngageBaseActivity", "onServiceStartCompleted() : Cache.dataAvailable ---------------------------- " + Cache.isDataAvailable());
			// Both values of `isMinimized` run the same steps here.
			if (min) {
				if (!Cache.isDataAvailable()) {

					boolean deviceReboot = sharePrefrence.getBoolean("deviceReboot", false);
					Log.d("EngageBaseActivity", "onServiceStartCompleted() : deviceReboot ---------------------------- " + deviceReboot);
					if (PushService.getPushService() != null) {
						PushService.getPushService().stopPushListener();
					}
					// A missing preference counts as logged in, which leads to the login screen.
					// Only an explicit false calls `login()` instead.
					isLoggedIn = sharePrefrence.getBoolean("last_logged_in", true);
					if (!isLoggedIn) {
						login();
					} else {
						// These flags clear the task so login becomes its only screen, and this
						// activity finishes.
						showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						finish();
					}
				}
			} else {
				if (!Cache.isDataAvailable()) {

					boolean deviceReboot = sharePrefrence.getBoolean("deviceReboot", false);
					Log.d("EngageBaseActivity", "onServiceStartCompleted() : deviceReboot ---------------------------- " + deviceReboot);
					if (PushService.getPushService() != null) {
						PushService.getPushService().stopPushListener();
					}
					isLoggedIn = sharePrefrence.getBoolean("last_logged_in", true);
					if (!isLoggedIn) {
						login();
					} else {
						showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						finish();
					}
				}
			}
		}
		Log.d("EngageBaseActivity", "onServiceStartCompleted() : END ");
	}

	protected void showLoginScreen(int intentFlag) {
		Intent loginIntent = new Intent(baseIntsance.get(), LoginView.class);
		// `setFlags` replaces any flags already on the intent with the given set.
		loginIntent.setFlags(intentFlag);
		startActivity(loginIntent);
	}

	private void dismissPhotoDialog() {
		if (photoDialog != null && photoDialog.isShowing()) {
			photoDialog.dismiss();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences sharePrefrence = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		// When the app is marked minimized, stopping the screen starts the push service's
		// background job.
		if (sharePrefrence.getBoolean("isMinimized", false) && PushService.getPushService() != null) {
			PushService.getPushService().startBackgroundJob();
		}
	}

	@Override
	protected void onStart() {
		Log.d("EngageBaseActivity", "onStart() : BEGIN ");
		super.onStart();
		Log.d("EngageBaseActivity", "onStart() : PushService.isRunning " + PushService.isRunning);
		// The same empty-cache check as `onServiceStartCompleted` runs here, but only while the
		// push service is running. It uses flags that bring an existing login screen forward
		// instead of clearing the task.
		if (PushService.isRunning && getIntent().getExtras() != null) {
			boolean isLoggedIn;
			SharedPreferences sharePrefrence = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
			boolean min = sharePrefrence.getBoolean("isMinimized", false);

			Log.d("EngageBaseActivity", "onStart() : min ---------------------------- " + min);
			Log.d("EngageBaseActivity", "onStart() : Cache.dataAvailable ---------------------------- " + Cache.isDataAvailable());
			if (min) {
				if (!Cache.isDataAvailable()) {
					boolean deviceReboot = sharePrefrence.getBoolean("deviceReboot", false);
					Log.d("EngageBaseActivity", "onStart() : deviceReboot ---------------------------- " + deviceReboot);
					if (PushService.getPushService() != null) {
						PushService.getPushService().stopPushListener();
					}
					isLoggedIn = sharePrefrence.getBoolean("last_logged_in", true);
					if (!isLoggedIn) {
						login();
					} else {
						showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						finish();
					}
				}
			} else {
				if (!Cache.isDataAvailable()) {
					boolean deviceReboot = sharePrefrence.getBoolean("deviceReboot", false);
					Log.d("EngageBaseActivity", "onStart() : deviceReboot ---------------------------- " + deviceReboot);
					if (PushService.getPushService() != null) {
						PushService.getPushService().stopPushListener();
					}
					isLoggedIn = sharePrefrence.getBoolean("last_logged_in", true);
					if (!isLoggedIn) {
						login();
					} else {
						// A share intent (`ACTION_SEND`) is not redirected to login on this path,
						// so the screen stays open.
						if (!Intent.ACTION_SEND.equals(getIntent().getAction())) {
							isActivityPerformed = true;
							showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							finish();
						}
					}
				}
			}
		}
		SharedPreferences sharePrefrence = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		// Versions are compared part by part as numbers: a saved "12.8" or "13.0" passes, while
		// the default "0.0" is below 12.8, so with no saved version the terms and privacy checks
		// are skipped.
		if (Utility.compareVersion(sharePrefrence.getString("mangoapps_current_version", "0.0"), "12.8")) {
			// The terms dialog needs four things: terms not yet accepted, terms text already
			// cached, a network connection, and a screen outside the password and intro screens.
			boolean TOSAccepted = sharePrefrence.getBoolean("terms_of_service_accept", false);
			String content = sharePrefrence.getString("terms_of_service_content", null);

			if (!TOSAccepted && content != null && Utility.isNetworkAvailable(baseIntsance.get()) && isTermsDialogAllowed()) {
				FragmentManager fm = getSupportFragmentManager();
				// An existing fragment with this tag is shown again instead of adding a second
				// copy. The dialog cannot be cancelled.
				Fragment prev = fm.findFragmentByTag("TOSFragment");
				if (prev != null) {
					if (!prev.isVisible()) {
						((TermAndServiceDialog) prev).show(fm, "TOSFragment");
						((TermAndServiceDialog) prev).setCancelable(false);
					}
				} else {
					TermAndServiceDialog termAndServiceDialog = new TermAndServiceDialog();
					termAndServiceDialog.show(fm, "TOSFragment");
					termAndServiceDialog.setCancelable(false);
				}
			} else {
				// Once the terms are accepted, a visible terms dialog is dismissed and the privacy
				// policy is checked. Missing preferences fall back to the `ConfigurationCache`
				// values.
				if (TOSAccepted) {
					Fragment prev = getSupportFragmentManager().findFragmentByTag("TOSFragment");
					if (prev != null && prev.isVisible()) {
						((TermAndServiceDialog) prev).dismiss();
					}

					SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
					boolean isPrivacyPolicyAccepted = sharedPreferences.getBoolean("is_privacy_policy_of_service_accept", ConfigurationCache.isPrivacyPolicyAccepted);
					String privacyPolicyTitle = sharedPreferences.getString("privacy_policy_title", ConfigurationCache.privacyPolicyTitle);

					// `isEmpty` needs the title to be non-null, from either the preference or its
					// fallback. The policy dialog reuses the terms tag, with the
					// `fromPrivacyPolicy` argument set.
					if (!isPrivacyPolicyAccepted && !privacyPolicyTitle.isEmpty() && Utility.isNetworkAvailable(baseIntsance.get()) && !(baseIntsance.get() instanceof SetPasswordScreen) && !(baseIntsance.get() instanceof ChangePasswordScreen) && !(baseIntsance.get() instanceof AppIntro)) {
						FragmentManager fm = getSupportFragmentManager();
						TermAndServiceDialog privacyPolicyFragment = new TermAndServiceDialog();
						Bundle arguments = new Bundle();
						arguments.putBoolean("fromPrivacyPolicy", true);
						privacyPolicyFragment.setArguments(arguments);
						privacyPolicyFragment.show(fm, "TOSFragment");
						privacyPolicyFragment.setCancelable(false);
					}

				}
			}
		}

		// The alert post is shown for `Cache.alertPostID` on every start, except on the password
		// and intro screens.
		if (isTermsDialogAllowed()) {
			showAlertPostDialog(Cache.alertPostID);
		}

		// Upgrade prompts run only when the package name differs from the fixed one compared here
		// and the build is not a store version.
		if (!getPackageName().equals("com.ms.engage") && !Utility.isStoreVersion(baseIntsance.get()) && isTermsDialogAllowed()) {
			SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String version = Utility.getAppVersion(baseIntsance.get());
			// These are also numeric part-by-part comparisons. The mandatory prompt appears when the server
			// forces an upgrade or its last mandatory version is above the installed one. In
			// both cases it needs the offered app_version to be above the installed one too.
			if ((ConfigurationCache.is_mandatory_upgrade || !Utility.compareVersion(version, ConfigurationCache.last_mandatory_version)) && !Utility.compareVersion(version, ConfigurationCache.app_version)) {
				// The mandatory prompt has only an upgrade button and cannot be cancelled or
				// dismissed by touching outside.
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
				builder.setTitle(R.string.upgrade_available);
				builder.setMessage(String.format(getString(R.string.upgrade_message_mandatory), getString(R.string.app_name)) + "\n\n" + ConfigurationCache.releaseNotes.replace("\\n", "\n") + "\n\n");
				builder.setPositiveButton(getString(R.string.upgrade), new EngageConfirmListener(this));

				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else if (!ConfigurationCache.app_version.isEmpty() && !Utility.compareVersion(version, ConfigurationCache.app_version)) {
				// When the "View" preference already holds the offered version, the optional
				// prompt is not shown for that version.
				if (!sharedPreferences.getString("View", "").equals(ConfigurationCache.app_version)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
					builder.setTitle(R.string.upgrade_available);
					builder.setMessage(String.format(getString(R.string.upgrade_message_optinal), getString(R.string.app_name)) + "\n\n" + ConfigurationCache.releaseNotes.replace("\\n", "\n") + "\n\n");
					builder.setPositiveButton(getString(R.string.upgrade), new ActivityDismissClickListener(this));
					builder.setNegativeButton(getString(R.string.str_not_now), new ActionClickListener(editor, 0));

					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}

		updateChatNotifUI();

		// On API 33 and above, the notification permission is checked. Below API 33, the
		// read-audio check decides instead. Either way, code 13000 is used for the request.
		if (!PermissionUtil.isSDKVersionLessThanAPI33()) {
			if (UiUtility.isActivityAlive(this)) {
				if (AppManager.isMangoChat && isTermsDialogAllowed() &&
						!PermissionUtil.checkNotificationPermission(baseIntsance.get())) {
					PermissionUtil.askNotificationPermission(baseIntsance.get(), 13000);
				}
			}
		} else {
			if (UiUtility.isActivityAlive(this)) {
				if (AppManager.isMangoChat && isTermsDialogAllowed() &&
						!PermissionUtil.checkReadAudioPermission(baseIntsance.get())) {
					PermissionUtil.askNotificationPermission(baseIntsance.get(), 13000);
				}
			}
		}
		Log.d("EngageBaseActivity", "onStart() : END");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The current instance is registered with the network change notifier on each resume.
		if (PushService.getPushService() != null) {
			if (baseIntsance != null) {
				PushService.getPushService().registerNetworkChangeNotifier(baseIntsance.get());
			}
		}
	}


	/**
	 * Routes a notification or link intent by its extras. `isPost` opens post detail. A join
	 * request opens the feed list. A `feedId` key leads to feed, event or note detail. An
	 * `unread_count` key leads to a conversation or the chat list.
	 */
	public void openScreenFromPendingIntent(Intent startingIntent) {
		if (startingIntent != null) {
			Bundle extras = startingIntent.getExtras();
			if (extras != null && extras.containsKey("isPost")) {
				Intent intent = new Intent(this, NewReaderPostDetailActivity.class);
				String relatedObjectId = extras.getString("objectId");
				intent.putExtra("id", relatedObjectId);
				intent.putExtra("post_type", "P");
				intent.putExtra("showHeaderBar", true);
				intent.putExtra("FROM_NOTIFICATION", true);
				intent.putExtra("isFromLink", true);
				isActivityPerformed = true;
				startActivity(intent);
			} else if (extras != null && extras.containsKey("FROM_NOTIFICATION")) {
				fromNotification = extras.getBoolean("FROM_NOTIFICATION");

				String notificationType=extras.getString("NOTIFICATION_TYPE");
				// The join-request route is skipped when this screen already is a
				// `BaseFeedListActivity`, and it applies only while the inbox flag is on.
				if(notificationType!=null && !(((Object) this) instanceof BaseFeedListActivity) && AppManager.isMangoInbox && notificationType.equals(Constants.NOTIFY_JOIN_REQUEST)){
					Log.d("EngageBaseActivity", "openScreenFromPendingIntent: " + notificationType);
					Intent detailsViewIntent=new Intent(baseIntsance.get(),BaseFeedListActivity.class);
					detailsViewIntent.putExtra("NOTIFICATION_TYPE",notificationType);
					isActivityPerformed=true;
					startActivity(detailsViewIntent);
				}
				else if (fromNotification) {
					// The key must be present. The non-null value then picks the target in this
					// order: `feedId`, then event, then note. If all three are null, nothing
					// starts.
					if (extras.containsKey("feedId")) {
						String from = extras.getString("from");

						Intent feedsIntent = null;

						if (extras.getString("feedId") != null) {
							feedsIntent = new Intent(this, FeedDetailsView.class);
							feedsIntent.putExtra("feedId", extras.getString("feedId"));


						} else if (extras.getString("eventIDFromNotification") != null) {

							feedsIntent = new Intent(this, RoosterReactActivity.class);
							feedsIntent.putExtra("eventID", extras.getString("eventIDFromNotification"));
							feedsIntent.putExtra("screenType", "showeventdetails");
							feedsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						} else if (extras.getString("noteIDFromNotification") != null) {
							feedsIntent = new Intent(this, NotesDetailsViewKt.class);
							feedsIntent.putExtra("noteId", extras.getString("noteIDFromNotification"));
						}
						if (feedsIntent != null) {
							feedsIntent.putExtra("FROM_NOTIFICATION", true);
							feedsIntent.putExtra("from", from);
							isActivityPerformed = true;
							startActivity(feedsIntent);
						}
					} else if (extras.containsKey("unread_count")) {
						// A direct conversation opens only when `isRedirect` is true and a
						// `conv_id` is present. Otherwise the chat list opens.
						if (extras.containsKey("isRedirect") && extras.getBoolean("isRedirect") && extras.containsKey("conv_id")) {
							String convId = extras.getString("conv_id");
							String felixId = extras.getString("colleague_felix_id");
							Intent intent = new Intent(this, MAComposeScreen.class);
							intent.putExtra("FROM_NOTIFICATION", true);
							intent.putExtra("SCROLL_TO_END", true);
							intent.putExtra("conv_id", convId);
							intent.putExtra("colleague_felix_id", felixId);
							isActivityPerformed = true;
							startActivity(intent);

						} else {
							// The Chat entry is selected in the drawer and saved as the active
							// position. The messenger filter is reset to "all" with a synchronous
							// commit before the list starts.
							int index = Utility.getAppIndexByAppName("Chat");
							MenuDrawer.setSelectedIndex(index);
							Utility.setActiveScreenPosition(baseIntsance.get(), index);
							isActivityPerformed = true;
							Intent intent = new Intent(baseIntsance.get(), MAChatListView.class);
							SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
							editor.putString("messenger_filter", getResources().getString(R.string.all));
							editor.commit();
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	private boolean isTermsDialogAllowed() {
		// Returns false on the set-password, change-password and intro screens, which keeps the
		// terms, alert, upgrade and permission prompts off them.
		return !(baseIntsance.get() instanceof SetPasswordScreen) && !(baseIntsance.get() instanceof ChangePasswordScreen) && !(baseIntsance.get() instanceof AppIntro);
	}


	public void showProfileMenu() {
		// With a custom status set and photo upload allowed (the default), the menu holds four
		// entries: edit status, clear status, show profile, change photo.
		List<Integer> options = new ArrayList<>();
		if (Engage.customStatusModel == null)
			options.add(R.string.str_status_txt);
		else {
			options.add(R.string.str_edit_status_txt);
			options.add(R.string.clear_status);
		}
		options.add(R.string.str_show_profile);
		boolean canUpdateProfilePhoto = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("can_upload_photo", true);
		if (canUpdateProfilePhoto) options.add(R.string.str_change_profile_photo);

		profileMenuWindow = UiUtility.showMoreOptionsAsPopup(ArrayUtils.toPrimitiveArray(options), baseIntsance.get()
				, new ProfileMenuClickListener(), getString(R.string.str_mark_everything_as_read) + getString(R.string.str_show_all));

		// The popup is anchored top-right. The vertical offset is 1.5 header heights after the
		// height is truncated to int, so a 56.0 dimension gives 84.
		profileMenuWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, (int) (getResources().getDimension(R.dimen.arrow_padding)), (int) (1.5 * (int) getResources().getDimension(R.dimen.headerbar_height)));

	}

	@Override
	public void onUploadFileHandled(Object hdlr, Object reqMode) {
		// The progress dialog and the photo loading flag are reset before the reply is read, so
		// failure paths do this too.
		if (progressDialog_new != null) {
			progressDialog_new.cancel();
		}
		if (slideMenuAdapter != null)
			slideMenuAdapter.profilePhotoLoading = false;
		try {
			String type = (String) reqMode;
			// Only replies tagged "hashtable" are processed. A null table or blank "extra_info"
			// posts -183 with the failure text, which this class's `handleUI` passes to the
			// superclass.
			if (type != null && type.equalsIgnoreCase("hashtable")) {

				Hashtable hashTable = (Hashtable) hdlr;

				if (hashTable == null) {
					Message msg = mHandler.obtainMessage(2, -183,
							-183, getString(R.string.img_upload_failed));
					mHandler.sendMessage(msg);
					return;
				}
				String result = (String) hashTable.get("extra_info");

				if (result != null && result.trim().length() > 0) {

					JSONObject jObject = new JSONObject(result);
					// org.json getString throws JSONException on a missing key rather than
					// returning null, so a reply without the URL key ends in the catch below,
					// which logs and reports the failure.
					if (jObject.getString(getString(R.string.profile_image_url)) == null
							|| jObject.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
						// A missing "errorMsg" key throws inside the inner try, so the default
						// failure text is kept.
						String errMsg = getString(R.string.img_upload_failed);

						try {
							if (jObject.getString("errorMsg") != null)
								errMsg = jObject.getString("errorMsg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = mHandler.obtainMessage(2, -183,
								-183, errMsg);
						mHandler.sendMessage(msg);

						return;
					}
					BitmapDrawable image = new BitmapDrawable(getResources(), Utility.getDrawableFromPath(imagePath));

					String img_url = jObject.getString(getString(R.string.profile_image_url));

					if (Engage.myUser != null) {
						// The user object gets the HD form of the returned URL, while the
						// preference stores the URL as returned.
						Engage.myUser.imageUrl = Utility.convertToHDImage(img_url);
						Engage.myUser.hasDefaultPhoto = false;
					}

					SharedPreferences sharePrefrence = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
					SharedPreferences.Editor editor = sharePrefrence.edit();
					editor.putString("my_profile_url", img_url);
					editor.commit();
					notifyMenuAdapter();

					// Feed images for the user are updated on a background-priority thread, so the
					// cache walk stays off the calling thread.
					Thread t = new Thread() {
						@Override
						public void run() {
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
							if (Engage.myUser != null) {
								FeedsCache.getInstance().updateFeedImageUrl(Engage.myUser);
							}
						}
					};

					t.start();

					Message msg = mHandler.obtainMessage(-1, 1,
							1, getString(R.string.conv_img_upload_success));
					mHandler.sendMessage(msg);

					// Only files inside the temporary folder are deleted, such as camera captures
					// or compressed copies. Files picked from elsewhere stay.
					if (imagePath.contains(getString(R.string.sdcard_temp_folder_path)))

						FileUtility.deleteFile(baseIntsance.get(), imagePath);

				} else {
					Message msg = mHandler.obtainMessage(2, -183,
							-183, getString(R.string.img_upload_failed));
					mHandler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			/* If response is not of proper json format */
			Log.d("JSONERROR", e.getMessage());
			Message msg = mHandler.obtainMessage(2, -183,
					-183, getString(R.string.img_upload_failed));
			mHandler.sendMessage(msg);
		} finally {
			// Runs on every path, including the early returns, so the menu always redraws once the
			// loading flag is cleared.
			notifyMenuAdapter();
		}
	}

	@Override
	public void OnUploadSuccess(Object responsePayload) {

	}

	@Override
	public void OnUploadFailure(String error) {

	}

	@Override
	public void OnUploadCancel() {

	}

	@Override
	public void OnUploadStarted(Object reqObj, Object taskObj) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2000 comes from `downloadUpgrade`. Each permission overwrites the flags, and a
		// permission with no rationale that is not granted opens the settings dialog and stops the
		// loop. For example, [granted, rationale] ends with `permissionDenied` false and
		// `shouldShowPermission` true, so the screen finishes.
		if (requestCode == 2000) {
			boolean permissionDenied = false;
			boolean shouldShowPermission = false;
			for (String permission : permissions) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					permissionDenied = false;
					shouldShowPermission = true;

				} else if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
					//checkSelfPermission()==0 and shouldShowRequestPermissionRationale()==false that means
					//user has allowed the permission
					permissionDenied = true;
				} else {
					PermissionUtil.showPermissionDialogSetting(baseIntsance.get(), permission, true);
					permissionDenied = false;
					break;
				}
			}
			// `permissionDenied` ends true only when the last permission checked was granted. The
			// download is then retried if storage access holds.
			if (permissionDenied) {
				if (PermissionUtil.checkStoragePermission(baseIntsance.get())) {
					downloadUpgrade();
				}
			} else if (shouldShowPermission) {
				isActivityPerformed = true;
				finish();
			}
		} else if (requestCode == 12000) {
			boolean permissionDenied = false;
			for (String permission : permissions) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					permissionDenied = false;

				} else if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
					//checkSelfPermission()==0 and shouldShowRequestPermissionRationale()==false that means
					//user has allowed the permission
					permissionDenied = true;
				} else {
					//checkSelfPermission()==-1
					//shouldShowRequestPermissionRationale()==false
					PermissionUtil.showPermissionDialogSetting(baseIntsance.get(), permission, true);
					permissionDenied = false;
					break;
				}
			}
			if (permissionDenied) {
				if (pendingCameraRequest) {
					if (PermissionUtil.checkCameraPermission(baseIntsance.get())) {
						openCamera();
					}
				} else {
					if (PermissionUtil.checkStoragePermission(baseIntsance.get())) {
						openGallery();
					}
				}
			}
		} else if (requestCode == 13000) {
			for (String permission : permissions) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					PermissionUtil.askNotificationPermission(baseIntsance.get(), 13000);
				} else {
					if (PermissionUtil.checkNotificationPermission(baseIntsance.get())) {
						Utility.checkForNotificationSettings(baseIntsance.get(), baseIntsance.get(), getIHttpTransactionListener());
					}
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void openGallery() {
		// Needs mounted external storage. The picker starts with an empty selection, the custom
		// pick action and request code 3.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			Intent galleryIntent = new Intent(baseIntsance.get(), CustomGalleryActivity.class);
			galleryIntent.putExtra("mediatType", "image");
			ArrayList<CustomGalleryItem> multipleSelectedList = new ArrayList<>();
			galleryIntent.putExtra("selected_list", multipleSelectedList);
			isActivityPerformed = true;
			galleryIntent.setAction("mangoapps.ACTION_PICK");
			startActivityForResult(galleryIntent, 3);
		} else {
			Utility.showHeaderToast(baseIntsance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
	}

	private void openCamera() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			// The file name is "IMG_" plus a random UUID plus ".jpg" in the temporary docs folder.
			// The capture intent is set to front-camera mode and started with code 205.
			capturedImageFile = new File(FileUtility.getTempDocsFolder(baseIntsance.get()), "IMG_" +  Utility.getRandomUUID() + ".jpg");
			Intent intent = Utility.getImageCaptureIntent(baseIntsance.get(), capturedImageFile);
			Utility.openIntentCamerainFrontMode(intent);

			isActivityPerformed = true;
			startActivityForResult(intent, 205);
		} else
			Utility.showHeaderToast(
					baseIntsance.get(),
					getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
	}

	/**
	 * Although static, this writes the given activity's `photoDialog`, so that activity's
	 * `onClick` can dismiss it. When images can't be shown, an alert appears instead.
	 */
	static void showChangeProfilePhotoDialog(final EngageBaseActivity baseActivity) {
		if (!Utility.canShowImage(baseIntsance.get())) {
			UiUtility.showAlertDialog(baseIntsance.get(), baseActivity.getString(R.string.str_not_logged_into_box), baseActivity.getString(R.string.str_not_configured));
		} else {
			baseActivity.photoDialog = UiUtility.showTakePhotoLibraryDialog(baseIntsance.get());
			baseActivity.photoDialog.setTitle(R.string.str_change_profile_photo);
		}
	}

	/**
	 * An inner class, so it can read and write this activity's fields and start screens. Each item
	 * view carries its label's string resource as its tag.
	 */
	private class ProfileMenuClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getId() == R.id.more_option_list) {
				int selected = (int) view.getTag();

				if (selected == R.string.str_status_txt) {
					Intent statusIntent = new Intent(baseIntsance.get(), CustomStatusScreen.class);
					isActivityPerformed = true;
					startActivity(statusIntent);
					isOverridePendingTransition=true;
					overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				} else if (selected == R.string.str_edit_status_txt) {
					Intent statusIntent = new Intent(baseIntsance.get(), CustomStatusScreen.class);
					statusIntent.putExtra("isEdit", true);
					statusIntent.putExtra("status", Engage.myCustomStatus);
					isActivityPerformed = true;
					startActivity(statusIntent);
					isOverridePendingTransition=true;
					overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				} else if (selected == R.string.clear_status) {
					// Sends the clear request, empties the saved custom status and redraws the
					// menu so the change shows at once.
					RequestUtility.clearCustomStatus(baseIntsance.get());
					SharedPreferences sharePrefrence = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
					SharedPreferences.Editor editor = sharePrefrence.edit();
					editor.putString("my_custom_status", "");
					editor.commit();
					notifyMenuAdapter();
				} else if (selected == R.string.str_show_profile) {
					Intent profileIntent = new Intent(baseIntsance.get(), SelfProfileView.class);
					profileIntent.putExtra("felixId", Engage.felixId);
					profileIntent.putExtra("currentTabNumber",1);
					baseIntsance.get().isActivityPerformed = true;
					startActivity(profileIntent);
				} else if (selected == R.string.str_change_profile_photo) {
					if (UiUtility.isActivityAlive(baseIntsance.get())) {
						// The photo dialog opens only while the current activity is still alive.
						showChangeProfilePhotoDialog(EngageBaseActivity.this);
					}
				}
				profileMenuWindow.dismiss();
			}
		}
	}

	void openNotificationCombination() {
		Intent compose = new Intent(baseIntsance.get(), NotificationCombinationScreen.class);

		isActivityPerformed = true;

		isOverridePendingTransition=true;
		startActivity(compose);
		overridePendingTransition(R.anim.slide_in_up,R.anim.stay);
	}

	void downloadUpgrade() {
		if (!ConfigurationCache.download_url.startsWith("https") && !ConfigurationCache.download_url.startsWith("https://")
				|| !ConfigurationCache.download_url.startsWith("https://play.google.com")) {
			// Without storage access, permission is requested and the method returns. A grant
			// under code 2000 calls this method again.
			if (!PermissionUtil.checkStoragePermission(this)) {
				if (PermissionUtil.isSDKVersionLessThanAPI33()) {
					ActivityCompat.requestPermissions((Activity) baseIntsance.get(),
							new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 2000);
					baseIntsance.get().isActivityPerformed = true;
				} else {
					PermissionUtil.askStoragePermissionAPI33(baseIntsance.get(), 12000);
				}
				return;
			}
			String mimeType = null;
			// A URL without the "https" prefix passes the outer test but does nothing further.
			if (ConfigurationCache.download_url.startsWith("https") || ConfigurationCache.download_url.startsWith("https://")) {
				String extension = MimeTypeMap.getFileExtensionFromUrl(ConfigurationCache.download_url);
				if (extension != null) {
					// The extension comes from the URL, so ".../app.apk" gives "apk", which
					// `MimeTypeMap` maps to the Android package type. An unknown extension yields
					// null and the URL is opened in a viewer instead.
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
				}
				if (mimeType != null) {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ConfigurationCache.download_url));
					// The cookies `CookieManager` holds for the download URL are sent with the
					// request.
					request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(ConfigurationCache.download_url));
					request.allowScanningByMediaScanner();
					request.setMimeType(mimeType);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					try {
						String downloadUrl = ConfigurationCache.download_url;
						// The name is the text after the last slash, passed to `guessFileName` in
						// a content-disposition form. Any failure here leaves the download
						// manager's default destination.
						String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
								URLUtil.guessFileName(ConfigurationCache.download_url, "attachment; filename=\"" + fileName, mimeType));
					} catch (Exception e) {
						// keep the default destination
					}
					request.setDescription(getString(R.string.str_download_via) + " " + Utility.getApplicationName(this) + "...");
					MAToast.makeText(this, R.string.str_download_started, Toast.LENGTH_LONG);
					DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					if (downloadManager != null) {
						// The id is kept in the receiver's static field and saved under the
						// "download_url" preference key.
						AppUpgradeDownloadReceiver.downloadID = downloadManager.enqueue(request);
						SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
						editor.putLong("download_url", AppUpgradeDownloadReceiver.downloadID);
						editor.commit();
					}
					// After enqueueing, all activities in this task's affinity are finished.
					finishAffinity();
				} else {
					Uri uri = Uri.parse(ConfigurationCache.download_url);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
			return;
		}
		// store link: open the store page of this app
		Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_suite_uri) + getPackageName()));
		isActivityPerformed = true;
		startActivity(storeIntent);
	}

	/**
	 * The request type is ignored. Every call posts local event -202, which refreshes the bottom
	 * menu and saves the unread count.
	 */
	public void updateNotificationList(int requestType) {
		Message msg;
		msg = mHandler.obtainMessage(2, -202, -202);
		mHandler.sendMessage(msg);

	}

	public void updateChatNotifUI() {
		// This only acts when `isServerVersion13_2` is true. The view work is posted to `mHandler`
		// and runs on that handler's thread.
		if (Utility.isServerVersion13_2(baseIntsance.get())) {
			mHandler.post(new Runnable() {

				public void run() {
					if (getSupportActionBar() != null) {
						TextView unReadChat = findViewById(R.id.updateChatCountIcon);
						if (unReadChat != null) {
							// A count of 3 shows the badge with "3". Zero or less hides it. The
							// bottom menu is refreshed in both cases.
							if (MAConversationCache.convUnreadCount > 0) {
								unReadChat.setVisibility(View.VISIBLE);
								unReadChat.setText("" + MAConversationCache.convUnreadCount);
							} else unReadChat.setVisibility(View.GONE);
						}
					}
					notifyBottomMenuAdapter();
				}
			});
		}
	}


}
