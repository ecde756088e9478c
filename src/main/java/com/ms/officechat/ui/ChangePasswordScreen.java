/*
 * Runs a screen where a signed-in user changes their password, or asks for a forgotten one.
 * onCreate inflates the layout and calls callOnCreate at once if PushService is running; otherwise
 * onServiceStartCompleted calls it later. As the user types, passwordWatcher ticks policy
 * checkboxes that showPwdOptions builds from the complexity and minimum length stored in
 * SharedPreferences. The confirm field unlocks only when every policy box is ticked, and its
 * watcher enables submit only when both entries match. Server replies reach cacheModified, which
 * posts what/arg1/arg2 coded Messages to mHandler; handleUI acts on those same codes.
 */
package com.ms.officechat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.ListStyleHelper;
import com.ms.engage.ui.ViewAnimationHelper;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ChangePasswordScreen extends OfficeChatBaseActivity {
	/**
	 * Weak reference to this activity. Every listener and context cast reads it, so it is set in
	 * onCreate and re-created in onServiceStartCompleted if it was cleared, before callOnCreate
	 * runs.
	 */
	private WeakReference			activityRef13;
	private LinearLayout			submitButton;
	private EditText				currentPasswordEdit;
	private EditText				newPasswordEdit;
	private EditText				confirmPasswordEdit;
	/**
	 * Built only when the forgot-password link is clicked; the yes and no button cases in onClick
	 * cancel it, so they rely on that click coming first.
	 */
	private Dialog					forgotPasswordDialog;
	/**
	 * Shared by submitPassword and cacheModified; an empty or blank value means no toast is shown.
	 */
	private String					errorMessage;

	/**
	 * Wires every widget after setContentView has run. It also calls showPwdOptions, which assigns
	 * complexityLayout and the six checkbox fields that both text watchers dereference.
	 */
	private void callOnCreate() {
		submitButton = (LinearLayout) findViewById(R.id.submit_btn);
		Toolbar mToolbar =	(Toolbar) findViewById(R.id.headerbar);
		MAToolBar oObHeaderBar = new MAToolBar((AppCompatActivity) activityRef13.get(), mToolbar);
		// App type 6 gets the OfficeChat header bar; any other type gets the generic titled bar
		// with a back affordance.
		if (EngageApp.getAppType() == 6)
			Utility.setOCHeaderBar(oObHeaderBar, getString(R.string.change_password), (AppCompatActivity) activityRef13.get());
		else
			oObHeaderBar.setActivityName(getString(R.string.change_password), (AppCompatActivity) activityRef13.get(), true);
	 
		currentPasswordEdit = (EditText) findViewById(R.id.current_pwd_edit);
		currentPasswordEdit.setTypeface(Typeface.DEFAULT);

		// Forgot password link setup START
		LinearLayout forgotPasswordLink = (LinearLayout) findViewById(R.id.forgot_pwd_layout);
		// The activity itself handles the click, through the forgot_pwd_layout case in onClick.
		forgotPasswordLink.setOnClickListener((View.OnClickListener) activityRef13.get());
		// Forgot password link setup END

		newPasswordEdit = (EditText) findViewById(R.id.set_pwd_edit);
		newPasswordEdit.setTypeface(Typeface.DEFAULT);
		// The watcher is attached before showPwdOptions, which is safe because no text change can
		// fire until the user types, and by then the checkbox fields are assigned.
		newPasswordEdit.addTextChangedListener(passwordWatcher);
		showPwdOptions(1);
		
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pwd_edit);
		confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
		// Confirm and submit both start disabled; passwordWatcher enables confirm once the policy
		// is met, and the confirm watcher enables submit once the entries match.
		confirmPasswordEdit.setVisibility(View.VISIBLE);
		confirmPasswordEdit.setEnabled(false);
		submitButton.setEnabled(false);
		// If the disabled, empty confirm field somehow gains focus, focus is dropped so the user
		// cannot start typing into it.
		confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && confirmPasswordEdit.getText().toString().length() == 0) 
					if (!confirmPasswordEdit.isEnabled())
						confirmPasswordEdit.clearFocus();
			}
		});
		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// Tag 8 is the "passwords match" box, which is always assigned by showPwdOptions, so
			// option is never null here. Example: new "abc1" with confirm "abc1" enables submit;
			// confirm "abc" disables it again. An empty new password never counts as a match.
			@Override
			public void afterTextChanged(Editable s) {
				CheckBox option = findOptionByTag(8);
				String pwd = newPasswordEdit.getText().toString();
				if (pwd.length() != 0 && pwd.compareTo(s.toString()) == 0) {
					//password and confirm password are same.
					submitButton.setEnabled(true);
					// The click and Done listeners are attached only on a match; later mismatches
					// just disable the button and leave the listener in place.
					submitButton.setOnClickListener((View.OnClickListener) activityRef13.get());
					confirmPasswordEdit.setOnEditorActionListener(editorActionListener);
					option.setChecked(true);
					ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_selection_color, option);
					
					// Cross-fade from the options panel to the success panel: the success panel is
					// made transparent and visible, the options fade to 0 over 500 ms, then they
					// are hidden and the success panel fades to 1.
					complexityLayout.setVisibility(View.VISIBLE);
					if (complexityLayout.findViewById(R.id.pwd_options_layout).getVisibility() == View.VISIBLE) {
						complexityLayout.findViewById(R.id.pwd_success_layout)
							.setAlpha(0f);
						complexityLayout.findViewById(R.id.pwd_success_layout)
							.setVisibility(View.VISIBLE);
						complexityLayout.findViewById(R.id.pwd_success_layout)
							.setBackgroundResource(0);
						ViewAnimationHelper.animateAlpha(complexityLayout,R.id.pwd_options_layout, 0f,500L)
											.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.GONE);
									ViewAnimationHelper.animateAlpha(complexityLayout,R.id.pwd_success_layout, 1f, 500L)
													   .setListener(null);
								}
							});
					}
				}
				else {
					// Mismatch: untick the match box and make sure the options panel is visible
					// again.
					submitButton.setEnabled(false);
					option.setChecked(false);
					ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, option);
					
					complexityLayout.setVisibility(View.VISIBLE);
					complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
					
					// If the success panel was showing, it fades out over 500 ms and the options
					// panel, first set transparent, fades back in.
					if (complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE) {
						complexityLayout.findViewById(R.id.pwd_options_layout)
							.setAlpha(0f);
						ViewAnimationHelper.animateAlpha(complexityLayout,R.id.pwd_success_layout, 0f,500L)
											.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
									complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
									ViewAnimationHelper.animateAlpha(complexityLayout,R.id.pwd_options_layout, 1f, 500L)
													   .setListener(null);
								}
							});
					}
				}
			}
		});
		// SRC_IN replaces the background drawable's colours with the header colour while keeping
		// its shape.
		findViewById(R.id.password_layout).getBackground()
				.setColorFilter(getResources().getColor(R.color.header_bg_color), PorterDuff.Mode.SRC_IN);
		
		// All three fields get the same emoji filter.
		Utility.setEmojiFilter(currentPasswordEdit);
		Utility.setEmojiFilter(newPasswordEdit);
		Utility.setEmojiFilter(confirmPasswordEdit);
	}

	/**
	 * Closes the screen. Result 1020 is set only when hasSuccess is true, which is the
	 * forgot-password success path; a successful change passes false.
	 */
	private void handleBackKey(boolean hasSuccess) {
		isActivityPerformed = true;
		if(hasSuccess) 
			setResult(1020);
		finish();
		UiUtility.endActivityTransition((Activity) activityRef13.get());
	}

	/**
	 * Validates and sends the change request. hasErrorInInput stays true only when the input
	 * passes, and only then is the request sent. Strength is not rechecked here; submit and Done
	 * only become reachable after the watchers accept the input.
	 */
	private void submitPassword() {

		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String currentPwdText = currentPasswordEdit.getText().toString();
		boolean hasErrorInInput = true;

		// Missing current password. Focus goes to the first empty field in the order new, confirm,
		// current. Example: current empty, new "x", confirm empty → the confirm field gets focus.
		if (currentPwdText == null || currentPwdText.length() == 0) {
			errorMessage = getString(R.string.login_validation_msg);
			hasErrorInInput = false;

			if (newPassword == null
			    || (newPassword.length() == 0 && newPasswordEdit != null)) {
				newPasswordEdit.requestFocus();
			}
			else if (confirmPassword == null
			         || (confirmPassword.length() == 0 && confirmPasswordEdit != null)) {
				confirmPasswordEdit.requestFocus();
			}
			else if (currentPwdText == null
			         || (currentPwdText.length() == 0 && currentPasswordEdit != null)) {
				currentPasswordEdit.requestFocus();
			}
		}
		else if (newPassword.compareTo(confirmPassword) != 0) {
			errorMessage = getString(R.string.password_validation_msg);
			hasErrorInInput = false;
			newPasswordEdit.setText("");
			confirmPasswordEdit.setText("");

			if (newPasswordEdit != null) {
				newPasswordEdit.requestFocus();
			}
		}

		// The request carries the current and new passwords. The reply comes back through
		// cacheModified as request type 288, which reads the new password back from the
		// transaction's extraInfo.
		if (hasErrorInInput) {
			errorMessage = "";
			Utility.hideKeyboard((Activity) activityRef13.get());
			showProgressDialog();
			OCRequestUtility.sendOCChangePasswordRequest((ICacheModifiedListener) activityRef13.get(), getApplicationContext(),
					currentPwdText, newPassword);
		}
		// Shows only non-blank errors, so a valid submit shows no toast here.
		if (errorMessage != null && errorMessage.trim().length() != 0) {
			OCUtility.showToast(ChangePasswordScreen.this, errorMessage, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Deferred set-up path for when PushService was not running during onCreate.
	 */
	@Override
	public void onServiceStartCompleted() {
		Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		if (activityRef13 == null || activityRef13.get() == null) {
			activityRef13 = new WeakReference(this);
		}
		callOnCreate();
		Log.d(TAG, "onServiceStartCompleted() : END ");
	}

	/**
	 * The weak reference must exist before callOnCreate, which casts it to the activity, listener
	 * and context.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() - BEGIN");
		super.onCreate(savedInstanceState);
		activityRef13 = new WeakReference(this);
		this.setContentView(R.layout.oc_change_password_layout);
		if (PushService.isRunning) {
			callOnCreate();
		}
		Log.d(TAG, "onCreate() - END");
	}
	
	/**
	 * Adds Utility.convertPixelToDP(context, 12) to the existing left padding, so each call moves
	 * the box further right.
	 */
	private void indentCheckBox(CheckBox chk) {
		int left = chk.getPaddingLeft();
		chk.setPadding(left + Utility.convertPixelToDP((Context) activityRef13.get() ,12), chk.getPaddingTop(), 
				chk.getPaddingRight(), chk.getPaddingBottom());
	}
	
	/**
	 * Adds extra left padding to the option checkboxes below Android 4.2.
	 * 
	 * @param currentUIVisible the padding is only applied when this is 1
	 */
	private void applyCheckBoxIndent(int currentUIVisible) {
		
		// Only mode 1 indents. callOnCreate passes 1 once, while resetPasswordForm passes 2, so
		// rebuilding the options does not add the cumulative padding again.
		if (currentUIVisible != 1) {
			return;
		}
		
		// All six boxes are indented, including ones the current policy hides.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			indentCheckBox(complexityOption1);
			indentCheckBox(complexityOption2);
			indentCheckBox(complexityOption3);
			indentCheckBox(complexityOption4);
			indentCheckBox(complexityOption5);
			indentCheckBox(complexityOption6);
		}
	}
	
	/**
	 * Returns the form to its start state. showPwdOptions re-reads the stored policy, so a policy
	 * saved by handleUI takes effect here. Clearing the new password fires passwordWatcher, which
	 * clears confirm and unticks every box.
	 */
	private void resetPasswordForm() {
		showPwdOptions(2);
		newPasswordEdit.setText("");
		currentPasswordEdit.setText("");
		// Quits early if the activity is gone or no input method service is available; otherwise
		// it toggles the soft keyboard and shows the cursor in the current-password field.
		if (activityRef13 == null || activityRef13.get() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		currentPasswordEdit.setCursorVisible(true);
	}

	/**
	 * Turns server replies into Messages for handleUI. super handles generic responses first, and
	 * only responses it leaves unhandled are processed. Codes: what 1 with arg2 3 for success or 4
	 * for a map or string error, what 2 with arg2 4 for a plain error string, and what -1 with
	 * arg1 -162 for forgot-password errors and ldap_auth notices.
	 */
	@Override
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d(TAG, "cacheModified() - BEGIN");
		// The raw response map is read before super runs; the success branches read "data" from
		// it.
		HashMap response = mTransaction.mResponse.response;
		MResponse uiResponse = super.cacheModified(mTransaction);
		int requestType = mTransaction.requestType;
		String status = "";
		errorMessage = "";

		if (!uiResponse.isHandled) {
			// Error
			if (uiResponse.isError) {
				errorMessage = uiResponse.errorString;
				switch (requestType) {
					case 288: // change password
						if (progressDialog_new != null) {
							progressDialog_new.cancel();
						}
						// An error map with a "status" key is forwarded whole, so handleUI can
						// read min_password_length and password_complexity from it. A non-blank
						// transaction error string overwrites its "msg" entry.
						HashMap errorMapChngPwd = (HashMap) mTransaction.mResponse.response.get("error");
						
						if (errorMapChngPwd != null && errorMapChngPwd.containsKey("status")) {
							// the error message from the response replaces the one in the error map
							if (errorMessage != null && errorMessage.trim().length() > 0) {
								errorMapChngPwd.put("msg",errorMessage);
							}
							Message changePwdSuccess = mHandler.obtainMessage(1, requestType, 4, errorMapChngPwd); 
							mHandler.sendMessage(changePwdSuccess);	           
						}
						else
						{
							// Without such a map, only a non-blank error string is forwarded, as
							// what 2.
							if (errorMessage != null && errorMessage.trim().length() > 0) {
								Message changePwdSuccess = mHandler.obtainMessage(2, requestType, 4, errorMessage);
								mHandler.sendMessage(changePwdSuccess);
							}
						}
						break;

					case 252: // forgot password
						if (progressDialog_new != null) {
							progressDialog_new.cancel();
						}
						if (errorMessage != null && errorMessage.trim().length() > 0) {
							Message forgotProgressHandle = mHandler.obtainMessage(
							    -1, -162, 0, errorMessage);
							mHandler.sendMessage(forgotProgressHandle);
						}
						break;

					// Forwarded as what 1, arg2 4 with the string; handleUI answers with a logout.
					case 251:
						Message msg = mHandler.obtainMessage(1, requestType,
						    4, errorMessage);
						mHandler.sendMessage(msg);
						break;

					// Any other failing request just closes the progress dialog.
					default:
						if (progressDialog_new != null) {
							progressDialog_new.cancel();
						}
						break;
				}
			}
			// No Errors
			else if (requestType == 288) {
				if (progressDialog_new != null) {
					progressDialog_new.cancel();
				}
				HashMap dataMap = null;
				dataMap = (HashMap) response.get("data");
				HashMap<String, String> changePwdRes = new HashMap<String, String>();
				if (dataMap != null && dataMap.get("success") != null) {
					HashMap successMap = (HashMap) dataMap.get("success");
					changePwdRes.put("msg", (String) successMap.get("message"));
				}
				changePwdRes.put("newPassword", (String) mTransaction.extraInfo);
				Message changePwdSuccess = mHandler.obtainMessage(1, requestType, 3, changePwdRes);
				mHandler.sendMessage(changePwdSuccess);
			} else if (requestType == 252) {
				if (progressDialog_new != null) {
					progressDialog_new.cancel();
				}
				HashMap dataMap = (HashMap) response.get("data");
				HashMap<String, String> forgotPwdRes = new HashMap<String, String>();

				if (dataMap != null && dataMap.get("success") != null) {
					HashMap successMap = (HashMap) dataMap.get("success");
					String infoMsg = (String) successMap.get("message");
					forgotPwdRes.put("msg", infoMsg);
					if(successMap.containsKey("status"))
					{
						status = successMap.get("status").toString();
					}
					// A status of "ldap_auth", compared ignoring case, posts only the -1/-162
					// message with the server text. Any other or missing status posts the success
					// message, which closes the screen with result 1020.
					if(status!=null && status.equalsIgnoreCase("ldap_auth"))
					{
						Message changePwdFailure = mHandler.obtainMessage(-1, -162, 0, infoMsg);
						mHandler.sendMessage(changePwdFailure);
					}
				}
				if(status==null || status.length()==0 || !status.equalsIgnoreCase("ldap_auth"))
				{
					Message forgotPwdSuccess = mHandler.obtainMessage(1, requestType,
							3, forgotPwdRes);
					mHandler.sendMessage(forgotPwdSuccess);
				}
			}
		}
		Log.d(TAG, "cacheModified() - END");
		return uiResponse;
	}

	/**
	 * Home acts like back without success, then still passes the item on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBackKey(false);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back is consumed here, so the screen always closes through handleBackKey with no result
	 * code.
	 */
	@Override
	/**
	 * Handle the system back button
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches on what, then on arg1 as the request type, then on arg2, where 3 means success
	 * and 4 means error. The codes match those posted in cacheModified.
	 */
	@Override
	public void handleUI(Message msg) {
		HashMap map = null;
		String infoMsg = null;
		String errorMsg = null;
		SharedPreferences _sharedPreferences;
		switch (msg.what)

		{
			case 1:
				switch (msg.arg1) {
					case 288: // change password
						switch (msg.arg2) {
							// The new password is encrypted with "password_key" into
							// Engage.password and stored with Engage.loginId before the screen
							// closes without a result code.
							case 3:
								HashMap<String, String> resultInfo = (HashMap<String, String>) msg.obj;
								String message = resultInfo.get("msg");
		              
								OCUtility.showToast((Context) activityRef13.get(),message, Toast.LENGTH_SHORT);
							
								String newPwd = (resultInfo.get("newPassword"));
								Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key",newPwd, getApplicationContext());
	               
								Utility.storeEncryptedValuesInDB(Engage.loginId,Engage.password,(Context) activityRef13.get());
							
								handleBackKey(false);
								break;

							// The server rejected the password and may report a new policy. Each
							// field is compared with the stored value (defaults 4 and "AC"), and
							// only differences are saved.
							case 4:
	
								HashMap errorMap = (HashMap) msg.obj;
								boolean policyChanged = false;
	              
								_sharedPreferences = getSharedPreferences(
										Constants.PULSE_PREF, Context.MODE_PRIVATE);
								if (errorMap.get("min_password_length") != null) {
									String newPasswordLength = (String) errorMap
											.get("min_password_length");
									String currentLength = String.valueOf(_sharedPreferences.getInt(
											"current_password_length", 4));
									// Example: stored length 4, server "8" → 8 is saved and
									// policyChanged becomes true. The value is parsed with
									// Integer.parseInt, so it must be numeric text.
									if (newPasswordLength.trim().length() != 0
											&& !newPasswordLength.equals(currentLength)) {
										SharedPreferences.Editor editor = _sharedPreferences.edit();
										editor.putInt("current_password_length", Integer.parseInt(newPasswordLength));
										editor.commit();
										policyChanged = true;
									}
								}
	              
								if (errorMap.get("password_complexity") != null) {
									String newPasswordComplexity = (String) errorMap
											.get("password_complexity");
									// A new complexity string is saved through
									// Utility.setCurrentPwdComplexityValue, and the next
									// showPwdOptions call uses it.
									if (!newPasswordComplexity.equals(_sharedPreferences.getString(
											"current_password_complexity", "AC"))) {
										Utility.setCurrentPwdComplexityValue((Context) activityRef13.get(), newPasswordComplexity);
										policyChanged = true;
									}
								}
								// Policy unchanged: a non-blank server message is toasted and the
								// form reset; a blank one leaves the form as it is.
								if (!policyChanged) {
									String message1 = (String) errorMap.get("msg");
	                
									// Minimum Password Length and Password Complexity are not changed
									if (message1 != null
											&& message1.trim().length() != 0) {
										OCUtility.showToast((Context) activityRef13.get(),message1, Toast.LENGTH_LONG);
										resetPasswordForm();
									}
								} else {
									// Policy changed: an OK dialog appears, with a generic message
									// when the server gave none. Dismissing it resets the form,
									// which rebuilds the checkboxes for the new policy.
									String message2 = (String) errorMap.get("msg");
									if (message2 == null || message2.trim().length() == 0) {
										message2 = getString(R.string.str_pwd_policy_changed);
									}
									AlertDialog.Builder build = new AlertDialog.Builder((Context) activityRef13.get(),R.style.customMaterialDialogNoTiitle);
									build.setMessage(message2);
									build.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		                
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											resetPasswordForm();
										}
									});
									build.create().show();
								}
								break;
	              
							default:
								break;
						}
						break;

					// Forgot-password success: the optional message is shown and the screen closes
					// with result 1020.
					case 252: // forgot password
						switch (msg.arg2) {
							case 3:

								map = (HashMap) msg.obj;
								if(map!=null && map.containsKey("msg"))
								{
									infoMsg = (String) map.get("msg");
									OCUtility.showToast((Context) activityRef13.get(), infoMsg,Toast.LENGTH_LONG);
								}
								handleBackKey(true);
								break;

							default:
								break;
						}
						break;

					// Error on request type 251: show the message, log out, set result 1020,
					// close, and open the login UI.
					case 251:
						switch (msg.arg2) {
							case 4:
								String errorMessage = (String) msg.obj;
								if (errorMessage != null
								    && errorMessage.trim().length() > 0) {
									MAToast.makeText((Context) activityRef13.get(), errorMessage,
									    Toast.LENGTH_LONG);
								}
								Utility.logoutOnDeviceDisabledForService((Context) activityRef13.get(), OCCache.responseHandler, "");
								setResult(1020);
								finish();
								showLoginScreenUI();
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			// Plain-string change-password error: toast it and reset the form.
			case 2:
				switch (msg.arg1) {
					case 288:
						if (msg.arg2 == 4) {
							errorMsg = (String) msg.obj;
							OCUtility.showToast((Context) activityRef13.get(), errorMsg, Toast.LENGTH_LONG);
							resetPasswordForm();
						}
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Done on the keyboard submits. Returning false leaves the event unconsumed. It is attached to
	 * the new-password field once the policy passes and to the confirm field once the entries
	 * match.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				submitPassword();
			}
			return false;
		}
	};
	/**
	 * Six reusable policy checkboxes. showPwdOptions sets their text, visibility and tag: 1 any
	 * char, 2 number, 3 special, 4 upper, 5 lower, 6 letter, 7 length, 8 match.
	 */
	private CheckBox	complexityOption1;
	private CheckBox	complexityOption2;
	private CheckBox	complexityOption3;
	private CheckBox	complexityOption4;
	private CheckBox	complexityOption5;
	private CheckBox	complexityOption6;
	/**
	 * Holds pwd_options_layout with the checkboxes and pwd_success_layout, between which the
	 * watchers cross-fade.
	 */
	private RelativeLayout complexityLayout;
  
	/**
	 * Re-evaluates every visible policy box after each edit of the new password. A tag that is
	 * missing or hidden is skipped. The match box (tag 8) is left to the confirm watcher.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String password = newPasswordEdit.getText().toString();
			int currentPwdSize = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE)
			    .getInt("current_password_length", 4);

			if (password != null && password.length() != 0) {
				CheckBox option = findOptionByTag(7);// length option
				if (option != null && option.getVisibility() == View.VISIBLE) {
					// Length uses the stored minimum, default 4: "abc" fails and "abcd" passes
					// with the default.
					if (password.length() >= currentPwdSize) {
						option.setChecked(true);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this,R.color.pwd_selection_color,option);
					}
					else {
						option.setChecked(false);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this,R.color.pwd_default_color,option);
					}
				}
        
				option = findOptionByTag(1); // any option
				if (option != null && option.getVisibility() == View.VISIBLE) {
					if (password.length() >= 1) {
						option.setChecked(true);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_selection_color, option);
					}
					else {
						option.setChecked(false);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, option);
					}
				}

				option = findOptionByTag(2); // number option
				if (option != null && option.getVisibility() == View.VISIBLE) {
					// The number, letter, upper and lower rules each need one matching character
					// anywhere. Example with ULANC: "Abc12" ticks upper, lower and number, but not
					// special.
					if (password.matches(".*\\d+.*")) {
						option.setChecked(true);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_selection_color, option);
					}
					else {
						option.setChecked(false);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, option);
					}
				}

				option = findOptionByTag(6);// letter option
				if (option != null && option.getVisibility() == View.VISIBLE) {
					if (password.matches(".*\\p{Alpha}.*")) {
						option.setChecked(true);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_selection_color, option);
					}
					else {
						option.setChecked(false);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, option);
					}
				}

				option = findOptionByTag(4);// upper case option
				if (option != null && option.getVisibility() == View.VISIBLE) {
					if (password.matches(".*\\p{Upper}.*")) {
						option.setChecked(true);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_selection_color, option);
					}
					else {
						option.setChecked(false);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, option);
					}
				}

				option = findOptionByTag(5);// lower case option
				if (option != null && option.getVisibility() == View.VISIBLE) {
					if (password.matches(".*\\p{Lower}.*")) {
						option.setChecked(true);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_selection_color, option);
					}
					else {
						option.setChecked(false);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, option);
					}
				}

				option = findOptionByTag(3);// special char option
				if (option != null && option.getVisibility() == View.VISIBLE) {
					// Special needs a non-word character (\W) and no space: "ab!c" passes, "a b!"
					// does not, even though the space itself is \W.
					if (password.matches(".*\\W.*") && password.contains(" ") == false) {
						option.setChecked(true);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_selection_color, option);
					}
					else {
						option.setChecked(false);
						ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, option);
					}
				}
			}
			else { // reset the options
				// Empty password: all six boxes are unticked and recoloured, visible or not.
				complexityOption1.setChecked(false);
				ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, complexityOption1);
				complexityOption2.setChecked(false);
				ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, complexityOption2);
				complexityOption3.setChecked(false);
				ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, complexityOption3);
				complexityOption4.setChecked(false);
				ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, complexityOption4);
				complexityOption5.setChecked(false);
				ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, complexityOption5);
				complexityOption6.setChecked(false);
				ListStyleHelper.setCheckBoxTextColor(ChangePasswordScreen.this, R.color.pwd_default_color, complexityOption6);
			}
			// A policy failure locks the confirm step. Clearing confirm fires its watcher, which
			// unticks the match box, and the success panel fades back to the options.
			if (password.length() == 0 || allOptionsChecked() == false) {
				submitButton.setEnabled(false);
				confirmPasswordEdit.setEnabled(false);
				if (confirmPasswordEdit.getText().toString().isEmpty() == false) {
					confirmPasswordEdit.setText("");
				}

				complexityLayout.setVisibility(View.VISIBLE);
				complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
				if (complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE) {
					complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0f);
					ViewAnimationHelper.animateAlpha(complexityLayout, R.id.pwd_success_layout, 0f,
					    500L).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
							ViewAnimationHelper.animateAlpha(complexityLayout, R.id.pwd_options_layout, 1f, 
								500L).setListener(null);
						}
					});
				}

			}
			else
			{
				// Policy met: confirm unlocks and Done on the new field submits. Re-setting
				// confirm to its own text fires its watcher, so the match is rechecked against the
				// edited password.
				confirmPasswordEdit.setEnabled(true);
				newPasswordEdit.setOnEditorActionListener(editorActionListener);
				confirmPasswordEdit.setText(confirmPasswordEdit.getText().toString());
			}
		}
	};

	/**
	 * Checks the first N boxes, which in each showPwdOptions layout are exactly the policy rules
	 * without the match box. AN uses 3, ANC 4, ULANC 5, and any other value uses 2 (any char and
	 * length). Both methods send unknown strings to the same default.
	 */
	private boolean allOptionsChecked() {
		SharedPreferences _sharedPreferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		String complexity = _sharedPreferences.getString("current_password_complexity", "AC");
		if (complexity.equals("AN")) { 
			return complexityOption1.isChecked() && complexityOption2.isChecked()
			    && complexityOption3.isChecked();
		}
		else if (complexity.equals("ANC")) {
			return complexityOption1.isChecked() && complexityOption2.isChecked()
			    && complexityOption3.isChecked() && complexityOption4.isChecked();
		}
		else if (complexity.equals("ULANC")) {
			return complexityOption1.isChecked() && complexityOption2.isChecked()
			    && complexityOption3.isChecked() && complexityOption4.isChecked() && complexityOption5.isChecked();
		}
		else {
			return complexityOption1.isChecked() && complexityOption2.isChecked();
		}
	}

	/**
	 * Rebuilds the checkbox panel from the stored minimum length (default 4) and complexity
	 * (default "AC"). The match box always comes last, and unused boxes are hidden.
	 */
	private void showPwdOptions(int currentUIVisible) {
		int length;
		complexityLayout = (RelativeLayout) findViewById(R.id.pwd_complexity_layout);
		complexityLayout.setVisibility(View.VISIBLE);
		length = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE)
		    .getInt("current_password_length", 4);
		complexityOption1 = (CheckBox) complexityLayout.findViewById(R.id.pwd_option1);
		complexityOption2 = (CheckBox) complexityLayout.findViewById(R.id.pwd_option2);
		complexityOption3 = (CheckBox) complexityLayout.findViewById(R.id.pwd_option3);
		complexityOption4 = (CheckBox) complexityLayout.findViewById(R.id.pwd_option4);
		complexityOption5 = (CheckBox) complexityLayout.findViewById(R.id.pwd_option5);
		complexityOption6 = (CheckBox) complexityLayout.findViewById(R.id.pwd_option6);
		String complexity = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString(
		    "current_password_complexity", "AC");
		// AN: letter, number, length, match.
		if (complexity.equals("AN")) {
			complexityOption1.setVisibility(View.VISIBLE);
			complexityOption1.setText(R.string.str_pwd_option_char);
			complexityOption1.setTag(6);

			complexityOption2.setVisibility(View.VISIBLE);
			complexityOption2.setText(R.string.str_pwd_option_num);
			complexityOption2.setTag(2);

			complexityOption3.setVisibility(View.VISIBLE);
			complexityOption3.setText(length + " " + getString(R.string.str_pwd_option_pwd_length));
			complexityOption3.setTag(7);

			complexityOption4.setVisibility(View.VISIBLE);
			complexityOption4.setText(R.string.str_pwd_match);
			complexityOption4.setTag(8);
			
			applyCheckBoxIndent(currentUIVisible);

			complexityOption5.setVisibility(View.GONE);
			complexityOption6.setVisibility(View.GONE);
		}
		else if (complexity.equals("ANC")) {
			complexityOption1.setVisibility(View.VISIBLE);
			complexityOption1.setText(R.string.str_pwd_option_char);
			complexityOption1.setTag(6);

			complexityOption2.setVisibility(View.VISIBLE);
			complexityOption2.setText(R.string.str_pwd_option_num);
			complexityOption2.setTag(2);

			complexityOption3.setVisibility(View.VISIBLE);
			complexityOption3.setText(R.string.str_pwd_option_schar);
			complexityOption3.setTag(3);

			complexityOption4.setVisibility(View.VISIBLE);
			complexityOption4.setText(length + " " + getString(R.string.str_pwd_option_pwd_length));
			complexityOption4.setTag(7);

			complexityOption5.setVisibility(View.VISIBLE);
			complexityOption5.setText(R.string.str_pwd_match);
			complexityOption5.setTag(8);
			
			applyCheckBoxIndent(currentUIVisible);
			
			complexityOption6.setVisibility(View.GONE);
		}
		else if (complexity.equals("ULANC")) {
			complexityOption1.setVisibility(View.VISIBLE);
			complexityOption1.setText(R.string.str_pwd_option_uchar);
			complexityOption1.setTag(4);

			complexityOption2.setVisibility(View.VISIBLE);
			complexityOption2.setText(R.string.str_pwd_option_lchar);
			complexityOption2.setTag(5);

			complexityOption3.setVisibility(View.VISIBLE);
			complexityOption3.setText(R.string.str_pwd_option_num);
			complexityOption3.setTag(2);

			complexityOption4.setVisibility(View.VISIBLE);
			complexityOption4.setText(R.string.str_pwd_option_schar);
			complexityOption4.setTag(3);

			complexityOption5.setVisibility(View.VISIBLE);
			complexityOption5.setText(length + " " + getString(R.string.str_pwd_option_pwd_length));
			complexityOption5.setTag(7);

			complexityOption6.setVisibility(View.VISIBLE);
			complexityOption6.setText(R.string.str_pwd_match);
			complexityOption6.setTag(8);
			
			applyCheckBoxIndent(currentUIVisible);
		}

		else {
			// "AC" and any unrecognised value: any char, length, match.
			complexityOption1.setVisibility(View.VISIBLE);
			complexityOption1.setText(R.string.str_pwd_option_any_char);
			complexityOption1.setTag(1);// any char

			complexityOption2.setVisibility(View.VISIBLE);
			complexityOption2.setText(length + " " + getString(R.string.str_pwd_option_pwd_length));
			complexityOption2.setTag(7);

			complexityOption3.setVisibility(View.VISIBLE);
			complexityOption3.setText(R.string.str_pwd_match);
			complexityOption3.setTag(8);
			
			applyCheckBoxIndent(currentUIVisible);

			complexityOption4.setVisibility(View.GONE);
			complexityOption5.setVisibility(View.GONE);
			complexityOption6.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the first box, searching option1 to option6, whose tag equals the boxed int, or null
	 * if none does. Hidden boxes keep tags from an earlier layout, but each layout assigns tags 7
	 * and 8 to an earlier box, so an earlier box wins when a stale tag remains.
	 */
	private CheckBox findOptionByTag(int tag) {
		CheckBox option = null;
		if (complexityOption1.getTag() != null && complexityOption1.getTag().equals(tag)) {
			option = complexityOption1;
		}
		else if (complexityOption2.getTag() != null && complexityOption2.getTag().equals(tag)) {
			option = complexityOption2;
		}
		else if (complexityOption3.getTag() != null && complexityOption3.getTag().equals(tag)) {
			option = complexityOption3;
		}
		else if (complexityOption4.getTag() != null && complexityOption4.getTag().equals(tag)) {
			option = complexityOption4;
		}
		else if (complexityOption5.getTag() != null && complexityOption5.getTag().equals(tag)) {
			option = complexityOption5;
		}
		else if (complexityOption6.getTag() != null && complexityOption6.getTag().equals(tag)) {
			option = complexityOption6;
		}
		return option;
	}

	/**
	 * Routes clicks from the header logos, the forgot link, the dialog's yes and no buttons (this
	 * activity is passed as their listener) and submit.
	 */
	@Override
	public void onClick(View viewObj) {

		switch (viewObj.getId()) {
			case R.id.activity_title_logo:
			case R.id.app_header_logo:
				handleBackKey(false);
				break;

			case R.id.forgot_pwd_layout:
				// The dialog is built on every click but shown only while the activity is alive.
				forgotPasswordDialog =  UiUtility.getDialogBox((Activity) activityRef13.get(), (View.OnClickListener) activityRef13.get(), R.string.forgot_ol_pwd_txt, R.string.forgot_pwd_dialog_txt);
				if(UiUtility.isActivityAlive(((Activity) activityRef13.get())))
				forgotPasswordDialog.show();
				break;

			case R.id.signout_no_btn_id:
				forgotPasswordDialog.cancel();
				break;

			// Yes: the forgot request is sent with the user's email and the domain + "." + url
			// host; its reply comes back as request type 252.
			case R.id.signout_yes_btn_id:
				forgotPasswordDialog.cancel();
				showProgressDialog();
				OCRequestUtility.sendOCForgotPasswordRequest((ICacheModifiedListener) activityRef13.get(), getApplicationContext(),
						Utility.getUserEmailID((Context) activityRef13.get()),
						Engage.domain + "." + Engage.url);

				break;

			case R.id.submit_btn:
				submitPassword();
				break;

			default:
				break;
		}
	}
}
