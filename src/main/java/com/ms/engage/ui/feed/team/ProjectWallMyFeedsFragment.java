/*
 * Shows a project's "my feeds" list, taking its items from the parent activity's
 * project.myFeedsTeamfeeds, and keeps the fragment instance across configuration changes.
 * buildFeedsList either draws the cached list, shows an empty state, or shows a spinner and asks
 * for the first page. The choice rests on the static Cache.isProjectMyFeedsRefreshFeedsRequestsent
 * flag, set by sendRequest and refreshFeeds and read by setFeedsListState and forceRefresh. A
 * second static flag lets only one older-page request be pending at a time. Cache results the base
 * class does not consume go to the parent activity's handler.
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

public class ProjectWallMyFeedsFragment extends BaseProjectWallFeedsListFragment
{
	/**
	 * Shared by all instances because it is static; set by sendOldFeedsRequest and cleared only
	 * through setIsOlderFeedsRequested.
	 */
	private static boolean olderFeedsRequestSent = false;

	@Override
	protected void buildFeedsList(boolean network)
	{
		// Without the weak self-reference from onCreateView there is no layout to update, so
		// nothing is built.
		if(_instance == null || _instance.get() == null)
			return;

		Log.d("ProjectWallMyFeedsFragment","I am in " + ((BaseProjectWallFeedsListFragment)_instance.get()).getClass());

		// Re-reads the project's list each time, so the adapter sees whatever the cache has stored
		// since.
		setFeedListForChild();
		// A flagged request means an empty list is a final answer and gets the empty state.
		// Otherwise an empty list starts a first request.
		if(Cache.isProjectMyFeedsRefreshFeedsRequestsent)
		{
			if (feedsList != null
					&& !feedsList.isEmpty())
			{
				if(mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

				super.buildFeedsList(false);

				feedRecyclerView.setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
			}
			else
			{
				mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);

				// True means updateUI found the device offline: show the reload link, with this
				// fragment handling its clicks.
				if(network)
				{
					((TextView)mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
					mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
					mainLayout.findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener)_instance.get());
				}
				else
				{
					((TextView)mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
					mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
					mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
				}
				feedRecyclerView.setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);

				// A non-member with no items keeps the empty layout visible and is switched to the
				// parent's join screen.
				if(getView() != null && parentActivity != null &&
						!parentActivity.project.isMyGroup && (feedsList == null || feedsList.isEmpty()))
				{
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
					parentActivity.setJointFragment();
				}
			}
		}
		else
		{
			if(feedsList != null && !feedsList.isEmpty())
			{
				if(mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

				feedRecyclerView.setVisibility(View.VISIBLE);
				super.buildFeedsList(false);

				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				// With items to show, the activity's feedContainer is hidden if it was visible.
				if(parentActivity.findViewById(R.id.feedContainer).getVisibility() == View.VISIBLE)
					parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
			}
			else
			{
				if(mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

				// The spinner shows until the response leads to another build. sendRequest may
				// route to the join screen instead.
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				sendRequest();
			}
		}
	}

	private void sendRequest() {
		// Requests page one (offset 0, empty timestamp) only when nothing is flagged and the group
		// is the user's own or not private. The flag is then set so that repeated builds wait for
		// the response instead of requesting again.
		if(!Cache.isProjectMyFeedsRefreshFeedsRequestsent && getParentActivity().project != null &&
				(getParentActivity().project.isMyGroup || !getParentActivity().project.isPrivate) )
		{
			RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId,
					getParentActivity().project.teamType,
					getParentActivity(),0,"");
			Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
		}
		else if(getParentActivity().project != null && !getParentActivity().project.isMyGroup)
		{
			parentActivity.setJointFragment();
		}
	}

	@Override
	protected void clearData()
	{
	}

	@Override
	public MResponse cacheModified(MTransaction transaction)
	{
		MResponse response=super.cacheModified(transaction);

		// Passes on results the base class left unhandled as message 1, with the request type in
		// arg1 and 4 (error) or 3 (success) in arg2.
		if(!response.isHandled)
		{
			if(response.isError)
			{
				Message reply = getParentActivity().mHandler.obtainMessage(1,transaction.requestType,4);
				getParentActivity().mHandler.sendMessage(reply);
			}
			else
			{
				Message reply = getParentActivity().mHandler.obtainMessage(1,transaction.requestType,3);
				getParentActivity().mHandler.sendMessage(reply);
			}
		}

		return response;
	}

	@Override
	protected void forceRefresh()
	{
		if(getParentActivity().project.myFeedsTeamfeeds != null)
		{
			// A null list is ignored. An empty list refreshes only if no request is already
			// flagged.
			if(getParentActivity().project.myFeedsTeamfeeds.isEmpty() && !Cache.isProjectMyFeedsRefreshFeedsRequestsent)
			{
				refreshFeeds(true);
			}
		}
	}

	@Override
	protected boolean isOlderFeedsRequested()
	{
		return olderFeedsRequestSent;
	}

	@Override
	public void markFeedAsRead(String ID)
	{
		readFeedIDList.add(ID);
		// Also drops the ID from the shared unread primary feeds collection.
		FeedsCache.getInstance().removeFeedFromCollection(ID, FeedsCache.unreadPrimaryFeedsList);
	}

	protected void setFeedsListState()
	{
		if(mSwipeRefreshLayout != null)
		{
			// The swipe spinner runs while no refresh request is flagged and stops once one is
			// sent.
			if(!Cache.isProjectMyFeedsRefreshFeedsRequestsent)
				mSwipeRefreshLayout.setRefreshing(true);
			else
				mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this fragment object across activity recreation, so its fields outlive a rotation
		// while the view is rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		_instance  = new WeakReference<>(this);

		// Starts an empty read-ID list with every new view.
		readFeedIDList = new ArrayList<>();

		Log.d("ProjectWallMyFeedsFragment", "onCreateView() - end");

		return mainLayout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(getView() != null)
		{
			// A resume caused by an activity result does not rebuild. The flag is reset so that
			// later resumes do.
			if(PushService.isRunning && !isFromOnActivityResult)
			{
				updateUI();
			}
			isFromOnActivityResult=false;
		}
	}

	@Override
	public void onDestroy()
	{
		Log.d("ProjectWallMyFeedsFragment", "onDestroy() - begin" + this);
		super.onDestroy();
	}

	@Override
	protected void updateUI()
	{
		//if not attached then return
		if(getView() == null)
			return;

		boolean isConnected = Utility.isNetworkAvailable(getParentActivity());

		if(isConnected)
		{
			buildFeedsList(false);
		}
		else
		{
			// Offline builds pass true so that an empty list shows the reload link.
			buildFeedsList(true);
		}
	}

	@Override
	public void onServiceStartCompleted()
	{
		super.onServiceStartCompleted();
		Log.d("ProjectWallMyFeedsFragment", "parentActivity.project.myFeedsTeamfeeds "+getParentActivity().project.myFeedsTeamfeeds);
		
		setFeedListForChild();
		// Requesting before building means buildFeedsList sees the flag already set and shows the
		// result or the empty state, not another request.
		sendRequest();
		buildFeedsList(false);
	}

	protected void loadFeeds() {
	}

	@Override
	protected void refreshFeeds(boolean showToast)
	{
		// showToast bypasses the in-flight flag. Message 2 with arguments -130, -130 is posted to
		// the parent handler before the request.
		if (!Cache.isProjectMyFeedsRefreshFeedsRequestsent || showToast)
		{
			Message msg = getParentActivity().mHandler.obtainMessage(2,-130,-130);
			getParentActivity().mHandler.sendMessage(msg);

			RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId,
					getParentActivity().project.teamType,
					getParentActivity(),0,"");

			Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
		}
	}

	@Override
	protected boolean setIsOlderFeedsRequested(boolean isOlderFeedsRequested)
	{
		olderFeedsRequestSent = isOlderFeedsRequested;
		return olderFeedsRequestSent;
	}

	@Override
	protected void setFeedListForChild()
	{
		setFeedsList(getParentActivity().project.myFeedsTeamfeeds);
	}

	@Override
	protected void sendOldFeedsRequest()
	{
		// Example: with 35 items, requests offset 35 using the updatedAt of the item at index 34.
		// With 0 items, uses offset 0 and an empty timestamp. No request is made once the list
		// holds 200 or more items.
		if(!olderFeedsRequestSent && feedsList != null)
		{
			int size = feedsList.size();

			if(size <= 0)
				size = 0;

			if(size < 200 )
			{
				String endingFeedUpdatedAt = "";
				if(size != 0 )
					endingFeedUpdatedAt = ((Feed) feedsList.get(size - 1)).updatedAt;

				RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId,
						getParentActivity().project.teamType,
						getParentActivity(),size,endingFeedUpdatedAt);

				olderFeedsRequestSent = true;
			}
		}
	}

	@Override
	protected void handleMarkAsReadRequest()
	{
	}
}
