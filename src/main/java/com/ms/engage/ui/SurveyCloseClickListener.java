/*
 * A dialog button handler that only dismisses the dialog; the survey activity it receives is not
 * kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class SurveyCloseClickListener implements DialogInterface.OnClickListener {
    SurveyCloseClickListener(SurveyActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
