/*
 * Shows the draft post list held in Cache.draftPost and pages through it with
 * RequestUtility.sendDraftPostRequest. cacheModified handles only request types 540 and 541. For
 * these it posts either an error text and a failure code, or a success code, to mHandler. It also
 * records whether the server returned no posts and clears isReqSend. handleUI then redraws from
 * the cache. Responses and messages of any other type are ignored here and are not passed to the
 * base class.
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

/*
 * Draft Post List
 */
class DraftPostFragment : BasePost1Fragment() {

    companion object {
        var instanceObject: DraftPostFragment? = null
        const val TAG = "PinnedPostFragment"
        /**
         * Creates the fragment on the first call and returns that same object on every later call.
         */
        fun getInstance(): DraftPostFragment {
            if (instanceObject == null) instanceObject = DraftPostFragment()

            return instanceObject as DraftPostFragment
        }
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity != null) {
            val response = transaction!!.mResponse
            val request = transaction.requestType
            if (!response.isHandled) {
                if (response.isError) {
                    val message = response.errorString
                    // 540: draft post list request, 541: draft post refresh request
                    if (request == 540 || request == 541) {
                        if (message != null && message.trim { it <= ' ' }.isNotEmpty()
                        ) {
                            // Send the error message to UI thread only when you have the error
                            val msg = mHandler.obtainMessage(-1,
                                0, 0, message)
                            mHandler.sendMessage(msg)
                        }
                        // what 2 = new data for the UI, arg2 4 = request failed
                        val res =
                            mHandler.obtainMessage(2, request, 4)
                        mHandler.sendMessage(res)
                        // Clearing the flag on failure lets onLoadMore send again.
                        isReqSend = false
                    }
                } else {
                    if (request == 540 || request == 541) {
                        // arg2 3 = got new data
                        val res = mHandler.obtainMessage(2, request, 3, transaction.extraInfo)
                        mHandler.sendMessage(res)
                        if (transaction.mResponse.response.get("data") != null) {
                            if (transaction.mResponse.response.get("data") != null) {
                                if ((transaction.mResponse.response.get("data") as HashMap<*, *>).get("posts") != null) {
                                    // An empty posts array sets isGotEmpty. That stops setListData
                                    // from requesting again while the cache is empty.
                                    isGotEmpty = (((transaction.mResponse.response.get("data") as HashMap<*, *>).get("posts") as ArrayList<*>).size == 0)
                                }
                            }
                        }
                        isReqSend = false
                    }
                }
            }
            return response
        }
        return null
    }

    override fun handleUI(msg: Message?) {
        if (msg!!.what == 2) {
            if (msg.arg1 == 540 || msg.arg1 == 541) {
                // Skipped once the view is gone, because setListData calls requireView, which
                // throws when there is no view.
                if (view != null) {
                    when (msg.arg2) {
                        3 -> setListData(true)
                        4 -> setListData(true)
                    }
                }
            }
        }
    }

    override fun onLoadMore() {
        // isReqSend blocks a second page request while one is pending. This call passes the count
        // of cached posts, for example 20, where sendRequest passes 0.
        if (!isReqSend) {
            RequestUtility.sendDraftPostRequest(this,
                Cache.draftPost.size)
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

    override fun sendRequest() {
        RequestUtility.sendDraftPostRequest(this, 0)
        // Marks a request as pending, so onLoadMore waits until cacheModified clears the flag.
        isReqSend = true
    }

    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (Cache.draftPost.size > 0)
            feedsList.addAll(Cache.draftPost as ArrayList<Feed>)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Requests only when the cache copy is empty, showList is false and the last reply was not
        // empty. For example, after a reply with zero posts isGotEmpty is true, so the empty view
        // is shown instead of a new request.
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // Starts a refresh whenever draft posts are not yet parsed and the screen was not
            // opened from a post notification. Each call that meets this condition starts one.
            if (!Cache.isDraftPostParse && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun updateEmptyText() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_draft_post_empty_msg)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.post_draft_empty)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
