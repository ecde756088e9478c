/*
 * Shows a feed's comments in an ExpandableListView as two levels: each Comment in commentList is a
 * group, and the entries of its childCommentList are the indented reply rows beneath it.
 * getGroupView and getChildView inflate a row or reuse a recycled one, keep its subviews in a
 * ViewHolder, and then run the shared bind helpers for message, timestamp, badge, attachments,
 * likes, edit controls and profile image. Taps are not handled here. They go to itemClickListener
 * for groups and to childClickListener for children, and the tapped view often carries its Comment
 * as a tag. Call setFeedId before rows are drawn, because the reply, list-feed and "O" category
 * rules all read the feed it caches.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.model.MModel;

/**
 * Rows are built from the copy held in commentList, so changes to the caller's Vector show only
 * after setCommentList.
 */
public class CommentListExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * The Context is only softly held, and the Activity (next fields) only weakly, so the adapter
	 * does not keep them alive. Each use dereferences the reference again.
	 */
	private final SoftReference contextRef;
	private Vector commentList = null;
	private WeakReference activityRef = null;
	private Feed currentFeed;
	/**
	 * Stays empty until setFeedId runs. Until then, the FeedsCache lookups in the views find no
	 * feed, so the "O" category branch is never taken.
	 */
	private String feedId = "";

	/**
	 * True for an "LST" feed without a category.
	 */
	private boolean isListFeed = false;
	/**
	 * Receives group-row taps: edit, reply, delete, like, more options and the row itself.
	 */
	private final OnItemClickListener itemClickListener;
	/**
	 * Receives child-row taps. The child position is passed both as the position and as the id.
	 */
	private final OnChildClickListener childClickListener;
	private final Handler handler;
	private final int indentSize;
	private final boolean allowSystemReply;
	/**
	 * The default of 20 is replaced in the constructor by the converted value. It sizes the
	 * ordinary like icon, but not the upvote icon.
	 */
	private int iconSize = 20;

	public CommentListExpandableAdapter (Activity g_Activity, Context context, OnItemClickListener itemClickListener, OnChildClickListener childClickListener,
			int iconThumbSize, Vector _commentList, Handler handler, boolean allowSystemReply) {
		// Copies _commentList into a new Vector, so later changes to the caller's Vector do not
		// reach the list until setCommentList is called.
		this.contextRef = new SoftReference(context);
		this.activityRef = new WeakReference(g_Activity);
		this.commentList = new Vector();
		this.commentList.addAll(_commentList);
		this.itemClickListener = itemClickListener;
		this.childClickListener = childClickListener;
		this.handler=handler;
		// Both sizes go through Utility.convertPixelsToDP with the activity. indentSize becomes
		// the left padding that sets reply rows apart from their group.
		this.iconSize = Utility.convertPixelsToDP(20,g_Activity);
		this.indentSize=Utility.convertPixelsToDP(51,g_Activity);
		this.allowSystemReply=allowSystemReply;
		// Enables the "add a reaction" link on list-feed group rows when Utility.isLatestServer
		// reports 1.
		this.isLatestServer = Utility.isLatestServer(context) == 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes groupPosition and childPosition are in range. getChildView checks the bounds
		// itself before calling this.
		return ((Comment) commentList.get(groupPosition)).childCommentList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			final View convertView, final ViewGroup parent) {
		final View row;
		ViewHolder holder;


		// A new row gets its subviews looked up once and stored in a ViewHolder tag. A recycled
		// convertView reuses that holder, so every visibility set below must cover both states.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ((Context)contextRef.get())
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			row = inflater.inflate(R.layout.feed_comment_child_item, parent, false);
			holder.titleText = (TextView) row.findViewById(R.id.comment_title);
			holder.messageText = (TextView) row.findViewById(R.id.comment_txt);
			holder.timeText = (TextView) row.findViewById(R.id.comment_time_txt);
			holder.attachmentsLayout = (LinearLayout)row.findViewById(R.id.attachments_layout);
			holder.likeTextLayout = (LinearLayout) row.findViewById(R.id.like_txt_layout);
			holder.countLayout = (LinearLayout)row.findViewById(R.id.count_layout);
			holder.editText = (TextView) row.findViewById(R.id.comment_edit_txt);
			holder.replyText = (TextView) row.findViewById(R.id.comment_reply_txt);
			holder.likeText = (TextView) row.findViewById(R.id.comment_like_txt);
			holder.editLayout = (LinearLayout)row.findViewById(R.id.commentEditView);
			holder.dotText1=(TextView) row.findViewById(R.id.dot_txt1);
			holder.dotText2=(TextView) row.findViewById(R.id.dot_txt2);
			holder.dotText3=(TextView) row.findViewById(R.id.dot_txt3);
			holder.deleteText = (TextView) row.findViewById(R.id.comment_delete_txt);
			holder.likeCountLayout = (LinearLayout) row.findViewById(R.id.like_count_layout);
			holder.dislikeCountLayout = (LinearLayout) row.findViewById(R.id.dislike_count_layout);
			holder.zendeskIcon = (ImageView) row.findViewById(R.id.posted_to_zendesk_img);
			holder.dividerLine = (ImageView) row.findViewById(R.id.line);
			LinearLayout outerLayout = (LinearLayout)row.findViewById(R.id.comment_outer_layout);

			// Indent padding is set only when the row is inflated. Recycled child rows keep it,
			// because only child layouts reach this branch.
			row.setPadding(indentSize, 0, 0,0);
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}

		Comment comment;
		Comment mComment=null;
		int  mNumberOfComments = 0;
		// Out-of-range positions or an empty childCommentList leave mComment null. The row is then
		// returned without any of its fields rebound.
		if(commentList != null && commentList.size() > 0 && groupPosition < commentList.size()) {
			comment = (Comment) commentList.get(groupPosition);
			if(comment != null && comment.childCommentList != null && comment.childCommentList.size() > 0 && childPosition < comment.childCommentList.size()) {
				mComment = (Comment) getChild(groupPosition, childPosition);
				// The reply count is passed to the helpers as their size, so their pos < size
				// check tests the child position against this group's children.
				mNumberOfComments = comment.childCommentList.size();
			}
		}

		if(mComment != null) {
			// Titles keep their links but lose the underlines, and LinkMovementMethod makes those
			// links respond to taps.
			holder.titleText.setText(UiUtility.removeUnderlines(mComment.commentTitle));
			holder.titleText.setLinksClickable(true);
			holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());

			//for divider line
			holder.dividerLine.setVisibility(View.VISIBLE);


			holder.messageText.setTag(mComment);
			// Tagging the message view with the comment lets click handlers find which comment was
			// tapped.
			bindMessage(holder.messageText, childPosition, mComment, mNumberOfComments);
			bindTimestamp(holder.timeText, childPosition, mComment, mNumberOfComments);
			bindZendeskBadge(holder, mComment);
			bindAttachments(holder.attachmentsLayout, childPosition, mComment);
			/* for like, dislike layout */
			if (holder.likeTextLayout !=null && holder.countLayout != null && !isListFeed) {
				// Child rows pass isGroup false, so like taps go to childClickListener with the
				// real groupPosition rather than 0.
				bindLikeControls(childPosition, holder, mComment, mNumberOfComments,false,groupPosition);
			} else {
				if (holder.likeTextLayout !=null && holder.countLayout != null) {
					holder.likeTextLayout.setVisibility(View.GONE);
					holder.countLayout.setVisibility(View.GONE);
				}
			}

			// bindEditControls returns true only for the current user's own non-system comment
			// when editing is allowed. Only then does the edit link get a listener.
			if(bindEditControls(holder, mComment))
			{
				holder.editText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						childClickListener.onChildClick(null, arg0, groupPosition, childPosition, childPosition);
					}
				});
			}

			// Child rows never offer a reply, so the reply link and the dot before it are always
			// hidden.
			holder.dotText2.setVisibility(View.GONE);
			holder.replyText.setVisibility(View.GONE);
			
			
			/* for delete text view */
			if(!mComment.isSystem)
			{
				// Delete is offered only on the current user's own non-system comments. The tag
				// carries the comment for the listener.
				if (mComment.fromUserId.equals(Engage.felixId)) {
					holder.dotText3.setVisibility(View.VISIBLE);
					holder.deleteText.setVisibility(View.VISIBLE);
					holder.deleteText.setTag(mComment);
				}
				else {
					holder.dotText3.setVisibility(View.GONE);
					holder.deleteText.setVisibility(View.GONE);
				}
			}
			else {
				holder.dotText3.setVisibility(View.GONE);
				holder.deleteText.setVisibility(View.GONE);
			}
			// The listener is set whether or not delete is visible. A hidden view receives no
			// taps, so this has no effect there.
			holder.deleteText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					childClickListener.onChildClick(null, v, groupPosition, childPosition, childPosition);
				}
			});

			/* Display user profile picture */
			bindProfileImage(row, childPosition, mComment, mNumberOfComments);

			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebinding the row through getChildView before forwarding means the listener
					// receives the refreshed row view.
					childClickListener.onChildClick(null, getChildView(groupPosition,childPosition,false,row,parent), groupPosition, childPosition, childPosition);
				}
			});

			Feed feedObj = FeedsCache.getInstance().getFeed(feedId);

			// For a feed in category "O", the whole like/reply/edit strip is hidden and the
			// pending-comment handling below is skipped.
			if (feedObj!= null && feedObj.category != null && feedObj.category.equalsIgnoreCase("O")) {
				row.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
			} else {
				row.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
				// A negative id marks a comment not yet confirmed, for example -3. Its row is
				// greyed and disabled. Integer.parseInt needs id to be numeric.
				if(Integer.parseInt(mComment.id)<0){
					row.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
					holder.editText.setClickable(false);
					holder.messageText.setClickable(false);
					holder.likeTextLayout.setClickable(false);
					holder.countLayout.setClickable(false);
					holder.likeText.setClickable(false);
					row.setEnabled(false);
				}else{
					// Resource 0 clears the grey background that a recycled row may still carry
					// from a pending comment.
					row.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
					holder.editLayout.setClickable(true);
					holder.messageText.setClickable(true);
					holder.likeTextLayout.setClickable(true);
					holder.countLayout.setClickable(true);
					holder.likeText.setClickable(true);
					row.setEnabled(true);
				}
			}
		}
		return row;
	}


	/**
	 * One holder class serves both layouts. dmReplyLayout is filled only for group rows and
	 * dividerLine only for child rows, so each is null in the other kind of row.
	 */
	private class ViewHolder{
		private TextView titleText = null;
		private TextView messageText = null;
		private TextView timeText = null;
		private LinearLayout attachmentsLayout = null;
		private LinearLayout likeTextLayout = null;
		private LinearLayout countLayout = null;
		private TextView editText = null;
		private TextView replyText = null;
		private TextView likeText=null;
		private LinearLayout editLayout=null;
		private TextView dotText1=null;
		private TextView dotText2=null;
		private TextView dotText3=null;
		private TextView deleteText=null;
		private LinearLayout likeCountLayout = null;
		private LinearLayout dislikeCountLayout = null;

		private RelativeLayout dmReplyLayout;
		//for zendesk
		private ImageView zendeskIcon = null;
		private ImageView dividerLine = null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if groupPosition is out of range or the group's childCommentList is null. The
		// list view only asks for positions below getGroupCount.
		return ((Comment) commentList.get(groupPosition)).childCommentList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return commentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return commentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Binds a top-level comment. Unlike child rows, it can show reply, reactions for list feeds,
	 * and an "add a reaction" link.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			final ViewGroup parent) {
		final View row;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ((Context)contextRef.get())
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			row = inflater.inflate(R.layout.feed_comment_header_item, parent, false);
			holder.titleText = (TextView) row.findViewById(R.id.comment_title);
			holder.messageText = (TextView) row.findViewById(R.id.comment_txt);
			holder.timeText = (TextView) row.findViewById(R.id.comment_time_txt);
			holder.attachmentsLayout = (LinearLayout)row.findViewById(R.id.attachments_layout);
			holder.likeTextLayout = (LinearLayout) row.findViewById(R.id.like_txt_layout);
			holder.countLayout = (LinearLayout)row.findViewById(R.id.count_layout);
			holder.editText = (TextView) row.findViewById(R.id.comment_edit_txt);
			holder.replyText = (TextView) row.findViewById(R.id.comment_reply_txt);
			holder.likeText = (TextView) row.findViewById(R.id.comment_like_txt);
			holder.editLayout = (LinearLayout)row.findViewById(R.id.commentEditView);
			holder.dotText1=(TextView) row.findViewById(R.id.dot_txt1);
			holder.dotText2=(TextView) row.findViewById(R.id.dot_txt2);
			holder.dotText3=(TextView) row.findViewById(R.id.dot_txt3);
			holder.deleteText = (TextView) row.findViewById(R.id.comment_delete_txt);
			holder.likeCountLayout = (LinearLayout) row.findViewById(R.id.like_count_layout);
			holder.dislikeCountLayout = (LinearLayout) row.findViewById(R.id.dislike_count_layout);
			holder.zendeskIcon = (ImageView) row.findViewById(R.id.posted_to_zendesk_img);
			LinearLayout outerLayout = (LinearLayout)row.findViewById(R.id.comment_outer_layout);
			holder.dmReplyLayout = (RelativeLayout) row.findViewById(R.id.dm_reply_reaction_layout);
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}
		((ExpandableListView) parent).expandGroup(groupPosition);

		// The expandGroup call just above runs on every bind, so each group is kept expanded and
		// its replies always show. It requires parent to be an ExpandableListView.
		final Comment comment = (Comment) commentList.get(groupPosition);

		holder.titleText.setText(UiUtility.removeUnderlines(comment.commentTitle));
		holder.titleText.setLinksClickable(true);
		holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());

		holder.messageText.setTag(comment);
		// The whole list size is passed here, so the helpers' bounds check tests groupPosition
		// against the number of groups.
		bindMessage(holder.messageText, groupPosition, comment, commentList.size());
		bindTimestamp(holder.timeText, groupPosition, comment, commentList.size());
		bindZendeskBadge(holder, comment);
		bindAttachments(holder.attachmentsLayout, groupPosition, comment);
		/* for like, dislike layout */
		if (holder.likeTextLayout !=null && holder.countLayout != null && !isListFeed ) {
			// Group rows pass isGroup true with groupPosition 0. Their like taps then go to
			// itemClickListener with this position.
			bindLikeControls(groupPosition, holder, comment, commentList.size(),true,0);
		} else {
			if (holder.likeTextLayout !=null && holder.countLayout != null) {
				holder.likeTextLayout.setVisibility(View.GONE);
				holder.countLayout.setVisibility(View.GONE);
			}
		}

		// List feeds show the reaction layout only when at least one of the six reaction counts is
		// non-zero. Otherwise it is hidden.
		if(isListFeed) {
			if (comment.likeCount!=0 || comment.superlikeCount!=0 || comment.hahaCount!=0 || comment.yayCount!=0
					|| comment.wowCount!=0 || comment.sadCount!=0) {
				holder.dmReplyLayout.setVisibility(View.VISIBLE);
				// With a null layout, bindReactionRow returns at once. So here only
				// dmReplyLayout's visibility changes.
				bindReactionRow(null, null, comment.likeCount,comment);
			} else {
				holder.dmReplyLayout.setVisibility(View.GONE);
			}
		}


        boolean editAllowed = bindEditControls(holder, comment);

        if(editAllowed)
        {
	        holder.editText.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                itemClickListener.onItemClick(null, arg0, groupPosition, getGroupId(groupPosition));
	            }
	        });
        }

        // On a list feed with a recent server, the like link is reused as an "add a reaction"
        // link, and its tag holds the string resource id. dotText1 follows whether edit is shown.
        if(isListFeed && isLatestServer) {
        	if(editAllowed)
        		holder.dotText1.setVisibility(View.VISIBLE);
        	else
        		holder.dotText1.setVisibility(View.GONE);
        	holder.likeTextLayout.setVisibility(View.VISIBLE);
        	holder.likeText.setText(R.string.str_add_a_reaction);
        	holder.likeText.setTag(R.string.str_add_a_reaction);

        	holder.likeText.setOnClickListener(new OnClickListener() {
    			@Override
				public void onClick(View v) {
    				itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition));
    			}
			});
        }
        
        /* for reply text view */
        if(currentFeed!=null && currentFeed.areCommentsEnabled && comment.parentID.equals("-1") && (!comment.isSystem || ((comment.isSystem && allowSystemReply))) && !isListFeed)
		{
			// Reply needs all of these: a loaded feed with comments enabled, a top-level comment
			// (parentID "-1"), and either a user comment or allowSystemReply for a system comment.
			// List feeds never get it.
			holder.replyText.setVisibility(View.VISIBLE);
			holder.replyText.setTag(comment);
			holder.replyText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition));
				}
			});
			
			// The dot before reply is hidden when the user has voted and edit is hidden. That is
			// the case where reply would otherwise be preceded by a lone dot.
			if((comment.iLiked || comment.iDisLiked) && holder.editLayout.getVisibility() == View.GONE)
				holder.dotText2.setVisibility(View.GONE);
			else
				holder.dotText2.setVisibility(View.VISIBLE);
		}
		else {
			holder.dotText2.setVisibility(View.GONE);
			holder.replyText.setVisibility(View.GONE);
		}

        /* for delete text view */
        if(!comment.isSystem)
		{
			// Same ownership rule as for child rows: only the current user's non-system comments
			// can be deleted.
			if (comment.fromUserId.equals(Engage.felixId)) {
			holder.deleteText.setVisibility(View.VISIBLE);
			holder.deleteText.setTag(comment);
			holder.dotText3.setVisibility(View.VISIBLE);
			}
			else {
				holder.dotText3.setVisibility(View.GONE);
				holder.deleteText.setVisibility(View.GONE);
			}
		}
        else {
			holder.dotText3.setVisibility(View.GONE);
			holder.deleteText.setVisibility(View.GONE);
		}
		holder.deleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition));
			}
		});

		bindProfileImage(row, groupPosition, comment, commentList.size());

		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group row is rebound through getGroupView before the tap is forwarded, so
				// the listener receives a current view.
				itemClickListener.onItemClick(null, getGroupView(groupPosition,false,row,parent), groupPosition, getGroupId(groupPosition));
			}
		});

		Feed feedObj = FeedsCache.getInstance().getFeed(feedId);

		if (feedObj != null && feedObj.category != null && feedObj.category.equalsIgnoreCase("O")) {
			row.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
		} else {
			row.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
			// A negative id (for example "-1" for a comment being posted) greys and disables the
			// row, the same rule as for child rows.
			if(Integer.parseInt(((Comment) commentList.get(groupPosition)).id)<0){
				row.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
				holder.editText.setClickable(false);
				holder.messageText.setClickable(false);
				holder.likeTextLayout.setClickable(false);
				holder.countLayout.setClickable(false);
				holder.likeText.setClickable(false);
				row.setEnabled(false);
			}else{
				row.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
				holder.editLayout.setClickable(true);
				holder.messageText.setClickable(true);
				holder.likeTextLayout.setClickable(true);
				holder.countLayout.setClickable(true);
				holder.likeText.setClickable(true);
				row.setEnabled(true);
			}
		}
		return row;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Set once in the constructor from Utility.isLatestServer. It gates the "add a reaction" link
	 * on list-feed group rows.
	 */
	boolean isLatestServer;
	private void bindReactionRow(LinearLayout obj,TextView reactionRowTV,int count,Comment feedObj)
	{
		// callers may not supply a reaction row yet
		if (obj == null) {
			// The only caller passes null for obj, so in that case nothing is drawn. A non-null
			// layout is shown and emptied.
			return;
		}
		obj.setVisibility(View.VISIBLE);
		obj.removeAllViews();
	} 

	/**
	 * Replaces the displayed comments with the given list.
	 * @param comments
	 */
	public void setCommentList(Vector comments) {
		// Clears and refills the same Vector instead of swapping references. It does not notify
		// observers, so the caller must refresh the list view.
		commentList.clear();
		commentList.addAll(comments);
	}

	/**
	 * Caches the feed and works out isListFeed. For example, feedType "LST" with category null or
	 * "" gives true, while "LST" with category "X" or any other type gives false.
	 */
	public void setFeedId(String mFeedId){
		feedId = mFeedId;
		currentFeed = FeedsCache.getInstance().getFeed(feedId);

		if (currentFeed!= null && currentFeed.feedType != null&& currentFeed.feedType.equals("LST")) {
			if (currentFeed.category == null || currentFeed.category.length()==0) {
				isListFeed = true;
			} else {
				isListFeed = false;
			}
		} else {
			isListFeed = false;
		}
	}

	/**
	 * Draws the sender's avatar and the accepted-answer mark. pos must be in range for the given
	 * size, otherwise nothing is changed.
	 */
	private void bindProfileImage(View row, int pos, Comment feedObj, int size) {
		SimpleDraweeView imgView = (SimpleDraweeView)row.findViewById(R.id.profile_img);
		PressEffectHelper.attach(imgView);
		if(pos != -1  && size != 0 && pos < size){
			EngageUser ebUser = MAColleaguesCache.getInstance().getColleague(feedObj.fromUserId);
        	if (ebUser == null) {
				ebUser = new EngageUser(feedObj.fromUserId, feedObj.senderName);
				ebUser.presence  = 1;
				ebUser.presenceStr  = "";
				ebUser.userType = "";
				ebUser.imageUrl  = feedObj.senderImgURL;
				ebUser.profileImage = null;
				MAColleaguesCache.getInstance().addColleaguetoMasterAll(ebUser);
				// hasDefaultPhoto is set after the user is added, on the same object, so the
				// cached entry gets the flag too.
				ebUser.hasDefaultPhoto = Utility.isDefaultPhoto(ebUser.imageUrl);
			}
			imgView.setVisibility(View.VISIBLE);
			// Photo shape 2 makes the avatar a circle. This only works when the drawee hierarchy
			// already has RoundingParams.
			if(Utility.getPhotoShape((Context)contextRef.get()) == 2){
				RoundingParams roundingParams = imgView.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					imgView.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			imgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context)contextRef.get(), ebUser));
			if (!ebUser.hasDefaultPhoto) {
				if (feedObj.senderImgURL != null) {
					// Spaces in the URL are encoded as %20 before parsing. A default photo or a
					// missing URL clears the image, so the placeholder shows.
					imgView.setImageURI(Uri.parse(feedObj.senderImgURL.replace(" ", "%20")));
				} else {
					imgView.setImageURI(Uri.EMPTY);
				}
			}
			else
				imgView.setImageURI(Uri.EMPTY);
            imgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(feedObj.fromUserId);
                }
            });
			final ImageView accepted_answer_view = (ImageView) row.findViewById(R.id.accept_answer_view);
			// The accepted-answer mark appears only on commentType 1 comments flagged
			// isAcceptedAnswer. It is hidden in every other case, which also resets recycled rows.
			if (feedObj.commentType ==1) {
				if (!feedObj.isAcceptedAnswer) {
					accepted_answer_view.setVisibility(View.GONE);
					
				} else {
					accepted_answer_view.setVisibility(View.VISIBLE);
				}
			} else {
				accepted_answer_view.setVisibility(View.GONE);
			}
		}
	}

	private void bindAttachments(LinearLayout attachmentsLayout, int pos, Comment feedObj) {
		// pos is never -1 from the callers here, so the layout shows only when the comment has
		// attachments.
		if(feedObj.attachments.size() > 0 ||  pos == -1) {
			attachmentsLayout.setVisibility(View.VISIBLE);
			View attachmentView;
			// The activity's nestedScroll view is preferred as the container handed to
			// Utility.filterAttachments. comments_list_id is used when there is no nestedScroll.
			if(((Activity)activityRef.get()).findViewById(R.id.nestedScroll) == null){
				attachmentView = ((Activity)activityRef.get()).findViewById(R.id.comments_list_id);
			}else{
				attachmentView = ((Activity)activityRef.get()).findViewById(R.id.nestedScroll);
			}
			Utility.filterAttachments(attachmentsLayout, feedObj, (Activity)activityRef.get(), handler, feedId, attachmentView);
		} else {
			attachmentsLayout.setVisibility(View.GONE);
		}
	}

    private void openProfile(String felixId){
        // Feeds with intCategory 18 do not open profiles from an avatar tap.
        if(currentFeed!=null && currentFeed.intCategory == 18){
            return;
        }
        Cache.getInstance().buildColleaguesActionList((Context)contextRef.get());
        Intent intent = null;
        // Guest users get no intent, so nothing opens. Otherwise the current user's own id opens
        // SelfProfileView and any other id opens ColleagueProfileView.
        if (felixId.equals(Engage.felixId)) {
            if (!Engage.isGuestUser)
                intent = new Intent((Context)activityRef.get(), SelfProfileView.class);
        } else {
            if (!Engage.isGuestUser)
                intent = new Intent((Context)activityRef.get(), ColleagueProfileView.class);
        }

        if (intent != null) {
            intent.putExtra("felixId", felixId);
            intent.putExtra("following", "");
            intent.putExtra("currentTabNumber", 1);

            // isActivityPerformed is set on a BaseActivity host before starting the profile
            // screen.
            if(activityRef.get() instanceof BaseActivity){
                ((BaseActivity)activityRef.get()).isActivityPerformed = true;
            }

            ((Activity) activityRef.get()).startActivity(intent);
        }
	}

	private boolean bindEditControls(ViewHolder viewHolder, Comment feedObj) {
		// Returns true only when editing is allowed, the comment is not a system one, and the
		// current user wrote it. Each false path also hides the edit layout and dotText1.
		if(Utility.canEdit((Context)contextRef.get())) {
			if(!feedObj.isSystem) {
				if (feedObj.fromUserId.equals(Engage.felixId)) {
					viewHolder.editLayout.setVisibility(View.VISIBLE);
					// The dot before edit is hidden when a vote link does not precede it, that is,
					// once the user has liked or disliked, or on list feeds.
					if(feedObj.iLiked || feedObj.iDisLiked || isListFeed)
						viewHolder.dotText1.setVisibility(View.GONE);
					else
						viewHolder.dotText1.setVisibility(View.VISIBLE);
					viewHolder.editText.setTag(feedObj);
					return true;
				}
				else {
					viewHolder.dotText1.setVisibility(View.GONE);
					viewHolder.editLayout.setVisibility(View.GONE);
					return false;
				}

			} else {
				viewHolder.dotText1.setVisibility(View.GONE);
				viewHolder.dotText2.setVisibility(View.GONE);
				viewHolder.editLayout.setVisibility(View.GONE);
				return false;
			}

		} else {
			viewHolder.dotText1.setVisibility(View.GONE);
			viewHolder.editLayout.setVisibility(View.GONE);
			return false;
		}
	}

	private void bindMessage(TextView messageView, int pos, Comment feedObj, int size) {
		// Unlike the other text, the message is left unchanged when pos is out of range, and it is
		// hidden when it trims to empty.
		if(pos != -1 && size != 0 && pos < size){
			String fullMessage = feedObj.fullMessage.trim();
			if(fullMessage.isEmpty()) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setVisibility(View.VISIBLE);
				if(fullMessage.contains("/view_revision") || fullMessage.contains("/mobile/wikis/view_revision")) {
					if(fullMessage.contains("/user")) {
						fullMessage = fullMessage.replace("/user", "/mobile");
					} else if(fullMessage.contains("mlink")) {
						fullMessage = fullMessage.replace("mlink", "/mobile");	
					}
					// The cut runs from the first "/mobile" to the first "?" anywhere in the
					// message, so the "?" must come after "/mobile".
					int versionStartIndex = fullMessage.indexOf("/mobile");
					int versionEndIndex = fullMessage.indexOf("?");
					String versionString = fullMessage.substring(versionStartIndex, versionEndIndex);
					fullMessage = fullMessage.replace(versionString, "/mobile/wikis/view_revision");
					if(fullMessage.contains("https://")) {
						fullMessage = fullMessage.replace("https://", "engageschemea://");
					}
					if(fullMessage.contains("update_changes")) {
						fullMessage = fullMessage.replace("update_changes", "web_part");
					}

					messageView.setText(KUtility.INSTANCE.fromHtml(fullMessage));

						messageView.setLinksClickable(true);
				} else {
					messageView.setText(KUtility.INSTANCE.fromHtml(fullMessage));
					// Idea campaign messages already hold anchors, so they keep their HTML links.
					// Every other message is linkified by Utility.linkifyTextView.
					if (fullMessage.contains("<a href") && (fullMessage.contains("added a new Idea") || fullMessage.contains("under this Idea Campaign") || fullMessage.contains("removed this Idea from campaign")))
						messageView.setLinksClickable(true);
					else
						Utility.linkifyTextView(messageView, (Context) activityRef.get(), false, true);

				}
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/*
	 * Shows the creation time, the platform and the edited marker.
	 */
	private void bindTimestamp(TextView timestampView, int pos, Comment feedObj, int size) {
		// createdAt is expected as epoch milliseconds in a string. If parsing fails, the current
		// time is shown instead.
		if(pos != -1  && size != 0 && pos < size) {
			String createdAt = feedObj.createdAt;
			long mCreatedTime;
			try {
				mCreatedTime = Long.parseLong(createdAt);
			} catch (Exception e) {
				mCreatedTime = System.currentTimeMillis();
			}

			// The platform label from Utility.getPlatform is appended. If the combined text trims
			// to empty, " from <platform>" is added as a fallback.
			String displayTime = TimeUtility.formatTime(mCreatedTime);
			if(feedObj.platform!=null && feedObj.platform.trim().length()!=0){
				displayTime = displayTime + Utility.getPlatform((Context)contextRef.get(), feedObj.platform);
				if(displayTime.trim().length() == 0){
					displayTime = displayTime + " " +((Context)contextRef.get()).getResources().getString(R.string.str_from) + " "+feedObj.platform;
				}
			}
			// Edited comments end with " . " followed by the edited string, for example "2h .
			// edited".
			if(feedObj.isEdited)
				displayTime = displayTime + " . " + ((Context)contextRef.get()).getResources().getString(R.string.str_edited);
			timestampView.setText(displayTime);
		}
	}

	private void bindZendeskBadge(ViewHolder viewHolder, Comment feedObj) {
		// Explicit GONE in the else branch clears the badge on recycled rows.
		if(feedObj.postedToZendesk) {
			viewHolder.zendeskIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.zendeskIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * Binds the like or upvote link, the like count, and for commentType 1 the downvote count and
	 * the more-options icon. isGroup picks which listener receives the taps.
	 */
	private void bindLikeControls(final int position, ViewHolder viewHolder, final Comment feedObj, int size, final boolean isGroup, final int groupPosition) {
		final TextView countText = (TextView) viewHolder.likeCountLayout.findViewById(R.id.comment_like_count_txt);
		// position must be in range of size. Otherwise the whole like area is left as it was.
		if(position != -1 && size != 0 && position < size) {
			int likeCount = feedObj.likeCount;
			// The like link hides once the user has liked. For commentType 1 it also hides after a
			// downvote, so one vote blocks the other.
			if(feedObj.iLiked || (feedObj.commentType == 1 && feedObj.iDisLiked)) {
				viewHolder.likeTextLayout.setVisibility(View.GONE);
			} else {
				viewHolder.likeTextLayout.setVisibility(View.VISIBLE);
				viewHolder.likeText.setVisibility(View.VISIBLE);
				if(feedObj.commentType==1) {
					viewHolder.likeText.setText(R.string.str_upvote);
				} else {
					viewHolder.likeText.setText(R.string.str_like);
				}
				// The tag holds the shown label ("upvote" or "like") so listeners can tell which
				// action was tapped.
				viewHolder.likeText.setTag(viewHolder.likeText.getText().toString());
				viewHolder.likeText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							// Group rows report position as both position and id. Child rows
							// report groupPosition with the child position.
							if (isGroup) {
								itemClickListener.onItemClick(null, v, position, getGroupId(position));
							} else {
								childClickListener.onChildClick(null, v, groupPosition, position, position);
							}
					}
				});
			}

			if(likeCount > 0) {
				viewHolder.likeCountLayout.setVisibility(View.VISIBLE);
				countText.setText(String.valueOf(likeCount));

				PressEffectHelper.attach(viewHolder.likeCountLayout);
				ImageView likeImgView = (ImageView) viewHolder.likeCountLayout.findViewById(R.id.comment_like_img);

				// Upvote icons keep their natural size. Like icons are forced to iconSize square.
				if(feedObj.commentType == 1) {
					viewHolder.likeCountLayout.setTag(R.string.str_upvote);
					likeImgView.setImageResource(R.drawable.upvote);
					LayoutParams like_param=(LayoutParams) likeImgView.getLayoutParams();
					like_param.height = LayoutParams.WRAP_CONTENT;
					like_param.width = LayoutParams.WRAP_CONTENT;
					likeImgView.setLayoutParams(like_param);

				} else {
					viewHolder.likeCountLayout.setTag(null);
					likeImgView.setImageResource(R.drawable.like_small);
					LayoutParams like_param=(LayoutParams) likeImgView.getLayoutParams();
					like_param.height = iconSize;
					like_param.width = iconSize;
					likeImgView.setLayoutParams(like_param);
				}
				viewHolder.likeCountLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cache.likeList is emptied before the reaction list screen opens, so that
						// screen starts from a clean list.
						Cache.likeList.clear();
						Intent intent = new Intent((Context) activityRef.get(), ListMemberReactionListView.class);
						intent.putExtra("commentId", ((MModel) feedObj).id);
						intent.putExtra("parentCommentId", feedObj.parentID);
						intent.putExtra("feedId", feedId);
						// Reaction counts are passed as strings in a fixed order: like, superlike,
						// haha, yay, wow, sad.
						ArrayList<String> arrayList = new ArrayList<>();
						arrayList.add(String.valueOf(feedObj.likeCount));
						arrayList.add(String.valueOf(feedObj.superlikeCount));
						arrayList.add(String.valueOf(feedObj.hahaCount));
						arrayList.add(String.valueOf(feedObj.yayCount));
						arrayList.add(String.valueOf(feedObj.wowCount));
						arrayList.add(String.valueOf(feedObj.sadCount));
						intent.putStringArrayListExtra("reactionCount",arrayList);
						// from is 0 for ordinary likes. For upvotes it is the str_upvote id that
						// was stored as the layout's tag.
						int from = 0;
						if(v.getTag() != null) {
							from = ((Integer)v.getTag()).intValue();
						}
						intent.putExtra("from", from);

						if(activityRef.get() instanceof BaseActivity) {
							((BaseActivity) activityRef.get()).isActivityPerformed = true;
						}
						((Activity) activityRef.get()).startActivity(intent);
					}
				});
			} else {
				viewHolder.likeCountLayout.setVisibility(View.GONE);
			}

			// Downvote counts and the more-options icon exist only for commentType 1. Other types
			// hide both.
			if(feedObj.commentType == 1) {
				final TextView dislikeCountText = (TextView) viewHolder.dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
				int disLikeCount = feedObj.disLikeCount;

				if(disLikeCount > 0) {
					viewHolder.dislikeCountLayout.setVisibility(View.VISIBLE);
					dislikeCountText.setText(String.valueOf(disLikeCount));

					PressEffectHelper.attach(viewHolder.dislikeCountLayout);
					viewHolder.dislikeCountLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Cache.likeList.clear();
							Intent intent = new Intent((Context) activityRef.get(), ListMemberReactionListView.class);
							intent.putExtra("commentId", ((MModel) feedObj).id);
							intent.putExtra("feedId", feedId);
							ArrayList<String> arrayList = new ArrayList();
							arrayList.add(String.valueOf(feedObj.likeCount));
							arrayList.add(String.valueOf(feedObj.superlikeCount));
							arrayList.add(String.valueOf(feedObj.hahaCount));
							arrayList.add(String.valueOf(feedObj.yayCount));
							arrayList.add(String.valueOf(feedObj.wowCount));
							// The sad count is passed to FeedUtils.addReactionExtra together with
							// the list and key, instead of being appended here as in the like
							// handler.
							FeedUtils.addReactionExtra(feedObj.sadCount, arrayList, intent, "reactionCount", arrayList);
							// from carries the str_downvote id, so the reaction screen opens on
							// downvotes.
							intent.putExtra("from", R.string.str_downvote);

							if(activityRef.get() instanceof BaseActivity) {
								((BaseActivity) activityRef.get()).isActivityPerformed = true;
							}
							((Activity) activityRef.get()).startActivity(intent);
						}
					});
				} else {
					viewHolder.dislikeCountLayout.setVisibility(View.GONE);
				}

				ImageView moreOptionsImageView = (ImageView)viewHolder.countLayout.findViewById(R.id.comment_more_options);
				// More options is hidden only when the user has voted and neither the comment nor
				// the feed belongs to them. In every other case it stays visible and tagged with
				// the comment.
				if((feedObj.iLiked || feedObj.iDisLiked) && !feedObj.fromUserId.equalsIgnoreCase(Engage.felixId) && FeedsCache.getInstance().getFeed(feedId)!=null && !FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId)) {
					moreOptionsImageView.setVisibility(View.GONE);
				} else {
					moreOptionsImageView.setVisibility(View.VISIBLE);
					moreOptionsImageView.setTag(feedObj);
					moreOptionsImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							itemClickListener.onItemClick(null, v, position, getGroupId(position));
						}
					});
				}
			} else {
				viewHolder.dislikeCountLayout.setVisibility(View.GONE);
				viewHolder.countLayout.findViewById(R.id.comment_more_options).setVisibility(View.GONE);
			}
		}
	}
}
