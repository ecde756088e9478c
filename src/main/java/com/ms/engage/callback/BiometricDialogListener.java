package com.ms.engage.callback;

/**
 * Told when the biometric prompt was dismissed with its cancel button.
 */
public interface BiometricDialogListener {
	void onCancelClicked();
}
