package com.ms.engage.widget;

import android.content.DialogInterface;

/** The cancel button of the biometric prompt: stops listening and tells the dialog listener. */
class CancelClickListener implements DialogInterface.OnClickListener {

    private final FingerprintHandler handler;

    CancelClickListener(FingerprintHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.stopListening();
        if (handler.dialogListener != null)
            handler.dialogListener.onCancelClicked();
    }
}
