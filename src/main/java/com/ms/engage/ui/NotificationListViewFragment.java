/*
 * Shows notifications from the static Cache lists, choosing the list by filterType, and requests
 * pages through RequestUtility when the cached list is empty, on swipe-to-refresh, or when the
 * recycler asks for more. Finished requests arrive in cacheModified, which posts Messages to the
 * hosting activity's handler with the request type in arg1 and 3 or 4 in arg2. handleUI consumes
 * such messages, updates paging state and rebuilds the list from the cache. The hosting activity
 * must be a NotificationListView, since several methods cast getActivity() to it. onCreateView
 * sets rootView and fragmentRef, onViewCreated binds the views, and onResume starts the first
 * load.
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
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NotificationListViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    SwipeRefreshLayout     swipeRefreshLayout;
    SwipeMenuRecyclerView recyclerView;
    NotificationsRecyclerAdapter adapter;

    /**
     * The adapter is constructed with this instance, and loadNotifications clears and refills it
     * rather than replacing it.
     */
    ArrayList items = new ArrayList<>();

    /**
     * Taken from a successful reply's "specialCount" entry; onLoadMore adds it to the cached list
     * size to get the next start offset.
     */
    private int	specialCount;

    /**
     * True when the last successful reply reported a listCount of at least 10; later adapter
     * builds show the footer only while this holds.
     */
    private boolean hasMore = true;

    /**
     * Set in onViewCreated so that the first onResume with a non-empty cache still asks the server
     * for fresh data, then cleared.
     */
    private boolean refreshPending;

    // 1 lists Cache.notificationsList, 2 lists Cache.allNotificationsList
    int filterType = 2;

    /**
     * Once a reply has arrived this lets loadNotifications show an empty cached list as empty
     * instead of requesting it again; reset before filter changes and on resume.
     */
    boolean dataLoaded = false;
    /**
     * Blocks overlapping onLoadMore and onRefresh requests; only handleUI clears it, for list
     * request types 410, 411, 137 and 138.
     */
    private boolean loading = false;

    private	WeakReference<Fragment> fragmentRef;

    private View rootView;

    /**
     * Does nothing before the view exists. If the chosen list is empty and no reply has arrived
     * yet, it shows the progress bar and requests from offset 0; without network the progress bar
     * stays visible.
     */
    private void loadNotifications() {
        if(getView() != null) {
            // Clearing and notifying first keeps stale rows off screen while a request is pending.
            items.clear();
            if(adapter != null)
                adapter.notifyDataSetChanged();
            if( filterType == 1 ) {
                if(Cache.notificationsList.isEmpty() && !dataLoaded) {
                    rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    if(Utility.isNetworkAvailable(fragmentRef.get().getContext())) {
                        // Filter 1 asks for both the special notifications and the first page.
                        RequestUtility.sendSpecialNotificationsRequest((NotificationListView) fragmentRef.get().getActivity());
                        RequestUtility.sendNotificationsRequest((NotificationListView) fragmentRef.get().getActivity(), 0, fragmentRef.get().getContext());
                    }
                } else {
                    items.addAll(Cache.notificationsList);
                    buildAdapter();
                }
            } else {
                if(!Cache.allNotificationsList.isEmpty() || dataLoaded) {
                    items.addAll(Cache.allNotificationsList);
                    buildAdapter();
                } else {
                    rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    if(Utility.isNetworkAvailable(fragmentRef.get().getContext())) {
                        RequestUtility.sendAllNotificationsRequest((NotificationListView) fragmentRef.get().getActivity(), 0, fragmentRef.get().getContext());
                    }
                }
            }
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only updates its flags and notifies it.
     * Filter 2 turns delete mode on, filter 1 turns it off. A footer needs more than 9 items: 10
     * items give hasFooter true, 9 give false.
     */
    private void buildAdapter() {
        boolean hasFooter = items.size() > 9;

        ((TextView)rootView.findViewById(R.id.empty_text)).setText(filterType == 1
                ? R.string.nothing_new_to_catch_up
                : R.string.empty_all_notifications_list_msg);
        if( adapter == null ) {
            adapter = new NotificationsRecyclerAdapter(fragmentRef.get().getActivity(),
                    fragmentRef.get().getContext(), items,
                    (OnLoadMoreListener)fragmentRef.get(),
                    recyclerView);
            if ( filterType == 2)
                adapter.setDeleteMode(true);
            else
                adapter.setDeleteMode(false);
            // On first creation the footer depends on the item count alone; later builds also
            // require hasMore.
            adapter.setFooter(hasFooter);
            recyclerView.setAdapter(adapter);
        } else {
            if( filterType == 2)
                adapter.setDeleteMode(true);
            else
                adapter.setDeleteMode(false);

            adapter.setFooter(hasFooter && hasMore);
            adapter.notifyDataSetChanged();
        }

        // onResume may have hidden the swipe layout while waiting for data; it is shown again
        // here.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Clears the global request flag and, unless the response is already handled, posts what=1 for
     * list results and failures, or what=2 for successful 457, 414 and 415 requests. The response
     * is returned unchanged. Example: a failed 410 posts (1, 410, 4, errorString), and handleUI
     * shows that string as a toast.
     */
    public MResponse cacheModified(MTransaction connection) {
        Cache.requestInProgress = false;
        MResponse response = connection.mResponse;

        int type = connection.requestType;
        Handler mHandler = ((NotificationListView) getActivity()).mHandler;

        // arg2 of the posted message: 4 marks a failed request, 3 a successful one
        if ( !response.isHandled)
        {
            if (response.isError)
            {
                switch (type) {
                    case 457:
                    case 410:
                    case 411:
                        mHandler.sendMessage(mHandler.obtainMessage(1, type, 4, response.errorString));
                        break;

                    case 413:
                        boolean isError = true;
                        // A 413 failure is reported only when the reply has no error code; it
                        // carries extraInfo, which handleUI reads as a map holding the
                        // notification and its position.
                        if (response.response != null && response.response.get("error") != null && ((HashMap) response.response.get("error")).get("code") != null)
                            isError = false;

                        if (isError)
                            mHandler.sendMessage(mHandler.obtainMessage(1, type, 4, connection.extraInfo));

                        break;

                     default:
                        break;
                }
            }
            else
            {
                switch (type) {
                    case 410:
                    case 411:
                    case 137:
                    case 138:
                        mHandler.sendMessage(mHandler.obtainMessage(1, type, 3, connection.extraInfo));
                        break;

                    case 457:
                    case 414:
                    case 415:

                        mHandler.sendMessage(mHandler.obtainMessage(2, type, 3));
                        break;
                    default:
                        break;
                }
            }
        }
        return response;
    }

    /**
     * Resetting dataLoaded makes a filter whose cached list is empty trigger a request instead of
     * showing an empty list.
     */
    public void handleListFilterActions() {
        dataLoaded = false;
        loadNotifications();
    }

    /**
     * Updates the list for the messages posted from cacheModified and passes the rest on to the parent activity.
     */
    public void handleUI(Message msg) {
        // For list types, a reply ends loading and stops the spinner. A failure shows msg.obj as a
        // toast, and a success records the counts and reloads.
        if (msg.what == 1) {
            int requestType = msg.arg1;

            switch(requestType){
                case 410:
                case 411:
                case 137:
                case 138:
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    if( msg.arg2 == 4) {
                        MAToast.makeText(fragmentRef.get().getContext(), (String) msg.obj, Toast.LENGTH_LONG);
                    } else {
                        if(msg.obj != null) {
                            HashMap data = (HashMap)msg.obj;
                            if( data.containsKey("specialCount") ) {
                                specialCount = (int) data.get("specialCount");
                            }
                            // A page of fewer than 10 means the end was reached: listCount 10
                            // gives true, 7 gives false.
                            hasMore = ((int) data.get("listCount") >= 10);
                        }

                        // Marks data as loaded so the reload shows the cache, even when it is
                        // empty, rather than requesting again.
                        dataLoaded = true;
                        loadNotifications();
                    }
                    break;
                case 457:
                    if( msg.arg2 == 4) {
                        MAToast.makeText(fragmentRef.get().getContext(), (String) msg.obj, Toast.LENGTH_LONG);
                    }
                    break;

                case 413:
                    // A failed request hands back the notification and its position
                    if( msg.arg2 == 4 && msg.obj != null) {
                        HashMap data = (HashMap)msg.obj;
                        int position = (int) data.get("position");
                        EngageNotification notification = (EngageNotification) data.get("notification");
                        if(adapter != null)
                            adapter.insertNotification(notification, position);
                    }
                    break;
                default:
                    break;
            }
        }
        // what=2 messages only reload from the cache; every other message, including handled
        // what=1 ones, is passed on to the activity's handleUIinParent.
        if(msg.what == 2) {
            loadNotifications();
        } else {
            if (getActivity() != null) {
                ((NotificationListView) getActivity()).handleUIinParent(msg);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the fragment framework adds the returned view to the container.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notification_list,container , false);
        // Must be set before onViewCreated and the other methods that dereference it.
        fragmentRef = new WeakReference<>(this);
        return rootView;
    }

    @Override
    public void onLoadMore() {
        if(!loading ) {
            loading = true;
            if( filterType == 1) {
                int start = Cache.notificationsList.size();
                if( specialCount != 0 ) {
                    start += specialCount;
                }
                RequestUtility.sendNotificationsRequest((NotificationListView) fragmentRef.get().getActivity(), start, fragmentRef.get().getContext());
            } else {
                int start = Cache.allNotificationsList.size();
                if( specialCount != 0 ) {
                    start += specialCount;
                }
                RequestUtility.sendAllNotificationsRequest((NotificationListView) fragmentRef.get().getActivity(), start, fragmentRef.get().getContext());
            }
        }
    }

    @Override
    public void onRefresh() {
        if(!loading) {
            loading = true;
            if( filterType == 1) {
                RequestUtility.sendNotificationsRequest((NotificationListView) fragmentRef.get().getActivity(), 0, fragmentRef.get().getContext());
            } else {
                RequestUtility.sendSpecialNotificationsRequest((NotificationListView) fragmentRef.get().getActivity());
                RequestUtility.sendAllNotificationsRequest((NotificationListView) fragmentRef.get().getActivity(), 0, fragmentRef.get().getContext());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getView() != null) {
            // With filter 2 and no cached items, the list is hidden behind the progress bar until
            // the refresh reply rebuilds it.
            if (Cache.allNotificationsList.size() == 0 && filterType == 2) {
                swipeRefreshLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                onRefresh();
            } else {
                // This runs only once after the view is created, so returning to the fragment
                // later shows the cache without a server round-trip.
                if (refreshPending) {
                    swipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                    refreshPending = false;
                }
                dataLoaded = false;
                // The cache is shown right away, even while a refresh is in flight.
                loadNotifications();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.notification_list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // fragmentRef holds this fragment, so the fragment itself receives swipe-to-refresh
        // callbacks.
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)fragmentRef.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,fragmentRef.get().getContext());
        UiUtility.setRecyclerDecoration(recyclerView,R.id.empty_text,fragmentRef.get().getActivity(),swipeRefreshLayout);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_text));
        // Consumed by the next onResume, which runs after this method.
        refreshPending = true;
    }
}
