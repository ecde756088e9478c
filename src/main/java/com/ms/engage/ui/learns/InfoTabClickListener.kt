/*
 * Forwards a tap on the info tab to the details activity's infoTabSelection.
 */
package com.ms.engage.ui.learns

import android.view.View

internal class InfoTabClickListener(private val activity: CourseDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.infoTabSelection()
    }

}
