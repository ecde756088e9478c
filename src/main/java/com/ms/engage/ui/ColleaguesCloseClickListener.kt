package com.ms.engage.ui

import android.view.View

/**
 * The navigation button of the colleague list's filter mode: the filtered list is a screen of its
 * own, so closing it finishes the activity.
 */
internal class ColleaguesCloseClickListener(private val activity: ColleaguesListView) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.isActivityPerformed = true
        activity.finish()
    }
}
