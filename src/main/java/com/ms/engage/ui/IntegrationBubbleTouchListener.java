/*
 * Uses the list's shared isLongPressed flag so that the release ending a long press on a message
 * bubble is not also handled as a normal touch.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class IntegrationBubbleTouchListener implements View.OnTouchListener {
   final MessageListRecyclerView list;

   IntegrationBubbleTouchListener(MessageListRecyclerView list) {
      this.list = list;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // swallow the release that ends a long press
      if (event.getAction() == MotionEvent.ACTION_UP && this.list.isLongPressed) {
         this.list.isLongPressed = false;
         return true;
      } else {
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press clears any flag left over from an earlier gesture.
            this.list.isLongPressed = false;
         }

         // All other events go to the view's own onTouchEvent, and its result is returned.
         return view.onTouchEvent(event);
      }
   }
}
