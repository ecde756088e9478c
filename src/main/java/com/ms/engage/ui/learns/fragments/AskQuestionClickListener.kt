/*
 * Handles a tap on the ask-question control by first showing a progress dialog, then reading and
 * trimming the text in the fragment's askQuestion field and sending it, with the host activity's
 * course id, through RequestUtility.askCourseQuestion.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility

internal class AskQuestionClickListener(private val fragment: CourseInfoFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {

        ProgressDialogHandler.show(
            fragment.parentActivity,
            fragment.getString(R.string.processing_str),
            true,
            false,
            "Question"
        )
        fragment.parentActivity.let {
            RequestUtility
                .askCourseQuestion(
                    it,
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.askQuestion).text.toString().trim(),
                    it.courseId
                )
        }
    }
}
