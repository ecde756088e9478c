/*
 * Runs a screen where the user picks and confirms a new password under a policy held in shared
 * preferences, sends it to the server and then moves on to profile setup, the app tour or a
 * landing page. Once the push service is running, callOnCreate wires the fields, and
 * showPwdOptions gives each of six checkboxes a rule tag and a label. passwordWatcher ticks boxes
 * found by tag and unlocks the confirm field once isComplexityMet passes; the confirm watcher
 * ticks the match box and swaps the rules panel for a success panel. validateAndSubmit sends the
 * request, cacheModified posts the reply to mHandler, and handleUI either saves the encrypted
 * password and navigates, or stores a changed policy and resets the input. Most calls take their
 * Context, listener or Activity from the static screenRef.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SetPasswordScreen extends EngageBaseActivity {

    /**
     * Static weak reference to the current instance. onCreate sets it, and onServiceStartCompleted
     * sets it again if it was cleared. It must be set before callOnCreate runs, because the
     * toolbar, listeners, preference reads and navigation all dereference it. Being static, each
     * new instance replaces the previous one.
     */
    private static WeakReference screenRef;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private LinearLayout submitLayout;
    private CheckBox    option1Box;
    private CheckBox    option2Box;
    private CheckBox    option3Box;
    private CheckBox    option4Box;
    private CheckBox    option5Box;
    private CheckBox    option6Box;
    private RelativeLayout complexityLayout;
    /**
     * Last validation or server error text. validateAndSubmit toasts it only when non-blank, and
     * cacheModified resets it to empty on every reply before reading the new error.
     */
    private String errorMessage = "";
    /**
     * Request code for the profile-photo screen started from handleUI; onActivityResult matches
     * it. It is 7, which keeps it apart from 6 (tour) and 2 (landing page).
     */
    public final int SET_UP_PROFILE = 7;

    /**
     * Shared by the password and confirm fields, and attached only once a field's input is
     * acceptable. Only IME_ACTION_DONE submits; returning false leaves the action unconsumed, so
     * the framework's default handling for it still runs.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent arg2) {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                validateAndSubmit();
            }
            // Not consuming the event means other actions such as next are handled by the
            // framework as usual.
            return false;
        }
    };

    @Override
    protected void onStart() {
        Log.d("SetPasswordScreen", "onStart() - BEGIN");
        super.onStart();
        Log.d("SetPasswordScreen", "onStart() - END");
    }

    /**
     * Sets up the views; it needs the layout inflated and screenRef set. The confirm field and
     * submit button start disabled, and the two text watchers enable them only as the rules and
     * the match are met.
     */
    private void callOnCreate() {

        View view = findViewById(R.id.img);
        view.setVisibility(View.VISIBLE);

        submitLayout = (LinearLayout) findViewById(R.id.submit_btn);

        final Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.headerBar);
        // The toolbar helper takes its activity from screenRef, so a cleared reference here would
        // fail the whole setup.
        MAToolBar maToolBar = new MAToolBar((AppCompatActivity)screenRef.get(), mActionBarToolbar);
        maToolBar.setActivityNameWithoutArrowAppIcon(getString(R.string.set_password));
        maToolBar.setBackgroundDrawable(R.drawable.mt_header);
        maToolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
        passwordEdit = (EditText) findViewById(R.id.set_pwd_edit);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.addTextChangedListener(passwordWatcher);
        // padFlag 1 allows the one-time extra left padding on old SDKs. resetPasswordInput passes
        // 2 so that rebuilding the rules does not pad the boxes again.
        showPwdOptions(1);
        confirmEdit = (EditText) findViewById(R.id.confirm_pwd_edit);
        confirmEdit.setTypeface(Typeface.DEFAULT);
        confirmEdit.setVisibility(View.VISIBLE);
        // Both stay disabled until passwordWatcher finds the policy met; the confirm watcher then
        // decides on submit.
        confirmEdit.setEnabled(false);
        submitLayout.setEnabled(false);
        confirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {

                // A disabled, empty confirm field gives up any focus it receives, so the user
                // cannot park the cursor there before the password is acceptable.
                if (focused && confirmEdit.getText().toString().length() == 0
                        && !confirmEdit.isEnabled()) {
                    confirmEdit.clearFocus();
                }
            }
        });
        confirmEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Tag 8 marks the password-match box, which showPwdOptions always places last
                // among the visible boxes. The null check skips the tick if no box holds that tag.
                CheckBox option8Box = SetPasswordScreen.findOptionByTag(SetPasswordScreen.this, 8);
                String passwordInput = passwordEdit.getText().toString();
                // The comparison is exact and case-sensitive, so "Abc1" against "abc1" counts as a
                // mismatch; an empty password always counts as a mismatch too.
                if(passwordInput.length() == 0 || passwordInput.compareTo(
                        editable.toString()) != 0)
                {
                    submitLayout.setEnabled(false);

                    // Reset password-match checkbox.
                    if (option8Box != null) {
                        option8Box.setChecked(false);
                        option8Box.setTextColor(getResources().getColor(
                                R.color.pwd_default_color));
                    }

                    complexityLayout.setVisibility(View.VISIBLE);
                    complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(
                            View.VISIBLE);
                    // When the success panel is showing, the options panel is made transparent and
                    // then fades in only after the success panel has faded out over 500 ms and
                    // been set GONE, so the two panels never show at once.
                    if (complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility()
                            == View.VISIBLE) {
                        // Starting from alpha 0 lets the later fade to 1 run from invisible.
                        complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0);

                        ViewAnimationHelper.animateAlpha(complexityLayout,
                                R.id.pwd_success_layout,0,500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        complexityLayout.findViewById(R.id.pwd_success_layout)
                                                .setVisibility(View.GONE);
                                        ViewAnimationHelper.animateAlpha(complexityLayout,
                                                R.id.pwd_options_layout,1,500).setListener(null);

                                    }
                                });
                    }

                } else {
                    // Match branch: routes submit clicks to this activity's onClick and lets the
                    // keyboard's done key submit as well.
                    submitLayout.setEnabled(true);
                    submitLayout.setOnClickListener((View.OnClickListener) screenRef.get());
                    // Submit on the keyboard's done action
                    confirmEdit.setOnEditorActionListener(editorActionListener);
                    if (option8Box != null) {
                        option8Box.setChecked(true);
                        option8Box.setTextColor(getResources().getColor(
                                R.color.pwd_selection_color));
                    }

                    complexityLayout.setVisibility(View.VISIBLE);
                    // Swaps panels only while the options panel is still visible; after the
                    // fade-out sets it GONE, later matching edits skip the animation.
                    if (complexityLayout.findViewById(R.id.pwd_options_layout).getVisibility()
                            == View.VISIBLE) {
                        complexityLayout.findViewById(R.id.pwd_success_layout).setAlpha(0);
                        complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(
                                View.VISIBLE);
                        // Tints the success panel's background with the header colour; SRC_IN
                        // keeps the drawable's shape and replaces its colour.
                        complexityLayout.findViewById(R.id.pwd_success_layout).getBackground()
                                .setColorFilter(new PorterDuffColorFilter(
                                        getResources().getColor(R.color.header_bg_color),
                                        PorterDuff.Mode.SRC_IN));

                        // Fades the options out over 500 ms, hides them, then fades the success
                        // panel in from the alpha 0 set above.
                        ViewAnimationHelper.animateAlpha(complexityLayout,
                                R.id.pwd_options_layout,0,500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        complexityLayout.findViewById(R.id.pwd_options_layout)
                                                .setVisibility(View.GONE);
                                        ViewAnimationHelper.animateAlpha(complexityLayout,
                                                R.id.pwd_success_layout,1,500).setListener(null);

                                    }
                                });
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // For a single edit this runs before afterTextChanged. It enables submit for any
                // non-empty text, and afterTextChanged then disables it again on a mismatch, so
                // the net result is that submit is enabled only when the two fields match.
                String confirmText = chars.toString();
                if (confirmText.length() != 0) {
                    submitLayout.setEnabled(true);
                    submitLayout.setOnClickListener((View.OnClickListener) screenRef.get());
                    // Submit on the keyboard's done action
                    confirmEdit.setOnEditorActionListener(editorActionListener);
                }else {
                    submitLayout.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s,
                    int start, int count, int after)
            {}
        });

        // Both fields reject emoji input through the shared utility filter.
        Utility.setEmojiFilter(passwordEdit);
        Utility.setEmojiFilter(confirmEdit);
    }

    /**
     * Re-evaluates every rule on each change to the password field, ticks or clears the matching
     * boxes, and then decides from the ticks whether the confirm field may be used.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable sPassword) {
            String passwordString = passwordEdit.getText().toString();
            // The minimum length defaults to 4 when the preference has never been stored.
            int currentPasswordLength =PulsePreferencesUtility.INSTANCE.get((Context)screenRef.get()).getInt("current_password_length", 4);
            if (passwordString.length() != 0) {
                // Mark password-length option as done or undone
                CheckBox option = SetPasswordScreen.findOptionByTag(SetPasswordScreen.this, 7);
                // Boxes keep old tags even when hidden, so each rule is updated only when the box
                // found for its tag is visible; rules the current policy doesn't show are ignored.
                if (option != null && option.getVisibility() == View.VISIBLE) {
                    // With the default minimum of 4, "abcd" ticks this box and "abc" clears it.
                    if (passwordString.length() >= currentPasswordLength) {
                        option.setChecked(true);
                        option.setTextColor(getResources()
                                .getColor(R.color.pwd_selection_color));
                    } else {
                        option.setChecked(false);
                        option.setTextColor(getResources().getColor(
                                R.color.pwd_default_color));
                    }
                }

                // Mark "any character" option as done or undone
                option = SetPasswordScreen.findOptionByTag(SetPasswordScreen.this, 1);
                if (option != null && option.getVisibility() == View.VISIBLE) {
                    // Inside this branch the password is never empty, so the any-character box is
                    // always ticked here; it is cleared only by the empty-password branch below.
                    if (passwordString.length() >= 1) {
                        option.setChecked(true);
                        option.setTextColor(getResources()
                                .getColor(R.color.pwd_selection_color));
                    } else {
                        option.setChecked(false);
                        option.setTextColor(getResources().getColor(
                                R.color.pwd_default_color));
                    }
                }

                // Mark "number" option as done or undone
                option = SetPasswordScreen.findOptionByTag(SetPasswordScreen.this, 2);
                if (option != null && option.getVisibility() == View.VISIBLE) {
                    // Any digit anywhere satisfies the rule, e.g. "pass1" ticks it and "password"
                    // does not.
                    if (passwordString.matches(".*\\d+.*")) {
                        option.setChecked(true);
                        option.setTextColor(getResources()
                                .getColor(R.color.pwd_selection_color));
                    } else {
                        option.setChecked(false);
                        option.setTextColor(getResources().getColor(
                                R.color.pwd_default_color));
                    }
                }

                // Mark "character" option as done or undone
                option = SetPasswordScreen.findOptionByTag(SetPasswordScreen.this, 6);
                if (option != null && option.getVisibility() == View.VISIBLE) {
                    // Java's \p{Alpha} covers only ASCII letters, so a password made only of
                    // accented letters such as "é" does not tick this box.
                    if (passwordString.matches(".*\\p{Alpha}.*")) {
                        option.setChecked(true);
                        option.setTextColor(getResources()
                                .getColor(R.color.pwd_selection_color));
                    } else {
                        option.setChecked(false);
                        option.setTextColor(getResources().getColor(
                                R.color.pwd_default_color));
                    }
                }

                // Mark "upper-case character" option as done or undone
                option = SetPasswordScreen.findOptionByTag(SetPasswordScreen.this, 4);
                if (option != null && option.getVisibility() == View.VISIBLE) {
                    // \p{Upper} and \p{Lower} are also ASCII-only, so "Ä" satisfies neither the
                    // upper-case nor the lower-case rule.
                    if (passwordString.matches(".*\\p{Upper}.*")) {
                        option.setChecked(true);
                        option.setTextColor(getResources()
                                .getColor(R.color.pwd_selection_color));
                    } else {
                        option.setChecked(false);
                        option.setTextColor(getResources().getColor(
                                R.color.pwd_default_color));
                    }
                }

                // Mark "lower-case character" option as done or undone
                option = SetPasswordScreen.findOptionByTag(SetPasswordScreen.this, 5);
                if (option != null && option.getVisibility() == View.VISIBLE) {
                    if (passwordString.matches(".*\\p{Lower}.*")) {
                        option.setChecked(true);
                        option.setTextColor(getResources()
                                .getColor(R.color.pwd_selection_color));
                    } else {
                        option.setChecked(false);
                        option.setTextColor(getResources().getColor(
                                R.color.pwd_default_color));
                    }
                }

                // Mark "special character" option as done or undone
                option = SetPasswordScreen.findOptionByTag(SetPasswordScreen.this, 3);
                if (option != null && option.getVisibility() == View.VISIBLE) {
                    // \W matches anything outside [a-zA-Z0-9_], and a space is such a character.
                    // The extra check keeps spaces from counting and clears the box whenever any
                    // space is present, so "ab c!" stays unticked despite the "!". An underscore
                    // never counts.
                    if (passwordString.matches(".*\\W.*")
                            && !passwordString.contains(" ")) {
                        option.setChecked(true);
                        option.setTextColor(getResources()
                                .getColor(R.color.pwd_selection_color));
                    } else {
                        option.setChecked(false);
                        option.setTextColor(getResources().getColor(
                                R.color.pwd_default_color));
                    }
                }

            } else {
                // Mark all options as undone
                option1Box.setChecked(false);
                option1Box.setTextColor(getResources().getColor(R.color.pwd_default_color));
                option2Box.setChecked(false);
                option2Box.setTextColor(getResources().getColor(R.color.pwd_default_color));
                option3Box.setChecked(false);
                option3Box.setTextColor(getResources().getColor(R.color.pwd_default_color));
                option4Box.setChecked(false);
                option4Box.setTextColor(getResources().getColor(R.color.pwd_default_color));
                option5Box.setChecked(false);
                option5Box.setTextColor(getResources().getColor(R.color.pwd_default_color));
                option6Box.setChecked(false);
                option6Box.setTextColor(getResources().getColor(R.color.pwd_default_color));
            }

            // isComplexityMet reads the ticks set above, so it must run after them. The done key
            // on the password field submits only once the rules pass.
            if (passwordString.length() != 0 && isComplexityMet(SetPasswordScreen.this)) {
                confirmEdit.setEnabled(true);
                // Submit on the keyboard's done action
                passwordEdit.setOnEditorActionListener(editorActionListener);
            }
            else {
                // Failing branch: locks the confirm step and, when the confirm field has text,
                // clears it. Clearing fires the confirm watcher, which clears the match box;
                // skipping it when already empty avoids a needless watcher call.
                submitLayout.setEnabled(false);
                confirmEdit.setEnabled(false);
                if(!confirmEdit.getText().toString().isEmpty()){
                    confirmEdit.setText("");
                }

                // Brings the rules panel back and, if the success panel was showing, fades it out
                // before fading the rules in, mirroring the confirm watcher.
                complexityLayout.setVisibility(View.VISIBLE);
                complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
                if (complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE) {

                    complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0);
                    ViewAnimationHelper.animateAlpha(complexityLayout,R.id.pwd_success_layout,0,500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
                                    ViewAnimationHelper.animateAlpha(complexityLayout,R.id.pwd_options_layout,1,500).setListener(null);

                                }
                            });
                }

            }

        }

        @Override
        public void beforeTextChanged(CharSequence chars, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence chars, int start, int before,
                                  int count) {
        }
    };

    /**
     * Checks boxes by position, not by tag: 3 for "AN", 4 for "ANC", 5 for "ULANC" and 2 for any
     * other code. In each case that count is every rule box that showPwdOptions lays out for the
     * code, and it leaves out the trailing match box, so the two methods must change together.
     */
    private static boolean isComplexityMet(SetPasswordScreen screen) {
        // The policy code is read through screenRef's context rather than the screen argument, and
        // it defaults to "AC", which falls to the two-box branch.
        String currentPasswordComplexity = PulsePreferencesUtility.INSTANCE.get((Context)screenRef.get()).getString("current_password_complexity", "AC");
        if (currentPasswordComplexity.equals("AN")) {
            if (screen.option1Box.isChecked() && screen.option2Box.isChecked() &&
                    screen.option3Box.isChecked())
                return true;
            else
                return false;
        } else if (currentPasswordComplexity.equals("ANC")) {
            if (screen.option1Box.isChecked() && screen.option2Box.isChecked() &&
                    screen.option3Box.isChecked() && screen.option4Box.isChecked())
                return true;
            else
                return false;
        } else if (currentPasswordComplexity.equals("ULANC")) {
            if (screen.option1Box.isChecked() && screen.option2Box.isChecked() &&
                    screen.option3Box.isChecked() && screen.option4Box.isChecked() &&
                    screen.option5Box.isChecked())
                return true;
            else
                return false;
        } else {
            // Assuming there are only two checkboxes by default i.e. "Any character"
            // and "Minimum length"
            if (screen.option1Box.isChecked() && screen.option2Box.isChecked())
                return true;
            else
                return false;
        }
    }

    /**
     * Returns the first of the six boxes, in order, whose tag equals the boxed int (setTag(int)
     * stores an Integer, so equals compares values), or null when no box holds it. For example,
     * under the default policy no box is set up with tag 2, so the number rule is skipped.
     */
    private static CheckBox findOptionByTag(SetPasswordScreen screen, int tag) {
        if (screen.option1Box.getTag() != null
                && screen.option1Box.getTag().equals(tag))
            return screen.option1Box;
        else if (screen.option2Box.getTag() != null
                && screen.option2Box.getTag().equals(tag))
            return screen.option2Box;
        else if (screen.option3Box.getTag() != null
                && screen.option3Box.getTag().equals(tag))
            return screen.option3Box;
        else if (screen.option4Box.getTag() != null
                && screen.option4Box.getTag().equals(tag))
            return screen.option4Box;
        else if (screen.option5Box.getTag() != null
                && screen.option5Box.getTag().equals(tag))
            return screen.option5Box;
        else if (screen.option6Box.getTag() != null
                && screen.option6Box.getTag().equals(tag))
            return screen.option6Box;
        else
            return null;
    }

    /**
     * Runs from the OK button of each error dialog. It rebuilds the rule boxes from the possibly
     * updated policy before clearing the password, so the clearing pass of passwordWatcher resets
     * the new boxes and locks the confirm field.
     */
    private static void resetPasswordInput(SetPasswordScreen screen) {
        // Flag 2 avoids adding the old-SDK left padding a second time.
        screen.showPwdOptions(2);
        // Clean password input and bring keyboard (and cursor)
        // to focus in password input control.
        screen.passwordEdit.setText("");
        // Puts the cursor back in the password field so the user can retype at once.
        screen.passwordEdit.requestFocus();
        if (screenRef != null && screenRef.get() != null) {
            InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // toggleSoftInput flips the keyboard's current state instead of forcing it open.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                screen.passwordEdit.setCursorVisible(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SetPasswordScreen", "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        // Must be set before callOnCreate, which reads the instance through screenRef.
        screenRef = new WeakReference(this);
        setContentView(R.layout.set_password_layout);
        // When the push service is not running yet, view setup waits for onServiceStartCompleted.
        if(PushService.isRunning){
            callOnCreate();
        }
        Log.d("SetPasswordScreen", "onCreate() - END");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("SetPasswordScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // Restores the reference if it was never set or its instance was collected before setup
        // runs.
        if (screenRef == null || screenRef.get() == null) {
            screenRef = new WeakReference(this);
        }
        callOnCreate();
        Log.d("SetPasswordScreen", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onDestroy() {
        Log.d("SetPasswordScreen", "onDestroy() - BEGIN");
        super.onDestroy();
        // Cancels the dialog opened by showProgressDialog so it does not outlive the activity.
        if( progressDialog_new!=null){
            progressDialog_new.cancel();
            progressDialog_new = null;
        }
        Log.d("SetPasswordScreen", "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("SetPasswordScreen", "onResume() - BEGIN");
        super.onResume();
        Log.d("SetPasswordScreen", "onResume() - END");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The submit button is the only view routed here; the confirm watcher attaches this
        // activity as its click listener.
        if (i == R.id.submit_btn) {
            validateAndSubmit();

        }
    }

    /**
     * Shared by the submit button and the done key. An empty field gives a generic message and
     * focuses the first empty field; a mismatch clears both fields and focuses the password; a
     * match hides the keyboard, shows progress and sends the request, whose reply arrives through
     * cacheModified.
     */
    private void validateAndSubmit() {
        String newPassword = passwordEdit.getText().toString();
        String confirmPassword = confirmEdit.getText().toString();
        if (newPassword.length() == 0
                || confirmPassword.length() == 0) {
            errorMessage = this.getString(R.string.login_validation_msg);
            if (newPassword.length() == 0 && passwordEdit != null) {
                passwordEdit.requestFocus();
            } else if (confirmPassword.length() == 0 && confirmEdit != null) {
                confirmEdit.requestFocus();
            }
        } else if (newPassword.compareTo(confirmPassword) != 0) {
            // Clearing the password fires passwordWatcher, which unticks the rules and locks the
            // confirm field again.
            errorMessage = this.getString(R.string.password_validation_msg);
            passwordEdit.setText("");
            confirmEdit.setText("");
            if (passwordEdit != null) {
                passwordEdit.requestFocus();
            }
        } else {
            // The empty message keeps the toast below from showing on the send path.
            errorMessage = "";
            Utility.hideKeyboard((Activity) screenRef.get());
            showProgressDialog();
            RequestUtility.sendOCSetPasswordRequest((ICacheModifiedListener) screenRef.get(), getApplicationContext(), newPassword);
        }

        // Only the two validation failures reach the toast; server errors are shown later as
        // dialogs from handleUI.
        if (errorMessage.trim().length() != 0) {
            Utility.showHeaderToast(this, errorMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Picks the post-login screen from the stored landing-page code, which defaults to "D",
     * comparing it case-insensitively. "I", "O" and "D" map to fixed activities, and any other
     * code defers to Utility.getLandingPageIntent. This screen then finishes and starts the chosen
     * one with request code 2.
     */
    private void openLandingPage() {
        Intent intent = null;
        String landingPage = PulsePreferencesUtility.INSTANCE.get((Context)screenRef.get()).getString("domain_landing_page", "D");

        if (landingPage.equalsIgnoreCase("I")) {
            intent = new Intent((Context)screenRef.get(), CompanyInfoActivity.class);
            intent.putExtra("from_side_navigation", true);
        } else if (landingPage.equalsIgnoreCase("O")) {
            intent = new Intent((Context)screenRef.get(), DashboardWebView.class);
            intent.putExtra("from_side_navigation", true);
            String dashboardUrl = "https://" + Utility.getDomainUrl((Context)screenRef.get()) + "/mobile/pages/dashboard";
            // A "HOME_URL" shortcut entry, when present, replaces the dashboard URL built from the
            // domain.
            if (Cache.shourtcutUrlMap.containsKey("HOME_URL"))
                dashboardUrl = Cache.shourtcutUrlMap.get("HOME_URL");
            intent.putExtra("url", dashboardUrl);
            intent.putExtra("headertitle",
                    ConfigurationCache.DashboardLabel);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (landingPage.equalsIgnoreCase("D")) {
            intent = new Intent((Context) screenRef.get(), BaseFeedListActivity.class);
            intent.putExtra("FromLogin", true);
            intent.putExtra("showAppListDialog", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = Utility.getLandingPageIntent((Context)screenRef.get());
            intent.putExtra("FromLogin", true);
        }
        // Set on every path that leaves this screen for another activity, here before finishing.
        isActivityPerformed = true;
        finish();
        startActivityForResult(intent, 2);
    }

    /**
     * Shows the intro tour when the tour sequence has never started and the package is
     * "com.ms.engage", or whenever the isTeamHealthApp resource is true; otherwise it goes
     * straight to the landing page. Tour results come back with request code 6 and lead to
     * openLandingPage.
     */
    private void startTourOrLanding() {
        PrefsManager prefsManager = new PrefsManager((Context)screenRef.get(), "app_tour");
        int seqStatus = prefsManager.getSequenceStatus();
        boolean isTourSeqStarted = true;
        if (seqStatus == Constants.SEQUENCE_NEVER_STARTED) {
            isTourSeqStarted = false;
        }
        // The team-health flag shows the tour even when the sequence was already started.
        if ((!isTourSeqStarted && getPackageName().equals("com.ms.engage")) ||
                getResources().getBoolean(R.bool.isTeamHealthApp)) {
            Intent intent = new Intent((Context)screenRef.get(), AppIntroAnimation.class);
            intent.putExtra("from_login", true);
            isActivityPerformed = true;
            startActivityForResult(intent, 6);
        } else {
            openLandingPage();
        }
    }

    /**
     * Lets the base class handle the reply first and acts only when it reports the reply
     * unhandled. For request 253 it hands the outcome to handleUI through mHandler and touches no
     * views itself: what 1 carries a map, what 2 a plain string, and arg2 is 3 for success or 4
     * for error.
     */
    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        Log.d("SetPasswordScreen", "cacheModified() - BEGIN");
        final HashMap response = mTransaction.mResponse.response;
        // The superclass call decides isHandled, isError and errorString, which every branch below
        // reads.
        final MResponse transactionResponse = super.cacheModified(mTransaction);
        final int requestType = mTransaction.requestType;
        errorMessage = "";
        // Replies to other request types only have the progress dialog cancelled.
        if (!transactionResponse.isHandled) {
            if (transactionResponse.isError) {
                errorMessage = transactionResponse.errorString;
                // 253: set-password request
                if (requestType == 253) {
                    if (progressDialog_new != null)
                        progressDialog_new.cancel();
                    // The error map may carry min_password_length and password_complexity, which
                    // handleUI compares with the stored policy.
                    HashMap data = (HashMap) mTransaction.mResponse.response.get(
                            "error");
                    Message msg;
                    // With a status in the error map, the whole map goes on, carrying the error
                    // text under "msg" when it is non-blank. Without one, only a non-blank error
                    // string is sent as what 2; a blank error posts nothing.
                    if (data != null && data.containsKey("status")) {
                        if (errorMessage != null
                                && errorMessage.trim().length() > 0) {
                            data.put("msg", errorMessage);
                        }
                        msg = mHandler.obtainMessage(1,
                                requestType, 4, data);
                        mHandler.sendMessage(msg);
                    } else if (errorMessage != null
                            && errorMessage.trim().length() > 0) {
                        // what 2 carries just the text, which handleUI shows in a dialog that
                        // resets the input when dismissed.
                        msg = mHandler.obtainMessage(2,
                                requestType, 4, errorMessage);
                        mHandler.sendMessage(msg);
                    }

                } else {
                    if (progressDialog_new != null)
                        progressDialog_new.cancel();
                }
            } else if (requestType == 253) {
                if (progressDialog_new != null)
                    progressDialog_new.cancel();
                // The success message is optional; when missing, "msg" stays absent and handleUI
                // gets null for it.
                HashMap data = (HashMap) response.get("data");
                HashMap map = new HashMap();

                if (data != null && data.get("success") != null) {
                    map.put("msg", (String) ((HashMap) data.get("success")).get("message"));
                }
                // extraInfo is carried through as the new password, which handleUI encrypts and
                // stores.
                map.put("newPassword", mTransaction.extraInfo);
                Message msg = mHandler.obtainMessage(1,
                        requestType, 3, map);
                mHandler.sendMessage(msg);
            }
        }
        Log.d("SetPasswordScreen", "cacheModified() - END");
        return transactionResponse;
    }

    @Override
    public void handleUI(Message msg) {
        // Dispatches on what (1 for a map, 2 for a string), then on arg1 as the request type and
        // arg2 as success (3) or error (4), matching what cacheModified posts.
        switch (msg.what) {
            case 1:
                // Only the set-password request is handled; other messages of this kind are
                // ignored.
                if(msg.arg1 == 253){
                    if (msg.arg2 == 3) {
                        HashMap map = (HashMap) msg.obj;
                        String msgText = (String) map.get("msg");
                        String newPassword = (String) map.get("newPassword");
                        Utility.showHeaderToast((Context) screenRef.get(),
                                msgText, Toast.LENGTH_SHORT);

                        // The password is kept only in encrypted form, under the "password_key"
                        // alias, and saved together with the login id.
                        Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key",
                                newPassword, getApplicationContext());
                        Utility.storeEncryptedValuesInDB(Engage.loginId,
                                Engage.password, (Context) screenRef.get());
                        Engage.isFirstTimeLogin = false;
                        // The editor collects first_login, ENTER_PIN_SHOWN and
                        // isPasscodeScreenShown, and they are committed together only after the
                        // next screen has been started.
                        SharedPreferences sp = getSharedPreferences(
                                Constants.PULSE_PREF, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("first_login", Engage.isFirstTimeLogin);
                        editor.putBoolean("ENTER_PIN_SHOWN", false);

                        // A user who is already logged in goes to the tour or landing page; anyone
                        // else sets up a profile photo first, and its result returns through
                        // onActivityResult under SET_UP_PROFILE.
                        if (Engage.isAlreadyLoggedin) {
                            startTourOrLanding();
                        } else {
                            Intent intent = new Intent((Context) screenRef.get(),
                                    MAChangePhotoScreen.class);
                            isActivityPerformed = true;
                            startActivityForResult(intent, SET_UP_PROFILE);
                        }

                        editor.putBoolean("isPasscodeScreenShown", true);
                        editor.commit();
                    }else if (msg.arg2 == 4) {
                        // Server rejection: any policy values in the reply that differ from the
                        // stored ones are saved, and isPassdataChanged records whether either the
                        // length or the complexity changed.
                        HashMap data = (HashMap) msg.obj;
                        SharedPreferences sPref = PulsePreferencesUtility.INSTANCE.get((Context)screenRef.get());
                        boolean isPassdataChanged = false;
                        if (data.get("min_password_length") != null) {
                            String newPwdLength = (String) data.get("min_password_length");
                            // The stored length is turned into a string so it can be compared with
                            // the server's. For example, stored 4 against "8" saves 8 and counts
                            // as a change, while "4" or a blank value counts as no change.
                            String currentPwdLength = "" + sPref.getInt("current_password_length", 4);
                            if (newPwdLength.trim().length() == 0
                                    || newPwdLength.equals(currentPwdLength)) {
                                isPassdataChanged = false;
                            } else {
                                SharedPreferences.Editor editor = sPref.edit();
                                editor.putInt("current_password_length", Integer.parseInt(newPwdLength));
                                editor.commit();
                                isPassdataChanged = true;
                            }
                        }
                        // A differing complexity code is stored through the utility and also
                        // counts as a change.
                        if (data.get("password_complexity") != null) {
                            String newPwdComplexity = (String) data.get("password_complexity");
                            if(!newPwdComplexity.equals(
                                    sPref.getString("current_password_complexity", "AC"))) {
                                Utility.setCurrentPwdComplexityValue((Context)screenRef.get(), newPwdComplexity);
                                isPassdataChanged = true;
                            }
                        }
                        // Unchanged policy: a dialog appears only if the server sent a non-blank
                        // message, otherwise nothing is shown and the input is not reset. Changed
                        // policy: a dialog always appears, falling back to the policy-changed
                        // string.
                        if (!isPassdataChanged) {
                            String msgText = (String) data.get("msg");
                            if (msgText != null && msgText.trim().length() != 0) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                        (Context)screenRef.get(), R.style.customMaterialDialogNoTiitle);
                                dialog.setMessage(msgText);
                                dialog.setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di,
                                                    int arg1) {
                                                di.dismiss();
                                                resetPasswordInput(
                                                        SetPasswordScreen.this);
                                            }
                                        });
                                Dialog dialogBox = dialog.create();
                                // Touching outside the dialog does not dismiss it, so the user
                                // presses OK, which runs resetPasswordInput and redraws the rules
                                // for the new policy.
                                dialogBox.setCanceledOnTouchOutside(false);
                                dialogBox.show();
                            }
                        } else {
                            String msgText = (String) data.get("msg");
                            // The fallback message lets the user know the rules changed even when
                            // the server sent no text.
                            if (msgText == null || msgText.trim().length() == 0) {
                                msgText = getString(R.string.str_pwd_policy_changed);
                            }
                            AlertDialog.Builder dialog = new AlertDialog.Builder(
                                    (Context)screenRef.get(), R.style.customMaterialDialogNoTiitle);
                            dialog.setMessage(msgText);
                            dialog.setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di,
                                                int arg1) {
                                            di.dismiss();
                                            resetPasswordInput(
                                                    SetPasswordScreen.this);
                                        }
                                    });
                            Dialog dialogBox = dialog.create();
                            dialogBox.setCanceledOnTouchOutside(false);
                            dialogBox.show();
                        }
                    }
                }
                break;

            case 2:
                // Plain-text server error: shows the text and resets the input on OK.
                if(msg.arg1 == 253){
                    if (msg.arg2 == 4) {
                        String msgText = (String) msg.obj;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                (Context)screenRef.get(), R.style.customMaterialDialogNoTiitle);
                        dialog.setMessage(msgText);
                        dialog.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int arg1) {
                                        di.dismiss();
                                        resetPasswordInput(SetPasswordScreen.this);

                                    }
                                });
                        AlertDialog dialogBox = dialog.create();
                        dialogBox.show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Request 6 (tour) opens the landing page on OK or cancel. SET_UP_PROFILE finishes this screen
     * on cancel and continues to the tour or landing page on OK. Other results go only to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_CANCELED
                    || resultCode == Activity.RESULT_OK) {
                openLandingPage();
            }
        } else if (requestCode == SET_UP_PROFILE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                isActivityPerformed = true;
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                startTourOrLanding();
            }
        }
        // The superclass always sees the result too, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds to the current left padding instead of setting it, so repeated calls accumulate;
     * padFlag keeps this to one pass.
     */
    private void addLeftPadding(CheckBox option) {
        int leftPadding = option.getPaddingLeft();
        // Adds the value Utility.convertPixelToDP returns for 12.
        leftPadding += Utility.convertPixelToDP((Context)screenRef.get(), 12);
        option.setPadding(leftPadding, option.getPaddingTop(),
                option.getPaddingRight(), option.getPaddingBottom());
    }

    /**
     * Pads only on the first layout (flag 1) and only below API 17 (JELLY_BEAN_MR1). All six boxes
     * are padded, hidden ones included.
     */
    private void padOptionsIfOldSdk(int padFlag) {
        if (padFlag == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addLeftPadding(option1Box);
            addLeftPadding(option2Box);
            addLeftPadding(option3Box);
            addLeftPadding(option4Box);
            addLeftPadding(option5Box);
            addLeftPadding(option6Box);
        }
    }

    /**
     * Lays out the rule boxes for the stored policy code. Each box gets its label, its rule tag (1
     * any, 2 number, 3 special, 4 upper, 5 lower, 6 character, 7 length, 8 match) and its
     * visibility. The length box is always the second-to-last visible box and the match box the
     * last, matching the box counts in isComplexityMet.
     */
    private void showPwdOptions(int padFlag){
        // It also rebinds complexityLayout and all six box fields, which the watchers and
        // isComplexityMet read afterwards.
        complexityLayout = (RelativeLayout)findViewById(R.id.pwd_complexity_layout);
        complexityLayout.setVisibility(View.VISIBLE);
        // The length label is built from this value, so a stored 8 reads as "8 " followed by the
        // length string.
        int currentPasswordLength = PulsePreferencesUtility.INSTANCE.get((Context)screenRef.get()).getInt("current_password_length", 4);
        option1Box = (CheckBox) complexityLayout.findViewById(R.id.pwd_option1);
        option2Box = (CheckBox)complexityLayout.findViewById(R.id.pwd_option2);
        option3Box = (CheckBox)complexityLayout.findViewById(R.id.pwd_option3);
        option4Box = (CheckBox)complexityLayout.findViewById(R.id.pwd_option4);
        option5Box = (CheckBox)complexityLayout.findViewById(R.id.pwd_option5);
        option6Box = (CheckBox)complexityLayout.findViewById(R.id.pwd_option6);
        // An unknown or absent code falls to the two-rule default below, the same fallback
        // isComplexityMet uses.
        String currentPasswordComplexity = PulsePreferencesUtility.INSTANCE.get((Context)screenRef.get()).getString("current_password_complexity", "AC");
        if (currentPasswordComplexity.equals("AN")) {
            // Check 3 options: Character, Number and Minimum password length
            option1Box.setVisibility(View.VISIBLE);
            option1Box.setText(R.string.str_pwd_option_char);
            option1Box.setTag(6);
            option2Box.setVisibility(View.VISIBLE);
            option2Box.setText(R.string.str_pwd_option_num);
            option2Box.setTag(2);
            option3Box.setVisibility(View.VISIBLE);
            option3Box.setText(currentPasswordLength + " "
                    + getString(R.string.str_pwd_option_pwd_length));
            option3Box.setTag(7);
            option4Box.setVisibility(View.VISIBLE);
            option4Box.setText(R.string.str_pwd_match);
            option4Box.setTag(8);
            // Padding runs while unused boxes still have their old visibility; only afterwards are
            // they hidden.
            padOptionsIfOldSdk(padFlag);
            option5Box.setVisibility(View.GONE);
            option6Box.setVisibility(View.GONE);
        } else if (currentPasswordComplexity.equals("ANC")) {
            // Check 4 options: Character, Number, Special character and Minimum password length
            option1Box.setVisibility(View.VISIBLE);
            option1Box.setText(R.string.str_pwd_option_char);
            option1Box.setTag(6);
            option2Box.setVisibility(View.VISIBLE);
            option2Box.setText(R.string.str_pwd_option_num);
            option2Box.setTag(2);
            option3Box.setVisibility(View.VISIBLE);
            option3Box.setText(R.string.str_pwd_option_schar);
            option3Box.setTag(3);
            option4Box.setVisibility(View.VISIBLE);
            option4Box.setText(currentPasswordLength + " " +
                    getString(R.string.str_pwd_option_pwd_length));
            option4Box.setTag(7);
            option5Box.setVisibility(View.VISIBLE);
            option5Box.setText(R.string.str_pwd_match);
            option5Box.setTag(8);
            padOptionsIfOldSdk(padFlag);
            option6Box.setVisibility(View.GONE);
        } else if (currentPasswordComplexity.equals("ULANC")) {
            // Check 5 options: Uppercase character, Lowercase character, Number,
            // Special character and Minimum password length
            option1Box.setVisibility(View.VISIBLE);
            option1Box.setText(R.string.str_pwd_option_uchar);
            option1Box.setTag(4);
            option2Box.setVisibility(View.VISIBLE);
            option2Box.setText(R.string.str_pwd_option_lchar);
            option2Box.setTag(5);
            option3Box.setVisibility(View.VISIBLE);
            option3Box.setText(R.string.str_pwd_option_num);
            option3Box.setTag(2);
            option4Box.setVisibility(View.VISIBLE);
            option4Box.setText(R.string.str_pwd_option_schar);
            option4Box.setTag(3);
            option5Box.setVisibility(View.VISIBLE);
            option5Box.setText(currentPasswordLength
                    + " " + getString(R.string.str_pwd_option_pwd_length));
            option5Box.setTag(7);
            option6Box.setVisibility(View.VISIBLE);
            option6Box.setText(R.string.str_pwd_match);
            option6Box.setTag(8);
            padOptionsIfOldSdk(padFlag);
        } else {
            // Assuming no complexity rule is defined or value saved is invalid
            // Show default complexity options: Any character and Minimum password length
            option1Box.setVisibility(View.VISIBLE);
            option1Box.setText(R.string.str_pwd_option_any_char);
            option1Box.setTag(1);
            option2Box.setVisibility(View.VISIBLE);
            option2Box.setText(currentPasswordLength
                    + " " + getString(R.string.str_pwd_option_pwd_length));
            option2Box.setTag(7);
            option3Box.setVisibility(View.VISIBLE);
            option3Box.setText(R.string.str_pwd_match);
            option3Box.setTag(8);
            padOptionsIfOldSdk(padFlag);
            option4Box.setVisibility(View.GONE);
            option5Box.setVisibility(View.GONE);
            option6Box.setVisibility(View.GONE);
        }
    }
}
