/*
 * Lists the users who have not acknowledged a post, backed by Cache.alertNonAcknowledgedList.
 * onResume calls setListData, which copies the cache into userData and either requests the first
 * page when nothing is cached or shows the rows. The isReqSend flag allows only one request at a
 * time and is cleared only when setListData(true) runs after a response. The host activity must
 * implement ICacheModifiedListener and may implement OnReactionListLoadedListener to receive the
 * count.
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
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class NonAcknowledgedFragment : Fragment(), OnLoadMoreListener {
    private lateinit var adapter: AlertAcknowledgedAdapter
    private var listener: OnReactionListLoadedListener? = null
    var postId: String? = null
    /**
     * Controls the footer once the adapter exists; the footer stays shown while this is false.
     */
    var isGotZero: Boolean = false
    var isReqSend: Boolean = false
    var userData: ArrayList<Any> = ArrayList()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).addItemDecoration(
            SimpleDividerItemDecoration(
                context
            )
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList)
            .setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        // A null activity gives a null listener, but an activity that does not implement the
        // interface makes this cast throw.
        listener = activity as OnReactionListLoadedListener?
        val args = arguments
        postId = args?.getString("postId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    override fun onLoadMore() {
        if (view != null) {
            if (!isReqSend) {
                val size: Int = userData.size
                // Example: 120 users gives 121 + 1 = 122, 100 users gives 101 because the
                // remainder is 0, and 30 users gives 31.
                val pageNo: Int =
                    (if (userData.size > 50 && userData.size % 50 > 0) {
                        size + 1
                    } else {
                        size
                    }) + 1
                RequestUtility.getAckList(
                    activity as ICacheModifiedListener,
                    postId,
                    "non_acked",
                    pageNo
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
        if (isVisible) {
            if (!isReqSend) {
                // The current list size is sent as the page value, which is 0 when the list is
                // empty.
                RequestUtility.getAckList(
                    activity as ICacheModifiedListener,
                    postId,
                    "non_acked",
                    userData.size
                )
                isReqSend = true
            }
        }
    }

    fun setListData(fromReq: Boolean) {
        if (view != null) {
            if (fromReq) {
                // Clearing the flag here lets later load-more and sendRequest calls go through
                // again.
                isReqSend = false
            }
            userData.clear()
            val tempList = Cache.alertNonAcknowledgedList
            if (tempList.isNotEmpty()) {
                userData.addAll(tempList)
            }
            // An empty result that comes back from a request does not trigger another request, so
            // an empty list cannot loop.
            if (userData.isEmpty() && !fromReq) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.GONE
                if (!this::adapter.isInitialized) {
                    adapter = AlertAcknowledgedAdapter(context!!, userData, this)
                    // On first build, the footer is shown only when at least 50 users were loaded.
                    adapter.isFooter = userData.size >= 50
                    requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter =
                        adapter
                } else {
                    adapter.isFooter = !isGotZero
                    adapter.notifyDataSetChanged()
                }
                // Reports the cached non-acknowledged total to the host under index 1.
                listener?.onReactionListloaded(
                    1,
                    Cache.nonAckCount
                )
            }
        }
    }

    companion object {
        const val TAG: String = "NonAcknowledgedFragment"
    }
}
