package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.KUtility;
import com.ms.engage.widget.CustomImageView;
import ms.imfusion.model.MConversation;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {
    private static final DefaultBandwidthMeter bandwidthMeter;
    protected View.OnClickListener clickListener;
    protected View attachMentViewLayout = null;
    protected Context context;
    protected MConversation chat;
    private DataSource.Factory dataSourceFactory;
    private LayoutTransition layoutTransition;
    boolean selectionMode = false;
    boolean longPressed;
    EngageMMessage selectedMessage;
    EngageMMessage tappedMessage;

    /**
     * Binds one recycled row. Each branch sets the visibility of every layout it touches, both on
     * and off, because the view may still show state from another message. attachMentViewLayout
     * ends up as the layout shown for this row, and the status block at the end reads it.
     */
    private void bindChatBubble(View view, EngageMMessage message, EngageUser engageUser, int layout, int position) {
        // Only a left bubble gets a binding here when an acknowledgement is still pending. A right
        // bubble in this state is left as it was.
        if (!message.haveIAcked && message.messageAckType != 0) {

            if (layout == R.id.left_chat_bubble) {
                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);

                // These params are changed in place and keep their MATCH_PARENT width on the
                // recycled view.
                view.findViewById(R.id.lyt_ack_note).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                ((TextView) view.findViewById(R.id.msg_txt)).setMaxLines(3);

                view.findViewById(R.id.separator).setVisibility(View.GONE);

                // Pending-ack content reuses the no-attachment layout with the message text and
                // file hidden.
                attachMentViewLayout = view.findViewById(R.id.without_attach_layout);

                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.msg_txt).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.ack_message_layout).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.ack_progress_bar).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);

                // Cleared first so a listener from the previous message on this recycled view
                // cannot fire. Only ack types 3, 2 and 1 install a new one, so any other nonzero
                // type leaves the bubble without a click handler.
                view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);

                if (message.messageAckType == 3) {
                    // auto-deleted once the recipients have read it
                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new ViewOnceBubbleClickListener(this, message, attachMentViewLayout));
                    view.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    ((TextView) attachMentViewLayout.findViewById(R.id.txt_bottom)).setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                } else if (message.messageAckType == 2) {

                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.GONE);
                    view.findViewById(R.id.txt_tap_here).setVisibility(View.GONE);
                    view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                    CustomImageView attachmentPreview = attachMentViewLayout.findViewById(R.id.attachment_preview);
                    attachmentPreview.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attachmentPreview.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    attachmentPreview.setLayoutParams(params);

                    // Both the preview and the whole bubble get a listener, so a tap on either one
                    // is handled.
                    attachmentPreview.setOnClickListener(new AckPreviewClickListener(this, message, attachMentViewLayout));

                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new AckBubbleClickListener(this, message, attachMentViewLayout));

                    attachmentPreview.setImageResource(R.drawable.initials);
                } else if (message.messageAckType == 1) {
                    // read receipt required
                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new ReadReceiptBubbleClickListener(this, message, attachMentViewLayout));

                    attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                    view.findViewById(R.id.txt_tap_here).setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    ((TextView) attachMentViewLayout.findViewById(R.id.txt_bottom)).setText(context.getString(R.string.require_read_receipt_receiver_txt));
                }

                // The long-click and touch listeners share longPressed, as the GIF handlers below
                // do.
                view.findViewById(R.id.left_bubble_inner_layout).setOnLongClickListener(new AckBubbleLongClickListener(this));
                view.findViewById(R.id.left_bubble_inner_layout).setOnTouchListener(new AckBubbleTouchListener(this));
                setTimeText(view, message.dateTime);
                showSenderName(view, message);
            }
        } else {
            // Outside selection mode the bubble takes no taps. In selection mode a left bubble
            // toggles the message stored in the tapped view's tag, so that tag must hold an
            // EngageMMessage or the cast fails.
            if (view.findViewById(R.id.left_bubble_inner_layout) != null && !selectionMode) {
                view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(null);
            } else {
                if(layout == R.id.left_chat_bubble) {
                    view.findViewById(R.id.left_bubble_inner_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MessageListAdapter.this.selectionMode) {
                                EngageMMessage engageMMessageClicked = (EngageMMessage) v.getTag();
                                toggleMessageSelection(MessageListAdapter.this, engageMMessageClicked);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            // Types 1 and 3 both use with_image_attachment, and type 2 uses
            // with_file_attach_layout. Any other value, including 0, is bound as a text bubble.
            if (message.bubbleUIFileType == 1) {
                view.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                attachMentViewLayout = view.findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.player_view).setVisibility(View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);

                setAckBottomMessage(view, message, attachMentViewLayout, layout);
                wrapContent(attachMentViewLayout);

                attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);

                bindAttachmentView(message, view, engageUser, attachMentViewLayout, layout, position);

                if (layout == R.id.right_chat_bubble){

                    // A null mfile or contentType counts as non-video here. Only a non-video right
                    // bubble hides progress_bar_play.
                    if (message.mfile != null && message.mfile.contentType != null && message.mfile.contentType.startsWith("video")){
                        // video attachment
                        attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                    }else {
                        // image attachment
                        attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                        attachMentViewLayout.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                    }
                }else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }

                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.GONE);
            } else if (message.bubbleUIFileType == 3) {
                view.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                attachMentViewLayout = view.findViewById(R.id.with_image_attachment);
                attachMentViewLayout.findViewById(R.id.player_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                // Clears the background so the GIF shows without a bubble frame.
                attachMentViewLayout.setBackgroundResource(0);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);

                setAckBottomMessage(view, message, attachMentViewLayout, layout);
                wrapContent(attachMentViewLayout);
                setTimeText(attachMentViewLayout, message.dateTime);

                TextView gifText = attachMentViewLayout.findViewById(R.id.tenor_icon);
                gifText.setVisibility(View.VISIBLE);
                gifText.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
                attachMentViewLayout.findViewById(R.id.tenor_icon).setVisibility(View.VISIBLE);

                if (layout == R.id.left_chat_bubble) {
                    showSenderName(view, message);
                }
                attachMentViewLayout.findViewById(R.id.play_image).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                attachMentViewLayout.findViewById(R.id.attachment_preview).setVisibility(View.GONE);
                SimpleDraweeView gifImage = attachMentViewLayout.findViewById(R.id.gif_priview_img);

                // The Fresco controller is rebuilt only when this recycled view was last bound to
                // a different message string, compared ignoring case. Scrolling the same GIF row
                // away and back onto the same view skips the rebuild, so the animation keeps
                // running instead of reloading.
                boolean isTagEqualToUri = gifImage.getTag() != null && gifImage.getTag().toString().equalsIgnoreCase(message.toString());
                if(!isTagEqualToUri) {
                    GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) gifImage.getHierarchy();
                    hierarchy.setProgressBarImage(R.drawable.gif_loading);
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    // The load URI and the tag both come from message.toString(), so the tag
                    // comparison above and the image being loaded always refer to the same string.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(message.toString())
                            .setAutoPlayAnimations(true)
                            .setRetainImageOnFailure(true)
                            .build();
                    gifImage.setHierarchy(hierarchy);
                    gifImage.setController(controller);
                    gifImage.setTag(message.toString());
                    // The click handler reads the message back from this tag. When the tag check
                    // above skips this block, the listener and tag from the earlier bind of the
                    // same message stay in place.
                    attachMentViewLayout.setTag(message);
                    attachMentViewLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EngageMMessage engageMMessageClicked = (EngageMMessage) v.getTag();
                            if (MessageListAdapter.this.selectionMode) {
                                toggleMessageSelection(MessageListAdapter.this, engageMMessageClicked);
                                notifyDataSetChanged();
                            } else {
                                openGifImage(MessageListAdapter.this.context, engageMMessageClicked);
                            }
                        }
                    });
                }
                attachMentViewLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returns false so the touch listener keeps receiving the gesture. The
                        // flag set here lets it consume the release that ends the long press.
                        MessageListAdapter.this.longPressed = true;
                        return false;
                    }
                });
                attachMentViewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // swallow the release that ends a long press
                        if (event.getAction() == MotionEvent.ACTION_UP && MessageListAdapter.this.longPressed) {
                            MessageListAdapter.this.longPressed = false;
                            return true;
                        }
                        // ACTION_DOWN resets the flag so a stale long press never eats the release
                        // of a later plain tap.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            MessageListAdapter.this.longPressed = false;
                        }
                        // Hands the event back to the view so its own click and long-click
                        // detection still runs, which drives the listeners above.
                        return v.onTouchEvent(event);
                    }
                });
                gifImage.setVisibility(View.VISIBLE);

                TextView msgTxt = (TextView) attachMentViewLayout.findViewById(R.id.msg_txt);
                bindMessageText(message, msgTxt);
            } else if(message.bubbleUIFileType == 2) {
                view.findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                attachMentViewLayout = view.findViewById(R.id.with_file_attach_layout);

                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);

                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.gif_priview_img).setVisibility(View.GONE);
                setAckBottomMessage(view, message, attachMentViewLayout, layout);
                wrapContent(attachMentViewLayout);
                if (layout == R.id.right_chat_bubble) {
                    attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                bindAttachmentView(message, view, engageUser, attachMentViewLayout, layout, position);
            } else {
                ((LinearLayout)view.findViewById(R.id.ack_layout)).setVisibility(View.VISIBLE);
                TextView msgTxt = (TextView) view.findViewById(R.id.msg_txt);
                // In selection mode a tap anywhere on the row toggles the message. Otherwise the
                // previous row's listener is removed.
                if (selectionMode) {
                    view.setOnClickListener(new MessageSelectClickListener(this, message));
                } else {
                    view.setOnClickListener(null);
                }
                bindMessageText(message, msgTxt);
                setTimeText(view, message.dateTime);

                if (layout == R.id.left_chat_bubble) {
                    showSenderName(view, message);
                }

                view.findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
                view.findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
                attachMentViewLayout = view.findViewById(R.id.without_attach_layout);
                attachMentViewLayout.setTag(message);

                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(R.id.separator).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
                ((TextView) attachMentViewLayout.findViewById(R.id.msg_txt)).setMaxLines(Integer.MAX_VALUE);
                view.findViewById(R.id.ack_message_layout).setVisibility(View.GONE);
                // The message is already acknowledged by this user and was not sent by
                // Engage.felixId. In this case types 1 and 2 widen the text and hide the bottom
                // note, while type 3 keeps the note.
                if (message.haveIAcked && message.messageAckType != 0 && !message.sender.equals(Engage.felixId)) {
                    TextView txtBottom = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
                    txtBottom.setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    if(message.messageAckType == 3) {
                        txtBottom.setVisibility(View.VISIBLE);
                    }else if(message.messageAckType == 1) {
                        view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                        txtBottom.setVisibility(View.GONE);
                    }else if (message.messageAckType == 2){
                        view.findViewById(R.id.msg_txt_layout).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                        txtBottom.setVisibility(View.GONE);
                    }
                }else{
                    // Outside the case above, only type 3 keeps the bottom note.
                    if (message.messageAckType == 3){
                        attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.VISIBLE);
                    }else{
                        attachMentViewLayout.findViewById(R.id.txt_bottom).setVisibility(View.GONE);
                    }
                }

                if (layout == R.id.right_chat_bubble) {
                    attachMentViewLayout.setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout.setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                wrapContent(attachMentViewLayout);
            }
            // Status markers for outgoing bubbles, applied to whichever layout was chosen above.
            // ackStatus 0 and 4 show sending, 1 shows the retry layout, 2 shows sent and 3 shows
            // delivered. Any other value leaves the marker from the previous bind.
            if (layout == R.id.right_chat_bubble) {
                View ackView = attachMentViewLayout;
                ImageView ackImage = ackView.findViewById(R.id.acknowledge);
                View retryVisibilityLayout = view.findViewById(R.id.fail_visibility_layout);
                if (message.ackStatus == 0 || message.ackStatus == 4) {
                    if (message.mfile != null && message.mfile.contentType != null && (message.mfile.contentType.contains("audio") || message.mfile.contentType.startsWith("video"))) {
                        // Audio and video are dimmed to half opacity while sending. Statuses 2 and
                        // 3 set full opacity again.
                        attachMentViewLayout.setAlpha((float) 0.5);
                    }
                    retryVisibilityLayout.setVisibility(View.GONE);
                    ackImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sending));
                } else if (message.ackStatus == 1) {
                    // Removes the status icon so a failed message shows only the retry layout.
                    ackImage.setImageResource(0);
                    // clickListener finds the failed message through this tag.
                    retryVisibilityLayout.setTag(message);
                    retryVisibilityLayout.setVisibility(View.VISIBLE);
                    retryVisibilityLayout.setOnClickListener(clickListener);
                } else if (message.ackStatus == 2) {
                    attachMentViewLayout.setAlpha((float) 1.0);
                    retryVisibilityLayout.setVisibility(View.GONE);
                    if (chat.isGroup) {
                        ackImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        setTimeText(ackView, message.dateTime);
                    } else {
                        ackImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        setTimeText(ackView, message.dateTime);
                    }
                } else if (message.ackStatus == 3) {
                    retryVisibilityLayout.setVisibility(View.GONE);
                    ackImage.setImageDrawable(context.getResources().getDrawable(R.drawable.delivered));
                    setTimeText(ackView, message.dateTime);
                    ackView.setAlpha((float) 1.0);
                }
            }
        }
    }

}
