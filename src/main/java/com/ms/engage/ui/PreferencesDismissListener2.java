package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Nothing happens on dismiss, and the fragment argument is not kept.
 */
class PreferencesDismissListener2 implements DialogInterface.OnDismissListener {
    PreferencesDismissListener2(PreferencesFragment fragment) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
