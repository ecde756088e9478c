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

public class UnreadFeedListFragment extends BaseFeedsListFragment {

	private boolean requestInFlight = false;
	protected boolean isRefreshing = false;

	/**
	 * This ignores the filter and always checks the unread-feed response flag.
	 */
	private boolean hasCachedResponse() {
		parentActivity = getParentActivity();
		return Cache.unreadMyFeedRequestResponse;
	}

	private void sendRequest() {

		// With no view, no request is sent, and the last visible tab is set to FeedsList.
		if (getView() == null) {
			Cache.lastVisibleFeedTab = FeedsList.class;
			return;
		}

		// Unlike the secondary tab, there is no preference check here. A request goes out only
		// when nothing is cached.
		if (!requestInFlight && getParentActivity() != null && !hasCachedResponse()) {
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setRefreshing(true);
			}
			// This stays true until handleUI sees an empty unread list after the result and moves
			// to the next tab.
			isRefreshing = true;
			RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity,false,false);
			requestInFlight = true;
		}


	}

	@Override
	public MResponse cacheModified( MTransaction transaction) {
		MResponse response = super.cacheModified( transaction);
		// The gate is cleared for every response. Handler messages are sent only for unhandled
		// ones.
		requestInFlight = false;
		Message message;

		getParentActivity();
		if (parentActivity == null) {
			return response;
		}

		// arg2: 4 on error, 3 on success
		if (!response.isHandled) {
			if (response.isError) {
				message = parentActivity.mHandler.obtainMessage(1,transaction.requestType, 4);
				parentActivity.mHandler.sendMessage(message);
			} else {
				message = parentActivity.mHandler.obtainMessage(1,transaction.requestType, 3);
				parentActivity.mHandler.sendMessage(message);
			}
		}
		return response;
	}

	@Override
	public void callParentBuildFeedsList(boolean isExtraLoad) {
		super.buildFeedsList(isExtraLoad);
	}

	@Override
	protected void clearData() {

	}

	@Override
	protected void forceRefresh() {
		// This refreshes only when the list exists and is empty, nothing is in flight, and the
		// cached unread count is not zero.
		if (FeedsCache.myUnreadFeedsList != null && FeedsCache.myUnreadFeedsList.isEmpty() && !requestInFlight && Cache.feedUnreadCount != 0) {
			refreshFeeds(true);
		}
	}

	@Override
	public BaseFeedListActivity getParentActivity() {
		if(parentActivity==null){
			parentActivity = (BaseFeedListActivity)getActivity();
		}
		return parentActivity;
	}


	@Override
	protected void handleMarkAsReadRequest() {
		if (feedsList == null || feedsList.isEmpty()) {
			return;
		}
		String tempFeedID;
		Feed f;
		// The list holds only unread feeds, so every loaded one is marked, with no isUnseen check.
		for (int i = 0; i < feedsList.size(); i++) {
			f = (Feed) feedsList.get(i);
			tempFeedID = f.feedId;
			f.isUnseen = false;
			readFeedIDList.add(tempFeedID);
			FeedsCache.unreadFeedsList.put(tempFeedID+"", f);
		}
		if(parentActivity.selectedFilterPosition==0){
			isOlderFeedsRequested=false;
		}
		parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList,"tab4");
		buildFeedsList(false);
	}

	@Override
	public void handleUI(Message msg){
		super.handleUI(msg);

		// Nothing left unread after a refresh: move on to the next tab
		if (msg.what == 1 && msg.arg1 == 61 && isRefreshing) {
			// The move to the next tab happens only for a refresh started by sendRequest, and only
			// if that refresh left nothing unread.
			if(FeedsCache.myUnreadFeedsList.isEmpty()){
				getParentActivity().moveToNext();
				isRefreshing = false;
			}
		}
	}

	@Override
	public void markFeedAsRead(String tempFeedID) {
		readFeedIDList.add(tempFeedID);
		FeedsCache.getInstance().removeFeedFromCollection(tempFeedID, FeedsCache.myUnreadFeedsList);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if(parentActivity == null){
			parentActivity = (BaseFeedListActivity) getActivity();
		}

		// The list is built only when the view already exists. When offline, buildFeedsList is
		// passed true.
		if(parentActivity!=null && mainLayout!=null){
			if(Utility.isNetworkAvailable(parentActivity)){
				buildFeedsList(false);
			}else{
				buildFeedsList(true);
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_instance = new WeakReference<>(this);
		readFeedIDList = new ArrayList<>();

		updateFeedListUIWhenRequestNotSent();
		Log.d("UnreadFeedListFragment", "onCreate() - end");
		return mainLayout;
	}

	@Override
	public void onDestroy() {
		Log.d("UnreadFeedListFragment", "onDestroy() - begin"+this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getView() != null) {


			// The first resume after an activity result skips the update, and the flag is then
			// cleared.
			if (PushService.getPushService() != null && !isFromOnActivityResult) {
				updateUI(false);
			}

			isFromOnActivityResult = false;
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

		getParentActivity();
		if (parentActivity == null) {
			return;
		}
		parentActivity.customizeHeaderBar();
		Log.d("UnreadFeedListFragment", "FeedsCache.feedsList "+FeedsCache.myFeedsList);
		setFeedListByFilter(0);
		updateUI(false);
	}


	@Override
	public void onStop() {
		super.onStop();
		// This frees the gate in case the response is lost while the fragment is stopped.
		requestInFlight=false;
	}

	@Override
	protected void refreshFeeds(boolean forceRefresh){

		// Unlike the secondary tab, there is no view check here. A forced refresh ignores a
		// request already in flight.
		if(!requestInFlight || forceRefresh){

			getParentActivity();
			if (parentActivity == null)
				return;

			Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
			parentActivity.mHandler.sendMessage(message);

			RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity,true,false);

			requestInFlight=true;
			isFooterRemoved=false;
		}
	}

	@Override
	protected void sendOldFeedsRequest(int count, String sinceID) {
		if (!requestInFlight && getParentActivity() != null) {
			// Older pages come from their own request, limited by count and sinceID.
			RequestUtility.sendOlderWhatsNewRequest(parentActivity,count,sinceID,false);
			requestInFlight=true;
		}
	}

	@Override
	protected void setFeedListByFilter(int selectedFilter){
		// The filter argument is ignored. This tab always shows the unread list.
		setFeedsList(FeedsCache.myUnreadFeedsList);
	}

	@Override
	protected void setFeedsListState() {
		if (mSwipeRefreshLayout != null && hasCachedResponse()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	@Override
	protected void updateUI(boolean forceRefresh){

		if (getParentActivity() == null) {
			return;
		}

		boolean hasCachedResponse = hasCachedResponse();
		setFeedListByFilter(0);

		if((feedsList.isEmpty() && !forceRefresh && !noMoreFeeds)){
			// With an empty list and nothing cached, this sends a request and shows progress. If a
			// response is cached, the list is built only when the unread count is zero.
			if (!hasCachedResponse) {
				sendRequest();
				showProgressBar(true);
			}else if (Cache.feedUnreadCount == 0) {
				buildFeedsList(false);
			}
		}else {
			buildFeedsList(false);
			// Even with items on screen, a request is sent when nothing is cached and the screen
			// was opened from a notification.
			if (!hasCachedResponse && getFromNotificationFlag()) {
				getParentActivity();
				sendRequest();

			}
		}
	}
}
