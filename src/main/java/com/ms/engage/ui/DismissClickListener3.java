package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog; the screen argument is not kept.
 */
class DismissClickListener3 implements android.content.DialogInterface.OnClickListener {

    DismissClickListener3(ImportantMessageListScreen importantMessageListScreen) {
        super();
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
