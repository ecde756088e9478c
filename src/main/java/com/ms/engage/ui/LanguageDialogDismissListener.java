/*
 * A dialog dismiss listener that keeps no reference to its fragment and does nothing on dismiss.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class LanguageDialogDismissListener implements DialogInterface.OnDismissListener {
    LanguageDialogDismissListener(PreferencesFragment fragment) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
