/*
 * Click handler for a dialog's buttons: only type CANCEL (1) acts, by dismissing the dialog; any
 * other type, or a null dialog, makes the click do nothing.
 */
package com.ms.engage.datetimepicker;

import android.app.Dialog;
import android.view.View;

/** A dialog button: type 1 (cancel) dismisses the dialog. */
public final class DialogClickListener implements View.OnClickListener {

    public static final int CANCEL = 1;
    private final Dialog dialog;
    private final int type;

    public DialogClickListener(Dialog dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        if (type == CANCEL && dialog != null)
            dialog.dismiss();
    }
}
