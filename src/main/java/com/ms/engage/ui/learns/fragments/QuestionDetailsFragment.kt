/*
 * Shows one course question and its answers, both read from Cache.questionMaster under questionId.
 * Adding an answer, editing an answer or editing the question each open QuestionReviewActivity for
 * a result. When that activity returns, onActivityResult uses the request code to choose what to
 * refresh: 1010 reloads the answer list and 1210 reloads only the question text. The answers list
 * and the adapter are created once and reused, and each refresh refills them in place.
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.model.CourseQuestionsModel
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.ui.learns.adapters.AnswerAdapter
import com.ms.engage.ui.learns.adapters.EditClickListener
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView

class QuestionDetailsFragment : Fragment(), EditClickListener {
    
    private var questionId: String? = null
    private var courseId: String? = null
    private var adapter: AnswerAdapter? = null
    /**
     * This is the same list instance the adapter was built with, so refilling it and calling
     * notifyDataSetChanged is enough to update the screen.
     */
    private val answers: ArrayList<Any> = ArrayList()
    
    companion object{
        const val TAG = "QuestionDetailsFragment"
    }
    
    private fun getParentActivity(): QuestionReviewActivity  {
        // The cast throws if the fragment is detached or its host is some other activity.
        return activity as QuestionReviewActivity
    }

    /**
     * Hides the keyboard first, then rebuilds the answer list from the cache.
     */
    fun clearAskQ(){
        Utility.hideKeyboard(getParentActivity())
        setListData()
    }
    
    /**
     * Uses the same request code, 1010, as adding an answer, so both flows end by reloading the
     * answer list.
     */
    override fun editListener(model: AnswersModel) {
        val intent = Intent(context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", "QuestionAnswerEditFragment")
        intent.putExtra("subTag", "EDIT_ANSWER")
        intent.putExtra("answerID", model.id)
        intent.putExtra("questionId", questionId)
        intent.putExtra("courseId", courseId)
        intent.putExtra("msgComment", model.msgComment)
        getParentActivity().isActivityPerformed = true
        startActivityForResult(intent, 1010)
    }
    
    fun handleEditQuestion(){
        val intent = Intent(context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", "QuestionAnswerEditFragment")
        intent.putExtra("subTag", "EDIT_QUESTION")
        intent.putExtra("questionId", questionId)
        intent.putExtra("courseId", courseId)
        // The question must already be in Cache.questionMaster, because the cast throws on a
        // missing entry.
        intent.putExtra("msgComment", (Cache.questionMaster[questionId] as CourseQuestionsModel).msgComment)
        getParentActivity().isActivityPerformed = true
        // Request code 1210 makes onActivityResult refresh only the question text, not the
        // answers.
        startActivityForResult(intent, 1210)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If no arguments are set, these values are null; if a key is absent, they default to an
        // empty string.
        val qText = arguments?.getString("msgComment", "")
        questionId = arguments?.getString("questionId", "")
        courseId = arguments?.getString("courseId", "")
        requireView().findViewById<TextView>(R.id.questionTxt).text = qText
        val answerList = requireView().findViewById<EmptyRecyclerView>(R.id.answer_List)
        val empty = requireView().findViewById<RelativeLayout>(R.id.emptyView)
        // The empty layout is shown in place of the list while there are no answers.
        answerList.setEmptyView(empty)
        answerList.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<View>(R.id.add_answer).setOnClickListener {
            val intent = Intent(context, QuestionReviewActivity::class.java)
            intent.putExtra("tag", "QuestionAnswerEditFragment")
            intent.putExtra("subTag", "ADD_ANSWER")
            intent.putExtra("questionId", questionId)
            intent.putExtra("courseId", courseId)
            // A new answer starts with blank text.
            intent.putExtra("msgComment", "")
            getParentActivity().isActivityPerformed = true
            startActivityForResult(intent, 1010)
        }
        setListData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is ignored, so a cancelled edit still triggers a refresh.
        when(requestCode){
            1010 -> setListData()
            1210 -> updateQuestionData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.question_details_layout, container, false)
    }

    fun setListData(){
        answers.clear()
        // The cached answers are cast unchecked to Collection<Any> and copied into the shared
        // list.
        answers.addAll((Cache.questionMaster[questionId] as CourseQuestionsModel).answers as Collection<Any>)
        // On the first call the adapter is created and attached; later calls only notify it,
        // because it already holds the answers list.
        if(adapter == null) {
            adapter = AnswerAdapter(getParentActivity(), courseId, questionId, answers, this)
            requireView().findViewById<EmptyRecyclerView>(
                R.id.answer_List
            ).adapter = adapter
        }else{
            adapter?.notifyDataSetChanged()
        }
    }

    fun updateQuestionData(){
        requireView().findViewById<TextView>(R.id.questionTxt).text = (Cache.questionMaster[questionId] as CourseQuestionsModel).msgComment
    }

    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
