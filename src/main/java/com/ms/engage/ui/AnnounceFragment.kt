/*
 * Shows announcement posts, filling feedsList from FeedsCache.postAnnouncement and paging with
 * RequestUtility.sendAnnouncementPostRequest. sendRequest asks from offset 0 and onLoadMore from
 * the cached count, while isReqSend allows one request at a time. cacheModified reports responses
 * of types 491 and 492 to mHandler as what=2 messages. handleUI then rebuilds the list through
 * setListData, which may send a new request when nothing is cached.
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

class AnnounceFragment : BasePostFragment() {

    /**
     * Raised only around the failure-path setListData call in handleUI, so a failed load does not
     * trigger an automatic refresh straight away.
     */
    private var skipAutoRefresh = false

    /**
     * With 15 cached announcements, the next request asks from offset 15. While isReqSend is true,
     * further scroll events send nothing.
     */
    override fun onLoadMore() {
        if(!isReqSend){
            RequestUtility.sendAnnouncementPostRequest(this, FeedsCache.postAnnouncement.size)
            isReqSend = true
        }

    }
    override fun onRefresh() {
        sendRequest()
    }
    override fun sendRequest() {
        RequestUtility.sendAnnouncementPostRequest(this, 0)
        isReqSend = true
    }
    /**
     * Returns null when detached, skipping all handler messages. Responses already marked handled
     * come back unchanged.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null
        val response = transaction!!.mResponse
        val requestType = transaction.requestType
        if (response.isHandled) return response
        if (response.isError) {
            val error: String? = transaction.mResponse.errorString
            // A non-blank error text is posted as a what=-1 message before the status 4 message
            // that handleUI acts on.
            if (requestType == 491 || requestType == 492) {
                if (error != null && error.trim { it <= ' ' }.isNotEmpty()) mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, error))
                mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 4))
            }
            // Cleared for every error response, not only types 491 and 492, so a later onLoadMore
            // can send again.
            isReqSend = false
        } else {
            if (requestType == 491 || requestType == 492) {
                mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo))
                // A zero-length FEED_LIST sets isGotEmpty, which keeps setListData from requesting
                // again for an empty list. A missing FEED_LIST leaves the flag unchanged.
                if(transaction.mResponse.response["data"] != null && transaction.mResponse.response["data"] != null && (transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] != null)
                    isGotEmpty = ((((transaction.mResponse.response["data"]) as HashMap<*, *>)["FEED_LIST"]) as ArrayList<*>).size == 0
            }
            // Reset on every successful response, whatever its request type.
            isReqSend = false
        }
        return response
    }

    override fun handleUI(message: Message?) {
        if (message!!.what == 2) {
            val requestType = message.arg1
            if (requestType == 491 || requestType == 492) {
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
    /**
     * showList true, as passed from handleUI, never triggers sendRequest, so an empty response
     * cannot loop into another request.
     */
    override fun setListData(showList: Boolean) {
        with(feedsList) {
            clear()
            if (FeedsCache.postAnnouncement.size > 0) addAll(FeedsCache.postAnnouncement as ArrayList<Feed>)
        }
        (requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // After cached announcements are shown, a refresh from offset 0 runs unless they are
            // already parsed, the screen was opened from a post notification, or a request just failed.
            if (!FeedsCache.isAnnouncementPostParse && !Cache.isFromPostNotification && !skipAutoRefresh) {
                (requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }
    companion object {
        const val TAG = "AnnounceFragment"
        var instanceObject: AnnounceFragment? = null
        /**
         * Unlike a fresh build per call, the first created instance is kept and returned on later
         * calls.
         */
        fun getInstance(): AnnounceFragment {
            if (instanceObject == null) {
                instanceObject = AnnounceFragment()
            }
            return instanceObject!!
        }
    }
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }
}
