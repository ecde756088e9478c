/*
 * A dismiss listener that ignores the PreferencesFragment it is given and does nothing when a
 * dialog is dismissed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class PreferencesDismissListener implements DialogInterface.OnDismissListener {
    PreferencesDismissListener(PreferencesFragment fragment) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
