/*
 * Handles a choice in a single-choice priority dialog on AdvancedTaskDetails. The chosen index
 * picks a label, an id and an optional color from three parallel vectors. The label and the swatch
 * view are updated, the id is stored as priorityId, the screen is marked as changed and the dialog
 * closes.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;

import java.util.Vector;

class ColorOptionClickListener implements DialogInterface.OnClickListener {
   final AdvancedTaskDetails details;
   final TextView label;
   /**
    * values, ids and colors are all read with the same dialog index, so they must match in length
    * and order; colors may be null.
    */
   final Vector values;
   final Vector ids;
   final Vector colors;
   final ImageView colorView;

   ColorOptionClickListener(AdvancedTaskDetails details, TextView label, Vector values, Vector ids, Vector colors, ImageView colorView) {
      this.details = details;
      this.label = label;
      this.values = values;
      this.ids = ids;
      this.colors = colors;
      this.colorView = colorView;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.label.setText(this.values.get(which).toString());
      // Appending to an empty builder turns any id object into text; a null id becomes "null".
      this.details.priorityId = new StringBuilder("").append(this.ids.get(which)).toString();
      Vector colorList = this.colors;
      if (colorList != null) {
         String color = (String)colorList.get(which);
         // A null or empty color string falls back to the grey resource; any other string goes to
         // Color.parseColor, which throws on a format it does not recognize.
         if (color != null && color.length() > 0) {
            ImageView view = this.colorView;
            Vector selectedColors = this.colors;
            String colorValue = selectedColors.get(which).toString();
            int parsedColor = Color.parseColor(colorValue);
            view.setBackgroundColor(parsedColor);
         } else {
            this.colorView.setBackgroundResource(R.color.grey_about);
         }
      } else {
         this.colorView.setBackgroundResource(R.color.grey_about);
      }

      this.details.hasUnsavedChanges = true;
      dialog.dismiss();
   }
}
