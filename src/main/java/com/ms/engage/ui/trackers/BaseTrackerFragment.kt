/*
 * Provides the shared list screen for trackers hosted in TrackersListView. Subclasses fill
 * trackerList and send paged requests, while this class builds or updates the TrackerAdapter, sets
 * its footer, and handles pull-to-refresh, load-more, copy-link and pin clicks. The usual order
 * is: onAttach and onActivityCreated wire the views, onResume calls setListData, the subclass
 * either requests data or calls buildListView, and replies come back through handleUI. Messages
 * not handled here go to the parent activity.
 */
package com.ms.engage.ui.trackers

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

abstract class BaseTrackerFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener,
    View.OnClickListener {
    /**
     * Backing list handed to the adapter; subclasses refill it in setListData.
     */
    var trackerList = ArrayList<TrackerModel>()
    private var trackerAdapter: TrackerAdapter? = null
    /**
     * True while a request is pending; onRefresh, onLoadMore and sendRequest set it, and subclass
     * reply handling clears it.
     */
    var isReqSend = false
    /**
     * Set from reply data in subclasses; while true, the load-more footer stays hidden.
     */
    var isGotEmpty = false
    fun buildListView() {
        // The adapter is created once per fragment, with this fragment as both the click and
        // load-more listener; later calls only refresh its data and footer.
        if (trackerAdapter == null) {
            val recyclerTracker =
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.trackerRecycler)
            trackerAdapter =
                TrackerAdapter(
                    trackerList,
                    requireContext(),
                    this@BaseTrackerFragment,
                    this@BaseTrackerFragment,
                    recyclerTracker
                ).apply {
                    isFooter = !isGotEmpty
                }

            // Fewer than 200 items means there is no further page, so the footer is hidden
            // whatever isGotEmpty says. For example, 150 items gives no footer, while 200 items
            // with isGotEmpty false shows one.
            if (trackerList.size < 200) {
                trackerAdapter!!.isFooter = false
            }
            recyclerTracker.adapter = trackerAdapter

        } else {
            trackerAdapter!!.isFooter = !isGotEmpty
            if (trackerList.size < 200) {
                trackerAdapter!!.isFooter = false
            }
            trackerAdapter!!.setData(trackerList)
        }
        // The search box and sort action hide only when the list is empty and no filter text is
        // typed.
        if (trackerList.isEmpty()
            && parentActivity.findViewById<EditText>(R.id.filter_edit_text).length() == 0
        ) {
            parentActivity.findViewById<View>(R.id.search_box_layout).hide()
            parentActivity.showHideHeaderBarSortAction(false)

        } else {
            parentActivity.findViewById<View>(R.id.search_box_layout).show()
            parentActivity.showHideHeaderBarSortAction(true)
        }
    }

    open fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                // Every message with what 1 hides the header loader first, including messages then
                // passed to the parent.
                parentActivity.headerBar.hideProgressLoaderInUI()
                when (message.arg1) {
                    // arg1 579 with arg2 4 reloads the list from the cache when a view exists;
                    // arg1 579 with any other arg2 does nothing more.
                    579 -> if (message.arg2 == 4) {
                        if (view != null) {
                            setListData()
                        }
                    }

                    else -> parentActivity.handleUiInParent(message)
                }
            }

            else -> parentActivity.handleUiInParent(message)
        }
    }

    abstract fun setListData(showList: Boolean = false)

    abstract fun setEmptyViewText()
    abstract fun updateEmptyView()
    /**
     * setEmptyViewText runs before the empty view is attached to the recycler, and updateEmptyView
     * runs after.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val recyclerTracker =
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.trackerRecycler)
        val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefresh, context)
        UiUtility.setRecyclerDecoration(recyclerTracker, R.id.emptyView, activity, swipeRefresh)
        parentActivity = activity as TrackersListView
        swipeRefresh.setOnRefreshListener(this)
        setEmptyViewText()
        recyclerTracker.setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        updateEmptyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tracker_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = activity as TrackersListView
    }

    override fun onRefresh() {
        // Clears the filter and hides the keyboard, then marks a request as pending; subclasses
        // send the request after calling this.
        parentActivity.findViewById<EditText>(R.id.filter_edit_text).setText("")
        Utility.hideKeyboard(parentActivity)
        isReqSend = true
    }

    override fun onResume() {
        super.onResume()
        // setListData uses requireView, so it is skipped when there is no view.
        if (view != null) {
            setListData()
        }
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.copy_link) {
            // The tag holds the text to copy; the toast shows only when the copy returns true.
            if (v.tag != null) {
                if (Utility.copytext(v.tag.toString(), parentActivity)) {
                    MAToast.makeText(
                        parentActivity,
                        getString(R.string.copy_to_clipboard),
                        Toast.LENGTH_SHORT
                    )
                }
            }
        } else if (v.id == R.id.pin_it) {
            if (v.tag != null) {
                // The tag holds the clicked model and R.id.position holds its row; the cached
                // master copy with the same id is the one that gets changed.
                val clickedTracker = v.tag as TrackerModel
                val position = v.getTag(R.id.position) as Int
                val trackerModel = Cache.masterTracker[clickedTracker.id] as TrackerModel?
                if (!trackerModel!!.isPinned) {
                    trackerModel.isPinned = true
                    // A newly pinned tracker is put at the front of the pinned list only when that
                    // list already has entries.
                    if (!Cache.pinnedTrackerList.isEmpty()) {
                        Cache.pinnedTrackerList.add(0, trackerModel)
                    }
                } else {
                    trackerModel.isPinned = false
                    if (Cache.pinnedTrackerList.contains(trackerModel)) {
                        Cache.pinnedTrackerList.remove(trackerModel)
                    }
                    // In the pinned tab, unpinning rebuilds the list with showList set to true
                    // once the pinned list is empty, so no request is sent.
                    if (this is PinnedTrackerFragment) {
                        val isEmpty = Cache.pinnedTrackerList.isEmpty()
                        setListData(isEmpty)
                    }
                }
                // The server is sent the new pin state, and only the clicked row is redrawn.
                RequestUtility.pinUnpinTracker(
                    parentActivity,
                    trackerModel.isPinned,
                    trackerModel.id
                )
                trackerAdapter!!.notifyItemChanged(position)
            }
        }
    }

    override fun onLoadMore() {
        // Load-more does nothing while a request is pending.
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    abstract fun sendRequest()
    fun search(searchKey: String) {
        if (trackerAdapter != null) {
            // The footer shows only for an empty search on at least 200 items with isGotEmpty
            // false, so any typed filter hides it.
            trackerAdapter!!.isFooter = searchKey.isEmpty() && trackerList.size >= 200 && !isGotEmpty
        }
        if (trackerAdapter != null) {
            val trackerFilter = trackerAdapter!!.filter
            trackerFilter?.filter(searchKey)
        }
    }

    /**
     * Assigned in onAttach and again in onActivityCreated; reading it earlier throws.
     */
    lateinit var parentActivity: TrackersListView

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
