package com.ms.engage.ui.feed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGCMCallbackListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base of the feed list screens (NotificationFeedList, SearchFeedsList, WatchedFeedList): the feed
 * the user acts on, its watch-category and poll-vote dialogs, and the requests those send. Works
 * as BaseFeedsListFragment does for the feed tabs.
 */
public class FeedsList extends BaseActivity implements View.OnClickListener, OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, IPushNotifier, IGCMCallbackListener, OnHeaderItemClickListener {

	/** This screen; subclasses pass it as the listener of requests and views. */
	public WeakReference _instance;
	public MAToolBar headerBar;
	/** Set by a subclass before super.onCreate: the screen sits in the menu drawer (bottom navigation). */
	protected boolean isMenuDrawerEnabled;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected SwipeMenuRecyclerView feedRecyclerView;
	/** The feeds shown; setFeedsList copies into it, so the adapter built from it sees the change. */
	protected ArrayList<Feed> feedsList = new ArrayList<>();
	protected FeedsListRecyclerAdapter feedsAdapter;
	protected boolean isOlderFeedsRequested;
	/** No older page is left: the load-more footer stays off. */
	protected boolean isFooterRemoved;

	public Dialog voteDialog;
	public Dialog watchDialog;
	/** Watch category picked in watchDialog: I, U, F, R, or N to unwatch. */
	public String watchCategory;
	/** The feed the open dialog acts on. */
	public Feed currentFeed;

	/** Sends the picked watch category for currentFeed unless it is already its category. */
	public void applyWatchChange() {
		if (currentFeed == null || watchCategory == null || watchCategory.equalsIgnoreCase(currentFeed.watchedSubCategory))
			return;
		String oldCategory = currentFeed.watchedSubCategory;
		String watchedFeedIsImportant = (oldCategory != null && oldCategory.length() != 0) ? oldCategory : "N";
		if (!watchCategory.equalsIgnoreCase("N")) {
			FeedsCache.getInstance().removeFilteredWatchedFeed(currentFeed);
			currentFeed.isWatched = true;
			currentFeed.watchedSubCategory = watchCategory;
			if (Cache.watchedFeedRequestResponse) {
				ArrayList<Feed> list = (ArrayList<Feed>) FeedsCache.filterWatchedFeedsList.get(currentFeed.watchedSubCategory);
				FeedsCache.getInstance().addFilteredWatchedFeed(currentFeed, list == null ? new ArrayList<Feed>() : list, 0);
				FeedsCache.getInstance().addWatchedFeed(currentFeed, 0);
			}
		} else {
			if (Cache.watchedFeedRequestResponse)
				FeedsCache.getInstance().removeWatchedFeed(currentFeed);
			currentFeed.isWatched = false;
			currentFeed.watchedSubCategory = null;
		}
		RequestUtility.sendRequestForWatchUnwatchFeed(watchedFeedIsImportant, watchCategory, currentFeed, this);
	}

	/** Votes for the poll options in optionID ("3,5"), with the typed comment, counting the vote at once. */
	public void sendPollVote(String optionID, String comments, Feed feed) {
		if (feed == null)
			return;
		String[] requestParams = new String[]{comments, "" + optionID, Engage.sessionId, feed.id};
		Comment comment = new Comment("", comments, Engage.myName, "Android", Calendar.getInstance().getTimeInMillis() + "", Engage.felixId);
		if (Engage.myUser != null && Engage.myUser.imageUrl != null)
			comment.senderImgURL = Engage.myUser.imageUrl;
		comment.senderImgURL = Utility.convertToHDImage(comment.senderImgURL);
		comment.optionID = optionID;
		comment.createdAt = comment.updatedAt;
		feed.comments.insertElementAt(comment, 0);
		feed.commentCount = feed.commentCount + 1;
		feed.yourVote = optionID;
		Vector optionValues = Utility.decodeString(optionID, ",");
		for (int i = 0; i < optionValues.size(); i++) {
			int option = Integer.parseInt("" + optionValues.get(i));
			feed.pollOptionsValuesMap.put(option, ((Integer) feed.pollOptionsValuesMap.get(option)).intValue() + 1);
		}
		String url = Constants.JSON_GET_URL + "feeds/" + feed.id + "/comment.json";
		TransactionQManager.getInstance().addRoRToQueue(
				new Transaction(1, "POST", url, Utility.getCookie(), 129, requestParams, Cache.responseHandler, this, comment, 1));
	}

	/** Drops a deleted feed from every cached list. */
	protected void deleteFeedMessageFromDB(String feedId) {
		FeedsCache.getInstance().deleteFeed(feedId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new WeakReference(this);
		if (isMenuDrawerEnabled) {
			setMenuDrawer(R.layout.feeds_list_screen);
		} else {
			setContentView(R.layout.feeds_list_screen);
		}
		headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
		mSwipeRefreshLayout = findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		feedRecyclerView = findViewById(R.id.direct_msg_recycler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		customizeHeaderBar();
	}

	/** Sets the header bar's title and actions; each screen draws its own. */
	protected void customizeHeaderBar() {
	}

	/** Drops what the screen cached for itself (e.g. server search results) when it closes. */
	protected void clearData() {
	}

	/** Copies the given feeds into feedsList; null leaves it unchanged. */
	protected void setFeedsList(ArrayList feedsList) {
		if (this.feedsList == null)
			this.feedsList = new ArrayList<>();
		if (feedsList != null && feedsList != this.feedsList) {
			this.feedsList.clear();
			this.feedsList.addAll(feedsList);
		}
	}

	/** Builds the adapter over feedsList once, later refreshes it; the footer shows while older feeds may exist. */
	protected void buildFeedsList(boolean isRefreshFlagSet) {
		if (_instance == null || _instance.get() == null || feedRecyclerView == null)
			return;
		if (feedsAdapter == null) {
			feedsAdapter = new FeedsListRecyclerAdapter(this, this, feedsList, mHandler, this, this, this, feedRecyclerView);
			UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, this, null);
			feedsAdapter.setIsSearchView(false);
			feedRecyclerView.setAdapter(feedsAdapter);
			feedRecyclerView.setCacheManager(feedsAdapter);
		} else {
			feedsAdapter.setFeedList(feedsList);
			feedsAdapter.setFooter(feedsList.size() != 0 && !isFooterRemoved);
			feedsAdapter.setIsLoading(false);
			feedsAdapter.notifyDataSetChanged();
		}
		feedRecyclerView.setVisibility(View.VISIBLE);
	}

	/** Shows the list, or its empty/loading state; forceload also offers the reload button. */
	protected void buildList(boolean forceload) {
		buildFeedsList(false);
	}

	/** Shows the cached feeds of this screen. */
	protected void loadFeeds() {
		buildFeedsList(false);
	}

	/** Asks the server for the newest feeds of this screen. */
	protected void refreshFeeds(boolean forcepull) {
	}

	/** Asks the server for the page after the first feedsCount feeds. */
	protected void sendOldFeedsRequest(int feedsCount, String updatedAt) {
	}

	/** Keeps the pull-to-refresh spinner in step with the pending request. */
	protected void setFeedsListState() {
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setRefreshing(false);
	}

	/** Redraws the list after a draft feed was dropped. */
	protected void deleteDraftFeed() {
		buildFeedsList(false);
	}

	/** After a refresh answer: the spinners stop and older pages may be asked again. */
	protected void doPostRefreshTask() {
		isOlderFeedsRequested = false;
		setFeedsListState();
		if (headerBar != null)
			headerBar.hideProgressLoaderInUI();
	}

	/** An empty page (no "data"/"FEED_LIST") hides the load-more footer. */
	protected void setFooterText(HashMap response) {
		ArrayList list = null;
		HashMap data = response == null ? null : (HashMap) response.get("data");
		if (data != null)
			list = (ArrayList) data.get("FEED_LIST");
		setFooterString(list);
	}

	/** A null or empty page hides the load-more footer: no older feeds are left. */
	protected void setFooterString(ArrayList list) {
		isFooterRemoved = list == null || list.isEmpty();
		if (feedsAdapter != null)
			feedsAdapter.setFooter(!isFooterRemoved);
	}

	/** Push details of a colleague or feed arrived; screens that show them redraw. */
	public void update(HashMap responseMap) {
	}

	/** A long press on row index: that feed becomes the one the menu acts on. */
	public void onLongRecyclerItem(View view, int index) {
		Log.d("FeedsList", "ItemLongClick :: " + view.getId() + " position " + index);
		if (feedsList != null && index >= 0 && index < feedsList.size())
			currentFeed = feedsList.get(index);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.old_feeds_list_layout_id) {
			int feedsCount = feedsList == null ? 0 : feedsList.size();
			if (!isOlderFeedsRequested) {
				isOlderFeedsRequested = true;
				sendOldFeedsRequest(feedsCount, feedsCount == 0 ? "" : feedsList.get(feedsCount - 1).updatedAt);
			}
		} else if (id == R.id.click_to_reload) {
			if (Utility.isNetworkAvailable(this))
				refreshFeeds(true);
			else
				MAToast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onRefresh() {
		if (Utility.isNetworkAvailable(getApplicationContext())) {
			refreshFeeds(false);
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
			buildFeedsList(false);
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void gotPush(HashMap responseMap) {
	}

	@Override
	public void onGCMReceived() {
	}

	@Override
	public void handleListFilterActions(int position) {
	}
}
