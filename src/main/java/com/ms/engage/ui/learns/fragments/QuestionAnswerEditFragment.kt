/*
 * Lets the user write a new answer to a course question, or edit an existing question or answer,
 * with a save button in the parent activity's header bar. `onCreate` picks the mode from the
 * `subTag` argument. This runs before `onActivityCreated`, so `isCreating` is already known when
 * that method decides whether to prefill the text. A click on the header's save button reaches
 * `onClick`, which shows a progress dialog and sends the trimmed text to one of three
 * `RequestUtility` calls. The call depends on the mode.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MultiAutoCompleteTextView
import androidx.fragment.app.Fragment
import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MentionMultiAutoCompleteTextView

class QuestionAnswerEditFragment : Fragment(), View.OnClickListener {

    private var questionId: String? = null
    private var courseId: String? = null
    private var answerId: String? = null
    private var isEditingQuestion = false
    private var isCreating = false
    /**
     * Set on any text change, including the prefill in `onActivityCreated`, since the watcher is
     * added before `setText`.
     */
    var isDirty = false

    /**
     * Unchecked cast, so this fragment must be hosted by `QuestionReviewActivity`.
     */
    val parentActivity: QuestionReviewActivity
        get() = activity as QuestionReviewActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val msgText = arguments?.getString("msgComment", "")
        questionId = arguments?.getString("questionId", "")
        courseId = arguments?.getString("courseId", "")
        answerId = arguments?.getString("answerID", "")
        requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Save stays enabled only while the field holds at least one character.
                parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).isEnabled = s!!.isNotEmpty()
                isDirty = true
            }
        })
        // When editing, the existing text from `msgComment` is loaded and the cursor is placed at
        // its end.
        if (!isCreating) {
            requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).setText(msgText)
            (requireView().findViewById(R.id.editView) as MultiAutoCompleteTextView).setSelection(msgText!!.length)
        }
        // Sets the save button's first state to match the field, which is disabled for a new,
        // empty answer.
        parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).isEnabled = (requireView().findViewById(R.id.editView) as MultiAutoCompleteTextView).text.isNotEmpty()
    }

    override fun onClick(v: View?) {
        // Only the header action button whose tag is the `save_txt` resource id triggers a save.
        // Other clicks are ignored.
        if (v!!.id == R.id.action_btn && v.tag == R.string.save_txt) {
            ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "Question")
            if (isCreating) {
                val message: String = (requireView().findViewById(R.id.editView) as MultiAutoCompleteTextView).text.toString()
                // Creating sends question and course ids. Edits also send the answer id when an
                // answer is being changed.
                RequestUtility.answerCourseQuestion(parentActivity, message.trim(), questionId, courseId)
            } else {
                if (isEditingQuestion) {
                    val message: String = (requireView().findViewById(R.id.editView) as MultiAutoCompleteTextView).text.toString()
                    RequestUtility.editCourseQuestion(parentActivity, courseId, questionId, message.trim())
                } else {
                    val message: String = (requireView().findViewById(R.id.editView) as MultiAutoCompleteTextView).text.toString()
                    RequestUtility.editCourseAnswer(parentActivity, courseId, questionId, answerId, message.trim())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // `EDIT_ANSWER` leaves both flags false, which sends a save to `editCourseAnswer`.
        super.onCreate(savedInstanceState)
        // Any sub tag other than the two edit modes means a new answer is being written
        when (arguments?.getString("subTag", "")) {
            "EDIT_QUESTION" -> isEditingQuestion = true
            "EDIT_ANSWER" -> {}
            else -> isCreating = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.question_anwser_edit_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG: String = "QuestionAnswerEditFragment"
    }
}
