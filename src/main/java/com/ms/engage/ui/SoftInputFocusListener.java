/*
 * When the watched field gains focus, sets the window of the task screen's attachmentDialog2 to
 * always show the soft keyboard; losing focus leaves the mode as it was.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {
    final AdvancedTaskDetails taskDetails;

    SoftInputFocusListener(AdvancedTaskDetails advancedtaskdetails) {
        taskDetails = advancedtaskdetails;
    }

    @Override
    public void onFocusChange(View view, boolean hasfocus) {
        if (hasfocus)
            taskDetails.attachmentDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
