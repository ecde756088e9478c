/*
 * Shows a hashtag's feed list, filling it from FeedsCache.hashTagsFeeds and requesting pages
 * through RequestUtility with the tag id held by the hosting HashTagsActivity. Replies reach
 * cacheModified, which, for request types 609 and 610, posts a what 2 message to the parent
 * activity's handler with arg1 set to the type and arg2 set to 3 on success or 4 on error.
 * handleUI then rebuilds the list through setListData(true). isReqSend is set when a request goes
 * out and cleared when a 609 or 610 reply is handled, so onLoadMore sends nothing while a request
 * is pending.
 */
package com.ms.engage.ui.hashtag.fragment

import android.os.Message
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.hashtag.HashTagsActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class HashTagFeedFragment : BaseHashTagFeedFragment() {

    companion object {
        const val TAG = "HashTagFeedFragment"
        private var instance: HashTagFeedFragment? = null

        /**
         * Each call builds a new fragment and replaces the stored one, so an earlier instance is
         * never returned.
         */
        fun getInstance(): HashTagFeedFragment {
            instance = HashTagFeedFragment()
            return instance as HashTagFeedFragment
        }
    }

    override fun sendRequest() {
        // Offset 0 asks for the first page, and sendRequest does not check isReqSend.
        RequestUtility.sendHashTagsRequest(parentActivity!!.iCacheListener, (activity as HashTagsActivity).fromTagId, 0)
        isReqSend = true
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            // The offset is the count of feeds already cached, so with 20 cached the next request
            // starts at 20.
            RequestUtility.sendHashTagsRequest(parentActivity!!.iCacheListener, (activity as HashTagsActivity).fromTagId, FeedsCache.hashTagsFeeds.size)
            isReqSend = true
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun onRefresh() {
        super.onRefresh()
        sendRequest()
    }

    override fun setListData(showList: Boolean) {
        // feedData is cleared before the early returns, so a fragment without an activity or view
        // is left with an empty list.
        feedData.clear()

        if (parentActivity == null)
            return

        if (view == null)
            return

        if (FeedsCache.hashTagsFeeds.isNotEmpty())
            feedData.addAll(FeedsCache.hashTagsFeeds)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        // Only the first load with nothing cached shows the progress bar and sends a request.
        // Calls from handleUI pass showList true, so an empty reply shows the empty view instead
        // of requesting again.
        if (feedData.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.emptyViewText).hide()
            requireView().findViewById<View>(R.id.emptyView).hide()
            // The full emptyView is used only when no hashtag is selected and the list is empty;
            // every other case uses emptyViewText.
            if (Cache.selectedHashTag.isNullOrEmpty())
                if (feedData.isEmpty())
                    requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).emptyView = requireView().findViewById(R.id.emptyView)
                else requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).emptyView = requireView().findViewById<TextView>(R.id.emptyViewText)
            else requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).emptyView = requireView().findViewById<TextView>(R.id.emptyViewText)

            buildListView()

            // The flag is cleared only when the network is available, so when offline the forced
            // refresh is tried again on the next setListData.
            if (Cache.hashtagsForceRefresh && !Cache.isFromPostNotification) {
                if (Utility.isNetworkAvailable(context)) {
                    Cache.hashtagsForceRefresh = false
                    swipeRefreshLayout.isRefreshing = true
                    sendRequest()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun cacheModified(transaction: MTransaction): MResponse? {
        if (view == null)
            return null

        val response = transaction.mResponse
        val type = transaction.requestType

        // A response that is already handled is returned at once and posts no message.
        if (response.isHandled) return response

        if (response.isError) {
            val message = response.errorString

            when (type) {
                609,
                610,
                    -> {
                    if (message != null) {
                        if (message.trim { it <= ' ' }.isNotEmpty()) {
                            // Error text that is not blank is also sent to the handler as a what
                            // -1 message.
                            val errorMessage = parentActivity?.handler!!.obtainMessage(-1, 0, 0, message)
                            parentActivity?.handler?.sendMessage(errorMessage)
                        }
                    }

                    parentActivity?.handler?.sendMessage(
                        parentActivity!!.handler.obtainMessage(2, type, 4)
                    )
                }
                else -> super.cacheModified(transaction)
            }
        } else {
            when (type) {
                609,
                610,
                    -> {
                    parentActivity?.handler?.sendMessage(
                        parentActivity!!.handler.obtainMessage(2, type, 3, transaction.extraInfo)
                    )
                    isReqSend = false
                }
                else -> super.cacheModified(transaction)
            }
        }

        return response
    }

    override fun handleUI(message: Message) {
        when (message.what) {
            2 -> when (message.arg1) {
                609,
                610,
                    -> {
                    when (message.arg2) {
                        3 -> {
                            if (view != null) {
                                setListData(true)
                            }
                        }
                        4 -> {
                            // An error on type 609 empties the cached hashtag feeds, while an
                            // error on 610 keeps them.
                            if (609 == message.arg1) {
                                FeedsCache.hashTagsFeeds.clear()
                            }
                            if (view != null) {
                                setListData(true)
                            }
                        }
                        else -> super.handleUI(message)
                    }

                    // This runs after both the 3 and 4 replies, so load-more can send again.
                    isReqSend = false
                }
                else -> super.handleUI(message)
            }
            else -> super.handleUI(message)
        }
    }
}
