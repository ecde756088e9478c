package com.ms.engage.ui.feed.setting

import android.content.Intent
import android.view.View

/**
 * Opens the tab configuration screen; its result (request 132) marks the settings changed.
 */
class TabConfigClickListener(private val screen: FeedSettingScreen) : View.OnClickListener {
    override fun onClick(v: View) {
        screen.isActivityPerformed = true
        screen.startActivityForResult(Intent(screen, FeedTabConfigurationScreen::class.java), 132)
    }
}
