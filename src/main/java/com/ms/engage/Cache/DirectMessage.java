/*
 * Stores a direct message as a Room entity built on Feed. It adds recipients as parallel name, id
 * and resolved-user lists saved through FeedTypeConverter, plus @Ignore fields that stay out of
 * the table. Recipients come from the map or from comma-separated strings. setUserIDList and
 * removeIdFromUserIDList edit ids and resolved users through MAColleaguesCache, then call
 * setDirectMessageHeaderName, which takes the row label from getToUserString. merge copies
 * recipient and state fields from a newer DirectMessage onto the cached one.
 */
package com.ms.engage.Cache;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.TypeConverters;

import com.ms.engage.Engage;
import com.ms.engage.model.FeedActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import ms.imfusion.model.MModel;

@Entity
public class DirectMessage extends Feed {
	@TypeConverters(FeedTypeConverter.class)
	public ArrayList<String> toUserNameList;
	@TypeConverters(FeedTypeConverter.class)
	public ArrayList<String> toUserIDList;
	@TypeConverters(FeedTypeConverter.class)
	public ArrayList<EngageUser> toUsers;
	public String dmSubject;
	public boolean isMute, isArchived, isDraft, isApprovalDM;
	@TypeConverters(FeedTypeConverter.class)
	public FeedActions feedAction;
	public String huddleSessionID;
	@TypeConverters(FeedTypeConverter.class)
	public EngageUser directMsgItemUser;
	public String directMsgItemName="";
	// Read by the feed details screen; not stored in the table.
	@Ignore
	public boolean needsFetch;
	@Ignore
	public RequestInfo requestInfo;
	@Ignore
	public Approval approval = new Approval();
	@Ignore
	public ArrayList<String> likerIds = new ArrayList<>(), likerNames = new ArrayList<>();
	@Ignore
	public ArrayList<EngageUser> likers = new ArrayList<>();

	/** A request (approval, form, feedback) carried by the message. */
	public static class RequestInfo {
		public String status = "", requestType = "", points = "";
		public HashMap<String, String> approvers = new HashMap<>(), defaultApprovers = new HashMap<>();

		public String getStatus() { return status; }
		public String getRequestType() { return requestType; }
		public String getPoints() { return points; }
		public HashMap<String, String> getApprovers() { return approvers; }
		public HashMap<String, String> getDefaultApprovers() { return defaultApprovers; }
		/**
		 * Returns false for a null map as well as for an empty one.
		 */
		public boolean hasDefaultApprovers() { return defaultApprovers != null && !defaultApprovers.isEmpty(); }
	}

	/** The poll or approval body of the message and its responses. */
	public static class Approval {
		public String status = "", content = "";
		public ArrayList<Object> responses = new ArrayList<>();

		public String getStatus() { return status; }
		public String getContent() { return content; }
		public ArrayList<Object> getResponses() { return responses; }
	}


	public void addUserNameToList(String name) {
		toUserNameList.add(name);
	}
	/**
	 * Builds the label from the first recipient only, even when there are several ids. A null or
	 * "Unknown" name is looked up by id through MAColleaguesCache, and a miss counts as
	 * unresolved. The trailing ", " is cut off at the last comma. toUserNameList must hold at
	 * least one entry whenever toUserIDList does.
	 */
	public String getToUserString() {
		String names;
		int unresolvedCount = 0;
		if (toUserNameList == null)
			names = Engage.myName;
		else {
			names = " ";
			if (toUserIDList.size() > 0) {
				if (toUserIDList.size() <= 1) {
					for (int i = 0, size = toUserIDList.size(); i < size; ++i) {
						String toUserName = toUserNameList.get(i);
						if (toUserName == null || toUserName.equalsIgnoreCase("Unknown")) {
							EngageUser toUser = MAColleaguesCache.getColleague(toUserIDList.get(i));
							if (toUser == null) {// User not found
								unresolvedCount++;
							} else {
								names = names + toUser.name + ", ";
							}
						} else
							names = names + toUserName + ", ";
					}
					if (names.trim().length() > 0 && names.lastIndexOf(",") > -1)
						names = names.substring(0, names.lastIndexOf(","));
				} else {
					for (int i = 0, size = 1; i < size; ++i) {
						String toUserName = toUserNameList.get(i);
						if (toUserName == null || toUserName.equalsIgnoreCase("Unknown")) {
							EngageUser toUser = MAColleaguesCache.getColleague(toUserIDList.get(i));
							if (toUser == null) {// User not found
								unresolvedCount++;
							} else {
								names = names + toUser.name + ", ";
							}
						} else
							names = names + toUserName + ", ";
					}
					if (names.trim().length() > 0 && names.lastIndexOf(",") > -1)
						names = names.substring(0, names.lastIndexOf(","));
				}
			} else
				names = Engage.myName;
		}
		// With several ids the label is replaced. The sender is not counted if listed, and when
		// more than one recipient remains the label becomes super.name plus that count, plus
		// remainingUserCount when it parses above zero. For example, ids a, b, c with sender b and
		// remainingUserCount "4" give a count of 2 and the label name, +6; ids a, b with sender b
		// keep the first-recipient name. A non-numeric remainingUserCount makes parseInt throw.
		if (toUserIDList != null) {
			if (unresolvedCount == 0 && toUserIDList.size() == 0)
				names = Engage.myName;
			else if (toUserIDList.size() == 1) {
				if (unresolvedCount == 1)
					names += ", +" + String.valueOf((toUserIDList.size() - 1));
			} else if (toUserIDList.size() > 1) {
				int actualTotalUserCount = toUserIDList.size();
				if (toUserIDList.contains(super.fromUserId)) {
					actualTotalUserCount = actualTotalUserCount - 1;
				}
				if (actualTotalUserCount > 1) {
					if (this.remainingUserCount != null && !this.remainingUserCount.isEmpty()) {
						if (Integer.parseInt(remainingUserCount) > 0) {
							names = super.name + ", +" + (Integer.parseInt(remainingUserCount) + actualTotalUserCount);
						} else {
							names = super.name + ", +" + actualTotalUserCount;
						}
					} else {
						names = super.name + ", +" + actualTotalUserCount;
					}
				}
			}
		}
		return names;
	}
	public void removeNameFromUserNameList(String name) {
		toUserNameList.remove(name);
	}
	/**
	 * Appends each comma-separated id, including duplicates; ids with no cached colleague go into
	 * toUserIDList but not into toUsers. The header is refreshed once, after all tokens.
	 */
	public void setUserIDList(String userlist) {
		if (userlist != null) {
			StringTokenizer tokens = new StringTokenizer(userlist, ",");
			while (tokens.hasMoreTokens()) {
				String userID = tokens.nextToken();
				toUserIDList.add(userID);
				MAColleaguesCache.getInstance();
				EngageUser toUser = MAColleaguesCache.getColleague(userID);
				if (toUser != null)
					toUsers.add(toUser);
			}
			setDirectMessageHeaderName();
		}
	}
	/**
	 * ArrayList.remove(Object) drops only the first occurrence of each id.
	 */
	public void removeIdFromUserIDList(String userlist) {
		if (userlist != null) {
			StringTokenizer tokens = new StringTokenizer(userlist, ",");
			while (tokens.hasMoreTokens()) {
				String userID = tokens.nextToken();
				toUserIDList.remove(userID);
				MAColleaguesCache.getInstance();
				EngageUser toUser = MAColleaguesCache.getColleague(userID);
				if (toUser != null)
					toUsers.remove(toUser);
			}
			setDirectMessageHeaderName();
		}
	}
	public void setHuddleSessionID(String huddleSessionID) {
		this.huddleSessionID = huddleSessionID;
	}
	/**
	 * The lists start empty and the strings blank, so the list methods and getToUserString run
	 * without null checks.
	 */
	public DirectMessage() {
		toUsers = new ArrayList<EngageUser>();
		toUserNameList = new ArrayList<String>();
		toUserIDList = new ArrayList<String>();
		huddleSessionID = "";
		directMsgItemName = "";
		dmSubject = "";
		isApprovalDM = false;
	}
	public DirectMessage(HashMap hm) {
		super(hm);
		toUsers = new ArrayList<EngageUser>();
		toUserNameList = new ArrayList<String>();
		toUserIDList = new ArrayList<String>();
		huddleSessionID = "";
		directMsgItemName = "";
		dmSubject = "";
		isApprovalDM = false;
		// to_users_list is a comma-separated string; each token is stored as a name and also
		// passed to the colleague lookup, which adds a resolved user when one is found.
		if (hm.containsKey("to_users_list")) {
			String toUserList = (String) hm.get("to_users_list");
			StringTokenizer tokens = new StringTokenizer(toUserList, ",");
			while (tokens.hasMoreTokens()) {
				String userName = tokens.nextToken();
				toUserNameList.add(userName);
				MAColleaguesCache.getInstance();
				EngageUser toUser = MAColleaguesCache.getColleague(userName);
				if (toUser != null)
					toUsers.add(toUser);
			}
		} else if (hm.containsKey("TU")) {
			ArrayList toUserList = (ArrayList) hm.get("TU");
			// Assigns the map's own list, so addUserNameToList and removeNameFromUserNameList
			// later change that same list.
			toUserNameList = toUserList;
			for (int i = 0; i < toUserList.size(); i++) {
				MAColleaguesCache.getInstance();
				EngageUser toUser = MAColleaguesCache.getColleague((String) toUserList.get(i));
				if (toUser != null)
					toUsers.add(toUser);
			}
		}
		// HK and SC apply only when they are non-empty; otherwise the existing values stay.
		String huddleSessionID = (String) hm.get("HK");
		if (huddleSessionID != null && huddleSessionID.length() != 0)
			setHuddleSessionID(huddleSessionID);
		String subCategory = (String) hm.get("SC");
		if (subCategory != null && subCategory.length() != 0) {
			super.subCategory = subCategory;
		}
	}

	public DirectMessage(String id, String fromUserId, String fromUserName, String message, String createdAt, String updatedAt, String platform, String name, String dmSubject, String fileType, String url, String thumbnailName, String thumbnailStatus, String attachmentFrom, String attachmentSizeSamll, String attachmentSizeNormal, String attachmentSizeLarge, boolean isAcked, String urlOpengraph, String commentCount, String likesCount, String userMentionList, String hashTag, String remainingUserCount, String toUserList, int imageCount, String previewText) {
		super(id, fromUserId, fromUserName, message, createdAt, updatedAt, platform, name, dmSubject, fileType, url, thumbnailName, thumbnailStatus, attachmentFrom, attachmentSizeSamll, attachmentSizeNormal, attachmentSizeLarge, isAcked, urlOpengraph, commentCount, likesCount, userMentionList, hashTag, remainingUserCount, imageCount, previewText);
		toUsers = new ArrayList<EngageUser>();
		toUserNameList = new ArrayList<String>();
		toUserIDList = new ArrayList<String>();
		huddleSessionID = "";
		this.dmSubject = "";
		isApprovalDM = false;
		// Only the name list is filled here; ids and resolved users stay empty until setUserIDList
		// runs.
		if (toUserList != null) {
			StringTokenizer tokens = new StringTokenizer(toUserList, ",");
			while (tokens.hasMoreTokens()) {
				String userName = tokens.nextToken();
				toUserNameList.add(userName);
			}
		}
	}

	/**
	 * With exactly one id equal to Engage.felixId, the header uses this message's name and the
	 * sender's user. With one other id it uses the to-user label and that recipient. With zero or
	 * several ids it uses the label and no user.
	 */
	public void setDirectMessageHeaderName() {
		if (toUserIDList.size() == 1) {
			boolean isFelix = toUserIDList.get(0).equals(Engage.felixId);
			if (isFelix) {
				directMsgItemName = super.name.trim();
				directMsgItemUser = MAColleaguesCache.getColleague(super.fromUserId);
			} else {
				directMsgItemName = getToUserString().trim();
				directMsgItemUser = MAColleaguesCache.getColleague(toUserIDList.get(0));
			}
		} else {
			directMsgItemName = getToUserString().trim();
			directMsgItemUser = null;
		}
	}
	public boolean merge(MModel newUser) {
		super.merge(newUser);
		// Input that is not a DirectMessage gets only the Feed merge; huddleSessionID and the
		// @Ignore fields are never copied.
		if(newUser instanceof DirectMessage){
			DirectMessage dm=(DirectMessage)newUser;
			this.directMsgItemName=dm.directMsgItemName;
			this.directMsgItemUser=dm.directMsgItemUser;
			this.toUserNameList=dm.toUserNameList;
			this.toUserIDList=dm.toUserIDList;
			this.toUsers=dm.toUsers;
			this.isMute=dm.isMute;
			this.isArchived=dm.isArchived;
			this.dmSubject=dm.dmSubject;
			this.isDraft=dm.isDraft;
			this.isAcked=dm.isAcked;
			this.feedAction=dm.feedAction;
			this.isApprovalDM = dm.isApprovalDM;
		}
		return true;
	}
}
