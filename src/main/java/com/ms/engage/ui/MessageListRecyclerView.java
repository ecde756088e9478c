/*
 * Binds a conversation's messages to a RecyclerView as chat bubbles, choosing one of eighteen row
 * layouts from each message's bubbleUIFileType and filling it with text, sender, time,
 * acknowledgement state and attachment state. The adapter is also its own download, upload and
 * image-ready listener. Transfer callbacks update the message's MFile status fields and post
 * messages to the screen's handler, and the next bind reads those fields back. Audio attachments
 * play through one shared MediaPlayer whose Visualizer feeds the playing row's waveform. Video
 * rows are Toro players that fall back from the stream URL to the plain URL and then to a server
 * redirect. Shared mode flags and the toBeDeletedMessages list steer taps on every row, and
 * self-deleting messages run countdown timers that remove them from the list, cache, storage and
 * database.
 */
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.RoundedPhotoView;
import java.net.URL;
import ms.imfusion.model.MModel;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.cardview.widget.CardView;
import android.content.Intent;
import android.media.AudioManager;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.io.File;
import java.io.IOException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import androidx.core.content.ContextCompat;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.KUtility;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.media.audiofx.Visualizer;
import com.ms.engage.widget.MAToast;
import android.text.Html;
import android.widget.RelativeLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.ms.engage.utils.AnalyticsUtility;
import ms.imfusion.model.MMessage;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import androidx.appcompat.content.res.AppCompatResources;
import com.ms.engage.widget.DottedProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.widget.TextAwesome;
import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.List;
import ms.imfusion.comm.MResponse;
import android.widget.Toast;
import com.google.android.exoplayer2.text.Cue;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;


/**
 * The three listener interfaces are implemented here rather than in separate objects: the
 * constructor points fileDownloadListener and fileUploadListener at this instance, so each
 * transaction built by getDownloadFileTransaction reports straight back into onDownloadStarted and
 * onFileHandled. ImageAvailableNotifier is handed out through listenerRef when video previews are
 * fetched, and the finished preview arrives in ImageAvailableFor(ModelDataHolder, String).
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {


	protected static final String TAG = "MessageListRecyclerView";

    /**
     * Callback to the hosting screen that plays an effect animation. Each call made in this
     * adapter passes message.anim, the effect string of the message, from the onMessageEffect
     * methods and from onViewAttachedToWindow.
     */
    interface EffectAnimationListener{
        void playEffectAnimation(String uuid);
    }




	/**
	 * Adapter position of the video row most recently set up to play. The video binders write it
	 * when they assign a stream URI, and the video holders pass it to handleCountDown when
	 * playback of an auto-delete video ends.
	 */
	public int currentVideoPlayingPostion=0;




    /** Holds the messages of the current conversation.*/


	protected Vector messageList = new Vector(1,100);


	Drawable placeholderDrawable = null;
	/**
	 * When true, taps on rows, texts, previews and check boxes add or remove the message in
	 * toBeDeletedMessages instead of opening it. Set through setIsDeleted and read at bind and tap
	 * time; wherever both modes are tested, delete mode is checked first.
	 */
	boolean deleteMode = false;
	/**
	 * When true, taps go to toggleAckSelection instead of opening the message. Set through
	 * setInternalExternalShare; it shares toBeDeletedMessages with delete mode but does not show
	 * the check boxes.
	 */
	boolean ackSelectionMode = false;

	/**
	 * When true, position 0 is the load-earlier header row (view type 19), getItemCount reports
	 * one extra row and getItem subtracts one from every position.
	 */
	private boolean hasHeader = false;
	/**
	 * Chooses how video rows start. With auto play, a video whose isPlaying is 0 is set up to play
	 * as soon as it is bound; without it, only isPlaying 1 plays. handleDownloadFlow also resets
	 * flags with resetVideoAudioFlag instead of resetAllAudioFlag while it is on.
	 */
	private boolean isAutoPlay = false;

	static {
		// Constructs a bandwidth meter once when the class is loaded; the instance is not stored
		// anywhere.
		new DefaultBandwidthMeter();
	}




	/**
	 * Incremented by each MessageCountDownTimer to give it a unique timerId. A timer compares its
	 * id with the timer stored in its text view's tag, which lets it tell whether the view still
	 * belongs to it after recycling.
	 */
	public static int timerCounter = 0;

	/**
	 * The screen's context; used for resources, strings, permission checks and starting
	 * activities, and cast to Activity or BaseActivity in several places.
	 */
	protected Context context;
	private LayoutInflater inflater;

	/**
	 * The conversation being shown. messageList is a copy of its convers vector taken in the
	 * constructor, setData and setMessageData, so both must be updated together; countdown
	 * deletions remove the message from both.
	 */
	protected MConversation chat;

	/**
	 * Screen callback for message effect animations, supplied by the constructor.
	 */
	private EffectAnimationListener effectListener;

	// The recycler view
	EmptyRecyclerView recyclerView;


	/**
	 * Listener supplied by the screen. It is attached to ack count layouts, action icons, the
	 * header text and the video full-screen buttons, so those taps are handled by the screen,
	 * which reads the view's tag.
	 */
	protected View.OnClickListener clickListener;
	/**
	 * Cast to MAComposeScreen in many places (videoAttchmentsList, index, isErrorInApiCalling,
	 * upload events, GIF viewer intent), so the adapter must be hosted by that screen.
	 */
	protected Activity activity;

	/**
	 * Screen handler that receives every refresh request from the adapter: what 2 with arg -211
	 * after selection changes, -132 from handleCancelUI, -214 with the message after a download
	 * ends, and what -1 with arg -162 carrying an error string.
	 */
	protected Handler handler;

	/**
	 * Points at this adapter; passed into every DownloadTransaction so download progress and
	 * results come back here.
	 */
	protected IFileDownloadListener fileDownloadListener;
	/**
	 * Points at this adapter, as the upload counterpart of fileDownloadListener.
	 */
	protected IFileUploadListener fileUploadListener;

	/**
	 * The activity cast to ICacheModifiedListener. Thumbnail URL requests, ack list requests and
	 * outgoing chat messages sent from here report their results to it.
	 */
	protected ICacheModifiedListener cacheListener;


	/**
	 * Temporary folder path read from a string resource; passed as the first path of every
	 * download transaction.
	 */
	protected String sdcard_docs_temp_path;
	/**
	 * Downloaded-files folder path read from a string resource; passed to download transactions
	 * and used to find and delete the file of a message whose countdown ends.
	 */
	protected String sdcard_docs_downloaded_path;


	/**
	 * Pixel size of the widest chat image, from a dimension resource. ImageAvailableFor uses it as
	 * both bounds when decoding and scaling a downloaded preview, so previews are at most this
	 * many pixels on each side.
	 */
	protected int ATTACHMENT_IMAGE_MAX_WIDTH;
	protected int ATTACHMENT_IMAGE_MIN_WIDTH;


	protected float PROGRESS_MAX_WIDTH;
	protected float PROGRESS_MIN_WIDTH;

	protected TypingIndicatorHandler typingHandler;

	/**
	 * Soft reference to this adapter, handed to setImageURL as the ImageAvailableNotifier when a
	 * video preview is fetched from the server.
	 */
	private SoftReference listenerRef;
	public HashMap ackRequestedMap = new HashMap();

	/**
	 * Messages currently selected, shared by delete mode and ack selection mode.
	 * bindSelectionState reads it to check boxes, getToBeDeleteMessage returns it to the screen,
	 * and a finished countdown removes its message from it first.
	 */
	private ArrayList toBeDeletedMessages;


	/**
	 * The single audio player. playAudio releases and replaces it on every start, and
	 * stopAudioPlay stops, releases and sets it to null, so code reading it must allow for null.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Copies chat.convers into messageList, so later changes to the conversation only show after
	 * setData or setMessageData. The activity must be an ICacheModifiedListener and an
	 * MAComposeScreen, and chat must not be null because updateSettings reads chat.isGroup.
	 */
	MessageListRecyclerView(EmptyRecyclerView recyclerView, Context context, MConversation chat,
							View.OnClickListener a_listener, Activity activity, Handler handler,
							TypingIndicatorHandler p_typingHandler,EffectAnimationListener p_effectListener) {

		this.context = context;
		// The inflater is fetched once and reused by onCreateViewHolder for every row.
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.chat = chat;
		this.effectListener = p_effectListener;
		// addAll copies the references, not the messages, so status changes made on a message are
		// seen by both the conversation and the list.
		this.messageList.addAll(chat.convers);
		this.recyclerView = recyclerView;

		this.clickListener = a_listener;
		this.activity = activity;
		this.handler = handler;

		// The adapter is its own transfer listener; callbacks from TransactionQManager arrive in
		// the methods below this class's bind code.
		this.fileDownloadListener = this;
		this.fileUploadListener = this;
		// Throws ClassCastException unless the activity implements ICacheModifiedListener.
		this.cacheListener = (ICacheModifiedListener)activity;

		this.sdcard_docs_temp_path = context.getString(R.string.sdcard_docs_temp_path);
		this.sdcard_docs_downloaded_path = context.getString(R.string.sdcard_docs_downloaded_path);

		this.ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
		this.ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);

		this.PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
		this.PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);

		this.typingHandler = p_typingHandler;
		// Clearing the screen's list of file ids whose thumbnail URL was requested lets this
		// adapter request them again once each.
		if (this.activity != null) {
			((MAComposeScreen)this.activity).videoAttchmentsList.clear();
		}

		listenerRef = new SoftReference<>(this);
		ackRequestedMap = new HashMap();
		toBeDeletedMessages = new ArrayList();

		// Reads the chat settings for the conversation type; chat must be set before this call.
		updateSettings();

		// A player exists from the start, though playAudio replaces it before any playback.
		mediaPlayer = new MediaPlayer();

	}

	/**
	 * Posts what 2, arg1 and arg2 -211 to the screen handler after the selection changes, so the
	 * screen can update its selection actions.
	 */
	private void sendHandlerMessage() {
		// obtainMessage takes the message from the handler's pool instead of allocating a new one.
		Message l_tMessage = handler.obtainMessage(2, -211, -211);
		handler.sendMessage(l_tMessage);
	}


	/**
	 * Last image view a binder handed to a download. Each binder overwrites it just before
	 * building a transaction, so getDownloadFileTransaction captures the view of the row being
	 * bound, and onFileHandled later draws the preview into that view if it still exists.
	 */
	private SoftReference imageViewRef;

	/**
	 * check whether on Long press time expire
	 */
	boolean isLongPressed;

	/**
	 * Rebuilt on every bindSelectionState call and attached to the row being bound.
	 */
	private LayoutTransition layoutTransition;
	/**
	 * Preview image of the row whose audio plays. playAudio hides it behind the waveform and
	 * stopAudioPlay restores it, resets its tint and drops the reference.
	 */
	private CustomImageView attachmentImageView;



	/**
	 * Message of the current audio playback; the prepared listener seeks to its playtime, the
	 * completion listener may start its countdown, and stopAudioPlay clears its isPlaying flag.
	 */
	private EngageMMessage playingMessage;
	/**
	 * Play button of the row whose audio plays; stopAudioPlay sets it back to the play icon.
	 */
	private ImageView playButton;
	/**
	 * Waveform of the playing row. amplitudeHandler draws into it and stopAudioPlay hides it and
	 * drops the reference, so amplitudes arriving later are ignored.
	 */
	private WaveFormView waveFormView;
	/**
	 * Re-read from recyclerView before each use and cast to LinearLayoutManager, so the list must
	 * use a linear layout manager.
	 */
	private LinearLayoutManager layoutManager;
	/**
	 * Position of the row removed last by a finished countdown, passed to notifyItemRemoved after
	 * the fade.
	 */
	private int animationState;



	/**
	 * Video fallback step shared by all video holders. The binders set 2 when they assign a stream
	 * URL; onPlayerError moves 2 to 3 (plain video URL) and 3 to 4 (server redirect), and any
	 * other value ends in the cannot-play toast.
	 */
	int selectedIndex;
	int counter;
	Timer timer;
	Rect rect;
	/**
	 * Holder whose audio is playing; the completion listener starts the countdown on its views
	 * only when it is a LeftAudioChatItemHolder.
	 */
	private RecyclerView.ViewHolder currentHolder;
	/**
	 * Text view bound at position 0 while its layout was not ready; the runnable posted by
	 * bindClickListeners reads the layout from it for position 0 instead of the captured view.
	 */
	TextView firstMessageView;

	/**
	 * Root view of the video row initialized last; getVisibilityPercents measures it, so a video
	 * must have initialized before that is called.
	 */
	View playingView;

	/**
	 * Adapter position of the audio row playing, set when a bind starts playAudio;
	 * amplitudeHandler stops playback when this position leaves the visible range.
	 */
	private int audioPlayingPosition;
	/**
	 * Makes a preview, waveform or layout open or select its message. The message goes into the
	 * view's tag and each handler reads it back, so a recycled view acts on the message bound
	 * last. A tap checks delete mode, then ack selection mode, then whether images may be shown,
	 * and only then calls handleDownloadFlow.
	 */
	private void attachItemListeners(View view, final EngageMMessage l_tEngageMMessage){
		view.setTag(l_tEngageMMessage);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the message from the tag rather than capturing it, so the listener stays
				// correct when the view is rebound.
				EngageMMessage l_tFile = (EngageMMessage)v.getTag();
				// Delete mode toggles the selection and rebinds only this row so its check box
				// follows.
				if (deleteMode) {
					toggleActionItemSelection(MessageListRecyclerView.this,l_tFile);
					notifyListItemChanged(l_tFile);
				} else if (ackSelectionMode) {
					toggleAckSelection(MessageListRecyclerView.this, l_tFile);
				} else if (!Utility.canShowImage(context)) {
					UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),
							context.getString(R.string.str_not_configured));
				} else {
					// Opens, plays or downloads according to the file type and state; see
					// handleDownloadFlow.
					handleDownloadFlow(v);
				}
			}
		});

		// A long press only records that it happened and returns false, so the long-click event is
		// not consumed here.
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

				// When a touch-up ends a long press, returning true swallows it so the same
				// gesture does not also fire the click listener; the flag is cleared so the next
				// tap works.
				if (event.getAction() == MotionEvent.ACTION_UP && isLongPressed) {

					isLongPressed = false;
					return true;

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A touch-down starts a new gesture, so any flag left from an earlier long
					// press is cleared.
					isLongPressed = false;
				}

				// Other events go to the view's own handling, which is what fires click and
				// long-click.
				return v.onTouchEvent(event);
			}

		});

	}

	/**
	 * Wires the cancel button of an outgoing transfer to handleUploadCancelFlow. Only in delete or
	 * ack selection mode does the preview also get select-on-tap, long-press and touch listeners;
	 * outside those modes the preview keeps whatever listeners it had.
	 */
	private void attachUploadListeners(ImageView cancelButton, CustomImageView view, final EngageMMessage l_tEngageMMessage){

		// The cancel button carries the message so handleUploadCancelFlow can find the transfer to
		// remove.
		cancelButton.setTag(l_tEngageMMessage);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUploadCancelFlow(v);
			}
		});


		// Outside both selection modes the preview is left untouched here; the upload binders
		// clear or set its click listener themselves.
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

	/**
	 * Treats the message id as a creation time in epoch milliseconds and reports whether an hour
	 * (3,600,000 ms) has passed. Example: id 1,000,000 with the clock at 4,600,000 gives 4,600,000
	 * <= 4,600,000, so true; at 4,599,999 it gives false. A non-numeric id throws
	 * NumberFormatException.
	 */
	private boolean isOlderThanOneHour(String id) {
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		// Long.valueOf parses the id string; it must hold only digits.
		long messageTime = Long.valueOf(id);
		messageTime += (60 * 60 * 1000);
		return messageTime <= time;
	}

	// safe method to update recycler view
	private void notifyDataSetChangedSafely() {
		// Posting defers the refresh to the next pass of the UI loop. If a layout is still being
		// computed when it runs, the refresh is skipped, since RecyclerView does not allow data
		// change notifications during layout.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (!recyclerView.isComputingLayout()) {
					notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Receives each amplitude captured from the playing audio, draws it on the playing waveform,
	 * and stops playback when the playing row has scrolled out of view.
	 */
	Handler amplitudeHandler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must hold a Float; any other object throws ClassCastException.
			float maxAmplitude = (Float) msg.obj;

			// The waveform is null after stopAudioPlay, so late amplitudes are dropped.
			if(waveFormView != null){
				waveFormView.updateAmplitude(maxAmplitude,true);
			}

			if(recyclerView !=null) {

				layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// Example: visible positions 10 to 18 with audio at 20 gives 18 < 20, so every
				// audio flag is reset, playback stops and the list is redrawn.
				if (lastVisibleItemPosition<audioPlayingPosition || firstVisibleItem > audioPlayingPosition){
					resetAllAudioFlag();
					stopAudioPlay(false);
					notifyDataSetChangedSafely();
				}

			}


			super.handleMessage(msg);
		}
		
	};


	/**
	 * Binds view type 8. Only ack types 1, 3 and 5 set the bubble's tap listener and bottom text;
	 * for other types the bubble keeps the tap and text of the message the recycled view showed
	 * before, while the long-press and touch listeners are replaced for every type.
	 */
	private void bindAckChatItem(final AckChatItemHolder holder, final EngageMMessage file){

		setCornerRadius(holder.bubbleLayout);
		holder.rootView.setVisibility(View.VISIBLE);
		holder.rootView.setTag(file);

		// Sets up the row for the current selection mode before the content is filled.
		bindSelectionState(file, (ViewGroup) holder.rootView, holder.checkBox);

		setSenderName(holder.senderNameText, file);
		setFormattedTime(holder.timeText,file.dateTime);

		EngageUser userObj = null;
		if(file.sender!=null){
			// Colleague lookup by sender id; a miss leaves userObj null and setSenderAvatar then
			// adds the sender to the cache.
			userObj = MAColleaguesCache.getInstance().getColleague(file.sender);
		}
		setSenderAvatar(file, holder.profileImage, userObj);

		// The progress bar is stopped and hidden on every bind so a recycled row does not keep
		// animating.
		holder.progressBar.stopProgress();
		holder.progressBar.setVisibility(View.INVISIBLE);
		holder.bubbleLayout.setTag(file);
		Log.d(TAG, "setAckReceivedMessageAndUpdateUI: " + file.messageAckType);
		Log.d(TAG, "setAckReceivedMessageAndUpdateUI: " + file.mLink);

		// Type 3 shows the auto-delete string; types 1 and 5 both show the read-receipt string.
		if(file.messageAckType == 3){
			holder.decisionLayout.setVisibility(View.GONE);
			holder.bubbleLayout.setOnClickListener(new MessageAckClickListener(this, file, holder));
			holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
		}else if(file.messageAckType == 1){
			holder.decisionLayout.setVisibility(View.GONE);
			holder.bubbleLayout.setOnClickListener(new MessageAckClickListener(this, file, holder));
			holder.bottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
		}else if (file.messageAckType == 5) {
			holder.decisionLayout.setVisibility(View.GONE);
			holder.bubbleLayout.setOnClickListener(new MessageAckClickListener(this, file, holder));
			holder.bottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
		}

		holder.bubbleLayout.setOnLongClickListener(new MessageListLongClickListener(this));

		holder.bubbleLayout.setOnTouchListener(new MessageListTouchListener(this));

	}

	/**
	 * Binds view type 15, a received audio message. A deleted message hides the whole row.
	 * Otherwise it may queue a download during bind, restarts playback when the message is marked
	 * playing (isPlaying 1), shows the play icon when stopped, and shows download progress while
	 * fileDownloadStatus is 1.
	 */
	private void bindLeftAudioChatItem(final LeftAudioChatItemHolder holder, final EngageMMessage file, int position){

		setCornerRadius(holder.innerLayout);
		if(file.isDeleted){
			holder.rootView.setVisibility(View.GONE);
		}else{
			holder.rootView.setVisibility(View.VISIBLE);
			bindSelectionState(file, (ViewGroup) holder.rootView, holder.checkBox);

			// Fills the ack area, acknowledge button and countdown for this message.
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
			// Sets the bottom text, preview line limit and divider for the ack type.
			setLeftBottomMessage(file, holder.bottomText, holder.messageText, holder.separatorView, holder.msgTextLayout);
			bindMessageClick(file, holder.ackLayout, holder.messageText, holder.rootView);
			bindMessageText(file, holder.messageText);

			holder.rootView.setTag(file);
			// Decides whether tapping the caption opens the full text; see bindClickListeners.
			bindClickListeners(holder.messageText, holder.msgTextLayout, position);

			setupTextLongPress(holder.messageText);
			holder.msgTextLayout.setVisibility(View.VISIBLE);

			// Ack type 3 rows get a 215 dp wide waveform and preview, other rows 180 dp, converted
			// to pixels by UiUtility.dpToPx.
			if(file.messageAckType == 3){
				holder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context,215);
				holder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context,215);

				holder.msgTextLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}else{
				holder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context,180);
				holder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context,180);

				holder.msgTextLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			// A download is queued during bind only when ackStatus is 2 or 3, the network is up,
			// no download has started or the last one failed (status below 0 or 3), no
			// notification download is running, and no local file exists.
			int ackStatus = file.ackStatus;
			// check if the file has not started or has failed download, and not downloading through notification
			if ((ackStatus == 2 || ackStatus == 3) && Utility.isNetworkAvailable(context)
					&& ((file.mfile.fileDownloadStatus < 0) || (file.mfile.fileDownloadStatus==3))
					&& !file.mfile.isFileDownloadingFromNotification
					&& (file.mfile.localStorageDownloadedPath == null
					|| file.mfile.localStorageDownloadedPath.isEmpty())) {

				// Without storage permission nothing is queued but the preview still shows, so the
				// next bind tries again.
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
				// isPlaying 1 means play now, so binding calls playAudio; each rebind while the
				// flag is 1 builds a new player.
				if(file.isPlaying == 1){
					holder.waveForm.setVisibility(View.GONE);
					releasePlayer();
					holder.playButton.setImageResource(R.drawable.pause_grey);

					// Storage permission is checked before playing; without it the user is asked
					// and nothing plays.
					if(PermissionUtil.checkStoragePermission(context))
						playAudio(holder.waveForm, holder.previewImage, holder.playButton,
								file, file.bubbleUIFileType,holder);
					else
						PermissionUtil.askStorageStatePermission((BaseActivity)context);
					// Recorded so amplitudeHandler can stop playback when this row scrolls away.
					audioPlayingPosition = position;
				}else if(file.isPlaying != 2){
					holder.playButton.setImageResource(R.drawable.play_grey);
					holder.previewImage.setVisibility(View.VISIBLE);
					holder.waveForm.setVisibility(View.GONE);
				}
			}

				// Download state decides the progress views: -1 hides them, 1 shows the progress
				// tagged with viewId so TransactionQManager can draw into it and shows a cancel
				// button, and other states hide progress and show the ack layout.
				int fileDownloadStatus = file.mfile.fileDownloadStatus;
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
			// The preview and waveform both carry the message and open it through
			// handleDownloadFlow on tap.
			attachItemListeners(holder.previewImage, file);
			attachItemListeners(holder.waveForm, file);

		}

	}

	/**
	 * Binds view type 20 through a LeftAvcItemHolder. The replay button shows only until an hour
	 * after the time in the message id and sends taps to MultiTypeClickListener with action 2. A
	 * deleted message hides the row.
	 */
	private void bindRightChatItem(final LeftAvcItemHolder holder, final EngageMMessage file){

		setCornerRadius(holder.bubbleLayout);
		holder.replayButton.setVisibility(View.VISIBLE);
		// See isOlderThanOneHour for how the id is read as a time.
		if(isOlderThanOneHour(file.id)){
			holder.replayButton.setVisibility(View.GONE);
		}else{
			holder.replayButton.setVisibility(View.VISIBLE);
		}
		holder.replayButton.setOnClickListener(new MultiTypeClickListener(this,file,2));
		// Deleted messages keep their row but hide it, so positions do not shift.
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
			// Removes any line limit left by an earlier message on the recycled view.
			holder.messageText.setMaxLines(Integer.MAX_VALUE);
			holder.bottomText.setVisibility(View.VISIBLE);

			// Ack type 3 keeps the bottom text visible and type 1 hides it; other types keep the
			// visible state set just above.
			if(file.messageAckType == 3){
				holder.bottomText.setVisibility(View.VISIBLE);
			}else if(file.messageAckType == 1){
				holder.bottomText.setVisibility(View.GONE);
			}

			setSenderName(holder.senderNameText, file);
		}

	}
	
	
	/**
	 * Binds view type 13, a received file. The file icon is chosen from the name's extension and
	 * cached in mfile.previewImage, so later binds reuse it. Download progress shows while
	 * fileDownloadStatus is 1, and in every state the preview and file block open the file on tap.
	 */
	private void bindLeftFileChatItem(final LeftFileChatItemHolder holder, final EngageMMessage file, int Position){
		setCornerRadius(holder.innerCard);

		if(file.isDeleted){
			holder.rootView.setVisibility(View.GONE);
		}else{
			holder.rootView.setVisibility(View.VISIBLE);

			// Sets up the row for the current selection mode before the content is filled.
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
			// Shows the file name and size in parentheses.
			setFileInfo(file, holder.fileNameText, holder.fileSizeText);

			// Ack type 3 resizes the bubble to fit its text, time and ack layout.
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
				// The icon drawable is stored on the MFile, so every row showing this file reuses
				// it.
				imageViewRef = new SoftReference(holder.previewImage);
				file.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(file.mfile.name));
				holder.previewImage.setImageDrawable(file.mfile.previewImage);

			}
			
			// -1 hides progress; 1 shows progress tagged with viewId for TransactionQManager and a
			// cancel button; other states hide progress and show the ack layout.
			int fileDownloadStatus = file.mfile.fileDownloadStatus;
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

   /**
    * Binds view type 10, a received image. Without a preview it shows the placeholder and queues a
    * download whose result onFileHandled draws into the view saved in imageViewRef. With a
    * preview, only an uploaded file never downloaded (upload status 2, download status -1) gets a
    * tap handler and a queued download. The MFile is registered in DocsCache.masterDocsList so the
    * preview callback can find it by id.
    */
   private void bindLeftImageItem(LeftImageChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cornerCard);
        if(message.isDeleted){
            holder.mainLayout.setVisibility(View.GONE);
        }
        else{
            holder.mainLayout.setVisibility(View.VISIBLE);

            // Sets up the row for the current selection mode before the content is filled.
            bindSelectionState(message, holder.mainLayout, holder.selectCheckBox);

            EngageUser     colleague     = message.sender != null ? MAColleaguesCache.getInstance().
                    getColleague(message.sender) : null;
            setSenderAvatar(message, holder.senderImage, colleague);

            setLeftBottomMessage(message, holder.bottomText, holder.messageText, holder.bottomView, holder.contentLayout);
            // Passes the image row's views in bindAckState's order; the holder's aliases name them
            // accordingly.
            bindAckState(message, position, holder.contentLayout, holder.ackLayout, holder.ackHeaderText, holder.bottomText, holder.mainLayout, holder.messageText, holder.ackReadLayout, holder.ackReadText, holder.ackActionLayout, holder.ackActionText, holder.cornerCard);
            setFormattedTime(holder.dateTimeText, message.dateTime);
            setSenderName(holder.senderNameText, message);

            bindMessageClick(message, holder.downloadLayout, holder.messageText, holder.mainLayout);
            bindMessageText(message, holder.messageText);
            holder.mainLayout.setTag(message);

            holder.progressLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            // Built once and then shared by every image row.
            if (placeholderDrawable == null) {
                placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
            }
            bindClickListeners(holder.messageText, holder.contentLayout, position);
            setupTextLongPress(holder.messageText);


            MFile     mfile = message.mfile;
            Drawable previewImage = mfile.previewImage;
            String documentUrl = mfile.documentUrl;

            // A cached preview is shown at once; the remaining code only decides whether to
            // download.
            if(previewImage !=null){
                holder.attachmentImage.setImageDrawable(previewImage);

                // Only an uploaded file that was never downloaded gets its own tap handler and a
                // queued download.
                if (message.mfile.fileUploadStatus == 2 && message.mfile.fileDownloadStatus == -1) {
                    imageViewRef       = new SoftReference(holder.attachmentImage);

                        holder.attachmentImage.setTag(message);
                        holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EngageMMessage     message1 = (EngageMMessage) v.getTag();
                                // Opens the local view copy only while isDownloaded is false and a
                                // view path exists.
                                if (message1.mfile.localStorageViewPath != null && message1.mfile.localStorageViewPath.length() > 0 && !message1.mfile.isDownloaded) {
                                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                    }
                                        if (PermissionUtil.checkStoragePermission((BaseActivity) context)) {
                                            FileUtility.openAttachmentWithFileFormat(message1.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(message1.mfile.name), context, 0, null, message1.mfile.contentType);
                                        } else {
                                            // Calls the permission check again and opens nothing
                                            // on this tap.
                                            PermissionUtil.checkStoragePermission((BaseActivity) context);
                                        }
                                }
                            }
                        });

                        // A download needs a document URL; without one the cached preview simply
                        // stays.
                        if (documentUrl != null && documentUrl.trim().length() != 0) {
                            try {

                                // Uses the master copy of the file when one exists, so state set
                                // by other rows or earlier binds (download status, notification
                                // flag) decides whether to queue.
                                MFile oMfile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                                if (null == oMfile) {
                                    oMfile = message.mfile;
                                    DocsCache.masterDocsList.put(oMfile.id, oMfile);
                                }
                                // Downloads are queued only when images may be shown and box
                                // storage is not enabled.
                                if (Utility.canShowImage(context) && (!Utility.isBoxStorageEnabled(context))) {
                                    // Online, a download is queued when none has started or the
                                    // last one failed; offline, only a file already marked
                                    // downloaded with a status below zero is queued.
                                    if (Utility.isNetworkAvailable(context) && (oMfile.fileDownloadStatus < 0 || oMfile.fileDownloadStatus == 3) && !oMfile.isFileDownloadingFromNotification) {
                                        if (PermissionUtil.checkStoragePermission(context)) {
                                            DownloadTransaction docTransaction = getDownloadFileTransaction(message, imageViewRef, true);
                                            TransactionQManager.getInstance().addDownloadAttToQueue(docTransaction, chat);
                                        }
                                    } else if (!Utility.isNetworkAvailable(context) && oMfile.fileDownloadStatus < 0 && oMfile.isDownloaded && !oMfile.isFileDownloadingFromNotification) {
                                        if (PermissionUtil.checkStoragePermission(context)) {
                                            DownloadTransaction docTransaction = getDownloadFileTransaction(message, imageViewRef, true);
                                            TransactionQManager.getInstance().addDownloadAttToQueue(docTransaction, chat);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // Any exception while looking up or queuing falls back to the
                                // placeholder image.
                                e.printStackTrace();
                                holder.attachmentImage.setImageDrawable(placeholderDrawable);

                            }

                        }


                }
            }else {
                // No preview yet: the placeholder shows and this view is saved as the target of
                // the download's result.
                imageViewRef       = new SoftReference(holder.attachmentImage);
                holder.attachmentImage.setImageDrawable(placeholderDrawable);
                holder.attachmentImage.setVisibility(View.VISIBLE);
                holder.attachmentImage.setTag(message);

                if (documentUrl != null && documentUrl.trim().length() != 0) {
                    try {

                        // The master copy decides the download state; when it already has a
                        // preview, that preview is copied to this message and shown.
                        MFile oMfile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                        if (null == oMfile) {
                            oMfile = message.mfile;
                            DocsCache.masterDocsList.put(oMfile.id, oMfile);
                        } else if (oMfile.previewImage != null) {
                            // another copy of this file (another load of the message) was fetched: its
                            // picture is this row's, as no download of this copy follows
                            message.mfile.previewImage = oMfile.previewImage;
                            holder.attachmentImage.setImageDrawable(oMfile.previewImage);
                        }
                        // Same queue rules as the branch above.
                        if (Utility.canShowImage(context) && (!Utility.isBoxStorageEnabled(context))) {
                            if (Utility.isNetworkAvailable(context) && (oMfile.fileDownloadStatus < 0 || oMfile.fileDownloadStatus == 3) && !oMfile.isFileDownloadingFromNotification) {
                                if (PermissionUtil.checkStoragePermission(context)) {
                                    DownloadTransaction docTransaction = getDownloadFileTransaction(message, imageViewRef, true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(docTransaction, chat);
                                }
                            } else if (!Utility.isNetworkAvailable(context) && oMfile.isDownloaded && oMfile.fileDownloadStatus < 0 && !oMfile.isFileDownloadingFromNotification) {
                                if (PermissionUtil.checkStoragePermission(context)) {
                                    DownloadTransaction docTransaction = getDownloadFileTransaction(message, imageViewRef, true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(docTransaction, chat);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any failure keeps the placeholder showing.
                        e.printStackTrace();
                        holder.attachmentImage.setImageDrawable(placeholderDrawable);

                    }

                }

            }


            // Download state decides the overlay: -1 only wires the tap; 1 shows progress unless
            // the file is already downloaded or was uploaded from this device; other states hide
            // the download icon and show the unavailable view when status is 4 and there is no
            // preview.
            if (message.mfile.fileDownloadStatus == -1) {

                attachItemListeners(holder.attachmentImage, message);

            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.unavailableView.setVisibility(View.GONE);
                if (message.mfile.isDownloaded) {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadLayout.setVisibility(View.VISIBLE);
                } else {
                    if (message.mfile.fileUploadStatus == 2) {

                        holder.downloadIcon.setVisibility(View.INVISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.downloadLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadLayout.setVisibility(View.VISIBLE);

                        holder.progressLayout.setTag(message.viewId);
                        // The progress layout is tagged with viewId so TransactionQManager draws
                        // this download's progress into it.
                        TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressLayout);

                        holder.progressLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The download icon cancels the download on tap.
                bindDownloadButton(message, holder.downloadIcon);

                attachItemListeners(holder.attachmentImage, message);

            } else {
                // Status 4 without a preview marks the image as unavailable.
                if (message.mfile.fileDownloadStatus == 4 && message.mfile.previewImage == null) {
                    holder.unavailableView.setVisibility(View.VISIBLE);
                } else {
                    holder.unavailableView.setVisibility(View.GONE);
                }
                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);

                attachItemListeners(holder.attachmentImage, message);
            }
        }

    }

    /**
     * Binds view type 17, a received video. A conversion indicator shows until a mobile streaming
     * URL exists; the thumbnail URL is requested once per file id; the preview is fetched from
     * docPreviewUrl while the blank placeholder is still showing; and streamingUri is set only
     * when the row should play, which is what lets the holder's initialize build a player.
     */
    private void bindLeftVideoItem(LeftVideoChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cornerCard);
        if(message.isDeleted){
            holder.mainLayout.setVisibility(View.GONE);
        }else {
            holder.mainLayout.setTag(message);
            holder.mainLayout.setVisibility(View.VISIBLE);

            // The row container and the player view both get the selection handlers.
            bindSelectionState(message, holder.mainLayout, holder.selectCheckBox);
            // Giving the player view the same handling lets a tap on a playing video still select
            // the message in delete mode.
            bindSelectionState(message, holder.playerView, holder.selectCheckBox);

            EngageUser colleague;

            colleague = message.sender != null ? MAColleaguesCache.getInstance().
                    getColleague(message.sender) : null;
            setSenderAvatar(message, holder.senderImage, colleague);

            setLeftBottomMessage(message, holder.bottomText, holder.messageText, holder.bottomView, holder.contentLayout);
            bindAckState(message, position, holder.contentLayout, holder.ackLayout, holder.ackHeaderText, holder.bottomText, holder.mainLayout, holder.messageText, holder.ackReadLayout, holder.ackReadText, holder.ackActionLayout, holder.ackActionText, holder.cornerCard);
            setFormattedTime(holder.dateTimeText, message.dateTime);
            setSenderName(holder.senderNameText, message);

            bindMessageClick(message, holder.downloadLayout, holder.messageText, holder.mainLayout);
            holder.contentLayout.setVisibility(View.VISIBLE);

            // The thumbnail view becomes the image view that setImageURL reports back to.
            imageViewRef = new SoftReference(holder.thumbnailView);

            bindMessageText(message, holder.messageText);

            bindClickListeners(holder.messageText, holder.contentLayout, position);

            setupTextLongPress(holder.messageText);

            // A streaming URL, or isVideoConversionShow being false, shows the play overlay
            // instead of the conversion indicator.
            if ((message.mfile.mobileStreamingUrl != null && message.mfile.mobileStreamingUrl.length() != 0) || !message.isVideoConversionShow) {
                holder.conversionIndicator.setVisibility(View.GONE);
                holder.playOverlay.setVisibility(View.VISIBLE);
                holder.conversionLabel.setVisibility(View.GONE);
            } else {
                // Clearing streamingUri keeps a recycled holder from playing a previous message's
                // video while conversion is pending.
                holder.streamingUri = null;
                holder.conversionIndicator.setVisibility(View.VISIBLE);
                holder.playOverlay.setVisibility(View.GONE);
                holder.conversionLabel.setVisibility(View.VISIBLE);
            }

            MFile     mfile          = message.mfile;
            Drawable  previewImage   = mfile.previewImage;
            String    previewDocUriTemp    = mfile.docPreviewUrl;
            String    videioId = mfile.id;

            // A missing preview is replaced by the blank placeholder, which the bitmap comparison
            // below treats as no preview yet.
            if (previewImage == null) {
                previewImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
                holder.thumbnailView.setImageDrawable(previewImage);
                //placeholder
            } else {
                holder.thumbnailView.setImageDrawable(previewImage);
            }

            // videoAttchmentsList holds the file ids whose thumbnail URL was already requested, so
            // each file sends the request once until the constructor clears the list.
            if(Utility.getObjectLocationinVector(((MAComposeScreen)activity).videoAttchmentsList, videioId)==-1){
                if((message.mfile.mobileStreamingUrl== null || message.mfile.mobileStreamingUrl.length()== 0)){
                    ((MAComposeScreen)activity).videoAttchmentsList.add(videioId);
                    // The reply goes to cacheListener, which is expected to fill in the message's
                    // streaming and preview URLs.
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, message);
                }
            }

            // Both drawables are cast to BitmapDrawable to compare their bitmaps.
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) previewImage);
            Bitmap previewBitmap = bitmapDrawable.getBitmap();
            Drawable tempDrawable = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            Bitmap tempBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
            // Fetches from the server only when docPreviewUrl is not empty and the shown bitmap
            // matches the blank placeholder's; docPreviewUrl must not be null.
            if (previewDocUriTemp.length() != 0 && previewBitmap != null && tempBitmap != null && (previewBitmap.equals(tempBitmap) || previewBitmap == tempBitmap)) {
                holder.thumbnailView.setTag(message);

                // Spaces are escaped as %20 so the string parses as a URL.
                String docPreviewUrl = previewDocUriTemp.replaceAll(" ", "%20");
                // Type -100 routes the finished download to the file-preview branch of
                // ImageAvailableFor(ModelDataHolder, String), keyed by the file id.
                ModelDataHolder dataHolder = new ModelDataHolder(((MModel) message.mfile).id, -100);
                try {
                    holder.thumbnailView.setImageURL(new URL(docPreviewUrl), docPreviewUrl, true, placeholderDrawable, (ImageAvailableNotifier) listenerRef.get(), dataHolder, (RoundedPhotoView) imageViewRef.get(), true, "");
                    // On success the preview view is shown; the downloaded image arrives later
                    // through ImageAvailableFor.
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.thumbnailView.setImageDrawable(placeholderDrawable);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                }

            } else if (previewImage != null) {
                holder.thumbnailView.setImageDrawable(previewImage);
                holder.thumbnailView.setVisibility(View.VISIBLE);
            }

            // With auto play, a message whose isPlaying is 0 and that has a streaming URL is set
            // up to play; any other isPlaying value shows the thumbnail and play overlay. Without
            // auto play only isPlaying 1 plays.
            if (isAutoPlay ) {

                if (message.isPlaying == 0) {

                    if (message.mfile.mobileStreamingUrl != null && message.mfile.mobileStreamingUrl.length() != 0) {

                        // Audio is stopped first so audio and video do not play together, and
                        // selectedIndex 2 starts the error fallback at the stream URL.
                        currentVideoPlayingPostion=position;
                        stopAudioPlay(false);
                        selectedIndex = 2;
                        Uri uri = Uri.parse(message.mfile.mobileStreamingUrl);
                        // Setting the stream URI is what lets initialize build the player for this
                        // row.
                        holder.streamingUri = uri;

                        holder.message = message;
                        holder.playerView.setVisibility(View.VISIBLE);
                        holder.playOverlay.setVisibility(View.GONE);
                        // Shows the player and makes its full-screen button open the streaming
                        // screen for this message.
                        setupVideoFullscreenButton(holder.playerView, message);
                    } else {
                        // No streaming URL yet: no URI, no player, only the thumbnail.
                        holder.streamingUri = null;
                        holder.playerView.setVisibility(View.GONE);
                        holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                        holder.thumbnailView.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.streamingUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.playOverlay.setVisibility(View.VISIBLE);
                }
            } else {
                if (message.isPlaying == 1) {
                    if (message.mfile.mobileStreamingUrl != null && message.mfile.mobileStreamingUrl.length() != 0) {

                        message.isPlaying = 1;
                        currentVideoPlayingPostion=position;
                        stopAudioPlay(false);

                        Uri uri = Uri.parse(message.mfile.mobileStreamingUrl);
                        selectedIndex = 2;
                        holder.streamingUri = uri;
                        holder.message = message;
                        holder.playerView.setVisibility(View.VISIBLE);
                        holder.playOverlay.setVisibility(View.GONE);
                        setupVideoFullscreenButton(holder.playerView, message);
                    } else {
                        holder.streamingUri = null;
                        holder.playerView.setVisibility(View.GONE);
                        holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                        holder.thumbnailView.setVisibility(View.VISIBLE);
                        holder.playOverlay.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.streamingUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.playOverlay.setVisibility(View.VISIBLE);
                }
            }

            // Both -1 and 1 attach the same tap listeners to the thumbnail; other states leave the
            // thumbnail's listeners as they were.
            if (message.mfile.fileDownloadStatus == -1) {

                attachItemListeners(holder.thumbnailView, message);

            } else if (message.mfile.fileDownloadStatus == 1) {
                attachItemListeners(holder.thumbnailView, message);
            }
        }

    }


    /**
     * Binds view type 16, an audio message sent by the current user. While the upload is running
     * or has failed (fileUploadStatus 1 or more and not 2) it shows the upload state with a cancel
     * button; after success it behaves like the received audio row: bind-time download, play or
     * paused state, and download progress.
     */
    private void bindRightAudioItem(RightAudioChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cornerCard);
        holder.mainLayout.setVisibility(View.VISIBLE);

        holder.mainLayout.setTag(message);

        bindSelectionState(message, holder.mainLayout, holder.selectCheckBox);
        RightAudioChatItemHolder opViewHolder         = holder;
        ImageView                rightUserAvatarImage = opViewHolder.senderImage;
        EngageUser               colleague            = null;
        if (message.sender != null) {
            colleague = Engage.myUser;
        }
        // Hides the avatar column, as on the other rows of the current user.
        bindOwnAvatar(message, rightUserAvatarImage, opViewHolder.avatarLayout, opViewHolder.cornerCard);

        // Fills the read-receipt area, which shows only once the message is sent or delivered.
        updateAckStatus(message, holder.contentLayout, holder.ackHeaderText, holder.ackLayout, holder.bottomText, holder.messageText,  holder.ackCountText);

        setAckBottomMessage(message, holder.bottomText, holder.messageText,holder.bottomView);

        bindMessageClick(message, holder.downloadLayout, holder.messageText, holder.mainLayout);

        setFormattedTime(holder.dateTimeText, message.dateTime);

        holder.contentLayout.setVisibility(View.VISIBLE);

        // Ack type 3 rows get a 215 dp waveform and preview, others 180 dp.
        if(message.messageAckType ==  3){
            holder.waveFormView.getLayoutParams().width = UiUtility.dpToPx(context, 215f);
            holder.audioIcon.getLayoutParams().width = UiUtility.dpToPx(context, 215f);
            holder.contentLayout.getLayoutParams().width =  ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            holder.waveFormView.getLayoutParams().width = UiUtility.dpToPx(context, 180f);
            holder.audioIcon.getLayoutParams().width = UiUtility.dpToPx(context, 180f);
            holder.contentLayout.getLayoutParams().width =  ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // fileUploadStatus 2 is the success value set by onUploadFileHandled; values below 1 and
        // the value 2 take the bind-as-received branch.
        if (message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2) {
            bindMessageText(message, holder.messageText);

            holder.audioIcon.setTag(message);
            holder.audioIcon.setVisibility(View.VISIBLE);

            holder.downloadIcon.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.waveFormView.setVisibility(View.GONE);
            // No tap on the preview while the upload is unfinished.
            holder.audioIcon.setOnClickListener(null);

            String       docPreviewUrl = message.mfile.documentUrl;

            // An upload that ended with status 3, 1000 or 4 while ackStatus is 1 hides the
            // progress and shows the download layout.
            if ((message.mfile.fileUploadStatus == 3 || message.mfile.fileUploadStatus == 1000 || message.mfile.fileUploadStatus == 4) && message.ackStatus == 1) {
                holder.progressLayout.setVisibility(View.GONE);
                message.ackStatus = 1;
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.senderImage.setTag(message);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            }

            // The cancel button removes the upload from TransactionQManager.
            attachUploadListeners(holder.downloadIcon, holder.audioIcon, message);
        } else {
            bindMessageText(message, holder.messageText);
            bindClickListeners(holder.messageText, holder.contentLayout, position);
            setupTextLongPress(holder.messageText);

                // Same automatic download rule as the received audio row: ackStatus 2 or 3,
                // network up, no or failed download, no notification download, and no local file.
                if (((message.ackStatus == 2 || message.ackStatus == 3) && Utility.isNetworkAvailable(context)) && (message.mfile.fileDownloadStatus < 0 || message.mfile.fileDownloadStatus == 3) && !message.mfile.isFileDownloadingFromNotification && (message.mfile.localStorageDownloadedPath == null || message.mfile.localStorageDownloadedPath.isEmpty())) {

                    if (PermissionUtil.checkStoragePermission(context)) {

                        DownloadTransaction docTransaction = getDownloadFileTransaction(message, null, true);
                        TransactionQManager.getInstance().addDownloadAttToQueue(docTransaction, chat);
                    }

                    holder.audioIcon.setVisibility(View.VISIBLE);

                    holder.waveFormView.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.GONE);
                } else if (message.mfile.localStorageDownloadedPath != null && !message.mfile.localStorageDownloadedPath.isEmpty()) {

                    holder.playButton.setVisibility(View.VISIBLE);
                    int isPlaying = message.isPlaying;
                    // isPlaying 1 restarts playback on bind; 2 (paused) leaves the views; 0 shows
                    // the preview and play icon.
                    if (isPlaying == 1) {
                        holder.waveFormView.setVisibility(View.GONE);
                        releasePlayer();
                        holder.playButton.setImageResource(R.drawable.pause_grey);

                        if (PermissionUtil.checkStoragePermission(context)) {

                            playAudio(holder.waveFormView, holder.audioIcon, holder.playButton, message, message.bubbleUIFileType, holder);
                        } else {
                            PermissionUtil.askStorageStatePermission(((BaseActivity) context));
                        }
                        // Recorded so amplitudeHandler can stop playback when this row scrolls
                        // away.
                        audioPlayingPosition = position;
                    } else if (isPlaying != 2) {
                        holder.playButton.setImageResource(R.drawable.play_grey);
                        holder.audioIcon.setVisibility(View.VISIBLE);

                        holder.waveFormView.setVisibility(View.GONE);
                    }
                }


            // -1 hides progress; 1 shows progress tagged with viewId and a cancel button; other
            // states hide progress and show the download layout.
            if (message.mfile.fileDownloadStatus == -1) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);

            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.VISIBLE);

                holder.progressLayout.setTag(message.viewId);
                TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressLayout);

                bindDownloadButton(message, holder.downloadIcon);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
            }

            holder.waveFormView.setTag(message);
            attachItemListeners(holder.audioIcon, message);
            attachItemListeners(holder.waveFormView, message);
        }

       // The ack indicator is the important-notes layout, shown only for ack type 1.
       if (message.messageAckType ==  1) {
            holder.ackIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.ackIndicator.setVisibility(View.GONE);
        }
    }
    /**
     * Binds view type 21 through a RightAvcItemHolder. The open button, which is the row's join
     * link, shows only until an hour after the time in the message id and opens through
     * OpenLinkClickListener. The effect icon shows when message.anim is not empty, at half opacity
     * while audioPlaying is set.
     */
    private void bindTextHolder(RightAvcItemHolder holder, EngageMMessage message) {
        setCornerRadius(holder.cardView);
        holder.chatItemLayout.setVisibility(View.VISIBLE);
        holder.chatItemLayout.setTag(message);
        holder.openButton.setVisibility(View.VISIBLE);
        if (isOlderThanOneHour(message.id)) {
            holder.openButton.setVisibility(View.GONE);
        } else {
            holder.openButton.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the button is hidden, so it works again if the row is
        // rebound.
        holder.openButton.setOnClickListener(new OpenLinkClickListener(this, message));

        bindSelectionState(message, holder.chatItemLayout, holder.selectCheckBox);

        EngageUser mEngageUser = message.sender != null ? Engage.myUser : null;
        if (mEngageUser != null) {
            mEngageUser = Engage.myUser;
        }
        bindMessageClick(message, holder.messageLayout, holder.messageText, holder.chatItemLayout);
        setFormattedTime(holder.timeText, message.dateTime);
        holder.messageText.setMaxLines(Integer.MAX_VALUE);
        // Sets the delivery icon and the tappable count layout from ackStatus.
        updateAckIcon(message, holder.actionIcon, holder.actionLayout, holder.cardView);
        // Ack type 3 shows the indicator and its text; every other type hides both.
        if (message.messageAckType == 3) {
            holder.ackIndicator.setVisibility(View.VISIBLE);
            holder.ackIndicatorText.setVisibility(View.VISIBLE);
        } else {
            holder.ackIndicator.setVisibility(View.GONE);
            holder.ackIndicatorText.setVisibility(View.GONE);
        }
        // Ack type 1 widens the bubble to MATCH_PARENT only when its text or ack layout needs more
        // than the bubble's measured width.
        if (message.messageAckType == 1) {
            adjustLayoutWidth(holder.bubbleLayout, holder.messageText, holder.messageLayout);
        }
        // An effect string makes the row replayable through ItemActionClickListener with action 2.
        String effects = message.anim;
        if (effects != null) {
            if (!effects.equals("")) {
                holder.effectIcon.setVisibility(View.VISIBLE);
                if (audioPlaying) {
                    holder.effectIcon.setAlpha(0.5f);
                } else {
                    holder.effectIcon.setAlpha(1.0f);
                }
                holder.effectIcon.setOnClickListener(new ItemActionClickListener(this, message, 2));
            } else {
                holder.effectIcon.setVisibility(View.GONE);
            }
        } else {
            holder.effectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds view type 14, a file sent by the current user. While the upload is running or failed
     * it shows upload progress drawn by TransactionQManager.setProgressView and a cancel button;
     * after success it behaves like a received file with download states, and the file icon from
     * the extension is cached on the MFile.
     */
    private void bindRightFileHolder(RightFileChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cardView);
        holder.chatItemLayout.setVisibility(View.VISIBLE);
        bindSelectionState(message, holder.chatItemLayout, holder.selectCheckBox);
        holder.chatItemLayout.setTag(message);
        EngageUser mEngageUser;
        mEngageUser = message.sender != null ? Engage.myUser : null;
        if (mEngageUser != null) {
            mEngageUser = Engage.myUser;
        }
        // Delivery icon first, then the read-receipt area.
        updateAckIcon(message, holder.actionIcon, holder.actionLayout, holder.cardView);
        updateAckStatus(message, holder.ackLayout, holder.ackStatusText, holder.ackCountLayout, holder.ackBottomText, holder.messageText, holder.ackCountText);
        if (message.messageAckType == 3) {
            // Ack type 3 resizes the bubble to fit text, time and ack layout.
            adjustBubbleWidthWithLayout(message, holder.ackLayout, holder.messageText, holder.ackBottomText, holder.fileInfoLayout);
        }
        holder.ackLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(message, holder.ackBottomText, holder.messageText, holder.ackBottomDivider);
        bindMessageClick(message, holder.messageLayout, holder.messageText, holder.chatItemLayout);
        setFormattedTime(holder.timeText, message.dateTime);
        setFileInfo(message, holder.fileNameText, holder.fileSizeText);
        MFile mfile = message.mfile;
        // Upload branch: fileUploadStatus 1 or more and not 2.
        if (mfile != null && mfile.fileUploadStatus >= 1 && mfile.fileUploadStatus != 2) {
            Drawable drawable = mfile.previewImage;
            bindMessageText(message, holder.messageText);
            holder.fileImage.setTag(message);
            // A cached preview hides the transfer button; the status check below may show it
            // again.
            if (drawable != null) {
                holder.fileImage.setImageDrawable(drawable);
                holder.transferButton.setVisibility(View.INVISIBLE);
            }
            MFile file = message.mfile;
            String pathFile = file.documentUrl;
            // Progress shows unless the upload ended with status 3, 1000 or 4 and ackStatus is 1;
            // in that end state the action icon opens through the screen's click listener.
            if ((file.fileUploadStatus != 3 && file.fileUploadStatus != 1000 && file.fileUploadStatus != 4) || message.ackStatus != 1) {
                holder.transferButton.setVisibility(View.VISIBLE);
                holder.progressView.setTag(message.viewId);
                // setProgressView is the upload counterpart of setDownloadProgressView, matched by
                // the viewId tag.
                TransactionQManager.getInstance().setProgressView(message, message.task, holder.progressView);
                holder.progressView.setVisibility(View.VISIBLE);
            } else {
                holder.transferButton.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.GONE);
                message.ackStatus = 1;
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.actionIcon.setVisibility(View.VISIBLE);
                holder.actionIcon.setTag(message);
                holder.actionIcon.setOnClickListener(clickListener);
            }
            attachUploadListeners(holder.transferButton, holder.fileImage, message);
        } else {
            bindMessageText(message, holder.messageText);
            bindClickListeners(holder.messageText, holder.ackLayout, position);
            setupTextLongPress(holder.messageText);
            Drawable drawable = message.mfile.previewImage;
            if (drawable != null) {
                holder.fileImage.setImageDrawable(drawable);
            } else {
                // The extension icon is stored on the MFile so later binds reuse it.
                imageViewRef = new SoftReference(holder.fileImage);
                Drawable mDrawable = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                message.mfile.previewImage = mDrawable;
                holder.fileImage.setImageDrawable(message.mfile.previewImage);
            }
            // Download states as on the received file row: -1 no progress, 1 progress with cancel,
            // others no progress.
            if (message.mfile.fileDownloadStatus == -1) // Not downloaded ever
            {
                holder.transferButton.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                attachItemListeners(holder.fileImage, message);
                attachItemListeners(holder.fileInfoLayout, message);
            } else if (message.mfile.fileDownloadStatus == 1) // downloading
            {
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.progressView.setTag(message.viewId);
                TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressView);
                holder.progressView.setVisibility(View.VISIBLE);
                attachItemListeners(holder.fileImage, message);
                attachItemListeners(holder.fileInfoLayout, message);
                bindDownloadButton(message, holder.transferButton);
            } else
            {
                holder.transferButton.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                attachItemListeners(holder.fileImage, message);
                attachItemListeners(holder.fileInfoLayout, message);
            }
        }

        // The ack-required marker is the important-notes layout, shown for ack type 1.
        if (message.messageAckType == 1) {
            holder.ackRequiredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ackRequiredIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds view type 9, an image sent by the current user. During the upload the preview is
     * rebuilt from the local file at documentUrl, rotated and scaled, and cached on the MFile.
     * After the upload it follows the same preview, download queue and download state rules as the
     * received image row.
     */
    private void bindRightImageHolder(RightImageChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cardView);
        holder.chatItemLayout.setVisibility(View.VISIBLE);
        bindSelectionState(message, holder.chatItemLayout, holder.selectCheckBox);
        holder.progressView.setVisibility(View.GONE);
        // The shared placeholder is built on first use.
        if (placeholderDrawable == null) {
            placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
        }
        holder.chatItemLayout.setTag(message);
        EngageUser mEngageUser;
        mEngageUser = message.sender != null ? Engage.myUser : null;
        if (mEngageUser != null) {
            mEngageUser = Engage.myUser;
        }
        updateAckIcon(message, holder.actionIcon, holder.actionLayout, holder.cardView);
        // Fills the read-receipt area, shown only once sent or delivered.
        updateAckStatus(message, holder.ackLayout, holder.ackStatusText, holder.ackCountLayout, holder.ackBottomText, holder.messageText, holder.ackCountText);
        holder.ackLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(message, holder.ackBottomText, holder.messageText, holder.ackBottomDivider);
        bindMessageClick(message, holder.messageLayout, holder.messageText, holder.chatItemLayout);
        setFormattedTime(holder.timeText, message.dateTime);
        MFile mFile = message.mfile;
        if (mFile != null && mFile.fileUploadStatus >= 1 && mFile.fileUploadStatus != 2) {
            bindMessageText(message, holder.messageText);
            Drawable drawableCached = null;
            // getRotatedBitamp reads the local file at documentUrl; the first bitmap is scaled
            // into a chat_image_max_width square and cached. This runs on every bind during the
            // upload.
            ArrayList<Bitmap> drawablesRotated = FileUtility.getRotatedBitamp(message.mfile.documentUrl);
            if (drawablesRotated != null && drawablesRotated.size() > 0) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), drawablesRotated.get(0));
                Bitmap bitmap = drawable.getBitmap();

                bitmap = FileUtility.createScaledBitmap(bitmap,
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width),
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                drawableCached = new BitmapDrawable(context.getResources(), bitmap);
                message.mfile.previewImage = drawableCached;
            }

            if (drawableCached != null)
                holder.attachmentImage.setImageDrawable(drawableCached);
            // The preview has no tap while the upload is unfinished.
            holder.attachmentImage.setOnClickListener(null);
            MFile file = message.mfile;
            // Progress shows unless the upload ended with status 3, 1000 or 4 and ackStatus is 1;
            // in that end state the action icon opens through the screen's click listener.
            if ((file.fileUploadStatus != 3 && file.fileUploadStatus != 1000 && file.fileUploadStatus != 4) || message.ackStatus != 1) {
                holder.transferButton.setVisibility(View.VISIBLE);
                holder.downloadFailedView.setVisibility(View.GONE);
                holder.progressView.setTag(message.viewId);
                TransactionQManager.getInstance().setProgressView(message, message.task, holder.progressView);
                holder.progressView.setVisibility(View.VISIBLE);
            } else {
                if (file.previewImage != null)
                    holder.attachmentImage.setImageDrawable(file.previewImage);

                holder.transferButton.setVisibility(View.INVISIBLE);
                message.ackStatus = 1;
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.actionIcon.setVisibility(View.VISIBLE);
                holder.actionIcon.setTag(message);
                holder.actionIcon.setOnClickListener(clickListener);
                if (message.mfile.fileDownloadStatus == 4) {
                    if (drawableCached == null)
                        holder.downloadFailedView.setVisibility(View.VISIBLE);
                }
            }
            holder.downloadFailedView.setVisibility(View.GONE);
            // The transfer button cancels the upload.
            attachUploadListeners(holder.transferButton, holder.attachmentImage, message);
        } else {
            bindMessageText(message, holder.messageText);
            bindClickListeners(holder.messageText, holder.ackLayout, position);
            setupTextLongPress(holder.messageText);
            setupTextLongPress(holder.messageText);
            Drawable previewImageDrawable = message.mfile.previewImage;
            String pathFile = message.mfile.documentUrl;
            // A cached preview is shown; only an uploaded, never-downloaded file gets its own tap
            // and a queued download.
            if (previewImageDrawable != null) // previewImage exists
            {
                holder.attachmentImage.setImageDrawable(previewImageDrawable);
                // Upload status 2 and download status -1: the file was sent from here and no
                // download was tried.
                if (message.mfile.fileUploadStatus == 2 && message.mfile.fileDownloadStatus == -1) {
                    imageViewRef = new SoftReference(holder.attachmentImage);
                    holder.attachmentImage.setTag(message);
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            EngageMMessage messagesEntry = (EngageMMessage) view.getTag();
                            String localViewPath = messagesEntry.mfile.localStorageViewPath;
                            // Opens the local view copy while isDownloaded is false.
                            if (localViewPath != null && localViewPath.length() > 0 && !messagesEntry.mfile.isDownloaded) {
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                }
                                if (PermissionUtil.checkStoragePermission((BaseActivity) context)) {

                                    FileUtility.openAttachmentWithFileFormat(messagesEntry.mfile.localStorageViewPath,
                                            FileUtility.getExtentionOfFile(messagesEntry.mfile.name),
                                            context, 0, null, messagesEntry.mfile.contentType);
                                } else {
                                    PermissionUtil.checkStoragePermission((BaseActivity) context);
                                }

                            }
                        }
                    });

                    // Same queue rules as the received image row, judged on the master copy in
                    // DocsCache.
                    if (pathFile != null && pathFile.trim().length() != 0) {
                        try {
                            MFile messageAttachment = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                            if (messageAttachment == null) {
                                messageAttachment = message.mfile;
                                DocsCache.masterDocsList.put(messageAttachment.id, messageAttachment);
                            }
                            if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                                if ((Utility.isNetworkAvailable(context))
                                        && (messageAttachment.fileDownloadStatus < 0 || messageAttachment.fileDownloadStatus == 3)
                                        && !messageAttachment.isFileDownloadingFromNotification) {
                                    if (PermissionUtil.checkStoragePermission(context)) {
                                        DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true);
                                        TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                    }
                                } else if (!Utility.isNetworkAvailable(context) && messageAttachment.fileDownloadStatus < 0 && messageAttachment.isDownloaded && !messageAttachment.isFileDownloadingFromNotification) {
                                    if (PermissionUtil.checkStoragePermission(context)) {
                                        DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true);
                                        TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.attachmentImage.setImageDrawable(placeholderDrawable);
                        }
                    }
                }
            } else {
                // No preview: the placeholder shows and this view receives the downloaded preview.
                imageViewRef = new SoftReference(holder.attachmentImage);
                holder.attachmentImage.setImageDrawable(null);
                holder.attachmentImage.setImageDrawable(placeholderDrawable);
                holder.attachmentImage.setVisibility(View.VISIBLE);
                holder.attachmentImage.setTag(message);
                if (pathFile != null && pathFile.trim().length() != 0) {
                    try {
                        MFile messageAttachment = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                        if (messageAttachment == null) {
                            messageAttachment = message.mfile;
                            DocsCache.masterDocsList.put(messageAttachment.id, messageAttachment);
                        }
                        if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                            if ((Utility.isNetworkAvailable(context))
                                    && (messageAttachment.fileDownloadStatus < 0 || messageAttachment.fileDownloadStatus == 3)
                                    && !messageAttachment.isFileDownloadingFromNotification) {
                                if (PermissionUtil.checkStoragePermission(context)) {
                                    DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                }
                            } else if (!Utility.isNetworkAvailable(context) && messageAttachment.isDownloaded && messageAttachment.fileDownloadStatus < 0 && !messageAttachment.isFileDownloadingFromNotification) {
                                if (PermissionUtil.checkStoragePermission(context)) {
                                    DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.attachmentImage.setImageDrawable(placeholderDrawable);
                    }
                }
            }

            // Download states as on the received image row, except that status 4 without a preview
            // shows the failed view.
            if (message.mfile.fileDownloadStatus == -1) // Not downloaded ever
            {
                holder.transferButton.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.GONE);
                attachItemListeners(holder.attachmentImage, message);
            } else if (message.mfile.fileDownloadStatus == 1) // downloading
            {
                holder.downloadFailedView.setVisibility(View.GONE);
                if (message.mfile.isDownloaded) {
                    holder.transferButton.setVisibility(View.INVISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                } else {
                    if (message.mfile.fileUploadStatus == 2) {
                        holder.transferButton.setVisibility(View.INVISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.messageLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.transferButton.setVisibility(View.VISIBLE);
                        holder.messageLayout.setVisibility(View.VISIBLE);
                        holder.progressView.setTag(message.viewId);
                        TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressView);
                        holder.progressView.setVisibility(View.VISIBLE);
                        bindDownloadButton(message, holder.transferButton);
                    }
                }
                attachItemListeners(holder.attachmentImage, message);
            } else {
                if (message.mfile.fileDownloadStatus == 4 && message.mfile.previewImage == null) {
                    holder.downloadFailedView.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadFailedView.setVisibility(View.GONE);
                }
                holder.transferButton.setVisibility(View.INVISIBLE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.actionIcon.setVisibility(View.VISIBLE);
                holder.attachmentImage.setVisibility(View.VISIBLE);
                holder.attachmentImage.setTag(message);
                attachItemListeners(holder.attachmentImage, message);
            }
        }

        if (message.messageAckType == 1) {
            holder.ackRequiredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ackRequiredIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds view type 18, a video sent by the current user. During the upload it shows a local
     * preview built from the file at documentUrl and no player. After the upload it follows the
     * received video rules: conversion indicator, one thumbnail URL request per file id, server
     * preview fetch while the placeholder shows, and videoUri set only when the row should play.
     */
    private void bindRightVideoChatItem(MessageListRecyclerView.RightVideoChatItemHolder holder,
                                        EngageMMessage msg, int position) {
        setCornerRadius(holder.innerLayout);

        holder.rootView.setTag(msg);

        // The row and the player view both get the selection handlers.
        bindSelectionState(msg, (ViewGroup) holder.rootView, holder.checkBox);
        bindSelectionState(msg, holder.playerView, holder.checkBox);

        if (msg.sender != null) {
            EngageUser sender = Engage.myUser;
        }
        // Delivery icon first, then the read-receipt area.
        updateAckIcon(msg, holder.acknowledgeIcon, holder.failVisibilityLayout, holder.innerLayout);

        updateAckStatus(msg, holder.msgTxtLayout, holder.ackCountText, holder.ackVisibilityLayout, holder.bottomTxt, holder.msgTxt, holder.ackTimeTxt);

        holder.msgTxtLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(msg, holder.bottomTxt, holder.msgTxt, holder.separatorView);

        bindMessageClick(msg, holder.ackLayout, holder.msgTxt, holder.rootView);

        setFormattedTime(holder.timeTxt, msg.dateTime);

        // Upload branch: fileUploadStatus 1 or more and not 2.
        if (msg.mfile.fileUploadStatus >= 1 && msg.mfile.fileUploadStatus != 2) {
            // Clearing videoUri keeps the recycled holder from building a player during the
            // upload.
            holder.videoUri = null;

            bindMessageText(msg, holder.msgTxt);

            holder.playImage.setVisibility(View.VISIBLE);
            holder.conversionTxtView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            holder.attachmentPreview.setTag(msg);
            Drawable drawableImage = msg.mfile.previewImage;

            // A local preview is rebuilt from the file at documentUrl, rotated and scaled into a
            // chat_image_max_width square.
            ArrayList list = FileUtility.getRotatedBitamp(msg.mfile.documentUrl);
            if (list != null && list.size() > 0) {
                Bitmap scaledBitmap = new BitmapDrawable(context.getResources(), (Bitmap) list.get(0)).getBitmap();
                scaledBitmap = FileUtility.createScaledBitmap(scaledBitmap,
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width),
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                drawableImage = new BitmapDrawable(context.getResources(), scaledBitmap);
            }

            // The rebuilt preview replaces the cached one when there is one; otherwise the old
            // value is written back.
            msg.mfile.previewImage = drawableImage;

            if (drawableImage != null) {
                holder.attachmentPreview.setImageDrawable(drawableImage);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
            }


            String docThumbNailPath = msg.mfile.documentUrl;

            int fieleStatus = msg.mfile.fileUploadStatus;


            // An upload that ended with status 3, 1000 or 4 while ackStatus is 1 makes the
            // acknowledge icon open through the screen's click listener.
            if ((fieleStatus == 3 || fieleStatus == 1000 || fieleStatus == 4) && msg.ackStatus == 1) {
                msg.ackStatus = 1;
                holder.ackLayout.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setVisibility(View.VISIBLE);

                holder.acknowledgeIcon.setTag(msg);
                holder.acknowledgeIcon.setOnClickListener(clickListener);
            }

        } else {


            // The preview view becomes the image view that setImageURL reports back to.
            imageViewRef = new SoftReference(holder.attachmentPreview);

            bindMessageText(msg, holder.msgTxt);
            bindClickListeners(holder.msgTxt, holder.msgTxtLayout, position);
            setupTextLongPress(holder.msgTxt);
            // A pending conversion clears the URI and shows the conversion text and progress bar
            // instead of the play icon.
            if ((msg.mfile.mobileStreamingUrl == null || msg.mfile.mobileStreamingUrl.length() == 0) && msg.isVideoConversionShow) {
                holder.videoUri = null;
                holder.conversionTxtView.setVisibility(View.VISIBLE);
                holder.playImage.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);


            } else {
                holder.conversionTxtView.setVisibility(View.GONE);
                holder.playImage.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }

            Drawable drawableImage = msg.mfile.previewImage;

            String docPreviewUrl = msg.mfile.docPreviewUrl;
            String fileId = msg.mfile.id;


            // A missing preview is replaced by the blank placeholder, which the comparison below
            // treats as no preview yet.
            if (drawableImage == null) {
                drawableImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            }


            // The screen's videoAttchmentsList makes the thumbnail URL request go out once per
            // file id.
            int positionInList = Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, fileId);
            if (positionInList == -1) {

                if (msg.mfile.mobileStreamingUrl == null || msg.mfile.mobileStreamingUrl.length() == 0) {
                    (((MAComposeScreen) activity).videoAttchmentsList).add(fileId);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, msg);
                }
            }

            Drawable localDrawableImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            Bitmap drawableBitmap = ((BitmapDrawable) drawableImage).getBitmap();
            Bitmap localdrawableBitmap = ((BitmapDrawable) localDrawableImage).getBitmap();

            // Still showing the blank placeholder: load the preview from the server
            if ((docPreviewUrl.length() != 0) && (drawableBitmap != null && localdrawableBitmap != null && (drawableBitmap.equals(localdrawableBitmap) || drawableBitmap == localdrawableBitmap))) {
                // The server preview is fetched only while the blank placeholder's bitmap is the
                // one showing; docPreviewUrl must not be null.
                holder.attachmentPreview.setTag(msg);

                // Type -100 routes the result to the file-preview branch of ImageAvailableFor.
                ModelDataHolder holderData = new ModelDataHolder(((MModel) msg.mfile).id, -100);
                String path = docPreviewUrl.replaceAll(" ", "%20");
                try {
                    holder.attachmentPreview.setImageURL(new URL(path), path,
                            true, placeholderDrawable,
                            (ImageAvailableNotifier) listenerRef.get(), holderData, (RoundedPhotoView) imageViewRef.get(), true
                            , "");
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                }
            } else {
                if (drawableImage != null) {
                    holder.attachmentPreview.setImageDrawable(drawableImage);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                }
            }

            // With auto play, isPlaying 0 plus a streaming URL plays; without auto play, isPlaying
            // 1 plus a streaming URL plays; everything else shows the preview and play icon.
            if (isAutoPlay) {

                if (msg.isPlaying == 0 && !(msg.mfile.mobileStreamingUrl == null || msg.mfile.mobileStreamingUrl.length() == 0)) {
                    // Audio is stopped first, and selectedIndex 2 starts the error fallback at the
                    // stream URL.
                    currentVideoPlayingPostion = position;
                    stopAudioPlay(false);

                    Uri uri = Uri.parse(msg.mfile.mobileStreamingUrl);
                    selectedIndex = 2;
                    holder.videoUri = uri;
                    holder.message = msg;

                    holder.playerView.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.GONE);

                    setupVideoFullscreenButton(holder.playerView,msg);


                } else {
                    holder.videoUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.VISIBLE);
                }
            } else if (msg.isPlaying == 1) {
                if (!(msg.mfile.mobileStreamingUrl == null || msg.mfile.mobileStreamingUrl.length() == 0)) {
                    msg.isPlaying = 1;
                    currentVideoPlayingPostion = position;
                    stopAudioPlay(false);
                    Uri uri = Uri.parse(msg.mfile.mobileStreamingUrl);
                    selectedIndex = 2;
                    holder.videoUri = uri;
                    holder.message = msg;

                    holder.playerView.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.GONE);

                    setupVideoFullscreenButton(holder.playerView,msg);
                } else {
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.VISIBLE);
                }

            } else {

                holder.videoUri = null;
                holder.playerView.setVisibility(View.GONE);
                holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
                holder.playImage.setVisibility(View.VISIBLE);
            }


            // Every download state attaches the same item listeners to the preview.
            int downloadStatus = msg.mfile.fileDownloadStatus;
            if (downloadStatus == -1) {
                attachItemListeners(holder.attachmentPreview, msg);
            } else if (downloadStatus == 1) {
                attachItemListeners(holder.attachmentPreview, msg);
            } else {
                attachItemListeners(holder.attachmentPreview, msg);
            }

        }

        // The important-notes layout marks ack type 1.
        if (msg.messageAckType == 1) {
            holder.importantNotesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.importantNotesLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Prepares a row's container and check box for the current mode. In delete or ack selection
     * mode the container gets click, long-click and touch listeners that act on its tag; otherwise
     * they are removed. Only delete mode shows the check box, checked when toBeDeletedMessages
     * holds the message. The container is also registered for the activity's context menu.
     */
    private void bindSelectionState(EngageMMessage message, ViewGroup cellLayout, CheckBox checkBox) {
        ((Activity) context).registerForContextMenu(cellLayout);
        // The selection listeners read the message from the tag, so it is set first.
        if (deleteMode || ackSelectionMode) {
            cellLayout.setTag(message);
            cellLayout.setOnClickListener(new MessageClickListener(this));
            cellLayout.setOnClickListener(new MessageClickListener(this));
            cellLayout.setOnLongClickListener(new MessageListLongClickListener(this));
            cellLayout.setOnTouchListener(new MessageListTouchListener(this));
        } else {
            // Removing the listeners and clickability stops a recycled row from still selecting
            // after the mode ends.
            cellLayout.setOnClickListener(null);
            cellLayout.setClickable(false);
            cellLayout.setOnClickListener(null);
            cellLayout.setOnTouchListener(null);
            cellLayout.setOnLongClickListener(null);
        }

        // Delete mode fades the check box in over 300 ms with no start delay.
        if (deleteMode) {
            layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(LayoutTransition.APPEARING, 300);
            layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
            cellLayout.setLayoutTransition(layoutTransition);

            checkBox.setVisibility(View.VISIBLE);

            // The box shows whether this message is already selected, so recycled rows do not keep
            // another message's state.
            if (toBeDeletedMessages.contains(message)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // The check box toggles the message captured at bind time; it does not call
            // notifyListItemChanged because the box already shows its new state.
            checkBox.setTag(message.id);
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();

                    MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, message);
                }
            });
        } else {
            // Outside delete mode the transition is built and then removed from the container and
            // the list, so rows change without animation.
            layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 300);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            cellLayout.setLayoutTransition(layoutTransition);
            // The check box is hidden outside delete mode, including ack selection mode.
            checkBox.setVisibility(View.GONE);

            cellLayout.setLayoutTransition(null);
            recyclerView.setLayoutTransition(null);
            // The listener removes the transition from its container once a transition ends.
            layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    container.setLayoutTransition(null);
                }
            });
        }
    }


    /**
     * Sets the delivery icon of a sent message from ackStatus. 0 or 4 show the sending icon and
     * make audio or video bubbles half transparent; 1 clears the icon and makes the count layout
     * tappable through the screen's click listener; 3 shows delivered with full opacity; 2 shows
     * sent with full opacity. Other values leave the views as bound before.
     */
    private void updateAckIcon(EngageMMessage message, ImageView ackIcon, LinearLayout ackCountLayout, CardView view_container) {
        if (message.ackStatus == 0 || message.ackStatus == 4) {
            if (message.mfile != null && message.mfile.contentType != null && (message.mfile.contentType.contains("audio") || message.mfile.contentType.startsWith("video")))
                view_container.setAlpha(0.5f);
            ackCountLayout.setVisibility(View.GONE);
            ackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sending));
        } else if (message.ackStatus == 1) {
            // Resource id 0 clears the image.
            ackIcon.setImageResource(0);
            // The count layout carries the message so the screen's listener knows which one was
            // tapped.
            ackCountLayout.setTag(message);
            ackCountLayout.setVisibility(View.VISIBLE);
            ackCountLayout.setOnClickListener(clickListener);
        } else if (message.ackStatus == 3) {
            view_container.setAlpha(1f);
            ackCountLayout.setVisibility(View.GONE);
            ackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.delivered));

        } else if (message.ackStatus == 2) {
            view_container.setAlpha(1f);
            ackCountLayout.setVisibility(View.GONE);
            if (chat.isGroup) {
                ackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));

            } else {
                ackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
            }
        }
    }

    /**
     * Makes the bubble MATCH_PARENT when the message text, measured without a width limit and with
     * padding and margins, is wider than the time text with padding. Otherwise it is WRAP_CONTENT,
     * except for bubble types 9, 10, 17 and 18, the image and video rows, which stay MATCH_PARENT.
     * Example: text 240 px, time 90 px gives 240 > 90, so MATCH_PARENT.
     */
    private void adjustBubbleWidth(EngageMMessage message, LinearLayout bubbleContainerLayout, TextView txtView, TextView msgTimeTxt) {
        // Fixed sizes of 10 and 14 sp are set before measuring so the result does not depend on a
        // size left by an earlier message.
        msgTimeTxt.setTextSize(10);
        txtView.setTextSize(14);
        // The text is set before measuring so its width is that of this message.
        setMessageText(message, txtView);
        // measure(0, 0) measures with an unspecified limit, giving each view's full natural width.
        txtView.measure(0, 0);
        msgTimeTxt.measure(0, 0);

        ViewGroup.MarginLayoutParams msgTxtParams = (ViewGroup.MarginLayoutParams) txtView.getLayoutParams();

        float totalMsgTxtWidth = txtView.getMeasuredWidth() + txtView.getPaddingLeft()
                + txtView.getPaddingRight() + msgTxtParams.leftMargin + msgTxtParams.rightMargin;

        float minContainerWidth = (float) msgTimeTxt.getMeasuredWidth() + msgTimeTxt.getPaddingLeft() + msgTimeTxt.getPaddingRight();

        if (totalMsgTxtWidth > minContainerWidth) {
            bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (message.mfile != null) {
                if (message.bubbleUIFileType == 10 ||
                        message.bubbleUIFileType == 9 ||
                        message.bubbleUIFileType == 17 ||
                        message.bubbleUIFileType == 18) {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            } else {
                bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }


    /**
     * Sets the corner radius of views in parameter
     */
    private void setCornerRadius(CardView cardView) {
        // Rounded corners from API 21 on, square corners below
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // 12 dp converted to pixels for the screen's density.
            cardView.setRadius(UiUtility.dpToPx(context, 12.0F));
        } else {
            cardView.setRadius(0.0F);
        }
    }

    /**
     * Resizes the width of bubble layout depending on text/time/ack layout size
     *
     * @param message             message object
     * @param bubbleContainerLayout bubble containing layout (contains text, time and ack layout)
     * @param txtView             the text view
     * @param msgTimeTxt          the time view
     * @param ackCountLayout      ack layout
     */
    private void adjustBubbleWidthWithLayout(EngageMMessage message, LinearLayout bubbleContainerLayout, TextView txtView, TextView msgTimeTxt, LinearLayout ackCountLayout) {
        // Compares three widths: text with padding and margins, time with padding, and ack layout
        // with padding and margins. Short text (not wider than the time): WRAP_CONTENT only if the
        // ack layout has a width and it is below the time width. Long text: WRAP_CONTENT if the
        // ack layout has width 0 or is narrower than the text. Example: text 300, time 80, ack 120
        // gives WRAP_CONTENT because 120 < 300.
        msgTimeTxt.setTextSize(10);
        txtView.setTextSize(14);
        setMessageText(message, txtView);
        txtView.measure(0, 0);
        msgTimeTxt.measure(0, 0);

        ViewGroup.MarginLayoutParams msgTxtParams = (ViewGroup.MarginLayoutParams) txtView.getLayoutParams();

        float totalMsgTxtWidth = txtView.getMeasuredWidth() + txtView.getPaddingLeft()
                + txtView.getPaddingRight() + msgTxtParams.leftMargin + msgTxtParams.rightMargin;

        float minContainerWidth = (float) msgTimeTxt.getMeasuredWidth() + msgTimeTxt.getPaddingLeft() + msgTimeTxt.getPaddingRight();

        ackCountLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float totalAckCountlayoutWidth;
        ViewGroup.MarginLayoutParams ackLayoutLayoutParams = (ViewGroup.MarginLayoutParams) ackCountLayout.getLayoutParams();

        totalAckCountlayoutWidth = ackCountLayout.getMeasuredWidth() + ackCountLayout.getPaddingLeft()
                + ackCountLayout.getPaddingRight() + ackLayoutLayoutParams.leftMargin + ackLayoutLayoutParams.rightMargin;

        // A zero ack width in the short-text case gives MATCH_PARENT, while in the long-text case
        // it gives WRAP_CONTENT.
        if (totalMsgTxtWidth <= minContainerWidth) {
            if (totalAckCountlayoutWidth != 0) {
                if (totalAckCountlayoutWidth < minContainerWidth) {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (totalAckCountlayoutWidth != 0) {
                if (totalAckCountlayoutWidth < totalMsgTxtWidth) {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Resizes the width of a layout with bubble background with respect to its child layouts
     *
     * @param bubbleContainerLayout bubble containing layout (contains text, time and ack layout)
     * @param txtView             the text view
     * @param ackCountLayout      ack layout
     */
    private void adjustLayoutWidth(ViewGroup bubbleContainerLayout, TextView txtView, LinearLayout ackCountLayout) {
        // Takes the wider of the text and the ack layout, each with margins, as the width the
        // content needs, and makes the container MATCH_PARENT only when that exceeds the
        // container's own measured width plus margins. Example: text 200, ack 150, container 180
        // gives 200 > 180, so MATCH_PARENT.
        txtView.measure(0, 0);
        bubbleContainerLayout.measure(0, 0);
        ackCountLayout.measure(0, 0);

        ViewGroup.MarginLayoutParams msgTxtParams = (ViewGroup.MarginLayoutParams) txtView.getLayoutParams();
        ViewGroup.MarginLayoutParams ackCountLayoutParams = (ViewGroup.MarginLayoutParams) ackCountLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) bubbleContainerLayout.getLayoutParams();

        float msgTxtWidth = txtView.getMeasuredWidth() + msgTxtParams.leftMargin + msgTxtParams.rightMargin;
        float ackCountLayoutWidth = ackCountLayout.getMeasuredWidth() + ackCountLayoutParams.leftMargin + ackCountLayoutParams.rightMargin;
        // The wider of the two child widths.
        float minContainerWidth = (msgTxtWidth < ackCountLayoutWidth) ? ackCountLayoutWidth : msgTxtWidth;

        float parentContainerWidth = (float) bubbleContainerLayout.getMeasuredWidth() + containerLayoutParams.leftMargin + containerLayoutParams.rightMargin;

        if (minContainerWidth > parentContainerWidth) {
            bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Binds the ack state of messages
     *
     * @param message                   message object
     * @param position                  position of message in list
     * @param bubbleLayout              bubble containing layout (contains text, time and ack layout)
     * @param ackCountLayout            ack layout
     * @param ackCountTxt               ack count text view
     * @param typeOfAckTxt              ack type text view
     * @param seperatorLine             layout for dotted line separator
     * @param msgTxt                    the message text view
     * @param attachmentLayout          the layout for attachment
     * @param ackDecisionButtonLayout   layout for the 'ok' button for important message
     * @param acknowledgeIcon           layout for the 'ok' text view for important message
     * @param progressBar               progress bar to show the loading progress of ack for important message
     * @param rightMessageContainerView view with full screen bg
     */
    private void bindAckState(EngageMMessage message, int position, LinearLayout bubbleLayout,
                              LinearLayout ackCountLayout, TextView ackCountTxt, TextView typeOfAckTxt, View seperatorLine, TextView msgTxt, LinearLayout attachmentLayout,
                              LinearLayout ackDecisionButtonLayout, LinearLayout acknowledgeIcon, ProgressBar progressBar,
                              CardView rightMessageContainerView) {
        // Full opacity is restored first, so a card made translucent for an earlier message does
        // not stay that way. With ack type 0 every ack view is hidden. For a message from someone
        // else, type 3 starts or resumes the self-delete countdown once the attachment counts as
        // consumed, and type 1 shows the acknowledge button until haveIAcked is set.
        rightMessageContainerView.setAlpha(1);
        if (message.messageAckType != 0) {
            bubbleLayout.setVisibility(View.VISIBLE);
            ackCountLayout.setVisibility(View.VISIBLE);
            ackCountLayout.setTag(message.id);
            ackCountTxt.setTextColor(context.getResources().getColor(R.color.grey));

            // Messages from the current user (sender equal to Engage.felixId) skip the
            // type-specific part, and a null sender does too.
            if (message.sender != null && !message.sender.equals(Engage.felixId)) {
                if (message.messageAckType == 3) {

                    attachmentLayout.setVisibility(View.GONE);
                    if (message.mfile != null) {
                        int viewType = message.bubbleUIFileType;
                        // The attachment counts as consumed at download status 2 for any row but
                        // 15, at status 5 for any row, or at status 6 for rows 15 and 17, the
                        // received audio and video rows, where 6 is set when playback ends.
                        if ((viewType != 15 && message.mfile.fileDownloadStatus == 2)
                                || message.mfile.fileDownloadStatus == 5
                                || ((viewType == 15 || viewType == 17) && message.mfile.fileDownloadStatus == 6)) {
                            {
                                // Starts or resumes the countdown on the count text; the timer is
                                // kept in that view's tag.
                                handleCountDown(ackCountTxt, message, seperatorLine, position);

                                ackCountTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                                ackCountTxt.setVisibility(View.VISIBLE);
                                typeOfAckTxt.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                typeOfAckTxt.setVisibility(View.VISIBLE);
                                ackCountTxt.setSelected(false);
                                ackCountTxt.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Before the attachment is consumed only the auto-delete note shows;
                            // the countdown is hidden.
                            typeOfAckTxt.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                            typeOfAckTxt.setVisibility(View.VISIBLE);
                            ackCountTxt.setVisibility(View.GONE);
                        }
                        // Type 13, the received file row, keeps its own width;
                        // bindLeftFileChatItem sizes it.
                        if (message.bubbleUIFileType != 13) {
                            adjustBubbleWidth(message, bubbleLayout, msgTxt, typeOfAckTxt);
                        }
                    }
                    ackDecisionButtonLayout.setVisibility(View.GONE);
                    acknowledgeIcon.setVisibility(View.GONE);
                } else if (message.messageAckType == 1) {
                    attachmentLayout.setVisibility(View.GONE);

                    ackCountTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ackCountTxt.setVisibility(View.GONE);
                    typeOfAckTxt.setVisibility(View.GONE);

                    ackDecisionButtonLayout.setVisibility(View.VISIBLE);

                    // Until the user has acknowledged, the button stays tappable and its listener
                    // gets the card and progress bar to update.
                    if (message.haveIAcked != true) {

                        acknowledgeIcon.setTag(message);
                        acknowledgeIcon.setVisibility(View.VISIBLE);
                        acknowledgeIcon.setOnClickListener(new AckButtonClickListener(this, acknowledgeIcon, rightMessageContainerView, progressBar));
                    } else {
                        acknowledgeIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // The count layout of a received message is not tappable.
                ackCountLayout.setOnClickListener(null);
            }
        } else {
            bubbleLayout.setVisibility(View.GONE);
            typeOfAckTxt.setVisibility(View.GONE);
            ackCountLayout.setVisibility(View.GONE);
            ackDecisionButtonLayout.setVisibility(View.GONE);
            acknowledgeIcon.setVisibility(View.GONE);
            // The width reset keeps a recycled bubble from keeping a width set for an earlier
            // message.
            bubbleLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the click listener for tapping a message
     *
     * @param msg             message object
     * @param targetDCRLayout layout that is made visible
     * @param msgTxt          the message text view
     * @param targetClickView view that takes the tap
     */
    private void bindMessageClick(EngageMMessage msg, LinearLayout targetDCRLayout, TextView msgTxt, View targetClickView) {

        // Shows the target layout, gives the row a select-on-tap listener only in delete or ack
        // selection mode, and sets the text through setMessageText, which also wires the text's
        // own tap handling.
        targetDCRLayout.setVisibility(View.VISIBLE);

        if (deleteMode || ackSelectionMode) {
            targetClickView.setOnClickListener(new MessageClickListener(this));
        } else {
            targetClickView.setOnClickListener(null);
        }
        setMessageText(msg, msgTxt);
    }

    /**
     * Type 2 shows the message body via setMessageText; type 16 hides the text; any other type
     * shows the attachment's file name, so mfile must not be null for those.
     */
    private void bindMessageText(EngageMMessage msg, TextView msgTxt) {
        byte type = msg.type;
        if (type == 2) {

            setMessageText(msg, msgTxt);
        } else if (type == 16) {
            // A single space is set before hiding so the view holds no text from an earlier
            // message.
            msgTxt.setText(" ");
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setText(msg.mfile.name);
            msgTxt.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Timer that polls the visualizer every 100 ms; link creates it, and playAudio and
     * stopAudioPlay cancel it.
     */
    Timer playbackTimer;
    /**
     * Visualizer on the playing audio session; released before a new one is made and in
     * stopAudioPlay.
     */
    private Visualizer audioVisualizer;

    /**
     * Receives the row's bubbleUIFileType through playAudio's position argument; stopAudioPlay
     * compares it with 16 to choose the wave tint.
     */
    int audioPosition ;

    /**
     * All three effect entry points play the message's anim string through the screen's listener;
     * the view argument is not used.
     */
    public static void onMessageEffectTap(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatObjectMeMessage, View rootView) {
        messageListRecyclerView.effectListener.playEffectAnimation(chatObjectMeMessage.anim);
    }

    public static void onMessageEffectLongTap(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatObjectMeMessage, View rootView) {
        messageListRecyclerView.effectListener.playEffectAnimation(chatObjectMeMessage.anim);
    }

    public static void onMessageEffectRelease(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatObjectMeMessage, View rootView) {
        messageListRecyclerView.effectListener.playEffectAnimation(chatObjectMeMessage.anim);
    }

    /**
     * Only group chats show a name. The color comes from colorTable for the sender, defaulting to
     * blue_about; the current user is shown as 'you' in the message text color; anyone else by the
     * first word of fromUserName, or by the platform's unknown-name string when it is empty. Other
     * chats hide the name with INVISIBLE, keeping its space.
     */
    private void setSenderName(final TextView senderNameText, EngageMMessage message) {

        if (chat != null) {
            if(chat.isGroup) {
                senderNameText.setVisibility(View.VISIBLE);
                if(MAConversationCache.getInstance().colorTable.containsKey(message.sender)) {
                    senderNameText.setTextColor(MAConversationCache.getInstance().colorTable.get(message.sender));
                } else {
                    senderNameText.setTextColor(context.getResources().getColor(R.color.blue_about));
                }
                // The 'you' check overrides the color chosen above.
                if (message.sender != null && message.sender.equals(Engage.felixId)) {
                    senderNameText.setText(context.getString(R.string.you_txt));
                    senderNameText.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
                } else {
                    if (message.fromUserName.length() > 0) {
                        // Example: 'First Last' gives 'First'; a name without a space is used
                        // whole. fromUserName must not be null.
                        int index = message.fromUserName.indexOf(" ");
                        String name = (index != -1) ? message.fromUserName.substring(0, index) : message.fromUserName;
                        senderNameText.setText(name);
                    } else {
                        senderNameText.setText(context.getResources().getString(android.R.string.unknownName));
                    }
                }
            } else {
                senderNameText.setVisibility(View.INVISIBLE);
            }
        } else {
            senderNameText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The current user's own rows show no avatar, like the other right-side rows: the avatar
     * column, where the row has one, is hidden.
     */
    private void bindOwnAvatar(EngageMMessage message, ImageView avatarView, View avatarLayout, CardView cornerCard) {
        if (avatarLayout != null)
            avatarLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a cached colleague's photo unless they have the default photo, over a placeholder
     * drawn from their name. An unknown sender is added to the colleagues cache from the message's
     * sender id and name, and the message's own image URL is used unless it is the default photo.
     * Uri.EMPTY clears the image a recycled view showed for another sender.
     */
    private void setSenderAvatar(EngageMMessage message, final SimpleDraweeView avatarView, EngageUser colleague){
        if(colleague != null){

            avatarView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, colleague));
            if (!colleague.hasDefaultPhoto &&(colleague.imageUrl != null)) {
                avatarView.setImageURI(Uri.parse(colleague.imageUrl.replaceAll(" ", "%20")));

            } else {
                avatarView.setImageURI(Uri.EMPTY);
            }
        } else {
            // Adding the sender means later binds find them in the cache and take the first
            // branch.
            EngageUser newUser = new EngageUser(message.sender, message.fromUserName);
            MAColleaguesCache.getInstance().addColleaguetoMaster(newUser);
            avatarView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, newUser));
            if (message.senderImageUrl != null) {
                if (!Utility.isDefaultPhoto(message.senderImageUrl)) {
                    // The escaped URL is written back to the message, so the replacement runs once
                    // per message.
                    message.senderImageUrl = message.senderImageUrl.replaceAll(" ", "%20");
                    avatarView.setImageURI(Uri.parse(message.senderImageUrl));
                } else {
                    avatarView.setImageURI(Uri.EMPTY);
                }
            } else {
                avatarView.setImageURI(Uri.EMPTY);
            }
        }
    }

    // Swallows the touch-up that ends a long press so it does not also count as a click
    private void setupTextLongPress(final TextView textView){

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongPressed = true;
                return false;
            }
        });

        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP && isLongPressed){
                    isLongPressed = false;
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    isLongPressed = false;
                }
                return v.onTouchEvent(event);
            }
        });
    }

    /**
     * TimeUtility decides the format of the time shown.
     */
    private void setFormattedTime(TextView timeText, long dateTime){
        timeText.setText(TimeUtility.formatMessegeTime(dateTime));
    }

    /**
     * Fills the read-receipt area of a sent message once it has a non-zero ack type and ackStatus
     * 2 or 3; in other states the area is hidden and its width reset. Groups compare
     * messageAckCount with chat.memberTotalCount to show read by all, read by n/total, or the send
     * time. One-to-one chats show the send or delivery time until the other person acks, then the
     * read time with the chat name's first word.
     */
    private void updateAckStatus(EngageMMessage message, LinearLayout msgPlayerLayout, TextView ackCountText, LinearLayout ackCountLayout,
                                 TextView messageBottomTextView, TextView messageText, TextView ackCountTimeText){

        // The count layout carries the message id for the screen's click listener.
        ackCountLayout.setTag(message.id);
        if (message.messageAckType != 0 && (message.ackStatus == 2 || message.ackStatus == 3)) {

            msgPlayerLayout.setVisibility(View.VISIBLE);
            if(chat.isGroup) {
                ackCountLayout.setOnClickListener(clickListener);
                // With no acks and a member count of zero there is nothing to show.
                if (message.messageAckCount == 0 && chat.memberTotalCount==0) {
                    ackCountText.setVisibility(View.GONE);
                } else {
                    ackCountLayout.setVisibility(View.VISIBLE);
                    ackCountText.setVisibility(View.VISIBLE);
                    int ackType = message.messageAckType;
                    if (ackType == 1) {
                        msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // Example: 5 members and 5 acks gives read by all; 3 acks gives the
                        // read_by string, a line break and '3/', and FeedUtils.appendAndShow adds
                        // the total.
                        if (message.messageAckCount == chat.memberTotalCount) {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                            ackCountText.setText(context.getString(R.string.str_read_by_all));
                        } else if (message.messageAckCount > 0) {
                            StringBuilder str = new StringBuilder();
                            str.append(context.getString(R.string.str_read_by)).append("\n");
                            str.append(message.messageAckCount).append("/");
                            FeedUtils.appendAndShow(str,chat.memberTotalCount,ackCountText);
                        } else {
                            // With no acks, the send time shows only when dateTime is set.
                            if(message.dateTime != 0) {
                                ackCountText.setText(context.getString(R.string.str_sent_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        }
                        messageBottomTextView.setVisibility(View.GONE);
                    } else if(ackType == 5){
                        msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_receipt_selected_unfilled_attachment, 0, 0);
                        ackCountText.setSelected(true);
                        if (message.messageAckCount == chat.memberTotalCount) {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_recipt_selected_attachment, 0, 0);
                            ackCountText.setText(context.getString(R.string.str_read_by_all));
                        } else if (message.messageAckCount > 0) {
                            StringBuilder str = new StringBuilder();
                            str.append(context.getString(R.string.str_read_by)).append("\n");
                            str.append(message.messageAckCount).append("/");
                            FeedUtils.appendAndShow(str,chat.memberTotalCount,ackCountText);
                        } else {
                            if(message.dateTime != 0) {
                                ackCountText.setText(context.getString(R.string.str_sent_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        }
                        messageBottomTextView.setVisibility(View.GONE);
                    } else if (ackType == 3) {
                        ackCountTimeText.setVisibility(View.GONE);
                        if (message.messageAckCount == chat.memberTotalCount) {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackCountText.setSelected(true);
                            ackCountText.setText(context.getString(R.string.str_read_by_all));
                            messageBottomTextView.setText(context.getString(R.string.refresh_auto_delete_txt));
                            messageBottomTextView.setVisibility(View.VISIBLE);
                        } else if (message.messageAckCount > 0) {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            ackCountText.setSelected(false);
                            StringBuilder str = new StringBuilder().append(message.messageAckCount).append("/");
                            FeedUtils.appendAndShow(str,chat.memberTotalCount,ackCountText);
                            messageBottomTextView.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        } else {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackCountText.setSelected(false);
                            StringBuilder str = new StringBuilder().append(message.messageAckCount).append("/");
                            FeedUtils.appendAndShow(str,chat.memberTotalCount,ackCountText);
                            messageBottomTextView.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        messageBottomTextView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // One-to-one chat: the layout is shown whatever the ack type.
                ackCountLayout.setVisibility(View.VISIBLE);
                int ackT = message.messageAckType;
                if (ackT == 3) {
                    ackCountTimeText.setVisibility(View.GONE);
                    ackCountLayout.setOnClickListener(clickListener);
                    messageBottomTextView.setVisibility(View.VISIBLE);
                    ackCountText.setVisibility(View.VISIBLE);
                    ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                    if (message.messageAckCount == 0) {
                        messageBottomTextView.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                        ackCountText.setSelected(false);
                        messageBottomTextView.setVisibility(View.VISIBLE);
                        // Example: with no ack yet this shows '0/1', since the only recipient is
                        // the other person.
                        String str = message.messageAckCount + "/";
                        ackCountText.setText(str + 1);
                    }else {
                        ackCountText.setSelected(true);
                        // For someone else's message the reader is 'you'; for the current user's
                        // own message, the first word of the chat name.
                        String str = context.getString(R.string.str_read_by)
                                        + " "
                                        + (message.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt));
                        ackCountText.setText(str);
                        messageBottomTextView.setText(context.getString(R.string.refresh_auto_delete_txt));
                        messageBottomTextView.setVisibility(View.VISIBLE);
                    }
                } else if (ackT == 1) {
                    ackCountLayout.setOnClickListener(null);
                    msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    messageBottomTextView.setVisibility(View.GONE);
                    ackCountText.setVisibility(View.VISIBLE);
                    ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (message.messageAckCount == 0) {
                        ackCountText.setSelected(false);
                        // ackStatus 2 shows the send time from dateTime; otherwise the delivery
                        // time from updatedAt.
                        if (message.ackStatus == 2) {
                            if (message.dateTime != 0) {
                                ackCountText.setText(context.getString(R.string.str_sent_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        } else {
                            // updatedAt is parsed as milliseconds; a non-numeric string throws
                            // NumberFormatException.
                            if (message.updatedAt != null && message.updatedAt.length() != 0) {
                                ackCountText.setText(context.getString(R.string.str_delivered_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    } else {
                        // The read time shows only when lastTimeMsgAcked is set.
                        if (message.lastTimeMsgAcked != 0) {
                            String str = context.getString(R.string.str_read_by) + "\n";
                            ackCountText.setText(str + Utility.getUserFirstName(chat.name));
                            ackCountTimeText.setVisibility(View.VISIBLE);
                            ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                        }
                    }
                } else if(ackT == 5){
                    ackCountLayout.setOnClickListener(null);
                    msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    messageBottomTextView.setVisibility(View.GONE);
                    ackCountText.setVisibility(View.VISIBLE);
                    ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_receipt_selected_unfilled_attachment, 0, 0);
                    if (message.messageAckCount == 0) {
                        ackCountText.setSelected(false);
                        if (message.ackStatus == 2) {
                            if (message.dateTime != 0) {
                                ackCountText.setText(context.getString(R.string.str_sent_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        } else {
                            if (message.updatedAt != null && message.updatedAt.length() != 0) {
                                ackCountText.setText(context.getString(R.string.str_delivered_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    } else {
                        if (message.lastTimeMsgAcked != 0) {
                            String str = context.getString(R.string.str_read_by) + "\n";
                            ackCountText.setText(str + Utility.getUserFirstName(chat.name));
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_recipt_selected_attachment, 0, 0);
                            ackCountTimeText.setVisibility(View.VISIBLE);
                            ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                        }
                    }
                }
            }
        } else {
            ackCountTimeText.setVisibility(View.GONE);
            ackCountLayout.setOnClickListener(null);
            msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            msgPlayerLayout.setVisibility(View.GONE);
            ackCountLayout.setVisibility(View.GONE);
        }
        // Ack type 3 bubbles other than the file rows 13 and 14 size themselves to their text and
        // note.
        if(message.messageAckType == 3){
            if(message.bubbleUIFileType != 14 && message.bubbleUIFileType != 13){
                adjustBubbleWidth(message, msgPlayerLayout, messageText, messageBottomTextView);
            }
        }
    }

    /**
     * Shows the file name and the size in parentheses from FileUtility.getFileSize, hiding the
     * size when that returns null; any exception leaves the views as they were.
     */
    private void setFileInfo(EngageMMessage message, TextView documentText, TextView documentExt) {
        try {
            String documentname;
            String res = FileUtility.getFileSize(message.mfile.size);
            documentText.setText(message.mfile.name);
            if (res == null) {
                documentExt.setVisibility(View.GONE);
            } else {
                // Example: a size string s is shown as '(s)'.
                documentname = "(" + res + ")";
                documentExt.setText(documentname);
                documentExt.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a downloaded audio file on the row's views. It remembers the holder, message,
     * waveform, preview and play button for stopAudioPlay and the completion listener, swaps the
     * preview for the waveform, builds a fresh MediaPlayer and starts it. The position argument
     * receives the caller's bubbleUIFileType. On completion an auto-delete message from someone
     * else shown in a received audio row starts its countdown; then every audio flag is reset and
     * the list redrawn.
     */
    private void playAudio(WaveFormView wavePlay, CustomImageView progress, ImageView playButton, EngageMMessage message, int position, RecyclerView.ViewHolder viewHolder) {

        final File file;
        try {
            // new File throws for a null path; the play button is reset and nothing else changes.
            file = new File(message.mfile.localStorageDownloadedPath);
        } catch (Throwable e) {
            playButton.setImageResource(R.drawable.play_grey);
            e.printStackTrace();
            return;
        }
        // These fields let stopAudioPlay and the completion listener reach the playing row later.
        currentHolder = viewHolder;
        playingMessage = message;
        waveFormView = wavePlay;
        waveFormView.setVisibility(View.VISIBLE);
        attachmentImageView = progress;
        waveFormView.setVisibility(View.VISIBLE);
        attachmentImageView.setVisibility(View.GONE);

        this.playButton = playButton;

        audioPosition = position ;
        try{
            // Returns without playing when storage permission is missing.
            if (!PermissionUtil.checkStoragePermission(context))
                return;
            file.exists();
            Uri uri;
            // Above API 23 the URI comes from the app's FileProvider through
            // Utility.getFileProvider; older versions use a plain file URI.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = Utility.getFileProvider(context, file);
            } else {
                uri = Uri.fromFile(file);
            }
            // The polling timer of an earlier playback is stopped so it no longer feeds the
            // waveform.
            if (playbackTimer != null){
                playbackTimer.purge();
                playbackTimer.cancel();
            }

            // The old player is released and replaced, so one audio plays at a time.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
            // STREAM_MUSIC is set before prepare, as MediaPlayer requires the stream type to be
            // set before preparing.
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // prepare() blocks until the player is ready and start() follows at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The prepared listener seeks to the message's saved playtime and links the visualizer
            // to the player's session.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.seekTo(playingMessage.playtime);
                    link(mp);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                   // Marks the audio as consumed (status 6) so bindAckState keeps the countdown on
                   // later binds, and starts the countdown on the row's own views now.
                   if (playingMessage != null) {
                       if (playingMessage.messageAckType == 3) {
                           if(!playingMessage.sender.equals(Engage.felixId)) {
                               if(currentHolder instanceof LeftAudioChatItemHolder) {
                                   playingMessage.mfile.fileDownloadStatus = 6;
                                   final LeftAudioChatItemHolder holder = (LeftAudioChatItemHolder)currentHolder;
                                   handleCountDown(holder.ackCountText, playingMessage, holder.rootView, audioPlayingPosition);
                                   holder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                                   holder.ackCountText.setVisibility(View.VISIBLE);
                                   holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                   holder.bottomText.setVisibility(View.VISIBLE);
                                   holder.ackCountText.setSelected(false);
                                   holder.ackCountText.setVisibility(View.VISIBLE);
                               }
                           }
                       }
                   }
                    // Resets every audio flag so no row restarts playback when the list rebinds.
                    resetAllAudioFlag();
                    stopAudioPlay(false);
                    notifyDataSetChangedSafely();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the player with its full-screen button. The button carries the message in its tag; a
     * tap marks the message not playing, opens StreamingView for a result with request code 4000,
     * passing the file's URLs, type, name and the conversation and message ids, and then calls
     * releasePlayer.
     */
    private void setupVideoFullscreenButton(com.google.android.exoplayer2.ui.PlayerView  playerView, EngageMMessage message){

        playerView.setVisibility(View.VISIBLE);
        playerView.requestFocus();
        int fullscreenButtonId = R.id.exo_full_screen;

        playerView.findViewById(fullscreenButtonId).setVisibility(View.VISIBLE);
        playerView.findViewById(fullscreenButtonId).setTag(message);
        playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);


        playerView.findViewById(fullscreenButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EngageMMessage curMessage =  (EngageMMessage)v.getTag();
                // Clearing isPlaying stops this row from starting again when the list rebinds
                // after the full-screen screen returns.
                curMessage.isPlaying =0;
                Intent intent = new Intent (activity.getApplicationContext(), StreamingView.class);
                intent.putExtra("videoURL", curMessage.mfile.videoUrl);
                intent.putExtra("url", curMessage.mfile.documentUrl);
                intent.putExtra("content_type", curMessage.mfile.contentType);
                intent.putExtra("file_name", curMessage.mfile.name);
                intent.putExtra("streamingUrl", curMessage.mfile.mobileStreamingUrl);
                intent.putExtra("convId", ((MModel) curMessage.conv).id);
                intent.putExtra("messageId", curMessage.id);
                intent.putExtra("previewURL", curMessage.mfile.docPreviewUrl);
                if(BaseActivity.baseIntsance!=null && BaseActivity.baseIntsance.get()!=null)
                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                activity.startActivityForResult(intent, 4000);
                releasePlayer();
            }
        });
    }

	/**
	 * When true, replay and effect buttons are drawn at half opacity.
	 */
	private boolean audioPlaying = false;
	Handler uiHandler;
	/**
	 * Set by activeReplayBtn and disableReplayBtn, each of which rebinds the whole list.
	 */
	private boolean replayDisabled;

	@Override
	public void OnDownloadCancel() {
		// Each download and upload end callback here only asks the screen to refresh through
		// handleCancelUI; status fields are set in onFileHandled and onUploadFileHandled.
		Log.d(TAG, "OnDownloadCancel() BEGIN");
		handleCancelUI();
		Log.d(TAG, "OnDownloadCancel() END");
	}

	@Override
	public void OnDownloadFailure(String errorCode) {
		Log.d(TAG, "OnDownloadFailure() BEGIN");
		// Error code '1003' also sends the EXP_MALFORMED_URL string to the screen handler with
		// what -1 and arg -162.
		if(errorCode.equals("1003")) {
			Message msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
			handler.sendMessage(msg);
		}
		handleCancelUI();
		Log.d(TAG, "OnDownloadFailure() END");
	}

	@Override
	public void OnDownloadSuccess() {
		Log.d(TAG, "OnDownloadSuccess() BEGIN");
		handleCancelUI();
		Log.d(TAG, "OnDownloadSuccess() END");
	}

	@Override
	public void OnUploadCancel() {
		Log.d(TAG, "OnUploadCancel(): BEGIN");
		handleCancelUI();
		Log.d(TAG, "OnUploadCancel(): END");
	}

	@Override
	public void OnUploadFailure(String errorCode) {
		Log.d(TAG, "OnUploadFailure(): BEGIN");
		handleCancelUI();
		Log.d(TAG, "OnUploadFailure(): END");
	}

	@Override
	public void OnUploadStarted(Object object , Object viewCode) {
		// Marks the message as uploading (fileUploadStatus 1) and stores the view code and task,
		// so the binders can find this task's progress through the viewId tag.
		ThreadTask threadTask = (ThreadTask) object;
		// extraInfo of an upload transaction holds the message itself, unlike downloads, which
		// hold an array.
		EngageMMessage message = (EngageMMessage) threadTask.threadModel.getTransaction().extraInfo;
		int key = (Integer) viewCode;
		message.mfile.fileUploadStatus = 1;
		message.viewId = key;
		message.task = threadTask;
		handleCancelUI();
	}
	@Override
	public void OnUploadSuccess(Object object) {
		// Only logs; the success is handled in onUploadFileHandled.
		Log.d(TAG, "OnUploadSuccess(): BEGIN");
		Log.d(TAG, "OnUploadSuccess(): END");
	}

	/**
	 * Posts what 2 with arg -132 to the screen handler; the screen decides how to refresh.
	 */
	private void handleCancelUI() {
		Message message = handler.obtainMessage(2, -132, -132);
		handler.sendMessage(message);
	}

	@Override
	public int getItemCount() {
		// Example: 10 messages with the header on gives 11 rows.
		if(this.hasHeader)
			return messageList.size()+1;
		else
			return messageList.size();
	}

	public EngageMMessage getItem(int position) {

		// Example: with the header on, position 3 reads messageList index 2; position 0 is the
		// header and is not a message.
		if(this.hasHeader)
			return (EngageMMessage) this.messageList.get(position-1);
		else
			return (EngageMMessage) this.messageList.get(position);
	}

	/**
	 * Starts or resumes a message's self-delete countdown on a text view, keeping the running
	 * timer in the view's tag. With no tag a new timer starts from countDownTime. If the tag's
	 * timer belongs to another message, as on a recycled view, its stop time is saved and it is
	 * cancelled; this message then resumes from its remaining time less the time since it stopped,
	 * or is deleted at once when that has run out.
	 */
	private void handleCountDown(TextView mTextField,EngageMMessage msg,View itemView,int pos) {
		Log.d("","Countdown: mTextField.getTag() "+mTextField.getTag());
		if(mTextField.getTag() == null) {
			Log.d("","Countdown: msg.countDownTime "+msg.countDownTime);
			// Ticks every 1,000 ms; the timer sets itself as the view's tag in its constructor.
			new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg,itemView,pos ).start();
		} else {
			MessageCountDownTimer cdt = (MessageCountDownTimer) mTextField.getTag();
			Log.d("","else Countdown: cdt.messageDeleteType.id "+cdt.message.id+" msg.id "+msg.id);
			// The view's timer belongs to another message: stop it and resume this message's countdown
			if(cdt.message.id != msg.id) {

				//store countdownStopAt
				cdt.message.countDownStoppedAt = System.currentTimeMillis();
				Log.e("stop at for message" ,cdt.message.toString()+" value "+cdt.message.countDownStoppedAt);
				// Cancelling stops the other message's ticks; its countDownTime keeps the last
				// value it ticked.
				cdt.cancel();
				Log.d("","else Countdown: msg.countDownStoppedAt "+msg.countDownStoppedAt);
				// A countDownStoppedAt above 0 means this message's countdown was paused earlier
				// and time has passed since.
				if(msg.countDownStoppedAt > 0) {
					Log.d("","else Countdown: System.currentTimeMillis() "+System.currentTimeMillis());
					Log.e("calculation ",System.currentTimeMillis() - msg.countDownStoppedAt+ "  msg.countDownTime==" +msg.countDownTime+
							"  main calculation"+(System.currentTimeMillis() - msg.countDownStoppedAt -msg.countDownTime)+" message"+msg.toString());
					// Example: 30,000 ms left when it stopped 12,000 ms ago gives 18,000 ms;
					// stopped 40,000 ms ago gives -10,000, so the message is deleted instead.
					long cdl = msg.countDownTime - (System.currentTimeMillis() - msg.countDownStoppedAt);
					if( cdl > 0) {
						msg.countDownTime = cdl;
						new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg,itemView,pos ).start();
					} else {
						Log.d("","else Countdown: delete ");
						// Clearing the tag frees the view for the next timer.
						mTextField.setTag(null);
						msg.countDownTime = 0;
						msg.isDeleted = true;
						// The message is removed from both the conversation and the adapter's copy
						// before the redraw.
						chat.convers.remove(msg);
						messageList.remove(msg);
						notifyDataSetChangedSafely();
						try {
							// File errors are ignored so the database row is still removed.
							File file = FileUtility.getFile(context,sdcard_docs_downloaded_path,msg.mfile.name);
								if(file.exists()) {
									file.delete();
								}
						} catch(Exception e) {
						}
						DBManager dbManager = null;
						SQLiteDatabase database = null;
						try {
							dbManager = new DBManager(context);
							database = dbManager.getWritableDatabase();
							// Deletes the stored row of this message from its conversation.
							MAMessagesTable.deleteRecord(database, msg.conv.id, msg.id);
						} catch(Exception e) {
							e.printStackTrace();
						} finally {
							// The database is closed even when the delete fails.
							if(database != null)
								database.close();
						}
						chat.convers.remove(msg.id);
					}
				} else {
					// A message never paused starts from its full countDownTime.
					new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg,itemView,pos ).start();
				}
			}
		}
	}

	/**
	 * Turns a message into the text view's content. Type 16 or bubble type 3 clear and hide the
	 * text; call messages (subType 21) show a start time after an hour or a fixed string before;
	 * bodies with this server's /ss/ or /vc/ links become HTML with a join button; anything else
	 * is linkified. It then makes taps select the message in either selection mode and swallows
	 * the touch-up after a long press.
	 */
	private void setMessageText(final EngageMMessage bean, final TextView textViewObj) {
		String msg = bean.toString();
		// Tags in the body are decoded before display.
		msg =  Utility.decodeTags(msg);
		if(msg == null || (bean.type == 16 || bean.bubbleUIFileType == 3)) {

			msg = "";
		}
		if (msg.length() == 0) {
			textViewObj.setText("");
			textViewObj.setVisibility(View.GONE);
		}
		else{
			if(bean.subType == 21){
				if(isOlderThanOneHour(bean.id)){
					// The id is read as epoch milliseconds; the pattern gives the month
					// abbreviation, day, 12-hour time and AM/PM marker in local time.
					Date date = new Date(Long.valueOf(bean.id));
					DateFormat dateFormat = new SimpleDateFormat("MMM d, hh:mm aaa");
					String lastActiveTime = dateFormat.format(date);
					textViewObj.setText("Call Started at "+lastActiveTime);
				}else{
					textViewObj.setText(R.string.str_video_call_msg);
				}
				textViewObj.setVisibility(View.VISIBLE);
			}else if(msg.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase()+"/ss/")
					||msg.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase()+"/vc/")){
				// The links are replaced by join-button markup, then parsed as HTML into spans.
				msg = UiUtility.changeScreenShareUrlToJoinButton(context,msg,false);
				Spanned sp = KUtility.INSTANCE.fromHtml(msg);
				textViewObj.setText(sp, TextView.BufferType.SPANNABLE);
				Spannable mySpannable = (Spannable) textViewObj.getText();
				// Only the first join link gets the bordered button style; the loop stops there.
				URLSpan[] urls = mySpannable.getSpans(0, textViewObj.getText().length(), URLSpan.class);
				for (URLSpan span : urls) {
					if(span.getURL().contains("/ss/")||span.getURL().contains("/vc/")){
						int spanStart = mySpannable.getSpanStart(span);
						int spanEnd = mySpannable.getSpanEnd(span);
						mySpannable.setSpan(new Utility.BorderSpan(ContextCompat.getDrawable(context, R.drawable.black_border_bg),12,ContextCompat.getColor(activity,R.color.theme_color)),spanStart,spanEnd,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;

					}
				}
				// LinkMovementMethod makes the spans respond to taps.
				textViewObj.setLinksClickable(true);
				textViewObj.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				textViewObj.setText(msg);
				// Linkify.ALL turns web, email, phone and map addresses in the text into links.
				Linkify.addLinks(textViewObj, Linkify.ALL);
			}
			textViewObj.setVisibility(View.VISIBLE);

		}

		// The text carries the message so its tap handler selects the right one after recycling.
		textViewObj.setTag(bean);
		textViewObj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EngageMMessage msg = (EngageMMessage) view.getTag();
				if (deleteMode) {
					MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
					notifyListItemChanged(msg);
				}else if (ackSelectionMode) {
					MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this, msg);
				}
			}
		});


		textViewObj.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				isLongPressed = true;
				return false;
			}
		});

		textViewObj.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-up that ends a long press is swallowed so it is not also a tap.
				if (event.getAction() == MotionEvent.ACTION_UP && isLongPressed) {
					isLongPressed = false;
					return true;
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					isLongPressed = false;
				}
				return v.onTouchEvent(event);
			}
		});
	}

	/**
	 * Shows the button and makes it cancel this message's download through
	 * TransactionQManager.removeDownloadMessage.
	 */
	private void bindDownloadButton(EngageMMessage bean, ImageView downloadButton) {
		downloadButton.setVisibility(View.VISIBLE);
		downloadButton.setTag(bean);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				handleDownloadCancelFlow(view);

			}
		});
	}




	/**
	 * Decides whether tapping the text opens the full message: only text of two or more lines
	 * does. The line count needs the text's Layout, which exists only after a layout pass; when it
	 * is missing, the same decision runs in a runnable posted to the text view. The tag first
	 * holds the position, so the deferred path can spot position 0, and later the message.
	 */
	private void bindClickListeners(final TextView textViewObj, final View view, final int position) {
		textViewObj.setTag(position);
		final Layout layout = textViewObj.getLayout();

		if (layout != null) {

			// getItem accounts for the header offset.
			final EngageMMessage msg = getItem(position);
			textViewObj.setTag(msg);
			// Two or more lines: taps select in the current mode or open MessageViewScreen with
			// the decoded body and the file name as header, so mfile must not be null.
			if(layout.getLineCount() >= 2) {
				textViewObj.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final EngageMMessage msg = (EngageMMessage) view.getTag();
						if (deleteMode) {
							MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
							notifyListItemChanged(msg);
						}else if (ackSelectionMode) {
							MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this, msg);
						}
						else {
							openMessageViewScreen(MessageListRecyclerView.this,Utility.decodeTags(msg.toString()), msg.mfile.name);
						}
					}
				});
				// The container also opens the full text outside delete mode, so a tap anywhere in
				// the bubble works.
				view.setTag(msg);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EngageMMessage msg = (EngageMMessage) view.getTag();
						if (deleteMode) {
							MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
							notifyListItemChanged(msg);
						} else {
							openMessageViewScreen(MessageListRecyclerView.this,Utility.decodeTags(msg.toString()), msg.mfile.name);
						}
					}
				});
			} else {
				// Short text: the text itself has no tap; the container selects in either
				// selection mode and has no tap otherwise.
				textViewObj.setOnClickListener(null);
				if(deleteMode || ackSelectionMode) {
					view.setTag(msg);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							EngageMMessage msg = (EngageMMessage) view.getTag();
							if (deleteMode) {
								MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
								notifyListItemChanged(msg);
							}else if (ackSelectionMode) {
								MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this, msg);
							}
						}
					});
				} else {
					view.setOnClickListener(null);
				}
			}
		} else {
			// Layout not ready yet: bind once the text view has been laid out
			if(((Integer)textViewObj.getTag()).intValue() == 0)
				firstMessageView = textViewObj;

			// Runs after layout, when getLayout can return the measured lines.
			textViewObj.post(new Runnable() {
				public void run() {
					final TextView textV;
					if(position == 0)
						textV = firstMessageView;
					else
						textV = textViewObj;

					// The list may have changed since posting, so the position is checked against
					// the current count before reading the message.
					if(messageList.size() > 0 && getItemCount() > position) {
						final EngageMMessage msg = getItem(position);
						final Layout layout = textV.getLayout();
						if (layout != null && layout.getLineCount() >= 2) {
							textViewObj.setTag(msg);
							textViewObj.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									final EngageMMessage msg = (EngageMMessage) view.getTag();
									if (deleteMode) {
										MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
										notifyListItemChanged(msg);
									} else if (ackSelectionMode) {
										MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this,msg);
									} else {
												openMessageViewScreen(MessageListRecyclerView.this, Utility.decodeTags(msg.toString()), msg.mfile.name);
											}
								}
							});
							view.setTag(msg);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									EngageMMessage msg = (EngageMMessage) view.getTag();
									if (deleteMode) {
										MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this,msg);
										notifyListItemChanged(msg);
									} else if (ackSelectionMode) {
										MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this,msg);
									}
									else {
										openMessageViewScreen(MessageListRecyclerView.this, Utility.decodeTags(msg.toString()), msg.mfile.name);
									}
								}
							});
						} else {
							textViewObj.setOnClickListener(null);
							if (deleteMode || ackSelectionMode ) {
								view.setTag(msg);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										EngageMMessage msg = (EngageMMessage) view.getTag();
										if (deleteMode) {
											MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
											notifyListItemChanged(msg);
										}
									}
								});
							} else {
								view.setOnClickListener(null);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Asks the server for the ack list of a message in this chat; the reply goes to cacheListener.
	 */
	static void sendGetAckRequest(MessageListRecyclerView ma3MessageListAdapter, EngageMMessage message) {
		RequestUtility.sendGetAckMsgRequest(ma3MessageListAdapter.chat.id, message, "", ma3MessageListAdapter.cacheListener);
	}

	/**
	 * Only when the file has a mobile video URL: asks CommunicationManager to resolve its
	 * redirect, with the holder's gotResponse receiving the result.
	 */
	static void sendVideoRedirection(MessageListRecyclerView ma3MessageListAdapter, EngageMMessage message, IHttpListener iHttpListener){
		if(message.mfile.videoMobileURL != null && !message.mfile.videoMobileURL.isEmpty()) {
			CommunicationManager communicationmanager = new CommunicationManager();
			communicationmanager.sendRequestForRedirection(message.mfile.name, message.mfile.contentType, message.mfile.videoMobileURL, iHttpListener);
		}
	}

	//ON CLICK MESSAGE VIEW SCREEN
	static void openMessageViewScreen(MessageListRecyclerView ma3MessageListAdapter, String msgText, String headerName) {
		// Opens the full message text on its own screen with a header name.
		Intent messageInfoIntent = new Intent(ma3MessageListAdapter.activity, MessageViewScreen.class);
		messageInfoIntent.putExtra("message", msgText);
		messageInfoIntent.putExtra("headerName", headerName);
		// isActivityPerformed is set on the base activity before leaving, as the other launches in
		// this adapter do.
		if(BaseActivity.baseIntsance !=null && BaseActivity.baseIntsance.get() != null){
			BaseActivity baseActivity = BaseActivity.baseIntsance.get();
			baseActivity.isActivityPerformed = true;
		}
		ma3MessageListAdapter.activity.startActivity(messageInfoIntent);
		// Applies the screen's transition animation after starting.
		UiUtility.startActivityTransition(ma3MessageListAdapter.activity);
	}

	/**
	 * Adds or removes the message in toBeDeletedMessages and tells the screen which happened
	 * (notifyActionItem or messageRemoveNotifyActionItem), then posts the selection message to the
	 * handler. contains and remove use the message's equals.
	 */
	static void toggleActionItemSelection(MessageListRecyclerView ma3MessageListAdapter, EngageMMessage message) {

		if (ma3MessageListAdapter.toBeDeletedMessages.contains(message)) {
			ma3MessageListAdapter.toBeDeletedMessages.remove(message);
			((MAComposeScreen)ma3MessageListAdapter.activity).messageRemoveNotifyActionItem();
		} else {
			ma3MessageListAdapter.toBeDeletedMessages.add(message);
			((MAComposeScreen)ma3MessageListAdapter.activity).notifyActionItem(message);
		}
		ma3MessageListAdapter.sendHandlerMessage();
	}

	/**
	 * Only messages with ackStatus 1, 2 or 3 can be toggled; other messages are left out of the
	 * list, but the row is still rebound and the handler still notified.
	 */
	static void toggleAckSelection(MessageListRecyclerView ma3MessageListAdapter, EngageMMessage message) {
		if ((message.ackStatus == 2) || (message.ackStatus == 3)
				|| (message.ackStatus == 1)) {
			if (ma3MessageListAdapter.toBeDeletedMessages.contains(message)) {
				ma3MessageListAdapter.toBeDeletedMessages.remove(message);

			} else {
				ma3MessageListAdapter.toBeDeletedMessages.add(message);
			}
		}
		ma3MessageListAdapter.notifyListItemChanged(message);
		ma3MessageListAdapter.sendHandlerMessage();
	}

	/**
	 * Handles profile images (type -1). With a non-empty colleague list and an id, the drawable
	 * goes on that colleague, and on Engage.myUser too when it is the current user. Otherwise,
	 * when an associated id is given, it goes on that one-to-one conversation. The list is rebound
	 * in both cases so avatars refresh.
	 */
	@Override
	public void ImageAvailableFor(ModelDataHolder bean, Drawable drawable) {
		if(bean != null && bean.type == -1) {
			if(MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() > 0 && bean.id != null) {
				EngageUser user = MAColleaguesCache.getInstance().getColleague(bean.id);
				if(user != null) {
					user.profileImage = drawable;
					if(user.id.equals(Engage.felixId)) {
						if(Engage.myUser != null){
							Engage.myUser.profileImage = drawable;
						}
					}
					notifyDataSetChangedSafely();
				}
			} else if(bean.otherAssociatedId != null) {
				MConversation conversation = MAConversationCache.getInstance().master.get(bean.otherAssociatedId);
				if(conversation != null && !conversation.isGroup) {
					((SingleUserConversation) conversation).profileImage = drawable;
					notifyDataSetChangedSafely();
				}
			}
		}
	}

	/**
	 * Re-enables the replay button and rebinds every row.
	 */
	public void activeReplayBtn() {
		replayDisabled = false;
		notifyDataSetChanged();
	}

	/**
	 * Adds to the shared selection list without notifying the screen or rebinding.
	 */
	public void addToBeDeleteMessage(EngageMMessage message) {
		toBeDeletedMessages.add(message);
	}

	/**
	 * Clears the selection list without rebinding; check boxes change on the next bind.
	 */
	public void clearToBeDeleteMessage() {
		toBeDeletedMessages.clear();
	}

	/**
	 * Disables the replay button and rebinds every row.
	 */
	public void disableReplayBtn() {
		replayDisabled = true;
		notifyDataSetChanged();
	}

	/**
	 * Builds a download transaction of type 284 with the temp and downloaded folders, this adapter
	 * as listener, and extraInfo holding the message and the image view reference.
	 * onDownloadStarted and onFileHandled read the message from index 0 and the reference from
	 * index 1. downloadFlag fills the last of the five flags: bind-time downloads pass true, taps
	 * in handleDownloadFlow pass false.
	 */
	protected DownloadTransaction getDownloadFileTransaction(EngageMMessage message, SoftReference reference,
			boolean downloadFlag) {
		String[] paths = {sdcard_docs_temp_path, sdcard_docs_downloaded_path};
		boolean[] flags = {false, false, true, false, downloadFlag};
		Object[] extraInfo = {message, reference};
		return new DownloadTransaction(284, paths, fileDownloadListener, extraInfo, flags);
	}

	/**
	 * Returns whether the load-earlier header row is on.
	 */
	public boolean getHeaderbar() {
		return hasHeader;
	}
    Rect visibleRect;

    @Override
    public int getItemViewType(int position) {
        // Example: header on and position 0 gives 19, the header row.
        if (this.hasHeader) {
            if (position == 0) {
                return 19;
            }
        }
        EngageMMessage message = this.getItem(position);
        // bubbleUIFileType 0 maps to 7, the sent text row; every other value is returned as it is,
        // so it must be one of the types onCreateViewHolder inflates.
        if (message.bubbleUIFileType == 0)
            return 7;
        else
            return message.bubbleUIFileType;
    }

    public EngageMMessage getLastItem() {
        // Reads the last message; an empty list throws ArrayIndexOutOfBoundsException.
        return (EngageMMessage) messageList.get(messageList.size() - 1);
    }

    public ArrayList getToBeDeleteMessage() {
        // Returns the live selection list, so changes made by the caller affect the check boxes.
        return toBeDeletedMessages;
    }

    /**
     * Percentage of playingView on screen, from its local visible rectangle. Example: height 400
     * with visible top 100 gives 100 * 300 / 400 = 75; top 0 with visible bottom 250 gives 62
     * after integer division. A fully visible view stays at 100. playingView must be set by a
     * video holder's initialize first.
     */
    public int getVisibilityPercents() {
        int percents = 100;
        visibleRect = new Rect();
        playingView.getLocalVisibleRect(visibleRect);
        int height = playingView.getHeight();
        if (visibleRect.top > 0) {
            percents = 100 * (height - visibleRect.top) / height;
        } else {
            Log.e("", "viewIsPartiallyHiddenBottom: viewIsPartiallyHiddenBottom");
            if (visibleRect.bottom > 0 && visibleRect.bottom < height) {
                percents = 100 * visibleRect.bottom / height;
            }
        }
        return percents;
    }

    /**
     * Cancels the download of the message in the view's tag; views without a message tag are
     * ignored.
     */
    protected void handleDownloadCancelFlow(View view) {
        if (view.getTag() != null && view.getTag() instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) view.getTag();
            TransactionQManager.getInstance().removeDownloadMessage(message);
        }
    }

    /**
     * Handles a tap on a message's preview. With box storage enabled it opens the server's viewer
     * page; streamable videos toggle their play state; downloaded images open; downloaded audio
     * toggles play and pause; anything else queues a download. Before acting it saves the first
     * visible position in the screen's index.
     */
    protected void handleDownloadFlow(View view) {

        // Only image views, linear layouts and waveforms tagged with a message are handled.
        if ((view instanceof ImageView || view instanceof LinearLayout || view instanceof WaveFormView) && view.getTag() != null && view.getTag() instanceof EngageMMessage) {
            if (recyclerView != null) {
                // The first visible position is saved on the screen before anything changes.
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                ((MAComposeScreen) activity).index = layoutManager.findFirstVisibleItemPosition();
            }
            EngageMMessage message = (EngageMMessage) view.getTag();
            if (Utility.isBoxStorageEnabled(context)) {
                // A message without a file shows the malformed-URL toast and stops.
                if (message.mfile == null) {
                    MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                    return;
                } else {
                    Intent intent = new Intent(context, MAWebView.class);
                    // The viewer URL is built from Engage.domain and Engage.url with the file id
                    // as a query parameter.
                    intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + message.mfile.id);
                    intent.putExtra("title", message.mfile.name);
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
            // A streamable video without a preview URL only flags the conversion as showing.
            // Otherwise the tap toggles isPlaying: playing becomes 2 (paused), and a video not
            // playing becomes 0 with auto play (so the binder starts it) or 1 without.
            if (Utility.canStream(message.mfile)) {
                String videoSource = message.mfile.docPreviewUrl;
                if (null == videoSource || videoSource.length() == 0) {
                    message.isVideoConversionShow = true;
                } else {
                    boolean isPlaying = message.isPlaying == 1;
                    // Resets the video fallback to start from the stream URL.
                    selectedIndex = 2;
                    // While auto play is on, only the video flags are reset.
                    if (isAutoPlay) {
                        resetVideoAudioFlag();
                    } else {
                        resetAllAudioFlag();
                    }
                    if (isPlaying) {
                        message.isPlaying = 2;
                    } else if (isAutoPlay) {
                        message.isPlaying = 0;
                    } else {
                        message.isPlaying = 1;
                    }
                }
                // The rebind applies the new flag.
                notifyDataSetChangedSafely();
            } else {
                // The master copy in DocsCache is used and registered if missing, so every row of
                // this file shares one state.
                MFile mfile = (MFile) DocsCache.masterDocsList.get(message.mfile.id);

                if (mfile == null) {
                    mfile = message.mfile;
                    DocsCache.masterDocsList.put(mfile.id, mfile);
                }

                int playTime = 0;
                // Images open only once downloaded with a local view path; the return skips the
                // download below.
                if (mfile.contentType != null && mfile.contentType.startsWith("image") && null != mfile.localStorageViewPath && mfile.localStorageViewPath.length() > 0 && mfile.isDownloaded) {
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                    }
                    if (PermissionUtil.checkStoragePermission(context)) {
                        FileUtility.openAttachmentWithFileFormat(mfile.localStorageViewPath, FileUtility.getExtentionOfFile(mfile.name),
                                context, 0, null,mfile.contentType);
                    } else {
                        // Without permission the user is asked and nothing opens.
                        PermissionUtil.askStorageStatePermission((BaseActivity) context);
                    }
                    return;
                } else if (mfile.contentType != null && mfile.contentType.contains("audio")) {
                    if (mfile.localStorageDownloadedPath != null && !mfile.localStorageDownloadedPath.isEmpty()) {
                        // Play to pause: the current position is saved in playtime, and
                        // stopAudioPlay runs with isDeleted true so the message's isPlaying stays
                        // 2 after the resets.
                        if (message.isPlaying == 1) {
                            playTime = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
                            if (isAutoPlay) {
                                resetVideoAudioFlag();
                            } else {
                                resetAllAudioFlag();
                            }
                            message.isPlaying = 2;
                            message.playtime = playTime;
                            stopAudioPlay(true);
                        } else if (message.isPlaying == 2) {
                            playTime = message.playtime;
                            if (isAutoPlay) {
                                resetVideoAudioFlag();
                            } else {
                                resetAllAudioFlag();
                            }
                            if (isAutoPlay) {
                                resetVideoAudioFlag();
                            } else {
                                resetAllAudioFlag();
                            }
                            message.isPlaying = 1;
                            message.playtime = playTime;
                        } else {
                            // Stopped: the rebind starts playback from the beginning.
                            if (isAutoPlay) {
                                resetVideoAudioFlag();
                            } else {
                                resetAllAudioFlag();
                            }
                            message.isPlaying = 1;
                        }
                        // The rebind is what starts or stops the audio on the row.
                        notifyDataSetChangedSafely();
                    } else {
                        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                            BaseActivity.baseIntsance.get().isActivityPerformed = true;
                        }
                        // Audio without a local file is downloaded first; the tap passes false as
                        // downloadFlag, where bind-time downloads pass true.
                        if (PermissionUtil.checkStoragePermission(context)) {
                            DownloadTransaction downloadObj = getDownloadFileTransaction(message, null, false);
                            TransactionQManager.getInstance().addDownloadAttToQueue(downloadObj, chat);
                        } else {
                            PermissionUtil.askStorageStatePermission((BaseActivity) context);
                        }
                    }
                } else {
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                    }
                    if (PermissionUtil.checkStoragePermission(context)) {
                        DownloadTransaction downloadObj = getDownloadFileTransaction(message, null, false);
                        TransactionQManager.getInstance().addDownloadAttToQueue(downloadObj, chat);
                    } else {
                        PermissionUtil.askStorageStatePermission((BaseActivity) context);
                    }
                }
            }
        }
    }

    /**
     * Cancels the upload of the message in the view's tag; views without a message tag are
     * ignored.
     */
    protected void handleUploadCancelFlow(View view) {
        if (view.getTag() != null && view.getTag() instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) view.getTag();
            TransactionQManager.getInstance().removeMessage(message);
        }
    }

    /**
     * Attaches a Visualizer to the player's audio session and polls it every 100 ms through
     * VisualizerTask, whose amplitudes reach the waveform through amplitudeHandler. Audio
     * recording permission is required; without it the user is asked and no waveform is drawn. A
     * previous visualizer is released first.
     */
    public void link(MediaPlayer player) {
        if (PermissionUtil.checkAudioPermission(this.context)) {
            if (audioVisualizer != null) {
                audioVisualizer.release();
            }
            Visualizer mVizualizer = new Visualizer(player.getAudioSessionId()); // getAudioSessionId() is a method from MediaPlayer Class
            audioVisualizer = mVizualizer;
            mVizualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
            // The capture size can only be changed while the Visualizer is disabled, so it is set
            // between the two setEnabled calls; the smallest allowed size is used.
            mVizualizer.setEnabled(false);
            mVizualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            mVizualizer.setEnabled(true);
            playbackTimer = new Timer();
            // Starts at once and repeats every 100 ms until the timer is cancelled.
            playbackTimer.scheduleAtFixedRate(new VisualizerTask(this, mVizualizer), 0, 100);
        } else {
            PermissionUtil.askAudioPermission((BaseActivity) this.activity);
        }
    }

    /**
     * Finds the visible holder whose item view's tag is this exact message object and rebinds only
     * that row; when none matches, the whole list is rebound. The search starts at the first
     * completely visible row, so a partly visible row at the top falls back to the full rebind.
     */
    public void notifyListItemChanged(EngageMMessage message) {
        Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int pos = -1;
        for (int pos1 = firstVisibleItemPosition; pos1 <= lastVisibleItemPosition; pos1++) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos1);
            if (viewHolder != null) {
                View view = viewHolder.itemView;
                EngageMMessage msg = (EngageMMessage) view.getTag();
                if (msg == message) {
                    pos = pos1;
                }
            }
        }
        if (pos != -1) {
            Log.d("MessageListRecyclerView", "Pos is===>" + pos);
            int finalPos = pos;

            // Posted so the notification happens outside any layout pass; it is skipped if a
            // layout is running then.
            recyclerView.post(new Runnable() {
                public void run() {
                    if (!recyclerView.isComputingLayout()) {
                        notifyItemChanged(finalPos);
                    }
                }
            });


        } else {
            notifyDataSetChangedSafely();
        }
        Log.d("MessageListRecyclerView", "notifyListItemChanged:END");
    }

    /**
     * Walks the visible rows and, for an audio row that is playing or any video row, stops audio,
     * releases the player and rebinds that row after posting. Video messages are also marked
     * paused (2) so they do not restart on the rebind.
     */
    public void notifyListItemChangedForPlayer() {
        Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int pos = -1;
        for (int pos1 = firstVisibleItemPosition; pos1 <= lastVisibleItemPosition; pos1++) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos1);
            if (viewHolder != null) {
                View view = viewHolder.itemView;
                EngageMMessage msg = (EngageMMessage) view.getTag();
                if (msg != null && msg.isPlaying == 1 && (msg.bubbleUIFileType == 16 || msg.bubbleUIFileType == 15)) {
                    pos = pos1;
                } else if (msg != null && (msg.bubbleUIFileType == 18 || msg.bubbleUIFileType == 17)) {
                    msg.isPlaying = 2;
                    pos = pos1;
                }

                if (pos != -1) {
                    Log.d("MessageListRecyclerView", "Pos is===>" + pos);
                    stopAudioPlay(false);
                    releasePlayer();
                    int finalPos = pos;
                    recyclerView.post(new Runnable() {
                        public void run() {
                            if (!recyclerView.isComputingLayout()) {
                                notifyItemChanged(finalPos);
                            }
                        }
                    });
                }
            }
        }

        Log.d("MessageListRecyclerView", "notifyListItemChanged:END");
    }

    interface EffectAnimationPlayer {
        void playEffectAnimation(String anim);
    }

    /**
     * Holder for view type 19, the load-earlier header at position 0.
     */
    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder{

        View rootView;
        TextView headerText;

        public ChatHeaderItemHolder(View layout) {
            super(layout);
            this.rootView = layout;
            this.headerText = layout.findViewById(R.id.old_chat_message_id);
        }
    }

    /**
     * Holder for view type 5, system messages.
     */
    public class SystemItemHolder extends RecyclerView.ViewHolder{
        RelativeLayout infoLayout;
        TextView timeText;
        TextView messageText;
        CheckBox selectCheckBox;
        View rootView;
        public SystemItemHolder(View layout) {
            super(layout);
            infoLayout = layout.findViewById(R.id.chat_system_msg_info_main);
            timeText = layout.findViewById(R.id.time_txt);
            messageText = layout.findViewById(R.id.system_msg_txt);
            selectCheckBox = layout.findViewById(R.id.system_check);
            rootView = layout;
        }
    }

    /**
     * Dispatches on the holder's view type. System, integration, sent and received text, GIF and
     * header rows are bound here; the others go to their bind methods. Each branch sets every view
     * state it uses, since a recycled holder keeps whatever the previous message set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // system message
        if(holder.getItemViewType() == 5)
        {
            // System messages have no sender avatar; the sender lookup result is not shown.
            SystemItemHolder sysHolder = (SystemItemHolder) holder;
            EngageMMessage message = getItem(position);
            sysHolder.rootView.setVisibility(View.VISIBLE);
            // Sets up the row for the current selection mode before the content is filled.
            bindSelectionState(message, (ViewGroup) sysHolder.rootView, sysHolder.selectCheckBox);

            sysHolder.infoLayout.setVisibility(View.VISIBLE);
            EngageUser currentSender = null;
            if(message.sender != null) {
                if (message.sender.equals(Engage.felixId)) {
                    currentSender = Engage.myUser;
                } else {
                    currentSender = MAColleaguesCache.getInstance().getColleague(message.sender);
                }
            }

            sysHolder.infoLayout.setTag(message);
            ((Activity) context).registerForContextMenu(sysHolder.infoLayout);

            String contents = message.toString();
            // Literal backslash-n pairs become <br> before HTML parsing, so they show as line
            // breaks.
            contents=contents.replace("\\n", "<br>");
            sysHolder.messageText.setText(Html.fromHtml(contents));
            // Time formatted by TimeUtility.
            sysHolder.timeText.setText(TimeUtility.formatMessegeTime(message.dateTime));

            sysHolder.infoLayout.setOnLongClickListener(new MessageLongClickListener(this));
            sysHolder.infoLayout.setOnTouchListener(new MessageTouchListener(this));
            sysHolder.infoLayout.setTag(message);
            // The info layout's tap goes to DeleteSelectionClickListener, which reads the message
            // from its tag.
            sysHolder.infoLayout.setOnClickListener(new DeleteSelectionClickListener(this));
        }
        // integration message
        else if(holder.getItemViewType() == 4)
        {
            IntegrationItemHolder integrationHolder = (IntegrationItemHolder) holder;

            final EngageMMessage message = getItem(position);
            // Integration rows get the same corner radius as chat bubbles.
            setCornerRadius(integrationHolder.bubbleInnerLayout);
            integrationHolder.rootView.setVisibility(View.VISIBLE);
            bindSelectionState(message, (ViewGroup) integrationHolder.rootView, integrationHolder.checkBox);

            integrationHolder.bubbleLayout.setVisibility(View.VISIBLE);

            EngageUser currentSender = null;
            if(message.sender != null) {
                if (message.sender.equals(Engage.felixId)) {
                    currentSender = Engage.myUser;
                } else {
                    currentSender = MAColleaguesCache.getInstance().getColleague(message.sender);
                }
            }

            integrationHolder.rootView.setTag(message);
            ((Activity) context).registerForContextMenu(integrationHolder.rootView);

            String contents = message.toString();
            contents=contents.replace("\\n", "<br>");
            // As with system messages, literal backslash-n pairs become line breaks.
            integrationHolder.messageText.setText(Html.fromHtml(contents));
            integrationHolder.timeText.setText(TimeUtility.formatMessegeTime(message.dateTime));
            setSenderName(integrationHolder.senderNameText, message);

            // photo shape 2 is a circle
            if (Utility.getPhotoShape(context) == 2)
            {
                RoundingParams params =
                        integrationHolder.profileImage.getHierarchy().
                                getRoundingParams();
                // The rounding parameters are changed only when the hierarchy already has some.
                if(params != null)
                {
                    params.setRoundAsCircle(true);
                    integrationHolder.profileImage.getHierarchy().setRoundingParams(params);
                }
            }

            integrationHolder.profileImage.setVisibility(View.VISIBLE);
            // A new placeholder drawable is built on every bind from the system placeholder
            // bitmap.
            BitmapDrawable placeHolder = new BitmapDrawable(context.getResources(), Cache.getSystemPlaceHolder(context));

            // The integration's external URL is the avatar; spaces are escaped before parsing and
            // written back to the message.
            if(message.integrationMessage != null && message.integrationMessage.externalUrl != null && message.integrationMessage.externalUrl.length() != 0)
            {
                message.integrationMessage.externalUrl = message.integrationMessage.externalUrl.replaceAll(" ", "%20");
                integrationHolder.profileImage.getHierarchy().setPlaceholderImage(placeHolder);
                integrationHolder.profileImage.setImageURI(Uri.parse(message.integrationMessage.externalUrl));
            } else {
                integrationHolder.profileImage.getHierarchy().setPlaceholderImage(placeHolder);
                integrationHolder.profileImage.setImageURI(Uri.EMPTY);
            }

            // Without an integration URL the row has no arrow and the root has no tap; with one,
            // taps on the bubble or text go to the integration listeners, which read the message
            // from the tags.
            if(message.integrationMessage == null || message.integrationMessage.integrationUrl == null || message.integrationMessage.integrationUrl.length() == 0)
            {
                integrationHolder.arrowImage.setVisibility(View.GONE);
                integrationHolder.rootView.setOnClickListener(null);
            } else {
                integrationHolder.arrowImage.setVisibility(View.VISIBLE);
                integrationHolder.innerLayout.setTag(message);
                integrationHolder.innerLayout.setOnClickListener(new MessageListClickListener(this));
                integrationHolder.messageText.setTag(message);
                integrationHolder.messageText.setOnClickListener(new IntegrationTextClickListener(this));
                integrationHolder.messageText.setOnLongClickListener(new IntegrationTextLongPressListener(this));
                integrationHolder.messageText.setOnTouchListener(new RecyclerTouchListener(this));
                integrationHolder.innerLayout.setOnLongClickListener(new IntegrationBubbleLongPressListener(this));
                integrationHolder.innerLayout.setOnTouchListener(new IntegrationBubbleTouchListener(this));
            }

        }
        // own text message
        else if(holder.getItemViewType() == 7)
        {
            // Sent text message: ack area, bubble width, delivery icon and replay button.
            RightChatItemHolder rightHolder = (RightChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            setCornerRadius(rightHolder.bubbleLayout);
            rightHolder.rootView.setVisibility(View.VISIBLE);
            rightHolder.rootView.setTag(message);
            bindSelectionState(message, (ViewGroup) rightHolder.rootView, rightHolder.checkBox);

            EngageUser currentSender = null;
            if(message.sender != null)
                currentSender = Engage.myUser;


            rightHolder.ackTimeText.setVisibility(View.GONE);
            rightHolder.ackVisibilityLayout.setTag(message.id);
            // The ack area shows only for a non-zero ack type once ackStatus is 2 or 3; otherwise
            // everything but the important-notes marker of type 1 is hidden.
            if(message.messageAckType == 0 || (message.ackStatus != 2 && message.ackStatus != 3))
            {
                rightHolder.ackTimeText.setVisibility(View.GONE);
                if(message.messageAckType == 1)
                {
                    rightHolder.importantNotesLayout.setVisibility(View.VISIBLE);

                }
                else
                {
                    rightHolder.importantNotesLayout.setVisibility(View.GONE);

                }
                rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                rightHolder.ackNoteLayout.setVisibility(View.GONE);
                rightHolder.ackVisibilityLayout.setVisibility(View.GONE);
            }
            else
            {
                rightHolder.ackNoteLayout.setVisibility(View.VISIBLE);
                // Group chats compare messageAckCount with chat.memberTotalCount; taps on the
                // count go to the screen's listener.
                if(chat.isGroup)
                {
                    rightHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                    rightHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    rightHolder.ackCountText.setVisibility(View.VISIBLE);
                    if(message.messageAckType == 3)
                    {
                        rightHolder.ackTimeText.setVisibility(View.GONE);
                        rightHolder.importantNotesLayout.setVisibility(View.GONE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        // Example: 6 of 6 read gives read by all with the refresh note.
                        if(message.messageAckCount == chat.memberTotalCount)
                        {
                            rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_delete_selector,0,0);
                            rightHolder.ackCountText.setSelected(true);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                            rightHolder.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                            rightHolder.bottomText.setVisibility(View.VISIBLE);
                        }
                        else if(message.messageAckCount > 0)
                        {
                            rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_ack_one_read_delete,0,0);
                            rightHolder.ackCountText.setSelected(false);
                            // Example: 2 of 6 read gives '2/6'.
                            rightHolder.ackCountText.setText(message.messageAckCount + "/" + chat.memberTotalCount);
                            rightHolder.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        else
                        {
                            rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_delete_selector,0,0);
                            rightHolder.ackCountText.setSelected(false);
                            rightHolder.ackCountText.setText(message.messageAckCount + "/" + chat.memberTotalCount);
                            rightHolder.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        rightHolder.bottomText.setVisibility(View.VISIBLE);
                    }
                    else if(message.messageAckType == 1)
                    {
                        rightHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                        // Type 1 in a group: read by all, read by n/total, or the send time when
                        // nobody has read yet.
                        if(message.messageAckCount == chat.memberTotalCount)
                        {
                            rightHolder.ackCountText.setVisibility(View.VISIBLE);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                        }
                        else if(message.messageAckCount > 0)
                        {
                            rightHolder.ackCountText.setVisibility(View.VISIBLE);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                        }
                        else
                        {
                            if(message.dateTime != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_sent_at));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        }
                        rightHolder.bottomText.setVisibility(View.GONE);
                    }
                    else if(message.messageAckType == 5)
                    {
                        rightHolder.importantNotesLayout.setVisibility(View.GONE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_read_receipt_selected_unfilled_attachment,0,0);
                        rightHolder.ackCountText.setSelected(true);

                        if(message.messageAckCount == chat.memberTotalCount)
                        {
                            rightHolder.ackCountText.setVisibility(View.VISIBLE);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                            rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_read_recipt_selected_attachment,0,0);
                        }
                        else if(message.messageAckCount > 0)
                        {
                            rightHolder.ackCountText.setVisibility(View.VISIBLE);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                        }
                        else
                        {
                            if(message.dateTime != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_sent_at));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        }
                        rightHolder.bottomText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // One-to-one chat: the count area always shows once sent or delivered.
                    rightHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);

                    if(message.messageAckType == 3)
                    {
                        rightHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                        rightHolder.ackTimeText.setVisibility(View.GONE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.importantNotesLayout.setVisibility(View.GONE);
                        rightHolder.bottomText.setVisibility(View.VISIBLE);
                        rightHolder.ackCountText.setVisibility(View.VISIBLE);
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_delete_selector,0,0);
                        // Any ack from the other person marks the auto-delete message as read.
                        if(message.messageAckCount != 0)
                        {
                            rightHolder.ackCountText.setSelected(true);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) + (message.sender.equals(Engage.felixId)?Utility.getUserFirstName(chat.name):context.getString(R.string.you_txt)));
                            rightHolder.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                            rightHolder.bottomText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            rightHolder.bottomText.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                            rightHolder.ackCountText.setSelected(false);
                            rightHolder.bottomText.setVisibility(View.VISIBLE);
                            // Example: no ack yet shows '0/1', since there is a single recipient.
                            rightHolder.ackCountText.setText(message.messageAckCount+"/1");
                        }
                    }
                    else if(message.messageAckType == 1)
                    {
                        rightHolder.ackVisibilityLayout.setOnClickListener(null);
                        rightHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightHolder.bottomText.setVisibility(View.GONE);
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                        // Read: shows the chat name's first word and the read time, only when
                        // lastTimeMsgAcked is set.
                        if(message.messageAckCount != 0)
                        {
                            if(message.lastTimeMsgAcked != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) +"\n"+(Utility.getUserFirstName(chat.name)));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                            }
                        }
                        else
                        {
                            // Not read: ackStatus 2 shows the send time; otherwise the delivery
                            // time parsed from updatedAt.
                            if(message.ackStatus == 2)
                            {
                                if(message.dateTime != 0)
                                {
                                    rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                    rightHolder.ackCountText.setText(context.getString(R.string.str_sent_at));
                                    rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                    rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                                }
                            }
                            else if(message.updatedAt != null && message.updatedAt.length() != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_delivered_at));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    }
                    else if(message.messageAckType == 5)
                    {
                        rightHolder.ackVisibilityLayout.setOnClickListener(null);
                        rightHolder.importantNotesLayout.setVisibility(View.GONE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightHolder.bottomText.setVisibility(View.GONE);
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_read_receipt_selected_unfilled_attachment,0,0);
                        rightHolder.ackCountText.setSelected(true);

                        if(message.messageAckCount != 0)
                        {
                            if(message.lastTimeMsgAcked != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) +"\n"+(Utility.getUserFirstName(chat.name)));
                                rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_read_recipt_selected_attachment,0,0);
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                            }
                        }
                        else
                        {
                            if(message.ackStatus == 2)
                            {
                                if(message.dateTime != 0)
                                {
                                    rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                    rightHolder.ackCountText.setText(context.getString(R.string.str_sent_at));
                                    rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                    rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                                }
                            }
                            else if(message.updatedAt != null && message.updatedAt.length() != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_delivered_at));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    }
                }
            }

            // Auto-delete bubbles other than the file rows size themselves to their text and note.
            if(message.messageAckType == 3
                    && message.bubbleUIFileType != 14
                    && message.bubbleUIFileType != 13) {
                adjustBubbleWidth(message, rightHolder.ackNoteLayout, rightHolder.messageText, rightHolder.bottomText);
            }
            // Shows the ack layout and sets the text with its tap handling.
            bindMessageClick(message, rightHolder.ackLayout, rightHolder.messageText, rightHolder.rootView);
            setFormattedTime(rightHolder.timeText, message.dateTime);
            rightHolder.messageText.setMaxLines(Integer.MAX_VALUE);
            updateAckIcon(message, rightHolder.acknowledgeImage, rightHolder.failVisibilityLayout, rightHolder.bubbleLayout);

            // The note layout and bottom text show only for ack type 3, overriding what the ack
            // code above set.
            if(message.messageAckType == 3)
            {
                rightHolder.bottomText.setVisibility(View.VISIBLE);
                rightHolder.ackNoteLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                rightHolder.bottomText.setVisibility(View.GONE);
                rightHolder.ackNoteLayout.setVisibility(View.GONE);
            }

            if(message.messageAckType == 1)
            {
                // Ack type 1 widens the notes layout only when the text or ack layout needs more
                // than its measured width.
                adjustLayoutWidth(rightHolder.importantNotesLayout, rightHolder.messageText, rightHolder.ackLayout);
            }

            // A non-empty effect string shows the replay button, which replays through
            // MediaItemClickListener with action 1.
            if (message.anim != null) {
                if (!message.anim.equals("")) {
                    rightHolder.replayButton.setVisibility(View.VISIBLE);

                    if (audioPlaying)
                        rightHolder.replayButton.setAlpha(0.5f);
                    else
                        rightHolder.replayButton.setAlpha(1.0f);

                    rightHolder.replayButton.setOnClickListener(new MediaItemClickListener(this, message, 1));

                } else {
                    rightHolder.replayButton.setVisibility(View.GONE);
                }
            } else {
                rightHolder.replayButton.setVisibility(View.GONE);
            }
        }
        // received text message
        else if(holder.getItemViewType() == 6)
        {
            // Received text message; a deleted message hides its row.
            LeftChatItemHolder leftHolder = (LeftChatItemHolder) holder;
            final EngageMMessage message = getItem(position);
            setCornerRadius(leftHolder.bubbleLayout);
            if(message.isDeleted)
            {
                leftHolder.rootView.setVisibility(View.GONE);
            }
            else
            {
                EngageUser sender = null;
                if (message.sender != null) {
                    sender = MAColleaguesCache.getInstance().getColleague(message.sender);
                }
                bindMessageClick(message, leftHolder.ackLayout, leftHolder.messageText, leftHolder.rootView);
                setFormattedTime(leftHolder.timeText, message.dateTime);
                leftHolder.rootView.setVisibility(View.VISIBLE);
                leftHolder.rootView.setTag(message);
                bindSelectionState(message, (ViewGroup) leftHolder.rootView, leftHolder.checkBox);

                setSenderAvatar(message, leftHolder.profileImage, sender);

                leftHolder.bubbleLayout.setAlpha(1.0f);

                // Any non-zero ack type shows the note area; what it holds depends on the type and
                // who sent it.
                if(message.messageAckType != 0)
                {
                    leftHolder.ackNoteLayout.setVisibility(View.VISIBLE);
                    leftHolder.ackTimeText.setVisibility(View.GONE);
                    leftHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    leftHolder.ackVisibilityLayout.setTag(message.id);
                    if(message.sender != null && !message.sender.equals(Engage.felixId))
                    {
                        if(message.messageAckType == 3)
                        {
                            leftHolder.ackProgressBar.setVisibility(View.GONE);
                            // A received auto-delete text starts or resumes its countdown as soon
                            // as it is bound.
                            handleCountDown(leftHolder.ackCountText, message, leftHolder.rootView, position);
                            leftHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_ack_delete,0,0);
                            leftHolder.ackCountText.setVisibility(View.VISIBLE);
                            leftHolder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            leftHolder.bottomText.setVisibility(View.VISIBLE);
                            adjustBubbleWidth(message, leftHolder.ackNoteLayout, leftHolder.messageText, leftHolder.bottomText);

                            leftHolder.ackCountText.setSelected(false);
                            leftHolder.decisionLayout.setVisibility(View.GONE);
                            leftHolder.importantNotesLayout.setVisibility(View.GONE);
                            leftHolder.markAsReadLayout.setVisibility(View.GONE);
                            leftHolder.ackVisibilityLayout.setOnClickListener(null);
                            leftHolder.importantAckCountText.setVisibility(View.GONE);
                        }
                        else if(message.messageAckType == 1)
                        {
                            leftHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                            leftHolder.ackCountText.setVisibility(View.GONE);
                            leftHolder.decisionLayout.setVisibility(View.GONE);
                            // Until the user acknowledges, the mark-as-read button shows and its
                            // listener gets the holder to update.
                            if(!message.haveIAcked)
                            {
                                leftHolder.ackVisibilityLayout.setOnClickListener(null);
                                leftHolder.ackProgressBar.setVisibility(View.GONE);
                                leftHolder.markAsReadLayout.setVisibility(View.VISIBLE);
                                leftHolder.markAsReadLayout.setTag(message);
                                leftHolder.importantAckCountText.setVisibility(View.GONE);
                                leftHolder.markAsReadLayout.setOnClickListener(new MarkAsReadClickListener(this, leftHolder));
                            }
                            else
                            {
                                leftHolder.importantAckCountText.setVisibility(View.VISIBLE);
                                leftHolder.ackCountText.setVisibility(View.GONE);
                                leftHolder.markAsReadLayout.setVisibility(View.GONE);
                                leftHolder.ackProgressBar.setVisibility(View.GONE);
                                // After acknowledging, groups show read by all or read by n/total
                                // and make the count tappable; one-to-one chats show read with the
                                // time.
                                if(chat.isGroup) {
                                    leftHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                                    leftHolder.importantAckCountText.setVisibility(View.VISIBLE);
                                    leftHolder.ackTimeText.setVisibility(View.GONE);
                                    if (message.messageAckCount == chat.memberTotalCount) {
                                        leftHolder.importantAckCountText.setText(context.getString(R.string.str_read_by_all));
                                    } else if (message.messageAckCount >= 0) {
                                        leftHolder.importantAckCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                                    } else {
                                        leftHolder.importantAckCountText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    leftHolder.ackVisibilityLayout.setOnClickListener(null);
                                    if (message.lastTimeMsgAcked != 0) {
                                        leftHolder.importantAckCountText.setText(context.getString(R.string.str_read));
                                        leftHolder.ackTimeText.setVisibility(View.VISIBLE);
                                        leftHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                                    }
                                }
                            }
                            leftHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                            // Measures text, ack layout and notes layout without a width limit to
                            // size the notes: WRAP_CONTENT when the wider of text and ack fits in
                            // the notes layout, otherwise MATCH_PARENT.
                            leftHolder.messageText.measure(0,0);
                            leftHolder.ackLayout.measure(0,0);
                            leftHolder.importantNotesLayout.measure(0,0);
                            ViewGroup.MarginLayoutParams messageTextParams = (ViewGroup.MarginLayoutParams) leftHolder.messageText.getLayoutParams();
                            ViewGroup.MarginLayoutParams messageTextMargins = (ViewGroup.MarginLayoutParams) leftHolder.messageText.getLayoutParams();
                            ViewGroup.MarginLayoutParams ackLayoutParams = (ViewGroup.MarginLayoutParams) leftHolder.ackLayout.getLayoutParams();
                            float messageLayoutWidth = (leftHolder.messageText.getMeasuredWidth() + messageTextParams.leftMargin + messageTextParams.rightMargin);
                            float ackLayoutWidth = (leftHolder.ackLayout.getMeasuredWidth() + ackLayoutParams.leftMargin + ackLayoutParams.rightMargin);
                            // the wider of the message text and the ack layout
                            float messageWidth = (messageLayoutWidth <= ackLayoutWidth ? ackLayoutWidth : messageLayoutWidth);
                            // The margins added here come from messageText's layout params
                            // (messageTextMargins), not from the notes layout's own.
                            float importantNotesLayoutWidth = leftHolder.importantNotesLayout.getMeasuredWidth() + messageTextMargins.leftMargin + messageTextMargins.rightMargin;
                            if (messageWidth <= importantNotesLayoutWidth) {
                                leftHolder.importantNotesLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {
                                leftHolder.importantNotesLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }
                        else
                        {
                            // Other ack types hide the note area of a received message.
                            leftHolder.ackNoteLayout.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    leftHolder.ackProgressBar.setVisibility(View.GONE);
                    leftHolder.importantNotesLayout.setVisibility(View.GONE);
                    leftHolder.ackNoteLayout.setVisibility(View.GONE);
                    leftHolder.importantAckCountText.setVisibility(View.GONE);
                    leftHolder.ackVisibilityLayout.setVisibility(View.GONE);
                    leftHolder.ackCountText.setVisibility(View.GONE);
                    leftHolder.decisionLayout.setVisibility(View.GONE);
                    leftHolder.markAsReadLayout.setVisibility(View.GONE);
                }

                leftHolder.rootView.setTag(message);
                leftHolder.messageText.setMaxLines(Integer.MAX_VALUE);
                leftHolder.bottomText.setVisibility(View.VISIBLE);
                // Ack type 3 keeps the bottom text and type 1 hides it; others keep the visible
                // state set above.
                if(message.messageAckType == 3)
                {
                    leftHolder.bottomText.setVisibility(View.VISIBLE);
                }
                else if(message.messageAckType == 1)
                {
                    leftHolder.bottomText.setVisibility(View.GONE);
                }

                Log.i(TAG, "processLeftMessageView: "+message.bubbleUIFileType);

                // A non-empty effect string shows the replay button, which carries the effect and
                // replays through MultiTypeClickListener with action 2.
                if (message.anim != null) {
                    if (!message.anim.equals("")) {
                        leftHolder.replayButton.setVisibility(View.VISIBLE);

                        if (audioPlaying)
                            leftHolder.replayButton.setAlpha(0.5f);
                        else
                            leftHolder.replayButton.setAlpha(1.0f);

                        leftHolder.replayButton.setTag(message.anim);
                        leftHolder.replayButton.setOnClickListener(new MultiTypeClickListener(this, message, 2));
                    } else {
                        leftHolder.replayButton.setVisibility(View.GONE);
                    }
                } else {
                    leftHolder.replayButton.setVisibility(View.GONE);
                }

                setSenderName(leftHolder.senderNameText, message);
            }
        }
        else if(holder.getItemViewType() == 9)
        {
            RightImageChatItemHolder rightHolder = (RightImageChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindRightImageHolder(rightHolder, message, position);

        }
        // own GIF message
        else if(holder.getItemViewType() == 12)
        {
            // Sent GIF: a new animated controller is built only when the preview's tag is not this
            // message, so rebinding the same message does not reload the GIF. The message body is
            // the GIF's URI.
            RightGifChatItemHolder rightHolder = (RightGifChatItemHolder) holder;

            final EngageMMessage message = getItem(position);

            setCornerRadius(rightHolder.innerLayout);

            rightHolder.rootView.setVisibility(View.VISIBLE);
            rightHolder.rootView.setTag(message);
            bindSelectionState(message, (ViewGroup) rightHolder.rootView, rightHolder.checkBox);

            setFormattedTime(rightHolder.timeText, message.dateTime);
            updateAckIcon(message, rightHolder.acknowledgeIcon, rightHolder.failVisibilityLayout, rightHolder.innerLayout);
            rightHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
            // The tag is compared by identity with the message bound now.
            if(rightHolder.previewImage.getTag() == null || ((EngageMMessage)rightHolder.previewImage.getTag()) != message){

                GenericDraweeHierarchy genericDraweeHierarchy =  rightHolder.previewImage.getHierarchy();
                genericDraweeHierarchy.setProgressBarImage(R.drawable.gif_loading);
                genericDraweeHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                // Autoplays the animation and keeps the last image if a reload fails.
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                        .setUri(message.toString())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true);
                AbstractDraweeController controller = builder.build();

                rightHolder.previewImage.setHierarchy(genericDraweeHierarchy);
                rightHolder.previewImage.setController(controller);
                rightHolder.previewImage.setTag(message);
                rightHolder.previewImage.setOnClickListener(new GifPreviewClickListener(this, message));

            }
            // Long press and touch are replaced on every bind, even when the controller is kept.
            rightHolder.previewImage.setOnLongClickListener(new RightGifLongPressListener(this));
            rightHolder.previewImage.setOnTouchListener(new MessageTouchListener(this));
            rightHolder.previewImage.setVisibility(View.VISIBLE);

        }
        // received GIF message
        else if(holder.getItemViewType() == 11)
        {
            // Received GIF row with sender avatar and name.
            LeftGifChatItemHolder leftHolder = (LeftGifChatItemHolder) holder;
            final EngageMMessage message = getItem(position);
            setCornerRadius(leftHolder.innerLayout);
            leftHolder.rootView.setTag(message);
            leftHolder.rootView.setVisibility(View.VISIBLE);
            bindSelectionState(message, (ViewGroup) leftHolder.rootView, leftHolder.checkBox);

            EngageUser messageSender = null;
            if (message.sender != null) {
                messageSender = MAColleaguesCache.getInstance().getColleague(message.sender);
            }

            setSenderAvatar(message, leftHolder.profileImage, messageSender);
            setSenderName(leftHolder.senderNameText, message);

            setFormattedTime(leftHolder.timeText, message.dateTime);

            leftHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
            // Compares the tag's string form with the body URL; the tag ends up holding the
            // message, whose string form the next bind compares.
            if(leftHolder.previewImage.getTag() == null || !leftHolder.previewImage.getTag().toString().equalsIgnoreCase(message.toString())){
                GenericDraweeHierarchy genericDraweeHierarchy =  leftHolder.previewImage.getHierarchy();
                genericDraweeHierarchy.setProgressBarImage(R.drawable.gif_loading);
                genericDraweeHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                        .setUri(message.toString())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true);
                AbstractDraweeController controller = builder.build();

                leftHolder.previewImage.setHierarchy(genericDraweeHierarchy);
                leftHolder.previewImage.setController(controller);
                leftHolder.previewImage.setTag(message.toString());
                leftHolder.previewImage.setTag(message);
                leftHolder.previewImage.setOnClickListener(new GifPreviewClickListener(this, message));

            }
            leftHolder.previewImage.setOnLongClickListener(new MessageListLongClickListener(this));
            leftHolder.previewImage.setOnTouchListener(new MessageTouchListener(this));
            leftHolder.previewImage.setVisibility(View.VISIBLE);

        }
        else if(holder.getItemViewType() == 10)
        {
            LeftImageChatItemHolder leftHolder = (LeftImageChatItemHolder) holder;
            EngageMMessage message = getItem(position);

            bindLeftImageItem(leftHolder, message, position);
        }
        else if(holder.getItemViewType() == 8)
        {
            AckChatItemHolder ackHolder = (AckChatItemHolder) holder;
            EngageMMessage message = getItem(position);

            // Ack-request bubble; see bindAckChatItem.
            bindAckChatItem(ackHolder, message);
        }
        else if (holder.getItemViewType() == 14)
        {
            RightFileChatItemHolder rightFileHolder = (RightFileChatItemHolder) holder;
            EngageMMessage message = getItem(position);

            bindRightFileHolder(rightFileHolder, message, position);

        }
        else if(holder.getItemViewType() == 13)
        {
            LeftFileChatItemHolder leftFileHolder = (LeftFileChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindLeftFileChatItem(leftFileHolder, message, position);
        }
        else if(holder.getItemViewType() == 15)
        {
            LeftAudioChatItemHolder leftAvcHolder = (LeftAudioChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindLeftAudioChatItem(leftAvcHolder, message, position);
        }
        else if(holder.getItemViewType() == 16)
        {
            RightAudioChatItemHolder rightAvcHolder = (RightAudioChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindRightAudioItem(rightAvcHolder, message, position);
        }
        else if(holder.getItemViewType() == 18)
        {
            RightVideoChatItemHolder rightVideoHolder = (RightVideoChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindRightVideoChatItem(rightVideoHolder, message, position);
        }else if(holder.getItemViewType() == 17)
        {
            LeftVideoChatItemHolder leftVideoHolder = (LeftVideoChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindLeftVideoItem(leftVideoHolder, message, position);
        }
        // "load earlier messages" header
        else if(holder.getItemViewType() == 19)
        {
            // Header row: 'load earlier messages' with a tap when the screen's last request
            // failed, otherwise a loading text without a tap.
            ChatHeaderItemHolder chatHeaderItemHolder = (ChatHeaderItemHolder) holder;
            chatHeaderItemHolder.rootView.setVisibility(View.VISIBLE);
            chatHeaderItemHolder.rootView.setVisibility(View.VISIBLE);
            chatHeaderItemHolder.headerText.setVisibility(View.VISIBLE);

            //show "Load earlier messages" text when error occur , otherwise loading text show there
            if(((MAComposeScreen) activity).isErrorInApiCalling) {
                chatHeaderItemHolder.headerText.setText(context.getString(R.string.load_earlier_messages));
                chatHeaderItemHolder.headerText.setOnClickListener(clickListener);
            } else {
                chatHeaderItemHolder.headerText.setText(context.getString(R.string.loading_str));
                chatHeaderItemHolder.headerText.setOnClickListener(null);
            }
        }
        else if(holder.getItemViewType() == 20)
        {
            // View type 20 binds through bindRightChatItem with a LeftAvcItemHolder.
            LeftAvcItemHolder currentHolder = (LeftAvcItemHolder)holder;
            EngageMMessage message = getItem(position);
            bindRightChatItem(currentHolder, message);

        }else if(holder.getItemViewType() == 21)
        {
            // View type 21 binds through bindTextHolder with a RightAvcItemHolder.
            RightAvcItemHolder currentHolder = (RightAvcItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindTextHolder(currentHolder, message);
        }
    }

    /**
     * Inflates one layout per view type, using the parent for layout params without attaching to
     * it; a type not listed returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 5) {
            return new SystemItemHolder(inflater.inflate(R.layout.chat_system_message_layout, viewGroup, false));
        } else if (viewType == 4) {
            return new IntegrationItemHolder(inflater.inflate(R.layout.chat_bubble_integration_layout, viewGroup, false));
        } else if (viewType == 7) {
            return new RightChatItemHolder(inflater.inflate(R.layout.right_chat_layout, viewGroup, false));
        } else if (viewType == 6) {
            return new LeftChatItemHolder(inflater.inflate(R.layout.left_chat_layout, viewGroup, false));
        } else if (viewType == 8) {
            return new AckChatItemHolder(inflater.inflate(R.layout.ack_msg_bubble_layout, viewGroup, false));
        } else if (viewType == 9) {
            return new RightImageChatItemHolder(inflater.inflate(R.layout.right_image_layout, viewGroup, false));
        } else if (viewType == 10) {
            return new LeftImageChatItemHolder(inflater.inflate(R.layout.left_image_layout, viewGroup, false));
        } else if (viewType == 11) {
            return new LeftGifChatItemHolder(inflater.inflate(R.layout.left_gif_layout, viewGroup, false));
        } else if (viewType == 12) {
            return new RightGifChatItemHolder(inflater.inflate(R.layout.right_gif_layout, viewGroup, false));
        } else if (viewType == 14) {
            return new RightFileChatItemHolder(inflater.inflate(R.layout.right_file_layout, viewGroup, false));
        } else if (viewType == 13) {
            return new LeftFileChatItemHolder(inflater.inflate(R.layout.left_file_layout, viewGroup, false));
        } else if (viewType == 16) {
            return new RightAudioChatItemHolder(inflater.inflate(R.layout.right_audio_layout, viewGroup, false));
        } else if (viewType == 15) {
            return new LeftAudioChatItemHolder(inflater.inflate(R.layout.left_audio_layout, viewGroup, false));
        } else if (viewType == 18) {
            return new RightVideoChatItemHolder(inflater.inflate(R.layout.right_video_layout, viewGroup, false));
        } else if (viewType == 17) {
            return new LeftVideoChatItemHolder(inflater.inflate(R.layout.left_video_layout, viewGroup, false));
        } else if (viewType == 19) {
            return new ChatHeaderItemHolder(inflater.inflate(R.layout.load_earlier_message_layout, viewGroup, false));
        } else if (viewType == 20) {
            return new LeftAvcItemHolder(inflater.inflate(R.layout.left_avc_layout, viewGroup, false));
        } else if (viewType == 21) {
            return new RightAvcItemHolder(inflater.inflate(R.layout.right_avc_layout, viewGroup, false));
        }

        return null;
    }


    /**
     * API to notify the begin of file download process.
     */
    @Override
    public void onDownloadStarted(Object taskObject, Object object) {
        Log.d(TAG, "onDownloadStarted() BEGIN");
        Object[] objs;
        ThreadTask task = (ThreadTask) taskObject;
        // Download transactions carry an Object array built in getDownloadFileTransaction.
        objs = (Object[]) task.threadModel.getTransaction().extraInfo;

        EngageMMessage engageMessage = (EngageMMessage) objs[0];
        engageMessage.mfile.fileDownloadStatus = 1;
        engageMessage.viewId = (int) object;
        engageMessage.task = task;
        handleCancelUI();
        Log.d(TAG, "onDownloadStarted() END");
    }

    /**
     * API calls after file download success/failure to update the list item view
     */
    @Override
    public void onFileHandled(Object obj, String msg) {
        Log.d(TAG, "onFileHandled()  BEGIN");
        Object[] objs = (Object[]) obj;
        EngageMMessage engageMessage = (EngageMMessage) objs[0];
        Log.d(TAG, "onFileHandled() engageMessage: " + engageMessage);
        if (msg != null) {
            try {
                int responseCode = Integer.parseInt(msg);
                if (responseCode == 2) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                    engageMessage.mfile.fileDownloadStatus = 2;
                    if (objs[1] != null) {
                        // The soft reference may have been cleared by the garbage collector or the
                        // view rebound, so both are checked before drawing.
                        SoftReference<CustomImageView> sr = (SoftReference<CustomImageView>) objs[1];
                        if (sr != null && sr.get() != null) {
                            CustomImageView im = sr.get();
                            if (engageMessage.mfile != null) {
                                im.setImageDrawable(engageMessage.mfile.previewImage);
                            }
                            // The view is retagged with the message so taps on it act on this
                            // message.
                            im.setTag(engageMessage);
                        }
                    }
                    //analytics
                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                        }
                    }
                }

                if (responseCode == 3 || responseCode == 1 || responseCode == 1003) {//FAILED
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
                    engageMessage.mfile.fileDownloadStatus = 3;
                    //analytics
                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        }
                    }

                    // 1003 sends the malformed-URL string and 3 the SSL exception string, each
                    // with what -1 and arg -162.
                    if (msg.equals("1003")) {//EXP_MALFORMED_URL
                        Message message = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
                        handler.sendMessage(message);
                    } else if (msg.equalsIgnoreCase("3")) {
                        Message message = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
                        handler.sendMessage(message);
                    }
                }

                if (responseCode == 4 || responseCode == -1) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
                    engageMessage.mfile.fileDownloadStatus = 4;
                }
                if (responseCode == 5) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
                    engageMessage.mfile.fileDownloadStatus = 5;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The message is looked up by id in the chat so the screen gets the copy it holds.
        Message message = handler.obtainMessage(2, -214, -214, (EngageMMessage) chat.getMessageById(engageMessage.id));
        handler.sendMessage(message);
    }

    /**
     * API invoke after file upload process success/failure.
     */
    @Override
    public void onUploadFileHandled(Object obj, Object msg) {
        EngageMMessage engageMessage = (EngageMMessage) obj;
        Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
        String responseCode = (String) msg;
        // A null message is ignored; responseCode is read before this check and must not be null.
        if (engageMessage == null) return;
        if (responseCode.equals("2")) {
            Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
            if (engageMessage.mfile.fileUploadStatus == 3) {
                engageMessage.ackStatus = 1;
                engageMessage.mfile.fileUploadStatus = 3;
            } else {
                engageMessage.mfile.fileUploadStatus = 2;
                // The send time becomes now, so the row shows the upload's finish time.
                engageMessage.dateTime = System.currentTimeMillis();
                ((MAComposeScreen) activity).sendFBEventForUploadFileSuccess();
                // Ack type maps to flags: 1 to 'T' with read, 3 to 'D' with delivered, 5 to 'R'
                // with read; any non-zero type marks the message as acknowledged by the sender.
                int ackType = engageMessage.messageAckType, read = 0, delivered = 0;
                String ackString = "";
                if (ackType == 1) {
                    read = 1;
                    ackString = "T";
                } else if (ackType == 3) {
                    delivered = 1;
                    ackString = "D";
                } else if (ackType == 5) {
                    read = 1;
                    ackString = "R";
                }
                if (ackType != 0)
                    engageMessage.haveIAcked = true;
                // The chat message goes out only when the message carries data bytes.
                byte[] data = engageMessage.data;
                if (data != null && data.length > 0) {
                    // Fields in order: session, conversation, sender, 'chat' or 'groupchat',
                    // message id, full name, body, whether an ack is requested, the ack letter and
                    // the attachment id.
                    String[] messageObj = new String[10];
                    messageObj[0] = Engage.sessionId;
                    messageObj[1] = engageMessage.conv.id;
                    messageObj[2] = Engage.felixId;
                    messageObj[3] = engageMessage.conv != null && !engageMessage.conv.isGroup ? "chat" : "groupchat";
                    messageObj[4] = engageMessage.id;
                    messageObj[5] = Engage.myFullName;
                    messageObj[6] = new String(data);
                    messageObj[7] = read != 0 || delivered != 0 ? "true" : "false";
                    messageObj[8] = ackString;
                    messageObj[9] = ((MModel) engageMessage.mfile).id;
                    Utility.sendChatMessage(messageObj, engageMessage, cacheListener);
                }
                // With the app in the background, type 16 messages are also written to the
                // database.
                if (Utility.isAppInBG(context)) {
                    if (engageMessage.type == 16) {
                        Utility.addMessageToDB(engageMessage, chat.id, context);
                    }
                }

                if (engageMessage.conv != null) {
                    if (engageMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
                    }
                }
                notifyListItemChanged(engageMessage);
            }
        } else {
            if (responseCode.equals("0")) {//failed
                Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
                engageMessage.mfile.fileUploadStatus = 3;
            } else if (responseCode.equals("3")) {//cancel
                Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
                engageMessage.mfile.fileUploadStatus = 4;
            }
            if (engageMessage.conv != null) {
                if (engageMessage.conv.isGroup) {
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                }
            }
            engageMessage.ackStatus = 1;
            handleCancelUI();
        }
    }

    /**
     * Plays a message's effect animation once when the last row of the list is attached: received
     * text rows always qualify, sent text rows only with ackStatus 2. The id of the last animated
     * message per conversation is stored through Utility, so attaching the same row again, as when
     * scrolling, does not replay it.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        try {
            // getAdapterPosition counts the header when it is on, so the index is compared with
            // messageList directly.
            if (holder.getAdapterPosition() < messageList.size()) {
                EngageMMessage engageMessage
                        = (EngageMMessage) messageList.get(holder.getAdapterPosition());
                if (engageMessage.anim != null
                        && holder.getAdapterPosition() == messageList.size() - 1
                        && !engageMessage.anim.equals("")) {
                    if (holder instanceof LeftChatItemHolder) {
                        Log.d(TAG, "Animation: Message Id " + engageMessage.id);
                        Log.d(TAG, "Animation: Left Database Last Id "
                                + Utility.getLastAnimatedMessageIDForConv(
                                engageMessage.conv, (((LeftChatItemHolder) holder).rootView.getContext())));
                        Log.d(TAG, "Animation: Conv last Message "
                                + engageMessage.conv.lastAnimatedMsgId);
                        // No stored id yet or a different one means this message has not been
                        // animated; it is played and its id stored.
                        if (Utility.getLastAnimatedMessageIDForConv(engageMessage.conv, ((LeftChatItemHolder) holder).rootView.getContext()) == null) {
                            effectListener.playEffectAnimation(engageMessage.anim);
                            engageMessage.conv.lastAnimatedMsgId = engageMessage.id;
                            Utility.updateLastAnimatedIdForConv(engageMessage.conv, ((LeftChatItemHolder) holder).rootView.getContext());
                        } else if (!Utility.getLastAnimatedMessageIDForConv(engageMessage.conv, ((LeftChatItemHolder) holder).rootView.getContext()).equals(engageMessage.id)) {
                            effectListener.playEffectAnimation(engageMessage.anim);
                            engageMessage.conv.lastAnimatedMsgId = engageMessage.id;
                            Utility.updateLastAnimatedIdForConv(engageMessage.conv, ((LeftChatItemHolder) holder).rootView.getContext());
                        }
                    }
                    if (holder instanceof RightChatItemHolder
                            && engageMessage.ackStatus == 2) {
                        Log.d(TAG, "Animation: Message Id " + engageMessage.id);
                        Log.d(TAG, "Animation: Right Database Last Id "
                                + Utility.getLastAnimatedMessageIDForConv(
                                engageMessage.conv, (((RightChatItemHolder) holder).rootView.getContext())));
                        Log.d(TAG, "Animation: Conv last Message "
                                + engageMessage.conv.lastAnimatedMsgId);
                        if (Utility.getLastAnimatedMessageIDForConv(engageMessage.conv, ((RightChatItemHolder) holder).rootView.getContext()) == null) {
                            effectListener.playEffectAnimation(engageMessage.anim);
                            engageMessage.conv.lastAnimatedMsgId = engageMessage.id;
                            Utility.updateLastAnimatedIdForConv(engageMessage.conv, ((RightChatItemHolder) holder).rootView.getContext());
                        } else if (!Utility.getLastAnimatedMessageIDForConv(engageMessage.conv, ((RightChatItemHolder) holder).rootView.getContext()).equals(engageMessage.id)) {
                            effectListener.playEffectAnimation(engageMessage.anim);
                            engageMessage.conv.lastAnimatedMsgId = engageMessage.id;
                            Utility.updateLastAnimatedIdForConv(engageMessage.conv, ((RightChatItemHolder) holder).rootView.getContext());
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A position outside the list is logged and the attach goes ahead.
            e.printStackTrace();
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Opens the screen's GIF viewer with the message body as the image URL, after saving the first
     * visible position on the screen.
     */
    protected void openGifImage(Context context, EngageMMessage message) {
        if (recyclerView != null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ((MAComposeScreen) activity).index = layoutManager.findFirstVisibleItemPosition();
        }
        Intent gifIntent = ((MAComposeScreen) activity).getGifViewerIntent(this.context);
        gifIntent.putExtra("name", "");
        gifIntent.putExtra("image_url", message.toString());
        gifIntent.putExtra("fromChat", true);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        this.context.startActivity(gifIntent);

    }

    /**
     * Opens the integration URL in the app's web view with the integration's user name as title,
     * without refresh.
     */
    public void redirectToWeb(EngageMMessage message) {
        Intent intent = new Intent(context, MAWebView.class);
        intent.putExtra("url", message.integrationMessage.integrationUrl);
        intent.putExtra("title", message.integrationMessage.externalUserName);
        intent.putExtra("isRefresh", false);
        context.startActivity(intent);

        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
    }

    /**
     * Clears isPlaying and playtime on every message, audio and video alike, then releases the
     * player and stops audio, so no row plays on the next bind.
     */
    protected void resetAllAudioFlag() {
        Log.d("Reset audio flag", "true");
        for (MMessage mMessage : (Vector<MMessage>) messageList) {
            EngageMMessage engageMessage = (EngageMMessage) mMessage;
            engageMessage.isPlaying = 0;
            engageMessage.playtime = 0;
        }
        releasePlayer();
        stopAudioPlay(false);
    }

    /**
     * Used while auto play is on: audio rows (15, 16) become stopped with playtime 0 and video
     * rows (17, 18) paused (2), so auto play does not start videos again on the rebind; then audio
     * stops.
     */
    protected void resetVideoAudioFlag() {
        Log.d("Reset audio/Video flag", "true");
        for (MMessage mMessage : (Vector<MMessage>) messageList) {
            EngageMMessage engageMessage = (EngageMMessage) mMessage;
            switch (engageMessage.bubbleUIFileType) {
                case 15:
                case 16:
                    engageMessage.isPlaying = 0;
                    engageMessage.playtime = 0;
                    break;
                case 17:
                case 18:
                    engageMessage.isPlaying = 2;
                    break;
            }
        }
        stopAudioPlay(false);
    }

    /**
     * Sets every video message to not playing (0), leaving audio alone.
     */
    protected void resetVideoFlag() {
        Log.d("Reset video flag", "true");
        for (MMessage mMessage : (Vector<MMessage>) messageList) {
            EngageMMessage engageMessage = (EngageMMessage) mMessage;
            switch (engageMessage.bubbleUIFileType) {
                case 17:
                case 18:
                    engageMessage.isPlaying = 0;
                    break;
            }
        }
    }

    /**
     * Swaps in a conversation: audio is reset at once, then the list contents are replaced and
     * rebound in a posted runnable, which is skipped if a layout is running when it fires.
     */
    public void setData(final MConversation chat) {
        resetAllAudioFlag();

        this.chat = null;
        this.chat = chat;
        recyclerView.post(new Runnable() {
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    if (messageList == null) {
                        messageList = new Vector();
                    }
                    messageList.clear();

                    // The list is refilled from the conversation's convers, so it holds the same
                    // message objects.
                    messageList.addAll(chat.convers);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Read by getItemCount, getItem and getItemViewType; callers rebind after changing it.
     */
    public void setHeaderbar(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    /**
     * Switches ack selection mode; rows pick it up on their next bind.
     */
    public void setInternalExternalShare(boolean ackSelectionMode) {
        this.ackSelectionMode = ackSelectionMode;
    }

    /**
     * Switches delete mode; rows pick it up on their next bind.
     */
    public void setIsDeleted(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Switches auto play; video rows pick it up on their next bind.
     */
    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * Sent-side bottom text: ack type 3 shows the auto-delete note, allows two preview lines and
     * shows the divider when the message has text; other types hide the note and divider and allow
     * three lines.
     */
    public void setAckBottomMessage(EngageMMessage engageMessage, TextView bottomTextView
            , TextView previewText, View divider) {
        String msg = Utility.decodeTags(engageMessage.toString());
        if (engageMessage.messageAckType == 3) {
            bottomTextView.setVisibility(View.VISIBLE);
            bottomTextView.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
            previewText.setMaxLines(2);
            if ((msg == null) || (msg.length() == 0)
                    || (engageMessage.type == 16)) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            bottomTextView.setVisibility(View.GONE);
            previewText.setMaxLines(3);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Received-side bottom text: until the user acknowledges, or for ack type 0, the note and
     * divider are hidden with three lines. After acknowledging, type 3 shows the auto-delete note,
     * fits the bubble and shows the divider when there is text; type 1 widens the bubble and hides
     * the note.
     */
    public void setLeftBottomMessage(EngageMMessage engageMessage, TextView bottomTextView
            , TextView previewTextView, View divider, LinearLayout bubble) {
        String msg = Utility.decodeTags(engageMessage.toString());
        if (!engageMessage.haveIAcked || engageMessage.messageAckType == 0) {
            bottomTextView.setVisibility(View.GONE);
            previewTextView.setMaxLines(3);
            divider.setVisibility(View.GONE);
        } else {
            previewTextView.setMaxLines(2);
            if (engageMessage.messageAckType == 3) {
                bottomTextView.setVisibility(View.VISIBLE);
                bottomTextView.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                adjustBubbleWidth(engageMessage, bubble, previewTextView, bottomTextView);

                if ((msg == null) || (msg.length() == 0) || (engageMessage.type == 16)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } else if (engageMessage.messageAckType == 1) {
                bubble.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomTextView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                bottomTextView.setVisibility(View.GONE);
                previewTextView.setMaxLines(3);
                divider.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Like setData but synchronous, without resetting audio or rebinding; the caller must notify
     * the adapter.
     */
    public void setMessageData(MConversation chat) {
        this.chat = null;
        this.chat = chat;

        if (messageList == null) {
            messageList = new Vector<EngageMMessage>();
        }
        messageList.clear();
        messageList.addAll(chat.convers);
    }

    /**
     * Returns the playing row to idle and frees the audio resources: hides the waveform, resets
     * the play icon, restores the preview wave (untinted for type 16, orange otherwise), stops and
     * releases the player, cancels the polling timer and releases the visualizer. isDeleted true
     * keeps the message's isPlaying, so a pause set by the caller survives.
     */
    public void stopAudioPlay( boolean isDeleted)
    {

        if(null!=waveFormView)
        {
            waveFormView.setVisibility(View.INVISIBLE);
            // The waveform reference is dropped so later amplitudes are ignored.
            waveFormView=null;
        }
        if(null!=playButton)
        {
            playButton.setImageResource(R.drawable.play_grey);
            playButton.setImageResource(R.drawable.play_grey);
        }

        if(null!=attachmentImageView)
        {
            // row type 16 shows the wave without a tint
            if(audioPosition== 16){
                attachmentImageView.setImageResource(R.drawable.small_wave);
                attachmentImageView.clearColorFilter();
            }
            else{
                attachmentImageView.setImageResource(R.drawable.small_wave);
                attachmentImageView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
            }
            attachmentImageView.setVisibility(View.VISIBLE);
            attachmentImageView=null;
        }
        if(null!=mediaPlayer)
        {
            // Stop and reset only while playing; release follows in every case.
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            // Nulling the player lets playAudio build a fresh one.
            mediaPlayer=null;
        }
        if(null!=playbackTimer)
        {
            playbackTimer.purge();
            playbackTimer.cancel();
        }
        if(null!=audioVisualizer)
        {
            audioVisualizer.release();
            audioVisualizer=null;
        }

        if(!isDeleted)
        {
            if(null!=playingMessage)
            {
                playingMessage.isPlaying=0;
            }
        }

    }

    public void updateSettings(){
        // reads the chat settings for the conversation type; the values are not applied here

        if(chat.isGroup){
            String settings = Engage.teamChatSettings;

        }else{
            String settings = Engage.privateChatSettings;
        }
    }

    /**
     * Holder for view type 20; the replay button gets the replay icon tinted with the theme color
     * at its start.
     */
    private class LeftAvcItemHolder extends RecyclerView.ViewHolder  {
        View rootView;
        TextView replayButton;
        SimpleDraweeView profileImage;
        TextView messageText;
        TextView timeText;
        TextView bottomText;
        TextView senderNameText;
        LinearLayout ackLayout;
        CheckBox checkBox;
        CardView bubbleLayout;
        TextView videoCallJoinText;


        public LeftAvcItemHolder(View v) //Constructor
        {
            super(v);
            rootView=v;
            messageText = (TextView) v.findViewById(R.id.left_msg_txt);
            timeText = (TextView) v.findViewById(R.id.left_time_txt);
            bottomText = (TextView) v.findViewById(R.id.left_txt_bottom);

            TextView ackText = (TextView) v.findViewById(R.id.left_ack_count_text);
            TextView importantAckText = (TextView) v.findViewById(R.id.left_important_ack_count_text);
            LinearLayout ackVisibilityLayout = (LinearLayout) v.findViewById(R.id.left_ack_visibility_layout);
            LinearLayout lytAckNote = (LinearLayout) v.findViewById(R.id.left_lyt_ack_note);

            ackLayout = (LinearLayout)v.findViewById(R.id.left_ack_layout);
            bubbleLayout=(CardView)v.findViewById(R.id.left_bubble_inner_layout);
            profileImage = v.findViewById(R.id.left_profile_image);
            senderNameText = (TextView) v.findViewById(R.id.left_sender_name_txt);
            checkBox=(CheckBox) v.findViewById(R.id.left_chat_check);
            final ImageView decisionIcon = (ImageView) v.findViewById(R.id.left_decision_icon);
            final LinearLayout decisionLayout = (LinearLayout) v.findViewById(R.id.left_decision_layout);
            final LinearLayout chatImportant = (LinearLayout) v.findViewById(R.id.left_chat_important_notes);
            final LinearLayout markAsRead = (LinearLayout)v.findViewById(R.id.chat_mark_as_read);


            final ProgressBar ackProgressBar = (ProgressBar) v.findViewById(R.id.left_chat_ack_progress_bar);
            final TextView ackTime = (TextView)v.findViewById(R.id.left_ack_time);
            replayButton = (TextView) v.findViewById(R.id.replay_btn_spl_msg);
            Drawable drawable=AppCompatResources.getDrawable(v.getContext(),R.drawable.ic_replay_black_18dp);

            // SRC_IN keeps the icon's shape and paints it in the theme color.
            drawable.setColorFilter(new PorterDuffColorFilter(v.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);

            videoCallJoinText = v.findViewById(R.id.video_call_join);
        }
    }

    /**
     * Holder for view type 11, received GIFs.
     */
    public static class LeftGifChatItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView previewImage;
        SimpleDraweeView profileImage;
        TextView timeText;
        TextView senderNameText;
        CheckBox checkBox;
        CardView innerLayout;
        TextView tenorIcon;
        public LeftGifChatItemHolder(View v) {
            super(v);
            rootView = v;
            timeText = (TextView) v.findViewById(R.id.left_gif_time_txt);
            LinearLayout ackLayout = (LinearLayout)v.findViewById(R.id.left_gif_ack_layout);
            previewImage = v.findViewById(R.id.left_gif_priview_img);
            tenorIcon =  v.findViewById(R.id.left_tenor_icon);
            profileImage = v.findViewById(R.id.left_gif_profile_image);
            senderNameText = (TextView) v.findViewById(R.id.left_gif_sender_name_txt);
            checkBox=(CheckBox) v.findViewById(R.id.left_gif_check);
            innerLayout=(CardView) v.findViewById(R.id.left_gif_inner_layout);
            final ImageView decisionIcon = (ImageView) v.findViewById(R.id.left_gif_decision_icon);
            final LinearLayout decisionLayout = (LinearLayout) v.findViewById(R.id.left_gif_decision_layout);
        }
    }

    /**
     * Holder for view type 12, sent GIFs.
     */
    public class RightGifChatItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView previewImage;
        LinearLayout failVisibilityLayout;
        ImageView acknowledgeIcon;
        TextView timeText;
        CheckBox checkBox;
        CardView innerLayout;
        TextView tenorIcon;
        public RightGifChatItemHolder(View v) {
            super(v);
            rootView = v;
            timeText = (TextView) v.findViewById(R.id.right_gif_time_txt);
            LinearLayout ackLayout = (LinearLayout)v.findViewById(R.id.right_image_ack_layout);
            failVisibilityLayout = (LinearLayout)v.findViewById(R.id.right_gif_fail_visibility_layout);
            acknowledgeIcon = (ImageView)v.findViewById(R.id.right_gif_acknowledge);
            previewImage = v.findViewById(R.id.right_gif_priview_img);
            tenorIcon =  v.findViewById(R.id.right_tenor_icon);
            checkBox=(CheckBox) v.findViewById(R.id.right_gif_check);
            innerLayout=(CardView) v.findViewById(R.id.right_gif_inner_layout);
            final ImageView failMessageIcon = (ImageView) v.findViewById(R.id.right_gif_fail_msg);
        }
    }


    /**
     * Holder for view type 8, ack-request bubbles.
     */
    public class AckChatItemHolder extends RecyclerView.ViewHolder {
        CardView bubbleLayout;
        SimpleDraweeView profileImage;
        TextView timeText;
        TextView bottomText;
        TextView senderNameText;
        CheckBox checkBox;
        View rootView;
        LinearLayout decisionLayout;
        DottedProgressBar progressBar;

        public AckChatItemHolder(View v) //Constructor
        {
            super(v);
            rootView = v;
            timeText = (TextView) v.findViewById(R.id.ack_time_txt);
            bottomText = (TextView) v.findViewById(R.id.ack_txt_bottom);

            LinearLayout ackNote = (LinearLayout) v.findViewById(R.id.lyt_ack_note);
            LinearLayout ackLayout = (LinearLayout) v.findViewById(R.id.left_ack_layout);
            profileImage = v.findViewById(R.id.ack_profile_image);
            bubbleLayout = v.findViewById(R.id.ack_bubble_main_layout);
            senderNameText = (TextView) v.findViewById(R.id.ack_sender_name_txt);
            progressBar = v.findViewById(R.id.ack_progress_bar);
            checkBox=(CheckBox) v.findViewById(R.id.ack_check);
            decisionLayout = (LinearLayout) v.findViewById(R.id.ack_decision_layout);

        }
    }

    /**
     * Holder for view type 6, received text messages.
     */
    public class LeftChatItemHolder extends RecyclerView.ViewHolder {
        // Names the other binding code of this adapter uses for this row's views.
        LinearLayout ackNoteLayout;
        TextView ackCountText;
        LinearLayout importantNotesLayout;
        LinearLayout markAsReadLayout;
        TextView importantAckCountText;
        CardView bubbleLayout;
        SimpleDraweeView profileImage;
        TextView messageText;
        ProgressBar ackProgressBar;
        TextView ackTimeText;
        TextView timeText;
        TextView bottomText;
        TextView ackText;
        LinearLayout ackVisibilityLayout;
        TextView senderNameText;
        CheckBox checkBox;
        View rootView;
        LinearLayout decisionLayout;
        LinearLayout chatImportant;
        LinearLayout markAsRead;
        TextView replayButton;
        TextView importantAckText;
        LinearLayout lytAckNote;
        LinearLayout ackLayout;

        public LeftChatItemHolder(View v) //Constructor
        {
            super(v);
            rootView = v;
            messageText = (TextView) v.findViewById(R.id.left_msg_txt);
            timeText = (TextView) v.findViewById(R.id.left_time_txt);
            ackTimeText = (TextView) v.findViewById(R.id.left_ack_time);
            bottomText = (TextView) v.findViewById(R.id.left_txt_bottom);

            ackText = (TextView) v.findViewById(R.id.left_ack_count_text);
            importantAckText = (TextView) v.findViewById(R.id.left_important_ack_count_text);
            ackVisibilityLayout = (LinearLayout) v.findViewById(R.id.left_ack_visibility_layout);
            lytAckNote = (LinearLayout) v.findViewById(R.id.left_lyt_ack_note);

            ackLayout = (LinearLayout)v.findViewById(R.id.left_ack_layout);
            bubbleLayout = v.findViewById(R.id.left_bubble_inner_layout);
            profileImage = v.findViewById(R.id.left_profile_image);
            senderNameText = (TextView) v.findViewById(R.id.left_sender_name_txt);
            checkBox = (CheckBox) v.findViewById(R.id.left_chat_check);
            final ImageView decisionIcon = (ImageView) v.findViewById(R.id.left_decision_icon);
            decisionLayout = (LinearLayout) v.findViewById(R.id.left_decision_layout);
            chatImportant = (LinearLayout) v.findViewById(R.id.left_chat_important_notes);
            markAsRead = (LinearLayout)v.findViewById(R.id.chat_mark_as_read);

            ackProgressBar = (ProgressBar) v.findViewById(R.id.left_chat_ack_progress_bar);
            replayButton = (TextView) v.findViewById(R.id.replay_btn_spl_msg);
            Drawable drawable=AppCompatResources.getDrawable(v.getContext(),R.drawable.ic_replay_black_18dp);

            // SRC_ATOP tints the icon with the theme color.
            drawable.setColorFilter(new PorterDuffColorFilter(v.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            ackNoteLayout = lytAckNote;
            ackCountText = ackText;
            importantNotesLayout = chatImportant;
            markAsReadLayout = markAsRead;
            importantAckCountText = importantAckText;
        }
    }

    /**
     * Holder for view type 16, audio sent by the current user.
     */
    public class RightAudioChatItemHolder  extends RecyclerView.ViewHolder  {
        // Names the other binding code of this adapter uses for this row's views.
        CardView cornerCard;
        ViewGroup mainLayout;
        CheckBox selectCheckBox;
        ImageView senderImage;
        View avatarLayout;
        LinearLayout contentLayout;
        TextView ackHeaderText;
        View bottomView;
        LinearLayout downloadLayout;
        TextView dateTimeText;
        WaveFormView waveFormView;
        CustomImageView audioIcon;
        ImageView downloadIcon;
        LinearLayout progressLayout;
        View ackIndicator;
        View rootView;
        TextView messageText;
        LinearLayout msgTextLayout;
        TextView timeText;
        TextView bottomText;
        CheckBox checkBox;
        CardView innerLayout;
        CustomImageView previewImage;
        ImageView playButton,cancelButton;
        WaveFormView waveForm;
        LinearLayout attachmentProgress;
        View separatorView;

        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        LinearLayout ackLayout;
        LinearLayout failVisibilityLayout;
        ImageView acknowledgeIcon;
        LinearLayout importantNotesLayout;
        TextView ackTimeText;
        public RightAudioChatItemHolder(View v)
        {
            super(v);
            rootView=v;
            messageText = (TextView) v.findViewById(R.id.right_audio_msg_txt);
            timeText = (TextView) v.findViewById(R.id.right_audio_time_txt);
            bottomText = (TextView) v.findViewById(R.id.right_audio_txt_bottom);

            ackCountText = (TextView) v.findViewById(R.id.right_audio_ack_count_text);
            ackVisibilityLayout = (LinearLayout) v.findViewById(R.id.right_audio_ack_visibility_layout);
            ackLayout = (LinearLayout) v.findViewById(R.id.right_audio_ack_layout);
            failVisibilityLayout = (LinearLayout)v.findViewById(R.id.right_audio_fail_visibility_layout);
            acknowledgeIcon = (ImageView)v.findViewById(R.id.right_audio_acknowledge);

            separatorView = v.findViewById(R.id.right_audio_separator);
            attachmentProgress = (LinearLayout)v.findViewById(R.id.right_audio_attachment_progress);
            cancelButton =  (ImageView)v.findViewById(R.id.right_audio_cancel_btn);
            msgTextLayout=(LinearLayout) v.findViewById(R.id.right_audio_msg_txt_layout);
            previewImage = (CustomImageView) v.findViewById(R.id.right_audio_preview);
            LinearLayout chatInnerLayout = (LinearLayout)v.findViewById(R.id.right_inner_layout);
            playButton=(ImageView) v.findViewById(R.id.right_audio_play_btn);
            waveForm=(WaveFormView) v.findViewById(R.id.right_waveView);
            checkBox=(CheckBox) v.findViewById(R.id.right_audio_check);
            innerLayout=(CardView) v.findViewById(R.id.right_audio_inner_layout);
            final ImageView failMessageIcon = (ImageView) v.findViewById(R.id.right_audio_fail_msg);

            importantNotesLayout =(LinearLayout)v.findViewById(R.id.right_audio_important_notes);
            ackTimeText = (TextView)v.findViewById(R.id.right_audio_ack_time);
            cornerCard = innerLayout;
            selectCheckBox = checkBox;
            contentLayout = msgTextLayout;
            dateTimeText = timeText;
            progressLayout = attachmentProgress;
            // The other names bindRightAudioItem reads, handed the row's views as the right
            // file/image rows hand theirs (updateAckStatus's and updateAckIcon's order).
            mainLayout = (ViewGroup) v;
            senderImage = acknowledgeIcon;
            ackHeaderText = ackCountText;
            bottomView = separatorView;
            downloadLayout = ackLayout;
            waveFormView = waveForm;
            audioIcon = previewImage;
            downloadIcon = cancelButton;
            ackIndicator = importantNotesLayout;
        }
    }


    /**
     * Holder for view type 15, received audio.
     */
    public class LeftAudioChatItemHolder  extends RecyclerView.ViewHolder  {
        // Names the other binding code of this adapter uses for this row's views.
        LinearLayout markAsReadLayout;
        View rootView;
        TextView messageText;
        LinearLayout msgTextLayout;
        TextView timeText;
        TextView bottomText;
        CheckBox checkBox;
        CardView innerLayout;
        CustomImageView previewImage;
        ImageView playButton,cancelButton;
        WaveFormView waveForm;
        LinearLayout attachmentProgress;
        View separatorView;

        SimpleDraweeView profileImage;
        TextView senderNameText;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        LinearLayout ackLayout;
        LinearLayout decisionLayout;
        LinearLayout importantNotesLayout;
        LinearLayout markAsRead;
        ProgressBar ackProgressBar;

        public LeftAudioChatItemHolder(View v)
        {
            super(v);
            rootView=v;
            messageText = (TextView) v.findViewById(R.id.left_audio_msg_txt);
            timeText = (TextView) v.findViewById(R.id.left_audio_time_txt);
            bottomText = (TextView) v.findViewById(R.id.left_audio_txt_bottom);

            ackCountText = (TextView) v.findViewById(R.id.left_audio_ack_count_text);
            ackVisibilityLayout = (LinearLayout) v.findViewById(R.id.left_audio_ack_visibility_layout);
            ackLayout = (LinearLayout) v.findViewById(R.id.left_audio_ack_layout);

            separatorView = v.findViewById(R.id.left_audio_separator);
            attachmentProgress = (LinearLayout)v.findViewById(R.id.left_audio_attachment_progress);
            cancelButton =  (ImageView)v.findViewById(R.id.left_audio_cancel_btn);
            msgTextLayout=(LinearLayout) v.findViewById(R.id.left_audio_msg_txt_layout);
            previewImage = (CustomImageView) v.findViewById(R.id.left_audio_preview);
            LinearLayout chatInnerLayout = (LinearLayout)v.findViewById(R.id.left_inner_layout);
            playButton=(ImageView) v.findViewById(R.id.left_audio_play_btn);
            waveForm=(WaveFormView) v.findViewById(R.id.left_waveView);

            profileImage = v.findViewById(R.id.left_audio_profile_image);
            senderNameText = (TextView) v.findViewById(R.id.left_audio_sender_name_txt);
            checkBox=(CheckBox) v.findViewById(R.id.left_audio_check);
            innerLayout=(CardView) v.findViewById(R.id.left_audio_inner_layout);
            final ImageView decisionIcon = (ImageView) v.findViewById(R.id.left_audio_decision_icon);
            decisionLayout = (LinearLayout) v.findViewById(R.id.left_audio_decision_layout);
            importantNotesLayout =(LinearLayout)v.findViewById(R.id.left_audio_important_notes);
            markAsRead = (LinearLayout)v.findViewById(R.id.audio_mark_as_read);
            ackProgressBar = (ProgressBar) v.findViewById(R.id.left_audio_ack_progress_bar);
            markAsReadLayout = markAsRead;
        }
    }

    /**
     * Holder for view type 10, received images.
     */
    public class LeftImageChatItemHolder extends RecyclerView.ViewHolder {
        // Names the other binding code of this adapter uses for this row's views.
        CardView cornerCard;
        ViewGroup mainLayout;
        CheckBox selectCheckBox;
        SimpleDraweeView senderImage;
        View bottomView;
        LinearLayout contentLayout;
        TextView ackHeaderText;
        LinearLayout ackReadLayout;
        LinearLayout ackReadText;
        LinearLayout ackActionLayout;
        ProgressBar ackActionText;
        TextView dateTimeText;
        LinearLayout downloadLayout;
        LinearLayout progressLayout;
        CustomImageView attachmentImage;
        View unavailableView;
        ImageView downloadIcon;
        CardView innerLayout;
        SimpleDraweeView profileImage;
        TextView messageText;
        LinearLayout msgTextLayout;
        TextView timeText;
        TextView bottomText;
        TextView senderNameText;
        CheckBox checkBox;
        View rootView;

        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        LinearLayout ackLayout;

        CustomImageView previewImage;
        LinearLayout downloadAttachmentLayout;
        LinearLayout attachmentProgress;
        ImageView fileCancelButton;

        LinearLayout decisionLayout;
        LinearLayout importantNotesLayout;

        View separatorView;
        LinearLayout markAsRead;
        ProgressBar ackProgressBar;

        public LeftImageChatItemHolder(View v) //Constructor
        {
            super(v);
            rootView = v;
            messageText = (TextView) v.findViewById(R.id.left_image_msg_txt);
            msgTextLayout = (LinearLayout) v.findViewById(R.id.left_image_msg_txt_layout);
            timeText = (TextView) v.findViewById(R.id.left_image_time_txt);
            bottomText = (TextView) v.findViewById(R.id.left_image_txt_bottom);
            innerLayout = (CardView)v.findViewById(R.id.left_image_inner_layout);

            ackCountText = (TextView) v.findViewById(R.id.left_image_ack_count_text);
            ackVisibilityLayout = (LinearLayout) v.findViewById(R.id.left_image_ack_visibility_layout);
            ackLayout = (LinearLayout) v.findViewById(R.id.left_image_ack_layout);

            separatorView = v.findViewById(R.id.left_image_separator);
            previewImage = (CustomImageView) v.findViewById(R.id.left_attachment_preview);
            downloadAttachmentLayout = (LinearLayout) v.findViewById(R.id.left_image_download_attachment);
            attachmentProgress = (LinearLayout)v.findViewById(R.id.left_image_attachment_progress);
            fileCancelButton =  (ImageView)v.findViewById(R.id.left_image_file_cancel_btn);

            profileImage = v.findViewById(R.id.left_image_profile_image);
            senderNameText = (TextView) v.findViewById(R.id.left_image_sender_name_txt);
            checkBox=(CheckBox) v.findViewById(R.id.left_image_check);
            final ImageView decisionIcon = (ImageView) v.findViewById(R.id.left_image_decision_icon);
            decisionLayout = (LinearLayout) v.findViewById(R.id.left_image_decision_layout);
            importantNotesLayout =(LinearLayout)v.findViewById(R.id.left_image_important_notes);
            markAsRead = (LinearLayout)v.findViewById(R.id.image_mark_as_read);
            ackProgressBar = (ProgressBar) v.findViewById(R.id.left_image_ack_progress_bar);
            cornerCard = innerLayout;
            selectCheckBox = checkBox;
            senderImage = profileImage;
            contentLayout = msgTextLayout;
            dateTimeText = timeText;
            downloadLayout = downloadAttachmentLayout;
            progressLayout = attachmentProgress;
            attachmentImage = previewImage;
            // The other names bindLeftImageItem reads, handed the row's views as the file row's
            // bind passes them (bindAckState's order); the row itself is the main layout.
            mainLayout = (ViewGroup) v;
            bottomView = separatorView;
            ackHeaderText = ackCountText;
            ackReadLayout = decisionLayout;
            ackReadText = importantNotesLayout;
            ackActionLayout = markAsRead;
            ackActionText = ackProgressBar;
            downloadIcon = fileCancelButton;
            unavailableView = v.findViewById(R.id.left_image_unavailable);
        }
    }

    public void releasePlayer(){

    }

    public void releaseVideoPlayer(){

    }

    /**
     * Handles a finished preview download of type -100, as requested by the video binders: decodes
     * the file bounded by ATTACHMENT_IMAGE_MAX_WIDTH on each side, scales it into that square,
     * stores it as the file's preview in DocsCache and rebinds the list, so the binders find and
     * show it.
     */
    @Override
    public void ImageAvailableFor(ModelDataHolder data, String filePath) {
        if (data!=null){
            // -100 marks a file preview request
            if (data.type==-100){
                // The file is looked up by the id put into the ModelDataHolder when the request
                // was made.
                MFile file= (MFile) DocsCache.masterDocsList.get(data.id);
                if (file!=null){
                    if(null!=filePath)
                    {
                        Bitmap bm = FileUtility.decodeFile(filePath, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);
                        if (bm != null) {
                            Bitmap scaled = FileUtility.createScaledBitmap(bm, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);
                            file.previewImage = new BitmapDrawable(context.getResources(),scaled);
                            bm.recycle();
                            notifyDataSetChangedSafely();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFileOpened() {

    }
	EmptyRecyclerView rv_listMessages;
	Drawable profileDrawable = null;

	/**
	 * Holder for view type 13, received files.
	 */
	public class LeftFileChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		LinearLayout messageTextLayout;
		CustomImageView previewImage;
		TextView messageText;
		TextView fileNameText;
		TextView fileSizeText;
		TextView timeText;
		TextView bottomText;
		LinearLayout attachmentProgressLayout;
		TextView ackCountText;
		LinearLayout ackVisibilityLayout;
		LinearLayout ackLayout;
		LinearLayout innerLayout;
		CardView innerCard;
		SimpleDraweeView profileImage;
		TextView senderNameText;
		CheckBox selectCheckBox;
		ImageView cancelButton;
		LinearLayout decisionLayout;
		LinearLayout importantNotesLayout;
		LinearLayout markAsReadLayout;
		ProgressBar ackProgressBar;

		public LeftFileChatItemHolder(View view) {
			super(view);
			rootView = view;
			messageText = view.findViewById(R.id.left_file_msg_txt);
			timeText =  view.findViewById(R.id.left_file_time_txt);
			bottomText =  view.findViewById(R.id.left_file_txt_bottom);
			ackLayout =  view.findViewById(R.id.left_file_ack_layout);
			ackCountText = view.findViewById(R.id.left_file_ack_count_text);
			ackVisibilityLayout =  view.findViewById(R.id.left_file_ack_visibility_layout);
			view.findViewById(R.id.left_file_separator);
			attachmentProgressLayout =  view.findViewById(R.id.left_file_attachment_progress);
			cancelButton = view.findViewById(R.id.left_file_cancel_btn);
			messageTextLayout =  view.findViewById(R.id.left_file_msg_txt_layout);
			previewImage = view.findViewById(R.id.left_file_preview);
			fileNameText =  view.findViewById(R.id.left_file_name_txt);
			fileSizeText =  view.findViewById(R.id.left_file_size_txt);
			innerLayout =  view.findViewById(R.id.left_inner_layout);
			profileImage =  view.findViewById(R.id.left_file_profile_image);
			senderNameText =  view.findViewById(R.id.left_file_sender_name_txt);
			selectCheckBox = view.findViewById(R.id.left_file_check);
			innerCard =  view.findViewById(R.id.left_file_inner_layout);
			ImageView leftFileQuestionMarkIcon = view.findViewById(R.id.left_file_decision_icon);
			decisionLayout = view.findViewById(R.id.left_file_decision_layout);
			importantNotesLayout = view.findViewById(R.id.left_file_important_notes);
			markAsReadLayout = view.findViewById(R.id.file_mark_as_read);
			ackProgressBar = view.findViewById(R.id.left_file_ack_progress_bar);
		}
	}

	/**
	 * Holder for view type 17 that is also a Toro player: the container asks wantsToPlay and
	 * getPlayerOrder, then calls initialize, play, pause and release. The player is built lazily
	 * from streamingUri, which the binder sets only when the message should play. The mute state
	 * lives in the player view's tag as a Boolean.
	 */
	public class LeftVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener, IHttpListener {
        // Names the other binding code of this adapter uses for this row's views.
        CardView cornerCard;
        ViewGroup mainLayout;
        SimpleDraweeView senderImage;
        View bottomView;
        LinearLayout contentLayout;
        TextView ackHeaderText;
        LinearLayout ackReadLayout;
        LinearLayout ackReadText;
        LinearLayout ackActionLayout;
        ProgressBar ackActionText;
        TextView dateTimeText;
        LinearLayout downloadLayout;
        CustomImageView thumbnailView;
        View conversionIndicator;
        View conversionLabel;
		View rootView;
		TextView messageText;
		TextView timeText;
		TextView bottomText;
		TextView ackCountText;
		LinearLayout ackVisibilityLayout;
		LinearLayout ackLayout;
		View separatorView;
		LinearLayout messageTextLayout;
		ImageView playImage;
		LinearLayout conversionTextLayout;
		CustomImageView attachmentPreview;
		PlayerView playerView;
		CheckBox selectCheckBox;
		SimpleDraweeView profileImage;
		TextView senderNameText;
		CardView innerCard;
		LinearLayout decisionLayout;
		ProgressBar progressBar;
		ProgressBar loadingBar;
		RecyclerView.ViewHolder selfHolder;
		ImageView playOverlay;
		CustomImageView previewOverlay;
		PlayerView videoPlayerView;
		LinearLayout importantNotesLayout;
		LinearLayout markAsReadLayout;
		EngageMMessage message;
		ProgressBar ackProgressBar;

		ExoPlayerViewHelper playerHelper;
		Uri streamingUri;

		/**
		 * Receives the redirect result from sendVideoRedirection. Unless the server status is
		 * '304', a non-empty URL under key '200' becomes the message's mobile streaming URL and
		 * the holder's stream URI. Always returns null.
		 */
		@Override
		public MResponse gotResponse(HashMap map) {
			if (map.containsKey("200"))
			{
				String c = CacheIntentUtils.appendMapValue(map, "response_code", new StringBuilder());
				Log.d("Streaming got response","Response from server--"+c);
				String status = FileUtility.getStatus(c);
				Log.d("StreamingViewOld","info "+c);
				if(status.equals("304"))
				{
					FileUtility.getJSONValue(c,"info");
				}
				else{
					String uri = CacheIntentUtils.appendMapValue(map, "200", new StringBuilder());
					if(uri!=null && uri.length()!=0)
					{
						message.mfile.mobileStreamingUrl = CacheIntentUtils.appendMapValue(map, "200", new StringBuilder());
						streamingUri = Uri.parse(message.mfile.mobileStreamingUrl);
					}
				}
			}
			return null;
		}

		/**
		 * Finds the row's views, starts with the preview shown and the player hidden, wires the
		 * mute button, and fills the aliases that bindLeftVideoItem reads.
		 */
		public LeftVideoChatItemHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			messageText = itemView.findViewById(R.id.left_video_msg_txt);
			timeText =  itemView.findViewById(R.id.left_video_time_txt);
			bottomText =  itemView.findViewById(R.id.left_video_txt_bottom);
			ackCountText = itemView.findViewById(R.id.left_video_ack_count_text);
			ackVisibilityLayout =  itemView.findViewById(R.id.left_video_ack_visibility_layout);
			ackLayout =  itemView.findViewById(R.id.left_video_ack_layout);
			separatorView =  itemView.findViewById(R.id.left_video_separator);
			messageTextLayout =  itemView.findViewById(R.id.left_video_msg_txt_layout);
			playImage = itemView.findViewById(R.id.left_play_image);
			conversionTextLayout = itemView.findViewById(R.id.left_video_conversion_txt_view);
			progressBar = itemView.findViewById(R.id.left_progress_bar);
			attachmentPreview = itemView.findViewById(R.id.left_video_attachment_preview);
			playerView = itemView.findViewById(R.id.left_video_player);
			profileImage =  itemView.findViewById(R.id.left_video_profile_image);
			senderNameText =  itemView.findViewById(R.id.left_video_sender_name_txt);
			selectCheckBox = itemView.findViewById(R.id.left_video_check);
			innerCard =  itemView.findViewById(R.id.left_video_inner_layout);
			ImageView leftVideoQuestionMarkIcon = itemView.findViewById(R.id.left_video_decision_icon);
			decisionLayout = itemView.findViewById(R.id.left_video_decision_layout);

			attachmentPreview.setVisibility(View.VISIBLE);
			playerView.setVisibility(View.GONE);
			videoPlayerView = playerView;
			loadingBar = progressBar;
			rootView = itemView;
			playOverlay = playImage;
			previewOverlay = attachmentPreview;
			selfHolder = this;
			if(loadingBar!=null)
				loadingBar.setVisibility(View.VISIBLE);

			// The player's controls hide after 5,000 ms without input.
			playerView.setControllerShowTimeoutMs(5000);
			playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
			// Full-screen taps go to the screen's click listener until setupVideoFullscreenButton
			// replaces it at bind.
			playerView.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);

			playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
			importantNotesLayout = itemView.findViewById(R.id.left_video_important_notes);
			markAsReadLayout = itemView.findViewById(R.id.video_mark_as_read);
			ackProgressBar = itemView.findViewById(R.id.left_video_ack_progress_bar);

			// Toggles the player between muted and full volume
			playerView.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (videoPlayerView.getPlayer()!=null)
					{
						// Tag false means muted, so the tap unmutes; any other tag, including
						// none, mutes.
						if(videoPlayerView.getTag() != null && videoPlayerView.getTag() instanceof Boolean && !(Boolean)videoPlayerView.getTag())
						{
							videoPlayerView.getPlayer().setVolume(1.0f);
							videoPlayerView.setTag(true);
							((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
						}
						else{
							videoPlayerView.getPlayer().setVolume(0.0f);
							videoPlayerView.setTag(false);
							((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
						}
					}
				}
			});
            senderImage = profileImage;
            dateTimeText = timeText;
            // The names bindLeftVideoItem reads, handed the row's views as the file row's bind
            // passes them (bindAckState's order).
            mainLayout = (ViewGroup) itemView;
            cornerCard = innerCard;
            contentLayout = messageTextLayout;
            bottomView = separatorView;
            ackHeaderText = ackCountText;
            ackReadLayout = decisionLayout;
            ackReadText = importantNotesLayout;
            ackActionLayout = markAsReadLayout;
            ackActionText = ackProgressBar;
            downloadLayout = ackLayout;
            thumbnailView = attachmentPreview;
            conversionIndicator = progressBar;
            conversionLabel = conversionTextLayout;
		}

		@NonNull
		@Override
		public View getPlayerView() {
			return videoPlayerView;
		}

		@NonNull
		@Override
		public PlaybackInfo getCurrentPlaybackInfo() {
			return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
		}

		/**
		 * Builds the ExoPlayer helper once, and only when a stream URI exists; a holder without
		 * one stays idle. With playback info it shows the loading bar and initializes the helper
		 * in the container; an exception leaves the loading bar showing.
		 */
		@Override
		public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
			Log.e("", "initialize: initialize"+streamingUri );
			if (playerHelper == null) {
				if (streamingUri == null || streamingUri.toString().isEmpty()) {
					return;
				}
				playerHelper = new ExoPlayerViewHelper(this, streamingUri);
				playerHelper.addEventListener(this);

				// This row becomes the one getVisibilityPercents measures.
				playingView = rootView;
			}
			if (playbackInfo != null) {
				loadingBar.setVisibility(View.VISIBLE);
				try {
					videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
					videoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
					playerHelper.initialize(container, playbackInfo);
				} catch (Exception e) {
					loadingBar.setVisibility(View.VISIBLE);
				}
			} else {
				loadingBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Resumes from a saved position above one second, then clears it and starts muted; the
		 * player view and surface are shown and the preview hidden.
		 */
		@Override
		public void play() {
			if (playerHelper != null) {
				playerHelper.play();
			}
			if(videoPlayerView.getPlayer()!=null && message.mfile.resumePosition > 1000)
			{
				videoPlayerView.getPlayer().seekTo(message.mfile.resumePosition);
				message.mfile.resumePosition = 0;
				videoPlayerView.getPlayer().setVolume(0.0f);
			}
			videoPlayerView.setVisibility(View.VISIBLE);
			videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
			previewOverlay.setVisibility(View.GONE);
		}

		@Override
		public void pause() {
			if (playerHelper != null) {
				playerHelper.pause();
			}
		}

		@Override
		public boolean isPlaying() {
			return playerHelper != null && playerHelper.isPlaying();
		}

		/**
		 * Saves the position one second back, so resuming replays a little, then frees the helper
		 * so the next initialize builds a new one. Example: released at 12,500 ms saves 11,500,
		 * and play later seeks there because it is above 1,000.
		 */
		@Override
		public void release() {
			if (playerHelper != null) {
				if(videoPlayerView.getPlayer()!=null)
				{
					message.mfile.resumePosition = videoPlayerView.getPlayer().getCurrentPosition() - 1000;
					Log.d("resumePosition ",""+message.mfile.resumePosition);
				}
				playerHelper.release();
				playerHelper = null;
			}
		}

		/**
		 * Plays when at least 55% of the player is visible in its parent.
		 */
		@Override
		public boolean wantsToPlay() {
			Log.e("", "wantsToPlay: wantsToPlay"+ToroUtil.visibleAreaOffset(this, rootView.getParent())+"dfndksj"+((EngageMMessage)rootView.getTag()).id );
			return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;
		}

		/**
		 * Players are ordered by adapter position.
		 */
		@Override
		public int getPlayerOrder() {
			return getAdapterPosition();
		}

		@Override
		public void onLoadingChanged(boolean isLoading) {
		}

		@Override
		public void onMetadata(Metadata metadata) {

		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		}

		/**
		 * Each failure moves one step down the fallback chain held in selectedIndex.
		 */
		@Override
		public void onPlayerError(ExoPlaybackException error) {
			// Falls back from the streaming URL to the plain video URL, then to a server redirect
			if(selectedIndex == 2) {
				selectedIndex = 3;
				// Only stores the URI; the current helper keeps its old source (see initialize). A
				// message that no conversion push gave a plain video URL keeps its stream's.
				if (message.mfile.videoUrl != null)
					streamingUri = Uri.parse(message.mfile.videoUrl);
				Log.d(TAG, "onPlayerError: M3U8 fail to play ");
			}
			else if(selectedIndex == 3) {
				// Third step: asks the server for a redirect URL; the result arrives in
				// gotResponse.
				selectedIndex = 4;
				if(message!=null) {
					sendVideoRedirection(MessageListRecyclerView.this,message,this);
				}
				else {
					notifyDataSetChangedSafely();
				}
			}
			else {
				// All steps failed: a toast, the player is released and the list rebinds.
				MAToast.makeText(context, "Sorry, this video cannot be played", Toast.LENGTH_LONG);
				releasePlayer();
				notifyDataSetChangedSafely();
				Log.d(TAG, "onPlayerError: fail in all case ");
			}

		}

		@Override
		public void onPositionDiscontinuity(int reason) {
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {

		}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

		}

		@Override
		public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

		}

		/**
		 * Ended: stops, and for someone else's auto-delete message marks the video consumed (6)
		 * and starts the countdown on this row. Ready: hides the overlays and loading bar, applies
		 * the saved mute state and shows the controls. Buffering shows the loading bar; any other
		 * state shows the preview and loading bar.
		 */
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			if (playbackState == Player.STATE_ENDED) {
				Log.d("player status change",""+playbackState);
				videoPlayerView.getPlayer().setPlayWhenReady(false);

				EngageMMessage mMessage = message;
				if(mMessage!=null && mMessage.messageAckType == 3 && !mMessage.sender.equals(Engage.felixId)) {
					if (selfHolder instanceof LeftVideoChatItemHolder) {

						LeftVideoChatItemHolder mHolder = (LeftVideoChatItemHolder) selfHolder;
						// Status 6 makes bindAckState keep the countdown on later binds of a
						// received video.
						mMessage.mfile.fileDownloadStatus = 6;
						handleCountDown(mHolder.ackCountText, mMessage, rootView, currentVideoPlayingPostion);
						mHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
						mHolder.ackCountText.setVisibility(View.VISIBLE);
						mHolder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
						mHolder.bottomText.setVisibility(View.VISIBLE);
						mHolder.ackCountText.setSelected(false);
						mHolder.ackCountText.setVisibility(View.VISIBLE);
						releaseVideoPlayer();
					}
				}
			} else if (loadingBar != null && playbackState == Player.STATE_READY) {
				videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
				playOverlay.setVisibility(View.GONE);
				previewOverlay.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				if (videoPlayerView.getPlayer()!=null)
				{
					// A true tag or a non-Boolean tag unmutes; no tag or false mutes.
					if(videoPlayerView.getTag() != null && (!(videoPlayerView.getTag() instanceof Boolean) || (Boolean)videoPlayerView.getTag()))
					{
						videoPlayerView.getPlayer().setVolume(1.0f);
						((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
						videoPlayerView.setTag(true);
					}
					else{
						videoPlayerView.getPlayer().setVolume(0.0f);
						((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
						videoPlayerView.setTag(false);
					}
				}
				videoPlayerView.showController();
			} else {
				if (playbackState == Player.STATE_BUFFERING) {
					loadingBar.setVisibility(View.VISIBLE);
				}else {
					Drawable image = message.mfile.previewImage;
					if (image != null)
						previewOverlay.setImageDrawable(image);
					previewOverlay.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.VISIBLE);
				}
				playOverlay.setVisibility(View.GONE);
			}

		}

		@Override
		public void onSeekProcessed() {

		}

		@Override
		public void onCues(List cues) {

		}
	}

	/**
	 * Holder for view type 14, files sent by the current user.
	 */
	public class RightFileChatItemHolder extends RecyclerView.ViewHolder {
        // Names the other binding code of this adapter uses for this row's views.
        CardView cardView;
        ViewGroup chatItemLayout;
        ImageView actionIcon;
        LinearLayout actionLayout;
        TextView ackStatusText;
        LinearLayout ackCountLayout;
        TextView ackBottomText;
        LinearLayout fileInfoLayout;
        View ackBottomDivider;
        LinearLayout messageLayout;
        CustomImageView fileImage;
        ImageView transferButton;
        View progressView;
        View ackRequiredIcon;
		View rootView;
		LinearLayout messageTextLayout;
		CustomImageView previewImage;
		TextView messageText;
		TextView fileNameText;
		TextView fileSizeText;
		TextView timeText;
		TextView bottomText;
		LinearLayout attachmentProgressLayout;
		TextView ackCountText;
		LinearLayout ackVisibilityLayout;
		LinearLayout ackLayout;
		LinearLayout failVisibilityLayout;
		ImageView acknowledgeIcon;
		View separatorView;
		LinearLayout innerLayout;
		CardView innerCard;
		ImageView cancelButton;
		CheckBox selectCheckBox;
		LinearLayout importantNotesLayout;
		TextView ackTimeText;

		/**
		 * Finds the row's views and fills the aliases bindRightFileHolder reads.
		 */
		public RightFileChatItemHolder(View view) {
			super(view);
			this.rootView = view;
			messageText = view.findViewById(R.id.right_file_msg_txt);
			timeText =  view.findViewById(R.id.right_file_time_txt);
			bottomText =  view.findViewById(R.id.right_file_txt_bottom);
			ackCountText = view.findViewById(R.id.right_file_ack_count_text);
			ackVisibilityLayout =  view.findViewById(R.id.right_file_ack_visibility_layout);
			ackLayout =  view.findViewById(R.id.right_file_ack_layout);
			failVisibilityLayout =  view.findViewById(R.id.right_file_fail_visibility_layout);
			acknowledgeIcon =  view.findViewById(R.id.right_file_acknowledge);
			separatorView =  view.findViewById(R.id.right_file_separator);
			attachmentProgressLayout =  view.findViewById(R.id.right_file_attachment_progress);
			cancelButton = view.findViewById(R.id.right_file_cancel_btn);
			messageTextLayout =  view.findViewById(R.id.right_file_msg_txt_layout);
			previewImage = view.findViewById(R.id.right_file_preview);
			fileNameText =  view.findViewById(R.id.right_file_name_txt);
			fileSizeText =  view.findViewById(R.id.right_file_size_txt);
			innerLayout =  view.findViewById(R.id.right_inner_layout);
			selectCheckBox = view.findViewById(R.id.right_file_check);
			innerCard =  view.findViewById(R.id.right_file_inner_layout);
			ImageView rightFileQuestionMarkIcon = view.findViewById(R.id.right_file_fail_msg);
			importantNotesLayout = view.findViewById(R.id.right_file_important_notes);
			ackTimeText = view.findViewById(R.id.right_file_ack_time);
			// the names the bind code reads, for the views found above
			cardView = innerCard;
			chatItemLayout = (ViewGroup) view;
			actionIcon = acknowledgeIcon;
			actionLayout = ackVisibilityLayout;
			ackStatusText = ackCountText;
			ackCountLayout = ackVisibilityLayout;
			ackBottomText = bottomText;
			fileInfoLayout = innerLayout;
			ackBottomDivider = separatorView;
			messageLayout = messageTextLayout;
			fileImage = previewImage;
			transferButton = cancelButton;
			progressView = attachmentProgressLayout;
			ackRequiredIcon = importantNotesLayout;
		}
	}
    Drawable drawable = null;
	/**
	 * Right Avc Item Holder
	 */
	private class RightAvcItemHolder extends RecyclerView.ViewHolder {
        // Names the other binding code of this adapter uses for this row's views.
        CardView cardView;
        ViewGroup chatItemLayout;
        View openButton;
        CheckBox selectCheckBox;
        LinearLayout messageLayout;
        TextView messageText;
        TextView timeText;
        ImageView actionIcon;
        LinearLayout actionLayout;
        View ackIndicator;
        View ackIndicatorText;
        View effectIcon;

		TextView msgTxt, timeTxt, bottomTxt;
		LinearLayout ackNoteLayout, failVisibilityLayout, ackLayout;
		ImageView acknowledgeIcon;
		CheckBox checkBox;
		View rootView;
		CardView bubbleLayout;
		LinearLayout importantNotesLayout;
		TextView videoCallJoinTxt, replayBtn;

		/**
		 * Finds the row's views, tints the replay icon with the theme color, and fills the aliases
		 * bindTextHolder reads.
		 */
		public RightAvcItemHolder(View convertView) {
			super(convertView);
			this.rootView = convertView;
			msgTxt = convertView.findViewById(R.id.right_msg_txt);
			timeTxt = convertView.findViewById(R.id.right_time_txt);
			bottomTxt = convertView.findViewById(R.id.right_txt_bottom);
			TextView ack_count_text = convertView.findViewById(R.id.right_ack_count_text);
			LinearLayout ack_visibility_layout = convertView.findViewById(R.id.right_ack_visibility_layout);
			ImageView fail_msg = convertView.findViewById(R.id.right_fail_msg);
			ackNoteLayout = convertView.findViewById(R.id.right_lyt_ack_note);
			ackLayout = convertView.findViewById(R.id.right_ack_layout);
			failVisibilityLayout = convertView.findViewById(R.id.right_fail_visibility_layout);
			acknowledgeIcon = convertView.findViewById(R.id.right_acknowledge);
			checkBox = convertView.findViewById(R.id.right_chat_check);
			bubbleLayout = convertView.findViewById(R.id.right_bubble_main_layout);
			importantNotesLayout = convertView.findViewById(R.id.right_chat_important_notes);
			TextView acktimetxt = convertView.findViewById(R.id.right_ack_time);

			replayBtn = convertView.findViewById(R.id.replay_right_btn);
			Drawable img = AppCompatResources.getDrawable(convertView.getContext(), R.drawable.ic_replay_black_18dp);
			img.setColorFilter(new PorterDuffColorFilter(convertView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
			replayBtn.setCompoundDrawablesWithIntrinsicBounds(img,null,null,null);

			videoCallJoinTxt = convertView.findViewById(R.id.video_call_join);
            cardView = bubbleLayout;
            selectCheckBox = checkBox;
            // The other names bindTextHolder reads, handed the row's views as the sent text row
            // binds its own (bindMessageClick's, updateAckIcon's and the ack type 3 views); the
            // call's join link is the open button, its replay the effect icon.
            chatItemLayout = (ViewGroup) convertView;
            openButton = videoCallJoinTxt;
            messageLayout = ackLayout;
            messageText = msgTxt;
            timeText = timeTxt;
            actionIcon = acknowledgeIcon;
            actionLayout = failVisibilityLayout;
            ackIndicator = ackNoteLayout;
            ackIndicatorText = bottomTxt;
            effectIcon = replayBtn;
		}

	}



    /**
     * Right Image Item Holder
     */
    public class RightImageChatItemHolder extends RecyclerView.ViewHolder {
        // Names the other binding code of this adapter uses for this row's views.
        CardView cardView;
        ViewGroup chatItemLayout;
        CheckBox selectCheckBox;
        LinearLayout progressView;
        ImageView actionIcon;
        LinearLayout actionLayout;
        TextView ackStatusText;
        LinearLayout ackCountLayout;
        TextView ackBottomText;
        TextView messageText;
        View ackBottomDivider;
        LinearLayout messageLayout;
        TextView timeText;
        CustomImageView attachmentImage;
        ImageView transferButton;
        View downloadFailedView;
        View ackRequiredIcon;

		TextView msgTxt, timeTxt, bottomTxt, ackCountText;
		LinearLayout msgTxtLayout, downloadAttachmentLayout, attachmentProgress, ackVisibilityLayout, failVisibilityLayout, ackLayout;
		ImageView acknowledgeIcon, fileCancelBtn;
		CheckBox checkBox;
		CustomImageView attachmentPreview;
		View rootView, separatorView;
		CardView innerLayout;
		LinearLayout importantNotesLayout;
		TextView ackTimeTxt;

		/**
		 * Finds the row's views and fills the aliases bindRightImageHolder reads.
		 */
		public RightImageChatItemHolder(View convertView) {
			super(convertView);
			this.rootView = convertView;
			msgTxt = convertView.findViewById(R.id.right_image_msg_txt);
			timeTxt = convertView.findViewById(R.id.right_image_time_txt);
			bottomTxt = convertView.findViewById(R.id.right_image_txt_bottom);
			ackCountText = convertView.findViewById(R.id.right_image_ack_count_text);
			ackVisibilityLayout = convertView.findViewById(R.id.right_image_ack_visibility_layout);
			ackLayout = convertView.findViewById(R.id.right_image_ack_layout);
			failVisibilityLayout = convertView.findViewById(R.id.right_image_fail_visibility_layout);
			acknowledgeIcon = convertView.findViewById(R.id.right_image_acknowledge);
			separatorView = convertView.findViewById(R.id.right_image_separator);
			attachmentPreview = convertView.findViewById(R.id.right_attachment_preview);
			attachmentProgress = convertView.findViewById(R.id.right_image_attachment_progress);
			fileCancelBtn = convertView.findViewById(R.id.right_image_file_cancel_btn);
			downloadAttachmentLayout = convertView.findViewById(R.id.right_image_download_attachment);
			msgTxtLayout = convertView.findViewById(R.id.right_image_msg_txt_layout);
			checkBox = convertView.findViewById(R.id.right_image_check);
			innerLayout = convertView.findViewById(R.id.right_image_inner_layout);
			ImageView fail_msg = convertView.findViewById(R.id.right_image_fail_msg);

			importantNotesLayout = convertView.findViewById(R.id.right_image_important_notes);
			ackTimeTxt = convertView.findViewById(R.id.right_image_ack_time);
            cardView = innerLayout;
            selectCheckBox = checkBox;
            progressView = attachmentProgress;
            // The other names bindRightImageHolder reads, handed the row's views as the right
            // file row hands its own.
            chatItemLayout = (ViewGroup) convertView;
            actionIcon = acknowledgeIcon;
            actionLayout = ackVisibilityLayout;
            ackStatusText = ackCountText;
            ackCountLayout = ackVisibilityLayout;
            ackBottomText = bottomTxt;
            messageText = msgTxt;
            ackBottomDivider = separatorView;
            messageLayout = msgTxtLayout;
            timeText = timeTxt;
            attachmentImage = attachmentPreview;
            transferButton = fileCancelBtn;
            downloadFailedView = convertView.findViewById(R.id.right_image_download_failed);
            ackRequiredIcon = importantNotesLayout;
		}

    }

    /**
     * Holder for view type 18, video sent by the current user, also a Toro player. It works like
     * the received video holder with videoUri as its stream source; its release also shows the
     * preview and play icon again and clears the mute tag.
     */
    public class RightVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener,IHttpListener {
        // Names the other binding code of this adapter uses for this row's views.
        PlayerView playerView;

		TextView msgTxt, timeTxt, bottomTxt, ackCountText;
		LinearLayout msgTxtLayout, conversionTxtView, ackVisibilityLayout, failVisibilityLayout, ackLayout;
		ImageView acknowledgeIcon, playImage;
		ProgressBar progressBar;
		CheckBox checkBox;
		CustomImageView attachmentPreview;
		View rootView, separatorView;
		PlayerView videoPlayer;
		CardView innerLayout;
		LinearLayout importantNotesLayout;
		TextView ackTimeTxt;
		EngageMMessage message;

		/**
		 * Finds the row's views, starts with the preview shown and the player hidden, and wires
		 * the mute button.
		 */
		public RightVideoChatItemHolder(View convertView) {
			super(convertView);
			this.rootView = convertView;
			msgTxt = convertView.findViewById(R.id.right_video_msg_txt);
			timeTxt = convertView.findViewById(R.id.right_video_time_txt);
			bottomTxt = convertView.findViewById(R.id.right_video_txt_bottom);
			ackCountText = convertView.findViewById(R.id.right_video_ack_count_text);
			ackVisibilityLayout = convertView.findViewById(R.id.right_video_ack_visibility_layout);
			ackLayout = convertView.findViewById(R.id.right_video_ack_layout);
			failVisibilityLayout = convertView.findViewById(R.id.right_video_fail_visibility_layout);
			acknowledgeIcon = convertView.findViewById(R.id.right_video_acknowledge);
			separatorView = convertView.findViewById(R.id.right_video_separator);
			msgTxtLayout = convertView.findViewById(R.id.right_video_msg_txt_layout);
			playImage = convertView.findViewById(R.id.right_play_image);
			conversionTxtView = convertView.findViewById(R.id.right_video_conversion_txt_view);
			progressBar = convertView.findViewById(R.id.right_progress_bar);
			attachmentPreview = convertView.findViewById(R.id.right_video_attachment_preview);
			videoPlayer = convertView.findViewById(R.id.right_video_player);
			playerView = videoPlayer; // the name bindRightVideoChatItem reads
			checkBox = convertView.findViewById(R.id.right_video_check);
			innerLayout = convertView.findViewById(R.id.right_video_inner_layout);

			attachmentPreview.setVisibility(View.VISIBLE);
			videoPlayer.setVisibility(View.GONE);
			this.selfHolder = this;
			this.rootView = convertView;
			loadingBar = progressBar;
			this.playIcon = playImage;
			this.previewImageView = attachmentPreview;
			this.videoPlayerView = videoPlayer;
			if (loadingBar != null) {
				loadingBar.setVisibility(View.VISIBLE);
			}
			// The player's controls hide after 5,000 ms without input.
			videoPlayer.setControllerShowTimeoutMs(5000);
			videoPlayer.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
			videoPlayer.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
			videoPlayer.findViewById(R.id.mute).setVisibility(View.VISIBLE);
			ImageView failMsg = convertView.findViewById(R.id.right_video_fail_msg);
			importantNotesLayout = convertView.findViewById(R.id.right_video_important_notes);
			ackTimeTxt = convertView.findViewById(R.id.right_video_ack_time);
			// Mute button
			videoPlayer.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (videoPlayerView.getPlayer() != null) {
						// Tag false means muted, so the tap unmutes; any other tag mutes.
						if (videoPlayerView.getTag() != null && videoPlayerView.getTag() instanceof Boolean && !((Boolean) videoPlayerView.getTag())) {
							videoPlayerView.getPlayer().setVolume(1);
							videoPlayerView.setTag(true);
							((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string
									.fa_volume_up);
						} else {
							videoPlayerView.getPlayer().setVolume(0);
							videoPlayerView.setTag(false);
							((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string
									.fa_volume_off);
						}
					}
				}
			});
		}

		CustomImageView previewImageView;
        ProgressBar loadingBar;
        ImageView playIcon;
        PlayerView videoPlayerView;
        ExoPlayerViewHelper playerHelper;
        Uri videoUri;
        RecyclerView.ViewHolder selfHolder;

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        /**
         * Builds the helper once from videoUri, only when one exists; with playback info it shows
         * the loading bar and initializes the helper in the container.
         */
        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            // This row becomes the one getVisibilityPercents measures.
            playingView = rootView;
            Log.e("", "initialize: initialize" + videoUri);
            if (playerHelper == null) {
                if (videoUri == null || videoUri.toString().isEmpty()) {
                    return;
                }
                if (playerHelper == null) {
                    playerHelper = new ExoPlayerViewHelper(this, videoUri);
                    playerHelper.addEventListener(this);
                }
            }
            if (playbackInfo != null) {
                loadingBar.setVisibility(View.VISIBLE);
                try {
                    videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    videoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    playerHelper.initialize(container, playbackInfo);
                } catch (Exception e) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            } else {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        @Override
        public void pause() {
            if (playerHelper != null)
                playerHelper.pause();
        }

        /**
         * Resumes from a saved position above one second, then clears it and starts muted.
         */
        @Override
        public void play() {
            if (playerHelper != null) {
                playerHelper.play();
            }
			if (videoPlayerView.getPlayer() != null && message.mfile.resumePosition > 1000) {
				videoPlayerView.getPlayer().seekTo(message.mfile.resumePosition);
				message.mfile.resumePosition = 0;
				videoPlayerView.getPlayer().setVolume(0);
			}
			videoPlayerView.setVisibility(View.VISIBLE);
			videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
        }

        /**
         * Saves the position one second back and frees the helper. Clearing the mute tag makes the
         * next ready state start muted, and the preview and play icon show again.
         */
        @Override
        public void release() {
            if (playerHelper != null) {
				if (videoPlayerView.getPlayer() != null) {
					this.message.mfile.resumePosition = videoPlayerView.getPlayer().getCurrentPosition() - 1000;
					Log.d("resumePosition ", "" + message.mfile.resumePosition);
				}
				playerHelper.release();
                playerHelper = null;
                videoPlayerView.setTag(null);
                previewImageView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean wantsToPlay() {
            // Plays when at least 55% of the player is visible in its parent.
            return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;
        }

        @Override
        public int getPlayerOrder() {
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return videoPlayerView;
        }

        @Override
        public MResponse gotResponse(HashMap result_map) {

            if (result_map.containsKey("200")) {
                String info = CacheIntentUtils.appendMapValue(result_map, "response_code", new StringBuilder());
                Log.d("Streaming got response", "Response from server--" + info);
                String status = FileUtility.getStatus(info);
                Log.d("StreamingViewOld", "info " + info);
                if (status.equals("304")) {
                    FileUtility.getJSONValue(info, "info");
                } else {
                    String url_1 = CacheIntentUtils.appendMapValue(result_map, "200", new StringBuilder());
                    if (url_1 != null && url_1.length() != 0) {
                        message.mfile.mobileStreamingUrl = CacheIntentUtils.appendMapValue(result_map, "200", new StringBuilder());
                        videoUri = Uri.parse(message.mfile.mobileStreamingUrl);
                    }
                }
            }
            return null;
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                Log.d("player status change", "" + playbackState);
                videoPlayerView.getPlayer().setPlayWhenReady(false);
                if (message != null && message.messageAckType == 3 && !message.sender.equals(Engage.felixId)) {
                    if (selfHolder instanceof LeftVideoChatItemHolder) {
                        message.mfile.fileDownloadStatus = 6;
                        LeftVideoChatItemHolder mvideoViewHolder = (LeftVideoChatItemHolder) selfHolder;
                        handleCountDown(mvideoViewHolder.ackCountText, message, rootView, currentVideoPlayingPostion);
                        mvideoViewHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        mvideoViewHolder.ackCountText.setVisibility(View.VISIBLE);
                        mvideoViewHolder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        mvideoViewHolder.bottomText.setVisibility(View.VISIBLE);
                        mvideoViewHolder.ackCountText.setSelected(false);
                        mvideoViewHolder.ackCountText.setVisibility(View.VISIBLE);
                        releaseVideoPlayer();
                    }
                }
            } else if (loadingBar != null && playbackState == Player.STATE_READY) {
				videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
				playIcon.setVisibility(View.GONE);
                previewImageView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                if (videoPlayerView.getPlayer() != null) {
                    // Unmutes when the tag is set and is not false; mutes otherwise.
                    if (videoPlayerView.getTag() != null && !((videoPlayerView.getTag() instanceof Boolean) && !((Boolean) videoPlayerView.getTag()))) {
                        videoPlayerView.getPlayer().setVolume(1);
                        ((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string
                                .fa_volume_up);
                        videoPlayerView.setTag(true);
                    } else {
                        videoPlayerView.getPlayer().setVolume(0);
                        ((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string
                                .fa_volume_off);
                        videoPlayerView.setTag(false);
                    }
                }
                videoPlayerView.showController();
            } else {
                // States other than buffering show the cached preview with the loading bar;
                // buffering shows only the loading bar.
                if (playbackState != Player.STATE_BUFFERING) {
                    if (message.mfile.previewImage != null)
                        previewImageView.setImageDrawable(message.mfile.previewImage);
                    previewImageView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_BUFFERING) {
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
                playIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        /**
         * Each failure moves one step down the fallback chain held in selectedIndex: plain URL,
         * then server redirect, then a toast.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {

			if (selectedIndex == 2) {
				// Play video via normal
				selectedIndex = 3;
				if (message.mfile.videoUrl != null) // none without a conversion push: the stream's stays
					videoUri = Uri.parse(message.mfile.videoUrl);
				Log.d(TAG, "onPlayerError: M3U8 fail to play ");
			} else if (selectedIndex == 3) {
				// Request for new url if fail to play further
				selectedIndex = 4;
				if (message != null) {
					sendVideoRedirection(MessageListRecyclerView.this, message, this);
				} else {
					notifyDataSetChangedSafely();
				}
			} else {
				MAToast.makeText(context, "Sorry, this video cannot be played", Toast.LENGTH_LONG);
				releasePlayer();
				notifyDataSetChangedSafely();
				Log.d(TAG, "onPlayerError: fail in all case ");
			}
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onCues(List<Cue> cues) {

        }

        @Override
        public void onMetadata(Metadata metadata) {

        }
    }

	/**
	 * Holder for view type 7, text sent by the current user; the replay button gets the
	 * theme-tinted replay icon.
	 */
	public class RightChatItemHolder extends RecyclerView.ViewHolder {
		TextView messageText, timeText, bottomText, ackCountText;
		LinearLayout ackVisibilityLayout,ackNoteLayout,ackLayout, failVisibilityLayout;
		ImageView acknowledgeImage;
		CheckBox checkBox;
		CardView bubbleLayout;
		LinearLayout  importantNotesLayout;
		View rootView;
		TextView replayButton,ackTimeText;
		public RightChatItemHolder(View itemView) {
			super(itemView);
			rootView= itemView;
			messageText= itemView.findViewById(R.id.right_msg_txt);
			timeText= itemView.findViewById(R.id.right_time_txt);
			bottomText= itemView.findViewById(R.id.right_txt_bottom);
			ackCountText= itemView.findViewById(R.id.right_ack_count_text);
			ackVisibilityLayout= itemView.findViewById(R.id.right_ack_visibility_layout);
			ImageView failImg=itemView.findViewById(R.id.right_fail_msg);
			ackNoteLayout=itemView.findViewById(R.id.right_lyt_ack_note);
			ackLayout=itemView.findViewById(R.id.right_ack_layout);
			failVisibilityLayout=itemView.findViewById(R.id.right_fail_visibility_layout);
			acknowledgeImage=itemView.findViewById(R.id.right_acknowledge);
			checkBox=itemView.findViewById(R.id.right_chat_check);
			bubbleLayout=itemView.findViewById(R.id.right_bubble_main_layout);
			importantNotesLayout= itemView.findViewById(R.id.right_chat_important_notes);
			ackTimeText=(TextView) itemView.findViewById(R.id.right_ack_time);
			replayButton=itemView.findViewById(R.id.replay_right_btn);
			Drawable drawable = AppCompatResources.getDrawable(itemView.getContext(),R.drawable.ic_replay_black_18dp);
			drawable.setColorFilter(new PorterDuffColorFilter(itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
			replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	/**
	 * Holder for view type 4, integration messages.
	 */
	public class IntegrationItemHolder extends RecyclerView.ViewHolder {
		LinearLayout bubbleLayout;
		TextView timeText;
		TextView messageText;
		SimpleDraweeView profileImage;
		LinearLayout innerLayout;
		ImageView arrowImage;
		TextView senderNameText;
		CheckBox checkBox;
		View rootView;
		CardView bubbleInnerLayout;
		public IntegrationItemHolder(View itemView){
			super(itemView);
			rootView=itemView;
			bubbleLayout=  itemView.findViewById(R.id.chat_bubble_integration);
			timeText=  itemView.findViewById(R.id.time_txt);
			messageText=  itemView.findViewById(R.id.msg_txt);
			profileImage=  itemView.findViewById(R.id.profile_image);
			innerLayout=  itemView.findViewById(R.id.integration_inner_layout);
			arrowImage=  itemView.findViewById(R.id.arrow_img);
			senderNameText=  itemView.findViewById(R.id.sender_name_txt);
			checkBox=  itemView.findViewById(R.id.integration_check);
			bubbleInnerLayout=  itemView.findViewById(R.id.integration_bubble_inner_layout);

		}
	}

	/**
	 * Counts down a self-deleting message, writing mm:ss into the text view on each tick and
	 * saving the remaining milliseconds in countDownTime so handleCountDown can resume it. The
	 * timer sets itself as the view's tag; ticks and finishes from a timer that no longer owns the
	 * tag are ignored. On finish the message is unselected, marked deleted and removed from cache,
	 * list and database, its downloaded file is deleted, and a visible row fades out over one
	 * second first.
	 */
	private class MessageCountDownTimer extends CountDownTimer {
		int timerId;
		EngageMMessage message;
		TextView textView;
		View view;
		int position=0;

		public MessageCountDownTimer(long timeInMillis, long secs, TextView textView, EngageMMessage message, View view, int position) {
			super(timeInMillis, secs);
			this.textView = textView;
			// Each timer gets a new id from the shared counter.
			timerId = ++timerCounter;
			// Owning the view's tag is what makes this timer the live one for that view.
			this.textView.setTag(this);
			this.message = message;
			this.view = view;
			this.position = position;
		}

		@Override
		public void onFinish() {
			// Only the timer currently bound to the text view may act
			if (textView.getTag() == null || ((MessageCountDownTimer) textView.getTag()).timerId != timerId)
				return;

			// A selected message is unselected and the screen told, so it does not act on a
			// deleted message.
			if (toBeDeletedMessages.contains(message)) {
				toBeDeletedMessages.remove(message);
				sendHandlerMessage();
			}

			textView.setTag(null);
			message.countDownTime = 0;
			message.isDeleted = true;
			chat.convers.remove(message.id);
			// Removes the message from the stored conversation through the conversation cache.
			MAConversationCache.getInstance().cleanMessageFromDB(((MModel) chat).id, ((MModel) message).id);

			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

			int firstPosition = layoutManager.findFirstVisibleItemPosition();
			int lastPosition = layoutManager.findLastVisibleItemPosition();

			// Only a row still in the visible range fades out; otherwise the data is changed and
			// the list rebound at once.
			if (view != null && firstPosition <= position && lastPosition >= position ) {
				Animation animation = AnimationUtils.loadAnimation(context,R.anim.fade_out);
				animation.setDuration(1000);
				// The removal is posted for when the 1,000 ms fade ends, so the row disappears
				// after the animation.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animationState = position;
						try {
							chat.convers.remove(message);
							messageList.remove(message);
							view.setVisibility(View.GONE);
							resetAllAudioFlag();
							// Only the removed row is notified, so the rows around it keep their
							// state.
							notifyItemRemoved(animationState);
							messageList.remove(message);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}, animation.getDuration());
				view.startAnimation(animation);
			}else{
				animationState = position;
				chat.convers.remove(message);
				messageList.remove(message);
				notifyDataSetChangedSafely();
			}

			try {
				// File errors are ignored so the database row is still removed.
				File file= FileUtility.getFile(context,sdcard_docs_downloaded_path, message.mfile.name);
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
			}



				SQLiteDatabase db = null ;
				try {
					db = new DBManager(context).getWritableDatabase();
					// Deletes the stored row of this message from its conversation.
					MAMessagesTable.deleteRecord(db, ((MModel) message.conv).id, message.id);
					chat.convers.remove(((MModel) message).id);
				} catch (Exception exp) {
					exp.printStackTrace();
				}finally {
					// The database is closed even when the delete fails.
					if(db != null){
					db.close();
					}
				}
		}

		@Override
		public void onTick(long millis) {
			if (textView.getTag() == null || ((MessageCountDownTimer) textView.getTag()).timerId != timerId)
				return;
			// Example: 125,000 ms left shows '02:05'.
			long secs = millis/1000;
			textView.setText(String.format("%02d:%02d", secs/60, secs%60));
			message.countDownTime = millis;
		}
	}
}
