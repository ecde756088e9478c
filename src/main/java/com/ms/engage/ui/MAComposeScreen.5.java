package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
		IPushNotifier, IHttpResponseListener, ITypingTimeoutListener,
		IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier,
		IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
		MediaRecorder.OnInfoListener, IGotConversationsListener,
		IMSettingsPushNotifier,SpecialMessageAdapter.OnSpecialMenuItemClickListener,
		MessageListRecyclerView.F,
		ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

	View specialMenuView;
	protected WeakReference _instance;
	protected MessageListRecyclerView adapter;
	public MConversation conv;
	private MediaRecorder recorder;
	private File file;
	private SeekBar progressBar;
	private boolean isRecording;
	private Chronometer chronometerTimer;
	private CameraPreview camPreview;
	private Camera camera;
	protected LinearLayoutManager linearLayoutManager;
	EmptyRecyclerView messageRecyclerView;
	private SpecialMessageAdapter specialMessageAdapter;
	ImageView specialMenuIcon;
	private final Handler recordAudioHandler;
	int cameraOrientation;
	private int pendingCount;
	private int audioSlot;
	Handler messageHandler;
	Handler errorHandler;

	static void showVideoRecordingLayout(final MAComposeScreen instance) {
		instance.pendingCount = instance.audioSlot;
		ViewGroup.LayoutParams params = instance.findViewById(R.id.card_view).getLayoutParams();
		// The preview card is set to 150 x 200 dp.
		params.width = UiUtility.dpToPx((Context) instance._instance.get(), 150.0F);
		params.height = UiUtility.dpToPx((Context) instance._instance.get(), 200.0F);

		instance.findViewById(R.id.preview).setPadding(0, 0, 0, 0);
		instance.findViewById(R.id.lyt_delete_video).setVisibility(View.VISIBLE);
		instance.findViewById(R.id.lyt_delete_audio).setVisibility(View.GONE);
		instance.findViewById(R.id.start_audio_recording).setVisibility(View.GONE);
		instance.findViewById(R.id.lyt_audio_bubble).setVisibility(View.GONE);
		instance.findViewById(R.id.lyt_video_bubble).setVisibility(View.VISIBLE);

		// Both invisible drop targets get a new drag listener each time this layout is shown.
		instance.findViewById(R.id.invisible_audio).setOnDragListener(instance.new InvisibleDragListener());
		instance.findViewById(R.id.invisible_video).setOnDragListener(instance.new InvisibleDragListener());
		((ImageView) instance.findViewById(R.id.start_video_recording)).setImageResource(R.drawable.video_pressed);
		ImageView mimgDrag = (ImageView) instance.findViewById(R.id.img_drag);
		mimgDrag.setVisibility(View.VISIBLE);
		mimgDrag.setRotation(0.0F);
		mimgDrag.setPadding(0, UiUtility.dpToPx((Context) instance._instance.get(), 10.0F), 0, 0);
		instance.findViewById(R.id.txt_record_hint).setVisibility(View.GONE);
		instance.findViewById(R.id.txt_msg_typ).setVisibility(View.GONE);
		// The preview stays hidden until startRecording makes it visible.
		instance.findViewById(R.id.preview).setVisibility(View.INVISIBLE);
		instance.findViewById(R.id.arrow_up).setVisibility(View.INVISIBLE);
		instance.findViewById(R.id.lyt_release_ro_send).setBackgroundResource(R.drawable.talk_video_gradient);
		TextView mTxt_release = (TextView) instance.findViewById(R.id.txt_release);
		mTxt_release.setTextColor(instance.getResources().getColor(R.color.white));
		mTxt_release.setAnimation(null);

		instance.findViewById(R.id.transparent_bubble_view_video).setVisibility(View.GONE);
		instance.findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.GONE);
	}

	private void resendMessage(EngageMMessage message) {
		// A null creatorID counts as not mine.
		boolean isMine = conv.creatorID != null && conv.creatorID.equals(Utility.getFelixID((Context) _instance.get()));
		// Resending needs two gates to pass: the conversation's IM permission and its
		// important-message permission. Each passes for a domain admin, for ANY_USER, or for
		// ONLY_ADMIN_GROUP_CREATOR when the user created the conversation or is a team admin.
		// Otherwise nothing happens and the ack status stays as it was.
		if (Utility.isDomainAdmin((Context) _instance.get()) || conv.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isMine || conv.isTeamAdmin))) {
			if (Utility.isDomainAdmin((Context) _instance.get()) || conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER) || (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isMine || conv.isTeamAdmin))) {
				// The ack status is reset to 0 and the row redrawn before the send starts.
				message.ackStatus = 0;
				if (adapter != null) adapter.notifyListItemChanged(message);
				// The payload bytes are turned back into a string with the platform default
				// charset, the same one used by getBytes when the message was built.
				sendMessageToServer(new String(message.data), message);
			}
		}
	}

	public static void scrollToBottom2(MAComposeScreen instance) {
		instance.linearLayoutManager = (LinearLayoutManager) instance.messageRecyclerView.getLayoutManager();
		// An empty adapter yields position -1.
		instance.linearLayoutManager.scrollToPosition(instance.adapter.getItemCount() - 1);
	}

	static void startRecording(MAComposeScreen instance) {
		try {
			// Any audio playing through AudioExoService stops before capture starts.
			AudioExoService.Companion.stopPlaying((Activity) instance._instance.get());
			instance.camPreview.setKeepScreenOn(true);
			instance.camPreview.addCallback();
			// Without a camera only a toast is shown, and isRecording stays false.
			if (Utility.hasCamera((Context) instance._instance.get())) {
				instance.isRecording = true;
				instance.recorder = new MediaRecorder();
				instance.findViewById(R.id.preview).setVisibility(View.VISIBLE);
				instance.findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);
				instance.chronometerTimer = (Chronometer) instance.findViewById(R.id.txt_timer_start);
				instance.chronometerTimer.setVisibility(View.VISIBLE);
				// Stopping and rebasing makes the timer count from this recording, not from an
				// earlier one.
				instance.chronometerTimer.stop();
				instance.chronometerTimer.setBase(SystemClock.elapsedRealtime());

				instance.progressBar = (SeekBar) instance.findViewById(R.id.seekBar);
				// The bar restarts at 0 on a 0..30000 scale.
				instance.progressBar.setMax(30000);
				instance.progressBar.setProgress(0);
				instance.progressBar.setVisibility(View.VISIBLE);
				final int index = Utility.findFrontFacingCamera();
				Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(20L);
				instance.chronometerTimer.setOnChronometerTickListener(new ComposeChronometerTickListener(instance,1));
				// The camera is opened only once and reused while it is non-null.
				if (instance.camera == null) {
					instance.camera = Camera.open(index);
					// On a camera error the held instance is released and the same front-facing
					// index is opened again. If reopening throws, the exception is dropped and
					// only the log line follows.
					instance.camera.setErrorCallback((i, camera) -> {
						instance.camera.release();
						try {
							instance.camera = Camera.open(index);
						} catch (Exception ignored) {
						}
						Log.d("CameraActivity", "error camera");
					});
				}
				if (instance.camera != null) {
					instance.camera.setPreviewDisplay(instance.camPreview.getHolder());
					instance.cameraOrientation = Utility.setCameraDisplayOrientation((Activity) instance._instance.get(), index, instance.camera);
					instance.camPreview.setCamera(instance.camera, (Activity) instance._instance.get(), instance.cameraOrientation, false);
					instance.camera.startPreview();
					// Every preview frame is handed to onCameraDataReceived.
					instance.camera.setPreviewCallback((bytes, camera) -> {
						onCameraDataReceived(instance, bytes, camera);
					});
				}
			} else {
				MAToast.makeText((Context) instance._instance.get(), R.string.str_no_camera_device, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			instance.recorder = null;
			MAToast.makeText((Context) instance._instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
			Message msg = new Message();
			instance.errorHandler.sendMessage(msg);
		}
	}

	private void sendAttachment3(final CustomGalleryItem item) {
		Log.d("MAComposeScreen", "sendAttachment(msgTobeSend) BEGIN");
		Log.d("MAComposeScreen", "sendAttachment  item.fileName " + item.fileName);

		// A null or blank file name sends nothing.
		if (item.fileName != null && item.fileName.trim().length() > 0) {
			if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				// One timestamp serves as the message id and its dateTime. The MFile id below
				// reads the clock again, so the two can differ.
				long tst = System.currentTimeMillis();
				byte bubbleType = 0;
				// A caption such as "hi" gives bubble type 2. A null or empty caption gives 16 and
				// an empty byte array.
				if (item.caption != null && item.caption.length() != 0) {
					bubbleType = 2;
				} else {
					bubbleType = 16;
				}
				byte[] captionBytes = (item.caption != null ? item.caption : "").getBytes();
				EngageMMessage msgTobeSend = new EngageMMessage(Engage.felixId, "" + tst, captionBytes, bubbleType, (byte) 1, Long.parseLong("" + tst), Engage.myFullName);
				msgTobeSend.messageAckType = Cache.messageSettings;
				// Self-destructing attachment
				if (msgTobeSend.messageAckType == 3) {
					if(msgTobeSend.conv != null && msgTobeSend.conv.isGroup)
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "time_bomb_attachment");
					else
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "time_bomb_attachment");
				}
				MFile mFile = new MFile("" + System.currentTimeMillis(), item.fileName, "", item.sdcardPath, "", "" + item.updatedAt, item.fileSize, "", "" + msgTobeSend.sender, "", "", "", msgTobeSend.fromUserName, "", "0", "", "", "N", "N", "N", "", "");

				// UI file types: image 9, video 18, audio 16, any other file 14 with an icon
				// chosen by extension.
				byte bubbleUIFileType = 0;

				if (FileUtility.isImage(FileUtility.getExtentionOfFile(item.sdcardPath))) {
					try {
						int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
						// An index of -1 means no cached drawable exists for this path. The image
						// is then decoded and scaled within a square of chat_image_max_width.
						if (index == -1) {
							Bitmap tempBitmap = FileUtility.decodeFile(item.sdcardPath, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
							Bitmap scaledBitmap = FileUtility.createScaledBitmap(tempBitmap, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
							mFile.previewImage = new BitmapDrawable(getResources(), scaledBitmap);
							if (tempBitmap != null) {
								tempBitmap.recycle();
							}
						} else {
							mFile.previewImage = ((CustomDrawable) Cache.attachmentDrawable.get(index)).mDrawable;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mFile.contentType = "image";
					mFile.localStorageViewPath = item.sdcardPath;
					bubbleUIFileType = 9;
				} else if (FileUtility.isVideo(FileUtility.getExtentionOfFile(item.sdcardPath))) {
					int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
					if (index == -1) {
						Bitmap bmpVideoScaledThumbnail = Cache.getAttachementPlaceHolder((Context) _instance.get());
						mFile.previewImage = new BitmapDrawable(getResources(), bmpVideoScaledThumbnail);
					} else {
						mFile.previewImage = ((CustomDrawable) Cache.attachmentDrawable.get(index)).mDrawable;
					}
					mFile.contentType = "video";
					bubbleUIFileType = 18;
				} else if (FileUtility.isAudio(FileUtility.getExtentionOfFile(item.sdcardPath))) {
						mFile.contentType = "audio";
						mFile.duration = item.durationStr;
						bubbleUIFileType = 16;
				} else {
					bubbleUIFileType = 14;
					mFile.previewImage = ContextCompat.getDrawable((Context) _instance.get(), FileUtility.getChatImageFromExtension(item.sdcardPath));
				}
				msgTobeSend.mfile = mFile;
				msgTobeSend.bubbleUIFileType = bubbleUIFileType;
				// Special message types are cleared once used
				if(Cache.messageSettings == 1 || Cache.messageSettings == 3 || Cache.messageSettings == 5){
					onSpecialMenuItemRemoved();
					specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
					ImageViewCompat.setImageTintList(specialMenuIcon,null);
					specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
					specialMessageAdapter.refreshList();
				}

				resetEditLayout();

				// With no conversation the edit layout is still reset, but the message is neither
				// stored nor posted.
				if (conv != null) {
					conv.addMessage(msgTobeSend);
					conv.lastMessage = msgTobeSend;
					conv.setLastActiveAt(msgTobeSend.dateTime);
					msgTobeSend.conv = msgTobeSend.conv = conv;
					AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", item.type);
					// The handler gets what 2, both args -180, and the message as obj.
					Message message = mHandler.obtainMessage(2, -180, -180, msgTobeSend);
					mHandler.sendMessage(message);
				}
			} else
				Utility.showHeaderToast((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
		Log.d("MAComposeScreen", "sendAttachment(msgTobeSend) END");
	}

}
