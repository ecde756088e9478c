/*
 * Shows feed search results for the "query" intent extra, starting with local matches from
 * SearchCache and then adding pages fetched from the server. sendSearchRequest queues a type 339
 * request of ten results per page through TransactionQManager. cacheModified merges each page into
 * searchFeedList, copies that into feedsList and posts a handler message, which handleUI turns
 * into loader, empty-label, footer and adapter updates through refreshSearchAdapter. Server feeds
 * that FeedsCache didn't already hold are put into the master feed list and tracked in
 * serverSearchFeeds, so clearData can take them out again on destroy. Push updates only redraw the
 * list.
 */
package com.ms.engage.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.search.SearchCache;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SearchFeedsList extends FeedsList {

	/**
	 * Static, so the query is shared by all instances and survives until the next onCreate that
	 * carries a "query" extra.
	 */
	private static String searchQuery2 = "";
	/**
	 * Created on the first refreshSearchAdapter call and reused by later calls.
	 */
	private FeedsListRecyclerAdapter adapter;
	/**
	 * Feeds this screen added to the master feed list; it is null after clearData.
	 */
	private ArrayList serverSearchFeeds = new ArrayList();
	private boolean searchRequestPending = false;
	/**
	 * Passed to the adapter on every redraw. Tapping the server search row sets it to GONE; an
	 * error response or a page with more results sets it back to VISIBLE.
	 */
	private int searchViewVisibility = View.VISIBLE;
	/** The local matches of the search text (from SearchCache), shown before the server results. */
	private Vector searchFeedList = new Vector();
	/** The next page of server results to ask for. */
	private int searchPage = 1;
	/** Set once the server has no more results, so the load-more footer stays off. */
	private boolean isFooterRemoved = false;
	/** The feed the user opened from the list. */
	private String feedID;
	/** First visible row, kept while scrolling. */
	private int pos;

	// A feed deleted on the server leaves both the local matches and the server results.
	private void removeFeedFromSearchList(String feedId) {
		// Both loops run backwards, so a removal never shifts an unchecked element into the
		// current index. With four entries, removing index 2 moves index 3 down, but index 3 was
		// already checked.
		for (int i = searchFeedList.size() - 1; i >= 0; i--) {
			if (feedId.equals(((Feed) searchFeedList.get(i)).feedId))
				searchFeedList.remove(i);
		}
		for (int i = serverSearchFeeds.size() - 1; i >= 0; i--) {
			if (feedId.equals(((Feed) serverSearchFeeds.get(i)).feedId))
				serverSearchFeeds.remove(i);
		}
	}

	private void buildList() {
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		// A label that is already VISIBLE stays visible; only a hidden or INVISIBLE label is set
		// to GONE.
		if (findViewById(R.id.empty_list_label).getVisibility() != View.VISIBLE) {
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
		}
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void clearData() {
		// Removes from the master feed list only the feeds this screen added, leaving feeds that
		// were already cached before the search.
		if (serverSearchFeeds != null) {
			int serverSearchFeedsSize = serverSearchFeeds.size();
			for (int i = 0; i < serverSearchFeedsSize; i++) {
				Feed feed = (Feed) serverSearchFeeds.get(i);
				FeedsCache.getMasterFeedsList().remove(feed.feedId);
			}
		}
		serverSearchFeeds = null;
	}

	@Override
	protected void customizeHeaderBar() {

		headerBar.setActivityName(getString(R.string.str_search_results),
				(AppCompatActivity) _instance.get(), true);
		headerBar.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchFeedsList.this.isActivityPerformed = true;
				SearchFeedsList.this.finish();

			}
		});
		findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}

	/**
	 * Reads map["data"]["FEED_LIST"] and returns true when that page holds at least one feed; a
	 * missing data map or list gives false. A feed FeedsCache doesn't know is appended to both
	 * lists, unless searchFeedList already contains it, and is also stored in the master list. A
	 * known feed is only appended to searchFeedList. Any exception is printed and the value
	 * computed so far is returned.
	 */
	private boolean addFeedsToSearchList(HashMap map) {
		boolean searchMoreAvailable = false;
		try {
			HashMap dataHashMap = (HashMap) map.get("data");
			if (dataHashMap == null) {
				return searchMoreAvailable;
			}
			ArrayList feedList = (ArrayList) dataHashMap.get("FEED_LIST");
			Log.d("SearchFeedsList", "addFeedsToSearchList() - :: FEED_LIST :: "+feedList);

			if (feedList == null) {
				return searchMoreAvailable;
			}
			int feedListSize = feedList.size();
			searchMoreAvailable = feedListSize != 0;
			for (int i = 0; i < feedListSize; i++) {
				Feed feed = (Feed) feedList.get(i);
				if (FeedsCache.getInstance().getFeed(feed.feedId) == null) {
					if (!searchFeedList.contains(feed)) {
						searchFeedList.add(feed);
						serverSearchFeeds.add(feed);
					}
					FeedsCache.getMasterFeedsList().put(feed.feedId, feed);
				} else {
					if (!searchFeedList.contains(feed)) {
						searchFeedList.add(feed);
					}
				}
			}
			try {
				// The response's own list is emptied once its feeds are copied.
				feedList.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return searchMoreAvailable;
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// The raw response map is read before the base class handles the transaction.
		HashMap map = transaction.mResponse.response;
		MResponse response = super.cacheModified(transaction);
		int event = transaction.requestType;
		if (!response.isHandled) {
			if (response.isError) {
				String errorMsg = response.errorString;
				// Only search requests (38 and 339) clear the pending flag on error; the error
				// string travels in the message obj.
				if (event == 38 || event == 339) {
					searchRequestPending = false;
					Message m = mHandler.obtainMessage(
							1, event, 4, errorMsg);
					mHandler.sendMessage(m);
				}
			} else if (event == 38) {
				searchRequestPending = false;
				// For type 38, the "PE" value from the response is passed on as the message obj.
				String searchPageStr = (String) map.get("PE");
				Log.d("SearchFeedsList", "searchPageStr :: " + searchPageStr);
				addFeedsToSearchList(map);
				// feedsList gets a fresh copy of searchFeedList, so the adapter never holds
				// searchFeedList itself.
				feedsList.clear();
				ArrayList newList = new ArrayList();
				newList.addAll(searchFeedList);
				this.setFeedsList(newList);
				// Advancing the page means the next sendSearchRequest fetches the following ten
				// results.
				searchPage++;
				Message m = mHandler.obtainMessage(
						1, event, 3, searchPageStr);
				mHandler.sendMessage(m);
			} else if (event == 44) {
				super.cacheModified(transaction);
			} else if (event == 339) {
				searchRequestPending = false;
				// The returned flag travels in the message obj, where handleUI reads it as a
				// Boolean to decide whether the footer stays.
				boolean searchMoreAvailable = addFeedsToSearchList(map);
				feedsList.clear();
				ArrayList newList = new ArrayList();
				newList.addAll(searchFeedList);
				setFeedsList(newList);
				searchPage++;
				Message m = mHandler.obtainMessage(
						1, event, 3,
						searchMoreAvailable);
				mHandler.sendMessage(m);
			}
		} else {
			if (!response.isError) {
				// For a successful type 7 the response is marked handled and extraInfo is read as
				// the feed id. The feed is deleted from the database, dropped from both search
				// lists, and a status 3 message triggers a redraw.
				if (event == 7) {
					response.isHandled = true;
					String feedId = "" + transaction.extraInfo;
					super.deleteFeedMessageFromDB(feedId);
					removeFeedFromSearchList(feedId);
					Message m = mHandler.obtainMessage(1,
							event, 3);
					mHandler.sendMessage(m);
				}
			}
		}
		return response;
	}

	private void refreshSearchAdapter() {
		Log.d("SearchFeedsList", "buildFeedsList() - start");
		// Returns without drawing once the weak reference to this activity is gone.
		if (_instance == null || _instance.get() == null) {
			return;
		}
		feedRecyclerView.setVisibility(View.VISIBLE);
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
		if (adapter == null) {
			// The first call builds the adapter with this activity as its click, load-more and
			// context-menu listener.
			adapter = new FeedsListRecyclerAdapter((Activity) _instance.get(),
					(Context) _instance.get(), feedsList, mHandler,
					(View.OnClickListener) _instance.get(), (OnLoadMoreListener) _instance.get(),
					(View.OnCreateContextMenuListener) _instance.get(),
					feedRecyclerView);
			UiUtility
					.setRecyclerDecoration(
							feedRecyclerView,
							R.id.empty_data_layout,
							(Activity) _instance.get(),
							null);
			adapter.setIsSearchView(true);
			adapter.setSearchViewVisibility(searchViewVisibility);
			feedRecyclerView.setAdapter(adapter);
		} else {
			adapter.setFeedList(feedsList);
			// Later calls swap in feedsList. The footer shows only when there are rows and the
			// server hasn't run out of results.
			if (feedsList.size() != 0 && !isFooterRemoved) {
				adapter.setFooter(true);
			} else {
				adapter.setFooter(false);
			}
			adapter.setSearchViewVisibility(searchViewVisibility);
			adapter.setIsSearchView(true);
			adapter.setIsLoading(false);
			adapter.notifyDataSetChanged();
			Log.d("SearchFeedsList", "buildFeedsList() - refreshing adapter");
		}
		Log.d("SearchFeedsList", "buildFeedsList() - end");
	}

	@Override
	public void handleUI(Message msg) {
		int requestType = msg.arg1;
		int status = msg.arg2;
		if (msg.what == 1) {
			if (requestType == 38 || requestType == 339) {
				if (status == 4) {
					String msg1 = (String) msg.obj;
					headerBar.hideProgressLoaderInUI();
					// Blank or null error strings show no toast.
					if (msg1 != null && msg1.trim().length() > 0) {
						MAToast.makeText((Context) _instance.get(), msg1, Toast.LENGTH_SHORT);
					}
					searchViewVisibility = View.VISIBLE;
				} else if (status == 3) {
					boolean searchMoreAvailable = (Boolean) msg.obj;
					headerBar.hideProgressLoaderInUI();
					// No local or server matches leaves the empty-list label showing.
					if (searchFeedList.isEmpty()) {
						findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.empty_list_label))
								.setText(getString(R.string.empty_feed_list_msg));
					}
					// An empty page removes the footer for good and tells the user there are no
					// more feeds.
					if (!searchMoreAvailable) {
						isFooterRemoved = true;
						MAToast.makeText((Context) _instance.get(), getString(R.string.no_more_feeds), Toast.LENGTH_LONG);
					} else {
						searchViewVisibility = View.VISIBLE;
					}
					refreshSearchAdapter();
				}
			} else if (requestType == 7 && status == 3) {
				ArrayList list = new ArrayList();
				list.addAll(searchFeedList);
				setFeedsList(list);
				refreshSearchAdapter();
			}
		} else if (msg.what == 2 && requestType == -129) {
			refreshSearchAdapter();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        // The logo closes the screen. The server-search and older-feeds rows hide the search row,
        // request the next page, and redraw at once.
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            isActivityPerformed = true;
            finish();
        }else if (id == R.id.server_search_layout_id || id == R.id.old_feeds_list_layout_id){
			searchViewVisibility = View.GONE;
			sendSearchRequest();
			refreshSearchAdapter();
		}else {
			super.onClick(v);
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The drawer flag is cleared before super.onCreate, so it is already false while the
		// parent's onCreate runs.
		isMenuDrawerEnabled = false;
		super.onCreate(savedInstanceState);
		Log.d("SearchFeedsList", "onCreate() - begin");
		_instance = new WeakReference(this);
		Bundle extras = getIntent().getExtras();
		// finish() doesn't return from onCreate, so the setup below still runs using the current
		// searchQuery2.
		if (extras != null) {
			Object obj = extras.get("query");
			if (obj != null) {
				searchQuery2 = obj.toString();
			} else {
				isActivityPerformed = true;
				finish();
			}
		} else {
			isActivityPerformed = true;
			finish();
		}

		String resultStr = getString(R.string.search_results) + " \""
				+ searchQuery2 + "\"";
		((TextView) findViewById(R.id.resultTextField)).setText(resultStr);
		findViewById(R.id.resultTextField).setVisibility(View.VISIBLE);
		searchFeedList = new Vector();
		// Local matches are listed before any server result arrives.
		searchFeedList.addAll(SearchCache.getFeedMatch(searchQuery2));
		buildList();
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setEnabled(false);
		}
		// The server list starts empty, and the first request asks for page 1.
		serverSearchFeeds = new ArrayList();
		sendSearchRequest();
		Log.d("SearchFeedsList", "onCreate() - end");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearData();
	}

	@Override
	public void onItemClick(AdapterView parent, final View view, int position,
			long id) {
		Log.d("SearchFeedsList", "onItemClick() - begin");
		isActivityPerformed = true;
		Intent intent = null;
		try {
			if (id != -1) {
				// position is one ahead of the matching index in feedsList. Feeds marked as
				// updating are not opened.
				feedID = feedsList.get(position - 1).feedId;
				if (!FeedsCache.getInstance().isUpdating(feedID)) {
					intent = new Intent((Context) _instance.get(),
							FeedDetailsView.class);
					intent.putExtra("feedId", feedID);
					FeedsCache.getInstance()
							.updateIsUpdatingFlag(feedID, false);
					isActivityPerformed = true;
					// Opens the feed details with request code 13.
					startActivityForResult(intent, 13);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("SearchFeedsList", "onItemClick() - end");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getKeyCode();
		if (action == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendSearchRequest() {
		Log.d("SearchFeedsList", "sendSearchRequest() - Search on Server :: "
				+ searchPage);
		// The URL carries the encoded query, limit 10 and the current page. For example, the query
		// "a b" on page 2 gives feeds/search.json?query=a%20b&limit=10&page=2. extraInfo repeats
		// the session id, query, "FEED", limit and page.
		headerBar.showProgressLoaderInUI();
		String page = "" + searchPage;
		String limit = "10";
		String[] extraInfo = new String[] { Engage.sessionId, searchQuery2,
				"FEED", limit, page };
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.JSON_GET_URL);
		sb.append("feeds/search.json?");
		sb.append("query=");
		sb.append(Uri.encode(searchQuery2));
		sb.append("&");
		sb.append("limit=");
		sb.append(limit);
		sb.append("&");
		sb.append("page=");
		sb.append(searchPage);
		String urlString = sb.toString();

		Transaction transaction = new Transaction(
				1, "GET", urlString,
				Utility.getCookie(), 339, extraInfo,
				Cache.responseHandler, (ICacheModifiedListener) _instance.get(),
				null, 1);
		// The pending flag is set before queueing, so onResume sees the request as in flight.
		searchRequestPending = true;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onLowMemory() {
		Log.d("SearchFeedsList", "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d("SearchFeedsList", "onLowMemory : END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("SearchFeedsList", "onResume() - begin");
		// The list is rebuilt from searchFeedList on every resume. It is drawn when no search is
		// pending, or when rows exist to show while one is.
		ArrayList list = new ArrayList();
		list.addAll(searchFeedList);
		setFeedsList(list);
		buildList();
		if (!searchRequestPending) {
			refreshSearchAdapter();
		} else if (!feedsList.isEmpty()) {
			refreshSearchAdapter();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The first visible row is recorded only when the list has more than one item.
		if (totalItemCount > 1)
			pos = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			// The push notifier is registered only between onStart and onStop.
			pushService.registerPushNotifier((IPushNotifier) _instance.get());
		}
	}

	@Override
	protected void onStop() {
		Log.d("SearchFeedsList", "onStop() - begin");
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.unRegisterPushNotifier((IPushNotifier) _instance.get());
		}
		super.onStop();
	}

	@Override
	public void gotPush(HashMap responseMap) {

	}

	@Override
	protected void setFeedsListState() {
		// Pull-to-refresh stays disabled on this screen.
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setEnabled(false);
		}
	}

	@Override
	protected void setFooterText(HashMap map) {
	}

	@Override
	public void update(HashMap responseMap) {
		// A non-empty push response posts what 2 with -129, which handleUI turns into a redraw.
		if (responseMap != null && responseMap.size() > 0) {
			Message message = mHandler.obtainMessage(
					2, -129,
					-129);
			mHandler.sendMessage(message);
		}
	}
}
