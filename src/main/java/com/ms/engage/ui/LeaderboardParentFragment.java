/*
 * Shows the recognition leaderboard as an expandable list with a colleague group and a team group.
 * Each group is filtered by a duration position saved in shared preferences. Requests go out
 * through RequestUtility with kind 0 for both lists, 1 for users and 2 for teams. Their responses
 * arrive in cacheModified, which keeps the data and posts a message to the parent activity's
 * handler; handleUI, when handed that message, copies the lists into Cache and rebuilds the
 * adapter. The first resume after the view is created triggers the initial load, and
 * swipe-to-refresh and the filter setters trigger later ones.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class LeaderboardParentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "LeaderboardParentFragment";
    protected RecognitionListView parentActivity;
    /**
     * Weak reference to this fragment, handed to the swipe layout as its refresh listener.
     */
    public WeakReference _instance;
    /**
     * Duration filter positions for the colleague and team lists. They default to 0 and are
     * mirrored in LEADERBOARD_USER_SELECTED_POS and LEADERBOARD_TEAM_SELECTED_POS.
     */
    public int selectedUserFilterPosition;
    public int selectedTeamFilterPosition;
    private List<String> groupNames;
    private HashMap childMap;
    private SharedPreferences preferences;
    private ExpandableListView expandableListView;
    private String errorMessage;
    /**
     * Set when a guarded request is sent and cleared only in cacheModified. While it is set, a
     * refresh with equal filters and both filter setters send nothing.
     */
    private boolean requestInProgress = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The "data" map of the last successful response, read by handleUI.
     */
    HashMap responseData;
    /**
     * Set by a team filter change so handleUI scrolls to the team group after the team-only
     * response.
     */
    boolean scrollToTeamPending = false;
    /**
     * True between onCreateView and the next onResume, so only that resume loads data.
     */
    boolean viewCreated = false;

    /**
     * Reports a finished request to the parent activity's handler as what 1, with arg1 the request
     * type and arg2 either 4 for an error (obj is the message) or 3 for success (obj is the whole
     * response map). Returns the response untouched if no activity is attached.
     */
    public MResponse cacheModified(MTransaction mTransaction) {
        MResponse response = mTransaction.mResponse;
        HashMap data = response.response;
        int requestType = mTransaction.requestType;
        if (parentActivity == null) {
            parentActivity = (RecognitionListView) getActivity();
        }
        if (parentActivity == null) {
            return response;
        }
        if (!response.isHandled) {
            if (response.isError) {
                errorMessage = response.errorString;

                // Code 1003 with an error string clears the message, so the handler receives a
                // null obj for it.
                if (response.code != null && response.code.trim().length() > 0) {
                    if (response.code.equalsIgnoreCase("1003") && response.errorString != null) {
                        errorMessage = null;
                    }
                }

                if (response.code != null && response.code.trim().length() > 0) {
                    if (response.code.equalsIgnoreCase("1003") && response.errorString != null) {
                        errorMessage = null;
                    }
                }

                // Only the three leaderboard types clear requestInProgress and mark the error
                // handled. Other error types are still posted but left unhandled.
                if (requestType == 481
                        || requestType == 482
                        || requestType == 483) {
                    requestInProgress = false;
                    response.isHandled = true;
                }
                Cache.isWhatsNewRequestSent = false;
                Cache.refreshFeedsRequestNotSent = true;
                Message message = parentActivity.mHandler.obtainMessage(1,
                        requestType, 4,
                        errorMessage);
                parentActivity.mHandler.sendMessage(message);

            } else {
                // Any unhandled success is treated as leaderboard data: the "data" map is kept for
                // handleUI and requestInProgress is cleared.
                responseData = (HashMap) response.response.get("data");
                requestInProgress = false;
                response.isHandled = true;
                Message message = parentActivity.mHandler.obtainMessage(1, requestType,
                        3, data);
                parentActivity.mHandler.sendMessage(message);
            }
        }
        if (parentActivity != null) {
            if (parentActivity.mHandler != null) {
                // Sent whenever the activity has a handler, whether or not the response was
                // handled. handleUI lists -135 among the actions it does not forward, so if the
                // message comes back here it only stops the refresh spinner.
                Message message = parentActivity.mHandler.obtainMessage(2, -135,
                        2);
                parentActivity.mHandler.sendMessage(message);
            }
        }
        return response;
    }

    @Override
    public void onRefresh() {
        sendRequest();
    }

    private void sendRequest() {

        // Equal positions, for example user 2 and team 2, allow one combined request of kind 0.
        // Different ones, for example user 1 and team 0, need a user request and a team request,
        // each with its own position.
        if (selectedUserFilterPosition == selectedTeamFilterPosition) {
            if (!requestInProgress) {
                showLoader();
                RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 0, getActivity(), selectedUserFilterPosition, "");
                requestInProgress = true;
            }
        } else {
            // This branch neither checks nor sets requestInProgress, and it shows no loader.
            RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 1, getActivity(), selectedUserFilterPosition, "");
            // The team request follows the user request after a short delay
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 2, getActivity(), selectedTeamFilterPosition, "");
                }
            }, 1500);

        }
    }

    /**
     * Rereads the saved colleague position, defaulting to 0, and overwrites the field with it.
     */
    public int getSelectedUserFilterPosition() {
        preferences = PulsePreferencesUtility.INSTANCE.get(getContext());
        selectedUserFilterPosition = preferences.getInt("LEADERBOARD_USER_SELECTED_POS", 0);
        return selectedUserFilterPosition;
    }

    /**
     * Rereads the saved team position, defaulting to 0, and overwrites the field with it.
     */
    public int getSelectedTeamFilterPosition() {
        preferences = PulsePreferencesUtility.INSTANCE.get(getContext());
        selectedTeamFilterPosition = preferences.getInt("LEADERBOARD_TEAM_SELECTED_POS", 0);
        return selectedTeamFilterPosition;
    }

    /**
     * Every message first stops the swipe spinner, whatever it carries.
     */
    public void handleUI(Message msg) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (msg.what == 1) {
            if (msg.arg1 == 481 || msg.arg1 == 482 || msg.arg1 == 483) {
                // arg2 3 marks success from cacheModified. Error messages (4) stop the
                // spinner and hide the header loader.
                if (msg.arg2 == 4 && parentActivity != null && parentActivity.headerBar != null) {
                    parentActivity.headerBar.hideProgressLoaderInUI();
                }
                if (msg.arg2 == 3) {
                    try {
                        // The rebuild is skipped when no data has arrived or the view is gone.
                        if (responseData != null && getView() != null) {
                            groupNames = new ArrayList<>();
                            childMap = new HashMap<>();
                            // A response replaces only the lists it carries: 481 sets both, 482
                            // only users and 483 only teams. The other list keeps its earlier
                            // value in Cache.
                            if (msg.arg1 == 481) {
                                Cache.userLeaderBoardList = (ArrayList) responseData.get("user_info");
                                Cache.teamLeaderBoardList = (ArrayList) responseData.get("team_info");

                            } else if (msg.arg1 == 482) {
                                Cache.userLeaderBoardList = (ArrayList) responseData.get("user_info");

                            } else if (msg.arg1 == 483) {
                                Cache.teamLeaderBoardList = (ArrayList) responseData.get("team_info");
                            }
                            groupNames.add(getContext().getString(R.string.str_leaderboard_colleague));
                            groupNames.add(getContext().getString(R.string.str_leaderboard_team));
                            // Both groups are rebuilt each time from the Cache lists, and a new
                            // adapter replaces the old one.
                            childMap.put(groupNames.get(0), Cache.userLeaderBoardList);
                            childMap.put(groupNames.get(1), Cache.teamLeaderBoardList);
                            ExpandableLeaderBoardListAdapter mExpandableListAdapter = new ExpandableLeaderBoardListAdapter(getContext(),
                                    groupNames, childMap, LeaderboardParentFragment.this, parentActivity);
                            expandableListView.setAdapter(mExpandableListAdapter);
                            expandableListView.setGroupIndicator(null);
                            parentActivity.headerBar.hideProgressLoaderInUI();
                            // After a team-only response, the list scrolls once to flat position
                            // 2, 100 ms later, if a team filter change asked for it.
                            if (msg.arg1 == 483) {
                                final Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (scrollToTeamPending) {
                                            expandableListView.smoothScrollToPositionFromTop(2, 0);
                                            scrollToTeamPending = false;
                                        }
                                    }
                                }, 100);
                            }
                            if (groupNames.isEmpty()) {
                                parentActivity.expandTabLayout();
                            }
                            // Returning false keeps the list's default expand and collapse on a
                            // group click.
                            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v,
                                                            int groupPosition, long id) {
                                    return false;
                                }
                            });

                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        } else if (msg.what == 2) {
            // These actions are not passed on to the parent activity
            switch (msg.arg1) {
                case -168:
                case -129:
                case -130:
                case -131:
                case -132:
                case -133:
                case -134:
                case -135:
                case -203:
                case -167:
                case 403:
                    break;
                default:
                    if (parentActivity != null) {
                        parentActivity.handleUIinParent(msg);
                    }
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The weak self reference is stored before it is handed to the swipe layout as its
        // listener.
        _instance = new WeakReference(this);
        View view = inflater.inflate(R.layout.leaderboard_activity_main, null, false);
        parentActivity = (RecognitionListView) getActivity();
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandablelistview);
        preferences = PulsePreferencesUtility.INSTANCE.get(getContext());
        // Both filter positions are restored from preferences, defaulting to 0, before any request
        // uses them.
        selectedUserFilterPosition = preferences.getInt("LEADERBOARD_USER_SELECTED_POS", 0);
        selectedTeamFilterPosition = preferences.getInt("LEADERBOARD_TEAM_SELECTED_POS", 0);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) _instance.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getActivity());


        viewCreated = true;
        return view;
    }

    private void showLoader() {
        if (parentActivity != null && parentActivity.headerBar != null) {
            parentActivity.headerBar.showProgressLoaderInUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume after onCreateView. viewCreated is then cleared, so later
        // resumes of the same view do not refetch.
        if (getView() == null || !viewCreated) {
            return;
        }
        parentActivity = (RecognitionListView) getActivity();
        sendRequest();

        viewCreated = false;


    }

    /**
     * Saves the team position with a synchronous commit, then requests the team list if nothing is
     * in flight. If a request is in flight, the new position is saved but no request is sent now.
     */
    public void setTeamDurationFilter(int teamDurationFilter) {
        selectedTeamFilterPosition = teamDurationFilter;
        PulsePreferencesUtility.INSTANCE.get(getContext()).edit().putInt("LEADERBOARD_TEAM_SELECTED_POS", teamDurationFilter).commit();
        if (!requestInProgress) {
            showLoader();
            RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 2, getActivity(), selectedTeamFilterPosition, "");
            // handleUI reads this to scroll to the team group once the team-only response arrives.
            scrollToTeamPending = true;
            requestInProgress = true;
        }
    }

    /**
     * Works like setTeamDurationFilter for the colleague list, without the scroll request.
     */
    public void setUserDurationFilter(int userDurationFilter) {
        selectedUserFilterPosition = userDurationFilter;
        PulsePreferencesUtility.INSTANCE.get(getContext()).edit().putInt("LEADERBOARD_USER_SELECTED_POS", userDurationFilter).commit();
        if (!requestInProgress) {
            showLoader();
            RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 1, getActivity(), selectedUserFilterPosition, "");
            requestInProgress = true;
        }
    }
}
