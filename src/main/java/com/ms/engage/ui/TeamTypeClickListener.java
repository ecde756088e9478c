/*
 * Sets the team permission text from the chosen dialog row, marks the create-team form dirty, and
 * closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class TeamTypeClickListener implements DialogInterface.OnClickListener {

	final CreateTeamFragment fragment;
	
	TeamTypeClickListener(CreateTeamFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int position) {
		
		if (position == 0) {
			fragment.permissionView.setText(fragment.getString(R.string.public_txt));
		} else if (position == 1) {
			fragment.permissionView.setText(fragment.getString(R.string.str_team_private));
		} else {
			// Any row past the second, including unexpected ones, maps to secret.
			fragment.permissionView.setText(fragment.getString(R.string.str_secret));
		}
		fragment.isDirty = true;
		dialog.dismiss();
		
	}
}
