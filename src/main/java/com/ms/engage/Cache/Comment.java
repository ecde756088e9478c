/*
 * Models one comment, built either from a parsed key map or from explicit fields. It formats HTML
 * strings for the title and the full message. It sorts attachments by kind to pick how many lines
 * to show, and merges a newer copy into the cached instance. As a ParentListItem, it exposes
 * childCommentList as its children in an expandable list and reports itself as expanded from the
 * start.
 */
package com.ms.engage.Cache;

import com.ms.engage.Engage;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

public class Comment extends MModel implements ParentListItem{
	public String message, fromUserId, platform, createdAt, updatedAt, senderName, titleForFeed, fullMessage, senderImgURL, optionID,commentTitle;
	public int likeCount, commentType, disLikeCount;
	public boolean iLiked, postedToZendesk = false, isEdited, isSystem, iDisLiked, isAcceptedAnswer, isSuperliked, isHaha, isYay, isWow, isSad, isAttachmentContainVideo;
	public int superlikeCount, hahaCount, yayCount, wowCount, sadCount;
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	public ArrayList<String> gifList = new ArrayList<String>();
	public boolean isContainsHashTag;
	/**
	 * A parentID of "-1" means no parent; merge never replaces a real parent with "-1", null or an
	 * empty string.
	 */
	public String parentID="-1", msgContentType, msgContentUrl, commentMsgLocale = "", commentTranslatedText ;
	public MModelVector childCommentList = new MModelVector();
	public ArrayList<String> feedReferenceAttachments = new ArrayList<String>(), feedDocAttachments = new ArrayList<String>(), feedImageAttachments = new ArrayList<String>();
	public boolean showTranslatedText = false, isShowingTranslatedlText = false;
	public ArrayList<HashtagModel> hashTags = new ArrayList<HashtagModel>();
	/**
	 * A LinkedHashMap keeps the properties in insertion order.
	 */
	public LinkedHashMap<String, String> extraPropertiesMap = new LinkedHashMap<>();
	// Read by the feed details screen.
	public int angryCount, laughCount, loveCount, voteType, marksCount;
	public boolean hasVoted, votingDisabled, isMarked, isRead, isPinned;
	public String format;
	public CharSequence formattedText;
	public ArrayList<String> mentions = new ArrayList<String>();
	public class ViewProperties {
		public int maxLineCountToShow;
	}
	public ViewProperties viewProperty;

	@Override
	public List getChildItemList() {
		return childCommentList;
	}

	@Override
	public boolean isInitiallyExpanded() {
		return true;
	}

	/**
	 * Decodes tags in message and fullMessage and uses an empty message when it is null. Only
	 * updatedAt receives the time on this path, so createdAt stays null. UiUtility.getCommentTitle
	 * receives this object, so it is called after the sender fields and commentTitle are set.
	 */
	public Comment(String commentId, String message, String fromUserId, String platform, String createdAt, String senderName, String fullMessage) {
		super(commentId);
		this.viewProperty = new ViewProperties();
		this.message = Utility.decodeTags(message);
		if(this.message == null)
			this.message = "";
		this.fromUserId = fromUserId;
		this.platform = platform;
		this.updatedAt = createdAt;
		this.senderName = senderName;
		this.commentTitle = getTitle(fromUserId, senderName);
		this.fullMessage = Utility.decodeTags(fullMessage);
		this.titleForFeed = UiUtility.getCommentTitle(this, this.fromUserId, this.senderName);
		// Attachments are still empty here, so this gives 14.
		this.viewProperty.maxLineCountToShow = getLineCount();
	}
	public Comment(HashMap hm) {
		// Six strings select the constructor whose parameters are commentId, message, senderName,
		// platform, createdAt and fromUserId, so the map's values land in that order and that
		// constructor's timestamp padding applies.
		this((String)hm.get("NI"), (String)hm.get("MX"), (String)hm.get("ME"), (String)hm.get("PF"), (String)hm.get("SB"), (String)hm.get("FD"));
		if(hm.containsKey("ATTACHMENT_LIST")) {
			ArrayList al = (ArrayList) hm.get("ATTACHMENT_LIST");
			for (int i = 0, size = al.size(); i < size; ++i) {
				HashMap temp = (HashMap) al.get(i);
				// Overwrites the two keys that Attachment(HashMap) reads as feedID and commentID,
				// so each attachment gets an empty feedID and this comment's id.
				temp.put("HI", "");
				temp.put("NI", super.id);
				attachments.add(new Attachment((HashMap) al.get(i)));
			}
		}
		if(hm.containsKey("ATTACHMENT_REFERENCE_LIST")) {
			ArrayList al = (ArrayList) hm.get("ATTACHMENT_REFERENCE_LIST");
			for (int i = 0, size = al.size(); i < size; ++i) {
				HashMap temp = (HashMap) al.get(i);
				temp.put("HI", "");
				temp.put("NI", super.id);
				attachments.add(new Attachment((HashMap) al.get(i)));
			}
		}
		if (hm.containsKey("ILC"))
			iLiked = ((String) hm.get("ILC")).equals("Y") ? true : false;
		if (hm.containsKey("LC"))
			likeCount = Integer.parseInt((String) hm.get("LC"));
		if (hm.containsKey("UU")) {
			this.senderImgURL = (String) hm.get("UU");
			senderImgURL = Utility.convertToHDImage(senderImgURL);
		}
		if(hm.containsKey("OZ"))
			optionID = (String)hm.get("OZ");
		// Recomputed now that the attachments are loaded, because the call in the constructor
		// above saw an empty list.
		this.viewProperty.maxLineCountToShow = getLineCount();
		// createdAt takes the already trimmed and padded updatedAt.
		this.createdAt = this.updatedAt;
	}

	public Comment(String commentId, String message, String senderName, String platform, String createdAt, String fromUserId) {
		super(commentId);
		this.viewProperty = new ViewProperties();
		this.message = message;
		if(this.message == null)
			this.message = "";
		this.fromUserId = fromUserId;
		this.platform = platform;
		this.updatedAt = createdAt;
		// trim needs a non-null createdAt; a null value throws NullPointerException here.
		this.updatedAt  = this.updatedAt.trim();
		// Ten-digit timestamps are in seconds; pad to milliseconds
		if (this.updatedAt.length() == 10)
			this.updatedAt += "000";
		this.senderName = senderName;
		this.commentTitle = getTitle(this.fromUserId, senderName);
		// Unlike the seven-argument constructor, this one builds fullMessage from message instead
		// of decoding a separate argument.
		this.fullMessage = getFullMessage(this.fromUserId, this.senderName, this.message);
		this.titleForFeed = UiUtility.getCommentTitle(this, this.fromUserId, this.senderName);
		this.viewProperty.maxLineCountToShow = getLineCount();
	}
	/**
	 * Blank and HTML messages come back unchanged; plain text is wrapped in a font tag with the
	 * feed text colour.
	 */
	public String getFullMessage(String fromUserId, String senderName, String message) {
		String returnMessage;
		if (message.trim().isEmpty())
		{
			returnMessage = message;
		}
		else
		{
			if(com.chinalwb.are.Util.isHtml(message))
				returnMessage = message;
			else
				returnMessage = "<font color='"+ Constants.COLOR_FEED_TEXT +"'>"+message+"</font>";
		}
		return returnMessage;
	}

	/**
	 * fromUserId must not be null. An id of "0" gives the sender name in bold, Engage.felixId is
	 * shown with Engage.myFullName, and any other id goes through UiUtility.formatFromUser with
	 * the sender name. Each branch adds the closing font tag.
	 */
	public String getTitle(String fromUserId, String senderName) {
		StringBuilder builder = new StringBuilder();
		builder.append("<font color='").append(Constants.COLOR_BLACK).append("'>");

		if (fromUserId.equals("0"))
			builder.append("<b>").append(senderName).append("</b></font>");
		else {
			if (fromUserId.equals(Engage.felixId)) {
				builder.append(UiUtility.formatFromUser(fromUserId, Engage.myFullName));
			} else {
				builder.append(UiUtility.formatFromUser(fromUserId,senderName));
			}

			builder.append("</font>");
		}
		return builder.toString();
	}
	/**
	 * Works like getTitle but always writes a bold plain name, with no "0" case and no call to
	 * formatFromUser.
	 */
	public String getTitleForZendesk(String fromUserId, String senderName) {
		StringBuilder builder = new StringBuilder();
		builder.append("<font color='").append(Constants.COLOR_BLACK).append("'>");

		if (fromUserId.equals(Engage.felixId))
			builder.append("<b>").append(Engage.myFullName).append("</b></font>");
		else
			builder.append("<b>").append(senderName).append("</b></font>");
		return builder.toString();
	}
	public void deleteAttachment(String id) {
		if (attachments != null) {
			// The size is read once, so the loop must stop after a removal; only the first
			// attachment with a matching id is removed.
			for (int i = 0, size = attachments.size(); i < size; ++i) {
				if (attachments.get(i).id.equals(id)) {
					attachments.remove(i);
					break;
				}
			}
		}
	}

	@Override
	public String getName() {
		return senderName;
	}
	/**
	 * Counts repository-backed attachments, media (images or video) and other files separately.
	 * Media alone gives 9 lines, media together with any other kind gives 5, and no media gives
	 * 14. For example, one image gives 9, an image plus a non-media file gives 5, and a non-media
	 * file alone gives 14.
	 */
	public int getLineCount(){
		int maxLineCount;
		ArrayList list = new ArrayList();
		ArrayList otherFileList = new ArrayList();
		ArrayList mediaList = new ArrayList();
		int size = attachments.size();
		for(int i=0; i<size; i++){
			Attachment attachment =  attachments.get(i);
			if(attachment.repositoryType != null) {
				list.add(attachment);
			} else {
				String extension = FileUtility.getExtentionOfFile(attachment.name);

				if(FileUtility.isImage(extension) || FileUtility.isVideoAttachment(attachment)){
					mediaList.add(attachment);
				}else{
					otherFileList.add(attachment);
				}
			}
		}
		if(!mediaList.isEmpty()){
			if (otherFileList.isEmpty() && list.isEmpty()) {
				maxLineCount = 9;
			}else
				maxLineCount = 5;
		} else {
			maxLineCount = 14;
		}
		return maxLineCount;
	}
	public boolean merge(MModel toMerge) {
		super.merge(toMerge);

		Comment temp = (Comment) toMerge;
		this.message = temp.message;
		this.fromUserId = temp.fromUserId;
		this.platform = temp.platform;
		this.createdAt = temp.createdAt;
		this.updatedAt = temp.updatedAt;
		this.senderName = temp.senderName;
		this.fullMessage = temp.fullMessage;
		// Runs before this.attachments is replaced, so it receives both the cached list and the
		// incoming list.
		Utility.optimizeAttachments(this.attachments, temp.attachments);
		this.attachments = temp.attachments;
		this.likeCount = temp.likeCount;
		this.iLiked = temp.iLiked;
		this.senderImgURL = temp.senderImgURL;
		this.optionID = temp.optionID;
		this.postedToZendesk = temp.postedToZendesk;
		this.isEdited = temp.isEdited;
		this.isSystem = temp.isSystem;
		this.titleForFeed = temp.titleForFeed;
		this.commentTitle = temp.commentTitle;
		// Rebuilt after the attachments are replaced, because getLineCount reads this.attachments.
		this.viewProperty = new ViewProperties();
		this.viewProperty.maxLineCountToShow = getLineCount();
		this.commentType = temp.commentType;
		this.disLikeCount = temp.disLikeCount;
		this.iDisLiked = temp.iDisLiked;
		this.isAcceptedAnswer = temp.isAcceptedAnswer;
		if(temp.parentID != null && !temp.parentID.isEmpty() && !temp.parentID.equals("-1"))
			this.parentID = temp.parentID;
		this.childCommentList = temp.childCommentList;
		this.superlikeCount = temp.superlikeCount;
		this.hahaCount = temp.hahaCount;
		this.yayCount = temp.yayCount;
		this.wowCount = temp.wowCount;
		this.sadCount = temp.sadCount;
		this.isSuperliked = temp.isSuperliked;
		this.isHaha = temp.isHaha;
		this.isYay = temp.isYay;
		this.isWow = temp.isWow;
		this.isSad = temp.isSad;
		this.gifList = temp.gifList;
		this.msgContentType = temp.msgContentType;
		this.msgContentUrl = temp.msgContentUrl;
		this.commentMsgLocale = temp.commentMsgLocale;
		this.showTranslatedText = temp.showTranslatedText;
		// Once this copy shows translated text it stays shown, and a translation already held is
		// kept; incoming values fill these only when they are unset.
		if (!isShowingTranslatedlText) {
			this.isShowingTranslatedlText = temp.isShowingTranslatedlText;
		}
		if (this.commentTranslatedText == null || this.commentTranslatedText.isEmpty()) {
			this.commentTranslatedText = temp.commentTranslatedText;
		}
		this.hashTags = temp.hashTags;
		this.isContainsHashTag = temp.isContainsHashTag;
		// The angry, laugh and love counts, voting, marks, the read and pinned flags, mentions and
		// format are not copied and keep this object's values.
		this.extraPropertiesMap = temp.extraPropertiesMap;
		return true;
	}
}
