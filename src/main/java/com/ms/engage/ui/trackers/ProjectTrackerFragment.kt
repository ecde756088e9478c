/*
 * Shows the trackers of the current project from Cache.projectTrackerList and fetches them with
 * RequestUtility.getTeamTracker, using the activity's projectIDLocal and sortInt. sendRequest and
 * onRefresh set isReqSend, and handleUI clears it when a reply with arg1 577 arrives, then
 * rebuilds the list through setListData(true).
 */
package com.ms.engage.ui.trackers

import com.ms.engage.model.TrackerModel
import android.annotation.SuppressLint
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class ProjectTrackerFragment : BaseTrackerFragment() {
    override fun handleUI(message: Message) {

        when (message.what) {
            1 -> when (message.arg1) {
                // When arg2 is 4, the text is shown as a toast; any other reply records isGotEmpty
                // from obj and rebuilds the list from the cache.
                577 -> {

                    when (message.arg2) {
                        4 -> MAToast.makeText(parentActivity, message.obj.toString(), Toast.LENGTH_SHORT)
                        else -> {
                            message.obj?.let {
                                isGotEmpty = it as Boolean
                            }
                            setListData(true)
                        }
                    }
                    isReqSend = false
                }
                else -> super.handleUI(message)
            }
            else -> super.handleUI(message)
        }
    }

    /**
     * Unlike the pinned list, a refresh always requests page 1, even while another request is
     * pending.
     */
    override fun onRefresh() {
        RequestUtility.getTeamTracker(parentActivity, 1, parentActivity.projectIDLocal, parentActivity.sortInt)
        isReqSend = true
    }

    /**
     * With 250 trackers loaded, 250 / 200 + 1 gives page 2.
     */
    override fun sendRequest() {
        // Next page to load, 200 trackers per page
        RequestUtility.getTeamTracker(parentActivity, trackerList.size / 200 + 1, parentActivity.projectIDLocal, parentActivity.sortInt)
        isReqSend = true
    }

    @SuppressLint("StringFormatInvalid")
    override fun setEmptyViewText() {}

    override fun setListData(showList: Boolean) {

        trackerList.clear()
        Cache.projectTrackerList?.let {
            if (it.size > 0) {
                trackerList.addAll(Cache.projectTrackerList as Collection<TrackerModel>)
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // A fetch starts only when the list is empty, the call is not from a reply, and no empty
        // result has been recorded.
        if (trackerList.isEmpty() && showList.not() && isGotEmpty.not()) {
            val p = requireView().findViewById<View>(R.id.progressBar)
            p.visibility = View.VISIBLE
            sendRequest()
        } else {
            val p = requireView().findViewById<View>(R.id.progressBar)
            p.visibility = View.GONE
            buildListView()
            // An empty list for a known project whose isMyGroup is false makes the activity switch
            // to setJointFragment.
            if (trackerList.isEmpty() && MATeamsCache.getProject(parentActivity.projectIDLocal) != null
                    && !MATeamsCache.getProject(parentActivity.projectIDLocal).isMyGroup) {
                parentActivity.setJointFragment()
            }
        }
    }

    /**
     * This class fills the empty view here and leaves setEmptyViewText empty, which is the reverse
     * of the pinned fragment.
     */
    override fun updateEmptyView() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = java.lang.String.format(getString(R.string.str_format_no_available), ConfigurationCache.TrackersLabel)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.empty_tracker)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "ProjectTrackerFragment"

        var instanceObject: ProjectTrackerFragment? = null

        fun getInstance(): ProjectTrackerFragment {
            // Each call replaces instanceObject with a new fragment.
            instanceObject = ProjectTrackerFragment()
            return ProjectTrackerFragment.instanceObject as ProjectTrackerFragment
        }
    }

}
