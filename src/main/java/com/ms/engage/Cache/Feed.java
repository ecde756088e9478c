/*
 * Feed is a Room entity for one post. It is built either from a HashMap with short keys or from
 * already-typed values, and it is kept up to date in memory. The HashMap constructor hands the
 * shared parsing to the long String constructor. It then adds poll choices, comments with their
 * vote counts, attachments, event details and project lock state. merge copies a newer Feed into
 * an existing instance. The data constructors and merge finish by recomputing viewProperty, whose
 * line limit depends on the mix of attachments.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.ms.engage.Engage;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

/**
 * Feed hold the feed information
 */
@Entity
public class Feed extends MModel {

	/**
	 * Primary key of the Room table. The data constructors and getIntance pass the same value to
	 * the MModel super constructor. The no-arg constructor passes "-1" and leaves this field null.
	 */
	@NonNull @PrimaryKey
	public String feedId;
	public String convId;
	/** Translation of the post's text, kept while the post is shown (not stored). */
	@Ignore
	public boolean hasTranslation, isTranslated;
	@Ignore
	public String translatedText;
	public String fromUserId;
	public String toUserId;
	public String toUserName;
	public String feedType;
	public String convName;
	public String name;
	public String title;
	public String imgUrl;
	public String createdAt;
	public String updatedAt;
	/**
	 * Set from the lock flag: "Y" sets isLocked and "S" sets isSecret. Project data from
	 * MATeamsCache can later override both.
	 */
	public boolean isLocked;
	public boolean isSecret;
	public String category;
	/**
	 * Index of category within Constants.STR_CATEGORY_ARRAY, matched ignoring case by
	 * updateCategoryIndex; it stays -1 while no entry matches.
	 */
	public int intCategory = -1;
	public String feedMessage;
	public String fullFeedMessage;
	public String platform;

	/**
	 * Labels of the three fixed poll slots. For category "O" each non-blank label is kept and its
	 * count reset to 0; for category "E" the labels go through Utility.decodeUnicode.
	 */
	public String pollLable1;
	public String pollLable2;
	public String pollLable3;

	public int pollVote1;
	public int pollVote2;
	public int pollVote3;

	public boolean isPollClosed;
	/**
	 * For category "O", a vote of "1", "2" or "3" is replaced by the matching label. updatePoll
	 * overwrites it with the decoded text of a comment whose sender equals Engage.felixId.
	 */
	public String yourVote;

	public String mLink;
	public int likeCount;
	public boolean isLiked;
	public boolean isWatched;
	public boolean isUnseen;
	public boolean isUpdating;
	/**
	 * Comment objects in received order, stored through FeedTypeConverter. getComment casts every
	 * element to Comment, while findComment skips any element that is not one.
	 */
	@TypeConverters({FeedTypeConverter.class})
	public MModelVector comments = new MModelVector();
	public boolean isEdited;
	public int commentCount;
	public String detailsURL;

	public String companyNewsHeader;
	public boolean isCompanyAnnouncement;
	public boolean isAnnouncement;
	public boolean isCompanyMustRead;
	public boolean isDepartmentMustRead;
	public String documentID;
	public boolean areCommentsEnabled = true;
	public boolean isAlertPost;
	public String activityImgurl;
	public String watchedSubCategory;
	public String prjFeedVisibility;

	public String feedEventRSVPValue;
	/**
	 * Holds entries from both ATTACHMENT_LIST and ATTACHMENT_REFERENCE_LIST, in that order.
	 * computeMaxLineCount sorts them by kind, and category "D" takes its message from the first
	 * entry's name.
	 */
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList<Attachment> attachments = new ArrayList<>();
	/**
	 * Marked transient, so Java serialization skips the drawable; the HashMap constructor fills
	 * only activityImgurl.
	 */
	public transient Drawable activityImg = null;
	/**
	 * Kept as strings; the HashMap constructor fills them only for category "V".
	 */
	public String feedEventStartDate;
	public String feedEventEndDate;
	public String feedEventTitle;
	public String feedEventID;
	public String feedEventLocation = "";
	public String feedEventNote = "";
	public String event_detail_hash = "";
	public String event_day_based_flag = "";
	public boolean isRecEvent;
	public String feedEventRecStartDate;
	public String feedEventRecEndDate;
	public String feedEventNextRecEndDate;
	public String feedEventLastRecEndDate;

	public int feedRequestResponse = 2;
	//ideas fields
	public String ideaTitle = "";
	public String ideaCampId = "";
	public String ideaCampTitle;
	public String ideaStatus;
	public int teamTypeRequest = 0;
	public String feedHeaderTitle = "";
	public String feedHeaderMessage = "";
	public String feedRawTitle = "";

	//milestones fields
	public String milestoneStatus = "";
	public String milestoneDueDate = "";

	//flag to check past or future event.
	public boolean isPastEvent;

	public String strippedDesc;
	public boolean isAcknowledge;
	public boolean isAckRequired;
	public boolean isAcked;

	public String tileUrl;

	//poll question details
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList pollOptionsList = new ArrayList();
	/**
	 * Kept as text, and set only when poll_close_time holds a non-null value.
	 */
	public String pollCloseTime;
	public boolean pollMultiplVoteAllowed;
	public boolean pollCommentAllowed;
	/**
	 * Vote count per choice, keyed by the Integer index of the choice in pollOptionsList.
	 * readPollChoices seeds every key with 0, and updatePoll adds one per vote.
	 */
	@TypeConverters({FeedTypeConverter.class})
	public HashMap pollOptionsValuesMap = new HashMap();
	public String pollNotifyVoteAllowed = "1";
	@TypeConverters({FeedTypeConverter.class})
	public LinkedHashMap extraPropertiesMap = new LinkedHashMap();
	/**
	 * True when the map carried custom_poll_choices, false when the default choices were used.
	 */
	public boolean hasCustomLabels;
	public String mustReadAckOption;
	//expire reminder info
	public String expireOption;
	public String expireOn;
	//URL for additional info icon
	public String feedAdditionalInfoUrl;
	public String trackerAdditionalInfoUrl;
	//Highlighted Feeds
	public boolean isHighlighted;
	public boolean convHasGuestUsers;

	//Quiz fields
	public String quizID;
	public boolean isQuizEnabled;
	public boolean isquizMandatory;
	public boolean isEndDateEnabled;
	public int noOfQuestions;
	public int answeredCount;
	/**
	 * Stays -1 until set; merge copies it only when the merged category is "QZ" or "SU".
	 */
	public int isQuizCompleted = -1;
	public String takenOn;
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList quizUserNameList = new ArrayList();
	public String hidden_player_count;
	@TypeConverters({FeedTypeConverter.class})
	public QuizSurveyModel quiz;

	public boolean isMention;
	public String remaining_audience_count;
	public boolean isAnonymousQuizSurvey;
	public boolean canDelete; //Permission to delete the discussions

	//Attachments
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList feedReferenceAttachments = new ArrayList();
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList feedDocAttachments = new ArrayList();
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList feedImageAttachments = new ArrayList();

	//Gif
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList gifList = new ArrayList();
	public boolean isAttachmentContainVideo;

	@TypeConverters({FeedTypeConverter.class})
	public HashMap ccTeamDataMap = new HashMap();
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList projectIdList;
	public int superlikeCount;
	public int hahaCount;
	public int yayCount;
	public int wowCount;
	public int sadCount;
	public boolean isSuperliked;
	public boolean isHaha;
	public boolean isYay;
	public boolean isWow;
	public boolean isSad;

	public boolean isPostVoiceEnabled = false;
	public String postVoiceUrl = "";

	public String gamificationPoints;
	public String msgContentType = "";
	public String msgContentUrl;

	public boolean isSystem;

	@TypeConverters({FeedTypeConverter.class})
	public ArrayList recFeedCoreValues = new ArrayList();
	public String rewardPoints;
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList mangoReferencesList = new ArrayList();
	public boolean canEdit = false;
	public boolean hasStories = false;
	public int statusType;
	public boolean isAutomationFeed = false;

	public String colorCode;
	public String icon_url;
	public String subCategory;
	public boolean isBoostPostDm = false;

	//hashtags
	@TypeConverters({FeedTypeConverter.class})
	public ArrayList hashTags = new ArrayList();
	public boolean isHashTag;

	public String feedMsgLocale = "";
	public String feedTranslatedText;
	public boolean showTranslatedText = false;
	public boolean isShowingTranslatedlText = false;

	public String iconProperties;

	public int ackCount;
	public int totalNewsCount;
	public int totalViewCount;
	public String feedDBType ="";
	public String remainingUserCount = "";
	/**
	 * Marked transient like postCategories, yet merge still copies both from the incoming feed.
	 */
	public transient boolean isFeedArchived = false;
	public transient String postCategories = "";

	// Read by the feed details screen; not stored in the table.
	@Ignore
	public String accessType, actualEndTime, actualStartTime, additionalLikeCount, altContent, awardImageUrl,
			badgeColor, badgeText, badgeUrl, categoryId, endDate, endTime, eventDescription, eventStatus,
			feedCategory, gifUrl, groupId, groupImageUrl, groupType, lastComment, lastRecordingTime,
			linkDescription, linkImageUrl, linkTitle, linkType, linkUrl, location, messageId, nextRecordingTime,
			notes, organizerName, ownerName, parentId, plainText, pollEndDate, postType, previewImageUrl,
			projectId, refId, referenceId, startTime, storyCount, subType, targetLink, targetType, teamType,
			trackerType, url, awardName, description, status, subject = "";
	@Ignore
	public String contentFormat = "";
	@Ignore
	public int attemptStatus, categoryType, contentType, likeMode, sourceTab, sourceType;
	@Ignore
	public int firstReactionCount, secondReactionCount, thirdReactionCount, fourthReactionCount,
			fifthReactionCount, sixthReactionCount;
	@Ignore
	public boolean actionApplied, allowFormComments, allowHashtags, allowLinks, canShowActions, categoryChanged,
			directLike, forceImage, hasAccess, hasAttachmentAccess, hasJoined, isAnimated, isAnnouncementUnread,
			isCommentDisabled, isCommentPoll, isMultiChoice, isMustRead, isMustReadUnread, isOpen, isPinned,
			isPrivate, isRead, isRestricted, isStarred, isStarted, isStatusHidden, isTapToView, isTracked,
			isViewed, requiresAction, showActions, showLikeCount, useAltContent;
	@Ignore
	public HashMap<String, String> integrationFields = new HashMap<>();
	/**
	 * Created for each instance, so likeInfo.summary can be written without first creating the
	 * holder.
	 */
	@Ignore
	public LikeInfo likeInfo = new LikeInfo();
	@Ignore
	public ArrayList<EngageUser> awardees = new ArrayList<>(), storyMembers = new ArrayList<>();
	
	/**
	 * Leaves the MModel id at "-1", feedId null, intCategory -1 and viewProperty null.
	 * viewProperty must be assigned before updateProperties is called, because that method writes
	 * into it.
	 */
	public Feed() {
		super("-1");
	}

	/**
	 * Called only by getIntance. showCommentView starts true and maxLineCountToShow stays 0,
	 * because computeMaxLineCount is not run here.
	 */
	private Feed (String strId) {
		super(strId);
		viewProperty = new ViewProperties();
		viewProperty.showCommentView = true;
	}

	/**
	 * Builds a placeholder Feed that holds just the id. category is "" rather than null, and
	 * intCategory stays -1 because updateCategoryIndex is not called.
	 */
	public static Feed getIntance(String feedId) {
		Feed feed = new Feed(feedId);
		feed.feedId = feedId;
		feed.category = "";
		return feed;
	}

	/**
	 * Parses one feed from string flags. "Y" strings become booleans, GRP or LST conversations get
	 * a decoded name, the recipient's name comes from MAColleaguesCache, and the full message is
	 * built for the category. p_boolIsUpdating and p_strFeedCreatedTime must be non-null, since
	 * equals and trim are called on them. The int passed as p_intTranslatedMsg is stored as
	 * likeCount.
	 */
	public Feed(String p_strFeedId, String p_strFeedType, String p_strFromFirstName, String p_strFeedMessage, String p_strConvId,
			String p_strConvName, String p_strFromUserId, String p_strToUserId, String p_strPlatform, String p_strFeedCreatedTime,
			String p_strIsLocked, String p_strCategory, String p_strPollLabel1, String p_strPollLabel2, String p_strPollLabel3,
			String p_strMessageType, String p_strImgUrl, boolean p_boolIsUnseen, String p_strPollVote, String p_strYourVote,
			String p_strIsPollClosed, String p_boolIsUpdating, String p_strPollUrl, String p_strWatchedCount, int p_intTranslatedMsg,
			String p_strImpressionLikeCount) {

		super(p_strFeedId);
		viewProperty = new ViewProperties();
		this.convId = p_strConvId;
		this.fromUserId = p_strFromUserId;
		this.toUserId = p_strToUserId;
		this.feedId = p_strFeedId;
		// Only "Y" locks and only "S" marks the feed secret; null or any other value leaves both
		// false.
		if (p_strIsLocked != null) {
			this.isLocked = p_strIsLocked.equals("Y");
			this.isSecret = p_strIsLocked.equals("S");
		}

		this.feedType = p_strFeedType;
		// convName stays null for other feed types or when there is no conversation id.
		if (this.feedType != null && (this.feedType.equals("GRP") || this.feedType.equals("LST")) && p_strConvId != null) {
			this.convName = p_strConvName;
			this.convName = Utility.decodeData(p_strConvName);
		}

		this.name = p_strFromFirstName;
		this.yourVote = p_strYourVote;
		this.title = p_strMessageType;
		this.imgUrl = p_strImgUrl;
		this.isUnseen = p_boolIsUnseen;
		this.isUpdating = p_boolIsUpdating.equals("Y");

		MAColleaguesCache.getInstance();
		// toUserName stays null when the recipient is not cached, and it reaches
		// getFullFeedMessage in that state.
		MUser userCached = MAColleaguesCache.getColleague(this.toUserId);
		if (userCached != null) {
			this.toUserName = userCached.name;
		}

		// Normalises the feed type: "PRV" becomes "WAL" and every other value is kept. The
		// original p_strFeedType, not this result, is what reaches getFullFeedMessage.
		if (this.feedType == null || !this.feedType.equals("GRP")) {
			if (this.feedType != null && this.feedType.equals("PRV"))
				this.feedType = "WAL";
			else if (this.feedType != null && this.feedType.equals("ALL"))
				this.feedType = "ALL";
		}
		this.category = p_strCategory;
		// category must be non-null here, because updateCategoryIndex calls equalsIgnoreCase on
		// it.
		updateCategoryIndex();
		this.fullFeedMessage = getFullFeedMessage(this.category, this.toUserName, this.fromUserId, this.toUserId, this.name,
				p_strFeedType, p_strFeedMessage, p_strPlatform, p_strMessageType, p_strConvName);
		this.platform = p_strPlatform;
		// Trimmed, so whitespace around the given time does not reach createdAt.
		this.createdAt = p_strFeedCreatedTime.trim();

		if (this.category != null && this.category.equals("O")) // poll
		{
			if (p_strPollLabel1 != null && p_strPollLabel1.trim().length() > 0) {
				this.pollLable1 = p_strPollLabel1;
				this.pollVote1 = 0;
			}
			if (p_strPollLabel2 != null && p_strPollLabel2.trim().length() > 0) {
				this.pollLable2 = p_strPollLabel2;
				this.pollVote2 = 0;
			}
			if (p_strPollLabel3 != null && p_strPollLabel3.trim().length() > 0) {
				this.pollLable3 = p_strPollLabel3;
				this.pollVote3 = 0;
			}

			// Example: a vote of "2" with labels "Red", "Blue" and "" stores "Blue" in yourVote.
			// Any other value keeps the raw vote string assigned earlier.
			if (p_strYourVote != null) {
				if (p_strYourVote.equals("1"))
					this.yourVote = p_strPollLabel1;
				else if (p_strYourVote.equals("2"))
					this.yourVote = p_strPollLabel2;
				else if (p_strYourVote.equals("3"))
					this.yourVote = p_strPollLabel3;
			}

			if (p_strIsPollClosed != null)
				this.isPollClosed = !p_strIsPollClosed.equals("Y");
		}

		// Category "E" only decodes the labels; vote counts are not touched and yourVote keeps the
		// raw value.
		if (this.category != null && this.category.equals("E")) // Poll Label
																// can be
																// Emoji.
		{
			if (p_strPollLabel1 != null && p_strPollLabel1.trim().length() > 0) {
				this.pollLable1 = Utility.decodeUnicode(p_strPollLabel1);
			}
			if (p_strPollLabel2 != null && p_strPollLabel2.trim().length() > 0) {
				this.pollLable2 = Utility.decodeUnicode(p_strPollLabel2);
			}
			if (p_strPollLabel3 != null && p_strPollLabel3.trim().length() > 0) {
				this.pollLable3 = Utility.decodeUnicode(p_strPollLabel3);
			}
		}

		this.feedMessage = p_strFeedMessage;
		this.mLink = p_strPollUrl;
		this.likeCount = p_intTranslatedMsg;
		if (p_strImpressionLikeCount != null) {
			this.isLiked = p_strImpressionLikeCount.equals("Y");
		}
		// Runs last so the expansion check and line limit see the finished fields. The attachments
		// list is still empty here, so computeMaxLineCount gives 14 until it is recomputed.
		viewProperty.showCommentView = UiUtility.showExpandableView(this);
		viewProperty.maxLineCountToShow = computeMaxLineCount();
	}

	/**
	 * Same parsing as the constructor above, plus the idea title and campaign id. Here the lock
	 * flag sets only isLocked, and the "E" label decoding is not done.
	 */
	public Feed(String p_strFeedId, String p_strFeedType, String p_strFromFirstName, String p_strFeedMessage, String p_strConvId,
			String p_strConvName, String p_strFromUserId, String p_strToUserId, String p_strPlatform, String p_strFeedCreatedTime,
			String p_strIsLocked, String p_strCategory, String p_strPollLabel1, String p_strPollLabel2, String p_strPollLabel3,
			String p_strMessageType, String p_strImgUrl, boolean p_boolIsUnseen, String p_strPollVote, String p_strYourVote,
			String p_strIsPollClosed, String p_boolIsUpdating, String p_strPollUrl, String p_strWatchedCount, int p_intTranslatedMsg,
			String p_strImpressionLikeCount, String idea_title, String p_strCampId) {

		super(p_strFeedId);
		viewProperty = new ViewProperties();
		this.convId = p_strConvId;
		this.fromUserId = p_strFromUserId;
		this.toUserId = p_strToUserId;
		this.feedId = p_strFeedId;
		if (p_strIsLocked != null)
			this.isLocked = p_strIsLocked.equals("Y");

		this.feedType = p_strFeedType;
		if (this.feedType != null && (this.feedType.equals("GRP") || this.feedType.equals("LST")) && p_strConvId != null) {
			this.convName = p_strConvName;
			this.convName = Utility.decodeData(p_strConvName);
		}

		this.name = p_strFromFirstName;
		this.yourVote = p_strYourVote;
		this.title = p_strMessageType;
		this.imgUrl = p_strImgUrl;
		this.isUnseen = p_boolIsUnseen;
		this.isUpdating = p_boolIsUpdating.equals("Y");

		MAColleaguesCache.getInstance();
		MUser userCached = MAColleaguesCache.getColleague(this.toUserId);
		if (userCached != null) {
			this.toUserName = userCached.name;
		}

		if (this.feedType == null || !this.feedType.equals("GRP")) {
			if (this.feedType != null && this.feedType.equals("PRV"))
				this.feedType = "WAL";
			else if (this.feedType != null && this.feedType.equals("ALL"))
				this.feedType = "ALL";
		}
		this.category = p_strCategory;
		updateCategoryIndex();
		// Assigned before getFullFeedMessage, which reads the ideaTitle field to build the bold
		// header for categories "I" and "S".
		this.ideaTitle = idea_title;
		this.ideaCampId = p_strCampId;
		this.fullFeedMessage = getFullFeedMessage(this.category, this.toUserName, this.fromUserId, this.toUserId, this.name,
				p_strFeedType, p_strFeedMessage, p_strPlatform, p_strMessageType, p_strConvName);
		this.platform = p_strPlatform;
		this.createdAt = p_strFeedCreatedTime.trim();

		if (this.category != null && this.category.equals("O")) // poll
		{
			if (p_strPollLabel1 != null && p_strPollLabel1.trim().length() > 0) {
				this.pollLable1 = p_strPollLabel1;
				this.pollVote1 = 0;
			}
			if (p_strPollLabel2 != null && p_strPollLabel2.trim().length() > 0) {
				this.pollLable2 = p_strPollLabel2;
				this.pollVote2 = 0;
			}
			if (p_strPollLabel3 != null && p_strPollLabel3.trim().length() > 0) {
				this.pollLable3 = p_strPollLabel3;
				this.pollVote3 = 0;
			}

			if (p_strYourVote != null) {
				if (p_strYourVote.equals("1"))
					this.yourVote = p_strPollLabel1;
				else if (p_strYourVote.equals("2"))
					this.yourVote = p_strPollLabel2;
				else if (p_strYourVote.equals("3"))
					this.yourVote = p_strPollLabel3;
			}

			if (p_strIsPollClosed != null)
				this.isPollClosed = !p_strIsPollClosed.equals("Y");
		}

		this.feedMessage = p_strFeedMessage;
		this.mLink = p_strPollUrl;
		this.likeCount = p_intTranslatedMsg;
		if (p_strImpressionLikeCount != null) {
			this.isLiked = p_strImpressionLikeCount.equals("Y");
		}
		viewProperty.showCommentView = UiUtility.showExpandableView(this);
		viewProperty.maxLineCountToShow = computeMaxLineCount();
	}

	/**
	 * Builds a feed from values that are already typed. Booleans and counts are taken as given,
	 * fullFeedMessage is not rebuilt, and no cache lookups are made.
	 */
	public Feed(String p_strFeedId, String p_strFeedType, String p_strFromFirstName, String p_strFeedMessage,
			String p_strFullFeedMessage, String p_strConvId, String p_strConvName, String p_strFromUserId, String p_strToUserId,
			String p_strToUserName, String p_strPlatform, String p_strFeedCreatedTime, boolean p_strIsLocked, String p_strCategory,
			String p_strPollLabel1, String p_strPollLabel2, String p_strPollLabel3, int p_intPollVote1, int p_intPollVote2,
			int p_intPollVote3, String p_strMessageType, String p_strImgUrl, boolean p_boolIsUnseen, String p_strYourVote,
			boolean p_boolIsPollClosed, String p_strPollUrl, boolean p_intWatchedCount, int p_intLikeCount, boolean p_boolIsLiked) {

		super(p_strFeedId);
		viewProperty = new ViewProperties();
		this.convId = p_strConvId;
		this.fromUserId = p_strFromUserId;
		this.toUserId = p_strToUserId;
		this.feedId = p_strFeedId;
		this.isLocked = p_strIsLocked;

		this.feedType = p_strFeedType;
		this.convName = p_strConvName;

		this.category = p_strCategory;
		updateCategoryIndex();
		this.name = p_strFromFirstName;
		this.yourVote = p_strYourVote;
		this.title = p_strMessageType;
		this.imgUrl = p_strImgUrl;
		this.isUnseen = p_boolIsUnseen;

		this.toUserName = p_strToUserName;
		// Only feedMessage goes through Utility.decodeTags; fullFeedMessage is stored exactly as
		// passed.
		this.feedMessage = Utility.decodeTags(p_strFeedMessage);
		this.fullFeedMessage = p_strFullFeedMessage;
		this.platform = p_strPlatform;
		this.createdAt = p_strFeedCreatedTime;

		this.pollLable1 = p_strPollLabel1;
		this.pollVote1 = p_intPollVote1;

		this.pollLable2 = p_strPollLabel2;
		this.pollVote2 = p_intPollVote2;

		this.pollLable3 = p_strPollLabel3;
		this.pollVote3 = p_intPollVote3;

		this.yourVote = p_strYourVote;
		this.isPollClosed = p_boolIsPollClosed;
		this.mLink = p_strPollUrl;
		this.isWatched = p_intWatchedCount;
		this.likeCount = p_intLikeCount;
		this.isLiked = p_boolIsLiked;
		viewProperty.showCommentView = UiUtility.showExpandableView(this);
		viewProperty.maxLineCountToShow = computeMaxLineCount();
	}

	/*
	 * getFullFeedMessage() method is used to return proper message as per
	 * feedCategory.
	 */
	public String getFullFeedMessage(String strCategory_p, String strFromFirstName_p, String strFromUserId_p, String strToUserId_p,
			String strFromInactiveFirstName_p, String strFeedType_p, String strFeedMessage_p, String strPlatform_p,
			String strMessageType_p, String convName) {

		// Builds the displayed message from the category code. "W", "P", "G", "C" and "TR" are
		// wrapped in a font tag with Constants.COLOR_FEED_TEXT. "I" and "S" get the ideaTitle
		// field in bold, a newline and the text. The other listed codes return the text unchanged,
		// and codes outside the list go through UiUtility.formatFeedMessage. Only strCategory_p,
		// strFeedMessage_p and ideaTitle decide the result.
		String p_strMessage = "";
		if ((strCategory_p == null) || strCategory_p.equals("E") || strCategory_p.equals("K") || strCategory_p.equals("B")
				|| strCategory_p.equals("I") || strCategory_p.equals("O") || strCategory_p.equals("D") || strCategory_p.equals("T")
				|| strCategory_p.equals("P") || strCategory_p.equals("G") || strCategory_p.equals("M") || strCategory_p.equals("W")
				|| strCategory_p.equals("V") || strCategory_p.equals("S") || strCategory_p.equals("C") || strCategory_p.equals("TR")
				|| strCategory_p.equals("GM") || strCategory_p.equals("SU") || strCategory_p.equals("QZ") || strCategory_p.equals("GR")
				|| strCategory_p.equals("BL")) {

			if (strCategory_p != null && strCategory_p.equals("W") || strCategory_p.equals("P") || strCategory_p.equals("G")
					|| strCategory_p.equals("C") || strCategory_p.equals("TR")) {
				p_strMessage = "<font color = " + Constants.COLOR_FEED_TEXT + ">" + strFeedMessage_p + "</font>";
			} else if (strCategory_p.equals("I") || strCategory_p.equals("S")) {
				p_strMessage = "<font color='" + Constants.COLOR_FEED_TEXT + "'><b>" + ideaTitle + "</b></font>" + "\n"
						+ strFeedMessage_p;
				// The added newline makes this test true, so every newline becomes <br>. Example:
				// title "Plan" and text "a\nb" end as the bold Plan, then <br>a<br>b.
				if (p_strMessage.contains("\n")) {
					p_strMessage = p_strMessage.replaceAll("\n", "<br>");
				}
			} else {
				p_strMessage = strFeedMessage_p;
			}
		} else {
			if (strFromFirstName_p != null) {
				p_strMessage = UiUtility.formatFeedMessage(strFeedMessage_p);
			} else {
				p_strMessage = UiUtility.formatFeedMessage(strFeedMessage_p);
			}
		}
		return p_strMessage;
	}

	/**
	 * Gives the same result as getFullFeedMessage for the same arguments and the same ideaTitle.
	 */
	public String getFeedMessage(String strCategory_p, String strFromFirstName_p, String strFromUserId_p, String strToUserId_p,
			String strFromInactiveFirstName_p, String strFeedType_p, String strFeedMessage_p, String strPlatform_p,
			String strMessageType_p, String convName) {

		String p_strMessage = "";
		if ((strCategory_p == null) || strCategory_p.equals("E") || strCategory_p.equals("K") || strCategory_p.equals("B")
				|| strCategory_p.equals("I") || strCategory_p.equals("O") || strCategory_p.equals("D") || strCategory_p.equals("T")
				|| strCategory_p.equals("P") || strCategory_p.equals("G") || strCategory_p.equals("M") || strCategory_p.equals("W")
				|| strCategory_p.equals("V") || strCategory_p.equals("S") || strCategory_p.equals("C") || strCategory_p.equals("TR")
				|| strCategory_p.equals("GM") || strCategory_p.equals("SU") || strCategory_p.equals("QZ") || strCategory_p.equals("GR")
				|| strCategory_p.equals("BL")) {

			if (strCategory_p != null && strCategory_p.equals("W") || strCategory_p.equals("P") || strCategory_p.equals("G")
					|| strCategory_p.equals("C") || strCategory_p.equals("TR")) {
				p_strMessage = "<font color = " + Constants.COLOR_FEED_TEXT + ">" + strFeedMessage_p + "</font>";
			} else if (strCategory_p.equals("I") || strCategory_p.equals("S")) {
				p_strMessage = "<font color='" + Constants.COLOR_FEED_TEXT + "'><b>" + ideaTitle + "</b></font>" + "\n"
						+ strFeedMessage_p;
				if (p_strMessage.contains("\n")) {
					p_strMessage = p_strMessage.replaceAll("\n", "<br>");
				}
			} else {
				p_strMessage = strFeedMessage_p;
			}
		} else {
			if (strFromFirstName_p != null) {
				p_strMessage = UiUtility.formatFeedMessage(strFeedMessage_p);
			} else {
				p_strMessage = UiUtility.formatFeedMessage(strFeedMessage_p);
			}
		}
		return p_strMessage;
	}

	@Override
	public String getName() {
		// Returns null rather than any of the name fields.
		return null;
	}

	@Override
	public String toString() {
		// Returns the raw feedMessage, which is null when no message was given.
		return feedMessage;
	}

	/**
	 * Linear, case-insensitive search. On a miss, intCategory keeps its earlier value, so merging
	 * to an unknown category leaves the previous index in place.
	 */
	private void updateCategoryIndex() {
		for (int i = 0; i < Constants.STR_CATEGORY_ARRAY.length; i++) {
			if (this.category.equalsIgnoreCase(Constants.STR_CATEGORY_ARRAY[i])) {
				intCategory = i;
				return;
			}
		}
	}

	/**
	 * Reads one feed from a map keyed by short codes, labelled in the comments below, and runs the
	 * shared String constructor. It then fills in poll choices, comments, attachments, references,
	 * visibility, secrecy, comment count, event details and project lock. "LC" must be present and
	 * numeric, since "" + null gives "null" and Integer.parseInt throws on it. isUpdating is
	 * always passed as "N" and isUnseen as false.
	 */
	public Feed(HashMap p_objFeed) {
		this((String) p_objFeed.get("HI") /* feedId */, (String) p_objFeed.get("HT") /* feedType */,
				Utility.decodeTags((String) p_objFeed.get("ME")) /* strFromFirstName_p */,
				Utility.decodeTags((String) p_objFeed.get("MX")) /* strFeedMessage_p */, (String) p_objFeed.get("OI") /* conv_Id */,
				(String) p_objFeed.get("ON") /* conv_name */, (String) p_objFeed.get("FD") /* fromUserId */,
				(String) p_objFeed.get("HO") /* toUserId */, (String) p_objFeed.get("PF") /* platform */,
				(String) p_objFeed.get("SB") /* FeedCreatedTime */, (String) p_objFeed.get("IZ") /* isLocked */,
				(String) p_objFeed.get("TE") /* category */, (String) p_objFeed.get("label1") /* pollLable1 */,
				(String) p_objFeed.get("label2") /* pollLable2 */, (String) p_objFeed.get("label3") /* pollLable3 */,
				(String) p_objFeed.get("FTG") /* msgType */, Utility.convertToHDImage((String) p_objFeed.get("UU")) /* imgUrl */,
				false, null, (String) p_objFeed.get("your_vote") /* yourVote */, (String) p_objFeed.get("PJ") /* isClosed */,
				"N" /* isUpdating */, (String) p_objFeed.get("URL") /* PollUrl */, (String) p_objFeed.get("WC") /* WC */,
				Integer.parseInt("" + p_objFeed.get("LC")) /* LC */, (String) p_objFeed.get("ILC") /* ILC */);

		if ("O".equals(this.category))
			readPollChoices(p_objFeed); // before the comments, whose votes count on the choices
		addComments(p_objFeed);

		// Regular and reference attachments share one list. Before an Attachment is built from
		// each entry, its map is changed: this feed's id is put under "HI" and an empty "NI" is
		// added.
		if (p_objFeed.containsKey("ATTACHMENT_LIST")) {
			ArrayList p_arrList = (ArrayList) p_objFeed.get("ATTACHMENT_LIST");
			int intSize = p_arrList.size();
			for (int i = 0; i < intSize; i++) {
				HashMap p_objAttachment = (HashMap) p_arrList.get(i);
				p_objAttachment.put("HI", this.feedId);
				p_objAttachment.put("NI", "");
				this.attachments.add(new Attachment(p_objAttachment));
			}
		}

		if (p_objFeed.containsKey("ATTACHMENT_REFERENCE_LIST")) {
			ArrayList p_arrList = (ArrayList) p_objFeed.get("ATTACHMENT_REFERENCE_LIST");
			int intSize = p_arrList.size();
			for (int i = 0; i < intSize; i++) {
				HashMap p_objAttachment = (HashMap) p_arrList.get(i);
				p_objAttachment.put("HI", this.feedId);
				p_objAttachment.put("NI", "");
				this.attachments.add(new Attachment(p_objAttachment));
			}
		}

		// "AG" and "SL" are copied whenever the key exists, null included, while "BUK" and "VIS"
		// below also skip null values.
		if(p_objFeed.containsKey("AG")) {
			this.documentID = (String) p_objFeed.get("AG");
		}

		if(p_objFeed.containsKey("SL")) {
			this.activityImgurl = (String) p_objFeed.get("SL");
		}

		if(p_objFeed.containsKey("BUK")) {
			String watchedSubCatery = (String) p_objFeed.get("BUK");
			if (watchedSubCatery != null) {
				this.watchedSubCategory = watchedSubCatery;
			}
		}

		if (p_objFeed.containsKey("VIS")) {
			String visibility = (String) p_objFeed.get("VIS");
			if (visibility != null) {
				this.prjFeedVisibility = visibility;
			}
		}

		if (p_objFeed.containsKey("IS")) {
			String strIsSecret = (String) p_objFeed.get("IS");
			if (strIsSecret != null) {
				this.isSecret = strIsSecret.equals("Y");
			}
		}

		// A blank or missing "CNT" keeps commentCount at 0; a non-numeric value makes
		// Integer.parseInt throw.
		if (p_objFeed.containsKey("CNT")) {
			String strCount = (String) p_objFeed.get("CNT");
			if (strCount != null && strCount.trim().length() > 0) {
				this.commentCount = Integer.parseInt(strCount);
			}
		}

		// Event keys are read only for category "V".
		if (this.category.equals("V")) {
			if (p_objFeed.containsKey("ER")) // event rsvp value
			{
				String strURL = (String) p_objFeed.get("ER");
				if (strURL != null) {
					this.feedEventRSVPValue = strURL;
					// An empty RSVP value is replaced by "Y" when the event's fromUserId equals
					// Engage.felixId, ignoring case.
					if (this.feedEventRSVPValue.length() == 0 && Engage.felixId.equalsIgnoreCase(this.fromUserId)) {
						this.feedEventRSVPValue = "Y";
					}
				}
			}

			if (p_objFeed.containsKey("ES")) // mEvent_StartDate.
			{
				String strStartDate = (String) p_objFeed.get("ES");
				if (strStartDate != null && !strStartDate.equalsIgnoreCase("")) {
					this.feedEventStartDate = strStartDate;
					// Only values of exactly 10 characters are padded. For example, "1234567890"
					// becomes "1234567890000", a thousand times the number; other lengths are kept
					// as given.
					if (this.feedEventStartDate.length() == 10) {
						this.feedEventStartDate = this.feedEventStartDate + "000";
					}
				}
			}

			if (p_objFeed.containsKey("ED")) // mEvent_EndDate
			{
				String strEndDate = (String) p_objFeed.get("ED");
				if (strEndDate != null && !strEndDate.equalsIgnoreCase("")) {
					this.feedEventEndDate = strEndDate;
					if (this.feedEventEndDate.length() == 10) {
						this.feedEventEndDate = this.feedEventEndDate + "000";
					}
				}
			}

			if (p_objFeed.containsKey("ET")) // mEvent_Title
			{
				String strEventTitle = (String) p_objFeed.get("ET");
				if (strEventTitle != null) {
					this.feedEventTitle = strEventTitle;
				}
			}

			if (p_objFeed.containsKey("EL")) // mEvent_Location
			{
				String strEventLocation = (String) p_objFeed.get("EL");
				if (strEventLocation != null) {
					this.feedEventLocation = strEventLocation;
				}
			}

			if (p_objFeed.containsKey("EI")) // mEvent_ID
			{
				String strEventID = (String) p_objFeed.get("EI");
				if (strEventID != null) {
					this.feedEventID = strEventID;
				}
			}

		}

		// For category "D" with attachments, the first attachment's non-blank name replaces
		// fullFeedMessage. The order in which the two lists were read decides which attachment
		// that is.
		if (this.category.equals("D") && this.attachments.size() != 0) {
			final String fileName = this.attachments.get(0).name;
			if (fileName != null && fileName.trim().length() != 0) {
				this.fullFeedMessage = fileName;
			}
		}

		// Locked projects
		if (this.feedType != null && this.convId != null) {
			// When the conversation is a cached project, its isPrivate and isSecret values
			// override what the lock flag and "IS" set above.
			MATeamsCache.getInstance();
			Project project = MATeamsCache.getProject(this.convId);
			if (project != null) {
				this.isLocked = project.isPrivate;
				this.isSecret = project.isSecret;
			}
		}

		// Null when "MOBILE_URL" is absent.
		this.detailsURL = (String) p_objFeed.get("MOBILE_URL");

		// Built after the fields above are final, since it reads the normalised feedType,
		// toUserName and title.
		this.feedHeaderTitle = UiUtility.processFeedHeaderTitle(toUserName, toUserId, name, fromUserId, category, convName, title, feedType);

		this.feedHeaderMessage = UiUtility.processFeedHeaderMessage(feedMessage);
		// Recomputed because attachments were added after the String constructor first set these
		// values.
		viewProperty.showCommentView = UiUtility.showExpandableView(this);
		viewProperty.maxLineCountToShow = computeMaxLineCount();
	}

	/**
	 * For every entry in "COMMENT_LIST", counts any poll votes in its "OZ" text, then stores a
	 * Comment built from the same map. A comment with non-blank "OZ" must carry an "FD" value,
	 * since equals is called on it.
	 */
	protected void addComments(HashMap p_objFeed) {
		if (p_objFeed.containsKey("COMMENT_LIST")) {
			ArrayList p_arrList = (ArrayList) p_objFeed.get("COMMENT_LIST");
			int intSize = p_arrList.size();
			for (int i = 0; i < intSize; i++) {
				HashMap p_objComment = (HashMap) p_arrList.get(i);

				String message = (String) p_objComment.get("OZ");
				if (message != null && message.trim().length() > 0) {
					if (((String) p_objComment.get("FD")).equals(Engage.felixId)) {
						updatePoll(message, true);
					} else {
						updatePoll(message, false);
					}
				}
				Comment objComment = new Comment(p_objComment);
				this.comments.add(objComment);
			}
		}
	}

	/**
	 * A poll's choices and rules, in the keys PushHandler reads of a poll: custom_poll_choices (comma separated;
	 * without it the default poll, an empty slot then Yes, No and Maybe), poll_close_time, poll_multiple_vote_allowed
	 * and allow_poll_comment. Each choice starts at 0 votes.
	 */
	private void readPollChoices(HashMap p_objFeed) {
		hasCustomLabels = p_objFeed.containsKey("custom_poll_choices");
		Vector choices = hasCustomLabels ? Utility.decodeString(Utility.decodeTags("" + p_objFeed.get("custom_poll_choices")), ",")
				: Utility.decodeString(",Yes,No,Maybe", ",");
		pollOptionsList.addAll(choices);
		// Example: with no custom choices the list is "", Yes, No, Maybe, and keys 0 to 3 start at
		// 0, so a vote message of "2" counts for No.
		for (int c = 0; c < choices.size(); c++)
			pollOptionsValuesMap.put(c, 0);
		if (p_objFeed.get("poll_close_time") != null)
			pollCloseTime = "" + p_objFeed.get("poll_close_time");
		// Any value other than the text "true", ignoring case, gives false; a missing key counts
		// as such a value.
		pollMultiplVoteAllowed = ("" + p_objFeed.get("poll_multiple_vote_allowed")).equalsIgnoreCase("true");
		pollCommentAllowed = ("" + p_objFeed.get("allow_poll_comment")).equalsIgnoreCase("true");
	}

	/**
	 * Clears only the three fixed slot counts; pollOptionsValuesMap keeps its counts.
	 */
	public void resetAllPollVoteCount() {
		this.pollVote1 = 0;
		this.pollVote2 = 0;
		this.pollVote3 = 0;
	}

	/**
	 * Treats message as a comma-separated list of choice indexes and adds one vote to each in
	 * pollOptionsValuesMap. For example, "1,3" raises keys 1 and 3 by one. If a part is not a
	 * number or has no key, the exception stops the loop and is swallowed, and the votes counted
	 * before it remain.
	 */
	public void updatePoll(String message, boolean isYourVote) {
		try {
			Vector strPollVote = Utility.decodeString(Utility.decodeTags(message), ",");
			for (int i = 0; i < strPollVote.size(); i++) {
				final int pollNo = Integer.parseInt("" + strPollVote.get(i));
				// parseInt's result is boxed to Integer, the same key type readPollChoices put, so
				// the lookup finds the seeded entry.
				final int votes = (Integer) this.pollOptionsValuesMap.get(pollNo);
				this.pollOptionsValuesMap.put(pollNo, votes + 1);
			}
		} catch (Exception e) {
			// ignore this in case of any Exception
		}

		// Runs whether or not the counting succeeded, storing the decoded message as yourVote.
		if (isYourVote) {
			yourVote = Utility.decodeTags(message);
		}
	}

	/**
	 * Call this after changing attachments or text so the expansion flag and line limit match the
	 * current fields; viewProperty must already exist.
	 */
	public void updateProperties() {
		viewProperty.showCommentView = UiUtility.showExpandableView(this);
		viewProperty.maxLineCountToShow = computeMaxLineCount();
	}

	/**
	 * Removes only the first attachment whose id equals attachId, then stops. Each id checked must
	 * be non-null for the comparison.
	 */
	public void deleteAttachment(String attachId) {
		if (this.attachments == null) {
			return;
		}
		int intSize = this.attachments.size();
		for (int i = 0; i < intSize; i++) {
			if (this.attachments.get(i).id.equals(attachId)) {
				this.attachments.remove(i);
				return;
			}
		}
	}

	/**
	 * Delegates to the comment that getComment finds; commentId must match a stored comment, since
	 * the result is used without a check.
	 */
	public void deleteCommentAttachment(String commentId, String attachId) {
		int len = this.comments.size();
		Comment comment = getComment(commentId);
		comment.deleteAttachment(attachId);
	}

	/**
	 * Finds the stored comment through indexOf, which uses Comment's equals. It then updates the
	 * text, the rebuilt full message and the edited flag. The full message uses the sender fields
	 * of the passed comment. Nothing changes when no stored comment matches.
	 */
	public void editFeedComment(Comment comment, boolean p_boolIsEdited, String message) {
		int index = this.comments.indexOf(comment);
		if (index != -1) {
			((Comment) this.comments.get(index)).message = message;
			((Comment) this.comments.get(index)).fullMessage = comment.getFullMessage(comment.fromUserId, comment.senderName, message);
			((Comment) this.comments.get(index)).isEdited = p_boolIsEdited;
		}
	}

	/**
	 * Returns the first comment whose id equals commentId, or null. Unlike findComment, it casts
	 * every element and calls equals on each id.
	 */
	public Comment getComment(String commentId) {
		int intSize = this.comments.size();
		for (int i = 0; i < intSize; i++) {
			Comment p_objComment = (Comment) this.comments.get(i);
			if (p_objComment.id.equals(commentId)) {
				return p_objComment;
			}
		}
		return null;
	}

	/**
	 * Case-insensitive match on id; attachmentId must be non-null.
	 */
	public Attachment getAttachment(String attachmentId) {
		for (int i = 0; i < this.attachments.size(); i++) {
			Attachment objTemp = this.attachments.get(i);
			if (attachmentId.equalsIgnoreCase(objTemp.id)) {
				return objTemp;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Feeds are equal when their MModel ids match ignoring case, so indexOf and contains treat
		// "ABC" and "abc" as the same feed.
		if (this.id.equalsIgnoreCase(((Feed) obj).id)) {
			return true;
		}
		return false;
	}

	/*
	 * merge() method copies the values of the given feed into this one.
	 */
	@Override
	public boolean merge(MModel mObj) {
		// Copies the incoming feed's values over this one's and keeps this object, so existing
		// references to it stay valid. Lists and maps are assigned, not copied, so both feeds then
		// share them. Fields not named here, such as isAcked and the @Ignore fields, keep their
		// current values. Always returns true.
		super.merge(mObj);

		Feed feed = (Feed) mObj;
		this.feedType = feed.feedType;
		this.convId = feed.convId;

		this.fromUserId = feed.fromUserId;
		this.toUserId = feed.toUserId;
		this.toUserName = feed.toUserName;
		this.platform = feed.platform;
		this.updatedAt = feed.updatedAt;
		this.feedId = feed.feedId;
		this.isLocked = feed.isLocked;
		this.convName = feed.convName;
		this.name = feed.name;
		this.remainingUserCount = feed.remainingUserCount;
		this.category = feed.category;

		// Rederives intCategory from the category just copied.
		updateCategoryIndex();
		this.feedMessage = feed.feedMessage;
		this.fullFeedMessage = feed.fullFeedMessage;
		this.pollLable1 = feed.pollLable1;
		this.pollLable2 = feed.pollLable2;
		this.pollLable3 = feed.pollLable3;

		this.pollVote1 = feed.pollVote1;
		this.pollVote2 = feed.pollVote2;
		this.pollVote3 = feed.pollVote3;

		this.yourVote = feed.yourVote;
		this.isPollClosed = feed.isPollClosed;

		// Event feeds keep their current title and take every event field instead; other
		// categories take only the title.
		if (!this.category.equals("V")) {
			this.title = feed.title;
		} else {
			this.feedEventRSVPValue = feed.feedEventRSVPValue;
			this.feedEventID = feed.feedEventID;
			this.feedEventStartDate = feed.feedEventStartDate;
			this.feedEventEndDate = feed.feedEventEndDate;
			this.feedEventTitle = feed.feedEventTitle;
			this.event_detail_hash = feed.event_detail_hash;
			this.event_day_based_flag = feed.event_day_based_flag;
			this.feedEventLocation = feed.feedEventLocation;
			this.feedEventNote = feed.feedEventNote;
			this.isRecEvent = feed.isRecEvent;
			this.feedEventRecStartDate = feed.feedEventRecStartDate;
			this.feedEventRecEndDate = feed.feedEventRecEndDate;
			this.feedEventNextRecEndDate = feed.feedEventNextRecEndDate;
			this.feedEventLastRecEndDate = feed.feedEventLastRecEndDate;
		}

		// Receives both lists before this.attachments is replaced below by the incoming list.
		Utility.optimizeAttachments(this.attachments, feed.attachments);

		this.imgUrl = feed.imgUrl;
		this.isUpdating = feed.isUpdating;
		this.isUnseen = feed.isUnseen;
		this.mLink = feed.mLink;
		this.attachments = feed.attachments;
		this.isWatched = feed.isWatched;
		this.subCategory = feed.subCategory;
		this.likeCount = feed.likeCount;
		this.superlikeCount = feed.superlikeCount;
		this.hahaCount = feed.hahaCount;
		this.yayCount = feed.yayCount;
		this.wowCount = feed.wowCount;
		this.sadCount = feed.sadCount;
		this.isLiked = feed.isLiked;
		this.isSuperliked = feed.isSuperliked;
		this.isHaha = feed.isHaha;
		this.isYay = feed.isYay;
		this.isWow = feed.isWow;
		this.isSad = feed.isSad;
		this.documentID = feed.documentID;
		this.prjFeedVisibility = feed.prjFeedVisibility;
		this.isSecret = feed.isSecret;
		this.commentCount = feed.commentCount;
		
		this.comments = feed.comments;
		this.detailsURL = feed.detailsURL;

		// Locked projects
		if (this.feedType != null && this.convId != null) {
			// The cached project's isPrivate overrides the copied isLocked. Unlike in the HashMap
			// constructor, isSecret stays as copied.
			MATeamsCache.getInstance();
			Project project = MATeamsCache.getProject(this.convId);
			if (project != null) {
				this.isLocked = project.isPrivate;
			}
		}
		this.createdAt = feed.createdAt;
		this.isEdited = feed.isEdited;
		this.companyNewsHeader = feed.companyNewsHeader;
		this.isCompanyAnnouncement = feed.isCompanyAnnouncement;
		this.isAnnouncement = feed.isAnnouncement;
		this.isCompanyMustRead = feed.isCompanyMustRead;
		this.isDepartmentMustRead = feed.isDepartmentMustRead;
		this.areCommentsEnabled = feed.areCommentsEnabled;
		this.isAlertPost = feed.isAlertPost;
		this.feedRequestResponse = feed.feedRequestResponse;
		this.ideaTitle = feed.ideaTitle;
		this.ideaCampId = feed.ideaCampId;
		this.ideaCampTitle = feed.ideaCampTitle;
		this.ideaStatus = feed.ideaStatus;
		this.teamTypeRequest = feed.teamTypeRequest;
		this.feedHeaderMessage = feed.feedHeaderMessage;
		this.feedHeaderTitle = feed.feedHeaderTitle;
		this.milestoneDueDate = feed.milestoneDueDate;
		this.milestoneStatus = feed.milestoneStatus;
		this.feedRawTitle = feed.feedRawTitle;
		this.isPastEvent = feed.isPastEvent;
		// A fresh ViewProperties is computed after text and attachments are replaced, so it
		// reflects the merged content.
		this.viewProperty = new ViewProperties();
		this.viewProperty.showCommentView = UiUtility.showExpandableView(this);
		this.viewProperty.maxLineCountToShow = computeMaxLineCount();

		// A statusType of -1 on the incoming feed leaves this feed's value unchanged.
		if (feed.statusType != -1)
			this.statusType = feed.statusType;

		this.strippedDesc = feed.strippedDesc;
		this.isAcknowledge = feed.isAcknowledge;
		this.isAckRequired = feed.isAckRequired;
		this.tileUrl = feed.tileUrl;
		this.pollOptionsList = feed.pollOptionsList;
		this.pollCloseTime = feed.pollCloseTime;
		this.pollMultiplVoteAllowed = feed.pollMultiplVoteAllowed;
		this.pollCommentAllowed = feed.pollCommentAllowed;
		this.pollOptionsValuesMap = feed.pollOptionsValuesMap;
		this.pollNotifyVoteAllowed = feed.pollNotifyVoteAllowed;
		this.extraPropertiesMap = feed.extraPropertiesMap;
		this.hasCustomLabels=feed.hasCustomLabels;
		this.mustReadAckOption = feed.mustReadAckOption;
		this.expireOption = feed.expireOption;
		this.expireOn = feed.expireOn;
		this.feedAdditionalInfoUrl = feed.feedAdditionalInfoUrl;
		this.trackerAdditionalInfoUrl = feed.trackerAdditionalInfoUrl;
		this.isHighlighted = feed.isHighlighted;
		this.convHasGuestUsers = feed.convHasGuestUsers;

		// Quiz details are copied only for "QZ" or "SU", while quiz itself is copied for every
		// category.
		if (this.category.equals("QZ") || this.category.equals("SU")) {
			this.quizID = feed.quizID;
			this.isQuizEnabled = feed.isQuizEnabled;
			this.isquizMandatory = feed.isquizMandatory;
			this.isEndDateEnabled = feed.isEndDateEnabled;
			this.noOfQuestions = feed.noOfQuestions;
			this.answeredCount = feed.answeredCount;
			this.isQuizCompleted = feed.isQuizCompleted;
			this.takenOn = feed.takenOn;
			this.quizUserNameList = feed.quizUserNameList;
			this.hidden_player_count = feed.hidden_player_count;
		}

		this.quiz = feed.quiz;

		this.isMention = feed.isMention;
		this.remaining_audience_count = feed.remaining_audience_count;
		this.isAnonymousQuizSurvey = feed.isAnonymousQuizSurvey;

		this.canDelete = feed.canDelete;
		this.gifList = feed.gifList;

		this.ccTeamDataMap = feed.ccTeamDataMap;
		this.gamificationPoints = feed.gamificationPoints;
		this.msgContentType = feed.msgContentType;
		this.msgContentUrl = feed.msgContentUrl;

		this.recFeedCoreValues = feed.recFeedCoreValues;
		this.rewardPoints = feed.rewardPoints;
		this.mangoReferencesList = feed.mangoReferencesList;
		this.canEdit = feed.canEdit;
		this.hasStories = feed.hasStories;
		this.isAutomationFeed = feed.isAutomationFeed;
		this.colorCode = feed.colorCode;
		this.icon_url = feed.icon_url;
		this.isBoostPostDm = feed.isBoostPostDm;
		this.hashTags = feed.hashTags;
		this.isHashTag = feed.isHashTag;

		this.feedMsgLocale = feed.feedMsgLocale;
		this.showTranslatedText = feed.showTranslatedText;
		// Through merge, translation state only moves forward: isShowingTranslatedlText can turn
		// true but not back to false, and a non-empty feedTranslatedText is kept over the incoming
		// one.
		if (!this.isShowingTranslatedlText)
			this.isShowingTranslatedlText = feed.isShowingTranslatedlText;
		if (this.feedTranslatedText == null || this.feedTranslatedText.isEmpty())
			this.feedTranslatedText = feed.feedTranslatedText;

		// A null iconProperties on the incoming feed keeps the current value.
		if (feed.iconProperties != null)
			this.iconProperties = feed.iconProperties;
		this.ackCount = feed.ackCount;
		this.isFeedArchived = feed.isFeedArchived;
		this.postCategories = feed.postCategories;
		return true;
	}

	/**
	 * Display settings derived from the feed rather than received; merge replaces them and
	 * updateProperties refreshes them.
	 */
	@TypeConverters({FeedTypeConverter.class})
	public ViewProperties viewProperty;

	/**
	 * Picks how many text lines to show from the mix of attachments. Attachments with a
	 * repositoryType count as files; the rest are split into images and documents by extension and
	 * by the video check. No images gives 14. Images without documents or files gives 9. Images
	 * with either gives 5. Example: one image and one document gives 5.
	 */
	private int computeMaxLineCount() {
		int maxLineCountToShow;
		final ArrayList<Attachment> arrfileList = new ArrayList<>();
		final ArrayList<Attachment> arrDocList = new ArrayList<>();
		final ArrayList<Attachment> arrImgList = new ArrayList<>();
		for (int i = 0; i < this.attachments.size(); i++) {
			Attachment attachment = this.attachments.get(i);
			// The repositoryType test comes first, so such an attachment is counted as a file even
			// when its name has an image extension.
			if (attachment.repositoryType != null) {
				arrfileList.add(attachment);
			} else {
				String type = FileUtility.getExtentionOfFile(attachment.name);
				if (!FileUtility.isImage(type) && !FileUtility.isVideoAttachment(attachment))
					arrDocList.add(attachment);
				else
					arrImgList.add(attachment);
			}
		}

		if (arrImgList.isEmpty()) {
			maxLineCountToShow = 14;
		} else if (arrDocList.isEmpty() && arrfileList.isEmpty()) {
			maxLineCountToShow = 9;
		} else
			maxLineCountToShow = 5;
		return maxLineCountToShow;
	}

	/** The comment with this id among comments, or null. */
	public Comment findComment(String commentId) {
		// A null commentId or an element that is not a Comment never matches; the first match
		// wins.
		for (Object o : comments) {
			if (o instanceof Comment && commentId != null && commentId.equals(((Comment) o).id))
				return (Comment) o;
		}
		return null;
	}

	/** Marks this feed as changed since it was last stored. */
	public void notifyChanged() {
		modelDirty = 1;
	}

	/** The like line shown under the feed. */
	public static class LikeInfo {
		public String summary;
	}

	/**
	 * Inner, non-static class, so each instance is tied to the Feed that created it. The data
	 * constructors, merge and updateProperties write both fields together.
	 */
	public class ViewProperties {
		public boolean showCommentView;
		public int maxLineCountToShow;
	}

}
