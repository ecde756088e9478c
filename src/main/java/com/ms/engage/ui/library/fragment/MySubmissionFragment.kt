/*
 * Lists the user's tracker submissions in a paged RecyclerView with pull-to-refresh, backed by the
 * shared Cache.allMySubmission list. setDataList copies the cache into dataList. It then either
 * asks for the first page (offset 0) when the cache is empty, or creates or refreshes the adapter.
 * onLoadMore asks for the next page using the current list size as the offset. Tapping an item's
 * info view asks the hosting screen to attach the detail view.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.ui.library.fragment.adapter.SubmissionAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener
import kotlinx.android.synthetic.main.my_submission_fragment.*

class MySubmissionFragment : Fragment(), OnLoadMoreListener, View.OnClickListener {
    companion object {
        const val TAG = "MySubmissionFragment"
        var obj: MySubmissionFragment? = null

        /**
         * Creates the fragment on the first call and returns that same stored instance on every
         * later call.
         */
        fun getInstance(): MySubmissionFragment {
            if (obj == null) {
                obj = MySubmissionFragment()
            }
            return obj!!
        }
    }

    // Rebuilt from the cache on each setDataList; the adapter holds this same list, and its size
    // is the offset for the next page.
    var dataList: ArrayList<TrackerSubmission> = ArrayList()
    var reqSend = false
    private var adapter: SubmissionAdapter? = null
    // While true, the load-more footer is never shown.
    var gotZero = false
    private fun getSubmissionScreen(): TrackerSubmissionScreen {
        return activity as TrackerSubmissionScreen
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_submission_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        submissionList.layoutManager
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)
        UiUtility.setRecyclerDecoration(
            submissionList,
            R.id.emptyView,
            activity,
            swipeRefreshLayout
        )
        submissionList.setEmptyView(emptyView)
        // Refresh asks for the list again from offset 0; the spinner is stopped in setDataList's
        // non-request branch.
        swipeRefreshLayout.setOnRefreshListener {
            RequestUtility.getAllMySubmissionsList(
                getSubmissionScreen(),
                getSubmissionScreen().linkID,
                0
            )
        }
        setDataList()
    }

    override fun onClick(v: View?) {
        // Clicks on any view other than item_info are ignored.
        if (v!!.id == R.id.item_info) {
            getSubmissionScreen().attachSubmissionDetails()
        }
    }

    override fun onLoadMore() {
        // With 200 items loaded, the next request uses offset 200; setting reqSend first stops
        // repeated scroll callbacks from sending it twice.
        if (!reqSend) {
            reqSend = true
            RequestUtility.getAllMySubmissionsList(
                getSubmissionScreen(),
                getSubmissionScreen().linkID,
                dataList.size
            )
        }
    }

    // isFromReq is true after a response has filled the cache, so an empty result shows the empty
    // list instead of sending another request.
    fun setDataList(isFromReq: Boolean = false) {
        dataList.clear()
        dataList.addAll(Cache.allMySubmission as Collection<TrackerSubmission>)
        // reqSend true blocks onLoadMore. It stays true only while a request sent here is awaiting
        // its response, so at most one page request is pending.
        reqSend = Cache.allMySubmission.isEmpty() && !isFromReq
        if (Cache.allMySubmission.isEmpty() && !isFromReq) {
            mt_progress_large.show()
            RequestUtility.getAllMySubmissionsList(
                getSubmissionScreen(),
                getSubmissionScreen().linkID,
                0
            )
        } else {
            mt_progress_large.hide()
            swipeRefreshLayout.isRefreshing = false
            // The adapter is created once; after that, dataList is changed in place, so
            // notifyDataSetChanged is enough.
            if (adapter == null) {
                adapter = SubmissionAdapter(
                    dataList, requireContext(),
                    this,
                    this
                )
                // The footer shows only with at least 200 items and gotZero false; for example,
                // 150 items show no footer.
                adapter!!.isFooter = dataList.size >= 200 && !gotZero
                submissionList.setAdapter(adapter)
            } else {
                adapter!!.isFooter = dataList.size >= 200 && !gotZero
                adapter!!.notifyDataSetChanged()
            }
        }
    }
}
