package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class TeamRoleSelectListener implements DialogInterface.OnClickListener {

	final CreateTeamFragment _this;

	TeamRoleSelectListener(CreateTeamFragment fragment) {
		this._this = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		if (item == 0) {
			_this.membershipView.setText(_this.getString(R.string.str_member));
		} else {
			_this.membershipView.setText(_this.getString(R.string.str_admin));
		}
		_this.isDirty = true;
		dialog.dismiss();
	}
}
