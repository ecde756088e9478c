/*
 * Decides what the curriculum button does. Instructors always launch the course. Learners launch
 * it unless the stage is 2 or -1, in which case startCurriculumButtonClick runs instead.
 */
package com.ms.engage.ui.learns

import android.view.View

internal class CurriculumButtonClickListener(private val activity: CourseDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.learnModel!!.isInstructor) {
            activity.launchCourse()
        } else {
            if (activity.learnModel!!.stage != 2 && activity.learnModel!!.stage != -1) {
                activity.launchCourse()
            } else
                activity.startCurriculumButtonClick()
        }
    }

}
