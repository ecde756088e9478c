/*
 * Runs a set-new-password screen that checks each keystroke against a password policy stored in
 * preferences and then sends the chosen password to the server. A text watcher on the new-password
 * field ticks policy checkboxes that showPwdOptions has laid out and tagged, and it unlocks the
 * confirm field once allOptionsChecked passes. A second watcher on the confirm field turns on
 * submit only on an exact match. submitPassword sends the request, and cacheModified turns the
 * reply into handler messages that handleUI acts on. On success handleUI stores the encrypted
 * password and navigates on; on a policy error it saves the new policy and rebuilds the checklist.
 */
package com.ms.officechat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.ViewAnimationHelper;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/*
 * Screen for setting a new password, with live checks against the current password policy.
 */
public class SetPasswordScreen extends OfficeChatBaseActivity{

	/**
	 * Typing here drives passwordTextWatcher, which decides whether confirmPasswordEdit is
	 * enabled.
	 */
	private TextInputEditText newPasswordEdit;
	/**
	 * Stays disabled until every policy box except the match box is ticked, and is cleared
	 * whenever the new password stops meeting the policy.
	 */
	private TextInputEditText confirmPasswordEdit;

	/**
	 * Turned on only by the confirm-field watcher, and only when both fields hold the same
	 * non-empty text.
	 */
	private LinearLayout submitButton;

	/**
	 * Holds two panels, the options checklist and a success panel, which the watchers cross-fade
	 * in 500 ms steps.
	 */
	private RelativeLayout complexityLayout;

	/**
	 * The six boxes are reassigned and re-tagged by showPwdOptions on each call; the tag, not the
	 * field, says which rule a box shows.
	 */
	private CheckBox optionCheckBox1;
	private CheckBox optionCheckBox2;
	private CheckBox optionCheckBox3;
	private CheckBox optionCheckBox4;
	private CheckBox optionCheckBox5;
	private CheckBox optionCheckBox6;

	private String logTag = "SetPasswordScreen";

	/**
	 * Shared by submitPassword and cacheModified; a non-blank value after validation is shown as a
	 * toast.
	 */
	String errorMessage = "";

	/**
	 * Static weak reference to the live screen, used as Context, listener and click handler; set
	 * in onCreate and set again in onServiceStartCompleted if it was cleared.
	 */
	private static WeakReference activityRef24;

    /**
     * Attached to either field only once its watcher finds valid input, so the keyboard's done
     * action submits only from that point on.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
            	submitPassword();
            }
            // Returning false lets the framework still apply its default handling for the done
            // action after the submit starts.
            return handled;
        }
    };

    @Override
    public void onClick(View view) {
    	// The activity becomes the submit button's click listener only inside the confirm-field
    	// watcher.
    	if(view.getId() == R.id.submit_btn) {
    		submitPassword();
		}
    }

    /*
     * This method perform the required validations and makes request for update the password.
     *
     */
    private void submitPassword() {
    	// Both fields are read as typed; the policy checks were already done live, so only
    	// emptiness and equality are checked here.
    	String _newPassword = newPasswordEdit.getText().toString();
    	String _confirmPassword = confirmPasswordEdit.getText().toString();

    	if(_newPassword == null || _newPassword.length() == 0 || _confirmPassword == null || _confirmPassword.length() == 0) {
			errorMessage = getString(R.string.login_validation_msg);

				// Focus goes to the first empty field, the new password before the confirm field.
				if(_newPassword == null || _newPassword.length() == 0) {
					if(newPasswordEdit != null) {
						newPasswordEdit.requestFocus();
					}
				}else if(_confirmPassword == null || _confirmPassword.length() == 0) {
					if(confirmPasswordEdit != null) {
						confirmPasswordEdit.requestFocus();
					}
				}
		} else if(_newPassword.compareTo(_confirmPassword) != 0) {
			errorMessage = getString(R.string.password_validation_msg);
			// Clearing the new password fires passwordTextWatcher with empty text, which unticks
			// every box and disables and clears the confirm field.
			newPasswordEdit.setText("");
			confirmPasswordEdit.setText("");
			if(newPasswordEdit != null) {
				newPasswordEdit.requestFocus();
			}
		} else {
			errorMessage = "";
			// The activity is passed as the listener, so the reply comes back through
			// cacheModified below.
			Utility.hideKeyboard((Activity) activityRef24.get());
			showProgressDialog();
			OCRequestUtility.sendOCSetPasswordRequest((ICacheModifiedListener) activityRef24.get() ,getApplicationContext(), _newPassword);
		}
    	// Only the two failure branches set a non-blank message, so a sent request shows no toast
    	// here.
    	if(errorMessage.trim().length() != 0) {
    		OCUtility.showToast(this, errorMessage, Toast.LENGTH_SHORT);
    	}
    }

    /**
     * Handles the set password response and forwards the result to the UI handler.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
    	Log.d(logTag, "cacheModified() - BEGIN");
		// The raw reply map is read before the superclass gets the transaction; the superclass may
		// mark it handled, and then nothing below runs.
		HashMap<String, Object> dAttrs = transaction.mResponse.response;
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		errorMessage = "";
		if(!response.isHandled) {
			if(response.isError) {
				errorMessage = response.errorString;
				// Only request type 253 posts a message to handleUI; any other error just closes
				// the progress dialog.
				if( requestType == 253) {
					if (progressDialog_new != null) {
						progressDialog_new.cancel();
					}
					dAttrs = transaction.mResponse.response;

					// An error map that has a status key is passed on whole so handleUI can read
					// any policy fields in it; the server error string replaces its msg when that
					// string is non-blank.
					HashMap<String, Object> setPwdObj = (HashMap<String, Object>)dAttrs.get("error");
					if(setPwdObj != null && setPwdObj.containsKey("status")) {
						if(errorMessage != null && errorMessage.trim().length() > 0) {
							setPwdObj.put("msg", errorMessage);
						}
						// what 1 with arg2 4 is the policy-aware error path in handleUI, and what
						// 2 with arg2 4 is the plain-text error path.
						Message message = mHandler.obtainMessage(1, requestType, 4, setPwdObj);
						mHandler.sendMessage(message);
					}else {
						if(errorMessage != null && errorMessage.trim().length() > 0) {
							Message message = mHandler.obtainMessage(2, requestType, 4, errorMessage);
							mHandler.sendMessage(message);
						}
					}
				}else {
					if (progressDialog_new != null) {
						progressDialog_new.cancel();
					}
				}
			}else {
				if( requestType == 253) {
					if (progressDialog_new != null) {
						progressDialog_new.cancel();
					}

					// On success the message comes from data.success.message; if either level is
					// missing, the map holds only the password and the toast text is null.
					dAttrs = (HashMap<String, Object>)dAttrs.get("data");
					HashMap<String, Object> outPutMap = new HashMap<String, Object>();

					if(dAttrs != null && dAttrs.get("success") != null) {
						HashMap<String, Object> sucessObj = (HashMap<String, Object>)dAttrs.get("success");
						outPutMap.put("msg", (String)sucessObj.get("message"));
					}

					// handleUI reads the transaction's extraInfo as the password to encrypt and
					// save, so it must hold the submitted text.
					outPutMap.put("newPassword", (String)transaction.extraInfo);

					// what 1 with arg2 3 is the success path in handleUI.
					Message message = mHandler.obtainMessage(1, requestType, 3, outPutMap);
					mHandler.sendMessage(message);
				}
			}
		}
		Log.d(logTag, "cacheModified() - END");
		return response;
	}
	
	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		// Replies for requests started from this screen go through the shared cache response
		// handler.
		return OCCache.responseHandler;
	}
		
	/**
	 * This method provides the functionality of generating message about the request status.
	 */
	@Override
	public void handleUI(Message msg) {
		if(msg.what == 1) {
			if(msg.arg1 == 253) {
				// Success path: save the password, clear the first-login flag, then leave the
				// screen.
				if(msg.arg2 == 3) {
					HashMap<String, Object> outPutMap = (HashMap<String, Object>)msg.obj;
					String sucMsg = (String)outPutMap.get("msg");
					String newPass = (String)outPutMap.get("newPassword");

					OCUtility.showToast((Context) activityRef24.get(), sucMsg, Toast.LENGTH_SHORT);
					// The plain password is encrypted under the password_key entry before it is
					// held in Engage.password and written to the database with the login id.
					Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key",newPass,getApplicationContext());

					// store in database
					Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, (Context) activityRef24.get());
					
					Engage.isFirstTimeLogin = false;
					SharedPreferences.Editor editor = (getSharedPreferences("officechat_preferences", Context.MODE_PRIVATE)).edit();
					editor.putBoolean("first_login", Engage.isFirstTimeLogin);
					// commit writes synchronously, so the flag is on disk before the screen
					// finishes.
					editor.commit();

					// When setPasscodeScreen returns false this screen finishes and opens the home
					// screen for a logged-in user, or the change-photo screen otherwise; when it
					// returns true the screen is not finished here.
					if(!Utility.setPasscodeScreen((Context) activityRef24.get())) {
						finish();
						if (Engage.isAlreadyLoggedin) {
							Intent myIntent = new Intent((Context) activityRef24.get(), OCNewHomeScreen.class);
							isActivityPerformed	= true;
							startActivity(myIntent);
							UiUtility.startActivityTransition((Activity) activityRef24.get());
						} else {
							Intent myIntent = new Intent((Context) activityRef24.get(), ChangePhotoScreen.class);
							isActivityPerformed	= true;
							startActivity(myIntent);
							UiUtility.startActivityTransition((Activity) activityRef24.get());
						}
					}
				}else if(msg.arg2 == 4) {
					HashMap<String, Object> outPutMap = (HashMap<String, Object>)msg.obj;
					SharedPreferences pulsePreferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
					String errMsg = "";

					boolean isPwdPolicyChanged = false;

					if(outPutMap.get("min_password_length") != null) {
						String newMinPwdLength = (String)outPutMap.get("min_password_length");
						// The stored int is turned into a string so it can be compared with the
						// server's text; stored 4 against "8" saves 8 and marks the policy as
						// changed.
						String curMinPwdLength = "" + pulsePreferences.getInt("current_password_length", 4);
						if(newMinPwdLength.trim().length() != 0 && !newMinPwdLength.equals(curMinPwdLength)) {
							SharedPreferences.Editor editor = pulsePreferences.edit();
							editor.putInt("current_password_length", Integer.parseInt(newMinPwdLength));
							editor.commit();
							isPwdPolicyChanged = true;
						}
					}
					if(outPutMap.get("password_complexity") != null) {
						String newPwdCompexity = (String)outPutMap.get("password_complexity");
						String oldPwdCompexity = pulsePreferences.getString("current_password_complexity", "AC");
						// A complexity code that differs from the stored one, whose default is AC,
						// is saved through Utility so the next showPwdOptions builds the new
						// checklist.
						if(!newPwdCompexity.equals(oldPwdCompexity)) {
							Utility.setCurrentPwdComplexityValue((Context) activityRef24.get(), newPwdCompexity);
							isPwdPolicyChanged = true;
						}
					}

					// With no policy change a non-blank message is shown as a long toast and the
					// entry is reset; a blank message leaves the fields untouched.
					if(!isPwdPolicyChanged) {
						errMsg = (String)outPutMap.get("msg");
						if(errMsg != null && errMsg.trim().length() != 0) {
							OCUtility.showToast((Context) activityRef24.get(), errMsg, Toast.LENGTH_LONG);
							resetPasswordEntry();
						}
					}else {
						//Show Dialog
						errMsg = (String)outPutMap.get("msg");

						// A policy change always shows a dialog, falling back to the generic
						// policy-changed text when the server sent none.
						if(errMsg == null || errMsg.trim().length() == 0) {
							errMsg =  getString(R.string.str_pwd_policy_changed);
						}

			    		AlertDialog.Builder locationDialogBuilder = new AlertDialog.Builder((Context) activityRef24.get(),R.style.customMaterialDialogNoTiitle);
			    		locationDialogBuilder.setMessage(errMsg);
			    		locationDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	dialog.dismiss();
			                	// The reset waits for the OK tap, so the checklist is rebuilt only
			                	// after the user has read why.
			                	resetPasswordEntry();
			                }
			            });
						AlertDialog alert = locationDialogBuilder.create();
			            alert.show();
					}
				}
			}
		}else if(msg.what == 2) {
			// Plain-text error: toast the string and reset the entry.
			if(msg.arg1 == 253) {
				if(msg.arg2 == 4) {
					String errMsg = (String)msg.obj;
					OCUtility.showToast((Context) activityRef24.get(), errMsg, Toast.LENGTH_LONG);
					resetPasswordEntry();
				}
			}
		}
	}

	private void resetPasswordEntry() {
		// Mode 2 skips the extra left padding, which was already added once in callOnCreate with
		// mode 1, so the padding does not grow on each reset.
		showPwdOptions(2);
		// Clearing the field makes the watcher untick every box and empty and disable the confirm
		// field.
		newPasswordEdit.setText("");
		newPasswordEdit.requestFocus();
		if(activityRef24 != null && activityRef24.get() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(inputMethodManager != null) {
				// Brings the keyboard back up so the user can type a new password at once.
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				newPasswordEdit.setCursorVisible(true);
			}
		}
	}

    /**
     * Reads the complexity code on every call, so it always matches the layout that showPwdOptions
     * last built.
     */
    boolean allOptionsChecked() {
    	boolean isAllChecked = true;
    	// Each branch needs every visible box except the last one, which is the match box (tag 8)
    	// and is left to the confirm-field watcher.
    	String policy = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("current_password_complexity", "AC");

    	if(policy.equals("AN"))//CHAR,NUM,
    	{
    		// For AN, boxes 1 to 3 carry the letter, digit and length rules; box 4 is the match
    		// box.
    		isAllChecked = optionCheckBox1.isChecked() &&
    				   optionCheckBox2.isChecked() &&
    				   optionCheckBox3.isChecked();
    	}else if(policy.equals("ANC"))//CHAR,NUM,SPECIAL CHAR
    	{
    		isAllChecked = optionCheckBox1.isChecked() &&
    				   optionCheckBox2.isChecked() &&
    				   optionCheckBox3.isChecked() &&
    				   optionCheckBox4.isChecked();
    	}else if(policy.equals("ULANC"))//UPPER,LOWER, NUM,SPECIAL CHAR
    	{
    		isAllChecked = optionCheckBox1.isChecked() &&
    				   optionCheckBox2.isChecked() &&
    				   optionCheckBox3.isChecked() &&
    				   optionCheckBox4.isChecked() &&
    				   optionCheckBox5.isChecked();
    	}else //CHAR, PWD LENGTH
    	{
    		// Any code other than AN, ANC or ULANC uses the two-rule layout: any character and
    		// length.
    		isAllChecked = optionCheckBox1.isChecked() &&
    				   optionCheckBox2.isChecked();
    	}

    	return isAllChecked;
    }

    private void addOptionPadding(CheckBox cBox) {
    	int pLeft = cBox.getPaddingLeft();
	    // Adds the value convertPixelToDP returns for 12 to the box's existing left padding, so
	    // each call adds to the padding again.
	    pLeft = pLeft + Utility.convertPixelToDP((Context) activityRef24.get(), 12);

	    cBox.setPadding(pLeft, cBox.getPaddingTop(), cBox.getPaddingRight(), cBox.getPaddingBottom());
    }

    private void applyOptionPadding(int mode) {
    	// Padding is added only on the first build (mode 1) and only below API 17.
    	if (mode == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		addOptionPadding(optionCheckBox1);
    		addOptionPadding(optionCheckBox2);
    		addOptionPadding(optionCheckBox3);
    		addOptionPadding(optionCheckBox4);
    		addOptionPadding(optionCheckBox5);
    		addOptionPadding(optionCheckBox6);
    	}
    }

    /**
     * Lays out the checklist for the stored policy; each layout shows boxes 1 to n in order and
     * gives each box a tag for the rule the watcher tests.
     */
    protected void showPwdOptions(int mode) {
    	complexityLayout = findViewById(R.id.pwd_complexity_layout);
    	complexityLayout.setVisibility(View.VISIBLE);

    	SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
    	// Defaults to 4 when no length has been stored; the number is written into the length
    	// box's label.
    	int passwordLength = preferences.getInt("current_password_length", 4);

    	optionCheckBox1 = complexityLayout.findViewById(R.id.pwd_option1);
    	optionCheckBox2 = complexityLayout.findViewById(R.id.pwd_option2);
    	optionCheckBox3 = complexityLayout.findViewById(R.id.pwd_option3);
    	optionCheckBox4 = complexityLayout.findViewById(R.id.pwd_option4);
    	optionCheckBox5 = complexityLayout.findViewById(R.id.pwd_option5);
    	optionCheckBox6 = complexityLayout.findViewById(R.id.pwd_option6);

    	String policy = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("current_password_complexity", "AC");

    	// AN: tag 6 letter, 2 digit, 7 length, 8 match.
    	if(policy.equals("AN"))//CHAR,NUM, PWD LENGTH
    	{
    		optionCheckBox1.setVisibility(View.VISIBLE);
    		optionCheckBox1.setText(R.string.str_pwd_option_char);
    		optionCheckBox1.setTag(6);

    		optionCheckBox2.setVisibility(View.VISIBLE);
    		optionCheckBox2.setText(R.string.str_pwd_option_num);
    		optionCheckBox2.setTag(2);

    		optionCheckBox3.setVisibility(View.VISIBLE);
    		optionCheckBox3.setText("" + passwordLength + " " + getString(R.string.str_pwd_option_pwd_length));
    		optionCheckBox3.setTag(7);

    		optionCheckBox4.setVisibility(View.VISIBLE);
    		optionCheckBox4.setText(R.string.str_pwd_match);
    		optionCheckBox4.setTag(8);

    		applyOptionPadding(mode);

    		optionCheckBox5.setVisibility(View.GONE);
    		optionCheckBox6.setVisibility(View.GONE);
    	}else if(policy.equals("ANC"))//CHAR,NUM,SPECIAL CHAR
    	{
    		optionCheckBox1.setVisibility(View.VISIBLE);
    		optionCheckBox1.setText(R.string.str_pwd_option_char);
    		optionCheckBox1.setTag(6);

    		optionCheckBox2.setVisibility(View.VISIBLE);
    		optionCheckBox2.setText(R.string.str_pwd_option_num);
    		optionCheckBox2.setTag(2);

    		optionCheckBox3.setVisibility(View.VISIBLE);
    		optionCheckBox3.setText(R.string.str_pwd_option_schar);
    		optionCheckBox3.setTag(3);

    		optionCheckBox4.setVisibility(View.VISIBLE);
    		optionCheckBox4.setText("" + passwordLength + " " + getString(R.string.str_pwd_option_pwd_length));
    		optionCheckBox4.setTag(7);

    		optionCheckBox5.setVisibility(View.VISIBLE);
    		optionCheckBox5.setText(R.string.str_pwd_match);
    		optionCheckBox5.setTag(8);

    		applyOptionPadding(mode);

    		optionCheckBox6.setVisibility(View.GONE);
    	}else if(policy.equals("ULANC"))//UPPER,LOWER, NUM,SPECIAL CHAR
    	{
    		optionCheckBox1.setVisibility(View.VISIBLE);
    		optionCheckBox1.setText(R.string.str_pwd_option_uchar);
    		optionCheckBox1.setTag(4);

    		optionCheckBox2.setVisibility(View.VISIBLE);
    		optionCheckBox2.setText(R.string.str_pwd_option_lchar);
    		optionCheckBox2.setTag(5);

    		optionCheckBox3.setVisibility(View.VISIBLE);
    		optionCheckBox3.setText(R.string.str_pwd_option_num);
    		optionCheckBox3.setTag(2);

    		optionCheckBox4.setVisibility(View.VISIBLE);
    		optionCheckBox4.setText(R.string.str_pwd_option_schar);
    		optionCheckBox4.setTag(3);

    		optionCheckBox5.setVisibility(View.VISIBLE);
    		optionCheckBox5.setText("" + passwordLength + " " + getString(R.string.str_pwd_option_pwd_length));
    		optionCheckBox5.setTag(7);

    		optionCheckBox6.setVisibility(View.VISIBLE);
    		optionCheckBox6.setText(R.string.str_pwd_match);
    		optionCheckBox6.setTag(8);

    		applyOptionPadding(mode);
    	}else //CHAR, PWD LENGTH
    	{
    		optionCheckBox1.setVisibility(View.VISIBLE);
    		optionCheckBox1.setText(R.string.str_pwd_option_any_char);
    		optionCheckBox1.setTag(1);

    		optionCheckBox2.setVisibility(View.VISIBLE);
    		optionCheckBox2.setText("" + passwordLength + " " + getString(R.string.str_pwd_option_pwd_length));
    		optionCheckBox2.setTag(7);

    		optionCheckBox3.setVisibility(View.VISIBLE);
    		optionCheckBox3.setText(R.string.str_pwd_match);
    		optionCheckBox3.setTag(8);

    		applyOptionPadding(mode);

    		// Hidden boxes keep their tags from an earlier policy, which is why lookups by tag
    		// must also check visibility.
    		optionCheckBox4.setVisibility(View.GONE);
    		optionCheckBox5.setVisibility(View.GONE);
    		optionCheckBox6.setVisibility(View.GONE);
    	}
    }

	/**
	 * Searches boxes 1 to 6 in order and returns the first whose tag equals the boxed int, or null
	 * when no box carries it; a hidden box with an old tag can still be returned.
	 */
	public CheckBox getCheckBoxFromTag(int tag) {
		if(optionCheckBox1.getTag() != null && optionCheckBox1.getTag().equals(tag)) {
			return optionCheckBox1;
		}
		if(optionCheckBox2.getTag() != null && optionCheckBox2.getTag().equals(tag)) {
			return optionCheckBox2;
		}
		if(optionCheckBox3.getTag() != null && optionCheckBox3.getTag().equals(tag)) {
			return optionCheckBox3;
		}
		if(optionCheckBox4.getTag() != null && optionCheckBox4.getTag().equals(tag)) {
			return optionCheckBox4;
		}
		if(optionCheckBox5.getTag() != null && optionCheckBox5.getTag().equals(tag)) {
			return optionCheckBox5;
		}		
		if(optionCheckBox6.getTag() != null && optionCheckBox6.getTag().equals(tag)) {
			return optionCheckBox6;
		}		
		return null;
	}

    /**
     * Re-checks each rule on every edit of the new-password field, then unlocks or locks the
     * confirm field.
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			CheckBox chBox;
			String _currentPassword = newPasswordEdit.getText().toString();

			SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
	    	// The required length is read on each edit, so a length saved from a server reply
	    	// takes effect at once.
	    	int currentPasswordLength = preferences.getInt("current_password_length", 4);

	    	// Empty text unticks and greys all six boxes, whatever the policy.
	    	if(_currentPassword.length() == 0) {
	    		optionCheckBox1.setChecked(false);
	    		optionCheckBox1.setTextColor(getResources().getColor(R.color.pwd_default_color));

	    		optionCheckBox2.setChecked(false);
	    		optionCheckBox2.setTextColor(getResources().getColor(R.color.pwd_default_color));

	    		optionCheckBox3.setChecked(false);
	    		optionCheckBox3.setTextColor(getResources().getColor(R.color.pwd_default_color));

	    		optionCheckBox4.setChecked(false);
	    		optionCheckBox4.setTextColor(getResources().getColor(R.color.pwd_default_color));

	    		optionCheckBox5.setChecked(false);
	    		optionCheckBox5.setTextColor(getResources().getColor(R.color.pwd_default_color));

	    		optionCheckBox6.setChecked(false);
	    		optionCheckBox6.setTextColor(getResources().getColor(R.color.pwd_default_color));
	    	} else {
				// Each rule looks up its box by tag and skips it when the box is missing or
				// hidden, so only rules in the current layout change state.
				chBox = getCheckBoxFromTag(7);
				if(chBox != null &&  chBox.getVisibility() == View.VISIBLE) {
					if(_currentPassword.length() >= currentPasswordLength) {
						chBox.setChecked(true);
						chBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					} else {
						chBox.setChecked(false);
						chBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}

				chBox = getCheckBoxFromTag(1);
				if(chBox != null && chBox.getVisibility() == View.VISIBLE) {
					if(_currentPassword.length() >= 1) {
						chBox.setChecked(true);
						chBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					} else {
						chBox.setChecked(false);
						chBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}			
				}

				chBox = getCheckBoxFromTag(2);
				if(chBox != null && chBox.getVisibility() == View.VISIBLE) {
					// matches needs the whole string to fit, hence the leading and trailing .*;
					// "abc1" passes the digit rule and "abcd" fails it.
					if(_currentPassword.matches(".*\\d+.*")) {
						chBox.setChecked(true);
						chBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					} else {
						chBox.setChecked(false);
						chBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}

				chBox = getCheckBoxFromTag(6);
				if(chBox != null && chBox.getVisibility() == View.VISIBLE) {
					// \p{Alpha} is ASCII letters only, so a password made only of accented letters
					// does not tick the letter box.
					if(_currentPassword.matches(".*\\p{Alpha}.*")) {
						chBox.setChecked(true);
						chBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					} else {
						chBox.setChecked(false);
						chBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}

				chBox = getCheckBoxFromTag(4);
				if(chBox != null && chBox.getVisibility() == View.VISIBLE) {
					if(_currentPassword.matches(".*\\p{Upper}.*")) {
						chBox.setChecked(true);
						chBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					} else {
						chBox.setChecked(false);
						chBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}

				chBox = getCheckBoxFromTag(5);
				if(chBox != null && chBox.getVisibility() == View.VISIBLE) {
					if(_currentPassword.matches(".*\\p{Lower}.*")) {
						chBox.setChecked(true);
						chBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					} else {
						chBox.setChecked(false);
						chBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}

				chBox = getCheckBoxFromTag(3);
				if(chBox != null && chBox.getVisibility() == View.VISIBLE) {
					// \W is anything but ASCII letters, digits and underscore, and spaces are
					// ruled out; "ab#1" passes, while "ab 1" and "a_b" fail.
					if(_currentPassword.matches(".*\\W.*") && !_currentPassword.contains(" ")) {//[^\s]
						chBox.setChecked(true);
						chBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					} else {
						chBox.setChecked(false);
						chBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}
	    	}

			// Example under AN with length 4: "abc1" ticks the letter, digit and length boxes, so
			// the confirm field opens and done on the new-password field submits.
			if(_currentPassword.length() != 0 && allOptionsChecked()) {
				confirmPasswordEdit.setEnabled(true);
		    	newPasswordEdit.setOnEditorActionListener(editorActionListener);
			}else {
	    		// Failing the policy also disables submit and empties the confirm field, so a pair
	    		// that once matched cannot be sent after the new password changes.
	    		submitButton.setEnabled(false);
				confirmPasswordEdit.setEnabled(false);
				if(!confirmPasswordEdit.getText().toString().isEmpty()) {
					confirmPasswordEdit.setText("");
				}

				complexityLayout.setVisibility(View.VISIBLE);
				complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
				// If the success panel is showing, it fades out over 500 ms, then is removed, and
				// the options panel fades back in from alpha 0.
				if(complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE) {
					complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0);
					ViewPropertyAnimator fadeOut = ViewAnimationHelper.animateAlpha(complexityLayout, R.id.pwd_success_layout, 0.0f, 500L);
					fadeOut.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
							ViewPropertyAnimator fadeIn = ViewAnimationHelper.animateAlpha(complexityLayout, R.id.pwd_options_layout, 1.0f, 500L);
							fadeIn.setListener(null);
						}
					});
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * This method is called to initialize the elements and register the listeners.
	 *
	 */
	private void callOnCreate() {
		// Shows and hides parts of the shared layout, which also holds views that this screen does
		// not use.
		findViewById(R.id.img).setVisibility(View.VISIBLE);

		submitButton = (LinearLayout)findViewById(R.id.submit_btn);

		TextInputLayout pwdInputLayout;
		findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.headerBar).setVisibility(View.GONE);
		newPasswordEdit = findViewById(R.id.set_pwd_edit);
    	newPasswordEdit.setTypeface(Typeface.DEFAULT);
    	pwdInputLayout = (TextInputLayout)findViewById(R.id.set_pwd_edit_layout);
		pwdInputLayout.setHint(getString(R.string.new_password_hint));
		newPasswordEdit.addTextChangedListener(passwordTextWatcher);
		// Must run before any text is typed, because the watchers use the checkboxes that
		// showPwdOptions assigns.
		showPwdOptions(1);

		findViewById(R.id.domain_edit).setVisibility(View.GONE);

		confirmPasswordEdit = findViewById(R.id.confirm_pwd_edit);
		confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
		findViewById(R.id.confirm_pwd_edit_texttinput_layout).setVisibility(View.VISIBLE);

    	confirmPasswordEdit.setEnabled(false);
    	
    	submitButton.setEnabled(false);

    	// Drops focus from the confirm field if it gets focus while empty and disabled.
    	confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && confirmPasswordEdit.getText().toString().length() == 0 && !confirmPasswordEdit.isEnabled()) {
					confirmPasswordEdit.clearFocus();
				}
			}
		});

		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length() != 0) {
					submitButton.setEnabled(true);
					submitButton.setOnClickListener((View.OnClickListener) activityRef24.get());
					confirmPasswordEdit.setOnEditorActionListener(editorActionListener);
				}else {
					submitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				CheckBox chBox = getCheckBoxFromTag(8);
				String _currentPassword = newPasswordEdit.getText().toString();
				// Submit turns on only for an exact, non-empty match; the match box is ticked and
				// the checklist gives way to the success panel.
				if(_currentPassword.length() != 0 && _currentPassword.compareTo(s.toString()) == 0) {
					submitButton.setEnabled(true);
					submitButton.setOnClickListener((View.OnClickListener) activityRef24.get());
					confirmPasswordEdit.setOnEditorActionListener(editorActionListener);

		    		chBox.setChecked(true);
		    		chBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));

					complexityLayout.setVisibility(View.VISIBLE);

					if(complexityLayout.findViewById(R.id.pwd_options_layout).getVisibility() == View.VISIBLE) {
						complexityLayout.findViewById(R.id.pwd_success_layout).setAlpha(0);
						complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.VISIBLE);
						// The success panel starts at alpha 0 with its background tinted the
						// header colour, then fades in over 500 ms after the options panel fades
						// out.
						complexityLayout.findViewById(R.id.pwd_success_layout).getBackground().setColorFilter(getResources().getColor(R.color.header_bg_color), PorterDuff.Mode.SRC_IN);

						ViewPropertyAnimator fadeOut = ViewAnimationHelper.animateAlpha(complexityLayout, R.id.pwd_options_layout, 0.0f, 500L);
						fadeOut.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.GONE);
								ViewPropertyAnimator fadeIn = ViewAnimationHelper.animateAlpha(complexityLayout, R.id.pwd_success_layout, 1.0f, 500L);
								fadeIn.setListener(null);
							}
						});
					}
				}else {
					// Any mismatch turns submit off, unticks the match box and brings the
					// checklist back if the success panel was showing.
					submitButton.setEnabled(false);

		    		chBox.setChecked(false);
		    		chBox.setTextColor(getResources().getColor(R.color.pwd_default_color));

					complexityLayout.setVisibility(View.VISIBLE);
					complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);

					if(complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE) {
						complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0);
						ViewPropertyAnimator fadeOut = ViewAnimationHelper.animateAlpha(complexityLayout, R.id.pwd_success_layout, 0.0f, 500L);
						fadeOut.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
								ViewPropertyAnimator fadeIn = ViewAnimationHelper.animateAlpha(complexityLayout, R.id.pwd_options_layout, 1.0f, 500L);
								fadeIn.setListener(null);
							}
						});
					}
				}
			}
		});

		// Both fields get the shared emoji filter.
		Utility.setEmojiFilter(newPasswordEdit);
		Utility.setEmojiFilter(confirmPasswordEdit);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "onCreate() - BEGIN");
		super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// Set before anything reads activityRef24, since the status bar call and callOnCreate both
		// go through it.
		activityRef24 = new WeakReference(this);

		OCUtility.setStatusBarColor((AppCompatActivity) activityRef24.get());

        setContentView(R.layout.oc_set_password_layout);

		// Views are set up here only when the push service is already running; otherwise
		// onServiceStartCompleted runs callOnCreate later.
		if(PushService.isRunning) {
			callOnCreate();
			AnalyticsUtility.sendScreenName("a_reset_password");
		}
		Log.d(logTag, "onCreate() - END");
	}
    
    @Override
    protected void onStart() {
		Log.d(logTag, "onStart() - BEGIN");
		super.onStart();
		Log.d(logTag, "onStart() - END");
	}

    @Override
    protected void onResume() {
		Log.d(logTag, "onResume() - BEGIN");
		super.onResume();
		Log.d(logTag, "onResume() - END");
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 200 with RESULT_OK leads to the same home or change-photo navigation as a
    	// successful save, then this screen finishes; any other result leaves it open.
    	if (requestCode == 200) {
    		if (resultCode == RESULT_OK) {
    			if (Engage.isAlreadyLoggedin) {
    				Intent intent = new Intent((Context) activityRef24.get(), OCNewHomeScreen.class);
    				isActivityPerformed	= true;
    				startActivity(intent);
    				UiUtility.startActivityTransition((Activity) activityRef24.get());
    			} else {
    				Intent intent = new Intent((Context) activityRef24.get(), ChangePhotoScreen.class);
    				isActivityPerformed	= true;
    				startActivity(intent);
    				UiUtility.startActivityTransition((Activity) activityRef24.get());
    			}
    			finish();
    		}
    	}
       super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
		Log.d(logTag, "onDestroy() - BEGIN");

		super.onDestroy();
		// Closes a progress dialog left open by a request still in flight when the screen goes
		// away.
		if(progressDialog_new != null) {
			progressDialog_new.cancel();
			progressDialog_new = null;
		}

		Log.d(logTag, "onDestroy() - END");
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d(logTag, "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();

		// Rebuilds the weak reference if the earlier one was cleared, before callOnCreate uses it.
		if(activityRef24 == null || activityRef24.get() == null) {
			activityRef24 = new WeakReference(this);
		}
		// Completes the setup that onCreate skipped when the service was not yet running.
		callOnCreate();

		Log.d(logTag, "onServiceStartCompleted() : END ");
	}
}
