package com.ms.engage.ui;

/**
 * Posted when a message the user sent is added to the open conversation: the list's adapter keeps its
 * own copy of the messages, so it is handed the conversation again; MAComposeScreen then scrolls to the end.
 */
public final class ScrollRecoveryRunnable implements Runnable {
   public final MAComposeScreen screen;
   public final int type;

   public ScrollRecoveryRunnable(MAComposeScreen screen, int type) {
      this.screen = screen;
      this.type = type;
   }

   @Override
   public void run() {
      if (screen.adapter != null && screen.conv != null)
         screen.adapter.setData(screen.conv);
   }
}
