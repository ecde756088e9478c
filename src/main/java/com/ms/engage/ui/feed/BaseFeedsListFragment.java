/*
 * Shows a scrolling list of feed items inside a BaseFeedListActivity and turns taps, long presses,
 * poll chart picks and reaction picks into detail screens, dialogs and queued server requests.
 * Server results come in through cacheModified, gotFeedsList, gotPush and UIStale. These do not
 * touch views; they post what/arg1/arg2 codes to the activity's mHandler, and handleUI reads the
 * same codes to refresh the list, footer, loaders and toasts. The fields currentFeed,
 * selectedPosition and feedID carry the item being acted on from the click or long press to the
 * later dialog, menu or result step. selectedPosition goes back to -1 once its row has been
 * redrawn. Subclasses supply updateUI and the mark-as-read hooks, and may override paging, refresh
 * and forceRefresh.
 */
package com.ms.engage.ui.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotFeedsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.BookmarkCategoryAdapter;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.LinkShare;
import com.ms.engage.ui.ListMemberReactionListView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.PollCommentsList;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Abstract base for the feed list screens. It implements every listener the adapter, push service,
 * cache and chart need, so a single instance, reached through _instance, is handed out as click,
 * load-more, context-menu, push, colleague and feeds-list listener.
 */
@SuppressLint("InflateParams")
public abstract class BaseFeedsListFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener,
                                                                              IPushNotifier, AbsListView.OnScrollListener, IGotFeedsList, IGotColleagueDetailsNotifier,
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener
{
	
	/**
	 * Sent as the obj of the what 2 / -128 message in onDestroy; handleUI smooth-scrolls the
	 * recycler to that position, so the list is sent back to its first row.
	 */
	public static final int DEFAULT_CODE = 0;
	/**
	 * The pie slice picked last by onValueSelected; onNothingSelected reopens that slice's
	 * comments, and nothing happens while it is still null.
	 */
	private PieEntry selectedPollEntry = null;
	/**
	 * Cached host activity. It is filled in onAttach, onCreateView and lazily by
	 * getParentActivity. Many paths dereference it without a check, so they assume the fragment is
	 * attached.
	 */
	protected BaseFeedListActivity parentActivity;
	/**
	 * Weak reference to this fragment, created in onCreateView, onStart or onServiceStartCompleted
	 * and emptied by clearData. Paths that test _instance.get() before touching views do nothing
	 * once it is cleared.
	 */
	public WeakReference _instance;
	
	/**
	 * Root view inflated in onCreateView; showProgressBar and the empty/reload lookups search
	 * inside it.
	 */
	protected LinearLayout mainLayout;		// main layout

	/**
	 * Pull-to-refresh wrapper around the recycler; handleUI and onPause stop its spinner after
	 * results arrive or the screen pauses.
	 */
	protected SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * One-letter watch category chosen for currentFeed: "I", "U", "F", "R" or "N".
	 * applyWatchChange treats "N" as unwatch and any other letter as watched.
	 */
	private String selectedWatchCategory;
	/**
	 * The rows the adapter shows. setFeedsList refills this same object. onCreateView and
	 * onServiceStartCompleted replace it, and buildFeedsList then passes the new object to the
	 * adapter through setFeedList.
	 */
	protected ArrayList feedsList = new ArrayList();
	/**
	 * Cleared when a request of type 63 succeeds with extraInfo "from" equal to 1.
	 */
	public ArrayList readFeedIDList;
	/**
	 * The feed the user is acting on. It is set by row clicks, long presses and the more-action
	 * button, and read later by dialogs, menu items and result handling.
	 */
	private Feed currentFeed;
	private Dialog rsvpDialog;
	private Dialog voteDialog;
	private Dialog watchDialog;
	private RelativePopupWindow reactionPopup;
	protected SwipeMenuRecyclerView feedRecyclerView;
	/**
	 * Guards paging so only one older-feeds request runs at a time. Results clear it. The error
	 * branch of cacheModified sets it to true, so scroll paging stays off until a later success,
	 * onResume or teamChangeRefresh clears it.
	 */
	protected boolean isOlderFeedsRequested;
	/**
	 * Set by setFooterString when a result held no rows. While true, tapping the old-feeds footer
	 * sends a request even if isOlderFeedsRequested is still set.
	 */
	boolean noMoreFeeds;
	/**
	 * When true, buildFeedsList hides the load-more footer even on a non-empty list. refreshFeeds
	 * and teamChangeRefresh reset it.
	 */
	protected boolean isFooterRemoved;
	/**
	 * View id of the last long-pressed or more-action view. onCreateContextMenu builds its main
	 * items only when this is not -1. The error branch for request type 7 also uses it as the key
	 * of the updating flag it clears.
	 */
	private long pressedViewId;
	/**
	 * Adapter row awaiting a redraw after an action, or -1 for none. notifyPosition redraws just
	 * that row, or every row when it is -1.
	 */
	private int selectedPosition = -1;
	/**
	 * Error text of the latest failed response, reused as the toast text posted with later
	 * messages.
	 */
	private String errorMessage;
	/**
	 * Title for the context menu, taken from currentFeed.name in loadSelectedFeedInfo; with no
	 * title the main menu items are left out.
	 */
	private String menuHeading;
	private Dialog moreActionDialog;
	/**
	 * Links offered by the "view link" action. They come from the long-pressed message's URL spans
	 * or from the more-action button's "feedLink" tag.
	 */
	private List linkList = null;

	/**
	 * Id of the feed last opened or acted on; openDetailsView sends it to FeedDetailsView.
	 */
	protected String feedID;

	/**
	 * Set when a detail or task screen is launched or a result returns; onActivityResult clears it
	 * again in one branch.
	 */
	protected boolean isFromOnActivityResult = false;

	/**
	 * String form of Cache.selectedFilterTeam at the last team-driven refresh. teamChangeRefresh
	 * compares against it to detect a changed team filter.
	 */
	public String lastRefresh = "";
	/**
	 * Created on the first buildFeedsList after a view exists and set to null in onDestroyView, so
	 * the next build creates a new adapter for the new recycler.
	 */
	private FeedsListRecyclerAdapter feedsAdapter;

    /**
     * Sees each activity start made through the fragment. An ACTION_VIEW intent whose
     * Browser.EXTRA_APPLICATION_ID equals this app's package, as URLSpan sets it for links tapped
     * in text, goes first to LinkifyWithMangoApps. Only when that returns false does the normal
     * start run.
     */
    @Override
    public void startActivity(Intent intent) {

		boolean called = false;

        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String referrer = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
			if(TextUtils.equals(parentActivity.getApplicationContext().getPackageName(), referrer)) {
				LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(parentActivity, intent);
				called = linkifyWithMangoApps.handleLinkifyText();
				// A link handled in-app counts as an activity launch, the same as every other
				// launch this class makes.
				if(called) {
					parentActivity.isActivityPerformed = true;
				}
			}
        }

        if(!called) {
            super.startActivity(intent);
        }
    }
	
	/**
	 * Shows feedsList in the recycler. The first call after a view exists builds and wires the
	 * adapter. Later calls either redraw only the pending selectedPosition row or hand over the
	 * whole list with its footer and loading state reset.
	 */
	protected void buildFeedsList(boolean isRefreshFlagSet) {
		Log.d("BaseFeedsListFragment", "buildFeedsList() - begin");
		// Once clearData has emptied the weak reference, a late call touches no views.
		if(_instance != null && _instance.get() != null) {
			Log.d("BaseFeedsListFragment", "buildFeedsList() - begin inside _instance");
			if(feedsAdapter == null){


				// The same instance is passed as click, load-more and context-menu listener, so
				// row taps reach onClick, footer paging reaches onLoadMore and long presses reach
				// onCreateContextMenu.
				feedsAdapter = new FeedsListRecyclerAdapter(parentActivity, parentActivity, feedsList, parentActivity.mHandler ,(View.OnClickListener) _instance.get(),(OnLoadMoreListener) _instance.get(),(View.OnCreateContextMenuListener) _instance.get(), feedRecyclerView);

				UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);

				feedsAdapter.setIsSearchView(false);
				feedRecyclerView.setAdapter(feedsAdapter);

				feedsAdapter.setChartValueSelectedListener((OnChartValueSelectedListener) _instance.get());
				feedRecyclerView.setCacheManager(feedsAdapter);
				// getView() must already be non-null here, so the first build has to happen after
				// onCreateView has returned its layout.
				feedRecyclerView.setEmptyView(getView().findViewById(R.id.empty_data_layout));
			}
			else {
				// A pending single-row change, such as a like, vote or watch, redraws only that
				// row and consumes the position. The full list rebind below is skipped.
				if(selectedPosition != -1){
					feedsAdapter.notifyItemChanged(selectedPosition);
					Log.d("FeedsList", "buildFeedsList() - selPosition " + selectedPosition);
					selectedPosition = -1;
				}
				else {

					feedsAdapter.setFeedList(feedsList);

					// The load-more footer appears only for a non-empty list whose footer was not
					// removed. With 0 rows, or isFooterRemoved true, it stays hidden.
					if (feedsList.size() != 0 && !isFooterRemoved) {
						feedsAdapter.setFooter(true);
					} else {
						feedsAdapter.setFooter(false);
					}

					feedsAdapter.setIsSearchView(false);
					feedsAdapter.setIsLoading(false);
					feedsAdapter.notifyDataSetChanged();
				}
				Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
			}
			
			parentActivity.openTeamFilter();
			
			feedRecyclerView.setVisibility(View.VISIBLE);
			feedRecyclerView.requestFocus();

			// The large spinner is hidden once the list is visible, whichever branch ran above.
			showProgressBar(false);
		}

		Log.d("BaseFeedsListFragment", "buildFeedsList() - end");
	}

	abstract void handleMarkAsReadRequest();

	/**
	 * Receives each completed server transaction and sorts it by requestType and by isError. It
	 * posts what 1 messages with arg1 equal to the request type and arg2 equal to 4 on failure or
	 * 3 on success. It changes the paging flags and isHandled as it goes and returns the same
	 * response object. Before returning it normally posts what 2 / -135 so the options menu is
	 * rebuilt.
	 */
	public MResponse cacheModified(MTransaction parseJSONForFeeds) {
		HashMap response = null;
		Log.d("BaseFeedsListFragment", "cacheModified() - BEGIN ");
		
		// The progress dialog tagged "3", shown by handleDeleteFeed and hideFeed, is closed for
		// every response, before anything else is checked.
		ProgressDialogHandler.dismiss(parentActivity, "3");
		MResponse parseFeedList_response1 = parseJSONForFeeds.mResponse;
		response = parseFeedList_response1.response;
		int requestType = parseJSONForFeeds.requestType;
		
		// Type 10 is handed back untouched: no message, no flag change and no menu refresh.
		if(requestType == 10)
			return parseFeedList_response1;
		
		Log.d("BaseFeedsListFragment", "cacheModified() - BEGIN " + parseFeedList_response1.isHandled);
		// The fragment may be detached when the response lands; without an activity nothing is
		// posted and the response goes back as it came.
		if(parentActivity == null) parentActivity = (BaseFeedListActivity) getActivity();
		if(parentActivity == null) return parseFeedList_response1;
		// Responses already marked handled are not processed again and only get the closing menu
		// refresh.
		if(!parseFeedList_response1.isHandled){
			if(parseFeedList_response1.isError){
				errorMessage = parseFeedList_response1.errorString;
				String code = parseFeedList_response1.code;
				// For code 1003, errorMessage ends up null in both cases, since it was null
				// already when errorString is null, so the failure carries no toast text.
				if(code != null && code.trim().length() > 0){
					if(parseFeedList_response1.code.equalsIgnoreCase("1003")){
						if(parseFeedList_response1.errorString != null){
							errorMessage = null;
						}
					}
				}
				// Failure of a list-loading request type. The flags set below let a later
				// refreshFeeds call go out even without showLoader, because refreshFeeds tests
				// Cache.refreshFeedsRequestNotSent.
				if(requestType == 2 || requestType == 43 || requestType == 84 || requestType == 174 || requestType == 380
						|| requestType == 118 || requestType == 119 || requestType == 302
						|| (requestType >= 45 && requestType <= 50) || requestType == 61 || requestType == 62
						|| (requestType >= 309 && requestType <= 313)) {
					Log.d("BaseFeedsListFragment", "cacheModified () Error case Request type === Constants.GET_MY_FEEDS "+requestType);
					isOlderFeedsRequested = true;
					// Only types 46 and 2 are marked handled on failure; the other list types in
					// this group leave isHandled as it was.
					if (requestType == 46 || requestType == 2) {
						parseFeedList_response1.isHandled = true;
					}
					Cache.isWhatsNewRequestSent = false;
					Cache.refreshFeedsRequestNotSent = true;
					// The what 1, type, 4 message makes handleUI stop the header loader and the
					// swipe spinner, and show errorMessage when it is non-blank.
					Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorMessage);
					parentActivity.mHandler.sendMessage(msg);
				}
				else if(requestType == 41 || requestType == 301 || requestType == 63){
					// These failures carry no text. For 41 and 301, handleUI marks the adapter
					// footer as failed instead of showing a toast.
					Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 4);
					parentActivity.mHandler.sendMessage(msg);
				}
				else if(requestType == 88 || requestType == 6 || requestType == 342){
					Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorMessage);
					parentActivity.mHandler.sendMessage(msg);
				}
				else if(requestType == 107){
					// A what -1 message carries a text to show, the same as copyFeedLink uses for
					// its clipboard notice; the type-4 message then follows.
					Message toast = parentActivity.mHandler.obtainMessage(-1, 0, 0, errorMessage);
					parentActivity.mHandler.sendMessage(toast);
					Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 4);
					parentActivity.mHandler.sendMessage(msg);
				}
				else if(requestType == 124){
					Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, errorMessage);
					parentActivity.mHandler.sendMessage(msg);
				}
				else if(requestType == 367){
					// The detail request failed. A generic "details unavailable" text is used when
					// the server sent none. A status of FEED_FLAGGED also posts the success code
					// 3, so handleUI runs its 7/367 branch and reloads the list.
					ProgressDialogHandler.dismiss(parentActivity, "3");
					if(errorMessage == null || errorMessage.length() <= 0) {
						errorMessage = getString(R.string.feed_details_unavailable);
					}
					Message msg = this.parentActivity.mHandler.obtainMessage(-1,1,1, errorMessage);
					parentActivity.mHandler.sendMessage(msg);
					
					if(parseFeedList_response1.response.get("status") != null && parseFeedList_response1.response.get("status").equals("FEED_FLAGGED")){
						Message msg1 = this.parentActivity.mHandler.obtainMessage(1, requestType, 3);
						parentActivity.mHandler.sendMessage(msg1);
					}
				}
				else if(requestType == 7){
					// Clears the updating flag that was set for the feed, keyed here by
					// pressedViewId.
					parseFeedList_response1.isHandled = true;
					FeedsCache.getInstance().updateIsUpdatingFlag(""+pressedViewId, false);
				}
				else if(requestType == 129){
					// Type 129 is the vote request built by sendVoteRequest. That method already
					// changed the feed's comments and tallies locally, and the list is rebuilt
					// after the failure.
					buildFeedsList(true);
				}
				else if(requestType == 130){
					// Type 130 is the RSVP request from sendRsvp, whose requestParam[3] holds the
					// feed id. The list is rebuilt only when that feed was not posted by the
					// current user.
					String[] requestParam = parseJSONForFeeds.requestParam;
					Feed feed = FeedsCache.getInstance().getFeed(requestParam[3]);
					if(!Engage.felixId.equalsIgnoreCase(feed.fromUserId)){
						buildFeedsList(true);
					}
				}
				else if(requestType == 343){
					// Here the obj is the response's "error" entry; handleUI's 343 branch casts it
					// to a HashMap and reads "message" and "status" from it.
					Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, response.get("error"));
					parentActivity.mHandler.sendMessage(msg);
				}
				// After any failure, what 2 / -134 / 3 makes handleUI close the login progress
				// dialogs, whichever request failed.
				Message msg1 = parentActivity.mHandler.obtainMessage(2, -134, 3); //Hide Progress Dialog after all request are served
				parentActivity.mHandler.sendMessage(msg1);
			}
			else if(requestType == 309 || requestType == 310 || requestType == 311 || requestType == 312
					|| requestType == 313 || requestType == 2 || requestType == 61 || requestType == 47
					|| requestType == 48){
				
				// A list load succeeded. The time is recorded per request type, paging is
				// re-enabled, and the raw response goes along so handleUI can size the footer from
				// data.FEED_LIST.
				Utility.setLastUpdatedTimeForFeedRequest( requestType, System.currentTimeMillis());
				isOlderFeedsRequested = false;
				parseFeedList_response1.isHandled = true;
				
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3, response);
				parentActivity.mHandler.sendMessage(msg);
			}
            else if(requestType == 304 || requestType == 306 || requestType == 305 || requestType == 43 || requestType == 307){
                // Same success path as above, minus the timestamp. The dialog tagged
                // IMPLICIT_LOGGING is closed first; getParentActivity reloads the activity
                // reference before it is used.
                isOlderFeedsRequested = false;
                parseFeedList_response1.isHandled = true;
                getParentActivity();
                ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3,response);
                parentActivity.mHandler.sendMessage(msg);
            }
            else if(requestType == 45 || requestType == 308){
                // Paging success. The footer is recomputed from this response unless
                // requestParam[1] is "0". The message carries no obj, so handleUI falls back to
                // the current list size.
                isOlderFeedsRequested = false;
                Log.d("BaseFeedsListFragment", "requestType " + requestType);
                if(!parseJSONForFeeds.requestParam[1].equals("0")){
                    setFooterText(response);
                }
                Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3);
                parentActivity.mHandler.sendMessage(msg);
                parseFeedList_response1.isHandled = true;
            }
			else if(requestType == 107){
				// A successful type 107 opens the task screen for currentFeed, which must still be
				// set from the tap that sent the request.
				Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
				intent.putExtra("feed_id", currentFeed.id);
				String feedAdditionalInfoUrl = currentFeed.feedAdditionalInfoUrl;
				// The task id is the last path segment, up to the first '?' if there is one. For
				// example, ".../tasks/42?src=feed" gives "42".
				int queryIndex = feedAdditionalInfoUrl.indexOf("?");
				intent.putExtra("task_id", "" + feedAdditionalInfoUrl.substring(feedAdditionalInfoUrl.lastIndexOf("/") + 1, queryIndex != -1 ? queryIndex : feedAdditionalInfoUrl.length()));
				startActivity(intent);
			}
			else if(requestType == 7){
				// Success of type 7; handleUI's 7/367 branch reloads the list.
				parseFeedList_response1.isHandled = true;
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3);
				parentActivity.mHandler.sendMessage(msg);
			}
			else if(requestType == 88 || requestType == 99){
				// The response map travels as obj. For type 88, handleUI reads "success" and
				// "message" from it to confirm hiding the feed; for 99 it only closes the "3"
				// dialog.
				parseFeedList_response1.isHandled = true;
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3, response);
				parentActivity.mHandler.sendMessage(msg);
			}
			else if(requestType == 152){
				// The delegated task list is emptied and refilled from data.task of the response,
				// then marked parsed. No UI message is posted for this type.
				TaskCache.initVector(TaskCache.delegatedTaskList);
				TaskCache.cacheAdvancedTasks((ArrayList) ((HashMap) response.get("data")).get("task"), requestType, true);
				TaskCache.delegatedDataParsed = 2;
			}
			else if(requestType == 41 || requestType == 49 || requestType == 301 || requestType == 302){
				// The footer is recomputed only for 41 and 301. isHandled is set back to false for
				// the whole group.
				isOlderFeedsRequested = false;
				if(requestType != 49 && requestType != 302){
					setFooterText(response);
				}
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3);
				parentActivity.mHandler.sendMessage(msg);
				parseFeedList_response1.isHandled = false;
			}
			else if(requestType == 119 || requestType == 118){
				isOlderFeedsRequested = false;
				if(requestType != 118){
					Log.d("BaseFeedsListFragment", "requestType " + requestType);
					setFooterText(response);
				}
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3);
				parentActivity.mHandler.sendMessage(msg);
				parseFeedList_response1.isHandled = false;
			}
			else if(requestType == 6 || requestType == 342){
				// Posts the errorMessage field as text; handleUI reloads from the cache and shows
				// it when it is non-blank.
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3, errorMessage);
				parentActivity.mHandler.sendMessage(msg);
			}
			else if(requestType == 63){
				// A mark-as-read result. "from" equal to 1 clears readFeedIDList. The whole
				// extraInfo table is forwarded, because handleUI reads from, fromTab and
				// fromFilter out of it.
				parseFeedList_response1.isHandled = true;
				if(((Integer) ((Hashtable) parseJSONForFeeds.extraInfo).get("from")).intValue() == 1){
					readFeedIDList.clear();
				}
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3, parseJSONForFeeds.extraInfo);
				parentActivity.mHandler.sendMessage(msg);
			}
			else if(requestType == 343){
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3);
				parentActivity.mHandler.sendMessage(msg);
			}
			else if(requestType == 367){
				// The host activity is given result 101. The toast text comes from
				// data.success.message, or is empty when the server sent none.
				ProgressDialogHandler.dismiss(parentActivity, "3");
				parentActivity.setResult(101);
				String message = "";
				HashMap data = (HashMap) response.get("data");
				if(data != null && data.containsKey("success")){
					message = "" + ((HashMap) data.get("success")).get("message");
				}
				Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3, message);
				parentActivity.mHandler.sendMessage(msg);
			}
		}
		// The what 2 / -135 / 2 message makes handleUI invalidate the options menu after every
		// response that gets this far.
		if(parentActivity != null && parentActivity.mHandler != null){
			Message msg = parentActivity.mHandler.obtainMessage(2, -135, 2);
			parentActivity.mHandler.sendMessage(msg);
		}
		Log.d("BaseFeedsListFragment", "cacheModified() - end");
		return parseFeedList_response1;		
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pages when the last row becomes visible and the list is longer than the screen. Example:
		// 20 items, first visible 15, 5 visible gives 15 + 5 = 20, so a request goes out. If all
		// 20 fit on screen (visible 20), nothing is sent.
		if (totalItemCount > 0 && visibleItemCount != totalItemCount && firstVisibleItem + visibleItemCount == totalItemCount && !isOlderFeedsRequested) {
			handleOlderFeedsRequest();
		}
	}
	
	/**
	 * Stops the activity's feed-count callbacks and empties the weak reference. After this,
	 * buildFeedsList and other _instance-guarded paths do nothing.
	 */
	protected void clearData(){
		parentActivity.registerFeedCountListener(null);
		_instance.clear();
	}

	/**
	 * Returns the cached activity, fetching it again if it was lost. It can still return null when
	 * the fragment is detached.
	 */
	protected BaseFeedListActivity getParentActivity() {
		if(parentActivity == null) parentActivity = (BaseFeedListActivity) getActivity();
		return parentActivity;
	}

	@Override
	public void gotColleagueDetails() {
		// New colleague data triggers a full redraw through what 2 / -132, but only once an
		// adapter exists to redraw.
		try {
			if(this.feedsAdapter != null) {
				Message msg = parentActivity.mHandler.obtainMessage(2, -132, -132);
				parentActivity.mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void gotFeedsList(int status, int type) {
		// Any list result re-enables paging before the status and type are posted as what 2 for
		// handleUI.
		isOlderFeedsRequested = false;
		parentActivity = getParentActivity();
		if(parentActivity == null) return;
		ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
		Message msg = parentActivity.mHandler.obtainMessage(2, type, status);
		parentActivity.mHandler.sendMessage(msg);
	}

	@Override
	public void gotPush(HashMap pushData) {
		Log.d("BaseFeedsListFragment", "gotPush - begin -" + pushData);
		// Only a non-empty map with a pushType is acted on. Types 1 to 5, 13 and 14 refresh the
		// list. Type 8 from the current user refreshes the menu drawer. Every other type returns
		// early.
		if(pushData != null && pushData.size() > 0 && pushData.containsKey("pushType")) {
			// Any valid push resets the auto-login counter, including pushes that are then
			// ignored.
			Engage.autoLoginCounter = 0;
			int pushType = (Integer) pushData.get("pushType");
			if(pushType != 1 && pushType != 2 && pushType != 3 && pushType != 4 && pushType != 5) {
				if(pushType == 8) {
					if(pushData.get("from") != null && ("" + pushData.get("from")).equals(Engage.felixId)) {
						Message msg = parentActivity.mHandler.obtainMessage(2, -167, -167);
						parentActivity.mHandler.sendMessage(msg);
					}
					Log.d("BaseFeedsListFragment", "gotPush - end -");
					return;
				}
				if(pushType != 13 && pushType != 14) {
					Log.d("BaseFeedsListFragment", "gotPush - end -");
					return;
				}
			}
			if(pushData.size() > 0) {
				int type = pushData.get("pushType") != null ? ((Integer) pushData.get("pushType")).intValue() : -1;
				String pushFeedId = pushData.get("feedId") != null ? "" + pushData.get("feedId") : null;
				// Posts what 2 / -129 with the push type as arg2 and the feed id as obj. handleUI
				// re-sorts that feed's comments only when the type is 3.
				Message msg = parentActivity.mHandler.obtainMessage(2, -129, type, pushFeedId);
				parentActivity.mHandler.sendMessage(msg);
			}
			parentActivity.updateNotificationList(pushType);
		}
		Log.d("BaseFeedsListFragment", "gotPush - end -");
	}

	/**
	 * Main-thread UI step for the codes this class posts. For what 1, arg1 is the request type and
	 * arg2 is 3 for success or 4 for failure. For what 2, arg1 is a negative command code or 403.
	 * Codes not listed here go to the activity's handleUIinParent.
	 */
	public void handleUI(Message message) {
		if(message.what == 1) {
			int arg1 = message.arg1;
			// Request types that load or reload the whole list.
			if(arg1 == 46 || arg1 == 2 || arg1 == 50 || arg1 == 48 || arg1 == 47 || arg1 == 61 || arg1 == 62
					|| arg1 == 118 || arg1 == 43 || arg1 == 174 || arg1 == 119 || arg1 == 45 || arg1 == 8 || arg1 == 304
					|| arg1 == 305 || arg1 == 306 || arg1 == 307 || arg1 == 308 || arg1 == 309 || arg1 == 310
					|| arg1 == 311 || arg1 == 312 || arg1 == 313 || arg1 == 9 || arg1 == 129 || arg1 == 323
					|| arg1 == 84 || arg1 == 380) {
				// Failure: stop both loaders and toast any non-blank text. Type 84 also reloads
				// the list so it does not stay stale.
				if(message.arg2 == 4) {
					if(getParentActivity() != null && parentActivity.headerBar != null) {
						parentActivity.headerBar.hideProgressLoaderInUI();
					}
					if(mSwipeRefreshLayout != null) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
					if(message.obj instanceof String) {
						String error = (String) message.obj;
						if(error.trim().length() > 0 && getParentActivity() != null) {
							MAToast.makeText(parentActivity, error, Toast.LENGTH_SHORT);
						}
					}
					if(message.arg1 == 84) {
						updateUI(true);
					}
				} else if(message.arg2 == 3) {
					// Success: stop the loaders and refresh the count badges, then reload the list
					// in the way each type needs.
					if(getParentActivity() != null && parentActivity.headerBar != null) {
						parentActivity.headerBar.hideProgressLoaderInUI();
						parentActivity.updateCounts();
					}
					if(mSwipeRefreshLayout != null) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
					int type = message.arg1;
					// Type 46 also closes both login dialogs and sizes the footer from the rows
					// now shown.
					if(type == 46) {
						if(getParentActivity() != null) {
							ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
							ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
						}
						updateUI(true);
						setFooterString(feedsList);
						if(mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
					} else if(type == 45 || type == 308 || type == 304 || type == 305 || type == 306
							|| type == 307 || type == 2 || type == 43 || type == 61 || type == 380) {
						// When a response map came along, the footer follows its FEED_LIST size;
						// otherwise it follows the rows already in the list.
						updateUI(true);
						if(message.obj != null) {
							setFooterText((HashMap) message.obj);
						} else {
							setFooterString(feedsList);
						}
						if(message.arg1 == 380 && parentActivity != null) {
							parentActivity.updateCounts();
						}
					} else if(type == 8 || type == 323) {
						updateUI(true);
					} else if(type == 48 || type == 47 || type == 174 || type == 50 || type == 119
							|| type == 118 || type == 309 || type == 310 || type == 311 || type == 312
							|| type == 313) {
						if(getParentActivity() != null && parentActivity.headerBar != null) {
							parentActivity.headerBar.hideProgressLoaderInUI();
						}
						if(mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						updateUI(true);
						setFooterString(feedsList);
					}
					// Inline media is cleaned up after any success in this group, whichever type
					// it was.
					UiUtility.cleanUpMediaInline();
				}
			} else if(arg1 == 41 || arg1 == 301) {
				if(message.arg2 == 4) {
					// A paging failure turns the footer into its error state; feedsAdapter must
					// exist here.
					feedsAdapter.setFooterError();
				} else if(message.arg2 == 3) {
					if(getParentActivity() != null && parentActivity.headerBar != null) {
						parentActivity.headerBar.hideProgressLoaderInUI();
					}
					updateUI(true);
				}
			} else if(arg1 == 49 || arg1 == 302) {
				if(message.arg2 == 3) {
					if(getParentActivity() != null && parentActivity.headerBar != null) {
						parentActivity.headerBar.hideProgressLoaderInUI();
					}
					updateUI(true);
				}
			} else if(arg1 == 6 || arg1 == 342) {
				// The list is first refilled from the cache for the current filter, so both the
				// failure and the success path start from cached data.
				if(getParentActivity() != null) {
					setFeedListByFilter(parentActivity.selectedFilterPosition);
				}
				if(message.arg2 == 4) {
					updateUI(false);
				} else if(message.arg2 == 3) {
					String text = (String) message.obj;
					if(text != null && text.trim().length() > 0 && getParentActivity() != null) {
						MAToast.makeText(parentActivity, text, Toast.LENGTH_SHORT);
					}
				}
			} else if(arg1 == 44) {
				// Both outcomes reload without a refetch. Success also drops the pending row so no
				// stale single-row redraw is left.
				if(message.arg2 == 4) {
					updateUI(false);
				} else {
					selectedPosition = -1;
					updateUI(false);
				}
			} else if(arg1 == 7 || arg1 == 367) {
				// On success, any non-empty text is shown and the list reloads.
				if(message.arg2 == 3) {
					if(message.obj != null && !("" + message.obj).isEmpty()) {
						MAToast.makeText(parentActivity, "" + message.obj, Toast.LENGTH_SHORT);
					}
					updateUI(false);
				}
			} else if(arg1 == 88) {
				// Clears the updating flag on currentFeed, the same flag hideFeed sets, before the
				// result is read.
				FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(currentFeed.feedId), false);
				if(message.arg2 == 3 && message.obj != null) {
					ProgressDialogHandler.dismiss(parentActivity, "3");
					HashMap result = (HashMap) message.obj;
					// The hide is confirmed only when the map has both keys and "success" is true.
					// The server's message becomes the dialog text.
					if(result.containsKey("success") && result.containsKey("message") && (Boolean) result.get("success")) {
						// Remove the hidden feed locally once the user confirms
						DialogInterface.OnClickListener hideFeedListener = (dialog, which) -> {
							try {
								// An unread feed is marked read before it is deleted from the
								// cache, so the read request and local flags still see it.
								// selectedPosition is -1 after hideFeed, so the whole list is
								// redrawn.
								if(currentFeed.isUnseen) {
									markFeedRead(selectedPosition);
								}
								FeedsCache.getInstance().deleteFeed(currentFeed.feedId);
								if(getParentActivity() != null) {
									setFeedListByFilter(parentActivity.selectedFilterPosition);
								}
								updateUI(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						};
						UiUtility.showHideFeedDialog(parentActivity, hideFeedListener, (String) result.get("message"), currentFeed.feedId, "3");
					}
				}
			} else if(arg1 == 99) {
				if(message.arg2 == 3 && message.obj != null) {
					ProgressDialogHandler.dismiss(parentActivity, "3");
				}
			} else if(arg1 == 200 || arg1 == 203 || arg1 == 202 || arg1 == 201 || arg1 == 209
					|| arg1 == 221 || arg1 == 68 || arg1 == 473 || arg1 == 514 || arg1 == 60
					|| arg1 == 216 || arg1 == 42 || arg1 == 331 || arg1 == 332) {
				// On success, an empty list under a non-zero filter shows the spinner instead of
				// the empty label. A non-empty list reloads only when the network is up.
				if(message.arg2 == 3) {
					if(getParentActivity() != null && parentActivity.headerBar != null) {
						parentActivity.headerBar.hideProgressLoaderInUI();
					}
					if(feedsList.isEmpty() && parentActivity.selectedFilterPosition != 0) {
						if(mainLayout != null) {
							mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
							showProgressBar(true);
						}
					} else if(getParentActivity() != null && Utility.isNetworkAvailable(parentActivity)) {
						updateUI(true);
					}
				} else if(message.arg2 == 4) {
					// On failure, obj is a map whose "errString" is shown before the list is
					// rebuilt.
					String error = (String) ((HashMap) message.obj).get("errString");
					if(error != null && error.trim().length() > 0 && getParentActivity() != null) {
						MAToast.makeText(parentActivity, error, Toast.LENGTH_SHORT);
					}
					buildFeedsList(false);
				}
			} else if(arg1 == 63) {
				// Result of a mark-as-read request, carrying the extraInfo table forwarded by
				// cacheModified.
				if(message.arg2 == 4) {
					if(getParentActivity() != null && parentActivity.headerBar != null) {
						parentActivity.headerBar.hideProgressLoaderInUI();
					}
				} else if(message.arg2 == 3) {
					Hashtable extraInfo = (Hashtable) message.obj;
					int from = (Integer) extraInfo.get("from");
					String fromTab = (String) extraInfo.get("fromTab");
					int fromFilter;
					if(extraInfo.get("fromFilter") != null) {
						fromFilter = (Integer) extraInfo.get("fromFilter");
					} else {
						fromFilter = 0;
					}
					// A request from a filtered view, in any fragment but the unread one, only
					// rebuilds when filter 0 is selected or the server flag isServer13_2 is set.
					if(fromFilter != 0 && !(this instanceof UnreadFeedListFragment)) {
						if(getParentActivity() != null && parentActivity.headerBar != null) {
							parentActivity.headerBar.hideProgressLoaderInUI();
							parentActivity.updateCounts();
						}
						if(parentActivity.selectedFilterPosition == 0) {
							buildFeedsList(true);
						} else if(getParentActivity().isServer13_2) {
							buildFeedsList(true);
						}
					} else if(getParentActivity() != null && parentActivity.headerBar != null) {
						// Otherwise the list is emptied. More unread feeds are paged in while the
						// unread count is non-zero; at zero the empty state is shown through
						// updateUI.
						parentActivity.headerBar.hideProgressLoaderInUI();
						feedsList.clear();
						parentActivity.updateCounts();
						if(Cache.feedUnreadCount != 0) {
							if(fromFilter == 0 || this instanceof UnreadFeedListFragment) {
								handleOlderFeedsRequest();
							}
						} else {
							updateUI(true);
						}
					}
				}
			} else if(arg1 == 135) {
				// Landing page "D" selects the drawer variant passed to updateMenuDrawer.
				if(getParentActivity() != null) {
					if(parentActivity.landingPage.equalsIgnoreCase("D")) {
						parentActivity.updateMenuDrawer(true);
					} else {
						parentActivity.updateMenuDrawer(false);
					}
				}
			} else if(arg1 == 343) {
				// Shows the server message unless the status says the post was already
				// acknowledged, so repeating an acknowledgement produces no toast.
				if(message.arg2 == 4 && message.obj != null) {
					HashMap result = (HashMap) message.obj;
					String text = (String) result.get("message");
					String status = (String) result.get("status");
					if((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) && text != null && !text.isEmpty()) {
						MAToast.makeText(((BaseFeedsListFragment) _instance.get()).parentActivity, text, Toast.LENGTH_SHORT);
					}
				}
				if(parentActivity.headerBar != null && getParentActivity().headerBar != null) {
					parentActivity.headerBar.hideProgressLoaderInUI();
				}
				updateUI(true);
			} else if(getParentActivity() != null) {
				parentActivity.handleUIinParent(message);
			}
		} else if(message.what == 2) {
			int arg1 = message.arg1;
			// The activity asked for a reload: stop the loaders, reload, then let the parent
			// handle the same message too.
			if(arg1 == -168) {
				if(getParentActivity() != null && parentActivity.headerBar != null) {
					parentActivity.headerBar.hideProgressLoaderInUI();
					if(mSwipeRefreshLayout != null) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
					updateUI(true);
					parentActivity.handleUIinParent(message);
				}
			} else if(arg1 == -128) {
				// Scroll target position comes in obj; errors from the scroll are swallowed.
				try {
					feedRecyclerView.smoothScrollToPosition((Integer) message.obj);
				} catch (Exception e) {
				}
			} else if(arg1 == -129) {
				// A push arrived. If it named a feed and arg2 is 3, that feed's comments are
				// re-sorted. The list is then refilled for the current filter and reloaded.
				if(_instance != null && _instance.get() != null) {
					if(message.arg2 == 3 && message.obj != null) {
						Feed feed = FeedsCache.getInstance().getFeed((String) message.obj);
						if(feed != null) {
							Cache.sortFeedComments(feed.comments);
						}
					}
					if(getParentActivity() != null) {
						setFeedListByFilter(parentActivity.selectedFilterPosition);
					}
					updateUI(true);
				}
			} else if(arg1 == -130) {
				// A refresh has started. While the reload button is visible, an empty list shows
				// the big spinner, otherwise the list shows with the pull spinner running.
				if(mSwipeRefreshLayout != null && feedRecyclerView != null) {
					if(mainLayout != null && mainLayout.findViewById(R.id.click_to_reload) != null
							&& mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
						if(feedsList.isEmpty()) {
							showProgressBar(true);
							return;
						}
						feedRecyclerView.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setRefreshing(true);
						return;
					}
					// Without the reload button, rows show the list. An empty list hides it and
					// shows the spinner, unless the empty-data layout is already visible.
					if(feedsList != null && !feedsList.isEmpty()) {
						feedRecyclerView.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					} else {
						feedRecyclerView.setVisibility(View.GONE);
						if(mainLayout != null) {
							if(mainLayout.findViewById(R.id.empty_data_layout) != null
									&& mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
								showProgressBar(false);
							} else {
								showProgressBar(true);
							}
						}
					}
				}
			} else if(arg1 == -131) {
				// No more feeds: toast and drop the footer, but only while the empty-data layout
				// is hidden, so an empty screen gets no extra toast.
				if(mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null
						&& mainLayout.findViewById(R.id.empty_data_layout).getVisibility() != View.VISIBLE) {
					if(getParentActivity() != null) {
						MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
					}
					if(feedsAdapter != null) {
						feedsAdapter.setFooter(false);
						feedsAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// -132 from gotColleagueDetails only redraws rows; it returns before the other
				// codes are checked.
				if(arg1 == -132 && feedsAdapter != null) {
					feedsAdapter.notifyDataSetChanged();
					return;
				}
				// Refreshes the header's what's-new badge with the unread counts and redraws the
				// bottom menu.
				if(arg1 == -133) {
					if(getParentActivity() != null) {
						if(parentActivity.headerBar != null) {
							parentActivity.headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
						}
						if(getParentActivity().bottomMenuAdapter != null) {
							getParentActivity().bottomMenuAdapter.notifyDataSetChanged();
						}
					}
				} else if(arg1 == -134) {
					// Closes the login dialogs; posted after every failure in cacheModified.
					if(message.arg2 == 3) {
						try {
							if(getParentActivity() != null) {
								ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
								ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
								ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if(arg1 == -135) {
					if(message.arg2 == 2 && getParentActivity() != null) {
						GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
					}
				} else if(arg1 == -203) {
					if(feedsAdapter != null) {
						feedsAdapter.notifyDataSetChanged();
					}
				} else if(arg1 == -167) {
					if(getParentActivity() != null) {
						if(parentActivity.landingPage.equalsIgnoreCase("D")) {
							parentActivity.updateMenuDrawer(true);
						} else {
							parentActivity.updateMenuDrawer(false);
						}
					}
				} else if(arg1 == 403) {
					// Posted by UIStale for type 403. Players that are playing are released before
					// the rows are rebound.
					if(getParentActivity() != null && feedsAdapter != null) {
						releaseVideoPlayers();
						feedsAdapter.notifyDataSetChanged();
					}
				} else if(getParentActivity() != null) {
					parentActivity.handleUIinParent(message);
				}
			}
		}
	}
	
	/**
	 * Handles results from screens started with request code 13, which are the feed detail, share,
	 * comment and reaction screens. Other codes go to the default handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("BaseFeedsListFragment", "onActivityResult -resultCode" + resultCode + "requestCode"+requestCode);

		// Set before any branch, so the flag reads true for every result.
		isFromOnActivityResult = true;
		if (requestCode == 13) {
			parentActivity = getParentActivity();
			if (parentActivity == null) return;

			// Result 100 from a detail screen closes the feed activity as well, with RESULT_OK.
			if (resultCode == 100) {
				parentActivity.setResult(Activity.RESULT_OK);
				parentActivity.finish();
				return;
			}
			// A row was acted on before leaving. Result 7 or filter 0 skips any local redraw here.
			// Result 7 also shows the team filter and, when team filtering is on and no team is
			// picked, may start a team refresh.
			if (selectedPosition != -1 && feedsAdapter != null) {
				if(resultCode == 7 || parentActivity.selectedFilterPosition == 0) {
					isFromOnActivityResult = false;
					if (resultCode == 7) {
						parentActivity.setTeamFilterView(true);
						if(Engage.isFeedTeamFilterEnable) {
							parentActivity.updateTeamFilter();
							if (Cache.selectedFilterTeam.isEmpty())
								teamChangeRefresh();
						}
					}
				} else if(this instanceof UnreadFeedListFragment) {
					// In the unread view the returned item may now be read. The list reloads, and
					// if it went empty while unread items remain, the next page is fetched.
					selectedPosition = -1;
					updateUI(false);
					if(Cache.feedUnreadCount != 0 && feedsList.isEmpty()) {
						showProgressBar(true);
						handleOlderFeedsRequest();
					} else {
						showProgressBar(false);
					}
				}else {
					// Any other view redraws only the row that was opened.
					notifyPosition(selectedPosition);
				}
				// Consumes the pending row whatever branch ran, so a later buildFeedsList does not
				// redraw it again.
				selectedPosition = -1;
			}
			else {
				// No row pending: refill from the cache for the current filter and reload.
				setFeedListByFilter(parentActivity.selectedFilterPosition);
				updateUI(false);
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void setFeedsList(ArrayList feedsList){
		// A null argument leaves the current rows in place. Otherwise the list is cleared and
		// refilled in place, which keeps the adapter's reference valid.
		if(this.feedsList == null){
			this.feedsList = new ArrayList();
		}
		if(feedsList != null){
			this.feedsList.clear();
			this.feedsList.addAll(feedsList);
		}
	}

	/**
	 * Turns a cache-change notice into the UI message handleUI expects. Most types become a what 1
	 * success message. 103 only resets the task changed flag, 403 becomes the video-release redraw
	 * and unknown types are ignored.
	 */
	public void UIStale(int requestType) {
		Log.d("BaseFeedsListFragment", "UIStale: " + requestType);
		parentActivity = getParentActivity();
		if(parentActivity == null) return;
		
		switch(requestType){
			case 200:
			case 203:
			case 8:
			case 202:
			case 201:
			case 209:
			case 221:
			case 68:
			case 473:
			case 514:
			case 60:
			case 216:
			case 44:
			case 9:
			case 129:
			case 331:
			case 332:
			case 323:
			case 135:
				if(getParentActivity() != null){
					Message msg = this.parentActivity.mHandler.obtainMessage(1, requestType, 3);
					parentActivity.mHandler.sendMessage(msg);
				}
				break;
			case 103:
				AdvancedTaskDetails.isChanged =  false;
				break;
			case 403:
				Message ui = parentActivity.mHandler.obtainMessage(2, 403, 403);
				parentActivity.mHandler.sendMessage(ui);
				break;
			case 343:
				Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
				parentActivity.mHandler.sendMessage(msg);
				break;
			default:
		    break;
		}
	}
	
	
	/**
	 * Toggles the large spinner; does nothing before a layout exists.
	 */
	protected void showProgressBar(boolean isShow){
		if(mainLayout != null) mainLayout.findViewById(R.id.progress_large).setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Requires mainLayout and the activity's headerBar to be non-null. The header loader is hidden
	 * in every case.
	 */
	protected void setFeedsListState(){
		if(mainLayout.findViewById(R.id.click_to_reload) != null){
			if(mainLayout.findViewById(R.id.click_to_reload).getVisibility() !=View.VISIBLE){
				if(Cache.isDataAvailable() && mSwipeRefreshLayout!= null && ((BaseFeedsListFragment) _instance.get()).getClass()== BaseFeedsListFragment.class){
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		}

		parentActivity.headerBar.hideProgressLoaderInUI();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}	
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// Only a BaseFeedListActivity host is kept; any other host leaves parentActivity as it
		// was.
		if(activity instanceof BaseFeedListActivity) {
			parentActivity = (BaseFeedListActivity)activity;
		}
	}
	
	/**
	 * Dispatches every click in the list, its dialogs and its header by view id. Row views keep
	 * their Feed, or a map or position, as the plain tag. The adapter position is stored under a
	 * keyed tag whose key is that view's id. Ids not matched here go to the activity's onClick.
	 */
	@Override
	public void onClick(View v) {
		Log.d("BaseFeedsListFragment", "onClick() - begin " + v.getId());

				if(v.getId() == R.id.exit_yes_btn_id){
					SharedPreferences prefe = PulsePreferencesUtility.INSTANCE.get(parentActivity);
					// Presence defaults to "Offline" when none is stored, so the offline steps
					// below then do nothing.
					String myPresence = prefe.getString("self_presence", "Offline");

					if(!myPresence.equals("Offline")){
						// Going offline marks colleagues offline, stores the new presence, stops
						// the push listener and drops the push id tables before the app exits.
						Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);

						SharedPreferences.Editor editor = prefe.edit();

						editor.putString("self_presence", "Offline");
						Cache.getInstance().storeMyLastKnownPresence(editor, "Offline");
						editor.apply();

						if (Engage.myUser != null) {
							Engage.myUser.presence = 2;
							Engage.myUser.presenceStr = "Offline";

							PushService pushService = PushService.getPushService();
							if(pushService != null) pushService.stopPushListener();
						}

						FeedsCache.pushFeedsIdTable.clear();
						Cache.pushMsgIdTable.clear();
						Cache.pushAckMsgIdTable.clear();

					}


					parentActivity.exitApp();
				
					parentActivity.isActivityPerformed = true;
				}else if(v.getId() == R.id.exit_no_btn_id){
					throw null;
				}else if(v.getId() == R.id.remain_online_btn_id){
					// Exits without changing presence.
					parentActivity.exitApp();
				}else if (v.getId() == R.id.skip_checkbox) {
					throw null;
				} else
				if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
					if(parentActivity.mMenuDrawer != null) {
						parentActivity.mMenuDrawer.toggleMenu();
					}

				}else if(v.getId() == R.id.comment_layout){
					
					if(v.getTag() != null &&  v.getTag() instanceof Feed){
						MModel sFeed = (MModel) v.getTag();
						
						if (v.getTag(R.id.comment_layout) != null) {
							// The row is remembered so the result of the share screen (code 13)
							// redraws just this row in onActivityResult.
							selectedPosition = (Integer) v.getTag(R.id.comment_layout);
						}
						
						Intent intentShareScreen = new Intent(parentActivity, ShareScreen.class);
						// Share value 207 opens the share screen for this feed id.
						intentShareScreen.putExtra("shareValue", 207);
						intentShareScreen.putExtra("feedId", sFeed.id);
						parentActivity.isActivityPerformed = true;
						parentActivity.startActivityForResult(intentShareScreen,13);
					}
				}
				
				else if(v.getId() == R.id.like_layout){
					if(v.getTag() != null &&  v.getTag() instanceof Feed) {
						Feed sFeed = (Feed) v.getTag();

						int position;
						if (v.getTag(R.id.like_layout) != null) {
							position = (Integer) v.getTag(R.id.like_layout);
						} else {
							position = -1;
						}
						// The position, or -1 when untagged, decides whether later redraws touch
						// one row or all.
						selectedPosition = position;

						// intCategory 6 opens the detail screen with comments focused instead of
						// liking.
						if (sFeed.intCategory == 6)
							openFeedDetailsView(sFeed, true);

						else if (sFeed.intCategory == 3) {
							// intCategory 3 sends an "ALL" like and sets isLiked at once, so the
							// row shows liked before the server answers.
							sendLikeRequest(sFeed, "ALL");
							sFeed.isLiked = true;
							notifyPosition(selectedPosition);
						}
						else if (sFeed.intCategory == 4 || sFeed.isAcked){
							// intCategory 4, or an acknowledged feed, is marked read if unseen and
							// liked only when not liked yet, so a second tap sends nothing.
							if (sFeed.isUnseen) {
								currentFeed = sFeed;
								markFeedRead(position);
							}
							if (!sFeed.isLiked) {
								sendLikeRequest(sFeed, "ALL");
							}
						}
						else {
							// Every other feed gets the reaction picker; tapping again while it
							// shows closes it.
							reactionPopup = UiUtility.showAddaReactionDialog(sFeed,parentActivity,this);
							if (reactionPopup.isShowing()){
								reactionPopup.dismiss();
							} else {
								reactionPopup.showOnAnchor(v, 1, 3, true);
							}
						}
					}
				}
				else if(v.getId() == R.id.old_feeds_list_layout_id){
					// Footer tap to load older feeds. The cursor is the updatedAt of the last row,
					// or empty for an empty list.
					Log.d("BaseFeedsListFragment", "old feeds request");
					if(feedsList != null){
						int listSize = feedsList.size();
						int feedsCount = 0;
						if(listSize > 0){
							feedsCount = listSize;
						}

						// Paging stops at 400 rows. Example: with 400 rows loaded, the web address
						// built from Engage.domain and Engage.url opens in a browser instead.
						if(feedsCount < 400){
							// A request goes out when none is pending, or when the last result was
							// empty (noMoreFeeds), so the user can retry.
							if(!isOlderFeedsRequested || noMoreFeeds){
								isOlderFeedsRequested = true;
								sendOldFeedsRequest(feedsCount, (feedsCount == 0)?"":((Feed)feedsList.get(listSize-1)).updatedAt);
							}
						}else{
							Intent sendFeedback = new Intent(Intent.ACTION_VIEW, 
									Uri.parse("https://"+Engage.domain+"."+Engage.url));
							parentActivity.isActivityPerformed = true;
							startActivity(sendFeedback);
						}
					}
					
				}else if(v.getId() == R.id.click_to_reload){
					// A manual reload always shows the loader; offline only shows a network error.
					if(Utility.isNetworkAvailable(parentActivity)) {
						refreshFeeds(true);
					}
					else{
						MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
					}
				}
				else if(v.getId() == R.id.view_all){ //Feed list filter action view
					// "View all" clears the picked teams and redraws the team filter before the
					// activity applies filter action 1.
					parentActivity.isViewAllSelected = true;
					Cache.selectedFilterTeam.clear();
					if(parentActivity.teamFilterAdapter != null){
						parentActivity.teamFilterAdapter.notifyDataSetChanged();
					}
					parentActivity.handleListFilterActions(1);
				}
				else if(v.getId() == R.id.edit_layout){
					if(v.getTag() != null &&  v.getTag() instanceof Feed){
						Feed sFeed = (Feed) v.getTag();
						
						if (v.getTag(R.id.edit_layout) != null) {
							selectedPosition = (Integer) v.getTag(R.id.edit_layout);
						}
						
						Intent intentShareScreen = new Intent(parentActivity, ShareScreen.class);
						// Share value 217 opens the editor with the current message text for this
						// feed.
						intentShareScreen.putExtra("shareValue", 217);
						intentShareScreen.putExtra("feedId", sFeed.id);
						intentShareScreen.putExtra("data", sFeed.feedMessage);
						parentActivity.isActivityPerformed = true;
						parentActivity.startActivityForResult(intentShareScreen,13);
					}
				}
				else if(v.getId() == R.id.add_to_calendar){
					if(v.getTag() != null &&  v.getTag() instanceof Feed){
						Feed sFeed = (Feed) v.getTag();
				
						// Opens the calendar app's insert screen prefilled from the event feed.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra(CalendarContract.Events.TITLE, sFeed.feedEventTitle);
						intent.putExtra(CalendarContract.Events.EVENT_LOCATION, sFeed.feedEventLocation);
						intent.putExtra(CalendarContract.Events.DESCRIPTION, sFeed.feedMessage);
						
					    // The start and end fields are parsed as millisecond numbers, so they must
					    // hold only digits. A missing value falls back to the current time.
					    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, sFeed.feedEventStartDate != null ? Long
										.parseLong(sFeed.feedEventStartDate) : System
										.currentTimeMillis());
						intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, sFeed.feedEventEndDate != null ? Long
										.parseLong(sFeed.feedEventEndDate) : System.currentTimeMillis());

						parentActivity.isActivityPerformed = true;
						startActivity(intent);
					}
				}
				else if(v.getId() == R.id.rsvp_now){
					if(v.getTag() != null &&  v.getTag() instanceof Feed){
						Feed sFeed = (Feed) v.getTag();
						
						if (v.getTag(R.id.rsvp_now) != null) {
							// The row is kept so sendRsvp can redraw it after the choice.
							selectedPosition = (Integer) v.getTag(R.id.rsvp_now);
						}

						// The dialog's buttons report back to this same click handler, where
						// submit_btn and rsvp_btn_cancel are handled.
						rsvpDialog = UiUtility.showRSVPDialog(parentActivity, (View.OnClickListener) _instance.get(), sFeed);
						rsvpDialog.show();

					}
				}
				else if(v.getId() == R.id.rsvp_btn_cancel){
					rsvpDialog.dismiss();
				}
				else if(v.getId() == R.id.view_post_btn || v.getId() == R.id.badge_img || v.getId() == R.id.postPreviewImage){
					
					if(v.getTag() != null &&  v.getTag() instanceof Feed){
						
						Feed sFeed = (Feed) v.getTag();
						// Only feeds with a positive feedId are opened; feedId must parse as an
						// integer.
						if(Integer.parseInt(sFeed.feedId) > 0){
							
							// These categories have their own screens. Every other category falls
							// through to the generic feed details view.
							if(sFeed.category != null && (sFeed.category.equals("P") || sFeed.category.equals("C") ||  sFeed.category.equals("G") || sFeed.category.equals("W")
									|| sFeed.category.equals("I") || sFeed.category.equals("S") || sFeed.category.equals("TR")|| sFeed.category.equals("T")  )){
								if(_instance != null && _instance.get() != null) {

									String detailsURL_str;
									// Avoid prefixing the scheme twice
									if (sFeed.detailsURL != null && sFeed.detailsURL.length() > 0 && sFeed.detailsURL.contains("https://")) {
										detailsURL_str = sFeed.detailsURL;
									}else {
										detailsURL_str = "https://"+sFeed.detailsURL;
									}

									// The feed is marked read only when online, before its screen
									// opens.
									if(Utility.isNetworkAvailable(getContext())) {
										currentFeed = sFeed;
										if(sFeed.isUnseen) markFeedRead(-1);
									}
									
									if(sFeed.category.equals("T")){
										openTaskDetails(sFeed);
									}else if(sFeed.category.equals("I")){
										openIdeaDetail(sFeed);
									}else if(sFeed.category.equals("S")){
										openIdeaCampaign(sFeed);
									}else if(sFeed.category.equals("TR")) {
											// A tracker opens its additional-info URL, or the
											// details URL when that is empty.
											String trackerUrl = sFeed.feedAdditionalInfoUrl;

											if(sFeed.feedAdditionalInfoUrl == null || sFeed.feedAdditionalInfoUrl.isEmpty())
												trackerUrl = detailsURL_str;

											UiUtility.openTrackerView(trackerUrl, parentActivity);
										}
									else if(sFeed.isAckRequired && !sFeed.isAcknowledge) {
										
										// An unacknowledged post that needs acknowledgement is
										// acknowledged instead of opened. The id is the last path
										// segment of the URL, and the view-post button's listener
										// is removed so the request is not sent twice.
										if (Utility.isNetworkAvailable(((BaseFeedsListFragment) _instance.get()).parentActivity)){
											RequestUtility.sendAckPostRequest(parentActivity,parentActivity, detailsURL_str.substring(detailsURL_str.lastIndexOf("/")+1), Engage.felixId);
											if(getActivity() != null)
												getActivity().findViewById(R.id.view_post_btn).setOnClickListener(null);
											if(parentActivity.headerBar != null) {
												parentActivity.headerBar.showProgressLoaderInUI();
											}
										}
									}
									else{
										Intent intent;
										// intCategory 15 opens a page screen; other posts open the
										// reader.
										if(sFeed.intCategory == 15) {
											intent = new Intent(parentActivity, PageDetailActivity.class);
										} else{
											intent = new Intent(parentActivity,NewReaderPostDetailActivity.class);
										}

										// With no details URL, the feed's mLink is used as the
										// address and as the source of the id.
										if (sFeed.detailsURL == null)
											detailsURL_str = sFeed.mLink;

										intent.putExtra("url", detailsURL_str);
										intent.putExtra("feed_id", sFeed.id);
										intent.putExtra("id", detailsURL_str.substring(detailsURL_str.lastIndexOf("/")+1));
										intent.putExtra("projectID", sFeed.convId);
										intent.putExtra("isTemp", true);
										intent.putExtra("post_type", sFeed.category);
										String isCNHeader = sFeed.companyNewsHeader;
	                                    intent.putExtra("headertitle", isCNHeader == null ? "":isCNHeader);
	                                    intent.putExtra("showHeaderBar", true);
										parentActivity.isActivityPerformed = true;
										startActivity(intent);
										parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
										// Set after launch, like the other detail openings.
										isFromOnActivityResult = true;
									}
								}
							}
							else{
								openFeedDetailsView(sFeed, false);
							}
						}
						
					}

				}else if(v.getId() == R.id.like_img){
					if(v.getTag() != null &&  v.getTag() instanceof Feed){
						Feed sFeed = (Feed) v.getTag();
						// Both like caches are cleared so the likers screen starts from empty
						// lists and loads fresh data.
						Cache.likeList.clear();
						Cache.allLikeList.clear();
						Intent intentLikeMembers = new Intent(parentActivity, LikeMembersListView.class);
						intentLikeMembers.putExtra("feedId", sFeed.id);
						parentActivity.isActivityPerformed = true;
						parentActivity.startActivityForResult(intentLikeMembers,4);
					}
				}
				else if(v.getId() == R.id.comment_count_layout){
					if(v.getTag() != null &&  v.getTag() instanceof Feed){
						Feed sFeed = (Feed) v.getTag();
						// Categories that allow a comment list open it; the others open the feed
						// details with comments focused.
						if(sFeed.category != null && Utility.canShowCommentListView(sFeed.category)){
							openCommentList(sFeed);
						}else{
							openFeedDetailsView(sFeed, true);
						}
					}
				}else if(v.getId() == R.id.voteBtn){
					//Vote 
					if (Utility.isNetworkAvailable(parentActivity)){
						if(v.getTag() != null &&  v.getTag() instanceof HashMap){
							// The vote button's tag is a map holding "feed", "optionID" and
							// "optionString".
							HashMap tag = (HashMap)v.getTag();
							Feed sFeed = (Feed)tag.get("feed");

							if (v.getTag(R.id.voteBtn) != null) {
								selectedPosition = (Integer) v.getTag(R.id.voteBtn);
							}
							
							String optionID = (String)tag.get("optionID");
							
							if(sFeed != null){
								// Multiple-vote polls send the vote at once with no comment.
								if (sFeed.pollMultiplVoteAllowed){
									sendVoteRequest(optionID, "", sFeed);
								}else{
									String optionString = (String)tag.get("optionString");
									
									// Single-vote polls that allow comments first ask for an
									// optional comment; otherwise the vote is sent straight away.
									if(sFeed.pollCommentAllowed){
										voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
										String message = getString(R.string.str_submit_vote_title);
										voteDialog.setContentView(R.layout.edit_task_title_dialog);
										voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
										voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
										voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
										voteDialog.setTitle(message);
										
										EditText etVoteComment = (EditText)voteDialog.findViewById(R.id.edit_task_title);
										etVoteComment.setHint(getString(R.string.str_submit_vote_hint));
										TextView tvVoteMessage = (TextView) voteDialog.findViewById(R.id.description);
										String msg  = String.format(getString(R.string.str_vote_response_value),optionString);
										tvVoteMessage.setText(msg);
										
										etVoteComment.requestFocus();
										// The keyboard is forced open so the comment field can be
										// typed into at once.
										voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
										
										Button submitVotebutton = (Button) voteDialog.findViewById(R.id.edit_title_btn_ok);
										submitVotebutton.setText(R.string.str_submit);
										Button cancelVotebutton = (Button) voteDialog.findViewById(R.id.edit_title_btn_cancel);
										// Submit sends the vote with the typed text, then hides
										// the keyboard and closes the dialog. Cancel only hides
										// the keyboard and closes it.
										submitVotebutton.setOnClickListener(view -> {
											sendVoteRequest(optionID, etVoteComment.getText().toString(), sFeed);
											InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(etVoteComment.getWindowToken(), 0);
											voteDialog.dismiss();
										});
										cancelVotebutton.setOnClickListener(view -> {
											InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(etVoteComment.getWindowToken(), 0);
											voteDialog.dismiss();
										});

										voteDialog.show();
									}else{
										sendVoteRequest("" + optionID, "", sFeed);
									}
								}
							}
						}
					}
				}else if(v.getId() == R.id.poll_result_item_layout){
					// A poll result row carries a ready intent as its tag and is started with code
					// 13 so the list can redraw on return.
					if(v.getTag() != null &&  v.getTag() instanceof Intent){

						parentActivity.isActivityPerformed = true;
						parentActivity.startActivityForResult((Intent)v.getTag(), 13);
					}
				}else if(v.getId() == R.id.reaction_like_img || v.getId()==R.id.reaction_count_total){
					// Each reaction count icon opens the reaction list on its own type; the total
					// count opens it on Like.
					Feed sf = (Feed)v.getTag();
					openReactionList(sf, sf.id, "Like");
				}else if(v.getId() == R.id.reaction_superlike_img){
					Feed sf  = (Feed)v.getTag();
					openReactionList(sf, sf.id, "SuperLike");
				}else if(v.getId() == R.id.reaction_haha_img){
					Feed sf = (Feed)v.getTag();
					openReactionList(sf, sf.id, "Haha");
				}else if(v.getId() == R.id.reaction_yay_img){
					Feed sf = (Feed)v.getTag();
					openReactionList(sf, sf.id, "Yay");
				}else if(v.getId() == R.id.reaction_wow_img){
					Feed sf = (Feed)v.getTag();
					openReactionList(sf, sf.id, "Wow");
				}
				else if(v.getId() == R.id.reaction_sad_img){
					Feed sf = (Feed)v.getTag();
					openReactionList(sf, sf.id, "Sad");
				}
				else if(v.getId() == R.id.reaction_like_action){
					// Reaction actions come from the picker. Each carries a map tag with the feed
					// and whether to add or remove the reaction.
					reactLike(v);
				}
				else if(v.getId() == R.id.reaction_superlike_action){
					reactSuperLike(v);
				}
				else if(v.getId() == R.id.reaction_haha_action){
					reactHaha(v);
				}
				else if(v.getId() == R.id.reaction_yay_action){
					reactYay(v);
				}
				else if(v.getId() == R.id.reaction_wow_action){
					reactWow(v);
				}
				else if(v.getId() == R.id.reaction_sad_action){
					reactSad(v);
				}
                else if(v.getId() == R.id.comment_view_layout){
					if(v.getTag() != null &&  v.getTag() instanceof Feed){
						Feed sFeed = (Feed) v.getTag();
						if(sFeed.category != null && Utility.canShowCommentListView(sFeed.category)){
							openCommentList(sFeed);
						}else{
							openFeedDetailsView(sFeed, true);
						}
					}
				}
				else if(v.getId() == R.id.smContentView){
					// Tap on a row body, whose tag is the adapter position; playing videos are
					// released before anything opens.
					int position = (Integer) v.getTag();
					int itemId = v.getId();
					selectedPosition = position;
					if (itemId != -1) {
						Log.d("BaseFeedsListFragment", "onItemClick() - " + position);
	                    releaseVideoPlayers();
						// The position must still exist in feedsList. Otherwise a "details
						// unavailable" text is posted.
						if (feedsList != null && position >= 0 && feedsList.size() != 0 && feedsList.size() > position && feedsList.get(position) != null) {
							Feed tempFeed = (Feed) feedsList.get(position);
							// Positive ids are server feeds and open their details. Negative ids
							// are local posts whose send failed (feedRequestResponse 3), and these
							// reopen the matching composer so the user can retry.
							if (Integer.parseInt(tempFeed.id) > 0) {
								openFeedDetailsView(tempFeed, false);
							} else if (Integer.parseInt(tempFeed.id) < 0) {
								if (tempFeed.feedRequestResponse == 3
								) {
									notifyPosition(selectedPosition);
									selectedPosition = -1;
									Log.i("BaseFeedsListFragment", "reTryFeedRequest() - feed message = " + tempFeed.feedMessage + "    tempFeedId = " + tempFeed.id);
																 
									// The composer chosen follows the failed post's feedType: FAV,
									// WAL to the target user, GRP by category, and any other type
									// as a direct message.
									if (tempFeed.feedType.equalsIgnoreCase("FAV")) {
										Intent intentShareScreen = new Intent(parentActivity, ShareScreen.class);
										intentShareScreen.putExtra("FILTER_STRING", getString(R.string.share_an_update));
										intentShareScreen.putExtra("feedId", tempFeed.id);
										startActivity(intentShareScreen);
										parentActivity.isActivityPerformed = true;
									} else if (tempFeed.feedType.equalsIgnoreCase("WAL")) {
										Intent intentShareScreen = new Intent(parentActivity, ShareScreen.class);
										intentShareScreen.putExtra("shareValue", 203);
										intentShareScreen.putExtra("feedId", tempFeed.id);
										intentShareScreen.putExtra("felixId", tempFeed.toUserId);
										startActivity(intentShareScreen);
										parentActivity.isActivityPerformed = true;
									} else if (tempFeed.feedType.equalsIgnoreCase("GRP")) {
										// A group post with an empty category needs its team in
										// the cache; if the team is gone, nothing opens.
										if (tempFeed.category != null && tempFeed.category.equalsIgnoreCase("")) {
											MModel project = MATeamsCache.getProject(tempFeed.convId);
											if (project != null) {
												Intent intentShareScreen = new Intent(parentActivity, ShareScreen.class);
												intentShareScreen.putExtra("FILTER_STRING", getString(R.string.share_an_update));
												intentShareScreen.putExtra("feedId", tempFeed.id);
												intentShareScreen.putExtra("projectId", project.id);
												startActivity(intentShareScreen);
												parentActivity.isActivityPerformed = true;
											}
										} else if (tempFeed.category != null && tempFeed.category.equalsIgnoreCase("Q")) {

											// A question keeps its team when one is set and found;
											// otherwise it goes to followers.
											Intent intentShareScreen = new Intent(parentActivity, ShareScreen.class);
											intentShareScreen.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
											intentShareScreen.putExtra("feedId", tempFeed.id);
											if (tempFeed.convId != null && !tempFeed.convId.equalsIgnoreCase("")) {
												Log.i("BaseFeedsListFragment", "reTryFeedRequest() - Inside group or projects");
												MModel project = MATeamsCache.getProject(tempFeed.convId);
												if (project != null) {
													Log.i("BaseFeedsListFragment", "reTryFeedRequest() - CATEGORY = QUESTIONS(projects/groups) === tag Value" + R.string.share_with_team + "    projectId = " + project.id);
													intentShareScreen.putExtra("projectId", project.id);
												}
											} else {
												Log.i("BaseFeedsListFragment", "reTryFeedRequest() - CATEGORY = QUESTIONS(with followers) = tag Value" + R.string.to_all_my_followers);
											}
											startActivity(intentShareScreen);
											parentActivity.isActivityPerformed = true;
										} else if (tempFeed.category != null && tempFeed.category.equalsIgnoreCase("I")) {
											Intent intentShareScreen = new Intent(parentActivity, ShareScreen.class);
											intentShareScreen.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
											intentShareScreen.putExtra("feedId", tempFeed.id);
											startActivity(intentShareScreen);
											parentActivity.isActivityPerformed = true;
										}									
									} else {
										// Every other feed type is assumed to be a DirectMessage
										// and is cast as one to read its recipients.
										DirectMessage dm =(DirectMessage) tempFeed;
										Intent intentShareScreen = new Intent(parentActivity, ShareScreen.class);
										intentShareScreen.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
										intentShareScreen.putExtra("feedId", dm.id);
										intentShareScreen.putExtra("isDirectMessage", true);
										intentShareScreen.putStringArrayListExtra("userIDList", dm.toUserIDList);
										startActivity(intentShareScreen);
										parentActivity.isActivityPerformed = true;
									}
								}
							}
						} else {
							Message msg = this.parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable));
							parentActivity.mHandler.sendMessage(msg);
						}
					}
				}

                else if(v.getId() == R.id.mark_as_read){
					if (!feedsList.isEmpty()) {
						// The tag is the row position. currentFeed and feedID are taken from the
						// list before the network check.
						int position = (Integer) v.getTag();
						currentFeed = (Feed) feedsList.get(position);
						feedID = currentFeed.id;
							
							if(Utility.isNetworkAvailable(getContext())) {
								// Toggles read state: an unread feed is marked read, a read one is
								// flagged unread locally at once and an unread request is sent.
								if(currentFeed.isUnseen){
									markFeedRead(position);
								}else{
									currentFeed.isUnseen = true;
									RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, currentFeed.id, null);
									notifyPosition(position);

								}
							}
					}
                }else if(v.getId() == R.id.copy_link){
					if (!feedsList.isEmpty()) {
						int position = (Integer) v.getTag();
						currentFeed = (Feed) feedsList.get(position);
						feedID = currentFeed.id;
						// Copies currentFeed's link, which was just taken from the tapped row.
						copyFeedLink();
					}
                }
				else if(v.getId() == R.id.pin_it || v.getId() == R.id.pin_it_btn_parent){
              	   int position = (Integer) v.getTag();
                   selectedPosition = position;
                   currentFeed = (Feed) feedsList.get(position);
                   feedID = currentFeed.id;
				   // Newer servers toggle directly: an unwatched feed becomes "U", a watched one
				   // "N". Older servers show the category picker.
				   if (Utility.isServerVersionLatest(parentActivity) ) {
					   if (!currentFeed.isWatched)
						   selectedWatchCategory = "U";
					   else
						   selectedWatchCategory = "N";

					   applyWatchChange();
				   } else {
					   showWatchDialog();
				   }
                }
				else if(v.getId() == R.id.more_action){
					HashMap tag = (HashMap)v.getTag();
					// The tag is a map with "pos", the option ids in "optionList" and the links in
					// "feedLink".
					int position = (Integer) tag.get("pos");
					ArrayList optionList = (ArrayList)tag.get("optionList");
					linkList = (List)tag.get("feedLink");
					pressedViewId = v.getId();
					// The feed is read from the adapter, not from feedsList, then its heading, id
					// and updating state are loaded.
					currentFeed = feedsAdapter.getItemByPosition(position);
					loadSelectedFeedInfo();
					// With no options, nothing is shown.
					if(optionList != null && !optionList.isEmpty()){
						int[] actionOptionArray = new int[optionList.size()];
						for(int i =0; i< optionList.size(); i++){
							actionOptionArray[i] = (Integer)optionList.get(i);
						}
						moreActionDialog = UiUtility.showMuteDialog(actionOptionArray, parentActivity, new FeedMoreItemClickListener());
						// The dialog is shown only while the activity is alive, so a late tap does
						// not show it on a finishing screen.
						if(UiUtility.isActivityAlive(parentActivity)){
							moreActionDialog.show();
                        }
					}
               }else if(v.getId() == R.id.milestone_status_layout){
            	   int position = (Integer) v.getTag();
            	   Intent intentIdea = (new Intent(getParentActivity(), IdeaCampaignDetailActivity.class));
            	   // The tag is a row position; the campaign id comes from that row's feed.
            	   intentIdea.putExtra("id", ((Feed)feedsList.get(position)).ideaCampId);
            	   parentActivity.isActivityPerformed = true;
            	   startActivity(intentIdea);
            	   parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
			   }else if(v.getId() == R.id.submit_btn){
				   if(rsvpDialog != null){
					   Feed sFeed = (Feed) v.getTag();
					   RadioGroup group = (RadioGroup) rsvpDialog.findViewById(R.id.rsvp_radio);
					   // The first option is a yes (0), the third a no (1). With nothing picked,
					   // the dialog stays open with a toast.
					   if(group.getCheckedRadioButtonId() == R.id.opt1){
						   rsvpDialog.dismiss();
						   sendRsvp(sFeed, 0);
					   }else if(group.getCheckedRadioButtonId() == R.id.opt3){
						   rsvpDialog.dismiss();
						   sendRsvp(sFeed, 1);
					   }else{
						   MAToast.makeText(((BaseFeedsListFragment) _instance.get()).parentActivity, getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
					   }
				   }
			   } else {
					// Ids this fragment does not handle go to the activity.
					parentActivity.onClick(v);
				}
		
		Log.d("BaseFeedsListFragment", "onClick() - end");
	}
	
	/**
	 * Runs the context menu item picked. Item ids match those added in onCreateContextMenu, and
	 * only server feeds with a positive feedId are handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
		Log.d("BaseFeedsListFragment", "onContextItemSelected() - begin");
		int itemId = item.getItemId();
		if(currentFeed != null &&  Integer.parseInt(currentFeed.feedId) > 0){
			switch(itemId){
			case 10:
				// Id 10 is shared by several "view" items, so the item title picks which screen
				// opens.
				if(item.getTitle().equals(getString(R.string.view_idea))){
					openIdeaDetail(currentFeed);
				}else if(item.getTitle().equals(getString(R.string.view_idea_camp))){
					openIdeaCampaign(currentFeed);
				}else{
					openFeedDetail();
				}
				break;
				
			case 1:
				openDetailsView();
				break;
				
				case 13:
					// Marks read and redraws the long-pressed row kept in selectedPosition.
					markFeedRead(selectedPosition);
					break;
				case 6:
					copyFeedLink();
					break;
				case 2:
					showLinkChooser();
					break;
				case 15:
					hideFeed();
					break;

				case 7: {
					Log.d("BaseFeedsListFragment", "ContextItemClick :: feed " + currentFeed);

					// Same watch toggle as the pin button.
					if (Utility.isServerVersionLatest(parentActivity)) {
						if (!currentFeed.isWatched)
							selectedWatchCategory = "U";
						else
							selectedWatchCategory = "N";

						applyWatchChange();
					} else {
						showWatchDialog();
					}
					break;
				}

			case 11:
				openTaskDetails(currentFeed);
				break;

			case 12: {
				String additionalInfoUrl = currentFeed.feedAdditionalInfoUrl;
				// Opens the additional-info URL in the browser, or shows "page not available" when
				// it is empty.
				if(additionalInfoUrl != null && additionalInfoUrl.length() != 0){
					parentActivity.isActivityPerformed = true;
					Utility.launchRequestInBrowser(parentActivity, additionalInfoUrl);
					break;
				}
				MAToast.makeText(parentActivity.getApplicationContext(), getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
                break;
			}
				
			case 4:
                Log.d("BaseFeedsListFragment", "onContextItemSelected() - Delete");
                handleDeleteFeed();
				break;

            case 14: {
				// Passes the feed and its team id to the shared flag dialog with dialog tag "3".
				UiUtility.handleFlagThisFeed(parentActivity, "3",
						currentFeed.feedId, parentActivity, currentFeed.convId);
                break;
            }
			case 5:
					openAddAsTask();
				break;

			default:
				break;
			}
		}
		Log.d("BaseFeedsListFragment", "onContextItemSelected() - end");
		return super.onContextItemSelected(item);
	}

	/**
	 * Opens feed details for result code 13 unless the feed is marked as updating, for example
	 * while a delete or hide is in progress. Uses feedId rather than id.
	 */
	private void openFeedDetailsView(Feed sFeed, boolean isCommentFocused) {
		feedID = sFeed.feedId;
		if(!FeedsCache.getInstance().isUpdating(feedID)) {
			Intent i = new Intent(parentActivity, FeedDetailsView.class);
			i.putExtra("feedId", feedID);
			i.putExtra("focusComments", isCommentFocused);
			i.putExtra("fromTab", "");
			// The updating flag is cleared and the mark-as-read hook runs before launch.
			FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false);
			markFeedAsRead(sFeed.id);
			parentActivity.isActivityPerformed = true;
			parentActivity.startActivityForResult(i, 13);
		}
	}

	/**
	 * Opens the comment list without a result code, passing whether comments are allowed and the
	 * current count.
	 */
	private void openCommentList(Feed sFeed) {
		Intent intent = new Intent(getParentActivity(), PostCommentListView.class);
		intent.putExtra("feedId", sFeed.id);
		intent.putExtra("title", sFeed.name);
		intent.putExtra("canComment", sFeed.areCommentsEnabled);
		intent.putExtra("isPostRefreshed", true);
		intent.putExtra("projectId", sFeed.convId);
		intent.putExtra("commentCount", sFeed.commentCount);
		getParentActivity().isActivityPerformed = true;
		startActivity(intent);
	}

	/**
	 * Opens the reaction list on one reaction type. Counts are passed in the fixed order Like,
	 * SuperLike, Haha, Yay, Wow, Sad, which the receiving screen reads by position.
	 */
	private void openReactionList(Feed sf, String feedId, String type) {
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent i = new Intent(parentActivity, ListMemberReactionListView.class);
		i.putExtra("feedId", feedId);
		i.putExtra("type", type);
		i.putExtra("from", 1);
		ArrayList<String> reactionCountList = new ArrayList<String>();
		reactionCountList.add(String.valueOf(sf.likeCount));
		reactionCountList.add(String.valueOf(sf.superlikeCount));
		reactionCountList.add(String.valueOf(sf.hahaCount));
		reactionCountList.add(String.valueOf(sf.yayCount));
		reactionCountList.add(String.valueOf(sf.wowCount));
		reactionCountList.add(String.valueOf(sf.sadCount));
		i.putStringArrayListExtra("reactionCount", reactionCountList);
		i.putExtra("inital_reaction_type", type);
		parentActivity.isActivityPerformed = true;
		// The row is found by feed id so the row can be redrawn when the screen returns with code
		// 13.
		selectedPosition = feedsAdapter.getPositionByID(feedId);
		parentActivity.startActivityForResult(i, 13);
	}

	/**
	 * Sends the reaction for the list's own instance of the feed, matched by equals. A feed not in
	 * the list sends nothing. Offline only shows a network error.
	 */
	private void sendLikeRequest(Feed feed, String reactionType) {
		Log.d("OLD FEED", feed.id);
		if(Utility.isNetworkAvailable(parentActivity)) {
			if(feedsList.contains(feed)) {
				Feed listFeed = (Feed) feedsList.get(feedsList.indexOf(feed));
				Log.d("NEW FEED FROM LIST", listFeed.id);
				RequestUtility.sendLikeFeedRequest(listFeed, parentActivity, reactionType);
				notifyPosition(selectedPosition);
			}
		} else {
			MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Same lookup as sendLikeRequest, but removes the reaction.
	 */
	private void sendUndoLikeRequest(Feed feed, String reactionType) {
		Log.d("OLD FEED", feed.id);
		if(Utility.isNetworkAvailable(parentActivity)) {
			if(feedsList.contains(feed)) {
				Feed listFeed = (Feed) feedsList.get(feedsList.indexOf(feed));
				Log.d("NEW FEED FROM LIST", listFeed.id);
				RequestUtility.sendUndoLikeFeedRequest(listFeed, parentActivity, reactionType);
				notifyPosition(selectedPosition);
			}
		} else {
			MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
		}
	}

	/**
	 * The tag map holds "feed" and "type". A "do" adds the Like reaction and an "undo" removes it.
	 * reactionPopup must exist, since it is dismissed first.
	 */
	private void reactLike(View v) {
		HashMap tag = (HashMap)v.getTag();
		Feed sf = (Feed) tag.get("feed");
		String type = (String) tag.get("type");
		reactionPopup.dismiss();
		if(sf != null && type != null) {
			if (type.equalsIgnoreCase("do")) {
				sendLikeRequest(sf, "Like");
			} else if (type.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(sf, "Like");
			}
		}
	}

	/**
	 * As reactLike, for SuperLike.
	 */
	private void reactSuperLike(View v) {
		HashMap tag = (HashMap)v.getTag();
		Feed sf = (Feed) tag.get("feed");
		String type = (String) tag.get("type");
		reactionPopup.dismiss();
		if(sf != null && type != null) {
			if (type.equalsIgnoreCase("do")) {
				sendLikeRequest(sf, "SuperLike");
			} else if (type.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(sf, "SuperLike");
			}
		}
	}

	/**
	 * As reactLike, for Haha.
	 */
	private void reactHaha(View v) {
		HashMap tag = (HashMap)v.getTag();
		Feed sf = (Feed) tag.get("feed");
		String type = (String) tag.get("type");
		reactionPopup.dismiss();
		if(sf != null && type != null) {
			if (type.equalsIgnoreCase("do")) {
				sendLikeRequest(sf, "Haha");
			} else if (type.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(sf, "Haha");
			}
		}
	}

	/**
	 * As reactLike, for Yay.
	 */
	private void reactYay(View v) {
		HashMap tag = (HashMap)v.getTag();
		Feed sf = (Feed) tag.get("feed");
		String type = (String) tag.get("type");
		reactionPopup.dismiss();
		if(sf != null && type != null) {
			if (type.equalsIgnoreCase("do")) {
				sendLikeRequest(sf, "Yay");
			} else if (type.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(sf, "Yay");
			}
		}
	}

	/**
	 * As reactLike, for Wow.
	 */
	private void reactWow(View v) {
		HashMap tag = (HashMap)v.getTag();
		Feed sf = (Feed) tag.get("feed");
		String type = (String) tag.get("type");
		reactionPopup.dismiss();
		if(sf != null && type != null) {
			if (type.equalsIgnoreCase("do")) {
				sendLikeRequest(sf, "Wow");
			} else if (type.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(sf, "Wow");
			}
		}
	}

	/**
	 * As reactLike, for Sad.
	 */
	private void reactSad(View v) {
		HashMap tag = (HashMap)v.getTag();
		Feed sf = (Feed) tag.get("feed");
		String type = (String) tag.get("type");
		reactionPopup.dismiss();
		if(sf != null && type != null) {
			if (type.equalsIgnoreCase("do")) {
				sendLikeRequest(sf, "Sad");
			} else if (type.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(sf, "Sad");
			}
		}
	}
	/**
	 * Shows the watch category picker for currentFeed, starting from its present category. A pick
	 * maps the label back to a letter code and applies it.
	 */
	private void showWatchDialog(){
        selectedWatchCategory = currentFeed.watchedSubCategory;

        String title = getString(R.string.str_watch);
        ArrayList<String> categoryTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
        // The first entry of the category array is left out of the picker.
        categoryTypes.remove(0);

        // Watched feeds get an extra "unwatch" entry, mapped to "N" below, and an unwatch title.
        if(currentFeed.isWatched){
            categoryTypes.add(getString(R.string.str_unwatch));
            title = getString(R.string.unwatch);
        }
        final String[] catTypes = categoryTypes.toArray(new String[0]);

        int selectedPos = Utility.getBookmarkedCategoryIndex(selectedWatchCategory);

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);


        BookmarkCategoryAdapter categoryAdapter =
                new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, catTypes, selectedPos);

        ListView catListview = new ListView(parentActivity);
        catListview.setAdapter(categoryAdapter);
        catListview.setClickable(true);
        catListview.setItemsCanFocus(false);
        catListview.setSelection(selectedPos);

        catListview.setOnItemClickListener((adapter, v, position, id)->{

            // Labels are matched by their localized text, so each entry must equal one of the
            // strings below. An unmatched label keeps the previous category.
            String type = catTypes[position];
            Log.d("catListview onItemClick", "type:"+type);
            if(type.equalsIgnoreCase(getString(R.string.str_important)))
            {
                selectedWatchCategory = "I";
            }
            else if(type.equalsIgnoreCase(getString(R.string.str_urgent)))
            {
                selectedWatchCategory = "U";
            }
            else if(type.equalsIgnoreCase(getString(R.string.str_follow_up)))
            {
                selectedWatchCategory = "F";
            }
            else if(type.equalsIgnoreCase(getString(R.string.str_remember)))
            {
                selectedWatchCategory = "R";
            }
            else if(type.equalsIgnoreCase(getString(R.string.str_unwatch)))
            {
                selectedWatchCategory = "N";
            }
            applyWatchChange();
            watchDialog.dismiss();
        });
        catListview.setDivider(null);
        catListview.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);
        builder.setView(catListview);
        watchDialog =  builder.create();
        watchDialog.setTitle(title);
        watchDialog.show();

    }
	/**
	 * Applies selectedWatchCategory to currentFeed when it differs from the present category.
	 * Local state and cached watched lists change first; then the request sends both old and new
	 * category.
	 */
	private void applyWatchChange() {

		if (selectedWatchCategory != null && !selectedWatchCategory.equalsIgnoreCase(currentFeed.watchedSubCategory)) {

			String oldCategory = currentFeed.watchedSubCategory;
			String watchedFeedIsImportant = "N";
			// The old category sent to the server is "N" when none was set. Example: a feed
			// watched as "I" switched to "U" sends "I" then "U".
			if (oldCategory != null && oldCategory.length() != 0)
				watchedFeedIsImportant = oldCategory;

			boolean isWatched = selectedWatchCategory.equalsIgnoreCase("N") ? false : true;

			if(isWatched) {
				// The feed is removed from the filtered watched lists under its old category
				// before the new one is stored.
				FeedsCache.getInstance().removeFilteredWatchedFeed(currentFeed);
				currentFeed.isWatched = true;
				currentFeed.watchedSubCategory = selectedWatchCategory;

				// Cached watched lists are only kept in sync once they have been loaded; the feed
				// goes in at index 0 under the new category.
				if (Cache.watchedFeedRequestResponse) {

					ArrayList feedArrayList = (ArrayList) FeedsCache.filterWatchedFeedsList.get(currentFeed.watchedSubCategory);
					if (feedArrayList == null) {
						feedArrayList = new ArrayList();
					}
					FeedsCache.getInstance().addFilteredWatchedFeed(currentFeed, feedArrayList, 0);
					FeedsCache.getInstance().addWatchedFeed(currentFeed, 0);
				}

				// Watching also marks an unread feed read.
				if(currentFeed.isUnseen) markFeedRead(selectedPosition);
			} else {
				if (Cache.watchedFeedRequestResponse) {
					FeedsCache.getInstance().removeWatchedFeed(currentFeed);
				}
				currentFeed.isWatched = false;
				currentFeed.watchedSubCategory = null;
			}
			// The row redraws and the pending position is consumed before the request is queued.
			notifyPosition(selectedPosition);
			selectedPosition = -1;
			RequestUtility.sendRequestForWatchUnwatchFeed(watchedFeedIsImportant, selectedWatchCategory, currentFeed, parentActivity);

		}
	}

	private void openFeedDetail() {
		if(currentFeed != null){
			Intent intent = new Intent(parentActivity,(currentFeed.intCategory !=-1 && currentFeed.intCategory == 15)? PageDetailActivity.class : NewReaderPostDetailActivity.class);
			// The scheme is prefixed unless detailsURL already starts with it or is null.
			String detailsURLStr = currentFeed.detailsURL != null && currentFeed.detailsURL.startsWith("https://")
					? currentFeed.detailsURL : "https://" + currentFeed.detailsURL;
			
			// With no details URL, mLink supplies both the address and the id.
			if (currentFeed.detailsURL == null)
				detailsURLStr = currentFeed.mLink;

			intent.putExtra("url", detailsURLStr);
			intent.putExtra("feed_id", currentFeed.id);
			intent.putExtra("id", detailsURLStr.substring(detailsURLStr.lastIndexOf("/")+1));
			intent.putExtra("projectID", currentFeed.convId);
			intent.putExtra("post_type", currentFeed.category);
			String isNotHeader = currentFeed.companyNewsHeader;
            intent.putExtra("headertitle", isNotHeader == null? "":isNotHeader );
            intent.putExtra("showHeaderBar", true);
			parentActivity.isActivityPerformed = true;
			startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}

	/**
	 * Subclasses may override; here it is always true.
	 */
	protected boolean getFromNotificationFlag(){
		return true;
	}
	
	/**
	 * Opens the comment list when the category allows one, otherwise the feed details with result
	 * code 13. Only for positive feedIds.
	 */
	private void openDetailsView() {
		if(Integer.parseInt(currentFeed.feedId) > 0){
			if(currentFeed.category != null && Utility.canShowCommentListView(currentFeed.category)){
				openCommentList(currentFeed);
			}else{
				Intent i = new Intent(parentActivity, FeedDetailsView.class);
				 i.putExtra("feedId", feedID);
				 parentActivity.isActivityPerformed = true;
				parentActivity.startActivityForResult(i, 13);
			}
		}
	}
	
	/**
	 * Builds the long-press menu for currentFeed. The ids added here are the ones
	 * onContextItemSelected handles. Nothing is added for local feeds or while the feed is
	 * updating.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);

		Log.d("BaseFeedsListFragment", "onCreateContextMenu() - begin");

		if (currentFeed != null && Integer.parseInt(currentFeed.id) > 0 && !parentActivity.isSelectedFeedUpdating) {
			// The main items need a pressed view and a heading, both set by onLongRecyclerItem or
			// the more-action button.
			if(pressedViewId != -1 && menuHeading!=null){
				// Set the title for the context menu.
				menu.setHeaderTitle(menuHeading);

				// A reply item is added only for categorized feeds that are not LST lists or of
				// type O, QZ, SU or BL. Sub-category H gets Join; questions get an answer label.
				if(currentFeed.category != null && !currentFeed.category.trim().isEmpty() && !currentFeed.feedType.equals("LST") && !currentFeed.category.equalsIgnoreCase("O") && !currentFeed.category.equals("QZ") && !currentFeed.category.equals("SU") && !currentFeed.category.equalsIgnoreCase("BL")){
					if(currentFeed.subCategory != null && currentFeed.subCategory.equalsIgnoreCase("H")){
						menu.add(0, 1, Menu.NONE, getString(R.string.str_join));
					}else{
						String replyString = currentFeed.category.equalsIgnoreCase("Q") ? getString(R.string.str_answer_like):getString(R.string.str_comment_like);
						menu.add(0, 1, Menu.NONE, replyString);
					}

				}

				if(linkList != null && linkList.size() > 0){
					menu.add(0, 2, 1,getString(R.string.str_view_link));
				}

				if(Utility.canDeleteFeed(currentFeed)){
					menu.add(0, 4, 2, getString(R.string.str_delete));
				}

				if(Utility.canHideFeed(currentFeed)){
					menu.add(0, 15, 2, getString(R.string.str_hide_feed));
				}


				// The add-as-task label ends with the server's singular task name.
				if(Utility.shouldAddAsTask(currentFeed)){
					menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));
				}
				if(currentFeed.mLink!= null && currentFeed.mLink.length() != 0){
					menu.add(0, 6, 4, getString(R.string.str_get_link));
				}

				// A watched feed shows the unwatch label only when the activity enables it;
				// otherwise both states show Watch.
				if(currentFeed.isWatched){
					if(parentActivity.showDmUnwatchOption){
						menu.add(0, 7, 5, R.string.str_dm_unwatch_it);
					} else {
						menu.add(0, 7, 5, R.string.str_watch);
					}
				}else{
					menu.add(0, 7, 5, getString(R.string.str_watch));
				}
				
								
				if (currentFeed.category != null) {
	
					String itemText = "";
					if (currentFeed.category.equals("W"))
						itemText = getString(R.string.view_wiki);

					if (currentFeed.category.equals("P"))
						itemText = getString(R.string.view_post);

					if (currentFeed.category.equals("G"))
						itemText = getString(R.string.view_blog);

					if (currentFeed.category.equals("I"))
						itemText = getString(R.string.view_idea);
	
					if (currentFeed.category.equals("S"))
						itemText = getString(R.string.view_idea_camp);

					if (currentFeed.category.equals("C"))
						itemText = getString(R.string.view_page);

					// The view items for W, P, G, I, S and C all share id 10;
					// onContextItemSelected tells them apart by title.
					if (itemText.length() != 0) menu.add(0, 10, 10, itemText);
	
					if (currentFeed.category.equals("T"))
						menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));
					
				}
				
				if (Utility.canAddAsFlagFeed(currentFeed, parentActivity) ) {
					menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
				}
				
			}
			// Mark-as-read is added for unread feeds even when the main items were skipped.
			if(currentFeed.isUnseen){
				menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
			}	
		}
		
		
		Log.d("BaseFeedsListFragment", "onCreateContextMenu() - end");

	}

	/**
	 * Confirms deletion of currentFeed. OK shows the "3" progress dialog, flags the feed as
	 * updating and sends the delete. cacheModified later closes the dialog.
	 */
	private void handleDeleteFeed() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
		builder.setTitle(R.string.str_delete);
		builder
		.setMessage(R.string.delete_feed_comments_attachment_dialog_txt)
		.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
        	dialog.dismiss();
        	// The pending row is dropped, so the later refresh redraws the whole list.
        	selectedPosition = -1;
        	ProgressDialogHandler.show(parentActivity,getString(R.string.processing_str),true,false, "3");
    		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(currentFeed.feedId), true);
    		RequestUtility.sendDeleteFeedRequest(currentFeed, parentActivity);
		}).
		setNegativeButton(getString(android.R.string.no), (dialog, id) -> dialog.dismiss());
		builder.setCancelable(true);
		Dialog rsvpDialog = builder.create();
		rsvpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rsvpDialog.setCanceledOnTouchOutside(true);
		rsvpDialog.show();
	}

	/**
	 * Asks for the next page of older feeds unless a request is already pending. At 400 rows or
	 * more the flag is still set but nothing is sent, so paging stays off until a result or reset
	 * clears it.
	 */
	private void handleOlderFeedsRequest() {
		if(!isOlderFeedsRequested) {
			isOlderFeedsRequested = true;
			if(feedsList != null) {
				int listSize = feedsList.size();
				int feedsCount = 0;
				if(listSize > 0) {
					feedsCount = listSize;
				}
				if(feedsCount < 400) {
					// The cursor is the last row's updatedAt, or empty when the list is empty.
					sendOldFeedsRequest(feedsCount, feedsCount != 0 ? ((Feed) feedsList.get(listSize - 1)).updatedAt : "");
				}
			}
		}
	}

	private void releaseVideoPlayers() {
		// Only players currently playing are released.
		for(ToroPlayer player : feedRecyclerView.filterBy(Container.Filter.PLAYING)) {
			player.release();
		}
	}

	/**
	 * Inflates the list layout and registers this fragment as Cache.feedsListner. The adapter is
	 * built later by buildFeedsList.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d("BaseFeedsListFragment", "onCreateView() - begin" + this);
		Log.d("BaseFeedsListFragment", "onCreateView() - " + Runtime.getRuntime().freeMemory());

		
		_instance = new WeakReference(this);
		// Inflated with no parent; the fragment manager attaches the returned view.
		mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
		parentActivity = (BaseFeedListActivity) getActivity();
		// A new list object here is handed to any later adapter by buildFeedsList.
		feedsList = new ArrayList();

		mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
		feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
		Cache.feedsListner = (IGotFeedsList) _instance.get();

		Log.d("BaseFeedsListFragment", "onCreate() - end");
        RequestPreferencesManager.initializeInstance(parentActivity);
        return mainLayout;
	}

    /**
     * Posts a scroll to the top before clearData empties the weak reference.
     */
    @Override
	public void onDestroy() {
		Log.d("BaseFeedsListFragment", "onDestroy() - begin" + this);
		if(getParentActivity() != null) {
			Message msg = parentActivity.mHandler.obtainMessage(2, -128, -128, DEFAULT_CODE);
			parentActivity.mHandler.sendMessage(msg);
		}
		clearData();
		
		super.onDestroy();
		Log.d("BaseFeedsListFragment", "onDestroy() - " + Runtime.getRuntime().freeMemory());

	}
	
	@Override
	public void onDestroyView() {
		Log.d("BaseFeedsListFragment", "onDestroyView() - begin" + this);

		super.onDestroyView();
		// The adapter belongs to the destroyed recycler; dropping it makes the next buildFeedsList
		// create one for the new view.
		feedsAdapter = null;
		
	}
	
	/**
	 * Set-up run once the service is ready. It builds its own list layout, handles a launch that
	 * asked to view one feed or to search, registers for push, and shows the loader when online.
	 */
	public void onServiceStartCompleted() {
		Log.d("BaseFeedsListFragment", "onServiceStartCompleted() BEGIN");
		if(_instance == null || _instance.get() == null) _instance = new WeakReference(this);
		
		parentActivity = (BaseFeedListActivity) getActivity();
		if(parentActivity == null) return;
		
		LayoutInflater mInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mainLayout = (LinearLayout) mInflater.inflate(R.layout.feeds_list_layout, null, false);
		feedsList = new ArrayList();
		
		parentActivity.customizeHeaderBar();
		
		mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
		
		feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);

		UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, getParentActivity(), mSwipeRefreshLayout);

		mainLayout.findViewById(R.id.send_btn).setOnClickListener((View.OnClickListener) _instance.get());
		mainLayout.findViewById(R.id.attachment_btn).setOnClickListener((View.OnClickListener) _instance.get());
		
		Cache.feedsListner = (IGotFeedsList) _instance.get();
		
		Intent intent = parentActivity.getIntent();
		
		// A VIEW launch opens that feed's details, with the intent's data string as the feed id,
		// and finishes this activity.
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			 String data = intent.getDataString();
			 Intent i = new Intent(parentActivity, FeedDetailsView.class);
			 i.putExtra("feedId", data);
			 FeedsCache.getInstance().updateIsUpdatingFlag(data, parentActivity.isSelectedFeedUpdating );
			 parentActivity.isActivityPerformed = true;
			 parentActivity.startActivityForResult(i, 123);
			 parentActivity.finish();
		} else if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
			parentActivity.query = intent.getStringExtra(SearchManager.QUERY);
			Intent searchIntent = new Intent(parentActivity, SearchFeedsList.class);
			searchIntent.putExtra(SearchManager.QUERY, parentActivity.query);
			parentActivity.isActivityPerformed = true;
			startActivity(searchIntent);
            parentActivity.finish();
		}
		
		PushService  pushService = PushService.getPushService();
		if(pushService != null) pushService.registerPushNotifier((IPushNotifier)_instance.get());
			
		// When online, the empty label and list are hidden behind the spinner until results
		// arrive.
		if(Utility.isNetworkAvailable(parentActivity)){
			mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			showProgressBar(true);
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}
		
		setFeedsListState();

		Log.d("BaseFeedsListFragment", "onServiceStartCompleted() END");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onStart() {
		Log.d("BaseFeedsListFragment", "onStart() - begin");
		// The weak reference is rebuilt if needed before it is registered with the push service.
		if(_instance == null || _instance.get() == null) _instance = new WeakReference(this);
		
		super.onStart();
		// Push and colleague callbacks are registered only while the push service runs; onStop
		// removes them again.
		if(PushService.isRunning){
			PushService pushService = PushService.getPushService();
			if(pushService != null){
				pushService.registerPushNotifier((IPushNotifier)_instance.get());
				pushService.registerGotColleagueDataNotifier((IGotColleagueDetailsNotifier)_instance.get());
			
				if(Cache.forceLoadFeeds){
					Cache.forceLoadFeeds = false;
				}
			
			}
		
		}
		
		// Requires parentActivity to be set, since the count refresh dereferences it.
		parentActivity.updateCounts();
		
		Log.d("BaseFeedsListFragment", "onStart() - end");
	}
	
	/**
	 * Hook for subclasses; does nothing here.
	 */
	public void callParentBuildFeedsList(boolean refreshListViewState) {}

    public void updateFeedListUIWhenRequestNotSent(){
		// The unread fragment shows the what's-new empty text as HTML; others show the plain
		// empty-feed text.
		if( this instanceof UnreadFeedListFragment){
			((TextView)mainLayout.findViewById(R.id.empty_list_label)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.empty_whats_new_list_msg)));
		}
		else  ((TextView)mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
	}

	/**
	 * Subclasses reload their view; reload says whether to fetch again, as the callers here pass
	 * true after new data and false for a local redraw.
	 */
	abstract void updateUI(boolean reload);

    /**
     * Hook run after a feed is marked read or opened; does nothing here.
     */
    public void markFeedAsRead(String id) {

	}

	/**
	 * Hook posted one second after a feed is marked read under filter 0; does nothing here.
	 */
	protected void forceRefresh(){
    }

	/**
	 * Records the long-pressed row as currentFeed and selectedPosition and loads its heading. Then
	 * the row message's URL spans are collected for the "view link" item. Any failure, such as a
	 * stale index, is logged and the menu state stays partly set.
	 */
	public void onLongRecyclerItem(View view, int index) {
        Log.d("FeedsList", "ItemLongClick :: " + view.getId());
        pressedViewId = view.getId();
        // Links are cleared first, so a row without links offers none.
        linkList = null;
		try {
			Log.d("FeedsList", "ItemLongClick :: position "+index);

			currentFeed = (Feed) feedsList.get(index);
			selectedPosition = index;
			Log.d("FeedsList", "ItemLongClick :: feed " + currentFeed);
			loadSelectedFeedInfo();
			TextView messageView = (TextView)view.findViewById(R.id.feed_txt);
			if(messageView!= null){
				URLSpan[] urlLinks = messageView.getUrls();
				if(urlLinks.length >0){
					linkList = new ArrayList();
					
					for(URLSpan span: urlLinks){
						String link = span.getURL();
						// Web links are kept whole. tel and mailto links drop their scheme, e.g.
						// "tel:5550100" becomes "5550100". Other links are skipped.
						if(link.contains("http")){
							linkList.add(link);
						}else if(link.contains("tel") || link.contains("mailto")){
							String tel = link.substring(link.indexOf(":")+1);
							linkList.add(tel);
						}
					}
				}
			}
			Log.d("FeedsList", "ItemLongClick :: menuHeading :: "+menuHeading);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void loadSelectedFeedInfo(){
		// Only server feeds with a positive id set the heading and id. The feed's updating state
		// moves to the activity and is cleared on the feed.
		if(Integer.parseInt(currentFeed.id) > 0){
			menuHeading = currentFeed.name;
			feedID = currentFeed.id;
			parentActivity.isSelectedFeedUpdating = currentFeed.isUpdating;
			currentFeed.isUpdating = false;
		}

	}

	@Override
	public void onLowMemory() {
		Log.d("BaseFeedsListFragment", "onLowMemory : BEGIN");

		// Frees cached data before the default handling.
		Utility.handleLowMemory();
		
		super.onLowMemory();
		
		Log.d("BaseFeedsListFragment", "onLowMemory : END");
	}


    @Override
	public void onResume() {
		Log.d("BaseFeedsListFragment", "onResume() - begin");
		
		super.onResume();
		
		// Work runs only when the push service exists. A changed team filter triggers a refresh;
		// otherwise the list is reloaded and paging re-enabled.
		if(PushService.getPushService() != null){
			setFeedsListState();

			if(!teamChangeRefresh()) {
				updateUI(false);
				isOlderFeedsRequested = false;
			}
			// Registered here and removed in onPause, so counts only arrive while resumed.
			parentActivity.registerFeedCountListener(parentActivity);
		}

		Log.d("BaseFeedsListFragment", "onResume() - end");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		parentActivity.unRegisterFeedCountListener();
		// Stops the pull spinner so it is not left running when the screen returns.
		if(mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.destroyDrawingCache();
			mSwipeRefreshLayout.clearAnimation();
		}
	}
	
	@Override
	public void onStop() {

		super.onStop();
		
		Log.d("BaseFeedsListFragment", "onStop() - begin");
		
		PushService pushService = PushService.getPushService();
		if(pushService != null){
			// Removes the same listeners onStart registered and detaches the cache listener, so no
			// results reach a stopped fragment.
			pushService.unRegisterPushNotifier((IPushNotifier)_instance.get());
			pushService.unRegisterGotColleagueDataNotifier((IGotColleagueDetailsNotifier)_instance.get());
		}

		Cache.feedsListner = null;
		if(reactionPopup != null && reactionPopup.isShowing()) reactionPopup.dismiss();
	}
	
	/**
	 * Sends the RSVP picked in the dialog. 0 means yes ("Y") and any other value no ("N"). Nothing
	 * is sent when the answer equals the feed's current one.
	 */
	private void sendRsvp(Feed f, int rsvp){
		String selectedRsvp;
		if(rsvp != 0){
			selectedRsvp = "N";
		}else{
			selectedRsvp = "Y";
		}
		// Requires rsvpDialog, since the comment is read from its text field.
		String rsvpComment = ((EditText)rsvpDialog.findViewById(R.id.ed_comment)).getText().toString();
		
		
		if(!selectedRsvp.equalsIgnoreCase(f.feedEventRSVPValue)){
			// Parameter order is user id, answer, comment, feed id; the error branch of
			// cacheModified reads the feed id back from index 3.
			String[] requestParams = new String[]{"" + Engage.felixId, selectedRsvp, rsvpComment, f.id};
			
			HashMap extraInfo = new HashMap();
			String currentRSVPValue = f.feedEventRSVPValue;
			// The previous answer travels with the request in extraInfo.
			extraInfo.put("feed_event_status", currentRSVPValue);
			
			String url = "https://"+Engage.domain+"."+Engage.url+"/api/events/"+f.feedEventID +"/rsvp.json";
			// Queued as request type 130 with the shared cache response handler, so the result
			// comes back through cacheModified.
			Transaction rsvpTransaction = new Transaction(1, "POST", url, Utility.getCookie(), 130, requestParams, Cache.responseHandler, parentActivity, extraInfo, 1);
			TransactionQManager.getInstance().addRoRToQueue(rsvpTransaction);
		
			// The local value changes at once, so the row shows the new answer before the server
			// replies.
			f.feedEventRSVPValue = Utility.decodeUnicode(selectedRsvp);

			notifyPosition(selectedPosition);
		}
	}
	/**
	 * Records the vote locally and queues it. A comment is added at the top, the count goes up,
	 * the user's vote is stored and each voted option's tally rises by one. The request then goes
	 * out as type 129.
	 */
	private void sendVoteRequest(String optionID, String comments, Feed feed){
		if(feed != null){
			// Parameter order is comment, option ids, session id, feed id.
			String[] requestParams = new String[]{comments, "" + optionID, Engage.sessionId, feed.id};
			
			Comment comment = new Comment("", comments, Engage.myName, "Android", Calendar.getInstance().getTimeInMillis() + "", Engage.felixId);
			if(Engage.myUser != null && Engage.myUser.imageUrl != null){
				comment.senderImgURL = Engage.myUser.imageUrl;
			}
			comment.senderImgURL=Utility.convertToHDImage(comment.senderImgURL);
			comment.optionID = optionID;
			// createdAt copies updatedAt, so the new comment sorts by its send time.
			comment.createdAt = comment.updatedAt;
			
			feed.comments.insertElementAt( comment, 0);
			feed.commentCount = feed.commentCount+1;
			feed.yourVote = optionID;
			
			int nan;
			// optionID may list several options joined by commas. Example: "3,5" adds one to both
			// option 3 and option 5. Each option must already be in pollOptionsValuesMap.
			Vector optionValues = Utility.decodeString(optionID, ",");
			for(int i=0; i<optionValues.size(); i++){
				nan = Integer.parseInt("" + optionValues.get(i));
				feed.pollOptionsValuesMap.put(nan, ((Integer)feed.pollOptionsValuesMap.get(nan)).intValue() + 1);
			}
			
			String url = Constants.JSON_GET_URL + "feeds/" + feed.id+"/comment.json";
			// The local Comment is passed as the transaction's extra data.
			Transaction sendVoteTransaction = new Transaction(1, "POST", url, Utility.getCookie(), 129, requestParams, Cache.responseHandler, parentActivity, comment, 1);
			TransactionQManager.getInstance().addRoRToQueue(sendVoteTransaction);
			
			
			// Redraws the voted row and consumes the pending position.
			notifyPosition(selectedPosition);
			selectedPosition = -1;
		}
	}
	
	/**
	 * Redraws one row, or every row when the position is -1. Does nothing before an adapter
	 * exists.
	 */
	private void notifyPosition(int sendPosition){
		if(feedsAdapter != null){
			if(sendPosition != -1)
				feedsAdapter.notifyItemChanged(sendPosition);
			else
				feedsAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Sends the next-page request with the row count and last updatedAt cursor. Subclasses may
	 * send a different request.
	 */
	protected void sendOldFeedsRequest(int feedsCount, String updated_at){
		RequestUtility.sendOlderMyFeedsRequest(parentActivity, feedsCount, updated_at);
	}
	
	protected void refreshFeeds(boolean showLoader){
		// Runs when showLoader is set or when an earlier list failure left
		// refreshFeedsRequestNotSent true. The -130 message sets up the loaders before the request
		// goes out.
		if(Cache.refreshFeedsRequestNotSent || showLoader){
			parentActivity = getParentActivity();
			if(parentActivity == null) return;
			Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
			parentActivity.mHandler.sendMessage(msg);
			
			RequestUtility.refreshFeeds(parentActivity, parentActivity.getApplicationContext());
			// A fresh load may show the footer again.
			isFooterRemoved = false;
		}
		
	}
	
	/**
	 * A missing or empty result hides the footer and marks that no more feeds came back. A
	 * non-empty one shows it again.
	 */
	private void setFooterString(ArrayList list){
		if (feedsAdapter == null)
			return;
		if(list == null || list.size() == 0){
			feedsAdapter.setFooter(false);
			noMoreFeeds = true;
		}else{
			feedsAdapter.setFooter(true);
			noMoreFeeds = false;
		}
	}
	
	/**
	 * Reads data.FEED_LIST from a response. A null response is caught, and missing data counts as
	 * an empty page.
	 */
	private void setFooterText(HashMap response){
		ArrayList list = null;
        try{
			HashMap data = (HashMap) response.get("data");
			if(data != null){
				list = (ArrayList) data.get("FEED_LIST");
			}
		}catch(NullPointerException nex){
			nex.printStackTrace();
		}
		setFooterString(list);
	}

	@Override
	public void onRefresh() {
		// Online, a pull refreshes only when the recycler reports no vertical scroll. Offline, the
		// spinner stops and the cached list is rebuilt.
		if(Utility.isNetworkAvailable(getParentActivity().getApplicationContext()))
		{
			if (feedRecyclerView.getScrollY() == 0){
				refreshFeeds(false);
			}
			else {
				mSwipeRefreshLayout.setRefreshing(false); } }

		else {
			mSwipeRefreshLayout.setRefreshing(false);
			buildFeedsList(false); } }

	/**
	 * Filter 0 shows the cached unread list; every other index shows the primary list.
	 */
	protected void setFeedListByFilter(int index){
		if (index == 0) {
			setFeedsList(FeedsCache.myUnreadFeedsList);
		} else {
			setFeedsList(FeedsCache.primaryFeedsList);
		}
	}

	public boolean teamChangeRefresh(){
		// The team filter is compared by its string form against the value saved at the last
		// refresh.
		String newTeam = Cache.selectedFilterTeam.toString();
		Log.d("BaseFeedsListFragment", "teamChangeRefresh: " + newTeam);
		// Refreshes only when team filtering is on, the filter changed and the fragment has a
		// view. The new value is saved so the next check sees no change.
		if(Engage.isFeedTeamFilterEnable && lastRefresh != null && !newTeam.equalsIgnoreCase(lastRefresh) && getView() != null){
			mSwipeRefreshLayout.setRefreshing(true);
			refreshFeeds(true);
			isOlderFeedsRequested = false;
			isFooterRemoved =false;
			lastRefresh = newTeam;

			return true;
		}
		return false;
	}

	@Override
	public void onLoadMore() {
		// Footer paging uses the same guard as scroll paging.
		handleOlderFeedsRequest();
	}


	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// Remembers the slice, then opens that poll option's comments for code 13. The slice value
		// is passed as the percentage.
		selectedPollEntry = (PieEntry) e;
		Intent intent = new Intent(getParentActivity(), PollCommentsList.class);
		intent.putExtra("feedId", selectedPollEntry.feedId);
		intent.putExtra("optionId", "" + selectedPollEntry.getID());
		intent.putExtra("percentage", "" + selectedPollEntry.getValue());
		parentActivity.isActivityPerformed = true;
		startActivityForResult(intent, 13);
	}

	@Override
	public void onNothingSelected() {
		Log.d("BaseFeedListFragment", "onNothingSelected");
		// Reopens the comments of the last picked slice, if there was one.
		if (selectedPollEntry != null) {
			Intent intent = new Intent(getParentActivity(), PollCommentsList.class);
			intent.putExtra("feedId", selectedPollEntry.feedId);
			intent.putExtra("optionId", "" + selectedPollEntry.getID());
			intent.putExtra("percentage", "" + selectedPollEntry.getValue());
			parentActivity.isActivityPerformed = true;
			startActivityForResult(intent, 13);
		}
	}

	@Override
	public void onSelectReaction(String reactionText, ReactionView.Emoticon emoticon) {
		// A throwaway view carries the emoticon's action map as its tag, so the same reactX
		// handlers used for button clicks can run.
		View v = new View(parentActivity);
		switch (reactionText) {
			case "Like":        v.setTag(emoticon.getActionMap());
								reactLike(v);
								break;
			// The labels must match the picker's text exactly, including the line break in
			// "Super\nLike". An unknown label does nothing but close the popup.
			case "Super\nLike": v.setTag(emoticon.getActionMap());
				                reactSuperLike(v);
				                break;
			case "HaHa":        v.setTag(emoticon.getActionMap());
				                reactHaha(v);
				                break;
			case "Yay":         v.setTag(emoticon.getActionMap());
			 	                reactYay(v);
				                break;
			case "Wow":         v.setTag(emoticon.getActionMap());
			 	                reactWow(v);
				                break;
			case "Sad":         v.setTag(emoticon.getActionMap());
				                reactSad(v);
				                break;
			default:
				                break;
		}
		reactionPopup.dismiss();
	}

	private void copyFeedLink() {
		// The clipboard notice is posted only when the copy succeeded.
		if (Utility.copytext(currentFeed.mLink, parentActivity)){
			Message ui2 = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
			parentActivity.mHandler.sendMessage(ui2);
		}
	}

	/**
	 * Sends a hide request for currentFeed. The feed is flagged as updating and the "3" dialog is
	 * shown. handleUI's type 88 branch confirms and removes it locally.
	 */
	private void hideFeed() {
		selectedPosition = -1;
		ProgressDialogHandler.show(parentActivity,getString(R.string.processing_str),true,false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(currentFeed.feedId), true);
		RequestUtility.sendHideFeedReedRequest(currentFeed, parentActivity);
	}

	private void showLinkChooser() {
		if (linkList != null) {
			// A single link opens directly; several are offered in a chooser first.
			if (linkList.size() > 1) {
				CharSequence[] itemsStringArray = (CharSequence[]) linkList.toArray(new CharSequence[linkList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
				builder.setTitle(getString(R.string.select_str))
				.setItems(itemsStringArray, (dialog, which)->openLinkAt(which))
				.create()
				.show();
			} else {
				openLinkAt(0);
			}
		}
	}

	/**
	 * Opens the task screen with the id cut from the additional-info URL. Example:
	 * ".../tasks/42?src=feed" gives "42", and ".../tasks/42" gives "42". With no URL the id is
	 * empty.
	 */
	private void openTaskDetails(Feed sFeed) {
		String detailsURL = sFeed.feedAdditionalInfoUrl;
		String taskID = "";
		if(detailsURL != null){
			if(detailsURL.contains("?")){
				taskID = detailsURL.substring(detailsURL.lastIndexOf('/')+1, detailsURL.lastIndexOf('?'));
			}else{
				taskID = detailsURL.substring(detailsURL.lastIndexOf('/')+1);
			}
		}

		Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
		intent.putExtra("task_id", "" + taskID);
		intent.putExtra("FROM_LINK",true);
		parentActivity.isActivityPerformed = true;
		startActivity(intent);
		isFromOnActivityResult = true;
	}

	private void openAddAsTask() {
		// Guest users only get a "not authorized" toast.
		if(Engage.isGuestUser){
			MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
		}else{
			Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
			intent.putExtra("feed_to_task", true);
			intent.putExtra("feed_title", currentFeed.feedMessage);
			intent.putExtra("feed_id", currentFeed.id);
			
			// A task created from a team post is tied to that team.
			if(currentFeed.convId != null && currentFeed.convId.trim().length()>0) {
				intent.putExtra("createTaskForProjectID", currentFeed.convId);
			}
			parentActivity.isActivityPerformed = true;
			startActivity(intent);
		}
	}
	/**
	 * Opens the link at this index in linkList through the link-share screen.
	 */
	private void openLinkAt(int which) {
		Intent i = new Intent(parentActivity,LinkShare.class);
		i.putExtra("link", (String) linkList.get(which));
		parentActivity.isActivityPerformed = true;
		startActivity(i);
	}

	// Entry points of the shared dialog and click listeners (FragmentDialogClickListener mode 0,
	// FeedDialogClickListener mode 1, DocsOptionClickListener mode 0).

	/** A link picked from the feed's link list opens. */
	public static void openLinkFromDialog(BaseFeedsListFragment fragment, DialogInterface dialog, int which) {
		fragment.openLinkAt(which);
	}

	/** An entry picked from the feed's link list opens. */
	public static void onDialogOptionClick(BaseFeedsListFragment fragment, DialogInterface dialog, int which) {
		fragment.openLinkAt(which);
	}

	/** The vote comment dialog's submit button: sends the vote with the typed comment and closes. */
	public static void submitVote(BaseFeedsListFragment fragment, EditText comment, String optionID, Feed feed, View view) {
		fragment.sendVoteRequest(optionID, comment.getText().toString(), feed);
		InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
		fragment.voteDialog.dismiss();
	}

	/**
	 * Handles a pick in the more-action dialog. Each row's tag is the string resource id of its
	 * label, which selects the action; the dialog is closed before each action runs.
	 */
	private class FeedMoreItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			int index = (Integer)v.getTag();
			if((index == R.string.str_join) || (index == R.string.str_answer_like)
					|| (index == R.string.str_comment_like)){
				moreActionDialog.dismiss();
				openDetailsView();
			}else if(index == R.string.str_view_link){
				moreActionDialog.dismiss();
				showLinkChooser();
			}else if(index == R.string.str_delete){
				moreActionDialog.dismiss();
				handleDeleteFeed();
			}else if(index == R.string.str_add_a_task){
				moreActionDialog.dismiss();
				openAddAsTask();
			}else if((index == R.string.view_wiki) || (index == R.string.view_post)
					|| (index == R.string.view_blog) || (index == R.string.view_page)){

				moreActionDialog.dismiss();
				openFeedDetail();
			}else if(index == R.string.view_task){
				moreActionDialog.dismiss();
				openTaskDetails(currentFeed);
			}else if(index == R.string.view_idea){
				moreActionDialog.dismiss();
				openIdeaDetail(currentFeed);
			}else if(index == R.string.view_idea_camp){
				moreActionDialog.dismiss();
				openIdeaCampaign(currentFeed);
			}else if(index == R.string.str_flag_this_feed){
				moreActionDialog.dismiss();
				UiUtility.handleFlagThisFeed(parentActivity, "3", currentFeed.feedId ,parentActivity, currentFeed.convId);
			}else if(index == R.string.str_hide_feed) {
				moreActionDialog.dismiss();
				hideFeed();
			}
		}
	}

	private void openIdeaCampaign(Feed feed) {

		// A latest-server result of 1 opens the native campaign screen with the id after the last
		// "/". Any other result opens the feed's page in the web view.
		int latestServerResult = Utility.isLatestServer(parentActivity);
		if(latestServerResult == 1) {
			String url;

			if(feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://")){
				url = feed.detailsURL;
			}else {
				url = "https://"+feed.detailsURL;
			}

			Intent intentIdea = (new Intent(getParentActivity(), IdeaCampaignDetailActivity.class));
			intentIdea.putExtra("id", url.substring(url.lastIndexOf("/")+1));
			parentActivity.isActivityPerformed = true;
			startActivity(intentIdea);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
			isFromOnActivityResult = true;
		}else if(feed != null){
			openFeedInWebView(feed);
		}
	}

    private void openIdeaDetail(Feed feed) {
    	int latestServerResult = Utility.isLatestServer(parentActivity);
    	// A latest-server result of 1 opens the native idea screen by feed id; otherwise the web
    	// view is used.
    	if(latestServerResult == 1) {
			Intent intentIdea = (new Intent(getParentActivity(), IdeaDetailView.class));
			intentIdea.putExtra("id", feed.id);
			parentActivity.isActivityPerformed = true;
			startActivity(intentIdea);
			isFromOnActivityResult = true;
		} else if(feed != null){
    		openFeedInWebView(feed);
		}
	}

	private void openFeedInWebView(Feed feed) {
		Intent i = new Intent(parentActivity, BaseWebView.class);
		String detailsUrl = feed.detailsURL;
		if(detailsUrl == null){
			detailsUrl = "";
		}
		if(!detailsUrl.startsWith("https://")) detailsUrl = "https://"+detailsUrl;
		i.putExtra("url", detailsUrl);
		i.putExtra("feed_id", feed.id);
		String isNotHeader = feed.companyNewsHeader;
		i.putExtra("headertitle", isNotHeader != null ? isNotHeader : "");
		i.putExtra("showHeaderBar", true);

		parentActivity.isActivityPerformed = true;
		startActivity(i);
		isFromOnActivityResult = true;
		parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}

	/**
	 * Marks currentFeed read on the server and locally, redraws the given row (or all for -1) and
	 * stores the feed in the cache's unreadFeedsList under its id. If this fragment's unread list
	 * is now empty, the team filter is reopened.
	 */
	private void markFeedRead(int pos){
		Hashtable RequestParameters = new Hashtable();
		// from 9 is what the later type-63 result carries back in extraInfo; handleUI's 63 branch
		// reads it.
		RequestParameters.put("from", 9);
		RequestParameters.put("isDirectMessage", false);
		RequestParameters.put("fromTab", "");

		RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, currentFeed.id, RequestParameters);
		currentFeed.isUnseen = false;
		markFeedAsRead(currentFeed.id);
		notifyPosition(pos);
		FeedsCache.unreadFeedsList.put(currentFeed.id, currentFeed);
		
		if (this instanceof SecondaryFeedListFragment && FeedsCache.unreadSecondaryFeedsList != null && FeedsCache.unreadSecondaryFeedsList.isEmpty()) {
			parentActivity.openTeamFilter();
		} else if (this instanceof PrimaryFeedListFragment && FeedsCache.unreadPrimaryFeedsList != null && FeedsCache.unreadPrimaryFeedsList.isEmpty()) {
			parentActivity.openTeamFilter();
		} else if (this instanceof MentionFeedListFragment && FeedsCache.unreadmyMentionedFeedsList != null && FeedsCache.unreadmyMentionedFeedsList.isEmpty()) {
			parentActivity.openTeamFilter();
		} else if (this instanceof MyFeedListFragment) {
			if (FeedsCache.myUnreadFeedsList != null && FeedsCache.myUnreadFeedsList.isEmpty()) {
				parentActivity.openTeamFilter();
			}
		}
		
		// Under filter 0, forceRefresh runs one second later.
		if (parentActivity.selectedFilterPosition == 0) {
			parentActivity.mHandler.postDelayed(this::forceRefresh, 1000L);
		}
	}
}
