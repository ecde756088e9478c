/*
 * Opens a single-choice year picker for an education end year and writes the chosen year into the
 * given text field. The year list comes from the fragment. The current field text preselects a
 * matching entry, and the positive button clears the field.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class NewEducationEndYearClickListener implements View.OnClickListener {

    final KeyValue value;
    final TextInputLayout layout;
    final EditEucationFragment fragment;

    NewEducationEndYearClickListener(EditEucationFragment fragment, KeyValue value, TextInputLayout layout) {
        this.fragment = fragment;
        this.value = value;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(value.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        // A value of -1 means no item is preselected, which is what happens when the field text
        // matches none of the years.
        int checkedItem = -1;
        final String[] years = fragment.getLast100Year();

        // The comparison ignores case and stops at the first match. For example, field text "2015"
        // selects the index of "2015" in the list.
        for (int i=0; i<years.length; i++) {
            if (layout.getEditText().getText().toString().equalsIgnoreCase(years[i])) {
                checkedItem = i;
                break;
            }
        }

        // The Clear button empties the field; the dialog closes as it does for any button.
        builder.setPositiveButton(R.string.str_clear, (dialog, which) -> layout.getEditText().setText(""));

        builder.setSingleChoiceItems(years, checkedItem, (dialog, which) -> {
            // The entry at the chosen index is written to the field, and the dialog closes at once
            // without a confirm step.
            String month = years[which];
            layout.getEditText().setText(month);
            dialog.dismiss();
        });
        builder.create().show();
    }
}
