package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.RoundCornersDrawable;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager {

    private static RoundCornersDrawable quizIconDrawableEnd;
    private boolean isHidePostOption;
    /**
     * A soft reference does not keep the context alive; get() returns null once it has been
     * cleared.
     */
    private SoftReference        contextRef;
    /**
     * A weak reference that does not keep the activity alive; it is read here only for linkifying.
     */
    private WeakReference activityRef;
    private View.OnClickListener itemClickListener;
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Gates award binding for categories 0 and 21; when false, the award layout is hidden.
     */
    private boolean isServerLatest;

    /**
     * Binds either a comment (comment non-null) or the feed itself (comment null) into recycled
     * row views. Each branch sets visibility on the views it touches so state from a previously
     * bound row does not carry over. feedObject must be a Feed.
     */
    private void bindFeedView(TextView feedTxt, TextView actionLabel, View feedEventContainer, View feedTitle, View integrationFeedLayout,
            LinearLayout integrationFeedParent, LinearLayout feedExtendedObject, Object feedObject, Comment comment,
            LinearLayout commentExtendedObjectLl, TextView feedDescText, int selectedPos, LinearLayout ccTeamLayout,
            LinearLayout awardLl, CustomWebView wvTarget, ProgressBar pb, LinearLayout commentExtendedObjectLlTarget) {
        if (comment != null) {

            Feed feedObj = (Feed) feedObject;
            // Integration feeds are category 18, or category 16 with sub-category "R" in any case.
            // They render their extra properties instead of text. extraPropertiesMap is
            // dereferenced without a null check here.
            if ((feedObj.intCategory == 18 || (feedObj.intCategory == 16 && feedObj.subCategory != null && feedObj.subCategory.equalsIgnoreCase("R")))
                    && !feedObj.extraPropertiesMap.isEmpty()) {
                commentExtendedObjectLl.setVisibility(View.VISIBLE);
                populateIntegrationItems(feedObj.extraPropertiesMap, commentExtendedObjectLl, false);
            } else {
                commentExtendedObjectLl.setVisibility(View.GONE);
            }
            feedTxt.setVisibility(View.VISIBLE);
            // The line limit comes from the item's view property, so expanded and collapsed states
            // survive rebinding.
            feedTxt.setMaxLines(comment.viewProperty.maxLineCountToShow);

            if(feedObj.intCategory == 23) {
                feedTxt.setVisibility(View.GONE);
            } else if (19 == feedObj.intCategory || 20 == feedObj.intCategory) {
                feedDescText.setText(KUtility.INSTANCE.fromHtml(feedObj.fullFeedMessage));
                feedDescText.setLinksClickable(false);
                Utility.linkifyTextView(feedDescText, (Context) activityRef.get(),false, false);
                feedDescText.setVisibility(View.VISIBLE);
                ((LinearLayout)feedDescText.getParent().getParent()).setBackgroundResource(R.color.white);
            } else {
                feedDescText.setVisibility(View.GONE);
                ((LinearLayout)feedDescText.getParent().getParent()).setBackgroundResource(android.R.color.transparent);
            }
            // While the URL loads, the spinner shows and the web view stays hidden; both are
            // handed to the page listener.
            if (comment.msgContentType != null && comment.msgContentType.equals("HTML")) {
                pb.setVisibility(View.VISIBLE);
                wvTarget.setVisibility(View.GONE);
                feedTxt.setVisibility(View.GONE);
                wvTarget.loadUrl(comment.msgContentUrl);
                wvTarget.setFeedWebListener(new FeedWebPageListener(pb, wvTarget));
            } else if (comment.msgContentType != null && comment.msgContentType.equals("RICH")) {
                pb.setVisibility(View.GONE);
                wvTarget.setVisibility(View.GONE);
                feedTxt.setVisibility(View.VISIBLE);

                feedTxt.setText((KUtility.INSTANCE.fromHtml((Utility.decodeTags(comment.fullMessage)))));
                feedTxt.setLinksClickable(false);

            } else {
                pb.setVisibility(View.GONE);
                wvTarget.setVisibility(View.GONE);
                // Integration feed handling
                if(comment.extraPropertiesMap != null && !comment.extraPropertiesMap.isEmpty()) {
                    feedTxt.setVisibility(View.GONE);
                    commentExtendedObjectLlTarget.setVisibility(View.VISIBLE);
                    populateIntegrationItems(comment.extraPropertiesMap, commentExtendedObjectLlTarget, true);
                } else {
                    commentExtendedObjectLlTarget.setVisibility(View.GONE);
                    feedTxt.setVisibility(View.VISIBLE);
                    // Translated text is used only when the toggle is on and the translation is
                    // non-empty; otherwise the original message is shown.
                    if(comment.isShowingTranslatedlText && comment.commentTranslatedText != null && !comment.commentTranslatedText.isEmpty())
                        setHtmlText(feedTxt, comment.commentTranslatedText);
                    else
                        setHtmlText(feedTxt, comment.fullMessage);
                }
            }
            // Team chips appear only for categories 8 and 23 with a non-empty team map.
            if (feedObj.intCategory == 8
                    || feedObj.intCategory == 23) {
                if (feedObj.ccTeamDataMap.isEmpty()) {
                    ccTeamLayout.setVisibility(View.GONE);
                } else {
                    ccTeamLayout.setVisibility(View.VISIBLE);

                    bindCcTeams(ccTeamLayout, feedObj.ccTeamDataMap);
                }
            } else
                ccTeamLayout.setVisibility(View.GONE);

            // The award layout is bound only for categories 0 and 21, and only when isServerLatest
            // is set. awardLl may be null, so every hide path checks it first.
            if (feedObj.intCategory != -1)
            {
                if (feedObj.intCategory == 0 || feedObj.intCategory == 21) {
                    if (isServerLatest) {
                        bindAwardLayout(awardLl, feedObj);
                    } else {
                        if (awardLl != null)
                            awardLl.setVisibility(View.GONE);
                    }
                } else {
                    if (awardLl != null)
                        awardLl.setVisibility(View.GONE);
                }
            } else {
                if (awardLl != null)
                    awardLl.setVisibility(View.GONE);
            }
            // Categories 8 and 16 show an action label in the extended object row.
            if (feedObj.intCategory == 8 || feedObj.intCategory == 16) {
                bindActionLabel(actionLabel, feedObj.intCategory, feedObj);
                feedExtendedObject.setVisibility(View.VISIBLE);
            } else {
                feedExtendedObject.setVisibility(View.GONE);
            }
        } else {
            Feed feed = (Feed)feedObject;
            // Typeface and background are set on both paths so a recycled quiz row does not keep
            // the bold style or the quiz background.
            if(feed.intCategory== 19 || feed.intCategory== 20){
                feedTxt.setTypeface(feedTxt.getTypeface(), Typeface.BOLD);
                ((LinearLayout)feedTxt.getParent().getParent()).setBackgroundResource(R.color.quiz_feed_bg);
            }else{
                feedTxt.setTypeface(feedTxt.getTypeface(), Typeface.NORMAL);
                ((LinearLayout)feedTxt.getParent().getParent()).setBackgroundResource(R.color.white);
            }
            String feedText;
            // Translated text is preferred only when the toggle is on and a non-empty translation
            // exists.
            if(feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty())
                feedText = feed.feedTranslatedText;
            else
                feedText = feed.fullFeedMessage;

            // Feeds carrying extra properties show them instead of the message text
            if ((feed.intCategory == 18 || (feed.intCategory == 16 && feed.subCategory != null && feed.subCategory.equalsIgnoreCase("R")))
                    && !feed.extraPropertiesMap.isEmpty() && integrationFeedParent != null) {
                // The integration layout replaces every other section, and the return skips the
                // text and award handling below.
                awardLl.setVisibility(View.GONE);
                integrationFeedParent.setVisibility(View.VISIBLE);
                // Only the category 16 variant keeps an action label; category 18 hides the
                // extended object.
                if (feed.intCategory == 18) {
                    feedExtendedObject.setVisibility(View.GONE);
                } else {
                    bindActionLabel(actionLabel, feed.intCategory, feed);
                    feedExtendedObject.setVisibility(View.VISIBLE);
                }
                ccTeamLayout.setVisibility(View.GONE);
                feedTitle.setVisibility(View.GONE);
                integrationFeedLayout.setVisibility(View.GONE);
                feedTxt.setVisibility(View.GONE);
                commentExtendedObjectLl.setVisibility(View.VISIBLE);
                populateIntegrationItems(feed.extraPropertiesMap, commentExtendedObjectLl, false);
                return;
            }
            commentExtendedObjectLl.setVisibility(View.GONE);

            // Category 7 shows the stripped description rather than the full message. A blank
            // description hides the whole integration parent.
            if (feed.intCategory == 7 && integrationFeedParent != null) {
                if (feed.strippedDesc != null && feed.strippedDesc.trim().length() > 0) {
                    integrationFeedParent.setVisibility(View.VISIBLE);
                    integrationFeedParent.findViewById(R.id.integration_feed_layout).setVisibility(View.GONE);
                    setHtmlText(feedTxt, feed.strippedDesc);
                } else {
                    integrationFeedParent.setVisibility(View.GONE);
                }
                feedExtendedObject.setVisibility(View.GONE);
                ccTeamLayout.setVisibility(View.GONE);
                integrationFeedLayout.setVisibility(View.GONE);
            } else {
                // Categories 23, 12 and 0 keep the text row even when the message is empty,
                // because they fill it from other fields.
                if (((feedText != null && feedText.trim().length() > 0) || feed.intCategory == 23 || feed.intCategory == 12 || feed.intCategory == 0)
                        && integrationFeedParent != null) {
                    integrationFeedParent.setVisibility(View.VISIBLE);
                    integrationFeedParent.findViewById(R.id.integration_feed_layout).setVisibility(View.GONE);
                    // Clears text left from a recycled row, since the category 12 branch below
                    // never sets feedTxt.
                    feedTxt.setMaxLines(feed.viewProperty.maxLineCountToShow);
                    feedTxt.setVisibility(View.VISIBLE);
                    feedTxt.setText("");
                    // Category -1, category 4 and acknowledged feeds skip the event handling and
                    // show the message as-is.
                    if (feed.intCategory == -1) {
                        setHtmlText(feedTxt, feedText);
                    } else if (feed.intCategory != 4 && !feed.isAcked) {

                        // Only category 12 with category "V" uses the event layout; other category
                        // 12 feeds fall back to the wall layout.
                        if(feed.intCategory == 12){
                                if(feed.category.equals("V")){
                                    feedEventContainer.findViewById(R.id.event_option_layout).setVisibility(View.VISIBLE);
                                    feedEventContainer.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);
                                    feedEventContainer.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                                    ((TextView)feedEventContainer.findViewById(R.id.feed_txt)).setText("");
                                    // The organizer never sees the RSVP button; the ids are
                                    // compared ignoring case.
                                    if(!Engage.felixId.equalsIgnoreCase(feed.fromUserId)){
                                        String category = "";
                                        // The RSVP state comes from the "rsvp" key of the event
                                        // detail JSON. If parsing fails or the key is missing, the
                                        // JSONException is caught and category stays "", which
                                        // still shows the RSVP button.
                                        if(feed.event_detail_hash != null && feed.event_detail_hash.length() > 0) {
                                            try {
                                                JSONObject jObject = new JSONObject(feed.event_detail_hash);
                                                category = (String) jObject.get("rsvp");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The RSVP button shows only when no RSVP state is stored
                                        // or the state is "O".
                                        if(category.isEmpty() || category.equalsIgnoreCase("O")){
                                            // A blank RSVP value shows the "RSVP now" text;
                                            // otherwise the chosen value is shown with a matching
                                            // colour.
                                            if(feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equalsIgnoreCase("")){
                                                ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setText(Utility.getMessageFromValue(feed.feedEventRSVPValue, (Context) contextRef.get()));
                                                if(feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equals("")){
                                                    if(feed.feedEventRSVPValue.equalsIgnoreCase("N")){
                                                        feedEventContainer.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_not_attending_bg_selector);;
                                                        ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setTextColor(((Context) contextRef.get()).getResources().getColor(R.color.white));
                                                    }else if(feed.feedEventRSVPValue.equalsIgnoreCase("Y")){
                                                        feedEventContainer.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_attending_bg_selector);;
                                                        ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setTextColor(((Context) contextRef.get()).getResources().getColor(R.color.white));
                                                    }else{
                                                        feedEventContainer.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_maybe_bg_selector);;
                                                        ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setTextColor(((Context) contextRef.get()).getResources().getColor(R.color.msg_summary_color));
                                                    }
                                                }else{
                                                    feedEventContainer.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.addto_calendar_bg_selector);;
                                                }
                                            }else{
                                                ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setText(R.string.str_rsvp_now);
                                            }
                                            feedEventContainer.findViewById(R.id.rsvp_now).setVisibility(View.VISIBLE);
                                        }else{
                                            feedEventContainer.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                        }
                                    }else{
                                            feedEventContainer.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                    }

                                    // The shared click listener reads the feed from the default
                                    // tag and the row position from the tag keyed by
                                    // R.id.rsvp_now.
                                    feedEventContainer.findViewById(R.id.rsvp_now).setOnClickListener(itemClickListener);
                                    feedEventContainer.findViewById(R.id.rsvp_now).setTag(feed);
                                    feedEventContainer.findViewById(R.id.rsvp_now).setTag(R.id.rsvp_now, selectedPos);

                                    feedEventContainer.findViewById(R.id.add_to_calendar).setOnClickListener(itemClickListener);
                                    feedEventContainer.findViewById(R.id.add_to_calendar).setTag(feed);

                                    feedEventContainer.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);
                                    // A missing date, or the literal string "null", becomes epoch
                                    // 0 and is written back into the feed, so later binds see "0".
                                    // Any other non-numeric value makes Long.parseLong throw
                                    // NumberFormatException.
                                    if(feed.feedEventStartDate == null || feed.feedEventStartDate.equals("null")) {
                                        feed.feedEventStartDate = "0";
                                    }
                                    if(feed.feedEventEndDate == null || feed.feedEventEndDate.equals("null")) {
                                        feed.feedEventEndDate = "0";
                                    }
                                    Date startTime = new Date(Long.parseLong(feed.feedEventStartDate));
                                    Date endTime = new Date(Long.parseLong(feed.feedEventEndDate));

                                    Calendar cal = Calendar.getInstance();
                                    // Whole hours by integer division, so the remainder is
                                    // dropped: a 90-minute event gives 1 and 47h59m gives 47. A
                                    // negative span (end before start) falls through to the "on
                                    // <end date>" suffix below.
                                    long hours = (endTime.getTime() - startTime.getTime()) / (1000 * 60 * 60);
                                    int startDay = 0;
                                    int endDay = 0;
                                    cal.setTime(startTime);
                                    // Only the day of month is compared. Jan 5 and Feb 5 compare
                                    // equal here, which is why every use of startDay == endDay is
                                    // paired with the hours check or the day-based flag.
                                    startDay = cal.get(Calendar.DAY_OF_MONTH);
                                    cal.setTime(endTime);
                                    endDay = cal.get(Calendar.DAY_OF_MONTH);
                                    TextView timeTextView = feedEventContainer.findViewById(R.id.feed_event_start_time_txt);
                                    TextView timeRecEventLabel = feedEventContainer.findViewById(R.id.feed_event_rec_last);

                                    // A recurring event whose first occurrence has already begun
                                    // shows "started on" with the original start. The extra label
                                    // then shows the last occurrence only when none is upcoming
                                    // and the last one has ended; otherwise it shows the next one.
                                    // feedEventRecStartDate must parse as a long whenever
                                    // isRecEvent is set.
                                    if(feed.isRecEvent && Long.parseLong(feed.feedEventRecStartDate) <= System.currentTimeMillis()) {
                                        timeTextView.setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_started_on)
                                                + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate))));

                                        timeRecEventLabel.setVisibility(View.VISIBLE);
                                        if (feed.feedEventNextRecEndDate == null && feed.feedEventLastRecEndDate != null && (Long.parseLong(feed.feedEventLastRecEndDate) < System.currentTimeMillis())){
                                            Long timeLong = Long.parseLong(feed.feedEventLastRecEndDate);
                                            timeRecEventLabel.setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_last_rec_on)
                                                    + TimeUtility.formatTimeForEvent(timeLong)));
                                        } else if(feed.feedEventNextRecEndDate != null){
                                            Long timeLong = Long.parseLong(feed.feedEventNextRecEndDate);
                                            timeRecEventLabel.setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_next_rec_on)
                                                    + TimeUtility.formatTimeForEvent(timeLong)));
                                        }
                                    } else {
                                        timeTextView.setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate))));
                                        timeRecEventLabel.setVisibility(View.GONE);
                                    }
                                    String timeZoneObject = TimeUtility.getTimeZoneObjectDisplayName();
                                    String additionalTime;
                                    // Suffix choice: within 24 hours on the same day of month
                                    // shows only the time zone; 24 to 47 hours adds "next day";
                                    // anything else adds the end date. A 22:00 to 02:00 event is 4
                                    // hours but crosses midnight, so it gets the end-date suffix.
                                    if(hours <= 24 && (startDay == endDay)){
                                        additionalTime = " " + timeZoneObject;
                                    }else if(24 <= hours && hours < 48){
                                        additionalTime = " " + timeZoneObject + " ( " + ((Context) contextRef.get()).getString(R.string.str_next_day) + " )";
                                    }else{
                                        String millis;
                                        if (feed.isRecEvent)
                                            millis = TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventRecEndDate));
                                        else
                                            millis = TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventEndDate));
                                        additionalTime = " " + timeZoneObject + " ( " + ((Context) contextRef.get()).getString(R.string.str_on) + " " + millis + " )";
                                    }
                                    String timeStr = "";

                                    timeStr += ((Context) contextRef.get()).getString(R.string.str_time);

                                    // Recurring events pair the recurrence start time with the
                                    // event's own end time.
                                    if (feed.isRecEvent){
                                        timeStr += TimeUtility.getTimeFormateForEventStart(feed.feedEventRecStartDate) + " - " + TimeUtility.getTimeFormateForEventStart(feed.feedEventEndDate) + additionalTime;
                                    } else {
                                        timeStr += TimeUtility.getTimeFormateForEventStart(feed.feedEventStartDate) + " - " + TimeUtility.getTimeFormateForEventStart(feed.feedEventEndDate) + additionalTime;
                                    }

                                    ((TextView)feedEventContainer.findViewById(R.id.feed_event_time_txt)).setText(KUtility.INSTANCE.fromHtml(timeStr));

                                    // The flag is compared as the string "true" and must not be
                                    // null. Day-based events drop the time line and show "all day"
                                    // for a single day, or a start-to-end date range.
                                    if(feed.event_day_based_flag.equals("true")){
                                        feedEventContainer.findViewById(R.id.feed_event_time_txt).setVisibility(View.GONE);
                                        if(startDay == endDay){
                                            timeTextView.setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate)) + " (" + ((Context) contextRef.get()).getString(R.string.str_all_day) + ")"));
                                        }else{
                                            timeTextView.setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate)) + " - " + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventEndDate))));
                                        }
                                    }else{
                                        feedEventContainer.findViewById(R.id.feed_event_time_txt).setVisibility(View.VISIBLE);
                                    }

                                    if(!TextUtils.isEmpty(feed.feedMessage)){
                                        ((TextView)feedEventContainer.findViewById(R.id.feed_event_agenda_txt)).setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.notes_txt) + ": " + feed.feedMessage));
                                        feedEventContainer.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.VISIBLE);
                                    }else{
                                        feedEventContainer.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.GONE);
                                    }

                                    if(!TextUtils.isEmpty(feed.feedEventLocation)){
                                        ((TextView)feedEventContainer.findViewById(R.id.feed_event_where_txt)).setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_where) + feed.feedEventLocation));
                                        feedEventContainer.findViewById(R.id.feed_event_where_txt).setVisibility(View.VISIBLE);
                                    }else{
                                        feedEventContainer.findViewById(R.id.feed_event_where_txt).setVisibility(View.GONE);
                                    }
                                    // Past events never offer RSVP, whatever was decided above.
                                    if(feed.isPastEvent){
                                        feedEventContainer.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                        ((TextView)feedEventContainer.findViewById(R.id.feed_event_end_time_txt)).setText(R.string.str_past_event);
                                        ((TextView)feedEventContainer.findViewById(R.id.feed_event_end_time_txt)).setTextColor(((Context) contextRef.get()).getResources().getColor(R.color.time_stamp_color));
                                    } else{
                                        // With no RSVP value, the status line is hidden.
                                        if(feed.feedEventRSVPValue == null || feed.feedEventRSVPValue.trim().equals("")){
                                            feedEventContainer.findViewById(R.id.feed_event_end_time_txt).setVisibility(View.GONE);
                                        }else{
                                            String status = "";
                                            // "N" reads not attending. "Y" reads attending, with
                                            // "organizer" added when the viewer is the sender. Any
                                            // other non-blank value reads maybe.
                                            if(feed.feedEventRSVPValue.equalsIgnoreCase("N")){
                                                status = ((Context) contextRef.get()).getString(R.string.str_not_attending);
                                            }else if(feed.feedEventRSVPValue.equalsIgnoreCase("Y")){
                                                status = ((Context) contextRef.get()).getString(R.string.str_org_by) + " " +((Context) contextRef.get()).getString(R.string.str_attending).toLowerCase();
                                                if(Engage.felixId.equalsIgnoreCase(feed.fromUserId)){
                                                    status = status + " " + ((Context) contextRef.get()).getString(R.string.str_organizer);
                                                }
                                            }else{
                                                status = ((Context) contextRef.get()).getString(R.string.str_maybe_attending);
                                            }
                                            ((TextView)feedEventContainer.findViewById(R.id.feed_event_end_time_txt)).setText(status);
                                            ((TextView)feedEventContainer.findViewById(R.id.feed_event_end_time_txt)).setTextColor(((Context) contextRef.get()).getResources().getColor(R.color.black));
                                        }
                                    }
                                }else{
                                    feedEventContainer.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
                                    feedEventContainer.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
                                    feedEventContainer.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                                }
                        }else if(null==feedText || feedText.isEmpty()){
                            feedTxt.setVisibility(View.GONE);
                        }else{
                            setHtmlText(feedTxt, feedText);
                        }
                    } else {
                        setHtmlText(feedTxt, feedText);
                    }
                    // These categories carry an action label and the extended object row.
                    if (feed.intCategory == 8 || feed.intCategory == 15 || feed.intCategory == 9 || feed.intCategory == 11 || feed.intCategory == 3 || feed.intCategory == 13 || feed.intCategory == 16 || feed.intCategory == 23 || feed.intCategory == 5) {
                        bindActionLabel(actionLabel, feed.intCategory, feed);
                        feedExtendedObject.setVisibility(View.VISIBLE);
                        // Team chips are limited to categories 8 and 23 with a non-empty team map.
                        if ((feed.intCategory == 8 || feed.intCategory == 23) && !feed.ccTeamDataMap.isEmpty()) {
                            ccTeamLayout.setVisibility(View.VISIBLE);

                            bindCcTeams(ccTeamLayout, feed.ccTeamDataMap);
                        } else {
                            ccTeamLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (feedExtendedObject != null) {
                            ccTeamLayout.setVisibility(View.GONE);
                            feedExtendedObject.setVisibility(View.GONE);
                        }
                    }
                    // Category 23 replaces the message with a subject line, showing "-" for an
                    // empty title. The return skips award binding. feedRawTitle must not be null.
                    if (feed.intCategory == 23) {
                        feedExtendedObject.setVisibility(View.GONE);
                        feedTxt.setVisibility(View.VISIBLE);
                        feedTxt.setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_subject) + ": " + (feed.feedRawTitle.isEmpty() ? "-" : feed.feedRawTitle.trim())));
                        return;
                    }
                    if (feed.intCategory == 0 || feed.intCategory == 21) {
                        if (isServerLatest) {
                            bindAwardLayout(awardLl, feed);
                        } else {
                            if (awardLl != null)
                                awardLl.setVisibility(View.GONE);
                        }
                    } else {
                        if (awardLl != null)
                            awardLl.setVisibility(View.GONE);
                    }
                    // The return skips the final branch, which would otherwise hide the text that
                    // was just bound.
                    return;
                }
                // Reached when there is no text to show or no integration parent; the text and
                // extended rows are hidden.
                feedTxt.setVisibility(View.GONE);
                if (feedExtendedObject != null) {
                    feedExtendedObject.setVisibility(View.GONE);
                    ccTeamLayout.setVisibility(View.GONE);
                }
            }
        }
    }

}
