package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.RoundedPhotoView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * RecyclerView adapter that binds conversation message cells. It also serves as the file download,
 * file upload and image-available callback for the same list.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener,
        IFileUploadListener, ImageAvailableNotifier {

    protected Context context;
    protected Activity activity;
    protected ICacheModifiedListener cacheListener;
    protected MConversation chat;
    protected View.OnClickListener clickListener;
    private LayoutTransition layoutTransition;
    EmptyRecyclerView recyclerView;
    private SoftReference imageViewRef;
    private SoftReference listenerRef;
    Drawable placeholderDrawable = null;
    boolean deleteMode = false;
    private ArrayList toBeDeletedMessages;
    boolean ackSelectionMode = false;
    private WaveFormView waveFormView;
    private ImageView playButton;
    private boolean isAutoPlay = false;
    /**
     * Adapter position of the video most recently bound as playing. It is set in
     * bindRightVideoChatItem whenever a streaming URL is handed to a holder.
     */
    public int currentVideoPlayingPostion = 0;
    int selectedIndex;

    /**
     * Binds an outgoing video message. An upload status of 1 or more, other than 2, takes the
     * first branch, which only shows the local preview. Status 0, 2 or a negative value takes the
     * second branch, which handles thumbnail requests, remote preview loading and playback state.
     */
    private void bindRightVideoChatItem(MessageListRecyclerView.RightVideoChatItemHolder holder,
                                        EngageMMessage msg, int position) {
        setCornerRadius(holder.innerLayout);

        holder.rootView.setTag(msg);

        // The selection handlers are also applied to the player view. In delete or ack-selection
        // mode, a tap on the video then goes to the same handlers as the rest of the cell.
        bindSelectionState(msg, (ViewGroup) holder.rootView, holder.checkBox);
        bindSelectionState(msg, holder.playerView, holder.checkBox);

        if (msg.sender != null) {
            EngageUser sender = Engage.myUser;
        }
        updateAckIcon(msg, holder.acknowledgeIcon, holder.failVisibilityLayout, holder.innerLayout);

        updateAckStatus(msg, holder.msgTxtLayout, holder.ackCountText, holder.ackVisibilityLayout, holder.bottomTxt, holder.msgTxt, holder.ackTimeTxt);

        holder.msgTxtLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(msg, holder.bottomTxt, holder.msgTxt, holder.separatorView);

        bindMessageClick(msg, holder.ackLayout, holder.msgTxt, holder.rootView);

        setFormattedTime(holder.timeTxt, msg.dateTime);

        // Worked example: status 1, 3, 4 or 1000 enter this branch. Status 0 or 2 go to the else
        // branch.
        if (msg.mfile.fileUploadStatus >= 1 && msg.mfile.fileUploadStatus != 2) {
            // Holders are recycled, so the stream URI is cleared to keep a reused cell from
            // carrying the previous message's video.
            holder.videoUri = null;

            bindMessageText(msg, holder.msgTxt);

            holder.playImage.setVisibility(View.VISIBLE);
            holder.conversionTxtView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            holder.attachmentPreview.setTag(msg);
            Drawable drawableImage = msg.mfile.previewImage;

            // When a rotated bitmap is available, its first entry is scaled into a square bound of
            // chat_image_max_width on both sides. The result replaces the preview drawable.
            ArrayList list = FileUtility.getRotatedBitamp(msg.mfile.documentUrl);
            if (list != null && list.size() > 0) {
                Bitmap scaledBitmap = new BitmapDrawable(context.getResources(), (Bitmap) list.get(0)).getBitmap();
                scaledBitmap = FileUtility.createScaledBitmap(scaledBitmap,
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width),
                        (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                drawableImage = new BitmapDrawable(context.getResources(), scaledBitmap);
            }

            // The chosen drawable is written back to the file, so the next bind starts from it
            // even when no rotated bitmap was found.
            msg.mfile.previewImage = drawableImage;

            if (drawableImage != null) {
                holder.attachmentPreview.setImageDrawable(drawableImage);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
            }


            String docThumbNailPath = msg.mfile.documentUrl;

            int fieleStatus = msg.mfile.fileUploadStatus;


            // The ack controls are shown only for status 3, 4 or 1000, and only when ackStatus is
            // already 1.
            if ((fieleStatus == 3 || fieleStatus == 1000 || fieleStatus == 4) && msg.ackStatus == 1) {
                msg.ackStatus = 1;
                holder.ackLayout.setVisibility(View.VISIBLE);
                holder.acknowledgeIcon.setVisibility(View.VISIBLE);

                holder.acknowledgeIcon.setTag(msg);
                holder.acknowledgeIcon.setOnClickListener(clickListener);
            }

        } else {


            // Overwritten on every bind, so it always points at the preview view of the most
            // recently bound cell. It is passed to setImageURL below.
            imageViewRef = new SoftReference(holder.attachmentPreview);

            bindMessageText(msg, holder.msgTxt);
            bindClickListeners(holder.msgTxt, holder.msgTxtLayout, position);
            setupTextLongPress(holder.msgTxt);
            // No streaming URL yet and the conversion flag set: show the conversion text and
            // spinner and hide the play icon. Any other combination shows the play icon.
            if ((msg.mfile.mobileStreamingUrl == null || msg.mfile.mobileStreamingUrl.length() == 0) && msg.isVideoConversionShow) {
                holder.videoUri = null;
                holder.conversionTxtView.setVisibility(View.VISIBLE);
                holder.playImage.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);


            } else {
                holder.conversionTxtView.setVisibility(View.GONE);
                holder.playImage.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }

            Drawable drawableImage = msg.mfile.previewImage;

            // docPreviewUrl must be non-null because length() is called on it below.
            String docPreviewUrl = msg.mfile.docPreviewUrl;
            String fileId = msg.mfile.id;


            // Falls back to the blank placeholder so the BitmapDrawable cast below always has a
            // drawable to work on.
            if (drawableImage == null) {
                drawableImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            }


            // The activity must be an MAComposeScreen, or this cast throws. The file id is added
            // to the activity's list before the request is sent, so each file without a streaming
            // URL triggers at most one thumbnail URL request, however often the cell is rebound.
            int positionInList = Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, fileId);
            if (positionInList == -1) {

                if (msg.mfile.mobileStreamingUrl == null || msg.mfile.mobileStreamingUrl.length() == 0) {
                    (((MAComposeScreen) activity).videoAttchmentsList).add(fileId);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, msg);
                }
            }

            Drawable localDrawableImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            // Both drawables must be BitmapDrawable instances, otherwise the casts throw
            // ClassCastException. The comparison below needs their bitmaps.
            Bitmap drawableBitmap = ((BitmapDrawable) drawableImage).getBitmap();
            Bitmap localdrawableBitmap = ((BitmapDrawable) localDrawableImage).getBitmap();

            // Still showing the blank placeholder: load the preview from the server
            if ((docPreviewUrl.length() != 0) && (drawableBitmap != null && localdrawableBitmap != null && (drawableBitmap.equals(localdrawableBitmap) || drawableBitmap == localdrawableBitmap))) {
                holder.attachmentPreview.setTag(msg);

                ModelDataHolder holderData = new ModelDataHolder(((MModel) msg.mfile).id, -100);
                // Only spaces are percent-encoded before the URL is built. For example, "a b.png"
                // becomes "a%20b.png", while other reserved characters pass through unchanged.
                String path = docPreviewUrl.replaceAll(" ", "%20");
                try {
                    holder.attachmentPreview.setImageURL(new URL(path), path,
                            true, placeholderDrawable,
                            (ImageAvailableNotifier) listenerRef.get(), holderData, (RoundedPhotoView) imageViewRef.get(), true
                            , "");
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.attachmentPreview.setImageDrawable(placeholderDrawable);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                }
            } else {
                if (drawableImage != null) {
                    holder.attachmentPreview.setImageDrawable(drawableImage);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                }
            }

            // With auto-play on, a message is started if its isPlaying is 0 and it has a streaming
            // URL. Without auto-play, only a message already marked isPlaying == 1 keeps its
            // player shown.
            if (isAutoPlay) {

                if (msg.isPlaying == 0 && !(msg.mfile.mobileStreamingUrl == null || msg.mfile.mobileStreamingUrl.length() == 0)) {
                    currentVideoPlayingPostion = position;
                    // Audio playback is stopped before the video URI is handed to the holder.
                    stopAudioPlay(false);

                    Uri uri = Uri.parse(msg.mfile.mobileStreamingUrl);
                    selectedIndex = 2;
                    holder.videoUri = uri;
                    holder.message = msg;

                    holder.playerView.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.GONE);

                    setupVideoFullscreenButton(holder.playerView,msg);


                } else {
                    // The player and its surface are hidden and the preview and play icon
                    // restored. This undoes any playing state a recycled holder may carry.
                    holder.videoUri = null;
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.VISIBLE);
                }
            } else if (msg.isPlaying == 1) {
                if (!(msg.mfile.mobileStreamingUrl == null || msg.mfile.mobileStreamingUrl.length() == 0)) {
                    msg.isPlaying = 1;
                    currentVideoPlayingPostion = position;
                    stopAudioPlay(false);
                    Uri uri = Uri.parse(msg.mfile.mobileStreamingUrl);
                    selectedIndex = 2;
                    holder.videoUri = uri;
                    holder.message = msg;

                    holder.playerView.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.GONE);

                    setupVideoFullscreenButton(holder.playerView,msg);
                } else {
                    holder.playerView.setVisibility(View.GONE);
                    holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                    holder.attachmentPreview.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.VISIBLE);
                }

            } else {

                holder.videoUri = null;
                holder.playerView.setVisibility(View.GONE);
                holder.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                holder.attachmentPreview.setVisibility(View.VISIBLE);
                holder.playImage.setVisibility(View.VISIBLE);
            }


            int downloadStatus = msg.mfile.fileDownloadStatus;
            if (downloadStatus == -1) {
                attachItemListeners(holder.attachmentPreview, msg);
            } else if (downloadStatus == 1) {
                attachItemListeners(holder.attachmentPreview, msg);
            } else {
                attachItemListeners(holder.attachmentPreview, msg);
            }

        }

        // Hidden explicitly in the else branch because a recycled cell keeps whatever visibility
        // it had before.
        if (msg.messageAckType == 1) {
            holder.importantNotesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.importantNotesLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Registers the cell for a context menu on every bind. In delete or ack-selection mode, the
     * cell is tagged with the message and gets click, long-click and touch handlers. Outside those
     * modes, all handlers are removed so a recycled cell does not keep them.
     */
    private void bindSelectionState(EngageMMessage message, ViewGroup cellLayout, CheckBox checkBox) {
        ((Activity) context).registerForContextMenu(cellLayout);
        if (deleteMode || ackSelectionMode) {
            cellLayout.setTag(message);
            cellLayout.setOnClickListener(new CellClickListener(this));
            // This replaces the listener set on the previous line, so CellSelectClickListener is
            // the click handler that stays installed.
            cellLayout.setOnClickListener(new CellSelectClickListener(this));
            cellLayout.setOnLongClickListener(new CellLongClickListener(this));
            cellLayout.setOnTouchListener(new CellTouchListener(this));
        } else {
            cellLayout.setOnClickListener(null);
            cellLayout.setClickable(false);
            cellLayout.setOnClickListener(null);
            cellLayout.setOnTouchListener(null);
            cellLayout.setOnLongClickListener(null);
        }

        if (deleteMode) {
            layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(LayoutTransition.APPEARING, 300);
            layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
            cellLayout.setLayoutTransition(layoutTransition);

            checkBox.setVisibility(View.VISIBLE);

            // The checkbox is re-derived from toBeDeletedMessages on each bind, since recycled
            // checkboxes keep their old checked state. toBeDeletedMessages must be non-null
            // whenever deleteMode is true.
            if (toBeDeletedMessages.contains(message)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            checkBox.setTag(message.id);
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();

                    // Toggles the message captured at bind time, not the value read from the tag.
                    MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, message);
                }
            });
        } else {
            // In normal mode the cell and the list are both left with no layout transition. The
            // listener clears a container's transition once a transition using this object ends.
            layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 300);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            cellLayout.setLayoutTransition(layoutTransition);
            checkBox.setVisibility(View.GONE);

            cellLayout.setLayoutTransition(null);
            recyclerView.setLayoutTransition(null);
            layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    container.setLayoutTransition(null);
                }
            });
        }
    }


    /**
     * Sets the send-state icon from ackStatus. Status 0 or 4 dims audio and video bubbles to half
     * opacity. Status 2 or 3 restores full opacity. Status 1 shows the ack count layout and leaves
     * the opacity as it is.
     */
    private void updateAckIcon(EngageMMessage message, ImageView ackIcon, LinearLayout ackCountLayout, CardView view_container) {
        if (message.ackStatus == 0 || message.ackStatus == 4) {
            // Audio is matched anywhere in the content type, while video must be the prefix, for
            // example "video/mp4".
            if (message.mfile != null && message.mfile.contentType != null && (message.mfile.contentType.contains("audio") || message.mfile.contentType.startsWith("video")))
                view_container.setAlpha(0.5f);
            ackCountLayout.setVisibility(View.GONE);
            ackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sending));
        } else if (message.ackStatus == 1) {
            ackIcon.setImageResource(0);
            ackCountLayout.setTag(message);
            ackCountLayout.setVisibility(View.VISIBLE);
            ackCountLayout.setOnClickListener(clickListener);
        } else if (message.ackStatus == 3) {
            view_container.setAlpha(1f);
            ackCountLayout.setVisibility(View.GONE);
            ackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.delivered));

        } else if (message.ackStatus == 2) {
            view_container.setAlpha(1f);
            ackCountLayout.setVisibility(View.GONE);
            if (chat.isGroup) {
                ackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));

            } else {
                ackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
            }
        }
    }

    /**
     * Text sizes are fixed before measuring, so the widths compared below are those of 14sp body
     * text and 10sp time text.
     */
    private void adjustBubbleWidth(EngageMMessage message, LinearLayout bubbleContainerLayout, TextView txtView, TextView msgTimeTxt) {
        msgTimeTxt.setTextSize(10);
        txtView.setTextSize(14);
        setMessageText(message, txtView);
        // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural unwrapped
        // width.
        txtView.measure(0, 0);
        msgTimeTxt.measure(0, 0);

        ViewGroup.MarginLayoutParams msgTxtParams = (ViewGroup.MarginLayoutParams) txtView.getLayoutParams();

        float totalMsgTxtWidth = txtView.getMeasuredWidth() + txtView.getPaddingLeft()
                + txtView.getPaddingRight() + msgTxtParams.leftMargin + msgTxtParams.rightMargin;

        float minContainerWidth = (float) msgTimeTxt.getMeasuredWidth() + msgTimeTxt.getPaddingLeft() + msgTimeTxt.getPaddingRight();

        // Worked example: text 180px + padding 16 + margins 8 = 204, which is more than a 60px
        // time label, so the bubble fills the parent. Shorter text wraps its content, except for
        // bubble file types 9, 10, 17 and 18, which still fill the parent.
        if (totalMsgTxtWidth > minContainerWidth) {
            bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (message.mfile != null) {
                if (message.bubbleUIFileType == 10 ||
                        message.bubbleUIFileType == 9 ||
                        message.bubbleUIFileType == 17 ||
                        message.bubbleUIFileType == 18) {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            } else {
                bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }


    /**
     * Sets the corner radius of views in parameter
     */
    private void setCornerRadius(CardView cardView) {
        // Rounded corners from API 21 on, square corners below
        if (21 <= Build.VERSION.SDK_INT) {
            cardView.setRadius(UiUtility.dpToPx(context, 12.0F));
        } else {
            cardView.setRadius(0.0F);
        }
    }

    /**
     * Resizes the width of bubble layout depending on text/time/ack layout size
     *
     * @param message             message object
     * @param bubbleContainerLayout bubble containing layout (contains text, time and ack layout)
     * @param txtView             the text view
     * @param msgTimeTxt          the time view
     * @param ackCountLayout      ack layout
     */
    private void adjustBubbleWidthWithLayout(EngageMMessage message, LinearLayout bubbleContainerLayout, TextView txtView, TextView msgTimeTxt, LinearLayout ackCountLayout) {
        msgTimeTxt.setTextSize(10);
        txtView.setTextSize(14);
        setMessageText(message, txtView);
        txtView.measure(0, 0);
        msgTimeTxt.measure(0, 0);

        ViewGroup.MarginLayoutParams msgTxtParams = (ViewGroup.MarginLayoutParams) txtView.getLayoutParams();

        float totalMsgTxtWidth = txtView.getMeasuredWidth() + txtView.getPaddingLeft()
                + txtView.getPaddingRight() + msgTxtParams.leftMargin + msgTxtParams.rightMargin;

        float minContainerWidth = (float) msgTimeTxt.getMeasuredWidth() + msgTimeTxt.getPaddingLeft() + msgTimeTxt.getPaddingRight();

        ackCountLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float totalAckCountlayoutWidth;
        ViewGroup.MarginLayoutParams ackLayoutLayoutParams = (ViewGroup.MarginLayoutParams) ackCountLayout.getLayoutParams();

        totalAckCountlayoutWidth = ackCountLayout.getMeasuredWidth() + ackCountLayout.getPaddingLeft()
                + ackCountLayout.getPaddingRight() + ackLayoutLayoutParams.leftMargin + ackLayoutLayoutParams.rightMargin;

        // Decision table. Text no wider than the time label: an ack width of 0 fills the parent, a
        // narrower ack wraps, a wider ack fills. Text wider than the time label: an ack width of 0
        // wraps, a narrower ack wraps, a wider ack fills.
        if (totalMsgTxtWidth <= minContainerWidth) {
            if (totalAckCountlayoutWidth != 0) {
                if (totalAckCountlayoutWidth < minContainerWidth) {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (totalAckCountlayoutWidth != 0) {
                if (totalAckCountlayoutWidth < totalMsgTxtWidth) {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Resizes the width of a layout with bubble background with respect to its child layouts
     *
     * @param bubbleContainerLayout bubble containing layout (contains text, time and ack layout)
     * @param txtView             the text view
     * @param ackCountLayout      ack layout
     */
    private void adjustLayoutWidth(LinearLayout bubbleContainerLayout, TextView txtView, LinearLayout ackCountLayout) {
        txtView.measure(0, 0);
        bubbleContainerLayout.measure(0, 0);
        ackCountLayout.measure(0, 0);

        ViewGroup.MarginLayoutParams msgTxtParams = (ViewGroup.MarginLayoutParams) txtView.getLayoutParams();
        ViewGroup.MarginLayoutParams ackCountLayoutParams = (ViewGroup.MarginLayoutParams) ackCountLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) bubbleContainerLayout.getLayoutParams();

        float msgTxtWidth = txtView.getMeasuredWidth() + msgTxtParams.leftMargin + msgTxtParams.rightMargin;
        float ackCountLayoutWidth = ackCountLayout.getMeasuredWidth() + ackCountLayoutParams.leftMargin + ackCountLayoutParams.rightMargin;
        // The minimum width is the wider of the text and the ack layout, margins included. For
        // example, text 120 and ack 150 give 150. Against a 140px container, the bubble switches
        // to MATCH_PARENT.
        float minContainerWidth = (msgTxtWidth < ackCountLayoutWidth) ? ackCountLayoutWidth : msgTxtWidth;

        float parentContainerWidth = (float) bubbleContainerLayout.getMeasuredWidth() + containerLayoutParams.leftMargin + containerLayoutParams.rightMargin;

        if (minContainerWidth > parentContainerWidth) {
            bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            bubbleContainerLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Binds the ack state of messages
     *
     * @param message                   message object
     * @param position                  position of message in list
     * @param bubbleLayout              bubble containing layout (contains text, time and ack layout)
     * @param ackCountLayout            ack layout
     * @param ackCountTxt               ack count text view
     * @param typeOfAckTxt              ack type text view
     * @param seperatorLine             layout for dotted line separator
     * @param msgTxt                    the message text view
     * @param attachmentLayout          the layout for attachment
     * @param ackDecisionButtonLayout   layout for the 'ok' button for important message
     * @param acknowledgeIcon           layout for the 'ok' text view for important message
     * @param progressBar               progress bar to show the loading progress of ack for important message
     * @param rightMessageContainerView view with full screen bg
     */
    private void bindAckState(EngageMMessage message, int position, LinearLayout bubbleLayout,
                              LinearLayout ackCountLayout, TextView ackCountTxt, TextView typeOfAckTxt, View seperatorLine, TextView msgTxt, LinearLayout attachmentLayout,
                              LinearLayout ackDecisionButtonLayout, LinearLayout acknowledgeIcon, ProgressBar progressBar,
                              CardView rightMessageContainerView) {
        // Opacity is reset on every bind, so a recycled container does not keep an earlier dimmed
        // state.
        rightMessageContainerView.setAlpha(1);
        if (message.messageAckType != 0) {
            bubbleLayout.setVisibility(View.VISIBLE);
            ackCountLayout.setVisibility(View.VISIBLE);
            ackCountLayout.setTag(message.id);
            ackCountTxt.setTextColor(context.getResources().getColor(R.color.grey));

            // The ack-type branches run only for senders other than Engage.felixId. For every
            // message with a nonzero ack type, the ack count layout's click listener is removed.
            if (message.sender != null && !message.sender.equals(Engage.felixId)) {
                if (message.messageAckType == 3) {

                    attachmentLayout.setVisibility(View.GONE);
                    if (message.mfile != null) {
                        int viewType = message.bubbleUIFileType;
                        // The countdown is shown when the view type is not 15 and the download
                        // status is 2, or when the status is 5, or when the view type is 15 or 17
                        // and the status is 6. Every other case shows the plain auto-delete text
                        // without a count.
                        if ((viewType != 15 && message.mfile.fileDownloadStatus == 2)
                                || message.mfile.fileDownloadStatus == 5
                                || ((viewType == 15 || viewType == 17) && message.mfile.fileDownloadStatus == 6)) {
                            {
                                handleCountDown(ackCountTxt, message, seperatorLine, position);

                                ackCountTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                                ackCountTxt.setVisibility(View.VISIBLE);
                                typeOfAckTxt.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                typeOfAckTxt.setVisibility(View.VISIBLE);
                                ackCountTxt.setSelected(false);
                                ackCountTxt.setVisibility(View.VISIBLE);
                            }
                        } else {
                            typeOfAckTxt.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                            typeOfAckTxt.setVisibility(View.VISIBLE);
                            ackCountTxt.setVisibility(View.GONE);
                        }
                        // Bubble type 13 keeps its existing width. All others are resized against
                        // the ack type text.
                        if (message.bubbleUIFileType != 13) {
                            adjustBubbleWidth(message, bubbleLayout, msgTxt, typeOfAckTxt);
                        }
                    }
                    ackDecisionButtonLayout.setVisibility(View.GONE);
                    acknowledgeIcon.setVisibility(View.GONE);
                } else if (message.messageAckType == 1) {
                    attachmentLayout.setVisibility(View.GONE);

                    ackCountTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ackCountTxt.setVisibility(View.GONE);
                    typeOfAckTxt.setVisibility(View.GONE);

                    ackDecisionButtonLayout.setVisibility(View.VISIBLE);

                    // The ack button stays available until haveIAcked becomes true. After that,
                    // both the button and its progress bar are hidden.
                    if (message.haveIAcked != true) {

                        acknowledgeIcon.setTag(message);
                        acknowledgeIcon.setVisibility(View.VISIBLE);
                        acknowledgeIcon.setOnClickListener(new AckButtonClickListener(this, acknowledgeIcon, rightMessageContainerView, progressBar));
                    } else {
                        acknowledgeIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                ackCountLayout.setOnClickListener(null);
            }
        } else {
            // With no ack type, all ack views are hidden and the bubble is reset to MATCH_PARENT
            // for the next reuse of the cell.
            bubbleLayout.setVisibility(View.GONE);
            typeOfAckTxt.setVisibility(View.GONE);
            ackCountLayout.setVisibility(View.GONE);
            ackDecisionButtonLayout.setVisibility(View.GONE);
            acknowledgeIcon.setVisibility(View.GONE);
            bubbleLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the click listener for tapping a message
     *
     * @param msg             message object
     * @param targetDCRLayout layout that is made visible
     * @param msgTxt          the message text view
     * @param targetClickView view that takes the tap
     */
    private void bindMessageClick(EngageMMessage msg, LinearLayout targetDCRLayout, TextView msgTxt, View targetClickView) {

        // Made visible on every bind. The click listener is installed only in delete or
        // ack-selection mode and cleared otherwise.
        targetDCRLayout.setVisibility(View.VISIBLE);

        if (deleteMode || ackSelectionMode) {
            targetClickView.setOnClickListener(new MessageClickListener(this));
        } else {
            targetClickView.setOnClickListener(null);
        }
        setMessageText(msg, msgTxt);
    }

    /**
     * Type 2 shows the message text. Type 16 hides the text view, leaving a single space in it.
     * Any other type shows the file name and therefore needs a non-null mfile.
     */
    private void bindMessageText(EngageMMessage msg, TextView msgTxt) {
        byte type = msg.type;
        if (type == 2) {

            setMessageText(msg, msgTxt);
        } else if (type == 16) {
            msgTxt.setText(" ");
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setText(msg.mfile.name);
            msgTxt.setVisibility(View.VISIBLE);
        }
    }
}
