/*
 * Shows a project's team activity notifications from the shared Project.allTeamNotificationsList
 * in a swipe-to-refresh list that pages further results as the user scrolls. Refresh and load-more
 * send notification requests through RequestUtility with the hosting ProjectWallScreen.
 * cacheModified turns each response into a message on that activity's mHandler, and handleUI
 * reacts by updating paging state and rebuilding the list through loadNotifications. The loading
 * flag keeps one list request in flight, and requested stops loadNotifications from re-sending the
 * first fetch. The host must be a ProjectWallScreen, and fragmentRef must be set in onCreateView
 * before the other methods run.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class TeamActivitiesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, com.ms.engage.widget.recycler.OnLoadMoreListener {

    SwipeRefreshLayout swipeRefreshLayout;
    private WeakReference fragmentRef;
    private View rootView;

    SwipeMenuRecyclerView recyclerView;
    NotificationsRecyclerAdapter adapter;
    private int specialCount;
    ArrayList notifications= new ArrayList();
    /**
     * Stays true until a list response reports fewer than 10 items; loadNotifications uses it when
     * updating an existing adapter's footer.
     */
    private boolean hasMore=true;
    /**
     * Rebuilds notifications from the shared list each time. When that list is empty and nothing
     * has been requested yet, it shows the progress bar and sends the special and first-page
     * requests instead of showing an empty list.
     */
    private void loadNotifications() {

        notifications.clear();
        ProjectWallScreen parentActivity = (ProjectWallScreen) ((TeamActivitiesFragment)fragmentRef.get()).getActivity();
        Project project = parentActivity.project;
        if (Project.allTeamNotificationsList.isEmpty() && !requested) {
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // Without network or a view, requested stays false, so the next call tries again.
            if (Utility.isNetworkAvailable(((TeamActivitiesFragment)fragmentRef.get()).getContext()) && getView() != null) {
                RequestUtility.sendSpecialNotificationsRequest(parentActivity);
                RequestUtility.sendAllNotificationsRequest(parentActivity, 0, ((TeamActivitiesFragment)fragmentRef.get()).getContext(), parentActivity.projectId);
                requested = true;
            }
        }else{
            // Reached when the shared list has items or a request was already made; in the second
            // case an empty list shows the empty text.
            notifications.addAll(Project.allTeamNotificationsList);
            boolean hasOldOption=false;
            // More than 9 notifications, that is 10 or more, enables the footer. Example: 10 items
            // give hasOldOption true, while 9 give false.
            if(notifications.size()>9){
                hasOldOption=true;
            }
            TextView emptyTextView=(TextView)rootView.findViewById(R.id.empty_text);
            emptyTextView.setText(R.string.str_no_team_activities_availble);
            // A new adapter's footer depends only on the count, while an existing one also
            // requires hasMore, so a short last page hides it.
            if (adapter == null) {
                adapter = new NotificationsRecyclerAdapter(((TeamActivitiesFragment)fragmentRef.get()).getActivity(), ((TeamActivitiesFragment)fragmentRef.get()).getContext(), notifications, (OnLoadMoreListener) fragmentRef.get(), recyclerView);
                adapter.setDeleteMode(false);
                adapter.setFooter(hasOldOption);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setDeleteMode(false);
                adapter.setFooter(hasOldOption&&hasMore);
                adapter.notifyDataSetChanged();
            }
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Set once the first fetch is sent or a list response arrives; handleListFilterActions clears
     * it to allow a new fetch.
     */
    boolean requested = false;
    private boolean loading=false;

    /**
     * Clears Cache.requestInProgress for every response. For unhandled responses it sends a what 1
     * message with the request type in arg1, and 4 for failure or 3 for success in arg2. The
     * response is returned unchanged.
     */
    public MResponse cacheModified(MTransaction transaction) {
        Cache.requestInProgress = false;
        MResponse mResponse = transaction.mResponse;
        int requestType = transaction.requestType;
        Handler mHandler = ((ProjectWallScreen) getActivity()).mHandler;

        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                switch (requestType) {
                    // Failures of types 457, 410 and 411 pass the error string as the message
                    // object.
                    case 457:
                    case 410:
                    case 411: {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, mResponse.errorString));
                        break;
                    }
                    case 413: {
                        HashMap<String, Object> map = (HashMap<String, Object>) mResponse.response;
                        boolean isPositionFound = false;
                        // isPositionFound becomes true when the response map is missing, has no
                        // error entry, or has an error without a code. Only then is extraInfo,
                        // which handleUI reads as a position and a notification, sent as a failure
                        // message.
                        if (map == null || map.get("error") == null || ((HashMap<String, Object>) mResponse.response.get("error")).get("code") == null) {
                            isPositionFound = true;
                        }
                        if (isPositionFound) {
                            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, transaction.extraInfo));

                        }
                        break;
                    }
                }
            } else {
                // List results of types 410, 411, 137 and 138 carry extraInfo for handleUI to read
                // counts from; types 457, 414 and 415 carry no object.
                switch (requestType) {
                    case 410:
                    case 411:
                    case 137:
                    case 138: {

                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo));
                        break;
                    }
                    case 457:
                    case 414:
                    case 415: {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));

                        break;
                    }
                }
            }
        }
        return mResponse;
    }

    /**
     * Drops the requested flag so that loadNotifications may fetch again if the shared list is
     * empty.
     */
    public void handleListFilterActions() {
        requested = false;
        loadNotifications();
    }

    public void handleUI(Message msg) {
        if (msg.what == 1) {
            int requestType = msg.arg1;
            switch (requestType) {
                case 410:
                case 411:
                case 137:
                case 138:
                    {
                        // Any list response, failed or not, ends the in-flight request so refresh
                        // and load-more can run again.
                        loading=false;
                    swipeRefreshLayout.setRefreshing(false);
                    if (msg.arg2 == 4) {
                        MAToast.makeText(((TeamActivitiesFragment)fragmentRef.get()).getContext(), (String) msg.obj, Toast.LENGTH_LONG);
                    } else {

                        if(msg.obj!=null){
                            HashMap<String,Object> data=(HashMap<String,Object>)msg.obj;
                            // The message object must be a map holding listCount; specialCount is
                            // optional and is kept for the next load-more offset.
                            if(data.containsKey("specialCount")){
                                specialCount=(int)data.get("specialCount");
                            }
                            int listCount= (int) data.get("listCount");
                            // Fewer than 10 items in the page means there is nothing more to load.
                            // Example: listCount 7 sets hasMore false, which hides the footer on
                            // the next rebuild.
                            if(listCount<10){
                                hasMore=false;
                            }else{
                                hasMore=true;
                            }
                        }
                        // Marking requested makes the rebuild show the list or its empty text
                        // rather than request again.
                        requested = true;
                        loadNotifications();
                    }
                    break;
                }
                case 413: {
                    // On this failure path the map supplies a position and a notification, which
                    // the adapter inserts at that position.
                    if (msg.arg2 == 4 && msg.obj != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        int position = (int) map.get("position");
                        EngageNotification notification = (EngageNotification) map.get("notification");
                        if (adapter != null)
                            adapter.insertNotification(notification, position);
                    }
                    break;
                }
                case 457:
                case 414:
                case 415: {
                    // Only a 457 failure shows a toast; 414 and 415 failures, and every success,
                    // just redraw the adapter.
                    if (msg.arg2 == 4 && requestType == 457) {
                        MAToast.makeText(((TeamActivitiesFragment)fragmentRef.get()).getContext(), (String) msg.obj, Toast.LENGTH_LONG);
                    } else {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        // what 2 only rebuilds the list. Every other message, including a what 1 message handled
        // above, is also passed to the parent activity.
        if (msg.what == 2) {
            loadNotifications();
        } else {
            if (getActivity() != null)
                ((ProjectWallScreen) getActivity()).callParentHandleUi(msg);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notification_list, container, false);
        // fragmentRef is assigned here and every other method dereferences it, so none of them may
        // run before the view is created.
        fragmentRef = new WeakReference<>(this);
        return rootView;
    }

    @Override
    public void onLoadMore() {
        // The next page starts after all loaded notifications plus the special ones. Example: 20
        // notifications and specialCount 3 give offset 23.
        if(!loading) {
            loading = true;
            ProjectWallScreen activity = (ProjectWallScreen) ((TeamActivitiesFragment)fragmentRef.get()).getActivity();
            int offSet = notifications.size();
            if (specialCount != 0)
                offSet += specialCount;
            if (activity != null) {
                RequestUtility.sendAllNotificationsRequest(activity, offSet, ((TeamActivitiesFragment)fragmentRef.get()).getContext(), activity.projectId);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Shares the loading guard with onLoadMore and restarts from offset 0, sending the special
        // notifications request as well.
        if (!loading) {
            loading=true;
            ProjectWallScreen activity = (ProjectWallScreen) ((TeamActivitiesFragment)fragmentRef.get()).getActivity();
            if (activity != null) {
            RequestUtility.sendSpecialNotificationsRequest(activity);
                RequestUtility.sendAllNotificationsRequest(activity, 0, ((TeamActivitiesFragment)fragmentRef.get()).getContext(), activity.projectId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view check keeps loadNotifications, which reads rootView, from running before the
        // view exists.
        if (getView()!=null){
            loadNotifications();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.notification_list);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // This fragment receives pull-to-refresh, and the recycler shows empty_text whenever it
        // has no items.
        swipeRefreshLayout.setOnRefreshListener(((TeamActivitiesFragment)fragmentRef.get()));
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,((TeamActivitiesFragment)fragmentRef.get()).getContext());
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_text, ((TeamActivitiesFragment)fragmentRef.get()).getActivity(), swipeRefreshLayout);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_text));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(((TeamActivitiesFragment)fragmentRef.get()).getActivity()));

    }

}
