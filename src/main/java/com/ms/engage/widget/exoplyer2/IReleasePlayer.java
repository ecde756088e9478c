package com.ms.engage.widget.exoplyer2;

/** Something that holds a video player the screen must release (on leaving or on rotation). */
public interface IReleasePlayer {
    void cleanUpPlayer();

    void cleanUpURL();

    void notifyAdapterForConfigChange();
}
