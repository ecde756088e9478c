/*
 * Closes the PreferencesFragment's clearWikisDialog when the attached view is clicked, so that
 * field must be set before any click.
 */
package com.ms.engage.ui;

import android.view.View;

class PreferencesDismissClickListener implements View.OnClickListener {

    final PreferencesFragment fragment;

    PreferencesDismissClickListener(PreferencesFragment preferencesfragment) {
        super();
        fragment = preferencesfragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.clearWikisDialog.dismiss();
    }
}
