/*
 * Switches the tab configuration screen's pager to its second page and moves the selected look
 * from select_team_btn to select_people_btn.
 */
package com.ms.engage.ui.feed.setting

import android.view.View
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.widget.NonSwipeableViewPager

/**
 * The secondary header button: shows the secondary tab's page (page 1).
 */
class SelectPeopleTabListener(private val screen: FeedTabConfigurationScreen) : View.OnClickListener {
    override fun onClick(v: View) {
        screen.findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 1
        // Both buttons are set on every tap, so repeated taps leave the same state.
        screen.findViewById<TextView>(R.id.select_team_btn).isSelected = false
        screen.findViewById<TextView>(R.id.select_people_btn).isSelected = true
    }
}
