/*
 * Renders comment rows for an Android list from the adapter's own Vector of Comment objects. New
 * rows are inflated once, and their views are cached in a holder stored in the row's tag, so
 * recycled rows only get rebound. For each row, getView fills in the title, the message (rewriting
 * some link shapes), the time and platform, attachments, like/upvote and downvote counts, edit and
 * reply controls, the reply count, the sender avatar and the accepted-answer badge. What a row
 * shows also depends on feedId, feed and isReadOnlyFeed, which are set only by setFeedId, so that
 * should run before the list is drawn. Taps go either to the supplied OnItemClickListener or to
 * helper listener objects built with this adapter plus a position or a comment.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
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
import java.util.Vector;

public class CommentsListAdapter extends BaseAdapter
{
    /**
     * Row layout inflated for each new row; it must contain every id looked up in getView, because
     * only likeTextLayout and countLayout are tested for null before they are used.
     */
    private final int layoutResId;

    /**
     * Receives reply taps, view-replies taps and whole-row taps, always with a null parent and
     * with the row position also passed as the id.
     */
    final AdapterView.OnItemClickListener itemClickListener;

    /**
     * The adapter's own Vector; the constructor and setCommentList copy element references into
     * it, so later adds or removes on the caller's Vector do not change the rows.
     */
    private Vector commentList = null;

    /**
     * Used for inflation, strings and settings lookups; getView dereferences it without a null
     * check.
     */
    private final SoftReference contextRef;

    /**
     * Activity used for linkifying, attachment views and starting profile screens from
     * openProfile.
     */
    WeakReference activityRef = null;

    /**
     * Empty until setFeedId runs; it keys the FeedsCache lookups in getView and is handed to the
     * attachment builder.
     */
    String feedId = "";

    /**
     * Passed through to Utility.filterAttachments for each row that has attachments.
     */
    private final Handler handler;

    /**
     * True only for an "LST" feed with a null or empty category (see setFeedId); it hides the
     * reaction, reply and first-separator controls.
     */
    private boolean isReadOnlyFeed = false;

    /**
     * Side length for the plain like icon; the 20 here is replaced in the constructor by
     * Utility.convertPixelsToDP(20, activity).
     */
    private int likeIconSize = 20;

    /**
     * Feed captured when setFeedId runs; openProfile reads its intCategory, while getView looks
     * the feed up again on each call.
     */
    private Feed feed;

    public CommentsListAdapter(final Activity activity,final Context context, final AdapterView.OnItemClickListener itemClickListener, int layoutResId, Vector commentList, Handler handler)
    {
        this.layoutResId = layoutResId;
        this.contextRef = new SoftReference(context);
        this.activityRef = new WeakReference(activity);
        // Copying into a fresh Vector keeps the caller's collection separate from the one that
        // setCommentList clears and refills.
        this.commentList = new Vector();
        this.commentList.addAll(commentList);
        this.itemClickListener = itemClickListener;
        this.handler = handler;
        // Converts once here so each row can reuse the same icon size without recomputing it.
        likeIconSize = Utility.convertPixelsToDP(20,activity);
    }

    @Override
    public int getCount()
    {
        return commentList.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return commentList.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // The position doubles as the id, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewgroup)
    {
        final CommentViewHolder cmtsHolder;
        if (view == null) {
            // Inflation runs only for a new row; recycled rows skip to the tag branch and reuse
            // the cached views.
            final LayoutInflater li 					= (LayoutInflater) ((Context)this.contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            cmtsHolder			    = new CommentViewHolder();
            // With a null parent, the root's layout_ attributes are not applied against the list,
            // so the list's default row params are used.
            view 						= li.inflate(layoutResId, null);

            cmtsHolder.titleText = (TextView) view.findViewById(R.id.comment_title);

            cmtsHolder.messageText = (TextView) view.findViewById(R.id.comment_txt);

            cmtsHolder.timeText = (TextView) view.findViewById(R.id.comment_time_txt);

            cmtsHolder.attachmentsLayout = (LinearLayout) view.findViewById(R.id.attachments_layout);

            cmtsHolder.likeTextLayout = (LinearLayout) view.findViewById(R.id.like_txt_layout);

            cmtsHolder.countLayout = (LinearLayout) view.findViewById(R.id.count_layout);

            cmtsHolder.editText = (TextView) view.findViewById(R.id.comment_edit_txt);

            cmtsHolder.replyText = (TextView) view.findViewById(R.id.comment_reply_txt);

            cmtsHolder.repliesText = (TextView) view.findViewById(R.id.view_replies);

            cmtsHolder.likeText = (TextView) view.findViewById(R.id.comment_like_txt);

            cmtsHolder.editViewLayout = (LinearLayout) view.findViewById(R.id.commentEditView);

            cmtsHolder.dotText1 = (TextView) view.findViewById(R.id.dot_txt1);

            cmtsHolder.dotText2 = (TextView) view.findViewById(R.id.dot_txt2);

            cmtsHolder.likeCountLayout = (LinearLayout) view.findViewById(R.id.like_count_layout);

            cmtsHolder.dislikeCountLayout = (LinearLayout) view.findViewById(R.id.dislike_count_layout);

            cmtsHolder.postedToZendeskImg = (ImageView) view.findViewById(R.id.posted_to_zendesk_img);

            // The holder lives in the root view's tag, which is why the else branch can cast the
            // tag straight back.
            view.setTag(cmtsHolder);

        } else {
            cmtsHolder 					= (CommentViewHolder)view.getTag();
        }

        // Kept for the message tag, the reply section and the reply count further down.
        final Comment comment = (Comment)commentList.get(position);

        {
            //GET THE COMMENT TITLE FROM commentList
            final TextView titleText = cmtsHolder.titleText;

            final Comment _comment = (Comment)commentList.get(position);

            // The title may contain link spans; the movement method below is what makes those
            // spans respond to taps.
            titleText.setText(UiUtility.removeUnderlines(_comment.commentTitle));

            titleText.setLinksClickable(true);
            titleText.setMovementMethod(LinkMovementMethod.getInstance());
        }


        {
            final TextView messageText = cmtsHolder.messageText;
            // The Comment is attached to the message view so that any code holding only the view
            // can get back to the comment.
            messageText.setTag(comment);

            if((position!=-1)&&(this.commentList.size()!=0)&&(position<this.commentList.size())){
                final Comment _comment = (Comment) this.commentList.get(position);

                // Trimming first means a whitespace-only message hides the view just as an empty
                // one does.
                final String commentMsg = _comment.fullMessage.trim();
                if (commentMsg.isEmpty()) {
                    messageText.setVisibility(View.GONE);
                } else {
                    messageText.setVisibility(View.VISIBLE);
                    String  Message="";
                    Message=commentMsg;
                    // For site-page links, escaped angle brackets are turned back into real ones
                    // before fromHtml, so "&lt;a href=...&gt;" is parsed as an anchor rather than
                    // shown as text.
                    if( Message!=null &&((Message.indexOf("/sites/site_pages/") != -1)) ){

                        if((Message.indexOf("&gt;") != -1)||(Message.indexOf("&lt;") != -1)){
                            Message = Message.replaceAll("&gt;", ">");
                            Message = Message.replaceAll("&lt;", "<");
                        }
                    }

                    // Wiki revision links are rewritten into a fixed path under the engageschemea
                    // scheme and keep their query string.
                    if((Message!=null) && (Message.contains("/view_revision") || (Message.contains("/mobile/wikis/view_revision")))){

                        if((Message.indexOf("&gt;") != -1)||(Message.indexOf("&lt;") != -1)){
                            Message = Message.replaceAll("&gt;", ">");
                            Message = Message.replaceAll("&lt;", "<");
                        }

                        // Only one of these rewrites happens; when both "/user" and "mlink" are
                        // present, "/user" wins, and String.replace changes every occurrence.
                        if(Message.contains("/user") !=false){
                            Message = Message.replace("/user", "/mobile");
                        }else if(Message.contains("mlink") !=false){
                            Message = Message.replace("mlink", "/mobile");
                        }
                        int sourceStart = Message.indexOf("/mobile");
                        int sourceEnd = Message.indexOf("?");
                        if(sourceStart != -1 && sourceEnd > sourceStart){
                            String sourceStr = Message.substring(sourceStart,sourceEnd);
                            Message = Message.replace(sourceStr, "/mobile/wikis/view_revision");
                        }

                        if( Message.contains("https://") != false){
                                Message = Message.replace("https://" , "engageschemea://");

                        }

                        Message = Message.replace("update_changes" ,"web_part");



                        // This branch relies on the anchors already in the HTML and does not
                        // linkify; the other branch also turns bare URLs into links through
                        // Utility.linkifyTextView.
                        messageText.setText(KUtility.INSTANCE.fromHtml(Message));
                        messageText.setLinksClickable(true);
                    }else{
                        messageText.setText(KUtility.INSTANCE.fromHtml(Message));
                        Utility.linkifyTextView(messageText, (Context)this.activityRef.get(),false,true);
                    }

                    // Both branches need LinkMovementMethod, or the link spans would draw but
                    // ignore taps.
                    messageText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        {
            //GET THE COMMENT TIME FROM commentList
            final TextView timeText = cmtsHolder.timeText;

            final Comment _comment = (Comment)commentList.get(position);

            if((position!=-1)&&(this.commentList.size()!=0)&&(position<this.commentList.size())){

                // createdAt is expected to be an epoch-millisecond string; a null or non-numeric
                // value throws during parsing and falls back to the current time, so the row reads
                // as just posted.
                final String when=_comment.createdAt;

                long  _mssgTime;
                try {
                    _mssgTime = Long.parseLong(when);
                }
                catch (Exception e) {
                    _mssgTime = System.currentTimeMillis();
                }

                String formatTime	= TimeUtility.formatTime(_mssgTime);

                String _TimeFrom = _comment.platform;

                // The platform suffix from Utility.getPlatform is appended; only when the combined
                // text is still blank does it fall back to "<from> <platform>" built from the raw
                // platform value.
                if(_TimeFrom != null && _TimeFrom.trim().length()!=0)
                {
                    formatTime=formatTime + Utility.getPlatform((Context)this.contextRef.get(),_comment.platform);
                    if(formatTime.trim().length()==0){
                        formatTime=formatTime +" " + ((Context)this.contextRef.get()).getString(R.string.str_from)+" "+_comment.platform;}
                }
                // An edited comment gets " . " plus the edited label, for example "2h . Edited".
                String isEdited=_comment.isEdited?" . "+((Context)this.contextRef.get()).getResources().getString(R.string.str_edited):"";
                timeText.setText(formatTime+isEdited);
            }
        }



        {
            // The icon follows the comment's postedToZendesk flag; both branches set visibility
            // because recycled rows may still show the previous row's state.
            if(((Comment) this.commentList.get(position)).postedToZendesk){
                cmtsHolder.postedToZendeskImg.setVisibility(View.VISIBLE);
            }else{
                cmtsHolder.postedToZendeskImg.setVisibility(View.GONE);
            }
        }

        {
            //GET THE ATTACHMENTS LIST FROM commentList
            final LinearLayout attachmentsLayout = cmtsHolder.attachmentsLayout;

            final Comment _comment = (Comment)commentList.get(position);

            // An empty attachment list hides the container; otherwise Utility.filterAttachments
            // fills it with this row's comment, activity, handler and feedId.
            if((_comment.attachments.size() <=0) && (position!=-1)){

                attachmentsLayout.setVisibility(View.GONE);

            }else{

                attachmentsLayout.setVisibility(View.VISIBLE);
                Utility.filterAttachments(attachmentsLayout,_comment,((Activity)this.activityRef.get()),this.handler,feedId,null);
            }
        }

        //THIS CHECKS likeTextLayout AND countLayout LAYOUT IS AVAILABLE OR NOT IF YES THEN DO THE LATER PROCESS
        if(cmtsHolder.likeTextLayout !=null && cmtsHolder.countLayout !=null && !isReadOnlyFeed){

            final TextView likeCountTxt 			= (TextView) cmtsHolder.likeCountLayout.findViewById(R.id.comment_like_count_txt);

            if((position!=-1)&&(this.commentList.size()!=0)&&(position<this.commentList.size())){
                final Comment _comment = (Comment)this.commentList.get(position);
                final int totalLike = _comment.likeCount;
                // Once the user has liked, or has downvoted a commentType 1 comment, the
                // like/upvote button is hidden.
                if(_comment.iLiked || (_comment.commentType == 1 && _comment.iDisLiked))
                {
                    cmtsHolder.likeTextLayout.setVisibility(View.GONE);
                }
                else
                {
                    cmtsHolder.likeTextLayout.setVisibility(View.VISIBLE);
                    TextView likeTextView 				= (TextView) cmtsHolder.likeTextLayout.findViewById(R.id.comment_like_txt);

                    likeTextView.setVisibility(View.VISIBLE);

                    // commentType 1 uses upvote wording and icons throughout, and every other type
                    // uses like wording.
                    if(_comment.commentType == 1){
                        likeTextView.setText(R.string.str_upvote);
                    }
                    else{
                        likeTextView.setText(R.string.str_like);
                    }

                    // The button's tag holds the label currently shown on it, either the upvote
                    // text or the like text.
                    likeTextView.setTag(likeTextView.getText().toString());

                    likeTextView.setOnClickListener(new AdapterItemClickListener(this,position));
                }

                // The count layout appears only for a positive count, for example "3" next to the
                // icon; zero hides it.
                if(totalLike>0)
                {
                    cmtsHolder.likeCountLayout.setVisibility(View.VISIBLE);
                    likeCountTxt.setText(String.valueOf(totalLike));

                    PressEffectHelper.attach(cmtsHolder.likeCountLayout);
                    ImageView likeIconImage = (ImageView)cmtsHolder.likeCountLayout.findViewById(R.id.comment_like_img);
                    if(_comment.commentType == 1){
                        // The upvote resource id is stored as the tag here, and the else branch
                        // clears it, so a recycled row never keeps a stale upvote tag.
                        cmtsHolder.likeCountLayout.setTag(R.string.str_upvote);
                        likeIconImage.setImageResource(R.drawable.upvote);

                        // The upvote icon wraps its drawable, while the like icon is forced to a
                        // likeIconSize square; both are set every time because the view is
                        // recycled.
                        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)likeIconImage.getLayoutParams();
                        layoutParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
                        layoutParams.width=LinearLayout.LayoutParams.WRAP_CONTENT;
                        likeIconImage.setLayoutParams(layoutParams);
                    }else{
                        cmtsHolder.likeCountLayout.setTag(null);
                        likeIconImage.setImageResource(R.drawable.like_small);

                        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)likeIconImage.getLayoutParams();
                        layoutParams.height= likeIconSize;
                        layoutParams.width= likeIconSize;
                        likeIconImage.setLayoutParams(layoutParams);
                    }


                    // Tapping the count hands the comment to
                    // CommentsListReactionListClickListener.
                    cmtsHolder.likeCountLayout.setOnClickListener(new CommentsListReactionListClickListener(this,_comment));
                }
                else
                    cmtsHolder.likeCountLayout.setVisibility(View.GONE);
                // Downvote counts and the more-options icon exist only for commentType 1; the else
                // branch hides both for every other type.
                if(_comment.commentType == 1){           //Downvote
                    final TextView dislikeCountTxt 			= (TextView) cmtsHolder.dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
                    final int totalDisLike = _comment.disLikeCount;
                    if(totalDisLike>0)
                    {
                        cmtsHolder.dislikeCountLayout.setVisibility(View.VISIBLE);
                        dislikeCountTxt.setText(String.valueOf(totalDisLike));
                        PressEffectHelper.attach(cmtsHolder.dislikeCountLayout);
                        cmtsHolder.dislikeCountLayout.setOnClickListener(new CommentDownvoteClickListener(this,_comment));
                    }
                    else
                        cmtsHolder.dislikeCountLayout.setVisibility(View.GONE);

                    ImageView imgMoreOptions = (ImageView) cmtsHolder.countLayout.findViewById(R.id.comment_more_options);

                    // If the user has voted on someone else's comment, more-options shows only
                    // when the user wrote the feed. In every other case, including when the feed
                    // is not cached, it shows.
                    Feed _feed = FeedsCache.getInstance().getFeed(this.feedId);

                    if((_comment.iLiked || _comment.iDisLiked) && !_comment.fromUserId.equalsIgnoreCase(Engage.felixId) && _feed != null)
                    {
                        if(_feed !=null && _feed.fromUserId.equalsIgnoreCase(Engage.felixId))
                        {
                            imgMoreOptions.setVisibility(View.VISIBLE);
                            imgMoreOptions.setTag(_comment);
                            imgMoreOptions.setOnClickListener(new CommentsItemClickListener(this,position));
                        }
                        else
                            imgMoreOptions.setVisibility(View.GONE);
                    }
                    else
                    {
                        imgMoreOptions.setVisibility(View.VISIBLE);
                        imgMoreOptions.setTag(_comment);
                        imgMoreOptions.setOnClickListener(new CommentsItemClickListener(this,position));
                    }

                }
                else{
                    cmtsHolder.dislikeCountLayout.setVisibility(View.GONE);
                    View moreOptionImg = (ImageView) cmtsHolder.countLayout.findViewById(R.id.comment_more_options);
                    moreOptionImg.setVisibility(View.GONE);
                }
            }

        }
        else{
            // This branch is reached when the feed is read-only or the layouts are missing; it
            // hides the reaction area only if both layouts exist.
            if(cmtsHolder.likeTextLayout !=null && cmtsHolder.countLayout !=null){
                cmtsHolder.likeTextLayout.setVisibility(View.GONE);
                cmtsHolder.countLayout.setVisibility(View.GONE);
            }

        }


        final Comment _comment = (Comment)commentList.get(position);
        // The edit control needs all three: Utility.canEdit, a non-system comment, and a comment
        // written by the current user.
        if(Utility.canEdit((Context)this.contextRef.get()))
        {

            if(!_comment.isSystem){
                if(_comment.fromUserId.equals(Engage.felixId))
                {

                    final LinearLayout editView = cmtsHolder.editViewLayout;

                    editView.setVisibility(View.VISIBLE);

                    // dotText1 shows only while the like button is likely still visible (no vote
                    // and not read-only); otherwise it would sit next to nothing.
                    if((!_comment.iLiked && !_comment.iDisLiked) && !isReadOnlyFeed)
                    {
                        cmtsHolder.dotText1.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cmtsHolder.dotText1.setVisibility(View.GONE);
                    }
                    cmtsHolder.editText.setTag(_comment);
                    cmtsHolder.editText.setOnClickListener(new CommentsItemTapListener(this,position));
                }
                else
                {
                    cmtsHolder.dotText1.setVisibility(View.GONE);
                    cmtsHolder.editViewLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // dotText2 is hidden here, but the reply block below sets dotText2 for every row
                // anyway.
                cmtsHolder.dotText1.setVisibility(View.GONE);
                cmtsHolder.dotText2.setVisibility(View.GONE);
                cmtsHolder.editViewLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            cmtsHolder.dotText1.setVisibility(View.GONE);
            cmtsHolder.editViewLayout.setVisibility(View.GONE);
        }

        // The reply block reads this layout's visibility, so it must run after the edit block
        // above has set it.
        final LinearLayout editView = cmtsHolder.editViewLayout;

        // A parentID of "-1" marks a top-level comment, and only those can be replied to.
        if(comment.parentID.equals("-1"))
        {
            if(!comment.isSystem && !isReadOnlyFeed)
            {
                cmtsHolder.replyText.setVisibility(View.VISIBLE);
                cmtsHolder.replyText.setTag(comment);
                cmtsHolder.replyText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        // The reply view itself is passed as the clicked view, so the listener can
                        // tell a reply tap from a row tap.
                        itemClickListener.onItemClick(null, arg0, position, getItemId(position));
                    }
                });
                // After a vote hides the like button, dotText2 separates only the reply and edit
                // controls, so it follows the edit view's visibility; without a vote it always
                // shows.
                if(comment.iLiked || comment.iDisLiked)
                {
                    if(editView.getVisibility() == View.GONE)
                    {
                        cmtsHolder.dotText2.setVisibility(View.GONE);
                    }
                    else
                    {
                        cmtsHolder.dotText2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    cmtsHolder.dotText2.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                cmtsHolder.dotText2.setVisibility(View.GONE);
                cmtsHolder.replyText.setVisibility(View.GONE);
            }
        }
        else
        {
            cmtsHolder.dotText2.setVisibility(View.GONE);
            cmtsHolder.replyText.setVisibility(View.GONE);
        }

        // The reply count comes from childCommentList; for example 1 gives "View 1 Reply" and 3
        // gives "View 3 Replies".
        int replyCount = comment.childCommentList.size();

        if(replyCount != 0)
        {
            cmtsHolder.repliesText.setVisibility(View.VISIBLE);
            cmtsHolder.repliesText.setText("View "+ replyCount + ((replyCount == 1)?" Reply":" Replies"));
            cmtsHolder.repliesText.setTag(comment);

            cmtsHolder.repliesText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    itemClickListener.onItemClick(null, arg0, position, getItemId(position));
                }
            });
        }
        else
            cmtsHolder.repliesText.setVisibility(View.GONE);

        {
            final SimpleDraweeView imgView 				   = (SimpleDraweeView) view.findViewById(R.id.profile_img);
            PressEffectHelper.attach(imgView);

            if((position!=-1)&&(this.commentList.size()!=0)&&(position<this.commentList.size())){
                final Comment _comment1 = (Comment) commentList.get(position);
                // The sender is looked up by fromUserId in MAColleaguesCache.
                MAColleaguesCache maColleaguesCache = MAColleaguesCache.getInstance();
                com.ms.engage.Cache.EngageUser _sender = maColleaguesCache.getColleague(_comment1.fromUserId);
                // Sender not cached yet: build a placeholder user from the comment data
                if(_sender == null){
                    // The placeholder user gets presence 1, empty presence and type strings, and
                    // the comment's image URL, and is added to the master colleague list before
                    // hasDefaultPhoto is computed.
                    _sender = new EngageUser(_comment1.fromUserId,_comment1.senderName);
                    _sender.presence		= 1;
                    _sender.presenceStr	= "";
                    _sender.userType		= "";
                    _sender.imageUrl		= _comment1.senderImgURL;
                    _sender.profileImage = null;
                    MAColleaguesCache.getInstance();
                    MAColleaguesCache.addColleaguetoMasterAll(_sender);
                    _sender.hasDefaultPhoto = Utility.isDefaultPhoto(_sender.imageUrl);
                }
                imgView.setVisibility(View.VISIBLE);

                if(Utility.getPhotoShape((Context)this.contextRef.get())==2){//circle
                    GenericDraweeHierarchy hierarchy = imgView.getHierarchy();
                    // Round-as-circle is applied only when the hierarchy already has rounding
                    // params; otherwise the avatar keeps its existing shape.
                    RoundingParams roundingParams = hierarchy.getRoundingParams();
                    if(roundingParams !=null)
                    {
                        roundingParams.setRoundAsCircle(true);
                        imgView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                // The name-based placeholder shows while the photo loads, or in its place when
                // there is no photo.
                imgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context)this.contextRef.get(),_sender));

                // The photo comes from the comment's senderImgURL rather than the cached user;
                // spaces are encoded, so "a b.png" becomes "a%20b.png".
                if(!_sender.hasDefaultPhoto){
                    String imageURL = _comment1.senderImgURL;
                    if(imageURL != null){
                        imageURL = imageURL.replace(" ", "%20");
                        imgView.setImageURI(Uri.parse(imageURL));
                    }
                    else
                        imgView.setImageURI(Uri.EMPTY);
                }else{
                    // Uri.EMPTY clears any photo a recycled row loaded for a previous sender,
                    // leaving only the placeholder.
                    imgView.setImageURI(Uri.EMPTY);
                }

                imgView.setOnClickListener(new CommentsListAuthorClickListener(this,_comment1));

                // Badge for an accepted answer
                final ImageView badge = (ImageView) view.findViewById(R.id.accept_answer_view);
                // The badge shows only for a commentType 1 comment that is also the accepted
                // answer.
                if(_comment1.commentType == 1)
                {
                    if(_comment1.isAcceptedAnswer)
                    {
                        badge.setVisibility(View.VISIBLE);
                    }
                    else
                        badge.setVisibility(View.GONE);
                }else{
                    badge.setVisibility(View.GONE);
                }
            }

        }

        // A final copy of view is made so the anonymous listener can capture it.
        final View capturedView = view;
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // A row tap first runs getView again on the same view to rebind it, then passes
                // that view to itemClickListener.
                itemClickListener.onItemClick(null, getView(position,capturedView,viewgroup), position, getItemId(position));
            }
        });

        // The feed is looked up fresh here; for category "O" the whole like area is hidden and the
        // method returns early, skipping the styling below.
        Feed feed = FeedsCache.getInstance().getFeed(this.feedId);
        if(feed !=null){
            String listType = feed.category;
            if(listType !=null && listType.equalsIgnoreCase("O") ){
                view.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
                return view;
            }
        }
        view.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);

        // The comment id must be a numeric string. A negative id greys the row, makes its controls
        // non-clickable and disables it, while the else branch restores these settings because
        // views are recycled.
        if(Integer.parseInt(((Comment)commentList.get(position)).id) < 0)
        {
            view.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
            cmtsHolder.editText.setClickable(false);
            cmtsHolder.messageText.setClickable(false);
            cmtsHolder.likeTextLayout.setClickable(false);
            cmtsHolder.countLayout.setClickable(false);
            cmtsHolder.likeText.setClickable(false);
            view.setEnabled(false);
        }
        else
        {
            view.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
            cmtsHolder.editViewLayout.setClickable(true);
            cmtsHolder.messageText.setClickable(true);
            cmtsHolder.likeTextLayout.setClickable(true);
            cmtsHolder.countLayout.setClickable(true);
            cmtsHolder.likeText.setClickable(true);
            view.setEnabled(true);
        }

        return view;
    }

    /**
     * This replaces the contents in place and does not notify observers, so refreshing the list is
     * left to the caller.
     */
    public void setCommentList(final Vector commentList)
    {
        this.commentList.clear();
        this.commentList.addAll(commentList);
    }



    /**
     * The view references are filled once per inflated row and reused by every later bind of that
     * row.
     */
    private class CommentViewHolder
    {
        private TextView titleText=null;
        private TextView messageText=null;
        private TextView timeText=null;
        private LinearLayout attachmentsLayout=null;

        private LinearLayout likeTextLayout=null;
        private LinearLayout countLayout=null;
        private TextView editText=null;
        private TextView replyText=null;
        private TextView repliesText=null;
        private TextView likeText;
        private LinearLayout editViewLayout;
        private TextView dotText1;
        private TextView dotText2;
        private LinearLayout likeCountLayout;
        private LinearLayout dislikeCountLayout;
        private ImageView postedToZendeskImg = null;
    }


    /**
     * Nothing opens when the adapter's feed has intCategory 18 or the user is a guest. Otherwise
     * the current user's own id opens SelfProfileView and any other id opens ColleagueProfileView,
     * with the id, an empty following flag and tab 1 as extras.
     */
    static void openProfile(CommentsListAdapter adapter, String felixId){
        if(adapter.feed==null || adapter.feed.intCategory !=18){
            // The colleague action list is rebuilt before the profile screen starts.
            Cache.getInstance().buildColleaguesActionList((Context)adapter.contextRef.get());

            Intent intent = null;

            // The logged-in user opens the own profile view
            if(felixId.equals(Engage.felixId)){
                if(!Engage.isGuestUser)
                {
                    intent = new Intent((Context)adapter.activityRef.get(), SelfProfileView.class);
                }
            }
            else
            {
                if(!Engage.isGuestUser)
                    intent = new Intent((Context)adapter.activityRef.get(), ColleagueProfileView.class);
            }

            if(intent != null)
            {
                intent.putExtra("felixId",felixId);
                intent.putExtra("following","");
                intent.putExtra("currentTabNumber",1);

                // A BaseActivity is marked with isActivityPerformed before the start call.
                if(adapter.activityRef.get() instanceof BaseActivity)
                    ((BaseActivity)adapter.activityRef.get()).isActivityPerformed = true;
                ((Activity)adapter.activityRef.get()).startActivity(intent);
            }

        }
    }

    /**
     * Sets feedId and feed, and computes isReadOnlyFeed. For example, feedType "LST" with category
     * "" gives true, "LST" with "A" gives false, and any other type, or a feed missing from the
     * cache, gives false.
     */
    public void setFeedId(String feedId){
        this.feedId = feedId;
        feed = FeedsCache.getInstance().getFeed(this.feedId);
        if(feed !=null){
            String feedType =feed.feedType;
            if(feedType !=null && feedType.equals("LST")){
                String category = feed.category;
                if(category !=null && category.length() !=0)
                    isReadOnlyFeed = false;
                else
                    isReadOnlyFeed = true;
            }
            else
                isReadOnlyFeed = false;
        }
        else
            isReadOnlyFeed = false;
    }
}
