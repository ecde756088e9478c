/*
 * Shows the user's watched feeds, filtered by a category derived from a saved filter position. The
 * category selects a list from FeedsCache. updateUI shows that list, or sends a request when it is
 * empty and this filter has no response yet. Requests go out through RequestUtility or a queued
 * Transaction. requestPending blocks duplicate requests until cacheModified clears it, and
 * outcomes are passed to the parent activity's handler as messages.
 */
package com.ms.engage.ui.feed;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class WatchFeedListFragment extends BaseFeedsListFragment {
	/**
	 * A blank value means all watched feeds; any other value is a key into
	 * FeedsCache.filterWatchedFeedsList.
	 */
	protected String categoryType = "";

	/**
	 * True from sending a request until cacheModified runs for any transaction.
	 */
	private boolean requestPending = false;
	/**
	 * Read from preferences key PINNED_SELECTED_POS. Positions 0 to 4 choose a per-category
	 * response flag.
	 */
	protected int selectedFilterPosition;

	@Override
	protected void clearData() {
		
	}

	@Override
	protected void setFeedsListState() {
		
	}
	
	/**
	 * A blank category returns FeedsCache.myWatchedFeedsList itself. A category with no map entry
	 * yields a new empty list, which is not stored in the map.
	 */
	private ArrayList getWatchedFeedsByCategory(String category) {
		ArrayList items;
		if(category.trim().length() == 0) {
			items = FeedsCache.myWatchedFeedsList;
		} else {
			items = (ArrayList) FeedsCache.filterWatchedFeedsList.get(category);
			if(items == null) {
				items = new ArrayList();
			}
		}
		return items;
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		// Cleared on every callback, whatever request caused it.
		requestPending = false;
		// Only results the base class left unhandled reach the handler, as message 1 with the
		// request type and arg2 of 4 on error or 3 otherwise.
		if(!response.isHandled) {
			if (response.isError) {
				Message message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, 4);
				parentActivity.mHandler.sendMessage(message);
			} else {
				Message message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, 3);
				parentActivity.mHandler.sendMessage(message);
			}
		}
		return response;
	}

	@Override
	protected void forceRefresh() {
		// Runs a background refresh only when the unread primary list exists but is empty, no
		// request is pending, and the unread count is nonzero. For example, an empty list with a
		// count of 5 triggers refreshFeeds(true).
		if ((FeedsCache.unreadPrimaryFeedsList != null)
				&& (FeedsCache.unreadPrimaryFeedsList.isEmpty()) && !requestPending
				&& (Cache.primaryUnreadFeedCount != 0)) {
			refreshFeeds(true);
		}
	}

	@Override
	protected void handleMarkAsReadRequest() {
		if(Utility.isServerVersionLatest(parentActivity)) {		
			if((feedsList != null) && !feedsList.isEmpty()) {
				for(int i = 0; i < feedsList.size(); i++) {
					Feed feed = (Feed) feedsList.get(i);
					// Each unseen feed is flagged seen locally and its id queued. All queued ids
					// then go out in one request, and the list is rebuilt.
					if(feed.isUnseen) {
						String feedId = feed.feedId;
						feed.isUnseen = false;
						readFeedIDList.add(feedId);
						FeedsCache.unreadFeedsList.put(feedId + "", feed);
					}
				}
				parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList,"");
				buildFeedsList(false);
			}
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		parentActivity.customizeHeaderBar();
		Log.d("WatchFeedListFragment", "FeedsCache.primaryFeedsList "
				+ FeedsCache.primaryFeedsList);

		updateUI(false);

	}

	@Override
	protected void updateUI(boolean isRefreshBackground) {
		if(getParentActivity() != null) {
			boolean requestResponse = false;
			// Indexes outside 0 to 4 fall back to the all-watched response flag.
			switch(selectedFilterPosition) {
				case 0:
					requestResponse = Cache.watchedFeedRequestResponse;
					break;
				case 1:
					requestResponse = Cache.urgentWatchedFeedRequestResponse;
					break;
				case 2:
					requestResponse = Cache.importantWatchedFeedRequestResponse;
					break;
				case 3:
					requestResponse = Cache.followWatchedFeedRequestResponse;
					break;
				case 4:
					requestResponse = Cache.rememberWatchedFeedRequestResponse;
					break;
				default:
					requestResponse = Cache.watchedFeedRequestResponse;
					break;
			}
			
			setFeedListByFilter(0);
			// With nothing to show, a request is sent only if this filter has no response yet, and
			// the spinner is shown either way. A non-empty list is drawn, and it is requested
			// again only when opened from a notification with no response.
			if(feedsList.isEmpty() && !isRefreshBackground && !noMoreFeeds) {
				if(!requestResponse) {
					sendRequest();
				}
				showProgressBar(true);
			} else {
				buildFeedsList(false);
				if(!requestResponse && getFromNotificationFlag()) {
					sendRequest();
				}
			}
		}
	}
	
	@Override
	protected void setFeedListByFilter(int filterPosition) {
		setFeedsList(getWatchedFeedsByCategory(categoryType));
	}

	private void sendRequest() {
		if (!requestPending) {
			categoryType = Utility.getBookmarkedCategoryFromIndex(selectedFilterPosition);
			RequestUtility.sendWatchedFeedRequest(parentActivity, 0, getActivity(), categoryType, "");
			requestPending = true;
		}
	}

	@Override
	protected void refreshFeeds(boolean isRefreshBackground){
		// A background refresh bypasses the pending guard, so it can run while another request is
		// in flight.
		if (!requestPending || isRefreshBackground) {
			// This offset starts as the full watched list size and becomes the category list size
			// when a category applies; for example, 12 cached feeds in that category send "12".
			int currCount = FeedsCache.myWatchedFeedsList.size();
			
			String url = Constants.JSON_GET_URL + "feeds/watched.json?all_comments=N" + "&exclude_dm=true";
			
			categoryType = Utility.getBookmarkedCategoryFromIndex(selectedFilterPosition);
			if(categoryType != null){
				url += "&marked_as=" + categoryType;
				
				currCount = getWatchedFeedsByCategory(categoryType).size();
			}
			
			String[] templateParams = { Engage.sessionId,
					"0",
					"" + currCount,
					"2", "", "Y" };
			
			Message methodMessage = parentActivity.mHandler.obtainMessage(2, -130, -130);
			parentActivity.mHandler.sendMessage(methodMessage);
			
			// Limits results to the selected teams, sent as a comma-joined id list.
			if (!Cache.selectedFilterTeam.isEmpty()) {
				url += "&conversation_ids="+TextUtils.join(",",Cache.selectedFilterTeam.toArray());			
			}
			
			Transaction transaction = new Transaction(
					1, "GET",
					url, Utility.getCookie(),
					47, templateParams,
					Cache.responseHandler, parentActivity, categoryType, 1);
			
			TransactionQManager.getInstance().addRoRToQueue(transaction);
			requestPending = true;
		}
	}

	@Override
	protected void sendOldFeedsRequest(int currCount, String baseFeedId) {
		if(!requestPending) {
			categoryType = Utility.getBookmarkedCategoryFromIndex(selectedFilterPosition);
			
			String last_updated_at = "";
			// The last loaded feed, at currCount - 1, supplies the timestamp sent with the offset,
			// so currCount must not exceed feedsList size. A count of 0 sends an empty timestamp.
			if(currCount != 0) {
				Feed feed = (Feed) feedsList.get(currCount - 1);
				last_updated_at = feed.updatedAt;
			}
			
			RequestUtility.sendWatchedFeedRequest(parentActivity, currCount, getActivity(), categoryType, last_updated_at);
			requestPending = true;
		}
	}

	@Override
	public void markFeedAsRead(String feedId) {
		// Queues the id for the next mark-as-read batch and removes the feed from the unread
		// primary collection.
		readFeedIDList.add(feedId);
		FeedsCache.getInstance().removeFeedFromCollection(feedId,
				FeedsCache.unreadPrimaryFeedsList);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(getView() != null) {
			// The reload is skipped when no push service is running or right after
			// onActivityResult; the flag is then reset, so only that one resume is skipped.
			if(PushService.getPushService() != null && !isFromOnActivityResult) {
				updateUI(false);
			}
			isFromOnActivityResult = false;
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d("WatchFeedListFragment", "onDestroy() - begin" + this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		// A fresh list is created on each view creation, so ids queued earlier are discarded.
		readFeedIDList = new ArrayList();
		selectedFilterPosition = PulsePreferencesUtility.INSTANCE.get(getContext()).getInt("PINNED_SELECTED_POS", 0);
		categoryType = Utility.getBookmarkedCategoryFromIndex(selectedFilterPosition);
		updateFeedListUIWhenRequestNotSent();
		Log.d("WatchFeedListFragment", "onCreate() - end");
		
		// Clears the saved filter's response flag, so the next updateUI on an empty list sends a
		// request again. Positions outside 0 to 4 clear nothing.
		if (selectedFilterPosition == 0) {
			Cache.watchedFeedRequestResponse = false;
		} else if (selectedFilterPosition == 1) {
			Cache.urgentWatchedFeedRequestResponse = false;
		} else if (selectedFilterPosition == 2) {
			Cache.importantWatchedFeedRequestResponse = false;
		} else if (selectedFilterPosition == 3) {
			Cache.followWatchedFeedRequestResponse = false;
		} else if (selectedFilterPosition == 4) {
			Cache.rememberWatchedFeedRequestResponse = false;
		}
		return mainLayout;
	}
	

}
