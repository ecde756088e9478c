/*
 * Opens a year picker for one experience date field. The dialog lists the fragment's year strings
 * and preselects the one matching the field's current text. Picking a year writes it back into the
 * field, and a Clear button empties the field.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class ExperienceFieldClickListener implements View.OnClickListener {
   final EditExperienceFragment fragment;
   final KeyValue value;
   final TextInputLayout layout;

   ExperienceFieldClickListener(EditExperienceFragment fragment, KeyValue value, TextInputLayout layout) {
      this.fragment = fragment;
      this.value = value;
      this.layout = layout;
   }

   @Override
   public void onClick(View view) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
      builder.setTitle(this.value.label);
      builder.setIcon(0);
      builder.setCancelable(true);
      String[] years = this.fragment.getLast100Year(false);
      int selected = 0;

      // preselect the year currently shown in the field, or none
      while(true) {
         // This is a linear, case-insensitive scan. For years ["2024","2023"] and field text
         // "2023", the index stops at 1.
         if (selected < years.length) {
            if (!this.layout.getEditText().getText().toString().equalsIgnoreCase(years[selected])) {
               ++selected;
               continue;
            }
         } else {
            // When the scan passes the end with no match, -1 tells setSingleChoiceItems to check
            // no item.
            selected = -1;
         }

         // The Clear button only empties the field; AlertDialog buttons close the dialog on their
         // own.
         builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ExperienceFieldClickListener.this.layout.getEditText().setText("");
            }
         });
         builder.setSingleChoiceItems(years, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // years is read with the dialog index, and the dialog is dismissed right after the
               // text is set.
               String year = years[which];
               ExperienceFieldClickListener.this.layout.getEditText().setText(year);
               dialog.dismiss();
            }
         });
         builder.create().show();
         // The loop only searches; once the index is known the dialog is shown and the loop ends.
         break;
      }

   }
}
