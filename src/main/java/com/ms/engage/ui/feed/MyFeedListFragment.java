/*
 * Shows the user's own feed stream in one of two cached lists, chosen by the host activity's
 * filter, where position 0 selects the unread list. It sends one feed request at a time, and a
 * pending flag is set on each send and cleared by cacheModified or onStop. Filter position 1 uses
 * the feed requests, while the other positions use the what's-new requests. Each response the base
 * class leaves unhandled is passed on as a message to the parent activity's handler, and the
 * parent activity is looked up once and then cached.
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
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MyFeedListFragment extends BaseFeedsListFragment {

	/**
	 * While true, only a pull-to-refresh can start another request; older-feed and first-load
	 * requests are skipped.
	 */
	private boolean	myFeedRequestPending = false;

	/**
	 * For filter 0 it reads the unread cache flag; for other filters, or when there is no
	 * activity, it reads Cache.refreshMyFeedsRequestNotSent.
	 */
	private boolean hasCachedMyFeedResponse()
	{
		BaseFeedListActivity parentActivity=getParentActivity();
		if(parentActivity != null && parentActivity.selectedFilterPosition==0)
			return Cache.unreadMyFeedRequestResponse;
		else
			return Cache.refreshMyFeedsRequestNotSent;
	}

	private void sendRequest() {
		// With no view, nothing is sent and the last visible tab marker is set to FeedsList.
		if(getView()!=null) {
			// Sends only when nothing is pending, an activity exists, and no response is cached
			// for the current filter.
			if(!myFeedRequestPending && getParentActivity()!=null && !hasCachedMyFeedResponse()) {
				if (mSwipeRefreshLayout != null)
					mSwipeRefreshLayout.setRefreshing(true);
				if ((parentActivity).selectedFilterPosition == 1) {
					RequestUtility.sendFeedRequest(parentActivity, parentActivity, false); // Send request to fetch all the feeds
				} else {
					RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity, false, true);
				}
				myFeedRequestPending = true;
			}

		}
		else
		{
			Cache.lastVisibleFeedTab = FeedsList.class;
		}
	}

	@Override
	public void markFeedAsRead(String removedFeedId) {
		readFeedIDList.add(removedFeedId);
		// The id joins the batch for the next mark-as-read request and is removed from the unread
		// collection.
		FeedsCache.getInstance().removeFeedFromCollection(removedFeedId,FeedsCache.myUnreadFeedsList);
	}

	@Override
	protected void handleMarkAsReadRequest() {

		if(feedsList!=null && !feedsList.isEmpty())
		{
			for(int i=0; i<feedsList.size();i++)
			{
				Feed feed = (Feed) feedsList.get(i);
				// Under filter 0 every listed feed is marked read, and under other filters only
				// feeds that are still unseen.
				if(feed.isUnseen || parentActivity.selectedFilterPosition==0)
				{
					String feedId = feed.feedId;
					feed.isUnseen = false;
					readFeedIDList.add(feedId); // Add feed id
					FeedsCache.unreadFeedsList.put(feedId+"",feed); // after mark as read update view also
				}
			}
			if(parentActivity.selectedFilterPosition==0)
				isOlderFeedsRequested=false;
			// Sends the whole accumulated id list, including ids from earlier calls, tagged
			// "tab4".
			parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab4");
			buildFeedsList(false);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(this.parentActivity==null)
			parentActivity = (BaseFeedListActivity) this.getActivity();
		// The list is rebuilt only once a view exists, and true is passed when no network is
		// available.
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
		
		// Cleared on every response, including ones the base class handled.
		myFeedRequestPending	= false;

		getParentActivity();
		if(parentActivity == null)
			return response;
		
		if(!response.isHandled)
		{
			int msg;
			// Posts a message with what 1 and the request type, where arg2 is 4 on error and 3
			// otherwise.
			if(response.isError)
			{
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
		}
		return response;
	}


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater,container,savedInstanceState);
		_instance = new WeakReference<BaseFeedsListFragment>(this);
		readFeedIDList = new ArrayList<>(); // ids of all read feeds
		updateFeedListUIWhenRequestNotSent();

		Log.d("MyFeedListFragment","onCreate() - end");
		return mainLayout; //return main layout
	}

	@Override
	protected void refreshFeeds(boolean pullToRefresh) {
		// Skipped while a request is pending unless the user pulled to refresh.
		if (!myFeedRequestPending || pullToRefresh)
		{
			parentActivity = getParentActivity();
			if(parentActivity == null)
				return;
			
			Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
			parentActivity.mHandler.sendMessage(msg);

			// Position 1 refreshes the full feed; any other position refreshes what's-new, with
			// true passed in both calls.
			if ((parentActivity).selectedFilterPosition == 1){
				RequestUtility.sendFeedRequest(parentActivity, parentActivity, true); //Send request to refresh My feeds List
			} else {
				RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity, true, true);
			}
			myFeedRequestPending = true;  //set refresh flag
			isFooterRemoved = false;
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		parentActivity = getParentActivity();

		if(parentActivity==null)
			return;
		
		parentActivity.customizeHeaderBar();
		
		Log.d("MyFeedListFragment", "FeedsCache.feedsList "+FeedsCache.myFeedsList);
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
			setFeedsList(FeedsCache.myUnreadFeedsList);
		else
			setFeedsList(FeedsCache.myFeedsList);
	}

	@Override
	protected void setFeedsListState() {
		if(mSwipeRefreshLayout!=null && hasCachedMyFeedResponse())
			mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void forceRefresh() {
		// Refreshes only when the unread list exists and is empty, nothing is pending and the
		// unread count is non-zero; for example, a count of 5 with an empty list triggers
		// refreshFeeds(true).
		if(FeedsCache.myUnreadFeedsList !=null && FeedsCache.myUnreadFeedsList.isEmpty() && !myFeedRequestPending && Cache.feedUnreadCount!=0) {
			refreshFeeds(true);
		}
	}

	@Override
	protected void updateUI(boolean networkNotAvailable) {
		if(getParentActivity()!=null) {
			boolean isResponseCached = hasCachedMyFeedResponse();

			// Checks emptiness against the full feed list, whatever the filter.
			setFeedListByFilter(1);
			if(feedsList.isEmpty() && !networkNotAvailable && !noMoreFeeds)
			{
				if(!isResponseCached)
					sendRequest();
				showProgressBar(true);
			}
			else
			{
				buildFeedsList(false);
				// When the list is not empty, a new request goes out only if no response is cached
				// and the fragment was opened from a notification.
				if(!isResponseCached && getFromNotificationFlag()) {
					getParentActivity();
					sendRequest();
				}
			}
		}
	}

	@Override
	protected void sendOldFeedsRequest(int scrollbarSize,String feedId) {
		parentActivity = getParentActivity();
		// Older pages use the older-feeds request for position 1 and the older what's-new request
		// otherwise, passing the scroll size and feed id through.
		if(!myFeedRequestPending && parentActivity!=null) {
			if ((parentActivity).selectedFilterPosition == 1){
				RequestUtility.sendOlderMyFeedsRequest(parentActivity, scrollbarSize,feedId);
			} else {
				RequestUtility.sendOlderWhatsNewRequest(parentActivity, scrollbarSize,feedId,true);
			}
			myFeedRequestPending=true;
		}
	}

	@Override
	public BaseFeedListActivity getParentActivity()
	{
		// Cached after the first lookup.
		if(this.parentActivity==null) parentActivity = (BaseFeedListActivity) this.getActivity();
		return parentActivity;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getView()!=null)
		{
			// Updates only while the push service instance exists and not right after an activity
			// result.
			if(PushService.getPushService() != null && !isFromOnActivityResult) 
			{
				updateUI(false);
			}
			isFromOnActivityResult = false;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Resetting here stops a response that never arrived from blocking requests after a
		// restart.
		myFeedRequestPending = false;
	}
	
	@Override
	public void onDestroy() {
		Log.d("MyFeedListFragment", "onDestroy() - begin"+this);
		super.onDestroy();
	}
}
