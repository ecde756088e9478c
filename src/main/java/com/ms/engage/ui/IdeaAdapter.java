/*
 * Feeds a RecyclerView with rows of Idea objects, plus an optional last row that acts as a paging
 * footer. The adapter keeps two vectors: allIdeas holds the full set given to the constructor or
 * setData, and ideas holds what is on screen, which IdeaFilter replaces with the ideas whose title
 * words start with the query. Binding fills an IdeaHolder from one Idea and wires the row, vote
 * buttons, campaign label and avatar to the one click listener passed in, each tagged with the id
 * or object it stands for. Binding the footer either drops it when all ideas already fit on screen
 * or calls the load-more listener and sets loading; callers clear it through setLoading.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;

public class IdeaAdapter extends RecyclerView.Adapter implements Filterable {

	Context context;
	/**
	 * Rows currently displayed; getItem, getItemCount and the footer position all index into this
	 * vector, and publishResults swaps it for a new one.
	 */
	MModelVector ideas = new MModelVector();
	/**
	 * Unfiltered source that IdeaFilter searches; only the constructor and setData refill it, so
	 * filtering never loses ideas.
	 */
	MModelVector allIdeas = new MModelVector();
	RecyclerView recyclerView;
	IdeaFilter filter;

	/**
	 * Set true when the footer requests more data or is dropped; nothing in the adapter sets it
	 * back to false except the constructor and setLoading.
	 */
	public boolean loading;
	private OnLoadMoreListener loadMoreListener;
	View.OnClickListener clickListener;
	private boolean isFromProject;
	/**
	 * Holds 50 as a dp value until the constructor converts it with UiUtility.dpToPx, after which
	 * it is used as the avatar placeholder size in pixels.
	 */
	int avatarSizePx = 50;
	boolean showCampaignName ;
	/**
	 * When true, getItemCount reserves one extra slot after the last idea for the footer.
	 */
	private boolean showFooter = false;


	@Override
	public int getItemViewType(int position) {
		// The slot just past the last idea is the footer (type 2), every other slot is an idea
		// (type 1); with 5 ideas and the footer on, positions 0 to 4 are type 1 and position 5 is
		// type 2.
		if (position == ideas.size()) {
			return 2;
		}else {
			return 1;
		}
	}

	public IdeaAdapter(Context ctx, MModelVector list, OnLoadMoreListener loadMoreListener, RecyclerView recyclerView, View.OnClickListener clickListener, boolean showCampaignName) {
		// The same items go into both vectors so that a later filter can shrink ideas while
		// allIdeas keeps the full list.
		ideas.addAll(list);
		allIdeas.addAll(list);
		context = ctx;
		this.loadMoreListener = loadMoreListener;
		this.clickListener = clickListener;
		loading = false;
		avatarSizePx = UiUtility.dpToPx(ctx, avatarSizePx);
		// The footer starts shown only if there is at least one idea; an empty list gets no footer
		// slot.
		if (list.size()>0)
			showFooter = true;
		this.recyclerView = recyclerView;
		this.showCampaignName = showCampaignName;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and then reused, so its resultCount and lastQuery carry over
		// between searches.
		if (filter == null)
			filter = new IdeaFilter();
		return filter;
	}

	public Idea getItem(int position) {
		return (Idea) ideas.get(position);
	}

	@Override
	public int getItemCount() {
		if (showFooter)
			return ideas.size() + 1;
		else
			return ideas.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when filtering or setData changes the list.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder.getItemViewType() == 1) {
			IdeaHolder holder = (IdeaHolder) viewHolder;
			Idea idea = getItem(position);
			holder.titleView.setText(idea.title);
			// A last-activity time of zero means none is recorded, so createdAt is shown instead;
			// Long.parseLong throws NumberFormatException if createdAt is null or not a plain
			// number.
			if (idea.getTimeOfLastActivity()!=0) {
				// The formatted time is prefixed with a comma and two spaces so it reads as a
				// continuation of the text before it in the row.
				String lastActivityTime = "" + ", "+" "+TimeUtility.formatTime(idea.getTimeOfLastActivity());
				holder.createdAtView.setText(lastActivityTime);
			} else {
				String lastActivityTime = "" + ", "+" "+TimeUtility.formatTime(Long.parseLong(idea.createdAt));
				holder.createdAtView.setText(lastActivityTime);
			}
			if (idea.creatorName != null) {
				holder.createdByView.setText(KUtility.INSTANCE.fromHtml(String.format(context.getString(R.string.str_format_by), idea.creatorName)));
			} else {
				holder.createdByView.setText("");
			}
			String description = idea.strippedDesc;
			// A null description and one that is only whitespace both hide the description line.
			if(description!=null)
			{
				if (description.trim().length()==0){
					holder.shortDescView.setVisibility(View.GONE);
				}
				else {
					holder.shortDescView.setText(KUtility.INSTANCE.fromHtml(idea.strippedDesc.trim()));
					holder.shortDescView.setVisibility(View.VISIBLE);
				}
			} else
				holder.shortDescView.setVisibility(View.GONE);

			if(idea.status != null)
				holder.statusView.setText(idea.status);
			else
				holder.statusView.setText("");
			// Both branches set the same icons, listeners and tags; the first one shows the
			// voting-closed label when the status check passes or the parent campaign is closed,
			// while the second forces both buttons visible and always hides that label.
			if (idea.iUpvoted || idea.iDownVoted || (idea.status == null || Utility.checkIdeaStatus(idea.status)) || idea.isParentCampaignClose) {

				holder.upvoteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_circle));
				holder.downvoteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downvote_circle));

				holder.upvoteButton.setOnClickListener(clickListener);
				// The idea id as tag lets the shared click listener tell which idea's button was
				// pressed.
				holder.upvoteButton.setTag(idea.id);
				PressEffectHelper.attach(holder.upvoteButton);

				holder.downvoteButton.setOnClickListener(clickListener);
				holder.downvoteButton.setTag(idea.id);
				PressEffectHelper.attach(holder.downvoteButton);

				if (Utility.checkIdeaStatus(idea.status) || idea.isParentCampaignClose)
					holder.votingClosedView.setVisibility(View.VISIBLE);
				else
					holder.votingClosedView.setVisibility(View.GONE);
			} else {
				holder.upvoteButton.setVisibility(View.VISIBLE);
				holder.downvoteButton.setVisibility(View.VISIBLE);

				holder.upvoteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_circle));
				holder.downvoteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downvote_circle));

				holder.upvoteButton.setOnClickListener(clickListener);
				holder.upvoteButton.setTag(idea.id);
				PressEffectHelper.attach(holder.upvoteButton);

				holder.downvoteButton.setOnClickListener(clickListener);
				holder.downvoteButton.setTag(idea.id);
				PressEffectHelper.attach(holder.downvoteButton);
				holder.votingClosedView.setVisibility(View.GONE);
			}

			// The campaign line appears only when the idea has a non-empty campaign name and the
			// adapter was built with showCampaignName; its tag is the campaign id, not the idea
			// id.
			if(idea.parentCampaignName != null && !idea.parentCampaignName.isEmpty() && showCampaignName) {
				holder.campaignView.setVisibility(View.VISIBLE);
				holder.campaignView.setOnClickListener(clickListener);
				holder.campaignView.setTag(idea.ideaCampaignId);
				holder.campaignView.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_campaign) + " " + "<b>" + idea.parentCampaignName + "</b>"));
				PressEffectHelper.attach(holder.campaignView);
			}else
				holder.campaignView.setVisibility(View.GONE);


			holder.upVoteCountView.setText(String.valueOf(idea.upvoteCount));
			holder.downVoteCountView.setText(String.valueOf(idea.downVoteCount));

			holder.upVoteCountView.setVisibility(View.VISIBLE);
			holder.downVoteCountView.setVisibility(View.VISIBLE);
			// The whole Idea is the container's tag; the container's click listener is attached
			// once in IdeaHolder.
			holder.container.setTag(idea);

			processView(holder.creatorImage, position);
			holder.creatorImage.setOnClickListener(clickListener);
			holder.creatorImage.setTag(idea.creatorId);

			// The team line is hidden whenever setIsFromProject(true) was called, and otherwise
			// when the idea has no team name.
			if (!isFromProject && idea.teamName != null && !idea.teamName.isEmpty()) {
				holder.teamNameView.setVisibility(View.VISIBLE);
				holder.teamNameView.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_In) + " " + "<b>" + idea.teamName + "</b>"));
			} else {
				holder.teamNameView.setVisibility(View.GONE);
			}
		} else {
			// Footer branch; the cast requires the RecyclerView to use a LinearLayoutManager and
			// throws ClassCastException otherwise.
			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if (ideas.size()==0)
				return;

			// If the row after the last fully visible one is at or past the end, every idea fits
			// on screen, e.g. 4 ideas with index 3 fully visible gives 3 + 1 >= 4; the footer is
			// then removed and the refresh is posted 200 ms later so notifyDataSetChanged is not
			// called inside RecyclerView's current layout pass.
			if (linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= ideas.size()) {
				showFooter = false;
				loading = true;
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						notifyDataSetChanged();
					}
				}, 200);
			} else {
				// Otherwise more data is requested only when this footer position directly follows
				// the last visible row, e.g. 10 ideas, last visible index 9, footer at 10.
				if (linearLayoutManager.findLastVisibleItemPosition()+1 == position) {
					if (loadMoreListener != null)
						loadMoreListener.onLoadMore();
					loading = true;
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any view type other than 1 gets the footer layout.
		if (viewType==1) {
			return new IdeaHolder(LayoutInflater.from(context).inflate(R.layout.idea_item, parent, false));
		}else {
			return new FooterHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false));
		}
	}

	/**
	 * Sets the avatar placeholder, the corner shape and the image URI for the idea at location; a
	 * null view or null idea leaves the view untouched.
	 */
	public void processView(final SimpleDraweeView creatorImage, int location) {
		if (creatorImage == null)
			return;
		Idea idea = getItem(location);
		if (idea == null)
			return;
		// The placeholder comes from the cached colleague when the creator id resolves, otherwise
		// from the creator name; if neither yields one, the recycled view keeps whatever
		// placeholder it had.
		if((idea.creatorId != null || idea.creatorName != null)) {
			EngageUser user = MAColleaguesCache.getColleague(idea.creatorId);
			if (user != null) {
				creatorImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, user, avatarSizePx));
			}else{
				if (idea.creatorName != null)
					creatorImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, idea.creatorName, avatarSizePx));
			}
		}
		// A photo-shape setting of 2 draws a circle; any other value gives corners of radius 5
		// with a grey border of width 1.
		if (Utility.getPhotoShape(context) == 2) {
			creatorImage.getHierarchy().setRoundingParams(RoundingParams.asCircle());
		} else {
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
			roundingParams.setBorder(context.getResources().getColor(R.color.grey), 1.0f);
			roundingParams.setRoundAsCircle(false);
			creatorImage.getHierarchy().setRoundingParams(roundingParams);
		}

		// Setting Uri.EMPTY for a missing, empty or default photo URL clears any image left from
		// an earlier bind, so only the placeholder shows.
		if (idea.creatorImgUrl == null || idea.creatorImgUrl.isEmpty() || Utility.isDefaultPhoto(idea.creatorImgUrl))
			creatorImage.setImageURI(Uri.EMPTY);
		else
			creatorImage.setImageURI(Uri.parse(idea.creatorImgUrl));
	}

	/**
	 * Replaces both vectors with the new list and ignores null; it neither notifies the
	 * RecyclerView nor changes showFooter, so callers must do both.
	 */
	public void setData(MModelVector list) {
		if (list != null) {
			if (ideas == null)
				ideas = new MModelVector();
			ideas.clear();
			ideas.addAll(list);
			allIdeas.clear();
			allIdeas.addAll(list);
		}
	}

	public void setIsFromProject(boolean selected) {
		isFromProject = selected;
	}

	public void setLoading(boolean onLoad) {
		loading = onLoad;
	}

	public void setNoFooter(boolean noFooter) {
		// The argument is stored as-is: true keeps the footer slot and false removes it.
		showFooter = noFooter;
	}

	public class IdeaFilter extends Filter {

		int resultCount = 0;
		CharSequence lastQuery = "";

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			if (constraint == null) {
				constraint = "";
			}

			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			ArrayList<Idea> list = new ArrayList<>();
			// A blank or all-space query returns every idea; otherwise each title is lowercased
			// and split on single spaces, and an idea matches when any word starts with the
			// lowercased, untrimmed query, so "sol" matches "Energy Solutions" but "sol " with a
			// trailing space matches nothing.
			if (!TextUtils.isEmpty(filterString.trim())) {
				if (!allIdeas.isEmpty()) {
					for (int i = 0; i < allIdeas.size(); i++) {
						Idea post = (Idea) allIdeas.get(i);
						String value = post.title.toLowerCase();
						String[] array = value.split(" ");
						for (int j = 0; j < array.length; j++) {
							if (array[j].startsWith(filterString) || array[j].equalsIgnoreCase(filterString)) {
								list.add(post);
								// Stops at the first matching word so each idea is added at most
								// once.
								break;
							}
						}
					}
				}
				results.values = list;
				results.count = list.size();
			} else {
				for (int i = 0; i < allIdeas.size(); i++) {
					list.add((Idea) allIdeas.get(i));
				}
				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Results replace ideas with a new vector while allIdeas stays intact; the footer is
			// always hidden after filtering, even when the query was blank.
			if (results.values != null) {
				MModelVector filtered = new MModelVector();
				filtered.addAll((ArrayList<Idea>) results.values);
				ideas = filtered;
				resultCount = results.count;
			}
			showFooter = false;
			notifyDataSetChanged();
			if (resultCount <= 3) {
				if (lastQuery != null && lastQuery.length() > 0 && constraint.length() > 0) {
					lastQuery.toString().equalsIgnoreCase(constraint.toString());
				}
			}
			lastQuery = constraint;
		}
	}

	/**
	 * Footer row whose text is set to the fetch-older-ideas label.
	 */
	class FooterHolder extends RecyclerView.ViewHolder {

		public FooterHolder(View view) {
			super(view);
			TextView olderFeeds = (TextView) view.findViewById(R.id.old_feeds_id);
			olderFeeds.setText(R.string.fetch_older_ideas);

		}
	}

	class IdeaHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView createdAtView;
		TextView createdByView;
		TextView shortDescView;
		ImageView upvoteButton;
		ImageView downvoteButton;
		TextView upVoteCountView;
		TextView downVoteCountView;
		TextView votingClosedView;
		TextView statusView;
		View container;
		SimpleDraweeView creatorImage;
		TextView teamNameView;
		TextView campaignView;

		/**
		 * Looks up each child view once per holder; the container's click listener and the visible
		 * vote container are set here instead of on every bind.
		 */
		public IdeaHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.post_title);
			container = view.findViewById(R.id.idea_container);
			View votesContainer = view.findViewById(R.id.vote_container);
			TextView votesView = (TextView) view.findViewById(R.id.vote_view);
			createdAtView = (TextView) view.findViewById(R.id.post_created_at);
			createdByView = (TextView) view.findViewById(R.id.post_created_by);
			shortDescView = (TextView) view.findViewById(R.id.post_short_desc);
			upVoteCountView = (TextView) view.findViewById(R.id.up_vote_cnt);
			downVoteCountView = (TextView) view.findViewById(R.id.down_vote_cnt);
			votingClosedView = (TextView) view.findViewById(R.id.voteing_close);
			statusView = (TextView) view.findViewById(R.id.status_txt);
			upvoteButton = (ImageView) view.findViewById(R.id.upvote_btn);
			downvoteButton = (ImageView) view.findViewById(R.id.downvote_btn);
			campaignView = (TextView) view.findViewById(R.id.idea_campaign_title);

			creatorImage = (SimpleDraweeView) view.findViewById(R.id.creator_profile_img);
			teamNameView = (TextView) view.findViewById(R.id.idea_team_name_view);

			container.setOnClickListener(clickListener);
			votesContainer.setVisibility(View.VISIBLE);
		}
	}
}
