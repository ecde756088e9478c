/*
 * Shows the keyboard through SelectProjects.showKeyboard on every touch event, moves and releases
 * included, and returns false so the view still handles the touch.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class ProjectTouchListener implements View.OnTouchListener {
    final SelectProjects selectEmojiAct;

    ProjectTouchListener(SelectProjects emojiActivity) {
        selectEmojiAct = emojiActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SelectProjects.showKeyboard(selectEmojiAct);
        return false;
    }
}
