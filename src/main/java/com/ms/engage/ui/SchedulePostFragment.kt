/*
 * Shows the user's scheduled posts from Cache.schedulePost in a pull-to-refresh list, and fetches
 * them through RequestUtility when nothing is cached yet. Requests go out with an offset, and
 * cacheModified receives each result for request types 545 and 546. It records whether the
 * returned posts array was empty, clears isReqSend, and posts a what-2 message to mHandler.
 * handleUI turns that message into setListData(true), which redraws from the cache. isReqSend
 * keeps paging requests from overlapping, and isGotEmpty stops setListData from requesting again
 * once the server has returned no posts.
 */
package com.ms.engage.ui

import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class SchedulePostFragment : BasePost1Fragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Get Cached Feed list List.
     */
    override fun setListData(showList: Boolean) {
        // feedsList is rebuilt from the cache on every call, so the list always mirrors
        // Cache.schedulePost rather than adding to earlier contents.
        feedsList.clear()
        if (Cache.schedulePost.size > 0) feedsList.addAll(Cache.schedulePost as ArrayList<Feed>)
        val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        val progressBar: View = requireView().findViewById(R.id.progressBar)
        // A request is sent only on a first, empty load. A call with showList true (after a
        // response) or with isGotEmpty set skips it, so an empty server reply shows the empty view
        // instead of looping from request to response and back.
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            progressBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            progressBar.visibility = View.GONE
            buildListView()
            // Once cached posts are drawn, a background refresh starts unless the cache is already
            // marked as parsed or the screen was opened from a post notification.
            if (!Cache.isSchedulePostParse && !Cache.isFromPostNotification) {
                swipeRefreshLayout.isRefreshing = true
                onRefresh()
            }
        }
    }

    /**
     * Load more Feeds on Scroll.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            // The offset equals the cached count, so with 20 posts cached the next page starts at
            // 20. No further page is requested until cacheModified clears isReqSend.
            RequestUtility.sendSchedulePostRequest(this, Cache.schedulePost.size)
            isReqSend = true
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity != null) {
            val mResponse = transaction!!.mResponse
            val requestType = transaction.requestType

            // A response already marked handled is returned unchanged, so no second UI message is
            // sent for it.
            if (mResponse.isHandled) return mResponse

            if (mResponse.isError) {
                val eString = mResponse.errorString
                if (requestType == 545 || requestType == 546) {
                    if (eString != null && eString.trim { it <= ' ' }.isNotEmpty()) {
                        // Non-blank error text goes out as a what -1 message. The failure message
                        // with arg2 4 is sent either way, so the list is still redrawn from the
                        // cache.
                        val message: Message = mHandler.obtainMessage(-1, 0, 0, eString)
                        mHandler.sendMessage(message)
                    }

                    // Send failure message to Handler
                    val message = mHandler.obtainMessage(2, requestType, 4)
                    mHandler.sendMessage(message)
                    isReqSend = false
                }
            } else if (requestType == 545 || requestType == 546) {
                val message = mHandler.obtainMessage(2, requestType, 3,
                        transaction.extraInfo)
                mHandler.sendMessage(message)
                if (transaction.mResponse.response["data"] != null) {
                    if (transaction.mResponse.response["data"] != null) {
                        val data = transaction.mResponse.response["data"]
                        val data2 = data as HashMap<*, *>
                        if (data2["posts"] != null) {
                            val message2 = (transaction.mResponse.response["data"] as HashMap<*, *>)["posts"]
                            val postArray = message2 as ArrayList<*>
                            // isGotEmpty changes only when data.posts is present. An empty list
                            // sets it to true, and a missing key leaves the earlier value.
                            isGotEmpty = postArray.size == 0
                        }
                    }
                }
                isReqSend = false
            }

            return mResponse
        } else return null
    }

    override fun handleUI(message: Message?) {
        if (message!!.what == 2) {
            val what = message.arg1
            if (what == 545 || what == 546) when (val arg2 = message.arg2
            ) {
                // Success (3) and failure (4) both redraw from the cache with showList true, which
                // never triggers a new request. A null view means the layout is gone, so nothing
                // is touched.
                3 -> if (view != null) {
                    setListData(true)
                }
                4 -> if (view != null) {
                    setListData(true)
                }
            }
        }
    }

    override fun sendRequest() {
        // First loads and pull-to-refresh always start from offset 0.
        RequestUtility.sendSchedulePostRequest(this, 0)
        isReqSend = true
    }

    override fun updateEmptyText() {
        val showMessage: TextView = requireView().findViewById(R.id.offline_empty_text_view)
        showMessage.text = getString(R.string.str_schedule_post_empty_msg)
        val iv: ImageView = requireView().findViewById(R.id.offline_empty_img_view)
        iv.setImageResource(R.drawable.scheduled_post_empty)
    }

    override fun onResume() {
        super.onResume()
        Log.d("PinnedPostFragment", "onResume")
    }

    companion object {
        const val TAG: String = "PinnedPostFragment"

        var instanceObject: SchedulePostFragment? = null
        val instance: SchedulePostFragment
            get() {
                // The fragment is created on first access and then reused until instanceObject is
                // reassigned.
                if (instanceObject == null) {
                    instanceObject = SchedulePostFragment()
                }
                return instanceObject as SchedulePostFragment
            }
    }
}
