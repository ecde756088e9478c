package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Shows how many characters of the flag comment have been typed; a null text counts as 0.
 */
internal class FlagTextWatcher(private val countTxt: TextView?, private val context: Context) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        countTxt?.text = (s?.length ?: 0).toString()
    }
}
