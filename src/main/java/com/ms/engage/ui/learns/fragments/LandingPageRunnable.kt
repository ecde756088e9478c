/*
 * Turns off the LMS activity's first-time landing flag, then moves its view pager to page index 1.
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.R
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.widget.NonSwipeableViewPager

internal class LandingPageRunnable(private val activity: LMSActivity) : Runnable {

    override fun run() {
        activity.setFirstTimeLandingPage(false)
        activity.findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 1
    }
}
