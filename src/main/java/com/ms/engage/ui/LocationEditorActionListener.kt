/*
 * Handles keyboard editor actions for a LocationSelection: the Done action runs its button-click
 * handling, the Search action hides the keyboard for its activity, and every action is reported as
 * consumed.
 */
package com.ms.engage.ui

import android.app.Activity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.ms.engage.utils.Utility

internal class LocationEditorActionListener(private val selection: LocationSelection) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            selection.handleButtonClickAction()
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Utility.hideKeyboard(selection.instance.get() as Activity?)
        }
        return true
    }
}
