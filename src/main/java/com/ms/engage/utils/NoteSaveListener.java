/*
 * Save button handler for a note dialog: it reads the dialog's editText field and, when the text
 * is non-empty and the network is available, passes it to RequestUtility.sendNoteCURD with the
 * stored action code, then closes the dialog.
 */
package com.ms.engage.utils;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.ms.engage.R;
import com.ms.engage.model.NoteModel;
import com.ms.engage.ui.BaseActivity;

public final class NoteSaveListener implements View.OnClickListener {

    public final AppCompatDialog dialog;
    public final BaseActivity activity;
    public final NoteModel note;
    public final int action;

    @Override
    public final void onClick(View view) {

        AppCompatDialog dialog = this.dialog;
        BaseActivity activity = this.activity;
        NoteModel note = this.note;
        int action = this.action;
        int id = R.id.editText;
        String text = ((TextInputEditText) dialog.findViewById(id)).getText().toString();

        // Empty text keeps the dialog open and shows an error on the field; with no network
        // nothing is sent and the dialog also stays open.
        if(text.isEmpty()){
            ((EditText)dialog.findViewById(id)).setError(activity.getString(R.string.enter_text_here));
        }else if(Utility.isNetworkAvailable(activity)){
            // A null note sends an empty id, so the request carries no existing note id.
            RequestUtility.sendNoteCURD(text,activity, note != null ? note.getId() : "", action);
            dialog.dismiss();
        }

    }

    public NoteSaveListener(AppCompatDialog editNotesBottomSheetDialog, BaseActivity baseActivity, NoteModel noteModel, int action) {
        this.dialog = editNotesBottomSheetDialog;
        this.activity = baseActivity;
        this.note = noteModel;
        this.action = action;
    }
}
