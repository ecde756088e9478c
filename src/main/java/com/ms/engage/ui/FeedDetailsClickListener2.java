package com.ms.engage.ui;

import android.view.View;

/**
 * eventType 0 routes the click to the primary details handler, and any other value routes it to
 * the secondary one.
 */
public final class FeedDetailsClickListener2 implements View.OnClickListener {
    public final int eventType;
    public final FeedDetailsView feedView;

    public FeedDetailsClickListener2(FeedDetailsView feedDetailsView, int i) {
        this.eventType = i;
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
