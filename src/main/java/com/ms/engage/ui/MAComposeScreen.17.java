package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Main Compose screen
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
@SuppressWarnings("unchecked")
public class MAComposeScreen extends ProjectBaseActivity implements
		ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,
		IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
		IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener,
		IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener,
		ChatCustomEditText.OnRichContentInsertedListener,OnComposeActionTouch{

	private Intent activityIntent;
	private Camera camera;
	protected String convId;

	private Dialog attachmentDialog;
	private File photoFile, capturedFile, recordingFile;
	private ChatCustomEditText messageEditText;
	private LinearLayout newMessageLayout;
	ImageView specialMenuIcon;
	private  SpecialMessageAdapter specialMessageAdapter;
	View attachmentSheetView;

	protected String colleagueFelixID;
	protected MessageListRecyclerView adapter;
	protected boolean isDelete;
	EmptyRecyclerView messageRecyclerView;
	private boolean isClosing;
	/**
	 * index and top hold the first visible position and its pixel offset, for restoring the scroll
	 * position.
	 */
	protected int index;
	protected int top;

	private TypingIndicatorHandler typingIndicatorHandler;
	protected LinearLayoutManager linearLayoutManager;

	public MConversation conv;

	private String attachmentTitle;
	/**
	 * Every cast of _instance.get() in onClick, to Activity, Context, View.OnClickListener,
	 * IPushNotifier or ICacheModifiedListener, expects the referent to be this screen.
	 */
	protected WeakReference _instance;
	private Drawable attachmentDrawable;

	public boolean isErrorInApiCalling;

	boolean isRecordingActive;
	boolean isSpecialMessageSelected;

	private EngageMMessage pendingMessage;
	private boolean isBackPressed;
	/**
	 * Holds the media kind from the last pick; -1 means none.
	 */
	private int lastRequestCode;
	private int lastScrollPosition;
	private Runnable pendingRunnable;
	Handler uiHandler;
	private String lastDraftText;
	private BottomSheetBehavior bottomSheetBehavior;
	private BottomSheetBehavior specialMenuSheetBehavior;
	private ArrayList selectedAttachments;
	private ActionMode.Callback actionModeCallback;
	protected boolean isFromInfo;

	/**
	 * Dispatches clicks by view id. Ids not handled here fall through to the superclass.
	 */
	@Override
	public void onClick(View v) {
		Log.d("MAComposeScreen", "onClick() BEGIN");
		int id = v.getId();
		if (id == R.id.left_ack_visibility_layout
				|| id == R.id.left_audio_ack_visibility_layout
				|| id == R.id.left_file_ack_visibility_layout
				|| id == R.id.left_image_ack_visibility_layout
				|| id == R.id.left_video_ack_visibility_layout
				|| id == R.id.right_ack_visibility_layout
				|| id == R.id.right_audio_ack_visibility_layout
				|| id == R.id.right_file_ack_visibility_layout
				|| id == R.id.right_image_ack_visibility_layout
				|| id == R.id.right_video_ack_visibility_layout) {
			// Ack reports are not opened while messages are being selected for deletion.
			if(!isDelete){
			index = linearLayoutManager.findFirstVisibleItemPosition();
			showAckReport((String)v.getTag());
			}
		} else if (id == R.id.old_chat_message_id || id == R.id.old_chat_message_list_layout_id) {
			if(id==R.id.old_chat_message_id){
				// The error flag is cleared before reloading so a previous failed load does not
				// block this one.
				isErrorInApiCalling = false;
				// The scroll is posted to the list so it runs after the pending layout pass, not
				// against stale children.
				messageRecyclerView.post(new DelayedScrollRunnable(this, 1));

				new ChatDataLoadTask().execute();
				updateChatHeaderLoader();
			} else {
				updateChatHeaderLoader();
				// The first child's top offset is saved before reloading so the position can be
				// restored afterwards. An empty list yields 0.
				View view = messageRecyclerView.getChildAt(0);
				top = (view == null) ? 0 : view.getTop();
				new ChatDataLoadTask().execute();
				if (null != adapter) {

					messageRecyclerView.post(new ScrollToTopRunnable(this, 1));

				}
			}
		} else if (id == R.id.important_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				Intent intent = getImportantIntent();
				intent.putExtra("convId", convId);
				isActivityPerformed = true;
				startActivityForResult(intent, 1024);
		} else if (id == R.id.info_btn || id == R.id.drawer_btn || id == R.id.conv_name_text) {
			if (!isDelete) {
				// For app type 6 the drawer toggles for every conversation kind, and conv is not
				// consulted.
				if (EngageApp.getAppType() == 6) {
					toggleRightDrawer();
				} else {
					if (null != conv) {
						if (conv.isGroup) {
							if(Utility.isAdhocGroup(conv)){
								if (conv.members == null || conv.members.size() == 0)
									RequestUtility.sendOCGetTeamMembersRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), conv, getIHttpTransactionListener());
								toggleRightDrawer();
							}else if(isFromInfo){
									toggleDrawerLayoutNew();
							} else
							    openConversationDetails();
						}else if(isFromInfo){
							isActivityPerformed = true;
							finish();
						} else{
							openConversationDetails();
						}
					}

				}
			}
		} else if (id == R.id.mute_img) {
			// The unmute dialog reuses attachmentDialog. Its yes and no buttons route back into
			// this method under the signout button ids.
			if(null != conv && conv.isMute){
				attachmentDialog = UiUtility.getDialogBox((Activity)_instance.get(),(View.OnClickListener)_instance.get(),R.string.str_unmute,R.string.str_unmute_notif_title);

				((Button) attachmentDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.str_unmute);
				((Button) attachmentDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
				attachmentDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener((View.OnClickListener)_instance.get());
				attachmentDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener((View.OnClickListener)_instance.get());
				attachmentDialog.show();
			}
		} else if (id == R.id.header_back_btn) {
			// Header back
			isBackPressed = true;
			clearAutoDestructMessages();
			// In delete mode, back only leaves delete mode, stops and releases audio, and clears
			// the marked messages. The screen stays open.
			if (isDelete) {
				isDelete = false;
				if(adapter!=null) {
					adapter.setIsDeleted(false);
					adapter.stopAudioPlay(false);
					adapter.releasePlayer();
					adapter.clearToBeDeleteMessage();
					exitDeleteMode();
				}
				updateFooterBar();
				updateChatHeaderButtons();
			} else {
				Log.d("MAComposeScreen", "uploadmsg is added to convers so don't cancel the upload!!!");
				// isActivityPerformed is false only when this is the task root.
				isActivityPerformed = !isTaskRoot();
				Utility.hideKeyboard((Activity) _instance.get());
				finishWithResult(RESULT_OK);
			}
		} else if (id == R.id.send_btn_lyt) {
			if (PushService.getPushService() != null) {
				// The push notifier is re-registered before any send so push callbacks reach this
				// screen.
				PushService.getPushService().registerPushNotifier((IPushNotifier)_instance.get());
			}
			closeAttachmentSheet();
			closeOptionsSheet();
			if (null != v.getTag()) {
				String tag = (String) v.getTag();

				if (null != tag) {
					if (tag.equals("camera")) {
						Intent intent = getCameraIntent();
						isActivityPerformed = true;
						intent.putExtra("convId", convId);
						startActivityForResult(intent, 2);
						UiUtility.startActivityTransitionFromBottom((Activity)_instance.get());

						lastRequestCode = 1000;
					} else if (tag.equals("send")) {
						// Without a conversation id there is nothing to send into. While closing,
						// the new-conversation path runs with empty text. Otherwise a new
						// conversation is requested for colleagueFelixID, with this screen as the
						// cache listener.
						if ((null == convId ) || (convId.length() == 0)) {
							if (isClosing) {
								Utility.hideKeyboard((Activity)_instance.get());
								handleNewConversation2("");
							}
							else {
								RequestUtility.startNewConversation(colleagueFelixID, getApplicationContext(),
										((ICacheModifiedListener) _instance.get()));
							}
						} else {
							if (adapter != null){
								if(adapter.getItemCount() > 0){
									// The delayed scroll runs only for a non-empty list whose last
									// recorded scroll position is 0 or -1. It is posted 100 ms
									// later so the send can update the list first.
									if(lastScrollPosition == 0 || lastScrollPosition == -1){
										new Handler().postDelayed(new DelayedSendRunnable(this, 2),100);
									}
								}
							}
							// Text is trimmed and whitespace-only input is never sent. For
							// settings 1, 3 and 5, when the matching Utility check returns true,
							// the settings dialog is shown in place of sending.
							if (messageEditText.getText().toString().trim().length() != 0) {
								if(Cache.messageSettings == 1 && Utility.isNeverShowImportantDialog(((Context)_instance.get()))){
									showMessageSettingDialog();
								}else if(Cache.messageSettings == 3 && Utility.isNeverShowSelfDestructDialog(((Context)_instance.get()))){
									showMessageSettingDialog();
								}else if(Cache.messageSettings == 5 && Utility.isNeverShowReadReceiptDialog(((Context)_instance.get()))){
									showMessageSettingDialog();
								}else {
									sendChatMessage2(messageEditText.getText().toString().trim(), false);
								}
							}
						}
						if (null != conv && !conv.isGroup)
							typingIndicatorHandler.resetTypingTextAttributes();
					}

				}
			}
		} else if (id == R.id.img_ack) {
			showSpecialMessagePreview();
		} else if (id == R.id.gallery_view_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				closeAttachmentSheet();
				closeOptionsSheet();
				// Cache.messageSettings is shared state. Gallery and camera reset setting 1 to 0
				// and hide its icon before launching.
				if(Cache.messageSettings == 1){
					findViewById(R.id.img_ack).setVisibility(View.GONE);
					Cache.messageSettings = 0;
				}
				if (canUploadToProject()) {
					activityIntent = getGalleryIntent();
					activityIntent.putExtra("convId", convId);
					activityIntent.putExtra("mediatType", "gallery");
					activityIntent.putExtra("fromChat", true);
					activityIntent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
					activityIntent.putExtra("selected_list", new ArrayList<String>());
					isActivityPerformed = true;
					startActivityForResult(activityIntent, 0);
					UiUtility.startActivityTransitionFromBottom((Activity)_instance.get());
					lastRequestCode = 1007;
				}
		} else if (id == R.id.add_camera_layout) {
			if(Cache.messageSettings == 1){
				findViewById(R.id.img_ack).setVisibility(View.GONE);
				Cache.messageSettings = 0;
			}
			index = linearLayoutManager.findFirstVisibleItemPosition();
			closeAttachmentSheet();
			closeOptionsSheet();

			// Release the camera if it is still held
			if (camera != null)
				releaseCamera();

			if (canUploadToProject()) {
					Intent intent = getCameraIntent();
					intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
					intent.putExtra("fromChat", true);
					intent.putExtra("convId", convId);
					isActivityPerformed = true;
					startActivityForResult(intent, 2);
					UiUtility.startActivityTransitionFromBottom((Activity) _instance.get());
				lastRequestCode = 1000;
			}
		} else if (id == R.id.add_talk_layout) {
			Utility.hideKeyboard((Activity)_instance.get());
			index = linearLayoutManager.findFirstVisibleItemPosition();
			if(adapter!=null)
				adapter.notifyListItemChangedForPlayer();

			updateMessageSettingsLabel();
			closeAttachmentSheet();
			closeOptionsSheet();

			CardView mSelectedMainLayout = (CardView) findViewById(R.id.card_view);
			// Cards get a 20 px corner radius on API 21 and later, and none below.
			if (android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT){
				mSelectedMainLayout.setRadius(20);
			}else {
				mSelectedMainLayout.setRadius(0);
			}

			View dividerView = findViewById(R.id.divider_view);
			dividerView.setVisibility(View.GONE);

			View recordView = findViewById(R.id.start_audio_recording);
			recordView.setTag("audio");

			recordView = findViewById(R.id.start_video_recording);
			recordView.setTag("video");
			setTalkSelected(true);

			findViewById(R.id.start_audio_recording).setOnLongClickListener(new RecordingLongClickListener());
			findViewById(R.id.start_video_recording).setOnLongClickListener(new RecordingLongClickListener());

			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			attachmentSheetView.findViewById(R.id.add_talk_layout).setBackgroundResource(R.drawable.talk_anchor_layout);
			attachmentSheetView.findViewById(R.id.talk_divider_view).setVisibility(View.VISIBLE);
			// Measuring with UNSPECIFIED must come before getMeasuredHeight below. Otherwise the
			// talk layout's bottom margin would use a stale or zero height and sit under the
			// sheet.
			attachmentSheetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			findViewById(R.id.edit_layout).setVisibility(View.INVISIBLE);

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.talk_layout);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rl.getLayoutParams();
			// This pushes the talk layout up by exactly the sheet's measured height, so it sits
			// directly above the expanded sheet.
			p.bottomMargin = attachmentSheetView.getMeasuredHeight();
			rl.setLayoutParams(p);
		} else if (id == R.id.add_special_message) {
			Utility.hideKeyboard((Activity)_instance.get());
			closeAttachmentSheet();
			// The same button toggles the menu: an open sheet is closed, and a hidden one is
			// rebuilt and expanded.
			if (specialMenuSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
				closeSpecialMenuSheet();
			} else {
				ArrayList<String> menuItems = new ArrayList<>();
				boolean canSendImportant;
				// Important messages are offered only when the feature flag is on and a
				// conversation exists. A one-to-one chat always allows them. In a group,
				// ONLY_ADMIN in imPermission requires an admin. ONLY_ADMIN_GROUP_CREATOR or
				// ANY_USER defers to importantMsgPermission. Any other imPermission value allows
				// them.
				if (Engage.canSendImportantMessage && conv != null) {
					if (conv.isGroup) {
						boolean isCreator = conv.creatorID != null && conv.creatorID.equals(Engage.felixId);
						if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)) {
							canSendImportant = Engage.isAdmin;
						} else if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
								|| conv.imPermission.equalsIgnoreCase(Constants.ANY_USER)) {
							// The creator check also admits team admins. For example, a non-admin
							// creator passes under ONLY_ADMIN_GROUP_CREATOR but not under
							// ONLY_ADMIN.
							if ((conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && Engage.isAdmin)
									|| (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
									&& (Engage.isAdmin || isCreator || conv.isTeamAdmin))) {
								canSendImportant = true;
							} else {
								canSendImportant = conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER);
							}
						} else {
							canSendImportant = true;
						}
					} else {
						canSendImportant = true;
					}
				} else {
					canSendImportant = false;
				}
				if (canSendImportant)
					menuItems.add("important");
				// Read receipt is always offered, whatever the permission outcome. The special
				// item depends only on canSendSpecialEffectMessage.
				menuItems.add("read_recipt");
				if (canSendSpecialEffectMessage())
					menuItems.add("special");

				RecyclerView specialMessageList = (RecyclerView) findViewById(R.id.special_message_rv);
				specialMessageAdapter = new SpecialMessageAdapter(menuItems, this);
				specialMessageList.setAdapter(specialMessageAdapter);
				specialMessageList.setLayoutManager(new LinearLayoutManager((Context)_instance.get()));

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(UiUtility.dpToPx((Context)_instance.get(), 8),
						UiUtility.dpToPx((Context)_instance.get(), 16),
						UiUtility.dpToPx((Context)_instance.get(), 8),
						findViewById(R.id.wrapper).getHeight() - 2);
				specialMessageList.setLayoutParams(params);

				if (isSpecialMessageSelected) {
					specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment_selected);
				} else {
					specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
				}
				ImageViewCompat.setImageTintList(specialMenuIcon,
						ColorStateList.valueOf(ContextCompat.getColor((Context)_instance.get(), R.color.theme_color)));
				attachmentSheetView.findViewById(R.id.title_special_menu).setSelected(true);
				specialMenuSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		} else if (id == R.id.add_giphy_layout) {
			index = linearLayoutManager.findFirstVisibleItemPosition();
			closeAttachmentSheet();
			// Giphy and file picking hide the settings icon in every case, but reset only setting
			// 1.
			findViewById(R.id.img_ack).setVisibility(View.GONE);
			if(Cache.messageSettings == 1){
				Cache.messageSettings = 0;
			}
			Intent intent = getGifImageIntent();
			intent.putExtra("convId", convId);
			intent.putExtra("isChat", true);
			intent.putExtra("fromChat", true);
			intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
			isActivityPerformed = true;
			startActivityForResult(intent, 10);
		} else if (id == R.id.add_file_layout) {
			index = linearLayoutManager.findFirstVisibleItemPosition();
			closeAttachmentSheet();
			closeOptionsSheet();
			findViewById(R.id.img_ack).setVisibility(View.GONE);
			if(Cache.messageSettings == 1){
				Cache.messageSettings = 0;
			}

			isActivityPerformed = true;
			String state = Environment.getExternalStorageState();

			// Check if sdcard is mounted
			if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
				hideAttachmentPopup2();
				if (canUploadToProject()) {
					try {
						Intent intent = getFileChooserIntent();
						intent.putExtra("defaultMessage", messageEditText.getText().toString());
						intent.putExtra("isMultipleSelection", true);
						intent.putExtra("convId", convId);
						intent.putExtra("fromChat", true);
						isActivityPerformed = true;
						startActivityForResult(intent, 8);
					} catch (Exception e) {
						e.printStackTrace();
					}
					lastRequestCode = 1006;
				}
			} else {
				Utility.showHeaderToast((Context)_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
			}
		} else if (id == R.id.option_one) {
				// Option tags hold string resource ids, and -1 means no tag, in which case nothing
				// happens.
				int value = -1;
				if (v.getTag() != null)
					value = (Integer) v.getTag();

				if (value != -1) {
					dismissPhotoDialog();

					if (value == R.string.take_photo_txt) {
						String state = Environment.getExternalStorageState();

						// Check if sdcard is mounted
						if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
							photoFile = new File(FileUtility.getTempDocsFolder((Activity)_instance.get()),
									FileUtility.getAttachmentFileName(1));
							Intent i = Utility.getImageCaptureIntent((Context)_instance.get(), photoFile);
							isActivityPerformed = true;
							startActivityForResult(i, 2);
						} else {
							Utility.showHeaderToast((Context)_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
						}
						// lastRequestCode records the last media kind picked: 1000 photo, 1001
						// video, 1002 audio, 1006 file, 1007 gallery. "View" reopens by that kind.
						lastRequestCode = 1000;
					} else if (value == R.string.take_video_txt) {
						String state = Environment.getExternalStorageState();

						// Check if sdcard is mounted
						if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
							capturedFile = null;
							capturedFile = new File(FileUtility.getTempDocsFolder((Activity)_instance.get()),
									FileUtility.getAttachmentFileName(2));
							Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							// The capture app is asked to stop after 30 seconds.
							i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
							Uri videoFileUri= Build.VERSION.SDK_INT > 23 ? Utility.getFileProvider((Context)_instance.get(), capturedFile) :  Uri.fromFile(capturedFile);
							i.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);
							isActivityPerformed = true;
							startActivityForResult(i, 4);
						} else {
							Utility.showHeaderToast((Context)_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
						}

						lastRequestCode = 1001;
					} else if (value == R.string.record_audio_txt) {
						startAudioRecordingIntent();
						lastRequestCode = 1002;
					} else if (value == R.string.view_txt) {
						// -1 means nothing has been picked yet, so there is nothing to view.
						if (lastRequestCode != -1)
							openAttachmentWithType(lastRequestCode);
					}else if(value == R.string.edit_ack_txt){
						openAckMessageScreen();
					}
				}
		} else if (id == R.id.option_two) {
				int value = -1;
				if (v.getTag() != null)
					value = (Integer) v.getTag();

				if (value != -1) {
					dismissPhotoDialog();
					if (value == R.string.choose_photo_txt) {
						activityIntent =  new Intent((Context)_instance.get(), CustomGalleryActivity.class);
						activityIntent.putExtra("mediatType", "image");
						activityIntent.putExtra("selected_list", new ArrayList<String>());
						isActivityPerformed = true;
						activityIntent.setAction("mangoapps.ACTION_PICK");
						startActivityForResult(activityIntent, 3);
						UiUtility.startActivityTransitionFromBottom((Activity)_instance.get());
						lastRequestCode = 1000;
					} else if (value == R.string.choose_video_txt) {
						activityIntent =  new Intent((Context)_instance.get(), CustomGalleryActivity.class);
						activityIntent.putExtra("mediatType", "video");
						activityIntent.putExtra("selected_list", new ArrayList<String>());
						isActivityPerformed = true;
						activityIntent.setAction("mangoapps.ACTION_PICK");
						startActivityForResult(activityIntent, 5);
						UiUtility.startActivityTransitionFromBottom((Activity)_instance.get());
						lastRequestCode = 1001;
					} else if (value == R.string.select_audio_txt) {
						activityIntent =  new Intent((Context)_instance.get(), CustomGalleryActivity.class);
						activityIntent.putExtra("mediatType", "audio");
						activityIntent.putExtra("selected_list", new ArrayList<String>());
						isActivityPerformed = true;
						activityIntent.setAction("mangoapps.ACTION_PICK");
						startActivityForResult(activityIntent, 7);
						UiUtility.startActivityTransitionFromBottom((Activity) _instance.get());
						lastRequestCode = 1002;
					}
					else if(value == R.string.str_remove){
						// The upload is cancelled before the attachment is cleared.
						cancelUploadTransaction();
						clearAttachment2();
					}
					else if(value == R.string.delete_ack_txt){
						resetAckState();
					}
				}
		} else if (id == R.id.option_cancel) {
			dismissPhotoDialog();
		} else if (id == R.id.discard_btn_id) {
			// The pending upload is cancelled, and the caller receives RESULT_CANCELED with the
			// conversation id.
			cancelUploadTransaction();
			isActivityPerformed = true;
			Intent mIntent = new Intent();
			mIntent.putExtra("convId", convId);
			setResult(RESULT_CANCELED, mIntent);
			finish();
		} else if (id == R.id.ack_layout) {
			if (v.getTag() != null) {
				Object obj = v.getTag();
				if (obj instanceof EngageMMessage) {
					EngageMMessage message = (EngageMMessage) obj;
					pendingMessage = message;
					// Only messages with ackStatus 1 are acted on. Types 2 and 16 are routed
					// through mHandler with what 2; all other types are resent directly.
					if (message.ackStatus == 1) {
						if (message.type == 2 || message.type == 16) {
							Message msg = mHandler.obtainMessage(2, -178, -178);
							mHandler.sendMessage(msg);
						} else {
							if (message.ackStatus == 1) {
								resendMessage(message);
							}
						}
					}
				}
			}
		} else if (id == R.id.fail_visibility_layout
				|| id == R.id.right_audio_fail_visibility_layout
				|| id == R.id.right_fail_visibility_layout
				|| id == R.id.right_file_fail_visibility_layout
				|| id == R.id.right_gif_fail_visibility_layout
				|| id == R.id.right_image_fail_visibility_layout
				|| id == R.id.right_video_fail_visibility_layout) {
			if (v.getTag() != null) {
				Object obj = v.getTag();
				if (obj instanceof EngageMMessage) {
					EngageMMessage message = (EngageMMessage) obj;
					pendingMessage = message;
					// The retry dialog appears only for ackStatus 1. Its delete and resend actions
					// work on this message, and cancel only dismisses.
					if (message.ackStatus == 1) {
						final Dialog alertDialog = new Dialog((Context)_instance.get(), R.style.nobackgroudDialog);
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.setContentView(R.layout.message_retry_dialog);
						alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setCancelable(true);
						Window window = alertDialog.getWindow();
						window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						alertDialog.setOnDismissListener(dialog -> dialog.dismiss());

						TextView textDelete = alertDialog.findViewById(R.id.txtDelete);
						TextView textResend = alertDialog.findViewById(R.id.txtRetry);
						TextView textCancel = alertDialog.findViewById(R.id.txtCancel);
						TextView textErrorMsg = alertDialog.findViewById(R.id.txt_retry_error);
						textErrorMsg.setText(String.format(getString(R.string.retry_msg_error), getString(R.string.app_name)));

						//Handle the Cancel,delete,Resend Button Click Listener on the Dialog

						textDelete.setOnClickListener(new RetryDeleteListener(this, message, alertDialog, 1));
						textResend.setOnClickListener(new RetryResendListener(this, message, alertDialog, 1));
						textCancel.setOnClickListener(new DialogDismissListener(alertDialog, 4));
						alertDialog.show();
					}
				}
			}
		} else if (id == R.id.signout_yes_btn_id) {
			// Unmuting is requested only with a network connection and a muted conversation. The
			// dialog is dismissed in every case.
			if(Utility.isNetworkAvailable((Context)_instance.get())) {
				if(conv.isMute){
					updateChatHeaderLoader();
					RequestUtility.sendUnmuteConversationRequest(((MModel)conv).id,(ICacheModifiedListener)_instance.get(), getIHttpTransactionListener());
				}
			}
			attachmentDialog.dismiss();
		} else if (id == R.id.signout_no_btn_id) {
			if(attachmentDialog !=null){
				attachmentDialog.dismiss();
			}
		} else if (id == R.id.add_coworker_btn) {
			addColleagues();
		} else if (id == R.id.drawer_txt) {
			showDeleteMessagesDialog(true);
		} else if (id == R.id.lyt_new_message) {
			// Scrolls to the last item only when the list has at least one item.
			if (null != messageRecyclerView && adapter.getItemCount() - 1 >= 0) {
				messageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
			}

			Animation bottomDown = AnimationUtils.loadAnimation((Context)_instance.get() , R.anim.bottom_down);
			bottomDown.setDuration(700);
			newMessageLayout.startAnimation(bottomDown);
			// The slide-down animation is started and the view is set GONE immediately after.
			newMessageLayout.setVisibility(View.GONE);
		} else if (id == R.id.auto_destruct_cancel) {
			// Hiding the auto-destruct notice is stored through Utility as well as applied to the
			// layout.
			Utility.updateautodestructionVisibility((Context)_instance.get(), false);
			findViewById(R.id.auto_destruct_layout).setVisibility(View.GONE);
		} else if (id == R.id.img_permission_msg) {
			Intent mInt = new Intent((Context)_instance.get(), MAWebView.class);
			mInt.putExtra("url",((MAComposeScreen)_instance.get()).getString(R.string.str_learn_more_link));
			mInt.putExtra("title","");
			isActivityPerformed = true;
			startActivity(mInt);
			overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
		} else {
			super.onClick(v);
		}
		Log.d("MAComposeScreen", "onClick() END");
	}
}
