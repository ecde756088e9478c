package com.ms.engage.ui.learns

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.ICacheModifiedListener

/**
 * OnClickListener that confirms deletion of a course question: dismisses the prompt
 * dialog, shows the processing progress dialog, and asks [RequestUtility] to delete
 * the question.
 */
internal class DeleteQuestionClickListener(
    private val activity: QuestionReviewActivity,
    private val dialog: AppCompatDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
        // Nothing here dismisses this progress dialog.
        ProgressDialogHandler.show(
            activity,
            activity.getString(R.string.processing_str),
            true,
            false,
            "Delete Question"
        )
        // The result goes to BaseActivity.baseIntsance, not this activity. The cast throws if that
        // is null or isn't an ICacheModifiedListener.
        RequestUtility.deleteCourseQuestion(
            BaseActivity.baseIntsance.get() as ICacheModifiedListener,
            activity.courseId,
            activity.questionId
        )
    }
}
