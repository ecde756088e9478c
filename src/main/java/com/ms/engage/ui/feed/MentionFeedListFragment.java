/*
 * Shows the user's mention feeds in one of two cached lists chosen by the host activity's filter,
 * where position 0 selects the unread mentions. It sends at most one mention request at a time and
 * tracks that with a pending flag. Refresh, paging and first-load calls set the flag,
 * cacheModified clears it when a response comes back, and onStop clears it too. After each
 * unhandled response it posts a message to the parent activity's handler so the activity can
 * update, and the parent activity is looked up lazily and then cached.
 */
package com.ms.engage.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MentionFeedListFragment extends BaseFeedsListFragment {
	
	/**
	 * Set by every request this fragment sends and cleared in cacheModified and onStop; while
	 * true, only a pull-to-refresh can send another request.
	 */
	private boolean mentionRequestPending = false;

	/**
	 * Reads the cache flag for the active filter: the unread-mentions flag for position 0, and the
	 * all-mentions flag otherwise, including when there is no parent activity.
	 */
	private boolean hasCachedMentionResponse()
	{
		BaseFeedListActivity parentActivity=getParentActivity();
		if(parentActivity != null && parentActivity.selectedFilterPosition==0)
			return Cache.unreadMentionFeedRequestResponse;
		else
			return Cache.mentionFeedRequestResponse;
	}
	
	private void sendRequest() 
	{
		// If this tab was the last one visible, the request is skipped once and the marker is
		// moved to FeedsList, so the next call can send.
		if(Cache.lastVisibleFeedTab!=this.getClass())
		{
		   // Sends when nothing is pending and either the request preferences allow a mention
		   // request or no response for this filter is cached yet.
		   if(!mentionRequestPending && getParentActivity() != null && (RequestPreferencesManager.getInstance(parentActivity).canSendMentionFeedReq() || !hasCachedMentionResponse()))
		   {
			   if(mSwipeRefreshLayout != null)
				  mSwipeRefreshLayout.setRefreshing(true);

			   // Filter 1 asks for all mentions; any other position asks for unread mentions, both
			   // starting at offset 0 with an empty feed id.
			   if ((parentActivity).selectedFilterPosition == 1){
				   RequestUtility.sendMentionedFeedRequest(parentActivity, 0, 45, parentActivity,"");
			   } else {
				   RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, 0, 308,"");
			   }

			   mentionRequestPending = true;
		   }
		}
		else
	    {
			Cache.lastVisibleFeedTab = FeedsList.class;
	    }
	}

	@Override
	public void markFeedAsRead(String removedFeedId)
	{
		// The id is remembered so a later mark-as-read request includes it, and the feed is
		// removed from the unread-mentions collection.
		readFeedIDList.add(removedFeedId);
		FeedsCache.getInstance().removeFeedFromCollection(removedFeedId,FeedsCache.unreadmyMentionedFeedsList);
	}

	@Override
	protected void handleMarkAsReadRequest() {

		if(feedsList!=null && !feedsList.isEmpty()) 
		{
			for(int i=0; i<feedsList.size();i++)
			{
				Feed feed = (Feed) feedsList.get(i);
				// Under filter 0 every listed feed is marked read; under other filters only feeds
				// still flagged unseen are.
				if(feed.isUnseen || parentActivity.selectedFilterPosition==0)
				{
					String feedId = feed.feedId;
					feed.isUnseen = false;
					readFeedIDList.add(feedId); // Add feed id
					FeedsCache.unreadFeedsList.put(feedId+"",feed); // after mark as read update view also
				}
			}
			// Clears the older-feeds flag only for the unread filter.
			if(parentActivity.selectedFilterPosition==0)
				isOlderFeedsRequested=false;
			// readFeedIDList keeps growing between calls, so ids from earlier calls are sent again
			// together with the new ones.
			parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab2");
			buildFeedsList(false);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(this.parentActivity==null)
			parentActivity = (BaseFeedListActivity) this.getActivity();
		// Builds the list only when a view already exists; the argument tells buildFeedsList that
		// there is no network.
		if(parentActivity!=null && mainLayout!=null)
		{
			if(Utility.isNetworkAvailable(parentActivity))
			{
				buildFeedsList(false); // Build feed list
			}
			else
			{
				buildFeedsList(true); // Build feed list
			}
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction)
	{
		MResponse response = super.cacheModified(transaction);

		// Cleared before the early return, so a later request is allowed even when the base class
		// handled the response.
		mentionRequestPending = false;
		parentActivity=getParentActivity();
		if(parentActivity == null || response.isHandled)
			return response;
		
		int msg;
		if(response.isError)
		{
			// The handler message has what 1, the request type as arg1 and 4 as arg2 for an error;
			// success sends 3 instead.
			msg = 4;
			
			Message msgg = parentActivity.mHandler.obtainMessage(1, transaction.requestType, msg);
			parentActivity.mHandler.sendMessage(msgg);
		}
		else
		{
			msg = 3;
			
			Message msgg = parentActivity.mHandler.obtainMessage(1, transaction.requestType, msg);
			parentActivity.mHandler.sendMessage(msgg);
		}
		return response;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater,container,savedInstanceState);
		_instance = new WeakReference<BaseFeedsListFragment>(this);
		// A new list each time the view is created, so ids gathered before a view rebuild are
		// dropped.
		readFeedIDList = new ArrayList<String>(); // ids of all read feeds
		updateFeedListUIWhenRequestNotSent();
		Log.d("MentionFeedList","onCreate() - end");
		return mainLayout;
	}

	@Override
	protected void refreshFeeds(boolean pullToRefresh)
	{
		// A pull-to-refresh always goes through, even while another request is pending.
		if (!mentionRequestPending || pullToRefresh) 
		{
			parentActivity = getParentActivity();
			if (parentActivity == null)
				return;
			
			// Posts a what-2 message with both arguments set to -130 before the request goes out.
			Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130); 
			parentActivity.mHandler.sendMessage(msg); 
			
			//Send request to refresh mentioned feeds list
			if ((parentActivity).selectedFilterPosition == 1){
				RequestUtility.sendMentionedFeedRequest(parentActivity, 0, 48, parentActivity,"");
			} else {
				RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, 0, 313,"");
			}
			
			mentionRequestPending = true;  //set refresh flag
			isFooterRemoved = false;
		}				
	}
	
	@Override
	public void onServiceStartCompleted() 
	{
		super.onServiceStartCompleted();
		parentActivity = getParentActivity();
		
		if(parentActivity==null)
			return;

		parentActivity.customizeHeaderBar();
		Log.d("", "FeedsCache.myMentionedFeedsList "+FeedsCache.myMentionedFeedsList);
		// Selects the list for the current filter, but updateUI then switches to the all-mentions
		// list.
		setFeedListByFilter(parentActivity.selectedFilterPosition);
		updateUI(false);
	}

	@Override
	public void callParentBuildFeedsList(boolean networkNotAvailable) {
		super.buildFeedsList(networkNotAvailable);
	}

	@Override
	protected void clearData() {
	}

	@Override
	protected void setFeedListByFilter(int filterPosition) {
		if(filterPosition==0)
			setFeedsList(FeedsCache.unreadmyMentionedFeedsList);
		else
			setFeedsList(FeedsCache.myMentionedFeedsList);
	}

	@Override
	protected void setFeedsListState() {
		if(mSwipeRefreshLayout!=null && hasCachedMentionResponse())
			mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void forceRefresh() {
		// Forces a refresh only when the unread list is empty, nothing is pending and the mention
		// count is non-zero; for example, a count of 3 with an empty list calls
		// refreshFeeds(true).
		if(FeedsCache.unreadmyMentionedFeedsList.isEmpty() && !mentionRequestPending && Cache.mentionFeedCount!=0) {
			refreshFeeds(true);
		}
	}

	@Override
	protected void updateUI(boolean networkNotAvailable) {
		parentActivity=getParentActivity();
		if(parentActivity!=null) {
			boolean isResponseCached = hasCachedMentionResponse();

			// The emptiness check below always uses the all-mentions list, whatever the filter.
			setFeedListByFilter(1);
			// An empty list with network and more feeds available shows the spinner and requests
			// data only if no response is cached; otherwise the list is built and a request is
			// sent only when opened from a notification.
			if(feedsList.isEmpty() && !networkNotAvailable && !noMoreFeeds)
			{
				if(!isResponseCached)
					sendRequest();
				showProgressBar(true);
			}
			else
			{
				buildFeedsList(false);
				if(!isResponseCached && getFromNotificationFlag()) {
					parentActivity=getParentActivity();
					sendRequest();
				}
			}
		}
	}

	@Override
	protected void sendOldFeedsRequest(int scrollbarSize,String feedId) {
		parentActivity=getParentActivity();
		// Ignored while any request is pending; refreshFeeds passes offset 0 and an empty id
		// instead.
		if(!mentionRequestPending && parentActivity!=null) {
			if ((parentActivity).selectedFilterPosition == 1){
				RequestUtility.sendMentionedFeedRequest(parentActivity, scrollbarSize, 45, parentActivity,feedId);
			} else {
				RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, scrollbarSize, 308,feedId);
			}
			mentionRequestPending=true;
		}
	}

	@Override
	public BaseFeedListActivity getParentActivity()
	{
		// The first non-null activity is kept, and later calls return it without asking the
		// fragment again.
		if(this.parentActivity==null) parentActivity = (BaseFeedListActivity) this.getActivity();
		return parentActivity;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(getView()!=null)
		{
			// Skips one update when returning from an activity result, then clears that flag.
			if(PushService.isRunning && !isFromOnActivityResult) 
			{
				updateUI(false);
			}
			isFromOnActivityResult = false;
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Lets requests be sent after a restart even if no response arrived to clear the flag.
		mentionRequestPending = false;
	}

	@Override
	public void onDestroy() {
		Log.d("MentionFeedList", "onDestroy() - begin" + this);
		super.onDestroy();
	}
	
}
