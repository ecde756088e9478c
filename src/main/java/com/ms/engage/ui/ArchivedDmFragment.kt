/*
 * Shows archived direct messages on a swipe-to-refresh screen built on BaseDmFragment. sendRequest
 * uses request type 463 and onRefresh uses 465. cacheModified turns each reply for those ids into
 * a handler message with what 2, the id as arg1 and a status of 3 for success or 4 for error, and
 * notes whether FEED_LIST came back empty. handleUI answers those messages with setListData(true),
 * which fills feedsList from FeedsCache.archivedDirectMessagesList and builds the list. Any other
 * id or message is passed to the base class.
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

class ArchivedDmFragment : BaseDmFragment() {

    /**
     * Becomes true when setListData starts the refresh for an opening from a notification, so that
     * refresh happens only once for this instance.
     */
    private var notificationRefreshStarted = false

    /**
     * Gives back null while detached from an activity and the response otherwise. Responses
     * already marked handled are returned without posting anything.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {

        if(activity!=null) {
            // Throws if the transaction is null while the fragment is attached.
            val response = transaction!!.mResponse as MResponse
            val transactionId = transaction.requestType
            if (!response.isHandled) {
                if(response.isError){
                    val mErrorString = response.errorString

                    when (transactionId) {
                        463, 465 -> {
                            if(mErrorString != null) {
                                // A blank error string such as "\t " trims to length 0 and posts
                                // no message, because every char up to a space is removed.
                                val mErrorMsgString = mErrorString.trim { it <= ' ' }
                                if (mErrorMsgString.length > 0) {
                                    // what -1 is not matched by handleUI here, so it reaches
                                    // super.handleUI with the untrimmed text as obj.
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
                            // Sent whether or not there was error text, so the list is rebuilt
                            // from the cache and the spinner and refresh indicator stop.
                            mHandler.sendMessage(mHandler.obtainMessage(2, transactionId, 4))
                        }
                        else -> super.cacheModified(transaction)
                    }
                }else{
                    when (transactionId) {
                        463, 465 -> {
                            // Status 3 marks a successful reply, and extraInfo travels as obj.
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    2,
                                    transactionId,
                                    3,
                                    transaction.extraInfo
                                )
                            )
                            // isGotEmpty is set to true only for a present FEED_LIST with size 0;
                            // a missing key leaves it as it was. The casts throw if data is not a
                            // HashMap or FEED_LIST is not an ArrayList.
                            if (transaction.mResponse.response.get("data") != null) {
                                if (transaction.mResponse.response.get("data") != null) {
                                    if (((transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"]) != null) {
                                        val feedList =
                                            (transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] as ArrayList<*>
                                        isGotEmpty = feedList.size == 0
                                    }
                                }
                            }
                            // Reset only on success; an error reply does not touch isReqSend.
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
     * Only what 2 with arg1 463 or 465 and arg2 3 or 4 is handled here; true keeps setListData
     * from sending a new request when the cache is still empty.
     */
    override fun handleUI(message: Message) {
        when (message.what) {
            2 -> when (message.arg1) {
                463, 465 ->
                    when (message.arg2) {
                        3, 4 -> setListData(true)
                        else -> super.handleUI(message)
                    }
                else -> super.handleUI(message)
            }
            else -> super.handleUI(message)
        }
    }
    override fun onRefresh() {
        // Refresh uses type 465, so its reply follows the same branches as the first load.
        RequestUtility.sendDMWatchedFeedRequest(this, context, 465)
    }


    /**
     * With an empty cache and showList false, it shows the progress bar, sends a request and
     * returns early. Otherwise it hides the spinner and builds the list from the cached rows.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.archivedDirectMessagesList.size > 0) feedsList.addAll(
            FeedsCache.archivedDirectMessagesList
        )
        // Stops the pull-to-refresh indicator on every call.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
            return
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
        // While the archived cache is not yet parsed and the screen was opened from a
        // notification, one refresh starts on top of the data already shown.
        if (!FeedsCache.isArchiveDirectMessagesParsed && !notificationRefreshStarted) if (fromNotificationFlag) {
            notificationRefreshStarted = true
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                true
            onRefresh()
        }
    }

    override fun sendRequest() {
        // The first load uses type 463, which cacheModified and handleUI match.
        RequestUtility.sendDMWatchedFeedRequest(this, context, 463)
    }

    override fun setEmptyViewText() {
        val emptyLayout = requireView().findViewById<TextView>(R.id.emptyLabel)
        emptyLayout.setText(R.string.no_archived_messages)
    }

    companion object {
        const val TAG: String = "DraftDmFragment"
        lateinit var instanceObject: ArchivedDmFragment

        /**
         * Each read builds a new fragment and overwrites instanceObject. instanceObject throws if
         * read before instance has been read once.
         */
        val instance: ArchivedDmFragment
            get() {
                instanceObject = ArchivedDmFragment()
                return instanceObject
            }
    }
}
