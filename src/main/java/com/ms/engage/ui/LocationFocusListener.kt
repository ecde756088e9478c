/*
 * Shows the selection's keyboard when the view gains focus; losing focus does nothing.
 */
package com.ms.engage.ui

import android.view.View

internal class LocationFocusListener(val selection: LocationSelection) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) selection.showKeyBoard()
    }
}
