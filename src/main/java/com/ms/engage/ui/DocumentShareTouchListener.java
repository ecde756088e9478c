/*
 * Asks DocumentShareScreen to show the keyboard on every touch, and returns false so the view
 * still handles the touch itself.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class DocumentShareTouchListener implements View.OnTouchListener {
    final DocumentShareScreen screen;

    DocumentShareTouchListener(DocumentShareScreen screen) {
        this.screen = screen;
    }

    public boolean onTouch(View v, MotionEvent event) {
        DocumentShareScreen.showKeyboard(screen);
        return false;
    }
}
