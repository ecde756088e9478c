/*
 * Only afterTextChanged acts: from two characters on it closes the dialog and keyboard, then, when
 * online and the message is not yet acknowledged, shows the row's progress bar and sends the
 * acknowledgement request with the conversation id, the message and the typed text.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;
import ms.imfusion.comm.ICacheModifiedListener;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MModel;

/**
 * Initials field of the acknowledge dialog. Once two letters stand in it (the field's filters
 * allow no more), the dialog closes and the acknowledgement is sent with the initials.
 */
class InitialsTextWatcher implements TextWatcher {
    final EditText initialsView;
    final View rowView;
    final EngageMMessage message;
    final Dialog dialog;

    InitialsTextWatcher(EditText initialsView, View rowView, EngageMMessage message, Dialog dialog) {
        this.initialsView = initialsView;
        this.rowView = rowView;
        this.message = message;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A deletion also lands here; for example "A" returns at once and "AB" goes on.
        if (s.length() < 2) {
            return;
        }
        // The dialog closes even when no request follows, such as offline or already acknowledged.
        dialog.dismiss();
        if (rowView.getContext() instanceof Activity) {
            Utility.hideKeyboard((Activity) rowView.getContext());
        }
        if (!Utility.isNetworkAvailable(rowView.getContext()) || message.haveIAcked) {
            return;
        }
        View progress = rowView.findViewById(R.id.ack_progress_bar);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        // The row's context receives the result when it implements ICacheModifiedListener;
        // otherwise null is passed.
        ICacheModifiedListener listener = rowView.getContext() instanceof ICacheModifiedListener
                ? (ICacheModifiedListener) rowView.getContext() : null;
        RequestUtility.sendGetAckMsgRequest(((MModel) message.conv).id, message, s.toString(), listener);
    }
}
