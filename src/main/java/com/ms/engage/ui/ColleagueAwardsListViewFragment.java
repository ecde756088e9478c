/*
 * Shows a colleague's awards as a paged list with pull-to-refresh, and shows the colleague's core
 * values above it. Requests go out through the host ColleagueProfileView, with pages starting at
 * 1, and the rows are read from the shared FeedsCache.colleagueAwardFeedList. cacheModified takes
 * a response, records whether the end has been reached, and posts a what 1 message to the host's
 * handler. handleUI reacts to that message by rebuilding the adapter or by undoing a page advance.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ColleagueAwardsListViewFragment extends Fragment implements View.OnClickListener, OnLoadMoreListener, UiUtility.CoreValueCallBack, SwipeRefreshLayout.OnRefreshListener {
	
	public static String TAG = "ColleagueAwardsListViewFragment";
	
	private ColleagueProfileView profileView;
	private EngageUser colleague = null;
	
	private EmptyRecyclerView recyclerView;
	private ProgressBar progressBar;
	
	private View coreValuesLayout;
	private TextView recognizeTo;
	private FlowLayout coreValuesFlow;
	
	private AwardListAdapter adapter;
	/**
	 * True while a page request is out; it starts true, so onLoadMore does nothing before the
	 * first page arrives.
	 */
	private boolean loading = true;
	/**
	 * Last page requested, counting from 1; onLoadMore advances it and an error steps it back.
	 */
	int page = 1;
	/**
	 * Set when a response brings an empty FEED_LIST; it stops onLoadMore and hides the footer.
	 */
	boolean reachedEnd = false;
	SwipeRefreshLayout swipeRefresh ;
	LinearLayout recognizeToLayout;
	
	
	/**
	 * Rebuilds the adapter from the shared list and decides whether the load-more footer shows. On
	 * the first build the footer shows only for a multiple of 10 rows when the end has not been
	 * reached, so 20 or 0 rows show it and 15 do not. On later builds it shows for 10 or more
	 * rows, and if the end has been reached a toast replaces it.
	 */
	private void updateAwards(){
		if(profileView == null)
			profileView = (ColleagueProfileView) getActivity();
		colleague = profileView.colleague;
		
		int count = FeedsCache.colleagueAwardFeedList.size();
		if(adapter != null){
			boolean loadMore = ( !FeedsCache.colleagueAwardFeedList.isEmpty() && count>=10 );
			if(loadMore && reachedEnd){
				MAToast.makeText(getContext(), getString(R.string.no_more_awards_available), Toast.LENGTH_SHORT);
				loadMore = false;
			}
			adapter.setFooterFlag(loadMore);
			adapter.setData(buildAwardList());
		} else{
			adapter = new AwardListAdapter(buildAwardList(), this, this);
			boolean showFooter = ((FeedsCache.colleagueAwardFeedList.size()%10 != 0) || reachedEnd) ? false : true;
			adapter.setFooterFlag(showFooter);
			recyclerView.setAdapter(adapter);
		}
		progressBar.setVisibility(View.GONE);
		loading = false;
	}
	
	/**
	 * Maps each cached Feed, in order, to an AwardListViewModel, with the Feed itself as the last
	 * argument.
	 */
	private List buildAwardList(){
		List<AwardListViewModel> awardList = new ArrayList<>();
		for(int i =0; i< FeedsCache.colleagueAwardFeedList.size(); i++) {
			Feed feed = FeedsCache.colleagueAwardFeedList.get(i);
			AwardListViewModel viewModel = new AwardListViewModel(feed.pollLable1, feed.name, feed.activityImgurl, feed.gamificationPoints, feed.createdAt, feed.mLink, feed.recFeedCoreValues, feed.rewardPoints, feed);
			awardList.add(viewModel);
		}
		return awardList;
	}

	private void requestAwards(int page){
		// The host activity is passed both as the context and as the listener for the response.
		RequestUtility.sendColleagueAwardsListRequest(profileView, colleague, profileView, page);
	}

	private void showCoreValues(){
		if(colleague.coreValues.isEmpty()){
			recognizeToLayout.setVisibility(View.GONE);
		} else {
			recognizeToLayout.setVisibility(View.VISIBLE);
			coreValuesLayout.setVisibility(View.VISIBLE);
			recognizeTo.setText(String.format(getString(R.string.is_recognice_for), colleague.name));
			UiUtility.showCoreValues(colleague.coreValues, coreValuesFlow, true, true, this);
		}
	}

	public MResponse cacheModified(MTransaction transaction) {

		MResponse res = transaction.mResponse;
		HashMap response = res.response;
		int requestType = transaction.requestType;

		if(profileView == null)
			profileView = (ColleagueProfileView) getActivity();
		
		if(!res.isHandled){
			if(res.isError){
				String error = res.errorString;
				if (null != res.code
						&& res.code.trim().length() > 0) {
					if (res.code.equalsIgnoreCase("1003")) {
						if (res.errorString != null)
							error = null;
					}
				}
				// For code 1003, errorExp ends up null whether errorString is set or not; any
				// other code, or none, passes errorString on.
				String errorExp = null;
				if (null != res.code
						&& res.code.trim().length() > 0) {
					if (res.code.equalsIgnoreCase("1003")) {
						if (res.errorString != null)
							errorExp = null;
						else
							errorExp = res.errorString;
					} else
						errorExp = res.errorString;
				} else
					errorExp = res.errorString;
				// 485 is the colleague award list request
				if(requestType == 485)
					res.isHandled = true;
				
				
				Cache.isWhatsNewRequestSent = false;
				Cache.refreshFeedsRequestNotSent = true;
				
				// arg2 4 tells handleUI that the request failed, and the error text travels as
				// obj.
				Message msg = profileView.mHandler.obtainMessage(1, requestType, 4, errorExp);
				profileView.mHandler.sendMessage(msg);
			} else{
				HashMap data_payload = (HashMap) res.response.get("data");
				ArrayList feedList = null;
				if (data_payload != null)
					feedList = (ArrayList<Feed>) data_payload.get("FEED_LIST");
				
				// An empty page marks the end; a missing FEED_LIST leaves reachedEnd unchanged.
				if(feedList != null)
					reachedEnd = (feedList.size() == 0) ? true : false;
				// Core values from the response replace the colleague's list only while
				// Cache.selectedCoreValues is empty.
				if(Cache.selectedCoreValues.isEmpty() && res.response.get("CoreValueTags") != null){
					ArrayList coreValues = (ArrayList) res.response.get("CoreValueTags");
					colleague.coreValues.clear();
					colleague.coreValues.addAll(coreValues);
				}
				
				
				// Any successful unhandled response is marked handled here, whatever its type, and
				// is reported with arg2 3.
				res.isHandled = true;
				Message msg = profileView.mHandler.obtainMessage(1, requestType, 3,response);
				profileView.mHandler.sendMessage(msg);
			}
		}
		// Each call, handled or not, ends by posting what 2 with arg1 -135 and arg2 2 to the
		// host's handler.
		if (profileView != null && profileView.mHandler != null) {
			Message msg = profileView.mHandler.obtainMessage(2, -135, 2);
			profileView.mHandler.sendMessage(msg);
		}
		return res;
	}
	
	public void handleUI(Message msg) {
		int type = msg.arg1;
		switch (msg.what) {
		case 1:
			switch (type) {
			case 485:
				int status = msg.arg2;
				// Only a successful 485 updates the list; an error stops the loaders and undoes a page advance.
				if(status != 4){
					switch (status) {
					case 3: {
						// Exceptions thrown while rebuilding the list or the core values are
						// caught and dropped here.
						try{
						swipeRefresh.setRefreshing(false);
						updateAwards();
						showCoreValues();
						}catch (Exception e) {
				
						}
						break;
					}
					}
				} else {
					if(page > 1)
						page--;
					loading = false;
					swipeRefresh.setRefreshing(false);
					progressBar.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.award_container) {
			// Award rows carry their link as the view tag; a non-empty link is trimmed and opened
			// with the host activity.
			String mLink = (String) v.getTag();
			if(mLink != null && !mLink.isEmpty()){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.
								parse(mLink.trim()));
				LinkifyWithMangoApps link = new LinkifyWithMangoApps(profileView, intent);
				link.handleLinkifyText();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.colleague_award_list_layout, container, false);
		recyclerView = layout.findViewById(R.id.awards_listview);


		swipeRefresh = layout.findViewById(R.id.swipeRefreshLayout);
		UiUtility.setSwipeRefreshLayoutColor(swipeRefresh, getContext());
		swipeRefresh.setOnRefreshListener(this);


		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setEmptyView(layout.findViewById(R.id.awards_empty_label));
		((TextView)layout.findViewById(R.id.awards_empty_label))
		.setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_award)));
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

		progressBar = layout.findViewById(R.id.progressloader);
		coreValuesLayout = layout.findViewById(R.id.core_values_layout);
		recognizeTo = layout.findViewById(R.id.recognize_to);
		coreValuesFlow = layout.findViewById(R.id.core_values_flow_layout);
		recognizeToLayout = layout.findViewById(R.id.recognize_to_layout);

		// Each new view starts over: the spinner shows, page resets to 1, the shared feed list is
		// emptied and page 1 is requested.
		progressBar.setVisibility(View.VISIBLE);

		if(profileView == null)
			profileView = (ColleagueProfileView) getActivity();
		colleague = profileView.colleague;
		page = 1;
		FeedsCache.colleagueAwardFeedList.clear();
		requestAwards(page);
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the adapter gone, the next updateAwards builds a fresh one under the first-build
		// footer rule.
		adapter = null;
		Cache.selectedCoreValues.clear();
	}
	
	@Override
	public void onLoadMore() {
		// Ignored while a request is out or once the end is reached; otherwise it requests the
		// next page, for example page 2 after the first.
		if(loading || reachedEnd)
			return;
		loading = true;
		page++;
		requestAwards(page);
	}
	
	@Override
	public void updateCoreValues() {
		// Restarts from page 1 with the spinner showing, and the rows from the response replace
		// the list through handleUI.
		progressBar.setVisibility(View.VISIBLE);
		page = 1;
		requestAwards(page);		
	}

	@Override
	public void onRefresh() {
		// Requests page 1 again; handleUI stops the refresh indicator on success and on error.
		page = 1;
		requestAwards(page);

	}
}
