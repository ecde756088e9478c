/*
 * Lists the members of one course, named by the "courseId" argument, from
 * Cache.courseOngoingUsersList. setListData copies the cache, then either requests page one or
 * builds the adapter. onLoadMore asks for the next page of 10 members. reqSend blocks a second
 * request until setListData(true) clears it. gotZero, set through setGotZero, decides whether the
 * adapter shows its loading footer on later builds.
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
import com.ms.engage.utils.hide
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class OngoingCourseFragment : Fragment(), OnLoadMoreListener {
    private var adapter: CourseColleaguesAdapter? = null
    private var courseId: String? = null
    private var reqSend = false
    /**
     * When true, the next buildList on an existing adapter hides its footer.
     */
    private var gotZero = false

    var listData = ArrayList<Any>()

    fun buildList() {

            // The first build attaches a new adapter without a footer. Later builds reuse that
            // adapter, set the footer from gotZero and refresh it.
            if (adapter == null) {
                adapter = CourseColleaguesAdapter(
                    context,
                    listData,
                    this
                )
                adapter!!.isFooter = false
                requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).adapter = adapter
            } else {
                adapter!!.isFooter = !gotZero
                adapter!!.notifyDataSetChanged()
            }
    }

    fun isGotZero(): Boolean {
        return gotZero
    }

    fun isReqSend(): Boolean {
        return reqSend
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = arguments
        // The fragment must be created with an arguments bundle, or this throws.
        courseId = bundle!!.getString("courseId")

        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).addItemDecoration(
            SimpleDividerItemDecoration(
                context
            )
        )
        // The empty layout shows whenever the list has no rows.
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).setEmptyView(
            requireView().findViewById<RelativeLayout>(
                R.id.emptyLayout
            )
        )
        setListData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onLoadMore() {
        // Works only while a view exists and no request is in flight.
        if (view != null && !reqSend) {
            // Next page number, counting pages of 10 members
            var offset = listData.size / 10
            // For 10 rows the base is 1, so page 2 is requested. For 25 rows it is 2, plus 1 for
            // the partial page, so page 4. For 5 rows no bump applies, so page 1 is requested.
            if (listData.size > 10 && listData.size % 10 > 0) offset++
            offset++
            RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 0, offset)
            reqSend = true
        }
    }

    fun sendRequest() {
        if (view != null && !reqSend) {
            // A first load always asks for page 1.
            RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 0, 1)
            reqSend = true
        }
    }

    fun setGotZero(gotZero: Boolean) {
        this.gotZero = gotZero
    }

    fun setReqSend(reqSend: Boolean) {
        this.reqSend = reqSend
    }

    fun setListData(fromReq: Boolean = false) {

        // The response has arrived, so the in-flight guard is released.
        if (fromReq)
            reqSend = false

        if (view != null) {
            listData.clear()
            listData.addAll(Cache.courseOngoingUsersList as Collection<Any>)
            // Before a response, an empty cache starts a request behind the progress bar. After
            // one, an empty list is built and the empty layout shows.
            if (listData.isEmpty() && !fromReq) {
                show(requireView().findViewById<RelativeLayout>(R.id.progressBar))
                sendRequest()
            } else {
                hide(requireView().findViewById<RelativeLayout>(R.id.progressBar))
                buildList()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes the next buildList create a new one bound to the new view.
        adapter = null
    }

    companion object {
        var instanceObj: OngoingCourseFragment? = null
        const val TAG="OngoingCourseFragment"
        /**
         * Each call makes a new fragment and stores it in instanceObj, replacing the previous one.
         */
        fun getInstance(): OngoingCourseFragment {
            instanceObj = OngoingCourseFragment()
            return instanceObj as OngoingCourseFragment
        }
    }
}
