/*
 * Shows the award-feed tab of the recognition screen, backed by FeedsCache.recognitionFeedList,
 * and switches the view between the list, a large spinner and an empty message. updateUI sends a
 * first-page request when Cache.recognitionFeedRequestResponse is false, unless a post
 * notification has already filled the cached list. It then calls buildFeedsList, which reloads the
 * list from the cache and picks the layout state. isFeedRequestPending is set when a request is
 * queued and cleared in cacheModified. While it is set, paging and non-forced refreshes do
 * nothing. cacheModified also posts what=1 to the parent's handler with the request type and 3 on
 * success or 4 on error.
 */
package com.ms.engage.ui.feed.recognition;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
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

public class RecognitionFeedListViewFragment extends BaseRecognitionFeedListFragment {
    /**
     * True from queuing a request until cacheModified runs, and while true sendOldFeedsRequest and
     * refreshFeeds(false) do nothing; loadFeeds clears it.
     */
    private boolean isFeedRequestPending = false;
    /**
     * When true, the next onResume skips updateUI; onResume then clears it, so it suppresses one
     * refresh only.
     */
    protected boolean isFromOnActivityResult = false;

    @Override
    protected void buildFeedsList(boolean is_error) {
        // When _instance is null or holds nothing, no view is touched.
        if (_instance == null || null == _instance.get()) {
            return;
        }
        // The list is reloaded from the cache on every build, so the checks below see the latest
        // cached feeds.
        setFeedListByFilter();
        // Once a response has arrived, an empty list is final and the empty message is shown;
        // before that, the else branch shows the spinner instead.
        if (Cache.recognitionFeedRequestResponse) {
            if (null == this.feedsList || this.feedsList.isEmpty()) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                // Both branches set the same label text; they differ in the reload link, which on
                // error is shown with this fragment as its click listener.
                if (is_error) {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());
                } else {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    // Without an error, view_all and the reload link are hidden and only the empty
                    // label remains.
                    mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
                }

                feedRecyclerView.setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            } else {
                // The empty layout is hidden before the base class builds the rows, so only the
                // list is visible.
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                super.buildFeedsList(false);
                feedRecyclerView.setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        } else {
            // No response yet and nothing cached: the large progress indicator stays up instead of
            // an empty message.
            if (null == this.feedsList || this.feedsList.isEmpty()) {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            } else {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                feedRecyclerView.setVisibility(View.VISIBLE);
                super.buildFeedsList(false);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        }
        // An empty list on either path expands the parent's app bar through expandTabLayout.
        if (this.feedsList.isEmpty()) {
            parentActivity.expandTabLayout();
        }
    }

    @Override
    public MResponse cacheModified(MTransaction trans) {
        // The base class processes the response first; only then is the pending flag cleared so
        // another page can be requested.
        MResponse mResponse = super.cacheModified(trans);
        isFeedRequestPending = false;
        if (mResponse.isError) {
            // RecognitionListView.handleUI routes what=1 by arg1, the request type; for example
            // 480 goes to the awards tab. arg2 is 4 for error here and 3 for success below.
            Message msg = parentActivity.mHandler.obtainMessage(1, trans.requestType, 4);
            parentActivity.mHandler.sendMessage(msg);
        } else {
            Message msg = parentActivity.mHandler.obtainMessage(1, trans.requestType, 3);
            parentActivity.mHandler.sendMessage(msg);
        }
        return mResponse;
    }

    /**
     * Starts over from the top: it clears the list, scrolls to position 0, and resets the footer
     * and pending flags. updateUI then sends a new first-page request if no response is recorded
     * and rebuilds the view.
     */
    public void loadFeeds() {
        feedsList = new ArrayList<>();
        if (null != feedRecyclerView && null != feedRecyclerView.getLayoutManager())
            feedRecyclerView.getLayoutManager().scrollToPosition(0);

        isFooterRemoved = false;
        isFeedRequestPending = false;
        updateUI();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // readFeedIDList starts empty each time the view is created.
        readFeedIDList = new ArrayList<>();
        PulsePreferencesUtility.INSTANCE.get(getContext());

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateUI runs only while PushService.isRunning and when not returning from an activity
        // result.
        if (PushService.isRunning && !isFromOnActivityResult) {
            updateUI();
        }
        isFromOnActivityResult = false;
    }


    @Override
    protected void refreshFeeds(boolean isRefresh) {
        // A forced refresh queues even while a request is pending. The URL is JSON_GET_URL +
        // "v2/recognitions/get_award_feeds.json?limit=20".
        if (!isFeedRequestPending || isRefresh) {
            String urlStr = Constants.JSON_GET_URL + "v2/recognitions/get_award_feeds.json";
            urlStr += "?limit=20";

            Message busyMsg = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(busyMsg);
            Transaction trans = new Transaction(1, "GET", urlStr, Utility.getCookie(), 480, null, Cache.responseHandler, parentActivity, "", 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
            isFeedRequestPending = true;
        }
    }

    @Override
    protected void sendOldFeedsRequest(int feedCount, String filterName) {
        // Older pages are keyed by the updatedAt of the last loaded feed. For example, feedCount
        // 20 uses feedsList.get(19).updatedAt, and feedCount 0 sends an empty maxId.
        if (!isFeedRequestPending) {
            String maxId = "";
            if (feedCount != 0) {
                Feed feed = (Feed) feedsList.get(feedCount - 1);
                maxId = feed.updatedAt;
            }
            RequestUtility.sendRecognitionFeedRequest(parentActivity, feedCount, getActivity(), "", maxId);
            isFeedRequestPending = true;
        }
    }

    /**
     * The list always comes from FeedsCache.recognitionFeedList.
     */
    protected void setFeedListByFilter() {
        setFeedsList(FeedsCache.recognitionFeedList);
    }

    @Override
    protected void setFeedsListState() {
        if (null != mSwipeRefreshLayout) {
            // The swipe spinner shows until a response arrives, unless a post notification already
            // left cached feeds. updateUI uses the same condition to decide whether to request.
            if (!Cache.recognitionFeedRequestResponse && !(Cache.isFromPostNotification && !FeedsCache.recognitionFeedList.isEmpty())) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected void updateUI() {

        // The flag is cleared before and set after the call, so this request goes out whatever was
        // pending, and later paging requests are blocked until cacheModified.
        if (!Cache.recognitionFeedRequestResponse && !(Cache.isFromPostNotification && !FeedsCache.recognitionFeedList.isEmpty())) {
            isFeedRequestPending = false;
            RequestUtility.sendRecognitionFeedRequest(parentActivity, 0, getActivity(), "", "");
            isFeedRequestPending = true;
        }

        // Without network is_error is true, so an empty list after a response shows the reload
        // link.
        if (Utility.isNetworkAvailable(parentActivity))
            buildFeedsList(false);
        else
            buildFeedsList(true);
    }
}
