package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.RoundCornersDrawable;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager {

    /**
     * Context and activity are held only through references. get() returns null once the referent
     * is reclaimed, and the results are cast at each use.
     */
    private SoftReference contextRef;
    private WeakReference activityRef;
    private Resources resources;
    Handler handler;

    private ArrayList feeds;
    private SwipeMenuRecyclerView recyclerView;
    private TextView emptyTextView;
    private boolean isContinueReadingEnabled;
    /**
     * isListEmpty also serves as the latch that stops repeated load-more calls from the footer.
     */
    private boolean canLoadMore = false, footerError = false, isListEmpty, isServerLatest, isReady;
    private boolean hasFooterBadge = false;
    private boolean isFooterShown = false;
    private int avatarSize, iconSize, lastPosition;
    private View.OnClickListener itemClickListener;
    /**
     * Target language code for comment translation. It may be shortened to "en" when a translation
     * is requested.
     */
    private String targetLanguage = "";
    /**
     * Static, so these drawables outlive any single adapter and are shared across all rows.
     */
    private static RoundCornersDrawable feedButtonBackground;
    private static RoundCornersDrawable categoryIconDrawableStart;
    private static RoundCornersDrawable eventButtonBackground;
    private static RoundCornersDrawable categoryIconDrawableEnd;

    private OnLoadMoreListener loadMoreListener;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Feed feed = null;
        String feedTitle = "";
        Comment featuredComment = null;
        // View type 2 is the footer. Type 3 binds a FeedWithCommentViewHolder, and every other
        // type binds a FeedViewHolder.
        if (holder.getItemViewType() != 2) {
            Object obj = getItem(position);
            feed = (Feed) obj;
            // A null item returns before any binding, so the holder keeps whatever it last
            // displayed.
            if (feed == null) return;
            if (holder.getItemViewType() == 3) {
                FeedWithCommentViewHolder feedWithCommentsViewHolder = (FeedWithCommentViewHolder) holder;
                feedWithCommentsViewHolder.smContentView.setBackgroundColor(((Activity) activityRef.get()).getResources().getColor(R.color.feed_item_bg));
                feedWithCommentsViewHolder.smContentView.invalidate();
                feedWithCommentsViewHolder.viewPostBtn.setOnClickListener(itemClickListener);
                feedWithCommentsViewHolder.viewPostBtn.setTag(feed);
                // Below Lollipop, backgrounds come from static drawables shared by every holder
                // and adapter instance.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    feedWithCommentsViewHolder.cardViewContainer.setBackground(categoryIconDrawableStart);
                    feedWithCommentsViewHolder.viewPostBtn.setBackground(feedButtonBackground);
                    feedWithCommentsViewHolder.cardViewContainer.invalidate();
                    feedWithCommentsViewHolder.viewPostBtn.invalidate();
                }
                // For FAV and WAL feeds, the header title replaces the title, except in categories
                // 13, 9 and 21.
                feedTitle = feed.title;
                if (feed.feedType != null) {
                    if (feed.feedType.equals("FAV") || feed.feedType.equals("WAL")) {
                        if (feed.intCategory !=13 && feed.intCategory != 9 && feed.intCategory != 21)
                            feedTitle = feed.feedHeaderTitle;
                    }
                }

                bindMessage(feedWithCommentsViewHolder.feedSender, feed, feedTitle);
                feedWithCommentsViewHolder.feedSender.setLinksClickable(false);

                // Message text is hidden for categories 18 to 20 and for any feed carrying extra
                // properties.
                if (feed.intCategory == 18 || feed.intCategory == 19 || feed.intCategory == 20) {
                    feedWithCommentsViewHolder.feedTxt.setVisibility(View.GONE);
                } else if (!feed.extraPropertiesMap.isEmpty()) {
                    feedWithCommentsViewHolder.feedTxt.setVisibility(View.GONE);
                } else {

                    feedWithCommentsViewHolder.feedTxt.setVisibility(View.VISIBLE);

                    // Category 0 ignores translation. An empty or null message hides the whole
                    // sender layout rather than showing blank text.
                    if (feed.intCategory == 0) {
                        final String msg = feed.fullFeedMessage;
                        if ((msg == null) || (msg.length() == 0)) {
                            feedWithCommentsViewHolder.feedSenderLayout.setVisibility(View.GONE);
                        } else {
                            feedWithCommentsViewHolder.feedSenderLayout.setVisibility(View.VISIBLE);
                            String Text = feed.fullFeedMessage;
                            feedWithCommentsViewHolder.feedTxt.setText(KUtility.INSTANCE.fromHtml(Text));

                            feedWithCommentsViewHolder.feedTxt.setLinksClickable(true);
                            Utility.linkifyTextView(((TextView) feedWithCommentsViewHolder.feedTxt), (Context) activityRef.get(), false, true);
                        }

                    } else {
                        feedWithCommentsViewHolder.feedSenderLayout.setVisibility(View.VISIBLE);
                        // The translated text is used only when the flag is set and the stored
                        // translation is non-empty. Otherwise the row falls back to the full
                        // message.
                        String Text = (feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty()) ? feed.feedTranslatedText : feed.fullFeedMessage;

                        feedWithCommentsViewHolder.feedTxt.setText(KUtility.INSTANCE.fromHtml(Text));

                        feedWithCommentsViewHolder.feedTxt.setLinksClickable(true);
                        Utility.linkifyTextView(((TextView) feedWithCommentsViewHolder.feedTxt), (Context) activityRef.get(), false, true, isContinueReadingEnabled && feed.isHashTag);

                    }

                }
                feedWithCommentsViewHolder.feedTxt.setOnClickListener(new FeedItemClickListener(FeedsListRecyclerAdapter.this, feedWithCommentsViewHolder, 0));

                setDateText(feedWithCommentsViewHolder.feedTime, obj, null);

                // Category 8 has three layouts. While an acknowledgement is pending, it shows the
                // normal layout. Once isReady is set, it shows the post tile. In every other case
                // it shows the normal layout again.
                if (feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge) {
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                    bindFeedImage(feedWithCommentsViewHolder.activityImg, feedWithCommentsViewHolder.badgeImg, obj);
                } else if (feed.intCategory == 8 && isReady) {
                    bindFeedText(feedWithCommentsViewHolder.postPreviewImage, feedWithCommentsViewHolder.postText, feedWithCommentsViewHolder.tileTextView, feed, feedWithCommentsViewHolder.itemView, position);
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.GONE);
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
                } else {
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                    bindFeedImage(feedWithCommentsViewHolder.activityImg, feedWithCommentsViewHolder.badgeImg, obj);
                }

                feedWithCommentsViewHolder.pinnedImg.setVisibility(View.GONE);
                // Every visibility, colour, text and icon is set on both branches because holders
                // are recycled. Setting only one side would leak the previous feed's state. The
                // mark button is shown only when isServerLatest is set.
                if (feed.isUnseen) {
                    feedWithCommentsViewHolder.unreadImg.setVisibility(View.VISIBLE);
                    if (isServerLatest) {
                        feedWithCommentsViewHolder.markAsRead.setVisibility(View.VISIBLE);
                        feedWithCommentsViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor((Context) contextRef.get(), R.color.file_action_more_color));
                        feedWithCommentsViewHolder.markAsReadText.setText(((Context) contextRef.get()).getString(R.string.str_mark_as_read));
                        ((ImageView) feedWithCommentsViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                        setClickTag(feedWithCommentsViewHolder.markAsRead, position, null, null);
                    } else
                        feedWithCommentsViewHolder.markAsRead.setVisibility(View.GONE);
                } else {

                    feedWithCommentsViewHolder.unreadImg.setVisibility(View.GONE);
                    if (isServerLatest) {
                        feedWithCommentsViewHolder.markAsRead.setVisibility(View.VISIBLE);
                        feedWithCommentsViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor((Context) contextRef.get(), R.color.mark_as_unread_color));
                        feedWithCommentsViewHolder.markAsReadText.setText(((Context) contextRef.get()).getString(R.string.str_mark_as_unread));
                        ((ImageView) feedWithCommentsViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                        setClickTag(feedWithCommentsViewHolder.markAsRead, position, null, null);
                    } else
                        feedWithCommentsViewHolder.markAsRead.setVisibility(View.GONE);
                }

                // A null or empty link hides the copy-link action.
                if (feed.mLink == null || feed.mLink.length() == 0) {
                    feedWithCommentsViewHolder.copyLink.setVisibility(View.GONE);
                } else {
                    setClickTag(feedWithCommentsViewHolder.copyLink, position, null, null);
                }
                setClickTag(feedWithCommentsViewHolder.pinIt, position, null, null);

                // "Unwatch" is offered only when the data is server-latest and the feed is
                // watched. Every other case shows "Watch".
                if (!isServerLatest || !feed.isWatched) {
                    ((TextAwesome) feedWithCommentsViewHolder.pinIt.findViewById(R.id.pin_icon_view)).init();
                    ((TextView) feedWithCommentsViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
                } else {

                    ((TextAwesome) feedWithCommentsViewHolder.pinIt.findViewById(R.id.pin_icon_view)).setFont("fas");
                    ((TextView) feedWithCommentsViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
                }

                // showMoreView returns a SparseArray keyed 0, 1 and 2: a Boolean, an ArrayList and
                // a List. Unboxing key 0 throws if that entry is missing.
                SparseArray values = UiUtility.showMoreView(feed, feedWithCommentsViewHolder.cardViewContainer, (BaseActivity) contextRef.get());
                boolean needAction = (boolean) values.get(0);
                ArrayList toolbarActionItems = (ArrayList) values.get(1);
                List narrowSpaceActionItems = (List) values.get(2);

                if (needAction) {
                    setClickTag(feedWithCommentsViewHolder.moreAction, position, toolbarActionItems, narrowSpaceActionItems);
                } else {
                    feedWithCommentsViewHolder.moreAction.setVisibility(View.GONE);
                }

                // For category 14, the first comment is kept if it is the accepted answer.
                // Otherwise, like every other category, the order setting decides. "NTO"
                // (case-insensitive) takes the first comment; any other value takes
                // PreferenceHtmlUtils.getFromEnd(comments, 1).
                if (feed.comments.size() != 0) {
                    if (feed.intCategory == 14) {
                        featuredComment = (Comment) feed.comments.get(0);
                        if (!featuredComment.isAcceptedAnswer) {
                            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                                featuredComment = (Comment) feed.comments.get(0);
                            } else {
                                featuredComment = (Comment) PreferenceHtmlUtils.getFromEnd(feed.comments, 1);
                            }
                        }
                    } else {
                        if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                            featuredComment = (Comment) feed.comments.get(0);
                        } else {
                            featuredComment = (Comment) PreferenceHtmlUtils.getFromEnd(feed.comments, 1);
                        }
                    }
                }
                // If the chosen comment has replies, its first child is shown instead of the
                // comment itself.
                if (featuredComment != null) {
                    if (featuredComment.childCommentList != null && featuredComment.childCommentList.size() > 0)
                        featuredComment = (Comment) featuredComment.childCommentList.get(0);
                }
                // With no featured comment, the title is bound to an empty string so a recycled
                // holder does not keep an old title.
                setMessageText(feedWithCommentsViewHolder.titleTxt, featuredComment != null ? featuredComment.titleForFeed : "", true);
                bindFeedView(feedWithCommentsViewHolder.feedCommentTxt,
                        feedWithCommentsViewHolder.viewPostTxt,
                        null,
                        null,
                        null,
                        null,
                        feedWithCommentsViewHolder.viewPostLayout,
                        obj, featuredComment,
                        feedWithCommentsViewHolder.integrationFeedLayout,
                        feedWithCommentsViewHolder.quizFeedCommentText,
                        position,
                        feedWithCommentsViewHolder.ccTeamPostLayout,
                        feedWithCommentsViewHolder.awardPreviewLayout,
                        feedWithCommentsViewHolder.feedWebView,
                        feedWithCommentsViewHolder.webFeedLoadingIndicator,
                        feedWithCommentsViewHolder.integrationCommentLayout);

                setDateText(feedWithCommentsViewHolder.timeTxt, obj, featuredComment);

                updateGroupVisibility(feedWithCommentsViewHolder.profileImg, feedWithCommentsViewHolder.groupIconImg, obj);

                bindAttachments(feedWithCommentsViewHolder.feedAttachmentsLayout, feed, null);

                bindAttachments(feedWithCommentsViewHolder.attachmentsLayout, feed, featuredComment);

                bindQuizViews(feedWithCommentsViewHolder.quizTypeLayout,
                        feedWithCommentsViewHolder.quizImgLayout,
                        feedWithCommentsViewHolder.quizQuestionCountView,
                        feedWithCommentsViewHolder.quizActionButton,
                        feedWithCommentsViewHolder.quizPlayersLayout,
                        feedWithCommentsViewHolder.quizDescLayout,
                        feed);

                bindSenderAvatars(feedWithCommentsViewHolder.senderImg, obj, featuredComment, feedWithCommentsViewHolder.feedProfileImg);

                bindReactionLayout(feedWithCommentsViewHolder.feedStatusReactionLayout, obj);

                //bind reaction button

                bindReactionButton(feedWithCommentsViewHolder.likeLayout, feedWithCommentsViewHolder.likeTxt, feed, position);

                //bind likeCount
                bindLikeCount(feedWithCommentsViewHolder.likeCountLayout, feedWithCommentsViewHolder.likeTxtCount, feedWithCommentsViewHolder.likeImg, obj);
                // This reads the like layout's visibility, so bindReactionButton must run before
                // it.
                bindCommentButton(feedWithCommentsViewHolder.commentLayout, obj, position, feedWithCommentsViewHolder.likeLayout.getVisibility() == View.VISIBLE);
                bindVoteOrComments(feedWithCommentsViewHolder.commentCountLayout, feedWithCommentsViewHolder.commentTxtCount, feedWithCommentsViewHolder.commentsImg, obj);
                feedWithCommentsViewHolder.feedTxt.invalidate();

                applyMessageTruncation(feedWithCommentsViewHolder.feedCommentTxt, position, featuredComment);

                feedWithCommentsViewHolder.smContentView.setEnabled(true);
                feedWithCommentsViewHolder.commentsImg.setClickable(true);
                feedWithCommentsViewHolder.likeImg.setClickable(true);

                feedWithCommentsViewHolder.smContentView.setOnLongClickListener(new FeedLongClickListener(FeedsListRecyclerAdapter.this, position));
                feedWithCommentsViewHolder.smContentView.setOnClickListener(itemClickListener);
                // itemClickListener reads the row position from this tag.
                feedWithCommentsViewHolder.smContentView.setTag(position);

                loadFeedImage(feedWithCommentsViewHolder.gifImage, feedWithCommentsViewHolder.gifLayout, feed.gifList);

                if (featuredComment != null)
                    loadFeedImage(feedWithCommentsViewHolder.gifImageComment, feedWithCommentsViewHolder.gifLayoutComment, featuredComment.gifList);

                bindPinItButton(feedWithCommentsViewHolder.pinItBtnParent, feed, position);

                TextView inboundEmailBtn = (TextView) feedWithCommentsViewHolder.itemView.findViewById(R.id.inboundEmailBtn);
                if (feed.intCategory == 23) {
                    inboundEmailBtn.setVisibility(View.VISIBLE);
                    // feedRawTitle must be non-null, because it is trimmed. A blank subject is
                    // shown as "-".
                    String formattedEmail = ((Context) contextRef.get()).getString(R.string.str_subject) + ": " + (feed.feedRawTitle.trim().isEmpty() ? "-" : feed.feedRawTitle.trim());
                    inboundEmailBtn.setText(KUtility.INSTANCE.fromHtml(formattedEmail));
                    // This overrides the feedTxt visibility set earlier, so the inbound-email
                    // check has to stay after the message binding.
                    feedWithCommentsViewHolder.feedTxt.setVisibility(View.GONE);
                } else {
                    inboundEmailBtn.setVisibility(View.GONE);
                }

                updateHashTags(feed, feedWithCommentsViewHolder.hashtagsLayout);
                bindTranslation(feed, feedWithCommentsViewHolder.translationLayout, position);

                LinearLayout layout = feedWithCommentsViewHolder.commentTranslationLayout;
                // An effectively final copy, so the click lambda below can capture it.
                Comment fComment = featuredComment;
                if (fComment != null && fComment.showTranslatedText) {
                    layout.setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.comment_translation_action_progress).setVisibility(View.GONE);
                    if (fComment.isShowingTranslatedlText)
                        ((TextView) layout.findViewById(R.id.comment_translation_txt)).setText(R.string.str_see_original);
                    else
                        ((TextView) layout.findViewById(R.id.comment_translation_txt)).setText(R.string.str_see_translation);
                    // The listener captures the adapter position from bind time and refreshes that
                    // row after each toggle.
                    layout.setOnClickListener(v -> {
                        if (fComment.isShowingTranslatedlText) {
                            fComment.isShowingTranslatedlText = false;
                            notifyItemChanged(position);
                        } else {
                            // A translation is requested only when none is cached. The progress
                            // view stays visible until the row is rebound.
                            if (fComment.commentTranslatedText == null || fComment.commentTranslatedText.isEmpty()) {
                                layout.findViewById(R.id.comment_translation_action_progress).setVisibility(View.VISIBLE);
                                // Any English variant is collapsed to the plain code, e.g. "en-US"
                                // becomes "en". The field itself is overwritten, so later requests
                                // also use "en".
                                if (targetLanguage.startsWith("en"))
                                    targetLanguage = "en";
                                AmazonTranslateAsyncClient translateClient = new AmazonTranslateAsyncClient(Utility.getTranslationInfo((Context) activityRef.get()));
                                // Line breaks stored as <br> are sent as newlines. The comment's
                                // recorded locale is passed as the source language.
                                TranslateTextRequest textRequest = new TranslateTextRequest().withText(fComment.fullMessage.replaceAll("<br>", "\n")).withSourceLanguageCode(fComment.commentMsgLocale)
                                        .withTargetLanguageCode(targetLanguage);
                                Log.d("AWS Translate", "sourcelang:" + textRequest.getSourceLanguageCode());
                                Log.d("AWS Translate", "targetlang:" + textRequest.getTargetLanguageCode());
                                // The request completes asynchronously. CommentTranslateHandler
                                // gets the comment and position so it can store the result and
                                // refresh the row.
                                translateClient.translateTextAsync(textRequest, new CommentTranslateHandler(this, fComment, position));

                            } else {
                                // A cached translation is reused without a new request.
                                fComment.isShowingTranslatedlText = true;
                                notifyItemChanged(position);
                            }
                        }
                    });
                } else {
                    layout.setVisibility(View.GONE);
                }
            } else {

                FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
                feedViewHolder.swipeContentView.setBackgroundColor(((Activity) activityRef.get()).getResources().getColor(R.color.feed_item_bg));
                feedViewHolder.swipeContentView.invalidate();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    feedViewHolder.cardViewContainer.setBackground(categoryIconDrawableEnd);
                    feedViewHolder.feedInnerLayout.setBackground(eventButtonBackground);
                    feedViewHolder.feedRetryLayout.setBackground(categoryIconDrawableEnd);
                    feedViewHolder.cardViewContainer.invalidate();
                    feedViewHolder.feedInnerLayout.invalidate();
                    feedViewHolder.feedRetryLayout.invalidate();

                }
                // The event layouts are hidden and the wall layout shown before bindFeedView,
                // which receives these views and may change them again.
                bindMessage(feedViewHolder.titleTxt, feed, feed.title);
                feedViewHolder.itemView.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
                feedViewHolder.itemView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
                feedViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);

                bindFeedView(feedViewHolder.feedTxt,
                        feedViewHolder.viewPostBtn,
                        feedViewHolder.itemView,
                        feedViewHolder.eventOptionLayout,
                        feedViewHolder.eventDetailLayout,
                        feedViewHolder.wallFeedLayout,
                        feedViewHolder.viewPostLayout,
                        obj,
                        null,
                        feedViewHolder.integrationFeedLayout,
                        null,
                        position,
                        feedViewHolder.ccTeamPostLayout,
                        feedViewHolder.awardPreviewLayout,
                        null,
                        null,
                        null);
                feedViewHolder.feedTxt.setOnClickListener(new MultiActionClickListener4(FeedsListRecyclerAdapter.this, feedViewHolder, 0));

                // Category 10 fills both rows with milestone status and due date. Category 13 uses
                // only the status row, for idea status. Category 3 puts idea status in the
                // due-date row and the campaign in the status row. The campaign row is shown only
                // when a status exists.
                if (feed.intCategory == 10) {

                    feedViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                    feedViewHolder.statusLabel.setText(R.string.str_status);
                    feedViewHolder.statusTxt.setText(feed.milestoneStatus);
                    feedViewHolder.milestoneDueDateLayout.setVisibility(View.VISIBLE);
                    feedViewHolder.dueDateLabel.setText(R.string.task_due_dialog);
                    feedViewHolder.dueDateTxt.setText(feed.milestoneDueDate);
                } else if (feed.intCategory == 3 || feed.intCategory == 13) {

                    if (feed.intCategory == 13) {
                        feedViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                        if (feed.ideaStatus != null && !feed.ideaStatus.isEmpty()) {
                            feedViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                            feedViewHolder.statusLabel.setText(R.string.str_status);
                            feedViewHolder.statusTxt.setText(feed.ideaStatus);
                        } else {
                            feedViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (feed.ideaStatus != null && !feed.ideaStatus.isEmpty()) {
                            feedViewHolder.milestoneDueDateLayout.setVisibility(View.VISIBLE);
                            feedViewHolder.dueDateLabel.setText(R.string.str_status);
                            feedViewHolder.dueDateTxt.setText(feed.ideaStatus);

                            if (feed.ideaCampTitle != null && !feed.ideaCampTitle.isEmpty()) {
                                feedViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                                feedViewHolder.statusLabel.setText(R.string.str_campaign);
                                feedViewHolder.statusTxt.setText(KUtility.INSTANCE.fromHtml("<font color='39372'>" + feed.ideaCampTitle + "</font>"));
                                // The campaign row becomes clickable only when a campaign id is
                                // present. The position tag tells the listener which feed was
                                // clicked.
                                if (feed.ideaCampId != null && !feed.ideaCampId.isEmpty()) {
                                    feedViewHolder.milestoneStatusLayout.setOnClickListener(itemClickListener);
                                    feedViewHolder.milestoneStatusLayout.setTag(position);
                                }

                            } else
                                feedViewHolder.milestoneStatusLayout.setVisibility(View.GONE);

                        } else {
                            feedViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                            feedViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    feedViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                    feedViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                }

                setDateText(feedViewHolder.feedTimeTxt, obj, null);

                if (feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge) {
                    feedViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                    feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                    bindFeedImage(feedViewHolder.activityImg, feedViewHolder.badgeImg, obj);
                } else if (feed.intCategory == 8 && isReady) {
                    bindFeedText(feedViewHolder.postPreviewImage, feedViewHolder.postText, feedViewHolder.tileTextView, feed, feedViewHolder.itemView, position);
                    feedViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                    feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
                } else {
                    feedViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                    feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                    bindFeedImage(feedViewHolder.activityImg, feedViewHolder.badgeImg, obj);
                }


                feedViewHolder.pinnedImg.setVisibility(View.GONE);

                if (feed.isUnseen) {
                    feedViewHolder.unreadImg.setVisibility(View.VISIBLE);
                    if (isServerLatest) {
                        feedViewHolder.markAsRead.setVisibility(View.VISIBLE);
                        feedViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor((Context) contextRef.get(), R.color.file_action_more_color));
                        feedViewHolder.markAsReadText.setText(((Context) contextRef.get()).getString(R.string.str_mark_as_read));
                        ((ImageView) feedViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                        setClickTag(feedViewHolder.markAsRead, position, null, null);
                    } else
                        feedViewHolder.markAsRead.setVisibility(View.GONE);

                } else {
                    feedViewHolder.unreadImg.setVisibility(View.GONE);

                    if (isServerLatest) {
                        feedViewHolder.markAsRead.setVisibility(View.VISIBLE);
                        feedViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor((Context) contextRef.get(), R.color.mark_as_unread_color));
                        feedViewHolder.markAsReadText.setText(((Context) contextRef.get()).getString(R.string.str_mark_as_unread));
                        ((ImageView) feedViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                        setClickTag(feedViewHolder.markAsRead, position, null, null);
                    } else
                        feedViewHolder.markAsRead.setVisibility(View.GONE);

                }

                if (feed.mLink == null || feed.mLink.length() == 0) {
                    feedViewHolder.copyLink.setVisibility(View.GONE);
                } else {
                    setClickTag(feedViewHolder.copyLink, position, null, null);
                }
                setClickTag(feedViewHolder.pinIt, position, null, null);

                if (!isServerLatest || !feed.isWatched) {
                    ((TextAwesome) feedViewHolder.pinIt.findViewById(R.id.pin_icon_view)).init();
                    ((TextView) feedViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
                } else {

                    ((TextAwesome) feedViewHolder.pinIt.findViewById(R.id.pin_icon_view)).setFont("fas");
                    ((TextView) feedViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
                }
                SparseArray values = UiUtility.showMoreView(feed, feedViewHolder.cardViewContainer, (BaseActivity) contextRef.get());
                boolean needAction = (boolean) values.get(0);
                ArrayList toolbarActionItems = (ArrayList) values.get(1);
                List narrowSpaceActionItems = (List) values.get(2);

                if (needAction) {
                    setClickTag(feedViewHolder.moreAction, position, toolbarActionItems, narrowSpaceActionItems);
                } else {
                    feedViewHolder.moreAction.setVisibility(View.GONE);
                }


                bindPollView(feedViewHolder.voteCloseTimeView, feedViewHolder.pollLayout, feed, position);
                updateGroupVisibility(feedViewHolder.profileImg, feedViewHolder.groupIconImg, obj);

                bindAttachments(feedViewHolder.attachmentsLayout, feed, null);

                bindQuizViews(feedViewHolder.quizTypeLayout,
                        feedViewHolder.quizImgLayout,
                        feedViewHolder.quizQuestionCountView,
                        feedViewHolder.quizActionButton,
                        feedViewHolder.quizPlayersLayout,
                        feedViewHolder.quizDescLayout,
                        feed);

                bindSenderAvatars(feedViewHolder.senderImg, obj, null, null);

                bindReactionLayout(feedViewHolder.feedStatusReactionLayout, obj);

                bindReactionButton(feedViewHolder.likeLayout, feedViewHolder.likeTxt, feed, position);

                //bind likeCount
                bindLikeCount(feedViewHolder.likeCountLayout, feedViewHolder.likeTxtCount, feedViewHolder.likeImg, obj);

                bindCommentButton(feedViewHolder.commentLayout, obj, position, feedViewHolder.likeLayout.getVisibility() == View.VISIBLE);

                bindVoteOrComments(feedViewHolder.commentCountLayout, feedViewHolder.commentTxtCount, feedViewHolder.commentsImg, obj);
                applyMessageTruncation(feedViewHolder.feedTxt, position, null);

                // The id must be a decimal integer, because Integer.parseInt throws
                // NumberFormatException otherwise. A negative id with feedRequestResponse 3 gets
                // the delete icon and retry button. Every other feed gets the greyed, disabled
                // retry layout and a hidden like bar.
                if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                    feedViewHolder.feedRetryLayout.setVisibility(View.GONE);
                    feedViewHolder.feedDeleteIcon.setVisibility(View.VISIBLE);
                    feedViewHolder.feedDeleteIcon.setTag(feed);
                    feedViewHolder.feedDeleteIcon.setOnClickListener(itemClickListener);
                    feedViewHolder.feedRetryButton.setVisibility(View.VISIBLE);
                    feedViewHolder.feedRetryButton.setOnClickListener(itemClickListener);
                    feedViewHolder.feedRetryButton.setTag(feed);
                } else {
                    feedViewHolder.feedRetryButton.setVisibility(View.GONE);
                    feedViewHolder.feedRetryLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        feedViewHolder.feedRetryLayout.setBackground(categoryIconDrawableEnd);
                    } else {
                        feedViewHolder.feedRetryLayout.setBackgroundResource(R.color.grey_comment_background);
                    }

                    feedViewHolder.feedRetryLayout.setEnabled(false);
                    if (feedViewHolder.likeLayout != null && feedViewHolder.likeLayout.getParent() != null) {
                        ((ViewGroup) feedViewHolder.likeLayout.getParent()).setVisibility(View.GONE);
                    }
                    feedViewHolder.feedRetryLayout.invalidate();
                    feedViewHolder.feedDeleteIcon.setVisibility(View.GONE);
                    feedViewHolder.feedDeleteIcon.setOnClickListener(null);

                }
                // This block runs after the one above and, for non-negative ids, undoes its
                // disabled state: the retry layout is re-enabled and turned white, and the like
                // bar's parent is shown again. Reordering the two blocks leaves normal feeds
                // greyed out.
                if (Integer.parseInt(feed.id) < 0) {
                    feedViewHolder.swipeContentView.setEnabled(false);
                    feedViewHolder.commentsImg.setClickable(false);
                    feedViewHolder.likeImg.setClickable(false);
                    // This listener is set again unconditionally after the if/else, so both id
                    // branches end with the same click handler.
                    feedViewHolder.swipeContentView.setOnClickListener(itemClickListener);
                } else {
                    feedViewHolder.feedRetryButton.setVisibility(View.GONE);

                    feedViewHolder.swipeContentView.setEnabled(true);
                    feedViewHolder.feedDeleteIcon.setVisibility(View.GONE);
                    feedViewHolder.commentsImg.setClickable(true);
                    feedViewHolder.likeImg.setClickable(true);
                    feedViewHolder.feedRetryLayout.setEnabled(true);
                    feedViewHolder.feedRetryLayout.setBackgroundResource(R.color.white);
                    feedViewHolder.feedRetryLayout.invalidate();
                    if (feedViewHolder.likeLayout != null && feedViewHolder.likeLayout.getParent() != null) {
                        ((ViewGroup) feedViewHolder.likeLayout.getParent()).setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE, so the comment button keeps its slot in the
                        // row for category 22.
                        if (feed.intCategory == 22) {
                            feedViewHolder.commentLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                feedViewHolder.swipeContentView.setOnLongClickListener(new FeedLongClickListener(FeedsListRecyclerAdapter.this, position));
                feedViewHolder.swipeContentView.setOnClickListener(itemClickListener);
                feedViewHolder.swipeContentView.setTag(position);

                loadFeedImage(feedViewHolder.gifImage, feedViewHolder.gifLayout, feed.gifList);


                bindPinItButton(feedViewHolder.pinItBtnParent, feed, position);

                updateHashTags(feed, feedViewHolder.hashtagsLayout);

                bindTranslation(feed, feedViewHolder.translationLayout, position);
            }
        } else {

            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no feeds, the footer is left untouched and no paging is attempted.
            if (feeds.size() == 0)
                return;
            // The footer gives up on paging when the last fully visible row reaches the end of the
            // list. For example, with 25 feeds and index 24 fully visible, 24 + 1 >= 25 applies. A
            // size of exactly 400 is excluded here, so the fetch-more branch below can still
            // handle it. The refresh is posted through the handler rather than called inline,
            // because RecyclerView rejects change notifications made while it is binding or laying
            // out.
            if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= feeds.size() && feeds.size() != 400) {
                canLoadMore = false;
                isListEmpty = true;
                handler.post(new NotifyRunnable(FeedsListRecyclerAdapter.this, 3));
            } else if (linearLayoutManager != null && linearLayoutManager.findLastVisibleItemPosition() + 1 == position) {

                // From 400 feeds upward, paging is manual: no spinner, and the footer becomes
                // clickable to fetch more.
                if (feeds.size() >= 400) {
                    footerViewHolder.oldFeedsText.setText(resources.getString(R.string.fetch_more));
                    footerViewHolder.footerProgress.setVisibility(View.GONE);
                    footerViewHolder.footerLayout.setOnClickListener(itemClickListener);
                } else if (isFooterShown) {
                    // When lastPosition is 8, the footer text is left blank but still clickable.
                    if (lastPosition == 8) {
                        footerViewHolder.oldFeedsText.setText("");
                    } else {
                        footerViewHolder.oldFeedsText.setText(resources.getString(R.string.search_next_on_server));
                    }
                    footerViewHolder.footerProgress.setVisibility(View.GONE);
                    footerViewHolder.footerLayout.setOnClickListener(itemClickListener);
                } else {
                    if (footerError) {
                        footerViewHolder.oldFeedsText.setText(resources.getString(R.string.click_to_reload));
                    } else {
                        footerViewHolder.oldFeedsText.setText(resources.getString(R.string.fetch_older_updates));
                    }
                    footerViewHolder.footerProgress.setVisibility(View.VISIBLE);
                    footerViewHolder.footerLayout.setOnClickListener(null);
                    // Load-more fires at most once per latch: isListEmpty is set right after the
                    // call, and no further request goes out until something else clears it.
                    if (loadMoreListener != null && !isListEmpty) {
                        loadMoreListener.onLoadMore();
                        isListEmpty = true;
                    }
                }
            }

        }
    }

    /**
     * Holds the paging footer's label, clickable container and spinner, looked up once per
     * inflated view.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView oldFeedsText;
        View footerLayout;
        ProgressBar footerProgress;

        FooterViewHolder(View itemView) {
            super(itemView);

            footerLayout = itemView.findViewById(R.id.old_feeds_list_layout_id);
            oldFeedsText = (TextView) itemView.findViewById(R.id.old_feeds_id);
            footerProgress = (ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar);


        }
    }

    /**
     * Span drawn in black whose click handling is not implemented.
     */
    private class PlaceholderClickSpan extends CustomSpan {
        PlaceholderClickSpan() {
            super(Color.BLACK, null);
        }

        @Override
        protected void onClick(View widget) {
            throw new AbstractMethodError();
        }
    }
}
