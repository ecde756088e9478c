/*
 * Shows either the terms of service or, when the fromPrivacyPolicy argument is true, the privacy
 * policy, as HTML in a WebView inside a dialog that can't be cancelled. Content, title and
 * acceptance text come from shared preferences, with ConfigurationCache values as defaults. The
 * checkbox and agree text are hidden when the matching acceptance-needed preference reads false,
 * and the continue button goes to DialogActionClickListener with code 3. Dismissing a terms dialog
 * opens a privacy-policy instance if that policy is unaccepted and has a non-empty title, so the
 * two dialogs appear in sequence.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

public class TermAndServiceDialog extends DialogFragment {
	TextView titleText, agreeText;
	Button continueButton;
	WebView webView;
	SharedPreferences prefs;
	/**
	 * False unless the arguments carry it. It selects which document is loaded and whether
	 * dismissal opens the next dialog.
	 */
	boolean fromPrivacyPolicy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.AppCompatAlertDialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.term_and_service_dialog_layout, container, false);

		Bundle arguments = getArguments();
		if(arguments!=null && arguments.containsKey("fromPrivacyPolicy")){
			fromPrivacyPolicy = arguments.getBoolean("fromPrivacyPolicy", false);
		}

		agreeText = v.findViewById(R.id.i_agree);
		webView = v.findViewById(R.id.message);
		continueButton = v.findViewById(R.id.continue1);
		titleText = v.findViewById(R.id.title);

		// prefs must be set before setData runs, because setData returns without doing anything
		// while prefs is null.
		prefs = PulsePreferencesUtility.INSTANCE.get(getContext());

		setData();

		// For example, a terms dialog whose terms_of_service_acceptance_needed reads false hides
		// the checkbox and the agree text, leaving only the continue button.
		if((fromPrivacyPolicy && !prefs.getBoolean("privacy_policy_acceptance_needed", ConfigurationCache.privacyPolicyAccepted))
				|| (!fromPrivacyPolicy && !prefs.getBoolean("terms_of_service_acceptance_needed", ConfigurationCache.tosAcceptanceNeeded)))
		{	
			CheckBox check = v.findViewById(R.id.check);
			check.setVisibility(View.GONE);
			agreeText.setVisibility(View.GONE);
		}

		continueButton.setOnClickListener(new DialogActionClickListener(this, v, 3));

		// Back presses and taps outside the dialog don't close it.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Only a terms dialog opens the next one. getContext() is null once the fragment is
		// detached, and the check is skipped in that case.
		if((!fromPrivacyPolicy) && getContext() != null){
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(getContext());
			boolean isPrivacyPolicyOfServiceAccepted = preferences.getBoolean("is_privacy_policy_of_service_accept", ConfigurationCache.isPrivacyPolicyAccepted);
			String title = preferences.getString("privacy_policy_title",ConfigurationCache.privacyPolicyTitle);

			if (!isPrivacyPolicyOfServiceAccepted && !title.isEmpty()) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				TermAndServiceDialog privacypolicyfrag = new TermAndServiceDialog();
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromPrivacyPolicy", true);
				privacypolicyfrag.setArguments(bundle);
				privacypolicyfrag.show(fm, "TOSFragment");
				// The new instance also turns off cancelling itself in its own onCreateView.
				privacypolicyfrag.setCancelable(false);
			}
		}
	}

	public void setData() {
		if(prefs==null){
			return;
		}
		String mimeType = "text/html";
		String encoding = "UTF-8";
		String dataString = "";
		if(fromPrivacyPolicy){
			dataString = prefs.getString("privacy_policy_content", ConfigurationCache.privacyPolicyContent);
			String title = prefs.getString("privacy_policy_title", ConfigurationCache.privacyPolicyTitle);
			String acceptanceText = prefs.getString("privacy_policy_acceptance_text", ConfigurationCache.privacyPolicyAcceptedText);

			agreeText.setText(acceptanceText);
			// The app cookie is placed in the cookie store before loadData, so requests made by
			// the loaded page to the server URL carry it.
			CookieSyncManager.createInstance(getContext()).startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			String cookie = Utility.getCookie();
			if (cookie != null) {
				// Appends a Domain attribute, built from Engage.url, to the stored cookie string.
				CookieManager.getInstance().setCookie(Engage.url, cookie+" ; Domain="+ Engage.url);
				CookieSyncManager.getInstance().sync();
			}
			webView.loadData(dataString, mimeType, encoding);
			titleText.setText(title);
			getDialog().setTitle(title);
		} else {
			dataString = prefs.getString("terms_of_service_content", ConfigurationCache.tosContent);
			
			String title = prefs.getString("terms_of_service_title", ConfigurationCache.tosTitle);
			String acceptanceText = prefs.getString("terms_of_service_acceptance_text", ConfigurationCache.tosAcceptanceNeededTxt);

			// An empty acceptance text falls back to R.string.str_agree_to, then a space, then the
			// title.
			if(acceptanceText.isEmpty()){
				acceptanceText = getString(R.string.str_agree_to) + " " + title;
			}

			agreeText.setText(acceptanceText);
			CookieSyncManager.createInstance(getContext()).startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			String cookie = Utility.getCookie();
			if (cookie != null) {
				CookieManager.getInstance().setCookie(Engage.url, cookie +" ; Domain="+ Engage.url);
				CookieSyncManager.getInstance().sync();
			}
			webView.loadData(dataString, mimeType, encoding);
			titleText.setText(title);
			getDialog().setTitle(title);
		}

		// onPageStarted sets the cookie again on every page start.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				CookieSyncManager.createInstance(getActivity()).startSync();
				CookieManager.getInstance().setAcceptCookie(true);
				String cookie = Utility.getCookie();
				if (cookie != null) {
					if (url != null) {
						// The page URL itself receives the cookie only when its host passes
						// isEngageHost. The domain-plus-url root address receives it whenever a
						// URL is present.
						if (isEngageHost(url)) {
							CookieManager.getInstance().setCookie(url, cookie);
						}
						CookieManager.getInstance().setCookie("https://" +Engage.domain+"." + Engage.url + "/", cookie);
						CookieSyncManager.getInstance().sync();
					}
				}
				// setAcceptThirdPartyCookies exists only from API 21 (Lollipop).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every navigation is handed to an ACTION_VIEW activity, and returning true keeps
				// the WebView from loading it. isActivityPerformed is flagged on the host
				// BaseActivity before the start.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				((BaseActivity) getActivity()).isActivityPerformed = true;
				startActivity(i);

				return true;
			}
		});
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the HTML loaded into this WebView.
		webSettings.setJavaScriptEnabled(true);
	}

	private static boolean isEngageHost(String url) {
		String host = Uri.parse(url).getHost();
		// The host must equal Engage.domain, a dot and Engage.url, ignoring case. A deeper
		// subdomain does not match, and the port is not part of the host.
		return host != null && host.equalsIgnoreCase(Engage.domain + "." + Engage.url);
	}
}
