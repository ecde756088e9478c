/*
 * Shows the all-posts feed, filling feedsList from FeedsCache.postAll and paging with
 * RequestUtility.sendAllPostRequest. sendRequest asks from offset 0 and onLoadMore from the
 * current cache size, while isReqSend allows only one request at a time. cacheModified receives
 * each response and posts a what=2 message to mHandler. handleUI turns that message into a
 * setListData call, which may send another request, so the cycle can repeat.
 */
package com.ms.engage.ui

import android.os.Message
import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class AllPostFragment : BasePostFragment() {

    /**
     * True only while handleUI rebuilds the list after a failed response, so setListData shows
     * cached posts without starting another refresh.
     */
    private var skipAutoRefresh = false

    /**
     * The next page starts at the number of cached posts: with 20 in postAll, the request asks
     * from offset 20. Calls made while isReqSend is true are ignored.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.sendAllPostRequest(this, FeedsCache.postAll.size)
            isReqSend = true
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    /**
     * Returns null once detached from the activity, so no handler messages are posted then. A
     * response already marked handled is returned unchanged.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null
        val response = transaction!!.mResponse
        val requestType = transaction.requestType
        if (response.isHandled) return response
        if (response.isError) {
            val error: String? = response.errorString
            // Only request types 486 and 487 are handled. A non-blank error text goes out first as
            // a what=-1 message, then the failure status 4.
            if (requestType == 486 || requestType == 487) {
                if (error != null && error.trim { it <= ' ' }.isNotEmpty()) mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, error))
                mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 4))
                isReqSend = false
            }
        } else {
            if (requestType == 486 || requestType == 487) {
                mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo))
                // isGotEmpty changes only when data holds FEED_LIST, and a zero-length list sets
                // it; setListData then stops requesting when the list is empty.
                if(transaction.mResponse.response["data"] != null && transaction.mResponse.response["data"] != null && (transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] != null)
                    isGotEmpty = ((((transaction.mResponse.response["data"]) as HashMap<*, *>)["FEED_LIST"]) as ArrayList<*>).size == 0
                // Cleared on success here and on error above, so onLoadMore can request again.
                isReqSend = false
            }
        }
        return response
    }

    override fun handleUI(message: Message?) {
        if (message!!.what == 2) {
            val requestType = message.arg1
            if (requestType == 486 || requestType == 487) {
                // arg2 carries the response status: 3 on success, 4 on failure
                when (message.arg2) {
                    3 -> {
                        if (view != null)
                            setListData(true)
                    }
                    4 -> {
                        if (view != null) {
                            skipAutoRefresh = true
                            setListData(true)
                            skipAutoRefresh = false
                        }
                    }
                }
            }
        }

    }

    override fun sendRequest() {
        RequestUtility.sendAllPostRequest(this, 0)
        isReqSend = true
    }

    /**
     * With showList true, as handleUI passes it, no request is sent even when the cache is empty.
     */
    override fun setListData(showList: Boolean) {
        with(feedsList) {
            clear()
            if (FeedsCache.postAll.size > 0) addAll(FeedsCache.postAll as ArrayList<Feed>)
        }
        (requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // Cached posts are shown first. If the cache is not yet parsed, a refresh from offset
            // 0 follows, unless the screen was opened from a post notification or a request just
            // failed.
            if (!FeedsCache.isAllPostParse && !Cache.isFromPostNotification && !skipAutoRefresh) {
                (requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    /**
     * getInstance builds a new fragment on every call and replaces instanceObject with it.
     */
    companion object {
        const val TAG = "AllPostFragment"
        var instanceObject: AllPostFragment? = null
        fun getInstance(): AllPostFragment {
            this.instanceObject = AllPostFragment()
            return this.instanceObject!!
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }
}
