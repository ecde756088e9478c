/*
 * Treats a touch release near the right edge of MoveWiki's team name field as a tap on its clear
 * icon. It empties the text and the selected project ids, removes the icon, the background and
 * this listener, and restores the hint.
 */
package com.ms.engage.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.R;

class WikiClearTouchListener implements  View.OnTouchListener{
    final MoveWiki wiki;

    WikiClearTouchListener(MoveWiki move) {
        super();
        wiki = move;
    }
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            // The hit area starts the right drawable's width plus 20 px left of the view's right
            // edge; for example, a right edge of 500 and a 40 px icon accept raw x from 440. The
            // right drawable must be present.
            if(event.getRawX() >= (wiki.teamNameView.getRight() - wiki.teamNameView.getCompoundDrawables()[2].getBounds().width()-20)) {
                // your action for drawable click event
                wiki.teamNameView.setText("");
                wiki.projectIds.clear();
                wiki.teamNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                wiki.teamNameView.setBackgroundColor(Color.TRANSPARENT);
                wiki.teamNameView.setHint(R.string.mangoprojects_display_name);
                wiki.teamNameView.setOnTouchListener(null);
                // Returning true consumes the release, so no click follows it.
                return true;
            }
        }
        return false;
    }
}
