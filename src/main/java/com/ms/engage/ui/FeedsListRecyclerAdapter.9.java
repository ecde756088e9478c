package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.SwipeMenuLayout;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager {
    private ArrayList feeds;
    private int lastPosition;

    private WeakReference<Activity> activityRef;
    private View.OnCreateContextMenuListener contextMenuListener;
    private Resources resources;
    private boolean canLoadMore;
    private boolean isFooterShown;
    private boolean isListEmpty;
    private SoftReference contextRef;
    private OnChartValueSelectedListener chartListener;
    private boolean footerError;

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView oldFeedsText;
        View footerLayout;
        ProgressBar footerProgress;
        FooterViewHolder(View v) {
            super(v);
            footerLayout = v.findViewById(R.id.old_feeds_list_layout_id);
            oldFeedsText = v.findViewById(R.id.old_feeds_id);
            footerProgress = v.findViewById(R.id.old_feeds_footer_progressbar);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // view type 2 is the footer
        if(holder.getItemViewType() != 2) {
            // Every view type except the footer must have an R.id.container view. Its height may
            // have been changed during binding, so it goes back to MATCH_PARENT before the holder
            // is reused for another feed.
            holder.itemView.findViewById(R.id.container).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // The footer layout may not contain feed_txt, so it is looked up and checked before
            // being invalidated.
            if (holder.itemView.findViewById(R.id.feed_txt) != null)
                holder.itemView.findViewById(R.id.feed_txt).invalidate();
        }
        super.onViewRecycled(holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View types: 2 is the footer, 3 is a feed with a comment, and any other value is a basic
        // feed. contextRef must hold a live Context before any holder is created.
        if(viewType == 2) {
            return new FooterViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.old_feeds_footer_layout, viewGroup, false));
        } else if (viewType == 3) {
            return new FeedsListRecyclerAdapter.FeedWithCommentViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.feeds_with_comment_item_basic, viewGroup, false));
        } else {
            return new FeedViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.feeds_item_basic, viewGroup, false));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Both feed holder types give focus to their attachments layout when attached. The footer
        // is left alone.
        if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).attachmentsLayout.requestFocus();
        } else if (holder instanceof FeedWithCommentViewHolder) {
            ((FeedWithCommentViewHolder) holder).attachmentsLayout.requestFocus();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Any holder leaving the window detaches the shared snap helper from whatever RecyclerView
        // it was attached to.
        Utility.snapHelper.attachToRecyclerView(null);
    }

    public void setChartValueSelectedListener(OnChartValueSelectedListener chartValueSelectedListener) {
        chartListener = chartValueSelectedListener;
    }

    /**
     * Holder for view type 3. It acts as a single ToroPlayer for the outer list while wrapping a
     * nested Container of attachment players. Its PlaybackInfo bundles the state of each nested
     * player.
     */
    class FeedWithCommentViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {
        ImageView activityImg, likeImg,  feedVisImg1, feedVisImg2, commentsImg, pinnedImg;
        TextView feedSender, feedTxt, feedTime, feedCommentTxt, likeTxt, markAsReadText;
        CustomWebView feedWebView;
        ProgressBar webFeedLoadingIndicator;
        LinearLayout feedSenderLayout, integrationFeedLayout, likeCountLayout, commentCountLayout, likeLayout, commentLayout,
                quizTypeLayout, quizDescLayout, cardViewContainer, commentViewLayout, viewPostLayout;
        View markAsRead, copyLink, pinIt, moreAction;
        ChipGroup hashtagsLayout;
        private RelativeLayout attachmentsLayout;
        RelativeLayout feedAttachmentsLayout, quizImgLayout, quizPlayersLayout, feedStatusReactionLayout;
        View smContentView,unreadImg, gifLayout, gifLayoutComment;
        private  SimpleDraweeView profileImg,gifImage;
        SimpleDraweeView badgeImg,gifImageComment;
        private  TextView titleTxt,likeTxtCount,commentTxtCount, viewPostBtn;
        Container attachmentGalleryContainer;
        // quiz
        TextView quizQuestionCountView, quizActionButton, quizFeedCommentText, postText, timeTxt,TileTextView;
        SimpleDraweeView feedProfileImg,postPreviewImage;
        LinearLayout ccTeamPostLayout, pinItBtnParent, translationLayout, commentTranslationLayout, integrationCommentLayout;
        private LinearLayout awardPreviewLayout;
        FeedWithCommentViewHolder(View itemView) {
            super(itemView);
            ((SwipeMenuLayout) itemView).shouldResizeMenu = true;
            smContentView = itemView.findViewById(R.id.smContentView);
            feedVisImg1 = itemView.findViewById(R.id.feed_vis_img_1);
            cardViewContainer = itemView.findViewById(R.id.card_view_container);
            commentViewLayout = itemView.findViewById(R.id.comment_view_layout);
            feedSenderLayout = itemView.findViewById(R.id.feed_sender_layout);
            feedSender = itemView.findViewById(R.id.feed_sender);
            activityImg = itemView.findViewById(R.id.activity_img);
            feedTxt = itemView.findViewById(R.id.feed_txt);
            feedTime = itemView.findViewById(R.id.feed_time);
            feedCommentTxt = itemView.findViewById(R.id.feed_comment_txt);
            feedWebView = itemView.findViewById(R.id.feed_web_view);
            // activityRef must be set before holders are created, because get() is dereferenced
            // here.
            feedWebView.setActivity(activityRef.get());
            feedWebView.setBackgroundColor(0); // transparent background
            webFeedLoadingIndicator = itemView.findViewById(R.id.web_feed_loading_indicator);
            unreadImg = itemView.findViewById(R.id.unread_img);
            likeImg = itemView.findViewById(R.id.like_img);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            commentCountLayout = itemView.findViewById(R.id.comment_count_layout);
            integrationFeedLayout = itemView.findViewById(R.id.integration_feed_layout);
            pinnedImg = itemView.findViewById(R.id.pinned_img);
            feedVisImg2 = itemView.findViewById(R.id.feed_vis_img_2);
            commentsImg = itemView.findViewById(R.id.comments_img);
            commentLayout = itemView.findViewById(R.id.comment_layout);
            attachmentsLayout = itemView.findViewById(R.id.attachments_layout);
            feedAttachmentsLayout = itemView.findViewById(R.id.feed_attachments_layout);
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeTxt = itemView.findViewById(R.id.like_txt);
            markAsRead = itemView.findViewById(R.id.mark_as_read);
            markAsReadText = itemView.findViewById(R.id.mark_as_read_text);
            copyLink = itemView.findViewById(R.id.copy_link);
            pinIt = itemView.findViewById(R.id.pin_it);
            moreAction = itemView.findViewById(R.id.more_action);
            quizTypeLayout = itemView.findViewById(R.id.quiz_type_layout);
            quizImgLayout = itemView.findViewById(R.id.quiz_img_layout);
            quizQuestionCountView = itemView.findViewById(R.id.quiz_question_count_view);
            quizActionButton = itemView.findViewById(R.id.quiz_action_button);
            quizFeedCommentText = itemView.findViewById(R.id.quiz_feed_comment_text);
            quizPlayersLayout = itemView.findViewById(R.id.quiz_players_layout);
            quizDescLayout = itemView.findViewById(R.id.quiz_desc_layout);
            attachmentGalleryContainer = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            ccTeamPostLayout = itemView.findViewById(R.id.cc_team_post_layout);
            awardPreviewLayout = itemView.findViewById(R.id.award_preview_layout);
            feedProfileImg = itemView.findViewById(R.id.feed_profile_img);
            pinItBtnParent = itemView.findViewById(R.id.pin_it_btn_parent);
            viewPostLayout = itemView.findViewById(R.id.view_post_layout);
            viewPostBtn = itemView.findViewById(R.id.view_post_btn);
            postPreviewImage = itemView.findViewById(R.id.postPreviewImage);
            TileTextView = itemView.findViewById(R.id.tileTextView);
            postText = itemView.findViewById(R.id.postText);
            feedStatusReactionLayout = itemView.findViewById(R.id.feed_status_reaction_layout);
            profileImg = itemView.findViewById(R.id.profile_img);
            titleTxt = itemView.findViewById(R.id.title_txt);
            timeTxt = itemView.findViewById(R.id.time_txt);
            likeTxtCount = itemView.findViewById(R.id.like_txt_count);
            commentTxtCount = itemView.findViewById(R.id.comment_txt_count);
            badgeImg = itemView.findViewById(R.id.badge_img);
            hashtagsLayout = itemView.findViewById(R.id.hashtags_layout);
            gifImage = itemView.findViewById(R.id.gifImage);
            gifLayout = itemView.findViewById(R.id.gif_layout);
            gifLayoutComment = itemView.findViewById(R.id.gif_layout_Comment);
            gifImageComment = itemView.findViewById(R.id.gifImageComment);
            translationLayout = itemView.findViewById(R.id.translation_layout);
            commentTranslationLayout = itemView.findViewById(R.id.comment_translation_layout);
            integrationCommentLayout = itemView.findViewById(R.id.integration_comment_layout);
            itemView.setOnCreateContextMenuListener(contextMenuListener);
        }

        private int resumeIndex = 0;
        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // With nothing saved, a plain PlaybackInfo is returned and no per-player state is
            // kept.
            final Collection<Integer> saved = attachmentGalleryContainer.getSavedPlayerOrders();
            if (saved.isEmpty()) return new PlaybackInfo();

            final SparseArray<PlaybackInfo> playerStates = new SparseArray<>();
            final Utility.ExtraPlaybackInfo info = new Utility.ExtraPlaybackInfo(playerStates);

            // Playing players report live state and are removed from the saved orders, so the loop
            // below only fills in the ones not playing. A live entry is never overwritten by a
            // stale saved one.
            final List<ToroPlayer> playing = attachmentGalleryContainer.filterBy(Container.Filter.PLAYING);

            for (ToroPlayer player : playing) {
                playerStates.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                saved.remove(player.getPlayerOrder());
            }

            for (Integer order : saved) {
                playerStates.put(order, attachmentGalleryContainer.getPlaybackInfo(order));
            }

            // The resume window is the order of the first playing nested player. With none playing
            // it keeps the PlaybackInfo default.
            if (playing.size() >= 1) {
                ToroPlayer current = playing.get(0);
                info.setResumeWindow(current.getPlayerOrder());
            }

            return info;

        }

        @Override
        public int getPlayerOrder() {
            // The outer container orders this holder by adapter position, which is
            // RecyclerView.NO_POSITION (-1) while the holder is unbound.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return attachmentGalleryContainer;
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("", "initialize: "+playbackInfo);
            // Only an ExtraPlaybackInfo carries nested player states and a resume window. For any
            // other info, resumeIndex keeps its previous value. The selector is switched to
            // BY_AREA in both cases.
            if (playbackInfo instanceof Utility.ExtraPlaybackInfo) {
                SparseArray<PlaybackInfo> playerStates = ((Utility.ExtraPlaybackInfo) playbackInfo).actualInfo;
                if (playerStates != null) {
                    for (int i = 0; i < playerStates.size(); i++) {
                        int order = playerStates.keyAt(i);
                        PlaybackInfo item = playerStates.get(order);
                        attachmentGalleryContainer.savePlaybackInfo(order, item);
                    }
                }
                // play() scrolls the gallery back to this index.
                resumeIndex = playbackInfo.getResumeWindow();
            }
            attachmentGalleryContainer.setPlayerSelector(PlayerSelector.BY_AREA);
        }

        @Override
        public boolean isPlaying() {
            return attachmentGalleryContainer.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        @Override
        public void release() {
            // The selector is cleared first so the container does not pick players while they are
            // being released. The state of any playing player is saved before pausing, so
            // getCurrentPlaybackInfo and initialize can restore it.
            attachmentGalleryContainer.setPlayerSelector(PlayerSelector.NONE);
            List<ToroPlayer> players = attachmentGalleryContainer.filterBy(Container.Filter.MANAGING);
            for (ToroPlayer player : players) {
                if (player.isPlaying()) {
                    attachmentGalleryContainer.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }
                player.release(); // release it
            }
        }

        @Override
        public boolean wantsToPlay() {
            // False when no part of the gallery is on screen.
            Rect rect = new Rect();
            if (!attachmentGalleryContainer.getGlobalVisibleRect(rect, new Point())) return false;
            Rect videoViewRect = new Rect();
            attachmentGalleryContainer.getDrawingRect(videoViewRect);
            int videoArea = videoViewRect.width() * videoViewRect.height();
            float visibleVideoArea = 0;
            // Visible fraction = visible area / full drawing area. Example: a 1000x600 gallery has
            // an area of 600000. With 1000x540 visible the fraction is 0.9 and it plays. With
            // 1000x500 visible it is about 0.83 and it does not. A zero-sized gallery stays at 0
            // and never wants to play.
            if (videoArea > 0)
                visibleVideoArea = rect.height() * rect.width() / (float) videoArea;
            return visibleVideoArea >= 0.85;
        }

        @Override
        public void pause() {
            attachmentGalleryContainer.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public void play() {
            // The gallery is scrolled to the resume window before the selector is enabled, so
            // DEFAULT selects players from that position.
            attachmentGalleryContainer.scrollToPosition(resumeIndex);
            attachmentGalleryContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }
    }

    private class PlaceholderClickSpan extends CustomSpan{
        PlaceholderClickSpan() {
            super(Color.BLACK);
        }

        protected void onClick(final View widget) {
            throw new AbstractMethodError();
        }

    }
    /**
     * A colored span that carries its own click action. ClickableMovementMethod finds these spans
     * by type and calls onClick on them.
     */
    public static abstract class CustomSpan extends ForegroundColorSpan {
        CustomSpan(int color) {
            super(color);
        }

        protected abstract void onClick(final View widget);
    }


    public static class ClickableMovementMethod extends LinkMovementMethod {
        private static ClickableMovementMethod instance;

        /**
         * Created lazily on first use and then shared by every caller.
         */
        public static ClickableMovementMethod getInstance() {
            if (instance == null)
                instance = new ClickableMovementMethod();
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only down and up are handled. Other actions fall through and return false.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are converted into text-layout coordinates. Example: a touch
                // at x=120 with 20px left padding and scrollX 30 gives x = 120 - 20 + 30 = 130.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                CustomSpan[] link = buffer.getSpans(off, off, CustomSpan.class);

                // Only the first span at the touched offset is used. Down highlights its range and
                // up fires its click. Both consume the event.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    // A touch outside any span clears the highlight and returns false, so the
                    // TextView handles the event itself.
                    Selection.removeSelection(buffer);
                }
            }

            return false;
        }
    }
    public void setFeedList(ArrayList feedsList) {
        // An empty list turns loading more off. A non-empty list leaves canLoadMore as it was.
        if(feedsList.size() == 0)
            canLoadMore = false;
        // The adapter keeps its own list instance and copies the given elements into it, so later
        // changes to feedsList do not reach the adapter.
        if(feeds != null){
            feeds.clear();
            notifyDataSetChanged();
        } else {
            feeds = new ArrayList<>();
        }
        feeds.addAll(feedsList);
    }
    public void setFooter(boolean footer){
        canLoadMore = footer;
    }
    public void setFooterError(){
        footerError = true;
    }
    /**
     * The loading state is stored in isListEmpty.
     */
    public void setIsLoading(boolean isLoading){
        isListEmpty = isLoading;
    }
    /**
     * The search-view flag is stored in isFooterShown.
     */
    public void setIsSearchView(boolean isSearchView){
        isFooterShown = isSearchView;
    }
    public void setSearchViewVisibility(int position){
        lastPosition = position;
    }
}
