/*
 * Shows a project's primary team feeds, reading them from the parent activity's project and either
 * listing them, showing an empty message, or asking the server for them.
 * Cache.isProjectPrimaryiRefreshFeedsRequestsent, a static flag, marks that the first primary
 * request has been sent; it steers buildFeedsList between those outcomes and stops forceRefresh
 * and sendRequest from sending twice. Paging uses a separate static flag shared by all instances
 * of this class.
 */
package com.ms.engage.ui.feed.team;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ProjectWallPrimaryFragment extends BaseProjectWallFeedsListFragment {

	/**
	 * One value for every instance of this class; it is set when an older page is asked for and
	 * cleared only through setIsOlderFeedsRequested.
	 */
	private static boolean olderFeedsRequested = false;

	protected void buildFeedsList(boolean isNetworkOffline) {
		// Does nothing until onCreateView has stored the weak reference, or once the referenced
		// fragment is gone.
		if (_instance == null || _instance.get() == null)
			return;
		Log.d("ProjectWallPrimaryFragment", "I am in " + _instance.get().getClass());
		setFeedListForChild();

		// After the first request is sent, an empty list means the empty message is shown; before
		// it, an empty list leads to sendRequest.
		if (Cache.isProjectPrimaryiRefreshFeedsRequestsent) {
			if (feedsList != null && !feedsList.isEmpty()) {
				if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				super.buildFeedsList(false);
				feedRecyclerView.setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
			} else {
				mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
				if (isNetworkOffline) {
					((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
					mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
					// The cast needs this fragment to be a View.OnClickListener, since the reload
					// link calls back into it.
					mainLayout.findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());
				} else {
					((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
					mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
					mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
				}
				feedRecyclerView.setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				if (getView() != null) {
					// A project the user is not in with no primary feeds makes the parent call
					// setJointFragment.
					if (parentActivity != null && !parentActivity.project.isMyGroup) {
						if (feedsList == null || feedsList.isEmpty()) {
							parentActivity.setJointFragment();
						}
					}

				}
			}

		} else {
			if (feedsList != null && !feedsList.isEmpty()) {
				if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

				feedRecyclerView.setVisibility(View.VISIBLE);
				super.buildFeedsList(false);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				// The parent's feedContainer is hidden once cached feeds are drawn.
				if (parentActivity.findViewById(R.id.feedContainer).getVisibility() == View.VISIBLE) {
					parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
				}
			} else {
				if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				// When sendRequest sends, it sets the flag, so later builds show the list or the
				// empty message.
				sendRequest();
			}
		}

	}

	public MResponse cacheModified(final MTransaction transaction) {
		MResponse mResponse = super.cacheModified(transaction);
		if(!mResponse.isHandled && getParentActivity()!=null && getParentActivity().mHandler!=null){
			if(mResponse.isError){
				// Unhandled replies reach the parent's handler as what 1 with the request type;
				// arg2 is 4 for an error and 3 for success.
				Message msg = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 4);
				getParentActivity().mHandler.sendMessage(msg);
			}else{
				Message msg = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 3);
				getParentActivity().mHandler.sendMessage(msg);
			}
		}
		return mResponse;
	}

	protected void handleMarkAsReadRequest() {
	}

	@Override
	protected void forceRefresh() {
		// A request goes out only for an existing but empty primary list with nothing pending.
		if(getParentActivity().project.primaryTeamfeeds!= null && getParentActivity().project.primaryTeamfeeds.isEmpty() && !Cache.isProjectPrimaryiRefreshFeedsRequestsent){
			refreshFeeds(true);
		}
	}

	@Override
	protected void clearData(){
	}

	protected void updateUI() {
		if (getView() != null) {
			// Being offline is what makes the empty message show a reload link.
			if(Utility.isNetworkAvailable(getParentActivity())){
				buildFeedsList(false);
			}else {
				buildFeedsList(true);
			}
		}
	}
	@Override
	protected boolean isOlderFeedsRequested() {
		return olderFeedsRequested;
	}
	@Override
	protected boolean setIsOlderFeedsRequested(boolean newStatus) {
		olderFeedsRequested = newStatus;
		return newStatus;
	}

	protected void loadFeeds() {
		setFeedListForChild();
		buildFeedsList(false);
	}

	protected void setFeedListForChild(){
		// Without a parent activity or project the list stays as it was.
		if(getParentActivity()!=null && getParentActivity().project!=null) {
			setFeedsList(getParentActivity().project.primaryTeamfeeds);
		}

	}

	public void markFeedAsRead(String appendUrl) {
		readFeedIDList.add(appendUrl);
		// Records the id and removes it from FeedsCache.unreadPrimaryFeedsList.
		FeedsCache.getInstance().removeFeedFromCollection(appendUrl, FeedsCache.unreadPrimaryFeedsList);
	}

/*------------------------------------------------------------------------------------------------------------------*/
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Stores the instance buildFeedsList checks and gives each new view an empty read-id list.
		_instance = new WeakReference<>(this);
		readFeedIDList = new ArrayList<>();
		Log.d("ProjectWallPrimaryFragment", "onCreateView() - end");
		return mainLayout;
	}
	
	public void onDestroy() {
		Log.d("ProjectWallPrimaryFragment", "onDestroy() - begin" + this);
		
		super.onDestroy();
	}
	
	public void onResume() {
		super.onResume();
		if (getView() == null)
			return;
		// Skips the refresh when PushService is not running or the resume follows an activity
		// result; clearing the flag lets the next resume refresh.
		if (PushService.isRunning && !isFromOnActivityResult) {
			updateUI();
		}
		isFromOnActivityResult = false;
	}


	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

		// Needs the parent's project to be non-null here, or the log line throws.
		Log.d("ProjectWallPrimaryFragment", "parentActivity.project.primaryTeamfeeds " + getParentActivity().project.primaryTeamfeeds);

		setFeedListForChild();
		// Sending before building means the build, seeing the flag set, does not try to request
		// again.
		sendRequest();
		buildFeedsList(false);
	}

	private void sendRequest() {
		// The first page (offset 0, empty anchor) is requested once, only with a view and a
		// project the user belongs to or that is not private. Failing that, a project the user is
		// not in makes the parent call setJointFragment, even if a request is already pending.
		if (!Cache.isProjectPrimaryiRefreshFeedsRequestsent && getView() != null && getParentActivity().project != null && (getParentActivity().project.isMyGroup|| !getParentActivity().project.isPrivate)) {
			RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
			Cache.isProjectPrimaryiRefreshFeedsRequestsent=true;
		}else if(getParentActivity().project != null && !getParentActivity().project.isMyGroup){
			parentActivity.setJointFragment();
		}
	}
	protected void refreshFeeds(boolean sendRequest) {
		if (sendRequest) {
			// Sends regardless of the flag or membership when asked.
			RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(),0, "");
			Cache.isProjectPrimaryiRefreshFeedsRequestsent=true;
		}
	}

	protected void sendOldFeedsRequest() {
		// The offset equals the feeds already held and the anchor is the last one's updatedAt. For
		// example, 10 feeds send offset 10 with feedsList.get(9).updatedAt; an empty list sends 0
		// and an empty anchor; 200 or more sends nothing.
		if(!isOlderFeedsRequested() && feedsList!=null) {
			int unreadCount = feedsList.size();
			if (unreadCount <= 0)
				unreadCount = 0;
			if (unreadCount < 200) {
				String appendUrl = "";
				if(unreadCount!=0)
					appendUrl = ((Feed) feedsList.get(unreadCount-1)).updatedAt;
				RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId,getParentActivity().project.teamType, getParentActivity(), unreadCount, appendUrl);
				olderFeedsRequested=true;
			}
		}
	}
}
