/*
 * Shows a list of conversations as rows. Each row has the conversation name, a preview of the last
 * message, a delivery or importance icon, the time of last activity, a profile picture with a
 * presence bullet, and an optional action button. The adapter keeps its own copy of the items,
 * which setData replaces. Rows are built in onCreateViewHolder and filled in onBindViewHolder,
 * which hands the picture and presence work to processView. Tapping a row starts MAComposeScreen
 * through openConversation, which first closes the host popup. The action button either opens the
 * conversation when the network is up or passes the click to a listener from the caller, with the
 * conversation id stored as the view's tag.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

import org.jetbrains.annotations.NotNull;

/**
 * Extends the raw RecyclerView.Adapter, so the generic onBindViewHolder has to cast its holder to
 * ChatNotificationViewHolder.
 */
public class ChatNotificationsRecyclerAdapter extends RecyclerView.Adapter
{
	/**
	 * The context is held only through a SoftReference and is fetched with get() and cast at each
	 * use, so all of those calls assume the referent still exists.
	 */
	private SoftReference contextRef;
	/**
	 * The adapter's own list of rows. onBindViewHolder casts each element to MConversation.
	 */
	private Vector items;
	/**
	 * Computed once in the constructor. It decides whether the mark-as-read/view action button
	 * appears on rows.
	 */
	boolean serverVersion13_1Supported;
	private Activity activity;
	private PopupWindow popupWindow;

	/**
	 * Receives clicks on the action button for rows without an important message, with that row's
	 * conversation id set as the button's tag.
	 */
	View.OnClickListener markAsReadClickListener;
	/**
	 * Number of leading rows that hold important messages. getView shows the divider under the
	 * last of them: a count of 3 puts it on position 2, and 0 hides it on every row.
	 */
	int importantMessageCount;
	public ChatNotificationsRecyclerAdapter(Activity activity,Context context, Vector itemList,PopupWindow popupWindow, View.OnClickListener markAsReadClickListener) {
		super();
		// Items are copied into a new Vector, so adding to or removing from the caller's vector
		// later does not change the rows.
		contextRef = new SoftReference(context);
		items = new Vector();
		items.addAll(itemList);
		this.activity = activity;
		this.popupWindow=popupWindow;
		String versionStr = PulsePreferencesUtility.INSTANCE.get(activity).getString("mangoapps_current_version", "0.0");
		int compareTo = versionStr.compareTo("12.93");
		// Reads the context from the soft reference assigned two lines above, so it is still
		// reachable at this point.
		serverVersion13_1Supported = Utility.isServerVersion13_1( (Context) contextRef.get());
		this.markAsReadClickListener = markAsReadClickListener;
	}


	/**
	 * Returns null for any position at or past the end. Negative positions are not checked, and
	 * Vector.get would throw for them.
	 */
	public Object getItem(int pos) {
		if(items != null && pos < items.size())
		return items.get(pos);
		else
			return null;
	}

	@Override
	public int getItemCount() {
		if(items != null)
		return items.size();
		else
			return 0;
	}

	@Override
	public long getItemId(int pos) {
		if(items != null && pos < items.size())
		return pos;
		else
			return 0;
	}

	/**
	 * Inflates the same row layout as onCreateViewHolder when no view is passed in. Its only other
	 * work is showing or hiding the important divider.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.swipe_chat_notification_list_item, parent, false);
		}
		ImageView importantDivider = v.findViewById(R.id.important_divider);
		// With importantMessageCount 2, only position 1 shows the divider.
		if(importantMessageCount != 0 && position == (importantMessageCount - 1)){
			importantDivider.setVisibility(View.VISIBLE);
		}else {
			importantDivider.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Forwards to the typed overload below. The cast holds because onCreateViewHolder only returns
	 * ChatNotificationViewHolder.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		onBindViewHolder((ChatNotificationViewHolder) holder,position);
	}

	/**
	 * Does nothing when the network is unavailable, with no message to the user. The View argument
	 * is not read.
	 */
	public static void openConversationIfOnline(ChatNotificationsRecyclerAdapter adapter,MConversation conversation, View v) {
		if(Utility.isNetworkAvailable(adapter.activity))
			adapter.openConversation(conversation);
	}

	/**
	 * Returns the first member whose user id differs from Engage.felixId, the signed-in user's id.
	 * That user is then swapped for the colleague cache entry, so the result is null if the cache
	 * lacks that id. A null or empty member list also gives null.
	 */
	private EngageUser getOtherMemberUser(MConversation conversation) {
		
		EngageUser otherMemberUser=null;
		int otherMemberFound=0;
		
		if(conversation.members!=null && !conversation.members.isEmpty()){
			for(int ii=0;ii<conversation.members.size();ii++){
				MMember member = (MMember) conversation.members.get(ii);
				if(member!=null && member.user!=null && !member.user.id.equals(Engage.felixId)){
					otherMemberUser = (EngageUser) member.user;
					otherMemberFound=1;
					break;
				}
			}
			
			if(otherMemberUser != null){
				// The cached colleague record is used so that fields such as conversationId and
				// presence come from the shared cache rather than from the member list.
				otherMemberUser = MAColleaguesCache.getInstance().getColleague(otherMemberUser.id);
			}
			if(otherMemberUser==null && otherMemberFound==2){
				otherMemberUser = Engage.myUser;
			}
			
		}
		return otherMemberUser;
	}
	
	private void openConversation(MConversation conversation) {
		
		// Both boolean extras are always set. The conv_id and notification extras below are added
		// only when a target can be resolved.
		Intent intent = new Intent(activity,MAComposeScreen.class);
		
		intent.putExtra("isNewConversation", false);
		intent.putExtra("fromInfo", false);

		// The flag is raised before the launch whether or not the conversation is null.
		if(activity instanceof BaseActivity)
			((BaseActivity)activity).isActivityPerformed = true;


		if(conversation != null){
			if(!conversation.isGroup){
				// For a one-to-one chat, conv_id comes from the other user's record, not from
				// conversation.id. If no other member is resolved, the intent carries only the two
				// boolean extras.
				if(conversation.members!=null && !conversation.members.isEmpty()){
	
					EngageUser otherMemberUser=getOtherMemberUser(conversation);
					
					if(otherMemberUser != null && !otherMemberUser.id.equals(Engage.felixId)){
						intent.putExtra("colleague_felix_id", otherMemberUser.id);
						intent.putExtra("conv_id", otherMemberUser.conversationId);
						MConversation conv11 = MAConversationCache.getInstance().getConversationFromMaster(otherMemberUser.conversationId);
						// FROM_NOTIFICATION is added only when the master cache holds this
						// conversation and it is not marked stale.
						if(conv11 != null && conv11.isDataStale == false){
							intent.putExtra("FROM_NOTIFICATION", true);
						}
					}
				}
				
			}else{
				// For a group, its own id is used, and staleness is checked on the row's object
				// itself.
				intent.putExtra("conv_id", conversation.id);
				if(conversation.isDataStale == false){
					intent.putExtra("FROM_NOTIFICATION", true);
				}
			}
		}

		// The popup is dismissed before the new screen starts, and only if it is currently shown.
		if(popupWindow !=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		activity.startActivity(intent);
	}
	
	/**
	 * When the user's own saved presence is Offline, every contact gets the offline bullet
	 * whatever their status. Otherwise the icon comes from UiUtility, replaced by the mobile
	 * bullet when the status text equals either mobile phrase, ignoring case.
	 */
	private void updatePresenceIcon(final EngageUser user, ImageView imageView){

		String status = PulsePreferencesUtility.INSTANCE.get((Context) contextRef.get()).getString("self_presence","Offline");
		String presenceStr=user.presenceStr;
		
		imageView.setVisibility(View.VISIBLE);
		
		if(!status.equalsIgnoreCase("Offline")){
			imageView.setImageResource(UiUtility.getPresenceStatusIcon(user));
			if(presenceStr.length() != 0 && (presenceStr.equalsIgnoreCase("On mobile") || presenceStr.equalsIgnoreCase("Online on mobile"))){
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.onmobile_bullet);
				// Writes presence 3 onto the shared EngageUser object, not just onto this row's
				// view.
				user.presence = 3;
			}
		}
		else{
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.offline_bullet);
		}
		
	}

	/**
	 * Picks a placeholder and an image URI for the row's picture. Groups use a placeholder built
	 * from the conversation name. One-to-one chats prefer a placeholder from the other user and
	 * fall back to one from the conversation name. An exception anywhere falls back to a blank
	 * image over the matching placeholder.
	 */
	public void processView(SimpleDraweeView pictureImgView, int position, MConversation targetUser, ImageView imageView){
		
		pictureImgView.setVisibility(View.VISIBLE);
		
		int photo_shape = Utility.getPhotoShape((Context)contextRef.get());
		
		// 2: round profile photos
		if(photo_shape == 2){
			// Rounding is changed only when the hierarchy already has RoundingParams. Otherwise
			// the picture keeps the shape from the layout.
			RoundingParams roundingParameters1 = pictureImgView.getHierarchy().getRoundingParams();
			if(roundingParameters1!=null)
			{
				roundingParameters1.setRoundAsCircle(true);
				pictureImgView.getHierarchy().setRoundingParams(roundingParameters1);
			}
		}
		
		EngageUser user=null;
		Project group =null;
		
		try {
			
			if(targetUser instanceof Project){
				
				group=(Project) targetUser;
				
				// Groups never show a presence bullet.
				imageView.setVisibility(View.GONE);
				
				pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context)contextRef.get(), targetUser, UiUtility.dpToPx((Context)contextRef.get(), 50)));
				if(targetUser.hasDefaultPhoto == false){
					String imgUrl = targetUser.profileImageUrl;
					if(imgUrl != null){
						// Only spaces are escaped before parsing, so "a b.png" becomes
						// "a%20b.png"; other characters pass through unchanged.
						pictureImgView.setImageURI(Uri.parse(imgUrl.replaceAll(" ", "%20")));
					}
					else pictureImgView.setImageURI(Uri.EMPTY);
				}else{
					pictureImgView.setImageURI(Uri.EMPTY);
				}
				
			}else{
				// Any item that is not a Project is cast to SingleUserConversation. A failed cast
				// lands in the catch with user and group both null, so no fallback image is set.
				SingleUserConversation con=(SingleUserConversation) targetUser;
				String profileUrl = null;
				
				user = getOtherMemberUser(targetUser);
				
				// When the conversation has its own photo URL, the other user's placeholder is
				// used if that user is resolved and is not the signed-in user. Otherwise the
				// conversation-name placeholder is used.
				if(con.hasDefaultPhoto == false){
					profileUrl = con.profileImageUrl;
					if(profileUrl != null){
						if(user != null && !user.id.equals(Engage.felixId)){
							pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context)contextRef.get(), user, UiUtility.dpToPx((Context)contextRef.get(), 50)));
							if(user.hasDefaultPhoto == false){
								if(profileUrl != null){
									pictureImgView.setImageURI(Uri.parse(profileUrl.replaceAll(" ", "%20")));
								}else pictureImgView.setImageURI(Uri.EMPTY);
							}else{
								pictureImgView.setImageURI(Uri.EMPTY);
							}
							
						}else{// user is null or is me
							// If the user is null, the conversation's name and URL are used. If
							// the user is the signed-in one, the image is cleared and the existing
							// placeholder is kept.
							if(user == null){
								profileUrl = con.profileImageUrl;
								pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context)contextRef.get(), con, UiUtility.dpToPx((Context)contextRef.get(), 50)));
								if(profileUrl != null){
									pictureImgView.setImageURI(Uri.parse(profileUrl.replaceAll(" ", "%20")));
								}
								else pictureImgView.setImageURI(Uri.EMPTY);
							}else{
								pictureImgView.setImageURI(Uri.EMPTY);
							}
						}
							
					}else{
						// With a null photo URL and a null or empty member list, this branch sets
						// neither placeholder nor image.
						if(targetUser.members!=null && !targetUser.members.isEmpty()){
							if(user != null && !user.id.equals(Engage.felixId)){
								pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context)contextRef.get(), user, UiUtility.dpToPx((Context)contextRef.get(), 50)));
								if(user.hasDefaultPhoto == false){
									String imgUrl =  con.profileImageUrl;
									if(imgUrl != null)
										pictureImgView.setImageURI(Uri.parse(imgUrl.replaceAll(" ", "%20")));
									else
										pictureImgView.setImageURI(Uri.EMPTY);
								}else{
									pictureImgView.setImageURI(Uri.EMPTY);
								}
							}else{
								profileUrl =  con.profileImageUrl;
								pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context)contextRef.get(), con, UiUtility.dpToPx((Context)contextRef.get(), 50)));
								if(profileUrl != null)
									pictureImgView.setImageURI(Uri.parse(profileUrl.replaceAll(" ", "%20")));
								else
									pictureImgView.setImageURI(Uri.EMPTY);
							}
						}
					}
				}else if(user != null){
					pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context)contextRef.get(), user, UiUtility.dpToPx((Context)contextRef.get(), 50)));
					pictureImgView.setImageURI(Uri.EMPTY);
				}else{
					pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context)contextRef.get(), con, UiUtility.dpToPx((Context)contextRef.get(), 50)));
					pictureImgView.setImageURI(Uri.EMPTY);
				}
				
				// The presence bullet is updated only when the other user resolved. Otherwise the
				// view keeps whatever state it already had.
				if(user != null){
					updatePresenceIcon(user, imageView);
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			if(user != null){
				pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context)contextRef.get(), user, UiUtility.dpToPx((Context)contextRef.get(), 50)));
				pictureImgView.setImageURI(Uri.EMPTY);
			}else if(group != null){
				pictureImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context)contextRef.get(), group, UiUtility.dpToPx((Context)contextRef.get(), 50)));
				pictureImgView.setImageURI(Uri.EMPTY);
			}
		}
		
	}

	/**
	 * Only the list is replaced. The caller must notify the adapter before the new rows are drawn.
	 */
	public void setData(@NotNull MModelVector objects) {
		items = new Vector();
		items.addAll(objects);
	}

	/**
	 * Only stored here. It takes effect the next time getView runs for a row.
	 */
	public void setImportantMessageCount(int importantMessageCount) {
		this.importantMessageCount = importantMessageCount;
	}


	@Override
	public @NonNull ChatNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflates without attaching to the parent, as RecyclerView requires; the parent supplies
		// only the layout params.
		LayoutInflater inflater = LayoutInflater.from((Context)contextRef.get());
		return new ChatNotificationViewHolder(inflater.inflate(R.layout.swipe_chat_notification_list_item, parent, false));
	}
     /**
      * Caches the row's child views once per holder. The icon and text inside markAsReadView are
      * looked up again at each bind.
      */
     class ChatNotificationViewHolder extends RecyclerView.ViewHolder {

    	ImageView ackImage=null;
    	ImageView presenceImage=null;
    	SimpleDraweeView profileImage=null;
		TextView nameText=null,messageText=null, timeText=null;
    	View markAsReadView;
    	public ChatNotificationViewHolder(View itemView) {
			 super(itemView);
			 nameText =  itemView.findViewById(R.id.name_txt);
			 messageText =  itemView.findViewById(R.id.msg_txt);
			 profileImage = itemView.findViewById(R.id.profile_img);
			 timeText = itemView.findViewById(R.id.msg_time_txt);
			 ackImage = itemView.findViewById(R.id.ack_img);
		     presenceImage =  itemView.findViewById(R.id.presence_bottom_imageview);

		     markAsReadView = itemView.findViewById(R.id.markAsRead);
		}
    }

	@SuppressWarnings("UnnecessaryLocalVariable")
	public void onBindViewHolder(@NonNull ChatNotificationViewHolder holder, int position) {

    	// Null when the position is out of range. Each section below checks for that before
    	// touching the conversation.
    	MConversation conversation = (MConversation) getItem(position);


		if(conversation != null) {
			holder.nameText.setText(conversation.name);
			TextView importantTxt = holder.itemView.findViewById(R.id.important_txt);
			// Only the value 1 shows the important label.
			if(conversation.hasImportantMessage == 1){
				importantTxt.setVisibility(View.VISIBLE);
			}else{
				importantTxt.setVisibility(View.GONE);
			}
		}
    	if(conversation != null && conversation.lastMessage != null) {
			holder.messageText.setVisibility(View.VISIBLE);

			// The message bytes are decoded with the platform default charset and then passed
			// through decodeTags. If the text is blank and an attachment exists, the file name is
			// shown instead.
			String lastMessageTxt = Utility.decodeTags(new String((conversation.lastMessage.data)));

			if(lastMessageTxt == null || lastMessageTxt.trim().length() == 0){
				if(((EngageMMessage)conversation.lastMessage).mfile != null){
					lastMessageTxt = ((EngageMMessage)conversation.lastMessage).mfile.name;
				}
			}
			if(conversation.isGroup){
				String imgMembers = Utility.decodeTags(conversation.lastMessage.fromUserName);
				// A literal "null" string is treated the same as a missing sender name.
				if(imgMembers == null || imgMembers.equals("null")) imgMembers = "";
				if(imgMembers.length()!=0){

					// Only the first word of the sender name is kept, so "A B" becomes "A".
					if(imgMembers.indexOf(" ") != -1){
						imgMembers = imgMembers.substring(0, imgMembers.indexOf(" "));
					}
					// The black colour resource is written into the font tag as its int value.
					holder.messageText.setText(KUtility.INSTANCE.fromHtml("<b>"+imgMembers+"</b>"+":"+" "+"<font color='"+((Context)contextRef.get()).getResources().getColor(R.color.black)+"'>"+lastMessageTxt+"</font>"));
				}else{
					holder.messageText.setText(KUtility.INSTANCE.fromHtml("<font color='"+((Context)contextRef.get()).getResources().getColor(R.color.black)+"'>"+lastMessageTxt+"</font>"));
				}

			}else{
				holder.messageText.setText(KUtility.INSTANCE.fromHtml("<font color='"+((Context)contextRef.get()).getResources().getColor(R.color.black)+"'>"+lastMessageTxt+"</font>"));
			}

			// ack status: 3 delivered, 2 sent, 1 send failed, otherwise sending
			if(conversation.lastMessage.sender != null && conversation.lastMessage.sender.equals(Engage.felixId) && conversation.lastMessage.type != 1){
				holder.ackImage.setVisibility(View.VISIBLE);
				int ackStatus = ((EngageMMessage)conversation.lastMessage).ackStatus;
				if(ackStatus == 3){
					if(conversation.lastMessage != null
							&& conversation.lastMessage.messageAckType == 1
							&& conversation.lastMessage.sender.equals(Engage.felixId)){
						// Padding is set only on the important-icon path.
						holder.ackImage.setPadding(2, 5, 2, 0);
						holder.ackImage.setImageDrawable(ContextCompat.getDrawable((Context)contextRef.get(), R.drawable.important_white));
						holder.ackImage.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.red));
					}else{
						holder.ackImage.setImageDrawable(ContextCompat.getDrawable((Context)contextRef.get(), R.drawable.delivered));
						holder.ackImage.setColorFilter(null);
					}
				}else if(ackStatus == 2){
					if(conversation.lastMessage != null
							&& conversation.lastMessage.messageAckType == 1
							&& conversation.lastMessage.sender.equals(Engage.felixId)){
						holder.ackImage.setPadding(2, 5, 2, 0);
						holder.ackImage.setImageDrawable(ContextCompat.getDrawable((Context)contextRef.get(), R.drawable.important_white));
						holder.ackImage.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.red));
					}else{
						holder.ackImage.setImageDrawable(ContextCompat.getDrawable((Context)contextRef.get(), R.drawable.sent));
						holder.ackImage.setColorFilter(null);
					}
				}else if(ackStatus == 1){
					holder.ackImage.setImageDrawable(ContextCompat.getDrawable((Context)contextRef.get(), R.drawable.small_retry_icon));
					holder.ackImage.setColorFilter(null);
				}else{
					holder.ackImage.setImageDrawable(ContextCompat.getDrawable((Context)contextRef.get(), R.drawable.sending));
					holder.ackImage.setColorFilter(null);
				}

			}else{
				// This branch covers other people's messages and own messages of type 1. Since
				// sender must equal felixId for the icon, it appears only for the user's own
				// type-1 important messages at status 2 or 3.
				int ackStatus = ((EngageMMessage)conversation.lastMessage).ackStatus;
				if(ackStatus == 3){
					if(conversation.lastMessage != null
							&& conversation.lastMessage.messageAckType == 1
							&& conversation.lastMessage.sender.equals(Engage.felixId)){
						holder.ackImage.setVisibility(View.VISIBLE);
						holder.ackImage.setPadding(2, 5, 2, 0);
						holder.ackImage.setImageDrawable(ContextCompat.getDrawable((Context)contextRef.get(), R.drawable.important_white));
						holder.ackImage.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.red));
					}else{
						holder.ackImage.setVisibility(View.GONE);
						holder.ackImage.setColorFilter(null);
					}
				}else if(ackStatus == 2){
					if(conversation.lastMessage != null
							&& conversation.lastMessage.messageAckType == 1
							&& conversation.lastMessage.sender.equals(Engage.felixId)){
						holder.ackImage.setVisibility(View.VISIBLE);
						holder.ackImage.setPadding(2, 5, 2, 0);
						holder.ackImage.setImageDrawable(ContextCompat.getDrawable((Context)contextRef.get(), R.drawable.important_white));
						holder.ackImage.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.red));
					}else{
						holder.ackImage.setVisibility(View.GONE);
						holder.ackImage.setColorFilter(null);
					}
				}else{
					holder.ackImage.setVisibility(View.GONE);
					holder.ackImage.setColorFilter(null);
				}
			}


		}else{
			// With no conversation or no last message, both the preview and the ack icon are
			// hidden.
			holder.messageText.setVisibility(View.GONE);
			holder.ackImage.setVisibility(View.GONE);
		}


		if(conversation != null) {
			// A time of 0 is treated as unknown, and the time field is hidden.
			if(conversation.getTimeOfLastActivity() != 0){
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeText.setText(TimeUtility.formatMessegeTime(conversation.getTimeOfLastActivity()));
			}else{
				holder.timeText.setVisibility(View.GONE);
			}
		}else{
			holder.timeText.setVisibility(View.GONE);
		}

		// Called even when conversation is null. Any failure inside is caught by processView.
		processView(holder.profileImage, position, conversation, holder.presenceImage);
		// The position is captured at bind time, and the item is read again from the list only
		// when the row is clicked.
		holder.itemView.setOnClickListener(v -> {
			openConversation((MConversation) getItem(position));
		});

		// The action button needs server version support and a conversation. With an important
		// message it acts as View and opens the chat when online. Otherwise it marks the chat as
		// read through the caller's listener.
		if(serverVersion13_1Supported && conversation != null){
			holder.markAsReadView.setVisibility(View.VISIBLE);
			if(conversation.hasImportantMessage == 1){
				((ImageView)holder.markAsReadView.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.view_chat);
				((TextView)holder.markAsReadView.findViewById(R.id.mark_as_read_txt)).setText(R.string.str_view);
				holder.markAsReadView.setOnClickListener(v -> openConversationIfOnline(this, conversation, v));
			}else{
				((ImageView)holder.markAsReadView.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
				((TextView)holder.markAsReadView.findViewById(R.id.mark_as_read_txt)).setText(R.string.str_mark_as_read);
				// The tag is how the shared listener learns which conversation to mark as read.
				holder.markAsReadView.setTag(conversation.id);
				holder.markAsReadView.setOnClickListener(markAsReadClickListener);
			}
		}else{
			holder.markAsReadView.setVisibility(View.GONE);
		}

	}



}
