package com.ms.engage.ui;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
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
 * Chat message list adapter. It also receives file download and upload events and image-ready
 * notifications for its rows.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected static final String TAG;
    protected Context context;
    protected View.OnClickListener clickListener;
    private LayoutInflater inflater;
    EmptyRecyclerView recyclerView;
    private MediaPlayer mediaPlayer;
    private boolean audioPlaying;
    private CustomImageView attachmentImageView;
    /**
     * Stage in the video playback fallback chain, shared by all holders of this adapter.
     */
    int selectedIndex;
    /**
     * Root view of the holder most recently initialized as a player.
     */
    View playingView;
    /**
     * Adapter position handed to handleCountDown when a video ends.
     */
    public int currentVideoPlayingPostion = 0;
    Drawable drawable = null;
	/**
	 * Right Avc Item Holder
	 */
	private class RightAvcItemHolder extends RecyclerView.ViewHolder {

		TextView msgTxt, timeTxt, bottomTxt;
		LinearLayout ackNoteLayout, failVisibilityLayout, ackLayout;
		ImageView acknowledgeIcon;
		CheckBox checkBox;
		View rootView;
		CardView bubbleLayout;
		LinearLayout importantNotesLayout;
		TextView videoCallJoinTxt, replayBtn;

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
			// The replay icon is tinted with the theme color. SRC_ATOP keeps the icon's shape and
			// replaces its color.
			Drawable img = AppCompatResources.getDrawable(convertView.getContext(), R.drawable.ic_replay_black_18dp);
			img.setColorFilter(new PorterDuffColorFilter(convertView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
			replayBtn.setCompoundDrawablesWithIntrinsicBounds(img,null,null,null);

			videoCallJoinTxt = convertView.findViewById(R.id.video_call_join);
		}

	}



    /**
     * Right Image Item Holder
     */
    public class RightImageChatItemHolder extends RecyclerView.ViewHolder {

		TextView msgTxt, timeTxt, bottomTxt, ackCountText;
		LinearLayout msgTxtLayout, downloadAttachmentLayout, attachmentProgress, ackVisibilityLayout, failVisibilityLayout, ackLayout;
		ImageView acknowledgeIcon, fileCancelBtn;
		CheckBox checkBox;
		CustomImageView attachmentPreview;
		View rootView, separatorView;
		CardView innerLayout;
		LinearLayout importantNotesLayout;
		TextView ackTimeTxt;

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
		}

    }

    /**
     * Video bubble holder that Toro drives as a player. The ExoPlayerViewHelper is created lazily
     * in initialize(), and only once videoUri is set, so a holder without a URL never plays.
     */
    public class RightVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener,IHttpListener {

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
			checkBox = convertView.findViewById(R.id.right_video_check);
			innerLayout = convertView.findViewById(R.id.right_video_inner_layout);

			attachmentPreview.setVisibility(View.VISIBLE);
			videoPlayer.setVisibility(View.GONE);
			// Aliases used by the ToroPlayer callbacks below. selfHolder lets onPlayerStateChanged
			// test the holder type.
			this.selfHolder = this;
			this.rootView = convertView;
			loadingBar = progressBar;
			this.playIcon = playImage;
			this.previewImageView = attachmentPreview;
			this.videoPlayerView = videoPlayer;
			if (loadingBar != null) {
				loadingBar.setVisibility(View.VISIBLE);
			}
			// The player controller hides after 5000 ms without interaction.
			videoPlayer.setControllerShowTimeoutMs(5000);
			videoPlayer.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
			// clickListener is read when the holder is built. If the adapter sets it later, this
			// button keeps the old value, which may be null.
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
						// The view tag holds the mute state: true means sound on and false means
						// muted. Only a false tag unmutes, so a null tag from a fresh or released
						// player is muted on the first tap.
						if (videoPlayerView.getTag() != null && videoPlayerView.getTag() instanceof Boolean && !((Boolean) videoPlayerView.getTag())) {
							videoPlayerView.getPlayer().getAudioComponent().setVolume(1);
							videoPlayerView.setTag(true);
							((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string
									.fa_volume_up);
						} else {
							videoPlayerView.getPlayer().getAudioComponent().setVolume(0);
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
            // Toro requires a non-null result, so an empty PlaybackInfo stands in before a helper
            // exists.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            // Recorded even when no helper can be built below.
            playingView = rootView;
            Log.e("", "initialize: initialize" + videoUri);
            if (playerHelper == null) {
                // Without a URL there is nothing to play. gotResponse() may fill videoUri later,
                // and a later initialize() then builds the helper.
                if (videoUri == null || videoUri.toString().isEmpty()) {
                    return;
                }
                if (playerHelper == null) {
                    playerHelper = new ExoPlayerViewHelper(this, videoUri);
                    playerHelper.addEventListener(this);
                }
            }
            // With no playback info the helper exists but is not initialized, so only the loading
            // bar shows.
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

        @Override
        public void play() {
            if (playerHelper != null) {
                playerHelper.play();
            }
			// Resumes only positions above 1000 ms. The value is reset to 0 so the seek happens
			// once per release, and the resumed video starts muted. message must be set before
			// play() is called.
			if (videoPlayerView.getPlayer() != null && message.mfile.resumePosition > 1000) {
				videoPlayerView.getPlayer().seekTo(message.mfile.resumePosition);
				message.mfile.resumePosition = 0;
				videoPlayerView.getPlayer().getAudioComponent().setVolume(0);
			}
			videoPlayerView.setVisibility(View.VISIBLE);
			videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
        }

        @Override
        public void release() {
            if (playerHelper != null) {
				if (videoPlayerView.getPlayer() != null) {
					// Stores the position one second early so playback resumes with a little
					// overlap. For example, release at 12500 ms stores 11500. A release before
					// 2000 ms stores 1000 or less, which may be negative, and play() will not
					// resume it.
					this.message.mfile.resumePosition = videoPlayerView.getPlayer().getCurrentPosition() - 1000;
					Log.d("resumePosition ", "" + message.mfile.resumePosition);
				}
				playerHelper.release();
                playerHelper = null;
                // Clearing the tag makes the next STATE_READY start muted, because only a tag of
                // true turns sound on.
                videoPlayerView.setTag(null);
                previewImageView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean wantsToPlay() {
            // The video wants to play only while at least 55% of it is visible in its parent.
            return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;
        }

        @Override
        public int getPlayerOrder() {
            // Toro orders candidates by adapter position, so an earlier message wins when several
            // qualify.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return videoPlayerView;
        }

        @Override
        public MResponse gotResponse(HashMap result_map) {

            // Only a map with a "200" entry is handled. Anything else leaves videoUri unchanged,
            // and the method always returns null.
            if (result_map.containsKey("200")) {
                String info = CacheIntentUtils.appendMapValue(result_map, "response_code", new StringBuilder());
                Log.d("Streaming got response", "Response from server--" + info);
                String status = FileUtility.getStatus(info);
                Log.d("StreamingViewOld", "info " + info);
                // A "304" status keeps the current URL.
                if (status.equals("304")) {
                    FileUtility.getJSONValue(info, "info");
                } else {
                    String url_1 = CacheIntentUtils.appendMapValue(result_map, "200", new StringBuilder());
                    // An empty or missing URL is ignored. A non-empty one replaces both the
                    // message's streaming URL and videoUri, but an already created helper keeps
                    // playing the old URI until release.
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
            // On the end of playback, autoplay is switched off so the clip does not restart when
            // it is played again.
            if (playbackState == Player.STATE_ENDED) {
                Log.d("player status change", "" + playbackState);
                videoPlayerView.getPlayer().setPlayWhenReady(false);
                // Extra handling applies only to messages with messageAckType 3 that were sent by
                // someone other than Engage.felixId.
                if (message != null && message.messageAckType == 3 && !message.sender.equals(Engage.felixId)) {
                    if (selfHolder instanceof LeftVideoChatItemHolder) {
                        message.mfile.fileDownloadStatus = 6;
                        LeftVideoChatItemHolder mvideoViewHolder = (LeftVideoChatItemHolder) selfHolder;
                        // The countdown is keyed to currentVideoPlayingPostion, the adapter-wide
                        // position of the playing video.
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
                    // Sound is turned on only when the tag is Boolean true. A null or false tag
                    // leaves the player muted and stores false, which keeps the mute button in
                    // step.
                    if (videoPlayerView.getTag() != null && !((videoPlayerView.getTag() instanceof Boolean) && !((Boolean) videoPlayerView.getTag()))) {
                        videoPlayerView.getPlayer().getAudioComponent().setVolume(1);
                        ((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string
                                .fa_volume_up);
                        videoPlayerView.setTag(true);
                    } else {
                        videoPlayerView.getPlayer().getAudioComponent().setVolume(0);
                        ((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string
                                .fa_volume_off);
                        videoPlayerView.setTag(false);
                    }
                }
                // The controller is shown on each READY so that mute and full screen are reachable
                // at once.
                videoPlayerView.showController();
            } else {
                // Idle and similar states fall back to the preview image, using the message's
                // cached preview when one exists, with the loading bar shown.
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

        @Override
        public void onPlayerError(ExoPlaybackException error) {

			// Playback fallback chain keyed on the adapter-wide selectedIndex, so every video
			// holder shares one stage. At stage 2 the holder switches to message.mfile.videoUrl
			// and moves to 3. At stage 3 it asks for a fresh URL and moves to 4. Any other value
			// shows an error and releases the player. The new videoUri is only used when
			// initialize() next runs with no helper.
			if (selectedIndex == 2) {
				// Play video via normal
				selectedIndex = 3;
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

}
