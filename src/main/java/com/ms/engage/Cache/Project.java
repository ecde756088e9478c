/*
 * Represents one team or group conversation, adding team settings, feature flags and per-team feed
 * lists to MConversation, and serves as a mention target through Mentionable. Instances are built
 * either from plain arguments or from a parsed map whose short keys are read in the map
 * constructor. merge copies settings from another Project into this one, and keeps most of this
 * project's nullable text fields when the other project's values are null. The static collections
 * are shared by every Project, and editProjectFeed changes feeds held in the shared
 * masterTeamFeedsList map rather than the feed passed in.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.ms.engage.mentions.Mentionable;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

public class Project extends MConversation implements Mentionable {

	/*Static & Final*/
	public final static int ANYONE 		 = 0;
	public final static int ME_AND_ADMIN = 1;
	
	
	/* Static */
	public static transient ConcurrentHashMap<String, Feed> masterTeamFeedsList		= new ConcurrentHashMap<String, Feed>();
	public static transient ArrayList<Feed> allTeamNotificationsList 					= new ArrayList<Feed>();


	public static transient MModelVector teamIdeaCampaignList = new MModelVector();
	public static transient MModelVector teamIdeaCampaignListLite = new MModelVector();
	public static transient MModelVector teamIdeaList = new MModelVector();

	/**
	 * Per-project feed lists, separate from the static collections that every project shares.
	 */
	public transient ArrayList<Feed> primaryTeamfeeds  	 			= new ArrayList<Feed>();
	public transient ArrayList<Feed> secondaryTeamfeeds 			= new ArrayList<Feed>();
	public transient ArrayList<Feed> mentionTeamfeeds   			= new ArrayList<Feed>();
	public transient ArrayList<Feed> pinnedTeamFeeds 	 	        = new ArrayList<Feed>();

	public transient ArrayList<Feed> myFeedsTeamfeeds  	 	        = new ArrayList<Feed>();
	public transient ArrayList<Feed> unreadTeamFeeds  	 	        = new ArrayList<Feed>();

	
	
	/* Pojo */
	public int uploadAccess;
	public boolean isGuestEnabled;
	public boolean isTaskEnabled;
	public boolean isFileEnabled;
	public boolean isFeedsRequestSent=false;
	public String mlink;
	public boolean isMyGroup;
	public boolean isWallEnabled=true;
	public boolean isReadOnlyAccessForGuest;
	public boolean canEdit;
	public boolean canGuestCreateTask;
	public boolean canGuestInviteMembers;

	
	public String defalutMembership ="";
	public String startDate = null;
	public String completionDate = null;
	public boolean isMentionEnabled=true;
	public boolean canPostAnnouncement = true;
	public boolean isOfficeLocationGrp = false;
	public String teamMention = "";
	public String teamHumanMention = "";
	public transient ArrayList<CoreValue> coreValues = new ArrayList<CoreValue>();
	public String emailID;
	public boolean hasGuestUsers;
	public int notificationSetting;
	
	public transient Drawable profileImage;
	public boolean isSecret;
	public boolean isOpportunity;
	public transient ArrayList modulePrefs = new ArrayList();
	public int landingPageIndex = -1;
	public String description;
	
	/* Non Pojo */
	public boolean isArchived;
	public boolean isPrivate;
	public boolean isPinned;
	public String landingPage;
	public boolean isPageEnabled;
	public boolean canGuestViewMembers;
	public boolean canGuestDoChat;
	public boolean isCalendarEnabled;
	public boolean isLearnEnabled;
	public boolean isWikiEnabled;
	public boolean isPostEnabled;
	public boolean isMemberEnabled;
	public boolean isIdeaEnabled;
	public boolean isChatEnabled;
	public String pageLable = "Pages";
	public int canPost = 0;
	public transient ArrayList posts;
	public transient ArrayList wikis;
	
	/**
	 * isPrivate matches "Y" in any case, but inviteAll must be exactly "Y", and a null inviteAll
	 * leaves canInviteMembers unchanged. Each call takes the next color from
	 * UiUtility.getNextColor and creates empty posts and wikis lists.
	 */
	public Project(String groupID, String groupName, String isPrivate, String profileImageUrl, int isTeamOrGroup, String creatorID, String inviteAll) {
		super(groupID, Utility.decodeData(groupName), 0);

		if(isPrivate != null && isPrivate.equalsIgnoreCase("Y")){
			this.isPrivate = true;
		}
		
		this.profileImageUrl = profileImageUrl;
		teamType 			 = isTeamOrGroup;
		
		if(inviteAll != null){
			canInviteMembers = inviteAll.equals("Y");
		}
		
		this.creatorID   = creatorID;
		isGroup = true;
		posts =new ArrayList();
		wikis = new ArrayList();

		bgColor = UiUtility.getNextColor();
	}

	/* Updates the feed passed with the text passed */
	public void editProjectFeed(Feed feedPassed, boolean isEdited, String text) {
		// Edits the cached instance from the shared map, not feedPassed itself; if that id is not
		// cached, nothing changes. The full message and header title are rebuilt from feedPassed's
		// fields combined with the new text.
		Feed model = Project.masterTeamFeedsList.get(feedPassed.id); //gets updated
		if(model!=null){
			model.feedMessage = text;
			model.fullFeedMessage = feedPassed.getFullFeedMessage(feedPassed.category, feedPassed.toUserName, feedPassed.fromUserId, feedPassed.toUserId, 
					feedPassed.name, feedPassed.feedType, text, feedPassed.platform, feedPassed.title, feedPassed.convName);
			model.isEdited = isEdited;
			model.feedHeaderTitle = UiUtility.processFeedHeaderTitle(feedPassed.toUserName, feedPassed.toUserId, feedPassed.name, feedPassed.toUserId, feedPassed.category, feedPassed.convName, feedPassed.feedRawTitle, feedPassed.feedType);
			model.feedHeaderMessage = UiUtility.processFeedHeaderMessage(text);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Ids are compared ignoring case. A non-null argument is cast to MConversation, so any
		// other type throws ClassCastException.
		if(obj != null){
			return this.id.equalsIgnoreCase(((MConversation)obj).id);
		}
		return false;
	}

	@Override
	public MentionDeleteStyle getDeleteStyle() {
		return Mentionable.MentionDeleteStyle.FULL_DELETE;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPrimaryText() {
		// Pads the human-readable mention with one space on each side, e.g. "Design Team" becomes
		// " Design Team ".
		return " "+teamHumanMention+" ";
	}

	@Override
	public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
		switch (mode) {
		case FULL:
			return " "+teamHumanMention+" ";
		case PARTIAL:
			// Splits on single spaces. "Design Team" gives "Design", while a one-word or empty
			// mention gives "", because the first token is returned only when there is more than
			// one token.
			String []temp = teamHumanMention.split(" ");
			if(temp.length > 1) {
				return  temp[0] ;
			} else {
				return "";
			}
		default:
			return "";
		}
	}
	
	/**
	 * Copies settings from the argument into this project after super.merge runs, and always
	 * returns true. Flags and counts are copied outright. mlink, defalutMembership, startDate,
	 * completionDate, description and imPermission are copied only when the argument's value is
	 * non-null. teamMention, teamHumanMention and emailID are copied only when non-null and
	 * non-empty.
	 */
	public boolean merge(Project old){
		super.merge(old);
		this.uploadAccess = old.uploadAccess;
		this.canInviteMembers = old.canInviteMembers;
		this.isGuestEnabled = old.isGuestEnabled;
		this.isTaskEnabled = old.isTaskEnabled;
		this.isFileEnabled = old.isFileEnabled;
		
		if(old.mlink != null)
			this.mlink = old.mlink;
		if(old.defalutMembership != null)
			this.defalutMembership = old.defalutMembership;
		if(old.startDate != null)
			this.startDate = old.startDate;
		if(old.completionDate != null)
			this.completionDate = old.completionDate;
		
		this.isSecret = old.isSecret;
		this.isDetailsAvailable = old.isDetailsAvailable;
		if(!old.isOpportunity)
			this.isOpportunity = old.isOpportunity;
		if(old.description != null)
			this.description = old.description;
		
		if(old.imPermission != null)
			this.imPermission = old.imPermission;
		this.isPageEnabled = old.isPageEnabled;
		this.isWikiEnabled = old.isWikiEnabled;
		this.isPostEnabled = old.isPostEnabled;
		this.isWallEnabled = old.isWallEnabled;
		this.isMemberEnabled = old.isMemberEnabled;
		this.isIdeaEnabled = old.isIdeaEnabled;
		this.isChatEnabled = old.isChatEnabled;
		this.isMyGroup = old.isMyGroup;
		this.isPrivate = old.isPrivate;
		this.pageLable = old.pageLable;
		this.canGuestViewMembers = old.canGuestViewMembers;
		this.canGuestDoChat = old.canGuestDoChat;
		this.isReadOnlyAccessForGuest = old.isReadOnlyAccessForGuest;
		this.landingPage = old.landingPage;
		this.hasGuestUsers = old.hasGuestUsers;
		this.canGuestCreateTask = old.canGuestCreateTask;
		this.isPinned = old.isPinned;
		this.canEdit = old.canEdit;
		this.isCalendarEnabled = old.isCalendarEnabled;
		this.isLearnEnabled = old.isLearnEnabled;
		this.memberTotalCount = old.memberTotalCount;
		this.notificationSetting = old.notificationSetting;
		this.canGuestInviteMembers = old.canGuestInviteMembers;
		
		/* Drop the cached image when the image url changes */
		if(old.profileImageUrl!=null && (this.profileImageUrl==null || !this.profileImageUrl.equalsIgnoreCase(old.profileImageUrl)))
			this.profileImage =null;
		
		// modulePrefs is refilled element by element, so this project keeps its own list object.
		if(old.modulePrefs!=null){
			this.modulePrefs.clear();
			this.modulePrefs.addAll(old.modulePrefs);
		}
		
		this.isMentionEnabled = old.isMentionEnabled;
		this.canPostAnnouncement = old.canPostAnnouncement;
		this.isOfficeLocationGrp = old.isOfficeLocationGrp;
		
		if(old.teamMention!=null && !old.teamMention.isEmpty() )
			this.teamMention = old.teamMention;
		if(old.teamHumanMention!=null && !old.teamHumanMention.isEmpty() )
			this.teamHumanMention = old.teamHumanMention;
		
		// Assigns the argument's list reference, so both projects then share one coreValues list.
		this.coreValues = old.coreValues;
		if(old.emailID!=null && !old.emailID.isEmpty() )
			this.emailID = old.emailID;
		
		return true;
	}
	
	public void setCreatedAt(long time){
		super.createdAt=time;
	}

	@NonNull
	@Override
	public String toString() {
		return name;
	}



	/**
	 * Sets only the id, the decoded name, the group flag and the color, so posts and wikis stay
	 * null with this constructor.
	 */
	public Project(String groupID, String groupName) {
		super(groupID, Utility.decodeData(groupName), 0);
		isGroup = true;
		bgColor = UiUtility.getNextColor();
	}

	@SuppressWarnings("unchecked")
	public Project(HashMap hmap) {
		this((String)hmap.get("OI"), (String)hmap.get("ON"), (String)hmap.get("IZ"), 
				(String)hmap.get("UU"), 1, (String)hmap.get("RB"), 
				(String)hmap.get("OC"));

		if(hmap.containsKey("DK") && hmap.get("DK")!=null)
			description=(String)hmap.get("DK");
		
		if(hmap.containsKey("UX") && hmap.get("UX")!=null)
			uploadAccess=hmap.get("UX").equals("E")?0:1;
		
		try {				
			String last_active_at = (String)hmap.get("AA");
			if(last_active_at!=null){
				// Keeps the first ten characters and appends "000", e.g. "12345678901234" becomes
				// 1234567890000. A value shorter than ten characters, or one that is not numeric,
				// throws; the exception is caught and setLastActiveAt is skipped.
				last_active_at = last_active_at.substring(0, 10) + "000";
				setLastActiveAt(Long.parseLong(last_active_at));
			}	
		} catch (Exception e) {
			/* consider no last active date... if error parsing*/
			e.printStackTrace();
		}

		if(hmap.containsKey("IE") && hmap.get("IE").equals("Y"))
			isMyGroup = true;
		
		if(hmap.containsKey("IGE") && hmap.get("IGE").equals("Y")){
			isGuestEnabled = true;
		}
		
		if(hmap.containsKey("ITE") && hmap.get("ITE").equals("Y")){
			isTaskEnabled = true;
		}
		
		if(hmap.containsKey("IFE") && hmap.get("IFE").equals("Y")){
			isFileEnabled = true;
		}
		
		if(hmap.containsKey("IS") && hmap.get("IS").equals("Y")){
			isSecret = true;
		}
		
		if(hmap.containsKey("IOR") && hmap.get("IOR").equals("Y")){
			isOpportunity = true;
		}
	}

	
}
