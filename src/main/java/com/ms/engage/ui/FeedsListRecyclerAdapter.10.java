package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.SwipeMenuLayout;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter for rendering feed rows.
 */
@SuppressLint({"InflateParams"})
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager
{
    private Resources resources;
    private View.OnCreateContextMenuListener contextMenuListener;

    // Each row is also a ToroPlayer that wraps the nested attachment gallery, and it keeps one
    // playback state per player order within that gallery.
    class FeedViewHolder extends RecyclerView.ViewHolder implements ToroPlayer
    {
        View swipeContentView;
        ImageView feedVisImg1;
        LinearLayout feedInnerLayout;
        private SimpleDraweeView profileImg;
        private SimpleDraweeView gifImage;
        View gifLayout;
        private TextView titleTxt;
        TextView feedTimeTxt;
        LinearLayout wallFeedLayout;
        ImageView activityImg;
        SimpleDraweeView badgeImg;
        TextView feedTxt;
        View unreadImg;
        ImageView feedDeleteIcon;
        ImageView pinnedImg;
        LinearLayout cardViewContainer;
        protected RelativeLayout attachmentsLayout;
        LinearLayout cardViewContainerRef;
        LinearLayout likeLayout;
        TextView likeTxt;
        LinearLayout commentLayout;
        LinearLayout likeCountLayout;
        ImageView likeImg;
        private TextView likeTxtCount;
        LinearLayout commentCountLayout;
        ImageView commentsImg;
        private TextView commentTxtCount;
        RelativeLayout feedStatusReactionLayout;
        RelativeLayout feedRetryLayout;
        ImageView feedVisImg2;
        View eventOptionLayout;
        View eventDetailLayout;
        LinearLayout integrationFeedLayout;
        RelativeLayout milestoneDueDateLayout;
        RelativeLayout milestoneStatusLayout;
        TextView statusLabel;
        TextView statusTxt;
        TextView dueDateLabel;
        TextView dueDateTxt;
        LinearLayout pollLayout;
        TextView voteCloseTimeView;
        LinearLayout viewPostLayout;
        private TextView viewPostBtn;
        LinearLayout ccTeamPostLayout;
        View markAsRead;
        TextView markAsReadText;
        View copyLink;
        View pinIt;
        View moreAction;
        LinearLayout quizTypeLayout;
        RelativeLayout quizImgLayout;
        TextView quizQuestionCountView;
        TextView quizActionButton;
        RelativeLayout quizPlayersLayout;
        LinearLayout quizDescLayout;
        Container attachmentGallery;
        LinearLayout awardPreviewLayout;
        LinearLayout pinItBtnParent;
        SimpleDraweeView postPreviewImage;
        TextView tileTextView;
        TextView postText;
        ChipGroup hashtagsLayout;
        LinearLayout translationLayout;
        FeedViewHolder(View view)
        {
            super(view);
            ((SwipeMenuLayout)view).shouldResizeMenu = true;

            swipeContentView = view.findViewById(R.id.smContentView);

            feedVisImg1 = view.findViewById(R.id.feed_vis_img_1);

            cardViewContainer = view.findViewById(R.id.card_view_container);
            feedInnerLayout = view.findViewById(R.id.feed_inner_layout);
            profileImg = view.findViewById(R.id.profile_img);
            gifImage = view.findViewById(R.id.gifImage);
            gifLayout = view.findViewById(R.id.gif_layout);
            titleTxt = view.findViewById(R.id.title_txt);
            feedTimeTxt = view.findViewById(R.id.feed_time_txt);
            wallFeedLayout = view.findViewById(R.id.wall_feed_layout);
            activityImg = view.findViewById(R.id.activity_img);
            badgeImg = view.findViewById(R.id.badge_img);
            feedTxt = view.findViewById(R.id.feed_txt);
            unreadImg = view.findViewById(R.id.unread_img);
            feedDeleteIcon = view.findViewById(R.id.feed_delete_icon);
            pinnedImg = view.findViewById(R.id.pinned_img);
            attachmentsLayout = view.findViewById(R.id.attachments_layout);
            cardViewContainerRef = cardViewContainer;
            likeLayout = view.findViewById(R.id.like_layout);
            likeTxt = view.findViewById(R.id.like_txt);
            commentLayout = view.findViewById(R.id.comment_layout);
            likeCountLayout = view.findViewById(R.id.like_count_layout);
            likeImg = view.findViewById(R.id.like_img);
            likeTxtCount = view.findViewById(R.id.like_txt_count);
            commentCountLayout = view.findViewById(R.id.comment_count_layout);
            commentsImg = view.findViewById(R.id.comments_img);
            commentTxtCount = view.findViewById(R.id.comment_txt_count);
            feedStatusReactionLayout = view.findViewById(R.id.feed_status_reaction_layout);
            feedRetryLayout = view.findViewById(R.id.feed_retry_layout);
            feedVisImg2 = view.findViewById(R.id.feed_vis_img_2);
            eventOptionLayout = view.findViewById(R.id.event_option_layout);
            eventDetailLayout = view.findViewById(R.id.event_detail_layout);
            integrationFeedLayout = view.findViewById(R.id.integration_feed_layout);
            milestoneDueDateLayout = view.findViewById(R.id.milestone_due_date_layout);
            milestoneStatusLayout = view.findViewById(R.id.milestone_status_layout);
            statusLabel = view.findViewById(R.id.status_label);
            statusTxt = view.findViewById(R.id.status_txt);
            dueDateLabel = view.findViewById(R.id.due_date_label);
            dueDateTxt = view.findViewById(R.id.due_date_txt);
            pollLayout = view.findViewById(R.id.poll_layout);
            voteCloseTimeView = view.findViewById(R.id.vote_close_time_view);
            viewPostLayout = view.findViewById(R.id.view_post_layout);
            viewPostBtn = view.findViewById(R.id.view_post_btn);
            ccTeamPostLayout = view.findViewById(R.id.cc_team_post_layout);

            markAsRead = view.findViewById(R.id.mark_as_read);
            markAsReadText = view.findViewById(R.id.mark_as_read_text);

            copyLink = view.findViewById(R.id.copy_link);

            pinIt = view.findViewById(R.id.pin_it);

            moreAction = view.findViewById(R.id.more_action);

            quizTypeLayout = view.findViewById(R.id.quiz_type_layout);
            quizImgLayout = view.findViewById(R.id.quiz_img_layout);
            quizQuestionCountView = view.findViewById(R.id.quiz_question_count_view);
            quizActionButton = view.findViewById(R.id.quiz_action_button);
            quizPlayersLayout = view.findViewById(R.id.quiz_players_layout);
            quizDescLayout = view.findViewById(R.id.quiz_desc_layout);

            // The gallery is looked up inside attachmentsLayout, so the layout must contain
            // attachments_layout.
            attachmentGallery = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);

            awardPreviewLayout = view.findViewById(R.id.award_preview_layout);

            pinItBtnParent = view.findViewById(R.id.pin_it_btn_parent);
            postPreviewImage = view.findViewById(R.id.postPreviewImage);
            tileTextView = view.findViewById(R.id.tileTextView);
            postText = view.findViewById(R.id.postText);
            hashtagsLayout = view.findViewById(R.id.hashtags_layout);
            translationLayout = view.findViewById(R.id.translation_layout);

            // The listener is read when the holder is built, so changing contextMenuListener later
            // does not reach holders that already exist.
            view.setOnCreateContextMenuListener(contextMenuListener);
            view.setOnCreateContextMenuListener(contextMenuListener);
        }


        /**
         * Collects the playback state of the playing and saved media players of this card.
         * @return A PlaybackInfo object containing a SparseArray of all current states: ((ExtraPlaybackInfo) playbackInfo).actualInfo.get(index).
         */

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {

            Collection<Integer> orders = attachmentGallery.getSavedPlayerOrders();
          // With nothing saved, a plain PlaybackInfo is returned, and initialize() restores
          // nothing from it because it is not an ExtraPlaybackInfo.
          if (orders.isEmpty()) {
              return new PlaybackInfo();
          }
          SparseArray<PlaybackInfo> savedInfo = new SparseArray<>();
          Utility.ExtraPlaybackInfo eInfo = new Utility.ExtraPlaybackInfo(savedInfo);
          List<ToroPlayer> playing = attachmentGallery.filterBy(Container.Filter.PLAYING);
          for (ToroPlayer player:playing) {

            savedInfo.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            // Playing players are removed from the order set so the loop below only fills in the
            // players that are not playing; for a playing player, its live state is kept rather
            // than the older saved one.
            orders.remove(player.getPlayerOrder());
          }



          for (Integer order : orders) {
            savedInfo.put(order, attachmentGallery.getPlaybackInfo(order));
          }
          // The first playing player's order becomes the resume window that play() scrolls back
          // to.
          if (playing.size()>=1)
          {
              eInfo.setResumeWindow(playing.get(0).getPlayerOrder());
          }


          return eInfo;
        }

        @Override
        public int getPlayerOrder() {
            // The card's player order is its adapter position, which RecyclerView reports as
            // NO_POSITION while the row is not bound.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return attachmentGallery;
        }

        /**
         * Restores the saved playback states of the gallery's players, if any.
         *
         * @param container the Container
         * @param playbackInfo the PlaybackInfo of this player
         */
        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("","initialize: "+playbackInfo);


            // Only an ExtraPlaybackInfo carries per-player states; for null or a plain
            // PlaybackInfo, saved states and resumeWindow are left as they were.
            if(playbackInfo instanceof Utility.ExtraPlaybackInfo)
            {
               SparseArray<PlaybackInfo> store = ((Utility.ExtraPlaybackInfo)playbackInfo).actualInfo;

                if (store != null)
                {
                    // The SparseArray is walked by index, and each key is used to copy its state
                    // into the gallery under the same player order.
                    for (int i = 0; i < store.size(); i++) {
                        int playerOrder = store.keyAt(i);
                        attachmentGallery.savePlaybackInfo(playerOrder, store.get(playerOrder));

                    }
                }
                resumeWindow = playbackInfo.getResumeWindow();


            }

            // Players of this gallery are picked by visible area.
            attachmentGallery.setPlayerSelector(PlayerSelector.BY_AREA);
        }



        /**
         * Checks to see if any media is currently playing within this feed card.
         */
        @Override
        public boolean isPlaying() {

            int count = attachmentGallery.filterBy(Container.Filter.PLAYING).size();
            // True when at least one player in the gallery is playing.
            return count>0?true:false;
        }

        /**
         * The gallery scroll position that play() returns to; 0 until a restored or saved state
         * sets it.
         */
        private int resumeWindow = 0;
        /**
         * Stops selecting players in this card's gallery.
         */
        @Override
        public void pause() {

             // Only player selection is stopped here; players are not released.
             attachmentGallery.setPlayerSelector(PlayerSelector.NONE);

        }

        /**
         * Resumes media playback and jumps to the proper scroll position in the Toro container.
         */
        @Override
        public void play() {
            // Scrolls first and only then turns player selection back on, so selection starts from
            // the position being resumed.
            attachmentGallery. scrollToPosition(resumeWindow);
            attachmentGallery.setPlayerSelector(PlayerSelector.DEFAULT);

        }

        /**
         * Stops selecting players, saves the state of playing ones, then pauses and releases all managed players.
         */
        @Override
        public void release() {
            // Selection is switched off first so the container does not pick new players while
            // this loop releases them.
            attachmentGallery.setPlayerSelector(PlayerSelector.NONE);
            List<ToroPlayer> managing = attachmentGallery.filterBy(Container.Filter.MANAGING);
            // Release all managed players
            for (ToroPlayer player : managing) {
                // Only players that are playing have their state saved; paused players are
                // released without a new save.
                if (player.isPlaying()) {
                    //Save current state if need.
                    attachmentGallery.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }

                player.release();
            }
        }

        /**
         *  Checks how much of the video player is actually "on screen" using screen coordinates.
         */
        @Override
        public boolean wantsToPlay() {
            // We want this player to start a playback as long as it has 85% of wrapped container
            // is visible.
            final Rect videoSurfaceDrawRect = new Rect();
            // A false result means no part of the gallery is on screen, so there is nothing to
            // measure.
            if (!attachmentGallery.getGlobalVisibleRect(videoSurfaceDrawRect, new Point()))
            {
                return false;
            }

            int requiredArea = 0;
            int currentAreaCovered = 0;
            final Rect drawingRect = new Rect();
            attachmentGallery.getDrawingRect(drawingRect);
            requiredArea = drawingRect.width() * drawingRect.height();
             if(requiredArea>0)
             {
                 currentAreaCovered = videoSurfaceDrawRect.height()*videoSurfaceDrawRect.width();

             }
            // If the drawing rect has zero area, both values stay 0 and 0f/0 gives NaN, so the
            // comparison is false and the card never asks to play. For example, a 1000x500 gallery
            // needs 500000; 1000x430 visible gives 0.86 and plays, while 1000x400 gives 0.8 and
            // does not.
            Float visableAreaDependency = ((float)(currentAreaCovered)/requiredArea);
            return  visableAreaDependency>= .85;
        }
    }

}
