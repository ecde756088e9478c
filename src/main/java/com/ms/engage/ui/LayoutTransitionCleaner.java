/*
 * Transition listener that takes the layout transition off its container as soon as an animation
 * ends.
 */
package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

class LayoutTransitionCleaner implements LayoutTransition.TransitionListener {

    /**
     * The adapter argument is not kept.
     */
    LayoutTransitionCleaner(MessageListAdapter adapter) {
    }

    @Override
    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
    }

    @Override
    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        // Once the transition is removed, later layout changes in this container happen without
        // animation until a new transition is set.
        container.setLayoutTransition(null);
    }
}
