package com.ms.engage.ui.feed;

import android.app.Dialog;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * Base of the feed list screens (NotificationFeedList, SearchFeedsList, WatchedFeedList): the feed
 * the user acts on, its watch-category and poll-vote dialogs, and the requests those send. Works
 * as BaseFeedsListFragment does for the feed tabs.
 */
public class FeedsList extends BaseActivity {

	public Dialog voteDialog;
	public Dialog watchDialog;
	/** Watch category picked in watchDialog: I, U, F, R, or N to unwatch. */
	public String watchCategory;
	/** The feed the open dialog acts on. */
	public Feed currentFeed;

	/** Sends the picked watch category for currentFeed unless it is already its category. */
	public void applyWatchChange() {
		if (currentFeed == null || watchCategory == null || watchCategory.equalsIgnoreCase(currentFeed.watchedSubCategory))
			return;
		String oldCategory = currentFeed.watchedSubCategory;
		String watchedFeedIsImportant = (oldCategory != null && oldCategory.length() != 0) ? oldCategory : "N";
		if (!watchCategory.equalsIgnoreCase("N")) {
			FeedsCache.getInstance().removeFilteredWatchedFeed(currentFeed);
			currentFeed.isWatched = true;
			currentFeed.watchedSubCategory = watchCategory;
			if (Cache.watchedFeedRequestResponse) {
				ArrayList<Feed> list = (ArrayList<Feed>) FeedsCache.filterWatchedFeedsList.get(currentFeed.watchedSubCategory);
				FeedsCache.getInstance().addFilteredWatchedFeed(currentFeed, list == null ? new ArrayList<Feed>() : list, 0);
				FeedsCache.getInstance().addWatchedFeed(currentFeed, 0);
			}
		} else {
			if (Cache.watchedFeedRequestResponse)
				FeedsCache.getInstance().removeWatchedFeed(currentFeed);
			currentFeed.isWatched = false;
			currentFeed.watchedSubCategory = null;
		}
		RequestUtility.sendRequestForWatchUnwatchFeed(watchedFeedIsImportant, watchCategory, currentFeed, this);
	}

	/** Votes for the poll options in optionID ("3,5"), with the typed comment, counting the vote at once. */
	public void sendPollVote(String optionID, String comments, Feed feed) {
		if (feed == null)
			return;
		String[] requestParams = new String[]{comments, "" + optionID, Engage.sessionId, feed.id};
		Comment comment = new Comment("", comments, Engage.myName, "Android", Calendar.getInstance().getTimeInMillis() + "", Engage.felixId);
		if (Engage.myUser != null && Engage.myUser.imageUrl != null)
			comment.senderImgURL = Engage.myUser.imageUrl;
		comment.senderImgURL = Utility.convertToHDImage(comment.senderImgURL);
		comment.optionID = optionID;
		comment.createdAt = comment.updatedAt;
		feed.comments.insertElementAt(comment, 0);
		feed.commentCount = feed.commentCount + 1;
		feed.yourVote = optionID;
		Vector optionValues = Utility.decodeString(optionID, ",");
		for (int i = 0; i < optionValues.size(); i++) {
			int option = Integer.parseInt("" + optionValues.get(i));
			feed.pollOptionsValuesMap.put(option, ((Integer) feed.pollOptionsValuesMap.get(option)).intValue() + 1);
		}
		String url = Constants.JSON_GET_URL + "feeds/" + feed.id + "/comment.json";
		TransactionQManager.getInstance().addRoRToQueue(
				new Transaction(1, "POST", url, Utility.getCookie(), 129, requestParams, Cache.responseHandler, this, comment, 1));
	}

	/** Drops a deleted feed from every cached list. */
	protected void deleteFeedMessageFromDB(String feedId) {
		FeedsCache.getInstance().deleteFeed(feedId);
	}
}
