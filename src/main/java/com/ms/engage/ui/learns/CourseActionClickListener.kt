/*
 * Forwards a tap on the course action button to the details activity's launchCourse.
 */
package com.ms.engage.ui.learns

import android.view.View

internal class CourseActionClickListener(private val activity: CourseDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.launchCourse()
    }

}
