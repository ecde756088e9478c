/*
 * Shows a list of attachments as tiles. Images load through Fresco with a low-resolution preview
 * first, files held in outside repositories show a fixed icon, other files show an icon and their
 * name, and videos can play inline in their tile. Every adapter instance shares one static
 * ExoPlayer and the static currentUrl, so only one video plays at a time, and rebinding the tile
 * whose attachment url matches currentUrl rebuilds playback there. A tap goes through
 * onAttachmentClick to onItemClick, which opens a viewer activity, starts inline playback or asks
 * the server for a streaming URL. Playback errors step through the stages of onPlayerError, and a
 * redirect answer arriving in gotResponse restarts playback, while the scroll listeners and
 * releasePlayer return a tile to its thumbnail.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.story.ShareStoriesActivity;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RecyclerViewTouchEventBlocker;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.exoplyer2.EventLogger;
import com.ms.engage.widget.exoplyer2.IReleasePlayer;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.loader.FadingCircle;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Every holder is an AttachmentViewHolder. The Player.EventListener callbacks drive the inline
 * video tiles, IReleasePlayer lets the host stop playback and clear currentUrl, and IHttpListener
 * receives the answer to the redirect request.
 */
public class AttachmentRecyclerAdapter extends RecyclerView.Adapter implements Player.EventListener, IReleasePlayer, IHttpListener {

    /**
     * Static, so one player is shared by every adapter instance, and releasePlayer on any adapter
     * stops whatever video is playing. Null means nothing is playing, which startPlayback needs in
     * order to build and prepare a new player.
     */
    private static SimpleExoPlayer player;
    protected String feedId = "";
    /**
     * Reused by the scroll listeners to read how much of the player view is on screen, so no
     * rectangle is allocated on each scroll event.
     */
    private final Rect visibleRect = new Rect();
    FadingCircle loader;
    /**
     * Tells which source the current attempt plays: 1 the streaming URL, 2 a URL from a status
     * request, 3 videoURL, 4 a redirected URL, and 0 a URL from the second status request.
     * onPlayerError reads it to pick the next fallback and advances it.
     */
    int playbackErrorStage;
    protected ArrayList list;
    /**
     * Weak so the adapter does not keep the activity alive. Each host.get() call here assumes the
     * activity still exists and casts it to Activity or Context.
     */
    protected WeakReference host;
    /**
     * A 50dp square, in pixels, shared by the icon-only tiles of non-media files and repository
     * files.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private Object parentData;
    private RecyclerView recyclerView;
    private boolean autoPlayAnimations;
    /**
     * Width in pixels given to the image or player of a lone attachment. It is the screen width,
     * minus 20dp when the list is a RecyclerViewTouchEventBlocker, or 350dp for replies inside
     * FeedDetailsView.
     */
    int displayWidth;
    private DefaultTrackSelector trackSelector;
    private DefaultBandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    protected Handler handler;
    private boolean readOnly = false;
    /**
     * Set by the constructor when the parent Comment has a parentID other than "-1"; the holder
     * then fixes its image at 250dp square.
     */
    boolean isReply = false;
    /**
     * Adapter position of the video being played, or -1 when none. onPlayerError and gotResponse
     * use it to find the attachment to retry, and -1 makes them redraw the whole list instead.
     */
    private int playPosition = -1;
    /**
     * Holder whose PlayerView shows the shared player. The scroll listeners measure it, and
     * releasePlayer restores its thumbnail and clears it.
     */
    private AttachmentViewHolder currentHolder;
    /**
     * Attachment url of the video playing inline, static like player. onBindViewHolder compares it
     * case-insensitively with each video tile to decide where playback is rebuilt after a rebind.
     */
    private static String currentUrl;
    private EventLogger eventLogger;
    // Releases the inline player once less than 45% of it stays visible.
    public RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Any exception while measuring or releasing is printed and swallowed, so scrolling
            // goes on.
            try {
                if (currentHolder != null) {
                    // The rectangle is in the view's own coordinates: when the view leaves towards
                    // the right or bottom, its right or bottom edge is the number of pixels still
                    // shown; when it leaves towards the left or top, its left or top edge is the
                    // number hidden.
                    currentHolder.playerView.getLocalVisibleRect(visibleRect);
                    // The player's width is the divisor on both axes; it equals the height when a
                    // lone video is sized as a displayWidth square.
                    int height = currentHolder.playerView.getWidth();
                    // Starting at 100 keeps the player when no branch applies, such as a zero
                    // width or a horizontal move with nothing hidden on the left.
                    int visibleHeightPercentage = 100;
                    if (dx < 0 && height > 0) {
                        // Example: a width of 400 with the visible right edge at 160 gives 160 *
                        // 100 / 400 = 40, below 45, so the player is released.
                        visibleHeightPercentage = (visibleRect.right * 100) / height;
                    } else if (dx > 0 && visibleRect.left > 0 && height > 0) {
                        visibleHeightPercentage = 100 - ((visibleRect.left * 100) / height);
                    } else if (dy < 0 && height > 0) {
                        visibleHeightPercentage = (visibleRect.bottom * 100) / height;
                    } else if (dy > 0 && height > 0) {
                        // Example: a width of 400 with 240 pixels hidden at the top gives 100 - 60
                        // = 40, which releases the player.
                        visibleHeightPercentage =         100 - ((visibleRect.top * 100) / height);
                    }

                    if (visibleHeightPercentage < 45) {
                        // Captured first because releasePlayer and the reset below clear the
                        // position that still has to be redrawn.
                        int releasedPosition = playPosition;
                        releasePlayer();
                        playPosition = -1;
                        // Clearing currentUrl keeps onBindViewHolder from restarting playback when
                        // this tile is rebound.
                        currentUrl = "";
                        // Posted so the item change is notified after this scroll callback returns
                        // instead of from inside it.
                        recyclerView.post(() -> notifyItemChanged(releasedPosition));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * The host's application must be an EngageApp. The bandwidth meter is passed only when
     * isLiveOptional is true; startPlayback asks for that variant and keeps it for HLS, while the
     * other source types in buildMediaSource get a factory without the meter.
     */
    private DataSource.Factory createDataSourceFactory(boolean isLiveOptional) {
        return ((EngageApp) ((Activity) host.get()).getApplication())
                .buildDataSourceFactory(isLiveOptional ? bandwidthMeter : null);
    }
    /**
     * Applies the same 45% rule when the tiles sit in a NestedScrollView, which only scrolls
     * vertically, so only dy is examined.
     */
    public NestedScrollView.OnScrollChangeListener onScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Positive dy means the content moved up and the player is leaving through the top;
            // negative means it is leaving through the bottom.
            int dy = scrollY - oldScrollY;
            if (currentHolder != null) {
                // A zero width, before the player view is laid out, would make the division below
                // fail, so measuring waits until it has a size.
                if (currentHolder.playerView.getWidth() > 0) {
                    currentHolder.playerView.getLocalVisibleRect(visibleRect);
                    int height = currentHolder.playerView.getWidth();

                    int visibleHeightPercentage = 100;
                    if (dy < 0) {
                        visibleHeightPercentage = (visibleRect.bottom * 100) / height;
                    } else if (dy > 0) {
                        visibleHeightPercentage = 100 - ((visibleRect.top * 100) / height);
                    }

                    // Example: a width of 500 with 300 pixels hidden at the top gives 100 - 60 =
                    // 40, so playback stops and the tile is redrawn.
                    if (visibleHeightPercentage < 45) {
                        int releasedPosition = playPosition;
                        releasePlayer();
                        playPosition = -1;
                        currentUrl = "";
                        v.post(() -> notifyItemChanged(releasedPosition));
                    }
                }
            }
        }

    };

    /**
     * The list holds Attachment objects. data is the owning feed item or Comment; it decides reply
     * sizing here and which viewer onItemClick opens.
     */
    public AttachmentRecyclerAdapter(ArrayList list, Activity host, Handler handler, Object data, RecyclerView recyclerView) {
        this.list = list;
        this.host = new WeakReference<>(host);
        // Converted from dp so icon tiles keep the same physical size on every screen density.
        this.layoutParams = new RelativeLayout.LayoutParams(Utility.convertSizeInDP((Context) this.host.get(), 50), Utility.convertSizeInDP((Context) this.host.get(), 50));
        this.handler = handler;
        this.parentData = data;
        this.recyclerView = recyclerView;
        // The 20dp taken off for a RecyclerViewTouchEventBlocker is recomputed the same way in
        // setData and notifyAdapterForConfigChange.
        this.displayWidth = UiUtility.getDisplayPixelWidth((Context) this.host.get()) - (recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx((Context) this.host.get(), 20) : 0) ;
        // Only on these detail-style hosts do animated images in the tiles start playing by
        // themselves; elsewhere the Fresco controllers are built with autoplay off.
        if (host instanceof ShareStoriesActivity || host instanceof FeedDetailsView || host instanceof NewReaderPostDetailActivity || host instanceof PageDetailActivity
                || host instanceof IdeaDetailView || host instanceof IdeaCampaignDetailActivity) {
            autoPlayAnimations = true;
        }
        // Spinner drawable that styleProgressBar installs when the app package is com.ms.engage;
        // one instance serves every tile.
        loader = new FadingCircle();
        // A Comment parent must carry a non-null parentID here, since equals is called on it; "-1"
        // marks a top-level comment.
        if(data instanceof Comment && !((Comment) data).parentID.equals("-1")){
            isReply = true;
            if (host instanceof FeedDetailsView) {
                displayWidth = UiUtility.dpToPx(host, 350);
            }
        }
    }

    /**
     * Sent with the image viewer intent and the download request. When null, onItemClick stops
     * after the image permission check, and for a non-Comment parent it must parse as a positive
     * integer for the image viewer to open.
     */
    public void setFeedId(String id) {
        this.feedId = id;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // Bridges the raw-typed adapter callback to the typed overload below; the cast holds
        // because onCreateViewHolder only makes AttachmentViewHolder.
        onBindViewHolder((AttachmentViewHolder) holder, position);
    }

    protected SoftReference imageViewReference;

    @Override
    @NotNull
    public AttachmentViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int i) {
        // Every item uses the same layout whatever its view type; the bind step decides which of
        // its views show.
        return new AttachmentViewHolder(LayoutInflater.from((Context) host.get()).inflate(R.layout.image_with_title_layout, parent, false));
    }

    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * While set, onAttachmentClick ignores taps, so the tiles only display their content.
     */
    public void setIsReadOnlyView(boolean value) {
        readOnly = value;

    }

    /**
     * Looks up the thumbnail, name, play icon, inline player and spinner of one tile from
     * image_with_title_layout.
     */
    class AttachmentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView title;
        ImageView playImage;
        PlayerView playerView;
        View progressBarView;

        public AttachmentViewHolder(View v) {
            super(v);
            image =v.findViewById(R.id.attach_image);
            title = v.findViewById(R.id.title);
            playImage = v.findViewById(R.id.play_image);
            progressBarView = v.findViewById(R.id.progressBar);
            playerView = v.findViewById(R.id.player_view);
            // isReply is read when each holder is built, so the constructor must set it before the
            // first onCreateViewHolder, which it does.
            if (isReply){
                image.getLayoutParams().height = UiUtility.dpToPx(v.getContext(), 250);
                image.getLayoutParams().width = UiUtility.dpToPx(v.getContext(), 250);
            }
        }

    }

    /**
     * The null checks let callers pass currentHolder even when no tile is playing.
     */
    private void setProgressVisibility(AttachmentViewHolder holder, int visibility) {
        if (holder != null && holder.progressBarView!= null) {
            holder.progressBarView.setVisibility(visibility);

        }
    }

    /**
     * Items without a repositoryType take the media path below and items with one get a repository
     * icon; in both cases the name is set and the tap listener attached last.
     */
    public void onBindViewHolder(@NotNull AttachmentViewHolder holder, int i) {
        Attachment t = (Attachment) list.get(i);
        // The extension of the name decides whether the item counts as an image; a null name
        // counts as no extension.
        boolean isImage = FileUtility.isImage(FileUtility.getExtentionOfFile(t.name!=null ? t.name : ""));

        boolean isVideo = FileUtility.isVideoAttachment(t);

        // A null repositoryType marks a file held by this service; any other value names an
        // outside repository handled in the else branch at the end.
        if (t.repositoryType == null) {
            SimpleDraweeView image = holder.image;
            ImageView imageView = holder.playImage;

            Attachment attachment = (Attachment) list.get(i);
            String extention = FileUtility.getExtentionOfFile(attachment.name);

            int placeHolder = R.drawable.place_holder_bg;

            boolean isvideo = FileUtility.isVideoAttachment(attachment);

            if (isvideo) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            image.getHierarchy().setPlaceholderImage(placeHolder);
            try {
                // Non-media files clear any picture left by a recycled tile and show an icon
                // chosen by file extension.
                if (!FileUtility.isImage(extention) && !isvideo) {
                    image.setImageURI(Uri.EMPTY);
                    image.getHierarchy().setPlaceholderImage(FileUtility.getImageForExtension(attachment.name));
                } else if (isvideo) {
                    imageView.setVisibility(View.VISIBLE);

                    String key = attachment.url;
                    // Cache.convertedUrl maps an attachment url to a playable URL. Without an
                    // entry the tile only offers its thumbnail and play icon.
                    if (Cache.convertedUrl.get(key) == null) {
                        imageView.setVisibility(View.VISIBLE);
                        image.setVisibility(View.VISIBLE);
                        setProgressVisibility(holder, View.GONE);

                        holder.playImage.setVisibility(View.VISIBLE);
                        holder.playerView.setVisibility(View.GONE);
                    } else {
                        // This tile's attachment is the one marked as playing, as after
                        // notifyItemChanged or setData, so playback is rebuilt in this holder with
                        // the converted URL.
                        if (currentUrl != null && currentUrl.equalsIgnoreCase(key)) {
                            currentHolder = holder;
                            holder.playImage.setVisibility(View.GONE);
                            holder.playerView.setVisibility(View.VISIBLE);
                            styleProgressBar(holder);
                            holder.image.setVisibility(View.GONE);
                            // Released directly rather than through releasePlayer, so the previous
                            // holder's views stay as they are and startPlayback finds a null
                            // player and builds a new one.
                            if (player != null) {
                                player.release();
                                player = null;
                            }
                            startPlayback(holder.playerView, (String) Cache.convertedUrl.get(key));
                            adjustSingleImageSize(holder);
                            currentUrl = key;
                            holder.playerView.getLocalVisibleRect(visibleRect);
                            holder.playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                            holder.playerView.findViewById(R.id.exo_full_screen).setOnClickListener(v -> openStreamingView(this, attachment, v));

                            holder.playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
                            holder.playerView.findViewById(R.id.mute).setOnClickListener(v -> toggleMute(holder, v));
                            // Tag false means muted; the new player starts silent, and
                            // onPlayerStateChanged reapplies the tag's state once playback is
                            // ready.
                            holder.playerView.findViewById(R.id.mute).setTag(false);
                            player.setVolume(0f);
                        } else {
                            // Any other video tile shows its thumbnail and play icon with the
                            // player and full-screen button hidden.
                            holder.playImage.setVisibility(View.VISIBLE);
                            image.setVisibility(View.VISIBLE);
                            holder.playerView.setVisibility(View.GONE);
                            holder.playerView.findViewById(R.id.exo_full_screen).setVisibility(View.GONE);
                        }
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // A failure in the block above clears the image so a recycled tile does not keep
                // an old picture.
                image.setImageURI(Uri.EMPTY);
            }


            if (isImage || isVideo) {
                // -1 means no placeholder was picked yet; storing the pick on the attachment keeps
                // the same placeholder on every rebind.
                if (t.placeHolderID == -1) {
                    t.placeHolderID = Utility.getPlaceHoldeImageResourceID();
                }
                Uri thumbnailUri;
                if (t.smallPreviewURL != null) {
                    thumbnailUri = Uri.parse(t.smallPreviewURL);
                } else {
                    thumbnailUri = Uri.EMPTY;
                }
                Uri uri;
                // Without a previewURL the main request reuses the thumbnail, so at least that
                // loads; without either, both requests use an empty URI.
                if (t.previewURL != null) {
                    uri = Uri.parse(t.previewURL);
                } else {
                    uri = thumbnailUri;
                }
                AbstractDraweeController controller = null;
                // A lone attachment fills displayWidth and takes its height from the image's
                // proportions; with several attachments each tile keeps the layout's size and
                // crops.
                if (list.size() == 1) {
                    String url = t.previewURL != null ? t.previewURL : "";
                    if (url.startsWith("file://")) {
                        thumbnailUri = Uri.EMPTY;
                        url = t.extraData != null ? t.extraData : "";
                    }
                    // The width and height query parameters give the proportions before any pixels
                    // load. Example: width=1200 and height=800 give an aspect ratio of 1.5, so
                    // with displayWidth 1080 the view becomes 720 pixels tall.
                    HashMap parameter = Utility.getParameterFromURL(url);
                    String heightString = (String) parameter.get("height");
                    String widthString = (String) parameter.get("width");
                    holder.image.getLayoutParams().width = displayWidth;
                    if (isImage) {
                        if (heightString != null && !heightString.isEmpty() && widthString != null && !widthString.isEmpty()) {
                            int h = Integer.parseInt(heightString);
                            int w = Integer.parseInt(widthString);
                            holder.image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            holder.image.setAspectRatio((float)w/h);
                        }

                    } else {
                        // A lone video gets a square thumbnail, the same size
                        // adjustSingleImageSize gives its player.
                        holder.image.getLayoutParams().height = displayWidth;
                    }
                    ((ViewGroup) holder.image.getParent()).setPadding( 0, 0, 0, 0);
                    // A zero radius removes any rounding the tile hierarchy had, so the single
                    // image has square corners.
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadius(0);
                    GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
                    hierarchy.setRoundingParams(roundingParams);

                    // Resizes the view from the real pixel size as soon as the low-resolution
                    // image and then the final one arrive.
                    BaseControllerListener listener = new BaseControllerListener() {
                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            applyAspectScale(holder.image, (ImageInfo) imageInfo);

                        }

                        @Override
                        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            applyAspectScale(holder.image, (ImageInfo) imageInfo);
                        }
                    };

                    controller = Fresco.newDraweeControllerBuilder()
                            .setLowResImageRequest(ImageRequest.fromUri(thumbnailUri))
                            .setImageRequest(ImageRequest.fromUri(uri))
                            .setOldController(holder.image.getController())
                            .setControllerListener(listener)
                            .setAutoPlayAnimations(autoPlayAnimations)
                            .build();
                } else {
                    // In a grid the tile size is fixed, so the listener only chooses how the
                    // loaded image is scaled inside it.
                    BaseControllerListener listener = new BaseControllerListener() {
                        @Override
                        public void onIntermediateImageSet(String id, Object fbImage) {
                            super.onIntermediateImageSet(id, fbImage);
                            applyImageScale(AttachmentRecyclerAdapter.this, (ImageInfo) fbImage, holder);
                        }

                        @Override
                        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            applyImageScale(AttachmentRecyclerAdapter.this, (ImageInfo) imageInfo, holder);
                        }
                    };
                    GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
                    hierarchy.setPlaceholderImage(t.placeHolderID);
                    controller = Fresco.newDraweeControllerBuilder()
                            .setLowResImageRequest(ImageRequest.fromUri(thumbnailUri))
                            .setImageRequest(ImageRequest.fromUri(uri))
                            .setOldController(holder.image.getController())
                            .setAutoPlayAnimations(autoPlayAnimations)
                            .setControllerListener(listener)
                            .build();
                }

                if (controller != null) {
                    holder.image.setController(controller);
                }
                GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
                hierarchy.setPlaceholderImage(t.placeHolderID, ScalingUtils.ScaleType.FIT_XY);
                holder.title.setVisibility(View.GONE);
                // Crops to fill the tile while keeping the horizontal centre and the top edge,
                // since the focus point is in fractions of width and height. These defaults last
                // until a controller listener sets the scale type from the loaded image.
                holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                holder.image.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
            } else {
                // Other files show their name under a 50dp icon that is stretched to fit.
                holder.title.setVisibility(View.VISIBLE);
                holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                holder.image.setLayoutParams(layoutParams);
            }
        } else {
            // Repository files always get a 50dp icon with any loaded picture cleared. The icon is
            // matched on the type name ignoring case, and any unknown type gets the generic file
            // reference icon.
            holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            holder.image.setLayoutParams(layoutParams);
            holder.image.setImageURI(Uri.EMPTY);
            if (t.repositoryType.equalsIgnoreCase("Sharepoint")) {
                holder.image.getHierarchy().setPlaceholderImage(R.drawable.sharepoint);
            } else if (t.repositoryType.equalsIgnoreCase("GoogleDocs")) {
                holder.image.getHierarchy().setPlaceholderImage(R.drawable.google_docs);
            } else if (t.repositoryType.equalsIgnoreCase("Box.Net") || t.repositoryType.equalsIgnoreCase("Box")) {
                holder.image.getHierarchy().setPlaceholderImage(R.drawable.box_net);
            } else if (t.repositoryType.equalsIgnoreCase("DropBox")) {
                holder.image.getHierarchy().setPlaceholderImage(R.drawable.drop_box);
            } else if (t.repositoryType.equalsIgnoreCase("SkyDrive")) {
                holder.image.getHierarchy().setPlaceholderImage(R.drawable.sky_drive);
            } else if (t.repositoryType.equalsIgnoreCase("Office365")) {
                holder.image.getHierarchy().setPlaceholderImage(R.drawable.office);
            } else
                holder.image.getHierarchy().setPlaceholderImage(R.drawable.mangoapps_file_refrence);

        }

        // The name is set for every item but only shows where a branch above made the title
        // visible.
        holder.title.setText(t.name);

        // The listener keeps the position from bind time, which stays right until the list changes
        // and the item is rebound.
        holder.itemView.setOnClickListener(v -> onAttachmentClick(this, i, holder, v));
    }

    /**
     * Used for a lone image. When both sides are under 200 pixels the image keeps its natural
     * size, centred; otherwise the view takes the image's aspect ratio and the image fills it.
     * Example: 1200 x 300 gives 4.0, so at displayWidth 1080 the view is 270 pixels tall. Null
     * info is ignored.
     */
    void applyAspectScale(SimpleDraweeView simpleDraweeView, @Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            int w = imageInfo.getWidth();
            int h = imageInfo.getHeight();

            if (w < 200 && h < 200) {
                simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {

                float aspectRatio = (float) w / (float) h;
                simpleDraweeView.setAspectRatio(aspectRatio);
                simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Used for grid tiles with the same 200-pixel rule: small images are centred unscaled, larger
     * ones crop to fill the fixed tile from the top centre. Example: 150 x 400 is not under 200 on
     * both sides, so it is cropped. imageInfo must not be null.
     */
    static void applyImageScale(AttachmentRecyclerAdapter attachmentRecyclerAdapter, ImageInfo imageInfo, AttachmentViewHolder holder) {
        int w = imageInfo.getWidth();
        int h = imageInfo.getHeight();

        if (w < 200 && h < 200) {
            holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        } else {
            holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            holder.image.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
        }
    }

    /**
     * Checks run in order: the image permission check shows an alert, a null feedId stops, and
     * then the host is flagged before box storage, video playback, video download or the image
     * viewer takes over.
     */
    public void onItemClick(View v, int position, AttachmentViewHolder holder) {
        if (!Utility.canShowImage((Context) host.get())) {
            UiUtility.showAlertDialog((Activity) host.get(), ((Activity) host.get()).getString(R.string.str_not_logged_into_box), ((Activity) host.get()).getString(R.string.str_not_configured));
        } else if (feedId == null) {
            return;
        } else {
            boolean isVideo = FileUtility.isVideoAttachment((Attachment) list.get(position));


            // Sets isActivityPerformed on the host; a ColleagueProfileView also refreshes its wall
            // tab details first.
            if (host.get() instanceof ColleagueProfileView) {
                ((ColleagueProfileView) host.get()).isActivityPerformed = true;
                ((ColleagueProfileView) host.get()).updateWallTabDetails();
            } else if (host.get() instanceof BaseActivity) {
                ((BaseActivity) host.get()).isActivityPerformed = true;
            }
            // When the host sits inside a ProjectDetailsView, the host itself is cast to
            // ProjectWallScreen, so only that activity may be nested there.
            if (((Activity)host.get()).getParent() != null && ((Activity)host.get()).getParent() instanceof ProjectDetailsView) {
                ((ProjectDetailsView)((Activity)host.get()).getParent()).isActivityPerformed = true;
                ((ProjectWallScreen)host.get()).isKeyPressed=true;
            }
            // With box storage enabled every attachment, videos included, opens in a web page
            // built from the configured domain and the attachment id.
            if (Utility.isBoxStorageEnabled((Context) host.get())) {
                Attachment attachment = (Attachment) list.get(position);
                if (attachment != null) {
                    Intent intent = new Intent(((Activity) host.get()).getApplicationContext(), MAWebView.class);

                    String boxViewerUrl = "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id="
                            + attachment.id;
                    intent.putExtra("url", boxViewerUrl);
                    intent.putExtra("title", attachment.name);
                    // The activity is started from the application context, which Android allows
                    // only with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) host.get()).getApplicationContext().startActivity(intent);
                } else {
                    MAToast.makeText(((Context) this.host.get()), ((Activity) host.get()).getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);

                }

            } else if (isVideo) {
                // Videos that cannot stream go to the download view instead.
                if (Utility.canStreamVideo((Attachment) list.get(position))) {


                    setProgressVisibility(holder, View.VISIBLE);
                    styleProgressBar(holder);

                    holder.playImage.setVisibility(View.GONE);
                    final String key = ((Attachment) list.get(position)).url;
                    // Without a streaming URL the server is asked for one through
                    // getStatusOfVideo. Stage 2 means a later error falls back to videoURL, and
                    // recording currentUrl and playPosition lets the bind and error paths find
                    // this tile.
                    if (((Attachment) list.get(position)).mobileStreamingUrl == null) {
                        try {
                            playbackErrorStage = 2; //lets say here we started with video link only
                            getStatusOfVideo(((Attachment) list.get(position)));
                            currentUrl = key;
                            playPosition = position;
                        } catch (Exception exception) {
                        }

                    } else {
                        // A video already playing elsewhere is released first so startPlayback
                        // builds and prepares a new player.
                        if (player != null) {
                            releasePlayer();
                            playPosition = -1;
                        }
                        playPosition = position;
                        setProgressVisibility(holder, View.VISIBLE);
                        styleProgressBar(holder);
                        holder.playImage.setVisibility(View.GONE);
                        holder.playerView.setVisibility(View.VISIBLE);
                        // Starting at stage 1 makes the first playback error fall back to a status
                        // request.
                        playbackErrorStage = 1; //lets say here we started with STREAMING link
                        startPlayback(holder.playerView, ((Attachment) list.get(position)).mobileStreamingUrl);
                        adjustSingleImageSize(holder);
                        this.currentHolder = holder;
                        currentUrl = key;
                        v.getLocalVisibleRect(visibleRect);
                        holder.playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                        // Full screen hands the attachment and current position to StreamingView,
                        // then stops inline playback and clears currentUrl so the tile is not
                        // restarted on rebind.
                        holder.playerView.findViewById(R.id.exo_full_screen).setOnClickListener(view -> {
                            Intent streamingIntent = new Intent(((Activity) this.host.get()).getApplicationContext(), StreamingView.class);
                            streamingIntent.putExtra("url", ((Attachment) this.list.get(position)).url);
                            streamingIntent.putExtra("content_type", ((Attachment) this.list.get(position)).contentType);
                            streamingIntent.putExtra("streamingUrl", ((Attachment) this.list.get(position)).mobileStreamingUrl);
                            streamingIntent.putExtra("file_name", ((Attachment) this.list.get(position)).name);
                            streamingIntent.putExtra("previewURL", ((Attachment) this.list.get(position)).previewURL);

                            if (player != null) {
                                int windowIndex = player.getCurrentWindowIndex();
                                // A stream whose window cannot seek, such as a live one, passes
                                // C.TIME_UNSET instead of a position; a negative position becomes
                                // 0.
                                long seekTo = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
                                streamingIntent.putExtra("seekTo", seekTo);
                                streamingIntent.putExtra("seekWindow", windowIndex);
                                streamingIntent.putExtra("image", ((Attachment) list.get(position)).previewURL);

                            }
                            if (host.get() instanceof ColleagueProfileView) {
                                ((ColleagueProfileView) host.get()).isActivityPerformed = true;
                                ((ColleagueProfileView) host.get()).updateWallTabDetails();
                            } else if (host.get() instanceof BaseActivity) {
                                ((BaseActivity) host.get()).isActivityPerformed = true;
                            } else if (host.get() instanceof ProjectWallScreen) {
                                ((ProjectWallScreen) host.get()).makeActivityPerfromed();
                            }

                            ((Activity) this.host.get()).startActivityForResult(streamingIntent, 4000);
                            releasePlayer();
                            currentUrl = "";
                        });

                        holder.playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
                        holder.playerView.findViewById(R.id.mute).setOnClickListener(view -> {
                            toggleMuteOnClick(holder, view);
                        });
                        // The tile starts muted with tag false, matching what onPlayerStateChanged
                        // reapplies when the player becomes ready.
                        holder.playerView.findViewById(R.id.mute).setTag(false);
                        player.setVolume(0f);
                    }
                } else {
                    Utility.createDownloadView(parentData, ((Attachment) list.get(position)), (Context) host.get(), handler, feedId);
                    return;
                }
            } else {
                // Images and other files open ImagePageViewerActivity at this attachment's
                // position and id.
                Intent intent = new Intent(((Activity) host.get()).getApplicationContext(), ImagePageViewerActivity.class);
                if (parentData instanceof Comment) {
                    final String commentId = ((Comment) parentData).id;
                    // The comment id must parse as an integer, or NumberFormatException is thrown;
                    // zero or negative ids open nothing. Comment attachments are sent as type 2,
                    // feed attachments as type 1 with feedId under both keys.
                    if (Integer.parseInt(commentId) <= 0)
                        return;
                    intent.putExtra("Id", commentId);
                    intent.putExtra("fromStory", host.get() instanceof ShareStoriesActivity);
                    intent.putExtra("type", 2);
                    intent.putExtra("feedId", feedId);
                    intent.putExtra("commentParentID", ((Comment) parentData).parentID);
                } else {
                    if (Integer.parseInt(feedId) <= 0)
                        return;
                    intent.putExtra("feedId", feedId);
                    intent.putExtra("Id", feedId);
                    intent.putExtra("type", 1);
                }

                intent.putExtra("position", position);
                intent.putExtra("attachmentId", ((Attachment) list.get(position)).id);
                // A ColleagueProfileView host starts the viewer for a result with request code 13;
                // other hosts start it from the application context in a new task.
                if (host.get() instanceof ColleagueProfileView) {
                    ((Activity) host.get()).startActivityForResult(intent, 13);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) host.get()).getApplicationContext().startActivity(intent);
                }
            }

        }
    }

    /**
     * Only a lone video is enlarged to a displayWidth square with its parent's padding removed; in
     * a grid the player keeps the tile size.
     */
    private void adjustSingleImageSize(AttachmentViewHolder holder) {
        if (list.size() == 1) {
            holder.playerView.getLayoutParams().width = displayWidth;
            holder.playerView.getLayoutParams().height = displayWidth;
            ((ViewGroup) holder.playerView.getParent()).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Stops any audio playing through AudioExoService, then builds and prepares a player only when
     * none exists. If one exists it is stopped and released and nothing is prepared, so every
     * caller here releases or nulls the player first.
     */
    private void startPlayback(PlayerView playerView, String url) {
        if (BaseActivity.baseIntsance != null) {
            AudioExoService.Companion.stopPlaying((Activity) BaseActivity.baseIntsance.get());
        }
        // A new bandwidth meter per playback; the data source factory built with it is kept in
        // dataSourceFactory for HLS sources.
        bandwidthMeter = new DefaultBandwidthMeter.Builder((Context) host.get()).build();
        dataSourceFactory = createDataSourceFactory(true);

        // The spinner shows on currentHolder until onPlayerStateChanged hides it at STATE_READY.
        if (currentHolder != null) {
            setProgressVisibility(currentHolder, View.VISIBLE);
            styleProgressBar(currentHolder);
        }
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            // Memory comes in 64 KiB segments. The load control buffers at least 30 s and at most
            // 45 s, starts or resumes after 1.5 s is buffered, and keeps a 5 s back buffer from
            // the previous keyframe.
            DefaultAllocator allocator = new DefaultAllocator(false, 64 * 1024);
            DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder().setAllocator(allocator).
                    setBackBuffer(5000, true).setBufferDurationsMs(30000, 45000, 1500, 1500).createDefaultLoadControl();

            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory((Context) host.get());
            trackSelector = new DefaultTrackSelector();
            player = new SimpleExoPlayer.Builder((Context) host.get(), renderersFactory).setTrackSelector(trackSelector).setLoadControl(defaultLoadControl).build();

            // This adapter gets the state and error callbacks that drive the tiles; the
            // EventLogger gets the same events and the analytics events for logging.
            player.addListener(this);
            eventLogger = new EventLogger(trackSelector);
            player.addListener(eventLogger);
            player.addAnalyticsListener(eventLogger);
            // RESIZE_MODE_FIT keeps the video's aspect ratio inside the view, leaving bars where
            // the shapes differ.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.addListener(this);
            playerView.setPlayer(player);
            // Playback starts by itself as soon as enough is buffered.
            player.setPlayWhenReady(true);
        } else {
            player.stop();
            releasePlayer();
        }

        if (needNewPlayer) {
            Uri uri = Uri.parse(url);

            MediaSource mediaSource = buildMediaSource(uri);
            // Prepared without resetting position or state; any error from here on arrives in
            // onPlayerError.
            player.prepare(mediaSource, false, false);


        }

    }

    /**
     * The type is inferred from the URI, so a path ending in .m3u8 becomes HLS and one ending in
     * .mpd becomes DASH. Only HLS uses the factory with the bandwidth meter; an unknown type
     * throws IllegalStateException out of startPlayback.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        MediaSource mediaSource = null;
        switch (type) {
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(
                        createDataSourceFactory(false))
                        .createMediaSource(uri);
                break;
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(
                        createDataSourceFactory(false))
                        .createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
                break;

            case C.TYPE_OTHER:
                mediaSource = new ProgressiveMediaSource.Factory(
                        createDataSourceFactory(false))
                        .createMediaSource(uri);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    // Each failure moves on to the next source: streaming URL, video URL, redirected URL, then a fresh status request.
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Errors are handled only while a player and a playing tile both exist; at each stage a
        // position of -1 redraws the whole list instead of retrying.
        if (player != null) {
            if (currentHolder != null)
                if (playbackErrorStage == 1) {
                    playbackErrorStage = 2;
                    if (getPlayPosition() != -1) {
                        // The new URL comes from the status request, whose answer goes to the
                        // BaseActivity listener rather than to this adapter.
                        getStatusOfVideo(((Attachment) list.get(getPlayPosition())));
                    } else {
                        notifyDataSetChanged();
                    }
                    Log.e("AttachmentRecyclerAdapter", "onPlayerError: " + "STREAMING fail to play ");
                } else if (playbackErrorStage == 2) {
                    playbackErrorStage = 3;
                    player.release();
                    player = null;
                    // A null videoURL becomes "" so startPlayback never parses null.
                    if (getPlayPosition() != -1 && ((Attachment) list.get(getPlayPosition())).videoURL == null) {
                        ((Attachment) list.get(getPlayPosition())).videoURL = "";
                    }
                    if (getPlayPosition() != -1) {
                        // The player was nulled just above, so startPlayback builds a fresh one
                        // for videoURL.
                        startPlayback(currentHolder.playerView, ((Attachment) list.get(getPlayPosition())).videoURL);
                    } else {
                        notifyDataSetChanged();
                    }
                    Log.e("AttachmentRecyclerAdapter", "onPlayerError: " + "M3U8 fail to play ");
                } else if (playbackErrorStage == 3) {
                    playbackErrorStage = 4;
                    if (getPlayPosition() != -1) {
                        Attachment t = (Attachment) list.get(getPlayPosition());
                        // Prefers videoURLMobile and falls back to url; when both are missing or
                        // empty no request is sent.
                        String requestUrl = t.videoURLMobile;
                        if (requestUrl == null || requestUrl.isEmpty()) {
                            requestUrl = t.url;
                        }
                        if (requestUrl != null && !requestUrl.isEmpty()) {
                            // This adapter is the listener, so the redirected URL arrives in
                            // gotResponse.
                            new CommunicationManager().sendRequestForRedirection(t.name, t.contentType, requestUrl, this);
                        }

                    } else {
                        notifyDataSetChanged();
                    }
                } else if (playbackErrorStage == 4) {
                    // Stage 0 means the next failure gives up.
                    playbackErrorStage = 0;
                    if (getPlayPosition() != -1) {
                        getStatusOfVideo(((Attachment) list.get(getPlayPosition())));
                    } else {
                        notifyDataSetChanged();
                    }
                    Log.e("AttachmentRecyclerAdapter", "onPlayerError: " + "STATUS_LAST fail to play ");
                } else {
                    // Giving up hides the spinner, releases the player and clears currentUrl, so
                    // the redrawn tile shows its thumbnail and play icon.
                    setProgressVisibility(currentHolder, View.GONE);
                    releasePlayer();
                    currentUrl = "";
                    notifyItemChanged(getPlayPosition());
                    Log.e("AttachmentRecyclerAdapter", "onPlayerError: " + "fail in all case ");
                }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A finished video is released and its tile redrawn with the thumbnail; clearing
        // currentUrl keeps the rebind from starting it again.
        if (playbackState == Player.STATE_ENDED) {
            setProgressVisibility(currentHolder, View.GONE);
            releasePlayer();
            player = null;
            currentUrl = "";
            notifyItemChanged(getPlayPosition());
        } else if (currentHolder != null) {
            // Once ready, the spinner and thumbnail are hidden and the mute button's tag sets the
            // volume: true plays at full volume, false or missing plays silent. The controller is
            // then shown.
            if (playbackState == Player.STATE_READY) {
                setProgressVisibility(currentHolder, View.GONE);
                currentHolder.image.setVisibility(View.GONE);
                if (currentHolder.playerView.getPlayer() != null && currentHolder.playerView.getPlayer() != null) {
                    if (currentHolder.playerView.findViewById(R.id.mute).getTag() != null && (boolean) currentHolder.playerView.findViewById(R.id.mute).getTag()) {
                        currentHolder.playerView.getPlayer().setVolume(1);
                        ((TextAwesome) currentHolder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        currentHolder.playerView.findViewById(R.id.mute).setTag(true);
                    } else {
                        currentHolder.playerView.getPlayer().setVolume(0);
                        ((TextAwesome) currentHolder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        currentHolder.playerView.findViewById(R.id.mute).setTag(false);
                    }
                }
                currentHolder.playerView.showController();
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    /**
     * In the com.ms.engage package the spinner uses the shared FadingCircle drawable; in any other
     * package the existing indeterminate drawable is tinted white with SRC_IN.
     */
    private void styleProgressBar(AttachmentViewHolder holder) {
        String packageName = ((Activity) host.get()).getPackageName();
        if (packageName.equals("com.ms.engage")) {
            ((ProgressBar) holder.progressBarView.findViewById(R.id.indiacator)).setIndeterminateDrawable(loader);
        } else {
            ((ProgressBar) holder.progressBarView.findViewById(R.id.indiacator)).getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(((Activity) host.get()).getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void cleanUpPlayer() {
        releasePlayer();
        playPosition = -1;
    }

    @Override
    public void cleanUpURL() {
        currentUrl = "";
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Acts only when a player exists: it is released, its track selector and logger are dropped,
     * and the tile gets back its thumbnail and play icon. With no player, currentHolder is left as
     * it was.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
            if (currentHolder != null) {
                currentHolder.playerView.setVisibility(View.GONE);
                currentHolder.itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                currentHolder.image.setVisibility(View.VISIBLE);
                currentHolder.playImage.setVisibility(View.VISIBLE);
            }
            currentHolder = null;

        }

    }

    /**
     * Swaps in new data and recomputes displayWidth as the constructor does, but isReply, the
     * 350dp reply width and autoPlayAnimations keep their constructor values.
     */
    public void setData(ArrayList list, Object parentData, RecyclerView recyclerView) {
        this.list = list;
        this.parentData = parentData;
        this.recyclerView = recyclerView;
        this.displayWidth = UiUtility.getDisplayPixelWidth((Context) host.get()) - (this.recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx((Context) host.get(), 20) : 0);
        notifyDataSetChanged();
    }

    /**
     * Tag false turns sound on and sets the tag to true; true or a missing tag silences the player
     * and sets it to false. Example: a tile started muted with tag false is unmuted by the first
     * tap.
     */
    public static void toggleMute(AttachmentViewHolder holder, View view) {
        if (player != null) {
            if (view.getTag() != null && !((boolean) view.getTag())) {
                player.setVolume(1);
                view.setTag(true);
                ((TextAwesome) holder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
            } else {
                player.setVolume(0);
                view.setTag(false);
                ((TextAwesome) holder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
            }
        }
    }

    /**
     * Same logic as toggleMute; this one serves tiles whose playback started from onItemClick.
     */
    public static void toggleMuteOnClick(AttachmentViewHolder holder, View view) {
        if (player != null) {
            if (view.getTag() != null && !((boolean) view.getTag())) {
                player.setVolume(1);
                view.setTag(true);
                ((TextAwesome) holder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
            } else {
                player.setVolume(0);
                view.setTag(false);
                ((TextAwesome) holder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
            }
        }
    }

    /**
     * Takes the last path segment of the url without its query, so ".../files/ab12?v=2" yields
     * "ab12"; a url without "/" is used whole. Utility.hexToLong turns that into a number, sent as
     * decimal text with BaseActivity.baseIntsance as listener, and every exception is swallowed.
     */
    public void getStatusOfVideo(Attachment invitee) {
        try {
            String url = invitee.url;
            String fileId = url.substring(url.lastIndexOf("/") + 1);
            if (fileId.contains("?")) {
                fileId = fileId.substring(0, fileId.indexOf("?"));
            }
            long videoId = Utility.hexToLong(fileId);
            String fileIdString = "" + videoId;
            final ICacheModifiedListener listener = (ICacheModifiedListener) (BaseActivity.baseIntsance.get());
            RequestUtility.sendGetVideoStreamingURLRequest(listener, fileIdString, invitee);
            currentUrl = url;
        } catch (Exception e) {

        }


    }

    /**
     * Entry point of the tile tap listener; does nothing in read-only mode.
     */
    public static void onAttachmentClick(AttachmentRecyclerAdapter attachmentRecyclerAdapter, int position, AttachmentViewHolder holder, View view) {
        if (!attachmentRecyclerAdapter.readOnly)
            attachmentRecyclerAdapter.onItemClick(view, position, holder);
    }

    /**
     * Hands the attachment and current position to StreamingView with request code 4000, flags the
     * host and releases the inline player. Unlike the full-screen button set up in onItemClick, it
     * leaves currentUrl set; the host can clear it through cleanUpURL.
     */
    public static void openStreamingView(AttachmentRecyclerAdapter attachmentRecyclerAdapter, Attachment attachment, View view) {
        Intent streamingIntent = new Intent(((Activity) attachmentRecyclerAdapter.host.get()).getApplicationContext(), StreamingView.class);
        streamingIntent.putExtra("url", attachment.url);
        streamingIntent.putExtra("content_type", attachment.contentType);
        streamingIntent.putExtra("streamingUrl", attachment.mobileStreamingUrl);
        streamingIntent.putExtra("file_name", attachment.name);
        streamingIntent.putExtra("previewURL", attachment.previewURL);

        if (AttachmentRecyclerAdapter.player != null) {
            int windowIndex = AttachmentRecyclerAdapter.player.getCurrentWindowIndex();
            long seekTo = AttachmentRecyclerAdapter.player.isCurrentWindowSeekable() ? Math.max(0, AttachmentRecyclerAdapter.player.getCurrentPosition()) : C.TIME_UNSET;
            streamingIntent.putExtra("seekTo", seekTo);
            streamingIntent.putExtra("seekWindow", windowIndex);
            streamingIntent.putExtra("image", attachment.previewURL);

        }

        if (attachmentRecyclerAdapter.host.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) ((Activity) attachmentRecyclerAdapter.host.get())).isActivityPerformed = true;
            ((ColleagueProfileView) ((Activity) attachmentRecyclerAdapter.host.get())).updateWallTabDetails();
        } else if (attachmentRecyclerAdapter.host.get() instanceof BaseActivity) {
            ((BaseActivity) attachmentRecyclerAdapter.host.get()).isActivityPerformed = true;
        } else if (attachmentRecyclerAdapter.host.get() instanceof ProjectWallScreen) {
            ((ProjectWallScreen) attachmentRecyclerAdapter.host.get()).makeActivityPerfromed();
        }

        ((Activity) attachmentRecyclerAdapter.host.get()).startActivityForResult(streamingIntent, 4000);
        attachmentRecyclerAdapter.releasePlayer();
    }

    /**
     * Rebuilds playback in the current tile from the static currentUrl; does nothing when no tile
     * is playing.
     */
    public static void restartPlayback(AttachmentRecyclerAdapter attachmentRecyclerAdapter) {
        if (attachmentRecyclerAdapter.currentHolder != null) {
            attachmentRecyclerAdapter.startPlayback(attachmentRecyclerAdapter.currentHolder.playerView, currentUrl);
        }
    }

    @Override
    public MResponse gotResponse(HashMap response) {
        // The "200" entry holds the redirected URL. The response_code value goes through
        // FileUtility.getStatus, and a "304" result leaves playback as it is. Otherwise the URL
        // becomes currentUrl and the attachment's mobileStreamingUrl, the player is dropped, and
        // restartPlayback is posted to run after this callback. null is always returned.
        if (response.containsKey("200")) {
            String url = "" + response.get("response_code");
            Log.d("Streaming got response", "Response from server--" + url);
            String info = FileUtility.getStatus(url);
            Log.d("StreamingViewOld", "info " + url);
            if (!info.equals("304")) {
                currentUrl = "" + response.get("200");
                if (getPlayPosition() != -1) {
                    ((Attachment) list.get(getPlayPosition())).mobileStreamingUrl = currentUrl;
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                } else {
                    notifyDataSetChanged();
                }
                if (currentHolder != null) {
                    currentHolder.playerView.post(() -> restartPlayback(this));
                }


            }
        }

        return null;
    }

    @Override
    public void notifyAdapterForConfigChange() {
        // Only a lone attachment is sized from the screen width, so only then is displayWidth
        // recomputed and the list redrawn after a configuration change.
        if (this.list.size() == 1) {
            this.displayWidth = UiUtility.getDisplayPixelWidth((Context) this.host.get()) - (this.recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx((Context) this.host.get(), 20) : 0);
            notifyDataSetChanged();
        }
    }
}
