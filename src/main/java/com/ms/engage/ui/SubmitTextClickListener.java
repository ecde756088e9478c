/*
 * Click handler for a text prompt on the task screen: it submits the typed text with the event
 * code, message code and extra parameters fixed at construction, then hides the keyboard and
 * dismisses progressDialog.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SubmitTextClickListener implements View.OnClickListener {
    final AdvancedTaskDetails taskDetails;
    final EditText et;
    final String eventCode;
    final String messageCode;
    final String extraParams;

    SubmitTextClickListener(AdvancedTaskDetails advancedtaskdetails,
                            EditText edittext, String s, String s1, String s2) {
        taskDetails = advancedtaskdetails;
        et = edittext;
        eventCode = s;
        messageCode = s1;
        extraParams = s2;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, so an empty field submits an empty string.
        String msg = et.getText().toString();
        taskDetails.performTaskAction(eventCode, messageCode, msg, extraParams);
        ((InputMethodManager)taskDetails.getSystemService("input_method")).hideSoftInputFromWindow(et.getWindowToken(), 0);
        taskDetails.progressDialog.dismiss();
    }
}
