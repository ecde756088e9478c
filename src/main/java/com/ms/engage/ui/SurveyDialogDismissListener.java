package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * A dialog button click handler that dismisses the dialog and does not keep the survey activity it
 * is given.
 */
class SurveyDialogDismissListener implements DialogInterface.OnClickListener {
    SurveyDialogDismissListener(SurveyActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
