package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import ms.imfusion.model.MConversation;

/**
 * Adapter for a conversation's message list. It picks a row layout per message kind and direction,
 * and it also receives file download, file upload and image-available callbacks.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener,
        IFileUploadListener, ImageAvailableNotifier
{
    /**
     * Log tag used when binding rows.
     */
    protected static final String TAG;
    /**
     * The conversation shown. Group state, member count and name drive the ack texts.
     */
    protected MConversation chat;
    protected Activity activity;
    protected Context context;
    /**
     * Shared handler for ack-detail taps and the "load earlier" header.
     */
    protected View.OnClickListener clickListener;
    private RecyclerView.ViewHolder currentHolder;
    /**
     * While true, replay buttons are drawn at half opacity.
     */
    private boolean audioPlaying;
    private int animationState;

    /**
     * Plays a message's effect animation by the same name stored in the message's anim field.
     */
    interface EffectAnimationPlayer {
        void playEffectAnimation(String anim);
    }

    /**
     * Holder for the header row, view type 19.
     */
    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder{

        View rootView;
        TextView headerText;

        public ChatHeaderItemHolder(View layout) {
            super(layout);
            this.rootView = layout;
            // The header text switches between the loading and "load earlier" strings.
            this.headerText = layout.findViewById(R.id.old_chat_message_id);
        }
    }

    /**
     * Holder for system message rows, view type 5.
     */
    public class SystemItemHolder extends RecyclerView.ViewHolder{
        RelativeLayout infoLayout;
        TextView timeText;
        TextView messageText;
        CheckBox selectCheckBox;
        View rootView;
        public SystemItemHolder(View layout) {
            super(layout);
            // infoLayout carries the message tag and all click, long-click and touch handling for
            // the row.
            infoLayout = layout.findViewById(R.id.chat_system_msg_info_main);
            timeText = layout.findViewById(R.id.time_txt);
            messageText = layout.findViewById(R.id.system_msg_txt);
            selectCheckBox = layout.findViewById(R.id.system_check);
            rootView = layout;
        }
    }

    /**
     * Picks the binding by view type, and each branch casts the holder to the class created for
     * that type, so a type-to-holder mismatch throws ClassCastException. Holders are recycled, so
     * every branch has to reset any visibility, text or listener that another message may have
     * left on the same views.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // system message
        if(holder.getItemViewType() == 5)
        {
            SystemItemHolder sysHolder = (SystemItemHolder) holder;
            EngageMMessage message = getItem(position);
            sysHolder.rootView.setVisibility(View.VISIBLE);
            // Selection state is applied before the content so a recycled row never shows the
            // previous message's check.
            bindSelectionState(message, (ViewGroup) sysHolder.rootView, sysHolder.selectCheckBox);

            sysHolder.infoLayout.setVisibility(View.VISIBLE);
            EngageUser currentSender = null;
            if(message.sender != null) {
                if (message.sender.equals(Engage.felixId)) {
                    currentSender = Engage.myUser;
                } else {
                    currentSender = MAColleaguesCache.getInstance().getColleague(message.sender);
                }
            }

            sysHolder.infoLayout.setTag(message);
            ((Activity) context).registerForContextMenu(sysHolder.infoLayout);

            String contents = message.toString();
            // Replaces the two-character sequence backslash + n, not a real newline, with <br>,
            // because Html.fromHtml collapses line breaks. For example, "a\nb" written literally
            // becomes "a<br>b" and shows as two lines.
            contents=contents.replace("\\n", "<br>");
            sysHolder.messageText.setText(Html.fromHtml(contents));
            sysHolder.timeText.setText(TimeUtility.formatMessegeTime(message.dateTime));

            // Long-click and touch are attached together so a long press can open the selection
            // handling.
            sysHolder.infoLayout.setOnLongClickListener(new MessageLongClickListener(this));
            sysHolder.infoLayout.setOnTouchListener(new MessageTouchListener(this));
            sysHolder.infoLayout.setTag(message);
            sysHolder.infoLayout.setOnClickListener(new MessageClickListener2(this));
        }
        // integration message
        else if(holder.getItemViewType() == 4)
        {
            IntegrationItemHolder integrationHolder = (IntegrationItemHolder) holder;

            final EngageMMessage message = getItem(position);
            // Corner radius is reset on every bind because the bubble view is reused across
            // messages.
            setCornerRadius(integrationHolder.bubbleInnerLayout);
            integrationHolder.rootView.setVisibility(View.VISIBLE);
            bindSelectionState(message, (ViewGroup) integrationHolder.rootView, integrationHolder.checkBox);

            integrationHolder.bubbleLayout.setVisibility(View.VISIBLE);

            EngageUser currentSender = null;
            if(message.sender != null) {
                if (message.sender.equals(Engage.felixId)) {
                    currentSender = Engage.myUser;
                } else {
                    currentSender = MAColleaguesCache.getInstance().getColleague(message.sender);
                }
            }

            integrationHolder.rootView.setTag(message);
            ((Activity) context).registerForContextMenu(integrationHolder.rootView);

            String contents = message.toString();
            // Literal backslash-n sequences become <br> so the HTML rendering keeps the line
            // breaks.
            contents=contents.replace("\\n", "<br>");
            integrationHolder.messageText.setText(Html.fromHtml(contents));
            integrationHolder.timeText.setText(TimeUtility.formatMessegeTime(message.dateTime));
            // The sender name comes from the message itself, not from the looked-up colleague.
            setSenderName(integrationHolder.senderNameText, message);

            // photo shape 2 is a circle
            if (Utility.getPhotoShape(context) == 2)
            {
                RoundingParams params =
                        ((GenericDraweeHierarchy) integrationHolder.profileImage.getHierarchy()).
                                getRoundingParams();
                // getRoundingParams is null when the hierarchy has no rounding set up. In that
                // case the image keeps its default shape even when circles are requested.
                if(params != null)
                {
                    params.setRoundAsCircle(true);
                    ((GenericDraweeHierarchy) integrationHolder.profileImage.getHierarchy()).setRoundingParams(params);
                }
            }

            integrationHolder.profileImage.setVisibility(View.VISIBLE);
            // The same placeholder is used whether or not an image URL is present.
            BitmapDrawable placeHolder = new BitmapDrawable(context.getResources(), Cache.getSystemPlaceHolder(context));

            if(message.integrationMessage != null && message.integrationMessage.externalUrl != null && message.integrationMessage.externalUrl.length() != 0)
            {
                // Spaces are encoded as %20 before Uri.parse, e.g. "logo one.png" becomes
                // "logo%20one.png". The field on the message itself is rewritten, so later binds
                // see the encoded value and find no spaces left to replace.
                message.integrationMessage.externalUrl = message.integrationMessage.externalUrl.replaceAll(" ", "%20");
                ((GenericDraweeHierarchy) integrationHolder.profileImage.getHierarchy()).setPlaceholderImage(placeHolder);
                integrationHolder.profileImage.setImageURI(Uri.parse(message.integrationMessage.externalUrl));
            } else {
                ((GenericDraweeHierarchy) integrationHolder.profileImage.getHierarchy()).setPlaceholderImage(placeHolder);
                // Uri.EMPTY drops any image a recycled view still shows, leaving only the
                // placeholder.
                integrationHolder.profileImage.setImageURI(Uri.EMPTY);
            }

            // Without an integration URL, the arrow is hidden and the root click is cleared. The
            // inner layout and text listeners are attached only in the else branch.
            if(message.integrationMessage == null || message.integrationMessage.integrationUrl == null || message.integrationMessage.integrationUrl.length() == 0)
            {
                integrationHolder.arrowImage.setVisibility(View.GONE);
                integrationHolder.rootView.setOnClickListener(null);
            } else {
                integrationHolder.arrowImage.setVisibility(View.VISIBLE);
                integrationHolder.innerLayout.setTag(message);
                integrationHolder.innerLayout.setOnClickListener(new MessageListClickListener(this));
                integrationHolder.messageText.setTag(message);
                integrationHolder.messageText.setOnClickListener(new MessageItemClickListener3(this));
                integrationHolder.messageText.setOnLongClickListener(new MessageLongClickListener2(this));
                integrationHolder.messageText.setOnTouchListener(new RecyclerTouchListener(this));
                integrationHolder.innerLayout.setOnLongClickListener(new MessageLongClickListener3(this));
                integrationHolder.innerLayout.setOnTouchListener(new MessageListTouchListener5(this));
            }

        }
        // own text message
        else if(holder.getItemViewType() == 7)
        {
            RightChatItemHolder rightHolder = (RightChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            setCornerRadius(rightHolder.bubbleLayout);
            rightHolder.rootView.setVisibility(View.VISIBLE);
            rightHolder.rootView.setTag(message);
            bindSelectionState(message, (ViewGroup) rightHolder.rootView, rightHolder.checkBox);

            EngageUser currentSender = null;
            // Own messages always use the signed-in user as sender when a sender id is present.
            if(message.sender != null)
                currentSender = Engage.myUser;


            // Hidden up front; only the branches that show a time turn it back on.
            rightHolder.ackTimeText.setVisibility(View.GONE);
            rightHolder.ackVisibilityLayout.setTag(message.id);
            // The plain layout is used when there is no ack type (0) or when ackStatus is neither
            // 2 nor 3. Only statuses 2 and 3 reach the ack note branch below.
            if(message.messageAckType == 0 || (message.ackStatus != 2 && message.ackStatus != 3))
            {
                rightHolder.ackTimeText.setVisibility(View.GONE);
                if(message.messageAckType == 1)
                {
                    rightHolder.importantNotesLayout.setVisibility(View.VISIBLE);

                }
                else
                {
                    rightHolder.importantNotesLayout.setVisibility(View.GONE);

                }
                rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                // The ack note spans the full width whenever the plain layout is used.
                rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                rightHolder.ackNoteLayout.setVisibility(View.GONE);
                rightHolder.ackVisibilityLayout.setVisibility(View.GONE);
            }
            else
            {
                rightHolder.ackNoteLayout.setVisibility(View.VISIBLE);
                // Group chats show counts against chat.memberTotalCount. One-to-one chats show the
                // other person's first name instead.
                if(chat.isGroup)
                {
                    rightHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                    rightHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    rightHolder.ackCountText.setVisibility(View.VISIBLE);
                    if(message.messageAckType == 3)
                    {
                        rightHolder.ackTimeText.setVisibility(View.GONE);
                        rightHolder.importantNotesLayout.setVisibility(View.GONE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        // Every member has acked, e.g. 5 of 5. The count text shows the "read by
                        // all" string and the selected state.
                        if(message.messageAckCount == chat.memberTotalCount)
                        {
                            rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_delete_selector,0,0);
                            rightHolder.ackCountText.setSelected(true);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                            rightHolder.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                            rightHolder.bottomText.setVisibility(View.VISIBLE);
                        }
                        else if(message.messageAckCount > 0)
                        {
                            rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_ack_one_read_delete,0,0);
                            rightHolder.ackCountText.setSelected(false);
                            // Partial count shown as "acked/total", e.g. "2/5".
                            rightHolder.ackCountText.setText(message.messageAckCount + "/" + chat.memberTotalCount);
                            rightHolder.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        else
                        {
                            rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_delete_selector,0,0);
                            rightHolder.ackCountText.setSelected(false);
                            rightHolder.ackCountText.setText(message.messageAckCount + "/" + chat.memberTotalCount);
                            rightHolder.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        rightHolder.bottomText.setVisibility(View.VISIBLE);
                    }
                    else if(message.messageAckType == 1)
                    {
                        rightHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        // Important-note acks span the full width; count and time sit inside.
                        rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                        if(message.messageAckCount == chat.memberTotalCount)
                        {
                            rightHolder.ackCountText.setVisibility(View.VISIBLE);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                        }
                        else if(message.messageAckCount > 0)
                        {
                            rightHolder.ackCountText.setVisibility(View.VISIBLE);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                        }
                        else
                        {
                            // With no acks yet, the "sent at" time is shown only when dateTime is
                            // non-zero. Otherwise the count text keeps whatever state it already
                            // had.
                            if(message.dateTime != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_sent_at));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        }
                        rightHolder.bottomText.setVisibility(View.GONE);
                    }
                    else if(message.messageAckType == 5)
                    {
                        rightHolder.importantNotesLayout.setVisibility(View.GONE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        // Type 5 starts with the unfilled receipt icon. It switches to the filled
                        // one only when all members have read.
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_read_receipt_selected_unfilled_attachment,0,0);
                        rightHolder.ackCountText.setSelected(true);

                        if(message.messageAckCount == chat.memberTotalCount)
                        {
                            rightHolder.ackCountText.setVisibility(View.VISIBLE);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by_all));
                            // All members have read, so the icon changes to the filled receipt.
                            rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_read_recipt_selected_attachment,0,0);
                        }
                        else if(message.messageAckCount > 0)
                        {
                            rightHolder.ackCountText.setVisibility(View.VISIBLE);
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                        }
                        else
                        {
                            // Same rule as type 1: the sent time is shown only for a non-zero
                            // dateTime.
                            if(message.dateTime != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_sent_at));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        }
                        rightHolder.bottomText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    rightHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);

                    if(message.messageAckType == 3)
                    {
                        // Only type 3 in one-to-one chats keeps a click on the ack area; types 1
                        // and 5 clear it below.
                        rightHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                        rightHolder.ackTimeText.setVisibility(View.GONE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.importantNotesLayout.setVisibility(View.GONE);
                        rightHolder.bottomText.setVisibility(View.VISIBLE);
                        rightHolder.ackCountText.setVisibility(View.VISIBLE);
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_delete_selector,0,0);
                        if(message.messageAckCount != 0)
                        {
                            rightHolder.ackCountText.setSelected(true);
                            // When the sender is the current user id, the name shown is the first
                            // name of chat.name; otherwise it is the "you" string.
                            rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) + (message.sender.equals(Engage.felixId)?Utility.getUserFirstName(chat.name):context.getString(R.string.you_txt)));
                            rightHolder.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                            rightHolder.bottomText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            rightHolder.bottomText.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                            rightHolder.ackCountText.setSelected(false);
                            rightHolder.bottomText.setVisibility(View.VISIBLE);
                            // One-to-one chats have a single recipient, so no ack reads "0/1".
                            rightHolder.ackCountText.setText(message.messageAckCount+"/1");
                        }
                    }
                    else if(message.messageAckType == 1)
                    {
                        rightHolder.ackVisibilityLayout.setOnClickListener(null);
                        rightHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightHolder.bottomText.setVisibility(View.GONE);
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                        if(message.messageAckCount != 0)
                        {
                            // The reader line appears only when an ack time was recorded; a count
                            // without a time shows nothing here.
                            if(message.lastTimeMsgAcked != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) +"\n"+(Utility.getUserFirstName(chat.name)));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                            }
                        }
                        else
                        {
                            // Status 2 shows the sent time from dateTime. Any other status falls
                            // back to the delivered time from updatedAt.
                            if(message.ackStatus == 2)
                            {
                                if(message.dateTime != 0)
                                {
                                    rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                    rightHolder.ackCountText.setText(context.getString(R.string.str_sent_at));
                                    rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                    rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                                }
                            }
                            else if(message.updatedAt != null && message.updatedAt.length() != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_delivered_at));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                // updatedAt must hold a decimal long; any other text makes
                                // Long.parseLong throw.
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    }
                    else if(message.messageAckType == 5)
                    {
                        rightHolder.ackVisibilityLayout.setOnClickListener(null);
                        rightHolder.importantNotesLayout.setVisibility(View.GONE);
                        rightHolder.failVisibilityLayout.setVisibility(View.GONE);
                        rightHolder.ackNoteLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightHolder.bottomText.setVisibility(View.GONE);
                        rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_read_receipt_selected_unfilled_attachment,0,0);
                        rightHolder.ackCountText.setSelected(true);

                        if(message.messageAckCount != 0)
                        {
                            if(message.lastTimeMsgAcked != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_read_by) +"\n"+(Utility.getUserFirstName(chat.name)));
                                // The filled receipt icon marks the recipient's read in one-to-one
                                // chats.
                                rightHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_read_recipt_selected_attachment,0,0);
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                            }
                        }
                        else
                        {
                            if(message.ackStatus == 2)
                            {
                                if(message.dateTime != 0)
                                {
                                    rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                    rightHolder.ackCountText.setText(context.getString(R.string.str_sent_at));
                                    rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                    rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                                }
                            }
                            else if(message.updatedAt != null && message.updatedAt.length() != 0)
                            {
                                rightHolder.ackCountText.setVisibility(View.VISIBLE);
                                rightHolder.ackCountText.setText(context.getString(R.string.str_delivered_at));
                                rightHolder.ackTimeText.setVisibility(View.VISIBLE);
                                // As in type 1, updatedAt has to parse as a long.
                                rightHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    }
                }
            }

            // The bubble width is not adjusted for file bubble types 13 and 14.
            if(message.messageAckType == 3
                    && message.bubbleUIFileType != 14
                    && message.bubbleUIFileType != 13) {
                adjustBubbleWidth(message, rightHolder.ackNoteLayout, rightHolder.messageText, rightHolder.bottomText);
            }
            bindMessageClick(message, rightHolder.ackLayout, rightHolder.messageText, rightHolder.rootView);
            setFormattedTime(rightHolder.timeText, message.dateTime);
            // Lifts any line limit left on a recycled view.
            rightHolder.messageText.setMaxLines(Integer.MAX_VALUE);
            // This also shows the failed state and the acknowledge icon for this message.
            bindAttachmentPreview(message, rightHolder.acknowledgeImage, rightHolder.failVisibilityLayout, rightHolder.bubbleLayout);

            // This runs after the ack branches above, so its visibility wins. Only ack type 3
            // keeps the ack note and bottom text. For types 1 and 5, the note shown earlier is
            // hidden again here.
            if(message.messageAckType == 3)
            {
                rightHolder.bottomText.setVisibility(View.VISIBLE);
                rightHolder.ackNoteLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                rightHolder.bottomText.setVisibility(View.GONE);
                rightHolder.ackNoteLayout.setVisibility(View.GONE);
            }

            if(message.messageAckType == 1)
            {
                // Only type 1 sizes the important-notes strip against the text and ack layout.
                adjustLayoutWidth(rightHolder.importantNotesLayout, rightHolder.messageText, rightHolder.ackLayout);
            }

            // The replay button appears only for a non-empty anim. It is dimmed to half opacity
            // while audio is playing.
            if (message.anim != null) {
                if (!message.anim.equals("")) {
                    rightHolder.replayButton.setVisibility(View.VISIBLE);

                    if (audioPlaying)
                        rightHolder.replayButton.setAlpha(0.5f);
                    else
                        rightHolder.replayButton.setAlpha(1.0f);

                    // Mode 1 marks the own-message replay; the received path passes 2.
                    rightHolder.replayButton.setOnClickListener(new MediaItemClickListener(this, message, 1));

                } else {
                    rightHolder.replayButton.setVisibility(View.GONE);
                }
            } else {
                rightHolder.replayButton.setVisibility(View.GONE);
            }
        }
        // received text message
        else if(holder.getItemViewType() == 6)
        {
            LeftChatItemHolder leftHolder = (LeftChatItemHolder) holder;
            final EngageMMessage message = getItem(position);
            setCornerRadius(leftHolder.bubbleLayout);
            // A deleted received message hides the whole row, and nothing else in it is rebound.
            if(message.isDeleted)
            {
                leftHolder.rootView.setVisibility(View.GONE);
            }
            else
            {
                EngageUser sender = null;
                if (message.sender != null) {
                    sender = MAColleaguesCache.getInstance().getColleague(message.sender);
                }
                // Click handling and time are bound before the visibility and selection state.
                bindMessageClick(message, leftHolder.ackLayout, leftHolder.messageText, leftHolder.rootView);
                setFormattedTime(leftHolder.timeText, message.dateTime);
                leftHolder.rootView.setVisibility(View.VISIBLE);
                leftHolder.rootView.setTag(message);
                bindSelectionState(message, (ViewGroup) leftHolder.rootView, leftHolder.checkBox);

                setSenderAvatar(message, leftHolder.profileImage, sender);

                // Resets opacity a recycled view may have kept from another message.
                leftHolder.bubbleLayout.setAlpha(1.0f);

                if(message.messageAckType != 0)
                {
                    leftHolder.ackNoteLayout.setVisibility(View.VISIBLE);
                    leftHolder.ackTimeText.setVisibility(View.GONE);
                    leftHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    leftHolder.ackVisibilityLayout.setTag(message.id);
                    // The ack controls are filled in only for messages from someone else. For the
                    // current user's id or a null sender, the note stays visible with whatever it
                    // held before.
                    if(message.sender != null && !message.sender.equals(Engage.felixId))
                    {
                        if(message.messageAckType == 3)
                        {
                            leftHolder.ackProgressBar.setVisibility(View.GONE);
                            // The countdown gets the row and position so it can act on this entry
                            // when it runs.
                            handleCountDown(leftHolder.ackCountText, message, leftHolder.rootView, position);
                            leftHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_ack_delete,0,0);
                            leftHolder.ackCountText.setVisibility(View.VISIBLE);
                            leftHolder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            leftHolder.bottomText.setVisibility(View.VISIBLE);
                            // The bubble width is adjusted after the bottom text is set so the
                            // text's size is taken into account.
                            adjustBubbleWidth(message, leftHolder.ackNoteLayout, leftHolder.messageText, leftHolder.bottomText);

                            leftHolder.ackCountText.setSelected(false);
                            leftHolder.decisionLayout.setVisibility(View.GONE);
                            leftHolder.importantNotesLayout.setVisibility(View.GONE);
                            leftHolder.markAsReadLayout.setVisibility(View.GONE);
                            leftHolder.ackVisibilityLayout.setOnClickListener(null);
                            leftHolder.importantAckCountText.setVisibility(View.GONE);
                        }
                        else if(message.messageAckType == 1)
                        {
                            leftHolder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                            leftHolder.ackCountText.setVisibility(View.GONE);
                            leftHolder.decisionLayout.setVisibility(View.GONE);
                            // Not yet acked: the "mark as read" area is offered, with the holder
                            // passed along so its views can be updated on click.
                            if(!message.haveIAcked)
                            {
                                leftHolder.ackVisibilityLayout.setOnClickListener(null);
                                leftHolder.ackProgressBar.setVisibility(View.GONE);
                                leftHolder.markAsReadLayout.setVisibility(View.VISIBLE);
                                leftHolder.markAsReadLayout.setTag(message);
                                leftHolder.importantAckCountText.setVisibility(View.GONE);
                                // The click listener gets the holder so it can update this row's
                                // views directly.
                                leftHolder.markAsReadLayout.setOnClickListener(new MessageAckClickListener2(this, leftHolder));
                            }
                            else
                            {
                                leftHolder.importantAckCountText.setVisibility(View.VISIBLE);
                                leftHolder.ackCountText.setVisibility(View.GONE);
                                leftHolder.markAsReadLayout.setVisibility(View.GONE);
                                leftHolder.ackProgressBar.setVisibility(View.GONE);
                                // In groups the ack area opens details through the shared handler;
                                // in one-to-one chats its click is cleared.
                                if(chat.isGroup) {
                                    leftHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                                    leftHolder.importantAckCountText.setVisibility(View.VISIBLE);
                                    leftHolder.ackTimeText.setVisibility(View.GONE);
                                    if (message.messageAckCount == chat.memberTotalCount) {
                                        leftHolder.importantAckCountText.setText(context.getString(R.string.str_read_by_all));
                                    } else if (message.messageAckCount >= 0) {
                                        leftHolder.importantAckCountText.setText(context.getString(R.string.str_read_by) + "\n" + message.messageAckCount + "/" + chat.memberTotalCount);
                                    } else {
                                        leftHolder.importantAckCountText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    leftHolder.ackVisibilityLayout.setOnClickListener(null);
                                    // In one-to-one chats the "read" text and time appear only
                                    // when an ack time exists.
                                    if (message.lastTimeMsgAcked != 0) {
                                        leftHolder.importantAckCountText.setText(context.getString(R.string.str_read));
                                        leftHolder.ackTimeText.setVisibility(View.VISIBLE);
                                        leftHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                                    }
                                }
                            }
                            leftHolder.importantNotesLayout.setVisibility(View.VISIBLE);
                            // measure(0,0) asks for UNSPECIFIED size, so each view reports its
                            // natural width regardless of the parent. The wider of the text and
                            // ack layout, margins included, is then compared with the notes strip.
                            // For example, text 200 + 16 margin = 216 and ack 150 give 216. A
                            // 240-wide strip then wraps content, while a 180-wide one is stretched
                            // to match the parent.
                            leftHolder.messageText.measure(0,0);
                            leftHolder.ackLayout.measure(0,0);
                            leftHolder.importantNotesLayout.measure(0,0);
                            ViewGroup.MarginLayoutParams param1 = (ViewGroup.MarginLayoutParams) leftHolder.messageText.getLayoutParams();
                            ViewGroup.MarginLayoutParams param2 = (ViewGroup.MarginLayoutParams) leftHolder.messageText.getLayoutParams();
                            ViewGroup.MarginLayoutParams param3 = (ViewGroup.MarginLayoutParams) leftHolder.ackLayout.getLayoutParams();
                            float messageLayoutWidth = (leftHolder.messageText.getMeasuredWidth() + param1.leftMargin + param1.rightMargin);
                            float ackLayoutWidth = (leftHolder.ackLayout.getMeasuredWidth() + param3.leftMargin + param3.rightMargin);
                            // the wider of the message text and the ack layout
                            float messageWidth = (messageLayoutWidth <= ackLayoutWidth ? ackLayoutWidth : messageLayoutWidth);
                            // The margins added here come from messageText's layout params
                            // (param2), not from the notes layout's own.
                            float importantNotesLayoutWidth = leftHolder.importantNotesLayout.getMeasuredWidth() + param2.leftMargin + param2.rightMargin;
                            if (messageWidth <= importantNotesLayoutWidth) {
                                leftHolder.importantNotesLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {
                                leftHolder.importantNotesLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }
                        else
                        {
                            // Ack types other than 1 and 3 hide the note for received messages.
                            leftHolder.ackNoteLayout.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    leftHolder.ackProgressBar.setVisibility(View.GONE);
                    leftHolder.importantNotesLayout.setVisibility(View.GONE);
                    leftHolder.ackNoteLayout.setVisibility(View.GONE);
                    leftHolder.importantAckCountText.setVisibility(View.GONE);
                    leftHolder.ackVisibilityLayout.setVisibility(View.GONE);
                    leftHolder.ackCountText.setVisibility(View.GONE);
                    leftHolder.decisionLayout.setVisibility(View.GONE);
                    leftHolder.markAsReadLayout.setVisibility(View.GONE);
                }

                leftHolder.rootView.setTag(message);
                // Removes any line limit left by a recycled view.
                leftHolder.messageText.setMaxLines(Integer.MAX_VALUE);
                // Visible by default; type 1 hides it again below.
                leftHolder.bottomText.setVisibility(View.VISIBLE);
                if(message.messageAckType == 3)
                {
                    leftHolder.bottomText.setVisibility(View.VISIBLE);
                }
                else if(message.messageAckType == 1)
                {
                    leftHolder.bottomText.setVisibility(View.GONE);
                }

                Log.i(TAG, "processLeftMessageView: "+message.bubbleUIFileType);

                if (message.anim != null) {
                    if (!message.anim.equals("")) {
                        leftHolder.replayButton.setVisibility(View.VISIBLE);

                        if (audioPlaying)
                            leftHolder.replayButton.setAlpha(0.5f);
                        else
                            leftHolder.replayButton.setAlpha(1.0f);

                        // The anim name rides on the tag for the click handler.
                        leftHolder.replayButton.setTag(message.anim);
                        // Mode 2 marks the received-message replay.
                        leftHolder.replayButton.setOnClickListener(new MultiTypeClickListener(this, message, 2));
                    } else {
                        leftHolder.replayButton.setVisibility(View.GONE);
                    }
                } else {
                    leftHolder.replayButton.setVisibility(View.GONE);
                }

                setSenderName(leftHolder.senderNameText, message);
            }
        }
        else if(holder.getItemViewType() == 9)
        {
            RightImageChatItemHolder rightHolder = (RightImageChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindRightImageHolder(rightHolder, message, position);

        }
        // own GIF message
        else if(holder.getItemViewType() == 12)
        {
            RightGifChatItemHolder rightHolder = (RightGifChatItemHolder) holder;

            final EngageMMessage message = getItem(position);

            // Corner radius set on each bind for the reused bubble.
            setCornerRadius(rightHolder.innerLayout);

            rightHolder.rootView.setVisibility(View.VISIBLE);
            rightHolder.rootView.setTag(message);
            bindSelectionState(message, (ViewGroup) rightHolder.rootView, rightHolder.checkBox);

            setFormattedTime(rightHolder.timeText, message.dateTime);
            bindAttachmentPreview(message, rightHolder.acknowledgeIcon, rightHolder.failVisibilityLayout, rightHolder.innerLayout);
            // The attribution text is rendered from HTML on each bind.
            rightHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
            // The GIF controller is rebuilt only when the preview is tagged with a different
            // message instance (reference comparison). Rebinding the same message therefore keeps
            // the running animation instead of reloading it. The long-click and touch listeners
            // below are set on every bind.
            if(rightHolder.previewImage.getTag() == null || ((EngageMMessage)rightHolder.previewImage.getTag()) != message){

                GenericDraweeHierarchy genericDraweeHierarchy =  (GenericDraweeHierarchy)rightHolder.previewImage.getHierarchy();
                genericDraweeHierarchy.setProgressBarImage(R.drawable.gif_loading);
                genericDraweeHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                // The message text is the image URI. Animations start on their own, and on a
                // failed load the last image stays instead of being cleared.
                PipelineDraweeControllerBuilder builder = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                        .setUri(message.toString())
                        .setAutoPlayAnimations(true))
                        .setRetainImageOnFailure(true);
                AbstractDraweeController controller = builder.build();

                rightHolder.previewImage.setHierarchy(genericDraweeHierarchy);
                rightHolder.previewImage.setController(controller);
                rightHolder.previewImage.setTag(message);
                rightHolder.previewImage.setOnClickListener(new MessageItemClickListener6(this, message));

            }
            // These listeners are set on every bind, unlike the click, which is set only when the
            // controller is rebuilt.
            rightHolder.previewImage.setOnLongClickListener(new MessageListLongClickListener4(this));
            rightHolder.previewImage.setOnTouchListener(new MessageTouchListener2(this));
            rightHolder.previewImage.setVisibility(View.VISIBLE);

        }
        // received GIF message
        else if(holder.getItemViewType() == 11)
        {
            LeftGifChatItemHolder leftHolder = (LeftGifChatItemHolder) holder;
            final EngageMMessage message = getItem(position);
            setCornerRadius(leftHolder.innerLayout);
            leftHolder.rootView.setTag(message);
            leftHolder.rootView.setVisibility(View.VISIBLE);
            bindSelectionState(message, (ViewGroup) leftHolder.rootView, leftHolder.checkBox);

            EngageUser messageSender = null;
            if (message.sender != null) {
                messageSender = MAColleaguesCache.getInstance().getColleague(message.sender);
            }

            setSenderAvatar(message, leftHolder.profileImage, messageSender);
            setSenderName(leftHolder.senderNameText, message);

            setFormattedTime(leftHolder.timeText, message.dateTime);

            leftHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
            // The tag ends up as the message object, because the string tag set below is replaced
            // by the next setTag. The check compares the toString() of the tag with the message's
            // toString(), so any message with equal text counts as already loaded.
            if(leftHolder.previewImage.getTag() == null || !leftHolder.previewImage.getTag().toString().equalsIgnoreCase(message.toString())){
                GenericDraweeHierarchy genericDraweeHierarchy =  (GenericDraweeHierarchy)leftHolder.previewImage.getHierarchy();
                genericDraweeHierarchy.setProgressBarImage(R.drawable.gif_loading);
                genericDraweeHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                PipelineDraweeControllerBuilder builder = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                        .setUri(message.toString())
                        .setAutoPlayAnimations(true))
                        .setRetainImageOnFailure(true);
                AbstractDraweeController controller = builder.build();

                leftHolder.previewImage.setHierarchy(genericDraweeHierarchy);
                leftHolder.previewImage.setController(controller);
                // This string tag is replaced at once by the message object on the next line.
                leftHolder.previewImage.setTag(message.toString());
                leftHolder.previewImage.setTag(message);
                leftHolder.previewImage.setOnClickListener(new LeftGifClickListener(this, message));

            }
            leftHolder.previewImage.setOnLongClickListener(new LeftGifLongClickListener(this));
            leftHolder.previewImage.setOnTouchListener(new MessageTouchListener6(this));
            leftHolder.previewImage.setVisibility(View.VISIBLE);

        }
        else if(holder.getItemViewType() == 10)
        {
            LeftImageChatItemHolder leftHolder = (LeftImageChatItemHolder) holder;
            EngageMMessage message = getItem(position);

            bindLeftImageMessage(leftHolder, message, position);
        }
        else if(holder.getItemViewType() == 8)
        {
            AckChatItemHolder ackHolder = (AckChatItemHolder) holder;
            EngageMMessage message = getItem(position);

            bindAckChatItem(ackHolder, message);
        }
        else if (holder.getItemViewType() == 14)
        {
            RightFileChatItemHolder rightFileHolder = (RightFileChatItemHolder) holder;
            EngageMMessage message = getItem(position);

            bindRightFileHolder(rightFileHolder, message, position);

        }
        else if(holder.getItemViewType() == 13)
        {
            LeftFileChatItemHolder leftFileHolder = (LeftFileChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindLeftFileChatItem(leftFileHolder, message, position);
        }
        else if(holder.getItemViewType() == 15)
        {
            LeftAudioChatItemHolder leftAvcHolder = (LeftAudioChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindLeftAudioChatItem(leftAvcHolder, message, position);
        }
        else if(holder.getItemViewType() == 16)
        {
            RightAudioChatItemHolder rightAvcHolder = (RightAudioChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindRightAudioMessage(rightAvcHolder, message, position);
        }
        else if(holder.getItemViewType() == 18)
        {
            RightVideoChatItemHolder rightVideoHolder = (RightVideoChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindRightVideoChatItem(rightVideoHolder, message, position);
        }else if(holder.getItemViewType() == 17)
        {
            LeftVideoChatItemHolder leftVideoHolder = (LeftVideoChatItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindLeftVideoMessage(leftVideoHolder, message, position);
        }
        // "load earlier messages" header
        else if(holder.getItemViewType() == 19)
        {
            ChatHeaderItemHolder chatHeaderItemHolder = (ChatHeaderItemHolder) holder;
            chatHeaderItemHolder.rootView.setVisibility(View.VISIBLE);
            // Set twice, so the header row stays visible after recycling.
            chatHeaderItemHolder.rootView.setVisibility(View.VISIBLE);
            chatHeaderItemHolder.headerText.setVisibility(View.VISIBLE);

            //show "Load earlier messages" text when error occur , otherwise loading text show there
            if(((MAComposeScreen) activity).isErrorInApiCalling) {
                chatHeaderItemHolder.headerText.setText(context.getString(R.string.load_earlier_messages));
                chatHeaderItemHolder.headerText.setOnClickListener(clickListener);
            } else {
                chatHeaderItemHolder.headerText.setText(context.getString(R.string.loading_str));
                chatHeaderItemHolder.headerText.setOnClickListener(null);
            }
        }
        else if(holder.getItemViewType() == 20)
        {
            RightMessageItemHolder currentHolder = (RightMessageItemHolder)holder;
            EngageMMessage message = getItem(position);
            bindRightChatItem(currentHolder, message);

        }else if(holder.getItemViewType() == 21)
        {
            RightAvcItemHolder currentHolder = (RightAvcItemHolder) holder;
            EngageMMessage message = getItem(position);
            bindTextHolder(currentHolder, message);
        }
    }

}
