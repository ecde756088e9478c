/*
 * Shows the draft direct-message list held in FeedsCache.draftDirectMessagesList. Requests go out
 * through RequestUtility with type 462 for the first load and 464 for a pull-to-refresh.
 * cacheModified posts result codes for those types to mHandler, and handleUI reacts to the same
 * codes by redrawing from the cache through setListData. Both methods hand every other request
 * type to the base fragment.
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

/*
 * Draft DM List
 */
class DraftDmFragment : BaseDmFragment() {

    /**
     * Makes sure the refresh for a screen opened from a notification runs at most once per
     * fragment instance.
     */
    private var notificationRefreshStarted = false
    companion object {
        lateinit var instanceObject: DraftDmFragment
        const val TAG = "DraftDmFragment"
        /**
         * Each call builds a new fragment and overwrites instanceObject. Because it is lateinit,
         * reading instanceObject before the first call throws.
         */
        fun getInstance(): DraftDmFragment {
            instanceObject = DraftDmFragment()
            return instanceObject
        }
    }

    /**
     * Returns null when the fragment is detached and the response otherwise. A response already
     * marked handled posts nothing.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity != null) {
            val response = transaction!!.mResponse
            val request = transaction.requestType
            if (!response.isHandled) {
                if (response.isError) {
                    val message = response.errorString
                    // 462: draft DM list request, 464: draft DM refresh request
                    if (request == 462 || request == 464) {
                        // A blank or whitespace-only error string posts no text message, but the
                        // failure code below is still sent, so the list is still redrawn.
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
                    } else {
                        super.cacheModified(transaction)
                    }
                } else {
                    if (request == 462 || request == 464) {
                        // arg2 3 = got new data
                        val res =
                            mHandler.obtainMessage(2, request, 3, transaction.extraInfo)
                        mHandler.sendMessage(res)
                        // isGotEmpty changes only when data.FEED_LIST is present. For example, an
                        // empty FEED_LIST sets it true and a list of three items sets it false.
                        if (transaction.mResponse.response.get("data") != null) {
                            if (transaction.mResponse.response.get("data") != null) {
                                if ((transaction.mResponse.response.get("data") as HashMap<*, *>).get(
                                        "FEED_LIST"
                                    ) != null
                                ) {
                                    isGotEmpty = (((transaction.mResponse.response.get(
                                        "data"
                                    ) as HashMap<*, *>).get(
                                        "FEED_LIST"
                                    ) as ArrayList<*>).size == 0)
                                }
                            }
                        }
                        // This flag is cleared only on success for 462 and 464. The error branch
                        // leaves it unchanged.
                        isReqSend = false
                    } else {
                        super.cacheModified(transaction)
                    }
                }
            }
            return response
        }
        return null
    }

    override fun handleUI(msg: Message) {
        if (msg.what == 2) {
            // Both success (3) and failure (4) redraw with showList true, so neither path can
            // start a new request from setListData.
            if (msg.arg1 == 462 || msg.arg1 == 464) {
                when (msg.arg2) {
                    3 -> setListData(true)
                    4 -> setListData(true)
                    else -> super.handleUI(msg)
                }
            } else {
                super.handleUI(msg)
            }
        } else {
            super.handleUI(msg)
        }
    }

    /**
     * Rebuilds feedsList from the cache on every call. If the copy is empty and showList is false,
     * it shows the spinner and sends request 462. Otherwise it draws the list.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.draftDirectMessagesList.size > 0)
            feedsList.addAll(FeedsCache.draftDirectMessagesList)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // A refresh (464) starts only when the cache is not yet parsed and the screen came
            // from a notification. The swipe spinner stays on until the next setListData turns it
            // off.
            if (!FeedsCache.isDraftDirectMessagesParsed && fromNotificationFlag && !notificationRefreshStarted) {
                notificationRefreshStarted = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /*
	 * override onRefresh method of BaseDmFragment 
	 */
    override fun onRefresh() {
        // cacheModified and handleUI treat type 464 exactly like type 462.
        RequestUtility.sendDMWatchedFeedRequest(this,
            context, 464)
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyLabel).setText(R.string.no_draft_messages)
    }

    override fun sendRequest() {
        RequestUtility.sendDMWatchedFeedRequest(this,
            context, 462)
    }

}
