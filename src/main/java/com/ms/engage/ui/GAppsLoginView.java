/*
 * Lets the user pick one of three single sign-on modes, type a company domain, and open a web
 * login screen for that domain. loginMode stores the choice as 1, 2 or 3, matching the gapps, ADFS
 * and SAML forms. Each show method sets loginMode when its fade-in ends, and updateHintText and
 * onClick read it. The top buttons fade out and reveal a form, while the bottom buttons switch
 * between forms directly. onClick validates the domain and starts GAppsWebView for mode 1, or
 * SingleSignOnWebView otherwise, under request code 10; onActivityResult passes a successful
 * result back tagged with the mode.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.SubstringUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class GAppsLoginView extends BaseActivity implements OnClickListener {

	/**
	 * Holds 1 for gapps, 2 for ADFS, 3 for SAML. It starts from the launching intent's "from"
	 * extra and is sent back under the same key in onActivityResult.
	 */
	private byte loginMode;
	/**
	 * Optional prefill from the intent. A nonblank value takes precedence over the Engage domain
	 * fallback in onCreate.
	 */
	private String domainUrl;
	private MAToolBar toolbar;
	/**
	 * Set in onCreate before anything reads it. The toolbar, click listeners, toasts and intents
	 * all receive this activity through it.
	 */
	private static WeakReference activityRef;
	private CustomClearEditText domainEdit;
	private TextView hintView;


	/**
	 * Shows the G Suite login layout with a fade-in animation.
	 *
	 * @param isAnimatedVisible whether the root layout fades in as well.
	 */
	private void showGappsLogin(boolean isAnimatedVisible) {
		// The bottom switch buttons pass true, so the whole screen fades in over 600 ms alongside
		// the 300 ms form fade. The top-button path passes false because its own fade-out has
		// already run.
		if (isAnimatedVisible) {
			fadeInRootLayout();
		}

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(300);

		// Made visible before the fade starts so the alpha animation has something to show. The
		// old buttons stay until the end callback removes btn_layout.
		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Mode, title and hint change only here, once the fade ends, so until then
				// loginMode keeps its previous value.
				findViewById(R.id.btn_layout).setVisibility(View.GONE);
				findViewById(R.id.login_layout).setVisibility(View.VISIBLE);

				// The bottom row offers the other two modes and hides the current mode's own
				// switch.
				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.GONE);

				toolbar.setActivityName(getResources().getString(R.string.gapp_login),(AppCompatActivity)activityRef.get(),true);
				loginMode = 1;
				updateHintText();
			}
		});

		findViewById(R.id.login_layout).startAnimation(animation);
	}

	/**
	 * Shows the SAML login layout with a fade-in animation.
	 *
	 * @param isAnimatedVisible whether the root layout fades in as well.
	 */
	private void showSamlLogin(boolean isAnimatedVisible) {
		if (isAnimatedVisible) {
			fadeInRootLayout();
		}

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(300);

		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Same end-of-fade swap as the gapps form, here leaving the ADFS and gapps
				// switches visible and setting mode 3.
				findViewById(R.id.btn_layout).setVisibility(View.GONE);

				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.GONE);

				toolbar.setActivityName(getResources().getString(R.string.saml_login),(AppCompatActivity)activityRef.get(),true);
				loginMode = 3;
				updateHintText();
			}
		});

		findViewById(R.id.login_layout).startAnimation(animation);
	}

	/**
	 * Runs a 600 ms fade of the whole screen, twice the length of the form fade; used when
	 * switching modes from the bottom buttons.
	 */
	private void fadeInRootLayout(){
		Animation rootLayAnimation = new AlphaAnimation(0.0f, 1.0f);
		rootLayAnimation.setInterpolator(new AccelerateInterpolator());
		rootLayAnimation.setDuration(600L);
		findViewById(R.id.root_layout).startAnimation(rootLayAnimation);
	}

	/**
	 * Fills the two placeholders of sso_hint with the provider label and the app name. Any mode
	 * other than 2 or 3, including 1, uses the gapps label. Called from onCreate and after every
	 * mode switch.
	 */
	private void updateHintText(){
		hintView = findViewById(R.id.hint);
		String text = getString(R.string.sso_hint);
		String providerText = getString(R.string.gapp_str);
		if(loginMode == 2){
			providerText = getString(R.string.adfs_str);
		}else if(loginMode == 3){
			providerText = getString(R.string.saml_login_str);
		}
		text = String.format(text,providerText,getString(R.string.app_name));
		hintView.setText(text);
	}

	/**
	 * Shows the ADFS login layout with a fade-in animation.
	 *
	 * @param isShowAnimation whether the root layout fades in as well.
	 */
	private void showAdfsLogin(boolean isShowAnimation) {
		if(isShowAnimation) {
			fadeInRootLayout();
		}
		// Mirror of showGappsLogin for mode 2, with the ADFS title and the gapps and SAML switches
		// left visible.
		Animation  animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(300);

		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.btn_layout).setVisibility(View.GONE);
				findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.GONE);
				toolbar.setActivityName(getString(R.string.adfc_login),(AppCompatActivity)activityRef.get(),true);
				loginMode = 2;
				updateHintText();
			}
		});
		findViewById(R.id.login_layout).startAnimation(animation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("GAppsLoginView", "onActivityResult() :: START");
		// Only request code 10 with RESULT_OK closes this screen; a cancelled web login returns
		// here with the form still showing. The mode is added under "from", the key
		// intializeVariables reads, so the caller learns which provider signed in. With null data
		// the screen finishes without setting a result.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK){
			if(data!=null){
				data.putExtra("from", loginMode);
				setResult(resultCode, data);
			}
			isActivityPerformed = true;
			finish();
		}
		Log.d("GAppsLoginView", "onActivityResult() :: END");
	}

	@Override
	public void onClick(View v) {
		// login_gapps_btn is the submit button for all three modes.
		if (v.getId() == R.id.login_gapps_btn) {

			String domainName = domainEdit.getText().toString().trim();

			// Checks run in order: empty domain, server URL shape, then network. Each failure
			// shows a message and returns without leaving the screen.
			if(domainName.length()==0){
				MAToast.makeText((Context)activityRef.get(), getString(R.string.str_enter_domainName),Toast.LENGTH_SHORT);
				if(domainEdit!=null){
					domainEdit.requestFocus();
				}
				return;
			}else{


				// The sanitized domain, not the typed text, is what gets validated and sent as the
				// url extra.
				String domain = Utility.sanitaizDomain(domainName);

				String URL = "";
				// Only a domain containing a dot gets a suffix extracted for validation; otherwise
				// URL is still empty when checked.
				if(domain.indexOf(".")>-1){
					URL= SubstringUtils.substringAfter(domain,".",1);
				}
				if(!Utility.isValidServerUrl(URL)){
					MAToast.makeText((Context)activityRef.get(), getString(R.string.server_url_field_validation_msg),Toast.LENGTH_LONG);
					if(domainEdit!=null){
						domainEdit.requestFocus();
					}
					return;
				}

				if(!Utility.isNetworkAvailable(getApplicationContext())) {
					Utility.showHeaderToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
					return;
				}

				Intent intent = null;
				// Mode 1 uses GAppsWebView. Modes 2 and 3 share SingleSignOnWebView, told apart by
				// the isSAML flag.
				if (loginMode == 1) {
					intent = new Intent((Context)activityRef.get(), GAppsWebView.class);
				}else{
					intent = new Intent((Context)activityRef.get(), SingleSignOnWebView.class);
					intent.putExtra("isSAML", loginMode == 3);
				}
				intent.putExtra("url", domain);
				isActivityPerformed = true;
				// Request code 10 is the only one onActivityResult acts on.
				startActivityForResult(intent, 10);
			}
		}else if(v.getId() == R.id.adfs_login_btn) {

			// For top-row buttons, the providers link hides at once and the other two buttons go
			// INVISIBLE as the tapped one fades, so it keeps its place. At the end all three go
			// GONE and the ADFS form fades in without a root fade.
			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
			animation1.setInterpolator(new AccelerateInterpolator());
			animation1.setDuration(300);
			animation1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.saml_login_btn).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showAdfsLogin(false);
				}
			});
			v.startAnimation(animation1);
		}else if (v.getId() ==  R.id.adfs_login_btn_bottom) {
			// Bottom switch between forms: fades the whole screen and the new form in together.
			showAdfsLogin(true);
		}else if (v.getId() ==  R.id.gapp_login_btn) {

			// Same sequence as the ADFS button, ending on the gapps form.
			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
			animation1.setInterpolator(new AccelerateInterpolator());
			animation1.setDuration(300);

			animation1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					findViewById(R.id.adfs_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.saml_login_btn).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showGappsLogin(false);
				}
			});
			v.startAnimation(animation1);
		}else if (v.getId() ==  R.id.gapp_login_btn_bottom) {
			showGappsLogin(true);
		}else if (v.getId() == R.id.saml_providers_view){
			// Opens the Help screen flagged as coming from single sign-on; this screen stays
			// underneath.
			Intent intent = new Intent((Context)activityRef.get(), Help.class);
			intent.putExtra("fromSSO", true);
			isActivityPerformed = true;
			startActivity(intent);
		}else if (v.getId() == R.id.saml_login_btn){

			// Same sequence again, ending on the SAML form.
			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
			animation1.setInterpolator(new AccelerateInterpolator());
			animation1.setDuration(300);
			animation1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showSamlLogin(false);
				}
			});
			v.startAnimation(animation1);
		}else if (v.getId() ==  R.id.saml_login_btn_bottom) {
			showSamlLogin(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("GAppsLoginView", "onCreate() - begin");
		// Must be set before MAToolBar and the listeners, which all receive this activity through
		// the reference.
		activityRef = new WeakReference<Context>(this);
		setContentView(R.layout.gapps_login_layout);

		Toolbar header = findViewById(R.id.headerBar);

		toolbar = new MAToolBar((AppCompatActivity)activityRef.get(),header);
		// Reads mode and prefill first so the hint set below matches the chosen mode.
		if (getIntent() != null) {
			intializeVariables();
		}

		// The generic sign-in title stays until a form is shown, whose fade end sets its own
		// title.
		toolbar.setActivityName(getResources().getString(R.string.sign_in_sso), (AppCompatActivity) activityRef.get(), true);

		Button loginGApps = (Button) findViewById(R.id.login_gapps_btn);

		findViewById(R.id.gapp_login_btn).setOnClickListener((OnClickListener) activityRef.get());
		findViewById(R.id.adfs_login_btn).setOnClickListener((OnClickListener) activityRef.get());
		findViewById(R.id.adfs_login_btn_bottom).setOnClickListener((OnClickListener) activityRef.get());
		findViewById(R.id.gapp_login_btn_bottom).setOnClickListener((OnClickListener) activityRef.get());
		findViewById(R.id.saml_providers_view).setOnClickListener((OnClickListener) activityRef.get());
		findViewById(R.id.saml_login_btn).setOnClickListener((OnClickListener) activityRef.get());
		findViewById(R.id.saml_login_btn_bottom).setOnClickListener((OnClickListener) activityRef.get());
		loginGApps.setOnClickListener((OnClickListener) activityRef.get());
		domainEdit = findViewById(R.id.domainid_edit);

		updateHintText();

		// A nonblank DomainURL extra wins. Otherwise Engage.domain and Engage.url are joined with
		// a dot, so "acme" and "example.com" prefill "acme.example.com". If neither applies, the
		// field stays empty.
		if (domainUrl != null && domainUrl.trim().length() > 0) {
			domainEdit.setText(domainUrl);
		} else if (Engage.domain != null && Engage.url != null && Engage.domain.length() > 0 && Engage.url.length() > 0) {
			String domain = Engage.domain+"."+Engage.url;
			domainEdit.setText(domain);
		}

		Log.d("GAppsLoginView", "onCreate() - end");
	}

	/**
	 * Reads the login mode and domain URL from the launching intent.
	 */
	private void intializeVariables() {
		// Defaults to mode 1 when the extra is missing.
		loginMode = getIntent().getByteExtra("from", (byte) 1);

		domainUrl = getIntent().getStringExtra("DomainURL");
	}

	/**
	 * Closes the screen when the toolbar's home button is pressed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so no selection falls through to the superclass handler.
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
		}
		return true;
	}
}
