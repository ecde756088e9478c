/*
 * Runs the login screen: it takes an email, a password and a server domain, or only a password
 * when it is opened from sign-up, and sends the login request. onStart picks the layout from the
 * "fromSignUp" extra or the saved "from_thank_you" flag. initViews fills the fields from
 * preferences and encrypted values, and typing an email starts a domain lookup. cacheModified
 * turns server answers into mHandler messages, and handleUI applies them: it fills domainList,
 * shows errors, or opens the next screen. handleLogin and the single sign-on result in
 * onActivityResult both split the domain into the static Engage.domain and Engage.url and set the
 * request URLs before sending login.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.SubstringUtils;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomErrorDialog;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class LoginScreen extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	/**
	 * Static so that listener and context casts can reach the current instance, and weak so that
	 * it does not keep a finished activity alive. onCreate sets it again, and so does
	 * onServiceStartCompleted when it has been cleared.
	 */
	private static WeakReference activityRef;

	private EditText userIdEdit;

	private EditText passwordEdit;

	private CustomProgressDialog progressDialog;

	private AutoCompleteTextView domainEdit;

	/**
	 * Set to "" at the start of every cacheModified call, then holds that call's error text.
	 */
	private String errorMessage = "";

	/**
	 * Starts true and takes the "isLoginSuccess" value of the last login answer. While it is
	 * false, onResume and onServiceStartCompleted cancel a leftover progress dialog.
	 */
	private boolean loginSuccess = true;

	/**
	 * True when the intent carried "fromSignUp". It selects the thank-you layout, password-only
	 * validation in handleLogin, and the smaller listener set in setListeners. onStop, the header
	 * back button and onServiceStartCompleted set it back to false.
	 */
	private boolean isSignUp;

	/**
	 * Email used for the login request. In normal mode it comes from the email field; in sign-up
	 * mode it comes from the "loginid" extra.
	 */
	private String loginId = "";

	/**
	 * Domain text as typed, or the "domainURL" extra in sign-up mode. saveDomainPreferences splits
	 * it at its first dot.
	 */
	private String domainUrl = "";
	/**
	 * Intent extras from onCreate, or a bundle that onStart rebuilds from preferences. initViews
	 * receives it as its savedInstanceState argument.
	 */
	private Bundle b;
	/**
	 * Only set from the sign-up "domainID" extra, and only used by the resend-password request.
	 */
	private String domainId = "";

	/**
	 * Domain URLs found for the current email, shared with domainAdapter. One entry leads to
	 * selectSingleDomain; several lead to the dropdown.
	 */
	private final ArrayList domainList = new ArrayList();
	private CustomArrayAdapter domainAdapter;
	/**
	 * Email last handled by checkEmailDomain, compared without case so that the same address does
	 * not trigger a second lookup. onStart clears it so each start looks up again.
	 */
	private String lastEmail = "";
	private boolean fromShare = false;

	private void resetDomainField(String temp) {
		if (domainEdit != null
				&& !(domainEdit.getText().toString().trim().length() > 0)) {
			if (domainList != null && domainList.size() > 0) {
				if (temp != null && temp.length() > 0 && domainList != null
						&& domainList.size() == 1) {
					domainEdit.setClickable(true);
					domainEdit.setFocusable(true);
					domainEdit.setFocusableInTouchMode(true);
					domainEdit.setText((CharSequence) domainList.get(0));
				} else if (temp != null && temp.length() > 0
						&& lastEmail != null
						&& !lastEmail.equalsIgnoreCase(temp)) {
					domainEdit
							.setHint(getResources().getString(
									R.string.select_domain_url_txt));
				}
			} else if (temp != null && temp.length() > 0 && lastEmail != null
					&& !lastEmail.equalsIgnoreCase(temp)) {
				domainEdit.setText("");
				domainEdit.setClickable(true);
				domainEdit.setFocusable(true);
				domainEdit.setFocusableInTouchMode(true);
				domainEdit.setHint(getResources().getString(
						R.string.enter_domain_url_txt));
			}
		} else if (temp != null && temp.length() > 0 && lastEmail != null
				&& !lastEmail.equalsIgnoreCase(temp)) {
			domainEdit.setText("");
			domainEdit.setClickable(true);
			domainEdit.setFocusable(true);
			domainEdit.setFocusableInTouchMode(true);
			domainEdit.setHint(getResources().getString(
					R.string.enter_domain_url_txt));
		}
	}

	/**
	 * Does nothing for an empty email or one equal to lastEmail. A valid address clears
	 * domainList, sends the domain lookup with this activity as listener, and records lastEmail at
	 * once so that repeated focus changes do not resend it. The domain field is then kept only
	 * when the email matches the stored encrypted login and the field still shows the stored
	 * domain.url. An invalid address just empties the field and makes it editable.
	 */
	private void checkEmailDomain(String emailId) {
		String tempMail = "";
		if (emailId != null && emailId.length() > 0) {
			if (lastEmail == null || !lastEmail.equalsIgnoreCase(emailId)) {
				if (Utility.isValidEmail(emailId)) {
					domainList.clear();

					OCRequestUtility.sendOCSignUpDomainAvailableRequest(
							(ICacheModifiedListener) activityRef.get(),
							getApplicationContext(), emailId, true);
					lastEmail = emailId;
					tempMail = EncryptDecryptUtility.getDecryptedValue(
							"login_key", getApplicationContext());
					if (tempMail != null && tempMail.length() > 0
							&& tempMail.equalsIgnoreCase(emailId)) {
						if (domainEdit.getText() != null
								&& domainEdit.getText().toString().trim()
										.length() != 0) {
							// Rebuilds the stored domain the way initViews shows it. Stored "acme"
							// and "chat.example.com" give "acme.chat.example.com", so only that
							// exact text, ignoring case, survives.
							String lastDomain = Engage.domain + "."
									+ Engage.url;
							if (domainEdit.getText().toString().trim()
									.equalsIgnoreCase(lastDomain)) {
								domainEdit.setCompoundDrawables(null,
										null, null, null);
							} else {
								domainEdit.setText("");
								domainEdit.setHint(getResources().getString(
										R.string.enter_domain_url_txt));
								domainEdit.setCompoundDrawables(null,
										null, null, null);
							}
						} else {
							domainEdit.setText("");
							domainEdit.setHint(getResources().getString(
									R.string.enter_domain_url_txt));
							domainEdit.setCompoundDrawables(null, null,
									null, null);
						}
					} else {
						domainEdit.setText("");
						domainEdit.setHint(getResources().getString(
								R.string.enter_domain_url_txt));
						domainEdit.setCompoundDrawables(null, null, null,
								null);
					}
					if (domainAdapter != null) {
						domainAdapter.addAll(new ArrayList());
					}

				} else {
					domainList.clear();
					lastEmail = emailId;
					domainEdit.setText("");
					domainEdit.setHint(getResources().getString(
							R.string.enter_domain_url_txt));
					domainEdit.setCompoundDrawables(null, null, null, null);
					domainEdit.setClickable(true);
					domainEdit.setFocusable(true);
					domainEdit.setFocusableInTouchMode(true);
				}
			}
		}
	}

	/**
	 * Always writes "my email". The domain keys are written only for a non-empty domainUrl:
	 * "domain" gets the text before the first dot, for example "acme" from
	 * "acme.chat.example.com", and "server_url" gets what SubstringUtils.substringAfter returns
	 * after that dot. Without a dot both keys get the whole text. commit writes synchronously, so
	 * onStart can read the values back later.
	 */
	private void saveDomainPreferences() {
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
		editor = pref.edit();

		editor.putString("my email", loginId);
		if (domainUrl != null && domainUrl.trim().length()> 0) {
			String mDomain = domainUrl;
			String url = mDomain;
			int start = mDomain.indexOf(".");
			if (start > -1) {
				mDomain = mDomain
						.substring(0, start);
				url = SubstringUtils.substringAfter(url, ".",
						1);
			}
			editor.putString(
					"domain",
					mDomain);
			editor.putString(
					"server_url",
					url);
		}
		editor.commit();
	}

	/**
	 * Wipes the local account: preferences, database, the app folder on external storage, stored
	 * contacts, the three input fields and the session id. Engage.userChanged is raised first. The
	 * device wipe-out and disable paths call it.
	 */
	private void clearData() {
		Engage.userChanged = true;
		Utility.deleteAllPreferences((Context) activityRef
				.get());
		Utility.deleteDB((Context) activityRef.get());
		File f = new File(
				getString(R.string.sdcard_app_folder_path));
		Utility.deleteFolder(f);
		Utility.clearGContacts((Context) activityRef
				.get());
		domainEdit.setText("");
		userIdEdit.setText("");
		passwordEdit.setText("");
		Engage.sessionId = null;
	}

	/**
	 * Safe to call repeatedly, because each call replaces the listeners. The thank-you layout only
	 * wires the login and back buttons; the normal layout hides the back button and wires login,
	 * sign-up, advanced, forgot-password and settings.
	 */
	private void setListeners() {
		if (isSignUp) {
			findViewById(R.id.login_btn).setOnClickListener(
					this);
			findViewById(R.id.header_back_btn).setVisibility(
					View.VISIBLE);
			findViewById(R.id.header_back_btn)
					.setOnClickListener(this);
		} else {
			findViewById(R.id.header_back_btn).setVisibility(
					View.GONE);
			findViewById(R.id.header_back_btn)
					.setOnClickListener(null);
			findViewById(R.id.advance_btn).setOnClickListener(
					this);
			findViewById(R.id.login_btn).setOnClickListener(
					this);
			findViewById(R.id.signup_btn).setOnClickListener(
					this);
			findViewById(R.id.forgot_pass_text)
					.setOnClickListener(this);
			findViewById(R.id.settings_text).setOnClickListener(
					(View.OnClickListener) activityRef.get());
		}
	}

	/**
	 * Clears the static session fields before each login attempt so that nothing from the previous
	 * account is sent. Engage.url is not cleared here; handleLogin assigns it after validation.
	 * "isReconnect" is committed as false.
	 */
	private void resetEngageSession() {
		Engage.sessionId = "";
		Engage.loginId = "";
		Engage.password = "";
		Engage.domain = "";
		Engage.completeUrl = "";
		Engage.myFullName = "";
		Engage.myMentionName = "";
		Engage.myName = "";
		Engage.myUser = null;
		Engage.pushPort = 8089;
		Engage.pushUrl = "";
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PULSE_PREF,
				MODE_PRIVATE).edit();
		editor.putBoolean("isReconnect", false);
		editor.commit();
	}

	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return OCCache.responseHandler;
	}

	/**
	 * The superclass processes the transaction first. Unhandled results are posted to mHandler as
	 * what 1, arg1 the request type, arg2 3 for success or 4 for failure, and a HashMap in obj,
	 * which handleUI unpacks. Results the superclass marks handled only close the progress dialog.
	 */
	@Override
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d("LoginScreen", "cacheModified() - BEGIN");
		HashMap hashMap = mTransaction.mResponse.response;
		MResponse mResponse = super.cacheModified(mTransaction);

		int requestType = mTransaction.requestType;
		errorMessage = "";
		if (!mResponse.isHandled) {
			if (mResponse.isError) {
				errorMessage = mResponse.errorString;
				if (requestType == 251) {
					if (progressDialog != null
							&& UiUtility
									.isActivityAlive((Activity) activityRef
											.get())) {
						progressDialog.cancel();
					}
					// The failure map carries errorString, a code (the raw response's "CO" if
					// present, otherwise mResponse.code when it is not empty), and
					// "access"."status", which handleUI maps to the disabled or wiped-out
					// messages.
					HashMap loginFailedResponse = new HashMap();
					loginFailedResponse.put("errorString", errorMessage);
					if (hashMap.containsKey("CO"))
						loginFailedResponse.put("code", hashMap.get("CO"));
					else if (mResponse.code != null
							&& !mResponse.code.isEmpty()) {
						loginFailedResponse.put("code", mResponse.code);
					}
					if (hashMap.containsKey("access")
							&& ((HashMap) hashMap.get("access"))
									.containsKey("status")) {
						loginFailedResponse.put("status", ((HashMap) hashMap
								.get("access")).get("status"));
					}

					Message msg = mHandler.obtainMessage(1,
							requestType, 4, loginFailedResponse);
					mHandler.sendMessage(msg);
				} else if (requestType == 329) {
					HashMap map = new HashMap<>();
					map.put("errorString", errorMessage);
					map.put("code", mResponse.code);
					Message msg = mHandler.obtainMessage(1,
							requestType, 4, map);
					mHandler.sendMessage(msg);
				} else {
					if (progressDialog != null
							&& UiUtility
									.isActivityAlive((Activity) activityRef
											.get())) {
						progressDialog.dismiss();
					}
					// Both the error and success results of type 408 are posted as what -1 and
					// arg1 -162 with the message text as obj. This class's handleUI only reads
					// what 1.
					if (requestType == 408) {
						Message msgOb = mHandler.obtainMessage(
								-1, -162, 0, errorMessage);
						mHandler.sendMessage(msgOb);
					}
				}
			} else if (requestType == 251) {
				// Marks the bundle as no longer coming from the thank-you screen, so onStop does
				// not persist "from_thank_you" again after a successful login.
				if (b != null)
				{
					b.putBoolean("fromThankyou", false);
				}
				Message msg = mHandler.obtainMessage(1,
						requestType, 3, hashMap);
				mHandler.sendMessage(msg);
				if (Engage.isFirstTimeLogin) {
					AnalyticsUtility.sendEventOnScreen("a_login_screen",
							"login", "login_action", "new_user_count");
				}
			} else if (requestType == 329) {
				HashMap map = new HashMap();

				if (hashMap.containsKey("data")) {
					map.put("existDomainList", ((HashMap) hashMap.get("data"))
							.get("domain_urls"));
					// Assumes the transaction's extraInfo is a String array whose second element
					// is the email that was looked up.
					map.put("emailid", ((String[]) mTransaction.extraInfo)[1]);

					Message msg = mHandler.obtainMessage(1,
							requestType, 3, map);
					mHandler.sendMessage(msg);
				} else {
					// A success answer of type 329 without "data" is reported as a failure with
					// the malformed-URL message. The code is chosen in the same order as for type
					// 251.
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					map.put("errorString",
							getString(R.string.EXP_MALFORMED_URL));
					if (hashMap.containsKey("CO"))
						map.put("code", hashMap.get("CO"));
					else if (mResponse.code != null
							&& !mResponse.code.isEmpty()) {
						map.put("code", mResponse.code);
					}
					Message msg = mHandler.obtainMessage(1,
							requestType, 4, map);
					mHandler.sendMessage(msg);
				}
			} else if (requestType == 408) {
				if (progressDialog != null
						&& UiUtility
								.isActivityAlive((Activity) activityRef
										.get())) {
					progressDialog.cancel();
				}
				if (hashMap != null && hashMap.get("success") != null) {
					String message = (String) ((HashMap) hashMap
							.get("success")).get("message");
					Message msg = mHandler.obtainMessage(
							-1, -162,
							0, message);
					mHandler.sendMessage(msg);
				}
			}
		} else {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}

		Log.d("LoginScreen", "cacheModified() - END");

		return mResponse;
	}

	/**
	 * Inflates the normal layout and fills it from preferences and encrypted values. It then
	 * applies the "fromThankyou" and "URI" entries of the given bundle, which is b and not the
	 * platform's saved state, and finally starts the domain lookup for whatever email ended up in
	 * the field.
	 */
	private void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.oc_login_layout);

		findViewById(R.id.advance_btn).setVisibility(View.VISIBLE);

		userIdEdit = (EditText) findViewById(R.id.userid_edit);
		userIdEdit.setOnFocusChangeListener((View.OnFocusChangeListener) activityRef
				.get());
		passwordEdit = (EditText) findViewById(R.id.pwd_edit);
		domainEdit = (AutoCompleteTextView) findViewById(R.id.domain_edit);
		domainEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		domainEdit.setOnFocusChangeListener((View.OnFocusChangeListener) activityRef
				.get());
		userIdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		// Runs before the email field is filled, so it usually reports with the stored encrypted
		// login or the account email.
		checkDeviceWipedOrDisabled();
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			String versionName = packageInfo.versionName;
			if (versionName != null && versionName.length() > 0) {
				((TextView) findViewById(R.id.oc_login_version))
						.setText(String.format(getString(R.string.version), " "
								+ versionName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
		editor = pref.edit();

		// The stored domain is shown only when both parts are non-empty, joined by a dot. This is
		// the reverse of the split in saveDomainPreferences.
		Engage.loginId = pref.getString("login_id", "");
		Engage.password = pref.getString("password", "");
		Engage.domain = pref.getString("domain", "");
		Engage.url = pref.getString("server_url", "");

		userIdEdit.setText(EncryptDecryptUtility.getDecryptedValue(
				"login_key", getApplicationContext()));

		passwordEdit.setText(EncryptDecryptUtility.getDecryptedValue(
				"password_key", getApplicationContext()));

		if (Engage.domain.length() > 0 && Engage.url.length() > 0) {
			domainEdit.setText(Engage.domain + "." + Engage.url);
		}

		SharedPreferences pref1 = getSharedPreferences(
				Constants.SETTINGS_SHARED_PREF_NAME, MODE_PRIVATE);
		SharedPreferences pref2 = getSharedPreferences(Constants.PULSE_PREF,
				MODE_PRIVATE);
		SharedPreferences.Editor editor2 = pref2.edit();
		boolean isNotificationChecked = pref1.getBoolean(
				"push_notification_pref", true);
		Log.d("LoginScreen", "subscribePush() - isPushNotificationEnabled "
				+ isNotificationChecked);
		Log.d("LoginScreen",
				"subscribePush() - mPrefs.getString(Constants.C2DM_SENDER_ID) "
						+ pref2.getString("c2dm_id", "YOUR_SENDER_ID"));
		// Every time the view is built, "login_clicked" is reset to false before the device token
		// registration.
		editor2.putBoolean("login_clicked", false);
		editor2.commit();
		Utility.registerForDeviceToken((Context) activityRef.get(),
				"YOUR_SENDER_ID");
		passwordEdit.setOnEditorActionListener(editorActionListener);
		domainEdit.setOnEditorActionListener(editorActionListener);
		((TextView) findViewById(R.id.settings_text))
				.setText(Html.fromHtml(getString(R.string.login_settings_str)));

		Utility.setEmojiFilter(userIdEdit);
		Utility.setEmojiFilter(passwordEdit);
		Utility.setEmojiFilter(domainEdit);

		findViewById(R.id.sso_login_btn).setOnClickListener((View.OnClickListener) activityRef.get());

		// After sign-up, the email and domain are restored, or resetDomainField picks a domain
		// when none was given. The password field gets focus with the keyboard shown, and the
		// values are persisted through saveDomainPreferences.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("fromThankyou")) {
				String temp1 = savedInstanceState.getString("loginid");
				String temp2 = savedInstanceState.getString("domainURL");

				if (temp1 != null && temp1.trim().length() > 0) {
					userIdEdit.setText(temp1);
					if (temp2 != null && temp2.trim().length() > 0) {
						domainEdit.setText(temp2);
					} else {
						resetDomainField(temp1);
					}
				}

				passwordEdit.requestFocus();

				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if (mgr != null) {
					mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}

				loginId = userIdEdit.getText().toString();
				domainUrl = domainEdit.getText().toString();
				saveDomainPreferences();
			}
			String uriAsString = savedInstanceState.getString("URI");
			if (uriAsString != null) {
				// The link may arrive HTML-escaped, so "&amp;" is turned back into "&" before the
				// query parameters are read. A supplied domain_url also opens the domain row and
				// hides the advanced button.
				Uri uri = Uri.parse(uriAsString.replace("&amp;", "&"));
				String pwd = uri.getQueryParameter("pass");
				String user_name = uri.getQueryParameter("user_name");
				String domain_url = uri.getQueryParameter("domain_url");
				if (pwd != null) {
					passwordEdit.setText(pwd);
				} else if (user_name != null || domain_url != null) {
					// a stored password belongs to the stored account only
					passwordEdit.setText("");
				}
				if (user_name != null)
					userIdEdit.setText(user_name);
				if (domain_url != null) {
					domainEdit.setText(domain_url);
					findViewById(R.id.advance_btn).setVisibility(View.GONE);
					findViewById(R.id.domain_edit_layout).setVisibility(
							View.VISIBLE);
				}
			}
		}
		checkEmailDomain(userIdEdit.getText().toString());
	}

	/**
	 * The Done key on the password or domain field starts a login. Returning false leaves the
	 * editor's default action in place.
	 */
	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				handleLogin();
			}
			return false;
		}
	};

	/**
	 * Returns true only after the login request has been sent. Every validation or network failure
	 * shows a toast and returns false, and leaves the progress dialog unopened.
	 */
	private boolean handleLogin() {

		Log.d("LoginScreen", "handleLogin() - BEGIN");

		String pwd = null;
		String dom = null;

		if (!isSignUp) {
			loginId = userIdEdit.getText().toString().trim();

			SharedPreferences pref = getSharedPreferences(
					Constants.SETTINGS_SHARED_PREF_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			String lastDomainURL = domainEdit.getText().toString().trim();
			String tempEmailID = userIdEdit.getText().toString().trim();

			String lastUser = "";
			if (Engage.domain != null && Engage.url != null) {
				lastUser = EncryptDecryptUtility.getDecryptedValue(
						"login_key", getApplicationContext())
						+ "::"
						+ Engage.domain
						+ "."
						+ Engage.url;
			}

			// a different user or domain gets push notifications enabled again
			if (!lastUser.equals(tempEmailID + "::" + lastDomainURL)) {
				editor.putBoolean("push_notification_pref", true);
				editor.commit();
			}

			resetEngageSession();
			pwd = passwordEdit.getText().toString();
			domainUrl = domainEdit.getText().toString().trim();

			Log.w("LS", "ID:" + loginId);
			Log.w("LS", "DOMAIN:" + domainUrl);
			// Focus goes to the first empty field in the order email, password, domain.
			if (loginId == null || loginId.length() == 0
					|| pwd.length() == 0 || domainUrl == null
					|| domainUrl.length() == 0) {
				OCUtility.showToast(
						this,
						getString(R.string.login_validation_msg),
						Toast.LENGTH_SHORT);

				if ((loginId == null || loginId.length() == 0)
						&& userIdEdit != null) {
					userIdEdit.requestFocus();
				} else if (pwd.length() == 0 && passwordEdit != null) {
					passwordEdit.requestFocus();
				} else if ((domainUrl == null
						|| domainUrl.length() == 0 && domainEdit != null)) {
					domainEdit.requestFocus();
				}
				return false;
			}
			// In normal mode the typed domain must pass sanitaizDomain and then isValidServerUrl.
			// Sign-up mode sanitizes the extra without that check.
			dom = Utility.sanitaizDomain(domainUrl);
			if(!Utility.isValidServerUrl(dom))
			{
				OCUtility.showToast(
						this,
						getString(R.string.domain_incorrect),
						Toast.LENGTH_SHORT);

				if (domainEdit != null) {
					domainEdit.requestFocus();
				}

				return false;
			}
		} else {
			resetEngageSession();
			pwd = passwordEdit.getText().toString();
			Log.w("LS", "ID:" + loginId);
			Log.w("LS", "DOMAIN:" + domainUrl);
			if (pwd.length() == 0) {
				OCUtility.showToast(
						this,
						getString(R.string.pwd_validation_msg),
						Toast.LENGTH_SHORT);

				passwordEdit.requestFocus();
				return false;
			}
			// In sign-up mode loginId and domainUrl still hold the extras set in onStart, so only
			// the password is checked.
			dom = Utility.sanitaizDomain(domainUrl);
		}


		if (!Utility.isNetworkAvailable(getApplicationContext())) {
			OCUtility.showToast(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT);
			return false;
		}

		// Only the encrypted forms are kept in the Engage statics. The plain loginId and pwd go to
		// sendOCLoginRequest.
		Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key",
				pwd, getApplicationContext());
		Engage.loginId = EncryptDecryptUtility.getEncryptedValue("login_key",
				loginId, getApplicationContext());
		Log.d("Normal LoginId " + Engage.loginId, "");
		Utility.hideKeyboard((Activity) activityRef.get());
		showProgressDialog();


		// "acme.chat.example.com" gives domain "acme", and url gets what substringAfter returns
		// after the first dot. Text without a dot puts the whole value in Engage.domain and leaves
		// Engage.url unchanged. completeUrl and JSON_GET_URL are rebuilt from the two parts.
		Engage.url = dom;
		Engage.domain = "";
		if (Engage.url != null && Engage.url.trim().length() > 0) {
			int start = Engage.url.indexOf(".");
			if (start > -1) {
				Engage.domain = Engage.url.substring(0, start);
				Engage.url = SubstringUtils.substringAfter(Engage.url, ".", 1);
			} else {
				Engage.domain = Engage.url;
			}
			Engage.completeUrl = "https://" + Engage.domain + "."+ Engage.url;

		}

		Constants.JSON_GET_URL = "https://" + Engage.domain + "."
				+ Engage.url + "/api/";

		SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("is_google_login", false);
		// A log out left "last_logged_in" true, and handleOCLogin drops a login answer while it is;
		// absent, it reads as logged out everywhere else until the answer sets it false.
		editor.remove("last_logged_in");
		editor.commit();

		Log.w("LS", "Device ID:"+Utility.getDeviceId((Context) activityRef.get()));
		Log.w("LS", "Device token:"+Utility.getDeviceToken((Context) activityRef.get()));

		OCRequestUtility.sendOCLoginRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), loginId, pwd);

		Log.d("LoginScreen", "handleLogin() - END");
		return true;
	}

	/**
	 * Turns the domain field into a picker for domainList. It adds a down arrow, hides the
	 * keyboard, and makes the field unfocusable so that touches open the list instead of editing.
	 * A new adapter is bound to the shared domainList on each call, with threshold 0 and an empty
	 * filter, so every entry is listed without typing. Existing text is kept only for the stored
	 * user.
	 */
	private void showDomainDropdown() {
		Drawable img = domainEdit.getCompoundDrawables()[2];
		domainEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.theme_down_arrow, 0);
		if (domainEdit.hasFocus()) {
			Utility.hideKeyboard((Activity) activityRef.get());
		}
		domainEdit.setFocusableInTouchMode(false);
		domainEdit.setFocusable(false);
		domainEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only an ACTION_DOWN while the right-hand drawable is set opens the list.
				// Returning false lets the view still process the event.
				if (domainEdit.getCompoundDrawables()[2] == null
						|| event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				if (domainAdapter != null && domainAdapter.getFilter() != null) {
					domainEdit.setFocusableInTouchMode(false);
					domainEdit.setFocusable(false);
					Utility.hideKeyboard((Activity) activityRef.get());
					domainEdit.showDropDown();
					return false;
				}
				return domainEdit.onTouchEvent(event);
			}
		});
		domainAdapter = new CustomArrayAdapter((Context) activityRef.get(),
				R.layout.dropdown_item, domainList, domainEdit);
		domainEdit.setAdapter(domainAdapter);
		domainEdit.setThreshold(0);

		String tempMail = EncryptDecryptUtility.getDecryptedValue("login_key",
				getApplicationContext());
		if (tempMail != null && tempMail.length() > 0
				&& tempMail.equalsIgnoreCase(userIdEdit.getText().toString().trim())) {
			if (domainEdit.getText().toString().length() == 0) {
				domainEdit.setText("");
				domainEdit.setHint(getResources().getString(
						R.string.select_domain_url_txt));
			}
		} else {
			domainEdit.setText("");
			domainEdit.setHint(getResources().getString(
					R.string.select_domain_url_txt));
		}

		if (domainAdapter.getFilter() != null)
			domainAdapter.getFilter().filter("");
	}

	/**
	 * Precondition: domainList holds at least one entry, because get(0) fills the field and the
	 * adapter is then removed. On any touch the field becomes editable and shows a clear icon. An
	 * ACTION_UP on that icon empties the field. For example, with width 600, right padding 20 and
	 * a 48-wide icon, only x values above 532 hit the icon.
	 */
	private void selectSingleDomain() {
		domainEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				domainEdit.setClickable(true);
				domainEdit.setFocusable(true);
				domainEdit.setFocusableInTouchMode(true);
				domainEdit
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_clear, 0);
				final int DRAWABLE_RIGHT = 2;
				if (domainEdit.getCompoundDrawables()[DRAWABLE_RIGHT] == null
						|| event.getX() <= (domainEdit.getWidth()
								- domainEdit.getPaddingRight() - domainEdit
									.getCompoundDrawables()[DRAWABLE_RIGHT]
									.getIntrinsicWidth())) {
					return domainEdit.onTouchEvent(event);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					domainEdit.setText("");
					domainEdit.setHint(getResources().getString(
							R.string.enter_domain_url_txt));
					domainEdit.setCompoundDrawables(null, null, null, null);
					return false;
				}
				return domainEdit.onTouchEvent(event);

			}
		});
		domainEdit.setText((CharSequence) domainList.get(0));
		domainEdit.setAdapter(null);
	}

	/**
	 * Wipe-out wins over disable when both flags are set ("WO" before "D"). The email falls back
	 * from the field to the stored encrypted login, then to Utility.getUserEmailID. The status is
	 * reported only when Cache.deviceDisableStatus is "DP" or "WP", but local data is cleared in
	 * every flagged case.
	 */
	private void checkDeviceWipedOrDisabled() {
		SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF,
				MODE_PRIVATE);
		boolean isDeviceWipedout = pref.getBoolean("device_wiped_out", false);
		boolean isDeviceDisabled = pref.getBoolean("device_disabled", false);
		if (isDeviceWipedout || isDeviceDisabled) {
			String status = "";
			if (isDeviceWipedout) {
				status = "WO";
			} else if (isDeviceDisabled) {
				status = "D";
			}
			String userEmail = userIdEdit.getText().toString();

			if (userEmail == null || userEmail.length() == 0) {
				userEmail = EncryptDecryptUtility.getDecryptedValue(
						"login_key", (Context) activityRef.get());
			}
			if (userEmail == null || userEmail.length() == 0) {
				userEmail = Utility
						.getUserEmailID((Context) activityRef.get());
			}

			if (Cache.deviceDisableStatus.equalsIgnoreCase("DP")
					|| Cache.deviceDisableStatus.equalsIgnoreCase("WP")) {
				RequestUtility.sendDeviceWipedOut(
						(ICacheModifiedListener) activityRef.get(),
						(Context) activityRef.get(), status, userEmail);
			}

			clearData();
		}
	}

	@Override
	public void handleUI(Message msg) {

		// Only messages posted by cacheModified or onActivityResult with what 1 are handled here.
		// arg1 is the request type and arg2 is 3 for success or 4 for failure.
		if (msg.what == 1) {
			switch (msg.arg1) {
			case 251:
				// arg2: 3 on success, 4 on failure
				switch (msg.arg2) {
				case 3:
					if (progressDialog != null) {
						progressDialog.cancel();
					}

					HashMap responseMap = (HashMap) msg.obj;
					// A login answer either carries "isLoginSuccess" or, when it lacks that key, a
					// "domainurl" list of domains the email belongs to.
					if (responseMap.get("isLoginSuccess") != null) {
						loginSuccess = (Boolean) responseMap
								.get("isLoginSuccess");
						if (loginSuccess) {

							SharedPreferences pref;
							SharedPreferences.Editor editor;
							pref = getSharedPreferences(Constants.PULSE_PREF,
									MODE_PRIVATE);
							editor = pref.edit();
							editor.putBoolean(
									"isPasscodeScreenShown", true);
							editor.putBoolean("ENTER_PIN_SHOWN",
									false);
							editor.commit();
							EngageApp.registerUncaughtExceptionHandler();
							// On success the route goes to SetPasswordScreen on a first login,
							// back to the share flow when opened from a share, or to the home
							// screen. When Utility.setPasscodeScreen returns true no screen is
							// started here; onActivityResult with request 200 and RESULT_OK later
							// opens home.
							if (Engage.isFirstTimeLogin) {
								finish();
								Intent setPassword = new Intent(
										(Context) activityRef.get(),
										SetPasswordScreen.class);
								isActivityPerformed = true;
								startActivity(setPassword);
								UiUtility
										.startActivityTransition((Activity) activityRef
												.get());
							} else if (fromShare) {
								Intent i = getIntent();
								Intent colleListIntent = new Intent(this,
										OCColleagueListForShare.class);
								// Actions other than ACTION_SEND, such as multiple sends, carry a
								// stream list. A single text/plain send carries EXTRA_TEXT. Type
								// and action are copied either way so the share target can read
								// them.
								if (!Intent.ACTION_SEND.equals(i.getAction())) {
									colleListIntent.putExtra(Intent.EXTRA_STREAM,
											i.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
								} else if (Intent.ACTION_SEND.equals(i
										.getAction())) {
									if (Intent.ACTION_SEND.equals(i.getAction())
											&& i.getType().equalsIgnoreCase(
											"text/plain")) {
										colleListIntent.putExtra(Intent.EXTRA_TEXT,
												i.getStringExtra(Intent.EXTRA_TEXT));
									}
								}
								colleListIntent.setType(i.getType());
								colleListIntent.setAction(i.getAction());
								startActivity(colleListIntent);
								finish();
							} else if (!Utility.setPasscodeScreen((Context) activityRef
									.get())) {
								finish();

								Intent homeScreen = new Intent(
										(Context) activityRef.get(),
										OCNewHomeScreen.class);

								isActivityPerformed = true;
								homeScreen.putExtra("from_login", true);
								startActivity(homeScreen);
								UiUtility
										.startActivityTransition((Activity) activityRef
												.get());
							}
						}

					} else if (responseMap.containsKey("domainurl")) {
						ArrayList domain_urls = (ArrayList) ((HashMap) responseMap
								.get("domainurl")).get("domain_url");
						CustomErrorDialog dialog = new CustomErrorDialog(
								(Context) activityRef.get());
						// An empty list means the email belongs to no domain. Otherwise an error
						// is shown, and the returned domains are offered: a single one is filled
						// in and several open the dropdown.
						if (domain_urls.size() == 0) {
							dialog.showDialog((Context) activityRef.get(),
									getResources().getString(
											R.string.err_not_part_of_domain));
						} else {
							dialog.showDialog(
									(Context) activityRef.get(),
									getResources().getString(
											R.string.bad_request_validation_msg));

						}
						if (domain_urls.size() > 0) {

							domainList.clear();
							domainList.addAll(domain_urls);
							if (domain_urls.size() == 1) {
								selectSingleDomain();
							} else {
								showDomainDropdown();
							}
						}
					}
					break;
				case 4:
					HashMap errorResponse = (HashMap) msg.obj;
					String errorMsg = (String) errorResponse.get("errorString");
					String errorCode = "";
					String status = "";
					if (errorResponse.containsKey("code"))
						errorCode = (String) errorResponse.get("code");
					if (errorResponse.containsKey("status"))
						status = (String) errorResponse.get("status");
					if (errorMsg != null && errorMsg.trim().length() > 0) {

						CustomErrorDialog dialog = new CustomErrorDialog(
								(Context) activityRef.get());
						// Status "D" or "DP" shows the disabled message, and "WO" or "WP" shows
						// the wiped-out message, both with the app name. Any other status shows
						// the server text. The device flags are checked again right after.
						if (status.equalsIgnoreCase("D")
								|| status.equalsIgnoreCase("DP")) {
							dialog.showDialog((Context) activityRef.get(),
									String.format(
											getString(R.string.disabled_app_messages),
											Utility.getApplicationName((Context) activityRef
													.get())));
						} else if (status.equalsIgnoreCase("WO")
								|| status.equalsIgnoreCase("WP")) {
							dialog.showDialog((Context) activityRef.get(),
									String.format(
											getString(R.string.wipedout_message),
											Utility.getApplicationName((Context) activityRef
													.get())));
						} else {
							dialog.showDialog((Context) activityRef.get(),
									errorMsg);
						}
						checkDeviceWipedOrDisabled();

					}
					// Both codes empty the password field so that the rejected password is not
					// submitted again.
					if (errorCode.equals("DEVICE_DISABLED")
							|| errorCode.equals("ACCOUNT_SUSPENDED")) {
						passwordEdit.setText("");
					}
					if(status!=null && status.equalsIgnoreCase("D") || status.equalsIgnoreCase("WO")) {
						clearData();
					}
					break;
				}
				break;
			case 329:
				switch (msg.arg2) {
				case 3:
					HashMap response = (HashMap) msg.obj;
					ArrayList exisDomainList = (ArrayList) response
							.get("existDomainList");

					// One domain is filled in directly and several open the dropdown. An empty or
					// missing list only detaches the adapter, leaving the field free for typing.
					if (exisDomainList != null && exisDomainList.size() > 0) {
						domainList.clear();
						domainList.addAll(exisDomainList);
						if (exisDomainList.size() == 1) {
							selectSingleDomain();
						} else {
							showDomainDropdown();
						}
					} else {
						domainEdit.setAdapter(null);
					}

					break;
				case 4:
					HashMap eresponse = (HashMap) msg.obj;
					String msgText = (String) eresponse.get("errorString");
					String code = (String)eresponse.get("code");
					if (msgText != null && msgText.trim().length() > 0) {
						// Errors coded "server_error_code" are not shown as a toast. The field's
						// drawables are removed in every failure case.
						if(code==null || !code.equals("server_error_code"))
							OCUtility.showToast((Context)activityRef.get(), msgText,Toast.LENGTH_SHORT);
					}
					domainEdit.setCompoundDrawables(null, null, null, null);

					break;
				}
				break;
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 200 with RESULT_OK goes straight to the home screen, marked as coming from
		// login.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			finish();

			Intent homeScreen = new Intent(
					(Context) activityRef.get(),
					OCNewHomeScreen.class);
			isActivityPerformed = true;
			homeScreen.putExtra("from_login", true);
			startActivity(homeScreen);
			UiUtility
					.startActivityTransition((Activity) activityRef
							.get());
		} else if (resultCode == RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
					// Request 10 is the single sign-on screen started from sso_login_btn. An
					// "Access_Error" is reported as a failed type-251 login through handleUI and
					// stops processing. Without it, "User_Session" must hold at least four fields.
					case 10:

						String userSession = data.getStringExtra("User_Session");
						String accessError = "";
						if (data.hasExtra("Access_Error")) {
							accessError = data.getStringExtra("Access_Error");
							if (accessError != null && accessError.length() > 0) {
								if (activityRef != null && activityRef.get()
										!= null && UiUtility
										.isActivityAlive((Activity) activityRef
												.get())) {
									HashMap map = new HashMap();
									map.put("errorString", accessError);
									map.put("isDomainShow", false);
									Message msg = mHandler.obtainMessage(1,
											251, 4, map);
									mHandler.sendMessage(msg);
								}
							}
							return;
						}

						// "%2C" becomes ":" before splitting, and "%3A" is decoded only in the
						// expiry after the split, so that colons in the time do not create extra
						// fields. For example, "s%2Cabc%2Cacme.chat.example.com%2C..." gives
						// session id "abc" and domain "acme.chat.example.com".
						String[] tokens = (userSession.replaceAll("%2C", ":")).split(":");
						Engage.sessionId = tokens[1];
						Engage.url = Utility.sanitaizDomain(tokens[2]);
						String expire1 = tokens[3];
						expire1 = expire1.replaceAll("\\+", " ").replaceAll("\\%3A",
								":");
						long expire2 = TimeUtility.formatDateWithZone(expire1);
						Log.d("LoginView", "onClick() :: Cookie expire time !!" + expire2);
						SharedPreferences pref1 = getSharedPreferences(Constants.PULSE_PREF,
								MODE_PRIVATE);
						SharedPreferences.Editor googleLoginEditor = pref1.edit();
						googleLoginEditor.putLong("expire_time", expire2);
						googleLoginEditor.putBoolean("is_google_login", true);
						// The domain keys are written only when a domain was parsed. The same
						// editor is committed again by the registration branches below.
						googleLoginEditor.remove("last_logged_in"); // as in handleLogin
						Engage.isDemo = false;

						Engage.domain = "";
						if (Engage.url != null && Engage.url.trim().length() > 0) {
							int start = Engage.url.indexOf(".");
							if (start > -1) {
								Engage.domain = Engage.url.substring(0, start);
								Engage.url = SubstringUtils.substringAfter(Engage.url, ".", 1);
							} else {
								Engage.domain = Engage.url;
							}
							googleLoginEditor.putString("domain", Engage.domain);
							googleLoginEditor.putString("server_url", Engage.url);
						}
						googleLoginEditor.commit();

						Engage.loginUrl = "https://" + Engage.domain + "."
								+ Engage.url + "/mobile/pulse/process_secure_login_request";

						Engage.completeUrl = "https://" + Engage.domain + "."
								+ Engage.url + "/mobile/pulse/process_request";

						Constants.JSON_GET_URL = "https://" + Engage.domain + "."
								+ Engage.url + "/api/";
						showProgressDialog();
						Log.d("LoginView", "onClick() :: CLEANING UP DB!!");

						// Before Android P, the stored "c2dm_id" decides the path. An empty id
						// registers with the fixed sender id. A different id first unregisters an
						// existing device token, then registers. An equal id sends the login
						// request directly. The registration branches store "login_clicked" true
						// and empty credentials instead of logging in here.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

							Intent registrationIntent = new Intent(
									"com.google.android.c2dm.intent.REGISTER");
							registrationIntent.setPackage("com.google.android.gsf");
							registrationIntent.putExtra("app",
									PendingIntent.getBroadcast(getApplicationContext(),
											0, new Intent(), KUtility.INSTANCE.getPendingIntentFlag()));

							if (pref1.getString("c2dm_id", "YOUR_SENDER_ID").trim().length() <= 0) {
								registrationIntent.putExtra("sender", "YOUR_SENDER_ID");
								googleLoginEditor.putString("c2dm_id", "YOUR_SENDER_ID");
								googleLoginEditor.putBoolean("login_clicked", true);
								googleLoginEditor.putString("login_id", "");
								googleLoginEditor.putString("pwd", "");

								googleLoginEditor.commit();

								startService(registrationIntent);
							} else if (!"YOUR_SENDER_ID".equalsIgnoreCase(pref1
									.getString("c2dm_id", "YOUR_SENDER_ID"))) {

								if (Engage.deviceToken != null
										&& Engage.deviceToken.trim().length() > 0) {
									Intent unregIntent = new Intent(
											"com.google.android.c2dm.intent.UNREGISTER");
									unregIntent.putExtra(
											"app",
											PendingIntent.getBroadcast(this, 0,
													new Intent(), KUtility.INSTANCE.getPendingIntentFlag()));
									startService(unregIntent);
								}

								registrationIntent.putExtra("sender", "YOUR_SENDER_ID");
								googleLoginEditor.putString("c2dm_id", "YOUR_SENDER_ID");
								googleLoginEditor.putBoolean("login_clicked", true);
								googleLoginEditor.putString("login_id", "");
								googleLoginEditor.putString("pwd", "");

								googleLoginEditor.commit();
								startService(registrationIntent);

								Log.d("OCC2DMReceiver", "--------------------------------"
										+ "YOUR_SENDER_ID");
							} else {
								Log.w("LS", "Device ID:"+Utility.getDeviceId((Context) activityRef.get()));
								Log.w("LS", "Device token:"+Utility.getDeviceToken((Context) activityRef.get()));
								OCRequestUtility.sendOCLoginRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), "", "");
							}
						} else {
							Log.w("LS", "Device ID:"+Utility.getDeviceId((Context) activityRef.get()));
							Log.w("LS", "Device token:"+Utility.getDeviceToken((Context) activityRef.get()));
							OCRequestUtility.sendOCLoginRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), "", "");
						}
						break;
				}
			}
		}
		// Runs for every result, including after finish().
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		isActivityPerformed = false;
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("LoginScreen", "onCreate() - BEGIN");
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference(this);


		// The views are not built here; onStart builds them from b on every start.
		b = getIntent().getExtras();
		if (b != null && b.containsKey("fromShare")) {
			fromShare = b.getBoolean("fromShare");
		}

		SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF,
				MODE_PRIVATE);
		pref.edit().putInt("domain_app_type", 6)
				.commit();


		OCUtility.cancelAlarmForNotification(getApplicationContext());

		Log.d("LoginScreen", "onCreate() - END");
	}

	@Override
	public void onClick(View view) {

		// Every click sets the flag, including clicks on buttons that only toggle views.
		isActivityPerformed = true;

		switch (view.getId()) {
		case R.id.header_back_btn: {

			// Leaves sign-up mode and rebuilds the normal layout from the same extras.
			isSignUp = false;
			initViews(b);
			setListeners();
			break;
		}
		case R.id.login_btn:
			handleLogin();
			break;
		case R.id.advance_btn: {


			View domainLayout = findViewById(R.id.domain_edit_layout);
			View imgUp = findViewById(R.id.advance_img_up);
			View imgDown = findViewById(R.id.advance_img_down);
			// The advanced button hides itself on first use and the domain row toggles its
			// visibility. Both arrow images stay hidden either way.
			findViewById(R.id.advance_btn).setVisibility(
					View.GONE);

			if (domainLayout.getVisibility() == View.GONE)
			{
				domainLayout.setVisibility(View.VISIBLE);
				imgUp.setVisibility(View.GONE);
				imgDown.setVisibility(View.GONE);
			}
			else {
				domainLayout.setVisibility(View.GONE);
				imgUp.setVisibility(View.GONE);
				imgDown.setVisibility(View.GONE);
			}
			break;
		}

		case R.id.signup_btn:

			Intent signUpScreen = new Intent(this, NewSignUpScreen.class);

			startActivity(signUpScreen);
			UiUtility.startActivityTransition((Activity) activityRef.get());
			break;
		case R.id.settings_text:
			Intent intent = new Intent(this,
					OCShortSettingsScreenActivity.class);
			intent.putExtra("uName", userIdEdit.getText().toString().trim());
			intent.putExtra("domainName", domainEdit.getText().toString()
					.trim());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_top);

			break;
		case R.id.forgot_pass_text:
			Intent forGotPwdScreen = new Intent(this,
					ForgotPasswordScreen.class);
			forGotPwdScreen
					.putExtra("DomainURL", domainEdit.getText().toString().trim());
			forGotPwdScreen.putExtra("LoginID", userIdEdit.getText().toString().trim());
			startActivity(forGotPwdScreen);
			UiUtility.startActivityTransition((Activity) activityRef.get());
			break;
		case R.id.chk_spam_txt:
			showProgressDialog();
			// Resends the password using the email, domain id and domain taken from the sign-up
			// extras in onStart.
			OCRequestUtility.sendOCResendPasswordRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), loginId, domainId, domainUrl);
			break;

		case R.id.sso_login_btn:
			Intent gAppIntent = new Intent((Context) activityRef.get(),
					GAppsLoginView.class);

			gAppIntent.putExtra("DomainURL", domainEdit.getText().toString()
					.trim());
			gAppIntent.putExtra("from", (byte) 2);

			isActivityPerformed = true;
			// Request code 10 is matched in onActivityResult, which parses the returned session.
			startActivityForResult(gAppIntent, 10);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		Log.d("LoginScreen", "onDestroy() - start");
		super.onDestroy();
		Log.d("LoginScreen", "onDestroy() - END");
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// When the domain field loses focus with a single known domain, its clear icon is removed.
		if (v instanceof AutoCompleteTextView) {
			if (!hasFocus) {
				if (domainList != null && domainList.size() == 1) {
					domainEdit.setCompoundDrawables(null, null, null, null);
				}
			}
		} else if (v instanceof EditText) {
			// Only the email and domain fields get this listener in initViews, so this branch is
			// the email field, on both gaining and losing focus. In sign-up mode temp stays "" and
			// checkEmailDomain returns at once. A changed email empties domainList before
			// resetDomainField runs, so a domain typed for the old email is cleared.
			String temp = "";
			if (!isSignUp) {

				temp = userIdEdit.getText().toString().trim();
				if (temp != null && temp.length() > 0 && lastEmail != null
						&& !lastEmail.equalsIgnoreCase(temp)) {
					domainList.clear();
				}
				resetDomainField(temp);
			}
			checkEmailDomain(temp);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open domain dropdown, then takes the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (domainEdit != null) {
				domainEdit.dismissDropDown();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		Log.d("LoginScreen", "onResume() - BEGIN");

		super.onResume();
		setListeners();
		if (!loginSuccess) {
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
			} catch (Exception e) {
			}
		}

		// The push service's application instance is used only to reach the static tracker list,
		// which is emptied.
		if (PushService.getPushService() != null) {
			EngageApp app = (EngageApp) PushService.getPushService()
					.getApplication();
			EngageApp.mTrackers.clear();
		}
		Log.d("LoginScreen", "onResume() - END");
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d("LoginScreen", "onServiceStartCompleted() : BEGIN ");

		super.onServiceStartCompleted();

		if (activityRef == null || activityRef.get() == null) {
			activityRef = new WeakReference(this);
		}
		isSignUp = false;
		// When the sign-up layout is showing it has no email field, so the normal layout is
		// inflated first.
		if ((userIdEdit = (EditText) findViewById(R.id.userid_edit)) == null) {
			setContentView(R.layout.oc_login_layout);
			userIdEdit = (EditText) findViewById(R.id.userid_edit);
		}

		passwordEdit = (EditText) findViewById(R.id.pwd_edit);
		domainEdit = (AutoCompleteTextView) findViewById(R.id.domain_edit);
		domainEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
		editor = pref.edit();

		Engage.loginId = pref.getString("login_id", "");
		Engage.password = pref.getString("password", "");
		Engage.domain = pref.getString("domain", "");
		Engage.url = pref.getString("server_url", "");

		userIdEdit.setText(EncryptDecryptUtility.getDecryptedValue(
				"login_key", getApplicationContext()));

		passwordEdit.setText(EncryptDecryptUtility.getDecryptedValue(
				"password_key", getApplicationContext()));

		if (Engage.domain.length() > 0 && Engage.url.length() > 0) {
			domainEdit.setText(Engage.domain + "." + Engage.url);
		}

		// The lookup is sent directly without updating lastEmail, so a later checkEmailDomain for
		// the same address sends it again.
		if (userIdEdit != null && userIdEdit.getText() != null
				&& userIdEdit.getText().length() > 0) {
			if (Utility.isValidEmail(userIdEdit.getText().toString())) {
				OCRequestUtility
						.sendOCSignUpDomainAvailableRequest(
								(ICacheModifiedListener) activityRef
										.get(),
								getApplicationContext(), userIdEdit.getText()
										.toString(), true);
			} else {
				domainEdit.setText("");
				domainEdit.setHint(getResources().getString(
						R.string.enter_domain_url_txt));
				domainEdit.setClickable(true);
				domainEdit.setFocusable(true);
				domainEdit.setFocusableInTouchMode(true);
			}
		}
		setListeners();
		if (!loginSuccess) {
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
			} catch (Exception e) {
			}
		}

		Log.d("LoginScreen", "onServiceStartCompleted() : END ");
	}

	@Override
	protected void onStart() {
		Log.d("LoginScreen", "onStart() - start");
		super.onStart();


		// Reset on each start so the domain lookup runs again for the prefilled email.
		lastEmail = "";
		domainList.clear();
		if (b != null) {
			isSignUp = b.getBoolean("fromSignUp");
			if (isSignUp) {
				setContentView(R.layout.new_oc_thank_you_layout);

				Utility.hideKeyboard((Activity) activityRef.get());
				Linkify.addLinks(
						((TextView) findViewById(R.id.chk_spam_txt)),
						Linkify.ALL);
				findViewById(R.id.chk_spam_txt).setOnClickListener(
						(View.OnClickListener) activityRef.get());

				// The thank-you layout uses its own password field id. loginId, domainUrl and
				// domainId come from the sign-up extras and are saved at once through
				// saveDomainPreferences.
				passwordEdit = (EditText) findViewById(R.id.password_edit);
				passwordEdit.setText("");
				passwordEdit.requestFocus();
				loginId = b.getString("loginid");
				domainUrl = b.getString("domainURL");
				domainId = b.getString("domainID");
				passwordEdit.setOnEditorActionListener(editorActionListener);
				((TextView) findViewById(R.id.email_id)).setText(loginId);

				Utility.setEmojiFilter(passwordEdit);
				saveDomainPreferences();

			} else {

				initViews(b);
			}
		} else {
			isSignUp = false;
			SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
			// Without extras, a sign-up that finished earlier is replayed from preferences. The
			// domain is rebuilt as domain + "." + server_url, matching the split in
			// saveDomainPreferences.
			boolean iFromThankYou = pref.getBoolean("from_thank_you", false);
			if (iFromThankYou)
			{
				b = new Bundle();
				b.putBoolean("fromThankyou", iFromThankYou);
				b.putString("loginid", pref.getString("my email", ""));
				b.putString("domainURL", pref.getString("domain", "") + "."
						+ pref.getString("server_url", ""));
			}
			initViews(b);
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		Log.d("LoginScreen", "onStart() - END");
	}

	@Override
	protected void onStop() {
		super.onStop();
		isSignUp = false;
		// The flag is persisted only when it is true, so a later start without extras can rebuild
		// the thank-you values. "fromSignUp" is cleared in b so the next onStart builds the normal
		// layout.
		if (b != null && b.getBoolean("fromThankyou", false)) {
			b.putBoolean("fromSignUp", false);
			SharedPreferences pref;
			SharedPreferences.Editor editor;

			pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
			editor = pref.edit();
			editor.putBoolean("from_thank_you", b.getBoolean("fromThankyou"));
			editor.commit();
		}
	}

	@Override
	public void showLoginScreenUI() {
		isActivityPerformed = true;
		Log.d("LoginScreen", "showLoginScreenUI() : BEGIN");

		Log.d("LoginScreen", "showLoginScreenUI() : END");
	}

	@Override
	public void showProgressDialog() {
		// Each call creates a new dialog and replaces the field. The old one is no longer
		// referenced, so only the newest can be cancelled. Nothing is shown once the activity is
		// gone.
		if (activityRef == null || activityRef.get() == null)
			return;
		if (UiUtility.isActivityAlive((Activity) activityRef.get())) {
			progressDialog = new CustomProgressDialog((Context) activityRef.get(),
					R.layout.progress_component_layout);
			progressDialog.show();
		}
	}
}
