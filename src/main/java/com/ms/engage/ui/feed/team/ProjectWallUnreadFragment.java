/*
 * Shows a project wall's unread feed list, read from the parent activity's
 * project.unreadTeamFeeds, and drives its loading. buildFeedsList reloads the list each time and
 * picks the feed list, an empty state or a spinner. The choice follows the static
 * Cache.isProjectUnreadRefreshFeedsRequestsent flag, and buildFeedsList calls sendRequest when
 * nothing was fetched. The first page goes out via sendRequest or refreshFeeds, and older pages
 * via sendOldFeedsRequest under the shared static olderFeedsRequestSent flag. A sendRequest
 * refresh that leaves the unread list empty makes handleUI ask the activity to move to the next
 * section.
 */
package com.ms.engage.ui.feed.team;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ProjectWallUnreadFragment extends BaseProjectWallFeedsListFragment {
    /**
     * Static, so every instance shares it. It stays true after an older-page request until
     * setIsOlderFeedsRequested(false) resets it, and it blocks further paging meanwhile.
     */
    private static boolean olderFeedsRequestSent = false;
    /**
     * Set only when sendRequest sends the first page. handleUI checks it so an empty result
     * triggers moveToNext at most once per such refresh.
     */
    protected boolean isRefreshing = false;

    /**
     * Sends the first page (offset 0, empty last-update time) only while the cache flag is unset,
     * the project is loaded, and isMyGroup is true or isPrivate is false. Otherwise, a loaded
     * project with isMyGroup false makes the activity call setJointFragment. A project with
     * isMyGroup true whose request went out already gets nothing.
     */
    private void sendRequest() {
        if (!Cache.isProjectUnreadRefreshFeedsRequestsent && (getParentActivity().project != null &&
                (getParentActivity().project.isMyGroup || !getParentActivity().project.isPrivate))) {
            RequestUtility.sendTeamWallUnreadFeedRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            // Both flags are set together, so repeat calls send nothing and handleUI knows a
            // refresh is pending.
            Cache.isProjectUnreadRefreshFeedsRequestsent = true;
            isRefreshing = true;
        } else if (getParentActivity().project != null) {
            if(!getParentActivity().project.isMyGroup){
                parentActivity.setJointFragment();
            }
        }
    }

    @Override
    protected void buildFeedsList(boolean addHeader) {
        // Nothing is drawn until onCreateView has set _instance, and a cleared weak reference
        // skips the rebuild.
        if (_instance != null && _instance.get() != null) {
            Log.d("ProjectWallUnreadFragment", "I am in " + ((BaseProjectWallFeedsListFragment) _instance.get()).getClass());
            // The list is reloaded from the project each build, so the view follows the latest
            // stored response.
            setFeedListForChild();
            // After the first request has gone out, an empty list is a real empty result rather
            // than still loading.
            if (Cache.isProjectUnreadRefreshFeedsRequestsent) {
                if (feedsList != null && !feedsList.isEmpty()) {
                    if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                    }
                    super.buildFeedsList(false);
                    feedRecyclerView.setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                } else {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                    // True when updateUI finds no network, so the empty state gets a reload link
                    // whose clicks go to this fragment. The cast throws ClassCastException unless
                    // the fragment is a View.OnClickListener.
                    if (addHeader) {
                        ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                        mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
                        mainLayout.findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());
                    } else {
                        ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                        mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
                        mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
                    }

                    feedRecyclerView.setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);

                    // With isMyGroup false and nothing loaded, the empty layout stays and the
                    // activity switches via setJointFragment.
                    if(getView()!=null && parentActivity!=null && !parentActivity.project.isMyGroup && (feedsList == null || feedsList.isEmpty())){
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                        parentActivity.setJointFragment();
                    }
                }
            } else {
                // No request yet, but cached unread items exist: they are shown at once, and the
                // activity's feedContainer is hidden if visible.
                if (feedsList != null && !feedsList.isEmpty()) {

                    if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                    }
                    feedRecyclerView.setVisibility(View.VISIBLE);
                    super.buildFeedsList(false);
                    mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);

                    if(parentActivity.findViewById(R.id.feedContainer).getVisibility() == View.VISIBLE){
                        parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
                    }
                } else {
                    if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                    }
                    // Nothing cached: a spinner replaces the empty state while sendRequest fetches
                    // the first page. sendRequest sets the flag, so later builds take the branch
                    // above.
                    mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    sendRequest();
                }
            }
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class gets the transaction first. Unhandled responses reach the activity's
        // handler as what 1, with the request type in arg1 and arg2 set to 4 on error or 3 on
        // success.
        MResponse response = super.cacheModified(transaction);
        if(!response.isHandled){
            if(response.isError) {
                Message message = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 4);
                getParentActivity().mHandler.sendMessage(message);
            }else {
                Message message = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 3);
                getParentActivity().mHandler.sendMessage(message);
            }
        }
        return response;
    }

    @Override
    protected void forceRefresh() {
        // Refreshes only when the unread list exists but is empty and no first request has gone
        // out. A null list or an already sent request does nothing.
        if (getParentActivity().project.unreadTeamFeeds != null && getParentActivity().project.unreadTeamFeeds.isEmpty() && !Cache.isProjectUnreadRefreshFeedsRequestsent) {
            refreshFeeds(true);
        }
    }

    @Override
    public void handleUI(Message msg) {

        // Requires what 1 with arg1 591, an existing but empty unreadTeamFeeds, and isRefreshing.
        // refreshFeeds never sets isRefreshing, so its requests cannot trigger moveToNext.
        // super.handleUI runs for every message, matched or not.
        if (msg.what == 1 && msg.arg1 ==  591
                && getParentActivity().project.unreadTeamFeeds !=null && getParentActivity().project.unreadTeamFeeds.isEmpty()
                && isRefreshing) {
           /*
                method : handleUI
                Description : If all unread items are read after a refresh, moving to the next section.
            */
            getParentActivity().moveToNext();
            // Clearing the flag stops later matching messages from calling moveToNext again until
            // sendRequest sends anew.
            isRefreshing = false;
        }
        super.handleUI(msg);
    }

    @Override
    protected boolean isOlderFeedsRequested() {
        return olderFeedsRequestSent;
    }

    @Override
    public void markFeedAsRead(String feedId) {
        // readFeedIDList is recreated empty on each onCreateView, so IDs from an earlier view are
        // dropped. The feed also leaves FeedsCache.unreadPrimaryFeedsList.
        readFeedIDList.add(feedId);
        FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.unreadPrimaryFeedsList);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps this fragment and its fields, including isRefreshing, across
        // activity recreation such as a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _instance = new WeakReference(this);
        readFeedIDList = new ArrayList<>();
        Log.d("ProjectWallUnreadFragment", "onCreateView() - end");
        // mainLayout must already be built by the base onCreateView, since it is returned as the
        // view.
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        Log.d("ProjectWallUnreadFragment", "onDestroy() - begin" + this);
        super.onDestroy();

    }

    @Override
    protected void handleMarkAsReadRequest() {

    }

    protected void loadFeeds(){

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only with a view and a running PushService. A return from onActivityResult
        // skips one rebuild, and the flag then resets so the next resume rebuilds.
        if (getView() != null) {
            if (PushService.isRunning&&!isFromOnActivityResult) {
                updateUI();
            }
            isFromOnActivityResult = false;
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        Log.d("ProjectWallUnreadFragment", "parentActivity.project.unreadTeamFeeds "+getParentActivity().project.unreadTeamFeeds);
        setFeedListForChild();
        // sendRequest runs first, so when it sends, the flag is already set and an empty list
        // shows the empty state, not a spinner.
        sendRequest();
        buildFeedsList(false);
    }

    @Override
    protected void refreshFeeds(boolean showProgress) {
        // A true showProgress resends even after a first request; otherwise only an unset flag
        // sends. The handler gets what 2 with -130 in both args before sending, and isRefreshing
        // stays unchanged here.
        if (!Cache.isProjectUnreadRefreshFeedsRequestsent || showProgress) {
            Message message = getParentActivity().mHandler.obtainMessage(2, -130, -130);
            getParentActivity().mHandler.sendMessage(message);

            RequestUtility.sendTeamWallUnreadFeedRequest(getParentActivity().projectId, getParentActivity().project.teamType,
                    getParentActivity(), 0, "");
            Cache.isProjectUnreadRefreshFeedsRequestsent = true;
        }
    }

    @Override
    protected void sendOldFeedsRequest() {
        if (!olderFeedsRequestSent && feedsList != null) {
            // The offset equals the list size. For example, 40 unread feeds give offset 40 and
            // lastUpdateTime from item 39. An empty list gives offset 0 and an empty time, like a
            // first-page request.
            int startOffset = feedsList.size() > 0 ? feedsList.size() : 0;
            // Paging stops at 200 items: at 200 or more, nothing is sent and the flag stays false.
            if (startOffset < 200) {
                String lastUpdateTime = startOffset == 0 ? "" : ((Feed) feedsList.get(startOffset - 1)).updatedAt;
                RequestUtility.sendTeamWallUnreadFeedRequest(getParentActivity().projectId, getParentActivity().project.teamType,
                        getParentActivity(), startOffset, lastUpdateTime);
                olderFeedsRequestSent = true;
            }
        }
    }

    @Override
    protected void setFeedListForChild() {
        // The project must be loaded, or dereferencing it throws NullPointerException.
        setFeedsList(getParentActivity().project.unreadTeamFeeds);
    }

    protected void setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            // The swipe indicator spins until the first request flag is set.
            if (!Cache.isProjectUnreadRefreshFeedsRequestsent) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected boolean setIsOlderFeedsRequested(boolean isOlderFeedsRequested) {
        // Returns the stored value, so one call both sets and reports the flag.
        olderFeedsRequestSent = isOlderFeedsRequested;
        return olderFeedsRequestSent;
    }

    @Override
    protected void updateUI() {
        if(getView()==null)
            return;
        // With network, the empty state hides reload and view_all; offline, buildFeedsList(true)
        // shows the reload link.
        if (Utility.isNetworkAvailable(getParentActivity()))
            buildFeedsList(false);
        else
            buildFeedsList(true);
    }

    @Override
    protected void clearData() {
    }
}
