/*
 * Makes the SelectProjectTaskMileStone filter cursor visible whenever the filter field is touched.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MilestoneTouchListener implements View.OnTouchListener {
   final SelectProjectTaskMileStone milestone;

   MilestoneTouchListener(SelectProjectTaskMileStone milestone) {
      this.milestone = milestone;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      this.milestone.updateFilterCursorVisibility(true);
      // The event is not consumed, so the field's normal touch handling still runs.
      return false;
   }
}
