/*
 * Turns the blog settings fragment's schedule mode on or off to match the toggle's checked state.
 */
package com.ms.engage.ui

import android.widget.CompoundButton

internal class BlogPostToggleListener(private val fragment: BlogSettingFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        fragment.setScheduleMode(isChecked)
    }
}
