/*
 * Shows the approval direct messages list on a swipe-to-refresh screen built on BaseDmFragment.
 * sendRequest asks for request type 521 and onRefresh for 522. cacheModified receives each
 * finished transaction and posts a handler message with what 2, the request id as arg1 and a
 * status of 3 for success or 4 for error. It also records whether the returned FEED_LIST was
 * empty. handleUI turns those messages into setListData(true), which takes its rows only from
 * FeedsCache.approvalsDirectMessagesList, not from the response itself. Other request ids and
 * messages go to the base class.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import java.util.ArrayList
import java.util.HashMap
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class ApprovalsDmFragment : BaseDmFragment() {

    /**
     * Set once setListData has started the refresh for an opening from a notification, so that
     * refresh runs at most once per fragment instance.
     */
    private var notificationRefreshStarted = false

    /**
     * Returns null while the fragment is detached from an activity, so nothing is posted to the
     * UI. Otherwise it returns the transaction's response, and responses already marked handled
     * pass through untouched.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {

        if(activity!=null){
            // The non-null assertion throws if a null transaction arrives while the fragment is
            // attached.
            val response = transaction!!.mResponse as MResponse
            val transactionId = transaction.requestType
            if (!response.isHandled) {
                if(response.isError){
                    val mErrorString = response.errorString

                    when (transactionId) {
                        521, 522 -> {
                            if(mErrorString !=null) {
                                // Trimming every char up to a space drops whitespace and control
                                // chars, so a blank error posts no message; for example, "  "
                                // trims to length 0.
                                val mErrorMsgString = mErrorString.trim { it <= ' ' }
                                if (mErrorMsgString.length > 0) {
                                    // handleUI here does not match what -1, so this message,
                                    // carrying the untrimmed text as obj, reaches super.handleUI.
                                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, mErrorString))
                                }
                            }
                            // Posted even when no error text was sent, so the list is rebuilt from
                            // the cache with status 4 and the refresh indicator stops.
                            mHandler.sendMessage(mHandler.obtainMessage(2, transactionId, 4))
                        }
                        else -> super.cacheModified(transaction)
                    }
                }else{
                    when (transactionId) {
                        521, 522 -> {
                            // Status 3 marks success, and extraInfo is carried as the message obj.
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    2,
                                    transactionId,
                                    3,
                                    transaction.extraInfo
                                )
                            )
                            // isGotEmpty becomes true only when data holds a FEED_LIST of size 0;
                            // a missing data or FEED_LIST key leaves it unchanged. The casts throw
                            // if data is not a HashMap or FEED_LIST is not an ArrayList.
                            if (transaction.mResponse.response.get("data") != null) {
                                if (transaction.mResponse.response.get("data") != null) {
                                    if (((transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"]) != null) {
                                        val feedList =
                                            (transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] as ArrayList<*>
                                        isGotEmpty = feedList.size == 0
                                    }
                                }
                            }
                            // Cleared only on success; the error branch leaves isReqSend as it
                            // was.
                            isReqSend = false
                        }
                        else -> super.cacheModified(transaction)
                    }
                }


            }
            return response
        }
        return null
    }



    /**
     * Handles only what 2 with arg1 521 or 522 and arg2 3 or 4. Passing true makes setListData
     * build the list even when the cache is empty, instead of sending another request.
     */
    override fun handleUI(message: Message){
        when (message.what) {
            2 -> when (message.arg1) {
                521, 522 ->
                    when (message.arg2) {
                        3, 4 -> setListData(true)
                        else -> super.handleUI(message)
                    }
                else -> super.handleUI(message)
            }
            else -> super.handleUI(message)
        }
    }
    /**
     * If showList is false and the cache is empty, it shows the progress bar, sends a request and
     * returns before building the list. A non-empty cache or showList true hides the spinner and
     * builds the list.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.approvalsDirectMessagesList.size > 0) feedsList.addAll(
            FeedsCache.approvalsDirectMessagesList
        )
        // The pull-to-refresh indicator is stopped on every call, before either branch runs.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
            return
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
        // If the cache has not been parsed yet and the screen was opened from a notification, a
        // refresh starts once on top of the shown data.
        if (!FeedsCache.isActionItemDirectMessagesParsed && !notificationRefreshStarted) if (fromNotificationFlag) {
            notificationRefreshStarted = true
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                true
            onRefresh()
        }
    }

    /**
     * The first load uses request type 521, which cacheModified and handleUI match together with
     * refresh type 522.
     */
    override fun sendRequest() {
        RequestUtility.sendDMWatchedFeedRequest(this, context, 521)
    }

    override fun setEmptyViewText() {
        val emptyLayout = requireView().findViewById<TextView>(R.id.emptyLabel)
        emptyLayout.setText(R.string.empty_approval_list_msg)
    }

     /**
      * The refresh uses type 522, so its reply goes through the same branches as the first load.
      */
     override fun onRefresh() {
         RequestUtility.sendDMWatchedFeedRequest(this, context, 522)
    }


    companion object {
        const val TAG: String = "PinnedDmFragment"
        lateinit var instanceObject: ApprovalsDmFragment

        /**
         * Each read creates a new fragment and stores it in instanceObject, replacing any earlier
         * one. Reading instanceObject before instance has been read once throws.
         */
        val instance: ApprovalsDmFragment
            get() {
                instanceObject = ApprovalsDmFragment()
                return instanceObject
            }
    }
}
