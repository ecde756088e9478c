/*
 * Makes the soft keyboard show for a field on the AdvancedTaskDetails screen: when the watched
 * view gains focus, the bestCaseDialog window's soft-input mode is set to always visible, and
 * losing focus changes nothing.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.WindowManager;

class AdvancedTaskFocusListener implements View.OnFocusChangeListener {
   final AdvancedTaskDetails details;

   AdvancedTaskFocusListener(AdvancedTaskDetails details) {
      this.details = details;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
         // show the soft keyboard when the field gains focus
         this.details.bestCaseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }

   }
}
