package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Colors;
import com.ms.engage.Dimens;
import com.ms.engage.Engage;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.Styles;
import com.ms.engage.callback.FeedListener;
import com.ms.engage.callback.RequestListener;
import com.ms.engage.communication.CommentParser;
import com.ms.engage.model.AppSettings;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedCache;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.LikeStore;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.queue.TransactionQueue;
import com.ms.engage.transaction.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.HtmlUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.IconDrawable;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.option.OptionListener;
import com.ms.engage.widget.piechart.PieChartListener;
import com.ms.engage.widget.piechart.PieSlice;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.RecyclerItemListener;

import ms.imfusion.comm.ICacheModifiedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity
        implements View.OnClickListener, DialogInterface.OnCancelListener, View.OnFocusChangeListener, FeedListener,
        RequestListener, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener, PieChartListener,
        RecyclerItemListener, OptionListener, ReactionView.OnReactionListener
{
    private static String logTag = "FDV";
    private Button actionButton;
    View rootView;
    private MentionMultiAutoCompleteTextView commentInput;
    private String feedId;
    // feed details data
    public Feed feed;
    private boolean isConversation;
    private boolean fromLink;
    // Comments data
    private final Vector<FeedComment> commentList = new Vector<>();
    private boolean isLoading = false;
    private PopupWindow actionPopup;

    private int selectedIndex = -1;
    public boolean canReply = false;
    private boolean canHide = false;
    private boolean hasMore = false;
    private boolean hasPendingRefresh = false;
    private boolean hasPendingUpdate = false;
    Bundle extras;
    private RadioGroup radioGroup;
    private final ArrayList<Integer> menuIds = new ArrayList<>();
    private final static String TAG = FeedDetailsView.class
            .getSimpleName();
    private Dialog dialog;
    private Dialog secondaryDialog;

    private PieSlice pieChart = null;

    public static final int[] pieColors = {Colors.pie_c1,
            Colors.pie_c2, Colors.pie_c3, Colors.pie_c4,
            Colors.pie_c5, Colors.pie_c6, Colors.pie_c7,
            Colors.pie_c8, Colors.pie_c9, Colors.pie_c10};

    // Listeners and requests receive the activity through this weak reference.
    private WeakReference<FeedDetailsView> activityRef;

    public class ColorLinkSpan extends ClickableColorSpan {
        public ColorLinkSpan(int color) {
            super(color);
        }

        @Override
        public void onClick2(View view) {

        }
    }

    /**
     * This function is used for changing screen from push/external link
     */
    private void handlePushIntent() {

        Log.d(logTag, "________________________PUSH TEST FEED ID: " + feedId);
        // The "from" extra must equal "c2dm" exactly. This branch, like the third, only shows the
        // spinner and then falls through to the request below with the flag false.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null &&
                ("" + getIntent().getExtras().getString("from")).equals("c2dm")) {
            findViewById(ResourceIds.progress_large).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.feed_details_swipeRefreshLayout).setVisibility(View.GONE);
            Log.d(logTag, "________________________PUSH TEST FROM C2DM,SEND REQUEST");
        } else if (fromLink) {
            findViewById(ResourceIds.progress_large).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.feed_details_swipeRefreshLayout).setVisibility(View.GONE);
            isLoading = true;
            RequestUtility
                    .requestFeedDetails(activityRef.get(),
                            activityRef.get(), feedId, true);
            return;

        } else if (loadFeedFromId(feedId)) {
            findViewById(ResourceIds.progress_large).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.feed_details_swipeRefreshLayout).setVisibility(View.GONE);
            Log.d(logTag, "________________________PUSH TEST FEED ID NOT PRESENT IN CACHE,SEND REQUEST");
        } else {
            isLoading = false;
            LikeStore.needsRefresh = false;
            feed = FeedCache.getInstance().getFeed(feedId);
            cancelNotification();
            Log.d(logTag, "________________________PUSH TEST FEED ID ALREADY PRESENT IN CACHE");
            // When setFeedDetailsData2 returns false, the feed is neither marked read nor
            // populated, and no request is sent.
            if (setFeedDetailsData2()) {
                if ((feed instanceof PollFeedData)) {
                    // Each counter is decremented only while it is non-zero, so it never goes
                    // below 0. A poll lowers the poll count and the total; any other feed lowers
                    // the feed count and the total.
                    if (LikeStore.unreadPollCount != 0)
                        LikeStore.unreadPollCount--;
                    if (LikeStore.unreadTotalCount != 0)
                        LikeStore.unreadTotalCount--;
                    FeedCache.getInstance().markPollFeedRead(feedId);
                } else {
                    if (LikeStore.unreadFeedCount != 0)
                        LikeStore.unreadFeedCount--;
                    if (LikeStore.unreadTotalCount != 0)
                        LikeStore.unreadTotalCount--;
                    HashMap map = new HashMap();
                    FeedCache.getInstance().markFeedRead(feedId, map);
                }
                populateFeed();
            }
            return;
        }

        isLoading = true;
        RequestUtility
                .requestFeedDetails(activityRef.get(), activityRef
                        .get(), feedId, false);
    }

    /**
     * This function is used for showing keyboard
     */
    private void showKeyboard() {
        // Does nothing once the activity reference is unset or cleared.
        if (activityRef == null || activityRef.get() == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The value 1 is InputMethodManager.SHOW_IMPLICIT.
            imm.showSoftInput(commentInput, 1);
            commentInput.setCursorVisible(true);
        }
    }

    /**
     * This function is used for getting username
     *
     * @return String type
     */
    private String getUserName() {
        // Never returns null. With no current user or no name, the result is the empty string.
        String fullName = "";
        if (Engage.currentUser != null) {
            if (Engage.currentUser.name != null) {
                fullName = Engage.currentUser.name;
            }
        }
        return fullName;
    }

    /**
     * This function is used for showing Action Menu at Details Screen
     */
    private void showActionMenu() {

        boolean canDelete = Utility.canDelete(feed);
        boolean isTaskOwner = Utility.isTaskOwner(feed);
        boolean canEdit = Utility.canEdit(feed,
                activityRef.get());
        boolean canFlag = Utility.canFlag(feed,
                activityRef.get());
        boolean canHide = Utility.canHide(feed);
        if (isPollFeed()) {
            PollFeedData pollFeedData = (PollFeedData) feed;
            // A poll that already has responses cannot be edited, whatever Utility.canEdit
            // returned.
            if (!pollFeedData.approval.getResponses()
                    .isEmpty()) {
                canEdit = false;
            }
        }
        if (isConversation) {
            buildConversationMenu();

            // Reads the field this.canHide, not the local canHide declared above; the local value
            // only governs the non-conversation branch. The fixed positions 5, 6 and 2 depend on
            // the order buildConversationMenu fills menuIds: a starred feed has its archive entry
            // at 5, any other at 6.
            if (this.canHide) {
                PollFeedData pollFeedObj = (PollFeedData) feed;
                int resId = pollFeedObj.isArchived ? Strings.str_dm_unarchive_conversation : Strings.str_dm_archive_conversation;
                menuIds.set(feed.isStarred ? 5 : 6, resId);
                if (!pollFeedObj.isMuted)
                    menuIds.set(2, Strings.str_dm_mute);
            }

            if (!canDelete)
                menuIds.remove(Integer.valueOf(Strings.str_delete));

            if (!canEdit)
                menuIds.remove(Integer.valueOf(Strings.str_edit));
        } else {
            buildTaskMenu();
            if (!canHide)
                menuIds.remove(Integer.valueOf(Strings.str_hide_feed));

            if (!Engage.isRestrictedUser && isGroupFeed(feed)) {
                // The visibility entry goes only when visibility is non-null but blank. A null
                // visibility keeps it.
                if (feed.visibility != null && feed.visibility.trim().isEmpty()) {
                    menuIds.remove(Integer.valueOf(Strings.str_visibility));
                }


                if (!isTaskOwner) {
                    // A non-owner of a "T" feed keeps "view task", and any other non-owner loses
                    // both task entries. An owner keeps "add a task" and loses "view task".
                    if (feed.feedType.equalsIgnoreCase("T")) {
                        menuIds.remove(Integer.valueOf(Strings.str_add_a_task));
                    } else {
                        menuIds.remove(Integer.valueOf(Strings.str_add_a_task));
                        menuIds.remove(Integer.valueOf(Strings.view_task));
                    }
                } else {
                    menuIds.remove(Integer.valueOf(Strings.view_task));
                }
                if (!canDelete)
                    menuIds.remove(Integer.valueOf(Strings.str_delete));

                if (!canEdit)
                    menuIds.remove(Integer.valueOf(Strings.str_edit));

            } else {
                menuIds.remove(Integer.valueOf(Strings.str_visibility));

                if (!isTaskOwner) {
                    if (feed.feedType.equalsIgnoreCase("T")) {
                        menuIds.remove(Integer.valueOf(Strings.str_add_a_task));
                    } else {
                        menuIds.remove(Integer.valueOf(Strings.str_add_a_task));
                        menuIds.remove(Integer.valueOf(Strings.view_task));
                    }
                } else {
                    menuIds.remove(Integer.valueOf(Strings.view_task));
                }

                if (!canDelete)
                    menuIds.remove(Integer.valueOf(Strings.str_delete));

                if (!canEdit)
                    menuIds.remove(Integer.valueOf(Strings.str_edit));
            }

            if (!canFlag)
                menuIds.remove(Integer.valueOf(Strings.str_flag_this_feed));
        }
        if (isPollFeed()) {
            // For a poll, edit survives only while the approval status is "request", any case. Add
            // colleagues is always removed.
            if (!((PollFeedData) feed).approval.getStatus()
                    .equalsIgnoreCase("request"))
                menuIds.remove(Integer.valueOf(Strings.str_edit));
            menuIds.remove(Integer.valueOf(Strings.add_colleagues_btn));
        }
        int[] arr = new int[menuIds.size()];

        for (int i = 0; i < menuIds.size(); i++)
            arr[i] = menuIds.get(i);

        View anchor = findViewById(ResourceIds.image_action_btn);

        // Without the anchor view no popup is built, and actionPopup keeps its earlier value.
        if (anchor != null) {
            actionPopup = UiUtility
                    .createPopupMenu(arr,
                            activityRef.get(), new CommentOptionListener(),
                            getString(Strings.copy_link_conv));
            // The popup sits at the top right, inset horizontally by arrow_padding and vertically
            // by half the header bar height plus arrow_padding.
            actionPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT,
                    (int) getResources().getDimension(
                            Dimens.arrow_padding),
                    (int) (getResources().getDimension(
                                    Dimens.headerbar_height) / 2 +
                            (int) getResources().getDimension(
                                    Dimens.arrow_padding)
                    ));
        }
    }

    private String resolveFeedType(String feedType) {
        // Case-sensitive: only "QZ" uses the quiz report type. feedType must not be null.
        if (feedType.equals("QZ")) {
            return AppSettings.quizReportType;
        } else {
            return AppSettings.defaultReportType;
        }
    }

    private String getCommentText() {
        // Works only while secondaryDialog is built and contains the ed_comment field.
        return ((EditText) secondaryDialog.findViewById(ResourceIds.ed_comment)).getText().toString();
    }

    private void showPostAsDialog() {
        dialog = UiUtility.createConfirmDialog(
                activityRef.get(), activityRef
                        .get(), Strings.str_post_as, Strings.post_as_msg);
        dialog.setCancelable(true);
        // Both buttons get the same tag, so the click handler has to tell them apart by view id.
        dialog.findViewById(ResourceIds.signout_yes_btn_id).setTag(
                "QuestionComment");
        ((TextView) dialog.findViewById(ResourceIds.signout_yes_btn_id))
                .setText(Strings.str_one_answer);
        dialog.findViewById(ResourceIds.signout_no_btn_id).setTag(
                "QuestionComment");
        ((TextView) dialog.findViewById(ResourceIds.signout_no_btn_id))
                .setText(Strings.one_comment_str);
        dialog.show();
    }

    private String toYesNo(int status) {
        String stringStatus = "N";
        // Status 0 gives "Y"; 1 and every other value give "N".
        switch (status) {
            case 0:
                stringStatus = "Y";
                break;
            case 1:
                stringStatus = "N";
                break;
            default:
                break;
        }
        return stringStatus;
    }

    private String extractIdFromUrl(String url) {
        int startIndex;
        int endIndex;

        // Returns the last path segment. For example, ".../feeds/123?x=1" gives "123", and a URL
        // with no '/' is returned whole. When there is a '?', it must come after the last '/', or
        // substring throws.
        if (url.contains("?")) {
            startIndex = url.lastIndexOf('/') + 1;
            endIndex = url.lastIndexOf('?');
            return url.substring(startIndex, endIndex);
        } else {
            startIndex = url.lastIndexOf('/') + 1;
            return url.substring(startIndex);
        }
    }

    private int computePageCount() {
        // Comments come in pages of 20. For example, 45 comments give 45 / 20 + 1 = 3. Because 45
        // % 20 is not 0, a set selectedIndex makes it 4. Exactly 40 comments give 3 with nothing
        // added.
        int pageCount = commentList.size() / 20 + 1;
        if (!isConversation) {
            if (commentList.size() % 20 != 0) {
                if (selectedIndex != -1)
                    pageCount += 1;
            }
        } else {
            if (commentList.size() % 20 != 0) {
                if (selectedIndex != -1 && selectedIndex != 0 && !hasPendingRefresh) {
                    pageCount += 1;
                }
            }
            if (hasPendingRefresh)
                hasPendingRefresh = false;
            // Side effect: every conversation call clears hasPendingRefresh and sets selectedIndex
            // to the comment count. From then on, a partial page adds one more page unless the
            // feed had no comments and selectedIndex became 0.
            selectedIndex = feed.comments.size();
        }
        return pageCount;
    }

    private boolean isNotClosed() {
        // A null feed or a null type also counts as not closed. Only type "C", any case, counts as
        // closed.
        return !(feed != null && feed.feedType != null && feed.feedType
                .equalsIgnoreCase("C"));
    }

    private void sendRsvp(int buttonBackgroundID) {
        String status = toYesNo(buttonBackgroundID);
        String message = getCommentText();
        // Nothing is sent when the chosen answer already matches the current status, compared
        // ignoring case.
        if (!status.equalsIgnoreCase(feed.eventStatus)) {
            // Order: user id, new status, dialog text, feed id.
            String[] additionalData = new String[4];
            additionalData[0] = "" + Engage.userId;
            additionalData[1] = status;
            additionalData[2] = message;
            additionalData[3] = feed.id;

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("feed_event_status",
                    feed.eventStatus);

            String link = "https://"
                    + Engage.subDomain + "."
                    + Engage.hostDomain
                    + "/api/events/" + feed.eventId + "/"
                    + "rsvp.json";

            Transaction json = new Transaction(1,
                    "POST", link, Utility.getRequestHeaders(),
                    130,
                    additionalData, LikeStore.transactionCache, activityRef.get(), map,
                    1);
            TransactionQueue.getInstance().addTransaction(json);
            // The local state changes as soon as the request is queued, without waiting for the
            // server's response.
            feed.eventStatus = status = Utility.toEventStatus(status);
            bindRsvpButton();
            Message message1 = handler.obtainMessage(2,
                    -140,
                    -140, feed);
            handler.sendMessage(message1);
        }
    }

    private void changeVisibility(String newVisibility) {
        String visibility = "";

        // Only the exact "only employees" label selects EMPLOYEE_ONLY. Any other text, in any
        // case, becomes DEFAULT.
        if (newVisibility
                .equalsIgnoreCase(getString(Strings.str_only_employees))) {
            visibility = "EMPLOYEE_ONLY";
        } else {
            visibility = "DEFAULT";
        }

        String[] params = new String[3];
        params[0] = feed.refId;
        params[1] = visibility;
        // The third parameter keeps the visibility from before the change, because feed.visibility
        // is replaced right after queuing.
        params[2] = feed.visibility;

        String url = Constants.apiBaseUrl
                + "feeds/change_feed_visibility.json?id="
                + feed.id
                + "&" + "visibility=" + visibility;
        Transaction json = new Transaction(
                1, "PUT", url,
                Utility.getRequestHeaders(),
                128, params, LikeStore.transactionCache,
                activityRef.get(), params, 1);
        TransactionQueue.getInstance().addTransaction(json);
        feed.visibility = visibility;

        Message message = handler.obtainMessage(2,
                -141, -141,
                feed);
        handler.sendMessage(message);
    }

    private void shareFeed() {
        Intent shareIntent = new Intent(activityRef.get(), ShareScreen.class);
        shareIntent.putExtra("shareValue",
                217);
        shareIntent.putExtra("feedId", feed.id);
        // Poll feeds share the approval content instead of feed.content.
        if (isPollFeed()) {
            shareIntent.putExtra("data",
                    ((PollFeedData) feed).approval.getContent());
            shareIntent.putExtra("isApproval", true);
        } else {
            shareIntent.putExtra("data", feed.content);
        }
        isActivityPerformed = true;
        startActivity(shareIntent);
    }

    private void showRevoteDialog() {
        AlertDialog.Builder builder;
        final AlertDialog dialog;

        builder = new AlertDialog.Builder(activityRef.get(), Styles.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setTitle(getString(Strings.str_revote));
        builder.setMessage(getString(Strings.revote_confirm_msg));
        builder.setPositiveButton(getString(Strings.yes_txt),
                (dialog1, arg1) -> {
                    dialog1.dismiss();
                    clearPollVote();

                });

        builder.setNegativeButton(getString(Strings.no_txt),
                (dialog12, arg1) -> {
                    // Declining clears the pending radio choice, so the old vote stays shown with
                    // nothing newly selected.
                    if (radioGroup != null) {
                        radioGroup.clearCheck();
                    }
                    dialog12.dismiss();
                });

        dialog = builder.create();
        dialog.show();
    }

    private void postComment(int commentType) {
        String comment = UiUtility
                .getRawText(commentInput.getText());
        FeedComment commentObject;
        commentObject = new CommentParser()
                .createComment(String.valueOf(--Constants.tempCommentId), comment,
                        Engage.userLogin, "Android",
                        String.valueOf(System.currentTimeMillis()),
                        Engage.userId, getUserName(), false, 0, false);
        commentObject.commentType = commentType;

        commentObject.format = "PLAIN";

        if (commentType == 1) {
            commentObject.formattedText = UiUtility
                    .parseMentions(commentObject, commentObject.text, commentObject.mentions);
        }
        if ((isConversation ? AppSettings.conversationCommentOrder : Engage.commentSortOrder)
                .equalsIgnoreCase("NTO")) {
            // With "NTO" ordering the new comment goes to the top. A pinned comment at index 0
            // keeps its place, so the new one goes in at index 1. Any other ordering appends it at
            // the end.
            if (feed.comments.isEmpty()
                    || !feed.comments.get(0).isPinned)
                feed.comments.add(0, commentObject);
            else
                feed.comments.add(1, commentObject);
        } else
            feed.comments.add(
                    commentObject);
        showComments(feed.comments);
        RequestUtility
                .sendComment("[]", comment,
                        feed.id, commentObject,
                        (ICacheModifiedListener) activityRef.get(), Utility
                                .isRichTextEnabled(activityRef.get()) ? commentObject.format
                                : "");
        // A question feed resets the hint and the button label for the next response.
        if (feed.feedType != null && feed.feedType.equalsIgnoreCase("Q")) {
            commentInput.setHint(Strings.str_write_response);
            commentInput.setText("");
            actionButton.setText(Strings.str_post_as);
        } else
            commentInput.setText("");
        // The summary is recomputed after the new comment has been added to feed.comments.
        feed.likeInfo.summary = UiUtility
                .getLikeSummary(feed);
    }

    private void updatePollStatus(String pollStatus) {

        // Anyone who can reply gets no poll status area at all. Only status "O" builds the voting
        // UI, and status "A" or a pinned feed shows the pin row.
        if (canReply) {
            rootView.findViewById(
                    ResourceIds.feed_status_outer_layout).setVisibility(
                    View.GONE);
        } else {
            if (pollStatus != null) {
                if (pollStatus.equalsIgnoreCase("O")) {
                    rootView.findViewById(
                            ResourceIds.feed_status_outer_layout_add_reaction)
                            .setVisibility(View.INVISIBLE);
                    rootView.findViewById(
                            ResourceIds.your_vote_layout).setVisibility(
                            View.VISIBLE);
                    rootView.findViewById(
                            ResourceIds.poll_layout).setVisibility(
                            View.GONE);

                    // A blank or whitespace-only vote counts as not voted.
                    if (feed.myVote != null && feed.myVote.trim().length() > 0) {
                        TextView view = (TextView) rootView
                                .findViewById(ResourceIds.poll_your_vote);
                        view.setText(HtmlUtility.Parser.fromHtml("<font color='0'>"
                                + getString(Strings.your_vote_txt) + "</font>" + " " + UiUtility
                                .getVoteText(feed, true)));

                        rootView.findViewById(
                                ResourceIds.voteLayout).setVisibility(
                                View.GONE);

                        IconDrawable.Builder pieDrawable = new IconDrawable.Builder(
                                activityRef.get(), (char) 0xf074,
                                Utility.getIconTypeface(activityRef
                                        .get()));
                        pieDrawable.setColor(getResources().getColor(
                                Colors.black_dark));
                        pieDrawable.setSize(12);
                        IconDrawable revoteIcon = pieDrawable.build();

                        TextView convStatus = (TextView) rootView
                                .findViewById(ResourceIds.revote_view);

                        convStatus.setCompoundDrawablesWithIntrinsicBounds(
                                revoteIcon, null, null, null);
                        rootView.findViewById(
                                ResourceIds.revote_view).setVisibility(
                                View.VISIBLE);

                        rootView.findViewById(
                                ResourceIds.revote_view).setOnClickListener(
                                activityRef.get());

                        hidePollViews();
                    } else {
                        String str = "<font color='0'>"
                                + getString(Strings.your_vote_txt) + "</font>"
                                + " " + getString(Strings.not_voted_txt) + " ";
                        TextView view = (TextView) rootView
                                .findViewById(ResourceIds.poll_your_vote);
                        view.setText(HtmlUtility.Parser.fromHtml(str));
                        rootView.findViewById(
                                ResourceIds.pollResultDivider)
                                .setVisibility(View.GONE);
                        rootView.findViewById(
                                ResourceIds.revote_view).setVisibility(
                                View.GONE);
                        rootView.findViewById(
                                ResourceIds.voteLayout).setVisibility(
                                View.VISIBLE);
                        setupVoteOptions();
                    }

                    if (feed.creatorId != null
                            && feed.creatorId.equalsIgnoreCase(Engage.userId)) {
                        TextView view = (TextView) rootView
                                .findViewById(ResourceIds.poll_action_btn);
                        view.setVisibility(View.VISIBLE);
                        IconDrawable.Builder pieDrawable = new IconDrawable.Builder(
                                activityRef.get(), (char) 0xf681,
                                Utility.getIconTypeface(activityRef
                                        .get()));
                        pieDrawable.setColor(getResources().getColor(
                                Colors.black_dark));
                        pieDrawable.setSize(12);
                        view.setCompoundDrawablesWithIntrinsicBounds(
                                pieDrawable.build(), null, null, null);

                        rootView.findViewById(
                                ResourceIds.poll_dot_txt)
                                .setVisibility(View.VISIBLE);
                        view.setOnClickListener(activityRef.get());
                        if (feed.isPollClosed) {
                            rootView.findViewById(
                                    ResourceIds.poll_dot_txt)
                                    .setVisibility(View.GONE);
                            view.setText(Strings.str_reopen);
                        } else {
                            // While the poll is open, the dot appears only next to an existing
                            // vote.
                            if (feed.myVote == null
                                    || feed.myVote.trim().length() == 0) {
                                rootView.findViewById(
                                        ResourceIds.poll_dot_txt)
                                        .setVisibility(View.GONE);
                            }
                            view.setText(Strings.str_close_poll);
                        }
                        // The tag repeats the label just set, reopen or close, so the click
                        // handler can tell which action was shown.
                        view.setTag(view.getText().toString());
                    }
                    if (feed.pollCloseDate != null && !feed.pollCloseDate.isEmpty()) {
                        rootView.findViewById(
                                ResourceIds.poll_close_date_layout)
                                .setVisibility(View.VISIBLE);
                        TextView pollClosedTime = (TextView) rootView
                                .findViewById(ResourceIds.poll_close_date_view);

                        if (!feed.isPollClosed) {
                            long pollMillis = Long
                                    .parseLong(feed.pollCloseDate);
                            // A 10-digit value is taken as seconds and multiplied by 1000 to give
                            // milliseconds; a 13-digit value is used as it is. Long.parseLong
                            // throws on text that is not a number.
                            if (("" + feed.pollCloseDate).length() == 10)
                                pollMillis = pollMillis * 1000;
                            pollClosedTime.setTextColor(getResources()
                                    .getColor(Colors.grey));
                            pollClosedTime
                                    .setText(getString(Strings.voting_closes)
                                            + " "
                                            + TimeUtility.formatDateTime(pollMillis, Engage.dateFormat));
                        } else {
                            pollClosedTime
                                    .setText(Strings.poll_closed_txt);
                            pollClosedTime.setTextColor(getResources()
                                    .getColor(Colors.light_red));
                        }

                    } else {
                        if (feed.isPollClosed) {
                            rootView.findViewById(
                                    ResourceIds.poll_close_date_layout)
                                    .setVisibility(View.VISIBLE);
                            TextView pollClosedTime = (TextView) rootView
                                    .findViewById(ResourceIds.poll_close_date_view);
                            pollClosedTime
                                    .setText(Strings.poll_closed_txt);
                            pollClosedTime.setTextColor(getResources()
                                    .getColor(Colors.light_red));
                        } else {
                            rootView.findViewById(
                                    ResourceIds.poll_close_date_layout)
                                    .setVisibility(View.GONE);
                        }
                    }

                    Log.d(logTag,
                            " Feed is poll closed:: " + feed.isPollClosed);
                    // A closed poll hides the dot, the revote view and the poll views at the end,
                    // overriding whatever the branches above made visible.
                    if (feed.isPollClosed) {
                        rootView.findViewById(
                                ResourceIds.poll_dot_txt).setVisibility(
                                View.GONE);
                        rootView.findViewById(
                                ResourceIds.revote_view).setVisibility(
                                View.GONE);
                        hidePollViews();
                    }

                } else if (pollStatus.equalsIgnoreCase("A") || feed.isPinned) {
                    rootView.findViewById(
                            ResourceIds.feed_status_outer_layout_pin_it)
                            .setVisibility(View.VISIBLE);
                    rootView.findViewById(
                            ResourceIds.feed_status_outer_layout_add_reaction)
                            .setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
