/*
 * Shows a sorted single-choice list of states for the country key held in state, titled with the
 * field's label. Picking a name writes it into the field and stores its state code, found with the
 * fragment's findStateCode, as the layout's tag. Clear empties both the field and the tag. An
 * empty key does nothing, and a country without state data gets a toast instead of a dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

    class StateListClickListener implements View.OnClickListener{
        final String state; 
        final TextInputLayout layout;
        final EditAddressFragment fragment;
        final KeyValue keyValue;
        
        StateListClickListener(EditAddressFragment fragment, String state, KeyValue kv, TextInputLayout layout){
            this.fragment = fragment;
            this.state = state;
            this.keyValue = kv;
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // This check runs before anything is built, so an empty key never builds a dialog or a
            // toast.
            if (state.isEmpty()) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(),R.style.AppCompatAlertDialogStyle);
            builder.setTitle(keyValue.label);
            builder.setIcon(0);
            builder.setCancelable(true);

            // The data is a "|"-separated list of entries whose name follows a ":", so
            // "A:Alpha|B:Beta" yields the names Alpha and Beta.
            String data = Utility.getStatesByCountryName(state);
            if (data.isEmpty()) {
                // The message names the country looked up from its key.
                MAToast.makeText(fragment.getContext(), fragment.getString(R.string.no_state_available, Utility.getCountryName(state)), Toast.LENGTH_SHORT);
                return;
            }
            String[] stateCodeArray = new String[0];
            if (!TextUtils.isEmpty(data))
                stateCodeArray = data.split("\\|");

            String[] stateNameArray = new String[stateCodeArray.length];
            for(int i=0; i<stateCodeArray.length; i++) {
                // An entry without ":" becomes an empty name, which stays in the list and sorts
                // first; for "X:A:B" only "A" is kept.
                if(!TextUtils.isEmpty(stateCodeArray[i]) && stateCodeArray[i].contains(":"))
                    stateNameArray[i] = stateCodeArray[i].split(":")[1];
                else
                    stateNameArray[i] = "";
            }

            List<String> stateNameList = Arrays.asList(stateNameArray);
            // Arrays.asList wraps the array, so sorting reorders stateNameArray too, and dialog
            // indices refer to this sorted order.
            Collections.sort(stateNameList);
            final String[] items = stateNameList.toArray(new String[stateNameList.size()]);
            // The value is -1 when the trimmed field text is not a listed name, which leaves
            // nothing checked.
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
                    // The tag holds the code for the chosen name, looked up with the same country
                    // key that built the list.
                    layout.setTag(fragment.findStateCode(state, itemVal));
                    dialog.dismiss();
                }
            }).create().show();
        }
    }
