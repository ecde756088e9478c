/*
 * Hides the soft keyboard when the IME reports a Done or Search action. It returns true for every
 * action id, so it consumes any editor action, not just those two.
 */
package com.ms.engage.ui.todos

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.ms.engage.utils.Utility

internal class KeyboardHideEditorActionListener constructor(private val fragment: BaseTodoFragment) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utility.hideKeyboard(fragment.activity)
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Utility.hideKeyboard(fragment.requireActivity())
        }


        return true
    }
}
