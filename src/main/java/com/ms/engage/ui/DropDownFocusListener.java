/*
 * Focus handler for an AutoCompleteTextView that opens the suggestion drop-down as soon as the
 * field gains focus, without waiting for typed text, and calls clearFocus on the field when focus
 * is lost.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropDownFocusListener implements View.OnFocusChangeListener {
    public final AutoCompleteTextView autoCompleteView;

    public DropDownFocusListener(AutoCompleteTextView autoCompleteTextView) {
        this.autoCompleteView = autoCompleteTextView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        AutoCompleteTextView autoCompleteTextView = this.autoCompleteView;
        int i = ShareScreen.mViewClicked;
        if (hasFocus) {
            autoCompleteTextView.showDropDown();
        } else {
            autoCompleteTextView.clearFocus();
        }
    }
}
