/*
 * Shows the platform biometric prompt on Android 9 and later, and is itself a platform
 * authentication callback. startListening makes a fresh cancellation signal, returns early without
 * the USE_BIOMETRIC permission, and otherwise builds a prompt with a title, a subtitle and a
 * cancel button. It then starts authentication with the given crypto object. The cancel button and
 * the authentication results go, on the main executor, to wrapper objects that are handed this
 * handler. stopListening cancels whatever signal the last startListening created.
 */
package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import com.ms.engage.R;
import com.ms.engage.callback.BiometricDialogListener;
import com.ms.engage.callback.FingerPrintAuthentication;

@RequiresApi(api = Build.VERSION_CODES.P)
public class FingerprintHandler extends BiometricPrompt.AuthenticationCallback
{

    private CancellationSignal cancellationSignal;
    private Context context;
    FingerPrintAuthentication authentication;
    BiometricDialogListener dialogListener;

    // Constructor
    public FingerprintHandler(Activity context, FingerPrintAuthentication callback, BiometricDialogListener dialogListener) {
        this.context = context;
        authentication = callback;
        this.dialogListener = dialogListener;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public void startListening(BiometricManager bioManager, BiometricPrompt.CryptoObject cryptoObject)
    {
        // The signal is created before the permission check, so even after an early return
        // stopListening has a signal to cancel.
        cancellationSignal = new CancellationSignal();
        // Without the permission no prompt appears and no callback of any kind is delivered.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (bioManager!=null)
        {
            BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context)
                    .setTitle(String.format(context.getString(R.string.touch_id_alert_title), context.getString(R.string.app_name)))
                    .setSubtitle(context.getString(R.string.txt_authenticate_touchid))
                    .setNegativeButton(context.getString(R.string.cancel_txt), context.getMainExecutor(), new CancelClickListener(this));

           // The same signal is stored in the field, which lets stopListening end this prompt
           // later.
           builder.build().authenticate(cryptoObject, cancellationSignal, context.getMainExecutor(), new AuthCallbackWrapper(this));
        }

    }



    public void stopListening() {

        // Clearing the field after cancelling makes a second stopListening call, or one made
        // before any start, do nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }




}
