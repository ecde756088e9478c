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

/**
 * Adapter to show the chat messages in list
 */
public class MessageListAdapter extends BaseAdapter implements
		IFileDownloadListener,IFileUploadListener,ImageAvailableNotifier,Player.EventListener,IHttpListener {
	protected static final String TAG = MessageListAdapter.class.getSimpleName();
	private static SimpleExoPlayer exoPlayer;
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	/**
	 * Starts with capacity 1 and grows by 100 slots at a time.
	 */
	protected Vector messageList = new Vector(1, 100);
	protected MConversation chat;
	protected Context context;
	protected int[] layouts;
	ListView listView;
	protected View.OnClickListener clickListener;
	protected Activity activity;
	protected Handler handler;
	protected IFileDownloadListener fileDownloadListener;
	protected IFileUploadListener fileUploadListener;
	protected ICacheModifiedListener cacheListener;
	protected LayoutInflater inflater;
	private SoftReference notifierRef;
	private SoftReference cachedViewRef;
	private LayoutTransition layoutTransition;
	protected View attachMentViewLayout=null;
	protected int currentInflatedLayout=0;
	private String  emptyText = "";
	private View contentView;
	boolean selectionMode = false;
	boolean isActive;
	public View currentView;
	public int currentVideoPlayingPostion =0;
	public static int timerCounter = 0;


	public HashMap ackRequestedMap;
	protected String sdcard_docs_temp_path;
	protected String sdcard_docs_downloaded_path;
	protected int[] users;
	protected int[] userBubbleMapping;
	protected int ATTACHMENT_IMAGE_MAX_WIDTH;
	protected int ATTACHMENT_IMAGE_MIN_WIDTH;
	protected float PROGRESS_MAX_WIDTH;
	protected float PROGRESS_MIN_WIDTH;
	protected TypingIndicatorHandler typingHandler;
	Drawable placeholderDrawable=null;
    ArrayList selectedMessages;
    EngageMMessage currentMessage;
    EngageMMessage trackedMessage;
    ImageView audioPlayButton;
    TextView textView;
    CustomImageView customImageView;
    Timer playbackTimer;
    int itemPosition;
    int itemOffset;
    Rect bounds;
	MediaPlayer mediaPlayer;
	private EventLogger eventLogger;
	private DefaultTrackSelector trackSelector;
	private DataSource.Factory dataSourceFactory;
	private WaveFormView waveFormView;
	private int audioPlayingPosition;
	/**
	 * Created without an explicit Looper, so the adapter must be built on a thread that has one
	 * (normally the UI thread). Audio progress updates are then handled on that thread.
	 */
	Handler audioProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must hold a Float; any other value or null makes the cast or unboxing throw.
			float amplitute = (float) msg.obj;
			if (waveFormView != null) {
				waveFormView.updateAmplitude(amplitute, true);
			}

			if (listView != null) {
				int lastVisiblePosition = listView.getLastVisiblePosition();
				// Once the playing row scrolls outside the visible range, playback stops. The rows
				// are then rebound so they stop showing the playing state.
				if (lastVisiblePosition < audioPlayingPosition || listView.getFirstVisiblePosition() > audioPlayingPosition) {
					stopAudioPlay(false);
					notifyDataSetChanged();
				}
			}
			super.handleMessage(msg);
		}
	};




	public MessageListAdapter(ListView lv, Context cntxt, MConversation conv , int[] layouts,
			View.OnClickListener clickListener, Activity activity,Handler handler, TypingIndicatorHandler typingHandler)
	{
		this.chat = conv;
		// The conversation's messages are copied into this Vector. Later changes to conv.convers
		// are not seen until they are copied in again.
		messageList.addAll(conv.convers);
		this.context = cntxt;
		this.layouts = layouts;
		listView = lv;
		this.clickListener=clickListener;
		this.activity=activity;
		this.handler=handler;
		this.fileDownloadListener = (IFileDownloadListener)this;
		this.fileUploadListener = (IFileUploadListener)this;
		// The activity must implement ICacheModifiedListener, or this cast throws.
		this.cacheListener = (ICacheModifiedListener)activity;
		this.inflater = LayoutInflater.from(context);
		
		sdcard_docs_temp_path=context.getString(R.string.sdcard_docs_temp_path);
		sdcard_docs_downloaded_path=context.getString(R.string.sdcard_docs_downloaded_path);
		
		// getDimension returns pixels as a float, so the fraction is dropped here.
		ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
		ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);
		PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
		PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);
		this.typingHandler = typingHandler;
		// A non-null activity must be an MAComposeScreen. Its video attachment list is cleared for
		// each new adapter.
		if(this.activity!=null) {
           ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        }


		this.notifierRef = new SoftReference(this);
		ackRequestedMap = new HashMap();
		selectedMessages=new ArrayList();

        updateSettings();
		mediaPlayer = new MediaPlayer();
	}

	private void handleCountDown(TextView mTextField,EngageMMessage msg, View currentView, int currentPosition) {
		Log.d("", "Countdown: mTextField.getTag() " + mTextField.getTag());
		// A null tag means this view has no countdown attached, so one is started for the full
		// countDownTime, ticking every 1000 ms.
		if (mTextField.getTag() == null) 
		{
			Log.d("", "Countdown: msg.countDownTime " + msg.countDownTime);
			MessageCountDownTimer cdt = new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg, currentView, currentPosition);		 
			cdt.start();
		} else {
			// The view is being reused, so its tag holds the timer of whichever message it showed
			// last.
			MessageCountDownTimer cdt = (MessageCountDownTimer)mTextField.getTag();
			Log.d("", "else Countdown: cdt.messageDeleteType.id " + cdt.message.id + " msg.id " +msg.id);
			if (cdt.message.id != msg.id) // the view's timer belongs to another message
			{
				// The earlier message's stop time is recorded before its timer is cancelled. If a
				// message has a recorded stop time when it is bound again, that time is used
				// instead of a fresh start.
				cdt.message.countDownStoppedAt = System.currentTimeMillis();
				cdt.cancel();

				Log.d("", "else Countdown: msg.countDownStoppedAt " + msg.countDownStoppedAt);
				if (msg.countDownStoppedAt > 0) {
					Log.d("", "else Countdown: System.currentTimeMillis() " + System.currentTimeMillis());

					long remaiming = System.currentTimeMillis() - msg.countDownStoppedAt - msg.countDownTime;
					if(remaiming > 0)
					{
						msg.countDownTime = remaiming;
							cdt = new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg, currentView, currentPosition);
							cdt.start();

					}else{ //delete
						Log.d("", "else Countdown: delete ");
						SQLiteDatabase db = null;
						// The tag is cleared so the next bind of this view starts a new countdown
						// rather than reusing the cancelled one.
						mTextField.setTag(null);
						msg.countDownTime =0;

						// The message is marked deleted before the list is refreshed, so the
						// rebound row already sees that state.
						msg.isDeleted = true;

						notifyDataSetChanged();


		               /* remove the downloaded file of the expired message */
						try {
							File directory=FileUtility.getFile(context,sdcard_docs_downloaded_path,msg.mfile.name);
							if (directory.exists())
							{
								directory.delete();
							}
						} catch (Exception ignore) {
						}

						DBManager manager=null;
						try {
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
					// This message was never stopped, so it restarts with its stored
					// countDownTime.
					new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg, currentView, currentPosition).start();
				}
			}
		}
	}

}
