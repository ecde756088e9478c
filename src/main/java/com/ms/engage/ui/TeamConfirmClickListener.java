/*
 * On confirm, dismisses the dialog, sets isActivityPerformed on the team screen and finishes the
 * screen.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class TeamConfirmClickListener implements View.OnClickListener {
	final AddEditTeamScreen screen;
	final AppCompatDialog dialog;

	TeamConfirmClickListener(
			AddEditTeamScreen screen,
			AppCompatDialog dialog) {
		this.screen = screen;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// The dialog is dismissed before finish so it is not left attached to a finishing
		// activity.
		dialog.dismiss();
		screen.isActivityPerformed = true;
		screen.finish();
	}
}
