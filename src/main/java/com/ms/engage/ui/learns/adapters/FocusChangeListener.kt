/*
 * Closes the soft keyboard when the watched view loses focus; gaining focus does nothing.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the keyboard once the flag comment box loses focus.
 */
internal class FocusChangeListener(private val context: Context, private val editText: View) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The window token comes from the stored editText, not from the view passed in; flag 0
            // asks for no special hide behaviour.
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }
}
