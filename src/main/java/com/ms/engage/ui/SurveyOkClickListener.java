/*
 * Dialog button handler that advances the survey activity to the next question, whichever button
 * invoked it.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

    class SurveyOkClickListener implements DialogInterface.OnClickListener {
        final SurveyActivity activity;

        SurveyOkClickListener(SurveyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.goToNextQuestion();
        }
    }
