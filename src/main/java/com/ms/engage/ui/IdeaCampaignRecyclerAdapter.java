/*
 * Binds idea campaign rows plus an optional trailing footer row into a RecyclerView, and filters
 * those rows by title. The adapter keeps its own vector of the campaigns in items. The footer
 * exists only while footerVisible is true, and it sits at position items.size(). Binding the
 * footer either drops it when every row already fits on screen, or calls the load-more listener to
 * fetch another page when the footer is the next row past the last visible one. Row clicks and
 * creator image clicks go to the listener passed in, with the campaign and the creator id as view
 * tags.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;

public class IdeaCampaignRecyclerAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The adapter's own vector. The constructor fills it, while setData and the filter swap in a
     * whole new vector instead of editing the caller's.
     */
    private MModelVector items = new MModelVector();
    private Context context;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Read when the footer binds, to ask its layout manager which rows are visible. The cast there
     * needs the recycler to use a LinearLayoutManager.
     */
    private RecyclerView recyclerView;
    private View.OnClickListener clickListener;
    private IdeaCampFilter filter;
    private boolean fromProject;
    /**
     * Starts as 50 dp, and the constructor converts it to pixels for the placeholder drawables.
     */
    private int iconSizePx = 50;
    /**
     * When true, getItemCount adds one for the footer row. The constructor, setNoFooter, the
     * footer bind and the filter each change it.
     */
    private boolean footerVisible = false;

    /**
     * Copies the given campaigns' elements and turns the footer on when there is at least one. The
     * fragment then sets the footer again with setNoFooter right after building the adapter.
     */
    public IdeaCampaignRecyclerAdapter(Context context, MModelVector items, OnLoadMoreListener loadMoreListener, RecyclerView recyclerView, View.OnClickListener clickListener) {
        this.items.addAll(items);
        this.context = context;
        this.loadMoreListener = loadMoreListener;
        this.clickListener = clickListener;
        this.iconSizePx= UiUtility.dpToPx(context, iconSizePx);
        if (items.size() > 0) {
            this.footerVisible = true;
        }else {
            this.footerVisible = false;
        }
        this.recyclerView = recyclerView;
    }

    /**
     * Looks up each row's views once. Vote counts, the closed-voting label and the vote layout are
     * hidden for every campaign row, and the row container sends its clicks to the shared
     * listener.
     */
    class IdeaViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView createdAtView;
        TextView createdByView;
        TextView shortDescView;
        TextView statusView;
        TextView upVoteCountView;
        TextView downVoteCountView;
        TextView votingClosedView;
        TextView ideaCountView;
        SimpleDraweeView creatorImageView;
        TextView teamNameView;
        View ideaContainer;

        public IdeaViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.post_title);
            ideaContainer = view.findViewById(R.id.idea_container);
            TextView voteView = (TextView) view.findViewById(R.id.vote_view);
            createdAtView = (TextView) view.findViewById(R.id.post_created_at);
            createdByView = (TextView) view.findViewById(R.id.post_created_by);
            shortDescView = (TextView) view.findViewById(R.id.post_short_desc);
            statusView = (TextView) view.findViewById(R.id.status_txt);
            ImageView upVoteButton = (ImageView) view.findViewById(R.id.upvote_btn);
            ImageView downVoteButton = (ImageView) view.findViewById(R.id.downvote_btn);
            upVoteCountView = (TextView) view.findViewById(R.id.up_vote_cnt);
            downVoteCountView = (TextView) view.findViewById(R.id.down_vote_cnt);
            votingClosedView = (TextView) view.findViewById(R.id.voteing_close);
            ideaCountView = (TextView) view.findViewById(R.id.idea_count);
            creatorImageView = (SimpleDraweeView) view.
                    findViewById(R.id.creator_profile_img);
            teamNameView = (TextView) view.findViewById(R.id.idea_team_name_view);

            upVoteCountView.setVisibility(View.GONE);
            downVoteCountView.setVisibility(View.GONE);
            votingClosedView.setVisibility(View.GONE);

            ideaContainer.setOnClickListener(clickListener);

            View lowerContainer = view.findViewById(R.id.vote_container);
            lowerContainer.setVisibility(View.VISIBLE);

            View voteContaienr = view.findViewById(R.id.vote_container_layout);
            voteContaienr.setVisibility(View.GONE);
        }
    }

    /**
     * Footer row built on the older-feeds footer layout, showing the fetch-campaigns text.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
            TextView footerView = (TextView) view.findViewById(R.id.old_feeds_id);
            footerView.setText(R.string.str_fetch_idea_camp);
        }
    }

    /**
     * Type 2 is the footer at index items.size(), one past the last campaign, and type 1 is a
     * campaign row. With 20 items, position 20 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? 2 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any type other than 1 gets the footer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.idea_item, parent, false);
            viewHolder = new IdeaViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false);
            viewHolder = new FooterViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Check the view type of the holder and set data appropriately
        if (holder.getItemViewType() == 1) {
            IdeaViewHolder viewHolder = (IdeaViewHolder) holder;
            IdeaCampaign idea = getItem(position);
            if (idea != null) {
                viewHolder.titleView.setText(idea.title);
                // createdAt must be a decimal long string, since Long.parseLong throws on anything
                // else.
                if (idea.createdAt != null && !idea.createdAt.isEmpty()) {
                    String createdAt = " " + String.format(context.
                                    getString(R.string.str_format_on),
                            TimeUtility.formatTimeWithZone(Long.parseLong(idea.createdAt)));
                    viewHolder.createdAtView.setText(createdAt);
                } else {
                    viewHolder.createdAtView.setText("");
                }
                if (idea.creatorName != null) {
                    viewHolder.createdByView.setText(KUtility.INSTANCE.fromHtml(String.format(
                            context.getString(R.string.str_format_by), idea.creatorName)));
                } else {
                    viewHolder.createdByView.setText("");
                }
                // A null strippedDesc leaves the view as the recycled holder last had it, while a
                // blank one hides the view.
                if (idea.strippedDesc != null) {
                    if (idea.strippedDesc.trim().length() == 0) {
                        viewHolder.shortDescView.setVisibility(View.GONE);
                    } else {
                        viewHolder.shortDescView.setText(idea.strippedDesc.trim());
                        viewHolder.shortDescView.setVisibility(View.VISIBLE);
                    }
                }

                if (idea.status != null) {
                    viewHolder.statusView.setText(idea.status);
                } else {
                    viewHolder.statusView.setText("");
                }
                // A count of 1 takes the singular string and 3 takes the plural; zero or less
                // hides the count.
                if (idea.ideasCount > 0) {
                    viewHolder.ideaCountView.setText(
                            idea.ideasCount + " " +
                            (idea.ideasCount == 1 ? context.getResources().getString(R.string.str_idea) :
                                    context.getResources().getString(R.string.str_ideas)));
                    viewHolder.ideaCountView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ideaCountView.setVisibility(View.GONE);
                }
                // These tags carry what the fragment's onClick reads back: the campaign on the
                // container and the creator id string on the image.
                viewHolder.ideaContainer.setTag(idea);
                processView(viewHolder.creatorImageView, position);
                viewHolder.creatorImageView.setOnClickListener(clickListener);
                viewHolder.creatorImageView.setTag(idea.creatorId);
                // Team names appear only outside project mode, in bold after the str_In text.
                if(!fromProject && idea.teamName != null && !idea.teamName.isEmpty()) {
                    viewHolder.teamNameView.setVisibility(View.VISIBLE);
                    viewHolder.teamNameView.setText(
                            KUtility.INSTANCE.fromHtml(context.getString(R.string.str_In) +
                                    " <b>" + idea.teamName + "</b>"));
                } else {
                    viewHolder.teamNameView.setVisibility(View.GONE);
                }
            }
        } else {
            // The footer bind drives paging. If the last fully visible position plus one reaches
            // items.size(), every row fits, so the footer is dropped. For example, with 5 rows and
            // positions 0 to 4 fully shown, 4 + 1 >= 5.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no campaigns, the footer stays and nothing is requested.
            if (items.size() == 0)
                return;

            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= items.size()) {
                footerVisible = false;
                // The refresh is posted 200 ms later on the current thread's Looper, instead of
                // running inside this bind, which happens while the recycler is laying out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
            } else {
                // With 20 rows and row 19 the last visible one, 19 + 1 == 20 matches the footer
                // position and onLoadMore fires. A footer bind in any other scroll state sends
                // nothing.
                if (linearLayoutManager.findLastVisibleItemPosition() + 1 == position) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        }
    }

    /**
     * Puts data's elements into a new vector, so the adapter never holds the caller's vector
     * itself. A null argument is ignored, and the caller must notify for the change to show.
     */
    public void setData(MModelVector data) {
        if (data != null) {
            if (items == null) items = new MModelVector();
            MModelVector fresh = new MModelVector();
            fresh.addAll(data);
            items = fresh;
        }
    }

    /**
     * Casts without a check, so the position must be below items.size(); the footer position must
     * never reach it.
     */
    public IdeaCampaign getItem(int position) {
        return (IdeaCampaign) items.get(position);
    }

    @Override
    public int getItemCount() {
        if(footerVisible) {
            return items.size()+1;
        }
        return items.size();
    }

    /**
     * true shows the footer row and false removes it. The caller must notify for the change to
     * show.
     */
    public void setNoFooter(boolean flag) {
        this.footerVisible = flag;
    }

    public void setLoading(boolean isLoading) {

    }
    /**
     * Sets the creator avatar in three steps. First comes a placeholder drawn from the cached
     * colleague for creatorId, or else from creatorName. Next the photo shape setting picks a
     * circle or a square with radius 5 and a grey 1.0 border. Last comes the image URL, with
     * Uri.EMPTY set instead when the URL is empty or a default photo.
     */
    public void processView(SimpleDraweeView imageView, int position) {
        if (imageView != null) {
            IdeaCampaign idea = getItem(position);
            if (idea != null) {
                if (idea.creatorId != null || idea.creatorName != null) {
                    String name = idea.creatorId;
                    EngageUser entity = MAColleaguesCache.getColleague(name);
                    if (entity != null) {
                        imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, entity, iconSizePx));
                    } else {
                        if (idea.creatorName != null) {
                            imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, idea.creatorName, iconSizePx));
                        }
                    }
                }

                // Shape 2 rounds as a circle only when the hierarchy already has rounding params.
                // With none set, no rounding is applied.
                if (Utility.getPhotoShape(context) == 2) {
                    RoundingParams roundingParam = imageView.getHierarchy().getRoundingParams();
                    if (roundingParam != null) {
                        roundingParam.setRoundAsCircle(true);
                        imageView.getHierarchy().setRoundingParams(roundingParam);
                    }
                } else {
                    RoundingParams roundingParam = RoundingParams.fromCornersRadius(5f);
                    roundingParam.setBorder(context.getResources().getColor(R.color.grey), 1.0f);
                    roundingParam.setRoundAsCircle(false);
                    imageView.getHierarchy().setRoundingParams(roundingParam);
                }

                if (idea.creatorImgUrl != null && !idea.creatorImgUrl.isEmpty() && !Utility.isDefaultPhoto(idea.creatorImgUrl)) {
                    imageView.setImageURI(Uri.parse(idea.creatorImgUrl));
                } else {
                    imageView.setImageURI(Uri.EMPTY);
                }
            }

        }
    }

    /**
     * One filter per adapter, built on the first request.
     */
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new IdeaCampFilter();
        return filter;
    }

    public void setIsFromProject(boolean isFromProject) {
        this.fromProject = isFromProject;
    }

    public class IdeaCampFilter extends Filter {
        int resultCount = 0;
        CharSequence lastQuery = "";

        /**
         * An item matches when any space-separated word of its lower-cased title starts with the
         * lower-cased query. The query is not trimmed, so "gre" keeps "Green Energy" but "gre "
         * matches nothing. A null or blank query keeps every item. Titles must be non-null.
         * Filtering reads the current items, so after one filter a second query searches only the
         * earlier matches.
         */
        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            String charString;
            if (chars == null) {
                charString = "";
            } else {
                charString = chars.toString().toLowerCase();
            }
            FilterResults result = new FilterResults();
            ArrayList<IdeaCampaign> list = new ArrayList<IdeaCampaign>();
            MModelVector source = items;

            if (!TextUtils.isEmpty(charString.trim())) {
                if (!source.isEmpty()) {
                    for (int pos = 0; pos < source.size(); pos++) {
                        IdeaCampaign idea = (IdeaCampaign) source.get(pos);

                        String name = idea.title.toLowerCase();
                        String[] outerArray = name.split(" ");
                        for (int counter = 0; counter < outerArray.length; counter++) {
                            if ((outerArray[counter].startsWith(charString)) || (outerArray[counter].equalsIgnoreCase(charString))) {
                                list.add(idea);
                                break;
                            }
                        }
                    }
                }
                result.values = list;
                result.count = list.size();
            } else {
                for (int pos = 0; pos < source.size(); pos++) {
                    list.add((IdeaCampaign) source.get(pos));
                }
                result.values = list;
                result.count = list.size();
            }
            return result;
        }

        /**
         * Replaces items with the matches and always hides the footer, so paging stops while a
         * filter result is shown. When values is null, items and resultCount keep their previous
         * state. lastQuery records this constraint for the next call.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // performFiltering hands back an ArrayList, so copy it into a vector
                MModelVector filtered = new MModelVector();
                filtered.addAll((ArrayList) results.values);
                items = filtered;
                resultCount = results.count;
            }
            footerVisible = false;
            notifyDataSetChanged();

            if (resultCount <= 3 && lastQuery != null && lastQuery.length() > 0) {
                if (constraint.length() > 0 && lastQuery.toString().equalsIgnoreCase(constraint.toString())) {
                }
            }
            lastQuery = constraint;
        }
    }
}
