/*
 * Builds a plain ListView of state names for selectedCountry and reports the tapped row's position
 * to the listener, then closes the sheet. selectedCountry has to be set before the view is
 * created, because onCreateView reads it only once.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ms.engage.utils.Utility;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * State picker for one country. Utility.getStatesByCountryName gives "header|name:code|...";
 * the header is left out, so the listener's position indexes the name:code entries.
 */
public class StateListBottomSheetFragment extends BottomSheetDialogFragment {

	public interface StateSelectionListener {
		void onStateSelected(int position);
	}

	private String selectedCountry = "";
	private StateSelectionListener stateSelectionListener;

	/** isCode: countryKey is already a country code, else a country name. */
	public void setSelectedCountry(String countryKey, boolean isCode) {
		selectedCountry = isCode ? countryKey : Utility.getCountryKey(countryKey);
	}

	public String getSelectedCountry() {
		return selectedCountry;
	}

	public void setStateSelectionListener(StateSelectionListener listener) {
		stateSelectionListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> names = new ArrayList<>();
		// The pipe is escaped because split takes a regex. For example, "H|A:1|B:2" gives
		// ["H","A:1","B:2"], so the names become A and B, and tapping B reports position 1.
		String[] states = Utility.getStatesByCountryName(selectedCountry).split("\\|");
		// Only the text before the first colon is kept, and an entry with no colon is shown whole.
		for (int i = 1; i < states.length; i++)
			names.add(states[i].split(":")[0].trim());
		ListView listView = new ListView(inflater.getContext());
		listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// With no listener set, a tap only dismisses the sheet.
			if (stateSelectionListener != null)
				stateSelectionListener.onStateSelected(position);
			dismiss();
		});
		return listView;
	}
}
