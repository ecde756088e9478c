/*
 * Shows archived posts in a paged, swipe-to-refresh list built on BasePostFragment. sendRequest
 * and onRefresh fetch from offset 0, and onLoadMore fetches from the current size of
 * FeedsCache.postArchivedList; isReqSend keeps two requests from running at once. cacheModified
 * answers request ids 653 and 654 by posting what 2 messages with status 3 for success or 4 for
 * error, clearing isReqSend either way and noting an empty FEED_LIST. handleUI rebuilds the list
 * from the cache while a view exists. A single instance is kept and reused through the companion
 * object.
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
import java.util.ArrayList
import java.util.HashMap
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class ArchivedPostFragment : BasePostFragment() {

    /**
     * Only request ids 653 and 654 get any handling; other ids are returned without being
     * forwarded to the base class. Returns null while detached.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {

        if(activity!=null) {
            // Throws if a null transaction arrives while the fragment is attached.
            val response = transaction!!.mResponse as MResponse
            val transactionId = transaction.requestType
            if (!response.isHandled) {
                if(response.isError){
                    val mErrorString = response.errorString

                    when (transactionId) {
                        653, 654 -> {
                            if(mErrorString != null) {
                                // A blank error such as "  " trims to empty and posts no message.
                                val mErrorMsgString = mErrorString.trim { it <= ' ' }
                                if (mErrorMsgString.isNotEmpty()) {
                                    mHandler.sendMessage(
                                        mHandler.obtainMessage(
                                            -1,
                                            0,
                                            0,
                                            mErrorString
                                        )
                                    )
                                }
                            }
                            // Status 4 still rebuilds the list from whatever the cache holds.
                            mHandler.sendMessage(mHandler.obtainMessage(2, transactionId, 4))
                            // Clearing isReqSend on error lets onLoadMore try again after a failed
                            // page.
                            isReqSend = false

                        }
                    }
                }else{
                    when (transactionId) {
                        653, 654 -> {
                            // Status 3 marks success, with extraInfo sent as obj.
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    2,
                                    transactionId,
                                    3,
                                    transaction.extraInfo
                                )
                            )
                            // isGotEmpty becomes true only for a present FEED_LIST of size 0.
                            // setListData reads it, so an empty reply is shown as an empty list
                            // rather than answered with another request. The casts throw on other
                            // types.
                            if (transaction.mResponse.response.get("data") != null) {
                                if (transaction.mResponse.response.get("data") != null) {
                                    if (((transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"]) != null) {
                                        val feedList =
                                            (transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] as ArrayList<*>
                                        isGotEmpty = feedList.size == 0
                                    }
                                }
                            }
                            // Allows the next onLoadMore to send once this page has arrived.
                            isReqSend = false
                        }
                    }
                }


            }
            return response
        }
        return null
    }


    /**
     * The message must not be null. The view check skips the rebuild after the view is gone, since
     * setListData calls requireView, which throws with no view. Messages other than what 2 with
     * ids 653 or 654 and status 3 or 4 are ignored and not passed to super.
     */
    override fun handleUI(message: Message?){
        when (message!!.what) {
            2 -> when (message.arg1) {
                653, 654 -> {
                    when (message.arg2) {
                        3 -> {
                            if(view != null){
                                setListData(true)
                            }
                        }
                        4 -> {
                            if(view != null){
                                setListData(true)
                            }

                        }
                    }
                }
            }
        }
    }



    /**
     * The offset is the number of archived posts already cached; with 20 cached, the next page
     * starts at 20. isReqSend blocks further calls until cacheModified clears it.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.sendGetArchivedPostListRequest(
                this,
                FeedsCache.postArchivedList.size
            )
            isReqSend = true
        }
    }

    /**
     * Refresh reloads from offset 0 through sendRequest.
     */
    override fun onRefresh() {
        sendRequest()
    }

    /**
     * An empty cache triggers a request only when showList is false and the last reply was not
     * known to be empty. Otherwise the spinner is hidden and the list, which may be empty, is
     * built.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.postArchivedList.size > 0) feedsList.addAll(
            FeedsCache.postArchivedList as ArrayList<Feed>
        )
        // Stops the pull-to-refresh indicator on every call.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
            return
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
        // While the archived cache is not parsed and the screen was not opened from a post
        // notification, every call starts a refresh with the indicator shown. No once-only flag
        // limits it.
        if (!FeedsCache.isArchivedPostParse) {
            if (!Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun sendRequest() {
        // Offset 0 fetches the first page, and isReqSend is set so onLoadMore waits for the reply.
        RequestUtility.sendGetArchivedPostListRequest(this, 0)
        isReqSend = true
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    companion object {
        const val TAG: String = "ArchivedPostFragment"
        var instanceObject: ArchivedPostFragment? = null

        /**
         * Created on the first read and then reused, so every read returns the same fragment until
         * instanceObject is set to null.
         */
        val instance: ArchivedPostFragment
            get() {
                if (instanceObject == null) {
                    instanceObject = ArchivedPostFragment()
                }
                return instanceObject as ArchivedPostFragment
            }
    }
}
