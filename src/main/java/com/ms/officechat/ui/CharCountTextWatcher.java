/*
 * Shows the current text length against a fixed limit, as "length/500", in UserDetailsActivity's
 * aboutCharCount label on every edit; the other two callbacks do nothing.
 */
package com.ms.officechat.ui;

import android.text.Editable;
import android.text.TextWatcher;

class CharCountTextWatcher implements TextWatcher
{
	final UserDetailsActivity activity;

	CharCountTextWatcher(final UserDetailsActivity activity)
	{
		this.activity	= activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Uses the whole text length, so a paste of 40 characters into 10 shows "50/500".
		activity.aboutCharCount.setText(String.valueOf(s.length())+"/500");
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,int count, int after) 
	{
	}	
}
