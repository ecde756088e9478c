/*
 * Opens a single-choice dialog of states for the country currently typed in the address card and
 * pre-selects the current state text. Picking a state writes its name into the field and its state
 * code into the field's tag, then closes the dialog. Clear empties both the text and the tag. With
 * no states for the country, a short toast is shown and no dialog opens.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class StateChooserClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue keyValue;
    final CardView cardView;
    final TextInputLayout inputLayout;

    StateChooserClickListener(EditAddressFragment fragment, KeyValue keyValue, CardView cardView, TextInputLayout inputLayout) {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.cardView = cardView;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder1.setTitle(keyValue.label);
        builder1.setIcon(0);
        builder1.setCancelable(true);
        TextInputLayout countryEdit = cardView.findViewById(R.id.addr_country);
        String country = countryEdit.getEditText().getText().toString();
        // The country key is recomputed from the country field on every click and stored on the
        // fragment. The pick handler reads it from there for the state code lookup.
        fragment.currentCountryKey = Utility.getCountryKey(country);
        String stateMap = Utility.getStatesByCountryName(fragment.currentCountryKey);

        if (stateMap.isEmpty()) {
            MAToast.makeText(fragment.getContext(), fragment.getString(R.string.no_state_available, country), Toast.LENGTH_SHORT);
            return;
        }
        // The state string holds '|'-separated entries of the form key:name. The second
        // ':'-separated segment becomes the display name, and entries without ':' become empty
        // names. For example, A:North|B:South gives North and South.
        String[] separated = {};
        if (!TextUtils.isEmpty(stateMap))
            separated = stateMap.split("\\|");

        String[] fullNames = new String[separated.length];
        for (int i = 0; i < separated.length; i++) {
            if (!TextUtils.isEmpty(separated[i]) && separated[i].contains(":"))
                fullNames[i] = separated[i].split(":")[1];
            else
                fullNames[i] = "";
        }

        // Arrays.asList is backed by fullNames, so sorting the list sorts that array too. items is
        // a new sorted array used both for display and for the picked name.
        List<String> commandList = Arrays.asList(fullNames);
        Collections.sort(commandList);
        String[] items = commandList.toArray(new String[commandList.size()]);
        // This is -1 when the current text matches no name, which leaves nothing checked.
        int count = commandList.indexOf(inputLayout.getEditText().getText().toString().trim());
        builder1.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                inputLayout.getEditText().setText("");
                inputLayout.setTag("");
            }
        });
        builder1.setSingleChoiceItems(items, count,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = items[which];
                        inputLayout.getEditText().setText(name);
                        inputLayout.setTag(fragment.findStateCode(fragment.currentCountryKey, name));
                        dialog.dismiss();
                    }
                });
        builder1.create().show();

    }
}
