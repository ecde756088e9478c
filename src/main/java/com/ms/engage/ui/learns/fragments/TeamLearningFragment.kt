/*
 * Lists a project's team learning sections, reusing the base fragment's listData and buildList.
 * isRequestSend keeps getTeamLearning from being sent twice: sendRequest fires only when no
 * request is pending, and setListData clears the flag when it is called with fromReq true after a
 * response. setListData shows cached sections if there are any. Otherwise it shows the progress
 * bar and requests them. After showing cached data, it starts a refresh when the network is up and
 * neither Cache flag is set.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import ms.imfusion.comm.ICacheModifiedListener

class TeamLearningFragment : BaseSectionLearningFragment() {

    companion object {
        const val TAG = "TeamLearningFragment"
    }

    var projectId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to "" when the argument is missing.
        projectId = requireArguments().getString("projectId", "")
    }

    override fun onRefresh() {
        super.onRefresh()
        // Sets the flag without checking it, so a pull-to-refresh always sends a request.
        isRequestSend = true
        RequestUtility.getTeamLearning(activity as ICacheModifiedListener, projectId)
    }

    override fun sendRequest() {
        if (!isRequestSend) {
            RequestUtility.getTeamLearning(activity as ICacheModifiedListener, projectId)
            isRequestSend = true
        }
    }

    override fun setListData(fromReq: Boolean) {

        if(fromReq) {
            isRequestSend = false
        }

        // Skips all view work when the view is not created or is already destroyed.
        if(view != null) {

            requireView().findViewById<View>(R.id.myLearnHeader).hide()
            listData.clear()
            val teamLearningList = Cache.teamLearningList

            // An empty list only triggers a request when the call is not itself a response; an
            // empty response falls through and builds an empty list instead of requesting again.
            if (teamLearningList.isEmpty() && !fromReq) {

                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            } else {

                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
                    .setRefreshing(false)

                listData.addAll(Cache.teamLearningList as Collection<LearnSectionModel>)

                // A list whose only section is the pinned courses is treated as empty.
                if (listData.size == 1 && (listData[0] as LearnSectionModel).keyName == "my_pinned_courses"
                ) {
                    listData.clear()
                }

                buildList()

                // Refreshes in the background after cached data is shown, with the spinner on
                // while the request runs.
                if (!Cache.forceRefreshLearnList && !Cache.isFromPostNotification && Utility.isNetworkAvailable(
                        context
                    )
                ) {

                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
                        .setRefreshing(true)
                    onRefresh()
                }
            }

            requireView().findViewById<View>(R.id.myLearnHeader).hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
