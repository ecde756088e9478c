package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.h_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Colors;
import com.ms.engage.Engage;
import com.ms.engage.Layouts;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.callback.OnCommentEventListener;
import com.ms.engage.callback.OnFeedEventListener;
import com.ms.engage.model.ContactCache;
import com.ms.engage.model.ConversationConfig;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.LikeMember;
import com.ms.engage.model.LikeStore;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.network.HttpRequest;
import com.ms.engage.transport.RequestQueue;
import com.ms.engage.utils.DialogUtils;
import com.ms.engage.utils.FeedRequests;
import com.ms.engage.utils.ServerConfig;
import com.ms.engage.utils.TextFormatter;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.piechart.ChartUtils;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.player.OnPlayerEventListener;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnRecyclerItemListener;

import com.ms.engage.Cache.EngageUser;
import ms.imfusion.comm.ICacheModifiedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener, View.OnFocusChangeListener, OnFeedEventListener, OnCommentEventListener, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.j_2, OnChartValueSelectedListener,
        OnRecyclerItemListener, OnPlayerEventListener, ReactionView.OnReactionListener {

    private static final String TAG = FeedDetailsView.class.getSimpleName();
    // These are the ten slice colours given to the poll pie chart.
    public static final int[] pieColors = {Colors.pie_c1, Colors.pie_c2, Colors.pie_c3,
            Colors.pie_c4, Colors.pie_c5,
            Colors.pie_c6, Colors.pie_c7,
            Colors.pie_c8, Colors.pie_c9,
            Colors.pie_c10};
    // The referenced activity is passed as the context, click listener, chart listener and
    // response listener throughout this class.
    private WeakReference<FeedDetailsView> mRef;
    Bundle fromBundle;
    View rootView;
    public Feed feed;
    private List<String> choiceList = null;
    private final Vector<FeedComment> commentList = new Vector<>();
    private EmptyRecyclerView commentsRecycler;
    private boolean isConversation;
    private Dialog optionsDialog;
    private boolean focusChart = false;
    private CommentsAdapter commentAdapter;
    private boolean canHide = false;
    // -1 means no selection. It is reset to -1 whenever conversation comments are repopulated.
    private int selectedIndex = -1;
    private boolean isRefreshPending;
    private boolean isEditMode = false;
    private boolean isLoadingMore = false;
    private boolean hashtagsEnabled = false;

    // The two branches differ only in order. Text containing anchor tags is linkified before the
    // HTML is set, and other text is linkified after. Hashtags are enabled only for
    // non-conversation feeds with hashtags on and links allowed.
    private void setFormattedText(final String text, TextView lableIdTxt) {
        if (text.contains("<a href=")) {
            Utility.linkify(lableIdTxt, mRef.get(), false,
                    true, !isConversation && hashtagsEnabled && feed.allowLinks);
            lableIdTxt.setText(TextFormatter.Compat.fromHtml(text));
        } else {
            lableIdTxt.setText(TextFormatter.Compat.fromHtml(text));
            Utility.linkify(lableIdTxt, mRef.get(), false,
                    true, !isConversation && hashtagsEnabled && feed.allowLinks);
        }
    }

    // Only the close button dismisses this dialog, because it cannot be cancelled. The approval
    // buttons are hidden.
    private void showApprovalResult(String msg, Boolean success) {
        Dialog dialog = new Dialog(mRef.get());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(Layouts.approve_dialog);
        dialog.findViewById(ResourceIds.approvalBtns).setVisibility(View.GONE);
        dialog.findViewById(ResourceIds.closeBtnLayout).setVisibility(View.VISIBLE);

        ContactCache.getContact(feed.senderId);

        ((TextView) dialog.findViewById(ResourceIds.message))
                .setText(TextFormatter.Compat.fromHtmlWithFlags(msg, Html.FROM_HTML_MODE_COMPACT));


        ((TextView) dialog.findViewById(ResourceIds.icon)).setText(Strings.far_fa_exclamation_triangle);

        if (!success) {
            ((TextView) dialog.findViewById(ResourceIds.icon)).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(ResourceIds.title)).setText("Success");
        } else {
            ((TextView) dialog.findViewById(ResourceIds.title)).setText(Strings.decline_req_title);
        }
        ((TextView) dialog.findViewById(ResourceIds.icon)).setTextColor(b.h.e.a_2.a(mRef.get(),
                Colors.red));

        dialog.findViewById(ResourceIds.btnClose).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    // The reply is shown at once. It is inserted with an empty id and the current time in
    // milliseconds, and commentCount and lastComment are updated before the POST is queued. A null
    // feed does nothing and sends no request. The feed parameter shadows the field, but the URL,
    // the post values and the refresh all use this.feed.
    private void postComment(String msg, String feedDTOId, Feed feed) {
        if (feed != null) {
            FeedComment reply;
            // The server expects the values in this order: DTO id, message, session id, feed id.
            String[] postvalues = {feedDTOId, "" + msg, Engage.sessionId, this.feed.feedId};
            reply = new FeedComment("", feedDTOId, Engage.userName, "Android", "" + System.currentTimeMillis(), Engage.userId);
            reply.senderName = getUserName();
            reply.senderName = Utility.formatName(reply.senderName);
            reply.message = msg;
            reply.updatedAt = reply.createdAt;
            // Index 0 keeps the newest comment first in feed.comments.
            feed.comments.insertElementAt(reply, 0);
            feed.commentCount = feed.commentCount + 1;
            feed.lastComment = "" + msg;
            // Each comma separated value is an option index whose vote count goes up by one
            Vector<String> users = Utility.split(msg, ",");
            // Only entries that parse as integers and already have a count in optionVotes are
            // incremented. Unknown indexes are never added. For example, with optionVotes {2=3},
            // the message "2,x,7" makes it {2=4}: "x" is skipped and 7 is ignored.
            for (int k = 0; k < users.size(); k++) {
                int userId;
                try {
                    userId = Integer.parseInt("" + users.get(k));
                } catch (NumberFormatException e) {
                    continue;
                }
                Integer votes = feed.optionVotes.get(userId);
                if (votes != null) {
                    feed.optionVotes.put(userId, votes + 1);
                }
            }
            String feedURL = ServerConfig.baseUrl + "feeds/" + this.feed.feedId + "/comment.json";
            HttpRequest request = new HttpRequest(1, "POST", feedURL,
                    Utility.getRequestHeaders(), 129, postvalues,
                    LikeStore.callbackHandler, mRef.get(), reply, 1);

            RequestQueue.getInstance().addRequest(request);
            // The list and poll status are refreshed right after queueing, without waiting for the
            // server response.
            showComments(this.feed.comments);
            updatePollStatus(this.feed.feedType);
        }
    }

    // Only the close-poll label closes the poll, and any other action reopens it. The local poll
    // state is changed immediately, without waiting for the server response.
    private void showConfirmDialog(final String title, String message, final String action) {

        final h_2 dialog = DialogUtils.createConfirmDialog(
                (Activity) mRef.get(), mRef.get(), title, message);
        dialog.setCancelable(true);
        dialog.setTitle(title);

        // The confirm layout may lack either button, so each listener is attached only when its
        // view exists.
        if (dialog.findViewById(ResourceIds.signout_yes_btn_id) != null) {
            dialog.findViewById(ResourceIds.signout_yes_btn_id)
                    .setOnClickListener(v -> {
                        dialog.dismiss();
                        if (action.equals(getString(Strings.str_close_poll))) {
                            // 333 is sent for closing and 334 for every other action.
                            FeedRequests.sendPollAction(feed.feedId, 333,
                                    (ICacheModifiedListener) mRef.get());
                            // Closing clears pollEndDate, while reopening leaves it unchanged.
                            feed.isClosed = true;
                            feed.pollEndDate = null;
                        } else {
                            FeedRequests.sendPollAction(feed.feedId, 334,
                                    (ICacheModifiedListener) mRef.get());
                            feed.isClosed = false;
                        }
                        updatePollStatus(feed.feedType);
                    });
        }
        if (dialog.findViewById(ResourceIds.signout_no_btn_id) != null) {
            dialog.findViewById(ResourceIds.signout_no_btn_id).setOnClickListener(
                    v -> dialog.dismiss());
        }

        dialog.show();
    }

    // "M" shows status and due date. "S" hides the due date and shows the status only when
    // campaignStatus is non-empty. "I" reuses the due date row for the campaign status and the
    // status row for the campaign name. A null or any other type hides both rows.
    private void updateMilestoneStatus(String status, String dueDate, String fTp, String campaignStatus, String campaignName, String campaignID) {

        if (fTp != null && fTp.equals("M")) {
            rootView.findViewById(ResourceIds.milestone_status_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(ResourceIds.milestone_due_date_layout).setVisibility(View.VISIBLE);

            TextView statusTxt = rootView.findViewById(ResourceIds.status_txt);
            statusTxt.setText(status);
            statusTxt.setVisibility(View.VISIBLE);

            TextView dueDateTxt = rootView.findViewById(ResourceIds.due_date_txt);
            dueDateTxt.setText(dueDate);
            dueDateTxt.setVisibility(View.VISIBLE);
        } else if (fTp != null && (fTp.equals("I") || fTp.equals("S"))) {
            if(fTp.equals("S")) {
                rootView.findViewById(ResourceIds.milestone_due_date_layout).setVisibility(View.GONE);
                if (campaignStatus != null && !campaignStatus.isEmpty()) {
                    rootView.findViewById(ResourceIds.milestone_status_layout).setVisibility(View.VISIBLE);
                    TextView statusTxt = rootView.findViewById(ResourceIds.status_txt);
                    statusTxt.setText(campaignStatus);
                }
                else {
                    rootView.findViewById(ResourceIds.milestone_status_layout).setVisibility(View.GONE);
                }
            }
            else {
                if (campaignStatus != null && !campaignStatus.isEmpty()) {
                    rootView.findViewById(ResourceIds.milestone_due_date_layout).setVisibility(View.VISIBLE);

                    TextView dueDateLabel = rootView.findViewById(ResourceIds.due_date_label);
                    // The row labels are replaced here, and nothing in this method sets them back
                    // for the other types.
                    dueDateLabel.setText(Strings.str_status);

                    TextView dueDateTxt = rootView.findViewById(ResourceIds.due_date_txt);
                    dueDateTxt.setText(campaignStatus);

                    if (campaignName != null && !campaignName.isEmpty()) {
                        rootView.findViewById(ResourceIds.milestone_status_layout).setVisibility(View.VISIBLE);

                        TextView statusLabel = rootView.findViewById(ResourceIds.status_label);
                        statusLabel.setText(Strings.str_campaign);

                        TextView statusTxt = rootView.findViewById(ResourceIds.status_txt);
                        String text = "<font color='39372'>" + campaignName + "</font>";
                        statusTxt.setText(TextFormatter.Compat.fromHtml(text));

                        // The status row is clickable only when a campaign id exists, and its tag
                        // carries that id to onClick.
                        if (campaignID != null && !campaignID.isEmpty()) {
                            rootView.findViewById(ResourceIds.milestone_status_layout).setOnClickListener(mRef.get());
                            rootView.findViewById(ResourceIds.milestone_status_layout).setTag(campaignID);
                        }
                    }
                } else {
                    rootView.findViewById(ResourceIds.milestone_due_date_layout).setVisibility(View.GONE);
                    rootView.findViewById(ResourceIds.milestone_status_layout).setVisibility(View.GONE);
                }
            }

        } else {
            rootView.findViewById(ResourceIds.milestone_status_layout).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.milestone_due_date_layout).setVisibility(View.GONE);
        }

    }

    // This is true only for a non-null feed whose category is "GRP" (ignoring case) and that
    // should show the join button.
    private boolean isGroupFeed(Feed feed) {
        if (feed != null && feed.category != null)
            if (feed.category.equalsIgnoreCase("GRP"))
                return shouldShowJoinButton(feed);
        return false;
    }

    private void setupPieChart(ArrayList<String> choices) {
        final PieChart chart = rootView.findViewById(ResourceIds.chart1);

        if (focusChart)
            chart.requestFocus();

        int sum = 0;
        for (Map.Entry<Integer, Integer> integerIntegerEntry : feed.optionVotes.entrySet()) {
            sum += integerIntegerEntry.getValue();
        }

        // A zero vote total hides the chart and skips the options list, which also keeps the
        // division below from running with a zero sum.
        if (sum != 0) {
            chart.setVisibility(View.VISIBLE);

            chart.setUsePercentValues(true);
            chart.getDescription().setEnabled(false);
            chart.setExtraOffsets(5, 10, 5, 5);

            chart.setDragDecelerationFrictionCoef(0.95f);

            chart.setDrawHoleEnabled(false);
            chart.setTransparentCircleColor(Color.WHITE);
            chart.setTransparentCircleAlpha(110);

            chart.setTransparentCircleRadius(32f);

            chart.setDrawCenterText(true);

            chart.setRotationAngle(270);
            chart.setRotationEnabled(false);
            chart.setHighlightPerTapEnabled(true);

            chart.getLegend().setEnabled(false);

            chart.setEntryLabelColor(Color.WHITE);
            chart.setEntryLabelTextSize(ChartUtils.convertDpToPixel(12f));

            ArrayList<PieEntry> entries = new ArrayList<>();

            for (int i = 0; i < choices.size(); i++) {
                int id = i;

                // With four options and an empty first one, vote counts are keyed from 1
                if (feed.options.size() == 4 && feed.options.get(0).isEmpty())
                    id++;
                // A choice with no recorded count is drawn as 0 votes.
                Integer value = feed.optionVotes.get(id);
                value = value == null ? 0 : value;
                // This is the share of all votes in optionVotes. For example, counts 1 and 3 give
                // a sum of 4, so the slices are 25% and 75%, and the second label reads "<choice>
                // 3 [75%]".
                float per_val = value * 100f / sum;

                // The entry carries the vote key and the feed id so the chart selection listener
                // can map a tapped slice back to its option.
                PieEntry entry = new PieEntry(per_val, choices.get(i) + " " + value + " [" + Math.round(per_val) + "%]", id, feed.feedId);
                entries.add(entry);
            }
            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setColors(pieColors, mRef.get());

            dataSet.setSliceSpace(2f);
            dataSet.setSelectionShift(1f);
            chart.invalidate();

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(5f);
            data.setValueTextColor(Color.WHITE);
            chart.setData(data);
            chart.getLegend().setEnabled(false);
            chart.setOnChartValueSelectedListener(mRef.get());
            setupOptionsList(rootView, entries);
        } else {
            chart.setVisibility(View.GONE);
        }
    }

    // The comment list is shown only for feeds whose type is not "O" and only when a response is
    // given. A type "O" feed, or a null response, falls through to the options pie chart instead.
    private void showComments(Vector<FeedComment> response) {
        try {
            if (!feed.feedType.equalsIgnoreCase("O") && response != null) {
                if (!isConversation) {
                    // The adapter is given this same Vector, so it is cleared and refilled in
                    // place rather than replaced.
                    commentList.clear();
                    commentList.addAll(response);
                } else {
                    populateVisibleFeeds(response);
                    selectedIndex = -1;
                }

                // The recycler is found and configured only once. The adapter is rebuilt on every
                // call, so the closed state from isNotClosed() is captured at that moment.
                if (commentsRecycler == null) {
                    commentsRecycler = findViewById(ResourceIds.comments_recycler_id);
                    commentsRecycler.setVisibility(View.VISIBLE);
                    commentsRecycler.setNestedScrollingEnabled(false);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                    mLayoutManager.b(true);
                    commentsRecycler.setLayoutManager(mLayoutManager);
                    mLayoutManager.a(true);
                    commentsRecycler.setPlayerSelector(g.a.a.c_2.a);
                }
                commentAdapter = new CommentsAdapter(mRef.get(), mRef.get(), mRef.get(), Layouts.feed_comment_item, commentList, mediaCache, isNotClosed(), mRef.get());
                commentAdapter.setFeedId(feed.feedId);
                commentAdapter.setCanHide(canHide);
                if (!isConversation)
                    updateCommentVisibility();
                else {
                    if (canAddVote()) {
                        updateReactions(true);
                    } else {
                        updateReactions(false);
                    }
                }

                commentsRecycler.setAdapter(commentAdapter);
                commentsRecycler.setCacheManager(commentAdapter);

                View view = findViewById(ResourceIds.nestedScroll);
                // This stops the parent from taking touch events away from the nested scroll area.
                view.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                ArrayList<String> data;
                if (feed.feedType.equalsIgnoreCase("O")) {
                    findViewById(ResourceIds.optionsRecycler)
                            .setVisibility(View.GONE);
                    // This is the same four-options-with-empty-first rule as the vote keys. The
                    // options are copied before the empty entry is dropped, so feed.options itself
                    // keeps all four.
                    if (feed.options.size() == 4 && feed.options.get(0).isEmpty()) {
                        data = new ArrayList<>(feed.options);
                        data.remove(0);
                    } else
                        data = feed.options;
                } else {
                    findViewById(ResourceIds.optionsRecycler)
                            .setVisibility(View.GONE);
                    data = feed.options;
                }
                setupPieChart(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void extractUrls(URLSpan[] urls) {
        if (urls.length > 0) {
            choiceList = new ArrayList<>();
            for (URLSpan span : urls) {
                String url = span.getURL();
                if (!url.contains("http")) {
                    if (url.contains("tel") || url.contains("mailto")) {
                        url = url.substring(url.indexOf(":") + 1);
                    } else
                        continue;
                }
                choiceList.add(url);
            }
        }
    }


    // Load-more is turned off when the comment count row is hidden, or when selectedIndex is a
    // known position below 20. With -1 (no selection), it is enabled. For "NTO" order it appears
    // at the top, otherwise at the bottom.
    private void updateCommentVisibility() {
        if (!isConversation) {
            if (rootView.findViewById(ResourceIds.comment_txt_count).getVisibility() == View.VISIBLE) {
                if (selectedIndex < 20 && selectedIndex != -1) {
                    commentAdapter.setLoadMoreBottom(false);
                    commentAdapter.setLoadMoreTop(false);
                    return;
                }
            } else {
                commentAdapter.setLoadMoreBottom(false);
                commentAdapter.setLoadMoreTop(false);
                return;
            }

            if (Engage.commentOrder.equalsIgnoreCase("NTO")) {
                commentAdapter.setLoadMoreTop(true);
            } else {
                commentAdapter.setLoadMoreBottom(true);
            }


        } else {
            if (rootView.findViewById(ResourceIds.comment_txt_count).getVisibility() == View.VISIBLE) {
                // Conversations also turn load-more off when selectedIndex equals commentCount,
                // and they read the order from ConversationConfig instead of Engage.
                if ((selectedIndex < 20 && selectedIndex != -1) || selectedIndex == feed.commentCount) {
                    commentAdapter.setLoadMoreBottom(false);
                    commentAdapter.setLoadMoreTop(false);
                    return;
                }
            } else {
                commentAdapter.setLoadMoreBottom(false);
                commentAdapter.setLoadMoreTop(false);
                return;
            }
            if (ConversationConfig.commentOrder.equalsIgnoreCase("NTO")) {
                commentAdapter.setLoadMoreTop(true);
            } else {
                commentAdapter.setLoadMoreBottom(true);
            }
        }
    }

    // Only PollFeedData supplies liker lists. For any other feed, the names are null and the text
    // is just the current user's name. At most two names are listed, and the rest are summarised
    // as ", +N". Names are appended after a leading space.
    private String buildLikersText(Feed dumyFeed) {
        ArrayList<String> buddieDotNames = null;
        ArrayList<String> buddieDotId = null;
        ArrayList<LikeMember> likeMembersList = null;
        if (dumyFeed instanceof PollFeedData) {
            buddieDotNames = ((PollFeedData) dumyFeed).likerNames;
            buddieDotId = ((PollFeedData) dumyFeed).likerIds;
            likeMembersList = ((PollFeedData) dumyFeed).likers;
        }

        int missedMembers = 0;
        StringBuilder likeMembers = new StringBuilder(" ");
        try {
            int countNames = 0;
            if (buddieDotNames == null) {
                likeMembers = new StringBuilder(
                        Engage.userName);
            } else {
                // The count comes from the id list, while names are read at the same index, so the
                // id and name lists must stay parallel.
                countNames = buddieDotId.size();
                if (countNames > 0) {
                    if (countNames <= 2) {
                        for (int i = 0; i < countNames; i++) {
                            String memberName = buddieDotNames.get(i);

                            if (memberName == null
                                    || memberName
                                    .equalsIgnoreCase(getString(Strings.unknown))) {
                                EngageUser buddy = ContactCache.getContact(buddieDotId.get(i));
                                if (buddy == null) {
                                    missedMembers++;
                                    continue;
                                } else {
                                    memberName = buddy.name;
                                }
                            }
                            likeMembers.append(memberName).append(", ");
                        }
                        if (likeMembers.toString().trim().length() > 0
                                && likeMembers.lastIndexOf(",") > -1)
                            likeMembers = new StringBuilder(likeMembers.substring(0,
                                    likeMembers.lastIndexOf(",")));
                    } else {
                        // With more than two likers, the names are read from likers rather than
                        // likerNames. Both lists are still indexed 0 and 1.
                        for (int i = 0; i < 2; i++) {
                            String name = likeMembersList.get(i).name;
                            if (name == null
                                    || name.equalsIgnoreCase(getString(Strings.unknown))) {
                                EngageUser buddy = ContactCache.getContact(buddieDotId.get(i));
                                if (buddy == null) {
                                    missedMembers++;
                                    continue;
                                } else
                                    name = buddy.name;
                            }
                            likeMembers.append(name).append(", ");
                        }
                        if (likeMembers.toString().trim().length() > 0
                                && likeMembers.lastIndexOf(",") > -1)
                            likeMembers = new StringBuilder(likeMembers.substring(0,
                                    likeMembers.lastIndexOf(",")));
                    }
                } else
                    likeMembers = new StringBuilder(Engage.userName);
            }

            if (buddieDotId != null) {
                // A single liker who cannot be resolved is shown as the current user's name.
                if (missedMembers == 1 && buddieDotId.size() == 1) {
                    likeMembers = new StringBuilder(
                            Engage.userName);
                } else if (buddieDotId.size() == 2) {
                    switch (missedMembers) {
                        case 1:
                            likeMembers.append(", +").append(buddieDotId.size() - 1);
                            break;
                        case 2:
                            // When both of two likers are unresolved, the text becomes the user's
                            // full name plus ", +1".
                            likeMembers = new StringBuilder(Engage.userFullName + ", +" + (buddieDotId.size() - 1));
                            break;
                    }
                } else if (buddieDotNames != null && buddieDotNames.size() > 2) {
                    // additionalLikeCount is added to the liker ids beyond the first two. For
                    // example, 5 ids and "3" give ", +6". A non-numeric value throws here and
                    // falls through to the catch below.
                    if (dumyFeed.additionalLikeCount != null && !dumyFeed.additionalLikeCount.isEmpty() && !dumyFeed.additionalLikeCount.equals("0"))
                        likeMembers.append(", +").append((buddieDotId.size() - 2 + Integer.parseInt(dumyFeed.additionalLikeCount)));
                    else {
                        switch (missedMembers) {
                            case 0:
                                likeMembers.append(", +").append((buddieDotId
                                        .size() - 2));
                                break;
                            case 1:
                                likeMembers.append(", +").append((buddieDotId
                                        .size() - 1));
                                break;
                            case 2:
                                likeMembers = new StringBuilder(Engage.userFullName + ", +" + (buddieDotId.size() - 2));
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            likeMembers = new StringBuilder(
                    Engage.userName);
        }
        return likeMembers.toString();
    }

    // The view's tag must be the feed id as a String.
    private void openQuizList(View v, String displayFormat) {
        String feedId = (String) v.getTag();
        Intent intent = new Intent(mRef.get(), QuizPlayerList.class);
        intent.putExtra("feedID", feedId);
        intent.putExtra("category", displayFormat);
        isStartingActivity = true;
        startActivity(intent);
    }

    // Options are collected in a fixed order, and no dialog is shown when none apply or the
    // comment is null. Downvote is offered in conversations too.
    private void showCommentOptions(FeedComment comment) {
        if (comment != null) {
            ArrayList<Integer> options = new ArrayList<>();
            if (!comment.hasVoted && !isConversation && comment.voteType == 1 && !comment.votingDisabled)
                options.add(Strings.str_upvote);
            if (comment.likeCount != 0 && !isConversation)
                options.add(comment.voteType == 1 ? Strings.str_view_upvotes : Strings.str_view_like);
            if (!comment.hasVoted && !comment.votingDisabled)
                options.add(Strings.str_downvote);
            if (comment.voteType == 1 && !isConversation && comment.downVoteCount > 0)
                options.add(Strings.str_view_downvote);
            if (feed.senderId.equals(Engage.userId))
                options.add(comment.isBestAnswer ? Strings.str_undo_answer : Strings.str_accept_answer);
            if (comment.senderId.equals(Engage.userId))
                options.add(Strings.str_delete_answer);

            if (!options.isEmpty()) {
                int[] items = new int[options.size()];
                for (int i = 0; i < options.size(); i++) {
                    items[i] = options.get(i);
                }
                optionsDialog = DialogUtils.createOptionsDialog(items, this, new CommentOptionListener(comment));
                // The title is padded by 20dp on the left, 15dp at the top and bottom, and 0 on
                // the right.
                optionsDialog.findViewById(ResourceIds.title)
                        .setPadding(Utility.dpToPx(20, mRef.get()), Utility.dpToPx(15, mRef.get()), 0,
                                Utility.dpToPx(15, mRef.get()));
                optionsDialog.show();
            }
        }
    }

    private void requestFeedAction(Feed targetFeed, String action) {
        FeedRequests.sendFeedAction(targetFeed, (ICacheModifiedListener) mRef.get(), action);
    }

    // The shared reaction lists are cleared first, so the list screen does not show members from a
    // previous feed.
    private void openReactionList(String feedId, String type) {
        LikeStore.reactionMembers.clear();
        LikeStore.reactionMembersByType.clear();
        Intent intent = new Intent(mRef.get(), ListMemberReactionListView.class);
        intent.putExtra("feedId", feedId);
        intent.putExtra("type", type);
        intent.putExtra("from", 1);
        // The six counts must stay in first-to-sixth order.
        ArrayList<String> reactionCounts = new ArrayList<>();
        reactionCounts.add(String.valueOf(feed.firstReactionCount));
        reactionCounts.add(String.valueOf(feed.secondReactionCount));
        reactionCounts.add(String.valueOf(feed.thirdReactionCount));
        reactionCounts.add(String.valueOf(feed.fourthReactionCount));
        reactionCounts.add(String.valueOf(feed.fifthReactionCount));
        reactionCounts.add(String.valueOf(feed.sixthReactionCount));
        intent.putStringArrayListExtra("reactionCount", reactionCounts);
        intent.putExtra("inital_reaction_type", type);
        isStartingActivity = true;
        startActivityForResult(intent, 4);
    }
}
