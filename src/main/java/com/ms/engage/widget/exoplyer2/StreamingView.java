/*
 * Plays a video or audio attachment in ExoPlayer after first working out a playable address for
 * it. onCreate chooses among five sources: a streaming URL passed in the intent, a cached
 * converted URL, a streaming-URL request for an RTMP attachment path, a streaming-URL request
 * built from the hex id at the end of the URL, or a redirection request for audio. Server replies
 * arrive in cacheModified or gotResponse. These replace url and post a handler message, and
 * handleUI answers it by calling preparePlayer. When playback fails, onPlayerError steps through
 * playbackStage fallbacks before finishing. While minimized, the activity hands play and pause
 * control to a bound AudioService.
 */
package com.ms.engage.widget.exoplyer2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.service.AudioService;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.MultiTargetClickListener;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.loader.FadingCircle;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * Activity that is also the listener for its own HTTP replies, player events, controller
 * visibility and AudioService play/pause callbacks, so all of these share the fields below.
 */
public class StreamingView extends EngageBaseActivity implements IHttpListener, Player.EventListener, PlayerControlView.VisibilityListener, AudioService.AudioCallbackListener
{
	/**
	 * Static weak handle to the current instance. It serves as the Context and request listener
	 * throughout. It is a raw type, so each use casts it.
	 */
	public static WeakReference _instance;
	/**
	 * Address currently fed to the player. Resolved replies and fallbacks overwrite it, and
	 * preparePlayer rewrites it with spaces encoded.
	 */
	private String url="";
	/**
	 * Address the intent supplied before any resolution. onResume prepares the player only once
	 * url differs from it.
	 */
	private String originalUrl="";
	private String contentType="";
	private String fileName="";
	private boolean isGroup;
	private String imageUrl = null;
	private String videoUrl = null;
	private String streamingUrl = null;
	private int orientation;
	private String attachmentPath=null;
	int retryCount=0;
	private boolean isAudio;
	/**
	 * Message looked up from the conversation cache. When it is present, the progress_bar spinner
	 * is used instead of progressBar, and its preview image becomes the artwork.
	 */
	private EngageMMessage message=null;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. onResume and onDestroy check
	 * it before talking to or unbinding the service.
	 */
	protected boolean isAudioServiceBound;
	protected AudioService mAudioService;

	// Fallback step used by onPlayerError; 0 means no further fallback is left
	private int playbackStage;

	//Exo Script
	protected SimpleExoPlayer player;
	DefaultTrackSelector trackSelector;
	PlayerView playerView;
	private EventLogger eventLogger;
	private DataSource.Factory dataSourceFactory;
	/**
	 * Set by onPlayerError so the next preparePlayer builds a new media source even though the
	 * player still exists.
	 */
	private boolean shouldReprepare;
	/**
	 * Last track group array that onTracksChanged checked. It keeps the unsupported-track warnings
	 * to once per new array, and is cleared when a new player is built.
	 */
	private TrackGroupArray lastTrackGroups;
	private DefaultBandwidthMeter bandwidthMeter;
	/**
	 * Start state that preparePlayer applies. A seekWindowIndex of -1 means there is no start
	 * position, and the player resets to the beginning.
	 */
	private boolean playWhenReady;
	private int seekWindowIndex;
	private long seekPositionMs;
	private FadingCircle loadingIndicator = new FadingCircle();

	/**
	 * Marks "no resume position" with -1 and C.TIME_UNSET. preparePlayer then passes resetPosition
	 * = true to prepare.
	 */
	private void resetSeekState() {
		this.seekWindowIndex = -1;
		this.seekPositionMs = C.TIME_UNSET;
	}

	@Override
	public void onCreate(@NonNull Bundle savedInstanceState) {
		// Assigned before anything else so the bandwidth meter, the requests and the listeners
		// below can reach this activity through it.
		_instance = new WeakReference(this);
		super.onCreate(savedInstanceState);

		this.playWhenReady = true;
		resetSeekState();
		
		// Meter shared by the HLS data source factory built on the next line. DASH,
		// SmoothStreaming and progressive sources get factories built without it.
		this.bandwidthMeter = new DefaultBandwidthMeter.Builder((Context)_instance.get()).build();
		this.dataSourceFactory = this.createDataSourceFactory(true);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.player_activity);
		playerView = findViewById(R.id.player_view);
		playerView.setControllerVisibilityListener(this);
		playerView.requestFocus();
		playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
		// The subtitle button starts hidden. updateSubtitleButton shows it only once caption
		// tracks are found.
		playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
		playerView.findViewById(R.id.subtitleBtn).setOnClickListener(new SubtitleClickListener(StreamingView.this));
		((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
		playerView.findViewById(R.id.mute).setOnClickListener(new MultiTargetClickListener(StreamingView.this, 5));
		Intent intent = getIntent();
		String  conversationId = null;
		String messageId = null;
		if(intent.getExtras() != null)
		{
			url = intent.getExtras().getString("url");
			contentType = intent.getExtras().getString("content_type");
			fileName = intent.getExtras().getString("file_name");
			isGroup = intent.getExtras().getBoolean("isGrp");
			streamingUrl = intent.getExtras().getString("streamingUrl");
			isAudio = intent.getExtras().getBoolean("isAudio");
			videoUrl = intent.getExtras().getString("videoURL");
			orientation = intent.getExtras().getInt("orientation");
			// Both ids are needed to find the message in the cached conversation. When it has a
			// preview image, that image is shown at once as the artwork while loading.
			if(intent.getExtras().containsKey("messageId") &&
			intent.getExtras().containsKey("convId"))
			{
				conversationId = intent.getExtras().getString("convId");
				messageId = intent.getExtras().getString("messageId");
				MConversation tempConversation=MAConversationCache.getInstance().getConversationFromMaster(conversationId);
				if(tempConversation!=null){
					message = (EngageMMessage)tempConversation.getMessageById(messageId);
					if (message!=null && message.mfile.previewImage!=null){
						((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.FIT_CENTER);
						((ImageView) playerView.findViewById(R.id.exo_artwork)).setImageBitmap(Utility.drawableToBitmap(message.mfile.previewImage));
					}
				}
			}
		}
		// Only sensor-landscape is forwarded. Any other value leaves the activity's default
		// orientation.
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
			setRequestedOrientation(orientation);
		// Audio path. The URL is kept as originalUrl and a redirection is requested, and
		// gotResponse later supplies the address that is played.
		if(isAudio&&url!=null&&!url.isEmpty()){
			originalUrl = url;
			requestRedirection();
		}else{
			// A streaming URL from the intent takes priority. Stage 1 means a playback failure
			// falls back to videoURL. The seek extras default to 0, so window 0 at 0 ms counts as
			// a start position (it is not -1).
			if (streamingUrl != null&&!streamingUrl.isEmpty()&&intent.getExtras()!=null)
			{	
				originalUrl = url;
				url = streamingUrl;
				playbackStage = 1;
				seekPositionMs = intent.getExtras().getLong("seekTo", 0);
				seekWindowIndex = intent.getExtras().getInt("seekWindow", 0);
				imageUrl = intent.getExtras().getString("image");
				preparePlayer();
				Log.d("Streamignview: onCreate", "video url is  -- " + url);
			}
			else if (url!=null&&!url.isEmpty()&&Cache.convertedUrl.get(url)!=null)
			{
				// The cached converted URL replaces url directly. originalUrl stays at its initial
				// empty value here, so onResume still sees url differing from it.
				playbackStage = 1;
				url = (String) Cache.convertedUrl.get(url);
				seekPositionMs = intent.getExtras().getLong("seekTo", 0);
				seekWindowIndex = intent.getExtras().getInt("seekWindow", 0);
				imageUrl = intent.getExtras().getString("image");
				preparePlayer();
				Log.d("Streamignview: onCreate", "video url is  -- " + url);
			}else if(url!=null&&url.startsWith("rtmp://")){
				try {
					originalUrl = url;
					// Keeps the part after "/attachments/" and before "/transcoder/". If
					// "/attachments/" is absent, index 1 does not exist and the catch below logs
					// the error and returns before any request is sent.
					String temp = url.split("/attachments/")[1];
					temp = temp.split("/transcoder/")[0];
					attachmentPath=temp;
					findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
					((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
					// Stage 2 here means a playback failure goes straight to a redirection
					// request.
					playbackStage=2;
				}catch(Exception e){
					Log.e("StreamingView", "onCreate: "+e.getMessage()+"");
					return;
				}
				try{
					// The reply to this request is delivered to cacheModified.
					RequestUtility.sendGetVideoStreamingURLRequest((ms.imfusion.comm.ICacheModifiedListener) this._instance.get(),attachmentPath,originalUrl);
				}catch(Exception e){

				}
			}else if(url!=null&&url.isEmpty()){
				// An empty URL leaves nothing to play, so the activity closes.
				isActivityPerformed = true;
				finish();
			}else {
				// Any other URL is resolved through requestStreamingUrl, keeping stage 1 so that a
				// videoURL fallback stays available.
				originalUrl = url;
				playbackStage=1;
				requestStreamingUrl();
			}
		}
	}

	// Activity lifecycle
	@Override
	public void onResume(){
		super.onResume();
		if(isAudioServiceBound){
			sendAudioServiceAction("stopforeground",fileName);
		}
		// Re-prepares on API 23 and below, or when there is no player. It does this only after url
		// has been replaced by a resolved address; while url still equals originalUrl, nothing has
		// been resolved to play yet.
		if ((Util.SDK_INT <= 23 || player == null)&&!url.equalsIgnoreCase(originalUrl))
		{
			preparePlayer();
		}
		// The activity is in front again, so swipes on the audio notification are no longer
		// handled by it.
		SwipeReceiver.setListener(null);
	}


	@Override
	public void onStop() {
		super.onStop();
		// When stopped while minimized, asks AudioService to run in the foreground;
		// sendAudioServiceAction also binds it in that case. It also installs a listener for the
		// notification being swiped.
		if(isMinimaized()){
			sendAudioServiceAction("startforeground",fileName);
			SwipeReceiver.setListener(new MinimizedSwipeListener(this));
		}
	}



	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (player != null)
		{
			// Records play state and position before releasing. The position is kept only for
			// seekable windows and clamped at 0; otherwise it stays C.TIME_UNSET.
			playWhenReady = player.getPlayWhenReady();
			seekWindowIndex = player.getCurrentWindowIndex();
			seekPositionMs = C.TIME_UNSET;
			if (player.isCurrentWindowSeekable())
			{
				seekPositionMs = Math.max(0, player.getCurrentPosition());
			}
			player.release();
			player = null;
			trackSelector = null;
			eventLogger = null;
		}
		// Unbinds only if bound, then tells the service to leave the foreground with an empty file
		// name.
		if(isAudioServiceBound){
			unbindService(audioServiceConnection);
		}
		sendAudioServiceAction("stopforeground","");
	}
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
			mAudioService = binder.getService();
			isAudioServiceBound = true;
			// Registers this activity so the service can drive playback through getAudioAction.
			mAudioService.registerActivity(StreamingView.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isAudioServiceBound = false;
		}
	};

	@Override
	public void onNewIntent(@NonNull Intent intent)
	{
		super.onNewIntent(intent);
		// A new intent starts playback from the beginning with play-when-ready on. setIntent makes
		// getIntent in preparePlayer return the new intent.
		this.playWhenReady = true;
		resetSeekState();
		setIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Reply to the storage permission request made inside preparePlayer. A grant re-enters
		// preparePlayer, and a denial or empty result shows an error and closes. The request code
		// is not checked.
		if (grantResults.length > 0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
		{
			preparePlayer();
		}
		else
		{
			showErrorResId(R.string.storage_permission_denied);
			finish();
		}
	}
	@Override
	public boolean dispatchKeyEvent(@NonNull KeyEvent event)
	{
		// Every key event reveals the controls. The activity handles the key first, and only
		// unconsumed events go to the player view as media keys.
		playerView.showController();
		return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
	}

	private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter)
	{
		// The application builds the factory. The bandwidth meter is attached only when
		// useBandwidthMeter is true.
		return ((EngageApp) this.getApplication()).buildDataSourceFactory(useBandwidthMeter ? this.bandwidthMeter : null);
	}

	/**
	 * Creates the player at most once per instance, then builds and prepares a media source only
	 * for a new player or after onPlayerError set shouldReprepare. It shows the spinner that
	 * matches whether a message is known. It returns early while a storage permission request is
	 * pending.
	 */
	private void preparePlayer() {
		// Asks AudioExoService to stop playing before this player starts.
		AudioExoService.Companion.stopPlaying((Activity)StreamingView.this._instance.get());
		if(message!=null){
			findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
		}
		Intent intent = this.getIntent();
		boolean needNewPlayer = this.player == null;
		if (needNewPlayer)
		{
			DefaultAllocator allocator = new DefaultAllocator(false, C.DEFAULT_BUFFER_SEGMENT_SIZE);
			// Keeps 5 s of back buffer (retained from the previous keyframe). It buffers between
			// 30 s and 45 s, and needs 1.5 s buffered to start or to resume after rebuffering.
			DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBackBuffer(5000, true).setBufferDurationsMs(30000, 45000, 1500, 1500).createDefaultLoadControl();
			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
			this.trackSelector = new DefaultTrackSelector();
			this.lastTrackGroups = null;
			this.player = new SimpleExoPlayer.Builder((Context)this._instance.get(), renderersFactory).setTrackSelector(this.trackSelector).setLoadControl(loadControl).build();
			this.player.addListener(this);
			this.eventLogger = new EventLogger(this.trackSelector);
			this.player.addListener(this.eventLogger);
			this.player.addAnalyticsListener(this.eventLogger);
			this.playerView.setPlayer(this.player);
			// The saved play-when-ready flag is applied only to a newly built player.
			this.player.setPlayWhenReady(this.playWhenReady);
		}
		if (needNewPlayer||this.shouldReprepare)
		{
			String action = intent.getAction();
			// Encodes spaces before parsing, for example "a b.mp4" becomes "a%20b.mp4". The
			// encoded form is written back to url.
			this.url = url.replace(" ", "%20");
			Uri uri = Uri.parse(this.url);
			if (uri == null)
			{
				this.showToast(this.getString(R.string.unexpected_intent_action, action));
			}
			else
			{
				// Returns when a read-storage permission request was started.
				// onRequestPermissionsResult calls preparePlayer again after the user answers.
				if (Util.maybeRequestReadExternalStoragePermission(this, uri))
				{
					return;
				}
				// The type is inferred from the URI's extension. ".mpd" gives DASH, ".m3u8" HLS,
				// ".ism" SmoothStreaming, and anything else progressive.
				int type = Util.inferContentType(uri);
				BaseMediaSource mediaSource;
				switch (type)
				{
					case C.TYPE_DASH:
						mediaSource = (new DashMediaSource.Factory(this.createDataSourceFactory(false))).createMediaSource(uri);
						break;
					case C.TYPE_HLS:
						mediaSource = (new HlsMediaSource.Factory(this.dataSourceFactory)).createMediaSource(uri);
						break;
					case C.TYPE_SS:
						mediaSource = (new SsMediaSource.Factory(this.createDataSourceFactory(false))).createMediaSource(uri);
						break;
					case C.TYPE_OTHER:
						mediaSource = (new ProgressiveMediaSource.Factory(this.createDataSourceFactory(false))).createMediaSource(uri);
						break;
					default:
						throw new IllegalStateException("Unsupported type: " + type);
				}

				// -1 means no start position. The streaming branches of onCreate and the
				// end-of-playback handler set a real window, so they resume at that window.
				boolean haveStartPosition = this.seekWindowIndex != -1;
				if (haveStartPosition)
				{
					// Resumes one second early, so 5000 ms becomes 4000 ms. Positions of 1000 ms
					// or less are left unchanged.
					if (this.seekPositionMs > 1000)
						this.seekPositionMs = this.seekPositionMs - 1000;
					this.player.seekTo(this.seekWindowIndex, this.seekPositionMs);
				}

				// resetPosition is true only without a start position, so the seek just made is
				// kept when one was given.
				this.player.prepare(mediaSource, !haveStartPosition, false);
				// Clears track overrides and disables the renderer at index 2.
				// updateSubtitleButton reads the track groups of that same index as the caption
				// tracks.
				DefaultTrackSelector.Parameters parameters = this.trackSelector.buildUponParameters().clearSelectionOverrides().setRendererDisabled(2, true).build();
				this.trackSelector.setParameters(parameters);
				this.shouldReprepare = false;
				// For video, the artwork is set only when a message is known. The message's
				// preview image is used first; otherwise the image is fetched from imageUrl, with
				// Uri.EMPTY if there is none.
				if(!url.endsWith("mp3") && !isAudio){
					if(message!=null){
						try{
							Drawable previewImage = message.mfile.previewImage;
							if(previewImage != null)
								playerView.setDefaultArtwork(previewImage);
							else
								loadArtworkFromUri(imageUrl!=null?Uri.parse(imageUrl):Uri.EMPTY);
						}catch (Exception e){
							loadArtworkFromUri(imageUrl!=null?Uri.parse(imageUrl):Uri.EMPTY);
						}
					}
				} else {
					// Audio keeps the controller permanently on screen (no timeout, no hide on
					// touch) and shows an audio placeholder image centred.
					playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
					playerView.setControllerShowTimeoutMs(-1);
					playerView.setControllerHideOnTouch(false);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d_audio);
					playerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
					((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
				}
				this.updateSubtitleButton();
			}
		}
	}

	/**
	 * Fetches a fully decoded image through Fresco and sets it as artwork on the calling thread's
	 * executor. A null bitmap or a failed fetch falls back to the video placeholder. If
	 * subscribing throws, the data source is closed and the exception is rethrown.
	 */
	private void loadArtworkFromUri(Uri uri){
		com.facebook.datasource.DataSource dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(uri).setRequestPriority(Priority.HIGH).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build(), StreamingView.this._instance.get());
		try {
			dataSource.subscribe(new BaseBitmapDataSubscriber() {
				@Override
				public void onNewResultImpl(@Nullable Bitmap bitmap) {
					if(bitmap==null)
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d_video);
					playerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
					((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
				}

				@Override
				public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d_video);
					playerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
					((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
				}
			}, CallerThreadExecutor.getInstance());
		} catch (RuntimeException e) {
			dataSource.close();
			throw e;
		}
	}

	// User controls
	private void updateSubtitleButton() {
		// Walks the renderers that have tracks. A non-text renderer hides the button and the loop
		// continues; the first text renderer decides and returns. For example, one caption track
		// with no language hides the button, and two caption tracks show it.
		if (this.player == null)
		{
			return;
		}
		else
		{
			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo == null)
			{
				return;
			}
			else
			{
				for (int i = 0; i < mappedTrackInfo.getRendererCount(); ++i)
				{
					TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
					if (trackGroups.length != 0)
					{
						int trackType1 = this.player.getRendererType(i);
						// The caption count always comes from renderer index 2, the renderer
						// preparePlayer disables, rather than from the loop's index i.
						if(this.trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2) != null)
						{
							switch (trackType1)
							{
								case C.TRACK_TYPE_TEXT:
									int captionCount = this.trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).length;
									if (captionCount == 0)
									{
										this.playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
										return;
									}
									if (captionCount == 1)
									{
										TrackGroup trackGroup = this.trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).get(0);
										Format trackFormat = trackGroup.getFormat(0);
										if (trackFormat.language == null)
										{
											this.playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
											return;
										}
									}
									this.playerView.findViewById(R.id.subtitleBtn).setVisibility(View.VISIBLE);
									return;
								default:
									this.playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the last path segment, drops any query, and converts it with Utility.hexToLong. For
	 * example, ".../1a2b?x=1" yields "1a2b" before conversion. Any exception skips the request and
	 * plays the current url directly. The reply arrives in cacheModified.
	 */
	private void requestStreamingUrl()
	{
		try {
			int index = originalUrl.lastIndexOf("/");
			String contentId = originalUrl.substring(index + 1);
			if (contentId.contains("?"))
			{
				contentId = contentId.substring(0, contentId.indexOf("?"));
			}
			contentId = "" + Utility.hexToLong(contentId);
			RequestUtility.sendGetVideoStreamingURLRequest((ms.imfusion.comm.ICacheModifiedListener) this._instance.get(), contentId, originalUrl);
		}
		catch (Exception e)
		{
			preparePlayer();
		}
		// Shows the matching spinner only while the activity is still alive.
		if (UiUtility.isActivityAlive((Activity)this._instance.get()))
		{
			if(message!=null){
				findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
			}
		}
	}
	/**
	 * Does nothing when originalUrl is null or empty. Otherwise the reply arrives in gotResponse.
	 */
	private void requestRedirection()
	{
		if (this.originalUrl!=null&&!this.originalUrl.isEmpty())
		{
			CommunicationManager manager = new CommunicationManager();
			manager.sendRequestForRedirection(this.fileName, this.contentType, this.originalUrl, (IHttpListener) this._instance.get());
		}
	}

	private void showErrorResId(int errorResId)
	{
		String message = this.getString(errorResId);
		this.showToast(message);
	}

	private void showToast(String str)
	{
		Context context = this.getApplicationContext();
		MAToast.makeText(context, str, Toast.LENGTH_LONG);
	}
	/**
	 * The player view's tag holds the sound state, where Boolean false means muted. An untagged
	 * view counts as unmuted, so the first press mutes: volume 0, tag false, icon off. The next
	 * press restores volume 1, tag true, icon on.
	 */
	public static void toggleMute(StreamingView streamingView, View v) {
		if (streamingView.playerView.getPlayer() != null) {
			Player audioComponent = streamingView.playerView.getPlayer();
			if (audioComponent != null) {
				if (streamingView.playerView.getTag() != null && !((Boolean) streamingView.playerView.getTag()).booleanValue()) {
					audioComponent.setVolume(1.0f);
					streamingView.playerView.setTag(Boolean.valueOf(true));
					((TextAwesome) streamingView.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
					return;
				}
				audioComponent.setVolume(0.0f);
				streamingView.playerView.setTag(Boolean.valueOf(false));
				((TextAwesome) streamingView.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
			}
		}
	}
	/**
	 * Starts AudioService with the action, the file name and, when a player exists, its
	 * play-when-ready state. Only "startforeground" also binds the service, creating it if needed,
	 * so the connection above can register this activity.
	 */
	private void sendAudioServiceAction(String action, String fileName){
		Intent i = new Intent(StreamingView.this, AudioService.class);
		i.setAction(action);
		if (player != null)
			i.putExtra("state", player.getPlayWhenReady());
		i.putExtra("file_name", fileName);
		startService(i);
		if(action.equalsIgnoreCase("startforeground"))
			bindService(new Intent(StreamingView.this, AudioService.class), audioServiceConnection,
					this.BIND_AUTO_CREATE);
	}

	@Override
	@NonNull
	public MResponse cacheModified(@NonNull MTransaction transaction)
	{
		MResponse response = transaction.mResponse;
		HashMap results = response.response;
		int requestType = transaction.requestType;
		// Replies already marked handled are passed back untouched. Only request type 403 is acted
		// on, for both errors and successes.
		if (!response.isHandled)
		{
			if (response.isError)
			{
				if (requestType == 403)
				{
					String errorMsg = ((StreamingView) this._instance.get()).getString(R.string.EXP_MALFORMED_URL);
					Message uiMessage = mHandler.obtainMessage(-1, 0, 0, errorMsg);
					mHandler.sendMessage(uiMessage);
				}
			}
			else if (requestType == 403)
			{
				String convertionStatus = "";
				boolean hasStreamingUrl = false;
				if (results!=null)
				{
					// Prefers mobile_streaming_url and falls back to streaming_url. The "" +
					// prefix turns non-string values into text before the emptiness check.
					// convertion_status is read either way.
					HashMap<String,String> videoData  = (HashMap<String,String>) results.get("data");
					if (videoData!=null)
					{
						if (videoData.get("mobile_streaming_url")!=null && !("" + videoData.get("mobile_streaming_url")).isEmpty())
						{
							url = CacheIntentUtils.appendMapValue(videoData, "mobile_streaming_url", new StringBuilder(""));
							hasStreamingUrl = true;
						}
						else if(videoData.get("streaming_url")!=null && !("" + videoData.get("streaming_url")).isEmpty())
						{
							url = CacheIntentUtils.appendMapValue(videoData, "streaming_url", new StringBuilder(""));
							hasStreamingUrl = true;
						}
						convertionStatus = CacheIntentUtils.appendMapValue(videoData, "convertion_status", new StringBuilder(""));
					}
					if (hasStreamingUrl && !url.isEmpty())
					{
						if(isGroup)
							AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_success","attachment_download_success");
						else
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_success","attachment_download_success");
						// what 2 with arg1 3 is the message handleUI answers by calling
						// preparePlayer with the new url.
						Message msg = mHandler.obtainMessage(2, 3, 3);
						mHandler.sendMessage(msg);
					}
					else
					{
						// Status "Q" or "I" shows the conversion-in-progress message and closes.
						// Any other status, or a reply with no results, falls back to a
						// redirection request.
						if (convertionStatus.equalsIgnoreCase("Q") || convertionStatus.equalsIgnoreCase("I"))
						{
							String errorMsg = ((StreamingView) this._instance.get()).getString(R.string.video_conv_in_progress);
							Message uiMessage = mHandler.obtainMessage(-1, 0, 0, errorMsg);
							mHandler.sendMessage(uiMessage);
							isActivityPerformed = true;
							finish();
						}
						else
						{
							requestRedirection();
						}
					}
				}
				else
				{
					requestRedirection();
				}
			}
		}
		return response;
	}

	@Override
	public MResponse gotResponse(HashMap results)
	{
		// A "200" key marks success. Within it, a "304" status from response_code means showing
		// the server's info text (or a generic error) and closing. Otherwise the "200" value is
		// the address to play.
		if (results.containsKey("200"))
		{
			String jsonString = CacheIntentUtils.appendMapValue(results, "response_code", new StringBuilder(""));
			Log.d("Streaming got response", "Response from server--" + jsonString);
			String status = FileUtility.getStatus(jsonString);
			Log.d("StreamingViewOld", "info " + jsonString);
			if (status.equals("304"))
			{
				String message = FileUtility.getJSONValue(jsonString, "info");
				if (message!=null)
				{
					Message msg = mHandler.obtainMessage(-1, 0, 0, message);
					mHandler.sendMessage(msg);
				}
				else
				{
					String errorMsg = ((StreamingView) this._instance.get()).getString(R.string.EXP_MALFORMED_URL);
					Message uiMessage = mHandler.obtainMessage(-1, 0, 0, errorMsg);
					mHandler.sendMessage(uiMessage);
				}
				isActivityPerformed = true;
				finish();
			}
			else
			{	String fileUrl = CacheIntentUtils.appendMapValue(results, "200", new StringBuilder(""));
				url = fileUrl;
				if (isGroup) {
					AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_success","attachment_download_success");
				} else {
					AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_success","attachment_download_success");
				}
				Message msg = mHandler.obtainMessage(2, 3, 3);
				mHandler.sendMessage(msg);
			}
		}else{
			// With no "200" key, the failure is logged to analytics, a generic error is shown, and
			// the activity closes.
			if (isGroup)
			{
				AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
			}
			else
			{
				AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
			}
			String errorMsg = ((StreamingView) this._instance.get()).getString(R.string.EXP_MALFORMED_URL);
			Message msg = mHandler.obtainMessage(-1, 0, 0, errorMsg);
			mHandler.sendMessage(msg);
			isActivityPerformed = true;
			finish();
		}
		return null;
	}

	@Override
	public void handleUI(@NonNull Message msg)
	{
		// Only the play-ready message from the HTTP callbacks is handled. Exceptions from
		// preparePlayer, such as an unsupported content type, are printed and leave the activity
		// open.
		if (msg.what == 2&&msg.arg1 == 3)
		{
			try
			{
				this.preparePlayer();
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}
	}
	@Override
	public void onVisibilityChange(int visibility) {
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {

	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// At the end, the player is released and rebuilt paused at window 0, position 0. This
		// leaves the item ready to replay, and AudioService is sent "pause".
		if (playbackState == Player.STATE_ENDED) {
			this.seekPositionMs = 0;
			this.seekWindowIndex = 0;
			this.player.release();
			this.player = null;
			this.playWhenReady = false;
			this.preparePlayer();
		}

		// Once ready, both spinners are hidden and the volume is set to full.
		if (playbackState == Player.STATE_READY) {
			if (playerView.getPlayer() != null && playerView.getPlayer() != null) {
				playerView.getPlayer().setVolume(1.0f);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				findViewById(R.id.progress_bar).setVisibility(View.GONE);
			}
		}
		updateSubtitleButton();
		if (playbackState == Player.STATE_ENDED)
			sendAudioServiceAction("pause","");
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {

	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
		Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
	}

	@Override
	public void onPositionDiscontinuity(int reason) {
		Player.EventListener.super.onPositionDiscontinuity(reason);
	}

	@Override
	public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {

	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
		Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
	}

	@Override
	public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
		this.updateSubtitleButton();
		// Warnings run only for a new track group array. Unsupported video and unsupported audio
		// each show their own message.
		if (trackGroups != this.lastTrackGroups)
		{
			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo != null)
			{
				if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
				{
					this.showErrorResId(R.string.error_unsupported_video);
				}
				if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
				{
					this.showErrorResId(R.string.error_unsupported_audio);
				}
			}
			this.lastTrackGroups = trackGroups;
		}
	}

	@Override
	public void onPlayerError(@NonNull ExoPlaybackException e)
	{
		String errorString = null;
		// Decoder failures produce a specific message and close the activity without trying any
		// fallback.
		if (e.type == ExoPlaybackException.TYPE_RENDERER)
		{
			Exception cause = e.getRendererException();
			if (cause instanceof MediaCodecRenderer.DecoderInitializationException)
			{
				MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
				if (decoderInitializationException.diagnosticInfo == null)
				{
					if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)
					{
						errorString = getString(R.string.error_querying_decoders);
					}
					else if (decoderInitializationException.secureDecoderRequired)
					{
						errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
					}
					else
					{
						errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
					}
				}
				else
				{
					errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo != null ? decoderInitializationException.codecInfo.name : null);
				}
			}
		}
		if (errorString != null)
		{
			MAToast.makeText(this.getApplicationContext(), errorString, Toast.LENGTH_LONG);
			isActivityPerformed = true;
			finish();
			return;
		}
		// Any other error forces the next preparePlayer to rebuild the media source.
		this.shouldReprepare = true;
		boolean isBehindLiveWindow = false;
		if (e.type == ExoPlaybackException.TYPE_SOURCE)
		{
			Throwable cause = e.getSourceException();
			// Walks the cause chain looking for a live-window error. Such an error restarts at the
			// live edge by clearing the start position.
			while (cause != null)
			{
				if(cause instanceof BehindLiveWindowException)
				{
					isBehindLiveWindow = true;
					break;
				}
				cause = cause.getCause();
			}
		}
		if (isBehindLiveWindow)
		{
			this.resetSeekState();
			this.preparePlayer();
		}
		else
		{
			// Fallback chain. Stage 1 with a videoURL switches to it and moves to stage 2, unless
			// videoURL is RTMP, in which case nothing more is tried. Stage 2 moves to 3 and
			// requests redirection. Stage 3 moves to 0 and re-requests the streaming URL. Stage 0,
			// or stage 1 without videoURL, closes the activity.
			if(playbackStage==1 && videoUrl !=null) {
				if(videoUrl.startsWith("rtmp://")) {
					return ;
				}
				url = videoUrl;
				playbackStage=2;
				preparePlayer();
				Log.e("StreamingView", "onPlayerError: M3U8 fail to play " );
			}else if(playbackStage == 2)
			{
				playbackStage=3;
				requestRedirection();
				Log.e("StreamingView", "onPlayerError: MP4 fail to play " );
			}else if(playbackStage == 3){
				playbackStage=0;
				requestStreamingUrl();
				Log.e("StreamingView", "onPlayerError: STATUS_LAST fail to play " );
			}else{
				isActivityPerformed = true;
				finish();
				Log.e("StreamingView", "onPlayerError: fail in" );
			}
		}
	}

	/**
	 * The listener is static so that receiver instances the system creates share it. onStop sets
	 * it while minimized, and onResume clears it.
	 */
	public static class SwipeReceiver extends BroadcastReceiver {
		private static AudioNotificationSwipeListener listener;

		public static void setListener(AudioNotificationSwipeListener listener) {
			SwipeReceiver.listener = listener;
		}

		@Override
		public void onReceive(@NonNull Context context, @NonNull Intent intent) {
			if (listener != null) {
				listener.onNotificationSwiped();
			}
		}
		public interface AudioNotificationSwipeListener {
			void onNotificationSwiped();
		}

	}

	@Override
	public void onSeekProcessed() {
		Player.EventListener.super.onSeekProcessed();
	}

	@Override
	public void getAudioAction(@NonNull String action) {
            // Play and pause from AudioService toggle play-when-ready. Other actions, or calls
            // made after the player is released, are ignored.
            if (player == null)
                return;
            if (action.equalsIgnoreCase("play")){
                player.setPlayWhenReady(true);
            }else if(action.equalsIgnoreCase("pause")){
                player.setPlayWhenReady(false);
            }
	}

}
