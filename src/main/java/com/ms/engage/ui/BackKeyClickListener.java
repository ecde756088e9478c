package com.ms.engage.ui;

import android.view.View;

/**
 * Toolbar navigation (up) button of the important-message list: leaves the screen as the back key
 * does.
 */
final class BackKeyClickListener implements View.OnClickListener {
    final ImportantMessageListScreen screen;

    BackKeyClickListener(ImportantMessageListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.handleBackKey();
    }
}
