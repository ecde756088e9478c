package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.piechart.Utils;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Activity and context are held through weak and soft references, so the adapter does not keep
 * them alive. Each use calls get() and casts the result.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager
{
    private WeakReference activityRef;
    private SwipeMenuRecyclerView recyclerView;
    private Resources resources;
    private boolean isContinueReadingEnabled;
    private boolean isServerLatest;
    private int lastPosition;
    private boolean hasFooterBadge;
    private View.OnClickListener itemClickListener;
    private SoftReference contextRef;
    private boolean footerError;
    private OnChartValueSelectedListener chartListener;

    /**
     * The group icon and close button show only for "GRP" feeds whose visibility is set and is not
     * "DEFAULT", compared without case. Every other case hides both.
     */
    private void updateGroupVisibility(ImageView view, ImageView btn_close_feed, Object obj) {
        Feed feed = (Feed) obj;
        String feedType = feed.feedType;
        if (feedType != null && feedType.trim().length() > 0 && feedType.equalsIgnoreCase("GRP")) {
            String prjFeedVisibility = feed.prjFeedVisibility;
            if (prjFeedVisibility == null || prjFeedVisibility.trim().length() == 0) {
                view.setVisibility(View.GONE);
                btn_close_feed.setVisibility(View.GONE);
            } else {
                String prjFeedVisibility2 = feed.prjFeedVisibility;
                if ("DEFAULT".equalsIgnoreCase(prjFeedVisibility2)) {
                    view.setVisibility(View.GONE);
                    btn_close_feed.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    btn_close_feed.setVisibility(View.VISIBLE);
                }
            }
        } else {
            view.setVisibility(View.GONE);
            btn_close_feed.setVisibility(View.GONE);
        }
    }

    private void loadFeedImage(SimpleDraweeView imageView, View attachmentView, ArrayList myImageList)
    {
        // Only the first URL is loaded, and only when it is non-empty. Otherwise the whole
        // attachment area is hidden.
        if (myImageList != null && !myImageList.isEmpty() && !((String) myImageList.get(0)).isEmpty())
        {
            attachmentView.setVisibility(View.VISIBLE);
            GenericDraweeHierarchy draweeHierarchy = imageView.getHierarchy();
            draweeHierarchy.setPlaceholderImage(R.drawable.placeholder_5);
            BaseControllerListener controllerListener = new BaseControllerListener() {
                // The aspect ratio is applied on both intermediate and final images, so the view
                // resizes as soon as a progressive image first draws.
                @Override
                public void onFinalImageSet(
                        final String id,
                        final Object imageInfo,
                        final Animatable animatable) {
                    Log.i("DraweeUpdate", "Image is fully loaded!");
                    FeedsListRecyclerAdapter.applyImageAspectRatio(FeedsListRecyclerAdapter.this, imageView, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageSet(final String id, final Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    FeedsListRecyclerAdapter.applyImageAspectRatio(FeedsListRecyclerAdapter.this, imageView, (ImageInfo) imageInfo);
                }
            };
            ImageRequest request = ImageRequest.fromUri((String) myImageList.get(0));
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(request);
            // Passing the old controller lets Fresco reuse it when this recycled view is bound to
            // a new image.
            builder.setOldController(imageView.getController());
            builder.setAutoPlayAnimations(true);
            builder.setControllerListener(controllerListener);
            AbstractDraweeController controller = builder.build();
            if (controller != null) {
                imageView.setController(controller);
            }

            imageView.setOnClickListener(new ImageClickListener(this, myImageList, 2));
        } else {
            attachmentView.setVisibility(View.GONE);
        }
    }

    private void updateHashTags(Feed feed, ChipGroup tagGroupCloud) {
        // Tags show only when the feed has them and continue-reading is enabled.
        if (feed.isHashTag && isContinueReadingEnabled) {
            tagGroupCloud.setVisibility(View.VISIBLE);
            KUtility.INSTANCE.updateTagsToLayout(tagGroupCloud, (Context) contextRef.get(), feed.hashTags, false);
        } else
            tagGroupCloud.setVisibility(View.GONE);
    }

    /**
     * The feed goes in the tag before the listener is set, so the listener can read it. Guest
     * users get no click when the conversation's project is unknown or read-only. A null convId
     * stays clickable.
     */
    private void bindClickListener(LinearLayout layout, Feed feed) {
        layout.setTag(feed);
        if (Engage.isGuestUser) {
            String feedID = feed.convId;
            if (feedID != null) {
                if (MATeamsCache.getProject(feedID) != null) {
                    if (MATeamsCache.getProject(feedID).isReadOnlyAccessForGuest) layout.setOnClickListener(null);
                    else layout.setOnClickListener(itemClickListener);
                }
                else layout.setOnClickListener(null);
            }
            else layout.setOnClickListener(itemClickListener);
        }
        else layout.setOnClickListener(itemClickListener);
    }

    /**
     * Category 6 never shows a count. Categories 3 and 4, and acknowledged feeds, show it only
     * when likeCount is positive. All other categories hide it.
     */
    private void bindLikeCount(LinearLayout layout, TextView txtLikeCount, ImageView imgLike, Object obj) {
        Feed feed = (Feed) obj;
        if (feed.intCategory == 6) {
            layout.setVisibility(View.GONE);
            return;
        }
        if (feed.intCategory == 4 || feed.isAcked || feed.intCategory == 3) {
            if (feed.likeCount <= 0) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                txtLikeCount.setTextColor(resources.getColor(R.color.comment_color));
                txtLikeCount.setText(String.valueOf(feed.likeCount));
                // Category 3 uses like icons; the other cases use acknowledge icons. Both tint
                // only when the user has liked.
                if (feed.intCategory == 3) {
                    ((View) layout.getParent()).findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
                    if (feed.isLiked) {
                        imgLike.setImageResource(R.drawable.like_highlight);
                        imgLike.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.theme_color));
                    } else {
                        imgLike.setImageResource(R.drawable.like_small);
                        imgLike.clearColorFilter();
                    }
                } else {
                    ((View) layout.getParent()).findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
                    if (feed.isLiked) {
                        imgLike.setImageResource(R.drawable.ack_small_highlight);
                        imgLike.setColorFilter(ContextCompat.getColor((Context) contextRef.get(), R.color.theme_color));
                    } else {
                        imgLike.setImageResource(R.drawable.ack_small);
                        imgLike.clearColorFilter();
                    }
                }
                imgLike.setTag(feed);
                PressEffectHelper.attach(imgLike);


                // Same guest rule as bindClickListener: an unknown or read-only project leaves the
                // icon unclickable.
                if (Engage.isGuestUser) {
                    String feedID = feed.convId;
                    if (feedID != null) {
                        if (MATeamsCache.getProject(feedID) != null) {
                            if (MATeamsCache.getProject(feedID).isReadOnlyAccessForGuest) imgLike.setOnClickListener(null);
                            else imgLike.setOnClickListener(itemClickListener);
                        } else {
                            imgLike.setOnClickListener(null);
                        }
                    } else {
                        imgLike.setOnClickListener(itemClickListener);
                    }
                } else {
                    imgLike.setOnClickListener(itemClickListener);
                }
            }
            return;
        }
        layout.setVisibility(View.GONE);
    }


    /**
     * The position is stored under the like_txt key. Category 6 shows "view results" only when
     * commentCount is non-zero and the user has not voted. Category 3 hides the button; category
     * 22 keeps its space.
     */
    private void bindReactionButton(LinearLayout layout, TextView txtLike, Object obj, int position) {
        Feed feed = (Feed) obj;
        int intCategory = feed.intCategory;
        txtLike.setTag(R.id.like_txt, position);
        if (intCategory == 6) {
            if (feed.commentCount == 0) {
                layout.setVisibility(View.GONE);
                return;
            }
            String yourVote = feed.yourVote;
            if (yourVote == null || yourVote.isEmpty()) {
                layout.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.like_icon_view).setVisibility(View.GONE);
                layout.setTag(feed);
                txtLike.setText(R.string.view_results);
                layout.setOnClickListener(itemClickListener);
                PressEffectHelper.attach(layout);
                return;
            }
            layout.setVisibility(View.GONE);
            return;
        }
        if (feed.intCategory == 3) {
            layout.setVisibility(View.GONE);
            return;
        } else if (feed.intCategory == 22) {
            layout.setVisibility(View.INVISIBLE);
            return;
        }
        // Feeds that need acknowledging show an acknowledge action until liked, then hide it.
        if (intCategory == 4 || feed.isAcked) {
            if (feed.isLiked) {
                layout.setVisibility(View.GONE);
                return;
            }
            layout.setVisibility(View.VISIBLE);
            TextView txtIcon = layout.findViewById(R.id.like_icon_view);
            txtIcon.setText(((Activity) activityRef.get()).getString(R.string.far_fa_user_check));
            txtLike.setText(((Activity) activityRef.get()).getString(R.string.str_acknowlege));
            bindClickListener(layout, feed);
            PressEffectHelper.attach(layout);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // The icon is made visible again, since the poll branch may have hidden it on this
        // recycled row.
        layout.findViewById(R.id.like_icon_view).setVisibility(View.VISIBLE);
        txtLike.setText(((Activity) activityRef.get()).getString(R.string.str_add_a_reaction));

        TextView txtIcon = layout.findViewById(R.id.like_icon_view);
        txtIcon.setText(((Activity) activityRef.get()).getString(R.string.far_fa_smile));
        bindClickListener(layout, feed);
        PressEffectHelper.attach(layout);
    }


    /**
     * The tag holds the position, not the feed. The unwatch state shows only when isServerLatest
     * is true and the feed is watched; the icon is tilted 45 degrees for it.
     */
    private void bindWatchButton(LinearLayout parentLayout, Feed feed, int position) {
        parentLayout.setTag(position);

        TextView txtWatch = parentLayout.findViewById(R.id.pin_it_btn);
        TextView imgWatch = (TextAwesome) parentLayout.findViewById(R.id.pin_it_icon);
        if (!isServerLatest || feed.isWatched == false) {
            txtWatch.setText(R.string.str_watch);
            imgWatch.setRotation(0);


        } else {
            txtWatch.setText(R.string.str_dm_unwatch_it);
            imgWatch.setRotation(45);
        }

        parentLayout.setOnClickListener(itemClickListener);
        PressEffectHelper.attach(parentLayout);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindPollView(TextView txtViewPollStatus, LinearLayout parentView, final Feed feed, int position) {
        if (feed.intCategory == 6) {
            Set<Map.Entry<Integer, Integer>> pollResultEntry = feed.pollOptionsValuesMap.entrySet();
            parentView.setVisibility(View.VISIBLE);

            parentView.findViewById(R.id.chart1).setVisibility(View.GONE);
            parentView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
            LinearLayout linVoteLay = (LinearLayout) parentView.findViewById(R.id.voteLayout);

            String pollClosingTime = feed.pollCloseTime;

            // With no close time, the status line shows only once the poll is closed. With a close
            // time, an open poll shows when voting closes.
            if (pollClosingTime == null || pollClosingTime.isEmpty()) {
                if (feed.isPollClosed == false) {
                    txtViewPollStatus.setVisibility(View.GONE);
                } else {
                    txtViewPollStatus.setText(R.string.poll_closed_txt);
                    txtViewPollStatus.setTextColor(resources.getColor(R.color.light_red));
                    txtViewPollStatus.setVisibility(View.VISIBLE);
                }
            } else {
                if (feed.isPollClosed == false) {
                    long pollClosedTime = Long.parseLong(feed.pollCloseTime);
                    // A 10-digit close time is taken as seconds and scaled to milliseconds, so
                    // 1234567890 becomes 1234567890000; any other length is used as milliseconds.
                    // Long.parseLong throws NumberFormatException if the stored value is not
                    // numeric.
                    if (new StringBuilder("").append(feed.pollCloseTime).toString().length() == 10)   //convert to milliseconds if length is 10
                        pollClosedTime = pollClosedTime * 1000;
                    String closedat = resources.getString(R.string.voting_closes) + " " + TimeUtility.formatTimeOfFeedToString(pollClosedTime, Engage.pollTimeFormat);
                    txtViewPollStatus.setText(closedat);
                    txtViewPollStatus.setTextColor(resources.getColor(R.color.grey));
                    txtViewPollStatus.setVisibility(View.VISIBLE);
                } else {
                    txtViewPollStatus.setText(R.string.poll_closed_txt);
                    txtViewPollStatus.setTextColor(resources.getColor(R.color.light_red));
                    txtViewPollStatus.setVisibility(View.VISIBLE);
                }
            }

            // Voting controls show only while the poll is open and the user has not voted. In
            // every other case results are shown instead.
            if (feed.isPollClosed == false && (feed.yourVote == null || feed.yourVote.isEmpty())) {
                linVoteLay.setVisibility(View.VISIBLE);
                linVoteLay.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
                LinearLayout linOptionsLayout = (LinearLayout) linVoteLay.findViewById(R.id.voteMultiChoiceLayout);

                RadioGroup radioGrp = linVoteLay.findViewById(R.id.voteRadioGrpLayout);
                if (feed.pollMultiplVoteAllowed) {
                    // Rows are recycled, so earlier options are removed first; otherwise another
                    // feed's choices would pile up here.
                    linOptionsLayout.removeAllViews();
                    linOptionsLayout.setVisibility(View.VISIBLE);
                    radioGrp.setVisibility(View.GONE);
                    for (int i = 0; i < feed.pollOptionsList.size(); i++) {
                        View checkBoxs = (LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.checkbox_layout, null));
                        CheckBox checkBox = (CheckBox) checkBoxs.findViewById(R.id.checktxtview);
                        checkBox.setText(feed.pollOptionsList.get(i));
                        // The view id is the option's index in pollOptionsList.
                        checkBox.setId(i);
                        linOptionsLayout.addView(checkBox);
                    }
                } else {
                    linOptionsLayout.setVisibility(View.GONE);
                    radioGrp.setVisibility(View.VISIBLE);
                    // The old selection is cleared before its buttons are removed, so a check from
                    // another feed cannot carry over.
                    radioGrp.clearCheck();
                    radioGrp.removeAllViews();
                    for (int i = 0; i < feed.pollOptionsList.size(); i++) {
                        String row = feed.pollOptionsList.get(i);
                        if (row != null && !row.isEmpty()) {
                            View radioButtons = (LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.checkbox_radio_button, null));
                            RadioButton radioButton = (RadioButton) radioButtons
                                    .findViewById(R.id.radio_button);
                            radioButton.setText(row);
                            // The id keeps the option's original index even when blank rows are
                            // skipped, so ids can have gaps.
                            radioButton.setId(i);
                            radioGrp.addView(radioButtons);
                        }
                    }
                }

                Button VoteBtn = (Button) parentView.findViewById(R.id.voteBtn);
                VoteBtn.setTag(feed);
                // The position goes under a keyed tag so it does not replace the plain tag that
                // holds the feed.
                VoteBtn.setTag(R.id.voteBtn, position);
                VoteBtn.setVisibility(View.VISIBLE);
                // Both the radio group and the checkbox layout are passed in; only the one made
                // visible above holds the options for this poll.
                VoteBtn.setOnClickListener(new VoteClickListener(this, feed, radioGrp, linOptionsLayout, 0));
            } else {
                linVoteLay.setVisibility(View.VISIBLE);
                LinearLayout linOptionsLayout = (LinearLayout) linVoteLay.findViewById(R.id.voteMultiChoiceLayout);
                linOptionsLayout.removeAllViews();
                linOptionsLayout.setVisibility(View.VISIBLE);
                linVoteLay.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
                parentView.findViewById(R.id.voteBtn).setVisibility(View.GONE);

                // A copy, so removing the blank label below leaves the feed's own option list
                // unchanged.
                ArrayList<String> pollResultEntryList = new ArrayList(feed.pollOptionsList);
                parentView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
                PieChart pieChart = parentView.findViewById(R.id.chart1);
                int votersSum = 0;
                // All map values are summed, including keys that have no shown label. A total of
                // zero hides the chart and avoids dividing by zero below.
                for (Map.Entry<Integer, Integer> val : feed.pollOptionsValuesMap.entrySet()) {
                    votersSum += val.getValue();
                }
                if (votersSum != 0) {
                    pieChart.setVisibility(View.VISIBLE);
                    pieChart.setUsePercentValues(true);
                    pieChart.getDescription().setEnabled(false);
                    pieChart.setExtraOffsets(5, 10, 5, 5);

                    pieChart.setDragDecelerationFrictionCoef(0.95f);

                    pieChart.setDrawHoleEnabled(false);
                    pieChart.setTransparentCircleAlpha(110);

                    pieChart.setTransparentCircleRadius(32f);

                    pieChart.setDrawCenterText(true);

                    pieChart.setRotationAngle(270);
                    pieChart.setRotationEnabled(false);
                    pieChart.setHighlightPerTapEnabled(true);

                    pieChart.getLegend().setEnabled(false);

                    pieChart.setEntryLabelColor(Color.WHITE);
                    pieChart.setEntryLabelTextSize(Utils.convertDpToPixel(12));


                    ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

                    // When there are four options and the first is blank, the blank label is
                    // dropped from this copy, so three slices are drawn.
                    if (pollResultEntryList.size() == 4 && pollResultEntryList.get(0).isEmpty())
                        pollResultEntryList.remove(0);

                    for (int i = 0; i < pollResultEntryList.size(); i++) {
                        int key = -1;
                        // This checks the unmodified feed.pollOptionsList, not the trimmed copy.
                        // With a leading blank option, slice i reads the count at key i + 1, so
                        // the three shown options use keys 1, 2 and 3.
                        if (feed.pollOptionsList.size() == 4 && feed.pollOptionsList.get(0).isEmpty()) {
                            key = i + 1;
                        } else {
                            key = i;
                        }
                        Integer integ = feed.pollOptionsValuesMap.get(key);
                        int value = 0;
                        if (integ != null)
                            value = integ;

                        // The share is a percentage of all votes in the map, so 3 votes out of 12
                        // gives 25.0. votersSum is non-zero here because of the check above.
                        float val = value * 100.0f / votersSum;
                        String optionVal = pollResultEntryList.get(i);


                        // The label joins the option text, the raw count and the rounded share,
                        // e.g. "Yes 3 [25%]". The key and feed id go with the entry, so a
                        // selection can be traced back to the option and the feed.
                        entries.add(new PieEntry(val, (optionVal + " " + value + " [" + Math.round(val) + "%]"), key, feed.id));
                    }
                    PieDataSet dataSet = new PieDataSet(entries, "");

                    dataSet.setColors(FeedDetailsView.pieColors, (Context) contextRef.get());
                    dataSet.setSliceSpace(2f);
                    dataSet.setSelectionShift(1f);

                    PieData data = new PieData(dataSet);
                    data.setValueFormatter(new PercentFormatter());
                    data.setValueTextSize(5f);
                    data.setValueTextColor(Color.WHITE);
                    pieChart.setData(data);
                    pieChart.invalidate();
                    pieChart.getLegend().setEnabled(false);

                    RecyclerView partyVotes = parentView.findViewById(R.id.optionsRecycler);
                    partyVotes.setVisibility(View.VISIBLE);
                    partyVotes.setNestedScrollingEnabled(false);
                    partyVotes.setLayoutManager(new LinearLayoutManager((Context) contextRef.get()));
                    PollOptionsAdapter partyVotesAdapter = new PollOptionsAdapter((Context) contextRef.get(), entries, chartListener);
                    partyVotes.setAdapter(partyVotesAdapter);
                    pieChart.setOnChartValueSelectedListener(chartListener);
                } else {
                    pieChart.setVisibility(View.GONE);
                }
            }
        } else {
            parentView.setVisibility(View.GONE);
            parentView.findViewById(R.id.chart1).setVisibility(View.GONE);
            parentView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
        }

    }


}
