/*
 * When the keyboard's Next action fires, sends a space key-down to the document share screen's
 * selected-names view.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EnterKeyListener implements TextView.OnEditorActionListener
{
    final DocumentShareScreen screen;

    EnterKeyListener(DocumentShareScreen screen)
    {
        this.screen = screen;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_NEXT)
        {
            screen.selectedNamesView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        }
        // Returning true for every action, Next or not, means the keyboard's default handling
        // never runs.
        return true;
    }
}
