package com.ms.engage.ui.learns

import android.app.Activity
import android.content.DialogInterface
import com.ms.engage.utils.Utility

/**
 * OnClickListener that confirms leaving [QuestionReviewActivity]: dismisses the
 * dialog, hides the keyboard, marks the activity as performed and finishes it.
 */
internal class QuestionReviewExitListener(
    private val activity: QuestionReviewActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
        // The keyboard is hidden and isActivityPerformed set before finish(), so both are in place
        // while the activity tears down.
        Utility.hideKeyboard(activity.instance.get() as Activity)
        activity.isActivityPerformed = true
        activity.finish()
    }
}
