package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Anims;
import com.ms.engage.Colors;
import com.ms.engage.Drawables;
import com.ms.engage.Engage;
import com.ms.engage.NotificationIds;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.callback.PushListener;
import com.ms.engage.callback.UiCallback;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Conversation;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.FeedStore;
import com.ms.engage.model.LikeStore;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.utils.DialogUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.Widget;
import com.ms.engage.widget.piechart.PieChartListener;
import com.ms.engage.widget.piechart.PieSlice;
import com.ms.engage.widget.popup.PopupCallback;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.RecyclerCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener,
        View.OnFocusChangeListener, PushListener, UiCallback, ExpandableListView.OnChildClickListener,
        SwipeRefreshLayout.j_2, PieChartListener, RecyclerCallback, PopupCallback, ReactionView.ReactionListener {
    private String errorMessage = "";
    public Feed feed;
    private MentionMultiAutoCompleteTextView commentInput;
    Bundle extras;
    public boolean canReply = false;
    private boolean hasMore = false;
    private FeedComment selectedComment;
    private String feedId;
    private String category;
    private Dialog dialog, secondaryDialog;
    private boolean feedUpdated = false;
    private boolean isConversation;
    // Ten colours, for indexes 0 to 9.
    public static final int[] pieColors = {Colors.pie_c1, Colors.pie_c2,
            Colors.pie_c3, Colors.pie_c4, Colors.pie_c5,
            Colors.pie_c6, Colors.pie_c7,
            Colors.pie_c8, Colors.pie_c9, Colors.pie_c10};
    private static String logTag = "FDV";
    private boolean hasPendingUpdate = false;
    private DetailFragment activeFragment;
    private PieSlice pieChart = null;
    private boolean isAcknowledged = false;
    private boolean fromNotification;
    View rootView;
    private String likeTargetId = null;
    private WeakReference<FeedDetailsView> activityRef;
    private int selectedPosition = -1;

    // "auto" is sent as the translation target language.
    String locale = "auto";

    // Push payloads carry either an error "code" or a "pushType". When both keys are present,
    // "code" wins. A null or empty map does nothing. UI changes are sent as uiHandler messages
    // with what 2, not made here.
    @Override
    public void gotPush(HashMap data) {
        Log.d(logTag, "gotPush - begin -" + data);
        if (data != null && data.size() > 0) {
            if (data.containsKey("code")) {
                // The value under "code" must be a String. Only these four codes are passed on,
                // and any other code is ignored.
                String errorCode = (String) data.get("code");
                if (errorCode.equals("MSSUB_001") || errorCode.equals("MSSUB_002") || errorCode.equals("ERR_001")
                        || errorCode.equals("ERR_002")) {
                    errorMessage = (String) data.get("text");
                    Message msg = uiHandler.obtainMessage(2, -138, -138, errorMessage);
                    uiHandler.sendMessage(msg);
                }
            } else if (data.containsKey("pushType")) {
                Engage.unreadPushCount = 0;
                // The value under "pushType" must be an Integer. A missing value fails on
                // unboxing.
                int type = ((Integer) data.get("pushType"));
                if (type == 2) {// Delete Feed
                    // Concatenating with "" lets the id be compared whatever its type, so a
                    // numeric 42 becomes "42". feedId must be non-null for the equals call.
                    String pushFeedId = "" + data.get("feedId");
                    if (feedId.equals(pushFeedId)) {
                        if (activeFragment != null) {
                            if (activeFragment.h0()) {
                                activeFragment.G0();
                            }
                        }
                        isNavigating = true;
                        finish();
                    }
                } else if (type == 1 || type == 3) {
                    String pushFeedId = "" + data.get("feedId");
                    if (feed != null && feed.isUnread) {
                        FeedStore.getInstance().setUnread(feed.feedId, false);
                    }
                    if (feed != null) {
                        if (feed.feedId.equals(pushFeedId)) {
                            recordFeedView();

                            // arg2 carries the push type so the handler can tell an update of type
                            // 1 from one of type 3.
                            Message msg = uiHandler.obtainMessage(2, -129, type, data);
                            uiHandler.sendMessage(msg);
                        }
                    }

                    // Only a type 3 push for this same feed marks it as updated.
                    if (type == 3) {
                        if (feedId.equals(pushFeedId)) {
                            feedUpdated = true;
                        }
                    }

                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (mNotifyMgr != null) {
                        mNotifyMgr.cancel(NotificationIds.dynamic_dashboard);
                    }

                    if (activeFragment != null) {
                        if (activeFragment.h0()) {
                            activeFragment.G0();
                        }
                    }

                    String feedId1 = "" + data.get("feedId");
                    if (feedId.equals(feedId1)) {
                        handlePushMessage(data);
                    }
                    String feedId2 = "" + data.get("feedId");
                    if (feedId.equals(feedId2)) {
                        handlePushMessage(data);
                    }
                    if (feed != null && feed.isUnread) {
                        FeedStore.getInstance().setUnread(feed.feedId, false);
                    }
                } else if (type == 4 || type == 5) {
                    if (type == 4) {
                        if (activeFragment != null) {
                            if (activeFragment.h0()) {
                                activeFragment.G0();
                            }
                        }
                        String pushFeedId = "" + data.get("feedId");
                        if (feedId.equals(pushFeedId)) {
                            handlePushMessage(data);
                        }
                    }
                    String feedId2 = "" + data.get("feedId");
                    if (feedId.equals(feedId2)) {
                        handlePushMessage(data);
                    }
                    if (feed != null && feed.isUnread) {
                        FeedStore.getInstance().setUnread(feed.feedId, false);
                    }
                } else if (type == 8) {
                    // Reacts only when the push comes from this feed's author. The feed category
                    // travels as the message object.
                    String from = "" + data.get("from");
                    if (feed != null && feed.fromUserId.equals(from)) {
                        Message msg = uiHandler.obtainMessage(2, -139, -139, feed.feedCategory);
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }
        Log.d(logTag, "gotPush - end -");
    }

    // True only for a PollFeedData whose options are loaded.
    public boolean isPollFeed() {
        return (this.feed instanceof PollFeedData) && ((PollFeedData) this.feed).pollOptions != null;
    }

    // For "NTO" sort order (case-insensitive) the page is loaded with loadFeedPage, and for any
    // other order with loadFeedPageAgain. Conversations read their own sort setting.
    @Override
    public void onReload() {
        if ((isConversation ? Conversation.commentSortOrder
                : Engage.commentSortOrder).equalsIgnoreCase("NTO")) {
            loadFeedPage();
        } else {
            loadFeedPageAgain();
        }

    }

    // Code 343 is handled right here. Every other code becomes a uiHandler message.
    @Override
    public void onUiStale(int type) {
        Log.d(logTag, "UIStale: " + type);
        if (type == 343) {
            handlePushIntent();
        } else {
            Message msg;
            if (type == 403) {
                msg = uiHandler.obtainMessage(2, 403, -132);
            } else if (type == 123) {
                msg = uiHandler.obtainMessage(2, 123, 123);
            } else if (type == 219) {
                msg = uiHandler.obtainMessage(2, 219, 219);
            } else if (type != 290 || type != 527) {
                // always true: every other code is reported with -143
                msg = uiHandler.obtainMessage(2, -143, type);
            } else {
                if (type != 572) {
                    return;
                }
                msg = uiHandler.obtainMessage(2, type, type);
            }
            uiHandler.sendMessage(msg);
        }
    }

    // Reloads the feed on each resume. A resume that came from a notification sends message -137
    // once; later resumes take the setFeedDetailsData2 path.
    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        loadFeed();

        if (fromNotification) {
            // The flag is cleared and the extra is removed so that returning to this screen does
            // not send -137 again.
            fromNotification = false;
            getIntent().removeExtra("FROM_NOTIFICATION");
            Message msg = uiHandler.obtainMessage(2, -137, -137);
            uiHandler.sendMessage(msg);
        } else {
            setFeedDetailsData2();
        }

        Utility.setActiveFeedId(feedId);
        PushService service = PushService.getInstance();
        if (service != null) {
            // The push listener is set again on every resume. activityRef must still hold this
            // activity here.
            service.setListener((PushListener) activityRef.get());
        }

        populateFeed();
        linkifyUrls();
        // The dynamic_dashboard notification is cleared on every resume, as it is for type 1 and 3
        // pushes.
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.cancel(NotificationIds.dynamic_dashboard);
        }
    }

    // Request 4 is the like-members list started from this screen. LikeStore is cleared both
    // before launch and after return, so a new list starts empty.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case (4): {
                updateToolbar();
                updateToUsers();
                LikeStore.members.clear();
                LikeStore.reactions.clear();
                break;
            }
            case (40): {
                // Result 1015 closes this screen too and reports 7 to the caller.
                if (resultCode == 1015) {
                    setResult(7);
                    isNavigating = true;
                    finish();
                }
                break;
            }
            case (52):
                updateToolbar();
                updateToUsers();
                LikeStore.members.clear();
                LikeStore.reactions.clear();
                break;
            case (53): {
                // Result 1023 is passed on to the caller. The feed counts as acknowledged on every
                // return from request 53.
                if (resultCode == 1023) {
                    setResult(1023);
                    isNavigating = true;
                    finish();
                }
                isAcknowledged = true;
                break;
            }
            case (4000): {
                bindQuizInfo();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    // Acts only when groupPosition is not -1 and childPosition is inside that group's reply list.
    // feed.comments must be non-null and groupPosition must be less than its size. Returns false,
    // so the list's own click handling still runs.
    @Override
    public boolean onChildClick(ExpandableListView arg0, View view,
                                int groupPosition, int childPosition, long arg4) {
        if (groupPosition != -1
                && this.feed.comments.get(groupPosition).comments.size() > childPosition) {
            selectedComment = this.feed.comments.get(groupPosition);
            if (view.getId() == ResourceIds.comment_like_txt) {
                if (feedId != null) {
                    if (this.selectedComment.comments != null
                            && this.selectedComment.comments.size() > 0) {
                        FeedComment obj = this.selectedComment.comments
                                .get(childPosition);
                        // Only unread replies are marked as read.
                        if (!obj.isRead)
                            markFeedAsRead(obj);
                    }
                }
            }
            if (view.getId() == ResourceIds.comment_edit_txt) {
                if (feedId != null) {
                    if (this.selectedComment.comments != null
                            && this.selectedComment.comments.size() > 0)
                        shareComment(this.selectedComment.comments.get(childPosition),
                                feedId);
                }
            }
            if (view.getId() == ResourceIds.comment_delete_txt) {
                if (feedId != null) {
                    if (this.selectedComment.comments != null
                            && this.selectedComment.comments.size() > 0)
                        showDeleteDialog(this.selectedComment.comments
                                .get(childPosition));
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Several confirmation dialogs share this button, and the tag picks the action.
        // "QuestionComment" posts with 1 and "TAG_DELETE" shares. Otherwise the tag must be a
        // FeedComment. Tag matching ignores case.
        if (view.getId() == ResourceIds.signout_yes_btn_id) {
            if(view.getTag() instanceof String && ((String) view.getTag()).equalsIgnoreCase("QuestionComment"))
                postComment(1);
            else if(view.getTag() instanceof String && ((String) view.getTag()).equalsIgnoreCase("TAG_DELETE"))
                processAndShareFeed();
            else
                processFeedAction((FeedComment) view.getTag());

            // The dialog may already be gone, so check before dismissing.
            if (this.dialog == null)
                return;
            this.dialog.dismiss();
        } else if (view.getId() == ResourceIds.signout_no_btn_id) {

            // On "no", only the question dialog does anything: it posts with 0. Other dialogs are
            // just dismissed.
            if(view.getTag() instanceof String && ((String) view.getTag()).equalsIgnoreCase("QuestionComment"))
                postComment(0);
            if (this.dialog == null)
                return;
            this.dialog.dismiss();
        } else if (view.getId() == ResourceIds.view_post_btn || view.getId() == ResourceIds.post_preview_image) {
            openFeedTarget();
        } else if (view.getId() == ResourceIds.post_view_btn) {
            Intent share = new Intent(activityRef.get(), BaseWebView.class);
            share.putExtra("url", feed.url);
            share.putExtra("headertitle", feed.title == null ? "" : feed.title);
            share.putExtra("showHeaderBar", true);
            isNavigating = true;
            startActivity(share);
            overridePendingTransition(Anims.slide_in_to_top_fast, 0);
        } else if (view.getId() == ResourceIds.feed_title_view) {
            TextView textView = view.findViewById(ResourceIds.feed_txt);
            URLSpan[] urls = textView.getUrls();
            // The link choice dialog appears only when the text holds at least one link.
            if (urls.length > 0) {
                extractUrls(urls);
                showChoiceDialog();
            }
        } else if (view.getId() == ResourceIds.attachments_layout) {
            showAttachmentDialog(feed.feedId);
        } else if (view.getId() == ResourceIds.action_btn) {
            int val = Utility.getIntTag(view);
            if (val == Strings.reply) {
                Intent share = new Intent(activityRef.get(), ShareScreen.class);
                share.putExtra("shareValue", 207);
                share.putExtra("feedId", feedId);
                isNavigating = true;
                startActivity(share);
            }
        } else if (view.getId() == ResourceIds.like_img
                || view.getId() == ResourceIds.like_txt_count) {
            LikeStore.members.clear();
            LikeStore.reactions.clear();
            Intent intent = new Intent(activityRef.get(), LikeMembersListView.class);
            intent.putExtra("feedId", feed.id);
            activityRef.get().isNavigating = true;
            activityRef.get().startActivityForResult(intent, 4);
        } else if (view.getId() == ResourceIds.feed_visibility_btn) {
            showUpdateVisibilityDialog();
        } else if (view.getId() == ResourceIds.rsvp_btn) {
            secondaryDialog = DialogUtility.createRsvpDialog((Context) activityRef.get(),
                    (View.OnClickListener) activityRef.get(), feed);
            secondaryDialog.show();
        } else if (view.getId() == ResourceIds.calender_event_btn) {
            openCalendarEvent();
        } else if (view.getId() == ResourceIds.rsvp_btn_cancel) {
            secondaryDialog.dismiss();
        } else if (view.getId() == ResourceIds.poll_label_fetch_Older
                || view.getId() == ResourceIds.old_feeds_list_layout_id) {
            loadFeedPage();
        } else if (view.getId() == ResourceIds.like_btn) {
            // Modes 4 and 3, and directLike, like the feed at once. Any other mode opens the popup
            // and returns before applyStatusVisibility. An already liked feed is left as it is.
            if (feed.likeMode == 4 || feed.directLike) {
                if (feed.isLiked) {
                    return;
                }
                // likeTargetId is set before applyFeedAction, in both direct-like branches.
                likeTargetId = feed.id;

                applyFeedAction(feed, "ALL");
            } else {
                if (feed.likeMode != 3) {
                    showFeedPopup(feed, view);
                    return;
                } else {
                    if (feed.isLiked) {
                        return;
                    }
                    likeTargetId = feed.id;
                    applyFeedAction(feed, "ALL");
                }
            }
            applyStatusVisibility(feed.feedCategory);
        } else if (view.getId() == ResourceIds.compose_icon_layout || view.getId() == ResourceIds.compose_icon) {
            if (isConversation) {
                shareFeedText();
            } else {
                Intent intent = new Intent(activityRef.get(), ShareScreen.class);
                intent.putExtra("feedId", feedId);
                intent.putExtra("data", DialogUtility.getComposedText(commentInput.getText()));
                intent.putExtra("shareValue", 207);
                isNavigating = true;
                startActivity(intent);
                // The input is cleared only after its composed text has been copied into the
                // intent.
                commentInput.setText("");
            }
        } else if (view.getId() == ResourceIds.send_comment) {
            Utility.hideKeyboard(activityRef.get());
            // Question feeds (category "Q") first ask how to post. The answer comes back through
            // the yes/no buttons above as postComment(1) or postComment(0).
            if(this.feed.feedCategory != null && this.feed.feedCategory.equals("Q"))
                showPostAsDialog();
            else
                postComment(0);
        } else if (view.getId() == ResourceIds.app_header_logo) {
            isNavigating = true;
            finish();
        } else if (view.getId() == ResourceIds.activity_title_logo) {
            isNavigating = true;
            finish();
        } else if (view.getId() == ResourceIds.feed_status_outer_layout_pin_it) {
            // Toggles pinning: a pinned feed sends "N" and an unpinned one sends "U". The value is
            // kept in category for updateAcknowledgement to read.
            String status = !feed.isPinned ? "U" : "N";
            category = status;
            updateAcknowledgement();
        } else if (view.getId() == ResourceIds.image_action_btn) {
            // The tag holds a drawable id, and that id picks the action. An id not listed here
            // does nothing.
            int status = Utility.getIntTag(view);

            if (status == Drawables.ic_not_visible) {
                restoreFeedFromCache();
            } else if (status == Drawables.ic_mute) {
                saveFeed();
            } else if (status == Drawables.add_coworker_to_dm) {
                openShareScreen();
            } else if (status == Drawables.ic_pin) {
                String status1 = !feed.isPinned ? "U" : "N";
                category = status1;
                updateAcknowledgement();
            } else if (status == Drawables.more_action) {
                if (feed != null) {
                    showActionMenu();
                }
            }
        } else if (view.getId() == ResourceIds.profile_img && !canReply) {
            openProfile(feed.fromUserId);
        } else if (view.getId() == ResourceIds.old_comments) {
            loadFeedPageAgain();
        } else if (view.getId() == ResourceIds.voteBtn) {
            if (Utility.isNetworkAvailable(activityRef.get()))
                submitPollVote();
        } else if (view.getId() == ResourceIds.revote_view) {
            if (Utility.isNetworkAvailable(activityRef.get()))
                showRevoteDialog();
        } else if (view.getId() == ResourceIds.poll_action_btn) {
            // The tag is the button's label. If it equals the close-poll text, a close
            // confirmation is shown; any other label gets the reopen texts. The tag must be a
            // String.
            String tag = (String) view.getTag();

            if (Utility.isNetworkAvailable(activityRef.get())) {
                String title = getString(Strings.str_close_poll);
                String message = getString(Strings.close_poll_msg);

                if (!tag.equals(getString(Strings.str_close_poll))) {
                    title = getString(Strings.str_reopen);
                    message = getString(Strings.reopen_poll_msg);
                }
                showConfirmDialog(title, message, tag);
            }
        } else if (view.getId() == ResourceIds.reaction_like_img
                || view.getId() == ResourceIds.reaction_count_total) {
            // A FeedComment tag opens that comment's reaction list, and no tag opens the feed's.
            // The same rule holds for each reaction type below.
            if (view.getTag() != null)
                openReactionList((FeedComment) view.getTag(), ((FeedComment) view.getTag()).id, "Like");
            else
                openReactionList(feedId, "Like");
        } else if (view.getId() == ResourceIds.reaction_superlike_img) {
            if (view.getTag() != null)
                openReactionList((FeedComment) view.getTag(), ((FeedComment) view.getTag()).id, "SuperLike");
            else
                openReactionList(feedId, "SuperLike");
        } else if (view.getId() == ResourceIds.reaction_haha_img) {
            if (view.getTag() != null)
                openReactionList((FeedComment) view.getTag(), ((FeedComment) view.getTag()).id, "Haha");
            else
                openReactionList(feedId, "Haha");
        } else if (view.getId() == ResourceIds.reaction_yay_img) {
            if (view.getTag() != null)
                openReactionList((FeedComment) view.getTag(), ((FeedComment) view.getTag()).id, "Yay");
            else
                openReactionList(feedId, "Yay");
        } else if (view.getId() == ResourceIds.reaction_wow_img) {
            if (view.getTag() != null)
                openReactionList((FeedComment) view.getTag(), ((FeedComment) view.getTag()).id, "Wow");
            else
                openReactionList(feedId, "Wow");
        } else if (view.getId() == ResourceIds.reaction_sad_img) {
            if (view.getTag() != null)
                openReactionList((FeedComment) view.getTag(), ((FeedComment) view.getTag()).id, "Sad");
            else
                openReactionList(feedId, "Sad");
        } else if (view.getId() == ResourceIds.reaction_like_action) {
            applyAction(view, "Like");
        } else if (view.getId() == ResourceIds.reaction_superlike_action) {
            applyAction(view, "SuperLike");
        } else if (view.getId() == ResourceIds.reaction_haha_action) {
            applyAction(view, "Haha");
        } else if (view.getId() == ResourceIds.reaction_yay_action) {
            applyAction(view, "Yay");
        } else if (view.getId() == ResourceIds.reaction_wow_action) {
            applyAction(view, "Wow");
        } else if (view.getId() == ResourceIds.reaction_sad_action) {
            applyAction(view, "Sad");
        } else if (view.getId() == ResourceIds.to_users_layout) {
            openLikeMembers();
        } else if (view.getId() == ResourceIds.milestone_status_layout) {
            String idea_campaign_id = (String) view.getTag();
            Intent share = new Intent(activityRef.get(), IdeaCampaignDetailActivity.class);
            share.putExtra("id", idea_campaign_id);
            isNavigating = true;
            startActivity(share);
            overridePendingTransition(Anims.slide_in_to_top_fast, 0);
        } else if (view.getId() == ResourceIds.submit_btn) {
            // opt1 sends RSVP 0 and opt3 sends RSVP 1. Any other choice, including none, keeps the
            // dialog open and shows a toast.
            if (secondaryDialog != null) {
                RadioGroup rsvpGroup = secondaryDialog
                        .findViewById(ResourceIds.rsvp_radio);
                if (rsvpGroup.getCheckedRadioButtonId() == ResourceIds.opt1) {
                    this.secondaryDialog.dismiss();
                    sendRsvp(0);
                } else if (rsvpGroup.getCheckedRadioButtonId() == ResourceIds.opt3) {
                    this.secondaryDialog.dismiss();
                    sendRsvp(1);
                } else {
                    Widget.showToast(activityRef.get(), getString(Strings.str_select_RSVP), Toast.LENGTH_SHORT);
                }
            }
        } else if (view.getId() == ResourceIds.approvalBtn) {
            // A pending update switches approve and decline to their share variants.
            if (hasPendingUpdate) {
                showShareApproveDialog();
            } else {
                showApproveDialog(view);
            }
        } else if (view.getId() == ResourceIds.declineBtn) {
            if (hasPendingUpdate) {
                showShareDeclineDialog();
            } else {
                showDeclineDialog(view);
            }
        } else if (view.getId() == ResourceIds.translation_layout) {
            // Toggles between original and translated text. A stored translation is reused, and a
            // request goes out only when none is stored yet.
            if (feed.isTranslated) {
                feed.isTranslated = false;
                ((TextView) view.findViewById(ResourceIds.translation_txt)).setText(Strings.str_see_translation);
                setFormattedText(feed.text, rootView.findViewById(ResourceIds.feed_txt));
            } else {
                final Feed data = feed;
                if (data.translatedText == null || data.translatedText.isEmpty()) {
                    (view.findViewById(ResourceIds.translation_action_progress)).setVisibility(View.VISIBLE);

                    com.amazonaws.services.translate.AmazonTranslateAsyncClient awsTranslator = new com.amazonaws.services.translate.AmazonTranslateAsyncClient(Utility.getTranslateCredentials(activityRef.get()));
                    com.amazonaws.services.translate.model.TranslateTextRequest awsRequest = new com.amazonaws.services.translate.model.TranslateTextRequest();
                    // Line breaks are sent as newlines, so "a<br>b" becomes "a\nb". The source
                    // language is feed.languageCode and the target is locale.
                    awsRequest.setText(feed.text.replaceAll("<br>", "\n"));
                    awsRequest.setSourceLanguageCode(feed.languageCode); /**source language**/
                    awsRequest.setTargetLanguageCode(locale);
                    Log.d("AWS Translate", "sourcelang:" + awsRequest.getSourceLanguageCode());
                    Log.d("AWS Translate", "targetlang:" + awsRequest.getTargetLanguageCode());
                    // The result arrives later through TranslationCallback. The progress indicator
                    // shown above stays visible until then.
                    awsTranslator.translateTextAsync(awsRequest, new TranslationCallback(this, view));

                } else {
                    feed.isTranslated = true;
                    ((TextView) view.findViewById(ResourceIds.translation_txt)).setText(Strings.str_see_original);

                    setFormattedText(feed.translatedText, rootView.findViewById(ResourceIds.feed_txt));
                }
            }
        } else {
            super.onClick(view);
        }
    }

}
