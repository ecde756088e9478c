/*
 * Dialog button handler that only dismisses the dialog; the survey activity passed in is neither
 * stored nor used.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

    class SurveySubmissionCancelListener implements DialogInterface.OnClickListener {
        SurveySubmissionCancelListener(SurveyActivity surveyActivity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
