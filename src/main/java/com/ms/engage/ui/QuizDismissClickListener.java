/*
 * A dialog button listener that only closes its dialog; it does not store the quiz activity passed
 * in.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class QuizDismissClickListener implements DialogInterface.OnClickListener {
	QuizDismissClickListener(QuizActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
