/*
 * Runs a two-step password reset screen. In the first step the user enters a login ID and a server
 * domain. Submitting validates both, checks the network, shows a progress dialog and sends request
 * type 252, whose reply comes back through cacheModified. A reply with user data switches the
 * screen to a confirmation step: the domain is saved in the domain field's tag, the fields are
 * hidden or locked, and the submit button's tag becomes the returned email. A "success" reply or
 * an error is posted to the handler and shown by handleUI in a dialog. The submit button's tag is
 * the shared mode flag ("payroll" means entry, anything else is the ID to send), and handleBackKey
 * returns from confirmation to entry.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.R;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.SubstringUtils;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Use this class for ForgotPaaword & Password Reset
 */
public class ForgotPasswordScreen extends BaseActivity implements View.OnClickListener
{
	/**
	 * Holds the current instance, which calls below use as Context, Activity and
	 * ICacheModifiedListener. It is set in onCreate and set again in onServiceStartCompleted when
	 * it has been cleared.
	 */
	private static WeakReference activityReference;

	private CustomClearEditText loginIdEdit;

	private CustomProgressDialog progressDialog;

	private EditText domainUrlEdit;

	private View submitButton;
	private MAToolBar toolBar;

	/**
	 * Reset to empty on every cacheModified call, then filled from the response's error string
	 * when there is one.
	 */
	private String errorMessage = "";

	/**
	 * The domain sent with the request. It is the sanitised field text in entry mode, or the saved
	 * tag or default in confirmation mode.
	 */
	private String domainUrl = "";

	/**
	 * Read from a string resource in initViews; used when no domain has been saved in the field's
	 * tag.
	 */
	private String defaultDomainUrl = "";

	/**
	 * The keyboard Done action follows the same mode logic as a submit click, so both entry points
	 * send the same request.
	 */
	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				// In entry mode the typed, trimmed login ID is sent. In confirmation mode the tag
				// holds the email from the server, and that email is sent as the ID.
				String tag = ((String)submitButton.getTag());

				if(tag.equals("payroll"))
				{
					Utility.hideKeyboard((Activity)activityReference.get());
					String strLoginId = loginIdEdit.getText().toString().trim();
					Log.w("PFP", "ID:"+strLoginId);
					if (strLoginId.length() == 0)
					{
						Utility.showHeaderToast((Context) activityReference.get(), getString(R.string.login_validation_msg),Toast.LENGTH_SHORT);
						if( strLoginId.length() == 0 )
							if(loginIdEdit != null)
								loginIdEdit.requestFocus();
							return false;
					}else{
						requestPasswordReset(strLoginId);
					}
				}
				else 
				{
					requestPasswordReset(tag);
				}
			}
			return false;
		}
	};

	/**
	 * Keeps the submit button enabled only while the required fields are non-empty after trimming.
	 * Once they are, it attaches the Done listener to them.
	 */
	private final TextWatcher textWatcher = new TextWatcher() 
	{
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
		}		
		public void afterTextChanged(Editable s) 
		{
			String strLoginId = loginIdEdit.getText().toString().trim();

			// When the package name matches one fixed value and the domain layout is hidden, only
			// the login ID is required. Otherwise both the ID and the domain must be non-empty;
			// for example, an ID of "  " trims to empty and disables the button.
			if (getPackageName().equals("com.ms.superdrug") && findViewById(R.id.confirm_pwd_edit_child_layout).getVisibility() == View.GONE) 
			{
				if (strLoginId.length() != 0) {
					submitButton.setEnabled(true);
					loginIdEdit.setOnEditorActionListener(editorActionListener);
				} else {
					submitButton.setEnabled(false);
				}
			}
			else 
			{
				String domainURL = domainUrlEdit.getText().toString().trim();
				if (strLoginId.length() != 0 && domainURL.length() != 0) {
					submitButton.setEnabled(true);
					loginIdEdit.setOnEditorActionListener(editorActionListener);
					domainUrlEdit.setOnEditorActionListener(editorActionListener);
				} else {
					submitButton.setEnabled(false);
				}
			}
		}
	};

	/**
	 * Shared by the hardware back key and the toolbar home item. From entry mode it closes the
	 * screen; from confirmation mode it restores the entry-mode views.
	 */
	private void handleBackKey() {

		String mode = (String)submitButton.getTag();

		if (mode.equals("payroll")) {
			// Sets the inherited isActivityPerformed flag before finishing, as every exit path in
			// this class does.
			isActivityPerformed = true;
			finish();
		} else {
			// Set Editable & remove "Confirm Email" action bar & view's
			toolBar.removeAllActionViews();
			toolBar.setActivityName(getString(R.string.str_forgot_pwd), (AppCompatActivity) activityReference.get(), true);
			TextView loginIdTextView = (TextView) findViewById(R.id.set_pwd_text);
			loginIdTextView.setText(R.string.str_email_hint_msg);
			loginIdEdit.requestFocus();
			loginIdEdit.setEnabled(true);
            loginIdEdit.setClearIconVisible(true);
            TextView edittext = (TextView) submitButton.findViewById(R.id.textView);
            edittext.setText(R.string.str_reset_pwd);

			// Resetting the tag to "payroll" sends later clicks and Done actions back down the
			// entry-mode branch.
			submitButton.setTag("payroll");

			findViewById(R.id.confirm_pwd_edit_child_layout).setVisibility(View.VISIBLE);
			if (domainUrlEdit == null)
				domainUrlEdit = (EditText) findViewById(R.id.confirm_pwd_edit); 
			// Restores the domain text that cacheModified saved in the tag when it entered
			// confirmation mode.
			domainUrlEdit.setText((String)domainUrlEdit.getTag());
			domainUrlEdit.setVisibility(View.VISIBLE);      
            domainUrlEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            domainUrlEdit.setHint(getString(R.string.server_hint));
            
            findViewById(R.id.sample_url_view).setVisibility(View.VISIBLE);

			TextView forgotMessageTextView = (TextView) findViewById(R.id.forgot_pwd_msg);
			forgotMessageTextView.setText(R.string.forgot_pwd_message);
		}
	}

	/**
	 * Builds the toolbar, shows the domain field and sample URL, and puts the button in entry
	 * mode. It prefills the fields from the "LoginID" and "DomainURL" extras and disables submit
	 * when either extra is missing or blank.
	 */
	private void initViews() {
 
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) activityReference.get(), toolbar);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getString(R.string.str_forgot_pwd), (AppCompatActivity) activityReference.get(), true);
		toolBar.setBackgroundDrawable(R.drawable.mt_header);
		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);


        defaultDomainUrl = getString(R.string.str_default_domain_url);
        loginIdEdit = findViewById(R.id.set_pwd_edit);
        loginIdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        domainUrlEdit = (EditText) findViewById(R.id.confirm_pwd_edit);

		findViewById(R.id.confirm_pwd_edit_child_layout).setVisibility(View.VISIBLE);

		findViewById(R.id.sample_url_view).setVisibility(View.VISIBLE);
		domainUrlEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		// The watcher is added to the domain field before the extras are applied. Setting its text
		// below therefore runs afterTextChanged, which recomputes the button state from both
		// fields.
		domainUrlEdit.addTextChangedListener(textWatcher);
		Utility.setEmojiFilter(domainUrlEdit);
		TextInputLayout confirm_pwd_edit_child_layout = (TextInputLayout)findViewById(R.id.confirm_pwd_edit_child_layout);
		confirm_pwd_edit_child_layout.setHint(getString(R.string.server_hint));

		findViewById(R.id.forgot_pwd_msg).setVisibility(View.VISIBLE);
		TextView forgotMessageTextView = (TextView) findViewById(R.id.forgot_pwd_msg);
		forgotMessageTextView.setTextSize(15);
		forgotMessageTextView.setText(R.string.forgot_pwd_message);

		submitButton = findViewById(R.id.submit_btn);
		TextView buttonTextView = (TextView) submitButton.findViewById(R.id.textView);
		buttonTextView.setText(R.string.str_reset_pwd);
		submitButton.setTag("payroll");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			String strLoginId = bundle.getString("LoginID");
			if (strLoginId != null) {
				if(strLoginId.trim().length() > 0) {
					loginIdEdit.setText(strLoginId);
					loginIdEdit.setOnEditorActionListener(editorActionListener);
				}
				else
				{
					submitButton.setEnabled(false);
				}
			} else {
				submitButton.setEnabled(false);
			}
			// For the one fixed package name, the domain always comes from the default resource
			// and the "DomainURL" extra is ignored.
			if (getPackageName().equals("com.ms.superdrug")) 
			{
				domainUrlEdit.setText(defaultDomainUrl);
			}
			else 
			{
				String source = bundle.getString("DomainURL");
				if (source != null) {
					if(source.trim().length() > 0)
						domainUrlEdit.setText(source.trim());
					else
						submitButton.setEnabled(false);
				}
				else {
					submitButton.setEnabled(false);
				}
			}
		}
		submitButton.setOnClickListener(this);

		findViewById(R.id.set_pwd_text).setVisibility(View.GONE);
		TextInputLayout set_pwd_edit_layout = (TextInputLayout)findViewById(R.id.set_pwd_edit_layout);
		set_pwd_edit_layout.setHint(getString(R.string.login_id_hint));
		loginIdEdit.requestFocus();
		// Because this watcher is added after the prefill, setting the ID from the extras does not
		// trigger it by itself.
		loginIdEdit.addTextChangedListener(textWatcher);
		Utility.setEmojiFilter(loginIdEdit);
	}

	public void onClick(View v) 
	{
		int id = v.getId();
		/* Submit Button click action */
		if (id == R.id.submit_btn) 
		{
			// The tag decides the mode. "payroll" validates and sends the typed ID; any other
			// value is the confirmed email and is sent as is.
			String tag = (String)v.getTag();

			if (tag.equals("payroll"))
			{
				Utility.hideKeyboard((Activity)activityReference.get());
				String strLoginId = loginIdEdit.getText().toString().trim();
				Log.w("PFP", "ID:"+strLoginId);
				if (strLoginId.length() == 0)
				{
					Utility.showHeaderToast((Context) activityReference.get(), getString(R.string.login_validation_msg),Toast.LENGTH_SHORT);
					if( strLoginId.length() == 0 && loginIdEdit != null)
						loginIdEdit.requestFocus();
						return;
				}
				requestPasswordReset(strLoginId);
			}
			else 
			{
				requestPasswordReset(tag);
			}
		} 
		else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) 
		{
			// The title and header logos act as a close button.
			isActivityPerformed = true;
			finish();
		}
	}

	/**
	 * When the domain layout is visible, the domain must be non-empty and pass isValidServerUrl on
	 * its suffix. When the layout is hidden (confirmation mode), the saved tag or the default
	 * domain is used instead.
	 */
	private void requestPasswordReset(String strId) 
	{
		if (findViewById(R.id.confirm_pwd_edit_child_layout).getVisibility() == View.VISIBLE) 
		{
			domainUrl = domainUrlEdit.getText().toString().trim();
			if( domainUrl.length()==0 )
			{
				Utility.showHeaderToast(this, getString(R.string.login_validation_msg),Toast.LENGTH_SHORT);
				if( domainUrl.length()==0 && domainUrlEdit!=null)
					domainUrlEdit.requestFocus();
					return;
			}

			domainUrl = Utility.sanitaizDomain(domainUrl);

			// If the sanitised domain has no ".", the suffix stays "" and that empty string is
			// what gets validated.
			String suffix = "";
			if(domainUrl.indexOf(".") > -1)
				suffix = SubstringUtils.substringAfter(domainUrl,".",1);
            if (!Utility.isValidServerUrl(suffix)) {
				Utility.showHeaderToast(this, getString(R.string.server_url_field_validation_msg),Toast.LENGTH_SHORT);
				if( domainUrlEdit!=null)
					domainUrlEdit.requestFocus();
				return;
			}
		} 
		else 
		{
			if (domainUrlEdit != null) 
			{
				// In confirmation mode the field is hidden, and its tag holds the domain saved
				// when that mode began.
				domainUrl = domainUrlEdit.getTag() != null ? (String)domainUrlEdit.getTag() : defaultDomainUrl;
			} 
			else 
			{
				domainUrl = defaultDomainUrl;
			}
		}

		// Without a network connection, no progress dialog is shown and no request is sent.
		if (!Utility.isNetworkAvailable(getApplicationContext())) {
			Utility.showHeaderToast(this, getString(R.string.network_error),Toast.LENGTH_SHORT);
			return;
		}

		// cacheModified cancels this dialog for request type 252 on both the error and success
		// paths.
		showProgressDialog();
		// The activity is passed as the listener, so the reply arrives in cacheModified.
		RequestUtility.sendForgotPasswordRequest((ICacheModifiedListener)activityReference.get(), getApplicationContext(), strId, domainUrl);
	}

	/**
	 * Shows the server's text with an OK button. OK only dismisses the dialog for errors, but also
	 * closes the screen on success.
	 */
	private void showMessageDialog(String message, final boolean isSuccess) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder((Context)activityReference.get(), R.style.customMaterialDialogNoTiitle);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				if (isSuccess) 
				{
					isActivityPerformed = true;
					finish();
				}
			}
		});
		AlertDialog alertDialogue = alertDialog.create();
		alertDialogue.show();
		TextView textView = (TextView) alertDialogue.findViewById(android.R.id.message);
		// Linkify makes any web addresses, emails or phone numbers in the message clickable.
		Linkify.addLinks(textView, Linkify.ALL);
	}

	/**
	 * A second route to initViews, used when onCreate found no push service yet.
	 */
	public void onServiceStartCompleted() {
		Log.d("ForgotPasswordScreen", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		if(activityReference == null || activityReference.get() == null)
			activityReference = new WeakReference(this);
		initViews();
		Log.d("ForgotPasswordScreen", "onServiceStartCompleted() : END ");
	}

	/**
	 * Back is always consumed here, so handleBackKey alone decides between leaving and returning
	 * to entry mode.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("ForgotPasswordScreen", "onCreate()BEGIN");
		super.onCreate(savedInstanceState);
		activityReference = new WeakReference(this);
		setContentView(R.layout.forgot_password_layout);
		if (PushService.getPushService() != null) {
			initViews();
		}
		Log.d("ForgotPasswordScreen", "onCreate() - END");
	}

	/**
	 * Runs messages posted by cacheModified: what 1, arg1 is the request type 252, arg2 is 3 for
	 * success or 4 for error, and obj is the text to show.
	 */
	public void handleUI(Message message) {
		if (message.what == 1) {
			switch (message.arg1) {
				case 252:
					if (message.arg2 == 3) {
						showMessageDialog((String) message.obj, true);
					} else if (message.arg2 == 4) {
						showMessageDialog((String) message.obj, false);
					}
					break;
			}
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d("ForgotPasswordScreen", "cacheModified() - BEGIN");
		HashMap<String, Object> response = transaction.mResponse.response;
		MResponse mResponse = super.cacheModified(transaction);
		int requestType = transaction.requestType;

		errorMessage = "";
		// Only responses the base class left unhandled are processed further.
		if (!mResponse.isHandled) {
			if (mResponse.isError) {
				errorMessage = mResponse.errorString;
				if(requestType == 252){
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					// An error with null or blank text closes the progress dialog but shows no
					// message.
					if (errorMessage != null && errorMessage.trim().length() > 0) {
						Message message = mHandler.obtainMessage(1, requestType, 4, errorMessage);
						mHandler.sendMessage(message);
					}
				}
			}
			else {
				if(requestType == 252){
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					// With no "data" map, the progress dialog closes and the screen stays as it
					// is.
					HashMap<String, Object> obj = (HashMap<String, Object>) response.get("data");

					if (obj != null) {
						if (obj.containsKey("success")) {
							HashMap successMsg = (HashMap) obj.get("success");
							StringBuilder message = new StringBuilder("");

							// The "message" value inside "success" is appended to the builder and
							// posted as a success dialog, whose OK button closes the screen.
							String msg = CacheIntentUtils.appendMapValue(successMsg, "message", message);

							Message message2 = mHandler.obtainMessage(1, requestType, 3, msg);
							mHandler.sendMessage(message2);

						} else {

							// Without a "success" key, the data is read as a user record. The
							// first name is capitalised by Utility and the email is read for the
							// confirmation text.
							String firstname = Utility.startsWithUpperCase(new StringBuilder("").append(obj.get("first_name")).toString());
							String emailAddress = CacheIntentUtils.appendMapValue(obj, "email", new StringBuilder(""));

							//Set non - Editable & Add "Confirm Email" action bar & view's
							toolBar.removeAllActionViews();
							toolBar.setActivityName(getString(R.string.str_confirm_mail), (AppCompatActivity) activityReference.get(), true);
							loginIdEdit.setEnabled(false);
                            loginIdEdit.setClearIconVisible(false);
							findViewById(R.id.confirm_pwd_edit_child_layout).setVisibility(View.GONE);
							if (domainUrlEdit != null) {
								// Saving the trimmed domain in the tag lets requestPasswordReset
								// and handleBackKey reuse it after the field is hidden.
								domainUrlEdit.setTag(domainUrlEdit.getText().toString().trim());
								domainUrlEdit.setVisibility(View.GONE);
							}
							findViewById(R.id.sample_url_view).setVisibility(View.GONE);
							TextView loginIdTextView = (TextView) findViewById(R.id.set_pwd_text);
							loginIdTextView.setText(R.string.str_entered_payroll_id);

							// When this boolean resource is true, the email slot of the confirm
							// message is filled with an empty string. Otherwise the first name and
							// email fill the two format arguments.
							if (getResources().getBoolean(R.bool.isAsiaWatson)) 
								((TextView) findViewById(R.id.forgot_pwd_msg)).setText(String.format(getString(R.string.forgot_pwd_confirm_message), firstname, ""));

							else
								((TextView) findViewById(R.id.forgot_pwd_msg)).setText(String.format(getString(R.string.forgot_pwd_confirm_message), firstname, emailAddress));

							TextView forgotMessageTextView = (TextView) findViewById(R.id.forgot_pwd_msg);

							Linkify.addLinks(forgotMessageTextView, Linkify.ALL);

							TextView buttonTextView = (TextView) submitButton.findViewById(R.id.textView);
							buttonTextView.setText(R.string.str_reset_now);
							// The button tag now holds the email, so the next submit or Done sends
							// the email as the ID.
							submitButton.setTag(emailAddress);
						}

					}

				}
			}
		}
		Log.d("ForgotPasswordScreen", "cacheModified() - END");
		return super.cacheModified(transaction);
	}

	/**
	 * The toolbar home item takes the same path as the back key, and every item is reported as
	 * handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			handleBackKey();
		}
		return true;
	}
	@Override
	public void showProgressDialog() {
		progressDialog = new CustomProgressDialog((Context) activityReference.get(), R.layout.progress_component_layout);
		progressDialog.show();
	}
}
