/*
 * Shows the pinned direct-message feeds kept in FeedsCache, and fetches them through
 * RequestUtility when the cache is empty. Requests go out as type 337 for the first load or 338
 * for pull-to-refresh. cacheModified receives the results and posts a what=2 message whose arg2 is
 * 3 on success or 4 on error, and handleUI answers both by rebuilding the list from the cache.
 * setListData is the hub: it either shows the cached list or, when nothing is cached, shows the
 * progress bar and sends the first-load request. Other request types and messages are passed on to
 * BaseDmFragment.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class PinnedDmFragment : BaseDmFragment() {

    /**
     * Set once the notification-driven refresh in setListData has started, so that refresh fires
     * at most once per fragment object.
     */
    private var notificationRefreshStarted = false

    companion object {
        const val TAG = "PinnedDmFragment"
        lateinit var instanceObject: PinnedDmFragment

        /**
         * Creates a new PinnedDmFragment and stores it as the current instance.
         */
        fun getInstance(): PinnedDmFragment {
            // Every call builds a new fragment and replaces instanceObject, so an earlier
            // reference is no longer the stored one.
            instanceObject = PinnedDmFragment()
            return instanceObject
        }
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        // Returns null when the fragment has no activity, and returns an already-handled response
        // untouched without posting anything.
        if (activity == null)
            return null
        if (transaction == null) {
            throw NullPointerException()
        }
        val response = transaction.mResponse
        val requestType = transaction.requestType
        if (response.isHandled) return response
        if (response.isError) {
            val message = response.errorString
            when (requestType) {
                // On error, a non-blank error text is first posted as a what=-1 message. The
                // what=2/arg2=4 message follows, so the list is still rebuilt and the refresh
                // spinner stopped.
                337, 338 -> {
                    if (message != null) {
                        if (message.trim { it <= ' ' }
                                .isNotEmpty()) {
                            val handlerMsg =
                                mHandler.obtainMessage(-1, 0, 0, message)
                            mHandler.sendMessage(handlerMsg)
                        }
                    }
                    val ms = mHandler.obtainMessage(2, requestType, 4)
                    mHandler.sendMessage(ms)
                }
                else -> {
                    super.cacheModified(transaction)
                }
            }
        } else {
            when (requestType) {
                337, 338 -> {
                    val handlerMsg = mHandler.obtainMessage(
                        2,
                        requestType,
                        3,
                        transaction.extraInfo
                    )
                    mHandler.sendMessage(handlerMsg)
                    // isGotEmpty records whether the server's FEED_LIST came back with zero
                    // entries, and isReqSend is cleared so another request may be sent.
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
                else -> {
                    super.cacheModified(transaction)
                }
            }
        }
        return response
    }

    override fun handleUI(message: Message) {
        when (message.what) {
            2 -> {
                when (message.arg1) {
                    337, 338 -> {
                        when (message.arg2) {
                            // Both outcomes call setListData(true), which builds the list view
                            // even if the cache is still empty. For example, an empty reply to
                            // request 337 shows the empty view instead of sending 337 again.
                            3 -> {
                                setListData(true)
                            }
                            4 -> {
                                setListData(true)
                            }
                            else -> {
                                super.handleUI(message)
                            }
                        }
                    }
                    else -> {
                        super.handleUI(message)
                    }
                }
            }
            else -> {
                super.handleUI(message)
            }
        }
    }

    override fun onRefresh() {
        RequestUtility.sendDMWatchedFeedRequest(
            this,
            context,
            338
        )
    }


    override fun sendRequest() {
        RequestUtility.sendDMWatchedFeedRequest(
            this,
            context,
            337
        )
    }

    override fun setEmptyViewText() {
        (requireView().findViewById<View>(R.id.emptyLabel) as TextView).setText(R.string.empty_pinned_list_msg)
    }

    override fun setListData(showList: Boolean) {
        // Copies the cached pinned list into feedsList and always stops the swipe spinner before
        // deciding what to show.
        feedsList.clear()
        if (FeedsCache.pinnedDirectMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.pinnedDirectMessagesList)
        }
        val swipeLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeLayout.isRefreshing = false
        if (feedsList.isNotEmpty() || showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // When the screen was opened from a notification and the pinned cache is not parsed
            // yet, the cached list is shown and one background refresh (338) starts with the
            // spinner visible.
            if (!FeedsCache.isPinnedDirectMessagesParsed && fromNotificationFlag && !notificationRefreshStarted) {
                notificationRefreshStarted = true
                val swipeRefreshLayout =
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout.isRefreshing = true
                onRefresh()
            }
        } else {
            // With no cached items and showList false, the progress bar stays up while request 337
            // loads. Its response comes back here through handleUI with showList true.
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
