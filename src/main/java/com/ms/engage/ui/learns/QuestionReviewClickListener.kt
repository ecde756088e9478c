/*
 * Opens the question review screen for a course, passing the given tag and the course id. It is
 * written as a (View) -> Unit so it can be wrapped in FunctionClickListener. Request code 2020
 * marks the result when it comes back to the details activity.
 */
package com.ms.engage.ui.learns

import android.content.Context
import android.content.Intent
import android.view.View
import com.ms.engage.model.LearnModel

internal class QuestionReviewClickListener(private val activity: CourseDetailsActivity, private val tag: String, private val model: LearnModel) : (View) -> Unit {
    override fun invoke(view: View) {
        val intent = Intent(activity.instance.get() as Context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", tag)
        intent.putExtra("courseId", model.id)
        activity.isActivityPerformed = true
        activity.startActivityForResult(intent, 2020)
    }

}
