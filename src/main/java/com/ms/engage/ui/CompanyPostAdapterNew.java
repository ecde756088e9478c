/*
 * Shows company posts as cards in a RecyclerView, with a "fetching older" footer row that asks for
 * more posts while it is on screen. Each card's tile is chosen in a fixed order: a content preview
 * with an acknowledge button, an icon-font tile, a coloured text tile or plain background, and
 * otherwise an image loaded by URL. Below the tile the card shows overlapping reaction icons, a
 * reaction total, and either a view count or an acknowledgement count. Click handling goes through
 * listener objects built with this adapter, and the public static helpers start the detail,
 * viewer-list, profile and audio screens. The adapter keeps its own copy of the feed list, which
 * setFeedList replaces.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.DontPressWithParentTextView;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Uses view type 1 for feed cards and 2 for the single footer row that sits just past the last
 * feed index.
 */
public class CompanyPostAdapterNew extends androidx.recyclerview.widget.RecyclerView.Adapter
{
    /**
     * Used only while binding the footer, to read the visible range from its LinearLayoutManager.
     */
    private final EmptyRecyclerView recyclerView;
    private final OnLoadMoreListener loadMoreListener;
    private final OnItemClick itemClickListener;
    /**
     * The adapter's own list of Feed objects; positions 0 to size-1 map directly to cards.
     */
    private final ArrayList feedList;
    private final LayoutInflater inflater;
    /**
     * The context is re-read through get() each time a string, colour or intent needs it.
     */
    private final SoftReference contextRef;
    private boolean postModule;
    /**
     * The fixed tile height in pixels for the plain-background tile; it is converted from 280 dp
     * once, in the constructor.
     */
    private int tileHeight;
    /**
     * Fixed once from ConfigurationCache.postCardColor, so every card shares the same colour
     * scheme.
     */
    private boolean darkMode;

    /**
     * When true, getItemCount adds one extra row for the footer at index feedList.size().
     */
    private boolean footerVisible = false;
    private BaseActivity activity;
    private final View.OnClickListener clickListener;
    private final boolean serverVersion14_2;
    boolean serverVersion14_4;
    /**
     * Shared scratch state for bindReactionIcon; onBindViewHolder clears it before each card's six
     * reaction icons so that only the first visible icon gets a zero margin.
     */
    private boolean marginApplied;
    private boolean isYard4App;
    /**
     * Copies the given list rather than keeping it, so later changes by the caller only reach the
     * adapter through setFeedList.
     */
    public CompanyPostAdapterNew(BaseActivity activity, Context context, ArrayList feedList, EmptyRecyclerView recyclerView, OnLoadMoreListener loadMoreListener, View.OnClickListener clickListener, OnItemClick itemClickListener)
    {
        this.activity = activity;
        this.contextRef = new SoftReference(context);
        this.feedList = new ArrayList(feedList);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
        this.clickListener = clickListener;

        // The footer starts visible only when the first batch holds more than
        // Constants.WIKIS_LIMIT posts; a smaller first batch shows no footer until
        // setNoFooter(true) is called.
        if (feedList.size() > Constants.WIKIS_LIMIT) {
            footerVisible = true;
        }
        tileHeight = UiUtility.dpToPx(context,280);
        // The server version checks run once here, so the branches in onBindViewHolder use the
        // same values for the whole life of the adapter.
        serverVersion14_2 = Utility.isServerVersion14_2(context);
        serverVersion14_4 = Utility.isServerVersion14_4(activity);
        this.itemClickListener = itemClickListener;
        // The comparison ignores case, so "Dark" or "DARK" also turns on dark mode.
        darkMode = ConfigurationCache.postCardColor.equalsIgnoreCase("dark");
        isYard4App = context.getResources().getBoolean(R.bool.isYard4App);
    }

    /**
     * Example: with 20 feeds and the footer visible this returns 21, and index 20 is the footer.
     */
    @Override
    public int getItemCount()
    {
        Log.e("in", "item count " + feedList.size());
        if (footerVisible)
            return feedList.size()+1;
        else
            return feedList.size();
    }

    /**
     * Any position equal to feedList.size() is the footer (type 2). That position exists only
     * while footerVisible is true, so every other position is a feed card (type 1).
     */
    @Override
    public int getItemViewType(int position)
    {
        if (position == feedList.size())
            return 2;
        else
            return 1;

    }

    /**
     * Binds either a feed card or the footer. Views are recycled, so every card branch sets the
     * visibility of each tile view itself instead of relying on what the layout started with.
     */
    @Override
    public void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, final int position)
    {
        if(holder.getItemViewType() == 1)
        {
            final FeedViewHolder itemHolder = ((FeedViewHolder) holder);
            // The cast assumes every element of feedList is a Feed.
            final Feed feed = (Feed) feedList.get(position);
            itemHolder.titleText.setText(KUtility.INSTANCE.fromHtml(feed.companyNewsHeader));
            String text=feed.name;

            // The "in" form with the conversation name is used only when the post belongs to a
            // conversation other than the company-wide one (CompanySingularName, compared ignoring
            // case).
            if(feed.convName != null && !feed.convName.isEmpty() && !feed.convName.equalsIgnoreCase(ConfigurationCache.CompanySingularName))
            {
                text = String.format(((Context)contextRef.get()).getString(R.string.in_formatted_font_color), feed.name, feed.convName);
            }

            itemHolder.createdByText.setText(KUtility.INSTANCE.fromHtml(text));
            // createdAt is stored as a numeric string, so a non-numeric value throws
            // NumberFormatException here.
            itemHolder.createdAtText.setText(TimeUtility.formatTime(Long.parseLong(feed.createdAt)));
            final SimpleDraweeView sdv = itemHolder.profileImage;

            // Image
            String image = feed.imgUrl;
            // With no image URL the avatar is hidden completely, and no click listener is set on
            // it for this row.
            if((image != null) && (image.length() > 0))
            {
                sdv.setVisibility(View.VISIBLE);

                // Builds a minimal colleague record from the post's author and adds it to the
                // colleagues cache before the avatar is shown.
                EngageUser modelColleagueUser = new EngageUser(feed.fromUserId, feed.name);
                modelColleagueUser.presence = 1;
                modelColleagueUser.presenceStr = "";
                modelColleagueUser.userType = "";
                modelColleagueUser.imageUrl = feed.imgUrl;
                modelColleagueUser.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(modelColleagueUser);

                // set hasDefaultPhoto before using
                modelColleagueUser.hasDefaultPhoto = Utility.isDefaultPhoto(modelColleagueUser.imageUrl);

                // Photo shape 2 turns the avatar into a circle, but only when the view already has
                // rounding params to change.
                if (Utility.getPhotoShape((Context)contextRef.get()) == 2)
                {
                    RoundingParams roundingParams = sdv.getHierarchy().getRoundingParams();

                    if (roundingParams != null)
                    {
                        roundingParams.setRoundAsCircle(true);
                        sdv.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                // The placeholder is a default drawable built from the sender's name. It stays
                // visible when the real URL is a default photo and Uri.EMPTY is set.
                sdv.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName((Context)contextRef.get(),feed.name));
                if (!modelColleagueUser.hasDefaultPhoto && feed.imgUrl != null)
                {
                    String img = feed.imgUrl;// to set spaces in image name
                    sdv.setImageURI(img.replace(" ", "%20"));

                } else
                {
                    sdv.setImageURI(Uri.EMPTY);

                }
                // The avatar gets a listener built with code 0 and this feed, so its click is tied
                // to the post shown in this row.
                sdv.setOnClickListener(new MultiItemClickListener(CompanyPostAdapterNew.this, feed, 0));
            }
            else
            {
                sdv.setVisibility(View.GONE);
            }
            // First tile case (server 14.2 or later, acknowledgement needed and not given yet):
            // the real content is replaced by a white preview text with an acknowledge button. The
            // button carries the Feed as its tag for the shared clickListener.
            if(serverVersion14_2 && feed.isAckRequired && !feed.isAcknowledge) {
                itemHolder.tileText.setVisibility(View.VISIBLE);
                itemHolder.tileTextLayout.setVisibility(View.VISIBLE);
                itemHolder.tileImage.setVisibility(View.GONE);
                itemHolder.awesomeText.setVisibility(View.GONE);
                itemHolder.tileText.setBackgroundColor(ContextCompat.getColor((Context)contextRef.get(), R.color.white));
                itemHolder.tileText.setTextColor(ContextCompat.getColor((Context)contextRef.get(), R.color.black));
                itemHolder.tileText.setTextSize(16);
                itemHolder.tileText.setGravity(Gravity.CENTER_VERTICAL);
                itemHolder.tileText.setText(R.string.post_content_preview);
                itemHolder.ackButton.setVisibility(View.VISIBLE);
                itemHolder.ackButton.setTag(feed);
                itemHolder.ackButton.setOnClickListener(clickListener);
                itemHolder.titleText.setVisibility(View.VISIBLE);
            }
            else if (feed.iconProperties!=null && !feed.iconProperties.isEmpty()) {
                itemHolder.tileText.setVisibility(View.GONE);
                itemHolder.tileImage.setVisibility(View.GONE);
                itemHolder.tileTextLayout.setVisibility(View.GONE);
                itemHolder.awesomeText.setVisibility(View.VISIBLE);
                itemHolder.titleText.setVisibility(View.VISIBLE);
                itemHolder.ackButton.setVisibility(View.GONE);
                try {
                    String[] iconProperty = feed.iconProperties.split(":");
                    String icon = iconProperty[0];
                    String bgColor = iconProperty[1];
                    String textColor = iconProperty[2];
                    itemHolder.awesomeText.setBackgroundColor(Color.parseColor(bgColor));
                    itemHolder.awesomeText.setTextColor(Color.parseColor(textColor));
                    itemHolder.awesomeText.setTypeface(TextDrawable.getFont(((Context)contextRef.get()), icon));
                    itemHolder.awesomeText.setText(Utility.getStringResourceByName(((Context)contextRef.get()), icon));
                } catch (Exception ignored) {}
            } else if(feed.tileUrl == null || feed.tileUrl.isEmpty() || (serverVersion14_2 && Utility.isDefaultPostUrl(feed.tileUrl))){
                if(serverVersion14_2){
                    itemHolder.tileText.setVisibility(View.VISIBLE);
                    itemHolder.tileTextLayout.setVisibility(View.VISIBLE);
                    itemHolder.tileImage.setVisibility(View.GONE);
                    itemHolder.titleText.setVisibility(View.GONE);
                    itemHolder.awesomeText.setVisibility(View.GONE);
                    // HTML is stripped first, so the tile shows plain text and the first character
                    // of that text picks the colour.
                    String textPost = KUtility.INSTANCE.fromHtml(feed.fullFeedMessage).toString();
                    itemHolder.tileText.setText(textPost);
                    // The first character is lowercased before the colour lookup, so "Hello" and
                    // "hello" get the same colour. An empty text uses a space.
                    String colorStr = Utility.getPostColorOfChar(textPost.isEmpty() ? ' ' : textPost.toLowerCase().charAt(0));
                    itemHolder.tileText.setBackgroundColor(Color.parseColor(colorStr));
                    itemHolder.tileText.setTextColor(ContextCompat.getColor((Context)contextRef.get(), R.color.white));
                    itemHolder.ackButton.setVisibility(View.GONE);
                    itemHolder.tileText.setTextSize(32);
                    itemHolder.tileText.setGravity(Gravity.NO_GRAVITY); // reset gravity to default
                } else {
                    // On older servers a post without a tile shows an empty image with the news
                    // background at a fixed 280 dp height and an aspect ratio of 1.2.
                    itemHolder.tileImage.setImageURI(Uri.EMPTY);
                    itemHolder.tileImage.setBackgroundResource(R.color.news_background);
                    itemHolder.tileImage.getLayoutParams().height = tileHeight;
                    itemHolder.tileImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    itemHolder.tileImage.setAspectRatio(1.2f);
                    itemHolder.tileImage.setVisibility(View.VISIBLE);
                    itemHolder.awesomeText.setVisibility(View.GONE);
                    itemHolder.tileText.setVisibility(View.GONE);
                    itemHolder.titleText.setVisibility(View.VISIBLE);
                    itemHolder.ackButton.setVisibility(View.GONE);
                    itemHolder.tileTextLayout.setVisibility(View.GONE);
                }

            } else {
                // Last case, an image tile. The loaded image's size is passed to
                // CompanyPostImageListener, which is built with this holder.
                itemHolder.tileImage.setVisibility(View.VISIBLE);
                itemHolder.ackButton.setVisibility(View.GONE);
                itemHolder.awesomeText.setVisibility(View.GONE);
                itemHolder.tileText.setVisibility(View.GONE);
                itemHolder.tileTextLayout.setVisibility(View.GONE);
                final CompanyPostImageListener listener = new CompanyPostImageListener(CompanyPostAdapterNew.this, itemHolder);

                String imgUrl= feed.tileUrl;
                String docUrl = imgUrl;
                if(!imgUrl.startsWith("https://")){
                    docUrl= "https://" +Engage.domain + "." + Engage.url + imgUrl;
                }
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                // The controller shows R.drawable.placeholder_1 as the low-resolution image,
                // reuses the old controller of the recycled view, and keeps the last image if the
                // load fails.
                AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) ViewAnimationHelper.setLowResResource((Context)contextRef.get(),R.drawable.placeholder_1, builder))
                        .setImageRequest(ImageRequest.fromUri(docUrl))
                        .setOldController(itemHolder.tileImage.getController())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .setControllerListener(listener)
                        .build();

                if (controller != null) {
                    itemHolder.tileImage.setController(controller);
                }

                itemHolder.tileImage.setBackgroundResource(R.color.post_bg_color);
                itemHolder.tileImage.setVisibility(View.VISIBLE);
                itemHolder.titleText.setVisibility(View.VISIBLE);
                itemHolder.ackButton.setVisibility(View.GONE);
                // NO_GRAVITY undoes the CENTER_VERTICAL set by the acknowledgement branch on a
                // reused view.
                itemHolder.tileText.setGravity(Gravity.NO_GRAVITY); // reset gravity to default

            }

            // The whole card reports its adapter position and code 1 through
            // PositionClickDispatcher. The like text, reaction icons and total count all share
            // clickListener and carry the Feed as their tag.
            itemHolder.itemView.setOnClickListener(new PositionClickDispatcher(CompanyPostAdapterNew.this, position, 1));
            itemHolder.likeText.setOnClickListener(this.clickListener);
            PressEffectHelper.attach(itemHolder.likeText);
            itemHolder.likeText.setTag(feed);
            // marginApplied must be reset here, before the six bindReactionIcon calls, or the
            // first icon of this card would take the overlap margin left over from the previous
            // card.
            marginApplied = false;
            bindReactionIcon(feed.likeCount, itemHolder.itemView.findViewById(R.id.reaction_like_img), feed);
            bindReactionIcon(feed.superlikeCount, itemHolder.itemView.findViewById(R.id.reaction_superlike_img), feed);
            bindReactionIcon(feed.hahaCount, itemHolder.itemView.findViewById(R.id.reaction_haha_img), feed);
            bindReactionIcon(feed.yayCount, itemHolder.itemView.findViewById(R.id.reaction_yay_img), feed);
            bindReactionIcon(feed.wowCount, itemHolder.itemView.findViewById(R.id.reaction_wow_img), feed);
            bindReactionIcon(feed.sadCount, itemHolder.itemView.findViewById(R.id.reaction_sad_img), feed);
            // Example: like 2, wow 1 and all other counts 0 give a total of 3, so the reaction row
            // is shown. A total of 0 hides both the row and the count.
            int totalCount = feed.likeCount+feed.superlikeCount+feed.sadCount+feed.wowCount+feed.yayCount+feed.hahaCount;
            TextView reactionTotalCount = itemHolder.itemView.findViewById(R.id.reaction_count_total);
            if (totalCount == 0) {
                reactionTotalCount.setVisibility(View.GONE);
                itemHolder.itemView.findViewById(R.id.reaction_layout).setVisibility(View.GONE);
            }
            else {
                itemHolder.itemView.findViewById(R.id.reaction_layout).setVisibility(View.VISIBLE);
                reactionTotalCount.setTag(feed);
                reactionTotalCount.setOnClickListener(this.clickListener);
                reactionTotalCount.setText(Utility.formatTotalCount(totalCount));
                reactionTotalCount.setVisibility(View.VISIBLE);
            }
            // The view-count area and the acknowledgement area get separate listeners built with
            // this feed, using codes 0 and 2.
            itemHolder.viewLayout.setOnClickListener(new MultiActionClickListener6(CompanyPostAdapterNew.this, feed, 0));
            itemHolder.ackLayout.setOnClickListener(new FeedItemClickListener(CompanyPostAdapterNew.this, feed, 2));
            // The announcement badge covers both company-wide and ordinary announcements. The
            // must-read badge below covers both company and department must-reads.
            if(feed.isCompanyAnnouncement || feed.isAnnouncement){
                itemHolder.announcementText.setVisibility(View.VISIBLE);
            } else {
                itemHolder.announcementText.setVisibility(View.GONE);
            }
            if(feed.isCompanyMustRead || feed.isDepartmentMustRead){
                itemHolder.mustReadText.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mustReadText.setVisibility(View.GONE);
            }
            if(feed.isFeedArchived)
                itemHolder.archivedView.setVisibility(View.VISIBLE);
            else
                itemHolder.archivedView.setVisibility(View.GONE);

            // When post view counts are turned off in configuration, both count areas are hidden
            // whatever kind of post this is.
            if (ConfigurationCache.postViewCountVisibility) {
                // Alert posts, and posts needing acknowledgement on server 14.4 or later, show the
                // acknowledgement count instead of the view count. The alert label appears only
                // for real alert posts.
                if(feed.isAlertPost || (serverVersion14_4 && feed.isAckRequired)){
                    itemHolder.postAlertText.setVisibility(feed.isAlertPost ? View.VISIBLE : View.GONE);
                    itemHolder.ackLayout.setVisibility(View.VISIBLE);
                    itemHolder.viewLayout.setVisibility(View.GONE);
                    // The count area only appears when the count is above zero and the app is not
                    // the isYard4App build, so it can be hidden right after being made visible on
                    // the line above.
                    if (feed.ackCount > 0 && !isYard4App) {
                        itemHolder.ackLayout.setVisibility(View.VISIBLE);
                        itemHolder.ackCountText.setText(feed.ackCount+"");
                    }else{
                        itemHolder.ackLayout.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.postAlertText.setVisibility(View.GONE);
                    itemHolder.ackLayout.setVisibility(View.GONE);
                    // Other posts show the total view count under the same rules: above zero and
                    // not the isYard4App build.
                    if (feed.totalViewCount > 0 && !isYard4App) {
                        itemHolder.viewLayout.setVisibility(View.VISIBLE);
                        itemHolder.viewCountText.setText(String.valueOf(feed.totalViewCount));
                    }else{
                        itemHolder.viewLayout.setVisibility(View.GONE);
                    }
                }
            }else{
                itemHolder.ackLayout.setVisibility(View.GONE);
                itemHolder.viewLayout.setVisibility(View.GONE);
            }
            // The podcast icon needs voice enabled on the post and is hidden while an
            // acknowledgement is still pending, which matches the preview-only tile above.
            if(feed.isPostVoiceEnabled){
                if (feed.isAckRequired && !feed.isAcknowledge) {
                    itemHolder.podcastIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.podcastIcon.setVisibility(View.VISIBLE);
                    itemHolder.podcastIcon.setOnClickListener(new MultiActionClickListener4(CompanyPostAdapterNew.this, feed, 1));
                }
            }
            else
                itemHolder.podcastIcon.setVisibility(View.GONE);
            // Dark mode sets white text and the dark card background. There is no matching branch
            // for light mode because darkMode cannot change after construction.
            if (darkMode){
                int textColor = ContextCompat.getColor((Context)contextRef.get(), R.color.white);
                itemHolder.titleText.setTextColor(textColor);
                itemHolder.likeText.setTextColor(textColor);
                ((TextView) itemHolder.itemView.findViewById(R.id.like_icon_view)).setTextColor(textColor);
                itemHolder.createdByText.setTextColor(ContextCompat.getColor((Context)contextRef.get(), R.color.time_stamp_color));
                itemHolder.viewCountText.setTextColor(textColor);
                itemHolder.ackCountText.setTextColor(textColor);
                ((TextView) itemHolder.itemView.findViewById(R.id.imageView2)).setTextColor(textColor);
                ((TextView) itemHolder.itemView.findViewById(R.id.ack_imageView)).setTextColor(textColor);
                ((TextView) itemHolder.itemView.findViewById(R.id.like_icon_view)).setTextColor(textColor);
                ((TextView) itemHolder.itemView.findViewById(R.id.reaction_count_total)).setTextColor(textColor);
                itemHolder.itemView.findViewById(R.id.parent).setBackgroundColor(ContextCompat.getColor((Context)contextRef.get(), R.color.post_dark_mode));
            }
        }
        else
        {
            // Footer binding. It either hides the footer, when the list end is fully on screen, or
            // asks the listener for more posts when the footer is the next row past the last
            // visible one.
            final LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();


            if(lm!=null) {
                Log.d("last Visible item ", "" + (lm.findLastVisibleItemPosition() + 1));
            }
            Log.d("position ", "" + position);


            // With an empty list nothing is requested and the footer stays as it is.
            if(feedList.size()==0)
                return;

            // Example: with 20 feeds, if row 19 is fully visible then 19+1 >= 20, so the footer is
            // hidden and no more posts are requested.
            if((lm!=null)&&(lm.findLastCompletelyVisibleItemPosition() + 1) >= feedList.size())
            {
                footerVisible = false;

                // The refresh is posted 200 ms later through NotifyRunnable (code 2) rather than
                // run inside onBindViewHolder. The Handler is created on the thread that is
                // binding.
                Handler handler = new Handler();
                handler.postDelayed(new NotifyRunnable(CompanyPostAdapterNew.this, 2),200);
                return;
            }

            // Example: the footer is at position 20 and the last visible row is 19, so 19+1 == 20
            // and onLoadMore is called.
            if((lm!=null)&&(((lm.findLastVisibleItemPosition() + 1)) == position))
            {
                if(loadMoreListener!=null)
                    loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Opens AlertAcknowledgedActivity with request code 2001 for the feed's post.
     */
    public static void openPostDetails(CompanyPostAdapterNew cpan, Feed feed, View view){
        final Intent intent = new Intent((Context) cpan.contextRef.get(), AlertAcknowledgedActivity.class);
        // The post ID is the text after the last '/' in detailsURL; "a/b/42" gives "42", and a URL
        // with no '/' is used whole.
        final String postID = feed.detailsURL.substring(feed.detailsURL.lastIndexOf("/") + 1, feed.detailsURL.length());
        intent.putExtra("postID", postID);
        intent.putExtra("postType", 2);
        intent.putExtra("projectID", "");
        intent.putExtra("isAlertPost", feed.isAlertPost);
        // The activity is marked as having performed an action before it starts the screen.
        cpan.activity.isActivityPerformed = true;
        cpan.activity.startActivityForResult(intent, 2001);
    }

    /**
     * Starts AudioExoService as a foreground service with the voice URL and, as the name, the post
     * header.
     */
    public static void playAudio(CompanyPostAdapterNew cpan, Feed feed, View view) {
        String urlString = feed.postVoiceUrl;
        String fileName = feed.companyNewsHeader;
        Intent intent = new Intent((Context) cpan.contextRef.get(), AudioExoService.class);
        intent.putExtra("url", urlString);
        intent.putExtra("name", fileName);
        ContextCompat.startForegroundService((Context) cpan.contextRef.get(), intent);
        // The bottom player is shown only when the service has no player yet and a BaseActivity
        // instance is still held.
        if (AudioExoService.Companion.getPlayer() == null && BaseActivity.baseIntsance.get() != null) {
            BaseActivity.baseIntsance.get().showPlayerBottom();
        }
    }

    /**
     * Passes the click straight to the OnItemClick given to the constructor, with the row
     * position.
     */
    public static void dispatchItemClick(CompanyPostAdapterNew cpan, int position, View view) {
        cpan.itemClickListener.onItemClick(view, position);

    }

    /**
     * Opens WikiUserViewList for this post with request code 2001, passing the view count as a
     * string.
     */
    public static void openViewList(CompanyPostAdapterNew cpan, Feed feed, View v) {

        final Intent intent = new Intent((Context) cpan.contextRef.get(), WikiUserViewList.class);
        intent.putExtra("newsID",feed.id);
        intent.putExtra("totalCount",feed.totalViewCount+"");
        cpan.activity.isActivityPerformed = true;
        cpan.activity.startActivityForResult(intent, 2001);
    }

    /**
     * Opens the author's profile unless the feed category is 18, in which case nothing happens.
     */
    public static void openProfile(CompanyPostAdapterNew cpan, Feed feed, View v) {

        String felixId = feed.fromUserId;
        Intent i = null;
        // The colleagues action list is built before either profile screen is opened.
        if(feed.intCategory!=18) {
            Cache.getInstance().buildColleaguesActionList((Context) cpan.contextRef.get());
            i = null;
            // The current user (Engage.felixId) gets SelfProfileView and anyone else gets
            // ColleagueProfileView. Guest users get no intent at all, so nothing starts.
            if (felixId.equals(Engage.felixId)) {
                if (!Engage.isGuestUser)
                    i = new Intent((Context) cpan.contextRef.get(), SelfProfileView.class);
            } else {
                if (!Engage.isGuestUser)
                    i = new Intent((Context) cpan.contextRef.get(), ColleagueProfileView.class);
            }

            if (i != null) {
                i.putExtra("felixId", felixId);
                i.putExtra("following", "");
                i.putExtra("currentTabNumber", 1);
                cpan.activity.isActivityPerformed = true;
                ((Context) cpan.contextRef.get()).startActivity(i);
            }
        }
    }

    // Sizes the tile image to the loaded image's proportions
    static void applyImageAspectRatio(CompanyPostAdapterNew cpan, SimpleDraweeView view, ImageInfo info) {
        // Example: an 800 x 400 image gives an aspect ratio of 2.0. A null info leaves the current
        // ratio in place.
        if (info != null) {
            view.setAspectRatio((float) info.getWidth() / info.getHeight());
        }
    }

    /**
     * Clears and refills the adapter's own copy, then redraws every row. The footer flag does not
     * change here.
     */
    public void setFeedList(ArrayList feedList) {
        this.feedList.clear();
        this.feedList.addAll(feedList);
        notifyDataSetChanged();
    }

    /**
     * Sets footerVisible straight from the argument: true adds the footer row and false removes it
     * at the next count.
     */
    public void setNoFooter(boolean noFooter) {
        this.footerVisible = noFooter;
    }

    /**
     * Read only when a footer holder is created, so later changes do not relabel footers that
     * already exist.
     */
    public void setPostModule(boolean postModule) {
        this.postModule = postModule;
    }

    /**
     * Holds the card views looked up once per inflated company_news_item layout. Some lookups in
     * the constructor are kept only as locals.
     */
    static class FeedViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        final TextView titleText, createdAtText, createdByText;
        final SimpleDraweeView tileImage, profileImage;
        final TextView awesomeText;
        final DontPressWithParentTextView likeText;
        final RelativeLayout tileTextLayout;
       final TextView tileText, podcastIcon;
        final View announcementText, mustReadText, postAlertText, ackButton, archivedView;
        final View ackLayout, viewLayout;

        final TextView viewCountText;
        TextView ackCountText;
        /**
         * The like text gets its press effect here, when the holder is created.
         */
        FeedViewHolder(View view)
        {
            super(view);
            announcementText = view.findViewById(R.id.announcement_txt);
            mustReadText = view.findViewById(R.id.mustread_txt);
            postAlertText = view.findViewById(R.id.post_alert_txt);
            TextView descriptionText = (TextView) view.findViewById(R.id.company_description);
            createdAtText = (TextView) view.findViewById(R.id.created_at);
            createdByText = (TextView) view.findViewById(R.id.created_by);
            titleText = (TextView) view.findViewById(R.id.company_title);
            tileImage = (SimpleDraweeView) view.findViewById(R.id.tile_image);
            profileImage = (SimpleDraweeView) view.findViewById(R.id.profile_img);
            awesomeText = view.findViewById(R.id.post_text_awsome_view);
            LinearLayout img = (LinearLayout) view.findViewById(R.id.lyt_img);
            RelativeLayout info = (RelativeLayout) view.findViewById(R.id.lyt_info);
            likeText = view.findViewById(R.id.like_txt);
            PressEffectHelper.attach(likeText);
            viewLayout = view.findViewById(R.id.view_layout);
            viewCountText = view.findViewById(R.id.view_count);
            podcastIcon = view.findViewById(R.id.podcastIcon);
            tileText = view.findViewById(R.id.tileTextView);
            View pinformPostText = view.findViewById(R.id.pin_it_btn_parent);
            ackButton = view.findViewById(R.id.ackPostBtn);
            ackLayout = view.findViewById(R.id.ack_layout);
            ackCountText = view.findViewById(R.id.ack_count_txt);
            tileTextLayout = view.findViewById(R.id.tiletextView_layout);
            archivedView = view.findViewById(R.id.archived_view);

        }
    }

    /**
     * An inner class, because its constructor reads the adapter's contextRef and postModule
     * fields.
     */
    class FooterViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {


        FooterViewHolder(View view) {
            super(view);
            TextView text = view.findViewById(R.id.old_feeds_id);
            // The label is "fetching older" followed by the plural name for posts when postModule
            // is set, and by the company news label otherwise.
            text.setText(((Context) contextRef.get()).getString(R.string.fetching_older) + " " + ((postModule == true) ? ConfigurationCache.PostPluralName : ConfigurationCache.CompanyNewsLabelName));
            LinearLayout.LayoutParams textViewDetails = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixel values, not dp, so their size on screen depends on the
            // screen density.
            textViewDetails.setMargins(100, 10, 10, 10);
            textViewDetails.gravity = Gravity.CENTER;
            text.setLayoutParams(textViewDetails);

        }
    }


    @Override
    @NonNull
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
        // Type 1 inflates a feed card, and any other type inflates the footer layout.
        if(viewType == 1)
        {
            holder = new FeedViewHolder(inflater.inflate(R.layout.company_news_item, parent, false));
        }
        else
            holder = new FooterViewHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));

        return holder;
    }

    /**
     * The position is used as the item ID, so an ID follows the row rather than the Feed in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows a reaction icon when its count is above zero and hides it otherwise. Visible icons
     * carry the Feed as their tag and use the shared clickListener.
     */
    private void bindReactionIcon(int count, View reactionIcon, Feed feed){
        if (count > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reactionIcon.getLayoutParams();
            // The first visible icon of a card sets marginApplied and keeps a zero margin.
            if (!marginApplied) {
                layoutParams.setMargins(0, 0, 0, 0);
                marginApplied = true;
            }
            else {
                // Each later visible icon gets a -20 left margin so it overlaps the one before it.
                // For example, superlike 3 and haha 1 with like 0 give superlike a margin of 0 and
                // haha -20.
                layoutParams.setMargins(-20, 0, 0, 0);
            }
            reactionIcon.setVisibility(View.VISIBLE);
            reactionIcon.setOnClickListener(this.clickListener);
            reactionIcon.setLayoutParams(layoutParams);
            reactionIcon.setTag(feed);
        }
        else {
            reactionIcon.setVisibility(View.GONE);
        }
    }
}
