/*
 * Keeps at most one error alert on screen per instance. While one is showing, a new message
 * replaces its text instead of opening a second alert. Otherwise a fresh alert is built with the
 * given context and cancelable flag and shown, and getDialog returns the last one built.
 */
package com.ms.engage.widget;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;

/**
 * Shows one error message at a time in an alert with an OK button.
 */
public class CustomErrorDialog {

    private final Context context;
    private AlertDialog dialog;

    public CustomErrorDialog(Context context) {
        this.context = context;
    }

    /**
     * This overload uses the context passed here rather than the constructor's, and its alert can
     * always be cancelled.
     */
    public void showDialog(Context context, String message) {
        show(context, message, true);
    }

    public void showDialog(String message, boolean cancelable) {
        show(context, message, cancelable);
    }

    private void show(Context context, String message, boolean cancelable) {
        // When only the message is replaced, the showing dialog keeps the cancelable flag it was
        // built with.
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(message);
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.str_error)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // the activity is finishing
        }
    }

    public Dialog getDialog() {
        return dialog;
    }
}
