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

public class SecondaryFeedListFragment extends BaseFeedsListFragment{
    private boolean requestInFlight = false;

    /**
     * The answer depends on the filter. Filter 0 checks the unread-feed response flag, and every
     * other filter checks the all-feeds flag. It also refreshes parentActivity as a side effect.
     */
    private boolean hasCachedResponse(){
        parentActivity = getParentActivity();
        if(parentActivity!=null && parentActivity.selectedFilterPosition == 0) {
            return Cache.unreadSecondaryFeedRequestResponse;
        }else {
            return Cache.secondaryFeedRequestResponse;
        }
    }

    private void sendRequest(){
        // If this tab was the last one visible, no request is sent. The marker is reset to
        // FeedsList instead, so only the next call can send.
        if (Cache.lastVisibleFeedTab != this.getClass()) {
            // A request goes out only when none is in flight and the activity exists. It also
            // needs either the preferences to allow a secondary request or no cached response for
            // the current filter.
            if (!requestInFlight && getParentActivity() != null && (RequestPreferencesManager.getInstance(parentActivity).canSendSecondaryFeedReq() || !hasCachedResponse())) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }

                // Filter 1 loads all secondary feeds, otherwise only the unread ones
                if (parentActivity.selectedFilterPosition == 1) {
                    // Request types 306 and 307 are also used by sendOldFeedsRequest. refreshFeeds
                    // uses 311 and 312 instead.
                    RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity, 0, 306, "");
                } else {
                    RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity, 0, 307, "");
                }
                requestInFlight = true;
            }
        }else {
            Cache.lastVisibleFeedTab = FeedsList.class;
        }
    }

    @Override
    public MResponse cacheModified( MTransaction transaction) {
        MResponse response = super.cacheModified( transaction);
        // The flag is cleared before the isHandled early return. That way every response, handled
        // or not, reopens the gate for the next request.
        requestInFlight = false;
        if(response.isHandled==true )
        {
            return response;
        }

        getParentActivity();
        if (parentActivity == null) {
            return response;
        }

        // arg2: 4 on error, 3 on success
        Message message;
        if (response.isError) {
            message = parentActivity.mHandler.obtainMessage(1,transaction.requestType, 4);
            parentActivity.mHandler.sendMessage(message);
        } else {
            message = parentActivity.mHandler.obtainMessage(1,transaction.requestType, 3);
            parentActivity.mHandler.sendMessage(message);
        }
        return response;
    }

    @Override
    public void callParentBuildFeedsList(boolean isExtraLoad){
        super.buildFeedsList(isExtraLoad);
    }

    @Override
    protected void clearData(){

    }

    @Override
    protected void forceRefresh(){
        // This only refreshes when the unread list is empty, no request is in flight, and the
        // cached unread count is not zero.
        if (FeedsCache.unreadSecondaryFeedsList.isEmpty() && !requestInFlight && Cache.secondaryUnreadFeedCount != 0) {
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

        for (int i = 0; i < feedsList.size(); i++) {
            f = (Feed) feedsList.get(i);
            // Under filter 0 every loaded feed is unread, so all of them are marked. Under other
            // filters only the unseen ones are.
            if (f.isUnseen || parentActivity.selectedFilterPosition == 0) {
                tempFeedID = f.feedId;
                f.isUnseen = false;
                readFeedIDList.add(tempFeedID);
                FeedsCache.unreadFeedsList.put(tempFeedID+"", f);
            }
        }

        // After a mark-all in the unread filter, older-feed paging is allowed again.
        if(parentActivity.selectedFilterPosition==0){
            isOlderFeedsRequested=false;
        }
        parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList,"tab3");
        buildFeedsList(false);
    }

    @Override
    public void markFeedAsRead(String tempFeedID) {
        readFeedIDList.add(tempFeedID);
        FeedsCache.getInstance().removeFeedFromCollection(tempFeedID, FeedsCache.unreadSecondaryFeedsList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach can run before getParentActivity has cached the activity. The field is filled
        // here so the build below can use it.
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
        _instance = new WeakReference(this);
        readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();

        Log.d("SecondaryFeedListFragment", "onCreate() - end");
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        Log.d("SecondaryFeedListFragment", "onDestroy() - begin"+this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The first resume after an activity result skips the update, and the flag is then
            // cleared so later resumes update again.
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
        Log.d("SecondaryFeedListFragment", "FeedsCache.secondaryFeedsList " + FeedsCache.secondaryFeedsList);
        setFeedListByFilter(parentActivity.selectedFilterPosition);
        updateUI(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A response that never arrives while the fragment is stopped would otherwise keep the
        // gate closed after a restart.
        requestInFlight=false;
    }

    @Override
    protected void refreshFeeds(boolean forceRefresh){
        // A forced refresh ignores a request already in flight. With no view, it returns before
        // touching the flag.
        if(!requestInFlight || forceRefresh) {
            if (getView() == null)
                return;

            requestInFlight=true;
            getParentActivity();
            if (parentActivity == null)
                return;

            // This notifies the activity handler before the request is sent.
            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);


            if(parentActivity.selectedFilterPosition==1){
                RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity, 0, 311,"");
            }else {
                RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity, 0, 312,"");
            }
            requestInFlight = true;
            isFooterRemoved=false;
        }
    }

    @Override
    protected void sendOldFeedsRequest(int count, String sinceID) {
        // Paging uses the same request types as sendRequest, with the caller's count and sinceID.
        if (!requestInFlight && getParentActivity() != null) {

            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity, count, 306,sinceID);
            } else {
                RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity, count, 307,sinceID);
            }
            requestInFlight = true;

        }
    }

    @Override
    protected void setFeedListByFilter(int selectedFilter){
        if(selectedFilter == 0)
            setFeedsList(FeedsCache.unreadSecondaryFeedsList);
        else
            setFeedsList(FeedsCache.secondaryFeedsList);
    }

    @Override
    protected void setFeedsListState() {
        // The spinner stops only once a response is cached for the current filter.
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
        // The list is always taken from the all-feeds collection here, whatever the selected
        // filter is.
        setFeedListByFilter(1);

        // With an empty list, no force, and more feeds possible, a request is sent only if nothing
        // is cached. The progress bar is shown either way.
        if((feedsList.isEmpty() && !forceRefresh && !noMoreFeeds)){
            if (!hasCachedResponse) {
                sendRequest();
            }
            showProgressBar(true);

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
