/*
 * Forwards every touch on the attached view to the feed details screen's static touch handler, and
 * returns false so the touch is not consumed.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class FeedDetailsTouchListener implements android.view.View.OnTouchListener
{

	
    public FeedDetailsTouchListener(FeedDetailsView feeddetailsview)
    {
        this.feedView = feeddetailsview;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
    	FeedDetailsView.handleTouch(feedView, view, motionevent);
        return false;
    }

    private final FeedDetailsView feedView;
}
