/*
 * On click, opens the fragment's schedule date-time dialog with its flag set to false.
 */
package com.ms.engage.ui

import android.view.View

internal class ScheduleEndDateClickListener(private val fragment: BlogSettingFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showScheduleTimeDateDialog(false)
    }
}
