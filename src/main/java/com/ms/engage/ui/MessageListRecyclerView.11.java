package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.HashMap;
import java.util.List;
import ms.imfusion.comm.MResponse;

/**
 * Adapter for the message list; it also receives file download, file upload and image-availability
 * callbacks.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener,
															IFileUploadListener, ImageAvailableNotifier {
	protected static final String TAG;
	protected Context context;
	/**
	 * Passed to handleCountDown when an auto-delete video finishes playing.
	 */
	public int currentVideoPlayingPostion = 0;
	private CustomImageView attachmentImageView;
	private LayoutInflater inflater;
	private MediaPlayer mediaPlayer;
	private boolean audioPlaying;
	EmptyRecyclerView rv_listMessages;
	Drawable profileDrawable = null;
	View playingView;

	/**
	 * Shared by every video holder in this adapter, so the fallback step in onPlayerError is
	 * adapter-wide rather than per message.
	 */
	int selectedIndex;

	protected View.OnClickListener clickListener;

	/**
	 * Caches the views of an incoming file message so binding does not repeat findViewById.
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

	public class ChatHeaderItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView headerText;

		public ChatHeaderItemHolder(View view) {
			super(view);
			this.rootView = view;
			headerText = view.findViewById(R.id.old_chat_message_id);
		}
	}

	/**
	 * Incoming video message that plays inline through Toro and also receives the streaming-URL
	 * lookup result.
	 */
	public class LeftVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener, IHttpListener {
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
		 * Acts only when the response map has a "200" entry. A non-empty "200" value becomes the
		 * message's mobile streaming URL and the URI used for playback. Always returns null.
		 */
		@Override
		public MResponse gotResponse(HashMap map) {
			if (map.containsKey("200"))
			{
				String c = CacheIntentUtils.appendMapValue(map, "response_code", new StringBuilder());
				Log.d("Streaming got response","Response from server--"+c);
				String status = FileUtility.getStatus(c);
				Log.d("StreamingViewOld","info "+c);
				// On status "304" the streaming URL and streamingUri are left unchanged.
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

			// The preview image shows and the player stays hidden until play() or STATE_READY
			// swaps them.
			attachmentPreview.setVisibility(View.VISIBLE);
			playerView.setVisibility(View.GONE);
			// Aliases used by the player callbacks; they point at the same views as playerView,
			// progressBar, playImage and attachmentPreview.
			videoPlayerView = playerView;
			loadingBar = progressBar;
			rootView = itemView;
			playOverlay = playImage;
			previewOverlay = attachmentPreview;
			// Always this holder, so the cast in onPlayerStateChanged always succeeds.
			selfHolder = this;
			if(loadingBar!=null)
				loadingBar.setVisibility(View.VISIBLE);

			playerView.setControllerShowTimeoutMs(5000);
			playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
			// clickListener is read once, when the holder is built; a listener assigned afterwards
			// is not attached to existing holders.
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
						// The tag holds the audible state. Only an explicit false counts as muted
						// and unmutes. A null, true or non-Boolean tag mutes, so the first tap on
						// an untagged player mutes it.
						if(videoPlayerView.getTag() != null && videoPlayerView.getTag() instanceof Boolean && !(Boolean)videoPlayerView.getTag())
						{
							videoPlayerView.getPlayer().getAudioComponent().setVolume(1.0f);
							videoPlayerView.setTag(true);
							((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
						}
						else{
							videoPlayerView.getPlayer().getAudioComponent().setVolume(0.0f);
							videoPlayerView.setTag(false);
							((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
						}
					}
				}
			});
		}

		@NonNull
		@Override
		public View getPlayerView() {
			return videoPlayerView;
		}

		@NonNull
		@Override
		public PlaybackInfo getCurrentPlaybackInfo() {
			// Toro may ask for this before initialize; it gets a fresh PlaybackInfo when there is
			// no helper.
			return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
		}

		@Override
		public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
			Log.e("", "initialize: initialize"+streamingUri );
			// The helper is built only once per holder. A streamingUri changed later takes effect
			// only after release() clears playerHelper and initialize runs again.
			if (playerHelper == null) {
				// With no streaming URI yet, Toro's initialize is a no-op, and playerHelper stays
				// null so later play/pause calls do nothing.
				if (streamingUri == null || streamingUri.toString().isEmpty()) {
					return;
				}
				playerHelper = new ExoPlayerViewHelper(this, streamingUri);
				playerHelper.addEventListener(this);

				// Records which row's view currently owns a player.
				playingView = rootView;
			}
			// A null playbackInfo leaves the helper uninitialised and only shows the loading bar.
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
		public void play() {
			if (playerHelper != null) {
				playerHelper.play();
			}
			// Positions of 1000 ms or less are not resumed. The position is cleared after one seek
			// so later plays start where the player is. A resumed video always starts muted.
			if(videoPlayerView.getPlayer()!=null && message.mfile.resumePosition > 1000)
			{
				videoPlayerView.getPlayer().seekTo(message.mfile.resumePosition);
				message.mfile.resumePosition = 0;
				videoPlayerView.getPlayer().getAudioComponent().setVolume(0.0f);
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

		@Override
		public void release() {
			if (playerHelper != null) {
				if(videoPlayerView.getPlayer()!=null)
				{
					// Saves one second before the current position. For example, 12,500 ms saves
					// 11,500, and play() seeks back there. Stopping within the first 2 s saves at
					// most 1000, so that video restarts from the beginning.
					message.mfile.resumePosition = videoPlayerView.getPlayer().getCurrentPosition() - 1000;
					Log.d("resumePosition ",""+message.mfile.resumePosition);
				}
				playerHelper.release();
				// Clearing the helper lets the next initialize build a new one, picking up any new
				// streamingUri.
				playerHelper = null;
			}
		}

		@Override
		public boolean wantsToPlay() {
			Log.e("", "wantsToPlay: wantsToPlay"+ToroUtil.visibleAreaOffset(this, rootView.getParent())+"dfndksj"+((EngageMMessage)rootView.getTag()).id );
			// Playback is requested only when at least 55% of the row is visible in its container.
			return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;
		}

		@Override
		public int getPlayerOrder() {
			// Toro plays candidates in adapter order.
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

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			// Falls back from the streaming URL to the plain video URL, then to a server redirect
			if(selectedIndex == 2) {
				selectedIndex = 3;
				// Only stores the URI; the current helper keeps its old source (see initialize).
				streamingUri = Uri.parse(message.mfile.videoUrl);
				Log.d(TAG, "onPlayerError: M3U8 fail to play ");
			}
			else if(selectedIndex == 3) {
				selectedIndex = 4;
				if(message!=null) {
					sendVideoRedirection(MessageListRecyclerView.this,message,this);
				}
				else {
					notifyDataSetChangedSafely();
				}
			}
			else {
				MAToast.makeText(context, "Sorry, this video cannot be played", 1);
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

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// Stops the ended video from restarting when the player is prepared again.
			if (playbackState == Player.STATE_ENDED) {
				Log.d("player status change",""+playbackState);
				videoPlayerView.getPlayer().setPlayWhenReady(false);

				EngageMMessage mMessage = message;
				// Applies only to messages with ack type 3 that the current user did not send. For
				// these the file status is set to 6 and the countdown starts from the finished
				// row.
				if(mMessage!=null && mMessage.messageAckType == 3 && !mMessage.sender.equals(Engage.felixId)) {
					if (selfHolder instanceof LeftVideoChatItemHolder) {

						LeftVideoChatItemHolder mHolder = (LeftVideoChatItemHolder) selfHolder;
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
					// Unlike the mute button, a null tag here means muted. A true tag or any
					// non-Boolean tag restores full volume and sets the tag to true.
					if(videoPlayerView.getTag() != null && (!(videoPlayerView.getTag() instanceof Boolean) || (Boolean)videoPlayerView.getTag()))
					{
						videoPlayerView.getPlayer().getAudioComponent().setVolume(1.0f);
						((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
						videoPlayerView.setTag(true);
					}
					else{
						videoPlayerView.getPlayer().getAudioComponent().setVolume(0.0f);
						((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
						videoPlayerView.setTag(false);
					}
				}
				// Shows the controls so the mute and full-screen buttons can be reached once
				// playback is ready.
				videoPlayerView.showController();
			} else {
				// Buffering keeps the current frame and only shows the spinner. Idle and other
				// states bring back the preview image behind the spinner.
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
	 * Caches the views of an outgoing file message, including the failure and acknowledgement
	 * views that only sent messages have.
	 */
	public class RightFileChatItemHolder extends RecyclerView.ViewHolder {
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
		}
	}
}
