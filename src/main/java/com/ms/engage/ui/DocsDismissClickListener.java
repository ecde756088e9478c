/*
 * Dismisses the activity's deleteDialog when clicked, reading the field at click time, so it must
 * already be assigned.
 */
package com.ms.engage.ui;

import android.view.View;

class DocsDismissClickListener implements View.OnClickListener {

    final DocsBaseActivity activity;

    DocsDismissClickListener(DocsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.deleteDialog.dismiss();
    }
}
