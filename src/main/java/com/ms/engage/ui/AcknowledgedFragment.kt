/*
 * Lists the users who acknowledged a post, taking them from Cache.alertAcknowledgedList and asking
 * for more through RequestUtility.getAckList with the "ack" type. onResume calls
 * setListData(false). If the cache is empty, that call shows the progress bar and sends a request.
 * isReqSend blocks further requests until setListData(true) clears it. The host activity must
 * implement both OnReactionListLoadedListener and ICacheModifiedListener, because it is cast to
 * each.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class AcknowledgedFragment : Fragment(),OnLoadMoreListener {

    private var reactionListener: OnReactionListLoadedListener? = null
    /**
     * Refilled from the cache on every setListData call, and shared with the adapter as its
     * backing list.
     */
    var userData: ArrayList<Any> = ArrayList()
    private var alertAdapter : AlertAcknowledgedAdapter? = null
    /**
     * Guards against duplicate requests: set when a request goes out, and cleared only by
     * setListData(true).
     */
    var isReqSend:Boolean = false
    var ackType:String? = null
    var postId:String? = null
    var isGotZero:Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvUserList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        // Throws if the host activity does not implement OnReactionListLoadedListener.
        reactionListener = activity as OnReactionListLoadedListener?
        postId = arguments?.getString("postId")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    override fun onLoadMore() {
        if(view != null) {
            if(!isReqSend) {
                // The value passed is derived from the list size. At 50 items it is 50 + 0 + 1 =
                // 51. At 120 items, 120 % 50 = 20, so it is 120 + 1 + 1 = 122.
                var pageCount = userData.size
                pageCount += if (userData.size > 50 && userData.size % 50 > 0)
                    1
                else
                    0
                pageCount += 1
                RequestUtility.getAckList(
                    activity as ICacheModifiedListener,
                    postId,
                    "ack",
                    pageCount
                )
                isReqSend = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    fun sendRequest() {
        // Sends nothing while the fragment is not visible. The first request passes the current
        // size, which is 0 for an empty list.
        if(isVisible) {
            if (!isReqSend) {
                RequestUtility.getAckList(
                    activity as ICacheModifiedListener,
                    postId,
                    "ack",
                    userData.size
                )
                isReqSend = true
            }
        }
    }

    fun setListData(fromReq:Boolean) {
        if (view != null) {
            if (fromReq) {
                isReqSend = false
            }
            // The list is rebuilt from the cache each time, so entries removed from the cache also
            // disappear here.
            userData.clear()
            val ackList = Cache.alertAcknowledgedList
            if(ackList.isNotEmpty())
                userData.addAll(ackList)
            // Only a call that is not a request result triggers a new request. An empty result
            // keeps the progress bar hidden and shows the empty view.
            if (userData.isEmpty() && !fromReq) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (alertAdapter == null) {
                    alertAdapter = AlertAcknowledgedAdapter(context!!, userData, this)
                    // A new adapter shows a loading footer only when at least 50 users are
                    // present. Later updates show it while isGotZero is false.
                    alertAdapter!!.isFooter = userData.size >= 50
                    requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter = alertAdapter
                } else {
                    alertAdapter!!.isFooter = !isGotZero
                    alertAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }
    companion object {
        const val TAG = "AcknowledgedFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped with the view, so the next setListData call after the view is recreated builds
        // an adapter for the new RecyclerView.
        alertAdapter = null
    }

}
