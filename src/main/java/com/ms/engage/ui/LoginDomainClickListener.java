/*
 * Starts the SSO web login for the domain typed into the dialog. When the text is not blank, it
 * hides the keyboard, closes the SSO dialog, clears the cached provider list and opens the SSO web
 * view for a result, passing the domain as "DomainURL". A blank or whitespace-only entry only
 * shows a toast asking for a domain. The keyboard service and the contexts come from the static
 * LoginView reference, not from the held loginView.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

class LoginDomainClickListener implements View.OnClickListener {
	final LoginView loginView;
	final EditText domainInputEditText;

	LoginDomainClickListener(LoginView loginView,	EditText domainInputEditText) {
		this.loginView = loginView;
		this.domainInputEditText = domainInputEditText;
	}

	@Override
	public void onClick(View v) {
		String domainName = domainInputEditText.getText().toString();
		// Trimming is used only for this check; the untrimmed text is what gets passed on.
		if (!domainName.trim().isEmpty()) {
			InputMethodManager imm = (InputMethodManager) ((LoginView) LoginView.activityRef.get()).getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(domainInputEditText.getWindowToken(), 0);
			loginView.ssoDialog.dismiss();
			Intent browser = new Intent((Context) LoginView.activityRef.get(),
					SSOAppsWebView.class);
			browser.putExtra("DomainURL", domainName);
			Cache.providerList.clear();
			loginView.isActivityPerformed = true;
			// request code for the SSO web login screen
			loginView.startActivityForResult(browser, 10);
		} else {
			MAToast.makeText((Context) LoginView.activityRef.get(), loginView.getString(R.string.str_enter_domainName),
					Toast.LENGTH_LONG);
		}
	}
}
