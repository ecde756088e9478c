/*
 * Runs the change-password screen, which has fields for the current, new and confirm passwords. It
 * also offers a forgot-password dialog. As the new password is typed, passwordWatcher ticks one
 * checkbox per rule of the stored policy, read from the preferences "current_password_complexity"
 * and "current_password_length". The confirm field is enabled only once every rule is met, and
 * submit only once confirm equals the new password. submitChangePassword sends the request through
 * RequestUtility, and the result comes back in cacheModified. cacheModified packs the result into
 * a message on mHandler, and handleUI acts on it by saving the new password, closing the screen,
 * or showing a policy dialog and then resetting the form. Views are wired by callOnCreate, which
 * runs from onCreate if PushService already exists and otherwise from onServiceStartCompleted.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ChangePasswordScreen extends EngageBaseActivity
{
	/**
	 * Up to six rule checkboxes whose text and meaning are set by showPwdOptions through an
	 * Integer tag. The tags, as the watchers test them, are: 1 any character, 2 digit, 3 special
	 * character, 4 upper case, 5 lower case, 6 letter, 7 minimum length and 8 confirm matches.
	 */
	private CheckBox pwdOption1;
	private CheckBox pwdOption2;
	private CheckBox pwdOption3;
	private CheckBox pwdOption4;
	private CheckBox pwdOption5;
	
	private CheckBox pwdOption6;
	private RelativeLayout pwdComplexityLayout;
	private Dialog forgotPwdDialog;
	
	private EditText currentPwdEdit;
	private EditText setPwdEdit;
	private EditText confirmPwdEdit;
	
	private LinearLayout submitButton;
	private String errorMessage;
	/**
	 * Weak reference to this activity, used wherever a Context, click listener or
	 * ICacheModifiedListener is passed on. It is created in onCreate and recreated in
	 * onServiceStartCompleted if it has been cleared.
	 */
	private WeakReference activityRef;
	/**
	 * Attached to the new-password field once the policy is met and to the confirm field once the
	 * two passwords match, so the keyboard's Done key submits only from those states.
	 */
	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
		{
			// Returning false lets the keyboard also run its default Done handling.
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				submitChangePassword();
			}
			return false;
		}
	};
	
	/**
	 * Single click handler for the submit button, the forgot-password row, the forgot-password
	 * dialog's yes and no buttons, and the header logos.
	 */
	public void onClick(final View v)
	{
		if(v.getId() == R.id.submit_btn)
		{
			submitChangePassword();
		}
		else if(v.getId() == R.id.forgot_pwd_layout)
		{
			// The dialog is given this activity as its click listener, so its yes and no buttons
			// come back into onClick as signout_yes_btn_id and signout_no_btn_id.
			forgotPwdDialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), R.string.forgot_ol_pwd_txt, R.string.forgot_pwd_dialog_txt);
			
			if(UiUtility.isActivityAlive((Activity) activityRef.get()))
			{
				forgotPwdDialog.show();
			}
		}
		else if(v.getId() == R.id.signout_yes_btn_id)
		{
			// forgotPwdDialog is set only by the forgot-password branch above, and that branch is
			// what makes these dialog buttons appear.
			forgotPwdDialog.cancel();
			showProgressDialog();
			// Sends the forgot-password request for the stored user e-mail, with a host built as
			// Engage.domain + "." + Engage.url. The reply arrives in cacheModified.
			RequestUtility.sendMAForgotPasswordRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), Utility.getUserEmailID((Context) activityRef.get()), Engage.domain + "." + Engage.url);
		}
		else if(v.getId() == R.id.signout_no_btn_id)
		{
			forgotPwdDialog.cancel();
		}
		else if(v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo)
		{
			handleBackKey(false);
		}
	}
	
	/**
	 * Binds the views and listeners, builds the rule checkboxes with showPwdOptions(1), and puts
	 * the form in its starting state. In that state confirm and submit are disabled until the
	 * watchers enable them.
	 */
	private void callOnCreate()
	{
		submitButton = (LinearLayout) findViewById(R.id.submit_btn);
		Toolbar headerBarToolBar = (Toolbar)this.findViewById(R.id.headerBar);
		MAToolBar pulseNavigationTopViewHolder = new MAToolBar(
				(AppCompatActivity) activityRef.get(), headerBarToolBar);
		Utility.setOCHeaderBar(pulseNavigationTopViewHolder,
				this.getResources()
						.getString(R.string.change_password), (AppCompatActivity) activityRef.get());
		pulseNavigationTopViewHolder.setActivityName(
				getResources().getString(
						R.string.change_password), (AppCompatActivity) activityRef.get(), true);
		
		currentPwdEdit = (EditText) findViewById(R.id.current_pwd_edit);
		currentPwdEdit.setTypeface(Typeface.DEFAULT);
		LinearLayout forgotPwdText = (LinearLayout) findViewById(R.id.forgot_pwd_layout);
		forgotPwdText.setOnClickListener((View.OnClickListener) activityRef.get());
		setPwdEdit = (EditText) findViewById(R.id.set_pwd_edit);
		setPwdEdit.setTypeface(Typeface.DEFAULT);
		// passwordWatcher re-evaluates the rule checkboxes after every edit of the new password
		// and is the only thing that enables the confirm field.
		setPwdEdit.addTextChangedListener(passwordWatcher);
		showPwdOptions(1);
		confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd_edit);
		confirmPwdEdit.setTypeface(Typeface.DEFAULT);
		confirmPwdEdit.setVisibility(View.VISIBLE);
		confirmPwdEdit.setEnabled(false);
		submitButton.setEnabled(false);
		confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(final View v, final boolean hasFocus)
			{
				// While the confirm field is disabled and empty, any focus it gets is dropped
				// straight away.
				if(hasFocus && confirmPwdEdit.getText().toString().length() == 0 && !confirmPwdEdit.isEnabled())
				{
					confirmPwdEdit.clearFocus();
				}
				
			}
		});
		// Re-checks the match after each confirm edit. passwordWatcher also fires this by writing
		// the confirm text back to itself, so the match is recomputed when the new password
		// changes.
		confirmPwdEdit.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}
			
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
			}
			
			public void afterTextChanged(final Editable s)
			{
				// Tag 8 is the "passwords match" checkbox, wherever the current policy placed it.
				CheckBox pwdOption = findOptionByTag(ChangePasswordScreen.this, 8);
				String setPwd = setPwdEdit.getText().toString();
				
				// compareTo returning 0 means the strings are equal. An empty new password never
				// enables submit, even when confirm is empty too.
				if(setPwd.length() != 0 && setPwd.compareTo(s.toString()) == 0)
				{
					submitButton.setEnabled(true);
					submitButton.setOnClickListener((View.OnClickListener) activityRef.get());
					confirmPwdEdit.setOnEditorActionListener(editorActionListener);
					
					if(pwdOption != null)
					{
						pwdOption.setChecked(true);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					}
					
					pwdComplexityLayout.setVisibility(View.VISIBLE);
					
					// Cross-fade: the rule list fades out over 500 ms and is then hidden, and only
					// after that does the success panel fade in over another 500 ms. The panel
					// starts at alpha 0 so it does not flash before the fade.
					if(pwdComplexityLayout.findViewById(R.id.pwd_options_layout).getVisibility() == View.VISIBLE)
					{
						pwdComplexityLayout.findViewById(R.id.pwd_success_layout).setAlpha(0.0F);
						pwdComplexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.VISIBLE);
						pwdComplexityLayout.findViewById(R.id.pwd_success_layout).setBackgroundResource(0);

						ViewAnimationHelper.animateAlpha(pwdComplexityLayout, R.id.pwd_options_layout, 0.0F, 500L)
								.setListener(new AnimatorListenerAdapter()
								{
									public void onAnimationEnd(final Animator animation)
									{
										pwdComplexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.GONE);
										ViewAnimationHelper.animateAlpha(pwdComplexityLayout,
												R.id.pwd_success_layout, 1.0F, 500L).setListener(null);
									}
								});
					}
				}
				else
				{
					submitButton.setEnabled(false);

					if(pwdOption != null)
					{
						pwdOption.setChecked(false);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
					
					pwdComplexityLayout.setVisibility(View.VISIBLE);
					pwdComplexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
					
					// Runs the reverse fade only if the success panel is showing. The options
					// layout is set to alpha 0 first so it can fade back in once the panel is
					// gone.
					if(pwdComplexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE)
					{
						pwdComplexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0.0F);
						ViewAnimationHelper.animateAlpha(pwdComplexityLayout, R.id.pwd_success_layout, 0.0F, 500L)
								.setListener(new AnimatorListenerAdapter()
								{
									public void onAnimationEnd(final Animator animation)
									{
										pwdComplexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
										pwdComplexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
										ViewAnimationHelper.animateAlpha(pwdComplexityLayout,
												R.id.pwd_options_layout, 1.0F, 500L).setListener(null);
									}
								});
					}
				}
				
			}
		});
		// Tints the password block's background drawable with the header colour. SRC_IN keeps the
		// drawable's shape and replaces its colour.
		findViewById(R.id.password_layout).getBackground().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.header_bg_color), PorterDuff.Mode.SRC_IN));
		Utility.setEmojiFilter(currentPwdEdit);
		Utility.setEmojiFilter(setPwdEdit);
		Utility.setEmojiFilter(confirmPwdEdit);
	}
	
	/**
	 * Closes the screen. When set is true it first sets result code 1020 for the caller, which
	 * only the request-252 success path does.
	 */
	private void handleBackKey(final boolean set)
	{
		isActivityPerformed = true;
		
		if(set)
		{
			setResult(1020);
		}
		
		finish();
		UiUtility.endActivityTransition((Activity) activityRef.get());
	}
	
	/**
	 * Lays out the rule checkboxes for the stored policy code and tags each one. requestType 1
	 * means the first build and 2 means a rebuild from resetForm. Only 1 adds the legacy padding,
	 * because that padding is added to the current value and would grow on every rebuild. Example:
	 * policy "ANC" with length 8 gives letter(6), digit(2), special(3), "8 …length"(7) and
	 * match(8), with box 6 hidden.
	 */
	private void showPwdOptions(final int requestType)
	{
		pwdComplexityLayout = (RelativeLayout) findViewById(R.id.pwd_complexity_layout);
		pwdComplexityLayout.setVisibility(View.VISIBLE);
		// The minimum length defaults to 4 when no value has been stored.
		int pwdLength = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getInt("current_password_length", 4);
		pwdOption1 = (CheckBox) pwdComplexityLayout.findViewById(R.id.pwd_option1);
		pwdOption2 = (CheckBox) pwdComplexityLayout.findViewById(R.id.pwd_option2);
		pwdOption3 = (CheckBox) pwdComplexityLayout.findViewById(R.id.pwd_option3);
		pwdOption4 = (CheckBox) pwdComplexityLayout.findViewById(R.id.pwd_option4);
		pwdOption5 = (CheckBox) pwdComplexityLayout.findViewById(R.id.pwd_option5);
		pwdOption6 = (CheckBox) pwdComplexityLayout.findViewById(R.id.pwd_option6);
		// Any code other than "AN", "ANC" or "ULANC", including the default "AC", falls to the
		// last branch with three boxes. The order of boxes in each branch must match
		// isComplexityMet, which checks them by position.
		String currentPwdComplexity = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getString("current_password_complexity", "AC");
		
		if(currentPwdComplexity.equals("AN"))
		{
			pwdOption1.setVisibility(View.VISIBLE);
			pwdOption1.setText(R.string.str_pwd_option_char);
			pwdOption1.setTag(Integer.valueOf(6));
			pwdOption2.setVisibility(View.VISIBLE);
			pwdOption2.setText(R.string.str_pwd_option_num);
			pwdOption2.setTag(Integer.valueOf(2));
			pwdOption3.setVisibility(View.VISIBLE);
			pwdOption3.setText(pwdLength + " " + getString(R.string.str_pwd_option_pwd_length));
			pwdOption3.setTag(Integer.valueOf(7));
			pwdOption4.setVisibility(View.VISIBLE);
			pwdOption4.setText(R.string.str_pwd_match);
			pwdOption4.setTag(Integer.valueOf(8));
			applyLegacyPadding(requestType);
			pwdOption5.setVisibility(View.GONE);
			pwdOption6.setVisibility(View.GONE);
		}
		else if(currentPwdComplexity.equals("ANC"))
		{
			pwdOption1.setVisibility(View.VISIBLE);
			pwdOption1.setText(R.string.str_pwd_option_char);
			pwdOption1.setTag(Integer.valueOf(6));
			pwdOption2.setVisibility(View.VISIBLE);
			pwdOption2.setText(R.string.str_pwd_option_num);
			pwdOption2.setTag(Integer.valueOf(2));
			pwdOption3.setVisibility(View.VISIBLE);
			pwdOption3.setText(R.string.str_pwd_option_schar);
			pwdOption3.setTag(Integer.valueOf(3));
			pwdOption4.setVisibility(View.VISIBLE);
			pwdOption4.setText(pwdLength + " " + getString(R.string.str_pwd_option_pwd_length));
			pwdOption4.setTag(Integer.valueOf(7));
			pwdOption5.setVisibility(View.VISIBLE);
			pwdOption5.setText(R.string.str_pwd_match);
			pwdOption5.setTag(Integer.valueOf(8));
			applyLegacyPadding(requestType);
			pwdOption6.setVisibility(View.GONE);
		}
		else if(currentPwdComplexity.equals("ULANC"))
		{
			pwdOption1.setVisibility(View.VISIBLE);
			pwdOption1.setText(R.string.str_pwd_option_uchar);
			pwdOption1.setTag(Integer.valueOf(4));
			pwdOption2.setVisibility(View.VISIBLE);
			pwdOption2.setText(R.string.str_pwd_option_lchar);
			pwdOption2.setTag(Integer.valueOf(5));
			pwdOption3.setVisibility(View.VISIBLE);
			pwdOption3.setText(R.string.str_pwd_option_num);
			pwdOption3.setTag(Integer.valueOf(2));
			pwdOption4.setVisibility(View.VISIBLE);
			pwdOption4.setText(R.string.str_pwd_option_schar);
			pwdOption4.setTag(Integer.valueOf(3));
			pwdOption5.setVisibility(View.VISIBLE);
			pwdOption5.setText(pwdLength + " " + getString(R.string.str_pwd_option_pwd_length));
			pwdOption5.setTag(Integer.valueOf(7));
			pwdOption6.setVisibility(View.VISIBLE);
			pwdOption6.setText(R.string.str_pwd_match);
			pwdOption6.setTag(Integer.valueOf(8));
			applyLegacyPadding(requestType);
		}
		else
		{
			pwdOption1.setVisibility(View.VISIBLE);
			pwdOption1.setText(R.string.str_pwd_option_any_char);
			pwdOption1.setTag(Integer.valueOf(1));
			pwdOption2.setVisibility(View.VISIBLE);
			pwdOption2.setText(pwdLength + " " + getString(R.string.str_pwd_option_pwd_length));
			pwdOption2.setTag(Integer.valueOf(7));
			pwdOption3.setVisibility(View.VISIBLE);
			pwdOption3.setText(R.string.str_pwd_match);
			pwdOption3.setTag(Integer.valueOf(8));
			applyLegacyPadding(requestType);
			pwdOption4.setVisibility(View.GONE);
			pwdOption5.setVisibility(View.GONE);
			pwdOption6.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Validates the three fields, then either shows a header toast or sends the change request. If
	 * the current password is empty, focus goes to the first empty field in the order new,
	 * confirm, current.
	 */
	private void submitChangePassword()
	{
		String setPwd = setPwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();
		String currentPwd = currentPwdEdit.getText().toString();
		
		if(currentPwd.length() == 0)
		{
			errorMessage = getString(R.string.login_validation_msg);
			
			if(setPwd.length() == 0 && setPwdEdit != null)
			{
				setPwdEdit.requestFocus();
			}
			else if(confirmPwd.length() == 0 && confirmPwdEdit != null)
			{
				confirmPwdEdit.requestFocus();
			}
			else if(currentPwd.length() == 0 && currentPwdEdit != null)
			{
				currentPwdEdit.requestFocus();
			}
		}
		else if(setPwd.compareTo(confirmPwd) != 0)
		{
			errorMessage = getString(R.string.password_validation_msg);
			setPwdEdit.setText("");
			confirmPwdEdit.setText("");
			
			if(setPwdEdit != null)
			{
				setPwdEdit.requestFocus();
			}
		}
		else
		{
			errorMessage = "";
			Utility.hideKeyboard((Activity) activityRef.get());
			showProgressDialog();
			// The request carries the current and new passwords. progressDialog_new is closed
			// later in cacheModified.
			RequestUtility.sendMAChangePasswordRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), currentPwd, setPwd);
		}
		
		// The success branch sets errorMessage to "", so a toast appears only after a validation
		// failure.
		if(errorMessage != null && errorMessage.trim().length() != 0)
		{
			Utility.showHeaderToast(this, errorMessage, Toast.LENGTH_SHORT);
		}
		
	}
	
	/**
	 * Covers the case where PushService did not exist when onCreate ran, so the views are wired
	 * here instead.
	 */
	public void onServiceStartCompleted()
	{
		Log.d("ChangePasswordScreen", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();

		if (activityRef == null || activityRef.get() == null) {
			activityRef = new WeakReference(this);
		}
		
		callOnCreate();
		Log.d("ChangePasswordScreen", "onServiceStartCompleted() : END ");
	}
	
	/**
	 * 16908332 is the value of android.R.id.home, the toolbar's Up button.
	 */
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if(item.getItemId() == 16908332)
		{
			handleBackKey(false);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The back key is handled by handleBackKey, which closes the screen without setting a result.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// The back press is consumed so that only handleBackKey closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			handleBackKey(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * isBottomNavigationOn decides whether the layout is hosted in the base class's menu drawer or
	 * set directly as the content view.
	 */
	protected void onCreate(final Bundle savedInstanceState)
	{
		Log.d("ChangePasswordScreen", "onCreate() - BEGIN");
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference(this);
		if (isBottomNavigationOn){
			super.setMenuDrawer(R.layout.change_password_layout);
		}else{
			setContentView(R.layout.change_password_layout);
		}

		// The UI is built here only when the push service already exists. Otherwise
		// onServiceStartCompleted builds it.
		if(PushService.getPushService() != null)
		{
			callOnCreate();
		}
		
		Log.d("ChangePasswordScreen", "onCreate() - END");
	}
	
	/**
	 * Adds extra left padding to all six checkboxes, hidden ones included, but only on the first
	 * build and only below API 17 (JELLY_BEAN_MR1).
	 */
	private void applyLegacyPadding(final int requestType)
	{
		if(requestType == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			addCheckBoxPadding(pwdOption1);
			addCheckBoxPadding(pwdOption2);
			addCheckBoxPadding(pwdOption3);
			addCheckBoxPadding(pwdOption4);
			addCheckBoxPadding(pwdOption5);
			addCheckBoxPadding(pwdOption6);
		}
		
	}
	
	/**
	 * Adds Utility.convertPixelToDP(context, 12) to the box's existing left padding and keeps the
	 * other three sides. Each call adds to the result of the last one.
	 */
	private void addCheckBoxPadding(final CheckBox pwdOption)
	{
		int left_pad = pwdOption.getPaddingLeft();
		pwdOption.setPadding(left_pad + Utility.convertPixelToDP((Context) activityRef.get(), 12), pwdOption.getPaddingTop(), pwdOption.getPaddingRight(), pwdOption.getPaddingBottom());
	}
	
	/**
	 * Returns the first box, in order 1 to 6, whose tag equals i, or null if none does. For
	 * example, tag 4 gives null under the default "AC" policy. The caller has to check visibility,
	 * because a hidden box can still carry a tag from an earlier layout.
	 */
	private CheckBox findOptionByTag(final ChangePasswordScreen changePasswordScreen, final int i)
	{
		if(pwdOption1.getTag() != null && pwdOption1.getTag().equals(Integer.valueOf(i)))
		{
			return pwdOption1;
		}
		else if(pwdOption2.getTag() != null && pwdOption2.getTag().equals(Integer.valueOf(i)))
		{
			return pwdOption2;
		}
		else if(pwdOption3.getTag() != null && pwdOption3.getTag().equals(Integer.valueOf(i)))
		{
			return pwdOption3;
		}
		else if(pwdOption4.getTag() != null && pwdOption4.getTag().equals(Integer.valueOf(i)))
		{
			return pwdOption4;
		}
		else if(pwdOption5.getTag() != null && pwdOption5.getTag().equals(Integer.valueOf(i)))
		{
			return pwdOption5;
		}
		else
		{
			return pwdOption6.getTag() != null && pwdOption6.getTag().equals(Integer.valueOf(i)) ? pwdOption6 : null;
		}
	}
	
	/**
	 * Result callback for the requests sent from this screen. The base class looks at the
	 * transaction first, and if it reports isHandled nothing more is done. Otherwise the outcome
	 * is posted to mHandler as (what, arg1 = request type, arg2, obj). what 1 carries a map, with
	 * arg2 3 for success and 4 for an error. what 2 carries a plain error string.
	 */
	public MResponse cacheModified(final MTransaction transaction)
	{
		Log.d("ChangePasswordScreen", "cacheModified() - BEGIN");
		HashMap hashMap = transaction.mResponse.response;
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		errorMessage = "";
		
		if(response.isHandled)
		{
			// do nothing
		}
		else if(response.isError)
		{
			errorMessage = response.errorString;
			
			if(requestType == 288)
			{
				if(progressDialog_new != null)
				{
					progressDialog_new.cancel();
				}
				
				// A request-288 error whose "error" map has a "status" key is passed on whole as
				// what 1 / arg2 4. handleUI reads min_password_length and password_complexity from
				// that map. A non-blank errorString replaces its "msg".
				HashMap hashmapData = (HashMap) transaction.mResponse.response.get("error");
				
				if(hashmapData != null && hashmapData.containsKey("status"))
				{
					if(errorMessage != null && errorMessage.trim().length() > 0)
					{
						hashmapData.put("msg", errorMessage);
					}
					
					// The same message codes are read back in handleUI.
					Message message = mHandler.obtainMessage(1, requestType, 4, hashmapData);
					mHandler.sendMessage(message);
				}
				else if(errorMessage != null && errorMessage.trim().length() > 0)
				{
					Message message = mHandler.obtainMessage(2, requestType, 4, errorMessage);
					mHandler.sendMessage(message);
				}
			}
			else if(requestType == 252)
			{
				if(progressDialog_new != null)
				{
					progressDialog_new.cancel();
				}
				
				if(errorMessage != null && errorMessage.trim().length() > 0)
				{
					// This class's handleUI has no branch for what -1. The progress dialog has
					// already been closed above either way.
					Message message = mHandler.obtainMessage(-1, -162, 0, errorMessage);
					mHandler.sendMessage(message);
				}
			}
			else if(progressDialog_new != null)
			{
				progressDialog_new.cancel();
			}
		}
		else if (requestType == 288)
        {
            if(progressDialog_new != null)
            {
                progressDialog_new.cancel();
            }

            // The toast text comes from data.success.message. If "data" or "success" is missing,
            // the map has no "msg" entry.
            HashMap hmap = (HashMap) hashMap.get("data");
            HashMap hash = new HashMap();

            if(hmap != null && hmap.get("success") != null)
                hash.put("msg", (String) ((HashMap)hmap.get("success")).get("message"));

            // transaction.extraInfo is taken as the new password, which handleUI encrypts and
            // stores.
            hash.put("newPassword", transaction.extraInfo);
            Message message = mHandler.obtainMessage(1, requestType, 3, hash);
            mHandler.sendMessage(message);
        }
		else if (requestType == 252)
        {
		    if(progressDialog_new != null)
            {
                progressDialog_new.cancel();
            }

            HashMap hmap = (HashMap) hashMap.get("data");
            HashMap hash = new HashMap();

            if(hmap != null && hmap.get("success") != null)
                hash.put("msg", (String) ((HashMap)hmap.get("success")).get("message"));

            Message message = mHandler.obtainMessage(1, requestType, 3, hash);
            mHandler.sendMessage(message);
        }
		Log.d("ChangePasswordScreen", "cacheModified() - END");
		return response;
	}
	
	/**
	 * Acts on the messages posted by cacheModified: what 1 with arg1 288 or 252 and arg2 3 or 4,
	 * and what 2 with a plain error string for request 288.
	 */
	public void handleUI(final Message msg)
	{
		if(msg.what == 1)
		{
			if(msg.arg1 == 288)
			{
				if(msg.arg2 == 3)
				{
					HashMap hashmapData = (HashMap) msg.obj;
					String message = (String) hashmapData.get("msg");
					String pwd = (String) hashmapData.get("newPassword");
					Utility.showHeaderToast((Context) activityRef.get(), message, Toast.LENGTH_SHORT);
					// Encrypts the new password under "password_key" and stores it with the login
					// id, so the saved credentials follow the change before the screen closes.
					Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", pwd, getApplicationContext());
					Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, (Context) activityRef.get());
					handleBackKey(false);
				}
				else if(msg.arg2 == 4)
				{
					HashMap hashMap = (HashMap) msg.obj;
					boolean complexityChanged = false;
					SharedPreferences preference = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get());

					// The server sends the minimum length as a string and it is compared as text.
					// For example, "8" against a stored 4 ("4") differs, so 8 is stored and the
					// policy counts as changed.
					if(hashMap.get("min_password_length") != null)
					{
						String minPwdLength = (String) hashMap.get("min_password_length");
						String currentPwdLength = "" + preference.getInt("current_password_length", 4);

						if(minPwdLength.trim().length() != 0 && !minPwdLength.equals(currentPwdLength))
						{
							SharedPreferences.Editor edit = preference.edit();
							edit.putInt("current_password_length", Integer.parseInt(minPwdLength));
							edit.commit();
							complexityChanged = true;
						}
					}

					if(hashMap.get("password_complexity") != null)
					{
						String pwdComplexity = (String) hashMap.get("password_complexity");

						// A changed complexity code is saved through
						// Utility.setCurrentPwdComplexityValue, which is where resetForm's
						// showPwdOptions later reads it.
						if(!pwdComplexity.equals(preference.getString("current_password_complexity", "AC")))
						{
							complexityChanged = true;
							Utility.setCurrentPwdComplexityValue((Context) activityRef.get(), pwdComplexity);
						}
					}

					// When the policy changed, a dialog is shown even if the server sent no
					// message. In that case the str_pwd_policy_changed text is used, and OK
					// rebuilds the form for the new rules.
					if(complexityChanged)
					{
						String message = (String) hashMap.get("msg");

						if(message == null || message.trim().length() == 0)
						{
							message = getString(R.string.str_pwd_policy_changed);
						}

						AlertDialog.Builder alertDialog = new AlertDialog.Builder((Context) activityRef.get(), R.style.customMaterialDialogNoTiitle);
						alertDialog.setMessage(message);
						alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							public void onClick(final DialogInterface dialog, final int which)
							{
								dialog.dismiss();
								resetForm();
							}
						});
						alertDialog.create().show();
					}
					else
					{
						// With the policy unchanged, a dialog appears only for a non-blank server
						// message. Tapping outside does not close it, so the form is reset only
						// through OK.
						String message = (String) hashMap.get("msg");

						if(message != null && message.trim().length() != 0)
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder((Context) activityRef.get(), R.style.customMaterialDialogNoTiitle);
							alertDialog.setMessage(message);
							alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, final int which)
								{
									dialog.dismiss();
									resetForm();
								}
							});
							Dialog dialog = alertDialog.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					}
				}
			}
			else if(msg.arg1 == 252)
			{
				if(msg.arg2 == 3)
				{
					HashMap hashmapData = (HashMap) msg.obj;
					String message;
					
					if(hashmapData != null && hashmapData.containsKey("msg"))
					{
						message = (String) hashmapData.get("msg");
						Utility.showHeaderToast((Context) activityRef.get(), message, Toast.LENGTH_LONG);
					}
					
					// The toast is skipped when there is no "msg", but the screen still closes
					// with result 1020.
					handleBackKey(true);
				}
			}
		}
		else
		{
			// A plain-string error for request 288 is shown in a dialog, and OK resets the form.
			if(msg.what == 2 && msg.arg1 == 288 && msg.arg2 == 4)
			{
				String message = (String) msg.obj;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder((Context) activityRef.get(), R.style.customMaterialDialogNoTiitle);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int which)
					{
						dialog.dismiss();
						resetForm();
					}
				});
				Dialog dialog = alertDialog.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			
		}
	}
	
	/**
	 * Rebuilds the rule boxes without extra padding, clears the new and current passwords, and
	 * focuses the current field. Clearing the new password fires passwordWatcher, which unticks
	 * every box and clears and disables confirm.
	 */
	private void resetForm()
	{
		showPwdOptions(2);
		setPwdEdit.setText("");
		currentPwdEdit.setText("");
		currentPwdEdit.requestFocus();
		if(activityRef != null && activityRef.get() != null)
		{
			// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
			InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
			
			if(imm != null)
			{
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				currentPwdEdit.setCursorVisible(true);
			}
			
		}
	}
	
	/**
	 * Runs after each edit of the new password. It first sets each visible rule box from the text,
	 * then uses isComplexityMet to decide whether confirm is enabled. Example under "AN" with
	 * length 6: "abc12" ticks letter and digit but not length (5 < 6), so confirm stays disabled,
	 * while "abc123" meets all three and enables it.
	 */
	private final TextWatcher passwordWatcher = new TextWatcher()
	{
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
		{
		}
		
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
		{
		}
		
		public void afterTextChanged(final Editable s)
		{
			CheckBox pwdOption = null;
			String pwdEnter = setPwdEdit.getText().toString();
			// Read again on every edit, so a length saved by handleUI applies straight away.
			int pwdLength = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getInt("current_password_length", 4);
			
			if(pwdEnter.length() != 0)
			{
				pwdOption = findOptionByTag(ChangePasswordScreen.this, 7);
				
				if(pwdOption != null && pwdOption.getVisibility() == View.VISIBLE)
				{
					if(pwdEnter.length() >= pwdLength)
					{
						pwdOption.setChecked(true);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					}
					else
					{
						pwdOption.setChecked(false);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}
				
				// The text is non-empty in this branch, so this box is always ticked whenever it
				// is shown.
				pwdOption = findOptionByTag(ChangePasswordScreen.this, 1);
				
				if(pwdOption != null && pwdOption.getVisibility() == View.VISIBLE)
				{
					if(pwdEnter.length() >= 1)
					{
						pwdOption.setChecked(true);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					}
					else
					{
						pwdOption.setChecked(false);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}
				
				pwdOption = findOptionByTag(ChangePasswordScreen.this, 2);
				
				if(pwdOption != null && pwdOption.getVisibility() == View.VISIBLE)
				{
					if(pwdEnter.matches(".*\\d+.*"))
					{
						pwdOption.setChecked(true);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					}
					else
					{
						pwdOption.setChecked(false);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}
				
				pwdOption = findOptionByTag(ChangePasswordScreen.this, 6);
				
				if(pwdOption != null && pwdOption.getVisibility() == View.VISIBLE)
				{
					if(pwdEnter.matches(".*\\p{Alpha}.*"))
					{
						pwdOption.setChecked(true);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					}
					else
					{
						pwdOption.setChecked(false);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}
				
				pwdOption = findOptionByTag(ChangePasswordScreen.this, 4);
				
				if(pwdOption != null && pwdOption.getVisibility() == View.VISIBLE)
				{
					if(pwdEnter.matches(".*\\p{Upper}.*"))
					{
						pwdOption.setChecked(true);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					}
					else
					{
						pwdOption.setChecked(false);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}
				
				pwdOption = findOptionByTag(ChangePasswordScreen.this, 5);
				
				if(pwdOption != null && pwdOption.getVisibility() == View.VISIBLE)
				{
					if(pwdEnter.matches(".*\\p{Lower}.*"))
					{
						pwdOption.setChecked(true);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_selection_color));
					}
					else
					{
						pwdOption.setChecked(false);
						pwdOption.setTextColor(getResources().getColor(R.color.pwd_default_color));
					}
				}
				
				pwdOption = findOptionByTag(ChangePasswordScreen.this, 3);
				
				if(pwdOption == null || pwdOption.getVisibility() != View.VISIBLE)
				{
					// do nothing
				}
				else if(pwdEnter.matches(".*\\W.*") && !pwdEnter.contains(" "))
				{
					pwdOption.setChecked(true);
					pwdOption.setTextColor(getResources().getColor(R.color.pwd_selection_color));
				}
				else
				{
					pwdOption.setChecked(false);
					pwdOption.setTextColor(getResources().getColor(R.color.pwd_default_color));
				}
			}
			else
			{
				// An empty new password unticks all six boxes, hidden ones included.
				pwdOption1.setChecked(false);
				pwdOption1.setTextColor(getResources().getColor(R.color.pwd_default_color));
				pwdOption2.setChecked(false);
				pwdOption2.setTextColor(getResources().getColor(R.color.pwd_default_color));
				pwdOption3.setChecked(false);
				pwdOption3.setTextColor(getResources().getColor(R.color.pwd_default_color));
				pwdOption4.setChecked(false);
				pwdOption4.setTextColor(getResources().getColor(R.color.pwd_default_color));
				pwdOption5.setChecked(false);
				pwdOption5.setTextColor(getResources().getColor(R.color.pwd_default_color));
				pwdOption6.setChecked(false);
				pwdOption6.setTextColor(getResources().getColor(R.color.pwd_default_color));
			}
			
			// isComplexityMet reads the tick states set just above, so this step must come after
			// them.
			if(pwdEnter.length() != 0 && isComplexityMet(ChangePasswordScreen.this))
			{
				confirmPwdEdit.setEnabled(true);
				setPwdEdit.setOnEditorActionListener(editorActionListener);
				// Writing the confirm text back to itself fires the confirm watcher, which
				// re-compares it with the changed new password.
				confirmPwdEdit.setText(confirmPwdEdit.getText().toString());
			}
			else
			{
				submitButton.setEnabled(false);
				confirmPwdEdit.setEnabled(false);
				
				// The text is cleared only when non-empty, which avoids firing the confirm watcher
				// for nothing.
				if(!confirmPwdEdit.getText().toString().isEmpty())
				{
					confirmPwdEdit.setText("");
				}
				
				pwdComplexityLayout.setVisibility(View.VISIBLE);
				pwdComplexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
				
				if(pwdComplexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE)
				{
					pwdComplexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0.0F);
					ViewAnimationHelper.animateAlpha(pwdComplexityLayout, R.id.pwd_success_layout, 0.0F, 500L)
							.setListener(new AnimatorListenerAdapter()
							{
								public void onAnimationEnd(final Animator animation)
								{
									pwdComplexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
									ViewAnimationHelper.animateAlpha(pwdComplexityLayout, R.id.pwd_options_layout,
											1.0F, 500L).setListener(null);
								}
							});
				}
			}
			
		}
	};
	
	/**
	 * Checks that the first N boxes are ticked, where N is the number of rule boxes placed before
	 * the match box by showPwdOptions: 3 for "AN", 4 for "ANC", 5 for "ULANC" and 2 otherwise. The
	 * match box itself is never part of this check.
	 */
	static boolean isComplexityMet(final ChangePasswordScreen changePasswordScreen)
	{
		String complexity = PulsePreferencesUtility.INSTANCE.get((Context) changePasswordScreen.activityRef.get()).getString("current_password_complexity", "AC");
		
		if(complexity.equals("AN"))
		{
			return changePasswordScreen.pwdOption1.isChecked() && changePasswordScreen.pwdOption2.isChecked() && changePasswordScreen.pwdOption3.isChecked();
		}
		
		if(complexity.equals("ANC"))
		{
			return changePasswordScreen.pwdOption1.isChecked() && changePasswordScreen.pwdOption2.isChecked() && changePasswordScreen.pwdOption3.isChecked() && changePasswordScreen.pwdOption4.isChecked();
		}
		
		if(complexity.equals("ULANC"))
		{
			return changePasswordScreen.pwdOption1.isChecked() && changePasswordScreen.pwdOption2.isChecked() && changePasswordScreen.pwdOption3.isChecked() && changePasswordScreen.pwdOption4.isChecked() && changePasswordScreen.pwdOption5.isChecked();
		}

		return changePasswordScreen.pwdOption1.isChecked() && changePasswordScreen.pwdOption2.isChecked();
	}
}
