/*
 * On any touch of the view it is attached to, asks MAColleagueListForShare to show its filter
 * cursor. Returning false lets the view handle the touch as usual.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class ColleagueShareTouchListener implements View.OnTouchListener {
    final MAColleagueListForShare share;

    ColleagueShareTouchListener(MAColleagueListForShare share) {
        this.share = share;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.share.updateFilterCursorVisibility(true);
        return false;
    }
}
