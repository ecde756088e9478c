/*
 * Click handler that hands its UserSettingsScreen to UserSettingsScreen.activateUser on every
 * click.
 */
package com.ms.officechat.ui;

import android.view.View;

class SettingsSaveClickListener implements View.OnClickListener
{
	final UserSettingsScreen screen;

	SettingsSaveClickListener(final UserSettingsScreen screen)
	{
		this.screen	= screen;
	}

	@Override
	public void onClick(View v)
	{
		UserSettingsScreen.activateUser(screen);
	}
}
