/*
 * Binds one conversation's messages to chat rows in a ListView, and runs attachment download,
 * upload, audio and inline video from those rows. getView shows one of four variants in each row:
 * own bubble (sender equals Engage.felixId), another user's bubble, integration bubble or system
 * line. Bubbles go to bindChatBubble, which picks a text, image, GIF or file layout, calls
 * bindAttachmentView, and leaves that layout in attachMentViewLayout for bindAckStatus to read
 * next. Transfer callbacks from the transaction queue write status fields on the message and its
 * MFile, then post a message to the screen's handler so the list rebinds. Video uses one static
 * ExoPlayer, built by preparePlayer and released by releasePlayer, with onPlayerError walking a
 * fallback chain kept in selectedPosition. Audio uses a MediaPlayer, and each message's isPlaying
 * flag decides on every rebind whether its row plays, shows a thumbnail or shows controls.
 */
package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.EventLogger;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.RoundedPhotoView;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.net.URL;
import ms.imfusion.model.MModel;
import android.text.util.Linkify;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import com.ms.engage.EngageApp;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.utils.KUtility;
import android.net.Uri;
import android.text.Layout;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;
import android.media.AudioManager;
import android.os.Build;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.utils.TimeUtility;
import java.io.IOException;
import android.text.Html;
import android.text.TextUtils;
import android.widget.CheckBox;
import com.facebook.drawee.generic.RoundingParams;
import com.ms.engage.Cache.IntegrationMessage;
import android.media.audiofx.Visualizer;
import android.widget.Toast;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.widget.MAToast;
import java.util.TimerTask;
import ms.imfusion.comm.MResponse;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import ms.imfusion.model.MMessage;



/**
 * Adapter to show the chat messages in list
 */
public class MessageListAdapter extends BaseAdapter implements
		IFileDownloadListener,IFileUploadListener,ImageAvailableNotifier,Player.EventListener,IHttpListener {
	protected static final String TAG = MessageListAdapter.class.getSimpleName();
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

	/**
	 * Backing store for getCount and getItem, filled with copies of the element references in
	 * chat.convers by both constructors and by setData. It starts with capacity 1 and grows by 100
	 * slots at a time. Positions given to getView, setupClickHandlers and the countdown timers
	 * index into this vector, so changes to it must be followed by notifyDataSetChanged or the
	 * rows and positions fall out of step.
	 */
	protected Vector messageList = new Vector(1, 100);
	/**
	 * Row layout resources supplied by the screen. getView only ever inflates layouts[0], which
	 * holds all four bubble variants at once and switches between them with visibility.
	 */
	protected int[] layouts;
	ListView listView;
	/**
	 * Listener supplied by the screen. It is attached to the retry layout of failed own messages,
	 * to the acknowledge icon's parent after a failed upload, and to the ack row of own messages,
	 * each carrying the message or its id in the view tag.
	 */
	protected View.OnClickListener clickListener;
	protected Activity activity;
	/**
	 * Both file listeners point back at this adapter, so the transaction queue calls the download
	 * and upload callbacks defined further down. cacheListener is the hosting activity and
	 * receives replies to ack, thumbnail and chat-send requests.
	 */
	protected IFileDownloadListener fileDownloadListener;
	protected IFileUploadListener fileUploadListener;
	protected ICacheModifiedListener cacheListener;
	protected LayoutInflater inflater;

	/**
	 * Soft reference to the most recently bound attachment preview. It travels inside download
	 * transactions as extraInfo[1], so onFileHandled can push the finished preview into that view
	 * if the view has not been collected.
	 */
	private SoftReference cachedViewRef;
	private LayoutTransition layoutTransition;
	/**
	 * Inner layout chosen by the latest bindChatBubble call: the plain, image or file variant of
	 * the bubble. bindAckStatus and setAckBottomMessage read footer views from it, so it is only
	 * correct for the row that is being bound at that moment.
	 */
	protected View attachMentViewLayout=null;

	/**
	 * Id of the bubble variant picked for the row getView is building. getView copies it into
	 * locals before creating listeners, so later rows cannot change what an earlier row's
	 * listeners see.
	 */
	protected int currentInflatedLayout=0;
	private String  emptyText = "";
	private View contentView;
	/**
	 * Set through setIsDeleted. While true, taps on rows, previews and captions toggle the message
	 * in selectedMessages instead of opening content, and getView shows selection checkboxes.
	 */
	boolean selectionMode = false;
	boolean isActive;
	/**
	 * Row of the video being prepared, set by preparePlayer. onPlayerStateChanged hides this row's
	 * spinner, gotResponse and onPlayerError look up its PlayerView for retries, and
	 * getVisibilityPercents measures it.
	 */
	public View currentView;

	/**
	 * List position of the row whose inline video was last started from bindAttachmentView.
	 */
	public int currentVideoPlayingPostion =0;
	/**
	 * Static counter shared by every adapter. Each MessageCountDownTimer takes the next value as
	 * its timerId, so a timer whose TextView has been handed to another timer can tell and stops
	 * writing.
	 */
	public static int timerCounter = 0;


	public HashMap ackRequestedMap;
	/**
	 * Directory names for temporary and finished downloads, read from string resources.
	 * getDownloadFileTransaction passes both to each DownloadTransaction, and expired timed
	 * messages delete their file from the downloaded path.
	 */
	protected String sdcard_docs_temp_path;
	protected String sdcard_docs_downloaded_path;
	protected int[] users;
	protected int[] userBubbleMapping;
	/**
	 * Pixel sizes read from dimension resources by the longer constructor.
	 * ATTACHMENT_IMAGE_MAX_WIDTH bounds both sides of decoded video thumbnails in
	 * ImageAvailableFor.
	 */
	protected int ATTACHMENT_IMAGE_MAX_WIDTH;
	protected int ATTACHMENT_IMAGE_MIN_WIDTH;
	protected float PROGRESS_MAX_WIDTH;
	protected float PROGRESS_MIN_WIDTH;
	protected TypingIndicatorHandler typingHandler;


	/**
	 * Built once, on the first attachment bind, from Cache.getAttachementPlaceHolder. It is then
	 * reused as the fallback image for previews that are missing or fail to load.
	 */
	Drawable placeholderDrawable=null;

    /**
     * Messages picked in selection mode. toggleMessageSelection adds and removes entries,
     * getToBeDeleteMessage returns the list itself, and a timer that finishes removes its message
     * from it.
     */
    ArrayList selectedMessages;
    /**
     * Audio message last started by playAudioMessage. stopAudioPlay sets its isPlaying back to 0
     * unless it is told to keep the flag.
     */
    EngageMMessage currentMessage;
    EngageMMessage trackedMessage;
    ImageView audioPlayButton;
    TextView textView;
    CustomImageView customImageView;
    Timer playbackTimer;
    int itemPosition;
    int itemOffset;
    Rect bounds;
	/**
	 * Audio player. playAudioMessage releases and replaces it for each clip, and stopAudioPlay
	 * releases it and sets the field to null, so every use must check for null first.
	 */
	MediaPlayer mediaPlayer;
	private EventLogger eventLogger;
	private DefaultTrackSelector trackSelector;
	private DataSource.Factory dataSourceFactory;
	/**
	 * Wave view of the row whose audio is playing. stopAudioPlay hides it and sets it to null,
	 * after which the handler below no longer has a view to update.
	 */
	private WaveFormView waveFormView;
	/**
	 * List position of the row whose audio is playing, recorded by bindAttachmentView right after
	 * it starts playAudioMessage.
	 */
	private int audioPlayingPosition;
	/**
	 * Receives the amplitude values that the timer scheduled in link() posts every 100 ms. It runs
	 * on the looper of the thread that created the adapter, so view updates happen there and not
	 * on the timer thread.
	 */
	Handler audioProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the Float built in link(); the cast unboxes it.
			float amplitute = (float) msg.obj;
			if (waveFormView != null) {
				waveFormView.updateAmplitude(amplitute, true);
			}

			// When the playing row scrolls out of the visible range, audio stops and the list
			// rebinds so that row shows its play button again. Example: audioPlayingPosition 3
			// while positions 10 to 20 are visible stops playback on the next amplitude tick.
			if (listView != null) {
				int lastVisiblePosition = listView.getLastVisiblePosition();
				if (lastVisiblePosition < audioPlayingPosition || listView.getFirstVisiblePosition() > audioPlayingPosition) {
					stopAudioPlay(false);
					notifyDataSetChanged();
				}
			}
			super.handleMessage(msg);
		}
	};




	/**
	 * Builds the adapter for the compose screen. The ICacheModifiedListener cast always runs, and
	 * the MAComposeScreen cast runs whenever activity is non-null, so the activity must be both
	 * types. conv must be non-null, because its messages are copied here and updateSettings reads
	 * it.
	 */
	public MessageListAdapter(ListView lv, Context cntxt, MConversation conv , int[] layouts,
			View.OnClickListener clickListener, Activity activity,Handler handler, TypingIndicatorHandler typingHandler)
	{
		this.chat = conv;
		// Copies the conversation's current message references into messageList. Later changes to
		// conv.convers do not reach the rows until setData copies them again.
		messageList.addAll(conv.convers);
		this.context = cntxt;
		this.layouts = layouts;
		listView = lv;
		this.clickListener=clickListener;
		this.activity=activity;
		this.handler=handler;
		this.fileDownloadListener = (IFileDownloadListener)this;
		this.fileUploadListener = (IFileUploadListener)this;
		this.cacheListener = (ICacheModifiedListener)activity;
		this.inflater = LayoutInflater.from(context);
		
		sdcard_docs_temp_path=context.getString(R.string.sdcard_docs_temp_path);
		sdcard_docs_downloaded_path=context.getString(R.string.sdcard_docs_downloaded_path);
		
		ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
		ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);
		PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
		PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);
		this.typingHandler = typingHandler;
		// Empties the screen's record of video ids whose thumbnail has already been requested.
		// bindAttachmentView then requests each missing thumbnail once more for this adapter.
		if(this.activity!=null) {
           ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        }


		// Soft reference to this adapter. CustomImageView.setImageURL receives it as the
		// ImageAvailableNotifier, so thumbnails come back through ImageAvailableFor.
		this.notifierRef = new SoftReference(this);
		ackRequestedMap = new HashMap();
		selectedMessages=new ArrayList();

        // Loads chatMode from the team or the private chat setting, depending on chat.isGroup.
        updateSettings();
		// Only this constructor creates a MediaPlayer up front. playAudioMessage creates one
		// whenever the field is null, so the shorter constructor still works for audio.
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Starts, resumes or ends the countdown of a timed message shown in mTextField. The TextView's
	 * tag holds the MessageCountDownTimer that currently owns it. A null tag means no timer yet,
	 * so a timer starts from msg.countDownTime with 1000 ms ticks and puts itself into the tag.
	 */
	private void handleCountDown(TextView mTextField,EngageMMessage msg, View currentView, int currentPosition) {
		Log.d("", "Countdown: mTextField.getTag() " + mTextField.getTag());
		if (mTextField.getTag() == null) 
		{
			Log.d("", "Countdown: msg.countDownTime " + msg.countDownTime);
			MessageCountDownTimer cdt = new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg, currentView, currentPosition);		 
			cdt.start();
		} else {
			// The recycled TextView already has a timer. If that timer belongs to the same message
			// nothing is done, and the running timer keeps updating the text.
			MessageCountDownTimer cdt = (MessageCountDownTimer)mTextField.getTag();
			Log.d("", "else Countdown: cdt.messageDeleteType.id " + cdt.message.id + " msg.id " +msg.id);
			if (cdt.message.id != msg.id) // the view's timer belongs to another message
			{
				// The old message's stop time is stamped before its timer is cancelled, so its
				// remaining time can be worked out when its own row is bound again.
				cdt.message.countDownStoppedAt = System.currentTimeMillis();
				cdt.cancel();

				Log.d("", "else Countdown: msg.countDownStoppedAt " + msg.countDownStoppedAt);
				// A positive stop time means this message's countdown was interrupted earlier, so
				// the time spent off screen is subtracted. Example: countDownTime 60000 with a
				// stop 15000 ms ago leaves 45000, and a 45 s timer starts. A stop 70000 ms ago
				// leaves -10000, and the message is deleted instead.
				if (msg.countDownStoppedAt > 0) {
					Log.d("", "else Countdown: System.currentTimeMillis() " + System.currentTimeMillis());

					long remaiming = msg.countDownTime - (System.currentTimeMillis() - msg.countDownStoppedAt);
					if(remaiming > 0)
					{
						msg.countDownTime = remaiming;
							cdt = new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg, currentView, currentPosition);
							cdt.start();

					}else{ //delete
						Log.d("", "else Countdown: delete ");
						SQLiteDatabase db = null;
						// Clearing the tag detaches any timer from this view, so that timer's
						// onTick and onFinish checks fail from now on.
						mTextField.setTag(null);
						msg.countDownTime =0;

						// getView collapses deleted messages to a hidden one-pixel row, so the
						// rebind below removes the row from sight without changing positions.
						msg.isDeleted = true;

						notifyDataSetChanged();


		               /* remove the downloaded file of the expired message */
						try {
							// Deletes the downloaded copy of the attachment. A message without a
							// file throws inside the try, and the catch absorbs it.
							File directory=FileUtility.getFile(context,sdcard_docs_downloaded_path,msg.mfile.name);
							if (directory.exists())
							{
								directory.delete();
							}
						} catch (Exception ignore) {
						}

						DBManager manager=null;
						try {
							// Deletes the stored message record. The finally block closes the
							// database whether or not the delete throws.
							manager=new DBManager(context);
							db = manager.getWritableDatabase();
							MAMessagesTable.deleteRecord(db,msg.conv.id, msg.id);


						}catch (Exception e){
							e.printStackTrace();
						}
						finally {
							if(db!=null) {
								db.close();
							}
						}
					}
				} else {
					// This message's countdown was never interrupted, so a fresh timer starts from
					// its stored time and takes the tag.
					new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg, currentView, currentPosition).start();
				}
			}
		}
	}
    /**
     * Flag shared by every long-click and touch listener in the adapter. A long click sets it and
     * returns false. The matching ACTION_UP is then consumed by the touch listener, so a long
     * press is not also delivered as a click. Each ACTION_DOWN clears it.
     */
    boolean longPressed;
    ImageView imageView;
    Timer timer;
    int currentPosition;
    Rect rect;

    /**
     * Fills the attachment part of a bubble: image, video, audio or other file. rowView is the
     * inner layout chosen by bindChatBubble, and bubbleView is the whole bubble, used for the
     * sender name and the countdown text. The first branch handles files in the upload path, the
     * second handles files with a server id, and the last clears the caption when neither applies.
     */
    private void bindAttachmentView(final EngageMMessage message, final View bubbleView, EngageUser user, final View rowView, int messageBubbleType, final int position) {
        //this is for attachments
        setTimeText(rowView, message.dateTime);

        TextView messageTextView = rowView.findViewById(R.id.msg_txt);
        ImageView acknowledgeImageView = null;

        // Only left bubbles show a sender name, and only right bubbles have an acknowledge icon.
        // acknowledgeImageView therefore stays null for left bubbles, and every later use checks
        // for that.
        if (messageBubbleType == R.id.left_chat_bubble) {
            showSenderName(bubbleView, message);

        } else if (messageBubbleType == R.id.right_chat_bubble) {
            acknowledgeImageView = rowView.findViewById(R.id.acknowledge);
        }

        final CustomImageView fileImage = rowView.findViewById(R.id.attachment_preview);
        if (message.mfile != null) {
            int uploadStatus = message.mfile.fileUploadStatus;
            Log.d(TAG, "message: " + message + " , message ackStatus: " + message.ackStatus + ", fileUploadStatus: " + uploadStatus);
        }

        if (placeholderDrawable == null) placeholderDrawable = new BitmapDrawable(this.context.getResources(), Cache.getAttachementPlaceHolder(this.context));
        String url = "";
        Drawable drawable = null;
        // Upload branch. The upload status is at least 1, the value OnUploadStarted stores, and is
        // not 2, the value onUploadFileHandled stores on success. The file is therefore still
        // being sent, or its upload ended with failure (3), cancel (4) or another recorded state.
        if (message.mfile != null && (message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2)) {
            if(message.mfile.contentType.startsWith("video")){
                rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
            }else{
                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
            }
            // Type 2 shows the message text through bindMessageText, type 16 hides the caption
            // completely, and every other type shows the decoded file name.
            if(message.type==2){
                bindMessageText(message,messageTextView);
            }else if(message.type == 16){
                messageTextView.setText("");
                messageTextView.setVisibility(View.GONE);
            }else{
                messageTextView.setText(Utility.decodeTags(message.mfile.name));
                messageTextView.setVisibility(View.VISIBLE);
            }
            showFileInfo(message, rowView);
            if (message.mfile != null) {
                drawable = message.mfile.previewImage;
                // Bubbles that are not file bubbles rebuild their preview from the local document
                // path. The first rotated bitmap is scaled with the maximum chat image width
                // passed for both sides, then cached in previewImage, replacing any earlier
                // preview.
                if (message.bubbleUIFileType != 2) {
                    ArrayList<Bitmap> bitampList = FileUtility.getRotatedBitamp(message.mfile.documentUrl);
                    if (bitampList != null && bitampList.size() > 0) {
                        Bitmap bitmap = new BitmapDrawable(this.context.getResources(), bitampList.get(0)).getBitmap();
                        bitmap = FileUtility.createScaledBitmap(bitmap,
                                (int) this.context.getResources().getDimension(R.dimen.chat_image_max_width),
                                (int) this.context.getResources().getDimension(R.dimen.chat_image_max_width));
                        drawable = new BitmapDrawable(this.context.getResources(), bitmap);
                        message.mfile.previewImage = drawable;
                    }
                }
            }
            fileImage.setTag(message);
            if (drawable != null) {
                fileImage.setImageDrawable(drawable);
                fileImage.setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);

                // File bubbles (bubbleUIFileType 2) show their icon at its own size with a 20 dp
                // left inset, and hide the audio button and wave.
                if (message.bubbleUIFileType == 2) {
                    fileImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    fileImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

                    fileImage.setImageDrawable(message.mfile.previewImage);

                    fileImage.setPadding(UiUtility.dpToPx(context, 20f), 0, 10, 0);

                    rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                    rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                    fileImage.clearColorFilter();
                } else {
                    fileImage.setPadding(0, 0, 0, 0);
                }
            } else {
                fileImage.setPadding(0, 0, 0, 0);
                // With no preview, audio shows the small wave image: untinted in right bubbles and
                // tinted wave_orange_color in left ones. It is 220 dp wide for messageAckType 3,
                // 180 dp otherwise, and 60 dp high. Playback controls stay hidden while the upload
                // runs.
                if ((message.mfile != null) && (message.mfile.contentType != null) && message.mfile.contentType.contains("audio")) {
                    fileImage.setImageResource(R.drawable.small_wave);
                    int leftBubbleColor;
                    if (messageBubbleType == R.id.right_chat_bubble) {
                        fileImage.clearColorFilter();
                    } else {
                        leftBubbleColor = ContextCompat.getColor(this.context,R.color.wave_orange_color);
                        fileImage.setColorFilter(leftBubbleColor);
                    }
                    fileImage.setVisibility(View.VISIBLE);

                    if(message.messageAckType==3){
                        rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
                        fileImage.getLayoutParams().width = UiUtility.dpToPx(this.context, 220);
                    }else{
                        rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,180);
                        fileImage.getLayoutParams().width = UiUtility.dpToPx(this.context, 180);
                    }
                    fileImage.getLayoutParams().height = UiUtility.dpToPx(this.context, 60);
                    rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                    rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                    rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                }
            }
            // Removes a click listener left on this recycled view by an earlier message. Selection
            // mode adds one back further down.
            fileImage.setOnClickListener(null);
            if (message.bubbleUIFileType == 2) {
                rowView.findViewById(R.id.inner_layout).setOnClickListener(null);
            }
            url = message.mfile.documentUrl;

            final LinearLayout loadingLayout = rowView.findViewById(R.id.attachment_progress);
            LinearLayout ackLayout = rowView.findViewById(R.id.ack_layout);
            // With the caption hidden, the ack row gets fixed margins so it sits directly under
            // the preview instead of under an empty line.
            if (messageTextView.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams ackLayoutParamas = (LinearLayout.LayoutParams) ackLayout.getLayoutParams();
                ackLayoutParamas.setMargins(Utility.convertPixelToDP(this.context, 30), Utility.convertPixelToDP(this.context, 2), Utility.convertPixelToDP(this.context, 4), 2);
                ackLayout.setLayoutParams(ackLayoutParamas);
            }

            // Statuses 3 and 4 are what onUploadFileHandled stores for failure and cancel, and it
            // also sets ackStatus to 1 in those cases. Here the cancel button and the progress are
            // hidden, and the acknowledge area is wired to clickListener with the message in its
            // tag.
            if ((message.mfile.fileUploadStatus == 3
                    || message.mfile.fileUploadStatus == 1000
                    || message.mfile.fileUploadStatus == 4) &&
                    message.ackStatus == 1) {
                rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.GONE);
                message.ackStatus = 1;

                if (acknowledgeImageView != null) {
                    ackLayout.setVisibility(View.VISIBLE);
                    acknowledgeImageView.setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.acknowledge).setTag(message);
                    ((View) acknowledgeImageView.getParent()).setOnClickListener(clickListener);
                }
                if (message.mfile.contentType.startsWith("image")) {
                    if ((message.mfile.fileDownloadStatus == 4) && drawable == null) {
                        rowView.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // While the upload runs, audio and video hide their progress. Other files show the
                // cancel button and pass loadingLayout to TransactionQManager under the viewId and
                // task that OnUploadStarted stored, so the queue can draw upload progress into it.
                if(message.mfile.contentType.startsWith("video") || message.mfile.contentType.startsWith("audio")){
                    rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                    rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }else{
                    rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
                    loadingLayout.setTag(message.viewId);
                    TransactionQManager.getInstance().setProgressView(message, message.task, loadingLayout);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
            rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
            rowView.findViewById(R.id.file_cancel_btn).setTag(message);
            // Cancel reads the message from the tag set on the line above and removes it from the
            // upload queue through handleUploadCancelFlow.
            rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    handleUploadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));

                }
            });
            // In selection mode a tap on the preview toggles the message's selection instead of
            // opening the file.
            if (selectionMode) {
                fileImage.setTag(message);
                fileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (selectionMode) {
                            EngageMMessage tempMsg = (EngageMMessage) arg0.getTag();

                            toggleMessageSelection(MessageListAdapter.this, tempMsg);
                            MessageListAdapter.this.notifyDataSetChanged();
                        }

                    }
                });
                // Returns false so the long click is not marked consumed. The touch listener below
                // then swallows the ACTION_UP that ends the press. The same pair recurs for every
                // tappable view in this method.
                fileImage.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        longPressed = true;
                        return false;
                    }
                });
                fileImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ((event.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                            longPressed = false;
                            return true;
                        } else
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            longPressed = false;
                        }
                        return v.onTouchEvent(event);
                    }
                });
            }
        } else if (message.mfile != null && message.mfile.id.length() != 0) {
            if(message.type==2){
                bindMessageText(message,messageTextView);
            }else if(message.type==16){
                messageTextView.setText(" ");
                messageTextView.setVisibility(View.GONE);
            }else{
                messageTextView.setText(message.mfile.name);
                messageTextView.setVisibility(View.VISIBLE);
            }
            View attachmentLayout = rowView.findViewById(R.id.msg_txt_layout);
            // Caption taps depend on how many lines the caption wraps to; setupClickHandlers sets
            // them up once a text layout exists.
            setupClickHandlers(messageTextView, attachmentLayout, position);

            messageTextView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    longPressed = true;
                    return false;
                }
            });
            messageTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                        longPressed = false;
                        return true;
                    } else
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        longPressed = false;
                    }
                    return v.onTouchEvent(event);
                }
            });

            if (message.mfile != null) {
                drawable = message.mfile.previewImage;
                url = message.mfile.documentUrl;
                // Video files do not use previewImage here. drawable is cleared so the video path
                // in the else branch below builds the thumbnail. While no preview URL exists and
                // isVideoConversionShow is set, a conversion notice and a spinner replace the play
                // icon.
                if(message.mfile.contentType!=null && message.mfile.contentType.startsWith("video")){
                    if(message.mfile.docPreviewUrl.length()==0 && message.isVideoConversionShow){
                        rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                        rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                    }else{
                        rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                        rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                        rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                    }
                    drawable = null;
                }else{
                    rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                    rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                }
                showFileInfo(message, rowView);
            }

            // A do-while(false) block, so a break can leave early once a download has been queued
            // for this preview and skip the remaining checks.
            do {
                if (drawable != null) {
                    fileImage.setImageDrawable(drawable);
                    fileImage.setVisibility(View.VISIBLE);
                    // The upload succeeded (2) and the download status is -1, so a preview
                    // drawable from the local file is shown. For images, a tap opens the local
                    // view path, provided the file is not marked as downloaded.
                    if ((message.mfile.fileUploadStatus == 2) &&
                            (message.mfile.fileDownloadStatus == -1)) {
                        cachedViewRef = new SoftReference<>(fileImage);


                        if (message.mfile.contentType != null && message.mfile.contentType.startsWith("image")) {
                            fileImage.setTag(message);
                            fileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ((message.mfile.localStorageViewPath != null &&
                                            message.mfile.localStorageViewPath.length() > 0) && !message.mfile.isDownloaded) {
                                        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                            BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                        FileUtility.openAttachmentWithFileFormat(message.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(message.mfile.name), MessageListAdapter.this.context, 0, null, message.mfile.contentType);
                                    }
                                }
                            });


                            if (url != null && url.trim().length() != 0) {
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                                rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);

                                try {
                                    // Looks up the shared file record by id and registers this one
                                    // if none exists. Later binds and handleDownloadFlow then read
                                    // and write the same MFile object for that id.
                                    MFile docFile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);

                                    if (docFile == null) {
                                        docFile = message.mfile;
                                        DocsCache.masterDocsList.put(docFile.id, docFile);
                                    }

                                    // Downloads are queued only when Utility.canShowImage allows
                                    // images and Utility.isBoxStorageEnabled is false.
                                    if (Utility.canShowImage(this.context) && (!Utility.isBoxStorageEnabled(this.context))) {
                                        if (Utility.isNetworkAvailable(this.context)) {
                                            // Online, a download is queued when the status is
                                            // negative or 3 (failure) and no notification-started
                                            // download is running for the file. The break then
                                            // ends the block.
                                            if ((docFile.fileDownloadStatus < 0 || docFile.fileDownloadStatus == 3) && !docFile.isFileDownloadingFromNotification) {
                                                DownloadTransaction transaction = getDownloadFileTransaction(message, cachedViewRef, true);
                                                TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                                break;
                                            }
                                        }
                                        // Offline, the transaction is still queued when the file
                                        // is marked as downloaded and its status is negative.
                                        if (!Utility.isNetworkAvailable(this.context) && (docFile.fileDownloadStatus < 0 && docFile.isDownloaded) && !docFile.isFileDownloadingFromNotification) {
                                            DownloadTransaction transaction = getDownloadFileTransaction(message, cachedViewRef, true);
                                            TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    fileImage.setImageDrawable(placeholderDrawable);
                                }
                            }
                        }
                    }
                } else {
                    // No preview drawable. The content type picks the path: audio wave, an icon
                    // for other files, video thumbnail, or the image placeholder in the last
                    // branch.
                    if (message.mfile != null) {
                        cachedViewRef = new SoftReference<>(fileImage);
                        String contentType = message.mfile.contentType;
                        if ((contentType != null) && !contentType.startsWith("image") && !contentType.startsWith("video")) {
                            ImageView imgPlayBackButton = (ImageView) rowView.findViewById(R.id.audio_play_btn);
                            if (contentType.contains("audio")) {
                                fileImage.setPadding(0, 0, 0, 0);
                                if(message.messageAckType==3){
                                    rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
                                    fileImage.getLayoutParams().width = UiUtility.dpToPx(this.context, 220);
                                }else{
                                    rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,180);
                                    fileImage.getLayoutParams().width = UiUtility.dpToPx(this.context, 180);
                                }
                                fileImage.setImageResource(R.drawable.small_wave);
                                fileImage.getLayoutParams().height = UiUtility.dpToPx(this.context, 60);
                                // Audio with ackStatus 2 or 3 (the sent and delivered icons in
                                // bindChatBubble) and no local copy is downloaded automatically
                                // when online and not already in progress. Until it arrives, the
                                // static wave is shown without a play button.
                                if ((message.ackStatus == 2 || message.ackStatus == 3)
                                        && Utility.isNetworkAvailable(this.context) && ((message.mfile.fileDownloadStatus < 0 || message.mfile.fileDownloadStatus == 3) && !message.mfile.isFileDownloadingFromNotification) && ((message.mfile.localStorageDownloadedPath == null || message.mfile.localStorageDownloadedPath.isEmpty()))) {
                                    DownloadTransaction transaction = getDownloadFileTransaction(message, null, true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);

                                    int leftBubbleColor;
                                    if (messageBubbleType == R.id.right_chat_bubble) {
                                        fileImage.clearColorFilter();
                                    } else {
                                        leftBubbleColor = ContextCompat.getColor(this.context,R.color.wave_orange_color);
                                        fileImage.setColorFilter(leftBubbleColor);
                                    }
                                    fileImage.setVisibility(View.VISIBLE);
                                    rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                                    imgPlayBackButton.setVisibility(View.GONE);
                                } else if (message.mfile.localStorageDownloadedPath!= null && !message.mfile.localStorageDownloadedPath.isEmpty()) {
                                    imgPlayBackButton.setVisibility(View.VISIBLE);
                                    if (message.isPlaying == 1) {
                                        fileImage.setImageResource(0);
                                        fileImage.setImageDrawable(null);
                                        fileImage.setVisibility(View.GONE);
                                        if (messageBubbleType == R.id.right_chat_bubble)
                                            imgPlayBackButton.setImageResource(R.drawable.pause_white);
                                        else
                                            imgPlayBackButton.setImageResource(R.drawable.pause_grey);
                                        releasePlayer();
                                        playAudioMessage(rowView, message, messageBubbleType);
                                        audioPlayingPosition = position;

                                    }
                                    else if (message.isPlaying != 2) {
                                        if (messageBubbleType == R.id.right_chat_bubble) {
                                            imgPlayBackButton.setImageResource(R.drawable.play_white);
                                        } else {
                                            imgPlayBackButton.setImageResource(R.drawable.play_grey);
                                        }
                                        if (messageBubbleType == R.id.right_chat_bubble) {
                                            fileImage.clearColorFilter();
                                        } else {
                                            int leftBubbleColor = ContextCompat.getColor(this.context,R.color.wave_orange_color);
                                            fileImage.setColorFilter(leftBubbleColor);
                                        }

                                        fileImage.setVisibility(View.VISIBLE);
                                        rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                                    }
                                }
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                            } else {
                                // Other files show an icon chosen from the file name's extension,
                                // at its own size, without audio controls.
                                fileImage.clearColorFilter();
                                fileImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                fileImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                                rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

                                fileImage.setImageResource(0);
                                message.mfile.previewImage
                                        = activity.getResources()
                                        .getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                                fileImage.setImageDrawable(message.mfile.previewImage);
                                fileImage.setVisibility(View.VISIBLE);
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                            }
                        } else if ((contentType != null) && contentType.startsWith("video")) {
                            // For video, docPreviewUrl is the thumbnail URL. When it is empty and
                            // the id is not yet in the screen's videoAttchmentsList, the id is
                            // recorded and one thumbnail request is sent, so later binds do not
                            // repeat it. A missing preview falls back to the blank placeholder
                            // drawable.
                            String videoUrl = message.mfile.docPreviewUrl;
                            String videoId = message.mfile.id;
                            drawable = message.mfile.previewImage;
                            if (drawable == null) drawable = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
                            if(message.mfile.docPreviewUrl!=null && message.mfile.docPreviewUrl.length()==0 && message.isVideoConversionShow){
                                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                            }else{
                                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                            }
                            int videoIndex = Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, message.mfile.id);
                            if (videoIndex == -1 && videoUrl.length() == 0) {
                                ((MAComposeScreen) activity).videoAttchmentsList.add(videoId);
                                if(message.isVideoConversionShow){
                                    rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                                    rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                                    rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                }else{
                                    rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                                }
                                RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, this.context, message);
                            } else {
                                if(message.mfile.docPreviewUrl!=null && message.mfile.docPreviewUrl.length()==0 && message.isVideoConversionShow){
                                    rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                                    rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                    rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                                }else{
                                    rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                                    rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                                    rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                                }
                            }

                            // The cast assumes a BitmapDrawable. Comparing its bitmap with the
                            // blank placeholder's shows whether a real thumbnail has been loaded.
                            // If not, and a preview URL exists, CustomImageView fetches it.
                            // ModelDataHolder type -100 routes the file to
                            // ImageAvailableFor(ModelDataHolder, String).
                            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
                            Bitmap defaultDrawable = ((BitmapDrawable) activity.getResources()
                                    .getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();
                            if (videoUrl.length() != 0 && source != null && defaultDrawable != null &&
                                    (source.equals(defaultDrawable) || source == defaultDrawable)) {
                                fileImage.setTag(message);
                                ModelDataHolder data = new ModelDataHolder(((MModel) message.mfile).id, -100);
                                // Spaces become %20 before the URL is built. A malformed URL falls
                                // back to the placeholder image.
                                videoUrl = videoUrl.replaceAll(" ", "%20");
                                try {
                                    fileImage.setImageURL(new URL(videoUrl), videoUrl, true, placeholderDrawable, (ImageAvailableNotifier) notifierRef.get(), data,
                                            (RoundedPhotoView) cachedViewRef.get(), true, "");
                                    fileImage.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    fileImage.setImageDrawable(placeholderDrawable);
                                    fileImage.setVisibility(View.VISIBLE);
                                }
                            } else if (drawable != null) {
                                fileImage.setImageDrawable(drawable);
                                fileImage.setVisibility(View.VISIBLE);
                            }
                            final PlayerView playerView = rowView.findViewById(R.id.player_view);
                            // isPlaying 1 plays inline. Without a streaming URL the thumbnail
                            // request is sent, once per id. Otherwise audio stops, the shared
                            // player is prepared on mobileStreamingUrl, and the player view
                            // replaces the thumbnail with the full-screen button visible.
                            if (message.isPlaying == 1) {
                                videoIndex = Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, message.mfile.id);

                                if (videoIndex == -1 && (message.mfile.mobileStreamingUrl != null && message.mfile.mobileStreamingUrl.length() == 0)) {
                                    ((MAComposeScreen) activity).videoAttchmentsList.add(videoId);
                                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, this.context, message);
                                }else if((message.mfile.mobileStreamingUrl!=null && message.mfile.mobileStreamingUrl.length()!=0)){
                                    currentVideoPlayingPostion = position;
                                    stopAudioPlay(false);
                                    preparePlayer(playerView, message.mfile.mobileStreamingUrl, message, true, rowView,false);
                                    playerView.setVisibility(View.VISIBLE);
                                    fileImage.setVisibility(View.GONE);
                                    rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                    playerView.requestFocus();
                                    playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                                    playerView.findViewById(R.id.exo_full_screen).setTag(message);
                                    playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                                    // Full screen passes the stream to StreamingView with the
                                    // player's window index and, when seekable, its position
                                    // clamped at 0; otherwise C.TIME_UNSET. isPlaying is reset
                                    // first, so the next bind shows the thumbnail instead of
                                    // restarting the inline player.
                                    playerView.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            final EngageMMessage msgTag = (EngageMMessage) v.getTag();
                                            msgTag.isPlaying = 0;
                                            Intent streamingIntent = new Intent(MessageListAdapter.this.activity.getApplicationContext(), StreamingView.class);
                                            streamingIntent.putExtra("videoURL", msgTag.mfile.videoUrl);
                                            streamingIntent.putExtra("url", msgTag.mfile.documentUrl);
                                            streamingIntent.putExtra("content_type", msgTag.mfile.contentType);
                                            streamingIntent.putExtra("file_name", msgTag.mfile.name);
                                            streamingIntent.putExtra("streamingUrl", msgTag.mfile.mobileStreamingUrl);
                                            streamingIntent.putExtra("convId", ((MModel) msgTag.conv).id);
                                            streamingIntent.putExtra("messageId", msgTag.id);
                                            streamingIntent.putExtra("previewURL", msgTag.mfile.docPreviewUrl);
                                            if (exoPlayer != null) {
                                                int windowIndex = exoPlayer.getCurrentWindowIndex();
                                                boolean isSeekable = exoPlayer.isCurrentWindowSeekable();
                                                long position = C.TIME_UNSET;
                                                if (isSeekable) position = Math.max(0, exoPlayer.getCurrentPosition());
                                                streamingIntent.putExtra("seekTo", position);
                                                streamingIntent.putExtra("seekWindow", windowIndex);
                                                streamingIntent.putExtra("image", msgTag.mfile.docPreviewUrl);
                                            }
                                            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                                BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                            activity.startActivityForResult(streamingIntent, 4000);
                                        }
                                    });
                                }else{
                                    playerView.setVisibility(View.GONE);
                                }

                            } else if (message.isPlaying == 2) {
                                playerView.setVisibility(View.GONE);
                                fileImage.setVisibility(View.VISIBLE);
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                            }else{
                                if(message.isVideoConversionShow  && message.mfile.docPreviewUrl!=null
                                        && message.mfile.docPreviewUrl.length()!=0){
                                    message.isVideoConversionShow = false;
                                    currentVideoPlayingPostion = position;
                                    stopAudioPlay(false);
                                    preparePlayer(playerView, message.mfile.mobileStreamingUrl, message, true, rowView,false);
                                    message.isPlaying = 1;
                                    playerView.setVisibility(View.VISIBLE);
                                    fileImage.setVisibility(View.GONE);
                                    rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                    playerView.requestFocus();

                                    playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                                    playerView.findViewById(R.id.exo_full_screen).setTag(message);
                                    playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                                    playerView.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            final EngageMMessage msgTag = (EngageMMessage) v.getTag();
                                            msgTag.isPlaying = 0;
                                            Intent streamingIntent = new Intent(MessageListAdapter.this.activity.getApplicationContext(), StreamingView.class);
                                            streamingIntent.putExtra("videoURL", msgTag.mfile.videoUrl);
                                            streamingIntent.putExtra("url", msgTag.mfile.documentUrl);
                                            streamingIntent.putExtra("content_type", msgTag.mfile.contentType);
                                            streamingIntent.putExtra("file_name", msgTag.mfile.name);
                                            streamingIntent.putExtra("streamingUrl", msgTag.mfile.mobileStreamingUrl);
                                            streamingIntent.putExtra("previewURL", msgTag.mfile.docPreviewUrl);
                                            streamingIntent.putExtra("convId", ((MModel) msgTag.conv).id);
                                            streamingIntent.putExtra("messageId", msgTag.id);
                                            if (exoPlayer != null) {
                                                int windowIndex = exoPlayer.getCurrentWindowIndex();
                                                boolean isSeekable = exoPlayer.isCurrentWindowSeekable();
                                                long position = C.TIME_UNSET;
                                                if (isSeekable) position = Math.max(0, exoPlayer.getCurrentPosition());
                                                streamingIntent.putExtra("seekTo", position);
                                                streamingIntent.putExtra("seekWindow", windowIndex);
                                                streamingIntent.putExtra("image", msgTag.mfile.docPreviewUrl);
                                            }
                                            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                                BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                            activity.startActivityForResult(streamingIntent, 4000);
                                            // This full-screen handler also releases the inline
                                            // player after launching the streaming screen.
                                            releasePlayer();
                                        }
                                    });
                                }else{

                                    playerView.setVisibility(View.GONE);
                                    playerView.getVideoSurfaceView().setVisibility(View.GONE);
                                    fileImage.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Images without a preview show the placeholder and, when a document
                            // URL exists, queue a download under the same rules as the branch
                            // above. onFileHandled later puts the result into the view held by
                            // cachedViewRef.
                            fileImage.setImageDrawable(placeholderDrawable);
                            fileImage.setVisibility(View.VISIBLE);
                            fileImage.setTag(message);
                            if (url != null && url.trim().length() != 0) {
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                                try {
                                    MFile docFile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);

                                    if (docFile == null) {
                                        docFile = message.mfile;
                                        DocsCache.masterDocsList.put(docFile.id, docFile);
                                    }

                                    if (Utility.canShowImage(this.context) && (!Utility.isBoxStorageEnabled(this.context))) {
                                        if (Utility.isNetworkAvailable(this.context)) {
                                            if ((docFile.fileDownloadStatus < 0 || docFile.fileDownloadStatus == 3) && !docFile.isFileDownloadingFromNotification) {
                                                DownloadTransaction transaction = getDownloadFileTransaction(message, cachedViewRef, true);
                                                TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                                break;
                                            }
                                        }
                                        if (!Utility.isNetworkAvailable(this.context) && (docFile.isDownloaded && docFile.fileDownloadStatus < 0) && !docFile.isFileDownloadingFromNotification) {
                                            DownloadTransaction transaction = getDownloadFileTransaction(message, cachedViewRef, true);
                                            TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    fileImage.setImageDrawable(placeholderDrawable);
                                }
                            }
                        }
                    }
                }
            } while (false);

            // Second phase, after the preview is chosen: the download status decides progress,
            // cancel and tap handling.
            final LinearLayout loadingLayout = rowView.findViewById(R.id.attachment_progress);
            LinearLayout ackLayout = rowView.findViewById(R.id.ack_layout);
            if (messageTextView.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams ackLayoutParamas = (LinearLayout.LayoutParams) ackLayout.getLayoutParams();
                ackLayoutParamas.setMargins(Utility.convertPixelToDP(this.context, 30), Utility.convertPixelToDP(this.context, 2), Utility.convertPixelToDP(this.context, 4), 2);
                ackLayout.setLayoutParams(ackLayoutParamas);
            }

            // Download status -1. A tap runs handleDownloadFlow, but in selection mode it toggles
            // selection instead, and an alert is shown when Utility.canShowImage is false.
            if (message.mfile.fileDownloadStatus == -1) {
                loadingLayout.setVisibility(View.GONE);
                ackLayout.setVisibility(View.VISIBLE);
                if (acknowledgeImageView != null) {
                    acknowledgeImageView.setVisibility(View.VISIBLE);
                }
                fileImage.setTag(message);
                fileImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (selectionMode) {
                            toggleMessageSelection(MessageListAdapter.this, message);
                            MessageListAdapter.this.notifyDataSetChanged();
                            return;
                        }
                        if (!Utility.canShowImage(MessageListAdapter.this.context)) {
                            UiUtility.showAlertDialog(MessageListAdapter.this.activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                            return;
                        }
                        handleDownloadFlow(arg0);
                        // Opening a received messageAckType 3 attachment starts the countdown that
                        // later deletes it. Videos get status 2 first, the value bindAckStatus
                        // checks before starting the countdown on later binds.
                        if (!message.sender.equals(Engage.felixId)) {
                            if (message.messageAckType == 3) {
                                if (message.mfile != null) {
                                    if (message.mfile.contentType.startsWith("video"))
                                        message.mfile.fileDownloadStatus = 2;
                                    handleCountDown((TextView) bubbleView.findViewById(R.id.ack_count_text), message, bubbleView, position);
                                    ((TextView) bubbleView.findViewById(R.id.ack_count_text)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                                    ((TextView) bubbleView.findViewById(R.id.ack_count_text)).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
                fileImage.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        longPressed = true;
                        return false;
                    }
                });
                fileImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ((event.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                            longPressed = false;
                            return true;
                        } else
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            longPressed = false;
                        }
                        return v.onTouchEvent(event);
                    }
                });
                // File bubbles also take taps on the whole inner layout, with the same selection
                // and canShowImage checks as the preview.
                if (message.bubbleUIFileType == 2) {
                    if (message.mfile.contentType != null && !message.mfile.contentType.contains("audio")) {
                        fileImage.clearColorFilter();
                        fileImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        fileImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                        rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

                        fileImage.setImageResource(0);
                        message.mfile.previewImage
                                = activity.getResources()
                                .getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                        fileImage.setImageDrawable(message.mfile.previewImage);
                        fileImage.setPadding(UiUtility.dpToPx(context, 20f), 0, 10, 0);
                        fileImage.setVisibility(View.VISIBLE);
                    }

                    rowView.findViewById(R.id.inner_layout).setTag(message);
                    rowView.findViewById(R.id.inner_layout).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (selectionMode) {
                                        EngageMMessage tempMsg = (EngageMMessage) v.getTag();
                                        toggleMessageSelection(MessageListAdapter.this, tempMsg);
                                        MessageListAdapter.this.notifyDataSetChanged();
                                        return;
                                    }
                                    if (!Utility.canShowImage(MessageListAdapter.this.context)) {
                                        UiUtility.showAlertDialog(MessageListAdapter.this.activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                                        return;
                                    }
                                    EngageMMessage msgTag = (EngageMMessage) v.getTag();
                                    String contentType = msgTag.mfile.contentType;
                                    if (msgTag.bubbleUIFileType == 2 && (contentType != null && !contentType.contains("audio"))) {
                                        rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                                    }

                                    handleDownloadFlow(v);

                                }
                            }
                    );
                    rowView.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            longPressed = true;
                            return false;
                        }
                    });
                    rowView.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if ((event.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                                longPressed = false;
                                return true;
                            } else
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                longPressed = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });
                }
                rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);

                rowView.findViewById(R.id.file_cancel_btn).setTag(message);
                rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
                    }
                });
            } else if (message.mfile.fileDownloadStatus == 1) {
                rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
                // A downloaded image, or an image whose file fromUserId equals Engage.felixId and
                // whose upload succeeded, needs no progress view or cancel button.
                if ((message.mfile.contentType != null && message.mfile.contentType.startsWith("image")) && message.mfile.isDownloaded) {
                    rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    ackLayout.setVisibility(View.VISIBLE);
                    if (acknowledgeImageView != null) {
                        acknowledgeImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (message.mfile.fromUserId.equals(Engage.felixId) && (message.mfile.fileUploadStatus == 2) && (message.mfile.contentType != null && message.mfile.contentType.startsWith("image"))) {
                        rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        ackLayout.setVisibility(View.VISIBLE);
                        if (acknowledgeImageView != null) {
                            acknowledgeImageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (message.mfile.contentType != null && message.mfile.contentType.contains("audio")) {
                            rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                            loadingLayout.setPadding(0, 0, 0, 0);
                        } else {
                            if (message.bubbleUIFileType == 2) {
                                loadingLayout.setPadding(20, 0, 0, 0);
                            } else {
                                loadingLayout.setPadding(0, 0, 0, 0);
                            }
                        }
                        // Otherwise loadingLayout goes to TransactionQManager under the viewId and
                        // task stored by onDownloadStarted, so download progress is drawn into it.
                        // Audio hides the cancel button before this line shows it again.
                        rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
                        ackLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setTag(message.viewId);
                        TransactionQManager.getInstance().setDownloadProgressView(message, message.task, loadingLayout);
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                    if (message.bubbleUIFileType == 2) {

                        if (message.mfile.contentType != null && !message.mfile.contentType.contains("audio")) {
                            fileImage.clearColorFilter();
                            fileImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            fileImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                            rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

                            fileImage.setImageResource(0);
                            message.mfile.previewImage
                                    = activity.getResources()
                                    .getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                            fileImage.setImageDrawable(message.mfile.previewImage);
                            fileImage.setPadding(UiUtility.dpToPx(context, 20f), 0, 10, 0);
                            fileImage.setVisibility(View.VISIBLE);
                        } else {
                            fileImage.setPadding(0, 0, 0, 0);
                            if (message.messageAckType == 3) {
                                rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
                                fileImage.getLayoutParams().width = UiUtility.dpToPx(this.context, 220);
                            } else {
                                rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 180);
                                fileImage.getLayoutParams().width = UiUtility.dpToPx(this.context, 180);
                            }
                            fileImage.setImageResource(R.drawable.small_wave);
                            fileImage.getLayoutParams().height = UiUtility.dpToPx(this.context, 60);
                            rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);


                            if (messageBubbleType == R.id.right_chat_bubble) {
                                fileImage.clearColorFilter();
                            } else {
                                int audioTie = ContextCompat.getColor(this.context,R.color.wave_orange_color);
                                fileImage.setColorFilter(audioTie);
                            }
                            fileImage.setVisibility(View.VISIBLE);
                            rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                            rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                        }
                    }
                }
                rowView.findViewById(R.id.file_cancel_btn).setTag(message);
                rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));

                    }
                });
                fileImage.setTag(message);
                // While downloading, the preview reacts to taps only in selection mode; otherwise
                // its click listener is removed.
                if (selectionMode) {
                    fileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (selectionMode) {
                                EngageMMessage tempMsg = (EngageMMessage) arg0.getTag();
                                toggleMessageSelection(MessageListAdapter.this, tempMsg);
                                MessageListAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                    fileImage.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            longPressed = true;
                            return false;
                        }
                    });
                    fileImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if ((event.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                                longPressed = false;
                                return true;
                            } else
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                longPressed = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });
                } else {

                    fileImage.setOnClickListener(null);
                }
            } else {
                rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
                if ((message.mfile.fileDownloadStatus == 4)
                        && message.mfile.contentType.startsWith("image")
                        && drawable == null) {
                    rowView.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
                }
                rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                ackLayout.setVisibility(View.VISIBLE);
                if (acknowledgeImageView != null) {
                    acknowledgeImageView.setVisibility(View.VISIBLE);
                }
                fileImage.setVisibility(View.VISIBLE);
                fileImage.setTag(message);
                fileImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (selectionMode) {
                            EngageMMessage tempMsg = (EngageMMessage) arg0.getTag();
                            toggleMessageSelection(MessageListAdapter.this, tempMsg);
                            MessageListAdapter.this.notifyDataSetChanged();
                            return;
                        }
                        if (!Utility.canShowImage(MessageListAdapter.this.context)) {
                            UiUtility.showAlertDialog(MessageListAdapter.this.activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                            return;
                        }
                        EngageMMessage msgTag = (EngageMMessage) arg0.getTag();
                        String contentType = msgTag.mfile.contentType;
                        if (msgTag.bubbleUIFileType == 2 && (contentType != null && !contentType.contains("audio"))) {
                            rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                        }

                        handleDownloadFlow(arg0);
                    }
                });
                fileImage.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        longPressed = true;
                        return false;
                    }
                });
                fileImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ((event.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                            longPressed = false;
                            return true;
                        } else
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            longPressed = false;
                        }
                        return v.onTouchEvent(event);
                    }
                });
                if (message.bubbleUIFileType == 2) {
                    if (message.mfile.contentType != null && !message.mfile.contentType.contains("audio")) {
                        fileImage.clearColorFilter();
                        fileImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        fileImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                        rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

                        fileImage.setImageResource(0);
                        message.mfile.previewImage
                                = activity.getResources()
                                .getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                        fileImage.setImageDrawable(message.mfile.previewImage);
                        fileImage.setPadding(UiUtility.dpToPx(context, 20f), 0, 10, 0);
                        fileImage.setVisibility(View.VISIBLE);
                    }

                    rowView.findViewById(R.id.inner_layout).setTag(message);
                    rowView.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectionMode) {
                                toggleMessageSelection(MessageListAdapter.this, message);
                                MessageListAdapter.this.notifyDataSetChanged();
                                return;
                            }
                            if (!Utility.canShowImage(MessageListAdapter.this.context)) {
                                UiUtility.showAlertDialog(MessageListAdapter.this.activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                                return;
                            }
                            EngageMMessage msgTag = (EngageMMessage) v.getTag();
                            String contentType = msgTag.mfile.contentType;
                            if (msgTag.bubbleUIFileType == 2 && (contentType != null && !contentType.contains("audio"))) {
                                rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                            }

                            handleDownloadFlow(v);
                        }
                    });
                    rowView.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            longPressed = true;
                            return false;
                        }
                    });
                    rowView.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if ((event.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                                longPressed = false;
                                return true;
                            } else
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                longPressed = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });
                }
                rowView.findViewById(R.id.file_cancel_btn).setTag(message);
                rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
                    }
                });
            }
            // Final visibility: a playing video hides the thumbnail behind the player, and
            // everything else shows the preview.
            if (message.mfile.contentType != null && message.mfile.contentType.startsWith("video")){
                if(message.isPlaying==1){
                    fileImage.setVisibility(View.GONE);
                }else{
                    fileImage.setVisibility(View.VISIBLE);
                }
            }else
                fileImage.setVisibility(View.VISIBLE);
        } else {
            // No file, or a file with an empty id: only the caption text is cleared.
            messageTextView.setText("");
        }
    }


    /**
     * Team or private chat setting copied by updateSettings. toggleMessageSelection and getView
     * compare it with "A" and "U" to decide who may select which messages.
     */
    private String chatMode = "";

    private void bindMessageText(final EngageMMessage message, TextView messageTextView) {
        // The text is decoded, then blanked for type 16 and for GIF bubbles (bubbleUIFileType 3),
        // whose toString is the image URL loaded in bindChatBubble. Example: a GIF message yields
        // "", so the caption view is hidden.
        String msg = message.toString();
        msg = Utility.decodeTags(msg);
        msg = (msg == null || message.type == 16 || (message.bubbleUIFileType == 3)) ? "" : msg;

        if ("".equals(msg)) {
            messageTextView.setText("");
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(msg);
            messageTextView.setVisibility(View.VISIBLE);
        }

        // The tag lets the click listener below find the message of a recycled view.
        messageTextView.setTag(message);

        // Linkify runs on every bind and turns text that matches any of its patterns into links.
        Linkify.addLinks(messageTextView, Linkify.ALL);
        // Outside selection mode a caption tap does nothing beyond link handling.
        messageTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EngageMMessage message = (EngageMMessage)v.getTag();
                if(selectionMode) {
                    toggleMessageSelection(MessageListAdapter.this, message);
                    notifyDataSetChanged();
                }


            }
        });

        messageTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                longPressed = true;

                return false;
            }
        });

        // Swallows the touch-up that ends a long press so it does not also act as a click.
        messageTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ((event.getAction() == MotionEvent.ACTION_UP)
                        && longPressed) {

                    longPressed = false;

                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                }


                return v.onTouchEvent(event);

            }
        });
    }


    /**
     * Static wave image of the playing audio row. playAudioMessage hides it and stopAudioPlay
     * restores its image, tint and visibility.
     */
    CustomImageView attachmentImageView;


    /**
     * Acknowledges a message that has not been acknowledged yet, and only when the network is up.
     * The keyboard is hidden and ack_progress_bar in scrollItem is shown before the request goes
     * out with cacheListener as its listener.
     */
    static void sendAckRequest(MessageListAdapter adapter, EngageMMessage message, View scrollItem) {
        if (Utility.isNetworkAvailable(adapter.context)) {
            if (!message.haveIAcked) {
                Utility.hideKeyboard(adapter.activity);
                scrollItem.findViewById(R.id.ack_progress_bar).setVisibility(View.VISIBLE);
                RequestUtility.sendGetAckMsgRequest(((MModel) adapter.chat).id, message, "", adapter.cacheListener);
            }
        }
    }

    /** Asks the screen, through its handler, to redraw the message list. */
    void refreshMessageList() {
        // Posts the same handler message as postRefresh, so callers on any thread can ask for a
        // redraw.
        postRefresh(this);
    }

    static void postRefresh(MessageListAdapter adapter) {

        // Posts what 2 with both arguments -211 to the screen's handler. toggleMessageSelection
        // and the countdown timers send the same message.
        Message msg = adapter.handler.obtainMessage(2, -211, -211);
        adapter.handler.sendMessage(msg);
    }

    /**
     * With true, the shared bandwidthMeter is passed so the data source feeds transfer estimates.
     * With false, null is passed. preparePlayer uses the metered factory for HLS and unmetered
     * ones for DASH, SmoothStreaming and progressive sources.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((EngageApp) activity.getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Opens MessageViewScreen with the full text and a header; setupClickHandlers calls it for
     * captions of two or more lines. isActivityPerformed is set on the base activity, when one
     * exists, before leaving.
     */
    static void openMessageViewer(MessageListAdapter adapter, final String message, final String headerName) {
        Intent intent = new Intent(adapter.activity, MessageViewScreen.class);
        intent.putExtra("message", message);
        intent.putExtra("headerName", headerName);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        adapter.activity.startActivity(intent);
        UiUtility.startActivityTransition(adapter.activity);
    }

    /**
     * Shared by every adapter and by each player preparePlayer builds, so bandwidth estimates
     * carry over from one video to the next.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


    // Records the current top of each visible row so the pre-draw listener can animate rows to their new places.
    static void animateChildTops(MessageListAdapter adapter, final ListView listView,
                                 final View skip) {
        // Item ids are positions, since getItemId returns position. The map therefore records
        // where each position's row sat before the data changed. The row in skip, which is fading
        // out, is left out.
        final HashMap<Long, Integer> itemIdTopMap = new HashMap<>();
        final int firstVisibleItem = listView.getFirstVisiblePosition();

        for (int i = 0; i < listView.getChildCount(); ++i) {
            final View child = listView.getChildAt(i);
            if (child == skip)
                continue;

            final int position = firstVisibleItem + i;
            final long itemId = adapter.getItemId(position);
            final int top = child.getTop();
            itemIdTopMap.put(itemId, top);
        }

        final ViewTreeObserver observer = listView.getViewTreeObserver();
        // The listener is registered on the list's tree observer, so it runs before the next frame
        // is drawn, after the caller's notifyDataSetChanged has rebound the rows.
        observer.addOnPreDrawListener(new MessageListPreDrawListener(adapter, observer, listView, itemIdTopMap));
    }



    // Toggles the selection of a message when the current user may act on it, then asks for a refresh.
    static void toggleMessageSelection(MessageListAdapter adapter, EngageMMessage message) {
        // In mode "A", only admins or the conversation creator may select, and only messages with
        // ackStatus 1, 2 or 3. Any other message is left unchanged, but the refresh at the end
        // still runs.
        if (adapter.chatMode.equals("A") && (Engage.isAdmin || (adapter.chat.creatorID != null && adapter.chat.creatorID.equals(Engage.felixId)))) {
            if (message.ackStatus == 2 || message.ackStatus == 3 || message.ackStatus == 1) {
                if (adapter.selectedMessages.contains(message)) {
                    adapter.selectedMessages.remove(message);
                } else {
                    adapter.selectedMessages.add(message);
                }
            }

        } else if (adapter.chatMode.equals("U")) {
            if (message.ackStatus == 2 || message.ackStatus == 3 || message.ackStatus == 1) {
                if (adapter.chat.isGroup && (Engage.isAdmin || (adapter.chat.creatorID != null && adapter.chat.creatorID.equals(Engage.felixId)))) {
                    if (adapter.selectedMessages.contains(message)) {
                        adapter.selectedMessages.remove(message);
                    } else {
                        adapter.selectedMessages.add(message);
                    }
                } else {
                    if (message.sender.equals(Engage.felixId) || message.sender.equals(Engage.felixId)) {
                        if (adapter.selectedMessages.contains(message)) {
                            adapter.selectedMessages.remove(message);
                        } else {
                            adapter.selectedMessages.add(message);
                        }
                    } else {
                        Message msgToDialog = adapter.handler.obtainMessage(2, -211, -211);
                        adapter.handler.sendMessage(msgToDialog);
                        adapter.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        return;
                    }
                }
            }

        }
        // Every path ends with a refresh and transcript mode switched off, so the list does not
        // scroll to the bottom while items are being picked.
        Message msgToDialog = adapter.handler.obtainMessage(2, -211, -211);
        adapter.handler.sendMessage(msgToDialog);
        adapter.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
    }
    EngageMMessage selectedMessage;
    EngageMMessage tappedMessage;

    /**
     * Chooses and fills a bubble's inner layout. A received message still waiting for
     * acknowledgement (not acked, non-zero messageAckType) gets a collapsed tap-to-open layout in
     * left bubbles. Otherwise the content is image (1), GIF (3), file (2) or plain text, and right
     * bubbles then get a delivery indicator from ackStatus.
     */
    private void bindChatBubble(View view, EngageMMessage message, EngageUser engageUser, int layout, int position) {
        if (!message.haveIAcked && message.messageAckType != 0) {

            if (layout == R.id.left_chat_bubble) {
                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);

                // Stretches the collapsed bubble to full width and limits its text to three lines,
                // while the message body itself stays hidden.
                view.findViewById(R.id.lyt_ack_note).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                ((TextView) view.findViewById(R.id.msg_txt)).setMaxLines(3);

                view.findViewById(R.id.separator).setVisibility(View.GONE);

                attachMentViewLayout = view.findViewById(R.id.without_attach_layout);

                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.msg_txt).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.ack_message_layout).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.ack_progress_bar).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);

                view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);

                if (message.messageAckType == 3) {
                    // auto-deleted once the recipients have read it
                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new AckBubbleClickListener(this, message, attachMentViewLayout));
                    view.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    ((TextView) attachMentViewLayout.findViewById(R.id.txt_bottom)).setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                } else if (message.messageAckType == 2) {

                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.GONE);
                    view.findViewById(R.id.txt_tap_here).setVisibility(View.GONE);
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                    CustomImageView attachmentPreview = attachMentViewLayout.findViewById(R.id.attachment_preview);
                    attachmentPreview.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attachmentPreview.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    attachmentPreview.setLayoutParams(params);

                    attachmentPreview.setOnClickListener(new MessageListItemTapListener(this, message, attachMentViewLayout));

                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new MessageListItemTapListener(this, message, attachMentViewLayout));

                    attachmentPreview.setImageResource(R.drawable.initials);
                } else if (message.messageAckType == 1) {
                    // read receipt required
                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new AckBubbleClickListener(this, message, attachMentViewLayout));

                    attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                    view.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    ((TextView) attachMentViewLayout.findViewById(R.id.txt_bottom)).setText(context.getString(R.string.require_read_receipt_receiver_txt));
                }

                view.findViewById(R.id.left_bubble_inner_layout).setOnLongClickListener(new ChatBubbleLongPressListener(this));
                view.findViewById(R.id.left_bubble_inner_layout).setOnTouchListener(new ChatBubbleTouchListener(this));
                setTimeText(view, message.dateTime);
                showSenderName(view, message);
            }
        } else {
            // An acknowledged or plain message. Outside selection mode the left bubble's click is
            // cleared. In selection mode a tap toggles the message held in the bubble's tag.
            if (view.findViewById(R.id.left_bubble_inner_layout) != null && !selectionMode) {
                view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);
            } else {
                if(layout == R.id.left_chat_bubble) {
                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MessageListAdapter.this.selectionMode) {
                                EngageMMessage engageMMessageClicked = (EngageMMessage) v.getTag();
                                toggleMessageSelection(MessageListAdapter.this, engageMMessageClicked);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            // Image or video attachment (bubbleUIFileType 1) uses with_image_attachment. The
            // player starts hidden, and bindAttachmentView decides whether to show it.
            if (message.bubbleUIFileType == 1) {
                view.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                attachMentViewLayout = view.findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.player_view).setVisibility(View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);

                // Sets the footer, separator and caption limit for timed or acknowledged messages,
                // then lets the layout wrap its content before the attachment is bound.
                setAckBottomMessage(view, message, attachMentViewLayout, layout);
                wrapContent(attachMentViewLayout);

                attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                bindAttachmentView(message, view, engageUser, attachMentViewLayout, layout, position);

                // Own videos take the left background, and own images the right one with the video
                // spinner hidden. Other users' attachments always use the left background.
                if (layout == R.id.right_chat_bubble){

                    if (message.mfile != null && message.mfile.contentType != null && message.mfile.contentType.startsWith("video")){
                        // video attachment
                        attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                    }else {
                        // image attachment
                        attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                        attachMentViewLayout.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                    }
                }else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }

                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.GONE);
            } else if (message.bubbleUIFileType == 3) {
                view.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                attachMentViewLayout = view.findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(R.id.player_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                attachMentViewLayout.setBackgroundResource(0);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);

                setAckBottomMessage(view, message, attachMentViewLayout, layout);
                wrapContent(attachMentViewLayout);
                setTimeText(attachMentViewLayout, message.dateTime);

                TextView gifText = attachMentViewLayout.findViewById(R.id.tenor_icon);
                gifText.setVisibility(View.VISIBLE);
                gifText.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.VISIBLE);

                if (layout == R.id.left_chat_bubble) {
                    showSenderName(view, message);
                }
                attachMentViewLayout.findViewById(R.id.play_image).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                SimpleDraweeView gifImage = attachMentViewLayout.findViewById(R.id.gif_priview_img);

                // The URL is kept in the view's tag, so a rebind with the same GIF keeps the
                // running controller instead of loading it again. The click listener is set in the
                // same step, so a recycled view with the same URL keeps its earlier listener.
                boolean isTagEqualToUri = gifImage.getTag() != null && gifImage.getTag().toString().equalsIgnoreCase(message.toString());
                if(!isTagEqualToUri) {
                    GenericDraweeHierarchy hierarchy = gifImage.getHierarchy();
                    hierarchy.setProgressBarImage(R.drawable.gif_loading);
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(message.toString())
                            .setAutoPlayAnimations(true)
                            .setRetainImageOnFailure(true)
                            .build();
                    gifImage.setHierarchy(hierarchy);
                    gifImage.setController(controller);
                    gifImage.setTag(message.toString());
                    attachMentViewLayout.setTag(message);
                    attachMentViewLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EngageMMessage engageMMessageClicked = (EngageMMessage) v.getTag();
                            if (MessageListAdapter.this.selectionMode) {
                                toggleMessageSelection(MessageListAdapter.this, engageMMessageClicked);
                                notifyDataSetChanged();
                            } else {
                                openGifImage(MessageListAdapter.this.context, engageMMessageClicked);
                            }
                        }
                    });
                }
                attachMentViewLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        MessageListAdapter.this.longPressed = true;
                        return false;
                    }
                });
                attachMentViewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // swallow the release that ends a long press
                        if (event.getAction() == MotionEvent.ACTION_UP && MessageListAdapter.this.longPressed) {
                            MessageListAdapter.this.longPressed = false;
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            MessageListAdapter.this.longPressed = false;
                        }
                        return v.onTouchEvent(event);
                    }
                });
                gifImage.setVisibility(View.VISIBLE);

                TextView msgTxt = (TextView) attachMentViewLayout.findViewById(R.id.msg_txt);
                bindMessageText(message, msgTxt);
            } else if(message.bubbleUIFileType == 2) {
                view.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                attachMentViewLayout = view.findViewById(R.id.with_file_attach_layout);

                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);

                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                setAckBottomMessage(view, message, attachMentViewLayout, layout);
                wrapContent(attachMentViewLayout);
                if (layout == R.id.right_chat_bubble) {
                    attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                bindAttachmentView(message, view, engageUser, attachMentViewLayout, layout, position);
            } else {
                ((LinearLayout)view.findViewById(R.id.ack_layout)).setVisibility(View.VISIBLE);
                TextView msgTxt = (TextView) view.findViewById(R.id.msg_txt);
                if (selectionMode) {
                    view.setOnClickListener(new MessageRowSelectClickListener(this, message));
                } else {
                    view.setOnClickListener(null);
                }
                bindMessageText(message, msgTxt);
                setTimeText(view, message.dateTime);

                if (layout == R.id.left_chat_bubble) {
                    showSenderName(view, message);
                }

                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                attachMentViewLayout = view.findViewById(R.id.without_attach_layout);
                attachMentViewLayout.setTag(message);

                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.separator).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                ((TextView) attachMentViewLayout.findViewById(R.id.msg_txt)).setMaxLines(Integer.MAX_VALUE);
                view.findViewById(R.id.ack_message_layout).setVisibility(View.GONE);
                // A received message that has been acknowledged. The footer stays visible only for
                // messageAckType 3; types 1 and 2 stretch the text layout and hide it.
                if (message.haveIAcked && message.messageAckType != 0 && !message.sender.equals(Engage.felixId)) {
                    TextView txtBottom = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
                    txtBottom.setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    if(message.messageAckType == 3) {
                        txtBottom.setVisibility(View.VISIBLE);
                    }else if(message.messageAckType == 1) {
                        view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                        txtBottom.setVisibility(View.GONE);
                    }else if (message.messageAckType == 2){
                        view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                        txtBottom.setVisibility(View.GONE);
                    }
                }else{
                    if (message.messageAckType == 3){
                        attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    }else{
                        attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.GONE);
                    }
                }

                if (layout == R.id.right_chat_bubble) {
                    attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                wrapContent(attachMentViewLayout);
            }
            // Right bubbles show delivery state from ackStatus. 0 or 4 shows the sending icon and
            // dims audio and video to half alpha. 1 shows the retry layout wired to clickListener.
            // 2 shows the sent icon and 3 the delivered icon, and both restore full alpha.
            if (layout == R.id.right_chat_bubble) {
                View ackView = attachMentViewLayout;
                ImageView ackImage = ackView.findViewById(R.id.acknowledge);
                View retryVisibilityLayout = view.findViewById(R.id.fail_visibility_layout);
                if (message.ackStatus == 0 || message.ackStatus == 4) {
                    if (message.mfile != null && message.mfile.contentType != null && (message.mfile.contentType.contains("audio") || message.mfile.contentType.startsWith("video"))) {
                        attachMentViewLayout.setAlpha((float) 0.5);
                    }
                    retryVisibilityLayout.setVisibility(View.GONE);
                    ackImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sending));
                } else if (message.ackStatus == 1) {
                    ackImage.setImageResource(0);
                    retryVisibilityLayout.setTag(message);
                    retryVisibilityLayout.setVisibility(View.VISIBLE);
                    retryVisibilityLayout.setOnClickListener(clickListener);
                } else if (message.ackStatus == 2) {
                    attachMentViewLayout.setAlpha((float) 1.0);
                    retryVisibilityLayout.setVisibility(View.GONE);
                    if (chat.isGroup) {
                        ackImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        setTimeText(ackView, message.dateTime);
                    } else {
                        ackImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        setTimeText(ackView, message.dateTime);
                    }
                } else if (message.ackStatus == 3) {
                    retryVisibilityLayout.setVisibility(View.GONE);
                    ackImage.setImageDrawable(context.getResources().getDrawable(R.drawable.delivered));
                    setTimeText(ackView, message.dateTime);
                    ackView.setAlpha((float) 1.0);
                }
            }
        }
    }

    /**
     * Caption view of position 0, saved before layout so the runnable posted in setupClickHandlers
     * can read its line count.
     */
    TextView firstItemTextView;
    EngageMMessage currentMessage2;
    /**
     * Step in the video fallback chain. handleDownloadFlow sets 2 when a stream starts, and
     * onPlayerError moves it to 3 and then 4.
     */
    int selectedPosition;

    /**
     * Bubble id of the audio row that is playing. stopAudioPlay uses it to pick the white or grey
     * play icon and the wave tint.
     */
    int bubbleType;

    /**
     * Makes a file caption open MessageViewScreen when it wraps to two or more lines. Shorter
     * captions react only in selection mode. The line count needs a text layout, so while
     * getLayout is still null the same check is posted to run after layout. The position goes into
     * the view's tag.
     */
    private void setupClickHandlers(TextView view, final View itemview, final int position) {
            view.setTag(position);
            Layout layout1 = view.getLayout();
            if (layout1 != null) {
                final EngageMMessage message = (EngageMMessage) messageList.get(position);
                if (layout1.getLineCount() >= 2) {
                      view.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              if(selectionMode){
                                  toggleMessageSelection(MessageListAdapter.this, message);
                                  notifyDataSetChanged();
                              } else{
                                  openMessageViewer(MessageListAdapter.this,Utility.decodeTags(message.toString()),message.mfile.name);
                              }
                          }
                      });
                    itemview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(selectionMode){
                                toggleMessageSelection(MessageListAdapter.this, message);
                                notifyDataSetChanged();
                            } else{
                                openMessageViewer(MessageListAdapter.this,Utility.decodeTags(message.toString()),message.mfile.name);
                            }
                        }
                    });
                }
                else {
                    view.setOnClickListener(null);
                    if(selectionMode){
                        itemview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(selectionMode){
                                    toggleMessageSelection(MessageListAdapter.this, message);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }else{
                        itemview.setOnClickListener(null);
                    }
                }
            } else{
                // The tag was just set to position, so this holds only for the first row.
                if((Integer) view.getTag()==0){
                    firstItemTextView=view;
                }

                // The layout is not ready yet, so check the line count once the view has been laid out.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                            TextView holderTextView;
                        // Position 0 reads the saved firstItemTextView instead of the captured
                        // view.
                        if(position==0) {
                            holderTextView = firstItemTextView;
                        }else{
                            holderTextView =view;
                        }
                        // The list may have shrunk before the runnable runs, so the position is
                        // checked against the current size first.
                        if(messageList.size()>0 && messageList.size()>position) {
                            final EngageMMessage message = (EngageMMessage) messageList.get(position);
                            Layout layout = holderTextView.getLayout();
                            if (layout != null && layout.getLineCount() >= 2) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (selectionMode) {
                                            toggleMessageSelection(MessageListAdapter.this, message);
                                            notifyDataSetChanged();
                                        } else {
                                            openMessageViewer(MessageListAdapter.this, Utility.decodeTags(message.toString()), message.mfile.name);
                                        }
                                    }
                                });
                                itemview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (selectionMode) {
                                            toggleMessageSelection(MessageListAdapter.this, message);
                                            notifyDataSetChanged();
                                        } else {
                                            openMessageViewer(MessageListAdapter.this, Utility.decodeTags(message.toString()), message.mfile.name);
                                        }
                                    }
                                });
                            } else {
                                view.setOnClickListener(null);
                                if (selectionMode) {
                                    itemview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (selectionMode) {
                                                toggleMessageSelection(MessageListAdapter.this, message);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } else {
                                    itemview.setOnClickListener(null);
                                }
                            }
                        }
                    }
                });
            }
    }

    /**
     * Posts what 2 with both arguments -132 to the screen's handler. The transfer callbacks use it
     * instead of calling notifyDataSetChanged, so the redraw runs on the handler's thread.
     */
    private void sendHandlerMessage(){
        Message msg = this.handler.obtainMessage(2, -132, -132);
        handler.sendMessage(msg);
    }

    /**
     * Builds the shared ExoPlayer for a message and URL and attaches it to playerView. Nothing
     * happens when message is already the prepared one, unless forceReload is set. gotResponse and
     * onPlayerError set it to load a new URL for the same message.
     */
    private void preparePlayer(PlayerView playerView, String url, EngageMMessage message, boolean playMediaOnStart, View progressbarview, boolean forceReload){
        if (message != currentMessage2 || forceReload) {

            // releasePlayer also resets the previous message's isPlaying and clears
            // currentMessage2, so it must run before the new message is recorded.
            releasePlayer();
            dataSourceFactory= createDataSourceFactory(true);
            currentView = progressbarview;

            if(progressbarview!=null){
                progressbarview.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
            }
            currentMessage2 = message;
            Handler mainHandler = new Handler();
            // create load control
            DefaultAllocator allocator = new DefaultAllocator(false, 1024 * 64);
            // Buffers: 1.5 s of media before playback starts, also after a rebuffer. Between 30 s
            // and 45 s is kept ahead, and 5 s is retained behind, counted from keyframes. The
            // allocator hands out 64 KiB segments.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBackBuffer(5000, true)
                    .setBufferDurationsMs(30000, 45000, 1500, 1500)
                    .createDefaultLoadControl();
            // Create the player
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
            trackSelector = new DefaultTrackSelector();
            exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
            eventLogger = new EventLogger(trackSelector);
            exoPlayer.addListener(eventLogger);
            exoPlayer.addAnalyticsListener(eventLogger);

            // The adapter also listens, for state changes and errors, besides the event logger.
            exoPlayer.addListener(this);
            // Bind the player to the view.
            playerView.setPlayer(exoPlayer);
            // Playback starts as soon as the source is ready when playMediaOnStart is true. An
            // empty url leaves the player built but not prepared.
            exoPlayer.setPlayWhenReady(playMediaOnStart);
            if(url!=null && url.length()!=0){

                Log.d("url is===>",url+"urlType===>"+ FeedUtils.getMediaTypeName(selectedPosition));
                Uri uri = Uri.parse(url);

                // The source type is inferred from the URI. For example, a path ending in .m3u8
                // gives HLS and a plain .mp4 gives a progressive source. The default case throws
                // IllegalStateException.
                int type = Util.inferContentType(uri);
                BaseMediaSource mediaSource;
                switch (type) {
                    case C.TYPE_DASH:
                        mediaSource = new DashMediaSource.Factory(createDataSourceFactory(false))
                                .createMediaSource(uri);
                        break;
                    case C.TYPE_SS:
                        mediaSource = new SsMediaSource.Factory(createDataSourceFactory(false))
                                .createMediaSource(uri);
                        break;
                    case C.TYPE_HLS:
                        mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(uri);
                        break;
                    case C.TYPE_OTHER:
                        mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(false))
                                .createMediaSource(uri);
                        break;
                    default: {
                        throw new IllegalStateException("Unsupported type: " + type);
                    }
                }
                // Prepares without resetting position or state.
                exoPlayer.prepare(mediaSource, false, false);
                playerView.setDefaultArtwork(new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context)));
            }
        }

    }

    /**
     * Sets both dimensions to WRAP_CONTENT and assigns the params back, so the view requests a new
     * layout.
     */
    private void wrapContent(View inView) {
        ViewGroup.LayoutParams layoutParams = inView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        inView.setLayoutParams(layoutParams);
    }

    /**
     * Fills a bubble's ack row (ack_visibility_layout). Received messages the user has
     * acknowledged get a countdown or a notice. The sender's own messages get read or ack counts
     * against chat.memberTotalCount in groups, or single-recipient text otherwise. It reads
     * attachMentViewLayout, so it must run after bindChatBubble for the same row.
     */
    private void bindAckStatus(final EngageMMessage message,View convertView,final int position,int height){
        View linearLayout = convertView.findViewById(R.id.ack_visibility_layout);

        // The row shows when an ack type is set and the message is received, or is own with
        // ackStatus 2 or 3.
        if(message.messageAckType != 0 && (!message.sender.equals(Engage.felixId) || message.ackStatus == 2 || message.ackStatus == 3)){
        linearLayout.setVisibility(View.VISIBLE);

        linearLayout.setTag(message.id);
        TextView sendingTextView = (TextView) convertView.findViewById(R.id.ack_count_text);

        sendingTextView.setVisibility(View.GONE);
        // Not acknowledged yet: the count text stays hidden and empty.
        if (!message.haveIAcked) {
            convertView.findViewById(R.id.ack_count_text).setVisibility(View.GONE);
            sendingTextView.setText("");
        }else {
            ((TextView) convertView.findViewById(R.id.ack_count_text)).setTextColor(context.getResources().getColor(R.color.grey));

            TextView bottom_Text = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
            TextView ack_Text = (TextView) convertView.findViewById(R.id.ack_count_text);

                // Received messages that have been acknowledged.
                if(message.sender!=null && !message.sender.equals(Engage.felixId)){
                    // For messageAckType 3 with a file, the countdown starts only once the
                    // download status is 2, which a successful download or a video tap stores;
                    // otherwise the footer shows the plain auto-delete text. Messages without a
                    // file start the countdown at once.
                    if (message.messageAckType == 3) {
                        if(message.mfile!= null){
                            if(message.mfile.fileDownloadStatus == 2) {
                                handleCountDown(sendingTextView,message,convertView,position);
                                ack_Text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_ack_delete,0,0);
                                sendingTextView.setVisibility(View.VISIBLE);
                                bottom_Text.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                adjustMessageWidth(convertView,message,attachMentViewLayout);
                                if(message.mfile!=null && message.mfile.contentType!=null && message.mfile.contentType.contains("audio")) {
                                    if(message.messageAckType != 0) {
                                        convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        convertView.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context,220);
                                        convertView.findViewById(R.id.waveView).getLayoutParams().width =  UiUtility.dpToPx(context,220);
                                    }
                                }
                            }else{
                                bottom_Text.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                                adjustMessageWidth(convertView,message,attachMentViewLayout);
                            }
                        } else {
                            handleCountDown(sendingTextView, message, convertView, position);
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            sendingTextView.setVisibility(View.VISIBLE);
                            bottom_Text.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            bottom_Text.setVisibility(View.VISIBLE);
                            adjustMessageWidth(convertView,message,attachMentViewLayout);
                        }
                        ack_Text.setSelected(false);
                    } else if (message.messageAckType == 1) {
                        convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        ack_Text.setVisibility(View.GONE);
                        // For read receipts, once isReadShow is set the text names the sender's
                        // first word. Example: fromUserName "first second" gives "first" in
                        // notified_txt. Clearing the tag detaches any countdown timer from the
                        // recycled view.
                        if(message.isReadShow && message.fromUserName.length()>0) {
                            int indexOfSpace = message.fromUserName.indexOf(" ");
                            String firstName;
                            if (indexOfSpace != -1) {
                                firstName = message.fromUserName.substring(0, indexOfSpace);
                            } else {
                                firstName = message.fromUserName;
                            }
                            sendingTextView.setTag(null);
                            sendingTextView.setText(String.format(context.getString(R.string.notified_txt), firstName));
                            ack_Text.setVisibility(View.VISIBLE);
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_all_read_receipt, 0, 0);
                        }
                    }
                    linearLayout.setOnClickListener(null);
                }else{
                    linearLayout.setOnClickListener(clickListener);
                    ack_Text = (TextView) convertView.findViewById(R.id.ack_count_text);
                    if (chat.isGroup) {
                        // Group counts compare messageAckCount with chat.memberTotalCount. Equal
                        // counts, such as 5 of 5, show the read-by-all text. Other counts show the
                        // count and a slash followed by the member total, built by
                        // FeedUtils.appendAndShow. When both are zero the row stays hidden.
                        if (message.messageAckCount != 0 || chat.memberTotalCount != 0) {
                            ack_Text.setVisibility(View.VISIBLE);
                            if(message.messageAckType == 3) {
                                if(message.messageAckCount == chat.memberTotalCount) {
                                    ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                                    ack_Text.setSelected(true);
                                    ack_Text.setText(context.getString(R.string.str_read_by_all));
                                    bottom_Text.setText(context.getString(R.string.refresh_auto_delete_txt));
                                    adjustMessageWidth(convertView,message,attachMentViewLayout);
                                    bottom_Text.setVisibility(View.VISIBLE);

                                }else{
                                    if(message.messageAckCount > 0){
                                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                                        ack_Text.setSelected(false);

                                        FeedUtils.appendAndShow(new StringBuilder().append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                        bottom_Text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                                        adjustMessageWidth(convertView,message,attachMentViewLayout);
                                    }else{
                                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                                        ack_Text.setSelected(false);

                                        FeedUtils.appendAndShow(new StringBuilder().append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                        bottom_Text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                                        adjustMessageWidth(convertView,message,attachMentViewLayout);
                                    }
                                }
                            } else if (message.messageAckType == 1) {
                                convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                                if(message.messageAckCount == chat.memberTotalCount){
                                    ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                                    ack_Text.setSelected(true);
                                    ack_Text.setText(context.getString(R.string.str_read_by_all));
                                }else{
                                    if(message.messageAckCount > 0){
                                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_receipt, 0, 0);
                                        ack_Text.setSelected(false);
                                        FeedUtils.appendAndShow(new StringBuilder().append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                    }else{
                                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                                        ack_Text.setSelected(false);
                                        FeedUtils.appendAndShow(new StringBuilder().append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                    }
                                }
                            } else if (message.messageAckType == 2) {
                                convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                                if (message.messageAckCount != chat.memberTotalCount) {
                                    FeedUtils.appendAndShow(new StringBuilder().append(context.getString(R.string.str_acked_by)).append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                    ack_Text.setTextColor(context.getResources().getColor(R.color.grey));
                                } else {
                                    ack_Text.setTextColor(context.getResources().getColor(R.color.green));
                                    ack_Text.setText(context.getString(R.string.str_all_acked));
                                }

                            }
                        } else {
                            ack_Text.setVisibility(View.GONE);
                        }
                    } else {
                        // One-to-one chats. A non-zero count shows the read-by text with the first
                        // name from chat.name when the sender is Engage.felixId, or the you string
                        // otherwise. Zero shows "0/1".
                        if(message.messageAckType == 3) {
                            ack_Text.setVisibility(View.VISIBLE);
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_delete_selector,0,0);

                            if(message.messageAckCount != 0) {
                                ack_Text.setSelected(true);
                                ack_Text.setText(new StringBuilder().append(context.getString(R.string.str_read_by))
                                        .append(message.sender.equals(Engage.felixId)?Utility.getUserFirstName(chat.name):context.getString(R.string.you_txt)).toString());
                                bottom_Text.setText(context.getString(R.string.refresh_auto_delete_txt));
                                adjustMessageWidth(convertView,message,convertView);
                                bottom_Text.setVisibility(View.VISIBLE);
                            }else{
                                bottom_Text.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                                adjustMessageWidth(convertView,message,convertView);
                                ack_Text.setSelected(false);
                                bottom_Text.setVisibility(View.VISIBLE);
                                ack_Text.setText(message.messageAckCount+"/1");
                            }
                        } else if (message.messageAckType==1) {
                            convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
                            ack_Text.setVisibility(View.VISIBLE);
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_read_receipt_selector,0,0);

                            if(message.messageAckCount != 0) {
                                ack_Text.setSelected(true);
                                ack_Text.setText(new StringBuilder().append(context.getString(R.string.str_read_by))
                                        .append(message.sender.equals(Engage.felixId)?Utility.getUserFirstName(chat.name):context.getString(R.string.you_txt)).toString());
                            }else{
                                ack_Text.setSelected(false);
                                ack_Text.setText(message.messageAckCount+"/1");
                            }

                        } else if (message.messageAckType == 2) {
                            convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            ack_Text.setVisibility(View.VISIBLE);
                            ack_Text.setTextColor(context.getResources().getColor(R.color.grey));
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_visibility,0,0);

                            if(message.messageAckCount != 0) {
                                ack_Text.setText(new StringBuilder().append(context.getString(R.string.str_acked_by)).append(" ")
                                        .append(message.sender.equals(Engage.felixId)?Utility.getUserFirstName(chat.name):context.getString(R.string.you_txt)).toString());
                            }else{
                                ack_Text.setText(context.getString(R.string.str_acked_by)+" "+message.messageAckCount+"/1");
                            }
                        }
                    }

                }
            }
        }else{
            // No ack type, or an own message not yet sent or delivered. The ack row is hidden, and
            // text-only and read-receipt bubbles stretch to full width.
            if (message.messageAckType == 1 || message.messageAckType == 0) {
                convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            linearLayout.setVisibility(View.GONE);
        }

    }
	/**
	 * Context, conversation and screen handler shared by every bind. Refresh requests and error
	 * texts from this adapter are posted to the handler as Message objects.
	 */
	protected Context context = null;
	protected MConversation chat = null;
	protected Handler handler = null;

	/**
	 * Sizes the ack note and message layouts by comparing the natural widths of the caption and
	 * the footer. Example: a caption of 120 px plus 16 px padding against a 180 px footer gives
	 * 136 <= 180. The note then wraps its content, and the message layout fills the width unless a
	 * file bubble's inner layout is narrower than the footer.
	 */
	private void adjustMessageWidth(View bubbleLayout, EngageMMessage msg, View view )
	{
		TextView tvMssage = view.findViewById(R.id.msg_txt);
		TextView timetv = view.findViewById(R.id.txt_bottom);
		// Text sizes are fixed at 14 sp and 10 sp before measuring, so the comparison does not
		// depend on sizes left by earlier binds.
		timetv.setTextSize(10);
		tvMssage.setTextSize(14);
		bindMessageText(msg,tvMssage);
		// measure(0, 0) uses an UNSPECIFIED spec on both axes, so each view reports its natural
		// width without wrapping.
		tvMssage.measure(0, 0);
		timetv.measure(0, 0);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvMssage.getLayoutParams();
		// measured widths including paddings (and margins for the message text)
		float tvViewLength = tvMssage.getMeasuredWidth() + tvMssage.getPaddingLeft() + tvMssage.getPaddingRight() + layoutParams.leftMargin + layoutParams.rightMargin;
		float timeViewLength = timetv.getMeasuredWidth() + timetv.getPaddingLeft() + timetv.getPaddingRight();

		if(tvViewLength  <= timeViewLength )
		{
			bubbleLayout.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			MFile msgFile=msg.mfile;
			// Audio in an ack bubble always gets a 220 dp preview and wave, with the message
			// layout filling the width.
			if (msgFile != null && msgFile.contentType != null && msgFile.contentType.contains("audio") && msg.messageAckType != 0) {
				bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				bubbleLayout.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context, 220);
				bubbleLayout.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
				return;
			}
			if (msg.bubbleUIFileType == 2) {
				view.findViewById(R.id.inner_layout).setVisibility(View.VISIBLE);
				LinearLayout innerLayout = view.findViewById(R.id.inner_layout);
				innerLayout.measure(-2, -2);
				float virtualLayoutWidth = innerLayout.getMeasuredWidth() + innerLayout.getPaddingLeft() + innerLayout.getPaddingRight();
				if (virtualLayoutWidth != 0) {
					if (virtualLayoutWidth >= timeViewLength) {
						bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					} else {
						bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
				} else {
					bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			} else {
				bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
		else
		{
			// The caption is wider than the footer, so the note fills the width. A file bubble's
			// message layout fills too only when its inner layout is at least as wide as the
			// caption.
			bubbleLayout.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

			MFile mFile = msg.mfile;
			if(mFile!=null)
			{
				if (mFile.contentType!=null && mFile.contentType.contains("audio") && msg.messageAckType != 0)
				{
					bubbleLayout.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context, 220);
					bubbleLayout.findViewById(R.id.waveView).getLayoutParams().width =  UiUtility.dpToPx(context, 220);
					bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    return;

				} else if (msg.bubbleUIFileType == 2) {
                    LinearLayout innerLayout = view.findViewById(R.id.inner_layout);
                    innerLayout.measure(-2, -2);
                    float virtualLayoutWidth = innerLayout.getMeasuredWidth() + innerLayout.getPaddingLeft() + innerLayout.getPaddingRight();
                    if (virtualLayoutWidth != 0)
                    {
                        if (virtualLayoutWidth >= tvViewLength)
                        {
                            bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        else
                        {
                            bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                    }
                    else
                    {
                        bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }else {
					bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					return;
				}
			}
			else
            {
                if (msg.bubbleUIFileType == 2)
                {
                    LinearLayout innerLayout = view.findViewById(R.id.inner_layout);
                    innerLayout.measure(-2, -2);
                    float virtualLayoutWidth = innerLayout.getMeasuredWidth() + innerLayout.getPaddingLeft() + innerLayout.getPaddingRight();
                    if (virtualLayoutWidth != 0)
                    {
                        if (virtualLayoutWidth >= tvViewLength)
                        {
                            bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        else
                        {
                            bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                    }
                    else
                    {
                        bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
                else
                {
                    bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                }
            }
		}
	}
    Rect visibleRect;
    EngageMMessage pendingMessage;
    int pendingPosition;

	/**
	 * In group chats, shows the first word of fromUserName in the colour stored for that sender in
	 * MAConversationCache.colorTable, or blue_about otherwise. Messages whose sender is
	 * Engage.felixId show the you text, and an empty name shows the platform's unknown-name
	 * string. One-to-one chats and a null chat hide the name.
	 */
	private void showSenderName(View bubbleLayout, EngageMMessage msg)
	{
		if (chat != null) {
			if (chat.isGroup) {
				TextView tv =  bubbleLayout.findViewById(R.id.sender_name_txt);
				tv.setVisibility(View.VISIBLE);
				MAConversationCache.getInstance();
				if(MAConversationCache.colorTable.containsKey(msg.sender)) {
					MAConversationCache.getInstance();
					tv.setTextColor(MAConversationCache.colorTable.get(msg.sender).intValue());
				}
				else
				{
					tv.setTextColor(context.getResources().getColor(R.color.blue_about));
				}
				if (msg.sender != null && (msg.sender.equals(Engage.felixId))) {
					tv.setText(context.getString(R.string.you_txt));
					tv.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
				}
				else if (msg.fromUserName.length() > 0) {

					String userName = msg.fromUserName;
					String splitted = null;
					int i = userName.indexOf(" ");
					if (i != -1)
						splitted = userName.substring(0, i);
					else
						splitted = userName;
					
					tv.setText(splitted);
				}
				else {
					tv.setText(context.getResources().getString(android.R.string.unknownName));
				}
			}
			else
				bubbleLayout.findViewById(R.id.sender_name_txt).setVisibility(View.GONE);
		}
		else
			bubbleLayout.findViewById(R.id.sender_name_txt).setVisibility(View.GONE);

	}

	private void setTimeText(View bubbleLayout, long messageTime)
	{
		// bubbleLayout must contain time_txt, and the time is formatted by TimeUtility.
		TextView timetv = bubbleLayout.findViewById(R.id.time_txt);
		timetv.setText(TimeUtility.formatMessegeTime(messageTime));
	}

	/**
	 * Video, image and audio hide the file info. Other files show the name and, when
	 * FileUtility.getFileSize returns a value, the size in brackets. Any exception, such as a
	 * missing view or null file, is swallowed and the views stay as they were.
	 */
	private void showFileInfo(EngageMMessage msg, View bubbleLayout)
	{
		try
		{
			if(msg.mfile.contentType !=null && msg.mfile.contentType.startsWith("video"))
			{
				bubbleLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
				return;
			}
			else if(msg.mfile.contentType !=null && msg.mfile.contentType.startsWith("image"))
			{
				bubbleLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
				return;
			}
			else if(msg.mfile.contentType !=null && msg.mfile.contentType.startsWith("audio"))
			{
				bubbleLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
				return;
			}
			bubbleLayout.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
			bubbleLayout.findViewById(R.id.file_name_txt).setVisibility(View.VISIBLE);
			String fileSize = FileUtility.getFileSize(msg.mfile.size);
			((TextView)(bubbleLayout.findViewById(R.id.file_name_txt))).setText(msg.mfile.name);
			if (fileSize != null)
			{
				((TextView)(bubbleLayout.findViewById(R.id.file_size_txt))).setText("(" + fileSize + ")");
				bubbleLayout.findViewById(R.id.file_size_txt).setVisibility(View.VISIBLE);
			}
			else
			{
				bubbleLayout.findViewById(R.id.file_size_txt).setVisibility(View.GONE);
			}
		}
		catch(Exception e){}
	}

    /**
     * Plays nextMessage's downloaded audio inside bubbleLayout. The wave view replaces the static
     * image, the file passes through FileUtility.dycripFile, and a fresh MediaPlayer is prepared
     * synchronously and started. A null path from dycripFile or an IOException stops playback and
     * restores the static view. i is the bubble id that stopAudioPlay needs for its icons.
     */
    private void playAudioMessage(View bubbleLayout, EngageMMessage nextMessage, int i) {
		currentMessage=nextMessage;
		contentView = bubbleLayout;

		waveFormView = bubbleLayout.findViewById(R.id.waveView);
		waveFormView.setVisibility(View.VISIBLE);
		attachmentImageView = contentView.findViewById(R.id.attachment_preview);
		waveFormView.setVisibility(View.VISIBLE);
		attachmentImageView.setVisibility(View.GONE);

		audioPlayButton=contentView.findViewById(R.id.audio_play_btn);
        bubbleType=i;

        try {
            File playerFile = new File(nextMessage.mfile.localStorageDownloadedPath);
            String decPath=FileUtility.dycripFile(playerFile,context);
            if (decPath == null) {
                stopAudioPlay(false);
                return;
            }
            File decFile=new File(decPath);
            decFile.exists();
            Uri mUri=null;
            // Above API 23 the URI comes from Utility.getFileProvider; older versions use a file
            // URI directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                mUri = Utility.getFileProvider(context,decFile);
			} else {
                mUri = Uri.fromFile(decFile);
            }

			// A timer left from an earlier clip is cancelled before the new clip starts.
			if(playbackTimer!= null)
			{
				playbackTimer.purge();
				playbackTimer.cancel();
			}
			// Any earlier player is released and a fresh one built, so every clip starts from an
			// idle player.
			if (mediaPlayer==null) {
				mediaPlayer=new MediaPlayer();
            }else {
				mediaPlayer.release();
				mediaPlayer=null;
                mediaPlayer=new MediaPlayer();
            }

			mediaPlayer.setDataSource(context,mUri);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.seekTo(currentMessage.playtime);
					link(mp);
				}});

			// When the clip ends, stopAudioPlay restores the row and sets the message's isPlaying
			// back to 0.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudioPlay(false);
				}
			});



        } catch (IOException e) {
            e.printStackTrace();
            stopAudioPlay(false);
        }
    }



    /**
     * Receives downloaded profile images of type -1. The drawable is stored on the colleague with
     * that id, and on Engage.myUser when the id is Engage.felixId, then the list rebinds. When the
     * colleague list is empty or the id is null, otherAssociatedId selects a one-to-one
     * conversation whose picture is set instead.
     */
    @Override
	public void ImageAvailableFor(ModelDataHolder avail, Drawable img)
	{
		if(avail==null || avail.type!= -1)
			return;
		MAColleaguesCache.getInstance();
		if(MAColleaguesCache.colleaguesList!= null && MAColleaguesCache.getInstance().colleaguesList.size() > 0)
		{
			if(avail.id!= null)
			{
				MAColleaguesCache.getInstance();
				EngageUser usr = MAColleaguesCache.getInstance().getColleague(avail.id);
				if(usr !=null)
				{
					usr.profileImage = img;
					
					if(usr.id.equals(Engage.felixId))
					{
						if(Engage.myUser != null)
						{
							Engage.myUser.profileImage = img;
						}
					}

					this.notifyDataSetChanged();
				}
				return;
			}
		}
			
		if(avail.otherAssociatedId!= null)
		{
			MAConversationCache.getInstance();
			MConversation chat = MAConversationCache.getInstance().master.get(avail.otherAssociatedId);
			
			
			if(chat!= null && !(chat.isGroup))
			{
				((SingleUserConversation)chat).profileImage = img;

				this.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Cancel, failure and success of downloads all end in the same handler refresh, so rows reread
	 * the file state.
	 */
	@Override
	public void OnDownloadCancel()
	{
		Log.d(TAG, "OnDownloadCancel() BEGIN");
		refreshMessageList();
		Log.d(TAG, "OnDownloadCancel() END");
	}
	
	@Override
	public void OnDownloadFailure(String errorcode)
	{
		Log.d(TAG, "OnDownloadFailure() BEGIN");
		
		// Code "1003" posts the malformed-URL text and "3" the SSL text, each as what -1 with arg1
		// -162. errorcode must be non-null.
		if(errorcode.equals("1003"))
		{
			Message m = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
			handler.sendMessage(m);
		}
		else if(errorcode.equalsIgnoreCase("3"))
		{
			Message m = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
			handler.sendMessage(m);
		}
		refreshMessageList();
		Log.d(TAG, "OnDownloadFailure() END");
	}
	
	@Override
	public void OnDownloadSuccess()
	{
		Log.d(TAG, "OnDownloadSuccess() BEGIN");
		refreshMessageList();
		Log.d(TAG, "OnDownloadSuccess() END");
	}
	
	//IFileUploadListener methods
	@Override
	public void OnUploadCancel()
	{
		Log.d(TAG, "OnUploadCancel(): BEGIN");
		refreshMessageList();
		Log.d(TAG, "OnUploadCancel(): END");
	}
	
	@Override
	public void OnUploadFailure(String errorcode)
	{
		Log.d(TAG, "OnUploadFailure(): BEGIN");
		refreshMessageList();
		Log.d(TAG, "OnUploadFailure(): END");
	}
	/**
	 * requester is the ThreadTask running the upload and obj its view id. Both are stored on the
	 * message so bindAttachmentView can attach the progress view, and status 1 sends the row into
	 * the upload branch.
	 */
	@Override
	public void OnUploadStarted(Object requester, Object obj)
	{
		ThreadTask task = (ThreadTask) requester;
		EngageMMessage msg = (EngageMMessage)task.threadModel.getTransaction().extraInfo;
		int viewid = ((Integer) obj).intValue();
		msg.mfile.fileUploadStatus = 1;
		msg.viewId = viewid;
		msg.task = task;
		refreshMessageList();
	}
	@Override
	public void OnUploadSuccess(Object obj)
	{
		Log.d(TAG, "OnUploadSuccess(): BEGIN");
		Log.d(TAG, "OnUploadSuccess(): END");
	}


	/**
	 * Packs the message and an optional soft reference to its preview view into the extraInfo
	 * array that onDownloadStarted and onFileHandled read back by index: 0 is the message, 1 the
	 * view reference. fileInfo fills the last flag. Callers without a view pass null.
	 */
	protected DownloadTransaction getDownloadFileTransaction(EngageMMessage msg, SoftReference adapter, boolean fileInfo)
	{
		String[] dirPaths = { sdcard_docs_temp_path, sdcard_docs_downloaded_path };
		boolean[] flags = { false, false, true, false, fileInfo };
		Object[] downloadInfo = new Object[] { msg, adapter};

		DownloadTransaction transaction = new DownloadTransaction(284, dirPaths, fileDownloadListener, downloadInfo, flags);
		return transaction;
	}

	@Override
	public int getCount() {
		// Counts hidden deleted messages too, since getView only collapses their rows.
		return messageList.size();
	}

	public IFileUploadListener getAdapterContext() 
	{
		return fileUploadListener;
	}

	public void clearToBeDeleteMessage() {
		selectedMessages.clear();
	}

	public void addToBeDeleteMessage(EngageMMessage mMessage) {
		selectedMessages.add(mMessage);
	}

	public ArrayList getToBeDeleteMessage() {
		return selectedMessages;
	}
    EngageMMessage activeMessage;

    /**
     * Builds or recycles one row. The row layout holds all four variants, and the one matching the
     * message is shown. Own messages use the right bubble, others the left, type 1 with subType 17
     * the integration bubble, and other type 1 messages the system line. Deleted messages collapse
     * to a hidden one-pixel row instead of being removed, so positions stay stable.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout;
        View layoutView;
            if (convertView == null)
                layoutView = inflater.inflate(layouts[0], null);
            else {
                layoutView = convertView;
            }

            if (getItem(position).type != 1) {
                // Own bubbles need both Engage.myUser to exist and a sender equal to
                // Engage.felixId; anything else is drawn as a left bubble.
                if (Engage.myUser != null && TextUtils.equals(getItem(position).sender, Engage.felixId)) {
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility(View.VISIBLE);
                    currentInflatedLayout = R.id.right_chat_bubble;
                } else {
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility(View.VISIBLE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                    currentInflatedLayout = R.id.left_chat_bubble;
                }
        }else {
                if (getItem(position).subType == 17) {
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility(View.VISIBLE);
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
                    currentInflatedLayout = R.id.chat_bubble_integration;
                } else {
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.VISIBLE);
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
                    currentInflatedLayout = R.id.chat_system_msg_info_main;
                }
            }

                if( getItem( position ).isDeleted){
                    layoutView.findViewById(R.id.chat_system_msg_info_main).setVisibility( View.GONE);
                    layoutView.findViewById(R.id.chat_bubble_integration).setVisibility( View.GONE);
                    layoutView.findViewById(R.id.left_chat_bubble).setVisibility( View.GONE);
                    layoutView.findViewById(R.id.right_chat_bubble).setVisibility( View.GONE);
                    layoutView.findViewById(R.id.main_chat_bubble).setVisibility(View.GONE);
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 0, 0, 0);
                    // A one-pixel height with GONE keeps the row in the adapter while taking
                    // almost no space.
                    layoutView.setLayoutParams( new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                    layoutView.setVisibility(View.GONE);
                    return layoutView;
                }

                layoutView.setVisibility(View.VISIBLE);
                layoutView.setLayoutParams( new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                layoutView.findViewById(R.id.main_chat_bubble).setVisibility(View.VISIBLE);

                if(currentInflatedLayout == R.id.left_chat_bubble)
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 5, 0 ,5);
                else if(currentInflatedLayout == R.id.right_chat_bubble)
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 2, 0 ,2);

                if(currentInflatedLayout == R.id.chat_bubble_integration)
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 5, 0 ,5);
                else
                    layoutView.findViewById(R.id.main_chat_bubble).setPadding( 0, 0, 0 ,0);

                ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );

                EngageMMessage chat2 = getItem( position);
                final int currentLayout = currentInflatedLayout;
                // In selection mode, show a checkbox for each message that may be acted upon
                if(selectionMode) {
                    // Mode "A" rows are selectable by admins or the conversation creator when
                    // ackStatus is 1, 2 or 3.
                    if((chatMode.equals("A") && (Engage.isAdmin || (this.chat.creatorID != null &&this.chat.creatorID.equals(Engage.felixId)))) && (chat2.ackStatus == 2 || chat2.ackStatus == 3|| chat2.ackStatus == 1)) {
                        layoutTransition = new LayoutTransition();
                        layoutTransition.setDuration( LayoutTransition.APPEARING, 300 );
                        layoutTransition.setStartDelay( LayoutTransition.APPEARING, 0);

                        // An appearing transition is attached only while the checkbox is still
                        // hidden, so it animates in once, on the first bind after selection mode
                        // turns on. Rows already showing the checkbox get no transition.
                        if( currentLayout != R.id.right_chat_bubble && (((currentLayout == R.id.left_chat_bubble) || (currentLayout == R.id.chat_bubble_integration) || (currentLayout == R.id.chat_bubble_integration))
                                && layoutView.findViewById(R.id.checkMostOuter).getVisibility() ==   View.GONE
                                || currentLayout == R.id.chat_system_msg_info_main
                                && layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() ==   View.GONE) )
                        {
                            ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( layoutTransition );
                            ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( layoutTransition );
                        }
                        else
                        {
                            ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                            ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );
                        }
                        CheckBox checkBox;
                        // System lines use their own checkbox, and every other variant uses the
                        // outer one. The checked state is restored from selectedMessages because
                        // views are recycled.
                        if (chat2.type == 1  && chat2.subType != 17 ) {
                            checkBox = layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check);
                            checkBox.setVisibility(View.VISIBLE);
                            layoutView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                            if (selectedMessages.contains(chat2))
                                checkBox.setChecked(true);
                            else
                                checkBox.setChecked(false);
                        } else {
                            checkBox = layoutView.findViewById(R.id.checkMostOuter);
                            layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
                            checkBox.setVisibility(View.VISIBLE);
                            if (selectedMessages.contains(chat2))
                                checkBox.setChecked(true);
                            else
                                checkBox.setChecked(false);
                        }
                        // Mode "A" tags the checkbox with the message id and mode "U" with the
                        // message itself, and each uses a different listener class.
                        checkBox.setTag(chat2.id);
                        checkBox.setOnClickListener(new SelectionCheckBoxClickListener(this, chat2));
                    }else if (chatMode.equals("U") && (chat2.ackStatus == 2 ||  chat2.ackStatus == 3||chat2.ackStatus == 1) && ((this.chat.isGroup && (Engage.isAdmin || ( this.chat.creatorID != null && this.chat.creatorID.equals(Engage.felixId)))) || (chat2.sender.equals(Engage.felixId ) || chat2.sender.equals(Engage.felixId))) )
                    {
                        layoutTransition = new LayoutTransition();
                        layoutTransition.setDuration( LayoutTransition.APPEARING, 300 );
                        layoutTransition.setStartDelay( LayoutTransition.APPEARING, 0);
                        if( currentLayout != R.id.right_chat_bubble && (((currentLayout == R.id.left_chat_bubble) || (currentLayout == R.id.chat_bubble_integration))
                                && layoutView.findViewById(R.id.checkMostOuter).getVisibility() ==   View.GONE
                                || currentLayout == R.id.chat_system_msg_info_main
                                && layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() ==   View.GONE) )
                        {
                            ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( layoutTransition );
                            ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( layoutTransition );
                        }
                        else
                        {
                            ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                            ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );
                        }
                        CheckBox checkBox;
                        if (chat2.type == 1 && chat2.subType != 17) {
                            checkBox = layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check);
                            checkBox.setVisibility(View.VISIBLE);
                            layoutView.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                            if (selectedMessages.contains(chat2))
                                checkBox.setChecked(true);
                            else
                                checkBox.setChecked(false);
                        } else {
                            checkBox = layoutView.findViewById(R.id.checkMostOuter);
                            layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).setVisibility(View.GONE);
                            checkBox.setVisibility(View.VISIBLE);
                            if (selectedMessages.contains(chat2))
                                checkBox.setChecked(true);
                            else
                                checkBox.setChecked(false);
                        }
                        checkBox.setTag(chat2);
                        checkBox.setOnClickListener(new MessageSelectTagClickListener(this));
                    }else {
                        // Rows the user may not select hide both checkboxes.
                        CheckBox checkBox = layoutView.findViewById( R.id.chat_system_msg_info_main ).findViewById( R.id.system_check );
                        checkBox.setVisibility( View.GONE );
                        CheckBox checkBox2 = layoutView.findViewById( R.id.checkMostOuter );
                        checkBox2.setVisibility( View.GONE );
                    }
                }else {
                    layoutTransition = new LayoutTransition();
                    layoutTransition.setDuration( LayoutTransition.CHANGE_DISAPPEARING, 300 );
                    layoutTransition.setStartDelay( LayoutTransition.CHANGE_DISAPPEARING, 0);

                    if( currentLayout != R.id.right_chat_bubble && (((currentLayout == R.id.left_chat_bubble) || (currentLayout == R.id.chat_bubble_integration)|| (currentLayout == R.id.chat_bubble_integration))
                            && layoutView.findViewById(R.id.checkMostOuter).getVisibility() ==   View.VISIBLE
                            || currentLayout == R.id.chat_system_msg_info_main
                            && layoutView.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility() ==   View.VISIBLE) )
                    {
                        ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( layoutTransition );
                        ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( layoutTransition );
                    }
                    else
                    {
                        ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                        ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );
                    }

                    // Leaving selection mode hides both checkboxes on every bind.
                    layoutView.findViewById( R.id.chat_system_msg_info_main ).findViewById( R.id.system_check ).setVisibility( View.GONE );
                    layoutView.findViewById( R.id.checkMostOuter ).setVisibility( View.GONE );
                    ((ViewGroup)layoutView.findViewById(R.id.main_chat_bubble)).setLayoutTransition( null );
                    ((ViewGroup)layoutView.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition( null );
                    listView.setLayoutTransition( null );
                    layoutTransition.addTransitionListener( new LayoutTransitionCleaner(this) );

                }
            layout = currentInflatedLayout;

        View view = layoutView.findViewById(currentInflatedLayout);
        EngageMMessage currentMessage = getItem(position);

        EngageUser user = null;
        // User for the avatar: Engage.myUser for the Engage.felixId sender, otherwise the
        // colleague cache. A null sender leaves it null.
        if (currentMessage.sender != null) {
            if (currentMessage.sender.equals(Engage.felixId)) {
                user = Engage.myUser;
            } else {
                user = MAColleaguesCache.getInstance().getColleague(currentMessage.sender);
            }
        }

        if (layout == R.id.left_chat_bubble) {
            view.findViewById(R.id.left_bubble_inner_layout).setTag(currentMessage);
            ((Activity)context).registerForContextMenu(view.findViewById(R.id.left_bubble_inner_layout));
            SimpleDraweeView fresco_img = view.findViewById(R.id.profile_image);
            fresco_img.setVisibility(View.VISIBLE);
            // Fresco shows the initials placeholder until the photo loads. Users with a default
            // photo or no URL get an empty URI.
            if (user != null) {
                fresco_img.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context,user));
                if (!user.hasDefaultPhoto) {
                    if ( user.imageUrl != null) {
                        String path = user.imageUrl.replaceAll(" ", "%20");
                        fresco_img.setImageURI(Uri.parse(path));
                    } else
                        fresco_img.setImageURI(Uri.EMPTY);
                } else
                    fresco_img.setImageURI(Uri.EMPTY);
            }else{
                // An unknown sender is added to the colleague cache with the name from the
                // message, so later binds find it.
                EngageUser newUser = new EngageUser(currentMessage.sender, currentMessage.fromUserName);
                MAColleaguesCache.getInstance().addColleaguetoMaster( newUser );

                fresco_img.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context,newUser));
                if ( currentMessage.senderImageUrl != null) {
                   if(!Utility.isDefaultPhoto( currentMessage.senderImageUrl)) {
                        currentMessage.senderImageUrl = currentMessage.senderImageUrl.replaceAll(" ", "%20");
                        fresco_img.setImageURI(Uri.parse(currentMessage.senderImageUrl));
                    }
                    else
                        fresco_img.setImageURI(Uri.EMPTY);
                } else
                    fresco_img.setImageURI(Uri.EMPTY);
            }

            // bindChatBubble must run before bindAckStatus, because it sets attachMentViewLayout,
            // which bindAckStatus reads for the footer text.
            bindChatBubble(view, currentMessage, user, layout, position);//Binds the contents
            bindAckStatus(currentMessage, view, position, layout);//Binds the ack


        } else if (layout == R.id.right_chat_bubble) {
            view.findViewById(R.id.right_bubble_main_layout).setTag(currentMessage);
            ((Activity)context).registerForContextMenu(view.findViewById(R.id.right_bubble_main_layout));
            bindChatBubble(view, currentMessage, user, layout, position);
            bindAckStatus(currentMessage, view, position, layout);
        }else if(layout == R.id.chat_bubble_integration) {
            view.findViewById(R.id.chat_bubble_integration).setTag(currentMessage);
            ((Activity)context).registerForContextMenu(view.findViewById(R.id.chat_bubble_integration));
            // Literal backslash-n pairs in the text become <br> before HTML parsing, so stored
            // text a, backslash, n, b shows as two lines.
            String syncViewDeviceID = currentMessage.toString().replace("\\n", "<br>");
            ((TextView) view.findViewById(R.id.msg_txt)).setText(Html.fromHtml(syncViewDeviceID));
            setTimeText(view, currentMessage.dateTime);//shows time
            showSenderName(view, currentMessage);//Shows name of the sender


            SimpleDraweeView fresco_img = view.findViewById(R.id.profile_image);
            // Photo shape setting 2 rounds the icon into a circle when rounding params exist.
            if(Utility.getPhotoShape(context) == 2) {
                RoundingParams roundingParams = fresco_img.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    fresco_img.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            fresco_img.setVisibility(View.VISIBLE);

            BitmapDrawable placeHolder = new BitmapDrawable(context.getResources(), com.ms.engage.Cache.Cache.getSystemPlaceHolder(context));
            if(currentMessage.integrationMessage != null && currentMessage.integrationMessage.externalUrl != null && currentMessage.integrationMessage.externalUrl.length() != 0) {
                currentMessage.integrationMessage.externalUrl = currentMessage.integrationMessage.externalUrl.replaceAll(" ", "%20");
                fresco_img.getHierarchy().setPlaceholderImage(placeHolder);
                    fresco_img.setImageURI(Uri.parse(currentMessage.integrationMessage.externalUrl));
            }else {
                fresco_img.getHierarchy().setPlaceholderImage(placeHolder);
                fresco_img.setImageURI(Uri.EMPTY);
            }
            IntegrationMessage integrationMessage = currentMessage.integrationMessage;
            // Only integration messages with an integrationUrl show the arrow and react to taps.
            if(integrationMessage != null && integrationMessage.integrationUrl != null && integrationMessage.integrationUrl.length() != 0){
                view.findViewById(R.id.arrow_img).setVisibility(View.VISIBLE);
                view.findViewById(R.id.integration_bubble_inner_layout).setTag(currentMessage);
                view.findViewById(R.id.integration_bubble_inner_layout).setOnClickListener(new WebMessageClickListener(this, currentMessage));
                view.findViewById(R.id.msg_txt).setTag(currentMessage);
                view.findViewById(R.id.msg_txt).setOnClickListener(new WebMessageClickListener(this, currentMessage));
                view.findViewById(R.id.msg_txt).setOnLongClickListener(new ChatBubbleLongPressListener(this));
                view.findViewById(R.id.msg_txt).setOnTouchListener(new ChatBubbleTouchListener(this));
                view.findViewById(R.id.integration_bubble_inner_layout).setOnLongClickListener(new ChatBubbleLongPressListener(this));
                view.findViewById(R.id.integration_bubble_inner_layout).setOnTouchListener(new ChatBubbleTouchListener(this));
            }
            else{
                view.findViewById(R.id.arrow_img).setVisibility(View.GONE);
                view.setOnClickListener(null);

            }
        }else if (layout == R.id.chat_system_msg_info_main) {
            view.findViewById(R.id.chat_system_msg_info_main).setTag(currentMessage);
            ((Activity) context).registerForContextMenu(view.findViewById(R.id.chat_system_msg_info_main));
            // System text gets the same backslash-n to <br> conversion before HTML parsing.
            String messagetxt = currentMessage.toString().replace("\\n", "<br>");
            ((TextView) view.findViewById(R.id.system_msg_txt)).setText(Html.fromHtml(messagetxt));
            setTimeText(view, currentMessage.dateTime);

            view.findViewById( R.id.chat_system_msg_info_main ).setOnLongClickListener(new ChatBubbleLongPressListener(this));
            view.findViewById( R.id.chat_system_msg_info_main ).setOnTouchListener(new ChatBubbleTouchListener(this));
            view.findViewById( R.id.chat_system_msg_info_main ).setOnClickListener(new MessageRowSelectClickListener(this, currentMessage));

        }
        final EngageMMessage tagMessage = getItem(position);
        int finalLayout = currentInflatedLayout;


        // In selection mode the whole row and the right bubble carry the message and toggle it on
        // tap. Outside selection mode every row-level click, long-click and touch handler is
        // removed.
        if(selectionMode) {
            layoutView.setTag(tagMessage);
            layoutView.setOnClickListener(new MessageAdapterClickListener(this));
            if(finalLayout == R.id.right_chat_bubble){
                layoutView.findViewById( R.id.right_bubble_main_layout ).setOnClickListener(new RightBubbleSelectClickListener(this));
                layoutView.findViewById( R.id.right_bubble_main_layout ).setOnLongClickListener(new RightBubbleLongPressListener(this));
                layoutView.findViewById( R.id.right_bubble_main_layout ).setOnTouchListener(new RightBubbleTouchListener(this));
            }
        }
        else{
            layoutView.setOnClickListener(null);
            layoutView.setClickable(false);
            layoutView.findViewById( R.id.right_bubble_main_layout ).setOnClickListener(null);
            layoutView.findViewById( R.id.right_bubble_main_layout ).setOnTouchListener(null);
            layoutView.findViewById( R.id.right_bubble_main_layout ).setOnLongClickListener(null);
        }


        return layoutView;
    }



	/**
	 * One player shared by all adapter instances. preparePlayer replaces it, and releasePlayer,
	 * gotResponse and onPlayerError release it.
	 */
	private static SimpleExoPlayer exoPlayer = null;

	/**
	 * Returns how much of the current view is visible, in percent.
	 */
	public int getVisibilityPercents() {
		// Example: a 200 px view whose visible rect starts at top 50 gives (200 - 50) * 100 / 200
		// = 75. One clipped at the bottom with bottom 50 gives 25. Otherwise the result is 100.
		// currentView must be set and laid out with a non-zero height.
		visibleRect = new Rect();
		currentView.getLocalVisibleRect(visibleRect);
		final int height = currentView.getHeight();
		if (visibleRect.top > 0) {
			return (height - visibleRect.top) * 100 / height;
		} else if (visibleRect.bottom > 0 && visibleRect.bottom < height) {
			return visibleRect.bottom * 100 / height;
		}
		return 100;
	}

	/**
	 * Reply to the redirect request sent by onPlayerError. With a "200" entry, response_code is
	 * read. Status "304" only reads its info value. Otherwise an empty body resets the message's
	 * isPlaying and rebinds, and a non-empty body becomes the new stream URL. Always returns null.
	 */
	@Override
	public MResponse gotResponse(final HashMap map) {
		if (map.containsKey("200")) {
			String responseCode = new StringBuilder("").append(map.get("response_code")).toString();
			Log.d("Streaming got response", "Response from server--" + responseCode);
			String status = FileUtility.getStatus(responseCode);
			Log.d("StreamingViewOld", "info " + responseCode);
			if (status.equals("304")) {
				FileUtility.getJSONValue(responseCode, "info");
			} else {
				final String body = new StringBuilder("").append(map.get("200")).toString();
				if (body == null || body.length() == 0) {
					if (currentMessage2 != null) {
						currentMessage2.isPlaying = 0;
					}
					notifyDataSetChanged();
				} else {
					// The old player is released here, and the rebuild is posted to the PlayerView
					// so it runs on the UI thread, with forceReload because the message is
					// unchanged.
					if (exoPlayer != null) {
						exoPlayer.release();
						exoPlayer = null;
					}

					PlayerView playerView = ((PlayerView) currentView.findViewById(R.id.player_view));
					playerView.post(new Runnable() {
						@Override
						public void run() {
							if (currentView != null) {
								PlayerView playerView1 = ((PlayerView) currentView.findViewById(R.id.player_view));
								preparePlayer(playerView1, body, currentMessage2,true, currentView, true);
							}
						}
					});
				}

			}
		}
		return null;
	}

	/**
	 * Removes the tagged message's download from the TransactionQManager queue. Views without an
	 * EngageMMessage tag are ignored.
	 */
	protected void handleDownloadCancelFlow(final View view) {
		if(view.getTag() != null && view.getTag() instanceof EngageMMessage) {
			final EngageMMessage engageMessage = (EngageMMessage) view.getTag();
			TransactionQManager.getInstance().removeDownloadMessage(engageMessage);
		}
	}

	/**
	 * Decides what a tap on an attachment does. With Utility.isBoxStorageEnabled, the file opens
	 * in MAWebView through a viewer address built from Engage.domain, Engage.url and the file id.
	 * Streamable files start inline video; downloaded images open locally. Audio toggles playback
	 * or queues a download, and anything else queues a download.
	 */
	protected void handleDownloadFlow(final View view) {
		if ((view instanceof ImageView || view instanceof LinearLayout) && view.getTag() != null
				&& view.getTag() instanceof EngageMMessage) {
				// Transcript mode is switched off and the first visible position is saved on the
				// screen, so the list keeps its place as rows rebind.
				this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				if (this.listView != null) {
					((MAComposeScreen) this.activity).index = this.listView.getFirstVisiblePosition();
				}
				final EngageMMessage engageMessage = (EngageMMessage) view.getTag();
				if (Utility.isBoxStorageEnabled(context)) {
					if ((engageMessage.mfile) != null) {
						Intent intent = new Intent(context, MAWebView.class);
						String url = new StringBuilder("https://")
								.append(Engage.domain).append(".")
								.append(Engage.url).append("/mobile/files/box_viewer?file_id=")
								.append(engageMessage.mfile.id).toString();
						intent.putExtra("url", url);
						intent.putExtra("title", engageMessage.mfile.name);
						if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
							BaseActivity.baseIntsance.get().isActivityPerformed = true;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						MAToast.makeText(context, context.getResources()
								.getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
					}
				} else if (Utility.canStream(engageMessage.mfile)) {
					// With a preview URL, every audio flag resets and the fallback chain starts at
					// step 2 with isPlaying 1, so the next bind starts the player. Without one,
					// isVideoConversionShow makes later binds show the conversion notice until the
					// URL arrives.
					if (engageMessage.mfile.docPreviewUrl != null && engageMessage.mfile.docPreviewUrl.length() != 0) {
						resetAllAudioFlag();
						selectedPosition = 2;
						Log.e("play start", "set");
						engageMessage.isPlaying = 1;
					} else {
						engageMessage.isVideoConversionShow = true;
					}
					notifyDataSetChanged();
				} else {
					final MFile file;
					// Uses the shared MFile for the id, registering this one when missing, so
					// status changes are seen by every bind.
					MFile mfile = (MFile) DocsCache.masterDocsList.get(engageMessage.mfile.id);
					if (mfile == null) {
						mfile = engageMessage.mfile;
						DocsCache.masterDocsList.put(mfile.id, mfile);
					}
					file = mfile;
					if (file.contentType.startsWith("image")) {
						// An image opens directly only when it has a local view path and is marked
						// as downloaded; otherwise it falls through to the download below.
						if (!(file.localStorageViewPath == null || file.localStorageViewPath.length() <= 0)) {
							if (file.isDownloaded) {
								if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
									BaseActivity.baseIntsance.get().isActivityPerformed = true;
								FileUtility.openAttachmentWithFileFormat(file.localStorageViewPath, FileUtility.getExtentionOfFile(file.name), context, 0, null, file.contentType);
								return;
							}
						}
					}
					if (file.contentType != null && file.contentType.contains("audio")) {
						listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
						// Audio without a local copy is downloaded first; playback begins on a
						// later tap.
						if (file.localStorageDownloadedPath == null || file.localStorageDownloadedPath.isEmpty()) {
							if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
								BaseActivity.baseIntsance.get().isActivityPerformed = true;
							final DownloadTransaction downloadTransaction = getDownloadFileTransaction(engageMessage,null,false);
							TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, this.chat);
						} else if (engageMessage.isPlaying == 1) {
							int time = 0;
							if (mediaPlayer != null) {
								time = mediaPlayer.getCurrentPosition();
							}
							resetAllAudioFlag();
							engageMessage.isPlaying = 2;
							engageMessage.playtime = time;
							stopAudioPlay(true);
						} else if (engageMessage.isPlaying == 2) {
							engageMessage.isPlaying = 1;
						} else {
							resetAllAudioFlag();
							engageMessage.isPlaying = 1;
						}
						notifyDataSetChanged();
					} else {
						if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
							BaseActivity.baseIntsance.get().isActivityPerformed = true;
						final DownloadTransaction downloadTransaction = getDownloadFileTransaction(engageMessage,null,false);
						TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, this.chat);
					}
				}
		}
	}

	protected void openGifImage(final Context context, final EngageMMessage engageMessage) {
		// The GIF URL is the message's toString, the same value bindChatBubble loads into the
		// preview.
		final Intent intent = ((MAComposeScreen) this.activity).getGifViewerIntent(this.context);
		intent.putExtra("name", "");
		intent.putExtra("image_url", engageMessage.toString());
		intent.putExtra("fromChat", true);
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
			BaseActivity.baseIntsance.get().isActivityPerformed = true;
		this.context.startActivity(intent);
	}

	protected void handleUploadCancelFlow(final View view) {
		if(view.getTag() != null && view.getTag() instanceof EngageMMessage) {
			// Removes the tagged message from the upload queue; views without an EngageMMessage
			// tag are ignored.
			final EngageMMessage engageMessage = (EngageMMessage) view.getTag();
			TransactionQManager.getInstance().removeMessage(engageMessage);
		}
	}

	/**
	 * Attaches a Visualizer to the player's audio session with the smallest capture size. Every
	 * 100 ms a timer reads an FFT, computes sqrt(b0² + b3²) from its first and fourth bytes,
	 * scales it by 150 and posts it to audioProgressHandler. Example: bytes 3 and 4 give 5, posted
	 * as 750. The timer is kept in playbackTimer so stopAudioPlay can cancel it.
	 */
	public void link(MediaPlayer mediaPlayer1) {
		Visualizer visualizer = new Visualizer(mediaPlayer1.getAudioSessionId());
		visualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
		// The capture size can only be changed while the Visualizer is disabled, so it is disabled
		// before the change and enabled after.
		visualizer.setEnabled(false);
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
		visualizer.setEnabled(true);
		playbackTimer = new Timer();
		playbackTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				byte[] bytes = new byte[Visualizer.getMaxCaptureRate()];
				visualizer.getFft(bytes);
				float dataitem = (float) Math.sqrt(Math.pow(bytes[0], 2) + Math.pow(bytes[3], 2));
				dataitem = 150 * dataitem;
				Message msg = new Message();
				msg.obj = dataitem;
				audioProgressHandler.sendMessage(msg);
			}
		}, 0, 100);
	}

	/**
	 * When Download id started this method is called.
	 */
	@Override
	public void onDownloadStarted(final Object taskObject, final Object viewId) {
		// The transaction's extraInfo is the array built by getDownloadFileTransaction. Index 0 is
		// the message, which gets status 1 plus the view id and task that bindAttachmentView needs
		// to draw download progress. Transcript mode is disabled so the list does not jump, and a
		// refresh is posted.
		Log.d(TAG, "onDownloadStarted() BEGIN");

		ThreadTask threadTask = (ThreadTask) taskObject;

		Object[] extraInfo1 = (Object[]) threadTask.threadModel.getTransaction().extraInfo;

		final EngageMMessage engageMessage = (EngageMMessage) extraInfo1[0];
		engageMessage.mfile.fileDownloadStatus = 1;
		engageMessage.viewId = (int) viewId;
		engageMessage.task = threadTask;
		this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		sendHandlerMessage();
		Log.d(TAG, "onDownloadStarted() END");
	}

	/**
	 * When filedownload is handled this method is triggered
	 */
	@Override
	public void onFileHandled(Object extraInfo, final String httpStatusCode) {

		// Maps the transaction's status string onto fileDownloadStatus: 2 success; 1, 3 or 1003
		// failure, stored as 3; 4 cancel; 5 opened. Example: "1003" stores 3 and posts the
		// malformed-URL text, and "3" stores 3 and posts the SSL text. A non-numeric string
		// changes nothing, but a refresh is still posted.
		Log.d(TAG, "onFileHandled()  BEGIN");
		Object[] extraInfo1 = (Object[]) extraInfo;
		final EngageMMessage engageMessage = (EngageMMessage) extraInfo1[0];
		Log.d(TAG, "onFileHandled() engageMessage: " + engageMessage);
		if (httpStatusCode != null) {
			try {
				int status = Integer.parseInt(httpStatusCode);
				if (status == 2) { // success
					Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
					engageMessage.mfile.fileDownloadStatus = 2;
					// On success the downloaded preview goes straight into the view from
					// extraInfo[1] while that view is still alive, without waiting for a rebind.
					if (extraInfo1[1] != null) {
						SoftReference<CustomImageView> imageViewReference = (SoftReference<CustomImageView>) extraInfo1[1];
						if (imageViewReference != null && imageViewReference.get() != null) {
							CustomImageView imageView = imageViewReference.get();
							if (engageMessage.mfile != null) {
								imageView.setImageDrawable(engageMessage.mfile.previewImage);
							}
							imageView.setTag(engageMessage);
						}
					}

					if (engageMessage.conv != null) {
						if (engageMessage.conv.isGroup) {
							AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_success","attachment_download_success");
						} else {
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_success","attachment_download_success");
						}
					}

				}
				if (status == 3 || status == 1 || status == 1003) { // failure
					Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
					engageMessage.mfile.fileDownloadStatus = 3;

					if (engageMessage.conv != null) {
						if (engageMessage.conv.isGroup) {
							AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_failure","attachment_download_failure");
						} else {
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_failure","attachment_download_failure");
						}
					}

					if (httpStatusCode.equals("1003")) {
						Message msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
						handler.sendMessage(msg);
					}
					else if(httpStatusCode.equalsIgnoreCase("3")) {
						Message msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
						handler.sendMessage(msg);
					}
				}
				if (status == 4) { // cancel
					Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
					engageMessage.mfile.fileDownloadStatus = 4;

				}
				if (status == 5) { // file opened
					Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
					engageMessage.mfile.fileDownloadStatus = 5;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		sendHandlerMessage();

	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {

		// On failure fall back from the preview stream to videoUrl, then to the mobile URL
		if (selectedPosition == 2) {
			// Step 2 to 3: retry with videoUrl on the same row, forcing a reload. Without a
			// videoUrl or a row, isPlaying resets and the row goes back to its thumbnail.
			selectedPosition = 3;
			if (exoPlayer != null) {
				exoPlayer.release();
				exoPlayer = null;
			}
			if (currentMessage2 != null && currentMessage2.mfile != null && currentMessage2.mfile.videoUrl != null
					&& currentView != null) {
				PlayerView playerView = ((PlayerView) currentView.findViewById(R.id.player_view));
				preparePlayer(playerView, currentMessage2.mfile.videoUrl, currentMessage2, true,currentView, true);
			} else {
				if (currentMessage2 != null) {
					currentMessage2.isPlaying = 0;
				}
				notifyDataSetChanged();
			}
			Log.e(TAG, "onPlayerError: M3U8 fail to play ");
		} else if (selectedPosition == 3) {
			// At selectedPosition 3, the server is asked to redirect videoMobileURL. A reply comes back
			// through gotResponse, which prepares the player with the returned body.
			selectedPosition = 4;

			if (currentMessage2 != null) {
				// Step 3 to 4: a redirect request is sent only when videoMobileURL is set.
				// Otherwise nothing more is tried until the next error.
				String msmobileURl = currentMessage2.mfile.videoMobileURL;
				if (msmobileURl != null && !msmobileURl.isEmpty()) {
					CommunicationManager comm = new CommunicationManager();
					comm.sendRequestForRedirection(currentMessage2.mfile.name,currentMessage2.mfile.contentType,msmobileURl,this);
				}
			} else {

				notifyDataSetChanged();
			}
		} else {
			// Past selectedPosition 3 there is nothing left to try, so the player is released and the user is
			// told.
			MAToast.makeText(context, "Sorry, this video cannot be played", Toast.LENGTH_LONG);
			releasePlayer();
			notifyDataSetChanged();
			Log.e(TAG, "onPlayerError: fail in all case ");
		}


	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// Reaching the end releases the player, which resets isPlaying to 0, and rebinds so the
		// row shows its thumbnail. Reaching ready hides the row's spinner.
		if (playbackState == Player.STATE_ENDED) {
			Log.d("player status change", "" + playbackState);
			releasePlayer();
			notifyDataSetChanged();
		} else if (currentView != null && playbackState == Player.STATE_READY) {
			currentView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
		}
	}

	/**
	 * When file upload is handled then this method is called
	 */
	@Override
	public void onUploadFileHandled(Object extraInfo, Object extraInfo2) {

		// extraInfo is the message and extraInfo2 the status string, which must be non-null. "2"
		// is success, "0" failure (status 3) and "3" cancel (status 4). Any other string keeps the
		// upload status. Every non-success sets ackStatus 1, which makes a right bubble show its
		// retry layout.
		EngageMMessage engageMessage = (EngageMMessage) extraInfo;
		Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
		String httpStatusCode = (String) extraInfo2;

		if (engageMessage != null) {
			if (httpStatusCode.equals("2")) { // success
				Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
				// A success reported after a failure has already been recorded keeps the failed
				// state.
				if (engageMessage.mfile.fileUploadStatus == 3) {
					engageMessage.ackStatus = 1;
					engageMessage.mfile.fileUploadStatus = 3;
				} else {
					// On success the message takes the current time and goes on to send the chat
					// message that refers to the uploaded file.
					engageMessage.mfile.fileUploadStatus = 2;
					engageMessage.dateTime = System.currentTimeMillis();
					((MAComposeScreen) this.activity).sendFBEventForUploadFileSuccess();

					int messageAckType = engageMessage.messageAckType;
					String ackType = "";
					boolean haveIAcked = false;

					// The ack type becomes a letter in the chat request: 1 gives T, 3 gives D, 5
					// gives R. Any other type sends an empty letter and "false".
					if (messageAckType == 1) {
						ackType = "T";
						haveIAcked = true;
					} else if (messageAckType == 3) {
						ackType = "D";
						haveIAcked = true;
					} else if (messageAckType == 5) {
						ackType = "R";
						haveIAcked = true;
					}

					if(messageAckType != 0)
						engageMessage.haveIAcked = true;


					// The chat message is sent only when the message has body data; the request
					// fields follow the order in the comment below.
					if (engageMessage.data != null && engageMessage.data.length > 0) {

						String[] requestData1 = { //sessionId, conversationId, felixId, messageType, messageId, myFullName, body, haveIAcked, ackType, fileId
								Engage.sessionId,
								engageMessage.conv.id,
								Engage.felixId,
								engageMessage.conv != null && engageMessage.conv.isGroup == false ? "chat"
										: "groupchat",
								engageMessage.id,
								Engage.myFullName,
								new String(engageMessage.data),
								haveIAcked ? "true" : "false",
								ackType,
								engageMessage.mfile.id
						};

						Utility.sendChatMessage(requestData1, engageMessage,this.cacheListener);
					}


					// Type 16 messages are written to the database here when the app is in the
					// background.
					if (Utility.isAppInBG(this.context) && engageMessage.type == 16) {
						Utility.addMessageToDB(engageMessage, chat.id,
								this.context);
					}

					if (engageMessage.conv != null) {
						if (engageMessage.conv.isGroup) {
							AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_success","attachment_upload_success");
						} else {
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_success","attachment_upload_success");
						}
					}
					notifyDataSetChanged();
				}

			} else {
				if (httpStatusCode.equals("0")) { // failure
					Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
					engageMessage.mfile.fileUploadStatus = 3;
				}
				else if (httpStatusCode.equals("3")) {
					Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
					engageMessage.mfile.fileUploadStatus = 4;
				}
				if (engageMessage.conv != null) {
					if (engageMessage.conv.isGroup) {
						AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_failure","attachment_upload_failure");
					} else {
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_failure","attachment_upload_failure");
					}
				}
				// Failure and cancel both mark the message for retry, then post a refresh through
				// the handler.
				engageMessage.ackStatus = 1;
				sendHandlerMessage();
			}
		}
	}

	@Override
	public void onFileOpened(){

	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		// no-op
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		// no-op
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		// no-op
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
		// no-op
	}

	/**
	 * Opens the integration URL in MAWebView, titled with the external user name and without
	 * refresh. m.integrationMessage must be non-null.
	 */
	public void redirectToWeb(EngageMMessage m) {
		Intent i = new Intent(context, MAWebView.class);
		i.putExtra("url", m.integrationMessage.integrationUrl);
		i.putExtra("title", m.integrationMessage.externalUserName);
		i.putExtra("isRefresh", false);
		context.startActivity(i);
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
			BaseActivity.baseIntsance.get().isActivityPerformed=true;
	}
	/**
	 * Releases the shared player and resets the prepared message's isPlaying to 0. currentMessage2
	 * is cleared, so the next preparePlayer call for that message builds a new player.
	 */
	public void releasePlayer() {
		if (exoPlayer != null) {
			exoPlayer.release();
			exoPlayer = null;
			trackSelector = null;
			eventLogger = null;
		}
		if (currentMessage2 != null){
			Log.e("engage message", currentMessage2.toString());
			currentMessage2.isPlaying = 0;
			currentMessage2 = null;
		}
	}
	/**
	 * Initialised by both constructors before any bind uses it.
	 */
	private SoftReference notifierRef = null;

	/**
	 * Same setup as the longer constructor, without dimension values, typing handler or an initial
	 * MediaPlayer; the same activity type requirements apply.
	 */
	public MessageListAdapter(ListView listview, Context cntx, MConversation chat, int[] layouts, View.OnClickListener clickListener, Activity activity, Handler handler) {


		this.chat = chat;
        this.messageList.addAll(chat.convers);

		this.context = cntx;
		this.layouts = layouts;
		this.listView = listview;

		this.clickListener = clickListener;
		this.activity = activity;
		this.handler = handler;

		this.fileDownloadListener = this;
		this.fileUploadListener = this;
		this.cacheListener = (ICacheModifiedListener) activity;

		inflater = LayoutInflater.from(cntx);
		if(this.activity != null)
			((MAComposeScreen)this.activity).videoAttchmentsList.clear();

		notifierRef = new SoftReference(this);
		ackRequestedMap = new HashMap();
		selectedMessages = new ArrayList();
		updateSettings();
	}

	public void clean() {

	}

	/**
	 * Clears isPlaying and playtime on every message in messageList, then releases the video
	 * player. Callers set the flag of the message they start afterwards.
	 */
	protected void resetAllAudioFlag() {
		Log.d("Reset audio flag", "true");

		for(MMessage mMessage : (Vector<MMessage>) messageList){
			EngageMMessage engageMMessage = (EngageMMessage) mMessage;
			engageMMessage.isPlaying = 0;
			engageMMessage.playtime = 0;
		}

		releasePlayer();
	}

	/**
	 * Sets the footer, separator and caption line limit of a bubble's inner layout. Received
	 * acknowledged messages keep the footer with two caption lines for type 3, and hide it for
	 * types 1 and 2. Other type 3 messages show the all-recipients text. The rest hide it and
	 * allow three lines. The separator shows only with caption text on a message that is not type
	 * 16.
	 */
	public void setAckBottomMessage(View rowView,EngageMMessage msg,View view,int position){
		String msgTxt=Utility.decodeTags(msg.toString());
		TextView txtBottom=(TextView)view.findViewById(R.id.txt_bottom);
		TextView msgTextTxt=(TextView)view.findViewById(R.id.msg_txt);
		View separator=view.findViewById(R.id.separator);
		if(msg.haveIAcked && msg.messageAckType != 0 && !(msg.sender.equals(Engage.felixId))) {
			msgTextTxt.setMaxLines(2);
			if(msg.messageAckType == 3){
				txtBottom.setVisibility(View.VISIBLE);
				txtBottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
				adjustMessageWidth(rowView,msg,view);
				if(msgTxt != null && msgTxt.length() != 0 && msg.type != 16)
					separator.setVisibility(View.VISIBLE);
				else
					separator.setVisibility(View.GONE);
			}else if(msg.messageAckType == 1){
				rowView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LayoutParams.MATCH_PARENT;
				txtBottom.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}else if(msg.messageAckType == 2){
				rowView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LayoutParams.MATCH_PARENT;
				txtBottom.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}
		}else if((msg.messageAckType == 3)){
			txtBottom.setVisibility(View.VISIBLE);
			txtBottom.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
			adjustMessageWidth(rowView,msg,view);
			msgTextTxt.setMaxLines(2);
			if(msgTxt != null && msgTxt.length() != 0 && msg.type != 16)
				separator.setVisibility(View.VISIBLE);
			else
				separator.setVisibility(View.GONE);
		}else{
			txtBottom.setVisibility(View.GONE);
			msgTextTxt.setMaxLines(3);
			separator.setVisibility(View.GONE);
		}
	}
	/**
	 * Switches to another conversation: stops audio and video, replaces the copied list with
	 * chat.convers and rebinds.
	 */
	public void setData(MConversation chat) {
		resetAllAudioFlag();
		releasePlayer();
		this.chat  = null;
		this.chat  = chat;
		if (this.messageList == null) {
			this.messageList = new Vector();
		}
		messageList.clear();
		messageList.addAll(chat.convers);
		notifyDataSetChanged();
	}


	public void setIsDeleted(boolean select) {
		// Only the flag changes here; the caller must rebind the list for checkboxes and listeners
		// to follow.
		selectionMode = select;
	}

	/**
	 * Shows a dialog for entering initials for a message that has not been acknowledged, with
	 * sender name and avatar set up as in a bubble. Nothing happens once the message is
	 * acknowledged. InitialsTextWatcher receives the field, view, message and dialog.
	 */
	protected void showEnterInitailsDialog(final View view, final EngageMMessage m){
		if(!m.haveIAcked) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.enter_initials_view_dialog_layout);
			dialog.setCanceledOnTouchOutside(true);

			final EditText etInitialsView = (EditText)dialog.findViewById(R.id.add_initials_view);
			etInitialsView.setHint(R.string.str_enter_initials);
			// Filters run in order: non-letters are dropped, the rest upper-cased, and the result
			// cut to 2 characters. Example: typing "a1b" yields "AB".
			etInitialsView.setFilters(new InputFilter[] {
					new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							boolean keepOriginal = true;
							StringBuilder sb = new StringBuilder(end - start);
							for (int i = start; i < end; i++) {
								char c = source.charAt(i);
								if (isCharAllowed(c))
									sb.append(c);
								else
									keepOriginal = false;}
							// Returning null keeps the typed text as it is. A Spanned source keeps
							// its spans on the shortened text.
							if (keepOriginal)
								return null;
							else {
								if (source instanceof Spanned) {
									SpannableString sp = new SpannableString(sb);
									TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
									return sp;
								} else {
									return sb;
								}
							}
						}

						private boolean isCharAllowed(char c) {
							return Character.isLetter(c);
						}
					}, new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)
			});
			final TextView txtSenderName = (TextView)dialog.findViewById(R.id.sender_name_txt);
			EngageUser senderUser = null;
			if(MAConversationCache.getInstance().colorTable.containsKey(m.sender))
				txtSenderName.setTextColor(MAConversationCache.getInstance().colorTable.get(m.sender));
			else
				txtSenderName.setTextColor(context.getResources().getColor(R.color.blue_about));
			if(m.sender != null && m.sender.equals(Engage.felixId)){
				txtSenderName.setText(context.getString(R.string.you_txt));
				txtSenderName.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
			}else if(m.fromUserName.length() > 0){
				int spaceIndex = m.fromUserName.indexOf(" ");
				txtSenderName.setText((spaceIndex != -1) ? m.fromUserName.substring(0, spaceIndex) : m.fromUserName);
			}else
				txtSenderName.setText(context.getResources().getString(android.R.string.unknownName));

			if(m.sender != null){
				if(m.sender.equals(Engage.felixId)){
					senderUser = Engage.myUser;
				}
				else{
					senderUser = MAColleaguesCache.getInstance().getColleague(m.sender);
				}
			}
			final SimpleDraweeView profileImage = (SimpleDraweeView) dialog.findViewById(R.id.profile_image);
			profileImage.setVisibility(View.VISIBLE);
			if(senderUser != null) {
				profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context,senderUser));
				if(senderUser.hasDefaultPhoto) {
					profileImage.setImageURI(Uri.EMPTY);
				}else if (senderUser.imageUrl != null){
					profileImage.setImageURI(senderUser.imageUrl.replaceAll(" ", "%20"));
				}else{
					profileImage.setImageURI(Uri.EMPTY);
				}
			} else {
				// An unknown sender is added to the colleague cache, taking the image URL from the
				// message, with spaces encoded as %20.
				EngageUser tempUser  = new EngageUser(m.sender, m.fromUserName);
				MAColleaguesCache.getInstance().addColleaguetoMaster(tempUser);
				profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context,tempUser));
				if(m.senderImageUrl!=null) {
					tempUser.imageUrl = m.senderImageUrl;
					if (Utility.isDefaultPhoto(m.senderImageUrl))
						profileImage.setImageURI(Uri.EMPTY);
					else
						profileImage.setImageURI(Uri.parse(m.senderImageUrl = m.senderImageUrl.replaceAll(" ", "%20")));
				}else{
					profileImage.setImageURI(Uri.EMPTY);
				}
			}
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
			etInitialsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Keeps the soft keyboard open while the initials field has focus.
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);;
					}
				}
			});
			etInitialsView.addTextChangedListener(new InitialsTextWatcher(etInitialsView, view, m, dialog));
		}
	}

	@Override
	public EngageMMessage getItem(int position) {
		// The cast assumes every element of messageList is an EngageMMessage.
		return (EngageMMessage) this.messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes; animateChildTops keys rows by
		// this value.
		return position;
	}

	/**
	 * Restores the audio row's static look and frees audio resources. It hides the wave, shows the
	 * play icon and the side-tinted wave, stops and releases the MediaPlayer, and cancels the
	 * amplitude timer. notReleaseMsg true keeps currentMessage.isPlaying, which the pause path in
	 * handleDownloadFlow relies on after setting 2.
	 */
	public void stopAudioPlay(boolean notReleaseMsg){
		if(waveFormView != null) {
			waveFormView.setVisibility(View.INVISIBLE);
			waveFormView = null;
		}
		if(audioPlayButton != null)
			if(bubbleType == R.id.right_chat_bubble)
				audioPlayButton.setImageResource(R.drawable.play_white);
			else
				audioPlayButton.setImageResource(R.drawable.play_grey);
		if(attachmentImageView != null) {
			if (bubbleType == R.id.right_chat_bubble){
				attachmentImageView.setImageResource(R.drawable.small_wave);
				attachmentImageView.clearColorFilter();
			}else{
				attachmentImageView.setImageResource(R.drawable.small_wave);
				attachmentImageView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
			}
			attachmentImageView.setVisibility(View.VISIBLE);
			attachmentImageView = null;
		}
		if(mediaPlayer != null){
			// The player is stopped and reset only while it is playing; it is released in every
			// case.
			if( mediaPlayer.isPlaying() ) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(playbackTimer != null) {
			playbackTimer.purge();
			playbackTimer.cancel();
		}
		if(!notReleaseMsg)
			if(currentMessage != null)
				currentMessage.isPlaying = 0;
			
	}
	
	public void updateSettings(){
		// chat must be non-null, since its isGroup picks which setting is used.
		if(chat.isGroup)
			chatMode = Engage.teamChatSettings;
		else
			chatMode = Engage.privateChatSettings;
		
	}
	
	public boolean isDownloadMapEmpty(){
		// Always returns true.
		boolean isEmpty = true;
		return isEmpty;
	}

	@Override
	public void ImageAvailableFor(final ModelDataHolder holder, String localUrl) {

		// Receives video thumbnails requested with type -100 in bindAttachmentView. The local file
		// is decoded and scaled to at most ATTACHMENT_IMAGE_MAX_WIDTH on each side, stored as the
		// shared MFile's previewImage, and the list rebinds so the thumbnail replaces the blank
		// placeholder. The decoded source is recycled after scaling.
		if(holder != null && holder.type == -100){
			MFile file = (MFile) DocsCache.masterDocsList.get(holder.id);
			if(file != null && localUrl != null){
				int size = ATTACHMENT_IMAGE_MAX_WIDTH;
				Bitmap bm = FileUtility.decodeFile(localUrl, size, size);
				if(bm != null){
					Bitmap tempBm =	FileUtility.createScaledBitmap(bm, size, size);
					file.previewImage = new BitmapDrawable(context.getResources(), tempBm);
					bm.recycle();
					notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Countdown for a timed message, bound to one TextView. It puts itself into the view's tag on
	 * creation, so handleCountDown can find and cancel it when the row is recycled. Its callbacks
	 * act only while the tag still holds its timerId.
	 */
	private class MessageCountDownTimer extends CountDownTimer {
		TextView textView;
		int timerId;
		int position = 0;
		EngageMMessage message;
		View view;
		public MessageCountDownTimer(long startTime, long interval, TextView tv, EngageMMessage message,View view,int position) {
			super(startTime, interval);
			this.textView = tv;
			timerId = ++timerCounter;
			tv.setTag(this);
			this.message = message;
			this.view = view;
			this.position = position;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(textView.getTag()!=null &&((MessageCountDownTimer)textView.getTag()).timerId==timerId) {
				// Example: 125000 ms left gives 2 minutes 5 seconds, shown as 02:05. The remaining
				// time is also saved in countDownTime so a later bind can resume from it.
				long mins = millisUntilFinished/1000/60;
				long sec = (millisUntilFinished/1000)%60;
				textView.setText(String.format("%02d:%02d",mins,sec));
				message.countDownTime = millisUntilFinished;
			}
		}

		@Override
		public void onFinish() {

			// When time runs out, the message leaves the selection, is marked deleted, is removed
			// from the conversation and the cache's stored copy, and its downloaded file and
			// database record are deleted.
			if(textView.getTag()!=null && ((MessageCountDownTimer)textView.getTag()).timerId==timerId) {
				if (selectedMessages.contains(message)) {
					selectedMessages.remove(message);
					postRefresh(MessageListAdapter.this);
				}
				textView.setTag(null);
				message.countDownTime = 0;
				message.isDeleted = true;
				chat.convers.remove(message.id);
				MAConversationCache.getInstance().cleanMessageFromDB(((MModel) chat).id, message.id);

				int pos_first = listView.getFirstVisiblePosition();
				int pos_last = listView.getLastVisiblePosition();

				// A visible row fades out over 500 ms. The rebind and the row animation are
				// delayed by the same duration so they follow the fade.
				if (view != null && pos_first <= position && pos_last >= position) {
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
					anim.setDuration(500);

					// refresh the list and animate the remaining rows once the fade-out has finished
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run(){
							notifyDataSetChanged();
							try{
								animateChildTops(MessageListAdapter.this, listView, view);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}, anim.getDuration());

					view.startAnimation(anim);

				} else {
					// Off screen: rebind and scroll to the message's former index in the
					// conversation, or to 0 when it is no longer found.
					notifyDataSetChanged();

					int index = 0;
					int deletedMessageIndex = chat.indexOf(message);
					if (deletedMessageIndex > -1)
						index = deletedMessageIndex;
					if (index > messageList.size())
						index = messageList.size() - 1;
					listView.setSelection(index);
				}
				try {
					File f = FileUtility.getFile(context, sdcard_docs_downloaded_path, message.mfile.name);
					if (f.exists()) {
						f.delete();
					}
				} catch (Exception ex) {

				}
				SQLiteDatabase db = null;
				try {
					DBManager dbManager = new DBManager(context);
					db = dbManager.getWritableDatabase();
					MAMessagesTable.deleteRecord(db, ((MModel) message.conv).id, message.id);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (db != null)
						db.close();
				}
			}
		}
	}
}
