/*
 * Click handler that hides the soft keyboard opened for the given text field, then dismisses the
 * task screen's progressDialog without reading what was typed.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class DismissKeyboardClickListener implements View.OnClickListener {
    final AdvancedTaskDetails taskDetails;
    final EditText et;

    DismissKeyboardClickListener(AdvancedTaskDetails advancedtaskdetails, EditText edittext) {
        taskDetails = advancedtaskdetails;
        et = edittext;
    }

    @Override
    public void onClick(View v) {
        ((InputMethodManager)taskDetails.getSystemService("input_method")).hideSoftInputFromWindow(et.getWindowToken(), 0);
        taskDetails.progressDialog.dismiss();
    }
}
