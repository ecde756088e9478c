/*
 * Click handler that hands its UserSettingsScreen to UserSettingsScreen.deactivateUser, whichever
 * view was tapped.
 */
package com.ms.officechat.ui;

import android.view.View;

class SettingsCancelClickListener implements View.OnClickListener
{
	final UserSettingsScreen screen;
	
	SettingsCancelClickListener(final UserSettingsScreen screen)
	{
		this.screen	= screen;
	}
	
	@Override
	public void onClick(View v)
	{
		UserSettingsScreen.deactivateUser(screen);
	}
}
