/*
 * A dialog button handler that just dismisses the dialog, whichever button was pressed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class ImportantMessageErrorDismissListener implements android.content.DialogInterface.OnClickListener {

    ImportantMessageErrorDismissListener(ImportantMessageListScreen screen) {
        super();
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
