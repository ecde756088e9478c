/*
 * Shows the keyboard through SelectProjects.showKeyboard whenever the watched view gains focus;
 * losing focus does nothing.
 */
package com.ms.engage.ui;

import android.view.View;

class ProjectFocusListener implements View.OnFocusChangeListener {
    final SelectProjects selectEmojiAct;

    ProjectFocusListener(SelectProjects emojiActivity) {
        selectEmojiAct = emojiActivity;
    }

    @Override
    public void onFocusChange(View view, boolean tempInt) {
        if (tempInt) {
            SelectProjects.showKeyboard(selectEmojiAct);
        }
    }
}
