/*
 * Fills a popup list of chat conversations, each row showing name, last-message preview, ack icon,
 * time, avatar and presence dot, and opens MAComposeScreen for the tapped row. getView lays out
 * texts and icons, then calls processView for the avatar. processView uses findPartnerUser to
 * resolve the other member of a one-to-one chat and updatePresenceIcon for that member's status
 * dot. setImportantMessageCount tells getView where the run of important rows ends so it can draw
 * a divider. The context is held through a SoftReference and read with get() at each use.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

public class ChatNotificationsListAdapter  extends BaseAdapter{

	/**
	 * Private copy of the conversations passed in; later adds or removals on the caller's Vector
	 * are not seen here.
	 */
	private Vector conversations;
	private SoftReference contextRef;
	private PopupWindow popupWindow;
	/**
	 * Number of leading rows treated as important; the divider goes under the row at index count
	 * minus one.
	 */
	int importantMessageCount;
	private Activity activity;
	public ChatNotificationsListAdapter(Activity activity, Context context, Vector conversations, PopupWindow popupWindow) {
		this.contextRef = new SoftReference(context);
		this.conversations = new Vector();
		this.conversations.addAll(conversations);
		this.activity = activity;
		this.popupWindow =  popupWindow;
	}
	
	@Override
	public int getCount() {
		return conversations != null ? conversations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null rather than throwing; getView then hides the
		// message, ack icon and time.
		return conversations != null && position < conversations.size() ? conversations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return conversations != null && position < conversations.size() ? position : 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A recycled row still holds the previous row's content, which is why most fields below
		// are set in both branches.
		if(view == null) {
			LayoutInflater vi = (LayoutInflater) ((Context)contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Resources res = ((Context)contextRef.get()).getResources();
			view = vi.inflate(res.getLayout(R.layout.chat_notification_list_item), viewGroup, false);
		}
		
		ImageView importantDivider = (ImageView) view.findViewById(R.id.important_divider);
		// With importantMessageCount 3 the divider shows under position 2 only; with 0 no row
		// shows it.
		if (importantMessageCount != 0 && position == (importantMessageCount - 1)) {
			importantDivider.setVisibility(View.VISIBLE);
		}else {
			importantDivider.setVisibility(View.GONE);
		}
		
		TextView nameTxt = (TextView) view.findViewById(R.id.name_txt);
		TextView msgTxt = (TextView) view.findViewById(R.id.msg_txt);
		SimpleDraweeView profileImgView = (SimpleDraweeView) view.findViewById(R.id.profile_img);
		TextView msgTimeTxt = (TextView) view.findViewById(R.id.msg_time_txt);
		ImageView ackSignImgView = (ImageView) view.findViewById(R.id.ack_img);
		ImageView presenceView = (ImageView) view.findViewById(R.id.presence_bottom_imageview);
		
		MConversation conv = (MConversation) getItem(position);
		if (conv != null) {
			nameTxt.setText(conv.name);
			TextView importantTxt = (TextView) view.findViewById(R.id.important_txt);
			if (conv.hasImportantMessage == 1) {
				importantTxt.setVisibility(View.VISIBLE);
			} else {
				importantTxt.setVisibility(View.GONE);
			}
		}


		if (conv != null && conv.lastMessage != null) {
			msgTxt.setVisibility(View.VISIBLE);
			// The message bytes are decoded with the platform charset and then tag-decoded; a
			// blank result falls back to the attached file's name, if there is one.
			String msg = Utility.decodeTags(new String(conv.lastMessage.data));
			if (msg == null || msg.trim().length() == 0) {
				if (((EngageMMessage)conv.lastMessage).mfile != null) {
					msg = ((EngageMMessage)conv.lastMessage).mfile.name;
				}
			}
			if (conv.isGroup) {
				String senderName = Utility.decodeTags(conv.lastMessage.fromUserName);
				// A sender name that is null or the literal "null" counts as absent, leaving only
				// the grey message without a bold prefix.
				if (senderName == null || senderName.equals("null")) senderName = "";
				if (senderName.length() != 0) {
					// Only the first name of the sender is shown
					if (senderName.indexOf(" ") != -1) {
						// For sender "A B" the prefix becomes a bold "A", followed by ": " and the
						// grey message.
						senderName = senderName.substring(0, senderName.indexOf(" "));
					}
					msgTxt.setText(KUtility.INSTANCE.fromHtml(new StringBuilder().append("<b>").append(senderName).append("</b>").append(":").append(" ").append("<font color='" + ((Context)contextRef.get()).getResources().getColor(R.color.grey) + "'>")
							.append(msg).append("</font>").toString()));
				} else {
					msgTxt.setText(KUtility.INSTANCE.fromHtml(new StringBuilder().append("<font color='" + ((Context)contextRef.get()).getResources().getColor(R.color.grey) + "'>").append(msg).append("</font>").toString()));
				}
			} else {
				msgTxt.setText(KUtility.INSTANCE.fromHtml(new StringBuilder().append("<font color='" + ((Context)contextRef.get()).getResources().getColor(R.color.grey) + "'>").append(msg).append("</font>").toString()));
			}
			// Messages from Engage.felixId whose type is not 1 always show the ack icon: status 3
			// shows delivered, 2 sent, 1 retry, and anything else sending. For statuses 3 and 2, a
			// messageAckType of 1 swaps in the red important icon instead.
			if (conv.lastMessage.sender != null && conv.lastMessage.sender.equals(Engage.felixId) 
					&& conv.lastMessage.type != 1) {
				EngageMMessage engageMsg = (EngageMMessage)conv.lastMessage;
				ackSignImgView.setVisibility(View.VISIBLE);
				if (engageMsg.ackStatus == 3) {
					if(conv.lastMessage.messageAckType == 1 &&  conv.lastMessage.sender.equals(Engage.felixId)) {
						ackSignImgView.setPadding(2, 5, 2, 0);
						ackSignImgView.setImageDrawable(ContextCompat.getDrawable(((Context)contextRef.get()), R.drawable.important_white));
						ackSignImgView.setColorFilter(ContextCompat.getColor((Context)contextRef.get(), R.color.red));
					}else {
						ackSignImgView.setImageDrawable(ContextCompat.getDrawable(((Context)contextRef.get()), R.drawable.delivered));
						ackSignImgView.setColorFilter(null);
					}
				}else if (engageMsg.ackStatus == 2) {
					if(conv.lastMessage.messageAckType == 1 &&  conv.lastMessage.sender.equals(Engage.felixId)) {
						ackSignImgView.setPadding(2, 5, 2, 0);
						ackSignImgView.setImageDrawable(ContextCompat.getDrawable(((Context)contextRef.get()), R.drawable.important_white));
						ackSignImgView.setColorFilter(ContextCompat.getColor((Context)contextRef.get(), R.color.red));
					}else {
						ackSignImgView.setImageDrawable(ContextCompat.getDrawable(((Context)contextRef.get()), R.drawable.sent));
						ackSignImgView.setColorFilter(null);
					}
				}else if (engageMsg.ackStatus == 1) {
					ackSignImgView.setImageDrawable(ContextCompat.getDrawable(((Context)contextRef.get()), R.drawable.small_retry_icon));
					ackSignImgView.setColorFilter(null);
				}else {
					ackSignImgView.setImageDrawable(ContextCompat.getDrawable(((Context)contextRef.get()), R.drawable.sending));
					ackSignImgView.setColorFilter(null);
				}
			} else {
				// Reached when the sender is null, differs from Engage.felixId, or the type is 1.
				// The inner sender test can pass only in the last case; otherwise the icon is
				// hidden.
				if (((EngageMMessage)conv.lastMessage).ackStatus == 3) {
					if(conv.lastMessage.messageAckType == 1 && conv.lastMessage.sender != null && conv.lastMessage.sender.equals(Engage.felixId)) {
						ackSignImgView.setVisibility(View.VISIBLE);
						ackSignImgView.setPadding(2, 5, 2, 0);
						ackSignImgView.setImageDrawable(ContextCompat.getDrawable(((Context)contextRef.get()), R.drawable.important_white));
						ackSignImgView.setColorFilter(ContextCompat.getColor((Context)contextRef.get(), R.color.red));
					}else {
						ackSignImgView.setVisibility(View.GONE);
						ackSignImgView.setColorFilter(null);
					}
				}else if (((EngageMMessage)conv.lastMessage).ackStatus == 2) {
					if(conv.lastMessage.messageAckType == 1 && conv.lastMessage.sender != null && conv.lastMessage.sender.equals(Engage.felixId)) {
						ackSignImgView.setVisibility(View.VISIBLE);
						ackSignImgView.setPadding(2, 5, 2, 0);
						ackSignImgView.setImageDrawable(ContextCompat.getDrawable(((Context)contextRef.get()), R.drawable.important_white));
						ackSignImgView.setColorFilter(ContextCompat.getColor((Context)contextRef.get(), R.color.red));
					}else {
						ackSignImgView.setVisibility(View.GONE);
						ackSignImgView.setColorFilter(null);
					}
				}else {
					ackSignImgView.setVisibility(View.GONE);
					ackSignImgView.setColorFilter(null);
				}
			}

		} else {
			msgTxt.setVisibility(View.GONE);
			ackSignImgView.setVisibility(View.GONE);
		}

		if (conv != null) {
			// A last-activity time of 0 hides the time label.
			if (conv.getTimeOfLastActivity() != 0) {
				msgTimeTxt.setVisibility(View.VISIBLE);
				msgTimeTxt.setText(TimeUtility.formatMessegeTime(conv.getTimeOfLastActivity()));
			} else {
				msgTimeTxt.setVisibility(View.GONE);
			}
		} else {
			msgTimeTxt.setVisibility(View.GONE);
		}
		
		processView(profileImgView, position, conv, presenceView);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Guards against a position past the end of the list.
				if(position < getCount()) {
					Intent convIntent = new Intent(activity, MAComposeScreen.class);
					convIntent.putExtra("isNewConversation", false);
					convIntent.putExtra("fromInfo", false);
					
					if(activity instanceof BaseActivity)
						((BaseActivity)activity).isActivityPerformed  = true;

					MConversation conversation = (MConversation)getItem(position);
					if (conversation != null) {
						// One-to-one chats open through the partner's id and the partner's
						// conversationId. If no partner other than Engage.felixId is found, the
						// intent carries only the two false flags.
						if (!conversation.isGroup) {
							if (conversation.members != null && !conversation.members.isEmpty()) {
								EngageUser conversationPartner = findPartnerUser(conversation);
								if (conversationPartner != null && !conversationPartner.id.equals(Engage.felixId)) {
										convIntent.putExtra("colleague_felix_id", conversationPartner.id);
										convIntent.putExtra("conv_id", conversationPartner.conversationId);
										MConversation tempconversation = MAConversationCache.getInstance().getConversationFromMaster(conversationPartner.conversationId);
										// FROM_NOTIFICATION is added only when the cached master
										// conversation exists and is not stale.
										if (tempconversation != null && !tempconversation.isDataStale) {
											convIntent.putExtra("FROM_NOTIFICATION", true);
										}
								} 
							}
						}
						else {
							convIntent.putExtra("conv_id", conversation.id);
							if (!conversation.isDataStale) {
								convIntent.putExtra("FROM_NOTIFICATION", true);
							}
						}
					}
					// The popup is dismissed before the new screen starts.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					activity.startActivity(convIntent);
				}

				
			}
		});
		
		return view;
	}
	
	public void processView(SimpleDraweeView imageView, int position,  MConversation conversation, ImageView presenceView) {
		imageView.setVisibility(View.VISIBLE);

		EngageUser engageUser=null;
		Project defaultAvatarProject=null;
		// Photo shape 2 turns the existing rounding params into a circle; if the hierarchy has no
		// rounding params, nothing changes.
		if (Utility.getPhotoShape((Context)contextRef.get()) == 2) {
			RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
			if (roundingParams != null) {
				roundingParams.setRoundAsCircle(true);
				imageView.getHierarchy().setRoundingParams(roundingParams);
			}
		}

		try {
			// Project conversations get no presence dot and a placeholder from the conversation
			// name. The URL is loaded only when hasDefaultPhoto is false and a URL exists;
			// otherwise the image is cleared with Uri.EMPTY.
			if(conversation instanceof Project) {
				Project project = (Project)conversation;
				String projectImageUrl = project.profileImageUrl;
				defaultAvatarProject=project;
				presenceView.setVisibility(View.GONE);
				imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(((Context)contextRef.get()), project));
				if(!conversation.hasDefaultPhoto) {
					// Spaces are escaped before parsing, so "a b.png" becomes "a%20b.png".
					if(projectImageUrl!=null)
						imageView.setImageURI(Uri.parse(projectImageUrl.replaceAll(" ", "%20")));
					else {
						imageView.setImageURI(Uri.EMPTY);
					}
				}
				else 
					imageView.setImageURI(Uri.EMPTY);
			}
			else {
				// Every other conversation is treated as a SingleUserConversation; a failed cast
				// or lookup lands in the catch below.
				SingleUserConversation singleUserConversation = (SingleUserConversation) conversation;
				engageUser = findPartnerUser(conversation);
				// With a URL, a partner who is resolved and is not Engage.felixId gets a user-name
				// placeholder, and the URL loads only if that partner has no default photo. With
				// no resolved partner, a conversation-name placeholder is used and the URL loads.
				// A partner equal to Engage.felixId just clears the image.
				if(!singleUserConversation.hasDefaultPhoto) {
					String imageUrl = singleUserConversation.profileImageUrl;
					if (imageUrl != null) {
						if (engageUser != null && !engageUser.id.equals(Engage.felixId)) {
							imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(((Context)contextRef.get()), engageUser));
							if(engageUser!=null && !engageUser.hasDefaultPhoto) {
								if(imageUrl!=null )
									imageView.setImageURI(Uri.parse(imageUrl.replaceAll(" ", "%20")));
								else {
									imageView.setImageURI(Uri.EMPTY);	
								}
							}
							else
								imageView.setImageURI(Uri.EMPTY);	
						} else if(engageUser==null){
							String colleagueImageUrl = singleUserConversation.profileImageUrl;
							imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(((Context)contextRef.get()), singleUserConversation));
							if(colleagueImageUrl!=null)
								imageView.setImageURI(Uri.parse(colleagueImageUrl.replaceAll(" ", "%20")));
							else 
								imageView.setImageURI(Uri.EMPTY);
						}else {
							imageView.setImageURI(Uri.EMPTY);	
						}
					}
					else 
					{
						// Without a URL only the placeholder matters, since the URL read below is
						// the same null field and ends as Uri.EMPTY. With null or empty members,
						// nothing is set here.
						if(conversation.members != null && !conversation.members.isEmpty())
						{
							if(engageUser != null && !engageUser.id.equals(Engage.felixId)){
								imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(((Context)contextRef.get()), engageUser));
								if(!engageUser.hasDefaultPhoto) {
									String colleagueImageUrl = singleUserConversation.profileImageUrl;
									if(colleagueImageUrl!=null)
										imageView.setImageURI(Uri.parse(colleagueImageUrl.replaceAll(" ", "%20")));
									else 
										imageView.setImageURI(Uri.EMPTY);
								}
								else 
									imageView.setImageURI(Uri.EMPTY);
							}
							else {
								String colleagueImageUrl = singleUserConversation.profileImageUrl;
								imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(((Context)contextRef.get()), singleUserConversation));
								if(colleagueImageUrl!=null)
									imageView.setImageURI(Uri.parse(colleagueImageUrl.replaceAll(" ", "%20")));
								else 
									imageView.setImageURI(Uri.EMPTY);
							}
						}
					}
				}
				else {
					// Default-photo conversations get only a placeholder, from the partner when
					// one is resolved, else from the conversation name.
					if(engageUser != null){
						imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(((Context)contextRef.get()), engageUser));
						imageView.setImageURI(Uri.EMPTY);
					}
					else {
						imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(((Context)contextRef.get()), singleUserConversation));
						imageView.setImageURI(Uri.EMPTY);
					}
				}

					// The presence dot is updated only when a partner was resolved.
					if(engageUser!=null) 
						updatePresenceIcon(engageUser, presenceView);
			}
		} catch (Exception e) {
			// On any exception the avatar falls back to a placeholder with an empty URI, from the
			// partner if resolved, else from the project. If neither was set, the view keeps what
			// it had.
			e.printStackTrace();
			if(engageUser!=null){
				imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(((Context)contextRef.get()), engageUser));
				imageView.setImageURI(Uri.EMPTY);
			}
			else if(defaultAvatarProject!=null){
				imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(((Context)contextRef.get()), defaultAvatarProject));
				imageView.setImageURI(Uri.EMPTY);
			}
		}
	}

	private void updatePresenceIcon(EngageUser mUser, ImageView presenceView){
			
			// Own presence is read from the preference key self_presence, defaulting to "Offline".
			SharedPreferences sValue = PulsePreferencesUtility.INSTANCE.get(((Context)contextRef.get()));
			String value = sValue.getString("self_presence", "Offline");
			
			String presenceStr=mUser.presenceStr;
			
			presenceView.setVisibility(View.VISIBLE);
			// While own presence is offline, every partner's dot shows the offline bullet
			// regardless of that partner's status.
			if(!value.equalsIgnoreCase("Offline")){
				presenceView.setImageResource(UiUtility.getPresenceStatusIcon(mUser));
				// A presenceStr of "On mobile" or "Online on mobile", ignoring case, replaces the
				// icon with the on-mobile bullet and also writes 3 into mUser.presence.
				if(presenceStr.length()!=0 && presenceStr.equalsIgnoreCase("On mobile") || presenceStr.equalsIgnoreCase("Online on mobile")) {
					
					presenceView.setVisibility(View.VISIBLE);
					presenceView.setImageResource(R.drawable.onmobile_bullet);
					mUser.presence = 3;
				}
			}else{
				presenceView.setVisibility(View.VISIBLE);
				presenceView.setImageResource(R.drawable.offline_bullet);
			}
				
	}
	/**
	 * Returns the first member whose user id differs from Engage.felixId, re-read from
	 * MAColleaguesCache by that id, so the result is null if the cache lacks it. Null or empty
	 * members give null.
	 */
	private EngageUser findPartnerUser(MConversation conv)
	{
		int isAllIntereactionRemoved = 0;
		EngageUser userMember = null;
		if (conv.members != null && !conv.members.isEmpty())
		{
			for (int index = 0; index < conv.members.size(); index++)
			{
				MMember member = (MMember) conv.members.get(index);
				if (member != null && member.user != null && !member.user.id.equals(Engage.felixId))
				{
					userMember = (EngageUser) member.user;
					isAllIntereactionRemoved = 1;
					break;
				}
			}
			if (userMember != null)
			{
				userMember = MAColleaguesCache.getInstance().getColleague(userMember.id);
			}
		
			if (userMember == null && isAllIntereactionRemoved == 2)
			{
				userMember = Engage.myUser;
			}

			return userMember;
		}
		else
		{
			return null;
		}
	}

	public void setImportantMessageCount(int count) {
		// Only stored; the divider moves on the next getView, since this does not call
		// notifyDataSetChanged.
		importantMessageCount = count;
	}
	
}
