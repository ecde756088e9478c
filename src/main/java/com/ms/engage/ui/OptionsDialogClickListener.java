/*
 * Shows a single-choice dialog built from a field's comma-separated options, titled with the
 * field's label, and writes the chosen option into the text field. Unlike the country and state
 * pickers it has no Clear button, and cancelling leaves the field as it was.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

    class OptionsDialogClickListener implements View.OnClickListener {
        final EditAddressFragment fragment;
        final TextInputLayout layout;
        final KeyValue keyValue;

        OptionsDialogClickListener(EditAddressFragment fragment, KeyValue kv, TextInputLayout layout) {
            this.fragment = fragment;
            this.keyValue = kv;
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(keyValue.label);
            builder.setIcon(0);
            builder.setCancelable(true);

            // Options are split on commas with no trimming, so "Home, Work" yields "Home" and "
            // Work".
            final String[] items = keyValue.options.split(",");

            final int selectedItem;
            // The first case-insensitive match wins, so the text "home" checks the option "Home";
            // if nothing matches, -1 remains and the list opens with nothing checked.
            int tmp = -1;
            for (int i = 0; i < items.length; i++) {
                if (layout.getEditText().getText().toString().equalsIgnoreCase(items[i])) {
                    tmp = i;
                    break;
                }
            }
            selectedItem = tmp;

            builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String itemVal = items[which];
                    layout.getEditText().setText(itemVal);
                    dialog.dismiss();
                }
            }).create().show();
        }
    }
