/*
 * Base fragment for a questions feed list shown inside QuestionsActivity. It renders feedsList
 * through a FeedsListRecyclerAdapter on a SwipeMenuRecyclerView and turns row taps, long-press
 * menus, the more-actions dialog and reaction picks into intents or server requests. Network
 * results arrive in cacheModified, which sorts them by request type and posts Messages to the
 * parent's mHandler. Those messages come back into handleUI, which rebuilds or redraws the list,
 * shows toasts and updates the footer state. Row actions share mutable state (selectedFeed,
 * selectedPosition, selectedFeedId, feedLinks, longPressViewId), so a row must be chosen by a
 * long-press, a more_action tap or a tagged click before the menu and dialog handlers read it.
 * Subclasses supply setFeedListByFilter, sendOldFeedsRequest and handleMarkAsReadRequest, and
 * paging is gated by isRequestPending, reachedEnd and isFooterRemoved.
 */
package com.ms.engage.ui.feed.questions;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.IntentExtrasUtils;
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
import com.ms.engage.ui.PageDetailActivity;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * The fragment implements each callback interface itself, so one instance, reached through
 * _instance, can be handed to the adapter, PushService and Cache as click, load-more,
 * context-menu, chart, push, colleague and reaction listener.
 */
public abstract class BaseQuestionsFeedListFragment extends Fragment implements IGotFeedsList, SwipeRefreshLayout.OnRefreshListener, IPushNotifier, IGotColleagueDetailsNotifier,
        View.OnClickListener, OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener {

    public static final int DEFAULT_VALUE = 0;
    public ArrayList readFeedIDList;
    /**
     * Weak self-reference created in onCreateView and restored in onStart. buildFeedsList leaves
     * the adapter untouched while it is unset or cleared, and each registration casts it to the
     * listener interface it needs.
     */
    public WeakReference _instance;
    protected ArrayList feedsList = new ArrayList<>();
    protected SwipeMenuRecyclerView feedRecyclerView;
    protected QuestionsActivity parentActivity;
    protected LinearLayout mainLayout;
    /**
     * Set when handleUI gets the -131 end-of-data message, after which buildFeedsList hides the
     * load-more footer. refreshFeeds and teamChangeRefresh clear it again.
     */
    protected boolean isFooterRemoved;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Team filter text the list was last reloaded for. teamChangeRefresh compares
     * Cache.selectedFilterTeam against it to decide whether to reload.
     */
    public String lastRefresh = "";
    private FeedsListRecyclerAdapter feedsAdapter;
    /**
     * Adapter row that the last action touched, or -1 for none. buildFeedsList redraws only this
     * row when it is set and then resets it. notifyPosition treats -1 as a request to redraw the
     * whole list.
     */
    private int selectedPosition = -1;
    /**
     * Error text from the latest failed feed response. It is null when the server returned code
     * 1003, so no toast follows.
     */
    private String errorMessage;
    /**
     * True once a page request failed or came back empty. The old-feeds footer tap may then send
     * again even while isRequestPending is still set.
     */
    private boolean reachedEnd;
    /**
     * Keeps onLoadMore from sending duplicate page requests. It is set when a page request goes
     * out and cleared when any handled feed response arrives. It is set again on an error or an
     * empty page, which stops scrolling from fetching more.
     */
    private boolean isRequestPending;
    /**
     * Links found in the chosen feed's text, or handed in by the more_action tag, used by the View
     * link action. It is null when the feed has none.
     */
    private List feedLinks = null;
    /**
     * View id of the last long-pressed or more_action view. Its text form is also passed to
     * updateIsUpdatingFlag when request types 7 and 88 fail.
     */
    private long longPressViewId;
    private Feed selectedFeed;
    /**
     * Title for the context menu, copied from the selected feed's name by loadSelectedFeedState.
     */
    private String menuHeading;
    private Dialog moreActionsDialog;
    /**
     * Single-letter watch subcategory chosen for selectedFeed. applyWatchChange reads "N" as
     * unwatch and any other letter as watch.
     */
    private String watchCategory;
    private AlertDialog categoryDialog;
    private String selectedFeedId;
    private Dialog voteDialog;
    private Dialog rsvpDialog;
    /**
     * Popup opened from the like button. onSelectReaction and the reaction handlers dismiss it
     * after a choice.
     */
    private RelativePopupWindow reactionPopup;

    /**
     * Sends the mark-as-read request for selectedFeed, clears its unseen flag locally and redraws
     * the given row (-1 redraws every row). It then records the id in FeedsCache.unreadFeedsList.
     * selectedFeed must already point at the feed before the call.
     */
    private void markFeedAsRead(int position) {
        Hashtable params = new Hashtable<>();
        params.put("from", 9);
        params.put("isDirectMessage", false);
        params.put("fromTab", "");

        RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, ((MModel) selectedFeed).id, params);
        // The local flag changes before any reply, so the row loses its unread look at once
        // instead of waiting for the server.
        selectedFeed.isUnseen = false;
        notifyPosition(position);
        //Update the unread list
        FeedsCache.unreadFeedsList.put(((MModel) selectedFeed).id, selectedFeed != null ? selectedFeed : "");
    }

    /**
     * Hook for subclasses; this base class does nothing here.
     */
    protected void handleMarkAsReadRequest() {
    }

    /** A link picked from the feed's link list (FragmentDialogClickListener) opens. */
    public static void onLinkItemSelected(BaseQuestionsFeedListFragment fragment, DialogInterface dialog, int which) {
        fragment.openLinkAt(which);
    }

    /** The vote dialog's cancel (DialogActionClickListener): the keyboard closes with the dialog. */
    public static void hideKeyboardAndDismiss(BaseQuestionsFeedListFragment fragment, EditText editText, View view) {
        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (fragment.voteDialog != null)
            fragment.voteDialog.dismiss();
    }

    /**
     * Opens the link at this index in the LinkShare screen, so feedLinks must be non-null and hold
     * that index. Like every launch in this class, it sets isActivityPerformed on the parent
     * first.
     */
    private void openLinkAt(int index) {
        Intent linkIntent = new Intent(parentActivity, LinkShare.class);
        linkIntent.putExtra("link", (String) feedLinks.get(index));
        parentActivity.isActivityPerformed = true;
        startActivity(linkIntent);
    }

    /**
     * Copies the heading and id from selectedFeed for the context menu. It also moves the feed's
     * isUpdating flag onto the parent and clears it on the feed, and onCreateContextMenu then adds
     * no items while parentActivity.isUpdating is true. Feeds whose id parses to zero or below are
     * skipped, and an id that is not a number throws NumberFormatException.
     */
    private void loadSelectedFeedState() {
        //Load State of Feed on Touch
        if (Integer.parseInt(((MModel) selectedFeed).id) > 0) {
            menuHeading = selectedFeed.name;
            selectedFeedId = selectedFeed.id;
            parentActivity.isUpdating = selectedFeed.isUpdating;
            selectedFeed.isUpdating = false;
        }
    }

    /**
     * Fills parentActivity from getActivity only when it is null. The result can still be null
     * while the fragment is detached, which is why callers test it.
     */
    private QuestionsActivity getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (QuestionsActivity) getActivity();
        }
        return parentActivity;
    }

    /**
     * Redraw entry for subclasses; it always rebuilds without the footer flag.
     */
    protected void updateUI() {
        buildFeedsList(false);
    }

    /**
     * The first call creates the adapter, wires this fragment in as click, load-more, context-menu
     * and chart listener, and sets the empty-list label. Later calls either redraw just
     * selectedPosition and reset it to -1, or replace the whole list and work out the footer. The
     * adapter and recycler work only runs while _instance still holds this fragment.
     */
    protected void buildFeedsList(boolean hasFooter) {
        if (_instance != null && _instance.get() != null) {
            if (feedsAdapter == null) {
                // The same feedsList object is handed to the adapter, which is why setFeedsList
                // changes the list's contents rather than replacing it.
                feedsAdapter = new FeedsListRecyclerAdapter(parentActivity, parentActivity, feedsList, parentActivity.mHandler,
                        (View.OnClickListener) _instance.get(), (OnLoadMoreListener) _instance.get(), (View.OnCreateContextMenuListener) _instance.get(), feedRecyclerView);

                UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);

                feedsAdapter.setIsSearchView(false);
                feedRecyclerView.setAdapter(feedsAdapter);
                feedsAdapter.setChartValueSelectedListener((OnChartValueSelectedListener) _instance.get());
                feedRecyclerView.setCacheManager(feedsAdapter);
                ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));
            } else {
                // A pending single-row change wins over a full reload. For example, after a like
                // on row 5, only row 5 is rebound and the list data is not replaced.
                if (selectedPosition != -1) {
                    feedsAdapter.notifyItemChanged(selectedPosition);
                    Log.d("FeedsList", "buildFeedsList() - selPosition " + selectedPosition);
                    selectedPosition = -1;
                } else {
                    feedsAdapter.setFeedList(feedsList);
                    // The footer shows only for a non-empty list that has not reached its end. For
                    // example, 20 feeds with isFooterRemoved false show it, while 0 feeds, or
                    // isFooterRemoved true, hide it.
                    if ((feedsList.size() == 0) || isFooterRemoved) {
                        feedsAdapter.setFooter(false);
                    } else {
                        feedsAdapter.setFooter(true);
                    }
                    feedsAdapter.setIsSearchView(false);
                    feedsAdapter.setIsLoading(false);
                    feedsAdapter.notifyDataSetChanged();
                }
                Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
            }
            feedRecyclerView.setVisibility(View.VISIBLE);
            feedRecyclerView.requestFocus();
        }

        // This runs even when _instance is gone. An empty list asks the parent to expand its tab
        // layout.
        if (feedsList.isEmpty()) {
            parentActivity.expandTabLayout();
        }
    }

    /**
     * Sets the feeds list based on the filter position
     *
     * @param filterPosition position of the filter
     */
    protected void setFeedListByFilter(int filterPosition) {

    }

    /**
     * Releases each player the container reports as playing. It runs before a row tap opens a feed
     * and before the full redraw for message 403.
     */
    private void releaseVideoPlayers() {
        List<ToroPlayer> candidates = feedRecyclerView.filterBy(Container.Filter.PLAYING);
        for (ToroPlayer player : candidates) {
            player.release();
        }
    }

    /**
     * Response callback. It dismisses the "3" progress dialog, then, for the request types listed
     * below, turns the result into handler messages with what 1, arg1 set to the request type, and
     * arg2 set to 3 on success or 4 on error. handleUI processes those messages later. Types that
     * do not return early finish by posting a (2, -135) message that refreshes the options menu,
     * and the method hands back the response it was given.
     */
    public MResponse cacheModified(MTransaction transaction) {
        ProgressDialogHandler.dismiss(parentActivity, "3");
        MResponse mResponse = transaction.mResponse;
        HashMap response = mResponse.response;
        int requestType = transaction.requestType;
        // The response can arrive before onAttach has set the field, so the activity is fetched
        // here before any handler use.
        if (parentActivity == null) {
            parentActivity = (QuestionsActivity) getActivity();
        }
        boolean isFeedRequest;
        // Only these request types are processed below; any other type goes straight to the
        // menu-refresh message at the end.
        switch (requestType) {
            case 6:
            case 7:
            case 44:
            case 73:
            case 74:
            case 75:
            case 76:
            case 79:
            case 80:
            case 81:
            case 82:
            case 84:
            case 88:
            case 342:
            case 367:
                isFeedRequest = true;
                break;
            default:
                isFeedRequest = false;
                break;
        }
        if (isFeedRequest) {
            // Any handled feed response ends the pending page request, so onLoadMore may fire
            // again.
            isRequestPending = false;
            // A response that another listener has already marked handled is left alone apart from
            // the final menu refresh.
            if (!mResponse.isHandled) {
                String successMessage = "";
                if (mResponse.isError) {
                    errorMessage = mResponse.errorString;
                    String code = mResponse.code;
                    // Code "1003" with an error string clears errorMessage. The error messages
                    // sent below then carry null, and handleUI shows no toast for them.
                    if (code != null && code.trim().length() > 0 && code.equalsIgnoreCase("1003")
                            && mResponse.errorString != null) {
                        errorMessage = null;
                    }
                    // Errors stop paging. isRequestPending and reachedEnd stay true until
                    // onResume, a team change or a later feed response clears the pending flag.
                    isRequestPending = true;
                    reachedEnd = true;
                    // The paging and filter types are marked handled here so no other listener
                    // reports the same failure.
                    if (requestType == 73 || requestType == 74 || requestType == 75 || requestType == 76
                            || requestType == 79 || requestType == 80 || requestType == 81 || requestType == 82) {
                        mResponse.isHandled = true;
                    }
                    if (requestType == 6 || requestType == 342) {
                        Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorMessage);
                        parentActivity.mHandler.sendMessage(msg);
                    }
                    // Type 367 falls back to a generic details-unavailable text and posts it as a
                    // what -1 message, which handleUI itself does not process. When the response
                    // status is FEED_FLAGGED, it also posts an arg2 3 message, which makes
                    // handleUI re-filter and rebuild the list.
                    if (requestType == 367) {
                        ProgressDialogHandler.dismiss(parentActivity, "3");
                        if (errorMessage == null || errorMessage.length() <= 0) {
                            errorMessage = getString(R.string.feed_details_unavailable);
                        }
                        Message msg = parentActivity.mHandler.obtainMessage(-1, 1, 1, errorMessage);
                        parentActivity.mHandler.sendMessage(msg);
                        if (mResponse.response.get("status") != null
                                && mResponse.response.get("status").equals("FEED_FLAGGED")) {
                            Message flaggedMsg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                            parentActivity.mHandler.sendMessage(flaggedMsg);
                        }
                    }
                    // On failure, types 7 and 88 clear the updating flag keyed by longPressViewId,
                    // so that feed is no longer treated as busy.
                    if (requestType == 7) {
                        mResponse.isHandled = true;
                        FeedsCache.getInstance().updateIsUpdatingFlag("" + longPressViewId, false);
                    }
                    if (requestType == 88) {
                        mResponse.isHandled = true;
                        FeedsCache.getInstance().updateIsUpdatingFlag("" + longPressViewId, false);
                    }
                    // Resetting these Cache flags lets the next refreshFeeds(false) call send a
                    // request again.
                    Cache.isWhatsNewRequestSent = false;
                    Cache.refreshFeedsRequestNotSent = true;
                    // General error message for every handled type. handleUI toasts its string for
                    // the 73–84 group and rebuilds the list for 44, 6 and 342.
                    Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorMessage);
                    parentActivity.mHandler.sendMessage(msg);
                } else {
                    // These types first post a success message without a payload, so handleUI
                    // checks the footer against the whole feedsList. Execution then continues to
                    // the general success message below.
                    if (requestType == 74 || requestType == 76 || requestType == 80 || requestType == 82) {
                        Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                        parentActivity.mHandler.sendMessage(msg);
                    }
                    if (requestType == 6 || requestType == 342) {
                        Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, errorMessage);
                        parentActivity.mHandler.sendMessage(msg);
                    }
                    // Type 367 sets result 101 on the parent and takes data.success.message from
                    // the response as the toast text. It returns before the trailing menu-refresh
                    // message.
                    if (requestType == 367) {
                        ProgressDialogHandler.dismiss(parentActivity, "3");
                        parentActivity.setResult(101);
                        HashMap data = (HashMap) response.get("data");
                        if (data != null && data.containsKey("success")) {
                            successMessage = CacheIntentUtils.appendMapValue((HashMap) data.get("success"), "message", new StringBuilder());
                        }
                        Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, successMessage);
                        parentActivity.mHandler.sendMessage(msg);
                        return mResponse;
                    }
                    // Type 88 passes the raw response map on; handleUI reads its success and
                    // message keys to offer the hide confirmation.
                    if (requestType == 88 || requestType == 99) {
                        mResponse.isHandled = true;
                        Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, transaction.mResponse.response);
                        parentActivity.mHandler.sendMessage(msg);
                        return mResponse;
                    }
                    // Type 7 posts a success message without a payload; handleUI then re-filters
                    // and rebuilds the list.
                    if (requestType == 7) {
                        mResponse.isHandled = true;
                        Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                        parentActivity.mHandler.sendMessage(msg);
                        return mResponse;
                    }
                    // All remaining types, including 6, 342, 44 and the 73–84 group, post the raw
                    // response map so handleUI can read data.FEED_LIST for the footer check.
                    mResponse.isHandled = true;
                    Message msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, response);
                    parentActivity.mHandler.sendMessage(msg);
                }
            }
        }
        // Asks handleUI, through the -135 code with arg2 2, to invalidate the options menu.
        if (parentActivity != null && parentActivity.mHandler != null) {
            Message msg = parentActivity.mHandler.obtainMessage(2, -135, 2);
            parentActivity.mHandler.sendMessage(msg);
        }
        return mResponse;
    }

    @Override
    public void gotColleagueDetails() {
        try {
            if (feedsAdapter != null) {
                Message msg = parentActivity.mHandler.obtainMessage(2, -132, -132);
                parentActivity.mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotPush(HashMap map) {
        if (map != null && map.size() > 0 && map.containsKey("pushType")) {
            Engage.autoLoginCounter = 0;
            int pushType = (Integer) map.get("pushType");
            if (pushType != 1 && pushType != 2 && pushType != 3 && pushType != 4 && pushType != 5) {
                if (pushType == 8) {
                    if (map.get("from") != null
                            && CacheIntentUtils.appendMapValue(map, "from", new StringBuilder()).equals(Engage.felixId)) {
                        Message msg = parentActivity.mHandler.obtainMessage(2, -167, -167);
                        parentActivity.mHandler.sendMessage(msg);
                    }
                    return;
                }
                if (pushType != 13 && pushType != 14) {
                    return;
                }
            }
            if (map.size() > 0) {
                int type = map.get("pushType") != null ? (Integer) map.get("pushType") : -1;
                // A missing feedId sends null, so handleUI re-sorts no comments and only reloads
                // the list.
                String feedId = map.get("feedId") != null ? CacheIntentUtils.appendMapValue(map, "feedId", new StringBuilder()) : null;
                Message msg = parentActivity.mHandler.obtainMessage(2, -129, type, feedId);
                parentActivity.mHandler.sendMessage(msg);
            }
            // Only types that pass the filter above reach this call, with the raw push type.
            parentActivity.updateNotificationList(pushType);
        }
    }

    /**
     * Dispatcher for handler messages. what 1 carries request results, with the request type in
     * arg1 and the outcome in arg2 (3 for success, 4 for error). what 2 carries UI events keyed by
     * negative codes in arg1, plus 403. what 2 codes not matched here go to
     * parentActivity.handleUIinParent.
     */
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            int arg1 = msg.arg1;
            // Paging and filter requests: both outcomes stop the toolbar loader and the swipe
            // spinner before anything else.
            if (arg1 == 73 || arg1 == 74 || arg1 == 75 || arg1 == 76 || arg1 == 79 || arg1 == 80 || arg1 == 81
                    || arg1 == 84 || arg1 == 82) {
                if (msg.arg2 == 4) {
                    if (getParentActivity() != null && parentActivity.toolBar != null) {
                        parentActivity.toolBar.hideProgressLoaderInUI();
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // An error toast appears only for a non-blank string. Type 84 without a string
                    // rebuilds the list with hasFooter true instead.
                    if (msg.obj != null && msg.obj instanceof String) {
                        if (((String) msg.obj).trim().length() > 0 && getParentActivity() != null) {
                            MAToast.makeText(parentActivity, (String) msg.obj, Toast.LENGTH_SHORT);
                        }
                    } else if (msg.arg1 == 84) {
                        buildFeedsList(true);
                    }
                } else if (msg.arg2 == 3) {
                    if (getParentActivity() != null && parentActivity.toolBar != null) {
                        parentActivity.toolBar.hideProgressLoaderInUI();
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    int requestType = msg.arg1;
                    // For 73, 75, 79 and 81, the footer check uses the page just received
                    // (data.FEED_LIST in the response), not the whole list. For example, with 20
                    // rows shown and an empty FEED_LIST, setFooterString posts -131 and the footer
                    // goes away.
                    if (requestType == 73 || requestType == 75 || requestType == 79 || requestType == 81) {
                        buildFeedsList(false);
                        if (msg.obj != null) {
                            HashMap temp = (HashMap) msg.obj;
                            ArrayList temArrayList = null;
                            try {
                                HashMap data = (HashMap) temp.get("data");
                                if (data != null) {
                                    temArrayList = (ArrayList) data.get("FEED_LIST");
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            setFooterString(temArrayList);
                        } else {
                            setFooterString(feedsList);
                        }
                    } else if (requestType == 74 || requestType == 76 || requestType == 80 || requestType == 82) {
                        buildFeedsList(false);
                        setFooterString(feedsList);
                    } else if (getParentActivity() != null) {
                        parentActivity.handleUIinParent(msg);
                    }
                }
            } else if (arg1 == 44) {
                if (msg.arg2 == 4) {
                    buildFeedsList(false);
                } else {
                    selectedPosition = -1;
                    buildFeedsList(false);
                }
            } else if (arg1 == 7 || arg1 == 367) {
                // Only success is acted on: an optional toast, then the list is re-filtered for
                // the parent's current filter and rebuilt.
                if (msg.arg2 == 3) {
                    if (msg.obj != null && !("" + msg.obj).isEmpty()) {
                        MAToast.makeText(parentActivity, "" + msg.obj, Toast.LENGTH_SHORT);
                    }
                    if (getParentActivity() != null) {
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                    }
                    buildFeedsList(false);
                }
            } else if (arg1 == 88) {
                // The updating flag is cleared for selectedFeed before the outcome is checked, so
                // selectedFeed must still be the feed the request was sent for.
                FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                if (msg.arg2 == 3 && msg.obj != null) {
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                    HashMap temp = (HashMap) msg.obj;
                    // On success the server's message is shown in a dialog. Its confirm button
                    // marks the feed read if it is unseen, deletes it from FeedsCache and reloads
                    // the filtered list, logging any failure.
                    if (temp.containsKey("success") && temp.containsKey("message") && (Boolean) temp.get("success")) {
                        DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
                            try {
                                if (selectedFeed.isUnseen) {
                                    markFeedAsRead(selectedPosition);
                                }
                                FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
                                if (getParentActivity() != null) {
                                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                                }
                                buildFeedsList(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        };
                        UiUtility.showHideFeedDialog(parentActivity, listener, (String) temp.get("message"), selectedFeed.feedId, "3");
                    }
                }
            } else if (arg1 == 99) {
                if (msg.arg2 == 3 && msg.obj != null) {
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                    HashMap temp = (HashMap) msg.obj;
                    if (temp.containsKey("success") && temp.containsKey("message")) {
                        boolean isSuccess = (Boolean) temp.get("success");
                    }
                }
            } else if (arg1 == 6 || arg1 == 342) {
                // Both outcomes re-filter first. An error rebuilds with the footer flag set, and a
                // success only shows a toast when a non-blank string came with it.
                if (getParentActivity() != null) {
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                }
                if (msg.arg2 == 4) {
                    buildFeedsList(true);
                } else if (msg.arg2 == 3) {
                    if (msg.obj instanceof String) {
                        String text = (String) msg.obj;
                        if (text.trim().length() > 0 && getParentActivity() != null) {
                            MAToast.makeText(parentActivity, text, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        } else if (msg.what == 2) {
            int arg1 = msg.arg1;
            // Ends any refresh indicator, re-filters, rebuilds and passes the message on to the
            // parent. Nothing happens if the parent or its toolbar is missing.
            if (arg1 == -168) {
                if (getParentActivity() != null && parentActivity.toolBar != null) {
                    parentActivity.toolBar.hideProgressLoaderInUI();
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                    buildFeedsList(true);
                    parentActivity.handleUIinParent(msg);
                }
            } else if (arg1 == -128) {
                // Scrolls to the row index in msg.obj. A bad index or a payload that is not an
                // Integer is silently ignored.
                try {
                    feedRecyclerView.smoothScrollToPosition((Integer) msg.obj);
                } catch (Exception e) {
                }
            } else if (arg1 == -129) {
                // Push-driven reload. For arg2 3 (push type 3), the cached copy of the pushed feed
                // has its comments re-sorted before the list is rebuilt.
                if (_instance != null && _instance.get() != null) {
                    if (msg.arg2 == 3 && msg.obj != null) {
                        Feed feed = FeedsCache.getInstance().getFeed((String) msg.obj);
                        if (feed != null) {
                            Cache.sortFeedComments(feed.comments);
                        }
                    }
                    if (getParentActivity() != null) {
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                    }
                    buildFeedsList(false);
                }
            } else if (arg1 == -130) {
                // Loading state, posted by refreshFeeds before its request. If the click-to-reload
                // view is showing, the empty view is hidden and either the large progress shows
                // (when there are no rows) or the list reappears with the swipe spinner.
                if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
                    if (mainLayout != null && mainLayout.findViewById(R.id.click_to_reload) != null
                            && mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                        if (feedsList.isEmpty()) {
                            mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                            return;
                        }
                        feedRecyclerView.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(true);
                        return;
                    }
                    // Otherwise, rows are shown if there are any. With no rows, the large progress
                    // shows unless the empty view is already visible.
                    if (feedsList != null && !feedsList.isEmpty()) {
                        feedRecyclerView.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        feedRecyclerView.setVisibility(View.GONE);
                        if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null
                                && mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                            mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            return;
                        }
                        mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    }
                }
            } else if (arg1 == -131) {
                // End of data: the no-more toast and the footer removal happen only while the
                // empty view is hidden, so an empty list shows no toast.
                if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null
                        && mainLayout.findViewById(R.id.empty_data_layout).getVisibility() != View.VISIBLE) {
                    if (getParentActivity() != null) {
                        MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                    }
                    isFooterRemoved = true;
                }
            } else {
                // Colleague details changed (from gotColleagueDetails): every row is redrawn,
                // since the rows may show colleague data.
                if (arg1 == -132 && feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                    return;
                }
                if (arg1 == -133) {
                    // Refreshes the toolbar's unread badges from the cached notification and
                    // conversation counts, and the bottom menu.
                    if (getParentActivity() != null) {
                        if (parentActivity.toolBar != null) {
                            parentActivity.toolBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                        }
                        if (getParentActivity().bottomMenuAdapter != null) {
                            getParentActivity().bottomMenuAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (arg1 == -134) {
                    if (msg.arg2 == 3) {
                        // Dismisses the login progress dialogs tagged IMPLICIT_LOGGING and
                        // LOGGING; a failure is logged.
                        try {
                            if (getParentActivity() != null) {
                                ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                                ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
                                ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (arg1 == -135) {
                    if (msg.arg2 == 2 && getParentActivity() != null) {
                        GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
                    }
                } else if (arg1 == -203) {
                    if (feedsAdapter != null) {
                        feedsAdapter.notifyDataSetChanged();
                    }
                } else if (arg1 == -167) {
                    if (getParentActivity() != null) {
                        // Refreshes the menu drawer, passing true only when the parent's landing
                        // page value is "D" (ignoring case).
                        if (parentActivity.landingPage.equalsIgnoreCase("D")) {
                            parentActivity.updateMenuDrawer(true);
                        } else {
                            parentActivity.updateMenuDrawer(false);
                        }
                    }
                } else if (arg1 == 403) {
                    // Players are released before the full redraw so rebound rows start without a
                    // playing video.
                    if (getParentActivity() != null && feedsAdapter != null) {
                        releaseVideoPlayers();
                        feedsAdapter.notifyDataSetChanged();
                    }
                } else if (getParentActivity() != null) {
                    parentActivity.handleUIinParent(msg);
                }
            }
        }
    }

    protected void refreshFeeds(boolean isUserRequest) {
        // Sends a refresh only when Cache.refreshFeedsRequestNotSent is true or the user asked for
        // it. The -130 loading message is posted before the request, and clearing isFooterRemoved
        // lets the footer return once new rows arrive.
        if (Cache.refreshFeedsRequestNotSent || isUserRequest) {
            parentActivity = getParentActivity();
            if (parentActivity == null) {
                return;
            }

            Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(msg);

            RequestUtility.refreshFeeds(parentActivity, parentActivity.getApplicationContext());
            isFooterRemoved = false;
        }
    }

    /**
     * Paging hook for subclasses. It receives the number of rows held and the last row's
     * updatedAt, or an empty string when the list is empty.
     */
    protected void sendOldFeedsRequest(int count, String updatedAt) {
    }

    /**
     * Sets the feeds list to @param feeds
     *
     * @param feeds feeds list
     */
    protected void setFeedsList(ArrayList feeds) {
        // Keeps the same list object that buildFeedsList hands to the adapter and only swaps its
        // contents. A null argument leaves the current rows as they are.
        if (feedsList == null) {
            feedsList = new ArrayList<>();
        }
        if (feeds != null) {
            feedsList.clear();
            feedsList.addAll(feeds);
        }
    }

    /**
     * Decides from the given page whether paging has ended. A null or empty page marks the end,
     * blocks further onLoadMore calls and posts -131 so handleUI removes the footer. A non-empty
     * page only clears reachedEnd.
     */
    private void setFooterString(ArrayList feedslist) {
        reachedEnd = false;

        if ((feedslist == null) || (feedslist.size() == 0)) {
            isRequestPending = true;
            reachedEnd = true;
            Message msgForMsg = parentActivity.mHandler.obtainMessage(2, -131, -131);
            parentActivity.mHandler.sendMessage(msgForMsg);
        }
    }

    protected void setFeedsListState() {
        // The spinner is stopped only when the click-to-reload view exists and is hidden, data is
        // cached and no refresh is outstanding. The toolbar loader is hidden unconditionally, so
        // toolBar must be non-null.
        if (mainLayout.findViewById(R.id.click_to_reload) != null && mainLayout.findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE) {

            if ((Cache.isDataAvailable())) {
                if ((mSwipeRefreshLayout != null && Cache.refreshFeedsRequestNotSent) && _instance.get() instanceof BaseQuestionsFeedListFragment)
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        }
        parentActivity.toolBar.hideProgressLoaderInUI();
    }

    public void teamChangeRefresh() {
        // Reloads only when the team filter differs from lastRefresh (ignoring case) and the view
        // exists. A null lastRefresh blocks it entirely. The paging flags are reset and
        // lastRefresh updated after the request goes out.
        String selectedTeam = Cache.selectedFilterTeam.toString();
        if (lastRefresh != null && !selectedTeam.equalsIgnoreCase(lastRefresh) && getView() != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshFeeds(true);
            isRequestPending = false;
            isFooterRemoved = false;
            lastRefresh = selectedTeam;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a QuestionsActivity host is stored; other hosts leave parentActivity for
        // onCreateView to fill.
        if (context instanceof QuestionsActivity) {
            parentActivity = (QuestionsActivity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _instance = new WeakReference<>(this);
        mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
        parentActivity = (QuestionsActivity) getActivity();
        feedsList = new ArrayList<>();
        mSwipeRefreshLayout = (SwipeRefreshLayout) mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
        feedRecyclerView = (SwipeMenuRecyclerView) mainLayout.findViewById(R.id.direct_msg_recycler);
        Cache.feedsListner = (IGotFeedsList) _instance.get();
        return mainLayout;
    }

    @Override
    public void onStart() {
        // The weak self-reference is rebuilt here because the registrations below read it.
        if (_instance == null || _instance.get() == null) {
            _instance = new WeakReference<>(this);
        }
        super.onStart();
        // Push and colleague notifiers are registered only while PushService is running.
        // parentActivity must already be set by onAttach or onCreateView.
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
        super.onResume();
        // Only while PushService runs: settle the refresh indicator, allow paging again and
        // register the parent for feed counts.
        if (PushService.isRunning) {
            setFeedsListState();
            isRequestPending = false;
            parentActivity.registerFeedCountListener(parentActivity);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh. Without a network, the spinner stops and the cached rows are redrawn.
        // With a network, a refresh is attempted only when getScrollY is 0; otherwise the spinner
        // stops. Passing false means Cache.refreshFeedsRequestNotSent must also be true for a
        // request to go out.
        if (Utility.isNetworkAvailable(getParentActivity().getApplicationContext())) {
            if (feedRecyclerView.getScrollY() == 0) {
                refreshFeeds(false);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            buildFeedsList(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Sends at most one page request per pending cycle. count is the number of rows held, and
        // the last row's updatedAt goes with the request. Lists of 400 rows or more stop paging
        // here. For example, 35 rows give sendOldFeedsRequest(35, updatedAt of row 34), and 0 rows
        // give (0, "").
        if (!isRequestPending) {
            isRequestPending = true;
            if (feedsList != null) {
                int size = feedsList.size();
                int count = 0;
                if (size > 0) {
                    count = size;
                }
                if (count < 400) {
                    sendOldFeedsRequest(count, count != 0 ? ((Feed) feedsList.get(size - 1)).updatedAt : "");
                }
            }
        }
    }

    /**
     * Records what the context menu will act on: the view id, the feed, its position and the menu
     * heading. It then collects links from the feed text. Links containing "http" are kept whole,
     * while tel and mailto links keep only the part after the first colon, so "tel:123" becomes
     * "123". An exception, such as a bad position, is logged and leaves the fields set up to that
     * point.
     */
    public void onLongRecyclerItem(View view, int position) {
        Log.d("FeedsList", "ItemLongClick :: " + view.getId());
        longPressViewId = view.getId();
        feedLinks = null;
        try {
            Log.d("FeedsList", "ItemLongClick :: position " + position);
            selectedFeed = (Feed) feedsList.get(position);
            selectedPosition = position;
            Log.d("FeedsList", "ItemLongClick :: feed " + selectedFeed);
            loadSelectedFeedState();
            TextView feedText = (TextView) view.findViewById(R.id.feed_txt);
            if (feedText != null) {
                URLSpan[] urls = feedText.getUrls();
                if (urls.length > 0) {
                    feedLinks = new ArrayList<>();
                    for (URLSpan span : urls) {
                        String url = span.getURL();
                        if (url.contains("http")) {
                            feedLinks.add(url);
                        } else if (url.contains("tel") || url.contains("mailto")) {
                            feedLinks.add(url.substring(url.indexOf(":") + 1));
                        }
                    }
                }
            }
            Log.d("FeedsList", "ItemLongClick :: menuHeading :: " + menuHeading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (selectedFeed != null && Integer.parseInt(((MModel) selectedFeed).id) > 0 && !parentActivity.isUpdating) {
            if (longPressViewId != -1L) {
                if (menuHeading != null) {
                    menu.setHeaderTitle(menuHeading);
                    String category = selectedFeed.category;
                    // The comment, answer or join item is left out for the LST feed type and for
                    // the O, QZ and SU categories. Subcategory H gets Join, category Q gets the
                    // answer label, and the rest get the comment label.
                    if (category != null && !category.trim().isEmpty() && !selectedFeed.feedType.equals("LST")
                            && !selectedFeed.category.equalsIgnoreCase("O") && !selectedFeed.category.equals("QZ")
                            && !selectedFeed.category.equals("SU")) {
                        String subCategory = selectedFeed.subCategory;
                        if (subCategory != null && subCategory.equalsIgnoreCase("H")) {
                            menu.add(0, 1, 0, getString(R.string.str_join));
                        } else {
                            String commentLike = getString(R.string.str_comment_like);
                            menu.add(0, 1, 0, selectedFeed.category.equalsIgnoreCase("Q") ? getString(R.string.str_answer_like) : commentLike);
                        }
                    }
                    if (feedLinks != null && feedLinks.size() > 0) {
                        menu.add(0, 2, 1, getString(R.string.str_view_link));
                    }
                    if (Utility.canDeleteFeed(selectedFeed)) {
                        menu.add(0, 4, 2, getString(R.string.str_delete));
                    }
                    if (Utility.shouldAddAsTask(selectedFeed)) {
                        menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));
                    }
                    String mLink = selectedFeed.mLink;
                    if (mLink != null && mLink.length() != 0) {
                        menu.add(0, 6, 4, getString(R.string.str_get_link));
                    }
                    if (selectedFeed.isWatched) {
                        // Newer servers get the direct-message unwatch label; older ones get the
                        // plain unwatch label. Both use item id 7.
                        menu.add(0, 7, 5, Utility.isServerVersionLatest(parentActivity) ? R.string.str_dm_unwatch_it : R.string.unwatch);
                    } else {
                        menu.add(0, 7, 5, getString(R.string.str_watch));
                    }
                    // Categories W, P, G, I, S and C each get a View item with id 10.
                    // onContextItemSelected tells the idea and campaign items from the rest by
                    // comparing the item title.
                    if (selectedFeed.category != null) {
                        String viewTitle;
                        if (selectedFeed.category.equals("W")) {
                            viewTitle = getString(R.string.view_wiki);
                        } else {
                            viewTitle = "";
                        }
                        if (selectedFeed.category.equals("P")) {
                            viewTitle = getString(R.string.view_post);
                        }
                        if (selectedFeed.category.equals("G")) {
                            viewTitle = getString(R.string.view_blog);
                        }
                        if (selectedFeed.category.equals("I")) {
                            viewTitle = getString(R.string.view_idea);
                        }
                        if (selectedFeed.category.equals("S")) {
                            viewTitle = getString(R.string.view_idea_camp);
                        }
                        if (selectedFeed.category.equals("C")) {
                            viewTitle = getString(R.string.view_page);
                        }
                        if (viewTitle.length() != 0) {
                            menu.add(0, 10, 10, viewTitle);
                        }
                    }
                    if ("T".equals(selectedFeed.category)) {
                        menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));
                    }
                    if (Utility.canAddAsFlagFeed(selectedFeed, parentActivity)) {
                        menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
                    }
                }
            }
            // Mark-as-read is offered for unseen feeds even when longPressViewId is -1 or there is
            // no heading.
            if (selectedFeed.isUnseen) {
                menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts on selectedFeed, whose feedId must parse to a positive integer; otherwise only the
        // superclass result is returned.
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
                    openCreateTask();
                    break;
                case 6:
                    copyFeedLink();
                    break;
                case 7:
                    // Newer servers toggle the watch directly ("U" to watch, "N" to unwatch);
                    // older ones open the category chooser instead.
                    if (Utility.isServerVersionLatest(parentActivity)) {
                        if (!selectedFeed.isWatched) {
                            watchCategory = "U";
                        } else {
                            watchCategory = "N";
                        }
                        applyWatchChange();
                        break;
                    }
                    showWatchCategoryDialog();
                    break;
                case 10:
                    // One item id covers every View item, so the title decides. Idea and campaign
                    // items open their own screens, and the others open the page or post reader.
                    if (item.getTitle().equals(getString(R.string.view_idea))) {
                        openIdeaDetail(selectedFeed);
                        break;
                    }
                    if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
                        openIdeaCampaign(selectedFeed);
                        break;
                    }
                    openFeedPage();
                    break;
                case 11:
                    openTaskDetails(selectedFeed);
                    break;
                case 12: {
                    String infoUrl = selectedFeed.feedAdditionalInfoUrl;
                    if (infoUrl != null && infoUrl.length() != 0) {
                        parentActivity.isActivityPerformed = true;
                        Utility.launchRequestInBrowser(parentActivity, infoUrl);
                        break;
                    }
                    MAToast.makeText(parentActivity.getApplicationContext(), getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
                    break;
                }
                case 13:
                    markFeedAsRead(selectedPosition);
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_yes_btn_id) {
            // Exit confirmed. If the stored presence is not Offline, colleagues are marked
            // offline, Offline is saved as the user's own presence, the push listener stops and
            // the push id tables are cleared. The app exits either way.
            SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(parentActivity);
            String presence = settings.getString("self_presence", "Offline");
            if (!presence.equals("Offline")) {
                Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("self_presence", "Offline");
                Cache.getInstance().storeMyLastKnownPresence(editor, "Offline");
                editor.commit();
                if (Engage.myUser != null) {
                    Engage.myUser.presence = 2;
                    Engage.myUser.presenceStr = "Offline";
                    PushService pushService = PushService.getPushService();
                    if (pushService != null) {
                        pushService.stopPushListener();
                    }
                }
                FeedsCache.pushFeedsIdTable.clear();
                Cache.pushMsgIdTable.clear();
                Cache.pushAckMsgIdTable.clear();
            }
            parentActivity.exitApp();
            parentActivity.isActivityPerformed = true;

        } else if (v.getId() == R.id.exit_no_btn_id) {
            throw new NullPointerException();
        } else if (v.getId() == R.id.remain_online_btn_id) {
            parentActivity.exitApp();
        } else if (v.getId() == R.id.skip_checkbox) {
            throw new NullPointerException();
        } else if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
            // The logo opens or closes the side menu when the parent has one.
            if (parentActivity.mMenuDrawer != null) {
                parentActivity.mMenuDrawer.toggleMenu();
            }
        } else if (v.getId() == R.id.comment_layout) {
            // Opens ShareScreen in shareValue 207 mode for this feed, expecting request code 13
            // back. The row position is remembered so it can be redrawn.
            if ((v.getTag() != null)
                    && (v.getTag() instanceof Feed)) {
                Feed feed = (Feed) v.getTag();
                if (v.getTag(R.id.comment_layout) != null) {
                    selectedPosition = (Integer) v.getTag(R.id.comment_layout);
                }
                Intent intent = new Intent(parentActivity, com.ms.engage.ui.ShareScreen.class);
                intent.putExtra("shareValue", 207);
                intent.putExtra("feedId", ((MModel) feed).id);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(intent, 13);
            }
        } else if (v.getId() == R.id.like_layout) {
            // The like button's behaviour depends on intCategory. 6 opens the details with
            // comments focused, and 3 likes at once and marks the row liked locally. 4, or an
            // acknowledged feed, marks the feed read if unseen and likes it once. Any other feed
            // opens or closes the reaction picker anchored on the button.
            if (((v.getTag() != null) && (v.getTag() instanceof Feed))) {
                Feed feed = (Feed) v.getTag();
                int position = -1;
                if (v.getTag(R.id.like_layout) != null) {
                    position = (Integer) v.getTag(R.id.like_layout);
                }
                selectedPosition = position;
                if (feed.intCategory == 6) {
                    openFeedDetails(feed, true);
                } else if (feed.intCategory == 3) {
                    likeFeed(feed, "ALL");
                    feed.isLiked = true;
                    notifyPosition(selectedPosition);
                } else if (feed.intCategory == 4 || feed.isAcked) {
                    if (feed.isUnseen) {
                        selectedFeed = feed;
                        markFeedAsRead(position);
                    }
                    if (!feed.isLiked) {
                        likeFeed(feed, "ALL");

                    }
                } else {
                    RelativePopupWindow popup = UiUtility.showAddaReactionDialog(feed, parentActivity, this);
                    // The popup is stored so onSelectReaction and the reaction handlers can
                    // dismiss it after a pick.
                    reactionPopup = popup;

                    if (popup != null && popup.isShowing()){
                        popup.dismiss();
                    }else{
                        popup.showOnAnchor(v, 1, 3, true);
                    }


                }
            }
        } else if(v.getId() == R.id.old_feeds_list_layout_id) {
            // Footer tap. It asks for the next page unless a request is pending, although an
            // earlier failure (reachedEnd) allows a retry. At 400 rows or more it opens the site,
            // built from Engage.domain and Engage.url, in a browser instead.
            if (feedsList != null) {
                int size = feedsList.size();
                int count = 0;
                if (size > 0) {
                    count = size;
                }

                if(count < 400) {
                    if(!isRequestPending || reachedEnd) {
                        isRequestPending = true;
                        sendOldFeedsRequest(count, count != 0 ? ((Feed) feedsList.get(size - 1)).updatedAt : "");
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Engage.domain + "." + Engage.url));
                    parentActivity.isActivityPerformed = true;
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.click_to_reload) {
            // Manual reload counts as a user request, so it is sent even if a refresh is marked as
            // outstanding.
            if (Utility.isNetworkAvailable(parentActivity)) {
                refreshFeeds(true);
            } else {
                MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        } else if (v.getId() == R.id.view_all) {
            parentActivity.handleListFilterActions(1);
        } else if (v.getId() == R.id.edit_layout) {
            // Opens ShareScreen in shareValue 217 mode with the feed's message as the text to
            // edit, expecting request code 13 back.
            if ((v.getTag() != null)
                    && (v.getTag() instanceof Feed)) {
                Feed feed = (Feed) v.getTag();
                if (v.getTag(R.id.edit_layout) != null) {
                    selectedPosition = (Integer) v.getTag(R.id.edit_layout);
                }
                Intent dueDateIntent = new Intent(parentActivity, ShareScreen.class);
                dueDateIntent.putExtra("shareValue", 217);
                dueDateIntent.putExtra("feedId", ((MModel) feed).id);
                dueDateIntent.putExtra("data", feed.feedMessage);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(dueDateIntent, 13);
            }
        } else if (v.getId() == R.id.add_to_calendar) {
            // Pre-fills a calendar insert intent. The start and end dates are millisecond strings
            // read with Long.parseLong, and a null date falls back to the current time. A date
            // that is not a number throws NumberFormatException.
            if ((v.getTag() != null)
                    && (v.getTag() instanceof Feed)) {
                Feed feed = (Feed) v.getTag();
                Intent addIntent = CacheIntentUtils.createIntentWithType(Intent.ACTION_EDIT, "vnd.android.cursor.item/event");
                addIntent.putExtra(CalendarContract.Events.TITLE, feed.feedEventTitle);
                addIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, feed.feedEventLocation);
                addIntent.putExtra(CalendarContract.Events.DESCRIPTION, feed.feedMessage);
                addIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, feed.feedEventStartDate != null ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis());
                addIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, feed.feedEventEndDate != null ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis());
                parentActivity.isActivityPerformed = true;
                startActivity(addIntent);
            }
        } else if (v.getId() == R.id.rsvp_now) {
            // The RSVP dialog gets this fragment as its click listener, so its submit_btn and
            // rsvp_btn_cancel taps come back through onClick.
            if ((v.getTag() != null)
                    && (v.getTag() instanceof Feed)) {
                Feed feed = (Feed) v.getTag();
                if (v.getTag(R.id.rsvp_now) != null) {
                    selectedPosition = (Integer) v.getTag(R.id.rsvp_now);
                }
                rsvpDialog = UiUtility.showRSVPDialog(parentActivity, (View.OnClickListener) _instance.get(), feed);
                rsvpDialog.show();
            }
        } else if (v.getId() == R.id.rsvp_btn_cancel) {
            rsvpDialog.dismiss();
        } else if (v.getId() == R.id.view_post_btn
                || v.getId() == R.id.badge_img
                || v.getId() == R.id.postPreviewImage) {
            // Content categories P, C, G, W, I, S, TR and T open their own screens; any other
            // category falls back to the feed details screen.
            if ((v.getTag() != null) && (v.getTag() instanceof Feed)) {
                Feed feed = (Feed) v.getTag();
                if (Integer.parseInt(feed.feedId) > 0) {
                    if (feed.category != null
                            && (feed.category.equals("P") || feed.category.equals("C") || feed.category.equals("G")
                            || feed.category.equals("W") || feed.category.equals("I") || feed.category.equals("S") || feed.category.equals("TR")
                            || feed.category.equals("T"))) {
                        if (_instance != null && _instance.get() != null) {
                            String link;
                            if (feed.detailsURL != null && feed.detailsURL.length() > 0
                                    && feed.detailsURL.contains("https://")) {
                                link = feed.detailsURL;
                            } else {
                                link = "https://" + feed.detailsURL;
                            }

                            // The feed is marked read first, and only when online.
                            // markFeedAsRead(-1) redraws the whole list.
                            if (Utility.isNetworkAvailable(getContext())) {
                                selectedFeed = feed;
                                if (feed.isUnseen) {
                                    markFeedAsRead(-1);
                                }

                            }
                            // Tracker feeds prefer feedAdditionalInfoUrl over the built link when
                            // it is present.
                            if (feed.category.equals("TR")) {
                                String feedTrackerUrl = feed.feedAdditionalInfoUrl;
                                if (feedTrackerUrl != null && !feedTrackerUrl.isEmpty()) {
                                    link = feed.feedAdditionalInfoUrl;
                                }
                                UiUtility.openTrackerView(link, parentActivity);

                            } else if (feed.category.equals("I")) {
                                openIdeaDetail(feed);
                            } else if (feed.category.equals("S")) {
                                openIdeaCampaign(feed);
                            } else if (feed.category.equals("T")) {
                                openTaskDetails(feed);
                            } else if (feed.isAckRequired && !feed.isAcknowledge) {
                                if (Utility.isNetworkAvailable(((BaseQuestionsFeedListFragment) _instance.get()).parentActivity)) {
                                    RequestUtility.sendAckPostRequest(parentActivity,
                                            parentActivity,
                                            link.substring(link.lastIndexOf("/") + 1,
                                                    link.length()),
                                            Engage.felixId);
                                    getActivity().findViewById(R.id.view_post_btn).setOnClickListener(null);
                                    if (parentActivity.toolBar != null)
                                        parentActivity.toolBar.showProgressLoaderInUI();
                                }
                            } else {
                                //Open Engage Feed Details Page
                                Intent intent = null;
                                // intCategory 15 opens the page screen; every other category opens
                                // the post reader.
                                if (feed.intCategory == 15) {
                                    intent = new Intent(parentActivity, PageDetailActivity.class);
                                } else {
                                    intent = new Intent(parentActivity, NewReaderPostDetailActivity.class);
                                }

                                // With no detailsURL, the feed's mLink is used as the link
                                // instead.
                                if (feed.detailsURL == null) {
                                    link = feed.mLink;
                                }

                                intent.putExtra("url", link);
                                intent.putExtra("feed_id", ((MModel) feed).id);
                                // The index just past the last slash marks where the id part of
                                // the link starts.
                                IntentExtrasUtils.putSubstringExtra(link, link.lastIndexOf("/") + 1, intent, "id");
                                intent.putExtra("projectID", feed.convId);
                                intent.putExtra("isTemp", true);
                                intent.putExtra("post_type", feed.category);
                                String str = feed.companyNewsHeader;
                                intent.putExtra("headertitle", str != null ? str : "");
                                intent.putExtra("showHeaderBar", true);
                                parentActivity.isActivityPerformed = true;
                                startActivity(intent);
                                parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                            }
                        }
                    } else
                        openFeedDetails(feed, false);
                }
            }
        } else if (v.getId() == R.id.like_img) {
            // The shared like lists are cleared before the liker list opens (request code 4), so
            // that screen starts empty.
            if ((v.getTag() != null) && (v.getTag() instanceof Feed)) {
                Feed feed = (Feed) v.getTag();
                Cache.likeList.clear();
                Cache.allLikeList.clear();
                Intent listIntent = new Intent(parentActivity, LikeMembersListView.class);
                listIntent.putExtra("feedId", ((MModel) feed).id);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(listIntent, 4);
            }
        } else if (v.getId() == R.id.comment_count_layout) {
            if ((v.getTag() != null) && (v.getTag() instanceof Feed)) {
                Feed feed = (Feed) v.getTag();
                openFeedDetails(feed, true);
            }
        } else if (v.getId() == R.id.voteBtn) {
            // Vote taps need a network and a map tag holding the feed, the option id and the
            // option text. Multi-vote polls and polls without comments vote at once. Single-vote
            // polls that allow comments first open a dialog, whose Submit sends the vote with the
            // typed comment.
            if (Utility.isNetworkAvailable(parentActivity)
                    && (v.getTag() != null)
                    && (v.getTag() instanceof HashMap)) {
                HashMap<String, Object> feedMap = (HashMap<String, Object>) v.getTag();
                final Feed feed = (Feed) feedMap.get("feed");
                if (v.getTag(R.id.voteBtn) != null) {
                    selectedPosition = (Integer) v.getTag(R.id.voteBtn);
                }
                String optionID = (String) feedMap.get("optionID");
                if (feed.pollMultiplVoteAllowed) {
                    sendVoteRequest(optionID, "", feed);
                } else {
                    final String optionString = (String) feedMap.get("optionString");
                    if (feed.pollCommentAllowed) {
                        voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
                        String titleStr = getString(R.string.str_submit_vote_title);
                        voteDialog.setContentView(R.layout.edit_task_title_dialog);
                        voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
                        voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
                        voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
                        voteDialog.setTitle(titleStr);
                        final EditText txt_titleEditText = (EditText) voteDialog.findViewById(R.id.edit_task_title);
                        txt_titleEditText.setHint(getString(R.string.str_submit_vote_hint));
                        final TextView descTxtView = (TextView) voteDialog.findViewById(R.id.description);
                        descTxtView.setText(String.format(getString(R.string.str_vote_response_value), optionString));
                        txt_titleEditText.setSingleLine(true);

                        // The keyboard is forced open so the optional comment can be typed
                        // straight away.
                        voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        Button ok_button = (Button) voteDialog.findViewById(R.id.edit_title_btn_ok);
                        ok_button.setText(R.string.str_submit);
                        Button cancel_button = (Button) voteDialog.findViewById(R.id.edit_title_btn_cancel);
                        ok_button.setOnClickListener(v1 -> {
                            String comment = txt_titleEditText.getText().toString();
                            sendVoteRequest(optionID, comment, feed);
                            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txt_titleEditText.getWindowToken(), 0);
                            voteDialog.dismiss();
                        });
                        cancel_button.setOnClickListener(v1 -> {
                            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txt_titleEditText.getWindowToken(), 0);
                            voteDialog.dismiss();
                        });
                        voteDialog.show();

                    } else {
                        sendVoteRequest(optionID + "", "", feed);
                    }
                }
            }

        } else if (v.getId() == R.id.more_action) {
            // More-actions button. The tag map supplies the row position, the links and the option
            // list, and the feed is read back from the adapter by position. The options are shown
            // in a dialog handled by MoreActionClickListener; an empty option list shows nothing.
            HashMap<String, Object> feedMap = (HashMap<String, Object>) v.getTag();
            int pos = (Integer) feedMap.get("pos");
            feedLinks = (List) feedMap.get("feedLink");

            longPressViewId = v.getId();
            selectedFeed = (feedsAdapter.getItemByPosition(pos));

            loadSelectedFeedState();

            ArrayList<Integer> optionList = (ArrayList<Integer>) feedMap.get("optionList");
            if (!optionList.isEmpty()) {
                int[] moreOptions = new int[optionList.size()];
                for (int i = 0; i < optionList.size(); i++) {
                    moreOptions[i] = optionList.get(i);
                }

                moreActionsDialog = UiUtility.showMuteDialog(moreOptions, parentActivity, new MoreActionClickListener());
                // The dialog is shown only while the parent activity is still alive.
                if (UiUtility.isActivityAlive(parentActivity))
                    moreActionsDialog.show();
            }
        } else if (v.getId() == R.id.poll_result_item_layout) {

            if ((v.getTag() != null)
                    && (v.getTag() instanceof Intent)) {
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult((Intent) v.getTag(), 13);
            }
        } else if (v.getId() == R.id.smContentView) {
            // Row body tap, whose tag is the position. A feed with a positive id opens its
            // details. A negative id with feedRequestResponse 3 opens ShareScreen pre-filled with
            // that feed's id, in the mode matching its feed type: FAV, WAL, GRP (by category
            // blank, Q or I), or a direct message for anything else.
            int pos = (Integer) v.getTag();
            int dir = v.getId();
            selectedPosition = pos;
            if (dir != -1) {
                releaseVideoPlayers();
                if ((feedsList != null) && (pos >= 0)
                        && (feedsList.size() != 0)
                        && (feedsList.size() >= pos)
                        && (feedsList.get(pos) != null)) {
                    Feed feed = (Feed) feedsList.get(pos);
                    if (Integer.parseInt(feed.id) > 0) {
                        openFeedDetails(feed, false);
                    } else if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                        notifyPosition(selectedPosition);
                        selectedPosition = -1;
                        if(feed.feedType.equalsIgnoreCase("FAV")) {
                            Intent postSharingIntent = new Intent(parentActivity,  ShareScreen.class);
                            postSharingIntent.putExtra("FILTER_STRING",getString(R.string.share_an_update));
                            postSharingIntent.putExtra("feedId",feed.id);
                            startActivity(postSharingIntent);
                            parentActivity.isActivityPerformed = true;
                        } else if(feed.feedType.equalsIgnoreCase("WAL")) {
                            Intent postSharingIntent = new Intent(parentActivity,  ShareScreen.class);
                            postSharingIntent.putExtra("shareValue", 203);
                            postSharingIntent.putExtra("feedId",feed.id);
                            postSharingIntent.putExtra("felixId", feed.toUserId);
                            startActivity(postSharingIntent);
                            parentActivity.isActivityPerformed = true;
                        } else if(feed.feedType.equalsIgnoreCase("GRP")) {
                            String feedCategory = feed.category;
                            // A GRP feed with a blank category opens the share screen only when
                            // its team is found in MATeamsCache; otherwise nothing opens.
                            if(feedCategory != null && feedCategory.equalsIgnoreCase("")) {
                                MModel projectModel = MATeamsCache.getProject(feed.convId);
                                if(projectModel != null) {
                                    Intent postIntent = new Intent(parentActivity, ShareScreen.class);
                                    postIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                                    postIntent.putExtra("feedId", feed.id);
                                    postIntent.putExtra("projectId", projectModel.id);
                                    startActivity(postIntent);
                                    parentActivity.isActivityPerformed = true;
                                }
                            } else if(feedCategory != null && feedCategory.equalsIgnoreCase("Q")) {
                                Intent questionIntent = new Intent(parentActivity, ShareScreen.class);
                                questionIntent.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
                                questionIntent.putExtra("feedId", feed.id);
                                if(feed.convId != null && !feed.convId.equalsIgnoreCase("")) {
                                    MModel model = MATeamsCache.getProject(feed.convId);
                                    if(model != null) {
                                        questionIntent.putExtra("projectId", model.id);
                                    }
                                }
                                startActivity(questionIntent);
                                parentActivity.isActivityPerformed = true;
                            } else if(feedCategory != null && feedCategory.equalsIgnoreCase("I")) {
                                Intent postIntent = new Intent(parentActivity, ShareScreen.class);
                                postIntent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                                postIntent.putExtra("feedId", feed.id);
                                startActivity(postIntent);
                                parentActivity.isActivityPerformed = true;
                            }
                        } else {
                            // Any other feed type is handled as a DirectMessage, reusing its
                            // recipient list.
                            DirectMessage message = (DirectMessage) feed;
                            Intent sendMessageIntent = new Intent(parentActivity, ShareScreen.class);
                            sendMessageIntent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
                            sendMessageIntent.putExtra("feedId", message.id);
                            sendMessageIntent.putExtra("isDirectMessage", true);
                            sendMessageIntent.putStringArrayListExtra("userIDList", message.toUserIDList);
                            startActivity(sendMessageIntent);
                            parentActivity.isActivityPerformed = true;
                        }
                    }

                } else {
                    // When the position does not yield a feed, the parent is told that the details
                    // are unavailable.
                    Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable));
                    parentActivity.mHandler.sendMessage(msg);
                }

            }
        } else if (((v.getId() == R.id.reaction_like_img) || (v.getId() == R.id.reaction_count_total))) {
            // Each reaction icon opens the member list filtered to that reaction type.
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Like");
        } else if ((v.getId() == R.id.reaction_superlike_img)) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "SuperLike");
        } else if ((v.getId() == R.id.reaction_haha_img)) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Haha");
        } else if ((v.getId() == R.id.reaction_yay_img)) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Yay");
        } else if ((v.getId() == R.id.reaction_wow_img)) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Wow");
        } else if ((v.getId() == R.id.reaction_sad_img)) {
            Feed feed = (Feed) v.getTag();
            openReactionList(feed, feed.id, "Sad");
        } else if ((v.getId() == R.id.reaction_like_action)) {
            // Inline reaction buttons share the handlers used by the popup picker.
            handleLikeReaction(v);
        } else if ((v.getId() == R.id.reaction_superlike_action)) {
            handleSuperLikeReaction(v);
        } else if ((v.getId() == R.id.reaction_haha_action)) {
            handleHahaReaction(v);
        } else if ((v.getId() == R.id.reaction_yay_action)) {
            handleYayReaction(v);
        } else if ((v.getId() == R.id.reaction_wow_action)) {
            handleWowReaction(v);
        } else if ((v.getId() == R.id.reaction_sad_action)) {
            handleSadReaction(v);
        } else if ((v.getId() == R.id.mark_as_read)) {
            // Toggles the read state. An unseen feed is marked read. A read feed is set unseen
            // locally, and a mark-unread request is sent for it.
            int position = (Integer) v.getTag();
            selectedFeed = (Feed) feedsList.get(position);
            selectedFeedId = ((MModel) selectedFeed).id;
            if (selectedFeed.isUnseen) {
                markFeedAsRead(position);
            } else {
                selectedFeed.isUnseen = true;
                RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, selectedFeedId, null);
                notifyPosition(position);
            }
        } else if ((v.getId() == R.id.copy_link)) {
            int position = (Integer) v.getTag();
            selectedFeed = (Feed) feedsList.get(position);
            selectedFeedId = ((MModel) selectedFeed).id;
            copyFeedLink();
        } else if ((v.getId() == R.id.pin_it_btn_parent) || (v.getId() == R.id.pin_it)) {
            // Same watch toggle as the context menu; selectedPosition is set so applyWatchChange
            // redraws this row.
            int position = selectedPosition = (Integer) v.getTag();
            selectedFeed = (Feed) feedsList.get(position);
            selectedFeedId = ((MModel) selectedFeed).id;
            if (Utility.isServerVersionLatest(parentActivity)) {
                if (!selectedFeed.isWatched) {
                    watchCategory = "U";
                } else {
                    watchCategory = "N";
                }
                applyWatchChange();
            } else {
                showWatchCategoryDialog();
            }

        }else if(v.getId() == R.id.milestone_status_layout){
            // Opens the idea campaign screen using the feed's ideaCampId.
            int singleFlaggedFeedPos = (Integer) v.getTag();
            Feed singleFlaggedFeed = (Feed) feedsList.get(singleFlaggedFeedPos);
            Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            intent.putExtra("id", singleFlaggedFeed.ideaCampId);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
        else if (v.getId() == R.id.submit_btn) {
            // RSVP submit. The dialog is dismissed, then its radio choice is read. opt1 sends yes
            // (status 0), opt3 sends no (status 1), and any other choice sends nothing.
            if (rsvpDialog != null) {
                rsvpDialog.dismiss();
                Feed feed = (Feed) v.getTag();
                RadioGroup selectOptionRadio = (RadioGroup) rsvpDialog.findViewById(R.id.rsvp_radio);
                if (selectOptionRadio.getCheckedRadioButtonId() == R.id.opt1)
                    submitRsvp(feed, 0);
                else if (selectOptionRadio.getCheckedRadioButtonId() == R.id.opt3)
                    submitRsvp(feed, 1);
            }
        }
        else {
            parentActivity.onClick(v);
        }
    }
    private void openIdeaCampaign(final Feed feed) {
        if (Utility.isLatestServer(parentActivity) == 1) {
            final String ideaCampaignLink = feed.detailsURL == null
                    || (feed.detailsURL != null && (feed.detailsURL.length() <= 0 || !feed.detailsURL.contains("https://")))
                    ? "https://" + feed.detailsURL : feed.detailsURL;
            Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            intent.putExtra("id", ideaCampaignLink.substring(ideaCampaignLink.lastIndexOf("/") + 1));
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else {
            if (feed != null) {
                openFeedInWebView(feed);
            }
        }
    }
    /**
     * The task id is the last path segment of feedAdditionalInfoUrl with any query removed, so
     * ".../tasks/55?x=1" gives "55". A null link opens the task screen with an empty id.
     */
    private void openTaskDetails(Feed feed) {
        String link = feed.feedAdditionalInfoUrl;
        String taskId = "";
        if (link != null) {
            if (link.contains("?"))
                taskId = link.substring(link.lastIndexOf('/') + 1, link.lastIndexOf('?'));
            else
                taskId = link.substring(link.lastIndexOf('/') + 1);
        }
        Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
        intent.putExtra("task_id", "" + taskId);
        intent.putExtra("FROM_LINK", true);
        parentActivity.isActivityPerformed = true;
        startActivity(intent);
    }
    /**
     * Newer servers open the idea screen by feed id; older ones show the details page in a web
     * view.
     */
    private void openIdeaDetail(final Feed feed) {
        if (Utility.isLatestServer(parentActivity) == 1) {
            Intent intent = new Intent(getParentActivity(), IdeaDetailView.class);
            intent.putExtra("id", feed.id);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
        } else {
            if (feed != null) {
                openFeedInWebView(feed);
            }
        }
    }
    private void openFeedInWebView(final Feed feed) {
        Intent intent = new Intent(parentActivity, BaseWebView.class);
        String link = feed.detailsURL;
        if(link == null)
            link = "";
        if (!link.startsWith("https://"))
            link = "https://" + link;
        String title = feed.companyNewsHeader;
        if (title == null)
            title = "";
        intent.putExtra("url", link);
        intent.putExtra("feed_id", ((MModel) feed).id);
        intent.putExtra("headertitle", title);
        intent.putExtra("showHeaderBar", true);
        parentActivity.isActivityPerformed = true;
        startActivity(intent);
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }
    /**
     * The https prefix is added unless the URL already starts with it. A null
     * details URL falls back to mLink.
     */
    private void openFeedPage() {
        if (selectedFeed != null) {
            Intent intent;
            // Category 15 opens the page screen, and every other category opens the post reader.
            if (selectedFeed.intCategory != -1 && selectedFeed.intCategory == 15) {
                intent = new Intent(parentActivity, PageDetailActivity.class);
            } else {
                intent = new Intent(parentActivity, NewReaderPostDetailActivity.class);
            }
            String link = selectedFeed.detailsURL != null && selectedFeed.detailsURL.startsWith("https://")
                    ? selectedFeed.detailsURL : "http" + "s" + "://" + selectedFeed.detailsURL;
            link = selectedFeed.detailsURL == null ? selectedFeed.mLink : link;
            intent.putExtra("url", link);
            intent.putExtra("feed_id", ((MModel) selectedFeed).id);
            IntentExtrasUtils.putSubstringExtra(link, link.lastIndexOf("/") + 1, intent, "id");
            intent.putExtra("projectID", selectedFeed.convId);
            intent.putExtra("post_type", selectedFeed.category);
            String str = selectedFeed.companyNewsHeader;
            intent.putExtra("headertitle", str != null ? str : "");
            intent.putExtra("showHeaderBar", true);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
    }
    /**
     * Applies watchCategory to selectedFeed only when it differs from the current subcategory.
     * Watching updates the feed and, if unseen, marks it read. "N" clears the subcategory. The
     * cached watched lists are touched only when Cache.watchedFeedRequestResponse is true. The
     * request carries the previous subcategory ("N" when blank) and the new one.
     */
    private void applyWatchChange() {
        if ((watchCategory != null)
                && (!watchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory))) {
            boolean isWatched = false;
            String isWatchedValue = "N";
            String isSubCategory = selectedFeed.watchedSubCategory;
            if (isSubCategory == null || isSubCategory.length() == 0) {
                isSubCategory = "N";
            }
            if (watchCategory.equalsIgnoreCase("N")) {
                isWatched = false;
                isWatchedValue = "N";
            } else {
                isWatched = true;
                isWatchedValue = "Y";
            }
            if (isWatchedValue.equalsIgnoreCase("Y")) {
                // The feed leaves the filtered watched lists while it still holds its old
                // subcategory, before the new one is set.
                FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
                selectedFeed.isWatched = isWatched;
                selectedFeed.watchedSubCategory = (watchCategory);
                if (Cache.watchedFeedRequestResponse) {
                    // Filtered watched lists are keyed by subcategory letter. A missing list
                    // starts empty, and the feed goes in at index 0.
                    ArrayList<Feed> feeds = (ArrayList<Feed>) FeedsCache.filterWatchedFeedsList.get(watchCategory);
                    if (feeds == null) {
                        feeds = new ArrayList<>();
                    }
                    FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, feeds, 0);
                    FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
                }
                if (selectedFeed.isUnseen) {
                    markFeedAsRead(selectedPosition);
                }
            } else {
                if (Cache.watchedFeedRequestResponse) {
                    FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
                }
                selectedFeed.isWatched = isWatched;
                selectedFeed.watchedSubCategory = (null);
            }
            // The row is redrawn and the position reset before the request is sent.
            notifyPosition(selectedPosition);
            selectedPosition = -1;
            RequestUtility.sendRequestForWatchUnwatchFeed(isSubCategory, watchCategory, selectedFeed, parentActivity);
        }
    }
    /**
     * A single link opens directly, several links show a chooser, and null does nothing.
     */
    private void showLinkChooser() {
        if (feedLinks != null) {
            if (feedLinks.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.select_str));
                builder.setItems((CharSequence[]) feedLinks.toArray(new CharSequence[feedLinks.size()]), (dialogInterface, which) -> openLinkAt(which)).create().show();
            } else {
                openLinkAt(0);
            }
        }
    }
    private void showWatchCategoryDialog() {
        // Shows the bookmark categories without the first array entry, adding Unwatch for a
        // watched feed, with the current subcategory preselected. A tap maps the label back to its
        // letter (I, U, F, R or N), then applies it and closes the dialog.
        watchCategory = selectedFeed.watchedSubCategory;
        String title = getString(R.string.str_watch);
        List<String> categoryList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
        categoryList.remove(0);
        String[] categoryArray;
        if (!selectedFeed.isWatched) {
            categoryArray = categoryList.toArray(new String[0]);
        } else {
            categoryList.add(getString(R.string.str_unwatch));
            categoryArray = categoryList.toArray(new String[0]);
            title = getString(R.string.unwatch);
        }
        String[] catArray = categoryArray;
        int selectedCategoryIndex = Utility.getBookmarkedCategoryIndex(watchCategory);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
        BookmarkCategoryAdapter categoryAdapter = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, catArray, selectedCategoryIndex);
        ListView categoryListview = new ListView(parentActivity);
        categoryListview.setAdapter(categoryAdapter);
        categoryListview.setClickable(true);
        categoryListview.setItemsCanFocus(false);
        categoryListview.setSelection(selectedCategoryIndex);
        categoryListview.setOnItemClickListener((parent, view, pos, id) -> {
            String categoryType = catArray[pos];
            Log.d("catListview onItemClick", "type:" + categoryType);
            if (categoryType.equalsIgnoreCase(getString(R.string.str_important))) {
                watchCategory = "I";
            } else if (categoryType.equalsIgnoreCase(getString(R.string.str_urgent))) {
                watchCategory = "U";
            } else if (categoryType.equalsIgnoreCase(getString(R.string.str_follow_up))) {
                watchCategory = "F";
            } else if (categoryType.equalsIgnoreCase(getString(R.string.str_remember))) {
                watchCategory = "R";
            } else if (categoryType.equalsIgnoreCase(getString(R.string.str_unwatch))) {
                watchCategory = "N";
            }
            applyWatchChange();
            categoryDialog.dismiss();
        });
        categoryListview.setDivider(null);
        categoryListview.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);
        dialogBuilder.setView(categoryListview);
        categoryDialog = dialogBuilder.create();
        categoryDialog.setTitle(title);
        categoryDialog.show();
    }
    private void handleDeleteFeed() {
        // Confirmation dialog. OK marks the feed as updating, so openFeedDetails ignores it, shows
        // the "3" progress dialog and sends the delete; cacheModified dismisses that dialog when a
        // response comes in.
        AlertDialog.Builder dialog = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(R.string.str_delete);
        dialog.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
        dialog.setPositiveButton(getString(R.string.ok),
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    selectedPosition = -1;
                    ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "3");
                    FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
                    RequestUtility.sendDeleteFeedRequest(selectedFeed, parentActivity);
                });
        dialog.setNegativeButton(getString(android.R.string.no),
                (dialogInterface, i) -> dialogInterface.dismiss());
        dialog.setCancelable(true);

        Dialog alertDialog = dialog.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void copyFeedLink() {
        // The confirmation goes to the parent as a what -1 message, and only when the copy
        // succeeded.
        if (Utility.copytext(selectedFeed.mLink, parentActivity)) {
            Message msg;
            msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            parentActivity.mHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing while the feed's update is in flight. Otherwise it clears the feed's updating
     * flag and opens the details for request code 13, optionally with comments focused.
     */
    private void openFeedDetails(Feed feed, boolean focusComments) {
        selectedFeedId = feed.feedId;
        if (FeedsCache.getInstance().isUpdating(selectedFeedId)) {
            return;
        }

        Intent i = new Intent(parentActivity, FeedDetailsView.class);
        i.putExtra("feedId", selectedFeedId);
        i.putExtra("focusComments", focusComments);
        i.putExtra("fromTab", "");
        FeedsCache.getInstance().updateIsUpdatingFlag(selectedFeedId, false);
        parentActivity.isActivityPerformed = true;
        parentActivity.startActivityForResult(i, 13);
    }

    /**
     * -1 means the row is unknown, so every row is redrawn.
     */
    private void notifyPosition(int position) {
        if (feedsAdapter != null) {
            if (position != -1) {
                feedsAdapter.notifyItemChanged(position);
            } else {
                feedsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as delete, but sends the hide request; the "3" progress dialog is dismissed by
     * cacheModified.
     */
    static void requestHideFeed(BaseQuestionsFeedListFragment baseFeedListFragment) {
        baseFeedListFragment.selectedPosition = -1;
        ProgressDialogHandler.show(baseFeedListFragment.parentActivity, baseFeedListFragment.getString(R.string.processing_str), true, false, "3");
        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(baseFeedListFragment.selectedFeed.feedId), true);
        RequestUtility.sendHideFeedReedRequest(baseFeedListFragment.selectedFeed, baseFeedListFragment.parentActivity);
    }

    private void openCreateTask() {
        // Guest users only see a not-authorised toast.
        if (Engage.isGuestUser) {
            MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
            return;
        }
        Intent createTask = new Intent(parentActivity, AdvancedTaskDetails.class);
        createTask.putExtra("feed_to_task", true);
        createTask.putExtra("feed_title", selectedFeed.feedMessage);
        createTask.putExtra("feed_id", ((MModel) selectedFeed).id); // feedId
        // The task is tied to the feed's team when the feed has a non-blank convId.
        if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0) {
            createTask.putExtra("createTaskForProjectID", selectedFeed.convId);
        }
        parentActivity.isActivityPerformed = true;
        startActivity(createTask);
    }

    private void openDetailsView() {
        // Opens the details using selectedFeedId, which loadSelectedFeedState set when the row was
        // chosen.
        if ((Integer.parseInt(selectedFeed.feedId) > 0)) {
            Intent i = new Intent(parentActivity, FeedDetailsView.class);
            i.putExtra("feedId", selectedFeedId);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(i, 13);
        }
    }

    @Override
    public void onSelectReaction(String emoji, ReactionView.Emoticon emoticon) {
        View view = new View(parentActivity);
        switch (emoji) {
            case "Sad":
                view.setTag(emoticon.getActionMap());
                handleSadReaction(view);
                break;
            case "Wow":
                view.setTag(emoticon.getActionMap());
                handleWowReaction(view);
                break;
            case "Yay":
                view.setTag(emoticon.getActionMap());
                handleYayReaction(view);
                break;
            case "HaHa":
                view.setTag(emoticon.getActionMap());
                handleHahaReaction(view);
                break;
            case "Like":
                view.setTag(emoticon.getActionMap());
                handleLikeReaction(view);
                break;
            case "Super\nLike":
                view.setTag(emoticon.getActionMap());
                handleSuperLikeReaction(view);
                break;
            default:
                break;
        }

        reactionPopup.dismiss();
    }

    private void handleLikeReaction(View v){

        // The tag map's "type" decides the action: "do" sends a Like reaction and "undo" withdraws
        // it, while other values only close the popup. The five handlers below follow the same
        // pattern for their reaction names.
        HashMap<String, Object> reactionMap = (HashMap<String, Object>) v.getTag();
        final Feed feed = (Feed) reactionMap.get("feed");
        String action = (String) reactionMap.get("type");

        if (reactionPopup != null)
            reactionPopup.dismiss();
        if (action.equalsIgnoreCase("do")) {
            likeFeed(feed, "Like");
        } else if (action.equalsIgnoreCase("undo")) {
            unlikeFeed(feed, "Like");
        }
    }

    private void handleSuperLikeReaction(View v){

        HashMap<String, Object> reactionMap = (HashMap<String, Object>) v.getTag();
        final Feed feed = (Feed) reactionMap.get("feed");
        String action = (String) reactionMap.get("type");

        if (reactionPopup != null)
            reactionPopup.dismiss();
        if (action.equalsIgnoreCase("do")) {
            likeFeed(feed, "SuperLike");
        } else if (action.equalsIgnoreCase("undo")) {
            unlikeFeed(feed, "SuperLike");
        }
    }

    private void handleHahaReaction(View v){

        HashMap<String, Object> reactionMap = (HashMap<String, Object>) v.getTag();
        final Feed feed = (Feed) reactionMap.get("feed");
        String action = (String) reactionMap.get("type");

        if (reactionPopup != null)
            reactionPopup.dismiss();
        if (action.equalsIgnoreCase("do")) {
            likeFeed(feed, "Haha");
        } else if (action.equalsIgnoreCase("undo")) {
            unlikeFeed(feed, "Haha");
        }
    }

    private void handleYayReaction(View v){

        HashMap<String, Object> reactionMap = (HashMap<String, Object>) v.getTag();
        final Feed feed = (Feed) reactionMap.get("feed");
        String action = (String) reactionMap.get("type");

        if (reactionPopup != null)
            reactionPopup.dismiss();
        if (action.equalsIgnoreCase("do")) {
            likeFeed(feed, "Yay");
        } else if (action.equalsIgnoreCase("undo")) {
            unlikeFeed(feed, "Yay");
        }
    }
    private void handleWowReaction(View v){

        HashMap<String, Object> reactionMap = (HashMap<String, Object>) v.getTag();
        final Feed feed = (Feed) reactionMap.get("feed");
        String action = (String) reactionMap.get("type");

        if (reactionPopup != null)
            reactionPopup.dismiss();
        if (action.equalsIgnoreCase("do")) {
            likeFeed(feed, "Wow");
        } else if (action.equalsIgnoreCase("undo")) {
            unlikeFeed(feed, "Wow");
        }
    }

    private void handleSadReaction(View v){

        HashMap<String, Object> reactionMap = (HashMap<String, Object>) v.getTag();
        final Feed feed = (Feed) reactionMap.get("feed");
        String action = (String) reactionMap.get("type");

        if (reactionPopup != null)
            reactionPopup.dismiss();
        if (action.equalsIgnoreCase("do")) {
            likeFeed(feed, "Sad");
        } else if (action.equalsIgnoreCase("undo")) {
            unlikeFeed(feed, "Sad");
        }
    }

    /**
     * Clears the shared like lists and passes the per-reaction counts in a fixed order: like,
     * superlike, haha, yay and wow, with the sad count handed to FeedUtils.addReactionExtra
     * alongside the list. The row position is remembered so it can be redrawn on return.
     */
    private void openReactionList(Feed feed, String feedId, String type) {
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent listIntent = new Intent(parentActivity, ListMemberReactionListView.class);
        listIntent.putExtra("feedId", feedId);
        listIntent.putExtra("type", type);
        listIntent.putExtra("from", 1);
        ArrayList list = new ArrayList();
        list.add(String.valueOf(feed.likeCount));
        list.add(String.valueOf(feed.superlikeCount));
        list.add(String.valueOf(feed.hahaCount));
        list.add(String.valueOf(feed.yayCount));
        list.add(String.valueOf(feed.wowCount));
        FeedUtils.addReactionExtra(feed.sadCount, list, listIntent, "reactionCount", list);
        listIntent.putExtra("inital_reaction_type", type);
        parentActivity.isActivityPerformed = true;
        selectedPosition = feedsAdapter.getPositionByID(feedId);
        parentActivity.startActivityForResult(listIntent, 13);
    }

    /**
     * Status 0 sends "Y" and any other status sends "N". Nothing is sent when the answer equals
     * the feed's current value. The old status goes in oldData, and the feed's value changes
     * locally before the server replies.
     */
    private void submitRsvp(Feed feed, int status) {
        String rsvpStr = "N";
        if (status == 0) {
            rsvpStr = "Y";
        }

        String comment = ((EditText)rsvpDialog.findViewById(R.id.ed_comment)).getText().toString();

        if (!rsvpStr.equalsIgnoreCase(feed.feedEventRSVPValue)) {

            String[] params = new String[4];
            params[0] = Engage.felixId + "";
            params[1] = rsvpStr;
            params[2] = comment;
            params[3] = feed.id;
            HashMap<String, String> oldData = new HashMap<>();
            oldData.put("feed_event_status", feed.feedEventRSVPValue);
            // The events endpoint is built from the signed-in domain and the feed's event id.
            String link = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feed.feedEventID + "/rsvp.json";
            Transaction tobj = new Transaction(1,
                    "POST",
                    link, Utility.getCookie(),
                    130, params, Cache.responseHandler, parentActivity,
                    oldData, 1);
            TransactionQManager.getInstance().addRoRToQueue(tobj);
            feed.feedEventRSVPValue = com.ms.engage.utils.Utility.decodeUnicode(rsvpStr);
            notifyPosition(selectedPosition);
        }
    }

    @Override
    public void gotFeedsList(int count, int type) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
    }

    /**
     * Handles taps in the more-actions dialog. Each item's tag is the string resource id of its
     * label, and each matched item dismisses the dialog before acting on selectedFeed.
     */
    private class MoreActionClickListener implements AdapterView.OnItemClickListener {

        MoreActionClickListener() {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            int action = (Integer) v.getTag();

            // Join, answer and comment all open the plain details view.
            if (action == R.string.str_join || action == R.string.str_answer_like || action == R.string.str_comment_like) {
                moreActionsDialog.dismiss();
                openDetailsView();
            } else if (action == R.string.str_view_link) {
                moreActionsDialog.dismiss();
                showLinkChooser();
            } else if (action == R.string.str_delete) {
                moreActionsDialog.dismiss();
                handleDeleteFeed();
            } else if (action == R.string.str_add_a_task) {
                moreActionsDialog.dismiss();
                openCreateTask();
            } else if ((action == R.string.view_wiki) || (action == R.string.view_post) || (action == R.string.view_blog) || (action == R.string.view_page)) {
                moreActionsDialog.dismiss();
                openFeedPage();
            } else if (action == R.string.view_task) {
                moreActionsDialog.dismiss();
                openTaskDetails(selectedFeed);
            } else if (action == R.string.view_idea) {
                moreActionsDialog.dismiss();
                openIdeaDetail(selectedFeed);
            } else if (action == R.string.view_idea_camp) {
                moreActionsDialog.dismiss();
                openIdeaCampaign(selectedFeed);
            } else if (action == R.string.str_flag_this_feed) {
                moreActionsDialog.dismiss();
                UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
            } else if (action == R.string.str_hide_feed) {
                moreActionsDialog.dismiss();
                requestHideFeed(BaseQuestionsFeedListFragment.this);
            }
        }
    }

    /**
     * Sends the reaction only for a feed still in feedsList, using the list's own instance (found
     * by equals) rather than the one passed in. When offline, a network toast is shown instead.
     */
    private void likeFeed(Feed feed, String type) {
        Log.d("OLD FEED", feed.id);
        if (Utility.isNetworkAvailable(parentActivity)) {

            if (feedsList.contains(feed)) {
                feed = (Feed) feedsList.get(feedsList.indexOf(feed));
                Log.d("NEW FEED FROM LIST", feed.id);
                RequestUtility.sendLikeFeedRequest(feed, parentActivity, type);
                notifyPosition(selectedPosition);
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        }
    }


    /**
     * Same lookup as likeFeed, but withdraws the given reaction type.
     */
    private void unlikeFeed(Feed feed, String type) {
        Log.d("OLD FEED", feed.id);
        if (Utility.isNetworkAvailable(parentActivity)) {

            if (feedsList.contains(feed)) {
                feed = (Feed) feedsList.get(feedsList.indexOf(feed));
                Log.d("NEW FEED FROM LIST", feed.id);
                RequestUtility.sendUndoLikeFeedRequest(feed, parentActivity, type);
                notifyPosition(selectedPosition);
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        }
    }

    /**
     * Records the vote locally first: a comment carrying the option id goes to the top of the
     * feed's comments, and commentCount and yourVote are updated. Each chosen option's count also
     * rises by one. Then the comment request is queued. For example, a voteformated of "2,5" adds
     * one to options 2 and 5.
     */
    private void sendVoteRequest(String voteformated, String comment, Feed feed) {
        if (feed != null) {

            String[] params = new String[4];
            params[0] = comment;
            params[1] = "" + voteformated;
            params[2] = Engage.sessionId;
            params[3] = ((MModel) feed).id;

            Comment mComment = new Comment("", comment,
                    Engage.myName, "Android",
                    System.currentTimeMillis() + "", Engage.felixId);
            if (Engage.myUser != null) {
                if (Engage.myUser.imageUrl != null) {
                    mComment.senderImgURL = Engage.myUser.imageUrl;
                }
            }
            // The sender image falls back to the value from the Comment constructor when the user
            // has no image.
            mComment.senderImgURL = Utility.convertToHDImage(mComment.senderImgURL);
            mComment.optionID = voteformated;
            // The created time is set to the comment's update time so the two agree.
            mComment.createdAt = mComment.updatedAt;
            feed.comments.insertElementAt(mComment, 0);
            feed.commentCount = (feed.commentCount + 1);
            feed.yourVote = voteformated;
            // Increment the local vote count of every chosen option
            Vector votedOptions = Utility.decodeString(voteformated, ",");
            for (int i = 0; i < votedOptions.size(); i++) {
                int optionValue = Integer.parseInt("" + (String) votedOptions.get(i));
                feed.pollOptionsValuesMap.put(optionValue, ((Integer) feed.pollOptionsValuesMap.get(optionValue)).intValue() + 1);
            }

            // Posts to feeds/<id>/comment.json with params holding the comment, option ids,
            // session id and feed id, in that order.
            String request = Constants.JSON_GET_URL + "feeds/" + feed.id + "/comment.json";
            Transaction tObj = new Transaction(1,
                    "POST",
                    request,
                    Utility.getCookie(),
                    129, params, Cache.responseHandler, parentActivity,
                    mComment, 1);
            TransactionQManager mgr = TransactionQManager.getInstance();
            mgr.addRoRToQueue(tObj);
            // The voted row is redrawn, then the position is reset.
            notifyPosition(selectedPosition);
            selectedPosition = -1;
        }
    }
}
