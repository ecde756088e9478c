/*
 * Switches the tab configuration screen's pager to its first page and moves the selected look from
 * select_people_btn to select_team_btn.
 */
package com.ms.engage.ui.feed.setting

import android.view.View
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.widget.NonSwipeableViewPager

/**
 * The primary header button: shows the primary tab's page (page 0).
 */
class SelectTeamTabListener(private val screen: FeedTabConfigurationScreen) : View.OnClickListener {
    override fun onClick(v: View) {
        screen.findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 0
        // Both buttons are set on every tap, so after a tap only select_team_btn looks selected.
        screen.findViewById<TextView>(R.id.select_team_btn).isSelected = true
        screen.findViewById<TextView>(R.id.select_people_btn).isSelected = false
    }
}
