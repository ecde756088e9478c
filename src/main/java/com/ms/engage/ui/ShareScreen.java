/*
 * Builds a compose screen from intent extras and keeps the chosen teams and recipients both in
 * lists and as removable chips. On send it checks the input and sends exactly one RequestUtility
 * request, chosen by the filter string and by whether the message is direct or carries
 * attachments. A post with attachments is not sent here: a temp feed is stored in FeedsCache and
 * an upload model is queued instead. Listener classes drive the screen through static methods that
 * take the screen as their first argument and change its fields, which the settings fragments also
 * read. Every accepted send ends the activity with RESULT_OK.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.NoteModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * The post/share composer. Started with FILTER_STRING (what is composed: an update, a question,
 * an idea, a direct message...), and optionally feedId (a failed temp feed to resend or a feed to
 * edit), projectId (the team the post goes to), isDirectMessage,
 * shareValue, postId/isDraftPost and data (the text to start with). The message is sent through
 * the RequestUtility request that matches where it goes, with its attachments once they are
 * uploaded (sendWithAttachments); the
 * settings fragments (BlogSettingFragment, PollSettingFragment, NoteSharePermission) read and
 * write the post options held here.
 */
public class ShareScreen extends EngageBaseActivity {

    private static final String TAG = "ShareScreen";

    /** Default compose mode. */
    public static final int MODE_DEFAULT = 0;

    /** Id of the last view clicked on the screen. */
    public static int mViewClicked = -1;

    /**
     * Set to this activity in onCreate.
     */
    public WeakReference<ShareScreen> activityRef;
    public MAToolBar headerBar;

    public Feed feedObj;
    public Feed newTempFeed;
    public NoteModel noteModel;
    /**
     * Mirrors the team chips, so entries are added and removed together with them. Idea,
     * write-post and wiki requests use only the first entry; question, poll and team requests get
     * the whole list.
     */
    public ArrayList<String> projectIds = new ArrayList<>();
    /**
     * Used only by the direct-message request. Each chip is tagged with a user id, and
     * removeRecipientChip drops every entry carrying that id.
     */
    public ArrayList<EngageUser> recipients = new ArrayList<>();
    /**
     * onGalleryItemChosen keeps duplicates out through contains. A non-empty list routes a
     * non-direct send through sendWithAttachments; the direct-message request ignores it.
     */
    public ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();

    /** Feed id opened from the link in the header text. */
    public String currentTeamName;
    public boolean isShareStory;
    public boolean isHeaderTeamSelected;
    public int permissionIndex;

    // Post options edited by the settings fragments.
    public boolean announcement;
    public boolean mustRead;
    /**
     * Passed unchanged to the write-post request and to a temp feed.
     */
    public String mustReadAckOption = "";
    public boolean commentsEnabled = true;
    public boolean ccEnabled;
    public boolean isVoiceEnable;
    public boolean isSchedule;
    public String scheduleDate;
    public String scheduleTime;
    public Date scheduleDateObj;
    public boolean isArchivePost;
    public String archiveTime;
    public Date archiveDateObj;
    public String expireOn = "";
    /**
     * "N" is the default expiry option, and it is sent as is together with expireOn.
     */
    public String expireOption = "N";
    public Date expireOnDate;

    /**
     * Compared case-insensitively against string resources through is(). It defaults to
     * share_an_update when the extra is absent.
     */
    private String filterString;
    /**
     * When present, it replaces the time-based temp id, so the feed is stored and sent under this
     * existing id.
     */
    private String tempFeedId;
    private boolean isDirectMessage;
    private boolean richTextOn;
    /**
     * Holds the id of the view picked in the visibility dialog, or MODE_DEFAULT (0) until a choice
     * is made.
     */
    private int visibility = MODE_DEFAULT;
    /**
     * Set only from a valid index in onAudienceSelected.
     */
    private String audience = "";

    private EditText titleView;
    private EditText messageView;
    private EditText ccView;
    private LinearLayout attachmentLayout;
    private ChipGroup projectChips;
    private ChipGroup recipientChips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.share_screen);
        // The toolbar is wrapped so the title and the send button can be set through MAToolBar
        // below.
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        titleView = findViewById(R.id.share_title);
        messageView = findViewById(R.id.share_message);
        ccView = findViewById(R.id.share_cc);
        attachmentLayout = findViewById(R.id.share_attachment_layout);
        projectChips = findViewById(R.id.share_project_chips);
        recipientChips = findViewById(R.id.share_recipient_chips);

        Intent intent = getIntent();
        filterString = intent.getStringExtra("FILTER_STRING");
        // Defaulting here lets every later is() call assume a non-null filter.
        if (filterString == null)
            filterString = getString(R.string.share_an_update);
        tempFeedId = intent.getStringExtra("feedId");
        // The screen is in direct-message mode when either the extra is set or the filter itself
        // is the direct-message string.
        isDirectMessage = intent.getBooleanExtra("isDirectMessage", false)
                || filterString.equalsIgnoreCase(getString(R.string.send_direct_messages));
        String projectId = intent.getStringExtra("projectId");
        // A null or empty projectId adds no team and leaves isHeaderTeamSelected false.
        if (projectId != null && !projectId.isEmpty()) {
            projectIds.add(projectId);
            isHeaderTeamSelected = true;
            addChip(projectChips, projectId);
        }
        // a direct message to a colleague: the caller puts them in Cache.selectionMap under felixId
        EngageUser recipient = Cache.selectionMap == null ? null : (EngageUser) Cache.selectionMap.get(intent.getStringExtra("felixId"));
        // The recipient is taken only in direct-message mode. The value stored in selectionMap
        // must be an EngageUser, or the cast above throws.
        if (isDirectMessage && recipient != null) {
            recipients.add(recipient);
            addChip(recipientChips, recipient.id);
        }
        String data = intent.getStringExtra("data");
        if (data != null)
            messageView.setText(data);

        headerBar.setActivityName(filterString, this, true);
        headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_send), this);
        // The cc field stays hidden until showCcField reveals it.
        ccView.setVisibility(View.GONE);
        // an idea, a post and a wiki have a title; a poll takes its choices and settings in PollSettingFragment
        if (is(R.string.post_an_idea) || is(R.string.str_write_a_post) || is(R.string.create_a_wiki))
            titleView.setVisibility(View.VISIBLE);
        // newTempFeed is created only for a poll, and sendPoll depends on it. commitNow attaches
        // the fragment at once, so sendPoll can find it by its tag later.
        if (is(R.string.str_create_a_poll)) {
            newTempFeed = new Feed();
            newTempFeed.createdAt = String.valueOf(System.currentTimeMillis()); // the close time's earliest date
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.share_settings_container, new PollSettingFragment(), PollSettingFragment.TAG).commitNow();
        }
    }

    /**
     * The match is case-insensitive, so "Post an Idea" and "post an idea" count as the same
     * filter.
     */
    private boolean is(int filter) {
        return filterString.equalsIgnoreCase(getString(filter));
    }

    @Override
    public void onClick(View v) {
        mViewClicked = v.getId();
        // The send button is recognized by a tag equal to the Integer of R.string.str_send. A null
        // tag compares false, and any other view goes to the base class.
        if (Integer.valueOf(R.string.str_send).equals(v.getTag())) {
            sendPost();
            return;
        }
        super.onClick(v);
    }

    /**
     * Sends the message through the request for what is composed (FILTER_STRING), the one
     * MAUploadListenerImplementation.sendRequestForFeed picks for a temp feed's category (with
     * attachments, that listener sends it once they are uploaded; a direct message's request takes
     * none), then closes the screen. An empty message or title, or a poll's invalid choices, is refused.
     */
    private void sendPost() {
        String message = messageView.getText().toString().trim();
        String title = titleView.getText().toString().trim();
        // An empty message is accepted when there is an attachment. For example, no text with one
        // picked image passes this check.
        if (message.isEmpty() && attachmentItems.isEmpty()) {
            messageView.setError(getString(R.string.str_enter_message));
            return;
        }
        // A title is required only where onCreate showed the field, which is for an idea, a post
        // or a wiki.
        if (titleView.getVisibility() == View.VISIBLE && title.isEmpty()) {
            titleView.setError(getString(R.string.cannot_be_blank, getString(R.string.str_compose_title)));
            return;
        }
        // Without a feedId the temp id is the current time in milliseconds, written as a string.
        String tempId = tempFeedId != null ? tempFeedId : String.valueOf(System.currentTimeMillis());
        String team = projectIds.isEmpty() ? "" : projectIds.get(0);
        // With no team the post goes to all followers; otherwise it goes to the team or teams.
        int category = projectIds.isEmpty() ? R.string.to_all_my_followers : R.string.share_with_team;
        // The direct-message branch is checked first, so attachments and the filter are ignored
        // here. Comments go as "true" or "false", and the schedule time is sent only when
        // scheduling is on and a time is set.
        if (isDirectMessage) {
            RequestUtility.sendDirectMessageRequest(message, "", recipients, "", commentsEnabled ? "true" : "false",
                    isSchedule && scheduleTime != null ? scheduleTime : "", false, this, "", false);
        } else if (!attachmentItems.isEmpty() && !is(R.string.str_create_a_poll)) {
            sendWithAttachments(Feed.getIntance(tempId), tempId, message, title);
        } else if (is(R.string.str_ask_a_question)) {
            RequestUtility.sendQuestionFeedRequest("[]", message, category, projectIds, "", tempId, "", "", this);
        } else if (is(R.string.post_an_idea)) {
            RequestUtility.sendIdeaRequest("[]", message, title, "false", tempId, this, "", team);
        } else if (is(R.string.str_create_a_poll)) {
            // A refused poll returns before finish, so the screen stays open showing the error.
            if (!sendPoll(message, category, tempId)) return;
        } else if (is(R.string.str_write_a_post)) {
            // Flags go as "Y"/"N" strings. Without a team, the audience is everyone and the
            // project passed is null.
            RequestUtility.sendWritePostRequest("[]", message, team.isEmpty() ? R.string.to_everyone : R.string.share_with_team,
                    team.isEmpty() ? null : MATeamsCache.getProject(team), "", tempId, title, commentsEnabled ? "Y" : "N",
                    mustRead ? "Y" : "N", mustReadAckOption, announcement ? "Y" : "N", expireOption, expireOn, this, "", "",
                    isVoiceEnable ? "1" : "0", isSchedule ? "Scheduled" : "", "", "", false, "", false, false, "", "");
        } else if (is(R.string.create_a_wiki)) {
            RequestUtility.sendCreateWikiRequest("", title, message, team, this, false, "", false);
        } else if (!projectIds.isEmpty()) {
            RequestUtility.sendTeamRequest("[]", message, 201, projectIds, tempId, "", "", this, announcement, "");
        } else {
            RequestUtility.sendFeedRequest("[]", message, tempId, "", "", this); // first: the attachments (JSON), as MAUploadListenerImplementation passes them
        }
        // Every branch that did not return reaches this point. For attachments, the queued upload
        // carries on after the screen closes.
        Utility.hideKeyboard(this);
        isActivityPerformed = true;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A poll with PollSettingFragment's choices and settings, as MAUploadListenerImplementation sends a
     * poll's temp feed: custom choices (checked by UiUtility.checkCustomChoiceValidity) are sent as the
     * labels, the close time in seconds. False when the choices are refused.
     */
    private boolean sendPoll(String message, int category, String tempId) {
        // sendPoll runs only for the poll filter, for which onCreate committed this fragment and
        // created newTempFeed.
        PollSettingFragment poll = (PollSettingFragment) getSupportFragmentManager().findFragmentByTag(PollSettingFragment.TAG);
        newTempFeed.hasCustomLabels = poll.isCustomPollChoice();
        if (newTempFeed.hasCustomLabels) {
            String error = UiUtility.checkCustomChoiceValidity(poll.getCustomeTxt(), this);
            // An empty error string means the custom choices are valid. Otherwise the error is
            // shown on the choice field and nothing is sent.
            if (!error.isEmpty()) {
                ((EditText) poll.requireView().findViewById(R.id.customChoiceEditText)).setError(error);
                return false;
            }
            // The options are copied into a new list held by the feed.
            newTempFeed.pollOptionsList = new ArrayList<>(poll.getCustomeOpt());
        }
        newTempFeed.pollMultiplVoteAllowed = poll.isPollMultiplVoteAllowed();
        newTempFeed.pollCommentAllowed = poll.isPollCommentAllowed();
        // The close time is divided by 1000 to give seconds. A value of 0 means no close time and
        // is sent as an empty string.
        newTempFeed.pollCloseTime = poll.getPollCloseTime() == 0 ? "" : String.valueOf(poll.getPollCloseTime() / 1000);
        newTempFeed.pollNotifyVoteAllowed = poll.isPollNotifyVoteAllowed();
        // With attachments, the poll settings travel on the temp feed, and the upload listener
        // sends the poll later.
        if (!attachmentItems.isEmpty()) {
            sendWithAttachments(newTempFeed, tempId, message, "");
            return true;
        }
        // Yes/no settings are sent as "YES"/"NO". Custom labels are joined with "," and sent empty
        // when the default choices are used.
        RequestUtility.sendCreatePollFeedRequest(message, projectIds, "", newTempFeed.pollMultiplVoteAllowed ? "YES" : "NO",
                newTempFeed.pollCloseTime, newTempFeed.hasCustomLabels ? Utility.encodeString(newTempFeed.pollOptionsList, ",") : "",
                newTempFeed.hasCustomLabels ? "YES" : "NO", newTempFeed.pollCommentAllowed ? "YES" : "NO", "[]", category, tempId, this,
                newTempFeed.pollNotifyVoteAllowed, "");
        return true;
    }

    /**
     * The attachments go up first: temp, under tempId in FeedsCache, carries them and what is composed,
     * with the feedType and category for which MAUploadListenerImplementation.sendRequestForFeed sends
     * the request sendPost picks, and the upload model, queued with send pressed, has the listener send
     * it with the uploaded ids once every upload has ended.
     */
    private void sendWithAttachments(Feed temp, String tempId, String message, String title) {
        String team = projectIds.isEmpty() ? "" : projectIds.get(0);
        temp.id = temp.feedId = tempId;
        temp.category = is(R.string.str_ask_a_question) ? "Q" : is(R.string.post_an_idea) ? "I" : is(R.string.str_create_a_poll) ? "O"
                : is(R.string.str_write_a_post) ? "P" : is(R.string.create_a_wiki) ? "W" : "";
        // "FAV" is used only when the category is empty and there is no team. A plain update to a
        // team, or any post that has a category, is "GRP".
        temp.feedType = temp.category.isEmpty() && team.isEmpty() ? "FAV" : "GRP";
        temp.feedMessage = message;
        temp.title = temp.ideaTitle = title;
        temp.convId = team;
        // The feed holds the screen's own list object, not a copy.
        temp.projectIdList = projectIds;
        temp.prjFeedVisibility = temp.feedEventStartDate = temp.feedEventID = "";
        temp.teamTypeRequest = 201;
        // Both the acknowledge flag and the announcement flag take the announcement option.
        temp.isAcknowledge = temp.isAnnouncement = announcement;
        temp.areCommentsEnabled = commentsEnabled;
        temp.isCompanyMustRead = mustRead;
        temp.mustReadAckOption = mustReadAckOption;
        temp.expireOption = expireOption;
        temp.expireOn = expireOn;
        temp.isPostVoiceEnabled = isVoiceEnable;
        // isSad takes the schedule flag.
        temp.isSad = isSchedule;
        // A feed that is not a poll may come without a close time, so it gets an empty one.
        if (temp.pollCloseTime == null) temp.pollCloseTime = "";
        // Each item keeps its new Attachment in attachmemt. The Attachment is linked to tempId and
        // also added to the feed's attachments.
        for (CustomGalleryItem item : attachmentItems) {
            item.attachmemt = new Attachment(item.id, item, tempId, "");
            temp.attachments.add(item.attachmemt);
        }
        // The feed is stored under tempId before the model is queued, so it can be found by that
        // id once the uploads end.
        FeedsCache.getMasterFeedsList().put(tempId, temp);
        MAUploadModel model = new MAUploadModel(temp, attachmentItems, tempId, "Feed", "");
        model.isSendClicked = true;
        MAUploadModelQManager.getInstance().addModelToQueue(model);
    }

    private void addChip(ChipGroup group, String text) {
        Chip chip = new Chip(this);
        // The chip shows the team's name when the team is cached and the raw text otherwise. Its
        // tag always holds the raw id, which the remove handlers match against.
        chip.setText(group == projectChips && MATeamsCache.getProject(text) != null ? MATeamsCache.getProject(text).name : text); // a team by its name
        chip.setCloseIconVisible(true);
        chip.setTag(text);
        chip.setOnCloseIconClickListener(v -> {
            if (group == projectChips) removeProjectChip(this, group, v);
            else removeRecipientChip(this, group, v);
        });
        group.addView(chip);
    }

    // ---- upload progress, reported by MAUploadListenerImplementation ----

    public void setProgressUI(Attachment att) {
        // The row is found by the tag set in onGalleryItemChosen, so customGalleryItemId must
        // equal the item's id. A missing row or bar is ignored.
        View row = attachmentLayout.findViewWithTag(att.customGalleryItemId);
        if (row != null) {
            View bar = row.findViewById(R.id.progress_bg);
            if (bar != null) bar.setVisibility(View.VISIBLE);
        }
    }

    public void updateProgressUI(String customGalleryItemId, int status) {
        View row = attachmentLayout.findViewWithTag(customGalleryItemId);
        if (row != null) {
            View bar = row.findViewById(R.id.progress_bg);
            // The bar is shown only while the attachment is WAITING; any other status hides it.
            if (bar != null) bar.setVisibility(status == Attachment.WAITING ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void OnUploadStarted(Object reqObj, Object taskObj) {
        super.OnUploadStarted(reqObj, taskObj);
    }

    @Override
    public void onUploadFileHandled(Object hdlr, Object reqMode) {
        super.onUploadFileHandled(hdlr, reqMode);
    }

    @Override
    public void handleUI(Message msg) {
        super.handleUI(msg);
    }

    // ---- static entry points used by the listener classes ----

    public static void onOptionCheckedChanged(ShareScreen screen, CompoundButton button, boolean checked) {
        // Read by sendPost as "true"/"false" for direct messages and "Y"/"N" for posts, and copied
        // onto a temp feed.
        screen.commentsEnabled = checked;
    }

    public static void onNotifySwitchChanged(ShareScreen screen, CompoundButton button, boolean checked) {
        screen.mustRead = checked;
    }

    /** Adds a picked gallery item to the attachments. */
    public static void onGalleryItemChosen(ShareScreen screen, CustomGalleryItem item, View v) {
        // The row's tag is the item id, which progress updates and renaming use to find it.
        if (!screen.attachmentItems.contains(item)) {
            screen.attachmentItems.add(item);
            View row = screen.getLayoutInflater().inflate(R.layout.gallery_item_share_screen, screen.attachmentLayout, false);
            row.setTag(item.id);
            screen.attachmentLayout.addView(row);
        }
    }

    /** Opens an attached file in the viewer of its type. */
    public static void openGalleryItem(ShareScreen screen, CustomGalleryItem item, View v) {
        // An item without a local path opens nothing.
        if (item.sdcardPath == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is shared through a file provider URI with read permission granted, so the
        // viewer chosen from the list can open it. isActivityPerformed is set before the screen
        // leaves.
        intent.setDataAndType(Utility.getFileProvider(screen, new File(item.sdcardPath)), FileUtility.getMimeType(item.sdcardPath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        screen.isActivityPerformed = true;
        screen.startActivity(Intent.createChooser(intent, null));
    }

    public static void openGifView(ShareScreen screen, CustomGalleryItem item, View v) {
        openGalleryItem(screen, item, v);
    }

    /** Renames an attachment to the text of the rename field. */
    public static void onRenameConfirmed(ShareScreen screen, CustomGalleryItem item, View v) {
        // Only the shown file name changes; the gallery item itself is left as it is.
        View row = screen.attachmentLayout.findViewWithTag(item.id);
        if (row != null && v instanceof TextView) {
            TextView name = row.findViewById(R.id.filename);
            if (name != null) name.setText(((TextView) v).getText());
        }
    }

    public static void removeProjectChip(ShareScreen screen, ChipGroup group, View chip) {
        // Removes the first list entry that equals the chip's tag. The team flag is then
        // recomputed, so it turns false once no team is left.
        Object tag = chip.getTag();
        if (tag != null) screen.projectIds.remove(tag.toString());
        group.removeView(chip);
        screen.isHeaderTeamSelected = !screen.projectIds.isEmpty();
    }

    public static void removeRecipientChip(ShareScreen screen, ChipGroup group, View chip) {
        Object tag = chip.getTag();
        if (tag != null) {
            // The loop runs backwards so that a removal does not shift entries not yet checked.
            // Every entry with the matching id goes.
            for (int i = screen.recipients.size() - 1; i >= 0; i--)
                if (tag.toString().equals(screen.recipients.get(i).id)) screen.recipients.remove(i);
        }
        group.removeView(chip);
    }

    public static void attachDismissListener(ShareScreen screen) {
        screen.messageView.requestFocus();
    }

    public static void focusMessageInput(ShareScreen screen, View v) {
        screen.messageView.requestFocus();
        InputMethodManager imm = (InputMethodManager) screen.getSystemService(INPUT_METHOD_SERVICE);
        // The input method manager can be null, in which case focus moves but no keyboard is
        // requested.
        if (imm != null) imm.showSoftInput(screen.messageView, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showCcField(ShareScreen screen, View v) {
        // The button that revealed the cc field is hidden, so it is used only once.
        screen.ccEnabled = true;
        screen.ccView.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
    }

    /** Sizes an image to the aspect ratio of what was loaded into it. */
    public static void setImageAspectRatio(ShareScreen screen, SimpleDraweeView imageView, ImageInfo imageInfo) {
        // A zero height is skipped, which avoids dividing by zero. For example, a 1200 by 800
        // image gives an aspect ratio of 1.5.
        if (imageInfo != null && imageInfo.getHeight() > 0)
            imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
    }

    public static void onViewClicked(ShareScreen screen, View v) {
        mViewClicked = v.getId();
        Utility.hideKeyboard(screen);
    }

    /** The approval dialog's confirm: the post is sent and the dialog closed. */
    public static void sendApprovalRequest(ShareScreen screen, Dialog dialog, View v) {
        // The dialog closes first. If sendPost then refuses the input, the screen stays open with
        // the error shown and the dialog gone.
        dialog.dismiss();
        screen.sendPost();
    }

    /** Opens the colleague picker for the recipients. */
    public static void openCoworkerPicker(ShareScreen screen, View v) {
        Intent intent = new Intent(screen, MAColleagueListForShare.class);
        screen.isActivityPerformed = true;
        // Started with request code 1.
        screen.startActivityForResult(intent, 1);
    }

    public static void onHashTagDialogDismiss(ShareScreen screen, DialogInterface dialog) {
        Utility.hideKeyboard(screen);
    }

    public static void toggleRichText(ShareScreen screen, View v) {
        // The view's selected state mirrors the flag, so each tap flips both.
        screen.richTextOn = !screen.richTextOn;
        v.setSelected(screen.richTextOn);
    }

    public static void onAudienceSelected(ShareScreen screen, String[] items, DialogInterface dialog, int which) {
        // An index outside the items, such as a negative one, leaves the audience unchanged, and
        // the dialog is still dismissed.
        if (which >= 0 && which < items.length) screen.audience = items[which];
        dialog.dismiss();
    }

    public static void applyVisibilityChange(ShareScreen screen, AlertDialog dialog, View v) {
        // The visibility stores the clicked view's id, not an index.
        screen.visibility = v.getId();
        dialog.dismiss();
    }

    /** Shows the post settings below the composer. */
    public static void showFooterDialog(ShareScreen screen, View v) {
        // This uses the same container as the poll settings. Because the change is added to the
        // back stack, pressing back returns to what was there before.
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.share_settings_container, new BlogSettingFragment())
                .addToBackStack(null).commit();
    }

    /** Shows the note sharing permissions. */
    public static void showPermissionDialog(ShareScreen screen, View v) {
        // Without a note there are no permissions to show, so nothing opens.
        if (screen.noteModel == null) return;
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.share_settings_container, new NoteSharePermission())
                .addToBackStack(null).commit();
    }
}
