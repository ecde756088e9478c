package com.ms.engage.ui;

/**
 * Started when a conversation opens with few or no cached messages, or with messages that came in
 * while the app was in the background: asks the server for the newest page off the UI thread.
 */
class ConversationRefreshThread extends Thread {
    final MAComposeScreen screen;

    ConversationRefreshThread(MAComposeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        MAComposeScreen.fetchOldMessages(screen);
    }
}
