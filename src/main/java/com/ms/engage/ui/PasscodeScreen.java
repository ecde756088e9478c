package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.callback.BiometricsAuthentication;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FingerPrintHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BiometricHandler;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

/**
 * Unlock screen: the four-digit passcode (or the fingerprint, when Touch ID is set) is asked
 * before the app shows its content again. BaseActivity starts it for request 200 and reads
 * RESULT_OK with the "FROM_PASSCODE" extra as unlocked, RESULT_CANCELED (back) as leave the app.
 * Started with the action "Turn_Off_Pin" (TouchIDFragment, request 400) it only confirms the
 * passcode so that the lock can be turned off.
 */
public class PasscodeScreen extends AppCompatActivity implements View.OnClickListener, BiometricsAuthentication {

    private static final String TAG = "PasscodeScreen";

    private final EditText[] pinBoxes = new EditText[4];
    private String enteredPasscode = "";
    private TextView promptView;
    private boolean turnOffPin;
    private BiometricHandler biometricHandler;
    private FingerPrintHelper fingerPrintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passcode_lock_layout);
        turnOffPin = getIntent() != null && "Turn_Off_Pin".equals(getIntent().getAction());

        Toolbar toolbar = findViewById(R.id.headerBar);
        MAToolBar toolBar = new MAToolBar(this, toolbar);
        toolBar.setActivityName(getString(R.string.str_enter_passcode), this);

        promptView = findViewById(R.id.passcodelock_prompt);
        promptView.setText(R.string.str_enter_passcode);
        findViewById(R.id.passcode_more_info_prompt).setVisibility(View.GONE);
        pinBoxes[0] = findViewById(R.id.pinBox0);
        pinBoxes[1] = findViewById(R.id.pinBox1);
        pinBoxes[2] = findViewById(R.id.pinBox2);
        pinBoxes[3] = findViewById(R.id.pinBox3);
        pinBoxes[0].requestFocus();
        // Digits come only from the on-screen keypad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (int i = 0; i < keys.length; i++) {
            View key = findViewById(keys[i]);
            key.setTag(i);
            key.setOnClickListener(this);
        }
        findViewById(R.id.button_erase).setOnClickListener(this);
        findViewById(R.id.passcode_forgot).setOnClickListener(this);

        // Fingerprint unlock is offered when Touch ID was set up and the cipher can be prepared.
        if (!turnOffPin && Utility.getTouchIDValue(this)) {
            fingerPrintHelper = new FingerPrintHelper(this);
            if (fingerPrintHelper.initializedFigurePrint()) {
                biometricHandler = new BiometricHandler(this, this);
                biometricHandler.createBiometricPrompt();
                fingerPrintHelper.authenticateUser(biometricHandler);
            }
        }
        Log.d(TAG, "onCreate() - END");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_erase) {
            if (!enteredPasscode.isEmpty()) {
                enteredPasscode = enteredPasscode.substring(0, enteredPasscode.length() - 1);
                pinBoxes[enteredPasscode.length()].setText("");
                pinBoxes[enteredPasscode.length()].requestFocus();
            }
        } else if (id == R.id.passcode_forgot) {
            // Forgetting the passcode means signing in again.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.str_forgot_passcode_msg)
                    .setPositiveButton(R.string.ok, new LoginDialogClickListener(this))
                    .setNegativeButton(R.string.cancel_txt, null)
                    .show();
        } else if (v.getTag() instanceof Integer && enteredPasscode.length() < 4) {
            int value = (Integer) v.getTag();
            pinBoxes[enteredPasscode.length()].setText(String.valueOf(value));
            enteredPasscode = enteredPasscode + value;
            if (enteredPasscode.length() < 4)
                pinBoxes[enteredPasscode.length()].requestFocus();
            else
                checkPasscode();
        }
    }

    /** Compares the four entered digits with the stored passcode. */
    void checkPasscode() {
        SharedPreferences pref = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String stored = pref.getString("passcode_lock_string", "");
        if (stored != null && stored.equals(enteredPasscode)) {
            unlock();
        } else {
            MAToast.makeText(getApplicationContext(), getString(R.string.str_not_matching_passcode), Toast.LENGTH_LONG);
            clearPinBoxes();
        }
    }

    private void unlock() {
        if (!turnOffPin) {
            // The unlock time starts the interval after which BaseActivity asks again.
            PulsePreferencesUtility.INSTANCE.get(this).edit()
                    .putLong(Constants.TIME_STAMP, System.currentTimeMillis()).commit();
            Utility.setIsPasscodeScreenShown(true, getApplicationContext());
        }
        Intent data = new Intent();
        data.putExtra("FROM_PASSCODE", true);
        setResult(RESULT_OK, data);
        finish();
    }

    private void clearPinBoxes() {
        for (EditText box : pinBoxes)
            box.setText("");
        enteredPasscode = "";
        pinBoxes[0].requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Leaving without the passcode: the screen below finishes as well.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onAuthenticationSucceeded() {
        unlock();
    }

    @Override
    public void onAuthenticationFailed() {
        Log.d(TAG, "onAuthenticationFailed()");
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The passcode keypad stays available.
        Log.d(TAG, "onAuthenticationError() " + errorCode + " " + errString);
    }

    /**
     * Signs the user out locally and shows the sign-in screen; the passcode is cleared with the
     * session so that a new one is set after signing in.
     */
    public static void showLoginScreen(PasscodeScreen passcodeScreen) {
        Context context = passcodeScreen.getApplicationContext();
        passcodeScreen.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("passcode_lock_string", "").putBoolean("passcode_lock", false).commit();
        Utility.setIsPasscodeScreenShown(false, context);
        Utility.handleLogoutSuccess(context);
    }
}
