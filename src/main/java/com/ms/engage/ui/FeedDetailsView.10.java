package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Colors;
import com.ms.engage.Drawables;
import com.ms.engage.Engage;
import com.ms.engage.Layouts;
import com.ms.engage.ResourceIds;
import com.ms.engage.StringArrays;
import com.ms.engage.Strings;
import com.ms.engage.Styles;
import com.ms.engage.callback.FeedActionListener;
import com.ms.engage.callback.ResponseCallback;
import com.ms.engage.model.Feed;
import com.ms.engage.utils.DisplayUtils;
import com.ms.engage.utils.HtmlFormatter;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BadgeDrawable;
import com.ms.engage.widget.menu.MenuItemListener;
import com.ms.engage.widget.piechart.PieChartListener;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.OnItemActionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener, View.OnFocusChangeListener,
        ResponseCallback, FeedActionListener,
        ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener,
        PieChartListener, OnItemActionListener,
        MenuItemListener,
        ReactionView.ReactionListener {

    // Ten slice colors, indexed from 0 to 9.
    public static final int[] PIE_COLORS = {Colors.pie_c1, Colors.pie_c2, Colors.pie_c3, Colors.pie_c4,
            Colors.pie_c5, Colors.pie_c6, Colors.pie_c7, Colors.pie_c8, Colors.pie_c9, Colors.pie_c10};
    Bundle extras;
    View rootView;
    private Dialog dialog;
    private String feedId;
    private boolean isConversation;
    private Dialog categoryDialog;
    private String category;
    private String pendingText = "";
    private List<String> choiceList = null;
    private boolean hasPendingUpdate = false;
    // Used as the context and listener throughout; get() returns null once the activity is
    // collected.
    private WeakReference<FeedDetailsView> activityRef;
    // Stays -1 until comments are shown from the local list.
    private int selectedIndex = -1;
    public boolean canReply = false;
    public Feed feed;
    private boolean hasMore = false;
    String locale = "auto";
    private void showUpdateVisibilityDialog() {
        final String updateWithChoice = getString(Strings.str_update_with);

        String[] visibilityArray = getResources().getStringArray(StringArrays.feed_visibility);
        // Entry 0 of the resource array is replaced by the "all" and members labels joined with a
        // space.
        visibilityArray[0] = getString(Strings.all) + " "
                + getString(Strings.tab_members_str);
        String visibility = feed.visibility;
        // Preselects entry 1 only for EMPLOYEE_ONLY (any case) and entry 0 otherwise.
        // feed.visibility must be non-null here.
        int index = visibility.equalsIgnoreCase("EMPLOYEE_ONLY") ? 1
                : 0;

        final String[] finalVisibilityArray = visibilityArray;

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), Styles.AppCompatAlertDialogStyle);
        builder.setIcon(0); // hide default icon of the dialog interface
        builder.setTitle(updateWithChoice);
        builder.setSingleChoiceItems(finalVisibilityArray, index,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The displayed label is passed on, not a visibility code.
                        String visibility = finalVisibilityArray[item];
                        changeVisibility(visibility);
                        dialog.dismiss();
                    }
                });
        // The dialog can also be dismissed by touching outside it, leaving visibility unchanged.
        builder.show().setCanceledOnTouchOutside(true);
    }

    private void showCategoryDialog() {
        category = feed.categoryId;

        String updateWithChoice = getString(Strings.str_watch);

        List<String> categoryList = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(StringArrays.bookmark_category_types)));
        // Dropping the first category type shifts the rest down by one; the adapter and the click
        // handler both use positions in this shortened list.
        categoryList.remove(0);
        // The unwatch entry is appended last, and only for watched feeds; the title switches to
        // the unwatch wording.
        if (feed.isWatched) {
            categoryList.add(getString(Strings.str_unwatch));
            updateWithChoice = getString(Strings.unwatch);
        }
        final String[] categoryArray = categoryList.toArray(new String[0]);

        int index = Utility.getCategoryIndex(category);

        final int finalIndex = index;

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), Styles.AppCompatAlertDialogStyle);

        BookmarkCategoryAdapter listAdapter = new BookmarkCategoryAdapter(activityRef.get(),
                Layouts.bookmark_category_item_layout, categoryArray, index);
        ListView listview = new ListView(activityRef.get());
        listview.setAdapter(listAdapter);
        listview.setClickable(true);
        listview.setItemsCanFocus(false);

        listview.setSelection(finalIndex);

        listview.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
            String catSelected = categoryArray[arg2];
            Log.d("catListview onItemClick", "type:" + catSelected);

            // The label is matched case-insensitively against localized strings and mapped to a
            // one-letter code. A label matching none leaves category as feed.categoryId, and
            // updateAcknowledgement still runs.
            if (catSelected
                    .equalsIgnoreCase(getString(Strings.str_important))) {
                category = "I";
            } else if (catSelected
                    .equalsIgnoreCase(getString(Strings.str_urgent))) {
                category = "U";
            } else if (catSelected
                    .equalsIgnoreCase(getString(Strings.str_follow_up))) {
                category = "F";
            } else if (catSelected
                    .equalsIgnoreCase(getString(Strings.str_remember))) {
                category = "R";
            } else if (catSelected
                    .equalsIgnoreCase(getString(Strings.str_unwatch))) {
                category = "N";
            }

            updateAcknowledgement();
            categoryDialog.dismiss();
        });
        listview.setDivider(null);
        listview.setPadding(0, Utility.convertDpToPixels(10, activityRef.get()), 0,
                0);
        builder.setView(listview);

        categoryDialog = builder.create();
        categoryDialog.setTitle(updateWithChoice);
        categoryDialog.show();
    }

    private void openLinkAt(int pos) {
        // open link
        if (choiceList != null && choiceList.size() > 0) {
            Intent intent = new Intent(activityRef.get(), LinkShare.class);
            intent.putExtra("link", choiceList.get(pos));
            launchedActivity = true;
            startActivity(intent);
        }
    }

    private void bindPreviewImage(String badgeType) {
        if (rootView == null)
            rootView = findViewById(ResourceIds.details_item_layout);

        ImageView activityImage = (ImageView) rootView.findViewById(ResourceIds.activity_img);
        SimpleDraweeView badgeImage = (SimpleDraweeView) rootView.findViewById(ResourceIds.badge_img);
        SimpleDraweeView previewImage = (SimpleDraweeView) rootView.findViewById(
                ResourceIds.post_preview_image);

        // A null or blank badge type hides the activity, badge and preview images.
        if (badgeType != null && badgeType.trim().length() > 0) {
            // "GM" shows the badge image loaded from feed.badgeUrl, with the award drawable as
            // placeholder.
            if (badgeType.equals("GM")) {
                activityImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                badgeImage.setVisibility(View.VISIBLE);
                loadImage(badgeImage, feed.badgeUrl, Drawables.award);
            } else if (badgeType.equals("QZ") || badgeType.equals("SU")) {
                activityImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                badgeImage.setVisibility(View.GONE);
                rootView.findViewById(ResourceIds.quiz_img_layout).setVisibility(View.VISIBLE);
                if (badgeType.equals("SU"))
                    ((ImageView) rootView.findViewById(ResourceIds.quiz_img_layout)
                            .findViewById(ResourceIds.quiz_image)).setImageResource(Drawables.survey_icon);
                else
                    ((ImageView) rootView.findViewById(ResourceIds.quiz_img_layout)
                            .findViewById(ResourceIds.quiz_image)).setImageResource(Drawables.quiz_icon);
            } else {
                // The preview path is taken only when a preview exists and the feed is either not
                // animated or forceImage is set. An animated feed without forceImage falls through
                // to the gift icon.
                if (Utility.hasPreviewImage(feed)) {
                    if (!feed.isAnimated || feed.forceImage) {
                        activityImage.setVisibility(View.GONE);
                        badgeImage.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                        // Height is 300dp, while width is the screen width minus 100 raw pixels.
                        // For example, a 1080 px screen gives 980 px.
                        int imgHeight = 300;
                        int imgWidth = DisplayUtils
                                .getScreenWidth(activityRef.get()) - 100;
                        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                                imgWidth, Utility.dpToPixels(activityRef.get(), imgHeight));
                        layoutParam.leftMargin = Utility.dpToPixels(
                                activityRef.get(), 5);
                        layoutParam.bottomMargin = Utility.dpToPixels(
                                activityRef.get(), 20);
                        previewImage.setLayoutParams(layoutParam);
                        loadImage(previewImage, feed.previewImageUrl, Drawables.place_holder_blank_bg);

                        previewImage.setOnClickListener(activityRef.get());
                        // Returning here keeps the gift icon from replacing the preview.
                        return;
                    }
                } else if (badgeType.equals("TR")) {
                    badgeImage.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);

                    // Access type "R" (any case) hides the activity image entirely.
                    if (feed.accessType != null && feed.accessType.equalsIgnoreCase("R")) {
                        activityImage.setVisibility(View.GONE);
                    } else {
                        activityImage.setVisibility(View.VISIBLE);
                        // An empty or null badge color falls back to the theme color. A non-empty
                        // value must be a format Color.parseColor accepts, or it throws
                        // IllegalArgumentException.
                        activityImage.setImageDrawable(BadgeDrawable.create(activityRef.get(),
                                feed.badgeText == null ? "" : feed.badgeText, 85.0,
                                (feed.badgeColor != null && !feed.badgeColor.isEmpty())
                                        ? Color.parseColor(feed.badgeColor)
                                        : ContextCompat.getColor(activityRef.get(),
                                        Colors.theme_color),
                                150, Color.parseColor("#FFFFFF"), 2, true));
                    }
                    return;
                }
                badgeImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                setGiftIcon(activityImage, badgeType);
            }
        } else {
            activityImage.setVisibility(View.GONE);
            badgeImage.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        }
    }

    private void openFeedItem() {
        // The feed is flagged read locally before the request, so the flag is set whatever the
        // request returns.
        feed.isRead = true;
        RequestUtility.markFeedAsRead(activityRef.get(), activityRef.get(),
                feed.id, null);
    }

    private void bindTranslationOption() {
        LinearLayout translationLayout = (LinearLayout) rootView.findViewById(ResourceIds.translation_layout);
        // The translation link is hidden only when the feed is both a poll and a conversation,
        // when feed is null, or when no translation exists.
        if ((!isPollFeed() || !isConversation) && !(feed == null) && feed.hasTranslation) {
            translationLayout.setVisibility(View.VISIBLE);
            // The label toggles between "see original" and "see translation" depending on the
            // current state.
            if (feed.isTranslated) {
                ((TextView) translationLayout.findViewById(ResourceIds.translation_txt)).setText(Strings.str_see_original);
            } else {
                ((TextView) translationLayout.findViewById(ResourceIds.translation_txt)).setText(Strings.str_see_translation);
            }
            translationLayout.setOnClickListener(activityRef.get());

        } else {
            translationLayout.setVisibility(View.GONE);
        }
    }

    private void bindCommentCount(String badgeType) {
        int commentc = feed.commentCount;

        // Hidden status removes the reaction row; INVISIBLE keeps the add-reaction layout's space.
        // The comment count is still bound below.
        if (feed.isStatusHidden) {
            rootView.findViewById(ResourceIds.feed_status_reaction_layout).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.feed_status_outer_layout_add_reaction).setVisibility(View.INVISIBLE);
        } else {
            // While an update is pending, the reaction row is hidden and the comment count is left
            // untouched.
            if (hasPendingUpdate) {
                rootView.findViewById(ResourceIds.feed_status_reaction_layout).setVisibility(View.GONE);
                return;
            }
            // Quiz and survey feeds hide the comment count and the like/comment row unless
            // Utility.canShowComments allows them.
            if (badgeType == null || (!badgeType.equalsIgnoreCase("QZ") && !badgeType.equals("SU"))
                    || Utility.canShowComments(feed)) {
                // do nothing
            } else {

                rootView.findViewById(ResourceIds.comment_txt_count).setVisibility(View.GONE);
                rootView.findViewById(ResourceIds.like_comment_count_layout).setVisibility(View.GONE);
                return;
            }
        }
        // A zero server count falls back to the local comment list size, except when the list
        // holds exactly one comment with a negative id. That first id must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        if (commentc == 0 && !(feed.comments.size() == 1 && Integer.parseInt(feed.comments.get(0).id) < 0)) {
            commentc = feed.comments.size();
        }

        // Badge type "O" hides the count like a zero count does; the like row stays only when
        // showLikeCount is set.
        if (commentc == 0 || (badgeType != null && badgeType.equalsIgnoreCase("O"))) {
            rootView.findViewById(ResourceIds.comment_txt_count).setVisibility(View.GONE);
            if (!feed.showLikeCount)
                rootView.findViewById(ResourceIds.like_comment_count_layout).setVisibility(View.GONE);
        } else {
            if (rootView == null)
                rootView = findViewById(ResourceIds.details_item_layout);
            // feedType 14 uses response wording, other types comment wording; the singular is used
            // only when the count is exactly 1.
            rootView.findViewById(ResourceIds.like_comment_count_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(ResourceIds.comment_txt_count).setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(ResourceIds.comment_txt_count)).setText(commentc
                    + " "
                    + (feed.feedType == 14 ? commentc == 1 ? getString(Strings.str_response) : getString(Strings.str_responses) : commentc == 1 ? getString(Strings.one_comment_str) : getString(Strings.comments_str)));
        }

    }

    private void loadFeedPage() {
        // Non-conversations, or conversations whose selection changed, fetch comments from the
        // server. Otherwise the local list is shown and selectedIndex becomes its size.
        if (!isConversation
                || isSelectionChanged()) {
            RequestUtility.fetchComments(
                    activityRef.get(), feed.id, 131,
                    computePageCount());
        } else {
            selectedIndex = feed.comments.size();
            showComments(feed.comments);
        }
    }


    private void bindRsvpButton() {
        // A null or blank status leaves the button styling as it is.
        if (feed.rsvpStatus == null || feed.rsvpStatus.trim().equals(""))
            return;

        // "N" and "Y" (any case) get their own backgrounds with white text; every other status
        // gets the maybe style.
        if (feed.rsvpStatus.equalsIgnoreCase("N")) {
            rootView.findViewById(ResourceIds.rsvp_btn).setBackgroundResource(
                    Drawables.rsvp_not_attending_bg_selector);
            ((TextView) rootView.findViewById(ResourceIds.rsvp_btn)).setTextColor(getResources()
                    .getColor(Colors.white));
        } else if (feed.rsvpStatus.equalsIgnoreCase("Y")) {
            rootView.findViewById(ResourceIds.rsvp_btn)
                    .setBackgroundResource(Drawables.rsvp_attending_bg_selector);
            ((TextView) rootView.findViewById(ResourceIds.rsvp_btn)).setTextColor(getResources()
                    .getColor(Colors.white));
        } else {
            rootView.findViewById(ResourceIds.rsvp_btn)
                    .setBackgroundResource(Drawables.rsvp_maybe_bg_selector);
            ((TextView) rootView.findViewById(ResourceIds.rsvp_btn)).setTextColor(getResources()
                    .getColor(Colors.msg_summary_color));
        }
    }

    private void bindEventDetails(String eventType) {
        if (eventType.equals("V")) {
            rootView.findViewById(ResourceIds.event_option_layout)
                    .setVisibility(View.VISIBLE);

            String description = feed.eventDescription;
            if (description != null && description.length() > 0) {
                TextView textView = (TextView) rootView
                        .findViewById(ResourceIds.feed_txt);
                Utility.applyLinkStyle(textView, activityRef.get(), false,
                        true);
                textView.setText(HtmlFormatter.INSTANCE.fromHtml(feed.eventDescription));
            } else {
                ((TextView) rootView.findViewById(ResourceIds.feed_txt))
                        .setText("");
            }

            // The owner gets no RSVP button. Engage.currentUserId must be non-null for this
            // comparison.
            if (Engage.currentUserId.equalsIgnoreCase(feed.ownerId)) {
                rootView.findViewById(ResourceIds.rsvp_btn).setVisibility(View.GONE);
            } else {
                if (feed.rsvpStatus == null
                        || feed.rsvpStatus.trim().equalsIgnoreCase("")) {
                    ((TextView) rootView.findViewById(ResourceIds.rsvp_btn))
                            .setText(Strings.str_rsvp_now);
                } else {
                    ((TextView) rootView.findViewById(ResourceIds.rsvp_btn))
                            .setText(Utility.getRsvpLabel(feed.rsvpStatus, activityRef.get()));
                    // Styling is applied only when a status exists; a status-less button keeps the
                    // "RSVP now" text.
                    bindRsvpButton();
                }
            }

            rootView.findViewById(ResourceIds.rsvp_btn).setOnClickListener(activityRef.get());
            rootView.findViewById(ResourceIds.calender_event_btn)
                    .setOnClickListener(activityRef.get());
            rootView.findViewById(ResourceIds.event_detail_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(View.GONE);

            // startTime and endTime must be epoch-millisecond strings; Long.parseLong throws on
            // null or non-numeric text.
            Date startDate = new Date(Long.parseLong(feed.startTime));
            Date endDate = new Date(Long.parseLong(feed.endTime));
            // Whole hours between start and end; integer division truncates, so 25h30m gives 25.
            long hours = (endDate.getTime() - startDate.getTime()) / (60 * 60 * 1000);

            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            int endDay = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(startDate);
            int startDay = cal.get(Calendar.DAY_OF_MONTH);

            TextView timeStmpTxt = (TextView) rootView.findViewById(ResourceIds.feed_event_start_time_txt);
            TextView timeStmpTxt_recur = (TextView) rootView.findViewById(ResourceIds.feed_event_rec_last);

            // actualStartTime is parsed only when isStarted is true, because of the short-circuit.
            if (!feed.isStarted || Long.parseLong(feed.actualStartTime) > System.currentTimeMillis()) {
                timeStmpTxt.setText(HtmlFormatter.INSTANCE
                        .fromHtml(getString(Strings.str_when)
                                + TimeUtility.formatDateTime(Long.parseLong(feed.startTime))));
                timeStmpTxt_recur.setVisibility(View.GONE);
            } else {
                timeStmpTxt.setText(HtmlFormatter.INSTANCE
                        .fromHtml(getString(Strings.str_started_on)
                                + TimeUtility.formatDateTime(Long.parseLong(feed.startTime))));

                timeStmpTxt_recur.setVisibility(View.VISIBLE);
                // The last recording is shown only when there is no next one and it lies in the
                // past. If neither branch matches, the line stays visible with its previous text.
                if (feed.nextRecordingTime == null && feed.lastRecordingTime != null && Long.parseLong(feed.lastRecordingTime) < System.currentTimeMillis()) {
                    long time = (Long.parseLong(feed.lastRecordingTime));
                    timeStmpTxt_recur.setText(HtmlFormatter.INSTANCE.fromHtml(getString(Strings.str_last_rec_on)
                            + TimeUtility.formatDateTime(time)));
                } else if (feed.nextRecordingTime != null) {
                    long time = (Long.parseLong(feed.nextRecordingTime));
                    timeStmpTxt_recur.setText(HtmlFormatter.INSTANCE.fromHtml(getString(Strings.str_next_rec_on)
                            + TimeUtility.formatDateTime(time)));
                }
            }

            String requiredString = "";
            // A suffix is added only when the event runs past 24 hours or ends on a different day
            // of the month. For example, 30 hours gives the "next day" label; 3 hours from 22:00
            // to 01:00 takes the dated branch.
            if (!(hours <= 24 && startDay == endDay)) {
                if (24 <= hours && hours < 48) {
                    requiredString = getString(Strings.str_next_day);
                    requiredString = " ( " + requiredString + " )";
                } else {
                    // Once the event has started, the actual end time is used for the date, not
                    // the scheduled one.
                    requiredString = TimeUtility.formatDate(Long.parseLong(feed.isStarted ? feed.actualEndTime : feed.endTime));
                    requiredString = " ( " + getString(Strings.str_on) + " " + requiredString + " )";
                }

            }

            CharSequence leftTime = HtmlFormatter.INSTANCE
                    .fromHtml(getString(Strings.str_time)
                            + TimeUtility.formatTime(feed.isStarted ? feed.actualStartTime : feed.startTime) + " - "
                            + TimeUtility.formatTime(feed.endTime) + requiredString);
            ((TextView) rootView.findViewById(ResourceIds.feed_event_time_txt))
                    .setText(leftTime);

            String notes = feed.notes;
            if (!TextUtils.isEmpty(notes)) {
                String agenda = getString(Strings.notes_txt);
                ((TextView) rootView.findViewById(ResourceIds.feed_event_agenda_txt)).setText(HtmlFormatter.INSTANCE.fromHtml(agenda + ": " + notes));
                rootView.findViewById(ResourceIds.feed_event_agenda_txt).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ResourceIds.feed_event_agenda_txt).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(feed.location)) {
                String where = getString(Strings.str_where);
                ((TextView) rootView.findViewById(ResourceIds.feed_event_where_txt))
                        .setText(HtmlFormatter.INSTANCE.fromHtml(where + feed.location));
                rootView.findViewById(ResourceIds.feed_event_where_txt).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ResourceIds.feed_event_where_txt).setVisibility(View.GONE);
            }

            // Past events hide the RSVP button even if the owner check above showed it.
            if (feed.isPastEvent) {
                rootView.findViewById(ResourceIds.rsvp_btn).setVisibility(View.GONE);
                ((TextView) rootView
                        .findViewById(ResourceIds.feed_event_end_time_txt))
                        .setText(Strings.str_past_event);
                ((TextView) rootView.findViewById(ResourceIds.feed_event_end_time_txt)).setTextColor(getResources()
                        .getColor(Colors.time_stamp_color));
            } else if (feed.rsvpStatus == null
                    || feed.rsvpStatus.trim().equals("")) {
                rootView.findViewById(ResourceIds.feed_event_end_time_txt).setVisibility(View.GONE);
            } else {
                String text;
                // "Y" adds the organizer suffix only for the owner; unknown statuses read as maybe
                // attending.
                if (feed.rsvpStatus.equalsIgnoreCase("N")) {
                    text = getString(Strings.str_not_attending);
                } else if (feed.rsvpStatus.equalsIgnoreCase("Y")) {
                    text = getString(Strings.str_org_by) + " " + getString(Strings.str_attending).toLowerCase();
                    if (Engage.currentUserId
                            .equalsIgnoreCase(feed.ownerId)) {
                        text = text + " " + getString(Strings.str_organizer);
                    }
                } else {
                    text = getString(Strings.str_maybe_attending);
                }

                ((TextView) rootView.findViewById(ResourceIds.feed_event_end_time_txt))
                        .setText(text);
                ((TextView) rootView.findViewById(ResourceIds.feed_event_end_time_txt)).setTextColor(getResources()
                        .getColor(Colors.black));
            }
        } else {
            rootView.findViewById(ResourceIds.event_option_layout)
                    .setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.event_detail_layout).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(View.VISIBLE);
        }
    }

    private void loadFeedPageAgain() {
        // Same rule as loadFeedPage: fetch unless this is an unchanged conversation.
        if (!isConversation
                || isSelectionChanged()) {
            RequestUtility.fetchComments(
                    activityRef.get(), feed.id, 131,
                    computePageCount());
        } else {
            selectedIndex = feed.comments.size();
            showComments(feed.comments);
        }
    }


    private void openLikeMembers() {
        Intent intent = new Intent(activityRef.get(), LikeMembersListView.class);
        intent.putExtra("feedId", feedId);
        intent.putExtra("isDirectMessage", isConversation);
        intent.putExtra("isReadOnlyView", canReply);
        launchedActivity = true;
        // Request code 4 identifies this result when it comes back to onActivityResult.
        startActivityForResult(intent, 4);
    }

}
