/*
 * Shows a swipe-to-refresh, paged list of feed items inside a RecognitionListView activity, and
 * turns taps, long presses and push events into server requests and screen launches. Server
 * results come into cacheModified, which posts Messages (what 1, arg1 request code, arg2 3 for
 * success or 4 for error) to the parent activity's mHandler; the parent hands them back to
 * handleUI, which refilters and calls buildFeedsList. Local UI events go through the same handler
 * as what 2 messages with negative codes. Click handlers store the touched row in selectedPosition
 * and selectedFeed, so a later response can refresh just that row. Filtering, paging, read-state
 * and forced-refresh methods are empty here and can be overridden by subclasses, and several
 * static Cache and FeedsCache fields are shared with the rest of the app.
 */
package com.ms.engage.ui.feed.recognition;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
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
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.IntentExtrasUtils;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotFeedsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.BookmarkCategoryAdapter;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.FeedUtils;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.LinkShare;
import com.ms.engage.ui.ListMemberReactionListView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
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
import ms.imfusion.model.MUser;

public abstract class BaseRecognitionFeedListFragment extends Fragment implements IGotFeedsList, SwipeRefreshLayout.OnRefreshListener, IPushNotifier, IGotColleagueDetailsNotifier, View.OnClickListener, OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener {

    /**
     * Cap on loaded rows: once feedsList reaches 400, tapping the footer opens the web site in a
     * browser instead of paging, and scroll-driven loading sends nothing.
     */
    protected static final int MAX_FEEDS_LIST_SIZE = 400;
    /**
     * Weak handle to this fragment, passed out as push notifier, feeds listener, click, load-more,
     * context-menu and chart listener; buildFeedsList and the -129 message return early when it
     * has been cleared.
     */
    public WeakReference _instance;
    protected LinearLayout mainLayout;
    /**
     * Adapter position of the row last acted on, or -1; when set, buildFeedsList refreshes only
     * that row and resets it to -1, otherwise it rebinds the whole list.
     */
    private int selectedPosition = -1;
    protected SwipeMenuRecyclerView feedRecyclerView;
    /**
     * Rows bound to the adapter, which is given this same list object; setFeedsList replaces its
     * contents in place instead of swapping the reference.
     */
    protected ArrayList feedsList = new ArrayList();
    Dialog voteDialog;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Guard against duplicate older-feed requests: set when one is sent, cleared by onResume and
     * by any matching response in cacheModified, and forced back to true on errors and on empty
     * pages.
     */
    protected boolean isOlderFeedsRequested;
    /**
     * Set to true after the task, idea, idea-campaign or web details screens are launched from
     * this list.
     */
    protected boolean isFromOnActivityResult = false;
    private FeedsListRecyclerAdapter feedsAdapter;
    /**
     * One-letter watch category for selectedFeed: "U" or "N" when toggled directly, or one of I,
     * U, F, R, N from the category dialog; applyWatchChange treats "N" as removing the watch.
     */
    private String selectedWatchCategory;
    /**
     * Context menu header, copied from selectedFeed.name by restoreFeedState; while it is null
     * onCreateContextMenu adds no items except mark-as-read.
     */
    private String menuHeading;
    private Feed selectedFeed;
    private AlertDialog bookmarkDialog;
    /**
     * Id of the view that opened the context menu or more-action dialog; cacheModified also uses
     * its string form as the key when clearing the updating flag after a failed 7 or 88 request.
     */
    private long selectedViewId;
    /**
     * Links gathered from the long-pressed row's text or from the more-action tag; stays null when
     * there are none, which hides the view-link menu item.
     */
    private List feedLinks = null;
    private Dialog rsvpDialog;
    protected String feedID;
    private RelativePopupWindow reactionPopup;
    /**
     * Team filter text at the last team-driven refresh; teamChangeRefresh compares the current
     * filter against it.
     */
    public String lastRefresh = "";
    public ArrayList readFeedIDList;
    /**
     * True after a "no more feeds" message; buildFeedsList then hides the load-more footer until
     * refreshFeeds or teamChangeRefresh clears it.
     */
    protected boolean isFooterRemoved;
    private String errorMessage;
    /**
     * Lets handleOlderFeedsClick resend even while isOlderFeedsRequested is true; set after an
     * error or empty page and cleared at the start of setFooterString.
     */
    private boolean canRetryOlderFeeds;
    private Dialog muteDialog;

    protected RecognitionListView parentActivity;

    /**
     * Rebuilds the weak reference if it was cleared, registers with the push service (when it
     * runs) so gotPush and gotColleagueDetails reach this fragment, then asks the parent to update
     * its counts.
     */
    @Override
    public void onStart() {
        if (this._instance == null || this._instance.get() == null) {
            this._instance = new WeakReference(this);
        }

        super.onStart();
        // Registration only happens while the push service runs; otherwise no push or colleague
        // callbacks arrive until a later onStart.
        if (PushService.isRunning) {
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                pushService.registerPushNotifier((IPushNotifier) _instance.get());
                pushService.registerGotColleagueDataNotifier((IGotColleagueDetailsNotifier) _instance.get());
            }
        }
        parentActivity.updateCounts();
    }

    @Override
    public void onResume() {
        // State is refreshed and the older-feeds guard reset only while the push service runs, so
        // scroll loading can resume after the fragment comes back.
        super.onResume();
        if (PushService.isRunning) {
            setFeedsListState();
            isOlderFeedsRequested = false;
            parentActivity.registerFeedCountListener(parentActivity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is guarded, so attaching to any other activity leaves parentActivity for
        // onCreateView or getParentActivity to fill in.
        if (context instanceof RecognitionListView)
            parentActivity = (RecognitionListView) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates the weak handle and a fresh empty feedsList before any adapter exists; the
        // adapter is only built on the first buildFeedsList call.
        _instance = new WeakReference(this);
        // Inflated without a parent; the fragment manager attaches the returned layout.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
        parentActivity = (RecognitionListView) getActivity();
        feedsList = new ArrayList();
        mSwipeRefreshLayout = (SwipeRefreshLayout) mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
        feedRecyclerView = (SwipeMenuRecyclerView) mainLayout.findViewById(R.id.direct_msg_recycler);
        // Cache.feedsListner is a single static field, so the most recently created fragment
        // replaces any earlier listener.
        Cache.feedsListner = (IGotFeedsList) _instance.get();
        return mainLayout;
    }

    /**
     * Refreshes one row for a real position and the whole list for -1; it does nothing before
     * buildFeedsList has created the adapter.
     */
    protected void notifyPosition(int position) {
        if (feedsAdapter != null) {
            if (position != -1)
                feedsAdapter.notifyItemChanged(position);
            else
                feedsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Falls back to the hosting activity when onAttach did not set parentActivity; callers still
     * check for null because the fragment may be detached.
     */
    private RecognitionListView getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (RecognitionListView) getActivity();
        }
        return parentActivity;
    }

    /**
     * Footer tap: pages from the last loaded row. With 25 rows it takes row 24's updatedAt as
     * olderThan and calls sendOldFeedsRequest(25, olderThan); with no rows olderThan stays "" and
     * count is 0.
     */
    protected void handleOlderFeedsClick() {
        if (feedsList == null)
            return;
        int count = feedsList.size();
        if (count > 0) {
        } else {
            count = 0;
        }

        if (count < MAX_FEEDS_LIST_SIZE) {
            // A request already in flight blocks a resend unless an earlier error or empty page
            // set canRetryOlderFeeds.
            if (!isOlderFeedsRequested || canRetryOlderFeeds) {
                isOlderFeedsRequested = true;

                String olderThan = "";

                if (count != 0) {
                    Feed feed = (Feed) feedsList.get(count - 1);
                    olderThan = feed.updatedAt;
                }
                sendOldFeedsRequest(count, olderThan);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(("https://" + Engage.domain + "." + Engage.url)));
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * Scroll-driven paging from onLoadMore; unlike the footer tap it ignores canRetryOlderFeeds
     * and has no browser fallback.
     */
    protected void handleOlderFeedsRequest() {
        if (!isOlderFeedsRequested) {

            // The guard is set before the size checks, so at the cap, or with a null list, it
            // stays true and later scrolls do nothing until onResume or a response clears it.
            isOlderFeedsRequested = true;

            if (feedsList != null) {
                int count = feedsList.size();

                if (count > 0) {
                } else {
                    count = 0;
                }

                if (count < MAX_FEEDS_LIST_SIZE) {
                    String olderThan = "";
                    if (count != 0) {
                        // getting last item
                        Feed feed = (Feed) feedsList.get(count - 1);
                        olderThan = feed.updatedAt;
                    }
                    sendOldFeedsRequest(count, olderThan);
                }
            }
        }

    }


    /**
     * Runs the UI side of results. what 1 carries server results from cacheModified (arg1 request
     * code, arg2 3 success or 4 error, obj a message string or response map); what 2 carries local
     * events with negative or other codes, and unknown ones go to the parent.
     */
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            switch (msg.arg1) {
                case 479:
                case 480:
                // Codes 479, 480 and 84 share handling: on both success and error the header
                // loader and swipe spinner are stopped first.
                case 84:
                    if (msg.arg2 == 4) {
                        if (getParentActivity() != null && parentActivity.headerBar != null)
                            parentActivity.headerBar.hideProgressLoaderInUI();
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(false);
                        // On error a non-blank string is shown as a toast; for 84 with no string
                        // the list is rebuilt instead.
                        if (msg.obj != null && msg.obj instanceof String) {
                            String errorString = (String) msg.obj;

                            if (errorString != null && errorString.trim().length() > 0) {
                                if (getParentActivity() != null)
                                    MAToast.makeText(parentActivity, errorString, Toast.LENGTH_SHORT);
                            }
                        } else if (msg.arg1 == 84) {
                            buildFeedsList(true);
                        }
                    } else if (msg.arg2 == 3) {
                        if (getParentActivity() != null && parentActivity.headerBar != null)
                            parentActivity.headerBar.hideProgressLoaderInUI();
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(false);

                        // 479 success carries the response map from cacheModified, so
                        // setFooterText can look for FEED_LIST in it; a null obj falls back to
                        // checking the current rows.
                        if (msg.arg1 == 479) {
                            buildFeedsList(false);
                            if (msg.obj != null) {
                                setFooterText((HashMap) msg.obj);
                            } else {
                                setFooterString(feedsList);
                            }
                        } else if (msg.arg1 == 480) {
                            buildFeedsList(false);
                            setFooterString(feedsList);
                        } else if (getParentActivity() != null)
                            parentActivity.handleUIinParent(msg);
                    }
                    break;
                case 6:
                case 342:
                    // Codes 6 and 342 refilter before either branch, so the rows match the
                    // parent's selected filter when rebuilt or when the toast appears.
                    if (getParentActivity() != null) {
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                    }
                    if (msg.arg2 == 4) {
                        buildFeedsList(true);
                    } else if (msg.arg2 == 3) {
                        Object response = msg.obj;

                        if (response != null && response instanceof String) {
                            String errorString = (String) response;

                            if (errorString != null && errorString.trim().length() > 0) {
                                if (getParentActivity() != null)
                                    MAToast.makeText(parentActivity, errorString, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;
                case 7:
                case 367:
                    // Codes 7 and 367 act only on success: any non-empty obj text (for 367, the
                    // server's success message) is shown, then the list is refiltered and rebuilt.
                    if (msg.arg2 == 3) {
                        if (msg.obj != null && !msg.obj.toString().isEmpty())
                            MAToast.makeText(parentActivity, "" + msg.obj.toString(), Toast.LENGTH_SHORT);

                        if (getParentActivity() != null)
                            setFeedListByFilter(parentActivity.selectedFilterPosition);
                        buildFeedsList(false);
                    }
                    break;
                case 88:
                    // Clears the updating flag that sendDeleteFeed or sendHideFeed set on
                    // selectedFeed, so the row can be opened again; selectedFeed must still be set
                    // when this message arrives.
                    FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                    if (msg.arg2 == 3) {
                        if (msg.obj != null) {
                            ProgressDialogHandler.dismiss(parentActivity, "3");

                            HashMap response = (HashMap) msg.obj;
                            // The response needs both success and message keys; even on success
                            // the row is only removed when the user confirms the dialog.
                            if (response.containsKey("success") && response.containsKey("message")) {
                                boolean isSuccess = (boolean) response.get("success");
                                if (isSuccess) {
                                    // On confirm: a still-unread feed is marked read first so
                                    // unread counts stay right, then it is deleted from FeedsCache
                                    // and the list is refiltered and rebuilt.
                                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                        try {
                                            if (selectedFeed.isUnseen)
                                                markSelectedFeedAsRead(selectedPosition);
                                            FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
                                            if (getParentActivity() != null)
                                                setFeedListByFilter(parentActivity.selectedFilterPosition);
                                            buildFeedsList(false);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    };
                                    // Tag "3" is the same tag used by the processing dialog shown
                                    // in sendHideFeed and sendDeleteFeed.
                                    UiUtility.showHideFeedDialog(parentActivity, dialogClickListener, (String) response.get("message"), selectedFeed.feedId, "3");
                                }
                            }
                        }
                    }
                    break;
                case 99:
                    if (msg.arg2 == 3) {
                        if (msg.obj != null) {
                            ProgressDialogHandler.dismiss(parentActivity, "3");

                            HashMap response = (HashMap) msg.obj;
                            if (response.containsKey("success") && response.containsKey("message")) {
                                boolean isSuccess = (boolean) response.get("success");

                            }
                        }
                    }
                    break;
                case 44:
                    // On error selectedPosition is kept so only that row is refreshed; otherwise
                    // it is reset to -1 and the whole list is rebound.
                    if (msg.arg2 == 4) {
                        buildFeedsList(false);
                    } else {
                        selectedPosition = -1;
                        buildFeedsList(false);
                    }
                    break;
            }
        } else if (msg.what == 2) {
            switch (msg.arg1) {
                case -168:
                    // Runs only when the parent and its header bar exist: stops spinners,
                    // refilters, rebuilds with dimension change and lets the parent also handle
                    // the message.
                    if (getParentActivity() != null && parentActivity.headerBar != null) {
                        parentActivity.headerBar.hideProgressLoaderInUI();
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(false);
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                        buildFeedsList(true);
                        parentActivity.handleUIinParent(msg);
                    }
                    break;
                case -128:
                    try {
                        // obj must be an Integer row position; any exception, such as a
                        // non-Integer obj, is swallowed and nothing scrolls.
                        feedRecyclerView.smoothScrollToPosition((int) msg.obj);
                    }catch(Exception ex){}
                    break;
                case -129:
                    // Posted by update() for push events: arg2 is the push type and obj the feed
                    // id; for arg2 3 with a feed id the cached feed's comments are re-sorted
                    // before the list is refiltered and rebuilt.
                    if (_instance != null && _instance.get() != null) {
                        if (msg.arg2 == 3 && msg.obj != null) {
                            Feed feed = FeedsCache.getInstance().getFeed((String) msg.obj);
                            if (feed != null)
                                Cache.sortFeedComments(feed.comments);
                        }
                        if (getParentActivity() != null)
                            setFeedListByFilter(parentActivity.selectedFilterPosition);
                        buildFeedsList(false);
                    }
                    break;
                case -130:
                    // Posted by refreshFeeds before the network call, to choose between the reload
                    // prompt, the large progress view and the list with the swipe spinner.
                    if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
                        // When the reload prompt is visible the empty view is hidden; an empty
                        // list then shows the large progress view, and a non-empty one shows the
                        // list with the swipe spinner running.
                        if (mainLayout != null && mainLayout.findViewById(R.id.click_to_reload) != null && mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
                            mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                            if (feedsList.isEmpty()) {
                                mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                            } else {
                                feedRecyclerView.setVisibility(View.VISIBLE);
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                mSwipeRefreshLayout.setRefreshing(true);
                            }
                        } else if (feedsList != null && !feedsList.isEmpty()) {
                            feedRecyclerView.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            // With no rows the list is hidden, and the large progress view is
                            // shown unless the empty-data layout is already visible.
                            feedRecyclerView.setVisibility(View.GONE);
                            if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null && mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            } else
                                mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case -131:
                    // Posted by setFooterString for an empty page; the toast and footer removal
                    // are skipped while the empty-data layout is showing, so an empty list shows
                    // only the empty view.
                    if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null && mainLayout.findViewById(R.id.empty_data_layout).getVisibility() != View.VISIBLE) {
                        if (getParentActivity() != null)
                            MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                        isFooterRemoved = true;
                    }
                    break;
                case -133:
                    if (getParentActivity() != null) {
                        // Refreshes the unread badges in the header and the bottom menu from the
                        // static unread counters.
                        if (parentActivity.headerBar != null)
                            parentActivity.headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                        if (getParentActivity().bottomMenuAdapter != null)
                            getParentActivity().bottomMenuAdapter.notifyDataSetChanged();
                    }
                    break;
                case -134:
                    try {
                        // On success the login-related progress dialogs are dismissed by their
                        // tags; the "IMPLICIT_LOGGING" tag is dismissed twice.
                        if ((msg.arg2 == 3)) {
                            if (getParentActivity() != null) {
                                ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                                ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
                                ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case -135:
                    // cacheModified posts this with arg2 2 after handling a response, so the
                    // options menu is rebuilt.
                    if ((msg.arg2 == 2 && getParentActivity() != null))
                        GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
                    break;
                case -203:
                    if (feedsAdapter != null)
                        feedsAdapter.notifyDataSetChanged();
                    break;
                case -167:
                    if (getParentActivity() != null) {
                        // Posted by gotPush for push type 8 from the current user; the drawer is
                        // updated with true only when the landing page is "D".
                        if (parentActivity.landingPage.equalsIgnoreCase("D"))
                            parentActivity.updateMenuDrawer(true);
                        else
                            parentActivity.updateMenuDrawer(false);
                    }
                    break;
                case 403:
                    if (getParentActivity() != null && feedsAdapter != null) {
                        // Releases any playing video players before the full rebind, so no stale
                        // player keeps running on recycled rows.
                        releaseVideoPlayers();
                        feedsAdapter.notifyDataSetChanged();
                    }
                    break;
                case -132:
                    // Posted by gotColleagueDetails; if there is no adapter yet, control falls
                    // through to the parent handler.
                    if (feedsAdapter != null) {
                        feedsAdapter.notifyDataSetChanged();
                        break;
                    }
                    // without an adapter the parent handles the message
                default:
                    if (getParentActivity() != null)
                        parentActivity.handleUIinParent(msg);
            }
        }
    }

    /**
     * Handles results for the feed request codes: clears the older-feed guard, and unless the
     * response is already handled, posts a what 1 message with arg2 4 on error or 3 on success to
     * the parent handler, setting isHandled on most paths. Other codes just post the -135 menu
     * refresh. The same response object is returned.
     */
    public MResponse cacheModified(MTransaction transaction) {
        // The tag "3" processing dialog is dismissed for every response, including codes this
        // fragment does not handle.
        ProgressDialogHandler.dismiss(parentActivity, "3");
        MResponse maTaskResponse = transaction.mResponse;
        HashMap response = maTaskResponse.response;

        int actionCode = transaction.requestType;
        // Results can arrive after the fragment has lost its activity reference, so it is looked
        // up again before the handler is used.
        if (this.parentActivity == null)
            this.parentActivity = (RecognitionListView)getActivity();
        switch (actionCode) {
            case 6:
            case 7:
            case 44:
            case 84:
            case 88:
            case 99:
            case 342:
            case 367:
            case 479:
            case 480:

                isOlderFeedsRequested = false;
                if (!maTaskResponse.isHandled) {
                    if (maTaskResponse.isError) {
                        errorMessage = maTaskResponse.errorString;
                        String errorCode = maTaskResponse.code;
                        // Error code "1003" with an error string clears errorMessage, so handleUI
                        // shows no toast for it.
                        if (errorCode != null && errorCode.trim().length() > 0 && maTaskResponse.code.equalsIgnoreCase("1003") && maTaskResponse.errorString != null) {
                            errorMessage = null;
                        }
                        errorCode = maTaskResponse.code;
                        if (errorCode != null && errorCode.trim().length() > 0 && maTaskResponse.code.equalsIgnoreCase("1003") && maTaskResponse.errorString != null) {
                            errorMessage = null;
                        }
                        // After an error, both flags are set: scroll loading stays blocked, but a
                        // footer tap may retry because handleOlderFeedsClick accepts
                        // canRetryOlderFeeds.
                        isOlderFeedsRequested = true;
                        canRetryOlderFeeds = true;
                        if (actionCode == 479 || actionCode == 480) {
                            maTaskResponse.isHandled = true;
                        }
                        if (actionCode == 6 || actionCode == 342) {
                            Message msg = parentActivity.mHandler.obtainMessage(1, actionCode, 4, errorMessage);
                            parentActivity.mHandler.sendMessage(msg);
                        }
                        // A failed 367 gets a default "details unavailable" text posted with what
                        // -1; if the server status is FEED_FLAGGED, a success-shaped message is
                        // also posted so handleUI refilters and rebuilds.
                        if (actionCode == 367) {
                            ProgressDialogHandler.dismiss(parentActivity, "3");

                            if (errorMessage == null || errorMessage.length() <= 0)
                                errorMessage = getString(R.string.feed_details_unavailable);
                            Message msg = parentActivity.mHandler.obtainMessage(-1, 1, 1, errorMessage);
                            parentActivity.mHandler.sendMessage(msg);
                            if (maTaskResponse.response.get("status") != null && maTaskResponse.response.get("status").equals("FEED_FLAGGED")) {
                                msg = parentActivity.mHandler.obtainMessage(1, actionCode, 3);
                                parentActivity.mHandler.sendMessage(msg);
                            }
                        }
                        // Failed 7 and 88 requests clear the updating flag keyed by
                        // String.valueOf(selectedViewId).
                        if (actionCode == 7 || actionCode == 88) {
                            maTaskResponse.isHandled = true;
                            FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedViewId), false);
                        }

                        // Resetting these static flags lets the next non-forced refreshFeeds call
                        // send a request again.
                        Cache.isWhatsNewRequestSent = false;
                        Cache.refreshFeedsRequestNotSent = true;

                        Message msg = parentActivity.mHandler.obtainMessage(1, actionCode, 4, errorMessage);
                        parentActivity.mHandler.sendMessage(msg);
                    } else {
                        if (actionCode == 480) {
                            Message msg = parentActivity.mHandler.obtainMessage(1, actionCode, 3);
                            parentActivity.mHandler.sendMessage(msg);
                        }
                        if (actionCode == 6 || actionCode == 342) {
                            Message msg = parentActivity.mHandler.obtainMessage(1, actionCode, 3);
                            parentActivity.mHandler.sendMessage(msg);
                        }

                        // 367 success sets result code 101 on the parent and passes
                        // data.success.message as obj; the break leaves the switch, so the -135
                        // menu message below is not posted for this case.
                        if (actionCode == 367) {
                            ProgressDialogHandler.dismiss(parentActivity, "3");
                            parentActivity.setResult(101);
                            String message = "";
                            HashMap data = (HashMap) response.get("data");
                            if (data != null) {
                                if (data.containsKey("success")) {
                                    HashMap successHM = (HashMap) data.get("success");
                                    message = CacheIntentUtils.appendMapValue(successHM, "message", new StringBuilder());
                                }
                            }
                            Message msg = parentActivity.mHandler.obtainMessage(1, actionCode, 3, message);
                            parentActivity.mHandler.sendMessage(msg);
                            break;
                        }
                        // 88 and 99 successes pass the full response map, which handleUI reads for
                        // its success and message keys; like 367 and 7 they break before the -135
                        // post.
                        if (actionCode == 88 || actionCode == 99) {
                            maTaskResponse.isHandled = true;
                            Message msg = parentActivity.mHandler.obtainMessage(1, actionCode, 3, transaction.mResponse.response);
                            parentActivity.mHandler.sendMessage(msg);
                            break;
                        }
                        if (actionCode == 7) {
                            maTaskResponse.isHandled = true;
                            Message msg = parentActivity.mHandler.obtainMessage(1, actionCode, 3);
                            parentActivity.mHandler.sendMessage(msg);
                            break;
                        }
                        // Remaining successes (479, 480, 84, 44, 6, 342) get the generic post with
                        // the response map as obj, which is what handleUI gives to setFooterText
                        // for 479.
                        maTaskResponse.isHandled = true;
                        Message msg = parentActivity.mHandler.obtainMessage(1, actionCode, 3, response);
                        parentActivity.mHandler.sendMessage(msg);
                    }
                }
                // Reached for handled and unhandled responses of these codes alike, except where a
                // success branch broke out early.
                if (parentActivity != null && parentActivity.mHandler != null) {
                    Message msg = parentActivity.mHandler.obtainMessage(2, -135, 2);
                    parentActivity.mHandler.sendMessage(msg);
                }
                break;

            default:
                if (parentActivity != null && parentActivity.mHandler != null) {
                    Message msg = parentActivity.mHandler.obtainMessage(2, -135, 2);
                    parentActivity.mHandler.sendMessage(msg);
                }
        }
        return maTaskResponse;
    }

    /**
     * Single click dispatcher for the list, its rows and its dialogs. Row views carry their Feed
     * as the plain tag and their position as a tag keyed by the view's own id; any unmatched id
     * goes to the parent activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_yes_btn_id) {
            SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(parentActivity);
            String selfPresence = settings.getString("self_presence", "Offline");
            // Going offline is only done when the stored presence is not already "Offline":
            // colleagues are marked offline, the preference is committed, the user's presence
            // becomes 2 / "Offline", the push listener stops and the push id tables are cleared.
            if (!selfPresence.equals("Offline")) {
                Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("self_presence", "Offline");
                Cache.getInstance().storeMyLastKnownPresence(editor, "Offline");
                editor.commit();
                MUser user = Engage.myUser;
                if (user != null) {
                    user.presence = 2;
                    user.presenceStr = "Offline";

                    PushService pushService = PushService.getPushService();
                    if (pushService != null)
                        pushService.stopPushListener();
                }
                FeedsCache.pushFeedsIdTable.clear();
                Cache.pushMsgIdTable.clear();
                Cache.pushAckMsgIdTable.clear();
            }
            parentActivity.exitApp();
            parentActivity.isActivityPerformed = true;
        } else if (v.getId() == R.id.exit_no_btn_id) {
            throw null;
        } else if (v.getId() == R.id.remain_online_btn_id) {
            // Exits without changing presence.
            parentActivity.exitApp();
        } else if (v.getId() == R.id.skip_checkbox) {
            throw null;
        } else if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
            if (parentActivity.mMenuDrawer != null)
            parentActivity.mMenuDrawer.toggleMenu();
        } else if (v.getId() == R.id.comment_layout) {
            // Opens ShareScreen with shareValue 207 for the feed, with request code 13, after
            // remembering the row so its result can refresh it.
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                if (v.getTag(v.getId()) != null) {
                    selectedPosition = (int) v.getTag(v.getId());
                }
                Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                shareIntent.putExtra("shareValue", 207);
                shareIntent.putExtra("feedId", feed.id);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(shareIntent, 13);
            }
        } else if (v.getId() == R.id.like_layout) {
            // Behaviour depends on intCategory: 6 opens details focused on comments; 3 sends an
            // "ALL" reaction and marks the feed liked locally; 4 or an already acked feed marks it
            // read and likes it once; anything else toggles the reaction popup.
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                if (v.getTag(v.getId()) != null) {
                    // A row position comes from the tag keyed by this view's id; without one
                    // selectedPosition becomes -1, which makes later refreshes rebind the whole
                    // list.
                    selectedPosition = (int) v.getTag(v.getId());
                } else
                    selectedPosition = -1;
                if (feed.intCategory != -1 && feed.intCategory == 6) {
                    openFeedDetails(feed, true);
                } else if (feed.intCategory != -1 && feed.intCategory == 3) {
                    sendLikeReaction(feed, "ALL");
                    feed.isLiked = true;
                    notifyPosition(selectedPosition);
                } else if (feed.intCategory == 4 || feed.isAcked) {
                    // selectedFeed must be set before markSelectedFeedAsRead, which reads it
                    // rather than its argument for the feed.
                    if (feed.isUnseen) {
                        selectedFeed = feed;
                        markSelectedFeedAsRead(selectedPosition);
                    }
                    if (!feed.isLiked)
                        sendLikeReaction(feed, "ALL");
                } else {
                    reactionPopup = UiUtility.showAddaReactionDialog(feed, parentActivity, this);

                    if (reactionPopup != null && reactionPopup.isShowing()) {
                        reactionPopup.dismiss();
                    } else {
                        reactionPopup.showOnAnchor(v, 1, 3, true);
                    }
                }
            }
        } else if (v.getId() == R.id.old_feeds_list_layout_id) {
            handleOlderFeedsClick();
        } else if (v.getId() == R.id.click_to_reload) {
            // Reload is only forced when the network is up; otherwise a network error toast is
            // shown.
            if (Utility.isNetworkAvailable(parentActivity)) {
                refreshFeeds(true);
            } else
                MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        } else if (v.getId() == R.id.view_all) {
            // intentionally ignored here
        } else if (v.getId() == R.id.edit_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                if (v.getTag(v.getId()) != null) {
                    selectedPosition = (int) v.getTag(v.getId());
                }
                Intent intent = new Intent(parentActivity, ShareScreen.class);
                // Opens ShareScreen in edit mode (shareValue 217) with the current message
                // prefilled.
                intent.putExtra("shareValue", 217);
                intent.putExtra("feedId", feed.id);
                intent.putExtra("data", feed.feedMessage);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(intent, 13);
            }
        } else if (v.getId() == R.id.add_to_calendar) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, feed.feedEventTitle);
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, feed.feedEventLocation);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, feed.feedMessage);

                // Event start and end must be numeric millisecond strings, or parseLong throws; a
                // missing value uses the current time.
                long time = (feed.feedEventStartDate != null) ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis();
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, time);

                time = (feed.feedEventEndDate != null) ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis();
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, time);

                parentActivity.isActivityPerformed = true;
                startActivity(intent);
            }
        } else if (v.getId() == R.id.rsvp_now) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                if (v.getTag(v.getId()) != null) {
                    selectedPosition = (int) v.getTag(v.getId());
                }
                // This fragment is the dialog's click listener, so its submit and cancel buttons
                // come back into onClick.
                rsvpDialog = UiUtility.showRSVPDialog(parentActivity, (View.OnClickListener) _instance.get(), feed);
                rsvpDialog.show();
            }
        } else if (v.getId() == R.id.rsvp_btn_cancel) {
            (rsvpDialog).dismiss();
        } else if (v.getId() == R.id.view_post_btn || v.getId() == R.id.badge_img || v.getId() == R.id.postPreviewImage) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                openFeedDetails(feed, false);
            }
        } else if (v.getId() == R.id.like_img) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                // The static like lists are cleared so the next screen does not show another
                // feed's likers.
                Cache.likeList.clear();
                Cache.allLikeList.clear();
                Intent likeList = new Intent(parentActivity, LikeMembersListView.class);
                likeList.putExtra("feedId", feed.id);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(likeList, 4);
            }
        } else if (v.getId() == R.id.comment_count_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                openFeedDetails(feed, true);
            }
        } else if (v.getId() == R.id.voteBtn) {
            // The vote button's tag is a HashMap with feed, optionID and optionString; offline
            // taps and other tags are ignored.
            if (!(Utility.isNetworkAvailable(parentActivity)))
                return;

            if (v.getTag() == null || !(v.getTag() instanceof HashMap))
                return;

            HashMap optionDataHashMap = (HashMap) v.getTag();
            Feed feed = ((Feed) optionDataHashMap.get("feed"));
            if (v.getTag(v.getId()) != null) {
                selectedPosition = (int) v.getTag(v.getId());
            }
            String optionID = (String) optionDataHashMap.get("optionID");

            // Multiple-vote polls submit at once with no comment; single-vote polls ask for a
            // comment when the poll allows it, otherwise they submit at once.
            if (feed.pollMultiplVoteAllowed) {
                sendVoteRequest(optionID, "", feed);
            }
            // poll comments
            else {
                String optionString = (String) optionDataHashMap.get("optionString");
                if (feed.pollCommentAllowed) {
                    // Reuses the task-title edit layout as a vote dialog: the notes field is
                    // hidden and the chosen option text is shown in the description.
                    voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);

                    String title = getString(R.string.str_submit_vote_title);

                    voteDialog.setContentView(R.layout.edit_task_title_dialog);
                    voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
                    voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
                    voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
                    voteDialog.setTitle(title);

                    EditText voteTitleText = (EditText) voteDialog.findViewById(R.id.edit_task_title);
                    voteTitleText.setHint(getString(R.string.str_submit_vote_hint));

                    TextView voteTextLabel = (TextView) voteDialog.findViewById(R.id.description);
                    voteTextLabel.setText(String.format(getString(R.string.str_vote_response_value), optionString));
                    voteTitleText.setSingleLine(true);

                    // Keeps the soft keyboard open so the optional comment can be typed straight
                    // away.
                    voteDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    Button editButtonOK = (Button) voteDialog
                            .findViewById(R.id.edit_title_btn_ok);
                    editButtonOK.setText(R.string.str_submit);
                    Button editButtonCancel = (Button) voteDialog
                            .findViewById(R.id.edit_title_btn_cancel);
                    editButtonOK.setOnClickListener(new VoteSubmitListener(this, voteTitleText, optionID, feed));
                    editButtonCancel.setOnClickListener(new CancelDialogListener(this, voteTitleText));
                    voteDialog.show();
                } else sendVoteRequest("" + optionID, "", feed);
            }
        } else if (v.getId() == R.id.poll_result_item_layout) {
            // Poll result rows carry a ready-made Intent in their tag, started with request code
            // 13.
            if (v.getTag() != null && v.getTag() instanceof Intent) {

                Intent intent = (Intent) v.getTag();
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(intent, 13);
            }
        } else if (v.getId() == R.id.reaction_like_img || v.getId() == R.id.reaction_count_total) {
            // Count views carry the Feed as their tag; each opens the reaction list preselected on
            // its own type.
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Like");
        } else if (v.getId() == R.id.reaction_superlike_img) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "SuperLike");
        } else if (v.getId() == R.id.reaction_haha_img) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Haha");
        } else if (v.getId() == R.id.reaction_yay_img) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Yay");
        } else if (v.getId() == R.id.reaction_wow_img) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Wow");
        } else if (v.getId() == R.id.reaction_sad_img) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Sad");
        } else if (v.getId() == R.id.reaction_like_action) {
            // Popup action views carry a HashMap tag with "feed" and "type" ("do" or "undo"), read
            // by the handle*Reaction methods.
            handleLikeReaction(v);
        } else if (v.getId() == R.id.reaction_superlike_action) {
            handleSuperLikeReaction(v);
        } else if (v.getId() == R.id.reaction_haha_action) {
            handleHahaReaction(v);
        } else if (v.getId() == R.id.reaction_yay_action) {
            handleYayReaction(v);
        } else if (v.getId() == R.id.reaction_wow_action) {
            handleWowReaction(v);
        } else if (v.getId() == R.id.reaction_sad_action) {
            handleSadReaction(v);
        } else if (v.getId() == R.id.smContentView) {
            // The tag is the row position. A row with a positive id opens details; a row with a
            // negative id (e.g. "-5") and feedRequestResponse 3 has its row refreshed, selection
            // cleared and the post retried; an out-of-range position posts "details unavailable".
            int position = (int) v.getTag();
            int id = v.getId();
            selectedPosition = position;
            if (id != -1) {
                // Playing videos are released before leaving the list or retrying.
                releaseVideoPlayers();
                if (feedsList != null && position >= 0 && feedsList.size() != 0 && feedsList.size() > position && feedsList.get(position) != null) {
                    Feed feed = (Feed) feedsList.get(position);

                    if (Integer.parseInt(feed.id) > 0) {
                        openFeedDetails(feed, false);
                    } else if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                        notifyPosition(selectedPosition);
                        selectedPosition = -1;
                        retryFeedRequest(feed);
                    }
                } else {
                    Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable));
                    parentActivity.mHandler.sendMessage(msg);
                }
            }
        } else if (v.getId() == R.id.mark_as_read) {
            // Toggles read state: unread rows are marked read through the server request; read
            // rows are set unread locally first, then the request is sent and the row refreshed.
            int position = (Integer) v.getTag();
            selectedFeed = (Feed) feedsList.get(position);
            feedID = selectedFeed.id;
            if (selectedFeed.isUnseen)
                markSelectedFeedAsRead(position);
            else {
                selectedFeed.isUnseen = true;
                RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, feedID, null);
                notifyPosition(position);
            }
        } else if (v.getId() == R.id.copy_link) {
            int position = (Integer) v.getTag();
            selectedFeed = (Feed) feedsList.get(position);
            feedID = selectedFeed.id;
            copyFeedLink();
        } else if (v.getId() == R.id.pin_it || v.getId() == R.id.pin_it_btn_parent) {
            int position = (Integer) v.getTag();
            selectedPosition = position;
            selectedFeed = (Feed) feedsList.get(position);
            feedID = selectedFeed.id;
            // Newer servers toggle directly between "U" and "N"; older ones show the category
            // dialog instead.
            if (Utility.isServerVersionLatest(parentActivity)) {
                if (!selectedFeed.isWatched)
                    selectedWatchCategory = "U";
                else
                    selectedWatchCategory = "N";

                applyWatchChange();
            } else {
                showWatchCategoryDialog();
            }
        } else if (v.getId() == R.id.more_action) {
        // The tag holds "pos", "optionList" (string resource ids for the options) and "feedLink";
        // the row comes from the adapter by position rather than from feedsList.
        final HashMap map = (HashMap) v.getTag();
        final int position = (int) map.get("pos");
        ArrayList<Integer> optionalOptions = (ArrayList) map.get("optionList");
        feedLinks = (List) map.get("feedLink");

        selectedViewId = v.getId();
            selectedFeed =  feedsAdapter.getItemByPosition(position);
        restoreFeedState();
            if (!optionalOptions.isEmpty()) {
                int[] optionsArray = new int[optionalOptions.size()];
                for (int i = 0; i < optionalOptions.size(); i++)
                    optionsArray[i] = optionalOptions.get(i);
                // The options are copied to an int array for the dialog, and
                // MoreActionItemClickListener matches each tapped item's tag against those
                // resource ids.
                muteDialog = UiUtility.showMuteDialog(optionsArray, parentActivity, new MoreActionItemClickListener());
             // The dialog is only shown while the activity is alive, which avoids showing a window
             // for a finishing activity.
             if (UiUtility.isActivityAlive(parentActivity))
                muteDialog.show();
            }
        } else if (v.getId() == R.id.milestone_status_layout) {
            int position = (int) v.getTag();

            Feed feed = (Feed) feedsList.get(position);

            Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            intent.putExtra("id", feed.ideaCampId);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else if (v.getId() == R.id.submit_btn) {
            // opt1 sends sendRsvp(feed, 0), meaning "Y", and opt3 sends option 1, meaning "N"; any
            // other choice just closes the dialog.
            if (rsvpDialog != null) {
                (rsvpDialog).dismiss();
                Feed feed = (Feed) v.getTag();
                RadioGroup radioGroup = ((RadioGroup) (rsvpDialog).findViewById(R.id.rsvp_radio));
                if (radioGroup.getCheckedRadioButtonId() == R.id.opt1) {
                    sendRsvp(feed, 0);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.opt3) {
                    sendRsvp(feed, 1);
                }
            }
        } else {
            parentActivity.onClick(v);
        }
    }

    private void releaseVideoPlayers() {
        // Only players the container reports as currently playing are released.
        for (ToroPlayer player : feedRecyclerView.filterBy(Container.Filter.PLAYING)) {
            player.release();
        }
    }

    /**
     * Handles the more-action dialog: each item's tag is the string resource id of its option, and
     * every matched branch dismisses the dialog before acting on selectedFeed.
     */
    private class MoreActionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            int viewID = (Integer) view.getTag();
            if (viewID == R.string.str_join || viewID == R.string.str_answer_like || viewID == R.string.str_comment_like) {
                muteDialog.dismiss();
                openDetailsView();
            } else if (viewID == R.string.str_view_link) {
                muteDialog.dismiss();
                showLinkChooser();
            } else if (viewID == R.string.str_delete) {
                muteDialog.dismiss();
                handleDeleteFeed();
            } else if (viewID == R.string.str_add_a_task) {
                muteDialog.dismiss();
                openAddTask();
            } else if (viewID == R.string.view_wiki || viewID == R.string.view_post || viewID == R.string.view_blog || viewID == R.string.view_page) {
                muteDialog.dismiss();
                openReaderPostDetail();
            } else if (viewID == R.string.view_task) {
                muteDialog.dismiss();
                openTaskDetails(selectedFeed);
            } else if (viewID == R.string.view_idea) {
                muteDialog.dismiss();
                openIdeaDetail(selectedFeed);
            } else if (viewID == R.string.view_idea_camp) {
                muteDialog.dismiss();
                openIdeaCampaignDetail(selectedFeed);
            } else if (viewID == R.string.str_flag_this_feed) {
                muteDialog.dismiss();
                UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
            } else if (viewID == R.string.str_hide_feed) {
                muteDialog.dismiss();
                sendHideFeed(BaseRecognitionFeedListFragment.this);
            }
        }
    }

    /**
     * Clears selectedPosition so the response rebuilds the whole list, shows the tag "3"
     * processing dialog, and marks the feed as updating so openFeedDetails ignores taps on it
     * until handleUI code 88 clears the flag.
     */
    static void sendHideFeed(BaseRecognitionFeedListFragment fragment) {
        fragment.selectedPosition = -1;
        ProgressDialogHandler.show(fragment.parentActivity, fragment.getString(R.string.processing_str), true, false, "3");
        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(fragment.selectedFeed.feedId), true);
        RequestUtility.sendHideFeedReedRequest(fragment.selectedFeed, fragment.parentActivity);
    }

    /**
     * Does nothing when the chosen category equals the current one (case-insensitive). Example: an
     * unwatched feed with null category switched to "U" sends old "N" and new "U"; watching
     * removes the feed from the filtered watched lists, then adds it to the chosen category's list
     * and to the watched list at index 0 when that data is loaded.
     */
    private void applyWatchChange() {
        if (selectedWatchCategory != null && !selectedWatchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) {
            String oldWatchCategory = selectedFeed.watchedSubCategory;
            // A missing old category is sent as "N", the same value that means unwatched.
            if (oldWatchCategory == null || oldWatchCategory.length() == 0)
                oldWatchCategory = "N";

            if (!selectedWatchCategory.equalsIgnoreCase("N")) {
                FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
                selectedFeed.isWatched = true;
                selectedFeed.watchedSubCategory = selectedWatchCategory;
                if (Cache.watchedFeedRequestResponse) {
                    ArrayList watchedList = (ArrayList) FeedsCache.filterWatchedFeedsList.get(selectedWatchCategory);
                    if (watchedList == null)
                        watchedList = new ArrayList();
                    FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, watchedList, 0);
                    FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
                    if (selectedFeed.isUnseen)
                        markSelectedFeedAsRead(selectedPosition);
                }
            } else {
                // Unwatching only touches the cached watched list when it has been loaded, but
                // always clears the local flag and category.
                if (Cache.watchedFeedRequestResponse)
                    FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
                selectedFeed.isWatched = false;
                selectedFeed.watchedSubCategory = null;
            }
            // The row is refreshed before the request is queued, so the change shows at once;
            // selectedPosition is then reset.
            notifyPosition(selectedPosition);
            selectedPosition = -1;
            RequestUtility.sendRequestForWatchUnwatchFeed(oldWatchCategory, selectedWatchCategory, selectedFeed, parentActivity);
        }
    }

    private void showWatchCategoryDialog() {
        // Starts from the feed's current category, so a label that matches none of the branches
        // below leaves the choice unchanged and applyWatchChange does nothing.
        selectedWatchCategory = selectedFeed.watchedSubCategory;

        String title = getString(R.string.str_watch);
        String[] bookMarkCategoryTypes = getResources().getStringArray(R.array.bookmark_category_types);
        List<String> categories = new ArrayList<String>(Arrays.asList(bookMarkCategoryTypes));
        // The first entry of the category array is dropped; "unwatch" is appended only when the
        // feed is already watched, and the title changes to match.
        categories.remove(0);

        if (selectedFeed.isWatched) {
            categories.add(getString(R.string.str_unwatch));
            title = getString(R.string.unwatch);
        }

        final String[] categoriesArray = categories.toArray(new String[0]);
        // The current category's index is preselected in the list and highlighted by the adapter.
        int bookmarkedCategoryIndex = Utility.getBookmarkedCategoryIndex(selectedWatchCategory);

        AlertDialog.Builder bookmarkDialogBuilder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);

        BookmarkCategoryAdapter categoriesAdapter = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, categoriesArray, bookmarkedCategoryIndex);
        ListView catListview = new ListView(parentActivity);
        catListview.setAdapter(categoriesAdapter);
        catListview.setClickable(true);
        catListview.setItemsCanFocus(false);
        catListview.setSelection(bookmarkedCategoryIndex);
        catListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Labels are mapped back to letters by comparing them with the localized strings,
                // case-insensitively.
                String type = categoriesArray[position];
                Log.d("catListview onItemClick", "type:" + type);

                if (type.equalsIgnoreCase(getString(R.string.str_important)))
                    selectedWatchCategory = "I";
                else if (type.equalsIgnoreCase(getString(R.string.str_urgent)))
                    selectedWatchCategory = "U";
                else if (type.equalsIgnoreCase(getString(R.string.str_follow_up)))
                    selectedWatchCategory = "F";
                else if (type.equalsIgnoreCase(getString(R.string.str_remember)))
                    selectedWatchCategory = "R";
                else if (type.equalsIgnoreCase(getString(R.string.str_unwatch)))
                    selectedWatchCategory = "N";

                applyWatchChange();
                bookmarkDialog.dismiss();
            }
        });

        catListview.setDivider(null);
        catListview.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);

        bookmarkDialogBuilder.setView(catListview);
        bookmarkDialog = bookmarkDialogBuilder.create();

        bookmarkDialog.setTitle(title);
        bookmarkDialog.show();
    }

    @Override
    public void gotFeedsList(int countForGroup, int countOfTotalUnreadFeeds) {

    }

    /**
     * Empty here; subclasses may override it to rebuild feedsList for the parent's selected filter
     * position before each rebuild.
     */
    protected void setFeedListByFilter(int position) {

    }

    /**
     * Empty here; called by markSelectedFeedAsRead and openFeedDetails with the feed id, so
     * subclasses may override it to update their own read state.
     */
    public void markFeedAsRead(String id) {
    }

    protected void handleMarkAsReadRequest() {
    }

    @Override
    public void gotPush(HashMap details) {
        // Ignores empty maps and maps without "pushType", which must be an Integer; any accepted
        // push resets Engage.autoLoginCounter.
        if (details != null && details.size() > 0 && details.containsKey("pushType")) {
            Engage.autoLoginCounter = 0;
            int pushType = (Integer) details.get("pushType");

            switch (pushType) {
                // Types 1–5, 13 and 14 refresh the list through update() and tell the parent to
                // update its notification list for that type.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 13:
                case 14:
                    update(details);
                    parentActivity.updateNotificationList(pushType);
                    break;

                case 8:
                    // Type 8 from the current user posts -167 so the menu drawer is rebuilt.
                    if (details.get("from") != null && CacheIntentUtils.appendMapValue(details, "from", new StringBuilder()).equals(Engage.felixId)) {
                        Message msg = parentActivity.mHandler.obtainMessage(2, -167, -167);
                        parentActivity.mHandler.sendMessage(msg);
                    }
            }
        }
    }

    /**
     * Moves push handling onto the parent handler as -129, with arg2 the push type (-1 if absent)
     * and obj the feed id text (null if absent).
     */
    protected void update(HashMap details) {
        if (details != null && details.size() > 0) {
            int pushType = -1;
            String additionalInfo = null;
            if (details.get("pushType") != null)
                pushType = (Integer) details.get("pushType");

            if (details.get("feedId") != null)
                additionalInfo = CacheIntentUtils.appendMapValue(details, "feedId", new StringBuilder());

            Message msg = parentActivity.mHandler.obtainMessage(
                    2, -129, pushType, additionalInfo);
            parentActivity.mHandler.sendMessage(msg);
        }
    }

    public void setFooterString(ArrayList feedsListL) {

        // Retry is cleared for every page; a null or empty page sets both flags so scroll loading
        // stops but a footer tap can still retry, and posts -131 to show "no more feeds".
        canRetryOlderFeeds = false;
        if (feedsListL == null || feedsListL.size() == 0) {
            isOlderFeedsRequested = true;
            canRetryOlderFeeds = true;
            Message msg = parentActivity.mHandler.obtainMessage(2, -131, -131);
            parentActivity.mHandler.sendMessage(msg);
        }
    }

    public void teamChangeRefresh() {
        // Refreshes only when the view exists and the team filter text differs from the last one;
        // with lastRefresh null it never refreshes.
        String filterTeam = Cache.selectedFilterTeam.toString();
        if ((lastRefresh != null && !filterTeam.equalsIgnoreCase(lastRefresh)) && getView() != null) {
            // Forces a refresh and resets the paging and footer flags, so paging starts again for
            // the new team.
            mSwipeRefreshLayout.setRefreshing(true);
            refreshFeeds(true);
            isOlderFeedsRequested = false;
            isFooterRemoved = false;
            lastRefresh = filterTeam;
        }
    }

    @Override
    public void onRefresh() {
        // Online, refreshes only when the list reports scrollY 0, otherwise just stops the
        // spinner; offline, stops the spinner and rebinds the current rows.
        if (Utility.isNetworkAvailable((getParentActivity().getApplicationContext()))) {
            if (feedRecyclerView.getScrollY() == 0)
                refreshFeeds(false);
            else
                mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            buildFeedsList(false);
        }
    }

    @Override
    public void gotColleagueDetails() {
        try {
            if (feedsAdapter != null) {
                // The adapter refresh is not done here but posted as -132 to the parent handler;
                // any exception is printed and swallowed.
                Message msg = parentActivity.mHandler.obtainMessage(2, -132, -132);
                parentActivity.mHandler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        handleOlderFeedsRequest();
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Stores the long-pressed row for the context menu that is built next: selectedFeed,
     * selectedPosition, menuHeading via restoreFeedState, and links from the row's feed_txt view.
     */
    public void onLongRecyclerItem(View v, int position) {
        Log.d("FeedsList", ("ItemLongClick :: " + v.getId()));
        selectedViewId = v.getId();
        feedLinks = null;
        try {
            Log.d("FeedsList", ("ItemLongClick :: position " + position));
            selectedFeed = (Feed) feedsList.get(position);
            selectedPosition = position;
            Log.d("FeedsList", ("ItemLongClick :: feed " + selectedFeed));
            restoreFeedState();
            TextView messageTextView = v.findViewById(R.id.feed_txt);
            if (messageTextView != null) {
                URLSpan[] urls = messageTextView.getUrls();
                if (urls.length > 0) {
                    feedLinks = new ArrayList();
                    for (URLSpan span : urls) {
                        String link = span.getURL();
                        // http links are kept whole; tel and mailto links keep only the text after
                        // the first colon, e.g. "tel:12345" becomes "12345".
                        if (link.contains("http"))
                            feedLinks.add(link);
                        else if (link.contains("tel") || link.contains("mailto")) {
                            String newLink = link.substring(link.indexOf(":") + 1);
                            feedLinks.add(newLink);
                        }
                    }
                }
            }
            Log.d("FeedsList", ("ItemLongClick :: menuHeading :: " + menuHeading));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids match those added in onCreateContextMenu; nothing runs unless selectedFeed
        // exists and has a positive feedId, and super is always called.
        if (selectedFeed != null && Integer.parseInt(selectedFeed.feedId) > 0) {
            switch (item.getItemId()) {
                case 1:
                    openDetailsView();
                    break;
                case 2:
                    showLinkChooser();
                    break;
                case 4:
                    handleDeleteFeed();
                    break;
                case 5:
                    openAddTask();
                    break;
                case 6:
                    copyFeedLink();
                    break;
                case 7:
                    if (Utility.isServerVersionLatest(parentActivity)) {
                        if (!selectedFeed.isWatched)
                            selectedWatchCategory = "U";
                        else
                            selectedWatchCategory = "N";
                        applyWatchChange();
                    } else {
                        showWatchCategoryDialog();
                    }
                    break;
                case 10:
                    // Item 10 is used for several "view" actions, so the title decides between
                    // idea, idea campaign and the reader post view.
                    if (item.getTitle().equals(getString(R.string.view_idea))) {
                        openIdeaDetail(selectedFeed);
                    } else if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
                        openIdeaCampaignDetail(selectedFeed);
                    } else
                        openReaderPostDetail();
                    break;
                case 11:
                    openTaskDetails(selectedFeed);
                    break;
                case 12:
                    String url = selectedFeed.feedAdditionalInfoUrl;
                    if (url != null && url.length() != 0) {
                        parentActivity.isActivityPerformed = true;
                        Utility.launchRequestInBrowser(parentActivity, url);
                    } else
                        MAToast.makeText(parentActivity.getApplicationContext(), getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);

                    break;
                case 13:
                    markSelectedFeedAsRead(selectedPosition);
                    break;
                case 14:
                    UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Asks for confirmation; only the positive button calls sendDeleteFeed, and a cancel or
     * outside touch just closes the dialog.
     */
    private void handleDeleteFeed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.str_delete);
        builder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                sendDeleteFeed(BaseRecognitionFeedListFragment.this);
            }
        }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // No menu for a missing feed, for rows not yet posted (id <= 0), or while restoreFeedState
        // has marked the parent as updating.
        if (selectedFeed == null || Integer.parseInt(selectedFeed.id) <= 0)
            return;
        if (parentActivity.isUpdating)
            return;
        if (selectedViewId != -1 && menuHeading != null) {

            menu.setHeaderTitle(menuHeading);
            // The first item's label depends on the feed: "join" for subCategory H, otherwise
            // answer or comment by category, and none for categories O, QZ, SU or feed type LST.
            if (selectedFeed.category != null && !selectedFeed.category.trim().isEmpty() && !selectedFeed.feedType.equals("LST")) {
                if (!selectedFeed.category.equalsIgnoreCase("O") && !selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU")) {
                    if (selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H"))
                        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.str_join));
                    else
                        menu.add(Menu.NONE, 1, Menu.NONE, selectedFeed.category.equalsIgnoreCase("RC") ? getString(R.string.str_answer_like) : getString(R.string.str_comment_like));
                }
            }

            if (feedLinks != null && feedLinks.size() > 0)
                menu.add(Menu.NONE, 2, 1, getString(R.string.str_view_link));

            if (Utility.canDeleteFeed(selectedFeed))
                menu.add(Menu.NONE, 4, 2, getString(R.string.str_delete));
            if (Utility.shouldAddAsTask(selectedFeed))
                menu.add(Menu.NONE, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));
            if (selectedFeed.mLink != null && selectedFeed.mLink.length() != 0)
                menu.add(Menu.NONE, 6, 4, getString(R.string.str_get_link));
            if (selectedFeed.isWatched)
                menu.add(Menu.NONE, 7, 5, Utility.isServerVersionLatest(parentActivity) ? R.string.str_dm_unwatch_it : R.string.unwatch);
            else
                menu.add(Menu.NONE, 7, 5, getString(R.string.str_watch));

            if (selectedFeed.category != null) {
                String str = "";
                // Each later match overwrites str, so only one "view" item with id 10 is added,
                // and its title tells onContextItemSelected which screen to open.
                if (selectedFeed.category.equals("W")) {
                    str = getString(R.string.view_wiki);
                } else
                    str = "";

                if (selectedFeed.category.equals("P")) {
                    str = getString(R.string.view_post);
                }
                if (selectedFeed.category.equals("G")) {
                    str = getString(R.string.view_blog);
                }
                if (selectedFeed.category.equals("I")) {
                    str = getString(R.string.view_idea);
                }
                if (selectedFeed.category.equals("S")) {
                    str = getString(R.string.view_idea_camp);
                }

                if (selectedFeed.category.equals("C")) {
                    str = getString(R.string.view_page);
                }
                if (str.length() != 0) {
                    menu.add(Menu.NONE, 10, 10, str);
                }
            }

            if (selectedFeed.category.equals("T")) {
                menu.add(Menu.NONE, 11, 11, String.format(getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));
            }
            if (Utility.canAddAsFlagFeed(selectedFeed, parentActivity)) {
                menu.add(Menu.NONE, 14, 12, getString(R.string.str_flag_this_feed));
            }

        }
        // Mark-as-read is added with order 0 even without a heading, but only after the early
        // returns above.
        if (selectedFeed.isUnseen)
            menu.add(Menu.NONE, 13, 0, getString(R.string.str_mark_as_read));
    }

    /**
     * Opens the reactions list for one type, with the per-type counts passed as strings in this
     * order: like, superlike, haha, yay, wow, then sad through FeedUtils; the row position is
     * looked up by id so the return can refresh it.
     */
    private void openReactionList(Feed feed, String feedID, String type) {
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent likeList = new Intent(parentActivity, ListMemberReactionListView.class);
        likeList.putExtra("feedId", feedID);
        ArrayList extraList = new ArrayList();
        likeList.putExtra("type", type);
        likeList.putExtra("from", 1);
        extraList.add(String.valueOf(feed.likeCount));
        extraList.add(String.valueOf(feed.superlikeCount));
        extraList.add(String.valueOf(feed.hahaCount));
        extraList.add(String.valueOf(feed.yayCount));
        extraList.add(String.valueOf(feed.wowCount));
        FeedUtils.addReactionExtra(feed.sadCount, extraList, likeList, "reactionCount", extraList);
        likeList.putExtra("inital_reaction_type", type);
        parentActivity.isActivityPerformed = true;
        selectedPosition = feedsAdapter.getPositionByID(feedID);
        parentActivity.startActivityForResult(likeList, 13);
    }

    private void openAddTask() {
        // Guest users get a "not authorized" toast instead of the task screen.
        if (Engage.isGuestUser) {
            MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
        } else {
            Intent addTaskIntent = new Intent(parentActivity, AdvancedTaskDetails.class);
            addTaskIntent.putExtra("feed_to_task", true);
            addTaskIntent.putExtra("feed_title", selectedFeed.feedMessage);
            addTaskIntent.putExtra("feed_id", selectedFeed.id);

            // A non-blank conversation id is passed so the task is created for that project.
            if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0) {
                addTaskIntent.putExtra("createTaskForProjectID", selectedFeed.convId);
            }
            parentActivity.isActivityPerformed = true;
            startActivity(addTaskIntent);
        }
    }

    private void openReaderPostDetail() {
        if (selectedFeed == null)
            return;
        Intent detailsIntent = new Intent(parentActivity, NewReaderPostDetailActivity.class);
        String url = selectedFeed.detailsURL != null && selectedFeed.detailsURL.startsWith("https://")
                ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
        if (selectedFeed.detailsURL == null)
            url = selectedFeed.mLink;
        detailsIntent.putExtra("url", url);
        detailsIntent.putExtra("feed_id", selectedFeed.id);
        // The index after the last "/" is passed with the url to fill the "id" extra; for "a/b/42"
        // that index is 4.
        IntentExtrasUtils.putSubstringExtra(url, url.lastIndexOf("/") + 1, detailsIntent, "id");
        detailsIntent.putExtra("projectID", selectedFeed.convId);
        detailsIntent.putExtra("post_type", selectedFeed.category);
        String header = selectedFeed.companyNewsHeader;
        if (header == null)
            header = "";
        detailsIntent.putExtra("headertitle", header);
        detailsIntent.putExtra("showHeaderBar", true);
        parentActivity.isActivityPerformed = true;
        startActivity(detailsIntent);
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    private void openTaskDetails(Feed feed) {
        // The task id is the segment after the last '/', cut at the last '?' when one exists:
        // ".../tasks/77?x=1" and ".../tasks/77" both give "77", and a null url gives "".
        String feedTaskUrl = feed.feedAdditionalInfoUrl;
        String url = "";

        if (feedTaskUrl != null) {
            int startIndex = 0;
            int lastIndex = 0;
            if (feedTaskUrl.contains("?")) {
                lastIndex = feedTaskUrl.lastIndexOf('/');
                startIndex = feedTaskUrl.lastIndexOf('?');
                url = feedTaskUrl.substring(lastIndex + 1, startIndex);
            } else {
                lastIndex = feedTaskUrl.lastIndexOf('/');
                startIndex = feedTaskUrl.length();
                url = feedTaskUrl.substring(lastIndex + 1, startIndex);
            }
        }

        Intent detailsIntent = new Intent(parentActivity, AdvancedTaskDetails.class);
        detailsIntent.putExtra("task_id", "" + url);
        detailsIntent.putExtra("FROM_LINK", true);
        parentActivity.isActivityPerformed = true;
        startActivity(detailsIntent);
        isFromOnActivityResult = true;
    }

    private void openWebViewDetails(Feed feed) {
        Intent detailsIntent = new Intent(parentActivity, BaseWebView.class);
        String urlTemp = feed.detailsURL;
        if (urlTemp == null)
            urlTemp = "";
        if (!urlTemp.startsWith("https://"))
            urlTemp = "https://" + urlTemp;
        detailsIntent.putExtra("url", urlTemp);
        detailsIntent.putExtra("feed_id", feed.id);
        String header = feed.companyNewsHeader;
        if (header == null)
            header = "";
        detailsIntent.putExtra("headertitle", header);
        detailsIntent.putExtra("showHeaderBar", true);
        parentActivity.isActivityPerformed = true;
        startActivity(detailsIntent);
        isFromOnActivityResult = true;
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    private void openIdeaCampaignDetail(Feed feed) {

        // When Utility.isLatestServer returns 1 the native campaign screen opens; otherwise it
        // falls back to the web view.
        if (Utility.isLatestServer(parentActivity) == 1) {
            String url;
            if (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://"))
                url = feed.detailsURL;
            else
                url = "https://" + feed.detailsURL;

            Intent detailsIntent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);

            IntentExtrasUtils.putSubstringExtra(url, url.lastIndexOf("/") + 1, detailsIntent, "id");
            parentActivity.isActivityPerformed = true;
            startActivity(detailsIntent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            isFromOnActivityResult = true;
        } else {
            if (feed == null)
                return;
            openWebViewDetails(feed);
        }
    }

    private void openIdeaDetail(Feed feed) {
        // When Utility.isLatestServer returns 1 the native idea screen opens with the feed id;
        // otherwise the feed's details URL opens in the web view.
        if (Utility.isLatestServer(parentActivity) == 1) {
            Intent detailsIntent = new Intent(getParentActivity(), IdeaDetailView.class);
            detailsIntent.putExtra("id", feed.id);
            parentActivity.isActivityPerformed = true;
            startActivity(detailsIntent);
            isFromOnActivityResult = true;
        } else {
            if (feed == null)
                return;
            openWebViewDetails(feed);
        }
    }

    /**
     * Reads "feed" and "type" from the tag map, dismisses the reaction popup (which must already
     * exist), then sends a "Like" reaction for "do" or removes it for "undo"; any other type only
     * closes the popup.
     */
    private void handleLikeReaction(View v) {
        HashMap tag = (HashMap) v.getTag();
        Feed feedObj = (Feed) tag.get("feed");
        String requestType = (String) tag.get("type");
        reactionPopup.dismiss();
        if (requestType.equalsIgnoreCase("do")) {
            sendLikeReaction(feedObj, "Like");
        } else if (requestType.equalsIgnoreCase("undo")) {
            sendUndoLikeReaction(feedObj, "Like");
        }
    }

    /**
     * Same tag contract as handleLikeReaction, for the "SuperLike" reaction.
     */
    private void handleSuperLikeReaction(View v) {
        HashMap tag = (HashMap) v.getTag();
        Feed feedObj = (Feed) tag.get("feed");
        String requestType = (String) tag.get("type");
        reactionPopup.dismiss();
        if (requestType.equalsIgnoreCase("do")) {
            sendLikeReaction(feedObj, "SuperLike");
        } else if (requestType.equalsIgnoreCase("undo")) {
            sendUndoLikeReaction(feedObj, "SuperLike");
        }
    }

    /**
     * Same tag contract as handleLikeReaction, for the "Haha" reaction.
     */
    private void handleHahaReaction(View v) {
        HashMap tag = (HashMap) v.getTag();
        Feed feedObj = (Feed) tag.get("feed");
        String requestType = (String) tag.get("type");
        reactionPopup.dismiss();
        if (requestType.equalsIgnoreCase("do")) {
            sendLikeReaction(feedObj, "Haha");
        } else if (requestType.equalsIgnoreCase("undo")) {
            sendUndoLikeReaction(feedObj, "Haha");
        }
    }

    /**
     * Same tag contract as handleLikeReaction, for the "Yay" reaction.
     */
    private void handleYayReaction(View v) {
        HashMap tag = (HashMap) v.getTag();
        Feed feedObj = (Feed) tag.get("feed");
        String requestType = (String) tag.get("type");
        reactionPopup.dismiss();
        if (requestType.equalsIgnoreCase("do")) {
            sendLikeReaction(feedObj, "Yay");
        } else if (requestType.equalsIgnoreCase("undo")) {
            sendUndoLikeReaction(feedObj, "Yay");
        }
    }

    /**
     * Same tag contract as handleLikeReaction, for the "Wow" reaction.
     */
    private void handleWowReaction(View v) {
        HashMap tag = (HashMap) v.getTag();
        Feed feedObj = (Feed) tag.get("feed");
        String requestType = (String) tag.get("type");
        reactionPopup.dismiss();
        if (requestType.equalsIgnoreCase("do")) {
            sendLikeReaction(feedObj, "Wow");
        } else if (requestType.equalsIgnoreCase("undo")) {
            sendUndoLikeReaction(feedObj, "Wow");
        }
    }

    /**
     * Same tag contract as handleLikeReaction, for the "Sad" reaction.
     */
    private void handleSadReaction(View v) {
        HashMap tag = (HashMap) v.getTag();
        Feed feedObj = (Feed) tag.get("feed");
        String requestType = (String) tag.get("type");
        reactionPopup.dismiss();
        if (requestType.equalsIgnoreCase("do")) {
            sendLikeReaction(feedObj, "Sad");
        } else if (requestType.equalsIgnoreCase("undo")) {
            sendUndoLikeReaction(feedObj, "Sad");
        }
    }

    /**
     * Acts on selectedFeed, which must be set; position only picks the row to refresh. It sends
     * the read request with the options below, clears isUnseen locally, calls markFeedAsRead,
     * records the feed in unreadFeedsList under its id, and forces a refresh when filter 0 is
     * selected.
     */
    private void markSelectedFeedAsRead(int position) {
        Hashtable markAsReadHt = new Hashtable();
        markAsReadHt.put("from", 9);
        markAsReadHt.put("isDirectMessage", false);
        markAsReadHt.put("fromTab", "");
        RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, selectedFeed.id, markAsReadHt);
        selectedFeed.isUnseen = false;
        markFeedAsRead(selectedFeed.id);
        notifyPosition(position);
        FeedsCache.unreadFeedsList.put(selectedFeed.id, selectedFeed != null ? selectedFeed : "");
        if (parentActivity.selectedFilterPosition == 0) {
            forceRefresh();
        }
    }

    /**
     * Empty here; subclasses may override it to reload the list after a feed is marked read under
     * filter 0.
     */
    protected void forceRefresh() {
    }

    private void showLinkChooser() {
        if (feedLinks != null) {
            // With several links the user picks one from a chooser; with exactly one it opens at
            // once.
            if (feedLinks.size() > 1) {
                AlertDialog.Builder choiceDialog = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.select_str));
                choiceDialog.setItems(
                        (CharSequence[]) feedLinks.toArray(new CharSequence[feedLinks.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openLink(which);
                            }
                        }).create().show();
            } else
                openLink(0);
        }
    }

    private void openLink(int position) {
        Intent linkShare = new Intent(parentActivity, LinkShare.class);
        linkShare.putExtra("link", (String) feedLinks.get(position));
        parentActivity.isActivityPerformed = true;
        startActivity(linkShare);
    }

    private void restoreFeedState() {
        // Only posted feeds (positive id) set menuHeading and feedID; the feed's isUpdating flag
        // moves to the parent and is cleared on the feed, so the context menu is skipped only
        // once.
        if (Integer.parseInt(selectedFeed.id) > 0) {
            menuHeading = selectedFeed.name;
            feedID = selectedFeed.id;

            parentActivity.isUpdating = selectedFeed.isUpdating;
            selectedFeed.isUpdating = false;
        }
    }

    private void sendLikeReaction(Feed feed, String reactionType) {
        Log.d("OLD FEED", feed.id);
        if (!Utility.isNetworkAvailable(parentActivity)) {
            MAToast.makeText(parentActivity, (getString(R.string.network_error)), Toast.LENGTH_LONG);
        } else {
            // The request uses the instance held in feedsList, found by equals, so the object the
            // adapter shows is the one updated; feeds not in the list send nothing.
            if (feedsList.contains(feed)) {
                Feed feedObj = (Feed) feedsList.get(feedsList.indexOf(feed));
                Log.d("NEW FEED FROM LIST", feedObj.id);
                RequestUtility.sendLikeFeedRequest(feedObj, parentActivity, reactionType);
                notifyPosition(selectedPosition);
            }
        }
    }


    private void sendUndoLikeReaction(Feed feed, String reactionType) {
        Log.d("OLD FEED", feed.id);
        if (!Utility.isNetworkAvailable(parentActivity)) {
            MAToast.makeText(parentActivity, (getString(R.string.network_error)), Toast.LENGTH_LONG);
        } else {
            // Same lookup as sendLikeReaction, so an undo for a feed not in the list sends
            // nothing.
            if (feedsList.contains(feed)) {
                Feed feedObj = (Feed) feedsList.get(feedsList.indexOf(feed));
                Log.d("NEW FEED FROM LIST", feedObj.id);
                RequestUtility.sendUndoLikeFeedRequest(feedObj, parentActivity, reactionType);
                notifyPosition(selectedPosition);
            }
        }
    }

    private void openFeedDetails(Feed feedObj, boolean shouldOpenCommentView) {
        feedID = feedObj.feedId;
        // Feeds with a pending delete or hide are not opened; otherwise the details screen opens
        // with request code 13 and the feed is passed to markFeedAsRead.
        if (!FeedsCache.getInstance().isUpdating(feedID)) {
            Intent detailsIntent = new Intent(parentActivity, FeedDetailsView.class);
            detailsIntent.putExtra("feedId", feedID);
            detailsIntent.putExtra("focusComments", shouldOpenCommentView);
            detailsIntent.putExtra("fromTab", "");
            FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false);
            markFeedAsRead(feedObj.id);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(detailsIntent, 13);
        }
    }

    protected void openDetailsView() {
        // Uses the feedID field set by restoreFeedState rather than reading selectedFeed again.
        if (Integer.parseInt(selectedFeed.feedId) > 0) {
            Intent detailsIntent = new Intent(parentActivity, FeedDetailsView.class);
            detailsIntent.putExtra("feedId", feedID);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(detailsIntent, 13);
        }
    }

    /**
     * Empty here; subclasses may override it to request count more rows older than the olderThan
     * timestamp ("" for an empty list).
     */
    protected void sendOldFeedsRequest(int count, String olderThan) {

    }

    protected void setFeedsList(ArrayList feedsListL) {
        if (this.feedsList == null)
            this.feedsList = new ArrayList();
        // A null argument keeps the current rows; otherwise the contents are replaced in place.
        if (feedsListL != null) {
            this.feedsList.clear();
            this.feedsList.addAll(feedsListL);
        }
    }

    /**
     * Same sequence as sendHideFeed, but sends the delete request for selectedFeed.
     */
    static void sendDeleteFeed(BaseRecognitionFeedListFragment fragment) {
        fragment.selectedPosition = -1;
        ProgressDialogHandler.show(fragment.parentActivity, fragment.getString(R.string.processing_str), true, false, "3");
        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(fragment.selectedFeed.feedId), true);
        RequestUtility.sendDeleteFeedRequest(fragment.selectedFeed, fragment.parentActivity);
    }

    private void sendRsvp(Feed feed, int option) {
        // Option 0 means "Y" and any other option "N"; a status equal to the current one sends
        // nothing.
        String status = "N";
        if (option == 0)
            status = "Y";

        EditText ktComment = rsvpDialog.findViewById(R.id.ed_comment);
        String comment = ktComment.getText().toString();

        if (!status.equalsIgnoreCase(feed.feedEventRSVPValue)) {
            String[] params = new String[]{
                    Engage.felixId + "", status, comment, feed.id
            };
            HashMap<String, Object> newRsvpHm = new HashMap<>();
            // The previous status is carried in the request's extra map, and the local value is
            // updated before any response arrives.
            newRsvpHm.put("feed_event_status", feed.feedEventRSVPValue);
            String url = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feed.feedEventID + "/rsvp.json";
            Transaction transactionObj = new Transaction(1, "POST", url, Utility.getCookie(), 130, params,
                    Cache.responseHandler, parentActivity, newRsvpHm, 1);
            TransactionQManager.getInstance().addRoRToQueue(transactionObj);
            feed.feedEventRSVPValue = Utility.decodeUnicode(status);

            notifyPosition(selectedPosition);
        }
    }

    protected void refreshFeeds(boolean forceRefresh) {
        // Skips unless the static not-sent flag is set or the refresh is forced; it posts -130
        // first so the loading state shows before RequestUtility.refreshFeeds runs, then brings
        // the footer back.
        if ((Cache.refreshFeedsRequestNotSent || forceRefresh)) {
            this.parentActivity = getParentActivity();
            if (this.parentActivity == null) {
                return;
            }
            Message msg = this.parentActivity.mHandler.obtainMessage(
                    2, -130,
                    -130);
            parentActivity.mHandler.sendMessage(msg);
            RequestUtility.refreshFeeds(parentActivity, parentActivity.getApplicationContext());
            isFooterRemoved = false;
        }
    }

    protected void retryFeedRequest(Feed feed) {
        // Reopens the compose screen that fits the failed post: FAV as an update, WAL on the
        // recipient's wall, GRP by category ("" for a team update, RC or I), and any other type as
        // a direct message, which must then be a DirectMessage instance.
        if (feed.feedType.equalsIgnoreCase("FAV")) {
            Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
            shareIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
            shareIntent.putExtra("feedId", feed.id);
            startActivity(shareIntent);
            parentActivity.isActivityPerformed = true;
        } else if (feed.feedType.equalsIgnoreCase("WAL")) {
            Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
            shareIntent.putExtra("shareValue", 203);
            shareIntent.putExtra("feedId", feed.id);
            shareIntent.putExtra("felixId", feed.toUserId);
            startActivity(shareIntent);
            parentActivity.isActivityPerformed = true;
        } else if (feed.feedType.equalsIgnoreCase("GRP")) {
            String category = feed.category;
            // A team update is only retried when its team is still in MATeamsCache; otherwise
            // nothing opens.
            if (category != null && category.equalsIgnoreCase("")) {
                MModel project = MATeamsCache.getProject(feed.convId);
                if (project != null) {
                    Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                    shareIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                    shareIntent.putExtra("feedId", feed.id);
                    shareIntent.putExtra("projectId", project.id);
                    startActivity(shareIntent);
                    parentActivity.isActivityPerformed = true;
                }
            } else if (category != null && category.equalsIgnoreCase("RC")) {
                Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                shareIntent.putExtra("FILTER_STRING", getString(R.string.str_give_recognition));
                shareIntent.putExtra("feedId", feed.id);
                if (feed.convId != null && !feed.convId.equalsIgnoreCase("")) {
                    MModel project = MATeamsCache.getProject(feed.convId);
                    if (project != null)
                        shareIntent.putExtra("projectId", project.id);
                }
                startActivity(shareIntent);
                parentActivity.isActivityPerformed = true;
            } else if (category != null && category.equalsIgnoreCase("I")) {
                Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                shareIntent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                shareIntent.putExtra("feedId", feed.id);
                startActivity(shareIntent);
                parentActivity.isActivityPerformed = true;
            }
        } else {
            // any other feed type is retried as a direct message
            DirectMessage directMessage = (DirectMessage) feed;
            Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
            shareIntent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
            shareIntent.putExtra("feedId", directMessage.id);
            shareIntent.putExtra("isDirectMessage", true);
            shareIntent.putStringArrayListExtra("userIDList", directMessage.toUserIDList);
            startActivity(shareIntent);
            parentActivity.isActivityPerformed = true;
        }
    }

    /**
     * Applies the vote locally before sending: a new Comment is inserted at the top, commentCount
     * and the chosen options' tallies go up and yourVote is set, then request 129 is queued with
     * comment text, option id, session id and feed id.
     */
    protected void sendVoteRequest(String optionID, String commentText, Feed feed) {
        if (feed == null)
            return;

        String[] str = new String[4];

        str[0] = commentText;
        str[1] = "" + optionID;
        str[2] = Engage.sessionId;
        str[3] = feed.id;

        Comment comment = new Comment("", commentText, Engage.myName, "Android", "" + Calendar.getInstance().getTimeInMillis(), Engage.felixId);

        EngageUser user;
        if ((user = Engage.myUser) != null) {
            String photoURL = user.imageUrl;
            if (photoURL != null)
                comment.senderImgURL = photoURL;
        }

        comment.senderImgURL = Utility.convertToHDImage(comment.senderImgURL);
        comment.optionID = optionID;


        comment.createdAt = comment.updatedAt;
        feed.comments.insertElementAt(comment, 0);
        feed.commentCount++;

        feed.yourVote = optionID;

        // optionID may be a comma list: "3,5" adds one to options 3 and 5, each of which must
        // already have an entry in pollOptionsValuesMap.
        Vector vector = Utility.decodeString(optionID, ",");

        for (int i = 0; i < vector.size(); i++) {
            int votedOptionID = Integer.parseInt(vector.get(i) + "");
            feed.pollOptionsValuesMap.put(votedOptionID, ((Integer) feed.pollOptionsValuesMap.get(votedOptionID)) + 1);
        }

        String url = Constants.JSON_GET_URL + "feeds/" + feed.id + "/comment.json";

        Transaction transactionObj = new Transaction(1, "POST", url, Utility.getCookie(), 129, str, Cache.responseHandler, parentActivity, comment, 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionObj);

        // The voted row is refreshed at once and the selection cleared.
        notifyPosition(selectedPosition);
        selectedPosition = -1;
    }

    protected void setFooterText(HashMap response) {
        ArrayList feedlist = null;
        try {
            // The page's rows are read from data.FEED_LIST; a missing map or key gives null, which
            // setFooterString treats as an empty page.
            HashMap data = (HashMap) response.get("data");
            if (data != null)
                feedlist = (ArrayList) data.get("FEED_LIST");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        setFooterString(feedlist);
    }


    /**
     * The first call creates the adapter with this fragment as click, load-more, context-menu and
     * chart listener and sets the empty-list text from the configured plural name; later calls
     * refresh one selected row or rebind all rows, updating the footer.
     */
    protected void buildFeedsList(boolean isDimensionChange) {
        // Returns early when the weak handle is gone, so late messages after teardown change
        // nothing.
        if (_instance == null || _instance.get() == null)
            return;
        if (feedsAdapter == null) {
            feedsAdapter = new FeedsListRecyclerAdapter(parentActivity, parentActivity, feedsList, parentActivity.mHandler, (View.OnClickListener) _instance.get(), (OnLoadMoreListener) _instance.get(), (View.OnCreateContextMenuListener) _instance.get(), feedRecyclerView);
            UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);
            feedsAdapter.setIsSearchView(false);
            feedRecyclerView.setAdapter(feedsAdapter);
            feedsAdapter.setChartValueSelectedListener((OnChartValueSelectedListener) _instance.get());
            feedRecyclerView.setCacheManager(feedsAdapter);
            TextView emptyListLabel = mainLayout.findViewById(R.id.empty_list_label);
            emptyListLabel.setText(String.format(getString(R.string.str_format_no_available), ConfigurationCache.RecognitionPluralName));
        } else {
            if (selectedPosition != -1) {
                feedsAdapter.notifyItemChanged(selectedPosition);
                Log.d("FeedsList", ("buildFeedsList() - selPosition " + selectedPosition));
                selectedPosition = -1;
            } else {
                feedsAdapter.setFeedList(feedsList);
                // The load-more footer shows only when there are rows and no "no more feeds"
                // message has been seen.
                if (feedsList.size() == 0 || isFooterRemoved)
                    feedsAdapter.setFooter(false);
                else
                    feedsAdapter.setFooter(true);
                feedsAdapter.setIsSearchView(false);
                feedsAdapter.setIsLoading(false);
                feedsAdapter.notifyDataSetChanged();
            }
            Log.d("FeedsList", ("buildFeedsList() - refreshing adapter"));
        }
        feedRecyclerView.setVisibility(View.VISIBLE);
        feedRecyclerView.requestFocus();
    }

    protected void updateUI() {
        buildFeedsList(false);
    }

    protected void setFeedsListState() {
        // The spinner is stopped here only for an instance whose class is exactly this base class,
        // so subclass instances keep it; the header loader is then always hidden, which needs
        // headerBar to be set.
        if (mainLayout.findViewById(R.id.click_to_reload) != null && mainLayout.findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE && Cache.isDataAvailable()) {
            if (mSwipeRefreshLayout != null && Cache.refreshFeedsRequestNotSent) {
                if (((BaseRecognitionFeedListFragment) _instance.get()).getClass() == BaseRecognitionFeedListFragment.class) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
        parentActivity.headerBar.hideProgressLoaderInUI();
    }

    private void copyFeedLink() {
        // A confirmation is posted only when the copy succeeds.
        if (Utility.copytext(selectedFeed.mLink, parentActivity)) {
            Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            parentActivity.mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onSelectReaction(String type, ReactionView.Emoticon emoticon) {
        // Reactions from ReactionView are matched by display label, "Super\nLike" with its line
        // break; the emoticon's action map is wrapped in a throwaway View so the same handlers as
        // the popup buttons can be used, and an unknown label only closes the popup.
        View view = new View(parentActivity);
        switch (type) {
            case "Like":
                view.setTag(emoticon.getActionMap());
                handleLikeReaction(view);
                break;
            case "Super\nLike":
                view.setTag(emoticon.getActionMap());
                handleSuperLikeReaction(view);
                break;
            case "HaHa":
                view.setTag(emoticon.getActionMap());
                handleHahaReaction(view);
                break;
            case "Yay":
                view.setTag(emoticon.getActionMap());
                handleYayReaction(view);
                break;
            case "Wow":
                view.setTag(emoticon.getActionMap());
                handleWowReaction(view);
                break;
            case "Sad":
                view.setTag(emoticon.getActionMap());
                handleSadReaction(view);
                break;
        }
        reactionPopup.dismiss();
    }
}
