/*
 * Shows the badges of the colleague held by the hosting ColleagueProfileView, switching between a
 * progress spinner and the list. updateBadges runs on every resume and on refreshBadges. It reads
 * the colleague from the activity, creates the adapter the first time and only refreshes its data
 * after that. The host activity is cast to ColleagueProfileView, so any other host fails with
 * ClassCastException.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.Vector;

public class BadgesListViewFragment extends Fragment {
	private EmptyRecyclerView recyclerView;
	private BadgesListAdapter adapter;
	private ProgressBar progressBar;
	private EngageUser colleague = null;
	private ColleagueProfileView profileView;

	public static String TAG = "BadgesListViewFragment";

	public BadgesListViewFragment() {
		super();
	}

	private void updateBadges(){
		colleague = getProfileView().colleague;
		if( null != colleague ){
			// A null badge vector is replaced with an empty one so the adapter's addAll never
			// receives null.
			if( null == colleague.badges ){
				colleague.badges = new Vector<>();
			}
		}
		// The non-short-circuit & still requires both views to be non-null, and they exist only
		// after onCreateView.
		if( null != colleague && (null != recyclerView) & (null != progressBar)) {
			recyclerView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if(null == adapter) {
				// The profile activity serves as both the activity and the context of the adapter.
				adapter = new BadgesListAdapter(getProfileView(), getProfileView(), R.layout.badges_list_item, colleague);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setData(colleague);
				adapter.notifyDataSetChanged();
			}
		}else if( (null != recyclerView) & (null != progressBar)){
            if( null != colleague && colleague.officeCardRequestSent > 1) {
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                colleague.badges = new Vector<>();
                BadgesListAdapter emptyAdapter = new BadgesListAdapter(getProfileView(), getProfileView(), R.layout.badges_list_item, colleague);
                recyclerView.setAdapter(emptyAdapter);
            } else {
                // With no colleague available yet, the list stays hidden and the spinner keeps
                // showing until a later update.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

		}
	}

	private ColleagueProfileView getProfileView(){
		if(null == profileView){
			// Cached on the first call and reused, so the cast happens only once per fragment
			// instance.
			profileView = (ColleagueProfileView) getActivity();
		}
		return profileView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.badges_list_layout, container, false);

		recyclerView = (EmptyRecyclerView)rootView.findViewById(R.id.badges_listview);
		recyclerView.setVisibility(View.VISIBLE);
		final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setEmptyView(rootView.findViewById(R.id.badges_empty_label));

		final RecyclerView.ItemDecoration itemDecoration = new SimpleDividerItemDecoration(getActivity());
		recyclerView.addItemDecoration(itemDecoration);

		progressBar = (ProgressBar)rootView.findViewById(R.id.progressloader);
		// The spinner starts visible, and onResume's update hides it once a colleague is
		// available.
		progressBar.setVisibility(View.VISIBLE);

		profileView = getProfileView();
		colleague = profileView.colleague;

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter makes the next update build a new one for the new RecyclerView,
		// instead of updating one bound to the destroyed view.
		adapter = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so the views exist by the time the visible state is
		// chosen.
		updateBadges();
	}

	public void refreshBadges(){
		updateBadges();
	}
}
