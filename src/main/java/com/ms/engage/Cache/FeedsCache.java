/*
 * Keeps one process-wide store of feed and direct-message objects in a concurrent map keyed by id,
 * plus many static lists that each hold references to those same objects for one screen or filter.
 * Most adders first resolve the incoming feed against the map (merging into the cached object when
 * its id is already present) and then put the cached instance into the list, so later edits
 * through the map reach every list holding it. deleteFeed drops one feed from the map and from the
 * lists it names, while deleteFeeds empties one list chosen by an integer code before fresh data
 * arrives, saving its comments first. clear resets lists and flags, then calls init, which
 * replaces the map itself.
 */
package com.ms.engage.Cache;

import android.content.Context;
import android.os.Process;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import ms.imfusion.collection.MModelVector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so the instance returned by getInstance only serves to reach
 * the instance methods; any instance sees the same lists.
 */
public class FeedsCache
{
	/**
	 * Created on first use by getInstance, without locking.
	 */
	private static FeedsCache instance;
	/**
	 * Id string to the shared Feed or DirectMessage object; values are cast to Feed on read. init
	 * replaces the whole map, so a reference obtained before clear keeps pointing at the old map.
	 */
	private static ConcurrentHashMap masterFeedsList = new ConcurrentHashMap<>();
	/**
	 * Filled by the addFeed overloads; deleteFeeds code 2 empties it and init replaces it.
	 */
	public static ArrayList myFeedsList = new ArrayList();
	public static ArrayList colleaguesFeedsList = new ArrayList();
	public static ArrayList<DirectMessage> directMessagesList = new ArrayList();
	public static ArrayList myWatchedFeedsList = new ArrayList();
	public static ArrayList myWallFeedsList = new ArrayList<>();
	public static ArrayList myMentionedFeedsList = new ArrayList<>();
	public static ArrayList myUnreadFeedsList = new ArrayList<>();
	public static HashMap pushFeedsIdTable = new HashMap<>();
	public static ArrayList documentFeedsList = new ArrayList();

	/**
	 * Map from a watched sub-category string to an ArrayList<Feed>, read by
	 * removeFilteredWatchedFeed; replaced by init.
	 */
	public static HashMap filterWatchedFeedsList = new HashMap();
	public static HashMap screenTimeMap = new HashMap<>();
	public static HashMap unreadFeedsList = new HashMap();
	public static ArrayList companyNewsFeedsList = new ArrayList<>();
	public static ArrayList postAll = new ArrayList();
	public static ArrayList postPinned = new ArrayList<>();
	public static ArrayList postAnnouncement = new ArrayList();
	public static ArrayList postMustRead = new ArrayList();
	public static ArrayList postArchivedList = new ArrayList<>();

	/**
	 * Rebuilt by deleteFeeds for codes 2, 20 and 41 with the feeds whose id parses as negative
	 * from the list about to be cleared.
	 */
	public static ArrayList tempFeedsList=new ArrayList<>();
	/**
	 * Feed id to the comments kept by cacheValidComments; neither clear nor init empties it, so
	 * entries outlive list resets.
	 */
	public static final HashMap tempCommentsList = new HashMap();
	public static ArrayList<DirectMessage> unreadDirectMessagesList = new ArrayList();
	public static ArrayList primaryFeedsList = new ArrayList();
	/**
	 * Hold the unread feeds with statusType 1 and 2; checkIfWhatsNewFeed reads only these two.
	 */
	public static ArrayList unreadPrimaryFeedsList= new ArrayList();
	public static ArrayList secondaryFeedsList = new ArrayList();
	public static ArrayList unreadSecondaryFeedsList= new ArrayList();
	public static ArrayList unreadmyMentionedFeedsList= new ArrayList();
	public static ArrayList<Feed> pinnedDirectMessagesList=new ArrayList<>();
	public static ArrayList<DirectMessage> approvalsDirectMessagesList=new ArrayList<>();
	public static ArrayList notifiationFeedsList= new ArrayList();
	public static MModelVector tempCommentFeed=new MModelVector();
	public static ArrayList<DirectMessage> draftDirectMessagesList=new ArrayList<>();
	public static ArrayList<DirectMessage> archivedDirectMessagesList=new ArrayList<>();
	/**
	 * clear resets these five flags and the two below, but not the post-parse flags further down.
	 */
	public static boolean isUnreadDirectMessagesParsed = false;
	public static boolean isDraftDirectMessagesParsed = false;
	public static boolean isActionItemDirectMessagesParsed = false;
	public static boolean isArchiveDirectMessagesParsed = false;
	public static boolean isPinnedDirectMessagesParsed = false;
	public static boolean docFeedRequestResponse=false;
	public static Feed tempFeed;
	public static boolean isAllPostParse = false;
	public static boolean isPinnedPostParse = false;
	public static boolean isMustReadPostParse = false;
	public static boolean isAnnouncementPostParse = false;
	public static boolean isArchivedPostParse= false;
	public static ArrayList allQuestions=new ArrayList();
	public static ArrayList answeredQuestions=new ArrayList();
	public static ArrayList unansweredQuestions =new ArrayList();
	public static ArrayList pinnedQuestions =new ArrayList();
	public static boolean directMessagesParsed = false;

	/**
	 * colleagueAwardFeedList is not emptied by clear; only deleteFeeds code 485 clears it.
	 */
	public static ArrayList<Feed> recognitionFeedList=new ArrayList<>();
	public static ArrayList<Feed> teamAwardFeedList=new ArrayList<>();
	public static ArrayList<Feed> colleagueAwardFeedList=new ArrayList<>();

	public static ArrayList<Feed> allGreetring = new ArrayList<>();


	public static ArrayList<Feed> hashTagsFeeds = new ArrayList<>();
	/** Feeds of the feed details screen's lists: by category, the conversation list, the main list and the ids already viewed. */
	public static HashMap<String, ArrayList<Feed>> categoryFeeds = new HashMap<>();
	public static ArrayList<Feed> conversationFeeds = new ArrayList<>();
	public static ArrayList<Feed> listFeeds = new ArrayList<>();
	public static HashMap<String, Object> viewedFeeds = new HashMap<>();
	/**
	 * Returned directly by getConversationMap, so callers change this same map; clear does not
	 * empty it.
	 */
	private static final HashMap<String, Feed> conversationMap = new HashMap<>();

	public static HashMap<String, Feed> getConversationMap() {
		return conversationMap;
	}

	/**
	 * If the map holds an entry under feed.id, the incoming data is merged into that cached object
	 * and the cached object is returned; otherwise the incoming object is stored under its feedId
	 * field and returned unchanged.
	 */
	private Feed getOrAddMasterFeed(Feed feed)
	{
		if(masterFeedsList.containsKey(feed.id))
		{
			((Feed) masterFeedsList.get(feed.id)).merge(feed);
			// Returning the cached object makes the caller insert the shared instance; inserting
			// the incoming copy would leave a list entry that later merges never update.
			feed = (Feed) masterFeedsList.get(feed.id);
		}
		else
			masterFeedsList.put(feed.feedId, feed);

		return feed;
	}

	/**
	 * Prepends only when the list already has entries, so on an empty list the call does nothing;
	 * the master map is not touched.
	 */
	public static void addGreetingFeed(Feed feed)
	{
		if(!allGreetring.isEmpty())
			allGreetring.add(0, feed);
	}

	/**
	 * For each non-null feed with comments, keeps the comments whose id is non-empty and sorts
	 * after "0" by String.compareTo, and stores them under the feed id, replacing any earlier
	 * entry; a feed with no such comments keeps whatever entry it had.
	 */
	private void cacheValidComments(ArrayList feedList)
	{
		for(int i = 0; i < feedList.size(); i++)
		{
			ArrayList<Comment> list = new ArrayList<>();

			if(feedList.get(i) != null && ((Feed) feedList.get(i)).comments != null)
			{
				for(int j = 0; j < ((Feed) feedList.get(i)).comments.size(); j++)
				{
					Comment comment = (Comment) ((Feed) feedList.get(i)).comments.get(j);

					if(comment != null && comment.id != null && !comment.id.isEmpty())
					{
						// Lexicographic test: "12" and "7" pass; "0" gives 0 and "-5" is below
						// because '-' sorts before '0', so both are skipped.
						if(comment.id.compareTo("0") > 0)
							list.add(comment);
					}
				}

				// Skipping empty results avoids overwriting a list saved by an earlier refresh
				// with an empty one.
				if(list.size() > 0)
					tempCommentsList.put(((Feed) feedList.get(i)).id, list);
			}
		}
	}

	private void setListUnseen(ArrayList<Feed> feedList, boolean isUnseen)
	{
		int size = feedList.size();

		for(int i = 0; i < size; i++)
		{
			feedList.get(i).isUnseen = isUnseen;
		}
	}

	/**
	 * Lazy creation with no synchronization; since every field is static, two racing callers would
	 * still share the same data.
	 */
	public static FeedsCache getInstance()
	{
		if(instance == null)
			instance = new FeedsCache();

		return instance;
	}

	/**
	 * Returns the live map, not a copy; writes through it change the cache.
	 */
	public static ConcurrentHashMap getMasterFeedsList()
	{
		return masterFeedsList;
	}

	/**
	 * Parses the id as a decimal int and returns true only when it is above zero: "15" gives true,
	 * "0" and "-3" give false; a non-numeric or null string throws NumberFormatException.
	 */
	public static boolean isDraftFeedID(String feedId)
	{
		int id = Integer.parseInt(feedId);

		if(id > 0)
			return true;

		return false;
	}

	/**
	 * Same pattern as the other single-list adders: resolve to the shared instance, then append
	 * only if the list does not already contain it by equals.
	 */
	public void addAllGreetingFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!allGreetring.contains(feed))
		{
			allGreetring.add(feed);
		}
	}

	public void addAllPostFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!postAll.contains(feed))
		{
			postAll.add(feed);
		}
	}

	public void addAllQuestionsFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!allQuestions.contains(feed))
		{
			allQuestions.add(feed);
		}
	}

	public void addAnnouncePostFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!postAnnouncement.contains(feed))
		{
			postAnnouncement.add(feed);
		}
	}

	public void addAnsweredQuestionsFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!answeredQuestions.contains(feed))
		{
			answeredQuestions.add(feed);
		}
	}

	/**
	 * Inserts at pos only when the list already has entries and lacks the message; the master map
	 * is not touched. pos must lie in 0..size or ArrayList.add throws IndexOutOfBoundsException.
	 */
	public void addApprovalDM(DirectMessage feed, int pos)
	{
		if(!approvalsDirectMessagesList.contains(feed))
		{
			if(!approvalsDirectMessagesList.isEmpty())
				approvalsDirectMessagesList.add(pos, feed);
		}
	}

	public void addArchivedPostFeed(Feed feed)
	{
		// Set on the incoming object before resolving: for a new feed the stored object carries
		// the flag, while for a cached feed it reaches the stored object only through merge.
		feed.isFeedArchived = true;

		feed = getOrAddMasterFeed(feed);

		if(!postArchivedList.contains(feed))
		{
			postArchivedList.add(feed);
		}
	}

	/**
	 * Looks only in the master map, not the team map that getFeed falls back to; a missing feed or
	 * comment makes this a no-op.
	 */
	public void addAttachmentToComment(Attachment attachment, String feedId, String commentId)
	{
		if((Feed) masterFeedsList.get(feedId) != null)
		{
			Comment msg = ((Feed) masterFeedsList.get(feedId)).getComment(commentId);

			if(msg != null)
			{
				msg.attachments.add(attachment);
				// Runs after the add so the new attachment takes part in filtering.
				Utility.filterAttachments(msg);	//	For filtering attachments
			}
		}
	}

	/**
	 * Same as addAttachmentToComment but on the feed body; a missing feed is a no-op.
	 */
	public void addAttachmentToFeed(Attachment attachment, String feedId)
	{
		Feed feed = (Feed) masterFeedsList.get(feedId);

		if(feed != null)
		{
			((Feed) masterFeedsList.get(feedId)).attachments.add(attachment);
			Utility.filterAttachments(feed);	//	For filtering attachments
		}
	}

	public void addColleagueAwardFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!colleagueAwardFeedList.contains(feed))
		{
			colleagueAwardFeedList.add(feed);
		}
	}

	public void addColleaguesFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!colleaguesFeedsList.contains(feed))
		{
			colleaguesFeedsList.add(feed);
		}
	}

	/**
	 * Resolves the feed through getFeed, builds a Comment stamped with the current time in ms from
	 * the map's string values, and places it by comment order. "LC" must be a decimal string: "3"
	 * sets likeCount to 3, a non-numeric value throws NumberFormatException.
	 */
	public void addComment(HashMap dataMap, String id)
	{
		Feed feed = getFeed((String) dataMap.get("feedId"));

		if(feed != null)
		{
			Comment comment = new Comment((String) dataMap.get("id"), (String) dataMap.get("msgText"), id, (String) dataMap.get("platform"), "" + Calendar.getInstance().getTimeInMillis(), (String) dataMap.get("fromUser"));

			if(dataMap.containsKey("ILC"))
				comment.iLiked = dataMap.get("ILC").equals("Y");

			if(dataMap.containsKey("LC"))
				comment.likeCount = Integer.parseInt((String) dataMap.get("LC"));

			if(dataMap.containsKey("from_user_photo_medium"))
				comment.senderImgURL = (String) dataMap.get("from_user_photo_medium");

			// Applied even when the photo key is absent, so it then receives whatever the
			// constructor left in the field.
			comment.senderImgURL = Utility.convertToHDImage(comment.senderImgURL);

			if(dataMap.containsKey("response"))
				comment.optionID = (String) dataMap.get("response");

			// A freshly added comment gets the same created and updated time.
			comment.createdAt = comment.updatedAt;

			// "NTO" puts the newest comment first; any other setting appends it.
			if(Engage.commentsOrder.equalsIgnoreCase("NTO"))
			{
				feed.comments.add(0, comment);
			}
			else
			{
				feed.comments.add(comment);
			}

			// Recomputed because the added comment can change whether the expand/collapse control
			// is shown.
			feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
		}
	}

	public void addCompanyNewsFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!companyNewsFeedsList.contains(feed))
		{
			companyNewsFeedsList.add(feed);
		}
	}

	/**
	 * Same merge-or-store step as getOrAddMasterFeed, but keyed by feed.id on both lookup and
	 * store; the cast assumes the cached object under that id is a DirectMessage, else
	 * ClassCastException.
	 */
	public void addDirectMessage(DirectMessage feed)
	{
		if(masterFeedsList.containsKey(feed.id))
		{
			((Feed) masterFeedsList.get(feed.id)).merge(feed);
			feed = (DirectMessage) masterFeedsList.get(feed.id);
		}
		else
			masterFeedsList.put(feed.id, feed);

		if(!directMessagesList.contains(feed))
		{
			directMessagesList.add(feed);
		}
	}

	public void addDirectMessages(ArrayList<DirectMessage> list)
	{
		if(list != null)
		{
			int count = list.size();

			for(int i = 0; i < count; i++)
				addDirectMessage(list.get(i));
		}
	}
	
	/**
	 * Inserts at pos only when the draft list already has entries and lacks the message.
	 */
	public void addDirectMessagetoDraft(DirectMessage feed, int pos)
	{
		if(masterFeedsList.containsKey(feed.id))
		{
			((Feed) masterFeedsList.get(feed.id)).merge(feed);
			feed = (DirectMessage) masterFeedsList.get(feed.id);
		}
		else
			masterFeedsList.put(feed.id, feed);

		if(draftDirectMessagesList.size() > 0 && !draftDirectMessagesList.contains(feed))
		{
			draftDirectMessagesList.add(pos, feed);
		}
	}
	
	public void addDocumentFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!documentFeedsList.contains(feed))
		{
			documentFeedsList.add(feed);
		}
	}

	/**
	 * Re-keys a draft: if an entry exists under old_id it is removed, given the new id, merged
	 * with the incoming data and stored under the new id. Example: old_id "-7", feed.id "1203"
	 * leaves the former object under "1203" and nothing under "-7". The list check and insert use
	 * the incoming object.
	 */
	public void addDraftDirectMessage(DirectMessage feed, int pos, String old_id)
	{
		if(masterFeedsList.containsKey(old_id))
		{
			DirectMessage temp_feed = (DirectMessage) masterFeedsList.get(old_id);
			// Removing before storing under the new key keeps the old key from lingering; the id
			// is set before merge so the merged object reports the new id.
			masterFeedsList.remove(old_id);
			temp_feed.id = feed.id;				//	Update actual feedId
			temp_feed.merge(feed);
			masterFeedsList.put(feed.id, temp_feed);
		}
		else
			masterFeedsList.put(feed.id, feed);

		if(draftDirectMessagesList.size() > 0 && !draftDirectMessagesList.contains(feed))
		{
			draftDirectMessagesList.add(pos, feed);
		}
	}

	/**
	 * Merges into the cached feed or stores the new one, appends it to myFeedsList, and also to
	 * the primary list for statusType 1 or the secondary list for 2; other status types go only
	 * into myFeedsList.
	 */
	public void addFeed(Feed feedObj)
	{
		if(masterFeedsList.containsKey(feedObj.id))
		{
			((Feed) masterFeedsList.get(feedObj.id)).merge(feedObj);

			// The voice fields and view count are copied only when the incoming view count is
			// non-zero, so a zero there leaves the cached values as they were.
			if(feedObj.totalViewCount != 0)
			{
				((Feed) masterFeedsList.get(feedObj.id)).isPostVoiceEnabled = feedObj.isPostVoiceEnabled;
				((Feed) masterFeedsList.get(feedObj.id)).totalViewCount = feedObj.totalViewCount;
				((Feed) masterFeedsList.get(feedObj.id)).postVoiceUrl = feedObj.postVoiceUrl;
			}

			feedObj = (Feed) masterFeedsList.get(feedObj.id);
		}
		else
			masterFeedsList.put(feedObj.feedId, feedObj);

		if(!myFeedsList.contains(feedObj))
		{
			myFeedsList.add(feedObj);
		}

		int statusType = feedObj.statusType;
		if(statusType == 1)
		{
			if(!primaryFeedsList.contains(feedObj))
			{
				primaryFeedsList.add(feedObj);
			}
		}
		else if(statusType == 2)
		{
			if(!secondaryFeedsList.contains(feedObj))
			{
				secondaryFeedsList.add(feedObj);
			}
		}
	}

	/**
	 * Three cases: a liker who wrote a category "I" feed is ignored; the current user counts only
	 * for a non-Like reaction or when the feed is neither acked nor liked, and also sets the
	 * own-reaction flag; anyone else just bumps the count. Example: current user, "Like", feed
	 * already liked gives no change; "Wow" gives wowCount+1 and isWow true.
	 */
	public void addFeedLike(String id, String userID, String reactionType)
	{
		Feed feedObj = (Feed) masterFeedsList.get(id);

		if(feedObj != null)
		{
			if(feedObj.category != null && feedObj.category.equals("I") && userID != null && userID.equals(feedObj.fromUserId))
			{
				// Do nothing 
			} else 
			if(userID != null && userID.equals(Engage.felixId))
			{
				if((reactionType != null && !reactionType.isEmpty() && !reactionType.equals("Like")) || (!feedObj.isAcked && !feedObj.isLiked))
				{
					countReaction(feedObj, reactionType, true);
				}
			}
			else
			{
				countReaction(feedObj, reactionType, false);
			}
		}
	}

	/**
	 * Merge-or-store only; no list is touched and nothing is returned.
	 */
	public void addFeedToMaster(Feed feed)
	{
		if(masterFeedsList.containsKey(feed.id))
		{
			((Feed) masterFeedsList.get(feed.id)).merge(feed);
		}
		else
			masterFeedsList.put(feed.feedId, feed);
	}

	/**
	 * Resolves each incoming feed to the shared instance and appends the ones the caller's list
	 * lacks; a null incoming list is a no-op.
	 */
	public void addFeedstoCollection(ArrayList list, ArrayList localList)
	{
		if(list != null)
		{
			int count = list.size();

			for(int i = 0; i < count; i++)
			{
				Feed feed = getOrAddMasterFeed((Feed) list.get(i));

				if(!localList.contains(feed))
				{
					localList.add(feed);
				}
			}
		}
	}

	/**
	 * pos must lie in 0..size of localList or ArrayList.add throws.
	 */
	public void addFeedtoCollection(Feed feed, ArrayList localList, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(!localList.contains(feed))
		{
			localList.add(pos, feed);
		}
	}

	public void addFilteredWatchedFeed(Feed feed, ArrayList<Feed> list)
	{
		feed = getOrAddMasterFeed(feed);

		if(!list.contains(feed))
			list.add(feed);
	}

	public void addHashTagsFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!hashTagsFeeds.contains(feed))
		{
			hashTagsFeeds.add(feed);
		}
	}

	public void addMentionFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!myMentionedFeedsList.contains(feed))
		{
			myMentionedFeedsList.add(feed);
		}
	}

	public void addMustReadPostFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!postMustRead.contains(feed))
		{
			postMustRead.add(feed);
		}
	}

	/**
	 * Prepends without a duplicate check and without adding to the master map, so newest
	 * notifications sit first.
	 */
	public void addNotificationFeed(Feed feed)
	{
		if(notifiationFeedsList != null)
			notifiationFeedsList.add(0, feed);
	}

	public void addPinnedPostFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!postPinned.contains(feed))
		{
			postPinned.add(feed);
		}
	}

	public void addPinnedQuestionsFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!pinnedQuestions.contains(feed))
		{
			pinnedQuestions.add(feed);
		}
	}

	public void addRecognitionsFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!recognitionFeedList.contains(feed))
		{
			recognitionFeedList.add(feed);
		}
	}

	public void addTeamAwardFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!teamAwardFeedList.contains(feed))
		{
			teamAwardFeedList.add(feed);
		}
	}

	public void addUnansweredQuestionsFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!unansweredQuestions.contains(feed))
		{
			unansweredQuestions.add(feed);
		}
	}

	/**
	 * Keyed by feed.id for both lookup and store, as in addDirectMessage.
	 */
	public void addUnreadDirectMessage(DirectMessage feed)
	{
		if(masterFeedsList.containsKey(feed.id))
		{
			((Feed) masterFeedsList.get(feed.id)).merge(feed);
			feed = (DirectMessage) masterFeedsList.get(feed.id);
		}
		else
			masterFeedsList.put(feed.id, feed);

		if(!unreadDirectMessagesList.contains(feed))
		{
			unreadDirectMessagesList.add(feed);
		}
	}

	public void addUnreadDirectMessages(ArrayList<DirectMessage> list)
	{
		if(list != null)
		{
			int count = list.size();

			for(int i = 0; i < count; i++)
				addUnreadDirectMessage(list.get(i));
		}
	}

	public void addWallFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!myWallFeedsList.contains(feed))
		{
			myWallFeedsList.add(feed);
		}

		if(Integer.parseInt(feed.id) < 0)
		{

		}
	}

	/**
	 * Inserts at pos only when the pinned list already has entries and lacks the feed.
	 */
	public void addWatchedDMFeed(Feed feed, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(!pinnedDirectMessagesList.isEmpty())
		{
			if(!pinnedDirectMessagesList.contains(feed))
				pinnedDirectMessagesList.add(pos, feed);
		}
	}

	public void addWatchedFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!myWatchedFeedsList.contains(feed))
		{
			myWatchedFeedsList.add(feed);
		}
	}

	/**
	 * Appends to myUnreadFeedsList whatever isUnseen says, unlike the positional overload, and
	 * does not touch the unread mentions list.
	 */
	public void addwhatsNewFeed(Feed feed)
	{
		feed = getOrAddMasterFeed(feed);

		if(!myUnreadFeedsList.contains(feed))
		{
			myUnreadFeedsList.add(feed);
		}

		int statusType= feed.statusType;
		if(statusType ==1)
		{
			if(!unreadPrimaryFeedsList.contains(feed))
			{
				unreadPrimaryFeedsList.add(feed);
			}
		}
		else if(statusType ==2)
		{
			if(!unreadSecondaryFeedsList.contains(feed))
			{
				unreadSecondaryFeedsList.add(feed);
			}
		}
	}

	/**
	 * Expects the message to be in the master map; isEdited is set only when the cached object has
	 * a feedAction.
	 */
	public void approvalMessageEdit(DirectMessage feed, boolean isEdited, String msg)
	{
		DirectMessage feedObj = (DirectMessage) masterFeedsList.get(feed.id);

		FeedActions feedActions = feedObj.feedAction;
		if(feedActions != null)
		{
			feedActions.setMessage(msg);
			feedObj.isEdited = isEdited;
		}
	}

	/**
	 * Linear scan comparing id strings; the first match answers true.
	 */
	public boolean checkIfUnreadDirectMessage(String feedID)
	{
		int count = unreadDirectMessagesList.size();

		for(int i = 0; i < count; i++)
		{
			if(unreadDirectMessagesList.get(i).id.equals(feedID))
				return true;
		}

		return false;
	}

	/**
	 * Checks only the unread primary and secondary lists; a feed unread only in the direct-message
	 * or myUnreadFeedsList lists gives false, and an unknown id looks up null.
	 */
	public boolean checkIfWhatsNewFeed(String feedId)
	{
		Feed feed = (Feed) masterFeedsList.get(feedId);

		boolean flag = unreadPrimaryFeedsList.contains(feed);
		if(!flag)
			flag = unreadSecondaryFeedsList.contains(feed);

		return flag;
	}

	/**
	 * Some lists are replaced with new objects and others emptied in place: a caller holding a
	 * replaced list keeps its old contents, while one holding a cleared list sees it empty.
	 * colleaguesFeedsList, colleagueAwardFeedList, tempCommentsList, conversationMap and the
	 * post-parse flags are left as they are.
	 */
	public void clear()
	{
		directMessagesParsed=false;
		directMessagesList = new ArrayList();
		myWatchedFeedsList = new ArrayList();
		myWallFeedsList = new ArrayList();
		myMentionedFeedsList = new ArrayList();
		documentFeedsList = new ArrayList();
		unreadDirectMessagesList =new ArrayList();
		docFeedRequestResponse = false;
		primaryFeedsList = new ArrayList();
		unreadPrimaryFeedsList = new ArrayList();
		secondaryFeedsList = new ArrayList();
		unreadSecondaryFeedsList = new ArrayList();
		unreadmyMentionedFeedsList = new ArrayList();
		companyNewsFeedsList=new ArrayList<>();
		pinnedDirectMessagesList=new ArrayList<>();
		notifiationFeedsList = new ArrayList();
		tempCommentFeed.clear();
		draftDirectMessagesList.clear();
		archivedDirectMessagesList.clear();
		approvalsDirectMessagesList.clear();
		myUnreadFeedsList.clear();
		allQuestions.clear();
		answeredQuestions.clear();
		unansweredQuestions.clear();
		pinnedQuestions.clear();

		recognitionFeedList.clear();
		teamAwardFeedList.clear();
		postAll.clear();
		postMustRead.clear();
		postArchivedList.clear();
		postAnnouncement.clear();
		postPinned.clear();
		allGreetring.clear();

		hashTagsFeeds.clear();

		isUnreadDirectMessagesParsed = false;
		isDraftDirectMessagesParsed = false;
		isActionItemDirectMessagesParsed = false;
		isArchiveDirectMessagesParsed = false;
		isPinnedDirectMessagesParsed = false;

		// Runs last so the master map and the lists it resets start fresh after the rest is
		// cleared.
		init();
	}

	/**
	 * Removes by equals from four post lists only; postPinned and the master map keep the feed.
	 */
	public void deleteArchiveFeed(Feed feed)
	{
		postAll.remove(feed);
		postAnnouncement.remove(feed);
		postMustRead.remove(feed);
		postArchivedList.remove(feed);
	}

	/**
	 * A message id of "-1" selects the feed's own attachment; any other value names a comment. The
	 * feed must be in the master map.
	 */
	public void deleteAttachment(String feedId, String messageId, String attachmentId)
	{
		if(messageId.equals("-1"))
		{
			((Feed) masterFeedsList.get(feedId)).deleteAttachment(attachmentId);
		}
		else
		{
			((Feed) masterFeedsList.get(feedId)).deleteCommentAttachment(messageId, attachmentId);
		}
	}

	/**
	 * Removes the first comment whose id matches, undoes its poll votes when the feed is a poll,
	 * decrements commentCount and refreshes view state; no match leaves the feed unchanged.
	 */
	public void deleteComment(Feed feed, String msgId)
	{
		if(feed != null && feed.comments != null)
		{
			int index = -1;			

			for(int i = 0; i < feed.comments.size(); i++)
			{
				Comment msg = (Comment) feed.comments.get(i);

				if(msg.id.equals(msgId))
				{
					index = i;				

					//	Decrement the dynamic poll count
					if(feed.category != null && feed.category.equalsIgnoreCase("O"))	//	Poll
					{
						// optionID is a comma-separated list: "2,5" lowers the counts of options 2
						// and 5 by one each; options missing from the map are skipped, and a
						// non-numeric piece throws NumberFormatException.
						Vector<String> optionIDReceived = Utility.decodeString(msg.optionID, ",");

						for(int k = 0; k < optionIDReceived.size(); k++)				//	Calculate the poll count for each option
						{
							int receivedId = Integer.parseInt(optionIDReceived.get(k) + "");

							if(feed.pollOptionsValuesMap.get(receivedId) != null)
							{
								feed.pollOptionsValuesMap.put(receivedId, ((Integer) feed.pollOptionsValuesMap.get(receivedId)) - 1);
							}
						}
					}

					feed.comments.removeElementAt(i);
					feed.commentCount--;						//	decrement comment count by 1
					break;
				}
			}

			if(index != -1)
			{
				feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);	//	used to show view less/more comment option

				// Refreshes the comment now before the removed slot: removing index 3 refreshes
				// index 2, removing index 0 refreshes the new first comment.
				int tempIndex = (index != 0) ? (index - 1) : 0;

				if(!feed.comments.isEmpty() && feed.comments.get(tempIndex) != null)
					((Comment) feed.comments.get(tempIndex)).viewProperty.maxLineCountToShow = ((Comment) feed.comments.get(tempIndex)).getLineCount();
			}
		}
	}

	/**
	 * The wall list is searched by id even when the feed is absent from the master map; every
	 * other list is cleaned by equals only when the map holds the feed. companyNewsFeedsList,
	 * documentFeedsList, colleagueAwardFeedList and the filtered watched lists are not touched.
	 */
	public void deleteFeed(String feedId)
	{
		System.out.println("--------- feediod " + feedId);

		int count = myWallFeedsList.size();

		for(int i = 0; i < count; i++)
		{
			if(((Feed) myWallFeedsList.get(i)).id.equals(feedId))
			{
				myWallFeedsList.remove(i);
				break;
			}
		}

		Feed feedObj = (Feed) masterFeedsList.get(feedId);

		if(feedObj != null)
		{
			primaryFeedsList.remove(feedObj);
			unreadPrimaryFeedsList.remove(feedObj);
			secondaryFeedsList.remove(feedObj);
			unreadSecondaryFeedsList.remove(feedObj);
			myMentionedFeedsList.remove(feedObj);
			unreadmyMentionedFeedsList.remove(feedObj);
			// The Feed overload is chosen here, so removal is by equals rather than by id.
			removeUnreadDirectMessage(feedObj);
			pinnedDirectMessagesList.remove(feedObj);
			notifiationFeedsList.remove(feedObj);
			colleaguesFeedsList.remove(feedObj);
			myWatchedFeedsList.remove(feedObj);
			directMessagesList.remove(feedObj);
			draftDirectMessagesList.remove(feedObj);
			archivedDirectMessagesList.remove(feedObj);
			approvalsDirectMessagesList.remove(feedObj);
			myFeedsList.remove(feedObj);
			myUnreadFeedsList.remove(feedObj);
			masterFeedsList.remove(feedId);
			allQuestions.remove(feedObj);
			pinnedQuestions.remove(feedObj);
			unansweredQuestions.remove(feedObj);
			answeredQuestions.remove(feedObj);
			recognitionFeedList.remove(feedObj);
			teamAwardFeedList.remove(feedObj);
			allGreetring.remove(feedObj);
			postAll.remove(feedObj);
			postAnnouncement.remove(feedObj);
			postMustRead.remove(feedObj);
			postArchivedList.remove(feedObj);
			postPinned.remove(feedObj);
			hashTagsFeeds.remove(feedObj);
		}
	}

	/**
	 * First removes from the master map each listed feed whose id parses above zero, then empties
	 * the list selected by code; an unknown code does only the master removal. For most feed lists
	 * cacheValidComments runs before the clear so their comments survive in tempCommentsList.
	 */
	public void deleteFeeds(ArrayList fromWS, int code)
	{
		Feed feed;

		//	Delete the feed from master feed list first
		if(fromWS != null)
		{
			for(int i = 0; i < fromWS.size(); i++)
			{
				feed = (Feed) fromWS.get(i);

				// Example ids "10" and "-4": "10" leaves the map, "-4" stays; a non-numeric id
				// throws NumberFormatException.
				if(Integer.parseInt(feed.id) > 0)
					deleteMasterFeed(feed.id);
			}
		}

		//	Now delete the feed from particular feed list
		switch(code)
		{
		case 2:
		{
			// A new list each time, so tempFeedsList holds only the result of the latest of codes
			// 2, 20 and 41.
			tempFeedsList = new ArrayList<>();

			for(int i = 0; i < myFeedsList.size(); i++)
			{
				feed = (Feed) myFeedsList.get(i);

				if(Integer.parseInt(feed.id) < 0)
				{
					tempFeedsList.add(feed);
				}
			}

			// Must run before clear, because it reads the very list that clear empties.
			cacheValidComments(myFeedsList);

			//	delete all feeds from server
			myFeedsList.clear();
		}
		break;

		case 20:
		{
			tempFeedsList = new ArrayList<>();

			for(int i = 0; i < myWallFeedsList.size(); i++)
			{
				feed = (Feed) myWallFeedsList.get(i);

				if(Integer.parseInt(feed.id) < 0)
				{
					tempFeedsList.add(feed);
				}
			}

			cacheValidComments(myWallFeedsList);

			//	delete all feeds from server
			myWallFeedsList.clear();
		}
		break;

		case 43:
		{
			cacheValidComments(myWatchedFeedsList);
			myWatchedFeedsList.clear();
		}
		break;

		case 45:
		{
			cacheValidComments(myMentionedFeedsList);
			myMentionedFeedsList.clear();
		}
		break;

		case 61:
		{
			cacheValidComments(myUnreadFeedsList);
			myUnreadFeedsList.clear();
		}
		break;

		case 301:
		{
			cacheValidComments(unreadDirectMessagesList);
			unreadDirectMessagesList.clear();
		}
		break;

		case 41:
		{
			tempFeedsList = new ArrayList<>();

			for(int i = 0; i < directMessagesList.size(); i++)
			{
				feed = (Feed) directMessagesList.get(i);

				if(Integer.parseInt(feed.id) < 0)
				{
					tempFeedsList.add(feed);
				}
			}

			cacheValidComments(directMessagesList);
			directMessagesList.clear();
		}
		break;

		case 337:
		{
			pinnedDirectMessagesList.clear();
		}
		break;

		// Both codes select the approvals list.
		case 521:
		case 522:
		{
			approvalsDirectMessagesList.clear();
		}
		break;

		case 462:
		case 464:
		{
			draftDirectMessagesList.clear();
		}
		break;

		case 463:
		case 465:
		{
			archivedDirectMessagesList.clear();
		}
		break;

		case 119:
		{
			documentFeedsList.clear();
		}
		break;

		case 324:
		{
			companyNewsFeedsList.clear();
		}
		break;

		case 486:
		{
			postAll.clear();
		}
		break;

		case 493:
		{
			postMustRead.clear();
		}
		break;

		case 491:
		{
			postAnnouncement.clear();
		}
		break;

		case 489:
		{
			postPinned.clear();
		}
		break;

		case 653:
		{
			postArchivedList.clear();
		}
		break;

		case 304:
		{
			cacheValidComments(primaryFeedsList);
			primaryFeedsList.clear();
		}
		break;

		case 305:
		{
			cacheValidComments(unreadPrimaryFeedsList);
			unreadPrimaryFeedsList.clear();
		}
		break;

		case 306:
		{
			cacheValidComments(secondaryFeedsList);
			secondaryFeedsList.clear();
		}
		break;

		case 307:
		{
			cacheValidComments(unreadSecondaryFeedsList);
			unreadSecondaryFeedsList.clear();
		}
		break;

		case 308:
		{
			cacheValidComments(unreadmyMentionedFeedsList);
			unreadmyMentionedFeedsList.clear();
		}
		break;

		case 73:
		case 74:
		{
			allQuestions.clear();
		}
		break;

		case 75:
		case 76:
		{
			answeredQuestions.clear();
		}
		break;

		case 81:
		case 82:
		{
			pinnedQuestions.clear();
		}
		break;

		case 79:
		case 80:
		{
			unansweredQuestions.clear();
		}
		break;

		case 479:
		case 480:
		{
			recognitionFeedList.clear();
		}
		break;

		case 484:
		{
			teamAwardFeedList.clear();
		}
		break;

		// This code empties two lists, colleagueAwardFeedList and postAll.
		case 485:
		{
			colleagueAwardFeedList.clear();
			postAll.clear();
		}
		break;

		case 499:
		{
			allGreetring.clear();
		}
		break;

		case 609:
		{
			hashTagsFeeds.clear();
		}
		break;

		default:
			break;
		}
	}

	/**
	 * Only the map entry goes; lists still hold the object.
	 */
	public void deleteMasterFeed(String id)
	{
		masterFeedsList.remove(id);
	}

	/**
	 * Calls deleteFeed while iterating; ConcurrentHashMap iterators do not throw
	 * ConcurrentModificationException on such removals. convId is matched ignoring case.
	 */
	public void deleteTeamFeedsFromMaster(String forumId)
	{
		for(Object feed : masterFeedsList.entrySet())
		{
			Feed fd = (Feed) ((ConcurrentHashMap.Entry) feed).getValue();

			if(fd != null && fd.convId != null && fd.convId.equalsIgnoreCase(forumId))
			{
				deleteFeed(fd.id);
			}
		}
	}

	/**
	 * Expects the feed in the master map. The cached object gets the new text and edit flag, and
	 * the list entry found by equals also gets recomputed header title and message; if both are
	 * the same object, the text fields are written twice.
	 */
	public void editColleaguesFeed(Feed feed, boolean isEdit, boolean iLiked, String msg)
	{
		((Feed) masterFeedsList.get(feed.id)).feedMessage = msg;
		((Feed) masterFeedsList.get(feed.id)).fullFeedMessage = feed.getFullFeedMessage(feed.category, feed.toUserName, feed.fromUserId, feed.toUserId, feed.name, feed.feedType, msg, feed.platform, feed.title, feed.convName);
		((Feed) masterFeedsList.get(feed.id)).isEdited = isEdit;

		int index = colleaguesFeedsList.indexOf(feed);

		if(index != -1)
		{
			((Feed) colleaguesFeedsList.get(index)).feedMessage = msg;
			((Feed) colleaguesFeedsList.get(index)).fullFeedMessage = feed.getFullFeedMessage(feed.category, feed.toUserName, feed.fromUserId, feed.toUserId, feed.name, feed.feedType, msg, feed.platform, feed.title, feed.convName);
			((Feed) colleaguesFeedsList.get(index)).isEdited = isEdit;

			((Feed) colleaguesFeedsList.get(index)).feedHeaderTitle = UiUtility.processFeedHeaderTitle(feed.toUserName, feed.toUserId, feed.name, feed.toUserId, feed.category, feed.convName, feed.feedRawTitle, feed.feedType);
			((Feed) colleaguesFeedsList.get(index)).feedHeaderMessage = UiUtility.processFeedHeaderMessage(msg);
		}
	}

	/**
	 * Expects the message in the master map; the header title uses the direct-message variant.
	 */
	public void editDirectMessage(DirectMessage feed, boolean isEdit, String msg)
	{
		Feed feedObj = (Feed) masterFeedsList.get(feed.id);

		feedObj.feedMessage = msg;
		feedObj.fullFeedMessage = feed.getFullFeedMessage(feed.category, feed.toUserName, feed.fromUserId, feed.toUserId, feed.name, feed.feedType, msg, feed.platform, feed.title, feed.convName);
		feedObj.isEdited = isEdit;

		feedObj.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(feed.fromUserId, feed, feed.convName, false);
		feedObj.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msg);
	}

	/**
	 * Does nothing for a null or uncached feed; lists holding the cached instance see the new text
	 * through the shared object.
	 */
	public void editFeed(Feed feed, boolean isEdit, String msg)
	{
		if(feed != null)
		{
			if(masterFeedsList.containsKey(feed.id))
			{
				((Feed) masterFeedsList.get(feed.id)).feedMessage = msg;
				((Feed) masterFeedsList.get(feed.id)).fullFeedMessage = feed.getFullFeedMessage(feed.category, feed.toUserName, feed.fromUserId, feed.toUserId, feed.name, feed.feedType, msg, feed.platform, feed.title, feed.convName);
				((Feed) masterFeedsList.get(feed.id)).isEdited = isEdit;

				((Feed) masterFeedsList.get(feed.id)).feedHeaderTitle = UiUtility.processFeedHeaderTitle(feed.toUserName, feed.toUserId, feed.name, feed.toUserId, feed.category, feed.convName, feed.feedRawTitle, feed.feedType);
				((Feed) masterFeedsList.get(feed.id)).feedHeaderMessage = UiUtility.processFeedHeaderMessage(msg);
			}
		}
	}

	/**
	 * Same steps as editColleaguesFeed, applied to the wall list.
	 */
	public void editWallFeed(Feed feed, boolean isEdit, String msg)
	{
		((Feed) masterFeedsList.get(feed.id)).feedMessage = msg;
		((Feed) masterFeedsList.get(feed.id)).fullFeedMessage = feed.getFullFeedMessage(feed.category, feed.toUserName, feed.fromUserId, feed.toUserId, feed.name, feed.feedType, msg, feed.platform, feed.title, feed.convName);
		((Feed) masterFeedsList.get(feed.id)).isEdited = isEdit;

		int index = myWallFeedsList.indexOf(feed);

		if(index != -1)
		{
			((Feed) myWallFeedsList.get(index)).feedMessage = msg;
			((Feed) myWallFeedsList.get(index)).fullFeedMessage = feed.getFullFeedMessage(feed.category, feed.toUserName, feed.fromUserId, feed.toUserId, feed.name, feed.feedType, msg, feed.platform, feed.title, feed.convName);
			((Feed) myWallFeedsList.get(index)).isEdited = isEdit;

			((Feed) myWallFeedsList.get(index)).feedHeaderTitle = UiUtility.processFeedHeaderTitle(feed.toUserName, feed.toUserId, feed.name, feed.toUserId, feed.category, feed.convName, feed.feedRawTitle, feed.feedType);
			((Feed) myWallFeedsList.get(index)).feedHeaderMessage = UiUtility.processFeedHeaderMessage(msg);
		}
	}

	/**
	 * A flag counts only when its value reads "Y" ignoring case; primary wins over secondary, and
	 * mentions are cleared only together with one of them, so a map with just isMention "Y"
	 * changes nothing.
	 */
	public void emptyWhatsNewFeeds(HashMap dataMap)
	{
		if(dataMap.containsKey("isPrimary") || dataMap.containsKey("isSecondary") || dataMap.containsKey("isMention"))
		{
			// A missing key gives null, which concatenates to the string "null" and so reads as
			// false.
			boolean isPrimary = ("" + dataMap.get("isPrimary")).equalsIgnoreCase("Y");
			boolean isSecondary = ("" + dataMap.get("isSecondary")).equalsIgnoreCase("Y");
			boolean isMention = ("" + dataMap.get("isMention")).equalsIgnoreCase("Y");

			if(isPrimary)
			{
				unreadPrimaryFeedsList.clear();
				setListUnseen(primaryFeedsList, false);

				if(isMention)
				{
					unreadmyMentionedFeedsList.clear();
					setListUnseen(myMentionedFeedsList, false);
				}
			}
			else if(isSecondary)
			{
				unreadSecondaryFeedsList.clear();
				setListUnseen(secondaryFeedsList, false);

				if(isMention)
				{
					unreadmyMentionedFeedsList.clear();
					setListUnseen(myMentionedFeedsList, false);
				}
			}
		}
	}

	/**
	 * Scans myFeedsList only, by id; an exception during the scan is printed and the result found
	 * so far, false, is returned.
	 */
	public boolean feedExistsInFeedList(String feedId)
	{
		boolean isFeedFound = false;

		ArrayList<Feed> list = myFeedsList;

		int size = list.size();

		try
		{
			for(int i = 0; i < size; i++)
			{
				if(list.get(i).id.equals(feedId))
				{
					isFeedFound = true;
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return isFeedFound;
	}

	/**
	 * A null id gives null; a miss in the master map falls back to the team feeds map.
	 */
	public Feed getFeed(String id)
	{
		Feed feed = null;

		if(id != null)
		{
			feed = (Feed) masterFeedsList.get(id);

			if(feed == null)
			{
				if(Project.masterTeamFeedsList.containsKey(id))
				{
					feed = Project.masterTeamFeedsList.get(id);
				}
			}
		}

		return feed;
	}

	public int getSize()
	{
		return masterFeedsList.size();
	}

	/**
	 * screenTimeMap is kept across calls unless null, while the other maps and lists here are
	 * replaced.
	 */
	public void init()
	{
		masterFeedsList = new ConcurrentHashMap<>();
		myFeedsList = new ArrayList();
		myUnreadFeedsList = new ArrayList<>();
		pushFeedsIdTable = new HashMap();

		if(screenTimeMap == null)
			screenTimeMap = new HashMap<>();

		unreadFeedsList = new HashMap();
		filterWatchedFeedsList = new HashMap();
	}

	public void insertComment(HashMap dataMap, String id, int position)
	{
		Feed feed = getFeed((String) dataMap.get("feedId"));

		if(feed != null)
		{
			ArrayList<String> list = new ArrayList<>();
			String imageUrl = "";

			// A blank or absent photo leaves imageUrl as the empty string, which is what the
			// comment and the colleague check below then use.
			if(dataMap.get("from_user_photo_medium") != null && ((String) dataMap.get("from_user_photo_medium")).trim().length() > 0)
			{
				imageUrl = (String) dataMap.get("from_user_photo_medium");

				if(imageUrl != null && imageUrl.trim().length() != 0)
					imageUrl = Utility.convertToHDImage(imageUrl);
			}

			boolean isZendeskFeed = false;
			if(feed.category != null && feed.category.equals("Z"))
				isZendeskFeed = true;

			if(!isZendeskFeed)
			{
				MAColleaguesCache.getInstance();
				EngageUser engageUser = MAColleaguesCache.getColleague((String) dataMap.get("fromUser"));

				// When the cached colleague's URL differs, it is replaced, its profileImage is
				// reset to null, and a background thread rewrites that user's image URL across the
				// master map.
				if(engageUser != null && (engageUser.imageUrl == null || !engageUser.imageUrl.equals(imageUrl)))
				{
					engageUser.imageUrl = imageUrl;
					engageUser.profileImage = null;

					new Thread()
					{
						@Override
						public void run()
						{
							// Background priority keeps the walk over every cached feed off the
							// caller's thread.
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

							FeedsCache.getInstance().updateFeedImageUrl(engageUser);
						}
					}.start();
				}
			}

			// A null message becomes an empty string before link markup is stripped.
			String msgText = (dataMap.get("msgText") == null) ? "" : Utility.removeHrefFromComment((String) dataMap.get("msgText"));
			Comment msg = new Comment((String) dataMap.get("id"), msgText, id, (String) dataMap.get("platform"), "" + Calendar.getInstance().getTimeInMillis(), (String) dataMap.get("fromUser"));

			if(dataMap.containsKey("ILC"))
				msg.iLiked = dataMap.get("ILC").equals("Y");

			if(dataMap.containsKey("LC"))
				msg.likeCount = Integer.parseInt((String) dataMap.get("LC"));

			msg.senderImgURL = imageUrl;

			if(dataMap.containsKey("response"))
				msg.optionID = (String) dataMap.get("response");

			if(dataMap.containsKey("posted_to_zendesk"))
				msg.postedToZendesk = ("" + dataMap.get("posted_to_zendesk")).equalsIgnoreCase("Y");

			// Any value but "N", ignoring case, marks a system comment: "Y" and "true" give true,
			// "n" gives false.
			if(dataMap.containsKey("isSystem"))
				msg.isSystem = !("" + dataMap.get("isSystem")).equalsIgnoreCase("N");

			// "A" gives commentType 1; any other value gives 0.
			if(dataMap.get("comment_type") != null)
				msg.commentType = ("" + dataMap.get("comment_type")).equalsIgnoreCase("A") ? 1 : 0;

			if(dataMap.get("is_accepted_answer") != null)
				msg.isAcceptedAnswer = ("" + dataMap.get("is_accepted_answer")).equalsIgnoreCase("true");

			if(msg.commentType == 1)
				msg.titleForFeed = UiUtility.getCommentTitle(msg, msg.fromUserId, msg.senderName);

			if(feed.category != null && feed.category.equals("Z"))		//	Zendesk
			{
				msg.commentTitle = msg.getTitleForZendesk(msg.fromUserId, msg.senderName);
				msg.titleForFeed = UiUtility.getCommentTitleForZendesk(msg, msg.fromUserId, msg.senderName);
			}

			// Runs after the commentType and category branches, so for a reply its title replaces
			// the one they set.
			if(dataMap.get("parent_id") != null)
			{
				msg.parentID = "" + dataMap.get("parent_id");
				msg.titleForFeed = UiUtility.getCommentTitle(msg, msg.fromUserId, msg.senderName);
			}

			if(dataMap.get("comment_gif_url") != null && ((String) dataMap.get("comment_gif_url")).trim().length() > 0)
			{
				list.add(dataMap.get("comment_gif_url") + "");
			}

			if(dataMap.containsKey("msg_content_type") && dataMap.get("msg_content_type") != null)
			{
				msg.msgContentType = (String) dataMap.get("msg_content_type");
			}

			if(dataMap.containsKey("message_content_url") && dataMap.get("message_content_url") != null)
			{
				msg.msgContentUrl = (String) dataMap.get("message_content_url");
			}

			msg.gifList = list;

			msg.createdAt = msg.updatedAt;

			ArrayList<HashtagModel> hashTagList = new ArrayList<>();

			if(dataMap.containsKey("hash_tags") && dataMap.get("hash_tags") != null)
			{
				// The value is Base64-decoded into a JSON array of objects with id, tag_name,
				// color and is_super_tag; a JSONException ends parsing, keeping the tags read
				// before it.
				String hashTagValue = Utility.getBase64DecodedString(dataMap.get("hash_tags")+"");

				JSONArray dataArray;
				try
				{
					dataArray = new JSONArray(hashTagValue);

					int size = dataArray.length();

					for(int i = 0; i < size; i++)
					{
						JSONObject obj = dataArray.getJSONObject(i);

						String hashTagId = obj.getString("id");
						String name = obj.getString("tag_name");
						String colorCode = obj.getString("color");
						boolean isSuperTag = obj.getBoolean("is_super_tag");

						hashTagList.add(new HashtagModel(hashTagId, name, colorCode, "", isSuperTag, false, false));
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}

			if(!hashTagList.isEmpty())
			{
				msg.hashTags = hashTagList;
				msg.isContainsHashTag = true;
			}

			// Detection runs only when the feed has a locale, inline translation is enabled and
			// the comment is not a system comment; translation is flagged when the stored user
			// locale does not start with the detected code. Example: "en-US" with "en" stays
			// untranslated, with "fr" it is flagged.
			if(feed.feedMsgLocale != null && !feed.feedMsgLocale.isEmpty() && ConfigurationCache.inlineTranslationEnabled && !msg.isSystem )
			{
				msg.commentMsgLocale = Utility.identifyLanguageUsingFirebase(msg.message);

				if(!msg.commentMsgLocale.isEmpty())
				{
					//	Translate only when the comment language differs from the user's locale
					boolean isSameLang = SettingPreferencesUtility.INSTANCE.get((Context) EngageApp.baseAppIntsance.get())
							.getString("user_locale", EngageApp.baseAppIntsance.get().getString(R.string.default_lang))
							.startsWith(msg.commentMsgLocale);

					if(!isSameLang)
					{
						msg.showTranslatedText = true;
					}
				}
			}

			// A parentID of "-1" marks a top-level comment; anything else is treated as a reply to
			// that parent.
			if(msg.parentID.equals("-1"))
			{
				if(feed instanceof DirectMessage)
				{
					if(ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO"))
					{
						if(!feed.comments.isEmpty())
						{
							feed.comments.add(0, msg);
						}
						else
						{
							feed.comments.add(msg);
						}
					}
					else
					{
						feed.comments.add(msg);
					}
				}
				else
				{
					if(Engage.commentsOrder.equalsIgnoreCase("NTO"))
					{
						// An accepted answer at index 0 stays first: [A accepted, B] becomes [A,
						// new, B].
						if(!feed.comments.isEmpty() && ((Comment) feed.comments.get(0)).isAcceptedAnswer)
						{
							feed.comments.add(1, msg);
						}
						else
						{
							feed.comments.add(0, msg);
						}
					}
					else
					{
						feed.comments.add(msg);
					}
				}

				// Only top-level comments raise commentCount and refresh the expand control;
				// replies change neither.
				feed.commentCount++;
				feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
			}
			else
			{
				// A reply is prepended to its parent's children and bumps the parent's updatedAt;
				// if the parent is not found the reply is dropped.
				Comment parentComment = feed.getComment(msg.parentID);

				if(parentComment != null)
				{
					parentComment.childCommentList.add(0, msg);	//	append the latest child comment at top
					parentComment.updatedAt = msg.updatedAt;
				}
			}
		}
	}

	public boolean isUpdating(String id)
	{
		Feed feedObj = getFeed(id);

		if(feedObj != null)
		{
			return feedObj.isUpdating;
		}

		return false;
	}

	/**
	 * The list element equal to the passed message is replaced by that object, so the list may
	 * then hold an object other than the one in the master map.
	 */
	public void mergeDirectMessageList(DirectMessage feed)
	{
		if(directMessagesList.contains(feed))
		{
			int index = directMessagesList.indexOf(feed);

			if(index != -1)
				directMessagesList.set(index, feed);
		}
	}

	/**
	 * Removes only the first entry with a matching id and clears its isUnseen flag; the break
	 * keeps the precomputed size from going stale.
	 */
	public void removeFeedFromCollection(String id, ArrayList dmFeedsReadList)
	{
		Feed f;
		int count = dmFeedsReadList.size();
		for(int i=0; i<count; i++)
		{
			f = (Feed) dmFeedsReadList.get(i);
			if(f.id != null && f.id.equals(id))
			{
				f.isUnseen =false;
				dmFeedsReadList.remove(i);
				break;
			}
		}
	}

	public void removeFeedFromMaster(Feed feed)
	{
		if(masterFeedsList.containsKey(feed.id))
		{
			masterFeedsList.remove(feed.id);
		}
	}

	/**
	 * Looks only in the bucket for the feed's watchedSubCategory and removes the first entry with
	 * the same id.
	 */
	public void removeFilteredWatchedFeed(Feed feed)
	{
		String subCategory = feed.watchedSubCategory;

		if(subCategory != null)
		{
			ArrayList<Feed> list = (ArrayList<Feed>) filterWatchedFeedsList.get(subCategory);

			if(list != null)
			{
				int count = list.size();

				for(int i = 0; i < count; i++)
				{
					if(list.get(i).id.equals(feed.id))
					{
						list.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns true only when an entry with the same id was found and removed; only the first match
	 * goes.
	 */
	public boolean removeMentionFeed(Feed feedObj)
	{
		boolean flag = false;
		int count = myMentionedFeedsList.size();

		for(int i = 0; i < count; i++)
		{
			if(((Feed) myMentionedFeedsList.get(i)).id.equals(feedObj.id))
			{
				myMentionedFeedsList.remove(i);
				flag = true;
				break;
			}
		}

		return flag;
	}

	public void removePinnedPostFeed(Feed feed)
	{
		postPinned.remove(feed);
	}

	public void removeUnreadDirectMessage(Feed feedObj)
	{
		unreadDirectMessagesList.remove(feedObj);
	}

	/**
	 * The pinned direct-message list is searched only for feeds with no category and feedType
	 * "LST"; the watched list is searched by id, pinnedQuestions by equals, and the filtered
	 * watched bucket last.
	 */
	public void removeWatchedFeed(Feed feed)
	{
		if((feed.category == null || feed.category.isEmpty()) && feed.feedType.equals("LST"))
		{
			int count = pinnedDirectMessagesList.size();

			for(int i = 0; i < count; i++)
			{
				if(pinnedDirectMessagesList.get(i).id.equals(feed.id))
				{
					pinnedDirectMessagesList.remove(i);
					break;
				}
			}
		}

		int count2 = myWatchedFeedsList.size();

		for(int j = 0; j < count2; j++)
		{
			if(((Feed) myWatchedFeedsList.get(j)).id.equals(feed.id))
			{
				myWatchedFeedsList.remove(j);
				break;
			}
		}

		pinnedQuestions.remove(feed);

		removeFilteredWatchedFeed(feed);					//	Remove the feed from the filtered watched feed
	}

	/** Marks the cached feed unseen, or read: then it leaves the unread lists as removeWhatsNewFeed does. */
	public void setUnread(String feedId, boolean unread)
	{
		Feed feed = getFeed(feedId);
		if(feed == null)
			return;
		if(unread)
			feed.isUnseen = true;
		else
			removeWhatsNewFeed(feedId, new HashMap());
	}

	/**
	 * Always drops the feed from myUnreadFeedsList and clears isUnseen. A non-zero statusType
	 * picks the list (1 primary, 2 secondary, 3 direct messages); statusType 0 falls back to the
	 * flags in dataMap, where primary beats secondary beats private message. Example: statusType 0
	 * with isPrivateMessage "Y" removes it from the unread direct messages.
	 */
	public void removeWhatsNewFeed(String feedId, HashMap dataMap)
	{
		Feed feed = getFeed(feedId);

		if(feed != null)
		{
			myUnreadFeedsList.remove(feed);	//	REMOVE ITEM FROM MY WHATS NEW FEED LIST
			feed.isUnseen = false;

			if(feed.statusType != 0)
			{
				if(feed.statusType == 1)
				{
					unreadPrimaryFeedsList.remove(feed);
				}	
				else if(feed.statusType == 2)
				{
					unreadSecondaryFeedsList.remove(feed);
				}
				else if(feed.statusType == 3)
				{
					unreadDirectMessagesList.remove(feed);
				}

				// The mention list is cleaned here only when isMention reads "Y".
				if(dataMap.containsKey("isMention"))
				{
					if(("" + dataMap.get("isMention")).equalsIgnoreCase("Y"))
					{
						unreadmyMentionedFeedsList.remove(feed);
					}
				}
			}
			else
			{
				if(dataMap.containsKey("isPrimary") || dataMap.containsKey("isSecondary") || dataMap.containsKey("isPrivateMessage") || dataMap.containsKey("isMention"))
				{
					boolean isPrimary = ("" + dataMap.get("isPrimary")).equalsIgnoreCase("Y");
					boolean isSecondary = ("" + dataMap.get("isSecondary")).equalsIgnoreCase("Y");
					boolean isDirectMessage = ("" + dataMap.get("isPrivateMessage")).equalsIgnoreCase("Y");
					boolean isMention = ("" + dataMap.get("isMention")).equalsIgnoreCase("Y");

					if(isPrimary)
					{
						unreadPrimaryFeedsList.remove(feed);

						if(isMention)
						{
							unreadmyMentionedFeedsList.remove(feed);
						}
					}
					else if(isSecondary)
					{
						unreadSecondaryFeedsList.remove(feed);

						if(isMention)
						{
							unreadmyMentionedFeedsList.remove(feed);
						}
					}
					else if(isDirectMessage)
					{
						unreadDirectMessagesList.remove(feed);
					}
				}
			}
		}
	}

	/**
	 * "Like" and "ALL" raise likeCount; a null or empty type also counts as a like; an
	 * unrecognised non-empty type such as "Angry" changes nothing. The own-reaction flag is set
	 * only when isMyOwnAction is true.
	 */
	private void countReaction(Feed feedObj, String type, boolean isMyOwnAction)
	{
		if(type != null && !type.isEmpty())
		{
			if(type.equals("Like") || type.equals("ALL"))
			{
				feedObj.likeCount += 1;
				if(isMyOwnAction)
				{
					feedObj.isLiked = true;
				}	
			} else 
			if(type.equals("SuperLike"))
			{
				feedObj.superlikeCount += 1;
				if(isMyOwnAction)
				{
					feedObj.isSuperliked = true;
				}	
			} else
			if(type.equals("Haha"))
			{
				feedObj.hahaCount += 1;
				if(isMyOwnAction)
				{
					feedObj.isHaha = true;
				}	
			} else 
			if(type.equals("Yay"))
			{
				feedObj.yayCount += 1;
				if(isMyOwnAction)
				{
					feedObj.isYay = true;
				}	
			} else 
			if(type.equals("Wow"))
			{
				feedObj.wowCount += 1;
				if(isMyOwnAction)
				{
					feedObj.isWow = true;
				}	
			} else 
			if(type.equals("Sad"))
			{
				feedObj.sadCount += 1;
				if(isMyOwnAction)
				{
					feedObj.isSad = true;
				}	
			}
		} else
		{
			feedObj.likeCount += 1;
			if(isMyOwnAction)
			{
				feedObj.isLiked = true;
			}	
		}
	}

	/**
	 * Removes only the first message whose id matches.
	 */
	public void removeUnreadDirectMessage(String feedId)
	{
		int count = unreadDirectMessagesList.size();

		for(int j = 0; j < count; j++)
		{
			if(unreadDirectMessagesList.get(j).id.equals(feedId))
			{
				unreadDirectMessagesList.remove(j);
				break;
			}
		}
	}

	/**
	 * Sorts in place, newest updatedAt first; any exception, such as a non-numeric timestamp, is
	 * printed and swallowed.
	 */
	public void sortFeedsListByUpdatedTime(ArrayList list)
	{
		try
		{
			// FeedListComparer is an inner class, so it needs an enclosing instance, taken from
			// getInstance.
			Collections.sort(list, FeedsCache.getInstance().new FeedListComparer());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets feedRequestResponse to 3 and stamps updatedAt with the current time in ms, which puts
	 * the message first when sorted by FeedListComparer.
	 */
	public void updateDirectMessageFeedResponseStatus(String id)
	{
		if(masterFeedsList.containsKey(id))
		{
			DirectMessage feed = (DirectMessage) masterFeedsList.get(id);
			feed.feedRequestResponse=3;
			feed.updatedAt = ""+Calendar.getInstance().getTimeInMillis();
		}
	}

	/**
	 * Updates the feed's own image and its top-level comments; replies in childCommentList are not
	 * visited.
	 */
	public void updateFeedImageUrl(EngageUser engageUser)
	{
		for(Object feed : masterFeedsList.entrySet())
		{
			Feed fd = (Feed) ((ConcurrentHashMap.Entry) feed).getValue();

			if(fd != null)
			{
				if(fd.fromUserId != null && fd.fromUserId.equals(engageUser.id))
				{
					fd.imgUrl = engageUser.imageUrl;
				}

				if(fd.comments != null && fd.comments.size() > 0)
				{
					for(int i = 0; i < fd.comments.size(); i++)
					{
						Comment msg = (Comment) (fd.comments.get(i));

						if(msg.fromUserId != null && msg.fromUserId.equals(engageUser.id))
						{
							msg.senderImgURL = engageUser.imageUrl;
						}
					}
				}
			}
		}
	}

	public void updateFeedResponseStatus(String feedId)
	{
		if(masterFeedsList.containsKey(feedId))
		{
			Feed feed = (Feed) masterFeedsList.get(feedId);
			feed.feedRequestResponse=3;
			feed.updatedAt = ""+Calendar.getInstance().getTimeInMillis();
		}
	}

	/**
	 * Swaps the text between the first <b> and </b> for the new name: "<b>Ann</b> posted" gives
	 * start 0, end 6, substring "Ann", result "<b>Bob</b> posted". replace swaps every occurrence
	 * of that text. With neither tag present the substring call throws and the empty catch leaves
	 * the title unchanged, while name is still updated.
	 */
	public void updateFeedTitle(EngageUser engageUser)
	{
		for(Object feed : masterFeedsList.entrySet())
		{
			Feed fd = (Feed) ((ConcurrentHashMap.Entry) feed).getValue();
			if(fd != null)
			{
				if(fd.fromUserId != null && fd.fromUserId.equals(engageUser.id))
				{
					fd.name = engageUser.name;
					int start = fd.title.indexOf("<b>");
					int end = fd.title.indexOf("</b>");

					try
					{
						String title = fd.title.substring(start + 3, end);
						fd.title = fd.title.replace(title, engageUser.name);
					}
					catch(Exception e){}
				}

				if(fd.comments != null && fd.comments.size() > 0)
				{
					for(int i = 0; i < fd.comments.size(); i++)
					{
						Comment msg = (Comment) (fd.comments.get(i));

						if(msg.fromUserId != null && msg.fromUserId.equals(engageUser.id))
						{
							msg.senderName = engageUser.name;
							int start = msg.fullMessage.indexOf("<b>");
							int end = msg.fullMessage.indexOf("</b>");

							try
							{
								String title = msg.fullMessage.substring(start + 3, end);
								msg.fullMessage = msg.fullMessage.replace(title, engageUser.name);
							}
							catch(Exception e){}
						}
					}
				}
			}
		}
	}

	public void updateIsUnseenFlag(String id, boolean isUnseen)
	{
		Feed feedObj = getFeed(id);

		if(feedObj != null)
		{
			feedObj.isUnseen = isUnseen;
		}
	}

	public void updateIsUpdatingFlag(String id, boolean flag)
	{
		Feed feedObj = getFeed(id);

		if(feedObj != null)
		{
			feedObj.isUpdating = flag;
		}
	}

	/**
	 * Expects the feed in the master map.
	 */
	public void updatePoll(String id, String option, boolean updateAllList)
	{
		((Feed) masterFeedsList.get(id)).updatePoll(option, updateAllList);
	}

	/**
	 * Orders by updatedAt parsed as a long, newest first: 1700 against 1500 returns -1, so the
	 * 1700 feed comes first; a null or non-numeric value throws NumberFormatException.
	 */
	public class FeedListComparer implements Comparator
	{
		@Override
		public int compare(Object object1, Object object2)
		{
			// Raw Comparator entry point that forwards to the typed overload below.
			return compare((Feed) object1, (Feed) object2);
		}

		public int compare(Feed feed1, Feed feed2)
		{
			long arg1 = Long.parseLong(feed1.updatedAt);
			long arg2 = Long.parseLong(feed2.updatedAt);

			if(arg1 == arg2)
				return 0;

			return arg1 > arg2 ? -1 : 1; //	Descending order
		}
	}

	/**
	 * Also inserts into Engage.myWallFeeds when the feed is addressed to the current user, and
	 * into colleaguesFeedsList only when isColleagueFeed is set; pos must fit each list it is used
	 * on.
	 */
	public void addColleaguesFeed(Feed feed, int pos, boolean isColleagueFeed)
	{
		feed = getOrAddMasterFeed(feed);

		if(feed.toUserId.equals(Engage.felixId) && !Engage.myWallFeeds.contains(feed))
		{
			Engage.myWallFeeds.add(pos, feed);
		}

		if(isColleagueFeed && !colleaguesFeedsList.contains(feed))
		{
			colleaguesFeedsList.add(pos, feed);
		}
	}

	public void addDocumentFeed(Feed feed, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(!documentFeedsList.contains(feed))
		{
			documentFeedsList.add(pos, feed);
		}
	}

	public void addFilteredWatchedFeed(Feed feed, ArrayList<Feed> list, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(!list.contains(feed))
			list.add(pos, feed);
	}

	public void addMentionFeed(Feed feed, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(!myMentionedFeedsList.contains(feed))
		{
			myMentionedFeedsList.add(pos, feed);
		}
	}

	public void addWatchedFeed(Feed feed, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(!myWatchedFeedsList.contains(feed))
		{
			myWatchedFeedsList.add(pos, feed);
		}
	}

	public void addWallFeed(Feed feed, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(!myWallFeedsList.contains(feed))
		{
			myWallFeedsList.add(pos, feed);
		}

		if(Integer.parseInt(feed.id) < 0)
		{

		}
	}

	public void removeFeedFromCollection(Feed feed, ArrayList collection)
	{
		collection.remove(feed);
	}

	/**
	 * Same as addDirectMessage but inserts at pos, which must lie in 0..size.
	 */
	public void addDirectMessage(DirectMessage feed, int pos)
	{
		if(masterFeedsList.containsKey(feed.id))
		{
			((Feed) masterFeedsList.get(feed.id)).merge(feed);
			feed = (DirectMessage) masterFeedsList.get(feed.id);
		}
		else
			masterFeedsList.put(feed.id, feed);

		if(!directMessagesList.contains(feed))
			directMessagesList.add(pos, feed);

		if(Integer.parseInt(feed.id) < 0)
			;
	}

	public void addUnreadDirectMessage(DirectMessage feed, int pos)
	{
		if(masterFeedsList.containsKey(feed.id))
		{
			((Feed) masterFeedsList.get(feed.id)).merge(feed);
			feed = (DirectMessage) masterFeedsList.get(feed.id);
		}
		else
			masterFeedsList.put(feed.feedId, feed);

		if(!unreadDirectMessagesList.contains(feed))
			unreadDirectMessagesList.add(pos, feed);
	}

	/**
	 * myUnreadFeedsList gets the feed only when isUnseen is true, while the primary, secondary and
	 * mention lists depend only on statusType and isMention. The same pos is used for every list,
	 * so it must fit each of them or ArrayList.add throws.
	 */
	public void addwhatsNewFeed(Feed feed, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(feed.isUnseen)
		{
			if(!myUnreadFeedsList.contains(feed))
			{
				myUnreadFeedsList.add(pos, feed);
			}
		}

		int statusType= feed.statusType;
		if(statusType ==1)
		{
			if(!unreadPrimaryFeedsList.contains(feed))
			{
				unreadPrimaryFeedsList.add(pos, feed);
			}
		}
		else if(statusType ==2)
		{
			if(!unreadSecondaryFeedsList.contains(feed))
			{
				unreadSecondaryFeedsList.add(pos, feed);
			}
		}

		if(feed.isMention)
		{
			if(!unreadmyMentionedFeedsList.contains(feed))
			{
				unreadmyMentionedFeedsList.add(pos, feed);
			}
		}
	}

	/**
	 * Same re-keying as addDraftDirectMessage, but inserting into directMessagesList with no
	 * non-empty check.
	 */
	public void addDirectMessage(DirectMessage feed, int pos, String old_id)
	{
		if(masterFeedsList.containsKey(old_id))
		{
			DirectMessage temp_feed = (DirectMessage) masterFeedsList.get(old_id);
			masterFeedsList.remove(old_id);
			temp_feed.id = feed.id;				//	Update actual feedId
			temp_feed.merge(feed);
			masterFeedsList.put(feed.id, temp_feed);
		}
		else
			masterFeedsList.put(feed.id, feed);

		if(!directMessagesList.contains(feed))
		{
			directMessagesList.add(pos, feed);
		}
	}

	/**
	 * Unlike the non-positional addFeed, it does not copy the view count and voice fields after a
	 * merge.
	 */
	public void addFeed(Feed feed, int pos)
	{
		feed = getOrAddMasterFeed(feed);

		if(!myFeedsList.contains(feed))
		{
			myFeedsList.add(pos, feed);
		}

		int statusType = feed.statusType;
		if(statusType == 1)
		{
			if(!primaryFeedsList.contains(feed))
			{
				primaryFeedsList.add(pos, feed);
			}
		}
		else if(statusType == 2)
		{
			if(!secondaryFeedsList.contains(feed))
			{
				secondaryFeedsList.add(pos, feed);
			}
		}

		if(Integer.parseInt(feed.id) < 0)
			;
	}

	/**
	 * Takes the feed directly instead of looking it up; the text is Unicode-decoded and then arrow
	 * tags are decoded. Unlike addComment(HashMap, String), it does not refresh the expand
	 * control.
	 */
	public void addComment(HashMap dataMap, Feed feed, String id)
	{			
		if(feed != null)
		{
			String htmlMsg = Utility.decodeArrowTags(Utility.decodeUnicode((String) dataMap.get("msgText")));
			Comment msg = new Comment((String) dataMap.get("id"), htmlMsg, id, (String) dataMap.get("platform"), "" + Calendar.getInstance().getTimeInMillis(), (String) dataMap.get("fromUser"));

			if(dataMap.containsKey("ILC"))
				msg.iLiked = dataMap.get("ILC").equals("Y");

			if(dataMap.containsKey("LC"))
				msg.likeCount = Integer.parseInt((String) dataMap.get("LC"));

			if(dataMap.containsKey("from_user_photo_medium"))
				msg.senderImgURL = (String) dataMap.get("from_user_photo_medium");

			msg.senderImgURL = Utility.convertToHDImage(msg.senderImgURL);

			if(dataMap.containsKey("response"))
				msg.optionID = (String) dataMap.get("response");

			msg.createdAt = msg.updatedAt;

			if(Engage.commentsOrder.equalsIgnoreCase("NTO"))
			{
				feed.comments.add(0, msg);
			}
			else
			{
				feed.comments.add(msg);
			}
		}
	}

	/**
	 * No merge here: the old_id entry is dropped from the map and myFeedsList, and the incoming
	 * object is stored under its feedId, so fields held only by the old object are not carried
	 * over.
	 */
	public void addFeed(Feed feed, int pos, String old_id)
	{
		if(masterFeedsList.containsKey(old_id))
		{
			Feed temp_feed=(Feed)masterFeedsList.get(old_id);

			masterFeedsList.remove(old_id);

			if(temp_feed!=null)
				myFeedsList.remove(temp_feed);
		}

		masterFeedsList.put(feed.feedId, feed);

		if(!myFeedsList.contains(feed))
		{
			myFeedsList.add(pos, feed);
		}

		int statusType=feed.statusType;
		if(statusType ==1)
		{
			if(!primaryFeedsList.contains(feed))
			{
				primaryFeedsList.add(pos, feed);
			}
		}

		else if(statusType ==2)
		{
			if(!secondaryFeedsList.contains(feed))
			{
				secondaryFeedsList.add(pos, feed);
			}
		}
	}
}
