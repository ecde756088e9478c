/*
 * Dismisses the stored Touch ID dialog on click; the fragment argument is not kept.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

class TouchIdCancelClickListener implements View.OnClickListener {
   final Dialog dialog;

   TouchIdCancelClickListener(TouchIDFragment fragment, Dialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      this.dialog.dismiss();
   }
}
