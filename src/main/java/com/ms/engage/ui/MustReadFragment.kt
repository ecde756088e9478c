/*
 * Shows the must-read posts list, filled from FeedsCache.postMustRead. Results for the must-read
 * requests arrive in cacheModified, which does no UI work itself and instead posts messages to
 * mHandler. handleUI receives those messages and rebuilds the list through setListData.
 * setListData either sends a first request when nothing is cached, or shows the cached posts and
 * starts one refresh from offset 0. The inherited isReqSend flag ties these together: it is set
 * when a request goes out and cleared when a result arrives, and onLoadMore pages only while it is
 * clear.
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

class MustReadFragment : BasePostFragment() {

    /**
     * True only for the duration of the setListData call made after a failed request, so that call
     * skips its automatic refresh instead of immediately sending another request.
     */
    private var isRebuildAfterFailure = false

    /**
     * Returns null when the fragment has no activity, otherwise the transaction's own response;
     * only unhandled responses for 493/494 are acted on, and every other response passes through
     * untouched.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null)
            return null
        if (transaction == null)
            throw NullPointerException()
        val response = transaction.mResponse
        val requestId = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                val error = response.errorString
                // 493 / 494: must-read post requests
                when (requestId) {
                    493, 494 -> {
                        // A null or blank error skips the error-text message, but the failure
                        // message below is still sent either way.
                        if (error != null && error.trim { it <= ' ' }.isNotEmpty()) {
                            val msg = mHandler.obtainMessage(-1, 0, 0, error)
                            mHandler.sendMessage(msg)
                        }
                        // arg2 4: response failure
                        val msg = mHandler.obtainMessage(2, requestId, 4)
                        mHandler.sendMessage(msg)
                        isReqSend = false
                    }
                    else -> {
                    }
                }
            } else {
                when (requestId) {
                    493, 494 -> {
                        // arg2 3: response success
                        val msg = mHandler.obtainMessage(2, requestId, 3, transaction.extraInfo)
                        mHandler.sendMessage(msg)
                        // isGotEmpty changes only when the data map has a FEED_LIST entry; a page
                        // of zero posts sets it true, which stops setListData from re-requesting
                        // while the cache is empty, and a missing entry keeps the previous value.
                        if (transaction.mResponse.response.get("data") != null && transaction.mResponse.response.get("data") != null) {
                            val apiData: HashMap<*, *> = transaction.mResponse.response.get("data") as HashMap<*, *>
                            val feedListItem: Any? = apiData["FEED_LIST"]
                            if (feedListItem != null) {
                                val tempList: HashMap<*, *> = transaction.mResponse.response.get("data") as HashMap<*, *>
                                isGotEmpty = (((tempList["FEED_LIST"] as ArrayList<*>)).size == 0)
                            }
                        }
                        // Cleared here and on error above, so onLoadMore can request the next
                        // page after this.
                        isReqSend = false
                    }
                    else -> {
                    }
                }
            }
        }
        return response
    }

    /**
     * Both success and failure rebuild with showList true, so an empty cache does not trigger a
     * first-load request from here; nothing happens once the view is gone.
     */
    override fun handleUI(message: Message?) {
        if (message == null)
            throw NullPointerException()
        when (message.what) {
            2 -> {
                when (message.arg1) {
                    493, 494 -> when (message.arg2) {
                        3 -> {
                            if (view != null)
                                setListData(true)
                        }
                        4 -> {
                            if (view != null) {
                                // Set around the call so setListData returns before its refresh,
                                // then cleared at once so later rebuilds refresh normally.
                                isRebuildAfterFailure = true
                                setListData(true)
                                isRebuildAfterFailure = false
                            }
                        }
                        else -> {
                        }
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Further pages are requested only while no earlier request is still pending.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            // The offset is the number of posts already cached, e.g. 20 cached asks from 20.
            // isReqSend blocks duplicate pages until a result clears it.
            RequestUtility.sendMustReadRequest(this, FeedsCache.postMustRead.size)
            isReqSend = true
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    /**
     * Always starts from offset 0, discarding paging position, and marks a request as pending.
     */
    override fun sendRequest() {
        RequestUtility.sendMustReadRequest(this, 0)
        isReqSend = true
    }

    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.postMustRead.size > 0) {
            feedsList.addAll(FeedsCache.postMustRead as ArrayList<Feed>)
        }
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
        // A first request goes out only when nothing is cached, the caller did not ask to show the
        // list, and the server has not already returned an empty page.
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // Otherwise the cached list is shown, then refreshed once from offset 0 with the
            // spinner on, unless the cache is already parsed, the screen was opened from a post
            // notification, or the list is being rebuilt after a failed request.
            if (FeedsCache.isMustReadPostParse || Cache.isFromPostNotification || isRebuildAfterFailure)
                return
            (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
            onRefresh()
        }
    }

    companion object {
        const val TAG = "MustReadFragment"

        var instanceObject: MustReadFragment? = null
        /**
         * Creates the fragment on the first call and returns the same one while instanceObject
         * stays non-null.
         */
        fun getInstance(): MustReadFragment {
            if (instanceObject == null)
                instanceObject = MustReadFragment()
            return instanceObject as MustReadFragment
        }
    }
}
