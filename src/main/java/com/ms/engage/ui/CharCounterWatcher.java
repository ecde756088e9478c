/*
 * Updates the custom-status screen's counter with how many of 150 characters remain as the user
 * types.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ms.engage.R;

class CharCounterWatcher implements TextWatcher {
	final AddCustomStatusScreen screen;

	CharCounterWatcher(AddCustomStatusScreen screen) {
		this.screen = screen;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing here caps the result: 0 characters shows 150, and 160 characters would show -10.
		int remaining = 150 - s.length();
		screen.countTextView.setText(String.format(screen.getString(R.string.str_char_left), String.valueOf(remaining)));
	}

	public void afterTextChanged(Editable s) {
	}
}
