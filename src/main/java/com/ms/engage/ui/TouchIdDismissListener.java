/*
 * Calls dismiss on the Touch ID dialog when that dialog reports being dismissed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class TouchIdDismissListener implements DialogInterface.OnDismissListener {
   TouchIdDismissListener(TouchIDFragment fragment) {
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      dialog.dismiss();
   }
}
