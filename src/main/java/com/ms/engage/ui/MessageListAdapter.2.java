package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.RoundedPhotoView;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * List adapter for one conversation's messages. It also receives file download and upload,
 * image-availability, player and HTTP callbacks.
 */
public class MessageListAdapter extends BaseAdapter
        implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {
    protected static final String TAG;
    private final static DefaultBandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    protected Context context;
    protected MConversation chat;
    protected ICacheModifiedListener cacheListener;
    protected Activity activity;
    protected View.OnClickListener clickListener;
    /**
     * Static, so one player is shared by every adapter instance and every row. Starting playback
     * for one row must release or stop whatever another row started.
     */
    private static SimpleExoPlayer exoPlayer;
    private int audioPlayingPosition;
    private LayoutTransition layoutTransition;
    /**
     * Reassigned on each bind to the image view of the row just bound. Download transactions built
     * afterwards capture whichever row was bound last, and get() may return null once the view is
     * collected.
     */
    private SoftReference cachedViewRef;
    private SoftReference notifierRef;
    /**
     * One flag shared by all rows. A long click sets it and returns false, so the long click is
     * not consumed. The next ACTION_UP on any row is then swallowed so no click fires after a long
     * press. ACTION_DOWN clears it.
     */
    boolean longPressed;
    boolean selectionMode = false;
    /**
     * Row position of the video last started inline.
     */
    public int currentVideoPlayingPostion = 0;
    ImageView imageView;
    Timer timer;
    EngageMMessage currentMessage;
    int currentPosition;
    Rect rect;

    /**
     * Shared by all rows once created; null until the first attachment row is bound.
     */
    Drawable placeholderDrawable = null;

    /**
     * Binds an attachment row, which may be a recycled view that last showed a different message.
     * Each branch must therefore set the visibility, size, tag and listeners of every child it
     * touches. The three branches are: an mfile with fileUploadStatus of 1 or more other than 2;
     * any other mfile with a non-empty id; and no mfile at all.
     */
    private void bindAttachmentView(final EngageMMessage message, final View bubbleView, EngageUser user, final View rowView, int messageBubbleType, final int position) {
        //this is for attachments
        setTimeText(rowView, message.dateTime);

        TextView messageTextView = rowView.findViewById(R.id.msg_txt);
        ImageView acknowledgeImageView = null;

        // Only left bubbles show the sender name. Only right bubbles have an acknowledge view, so
        // acknowledgeImageView stays null for every other type and each later use is null-guarded.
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

        // Built once per adapter from the cached placeholder bitmap and reused by every row.
        if (placeholderDrawable == null) placeholderDrawable = new BitmapDrawable(this.context.getResources(), Cache.getAttachementPlaceHolder(this.context));
        String url = "";
        Drawable drawable = null;
        // A null mfile, or a status of 0, 2 or below 0, falls through to the id-based branch or
        // the final else. In this branch contentType is dereferenced without a null check, so it
        // must be non-null.
        if (message.mfile != null && (message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2)) {
            if(message.mfile.contentType.startsWith("video")){
                rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
            }else{
                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
            }
            // Message type 2 gets formatted text. Type 16 hides the caption. All other types show
            // the decoded file name.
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
                // For bubbleUIFileType other than 2, the first rotated bitmap from documentUrl is
                // scaled within chat_image_max_width on both sides. When that succeeds, it
                // overwrites previewImage on every bind.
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

                // bubbleUIFileType 2 shows the preview as a wrap-content icon. It has a 20dp left
                // padding and a 10px right padding, with the audio wave and play button hidden.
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
                // Audio without a preview shows the static small_wave image, 60dp high. It is
                // 220dp wide when messageAckType is 3 and 180dp otherwise. Right bubbles are
                // untinted; other bubbles use wave_orange_color.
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
            // Cleared so a recycled image does not keep an earlier row's handler. In this branch a
            // listener is set again only in selection mode.
            fileImage.setOnClickListener(null);
            if (message.bubbleUIFileType == 2) {
                rowView.findViewById(R.id.inner_layout).setOnClickListener(null);
            }
            url = message.mfile.documentUrl;

            final LinearLayout loadingLayout = rowView.findViewById(R.id.attachment_progress);
            LinearLayout ackLayout = rowView.findViewById(R.id.ack_layout);
            // These margins are set only when the caption is hidden and are never reset in this
            // method. A recycled row keeps them after binding a message with visible text. The
            // bottom margin is 2 raw pixels, unlike the converted sides.
            if (messageTextView.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams ackLayoutParamas = (LinearLayout.LayoutParams) ackLayout.getLayoutParams();
                ackLayoutParamas.setMargins(Utility.convertPixelToDP(this.context, 30), Utility.convertPixelToDP(this.context, 2), Utility.convertPixelToDP(this.context, 4), 2);
                ackLayout.setLayoutParams(ackLayoutParamas);
            }

            // A status of 3, 1000 or 4 hides the cancel button and the progress only together with
            // ackStatus 1. Every other combination reaches the progress handling below.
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
                // Video and audio show no upload progress here. Other types show the cancel
                // button, and their progress layout is tagged with viewId before
                // TransactionQManager takes it over.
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
            // The handler looks the button up again at click time, so it acts on whatever message
            // is tagged on it then.
            rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    handleUploadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));

                }
            });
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
                fileImage.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        longPressed = true;
                        return false;
                    }
                });
                // The touch listeners here and elsewhere in this method follow one pattern. Only
                // the ACTION_UP that follows a long press is consumed. Every other event is passed
                // straight to the view's own onTouchEvent.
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
                // A video with no preview URL shows the conversion text and spinner only while
                // isVideoConversionShow is set.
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
                    // Clearing drawable makes every video take the "drawable == null" side of the
                    // loop below, even when a cached previewImage exists. All video-specific
                    // binding (thumbnail request, player, full-screen button) lives there.
                    drawable = null;
                }else{
                    rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                    rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                }
                showFileInfo(message, rowView);
            }

            // This do/while(false) runs exactly once. Each "break" below leaves it as soon as a
            // download transaction has been queued, which skips the remaining download checks.
            // Execution then continues with the ack/progress layout code after the loop, so that
            // code runs on every path.
            do {
                if (drawable != null) {
                    fileImage.setImageDrawable(drawable);
                    fileImage.setVisibility(View.VISIBLE);
                    // Only for upload status 2 with download status -1. A tap opens
                    // localStorageViewPath when it is non-empty and isDownloaded is false.
                    if ((message.mfile.fileUploadStatus == 2) &&
                            (message.mfile.fileDownloadStatus == -1)) {
                        // Later download transactions for this row capture this reference.
                        cachedViewRef = new SoftReference<>(fileImage);


                        if (message.mfile.contentType != null && message.mfile.contentType.startsWith("image")) {
                            fileImage.setTag(message);
                            fileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ((message.mfile.localStorageViewPath != null &&
                                            message.mfile.localStorageViewPath.length() > 0) && !message.mfile.isDownloaded) {
                                        // The current BaseActivity is flagged before the
                                        // attachment opens, the same as before the streaming
                                        // screen starts.
                                        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                            ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                                        FileUtility.openAttachmentWithFileFormat(message.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(message.mfile.name), MessageListAdapter.this.context, 0, null, message.mfile.contentType);
                                    }
                                }
                            });


                            if (url != null && url.trim().length() != 0) {
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                                rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);

                                try {
                                    // The shared DocsCache entry for this id is the one inspected
                                    // below. When it is absent, this message's MFile is inserted,
                                    // so later binds and downloads see that same instance.
                                    MFile docFile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);

                                    if (docFile == null) {
                                        docFile = message.mfile;
                                        DocsCache.masterDocsList.put(docFile.id, docFile);
                                    }

                                    // Downloads are queued only when canShowImage is true and box
                                    // storage is off. Online, the status must be below 0 or
                                    // exactly 3. Offline, the status must be below 0 and
                                    // isDownloaded must be set. In both cases no download may be
                                    // running from a notification.
                                    if (Utility.canShowImage(this.context) && (!Utility.isBoxStorageEnabled(this.context))) {
                                        if (Utility.isNetworkAvailable(this.context)) {
                                            if ((docFile.fileDownloadStatus < 0 || docFile.fileDownloadStatus == 3) && !docFile.isFileDownloadingFromNotification) {
                                                DownloadTransaction transaction = getDownloadFileTransaction(message, cachedViewRef, true);
                                                TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
                                                break;
                                            }
                                        }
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
                                // Received audio is fetched automatically only when all of these
                                // hold: ackStatus is 2 or 3, the network is up, the download
                                // status is below 0 or 3, no notification download is running, and
                                // no local file path exists yet. The transaction carries no view
                                // reference.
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
                                        // The shared player is released before the new audio is
                                        // prepared. Every rebind of a row whose isPlaying is 1,
                                        // for example after notifyDataSetChanged, releases and
                                        // re-prepares playback for that row.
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
                                fileImage.clearColorFilter();
                                fileImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                fileImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
                                rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

                                fileImage.setImageResource(0);
                                // Storing the extension icon into previewImage means the next bind
                                // of this message finds drawable non-null. It then takes the first
                                // side of the loop instead of this one.
                                message.mfile.previewImage
                                        = activity.getResources()
                                        .getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                                fileImage.setImageDrawable(message.mfile.previewImage);
                                fileImage.setVisibility(View.VISIBLE);
                                rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
                                rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                            }
                        } else if ((contentType != null) && contentType.startsWith("video")) {
                            // Used as the thumbnail source and as the trigger for the thumbnail
                            // request below.
                            String videoUrl = message.mfile.docPreviewUrl;
                            String videoId = message.mfile.id;
                            drawable = message.mfile.previewImage;
                            // With no cached preview, the blank placeholder resource stands in.
                            // The bitmap comparison below relies on it.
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
                            // The activity must be an MAComposeScreen for video rows, or this cast
                            // throws. videoAttchmentsList holds ids whose thumbnail request was
                            // already sent, so each id is requested at most once while it stays in
                            // the list.
                            int videoIndex = Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, message.mfile.id);
                            // docPreviewUrl must be non-null here because length() is called
                            // without a check.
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

                            // The video drawable must be a BitmapDrawable. It is either the cached
                            // preview or the blank placeholder resource set just above.
                            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
                            Bitmap defaultDrawable = ((BitmapDrawable) activity.getResources()
                                    .getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();
                            // The thumbnail is fetched from the preview URL only when one exists
                            // and the bitmap still shown is the blank placeholder's bitmap. A real
                            // cached preview is shown directly.
                            if (videoUrl.length() != 0 && source != null && defaultDrawable != null &&
                                    (source.equals(defaultDrawable) || source == defaultDrawable)) {
                                fileImage.setTag(message);
                                ModelDataHolder data = new ModelDataHolder(((MModel) message.mfile).id, -100);
                                // Only spaces are escaped before building the URL. For example,
                                // "clip one.jpg" becomes "clip%20one.jpg".
                                videoUrl = videoUrl.replaceAll(" ", "%20");
                                try {
                                    // notifierRef and cachedViewRef must both be set, and the
                                    // cached view must be a RoundedPhotoView. Any exception here,
                                    // including a malformed URL or a null reference, shows the
                                    // placeholder instead.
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
                            final SimpleExoPlayerView playerView = rowView.findViewById(R.id.player_view);
                            // isPlaying 1 plays inline once a non-empty mobileStreamingUrl exists.
                            // An empty URL triggers a one-time thumbnail/URL request instead. A
                            // null URL only hides the player.
                            if (message.isPlaying == 1) {
                                videoIndex = Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, message.mfile.id);

                                if (videoIndex == -1 && (message.mfile.mobileStreamingUrl != null && message.mfile.mobileStreamingUrl.length() == 0)) {
                                    ((MAComposeScreen) activity).videoAttchmentsList.add(videoId);
                                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, this.context, message);
                                }else if((message.mfile.mobileStreamingUrl!=null && message.mfile.mobileStreamingUrl.length()!=0)){
                                    // The position is recorded and audio stopped before preparing,
                                    // because video and audio share the one static player.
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
                                    playerView.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            final EngageMMessage msgTag = (EngageMMessage) v.getTag();
                                            // Clearing isPlaying on the tagged message means the
                                            // next bind of this row shows the still image, not the
                                            // inline player.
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
                                                // seekTo stays C.TIME_UNSET when the current window
                                                // is not seekable. Otherwise it is the current
                                                // position clamped at 0, for example 12500 ms gives
                                                // 12500 and -40 gives 0. No seek extras are added
                                                // when no player exists.
                                                long position = C.TIME_UNSET;
                                                if (isSeekable) position = Math.max(0, exoPlayer.getCurrentPosition());
                                                streamingIntent.putExtra("seekTo", position);
                                                streamingIntent.putExtra("seekWindow", windowIndex);
                                                streamingIntent.putExtra("image", msgTag.mfile.docPreviewUrl);
                                            }
                                            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                                ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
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
                                // This runs when conversion was being shown and a preview URL has
                                // since arrived. Playback then starts automatically, once.
                                // Clearing isVideoConversionShow and setting isPlaying to 1 sends
                                // later binds through the isPlaying 1 path.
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
                                                ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                                            // Unlike the isPlaying 1 path, this handler also
                                            // releases the shared player after starting the
                                            // streaming screen.
                                            activity.startActivityForResult(streamingIntent, 4000);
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

                                    // Same download rules as for previewed images. Online, the
                                    // status must be below 0 or 3; offline, it must be below 0
                                    // with isDownloaded. Nothing is queued while a
                                    // notification-driven download is running.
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

            // Same ack-layout margin rule as in the upload branch.
            final LinearLayout loadingLayout = rowView.findViewById(R.id.attachment_progress);
            LinearLayout ackLayout = rowView.findViewById(R.id.ack_layout);
            if (messageTextView.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams ackLayoutParamas = (LinearLayout.LayoutParams) ackLayout.getLayoutParams();
                ackLayoutParamas.setMargins(Utility.convertPixelToDP(this.context, 30), Utility.convertPixelToDP(this.context, 2), Utility.convertPixelToDP(this.context, 4), 2);
                ackLayout.setLayoutParams(ackLayoutParamas);
            }

            // Download status -1. The tap handler toggles selection in selection mode. When
            // canShowImage is false, it shows an alert and stops. Otherwise it starts the download
            // flow.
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
                        // The countdown starts only when message.sender, which must be non-null,
                        // differs from Engage.felixId and messageAckType is 3. For videos,
                        // contentType must be non-null; their download status is set to 2 first.
                        if (!message.sender.equals(Engage.felixId)) {
                            if (message.messageAckType == 3) {
                                if (message.mfile != null) {
                                    if (message.mfile.contentType.startsWith("video"))
                                        message.mfile.fileDownloadStatus = 2;
                                    // The countdown is bound to this row's bubble and position,
                                    // captured when the row was bound.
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
                // bubbleUIFileType 2 makes the whole inner layout tappable. For non-audio files,
                // it also replaces the image with the extension icon and caches that icon in
                // previewImage.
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
                if ((message.mfile.contentType != null && message.mfile.contentType.startsWith("image")) && message.mfile.isDownloaded) {
                    rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    ackLayout.setVisibility(View.VISIBLE);
                    if (acknowledgeImageView != null) {
                        acknowledgeImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // fromUserId must be non-null, since equals is called on it.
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
                                // The left padding is 20 raw pixels, while the icon padding
                                // elsewhere is 20dp.
                                loadingLayout.setPadding(20, 0, 0, 0);
                            } else {
                                loadingLayout.setPadding(0, 0, 0, 0);
                            }
                        }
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
                            // Same wave sizing as elsewhere: 220dp wide for messageAckType 3,
                            // otherwise 180dp, and 60dp high.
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
                // Outside selection mode, a tap does nothing while the download is running.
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
                // contentType is read only when the status is 4, through short-circuit evaluation.
                // For other statuses it may be null here.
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
            // Runs last, so it overrides every earlier visibility choice for the image. A video
            // hides it only while isPlaying is 1; every other type always shows it.
            if (message.mfile.contentType != null && message.mfile.contentType.startsWith("video")){
                if(message.isPlaying==1){
                    fileImage.setVisibility(View.GONE);
                }else{
                    fileImage.setVisibility(View.VISIBLE);
                }
            }else
                fileImage.setVisibility(View.VISIBLE);
        } else {
            // With no usable mfile only the text is cleared. Other child views keep whatever state
            // the previous message bound to this recycled row.
            messageTextView.setText("");
        }
    }
}
