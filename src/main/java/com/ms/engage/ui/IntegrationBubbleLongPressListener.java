/*
 * Flags the message list as long-pressed when an integration bubble is held down.
 */
package com.ms.engage.ui;

import android.view.View;

class IntegrationBubbleLongPressListener implements View.OnLongClickListener
{
    final MessageListRecyclerView view;

    IntegrationBubbleLongPressListener(MessageListRecyclerView view)
    {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v)
    {
        view.isLongPressed = true;
        // Returning false leaves the long click unconsumed for the view's other handling.
        return false;
    }
}
