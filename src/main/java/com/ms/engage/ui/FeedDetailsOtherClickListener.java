/*
 * Sends a click to one of two FeedDetailsView handlers chosen by eventType. Type 0 goes to
 * onPrimaryOtherClick, and any other value, negatives included, goes to onSecondaryOtherClick.
 */
package com.ms.engage.ui;

import android.view.View;

public final class FeedDetailsOtherClickListener implements View.OnClickListener {
    public final int eventType;
    public final FeedDetailsView feedView;

    public FeedDetailsOtherClickListener(FeedDetailsView feedDetailsView, int eventType) {
        this.eventType = eventType;
        this.feedView = feedDetailsView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.eventType) {
            case 0 :
                FeedDetailsView.onPrimaryOtherClick(this.feedView, view);
                return;
            default :
                FeedDetailsView.onSecondaryOtherClick(this.feedView, view);
                return;
        }
    }
}
