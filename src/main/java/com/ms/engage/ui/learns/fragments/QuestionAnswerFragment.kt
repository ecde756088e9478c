/*
 * Shows a paged list of questions and answers for the course named by the `courseId` argument,
 * filled from `Cache.tempCourseQuestionList`. If the cache is empty, page 1 is requested from
 * `RequestUtility.getAllQuestion`. Later pages come through `onLoadMore`. `isReqSend` allows only
 * one pending request. Each reply calls `setListData(true)`, which clears the flag and rebuilds or
 * refreshes the adapter. The adapter's footer shows while more questions may remain.
 */
package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

class QuestionAnswerFragment : Fragment(), OnLoadMoreListener {

    var adapter: CourseQuestionsAdapter? = null
    var dataList = ArrayList<Any>()
    var model: LearnModel? = null
    /**
     * Once true, later refreshes hide the adapter's loading footer.
     */
    var isGotZero: Boolean = false
    /**
     * True while a page request is pending. This blocks duplicate requests from scrolling or an
     * empty cache.
     */
    var isReqSend: Boolean = false
    var courseId = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions_answers))
        requireView().findViewById<EmptyRecyclerView>(R.id.questionList).setEmptyView(requireView().findViewById(R.id.emptyLayout))
        (requireView().findViewById(R.id.questionList) as RecyclerView).layoutManager = LinearLayoutManager(context)
        setListData()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1010 reloads the list from the cache. Other results go to the base class.
        if (requestCode == 1010) {
            setListData()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The course model may be missing from `Cache.learnMasterMap`. In that case `model` stays
        // null and the footer logic treats the total as unknown.
        courseId = arguments!!.getString("courseId", "")
        model = Cache.learnMasterMap[courseId] as LearnModel?
        Log.v(TAG, courseId)
        return inflater.inflate(R.layout.question_answer_fragment, container, false)
    }

    override fun onLoadMore() {
        if (view != null && !isReqSend) {
            // Pages hold 200 questions each
            var newIndex: Int = dataList.size / 200
            // Example: 0 items gives page 1, and 200 items gives 1+1 = 2. For 250 items, 250/200 =
            // 1, and the remainder 50 adds 2, giving page 3.
            newIndex += if (dataList.size % 200 > 0) 2 else 1

            RequestUtility.getAllQuestion(BaseActivity.baseIntsance.get() as ICacheModifiedListener, courseId, newIndex)
            isReqSend = true
        }
    }

    /**
     * `isFromReq` is true when called after a reply. Other callers use the default false.
     */
    fun setListData(isFromReq: Boolean = false) {
        if (isFromReq) {
            isReqSend = false
        }
        if (view != null) {
            dataList.clear()
            // The list is refilled from the shared cache on each call, so the adapter always sees
            // the cache's current contents.
            dataList.addAll(Cache.tempCourseQuestionList as Collection<Any>)

            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            // After a reply, an empty list is still shown, which lets the empty view appear
            // instead of requesting page 1 again.
            if (isFromReq || dataList.isNotEmpty()) {
                if (adapter == null) {
                    adapter = CourseQuestionsAdapter(requireContext(), dataList, this, courseId, this)
                    // First build: the footer shows unless the loaded count equals the model's
                    // `totalAnsweredQuestions`. For example, 40 of 40 hides it.
                    adapter!!.isFooter = model == null || dataList.size != model!!.totalAnsweredQuestions
                    requireView().findViewById<EmptyRecyclerView>(R.id.questionList).adapter = adapter
                } else {
                    adapter!!.isFooter = !isGotZero
                    adapter!!.notifyDataSetChanged()
                }
            } else {
                if (view != null && !isReqSend) {
                    // The cache is empty and no request is pending, so the first page is fetched
                    // and the spinner stays visible.
                    RequestUtility.getAllQuestion(BaseActivity.baseIntsance.get() as ICacheModifiedListener, courseId, 1)
                    isReqSend = true
                }
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG: String = "QuestionAnswerFragment"
    }
}
