/*
 * Fragment showing the all-greetings feed when the activity's filter is 0, backed by
 * FeedsCache.allGreetring. sendRequest and onLoadMore ask for pages, with isReqSend guarding
 * against overlapping requests. cacheModified receives the results and posts a what-2 message to
 * the activity's handler, carrying the request type and a 3 or 4 status. handleUI then rebuilds
 * the list through setListData(true). Passing true there makes an empty result show the empty list
 * rather than trigger another fetch.
 */
package com.ms.engage.ui.feed.greeting

import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class AllGreetingFeedFragment : BaseGreetingFeedFragment() {
    override fun onResume() {
        super.onResume()
        Log.d("AllPostFragment", "onResume")
    }

    override fun sendRequest() {
        // Filters other than 0 send nothing and leave isReqSend unchanged.
        val greetingActivity: GreetingActivity = parentActivity!!
        if (greetingActivity.selFilter == 0) {
            RequestUtility.sendAllGreetingRequest(parentActivity, 0)
            isReqSend = true
        }
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            val greetingActivity: GreetingActivity = parentActivity!!
            if (greetingActivity.selFilter == 0) {
                // The offset is the number of greetings already cached, so with 20 cached the next
                // page starts at 20.
                val offset: Int = FeedsCache.allGreetring.size
                RequestUtility.sendAllGreetingRequest(parentActivity, offset)
            }
            isReqSend = true
        }
    }

    override fun setListData(showList: Boolean) {
        // feedData is refilled from the cache on every call, and it stays empty when the filter is
        // not 0.
        feedData.clear()
        if (parentActivity != null && view != null) {
            val greetingActivity: GreetingActivity = parentActivity!!
            if (greetingActivity.selFilter == 0 && FeedsCache.allGreetring.size > 0) feedData.addAll(FeedsCache.allGreetring)
            val refreshLayout: SwipeRefreshLayout =
                requireView().findViewById(R.id.swipeRefreshLayout)
            refreshLayout.isRefreshing = false
            // An empty list with showList false is the first load, which shows the spinner and
            // fetches; later calls from handleUI pass true.
            if (feedData.isEmpty() && !showList) {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                buildListView()
                // A pending force refresh is consumed once here, unless the screen came from a
                // post notification, and it reloads with the refresh spinner showing.
                if (Cache.greetingsForceRefresh && !Cache.isFromPostNotification) {
                    Cache.greetingsForceRefresh = false
                    refreshLayout.isRefreshing = true
                    sendRequest()
                }
            }
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        sendRequest()
    }

    override fun cacheModified(transaction: MTransaction): MResponse? {
        if (view == null) return null
        val mRes: MResponse = transaction.mResponse
        val reqType: Int = transaction.requestType
        if (mRes.isHandled) return mRes
        if (mRes.isError) {
            val sErrorMsg: String? = mRes.errorString
            // Greeting request types handled by this fragment
            if (reqType == 499 || reqType == 500 || reqType == 502 || reqType == 503 || reqType == 504 || reqType == 505 || reqType == 506 || reqType == 507 || reqType == 508 || reqType == 509 || reqType == 510 || reqType == 511) {
                // A non-blank error text is sent first as a what -1 message, so it is queued ahead
                // of the status-4 message that refreshes the list.
                if (sErrorMsg != null) {
                    if (sErrorMsg.trim { it <= ' ' }.length > 0) {
                        val mHandler: Handler? = parentActivity?.mHandler
                        if (mHandler != null) {
                            mHandler.sendMessage(
                                parentActivity?.mHandler!!.obtainMessage(
                                    -1, 0, 0, sErrorMsg
                                )
                            )
                        }
                    }
                }
                val mHandler: Handler? = parentActivity?.mHandler
                if (mHandler != null) {
                    mHandler.sendMessage(
                        parentActivity?.mHandler!!.obtainMessage(
                            2, reqType, 4
                        )
                    )
                }
            } else super.cacheModified(transaction)
        } else {
            if (reqType == 499 || reqType == 500 || reqType == 502 || reqType == 503 || reqType == 504 || reqType == 505 || reqType == 506 || reqType == 507 || reqType == 508 || reqType == 509 || reqType == 510 || reqType == 511) {
                val mHandler: Handler? = parentActivity?.mHandler
                if (mHandler != null) {
                    mHandler.sendMessage(
                        parentActivity?.mHandler?.obtainMessage(
                            2, reqType,
                            3, transaction.extraInfo
                        )!!
                    )
                }
                // Only this subset of types inspects FEED_LIST, setting isGotEmpty from its size:
                // zero items gives true and 20 gives false.
                if ((reqType == 500 || reqType == 505 || reqType == 507 || reqType == 509 || reqType == 503 || reqType == 511)
                    && transaction.mResponse.response["data"] != null
                    && transaction.mResponse.response["data"] != null
                ) {
                    val listDataMap = transaction.mResponse.response["data"] as HashMap<*, *>
                    if (listDataMap["FEED_LIST"] != null) {
                        val aPostList = listDataMap["FEED_LIST"] as ArrayList<*>
                        isGotEmpty = aPostList.size == 0
                    }
                }
                // Clearing isReqSend lets onLoadMore request the next page after a successful
                // greeting response.
                isReqSend = false
            } else super.cacheModified(transaction)
        }
        // The response is returned even when the superclass handled a non-greeting type.
        return mRes
    }

    override fun handleUI(message: Message) {
        // Messages other than what 2, and unknown types or statuses, fall through to the
        // superclass.
        if (message.what == 2) {
            when (message.arg1) {
                499, 500, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511 -> when (message.arg2) {
                    // 3 follows a successful response, 4 an error
                    3 -> if (view != null) setListData(true)
                    4 -> if (view != null) setListData(true)
                    else -> super@AllGreetingFeedFragment.handleUI(message)
                }
                else -> super@AllGreetingFeedFragment.handleUI(message)
            }
            return
        }
        super@AllGreetingFeedFragment.handleUI(message)
    }

    companion object {
        const val TAG = "AllPostFragment"
        private var instance: AllGreetingFeedFragment? = null

        /**
         * Each call creates a new fragment and overwrites the stored instance.
         */
        fun getInstance(): AllGreetingFeedFragment {
            instance = AllGreetingFeedFragment()
            return instance as AllGreetingFeedFragment
        }
    }
}
