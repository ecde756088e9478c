/*
 * Shows a paged list of a course's reviews taken from Cache.tempReviewsList, which is cleared each
 * time the view is set up. Pages are fetched through RequestUtility.getAllReviews, with the host
 * activity as the cache listener. The isReqSend flag blocks a second request until
 * setListData(fromReq = true) reports a response. onResume loads the cache: if it is empty, the
 * fragment requests page 1; otherwise it builds the list, and scrolling asks for further pages.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.learns.adapters.AllReviewsAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class ReviewsFragment : Fragment(), OnLoadMoreListener {
    private var adapter: AllReviewsAdapter? = null
    var listData: ArrayList<Any> = ArrayList()
    private var courseId: String? = null
    var isReqSend = false
    var isGotZero = false

    fun buildList() {
        if (adapter == null) {
            adapter = AllReviewsAdapter(context, courseId, listData, this)
            val cardListView = requireView().findViewById<EmptyRecyclerView>(
                R.id.reviewList
            )
            cardListView.adapter = adapter
            // A first batch under 200 items cannot fill a page, so the load-more footer is turned
            // off.
            if (listData.size < 200) adapter!!.isFooter = false
        } else {
            // After the first build, the footer stays visible unless isGotZero has been set.
            adapter!!.isFooter = !isGotZero
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        courseId = requireArguments().getString("courseId")
        val reviewList = requireView().findViewById<EmptyRecyclerView>(R.id.reviewList)
        reviewList.layoutManager = LinearLayoutManager(context)
        reviewList.addItemDecoration(SimpleDividerItemDecoration(context))
        reviewList.setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        // Clearing the cache makes the following onResume find no data, which shows the progress
        // bar and requests page 1.
        Cache.tempReviewsList.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onLoadMore() {
        // Requests only while the view exists and no other request is pending.
        if (view != null && !isReqSend) {
            // Next page number, with 200 reviews per page
            var page = listData.size / 200
            // Example: 200 items gives 0 remainder, so page is 1 and the request goes out for page
            // 2; 250 items gives page 2 here and a request for page 3.
            if (listData.size % 200 > 0) page++
            page++
            RequestUtility.getAllReviews(activity as ICacheModifiedListener, courseId, page)
            isReqSend = true
        }
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    fun sendRequest() {
        if (view != null && !isReqSend) {
            RequestUtility.getAllReviews(activity as ICacheModifiedListener, courseId, 1)
            isReqSend = true
        }
    }

    fun setListData(fromReq: Boolean = false) {
        // A response clears the pending flag; with fromReq true, an empty cache shows the empty
        // view instead of sending the same request again.
        if (fromReq) isReqSend = false
        if (view != null) {
            listData.clear()
            listData.addAll(Cache.tempReviewsList as Collection<Any>)
            if (listData.isEmpty() && !fromReq) {
                val progressBar = requireView().findViewById<RelativeLayout>(R.id.progressBar)
                progressBar.show()
                sendRequest()
            } else {
                val progressBar = requireView().findViewById<RelativeLayout>(R.id.progressBar)
                progressBar.hide()
                buildList()
            }
        }
    }

    companion object {
        const val TAG = "ReviewsFragment"
        /**
         * Holds the instance most recently made by getInstance; each call creates a new fragment
         * and replaces it.
         */
        var instanceObj: ReviewsFragment? = null

        fun getInstance(): ReviewsFragment {
            instanceObj = ReviewsFragment()
            return instanceObj as ReviewsFragment
        }
    }
}
