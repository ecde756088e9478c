/*
 * Sets the team membership label from the chosen dialog item: 0 gives member and any other index
 * gives admin. Each choice marks the form dirty and closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class TeamRoleSelectListener implements DialogInterface.OnClickListener {

	final CreateTeamFragment fragment;

	TeamRoleSelectListener(CreateTeamFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		if (item == 0) {
			fragment.membershipView.setText(fragment.getString(R.string.str_member));
		} else {
			fragment.membershipView.setText(fragment.getString(R.string.str_admin));
		}
		fragment.isDirty = true;
		dialog.dismiss();
	}
}
