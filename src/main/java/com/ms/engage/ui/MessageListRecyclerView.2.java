package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.RoundedPhotoView;
import com.ms.engage.widget.WaveFormView;
import java.lang.ref.SoftReference;
import java.net.URL;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

// Adapter that binds the messages of a conversation to their chat row layouts.
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    private WaveFormView                        waveFormView;
    private int                                 audioPlayingPosition;
    private RecyclerView.ViewHolder             currentHolder;
    private boolean                             audioPlaying;
    private int                                 animationState;
    int                                         selectedIndex;
    private SoftReference                       imageViewRef;
    private LayoutTransition                    layoutTransition;
    private CustomImageView                     attachmentImageView;
    private EngageMMessage                      playingMessage;
    private ImageView                           playButton;
    public int currentVideoPlayingPostion =0;
    Drawable                                    placeholderDrawable    = null;
    private boolean                             hasHeader              = false;
    private boolean                             isAutoPlay = false;
    Handler          handler;
    protected Context                           context;
    protected MConversation                     chat;
    private EffectAnimationListener             effectListener;
    protected Activity                          activity;
    protected ICacheModifiedListener            cacheListener;
    private SoftReference                       listenerRef;
    private MediaPlayer                         mediaPlayer;

    // Receives the effect that is to be played for a message.
    interface EffectAnimationListener {
        void playEffectAnimation(String emotion);
    }

   /**
    * Binds a received image message. A deleted message hides the whole row, and nothing else is
    * bound or reset for it.
    */
   private void bindLeftImageItem(LeftImageChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cornerCard);
        if(message.isDeleted){
            holder.mainLayout.setVisibility(View.GONE);
        }
        else{
            holder.mainLayout.setVisibility(View.VISIBLE);

            bindSelectionState(message, (ViewGroup) holder.mainLayout, holder.selectCheckBox);

            EngageUser     colleague     = message.sender != null ? MAColleaguesCache.getInstance().
                    getColleague(message.sender) : null;
            setSenderAvatar(message, holder.senderImage, colleague);

            setLeftBottomMessage(message, holder.bottomText, holder.messageText, holder.bottomView, holder.contentLayout);
            bindAckState(message, position, holder.contentLayout, holder.ackLayout, holder.ackHeaderText, holder.bottomText, holder.mainLayout, holder.messageText, holder.ackReadLayout, holder.ackReadText, holder.ackActionLayout, holder.ackActionText, holder.cornerCard);
            setFormattedTime(holder.dateTimeText, message.dateTime);
            setSenderName(holder.senderNameText, message);

            bindMessageClick(message, holder.downloadLayout, holder.messageText, holder.mainLayout);
            bindMessageText(message, holder.messageText);
            holder.mainLayout.setTag(message);

            holder.progressLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            // The placeholder is built once and shared by every row of this adapter.
            if (placeholderDrawable == null) {
                placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
            }
            bindClickListeners(holder.messageText, holder.contentLayout, position);
            setupTextLongPress(holder.messageText);


            MFile     mfile = message.mfile;
            Drawable previewImage = mfile.previewImage;
            String documentUrl = mfile.documentUrl;

            if(previewImage !=null){
                holder.attachmentImage.setImageDrawable(previewImage);

                // With a preview present, the click handler and download queueing are set up only
                // for upload status 2 with download status -1. Other combinations keep only the
                // listeners attached after this block.
                if (message.mfile.fileUploadStatus == 2 && message.mfile.fileDownloadStatus == -1) {
                    // imageViewRef is a single adapter-wide field. Every bind overwrites it, and
                    // the download transaction takes it at queue time.
                    imageViewRef       = new SoftReference(holder.attachmentImage);

                        holder.attachmentImage.setTag(message);
                        holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EngageMMessage     message1 = (EngageMMessage) v.getTag();
                                // The tapped message is read from the view tag set just above, not
                                // from the captured parameter. This keeps the handler tied to
                                // whatever message the recycled view shows now. The file opens
                                // only when a local view path exists and the file is not flagged
                                // as downloaded.
                                if (message1.mfile.localStorageViewPath != null && message1.mfile.localStorageViewPath.length() > 0 && !message1.mfile.isDownloaded) {
                                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                        ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                                    }
                                        // Without storage permission, checkStoragePermission is
                                        // called a second time instead of opening the file.
                                        if (PermissionUtil.checkStoragePermission((BaseActivity) context)) {
                                            FileUtility.openAttachmentWithFileFormat(message1.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(message1.mfile.name), context, 0, null, message1.mfile.contentType);
                                        } else {
                                            PermissionUtil.checkStoragePermission((BaseActivity) context);
                                        }
                                }
                            }
                        });

                        if (documentUrl != null && documentUrl.trim().length() != 0) {
                            try {

                                // The master docs list maps file id to MFile. The message's own
                                // file is inserted when the id is absent, so later binds of the
                                // same id read the same entry and see its download status and
                                // flags.
                                MFile oMfile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                                if (null == oMfile) {
                                    oMfile = message.mfile;
                                    DocsCache.masterDocsList.put(oMfile.id, oMfile);
                                }
                                if (Utility.canShowImage(context) && (!Utility.isBoxStorageEnabled(context))) {
                                    // A download is queued online only when the status is below
                                    // zero or equal to 3, and no notification-triggered download
                                    // is already running for the file. Offline, it is queued only
                                    // for a file already marked downloaded with a status below
                                    // zero. The same rule appears in the no-preview branch below.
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
                                // Any failure while looking up or queueing the file leaves the row
                                // on the placeholder instead of the preview.
                                e.printStackTrace();
                                holder.attachmentImage.setImageDrawable(placeholderDrawable);

                            }

                        }


                }
            }else {
                // With no preview yet, the placeholder is shown. The message is tagged so later
                // image callbacks can match the view.
                imageViewRef       = new SoftReference(holder.attachmentImage);
                holder.attachmentImage.setImageDrawable(placeholderDrawable);
                holder.attachmentImage.setVisibility(View.VISIBLE);
                holder.attachmentImage.setTag(message);

                if (documentUrl != null && documentUrl.trim().length() != 0) {
                    try {

                        MFile oMfile = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                        if (null == oMfile) {
                            oMfile = message.mfile;
                            DocsCache.masterDocsList.put(oMfile.id, oMfile);
                        }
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
                        e.printStackTrace();
                        holder.attachmentImage.setImageDrawable(placeholderDrawable);

                    }

                }

            }


            // A download status of -1 attaches listeners only. Status 1 shows the download UI.
            // Every other status shows the layout without the download icon.
            if (message.mfile.fileDownloadStatus == -1) {

                attachItemListeners(holder.attachmentImage, message);

            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.unavailableView.setVisibility(View.GONE);
                if (message.mfile.isDownloaded) {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadLayout.setVisibility(View.VISIBLE);
                } else {
                    // A finished upload (status 2) is treated like a downloaded file, with no
                    // progress shown. Otherwise the progress view is handed to the transaction
                    // queue.
                    if (message.mfile.fileUploadStatus == 2) {

                        holder.downloadIcon.setVisibility(View.INVISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.downloadLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadLayout.setVisibility(View.VISIBLE);

                        // The progress view is tagged with the message's viewId before
                        // registration, so progress updates can confirm the recycled view still
                        // belongs to this message.
                        holder.progressLayout.setTag(message.viewId);
                        TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.progressLayout);

                        holder.progressLayout.setVisibility(View.VISIBLE);
                    }
                }
                bindDownloadButton(message, holder.downloadIcon);

                attachItemListeners(holder.attachmentImage, message);

            } else {
                // The unavailable overlay appears only for status 4 with no preview image to show.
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
     * Binds a received video message. Like the image row, a deleted message only hides the row.
     */
    private void bindLeftVideoItem(LeftVideoChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cornerCard);
        if(message.isDeleted){
            holder.mainLayout.setVisibility(View.GONE);
        }else {
            holder.mainLayout.setTag(message);
            holder.mainLayout.setVisibility(View.VISIBLE);

            bindSelectionState(message, (ViewGroup) holder.mainLayout, holder.selectCheckBox);
            // Selection state is bound to the player view too, so a tap on a visible player still
            // toggles selection.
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

            imageViewRef = new SoftReference(holder.thumbnailView);

            bindMessageText(message, holder.messageText);

            bindClickListeners(holder.messageText, holder.contentLayout, position);

            setupTextLongPress(holder.messageText);

            // The conversion indicator is hidden once a streaming URL exists, or when the message
            // does not ask for the conversion display. Only then is the play overlay offered.
            if ((message.mfile.mobileStreamingUrl != null && message.mfile.mobileStreamingUrl.length() != 0) || !message.isVideoConversionShow) {
                holder.conversionIndicator.setVisibility(View.GONE);
                holder.playOverlay.setVisibility(View.VISIBLE);
                holder.conversionLabel.setVisibility(View.GONE);
            } else {
                // Clearing videoUri keeps a recycled holder from playing a previous message's
                // video while conversion is pending.
                holder.videoUri = null;
                holder.conversionIndicator.setVisibility(View.VISIBLE);
                holder.playOverlay.setVisibility(View.GONE);
                holder.conversionLabel.setVisibility(View.VISIBLE);
            }

            MFile     mfile          = message.mfile;
            Drawable  previewImage   = mfile.previewImage;
            String    previewDocUriTemp    = mfile.docPreviewUrl;
            String    videioId = mfile.id;

            // A missing preview is replaced by the blank placeholder drawable. The comparison
            // below relies on this to detect that no thumbnail is loaded.
            if (previewImage == null) {
                previewImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
                holder.thumbnailView.setImageDrawable(previewImage);
                //placeholder
            } else {
                holder.thumbnailView.setImageDrawable(previewImage);
            }

            // The activity must be an MAComposeScreen, or this cast throws. videoAttchmentsList
            // records each video id once, so the thumbnail URL request goes out at most once per
            // id while the list holds it, however often the row is rebound.
            if(Utility.getObjectLocationinVector(((MAComposeScreen)activity).videoAttchmentsList, videioId)==-1){
                if((message.mfile.mobileStreamingUrl== null || message.mfile.mobileStreamingUrl.length()== 0)){
                    ((MAComposeScreen)activity).videoAttchmentsList.add(videioId);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, message);
                }
            }

            // The preview must be a BitmapDrawable here, since the cast runs even after the
            // placeholder was substituted. A bitmap equal to the blank placeholder's bitmap means
            // no real thumbnail is loaded yet, so only then is the preview fetched from
            // docPreviewUrl. docPreviewUrl must be non-null, because its length is read without a
            // check.
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) previewImage);
            Bitmap previewBitmap = bitmapDrawable.getBitmap();
            Drawable tempDrawable = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            Bitmap tempBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
            if (previewDocUriTemp.length() != 0 && previewBitmap != null && tempBitmap != null && (previewBitmap.equals(tempBitmap) || previewBitmap == tempBitmap)) {
                holder.thumbnailView.setTag(message);

                // Spaces are the only characters escaped before building the URL. For example, "a
                // b.png" becomes "a%20b.png". Any other illegal character reaches new URL
                // unchanged, and the catch below then shows the placeholder.
                String docPreviewUrl = previewDocUriTemp.replaceAll(" ", "%20");
                ModelDataHolder dataHolder = new ModelDataHolder(((MModel) message.mfile).id, -100);
                try {
                    holder.thumbnailView.setImageURL(new URL(docPreviewUrl), docPreviewUrl, true, placeholderDrawable, (ImageAvailableNotifier) listenerRef.get(), dataHolder, (RoundedPhotoView) imageViewRef.get(), true, "");
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.thumbnailView.setImageDrawable(placeholderDrawable);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                }

            } else if (previewImage != null) {
                holder.thumbnailView.setImageDrawable(previewImage);
                holder.thumbnailView.setVisibility(View.VISIBLE);
            }

            // With auto-play on, a message whose isPlaying is 0 and that has a streaming URL gets
            // the player. With auto-play off, only isPlaying 1 does. Every other case resets the
            // row to thumbnail and play overlay.
            if (isAutoPlay ) {

                if (message.isPlaying == 0) {

                    if (message.mfile.mobileStreamingUrl != null && message.mfile.mobileStreamingUrl.length() != 0) {

                        currentVideoPlayingPostion=position;
                        // Audio playback is stopped before this row's player is set up, and the
                        // row position is recorded as the current video.
                        stopAudioPlay(false);
                        selectedIndex = 2;
                        Uri uri = Uri.parse(message.mfile.mobileStreamingUrl);
                        holder.videoUri = uri;

                        holder.videoMessage = message;
                        holder.playerView.setVisibility(View.VISIBLE);
                        holder.playOverlay.setVisibility(View.GONE);
                        setupVideoFullscreenButton(holder.playerView, message);
                    } else {
                        holder.videoUri = null;
                        holder.playerView.setVisibility(View.GONE);
                        // The surface view is hidden along with the player, so a recycled holder
                        // shows the thumbnail rather than a stale frame.
                        holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                        holder.thumbnailView.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.videoUri = null;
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
                        holder.videoUri = uri;
                        holder.videoMessage = message;
                        holder.playerView.setVisibility(View.VISIBLE);
                        holder.playOverlay.setVisibility(View.GONE);
                        setupVideoFullscreenButton(holder.playerView, message);
                    } else {
                        holder.videoUri = null;
                        holder.playerView.setVisibility(View.GONE);
                        holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                        holder.thumbnailView.setVisibility(View.VISIBLE);
                        holder.playOverlay.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.videoUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.playOverlay.setVisibility(View.VISIBLE);
                }
            }

            // Item listeners on the thumbnail are attached only for download status -1 or 1.
            if (message.mfile.fileDownloadStatus == -1) {

                attachItemListeners(holder.thumbnailView, message);

            } else if (message.mfile.fileDownloadStatus == 1) {
                attachItemListeners(holder.thumbnailView, message);
            }
        }

    }


    /**
     * Binds an audio message sent by the current user. There is no deleted check here, so the row
     * is always made visible.
     */
    private void bindRightAudioItem(RightAudioChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cornerCard);
        holder.mainLayout.setVisibility(View.VISIBLE);

        holder.mainLayout.setTag(message);

        bindSelectionState(message, (ViewGroup) holder.mainLayout, holder.selectCheckBox);
        RightAudioChatItemHolder opViewHolder         = holder;
        ImageView                rightUserAvatarImage = opViewHolder.senderImage;
        EngageUser               colleague            = null;
        if (message.sender != null) {
            colleague = Engage.myUser;
        }
        bindOwnAvatar(message, rightUserAvatarImage, opViewHolder.avatarLayout, opViewHolder.cornerCard);

        updateAckStatus(message, holder.contentLayout, holder.ackHeaderText, holder.ackLayout, holder.bottomText, holder.messageText,  holder.ackCountText);

        setAckBottomMessage(message, holder.bottomText, holder.messageText,holder.bottomView);

        bindMessageClick(message, holder.downloadLayout, holder.messageText, holder.mainLayout);

        setFormattedTime(holder.dateTimeText, message.dateTime);

        holder.contentLayout.setVisibility(View.VISIBLE);

        // Acknowledgement type 3 widens the waveform and icon to 215dp, against 180dp otherwise.
        // Both are converted to pixels for the current density.
        if(message.messageAckType ==  3){
            holder.waveFormView.getLayoutParams().width = UiUtility.dpToPx(context, 215f);
            holder.audioIcon.getLayoutParams().width = UiUtility.dpToPx(context, 215f);
            holder.contentLayout.getLayoutParams().width =  ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            holder.waveFormView.getLayoutParams().width = UiUtility.dpToPx(context, 180f);
            holder.audioIcon.getLayoutParams().width = UiUtility.dpToPx(context, 180f);
            holder.contentLayout.getLayoutParams().width =  ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // For upload statuses of 1 or more, other than 2, the static icon is shown. The play
        // button and waveform are hidden, and the icon's click listener is cleared.
        if (message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2) {
            bindMessageText(message, holder.messageText);

            holder.audioIcon.setTag(message);
            holder.audioIcon.setVisibility(View.VISIBLE);

            holder.downloadIcon.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.waveFormView.setVisibility(View.GONE);
            holder.audioIcon.setOnClickListener(null);

            String       docPreviewUrl = message.mfile.documentUrl;

            // The download layout is shown only for upload status 3, 1000 or 4 with ackStatus 1.
            if ((message.mfile.fileUploadStatus == 3 || message.mfile.fileUploadStatus == 1000 || message.mfile.fileUploadStatus == 4) && message.ackStatus == 1) {
                holder.progressLayout.setVisibility(View.GONE);
                message.ackStatus = 1;
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.senderImage.setTag(message);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            }

            attachUploadListeners(holder.downloadIcon, holder.audioIcon, message);
        } else {
            bindMessageText(message, holder.messageText);
            bindClickListeners(holder.messageText, holder.contentLayout, position);
            setupTextLongPress(holder.messageText);

                // The file is downloaded automatically only when all of these hold: ackStatus is 2
                // or 3, the network is up, the download status is below zero or equal to 3, no
                // notification download is running, and no local copy path exists.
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
                    if (isPlaying == 1) {
                        holder.waveFormView.setVisibility(View.GONE);
                        releasePlayer();
                        holder.playButton.setImageResource(R.drawable.pause_grey);

                        if (PermissionUtil.checkStoragePermission(context)) {

                            playAudio(holder.waveFormView, holder.audioIcon, holder.playButton, message, message.bubbleUIFileType, holder);
                        } else {
                            PermissionUtil.askStorageStatePermission(((BaseActivity) context));
                        }
                        // The playing position is recorded even when permission was missing and
                        // playback did not start.
                        audioPlayingPosition = position;
                    } else if (isPlaying != 2) {
                        holder.playButton.setImageResource(R.drawable.play_grey);
                        holder.audioIcon.setVisibility(View.VISIBLE);

                        holder.waveFormView.setVisibility(View.GONE);
                    }
                }


            if (message.mfile.fileDownloadStatus == -1) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);

            } else if (message.mfile.fileDownloadStatus == 1) {
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.VISIBLE);

                // The progress view is tagged with viewId so download progress can find this row
                // after recycling.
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

       // The acknowledgement indicator shows only for acknowledgement type 1.
       if (message.messageAckType ==  1) {
            holder.ackIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.ackIndicator.setVisibility(View.GONE);
        }
    }
}
