/*
 * Shows the pinned posts kept in FeedsCache.postPinned and pages them with
 * RequestUtility.sendPinnedPostRequest, from offset 0 for a new load or from the cached count for
 * more. cacheModified handles request types 489 and 490 and posts a what=2 message with arg2 3 on
 * success or 4 on error. handleUI rebuilds the list on success and, on error, only stops the
 * spinner and hides the progress bar. isReqSend is set when a request goes out and cleared when
 * its response arrives, which keeps onLoadMore from stacking requests. Responses and messages of
 * other types get no handling here.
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

class PinnedPostFragment : BasePostFragment() {

    companion object {
        const val TAG = "PinnedPostFragment"
        var instanceObject: PinnedPostFragment? = null

        /**
         * Returns the shared PinnedPostFragment instance, creating it on first use.
         */
        fun getInstance(): PinnedPostFragment {
            // The instance is created on the first call and the same object is returned on later
            // calls.
            if (instanceObject == null) {
                instanceObject = PinnedPostFragment()
            }
            return instanceObject as PinnedPostFragment
        }
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        // With no activity it returns null, and a handled response is returned without posting
        // messages.
        if (activity == null) return null
        if (transaction == null) {
            throw NullPointerException()
        }
        val response = transaction.mResponse
        val requestType = transaction.requestType

        if (response.isHandled) return response
        if (response.isError) {
            val message = response.errorString
            when (requestType) {
                // A non-blank error text is posted as what=-1, then the what=2/arg2=4 message
                // follows. isReqSend is cleared so paging can try again.
                489, 490 -> {
                    if (message != null) {
                        if (message.trim { it <= ' ' }
                                .isNotEmpty()) {
                            val handlerMsg = mHandler.obtainMessage(
                                -1, 0, 0, message
                            )
                            mHandler.sendMessage(handlerMsg)
                        }
                    }
                    val ms = mHandler.obtainMessage(
                        2, requestType, 4
                    )
                    mHandler.sendMessage(ms)
                    isReqSend = false
                }
            }
        } else {
            when (requestType) {
                489, 490 -> {
                    val handlerMsg = mHandler.obtainMessage(
                        2, requestType, 3, transaction.extraInfo
                    )
                    mHandler.sendMessage(handlerMsg)
                    // isGotEmpty is set when FEED_LIST arrives with zero posts, which lets
                    // setListData show the empty list instead of asking again.
                    if (transaction.mResponse.response["data"] != null) {
                        if (transaction.mResponse.response["data"] != null) {
                            if ((transaction.mResponse.response["data"] as HashMap<String?, Any?>)["FEED_LIST"] != null) {
                                val postArray =
                                    ((transaction.mResponse.response["data"] as HashMap<String?, Any?>)["FEED_LIST"] as ArrayList<out Any?>)
                                isGotEmpty = postArray.size == 0
                            }
                        }
                    }
                    isReqSend = false
                }
            }
        }
        return response
    }

    override fun handleUI(message: Message?) {
        if (message == null) {
            throw NullPointerException()
        }
        when (message.what) {
            2 -> {
                when (message.arg1) {
                    489, 490 -> {
                        when (message.arg2) {
                            3 -> {
                                // The view checks skip UI work when the message arrives after the
                                // fragment's view is gone, since requireView would throw then.
                                if (view != null) {
                                    setListData(true)
                                }
                            }
                            4 -> {
                                if (view != null) {
                                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                                    requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onLoadMore() {
        // Requests the next page at an offset equal to the posts already cached, so 25 cached
        // posts asks from 25. Nothing is sent while a request is in flight.
        if (!isReqSend) {
            RequestUtility.sendPinnedPostRequest(
                this,
                FeedsCache.postPinned.size
            )
            isReqSend = true
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun onRefresh() {
        sendRequest()
    }


    override fun sendRequest() {
        // Always starts from offset 0 and marks a request as in flight, so onRefresh reloads from
        // the first page.
        RequestUtility.sendPinnedPostRequest(
            this,
            0
        )
        isReqSend = true
    }

    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.postPinned.size > 0) {
            feedsList.addAll(FeedsCache.postPinned as ArrayList<Feed>)
        }
        val swipeLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeLayout.isRefreshing = false
        // The list is built when posts are cached, showList is true, or the last reply was empty.
        // Otherwise the progress bar shows and the first page is requested.
        if (feedsList.isNotEmpty() || showList || isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // While the pinned post data is not yet parsed and the screen was not opened from a
            // post notification, a refresh starts with the spinner showing after the cached list
            // is drawn.
            if (!FeedsCache.isPinnedPostParse && !Cache.isFromPostNotification) {
                val swipeRefreshLayout =
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout.isRefreshing = true
                onRefresh()
            }
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
