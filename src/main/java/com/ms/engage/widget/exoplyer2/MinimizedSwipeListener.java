package com.ms.engage.widget.exoplyer2;

/** While the player is minimized, swiping its audio notification away closes the player. */
class MinimizedSwipeListener implements StreamingView.SwipeReceiver.AudioNotificationSwipeListener {

    private final StreamingView streamingView;

    MinimizedSwipeListener(StreamingView streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public void onNotificationSwiped() {
        StreamingView.SwipeReceiver.setListener(null);
        streamingView.finish();
    }
}
