package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Watches the from and to dates of the profile wall's date range dialog: Apply is enabled once
 * both dates have been picked.
 */
public final class DateRangeTextWatcher implements TextWatcher {
	public final ColleagueProfileView profileView;
	public final AlertDialog dialog;
	public final View dialogView;

	public DateRangeTextWatcher(ColleagueProfileView profileView, AlertDialog dialog, View dialogView) {
		this.profileView = profileView;
		this.dialog = dialog;
		this.dialogView = dialogView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		View apply = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (apply != null)
			apply.setEnabled(profileView.fromDate != 0 && profileView.toDate != 0);
	}
}
