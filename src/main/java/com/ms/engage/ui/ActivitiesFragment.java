/*
 * Shows the user's activity notifications in a paged, pull-to-refresh recycler list that is filled
 * from the shared Cache.allNotificationsList. Refresh, resume and load-more send notification
 * requests through RequestUtility on behalf of the hosting BaseFeedListActivity. cacheModified
 * turns finished transactions into messages on that activity's handler. handleUI acts on messages
 * of that shape: it updates paging state and rebuilds the list from the cache. The isLoading flag
 * blocks overlapping fetches until a list result clears it, and views are bound in onViewCreated,
 * so resume and list updates rely on that having run first.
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
import com.ms.engage.ui.feed.BaseFeedListActivity;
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

public class ActivitiesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Always points at this fragment itself; it is only assigned in onCreateView, so every method
     * that dereferences it must run after that.
     */
    private WeakReference weakFragment;
    /**
     * Set on each onViewCreated and consumed by the next onResume that finds cached notifications,
     * or cleared by teamChangeRefresh.
     */
    private boolean needsRefresh;
    private SwipeMenuRecyclerView recyclerView;
    private NotificationsRecyclerAdapter adapter;
    /**
     * The adapter keeps this same instance, so updates refill it in place instead of replacing it.
     */
    public final ArrayList notificationsList = new ArrayList<EngageNotification>();
    /**
     * True when the last page response had at least 10 items; it only affects the footer once the
     * adapter already exists.
     */
    private boolean hasFullPage =true;
    /**
     * Set by onRefresh and onLoadMore; cleared only in handleUI for request types 410, 411, 137
     * and 138, on success or error.
     */
    private boolean isLoading = false;
    /**
     * Taken from a list response map and added to the load-more offset.
     */
    private int specialCount;

    BaseFeedListActivity parentActivity;


    /**
     * With an empty cache and removeProgressBar false, shows the spinner and fetches from offset 0
     * if online; otherwise copies the cache into the list. Passing true always takes the copy
     * path, so an empty cache then shows the empty text instead of fetching again.
     */
    private void updateNotificationList(boolean removeProgressBar) {

        notificationsList.clear();
        if (Cache.allNotificationsList.isEmpty() && removeProgressBar == false) {
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            if (Utility.isNetworkAvailable(((ActivitiesFragment) weakFragment.get()).getContext())) {
                RequestUtility.sendAllNotificationsRequest(((ActivitiesFragment) weakFragment.get()).getParentActivity(), 0,((ActivitiesFragment) weakFragment.get()).getContext());
            }
        } else {
            notificationsList.addAll(Cache.allNotificationsList);
            // A footer is offered from 10 items up: 10 cached items give true, 9 give false.
            final boolean showFooter = notificationsList.size() > 9;

            ((TextView) rootView.findViewById(R.id.empty_text)).setText(R.string.str_no_user_activities_availble);

            // The first build uses only the size; later builds also need hasFullPage, so after a
            // short page (listCount 7) the footer is hidden even with 30 items.
            if (adapter == null) {
                adapter = new NotificationsRecyclerAdapter(((ActivitiesFragment) weakFragment.get()).getActivity(),((ActivitiesFragment) weakFragment.get()).getContext(), notificationsList, (OnLoadMoreListener) weakFragment.get(), recyclerView);
                adapter.setDeleteMode(true);
                adapter.setFooter(showFooter);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setDeleteMode(true);
                adapter.setFooter(showFooter && hasFullPage);
                adapter.notifyDataSetChanged();
            }

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

    }

    /**
     * Casts the host lazily and keeps it; a host that is not a BaseFeedListActivity throws
     * ClassCastException here.
     */
    private BaseFeedListActivity getParentActivity(){
        if(parentActivity==null){
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        return parentActivity;
    }

    /**
     * Runs for each finished transaction. It clears Cache.requestInProgress and skips responses
     * already marked handled. It posts what=1 messages with the request type as arg1 and arg2 4
     * for errors or 3 for success; 592 dismisses the progress dialog and posts what=2 instead. The
     * response is returned as received.
     */
    @NonNull
    public MResponse cacheModified(@NonNull MTransaction transaction) {
        Cache.requestInProgress = false;
        final MResponse mResponse = transaction.mResponse;
        final int requestType = transaction.requestType;
        Handler mHandler = getParentActivity().mHandler;

        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                switch (requestType) {
                    case 457:
                    case 410:
                    case 411:
                    case 137:
                    case 138:
                        // The error string becomes the message object, which handleUI shows as a
                        // toast.
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, mResponse.errorString));
                        break;
                    case 413:
                        // Only report the failure when the response carries no error code
                        boolean noPermission = true;
                        HashMap errorMap;
                        // A missing response or a missing "error" entry counts as having no code,
                        // so the failure is still reported.
                        if (mResponse.response != null && mResponse.response.get("error") != null) {
                            errorMap = (HashMap) mResponse.response.get("error");
                            if (errorMap.get("code") != null) {
                                noPermission = false;
                            }
                        }
                        if (noPermission) {
                            // Here the object is extraInfo, which handleUI reads as a map holding
                            // "position" and "notification" to put the item back.
                            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, transaction.extraInfo));
                        }
                        break;
                }
            } else {
                switch (requestType) {
                    case 410:
                    case 411:
                    case 137:
                    case 138:
                        // extraInfo for list requests is read in handleUI as a map with
                        // "listCount" and optionally "specialCount".
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo));
                        break;
                    case 457:
                    case 414:
                    case 415:
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));
                        break;
                    case 592:
                        ProgressDialogHandler.dismiss(getParentActivity(),"3");
                        mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3));
                        break;
                }
            }
        }
        return mResponse;
    }

    /**
     * Message type 1 is handled here by request type in arg1; type 2 and any other type are passed
     * to the parent activity, but only while the fragment is attached.
     */
    public void handleUI(@NonNull Message msg) {
        final int msgType = msg.what;
        if (msgType == 1) {

            final int requestType = msg.arg1;
            switch (requestType) {
                case 410:
                case 411:
                case 137:
                case 138:
                    // Clearing the flag on both outcomes re-enables pull-to-refresh and load-more.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    if (msg.arg2 == 4) {
                        MAToast.makeText(((ActivitiesFragment) weakFragment.get()).getContext(), (String) msg.obj, Toast.LENGTH_LONG);
                    } else {
                        if (msg.obj != null) {
                            HashMap map = (HashMap) msg.obj;
                            if(map.containsKey("specialCount")){
                                specialCount = (int) map.get("specialCount");
                            }
                            // Example: listCount 10 gives true, so load-more stays possible;
                            // listCount 6 gives false and hides the footer.
                            final boolean isNotificationListFull = (int) map.get("listCount") >= 10;
                            hasFullPage = isNotificationListFull;
                        }
                        // Passing true makes sure a result that leaves the cache empty shows the
                        // empty state rather than sending another request.
                        updateNotificationList(true);
                    }
                    break;
                case 413:
                    if (msg.arg2 == 4) {
                        if (msg.obj != null) {
                            HashMap map = (HashMap) msg.obj;
                            // A failed 413 puts the notification back at its saved position in the
                            // adapter.
                            int pos = (int) map.get("position");
                            EngageNotification notification = (EngageNotification) map.get("notification");
                           if (adapter != null)
                                adapter.insertNotification(notification, pos);
                        }
                    }
                    break;
                case 457:
                    if (msg.arg2 == 4) {
                        MAToast.makeText(((ActivitiesFragment) weakFragment.get()).getContext(), (String) msg.obj, Toast.LENGTH_LONG);
                    } else {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    break;
                case 414:
                case 415:
                    // Both request types end by hiding the header bar's loader before redrawing
                    // the list.
                    getParentActivity().headerBar.hideProgressLoaderInUI();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 592:
                    updateNotificationList(true);
                    break;

            }
        } else if (msgType == 2) {
            if (getActivity() != null) {
                getParentActivity().handleUIinParent(msg);
            }
        } else if (getActivity() != null) {
            getParentActivity().handleUIinParent(msg);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; child views are looked up later in onViewCreated.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notification_list, container, false);
        weakFragment = new WeakReference<>(this);
        return rootView;
    }

    @Override
    public void onLoadMore() {
        // The offset counts cached items plus special ones: 20 cached and 3 special request from
        // offset 23.
        if(!isLoading) {
            isLoading = true;
            int offset = Cache.allNotificationsList.size();
            if(specialCount != 0) {
                offset = offset + specialCount;
            }
            RequestUtility.sendAllNotificationsRequest(((ActivitiesFragment) weakFragment.get()).getParentActivity(), offset,((ActivitiesFragment) weakFragment.get()).getContext());
        }
    }

    @Override
    public void onRefresh() {
        // Sends the special request and then a fresh list request from offset 0; both are ignored
        // while a fetch is running.
        if (!isLoading) {
            isLoading = true;
            RequestUtility.sendSpecialNotificationsRequest(((ActivitiesFragment) weakFragment.get()).getParentActivity());
            RequestUtility.sendAllNotificationsRequest(((ActivitiesFragment) weakFragment.get()).getParentActivity(), 0,((ActivitiesFragment) weakFragment.get()).getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when resumed before the view and its refresh layout exist.
        if (getView() == null || getView() == null || swipeRefreshLayout == null) {
            return;
        }
        // With nothing cached, hides the list, shows the spinner and fetches from scratch.
        if (Cache.allNotificationsList.size() == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
           onRefresh();
        } else {
            // The first resume after view creation refreshes in the background while still showing
            // the cached items below.
            if (needsRefresh ) {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
                needsRefresh = false;
            }
            updateNotificationList(false);
        }
    }

    public void handleListFilterActions() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.notification_list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // The listener is this fragment, reached through the weak reference.
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) weakFragment.get());

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,((ActivitiesFragment) weakFragment.get()).getContext());
        UiUtility.setRecyclerDecoration(recyclerView,R.id.empty_text,((ActivitiesFragment) weakFragment.get()).getActivity(), swipeRefreshLayout);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_text));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(((ActivitiesFragment) weakFragment.get()).getActivity()));
        // Makes the next onResume that finds cached items start a background refresh.
        needsRefresh = true;
    }

    /**
     * Forces an immediate refresh and clears needsRefresh so the next onResume does not repeat it;
     * swipeRefreshLayout must already be bound by onViewCreated.
     */
    public void teamChangeRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
        needsRefresh = false;
    }
}
