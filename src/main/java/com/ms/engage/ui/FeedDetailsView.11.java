package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Anims;
import com.ms.engage.Colors;
import com.ms.engage.Drawables;
import com.ms.engage.Engage;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.callback.ActionCallback;
import com.ms.engage.callback.DataUpdateListener;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedCache;
import com.ms.engage.model.FeedComment;
import com.ms.engage.utils.LinkUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ActionBarHelper;
import com.ms.engage.widget.CustomToast;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.menu.MenuListener;
import com.ms.engage.widget.piechart.PieChartListener;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.ItemClickListener;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener, View.OnFocusChangeListener, DataUpdateListener,
        ActionCallback, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener,
        PieChartListener, ItemClickListener,
        MenuListener, ReactionView.ReactionListener {

    private static String logTag = "FDV";
    // Ten pie slice colours, indexed 0 to 9.
    public static final int[] pieColors = {Colors.pie_c1,
            Colors.pie_c2,
            Colors.pie_c3,
            Colors.pie_c4,
            Colors.pie_c5,
            Colors.pie_c6,
            Colors.pie_c7,
            Colors.pie_c8,
            Colors.pie_c9,
            Colors.pie_c10};

    private RadioGroup radioGroup;
    private LinearLayout choicesLayout;
    private MentionMultiAutoCompleteTextView commentInput;

    private String errorMessage = "";
    public Feed feed;
    private boolean isFromTask;
    private String feedId;

    private final Vector<FeedComment> commentList = new Vector<>();
    private boolean hasLoaded = false;
    private boolean isLoading = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    public boolean canReply = false;
    private boolean canHide = false;
    private int pendingCount;
    private int selectedIndex = -1;
    private Dialog dialog;
    private boolean hasMore = false;
    private boolean isConversation;
    private boolean archived = false;
    private FeedComment selectedComment;
    private boolean ideaAccessible;
    private ActionBarHelper actionBarHelper;
    private FeedListFragment activeFragment;
    Bundle bundle;
    View rootView;

    private WeakReference<FeedDetailsView> activityRef;

    private void showTitle(String text) {
        // Null or whitespace-only text leaves the title hidden.
        if (text != null && text.trim().length() > 0) {
            TextView title_txt = rootView.findViewById(ResourceIds.title_txt);
            title_txt.setVisibility(View.VISIBLE);
            // Bold is applied only once the details have loaded.
            if (hasLoaded)
                title_txt.setTypeface(null, Typeface.BOLD);
            // Conversations use 15sp titles. Everything else uses 13sp.
            title_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, isConversation ? 15 : 13);

            applyAction(title_txt, text);
        }
    }

    private void clearPollVote() {
        // The local feed is the cached copy and shadows the field. Counts are changed on the
        // cached copy, but the refresh at the end reads this.feed.
        Feed feed = FeedCache.getInstance().getFeed(this.feed.id);

        if (feed != null) {
            Vector<FeedComment> comments = feed.comments;
            int count = comments.size();
            FeedComment comment = null;
            for (int index = 0; index < count; index++) {
                comment = comments.get(index);
                // Stops at the first comment whose userId matches the signed-in user, ignoring
                // case.
                if (comment.userId.equalsIgnoreCase(Engage.userId))
                    break;
            }

            if (comment != null) {
                String choices = comment.pollChoices;
                if (choices == null)
                    choices = "";
                // pollChoices is a comma-separated list of choice indexes. For "0,2", the counts
                // at keys 0 and 2 each drop by one. A null list is treated as empty, empty tokens
                // are skipped, and keys with no count are left alone.
                Vector<String> userIdsvector = Utility.split(choices, ",");
                for (int choiceIndex = 0; choiceIndex < userIdsvector.size(); choiceIndex++) {
                    if (!(userIdsvector.get(choiceIndex) + "").isEmpty()) {
                        int indx = Integer.parseInt(userIdsvector.get(choiceIndex) + "");
                        if (feed.pollVoteCounts.get(indx) != null)
                            feed.pollVoteCounts.put(indx, feed.pollVoteCounts.get(indx) - 1);
                    }
                }

                // The delete request is sent before the local choices and userVote are cleared.
                RequestUtility.deletePollVote(comment, (ICacheModifiedListener) activityRef.get(), feed.id);
                comment.pollChoices = "";
                feed.userVote = null;
            }
            updatePollStatus(this.feed.type);
            showComments(this.feed.comments);
        }
    }

    private void openFeedTarget() {
        // Does nothing once the weak reference to this activity has been cleared.
        if (activityRef != null && activityRef.get() != null) {
            String link = feed.link;
            if (link == null || link.length() <= 0 || !feed.link.contains("https://")) {
                link = "https://" + feed.link;
            }
            if (feed.type.equals("TR")) {
                // A non-empty targetLink is used in preference to the normalised link.
                LinkUtility.openLink(((feed.targetLink != null && !feed.targetLink
                        .isEmpty()) ? feed.targetLink : link), this);
            } else if (feed.type.equals("I")) {
                // Without idea access, idea and campaign feeds open the plain feed link instead of
                // the detail screen.
                if (!ideaAccessible) {
                    openFeedLink();
                    return;
                }
                Intent intent = new Intent(activityRef.get(), IdeaDetailView.class);
                intent.putExtra("id", feed.id);
                // isNavigating is set before each startActivity or finish in this class.
                isNavigating = true;
                startActivity(intent);
                overridePendingTransition(Anims.slide_in_to_top_fast, 0);
            } else if (feed.type.equals("S")) {
                if (!ideaAccessible) {
                    openFeedLink();
                    return;
                }
                String url;
                if (feed.link != null)
                    url = link;
                else
                    url = feed.url;
                Intent intent = new Intent(activityRef.get(), IdeaCampaignDetailActivity.class);
                intent.putExtra("id", url.substring(url.lastIndexOf(
                        "/") + 1));
                isNavigating = true;

                startActivity(intent);
                overridePendingTransition(Anims.slide_in_to_top_fast, 0);
            } else if (feed.type.equals("T")) {
                openTaskDetails2();
            } else {
                if (feed.isRestricted) {
                    if (feed.hasAccess) {
                        // contentType 15 opens PageDetailActivity. Every other type opens
                        // NewReaderPostDetailActivity.
                        Intent intent = new Intent(activityRef.get(), feed.contentType == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                        String url;
                        if (feed.link != null)
                            url = link;
                        else
                            url = feed.url;
                        intent.putExtra("url", url);
                        intent.putExtra("feed_id", feed.id);
                        intent.putExtra("id", url.substring(url.lastIndexOf(
                                "/") + 1));
                        intent.putExtra("projectID", feed.projectId);
                        intent.putExtra("post_type", feed.type);
                        intent.putExtra("headertitle", feed.headerTitle == null ? "" : feed.headerTitle);
                        intent.putExtra("showHeaderBar", true);
                        isNavigating = true;
                        startActivity(intent);
                        overridePendingTransition(Anims.slide_in_to_top_fast, 0);
                    } else if (Utility.isNetworkAvailable(activityRef.get())) {
                        // With no access and a network, access is requested using the id after the
                        // last "/" of the link.
                        RequestUtility.requestPostAccess((ICacheModifiedListener) activityRef.get(), (Context) activityRef.get(),
                                link.substring(link.lastIndexOf(
                                        "/") + 1),
                                Engage.userId);
                        // The button's click listener is removed once the access request is sent,
                        // so repeated taps send nothing more.
                        findViewById(ResourceIds.view_post_btn).setOnClickListener(null);
                        if (actionBarHelper != null)
                            actionBarHelper.refresh();
                    }
                } else {
                    Intent intent = new Intent(activityRef.get(), feed.contentType == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                    String url;
                    if (feed.link != null)
                        url = link;
                    else
                        url = feed.url;
                    intent.putExtra("url", url);
                    intent.putExtra("feed_id", feed.id);
                    intent.putExtra("id", url.substring(url.lastIndexOf(
                            "/") + 1));
                    intent.putExtra("projectID", feed.projectId);
                    intent.putExtra("post_type", feed.type);
                    intent.putExtra("headertitle", feed.headerTitle == null ? "" : feed.headerTitle);
                    intent.putExtra("showHeaderBar", true);
                    isNavigating = true;
                    startActivity(intent);
                    overridePendingTransition(Anims.slide_in_to_top_fast, 0);
                }
            }
        }
    }

    private void setGroupIcon(String feedtype) {
        if (feedtype != null && feedtype.equalsIgnoreCase("GRP")) {
            if (feed.groupType != null && feed.groupType.trim().length() != 0) {
                ImageView groupIcon = rootView.findViewById(ResourceIds.group_img);
                groupIcon.setImageDrawable(ContextCompat.getDrawable(activityRef.get(), feed.groupType
                        .equalsIgnoreCase("DEFAULT") ? Drawables.all_members_light
                        : Drawables.only_employee_light));
                groupIcon.setVisibility(View.GONE);
            }
        }
    }

    private void submitPollVote() {
        String voteChoices = "";
        // A radio group takes precedence, and the checkbox layout is used only when there is none.
        if (radioGroup != null) {
            int selectedChoice = radioGroup.getCheckedRadioButtonId();
            // -1 means no button is checked. The value passed on is the checked button's view id,
            // not its position in the group.
            if (selectedChoice != -1) {
                String choice = ((RadioButton) rootView.findViewById(selectedChoice))
                        .getText().toString().trim();
                if (feed.isCommentPoll)
                    showVoteDialog(selectedChoice + "", choice);
                else
                    postComment(selectedChoice + "", voteChoices, feed);
            } else
                CustomToast
                        .show(activityRef.get(), getString(Strings.str_select_poll_choice), 0);

        } else if (choicesLayout != null) {
            StringBuilder selectedChoices = new StringBuilder();
            int childCount = choicesLayout.getChildCount();
            for (int index = 0; index < childCount; index++) {
                // Every child of choicesLayout is cast to CheckBox, so the layout must hold
                // nothing else.
                boolean checked = ((CheckBox) choicesLayout
                        .getChildAt(index)).isChecked();
                if (checked) {
                    selectedChoices.append(index).append(",");
                }
            }
            if (selectedChoices.length() > 0) {
                // Drops the trailing comma. Checking boxes 0 and 2 gives "0,2".
                String gett = selectedChoices.substring(0, selectedChoices
                        .length() - 1);
                voteChoices = new StringBuilder(gett).toString();
                postComment(voteChoices, "", feed);
            } else
                CustomToast.show(activityRef.get(), getString(Strings.str_select_poll_choice),
                        0);
        }
    }

    private void openTaskDetails2() {
        // When this screen was opened from a task, finishing returns there instead of stacking
        // another task screen.
        if (isFromTask) {
            isNavigating = true;
            finish();
        } else {
            // With no targetLink the task id is sent as an empty string.
            String taskId = feed.targetLink != null ? getTaskId(feed.targetLink) : "";
            Intent intent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
            intent.putExtra("task_id", "" + taskId);
            intent.putExtra("FROM_LINK", true);
            intent.putExtra("from_details", true);
            isNavigating = true;
            startActivity(intent);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction request) {
        HashMap<String, Object> extras = request.mResponse.response;
        MResponse result = super.cacheModified(request);
        // pendingCount holds the type of the request that just finished, not a count. All branches
        // below switch on it.
        pendingCount = request.requestType;

        if (result.isHandled)
            return result;

        Message msg;
        if (result.isError) {
            ProgressUtility.hide(activityRef.get(), "1");
            errorMessage = result.errorString;
            // Error code 1003 sets the message to null, so receivers get a null errString for that
            // code.
            if (result.code != null && result.code.trim().length() > 0 && result.code
                    .equalsIgnoreCase("1003")) {
                errorMessage = null;
            }
            // Each failed request is reported to the UI handler first; a generic error message follows
            switch (pendingCount) {
                case 8: {
                    boolean registerFlag;
                    try {
                        // String.valueOf(-1L) is "-1", so this tests whether a comment with id
                        // "-1" is still in the feed. Any exception from the lookup counts as not
                        // found.
                        registerFlag = feed.findComment(String.valueOf(-1L)) != null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        registerFlag = false;
                    }
                    HashMap<Object, Object> map = new HashMap<>();
                    map.clear();
                    map.put("errString", errorMessage);
                    map.put("registerFlag", registerFlag);
                    handler.sendMessage(handler.obtainMessage(1, pendingCount, 4, map));
                    break;
                }
                case 7:
                case 44:
                case 84:
                case 88:
                case 99:
                case 128:
                case 129:
                case 130:
                case 131:
                case 321:
                case 322:
                case 333:
                case 334: {
                    String[] params = request.requestParam;
                    HashMap<Object, Object> map = new HashMap<>();
                    map.put("errString", errorMessage);
                    map.put("feed", feed);
                    // Only type 130 adds a feedId, taken from the fourth request parameter. Its
                    // params must have at least four entries.
                    if (pendingCount == 130)
                        map.put("feedId", params[3]);
                    handler.sendMessage(handler.obtainMessage(1, pendingCount, 4, map));
                    break;
                }
                case 6:
                case 9:
                case 123:
                case 319:
                case 342: {
                    if (pendingCount == 9) {
                        if (activeFragment != null && activeFragment.h0())
                            activeFragment.stopRefreshing();
                    } else if (pendingCount == 123) {
                        selectedComment.isLiked = false;
                        selectedComment.likesCount--;
                    } else if (pendingCount == 319) {
                        selectedComment.isMarked = false;
                        selectedComment.marksCount--;
                    }
                    HashMap<Object, Object> map = new HashMap<>();
                    map.clear();
                    map.put("errString", errorMessage);
                    map.put("feed", feed);
                    handler.sendMessage(handler.obtainMessage(1, pendingCount, 4, map));
                    break;
                }
                case 343:
                case 472:
                    handler.sendMessage(handler.obtainMessage(1, pendingCount, 4, extras.get("error")));
                    break;
                case 136:
                    // The notification is cancelled only when error_code is absent or "200" and
                    // gotResponse is absent or not "exception".
                    if ((!extras.containsKey("error_code") || extras.get("error_code").equals("200"))
                            && (!extras.containsKey("gotResponse") || !extras.get("gotResponse").equals("exception"))) {
                        cancelNotification();
                    }
                    isLoading = true;
                    if (errorMessage == null || errorMessage.length() <= 0)
                        errorMessage = getString(Strings.feed_details_unavailable);
                    // what -1 carries the text to show. The screen then closes because the feed
                    // could not be loaded. A FEED_FLAGGED status sets result 101 first, so the
                    // caller sees it.
                    handler.sendMessage(handler.obtainMessage(-1, 0, 0, errorMessage));

                    if (result.response.get("status") != null && result.response.get("status").equals("FEED_FLAGGED"))
                        this.setResult(101);
                    isNavigating = true;
                    finish();
                    break;
                case 367:
                    ProgressUtility.hide(activityRef.get(), "1");
                    if (errorMessage == null || errorMessage.length() <= 0)
                        errorMessage = getString(Strings.feed_details_unavailable);
                    handler.sendMessage(handler.obtainMessage(-1, 1, 1, errorMessage));
                    if (result.response.get("status") != null && result.response.get("status").equals("FEED_FLAGGED")) {
                        this.setResult(101);
                        // For a flagged feed an extra what 1 message is posted with arg2 3, the
                        // success code, on top of the error text.
                        handler.sendMessage(handler.obtainMessage(1, pendingCount, 3));
                    }
                    break;
                case 573:
                    ProgressUtility.hide(activityRef.get(), "1");
                    break;
                default:
                    break;
            }
            msg = handler.obtainMessage(2, -134, 3);
        } else {
            // On success arg2 is 3. Types that return early here post nothing, and the shared send
            // at the end is skipped.
            switch (pendingCount) {
                case 6:
                case 342: {
                    Log.d(logTag, "HashMap :: updateLikeDataBase()");
                    HashMap<Object, Object> map = new HashMap<>();
                    map.put("errString", errorMessage);
                    map.put("feed", feed);
                    msg = handler.obtainMessage(1, pendingCount, 3, map);
                    break;
                }
                case 7:
                    setResult(101);
                    msg = handler.obtainMessage(1, pendingCount, 3);
                    break;
                case 9: {
                    if (activeFragment != null && activeFragment.h0())
                        activeFragment.stopRefreshing();
                    HashMap<Object, Object> map = new HashMap<>();
                    map.clear();
                    map.put("errString", "");
                    map.put("feed", feed);
                    msg = handler.obtainMessage(1, pendingCount, 3, map);
                    break;
                }
                case 10:
                    return result;
                case 88:
                case 99:
                    setResult(101);
                    msg = handler.obtainMessage(1, pendingCount, 3, request.mResponse.response);
                    break;
                case 136:
                    result.isHandled = true;
                    isLoading = false;
                    cancelNotification();
                    msg = handler.obtainMessage(1, pendingCount, 3);
                    break;
                case 290: {
                    String searchString = (String) ((HashMap<String, Object>) request.extraInfo)
                            .get("searchString");
                    // Mention search results are dropped if the input or its filter is gone. They
                    // are also dropped when the search text differs from the filter's last
                    // constraint, ignoring case, so a slow reply cannot overwrite newer
                    // suggestions.
                    if (commentInput == null || commentInput.getAdapter() == null
                            || ((MentionAdapter) commentInput.getAdapter()).mentionFilter == null)
                        return result;
                    CharSequence lastConstraint = ((MentionAdapter) commentInput.getAdapter()).mentionFilter.lastConstraint;
                    if (lastConstraint == null || !searchString.equalsIgnoreCase(lastConstraint.toString()))
                        return result;
                    msg = handler.obtainMessage(1, pendingCount, 3);
                    break;
                }
                case 367: {
                    ProgressUtility.hide(activityRef.get(), "1");
                    setResult(101);
                    String responseMsg = "";
                    HashMap<?, ?> dataMap = (HashMap<?, ?>) extras.get("data");
                    // The message is read from data.success.message. It stays empty when there is
                    // no success entry, and becomes "null" if that entry has no message.
                    if (dataMap != null && dataMap.containsKey("success")) {
                        responseMsg = "" + ((HashMap<?, ?>) dataMap.get("success")).get("message");
                    }
                    msg = handler.obtainMessage(1, pendingCount, 3, responseMsg);
                    break;
                }
                case 467:
                    CustomToast.show(activityRef.get(),
                            archived ? getString(Strings.archived_sccessfully)
                                    : getString(Strings.unarchived_sccessfully),
                            0);
                    return result;
                case 573:
                    // Posts its own what 2 message with the type in both args and skips the shared
                    // send.
                    handler.sendMessage(handler.obtainMessage(2,
                            pendingCount, pendingCount));
                    return result;
                case 128:
                case 343:
                    msg = handler.obtainMessage(1, pendingCount, 3);
                    break;
                case 525:
                case 526:
                    msg = handler.obtainMessage(1, pendingCount, 3, (HashMap<?, ?>) extras.get("data"));
                    break;
                case 129:
                    ProgressUtility.hide(activityRef.get(), "1");
                    return result;
                case 131:
                    result.isHandled = true;
                    msg = handler.obtainMessage(1, pendingCount, 3, request.extraInfo);
                    break;
                default:
                    return result;
            }
        }
        handler.sendMessage(msg);

        return result;
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped at once, since no reload will come to stop it.
        if (Utility.isNetworkAvailable(activityRef.get())) {
            forceReload();
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    public class ColorLinkSpan extends ClickableColorSpan {
        public ColorLinkSpan(int color) {
            super(color);
        }

        @Override
        public void onClick2(View widget) {
        }
    }
}
