/*
 * Shows a single-choice dialog of every country name for an address form field, titled with the
 * field's label and offering a Clear button. Picking a country writes its name into the field,
 * stores its key on the fragment as currentCountryKey and resets the state field for that key.
 * Clear empties the field and resets the state field with an empty key. The dialog can be
 * cancelled without choosing anything.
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

    class CountryPickerClickListener2 implements View.OnClickListener {
        final CardView view;
        final EditAddressFragment fragment;
        final TextInputLayout layout;
        final KeyValue keyValue;

        CountryPickerClickListener2(EditAddressFragment fragment, KeyValue kv, TextInputLayout layout, CardView view) {
            this.fragment = fragment;
            this.keyValue = kv;
            this.layout = layout;
            this.view = view;
        }
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(keyValue.label);
            builder.setIcon(0);
            //set cancelable to false if you dont want the use to cancel the dialog without clicking Submit
            builder.setCancelable(true);

            // Names come from the values of Utility.countryMap and are sorted alphabetically, so a
            // dialog index refers to this sorted list and not to map order.
            ArrayList<String> countryList = new ArrayList<>(Utility.countryMap.values());
            Collections.sort(countryList);
            final String[] items = countryList.toArray(new String[countryList.size()]);
            // Pre-selects the entry equal to the field's trimmed text; indexOf gives -1 when
            // nothing matches, which shows the list with no item checked.
            final int selectedItem =  countryList.indexOf(layout.getEditText().getText().toString().trim());

            builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    layout.getEditText().setText("");
                    EditAddressFragment.resetStateField(fragment, "", view);
                }
            });
            builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String itemVal = items[which];

                    // The key is looked up from the chosen display name before the state field is
                    // reset with it.
                    fragment.currentCountryKey = Utility.getCountryKey(itemVal);
                    EditAddressFragment.resetStateField(fragment, fragment.currentCountryKey, view);

                    layout.getEditText().setText(itemVal);
                    dialog.dismiss();
                }
            }).create().show();
        }
    }
