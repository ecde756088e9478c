/*
 * Shows a paged list of ideas inside either an IdeaListView or an IdeaCampaignDetailActivity;
 * onCreate picks the mode from the host activity's type. onResume either requests the first page
 * or renders an already filled shared list: Cache.allIdeasList, Project.teamIdeaList, or the
 * campaign's ideas. Results arrive through handleUI, which copies the matching shared list into
 * the fragment's own vector and creates or refreshes the adapter. Paging uses 20 items per page.
 * Clicks either send a vote with an immediate local count change or open another screen, first
 * setting the host's isActivityPerformed flag.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

public class IdeaListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
	protected static String TAG = IdeaListFragment.class.getName();
	IdeaAdapter adapter;
	private EmptyRecyclerView ideasRecycler;
	private TextView emptyText;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Fragment-owned copy that backs the adapter. onCreate replaces it, and updateIdeaList refills
	 * it from the shared lists.
	 */
	private MModelVector ideas = new MModelVector();
	/**
	 * Set in onCreate before any view exists. It supplies this fragment as refresh, load-more and
	 * click listener.
	 */
	private WeakReference weakFragment;
	private LinearLayout progressLayout;
	private IdeaListView ideaListView;
	private IdeaCampaignDetailActivity campaignActivity;
	/**
	 * True whenever the host is not an IdeaListView. It selects the campaign request, list and
	 * host for every later call.
	 */
	private boolean isCampaignMode = false;
	/**
	 * Set when a request is sent and cleared when handleUI renders results, so onResume does not
	 * send a second first-page request while one is pending.
	 */
	private boolean isLoading = false;

	/**
	 * Lazily created by getInstance. onDestroy clears it only if the destroyed fragment is the
	 * stored one.
	 */
	private static IdeaListFragment instance;

	/**
	 * Hides the spinner. When both the local and incoming lists are empty, it only refreshes the
	 * adapter. Otherwise a non-null list replaces the contents, and a null list keeps the current
	 * items.
	 */
	private void updateIdeaList(MModelVector list) {
		progressLayout.setVisibility(View.GONE);
		if (!(( ideas.isEmpty() && (list == null || list.isEmpty()) ))) {
			if (list != null) {
				ideas.clear();

				try {
					// Sorts the passed shared list in place, so the cache order changes too. A
					// failed sort is ignored and the unsorted items are still shown.
					Collections.sort(list,Cache.getInstance().new TimeComparer());
				}catch ( Exception e) {
				}
				ideas.addAll(list);

			}
			updateAdapter();
		}else
			updateAdapter();
	}

	/**
	 * Always asks for 20 items. The large spinner only appears for clear-all loads, not for
	 * load-more pages.
	 */
	private void requestIdeas(int pageNo, boolean isClearAll) {
		if (isClearAll)
			progressLayout.setVisibility(View.VISIBLE);

		isLoading = true;
		if (!isCampaignMode) {
			RequestUtility.sendRequestToGetIdeas(
					ideaListView, pageNo, 20, false, ideaListView.projectId);
		} else {
			RequestUtility.sendRequestToGetIdeasUnderIdeaCampaign(
					campaignActivity, pageNo, 20, false, ((MModel) campaignActivity.campaign).id);
		}
	}

	/**
	 * Sends the vote only when the network is available and the idea exists; a null id is sent as
	 * an empty string. The counts and flags are then raised locally before any server reply
	 * arrives.
	 */
	private void voteIdea(boolean isVoteUp, Idea idea) {
		boolean isSent = false;
		if (!isCampaignMode) {
			if (Utility.isNetworkAvailable(ideaListView) && idea != null) {
				RequestUtility.sendIdeaLikeRequest(idea.id != null ? idea.id : "", ideaListView, isVoteUp);
				isSent = true;
			}
		} else {
			if (Utility.isNetworkAvailable(campaignActivity) && idea != null) {
				RequestUtility.sendIdeaLikeRequest(idea.id != null ? idea.id : "", campaignActivity, isVoteUp);
				isSent = true;
			}
		}
		if (isSent) {
			if (isVoteUp) {
				idea.upvoteCount += 1;
				idea.iUpvoted = true;
			} else {
				idea.downVoteCount += 1;
				idea.iDownVoted = true;
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void openVoteList(boolean isVoteUp, String id) {
		// Empties the shared like list so the voter screen starts without earlier entries.
		Cache.allLikeList.clear();
		Intent intent = new Intent(((IdeaListFragment) weakFragment.get()).getActivity(), LikeMembersListView.class);
		intent.putExtra("feedId", id);
		intent.putExtra("isPost", true);
		intent.putExtra("isIdea", true);
		if (isVoteUp)
			intent.putExtra("type", "yes_vote");
		else
			intent.putExtra("type", "no_vote");

		if (!isCampaignMode)
			ideaListView.isActivityPerformed = true;
		else
			campaignActivity.isActivityPerformed = true;
		startActivity(intent);
	}

	/**
	 * The first call builds the adapter for the current mode; later calls swap in the data and
	 * redraw.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			if (!isCampaignMode)
				adapter = new IdeaAdapter(ideaListView,
						ideas, (OnLoadMoreListener) weakFragment.get(), ideasRecycler, (View.OnClickListener) weakFragment.get(), true);
			else
				adapter = new IdeaAdapter(campaignActivity,
						ideas, (OnLoadMoreListener) weakFragment.get(), ideasRecycler, (View.OnClickListener) weakFragment.get(), false);

			// On creation, setNoFooter(true) applies for any size of 20 or more.
			if (ideas.size() >= 20)
				adapter.setNoFooter(true);
			else
				adapter.setNoFooter(false);

			ideasRecycler.setAdapter(adapter);
		} else {
			int tempSize = ideas.size();
			// On later calls, only a positive multiple of 20 counts. For example, 40 items gives
			// true and 45 gives false.
			if (tempSize % 20 == 0 && tempSize >= 20)
				adapter.setNoFooter(true);
			else
				adapter.setNoFooter(false);

			adapter.setData(ideas);
			adapter.notifyDataSetChanged();
		}

		if (!isCampaignMode && ideaListView.projectId != null && !ideaListView.projectId.isEmpty())
			adapter.setIsFromProject(true);

		// In list mode, an empty list inside a project where isMyGroup is false calls
		// setJointFragment; every other case hides the container view.
		if(!isCampaignMode){
			if (ideas.isEmpty()) {
				if (ideaListView.project!=null && !ideaListView.project.isMyGroup) {
					ideaListView.setJointFragment();
				} else {
					ideaListView.findViewById(R.id.container).setVisibility(View.GONE);

				}
			} else {
				ideaListView.findViewById(R.id.container).setVisibility(View.GONE);
			}
		}

		refreshLayout.setRefreshing(false);
	}

	/**
	 * Only instances made here are stored.
	 */
	public static IdeaListFragment getInstance(){
		if (instance==null)
			instance = new IdeaListFragment();
		return instance;
	}

	/**
	 * what 1 with one of three request codes renders the mode's shared list after arg1 3 or 4;
	 * arg1 4 also toasts a non-blank msg.obj. Every what 1 message then goes to the host. For what
	 * 2, arg1 -131 handles an empty load-more result and -130 starts a refresh. An Integer 60
	 * payload refreshes a campaign awaiting refresh; other messages go to the host.
	 */
	public void handleUI(Message msg) {
		// Null while the view has not been created yet.
		if (refreshLayout != null)
			refreshLayout.setRefreshing(false);

		if (msg.what == 1) {
			if (msg.arg2 == 357 || msg.arg2 == 404 || msg.arg2 == 365) {
				if (msg.arg1 == 4) {
					String tempStr = (String) msg.obj;
					if (tempStr != null && tempStr.trim().length() > 0) {
						MAToast.makeText((Context) BaseActivity.baseIntsance.get(), tempStr, Toast.LENGTH_SHORT);
					}

					if(!isCampaignMode){
						if(ideaListView.projectId != null && !ideaListView.projectId.isEmpty()){
							updateIdeaList(Project.teamIdeaList);
						}else
							updateIdeaList(Cache.allIdeasList);
					}else
						updateIdeaList(campaignActivity.campaign.ideas);

					isLoading = false;

				} else if (msg.arg1 == 3) {
					if(!isCampaignMode){
						if(ideaListView.projectId != null && !ideaListView.projectId.isEmpty()){
							updateIdeaList(Project.teamIdeaList);
						}else
							updateIdeaList(Cache.allIdeasList);
					}else
						updateIdeaList(campaignActivity.campaign.ideas);

					isLoading = false;
				}
			}

			if(!isCampaignMode)
				ideaListView.superHandleUI(msg);
			else
				campaignActivity.superHandleUI(msg);

		} else if (msg.what == 2) {
			if (msg.arg1 == -131) {
				ArrayList<Object> addArraylist = (ArrayList<Object>) msg.obj;
				if (addArraylist == null || addArraylist.size() == 0) {
					// The toast is skipped while the empty-list text is showing, so it only
					// appears when items are already listed.
					if (emptyText.findViewById(R.id.empty_text) != null && emptyText.findViewById(R.id.empty_text).getVisibility() != View.VISIBLE) {
						MAToast.makeText((Context) BaseActivity.baseIntsance.get(), R.string.str_no_idea_available, Toast.LENGTH_SHORT);

						adapter.setNoFooter(false);
						adapter.notifyDataSetChanged();
					}
					// Runs for any empty result, whether or not the toast was shown.
					adapter.setLoading(false);
				}
			} else if (msg.arg1 == -130) {
				refreshLayout.setRefreshing(true);
				onRefresh();
			} else {
				if (msg.obj instanceof Integer && ((Integer)msg.obj == 60)) {
					if (isCampaignMode && Cache.ideaCampaignRefreshId.equalsIgnoreCase(((MModel) campaignActivity.campaign).id)) {
						refreshLayout.setRefreshing(true);
						// Cleared so this pending campaign refresh runs only once.
						Cache.ideaCampaignRefreshId = "";
						onRefresh();
					}
				} else if (!isCampaignMode) {
					if (ideaListView != null)
						ideaListView.superHandleUI(msg);
				}
				else
					campaignActivity.superHandleUI(msg);
			}
		}
	}

	/**
	 * Each clickable view carries its data in its tag. The vote buttons hold an Idea to vote on,
	 * or a String id to open the voter list. The row holds an Idea, the campaign title a campaign
	 * id, and the avatar a user id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.upvote_btn) {
			if (v.getTag() instanceof Idea)
				voteIdea(true, (Idea) v.getTag());
			else
				openVoteList(true, (String) v.getTag());
		} else if (id == R.id.downvote_btn) {
			if (v.getTag() instanceof Idea)
				voteIdea(false, (Idea) v.getTag());
			else
				openVoteList(false, (String) v.getTag());
		} else if (id == R.id.idea_container) {
			Idea idea = (Idea) v.getTag();
			Intent intent;

			if (idea != null) {
				intent = new Intent(((IdeaListFragment) weakFragment.get()).getContext(), IdeaDetailView.class);
				intent.putExtra("id", idea.id);
				intent.putExtra("showHeaderBar",true);
				if (!isCampaignMode)
					ideaListView.makeActivityPerfromed();
				else campaignActivity.isActivityPerformed = true;

				startActivity(intent);
				// Overrides the default open animation with a fast slide from the top.
				getActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
			}
		} else if (id == R.id.idea_campaign_title) {
			String id1 = (String) v.getTag();

			if (id1 != null && !id1.isEmpty()) {
				Intent intent;
				EngageBaseActivity activity;
				if (!isCampaignMode) {
					ideaListView.makeActivityPerfromed();
					activity = ideaListView;
				} else {
					activity = campaignActivity;
					activity.isActivityPerformed = true;
				}


				intent = new Intent(activity, IdeaCampaignDetailActivity.class);
				intent.putExtra("id", id1);
				startActivity(intent);
			}
		} else if (id == R.id.creator_profile_img) {
			Intent intent;
			EngageBaseActivity activity;
			if (!isCampaignMode) {
				activity = ideaListView;
				activity.isActivityPerformed = true;
			} else {
				activity = campaignActivity;
				activity.isActivityPerformed = true;
			}
			String id2 = (String) v.getTag();
			intent = null;
			// Matching Engage.felixId opens the self profile, any other id a colleague profile.
			// Guest users get no intent, so nothing opens.
			if (id2.equals(Engage.felixId)) {
				if (!Engage.isGuestUser)
					intent = new Intent(activity, SelfProfileView.class);
			} else if (!Engage.isGuestUser)
				intent = new Intent(activity, ColleagueProfileView.class);
			if (intent != null) {
				intent.putExtra("felixId", id2);
				intent.putExtra("FROM_LINK", true);
				intent.putExtra("following", "");
				intent.putExtra("currentTabNumber",1);
				if (activity instanceof BaseActivity)
					activity.isActivityPerformed = true;
				activity.startActivity(intent);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Must exist before onCreateView, which uses it to register the refresh listener.
		weakFragment = new WeakReference(this);
		super.onCreate(savedInstanceState);
		ideas = new MModelVector();
		isLoading = false;
		// Any host that is not an IdeaListView is cast to IdeaCampaignDetailActivity.
		if (getActivity() instanceof IdeaListView) {
			isCampaignMode = false;
			ideaListView = (IdeaListView) getActivity();
		} else {
			isCampaignMode = true;
			campaignActivity = (IdeaCampaignDetailActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.idea_fragment, container, false);

		ideasRecycler = view.findViewById(R.id.posts_list);
		progressLayout = view.findViewById(R.id.progress_large);
		emptyText = view.findViewById(R.id.empty_text);
		refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

		refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) weakFragment.get());
		UiUtility.setSwipeRefreshLayoutColor(refreshLayout, getActivity());
		// Passes the empty-text id and the refresh layout to the shared recycler setup.
		UiUtility.setRecyclerDecoration(ideasRecycler, R.id.empty_text, ((IdeaListFragment) weakFragment.get()).getActivity(), refreshLayout);

		if (!isCampaignMode)
			emptyText.setText(R.string.empty_idea_msg);
		else emptyText.setText(R.string.empty_idea_msg_campaign);

		// The recycler shows this text instead of rows while the adapter is empty.
		ideasRecycler.setEmptyView(emptyText);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	@Override
	public void onLoadMore() {
		// Page number derived from the loaded size: 0 items gives page 1 and 20 gives page 2. 25
		// gives 25/20+1 = 2, plus one for the remainder, so page 3.
		int tempPageno = ideas.size() / 20 + 1;
		if (ideas.size() % 20 != 0)
			tempPageno = tempPageno + 1;
		requestIdeas(tempPageno, false);
	}

	@Override
	public void onRefresh() {
		// Reloads from page 0 with enough items to cover what is already loaded. For example, 45
		// cached ideas request 45, so one call replaces every loaded page.
		int requestCount = 20;
		if (!isCampaignMode) {
			// In project mode with 20 or fewer team ideas, the size of Cache.allIdeasList is
			// checked instead.
			if (ideaListView.projectId != null && !ideaListView.projectId.isEmpty() && Project.teamIdeaList.size() > 20) {
				requestCount = Project.teamIdeaList.size();
			} else if (Cache.allIdeasList.size() > 20) {
				requestCount = Cache.allIdeasList.size();
			}
			RequestUtility.sendRequestToGetIdeas(
					ideaListView, 0, requestCount, true, ideaListView.projectId);
		} else {
			if (campaignActivity.campaign.ideas.size() > 0)
				requestCount = campaignActivity.campaign.ideas.size();
			// Keeps at least one full page for campaigns with few or no ideas.
			if (requestCount < 20)
				requestCount = 20;
			RequestUtility.sendRequestToGetIdeasUnderIdeaCampaign(
					campaignActivity, 0, requestCount, true, ((MModel) campaignActivity.campaign).id);
		}
	}


	@Override
	public void onResume() {
		Log.d(TAG, "onResume: ");
		super.onResume();
		// List mode requests page 0 only when the relevant shared list is null or empty and
		// nothing is loading; otherwise it renders the cached list.
		if (!isCampaignMode) {
			boolean doRequest = false;
			if (ideaListView.projectId != null && !ideaListView.projectId.isEmpty()) {
				Vector teamIdeaList = Project.teamIdeaList;
				if (teamIdeaList == null || teamIdeaList.size() <= 0)
					doRequest = true;
			} else {
				Vector allIdeasList = Cache.allIdeasList;
				if (allIdeasList == null || allIdeasList.size() <= 0)
					doRequest = true;
			}

			if (doRequest && !isLoading) {
				requestIdeas(0, true);
			} else {
				if (ideaListView.projectId != null && !ideaListView.projectId.isEmpty()) {
					updateIdeaList(Project.teamIdeaList);
				} else {
					updateIdeaList(Cache.allIdeasList);
				}
			}
		} else {
			IdeaCampaign campaign = campaignActivity.campaign;
			// With a null campaign, nothing is requested or rendered.
			if (campaign != null) {
				boolean hasIdeas = campaign.ideas != null && campaign.ideas.size() > 0;
				// A pending refresh for this campaign forces a reload and is then cleared.
				// Otherwise cached ideas, or a request already in flight, are rendered, and only
				// an empty, idle campaign sends a new request.
				if (Cache.ideaCampaignRefreshId.equalsIgnoreCase(((MModel) campaignActivity.campaign).id)) {
					requestIdeas(0, true);
					Cache.ideaCampaignRefreshId = "";
				} else if (hasIdeas || isLoading) {
					updateIdeaList(campaignActivity.campaign.ideas);
				} else {
					requestIdeas(0, true);
				}
			}
		}
	}
}
