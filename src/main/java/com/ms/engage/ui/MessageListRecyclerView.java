package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;

public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

	protected static final String TAG = "MessageListRecyclerView";

	interface EffectAnimationListener {
		void playEffectAnimation(String effectName);
	}

	public int currentVideoPlayingPostion=0;
	protected Vector messageList = new Vector(1,100);

	Drawable placeholderDrawable = null;
	boolean deleteMode = false;
	boolean ackSelectionMode = false;

	private boolean hasHeader = false;
	private boolean isAutoPlay = false;

	static {
		new DefaultBandwidthMeter();
	}

	public static int timerCounter = 0;

	protected Context context;
	private LayoutInflater inflater;
	protected MConversation chat;

	private EffectAnimationListener effectListener;

	// The recycler view
	EmptyRecyclerView recyclerView;

	protected View.OnClickListener clickListener;
	protected Activity activity;

	protected Handler handler;

	protected IFileDownloadListener fileDownloadListener;
	protected IFileUploadListener fileUploadListener;

	protected ICacheModifiedListener cacheListener;


	protected String sdcard_docs_temp_path;
	protected String sdcard_docs_downloaded_path;

	protected int ATTACHMENT_IMAGE_MAX_WIDTH;
	protected int ATTACHMENT_IMAGE_MIN_WIDTH;


	protected float PROGRESS_MAX_WIDTH;
	protected float PROGRESS_MIN_WIDTH;

	protected TypingIndicatorHandler typingHandler;

	private SoftReference listenerRef;
	public HashMap ackRequestedMap = new HashMap();

	private ArrayList toBeDeletedMessages;
	private MediaPlayer mediaPlayer;

	MessageListRecyclerView(EmptyRecyclerView recyclerView, Context context, MConversation chat,
							View.OnClickListener a_listener, Activity activity, Handler handler,
							TypingIndicatorHandler p_typingHandler,EffectAnimationListener p_effectListener) {

		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.chat = chat;
		this.effectListener = p_effectListener;
		// This copies the conversation's current items. Later changes to chat.convers do not
		// appear here until the list is refilled.
		this.messageList.addAll(chat.convers);
		this.recyclerView = recyclerView;

		this.clickListener = a_listener;
		this.activity = activity;
		this.handler = handler;

		this.fileDownloadListener = this;
		this.fileUploadListener = this;
		// A non-null activity must implement ICacheModifiedListener, or this cast throws
		// ClassCastException.
		this.cacheListener = (ICacheModifiedListener)activity;

		this.sdcard_docs_temp_path = context.getString(R.string.sdcard_docs_temp_path);
		this.sdcard_docs_downloaded_path = context.getString(R.string.sdcard_docs_downloaded_path);

		this.ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
		this.ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);

		this.PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
		this.PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);

		this.typingHandler = p_typingHandler;
		// A non-null activity must also be a MAComposeScreen. Its video attachment list is emptied
		// each time an adapter is built.
		if (this.activity != null) {
			((MAComposeScreen)this.activity).videoAttchmentsList.clear();
		}

		// This adapter is held only through a soft reference here, so it can be reclaimed when
		// memory runs low.
		listenerRef = new SoftReference<>(this);
		ackRequestedMap = new HashMap();
		toBeDeletedMessages = new ArrayList();

		updateSettings();

		mediaPlayer = new MediaPlayer();

	}

	private void sendHandlerMessage() {
		Message l_tMessage = handler.obtainMessage(2, -211, -211);
		handler.sendMessage(l_tMessage);
	}

	private SoftReference imageViewRef;

	/**
	 * check whether on Long press time expire
	 */
	boolean isLongPressed;

	private LayoutTransition layoutTransition;
	private CustomImageView attachmentImageView;


	private EngageMMessage playingMessage;
	private ImageView playButton;
	private WaveFormView waveFormView;
	private LinearLayoutManager layoutManager;
	private int animationState;
	int selectedIndex;
	int counter;
	Timer timer;
	Rect rect;
	private RecyclerView.ViewHolder currentHolder;
	TextView firstMessageView;
	View playingView;
	private boolean audioPlaying;

	private int audioPlayingPosition;
	/**
	 * The message is kept in the view's tag and read back on click, so a recycled view acts on the
	 * message it was last bound to.
	 */
	private void attachItemListeners(View view, final EngageMMessage l_tEngageMMessage){
		view.setTag(l_tEngageMMessage);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EngageMMessage l_tFile = (EngageMMessage)v.getTag();
				// Delete mode takes precedence over ack selection. Only outside both modes is the
				// image-setting check applied before downloading.
				if (deleteMode) {
					toggleActionItemSelection(MessageListRecyclerView.this,l_tFile);
					notifyListItemChanged(l_tFile);
				} else if (ackSelectionMode) {
					toggleAckSelection(MessageListRecyclerView.this, l_tFile);
				} else if (!Utility.canShowImage(context)) {
					UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),
							context.getString(R.string.str_not_configured));
				} else {
					handleDownloadFlow(v);
				}
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				isLongPressed = true;
				return false;
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The long-click listener only raises the flag and does not consume the event.
				// Swallowing the following ACTION_UP keeps the click listener from also firing
				// after a long press.
				if (event.getAction() == MotionEvent.ACTION_UP && isLongPressed) {

					isLongPressed = false;
					return true;

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Each new gesture starts with the flag cleared, so a stale long press cannot
					// swallow a later tap.
					isLongPressed = false;
				}

				return v.onTouchEvent(event);
			}

		});

	}

	private void attachUploadListeners(ImageView cancelButton, CustomImageView view, final EngageMMessage l_tEngageMMessage){

		cancelButton.setTag(l_tEngageMMessage);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUploadCancelFlow(v);
			}
		});


		// Outside delete and ack-selection modes, the view's click, long-click and touch listeners
		// are left as an earlier bind set them.
		if (deleteMode || ackSelectionMode) {
			view.setTag(l_tEngageMMessage);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EngageMMessage l_tFile = (EngageMMessage) v.getTag();
					if (deleteMode) {
						toggleActionItemSelection(MessageListRecyclerView.this, l_tFile);
						notifyListItemChanged(l_tFile);
					} else if (ackSelectionMode) {
						toggleAckSelection(MessageListRecyclerView.this, l_tFile);
					}
				}

			});

			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					isLongPressed = true;
					return false;
				}
			});

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP && isLongPressed) {

						isLongPressed = false;
						return true;

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isLongPressed = false;
					}

					return v.onTouchEvent(event);
				}

			});
		}
	}

	private boolean isOlderThanOneHour(String id) {
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		long messageTime = Long.valueOf(id);
		messageTime += (60 * 60 * 1000);
		// The id is read as a millisecond timestamp, and an id that is not a number throws
		// NumberFormatException. For example, id "1000000" plus 3,600,000 gives 4,600,000, which
		// is then compared with the current time. A message exactly one hour old counts as older.
		return messageTime <= time;
	}

	// safe method to update recycler view
	private void notifyDataSetChangedSafely() {
		// Posting defers the update until the current layout pass has finished. RecyclerView
		// throws IllegalStateException if notified while computing layout. If layout is still
		// running when the post runs, the update is dropped and not retried.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (!recyclerView.isComputingLayout()) {
					notifyDataSetChanged();
				}
			}
		});
	}
	
	Handler amplitudeHandler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a non-null Float; anything else fails on the cast or on unboxing.
			float maxAmplitude = (Float) msg.obj;

			if(waveFormView != null){
				waveFormView.updateAmplitude(maxAmplitude,true);
			}

			if(recyclerView !=null) {

				// The cast requires the recycler's layout manager to be a LinearLayoutManager.
				layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// Playback stops once the playing row scrolls out of the visible range. With no
				// visible items both positions are -1, so any playing position of zero or more
				// also stops playback.
				if (lastVisibleItemPosition<audioPlayingPosition || firstVisibleItem > audioPlayingPosition){
					resetAllAudioFlag();
					stopAudioPlay(false);
					notifyDataSetChangedSafely();
				}

			}


			super.handleMessage(msg);
		}
		
	};


	private void bindAckChatItem(final AckChatItemHolder holder, final EngageMMessage file){

		setCornerRadius(holder.bubbleLayout);
		holder.rootView.setVisibility(View.VISIBLE);
		holder.rootView.setTag(file);

		bindSelectionState(file, (ViewGroup) holder.rootView, holder.checkBox);

		setSenderName(holder.senderNameText, file);
		setFormattedTime(holder.timeText,file.dateTime);

		EngageUser userObj = null;
		if(file.sender!=null){
			userObj = MAColleaguesCache.getInstance().getColleague(file.sender);
		}
		setSenderAvatar(file, holder.profileImage, userObj);

		holder.progressBar.stopProgress();
		holder.progressBar.setVisibility(View.INVISIBLE);
		holder.bubbleLayout.setTag(file);
		Log.d(TAG, "setAckReceivedMessageAndUpdateUI: " + file.messageAckType);
		Log.d(TAG, "setAckReceivedMessageAndUpdateUI: " + file.mLink);

		// The ack type chooses both the bubble's click handler and its bottom text. Types 1 and 5
		// show the same read-receipt text. Any other type keeps whatever listener and text the
		// holder already had.
		if(file.messageAckType == 3){
			holder.decisionLayout.setVisibility(View.GONE);
			holder.bubbleLayout.setOnClickListener(new z5(this, file, holder));
			holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
		}else if(file.messageAckType == 1){
			holder.decisionLayout.setVisibility(View.GONE);
			holder.bubbleLayout.setOnClickListener(new A5(this, file, holder));
			holder.bottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
		}else if (file.messageAckType == 5) {
			holder.decisionLayout.setVisibility(View.GONE);
			holder.bubbleLayout.setOnClickListener(new B5(this, file, holder));
			holder.bottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
		}

		holder.bubbleLayout.setOnLongClickListener(new C5(this));

		holder.bubbleLayout.setOnTouchListener(new D5(this));

	}

	private void bindLeftAudioChatItem(final LeftAudioChatItemHolder holder, final EngageMMessage file, int position){

		setCornerRadius(holder.innerLayout);
		// Deleted messages stay in the list but their rows are hidden, so adapter positions do not
		// shift.
		if(file.isDeleted){
			holder.rootView.setVisibility(View.GONE);
		}else{
			holder.rootView.setVisibility(View.VISIBLE);
			bindSelectionState(file, (ViewGroup) holder.rootView, holder.checkBox);

			bindAckState(file, position, holder.msgTextLayout, holder.ackVisibilityLayout,
					holder.ackCountText, holder.bottomText, holder.rootView, holder.messageText,
					holder.decisionLayout, holder.importantNotesLayout, holder.markAsReadLayout,
					holder.ackProgressBar, holder.innerLayout);

			EngageUser userObj = null;
			if(file.sender!=null){
				userObj = MAColleaguesCache.getInstance().getColleague(file.sender);
			}
			setSenderAvatar(file, holder.profileImage, userObj);

			setSenderName(holder.senderNameText, file);
			setFormattedTime(holder.timeText,file.dateTime);
			setLeftBottomMessage(file, holder.bottomText, holder.messageText, holder.separatorView, holder.msgTextLayout);
			bindMessageClick(file, holder.ackLayout, holder.messageText, holder.rootView);
			bindMessageText(file, holder.messageText);

			holder.rootView.setTag(file);
			bindClickListeners(holder.messageText, holder.msgTextLayout, position);

			setupTextLongPress(holder.messageText);
			holder.msgTextLayout.setVisibility(View.VISIBLE);

			// Ack type 3 gets a 215 dp waveform and preview; every other type gets 180 dp.
			if(file.messageAckType == 3){
				holder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context,215);
				holder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context,215);

				holder.msgTextLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}else{
				holder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context,180);
				holder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context,180);

				holder.msgTextLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			int ackStatus = file.ackStatus;
			// check if the file has not started or has failed download, and not downloading through notification
			if ((ackStatus == 2 || ackStatus == 3) && Utility.isNetworkAvailable(context)
					&& ((file.mfile.fileDownloadStatus < 0) || (file.mfile.fileDownloadStatus==3))
					&& !file.mfile.isFileDownloadingFromNotification
					&& (file.mfile.localStorageDownloadedPath == null
					|| file.mfile.localStorageDownloadedPath.isEmpty())) {

				// Without storage permission nothing is queued, but the preview is still shown in
				// place of the waveform.
				if(PermissionUtil.checkStoragePermission(context)) {
					// if file is not downloading then add it to download queue
					DownloadTransaction l_tTransaction = getDownloadFileTransaction(file, null, true);
					TransactionQManager.getInstance().addDownloadAttToQueue(l_tTransaction, chat);
				}
				holder.previewImage.setVisibility(View.VISIBLE);
				holder.waveForm.setVisibility(View.GONE);
				holder.playButton.setVisibility(View.GONE);
			}else if(file.mfile.localStorageDownloadedPath != null
					&& !file.mfile.localStorageDownloadedPath.isEmpty()) {
				holder.playButton.setVisibility(View.VISIBLE);
				// The previous player is released before this message starts playing. The position
				// is stored even when permission is missing, so the amplitude handler still tracks
				// this row.
				if(file.isPlaying == 1){
					holder.waveForm.setVisibility(View.GONE);
					releasePlayer();
					holder.playButton.setImageResource(R.drawable.pause_grey);

					if(PermissionUtil.checkStoragePermission(context))
						playAudio(holder.waveForm, holder.previewImage, holder.playButton,
								file, file.bubbleUIFileType,holder);
					else
						PermissionUtil.askStorageStatePermission((BaseActivity)context);
					audioPlayingPosition = position;
				}else if(file.isPlaying != 2){
					holder.playButton.setImageResource(R.drawable.play_grey);
					holder.previewImage.setVisibility(View.VISIBLE);
					holder.waveForm.setVisibility(View.GONE);
				}
			}

				int fileDownloadStatus = file.mfile.fileDownloadStatus;
				// Status -1 hides progress and cancel; status 1 links the progress view to the
				// running transaction; any other status hides progress but shows the ack layout.
				if(fileDownloadStatus == -1){
					holder.cancelButton.setVisibility(View.GONE);
					holder.attachmentProgress.setVisibility(View.INVISIBLE);
				}else if(fileDownloadStatus == 1){
					holder.ackLayout.setVisibility(View.VISIBLE);
					holder.attachmentProgress.setVisibility(View.VISIBLE);
					holder.attachmentProgress.setTag(file.viewId);
					TransactionQManager.getInstance().setDownloadProgressView(file, file.task, holder.attachmentProgress);
					bindDownloadButton(file, holder.cancelButton);
				}else{
					holder.cancelButton.setVisibility(View.GONE);
					holder.attachmentProgress.setVisibility(View.INVISIBLE);
					holder.ackLayout.setVisibility(View.VISIBLE);
				}




			// attach view listeners
			holder.waveForm.setTag(file);
			attachItemListeners(holder.previewImage, file);
			attachItemListeners(holder.waveForm, file);

		}

	}

	private void bindRightChatItem(final LeftAvcItemHolder holder, final EngageMMessage file){

		setCornerRadius(holder.bubbleLayout);
		holder.replayButton.setVisibility(View.VISIBLE);
		// Replay is offered only within an hour of the timestamp held in the message id.
		if(isOlderThanOneHour(file.id)){
			holder.replayButton.setVisibility(View.GONE);
		}else{
			holder.replayButton.setVisibility(View.VISIBLE);
		}
		// The replay listener is set even when the button is hidden.
		holder.replayButton.setOnClickListener(new L2(this,file,4));
		if(file.isDeleted){
			holder.rootView.setVisibility(View.GONE);
		}else{

			EngageUser userObj = null;
			if(file.sender!=null){
				userObj = MAColleaguesCache.getInstance().getColleague(file.sender);
			}
			bindMessageClick(file, holder.ackLayout, holder.messageText, holder.rootView);
			setFormattedTime(holder.timeText,file.dateTime);
			holder.rootView.setVisibility(View.VISIBLE);
			holder.rootView.setTag(file);

			bindSelectionState(file, (ViewGroup) holder.rootView, holder.checkBox);

			setSenderAvatar(file, holder.profileImage, userObj);

			holder.rootView.setTag(file);
			// Clearing the line limit undoes any limit left on a recycled holder.
			holder.messageText.setMaxLines(Integer.MAX_VALUE);
			holder.bottomText.setVisibility(View.VISIBLE);

			// Ack types other than 3 and 1 keep the bottom text visible from the line above.
			if(file.messageAckType == 3){
				holder.bottomText.setVisibility(View.VISIBLE);
			}else if(file.messageAckType == 1){
				holder.bottomText.setVisibility(View.GONE);
			}

			setSenderName(holder.senderNameText, file);
		}

	}
	
	
	private void bindLeftFileChatItem(final LeftFileChatItemHolder holder, final EngageMMessage file, int Position){
		setCornerRadius(holder.innerCard);

		if(file.isDeleted){
			holder.rootView.setVisibility(View.GONE);
		}else{
			holder.rootView.setVisibility(View.VISIBLE);

			bindSelectionState(file, (ViewGroup) holder.rootView, holder.selectCheckBox);

			bindAckState(file, Position, holder.messageTextLayout, holder.ackVisibilityLayout,
					holder.ackCountText, holder.bottomText, holder.rootView, holder.messageText,
					holder.decisionLayout, holder.importantNotesLayout, holder.markAsReadLayout,
					holder.ackProgressBar, holder.innerCard);

			EngageUser userObj = null;
			if(file.sender!=null){
				userObj = MAColleaguesCache.getInstance().getColleague(file.sender);
			}
			setSenderAvatar(file, holder.profileImage, userObj);

			setFormattedTime(holder.timeText,file.dateTime);

			setSenderName(holder.senderNameText, file);
			bindMessageClick(file, holder.ackLayout, holder.messageText, holder.rootView);
			bindMessageText(file, holder.messageText);
			setFileInfo(file, holder.fileNameText, holder.fileSizeText);

			if (file.messageAckType == 3) {
				adjustBubbleWidthWithLayout(file, holder.messageTextLayout, holder.messageText, holder.bottomText, holder.innerLayout);
			}

			holder.rootView.setTag(file);
			bindClickListeners(holder.messageText, holder.messageTextLayout, Position);

			setupTextLongPress(holder.messageText);

			holder.messageTextLayout.setVisibility(View.VISIBLE);

			// set the attachment image
			if(file.mfile.previewImage != null) {
				holder.previewImage.setImageDrawable(file.mfile.previewImage);
			}else{
				imageViewRef = new SoftReference(holder.previewImage);
				file.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(file.mfile.name));
				holder.previewImage.setImageDrawable(file.mfile.previewImage);

			}
			
			int fileDownloadStatus = file.mfile.fileDownloadStatus;
			// The preview and inner layout get the item listeners in every download state; only
			// status 1 also wires the cancel button.
			if(fileDownloadStatus == -1){
				holder.cancelButton.setVisibility(View.GONE);
				holder.attachmentProgressLayout.setVisibility(View.GONE);
				// attach view listeners
				attachItemListeners(holder.previewImage, file);
				attachItemListeners(holder.innerLayout, file);
			}else if(fileDownloadStatus == 1){
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.ackLayout.setVisibility(View.VISIBLE);

				// The view id tag lets the transaction manager match progress updates to this
				// view.
				holder.attachmentProgressLayout.setTag(file.viewId);
				TransactionQManager.getInstance().setDownloadProgressView(file, file.task, holder.attachmentProgressLayout);
				holder.attachmentProgressLayout.setVisibility(View.VISIBLE);
				// attach view listeners
				attachItemListeners(holder.previewImage, file);
				attachItemListeners(holder.innerLayout, file);
				bindDownloadButton(file, holder.cancelButton);
			}else{
				holder.cancelButton.setVisibility(View.GONE);
				holder.attachmentProgressLayout.setVisibility(View.GONE);
				holder.ackLayout.setVisibility(View.VISIBLE);
				// attach view listeners
				attachItemListeners(holder.previewImage, file);
				attachItemListeners(holder.innerLayout, file);
			}
		}
	}

}
