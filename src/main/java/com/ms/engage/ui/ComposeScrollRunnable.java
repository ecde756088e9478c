/*
 * Runnable whose type picks the work: 0 disables the compose adapter's replay button through a
 * ReplayButtonHandler target, and any other value scrolls a MAComposeScreen's list.
 */
package com.ms.engage.ui;

public final class ComposeScrollRunnable implements Runnable {
   public final int type;
   public final Object target;

   public ComposeScrollRunnable(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void run() {
      int currentType = this.type;

      switch(currentType) {
      case 0:
         MAComposeScreen.ReplayButtonHandler handler = (MAComposeScreen.ReplayButtonHandler)this.target;
         handler.screen.adapter.disableReplayBtn();
         break;
      default:
         MAComposeScreen screen = (MAComposeScreen)this.target;
         // Puts the item just before screen.index flush at the top, so an index of 5 shows
         // position 4 at offset 0.
         screen.linearLayoutManager.scrollToPositionWithOffset(screen.index - 1, 0);
      }

   }
}
