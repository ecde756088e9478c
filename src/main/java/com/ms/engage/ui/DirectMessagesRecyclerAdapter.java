/*
 * Shows direct-message conversations as swipeable rows, with an optional footer row at the end
 * that asks for more data when it scrolls into view. The adapter keeps its own copy of the list:
 * the constructor fills it, setFeedList replaces it and setFooter switches the footer on or off.
 * Neither setter refreshes the RecyclerView, so callers must do that. For each row,
 * onBindViewHolder builds the preview text and time from the subject, the replies or the item
 * itself, then sets up the swipe actions. Each action is tagged with its position, or with a map
 * of options, and all of them route taps to one shared click listener.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Raw adapter whose only row types are a conversation row and a load-more footer, chosen by
 * position against the size of feedList.
 */
public class DirectMessagesRecyclerAdapter extends RecyclerView.Adapter {

	/**
	 * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder.
	 */
	private static final int OTHER_VIEW = 1;
	private static final int FOOTER_VIEW = 2;

	/**
	 * Adapter-owned list of conversations. Binding casts each element to both Feed and
	 * DirectMessage, so every element must be a DirectMessage.
	 */
	private ArrayList feedList;
	/**
	 * Every use calls get() without a null check, so the context must still be reachable whenever
	 * the adapter binds or creates views.
	 */
	private SoftReference<Context> contextRef;
	/**
	 * When true, getItemCount reports one extra row and that last position is the footer.
	 */
	private boolean hasFooter = false;
	private View.OnClickListener clickListener;
	private OnLoadMoreListener loadMoreListener;
    private View.OnCreateContextMenuListener contextMenuListener;
	/**
	 * Supplies strings and resources during binding and is passed to the link helper for subject
	 * text.
	 */
	private DirectMessagesListView listView;
	/**
	 * Rebuilt on every bind from the row's toUserIDList; its size decides between a single-user
	 * avatar and the group icon.
	 */
	private ArrayList recipientIds;
	/**
	 * Built once in the constructor and reused as the discard icon on every draft row.
	 */
	Drawable discardDrawable;
	
	/**
	 * Copies the incoming list and stores the listeners; the footer is enabled only when that
	 * initial list has items.
	 */
	public DirectMessagesRecyclerAdapter(Context ctx, ArrayList feedList, OnLoadMoreListener onLoadMoreListener,SwipeMenuRecyclerView recyclerView,
										 View.OnCreateContextMenuListener contextMenuListener, DirectMessagesListView dmFragmentView, View.OnClickListener onClickListener)
	{
		this.contextRef = new SoftReference<Context>(ctx);
		// This shallow copy shares its elements with the original ArrayList, but allows modification without affecting the original.
		this.feedList = new ArrayList();
		this.feedList.addAll(feedList);

		this.hasFooter = true;
		this.loadMoreListener = onLoadMoreListener;
		
		this.contextMenuListener = contextMenuListener;
		this.listView = dmFragmentView;
		
		// An empty starting list gets no footer, so the count is zero and the load-more trigger in
		// onViewAttachedToWindow can never fire until setFooter(true) is called.
		if (feedList.size() == 0) {
			hasFooter = false;
		}
		else {
			hasFooter = true;
		}
		this.clickListener = onClickListener;

    // Builds the discard glyph from the regular icon font, white and 22dp. This needs a live
    // context at construction time.
    discardDrawable = new FontDrawable.Builder(contextRef.get(), '\uf2ed',
        ResourcesCompat.getFont(contextRef.get(), R.font.fa_regular_400))
        .setColor(contextRef.get().getResources().getColor(R.color.white))
        .setSizeDp(22)
        .build();
	}
	
	/**
	 * With 5 items and a footer, positions 0–4 are OTHER_VIEW and position 5 is FOOTER_VIEW.
	 * Without a footer, no position equals the size. The result of the super call is discarded.
	 */
	@Override
    public int getItemViewType(int position) {
	    super.getItemViewType(position);
		if(hasFooter && feedList.size() == position) {
			return FOOTER_VIEW;
		}
		else {
			return OTHER_VIEW;
		}
    }
	
	/**
	 * Counts one extra row for the footer, which matches the position test in getItemViewType.
	 */
	@Override
	public int getItemCount() {
	    if (hasFooter)
	        return feedList.size()+1;
	    else
	        return feedList.size();
	}
	
	/**
	 * Makes the action visible and tags it so the shared clickListener can tell which row was hit.
	 * The tag is a plain Integer position, or a HashMap with pos, optionList and feedLink when
	 * more-actions are passed, so the listener must handle both tag types.
	 */
	private void setItemTagAndClick(View view, int pos, ArrayList arrActions, List optionsLink) {
        view.setVisibility(View.VISIBLE);
        if(arrActions == null) 
            view.setTag(Integer.valueOf(pos));
        else
        {
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("pos", Integer.valueOf(pos));
            info.put("optionList", arrActions);
            info.put("feedLink", optionsLink);
            view.setTag(info);
        }
        view.setOnClickListener(clickListener);
    }
	/**
	 * Footer rows fall through untouched; only conversation rows are bound here.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = holder.getItemViewType();
		if (type == OTHER_VIEW){	
			DirectMessageHolder rowHolder = (DirectMessageHolder) holder;
			Feed item = null;
			
			// A position past the end leaves item null, so the block below is skipped and only the
			// listeners and position tags at the end are set.
			if((feedList != null) && (position < feedList.size()))  {
			    	item = (Feed) feedList.get(position);
					// The copy is taken on every bind, so recipientIds always reflects the row
					// being bound.
					recipientIds = new ArrayList(((DirectMessage) feedList.get(position)).toUserIDList);
			}
			
			if(item != null) {
			    
			    DirectMessage dmItem = (DirectMessage) item;
			
    			// A row with a subject shows "Subject: <subject>" as its preview. Its time comes
    			// from the newest reply when replies exist, otherwise from the item's updatedAt.
    			if(!dmItem.dmSubject.isEmpty())
    			{
    				rowHolder.messageTextView.setText(new StringBuilder(listView.getString(R.string.str_subject)).append(": ").toString() +dmItem.dmSubject);
    				rowHolder.messageTextView.setLinksClickable(false);
    				Utility.linkifyTextView(rowHolder.messageTextView, listView, false, false);
    				if(item.comments != null && item.comments.size() != 0) {
                        // When the configured reply order is NTO, the first comment is taken as
                        // the latest. Otherwise the comment is read with getFromEnd(comments, 1).
                        if(ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO")){
                            Comment lastCommentDate = (Comment) item.comments.get(0);
                            if(lastCommentDate != null)
                            {
                            // createdAt is a string holding a number for Long.parseLong. Both null
                            // and the literal text "null" count as missing and blank the time,
                            // while any other non-numeric text would throw NumberFormatException.
                            if(lastCommentDate.createdAt != null && !lastCommentDate.createdAt.equals("null") && lastCommentDate.senderName != null) {
                                rowHolder.messageTimeView.setText(TimeUtility.formatMessegeTime(Long.parseLong(lastCommentDate.createdAt)));                                    }
                            else
                                rowHolder.messageTimeView.setText("");
                            }
                        } else {
                            if(item.comments.isEmpty() == false)
                            {
                                Comment lastCommentDate = (Comment) PreferenceHtmlUtils.getFromEnd(item.comments, 1);
                                if(lastCommentDate != null && lastCommentDate.senderName != null) {
                                    if(lastCommentDate.createdAt != null && !lastCommentDate.createdAt.equals("null"))
                                        rowHolder.messageTimeView.setText(TimeUtility.formatMessegeTime(Long.parseLong(lastCommentDate.createdAt)));
                                    else
                                        rowHolder.messageTimeView.setText("");
                                }
                                else
                                    rowHolder.messageTimeView.setText("");
                            }
                            else
                                rowHolder.messageTimeView.setText("");
                        }
                    }
    				else {
    				    // With no replies, the conversation's own updatedAt supplies the time,
    				    // under the same "null" string rule.
    				    if(item.updatedAt != null && !item.updatedAt.equals("null"))
                            rowHolder.messageTimeView.setText(TimeUtility.formatMessegeTime(Long.parseLong(item.updatedAt)));
    				    else
                            rowHolder.messageTimeView.setText("");
                    }
    			} else if(item.comments != null && item.comments.size() != 0) {
                    if(ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO")) {
                        Comment lastCommentDate = (Comment) item.comments.get(0);
                        if(lastCommentDate != null)
                        {
                            if(lastCommentDate.createdAt != null && !lastCommentDate.createdAt.equals("null") && lastCommentDate.senderName != null) {
                                rowHolder.messageTimeView.setText(TimeUtility.formatMessegeTime(Long.parseLong(lastCommentDate.createdAt)));                                    }
                            else
                                rowHolder.messageTimeView.setText("");
                            // The decoded name is blanked when it is null or the text "null". A
                            // blank name clears the preview instead of showing ": text".
                            String senderName = Utility.decodeTags(lastCommentDate.senderName);
                            if(senderName == null || senderName.equals("null")) senderName ="";

                            if(senderName.length() != 0) {
                                // Only the part before the first space is kept, so a sender "First
                                // Last" shows as "First: …".
                                int indx = senderName.indexOf(" ");
                                if(senderName.contains(" "))
                                    senderName = senderName.substring(0, indx);

                                String richType = lastCommentDate.msgContentType;
                                // For RICH replies the preview renders the conversation's
                                // feedMessage from HTML rather than the reply's own message text.
                                if(richType != null && richType.equalsIgnoreCase("RICH"))
                                    rowHolder.messageTextView.setText(senderName+": " + KUtility.INSTANCE.fromHtml(Utility.decodeTags(item.feedMessage)));
                                else
                                    rowHolder.messageTextView.setText((senderName+": "+lastCommentDate.message));
                                rowHolder.messageTextView.setLinksClickable(false);
                            }
                            else
                                rowHolder.messageTextView.setText("");
                        }
                        else
                        {
                            // A null latest reply clears both the preview and the time.
                            rowHolder.messageTextView.setText("");
                            rowHolder.messageTimeView.setText("");
                        }
                    } else {
                        // Same as the NTO branch, except the comment comes from getFromEnd and a
                        // missing sender name clears both fields.
                        if(item.comments.size() != 0) {
                            Comment lastCommentDate = (Comment) PreferenceHtmlUtils.getFromEnd(item.comments, 1);
                            if(lastCommentDate != null && lastCommentDate.senderName != null) {
                                if(lastCommentDate.createdAt != null && !lastCommentDate.createdAt.equals("null"))
                                    rowHolder.messageTimeView.setText(TimeUtility.formatMessegeTime(Long.parseLong(lastCommentDate.createdAt)));
                                else
                                    rowHolder.messageTimeView.setText("");
                                String senderName = Utility.decodeTags(lastCommentDate.senderName);
                                if(senderName == null || senderName.equals("null")) senderName ="";

                                if(senderName.length() != 0){
                                    int indx = senderName.indexOf(" ");
                                    if(senderName.contains(" "))
                                        senderName = senderName.substring(0, indx);

                                    String richType = lastCommentDate.msgContentType;
                                    if(richType != null && richType.equalsIgnoreCase("RICH"))
                                        rowHolder.messageTextView.setText(senderName+": " + KUtility.INSTANCE.fromHtml(Utility.decodeTags(item.feedMessage)));
                                    else
                                        rowHolder.messageTextView.setText((senderName+": "+lastCommentDate.message));
                                    rowHolder.messageTextView.setLinksClickable(false);
                                }
                            }
                            else
                            {
                                rowHolder.messageTextView.setText("");
                                rowHolder.messageTimeView.setText("");
                            }
                        }
                    }

                }
    			else {
    			    // With no subject and no replies, the preview uses the conversation's own
    			    // sender name and message, shortened the same way.
    			    String senderName = Utility.decodeTags(item.name);
                    if(senderName == null || senderName.equals("null")) senderName ="";
                    if(senderName.length() != 0){
                        int indx = senderName.indexOf(" ");
                        if(senderName.contains(" "))
                            senderName = senderName.substring(0, indx);

                        String richType = item.msgContentType;
                        if(richType != null && richType.equalsIgnoreCase("RICH"))
                            rowHolder.messageTextView.setText(senderName+": " + KUtility.INSTANCE.fromHtml(Utility.decodeTags(item.feedMessage)));
                        else
                            rowHolder.messageTextView.setText((senderName+": "+item.feedMessage));
                        rowHolder.messageTextView.setLinksClickable(false);
                    }

                    if(item.updatedAt != null && !item.updatedAt.equals("null"))
                        rowHolder.messageTimeView.setText(TimeUtility.formatMessegeTime(Long.parseLong(item.updatedAt)));
                    else
                        rowHolder.messageTimeView.setText("");
    			}

                // Drafts hide every swipe action except the pin slot, which is turned into a
                // discard-draft button showing discardDrawable.
                if(dmItem.isDraft)
                {
                    rowHolder.copyLinkView.setVisibility(View.GONE);
                    rowHolder.moreActionView.setVisibility(View.GONE);

                    rowHolder.markAsReadView.setVisibility(View.GONE);
                    rowHolder.pushImageView.setVisibility(View.INVISIBLE);

                    rowHolder.bookmarkCategoryView.setVisibility(View.INVISIBLE);

                    // A boolean resource switches the pin slot background for one app build
                    // flavor.
                    if(listView.getResources().getBoolean(R.bool.isYMCAApp)) rowHolder.pinItView.setBackgroundResource(R.color.pie_c5);
                    rowHolder.pinItView.findViewById(R.id.pin_it_img).setVisibility(View.VISIBLE);
                    rowHolder.pinItView.findViewById(R.id.pin_icon_view).setVisibility(View.GONE);
                    ((ImageView)rowHolder.pinItView.findViewById(R.id.pin_it_img)).setImageDrawable(discardDrawable);
                    ((TextView)rowHolder.pinItView.findViewById(R.id.pin_it_label)).setText(contextRef.get().getResources().getString(R.string.str_discard_draft));
                    setItemTagAndClick(rowHolder.pinItView,position, null, null);
                }
                else {
                    // Unread rows show the push indicator and offer "mark as read"; read rows hide
                    // it and offer "mark as unread", with matching colour and icon.
                    if(item.isUnseen)
                    {
                        rowHolder.pushImageView.setVisibility(View.VISIBLE);
                        ((TextView)rowHolder.markAsReadView.findViewById(R.id.mark_as_read_text)).setText(contextRef.get().getString(R.string.str_mark_as_read));
                        rowHolder.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                        ((ImageView)rowHolder.markAsReadView.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                    }else {
                        rowHolder.pushImageView.setVisibility(View.GONE);
                        ((TextView)rowHolder.markAsReadView.findViewById(R.id.mark_as_read_text)).setText(contextRef.get().getString(R.string.str_mark_as_unread));
                        rowHolder.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                        ((ImageView)rowHolder.markAsReadView.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                    }
                    setItemTagAndClick(rowHolder.markAsReadView,position, null, null);

                    // Copy-link is offered only when the item has a non-empty link.
                    if (item.mLink != null && item.mLink.length() != 0) { // copy link option
                        setItemTagAndClick(rowHolder.copyLinkView,position, null, null);
                    } else {
                        rowHolder.copyLinkView.setVisibility(View.GONE);
                    }

                    // The pin slot holds both an image and an icon view. Drafts show the image,
                    // while normal rows show the font icon, so both must be reset on each bind.
                    rowHolder.pinItView.findViewById(R.id.pin_it_img).setVisibility(View.GONE);
                    rowHolder.pinItView.findViewById(R.id.pin_icon_view).setVisibility(View.VISIBLE);

                    // Watched rows get the solid icon style and an unwatch label; unwatched rows
                    // reset the icon. Both branches keep the bookmark view hidden.
                    if (item.isWatched)
                    {
                        ((TextAwesome)rowHolder.pinItView.findViewById(R.id.pin_icon_view)).setFont("fas");
                        ((TextView)rowHolder.pinItView.findViewById(R.id.pin_it_label)).setText(contextRef.get().getResources().getString(R.string.str_dm_unwatch_it));
                        rowHolder.bookmarkCategoryView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        ((TextAwesome)rowHolder.pinItView.findViewById(R.id.pin_icon_view)).init();
                        ((TextView)rowHolder.pinItView.findViewById(R.id.pin_it_label)).setText(contextRef.get().getResources().getString(R.string.str_watch));
                        rowHolder.bookmarkCategoryView.setVisibility(View.INVISIBLE);
                    }
                    rowHolder.pinItView.setBackgroundResource(R.color.file_action_remove_color);
                    setItemTagAndClick(rowHolder.pinItView,position, null, null);

                    // showMoreView returns its results by index: 0 is a Boolean that shows the
                    // more button, 1 is the action list and 2 is the link list. The context is
                    // cast to BaseActivity, so any other context type throws ClassCastException.
                    SparseArray arrData = UiUtility.showMoreView(item, rowHolder.contentView, (BaseActivity) contextRef.get());
                    boolean showMoreActions = (Boolean)arrData.get(0);
                    ArrayList  arrMoreActionRef = (ArrayList) arrData.get(1);
                    List optionsLink = (List) arrData.get(2);

                    // The more-actions button is tagged with the map form so the click handler
                    // receives the option and link lists.
                    if(showMoreActions) {
                        setItemTagAndClick(rowHolder.moreActionView,position, arrMoreActionRef, optionsLink);
                    } else {
                        rowHolder.moreActionView.setVisibility(View.GONE);
                    }
                }

                // The acknowledge icon appears for category 4 or acknowledged items. It is
                // highlighted when the item is liked, and otherwise kept INVISIBLE so the layout
                // does not shift.
                if((item.intCategory != -1 && (item.intCategory == 4)) || item.isAcked)
    			{
    				rowHolder.ackImageView.setVisibility(View.VISIBLE);
    				
    				if(item.isLiked)
    					rowHolder.ackImageView.setImageResource(R.drawable.ack_small_highlight);
    				else
    					rowHolder.ackImageView.setImageResource(R.drawable.ack_small);
    			}
    			else
				{
					rowHolder.ackImageView.setVisibility(View.INVISIBLE);
				}
				
                // Mute icon shown only for muted conversations.
                if(dmItem.isMute) { // isMute
                    rowHolder.muteIconView.setVisibility(View.VISIBLE);
                }
                else {
                    rowHolder.muteIconView.setVisibility(View.GONE);
                }
                
                // Photo shape 2 makes the avatar circular. A hierarchy without rounding params is
                // left as is.
                if(Utility.getPhotoShape(contextRef.get()) == 2) {
                    // RoundingParams
                    RoundingParams roundingParams = rowHolder.profileImageView.getHierarchy().getRoundingParams();

                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        rowHolder.profileImageView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                
                // One or zero recipients means a one-to-one conversation with a person avatar; two
                // or more show the group icon.
                if(recipientIds.size() == 1 || recipientIds.size() == 0){
                    rowHolder.senderNameView.setText(dmItem.directMsgItemName);

                    EngageUser userData = dmItem.directMsgItemUser;
                    String imageUrl = null;

                    // The remote photo is used only for users without a default photo. The
                    // placeholder is derived from the user, or from the displayed name when there
                    // is no user.
                    if(userData != null && userData.hasDefaultPhoto == false) {
                        imageUrl = userData.imageUrl;
                    }

                    if(userData != null) {
                        Drawable placeholderdrawable = Cache.getDefaultDrawableFromUserName(contextRef.get(), dmItem.directMsgItemUser);
                        rowHolder.profileImageView.getHierarchy().setPlaceholderImage(placeholderdrawable);
                    }
                    else{
                        Drawable placeholderdrawable = Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), rowHolder.senderNameView.getText().toString());
                        rowHolder.profileImageView.getHierarchy().setPlaceholderImage(placeholderdrawable);
                    }

                    // Setting Uri.EMPTY clears any image left over from a recycled row, so the
                    // placeholder shows.
                    if(imageUrl == null || imageUrl.isEmpty()) {
                        rowHolder.profileImageView.setImageURI(Uri.EMPTY);
                    }
                    else {
                        // Only spaces are encoded, so ".../a b.png" becomes ".../a%20b.png"; no
                        // other characters are escaped.
                        String url = imageUrl.replaceAll(" ", "%20");
                        rowHolder.profileImageView.setImageURI(Uri.parse(url));
                    }
                }else {
                    rowHolder.senderNameView.setText(dmItem.directMsgItemName);
                    // Clears any loaded URI first so the fixed group drawable is what displays.
                    rowHolder.profileImageView.setImageURI("");
                    rowHolder.profileImageView.setActualImageResource(R.drawable.dm_item_group_icon);
                }
            }

			// Returning false leaves the long press unconsumed, so the default context-menu
			// handling can still proceed.
			rowHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});

			// Both the content view and the whole item are tagged with the Integer position, so
			// the click and context-menu handlers can read it from either view.
			rowHolder.itemView.setOnCreateContextMenuListener(contextMenuListener);	
            rowHolder.contentView.setOnClickListener(clickListener);
            rowHolder.contentView.setTag(Integer.valueOf(position));			
            rowHolder.itemView.setTag(Integer.valueOf(position));
		}
	}

	/**
	 * Any view type other than OTHER_VIEW inflates the footer layout.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		
		if(viewType == OTHER_VIEW) {
			View v = LayoutInflater.from(contextRef.get()).inflate(R.layout.directmessage_item_basic, parent, false);
			holder = new DirectMessageHolder(v);
		} else {
			View v = LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false);
			holder = new FooterViewHolder(v);
		}
			
		return holder;
		
	}


	/**
	 * Holds the load-more footer; onViewAttachedToWindow detects it by type to trigger loading.
	 */
	static class FooterViewHolder extends RecyclerView.ViewHolder  {
		public FooterViewHolder(View itemView) {
			super(itemView);
			final View contentView = itemView.findViewById(R.id.old_feeds_list_layout_id);
			final TextView tv = (TextView)itemView.findViewById(R.id.old_feeds_id);
			final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar);
		}
	}

	/**
	 * Inner class holding a row's views, looked up once per inflated layout and reused across
	 * binds.
	 */
	public class DirectMessageHolder extends RecyclerView.ViewHolder {
	 
		private TextView senderNameView;
		private TextView messageTextView;
		private TextView messageTimeView;
		private SimpleDraweeView profileImageView;
		private ImageView ackImageView;
		private View contentView;
        private TextAwesome muteIconView;
        private View pushImageView, markAsReadView, copyLinkView, pinItView, bookmarkCategoryView, moreActionView;

		public DirectMessageHolder(View itemView) {
			super(itemView);
	
            contentView = itemView.findViewById(R.id.smContentView);
			senderNameView = (TextView) itemView.findViewById(R.id.send_name_txt);
			messageTextView = (TextView) itemView.findViewById(R.id.feed_txt);
			profileImageView = (SimpleDraweeView) itemView.findViewById(R.id.profile_img);
			messageTimeView = (TextView) itemView.findViewById(R.id.msg_time_txt);
			ackImageView = (ImageView) itemView.findViewById(R.id.ack_img);

            pushImageView = itemView.findViewById(R.id.push_img);
            markAsReadView = itemView.findViewById(R.id.mark_as_read);
            copyLinkView = itemView.findViewById(R.id.copy_link);
            pinItView = itemView.findViewById(R.id.pin_it);
            moreActionView = itemView.findViewById(R.id.more_action);
            muteIconView = (TextAwesome) itemView.findViewById(R.id.muteIcon);
            bookmarkCategoryView = itemView.findViewById(R.id.bookmark_category_img);
            // The bookmark view starts hidden, and binding only ever sets it to INVISIBLE.
            bookmarkCategoryView.setVisibility(View.INVISIBLE);
		}
	}
		
	/**
	 * Changes only the flag; the caller must notify the adapter for the count and footer row to
	 * update.
	 */
	public void setFooter(boolean visible)
	{
		hasFooter = visible;
	}
	
	/**
	 * An empty list turns the footer off, but a non-empty list does not turn it back on; that
	 * needs setFooter(true).
	 */
	public void setFeedList(ArrayList feedList) {
		if (feedList.size() == 0) {
			hasFooter = false;
		}

		// The contents are copied into the adapter's own list, so later changes to the caller's
		// list structure are not seen here.
		this.feedList.clear();
		this.feedList.addAll(feedList);
	}
	
	/**
	 * Fires onLoadMore every time the footer becomes attached, including when it scrolls out and
	 * back in, so the listener must tolerate repeated calls.
	 */
	@Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FooterViewHolder) {
            if (loadMoreListener!=null){
				loadMoreListener.onLoadMore();			
			}
		}
	}

	public void setIsLoading(boolean isLoading)
	{
	}
	
	/**
	 * Drops the item-level long-click listener before the holder is reused; the content view's
	 * listener is replaced on the next bind.
	 */
	@Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }
}
