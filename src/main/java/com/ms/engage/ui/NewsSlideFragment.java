/*
 * Renders one slide of the company-news pager from the feed at its position in
 * FeedsCache.companyNewsFeedsList: header text, optional tile image, reaction icons with a total,
 * and announcement and must-read badges. The position is stored in the fragment arguments and read
 * back in onCreateView, so the slide still finds its feed when the system recreates it through the
 * no-argument constructor. Tapping the content opens a detail screen for that feed's URL.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.IntentExtrasUtils;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MModel;

@SuppressLint("ValidFragment")
public class NewsSlideFragment extends Fragment {


    int position;
    SimpleDraweeView tileImage;
    /**
     * Default in pixels; onCreateView replaces it with 300dp converted to pixels for the current
     * screen.
     */
    int tileHeight = 300;
    TextView companyTitle;
    View announcementView;
    View mustReadView;
    /**
     * Fallback art chosen by slide position; the holder's adapter caps slides at four, so
     * positions 0 to 3 stay inside these five entries.
     */
    static int[] placeholderImages = new int[]{R.drawable.placeholder_1, R.drawable.placeholder_2, R.drawable.placeholder_3, R.drawable.placeholder_4, R.drawable.placeholder_5};
    /**
     * Tracks whether a reaction icon has already been shown in the current pass, so only the first
     * visible icon keeps a zero left margin.
     */
    private boolean firstMarginSet;

    public NewsSlideFragment() {
    }

    /**
     * Saves the position in the arguments Bundle so a recreated fragment can restore it; the other
     * parameters are not kept.
     */
    public NewsSlideFragment(int pos, Context context, BaseActivity act, View listView) {
        position = pos;
        Bundle arg = new Bundle();
        arg.putInt("pos", pos);
        setArguments(arg);

    }

    /**
     * Shows the icon only for a positive count. The first shown icon gets margin 0 and every later
     * one -20 so they overlap; for example with like 0, haha 2 and wow 1, like is hidden, haha
     * sits at 0 and wow at -20.
     */
    private void showReactionIcon(int count, View img){
        if (count >0){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)img.getLayoutParams();
            if (!firstMarginSet) {
                firstMarginSet = true;
                params.setMargins(0, 0, 0, 0);
            }else {
                params.setMargins(-20, 0, 0, 0);
            }
            img.setVisibility(View.VISIBLE);
            img.setLayoutParams(params);
        }else{
            img.setVisibility(View.GONE);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.company_news_slider_item, container, false);
        tileImage = v.findViewById(R.id.tile_image);
        companyTitle = v.findViewById(R.id.company_title);
        announcementView = v.findViewById(R.id.announcement_txt);
        mustReadView = v.findViewById(R.id.mustread_txt);


        // Reads the position back from the arguments, which also covers the case where the
        // no-argument constructor was used.
        position = getArguments().getInt("pos");
        this.tileHeight = UiUtility.dpToPx(getContext(), 300);

        // An empty list leaves the slide blank rather than indexing into it.
        if (FeedsCache.companyNewsFeedsList.isEmpty()) return v;

        final Feed feed = (Feed) FeedsCache.companyNewsFeedsList.get(position);
        companyTitle.setText(KUtility.INSTANCE.fromHtml(feed.companyNewsHeader));

        int defaultDrawable = placeholderImages[this.position];

        SimpleDraweeView itemImg = tileImage;
        if (feed.tileUrl != null && !feed.tileUrl.isEmpty()) {
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // Passing the view's current controller lets Fresco reuse it instead of allocating a
            // new one; animated images start playing on load.
            AbstractDraweeController CONTROLLER = ((PipelineDraweeControllerBuilder) ViewAnimationHelper
                    .setLowResResource(getContext(), defaultDrawable, builder))
                    .setImageRequest(ImageRequest.fromUri(feed.tileUrl))
                    .setOldController(itemImg.getController())
                    .setAutoPlayAnimations(true)
                    .build();
            if (CONTROLLER != null)
                itemImg.setController(CONTROLLER);

            itemImg.setVisibility(View.VISIBLE);

            // Forces the tile to the dp-scaled height so all slides share the same image size,
            // with center-crop filling that box.
            itemImg.getLayoutParams().height = tileHeight;

            GenericDraweeHierarchy hierarchy = itemImg.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            itemImg.setBackgroundResource(R.color.white);

        } else {

            // Without a tile URL no image request is made and only the news background color is
            // applied.
            itemImg.setBackgroundResource(R.color.news_background);
        }
        LinearLayout reactionLayout = v.findViewById(R.id.reaction_view);

        // Hides the whole reaction row when all six counts are zero.
        if (feed.likeCount == 0 && feed.superlikeCount == 0 && feed.hahaCount == 0 && feed.yayCount == 0 && feed.wowCount == 0 && feed.sadCount == 0) {
            reactionLayout.setVisibility(View.GONE);

        } else {
            reactionLayout.setVisibility(View.VISIBLE);

            // Reset before the six calls so the first icon shown in this pass gets the zero margin
            // even if a previous pass set the flag.
            firstMarginSet = false;

            showReactionIcon(feed.likeCount,reactionLayout.findViewById(R.id.reaction_like_img));
            showReactionIcon(feed.hahaCount,reactionLayout.findViewById(R.id.reaction_haha_img));
            showReactionIcon(feed.yayCount,reactionLayout.findViewById(R.id.reaction_yay_img));
            showReactionIcon(feed.wowCount,reactionLayout.findViewById(R.id.reaction_wow_img));
            showReactionIcon(feed.superlikeCount,reactionLayout.findViewById(R.id.reaction_superlike_img));
            showReactionIcon(feed.sadCount,reactionLayout.findViewById(R.id.reaction_sad_img));

            // Sums all six counts, e.g. 3 likes and 2 wows give 5, then formats it for display.
            int totalCount = feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount;

            TextView totalReactionTextView = reactionLayout.findViewById(R.id.reaction_count_total);
            // The feed is attached as a tag so whatever handles this view later can reach the feed
            // behind the count.
            totalReactionTextView.setTag(feed);
            totalReactionTextView.setText(Utility.formatTotalCount(totalCount));
        }

        // Either company-wide or plain announcement flags show the announcement badge.
        if (feed.isCompanyAnnouncement || feed.isAnnouncement) {
            announcementView.setVisibility(View.VISIBLE);
        } else {
            announcementView.setVisibility(View.GONE);
        }

        if (feed.isCompanyMustRead || feed.isDepartmentMustRead) {
            mustReadView.setVisibility(View.VISIBLE);
        } else {
            mustReadView.setVisibility(View.GONE);
        }


        View contentMainView = v.findViewById(R.id.content_main);
        contentMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = feed.detailsURL;
                // Category 15 opens PageDetailActivity; every other category opens the post detail
                // reader.
                Intent intent = new Intent(getContext(), feed.intCategory == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);

                // Falls back to the feed link when no details URL is present and uses it for the
                // id extraction below as well.
                if (feed.detailsURL == null) {
                    intent.putExtra("url", feed.mLink);
                    url = feed.mLink;
                } else {
                    intent.putExtra("url", url);
                }
                intent.putExtra("feed_id", ((MModel) feed).id);
                // Passes the index just after the last slash, so for a URL ending in /posts/42 the
                // extra comes from the text after that slash.
                IntentExtrasUtils.putSubstringExtra(url, url.lastIndexOf("/") + 1, intent, "id");
                intent.putExtra("projectID", feed.convId);
                intent.putExtra("post_type", feed.category);
                intent.putExtra("isFromLink", true);
                intent.putExtra("headertitle", feed.companyNewsHeader == null ? "" : feed.companyNewsHeader);
                intent.putExtra("showHeaderBar", true);
                // Marks the host BaseActivity before launching the detail screen.
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).isActivityPerformed = true;
                }
                // Request code 1000 tags this launch for the host activity's result handling; the
                // detail screen slides in from the bottom.
                getActivity().startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            }
        });

        return v;
    }
}
