/*
 * Shows a sorted single-choice list of states for the country currently chosen on the fragment,
 * with a Clear button. A chosen name fills the field, and its state code goes into the layout's
 * tag; Clear empties both the field and the tag. The country key is read from
 * fragment.currentCountryKey on each click, so it follows the latest pick in the country dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

    class StateListEditClickListener implements View.OnClickListener {
        final EditAddressFragment fragment;
        final TextInputLayout layout;
        final KeyValue keyValue;

        StateListEditClickListener(EditAddressFragment fragment, KeyValue kv, TextInputLayout layout) {
            this.fragment = fragment;
            this.keyValue = kv;
            this.layout = layout;
        }
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(keyValue.label);
            builder.setIcon(0);
            //set cancelable to false if you dont want the use to cancel the dialog without clicking Submit
            builder.setCancelable(true);

            // The key is read at click time rather than stored in this listener, so a later
            // country change is picked up. With no data the split is skipped, and the dialog opens
            // with no items.
            String data = Utility.getStatesByCountryName(fragment.currentCountryKey);
            String[] stateCodeArray = new String[0];
            if (!TextUtils.isEmpty(data))
                stateCodeArray = data.split("\\|");

            String[] stateNameArray = new String[stateCodeArray.length];
            // Each entry's name is the part after its first ":", so "A:Alpha" gives Alpha; an
            // entry without ":" becomes an empty name that still appears in the list.
            for(int i=0; i<stateCodeArray.length; i++) {
                if(!TextUtils.isEmpty(stateCodeArray[i]) && stateCodeArray[i].contains(":"))
                    stateNameArray[i] = stateCodeArray[i].split(":")[1];
                else
                    stateNameArray[i] = "";
            }

            List<String> stateNameList = Arrays.asList(stateNameArray);
            // Sorting through the asList view also reorders stateNameArray, and items follows this
            // sorted order.
            Collections.sort(stateNameList);
            final String[] items = stateNameList.toArray(new String[stateNameList.size()]);
            // The value is -1 when the trimmed field text is not a listed name, so nothing is
            // checked.
            final int selectedItem =  stateNameList.indexOf(layout.getEditText().getText().toString().trim());

            builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    layout.getEditText().setText("");
                    layout.setTag("");
                }
            });

            builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String itemVal = items[which];
                    layout.getEditText().setText(itemVal);
                    // currentCountryKey is read again when the item is chosen, so the code lookup
                    // uses the key current at that moment.
                    layout.setTag(fragment.findStateCode(fragment.currentCountryKey, itemVal));
                    dialog.dismiss();
                }
            }).create().show();
        }
    }
