/*
 * Country picker sheet built from a plain ListView. Utility.getCountryKey is asked for indexes 0,
 * 1, 2 and so on until it returns an empty key, so list position i always matches country index i.
 * The key given through setSelectedCountry is checked and scrolled into view. A tap reports the
 * position and closes the sheet.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

/**
 * Country picker: the countries in Utility's order; the listener gets the picked position, which
 * Utility.getCountryKey(int) turns back into a code.
 */
public class CountryListBottomSheetFragment extends BottomSheetDialogFragment {

	public interface CountrySelectionListener {
		void onCountrySelected(int position);
	}

	private String selectedCountry;
	private CountrySelectionListener countrySelectionListener;

	public void setSelectedCountry(String countryKey) {
		selectedCountry = countryKey;
	}

	public void setCountrySelectionListener(CountrySelectionListener listener) {
		countrySelectionListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> names = new ArrayList<>();
		int selected = -1;
		// There is no upper bound; the first empty key ends the list.
		for (int i = 0; ; i++) {
			String key = Utility.getCountryKey(i);
			if (key.isEmpty())
				break;
			// The match ignores case, and a null selectedCountry matches no key, so nothing is
			// checked.
			if (key.equalsIgnoreCase(selectedCountry))
				selected = i;
			names.add(Utility.getCountryName(key));
		}
		ListView listView = new ListView(inflater.getContext());
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
		if (selected != -1) {
			listView.setItemChecked(selected, true);
			// Besides checking the row, the list scrolls so the preselected country is in view.
			listView.setSelection(selected);
		}
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (countrySelectionListener != null)
				countrySelectionListener.onCountrySelected(position);
			// The sheet closes whether or not a listener was set.
			dismiss();
		});
		return listView;
	}
}
