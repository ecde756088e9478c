/*
 * Keeps the unread tab's list in step with FeedsCache. setListData copies the cache into feedsList
 * and then either asks for data or builds the list. cacheModified turns finished 301/302
 * transactions into handler messages, and handleUI answers those by rebuilding from the cache.
 * Other request types and messages go to BaseDmFragment.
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

/**
 * The unread tab of the direct-message list: FeedsCache.unreadDirectMessagesList, fetched with
 * request type 301 (next page) and refreshed with 302.
 */
class UnreadDmFragment : BaseDmFragment() {

    override fun onRefresh() {
        RequestUtility.refreshUnreadDirectMessageRequest(this@UnreadDmFragment)
    }

    override fun sendRequest() {
        RequestUtility.getUnreadDirectMessageRequest(this@UnreadDmFragment)
    }

    override fun setEmptyViewText() {
        (requireView().findViewById<TextView>(R.id.emptyLabel)).setText(R.string.empty_unread_direct_msg)
    }

    /**
     * The copy is taken from the cache every time, so setListData can run repeatedly without
     * duplicating rows.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.unreadDirectMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.unreadDirectMessagesList)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        // showList stops a request loop. After a 301/302 reply, handleUI passes true, so an empty
        // cache builds the empty list instead of sending another request.
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
    }

    override fun handleUI(message: Message) {
        if (message.what == 2 && (message.arg1 == 301 || message.arg1 == 302)) {
            // Success and error both rebuild the list from the cache.
            setListData(true)
        } else
            super.handleUI(message)
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) {
            return null
        }
        // A null transaction throws here, because it is only checked after the activity test.
        val response: MResponse = transaction!!.mResponse
        val requestType: Int = transaction.requestType
        // A response already marked handled is passed back unchanged and posts nothing.
        if (!response.isHandled) {
            if (requestType == 301 || requestType == 302) {
                if (response.isError) {
                    val error: String? = response.errorString
                    if (!error.isNullOrBlank()) {
                        // The error text goes out as a what -1 message with the text in obj. It is
                        // queued ahead of the what 2 message, so the handler gets it first.
                        mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, error))
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 4 /*error*/))
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3 /*success*/, transaction.extraInfo))
                    val data = response.response["data"]
                    if (data is HashMap<*, *> && data["FEED_LIST"] != null) {
                        // The FEED_LIST value must be an ArrayList, or this cast throws. An empty
                        // page sets isGotEmpty to true.
                        isGotEmpty = (data["FEED_LIST"] as ArrayList<*>).size == 0
                    }
                    isReqSend = false
                }
            } else {
                super.cacheModified(transaction)
            }
        }
        return response
    }

    companion object {
        const val TAG: String = "UnreadDmFragment"
        /**
         * Reading instanceObject before the instance getter has run throws, because the property
         * is lateinit.
         */
        lateinit var instanceObject: UnreadDmFragment

        /**
         * Each read creates a new fragment and replaces instanceObject.
         */
        val instance: UnreadDmFragment
            get() {
                instanceObject = UnreadDmFragment()
                return instanceObject
            }
    }
}
