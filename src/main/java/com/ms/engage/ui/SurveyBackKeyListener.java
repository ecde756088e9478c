/*
 * A dialog button handler that runs the survey activity's back-key handling and does not dismiss
 * the dialog itself.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyBackKeyListener implements DialogInterface.OnClickListener {
    final SurveyActivity activity;

    SurveyBackKeyListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handleBackKey();
    }
}
