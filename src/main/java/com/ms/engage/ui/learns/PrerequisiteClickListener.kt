/*
 * Handles the prerequisite button. A course without prerequisites opens directly. Otherwise its
 * prerequisites are loaded by course id while a progress bar shows.
 */
package com.ms.engage.ui.learns

import android.view.View
import android.widget.LinearLayout
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show

internal class PrerequisiteClickListener(private val activity: CourseDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.learnModel!!.isPreRequisite.not()) {
            activity.openCourse(activity.learnModel!!)
        } else {
            // An offline tap returns before the progress bar is shown, so no bar is left visible
            // without a request behind it.
            if (!Utility.isNetworkAvailable(activity)) return
            val llProgressBar = activity.findViewById<LinearLayout>(R.id.llProgressBar)
            show(llProgressBar)
            activity.loadPreRequisites(activity.learnModel!!.id)
        }
    }

}
