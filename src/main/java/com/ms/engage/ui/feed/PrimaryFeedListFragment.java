/*
 * Shows the primary feed tab, either the unread list (filter position 0) or the full list (any
 * other position), both held in FeedsCache. Requests go out through RequestUtility: types 304/305
 * for the first page and for older pages, and 309/310 for a pull-to-refresh. The requestPending
 * flag guards against sending twice, though refreshFeeds(true) overrides it, and cacheModified
 * clears the flag and forwards each unhandled response to the parent activity's handler. The
 * static Cache flags refreshFeedsRequestNotSent and refreshUnreadFeedsRequestNotSent are set in
 * cacheModified and read through isRefreshRequestNotSent. Those flags decide whether updateUI asks
 * again and whether setFeedsListState stops the spinner.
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

public class PrimaryFeedListFragment extends BaseFeedsListFragment {
	private boolean requestPending = false;

    /**
     * Picks the flag that matches the selected filter: position 0 reads the unread flag, while any
     * other position, or a missing activity, reads the full-list flag. It also refreshes the
     * parentActivity field as a side effect.
     */
    private boolean isRefreshRequestNotSent(){
        parentActivity = getParentActivity();
        if (parentActivity != null && parentActivity.selectedFilterPosition == 0) {
            return Cache.refreshUnreadFeedsRequestNotSent;
        }
        return Cache.refreshFeedsRequestNotSent;
    }


	private void sendRequest() {
        // When this tab was the last visible one, nothing is sent. The marker is reset to
        // FeedsList.class instead, so the next call is free to send.
        if (Cache.lastVisibleFeedTab != this.getClass()) {
            // Sends only when no request is pending, an activity is attached, the screen wasn't
            // opened from a notification, and either the preferences allow a primary feed request
            // or the selected filter's flag is still false.
            if (!requestPending && (getParentActivity() != null)
                    && !(parentActivity.isFromNotification()) && (RequestPreferencesManager.getInstance(parentActivity).canSendPrimaryFeedReq() || !isRefreshRequestNotSent())) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
                // Position 1 asks for the full list (304); every other position asks for the
                // unread list (305), both from offset 0.
                if(parentActivity.selectedFilterPosition == 1) RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, 0, 304, "");
                else RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, 0, 305, "");
                requestPending = true;
            }
        } else {
            Cache.lastVisibleFeedTab = FeedsList.class;
        }
    }

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// The base class handles the response first. requestPending is then cleared for every
		// response, errors included, so a failed request never blocks the next one.
		MResponse response = super.cacheModified(transaction);
		requestPending = false;
        parentActivity = getParentActivity();
		if (parentActivity == null) {
			return response;
		}
		int requestType = transaction.requestType;
		// The tab's answer is in: updateUI and sendRequest ask again only when canSendPrimaryFeedReq allows
		// (isRefreshRequestNotSent reads these, as the error path sets refreshFeedsRequestNotSent)
		if (!response.isError && (requestType == 305 || requestType == 310)) Cache.refreshUnreadFeedsRequestNotSent = true;
		else if (!response.isError && (requestType == 304 || requestType == 309)) Cache.refreshFeedsRequestNotSent = true;
		// Responses the base class left unhandled go to the activity's handler as what 1, with the
		// request type in arg1 and 4 for an error or 3 for success in arg2.
		if (!response.isHandled) {
			if (response.isError) {
				Message message = parentActivity.mHandler.obtainMessage(
						1, requestType, 4);
				parentActivity.mHandler.sendMessage(message);
			} else {
				Message message = parentActivity.mHandler.obtainMessage(
						1, requestType, 3);
				parentActivity.mHandler.sendMessage(message);
			}
		}
		return response;
	}

	@Override
	public void callParentBuildFeedsList(boolean clearList) {
		super.buildFeedsList(clearList);
	}

	@Override
	protected void clearData(){

	}
	
	@Override
	protected void forceRefresh(){
		// Reloads only when the unread list exists but is empty, nothing is pending, and the
		// cached unread count is non-zero. For example, a count of 3 with an empty list triggers
		// refreshFeeds(true).
		if (FeedsCache.unreadPrimaryFeedsList != null && FeedsCache.unreadPrimaryFeedsList.isEmpty() && !requestPending)	{
			if(Cache.primaryUnreadFeedCount != 0){
				refreshFeeds(true);
			}
		}
	}
	
	@Override
    protected void handleMarkAsReadRequest(){
        // Under the unread filter (position 0) every listed feed is marked read; under other
        // filters only feeds still flagged unseen are marked. Each marked id is queued in
        // readFeedIDList and the feed is stored in FeedsCache.unreadFeedsList under its id string.
        // One "tab1" request is then sent, and the list is rebuilt without clearing it.
        if(feedsList != null && !feedsList.isEmpty()){
            for (int i = 0; i < feedsList.size(); i++) {
                Feed feed = (Feed) feedsList.get(i);
                if(feed.isUnseen || parentActivity.selectedFilterPosition == 0){
                    String feedId = feed.feedId;
                    feed.isUnseen = false;
                    readFeedIDList.add(feedId);
                    FeedsCache.unreadFeedsList.put(""+feedId, feed);
                }
            }
            if(parentActivity.selectedFilterPosition == 0)
                isOlderFeedsRequested = false;
            parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab1");
            buildFeedsList(false);
        }
    }

    @Override
    public void markFeedAsRead(String feedId) {
	    // Queues the id for the next mark-as-read request and takes the feed out of the unread
	    // primary list at once.
	    readFeedIDList.add(feedId);
        FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.unreadPrimaryFeedsList);
    }

    @Override
	protected void sendOldFeedsRequest(int offset, String deviceType) {
		// The offset comes from the caller's paging. When a request is already pending, or there
		// is no activity, the call is dropped rather than queued.
		if (requestPending || getParentActivity() == null) {
			return;
		}
		if(parentActivity.selectedFilterPosition == 1)
            RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, offset, 304, deviceType);
        else
            RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, offset, 305, deviceType);

        requestPending = true;

	}

	@Override
    protected void refreshFeeds(boolean hasToReload) {
        // A pending request blocks a plain refresh; hasToReload true sends a new request anyway.
        if (requestPending && !hasToReload) {
            return;
        }
        parentActivity = getParentActivity();
        if (parentActivity == null) {
            return;
        }
        // Posts what 2 with -130 in both args to the activity's handler before the refresh request
        // goes out.
        Message message = parentActivity.mHandler.obtainMessage(
                2, -130, -130);
        parentActivity.mHandler.sendMessage(message);
        
        if(parentActivity.selectedFilterPosition == 1)
            RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, 0, 309, "");  
        else
            RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, 0, 310, "");  

        requestPending = true;
        // Resetting isFooterRemoved lets the load-more footer appear again after a fresh first
        // page.
        isFooterRemoved = false;
    }

	@Override
	protected void setFeedListByFilter(int id) {
		// Id 0 selects the unread primary list; any other id selects the full primary list.
		if (id == 0) {
			setFeedsList(FeedsCache.unreadPrimaryFeedsList);
		} else {
			setFeedsList(FeedsCache.primaryFeedsList);
		}
	}

    @Override
    protected void updateUI(boolean isLastItemVisible){
		if (getParentActivity() == null) {
			return;
		}
        // The flag is read for the selected filter before the list is switched below.
        // setFeedListByFilter(1) then always loads the full primary list.
        boolean isRequestNotSentOfSelectedFilter = isRefreshRequestNotSent();
        setFeedListByFilter(1);
        // An empty list with more feeds possible and the last row not on screen shows the progress
        // bar. It sends a request only when the filter's flag is still false.
        if (feedsList.isEmpty() && !isLastItemVisible && !noMoreFeeds) {
            if(!isRequestNotSentOfSelectedFilter)
                sendRequest();
            showProgressBar(true);
        }else{
            buildFeedsList(false);
            // With data present the list is rebuilt, and a request is sent only when the
            // notification flag is set and the filter's flag is false.
            if(!isRequestNotSentOfSelectedFilter && getFromNotificationFlag()){
                sendRequest();
            }
        }
	}

    @Override
    public void onAttach(Context mcontext) {
        super.onAttach(mcontext);
        // Offline, the list is rebuilt with clearList true; with a network it is rebuilt as it
        // stands.
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        if (parentActivity != null && mainLayout != null) {
            if (Utility.isNetworkAvailable(parentActivity)) {
                buildFeedsList(false);
            } else {
                buildFeedsList(true);
            }
        }
    }

    @Override
    protected void setFeedsListState() {
        // The spinner stops only once the selected filter's flag is true; while it is false, the
        // spinner keeps running.
        if (mSwipeRefreshLayout != null && isRefreshRequestNotSent()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
	
    @Override
    public void onDestroy() {
		Log.d("PrimaryFeedListFragment", "onDestroy() - begin" + this);
		super.onDestroy();
	}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        _instance = new WeakReference<>(this);
        // Each new view starts with an empty id queue, so ids queued under an earlier view are
        // dropped.
        this.readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();
        Log.d("PrimaryFeedListFragment", "onCreate() - end");
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The UI updates only when a view exists, PushService is running, and the resume isn't a
        // return from an activity result. The result flag is cleared on every resume.
        if(getView() != null){
            if(PushService.getPushService() != null && !isFromOnActivityResult)
                updateUI(false);
            isFromOnActivityResult = false;
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        parentActivity = getParentActivity();
        if (parentActivity == null) {
            return;
        }
        parentActivity.customizeHeaderBar();
        Log.d("PrimaryFeedListFragment", "FeedsCache.primaryFeedsList "+ FeedsCache.primaryFeedsList);
        // Once the service is up, the header is redrawn and the list matching the current filter
        // is loaded before updateUI runs.
        setFeedListByFilter(parentActivity.selectedFilterPosition);
        updateUI(false);
    }

    @Override
    public BaseFeedListActivity getParentActivity() {
        // The activity is looked up once and kept in parentActivity; later calls return the stored
        // value.
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        return parentActivity;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag on stop means a request still in flight at that point can't block
        // sending after a restart.
        requestPending = false;
    }
}
