/*
 * Shows a colleague's feed wall inside ColleagueProfileView, using the shared
 * FeedsCache.colleaguesFeedsList as its only data source. onStart clears that list unless a
 * details screen has just returned, and requestColleagueWall sends the wall request with a filter
 * query. Responses reach cacheModified, which turns them into Messages on the host's mHandler;
 * handleUI then reacts, mostly by calling refreshFeedList to build or refresh the recycler
 * adapter. Taps go through onClick, which reads a Feed, a map or a position from the view's tag,
 * sets selectedFeed, and opens details, reaction, comment, vote, RSVP, watch or delete flows.
 * Context-menu and more-options actions read selectedFeed, feedTitle, selectedFeedId and
 * feedLinks, so a long press or a more-action tap must fill those fields before an option is
 * handled.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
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

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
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
 * Screen Implementation of Colleague Wall Screen
 */
public class ColleagueWallFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, DialogInterface.OnCancelListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnChartValueSelectedListener,
        ReactionView.SelectedReactionListener {
    /**
     * Tag identifier used for logging.
     */
    public static final String TAG = "ColleagueWallFragment";


    /**
     * Pull-to-refresh container around feedsRecycler. onRefresh starts a new wall request through
     * it, and handleUI stops its spinner when a type 20 or 58 reply arrives.
     */
    private  SwipeRefreshLayout swipeRefresh;
    /**
     * Set true by onActivityResult for request codes 300, 13, 4000 and 4, and false for any other
     * code. While true, onStart keeps the cached list and sends no fresh wall request.
     */
    public boolean isFromDetails=false;
    /**
     * Guard against duplicate older-feed requests. It is set when a request is sent and cleared by
     * a type 20 or 58 success. It stays true after a type 58 error or an empty page, which stops
     * scroll-driven paging.
     */
    private boolean isOlderFeedsLoading;
    /**
     * Set by handleUI once an empty older page is reported (message arg1 -131). refreshFeedList
     * then hides the load-more footer.
     */
    private boolean hasNoMoreFeeds;
    /**
     * True after a type 58 error or an empty older page. In onItemClick it lets a footer tap send
     * a retry even though isOlderFeedsLoading is still true.
     */
    private boolean hasOlderFeedsFailed;

    /**
     * Owner of the wall. Its id goes with every wall and older-feeds request. It is read from the
     * host in onCreateView and read again in onStart when still null.
     */
    private EngageUser colleagueUser;

    /**RecyclerView which shows the colleague's feeds*/
    private SwipeMenuRecyclerView feedsRecycler;
    /**Adapter for feedsRecycler*/
    private FeedsListRecyclerAdapter feedsAdapter;
    /**Felix id of colleague used for API calls*/
    private String colleagueFelixId	= "";

    /**
     * Feed that the context menu, more-options dialog, watch, delete, hide, vote and mark-read
     * actions work on. It is set by long presses, the more-action tap and several onClick branches
     * before those actions run.
     */
    private Feed selectedFeed;
    /**
     * Id of feed selected
     */
    private String selectedFeedId;
    /**
     * Title of feed selected
     */
    private String feedTitle;
    /**
     * Status of selected feed
     */
    private boolean isFeedUpdating;
    /**
     * Id of the pressed item or view, used for the contextual menu
     */
    private long pressedItemId;
    /**
     * Links present in feed selected
     */
    private List feedLinks		= null;

    /**
     * Host screen, cached here. getProfileActivity and onAttach fill it from getActivity when it
     * is null.
     */
    private ColleagueProfileView activity;
    /**
     * Root view inflated in onCreateView. It is used to find the large progress indicator and the
     * view_post_btn whose listener is removed after an acknowledgement request.
     */
    private LinearLayout		   rootLayout;
    /**
     * Popup built in the like_layout branch of onClick. Every reaction handler dismisses it, so
     * they rely on it having been created first.
     */
    private RelativePopupWindow reactionPopup;
    /**
     * Built from the option ids carried in a more_action tag. MoreOptionsItemListener dismisses it
     * before running the chosen action.
     */
    private Dialog moreOptionsDialog;
    /**
     * RSVP dialog whose submit_btn click comes back to onClick, which reads the radio choice and
     * comment field from it.
     */
    private Dialog rsvpDialog;
    /**
     * Weak reference to this fragment, passed as the click, load-more, context-menu and chart
     * listener to the adapter and dialogs.
     */
    private WeakReference fragmentRef;

    /**
     * Query suffix built by requestColleagueWall from the host's wallFilterPosition. Older-feed
     * requests reuse it so paging keeps the same filter.
     */
    String filterQuery = "";
    /**
     * Dialog from Utility.showDeleteFeedDialog. Its confirm button (signout_yes_btn_id) comes back
     * to onClick, which deletes the feed from the cache and cancels this dialog.
     */
    private Dialog feedDeleteDialog;
    /**
     * Dialog for adding a comment along with a poll vote.
     */
    private Dialog voteCommentDialog;

    /**
     * Last pie slice chosen in onValueSelected. onNothingSelected uses it to open that option's
     * comments again.
     */
    PieEntry selectedPollEntry	=	null;

    /**
     * One-letter watch code: "I", "U", "F" or "R" for a category, or "N" to unwatch.
     * applyWatchSubCategory compares it with the feed's current subcategory to decide whether
     * anything changes.
     */
    private String watchCategory;
    private Dialog watchCategoryDialog;

    /**
     * Copies the title, id and updating state of the currently selected {@link Feed}
     * into this fragment's fields when the feed id is positive, and clears the
     * feed's updating flag.
     */
    private void syncSelectedFeedState() {
        // Integer.parseInt throws NumberFormatException for a non-numeric id. An id of zero or
        // less leaves the previous title, id and updating state in place.
        if (Integer.parseInt(selectedFeed.id) > 0) {
            feedTitle = selectedFeed.name;
            selectedFeedId = selectedFeed.id;
            isFeedUpdating = selectedFeed.isUpdating;
            // The feed's own flag is reset once it has been copied into isFeedUpdating, which
            // onCreateContextMenu checks before building the menu.
            selectedFeed.isUpdating = false;
        }
    }

    /**
     * Sends the mark-as-read request and updates the feed locally without waiting for the reply. A
     * pos of -1 makes notifyPosition redraw the whole list instead of one row.
     */
    private void markFeedAsRead(int pos){
        Hashtable<String, Object> feedContext = new Hashtable<>();
        // Request context: from = 9, not a direct message, and an empty tab name.
        feedContext.put("from", 9);
        feedContext.put("isDirectMessage", false);
        feedContext.put("fromTab", "");
        RequestUtility.sendMarkFeedAsReadRequest(getProfileActivity(), getProfileActivity(), selectedFeed.id, feedContext);
        selectedFeed.isUnseen = false;
        notifyPosition(pos);
        // Records the feed in FeedsCache.unreadFeedsList under its id after it has been flipped to
        // seen.
        FeedsCache.unreadFeedsList.put(selectedFeed.id,selectedFeed);
    }

    /**
     * Unlikes the current feed and updates the UI accordingly.
     * <p>
     * This method checks whether the feed exists in the current {@link FeedsCache#colleaguesFeedsList},
     * and if present, it sends an "undo like" request to the server using the provided reaction type.
     * After sending the request, it refreshes the feed list to reflect updated counts and reaction states.
     *
     * @param feed     The {@link Feed} object to unlike.
     * @param reaction The reaction type associated with this unlike action (e.g., "Like", "Haha", etc.).
     */
    private void unlikeFeed(Feed feed,String reaction) {
        Log.d("OLD FEED",feed.id);
        // contains() uses Feed.equals. A feed that is no longer in the colleague list is ignored,
        // with no request and no refresh.
        if(FeedsCache.colleaguesFeedsList.contains(feed)) {
            Log.d("NEW FEED FROM LIST",feed.id);
            RequestUtility.sendUndoLikeFeedRequest(feed, getProfileActivity(), reaction);
            refreshFeedList();
        }
    }

    /**
     * Handles click events from the "reaction_yay" button.
     * <p>
     * Dismisses the reaction popup and sends a like or unlike request.
     * The state ("do" or "undo") is determined from the view's tag map.
     *
     * @param yay1 The reaction view whose tag contains a map of reaction data.
     */
    private void handleYayReaction(View yay1) {
        // The tag map is built for the reaction popup and carries "feed" and "type". A tag that is
        // not a HashMap makes this cast throw ClassCastException.
        HashMap<String, Object> mapAck = (HashMap<String, Object>) yay1.getTag();
        Feed reactionfeed = (Feed) mapAck.get("feed");
        String type = (String) mapAck.get("type");

        // The popup is closed before the checks, so it also closes when the map lacks a feed or
        // type. A type other than "do" or "undo" does nothing else.
        reactionPopup.dismiss();
        if (reactionfeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(reactionfeed, "Yay");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(reactionfeed, "Yay");
            }
        }
    }

    /**
     * Marks the hosting activity as having performed an activity launch.
     */
    private void markActivityPerformed() {
        // Sets the host's isActivityPerformed flag. Every launch in this fragment that goes
        // through the host sets it just before starting.
        getProfileActivity().isActivityPerformed = true;
    }

    /**
     * Sends a request to like this feed with the selected reaction.
     * <p>
     * If the current feed exists in the local cache, this method sends the request
     * to the server and refreshes the feed list to reflect the updated state.
     *
     * @param feed      The {@link Feed} object being reacted to.
     * @param reaction  The reaction type (e.g., "Like", "Haha").
     */
    private void likeFeed(Feed feed,String reaction) {
        Log.d("OLD FEED",feed.id);
        // Same membership check as unlikeFeed. The refresh right after the request shows the local
        // state at once, without waiting for the reply.
        if(FeedsCache.colleaguesFeedsList.contains(feed)) {
            Log.d("NEW FEED FROM LIST",feed.id);

            RequestUtility.sendLikeFeedRequest(feed, getProfileActivity(), reaction);
            refreshFeedList();
        }
    }

    /**
     * Handles click events from the "reaction_wow" button.
     * <p>
     * Dismisses the reaction popup and sends a like or unlike request.
     * The state ("do" or "undo") is determined from the view's tag map.
     *
     * @param wow The reaction view whose tag contains a map of reaction data.
     */
    private void handleWowReaction(View wow) {
        HashMap<String, Object> mapAck = (HashMap<String, Object>) wow.getTag();
        Feed reactionfeed = (Feed) mapAck.get("feed");
        String type = (String) mapAck.get("type");

        reactionPopup.dismiss();
        if (reactionfeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                // Same flow as the other reaction handlers; only the reaction name sent to the
                // server is different.
                likeFeed(reactionfeed, "Wow");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(reactionfeed, "Wow");
            }
        }
    }

    /**
     * Handles click events from the "reaction_superlike" button.
     * <p>
     * Dismisses the reaction popup and sends a like or unlike request.
     * The state ("do" or "undo") is determined from the view's tag map.
     *
     * @param superlike The reaction view whose tag contains a map of reaction data.
     */
    private void handleSuperLikeReaction(View superlike) {
        HashMap<String, Object> mapAck = (HashMap<String, Object>) superlike.getTag();
        Feed reactionfeed = (Feed) mapAck.get("feed");
        String type = (String) mapAck.get("type");
        reactionPopup.dismiss();
        if (reactionfeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                // Sends the reaction name "SuperLike". onSelectReaction reaches this handler for
                // the popup label "Super\nLike".
                likeFeed(reactionfeed, "SuperLike");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(reactionfeed, "SuperLike");

            }
        }
    }

    /**
     * Handles click events from the "reaction_like" button.
     * <p>
     * Dismisses the reaction popup and sends a like or unlike request.
     * The state ("do" or "undo") is determined from the view's tag map.
     *
     * @param like The reaction view whose tag contains a map of reaction data.
     */
    private void handleLikeReaction(View like) {

        HashMap<String, Object> mapAck = (HashMap<String, Object>) like.getTag();
        Feed reactionfeed = (Feed) mapAck.get("feed");
        String type = (String) mapAck.get("type");
        reactionPopup.dismiss();
        if (reactionfeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                // "Like" is sent for this reaction. The like_layout branch of onClick sends "ALL"
                // instead when it likes without the popup.
                likeFeed(reactionfeed, "Like");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(reactionfeed, "Like");
            }
        }
    }

    /**
     * Handles click events from the "reaction_sad" button.
     * <p>
     * Dismisses the reaction popup and sends a like or unlike request.
     * The state ("do" or "undo") is determined from the view's tag map.
     *
     * @param sad The reaction view whose tag contains a map of reaction data.
     */
    private void handleSadReaction(View sad) {
        HashMap<String, Object> mapAck = (HashMap<String, Object>) sad.getTag();
        Feed reactionfeed = (Feed) mapAck.get("feed");
        String type = (String) mapAck.get("type");

        reactionPopup.dismiss();
        if (reactionfeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(reactionfeed, "Sad");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(reactionfeed, "Sad");
            }
        }
    }

    /**
     * Handles click events from the "reaction_haha" button.
     * <p>
     * Dismisses the reaction popup and sends a like or unlike request.
     * The state ("do" or "undo") is determined from the view's tag map.
     *
     * @param haha The reaction view whose tag contains a map of reaction data.
     */
    private void handleHahaReaction(View haha) {
        HashMap<String, Object> mapAck = (HashMap<String, Object>) haha.getTag();
        Feed reactionfeed = (Feed) mapAck.get("feed");
        String type = (String) mapAck.get("type");
        reactionPopup.dismiss();
        if (reactionfeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(reactionfeed, "Haha");
            } else if (type.equalsIgnoreCase("undo")) {
                // onSelectReaction routes the popup label "HaHa" here, and the request still uses
                // "Haha".
                unlikeFeed(reactionfeed, "Haha");
            }
        }
    }

    /**
     * Opens a web view for the given {@link Feed}, displaying its details URL.
     * <p>
     * The URL is prefixed with "https://" if necessary and passed to a {@link BaseWebView}
     * activity for rendering. Also includes optional company news headers in the intent.
     *
     * @param feed The {@link Feed} object containing the URL and metadata to be displayed.
     */
    private void openFeedWebPage(Feed feed) {
        // Launches BaseWebView with the feed's detailsURL, its id and its company news header.
        Intent webViewIntent = new Intent(activity, BaseWebView.class);
        String url = (feed.detailsURL != null) ? feed.detailsURL : "";
        if (!url.startsWith("https://")) {
            url = "https://".concat(url);
        }
        webViewIntent.putExtra("url", url);
        webViewIntent.putExtra("feed_id", feed.id);
        String header = (feed.companyNewsHeader != null) ? feed.companyNewsHeader : "";
        webViewIntent.putExtra("headertitle", header);
        webViewIntent.putExtra("showHeaderBar", true);
        activity.isActivityPerformed = true;
        startActivity(webViewIntent);
        activity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    /**
     * Applies the chosen watch category to the selected feed, updates the watched
     * feeds cache, refreshes the list and sends the watch / unwatch request.
     */
    private void applyWatchSubCategory() {
        // Does nothing when no code was chosen or the code equals the current subcategory
        // (ignoring case). Picking the same category again therefore sends no request.
        if (watchCategory != null && !watchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) {
            // An empty or null current subcategory is reported to the server as "N", the unwatched
            // code.
            String existingCategory = (selectedFeed.watchedSubCategory != null && selectedFeed.watchedSubCategory.length() != 0) ? selectedFeed.watchedSubCategory : "N";
            // Any code except "N" counts as watching. For example, "F" gives "Y" and "N" gives
            // "N".
            String newCategory = (!watchCategory.equalsIgnoreCase("N")) ?  "Y" : "N";
            if (newCategory.equalsIgnoreCase("Y")) {
                // The feed is first removed from the filtered watched lists, so moving it from one
                // category to another does not leave it under the old one.
                FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
                selectedFeed.isWatched = true;
                selectedFeed.watchedSubCategory = watchCategory;
                // The watched-list caches are changed only while Cache.watchedFeedRequestResponse
                // is true. The feed is added at index 0 of both its category list (created when
                // missing) and the watched list.
                if (Cache.watchedFeedRequestResponse) {
                    ArrayList<Feed> filterItemList = (ArrayList<Feed>) FeedsCache.filterWatchedFeedsList
                            .get(selectedFeed.watchedSubCategory);
                    if (filterItemList == null) {
                        filterItemList = new ArrayList<>();
                    }
                    FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, filterItemList, 0);
                    FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
                }
                if (selectedFeed.isUnseen) {
                    // Watching an unseen feed also marks it read. Passing -1 redraws the whole
                    // list.
                    markFeedAsRead(-1);
                }
            } else {
                if (Cache.watchedFeedRequestResponse) {
                    FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
                }
                selectedFeed.isWatched = false;
                selectedFeed.watchedSubCategory = null;
            }
            // The list is refreshed before the request, so the new watch state shows at once. The
            // request carries both the old and the new code.
            refreshFeedList();
            RequestUtility.sendRequestForWatchUnwatchFeed(existingCategory, watchCategory, selectedFeed,
                    getProfileActivity());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(TAG,"onContextItemSelected() - begin");
        // Item ids match those added in onCreateContextMenu. The result of
        // super.onContextItemSelected is returned.
        switch(item.getItemId()) {
            case 1:
            {
                openDetailsView();
                break;
            }
            case 2:
            {
                showFeedLinks();
                break;
            }
            case 4:
            {
                Log.d(TAG,"onContextItemSelected() - Delete");
                handleDeleteFeed();
                break;
            }
            case 5:
            {
                addFeedAsTask();
                break;
            }
            case 6:
                copyFeedLink();
                break;
            case 7:
            	// On a latest-version server, watching is a plain toggle: an unwatched feed gets
            	// "U" and a watched one gets "N". Older servers let the user pick a category in a
            	// dialog.
            	if (Utility.isServerVersionLatest(activity)) {
            		if (!selectedFeed.isWatched) {
            			watchCategory = "U";
            		} else {
            			watchCategory = "N";
            		}
            		applyWatchSubCategory();
            	} else
            		showWatchCategoryDialog();
            	break;
            case 10:
                // Id 10 is shared by several titles. The title text decides the target: idea and
                // idea campaign open their own screens, and wiki, post, blog and page open through
                // openFeedLink.
                if (item.getTitle().equals(getString(R.string.view_idea))) {
                    openIdeaDetail(selectedFeed);
                } else if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
                    openIdeaCampaign(selectedFeed);
                } else {
                    openFeedLink();
                }
                break;
            case 11:
                openTaskDetail(selectedFeed);
                break;
            case 12:
                String url1 = selectedFeed.feedAdditionalInfoUrl;
                // An empty or missing additional-info url shows a toast instead of opening the
                // browser.
                if (url1 != null && url1.length() != 0) {
                    markActivityPerformed();
                    Utility.launchRequestInBrowser(getProfileActivity(), url1);
                } else {
                    MAToast.makeText(getProfileActivity().getApplicationContext(),
                            "Page not available!", Toast.LENGTH_SHORT);
                }
                break;
            case 13:
                markFeedAsRead(-1);
                break;
            case 14:
                // Flags the feed with progress tag "5", the same tag cacheModified dismisses.
                UiUtility.handleFlagThisFeed(activity, "5",
                        selectedFeed.feedId, activity, selectedFeed.convId);
                break;
            default:
                break;
        }
        Log.d(TAG,"onContextItemSelected() - end");
        return super.onContextItemSelected(item);
    }

    /**
     * Displays a confirmation dialog asking the user whether to delete the selected feed
     * along with its comments and attachments.
     * <p>
     * If the user selects "OK", {@link #confirmDeleteFeed(ColleagueWallFragment, DialogInterface, int)} is invoked.
     */
    private void handleDeleteFeed() {
        androidx.appcompat.app.AlertDialog.Builder builder;
        builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.str_delete);
        builder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
        // OK goes through the static confirmDeleteFeed. It shows progress and sends the delete
        // request, so the feed leaves the list only after the server's reply is handled.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> confirmDeleteFeed(this, dialog, which));
        // cancel upon selection of No button
        builder.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);
        Dialog alert = builder.create();
        // Title bar is removed from the window; the builder's title stays in the dialog content.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d(TAG,"onCreateContextMenu() - begin");
        // No menu is built while the selected feed is updating. It also needs the fragment
        // attached, a selection, pressedItemId not -1 and a title; long presses fill all of these.
        if (!isFeedUpdating)  {
            if (isAdded() && (selectedFeed != null) && (pressedItemId != -1) && (feedTitle != null)) {
                menu.setHeaderTitle(feedTitle);
                if(selectedFeed.category != null && !selectedFeed.category.trim().isEmpty())	{
                    // The comment/like entry (id 1) is left out for feed type "LST" and for
                    // categories "O", "QZ" and "SU". Subcategory "H" labels it join, and category
                    // "Q" labels it answer.
                    if(!selectedFeed.feedType.equals("LST")	&& !selectedFeed.category.equalsIgnoreCase("O") && !selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU"))
                    {
                        if(selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H"))
                        {
                            // In menu.add the third argument is the display order, so entries sort
                            // by it rather than by the order of these calls.
                            menu.add(Menu.NONE, 1, 0, getString(R.string.str_join));
                        }
                        else
                        {
                            String msg	= getString(R.string.str_comment_like);
                            if(selectedFeed.category.equalsIgnoreCase("Q"))
                            {
                                msg	= getString(R.string.str_answer_like);
                            }
                            menu.add(Menu.NONE, 1, 0, msg);
                        }
                    }
                }

                if ((feedLinks != null) && (feedLinks.size() > 0)) {
                    menu.add(Menu.NONE, 2, 1, getString(R.string.str_view_link));
                }
                // Delete, add-as-task, copy-link and flag entries are shown only when the matching
                // Utility check or field allows it.
                boolean canDeleteFeed = Utility.canDeleteFeed(selectedFeed);
                if (canDeleteFeed) {
                    menu.add(Menu.NONE, 4, 2, getString(R.string.str_delete));
                }
                if (Utility.shouldAddAsTask(selectedFeed)) {
                    menu.add(Menu.NONE, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));
                }
                if (selectedFeed.mLink != null && selectedFeed.mLink.length() != 0) {
                    menu.add(Menu.NONE, 6, 4, getString(R.string.str_get_link));
                }
                // The watch entry is hidden when the app type is 7. Label choice: watched on a
                // latest server shows str_dm_unwatch_it, watched on an older server shows unwatch,
                // and unwatched shows watch.
                if (EngageApp.getAppType() != 7) {
                    int string;
                    if (selectedFeed.isWatched) {
                        if (Utility.isServerVersionLatest(activity))
                            string = R.string.str_dm_unwatch_it;
                        else
                            string = R.string.unwatch;
                    } else {
                        string = R.string.str_watch;
                    }
                    menu.add(Menu.NONE, 7, 5, getString(string));
                }

                if (selectedFeed.documentID != null && selectedFeed.documentID.trim().length() != 0) {
                    menu.add(Menu.NONE, 9, 9, getString(R.string.str_view_document));
                }

                String title = "";
                if (selectedFeed.category != null) {
                    title = "";
                    if (selectedFeed.category.equals("W")) {
                        title = getString(R.string.view_wiki);
                    }
                    if (selectedFeed.category.equals("P")) {
                        title = getString(R.string.view_post);
                    }
                    if (selectedFeed.category.equals("G")) {
                        title = getString(R.string.view_blog);
                    }
                    if (selectedFeed.category.equals("I")) {
                        title = getString(R.string.view_idea);
                    }
                    if (selectedFeed.category.equals("S")) {
                        title = getString(R.string.view_idea_camp);
                    }
                    if (selectedFeed.category.equals("C")) {
                        title = getString(R.string.view_page);
                    }
                    if (title.length() != 0) {
                        menu.add(Menu.NONE, 10, 10, title);
                    }
                }

                // Category "T" adds a view entry named with the singular task name from TaskCache.
                if (selectedFeed.category != null && selectedFeed.category.equals("T")) {
                    menu.add(Menu.NONE, 11, 11, "View " + TaskCache.taskNameSingular);
                }

                if (selectedFeed.isUnseen) {
                    // Display order 0 places mark-as-read beside the first entries.
                    menu.add(Menu.NONE, 13, 0, getString(R.string.str_mark_as_read));
                }

                if (Utility.canAddAsFlagFeed(selectedFeed, activity)) {
                    menu.add(Menu.NONE, 14, 12, getString(R.string.str_flag_this_feed));
                }
            }
        }
        Log.d(TAG,"onCreateContextMenu() - end");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Results for these codes mark a return from a detail screen, so the next onStart keeps
        // the cached list. Code 4 is the code the like_img branch uses for the like-members list,
        // and it also clears both like caches.
        if(requestCode == 300 || requestCode == 13
                || requestCode == 4000) {
            isFromDetails = true;
        }else if(requestCode==4)
        {
            isFromDetails = true;
            Cache.allLikeList.clear();
            Cache.likeList.clear();
        }else{
            isFromDetails = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calls super.onCreate with the saved state before inflating.
        super.onCreate(savedInstanceState);
        Log.d("ColleagueWallScreen","onCreate() - ");
        // Weak self-reference handed to the adapter and dialogs as their listener.
        fragmentRef = new WeakReference<>(this);
        // Inflated with no parent, so layout params of the root element come from the layout
        // alone.
        rootLayout=(LinearLayout)inflater.inflate(R.layout.colleague_wall_layout, null,false);
        activity = getProfileActivity();

        colleagueUser = activity.colleague;
        // felixId is a static field on ColleagueProfileView; wall requests and reply matching
        // compare against this copy.
        colleagueFelixId = ColleagueProfileView.felixId;
        swipeRefresh = rootLayout.findViewById(R.id.feed_list_swipe_to_refresh);
        swipeRefresh.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefresh, activity);
        feedsRecycler = rootLayout.findViewById(R.id.feed_list_recycler);

        // Wires the recycler to its empty-list label and the swipe container; refreshFeedList
        // repeats this when it first builds the adapter.
        UiUtility.setRecyclerDecoration(feedsRecycler, R.id.empty_list_label, activity, swipeRefresh);
        return rootLayout;
    }

    /**
     * Called when the fragment is attached to its context (activity).
     * <p>
     * Invokes {@link #getActivity()} at the appropriate time to avoid returning {@code null}.
     *
     * @param activity The activity this fragment is attaching to.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fills activity early. getProfileActivity does the same lazily when it is still null.
        if (this.activity == null)
            this.activity = (ColleagueProfileView)this.getActivity();
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id. Most branches act only when the tag is a Feed; others
        // expect a map, an Intent or a list position.
        if (v.getId() == R.id.like_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                // intCategory 6 opens details with comments focused. 3 likes with "ALL" and marks
                // isLiked locally. 4, or a feed already acknowledged, marks it read if unseen and
                // likes it once. Any other feed opens the reaction popup.
                if(feed.intCategory == 6){
                    openFeedDetails(feed.id, true);
                }else if(feed.intCategory == 3){
                    likeFeed(feed,"ALL");
                    feed.isLiked=true;
                    refreshFeedList();
                }else{
                    if(feed.intCategory==4||feed.isAcked)
                    {
                        if(feed.isUnseen){
                            selectedFeed = feed;
                            markFeedAsRead(-1);
                        }
                        if(!feed.isLiked)
                            likeFeed(feed,"ALL");
                    }else
                    {
                        // The popup gets this fragment as its SelectedReactionListener, so a pick
                        // comes back through onSelectReaction. It closes if already showing and
                        // otherwise opens anchored to the tapped view.
                        reactionPopup = UiUtility.showAddaReactionDialog(feed, activity, this);
                        if(reactionPopup.isShowing()) {
                            reactionPopup.dismiss();
                        }
                        else {
                            reactionPopup.showOnAnchor(v, 1, 3, false);
                        }
                    }

                }
            }
        } else if (v.getId() == R.id.comment_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();

                Intent shareIntent=new Intent(getProfileActivity(),
                        ShareScreen.class);
                // shareValue 207 opens ShareScreen to comment on this feed. It is started through
                // the host with request code 13.
                shareIntent.putExtra("shareValue", 207);
                shareIntent.putExtra("feedId", feed.id);
                markActivityPerformed();
                getProfileActivity().startActivityForResult(shareIntent, 13);
            }
        }  else if (v.getId() == R.id.edit_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
            	Feed feed = (Feed) v.getTag();

                Intent shareIntent=new Intent(getProfileActivity(),
                        ShareScreen.class);
                // shareValue 217 opens ShareScreen in edit mode with the current message as
                // "data", marked as a colleague post rather than a direct message or project.
                shareIntent.putExtra("shareValue", 217);
                shareIntent.putExtra("feedId", feed.id);

                shareIntent.putExtra("data",feed.feedMessage);
                shareIntent.putExtra("isDirectMessage", false);
                shareIntent.putExtra("isProject", false);
                shareIntent.putExtra("isColleague", true);
                markActivityPerformed();
                getProfileActivity().startActivityForResult(shareIntent, 13);
            }
        }  else if (v.getId() == R.id.feed_txt) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();

                // Tapping the feed text or its status area opens details without focusing
                // comments.
                openFeedDetails(feed.feedId, false);
            }
        } else if (v.getId() == R.id.feed_status_outer_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();

                openFeedDetails(feed.feedId, false);
            }
        } else if (v.getId() == R.id.view_post_btn || v.getId() == R.id.badge_img || v.getId() == R.id.postPreviewImage) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                // Only feeds with a positive feedId are handled; a non-numeric id throws
                // NumberFormatException.
                if (Integer.parseInt(feed.feedId) > 0) {
                    if (feed.category != null && (feed.category.equals("P") || feed.category
                            .equals("C") || feed.category
                            .equals("G") || feed.category
                            .equals("W") || feed.category
                            .equals("I")  || feed.category
                            .equals("S") || feed.category
                            .equals("TR") || feed.category
                            .equals("T"))) {
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            String feedTitle = (feed.detailsURL != null && feed.detailsURL.length() > 0 &&
                                    feed.detailsURL.contains("https://")) ? feed.detailsURL : "https://"+feed.detailsURL;

                            // The feed becomes selected only when the network is available, and
                            // only then is it marked read if unseen.
                            if(Utility.isNetworkAvailable(getContext())){
                                selectedFeed = feed;
                                if(feed.isUnseen){
                                    markFeedAsRead(-1);
                                }
                            }


                            switch (feed.category) {
                            case "I":
                                openIdeaDetail(feed);
                                break;

                            case "S":
                                openIdeaCampaign(feed);
                                break;

                            case "T":
                                openTaskDetail(feed);
                                break;
                            case "TR":
                                String url = (feed.feedAdditionalInfoUrl != null && !feed.feedAdditionalInfoUrl.isEmpty()) ? feed.feedAdditionalInfoUrl : feedTitle;
                                UiUtility.openTrackerView(url, activity);
                                break;

                            default:

                                Log.e(TAG,feed.isAckRequired +" "+(!feed.isAcknowledge));
                                // A post that needs acknowledgement and lacks it is acknowledged
                                // instead of opened. The id sent is the last path segment, so
                                // ".../posts/42" gives "42".
                                if (feed.isAckRequired && !feed.isAcknowledge) {
                                    if (Utility.isNetworkAvailable(getProfileActivity())) {
                                        RequestUtility.sendAckPostRequest(getProfileActivity(), getProfileActivity(),
                                                feedTitle.substring(feedTitle.lastIndexOf("/") + 1), Engage.felixId);
                                        // to disable post detail click
                                        rootLayout.findViewById(R.id.view_post_btn).setOnClickListener(null);
                                    }
                                } else {
                                    Intent newPost = null;
                                    // intCategory 15 opens PageDetailActivity; any other category
                                    // opens NewReaderPostDetailActivity.
                                    if (feed.intCategory == 15) {
                                        newPost = new Intent(activity, PageDetailActivity.class);
                                    } else {
                                        newPost = new Intent(activity, NewReaderPostDetailActivity.class);
                                    }
                                    // With no detailsURL, the feed's mLink is used, and the "id"
                                    // extra comes from its last path segment.
                                    if(feed.detailsURL==null){
                                        feedTitle = feed.mLink;
                                    }
                                    String companyNewsHeader = feed.companyNewsHeader;
                                    if (companyNewsHeader == null) {
                                        companyNewsHeader = "";
                                    }
                                    newPost.putExtra("url", feedTitle);
                                    newPost.putExtra("feed_id", feed.id);
                                    newPost.putExtra("isFromLink", true);
                                    String postURL = feedTitle;
                                    int lastIndexOf = postURL.lastIndexOf("/");
                                    newPost.putExtra("id",
                                            postURL.substring(lastIndexOf + 1));
                                    newPost.putExtra("projectID", feed.convId);
                                    newPost.putExtra("post_type", feed.category);
                                    newPost.putExtra("headertitle", companyNewsHeader);
                                    newPost.putExtra("showHeaderBar", true);
                                    markActivityPerformed();
                                    startActivity(newPost);
                                    getProfileActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                                }

                            break;
                            }
                        }
                    } else {
                        openFeedDetails(feed.feedId, false);
                    }
                }
            }
        } else if (v.getId() == R.id.signout_yes_btn_id) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();

                // Removes the feed from the cache locally; this branch sends no request. It then
                // cancels the dialog from feed_delete_icon and refreshes the list.
                FeedsCache.getInstance().deleteFeed(feed.id);
                feedDeleteDialog.cancel();
                refreshFeedList();
            }
        } else if (v.getId() == R.id.like_img) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                // Like caches are cleared before opening the like-members list with request code
                // 4; onActivityResult clears them again on return.
                Cache.likeList.clear();
                Cache.allLikeList.clear();
                Intent likeIntent = new Intent(activity,LikeMembersListView.class);
                likeIntent.putExtra("feedId", feed.id);
                activity.isActivityPerformed = true;
                activity.startActivityForResult(likeIntent, 4);
            }
        } else if (v.getId() == R.id.comment_count_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();

                // Categories accepted by Utility.canShowCommentListView open the comment list;
                // others open details with comments focused.
                if (feed.category != null && Utility.canShowCommentListView(feed.category)) {
                    openCommentList(feed);

                } else {
                    openFeedDetails(feed.id, true);
                }
            }
        } else if (v.getId() == R.id.voteBtn) {
            // The tag map carries "feed", "optionID" and "optionString". Nothing happens offline
            // or when the tag is not a map.
            if (Utility.isNetworkAvailable(getProfileActivity()) && v.getTag() != null && v.getTag() instanceof HashMap) {
                HashMap<String, Object> pollMap = (HashMap<String, Object>) v.getTag();
                final Feed feed = (Feed) pollMap.get("feed");
                final String optionID = (String) pollMap.get("optionID");
                if (feed != null) {
                    // Single vote with comments allowed opens a comment dialog. Single vote
                    // without comments sends the option text as the comment. Multiple votes send
                    // an empty comment.
                    if (!feed.pollMultiplVoteAllowed) {
                        String optionString = (String) pollMap.get("optionString");
                        if (feed.pollCommentAllowed) {
                            voteCommentDialog = new AppCompatDialog(getProfileActivity(), R.style.AppCompatAlertDialogStyle);
                            String titleStr = getString(R.string.str_submit_vote_title);
                            voteCommentDialog.setContentView(R.layout.edit_task_title_dialog);
                            voteCommentDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
                            voteCommentDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
                            voteCommentDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
                            voteCommentDialog.setTitle(titleStr);
                            final EditText editText = voteCommentDialog.findViewById(R.id.edit_task_title);
                            editText.setHint(getString(R.string.str_submit_vote_hint));
                            ((TextView) voteCommentDialog.findViewById(R.id.description)).setText(String.format(
                                    getString(R.string.str_vote_response_value), optionString));
                            editText.setSingleLine(true);
                            // Keeps the soft keyboard open while the vote comment dialog is shown.
                            voteCommentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            Button ok_btn = voteCommentDialog.findViewById(R.id.edit_title_btn_ok);
                            ok_btn.setText(R.string.str_submit);
                            Button cancel_btn = voteCommentDialog.findViewById(R.id.edit_title_btn_cancel);
                            // Submit sends the vote with the typed comment, then hides the
                            // keyboard and closes the dialog.
                            ok_btn.setOnClickListener(okView -> {
                                String cmt = editText.getText().toString();
                                sendVoteRequest(optionID, cmt, feed);
                                ((InputMethodManager) getProfileActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                voteCommentDialog.dismiss();
                            });

                            cancel_btn.setOnClickListener(cancelView -> hideKeyboardAndDismissVote(this, editText, cancelView));
                            voteCommentDialog.show();
                        } else {
                            sendVoteRequest("" + optionID, optionString, feed);
                        }
                    } else {
                        sendVoteRequest(optionID, "", feed);
                    }
                }
            }
        }
        else if(v.getId() == R.id.poll_result_item_layout)
        {
            // The poll result row carries a ready-made Intent, which is started through the host
            // with request code 13.
            if (v.getTag() != null && v.getTag() instanceof Intent) {
                markActivityPerformed();
                getProfileActivity().startActivityForResult((Intent)v.getTag(), 13);
            }
        } else if ((v.getId() == R.id.reaction_like_img) || (v.getId() == R.id.reaction_count_total)) {
            // show all reactions of post
            Feed feed = (Feed) v.getTag();
            // Reaction icons and the total count open the reaction list starting at the tapped
            // reaction. The tag is cast to Feed without a type check.
            openReactionList(feed,feed.id, "Like");
        } else if (v.getId() == R.id.reaction_superlike_img) {
            // show all reactions of post
            Feed feed = (Feed) v.getTag();
            openReactionList(feed,feed.id, "SuperLike");
        }
        else if (v.getId() == R.id.reaction_haha_img) {
            // show all reactions of post
            Feed feed = (Feed) v.getTag();
            openReactionList(feed,feed.id, "Haha");
        }
        else if (v.getId() == R.id.reaction_yay_img) {
            // show all reactions of post
            Feed feed = (Feed) v.getTag();
            openReactionList(feed,feed.id, "Yay");
        }
        else if (v.getId() == R.id.reaction_wow_img) {
            // show all reactions of post
            Feed feed = (Feed) v.getTag();
            openReactionList(feed,feed.id, "Wow");
        }
        else if (v.getId() == R.id.reaction_sad_img) {
            // show all reactions of post
            Feed feed = (Feed) v.getTag();
            openReactionList(feed,feed.id, "Sad");
        }
        else if (v.getId() == R.id.reaction_like_action) {
            // reaction action
            handleLikeReaction(v);
        }
        else if (v.getId() == R.id.reaction_superlike_action) {
            // reaction action
            handleSuperLikeReaction(v);
        }
        else if (v.getId() == R.id.reaction_haha_action) {
            // reaction action
            handleHahaReaction(v);
        }
        else if (v.getId() == R.id.reaction_yay_action) {
            // reaction action
            handleYayReaction(v);
        }
        else if (v.getId() == R.id.reaction_wow_action) {
            // reaction action
            handleWowReaction(v);
        }
        else if (v.getId() == R.id.reaction_sad_action) {
            // reaction action
            handleSadReaction(v);
        } else if(v.getId() == R.id.feed_delete_icon){
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();

                // The fragment itself is the dialog's click listener, so its confirm button comes
                // back to the signout_yes_btn_id branch.
                feedDeleteDialog = Utility.showDeleteFeedDialog(feed,getProfileActivity(),(View.OnClickListener)fragmentRef.get());
            }
        } else if (v.getId() == R.id.comment_view_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();

                if (feed.category != null && Utility.canShowCommentListView(feed.category)) {
                    openCommentList(feed);

                } else {
                    openFeedDetails(feed.id, true);
                }
            }
        } else if (v.getId() == R.id.smContentView) {
            // The tag is an index into colleaguesFeedsList and is used as is, unlike onItemClick,
            // which subtracts one. Any exception here is printed and the tap is ignored.
            int	pos					= (Integer) v.getTag();
            if (v.getId() != -1) {
                try {
                    selectedFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos);
                    selectedFeedId = selectedFeed.feedId;
                    selectedFeed.isUpdating = false;
                    if (Integer.parseInt(selectedFeedId) > 0) {
                        openFeedDetails(selectedFeedId, false);
                    } else if ((Integer.parseInt(selectedFeedId) < 0) && (selectedFeed.feedRequestResponse == 3)) {
                        if (Utility.isNetworkAvailable(getProfileActivity())) {
                            refreshFeedList();
                            shareWallPost(selectedFeed);
                        } else {
                            MAToast.makeText(getProfileActivity(), getString(R.string.network_error), Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.mark_as_read) {
            int pos= (Integer) v.getTag();
            Feed tempFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeed = tempFeed;
            selectedFeedId = selectedFeed.id;
            // Acts as a toggle. An unseen feed is marked read and only its row is redrawn. A seen
            // feed is marked unseen locally, an unread request is sent and the whole list is
            // refreshed.
            if(selectedFeed.isUnseen){
                markFeedAsRead(pos);
            }else{
                tempFeed.isUnseen = true;
                RequestUtility.sendMarkFeedAsUnreadRequest(activity, activity, selectedFeedId, null);
                refreshFeedList();
            }
        } else if (v.getId() == R.id.copy_link) {
            int pos= (Integer) v.getTag();
            Feed tempFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeed = tempFeed;
            selectedFeedId = selectedFeed.id;
            copyFeedLink();
        } else if (v.getId() == R.id.pin_it || v.getId() == R.id.pin_it_btn_parent) {

            int pos= (Integer) v.getTag();
            Feed tempFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeed = tempFeed;
            selectedFeedId = selectedFeed.id;
            // Same toggle and dialog choice as context item 7, applied to the feed at the tapped
            // position.
            if(Utility.isServerVersionLatest(activity)) {
                if(!selectedFeed.isWatched) {
                    watchCategory = "U";
                } else {
                    watchCategory = "N";
                }
                applyWatchSubCategory();
            } else
                showWatchCategoryDialog();
        } else if (v.getId() == R.id.more_action) {

            // The tag map carries "pos", "optionList" (string resource ids of the options) and
            // "feedLink". pressedItemId becomes the view id so onCreateContextMenu's -1 check
            // passes.
            HashMap<String, Object> moreActionMap = (HashMap<String, Object>) v.getTag();
            int pos = (Integer) moreActionMap.get("pos");
            ArrayList<Integer> optionList = (ArrayList<Integer>) moreActionMap.get("optionList");
            feedLinks = (List) moreActionMap.get("feedLink");
            pressedItemId = v.getId();

            selectedFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos);
            syncSelectedFeedState();

            // An empty option list shows no dialog, although the selection fields were still
            // updated.
            if (!optionList.isEmpty()) {
                int[] optionsArray = new int[optionList.size()];

                for (int i = 0; i < optionList.size(); i++) {
                    optionsArray[i] = optionList.get(i);
                }

                moreOptionsDialog = UiUtility.showMoreOptions(optionsArray, activity, new MoreOptionsItemListener(),
                        R.color.list_item_text_selector);
                // Title padding is 20 passed through Utility.convertPixelsToDP, with half of it on
                // the left and right. For example, a result of 40 gives 20, 40, 20, 40.
                int pad = Utility.convertPixelsToDP(20, activity);
                moreOptionsDialog.findViewById(R.id.title).setPadding(pad / 2, pad, pad / 2, pad);
                ((TextView) moreOptionsDialog.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                ((TextView) moreOptionsDialog.findViewById(R.id.title)).setText(feedTitle);

                if (UiUtility.isActivityAlive(activity)) {
                    moreOptionsDialog.show();
                }
            }

        } else if (v.getId() == R.id.milestone_status_layout) {

            int pos= (Integer) v.getTag();
            Feed tempFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos);
            // Opens the idea campaign screen with the feed's ideaCampId.
            Intent intent = new Intent(getProfileActivity(), IdeaCampaignDetailActivity.class);
            intent.putExtra("id", tempFeed.ideaCampId);
            activity.isActivityPerformed = true;
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else if (v.getId() == R.id.add_to_calendar) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                // Opens the calendar insert screen prefilled with the event. Start and end strings
                // are parsed as epoch milliseconds, a missing value becomes the current time, and
                // a non-numeric one throws NumberFormatException.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, feed.feedEventTitle);
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, feed.feedEventLocation);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, feed.feedMessage);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (feed.feedEventStartDate != null ? Long.parseLong(feed.feedEventStartDate):System.currentTimeMillis()));
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (feed.feedEventEndDate != null ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis()));
                activity.isActivityPerformed = true;
                startActivity(intent);
            }
        } else if (v.getId() == R.id.rsvp_now) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();
                rsvpDialog = UiUtility.showRSVPDialog(activity, (View.OnClickListener)fragmentRef.get(), feed);
                rsvpDialog.show();
            }
        } else if (v.getId() == R.id.submit_btn) {
            if (rsvpDialog != null) {
                Feed feed = (Feed) v.getTag();
                RadioGroup radioGroup1 = rsvpDialog.findViewById(R.id.rsvp_radio);
                // opt1 maps to 0 and opt3 to 1 for submitRsvp. With neither checked, a toast asks
                // for a choice and the dialog stays open.
                if (radioGroup1.getCheckedRadioButtonId() == R.id.opt1) {
                    rsvpDialog.dismiss();
                    submitRsvp(feed, 0);
                } else if (radioGroup1.getCheckedRadioButtonId() == R.id.opt3) {
                    rsvpDialog.dismiss();
                    submitRsvp(feed, 1);
                } else {
                    MAToast.makeText(((ColleagueWallFragment)fragmentRef.get()).getContext(), getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void submitRsvp(Feed feed, int rsvp){
        // 0 maps to "Y" and any other value to "N".
        String RSVP = "N";
        if(rsvp==0){
            RSVP = "Y";
        }

        EditText ed_comment = rsvpDialog.findViewById(R.id.ed_comment);
        String desc = ed_comment.getText().toString();

        // No request is sent when the choice equals the current RSVP value, ignoring case.
        if(!RSVP.equalsIgnoreCase(feed.feedEventRSVPValue)) {
            // Parameter order is user felix id, "Y"/"N", comment, feed id. The previous status
            // goes in the data map.
            String[] param = new String[4];
            param[0] = Engage.felixId + "";
            param[1] = RSVP;
            param[2] = desc;
            param[3] = feed.id;
            HashMap<String, Object> data = new HashMap<>();
            data.put("feed_event_status", feed.feedEventRSVPValue);

            String url = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feed.feedEventID + "/rsvp.json";
            Transaction t = new Transaction(1, "POST", url,
                    Utility.getCookie(), 130, param,
                    Cache.responseHandler, activity, data, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
            feed.feedEventRSVPValue = Utility.decodeUnicode(RSVP);
            refreshFeedList();
        }
    }


    /**
     * Opens the selected feed's associated link on mobile.
     */
    private void openFeedLink() {
        if (selectedFeed != null) {
            Intent newPost = null;

            // intCategory 15 opens PageDetailActivity; other categories open
            // NewReaderPostDetailActivity.
            if (selectedFeed.intCategory != -1 && selectedFeed.intCategory == 15) {
                newPost = new Intent(activity, PageDetailActivity.class);
            } else {
                newPost = new Intent(activity, NewReaderPostDetailActivity.class);
            }

            String url = selectedFeed.detailsURL != null && selectedFeed.detailsURL.startsWith("https://")
                    ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
            if (selectedFeed.detailsURL == null) {
                url = selectedFeed.mLink;
            }
            newPost.putExtra("url", url);
            newPost.putExtra("isFromLink", true);
            newPost.putExtra("feed_id", selectedFeed.id);
            newPost.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
            newPost.putExtra("projectID", selectedFeed.convId);
            newPost.putExtra("post_type", selectedFeed.category);
            String companyNewsHeader = selectedFeed.companyNewsHeader;
            if (companyNewsHeader == null) {
                companyNewsHeader = "";
            }

            newPost.putExtra("headertitle", companyNewsHeader);
            newPost.putExtra("showHeaderBar", true);

            markActivityPerformed();
            startActivity(newPost);
            getProfileActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
    }

    /**
     * Opens the selected feed on a screen where the user can add a task.
     * An intent is passed to launch the task creation screen with relevant data.
     */
    private void addFeedAsTask() {
        // Guest users get a not-authorized toast instead of the task screen.
        if (Engage.isGuestUser) {
            MAToast.makeText(getProfileActivity(),getString(R.string.not_authorized),Toast.LENGTH_SHORT);
        } else {
            Intent taskIntent = new Intent(getProfileActivity(), AdvancedTaskDetails.class);
            taskIntent.putExtra("feed_to_task",true);
            taskIntent.putExtra("feed_title",selectedFeed.feedMessage);
            taskIntent.putExtra("feed_id",selectedFeed.id);

            // if the post belongs to a project, the task is created for that project
            if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0) {
                taskIntent.putExtra("createTaskForProjectID", selectedFeed.convId);
            }
            markActivityPerformed();
            startActivity(taskIntent);
        }
    }

    /**
     * Retrieves and displays all links associated with the selected feed item.
     * <p>
     * If more than one link exists, a dialog is shown allowing the user to select a link to open.
     * If only one link is present, it is opened directly.
     */
    private void showFeedLinks() {
        if (feedLinks != null) {
            // More than one link opens a chooser. Otherwise the first link opens directly.
            if (feedLinks.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getProfileActivity());
                // Dialog items are in feedLinks order, so the tapped index is the list index
                // passed to openLinkAt.
                builder.setTitle(getString(R.string.select_str)).setItems((CharSequence[]) feedLinks.toArray(
                        new CharSequence[] {}), (dialog, which) -> openLinkFromDialog(this, dialog, which));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                openLinkAt(0);
            }
        }
    }

    /**
     * Opens the link share screen for the link at the given index.
     *
     * @param ndx The index of the link to open from the {@code feedLinks} list.
     */
    private void openLinkAt(int ndx) {
        Intent in = new Intent(getProfileActivity(), LinkShare.class);
        in.putExtra("link", (String) feedLinks.get(ndx));
        markActivityPerformed();
        startActivity(in);
    }

    /**
     * Opens the selected feed to a screen where the user can share the feed.
     * An intent is passed to launch the share screen.
     *
     * @param feed The {@link Feed} object to be shared.
     */
    private void shareWallPost(Feed feed) {
        // Only feeds of type "WAL" are reshared. shareValue 203 targets the post's recipient
        // through toUserId.
        if (feed.feedType.equalsIgnoreCase("WAL")) {
            Intent shareIntent = new Intent(getProfileActivity(), ShareScreen.class);
            shareIntent.putExtra("shareValue", 203);
            shareIntent.putExtra("feedId", feed.id);
            shareIntent.putExtra("felixId", feed.toUserId);
            markActivityPerformed();
            startActivity(shareIntent);
        }
    }

    /**
     * Opens a dialog for selecting a watch category for the selected feed.
     * <p>
     * The dialog displays a list of predefined watch categories (bookmark types),
     * including options like "Important", "Urgent", etc.
     * <p>
     * Once a category is selected, it initiates further watch-related actions.
     */
    private void showWatchCategoryDialog() {
        // Starting from the current subcategory means an unmatched label leaves it unchanged, and
        // applyWatchSubCategory then sends nothing.
        watchCategory = selectedFeed.watchedSubCategory;

        String title  = getString(R.string.str_watch);
        List<String> strings = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array
                .bookmark_category_types)));
        // The first entry of the bookmark_category_types array is left out of the choices.
        strings.remove(0);
        // Watched feeds get an extra unwatch choice, and the dialog is titled unwatch.
        if (selectedFeed.isWatched) {
            strings.add(getString(R.string.str_unwatch));
            title = getString(R.string.unwatch);
        }
        final String[] bookmarkCategories = strings.toArray(new String[]{});
        int selectedPosition = Utility.getBookmarkedCategoryIndex(watchCategory);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

        BookmarkCategoryAdapter adapter = new BookmarkCategoryAdapter(activity, R.layout.bookmark_category_item_layout, bookmarkCategories, selectedPosition);

        ListView bin = new ListView(activity);
        bin.setAdapter(adapter);
        bin.setClickable(true);
        bin.setItemsCanFocus(false);
        bin.setSelection(selectedPosition);
        // The chosen label is compared with string resources to get its code: important "I",
        // urgent "U", follow up "F", remember "R", unwatch "N".
        bin.setOnItemClickListener((a, v, i, id) -> {
            String type = bookmarkCategories[i];
            Log.i("catListview onItemClick", "type:" + type);
            if (type.equalsIgnoreCase(getString(R.string.str_important))) {
                watchCategory = "I";
            } else if (type.equalsIgnoreCase(getString(R.string.str_urgent))) {
                watchCategory = "U";
            } else if (type.equalsIgnoreCase(getString(R.string.str_follow_up))) {
                watchCategory = "F";
            } else if (type.equalsIgnoreCase(getString(R.string.str_remember))) {
                watchCategory = "R";
            } else if (type.equalsIgnoreCase(getString(R.string.str_unwatch))) {
                watchCategory = "N";
            }
            applyWatchSubCategory();
            watchCategoryDialog.dismiss();
        });

        bin.setDivider(null);
        int pad = Utility.convertPixelsToDP(10, activity);
        bin.setPadding(0, pad, 0, 0);

        builder.setView(bin);
        watchCategoryDialog = builder.create();
        watchCategoryDialog.setTitle(title);
        watchCategoryDialog.show();
    }

    /**
     * Opens the {@link IdeaDetailView} activity for the selected feed.
     * Uses the version of the server to decide whether to open the idea natively or in a web view.
     */
    private void openIdeaDetail(Feed feed) {
        // Utility.isLatestServer returns an int; 1 opens the idea natively, and any other value
        // opens the feed's web page.
        if (Utility.isLatestServer(activity) == 1) {
            Intent ideaIntent = new Intent(getProfileActivity(), IdeaDetailView.class);
            ideaIntent.putExtra("id", feed.id);
            markActivityPerformed();
            startActivity(ideaIntent);
        } else {
            if (feed != null)
                openFeedWebPage(feed);
        }
    }

    /**
     * Opens the {@link IdeaCampaignDetailActivity} activity for the selected idea campaign.
     * For latest server versions, it opens the native campaign detail screen.
     * For older versions, it opens the idea campaign in a web page view.
     */
    private void openIdeaCampaign(Feed feed) {
        if (Utility.isLatestServer(activity) == 1) {
            String link = (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://")) ?
                    feed.detailsURL : "https://" + feed.detailsURL;
            Intent intent = new Intent(getProfileActivity(), IdeaCampaignDetailActivity.class);
            intent.putExtra("id", link.substring(link.lastIndexOf("/") + 1));
            markActivityPerformed();
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else {
            if (feed != null)
                openFeedWebPage(feed);
        }
    }

    /**
     * Opens a task detail screen with the task id taken from the feed's additional info url.
     */
    private void openTaskDetail(Feed feed) {
        String taskSelfUrl = feed.feedAdditionalInfoUrl;
        String taskId;
        if (taskSelfUrl != null) {
            if (taskSelfUrl.contains("?")) {
                taskId = taskSelfUrl.substring(taskSelfUrl.lastIndexOf('/') + 1, taskSelfUrl.lastIndexOf('?'));
            } else {
                taskId = taskSelfUrl.substring(taskSelfUrl.lastIndexOf('/') + 1);
            }
        } else {
            taskId = "";
        }
        Intent intent = new Intent(getProfileActivity(), AdvancedTaskDetails.class);
        intent.putExtra("task_id", "" + taskId);
        intent.putExtra("FROM_LINK", true);
        markActivityPerformed();
        startActivity(intent);
    }

    /**
     * Opens the comment list view for the selected feed.
     */
    private void openCommentList(Feed feed) {
        Intent commentIntent = new Intent(getProfileActivity(), PostCommentListView.class);
        commentIntent.putExtra("feedId", feed.id);
        commentIntent.putExtra("title", feed.name);
        // Passes whether comments are enabled, the project id and the current comment count along
        // with the feed id and title.
        commentIntent.putExtra("canComment", feed.areCommentsEnabled);
        commentIntent.putExtra("isPostRefreshed", true);
        commentIntent.putExtra("projectId", feed.convId);
        commentIntent.putExtra("commentCount", feed.commentCount);
        getProfileActivity().isActivityPerformed = true;
        startActivity(commentIntent);
    }

    /**
     * Opens the feed details screen for the given feed unless it is being updated.
     *
     * @param feedId        Id of the feed to open
     * @param focusComments Whether the details screen should focus the comments
     */
    private void openFeedDetails(String feedId, boolean focusComments) {
        // Reads the cached updating state first. A feed still updating opens nothing.
        isFeedUpdating = FeedsCache.getInstance().isUpdating(feedId);
        if (!isFeedUpdating) {
            Intent detailsIntent = new Intent(getProfileActivity(), FeedDetailsView.class);
            detailsIntent.putExtra("feedId", feedId);
            detailsIntent.putExtra("focusComments", focusComments);
            // Writes the flag back as the value just read, which is false on this path.
            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, isFeedUpdating);
            markActivityPerformed();
            // Launched through the host with request code 13, one of the codes onActivityResult
            // treats as a return from details.
            getProfileActivity().startActivityForResult(detailsIntent, 13);
        }
    }

    /**
     * Logic to display all the post details screen
     *
     */
    private void openDetailsView() {
        // Uses selectedFeedId as set by a long press or more-action tap, with no updating check.
        Intent detailsIntent = new Intent(getProfileActivity(), FeedDetailsView.class);
        detailsIntent.putExtra("feedId", selectedFeedId);
        markActivityPerformed();
        getProfileActivity().startActivityForResult(detailsIntent, 13);
    }

    /**
     * Builds the feeds adapter on first use, otherwise refreshes it with the cached colleague feeds.
     */
    private void refreshFeedList() {
        Log.d(TAG, "buildFeedsList() - begin");
        // The first call creates the adapter with this fragment as click, load-more, context-menu
        // and chart listener. onDestroyView drops it, so the next call builds a new one for the
        // new recycler.
        if (feedsAdapter == null) {
            feedsAdapter = new FeedsListRecyclerAdapter(getProfileActivity(), getProfileActivity(),
                    FeedsCache.colleaguesFeedsList, getProfileActivity().mHandler,
                    (View.OnClickListener) fragmentRef.get(), (OnLoadMoreListener) fragmentRef.get(),
                    (View.OnCreateContextMenuListener) fragmentRef.get(), feedsRecycler);
            UiUtility.setRecyclerDecoration(feedsRecycler, R.id.empty_list_label, activity, swipeRefresh);
            feedsAdapter.setIsSearchView(false);
            feedsRecycler.setAdapter(feedsAdapter);
            feedsAdapter.setChartValueSelectedListener((OnChartValueSelectedListener) fragmentRef.get());
        } else {
            feedsAdapter.setFeedList(FeedsCache.colleaguesFeedsList);
            // The footer shows only when the list is non-empty and no empty page has been seen.
            // For example, 25 feeds with hasNoMoreFeeds false show it, and 0 feeds do not.
            if (FeedsCache.colleaguesFeedsList.size() != 0 && !hasNoMoreFeeds) {
                feedsAdapter.setFooter(true);
            } else {
                feedsAdapter.setFooter(false);
            }
            feedsAdapter.setIsSearchView(false);
            feedsAdapter.setIsLoading(false);
            feedsAdapter.notifyDataSetChanged();
            Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
        }
        // Shows the recycler and swipe container again, undoing the GONE that onStart sets while
        // the first page loads.
        feedsRecycler.setVisibility(View.VISIBLE);
        feedsRecycler.requestFocus();
        swipeRefresh.setVisibility(View.VISIBLE);
        Log.d(TAG, "buildFeedsList() - end");
    }

    /**
     * Records the vote locally as a comment, updates the poll counts and queues the vote request.
     *
     * @param optionID Comma separated ids of the selected options
     * @param comment  Comment sent along with the vote
     * @param feed     The poll feed
     */
    private void sendVoteRequest(String optionID, String comment, Feed feed) {
        if (feed != null) {
            // Parameter order is comment, option ids, session id, feed id; the reply comes back as
            // request type 129.
            String[] param = new String[4];
            param[0] = comment;
            param[1] = "" + optionID;
            param[2] = Engage.sessionId;
            param[3] = feed.id;
            // The vote is shown at once: a local comment is put at the top of the comment list,
            // commentCount goes up by one and yourVote is set.
            Comment voteComment = new Comment("", comment, Engage.myName, "Android",
                    System.currentTimeMillis() + "", Engage.felixId);
            EngageUser myUser = Engage.myUser;
            if (myUser != null && myUser.imageUrl != null) {
                voteComment.senderImgURL = myUser.imageUrl;
            }
            voteComment.senderImgURL = Utility.convertToHDImage(voteComment.senderImgURL);
            voteComment.optionID = optionID;
            // createdAt is copied from updatedAt on the local comment.
            voteComment.createdAt = voteComment.updatedAt;
            feed.comments.insertElementAt(voteComment, 0);
            feed.commentCount++;
            feed.yourVote = optionID;
            // Option ids are split on commas, and each option's count goes up by one. For example,
            // "3,7" raises the counts for keys 3 and 7.
            Vector optionIds = Utility.decodeString(optionID, ",");
            for (int i = 0; i < optionIds.size(); i++) {
                int optionKey = Integer.parseInt("" + optionIds.get(i));
                feed.pollOptionsValuesMap.put(optionKey,
                        ((Integer) feed.pollOptionsValuesMap.get(optionKey)).intValue() + 1);
            }
            String url = Constants.JSON_GET_URL + "feeds/" + feed.id + "/comment.json";
            Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 129, param,
                    Cache.responseHandler, getProfileActivity(), voteComment, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            refreshFeedList();
        }
    }

    /**
     * Returns the cached host, filling it from getActivity when it is null.
     */
    private ColleagueProfileView getProfileActivity() {
        if (activity == null)
            activity = (ColleagueProfileView) getActivity();
        return activity;
    }

    /**
     * Opens the reaction list view for the selected feed.
     */
    private void openReactionList(Feed feed,String id, String initialReactionName) {
        Cache.likeList.clear();
        Cache.allLikeList.clear();

        Intent reactionInetent = new Intent(getProfileActivity(), ListMemberReactionListView.class);
        reactionInetent.putExtra("feedId", id);
        reactionInetent.putExtra("type", initialReactionName);
        reactionInetent.putExtra("from", 1);
        // Counts are in the order like, superlike, haha, yay, wow, sad.
        ArrayList<String> reactionCount = new ArrayList<>();
        reactionCount.add(String.valueOf(feed.likeCount));
        reactionCount.add(String.valueOf(feed.superlikeCount));
        reactionCount.add(String.valueOf(feed.hahaCount));
        reactionCount.add(String.valueOf(feed.yayCount));
        reactionCount.add(String.valueOf(feed.wowCount));
        reactionCount.add(String.valueOf(feed.sadCount));
        reactionInetent.putStringArrayListExtra("reactionCount", reactionCount);
        reactionInetent.putExtra("inital_reaction_type", initialReactionName);
        markActivityPerformed();
        getProfileActivity().startActivityForResult(reactionInetent, 13);
    }

    /**
     * Position -1 redraws the whole list; any other value redraws one row. Nothing happens when
     * there is no adapter.
     */
    protected void notifyPosition(int pos) {
        if (feedsAdapter != null) {
            if (pos != -1) {
                feedsAdapter.notifyItemChanged(pos);
            } else {
                feedsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // An id of -1 is the footer row, which requests older feeds. Any other row maps to cache
        // index pos - 1, so position 1 is the first cached feed.
        if (id != -1) {
            try {
                selectedFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos-1);

                selectedFeedId = selectedFeed.feedId;
                selectedFeed.isUpdating = false;
                if (Integer.parseInt(selectedFeedId) > 0) {
                    openFeedDetails(selectedFeedId, false);
                } else if ((Integer.parseInt(selectedFeedId) < 0) && (selectedFeed.feedRequestResponse == 3)) {
                    if (Utility.isNetworkAvailable(getProfileActivity())) {
                        refreshFeedList();
                        shareWallPost(selectedFeed);
                    } else {
                        MAToast.makeText(getProfileActivity(), getString(R.string.network_error), Toast.LENGTH_LONG);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG,"old feeds " + "onClick()");
            ArrayList colleagueFeedsList = FeedsCache.colleaguesFeedsList;
            if (colleagueFeedsList != null) {

                int listSize = colleagueFeedsList.size();
                // The offset equals the cached count. While fewer than 200 feeds are cached, the
                // next page is requested. For example, 180 cached gives offset 180 and the
                // updatedAt of item 179.
                int pos1 = listSize > 0 ? listSize : 0;
                if (pos1 < 200) {
                    // A footer tap can send another request after a failure, even though
                    // isOlderFeedsLoading is still true.
                    if (!isOlderFeedsLoading || hasOlderFeedsFailed) {
                        isOlderFeedsLoading = true;

                        String lastItemCreatedAt = "";
                        if (pos1 != 0) {
                            lastItemCreatedAt = ((Feed) FeedsCache.colleaguesFeedsList.get(listSize - 1)).updatedAt;
                        }

                        RequestUtility.colleaguesOlderMessagesRequest(colleagueFelixId, pos1, lastItemCreatedAt, colleagueUser.id, getProfileActivity(), filterQuery);
                    }
                } else {
                    // show web page to upgrade to paid version
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Engage.domain + "." + Engage.url));
                    markActivityPerformed();
                    startActivity(in);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView av, View v, int pos, long id) {
        Log.d(TAG,"ItemLongClick :: " + id);

        // feedLinks is reset on every long press, so links from an earlier row cannot appear in
        // the menu.
        pressedItemId = id;
        feedLinks = null;
        if (id != -1) {
            try {
                selectedFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos-1);
                feedTitle = selectedFeed.name;
                selectedFeedId = selectedFeed.id;
                isFeedUpdating = selectedFeed.isUpdating;
                selectedFeed.isUpdating = false;
                // Hides the row's push_img while the long press is handled.
                View pinItBtn = v.findViewById(R.id.push_img);
                pinItBtn.setVisibility(View.GONE);
                TextView msgTxt = v.findViewById(R.id.feed_txt);
                URLSpan[] linksArray = msgTxt.getUrls();
                if (linksArray.length > 0) {
                    feedLinks = new ArrayList();
                    for (URLSpan link : linksArray) {
                        String value = link.getURL();
                        if (value.contains("http")) {
                            feedLinks.add(value);
                        } else if (value.contains("tel") || value.contains("mailto")) {
                            value = value.substring(value.indexOf(":") + 1);
                            feedLinks.add(value);
                        }
                    }
                }
                Log.d(TAG,"ItemLongClick :: menuHeading :: " + feedTitle + " feedLink :: " + feedLinks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Recycler version of onItemLongClick. The position indexes the cache directly, and
     * pressedItemId is the view id.
     */
    public void onLongRecyclerItem(View v, final int pos) {
        Log.d("FeedsList","ItemLongClick :: " + v.getId());

        pressedItemId = v.getId();
        feedLinks = null;
        try {
            Log.d("FeedsList",  "ItemLongClick :: position " + pos);
            selectedFeed = (Feed) FeedsCache.colleaguesFeedsList.get(pos);
            Log.d("FeedsList",  "ItemLongClick :: feed " + selectedFeed);
            syncSelectedFeedState();
            TextView msgTxt = (TextView) v.findViewById(R.id.feed_txt);
            // Rows without a feed_txt view leave feedLinks null, so no view-link entry is offered.
            if (msgTxt != null) {
                URLSpan[] linksArray = msgTxt.getUrls();
                if (linksArray.length > 0) {
                    feedLinks = new ArrayList();
                    for (URLSpan link : linksArray) {

                        String value = link.getURL();

                        if (value.contains("http")) {

                            feedLinks.add(value);

                        } else if (value.contains("tel") || value.contains("mailto")) {
                            value = value.substring(value.indexOf(":") + 1);
                            feedLinks.add(value);
                        }
                    }
                }
            }
            Log.d("FeedsList", "ItemLongClick :: menuHeading :: " + feedTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

        // Asks for older feeds once the last visible row reaches the total and not everything fits
        // on screen. For example, first 10, visible 8 and total 18 gives 18 == 18.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if(totalItemCount > 0 && visibleItemCount != totalItemCount && lastItem == totalItemCount) {
            handleOlderFeedsRequest();
            Log.d(TAG, "onScroll : lastItem :: " + lastItem);
            Log.d(TAG, "onScroll : totalItemCount :: " + totalItemCount);
        }
    }

    @Override
    public void onLoadMore() {
        // Same guarded request as scrolling; unlike a footer tap, it is not retried after a
        // failure.
        handleOlderFeedsRequest();
    }

    /**
     * Updates the UI when a transaction results in a stale state.
     *
     * @param msgType <p>The message type</p>
     */
    public void UIStale(int msgType) {
        // Turns stale transaction types into handler messages. 203, 8 and 216 become what 1 with
        // both args equal to the type. 44 and 343 become what 1 with arg2 3. 403 becomes what 2,
        // which redraws the adapter.
        if (getProfileActivity() != null && getProfileActivity().mHandler != null) {
            if (msgType == 203 || msgType == 8 || msgType == 216) {
                Message msg = getProfileActivity().mHandler.obtainMessage(1, msgType, msgType);
                getProfileActivity().mHandler.sendMessage(msg);
            } else if (msgType == 44 || msgType == 343) {
                Message msg = getProfileActivity().mHandler.obtainMessage(1, msgType, 3);
                getProfileActivity().mHandler.sendMessage(msg);
            } else if (msgType == 403) {
                Message msg = getProfileActivity().mHandler.obtainMessage(2, 403, 403);
                getProfileActivity().mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Handles business logic after an HTTP transaction completes with data or
     * an error.
     *
     * @param transaction The {@link MTransaction} object with response data
     * @param resObject   The response of the transaction
     * @return The updated {@link MResponse} object
     */
    @SuppressWarnings("unchecked")
    public MResponse cacheModified(MTransaction transaction, MResponse resObject) {

        // The progress tagged "5" is dismissed before the reply is looked at.
        ProgressDialogHandler.dismiss(getProfileActivity(), "5");

        HashMap<String,Object> response = (HashMap<String,Object>) transaction.mResponse.response;
        if (!resObject.isHandled) {
            if (resObject.isError) {

                int errorRespCode = transaction.requestType;
                // An error code of "Not Specified" clears the error string, so the generic error
                // message at the end is skipped.
                if (resObject.code != null && resObject.code.trim().length() > 0
                        && resObject.code.equalsIgnoreCase("Not Specified")) {
                    resObject.errorString = null;
                }
                // Errors for types 6, 84 and 342 go to handleUI with arg2 4, which refreshes the
                // list.
                if (errorRespCode == 6 || errorRespCode == 84 || errorRespCode == 342) {
                    Message msg = getProfileActivity().mHandler.obtainMessage(1, errorRespCode, 4, resObject.errorString);
                    getProfileActivity().mHandler.sendMessage(msg);
                } else if (errorRespCode == 20) {
                    // Check if the response is for previous request.
                    String felixID_request = transaction.requestParam[transaction.requestParam.length - 1];
                    // The last request parameter is the colleague's felix id. Replies for a
                    // colleague other than the one now shown are ignored.
                    if (null != felixID_request && felixID_request.equals(colleagueFelixId)) {
                        Message msg = getProfileActivity().mHandler.obtainMessage(1, errorRespCode, 4);
                        getProfileActivity().mHandler.sendMessage(msg);
                    }
                } else if (errorRespCode == 58) {
                    // A type 58 error sets both flags. Scroll paging stays blocked, while a footer
                    // tap can still retry.
                    isOlderFeedsLoading = true;
                    hasOlderFeedsFailed = true;
                    // Check if the response is for previous request.
                    String felixID_request = transaction.requestParam[transaction.requestParam.length - 1];
                    if (null != felixID_request && felixID_request.equals(colleagueFelixId)) {
                        Message msg = getProfileActivity().mHandler.obtainMessage(1, errorRespCode, 4);
                        getProfileActivity().mHandler.sendMessage(msg);
                    }
                } else if (errorRespCode == 88) {
                    Message msg1 = activity.mHandler.obtainMessage(1, errorRespCode, 4, resObject.errorString);
                    activity.mHandler.sendMessage(msg1);
                } else if (errorRespCode == 129) {
                    // A failed vote (type 129) only refreshes the list.
                    refreshFeedList();
                } else if (errorRespCode == 367) {
                    ProgressDialogHandler.dismiss(activity, "5");
                    String message = resObject.errorString;
                    // With no server message, the feed-unavailable text is shown. A status of
                    // "FEED_FLAGGED" also sends arg2 3 for type 367.
                    if (message == null || message.length() <= 0) {
                        message = getString(R.string.feed_details_unavailable);
                    }
                    Message msg1 = activity.mHandler.obtainMessage(-1, 1, 1, message);
                    activity.mHandler.sendMessage(msg1);
                    if ((resObject.response.get("status") != null) && resObject.response.get("status").equals("FEED_FLAGGED"))
                    {
                        Message msg3 = activity.mHandler.obtainMessage(1, errorRespCode, 3);
                        activity.mHandler.sendMessage(msg3);
                    }
                } else if (errorRespCode == 343) {
                    // Passes the server's error map to handleUI, which shows its message unless
                    // the status is "POST_ALREADY_ACKNOWLEDGED".
                    Message msgerr = getProfileActivity().mHandler.obtainMessage(1, errorRespCode, 4, response.get("error"));
                    getProfileActivity().mHandler.sendMessage(msgerr);
                }
                String errMsg = resObject.errorString;
                // A non-blank error string is also posted as a what -1 message, whatever the
                // request type.
                if(errMsg != null && errMsg.trim().length() > 0) {
                    Message msg2 = getProfileActivity().mHandler.obtainMessage(-1, 0, 0, errMsg);
                    getProfileActivity().mHandler.sendMessage(msg2);
                }
            } else {
                int requestType = transaction.requestType;
                Message msg = null;
                if (requestType == 7) {
                    ProgressDialogHandler.dismiss(getProfileActivity(), "5");
                    // A type 7 success is forwarded only when the adapter exists.
                    if (feedsAdapter != null) {
                        msg = getProfileActivity().mHandler.obtainMessage(1, requestType, 3);
                        getProfileActivity().mHandler.sendMessage(msg);
                    }
                } else if (requestType == 20 || requestType == 58) {
                    Log.d(TAG, "1. COLLEAGUES_WALL HashMap :: " + response);
                    if (fragmentRef != null) {
                        isOlderFeedsLoading = false;
                        // Type 58 is an older page. An empty or missing FEED_LIST sets both flags
                        // and sends arg1 -131, which makes handleUI set hasNoMoreFeeds and show a
                        // no-more-feeds toast.
                        if(response.get("data") != null && requestType != 20) {
                            ArrayList<MModel> olderFeedsList = (ArrayList<MModel>)((HashMap<String, Object>)(response.get("data"))).get("FEED_LIST");
                            hasOlderFeedsFailed = false;
                            if(olderFeedsList == null || olderFeedsList.size()==0){
                                isOlderFeedsLoading = true;
                                hasOlderFeedsFailed = true;
                                Message msg2 = getProfileActivity().mHandler.obtainMessage(2, -131, -131);
                                getProfileActivity().mHandler.sendMessage(msg2);
                            }
                        }

                        // Check if the response is for previous request.
                        String feedID_request = transaction.requestParam[transaction.requestParam.length - 1];
                        // The page data goes to handleUI only when it belongs to the colleague now
                        // shown.
                        if (null != feedID_request && feedID_request.equals(colleagueFelixId)) {
                            msg = getProfileActivity().mHandler.obtainMessage(1, requestType, 3, response.get("data"));
                            getProfileActivity().mHandler.sendMessage(msg);
                        }
                    }
                    Log.d(TAG, "2. COLLEAGUES_WALL HashMap :: ");
                } else if (requestType == 88 || requestType == 99) {
                    // Types 88 and 99 are marked handled, and the whole response map goes to
                    // handleUI.
                    resObject.isHandled = true;
                    msg = activity.mHandler.obtainMessage(1, requestType, 3, response);
                    getProfileActivity().mHandler.sendMessage(msg);
                } else if (requestType == 107) {
                    // Uses selectedFeed as it is when the reply arrives, reading the task id from
                    // its additional-info url.
                    ProgressDialogHandler.dismiss(getProfileActivity(), "5");
                    Intent taskIntent = new Intent(getProfileActivity(), AdvancedTaskDetails.class);
                    taskIntent.putExtra("feed_id", selectedFeed.id);
                    String selfURL = selectedFeed.feedAdditionalInfoUrl;
                    // This id ends at the first '?', or at the end of the url when it has none.
                    String taskId = selfURL.substring(selfURL.lastIndexOf("/") + 1, selfURL.contains("?") ? selfURL.indexOf("?") : selfURL.length());
                    taskIntent.putExtra("task_id", "" + taskId);
                    markActivityPerformed();
                    startActivity(taskIntent);
                } else if (requestType == 343) {
                    msg = getProfileActivity().mHandler.obtainMessage(1, requestType, 3);
                    getProfileActivity().mHandler.sendMessage(msg);
                } else if (requestType == 367) {
                    String reponseStr = "";
                    ProgressDialogHandler.dismiss(activity, "5");
                    // Sets the host's result to 101 and reads the message from
                    // data.success.message. When it is absent the string stays empty, and handleUI
                    // shows no toast for an empty object.
                    activity.setResult(101);
                    HashMap<String,Object> map = (HashMap<String,Object>)response.get("data");
                    if(map != null && map.containsKey("success")){
                        StringBuilder buffer = new StringBuilder("");
                        reponseStr = buffer.append(((HashMap<String,Object>) map.get("success")).get("message")).toString();
                    }
                    msg = activity.mHandler.obtainMessage(1, requestType, 3, reponseStr);
                    activity.mHandler.sendMessage(msg);
                }
            }
        }
        return resObject;
    }

    @Override
    public void onRefresh() {
        // Refreshes only when the network is available and the recycler reports scrollY 0;
        // otherwise the spinner is stopped at once.
        if(Utility.isNetworkAvailable(activity.getApplicationContext())){
            if(feedsRecycler.getScrollY() == 0) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
                requestColleagueWall();
            } else {
                swipeRefresh.setRefreshing(false);
            }
        }else{
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * This block handles the UI operations and
     * updates the UI backed by cached data.
     * This method gets called after the cache modifications are completed.
     *
     * @param msg The message received from the handler
     */
    @SuppressWarnings("unchecked")
    public void handleUI(Message msg)
    {
        if (msg.what == 1) {
            int arg1 = msg.arg1;
            // For types 6, 342 and 84, only arg2 4 refreshes the list.
            if (arg1 == 6 || arg1 == 342 || arg1 == 84) {
                if (msg.arg2 == 4) {
                    refreshFeedList();
                }
            } else if (arg1 == 20 || arg1 == 58) {
                if (msg.arg2 == 4) {
                    // On a wall-request error (type 20) the progress indicator is hidden. An empty
                    // list is refreshed so the empty label can show; otherwise only the spinner
                    // stops. A type 58 error changes nothing here.
                    if (arg1 == 20) {
                        rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                        if (FeedsCache.colleaguesFeedsList.size() == 0) {
                            refreshFeedList();
                        } else {
                            if (swipeRefresh != null) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    }
                } else if (msg.arg2 == 3) {
                    // On success the progress indicator is hidden and the list refreshed. With
                    // feeds present the spinner stops only for type 20.
                    rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                    if (FeedsCache.colleaguesFeedsList.size() == 0) {
                        refreshFeedList();
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    } else if (swipeRefresh != null) {
                        swipeRefresh.setVisibility(View.VISIBLE);
                        feedsRecycler.setVisibility(View.VISIBLE);
                        refreshFeedList();
                        if (msg.arg1 == 20) {
                            if (swipeRefresh != null) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    }
                    // Inline media cleanup runs after every successful wall or older-page update.
                    UiUtility.cleanUpMediaInline();
                }
            } else if (arg1 == 7 || arg1 == 44 || arg1 == 1 || arg1 == 5 || arg1 == 3 || arg1 == 4 || arg1 == 2
                    || arg1 == 367) {
                if (msg.arg2 == 3) {
                    // A non-empty message object is toasted. For type 3 the object is a feed id
                    // whose cached comments are sorted before the refresh.
                    if (msg.obj != null && !("" + msg.obj).isEmpty() && getProfileActivity() != null) {
                        MAToast.makeText(getProfileActivity(), "" + msg.obj, Toast.LENGTH_SHORT);
                    }
                    if (msg.arg1 == 3 && msg.obj != null) {
                        String feedId = (String) msg.obj;
                        Feed feed = FeedsCache.getInstance().getFeed(feedId);
                        if (feed != null) {
                            Cache.sortFeedComments(feed.comments);
                        }
                    }
                    if (getProfileActivity() != null) {
                        refreshFeedList();
                    }
                }
            } else if (arg1 == 203 || arg1 == 8 || arg1 == 216) {
                refreshFeedList();
            } else if (arg1 == 343) {
                if (msg.arg2 == 4) {
                    if (msg.obj != null) {
                        HashMap<String, String> error = (HashMap<String, String>) msg.obj;
                        String message = error.get("message");
                        String status = error.get("status");
                        if ((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED"))
                                && message != null && !message.isEmpty()) {
                            MAToast.makeText(getProfileActivity(), message, Toast.LENGTH_SHORT);
                        }
                    }
                }
                refreshFeedList();
            } else if (arg1 == 88) {
                ProgressDialogHandler.dismiss(activity, "5");
                // A type 88 reply clears the updating flag for the selected feed. On a success map
                // with a message, a hide dialog is shown whose button marks the feed read if
                // unseen, deletes it from the cache and refreshes.
                FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                if (msg.arg2 == 3 && msg.obj != null) {
                    ProgressDialogHandler.dismiss(activity, "5");
                    HashMap<String, Object> successMap = (HashMap<String, Object>) msg.obj;
                    if (successMap.containsKey("success") && successMap.containsKey("message")
                            && (Boolean) successMap.get("success")) {
                        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                            try {
                                if (selectedFeed.isUnseen) {
                                    markFeedAsRead(-1);
                                }
                                FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
                                refreshFeedList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        };
                        UiUtility.showHideFeedDialog(activity, clickListener,
                                (String) successMap.get("message"), selectedFeed.feedId, "5");
                    }
                }
            } else if (arg1 == 99) {
                ProgressDialogHandler.dismiss(activity, "5");
            }
        } else if (msg.what == 2) {
            // what 2 messages: -131 sets hasNoMoreFeeds with a toast, and -203 and 403 redraw the
            // adapter.
            if (msg.arg1 == -131) {
                MAToast.makeText(getProfileActivity().getApplicationContext(), getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                hasNoMoreFeeds = true;
            } else if (msg.arg1 == -203) {
                if (feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }
            } else if (msg.arg1 == 403) {
                if (feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void handleOlderFeedsRequest() {
        // Sends nothing while a request is pending or after a failure, since failures leave
        // isOlderFeedsLoading true. At 200 or more cached feeds nothing is sent.
        if (!isOlderFeedsLoading) {
            isOlderFeedsLoading = true;

            ArrayList moreFeedsList = FeedsCache.colleaguesFeedsList;

            if (moreFeedsList != null) {
                int listSize = moreFeedsList.size();
                int pos = listSize > 0 ? listSize : 0;

                if (pos < 200) {
                    String lastItemCreatedAt = "";
                    if (pos != 0) {
                        lastItemCreatedAt = ((Feed) FeedsCache.colleaguesFeedsList.get(listSize - 1)).updatedAt;
                    }

                    RequestUtility.colleaguesOlderMessagesRequest(colleagueFelixId, pos, lastItemCreatedAt, colleagueUser.id, getProfileActivity(), filterQuery);
                }
            }
        }
    }

    /**
     * Copies the link of the currently selected feed to the clipboard and,
     * on success, posts a confirmation message to the activity's handler.
     */
    private void copyFeedLink() {
        // The confirmation is posted only when the copy reports success, as a what -1 message with
        // the copied-to-clipboard text.
        if (Utility.copytext(selectedFeed.mLink, getProfileActivity())) {
            Message msg = getProfileActivity().mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            getProfileActivity().mHandler.sendMessage(msg);
        }
    }

    /**
     * Opens the link chosen in the links dialog.
     */
    public static void openLinkFromDialog(ColleagueWallFragment fragment, DialogInterface dialog, int which) {
        // Static bridge used by the links dialog lambda; `which` indexes feedLinks.
        fragment.openLinkAt(which);
    }

    /**
     * Hides the keyboard and dismisses the vote comment dialog.
     */
    public static void hideKeyboardAndDismissVote(ColleagueWallFragment fragment, EditText editText, View view) {
        ((InputMethodManager) fragment.getProfileActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteCommentDialog.dismiss();
    }

    /**
     * Deletes the selected feed after the user confirmed the deletion.
     *
     * @param fragment  The fragment holding the selected feed
     * @param dgobj The dialog interface
     * @param what  The selected button
     */
    public static void confirmDeleteFeed(ColleagueWallFragment fragment, DialogInterface dgobj, int what){
        // Dismisses the confirmation dialog and shows progress tagged "5". The feed is marked
        // updating before the request, so openFeedDetails and the context menu skip it until the
        // reply arrives.
        dgobj.dismiss();
        ProgressDialogHandler.show(fragment.getProfileActivity(), fragment.getString(R.string.processing_str), true, false, "5");
        FeedsCache.getInstance().updateIsUpdatingFlag(fragment.selectedFeed.feedId+"", true);
        RequestUtility.sendDeleteFeedRequest(fragment.selectedFeed, fragment.getProfileActivity());
    }

    /**
     * Sends the request to hide the selected feed.
     *
     * @param fragment The fragment holding the selected feed
     */
    static void hideFeed(ColleagueWallFragment fragment) {
        // Same steps as confirmDeleteFeed for hiding: progress tagged "5", the updating flag, then
        // the hide request.
        ProgressDialogHandler.show(fragment.activity, fragment.getString(R.string.processing_str), true, false, "5");
        FeedsCache.getInstance().updateIsUpdatingFlag(fragment.selectedFeed.feedId+"", true);
        RequestUtility.sendHideFeedReedRequest(fragment.selectedFeed,  fragment.activity);
    }

    private class MoreOptionsItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The row tag is the string resource id of the option. Every branch dismisses the
            // dialog before acting on selectedFeed.
            int optionString = (Integer) view.getTag();
            if (optionString == R.string.str_join || optionString == R.string.str_answer_like
                    || optionString == R.string.str_comment_like) {
                moreOptionsDialog.dismiss();
                openDetailsView();
            } else if (optionString == R.string.str_view_link) {
                moreOptionsDialog.dismiss();
                showFeedLinks();
            } else if (optionString == R.string.str_delete) {
                moreOptionsDialog.dismiss();
                handleDeleteFeed();
            } else if (optionString == R.string.str_add_a_task) {
                moreOptionsDialog.dismiss();
                addFeedAsTask();
            } else if (optionString == R.string.view_wiki || optionString == R.string.view_post
                    || optionString == R.string.view_blog || optionString == R.string.view_page) {
                moreOptionsDialog.dismiss();
                openFeedLink();
            } else if (optionString == R.string.view_task) {
                moreOptionsDialog.dismiss();
                openTaskDetail(selectedFeed);
            } else if (optionString == R.string.view_idea) {
                moreOptionsDialog.dismiss();
                openIdeaDetail(selectedFeed);
            } else if (optionString == R.string.view_idea_camp) {
                moreOptionsDialog.dismiss();
                openIdeaCampaign(selectedFeed);
            } else if (optionString == R.string.str_flag_this_feed) {
                moreOptionsDialog.dismiss();
                UiUtility.handleFlagThisFeed(activity, "5",
                        selectedFeed.feedId, activity,selectedFeed.convId);
            } else if (optionString == R.string.str_hide_feed) {
                moreOptionsDialog.dismiss();
                // Hide is offered only through this dialog, not the context menu.
                hideFeed(ColleagueWallFragment.this);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }


    @Override
    public void onNothingSelected() {
        // Opens the comments for the last chosen slice again. Before any slice was chosen, nothing
        // happens.
        if(selectedPollEntry	!=	null) {
            Intent pollCommentsIntent	=	new Intent(getProfileActivity(),PollCommentsList.class);
            pollCommentsIntent.putExtra("feedId", selectedPollEntry.feedId);
            pollCommentsIntent.putExtra("optionId", ""+selectedPollEntry.getID());
            pollCommentsIntent.putExtra("percentage", ""+selectedPollEntry.getValue());
            activity.isActivityPerformed = true;
            startActivityForResult(pollCommentsIntent, 13);
        }

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Opens the poll comments for the chosen option, passing its id and its value as
        // "percentage", with request code 13 on the fragment itself.
        selectedPollEntry	=	(PieEntry)e;

        Intent pollCommentsIntent	=	new Intent(getProfileActivity(),PollCommentsList.class);
        pollCommentsIntent.putExtra("feedId", selectedPollEntry.feedId);
        pollCommentsIntent.putExtra("optionId", ""+selectedPollEntry.getID());
        pollCommentsIntent.putExtra("percentage", ""+selectedPollEntry.getValue());
        activity.isActivityPerformed = true;
        startActivityForResult(pollCommentsIntent, 13);
    }

    private void requestColleagueWall() {

        // Positions 0–3 map to no filter, pinned, mentions and date range. Any other position
        // keeps the previous filterQuery.
        switch (getProfileActivity().wallFilterPosition) {
            case 0:
                filterQuery = "";
                break;
            case 1:
                filterQuery = "&filter_by=pinned";
                break;
            case 2:
                filterQuery = "&filter_by=mentions";
                break;
            case 3:{
                // start_date and end_date are the activity's fromDate and toDate as formatted by
                // TimeUtility.
                String start_date = TimeUtility.formatTimeForColleagueDateFilter(getProfileActivity().fromDate);
                String end_date = TimeUtility.formatTimeForColleagueDateFilter(getProfileActivity().toDate);
                // For example, this gives "&filter_by=date_range&start_date=S&end_date=E", where S
                // and E are the formatted dates.
                filterQuery = "&filter_by=date_range&start_date="+start_date+"&end_date="+end_date;
                break;
            }
        }

        // A null colleagueUser sends an empty user id.
        RequestUtility.sendColleagueWallRequest(colleagueFelixId, colleagueUser != null ? colleagueUser.id : "", getProfileActivity(), filterQuery);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call in this fragment passes through here. ACTION_VIEW intents whose
        // Browser.EXTRA_APPLICATION_ID is this app's package are tried with the in-app linkify
        // handler first. Only when it fails is the activity started normally.
        boolean isLinkifySuccess = false;

        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String packageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getProfileActivity().getApplicationContext().getPackageName(),
                    packageName)) {
                LinkifyWithMangoApps link = new LinkifyWithMangoApps(getProfileActivity(), intent);
                isLinkifySuccess = link.handleLinkifyText();
                if(isLinkifySuccess){
                    markActivityPerformed();
                }

            }
        }

        if (!isLinkifySuccess) {
            super.startActivity(intent);
        }
    }

    @Override
    public void onSelectReaction(String reactionName, ReactionView.Emoticon action) {
        View reactionView = new View(activity);
        // The names match the popup's labels, including "HaHa" and "Super\nLike". Each handler
        // receives a throwaway View tagged with the action map. An unknown name only closes the
        // popup.
        switch (reactionName) {
            case "Sad":
                reactionView.setTag(action.getActionMap());
                handleSadReaction(reactionView);
                break;
            case "Wow":
                reactionView.setTag(action.getActionMap());
                handleWowReaction(reactionView);
                break;
            case "Yay":
                reactionView.setTag(action.getActionMap());
                handleYayReaction(reactionView);
                break;
            case "HaHa":
                reactionView.setTag(action.getActionMap());
                handleHahaReaction(reactionView);
                break;
            case "Like":
                reactionView.setTag(action.getActionMap());
                handleLikeReaction(reactionView);
                break;
            case "Super\nLike":
                reactionView.setTag(action.getActionMap());
                handleSuperLikeReaction(reactionView);
                break;
            default:
                break;
        }
        reactionPopup.dismiss();
    }
    public void  refreshColleagueWall(){
        // Refreshes from the cache only when the list exists.
        if(FeedsCache.colleaguesFeedsList != null){
            refreshFeedList();
        }
    }

    @Override
    public void onResume() {
        Log.d("ColleagueWallScreen","onResume() - ");
        super.onResume();
        // Each resume redraws from the cache, picking up changes made on screens opened from here.
        refreshColleagueWall();

    }

    @Override
    public void onStart() {
        Log.d("ColleagueWallScreen","onStart() - ");
        super.onStart();

        Log.d(TAG,"getColleagueFeeds FeedsCache.colleaguesFeedsList.size() :: " + FeedsCache.colleaguesFeedsList.size());
        // Unless a details screen has just returned, the cached wall is cleared so a fresh first
        // page is loaded.
        if(!isFromDetails) {
            FeedsCache.colleaguesFeedsList.clear();
        }

        // With an empty list, the progress indicator shows and the swipe container is hidden until
        // handleUI receives the wall reply.
        if (FeedsCache.colleaguesFeedsList == null || FeedsCache.colleaguesFeedsList.size() == 0) {
            rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);

            if (!isFromDetails) {
                // colleagueUser is read from the host again when onCreateView found none.
                if (colleagueUser == null) {
                    colleagueUser = getProfileActivity().colleague;
                }

                requestColleagueWall();
            }
        }
    }

    @Override
    public void onStop() {
        Log.d("ColleagueWallScreen","onStop() - ");
        super.onStop();

        // Closes an open reaction popup when the fragment stops.
        if(reactionPopup != null && reactionPopup.isShowing())
            reactionPopup.dismiss();

    }

    @Override
    public void onDestroy() {
        Log.d("ColleagueWallScreen","onDestroy() - ");

        feedsAdapter 	= null;

        feedsAdapter 	= null;

        super.onDestroy();

        Log.d(TAG,"onDestroy() - " + Runtime.getRuntime().freeMemory());
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // The adapter is dropped with the view, so refreshFeedList builds a new one when the view
        // is recreated.
        feedsAdapter = null;
    }
}
