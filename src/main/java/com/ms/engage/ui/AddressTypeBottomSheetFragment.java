/*
 * Address type picker built in code rather than from a layout: a single-choice list of the three
 * fixed types sits above a one-line text field. Tapping a row, or pressing done with non-blank
 * text, goes through select(), which reports the position to the listener and closes the sheet.
 * The setters must be called before the view is created, because selectedIndex and customData
 * decide the checked row or the prefilled text only at that moment.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ms.engage.R;

/**
 * Address type picker: positions 0 to 2 are Home, Office and Other; position 3 is the text typed
 * into the custom field (getCustomData), picked with the keyboard's done action.
 */
public class AddressTypeBottomSheetFragment extends BottomSheetDialogFragment {

	public interface AddressTypeSelectionListener {
		void onAddressTypeSelected(int position);
	}

	private static final String[] TYPES = {"Home", "Office", "Other"};

	/**
	 * -1 means no preselection and 3 means the custom text; 0 to 2 index TYPES.
	 */
	private int selectedIndex = -1;
	private String customData = "";
	private AddressTypeSelectionListener addressTypeSelectionListener;

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedCustomString(String custom) {
		customData = custom;
		// A custom string always implies position 3, so the field is prefilled and no row is
		// checked.
		selectedIndex = 3;
	}

	public String getCustomData() {
		return customData;
	}

	public void setAddressTypeSelectionListener(AddressTypeSelectionListener listener) {
		addressTypeSelectionListener = listener;
	}

	void select(int position) {
		if (addressTypeSelectionListener != null)
			addressTypeSelectionListener.onAddressTypeSelected(position);
		// The sheet is dismissed even when no listener was set.
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		ListView listView = new ListView(inflater.getContext());
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, TYPES));
		// Index -1 or 3 checks no row.
		if (selectedIndex >= 0 && selectedIndex < TYPES.length)
			listView.setItemChecked(selectedIndex, true);
		listView.setOnItemClickListener((parent, view, position, id) -> select(position));
		layout.addView(listView);

		EditText custom = new EditText(inflater.getContext());
		custom.setHint(R.string.str_address_type_custom);
		custom.setSingleLine(true);
		custom.setImeOptions(EditorInfo.IME_ACTION_DONE);
		if (selectedIndex == 3)
			custom.setText(customData);
		custom.setOnEditorActionListener((v, actionId, event) -> {
			String text = custom.getText().toString().trim();
			// Blank text returns false, which leaves the done key to its default handling, and
			// nothing is picked.
			if (TextUtils.isEmpty(text))
				return false;
			// customData is stored before select(3), so a listener that reads getCustomData() sees
			// the new text.
			customData = text;
			select(3);
			return true;
		});
		layout.addView(custom);
		return layout;
	}
}
