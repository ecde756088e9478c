package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Colors;
import com.ms.engage.Engage;
import com.ms.engage.LayoutId;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.callback.ActionCallback;
import com.ms.engage.callback.ResponseCallback;
import com.ms.engage.data.Attachment;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.model.UserStore;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TextUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.IconDrawable;
import com.ms.engage.widget.listener.WidgetListener;
import com.ms.engage.widget.piechart.PieChartItem;
import com.ms.engage.widget.reactions.ReactionView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener,
    View.OnFocusChangeListener, ResponseCallback, ActionCallback, ExpandableListView.OnChildClickListener,
    SwipeRefreshLayout.j_2, com.ms.engage.widget.piechart.PieChartListener,
    com.ms.engage.widget.recycler.RecyclerItemListener, WidgetListener,
    ReactionView.ReactionListener {

    private static String logTag = "FDV";
    View rootView;
    public Feed feed;
    Bundle bundle;
    private final Vector<FeedComment> commentList = new Vector<>();
    private FeedComment selectedComment;
    private RadioGroup radioGroup;
    private LinearLayout choicesLayout;
    private Dialog dialog, secondaryDialog;
    private boolean isConversation;
    private boolean ideaAccessible;
    private boolean hasLoaded = false;
    // -1 means no comment is selected.
    private int selectedIndex = -1;
    // Listeners and dialogs reach the activity through this reference.
    private WeakReference<FeedDetailsView> activityRef;
    public boolean canReply = false;
    private boolean hasMore = false;
    private String feedId;
    private boolean archived = false;
    private boolean canManageQuiz;
    String locale = "auto";
    private boolean hashtagsEnabled = false;
    private final ArrayList<Integer> menuIds = new ArrayList<>();
    private PieChartItem pieChart = null;

    // Binding order matters. On a rebind the old views are reset first, and the type-specific
    // views are only created on the first bind. Any exception is caught and logged, so a failure
    // part-way leaves the screen partly bound and skips every later step, including finishBinding.
    private void populateFeed() {
        try {
            if (feed != null) {
                if (hasLoaded) {
                    resetFeedViews(feed);
                }
                bindFeedHeader(feed);

                if (!hasLoaded) {
                    initTypeViews(feed.feedType);
                }

                // The header name is skipped only when subType is "E" and the target is "GRP"
                // together. On a rebind the name is looked up from senderId and senderName; on the
                // first bind displayName is used.
                if (!"E".equals(feed.subType) || !"GRP".equals(feed.targetType)) {
                    setHeaderName(hasLoaded ? UiUtility.getUserName(feed.senderId, feed.senderName) : feed.displayName);
                }

                // canManageQuiz is only recomputed for QZ and SU feeds. Other types keep whatever
                // value it already had.
                if (feed.feedType != null && (feed.feedType.equalsIgnoreCase("QZ") || feed.feedType.equalsIgnoreCase("SU"))) {
                    canManageQuiz = Utility.canManageQuiz(feed);
                }

                updateGuestTeamInfo();

                setupToolbar();

                if (isRequestFeed()) {
                    String status = ((PollFeedData) feed).requestInfo.getRequestType();
                    // Form submissions and feedback requests overwrite feed.canComment here.
                    // Feedback requests can never be commented on, and form submissions follow
                    // allowFormComments. This has to run before the comment bar check further
                    // down, which reads canComment.
                    if (status.equalsIgnoreCase("FORM_SUBMISSION") || status.equalsIgnoreCase("FEEDBACK_REQUEST")) {
                        rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ResourceIds.feed_txt).setVisibility(View.VISIBLE);
                        ((TextView) rootView.findViewById(ResourceIds.feed_txt)).setText(TextUtility.Companion.fromHtml(feed.description));
                        rootView.findViewById(ResourceIds.feed_status_reaction_layout).setVisibility(View.GONE);
                        feed.canComment = feed.allowFormComments;
                        if (status.equalsIgnoreCase("FEEDBACK_REQUEST"))
                            feed.canComment = false;
                    } else {
                        rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(View.GONE);
                        rootView.findViewById(ResourceIds.feed_txt).setVisibility(View.GONE);
                    }
                } else {
                    if (feed.attachments != null && !feed.attachments.isEmpty()) {

                        // Content is cut at the first escaped "&lt;div" and written back into
                        // feed.content, so a later rebind finds no marker and leaves it alone.
                        // With several Note attachments, the last one decides the preview title
                        // and the link that opens.
                        for (Attachment note : feed.attachments)
                            if (note.getType().equalsIgnoreCase("Note")) {
                                // The content is cut off where the escaped div markup begins
                                int index = feed.content.indexOf("&lt;div");
                                if (index != -1) {
                                    feed.content = feed.content.substring(0, index);
                                }
                                rootView.findViewById(ResourceIds.notes_preview_layout).setVisibility(View.VISIBLE);
                                rootView.findViewById(ResourceIds.notes_preview_layout).setOnClickListener(v -> {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(note.getUrl()));
                                    new com.ms.engage.widget.LinkOpener(activityRef.get(), intent).open();
                                    isActivityLaunched = true;
                                });
                                ((TextView) rootView.findViewById(ResourceIds.note_title)).setText(
                                    note.getTitle());
                            }
                    } else
                        rootView.findViewById(ResourceIds.notes_preview_layout).setVisibility(View.GONE);

                    // altContent is used only when useAltContent is set and altContent is
                    // non-empty. Otherwise the normal content is bound.
                    bindFeedContent(feed.useAltContent && feed.altContent != null && !feed.altContent.isEmpty() ? feed.altContent : feed.content, feed.feedType);
                }

                // For IE feeds outside conversations this replaces the feed text with the subject.
                // A blank subject shows "-".
                if (!isConversation && feed.feedType != null && feed.feedType.equalsIgnoreCase("IE")) {
                    TextView tv_feed_txt = rootView.findViewById(ResourceIds.feed_txt);
                    tv_feed_txt.setText(getString(Strings.str_subject) + ": " + (feed.subject.trim().isEmpty() ? "-" : feed.subject.trim()));
                    tv_feed_txt.setVisibility(View.VISIBLE);
                    IconDrawable.Builder attachment = new IconDrawable.Builder(activityRef.get(),
                        '\uf0e0', Utility.getIconTypeface(activityRef.get()));
                    attachment.setColor(ContextCompat.getColor(activityRef.get(), Colors.login_hint_color));
                    attachment.setSize(20);
                    tv_feed_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        attachment.build(), null, null, null);
                    tv_feed_txt.setCompoundDrawablePadding(UiUtility.dpToPx(activityRef.get(), 10.0F));
                }

                setupLinkPreview(
                    feed.linkTitle, feed.linkDescription, feed.feedType, feed.linkImageUrl, feed.linkUrl,
                    feed.linkType);

                setupViews();
                setupTargetType(feed.targetType);

                setupStatus(feed.status);

                updateViews();

                setupTypeHeader(feed.feedType);

                setupTypeActions(feed.feedType);

                setupTypeContent(feed.feedType);

                setupTypeFooter(feed.feedType);

                refreshCounts();

                showComments(feed.comments);

                loadGif((SimpleDraweeView) rootView.findViewById(
                    ResourceIds.gifImage), rootView.findViewById(ResourceIds.gif_layout), feed.gifUrl);

                LinearLayout bottomcommentbar = (LinearLayout) findViewById(
                    ResourceIds.bottom_comment_layout);
                // The comment bar is hidden when replying is already allowed elsewhere, for type
                // "O", or when commenting is off, including the canComment value forced for
                // requests above.
                if (canReply || (feed.feedType != null && feed.feedType.equals("O")) || !feed.canComment)
                    bottomcommentbar.setVisibility(View.GONE);
                else
                    setupCommentBar(bottomcommentbar);

                finishBinding();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateToUsers() {
        if (isConversation) {
            String type = feed.feedType;
            // In conversations the recipient row is hidden for types B, E, K and GM. A null type
            // shows it.
            if (type != null && (type.equals("B") || feed.feedType.equals("E") || feed.feedType.equals("K")
                || feed.feedType.equals("GM")))
                findViewById(ResourceIds.to_users_layout).setVisibility(View.GONE);
            else {
                findViewById(ResourceIds.to_users_layout).setVisibility(View.VISIBLE);
                findViewById(ResourceIds.to_users_layout).setOnClickListener(activityRef.get());
                ((TextView) (findViewById(ResourceIds.to_users_txt))).setText(getRecipientNames(feed));
            }
        }
    }

    private void showApproveDialog(View view) {
        final Dialog dialog = new Dialog(activityRef.get());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(LayoutId.approve_dialog);
        String requesterName = UserStore.getUser(feed.senderId).name;

        // The names are the keys of the approver map. The default approvers are used only when
        // defaults exist and the explicit approver map is null or empty. Otherwise the explicit
        // approvers are listed.
        String approverNames = TextUtils.join(", ", ((((PollFeedData) feed).requestInfo.hasDefaultApprovers()
                && (((PollFeedData) feed).requestInfo.getApprovers() == null || ((PollFeedData) feed).requestInfo.getApprovers().isEmpty())) ? ((PollFeedData) feed).requestInfo.getDefaultApprovers() : ((PollFeedData) feed).requestInfo.getApprovers()).keySet());
        String msg;
        if (view.getTag().equals("NOTE_APPROVAL")) {
            ((TextView) dialog.findViewById(ResourceIds.title)).setText(Strings.approve_request);
            msg = String.format(getString(Strings.note_approval_msg),
                    requesterName);
        } else {
            // An empty points string counts as zero and picks the zero-reward message. For
            // example, "25" gives 25 and the points message, while "" gives 0. A value that is not
            // an integer throws NumberFormatException.
            String value = ((PollFeedData) feed).requestInfo.getPoints();
            int point = 0;
            if (!value.isEmpty())
                point = Integer.parseInt(value);

            if (point > 0) {
                msg = String.format(getString(Strings.approve_dialog_msg),
                        approverNames, requesterName,
                        ((PollFeedData) feed).requestInfo.getPoints());
            } else {
                msg = String.format(
                        getString(Strings.approve_dialog_msg_reward_transfered_zero),
                        approverNames, requesterName);
            }
        }


        ((TextView) dialog.findViewById(ResourceIds.message)).setText(TextUtility.Companion.fromHtml(msg));

        dialog.findViewById(ResourceIds.btnApproveIt)
                .setOnClickListener(v -> {
                    // The progress dialog opens before the network check, and the approval request
                    // is sent only when a network is available.
                    ProgressDialogHandler.show(activityRef.get(), getString(Strings.processing_str), true, false, "1");
                    if (Utility.isNetworkAvailable(activityRef.get())) {
                        RequestUtility.approveRequest(activityRef.get(),
                                feedId);
                    }
                    dialog.dismiss();
                });
        dialog.findViewById(ResourceIds.btnCancel).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // True only when commentList and the loaded comments are the same size but the total differs.
    // For example, 10 and 10 loaded with commentCount 25 gives true; 10 and 10 with commentCount
    // 10 gives false.
    private boolean isSelectionChanged() {
        int size = commentList.size();
        if (size == feed.comments.size()) {
            return feed.comments.size() != feed.commentCount;
        }
        return false;
    }

    private void setupVoteOptions() {
        LinearLayout voteLayout = (LinearLayout) rootView.findViewById(
                ResourceIds.voteLayout);
        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        if (feed.isMultiChoice) {
            choicesLayout = voteLayout.findViewById(
                    ResourceIds.voteMultiChoiceLayout);
            // Old rows are removed first so a rebind does not add the options twice.
            choicesLayout.removeAllViews();
            choicesLayout.setVisibility(View.VISIBLE);
            // Each checkbox id is its option index, so checked boxes map back to pollOptions
            // positions.
            for (int i = 0; i < feed.pollOptions.size(); i++) {
                View rowView = inflater.inflate(
                        LayoutId.checkbox_layout, null);
                CheckBox checkbox = rowView.findViewById(ResourceIds.checktxtview);
                checkbox.setText(feed.pollOptions.get(i));
                checkbox.setId(i);
                choicesLayout.addView(checkbox);
            }
        } else {
            radioGroup = voteLayout.findViewById(
                    ResourceIds.voteRadioGrpLayout);
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.removeAllViews();
            // Empty options get no button, but each button's id stays the option's index. So ids
            // can skip: options ["A", "", "C"] give radio ids 0 and 2, and a checked id always
            // maps straight back to pollOptions.
            for (int i = 0; i < feed.pollOptions.size(); i++) {
                String opt = feed.pollOptions.get(i);
                if (!opt.isEmpty()) {
                    View rowView = inflater.inflate(
                            LayoutId.checkbox_radio_button, null);
                    RadioButton radio = rowView.findViewById(ResourceIds.radio_button);
                    radio.setText(opt);
                    radio.setId(i);
                    radioGroup.addView(rowView);
                }
            }
            // Clearing the group means no option starts out selected.
            radioGroup.clearCheck();
        }
        Button sendVote = (Button) rootView.findViewById(ResourceIds.voteBtn);
        sendVote.setOnClickListener(activityRef.get());
    }

    private void showDeclineDialog(View v1) {
        final Dialog dialog = new Dialog(activityRef.get());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(LayoutId.decline_dialog);
        dialog.setCanceledOnTouchOutside(true);
        final EditText reason_txt = (EditText) dialog.findViewById(ResourceIds.message);
        // For non-note requests a reason is required. The watcher enables the decline button only
        // while the trimmed text is non-empty, and the button starts disabled below. A note
        // approval needs no reason, so its button starts enabled and its hint says the text is
        // optional.
        if (v1.getTag() != null && !v1.getTag().equals("NOTE_APPROVAL")) {
            reason_txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                    if (s.toString().trim().isEmpty()) {
                        dialog.findViewById(
                                ResourceIds.btnDeclineIt).setClickable(false);
                        dialog.findViewById(
                                ResourceIds.btnDeclineIt).setEnabled(false);
                        ((CardView) dialog.findViewById(
                                ResourceIds.btnDeclineIt)).setCardBackgroundColor(
                                getResources().getColor(Colors.default_subpage_icon_color));
                    } else {
                        dialog.findViewById(
                                ResourceIds.btnDeclineIt).setClickable(true);
                        dialog.findViewById(
                                ResourceIds.btnDeclineIt).setEnabled(true);
                        ((CardView) dialog.findViewById(
                                ResourceIds.btnDeclineIt)).setCardBackgroundColor(
                                getResources().getColor(Colors.award_request_accepted_color));
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                              int arg3) {


                }

                @Override
                public void afterTextChanged(Editable arg0) {


                }
            });
        }

        dialog.findViewById(ResourceIds.btnCancel).setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(ResourceIds.btnDeclineIt)
                .setOnClickListener(v -> {
                    ProgressDialogHandler.show(activityRef.get(), getString(Strings.processing_str), true, false, "1");
                    // The reason is sent exactly as typed, untrimmed. Whitespace only decides
                    // whether the button is enabled.
                    String reason = reason_txt.getText().toString();
                    if (Utility.isNetworkAvailable(activityRef.get())) {
                        RequestUtility.declineRequest(activityRef.get(),
                                feedId, reason);
                    }
                    Utility.hideKeyboard(activityRef.get());
                    dialog.dismiss();
                });
        reason_txt.requestFocus();
        reason_txt.requestFocusFromTouch();

        if (v1.getTag() != null && v1.getTag().equals("NOTE_APPROVAL")) {
            dialog.findViewById(ResourceIds.btnDeclineIt).setClickable(true);
            dialog.findViewById(ResourceIds.btnDeclineIt).setEnabled(true);
            ((CardView) dialog.findViewById(ResourceIds.btnDeclineIt)).setCardBackgroundColor(
                    getResources().getColor(Colors.award_request_accepted_color));
            ((TextView) dialog.findViewById(ResourceIds.message)).setHint(Strings.str_decline_placeholder_optional_text);
        } else {
            dialog.findViewById(ResourceIds.btnDeclineIt).setClickable(false);
            dialog.findViewById(ResourceIds.btnDeclineIt).setEnabled(false);
            ((CardView) dialog.findViewById(ResourceIds.btnDeclineIt)).setCardBackgroundColor(
                    getResources().getColor(Colors.default_subpage_icon_color));
        }

        dialog.show();
    }

    // selectedIndex of -1 means no comment is selected. In that case voting is blocked when more
    // comments are loaded than commentCount, or when commentList already holds commentCount items.
    // With a selection, it is blocked once every comment is loaded or the index reaches
    // commentCount.
    private boolean canAddVote() {
        boolean canSubmitVote = true;
        if (selectedIndex == -1) {
            if (feed.comments.size() > feed.commentCount
                    || commentList.size() == feed.commentCount)
                canSubmitVote = false;
        } else {
            if (feed.comments.size() == feed.commentCount
                    || selectedIndex >= feed.commentCount)
                canSubmitVote = false;
        }

        return canSubmitVote;
    }

    private void linkifyUrls() {
        if (feed != null) {
            TextView feed_txt = (TextView) rootView.findViewById(ResourceIds.feed_txt);
            URLSpan[] urlSpans = feed_txt.getUrls();
            if (urlSpans.length > 0) {
                CharSequence text = feed_txt.getText();
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);

                // Each URLSpan gets a ClickableSpan over the same range and flags, so a tap opens
                // LinkShare. The original URLSpan stays in the text.
                for (URLSpan urlSpan1 : urlSpans) {
                    final String url = urlSpan1.getURL();
                    int start = strBuilder.getSpanStart(urlSpan1);
                    int end = strBuilder.getSpanEnd(urlSpan1);
                    int flags = strBuilder.getSpanFlags(urlSpan1);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {

                            Log.d(logTag, "ClickableSpan onClick() - link :: " + url);

                            Intent intent = new Intent(activityRef.get(), LinkShare.class);
                            String url1 = url;
                            if (!url1.contains("http") && (url1.contains("tel") || url1.contains("mailto")))
                                url1 = url1.substring(url1.indexOf(":") + 1);


                            intent.putExtra("link", url1);
                            intent.setAction(Intent.ACTION_VIEW);
                            isActivityLaunched = true;
                            startActivity(intent);
                        }
                    };
                    if (start != -1 || end != -1) {
                        strBuilder.setSpan(clickableSpan, start, end, flags);
                        feed_txt.setText(strBuilder);
                        feed_txt.setMovementMethod(LinkMovementMethod.getInstance());
                        feed_txt.setLinksClickable(true);
                    }
                }
            }
        }
    }

    // A foreground color span with its own click hook, onClick2. It is not a ClickableSpan, so
    // LinkMovementMethod does not route taps to it.
    public abstract class ClickableColorSpan extends ForegroundColorSpan {

        public ClickableColorSpan(int color) {
            super(color);
        }

        public abstract void onClick2(View widget);
    }

    // The onClick2 hook does nothing here; only the color is applied.
    public class ColorLinkSpan extends ClickableColorSpan {

        public ColorLinkSpan(int color) {
            super(color);
        }

        @Override
        public void onClick2(View widget) {
        }
    }

    private void stopVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    private void openCalendarEvent() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", feed.eventTitle);
        intent.putExtra("eventLocation", feed.eventLocation);
        intent.putExtra("description", feed.description);
        // Start and end are parsed as epoch milliseconds from strings, and a missing value means
        // now. A non-numeric value throws NumberFormatException.
        intent.putExtra("beginTime", feed.eventStartTime != null ? Long.parseLong(feed.eventStartTime) : System.currentTimeMillis());
        intent.putExtra("endTime", feed.eventEndTime != null ? Long.parseLong(feed.eventEndTime) : System.currentTimeMillis());
        isActivityLaunched = true;
        startActivity(intent);
    }

    private void copyFeedText() {
        TextView content = (TextView) rootView.findViewById(ResourceIds.feed_txt);
        // For request feeds other than form submissions and feedback requests, the greeting
        // message is what gets copied instead of the feed text.
        if (isRequestFeed()) {
            String status = ((PollFeedData) feed).requestInfo.getRequestType();
            if (status.equalsIgnoreCase("FORM_SUBMISSION") || status.equalsIgnoreCase("FEEDBACK_REQUEST"))
                content = (TextView) rootView.findViewById(ResourceIds.feed_txt);
            else
                content = (TextView) findViewById(ResourceIds.greetingMsg);
        }

        // Suggestion spans are stripped so that only plain text reaches the clipboard.
        String contentStr = stripSuggestionSpans(content.getText()).toString();
        if (Utility.copyToClipboard(contentStr, activityRef.get())) {
            // A message with what -1 carries the toast text to the handler. It is sent only when
            // the copy succeeded.
            Message msg = handler.obtainMessage(-1, 0, 0,
                    getString(Strings.copied_to_clipboard));
            handler.sendMessage(msg);
        }
    }

    private void showShareDeclineDialog() {
        dialog = UiUtility.createConfirmDialog(activityRef.get(), (View.OnClickListener) null,
                Strings.str_decline,
                Strings.share_story_decline_msg);
        ((TextView) dialog.findViewById(ResourceIds.signout_no_btn_id)).setText(
                Strings.str_no_dnt_decline);
        ((TextView) dialog.findViewById(ResourceIds.signout_yes_btn_id)).setText(Strings.str_yes_decline);
        ((TextView) dialog.findViewById(ResourceIds.signout_no_btn_id)).setAllCaps(false);
        ((TextView) dialog.findViewById(ResourceIds.signout_yes_btn_id)).setAllCaps(false);
        dialog.findViewById(ResourceIds.signout_yes_btn_id).setOnClickListener(v -> {
            // Offline, the decline is not sent and no progress is shown, but the dialog still
            // closes.
            if (Utility.isNetworkAvailable(activityRef.get())) {
                RequestUtility.declineShareRequest(activityRef.get(),
                        feedId);
                ProgressDialogHandler.show(activityRef.get(), getString(Strings.processing_str), true, false, "1");
            }
            dialog.dismiss();
        });
        dialog.findViewById(ResourceIds.signout_no_btn_id).setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void copyContent() {
        if (Utility.copyToClipboard(feed.plainText, activityRef.get())) {
            Message msg = handler.obtainMessage(-1, 0, 0, getString(Strings.copy_to_clipboard));
            handler.sendMessage(msg);
        }
    }

    private void updateGuestTeamInfo() {
        View primaryView = findViewById(
                ResourceIds.guest_user_team_info_container);
        // The guest banner is shown only to a non-guest viewer, when ideas are accessible, the
        // feed has guest users, and the team type is null or DEFAULT. A missing or empty team name
        // falls back to the generic "this team" text.
        if (Engage.isGuestUser || !ideaAccessible || feed == null || !feed.hasGuestUsers || !(feed.teamType == null || feed.teamType.equals("DEFAULT"))) {
            primaryView.setVisibility(View.GONE);
        } else {
            primaryView.setVisibility(View.VISIBLE);
            String team = getString(Strings.this_team);
            if (feed != null && feed.teamName != null && !feed.teamName.isEmpty())
                team = feed.teamName;
            ((TextView) primaryView.findViewById(
                    ResourceIds.guest_team_info_view)).setText(String.format(
                    getString(Strings.str_has_guest_users),
                    team));
        }
    }

    private void showDeleteDialog() {
        dialog = UiUtility.createConfirmDialog(activityRef.get(), activityRef.get(),
                Strings.str_delete,
                isConversation
                        ? Strings.delete_message_comments_attachment_dialog_txt
                        : Strings.delete_feed_comments_attachment_dialog_txt);
        ((View) dialog.findViewById(
                ResourceIds.signout_yes_btn_id)).setTag("TAG_DELETE");
        ((View) dialog.findViewById(
                ResourceIds.signout_no_btn_id)).setTag("TAG_DELETE");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void updateHashtags() {
        // Hashtags are not bound before the root view exists.
        if (rootView != null) {
            ChipGroup chipGroup = rootView.findViewById(ResourceIds.hashtags_layout);
            if (hashtagsEnabled) {
                chipGroup.setVisibility(View.VISIBLE);
                TextUtility.Companion.addHashtagChips(chipGroup, activityRef.get(), feed.hashtags, true);
            } else {
                chipGroup.setVisibility(View.GONE);
            }
        }
    }

}
