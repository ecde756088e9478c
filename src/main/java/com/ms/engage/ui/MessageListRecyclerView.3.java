package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Adapter for the chat message list; it also receives file download/upload callbacks and
 * image-available notifications, and keeps the state of the one audio item that can be playing at
 * a time.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
    /**
     * Built on the first image bind and then shared by every image row.
     */
    Drawable placeholderDrawable = null;
    Handler handler;
    protected Context context;
    private LayoutTransition layoutTransition;
    private boolean hasHeader = false;
    protected Activity activity;
    protected MConversation chat;
    protected View.OnClickListener clickListener;
    private RecyclerView.ViewHolder currentHolder;
    private int audioPlayingPosition;
    private MediaPlayer mediaPlayer;
    private boolean isAutoPlay = false;
    private boolean audioPlaying;
    private int animationState;
    private ImageView playButton;
    private EngageMMessage playingMessage;
    private WaveFormView waveFormView;
    private CustomImageView attachmentImageView;
    /**
     * Held softly so a queued download does not keep a recycled image view alive; the garbage
     * collector may clear it under memory pressure.
     */
    private SoftReference imageViewRef;
    private EffectAnimationListener effectListener;
    /**
     * Binds an outgoing text item. The open button is hidden once isOlderThanOneHour returns true
     * for the message id, so the link action stays available only within that window.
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
        holder.openButton.setOnClickListener(new OpenLinkClickListener(this, message));

        bindSelectionState(message, (ViewGroup) holder.chatItemLayout, holder.selectCheckBox);

        EngageUser mEngageUser = message.sender;
        if (mEngageUser != null) {
            mEngageUser = Engage.myUser;
        }
        bindMessageClick(message, holder.messageLayout, holder.messageText, holder.chatItemLayout);
        setFormattedTime(holder.timeText, message.dateTime);
        // Holders are reused, so the line limit is reset to unlimited on every bind.
        holder.messageText.setMaxLines(Integer.MAX_VALUE);
        bindActionIcon(message, holder.actionIcon, holder.actionLayout, holder.cardView);
        // Ack type 3 shows the acknowledgement indicator, and ack type 1 has its bubble width
        // adjusted; any other type gets neither.
        if (message.messageAckType == 3) {
            holder.ackIndicator.setVisibility(View.VISIBLE);
            holder.ackIndicatorText.setVisibility(View.VISIBLE);
        } else {
            holder.ackIndicator.setVisibility(View.GONE);
            holder.ackIndicatorText.setVisibility(View.GONE);
        }
        if (message.messageAckType == 1) {
            adjustLayoutWidth(holder.bubbleLayout, holder.messageText, holder.messageLayout);
        }
        // The effect icon appears only when anim is non-null and non-empty. It is dimmed to half
        // alpha while audio is playing, and a tap sends action code 2.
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
     * Binds an outgoing file item. A file whose upload status is 1 or more, except 2, takes the
     * upload branch, and everything else, including status 2, takes the download branch.
     */
    private void bindRightFileHolder(RightFileChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cardView);
        holder.chatItemLayout.setVisibility(View.VISIBLE);
        bindSelectionState(message, (ViewGroup) holder.chatItemLayout, holder.selectCheckBox);
        holder.chatItemLayout.setTag(message);
        EngageUser mEngageUser;
        mEngageUser = message.sender;
        if (mEngageUser != null) {
            mEngageUser = Engage.myUser;
        }
        bindActionIcon(message, holder.actionIcon, holder.actionLayout, holder.cardView);
        updateAckStatus(message, holder.ackLayout, holder.ackStatusText, holder.ackCountLayout, holder.ackBottomText, holder.messageText, holder.ackCountText);
        if (message.messageAckType == 3) {
            adjustBubbleWidthWithLayout(message, holder.ackLayout, holder.messageText, holder.ackBottomText, holder.fileInfoLayout);
        }
        holder.ackLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(message, holder.ackBottomText, holder.messageText, holder.ackBottomDivider);
        bindMessageClick(message, holder.messageLayout, holder.messageText, holder.chatItemLayout);
        setFormattedTime(holder.timeText, message.dateTime);
        setFileInfo(message, holder.fileNameText, holder.fileSizeText);
        MFile mfile = message.mfile;
        if (mfile != null && mfile.fileUploadStatus >= 1 && mfile.fileUploadStatus != 2) {
            Drawable drawable = mfile.previewImage;
            bindMessageText(message, holder.messageText);
            holder.fileImage.setTag(message);
            if (drawable != null) {
                holder.fileImage.setImageDrawable(drawable);
                holder.transferButton.setVisibility(View.INVISIBLE);
            }
            MFile file = message.mfile;
            String pathFile = file.documentUrl;
            // Progress stays visible unless upload status is 3, 1000 or 4 and ackStatus is 1. For
            // example, status 3 with ackStatus 0 still shows the transfer button and progress.
            if ((file.fileUploadStatus != 3 && file.fileUploadStatus != 1000 && file.fileUploadStatus != 4) || message.ackStatus != 1) {
                holder.transferButton.setVisibility(View.VISIBLE);
                // The tag is set to this message's viewId before the progress view is handed over,
                // so a recycled holder never carries the previous row's id.
                holder.progressView.setTag(message.viewId);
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
            // Upload listeners are attached in both progress states so the transfer button and
            // file image always act on the current message.
            attachUploadListeners(holder.transferButton, holder.fileImage, message);
        } else {
            bindMessageText(message, holder.messageText);
            bindClickListeners(holder.messageText, holder.ackLayout, position);
            setupTextLongPress(holder.messageText);
            Drawable drawable = message.mfile.previewImage;
            if (drawable != null) {
                holder.fileImage.setImageDrawable(drawable);
            } else {
                // Without a preview, an icon chosen from the file name's extension is stored in
                // mfile.previewImage, so later binds of the same file reuse it.
                imageViewRef = new SoftReference(holder.fileImage);
                Drawable mDrawable = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
                message.mfile.previewImage = mDrawable;
                holder.fileImage.setImageDrawable(message.mfile.previewImage);
            }
            // Download status -1 means never downloaded and 1 means downloading; any other value
            // is handled as finished, with no progress or transfer button.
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

        if (message.messageAckType == 1) {
            holder.ackRequiredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ackRequiredIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds an outgoing image item. It uses the same upload and download split as file items, but
     * the download branch can also queue an automatic download of the image.
     */
    private void bindRightImageHolder(RightImageChatItemHolder holder, EngageMMessage message, int position) {
        setCornerRadius(holder.cardView);
        holder.chatItemLayout.setVisibility(View.VISIBLE);
        bindSelectionState(message, (ViewGroup) holder.chatItemLayout, holder.selectCheckBox);
        holder.progressView.setVisibility(View.GONE);
        // Lazily created on the first image bind, so later binds reuse it.
        if (placeholderDrawable == null) {
            placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
        }
        holder.chatItemLayout.setTag(message);
        EngageUser mEngageUser;
        mEngageUser = message.sender;
        if (mEngageUser != null) {
            mEngageUser = Engage.myUser;
        }
        bindActionIcon(message, holder.actionIcon, holder.actionLayout, holder.cardView);
        updateAckStatus(message, holder.ackLayout, holder.ackStatusText, holder.ackCountLayout, holder.ackBottomText, holder.messageText, holder.ackCountText);
        holder.ackLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(message, holder.ackBottomText, holder.messageText, holder.ackBottomDivider);
        bindMessageClick(message, holder.messageLayout, holder.messageText, holder.chatItemLayout);
        setFormattedTime(holder.timeText, message.dateTime);
        MFile mFile = message.mfile;
        if (mFile != null && mFile.fileUploadStatus >= 1 && mFile.fileUploadStatus != 2) {
            bindMessageText(message, holder.messageText);
            Drawable drawableCached = null;
            // The first rotated bitmap is decoded from documentUrl and scaled on every bind, then
            // written to mfile.previewImage, which replaces any earlier preview.
            ArrayList<Bitmap> drawablesRotated = FileUtility.getRotatedBitamp(message.mfile.documentUrl);
            if (drawablesRotated != null && drawablesRotated.size() > 0) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), drawablesRotated.get(0));
                Bitmap bitmap = drawable.getBitmap();

                // Both bounds use chat_image_max_width, so the image fits a square box of that
                // size.
                bitmap = FileUtility.createScaledBitmap(bitmap,
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width),
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                drawableCached = new BitmapDrawable(context.getResources(), bitmap);
                message.mfile.previewImage = drawableCached;
            }

            if (drawableCached != null)
                holder.attachmentImage.setImageDrawable(drawableCached);
            // Cleared because a recycled holder may still have a listener from an earlier binding;
            // an item in the upload state gets no tap action on its image.
            holder.attachmentImage.setOnClickListener(null);
            MFile file = message.mfile;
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
                // The failure view is only shown when download status is 4 and no preview could be
                // decoded in this bind.
                if (message.mfile.fileDownloadStatus == 4) {
                    if (drawableCached == null)
                        holder.downloadFailedView.setVisibility(View.VISIBLE);
                }
            }
            holder.downloadFailedView.setVisibility(View.GONE);
            attachUploadListeners(holder.transferButton, holder.attachmentImage, message);
        } else {
            bindMessageText(message, holder.messageText);
            bindClickListeners(holder.messageText, holder.ackLayout, position);
            setupTextLongPress(holder.messageText);
            setupTextLongPress(holder.messageText);
            // Download branch: the image comes from the cached preview if there is one, and
            // otherwise from the placeholder while a download is queued.
            Drawable previewImageDrawable = message.mfile.previewImage;
            String pathFile = message.mfile.documentUrl;
            if (previewImageDrawable != null) // previewImage exists
            {
                holder.attachmentImage.setImageDrawable(previewImageDrawable);
                // Tap-to-open and the automatic download apply only when upload status is 2 and
                // the file has never been downloaded.
                if (message.mfile.fileUploadStatus == 2 && message.mfile.fileDownloadStatus == -1) {
                    imageViewRef = new SoftReference(holder.attachmentImage);
                    holder.attachmentImage.setTag(message);
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The message is read from the view's tag at tap time rather than
                            // captured, so the handler follows whatever message the recycled view
                            // is bound to.
                            EngageMMessage messagesEntry = (EngageMMessage) view.getTag();
                            String localViewPath = messagesEntry.mfile.localStorageViewPath;
                            // Opens only when a non-empty local view path exists and isDownloaded
                            // is false; otherwise the tap does nothing.
                            if (localViewPath != null && localViewPath.length() > 0 && !messagesEntry.mfile.isDownloaded) {
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                    ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                                }
                                // The file is opened only when storage permission is already
                                // granted; without it, nothing is opened.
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

                    if (pathFile != null && pathFile.trim().length() != 0) {
                        try {
                            // The shared docs map is keyed by file id. When the id is absent, this
                            // message's file is inserted, so later lookups by that id return this
                            // same object.
                            MFile messageAttachment = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
                            if (messageAttachment == null) {
                                messageAttachment = message.mfile;
                                DocsCache.masterDocsList.put(messageAttachment.id, messageAttachment);
                            }
                            // Downloads are queued only when images may be shown and box storage
                            // is off. Online, the download status must be below 0 or equal to 3;
                            // offline, it must be below 0 with isDownloaded set. In both cases no
                            // download started from a notification may be in progress.
                            if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                                if ((Utility.isNetworkAvailable(context))
                                        && (messageAttachment.fileDownloadStatus < 0 || messageAttachment.fileDownloadStatus == 3)
                                        && !messageAttachment.isFileDownloadingFromNotification) {
                                    // Without storage permission nothing is queued.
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
                // With no preview, the placeholder is shown and the view is remembered so a
                // download can later fill it.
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

            if (message.mfile.fileDownloadStatus == -1) // Not downloaded ever
            {
                holder.transferButton.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.GONE);
                attachItemListeners(holder.attachmentImage, message);
            } else if (message.mfile.fileDownloadStatus == 1) // downloading
            {
                holder.downloadFailedView.setVisibility(View.GONE);
                // Even while the status reads downloading, an item that is already downloaded, or
                // that has upload status 2, shows no progress or transfer button.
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
                // The failure view appears only when download status is 4 and there is still no
                // preview to show.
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

        // Ack type 1 marks the message as requiring acknowledgement.
        if (message.messageAckType == 1) {
            holder.ackRequiredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ackRequiredIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Callback used to play a message's screen effect, given its anim string.
     */
    interface EffectAnimationListener {
        public void playEffectAnimation(String effect);
    }
}
