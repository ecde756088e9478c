/*
 * Shows the media filter categories held in Cache as a list, and lets the user apply the chosen
 * filters through the hosting MediaFilterActivity. When a projectId argument is present, it uses
 * the team category list and the activity's temporary team selection map; otherwise it uses the
 * general lists and Cache.selectedFilterHashMap. setListData fills listData from the cache. If
 * that is empty, it shows a progress bar and calls sendRequest. Pull-to-refresh also sends a
 * request. A later setListData(true) ends the loading state and rebuilds the list.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import kotlinx.android.synthetic.main.filter_fragment.*

class MediaFilterFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    // Set true by sendRequest and cleared only by setListData(true).
    var isReqSend = false
    var mediaFilterAdapter: MediaFilterAdapter? = null
    var projectId: String? = null
    var listData: ArrayList<Any> = ArrayList()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Whether projectId is null decides which cache lists and which selection map every later
        // method uses.
        if (requireArguments().containsKey("projectId")) {
            projectId = requireArguments().getString("projectId")
        }

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, requireContext())
        swipeRefreshLayout.setOnRefreshListener(this)

        mediaFilterList.layoutManager = LinearLayoutManager(context)
        mediaFilterList.addItemDecoration(SimpleDividerItemDecoration(context))
        mediaFilterList.setEmptyView(emptyLayout)

        applyBtn.setOnClickListener {
            parentActivity.onApplyButton()
        }
        // Passing false means an empty cache starts a request instead of showing an empty list.
        setListData(false)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.filter_fragment, container, false)

    override fun onRefresh() {
        swipeRefreshLayout.isRefreshing = true
        sendRequest()
    }

    fun sendRequest() {
        RequestUtility.getMediaGalleryFilters(parentActivity, projectId)
        isReqSend = true
    }

    val parentActivity: MediaFilterActivity
        get() = activity as MediaFilterActivity

    fun toggleApplyButtonState() {
        val filtersPreference = parentActivity.filtersPreference

        // For a team, only the activity's temporary selections count, so the button is disabled
        // until something is picked.
        if (projectId != null) {
            if (parentActivity.tempTeamFilterSelectedHashmap.size > 0) {
                enableApplyButton()
            } else {
                disableApplyButton()
            }

        } else {
            // In the general case, selections in Cache or saved preferences are each enough to
            // enable the button.
            if (Cache.selectedFilterHashMap.size > 0 || filtersPreference.size > 0) {
                enableApplyButton()
            } else {
                disableApplyButton()
            }
        }
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false

        listData.clear()

        if (projectId != null) {
            listData.addAll(Cache.teamFilterCategoryModelArrayList)
        } else {
            listData.addAll(Cache.filterCategoryModelArrayList)
        }

        // Passing fromReq true ends loading even when the list is still empty, so a reply with no
        // categories does not send another request.
        if (listData.isNotEmpty() || fromReq) {
            swipeRefreshLayout.isRefreshing = false
            progressBar.hide()
            applyBtn.show()

            buildList()
            toggleApplyButtonState()

            parentActivity.toggleClearButton()
        } else {
            progressBar.show()
            applyBtn.hide()
            sendRequest()
        }
    }

    fun buildList() {
        // The adapter is created only once; later calls just notify it, so a changed selection map
        // is not passed to it again.
        if (mediaFilterAdapter == null) {
            val tempTeamFilterSelectedHashmap = if(projectId != null)
                parentActivity.tempTeamFilterSelectedHashmap
            else Cache.selectedFilterHashMap as HashMap<String, ArrayList<String>>
            mediaFilterAdapter = MediaFilterAdapter(
                    requireContext(), listData as ArrayList<FilterCategoryModel>, tempTeamFilterSelectedHashmap,
                    projectId, parentActivity)
            mediaFilterList.adapter = mediaFilterAdapter
        } else {
            mediaFilterAdapter!!.notifyDataSetChanged()
        }
    }

    private fun enableApplyButton() {
        applyBtn.isEnabled = true
        applyBtn.alpha = 1.0f
    }

    private fun disableApplyButton() {
        applyBtn.isEnabled = false
        // Dimmed to 0.4 alpha to show the disabled state alongside isEnabled.
        applyBtn.alpha = 0.4f
    }

   override fun onDestroyView() {
     super.onDestroyView()
    }

    companion object {
        const val TAG = "MediaFilterFragment"
    }
}
