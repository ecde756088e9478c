/*
 * Preference screen for the app passcode lock and fingerprint unlock, hosted by
 * TouchIDPreferences. onCreatePreferences loads the flags from the pulse and settings preferences,
 * looks up the widgets and calls updatePreferenceState, which matches checkboxes, the
 * change-passcode row and the fingerprint category to the fields passcodeLockEnabled,
 * touchIdEnabled and pinRequired. Checkbox changes never toggle the widgets directly. Instead they
 * start passcode screens with request codes 200 (set), 300 (change) or 400 (turn off), or system
 * settings with 500, and onActivityResult stores the outcome and refreshes the screen. Before each
 * of these launches the host's isActivityPerformed flag is set.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceSecurity;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;

public class TouchIDFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    public static final String KEY_SET_PASSCODE_CATEGORY = "set_passcode_category";
    public static final String KEY_SET_PASSCODE = "set_passcode";
    public static final String KEY_SET_TOUCH_ID = "set_touch_id";
    public static final String KEY_TOUCH_ID_CATEGORY = "touch_id";
    public static final String KEY_CHANGE_PASSCODE = "change_passcode";
    public final static String KEY_PIN_HINT = "pin_hint";

    private CheckBoxPreference passcodePreference;
    private CheckBoxPreference touchIdPreference;
    private PreferenceCategory passcodeCategory;
    private PreferenceCategory touchIdCategory;
    private CustomPreference changePasscodePreference;
    private PreferenceScreen preferenceScreen;
    /**
     * In-memory copy of the passcode_lock setting; with pinRequired it decides which branch
     * updatePreferenceState takes.
     */
    private boolean passcodeLockEnabled;
    /**
     * In-memory copy of isTouchIDSet, shown by the fingerprint checkbox; it can be false even when
     * storage says true, see onCreatePreferences.
     */
    private boolean touchIdEnabled;
    SharedPreferences settingsPreferences;
    private CustomPreferenceSecurity pinHintPreference;
    SharedPreferences pulsePreferences;
    /**
     * From pin_required in the pulse preferences; when true while the lock is on, the passcode
     * checkbox is shown checked and disabled, so the lock can't be switched off here.
     */
    boolean pinRequired;
    /**
     * Host activity, filled lazily by getParentActivity; code that reads the field directly relies
     * on that having run first.
     */
    private TouchIDPreferences parentActivity;
    /**
     * Static weak reference to the current instance, through which onCreatePreferences registers
     * this fragment as listener.
     */
    private static WeakReference fragmentReference;

    public final static String TAG = "TouchIDFragment";

    /**
     * Has three states: lock required and on (passcode checked and disabled, change row left as it
     * is), lock off (unchecked, change row removed) and lock on but optional (checked, enabled,
     * change row added). In every state the fingerprint checkbox shows touchIdEnabled when
     * EngageApp.hasFingerPrintHardwareSupport is 1; otherwise the whole fingerprint category is
     * removed from the screen.
     */
    private void updatePreferenceState() {

        if(pinRequired && passcodeLockEnabled)
        {   passcodePreference.setChecked(true);
            passcodePreference.setEnabled(false);

            if (EngageApp.hasFingerPrintHardwareSupport == 1) {
                touchIdPreference.setChecked(touchIdEnabled);
            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }

        }

        else if (!passcodeLockEnabled) {
            passcodePreference.setChecked(false);
            // With the lock off there is no passcode to change, so the row is taken out; the last
            // branch adds it back once a lock exists.
            passcodeCategory.removePreference(changePasscodePreference);
            if (EngageApp.hasFingerPrintHardwareSupport == 1) {
                touchIdPreference.setChecked(touchIdEnabled);
            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }
        } else {
            passcodePreference.setChecked(true);
            passcodePreference.setEnabled(true);
            passcodeCategory.addPreference(changePasscodePreference);
            if (EngageApp.hasFingerPrintHardwareSupport == 1) {
                touchIdPreference.setChecked(touchIdEnabled);
            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }
        }
    }

    /**
     * Shown when fingerprint is switched on but Utility.checkForTouchIDPermission fails. Configure
     * opens system settings as request 500; Later stores false through Utility.setTouchIDShown and
     * closes.
     */
    private void showTouchIdDialog() {
        final Dialog dialog = new Dialog(parentActivity,R.style.nobackgroudDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.touch_id_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Touches outside don't close it, so the user answers through one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txt_yes = (TextView) dialog.findViewById(R.id.txt_yes);
        TextView txt_no = (TextView) dialog.findViewById(R.id.txt_no);
        TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
        TextView txt2 = (TextView) dialog.findViewById(R.id.txt2);

        txt1.setText(getString(R.string.touch_id_not_configure_title));
        txt2.setText(getString(R.string.str_touchid_want_configured));
        txt_yes.setText(getString(R.string.text_configure));
        txt_no.setText(getString(R.string.text_later));

        dialog.findViewById(R.id.lyt_confirmation).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.lyt_error).setVisibility(View.GONE);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                parentActivity.isActivityPerformed = true;
                // Returns to onActivityResult as request 500, which checks fingerprint
                // availability again before storing anything.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS),500);
            }
        });

        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.setTouchIDShown(false,parentActivity.getApplicationContext());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Caches the host on first call; the cast throws ClassCastException if the fragment sits in
     * any activity other than TouchIDPreferences.
     */
    public TouchIDPreferences getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (TouchIDPreferences) getActivity();
        }
        return parentActivity;
    }

    // Request codes: 200 = passcode set, 400 = passcode turned off, 500 = back from system settings
    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Request 200 enables the lock for any result code except a cancelled one or 300 (back
        // pressed on the set-passcode screen). Request 300 (change passcode) matches no branch and
        // changes nothing.
        if (arg0 == 200 && arg1 != Activity.RESULT_CANCELED && arg1 != 300) {
            passcodeLockEnabled = true;
            // Fingerprint state comes back from storage instead of being forced on, so a
            // fingerprint already set stays set after a new passcode.
            touchIdEnabled = settingsPreferences.getBoolean("isTouchIDSet", false);
            SharedPreferences.Editor data2 = settingsPreferences.edit();

            data2.putBoolean("isLocalPINSet", true);
            // commit writes pin_value synchronously, while the settings editor uses apply and is
            // saved in the background.
            pulsePreferences.edit().putString("pin_value", Constants.ALWAYS).commit();
            data2.putBoolean("passcode_lock", passcodeLockEnabled);
            data2.apply();
            updatePreferenceState();
            // Result 400 from the set-passcode screen sends the user straight on to system
            // settings, so fingerprint setup can follow the new passcode through request 500.
            if(arg1==400) {
                parentActivity.isActivityPerformed = true;
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 500);
            }
        } else if (arg0 == 400 && arg1 == -1) {
            passcodeLockEnabled = false;
            touchIdEnabled = false;
            SharedPreferences.Editor data = settingsPreferences.edit();
            data.putString("passcode_lock_string", "");
            data.putBoolean("passcode_lock", false);
            data.putBoolean("isLocalPINSet", false);
            data.putBoolean("isTouchIDSet", false);
            data.apply();
            SharedPreferences.Editor pulseController = PulsePreferencesUtility.INSTANCE.get(getParentActivity()).edit();
            pulseController.putBoolean("ENTER_PIN_SHOWN", false);
            pulseController.putString("pin_value", Constants.NEVER);
            pulseController.apply();
            updatePreferenceState();
        } else if (arg0 == 500) {
            touchIdEnabled = true;
            if(Utility.checkForTouchIDPermission(parentActivity)) {
                settingsPreferences.edit().putBoolean("isTouchIDSet", true).apply();
            }
            else
            {
                touchIdEnabled = false;
                settingsPreferences.edit().putBoolean("isTouchIDSet", false).apply();
            }
            updatePreferenceState();
        }
    }

    /**
     * Flags are read and the listeners attached first; updatePreferenceState comes last because it
     * uses every widget and category field set here.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.touch_id_preferences);

        fragmentReference = new WeakReference(this);

        pulsePreferences = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        pinRequired = pulsePreferences.getBoolean("pin_required", false);

        settingsPreferences = SettingPreferencesUtility.INSTANCE.get(getParentActivity());
        touchIdEnabled = settingsPreferences.getBoolean("isTouchIDSet", false);
        passcodeLockEnabled = settingsPreferences.getBoolean("passcode_lock", false);
        passcodePreference = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_SET_PASSCODE);
        passcodePreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) fragmentReference.get());
        touchIdPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_SET_TOUCH_ID);
        touchIdPreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) fragmentReference.get());

        // Overrides the stored fingerprint flag in memory only, without saving, when fingerprint
        // isn't available; parentActivity is already set by the getParentActivity call above.
        if(!Utility.checkForTouchIDPermission(parentActivity))
            touchIdEnabled = false;

        pinHintPreference=(CustomPreferenceSecurity) getPreferenceScreen().findPreference(KEY_PIN_HINT);
        pinHintPreference.setHeaderVisibility(false);
        // The format string takes the app name as its single argument, and the fingerprint summary
        // below follows the same pattern.
        pinHintPreference.setSummary(String.format(getString(R.string.str_set_4_digit_pin),getString(R.string.app_name)));

        touchIdPreference.setSummary(String.format(getString(R.string.str_touch_id_pin),getString(R.string.app_name)));

        changePasscodePreference = (CustomPreference) getPreferenceScreen().findPreference(KEY_CHANGE_PASSCODE);
        changePasscodePreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) fragmentReference.get());

        passcodeCategory = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_SET_PASSCODE_CATEGORY);
        preferenceScreen = getPreferenceScreen();
        touchIdCategory = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_TOUCH_ID_CATEGORY);

        parentActivity = getParentActivity();

        updatePreferenceState();
    }

    /**
     * Always returns false, so the library never flips a checkbox on its own. Checked states
     * change only through updatePreferenceState once this method or onActivityResult has updated
     * the fields.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.compareTo(passcodePreference) == 0) {
            if ((Boolean) newValue) {

                final Intent intent = new Intent(getParentActivity(), SetPasscodeScreen.class);
                getParentActivity().isActivityPerformed = true;
                intent.putExtra("extraInfo", 1);

                // Comes back as request 200, which turns the lock on unless the result is
                // cancelled or 300.
                startActivityForResult(intent, 200);
            } else {
                getParentActivity().isActivityPerformed = true;
                final Intent intent = new Intent(getParentActivity(), PasscodeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setAction("Turn_Off_Pin");
                // Comes back as request 400; the lock is cleared only if the passcode screen
                // returns RESULT_OK.
                startActivityForResult(intent, 400);
            }
        } else if (preference.compareTo(touchIdPreference) == 0) {
            // Turning fingerprint off is stored only while the lock is on, and both branches below
            // do the same thing. With the lock off nothing is saved and the refresh just puts the
            // checkbox back in step.
            if (!(Boolean) newValue) {
                if(pinRequired	&& passcodeLockEnabled)
                {       touchIdEnabled = false;
                    settingsPreferences.edit().putBoolean("isTouchIDSet", false).apply();
                    MAToast.makeText(parentActivity, getString(R.string.str_touch_id_removed), Toast.LENGTH_SHORT);
                }
                else if (passcodeLockEnabled)
                {	touchIdEnabled = false;
                    settingsPreferences.edit().putBoolean("isTouchIDSet", false).apply();
                    MAToast.makeText(parentActivity, getString(R.string.str_touch_id_removed), Toast.LENGTH_SHORT);

                }
                updatePreferenceState();
            } else {
                // With the lock on, fingerprint is turned on right away if available; otherwise
                // the configure dialog offers system settings instead.
                if(pinRequired	&& passcodeLockEnabled)
                {
                    if(!Utility.checkForTouchIDPermission(parentActivity)) {
                        showTouchIdDialog();
                    } else {
                        touchIdEnabled = true;
                        settingsPreferences.edit().putBoolean("isTouchIDSet", true).apply();
                        MAToast.makeText(parentActivity, getString(R.string.str_touch_id_set), Toast.LENGTH_SHORT);
                    }
                }
                else
                if (passcodeLockEnabled) {
                    if(!Utility.checkForTouchIDPermission(parentActivity)) {
                        showTouchIdDialog();
                    } else {
                        touchIdEnabled = true;
                        settingsPreferences.edit().putBoolean("isTouchIDSet", true).apply();
                        MAToast.makeText(parentActivity, getString(R.string.str_touch_id_set), Toast.LENGTH_SHORT);
                    }

                } else {
                    // With no passcode, fingerprint can't be turned on, so an error dialog is
                    // shown; its cancel and OK buttons and its dismissal are handled by the
                    // TouchId listener classes, given this fragment and the dialog.
                    final Dialog dialog = new Dialog(parentActivity,R.style.nobackgroudDialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.touch_id_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    dialog.findViewById(R.id.lyt_confirmation).setVisibility(View.GONE);
                    dialog.findViewById(R.id.lyt_error).setVisibility(View.VISIBLE);

                    TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                    TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);

                    dialog.setOnDismissListener(new TouchIdDismissListener(this));
                    txt_cancel.setOnClickListener(new TouchIdCancelClickListener(this,dialog));

                    txt_ok.setOnClickListener(new TouchIdSetPasscodeClickListener(this,dialog));
                    dialog.show();
                }
                // Runs right after any dialog is shown, before the user answers, so the checkbox
                // keeps the stored state until a later result changes it.
                updatePreferenceState();
            }
        }

        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the change-passcode row reacts to clicks; it opens the set-passcode screen as
        // request 300.
        if (preference.compareTo(changePasscodePreference) == 0) {

            getParentActivity().isActivityPerformed = true;
            final Intent intent = new Intent(getParentActivity(), SetPasscodeScreen.class);
            intent.putExtra("extraInfo", 1);
            startActivityForResult(intent, 300);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returning this fragment makes the preference library look for its callback interfaces on
     * this fragment itself.
     */
    @Override
    public Fragment getCallbackFragment() {

        return this;
    }
}
