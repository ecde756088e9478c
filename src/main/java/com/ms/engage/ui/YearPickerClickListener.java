/*
 * Shows a single-choice dialog of the fragment's getLast100Year values, titled with the field
 * label. Picking a year writes it to the text field and closes the dialog. The Clear button
 * empties the field.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class YearPickerClickListener implements View.OnClickListener {
	final EditEucationFragment fragment;
	final KeyValue value;
	final TextInputLayout layout;

	YearPickerClickListener(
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

		// The index stays at -1, so no item is checked, when the field is empty or holds a value
		// not in the list. The match ignores case.
		int checked = -1;
		for (int i = 0; i < years.length; i++) {
			if (layout.getEditText().getText().toString().equalsIgnoreCase(years[i])) {
				checked = i;
				break;
			}
		}

		// The positive button is labelled str_clear and empties the field; AlertDialog then closes
		// the dialog by its default button handling.
		builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				layout.getEditText().setText("");
			}
		});
		builder.setSingleChoiceItems(years, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same array the dialog shows, so it stays within range.
				String item = years[which];
				layout.getEditText().setText(item);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
