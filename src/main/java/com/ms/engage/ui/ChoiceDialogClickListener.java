/*
 * Opens a single-choice AlertDialog for a KeyValue field whose options are a comma-separated
 * string. The entry matching the field's current text is preselected, and picking an entry writes
 * it back into the TextInputLayout's EditText.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class ChoiceDialogClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue value;
    final TextInputLayout layout;

    ChoiceDialogClickListener(EditAddressFragment fragment, KeyValue value, TextInputLayout layout) {
        this.fragment = fragment;
        this.value = value;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(this.value.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        // String.split does not trim, so an option stored after ", " keeps its leading space, and
        // the field text must match it exactly apart from case.
        String[] choices = this.value.options.split(",");
        // A value of -1 leaves no item checked when the field text matches no option. For example,
        // options "Home,Work" with text "work" give pos 1, while empty text keeps -1.
        int pos = -1;
        // The first match wins, so with duplicate options the earlier index is preselected.
        for (int i = 0; i < choices.length; i++) {
            if (this.layout.getEditText().getText().toString().equalsIgnoreCase(choices[i])) {
                pos = i;
                break;
            }
        }
        builder.setSingleChoiceItems(choices, pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Put the picked option into the field and close the dialog
                ChoiceDialogClickListener.this.layout.getEditText().setText(choices[which]);
                dialog.dismiss();
            }
        }).create().show();
    }
}
