/*
 * Fills the learning sections list from Cache.myLearningList and relies on the list and flags of
 * BaseSectionLearningFragment. When the cache is empty, setListData shows a progress bar and sends
 * a request. Otherwise it shows the cached sections and, when the cache flags allow it and a
 * network exists, refreshes them through onRefresh. isRequestSend blocks sendRequest until
 * setListData(true) clears it.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show
import ms.imfusion.comm.ICacheModifiedListener

class MyLearningFragment() : BaseSectionLearningFragment() {
    /**
     * Unlike sendRequest, this requests again even while a request is in flight, and then marks
     * one as sent.
     */
    override fun onRefresh() {
        super.onRefresh()
        isRequestSend = true
        RequestUtility.getMyLearning(activity as ICacheModifiedListener)
    }

    override fun sendRequest() {
        if (!isRequestSend) {
            isRequestSend = true
            RequestUtility.getMyLearning(activity as ICacheModifiedListener)
        }
    }

    override fun setListData(fromReq: Boolean) {
        if (fromReq) {
            isRequestSend = false
        }
        if (view != null) {
            listData.clear()
            // An empty cache starts a request only before a response arrives; after one, the empty
            // list is shown.
            if (Cache.myLearningList.isEmpty() && !fromReq) {
                show(requireView().findViewById<View>(R.id.progressBar))
                sendRequest()
            } else {
                hide(requireView().findViewById<View>(R.id.progressBar))
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                listData.addAll(Cache.myLearningList as Collection<LearnSectionModel>)
                // A lone, empty pinned-courses section counts as no data
                if (listData.size == 1 && (listData[0] as LearnSectionModel).keyName == "my_pinned_courses" && (listData[0] as LearnSectionModel).courses.isEmpty()) {
                    listData.clear()
                }

                // The flag is true when the list is empty, and it is set before buildList reads
                // the state.
                isListDataAvailable = listData.isEmpty()
                buildList()
                // After the cached list is shown, it is fetched again only when neither cache flag
                // is set and a network is available. The spinner then runs until the next fill
                // stops it.
                if (!Cache.forceRefreshLearnList && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                    onRefresh()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        var selfObject: MyLearningFragment? = null
        const val TAG="MyLearningFragment"
        /**
         * Creates one fragment on the first call, keeps it in selfObject, and returns it on every
         * later call.
         */
        fun getInstance(): MyLearningFragment {
            if (selfObject == null) {
                selfObject =
                    MyLearningFragment()
            }
            return selfObject!!
        }
    }
}
