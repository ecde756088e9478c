/*
 * newInstance fills in the message and the default OK and Cancel texts from resources, and the
 * setters can change them before the dialog is shown. onCreateDialog adds the buttons with null
 * listeners. onStart, which runs once the buttons exist, attaches the real click handlers directly
 * to the button views.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ms.engage.R;

/**
 * A message with OK and, when a negative listener is set, Cancel. Button texts and listeners are
 * set before show; a button without a listener just dismisses.
 */
public class CustomAlert extends DialogFragment {
	public static final String TAG = "CustomAlert";

	private String message;
	private String okPreText;
	private String cancelPreText;
	private View.OnClickListener positiveOnClickListener;
	private View.OnClickListener negativeOnClickListener;

	public static CustomAlert newInstance(String message, Context context) {
		CustomAlert alert = new CustomAlert();
		alert.message = message;
		alert.okPreText = context.getString(R.string.ok);
		alert.cancelPreText = context.getString(R.string.cancel);
		return alert;
	}

	public void setOkPreText(String okPreText) {
		this.okPreText = okPreText;
	}

	public void setCancelPreText(String cancelPreText) {
		this.cancelPreText = cancelPreText;
	}

	public void setPositiveOnClickListener(View.OnClickListener listener) {
		positiveOnClickListener = listener;
	}

	public void setNegativeOnClickListener(View.OnClickListener listener) {
		negativeOnClickListener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		builder.setMessage(message);
		// A listener attached to the button view in onStart replaces the dialog's own click
		// handling, so a supplied positive listener keeps the dialog open unless it dismisses it
		// itself.
		builder.setPositiveButton(okPreText, null);
		// The Cancel button exists only if a negative listener was set before the dialog was
		// created.
		if (negativeOnClickListener != null)
			builder.setNegativeButton(cancelPreText, null);
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		// Without a dialog there are no buttons to wire.
		if (dialog == null)
			return;
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveOnClickListener != null ? positiveOnClickListener : v -> dismiss());
		View negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (negative != null && negativeOnClickListener != null)
			negative.setOnClickListener(negativeOnClickListener);
	}
}
