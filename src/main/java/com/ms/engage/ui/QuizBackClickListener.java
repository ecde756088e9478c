/*
 * A dialog button listener that calls the quiz activity's handleBackKey, whichever button index is
 * reported.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class QuizBackClickListener implements DialogInterface.OnClickListener {
	final QuizActivity activity;

	QuizBackClickListener(QuizActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.handleBackKey();
	}
}
