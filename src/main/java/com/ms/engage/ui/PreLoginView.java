/*
 * Runs the screen shown before login: an SSO button and a guest login button, and, when the
 * isGaylorApp resource flag is set, a portal login button plus a web view that loads a fixed
 * landing page after a one-second background delay. Each button starts a child activity for a
 * result. onActivityResult then chains the next step by request code: SSO success leads to
 * set-password, profile photo, the app tour or the landing screen, and a cancelled login closes
 * this screen. launchLandingScreen picks the final destination from the stored domain_landing_page
 * preference.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;

public class PreLoginView extends BaseActivity implements View.OnClickListener{

	/**
	 * Weak reference to this activity, set in onCreate. Every context and click listener handed
	 * out is read through it, so no other method may run before onCreate.
	 */
	public WeakReference _instance;
	/**
	 * Request code for the profile-photo step; onActivityResult handles it in the same branch as
	 * code 6.
	 */
	public final int SET_UP_PROFILE = 7;
	ProgressBar progressBar;
	/**
	 * Assigned only when isGaylorApp is true and null otherwise, which is why onKeyDown checks it
	 * before use.
	 */
	WebView webView;
	/**
	 * Stays empty unless the isGaylorApp branch sets it; onKeyDown compares the web view's current
	 * URL against it.
	 */
	private String landingUrl ="";

	/**
	 * Reads the preference, defaulting to "D" when unset, and matches it case-insensitively: "I"
	 * opens company info, "O" the dashboard web view, "D" the feed, and any other value the intent
	 * from Utility.getLandingPageIntent. For example, a stored "o" opens DashboardWebView.
	 */
	private void launchLandingScreen() {
		SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
		String defaultDomainLandingPage = preferences.getString("domain_landing_page", "D");
		Intent intent;
		if(defaultDomainLandingPage.equalsIgnoreCase("I")) {
			intent = new Intent((Context) _instance.get(), CompanyInfoActivity.class);
			intent.putExtra("from_side_navigation", true);
		} else if(defaultDomainLandingPage.equalsIgnoreCase("O")) {
			intent = new Intent((Context) _instance.get(), DashboardWebView.class);
			intent.putExtra("from_side_navigation", true);
			// Defaults to the domain's dashboard page; a HOME_URL entry in Cache.shourtcutUrlMap
			// replaces it.
			String url = "https://"+Utility.getDomainUrl((Context) _instance.get())+"/mobile/pages/dashboard";
			if(Cache.shourtcutUrlMap.containsKey("HOME_URL")) {
				url = Cache.shourtcutUrlMap.get("HOME_URL");
			}
            intent.putExtra("url", url);
			intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if(defaultDomainLandingPage.equalsIgnoreCase("D")) {
			intent = new Intent((Context) _instance.get(), BaseFeedListActivity.class);
			intent.putExtra("FromLogin", true);
			intent.putExtra("showAppListDialog", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = Utility.getLandingPageIntent((Context) _instance.get());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		isActivityPerformed = true;
		// Request code 2 matches no branch in onActivityResult, so that result only reaches the
		// superclass.
		startActivityForResult(intent, 2);
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Code 100 is the SSO result. Only RESULT_OK is acted on; any other result code for 100 is
		// ignored.
		if(requestCode == 100){
			if(resultCode == RESULT_OK) {
				final SharedPreferences userPrefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

				// On a first-time login this screen finishes but still starts SetPasswordScreen.
				// The two flags are written here and again after the branch, so every successful
				// SSO path ends with isPasscodeScreenShown true and ENTER_PIN_SHOWN false.
				if(Engage.isFirstTimeLogin){
					isActivityPerformed = true;
					finish();

					final Intent nextScreen = new Intent((Context)_instance.get(), SetPasswordScreen.class);
					isActivityPerformed = true;
					startActivityForResult(nextScreen, 2);

					SharedPreferences.Editor editor = userPrefs.edit();
					editor.putBoolean("isPasscodeScreenShown", true);
					editor.putBoolean("ENTER_PIN_SHOWN", false);
					editor.commit();
				}else{

					PrefsManager prfObj=new PrefsManager((Context)_instance.get(),"app_tour");
					// canShowAppTour is true for any sequence status except
					// SEQUENCE_NEVER_STARTED. The tour is started only when it is false, meaning
					// the tour has never run.
					boolean canShowAppTour= prfObj.getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED;

					// A user who is already logged in goes to the tour or the landing screen.
					// Otherwise the user goes to MAChangePhotoScreen, whose result returns under
					// SET_UP_PROFILE.
					if (Engage.isAlreadyLoggedin) {
						if(!canShowAppTour){
							final Intent nextScreen = new Intent((Context)_instance.get(), AppIntroAnimation.class);
							nextScreen.putExtra("from_login", true);
							isActivityPerformed = true;
							// The tour's result comes back under code 6 and is handled by the
							// branch below.
							startActivityForResult(nextScreen, 6);
						}
						else {
							isActivityPerformed = true;
							// finish() does not stop the method, so launchLandingScreen still runs
							// and starts the next activity.
							finish();
							launchLandingScreen();
						}
					}else {
						final Intent nextScreen = new Intent((Context)_instance.get(), MAChangePhotoScreen.class);
						isActivityPerformed = true;
						startActivityForResult(nextScreen, SET_UP_PROFILE);
					}
				}
				SharedPreferences.Editor editor = userPrefs.edit();
				editor.putBoolean("isPasscodeScreenShown", true);
				editor.putBoolean("ENTER_PIN_SHOWN", false);
				editor.commit();
			}
		} else if(requestCode == 1 && resultCode == RESULT_CANCELED) {
			isActivityPerformed = true;
			finish();
		} else if(requestCode==6||requestCode == SET_UP_PROFILE){
			if(resultCode==RESULT_CANCELED){
				isActivityPerformed = true;
				finish();
			}
			else if(resultCode == RESULT_OK){
				PrefsManager prfObj=new PrefsManager((Context)_instance.get(),"app_tour");
				boolean canShowAppTour= prfObj.getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED;
				if(!canShowAppTour){
					final Intent nextScreen = new Intent((Context)_instance.get(), AppIntroAnimation.class);
					nextScreen.putExtra("from_login", true);
					isActivityPerformed = true;
					startActivityForResult(nextScreen, 6);
				}
				else {
					isActivityPerformed = true;
					finish();
					launchLandingScreen();
				}
			}
		}
        super.onActivityResult(requestCode, resultCode, data);
    }
   @Override
   public void onClick(View v) {
	   if(v.getId()==R.id.th_emp_sso_login) {
		   Intent intent = new Intent((Context)_instance.get(), SingleSignOnWebView.class);
		   // Uses the subdomain form when Engage.domain is non-null and non-empty, else the
		   // default domain resource. For example, domain "demo" and url "host.com" give
		   // "demo.host.com".
		   String url = Engage.domain != null && !Engage.domain.isEmpty() ? Engage.domain + "." + Engage.url : getString(R.string.str_default_domain_url);
		   intent.putExtra("url", url);
		   intent.putExtra("isSAML", true);
		   intent.putExtra("from", (byte) 2);
		   intent.putExtra("OKTA", true);
		   isActivityPerformed = true;
		   startActivityForResult(intent, 100);
	   } else if(v.getId()==R.id.th_guest_login) {
		   final Intent intent = new Intent((Context)_instance.get(), LoginView.class);
		   intent.putExtra("isPreLogin", true);
		   isActivityPerformed = true;
		   startActivityForResult(intent, 1);
	   } else if(v.getId() == R.id.login_my_portal_btn) {
		   final Intent intent = new Intent((Context)_instance.get(), LoginView.class);
		   intent.putExtra("isPreLogin", true);
		   isActivityPerformed = true;
		   startActivityForResult(intent, 1);
	   }
   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_instance= new WeakReference<>(this);
		setContentView(R.layout.pre_login_layout);
		findViewById(R.id.th_emp_sso_login).setOnClickListener((View.OnClickListener) _instance.get());
		findViewById(R.id.th_guest_login).setOnClickListener((View.OnClickListener) _instance.get());

		PressEffectHelper.attach(findViewById(R.id.th_emp_sso_login));
		PressEffectHelper.attach(findViewById(R.id.th_guest_login));

		Resources res = getResources();
		if (res.getBoolean(R.bool.isGaylorApp)) {
			webView = findViewById(R.id.landing_webview);
			progressBar = findViewById(R.id.horizontal_progressbar);
			progressBar.setVisibility(View.VISIBLE);
			landingUrl = "https://www.landing.example/";
			
			findViewById(R.id.login_my_portal_btn).setOnClickListener((View.OnClickListener) _instance.get());
			// Runs on the thread-pool executor, so the task does not wait behind other AsyncTasks
			// on the default serial executor.
			new WebLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * onPreExecute enables cookies and clears them on the UI thread, doInBackground only sleeps
	 * one second, and onPostExecute configures the web view and loads landingUrl. The Boolean
	 * result is always false and is not read.
	 */
	class WebLoadTask extends AsyncTask<Void, Void, Boolean> {
		final PreLoginView preLoginView = PreLoginView.this;
		CookieManager cookieManager;
		
		@Override
		protected Boolean doInBackground(final Void... params) {
			SystemClock.sleep(1000);
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			WebSettings webSettings = PreLoginView.this.webView.getSettings();
			webSettings.setJavaScriptEnabled(true); // enable javascript
			webSettings.setSupportZoom(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSaveFormData(false);
			webSettings.setDomStorageEnabled(true);
			PreLoginView.this.webView.setWebChromeClient(new PreLoginWebChromeClient(this));
			PreLoginView.this.webView.setWebViewClient(new PreLoginWebViewClient(this));
			PreLoginView.this.webView.loadUrl(landingUrl);

		}

		@Override
		protected void onPreExecute() {
			CookieSyncManager.createInstance(PreLoginView.this).startSync();
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Clears every stored cookie, so the landing page loads with no earlier session
			// cookies.
			cookieManager.removeAllCookie();
			super.onPreExecute();
		}
	}
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // At the landing URL, Back gets the default handling. On any other page with history, Back
        // steps the web view back instead of leaving. With no web view, Back also falls through to
        // the default.
        if(keyCode == KeyEvent.KEYCODE_BACK) { 
            if (webView != null && landingUrl.equals(webView.getUrl())) {
            	return super.onKeyDown(keyCode, event);
            }
            
            if (webView != null && webView.canGoBack()) {
            	webView.goBack();
            	isActivityPerformed = true;
            	return true;
            }
        }
        return super.onKeyDown(keyCode, event);
	}
 
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
