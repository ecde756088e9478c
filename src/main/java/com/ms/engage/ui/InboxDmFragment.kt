/*
 * Shows the direct messages held in FeedsCache. setListData fills feedsList from the cache, or
 * shows a spinner and requests data when the cache is empty. cacheModified handles results for
 * request types 41 and 49 by posting what=2 messages to mHandler, with the request type in arg1
 * and 3 or 4 in arg2. handleUI reads messages in that same layout and reloads the list for both
 * outcomes. Any other request type or message goes to the base class.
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

class InboxDmFragment : BaseDmFragment() {

    /**
     * Guards the refresh that opening from a notification triggers, so it fires at most once for
     * this fragment instance.
     */
    private var notificationRefreshStarted = false
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        RequestUtility.refreshDirectMessageRequest(this@InboxDmFragment)
    }

    override fun sendRequest() {
        RequestUtility.getDirectMessageRequest(this@InboxDmFragment)
    }

    override fun setEmptyViewText() {
        (requireView().findViewById<TextView>(R.id.emptyLabel)).setText(R.string.empty_direct_msg)
    }

    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if(FeedsCache.directMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.directMessagesList)
        }
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshing(false)
        // An empty cache with showList false starts a fetch. An empty cache with showList true
        // just builds an empty list.
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // When opened from a notification while FeedsCache.directMessagesParsed is still
            // false, the list built from the cache is shown at once and one pull-to-refresh is
            // started.
            if ((!FeedsCache.directMessagesParsed) and (fromNotificationFlag) and !notificationRefreshStarted) {
                notificationRefreshStarted = true
                val swipeRefreshLayout =
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout.setRefreshing(true)
                onRefresh()
            }
        }
    }
    override fun handleUI(message: Message) {
        // Only what=2 messages carrying request type 41 or 49 are handled here, and arg2 values 3
        // and 4 both reload with showList true, so an empty result after a reply never triggers
        // another request.
        if(message.what == 2) {
            if((message.arg1 != 41) and (message.arg1 != 49) ) {
                super.handleUI(message);
                return;
            }
            when(message.arg2) {
                3-> {
                    setListData(true);
                }
                4 -> {
                    setListData(true);
                }
            }
        }else
            super.handleUI(message)
    }

    /**
     * Returns null when the fragment is detached from an activity, and otherwise returns the
     * transaction's response, whether or not this method handled it.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) {
            return null
        }
        var response: MResponse? = transaction!!.mResponse
        val requestType: Int = transaction.requestType
        if (!response!!.isHandled) {
            if (response.isError) {
                var error: String? = response.errorString
                if ((requestType == 41) or (requestType == 49) ) {
                    if (error != null)
                    {
                        // Skip leading and trailing whitespace
                        var nIndex1: Int = 0;
                        // The scan only decides whether error is blank and leaves the string
                        // itself untouched. For "  ab ", nIndex1 stops at 2 and nIndex2 at 3,
                        // giving length 2, so the error is kept. For " ", nIndex1 runs to 1, past
                        // nIndex2 at 0, giving 0, so error becomes null.
                        var nIndex2: Int = error.length - 1;
                        var bFirstChar = false;
                        while (nIndex1 <= nIndex2) {
                            // Any character at or below the space, including control characters,
                            // counts as whitespace.
                            val bIsSpace = error[if (!bFirstChar) nIndex1 else nIndex2] <= ' ';
                            if (!bFirstChar) {
                                if (!bIsSpace) bFirstChar = true else nIndex1++;
                            } else {
                                if (!bIsSpace) break else nIndex2--;
                            }

                        }
                        if (nIndex2 - nIndex1 + 1 <= 0)
                            error = null
                    }
                    if (!error.isNullOrEmpty()) {
                        // A non-blank error text is posted first as its own what=-1 message. The
                        // error-status message follows on every error path for these types.
                        val message: Message = mHandler.obtainMessage(-1, 0, 0, error)
                        mHandler.sendMessage(message)
                    }
                    val msg = mHandler.obtainMessage(
                        2,
                        requestType,
                        4 /*error*/
                    )
                    mHandler.sendMessage(msg)
                } else {
                    super.cacheModified(transaction)
                }
            } else {
                if ((requestType == 41) or (requestType == 49) ) {
                    val msg = mHandler.obtainMessage(
                        2,
                        requestType,
                        3 /*success*/,
                        transaction.extraInfo
                    )
                    mHandler.sendMessage(msg)
                    if (transaction.mResponse.response["data"] != null && transaction.mResponse.response["data"] != null) {
                        val response1 = transaction.mResponse.response["data"] as HashMap<*, *>
                        if (response1["FEED_LIST"] != null) {
                            val arrayList = response1["FEED_LIST"]!! as ArrayList<*>
                            // isGotEmpty records whether the returned FEED_LIST had no entries.
                            isGotEmpty = arrayList.size == 0
                        }
                    }
                    // Cleared only for types 41 and 49 on success.
                    isReqSend = false
                } else {
                    super.cacheModified(transaction)
                }
            }
        }
        return response!!
    }
    companion object {
        lateinit var instanceObject: InboxDmFragment
        const val TAG: String = "InboxDmFragment"
        /**
         * Each call creates a new fragment and overwrites instanceObject, so the static always
         * refers to the most recently created one.
         */
        fun getInstance(): InboxDmFragment {
            instanceObject = InboxDmFragment()
            return instanceObject
        }
    }
}
