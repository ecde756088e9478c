/*
 * Shows one video attachment in a Toro-managed list. onBind sets up the preview image and picks a
 * playback URI; the Toro container then calls initialize, play, pause and release, and initialize
 * builds the ExoPlayer helper from that URI. Playback errors walk a fallback chain kept in
 * playbackStage: the streaming URL, a conversion-status request, the plain video URL and finally a
 * redirect request, whose answer comes back through gotResponse. While the video is still
 * converting, a status request goes through the current base activity and is checked again 30
 * seconds later if the converting text is still showing. Sound on or off is stored as the player
 * view's tag and reapplied whenever playback becomes ready.
 */
package com.ms.engage.ui.autoVideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.C;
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
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.loader.FadingCircle;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

public class SimpleExoPlayerViewHolder extends BaseViewHolder implements
        ToroPlayer, Playable.EventListener,View.OnClickListener, IHttpListener {
    public static final int LAYOUT_RES = R.layout.attachment_video_item;
    /**
     * This holder's fallback stage. 0 means unset, 1 streaming URL, 2 status re-check, 3
     * videoURL, 4 redirect request. A bind or an error in this holder moves its stage.
     */
    private int playbackStage = 0;
    /**
     * Set true once a conversion-status lookup has started from onBind or onPlayerError. Nothing
     * in this class sets it back to false, so from then on every bind shows the player and the
     * error chain skips further status requests.
     */
    private boolean statusRequested;
    /**
     * Created lazily by initialize and dropped by release; building a new helper is the only point
     * where a changed playbackUri is picked up.
     */
    private ExoPlayerViewHelper playerHelper;
    private PlayerView playerView;
    /**
     * Chosen by onBind or by the stage 2 step in onPlayerError; Uri.EMPTY or an empty string means
     * initialize builds no player.
     */
    private Uri playbackUri;
    SimpleDraweeView imageView;
    private TextView convertingText;
    private View progressBar;
    private Attachment attachment;
    /**
     * Applied to both the image and the player when the attachment has a repositoryType.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Side length in pixels of the square used for the image and the player in preview mode.
     */
    private int viewSize;
    private boolean usePreviewController;

    /**
     * Runs from the 30-second delayed check in getStatusOfVideo. It sends a new status request
     * only while the converting text is still visible. Resetting videoRqeuestStatus to -1 gets
     * past the 1-or-2 guard in sendVideoStatusRequest, whose force argument is only logged.
     */
    public static void refreshVisibleStatus(final SimpleExoPlayerViewHolder holder) {
        Log.d("Video_Status", ":isVisible  ");
        if (holder.convertingText.getVisibility() == View.VISIBLE) {
            holder.attachment.videoRqeuestStatus = -1;
            holder.sendVideoStatusRequest(true);
        }
    }

    /**
     * The holder argument is unused. Example: a 1280 by 720 image sets the ratio to 1280 / 720 ≈
     * 1.78, and the float cast keeps the fraction.
     */
    static void applyImageAspectRatio(SimpleExoPlayerViewHolder holder, SimpleDraweeView view, ImageInfo imageInfo) {
        if (imageInfo != null) {
            view.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    public SimpleExoPlayerViewHolder(View itemView, RelativeLayout.LayoutParams layoutParams, int viewSize, boolean usePreviewController) {
        super(itemView);
        playerView = itemView.findViewById(R.id.player_view);
        // The playback controls hide after 5 seconds without interaction.
        playerView.setControllerShowTimeoutMs(5000);
        imageView = itemView.findViewById(R.id.image);
        convertingText = itemView.findViewById(R.id.notConvert);
        progressBar = itemView.findViewById(R.id.progressBar);
        View fullScreenButton = playerView.findViewById(R.id.exo_full_screen);
        fullScreenButton.setVisibility(View.VISIBLE);
        FadingCircle fadingCircle = new FadingCircle();
        ProgressBar progressBarView = progressBar.findViewById(R.id.indiacator);
        progressBarView.setIndeterminateDrawable(fadingCircle);
        this.layoutParams = layoutParams;
        // This holder is the click listener only for the full-screen button, so onClick always
        // means opening StreamingView.
        playerView.findViewById(R.id.exo_full_screen).setOnClickListener(this);
        View mute = playerView.findViewById(R.id.mute);
        mute.setVisibility(View.VISIBLE);
        // The player view's tag records whether sound is on. Only a tag of false unmutes; a null
        // tag, as on a fresh view, or a tag of true mutes, so the first tap on a new view mutes
        // it. The icon and tag change together with the volume.
        playerView.findViewById(R.id.mute).setOnClickListener(v -> {
            if (playerView.getPlayer() != null && playerView.getPlayer() != null) {
                if (playerView.getTag() != null && !((boolean) playerView.getTag())) {
                    playerView.getPlayer().setVolume(1f);
                    playerView.setTag(true);
                    TextAwesome aw = playerView.findViewById(R.id.mute);
                    aw.setText(R.string.fa_volume_up);
                } else {
                    playerView.getPlayer().setVolume(0f);
                    playerView.setTag(false);
                    TextAwesome aw = playerView.findViewById(R.id.mute);
                    aw.setText(R.string.fa_volume_off);
                }
            }
        });

        this.viewSize = viewSize;
        this.usePreviewController = usePreviewController;
    }

    @Override
    public void onBind(BaseViewHolder holder, Object item, int i) {
        // The item must be an Attachment; any other type throws ClassCastException here.
        attachment = (Attachment) item;
        // Attachments without a repositoryType get a Fresco preview with a low-resolution request.
        // The others get only FIT_XY scaling and the fixed layoutParams.
        if (attachment.repositoryType == null) {
            // -1 marks the placeholder as unset; it is filled once and then kept on the
            // attachment.
            if (attachment.placeHolderID == -1) {
                attachment.placeHolderID = Utility.getPlaceHoldeImageResourceID();
            }
            Uri lowResUri = null;
            // A missing small preview becomes Uri.EMPTY, and a missing full preview falls back to
            // the small one.
            if (attachment.smallPreviewURL != null) {
                lowResUri = Uri.parse(attachment.smallPreviewURL);
            } else {
                lowResUri = Uri.EMPTY;
            }
            Uri imageUri = null;
            if (attachment.previewURL != null) {
                imageUri = Uri.parse(attachment.previewURL);
            } else
                imageUri = lowResUri;

            AbstractDraweeController draweeController = null;
            if (usePreviewController) {
                String url = attachment.previewURL != null ? attachment.previewURL : "";
                if (url.startsWith("file://")) {
                    url = attachment.extraData != null ? attachment.extraData : "";
                    lowResUri = Uri.EMPTY;
                }
                HashMap dim = Utility.getParameterFromURL(url);
                String height = (String) dim.get("height");
                String width = (String) dim.get("width");
                playerView.getLayoutParams().width = viewSize;
                playerView.getLayoutParams().height = viewSize;

                // Example: a URL with width=640 and height=360 sets the aspect ratio to 640 / 360
                // ≈ 1.78. A value that is present but not numeric makes Integer.parseInt throw.
                if (height == null || height.isEmpty() || width == null || width.isEmpty()) {

                   imageView.getLayoutParams().height = this.viewSize;

                } else {

                    float actualHeight = Integer.parseInt(height);
                    float actualWidth = Integer.parseInt(width);
                    imageView.setAspectRatio(actualWidth / actualHeight);
                    ((ViewGroup) imageView.getParent()).setPadding(0, 0, 0, 0);
                }
                // Whichever size branch ran, the image and player layouts end up as a square of
                // side viewSize.
                imageView.getLayoutParams().height = this.viewSize;
                imageView.getLayoutParams().width = this.viewSize;
                ((ViewGroup) imageView.getParent()).setPadding(0, 0, 0, 0);

                GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
                hierarchy.setRoundingParams(new RoundingParams().setCornersRadius(0));
                // The listener applies the loaded image's aspect ratio as each intermediate and
                // final image arrives.
                PlayerImageListener listener = new PlayerImageListener(this);

                // Passing the old controller lets Fresco reuse it when this recycled view is bound
                // again.
                draweeController = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(lowResUri))
                        .setImageRequest(ImageRequest.fromUri(imageUri))
                        .setOldController(imageView.getController())
                        .setControllerListener(listener)
                        .setAutoPlayAnimations(false)
                        .build();
            } else {
                imageView.getHierarchy().setPlaceholderImage(attachment.placeHolderID);
                draweeController = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(lowResUri))
                        .setImageRequest(ImageRequest.fromUri(imageUri))
                        .setOldController(imageView.getController())
                        .setAutoPlayAnimations(false)
                        .build();
            }
            if (draweeController != null) imageView.setController(draweeController);

            // These settings are applied after either controller is set, so the placeholder is
            // always stretched. The real image is cropped around the top centre: x 0.5 is the
            // horizontal middle and y 0.0 is the top edge.
            imageView.getHierarchy().setPlaceholderImage(
                    attachment.placeHolderID,
                    ScalingUtils.ScaleType.FIT_XY);
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
        } else {
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            imageView.setLayoutParams(layoutParams);
            playerView.setLayoutParams(layoutParams);
        }
        // Resets views that a previous bind or error changed, including the failure text set by
        // onPlayerError.
        imageView.setVisibility(View.VISIBLE);
        convertingText.setVisibility(View.GONE);
        convertingText.setText(R.string.str_video_conversion);
        progressBar.setVisibility(View.VISIBLE);
        // A usable streaming URL, or a status already requested, shows the player. The holder's
        // stage moves 0 to 1 on the first such bind and 1 to 2 on the next.
        if ((attachment.mobileStreamingUrl != null && !attachment.mobileStreamingUrl.isEmpty()) || statusRequested) {
            playerView.setVisibility(View.VISIBLE);
            if (playbackStage == 0)
                playbackStage = 1;
            else if (playbackStage == 1)
                playbackStage = 2;
            // A null streaming URL, possible when only statusRequested led here, becomes
            // Uri.EMPTY, which initialize treats as nothing to play.
            Uri uri = attachment.mobileStreamingUrl != null ? Uri.parse(attachment.mobileStreamingUrl) : null;
            Log.i("", "bind: " + attachment.mobileStreamingUrl);
            if (uri == null) {
                uri = Uri.EMPTY;
            }
            if (uri != null) {
                playbackUri = uri;
            }
        } else {
            // Without a streaming URL, stage 2 falls back to the plain videoURL. At any stage,
            // this branch then requests the conversion status and shows the converting message.
            if (playbackStage == 2) {
                Uri uri = attachment.videoURL != null ? Uri.parse(attachment.videoURL) : null;
                Log.i("", "bind: " + attachment.videoURL);
                if (uri == null) {
                    uri = Uri.EMPTY;
                }
                if (uri != null) {
                    playbackUri = uri;
                }
            }
            getStatusOfVideo();
            convertingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Marks the request so that the next bind takes the player branch even with no
            // streaming URL yet.
            statusRequested = true;
        }
    }

    @NonNull
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        // With no helper yet, Toro gets an empty PlaybackInfo.
        return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    @Override
    public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
        // Stops audio played through AudioExoService on the current base activity before the video
        // starts.
        if (BaseActivity.baseIntsance != null)
            AudioExoService.Companion.stopPlaying((Activity) BaseActivity.baseIntsance.get());
        if (playerHelper == null) {
            // A null or empty playbackUri makes initialize return without a helper; play, pause
            // and isPlaying then do nothing through their null checks.
            if (playbackUri != null && !playbackUri.toString().isEmpty()) {
                playerHelper = new ExoPlayerViewHelper(this, playbackUri);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                playerHelper.addEventListener(this);
            } else return;
        }
        // Without saved playback info the helper is not initialized and only the spinner shows. An
        // exception during initialization is swallowed, which leaves the spinner visible.
        if (playbackInfo != null) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                playerHelper.initialize(container, playbackInfo);
            } catch (Exception e) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void play() {
        if (playerHelper != null) {
            playerHelper.play();
        }
        // Resumes from the position that release stored, then clears it so it applies only once,
        // and starts muted. Example: a release at 8500 ms stores 7500 and playback seeks there; a
        // release at 1500 ms stores 500, which is not above 1000, so no seek happens.
        if (playerView.getPlayer() != null && attachment.resumePosition > 1000) {
            playerView.getPlayer().seekTo(attachment.resumePosition);
            attachment.resumePosition = 0;
            if (playerView.getPlayer() != null) {
                playerView.getPlayer().setVolume(0);
            }
        }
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
            if (playerView.getPlayer() != null) {
                // Backs the saved position off by one second so playback resumes slightly before
                // where it stopped.
                attachment.resumePosition = playerView.getPlayer().getCurrentPosition() - 1000;
                Log.d("resumePosition ", "" + attachment.resumePosition);
            }
            playerHelper.release();
            // Dropping the helper makes the next initialize build a new one from the current
            // playbackUri.
            playerHelper = null;
        }
        imageView.setVisibility(View.GONE);
    }

    @Override
    public boolean wantsToPlay() {
        // The player asks to play only when at least 55% of it is visible in the container.
        return ToroUtil.visibleAreaOffset(this, playerView.getParent()) >= 0.55;
    }

    @Override
    public int getPlayerOrder() {
        // Toro orders competing players by adapter position.
        return getAdapterPosition();
    }

    @Override
    public void onClick(View view) {
        if (attachment != null) {
            Intent intent = new Intent(context, StreamingView.class);
            intent.putExtra("url", attachment.url);
            intent.putExtra("content_type", attachment.contentType);
            intent.putExtra("file_name", attachment.name);
            intent.putExtra("previewURL", attachment.previewURL);
            intent.putExtra("streamingUrl", attachment.mobileStreamingUrl);
            // seekTo, seekWindow and image go into the intent only when a player exists. An
            // unseekable window sends C.TIME_UNSET, and a negative position is clamped to 0.
            long seekTo = C.TIME_UNSET;
            int seekWindow = 0;
            if (playerView.getPlayer() != null) {
                seekWindow = playerView.getPlayer().getCurrentWindowIndex();
                seekTo = !playerView.getPlayer().isCurrentWindowSeekable() ? C.TIME_UNSET
                        : Math.max(0, playerView.getPlayer().getCurrentPosition());
                intent.putExtra("seekTo", seekTo);
                intent.putExtra("seekWindow", seekWindow);
                intent.putExtra("image", attachment.previewURL);
            }
            // Marks the host screen as having launched an activity. Each screen type has its own
            // flag or method, and ColleagueProfileView also refreshes its wall tab.
            if (context instanceof ColleagueProfileView) {
                ((ColleagueProfileView) context).isActivityPerformed = true;
                ((ColleagueProfileView) context).updateWallTabDetails();
            } else {
                if (context instanceof ProjectWallScreen) {
                    ((ProjectWallScreen) context).makeActivityPerfromed();
                } else if (context instanceof BaseActivity) {
                    ((BaseActivity) context).isActivityPerformed = true;
                }
            }
            // Request code 4000 identifies the full-screen result. release then stops inline
            // playback and saves the resume position.
            context.startActivityForResult(intent, 4000);
            release();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // ENDED and READY both clear the spinner, the preview image and the converting text.
        if (playbackState == Player.STATE_ENDED) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            convertingText.setVisibility(View.GONE);
        } else if (playbackState == Player.STATE_READY) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            convertingText.setVisibility(View.GONE);
            if (playerView.getPlayer() != null && playerView.getPlayer() != null) {
                // Only a tag of true keeps the sound on; null or false mutes. The tag is rewritten
                // so that the mute button's toggle matches.
                if (playerView.getTag() != null && (boolean) playerView.getTag()) {
                    playerView.getPlayer().setVolume(1f);
                    TextAwesome aw = playerView.findViewById(R.id.mute);
                    aw.setText(R.string.fa_volume_up);
                    playerView.setTag(true);
                } else {
                    playerView.getPlayer().setVolume(0f);
                    TextAwesome aw = playerView.findViewById(R.id.mute);
                    aw.setText(R.string.fa_volume_off);
                    playerView.setTag(false);
                }

            }
            playerView.showController();
        } else {
            // Idle and buffering show the spinner. Idle also brings back the preview image, while
            // buffering leaves the current frame in view.
            progressBar.setVisibility(View.VISIBLE);
            if (playbackState != Player.STATE_BUFFERING) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Each error advances one fallback stage. Going from stage 1 to 2 asks for the conversion
        // status once.
        if (playbackStage == 1) {
            playbackStage = 2;
            if (attachment != null && !statusRequested) {
                getStatusOfVideo();
                statusRequested = true;
            }
            Log.e("", "onPlayerError: STREAMING fail to play ");
        } else if (playbackStage == 2) {
            // The videoURL takes effect only when initialize next builds a helper after a release.
            // A null videoURL becomes empty, which initialize treats as nothing to play.
            playbackStage = 3;
            if (attachment.videoURL == null) {
                attachment.videoURL = "";
            }
            playbackUri = Uri.parse(attachment.videoURL);
            Log.e("", "onPlayerError: M3U8 fail to play ");
        }else if (playbackStage == 3) {
            playbackStage = 4;
            // The redirect target is videoURLMobile, or url when that is null or empty. With
            // neither, no request is sent, and the next error goes on to stage 4 handling.
            String url = attachment.videoURLMobile;
            if(url == null || url.isEmpty()){
                url = attachment.url;
            }
            if(url != null  && !url.isEmpty()) {
                // This holder is the listener for the redirect, so its reply arrives in
                // gotResponse.
                new CommunicationManager().sendRequestForRedirection(attachment.name, attachment.contentType,url, this);
            }
        } else if (playbackStage == 4 && !statusRequested) {
            // Stage 4 with no status request yet restarts the chain at stage 0 and asks for the
            // status. Any other case ends in the failure message.
            playbackStage = 0;
            getStatusOfVideo();
            statusRequested = true;
            Log.e("", "onPlayerError: STATUS_LAST fail to play ");
        } else {
            // Reached at stage 0, or at stage 4 once a status request was already made: playback
            // stops and the failure text replaces the converting message.
            release();
            imageView.setVisibility(View.VISIBLE);
            convertingText.setVisibility(View.VISIBLE);
            convertingText.setText(R.string.str_feed_fail_load);
            progressBar.setVisibility(View.GONE);
        }
    }

    @NotNull
    @Override
    public View getPlayerView() {
        return playerView;
    }

    /**
     * The remaining player callbacks have no effect here; only state changes and errors update the
     * views.
     */
    @Override
    public void onCues(List<Cue> cues) {

    }

    @Override
    public void onMetadata(Metadata metadata) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * Returns true only when a request was sent. It skips the request when a streaming URL already
     * exists or when videoRqeuestStatus is 1 or 2; this method sets it to 1 after sending.
     */
    private boolean sendVideoStatusRequest(boolean force) {
        Log.d("Video_Status", ":sendVideoStatusRequest" + ((MModel) attachment).id + "   " + attachment.videoRqeuestStatus + "  " + force);
        if (attachment.mobileStreamingUrl != null && !attachment.mobileStreamingUrl.isEmpty())
            return false;
        if (attachment.videoRqeuestStatus == 1 || attachment.videoRqeuestStatus == 2)
            return false;
        Log.d("sendVideoStatusReq", ":attID--" + ((MModel) attachment).id);
        // The reference ID is the last path segment of attachment.url without its query, read as
        // hex; for …/a/ff3c?sig=1 the segment is ff3c. A null url throws here, and
        // getStatusOfVideo's catch swallows that.
        String attURL = attachment.url;
        String attURLID = attURL.substring(attURL.lastIndexOf("/") + 1);
        if (attURLID.contains("?")) {
            attURLID = attURLID.substring(0, attURLID.indexOf("?"));
        }
        String refID = "" + Utility.hexToLong(attURLID);
        // The reply goes to the current base activity as an ICacheModifiedListener, not to this
        // holder.
        RequestUtility.sendGetVideoStreamingURLRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(), refID, attachment);
        attachment.videoRqeuestStatus = 1;
        return true;
    }

    /**
     * When no request was sent and the streaming URL is still missing, this queues
     * refreshVisibleStatus on the player view to run 30 seconds later. Any exception ends the
     * method silently.
     */
    public void getStatusOfVideo() {
        try {
            boolean factor = sendVideoStatusRequest(false);
            if (attachment.mobileStreamingUrl == null || attachment.mobileStreamingUrl.isEmpty()) {

                Log.d("Video_Status", ":getStatusOfVideo" + ((MModel) attachment).id + "   " + attachment.videoRqeuestStatus);
                if (!factor) {
                    // Check the conversion status again later while the video is still converting
                    playerView.postDelayed(() -> refreshVisibleStatus(this), 30000);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public MResponse gotResponse(HashMap object) {
        // Only a "200" entry is handled. A status of "304" keeps the current streaming URL;
        // anything else stores the new one and resets this holder's stage to 0.
        if (object.containsKey("200")) {
            // The response_code value is flattened into a string, from which FileUtility.getStatus
            // takes the status code.
            String info = CacheIntentUtils.appendMapValue(object, "response_code", new StringBuilder());
            Log.d("Streaming got response", "Response from server--" + info);
            String respcde = FileUtility.getStatus(info);
            Log.d("StreamingViewOld", "info " + info);
            if (!respcde.equals("304")) {
                attachment.mobileStreamingUrl = CacheIntentUtils.appendMapValue(object, "200", new StringBuilder());
                // With the stage back at 0, the next bind holding this URL moves to stage 1 and
                // tries streaming first.
                playbackStage = 0;
            }
        }
        // Always returns null.
        return null;
    }
}
