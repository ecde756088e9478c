package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.ActionCallback;
import com.ms.engage.callback.UICallback;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedCache;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.Group;
import com.ms.engage.model.GroupStore;
import com.ms.engage.model.LikeStore;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.model.UserStore;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.utils.NetworkUtils;
import com.ms.engage.utils.UiUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ActionBarHelper;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.ReactionPopup;
import com.ms.engage.widget.ToastHelper;
import com.ms.engage.widget.options.OptionsCallback;
import com.ms.engage.widget.piechart.ChartEntry;
import com.ms.engage.widget.piechart.ChartSelection;
import com.ms.engage.widget.piechart.OnPieValueSelectedListener;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnItemActionListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener, View.OnFocusChangeListener, UICallback, ActionCallback,
        ExpandableListView.OnChildClickListener,
        SwipeRefreshLayout.j_2,
        OnPieValueSelectedListener,
        OnItemActionListener,
        OptionsCallback, ReactionView.OnReactionSelectedListener {
    // These are color resource ids, not color values, so each must be resolved through the
    // resources before it is drawn.
    public static final int[] pieColors = new int[]{
            R.color.pie_c1,
            R.color.pie_c2,
            R.color.pie_c3,
            R.color.pie_c4,
            R.color.pie_c5,
            R.color.pie_c6,
            R.color.pie_c7,
            R.color.pie_c8,
            R.color.pie_c9,
            R.color.pie_c10};
    private static final String TAG = FeedDetailsView.class.getSimpleName();
    private static String logTag = "FDV";
    private boolean isConversation;
    public Feed feed;
    private String feedId;
    private int pendingCount;
    private String errorMessage = "";
    // get() returns null once the activity has been collected, and several handlers pass that
    // result on directly.
    private WeakReference<FeedDetailsView> activityRef;
    View rootView;
    private FeedComment selectedComment;
    private CommentAdapter commentAdapter;
    private boolean fromLink;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActionBarHelper actionBarHelper;
    private boolean feedUpdated = false;
    private EmptyRecyclerView commentsRecycler;
    Bundle extras;
    private boolean hasMore = false;
    // -1 means no index is selected. handleMessage may set it to the server comment count, or back
    // to -1.
    private int selectedIndex = -1;
    private ReactionPopup popupWindow;
    private PieEntry pieChart = null;
    private MentionAdapter mentionAdapter;
    private Dialog dialog;
    private DetailsFragment activeFragment;

    // Dispatches on msg.what (1 or 2), then on msg.arg1, and for most cases on msg.arg2. Under
    // what 1, arg2 3 and arg2 4 run separate branches, and any other arg2 does nothing for those
    // codes. msg.obj is cast without a type check in most branches, so each sender must put a
    // HashMap there wherever one is cast.
    @Override
    public void handleMessage(Message msg) {
        String err;

        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 7:
                    case 88:
                    case 99:
                    case 44:
                    case 128:
                    case 130:
                    case 129:
                    case 131:
                    case 321:
                    case 322:
                    case 333:
                    case 334:
                    case 84:
                    case 367:
                        if (msg.arg2 == 3) {
                            // The order of this chain matters. arg1 7 and 367 are tested first and
                            // always close the screen. The next tests use pendingCount rather than
                            // arg1, so while pendingCount is 88, 99, 128 or 472, a response with
                            // arg1 44 or 131 goes to that pendingCount branch instead of its own.
                            if (msg.arg1 == 7 || msg.arg1 == 367) {
                                if (msg.obj != null && !(msg.obj + "").isEmpty())
                                    ToastHelper.show(activityRef.get(), msg.obj + "", 0);
                                if (activeFragment != null && activeFragment.h0())
                                    activeFragment.G0();

                                Intent intent = new Intent();
                                intent.putExtra("feedId", feedId);
                                // Result code 7 carries feedId back so the caller can tell which
                                // feed this screen closed on. isClosing is set before finish() on
                                // every path here that closes the screen.
                                setResult(7, intent);
                                isClosing = true;
                                finish();
                            } else if (pendingCount == 88) {
                                if (msg.obj != null) {
                                    ProgressDialogHandler.hide(activityRef.get(), "1");
                                    // Both keys must be present. "success" must map to a non-null
                                    // Boolean, because the cast unboxes it and a null value would
                                    // throw.
                                    final HashMap hm = (HashMap) msg.obj;
                                    if (hm.containsKey("success") && hm.containsKey("message")) {
                                        if ((Boolean) hm.get("success")) {
                                            UiUtils.showAlertDialog(this, (dialogInterface, which) -> {
                                                // This runs only when the user dismisses the alert,
                                                // not when the response arrives. The view is
                                                // recorded while the feed is still in FeedCache, and
                                                // the feed is removed right after.
                                                if (feed.isTracked) recordFeedView();

                                                FeedCache.getInstance().removeFeed(feedId);
                                                Intent intent = new Intent();
                                                intent.putExtra("feedId", feedId);
                                                setResult(7, intent);
                                                isClosing = true;
                                                finish();
                                            }, (String) hm.get("message"), feedId, "1");
                                        }
                                    }
                                }

                            } else if (pendingCount == 99) {
                                if (msg.obj != null) {
                                    ProgressDialogHandler.hide(activityRef.get(), "1");
                                    HashMap hm = (HashMap) msg.obj;
                                    if (hm.containsKey("success") && hm.containsKey("message")) {
                                        ((Boolean) hm.get("success")).booleanValue();
                                    }
                                }

                            } else if (pendingCount == 128) {
                                updateGuestTeamInfo();

                            } else if (pendingCount == 472) {
                                updateToolbar();
                            } else if (msg.arg1 == 44) {
                                hideBookmarkIcon((Feed) msg.obj);
                                if (isConversation) {
                                    updateToolbar();
                                }
                                ProgressDialogHandler.hide(activityRef.get(), "1");

                            } else if (msg.arg1 == 131) {
                                if (msg.obj instanceof HashMap) {
                                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                                    // The server comment count is kept in selectedIndex. The value
                                    // must be an Integer. If msg.obj is not a map, selectedIndex
                                    // keeps its old value, but the count is still rebound.
                                    if (map.containsKey("serverCommentsSize"))
                                        selectedIndex = (Integer) map.get("serverCommentsSize");
                                }
                                bindCommentCount("");
                            }
                        } else if (msg.arg2 == 4) {
                            if (msg.arg1 == 44) {
                                hideBookmarkIcon(feed);
                                updateToolbar();
                            } else {
                                HashMap hm = (HashMap) msg.obj;
                                err = (String) hm.get("errString");
                                // This local feed hides the field, so every update in the switch
                                // below uses the feed from the response, not this.feed.
                                Feed feed = (Feed) hm.get("feed");
                                String responseFeedId = "";
                                if (hm.containsKey("feedId")) {
                                    responseFeedId = (String) hm.get("feedId");
                                }
                                if (err != null && err.trim().length() > 0 && activityRef.get() != null) {
                                    ToastHelper.show(activityRef.get(), err, 0);
                                }
                                // The failure handling here is chosen by pendingCount, not by the
                                // arg1 that arrived.
                                switch (this.pendingCount) {
                                    case 129:
                                    case 333:
                                    case 334:
                                        updatePollStatus(feed.category);
                                        showComments(feed.comments);
                                        break;
                                    case 321:
                                    case 322:
                                        showComments(feed.comments);
                                        break;
                                    case 130: {
                                        // The creator check reads the cached copy found under the
                                        // response's feedId. The RSVP text still comes from the
                                        // response feed.
                                        Feed cachedFeed = FeedCache.getInstance().getFeed(responseFeedId);
                                        if (!Engage.userId.equalsIgnoreCase(cachedFeed.creatorId)) {
                                            TextView actionTextView = rootView.findViewById(R.id.rsvp_btn);
                                            actionTextView.setText(Utility.getRsvpStatusText(feed.rsvpStatus, activityRef.get()));
                                            bindRsvpButton();
                                        }
                                        break;
                                    }
                                    case 128:
                                        if (UiUtils.isActivityRunning(activityRef.get())) {
                                            setGroupIcon(feed.groupImageUrl);
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                    case 8:
                        if (msg.arg2 == 4) {
                            HashMap hm = (HashMap) msg.obj;
                            err = (String) hm.get("errString");
                            if (err != null && err.trim().length() > 0)
                                ToastHelper.show(activityRef.get(), err, 0);
                            if (commentAdapter == null)
                                return;
                            stopVideoPlayer();
                            commentAdapter.k();
                        }
                        break;
                    case 6:
                    case 342:
                        if (msg.arg2 == 3) {
                            HashMap hm = (HashMap) msg.obj;
                            err = (String) hm.get("errString");
                            // The feed is taken from the response map, and the field is left
                            // untouched.
                            Feed feed = (Feed) hm.get("feed");
                            applyStatusVisibility(feed.category);
                            if (err != null && err.trim().length() > 0)
                                ToastHelper.show(activityRef.get(), err, 0);
                        } else if (msg.arg2 == 4) {
                            HashMap hm = (HashMap) msg.obj;
                            Feed feed = (Feed) hm.get("feed");
                            applyStatusVisibility(feed.category);
                        }
                        break;

                    case 525:
                    case 526: {
                        // Both progress indicators are hidden before arg2 is checked, so they
                        // clear even when the handler returns early.
                        ProgressDialogHandler.hide(activityRef.get(), "1");
                        Utility.dismissProgress(activityRef.get());

                        if (msg.arg2 != 3)
                            return;
                        HashMap hm = (HashMap) msg.obj;
                        if (hm.containsKey("message")) {
                            err = (String) hm.get("message");
                            // The message is shown only when it is non-empty. A failure shows it
                            // through showApprovalResult and a success as a toast. The refresh
                            // below depends only on "success", not on whether a message came.
                            boolean isDRError = err != null && !err.isEmpty();
                            if (isDRError) {
                                if (hm.containsKey("success")) {
                                    boolean isSuccess = (Boolean) hm.get("success");
                                    if (!isSuccess) {
                                        showApprovalResult(err, true);
                                    } else {
                                        ToastHelper.show(activityRef.get(), err, 0);
                                    }
                                }
                            }
                        }

                        if (hm.containsKey("success") && (Boolean) hm.get("success")) {
                            sendRefreshMessage();
                        }
                        break;
                    }
                    case 123:
                    case 319:
                    case 219:
                        if (msg.arg2 == 4) {
                            // After a failure, the comment the user acted on is reset in the
                            // adapter.
                            if (commentAdapter != null && selectedComment != null)
                                commentAdapter.resetComment(selectedComment.id);
                            HashMap hmap = (HashMap) msg.obj;
                            err = (String) hmap.get("errString");
                            if (err != null && err.trim().length() > 0)
                                ToastHelper.show(activityRef.get(), err, 0);
                        }
                        break;
                    case 9: {
                        HashMap hmap = (HashMap) msg.obj;
                        err = (String) hmap.get("errString");
                        Feed feedObj = (Feed) hmap.get("feed");
                        // Only arg2 4 shows the error text. The restore and the hiding of the
                        // progress dialog below run for every arg2.
                        if (msg.arg2 == 4 && err != null && err.trim().length() > 0)
                            ToastHelper.show(activityRef.get(), err, 0);
                        // Feeds with category "O" skip the comment count. A null category also
                        // skips it.
                        if (feedObj.category != null && !feedObj.category.equalsIgnoreCase("O")) {
                            bindCommentCount(feedObj.category);
                        }
                        if (commentAdapter != null && selectedComment != null)
                            commentAdapter.restoreComment(selectedComment.id);
                        ProgressDialogHandler.hide(activityRef.get(), "1");
                        break;
                    }
                    case 136:
                        // Ignored once the activity is no longer running.
                        if (!UiUtils.isActivityRunning(activityRef.get()))
                            return;

                        // The toolbar is built here only if it was never built before.
                        if (actionBarHelper == null) updateToolbar();

                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);

                        // The field is reloaded from the cache on every 136 message. If the feed
                        // is no longer cached, the screen shows a toast and closes instead of
                        // rendering.
                        feed = FeedCache.getInstance().getFeed(feedId);
                        Log.d(logTag, "_________________PUSH TEST RESPONSE SUCCESSFUL,FEED ID:" + feedId);
                        if (feed == null) {
                            Log.d("FEED DETAILS", "_________________PUSH TEST RESPONSE SUCCESSFUL,FEED NOT PRESENT IN CACHE,CALL FINISH");
                            ToastHelper.show(activityRef.get(), this.getString(R.string.feed_details_unavailable), 0);
                            isClosing = true;
                            finish();
                            return;
                        } else
                            Log.d(logTag, "_________________PUSH TEST RESPONSE SUCCESSFUL,FEED PRESENT IN CACHE");
                        // When the cache holds fewer comments than commentsCount, selectedIndex
                        // goes back to -1.
                        if (feed.commentsCount > feed.comments.size()) {
                            selectedIndex = -1;
                        }

                        // populateFeed and bindFeedHeader run only if setFeedDetailsData2 returns
                        // true.
                        if (!setFeedDetailsData2()) return;
                        populateFeed();
                        bindFeedHeader();

                        // Polls and other feeds keep separate unread counters and separate read
                        // markers. Neither is touched when the screen was opened from a link.
                        if (feed instanceof PollFeedData) {
                            if (!fromLink) {
                                // The counter is decremented only when it is nonzero, so a zero
                                // count stays at zero.
                                if (LikeStore.unreadPollCount != 0)
                                    LikeStore.unreadPollCount--;
                                FeedCache.getInstance().markPollAsRead(feedId);
                            }
                        } else {
                            if (!fromLink) {
                                if (LikeStore.unreadFeedCount != 0)
                                    LikeStore.unreadFeedCount--;
                                FeedCache.getInstance().markAsRead(feedId, new HashMap<String, Object>());
                            }
                        }

                        // The large progress view is hidden for every feed. The comments list is
                        // shown only for categories other than "O".
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        if (feed.category != null && !feed.category.equalsIgnoreCase("O")) {
                            commentsRecycler.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 290:
                        if (mentionAdapter != null) {
                            // The filter flag is cleared before new data goes in. The mention list
                            // is rebuilt from all users and from a new Vector copied from
                            // GroupStore.groups.
                            if (mentionAdapter.mentionFilter != null)
                                mentionAdapter.mentionFilter.isFiltering = false;
                            mentionAdapter.setData(MentionMultiAutoCompleteTextView.buildMentionList(UserStore.users, new Vector<Group>(GroupStore.groups), activityRef.get()));
                        }
                        break;
                    case 343:
                        if (msg.arg2 == 4) {
                            Object obj = msg.obj;
                            if (obj != null) {
                                HashMap<String, String> map = (HashMap<String, String>) obj;
                                String message = map.get("message");
                                String status = map.get("status");
                                // An already-acknowledged post triggers a reload instead of a
                                // toast. The toolbar refresh and populateFeed below run for every
                                // arg2.
                                if (status != null && status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED"))
                                    forceReload();
                                else
                                    ToastHelper.show(activityRef.get(), message, 0);
                            }
                        }
                        if (actionBarHelper != null) {
                            actionBarHelper.refresh();
                        }
                        populateFeed();
                        break;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case -137:
                        updateToolbar();
                        // For arg2 -137, the event screen starts in a new task and this activity
                        // finishes. Execution continues afterwards, so refreshFeedList and the
                        // adapter call below still run. For arg2 -215, the method returns right
                        // after finish().
                        if (msg.obj != null && msg.arg2 == -137) {
                            Intent intent = new Intent(activityRef.get(), RoosterReactActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("eventID", msg.obj.toString());
                            intent.putExtra("screenType", "showeventdetails");
                            isClosing = true;
                            startActivity(intent);
                            finish();
                        }
                        if (msg.obj != null && msg.arg2 == -215) {
                            Intent intent = new Intent(activityRef.get(), NotesDetailsViewKt.class);
                            intent.putExtra("noteId", msg.obj.toString());
                            isClosing = true;
                            startActivity(intent);
                            finish();
                            return;
                        }
                        refreshFeedList();
                        if (listAdapter != null)
                            listAdapter.k();
                        break;
                    case -204:
                        updateToolbar();
                        refreshFeedList();
                        if (listAdapter != null)
                            listAdapter.k();
                        break;
                    case -129:
                        // Only arg2 3 and 4 do the targeted updates. Any other arg2 repopulates
                        // the whole feed.
                        if (msg.arg2 == 3 || msg.arg2 == 4) {
                            if (feed == null) return;
                            HashMap hmap = (HashMap) msg.obj;
                            if (hmap != null) {
                                if (hmap.containsKey("to_users_list")) {
                                    updateToUsers();
                                }
                            }
                            // Category "O" updates the poll status instead of the comment count.
                            if (feed.category != null && feed.category.equalsIgnoreCase("O")) updatePollStatus(feed.category);
                            else bindCommentCount(feed.category);
                            showComments(feed.comments);
                        } else {
                            populateFeed();
                        }
                        break;
                    case -132:
                        if (commentAdapter != null) {
                            stopVideoPlayer();
                            commentAdapter.k();
                        }
                        showAttachments();
                        if (isConversation) {
                            updateToUsers();
                        }
                        break;
                    case -138:
                        ToastHelper.show(activityRef.get(), (String) msg.obj, 1);

                        // This alternates between two toasts. Starting from 0, the first -138
                        // shows msg.obj and sets the count to 1. The next -138 shows msg.obj, then
                        // errorMessage, and resets the count to 0.
                        if (Engage.errorCount > 0) {
                            Engage.errorCount = 0;
                            ToastHelper.show(activityRef.get(), errorMessage, 1);
                        } else {
                            Engage.errorCount++;
                        }
                        break;
                    case -135:
                        // The network error is shown only for arg2 2.
                        if (msg.arg2 == 2) {
                            NetworkUtils.showNetworkError(activityRef.get());
                        }
                        break;
                    case -134:
                        if (msg.arg2 == 3) {
                            // The progress view is hidden before the feed null check, so it clears
                            // even when no feed is loaded.
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            if (feed == null) return;
                            if (feed.category != null && !feed.category.equalsIgnoreCase("O")) {
                                if (commentsRecycler != null) {
                                    commentsRecycler.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;

                    case -139:
                        loadProfileImage();
                        break;

                    case -141:
                        Feed getgGroupResponse = (Feed) msg.obj;
                        if (UiUtils.isActivityRunning(activityRef.get())) {
                            setGroupIcon(getgGroupResponse.groupImageUrl);
                        }
                        break;

                    case -140:
                        Feed getFeedResponse = (Feed) msg.obj;
                        if (UiUtils.isActivityRunning(activityRef.get())) {

                            if (!Engage.userId.equalsIgnoreCase(getFeedResponse.creatorId)) {
                                TextView actionTextView = rootView.findViewById(R.id.rsvp_btn);
                                actionTextView.setText(Utility.getRsvpStatusText(getFeedResponse.rsvpStatus, activityRef.get()));
                            }
                        }
                        break;
                    case 403:
                        if (commentAdapter != null) {
                            stopVideoPlayer();
                            commentAdapter.k();
                        }
                        showAttachments();
                        break;
                    case -143:
                        switch (msg.arg2) {
                            case 8:
                                if (feed == null)
                                    return;
                                showComments(feed.comments);
                                bindCommentCount("");
                                break;
                            case 63:
                                if (listAdapter != null)
                                    listAdapter.k();
                                if (feed == null)
                                    return;
                                applyStatusVisibility(feed.category);
                                break;
                            case 220:
                                if (feed == null) return;
                                updateToolbar();
                                updateToUsers();
                                showComments(feed.comments);
                                bindCommentCount("");
                                break;
                            case 323:
                                // The flag is set before the null check, so it is recorded even
                                // when no feed is loaded.
                                feedUpdated = true;
                                if (feed == null) return;
                                showComments(feed.comments);
                                bindCommentCount("");
                                break;
                            case 527:
                                onFeedReloadRequested();
                                break;
                            case 572:
                            case 573:
                                ProgressDialogHandler.hide(activityRef.get(), "1");
                                // The spinner is turned on by hand so the refresh sent next is
                                // visible to the user.
                                swipeRefreshLayout.setRefreshing(true);
                                sendRefreshMessage();
                                break;
                            case 9:
                            case 131:
                                if (feed == null) return;
                                showComments(feed.comments);
                                break;
                            case 136:
                                if (feed == null) return;
                                if (isConversation) {
                                    updateToUsers();
                                }
                                populateFeed();
                                break;
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onValueSelected(ChartEntry e, ChartSelection h) {
        // The selected slice must be a PieEntry. Its label, converted to a string, selects which
        // poll comments to open.
        pieChart = (PieEntry) e;
        openPollComments("" + pieChart.getLabel());
        Log.e(TAG, "onValueSelected: " + pieChart.getLabel());

    }

    @Override
    public void onCommentAction(Object obj, int id, View view) {
        // selectedComment is replaced on every action, even when the id matches none of the
        // branches below.
        selectedComment = (FeedComment) obj;
        if (id == R.id.comment_like_txt) {
            // Every action needs both feedId and a selected comment, and does nothing without
            // them.
            if (feedId != null && selectedComment != null) {
                showCommentPopup(selectedComment, view);
            }
        } else if (id == R.id.comment_edit_txt) {
            String nameTag;
            if ((nameTag = feedId) != null) {
                FeedComment nAction;
                if ((nAction = selectedComment) != null) {
                    shareComment(nAction, nameTag);
                }
            }
        } else if (id == R.id.comment_delete_txt) {
            if (feedId != null) {
                FeedComment nAction;
                if ((nAction = selectedComment) != null) {
                    showDeleteDialog(nAction);
                }
            }
        }
    }

    @Override
    public void onReactionSelected(String type, ReactionView.Reaction layoutStyle) {
        // This throwaway View only carries the reaction's tag into applyAction. It is never
        // attached to a layout.
        View view = new View(getApplicationContext());
        switch (type) {
            case "Like":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Like");
                break;
            // The label includes the line break, so it must match the reaction's text exactly.
            case "Super\nLike":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "SuperLike");
                break;
            case "HaHa":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Haha");
                break;
            case "Wow":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Wow");
                break;
            case "Yay":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Yay");
                break;
            case "Sad":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Sad");
                break;
        }
        // The popup is dismissed even when the type matches none of the cases.
        popupWindow.dismiss();
    }

    @Override
    public void onCommentLongClick(Object obj, int id, View view) {
        selectedComment = (FeedComment) obj;
        if (id == R.id.comment_like_txt) {
            if (feed != null && feed.comments != null && feed.comments.size() > 0) {
                // The tag is compared with the string resource id, not with the text. When they
                // differ, only a comment that is not yet liked is passed to markFeedAsRead.
                if (view.getTag() != null && view.getTag().equals(R.string.str_add_a_reaction)) {
                    showCommentPopup(selectedComment, view);
                } else {
                    if (!selectedComment.isLiked)
                        markFeedAsRead(selectedComment);
                }
            }
        } else if (id == R.id.comment_edit_txt) {
            // Edit, delete and more-options require a loaded feed with at least one comment.
            if (feed != null && feed.comments != null && feed.comments.size() > 0)
                shareComment(selectedComment, feed.id);
        } else if (id == R.id.comment_delete_txt) {
            if (feed != null && feed.comments != null && feed.comments.size() > 0)
                showDeleteDialog(selectedComment);
        } else if (id == R.id.comment_more_options) {
            if (feed != null && feed.comments != null && feed.comments.size() > 0)
                showCommentOptions(selectedComment);
        } else if (id == R.id.comment_reply_txt) {
            // Reply runs without the feed and comment checks the other actions use.
            replyToComment();
        }

    }


}
