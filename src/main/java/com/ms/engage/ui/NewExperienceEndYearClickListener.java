/*
 * Shows a single-choice dialog of years for an experience end-year field and writes the choice
 * into the field. The years come from the fragment's getLast100Year with the flag set to true, and
 * the field's current text preselects its match. A clear button empties the field; picking a year
 * sets it and closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class NewExperienceEndYearClickListener implements View.OnClickListener {
    final EditExperienceFragment fragment;
    final KeyValue value;
    final TextInputLayout layout;


    NewExperienceEndYearClickListener(EditExperienceFragment fragment, KeyValue keyValue, TextInputLayout view) {
        this.fragment = fragment;
        this.value = keyValue;
        this.layout = view;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);


        builder.setTitle(value.label);
        builder.setIcon(0);


        final boolean isTo = true;
        builder.setCancelable(true);


        final String[] yearList = fragment.getLast100Year(isTo);

        int position = -1;

        // Compares the current text with each year, ignoring case. position stays -1, which checks
        // no item, when the text is empty or not in the list; text equal to yearList[5] preselects
        // row 5.
        for (int i = 0; i < yearList.length; i++) {
            if (layout.getEditText().getText().toString().equalsIgnoreCase(yearList[i])) {
                position = i;
                break;
            }
        }


        // The positive button is labelled clear and empties the field; AlertDialog closes itself
        // after a button press.
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                layout.getEditText().setText("");
            }

        });

        builder.setSingleChoiceItems(yearList, position,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int selectedPosition) {

                        String selectedDate;

                        // selectedPosition indexes the same yearList the dialog shows.
                        selectedDate = yearList[selectedPosition];

                        layout.getEditText().setText(selectedDate);
                        // A tap on a single-choice item does not close the dialog by itself, so it
                        // is dismissed here.
                        dialog.dismiss();
                    }
                });


        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
