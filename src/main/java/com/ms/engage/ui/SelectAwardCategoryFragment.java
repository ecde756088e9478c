/*
 * Lists award or greeting categories, or the sub-awards of one category, from Cache inside an
 * AwardCategoryListScreen host, which it casts and relies on for the refresh listener, the title,
 * the progress bar and the select button. setIsSubCategoryView chooses the mode and must be called
 * before onResume, which builds the matching adapter. In sub-category mode, binding marks the
 * selected row and enables the host's select button. handleSelected then returns the sub-award and
 * category ids as the activity result and finishes the host.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import ms.imfusion.collection.MModelVector;

public class SelectAwardCategoryFragment extends Fragment{

     SwipeRefreshLayout swipeRefreshLayout;
    EmptyRecyclerView awardList;
    /**
     * Mode flag read on each onResume; false shows categories, true shows the sub-awards of
     * selectedCategoryId.
     */
    Boolean isSubCategoryView = false;
    /**
     * Key used to look up the chosen category in the greeting or award category list.
     */
    String selectedCategoryId;
    /**
     * -1 means no sub-award is selected; handleSelected does nothing while it stays -1.
     */
    int selectedPosition = -1;
    private TextView emptyView;
    /**
     * Host cast once here; it must be an AwardCategoryListScreen or this cast fails.
     */
    AwardCategoryListScreen listScreen;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_award_category,null,false);

        awardList = (EmptyRecyclerView) view.findViewById(R.id.select_award_category_list);

        awardList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_view);
        listScreen  = ((AwardCategoryListScreen)getActivity());
        // The host activity receives pull-to-refresh events, so it must implement the refresh
        // listener.
        swipeRefreshLayout.setOnRefreshListener(listScreen);
        emptyView = (TextView)view.findViewById(R.id.emptyView);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,getContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AwardCategoryAdapter adapter = null;

        // Sub-category mode: the host's isGreeting flag picks the greeting or award list. If that
        // list or the category id is null, no adapter is set and only the empty view can show.
        if(isSubCategoryView){
            AwardSubCategoryAdapter subCategoryAdapter = null;
            if(((AwardCategoryListScreen)getActivity()).isGreeting ) {
                if (Cache.greetingCategoryList != null && selectedCategoryId!=null) {
                    subCategoryAdapter = new AwardSubCategoryAdapter(((AwardCategoryModel)Cache.greetingCategoryList.getElement(selectedCategoryId)).subAwards);
                    awardList.setAdapter(subCategoryAdapter);
                    listScreen.updateTitleView(getString(R.string.str_select_greeting));
                }
            } else {
                if (Cache.awardCategoryList != null && selectedCategoryId!=null) {
                    subCategoryAdapter = new AwardSubCategoryAdapter(((AwardCategoryModel)Cache.awardCategoryList.getElement(selectedCategoryId)).subAwards);
                    awardList.setAdapter(subCategoryAdapter);
                    listScreen.updateTitleView(getString(R.string.str_select_award));
                }
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager (getContext());
            awardList.setLayoutManager (layoutManager);
            if(((AwardCategoryListScreen)getActivity()).isGreeting) {
                emptyView.setText(getString(R.string.str_format_no_available,getString(R.string.str_greeting)));
            } else {
                emptyView.setText(getString(R.string.no_awards_avaialable));
            }
            awardList.setEmptyView(emptyView);
            listScreen.hideProgressBar();
            listScreen.hideProgressBar();
            // The select button is disabled on every resume; binding the selected row turns it
            // back on.
            listScreen.enableSelectBtn(false);

        }else {
            // Category mode: the adapter stays null when the cached list is missing, and the empty
            // view then covers the list.
            if (((AwardCategoryListScreen)getActivity()).isGreeting) {
                if (Cache.greetingCategoryList != null) {
                    adapter = new AwardCategoryAdapter(Cache.greetingCategoryList);
                }
            } else {
                 if (Cache.awardCategoryList != null) {
                    adapter = new AwardCategoryAdapter(Cache.awardCategoryList);
                }
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager (getContext());
            awardList.setLayoutManager (layoutManager);
            if(adapter!=null){
                awardList.setAdapter(adapter);
            }
            emptyView.setText(getString(R.string.str_no_categories));
            awardList.setEmptyView(emptyView);
            listScreen.hideProgressBar();
            // The refresh spinner is stopped only in category mode.
            swipeRefreshLayout.setRefreshing (false);
        }


    }

     /**
      * Stored only; it takes effect on the next onResume.
      */
     public  void setIsSubCategoryView(boolean isSubCategoryView, String selectedCategoryId){
        this.isSubCategoryView = isSubCategoryView;
        this.selectedCategoryId = selectedCategoryId;
    }

    /**
     * Binds category names straight from the cached vector, without copying it.
     */
    class AwardCategoryAdapter extends RecyclerView.Adapter{

        MModelVector items;
        final SelectAwardCategoryFragment fragment = SelectAwardCategoryFragment.this;

        AwardCategoryAdapter(MModelVector items){
            this.items = items;
        }
        @Override
        public int getItemCount () {
            return items.size ();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            View viewId = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_award_category_item,parent,false);
            ViewHolder holder = new ViewHolder(viewId);
            return holder;
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {

            String name = ((AwardCategoryModel)items.get(position)).name;
            ((ViewHolder) holder).nameText.setText(name);
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView nameText;
            final AwardCategoryAdapter adapter = AwardCategoryAdapter.this;
            public ViewHolder(final View itemView){
                super(itemView);
                nameText = (TextView)itemView.findViewById(R.id.name);

                // Each holder gets a click listener built with itself and the value 1.
                itemView.setOnClickListener(new AwardCategoryClickListener(this,1));

            }

        }


    }

    class AwardSubCategoryAdapter extends RecyclerView.Adapter{

        MModelVector items;
        final SelectAwardCategoryFragment fragment = SelectAwardCategoryFragment.this;

        AwardSubCategoryAdapter(MModelVector items){
            this.items = items;
        }
        @Override
        public int getItemCount () {
            return items.size ();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            View viewId = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_award_sub_category_item,parent,false);
            ViewHolder holder = new ViewHolder(viewId);
            return holder;
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;

            String imgUrl = ((AwardSubCategoryModel)items.get(position)).getAttachment_url();
            String name = ((AwardSubCategoryModel)items.get(position)).name;
            holder.nameText.setText(name);


            String description = ((AwardSubCategoryModel)items.get(position)).description;
            // Preselection: while nothing is selected, the first bound row whose id equals the
            // host's selSubCat becomes selected; e.g. a match at row 3 sets selectedPosition to 3.
            if(selectedPosition == -1 && ((AwardSubCategoryModel)items.get(position)).id.equals(listScreen.selSubCat)) {
                selectedPosition = position;
            }

            // The description row is hidden when the text is null or empty.
            if (description!=null && !description.isEmpty()) {
                holder.descriptionText.setText(description);
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionText.setVisibility(View.GONE);

            }

            // Reward points are shown only for awards, when the points string is non-empty and
            // reward points are enabled in configuration.
            if(!((AwardCategoryListScreen)getActivity()).isGreeting) {
                String pointString = ((AwardSubCategoryModel)items.get(position)).rewardPoints;
                if (pointString!=null && !pointString.isEmpty() && ConfigurationCache.enableRewardPoints) {
                    holder.rewardPointsLayout.setVisibility(View.VISIBLE);
                    String pointsText = String.format(getString(R.string.str_reward_point_fromated), pointString);
                    TextView pointTextView = (TextView)holder.rewardPointsLayout.findViewById(R.id.reward_points);
                    pointTextView.setText(pointsText);
                } else {
                    holder.rewardPointsLayout.setVisibility(View.GONE);
                }
            } else {
                holder.rewardPointsLayout.setVisibility(View.GONE);
            }

            // Gamification points are shown only for awards and only when the global flag is set.
            if(!((AwardCategoryListScreen)getActivity()).isGreeting && Constants.showGamificationPoints) {
                holder.pointsLayout.setVisibility(View.VISIBLE);

                String pointsText = String.format(getString(R.string.str_gamification_point_fromated), ((AwardSubCategoryModel) items.get(position)).getPoints());
                TextView pointTextView = (TextView) holder.pointsLayout.findViewById(R.id.points);
                pointTextView.setText(pointsText);
            } else {
                holder.pointsLayout.setVisibility(View.GONE);
            }

            if(imgUrl!=null){
                // Spaces are escaped so the URI parses; "a b.png" becomes "a%20b.png".
                imgUrl = imgUrl.replaceAll(" ", "%20");
                ImageRequest request = ImageRequest.fromUri(imgUrl);

                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(holder.imageView.getController())
                        .setAutoPlayAnimations(true)
                        .build();
                if( draweeController != null)
                    holder.imageView.setController(draweeController);
            }else {
                // A null URL clears the image so a recycled row does not keep its previous
                // picture.
                holder.imageView.setImageURI(Uri.EMPTY);
            }

            // Binding the selected row also enables the host's select button.
            if (selectedPosition == position) {
                holder.checkView.setVisibility(View.VISIBLE);
                listScreen.enableSelectBtn(true);
            } else {
                // INVISIBLE keeps the check's space, so row layout does not shift when the
                // selection changes.
                holder.checkView.setVisibility(View.INVISIBLE);

            }


            // A new listener is attached on every bind so it carries the row's current position.
            holder.itemView.setOnClickListener(new PositionClickDispatcher(this,position,0));

        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView nameText, descriptionText;
            SimpleDraweeView imageView;
            View checkView;
            LinearLayout pointsLayout, rewardPointsLayout;
            public ViewHolder(final View itemView){
                super(itemView);
                nameText = (TextView)itemView.findViewById(R.id.name);
                imageView = (SimpleDraweeView)itemView.findViewById(R.id.image);
                pointsLayout = (LinearLayout)itemView.findViewById(R.id.points_layout);
                descriptionText = (TextView)itemView.findViewById(R.id.description);
                checkView = itemView.findViewById(R.id.check);
                rewardPointsLayout = (LinearLayout)itemView.findViewById(R.id.reward_points_layout);
            }

        }


    }

    /**
     * Looks the selected sub-award up again in the cache, using selectedCategoryId and
     * selectedPosition, and returns its id with the category id before finishing the host. This
     * requires the cached list and the category to still be present.
     */
    public void handleSelected() {

        if (selectedPosition != -1) {
            if (((AwardCategoryListScreen)getActivity()).isGreeting) {
                Intent data = new Intent();
                String selectedAward =  ((AwardSubCategoryModel)((AwardCategoryModel) Cache.greetingCategoryList.getElement(selectedCategoryId)).subAwards.get(selectedPosition)).id;
                data.putExtra("selAward", selectedAward);
                data.putExtra("selCatAward", selectedCategoryId);
                getActivity().setResult(Activity.RESULT_OK, data);
                ((BaseActivity) getActivity()).isActivityPerformed = true;
                getActivity().finish();

            } else {
                Intent data = new Intent();
                String selectedAward =  ((AwardSubCategoryModel)((AwardCategoryModel) Cache.awardCategoryList.getElement(selectedCategoryId)).subAwards.get(selectedPosition)).id;
                data.putExtra("selAward", selectedAward);
                data.putExtra("selCatAward", selectedCategoryId);
                getActivity().setResult(Activity.RESULT_OK, data);
                ((BaseActivity) getActivity()).isActivityPerformed = true;
                getActivity().finish();
            }
        }
    }
}
