/*
 * Holds the views of one award row and fills them in bindData from an AwardListViewModel. It shows
 * the title, the awarder, the formatted creation time, a circular award image with a font-icon
 * placeholder, optional core values and reward points, and gamification points. The row container
 * carries the award's link as its tag, so the click listener passed in at construction is shared
 * by every row.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

public class AwardListViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView titleView;
    private TextView createdAtView;
    private TextView awardedByView;
    private TextView rewardPointsView;
    private TextView pointsView;
    private final LinearLayout rewardPointsLayout;

    private SimpleDraweeView profileImage;
    View awardContainer;
    private LinearLayout coreValuesLayout;
    private FlowLayout coreValuesFlowLayout;
    FontDrawable placeholderDrawable;


    public AwardListViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        context = itemView.getContext();
        titleView = (TextView) itemView.findViewById(R.id.award_title);
        awardedByView = (TextView) itemView.findViewById(R.id.awarded_by);
        profileImage =  itemView.findViewById(R.id.profile_img);
        pointsView = itemView.findViewById(R.id.points);
        rewardPointsView = itemView.findViewById(R.id.reward_points);
        rewardPointsLayout =  itemView.findViewById(R.id.reward_points_layout);
        createdAtView = (TextView) itemView.findViewById(R.id.created_at);
        awardContainer = itemView.findViewById(R.id.award_container);
        awardContainer.setOnClickListener(clickListener);
        coreValuesLayout = itemView.findViewById(R.id.core_values_layout);
        coreValuesFlowLayout = itemView.findViewById(R.id.core_values_flow_layout);

        // Built once per holder and reused on every bind, so a recycled row doesn't rebuild the
        // icon drawable.
        placeholderDrawable =  new FontDrawable.Builder(context,'\uF091', "fontawesome-webfont.ttf").setColor(context.getResources().getColor(R.color.grey_about)).setSizeDp(25).build();

    }

    public void bindData(AwardListViewModel awardListViewModel) {

        titleView.setText(awardListViewModel.getAwardTitle());
        awardedByView.setText(awardListViewModel.getAwardBy());
        // The created-at value must parse as a long. A null or non-numeric string throws
        // NumberFormatException and the bind fails.
        createdAtView.setText(TimeUtility.formatTime(Long.parseLong(awardListViewModel.getAwardCreatedAt())));
        // The tag travels with the clicked view, so the one shared listener can read which award's
        // link was tapped.
        awardContainer.setTag(awardListViewModel.getAwardMlink());
        // Rounding is only switched on when the hierarchy already has rounding params. With none,
        // the image stays square but still gets the circular background.
        RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
        if (roundingParams != null) {
            roundingParams.setRoundAsCircle(true);
            profileImage.getHierarchy().setRoundingParams(roundingParams);
        }
        profileImage.setBackgroundResource(R.drawable.theme_circular_rounded_corner_bg);
        profileImage.getHierarchy().setPlaceholderImage(placeholderDrawable);

        Uri imageUri = Uri.parse(awardListViewModel.getAwardImageURL());
        profileImage.setImageURI(imageUri);

      // Each branch sets visibility explicitly, so a recycled row never keeps the previous award's
      // core values.
      if (awardListViewModel.getCoreValues() != null && !awardListViewModel.getCoreValues().isEmpty()) {
            coreValuesLayout.setVisibility(View.VISIBLE);
            UiUtility.showCoreValues(awardListViewModel.getCoreValues(), coreValuesFlowLayout, true, false, null);
        }else {
           coreValuesLayout.setVisibility(View.GONE);
        }

      // A shared utility decides from the award's feed whether reward points show, and the layout
      // is hidden otherwise so recycled rows stay correct.
      if(Utility.shouldShowRewardPoints(context, awardListViewModel.feed)){
            rewardPointsLayout.setVisibility(View.VISIBLE);
            // Only the number is wrapped in a font tag in the black color constant and put into
            // the formatted string, which is then parsed as HTML. For example, 5 points puts <font
            // color='...'>5</font> where the resource's placeholder was.
            rewardPointsView.setText(KUtility.INSTANCE.fromHtml(String.format(context.getString(R.string.str_reward_point_fromated), "<font color='" + Constants.COLOR_BLACK + "'>" + awardListViewModel.getRewardPoints() + "</font>")));
        }else {
            rewardPointsLayout.setVisibility(View.GONE);
        }

        // Gamification points are always shown, with the same HTML coloring as the reward points.
        pointsView.setText(KUtility.INSTANCE.fromHtml(String.format(context.getString(R.string.str_gamification_point_fromated), "<font color='" + Constants.COLOR_BLACK + "'>" + awardListViewModel.getGamificationPoints() + "</font>")));

    }
}
