/*
 * Shows the keyboard for the given DocumentShareScreen whenever a view this listener is attached
 * to gains focus; losing focus does nothing.
 */
package com.ms.engage.ui;

import android.view.View;

class DocumentShareFocusListener implements View.OnFocusChangeListener {
    final DocumentShareScreen screen;

    DocumentShareFocusListener(DocumentShareScreen screen) {
        this.screen = screen;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            DocumentShareScreen.showKeyboard(this.screen);
        }
    }
}
