/*
 * Shows a project wall's feeds in a RecyclerView and turns each action on a row into a network
 * request, a local update or a new screen. Actions include reactions, votes, RSVP, watch/pin,
 * delete, hide, mark read and the detail screens. Results come back through cacheModified,
 * gotFeedsList, gotPush and UIStale, which mostly post Messages to parentActivity.mHandler;
 * handleUI decodes those messages and rebuilds or refreshes the adapter, forwarding anything it
 * does not know to parentActivity.callParentHandleUi. Subclasses supply rows through
 * setFeedListForChild and paging through sendOldFeedsRequest and the older-feeds flag. An action
 * and its later result share selectedFeed, selectedPosition, feedID and feedLinks, so a long press
 * or more-action tap must set them before the menu or dialog acts on them.
 */
package com.ms.engage.ui.feed.team;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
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
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.MenuDrawer;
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
 * Implements every listener interface itself, so the same instance, taken from _instance, is
 * handed to the adapter, dialogs, PushService and the reaction popup as click, load-more,
 * context-menu, chart, push and reaction listener.
 */
@SuppressLint({"InflateParams", "ResourceAsColor"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseProjectWallFeedsListFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnCancelListener, IPushNotifier, IGotFeedsList,
		IGotColleagueDetailsNotifier, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener,
		OnChartValueSelectedListener, ReactionView.SelectedReactionListener {

	// Weak handle to this fragment. It is created in onCreateView and recreated in onStart and
	// onServiceStartCompleted when empty, and clearData empties it. buildFeedsList does nothing
	// while it is empty, and each listener given to the adapter or PushService is read from it.
	@NonNull
    public WeakReference _instance;
	// Header for the context menu; updateSelectedFeedInfo sets it only when the selected feed's id
	// parses to a number above zero.
	private String feedHeading;
	// View id of the last long-pressed row or more-action button; onCreateContextMenu adds items
	// only when this is not -1.
	private long longPressedId;
	// Error text of the last failed response. cacheModified sets it to null when the error code is
	// "1003", so the messages it then posts carry no text to toast.
	private String errorString;
	// Created lazily by the first buildFeedsList and set to null in onDestroyView, so the next
	// build binds a fresh adapter to the current RecyclerView.
	private FeedsListRecyclerAdapter feedsAdapter;
	// Id sent by openDetailsView, so a click, updateSelectedFeedInfo or openFeedDetails must set
	// it before the "details" action runs.
	@NonNull
	protected String feedID;
	// Links found in the long-pressed row's text, or handed over in the more-action tag; they
	// decide whether "view link" is offered and what showLinkChooser lists.
	private List feedLinks = null;
	@NonNull
	public ArrayList readFeedIDList;
	@NonNull
	protected LinearLayout mainLayout;
	@NonNull
	protected ArrayList feedsList = new ArrayList();
	// Adapter position an action targets, or -1 for none. buildFeedsList and notifyPosition
	// refresh only this row when it is set and the whole list when it is -1, and many actions
	// reset it to -1 once used.
	private int selectedPosition = -1;
	@NonNull
	protected SwipeMenuRecyclerView feedRecyclerView;
    // Feed that the context menu, the more-options dialog and their request results act on; set by
    // long press, more action, mark as read, copy link, pin and some like and view-post clicks.
    Feed selectedFeed;
	// Set true when a result arrives or certain detail screens are opened; onActivityResult sets
	// it back to false only for result code 7.
	protected boolean isFromOnActivityResult = false;
	@NonNull
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	// Confirmation dialog from the row delete icon; its confirm button, signout_yes_btn_id, closes
	// it before deleting.
	private Dialog deleteFeedDialog;
	// RSVP dialog; sendRsvp reads the comment box from it, so it must have been created by an
	// rsvp_now click first.
	private Dialog rsvpDialog;
	// Reaction popup created by a like_layout click; every handle*Reaction method dismisses it, so
	// it must exist before those run.
	private RelativePopupWindow reactionPopup;
	// Single-letter watch category consumed by applyWatchChange: "I", "U", "F", "R" for the watch
	// kinds and "N" for unwatch.
	String selectedWatchCategory;
	// bookmarkCategoryDialog is the watch-category chooser, muteDialog the more-options list shown
	// from the more_action button.
	Dialog bookmarkCategoryDialog, muteDialog;
	// Cap on rows before the older-feeds click opens the site in a browser instead of paging: 199
	// rows still sends sendOldFeedsRequest, 200 launches the browser.
	protected static final int MAX_FEEDS_LIST_SIZE = 200;
	Dialog voteDialog;
	// Last pie-chart slice chosen; onNothingSelected reopens the comments for it when the chart is
	// deselected.
	PieEntry selectedPollEntry = null;
	@NonNull
	protected ProjectWallScreen parentActivity;

	// Opens the reaction member list starting on the given reaction tab. The shared Cache like
	// lists are cleared first so the new screen does not show another feed's members. Counts are
	// passed as strings in a fixed order: like, superlike, haha, yay, wow, sad. The row position
	// is kept so a later request-13 result can refresh just that row.
	private void showReactionList(Feed feed, String feedId, String initialReactionType) {
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent intent = new Intent(parentActivity,
				ListMemberReactionListView.class);
		intent.putExtra("feedId", feedId);
		intent.putExtra("type", initialReactionType);
		intent.putExtra("from", 1);
		List<String> reactionCountList = new ArrayList<>();
		reactionCountList.add(feed.likeCount + "");
		reactionCountList.add(feed.superlikeCount + "");
		reactionCountList.add(feed.hahaCount + "");
		reactionCountList.add(feed.yayCount + "");
		reactionCountList.add(feed.wowCount + "");
		reactionCountList.add(feed.sadCount + "");
		intent.putExtra("reactionCount", (ArrayList<String>) reactionCountList);
		intent.putExtra("inital_reaction_type", initialReactionType);
		parentActivity.makeActivityPerfromed();
		selectedPosition = feedsAdapter.getPositionByID(feed.id);
		parentActivity.startActivityForResult(intent, 13);
	}

	// Choice 0 maps to "Y" and any other value to "N". Nothing is sent when the choice equals the
	// feed's current RSVP value, ignoring case, so submitting the same answer twice is a no-op.
	// Otherwise a type-130 POST is queued and the feed is updated at once, before the server
	// answers; on a failed 130 response cacheModified rebuilds the list unless the current user
	// wrote the feed.
	private void sendRsvp(Feed feed, int status1) {
		String status = "";
		if (status1 == 0) {
			status = "Y";
		} else {
			status = "N";
		}

		// The comment box belongs to the RSVP dialog, which the submit click dismisses just before
		// calling here.
		EditText comment = rsvpDialog
				.findViewById(R.id.ed_comment);

		String commentStr = comment.getText().toString();
		if (!status.equalsIgnoreCase(feed.feedEventRSVPValue)) {
			String[] requestParam = new String[4];
			requestParam[0] = "" + Engage.felixId;
			requestParam[1] = status;
			requestParam[2] = commentStr;
			// Slot 3 holds the feed id; cacheModified reads it back from the failed transaction to
			// find the feed again.
			requestParam[3] = feed.id;

			HashMap<String, Object> UIObjectHashTable = new HashMap<>();
			// The value before the change travels with the request in its UI object.
			UIObjectHashTable.put("feed_event_status", feed.feedEventRSVPValue);
			String url = "https://" + Engage.domain + "." + Engage.url
					+ "/api/events/" + feed.feedEventID + "/rsvp.json";
			Transaction feedRequest = new Transaction(1, "POST", url,
					Utility.getCookie(), 130, requestParam,
					Cache.responseHandler, parentActivity, UIObjectHashTable,
					1);
			TransactionQManager.getInstance().addRoRToQueue(feedRequest);
			// Set locally right after queueing, so the row shows the new answer without waiting
			// for the reply.
			feed.feedEventRSVPValue = Utility.decodeUnicode(status);
			notifyPosition(selectedPosition);
		}

	}

	// Copies the feed's mLink and, only when the copy succeeds, posts a what -1 message with the
	// confirmation text, the same form this class uses for other one-off notices.
	private void copyFeedLink() {
		boolean result = Utility.copytext(selectedFeed.mLink, parentActivity);
		if (result) {
			Message msg = parentActivity.mHandler.obtainMessage(
					-1, 0,
					0, getString(R.string.copy_to_clipboard));
			parentActivity.mHandler.sendMessage(msg);
		}
	}

	// The view's tag is a map with "feed" and "type". "do" adds the reaction and "undo" removes
	// it; any other type only closes the popup. The other five reaction handlers follow the same
	// pattern with their own reaction name.
	private void handleHahaReaction(View v) {
		HashMap<String, Object> dataHashMap = (HashMap<String, Object>) v
				.getTag();
		Feed feed = (Feed) dataHashMap.get("feed");
		String type = (String) dataHashMap.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Haha");
		} else if (type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Haha");
		}
	}

	// Same pattern as handleHahaReaction, sending "Like".
	private void handleLikeReaction(View v) {
		HashMap<String, Object> dataHashMap = (HashMap<String, Object>) v
				.getTag();
		Feed feed = (Feed) dataHashMap.get("feed");
		String type = (String) dataHashMap.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Like");
		} else if (type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Like");
		}
	}

	// Copies the selected feed's name and id into feedHeading and feedID and clears its updating
	// flag, but only for ids above zero. Elsewhere in this class a negative id marks a row that
	// can be retried.
	private void updateSelectedFeedInfo() {
		if (Integer.parseInt(((MModel) selectedFeed).id) > 0) {
			feedHeading = selectedFeed.name;
			feedID = selectedFeed.id;
			selectedFeed.isUpdating = false;
		}
	}

	// Sends a mark-as-read request tagged with from 9 and not a direct message, then clears
	// isUnseen locally and calls the markFeedAsRead hook, which is empty in this class. It then
	// refreshes the given row (or the whole list for -1) and records the feed in
	// FeedsCache.unreadFeedsList under its id.
	private void markFeedAsReadAtPosition(int pos) {
		Hashtable<String, Object> UIObjectHashTable = new Hashtable<>();
		UIObjectHashTable.put("from", 9);
		UIObjectHashTable.put("isDirectMessage", false);
		RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, ((MModel) selectedFeed).id, UIObjectHashTable);
		selectedFeed.isUnseen = false;
		markFeedAsRead(selectedFeed.id);
		notifyPosition(pos);
		FeedsCache.unreadFeedsList.put(selectedFeed.id, selectedFeed != null ? selectedFeed : "");
	}

	// Same pattern as handleHahaReaction, sending "Sad".
	private void handleSadReaction(View v) {
		HashMap<String, Object> dataHashMap = (HashMap<String, Object>) v
				.getTag();
		Feed feed = (Feed) dataHashMap.get("feed");
		String type = (String) dataHashMap.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Sad");
		} else if (type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Sad");
		}
	}

	// Same pattern as handleHahaReaction, sending "SuperLike".
	private void handleSuperLikeReaction(View v) {
		HashMap<String, Object> dataHashMap = (HashMap<String, Object>) v
				.getTag();
		Feed feed = (Feed) dataHashMap.get("feed");
		String type = (String) dataHashMap.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "SuperLike");
		} else if (type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "SuperLike");
		}
	}

	// Same pattern as handleHahaReaction, sending "Wow".
	private void handleWowReaction(View v) {
		HashMap<String, Object> dataHashMap = (HashMap<String, Object>) v
				.getTag();
		Feed feed = (Feed) dataHashMap.get("feed");
		String type = (String) dataHashMap.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Wow");
		} else if (type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Wow");
		}
	}

	// Same pattern as handleHahaReaction, sending "Yay".
	private void handleYayReaction(View v) {
		HashMap<String, Object> dataHashMap = (HashMap<String, Object>) v
				.getTag();
		Feed feed = (Feed) dataHashMap.get("feed");
		String type = (String) dataHashMap.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Yay");
		} else if (type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Yay");
		}
	}

	private void openWebDetails(Feed feed) {
		Intent intent;
		intent = new Intent(parentActivity, BaseWebView.class);
		String url = feed.detailsURL;
		String topPrefix = "https://";
		if (url == null)
			url = "";

		if (!url.startsWith(topPrefix)) {
			url = topPrefix + url;
		}
		intent.putExtra("url", url);
		intent.putExtra("feed_id", feed.id);
		String headerTitle = feed.companyNewsHeader;
		if (headerTitle == null) headerTitle = "";
		intent.putExtra("headertitle", headerTitle);
		intent.putExtra("showHeaderBar", true);
		parentActivity.makeActivityPerfromed();
		startActivity(intent);
		isFromOnActivityResult = true;
		parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast,
				0);

	}

	// Swaps the given feed for the equal instance held in feedsList, so the request acts on the
	// object the adapter shows. A feed not in the list sends nothing. When offline it only shows
	// the network error toast. After sending it refreshes selectedPosition, or the whole list when
	// that is -1.
	private void sendLikeRequest(Feed feed, String type) {
		Feed tmpFeed = feed;
		Log.d("OLD FEED", tmpFeed.id);
		if (Utility.isNetworkAvailable(parentActivity)) {
			if (feedsList.contains(tmpFeed)) {
				tmpFeed = (Feed) feedsList.get(feedsList
						.indexOf(tmpFeed));
				Log.d("NEW FEED FROM LIST", tmpFeed.id);
				RequestUtility.sendLikeFeedRequest(tmpFeed, parentActivity,
						type);
				notifyPosition(selectedPosition);
			}
		} else {
			MAToast.makeText(parentActivity,
					getString(R.string.network_error), Toast.LENGTH_LONG);
		}
	}

	// Mirror of sendLikeRequest that removes the reaction; it has the same list lookup, offline
	// toast and row refresh.
	private void sendUndoLikeRequest(Feed feed, String type) {
		Feed tmpFeed = feed;
		Log.d("OLD FEED", tmpFeed.id);
		if (Utility.isNetworkAvailable(parentActivity)) {
			if (feedsList.contains(tmpFeed)) {
				tmpFeed = (Feed) feedsList.get(feedsList
						.indexOf(tmpFeed));
				Log.d("NEW FEED FROM LIST", tmpFeed.id);
				RequestUtility.sendUndoLikeFeedRequest(tmpFeed, parentActivity,
						type);
				notifyPosition(selectedPosition);
			}
		} else {
			MAToast.makeText(parentActivity,
					getString(R.string.network_error), Toast.LENGTH_LONG);
		}

	}

	// Works on feed.feedId, not feed.id. The whole method is skipped while FeedsCache marks the
	// feed as updating, as deleteFeed and hideFeed do. Otherwise the flag is cleared, the feed is
	// marked read through the hook and the details screen opens under request code 13.
	private void openFeedDetails(Feed feed, boolean isfocusComment) {
		feedID = feed.feedId;
		if (!FeedsCache.getInstance().isUpdating(feedID)) {
			Intent intent = new Intent(parentActivity,
					FeedDetailsView.class);
			intent.putExtra("feedId", feedID);
			intent.putExtra("focusComments", isfocusComment);
			FeedsCache.getInstance().updateIsUpdatingFlag(feedID,
					false);
			markFeedAsRead(feed.id);

			parentActivity.makeActivityPerfromed();
			parentActivity.startActivityForResult(intent, 13);
		}
	}

	// Opens the comment list with the feed's comment settings and counts. The "performed" mark
	// goes on the ProjectDetailsView parent when this screen is embedded in one, and on this
	// screen otherwise.
	private void openCommentList(Feed feed) {
		Intent intent;
		intent = new Intent(getParentActivity(), PostCommentListView.class);
		intent.putExtra("feedId", feed.id);
		intent.putExtra("title", feed.name);
		intent.putExtra("canComment", feed.areCommentsEnabled);
		intent.putExtra("isPostRefreshed", true);
		intent.putExtra("projectId", feed.convId);
		intent.putExtra("commentCount", feed.commentCount);

		if (getParentActivity().getParent() != null) {
			((ProjectDetailsView) getParentActivity().getParent())
					.markActivityAsPerformed();
		} else {
			getParentActivity().isActivityPerformed = true;
		}

		startActivity(intent);
	}

	// Lists the watch categories without the first entry of bookmark_category_types and adds
	// unwatch when the feed is already watched. A tapped label is mapped to its letter. A label
	// that matches none leaves selectedWatchCategory at the feed's current value, so
	// applyWatchChange then sees no change and sends nothing.
	private void showWatchCategoryDialog() {
		selectedWatchCategory = selectedFeed.watchedSubCategory;
		String title = getString(R.string.str_watch);
		ArrayList<String> arraylist = new ArrayList<>(
				Arrays.asList(getResources().getStringArray(
						R.array.bookmark_category_types)));
		arraylist.remove(0);

		if (selectedFeed.isWatched) {
			arraylist.add(getString(R.string.str_unwatch));
			title = getString(R.string.unwatch);
		}
		String[] categoryTypes = arraylist.toArray(new String[0]);

		// Index of the feed's current category, used to mark it in the list and scroll to it.
		int categorySelected = Utility
				.getBookmarkedCategoryIndex(selectedWatchCategory);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				parentActivity, R.style.AppCompatAlertDialogStyle);
		AdapterView.OnItemClickListener onItemClickListener = (parent, view,
				position, id) -> {
			String watchCategory = categoryTypes[position];
			if (watchCategory.equalsIgnoreCase(getString(R.string.str_important))) {
				selectedWatchCategory = "I";
			} else if (watchCategory.equalsIgnoreCase(getString(R.string.str_urgent))) {
				selectedWatchCategory = "U";
			} else if (watchCategory.equalsIgnoreCase(getString(R.string.str_follow_up))) {
				selectedWatchCategory = "F";
			} else if (watchCategory.equalsIgnoreCase(getString(R.string.str_remember))) {
				selectedWatchCategory = "R";
			} else if (watchCategory.equalsIgnoreCase(getString(R.string.str_unwatch))) {
				selectedWatchCategory = "N";
			}

			applyWatchChange();
			bookmarkCategoryDialog.dismiss();
		};

		BookmarkCategoryAdapter adapter = new BookmarkCategoryAdapter(
				parentActivity,
				R.layout.bookmark_category_item_layout,
				categoryTypes, categorySelected);

		ListView lv = new ListView(parentActivity);
		lv.setAdapter(adapter);
		lv.setClickable(true);
		lv.setItemsCanFocus(false);
		lv.setSelection(categorySelected);
		lv.setOnItemClickListener(onItemClickListener);
		lv.setDivider(null);
		lv.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);

		builder.setView(lv);
		bookmarkCategoryDialog = builder.create();
		bookmarkCategoryDialog.setTitle(title);
		bookmarkCategoryDialog.show();

	}

	// Position indexes feedLinks; showLinkChooser passes 0 when there is a single link.
	void openLink(int position) {
		String link = (String) feedLinks.get(position);
		Intent intent = new Intent(
				parentActivity,
				LinkShare.class);
		intent.putExtra("link", link);

		parentActivity.makeActivityPerfromed();
		startActivity(intent);
	}

	// The task id is the text after the last '/' up to the last '?', or to the end when there is
	// no '?'. For example "…/tasks/42?tab=1" gives "42" and "…/tasks/42" also gives "42". A null
	// additional-info URL gives an empty id.
	void openTask(Feed feed) {
		String check;
		int indexOf;
		int indexLast;
		if (feed.feedAdditionalInfoUrl != null) {
			indexOf = feed.feedAdditionalInfoUrl.lastIndexOf('/');
			indexLast = feed.feedAdditionalInfoUrl.lastIndexOf('?');
			check = feed.feedAdditionalInfoUrl.contains("?") ? feed.feedAdditionalInfoUrl
					.substring(indexOf + 1, indexLast) : feed.feedAdditionalInfoUrl
					.substring(indexOf + 1, feed.feedAdditionalInfoUrl.length());
		} else {
			check = "";
		}
		Intent intent = new Intent(parentActivity,
				AdvancedTaskDetails.class);
		intent.putExtra("task_id", check + "");
		intent.putExtra("FROM_LINK", true);

		parentActivity.makeActivityPerfromed();
		startActivity(intent);
		isFromOnActivityResult = true;
	}

	// Every request type in the first group gets a what 1 message with arg2 3, the same form as a
	// success in cacheModified, so handleUI reacts to stale data as if a refresh had completed.
	// 343 is posted the same way but without the activity check. 403 goes as a what 2 message,
	// which handleUI answers with a full adapter refresh. 103 only resets
	// AdvancedTaskDetails.isChanged.
	public void UIStale(int requestId) {
		Log.w("BaseProjectWallFeedsListFragment", "UIStale: " + requestId);
		switch (requestId) {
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
				if (getParentActivity() != null) {
					Message msg1 = parentActivity.mHandler.obtainMessage(
							1, requestId, 3);
					parentActivity.mHandler.sendMessage(msg1);
				}
				break;
			case 103:
				AdvancedTaskDetails.isChanged = false;
				break;
			case 343: {
				Message msg = parentActivity.mHandler.obtainMessage(
						1, requestId, 3);
				parentActivity.mHandler.sendMessage(msg);
				break;
			}
			case 403: {
				Message msg = parentActivity.mHandler.obtainMessage(
						2, 403, 403);
				parentActivity.mHandler.sendMessage(msg);
				break;
			}
			default:
				break;
		}
	}

	// Does nothing once _instance is empty. The first call creates the adapter over feedsList,
	// with this fragment as its click, load-more, context-menu and chart listener. Later calls
	// refresh only selectedPosition when it is set and then reset it to -1. Otherwise they push
	// the whole list, show the footer only when rows exist, clear the loading state and redraw
	// everything.
	protected void buildFeedsList(boolean scroll) {

		Log.d("BaseProjectWallFeedsListFragment", "buildFeedsList() - begin");
		if (_instance != null && _instance.get() != null) {

			if (feedsAdapter == null) {
				feedsAdapter = new FeedsListRecyclerAdapter(parentActivity,
						parentActivity, feedsList, parentActivity.mHandler,
						(View.OnClickListener) _instance.get(),
						(OnLoadMoreListener) _instance.get(),
						(View.OnCreateContextMenuListener) _instance.get(), feedRecyclerView);
				// Decoration ties the empty_data_layout view to the list, so it can stand in when
				// there are no rows.
				UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);
				feedsAdapter.setIsSearchView(false);
				feedRecyclerView.setAdapter(feedsAdapter);
				feedsAdapter.setChartValueSelectedListener((OnChartValueSelectedListener) _instance.get());

			} else {
				if (selectedPosition != -1) {
					feedsAdapter.notifyItemChanged(selectedPosition);
					Log.d("FeedsList", "buildFeedsList() - selPosition "
							+ selectedPosition);
					selectedPosition = -1;
				} else {
					feedsAdapter.setFeedList(feedsList);
					// The footer is only meaningful with rows; an empty list hides it.
					if (feedsList.size() != 0) {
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
			feedRecyclerView.setVisibility(View.VISIBLE);
			feedRecyclerView.requestFocus();
		}

		Log.d("BaseProjectWallFeedsListFragment", "buildFeedsList() - end");
	}

	// Guest users only get a "not authorized" toast. The project id is added only when convId is
	// non-blank, so a feed outside a project opens a task form with no project preset.
	void createTaskFromFeed() {
		if (Engage.isGuestUser) {
			MAToast.makeText(parentActivity, getString(R.string.not_authorized),
					Toast.LENGTH_SHORT);
		} else {

			Intent intent = new Intent(parentActivity,
					AdvancedTaskDetails.class);
			intent.putExtra("feed_to_task", true);
			intent.putExtra("feed_title", selectedFeed.feedMessage);
			intent.putExtra("feed_id", ((MModel) selectedFeed).id);
			if (selectedFeed.convId != null
					&& selectedFeed.convId.trim().length() > 0) {
				intent.putExtra("createTaskForProjectID",
						selectedFeed.convId);
			}
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
		}
	}

	// Type 10 responses come back untouched. A response already marked handled skips straight to
	// the final menu refresh. Errors post per-type messages with arg2 4 and then a what 2/-134
	// message that closes the login dialogs; successes post with arg2 3. handleUI reads arg2 to
	// tell the two apart. Every path except the early returns ends with what 2/-135, which
	// invalidates the options menu.
	@NonNull
	public MResponse cacheModified(@NonNull MTransaction transaction) {
		Log.d("BaseProjectWallFeedsListFragment", "cacheModified() - BEGIN ");
		ProgressDialogHandler.dismiss(parentActivity, "3");
		MResponse response = transaction.mResponse;
		HashMap statusHashMap = response.response;
		int requestType = transaction.requestType;
		getParentActivity();
		if (requestType == 10) {
			return response;
		}
		Log.w("BaseProjectWallFeedsListFragment", "cacheModified() - BEGIN "
				+ response.isHandled);
		if (!response.isHandled) {
			String statusMessage = "";
			if (response.isError) {
				errorString = response.errorString;
				String errorCode = response.code;
				// Code "1003" with an error string drops the text, so the messages below carry
				// null and no toast is shown.
				if (errorCode != null && errorCode.trim().length() > 0
						&& response.code.equalsIgnoreCase("1003")
						&& response.errorString != null) {
					errorString = null;
				}
				// A "CO" key skips the per-type error handling. Only HANDLE_INVALID_SESSION with a
				// loaded project closes the screen and returns early; other CO values fall through
				// to the dialog dismissal.
				if (statusHashMap.containsKey("CO")) {
					if (statusHashMap.get("CO").toString().equals("HANDLE_INVALID_SESSION")
							&& getParentActivity() != null
							&& getParentActivity().project != null) {
						getParentActivity().isActivityPerformed = true;
						getParentActivity().finish();
						return response;
					}
				} else {
					Message msg;
					switch (requestType) {
						case 6:
						case 88:
						case 342:
							msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorString);
							parentActivity.mHandler.sendMessage(msg);
							break;
						case 7:
							response.isHandled = true;
							// Clears the selected feed's updating flag so openFeedDetails will
							// open it again.
							FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
							break;
						case 63:
							msg = parentActivity.mHandler.obtainMessage(1, requestType, 4);
							parentActivity.mHandler.sendMessage(msg);
							break;
						case 107:
						case 124:
							msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, errorString);
							parentActivity.mHandler.sendMessage(msg);
							break;
						case 367:
							ProgressDialogHandler.dismiss(parentActivity, "3");
							// Falls back to the generic "details unavailable" text when the server
							// gave none.
							if (errorString == null || errorString.length() <= 0) {
								errorString = getString(R.string.feed_details_unavailable);
							}
							msg = parentActivity.mHandler.obtainMessage(-1, 1, 1, errorString);
							parentActivity.mHandler.sendMessage(msg);
							// A FEED_FLAGGED status also posts the success form, so handleUI
							// rebuilds the list as well as showing the error.
							if (statusHashMap.get("status") != null
									&& statusHashMap.get("status").equals("FEED_FLAGGED")) {
								Message flaggedMsg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
								parentActivity.mHandler.sendMessage(flaggedMsg);
							}
							break;
						case 129:
							buildFeedsList(true);
							break;
						case 130: {
							String[] requestParam = transaction.requestParam;
							// requestParam[3] is the feed id, as filled in by sendRsvp; the list
							// is rebuilt only when someone other than the current user wrote the
							// feed.
							Feed feed = FeedsCache.getInstance().getFeed(requestParam[3]);
							if (!Engage.felixId.equalsIgnoreCase(feed.fromUserId)) {
								buildFeedsList(true);
							}
							break;
						}
						case 343:
							msg = parentActivity.mHandler.obtainMessage(1, requestType, 4,
									statusHashMap.get("error"));
							parentActivity.mHandler.sendMessage(msg);
							break;
						case 84:
						case 400:
						case 401:
						case 402:
						case 498:
						case 590:
						case 591:
							Log.d("BaseProjectWallFeedsListFragment",
									"cacheModified () Error case Request type === " + requestType);
							// For these types the older-feeds flag is set to true and the Cache
							// refresh flags are reset before handleUI hides the loaders and shows
							// the error.
							setIsOlderFeedsRequested(true);
							Cache.isWhatsNewRequestSent = false;
							Cache.refreshFeedsRequestNotSent = true;
							msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorString);
							parentActivity.mHandler.sendMessage(msg);
							break;
						default:
							break;
					}
				}
				// Sent after every error that did not return early, so any login progress dialog
				// is closed.
				Message msg = parentActivity.mHandler.obtainMessage(2, -134, 3);
				parentActivity.mHandler.sendMessage(msg);
			} else {
				Message msg;
				switch (requestType) {
					case 400:
					case 401:
					case 402:
					case 498:
					case 590:
					case 591:
						// The older-feeds flag is set to false and the whole status map is passed
						// on, so handleUI can read FEED_LIST from it to decide the footer.
						setIsOlderFeedsRequested(false);
						response.isHandled = true;
						ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
						msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, statusHashMap);
						parentActivity.mHandler.sendMessage(msg);
						break;
					case 107:
						if (getParentActivity() != null && selectedFeed != null) {
							Intent intent = new Intent(getParentActivity(), AdvancedTaskDetails.class);
							intent.putExtra("feed_id", ((MModel) selectedFeed).id);
							String str_task = selectedFeed.feedAdditionalInfoUrl;
							// The task id is the text between the last '/' and the first '?' of
							// the additional-info URL, or its end when there is no '?'.
							str_task = str_task.substring(
									str_task.lastIndexOf("/") + 1,
									str_task.contains("?") ? str_task.indexOf("?") : str_task.length());
							intent.putExtra("task_id", "" + str_task);
							startActivity(intent);
						}
						break;
					case 7:
						response.isHandled = true;
						msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
						parentActivity.mHandler.sendMessage(msg);
						break;
					case 88:
					case 99:
						// The raw response map is passed on; for 88 handleUI reads "success" and
						// "message" from it to offer removing the feed.
						response.isHandled = true;
						msg = parentActivity.mHandler.obtainMessage(1, requestType, 3,
								transaction.mResponse.response);
						parentActivity.mHandler.sendMessage(msg);
						break;
					case 6:
					case 342:
						msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, errorString);
						parentActivity.mHandler.sendMessage(msg);
						break;
					case 343:
						msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
						parentActivity.mHandler.sendMessage(msg);
						break;
					// Sets result 101 on the activity. The toast text comes from
					// data.success.message and stays empty when that is missing, so handleUI shows
					// no toast.
					case 367: {
						ProgressDialogHandler.dismiss(parentActivity, "3");
						parentActivity.setResult(101);
						HashMap dataMap = (HashMap) statusHashMap.get("data");
						if (dataMap != null && dataMap.containsKey("success")) {
							statusMessage = "" + ((HashMap) dataMap.get("success")).get("message");
						}
						msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, statusMessage);
						parentActivity.mHandler.sendMessage(msg);
						break;
					}
					// Sent as what 2, where handleUI removes the selected feed from the project's
					// unread list for 63 or puts it at the head for 84.
					case 63:
					case 84:
						msg = parentActivity.mHandler.obtainMessage(2, requestType, 3);
						parentActivity.mHandler.sendMessage(msg);
						break;
					default:
						break;
				}
			}
		}
		// Runs for every response not returned early, so the menu reflects the latest state.
		if (parentActivity != null) {
			Handler handler = parentActivity.mHandler;
			if (handler != null) {
				Message msg = handler.obtainMessage(2, -135, 2);
				parentActivity.mHandler.sendMessage(msg);
			}
		}
        Log.d("BaseProjectWallFeedsListFragment", "cacheModified() - end");
		return response;
	}

	// Unregisters the feed-count listener and empties _instance; after this, buildFeedsList and
	// any code that checks _instance do nothing.
	protected void clearData() {
		// UnRegister FeedCount Listener
		parentActivity.registerFeedCountListener(null);
		_instance.clear();
	}

	// The subclass reloads its rows before the rebuild, so a removed draft disappears from the
	// list.
	protected void deleteDraftFeed() {
		setFeedListForChild();
		buildFeedsList(false);
	}

	// Fills the cached activity from getActivity on first use; that can still return null while
	// the fragment is not attached.
	@NonNull
	public ProjectWallScreen getParentActivity() {
		if (parentActivity == null) {
			parentActivity = (ProjectWallScreen) getActivity();
		}
		return parentActivity;
	}

	// Posts what 2/-132, which handleUI answers with a full adapter refresh; only posts once the
	// adapter exists, and swallows any exception.
	@Override
	public void gotColleagueDetails() {
		try {
			if (feedsAdapter != null) {
				Message msg = parentActivity.mHandler.obtainMessage(
						2,
						-132,
						-132);
				parentActivity.mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	// Closes the implicit-login progress dialog and forwards the request code as arg1 and the
	// populate value as arg2 of a what 2 message; handleUI acts on codes it knows and passes the
	// rest to the activity.
	@Override
	public void gotFeedsList(int populate, int feedRequest) {

		ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");

		Message message = parentActivity.mHandler.obtainMessage(
				2, feedRequest,
				populate);
		parentActivity.mHandler.sendMessage(message);

	}


	// Any push carrying a pushType resets Engage.autoLoginCounter to 0. Types 1–5, 13 and 14 post
	// a refresh through update and refresh the activity's notification list. Type 8 posts -167
	// only when its "from" is the current user; handleUI has no branch for -167 and passes it to
	// callParentHandleUi. Other types are ignored.
	@Override
	public void gotPush(@NonNull HashMap staleDataList) {

		Log.w("BaseProjectWallFeedsListFragment", "gotPush - begin -" + staleDataList);
		if (staleDataList != null && staleDataList.size() > 0) {
			if (staleDataList.containsKey("pushType")) {
				Engage.autoLoginCounter = 0;
				int pushType = (Integer) staleDataList.get("pushType");
				switch (pushType) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						update(staleDataList);
						parentActivity.updateNotificationList(pushType);
						break;
					case 8:
						if (staleDataList.get("from") != null && ("" + staleDataList.get("from")).equals(Engage.felixId)) {
							Message message = parentActivity.mHandler.obtainMessage(
									2,
                                    -167,
                                    -167);
							parentActivity.mHandler.sendMessage(message);
						}
						break;

					case 13:
					case 14:
						update(staleDataList);
						parentActivity.updateNotificationList(pushType);
						break;
					default:
						break;
				}

			}
		}
		Log.d("BaseProjectWallFeedsListFragment", "gotPush - end -");
	}

	// Asks for confirmation first. Only OK goes on to deleteFeed.
	void handleDeleteFeed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				parentActivity, R.style.AppCompatAlertDialogStyle);
		alert.setTitle(R.string.str_delete);
		alert.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
		alert.setPositiveButton(getString(R.string.ok),
				(dialog, whichButton) -> {
					dialog.dismiss();
					deleteFeed();
				});
		alert.setNegativeButton(getString(android.R.string.no),
				(dialog, whichButton) -> dialog.dismiss());
		alert.setCancelable(true);
		AlertDialog dialog = alert.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	// Called for load-more and for the older-feeds click while the list is under
	// MAX_FEEDS_LIST_SIZE.
	protected abstract void sendOldFeedsRequest();

	// Must refill feedsList from the subclass's source. Callers always run it just before
	// buildFeedsList.
	protected abstract void setFeedListForChild();

	// Called with true after a failed refresh or page request and with false after a successful
	// one; the return value is not used here.
	protected abstract boolean setIsOlderFeedsRequested(boolean flag);

	protected abstract boolean isOlderFeedsRequested();

	// Pages with sendOldFeedsRequest below MAX_FEEDS_LIST_SIZE rows; at or above it, opens the
	// site root in a browser instead.
	protected void handleOlderFeedsClick() {
		Log.d("BaseProjectWallFeedsListFragment", "old feeds request");
		if (feedsList != null) {
			int listSize = feedsList.size();

			if (listSize <= 0) {
				listSize = 0;
			}


			if(listSize < MAX_FEEDS_LIST_SIZE)
			{
				sendOldFeedsRequest();
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,
             			   Uri.parse("https://"+Engage.domain+"."+Engage.url));
             	   parentActivity.makeActivityPerfromed();
                   startActivity(intent);
			}

		}
	}

	// what 1 carries a request type in arg1 and a status in arg2 (3 success, 4 error). what 2
	// carries a control code in arg1, mostly negative. Any other what, and any code not matched
	// below, goes to parentActivity.callParentHandleUi.
	public void handleUI(@NonNull Message message) {
		int info = message.what;
		if (info == 1) {
			int requestType = message.arg1;
			switch (requestType) {
				case 8:
				case 9:
				case 129:
				case 323:
				case 400:
				case 401:
				case 498:
				case 84:
				case 402:
				case 591:
				case 590:
					// On errors, hides the header loader and stops the spinner, then marks the
					// matching Cache "sent" flag for the six refresh types. It toasts a non-blank
					// String obj, and type 84 also rebuilds the list.
					if (message.arg2 == 4) {
						if (getParentActivity() != null) {
							MAToolBar headerBar = parentActivity.headerBar;
							if (headerBar != null) {
								headerBar.hideProgressLoaderInUI();
							}
						}
						if (mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						if (requestType == 400) {
							Cache.isProjectPrimaryiRefreshFeedsRequestsent = true;
						} else if (requestType == 401) {
							Cache.isProjectSecondRefreshFeedsRequestsent = true;
						} else if (requestType == 498) {
							Cache.isProjectPinnedRefreshFeedsRequestsent = true;
						} else if (requestType == 402) {
							Cache.isProjectMentionRefreshFeedsRequestsent = true;
						} else if (requestType == 590) {
							Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
						} else if (requestType == 591) {
							Cache.isProjectUnreadRefreshFeedsRequestsent = true;
						}
						Object obj = message.obj;
						if (obj != null && obj instanceof String) {
							String errorString = (String) obj;
							if (errorString != null
									&& errorString.trim().length() > 0
									&& getParentActivity() != null) {
								MAToast.makeText(parentActivity, errorString, Toast.LENGTH_SHORT);
							}
						}
						if (message.arg1 == 84) {
							buildFeedsList(false);
						}
					} else if (message.arg2 == 3) {
						if (getParentActivity() != null) {
							MAToolBar headerBar = parentActivity.headerBar;
							if (headerBar != null) {
								headerBar.hideProgressLoaderInUI();
							}
						}
						if (mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						if (requestType == 46) {
							if (getParentActivity() != null) {
								ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
								ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
							}
							buildFeedsList(false);
							setFooterString(feedsList);
							if (mSwipeRefreshLayout != null) {
								mSwipeRefreshLayout.setRefreshing(false);
							}
						} else if (requestType == 400
								|| requestType == 401
								|| requestType == 402
								|| requestType == 498
								|| requestType == 590
								|| requestType == 591) {
							setFeedListForChild();
							buildFeedsList(false);
							Object obj = message.obj;
							if (obj != null)
								setFooterText((HashMap) obj);
							else
								setFooterString(feedsList);

							UiUtility.cleanUpMediaInline();
						} else if (requestType == 8 || requestType == 323) {
							buildFeedsList(false);
						}
					}
					break;
				case 6:
				case 342:
					// arg2 4 rebuilds the list; arg2 3 toasts the message text when it is not
					// blank.
					if (message.arg2 == 4) {
						buildFeedsList(true);
					} else if (message.arg2 == 3) {
						String obj = (String) message.obj;
						if (obj != null && obj.trim().length() > 0 && getParentActivity() != null) {
							MAToast.makeText(parentActivity, obj, Toast.LENGTH_SHORT);
						}
					}
					break;
				// Both outcomes rebuild; success first clears selectedPosition, so the whole list
				// is redrawn rather than one row.
				case 44:
					if (message.arg2 == 4) {
						buildFeedsList(false);
					} else {
						selectedPosition = -1;
						buildFeedsList(false);
					}
					break;
				case 7:
				case 367:
					// Only success reacts, with a toast when text came along and then a rebuild.
					if (message.arg2 == 3) {
						if (message.obj != null && !("" + message.obj).isEmpty()) {
							MAToast.makeText(parentActivity, "" + message.obj, Toast.LENGTH_SHORT);
						}
						buildFeedsList(false);
					}
					break;
				case 88:
					// The updating flag is cleared whatever the outcome, so the feed can be opened
					// again.
					FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
					if (message.arg2 == 3 && message.obj != null) {
						ProgressDialogHandler.dismiss(parentActivity, "3");
						HashMap obj = (HashMap) message.obj;
						// Only a map with success true and a message shows the dialog. Confirming
						// marks the feed read if it is unseen, deletes it from FeedsCache and from
						// the project, and rebuilds the list.
						if (obj.containsKey("success") && obj.containsKey("message")
								&& (Boolean) obj.get("success")) {
							DialogInterface.OnClickListener listener = (dialog, which) -> {
								try {
									if (selectedFeed.isUnseen) {
										markFeedAsReadAtPosition(selectedPosition);
									}
									FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
									Cache.deleteProjectFeed(parentActivity.project, selectedFeed.feedId);
									buildFeedsList(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							};
							UiUtility.showHideFeedDialog(parentActivity, listener,
									(String) obj.get("message"), selectedFeed.feedId, "3");
						}
					}
					break;
				case 99:
					if (message.arg2 == 3 && message.obj != null) {
						ProgressDialogHandler.dismiss(parentActivity, "3");
						HashMap obj = (HashMap) message.obj;
						if (obj.containsKey("success") && obj.containsKey("message")) {
							((Boolean) obj.get("success")).booleanValue();
						}
					}
					break;
				case 200:
				case 203:
				case 202:
				case 201:
				case 209:
				case 221:
				case 68:
				case 473:
				case 514:
				case 60:
				case 216:
				case 42:
				case 331:
				case 332:
					// Success hides the loader and refills from the subclass, but rebuilds only
					// while online. Failure expects obj to be a map with "errString", toasts it
					// when not blank, and rebuilds anyway.
					if (message.arg2 == 3) {
						if (getParentActivity() != null) {
							MAToolBar headerBar = parentActivity.headerBar;
							if (headerBar != null) {
								headerBar.hideProgressLoaderInUI();
							}
						}
						setFeedListForChild();
						if (getParentActivity() != null && Utility.isNetworkAvailable(parentActivity)) {
							buildFeedsList(false);
						}
					} else if (message.arg2 == 4) {
						String errorString = (String) ((HashMap) message.obj).get("errString");
						if (errorString != null && errorString.trim().length() > 0
								&& getParentActivity() != null) {
							MAToast.makeText(parentActivity, errorString, Toast.LENGTH_SHORT);
						}
						buildFeedsList(false);
					}
					break;
				case 343: {
					// Error text is toasted unless the status is POST_ALREADY_ACKNOWLEDGED or the
					// message is empty; either way the loader is hidden and the list rebuilt.
					if (message.arg2 == 4) {
						Object obj = message.obj;
						if (obj != null) {
							HashMap map = (HashMap) obj;
							String statusMessage = (String) map.get("message");
							String status = (String) map.get("status");
							if ((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED"))
									&& statusMessage != null && !statusMessage.isEmpty()) {
								MAToast.makeText(((BaseProjectWallFeedsListFragment) _instance.get()).parentActivity,
										statusMessage, Toast.LENGTH_SHORT);
							}
						}
					}
					MAToolBar headerBar = parentActivity.headerBar;
					if (headerBar != null) {
						headerBar.hideProgressLoaderInUI();
					}
					buildFeedsList(false);
					break;
				}
				default:
					if (getParentActivity() != null) {
						parentActivity.callParentHandleUi(message);
					}
					break;
			}
		} else if (info == 2) {
			int requestType = message.arg1;
			// Stops the loader and spinner and rebuilds, but only when the header bar exists, then
			// also lets the activity handle the message.
			if (requestType == -168) {
				if (getParentActivity() != null) {
					MAToolBar headerBar = parentActivity.headerBar;
					if (headerBar != null) {
						headerBar.hideProgressLoaderInUI();
						if (mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						buildFeedsList(true);
						if (getParentActivity() != null) {
							parentActivity.callParentHandleUi(message);
						}
					}
				}
			} else if (requestType == -128) {
				try {
					feedRecyclerView.smoothScrollToPosition((Integer) message.obj);
				} catch (Exception e) {
				}
			} else if (requestType == -129) {
				if (_instance != null && _instance.get() != null) {
					if (message.arg2 == 3) {
						Object obj = message.obj;
						if (obj != null) {
							Feed feed = FeedsCache.getInstance().getFeed((String) obj);
							if (feed != null) {
								Cache.sortFeedComments(feed.comments);
							}
						}
					}
					buildFeedsList(false);
				}
			} else if (requestType == -130) {
				if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
					if (mainLayout != null
							&& mainLayout.findViewById(R.id.click_to_reload) != null
							&& mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
						if (feedsList.isEmpty()) {
							mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
							return;
						}
						feedRecyclerView.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
						return;
					}
					if (feedsList != null && !feedsList.isEmpty()) {
						feedRecyclerView.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					} else {
						feedRecyclerView.setVisibility(View.GONE);
						if (mainLayout != null
								&& mainLayout.findViewById(R.id.empty_data_layout) != null
								&& mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
							mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
							return;
						}
						mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					}
				}
			} else if (requestType == -131) {
				if (mainLayout != null
						&& mainLayout.findViewById(R.id.empty_data_layout) != null
						&& mainLayout.findViewById(R.id.empty_data_layout).getVisibility() != View.VISIBLE) {
					if (getParentActivity() != null && isAdded()) {
						MAToast.makeText(parentActivity,
								getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
					}
					FeedsListRecyclerAdapter adapter = feedsAdapter;
					if (adapter != null) {
						adapter.setFooter(false);
						feedsAdapter.notifyDataSetChanged();
					}
				}
			} else if (requestType == -132 && feedsAdapter != null) {
				feedsAdapter.notifyDataSetChanged();
			} else if (requestType == -133) {
				if (getParentActivity() != null) {
					MAToolBar headerBar = parentActivity.headerBar;
					if (headerBar != null) {
						headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount,
								MAConversationCache.convUnreadCount);
					}
				}
			} else if (requestType == -134) {
				// Closes both login progress dialogs; the implicit-login one is dismissed a second
				// time after the other.
				if (message.arg2 == 3) {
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
			} else if (requestType == -135) {
				if (message.arg2 == 2 && getParentActivity() != null) {
					GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
				}
			} else if (requestType == -203 || requestType == 403) {
				if (feedsAdapter != null) {
					feedsAdapter.notifyDataSetChanged();
				}
			} else if (requestType == 63) {
				if (getParentActivity() != null && selectedFeed != null) {
					getParentActivity().project.unreadTeamFeeds.remove(selectedFeed);
					if (feedsAdapter != null && _instance.get() instanceof ProjectWallUnreadFragment) {
						buildFeedsList(false);
					}
				}
			} else if (requestType == 84) {
				if (getParentActivity() != null && selectedFeed != null) {
					getParentActivity().project.unreadTeamFeeds.add(0, selectedFeed);
					if (feedsAdapter != null && _instance.get() instanceof ProjectWallUnreadFragment) {
						buildFeedsList(false);
					}
				}
			} else if (getParentActivity() != null) {
				parentActivity.callParentHandleUi(message);
			}
		} else if (getParentActivity() != null) {
			parentActivity.callParentHandleUi(message);
		}
	}

	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		Log.d("BaseProjectWallFeedsListFragment", "onContextItemSelected() - begin");
		if (selectedFeed != null)
			if (Integer.parseInt(selectedFeed.feedId) > 0) {
				switch (item.getItemId()) {
					case 1: {
						openDetailsView();
						break;
					}
					case 2: {
						showLinkChooser();
						break;
					}
					case 4: {
						Log.d("BaseProjectWallFeedsListFragment",
								"onContextItemSelected() - Delete");
						handleDeleteFeed();
						break;
					}
					case 5: {
						createTaskFromFeed();
						break;
					}
					case 6: {
						copyFeedLink();
						break;
					}
					case 7: {
						Log.d("BaseProjectWallFeedsListFragment",
								"ContextItemClick :: feed " + selectedFeed);
						// Newer servers toggle straight between "U" and unwatch "N"; older ones
						// let the user pick a category in a dialog.
						if (Utility.isServerVersionLatest(parentActivity)) {
							if (!selectedFeed.isWatched) {
								selectedWatchCategory = "U";
							} else {
								selectedWatchCategory = "N";
							}
							applyWatchChange();
						} else
							showWatchCategoryDialog();
					}
					break;
					case 10: {
						// Item 10 carries different actions under one id, so its title decides:
						// idea, idea campaign, or any other post detail.
						if(item.getTitle().equals(getString(R.string.view_idea))){
							openIdeaDetail(selectedFeed);
						}else if(item.getTitle().equals(getString(R.string.view_idea_camp))){
							openIdeaCampaignDetail(selectedFeed);
						}else{
							openFeedPostDetail();
						}
						break;
					}
					case 11: {
						openTask(selectedFeed);
						break;
					}
					case 12: {
						String shareUrl = selectedFeed.feedAdditionalInfoUrl;
						if (shareUrl != null && shareUrl.length() != 0) {
							parentActivity.makeActivityPerfromed();
							Utility.launchRequestInBrowser(parentActivity, shareUrl);
						} else {
							MAToast.makeText(parentActivity
											.getApplicationContext(),
									getString(R.string.str_page_not_available),
                                    Toast.LENGTH_SHORT);
						}
						break;
					}
					case 13: {
						// Uses the row saved by the long press, then clears it so later actions do
						// not reuse it.
						markFeedAsReadAtPosition(selectedPosition);
						selectedPosition = -1;
						break;
					}
					case 14: {
						UiUtility.handleFlagThisFeed(parentActivity,
								"3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
						break;
					}
					case 15: {
						hideFeed();
						break;
					}
					default: {
						break;
					}
				}

			}
		Log.d("BaseProjectWallFeedsListFragment", "onContextItemSelected() - end");
		return super.onContextItemSelected(item);
	}

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v,
    		@NonNull ContextMenu.ContextMenuInfo menuInfo) {

            Log.d("BaseProjectWallFeedsListFragment",
                    "onCreateContextMenu() - begin");
            if (selectedFeed != null) {
                if (Integer.parseInt(((MModel) selectedFeed).id) > 0) {
                    if (longPressedId != -1) {
                        if (feedHeading != null) {
                            menu.setHeaderTitle(feedHeading);
                            if (selectedFeed.category != null && !selectedFeed.category.trim().isEmpty()) {
                                // The details item is left out for LST feeds and for categories O,
                                // QZ and SU. Its label is "join" for subCategory H, "answer/like"
                                // for category Q, and "comment/like" otherwise.
                                if (!selectedFeed.feedType.equals("LST") && !selectedFeed.category.equalsIgnoreCase("O") && !selectedFeed.category.equals("QZ")
                                        && !selectedFeed.category.equals("SU")) {
                                    if (selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H")) {
                                        menu.add(0, 1, 0,
                                                getString(R.string.str_join));
                                    } else {
                                        String likeCommentString = getString(R.string.str_comment_like);
                                        menu.add(0, 1, 0,
                                                selectedFeed.category.equalsIgnoreCase("Q") ? getString(R.string.str_answer_like) : likeCommentString);
                                    }
                                }
                            }

                            if (feedLinks != null && feedLinks.size() > 0) {
                                menu.add(0, 2, 1,
                                        getString(R.string.str_view_link));
                            }

                            if (Utility.canHideFeed(selectedFeed)) {
                                menu.add(0, 15, 2,
                                        getString(R.string.str_hide_feed));
                            }

                            if (Utility.canDeleteFeed(selectedFeed)) {
                                menu.add(0, 4, 2,
                                        getString(R.string.str_delete));
                            }

                            if (Utility.shouldAddAsTask(selectedFeed)) {
                                menu.add(
                                        0,
                                        5,
                                        3,
                                        getString(R.string.menu_add_as_task)
                                                .concat(" ")
                                                .concat(TaskCache.taskNameSingular));
                            }

                            if (selectedFeed.mLink == null
                                    || selectedFeed.mLink.length() == 0) {

                            } else {
                                menu.add(0, 6, 4,
                                        getString(R.string.str_get_link));
                            }

                            // The unwatch label differs between newer and older servers, in line
                            // with the two watch flows in onContextItemSelected.
                            if (selectedFeed.isWatched) {
                                if (Utility.isServerVersionLatest(parentActivity))
                                    menu.add(0, 7, 5,
                                            R.string.str_dm_unwatch_it);
                                else
                                    menu.add(0, 7, 5,
                                            R.string.unwatch);
                            } else {
                                menu.add(0, 7, 5,
                                        getString(R.string.str_watch));
                            }

                            // Category letters W, P, G, I, S and C each get a "view" title; any
                            // other category adds no item 10. onContextItemSelected compares these
                            // titles, so the strings must stay the same on both sides.
                            if (selectedFeed.category != null) {
                                String title = "";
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
                                    menu.add(0, 10, 10,
                                            title);
                                }
                            }



                            if ("T".equals(selectedFeed.category)) {
                                menu.add(
                                        0,
                                        11,
                                        11,
                                        String.format(getResources().getString(
                                                R.string.str_format_view), TaskCache.taskNameSingular));
                            }



                            if (Utility.canAddAsFlagFeed(selectedFeed, parentActivity)) {
                                menu.add(0, 14, 12,
                                        getString(R.string.str_flag_this_feed));
                            }
                            if(selectedFeed.isUnseen) {
                                menu.add(0, 13,  0,
                                        getString(R.string.str_mark_as_read));
                            }
                        }
                    }

                }
            }
            Log.d("BaseProjectWallFeedsListFragment",
                    "onCreateContextMenu() - end");


    }



	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater inflater,
			@NonNull ViewGroup container, @NonNull Bundle savedInstanceState3) {
		Log.w("BaseProjectWallFeedsListFragment", "onCreateView() - begin" + this);
		_instance = new WeakReference(this);
		mainLayout = (LinearLayout) inflater.inflate(
				R.layout.feeds_list_layout, null, false);
		parentActivity = (ProjectWallScreen) getActivity();
		feedsList = new ArrayList();
        mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout,getParentActivity());
		feedRecyclerView =  mainLayout.findViewById(R.id.direct_msg_recycler);
		Cache.feedsListner = (IGotFeedsList) _instance.get();
		Log.d("BaseProjectWallFeedsListFragment", "onCreate() - end");
		return mainLayout;
	}

	@Override
	public void onDestroy() {
		Log.w("BaseProjectWallFeedsListFragment", "onDestroy() - begin" + this);
		if (getParentActivity() != null) {
			Message message = parentActivity.mHandler.obtainMessage(
					2,
					-128,
					-128,
					0);
			parentActivity.mHandler.sendMessage(message);
		}
		clearData();
		super.onDestroy();
		Log.e("BaseProjectWallFeedsListFragment", "onDestroy() - " + Runtime.getRuntime().freeMemory());
	}

	@Override
	public void onDestroyView() {
		Log.w("BaseProjectWallFeedsListFragment", "onDestroyView() - begin" + this);
		super.onDestroyView();
		feedsAdapter = null;
	}

	@Override
	public void onLoadMore() {
		sendOldFeedsRequest();
	}

    // Saves the state that onCreateContextMenu and onContextItemSelected use: view id, position,
    // feed, heading and feedID. It then collects the row's links. URLs containing "http" are kept
    // whole; those containing "tel" or "mailto" keep only the text after the first ':', so
    // "tel:5551234" gives "5551234". Any exception, such as a bad position, is printed and leaves
    // the state partly set.
    public void onLongRecyclerItem(@NonNull View v, int selectedPosition) {
		Log.w("FeedsList", "ItemLongClick :: " + v.getId());
		longPressedId = v.getId();


		feedLinks = null;
		try {



			this.selectedPosition = selectedPosition;
			Log.w("FeedsList", "ItemLongClick :: position " + selectedPosition);
			selectedFeed = (Feed) feedsList
					.get(selectedPosition);
			Log.w("FeedsList", "ItemLongClick :: feed " + selectedFeed);

			updateSelectedFeedInfo();

            TextView message = v.findViewById(R.id.feed_txt);
            if (message != null) {

            	URLSpan[] spans = message.getUrls();

            	if (spans.length > 0) {
            		feedLinks = new ArrayList();

            		for (URLSpan urlSpan : spans) {
            			String url = urlSpan.getURL();
            			// Checked first, so a link containing both "http" and "tel" is kept whole.
            			if (url.contains("http")) {
            				feedLinks.add(url);
            			} else if (url.contains("tel") || url.contains("mailto")) {

            				int index = url.indexOf(":") + 1;
            				url = url.substring(index);
            				feedLinks.add(url);
            			}
            		}
            	}
            }
			Log.w("FeedsList", "ItemLongClick :: menuHeading :: " + feedHeading);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public void onLowMemory() {
        Log.d("BaseProjectWallFeedsListFragment",
                "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("BaseProjectWallFeedsListFragment",
                "onLowMemory : END");
    }

	@Override
	public void onNothingSelected() {
		Log.d("BaseFeedListFragment", "onNothingSelected");
		if (selectedPollEntry != null) {
			Intent pollIntent = new Intent(getParentActivity(),
					PollCommentsList.class);
			pollIntent.putExtra("feedId", selectedPollEntry.feedId);
			pollIntent.putExtra("optionId", "" + selectedPollEntry.getID());
			pollIntent.putExtra("percentage", "" + selectedPollEntry.getValue());
			parentActivity.makeActivityPerfromed();
			startActivityForResult(pollIntent, 13);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PushService pushInstance = PushService.getPushService();
		if (pushInstance != null) {
			pushInstance.setGotIMListener(null);
		}

		// UnRegister FeedCount Listener
		parentActivity.unRegisterFeedCountListener();
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.destroyDrawingCache();
			mSwipeRefreshLayout.clearAnimation();
		}
	}

	@Override
	public void onRefresh() {
		if (Utility.isNetworkAvailable(getParentActivity().getApplicationContext())) {
			if (feedRecyclerView.getScrollY() == 0) {
				refreshFeeds(true);
			} else {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onResume() {
		Log.d("BaseProjectWallFeedsListFragment", "onResume() - begin");
		super.onResume();
		parentActivity = getParentActivity();
		if (PushService.isRunning) {
			PushService pushInstance = PushService.getPushService();
			if (pushInstance != null) {
				pushInstance.setGotIMListener(parentActivity);
			}
		}
		Log.d("BaseProjectWallFeedsListFragment", "onResume() - end");
	}

	@Override
	public void onSelectReaction(@NonNull String text,
                                 @NonNull ReactionView.Emoticon emoticon) {
		View view = new View(parentActivity);
		switch (text) {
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

	// Builds the views a second way, next to onCreateView, and also wires the send and attachment
	// buttons and the push notifier. When the screen was opened with ACTION_VIEW, the data string
	// is taken as a feed id, its details open and this screen finishes. When online, it hides the
	// empty label, shows the large progress and hides the list until a -130 message shows it
	// again.
	public void onServiceStartCompleted() {
		if (_instance == null || _instance.get() == null) {
            _instance = new WeakReference(this);
        }
        parentActivity = (ProjectWallScreen) getActivity();
        LayoutInflater inflater = (LayoutInflater) parentActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout = (LinearLayout) inflater.inflate(
                R.layout.feeds_list_layout, null, false);
        feedsList = new ArrayList();
        mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout,getParentActivity());
        feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
        UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, getParentActivity(), mSwipeRefreshLayout);
        mainLayout.findViewById(R.id.send_btn).setOnClickListener((View.OnClickListener) _instance.get());
        mainLayout.findViewById(R.id.attachment_btn).setOnClickListener((View.OnClickListener) _instance.get());
        Cache.feedsListner = (IGotFeedsList) _instance.get();

        Intent intent = parentActivity.getIntent();

        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            String feedId = intent.getDataString();
            Intent mIntent = new Intent(parentActivity,
                    FeedDetailsView.class);
            mIntent.putExtra("feedId", feedId);
            parentActivity.makeActivityPerfromed();
            parentActivity.startActivityForResult(mIntent, 123);
            parentActivity.finish();
        }
		PushService pushInstance = PushService.getPushService();
		if (pushInstance != null) {
			pushInstance.registerPushNotifier((IPushNotifier) _instance.get());
		}
		if (Utility.isNetworkAvailable(parentActivity)) {
			mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		Log.d("BaseProjectWallFeedsListFragment", "onStart() - begin");
		if (_instance == null || _instance.get() == null) {
			_instance = new WeakReference(this);
		}
		super.onStart();
		if (PushService.isRunning) {
			PushService pushInstance = PushService.getPushService();
			if (pushInstance != null) {
				pushInstance
						.registerPushNotifier((IPushNotifier) _instance
								.get());
				pushInstance
						.registerGotColleagueDataNotifier((IGotColleagueDetailsNotifier) _instance
								.get());
			}
		}
		if (Cache.forceLoadFeeds) {
			Cache.forceLoadFeeds = false;
			setFeedListForChild();
			buildFeedsList(false);
		}
		Log.d("BaseProjectWallFeedsListFragment", "onStart() - end");

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("BaseProjectWallFeedsListFragment", "onStop() - begin");
		PushService pushInstance = PushService.getPushService();
		if (pushInstance != null) {
			pushInstance.unRegisterPushNotifier((IPushNotifier) _instance.get());
			pushInstance.unRegisterGotColleagueDataNotifier((IGotColleagueDetailsNotifier) _instance.get());
		}

		Cache.feedsListner = null;

		if (reactionPopup != null && reactionPopup.isShowing()) {
			reactionPopup.dismiss();
		}
	}

	@Override
	public void onValueSelected(@NonNull Entry e,
                                @NonNull Highlight highlight) {
		selectedPollEntry = (PieEntry) e;

		Intent pollIntent = new Intent(getParentActivity(),
				PollCommentsList.class);
		pollIntent.putExtra("feedId", selectedPollEntry.feedId);
		pollIntent.putExtra("optionId", "" + selectedPollEntry.getID());
		pollIntent.putExtra("percentage", "" + selectedPollEntry.getValue());
		parentActivity.makeActivityPerfromed();
		startActivityForResult(pollIntent, 13);
	}

	// Function to open Details View of a Feed.
	protected void openDetailsView() {

		// The check uses selectedFeed.feedId, but the extra sent is the feedID field, which
		// updateSelectedFeedInfo or a click set earlier.
		if (Integer.parseInt(selectedFeed.feedId) > 0) {
			Intent intent = new Intent(parentActivity,
					FeedDetailsView.class);
			intent.putExtra("feedId", feedID);

			parentActivity.makeActivityPerfromed();
			parentActivity.startActivityForResult(intent, 13);
		}
	}

	// More than one link shows a chooser, a single link opens at once, and a null list does
	// nothing.
	void showLinkChooser() {
		if (feedLinks != null) {
			if (feedLinks.size() > 1) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						parentActivity, R.style.AppCompatAlertDialogStyle);
				alert.setTitle(getString(R.string.select_str));
				alert.setItems((CharSequence[]) feedLinks
								.toArray(new CharSequence[feedLinks.size()]),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								openLink(which);
							}
						}).create().show();
			} else {
				openLink(0);
			}
		}
	}

	// Clears selectedPosition so the response rebuilds the whole list. It shows the progress
	// dialog tagged "3", which cacheModified dismisses, and marks the feed as updating so
	// openFeedDetails ignores taps until the flag is cleared.
	void deleteFeed() {
		selectedPosition = -1;
		ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str),
				true, false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
		RequestUtility.sendDeleteFeedRequest(selectedFeed, parentActivity.projectId, parentActivity);
	}

	// Same sequence as deleteFeed, but sends the hide request.
	void hideFeed() {
		selectedPosition = -1;
		ProgressDialogHandler.show(parentActivity,
				getString(R.string.processing_str),
				true, false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
		RequestUtility.sendHideFeedReedRequest(selectedFeed, parentActivity);
	}

	protected void handleMarkAsReadRequest() {

	}

	// Empty here; onRefresh and the click_to_reload button call it.
	protected void refreshFeeds(boolean refreshFeeds) {

	}

	// Empty here; markFeedAsReadAtPosition and openFeedDetails call it after marking a feed read.
	public void markFeedAsRead(@NonNull String feedId) {

	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {

	}

	// Rebuilds from the current feedsList without asking the subclass to refill it.
	protected void updateUI() {
		buildFeedsList(false);
	}

	protected void retryFeedRequest(@NonNull Feed feed) {
		Log.i("BaseProjectWallFeedsListFragment",
				"reTryFeedRequest() - feed message = " + feed.feedMessage
						+ "    tempFeedId = " + feed.id);

		if (feed.feedType.equalsIgnoreCase("FAV")) {
			Intent intent = new Intent(parentActivity,
					ShareScreen.class);
			intent.putExtra("FILTER_STRING",
					getString(R.string.share_an_update));
			intent.putExtra("feedId", feed.id);
			parentActivity.makeActivityPerfromed();
			startActivity(intent);

		} else if (feed.feedType.equalsIgnoreCase("WAL")) {
			Intent intent = new Intent(parentActivity, ShareScreen.class);
			intent.putExtra("shareValue", 203);
			intent.putExtra("feedId", feed.id);
			intent.putExtra("felixId", feed.toUserId);
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
		} else if (feed.feedType.equalsIgnoreCase("GRP")) {

			// Empty category means a plain update; a null category matches none of the GRP
			// branches.
			if (feed.category != null && feed.category.equalsIgnoreCase("")) {
				String projectId = feed.convId;
				MModel project = MATeamsCache.getProject(projectId);
				if (project != null) {
					Intent intent = new Intent(parentActivity, ShareScreen.class);
					intent.putExtra("FILTER_STRING",getString(R.string.share_an_update));
					intent.putExtra("feedId", feed.id);
					intent.putExtra("projectId", project.id);
					parentActivity.makeActivityPerfromed();
					startActivity(intent);
				}
			} else if (feed.category != null
					&& feed.category.equalsIgnoreCase("Q")) {
				Intent intent = new Intent(parentActivity, ShareScreen.class);
				intent.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
				intent.putExtra("feedId", feed.id);
				// The project is attached only when convId is set and the project is cached;
				// otherwise the question opens without one.
				if (feed.convId != null && !feed.convId.equalsIgnoreCase("")) {

					Log.i("BaseProjectWallFeedsListFragment",
							"reTryFeedRequest() - Inside group or projects");
					String projectId = feed.convId;
					MModel project = MATeamsCache.getProject(projectId);
					if (project != null) {

						Log.i("BaseProjectWallFeedsListFragment",
								"reTryFeedRequest() - CATEGORY = QUESTIONS(projects/groups) === tag Value"
										+ R.string.share_with_team + "    projectId = " + project.id);
						intent.putExtra("projectId", project.id);
					}
				} else {

					Log.i("BaseProjectWallFeedsListFragment",
							"reTryFeedRequest() - CATEGORY = QUESTIONS(with followers) = tag Value"
									+ R.string.to_all_my_followers);

				}
				parentActivity.makeActivityPerfromed();
				startActivity(intent);
			} else if (feed.category != null
					&& feed.category.equalsIgnoreCase("I")) {
				Intent intent = new Intent(parentActivity, ShareScreen.class);
				intent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
				intent.putExtra("feedId", feed.id);
				parentActivity.makeActivityPerfromed();
				startActivity(intent);
			}
		} else {
			DirectMessage dmInfo = ((DirectMessage) feed);

			Intent intent = new Intent(parentActivity,
					ShareScreen.class);
			intent.putExtra("FILTER_STRING",
					getString(R.string.send_direct_messages));
			intent.putExtra("feedId", dmInfo.id);
			intent.putExtra("isDirectMessage", true);
			intent.putStringArrayListExtra("userIDList",
					dmInfo.toUserIDList);
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
		}
	}

	// Updates the feed before the request goes out. A comment from the current user is put at the
	// top, the comment count goes up, yourVote is set, and each chosen option's count rises by
	// one. optionId may be a comma list: "2,5" raises options 2 and 5. The type-129 POST is
	// queued, and a failure makes cacheModified rebuild the list.
	protected void sendVoteRequest(@NonNull String optionId, @NonNull String comnt, @NonNull Feed feed) {
		if (feed != null) {

			String[] requestParam = new String[4];
			requestParam[0] = comnt;
			requestParam[1] = "" + optionId;
			requestParam[2] = Engage.sessionId;
			requestParam[3] = feed.id;

			Comment commentObj = new Comment("", comnt, Engage.myName,
					"Android", "" + System.currentTimeMillis(), Engage.felixId);
			if (Engage.myUser != null && Engage.myUser.imageUrl != null) {

				commentObj.senderImgURL = Engage.myUser.imageUrl;
			}
			// Applied after the user image is chosen, so the HD form of that URL is stored.
			commentObj.senderImgURL = (Utility
					.convertToHDImage(commentObj.senderImgURL));
			commentObj.optionID = optionId;
			commentObj.createdAt = commentObj.updatedAt;

			// Insert the comment into the feed.
			feed.comments.insertElementAt(commentObj, 0);
			feed.commentCount++;

			// Update your Vote.
			feed.yourVote = optionId;
			Vector votes = Utility.decodeString(optionId, ",");
			int voteSize = votes.size();

			for (int counter = 0; counter < voteSize; counter++) {
				int numOpt = Integer.parseInt("" + votes.get(counter));
				feed.pollOptionsValuesMap.put(
						numOpt,
						((Integer) feed.pollOptionsValuesMap.get(numOpt)).intValue() + 1);
			}

			String url = Constants.JSON_GET_URL + "feeds/" + feed.id
					+ "/comment.json";
			Transaction feedRequest = new Transaction(
					1, "POST", url,
					Utility.getCookie(), 129,
					requestParam, Cache.responseHandler, parentActivity, commentObj,
					1);
			TransactionQManager.getInstance().addRoRToQueue(feedRequest);

			notifyPosition(selectedPosition);
			selectedPosition = -1;
		}
	}

	// Replaces the contents of the feeds list with the given list.
	protected void setFeedsList(@NonNull ArrayList list) {
		if (feedsList == null) {
			feedsList = new ArrayList();
		}

		// A null list leaves the current rows as they are rather than clearing them.
		if (list != null) {
			feedsList.clear();
			feedsList.addAll(list);
		}
	}

	public void notifiyList() {
		if (feedsAdapter != null) {
			feedsAdapter.notifyDataSetChanged();
		}
	}

	// -1 means a full redraw; nothing happens before the adapter exists.
	protected void notifyPosition(int position) {
		if (feedsAdapter != null) {
			if (position != -1) {
				feedsAdapter.notifyItemChanged(position);
			} else {
				feedsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			@NonNull Intent data) {

		Log.w("BaseProjectWallFeedsListFragment", "onActivityResult -resultCode" + resultCode + "requestCode" + requestCode);
		isFromOnActivityResult = true;

		if (requestCode == 13) {
			if (resultCode == 100) {
				parentActivity.setResult(Activity.RESULT_OK);
				parentActivity.finish();
				return;
			}
			if (selectedPosition != -1 && feedsAdapter != null) {
				if (resultCode == 7) {
					isFromOnActivityResult = false;
				} else {
					notifyPosition(selectedPosition);
				}
				selectedPosition = -1;
			} else {
				buildFeedsList(false);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onClick(@NonNull View view) {
		int id = view.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			MenuDrawer mDrawer = parentActivity.mMenuDrawer;
			if (mDrawer != null) {
				mDrawer.toggleMenu();
			}
		} else if (id == R.id.comment_layout) {
			// Opens the comment composer (shareValue 207) under request 13, after saving the row
			// position so the result can refresh that row.
			if (view.getTag() != null && view.getTag() instanceof Feed) {

				Feed feed = (Feed) view.getTag();
				int numOpt = 0;

				if (view.getTag(R.id.comment_layout) != null) {
					numOpt = (Integer) view.getTag(R.id.comment_layout);
					selectedPosition = numOpt;
				}
				Intent comment = new Intent(parentActivity, ShareScreen.class);
				comment.putExtra("shareValue", 207);
				comment.putExtra("feedId", feed.id);
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(comment, 13);
			}
		} else if (id == R.id.like_layout) {

			if (view.getTag() != null && view.getTag() instanceof Feed) {

				Feed feed = (Feed) view.getTag();
				int numOpt = 0;

				if (view.getTag(R.id.like_layout) != null) {
					numOpt = (Integer) view.getTag(R.id.like_layout);
				}
				// Category 6 opens details with comments focused. Category 3 sends an "ALL" like
				// and shows it as liked at once. Other categories, except 4, on feeds not yet
				// acknowledged open or close the reaction popup. The rest mark the feed read if
				// unseen and like it once when not yet liked.
				int feedCategory = feed.intCategory;
				if (feedCategory != -1
						&& feedCategory == 6) {
					openFeedDetails(feed, true);
				} else if (feedCategory != -1
						&& feedCategory == 3) {
					sendLikeRequest(feed, "ALL");
					feed.isLiked = true;
					notifyPosition(selectedPosition);

				} else if (feedCategory != 4 && !feed.isAcked) {
					reactionPopup = UiUtility.showAddaReactionDialog(feed,
							parentActivity, this);
					if (reactionPopup != null && reactionPopup.isShowing()) {
						reactionPopup.dismiss();
					} else {
						reactionPopup.showOnAnchor(view, 1, 3, false);
					}
				} else {
					if (feed.isUnseen) {
						selectedFeed = feed;
						markFeedAsReadAtPosition(selectedPosition);
					}
					if (!feed.isLiked) {
						sendLikeRequest(feed, "ALL");
					}
				}
			}
		} else if (id == R.id.old_feeds_list_layout_id) {
			handleOlderFeedsClick();
		} else if (id == R.id.click_to_reload) {
			if (Utility.isNetworkAvailable(parentActivity)) {
				refreshFeeds(true);
			} else
				MAToast.makeText(parentActivity,
						getString(R.string.network_error), Toast.LENGTH_LONG);
		} else if (id == R.id.edit_layout) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				int numOpt;

				if (view.getTag(R.id.edit_layout) != null) {
					numOpt = (int) view.getTag(R.id.edit_layout);
					selectedPosition = numOpt;
				}
				Intent comment = new Intent(parentActivity, ShareScreen.class);
				comment.putExtra("shareValue", 217);
				comment.putExtra("feedId", feed.id);
				comment.putExtra("data", feed.feedMessage);

				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(comment, 13);
			}
		} else if (id == R.id.add_to_calendar) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();

				// Calendar insert form. Start and end dates are parsed as millisecond strings; a
				// missing date falls back to the current time.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra(CalendarContract.Events.TITLE, feed.feedEventTitle);
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION, feed.feedEventLocation);
				intent.putExtra("description", feed.feedMessage);

				long startTime = (feed.feedEventStartDate != null) ? Long.parseLong(feed.feedEventStartDate)
						: System.currentTimeMillis();
				long endtTime = (feed.feedEventEndDate != null) ? Long.parseLong(feed.feedEventEndDate)
						: System.currentTimeMillis();

				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtTime);
				parentActivity.makeActivityPerfromed();
				startActivity(intent);
			}
		} else if (id == R.id.rsvp_now) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();

				// Saves the row position so sendRsvp refreshes that row after the RSVP dialog is
				// submitted.
				if (view.getTag(R.id.rsvp_now) != null) {
					selectedPosition = (int) view.getTag(R.id.rsvp_now);
				}
				rsvpDialog = UiUtility.showRSVPDialog(parentActivity, (View.OnClickListener) _instance.get(), feed);
				rsvpDialog.show();
			}
		} else if (id == R.id.rsvp_btn_cancel) {
			rsvpDialog.dismiss();
		} else if (id == R.id.view_post_btn || id == R.id.badge_img || id == R.id.postPreviewImage) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();

				// Only feeds whose feedId parses above zero react; the listed categories get their
				// own screens and any other opens the feed details.
				if (Integer.parseInt(feed.feedId) > 0) {

					String category = feed.category;

					if (category != null
							&& (category.equals("P")
							|| category.equals("C") || category
							.equals("G")
							|| category.equals("W")
							|| category.equals("I")
							|| category.equals("S")
							|| category.equals("TR")
							|| category.equals("T"))) {

						if (_instance != null && _instance.get() != null) {
							String url = feed.detailsURL;
							if (url != null && url.length() > 0
									&& feed.detailsURL.contains("https://")) {
								url = feed.detailsURL;
							} else {
								url = "https://" + feed.detailsURL;
							}
							// Only when online is the tapped feed made the selection and marked
							// read (with a full redraw, -1).
							if (Utility.isNetworkAvailable(getContext())) {

								selectedFeed = feed;
								if (selectedFeed.isUnseen) {
									markFeedAsReadAtPosition(-1);
								}
							}
							if (feed.category.equals("TR")) {
								String feedAdditionalInfoUrl = feed.feedAdditionalInfoUrl;
								if (feedAdditionalInfoUrl != null
										&& !feedAdditionalInfoUrl.isEmpty())
									url = feed.feedAdditionalInfoUrl;
								UiUtility.openTrackerView(url, parentActivity);
							} else if (feed.category.equals("I")) {
								openIdeaDetail(feed);
							} else if (feed.category.equals("S")) {
								openIdeaCampaignDetail(feed);
							} else if (feed.category.equals("T")) {
								openTask(feed);
							} else if (feed.isAckRequired && !feed.isAcknowledge) {
								if (Utility.isNetworkAvailable(
                                        ((BaseProjectWallFeedsListFragment)
                                                _instance.get()).parentActivity)) {
									RequestUtility.sendAckPostRequest(parentActivity, parentActivity, url.substring(url.lastIndexOf("/") + 1, url.length()), Engage.felixId);
									getActivity().findViewById(R.id.view_post_btn).setOnClickListener(null);
									MAToolBar headerBar = parentActivity.headerBar;
									if (headerBar != null) {
										headerBar.showProgressLoaderInUI();
									}
								}
							} else {
								// intCategory 15 opens the page screen and anything else the post
								// reader. A null detailsURL falls back to mLink.
								Intent intent = new Intent(parentActivity,
										feed.intCategory == 15 ? PageDetailActivity.class :
												NewReaderPostDetailActivity.class);
								if (feed.detailsURL == null) {
									url = feed.mLink;
								}
								intent.putExtra("url", url);
								intent.putExtra("feed_id", feed.id);
								intent.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
								intent.putExtra("projectID", feed.convId);
								intent.putExtra("isTemp", true);
								intent.putExtra("post_type", feed.category);
								String headerTitle = feed.companyNewsHeader;
								if (headerTitle == null)
									headerTitle = "";
								intent.putExtra("headertitle", headerTitle);
								intent.putExtra("showHeaderBar", true);
								parentActivity.makeActivityPerfromed();
								startActivity(intent);
								parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
								isFromOnActivityResult = true;
							}
						}
					} else {

						openFeedDetails(feed, false);
					}
				}

			}
		} else if (id == R.id.like_img) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				Cache.likeList.clear();
				Cache.allLikeList.clear();
				Intent intent = new Intent(parentActivity,
						LikeMembersListView.class);
				intent.putExtra("feedId", feed.id);
				parentActivity.makeActivityPerfromed();
				// Opens the likers list under request 4, after clearing the shared like lists.
				parentActivity.startActivityForResult(intent, 4);
			}
		} else if (id == R.id.comment_count_layout || id == R.id.comment_view_layout) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				String category = feed.category;
				// Categories that allow it open the plain comment list; everything else opens the
				// details with comments focused.
				if (category != null && Utility.canShowCommentListView(category))
					openCommentList(feed);
				else
					openFeedDetails(feed, true);
			}
		} else if (id == R.id.voteBtn) {
			// Offline taps do nothing. The tag map holds "feed", "optionID" and "optionString".
			// Multiple-choice polls vote at once. Single-choice polls with comments allowed ask
			// for a comment in a dialog first; without comments they vote at once.
			if (Utility.isNetworkAvailable(parentActivity)
					&& view.getTag() != null
					&& view.getTag() instanceof HashMap<?, ?>) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> tempObj = (HashMap<String, Object>) view
						.getTag();
				Feed tmpFeed = (Feed) tempObj.get("feed");
				int numOpt = 0;

				if (view.getTag(R.id.voteBtn) != null) {
					numOpt = (Integer) view.getTag(R.id.voteBtn);
					selectedPosition = numOpt;
				}

				String optionID = (String) tempObj.get("optionID");
				if (tmpFeed.pollMultiplVoteAllowed) {
					sendVoteRequest(optionID, "", tmpFeed);
				} else {
					final String optionString = (String) tempObj
							.get("optionString");
					if (tmpFeed.pollCommentAllowed) {
						voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
						String title = getString(R.string.str_submit_vote_title);

						voteDialog
								.setContentView(R.layout.edit_task_title_dialog);
						voteDialog.findViewById(
								R.id.task_edit_notes_view_id).setVisibility(
								View.GONE);
						voteDialog.findViewById(R.id.description)
								.setVisibility(View.VISIBLE);
						voteDialog.findViewById(R.id.task_edit_title_view_id)
								.setVisibility(View.VISIBLE);

						voteDialog.setTitle(title);

						final EditText comment = voteDialog
								.findViewById(R.id.edit_task_title);
						comment.setHint(getString(R.string.str_submit_vote_hint));
						TextView txt = (TextView) voteDialog
								.findViewById(R.id.description);
						txt.setText(String.format(getString(R.string.str_vote_response_value), optionString));
						comment.setSingleLine(true);
						voteDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						Button ok = voteDialog
								.findViewById(R.id.edit_title_btn_ok);
						ok.setText(R.string.str_submit);
						Button cancel = voteDialog
								.findViewById(R.id.edit_title_btn_cancel);
						ok.setOnClickListener(new SubmitVoteClickListener(this, comment, optionID, tmpFeed));
						cancel.setOnClickListener(new HideKeyboardDismissListener(this, comment));
						voteDialog.show();
					} else {
						String comment = "" + optionID;
						sendVoteRequest(comment, "", tmpFeed);
					}
				}
			}
		} else if (id == R.id.poll_result_item_layout) {
			// The row's tag already holds the Intent to launch.
			if (view.getTag() != null && view.getTag() instanceof Intent) {
				Intent intent = (Intent) view.getTag();
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(intent, 13);
			}
		} else if (id == R.id.reaction_like_img || id == R.id.reaction_count_total) {
			// Each reaction image opens the member list on its own reaction tab.
			Feed feed = (Feed) view.getTag();
			showReactionList(feed, feed.id, "Like");
		} else if (id == R.id.reaction_superlike_img) {
			Feed feed = (Feed) view.getTag();
			showReactionList(feed, feed.id, "SuperLike");
		} else if (id == R.id.reaction_haha_img) {
			Feed feed = (Feed) view.getTag();
			showReactionList(feed, feed.id, "Haha");
		} else if (id == R.id.reaction_yay_img) {
			Feed feed = (Feed) view.getTag();
			showReactionList(feed, feed.id, "Yay");
		} else if (id == R.id.reaction_wow_img) {
			Feed feed = (Feed) view.getTag();
			showReactionList(feed, feed.id, "Wow");
		} else if (id == R.id.reaction_sad_img) {
			Feed feed = (Feed) view.getTag();
			showReactionList(feed, feed.id, "Sad");
		} else if (id == R.id.reaction_like_action) {
			handleLikeReaction(view);
		} else if (id == R.id.reaction_superlike_action) {
			handleSuperLikeReaction(view);
		} else if (id == R.id.reaction_haha_action) {
			handleHahaReaction(view);
		} else if (id == R.id.reaction_yay_action) {
			handleYayReaction(view);
		} else if (id == R.id.reaction_wow_action) {
			handleWowReaction(view);
		} else if (id == R.id.reaction_sad_action) {
			handleSadReaction(view);
		} else if (id == R.id.smContentView) {
			// The plain tag is the row position. The pinned tab does not save it as
			// selectedPosition. A position outside the list shows "details unavailable". A
			// positive id opens details, and a negative id whose feedRequestResponse is 3
			// refreshes the row and reopens its composer.
			int numOpt = (Integer) view.getTag();
			int viewId = view.getId();

			if (!(_instance.get() instanceof ProjectWallPinnedFragment)) {
				this.selectedPosition = numOpt;
			}
			if (viewId != -1) {
				Log.d("BaseProjectWallFeedsListFragment", "onItemClick() - " + feedsList);

				if (feedsList == null || numOpt < 0
						|| feedsList.size() == 0
						|| feedsList.size() <= numOpt
						|| feedsList.get(numOpt) == null) {

					Message msg = parentActivity.mHandler
							.obtainMessage(
									-1,
									0,
									0,
									getString(R.string.feed_details_unavailable));
					parentActivity.mHandler.sendMessage(msg);
				} else {
					Feed feedObject = (Feed) feedsList
							.get(numOpt);
					if (Integer.parseInt(feedObject.id) > 0) {
						openFeedDetails(feedObject, false);
					} else if (Integer.parseInt(feedObject.id) < 0
							&& feedObject.feedRequestResponse == 3) {
						notifyPosition(selectedPosition);
						selectedPosition = -1;
						retryFeedRequest(feedObject);
					}
				}

			}
		} else if (id == R.id.mark_as_read) {
			// Toggles read state: an unseen feed is marked read; a read one is marked unseen
			// locally and the unread request is sent.
			int numOpt = (Integer) view.getTag();
			selectedFeed = (Feed) feedsList
					.get(numOpt);
			feedID = selectedFeed.id;
			if (selectedFeed.isUnseen) {
				markFeedAsReadAtPosition(numOpt);
			} else {
				selectedFeed.isUnseen = true;
				RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, feedID, null);
				notifyPosition(numOpt);
			}
		} else if (id == R.id.copy_link) {
			int numOpt = (Integer) view.getTag();
			selectedFeed = (Feed) feedsList
					.get(numOpt);
			feedID = ((MModel) selectedFeed).id;
			copyFeedLink();
		} else if (id == R.id.pin_it_btn_parent || id == R.id.pin_it) {
			// Same watch toggle as context item 7, but the row comes from the button's tag.
			int numOpt = (Integer) view.getTag();
			selectedPosition = numOpt;
			selectedFeed = (Feed) feedsList
					.get(numOpt);
			feedID = ((MModel) selectedFeed).id;
			if (Utility.isServerVersionLatest(parentActivity)) {
				if (!selectedFeed.isWatched) {
					selectedWatchCategory = "U";
				} else {
					selectedWatchCategory = "N";
				}
				applyWatchChange();
			} else
				showWatchCategoryDialog();
		} else if (id == R.id.more_action) {
			// The tag map holds "pos", "optionList" (string resource ids) and "feedLink".
			// longPressedId and the selection are set as a long press would set them, so the
			// chosen option acts on the same state. The dialog is shown only while the activity is
			// alive.
			HashMap dataHashMap = (HashMap) view
					.getTag();
			int numOpt = (Integer) dataHashMap.get("pos");

			ArrayList all = (ArrayList) dataHashMap
					.get("optionList");

			feedLinks = (List) dataHashMap.get("feedLink");

			longPressedId = id;
			selectedFeed = feedsAdapter.getItemByPosition(numOpt);

			updateSelectedFeedInfo();

			if (!all.isEmpty()) {
				int[] data = new int[all.size()];
				for (int index = 0; index < all.size(); index++) {
					data[index] = (Integer) all.get(index);
				}

				muteDialog =UiUtility.showMuteDialog(
						data,
                        parentActivity,
						new MoreOptionsItemClickListener());

				if(UiUtility.isActivityAlive(parentActivity)){
					muteDialog.show();
				}

		   }
		} else if (id == R.id.milestone_status_layout) {
			// Opens the idea campaign for the row whose position is in the tag.
			int row =(int)view.getTag();
			Intent intent= new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
			intent.putExtra("id", ((Feed)feedsList.get(row)).ideaCampId);
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		} else if (view.getId() == R.id.submit_btn) {
			// Option opt1 sends a yes answer and opt3 a no answer; with neither checked only a
			// reminder toast is shown and the dialog stays open.
			if (rsvpDialog != null) {
				Feed feed = (Feed) view.getTag();
				RadioGroup group = rsvpDialog.findViewById(R.id.rsvp_radio);
				if (group.getCheckedRadioButtonId() == R.id.opt1) {
					rsvpDialog.dismiss();
					sendRsvp(feed, 0);
				} else if (group.getCheckedRadioButtonId() == R.id.opt3) {
					rsvpDialog.dismiss();
					sendRsvp(feed, 1);
				} else {
					MAToast.makeText(((BaseProjectWallFeedsListFragment) _instance.get()).getContext(),
							getString(R.string.str_select_RSVP),
							Toast.LENGTH_SHORT);
				}
			}
		} else if (id == R.id.feed_delete_icon) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {

				deleteFeedDialog = Utility
						.showDeleteFeedDialog((Feed) view
								.getTag(), parentActivity, (View.OnClickListener) _instance.get());
			}
		} else if (id == R.id.feed_retry_layout) {

			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				retryFeedRequest(feed);
			}
		} else if (id == R.id.signout_yes_btn_id) {
			// A Feed in the tag is a local draft: it is removed from the project's primary feeds
			// and the list refilled. Without a tag, the confirmation applies to selectedFeed,
			// which is deleted on the server.
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				parentActivity.project.primaryTeamfeeds.remove(feed);
				deleteFeedDialog.cancel();
				deleteDraftFeed();
				feedRecyclerView.requestFocus();
			} else {
				if (deleteFeedDialog != null) {
					deleteFeedDialog.dismiss();
				}
				deleteFeed();
			}
		} else {
			parentActivity.onClick(view);
		}

		Log.d("BaseProjectWallFeedsListFragment", "onClick() - end");
	}

	// The prefix is added unless detailsURL already starts with it. A null detailsURL falls back to
	// mLink. The id is the last path segment: "host/posts/12" gives "12".
	void openFeedPostDetail() {
		if (selectedFeed != null) {
			String url;
			Intent intent = new Intent(
					parentActivity,
					selectedFeed.intCategory != -1
							&& selectedFeed.intCategory == 15 ? PageDetailActivity.class
							: NewReaderPostDetailActivity.class);
			url = selectedFeed.detailsURL != null && selectedFeed.detailsURL.startsWith("https://")
					? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
			if (selectedFeed.detailsURL == null) {
				url = selectedFeed.mLink;
			}
			intent.putExtra("url", url);
			intent.putExtra("feed_id", ((MModel) selectedFeed).id);
			intent.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
			intent.putExtra("projectID", selectedFeed.convId);
			intent.putExtra("post_type", selectedFeed.category);
			String headerTitle = selectedFeed.companyNewsHeader;
			if (headerTitle == null)
				headerTitle = "";
			intent.putExtra("headertitle", headerTitle);
			intent.putExtra("showHeaderBar", true);
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}

	// A server reported as latest (1) opens the native idea screen; any other value falls back to
	// the web view.
	void openIdeaDetail(Feed feed) {
		if (Utility.isLatestServer(parentActivity) == 1) {
			Intent intent = new Intent(getParentActivity(), IdeaDetailView.class);
			intent.putExtra("id", feed.id);
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
			isFromOnActivityResult = true;
		} else if (feed != null)
			openWebDetails(feed);
	}

	// On the latest server the campaign id is the last path segment of the normalized URL, so
	// "…/campaigns/9" gives "9"; otherwise it falls back to the web view.
	void openIdeaCampaignDetail(Feed feed) {
		if (Utility.isLatestServer(parentActivity) == 1) {
			String url = feed.detailsURL;
			String topPrefix = "https://";
			if (url != null && url.length() > 0 && feed.detailsURL.contains(topPrefix)) {
				url = feed.detailsURL;
			}
			else {
				url = topPrefix + feed.detailsURL;
			}
			Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
			intent.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
			isFromOnActivityResult = true;
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		} else if (feed != null)
			openWebDetails(feed);
	}

	// "changed" compares the new letter with the raw watchedSubCategory, ignoring case, so a null
	// category differs even from "N". The request gets "N" as the old value in that case. Watching
	// moves the feed into the filtered and watched lists when those were loaded, and adds it to
	// the project's pinned list only when that list already has entries. An unseen feed is also
	// marked read. Unwatching removes it from those lists and clears both fields. The row is then
	// refreshed and the request sent.
	void applyWatchChange() {
		if (selectedWatchCategory != null) {
			boolean changed = false;
			String oldWatchCategory = selectedFeed.watchedSubCategory;
			if (oldWatchCategory == null
					|| oldWatchCategory.length() == 0) {
				oldWatchCategory = "N";
			}
			boolean isBookmark = false;
			if (!selectedWatchCategory.equalsIgnoreCase("N")) {
				isBookmark = true;
			}
			changed = !selectedWatchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory);
			if (changed) {
				String isWatched = "N";
				if (isBookmark) {
					isWatched = "Y";
				}
				if (isWatched.equalsIgnoreCase("Y")) {
					FeedsCache
							.getInstance()
							.removeFilteredWatchedFeed(selectedFeed);
					selectedFeed.isWatched = true;
					selectedFeed.watchedSubCategory = selectedWatchCategory;

					if (Cache.watchedFeedRequestResponse) {
						ArrayList watchedListArray = (ArrayList) FeedsCache.filterWatchedFeedsList.get(selectedFeed.watchedSubCategory);

						if (watchedListArray == null) {
							watchedListArray = new ArrayList<Feed>();
						}
						FeedsCache.getInstance().addFilteredWatchedFeed(
                                selectedFeed, watchedListArray, 0);
						FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
						if(!getParentActivity().project.pinnedTeamFeeds.isEmpty()){
							getParentActivity().project.pinnedTeamFeeds.add(0,selectedFeed);
						}

					}
					if(selectedFeed.isUnseen){
						markFeedAsReadAtPosition(selectedPosition);
					}
				} else {
					if (Cache.watchedFeedRequestResponse) {
						FeedsCache.getInstance().removeWatchedFeed(
								selectedFeed);
						getParentActivity().project.pinnedTeamFeeds.remove(selectedFeed);
					}
					selectedFeed.isWatched = false;
					selectedFeed.watchedSubCategory = null;
				}
				notifyPosition(selectedPosition);
				selectedPosition = -1;
				RequestUtility.sendRequestForWatchUnwatchFeed(oldWatchCategory, selectedWatchCategory, selectedFeed, parentActivity);
			}

		}
	}

	// Reads data.FEED_LIST from the response; a missing list gives null, which setFooterString
	// treats as empty.
	protected void setFooterText(@NonNull HashMap additionalDataList) {
		ArrayList feedlist = null;
		try {
			HashMap additionalConvDataList = (HashMap) additionalDataList
					.get("data");
			if (additionalConvDataList != null) {
				feedlist = (ArrayList) additionalConvDataList
						.get("FEED_LIST");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		setFooterString(feedlist);
	}



	// An empty or null page posts -131, which shows "no more feeds" and hides the footer.
	public void setFooterString(@NonNull ArrayList feedList) {

		if (feedList == null || feedList.size() == 0) {

			Message message = parentActivity.mHandler.obtainMessage(
					2,
					-131,
					-131);
			parentActivity.mHandler.sendMessage(message);

		}

	}

	protected void forceRefresh() {

	}

	// Each more-options item's tag is the string resource id of its label, matching the ids in the
	// optionList passed to showMuteDialog. Every matched branch closes the dialog before acting,
	// and unmatched ids do nothing.
	class MoreOptionsItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int numOpt = (int) view.getTag();
			if (numOpt == R.string.str_join) {
				muteDialog.dismiss();
				openDetailsView();
			} else if (numOpt == R.string.str_answer_like) {
				muteDialog.dismiss();
				openDetailsView();
			} else if (numOpt == R.string.str_comment_like) {
				muteDialog.dismiss();
				openDetailsView();
			}

			else if (numOpt == R.string.str_view_link) {
				muteDialog.dismiss();
				showLinkChooser();
			} else if (numOpt == R.string.str_delete) {
					muteDialog.dismiss();
					handleDeleteFeed();

			} else if (numOpt == R.string.str_add_a_task) {
				muteDialog.dismiss();
				createTaskFromFeed();
			} else if (numOpt == R.string.view_wiki || numOpt == R.string.view_post
						|| numOpt == R.string.view_blog || numOpt==R.string.view_page ) {
				muteDialog.dismiss();
					openFeedPostDetail();
			} else if (numOpt == R.string.view_task) {
				muteDialog.dismiss();
				openTask(selectedFeed);
			} else if (numOpt == R.string.view_idea) {
				muteDialog.dismiss();
				openIdeaDetail(selectedFeed);
			} else if (numOpt == R.string.view_idea_camp) {
				muteDialog.dismiss();
				openIdeaCampaignDetail(selectedFeed);
			} else if (numOpt == R.string.str_flag_this_feed) {
				muteDialog.dismiss();
				UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
			} else if (numOpt == R.string.str_hide_feed) {
				muteDialog.dismiss();
				hideFeed();
			}

		}

	}

	@Override
	public void startActivity(@NonNull Intent intent) {

		boolean isApplicationHandled = false;

		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {

			String applicationID = intent.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(this.parentActivity.getApplicationContext().getPackageName(), applicationID)) {

				LinkifyWithMangoApps linkify = new LinkifyWithMangoApps(this.parentActivity,
						intent);
				isApplicationHandled = linkify.handleLinkifyText();
				if (isApplicationHandled) {
					this.parentActivity.makeActivityPerfromed();
				}
			}
		}
		if (!isApplicationHandled) {

			super.startActivity(intent);
		}

	}

	// Packs the push type (-1 when missing) and the feed id as a string into a what 2/-129
	// message, so the comment sort and rebuild run in handleUI.
	protected void update(@NonNull HashMap staleDataList) {

		if (staleDataList != null && staleDataList.size() > 0) {

			int pushType = -1;
			if (staleDataList.get("pushType") != null) {
				pushType = (Integer) staleDataList.get("pushType");
			}
			String feedId = null;
			if (staleDataList.get("feedId") != null) {
				feedId = "" + staleDataList.get("feedId");
			}
			Message message = parentActivity.mHandler.obtainMessage(
					2,
					-129,
					pushType, feedId);
			parentActivity.mHandler.sendMessage(message);
		}

	}

	public void onItemClick(@NonNull AdapterView adapterView, @NonNull View view, int numOpt, long l) {

	}

}
