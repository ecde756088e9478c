package com.ms.engage.widget;

/** Told which way an MAScrollView is being scrolled, and when a scroll ends. */
public interface ScrollDirectionListener {
    void onScrollDown();

    void onScrollUp();

    void onScrollCompleted();
}
