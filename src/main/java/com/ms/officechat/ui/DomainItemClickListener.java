/*
 * Saves the tapped list position as the selected domain index in the private settings preferences,
 * then dismisses the screen's dialog that holds the list.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.ms.engage.utils.Constants;

class DomainItemClickListener implements AdapterView.OnItemClickListener
{
	final ForgotPasswordScreen screen;
	
	DomainItemClickListener(ForgotPasswordScreen forgotPasswordScreen)
	{
		screen = forgotPasswordScreen;	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		SharedPreferences settingsPreferenceManager = screen.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = settingsPreferenceManager.edit();
		editor.putInt(Constants.DOMAIN_URL_PREF, position);
		// commit writes synchronously, so the index is stored before the dialog closes.
		editor.commit();
		
		screen.gestureDialog.dismiss();
	}
}
