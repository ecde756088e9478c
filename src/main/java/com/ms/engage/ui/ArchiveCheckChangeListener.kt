/*
 * Shows or hides the archive date row in the blog settings fragment's view to match the checkbox,
 * and records the choice on the parent activity.
 */
package com.ms.engage.ui

import android.widget.CompoundButton
import android.widget.RelativeLayout
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

internal class ArchiveCheckChangeListener(private val fragment: BlogSettingFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) fragment.requireView().findViewById<RelativeLayout>(R.id.archiveDateSelect).show()
        else fragment.requireView().findViewById<RelativeLayout>(R.id.archiveDateSelect).hide()
        // Written to the activity on every change, so the flag always matches the checkbox state.
        fragment.parentActivity.isArchivePost = isChecked
    }
}
