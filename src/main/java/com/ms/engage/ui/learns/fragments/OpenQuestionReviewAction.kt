/*
 * Acts as a (View) -> Unit action that opens QuestionReviewActivity for the course in model, with
 * tag and the course id as extras, and starts it for a result.
 */
package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.view.View

import com.ms.engage.model.LearnModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.QuestionReviewActivity

internal class OpenQuestionReviewAction(
    private val fragment: CourseInfoFragment,
    private val tag: String?,
    private val model: LearnModel
) :
    (View) -> Unit {
    override fun invoke(it: View) {

        val intent = Intent(fragment.context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", tag)
        intent.putExtra("courseId", model.id)
        (fragment.activity as BaseActivity).isActivityPerformed = true
        // The result comes back to this fragment's onActivityResult under request code 2020, so
        // that handler must check the same number.
        fragment.startActivityForResult(intent, 2020)
    }
}
