/*
 * Handles the privacy choice dialog for AdvancedTaskDetails: it sets the chosen label on the
 * TextView, marks the screen as changed and closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

class PrivacyOptionClickListener implements DialogInterface.OnClickListener {
   final AdvancedTaskDetails details;
   final TextView view;

   PrivacyOptionClickListener(AdvancedTaskDetails details, TextView view) {
      this.details = details;
      this.view = view;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Index 0 means Private; any other index, not just 1, shows "EveryOne in Network".
      if (which == 0) {
         this.view.setText("Private");
         this.details.hasUnsavedChanges = true;
      } else {
         this.view.setText("EveryOne in Network");
         this.details.hasUnsavedChanges = true;
      }

      dialog.dismiss();
   }
}
