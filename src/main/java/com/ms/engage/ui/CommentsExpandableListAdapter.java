/*
 * Shows poll comments in an expandable list, grouped by poll option. Each group is one option's
 * header, with the number of comments under that option and the option's share of all votes. Each
 * child is one comment row, with its text, time, attachments, votes, edit and reply links and the
 * author's photo. setFeedId must run before the list is drawn: it loads the feed from FeedsCache,
 * sums the votes and fills optionLabels, and every group and child lookup goes through
 * optionLabels. Click listeners on each row get this adapter, and the shared openProfile helper
 * reads the adapter's feed and references.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Groups are read in optionLabels order, which follows the feed's option list, not the sorted key
 * order of commentsByOption.
 */
public class CommentsExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Sum of every value in feed.pollOptionsValuesMap, reset and summed again by each setFeedId
     * call; getGroupView divides each option's count by it.
     */
    private int pollVoteTotal;
    /**
     * Looked up from FeedsCache by setFeedId and null until then; getGroupView reads its option
     * list and vote map with no null check.
     */
    private Feed feed;

    /**
     * Map of poll options to their comments
     */
    private TreeMap commentsByOption = null;

    /**
     * Static helper that takes the adapter as a parameter, so listener classes can open a profile
     * for a user id. Feeds with intCategory 18 never open a profile. The current user
     * (Engage.felixId) gets SelfProfileView and anyone else gets ColleagueProfileView. Guest users
     * get no intent at all, so nothing is started.
     */
    static void openProfile(CommentsExpandableListAdapter commentsExpandableListAdapter, String userId) {

        if(commentsExpandableListAdapter.feed!=null && commentsExpandableListAdapter.feed.intCategory == 18)
            return;
        // The context is read through the soft reference and cast, so the adapter's context must
        // still be held when this runs.
        Cache.getInstance().buildColleaguesActionList((Context) commentsExpandableListAdapter.contextRef.get());
        // Stays null for guest users, and the null check below then skips the launch.
        Intent intentProfile = null;
        if (userId.equals(Engage.felixId)) {
            if (!Engage.isGuestUser)
                intentProfile = new Intent((Context) commentsExpandableListAdapter.activityRef.get(), SelfProfileView.class);
        } else {
            if (!Engage.isGuestUser)
                intentProfile = new Intent((Context) commentsExpandableListAdapter.activityRef.get(),ColleagueProfileView.class);
        }

        if(intentProfile != null) {
            // The profile screen gets the user id, an empty following value and tab number 1.
            intentProfile.putExtra("felixId", userId);
            intentProfile.putExtra("following", "");
            intentProfile.putExtra("currentTabNumber", 1);

            // Marks a BaseActivity as having started an activity before the profile screen opens.
            if(commentsExpandableListAdapter.activityRef.get() instanceof BaseActivity) {
                ((BaseActivity)commentsExpandableListAdapter.activityRef.get()).isActivityPerformed = true;
            }

            ((Activity) commentsExpandableListAdapter.activityRef.get()).startActivity(intentProfile);
        }
    }

    /**
     * Soft reference to the context; used for inflation-free work such as strings, platform
     * labels, photo shape, edit permission and colleague lookups.
     */
    private final SoftReference contextRef;

    /**
     * Weak reference to the hosting activity; used to start profile screens, linkify text and lay
     * out attachments.
     */
    WeakReference activityRef = null;

    /**
     * Keep track of feedId for the comments in commentsByOption
     */
    String feedId = "";

    /**
     * True only for feeds of type "LST" whose category is null or empty. It hides the like row,
     * the reply link and the first dot separator.
     */
    private boolean noCategoryFeed = false;

    private LayoutInflater inflater;
    /**
     * Row layout for each comment; it must contain every view id that getChildView looks up, or
     * the holder fields and later calls fail.
     */
    private final int itemLayoutRes;

    /**
     * The default of 20 is replaced in the constructor by Utility.convertPixelsToDP(20, activity);
     * used as the width and height of the Like icon.
     */
    private int likeIconSize = 20;
    /**
     * Passed to Utility.filterAttachments for each row that has attachments.
     */
    private final Handler handler;

    /**
     * Inflate the View for each line in the ListView
     *
     * @param activityThat
     *            activity used to open profiles and attachments
     * @param itemLayout
     *            The layout XML to inflate for each comment
     * @param data
     *            Comments grouped by poll option
     */
    public CommentsExpandableListAdapter(Activity activityThat, Context context, AdapterView.OnItemClickListener listener, int itemLayout, HashMap data,Handler handler) {
        super();
        itemLayoutRes = itemLayout;
        contextRef = new SoftReference<>(context);
        activityRef = new WeakReference<>(activityThat);
        // Copies the caller's map into a TreeMap, so every key must be non-null and comparable
        // with the others, or the copy throws.
        commentsByOption = new TreeMap<>(data);
        this.handler = handler;

        likeIconSize = Utility.convertPixelsToDP(20,activityThat);
        // Inflater used by both getChildView and getGroupView.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // **********************************************************
    // 4 Methods necessary for Children
    // **********************************************************

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every label in optionLabels must map to a Vector in commentsByOption, or sublist is null
        // and get throws.
        Vector sublist = (Vector) commentsByOption.get(optionLabels.get(groupPosition));
        return sublist.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Methods necessary to construct Views of Comments
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rebuilds a whole comment row from its Comment each time. Recycled rows keep the
        // visibility and clickable state of the last comment they showed, which is why each branch
        // below sets both the visible and the hidden case.
        CommentHolder holder;

        // First use of a row: inflate it and cache its views in a CommentHolder kept as the row's
        // tag, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            holder = new CommentHolder();

            convertView = inflater.inflate(itemLayoutRes, parent, false);

            holder.commentTitleView = (TextView) convertView.findViewById(R.id.comment_title);
            holder.commentTextView = (TextView) convertView.findViewById(R.id.comment_txt);
            holder.commentTimeView = (TextView) convertView.findViewById(R.id.comment_time_txt);
            holder.attachmentsLayout = (LinearLayout) convertView.findViewById(R.id.attachments_layout);
            holder.likeTextLayout = (LinearLayout) convertView.findViewById(R.id.like_txt_layout);
            holder.countLayout = (LinearLayout) convertView.findViewById(R.id.count_layout);
            holder.editTextView = (TextView) convertView.findViewById(R.id.comment_edit_txt);
            holder.replyTextView = (TextView) convertView.findViewById(R.id.comment_reply_txt);
            holder.repliesView = (TextView)convertView.findViewById(R.id.view_replies);
            holder.likeTextView = (TextView) convertView.findViewById(R.id.comment_like_txt);
            holder.editViewLayout = (LinearLayout) convertView.findViewById(R.id.commentEditView);
            holder.dotText1View = (TextView) convertView.findViewById(R.id.dot_txt1);
            holder.dotText2View = (TextView) convertView.findViewById(R.id.dot_txt2);
            holder.likeCountLayout = (LinearLayout) convertView.findViewById(R.id.like_count_layout);
            holder.dislikeCountLayout = (LinearLayout) convertView.findViewById(R.id.dislike_count_layout);
            holder.postedToZendeskImage = (ImageView)convertView.findViewById(R.id.posted_to_zendesk_img);

            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // Comment shown in this row, found through the group's option label and then the child
        // index.
        Comment commentToAdd = (Comment) ((Vector) commentsByOption.get(optionLabels.get(groupPosition))).get(childPosition);

        TextView commentTitleView = holder.commentTitleView;
        String commentTitle =((Comment) ((Vector) commentsByOption
                .get(optionLabels.get(groupPosition))).get(childPosition)).commentTitle;
        // Title links stay clickable but drawn without underlines; LinkMovementMethod lets taps
        // reach those links.
        commentTitleView.setText(UiUtility.removeUnderlines(commentTitle));
        commentTitleView.setLinksClickable(true);
        commentTitleView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tempTextView = holder.commentTextView;

        // set the fullMessage
        tempTextView.setTag(commentToAdd);

        // Guards the parse on groupPosition being in range, checked against the map's size rather
        // than the label count.
        if (
                groupPosition != -1 &&
                commentsByOption.size() != 0 &&
                groupPosition < commentsByOption.size()) {
            String comment = ((Comment) ((Vector) commentsByOption
                    .get(optionLabels.get(groupPosition)))
                    .get(childPosition)).fullMessage.trim();

            // A message that is empty after trimming hides the text view instead of showing a
            // blank line.
            if(comment.isEmpty()) {
                tempTextView.setVisibility(View.GONE);
            } else {

                tempTextView.setVisibility(View.VISIBLE);

                // Site-page links arrive with escaped angle brackets; they are turned back into <
                // and > so fromHtml sees real tags.
                if(comment.contains("/sites/site_pages/") && (comment.contains("&gt;") || comment.contains("&lt;"))) {
                    comment = comment.replaceAll("&gt;", ">");
                    comment = comment.replaceAll("&lt;", "<");
                }

                if(comment.contains("/view_revision") || comment.contains("/mobile/wikis/view_revision")) {
                    if(comment.contains("&gt;") || comment.contains("&lt;")) {
                        comment = comment.replaceAll("&gt;", ">");
                        comment = comment.replaceAll("&lt;", "<");
                    }

                    // replace changes every match, so each "/user" or "mlink" in the message is
                    // rewritten, not just the one in the link.
                    if(comment.contains("/user")) {
                        comment = comment.replace("/user", "/mobile");
                    } else if(comment.contains("mlink")){
                        comment = comment.replace("mlink", "/mobile");
                    }

                    // Only rewrites when a "?" comes after the first "/mobile"; if the first "?"
                    // in the message comes earlier, the path is left as it is.
                    int diffStart = comment.indexOf("/mobile");
                    int diffEnd = comment.indexOf("?");
                    if(diffStart != -1 && diffEnd > diffStart) {
                        String diff = comment.substring(diffStart, diffEnd);

                        comment = comment.replace(diff, "/mobile/wikis/view_revision");
                    }

                    // Points these links at the engageschemea scheme instead of https.
                    if(comment.contains("https://"))
                        comment = comment.replace("https://", "engageschemea://");

                    comment = comment.replace("update_changes", "web_part");

                    // Revision links are not linkified: their anchors come from the HTML and are
                    // made clickable directly.
                    tempTextView.setText(KUtility.INSTANCE.fromHtml(comment));
                    tempTextView.setLinksClickable(true);
                } else {
                    // Other comments are parsed as HTML and then linkified, so plain URLs in the
                    // text also become links.
                    tempTextView.setText(KUtility.INSTANCE.fromHtml(comment));
                    Utility.linkifyTextView(tempTextView, (Context) activityRef.get(), false, true);
                }
                // Needed in both branches, or the link spans are shown but do not respond to taps.
                tempTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        TextView timeViewTmp = holder.commentTimeView;
        Comment comment = (Comment) ((Vector) commentsByOption
                .get(optionLabels.get(groupPosition)))
                .get(childPosition);

        if (
                groupPosition != -1 &&
                commentsByOption.size() != 0 &&
                groupPosition < commentsByOption.size()) {

            // createdAt is expected to be epoch milliseconds as text; a value that does not parse
            // falls back to the current time, so the row shows "now" rather than failing.
            String tmpTime = comment.createdAt;
            long createdTime;
            try {
                createdTime = Long.parseLong(tmpTime);
            } catch (Exception e) {
                createdTime = System.currentTimeMillis();
            }

            tmpTime = TimeUtility.formatTime(createdTime);

            // Appends the platform label. If the text is still blank after that, a "from
            // <platform>" phrase is added instead.
            if (comment.platform != null && comment.platform.trim().length() != 0) {
                tmpTime += Utility.getPlatform((Context) contextRef.get(), comment.platform);
                if (tmpTime.trim().length() == 0) {
                    tmpTime += " " + ((Context) contextRef.get()).getString(R.string.str_from) + " " + comment.platform;
                }
            }
            // If the comment was edited, show that
            if (comment.isEdited) {
                // Edited comments get the edited label after a " . " separator.
                tmpTime += " . " + ((Context) contextRef.get()).getResources().getString(R.string.str_edited);
            }

            timeViewTmp.setText(tmpTime);
        }

        /**
         * SET UP THE Zendesk Image To DISPLAY
         */
        if(((Comment)((Vector)commentsByOption.get(optionLabels.get(groupPosition))).get(childPosition)).postedToZendesk)
            holder.postedToZendeskImage.setVisibility(View.VISIBLE);
        else
            holder.postedToZendeskImage.setVisibility(View.GONE);

        /**
         * SET UP THE ATTACHMENTS FOR A COMMENT
         */
        LinearLayout attachmentLayoutView = holder.attachmentsLayout;

        Comment commentTmp = (Comment) ((Vector) commentsByOption
                .get(optionLabels.get(groupPosition)))
                .get(childPosition);

        // The attachment area is shown only when the comment has attachments; otherwise it is
        // hidden so a recycled row drops the last comment's files.
        if(commentTmp.attachments.size() > 0 || groupPosition == -1) {
            attachmentLayoutView.setVisibility(View.VISIBLE);
            // Builds the attachment views for this comment with the current feedId and the handler
            // passed in at construction.
            Utility.filterAttachments(attachmentLayoutView, commentTmp, (Activity) activityRef.get(),handler,this.feedId,null);
        } else {
            attachmentLayoutView.setVisibility(View.GONE);
        }

        // Populate the Like string and Text Views

        if (holder.likeTextLayout != null &&
                holder.countLayout != null &&
                !noCategoryFeed) {

            // The like count text lives inside likeCountLayout, so it is looked up from that
            // layout on every bind.
            TextView likeCountView = (TextView) holder.likeCountLayout.findViewById(R.id.comment_like_count_txt);

            String likeCount;

            if (
                    groupPosition != -1 &&
                    commentsByOption.size() != 0 &&
                    groupPosition < commentsByOption.size()) {
                Comment objTimeLineActivity = (Comment) ((Vector) commentsByOption
                        .get(optionLabels.get(groupPosition)))
                        .get(childPosition);

                int mLikedCount = objTimeLineActivity.likeCount;

                // Set the like text string only if not performed by user
                if (!(objTimeLineActivity.iLiked) &&
                        !(objTimeLineActivity.commentType == 1 && objTimeLineActivity.iDisLiked)) {
                    // Hides the Like/Upvote link once the user has voted. For commentType 1 either
                    // an upvote or a downvote hides it; for other types only a like does.
                    holder.likeTextLayout.setVisibility(View.VISIBLE);
                    TextView likeTextView = (TextView) holder.likeTextLayout.findViewById(R.id.comment_like_txt);
                    likeTextView.setVisibility(View.VISIBLE);

                    // Upvote
                    if(objTimeLineActivity.commentType == 1) {
                        likeTextView.setText(R.string.str_upvote);
                    } else { // Like
                        likeTextView.setText(R.string.str_like);
                    }

                    // Keeps the shown label as the view's tag, so the tag matches the Upvote or
                    // Like text on screen.
                    String likeStr = likeTextView.getText().toString();
                    likeTextView.setTag(likeStr);
                } else {
                    holder.likeTextLayout.setVisibility(View.GONE);
                }

                // Set up counts and icons if necessary
                if (mLikedCount > 0) {
                    // The count and icon appear only for a positive count; zero hides the whole
                    // count layout.
                    holder.likeCountLayout.setVisibility(View.VISIBLE);

                    likeCount = String.valueOf(mLikedCount);
                    likeCountView.setText(likeCount);

                    PressEffectHelper.attach(holder.likeCountLayout);
                    ImageView likeIconImg = (ImageView) holder.likeCountLayout.findViewById(R.id.comment_like_img);

                    // Upvote
                    if(objTimeLineActivity.commentType == 1) {
                        // The tag tells upvote counts (the str_upvote id) from like counts (null).
                        // The upvote icon uses its own size, while the like icon is forced to a
                        // likeIconSize square.
                        holder.likeCountLayout.setTag(R.string.str_upvote);
                        likeIconImg.setImageResource(R.drawable.upvote);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)likeIconImg.getLayoutParams();
                        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        likeIconImg.setLayoutParams(params);
                    } else { // Like
                        holder.likeCountLayout.setTag(null);
                        likeIconImg.setImageResource(R.drawable.like_small);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)likeIconImg.getLayoutParams();
                        params.width = params.height = likeIconSize;
                        likeIconImg.setLayoutParams(params);
                    }

                    // Tapping the count opens the reaction list for this comment, with this
                    // adapter passed along.
                    holder.likeCountLayout.setOnClickListener(new ExpandableCommentReactionListClickListener(CommentsExpandableListAdapter.this, objTimeLineActivity));

                } else {
                    holder.likeCountLayout.setVisibility(View.GONE);
                }

                // Dislike counts and the more-options icon exist only for commentType 1; other
                // types hide both.
                if (objTimeLineActivity.commentType == 1) {

                    TextView dislikeCountView = (TextView) holder.dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);

                    int mDisLikedCount = objTimeLineActivity.disLikeCount;

                    if (mDisLikedCount > 0) {
                        holder.dislikeCountLayout.setVisibility(View.VISIBLE);
                        likeCount = String.valueOf(mDisLikedCount);
                        dislikeCountView.setText(likeCount);

                        PressEffectHelper.attach(holder.dislikeCountLayout);

                        // Dislike counts use a different listener class from like counts.
                        holder.dislikeCountLayout.setOnClickListener(new CommentReactionsClickListener(CommentsExpandableListAdapter.this, objTimeLineActivity));
                    } else {
                        holder.dislikeCountLayout.setVisibility(View.GONE);
                    }

                    /**
                     * Three Dot Options On UpVote Comment
                     */
                    ImageView moreOptionsImg = (ImageView) holder.countLayout.findViewById(R.id.comment_more_options);

                    //Check if current user is the user who posted Feed or Comment
                    if((objTimeLineActivity.iLiked || objTimeLineActivity.iDisLiked)
                            && !objTimeLineActivity.fromUserId.equalsIgnoreCase(Engage.felixId)
                            && FeedsCache.getInstance().getFeed(feedId) != null
                            && !FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId))
                    {
                        // Hidden when the user has voted on the comment and is neither the
                        // comment's author nor the feed's author. If the feed is not in the cache,
                        // the icon is shown and gets the comment as its tag.
                        moreOptionsImg.setVisibility(View.GONE);
                    } else {
                        moreOptionsImg.setVisibility(View.VISIBLE);
                        moreOptionsImg.setTag(objTimeLineActivity);
                    }
                } else {
                    holder.dislikeCountLayout.setVisibility(View.GONE);
                    ImageView moreOptionsImg = (ImageView) holder.countLayout.findViewById(R.id.comment_more_options);
                    moreOptionsImg.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached for feeds with noCategoryFeed, and hides the whole like and count area; if
            // either layout is missing from the row, nothing is changed.
            if (holder.likeTextLayout != null && holder.countLayout != null) {
                holder.likeTextLayout.setVisibility(View.GONE);
                holder.countLayout.setVisibility(View.GONE);
            }
        }

        // Edit is offered only when Utility.canEdit allows it, the comment is not a system comment
        // and the current user wrote it.
        Comment objTimeLineActivity11 = (Comment) ((Vector) commentsByOption
                    .get(optionLabels.get(groupPosition)))
                    .get(childPosition);
        // Edit
        if(Utility.canEdit((Context) contextRef.get())){
            // System comments hide both dot separators along with the edit link.
            if (!objTimeLineActivity11.isSystem) {
                if (objTimeLineActivity11.fromUserId
                        .equals(Engage.felixId)) {
                    holder.editViewLayout.setVisibility(View.VISIBLE);
                    // The first dot separates Edit from the Like link, so it is hidden whenever
                    // that link is hidden (a vote) or the feed has no category.
                    if(objTimeLineActivity11.iLiked || objTimeLineActivity11.iDisLiked || noCategoryFeed)
                        holder.dotText1View.setVisibility(View.GONE);
                    else
                        holder.dotText1View.setVisibility(View.VISIBLE);
                    // The edit view holds the comment as its tag.
                    holder.editTextView.setTag(objTimeLineActivity11);
                } else {
                    holder.dotText1View.setVisibility(View.GONE);
                    holder.editViewLayout.setVisibility(View.GONE);
                }
            }
            else {
                holder.dotText1View.setVisibility(View.GONE);
                holder.dotText2View.setVisibility(View.GONE);
                holder.editViewLayout.setVisibility(View.GONE);
            }

        } else {
            holder.dotText1View.setVisibility(View.GONE);
            holder.editViewLayout.setVisibility(View.GONE);
        }

        // Reply
        if (comment.parentID.equals("-1") &&
                !objTimeLineActivity11.isSystem &&
                !noCategoryFeed) {
            // Only top-level comments (parentID "-1") that are not system comments, on feeds that
            // have a category, can be replied to. The second dot is shown unless the user has
            // voted and Edit is hidden, the case where nothing sits before Reply.
            holder.replyTextView.setVisibility(View.VISIBLE);
            holder.replyTextView.setTag(comment);
            if (objTimeLineActivity11.iLiked || objTimeLineActivity11.iDisLiked) {
                if (holder.editViewLayout.getVisibility() != View.GONE)
                    holder.dotText2View.setVisibility(View.VISIBLE);
                else
                    holder.dotText2View.setVisibility(View.GONE);
            } else
                holder.dotText2View.setVisibility(View.VISIBLE);
        } else {
            holder.dotText2View.setVisibility(View.GONE);
            holder.replyTextView.setVisibility(View.GONE);
        }
        //Replies
        int nRepliesCount = comment.childCommentList.size();
        // Builds the replies label from the reply count: 1 gives "View 1 Reply" and 3 gives "View
        // 3 Replies"; zero hides it.
        if(nRepliesCount != 0) {
            holder.repliesView.setVisibility(View.VISIBLE);
            StringBuilder sbRep = new StringBuilder();
            sbRep.append("View ").append(nRepliesCount).append(nRepliesCount == 1 ?" Reply":" Replies");
            holder.repliesView.setText(sbRep);
            holder.repliesView.setTag(comment);
        } else {
            holder.repliesView.setVisibility(View.GONE);
        }

        /**
         * Set up the profile Image for the comment
         */
        SimpleDraweeView itemImage = (SimpleDraweeView) convertView
                .findViewById(R.id.profile_img);
        // Adds the press effect to the author photo.
        PressEffectHelper.attach(itemImage);

        // This guard checks against the label count, unlike the earlier ones, which check the map
        // size.
        if (
                groupPosition != -1 &&
                commentsByOption.size() != 0 &&
                groupPosition < optionLabels.size()) {
            Comment objTimeLineActivity1 = (Comment) ((Vector) commentsByOption
                    .get(optionLabels.get(groupPosition)))
                    .get(childPosition);

            // A sender missing from MAColleaguesCache gets a placeholder user built from the
            // comment's name and photo URL. It is added to the master list so later rows find it.
            EngageUser colleague = MAColleaguesCache.getInstance().getColleague(objTimeLineActivity1.fromUserId);

            if(colleague==null){
                EngageUser userToAdd = new EngageUser(objTimeLineActivity1.fromUserId, objTimeLineActivity1.senderName);
                userToAdd.presence = 1;
                userToAdd.presenceStr = "";
                userToAdd.userType = "";
                userToAdd.imageUrl = objTimeLineActivity1.senderImgURL;
                userToAdd.profileImage = null;

                MAColleaguesCache.getInstance().addColleaguetoMasterAll(userToAdd);

                colleague = userToAdd;
                colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
            }

            itemImage.setVisibility(View.VISIBLE);
            // Photo shape 2 draws the author image as a circle, and only when the hierarchy
            // already has rounding params.
            if (Utility.getPhotoShape((Context) contextRef.get()) == 2) {
                RoundingParams params = itemImage.getHierarchy().getRoundingParams();
                if(params!=null){
                    params.setRoundAsCircle(true);
                    itemImage.getHierarchy().setRoundingParams(params);
                }
            }

            // The placeholder comes from the colleague's name and shows until the photo loads, or
            // for good when no URL is set.
            itemImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), colleague));

            // Set the image
            if (!colleague.hasDefaultPhoto) {
                String finalUrl = objTimeLineActivity1.senderImgURL;
                if (finalUrl != null) {
                    // Spaces in the URL are encoded as %20 before loading. A null URL or a default
                    // photo sets Uri.EMPTY, which clears the photo left by a recycled row.
                    finalUrl = finalUrl.replace(" ", "%20");
                    itemImage.setImageURI(finalUrl);
                } else {
                    itemImage.setImageURI(Uri.EMPTY);
                }
            } else {
                itemImage.setImageURI(Uri.EMPTY);
            }

            // Tapping the photo goes to the author listener with this adapter and the comment.
            itemImage.setOnClickListener(new ExpandableCommentAuthorClickListener(this, objTimeLineActivity1));


            // The accepted-answer badge shows only on commentType 1 comments marked
            // isAcceptedAnswer.
            ImageView mAnswerView = (ImageView)convertView.findViewById(R.id.accept_answer_view);

            // Upvote
            if(objTimeLineActivity1.commentType == 1) {
                // Answer
                if(objTimeLineActivity1.isAcceptedAnswer)
                    mAnswerView.setVisibility(View.VISIBLE);
                else
                    mAnswerView.setVisibility(View.GONE);
            } else {
                mAnswerView.setVisibility(View.GONE);
            }
        }

        // Feeds in category "O" hide the whole like section and return here, so the negative-id
        // check below does not run for them.
        Feed objFeed = FeedsCache.getInstance().getFeed(feedId);
        /**
         * Hide the like section for feeds of category "O"
         */
        if(objFeed!=null && objFeed.category!=null){
            if(objFeed.category.equalsIgnoreCase("O")){
                convertView.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
                return convertView;
            }
        }
        // Shown again explicitly because a recycled row may come from a category "O" feed.
        convertView.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
        /**
         * If the comment id is negative then disable interaction with it
         */
        if(Integer.parseInt(((Comment) ((Vector) commentsByOption
                .get(optionLabels.get(groupPosition))).get(childPosition)).id) < 0){
            // A negative id, such as "-3", turns off interaction and greys the row. The id must
            // parse as an int, or parseInt throws.
            convertView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
            holder.editTextView.setClickable(false);
            holder.commentTextView.setClickable(false);
            holder.likeTextLayout.setClickable(false);
            holder.countLayout.setClickable(false);
            holder.likeTextView.setClickable(false);
            convertView.setEnabled(false);
        }else{
            // Background 0 removes the grey from a recycled row; every flag is set back so an
            // earlier disabled row does not stay disabled.
            convertView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
            holder.editTextView.setClickable(true);
            holder.commentTextView.setClickable(true);
            holder.likeTextLayout.setClickable(true);
            holder.countLayout.setClickable(true);
            holder.likeTextView.setClickable(true);
            convertView.setEnabled(true);

        }

        return convertView;
    }

    /**
     * View cache for one comment row, filled once at inflation and kept as the row's tag.
     */
    private class CommentHolder {

        private TextView commentTitleView = null;
        private TextView commentTextView = null;
        private TextView commentTimeView = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView editTextView = null;
        private TextView replyTextView = null;
        private TextView repliesView = null;
        private TextView likeTextView;
        private LinearLayout editViewLayout;
        private TextView dotText1View;
        private TextView dotText2View;
        private LinearLayout likeCountLayout;
        private LinearLayout dislikeCountLayout;
        private ImageView postedToZendeskImage = null;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same lookup as getChild, so the same rule applies: each label must have a Vector in the
        // map.
        Vector sublist = (Vector) commentsByOption.get(optionLabels.get(groupPosition));
        return sublist.size();
    }

    // **********************************************************
    // 4 Methods necessary for Groups
    // **********************************************************

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the option's whole comment Vector as the group object.
        return commentsByOption.get(optionLabels.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // Zero until setFeedId fills optionLabels, so the list shows no groups before then.
        return optionLabels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, matching hasStableIds returning false.
        return groupPosition;
    }

    /**
     * Header view for each poll option
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Builds an option header: a title with the option label and, beside it, the option's
        // comment count and vote percentage.
        PollHeaderHolder holder;

        if (convertView == null) {
            holder = new PollHeaderHolder();

            convertView = inflater.inflate(R.layout.poll_comment_header, parent, false);

            holder.titleView = (TextView) convertView.findViewById(R.id.title_view);
            holder.percentageView = (TextView) convertView.findViewById(R.id.percentage);

            convertView.setTag(holder);
        } else {
            holder = (PollHeaderHolder) convertView.getTag();
        }
        // A non-empty label is quoted with a leading space, such as " \"Yes\""; a null or empty
        // label adds nothing to the title.
        String optionLabel = (String) optionLabels.get(groupPosition);
        String labelStr = "";
        if(optionLabel != null && !optionLabel.isEmpty())
            labelStr = " \"" + optionLabel + "\"";

        TextView titleView = holder.titleView;

        // The string resource is formatted with the configured colleague plural name and the
        // quoted label, then parsed as HTML.
        titleView.setText(KUtility.INSTANCE.fromHtml(String.format(((Context) contextRef.get()).getString(R.string.colleague_who_said), ConfigurationCache.ColleaguePluralName, labelStr)));

        /**
         * If a poll contains only 4 options one option with no text then display comments for next option i.e. value map will not match the option index
         */
        int correctGroupPosition = groupPosition;
        // For a four-option poll whose first option is empty, setFeedId drops that option from
        // optionLabels while the vote map keeps the original indexes. Group 0 therefore reads key
        // 1, group 1 reads key 2, and so on.
        if(feed.pollOptionsList.size() == 4 && ((String) feed.pollOptionsList.get(0)).isEmpty()) {
            correctGroupPosition++;
        }

        // An option with no entry in the vote map counts as 0 votes.
        Integer cntNum = (Integer)feed.pollOptionsValuesMap.get(correctGroupPosition);
        int CommentAndCount = cntNum==null? 0 : cntNum;
        // Float division: 3 votes out of 12 gives 25.0, which shows as "25 %".
        float votePercentage = (CommentAndCount*100)/(float)pollVoteTotal;

        StringBuilder sb = new StringBuilder();
        // The header reads like "   <b> 2</b> [25 %]", the option's comment count in bold and then
        // its rounded vote share.
        sb.append("   <b> ").append(((Vector) commentsByOption.get(optionLabels.get(groupPosition))).size()).append("</b> ");
        sb.append("[").append(Math.round(votePercentage)).append(" %]");
        holder.percentageView.setText(KUtility.INSTANCE.fromHtml(sb.toString()));

        return convertView;
    }

    /**
     * View cache for a poll header row, kept as the row's tag.
     */
    static class PollHeaderHolder {
        TextView titleView = null;
        TextView percentageView = null;

    }

    /**
     * Must be called before the list is drawn, with an id whose feed is in FeedsCache. It sets
     * feed and noCategoryFeed, sums the votes and rebuilds optionLabels; feed is used below with
     * no null check.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
        feed = FeedsCache.getInstance().getFeed(this.feedId);
        // Only "LST" feeds with a null or empty category set the flag; any other feed clears it.
        if(feed!=null && feed.feedType!=null && feed.feedType.equals("LST")){
            if(feed.category==null || feed.category.length()==0)
                noCategoryFeed = true;
            else
                noCategoryFeed = false;
        }
        else noCategoryFeed = false;
        //Calculate total of votes
        pollVoteTotal = 0;
        // Each vote map value must be an Integer. For values 3, 5 and 4 the total is 12.
        for (Map.Entry entry : (Set<Map.Entry>) feed.pollOptionsValuesMap.entrySet()) {
            pollVoteTotal+=((Integer) entry.getValue()).intValue();
        }

        // Cleared before copying, so a second call does not add labels twice. The empty first
        // option of a four-option poll is then removed to match the shift in getGroupView.
        optionLabels.clear();
        optionLabels.addAll(feed.pollOptionsList);
        if(feed.pollOptionsList.size() == 4 && ((String) feed.pollOptionsList.get(0)).isEmpty())
            optionLabels.remove(0);
    }

    /**
     * Maps group positions to option labels, which are the keys of commentsByOption; empty until
     * setFeedId runs.
     */
    ArrayList optionLabels = new ArrayList();

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across changes to the data.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every comment row can be selected.
        return true;
    }
}
