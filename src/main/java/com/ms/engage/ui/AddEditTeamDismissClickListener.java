/*
 * Closes the dialog it was built with whenever the clicked view fires, and leaves the team screen
 * and its state untouched.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class AddEditTeamDismissClickListener implements View.OnClickListener {
	final AppCompatDialog dialog;

	AddEditTeamDismissClickListener(
			AddEditTeamScreen screen,
			AppCompatDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
