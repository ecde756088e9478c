package com.ms.engage.ui.feed.setting

import android.widget.CompoundButton

/**
 * The team filter switch: a change is kept on the screen and sent when the user leaves it.
 */
class TeamFilterCheckListener(private val screen: FeedSettingScreen) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        screen.isTeamFilterChange = true
    }
}
