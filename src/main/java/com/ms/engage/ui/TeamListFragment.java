/*
 * Lists teams or projects for sharing inside an MAColleagueTeamShare activity, built from the
 * static lists in MATeamsCache. onResume either requests colleagues and teams or loads the cached
 * list. handleUI loads the list matching each response, and filterData narrows the adapter's data
 * by a query. A static instance points at the current fragment from onCreate until onDestroy.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collections;

import ms.imfusion.collection.MModelVector;

public class TeamListFragment extends Fragment {

    private static TeamListFragment instance = null;
    protected static String TAG = TeamListFragment.class.getName();
    private TextView emptyText;
    private SelectProjectRecyclerAdapter adapter;
    private EmptyRecyclerView recyclerView;
    private LinearLayout progressView;
    private SwipeRefreshLayout refreshLayout;
    private MAColleagueTeamShare colleagueShare;

    private MModelVector projects = new MModelVector();
    private WeakReference fragmentRef;
    /**
     * Load teams
     */
    private void loadData(boolean isProject,boolean search) {

        // Picks one source: search results; the teams list when the app type is 6 or isProject is
        // false; otherwise the projects list. The chosen cached list is sorted by name in place,
        // and if sorting throws, the error is printed and the list is used unsorted.
        projects.clear();

        if (search) {
            projects.addAll(MATeamsCache.searchListForShare);
        } else if (EngageApp.getAppType() == 6 || !isProject) {
            try {
                Collections.sort(MATeamsCache.teamsList, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
            projects.addAll(MATeamsCache.teamsList);
        } else {
            try {
                Collections.sort(MATeamsCache.projects, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
            projects.addAll(MATeamsCache.projects);
        }

        // projects is replaced by what getAllChatProjects returns, and a new adapter is built and
        // set on each call.
        projects = MATeamsCache.getAllChatProjects(projects);

        adapter = new SelectProjectRecyclerAdapter(colleagueShare, R.layout.select_project_list_item, projects,
                0);
        adapter.setCacheModifiedListener(colleagueShare);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the fragment that is currently created, until it is destroyed.
     */
    public static TeamListFragment getInstance() {
        // Creates a fragment when none exists; onCreate then records whichever fragment is
        // actually created.
        if (instance == null) {
            instance = new TeamListFragment();
        }
        return instance;
    }

    public void filterData(String query) {
        if (query != null && adapter != null) {
            // An empty query reloads the full teams list. Otherwise the adapter is reset to the
            // complete list before filtering, so each query starts from all items rather than the
            // last result. Nothing happens before the first load creates the adapter.
            if (query.isEmpty()) {
                loadData(false,false);
            } else {
                adapter.setData(projects);
                adapter.getFilter().filter(query.trim());
            }
        }
    }

    public void handleUI(Message message) {
        if (message.what == 1) {
            progressView.setVisibility(View.GONE);
            int uiHandlerMsgArg1 = message.arg1;
            switch (uiHandlerMsgArg1) {
                // arg2 of 3 means success and loads the teams list; 4 means failure.
                case 256: {
                    int repsonse = message.arg2;
                    switch (repsonse) {
                        case 3: {
                            loadData(false,false);
                            break;
                        }
                        case 4: {
                            String errorMsg = (String)message.obj;
                            // Only a non-empty error shows a toast and loads the projects list; an
                            // empty one leaves the list unchanged.
                            if (errorMsg != null && errorMsg.trim().length() > 0) {
                                Utility.showHeaderToast(colleagueShare, errorMsg, Toast.LENGTH_LONG);
                                loadData(true,false);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 423: {

                        // Search results are loaded only if the query they answer still equals the
                        // filter text, ignoring case, so a reply to an older query is dropped.
                        if (message.obj!=null && ((String)message.obj).equalsIgnoreCase(colleagueShare.filterEditText.getText().toString()))
                        loadData(false,true);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned first because onCreateView reads it; the host activity must be an
        // MAColleagueTeamShare.
        fragmentRef=new WeakReference(this);
        super.onCreate(savedInstanceState);
        instance = this;
        colleagueShare = (MAColleagueTeamShare) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this fragment, so a newer fragment's registration
        // survives.
        if(instance == this)
            instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.idea_fragment, container, false);
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.posts_list);
        recyclerView.setVisibility(View.VISIBLE);
        progressView = (LinearLayout) rootView.findViewById(R.id.progress_large);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setVisibility(View.VISIBLE);
        // Pull-to-refresh stays disabled for this list.
        refreshLayout.setEnabled(false);
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout,getActivity());
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_text,((TeamListFragment)fragmentRef.get()).getActivity(), null);
        refreshLayout.setEnabled(false);
        emptyText.setText(R.string.empty_project_list_msg);
        recyclerView.setEmptyView(emptyText);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any value of Cache.colleaguesRequestResponse other than 1 and 2 sends a fresh request
        // from offset 0 behind the progress view; 1 or 2 loads the cached list directly.
        if (Cache.colleaguesRequestResponse != 1
                && Cache.colleaguesRequestResponse != 2) {
            progressView.setVisibility(View.VISIBLE);
            RequestUtility.sendOCColleaguesTeamsRequest(colleagueShare, colleagueShare, colleagueShare.getIHttpTransactionListener(), 0);
        } else {
            loadData(false,false);
        }
    }

    public void resetData() {
        loadData(false,false);
    }

}
