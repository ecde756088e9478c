/*
 * Shows one of four question feeds (all, answered, unanswered, pinned) chosen by
 * selectedFilterPosition, reading items from FeedsCache lists and per-filter response flags in
 * Cache. updateUI asks for the first page when the current filter has no response yet, then
 * buildFeedsList toggles the list, empty state and progress views. refreshFeeds and
 * sendOldFeedsRequest send fresh or paged requests, guarded by isRefreshFeedsRequestsent, which
 * cacheModified clears when a response arrives and which also forwards unhandled responses to the
 * parent activity's handler.
 */
package com.ms.engage.ui.feed.questions;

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

public class QuestionsFeedListViewFragment extends BaseQuestionsFeedListFragment
{
	/**
	 * Filter index: 0 all, 1 answered, 2 unanswered, 3 pinned; other values fall back to the
	 * all-questions data in the lookups below, but setFeedListByFilter then leaves feedsList
	 * untouched.
	 */
	protected int selectedFilterPosition;
	/**
	 * Set once a request for this filter is queued, and cleared by cacheModified and loadFeeds;
	 * blocks a second paging or refresh request meanwhile.
	 */
	public boolean isRefreshFeedsRequestsent = false;
	/**
	 * When true, the next onResume skips its updateUI call and clears the flag.
	 */
	protected boolean isFromOnActivityResult = false;

	/**
	 * Reports whether the response flag in Cache is set for the current filter; for example,
	 * position 2 reads the unanswered flag.
	 */
	private boolean isCurrentFilterResponded()
	{
		if (selectedFilterPosition == 0)
		{
			return Cache.allQuestionsFeedRequestResponse;
		}
		else if (selectedFilterPosition == 1)
		{
			return Cache.answeredQuestionsFeedRequestResponse;
		}
		else if (selectedFilterPosition == 2)
		{
			return Cache.unansweredQuestionsFeedRequestResponse;
		}
		else if (selectedFilterPosition == 3)
		{
			return Cache.pinnedQuestionsFeedRequestResponse;
		}

		return Cache.allQuestionsFeedRequestResponse;
	}

	@Override
	protected void buildFeedsList(boolean isOffline)
	{
		// Works only while the weak reference still holds the fragment; otherwise no view is
		// touched.
		if (_instance != null && _instance.get() != null)
		{

			setFeedListByFilter(selectedFilterPosition);

			// With a response in hand, an empty list means there are no questions, so the empty
			// state is shown; without one, an empty list only means loading.
			if (isCurrentFilterResponded())
			{
				if (feedsList != null && !feedsList.isEmpty())
				{
					if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
						mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
					super.buildFeedsList(false);
					feedRecyclerView.setVisibility(View.VISIBLE);
					mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				}
				else
				{
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
					mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);

					if (isOffline)
					{
						((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));
						mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
						// The reload link calls back into the object held by _instance, which must
						// implement View.OnClickListener for this cast to succeed.
						mainLayout.findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());
					}
					else
					{

						((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));
						mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
						mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
					}

					feedRecyclerView.setVisibility(View.VISIBLE);
					mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
					parentActivity.expandTabLayout();
				}
			}
			else
			{
				// Cached items are shown even before the response arrives; the spinner only
				// appears when there is nothing yet to show.
				if (feedsList != null && !feedsList.isEmpty())
				{
					if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
						mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
					feedRecyclerView.setVisibility(View.VISIBLE);
					super.buildFeedsList(false);
					mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				}
				else
				{

					if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
						mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
					mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);

				}
			}
		}

	}
	@Override
	public MResponse cacheModified(MTransaction objRequest)
	{
		MResponse response = super.cacheModified(objRequest);
		// Clears the request guard on every response, so paging and refresh can send again even if
		// the response reports an error.
		isRefreshFeedsRequestsent = false;
		// Responses the base class did not handle go to the parent handler as what 1, with the
		// request type as arg1 and 4 on error or 3 otherwise as arg2.
		if (!response.isHandled)
		{
			if (response.isError)
			{
		      	Message msgObj1 = parentActivity.mHandler.obtainMessage(1,objRequest.requestType, 4);
		       	parentActivity.mHandler.sendMessage(msgObj1);
			}
			else
			{
				Message msgObj1 = parentActivity.mHandler.obtainMessage(1,objRequest.requestType, 3);
		       	parentActivity.mHandler.sendMessage(msgObj1);
			}
		}
		return response;
	}


	/**
	 * Returns the FeedsCache list itself for the filter, without copying; positions outside 0 to 3
	 * get the all-questions list.
	 */
	protected ArrayList getFeedListByFilter(int filterPosition)
	{

		if (filterPosition == 0)
		{
			return FeedsCache.allQuestions;
		}

		if (filterPosition == 1)
		{
			return FeedsCache.answeredQuestions;
		}

		if (filterPosition == 2)
		{
			return FeedsCache.unansweredQuestions;
		}

		if (filterPosition == 3)
		{
			return FeedsCache.pinnedQuestions;
		}

		return FeedsCache.allQuestions;
	}

	/**
	 * Restarts the current filter from the top: a fresh empty list, scroll to position 0, footer
	 * and request guard reset, then updateUI to request and rebuild.
	 */
	public void loadFeeds()
	{
		feedsList = new ArrayList();

		if (feedRecyclerView != null && feedRecyclerView.getLayoutManager() != null)
			feedRecyclerView.getLayoutManager().scrollToPosition(0);

		isFooterRemoved = false;
		isRefreshFeedsRequestsent = false;
		updateUI();
	}



	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The view returned by super is discarded; mainLayout is returned instead.
		readFeedIDList = new ArrayList<>();

		PulsePreferencesUtility.INSTANCE.get(getContext());

		return mainLayout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (getView() != null)
		{
			// Refreshes only when the push service runs and the resume did not come from an
			// activity result; the flag is cleared either way, so it skips just one resume.
			if (PushService.isRunning && !isFromOnActivityResult)
			{
				updateUI();
			}
			isFromOnActivityResult = false;
		}
	}

	@Override
	protected void refreshFeeds(boolean isParallel)
	{
		// isParallel lets a refresh go out even while another request is pending.
		if(!isRefreshFeedsRequestsent || isParallel){
			if (selectedFilterPosition == 0)
			{
				String requestURL = Constants.JSON_GET_URL+"feeds/get_questions.json";

				// Each filter branch posts message what 2 to the parent handler before queueing a
				// GET to the questions endpoint, whose filter query matches the branch (none for
				// all questions); a position outside 0 to 3 sends nothing and leaves the guard
				// false.
				Message msgObj = parentActivity.mHandler.obtainMessage(2, -130,-130);
				parentActivity.mHandler.sendMessage(msgObj);

				Transaction req = new Transaction(1,"GET",requestURL,Utility.getCookie(), 74,null,Cache.responseHandler, parentActivity,"",1);
				TransactionQManager.getInstance().addRoRToQueue(req);
				isRefreshFeedsRequestsent = true;
			}

			if (selectedFilterPosition == 1)
			{
				String requestURL = Constants.JSON_GET_URL+"feeds/get_questions.json"+"?filter="+"ANSWERED_QUES";
				Message msgObj = parentActivity.mHandler.obtainMessage(2, -130,-130);
				parentActivity.mHandler.sendMessage(msgObj);
				Transaction req = new Transaction(1,"GET",requestURL,Utility.getCookie(), 76,null,Cache.responseHandler, parentActivity,null,1);
				TransactionQManager.getInstance().addRoRToQueue(req);
				isRefreshFeedsRequestsent = true;
			}

			if (selectedFilterPosition == 2)
			{
				String requestURL = Constants.JSON_GET_URL+"feeds/get_questions.json"+"?filter="+"UNANSWERED_QUES";
				Message msgObj = parentActivity.mHandler.obtainMessage(2, -130,-130);
				parentActivity.mHandler.sendMessage(msgObj);
				Transaction req = new Transaction(1,"GET",requestURL,Utility.getCookie(), 80,null,Cache.responseHandler, parentActivity,null,1);
				TransactionQManager.getInstance().addRoRToQueue(req);
				isRefreshFeedsRequestsent = true;
			}

			if (selectedFilterPosition == 3)
			{
				String requestURL = Constants.JSON_GET_URL+"feeds/get_questions.json"+"?filter="+"PINNED_QUES";
				Message msgObj = parentActivity.mHandler.obtainMessage(2, -130,-130);
				parentActivity.mHandler.sendMessage(msgObj);
				Transaction req = new Transaction(1,"GET",requestURL,Utility.getCookie(), 82,null,Cache.responseHandler, parentActivity,null,1);
				TransactionQManager.getInstance().addRoRToQueue(req);
				isRefreshFeedsRequestsent = true;
			}
		}


	}

	@Override
	protected void sendOldFeedsRequest(int lastindex, String customRequestUrlParam)
	{
		if(!isRefreshFeedsRequestsent){
			String value;

			// The updatedAt of the last loaded feed is the paging cursor: lastindex 20 reads
			// feedsList.get(19), while lastindex 0 sends an empty cursor. lastindex must not
			// exceed the list size.
			if (lastindex != 0)
			{
				value = ((Feed) feedsList.get(lastindex-1)).updatedAt;
			}
			else
			{
				value = "";
			}

			if (selectedFilterPosition == 0)
			{
				RequestUtility.sendAllQuestionRequest(parentActivity, lastindex, getActivity(), "", value);
				isRefreshFeedsRequestsent = true;
			}

			if (selectedFilterPosition == 1)
			{
				RequestUtility.sendAnsweredQuestionFeedRequest(parentActivity, lastindex, getActivity(), "", value);
				isRefreshFeedsRequestsent = true;
			}

			if (selectedFilterPosition == 2)
			{
				RequestUtility.sendUnansweredQuestionFeedRequest(parentActivity, lastindex, getActivity(), "", value);
				isRefreshFeedsRequestsent = true;
			}

			if (selectedFilterPosition == 3)
			{
				RequestUtility.sendPinnedQuestionsFeedRequest(parentActivity, lastindex, getActivity(), "", value);
				isRefreshFeedsRequestsent = true;
			}
		}
	}

	/**
	 * Clears the response flag for the current filter, so the next updateUI sends a fresh
	 * first-page request.
	 */
	public void setCurrentRequestFlag() {

		 if (selectedFilterPosition == 0)
		{
			Cache.allQuestionsFeedRequestResponse = false;
		}

		 if (selectedFilterPosition == 1)
		{
			Cache.answeredQuestionsFeedRequestResponse = false;
		}

		 if (selectedFilterPosition == 2)
		{
			Cache.unansweredQuestionsFeedRequestResponse = false;
		}

		 if (selectedFilterPosition == 3)
		{
			Cache.pinnedQuestionsFeedRequestResponse = false;
		}
	}

	@Override
	protected void setFeedListByFilter(int filterPosition)
	{
		// Positions outside 0 to 3 match no branch and keep the current feedsList.
		if(filterPosition == 0)
		{
			setFeedsList(FeedsCache.allQuestions);
		}

		if(filterPosition == 1)
		{
			setFeedsList(FeedsCache.answeredQuestions);
		}

		if(filterPosition == 2)
		{
			setFeedsList(FeedsCache.unansweredQuestions);
		}

		if(filterPosition == 3)
		{
			setFeedsList(FeedsCache.pinnedQuestions);
		}
	}

	@Override
	protected void setFeedsListState() {

		if (mSwipeRefreshLayout != null)
		{
			// Stop the refresh indicator once the current filter has a response or cached items to show
			if(isCurrentFilterResponded() || ( Cache.isFromPostNotification && !(getFeedListByFilter(selectedFilterPosition).isEmpty())))
				mSwipeRefreshLayout.setRefreshing(false);
			else
				mSwipeRefreshLayout.setRefreshing(true);
		}
	}
	@Override
	protected void updateUI()
	{

		// The first page (offset 0, empty cursor) is requested only when the filter has no
		// response and it is not a post-notification case with cached items already present.
		if (!isCurrentFilterResponded() && !(Cache.isFromPostNotification && !(getFeedListByFilter(selectedFilterPosition).isEmpty())))
		{
			isRefreshFeedsRequestsent = false;
			if (selectedFilterPosition == 0)
			{
				RequestUtility.sendAllQuestionRequest(parentActivity, 0, getActivity(), "", "");
			}

			if (selectedFilterPosition == 1)
			{
				RequestUtility.sendAnsweredQuestionFeedRequest(parentActivity, 0, getActivity(), "", "");
			}

			if (selectedFilterPosition == 2)
			{
				RequestUtility.sendUnansweredQuestionFeedRequest(parentActivity, 0, getActivity(), "", "");
			}

			if (selectedFilterPosition == 3)
			{
				RequestUtility.sendPinnedQuestionsFeedRequest(parentActivity, 0, getActivity(), "", "");
			}
			isRefreshFeedsRequestsent = true;
		}

		// Without a network the list is built in offline mode, which for a responded filter with
		// an empty list shows the reload link.
		if (Utility.isNetworkAvailable(parentActivity))
		{
			buildFeedsList(false);
		}
		else
		{
			buildFeedsList(true);
		}
	}

}
