/*
 * Shows the members who completed a course as a paged list loaded from a shared cache. setListData
 * copies Cache.courseCompletedUsersList into listData. If that is empty on first load, it shows a
 * progress bar and requests page 1; otherwise it builds or refreshes the adapter. A caller passes
 * fromReq = true once a response has arrived, which clears isReqSend, the flag that keeps to one
 * request in flight.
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
import com.ms.engage.ui.learns.adapters.CourseColleaguesAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.util.ArrayList
import ms.imfusion.comm.ICacheModifiedListener

class CompletedCourseFragment : Fragment(), OnLoadMoreListener {

    private var adapter: CourseColleaguesAdapter? = null

    private var courseId: String? = null


        /**
         * The adapter holds a reference to listData, so a later clear and addAll in setListData
         * show up through notifyDataSetChanged. The footer is off at first and is afterwards shown
         * unless isGotZero is set.
         */
        fun buildList() {
            if (adapter == null) {
                CourseColleaguesAdapter(context, listData as ArrayList<Any>, this).apply {
                    this.isFooter = false
                    adapter = this
                    val notificationView = requireView().findViewById<EmptyRecyclerView>(R.id.reviewList)
                    notificationView.adapter = this
                }
            } else {
                adapter!!.isFooter = !isGotZero
                adapter!!.notifyDataSetChanged()
            }
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The "courseId" argument is required; a missing arguments bundle throws.
        this.courseId = arguments!!.getString("courseId")
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).layoutManager = LinearLayoutManager(context)

        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).addItemDecoration(SimpleDividerItemDecoration(context))

        // The list shows the empty layout when it has no rows, including after a request returns
        // nothing.
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))

        setListData(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onLoadMore() {
        if (view == null || isReqSend) {
            return
        }
        // next page to request, 10 members per page
        var offset = listData.size / 10
        // With 20 rows the division gives 2 with no remainder, and the final increment makes it 3,
        // so page 3 is requested.
        if (listData.size > 10 && listData.size % 10 > 0) {
            offset++
        }
        offset++
        RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 1, offset)
        isReqSend = true
    }

    fun sendRequest() {
        if (view == null || isReqSend) {
            return
        }
        // Always asks for the first page; the hosting activity must implement
        // ICacheModifiedListener for the cast below.
        val offset = 1
        RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 1, offset)
        isReqSend = true
    }

    /**
     * True from sending a request until setListData(true) runs, blocking both sendRequest and
     * onLoadMore meanwhile.
     */
    var isReqSend = false
    var isGotZero = false
    var listData = ArrayList<Any>()

    fun setListData(fromReq: Boolean = false) {
        // Cleared before the view check, so a response that arrives after the view is gone still
        // unblocks later requests.
        if (fromReq) {
            isReqSend = false
        }
        if (view == null) {
            return
        }

        listData.clear()
        listData.addAll(Cache.courseCompletedUsersList as Collection<Any>)

        // An empty list after a request counts as a final empty result, and no new request is
        // made.
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "CompletedCourseFragment"

        var instanceObj: CompletedCourseFragment? = null

        /**
         * Each call creates a new fragment and replaces the one held in instanceObj.
         */
        fun getInstance(): CompletedCourseFragment {
            instanceObj = CompletedCourseFragment()
            return instanceObj as CompletedCourseFragment
        }
    }
}
