/*
 * Drives a password-reset screen where the user enters an email and a server domain and submits
 * them as a forgot-password request. When the email field gains or loses focus with a changed,
 * valid email, a domain lookup is sent for that email. The returned domains either fill the domain
 * field (one domain) or become a dropdown (several). Server responses come back through
 * cacheModified, which turns each result into a Message for mHandler; handleUI then updates the
 * views, and a successful reset shows a thank-you layout. Setup in callOnCreate runs only once the
 * push service is running, and the static activityRef must be set before it runs.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The activity acts as its own click, focus and gesture listener, and is passed through
 * activityRef as the cache listener for both requests.
 */
public class ForgotPasswordScreen extends BaseActivity implements OnClickListener, OnGesturePerformedListener, OnFocusChangeListener{

	/**
	 * Created fresh by each showProgressDialog call and cancelled in cacheModified when a reset
	 * (252) or domain (329) response arrives.
	 */
	private CustomProgressDialog progressDialog;

	private TextInputEditText emailField;
	private View submitButton;
	/**
	 * Holds the last error text; cacheModified resets it to empty for each response.
	 */
	private String errorMessage = "";
	AutoCompleteTextView domainField;
	/**
	 * Domains returned by the last domain lookup (request 329). Its size selects the UI: one entry
	 * auto-fills the field, and more than one turns the field into a dropdown.
	 */
	private ArrayList domainList = new ArrayList();

	private GestureLibrary gestureLibrary;

	/**
	 * Set to "quick" in callOnCreate; onGesturePerformed reacts only to a top prediction with this
	 * name.
	 */
	private String gestureName;
	Dialog gestureDialog;

	/**
	 * Static weak reference to the current instance, set in onCreate and restored in
	 * onServiceStartCompleted if cleared. Most listener and context arguments in this class are
	 * taken from it, so it must be set before callOnCreate runs.
	 */
	static WeakReference activityRef;
	/**
	 * The email most recently sent for domain lookup, or most recently rejected as invalid,
	 * compared case-insensitively. A focus change or text change only resets the domain field when
	 * the email differs from this value.
	 */
	private String lastEmail = "";
	
	/**
	 * Attached to the fields only when both hold text, or when an email was passed in by intent.
	 * The keyboard's Done action then submits directly.
	 */
	private final TextView.OnEditorActionListener	onKeyboardSubmit	= new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				submitForgotPassword();
				handled = false;
			}
			return handled;
		}
	};

	/**
	 * Checks input in a fixed order and stops at the first failure, showing a toast: empty fields,
	 * email format, domain format, then network. Only when all checks pass does it show the
	 * progress dialog and send the reset request, whose result arrives in cacheModified as request
	 * type 252.
	 */
	private void submitForgotPassword()
	{
		Utility.hideKeyboard((Activity)activityRef.get());

		String emailId = emailField.getText().toString().trim();
		String domainUrl = domainField.getText().toString().trim();

		Log.w("FP","ID:"+emailId);
		Log.w("FP","DOMAIN:"+domainUrl);

		// When both fields are empty, focus goes to the email field and the early return skips the
		// domain field. The domain field is focused only when the email is present.
		if (emailId.length() == 0 ||  domainUrl.length() == 0)
		{
			OCUtility.showToast(ForgotPasswordScreen.this, getString(R.string.login_validation_msg), Toast.LENGTH_SHORT);

			if(emailId.length() == 0)
			{
				if(emailField != null)
				{
					emailField.requestFocus();
					return;
				}
			}
			if(domainUrl.length() == 0)
			{
				if(domainField != null)
					domainField.requestFocus();
			}
			return;
		}
		else if(!Utility.isValidEmail(emailId)){
			errorMessage = getString(R.string.str_enter_valid_email);
			OCUtility.showToast(this, errorMessage, Toast.LENGTH_SHORT);
			return;
		}

		// The domain is normalised before it is validated, so the server-URL check and the request
		// both use the sanitised form, not the raw typed text.
		String domainUrlToSend = Utility.sanitaizDomain(domainUrl);

		if(!Utility.isValidServerUrl(domainUrlToSend)){
			OCUtility.showToast(ForgotPasswordScreen.this, getString(R.string.domain_incorrect), Toast.LENGTH_SHORT);
			if(domainField != null)
				domainField.requestFocus();
			return;
		}
		
		if(!Utility.isNetworkAvailable(getApplicationContext()))
		{
			OCUtility.showToast(ForgotPasswordScreen.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
			return;
		}

		// The dialog is shown before the request goes out, and cacheModified cancels it on both
		// success and error for type 252.
		showProgressDialog();
		OCRequestUtility.sendOCForgotPasswordRequest((ICacheModifiedListener)activityRef.get(), getApplicationContext(), emailId, domainUrlToSend);

		
	}

	/**
	 * Builds the screen: toolbar, email and domain fields, submit button, text and focus
	 * listeners, and the gesture overlay. It is called from onCreate when the push service is
	 * already running, or otherwise from onServiceStartCompleted.
	 */
	private void callOnCreate() {

		// lastEmail and domainList are reset so that a fresh setup starts with no remembered
		// lookup.
		lastEmail="";
		domainList.clear();
		Toolbar mToolbar = findViewById(R.id.headerBar);
		MAToolBar maToolBar=new MAToolBar((AppCompatActivity) activityRef.get(),mToolbar);
		maToolBar.setActivityName(getString(R.string.str_forgot_pwd), (AppCompatActivity) activityRef.get(),true);

		emailField = findViewById(R.id.set_pwd_edit);
		TextInputLayout mEmailTextInputLayout	= findViewById(R.id.set_pwd_edit_layout);

		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		mEmailTextInputLayout.setHint(getString(R.string.str_email_address));	
		emailField.setOnFocusChangeListener((OnFocusChangeListener)activityRef.get());

		// The shared set-password layout is reused: the confirm-password input is hidden, and the
		// domain field and sample URL are shown in its place.
		findViewById(R.id.confirm_pwd_edit_texttinput_layout).setVisibility(View.GONE);
		findViewById(R.id.domain_edit).setVisibility(View.VISIBLE);		
		domainField= findViewById(R.id.domain_edit);
		domainField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		domainField.setOnFocusChangeListener((OnFocusChangeListener)activityRef.get());
		findViewById(R.id.sample_url_view).setVisibility(View.VISIBLE);

		submitButton = findViewById(R.id.submit_btn);
		TextView submitTxt = submitButton.findViewById(R.id.textView);
		submitTxt.setText(getString(R.string.str_submit));

		// Prefilled values are set before the text watcher is attached, so they do not trigger it.
		// For that reason the button state is decided here, and the button is disabled when either
		// "LoginID" or "DomainURL" is missing or blank.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String emailID = extras.getString("LoginID");
			if(emailID != null && emailID.trim().length() > 0)
			{
				emailField.setText(emailID);
				emailField.setOnEditorActionListener(onKeyboardSubmit);
			}else
			{
				submitButton.setEnabled(false);
			}

			String domainURL = extras.getString("DomainURL");
			if(domainURL != null && domainURL.trim().length() > 0){
				domainField.setText(domainURL);
			}else{
				submitButton.setEnabled(false);
			}
		}

		submitButton.setOnClickListener(this);
		TextView emailHint = findViewById(R.id.set_pwd_text);
		emailHint.setText(getString(R.string.str_email_hint_msg));

		// The listeners are attached after the prefill. From here on, every edit to either field
		// re-runs the enable logic in textWatcher.
		emailField.requestFocus();
		emailField.addTextChangedListener(textWatcher);
		domainField.addTextChangedListener(textWatcher);

		// If the raw gesture resource cannot be loaded, the activity finishes. Setup still
		// continues through the rest of this method.
		gestureLibrary = GestureLibraries.fromRawResource((Context)activityRef.get(), R.raw.gestures_quick);
		if (!gestureLibrary.load())
		{
			finish();
		}
		((GestureOverlayView) findViewById(R.id.gestures)).addOnGesturePerformedListener((OnGesturePerformedListener) activityRef.get());
		gestureName = "quick";

		/**	Add EMOJI Filter for both EditText */		
		Utility.setEmojiFilter(domainField);
		Utility.setEmojiFilter(emailField);
	}

	/**
	 * Runs after each edit to either field. It keeps the domain field's look in step with whether
	 * the email still matches the last looked-up email, and enables submit only when both trimmed
	 * fields are non-empty.
	 */
	private final TextWatcher	textWatcher	= new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			String emailID = emailField.getText().toString().trim();			
			String domainUrl = domainField.getText().toString().trim();	

			if(emailID.length() != 0) {
				// If the typed email no longer matches lastEmail, the earlier dropdown no longer
				// applies. The arrow is removed and the domain field is made editable again with
				// the plain entry hint.
				if(lastEmail != null && !lastEmail.equalsIgnoreCase(emailID)){
					domainField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					domainField.setClickable(true);
					domainField.setFocusable(true);
					domainField.setFocusableInTouchMode(true);
					domainField.setHint(getResources().getString(R.string.enter_domain_url_txt));
				} else if(lastEmail != null && lastEmail.equalsIgnoreCase(emailID) && (domainList != null && domainList.size() != 0) && domainList.size() > 1){
					domainField.setHint(getResources().getString(R.string.select_domain_url_txt));
					domainField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.theme_down_arrow,0);
				}
			}

			if( emailID.length() != 0 && domainUrl.length() != 0)
			{			
				submitButton.setEnabled(true);

				emailField.setOnEditorActionListener(onKeyboardSubmit);				
				domainField.setOnEditorActionListener(onKeyboardSubmit);		
			}
			else
			{
				submitButton.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}
	};

	/**
	 * A new dialog object is made on each call and replaces the previous reference.
	 */
	@Override
	public void showProgressDialog()
	{
		progressDialog = new CustomProgressDialog((Context)activityRef.get(), R.layout.progress_component_layout);
		progressDialog.show();
	}

	/**
	 * Receives transaction results for request types 252 (reset) and 329 (domain lookup). Each
	 * result is packed into a Message on mHandler so that handleUI can update views: arg1 carries
	 * the request type and arg2 is 3 on success or 4 on error. Results the base class has already
	 * handled are skipped.
	 */
	@Override
	public MResponse cacheModified(MTransaction mtransaction)
	{
		Log.d("ForgotPasswordScreen", "cacheModified() - BEGIN");
		HashMap response = mtransaction.mResponse.response;
		MResponse mResponses = super.cacheModified(mtransaction);
		int reqType = mtransaction.requestType;
		errorMessage = "";
		if(!mResponses.isHandled)
		{
			if(mResponses.isError)
			{
				errorMessage = mResponses.errorString;
				// 252: forgot password request, 329: domain availability request
				switch (reqType)
				{
					case 329: 
					{
						HashMap eventProgressHandlerObject = new HashMap();
						eventProgressHandlerObject.put("errorString",errorMessage);
						eventProgressHandlerObject.put("code",mResponses.code);
						// The domain-lookup error passes both the text and the server code,
						// because handleUI hides the toast for one specific code.
						Message message = mHandler.obtainMessage(1, reqType, 4,eventProgressHandlerObject);
						mHandler.sendMessage(message);
					}
					break;
					case 252: {

						if(progressDialog != null)
						{
							progressDialog.cancel();
						}

						if(errorMessage != null && errorMessage.trim().length() > 0)
						{
							// Reset errors are sent as a what=-1 message carrying the error text,
							// and only when that text is non-blank.
							Message message = mHandler.obtainMessage(-1, -162, 1, errorMessage);
							mHandler.sendMessage(message);
						}
					}
					break;
					default:
					break;
				}
			}else
			{
				switch (reqType)
				{
					case 252:{
						if(progressDialog != null)
						{
							progressDialog.cancel();
						}

						HashMap dataHash = (HashMap) response.get("data");
						
						String loginSuccessMsg="";
						String status = "";
						
						HashMap resMessage = new HashMap();
						
						// The success message is read from data.success.message, and the optional
						// status from data.success.status. The status "ldap_auth" sends the
						// message as a what=-1 message instead of the thank-you flow.
						if(dataHash != null && dataHash.get("success") != null)
						{
							
							loginSuccessMsg = (String) ((HashMap)dataHash.get("success")).get("message");
							
							resMessage.put("msg",loginSuccessMsg);
							
							if(((HashMap)dataHash.get("success")).containsKey("status"))
								status = ((HashMap)dataHash.get("success")).get("status").toString();
							
							if(status != null && status.equalsIgnoreCase("ldap_auth")){
								Message message = mHandler.obtainMessage(-1, -162, 1, loginSuccessMsg);
								mHandler.sendMessage(message);
							}
							
						}

						// For any status other than "ldap_auth", including no status at all, the
						// thank-you view is requested. The email comes from the transaction's
						// extraInfo, which for this request is a String.
						if(status == null || status.length() == 0 || !status.equalsIgnoreCase("ldap_auth"))
						{
							resMessage.put("emailid", (String) mtransaction.extraInfo);
							Message message = mHandler.obtainMessage(1, reqType, 3, resMessage);
							mHandler.sendMessage(message);
						}
					}
					break;
					case 329:{
					
						if(progressDialog != null)
						{
							progressDialog.cancel();
						}

						HashMap objectSub = new HashMap();
						HashMap dataHash = (HashMap) response.get("data");
						if(dataHash != null){
							ArrayList domains = (ArrayList) dataHash.get("domain_urls");
							objectSub.put("existDomainList", domains);
						}

						// For the domain lookup, extraInfo is a String array with the queried
						// email at index 1. The domain list may be absent when the response has no
						// data.
						String emailID = ((String[])mtransaction.extraInfo)[1];
						objectSub.put("emailid", emailID);

						Message message = mHandler.obtainMessage(1, reqType, 3, objectSub);
						mHandler.sendMessage(message);
					}
					break;
					default:
					break;
				}
			}
		}
		Log.d("ForgotPasswordScreen", "cacheModified() - END");
		return super.cacheModified(mtransaction);
	}

	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return OCCache.responseHandler;
	}

	/**
	 * Runs for messages whose what is 1. It applies the results that cacheModified posted: the
	 * thank-you screen for a successful reset, and the filling or dropdown of the domain field for
	 * a lookup.
	 */
	@Override
	public void handleUI(Message msg)
	{
		// arg2 is 3 on success and 4 on error
		if(msg.what == 1){
			int reqType = msg.arg1;
			int viewType = msg.arg2;
			switch(reqType)
			{
				case 252: {
					if(viewType == 3)
					{
						HashMap forgotPWDHandlerData = (HashMap) msg.obj;
						final String emailIDToSend = (String) forgotPWDHandlerData.get("emailid");	
						if(forgotPWDHandlerData.containsKey("msg")){
							String loginSuccessMsg = (String) forgotPWDHandlerData.get("msg");
							OCUtility.showToast((Context)activityRef.get(), loginSuccessMsg, Toast.LENGTH_SHORT);
						}

						findViewById(R.id.set_password_layout).setVisibility(View.GONE);

						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						ViewGroup _confirmLayout = (ViewGroup) inflater.inflate(R.layout.oc_thank_you_layout, null);


						ScrollView emptyLayout = findViewById(R.id.empty_layout);

						emptyLayout.setVisibility(View.VISIBLE);
						emptyLayout.removeAllViews();
						emptyLayout.addView(_confirmLayout);

						TextView tv= 	 emptyLayout.findViewById(R.id.email_confirm_txt);

						// The confirmation text is the reset message, a space and two newlines,
						// then the email. Only the email part is shrunk in the span below.
						String confirmMSGText = getString(R.string.str_reset_password_msg)+" \n\n"+emailIDToSend;
						tv.setText(confirmMSGText);
						
						SpannableString s = new SpannableString(confirmMSGText);
						RelativeSizeSpan spanSize = new RelativeSizeSpan(0.9f);
						String confirmMSGTextFirstHalf = getString(R.string.str_reset_password_msg)+" \n\n";

						s.setSpan(spanSize, confirmMSGTextFirstHalf.length(), confirmMSGText.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						TextView tv_confirmMSG = emptyLayout.findViewById(R.id.email_confirm_txt);
						tv_confirmMSG.setText(s);
						emptyLayout.findViewById(R.id.oc_header_with_fancy_progress_id).setVisibility(View.GONE);
						emptyLayout.findViewById(R.id.textView1).setVisibility(View.GONE);
						emptyLayout.findViewById(R.id.email_id).setVisibility(View.GONE);
						emptyLayout.findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
						emptyLayout.findViewById(R.id.login_btn).setOnClickListener((OnClickListener)activityRef.get());
						
						TextView msgTV = (TextView) emptyLayout.findViewById(R.id.chk_spam_txt);
						Linkify.addLinks(msgTV, Linkify.ALL);

						// Stores the submitted email under "EMAIL_ID". commit writes the change
						// synchronously before the method returns.
						SharedPreferences sharedPrefs = getSharedPreferences("officechat_preferences", MODE_PRIVATE);
						Editor edit = sharedPrefs.edit();
						edit.putString("EMAIL_ID", emailIDToSend);

						edit.commit();

					}
				}
				break;
				case 329: {
					if(viewType == 3)
					{
						HashMap objectSub = (HashMap) msg.obj;
						ArrayList domainList = (ArrayList) objectSub.get("existDomainList");

						// A null or empty list detaches any adapter, so no stale dropdown remains.
						if(domainList != null && domainList.size() > 0){
							this.domainList.clear();
							this.domainList.addAll(domainList);
							// With exactly one domain, the field is filled directly and used as a
							// plain editable field with a clear-button touch listener and no
							// adapter.
							if(domainList.size() == 1){

								domainField.setOnTouchListener(new ClearButtonTouchListener(this));

								domainField.setText((CharSequence) this.domainList.get(0));
								domainField.setAdapter(null);
							} else {

								// With several domains, the right-side drawable slot (index 2) is
								// checked, and the down arrow is added only if nothing is there
								// yet.
								arrowDrawable = domainField.getCompoundDrawables()[2];
								if(arrowDrawable ==  null){
									arrowDrawable = getResources().getDrawable(R.drawable.theme_down_arrow);
									domainField.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
								}
								if(domainField.hasFocus())
									Utility.hideKeyboard((Activity)activityRef.get());

								// Making the field non-focusable turns it into a tap-to-pick
								// dropdown, driven by the dropdown touch listener instead of
								// typing.
								domainField.setFocusableInTouchMode(false);
								domainField.setFocusable(false);
								domainField.setOnTouchListener(new ForgotPasswordDropdownTouchListener(this));

								domainAdapter = new CustomArrayAdapter((Context)activityRef.get(), R.layout.dropdown_item, this.domainList, this.domainField);
								this.domainField.setAdapter(domainAdapter);

								// A threshold of 0 together with the empty filter below fills the
								// dropdown without the user typing any characters.
								domainField.setThreshold(0);
								domainField.setHint(getResources().getString(R.string.select_domain_url_txt));
								domainField.setText("");

								if(domainAdapter.getFilter() != null)
									domainAdapter.getFilter().filter("");

							}

						} else {
							// This branch handles an empty list, not an error.
							domainField.setAdapter(null);
						}

					}
					else if(viewType == 4) {

						HashMap eventProgressHandlerObject = (HashMap)msg.obj;

						String alreadyRegisterError = (String) eventProgressHandlerObject.get("errorString");
						String errorCode = (String) eventProgressHandlerObject.get("code");

						if(alreadyRegisterError != null && alreadyRegisterError.trim().length() > 0)
						{	
							// The toast is skipped only when the code is exactly
							// "server_error_code". In every case the arrow is then removed.
							if(errorCode == null || !errorCode.equals("server_error_code"))
								OCUtility.showToast((Context)activityRef.get(), alreadyRegisterError, Toast.LENGTH_SHORT);
						}
						
						domainField.setCompoundDrawables(null,null,null,null);

					}
				}
				break;
				default:
				break;
			}

		}
	}

	Drawable arrowDrawable;

	/**
	 * Sets activityRef before any setup, because callOnCreate and the listeners read it. The
	 * layout is always inflated, but the fields are wired only if the push service is running.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("ForgotPasswordScreen", "onCreate() - BEGIN");
		
		super.onCreate(savedInstanceState);
		
		activityRef = new WeakReference(this);
		setContentView(R.layout.oc_set_password_layout);
		if(PushService.isRunning)
			callOnCreate();

		Log.d("ForgotPasswordScreen", "onCreate() - END");
	}

	@Override
	protected void onDestroy()
	{
		Log.d("ForgotPasswordScreen", "onDestroy() - BEGIN");
		super.onDestroy();
		Log.d("ForgotPasswordScreen", "onDestroy() - END");
	}

	CustomArrayAdapter domainAdapter; 

	/**
	 * Both fields send their focus changes here, and the email branch runs on both gaining and
	 * losing focus. AutoCompleteTextView is tested first because it is itself an EditText, so with
	 * the opposite order the domain field would take the email branch.
	 */
	public void onFocusChange(View v, boolean hasFocus) {

		// When the domain field loses focus and exactly one domain is known, its drawables are
		// cleared.
		if(v instanceof AutoCompleteTextView){
			if(!hasFocus){
				if(domainList != null && domainList.size() == 1){
					domainField.setCompoundDrawables(null,null,null,null);
				}
			}
		} else if(v instanceof EditText) {

			String emailID = emailField.getText().toString().trim();

			// When the domain field is empty but domains are known for a non-empty email, a single
			// domain is filled in. With several domains, the select hint is shown only if the
			// email differs from lastEmail.
			if(domainField != null && domainField.getText().toString().trim().length() == 0 && domainList != null && domainList.size() > 0){

				if(emailID!= null && emailID.length() > 0){

					if(domainList.size() == 1){	
						domainField.setClickable(true);
						domainField.setFocusable(true);
						domainField.setFocusableInTouchMode(true);
						domainField.setText((CharSequence) domainList.get(0));
					} else if (emailID.length() > 0){
						if(lastEmail != null && !lastEmail.equalsIgnoreCase(emailID)){ 
							domainField.setHint(getResources().getString(R.string.select_domain_url_txt));
						} 
					}
				}	
			} else {

				// When the domain field already has text but the email has changed, the old domain
				// is cleared and the field becomes editable again.
				if(emailID != null && emailID.length() > 0 && lastEmail != null && !lastEmail.equalsIgnoreCase(emailID)){
					//Domain is not null but Email is Changes so removing exist domain from domain Field
					domainField.setText("");
					domainField.setClickable(true);
					domainField.setFocusable(true);
					domainField.setFocusableInTouchMode(true);

					domainField.setHint(getResources().getString(R.string.enter_domain_url_txt));

				} 
			}

			// A lookup is considered only when the trimmed email is non-empty and differs from
			// lastEmail, ignoring case. This stops the request from being sent again on every
			// focus change for the same email.
			if(emailID != null && emailID.length() > 0 && !(lastEmail != null && lastEmail.equalsIgnoreCase(emailID))){

				if(Utility.isValidEmail(emailID)){

					// Old domains are dropped before the new request, so the watcher and the focus
					// logic see an empty list until the response arrives.
					domainList.clear();

					OCRequestUtility.sendOCSignUpDomainAvailableRequest((ICacheModifiedListener)activityRef.get(), (Context)activityRef.get(), emailID, true);
					
						
						// lastEmail is updated as soon as the request is sent, not when it
						// completes. Repeated focus changes therefore do not send it again.
						lastEmail = emailID;
						
						String loginKey = EncryptDecryptUtility.getDecryptedValue("login_key",
								getApplicationContext());	


						// If the email matches the stored decrypted "login_key", the domain text
						// is kept only when it equals Engage.domain + "." + Engage.url. In every
						// other case the domain field is emptied and given the entry hint.
						if(loginKey != null && loginKey.length() > 0 && loginKey.equalsIgnoreCase(emailID)){
			
							if(domainField.getText() != null && domainField.getText().toString().trim().length() != 0){
								
								String domainIP = Engage.domain+"."+Engage.url;

								if(domainField.getText().toString().trim().equalsIgnoreCase(domainIP)){	
									domainField.setCompoundDrawables(null,null,null,null);
								} else {

									domainField.setText("");
									domainField.setHint(getResources().getString(R.string.enter_domain_url_txt));
									domainField.setCompoundDrawables(null,null,null,null);
								}
								

							} else {
								domainField.setText("");
								domainField.setHint(getResources().getString(R.string.enter_domain_url_txt));
								domainField.setCompoundDrawables(null,null,null,null);
							}
						} else {
							domainField.setText("");
							domainField.setHint(getResources().getString(R.string.enter_domain_url_txt));
							domainField.setCompoundDrawables(null,null,null,null);
						}

						if(domainAdapter != null){
							domainAdapter.addAll(new ArrayList());
						}

					} else {
						// An invalid email is also recorded in lastEmail, so it is not checked
						// again until the text changes.
						domainList.clear();
						lastEmail = emailID;
						domainField.setCompoundDrawables(null,null,null,null);
					}

				} 
			}
		}

	/**
	 * Sets isActivityPerformed before finishing, then plays the exit transition on the referenced
	 * activity.
	 */
	private void handleBackKey()
	{
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition((Activity)activityRef.get());
	}

	/**
	 * With the domain field present, Back only dismisses its dropdown and is then passed to the
	 * base handling. handleBackKey runs only when the field was never set up.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(this.domainField != null)
			{
				this.domainField.dismissDropDown();
			}
			else
			{
				handleBackKey();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume()
	{
		Log.d("ForgotPasswordScreen", "onResume() - BEGIN");
		super.onResume();
		Log.d("ForgotPasswordScreen", "onResume() - END");
	}

	@Override
	protected void onStart()
	{
		Log.d("ForgotPasswordScreen", "onStart() - BEGIN");
		super.onStart();
		Log.d("ForgotPasswordScreen", "onStart() - END");
	}


	/**
	 * This completes deferred setup when onCreate found the push service not yet running. The weak
	 * reference is rebuilt first if it was cleared.
	 */
	@Override
	public void onServiceStartCompleted()
	{
		Log.d("ForgotPasswordScreen", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		if(activityRef == null || activityRef.get() == null)
			activityRef = new WeakReference(this);
		callOnCreate();
		Log.d("ForgotPasswordScreen", "onServiceStartCompleted() : END ");
	}

	/**
	 * The toolbar's home item runs the same exit as Back, then falls through to the default
	 * handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:{
				handleBackKey();
			}
			default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the submit button, the thank-you login button, and the header logos, which act as
	 * Back.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.submit_btn:{
				submitForgotPassword();
			}
			break;
			// Returns to the login screen with CLEAR_TOP, passing the email and domain still held
			// by the hidden fields so the login form can be prefilled.
			case R.id.login_btn:{
				finish();
				
				Intent intent = new Intent(this, LoginScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("fromThankyou", true);
				intent.putExtra("loginid", emailField.getText().toString().trim());
				intent.putExtra("domainURL", domainField.getText().toString().trim());
				isActivityPerformed = true;
				startActivity(intent);
				
			}
			break;
			case R.id.app_header_logo:
			case R.id.activity_title_logo:{
				handleBackKey();
			}
			default:
			break;
		}
	}
	
	/**
	 * Opens a domain-filter picker when the drawn gesture matches the loaded "quick" gesture well
	 * enough.
	 */
	@Override
	public void onGesturePerformed(GestureOverlayView overlay,
			Gesture gesture)
	{
		ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
		if (predictions.size() > 0)
		{
			Prediction prediction = predictions.get(0);

			// Only the top prediction is used, and it must score above 1.0 and have the name held
			// in gestureName, ignoring case.
			if ((prediction.score > 1.0D) && (gestureName.equalsIgnoreCase(prediction.name)))
			{
				gestureDialog = new Dialog(this);
				gestureDialog.setContentView(R.layout.change_event_feed_rsvp_dialog);
				gestureDialog.setTitle(R.string.str_select_domain);
				
					String[] replyOptionsArr = getResources().getStringArray(R.array.url_filters_list);
					ArrayAdapter<String> replyOptionsAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.single_choice_layout,replyOptionsArr);
					ListView replyoptionList = gestureDialog.findViewById(R.id.rsvp_options_list);
					replyoptionList.setAdapter(replyOptionsAdapter);
					replyoptionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					SharedPreferences globalPrefs =getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,MODE_PRIVATE);
					// The checked row comes from the stored domain preference and defaults to
					// index 2. A stored -1 leaves no row checked.
					int index = globalPrefs.getInt(Constants.DOMAIN_URL_PREF,2);
					if(index!=-1)
					replyoptionList.setItemChecked(index, true);
					replyoptionList.setOnItemClickListener(new DomainItemClickListener(this));
				
				gestureDialog.findViewById(R.id.event_rsvp_title).setVisibility(View.GONE);
				gestureDialog.findViewById(R.id.event_rsvp_btn_layout).setVisibility(View.GONE);
				
				gestureDialog.show();
			}
		}
	}
	
}
