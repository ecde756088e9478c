/*
 * Shows a pickable colleague list inside the MAColleagueTeamShare activity. The list is either the
 * cached colleagues other than the current user, sorted by name, or the cached share-search
 * results. Each refresh rebuilds an AddCoworkerListAdapter over displayedList and switches between
 * the list and the empty message. Typed text is filtered through the adapter. Server search
 * replies arrive through handleUI and only repopulate when they match the activity's current
 * filter text.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;

import ms.imfusion.collection.MModelVector;

public class ColleagueListFragment extends Fragment
{
    protected static String TAG = ColleagueListFragment.class.getName();
    /**
     * A single shared fragment is kept in a static field, so getInstance returns the fragment that
     * is currently created, until it is destroyed.
     */
    private static ColleagueListFragment instance = null;
    /**
     * Set in onCreate from the host activity, which must be an MAColleagueTeamShare or the cast
     * fails.
     */
    private MAColleagueTeamShare teamShare;

    private TextView 				emptyTextView;
    private ListView 				listView;
    private SwipeRefreshLayout 		refreshLayout;
    /**
     * Replaced in onCreate, then cleared and refilled by each populateList call.
     */
    private MModelVector 	displayedList	= new MModelVector();
    private AddCoworkerListAdapter adapter;

    private void populateList(boolean fromSearch){

        if(fromSearch) {
            displayedList.clear();
            displayedList.addAll(MAColleaguesCache.searchColleaguesListForShare);
        }
        else {
            MModelVector colleaguesList = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.colleaguesList);
            Cache.sortColleaguesByName(colleaguesList);
            displayedList.clear();
            displayedList.addAll(colleaguesList);
        }


        // A fresh adapter is built on every call, so any filtering applied to the previous adapter
        // is dropped.
        adapter = new AddCoworkerListAdapter(teamShare, R.layout.add_coworker_list_item, 0, displayedList);
        adapter.setCacheModifiedListener(teamShare);
        listView.setAdapter(adapter);

        if(displayedList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new, unattached fragment only when none is registered. onCreate then overwrites
     * the field with whichever instance is actually created.
     */
    public static ColleagueListFragment getInstance() {
        if(instance == null) {
            instance = new ColleagueListFragment();
        }
        return instance;
    }

    /**
     * Does nothing until onResume has built an adapter. Empty text restores the full cached list
     * instead of filtering.
     */
    public void filterData(String filterText) {
        if(adapter != null) {
            if(filterText.isEmpty())
                populateList(false);
            else {
                adapter.getFilter().filter(filterText);
            }
        }
    }

    public void handleUI(Message message) {

        if(refreshLayout != null)
            refreshLayout.setRefreshing(false);

        // Only a message with what 1 and arg1 424 can refresh, and only when its obj string equals
        // the current filter text, ignoring case. Replies for older text are ignored. The refresh
        // spinner is stopped for every message.
        if(message.what == 1 && message.arg1 == 424) {

            if(message.obj != null && ((String)message.obj).equalsIgnoreCase(teamShare.filterEditText.getText().toString()))
                populateList(true);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        displayedList = new MModelVector();
        teamShare = (MAColleagueTeamShare) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idea_fragment, container, false);

        listView  = (ListView) view.findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);

        emptyTextView = (TextView) view.findViewById(R.id.empty_text_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setVisibility(View.GONE);

        emptyTextView.setText(R.string.empty_colleague_list_msg);
        listView.setEmptyView(emptyTextView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds from the colleague cache, which replaces any search results shown
        // before.
        populateList(false);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared field only if it still points at this fragment, so a newer instance
        // stays registered.
        if(instance == this)
            instance = null;
    }

    public void resetData()
    {
        populateList(false);

    }
}
