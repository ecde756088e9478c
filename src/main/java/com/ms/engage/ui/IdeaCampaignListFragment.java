/*
 * Shows a pull-to-refresh list of idea campaigns inside an IdeaListView host. When the host's
 * projectId is non-empty it reads Project.teamIdeaCampaignList, and otherwise it reads
 * Cache.ideaCampaignList. onResume either shows the cached campaigns at once, or shows the
 * progress view and requests the first 20. The host routes network replies into handleUI, which
 * reloads from that same list. updateCampaigns copies campaigns into the private ideaCampaigns
 * vector, and refreshList pushes that vector into the adapter. Reaching the footer calls
 * onLoadMore for the next page, and a swipe calls onRefresh. onCreate must run before
 * onCreateView, since the view setup reads weakSelf and activity.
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;

public class IdeaCampaignListFragment extends Fragment implements
	View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener{

	protected static String TAG = IdeaCampaignListFragment.class.getName();
	
	private IdeaListView activity;
	/**
	 * Holds the one fragment that getInstance hands out, created on its first call.
	 */
	private static IdeaCampaignListFragment instance;
	private EmptyRecyclerView recyclerView;
	IdeaCampaignRecyclerAdapter adapter;
	private LinearLayout progressLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView emptyTextView;
	/**
	 * Campaigns currently shown. updateCampaigns replaces its contents, and onLoadMore works out
	 * the next page from its size.
	 */
	private MModelVector ideaCampaigns = new MModelVector();
	/**
	 * Set in onCreate. The listener casts in refreshList, onClick and onCreateView read this
	 * fragment back through it, so they need onCreate to have run first.
	 */
	private WeakReference weakSelf;
	public IdeaCampaignListFragment() {
		
	}
	
	/**
	 * A null or empty newCampaigns keeps the campaigns already held, so a reply with no rows never
	 * blanks a filled list. The list is refreshed either way.
	 */
	private void updateCampaigns(MModelVector newCampaigns) {
		progressLayout.setVisibility(View.GONE);
		if(ideaCampaigns.isEmpty() && newCampaigns == null) {
			refreshList();
		} else {
			if(newCampaigns != null && !newCampaigns.isEmpty()) {
				ideaCampaigns.clear();
				ideaCampaigns.addAll(newCampaigns);
			}
			refreshList();
		}
	}
	
	/**
	 * Builds the adapter on the first call after each view creation and reuses it after that. setNoFooter(true) turns the
	 * footer row on, so 20 or more held campaigns (a full page) show the load-more footer and
	 * fewer hide it.
	 */
	private void refreshList() {
		if(adapter == null) {
			adapter = new IdeaCampaignRecyclerAdapter(activity, ideaCampaigns, (OnLoadMoreListener) weakSelf.get(), recyclerView, (View.OnClickListener) weakSelf.get());
			if(ideaCampaigns.size() >= 20) {
				adapter.setNoFooter(true);
			} else {
				adapter.setNoFooter(false);
			}
			recyclerView.setAdapter(adapter);
		} else {
			if(ideaCampaigns.size() >= 20) {
				adapter.setNoFooter(true);
			} else {
				adapter.setNoFooter(false);
			}
			adapter.setData(ideaCampaigns);
			adapter.notifyDataSetChanged();
		}
		// The project flag is set after the data, so the adapter shows a team name on a row only
		// when no project id is set.
		if (activity.projectId != null && !activity.projectId.isEmpty()) {
			adapter.setIsFromProject(true);
		}
		swipeRefreshLayout.setRefreshing(false);
		// With no campaigns in a team whose project.isMyGroup is false, the host's
		// setJointFragment is called; in every other case the host's container view is hidden.
		if(ideaCampaigns.isEmpty() && activity.project != null && !activity.project.isMyGroup ) {
			activity.setJointFragment();
		} else {
			activity.findViewById(R.id.container).setVisibility(View.GONE);
		}
	}
	
	public static IdeaCampaignListFragment getInstance() {
		if(instance == null) {
			instance = new IdeaCampaignListFragment();
		}
		return instance;
	}
	
	/**
	 * Handles replies the host passes in. For what 1 with arg2 363 or 405, arg1 4 toasts any
	 * non-blank obj text and reloads from the cache, and arg1 3 just reloads. Every what 1 message
	 * then also goes to the host's superHandleUI. For what 2, arg1 -131 with a null or empty
	 * detail list toasts the no-campaigns string and drops the footer, and -130 reloads. Any other
	 * what 2 goes to the host.
	 */
	public void handleUI(Message msg) {
		// Any reply ends the swipe spinner, whatever its type.
		swipeRefreshLayout.setRefreshing(false);
		if( msg.what == 1) {
			if(msg.arg2 == 363 || msg.arg2 == 405) {
				if(msg.arg1 == 4) {
					String message = (String)msg.obj;
					if(message != null && message.trim().length() > 0) {
						MAToast.makeText((Context) BaseActivity.baseIntsance.get(), message, Toast.LENGTH_SHORT);
					}
					if (activity.projectId != null && !activity.projectId.isEmpty()) {
						updateCampaigns(Project.teamIdeaCampaignList);
					} else {
						updateCampaigns(Cache.ideaCampaignList);
					}
				}
				else if(msg.arg1 == 3) {
					if (activity.projectId != null && !activity.projectId.isEmpty()) {
						updateCampaigns(Project.teamIdeaCampaignList);
					} else {
						updateCampaigns(Cache.ideaCampaignList);
					}
				}
			}
			
			if(activity != null)
			activity.superHandleUI(msg);
		} else if(msg.what == 2) {
			if(msg.arg1 == -131) {
				ArrayList detail = (ArrayList) msg.obj;
				if(detail == null || detail.size() == 0) {
					// findViewById on the TextView returns itself when its id matches. The toast
					// and footer removal are skipped while that empty-text view is already
					// visible, so an empty list gets no toast over its empty message.
					if(emptyTextView.findViewById(R.id.empty_text) != null && emptyTextView.findViewById(R.id.empty_text).getVisibility() != View.VISIBLE) {
						String message = getString(R.string.str_no_idea_camp_available);
						MAToast.makeText((Context) BaseActivity.baseIntsance.get(), message, Toast.LENGTH_SHORT);
						adapter.setNoFooter(false);
						adapter.notifyDataSetChanged();
					}
					adapter.setLoading(false);
				}
			} else if(msg.arg1 == -130) {
				if (activity.projectId != null && !activity.projectId.isEmpty()) {
					updateCampaigns(Project.teamIdeaCampaignList);
				} else {
					updateCampaigns(Cache.ideaCampaignList);
				}
			} else {
				if(activity != null) {
					activity.superHandleUI(msg);
				}
			}
		}
	}
	
	/**
	 * Rows send two kinds of click. The row container is tagged with its IdeaCampaign and opens
	 * that campaign's detail screen with its id and title. The creator image is tagged with the
	 * creator id string. It opens the user's own profile when that id equals Engage.felixId, and a
	 * colleague profile otherwise. Guest users get no profile screen at all.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.idea_container:
			IdeaCampaign idea = (IdeaCampaign) view.getTag();
			if (idea != null) {
				Intent intent = new Intent(((IdeaCampaignListFragment)weakSelf.get()).getContext(), IdeaCampaignDetailActivity.class);
				intent.putExtra("id", idea.id);
				intent.putExtra("title", idea.title);
				intent.putExtra("showHeaderBar", true);
				activity.makeActivityPerfromed();
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
			}
			break;
		case R.id.creator_profile_img:
			String currentId = (String) view.getTag();
			Intent intent = null;
			if(currentId.equals(Engage.felixId)) {
				if(!Engage.isGuestUser) {
					intent = new Intent(activity, SelfProfileView.class);
				}
			} else {
				if(!Engage.isGuestUser) {
					intent = new Intent(activity, ColleagueProfileView.class);
				}
			}
			
			if (intent != null) {
				intent.putExtra("felixId", currentId);
				intent.putExtra("FROM_LINK", true);
				intent.putExtra("following", "");
				intent.putExtra("currentTabNumber", 1);
				if (activity instanceof BaseActivity)
					activity.isActivityPerformed = true;
				activity.startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * weakSelf is set before anything reads it. ideaCampaigns starts empty again, so a fragment
	 * created anew drops any list the instance held before.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		weakSelf = new WeakReference(this);
		super.onCreate(savedInstanceState);
		ideaCampaigns = new MModelVector();
		activity = (IdeaListView)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.idea_fragment, container, false);
		recyclerView = (EmptyRecyclerView) view.findViewById(R.id.posts_list);
		// A fresh view needs a fresh adapter, so the next refreshList builds one bound to this
		// newly inflated recycler.
		adapter = null;
		progressLayout  = (LinearLayout) view.findViewById(R.id.progress_large);
		emptyTextView = (TextView) view.findViewById(R.id.empty_text);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

		swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)weakSelf.get());
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activity);
		UiUtility.setRecyclerDecoration(recyclerView,R.id.empty_text,((IdeaCampaignListFragment)weakSelf.get()).activity,swipeRefreshLayout);
		emptyTextView.setText(R.string.empty_idea_camp_msg);
		recyclerView.setEmptyView(emptyTextView);
		return view;
	}
	
	/**
	 * Requests the next page of 20, worked out from the count held. 20 campaigns give 20/20+1 = 2,
	 * and 40 give 3. A count off a page boundary adds one more, so 25 gives 25/20+1+1 = 3.
	 */
	@Override
	public void onLoadMore() {
		int pageNumber = ideaCampaigns.size() / 20 + 1;
		if(ideaCampaigns.size() % 20 != 0) {
			pageNumber++;
		}
		RequestUtility.sendGetIdeaCampaignRequest(activity, pageNumber, 20, false, activity.projectId);
	}


	/**
	 * Refetches from page 0 at least as many campaigns as are cached, so a refresh does not shrink
	 * a list already paged in. 45 cached campaigns ask for 45, and 7 ask for 20. With no cached
	 * list at all, the spinner is stopped and nothing is sent.
	 */
	@Override
	public void onRefresh() {
		if (activity.projectId != null && !activity.projectId.isEmpty()) {
			if (Project.teamIdeaCampaignList != null) {
				int size = Project.teamIdeaCampaignList.size();
				if(size < 20) {
					size = 20;
				}
				RequestUtility.sendGetIdeaCampaignRequest(activity, 0, size, true, activity.projectId);
			} else {
				swipeRefreshLayout.setRefreshing(false);
			}
		} else {
			if(Cache.ideaCampaignList != null) {
				int size = Cache.ideaCampaignList.size();
				if(size < 20) {
					size = 20;
				}
				RequestUtility.sendGetIdeaCampaignRequest(activity, 0, size, true, activity.projectId);
			} else {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Every resume rechecks the cache, so coming back to this screen redraws from whatever the
	 * cache holds at that moment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: ");
		boolean isCampaignLoaded = false;
		if (activity.projectId != null && !activity.projectId.isEmpty()) {
			if(Project.teamIdeaCampaignList != null && Project.teamIdeaCampaignList.size() > 0) {
				isCampaignLoaded = true;
			}
		} else if(Cache.ideaCampaignList != null && Cache.ideaCampaignList.size() > 0) {
			isCampaignLoaded = true;
		}
		
		if(isCampaignLoaded) {
			if (activity.projectId != null && !activity.projectId.isEmpty()) {
				updateCampaigns(Project.teamIdeaCampaignList);
			} else {
				updateCampaigns(Cache.ideaCampaignList);
			}
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			RequestUtility.sendGetIdeaCampaignRequest(activity, 0, 20, false, activity.projectId);
		}
	}

}
