/*
 * Opens a single-choice dialog of the years from the fragment's getLast100Year(true), titled with
 * the field's label, and writes the picked year into the text field. The entry matching the
 * field's current text starts checked, a Clear button empties the field, and cancelling leaves the
 * field as it was.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class YearPickerDescClickListener implements View.OnClickListener {
    final EditExperienceFragment fragment;
    final KeyValue keyValue;
    final TextInputLayout layout;

    YearPickerDescClickListener(EditExperienceFragment editExperienceFragment, KeyValue keyValue2, TextInputLayout textInputLayout) {
        fragment = editExperienceFragment;
        keyValue = keyValue2;
        layout = textInputLayout;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        // Passing true is the only difference from YearPickerAscClickListener, which passes false;
        // the order of the years is whatever getLast100Year returns for that flag.
        final String[] years = fragment.getLast100Year(true);
        int i = 0;
        // preselect the year currently entered in the field, if any
        while (true) {
            // Matching ignores case; if the field holds the year at position 7 of years, i stops
            // at 7 and that item starts checked, while an empty field or a year outside the list
            // leaves i at -1, which setSingleChoiceItems takes as nothing checked.
            if (i >= years.length) {
                i = -1;
                break;
            } else if (layout.getEditText().getText().toString().equalsIgnoreCase(years[i])) {
                break;
            } else {
                i++;
            }
        }
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clear only empties the field, and AlertDialog closes itself after a positive
                // button press.
                layout.getEditText().setText("");
            }
        });
        builder.setSingleChoiceItems(years, i, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                String str = years[which];
                // Picking an item writes it and dismisses the dialog at once, so no confirm button
                // is needed.
                layout.getEditText().setText(str);
                dialogInterface.dismiss();
            }
        }).create().show();
    }
}
