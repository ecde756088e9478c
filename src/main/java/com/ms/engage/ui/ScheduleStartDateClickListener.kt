/*
 * On click, opens the fragment's schedule date-time dialog with its flag set to true.
 */
package com.ms.engage.ui

import android.view.View

internal class ScheduleStartDateClickListener(private val fragment: BlogSettingFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showScheduleTimeDateDialog(true)
    }
}
