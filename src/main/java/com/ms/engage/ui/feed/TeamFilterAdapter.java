package com.ms.engage.ui.feed;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

    /**
     * Lists recently active teams and toggles their ids in Cache.selectedFilterTeam, which is
     * shared state.
     */
    public class TeamFilterAdapter extends RecyclerView.Adapter<TeamFilterAdapter.TeamViewHolder> {
        ArrayList<Project> teams = new ArrayList<>();
        BaseFeedListActivity feedActivity;
        public TeamFilterAdapter(BaseFeedListActivity activity){
            // setData does not use feedActivity, so calling it before the assignment is fine.
            setData();
            feedActivity = activity;
        }

        /**
         * This copies the current recent teams. Callers must notify the adapter after calling it.
         */
        public void setData(){
            teams.clear();
            teams.addAll(MATeamsCache.recentActiveTeam);
        }

        @Override
        public TeamFilterAdapter.TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TeamViewHolder((LayoutInflater.from(feedActivity).inflate(R.layout.team_filter_item, parent, false)));
        }

        @Override
        public void onBindViewHolder(@NonNull TeamViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final Project project = teams.get(position);

            holder.teamName.setText(project.name);
            processView(holder.teamImage,project);

            // Both branches set every styled property because holders are recycled. Skipping one
            // would leak a previous row's style.
            if(Cache.selectedFilterTeam.contains(project.id)){
                holder.teamName.setTextColor(ContextCompat.getColor(feedActivity, R.color.theme_selector));
                holder.teamName.setTypeface(Typeface.DEFAULT_BOLD);
                // Photo shape 2 is the round shape
                if(Utility.getPhotoShape(feedActivity)==2) {
                    holder.container.setBackgroundResource(R.drawable.compose_item_circle_bg);
                }else{
                    holder.container.setBackgroundResource(R.drawable.compose_item_round_bg);
                }
                holder.checkImage.setVisibility(View.VISIBLE);
            }else{
                holder.teamName.setTextColor(ContextCompat.getColor(feedActivity,R.color.black));
                holder.teamName.setTypeface(Typeface.DEFAULT);
                holder.container.setBackgroundResource(0);
                holder.checkImage.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click toggles membership, so selecting the same team twice removes it
                    // again.
                    if(!Cache.selectedFilterTeam.contains(project.id)){
                        Cache.selectedFilterTeam.add(project.id);
                    }else{
                        Cache.selectedFilterTeam.remove(project.id);
                    }
                    if(feedActivity!=null) {
                        feedActivity.filterTeamChange();
                    }
                    // Only this row is rebound. The activity handles any other effect of the
                    // filter change.
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return teams.size();
        }

        class TeamViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView teamImage;
            TextView teamName;
            View container;
            View checkImage;

            public TeamViewHolder(View itemView) {
                super(itemView);
                teamImage = itemView.findViewById(R.id.team_img);
                teamName = itemView.findViewById(R.id.team_name);
                container = itemView.findViewById(R.id.container);
                checkImage = itemView.findViewById(R.id.check_img);
            }
        }

        public void processView(SimpleDraweeView simpleDraweeView, Project project) {
            if (simpleDraweeView != null && project != null) {
                simpleDraweeView.setVisibility(View.VISIBLE);
                if (Utility.getPhotoShape(feedActivity) == 2) {
                    RoundingParams roundingParams = simpleDraweeView.getHierarchy().getRoundingParams();
                    // The circle is applied only when the hierarchy already has rounding params.
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
                    }
                    // A zero color counts as unassigned. Assigning it once keeps the team's color
                    // stable across rebinds.
                    if (project.bgColor == 0)
                        project.bgColor = UiUtility.getNextColor();
                }
                simpleDraweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(feedActivity,project));
                // The URI is cleared in the no-photo cases so a recycled view does not keep the
                // previous team's image. This lets the placeholder show.
                if (!project.hasDefaultPhoto) {
                    String profileImageURL = project.profileImageUrl;
                    if (profileImageURL != null) {
                        // Spaces are encoded before parsing, so "a b.png" becomes "a%20b.png".
                        simpleDraweeView.setImageURI(Uri.parse(profileImageURL.replaceAll(" ", "%20")));
                    } else
                        simpleDraweeView.setImageURI(Uri.EMPTY);
                } else
                    simpleDraweeView.setImageURI(Uri.EMPTY);
            }
        }
    }
