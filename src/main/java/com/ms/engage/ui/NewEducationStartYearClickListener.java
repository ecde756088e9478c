/*
 * Opens a single-choice year picker for an education start year and writes the chosen year into
 * the given text field. The year list comes from the fragment. The current field text preselects a
 * matching entry, and the positive button clears the field.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class NewEducationStartYearClickListener implements View.OnClickListener {

    final EditEucationFragment fragment;
    final TextInputLayout layout;
    final KeyValue value;

    NewEducationStartYearClickListener(EditEucationFragment fragment, KeyValue value, TextInputLayout layout) {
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
        // A value of -1 leaves every item unselected, which is what happens when the field is
        // empty or holds a value that is not in the list.
        int checkedItem = -1;
        final String[] years = fragment.getLast100Year();

        // The comparison ignores case and stops at the first match. For example, field text "1998"
        // preselects the index where "1998" appears.
        for (int i = 0; i < years.length; i++) {
            if (layout.getEditText().getText().toString().equalsIgnoreCase(years[i])) {
                checkedItem = i;
                break;
            }
        }

        // The Clear button empties the field; the dialog closes as it does for any button.
        builder.setPositiveButton(R.string.str_clear, (dialog, which) -> layout.getEditText().setText(""));

        builder.setSingleChoiceItems(years, checkedItem, (dialog, which) -> {
            // The entry at the chosen index goes into the field, and the dialog closes at once.
            String month = years[which];
            layout.getEditText().setText(month);
            dialog.dismiss();
        });
        builder.create().show();
    }
}
