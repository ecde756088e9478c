package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Colors;
import com.ms.engage.Drawables;
import com.ms.engage.Layouts;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.callback.ResponseListener;
import com.ms.engage.callback.UpdateListener;
import com.ms.engage.data.ApprovalData;
import com.ms.engage.model.ConfigurationCache;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedCache;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.utils.CoreValueUtil;
import com.ms.engage.utils.DateUtil;
import com.ms.engage.utils.HtmlParser;
import com.ms.engage.utils.PreferencesUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomToast;
import com.ms.engage.widget.piechart.PieChartListener;
import com.ms.engage.widget.popup.PopupListener;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.RecyclerItemListener;
import com.ms.engage.widget.span.TagSpan;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Screen for a single feed item. It either shows the item itself (body, comments, attachments,
 * approval card) or, for some categories, opens another screen and finishes.
 */
@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements
        View.OnClickListener, DialogInterface.OnCancelListener, View.OnFocusChangeListener,
        ResponseListener, UpdateListener, ExpandableListView.OnChildClickListener,
        SwipeRefreshLayout.OnRefreshListener, PieChartListener,
        RecyclerItemListener, PopupListener, ReactionView.ReactionListener {

    private static String logTag = "FDV";

    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean ideaAccessible;

    View rootView;
    private WeakReference<FeedDetailsView> activityRef;
    Bundle extras;
    public Feed feed;

    private EmptyRecyclerView commentsRecycler;

    private final Vector<FeedComment> commentList = new Vector<FeedComment>();

    // Empty means the source tab is not known yet. recordFeedView fills it from feed.sourceTab
    // when it can.
    private String fromTab = "";
    // Stays -1 for conversations. It becomes 0 only when every comment counted by the feed is
    // already in feed.comments.
    private int selectedIndex = -1;

    public boolean canReply = false;
    private boolean canHide = false;

    private boolean hasLoaded = false;
    private int pendingCount;

    private boolean hasMore = false;

    private boolean isLoading = false;

    private String feedId;

    private boolean archived = false;

    private boolean isConversation;
    private CommentsAdapter commentAdapter;

    private boolean hasPendingUpdate = false;

    private boolean fromNotification;


    // The base onClick2 does nothing. Each use overrides it with the real tap action.
    public class ColorLinkSpan extends ClickableColorSpan {
        public ColorLinkSpan(int paramAnonymousInt) {
            super(paramAnonymousInt);
        }

        @Override
        public void onClick2(View paramAnonymousView) {
        }
    }

    // The progress dialog is shown before marking the feed read. A failure in markAsRead is only
    // logged, so sharing still goes ahead.
    private void processAndShareFeed() {
        ProgressDialogHandler.show(this.activityRef.get(), getString(Strings.processing_str), true, false, "1");
        try {
            FeedCache.getInstance().markAsRead(this.feed.messageId, true);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        RequestUtility.shareFeed(this.feed, this.activityRef.get());
    }

    // Same order as processAndShareFeed: show progress, try to mark read, then open, even if
    // marking read failed.
    private void processAndOpenFeed() {
        ProgressDialogHandler.show(this.activityRef.get(), getString(Strings.processing_str), true, false, "1");
        try {
            FeedCache.getInstance().markAsRead(this.feed.messageId, true);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        RequestUtility.openFeed(this.feed, this.activityRef.get());
    }

    // Sends the viewed request at most once per feedId, as long as FeedCache.viewedFeeds keeps the
    // key. A null feed is stored as "", so the id still counts as viewed.
    private void recordFeedView() {
        if (!FeedCache.viewedFeeds.containsKey(this.feedId)) {
            Feed localObject = this.feed;
            if (localObject != null) {
                localObject.isUnread = false;
                // A PollFeedData feed is treated as a direct message. This flag is sent with the
                // request and also steers the layout later.
                this.isConversation = (localObject instanceof PollFeedData);
            }
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("from", 9);
            params.put("isDirectMessage", Boolean.valueOf(this.isConversation));
            // sourceTab 1 maps to "tab1" and 2 maps to "tab3". Any other value leaves fromTab
            // empty.
            if (this.fromTab.length() == 0 && this.feed != null) {
                int i = this.feed.sourceTab;
                if (i == 1) {
                    this.fromTab = "tab1";
                } else if (i == 2) {
                    this.fromTab = "tab3";
                }
            }
            params.put("fromTab", this.fromTab);
            RequestUtility.sendFeedViewedRequest(this.activityRef.get(), this.activityRef.get(), this.feedId, params);
            HashMap<String, Object> localHashMap = FeedCache.viewedFeeds;
            String str = this.feedId;
            Feed localObject1 = this.feed;
            if (localObject1 == null) {
                localHashMap.put(str, "");
            } else {
                localHashMap.put(str, localObject1);
            }
        }
    }

    // Acts only for a conversation already in the conversation map. It marks the feed unread, asks
    // for a fresh copy and puts this feed at the head of conversationFeeds.
    private void restoreFeedFromCache() {
        if ((FeedCache.getConversationMap().containsKey(this.feedId)) && (this.isConversation)) {
            if (this.feed != null) {
                this.feed.isUnread = true;
            }
            RequestUtility.requestConversationFeed(this.feedId, this.activityRef.get(), this.activityRef.get());
            FeedCache.conversationFeeds.add(0, this.feed);
            updateToolbar();
        }
    }

    // Expects feed to be a PollFeedData, because of the cast below. Callers reach it through
    // isPollFeed().
    private void showApprovalLayout() {
        findViewById(ResourceIds.feed_status_outer_layout_add_reaction).setVisibility(View.INVISIBLE);
        ApprovalData approvalObj = ((PollFeedData) feed).approvalData;
        // For these two types only the reaction area is hidden. The approval card keeps whatever
        // visibility it already had.
        if (approvalObj.getType().equalsIgnoreCase("FORM_SUBMISSION")
                || approvalObj.getType().equalsIgnoreCase("FEEDBACK_REQUEST"))
            return;


        RelativeLayout localRelativeLayout = (RelativeLayout) findViewById(ResourceIds.approveLayout);
        localRelativeLayout.setVisibility(View.VISIBLE);
        if (!approvalObj.getActions().isEmpty()) {
            findViewById(ResourceIds.buttonLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(ResourceIds.buttonLayout).setVisibility(View.GONE);
        }

        findViewById(ResourceIds.approvalBtn).setOnClickListener(this.activityRef
                .get());
        findViewById(ResourceIds.declineBtn).setOnClickListener(this.activityRef
                .get());
        TextView greetingMessage = (TextView) this.findViewById(ResourceIds.greetingMsg);
        greetingMessage.setText(HtmlParser.Companion.fromHtml(Utility.getFormattedName(this.feed.senderName) + approvalObj.getMessage()));
        greetingMessage.setClickable(true);
        greetingMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Timestamps in seconds are padded to milliseconds
        String startDate = this.feed.createdAt;
        // A 10-digit value is taken as seconds. For example, "1700000000" becomes "1700000000000"
        // milliseconds, which is the form passed to DateUtil.formatDate.
        if (startDate.length() == 10) {
            startDate = startDate + "000";
        }

        // The completed date is parsed in every status branch except "request" and the course/LMS
        // branch. Pending requests therefore do not need a numeric completed date.
        String endDate = approvalObj.getCompletedDate();
        if (endDate.length() == 10) {
            endDate = endDate + "000";
        }

        TextView localTextView1 = (TextView) localRelativeLayout.findViewById(ResourceIds.status);
        TextView localTextView2 = (TextView) findViewById(ResourceIds.approvalCompletedDate);
        TextView localTextView3;
        // The status is checked before the type. COURSE_CERTIFICATE_MESSAGE and
        // LMS_PRIVATE_MESSAGE reach their branch only when the status is none of request, approve,
        // share_story or expired.
        if (approvalObj.getStatus().equalsIgnoreCase("request")) {
            localTextView1.setBackgroundResource(Drawables.orange_circle);
            localTextView1.setText(Strings.far_fa_exclamation);
            localTextView2.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), Colors.podcast_color));
            localTextView2.setText(Strings.pending);

            if (approvalObj.getType().equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
                localTextView3 = (TextView) this.findViewById(ResourceIds.requestCloseLabel);
                localTextView3.setText(Strings.str_request_story);
            } else {
                localTextView3 = (TextView) this
                        .findViewById(ResourceIds.requestCloseLabel);
                localTextView3.setText(Strings.str_request_pending);
            }

        } else if (approvalObj.getStatus().equalsIgnoreCase("approve")) {

            localTextView1
                    .setBackgroundResource(Drawables.green_circle);
            localTextView1.setText(Strings.far_fa_check);
            localTextView2.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), Colors.award_request_initiated_color));
            localTextView2.setText(DateUtil.formatDate(Long
                    .parseLong(endDate)));
            localTextView3 = (TextView) this
                    .findViewById(ResourceIds.requestCloseLabel);
            localTextView3.setText(Strings.str_request_completed);
        } else if (approvalObj.getStatus().equalsIgnoreCase("share_story")) {

            localTextView1
                    .setBackgroundResource(Drawables.green_circle);
            localTextView1.setText(Strings.far_fa_check);
            localTextView2.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), Colors.award_request_initiated_color));
            localTextView2.setText(DateUtil.formatDate(Long
                    .parseLong(endDate)));
            // This second color call overrides the one above, so a shared story shows its date in
            // black.
            localTextView2.setTextColor(ContextCompat.getColor(this.activityRef.get(), Colors.black));
            localTextView3 = (TextView) this
                    .findViewById(ResourceIds.requestCloseLabel);
            localTextView3.setText(Strings.str_story_request_completed);
        } else if (approvalObj.getStatus().equalsIgnoreCase("expired")) {

            localTextView1
                    .setBackgroundResource(Drawables.gray_circle1);
            localTextView1.setText(Strings.far_fa_times);
            localTextView2.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), Colors.grey));
            localTextView2.setText(DateUtil.formatDate(Long
                    .parseLong(endDate)));
            localTextView3 = (TextView) this
                    .findViewById(ResourceIds.requestCloseLabel);
            localTextView3.setText(Strings.str_request_expired);
        } else if (approvalObj.getType().equalsIgnoreCase("COURSE_CERTIFICATE_MESSAGE")
                || approvalObj.getType().equalsIgnoreCase("LMS_PRIVATE_MESSAGE")) {
            findViewById(ResourceIds.award_table_layout).setVisibility(View.GONE);
            findViewById(ResourceIds.iconLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.statusLayout).setVisibility(View.GONE);
            // For LMS private messages the feed body is bound with an empty first argument, and
            // the greeting is hidden in favour of that body.
            if (approvalObj.getType().equalsIgnoreCase("LMS_PRIVATE_MESSAGE")) {
                bindFeedContent("", this.feed.postType);
                findViewById(ResourceIds.greetingMsg).setVisibility(View.GONE);
            }

            this.feed.showActions = this.feed.canShowActions;
        } else {

            localTextView1.setBackgroundResource(Drawables.red_circle);
            localTextView1.setText(Strings.far_fa_times);
            localTextView2.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), Colors.red));
            localTextView2.setText(DateUtil.formatDate(Long
                    .parseLong(endDate)));
            localTextView3 = (TextView) this
                    .findViewById(ResourceIds.requestCloseLabel);
            localTextView3.setText(Strings.str_request_declined);
        }
        TextView startDateText = (TextView) this.findViewById(ResourceIds.approvalStartDate);
        // The start date is always parsed, so feed.createdAt must hold digits here, in seconds or
        // milliseconds.
        startDateText.setText(DateUtil.formatDate(Long.parseLong(startDate)));
        // Story collection requests reuse the award card but hide every award row. They also
        // return early, so none of the award fields below are filled.
        if (approvalObj.getType().equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {

            hasPendingUpdate = true;

            TextView btnText = (TextView) findViewById(ResourceIds.approvalBtnTxt);
            btnText.setText(Strings.str_share_your_story);
            // The button tags carry the approval type, so the shared click handler can tell which
            // kind of request was tapped.
            findViewById(ResourceIds.approvalBtn).setTag(
                    "STORY_COLLECTION_REQUEST");
            findViewById(ResourceIds.declineBtn).setTag(
                    "STORY_COLLECTION_REQUEST");
            ((TextView) findViewById(ResourceIds.toAward))
                    .setMovementMethod(SafeLinkMovementMethod.getInstance());
            findViewById(ResourceIds.award_table_layout).setVisibility(View.GONE);
            findViewById(ResourceIds.awardPointsLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.coreValueLayoutCell).setVisibility(View.GONE);
            findViewById(ResourceIds.awardMessageLayout).setVisibility(View.GONE);
            bindMentionText(((TextView) findViewById(ResourceIds.toAward)),
                    approvalObj);
            // Hides the normal feed actions for story requests.
            this.feed.showActions = false;

            return;
        } else if (approvalObj.getType().equalsIgnoreCase("NOTE_APPROVAL")) {

            ((TextView) this.findViewById(ResourceIds.toAward)).setMovementMethod(SafeLinkMovementMethod
                    .getInstance());
            ((TextView) this.findViewById(ResourceIds.toAward)).setHighlightColor(0x00000000);

            // Note approvals reuse the award card. The category row shows the note permission and
            // the name row shows the link-sharing state.
            TagSpan.Builder builder = new TagSpan.Builder(activityRef.get());
            builder.setCornerRadius(2.0f);
            builder.setPadding(0.0f);
            builder.setMargin(0);
            SpannableString ss2 = new SpannableString(approvalObj.getNoteTitle());
            // Tapping the note title opens the note screen. Flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the span does not grow when text is typed at
            // its edges.
            ss2.setSpan(new ColorLinkSpan(activityRef.get().getResources().getColor(Colors.theme_selector)) {
                @Override
                public void onClick2(View paramAnonymousView) {
                    super.onClick2(paramAnonymousView);
                    Intent localIntent = new Intent(FeedDetailsView.this.activityRef.get(), NotesDetailsViewKt.class);
                    localIntent.putExtra("noteId", approvalObj.getNoteId());
                    localIntent.putExtra("FROM_LINK", true);
                    isActivityPerformed = true;
                    startActivity(localIntent);
                }
            }, 0, ss2.length(), 33);
            builder.append(ss2, activityRef.get().getResources().getColor(Colors.transparentColor));

            // The text is replaced only when the builder produced something, for example a
            // non-empty note title.
            if (builder.getLength() != 0) {
                ((TextView) this.findViewById(ResourceIds.toAward)).setText(builder.build());
            }
            ((TextView) this.findViewById(ResourceIds.toTitle)).setText(getString(Strings.note));

            findViewById(ResourceIds.approvalBtn).setTag("NOTE_APPROVAL");

            findViewById(ResourceIds.declineBtn).setTag("NOTE_APPROVAL");

            TextView coreValuesLbl = (TextView) findViewById(ResourceIds.awardCat);
            coreValuesLbl.setText(approvalObj.getPermission());
            TextView valuesTitle = (TextView) findViewById(ResourceIds.awardCatTitle);
            valuesTitle.setText(getString(Strings.current_permission));
            TextView linkTitle = (TextView) findViewById(ResourceIds.awardNameTitle);
            linkTitle.setText(getString(Strings.str_link_sharing));
            TextView linkValue = (TextView) findViewById(ResourceIds.awardName);
            linkValue.setText(approvalObj.isLinkSharingEnabled() ? Utility.capitalizeFirst(getString(Strings.str_on)) : getString(Strings.str_off));

            (findViewById(ResourceIds.awardPointsLayout)).setVisibility(View.GONE);
            (findViewById(ResourceIds.coreValueLayoutCell)).setVisibility(View.GONE);
            (findViewById(ResourceIds.awardMessageLayout)).setVisibility(View.GONE);

        } else {

            // Plain award approvals tag both buttons with the number 525 instead of a type string.
            findViewById(ResourceIds.approvalBtn).setTag(Integer
                    .valueOf(525));
            findViewById(ResourceIds.declineBtn).setTag(Integer
                    .valueOf(525));
            ((TextView) findViewById(ResourceIds.awardCat))
                    .setText(approvalObj.getAwardCategory());
            ((TextView) findViewById(ResourceIds.awardName))
                    .setText(approvalObj.getAwardName());
            ((TextView) findViewById(ResourceIds.awardPoints))
                    .setText(approvalObj.getAwardPoints());
            ((TextView) findViewById(ResourceIds.awardMessage))
                    .setText(approvalObj.getMessage());
            ((TextView) findViewById(ResourceIds.core_value_tab))
                    .setText(ConfigurationCache.coreValueLabel);
            bindMentionText(((TextView) findViewById(ResourceIds.toAward)),
                    approvalObj);
            FlowLayout layout = (FlowLayout) findViewById(ResourceIds.core_values_approve_cell);
            // With no core values the whole core-value cell is hidden, not just the flow layout.
            if (!approvalObj.getCoreValues().isEmpty()) {
                layout.setVisibility(View.VISIBLE);
                CoreValueUtil.addCoreValueViews(approvalObj.getCoreValues(), layout, true,
                        false, null);
            } else {
                (findViewById(ResourceIds.coreValueLayoutCell)).setVisibility(View.GONE);
            }
        }
    }

    // Does nothing until rootView is set. A private feed without attachment access hides the list
    // whatever its size.
    private void showAttachments() {
        if (this.rootView != null) {
            LinearLayout layout = rootView.findViewById(ResourceIds.attachments_layout);

            if (this.feed.isPrivate) {
                if (!this.feed.hasAttachmentAccess) {
                    layout.setVisibility(View.GONE);
                    return;
                }
            }

            if (this.feed.attachments.size() <= 0) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                Utility.addAttachmentViews(layout, this.feed,
                        this.activityRef.get(), handler, this.feed.id, null);
            }
        }
    }

    // Expects feed to be a PollFeedData. An empty subject hides the subject row.
    private void showDmSubject() {
        String str = ((PollFeedData) this.feed).subject;
        if (!str.isEmpty()) {
            findViewById(ResourceIds.dm_subject_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ResourceIds.dm_subject)).setText(getString(Strings.str_subject) + ":");
            ((TextView) findViewById(ResourceIds.dm_subject_txt)).setText(((PollFeedData) this.feed).subject);
            // The mask 15 is Linkify.ALL: web, email, phone and map links.
            Linkify.addLinks((TextView) findViewById(ResourceIds.dm_subject_txt), 15);
        } else {
            findViewById(ResourceIds.dm_subject_layout).setVisibility(View.GONE);
        }
    }

    // Binds the feed or sends the user elsewhere. It returns false only when the feed is missing
    // or a reader/page screen was opened. Categories 3, 12 and 13 finish but still run the checks
    // after the branch and return true.
    private boolean setFeedDetailsData2() {
        Log.d(logTag, "setFeedDetailsData() - " + this.feed);
        // The view is recorded even when feed is null, and before that is checked.
        if (!this.isLoading) {
            this.recordFeedView();
        }
        if (this.feed == null) {
            CustomToast.show(this.activityRef.get(),
                    this.getString(Strings.feed_details_unavailable), 0);
            this.isActivityPerformed = true;
            this.finish();
            return false;
        } else if (this.feed.category == 3) {
            // Without idea access, the feed link is opened instead of the idea screen.
            if (!this.ideaAccessible) {
                this.openFeedLink();
            } else {
                Intent localObject21 = new Intent(this.activityRef.get(), IdeaDetailView.class);
                localObject21.putExtra("id", this.feed.id);
                this.isActivityPerformed = true;
                this.startActivity(localObject21);
            }
            this.finish();
        } else if (this.feed.category == 13) {
            if (!this.ideaAccessible) {
                this.openFeedLink();
            } else {
                // When url is null, the campaign id comes from link. The id is the last path
                // segment, so ".../campaign/42" gives "42".
                String localObject = this.feed.url;
                if (localObject == null) {
                    localObject = this.feed.link;
                }
                Intent localObjectz = new Intent(this.activityRef.get(), IdeaCampaignDetailActivity.class);
                localObjectz.putExtra("id", localObject.substring(localObject.lastIndexOf("/") + 1));
                this.isActivityPerformed = true;
                this.startActivity(localObjectz);
            }
            this.finish();
        } else {
            if (this.feed.category != -1) {
                // Categories 11, 8, 9 and 15 open outside this screen. 15 goes to the page screen
                // and the others go to the reader post screen.
                if ((this.feed.category == 11) || (this.feed.category == 8) || (this.feed.category == 15) || (this.feed.category == 9)) {
                    Intent localObject22 = new Intent(this.activityRef.get(),this.feed.category == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                    String localObjectz = null;
                    if ((this.feed.url != null) && (this.feed.url.length() > 0) && (this.feed.url.contains("https://"))) {
                        localObjectz = this.feed.url;
                    } else {
                        localObjectz = "https://" + this.feed.url;
                    }
                    if (this.feed.url == null) {
                        localObjectz = this.feed.link;
                    }
                    localObject22.putExtra("url", localObjectz);
                    localObject22.putExtra("feed_id", this.feed.id);
                    localObject22.putExtra("id", localObjectz.substring(localObjectz.lastIndexOf("/") + 1));
                    localObject22.putExtra("isTemp", true);
                    localObject22.putExtra("post_type", this.feed.postType);
                    if(this.feed.title == null)
                        localObject22.putExtra("headertitle", "");
                    else
                        localObject22.putExtra("headertitle", this.feed.title);
                    localObject22.putExtra("showHeaderBar", true);
                    this.isActivityPerformed = true;
                    // This activity is finished before the new screen is started.
                    // FLAG_ACTIVITY_NEW_TASK is set on the intent.
                    finish();
                    localObject22.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(localObject22);
                    return false;
                }
            }
            // Events open in the React screen with the event id and organizer name.
            if (this.feed.category != -1 && this.feed.category == 12) {
                Intent localIntent = new Intent(this.activityRef.get(), RoosterReactActivity.class);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.putExtra("eventID", this.feed.eventId);
                localIntent.putExtra("screenType", "showeventdetails");
                localIntent.putExtra("OrganizerName", this.feed.organizerName);
                this.isActivityPerformed = true;
                startActivity(localIntent);
                finish();
            } else {
                // The action is applied once. After that, actionApplied blocks a repeat on reload.
                if ((this.feed.category == 4) || (this.feed.requiresAction)) {
                    if (!this.feed.actionApplied) {
                        applyFeedAction(this.feed, "ALL");
                    }
                }
                updateToolbar();
                if (rootView == null) {
                    rootView = findViewById(ResourceIds.details_item_layout);
                }

                hideJoinHuddleLayout();
                updateGuestTeamInfo();
                if (!this.isConversation) {
                    if ((this.feed != null) && (this.feed.commentCount == this.feed.comments.size())) {
                        this.selectedIndex = 0;
                    }
                } else {
                    this.selectedIndex = -1;
                }
                String str = this.feed.postType;
                // A null postType or "O" gets no comment list, so commentsRecycler can stay null.
                if ((str != null) && (!str.equalsIgnoreCase("O"))) {

                    // The recycler and its layout manager are set up only once. The adapter is
                    // rebuilt on every call, so it picks up the current canReply and canHide.
                    if (this.commentsRecycler == null) {
                        this.commentsRecycler = ((EmptyRecyclerView) findViewById(ResourceIds.comments_recycler_id));
                        this.commentsRecycler.setVisibility(View.VISIBLE);
                        this.commentsRecycler.setNestedScrollingEnabled(false);
                        LinearLayoutManager smoothScrollLinearLayout = new LinearLayoutManager(
                                FeedDetailsView.this);
                        smoothScrollLinearLayout.b(true);
                        this.commentsRecycler.setLayoutManager(smoothScrollLinearLayout);
                        smoothScrollLinearLayout.a(true);
                        commentsRecycler.setPlayerSelector(g.a.a.c_2.a);
                    }
                    commentAdapter = new CommentsAdapter(this.activityRef.get(),this.activityRef.get(),this.activityRef.get(), Layouts.feed_comment_item, this.commentList, this.handler, this.isCommentOptionEnabled(),this.activityRef.get());
                    updateCommentVisibility();
                    commentAdapter.setFeedId(this.feed.id);
                    commentAdapter.setCanReply(this.canReply);
                    commentAdapter.setCanHide(this.canHide);
                    commentsRecycler.setAdapter(commentAdapter);
                    this.commentsRecycler.setPlayerSelector(g.a.a.c_2.a);
                    this.commentsRecycler.setCacheManager(commentAdapter);

                    // Keeps the parent of the nested scroll view from taking touch events, so the
                    // inner scroll gets the gestures.
                    findViewById(ResourceIds.nestedScroll)
                            .getParent()
                            .requestDisallowInterceptTouchEvent(true);


                }

                // commit writes synchronously, so the "in_details_view" flag is stored before the
                // method goes on.
                SharedPreferences.Editor localObject3 = PreferencesUtil.Companion.getSharedPreferences(this.activityRef.get()).edit();
                localObject3.putBoolean("in_details_view", true);
                localObject3.commit();

                this.scrollToTop();

                updateToUsers();
                if (this.isConversation) {
                    showDmSubject();
                }
                // Runs only until hasLoaded is set, so a reload does not post the message again.
                if (!this.hasLoaded) {
                    hideBookmarkIcon(this.feed);
                    Message localObject6 = handler.obtainMessage(2, -135, 2);
                    handler.sendMessage(localObject6);
                }

                findViewById(ResourceIds.feed_details_swipeRefreshLayout).setVisibility(View.VISIBLE);
                // Pull-to-refresh is turned off for conversations the user can reply to.
                if(this.canReply && this.isConversation){
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
        // This runs after every branch above that does not return, including the ones that
        // finished the activity.
        if (isPollFeed()) {
            showApprovalLayout();

            // Depends on commentsRecycler having been created above.
            this.commentsRecycler.setVisibility(View.VISIBLE);

        }
        if ((this.feed != null) && (this.feed.hasHashtags)) {
            this.updateHashtags();
        }
        return true;
    }

}
