/*
 * Shows the learning sections of another user, taken from `Cache.otherCourse`. When nothing is
 * cached yet, it asks `RequestUtility.getOtherLearning` for the user from the `userID` argument.
 * `isRequestSend` holds back a second request while one is pending. The reply comes back through
 * `setListData(true)`, which clears that flag and redraws the list.
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.model.LearnSectionModel
import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.ICacheModifiedListener

class OtherLearningFragment : BaseSectionLearningFragment() {

    override fun onRefresh() {
        super.onRefresh()
        // A pull-to-refresh always sends a request, even if one is still pending, and marks it as
        // sent.
        isRequestSend = true
        val userId: String? = arguments?.getString("userID")
        RequestUtility.getOtherLearning(activity as ICacheModifiedListener, userId)
    }

    override fun sendRequest(){
        if (!isRequestSend) {
            val userId: String? = arguments?.getString("userID")
            RequestUtility.getOtherLearning(activity as ICacheModifiedListener, userId)
            isRequestSend = true
        }
    }

    init {
        Log.e("@@","OtherLearningFragment")
    }

    override fun setListData(fromReq: Boolean) {
        // `fromReq` means a reply has arrived, so the next empty-cache check may send a request
        // again.
        if(fromReq) isRequestSend=false;
        if (view != null) {
            listData.clear()
            // After a reply, the list is built even when the cache is still empty. This stops an
            // empty result from firing a new request each time.
            if (Cache.otherCourse.isNotEmpty() || fromReq) {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                listData.addAll(Cache.otherCourse as Collection<LearnSectionModel>)
                buildList()
            } else {
                // Nothing cached yet: show progress and fetch
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            }
        }
    }

    companion object {
        const val TAG: String = "OtherLearningFragment"
    }
}
