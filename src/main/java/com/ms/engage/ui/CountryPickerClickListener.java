/*
 * Opens a single-choice dialog of country names for an address form field and pre-selects the name
 * already typed there. Choosing a name writes it into the field, stores its country key on the
 * fragment and resets the card's state field for that key, then closes the dialog. The Clear
 * button empties the field and resets the state field with an empty key.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CountryPickerClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue keyValue;
    final TextInputLayout layout;
    final CardView cardView;

    CountryPickerClickListener(EditAddressFragment fragment, KeyValue keyValue, TextInputLayout layout, CardView cardView) {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.layout = layout;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder b1 = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        b1.setTitle(keyValue.label);
        b1.setIcon(0);
        b1.setCancelable(true);

        // The names come from the values of Utility.countryMap and are sorted alphabetically, so
        // the list order does not depend on the map's iteration order.
        List<String> commandList = new ArrayList<>(Utility.countryMap.values());
        Collections.sort(commandList);
        final String[] items = commandList.toArray(new String[commandList.size()]);
        // indexOf gives -1 when the trimmed text matches no name exactly, as with an empty field.
        // A checked item of -1 leaves no entry selected in the dialog.
        int country = commandList.indexOf(layout.getEditText().getText().toString().trim());
        b1.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                layout.getEditText().setText("");
                EditAddressFragment.resetStateField(fragment, "", cardView);
            }
        });
        b1.setSingleChoiceItems(items, country,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = items[which];
                        // The key is looked up from the chosen display name and passed straight to
                        // resetStateField.
                        fragment.currentCountryKey = Utility.getCountryKey(name);
                        EditAddressFragment.resetStateField(fragment, fragment.currentCountryKey, cardView);
                        layout.getEditText().setText(name);
                        dialog.dismiss();
                    }
                });
        b1.create().show();
    }
}
