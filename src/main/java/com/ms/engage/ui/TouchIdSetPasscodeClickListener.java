/*
 * Starts SetPasscodeScreen for a result from the Touch ID fragment, after setting the parent
 * activity's isActivityPerformed flag, and then closes the dialog.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class TouchIdSetPasscodeClickListener implements View.OnClickListener {
   final TouchIDFragment fragment;
   final Dialog dialog;

   TouchIdSetPasscodeClickListener(TouchIDFragment fragment, Dialog dialog) {
      this.fragment = fragment;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      Intent intent = new Intent(this.fragment.getParentActivity(), SetPasscodeScreen.class);
      this.fragment.getParentActivity().isActivityPerformed = true;
      // extraInfo 2 is passed to SetPasscodeScreen, and the result comes back to the fragment
      // under request code 200.
      intent.putExtra("extraInfo", 2);
      this.fragment.startActivityForResult(intent, 200);
      this.dialog.dismiss();
   }
}
