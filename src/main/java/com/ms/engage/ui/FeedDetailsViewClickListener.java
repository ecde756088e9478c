/*
 * Sends a click to one of two FeedDetailsView details handlers chosen by eventType. Type 0 calls
 * onPrimaryDetailsClick, and every other value calls onSecondaryDetailsClick.
 */
package com.ms.engage.ui;

import android.view.View;

public final class FeedDetailsViewClickListener implements View.OnClickListener {
    public final int eventType;
    public final FeedDetailsView feedView;

    public FeedDetailsViewClickListener(FeedDetailsView feedDetailsView, int eventType) {
        this.eventType = eventType;
        this.feedView = feedDetailsView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.eventType) {
            case 0 :
                FeedDetailsView.onPrimaryDetailsClick(this.feedView, view);
                return;
            default :
                FeedDetailsView.onSecondaryDetailsClick(this.feedView, view);
                return;
        }
    }
}
