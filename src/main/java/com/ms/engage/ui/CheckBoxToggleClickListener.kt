package com.ms.engage.ui

import android.view.View
import android.widget.CheckBox

/**
 * A tap on a row flips the row's checkbox; whoever closes the dialog reads and saves its state.
 */
internal class CheckBoxToggleClickListener(private val checkBox: CheckBox) : View.OnClickListener {
    override fun onClick(v: View?) {
        checkBox.toggle()
    }
}
