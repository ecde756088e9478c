/*
 * Shows a single-choice year dialog for an education field, titled with the field label and filled
 * from the fragment's getLast100Year. The year already in the text field is pre-checked. A pick
 * writes the year and closes the dialog, and Clear empties the field.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class YearPickerDialogListener implements View.OnClickListener {
	final EditEucationFragment fragment;
	final KeyValue value;
	final TextInputLayout layout;

	YearPickerDialogListener(
			EditEucationFragment fragment,
			KeyValue value,
			TextInputLayout layout) {
		this.fragment = fragment;
		this.value = value;
		this.layout = layout;
	}

	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
		builder.setTitle(value.label);
		builder.setIcon(0);
		builder.setCancelable(true);
		final String[] years = fragment.getLast100Year();
		// The index stays at -1, so no item is checked, when the field's text matches no listed
		// year. Matching ignores case and stops at the first hit.
		int checked = -1;
		for (int i = 0; i < years.length; i++) {
			String currentValue = layout.getEditText().getText().toString();
			if (currentValue.equalsIgnoreCase(years[i])) {
				checked = i;
				break;
			}
		}
		// The Clear button only empties the text; AlertDialog's default button handling then
		// closes the dialog.
		builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				layout.getEditText().setText("");
			}
		});
		builder.setSingleChoiceItems(years, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is an index into the same years array the dialog displays, so it always
				// points to a shown year.
				String selected = years[which];
				layout.getEditText().setText(selected);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
