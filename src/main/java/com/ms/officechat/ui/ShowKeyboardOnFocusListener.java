/*
 * When the watched view gains focus, asks the system to show the soft keyboard for the activity's
 * aboutEditText; losing focus does nothing.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardOnFocusListener implements View.OnFocusChangeListener
{
	final UserDetailsActivity activity;

	ShowKeyboardOnFocusListener(final UserDetailsActivity activity)
	{
		this.activity	= activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if ( hasFocus)
		{
			final InputMethodManager imm= (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// A missing input method service skips the request, and SHOW_IMPLICIT lets the system
			// decline to show the keyboard.
			if (imm != null) 
				imm.showSoftInput(activity.aboutEditText, InputMethodManager.SHOW_IMPLICIT);	
		}		
	}
}
